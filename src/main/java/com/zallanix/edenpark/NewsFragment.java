/*
 * Builds a scrolling news feed from three cached data sets: gallery, article and news rows. Each
 * row becomes a list-item fragment, the fragments are grouped by their DisplayDate string, and the
 * date keys are sorted in descending order. Each fragment is placed in its own FrameLayout inside
 * one vertical container, and advertisement slots are added along the way. Every tag that is added
 * is recorded in NewsSingleton. On pull-to-refresh, a background task refetches the three XML
 * feeds, removes the recorded fragments by tag, clears the tags and replaces this fragment with a
 * new instance, which then rebuilds the feed from the updated singletons.
 */
package com.zallanix.edenpark;

import android.annotation.TargetApi;
import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zallanix.edenpark.data.NewsArticleSingleton;
import com.zallanix.edenpark.data.NewsGallerySingleton;
import com.zallanix.edenpark.data.NewsSingleton;
import com.zallanix.edenpark.data.ParseJSONAdvertising;
import com.zallanix.edenpark.data.ParseXML;
import com.zallanix.edenpark.data.ReportingAPI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class NewsFragment extends Fragment {

    private static final String TAG = NewsFragment.class.getSimpleName();
    private LinearLayout ll;
    private SwipeRefreshLayout swipeLayout;
    /**
     * Static, so it is shared by all instances: onAttach sets it and onDetach clears it, and the
     * latest call wins.
     */
    private static OnFragmentInteractionListener mListener;
    /**
     * Static and reassigned by the refresh task once for each feed it fetches, so it always points
     * at the parser for the feed being loaded.
     */
    private static ParseXML parseXML;
    /**
     * Read once when the class loads; it chooses between the pre- and post-API-17 view id calls
     * and the pre- and post-API-16 background calls.
     */
    private static int sdk = Build.VERSION.SDK_INT;
    /**
     * Maps each DisplayDate string to the item fragments for that date, in the order they were
     * added. It is rebuilt by each onCreateView and set to null at the end of that call.
     */
    private static Map<String, ArrayList<Object>> widgetMap;

    public NewsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment adds no items to the options menu.
        setHasOptionsMenu(false);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_news, container, false);

        // Reload data on pull to refresh
        swipeLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_container);
        // Each pull starts a new refreshData task. The spinner keeps running until that task's
        // onPostExecute stops it.
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                new refreshData().execute();
            }
        });

        // A new map is needed on each call because the previous onCreateView left the field null.
        widgetMap = new HashMap<>();

        // Reading index 0 of the news data checks that the news list has at least one row. Only
        // the news list is checked, not the gallery or article lists.
        int i = 0;
        try {
            // Request ensures data is not null, might happen if XML download failed
            NewsSingleton.getInstance().getData().get(i);
        } catch (IndexOutOfBoundsException e) {
            // With no news rows, the view is returned without items, ads or the bottom
            // placeholder.
            Log.e(TAG, " XML Failed to download: " + e.toString());
            return v;
        } catch (Exception e) {
            // Any other failure, for example the data list not being available, also returns the
            // bare view.
            Log.e(TAG, e.toString());
            return v;
        }

        // Create layout to be added for each item
        ll = (LinearLayout) v.findViewById(R.id.containerLayoutNews);
        // A single params object is shared by every item frame in this pass.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        // Converts 10dp into pixels. For example, at density 2.0 this gives round(20.0) = 20 px.
        // The result is used for the left, top and right margins, with a bottom margin of 0.
        int pixelsTop = Math.round(10 * this.getResources().getDisplayMetrics().density);

        params.setMargins(pixelsTop, pixelsTop, pixelsTop, 0);


        // Synchronous processing for pre-defined order of objects in layout

        for(i = NewsGallerySingleton.getInstance().getData().size()-1; i >= 0; i--) {
            // Bundle object required to ensure instances that might have been killed might be restored
            if (savedInstanceState == null) {
                // Each loop walks its list from the last index to index 0, so items within a date
                // appear in reverse list order. Because the loops run gallery, then article, then
                // news, gallery items come first within a shared date. When state is being
                // restored, the loops still run but create nothing.
                NewsGalleryListItemFragment galleryItem = NewsGalleryListItemFragment
                        .newInstance(R.id.frameLayoutNews, NewsGallerySingleton.getInstance().getData().get(i).get("Nid"),
                                NewsGallerySingleton.getInstance().getData().get(i).get("Title"),
                                NewsGallerySingleton.getInstance().getData().get(i).get("DisplayDate"),
                                NewsGallerySingleton.getInstance().getData().get(i).get("ImageURL"));

                Log.d(TAG, "galleryItem DisplayDate: " + NewsGallerySingleton.getInstance().getData().get(i).get("DisplayDate"));

                // Appends to the existing list for this date, or starts a new list when the date
                // is seen for the first time.
                if(widgetMap.containsKey(NewsGallerySingleton.getInstance().getData().get(i).get("DisplayDate"))) {
                    ArrayList<Object> objectArray = widgetMap.get(NewsGallerySingleton.getInstance().getData().get(i).get("DisplayDate"));
                    objectArray.add(galleryItem);
                    widgetMap.put(NewsGallerySingleton.getInstance().getData().get(i).get("DisplayDate"), objectArray);
                } else {
                    ArrayList<Object> objectArray = new ArrayList<>();
                    objectArray.add(galleryItem);
                    widgetMap.put(NewsGallerySingleton.getInstance().getData().get(i).get("DisplayDate"), objectArray);
                }
            }
        }

        for(i = NewsArticleSingleton.getInstance().getData().size()-1; i >= 0; i--) {
            // Bundle object required to ensure instances that might have been killed might be restored
            if (savedInstanceState == null) {
                // Article rows are grouped the same way and added after any gallery items for the
                // same date.
                NewsArticleListItemFragment articleItem = NewsArticleListItemFragment
                        .newInstance(R.id.frameLayoutNews, NewsArticleSingleton.getInstance().getData().get(i).get("Title"),
                                NewsArticleSingleton.getInstance().getData().get(i).get("Body"),
                                NewsArticleSingleton.getInstance().getData().get(i).get("ImageURL"),
                                NewsArticleSingleton.getInstance().getData().get(i).get("ThumbnailURL"),
                                NewsArticleSingleton.getInstance().getData().get(i).get("DisplayDate"));

                Log.d(TAG, "articleItem DisplayDate: " + NewsArticleSingleton.getInstance().getData().get(i).get("DisplayDate"));

                if(widgetMap.containsKey(NewsArticleSingleton.getInstance().getData().get(i).get("DisplayDate"))) {
                    ArrayList<Object> objectArray = widgetMap.get(NewsArticleSingleton.getInstance().getData().get(i).get("DisplayDate"));
                    objectArray.add(articleItem);
                    widgetMap.put(NewsArticleSingleton.getInstance().getData().get(i).get("DisplayDate"), objectArray);
                } else {
                    ArrayList<Object> objectArray = new ArrayList<>();
                    objectArray.add(articleItem);
                    widgetMap.put(NewsArticleSingleton.getInstance().getData().get(i).get("DisplayDate"), objectArray);
                }
            }
        }

        for(i = NewsSingleton.getInstance().getData().size()-1; i >= 0; i--) {
            // Bundle object required to ensure instances that might have been killed might be restored
            if (savedInstanceState == null) {

                // News rows carry the most fields: id, text, images, search tags and the two
                // gallery URL strings.
                NewsListItemFragment newsItem = NewsListItemFragment
                        .newInstance(R.id.frameLayoutNews, NewsSingleton.getInstance().getData().get(i).get("Nid"),
                                NewsSingleton.getInstance().getData().get(i).get("Title"),
                                NewsSingleton.getInstance().getData().get(i).get("Body"),
                                NewsSingleton.getInstance().getData().get(i).get("ImageURL"),
                                NewsSingleton.getInstance().getData().get(i).get("ThumbnailURL"),
                                NewsSingleton.getInstance().getData().get(i).get("SearchTags"),
                                NewsSingleton.getInstance().getData().get(i).get("DisplayDate"),
                                NewsSingleton.getInstance().getData().get(i).get("GalleryThumbnailURLs"),
                                NewsSingleton.getInstance().getData().get(i).get("GalleryImageURLs"));

                Log.d(TAG, "newsItem DisplayDate: " + NewsSingleton.getInstance().getData().get(i).get("DisplayDate"));

                // News items for a date end up last in that date's list, because this loop runs
                // after the other two.
                if(widgetMap.containsKey(NewsSingleton.getInstance().getData().get(i).get("DisplayDate"))) {
                    ArrayList<Object> objectArray = widgetMap.get(NewsSingleton.getInstance().getData().get(i).get("DisplayDate"));
                    objectArray.add(newsItem);
                    widgetMap.put(NewsSingleton.getInstance().getData().get(i).get("DisplayDate"), objectArray);
                } else {
                    ArrayList<Object> objectArray = new ArrayList<>();
                    objectArray.add(newsItem);
                    widgetMap.put(NewsSingleton.getInstance().getData().get(i).get("DisplayDate"), objectArray);
                }
            }
        }

        // h counts every slot, both items and ads. It forms the "news"+h and "advert"+h tags and,
        // below API 17, the view id. adCounter counts only the ads that were actually added.
        int h = 0;
        Integer adCounter = 0;
        if (savedInstanceState == null) {
            // Sort keys by display date, newest first
            Object[] keys = widgetMap.keySet().toArray();
            // The keys are strings, so reverse natural order puts the newest date first only when
            // the date strings sort lexically in time order.
            Arrays.sort(keys, Collections.reverseOrder());
            for (Object key : keys) {
                Log.d(TAG, "widgetMap key: " + key.toString());
                for(Object widget : widgetMap.get(key)) {

                    // Before the fifth slot an ad is tried and h is advanced. Trace: items take h
                    // = 0 to 3; at h = 4, (4+1) % 5 == 0, so an ad is tried at 4 and the item
                    // takes h = 5. Items then take 6 to 8, an ad is tried at 9 and the next item
                    // takes 10. When no ad is available the slot number is still used up.
                    if((h + 1)%5 == 0) {
                        // Check if an advertisement is available
                        FrameLayout fl = generateAdvertisement(v, savedInstanceState, h);

                        // Only a real ad frame is added and has its tag recorded.
                        if (fl != null) {
                            ll.addView(fl);
                            NewsSingleton.getInstance().appendFragmentTag("advert" + h);
                            adCounter++;
                        }

                        h++;
                    }

                    // Each item needs its own container id so that its transaction can target that
                    // container.
                    FrameLayout frameLayout = new FrameLayout(getActivity());
                    // View.generateViewId needs API 17. Below that, h + 1 serves as the id because
                    // each slot in this pass gets a different h, and 0 is no id.
                    if (sdk < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        frameLayout.setId(h + 1);
                    } else {
                        frameLayout.setId(View.generateViewId());
                    }

                    // Each item gets its own transaction. commit() schedules the work instead of
                    // running it at once, and the frame is added to ll below before that work
                    // runs.
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

                    // Exact class checks: an object of any other class would get an empty frame,
                    // but its "news"+h tag would still be recorded.
                    if(widget.getClass().equals(NewsGalleryListItemFragment.class)) {
                        ft.add(frameLayout.getId(), (NewsGalleryListItemFragment)widget, "news" + h).commit();
                    }
                    else if(widget.getClass().equals(NewsArticleListItemFragment.class)) {
                        ft.add(frameLayout.getId(), (NewsArticleListItemFragment)widget, "news" + h).commit();
                    }
                    else if(widget.getClass().equals(NewsListItemFragment.class)) {
                        ft.add(frameLayout.getId(), (NewsListItemFragment) widget, "news" + h).commit();
                    }
                    // The refresh task uses this list to find and remove these fragments before
                    // rebuilding the feed.
                    NewsSingleton.getInstance().appendFragmentTag("news" + h);

                    // Without these params the frame would lose the shared 10dp side and top
                    // margins.
                    frameLayout.setLayoutParams(params);
                    ll.addView(frameLayout);

                    // The slot counter advances once per item, after any ad slot taken above.
                    h++;
                }
            }

            // Ensure that an advertisement is always somewhere on the page
            if(adCounter < 1) {
                // If no ad was added in the loop, for example because there were fewer than five
                // items, one more is tried after the last item using the current h.
                FrameLayout fl = generateAdvertisement(v, savedInstanceState, h);

                if (fl != null) {
                    // This fallback ad, when one is returned, is appended below every item.
                    ll.addView(fl);
                    NewsSingleton.getInstance().appendFragmentTag("advert" + h);
                    adCounter++;
                }
            }
        }

        // This LinearLayout is a placeholder to provide padding at the bottom of the last element
        LinearLayout placeholder = new LinearLayout(getActivity());
        // Vertical orientation; the placeholder holds no children and exists only for its padding
        // and background.
        placeholder.setOrientation(LinearLayout.VERTICAL);
        // setBackground requires API 16, so older devices use setBackgroundDrawable.
        if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
            placeholder.setBackgroundDrawable(getResources().getDrawable(R.color.stadium_light_grey));
        } else {
            placeholder.setBackground(getResources().getDrawable(R.color.stadium_light_grey));
        }
        // Another 10dp in pixels, used as bottom padding so the last item does not sit flush
        // against the end of the scroll area.
        int pixelsBottomPadding = Math.round(10 * this.getResources().getDisplayMetrics().density);
        placeholder.setPadding(0, 0, 0, pixelsBottomPadding);

        // Added after every item and ad, so it is always the last child of the container.
        ll.addView(placeholder);

        // Clean up
        widgetMap = null;

        // The returned view holds the frames, and their fragments are attached once the scheduled
        // commits run.
        return v;
    }

    /**
     * Returns a FrameLayout for display as an advertisement for the next available advertisement.
     * @param v the fragment's root view
     * @param savedInstanceState bundle to check against null for the fragment transaction
     * @param indexId the offset position index of this advertisement
     * @return the FrameLayout containing the advertisement, or null if none is available
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public FrameLayout generateAdvertisement(View v, Bundle savedInstanceState, Integer indexId) {
        // Stays null when no advertisement is available; callers check for null before adding the
        // result.
        FrameLayout forReturn = null;
        // Create layout to be added for each item
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        // The same 10dp margin calculation as in onCreateView, so ad frames line up with item
        // frames.
        int pixelsTop = Math.round(10 * this.getResources().getDisplayMetrics().density);

        params.setMargins(pixelsTop, pixelsTop, pixelsTop, 0);

        // Check for any ads that might apply to this page
        ParseJSONAdvertising.objectAdvertisement advertisement = ParseJSONAdvertising.getNextAdvertisement();
        // getNextAdvertisement supplies the next ad, or null when there is none; on null only an
        // error is logged.
        if (advertisement != null) {
            // Post the impression
            ReportingAPI reportingAPI = new ReportingAPI();
            // The impression is posted as soon as an ad is picked, before its fragment is
            // committed and whether or not state is being restored.
            reportingAPI.postAdvertisingImpression(ParseJSONAdvertising.getInstance().getDeviceID(), advertisement.source_id.toString());

            // Create frame layout to be added
            forReturn = new FrameLayout(getActivity());
            // Below API 17, indexId + 1 becomes the id. Callers pass the current h, which they
            // increment straight after, so it stays distinct from the widget ids.
            if (sdk < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // Callers increment h right after this call, so indexId + 1 does not collide with
                // the ids of the item frames.
                forReturn.setId(indexId + 1);
            } else {
                forReturn.setId(View.generateViewId());
            }

            // When restoring, the frame is returned without a fragment or layout params.
            if (savedInstanceState == null) {
                // Pass the advertisement attributes to the fragment
                AdvertisementFragment advertisementFragment = AdvertisementFragment
                        .newInstance(R.id.frameLayoutNews, advertisement.source_id.toString(),
                                advertisement.url, advertisement.order.toString(), advertisement.name,
                                advertisement.embargo, advertisement.expiry, advertisement.link_url,
                                advertisement.resolution_x, advertisement.resolution_y,
                                advertisement.tags);

                // Add the fragment to the layout
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                // The "advert"+indexId tag matches the tag the caller records, so the refresh task
                // can remove this fragment.
                ft.add(forReturn.getId(), advertisementFragment, "advert" + indexId).commit();

                // Set the params
                forReturn.setLayoutParams(params);
            }
        } else {
            Log.e(TAG, "Advertisement was null");
        }
        return forReturn;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement the listener; the cast fails otherwise.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            // The exception is rethrown with a message that names the activity.
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the shared static field so it does not keep referring to the activity after
        // detach.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

    /**
     * A non-static inner class, so it uses the enclosing fragment's resources, swipeLayout and
     * fragment manager.
     */
    private class refreshData extends AsyncTask<String, Void, Boolean> {

        /**
         * Starts true and holds the result of the last fetch attempted. Because the fetch chain
         * stops at the first failure, false means one of the three feeds failed.
         */
        boolean fetchSuccess = true;

        @Override
        protected void onPreExecute() {
            // Sets the refresh spinner colours at the start of each refresh.
            swipeLayout.setColorScheme(R.color.stadium_green,
                    R.color.stadium_red,
                    R.color.stadium_dark_grey);
        }

        /**
         * Fetches the news, article and gallery feeds in that order, each one only after the
         * previous fetch succeeded. A failure leaves the earlier singletons updated and the later
         * ones holding their old data.
         */
        @Override
        protected Boolean doInBackground(String... args) {
            // Fetch the latest data
            Boolean boolForReturn = false;
            // Read once: the fragment may leave its activity while the feeds load
            String dataURL = getResources().getString(R.string.url_data);
            // Each feed URL is the shared base URL followed by the query held by that feed's
            // singleton.
            String URL = dataURL + NewsSingleton.getInstance().getQuery();
            parseXML = new ParseXML(URL, null);
            Log.d(TAG, "parseXML.fetchXML();");
            fetchSuccess = parseXML.fetchXML();
            if(fetchSuccess) {
                Log.d(TAG, "while(parseXML.parsingComplete);");
                // Spins on this background thread until the parser's parsingComplete flag turns
                // false; only then are its elements read.
                while (parseXML.parsingComplete) {
                }
                Log.d(TAG, "NewsSingleton.getInstance().setData");
                // Replaces the news data only after the fetch succeeded and the wait above has
                // ended.
                NewsSingleton.getInstance().setData(parseXML.getElements());

                URL = dataURL + NewsArticleSingleton.getInstance().getQuery();
                parseXML = new ParseXML(URL, null);
                Log.d(TAG, "parseXML.fetchXML();");
                fetchSuccess = parseXML.fetchXML();
                if(fetchSuccess) {
                    Log.d(TAG, "while(parseXML.parsingComplete);");
                    while (parseXML.parsingComplete) {
                    }
                    Log.d(TAG, "NewsArticleSingleton.getInstance().setData");
                    // The article data is replaced only when both the news and article fetches
                    // succeeded.
                    NewsArticleSingleton.getInstance().setData(parseXML.getElements());

                    URL = dataURL + NewsGallerySingleton.getInstance().getQuery();
                    parseXML = new ParseXML(URL, null);
                    Log.d(TAG, "parseXML.fetchXML();");
                    fetchSuccess = parseXML.fetchXML();
                    if (fetchSuccess) {
                        Log.d(TAG, "while(parseXML.parsingComplete);");
                        while (parseXML.parsingComplete) {
                        }
                        Log.d(TAG, "NewsGallerySingleton.getInstance().setData");
                        // The gallery data is replaced only when all three fetches succeeded.
                        NewsGallerySingleton.getInstance().setData(parseXML.getElements());
                        // True only when all three feeds were fetched; onPostExecute decides what
                        // to do using fetchSuccess instead.
                        boolForReturn = true;
                    }
                }
            }
            return boolForReturn;
        }

        @Override
        protected void onPostExecute(Boolean boolResult) {
            // Stops the spinner first, whatever the outcome.
            swipeLayout.setRefreshing(false);
            // A fragment that has left its activity has no fragment manager to reload with
            if (getActivity() == null) return;

            // On failure a warning is shown, but the feed is still rebuilt from whatever data the
            // singletons now hold.
            if (!fetchSuccess) {
                Toast toast = Toast.makeText(getActivity().getBaseContext(), "Warning! Network connection error",
                        Toast.LENGTH_LONG);
                // Recolours both the toast background and its message text view.
                View view = toast.getView();
                view.setBackgroundColor(getResources().getColor(R.color.stadium_dark_grey));
                TextView text = (TextView) view.findViewById(android.R.id.message);
                text.setBackgroundColor(getResources().getColor(R.color.stadium_dark_grey));

                toast.show();
            }

            // Clean up fragments to avoid duplication
            Log.d(TAG, "Reloading News Fragment");
            // Removes every fragment recorded during the last build. Tags whose fragment no longer
            // exists are skipped, and each removal is its own transaction.
            ArrayList<String> tags = NewsSingleton.getInstance().getFragmentTags();
            for(String tag : tags) {
                Fragment oldFragment = getFragmentManager().findFragmentByTag(tag);
                Log.d(TAG, "Removing: " + tag);
                if (oldFragment != null) {
                    FragmentManager frgManager = getFragmentManager();
                    frgManager.beginTransaction().remove(oldFragment).commit();
                    Log.d(TAG, "Removed: " + tag);
                }
            }

            // Reset fragment tags
            NewsSingleton.getInstance().resetFragmentTags();
            // Reload fragment
            FragmentManager frgManager = getFragmentManager();
            // Replacing the outer container with a new instance rebuilds the feed from the updated
            // singletons. Adding the step to the back stack under "news" lets Back undo the
            // replace.
            frgManager.beginTransaction().replace(R.id.frameLayoutNews,
                    new NewsFragment()).addToBackStack("news").commit();
        }
    }
}
