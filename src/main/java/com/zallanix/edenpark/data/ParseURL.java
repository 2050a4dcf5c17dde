package com.zallanix.edenpark.data;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP(S) GET helper shared by the JSON feeds and the reporting calls.
 */
public class ParseURL {

    private static final String TAG = ParseURL.class.getSimpleName();

    private static ParseURL instance;

    public static ParseURL getInstance() {
        if (instance == null) instance = new ParseURL();
        return instance;
    }

    /**
     * Returns the body of a GET on the URL, or null when the request fails or the server answers
     * with an error status.
     */
    public static String getStringFromUrl(String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setReadTimeout(10000 /* milliseconds */);
            conn.setConnectTimeout(5000 /* milliseconds */);
            conn.setRequestMethod("GET");

            InputStream stream = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = stream.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            stream.close();
            return body.toString("UTF-8");
        } catch (Exception e) {
            Log.e(TAG, "getStringFromUrl(" + url + "): " + e.toString());
            return null;
        }
    }
}
