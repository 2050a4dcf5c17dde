/*
 * Shows the conversation tab of one news item: tweets gathered for each of the item's search tags,
 * with a tab bar that sends the user back to the info or gallery tabs. newInstance packs the
 * item's ten values into the argument bundle and onCreate unpacks them. Each tab tap and each
 * finished refresh hands the same ten values back to the host activity through the listener
 * interfaces that onAttach casts from it. Tweets are kept in TwitterSingleton keyed by tag:
 * onCreateView renders them at once when any exist, otherwise it starts one fetch per tag plus a
 * progress-dialog task that renders whatever is cached when it finishes. The views and the menu
 * sit in static fields, so they always point at the most recently created view.
 */
package com.zallanix.edenpark;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.ShareActionProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zallanix.edenpark.data.NewsInfoSingleton;
import com.zallanix.edenpark.data.ParseJSONTwitter;
import com.zallanix.edenpark.data.ParseURL;
import com.zallanix.edenpark.data.ParseXML;
import com.zallanix.edenpark.data.TwitterSingleton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * NewsConversationFragment: list items all about the same event titled Conversation.
 * <p/>
 * Must be created either:
 * by the parent (via newInstance()) using the multiple params or
 * by the screen rotation handler (via a new call to onCreate())
 * <p/>
 * Activities containing this fragment MUST implement the
 * {@link com.zallanix.edenpark.NewsConversationFragment.OnNewsInfoListener},
 * {@link com.zallanix.edenpark.NewsConversationFragment.OnNewsGalleryListener} and
 * {@link com.zallanix.edenpark.NewsConversationFragment.OnNewsConversationListener}
 * interfaces.
 */
public class NewsConversationFragment extends Fragment {
    private static final String TAG = NewsConversationFragment.class.getSimpleName();

    /**
     * Bundle keys: newInstance writes each value under one of these and onCreate reads it back, so
     * both sides must use the same constant.
     */
    private static final String ARG_PARENT_ID = "paramParentId";
    private static final String ARG_NID = "paramNid";
    private static final String ARG_TITLE = "paramTitle";
    private static final String ARG_BODY = "paramBody";
    private static final String ARG_IMAGE_URL = "paramImageURL";
    private static final String ARG_THUMBNAIL_URL = "paramThumbnailURL";
    private static final String ARG_SEARCH_TAGS = "paramSearchTags";
    private static final String ARG_DISPLAY_DATE = "paramDisplayDate";
    private static final String ARG_GALLERY_THUMBNAIL_URLS = "paramGalleryThumbnailURLs";
    private static final String ARG_GALLERY_IMAGE_URLS = "paramGalleryImageURLs";

    // Passed-in data
    private Integer mParamParentId;
    private String mParamNid;
    private String mParamTitle;
    private String mParamBody;
    private String mParamImageURL;
    private String mParamThumbnailURL;
    private String mParamSearchTags;
    private String mParamDisplayDate;
    private String mParamGalleryThumbnailURLs;
    private String mParamGalleryImageURLs;

    // Callback listeners
    private OnNewsInfoListener mListenerInfo;
    /**
     * Set by onAttach from the host activity and cleared by onDetach, so the click handlers and
     * the refresh callback that use them work only while the fragment is attached.
     */
    private OnNewsGalleryListener mListenerGallery;
    private OnNewsConversationListener mListenerConversation;

    // ParseXML
    private static ParseXML parseXML;

    // SwipeRefreshLayout
    private static SwipeRefreshLayout swipeLayout;

    // UI Items
    static ImageView iconInfo;
    /**
     * Static, so each onCreateView overwrites them and every instance shares the views of the
     * latest one.
     */
    static ImageView iconGallery;
    static ImageView iconConversation;
    static TextView textViewInfo;
    static TextView textViewGallery;
    static TextView textViewConversation;

    // UI menu item
    static Menu menu;

    // SDK version checking
    private static int sdk = android.os.Build.VERSION.SDK_INT;

    /**
     * newInstance(): called by parent activity following tap on a ListView item that passes in all the data that will be
     * needed by the instantiated fragment.
     *
     * @param paramParentId
     * @param paramNid
     * @param paramTitle
     * @param paramBody
     * @param paramImageURL
     * @param paramThumbnailURL
     * @param paramSearchTags
     * @param paramDisplayDate
     * @param paramGalleryThumbnailURLs
     * @param paramGalleryImageURLs
     * @return
     */
    public static NewsConversationFragment newInstance(Integer paramParentId, String paramNid, String paramTitle,
                                                       String paramBody, String paramImageURL, String paramThumbnailURL,
                                                       String paramSearchTags, String paramDisplayDate, String paramGalleryThumbnailURLs,
                                                       String paramGalleryImageURLs) {
        NewsConversationFragment fragment = new NewsConversationFragment();
        Bundle args = new Bundle();
        // putInt takes a primitive, so the Integer is auto-unboxed here and a null paramParentId
        // throws NullPointerException.
        args.putInt(ARG_PARENT_ID, paramParentId);
        args.putString(ARG_NID, paramNid);
        args.putString(ARG_TITLE, paramTitle);
        args.putString(ARG_BODY, paramBody);
        args.putString(ARG_IMAGE_URL, paramImageURL);
        args.putString(ARG_THUMBNAIL_URL, paramThumbnailURL);
        args.putString(ARG_SEARCH_TAGS, paramSearchTags);
        args.putString(ARG_DISPLAY_DATE, paramDisplayDate);
        args.putString(ARG_GALLERY_THUMBNAIL_URLS, paramGalleryThumbnailURLs);
        args.putString(ARG_GALLERY_IMAGE_URLS, paramGalleryImageURLs);
        // The argument bundle is kept by the framework and handed back when the fragment is
        // recreated, which is why onCreate reads the values from it rather than from fields.
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework recreates fragments through this no-argument constructor, so all passed-in
     * data must travel in the arguments set by newInstance.
     */
    public NewsConversationFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Unpack arguments if present
        if (getArguments() != null) {
            // getInt yields 0 for a missing key, while with no arguments at all every field,
            // mParamParentId included, stays null.
            mParamParentId = getArguments().getInt(ARG_PARENT_ID);
            mParamNid = getArguments().getString(ARG_NID);
            mParamTitle = getArguments().getString(ARG_TITLE);
            mParamBody = getArguments().getString(ARG_BODY);
            mParamImageURL = getArguments().getString(ARG_IMAGE_URL);
            mParamThumbnailURL = getArguments().getString(ARG_THUMBNAIL_URL);
            mParamSearchTags = getArguments().getString(ARG_SEARCH_TAGS);
            mParamDisplayDate = getArguments().getString(ARG_DISPLAY_DATE);
            mParamGalleryThumbnailURLs = getArguments().getString(ARG_GALLERY_THUMBNAIL_URLS);
            mParamGalleryImageURLs = getArguments().getString(ARG_GALLERY_IMAGE_URLS);
        }

        // Without this call the framework never invokes onCreateOptionsMenu for this fragment, and
        // the share item would not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu m, MenuInflater menuInflater) {
        // Need to add in '#' to mParamSearchTags to form searchTags
        String searchTags = "#" + mParamSearchTags.replaceAll(", ", " #") + " ";

        super.onCreateOptionsMenu(m, menuInflater);

        // ShareActionProvider
        menu = m;

        // The share menu is inflated into the menu passed in (also kept in the static field), and
        // its share item supplies the ShareActionProvider configured below.
        menuInflater.inflate(R.menu.action_bar_share_menu, menu);
        MenuItem item = menu.findItem(R.id.menu_item_share);
        ShareActionProvider shareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(item);

        // The shared text is the hashtag string built above: search tags "park, music" become
        // "#park #music " (the replace turns each ", " into " #", then a trailing space is added),
        // and a null mParamSearchTags throws at that replaceAll.
        Intent myShareIntent = new Intent(Intent.ACTION_SEND);
        myShareIntent.putExtra(Intent.EXTRA_TEXT, searchTags);
        myShareIntent.setType("text/plain");

        // Lists the installed activities that can receive this plain-text send intent with the
        // default category.
        List<ResolveInfo> resolvedInfoList = getActivity().getBaseContext().getPackageManager().queryIntentActivities(myShareIntent, PackageManager.MATCH_DEFAULT_ONLY);

        // Target the Twitter app if it is installed
        boolean found = false;
        // The first match whose package name starts with the Twitter prefix gets the intent pinned
        // to its activity with setClassName, so sharing opens that app directly; with no match the
        // intent stays open to any handler.
        for (ResolveInfo resolveInfo : resolvedInfoList) {
            if (resolveInfo.activityInfo.packageName.startsWith("com.twitter.android")) {
                myShareIntent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
                found = true;
                break;
            }
        }
        if (!found) {
            // Only want this to be presented once per app domain, so check w/ a Singleton:
            if (!NewsInfoSingleton.getInstance().getTwitterNotificationPresented()) {
                Toast toast = Toast.makeText(getActivity().getBaseContext(), "Twitter app not found, please install to add to the conversation", Toast.LENGTH_LONG);

                // The toast's own view and its message TextView are both recoloured so the whole
                // toast uses the dark grey background.
                View toastView = toast.getView();
                toastView.setBackgroundColor(getResources().getColor(R.color.stadium_dark_grey));
                TextView toastTV = (TextView) toastView.findViewById(android.R.id.message);
                toastTV.setBackgroundColor(getResources().getColor(R.color.stadium_dark_grey));
                toast.show();

                // Set suppression flag:
                NewsInfoSingleton.getInstance().setTwitterNotificationPresented(true);
            }
        }
        // The provider gets the intent only after the Twitter lookup, so the pinned class name
        // (when found) is part of what it shares.
        shareActionProvider.setShareIntent(myShareIntent);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_news_conversation, container, false);

        // SwipeRefreshLayout
        swipeLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_container);
        // A downward swipe starts a refreshData task, which fetches the tags again and then asks
        // the activity to set this fragment anew.
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Kick off the parser
                new refreshData().execute();
            }
        });

        // Consume all touch events on the root view:
        v.setOnTouchListener(new View.OnTouchListener() {
            // Returning true marks every touch on the root as handled, so touches are not passed
            // on to views beneath this fragment.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Instantiate tab bar:
        LinearLayout placeHolder = (LinearLayout) v.findViewById(R.id.layoutPlaceHolder);
        // The tab bar must be inflated into the placeholder first, since the icon and label
        // lookups that follow find their views inside it.
        getActivity().getLayoutInflater().inflate(R.layout.layout_tab_bar, placeHolder);

        iconInfo = (ImageView) v.findViewById(R.id.iconInfo);
        iconInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e(TAG, "iconInfo onClick()");

                // The conversation flag is cleared before the activity swaps in the info fragment;
                // the label below does the same.
                NewsInfoSingleton.getInstance().setConversationActive(false);

                // Return to the info fragment:
                mListenerInfo.setNewsInfoFragment(mParamParentId, mParamNid, mParamTitle, mParamBody, mParamImageURL, mParamThumbnailURL, mParamSearchTags, mParamDisplayDate, mParamGalleryThumbnailURLs, mParamGalleryImageURLs);
            }
        });

        textViewInfo = (TextView) v.findViewById(R.id.textViewInfo);
        textViewInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e(TAG, "textViewInfo onClick()");

                NewsInfoSingleton.getInstance().setConversationActive(false);

                // Return to the info fragment:
                mListenerInfo.setNewsInfoFragment(mParamParentId, mParamNid, mParamTitle, mParamBody, mParamImageURL, mParamThumbnailURL, mParamSearchTags, mParamDisplayDate, mParamGalleryThumbnailURLs, mParamGalleryImageURLs);
            }
        });

        // Unlike the info tab, the gallery tab and its label leave the conversation flag as it is.
        iconGallery = (ImageView) v.findViewById(R.id.iconGallery);
        iconGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e(TAG, "iconGallery onClick()");

                // Launch NewsGalleryFragment fragment:
                mListenerGallery.setNewsGalleryFragment(mParamParentId, mParamNid, mParamTitle, mParamBody, mParamImageURL, mParamThumbnailURL, mParamSearchTags, mParamDisplayDate, mParamGalleryThumbnailURLs, mParamGalleryImageURLs);
            }
        });

        textViewGallery = (TextView) v.findViewById(R.id.textViewGallery);
        textViewGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e(TAG, "textViewGallery onClick()");

                // Launch NewsGalleryFragment:
                mListenerGallery.setNewsGalleryFragment(mParamParentId, mParamNid, mParamTitle, mParamBody, mParamImageURL, mParamThumbnailURL, mParamSearchTags, mParamDisplayDate, mParamGalleryThumbnailURLs, mParamGalleryImageURLs);
            }
        });

        // The conversation tab is drawn as the current one: red behind the layout, icon and label,
        // with white label text.
        LinearLayout layoutConversation = (LinearLayout) v.findViewById(R.id.layoutConversation);
        layoutConversation.setBackgroundColor(getResources().getColor(R.color.stadium_red));

        iconConversation = (ImageView) v.findViewById(R.id.iconConversation);
        iconConversation.setBackgroundColor(getResources().getColor(R.color.stadium_red));

        textViewConversation = (TextView) v.findViewById(R.id.textViewConversation);
        textViewConversation.setTextColor(getResources().getColor(R.color.white));
        textViewConversation.setBackgroundColor(getResources().getColor(R.color.stadium_red));

        // Render tweets if already fetched, otherwise fetch them per search tag
        if (TwitterSingleton.getInstance().getTweets() != null) {
            // Any cached tweets, for any tag, make this branch render straight from the singleton
            // without fetching.
            Log.d(TAG, "(TwitterSingleton.getInstance().getTweets() != null)");
            v = displayTweets(v);
        } else {
            Log.d(TAG, "onCreateView(): ParseJSONTwitter.getTwitter() was null");

            // Tags are split on ", ", so "park, music" gives "park" and "music" and one fetch is
            // started for each.
            String[] tags = mParamSearchTags.split(", ");
            for (String tag : tags) {
                Log.d(TAG, "Found search tag: #" + tag);

                // Each getTwitter task is started with a single tag as its argument.
                new ParseJSONTwitter.getTwitter().execute(tag);
            }

            // Kick off the parsing popup
            Log.e(TAG, "new progressDialogTwitterJSON().execute()");
            // This task shows the dialog and, in onPostExecute, renders whatever tweets the
            // singleton holds at that moment.
            new progressDialogTwitterJSON().execute();
        }

        return v;
    }

    /**
     * Appends every cached tweet of each search tag to the conversation container and returns the
     * view it was given, or the fragment's own view when given null.
     */
    public View displayTweets(View v) {
        if (v == null) {
            Log.e(TAG, "if (v == null)");
            // getView() is itself null until onCreateView has returned, so this fallback needs the
            // view to exist already.
            v = getView();
        }

        // Render the tweets of each search tag:
        String[] tags = mParamSearchTags.split(", ");
        for (String tag : tags) {
            Log.d(TAG, "Display search tag: #" + tag);

            if (TwitterSingleton.getInstance().getTweetsByHashtag(tag) != null) {
                int i = 0;
                // The list is fetched from the singleton on each pass, and each renderTweet call
                // appends one frame and one spacer to the container.
                while (i < TwitterSingleton.getInstance().getTweetsByHashtag(tag).size()) {
                    v = renderTweet(i, tag, v);
                    i++;
                }
            } else {
                Log.e(TAG, "displayTweets(): TwitterSingleton.getInstance().getTweetsByHashtag(" + tag + ") was null");
            }
        }
        return v;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public View renderTweet(Integer i, String hashtag, View v) {
        // Every tweet frame and spacer is appended to this container, in the order the tags and
        // tweets are walked.
        LinearLayout ll = (LinearLayout) v.findViewById(R.id.containerLayoutConversation);

        /**
         * Tweet container: FrameLayout stubs added to containerLayoutConversation and filled with a list item fragment
         */
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // 10 dp turned into pixels by the screen density: at density 2.0 that is 20 px, used for
        // the left, top and right margins with no bottom margin.
        int px = Math.round(10 * getResources().getDisplayMetrics().density);
        params.setMargins(px, px, px, 0);

        FrameLayout fl = new FrameLayout(getActivity());

        // View.generateViewId() exists only from API 17, so older devices number the frames by their
        // place in the container, from 1, as 0 is no id.
        if (sdk < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            fl.setId(ll.getChildCount() + 1);
        } else {
            fl.setId(View.generateViewId());
        }

        // The item fragment receives the container id and the tweet's fields; get(0) on the media
        // list means each rendered tweet must carry at least one media entry, otherwise it throws.
        NewsConversationListItemFragment eventItem = NewsConversationListItemFragment.newInstance(
                R.id.containerLayoutConversation,
                TwitterSingleton.getInstance().getTweetsByHashtag(hashtag).get(i).created_at,
                TwitterSingleton.getInstance().getTweetsByHashtag(hashtag).get(i).id_str,
                TwitterSingleton.getInstance().getTweetsByHashtag(hashtag).get(i).text,
                TwitterSingleton.getInstance().getTweetsByHashtag(hashtag).get(i).user.profile_image_url_https,
                TwitterSingleton.getInstance().getTweetsByHashtag(hashtag).get(i).user.name,
                TwitterSingleton.getInstance().getTweetsByHashtag(hashtag).get(i).user.screen_name,
                TwitterSingleton.getInstance().getTweetsByHashtag(hashtag).get(i).entities.media.get(0).media_url_https);
        // commit only schedules the transaction, so the frame added to the container below is in
        // the view hierarchy by the time the item fragment is placed into it.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        // The fragment tag is "tweet" plus the frame id, for example "tweet3" for id 3, and the
        // same string is recorded in the singleton next.
        ft.add(fl.getId(), eventItem, "tweet" + fl.getId()).commit();

        // Record the fragment tag
        NewsInfoSingleton.getInstance().appendFragmentTag("tweet" + fl.getId());

        // Attach this new view to the container:
        fl.setLayoutParams(params);
        // The frame takes the margins computed above and is added after any earlier tweets.
        ll.addView(fl);

        // Add space as a bottom pad to the above
        LinearLayout space = new LinearLayout(getActivity());
        space.setOrientation(LinearLayout.VERTICAL);
        // setBackground exists only from API 16, so older devices use the earlier
        // setBackgroundDrawable with the same light grey.
        if (sdk < android.os.Build.VERSION_CODES.JELLY_BEAN) {
            space.setBackgroundDrawable(getResources().getDrawable(R.color.stadium_light_grey));
        } else {
            space.setBackground(getResources().getDrawable(R.color.stadium_light_grey));
        }
        // The spacer has no content, so its 10 dp bottom padding is its whole height and it
        // separates consecutive tweets.
        space.setPadding(0, 0, 0, Math.round(10 * getResources().getDisplayMetrics().density));
        ll.addView(space);

        return v;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Each interface is cast separately, so the exception names the one the activity lacks,
        // and attaching fails at once instead of at the first tap.
        try {
            mListenerInfo = (OnNewsInfoListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnNewsInfoListener");
        }
        try {
            mListenerGallery = (OnNewsGalleryListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnNewsGalleryListener");
        }
        try {
            mListenerConversation = (OnNewsConversationListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnNewsConversationListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so this instance stops holding the departed activity.
        mListenerInfo = null;
        mListenerGallery = null;
        mListenerConversation = null;
    }

    /**
     * OnFragmentInteractionListener: interaction with the parent Activity
     */
    public interface OnFragmentInteractionListener {
        /**
         * onAttach does not cast the activity to this interface, so hosts are not required to
         * implement it.
         */
        public void onFragmentInteraction(Uri uri);
    }

    /**
     * OnNewsInfoListener: interaction with the parent Activity
     */
    public interface OnNewsInfoListener {
        /**
         * All three tab callbacks take the same ten values that newInstance accepts, letting the
         * activity build the next fragment for the same news item.
         */
        void setNewsInfoFragment(Integer parentId, String nid, String title, String body, String imageURL, String thumbnailURL, String searchTags, String displayDate, String galleryThumbnailURLs,
                                 String galleryImageURLs);
    }

    /**
     * OnNewsGalleryListener: interaction with the parent Activity
     */
    public interface OnNewsGalleryListener {
        void setNewsGalleryFragment(Integer parentId, String nid, String title, String body, String imageURL, String thumbnailURL, String searchTags, String displayDate, String galleryThumbnailURLs,
                                    String galleryImageURLs);
    }

    /**
     * OnNewsConversationListener: interaction with the parent Activity
     */
    public interface OnNewsConversationListener {
        void setNewsConversationFragment(Integer parentId, String nid, String title, String body, String imageURL, String thumbnailURL, String searchTags, String displayDate,
                                         String galleryThumbnailURLs, String galleryImageURLs);
    }

    /**
     * Swipe-refresh task: fetches every search tag again in the background, replaces each tag's
     * cached tweets, then asks the activity to set this fragment anew.
     */
    private class refreshData extends AsyncTask<String, Void, Boolean> {
        /**
         * Runs on the UI thread before the background work, setting the colours of the swipe
         * spinner.
         */
        @Override
        protected void onPreExecute() {
            // Add a color scheme
            swipeLayout.setColorScheme(android.R.color.holo_blue_bright,
                    android.R.color.holo_green_light,
                    android.R.color.holo_orange_light,
                    android.R.color.holo_red_light);
        }

        @Override
        protected Boolean doInBackground(String... args) {
            // Fetch the tweets of each search tag
            String[] tags = mParamSearchTags.split(", ");
            // Tags are fetched one after another on the background thread, each with its own
            // request.
            for (String tag : tags) {
                Log.d(TAG, "Found search tag: #" + tag);

                // Modify hashtag portion of queryURL to just "tag"
                String searchURL = ParseJSONTwitter.queryURL + "&hashtag=%23" + tag;
                // %23 is the URL encoding of '#', so the tag "park" appends "&hashtag=%23park" to
                // the base query.
                Log.d(TAG, "TwitterAPI URL: " + searchURL);

                ParseURL.getInstance();
                // A null response skips this tag and logs a warning, leaving its earlier cached
                // tweets unchanged.
                String response = ParseURL.getStringFromUrl(searchURL);
                Gson gson = new Gson();

                if (response != null) {
                    try {
                        Log.i(TAG, response);

                        // TypeToken keeps the generic List element type, which Gson needs to turn
                        // the JSON array into a list of tweet objects.
                        Type listType = new TypeToken<List<ParseJSONTwitter.objectTweet>>() {
                        }.getType();
                        List<ParseJSONTwitter.objectTweet> tweets = gson.fromJson(response, listType);
                        ParseJSONTwitter.objectTwitter feed = new ParseJSONTwitter.objectTwitter();
                        feed.setTweets(tweets);
                        // The parsed list replaces whatever was stored under this tag in the
                        // singleton.
                        TwitterSingleton.getInstance().setTweets(tag, feed.getTweets());
                    } catch (Exception e) {
                        // A parse failure for one tag is printed and the loop goes on with the
                        // remaining tags.
                        e.printStackTrace();
                    }
                } else {
                    Log.w(TAG, "Twitter JSON response empty");
                }
            }

            // The result is always true, and onPostExecute does not act on it.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean feedLoaded) {
            // The spinner is stopped before the activity is asked to set this fragment again, so
            // the refresh indicator does not stay visible.
            // A fragment that has left its activity has no host to re-attach it
            if (getActivity() == null) return;
            swipeLayout.setRefreshing(false);
            // Re-attach the fragment:
            mListenerConversation.setNewsConversationFragment(mParamParentId, mParamNid, mParamTitle, mParamBody, mParamImageURL, mParamThumbnailURL, mParamSearchTags, mParamDisplayDate, mParamGalleryThumbnailURLs, mParamGalleryImageURLs);
        }


    }

    /**
     * Inner class:  progressDialogTwitterJSON
     */
    private class progressDialogTwitterJSON extends AsyncTask<String, Void, Boolean> {
        /**
         * Created when the task is constructed on the UI thread in onCreateView, so getActivity()
         * returns the attached activity there.
         */
        private ProgressDialog dialog = new ProgressDialog(getActivity());

        @Override
        protected void onPreExecute() {
            dialog.setMessage(getString(R.string.refreshing));
            dialog.show();
        }

        @Override
        protected Boolean doInBackground(String... args) {
            // Only reports whether the cache is still empty; the per-tag fetches started in
            // onCreateView run as separate tasks.
            return TwitterSingleton.getInstance().getTweets() == null;
        }

        @Override
        protected void onPostExecute(Boolean tweetsParsed) {
            // The dialog is dismissed only if still showing, before the tweets are rendered.
            if (dialog.isShowing()) {
                dialog.dismiss();

            }

            // Now render the tweets
            try {
                // Rendering reads getView(), and any exception it throws is printed instead of
                // being raised in the UI thread.
                displayTweets(getView());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
