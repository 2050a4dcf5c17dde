/*
 * Shows a full-screen splash screen while the app's content is fetched, then opens MainActivity.
 * onCreate sets up the shared ImageLoader, sets the advertising device id, starts the advertising
 * download and then runs progressDialogAdvertisingJSON. That task fetches five XML feeds one after
 * another on a background thread, stores each parsed list in its singleton, and requests the
 * ImageURL of every entry through the ImageLoader. Back on the UI thread it opens MainActivity
 * only if all five lists are non-empty; otherwise it warns the user and relaunches this activity
 * after 15 seconds. progressDialogSync runs the same fetches with blocking image loads and always
 * opens MainActivity.
 */
package com.zallanix.edenpark;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.zallanix.edenpark.data.NewsArticleSingleton;
import com.zallanix.edenpark.data.NewsGallerySingleton;
import com.zallanix.edenpark.data.NewsSingleton;
import com.zallanix.edenpark.data.ParseJSONAdvertising;
import com.zallanix.edenpark.data.ParseXML;
import com.zallanix.edenpark.data.ShopSingleton;
import com.zallanix.edenpark.data.WhatsOnSingleton;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Entry screen; no data screen is opened until the feed singletons have been filled by one of the
 * nested tasks.
 */
public class SplashActivity extends ActionBarActivity {

    /**
     * Log cat tag
     */
    private static final String TAG = SplashActivity.class.getSimpleName();
    /**
     * Written from the background thread in some catch blocks, then always recomputed on the UI
     * thread in onPostExecute, which is the value that decides whether MainActivity opens.
     */
    private boolean loadingSuccess = true;

    /**
     * Lazy loading mode for the enclosed gallery
     */
    private static final boolean lazyLoadImages = true;

    /**
     * Facility for the background Asynchronous data fetch from the website
     */
    private static ParseXML parseXML;

    /**
     * The ImageLoader is initialised here before either task starts, because both tasks call
     * ImageLoader.getInstance() to request images.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState){
        // The window flags and the action bar feature are set before setContentView, since window
        // features must be requested before content is added.
        super.onCreate(savedInstanceState);

        /** Set Full Screen **/
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The action bar is requested and then hidden at once, so the splash layout fills the
        // whole screen.
        supportRequestWindowFeature(Window.FEATURE_ACTION_BAR);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_splash);

        /** Setup Universal Image Loader **/
        File cacheDir = StorageUtils.getCacheDirectory(this);
        // The disk cache size here is 50*1024*1024 = 52,428,800 bytes (50 MiB), with a file count
        // limit of 100.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .denyCacheImageMultipleSizesInMemory()
                .diskCache(new UnlimitedDiscCache(cacheDir))
                .diskCacheSize(50*1024*1024)
                .diskCacheFileCount(100)
                .build();
        // The configuration is applied once to the shared ImageLoader instance used by every
        // screen of the app.
        ImageLoader.getInstance().init(config);

        /** Configure the Parse JSON Advertising data class **/
        ParseJSONAdvertising.getInstance().setDeviceID(this);

        // The device id must be set before the advertising download starts below.
        Log.d(TAG, "deviceID: " + ParseJSONAdvertising.getInstance().getDeviceID() );

        // Start Asynchronous download of the advertising data
        Log.d(TAG, "new ParseJSONAdvertising.getAdvertising().execute();");
        // Starts the advertising download through the nested getAdvertising type; onCreate does
        // not wait for it, so it runs alongside the XML feed task started below.
        new ParseJSONAdvertising.getAdvertising().execute();

        Log.d(TAG, "ParseJSONAdvertising.getInstance().getAdvertising();");
        // The returned value is discarded here; the same getter is read again at the end of the
        // background fetch.
        ParseJSONAdvertising.getInstance().getAdvertising();


        /** Fetch the website XML data.
         */
        Log.d(TAG, "new progressDialogAdvertisingJSON().execute()");
        // Launched last, after the ImageLoader and the advertising setup, so the background fetch
        // can use both.
        new progressDialogAdvertisingJSON().execute();
    }

    /**
     * Fetches the five feeds in the order News, NewsArticle, NewsGallery, WhatsOn, Shop, each one
     * finishing before the next begins, and then chooses between opening MainActivity and
     * retrying.
     */
    private class progressDialogAdvertisingJSON extends AsyncTask<String, Void, Boolean> {
        /**
         * onPreExecute does not show this dialog, so onPostExecute checks isShowing before
         * dismissing it.
         */
        private ProgressDialog dialog = new ProgressDialog(SplashActivity.this);

        @Override
        protected void onPreExecute(){

        }

        @Override
        protected Boolean doInBackground(String... args){

            // Every feed URL is the same url_data resource string followed by the query string
            // that the target singleton supplies.
            String URL = getResources().getString(R.string.url_data) + NewsSingleton.getInstance().getQuery();
            parseXML = new ParseXML(URL,null);
            Log.d(TAG, "parseXML.fetchXML();");
            // The static parseXML field is replaced for each feed, so it only ever holds the fetch
            // currently in progress.
            parseXML.fetchXML();
            Log.d(TAG, "parseXML.fetchSuccess: " + parseXML.fetchSuccess);
            Log.d(TAG, "while(parseXML.parsingComplete);");
            while(parseXML.parsingComplete);
            Log.d(TAG, "NewsSingleton.getInstance().setData");
            // The spin loop above runs on this background thread until parsingComplete reads
            // false, and only then are the parsed elements stored in the singleton.
            NewsSingleton.getInstance().setData(parseXML.getElements());

            try {
                // Each entry is a map of field name to value; an entry without an "ImageURL" key
                // yields a null URL here.
                if (NewsSingleton.getInstance().getData().size() > 0) {
                    for (int m = 0; m < NewsSingleton.getInstance().getData().size(); m++) {
                        // Make the call to render the image here to cache it
                        String cacheURL = NewsSingleton.getInstance().getData().get(m).get("ImageURL");
                        Log.d(TAG, "cacheURL: " + cacheURL);
                        // loadImage is asynchronous and returns at once, so the loop queues every
                        // image request without waiting for any of them to finish.
                        ImageLoader.getInstance().loadImage(cacheURL, null);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "NewsSingleton: " + e.toString());
                // Any exception while walking the list ends the image requests for this feed only;
                // the next feed is still fetched.
                loadingSuccess = false;
            }

            URL = getResources().getString(R.string.url_data) + NewsArticleSingleton.getInstance().getQuery();
            parseXML = new ParseXML(URL,null);
            Log.d(TAG, "parseXML.fetchXML();");
            parseXML.fetchXML();
            Log.d(TAG, "while(parseXML.parsingComplete);");
            while(parseXML.parsingComplete);
            Log.d(TAG, "NewsArticleSingleton.getInstance().setData");
            // Stored before the image loop, so the list is kept even if requesting its images
            // fails.
            NewsArticleSingleton.getInstance().setData(parseXML.getElements());

            try {
                if (NewsArticleSingleton.getInstance().getData().size() > 0) {
                    for (int m = 0; m < NewsArticleSingleton.getInstance().getData().size(); m++) {
                        // Make the call to render the image here to cache it
                        String cacheURL = NewsArticleSingleton.getInstance().getData().get(m).get("ImageURL");
                        Log.d(TAG, "cacheURL: " + cacheURL);
                        ImageLoader.getInstance().loadImage(cacheURL, null);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "NewsArticleSingleton: " + e.toString());
                loadingSuccess = false;
            }

            URL = getResources().getString(R.string.url_data) + NewsGallerySingleton.getInstance().getQuery();
            parseXML = new ParseXML(URL,null);
            Log.d(TAG, "parseXML.fetchXML();");
            parseXML.fetchXML();
            Log.d(TAG, "while(parseXML.parsingComplete);");
            while(parseXML.parsingComplete);
            Log.d(TAG, "NewsGallerySingleton.getInstance().setData");
            // Unlike the News, NewsArticle and Shop blocks, the catch for this feed leaves
            // loadingSuccess unchanged.
            NewsGallerySingleton.getInstance().setData(parseXML.getElements());

            try {
                if (NewsGallerySingleton.getInstance().getData().size() > 0) {
                    for (int m = 0; m < NewsGallerySingleton.getInstance().getData().size(); m++) {
                        // Make the call to render the image here to cache it
                        String cacheURL = NewsGallerySingleton.getInstance().getData().get(m).get("ImageURL");
                        Log.d(TAG, "cacheURL: " + cacheURL);
                        ImageLoader.getInstance().loadImage(cacheURL, null);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "NewsGallerySingleton: " + e.toString());
            }

            URL = getResources().getString(R.string.url_data) + WhatsOnSingleton.getInstance().getQuery();
            parseXML = new ParseXML(URL,null);
            Log.d(TAG, "parseXML.fetchXML();");
            parseXML.fetchXML();
            Log.d(TAG, "while(parseXML.parsingComplete);");
            while(parseXML.parsingComplete);
            Log.d(TAG, "WhatsOnSingleton.getInstance().setData");
            // As with the gallery feed, a failure while requesting these images only logs and
            // leaves loadingSuccess unchanged.
            WhatsOnSingleton.getInstance().setData(parseXML.getElements());

            try {
                if (WhatsOnSingleton.getInstance().getData().size() > 0) {
                    for (int m = 0; m < WhatsOnSingleton.getInstance().getData().size(); m++) {
                        // Make the call to render the image here to cache it
                        String cacheURL = WhatsOnSingleton.getInstance().getData().get(m).get("ImageURL");
                        Log.d(TAG, "cacheURL: " + cacheURL);
                        ImageLoader.getInstance().loadImage(cacheURL, null);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "WhatsOnSingleton: " + e.toString());
            }

            URL = getResources().getString(R.string.url_data) + ShopSingleton.getInstance().getQuery();
            parseXML = new ParseXML(URL,null);
            Log.d(TAG, "parseXML.fetchXML();");
            parseXML.fetchXML();
            Log.d(TAG, "while(parseXML.parsingComplete);");
            while(parseXML.parsingComplete);
            Log.d(TAG, "ShopSingleton.getInstance().setData");
            // Shop is the last feed fetched, so onPostExecute runs only after this list has been
            // stored.
            ShopSingleton.getInstance().setData(parseXML.getElements());

            try {
                if (ShopSingleton.getInstance().getData().size() > 0) {
                    for (int m = 0; m < ShopSingleton.getInstance().getData().size(); m++) {
                        // Make the call to render the image here to cache it
                        String cacheURL = ShopSingleton.getInstance().getData().get(m).get("ImageURL");
                        Log.d(TAG, "cacheURL: " + cacheURL);
                        ImageLoader.getInstance().loadImage(cacheURL, null);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "ShopSingleton: " + e.toString());
                loadingSuccess = false;
            }

            // Returns true when the advertising data is still null; onPostExecute reads the five
            // feed lists rather than this result.
            return ParseJSONAdvertising.getInstance().getAdvertising() == null;
        }

        @Override
        protected void onPostExecute(final Boolean success){

            // List.equals is true for any empty list, so each clause demands that its list holds
            // at least one entry. For example, if only the Shop feed parses to zero elements,
            // loadingSuccess becomes false and the retry path runs.
            loadingSuccess = !NewsSingleton.getInstance().getData().equals(new ArrayList<HashMap<String,String>>())
                    && !NewsArticleSingleton.getInstance().getData().equals(new ArrayList<HashMap<String,String>>())
                    && !NewsGallerySingleton.getInstance().getData().equals(new ArrayList<HashMap<String,String>>())
                    && !WhatsOnSingleton.getInstance().getData().equals(new ArrayList<HashMap<String,String>>())
                    && !ShopSingleton.getInstance().getData().equals(new ArrayList<HashMap<String,String>>());


            /** If any of the data fetches came back empty then stay in the Splash Activity
             *  and try again.
             */
            if (!loadingSuccess){
                // The toast's view and its message view are both recoloured so that the whole
                // warning shows on the dark grey background.
                Toast toastFailure = Toast.makeText(SplashActivity.this, "Warning! Network connection error", Toast.LENGTH_LONG);
                View view = toastFailure.getView();
                view.setBackgroundColor(getResources().getColor(R.color.stadium_dark_grey));
                TextView text = (TextView) view.findViewById(android.R.id.message);
                text.setBackgroundColor(getResources().getColor(R.color.stadium_dark_grey));
                toastFailure.show();
                // The handler is created on the UI thread, so the Runnable runs there 15000 ms (15
                // s) later, unless the user has left this screen. The new SplashActivity takes this
                // one's place and repeats every fetch.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable(){
                    public void run(){
                        if (isFinishing()) return;
                        Log.e(TAG, "sleeping 15 seconds due to failure to fetch XML");
                        Intent intent = new Intent(SplashActivity.this, SplashActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }, 15000);
            }
            else{
                // Reached only when all five feed lists contain data.
                Log.d(TAG, "progressDialogAdvertisingJSON.onPostExecute");
                Log.d(TAG, "Lazy loading of images: " + lazyLoadImages);

                // lazyLoadImages is a static final true, so this branch is always taken once
                // loading succeeds.
                if (lazyLoadImages) {

                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }

                        // Image requests queued in doInBackground may still be running when
                        // MainActivity opens; nothing here waits for them.
                        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                        startActivity(intent);

                }
            }

        }

    }

    /**
     * Same five fetches in the same order as progressDialogAdvertisingJSON, but each image is
     * loaded synchronously and the data is not checked before moving on.
     */
    private class progressDialogSync extends AsyncTask<String, Void, Boolean> {
        /**
         * Never shown by this task either, so the dismiss in onPostExecute only runs if something
         * else has shown it.
         */
        private ProgressDialog dialog = new ProgressDialog(SplashActivity.this);

        @Override
        protected void onPreExecute(){

        }

        @Override
        protected Boolean doInBackground(String... args){

            String URL = getResources().getString(R.string.url_data) + NewsSingleton.getInstance().getQuery();
            parseXML = new ParseXML(URL,null);
            Log.d(TAG, "parseXML.fetchXML();");
            parseXML.fetchXML();
            Log.d(TAG, "while(parseXML.parsingComplete);");
            while(parseXML.parsingComplete);
            Log.d(TAG, "NewsSingleton.getInstance().setData");
            NewsSingleton.getInstance().setData(parseXML.getElements());

            try {
                if (NewsSingleton.getInstance().getData().size() > 0) {
                    for (int m = 0; m < NewsSingleton.getInstance().getData().size(); m++) {
                        // Make the call to render the image here to cache it
                        String cacheURL = NewsSingleton.getInstance().getData().get(m).get("ImageURL");
                        Log.d(TAG, "cacheURL: " + cacheURL);
                        // loadImageSync blocks this background thread until the image has been
                        // loaded, so every feed's images are processed before the next feed is
                        // fetched.
                        ImageLoader.getInstance().loadImageSync(cacheURL);
                    }
                }
            } catch (Exception e) {
                // The catch blocks in this task only log; none of them touches loadingSuccess.
                Log.e(TAG, "NewsSingleton: " + e.toString());
            }

            URL = getResources().getString(R.string.url_data) + NewsArticleSingleton.getInstance().getQuery();
            parseXML = new ParseXML(URL,null);
            Log.d(TAG, "parseXML.fetchXML();");
            parseXML.fetchXML();
            Log.d(TAG, "while(parseXML.parsingComplete);");
            while(parseXML.parsingComplete);
            Log.d(TAG, "NewsArticleSingleton.getInstance().setData");
            NewsArticleSingleton.getInstance().setData(parseXML.getElements());

            try {
                if (NewsArticleSingleton.getInstance().getData().size() > 0) {
                    for (int m = 0; m < NewsArticleSingleton.getInstance().getData().size(); m++) {
                        // Make the call to render the image here to cache it
                        String cacheURL = NewsArticleSingleton.getInstance().getData().get(m).get("ImageURL");
                        Log.d(TAG, "cacheURL: " + cacheURL);
                        ImageLoader.getInstance().loadImageSync(cacheURL);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "NewsArticleSingleton: " + e.toString());
            }

            URL = getResources().getString(R.string.url_data) + NewsGallerySingleton.getInstance().getQuery();
            parseXML = new ParseXML(URL,null);
            Log.d(TAG, "parseXML.fetchXML();");
            parseXML.fetchXML();
            Log.d(TAG, "while(parseXML.parsingComplete);");
            while(parseXML.parsingComplete);
            Log.d(TAG, "NewsGallerySingleton.getInstance().setData");
            NewsGallerySingleton.getInstance().setData(parseXML.getElements());

            try {
                if (NewsGallerySingleton.getInstance().getData().size() > 0) {
                    for (int m = 0; m < NewsGallerySingleton.getInstance().getData().size(); m++) {
                        // Make the call to render the image here to cache it
                        String cacheURL = NewsGallerySingleton.getInstance().getData().get(m).get("ImageURL");
                        Log.d(TAG, "cacheURL: " + cacheURL);
                        ImageLoader.getInstance().loadImageSync(cacheURL);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "NewsGallerySingleton: " + e.toString());
            }

            URL = getResources().getString(R.string.url_data) + WhatsOnSingleton.getInstance().getQuery();
            parseXML = new ParseXML(URL,null);
            Log.d(TAG, "parseXML.fetchXML();");
            parseXML.fetchXML();
            Log.d(TAG, "while(parseXML.parsingComplete);");
            while(parseXML.parsingComplete);
            Log.d(TAG, "WhatsOnSingleton.getInstance().setData");
            WhatsOnSingleton.getInstance().setData(parseXML.getElements());

            try {
                if (WhatsOnSingleton.getInstance().getData().size() > 0) {
                    for (int m = 0; m < WhatsOnSingleton.getInstance().getData().size(); m++) {
                        // Make the call to render the image here to cache it
                        String cacheURL = WhatsOnSingleton.getInstance().getData().get(m).get("ImageURL");
                        Log.d(TAG, "cacheURL: " + cacheURL);
                        ImageLoader.getInstance().loadImageSync(cacheURL);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "WhatsOnSingleton: " + e.toString());
            }

            URL = getResources().getString(R.string.url_data) + ShopSingleton.getInstance().getQuery();
            parseXML = new ParseXML(URL,null);
            Log.d(TAG, "parseXML.fetchXML();");
            parseXML.fetchXML();
            Log.d(TAG, "while(parseXML.parsingComplete);");
            while(parseXML.parsingComplete);
            Log.d(TAG, "ShopSingleton.getInstance().setData");
            ShopSingleton.getInstance().setData(parseXML.getElements());

            try {
                if (ShopSingleton.getInstance().getData().size() > 0) {
                    for (int m = 0; m < ShopSingleton.getInstance().getData().size(); m++) {
                        // Make the call to render the image here to cache it
                        String cacheURL = ShopSingleton.getInstance().getData().get(m).get("ImageURL");
                        Log.d(TAG, "cacheURL: " + cacheURL);
                        ImageLoader.getInstance().loadImageSync(cacheURL);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "ShopSingleton: " + e.toString());
            }

            // Same result as in the other task: true when the advertising data is still null, and
            // not read by onPostExecute.
            return ParseJSONAdvertising.getInstance().getAdvertising() == null;
        }

        @Override
        protected void onPostExecute(final Boolean success){

            Log.d(TAG, "progressDialogSync.onPostExecute");

                if (dialog.isShowing()) {
                    dialog.dismiss();
                }

                // MainActivity opens whatever the fetches returned, including when one or more
                // lists are empty.
                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                startActivity(intent);

        }

    }


}
