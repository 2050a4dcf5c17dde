package com.zallanix.edenpark.data;

import android.app.Application;
import android.os.AsyncTask;
import android.util.Log;

/**
 * Handles Reporting API integration
 */
public class ReportingAPI extends Application {

    private static final String TAG = ReportingAPI.class.getSimpleName();

    private static final String postReportURL = "https://api.mediahub.example/app/reporting/?app_id=YOUR_APP_ID";

    /**
     * postAdvertisingImpression reports that an advertisement was viewed
     */
    public void postAdvertisingImpression(String deviceID, String source_id) {

        // Values are appended as given. deviceID "abc" with source_id "42" adds
        // "&action=viewed&app_uuid=abc&source_id=42" to postReportURL.
        String reportURL = getAdvertisingImpressionURL(deviceID, source_id);
        Log.d(TAG, "reportURL: " + reportURL);
        // Fire-and-forget: the response is fetched in the background and never read.
        new postURLBackground().execute(reportURL);

    }

    /**
     * postAdvertisingAccess reports that an advertisement was accessed
     */
    public void postAdvertisingAccess(String deviceID, String source_id) {

        // Same form as the impression URL, but with action=accessed.
        String reportURL = getAdvertisingAccessURL(deviceID, source_id);
        Log.d(TAG, "reportURL: " + reportURL);
        new postURLBackground().execute(reportURL);

    }

    public void postAppLaunch(String deviceID) {
        /**
         * posts to the reporting URL with
         *
         * &action=usage&usage_desc=AppLaunch&source_type=drupal&app_uuid=[UID]&datetime=[UNIX-TIMESTAMP-STRING]
         */

        Integer secondsSinceEpoch = (int) (System.currentTimeMillis() / 1000L);

        // The timestamp is in whole seconds: 1700000000123 ms becomes 1700000000.
        String reportURL =
                postReportURL +
                        "&action=usage" +
                        "&usage_desc=AppLaunch" +
                        "&source_type=drupal" +
                        "&app_uuid=" + deviceID +
                        "&datetime=" + secondsSinceEpoch.toString();

        Log.e(TAG, "Reporting: " + reportURL);

        new postURLBackground().execute(reportURL);

    }

    /**
     * AsyncTask enables proper and easy use of the UI thread. This class allows to perform
     * background operations and publish results on the UI thread without having to manipulate
     * threads and/or handlers.
     */
    private class postURLBackground extends AsyncTask<String, Void, String> {

        /**
         * Non-static inner class, so it can only be created from a ReportingAPI instance.
         */
        @Override
        protected String doInBackground(String... path) {

            String response;
            try {
                response = ParseURL.getStringFromUrl(path[0]);
            } catch (Exception e) {
                e.printStackTrace();
                // This message is returned, but onPostExecute ignores the result, so a failed
                // report shows only in the stack trace.
                response = "Unable to report activity. URL may be invalid.";
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
        }
    }

    /**
     * Builds the URL that bumps the impressions count in the back end
     */
    public String getAdvertisingImpressionURL(String deviceID, String source_id) {

        /*
        /app/reporting/?app_id=[KEY]&action=[ACTION]&app_uuid=[UID]&source_id=[NODEID]
        */
        String url =
                postReportURL +
                        "&action=viewed" +
                        "&app_uuid=" + deviceID +
                        "&source_id=" + source_id;

        return url;
    }

    /**
     * Builds the URL that bumps the accessed count in the back end
     */
    public String getAdvertisingAccessURL(String deviceID, String source_id) {

        /*
        /app/reporting/?app_id=[KEY]&action=[ACTION]&app_uuid=[UID]&source_id=[NODEID]
        */
        String url =
                postReportURL +
                        "&action=accessed" +
                        "&app_uuid=" + deviceID +
                        "&source_id=" + source_id;

        return url;
    }

}
