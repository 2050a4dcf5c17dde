/*
 * Loads a list of advertisements from a fixed JSON endpoint on a background task, keeps it in
 * static state and hands the ads out one at a time in a repeating cycle. The getAdvertising task
 * parses the response into advertising and picks a random starting index. Then, on the UI thread,
 * it asks the image loader to fetch every ad's image URL. getNextAdvertisement reads the same
 * static list and index, so it returns null until a fetch has succeeded.
 */
package com.zallanix.edenpark.data;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ParseJSONAdvertising extends Application {

    private static final String TAG = ParseJSONAdvertising.class.getSimpleName();

    private static ParseJSONAdvertising instance;

    private String deviceID;
    /**
     * Stays null until a fetch parses at least one ad; while it is non-null, later getAdvertising
     * tasks skip the network request.
     */
    private static objectAdvertising advertising;

    private static String queryURL = "https://api.mediahub.example/media/?dbid=25225&screen_group_id=25226";

    /**
     * Position of the next ad to hand out; it is static, so every caller's request advances it for
     * all callers.
     */
    private static Integer advertisementIndex = 0;

    private static Gson gson = new Gson();


    /**
     * The ID is read through InstallationIdentification.id with the given context and kept on this
     * instance only.
     */
    public void setDeviceID(Context context) {
        new InstallationIdentification();
        deviceID = InstallationIdentification.id(context);
        Log.d(TAG, "Installation ID: " + deviceID);
    }

    public String getDeviceID() {
        return deviceID;
    }

    /**
     * Created lazily with new on the first call and reused after that.
     */
    public static ParseJSONAdvertising getInstance() {
        if (instance == null) instance = new ParseJSONAdvertising();
        return instance;
    }

    public static objectAdvertising getAdvertising() {

        return advertising;
    }

    /**
     * Returns the ad at the current index and moves the index on, wrapping after the last ad. With
     * three ads and the index at 2, it returns ad 2, the index becomes 3, and 3 > 2 resets it to
     * 0. Returns null when nothing is loaded.
     */
    public static objectAdvertisement getNextAdvertisement() {
        objectAdvertisement advertisement = null;
        if ((advertising != null) && (advertising.getAdvertisements().size() > 0)) {
            advertisement = advertising.getAdvertisements().get(advertisementIndex);
            advertisementIndex++;
            if (advertisementIndex > advertising.getAdvertisements().size() - 1) advertisementIndex = 0;
        }
        return advertisement;
    }



    /**
     * AsyncTask enables proper and easy use of the UI thread. This class allows to perform
     * background operations and publish results on the UI thread without having to manipulate
     * threads and/or handlers.
     */
    public static class getAdvertising extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... strings) {

            // A failed fetch sets advertising back to null, so a later task tries again; after a
            // success no further request is made.
            if (advertising == null) {

                ParseURL.getInstance();
                String response = ParseURL.getStringFromUrl(queryURL);

                if (response != null) {
                    try {
                        Log.d(TAG, response);

                        Type listType = new TypeToken<List<objectAdvertisement>>(){}.getType();

                        // The response must be a JSON array of ad objects. An empty array makes
                        // the later nextInt(0) throw after advertising was set, and the catch then
                        // resets advertising to null.
                        List <objectAdvertisement> advertisements = gson.fromJson(response, listType);

                        advertising = new objectAdvertising();
                        advertising.setAdvertisements(advertisements);

                        // Start ad rotation at a random point in the list
                        advertisementIndex = new Random().nextInt(advertisements.size());

                    } catch (Exception e) {
                        e.printStackTrace();
                        advertising = null;
                    }

                } else {
                    Log.w(TAG, "Advertising JSON response empty");
                    advertising = null;
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.d(TAG, "onPostExecute(): " + result);

            // Build image cache for offline usage
            try {
                // If the fetch left advertising null, this dereference throws and the catch below
                // only logs it, so no images are requested.
                if (advertising.getAdvertisements().size() > 0) {
                    for (int cacheAdvertisementCounter = 0; cacheAdvertisementCounter < advertising.getAdvertisements().size(); cacheAdvertisementCounter++) {

                        String cacheURL = advertising.getAdvertisements().get(cacheAdvertisementCounter).url;

                        Log.d(TAG, "cacheURL: " + cacheURL);

                        // Load the image into the cache for offline usage
                        ImageLoader.getInstance().loadImage(cacheURL, null);

                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "cacheAdvertisementCounter: " + e.toString());
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

    public static class objectAdvertising {

        private ArrayList<objectAdvertisement> advertisements = new ArrayList<>();

        public List<objectAdvertisement> getAdvertisements() {
            return advertisements;
        }

        public void setAdvertisements(List<objectAdvertisement> advertisements) {
            // The cast needs an ArrayList; Gson builds a List-typed result as an ArrayList.
            this.advertisements = (ArrayList) advertisements;
        }
    }

    /**
     * Gson fills these fields from the JSON keys of the same names; url is the image address that
     * the task's onPostExecute requests for caching.
     */
    public static class objectAdvertisement {

        public String url;
        public String tags;
        public String resolution_x;
        public String resolution_y;
        public String link_url;
        public String expiry;
        public String embargo;
        public String name;
        public Integer source_id;
        public Integer order;

    }

}
