/*
 * Fetches tweets for one hashtag per background task from a fixed JSON endpoint and files them in
 * TwitterSingleton under that hashtag. doInBackground builds the search URL from the task's first
 * argument and parses the response with Gson into the nested tweet classes. onPostExecute then
 * runs on the UI thread and stores the list, or null after any failure.
 */
package com.zallanix.edenpark.data;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class ParseJSONTwitter extends Application {

    private static final String TAG = ParseJSONTwitter.class.getSimpleName();

    private static ParseJSONTwitter instance;
    /**
     * Set only in onCreate, so getContext returns null until onCreate has run; an instance made by
     * getInstance does not run it.
     */
    private static Context mContext;

    private static objectTwitter twitter;
    public static String queryURL = "https://api.mediahub.example/twitter/?moderated=list&count=24";

    private static Gson gson = new Gson();


    @Override
    public void onCreate() {
        super.onCreate();

        mContext = getApplicationContext();
        Log.e(TAG, "onCreate()");
    }

    public static Context getContext() {
        return mContext;
    }

    public static ParseJSONTwitter getInstance() {
        if (instance == null) instance = new ParseJSONTwitter();
        return instance;
    }


    /**
     * AsyncTask enables proper and easy use of the UI thread. This class allows to perform
     * background operations and publish results on the UI thread without having to manipulate
     * threads and/or handlers.
     */
    public static class getTwitter extends AsyncTask<String, Void, String> {

        String currentHashtag;
        // Each task keeps its own result; the tasks of two tags run back to back.
        objectTwitter twitter;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... strings) {

            // Only the first argument is used. For the tag park the URL ends in &hashtag=%23park,
            // %23 being the URL-encoded #.
            currentHashtag = strings[0];
            String searchURL = queryURL + "&hashtag=%23" + currentHashtag;
            Log.d(TAG, "TwitterAPI URL: " + searchURL);
            ParseURL.getInstance();
            String response = ParseURL.getStringFromUrl(searchURL);

            if (response != null) {
                try {
                    Log.i(TAG, response);

                    Type listType = new TypeToken<List<objectTweet>>(){}.getType();

                    // The response must be a JSON array of tweet objects; a parse error is caught
                    // and leaves this task's twitter null.
                    List <objectTweet> tweets = gson.fromJson(response, listType);

                    twitter = new objectTwitter();
                    twitter.setTweets(tweets);

                } catch (Exception e) {
                    e.printStackTrace();
                    twitter = null;
                }

            } else {
                Log.w(TAG, "Twitter JSON response empty");
                twitter = null;
            }

            return null;
        }

        /**
         * A null entry is still written, so a failed tag replaces both any earlier list for that
         * tag and the latest list.
         */
        @Override
        protected void onPostExecute(String result) {

            if (twitter != null) {
                TwitterSingleton.getInstance().setTweets(currentHashtag, twitter.getTweets());
            } else {
                TwitterSingleton.getInstance().setTweets(currentHashtag, null);
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }


    /*
     * Gson JSON classes corresponding to the JSON elements
     */

    public static class objectTwitter {

        private List<objectTweet> tweets;

        public List<objectTweet> getTweets() {
            return tweets;
        }

        public void setTweets(List<objectTweet> tweets) {
            this.tweets = tweets;
        }
    }

    /**
     * Field names match the JSON keys that Gson maps. user and entities are nested objects, and
     * any key missing from the JSON leaves its field null.
     */
    public static class objectTweet {

        public String created_at;
        public String id_str;
        public String text;
        public String tags;
        public String link_url;
        public String expiry;
        public String embargo;
        public String resolution_x;
        public String resolution_y;

        public objectUser user;
        public objectEntities entities;

    }

    public static class objectUser {
        public String name;
        public String screen_name;
        public String profile_image_url_https;
    }

    public static class objectEntities {
        public List<objectMedia> media;
    }

    public static class objectMedia {
        public String media_url_https;
    }

}
