package com.zallanix.edenpark.data;

import android.os.Build;
import android.util.Log;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ParseXML {

    private static final String TAG = ParseXML.class.getSimpleName();

    private static XmlPullParserFactory xmlFactoryObject;
    private static String containerTag = "Nodes";
    private static String elementTag = "Node";

    private String urlString = null;
    private static int sdk = Build.VERSION.SDK_INT;

    private ArrayList<HashMap<String, String>> xmlArray = new ArrayList<>();
    private HashMap<String, String> hashMap = new HashMap<>();

    /**
     * parsingComplete starts true and turns false once parsing ends or the fetch fails.
     * fetchSuccess turns true only after a full fetch.
     */
    public volatile boolean parsingComplete = true;
    public volatile boolean fetchSuccess = false;

    public ParseXML(String url, String customElementTag) {
        this.urlString = url;
        // elementTag is static, so a custom tag stays in effect for later instances created with
        // null.
        if (customElementTag != null) elementTag = customElementTag;
    }

    /**
     * Returns the underlying ArrayList HashMap elements
     */
    public ArrayList<HashMap<String, String>> getElements() {
        return xmlArray;
    }

    /**
     * Parses the XML Response from the backend server, storing each element
     * (Node by default) as a map of its sub-element names to their text.
     */
    public void parseXMLAndStoreIt(XmlPullParser myParser) {

        try {
            int event;
            String text = null;
            event = myParser.getEventType();

            while (event != XmlPullParser.END_DOCUMENT) {
                String name = myParser.getName();

                switch (event) {

                    case XmlPullParser.START_TAG:
                        // A new map is created per element. Sub-elements found outside any element
                        // go into the previous element's map.
                        if (name.equals(elementTag)) {
                            hashMap = new HashMap<String, String>();
                        }
                        break;

                    case XmlPullParser.TEXT:
                        // text is not reset between tags. A sub-element with no text of its own
                        // stores the last text seen, which may be whitespace between tags.
                        text = myParser.getText();
                        break;

                    case XmlPullParser.END_TAG:
                        if (name.equals(elementTag)) {
                            xmlArray.add(hashMap);
                        } else if (name.equals(containerTag)) {
                            // dont add root node - instead add individual nodes
                        } else {
                            // we are a sub-element so store its text under its name
                            hashMap.put(name, text);
                        }
                        break;
                } //END switch()
                event = myParser.next();

            } //END while()

            parsingComplete = false;

        } catch (Exception e) {
            Log.e(TAG, "parseXMLAndStoreIt(): " + e);
            // Broken XML is a failed fetch: no partial elements, and fetchXML's catch ends the wait
            xmlArray.clear();
            throw new RuntimeException(e);
        }
    } //END parseXMLAndStoreIt()

    /**
     * Fetches XML from URL
     */
    public boolean fetchXML() {

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(urlString);

                    // An http URL yields a non-HTTPS connection, so the cast throws and the catch
                    // runs with fetchSuccess left false.
                    HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
                    // The 10 s read and 5 s connect limits bound how long the thread can block.
                    conn.setReadTimeout(10000 /* milliseconds */);
                    conn.setConnectTimeout(5000 /* milliseconds */);
                    conn.setRequestMethod("GET");
                    conn.setDoInput(true);

                    // Starts the query
                    conn.connect();

                    InputStream stream = conn.getInputStream();

                    xmlFactoryObject = XmlPullParserFactory.newInstance();
                    XmlPullParser myparser = xmlFactoryObject.newPullParser();
                    // With namespaces off, prefixed tags keep their prefix in getName and must be
                    // matched with it.
                    myparser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                    myparser.setInput(stream, null);

                    parseXMLAndStoreIt(myparser);
                    stream.close();
                    fetchSuccess = true;

                } catch (Exception e) {
                    Log.e(TAG, "Exception: " + e.toString());
                    parsingComplete = false;
                }
            }
        });
        // The request runs on this new thread. Waiting for it means the value returned is this
        // fetch's own result; completion also shows through parsingComplete and fetchSuccess.
        thread.start();

        if (thread.isInterrupted()) Log.e(TAG, "thread.isInterrupted()");
        try {
            thread.join();
        } catch (InterruptedException e) {
            Log.e(TAG, "thread.join(): " + e.toString());
        }

        return fetchSuccess;

    } //END fetchXML()

}
