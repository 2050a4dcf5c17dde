/*
 * Shows one news item: its title, body and lead image, then a schedule of the matches tied to the
 * item, under a tab bar whose gallery and conversation tabs hand the item's ten values to the host
 * activity. The values come in through the arguments bundle built by newInstance and are copied
 * into fields in onCreate, which also starts one Twitter task per search tag. onCreateView and
 * generateSchedule then read those fields to fill the layout. A swipe or a local broadcast runs
 * refreshData, which refetches the news list, copies the matching row back into the fields and
 * asks the host, through one of the listener interfaces, to rebuild the screen. The view fields
 * are static, so every instance shares them, and the refresh clears them before that rebuild.
 */
package com.zallanix.edenpark;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zallanix.edenpark.data.NewsInfoSingleton;
import com.zallanix.edenpark.data.NewsSingleton;
import com.zallanix.edenpark.data.ParseJSONTwitter;
import com.zallanix.edenpark.data.ParseXML;
import com.zallanix.edenpark.ui.ListItemCenterCropRoundedDisplayListener;
import com.zallanix.edenpark.ui.AspectRatioImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The hosting activity must implement the three listener interfaces declared at the bottom,
 * because onAttach casts to each of them and throws if one is missing.
 */
public class NewsInfoFragment extends Fragment {
    private static final String TAG = NewsInfoFragment.class.getSimpleName();


    /**
     * Keys into the arguments bundle. newInstance writes each of them and onCreate reads each back
     * under the same key.
     */
    private static final String ARG_PARENT_ID = "paramParentId";
    private static final String ARG_NID = "paramNid";
    private static final String ARG_TITLE = "paramTitle";
    private static final String ARG_BODY = "paramBody";
    private static final String ARG_IMAGE_URL = "paramImageURL";
    private static final String ARG_THUMBNAIL_URL = "paramThumbnailURL";
    private static final String ARG_SEARCH_TAGS = "paramSearchTags";
    private static final String ARG_DISPLAY_DATE = "paramDisplayDate";

    /**
     * The gallery values travel as single strings and are only passed on to the host, never split
     * here.
     */
    private static final String ARG_GALLERY_THUMBNAIL_URLS = "paramGalleryThumbnailURLs";
    private static final String ARG_GALLERY_IMAGE_URLS = "paramGalleryImageURLs";

    /**
     * Set from the arguments in onCreate, and from the news feed by a refresh.
     */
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

    /**
     * Rebuilt on each onCreateView and passed to startService, so a new view starts the refresh
     * service again.
     */
    private static Intent intentRefreshContent;

    /**
     * Static and shared by every instance. refreshData sets its colours in onPreExecute, stops its
     * spinner in onPostExecute and then sets it to null.
     */
    private static SwipeRefreshLayout swipeLayout;
    /**
     * Used only by refreshData. generateSchedule declares a local of the same name, which hides
     * this field.
     */
    private static ParseXML parseXML;

    private static ImageView iconInfo;
    private static TextView textViewInfo;

    private static ImageView iconGallery;
    private static TextView textViewGallery;

    private static ImageView iconConversation;
    private static TextView textViewConversation;

    private static TextView textViewTitle;
    private static TextView textViewBody;
    private static AspectRatioImageView imageView;

    private OnNewsInfoListener mListenerInfo;
    private OnNewsGalleryListener mListenerGallery;
    private OnNewsConversationListener mListenerConversation;

    /**
     * Built in onCreate only when arguments are present. It turns on disk caching and EXIF
     * handling for the lead image, the team logos and any other image loaded here.
     */
    private static DisplayImageOptions optionsStory;

    /**
     * One static listener instance is shared by every displayImage call in this class.
     */
    private static ImageLoadingListener imageLoadingListener = new ListItemCenterCropRoundedDisplayListener();

    private boolean refreshLoopActive = false;
    private boolean refreshActive = false;

    /**
     * Reacts only while the fragment is resumed, since onResume registers it and onPause
     * unregisters it. The message is read from the "name" extra.
     */
    private BroadcastReceiver mEventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("name");
            // "refresh" starts the same task as a swipe. "text/xml" is matched but does nothing,
            // and any other value is ignored.
            switch (message) {
                case "refresh":
                    new refreshData().execute();
                    break;
                case "text/xml":
                    break;
            }
        }
    };

    /**
     * Stores all ten values as arguments so they are still there when onCreate runs. paramParentId
     * must not be null, because putInt unboxes it.
     */
    public static NewsInfoFragment newInstance(Integer paramParentId, String paramNid, String paramTitle, String paramBody, String paramImageURL, String paramThumbnailURL, String paramSearchTags, String paramDisplayDate, String paramGalleryThumbnailURLs, String paramGalleryImageURLs) {
        NewsInfoFragment fragment = new NewsInfoFragment();
        Bundle args = new Bundle();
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
        fragment.setArguments(args);
        return fragment;
    }

    public NewsInfoFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When there are no arguments, the fields stay null.
        // No Twitter fetch is started in that case.
        if (getArguments() != null) {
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

            // Built here rather than where it is declared, so it exists before onCreateView first
            // loads the lead image.
            optionsStory = new DisplayImageOptions.Builder()
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .build();

            //separate search terms and use them as queries for Twitter data
            String[] searchTerms = mParamSearchTags.split(", ");
            // The tags are split on a comma followed by a space, so "rugby, final" gives two tags
            // and two Twitter tasks, while "rugby,final" stays one tag.
            for (String tag:searchTerms){
                Log.d(TAG, "Found search tag: " + "#" + tag);
                new ParseJSONTwitter.getTwitter().execute(tag);
            }


        }
        setHasOptionsMenu(false);
    }

    /**
     * Builds the screen from the fields filled in onCreate, then appends the schedule and starts
     * the refresh service.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_news_info, container, false);

        // Returning true consumes every touch that reaches the root view, so touches don't fall
        // through to whatever lies below it in the container.
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        swipeLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_container);
        // A pull-to-refresh runs the same refreshData task that a "refresh" broadcast starts.
        swipeLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        new refreshData().execute();
                    }
                });

        LinearLayout placeHolder = (LinearLayout) v.findViewById(R.id.layoutPlaceHolder);
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        // The shared tab bar is inflated into the placeholder before its icons and labels are
        // looked up below, because findViewById can only find them after this step.
        layoutInflater.inflate(R.layout.layout_tab_bar, placeHolder);

        LinearLayout layoutInfo = (LinearLayout) v.findViewById(R.id.layoutInfo);
        // The info tab is painted red with white text to mark it as the current tab. The gallery
        // and conversation tabs keep their layout colours.
        layoutInfo.setBackgroundColor(getResources().getColor(R.color.stadium_red));

        iconInfo = (ImageView) v.findViewById(R.id.iconInfo);
        iconInfo.setBackgroundColor(getResources().getColor(R.color.stadium_red));
        textViewInfo = (TextView) v.findViewById(R.id.textViewInfo);
        textViewInfo.setTextColor(getResources().getColor(R.color.white));
        textViewInfo.setBackgroundColor(getResources().getColor(R.color.stadium_red));

        iconGallery = (ImageView) v.findViewById(R.id.iconGallery);
        iconGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "iconGallery onClick()");
                // Hands the current values of all ten fields to the host, which then shows
                // the gallery.
                mListenerGallery.setNewsGalleryFragment(mParamParentId, mParamNid, mParamTitle, mParamBody, mParamImageURL, mParamThumbnailURL, mParamSearchTags, mParamDisplayDate, mParamGalleryThumbnailURLs, mParamGalleryImageURLs);
            }
        });

        textViewGallery = (TextView) v.findViewById(R.id.textViewGallery);
        textViewGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "textViewGallery onClick()");
                mListenerGallery.setNewsGalleryFragment(mParamParentId, mParamNid, mParamTitle, mParamBody, mParamImageURL, mParamThumbnailURL, mParamSearchTags, mParamDisplayDate, mParamGalleryThumbnailURLs, mParamGalleryImageURLs);
            }
        });

        iconConversation = (ImageView) v.findViewById(R.id.iconConversation);
        iconConversation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "iconConversation onClick()");
                // This flag is set before the host switches screens. refreshData reads it later to
                // decide which host method rebuilds the screen.
                NewsInfoSingleton.getInstance().setConversationActive(true);
                mListenerConversation.setNewsConversationFragment(mParamParentId, mParamNid, mParamTitle, mParamBody, mParamImageURL, mParamThumbnailURL, mParamSearchTags, mParamDisplayDate, mParamGalleryThumbnailURLs, mParamGalleryImageURLs);
            }
        });

        textViewConversation = (TextView) v.findViewById(R.id.textViewConversation);
        textViewConversation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "textViewConversation onClick()");
                NewsInfoSingleton.getInstance().setConversationActive(true);
                mListenerConversation.setNewsConversationFragment(mParamParentId, mParamNid, mParamTitle, mParamBody, mParamImageURL, mParamThumbnailURL, mParamSearchTags, mParamDisplayDate, mParamGalleryThumbnailURLs, mParamGalleryImageURLs);
            }
        });

        imageView = (AspectRatioImageView) v.findViewById(R.id.imageView);
        // The image loads asynchronously through the shared options and listener. A null URL is
        // passed straight to the loader.
        ImageLoader.getInstance().displayImage(mParamImageURL, imageView, optionsStory, imageLoadingListener);
        // The click handler only logs, but it still makes the image clickable.
        imageView.setClickable(true);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "imageView onClick()");
            }
        });

        textViewTitle = (TextView) v.findViewById(R.id.textViewTitle);
        textViewTitle.setText(mParamTitle);
        // The font is loaded from assets once for the title and body. generateSchedule loads it
        // again for the schedule.
        Typeface font = Typeface.createFromAsset(getResources().getAssets(), "fonts/Helvetica_Light_Normal.ttf");
        textViewTitle.setTypeface(font);

        textViewBody = (TextView) v.findViewById(R.id.textViewBody);
        // The link mask has to be set before setText, because links are found when the text is
        // set.
        textViewBody.setAutoLinkMask(Linkify.ALL);    // auto-linkify
        textViewBody.setText(mParamBody);
        textViewBody.setTypeface(font);

        // The schedule is appended to this same view before it is returned, so it appears the
        // first time the screen is drawn.
        v = generateSchedule(v);

        intentRefreshContent = new Intent(getActivity(), NewsInfoRefreshService.class);
        getActivity().startService(intentRefreshContent);


        return v;
    }

    /**
     * Fetches up to three XML feeds in turn and adds one block per match to layoutSchedule. Each
     * fetch spins on the parser's parsingComplete flag before its elements are read, so the method
     * blocks until that flag lets it go.
     */
    public View generateSchedule(View v){

        // Matches are filtered by this item's Nid. For example, a Nid of 42 appends
        // "?q=match-xml&NewsEventID=42" to the data URL.
        String URL = getResources().getString(R.string.url_data) + "?q=match-xml&NewsEventID=" + mParamNid;
        Log.d(TAG, "URL: " + URL);

        ParseXML parseXML = new ParseXML(URL, null);

        Log.d(TAG, "parseXML.fetchXML();");
        parseXML.fetchXML();
        Log.d(TAG, "while(parseXML.parsingComplete);");
        while (parseXML.parsingComplete) ;

        // Each element is one record given as a map from tag name to text, such as "Title" or
        // "HomeTeamID".
        ArrayList<HashMap<String, String>> dataMatch = parseXML.getElements();

        // Comparing with a new empty list is true only when no match came back. In that case the
        // team and statistic feeds are never fetched and layoutSchedule is left as inflated.
        if (dataMatch.equals(new ArrayList<HashMap<String,String>>())) {
            Log.d(TAG, "No results found for Match Schedule");
        }
        else {

            Log.d(TAG, "Match Data: " + dataMatch.toString());

            // The team feed is fetched whole and searched by Nid for each match below.
            URL = getResources().getString(R.string.url_data) + "?q=team-xml";
            Log.e(TAG, "URL: " + URL);

            parseXML = new ParseXML(URL, null);

            Log.d(TAG, "parseXML.fetchXML();");
            parseXML.fetchXML();
            Log.d(TAG, "while(parseXML.parsingComplete);");
            while (parseXML.parsingComplete) ;

            ArrayList<HashMap<String, String>> dataTeam = parseXML.getElements();


            // The statistic feed is also fetched whole. Rows are tied to a match through their
            // NewsEventMatchID.
            URL = getResources().getString(R.string.url_data) + "?q=statistic-xml";
            Log.e(TAG, "URL: " + URL);

            parseXML = new ParseXML(URL, null);

            Log.d(TAG, "parseXML.fetchXML();");
            parseXML.fetchXML();
            Log.d(TAG, "while(parseXML.parsingComplete);");
            while (parseXML.parsingComplete) ;

            ArrayList<HashMap<String, String>> dataStatistic = parseXML.getElements();

            //margin width/height sizes, so we don't hard-code them in (scales with display pixel density)
            final float scale = getResources().getDisplayMetrics().density;
            // Converts one dp to pixels, rounded to the nearest pixel. At density 2.0 it is 2, and
            // at 0.75 it is 1. Because it rounds once before multiplying, dp1 * 48 at density 1.5
            // gives 96 pixels rather than 72.
            int dp1 = (int) (1 * scale + 0.5f);

            LinearLayout ll = (LinearLayout) v.findViewById(R.id.layoutSchedule);
            ll.setBackgroundColor(getResources().getColor(R.color.white));
            ll.setGravity(Gravity.CENTER_HORIZONTAL);

            // Full-width rows for text views, and wrap-size rows for logos and blocks. Each view
            // receives the same object.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            LinearLayout.LayoutParams paramsWrap = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            //schedule title
            View scheduleTopLine = new View(getActivity().getApplication());
            // A grey band three dp tall sits above the heading and another sits below it, framing
            // the "Schedule" title.
            scheduleTopLine.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    dp1 * 3));
            scheduleTopLine.setBackgroundColor(getResources().getColor(R.color.stadium_light_grey));
            ll.addView(scheduleTopLine);

            TextView textViewSchedule = new TextView(getActivity().getApplication());
            textViewSchedule.setText("Schedule");
            textViewSchedule.setBackgroundColor(getResources().getColor(R.color.white));
            textViewSchedule.setTextColor(getResources().getColor(R.color.stadium_red));
            Typeface font = Typeface.createFromAsset(getResources().getAssets(), "fonts/Helvetica_Light_Normal.ttf");
            textViewSchedule.setTypeface(font);
            textViewSchedule.setTextSize(24);
            // The asset font is set first, so this call asks for the bold style of that font.
            // Later bold labels reuse this view's typeface as their base.
            textViewSchedule.setTypeface(textViewSchedule.getTypeface(), Typeface.BOLD);
            textViewSchedule.setPadding(0, dp1 * 6, 0, dp1 * 4);
            textViewSchedule.setGravity(Gravity.CENTER_HORIZONTAL);
            textViewSchedule.setIncludeFontPadding(false);
            textViewSchedule.setLayoutParams(params);
            ll.addView(textViewSchedule);

            View scheduleBottomLine = new View(getActivity().getApplication());
            scheduleBottomLine.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    dp1 * 3));
            scheduleBottomLine.setBackgroundColor(getResources().getColor(R.color.stadium_light_grey));
            ll.addView(scheduleBottomLine);



            //insert an entry, per match event
            for (int i = 0; i < dataMatch.size(); i++) {

                //add the match title / type
                TextView textViewMatch = new TextView(getActivity().getApplication());
                // Each match gets its title first, then the teams block, then the statistics row
                // if one exists, then a divider.
                textViewMatch.setText(dataMatch.get(i).get("Title"));
                textViewMatch.setBackgroundColor(getResources().getColor(R.color.white));
                textViewMatch.setTextColor(getResources().getColor(R.color.stadium_dark_grey));
                textViewMatch.setTypeface(font);
                textViewMatch.setTextSize(24);
                textViewMatch.setTypeface(textViewSchedule.getTypeface(), Typeface.BOLD);
                textViewMatch.setPadding(0, dp1 * 4, 0, dp1 * 4);
                textViewMatch.setGravity(Gravity.CENTER_HORIZONTAL);
                textViewMatch.setIncludeFontPadding(false);
                textViewMatch.setLayoutParams(params);
                ll.addView(textViewMatch);

                //the main match block, each team is essentially a column
                //with team logo, team name, then score / time
                //and finally some statistics after the score
                LinearLayout layoutTeams = new LinearLayout(getActivity().getApplicationContext());
                layoutTeams.setOrientation(LinearLayout.HORIZONTAL);
                layoutTeams.setGravity(Gravity.CENTER_HORIZONTAL);
                layoutTeams.setBackgroundColor(getResources().getColor(R.color.white));
                layoutTeams.setLayoutParams(paramsWrap);

                // If several team rows share a Nid, the last one wins. An index left at -1 means
                // no team matched, and that side's logo and name are left out while "VS" is still
                // shown.
                int homeTeamIndex =-1;
                int awayTeamIndex =-1;
                for (int j = 0; j < dataTeam.size(); j++) {
                    if (dataTeam.get(j).get("Nid").equals(dataMatch.get(i).get("HomeTeamID"))){
                        homeTeamIndex = j;
                    }
                    if (dataTeam.get(j).get("Nid").equals(dataMatch.get(i).get("AwayTeamID"))){
                        awayTeamIndex = j;
                    }
                }

                // Rows without a NewsEventMatchID are skipped. Only one statistic row is shown per
                // match, the last one whose id equals the match Nid.
                int statisticsIndex =-1;
                for (int j = 0; j < dataStatistic.size(); j++) {
                    if (dataStatistic.get(j).containsKey("NewsEventMatchID")) {
                        if (dataStatistic.get(j).get("NewsEventMatchID").equals(dataMatch.get(i).get("Nid"))) {
                            statisticsIndex = j;
                        }
                    }
                }

                // The home logo goes on the left of the horizontal teams block and the away logo
                // on the right, with the names column between them.
                if (homeTeamIndex > -1) {
                    //home team logo image first
                    ImageView imageViewHome = new ImageView(getActivity().getApplication());
                    ImageLoader.getInstance().displayImage(dataTeam.get(homeTeamIndex).get("ThumbnailURL"), imageViewHome, optionsStory, imageLoadingListener);
                    imageViewHome.setLayoutParams(paramsWrap);
                    // The logo height is fixed at 48 dp by giving the same value as both its
                    // maximum and minimum.
                    imageViewHome.setMaxHeight(dp1 * 48);
                    imageViewHome.setMinimumHeight(dp1 * 48);
                    layoutTeams.addView(imageViewHome);
                }

                //now stack the home team, versus, and away team information as a vertical child block
                LinearLayout layoutTeamNames = new LinearLayout(getActivity().getApplication());
                layoutTeamNames.setOrientation(LinearLayout.VERTICAL);
                layoutTeamNames.setGravity(Gravity.CENTER_VERTICAL);
                layoutTeamNames.setBackgroundColor(getResources().getColor(R.color.white));
                layoutTeamNames.setLayoutParams(paramsWrap);

                // The names column stacks the home name, then "VS", then the away name,
                // vertically.
                if (homeTeamIndex > -1) {
                    //home team name first
                    TextView textViewHomeName = new TextView(getActivity().getApplication());
                    textViewHomeName.setText(dataTeam.get(homeTeamIndex).get("Title"));
                    textViewHomeName.setBackgroundColor(getResources().getColor(R.color.white));
                    textViewHomeName.setTextColor(getResources().getColor(R.color.stadium_dark_grey));
                    textViewHomeName.setTypeface(font);
                    textViewHomeName.setTextSize(24);
                    textViewHomeName.setPadding(0, dp1 * 2, 0, dp1 * 2);
                    textViewHomeName.setGravity(Gravity.CENTER_HORIZONTAL);
                    textViewHomeName.setIncludeFontPadding(false);
                    textViewHomeName.setLayoutParams(params);
                    layoutTeamNames.addView(textViewHomeName);
                }

                //versus
                TextView textViewVS = new TextView(getActivity().getApplication());
                textViewVS.setText("VS");
                textViewVS.setBackgroundColor(getResources().getColor(R.color.white));
                textViewVS.setTextColor(getResources().getColor(R.color.stadium_red));
                textViewVS.setTypeface(font);
                textViewVS.setTextSize(20);
                textViewVS.setTypeface(textViewSchedule.getTypeface(), Typeface.BOLD);
                // The 40 dp of side padding keeps the team names and logos apart from the centre
                // label. The statistic title below uses the same padding.
                textViewVS.setPadding(dp1 * 40, dp1 * 2, dp1 * 40, dp1 * 2);
                textViewVS.setGravity(Gravity.CENTER_HORIZONTAL);
                textViewVS.setIncludeFontPadding(false);
                textViewVS.setLayoutParams(params);
                layoutTeamNames.addView(textViewVS);

                if (awayTeamIndex > -1) {
                    //away team name
                    TextView textViewAwayName = new TextView(getActivity().getApplication());
                    textViewAwayName.setText(dataTeam.get(awayTeamIndex).get("Title"));
                    textViewAwayName.setBackgroundColor(getResources().getColor(R.color.white));
                    textViewAwayName.setTextColor(getResources().getColor(R.color.stadium_dark_grey));
                    textViewAwayName.setTypeface(font);
                    textViewAwayName.setTextSize(24);
                    textViewAwayName.setPadding(0, dp1 * 2, 0, dp1 * 2);
                    textViewAwayName.setGravity(Gravity.CENTER_HORIZONTAL);
                    textViewAwayName.setIncludeFontPadding(false);
                    textViewAwayName.setLayoutParams(params);
                    layoutTeamNames.addView(textViewAwayName);
                }

                //add the teams block to the main team block
                layoutTeams.addView(layoutTeamNames);

                if (awayTeamIndex > -1) {
                    //away team logo image
                    ImageView imageViewAway = new ImageView(getActivity().getApplication());
                    ImageLoader.getInstance().displayImage(dataTeam.get(awayTeamIndex).get("ThumbnailURL"), imageViewAway, optionsStory, imageLoadingListener);
                    imageViewAway.setLayoutParams(paramsWrap);
                    imageViewAway.setMaxHeight(dp1 * 48);
                    imageViewAway.setMinimumHeight(dp1 * 48);
                    layoutTeams.addView(imageViewAway);
                }

                //and add this main team block to the higher level schedule layout
                ll.addView(layoutTeams);


                // The statistics row mirrors the teams block: the home value on the left, the
                // statistic title in the middle and the away value on the right.
                if (statisticsIndex > -1) {
                    //add the first level of statistics
                    LinearLayout layoutStatistics = new LinearLayout(getActivity().getApplication());
                    layoutStatistics.setOrientation(LinearLayout.HORIZONTAL);
                    layoutStatistics.setGravity(Gravity.CENTER_VERTICAL);
                    layoutStatistics.setBackgroundColor(getResources().getColor(R.color.white));
                    layoutStatistics.setLayoutParams(paramsWrap);


                    //home team score
                    TextView textViewHomeScore = new TextView(getActivity().getBaseContext());
                    textViewHomeScore.setText(dataStatistic.get(statisticsIndex).get("HomeValue"));
                    textViewHomeScore.setBackgroundColor(getResources().getColor(R.color.white));
                    textViewHomeScore.setTextColor(getResources().getColor(R.color.stadium_red));
                    textViewHomeScore.setTypeface(font);
                    textViewHomeScore.setTextSize(24);
                    textViewHomeScore.setPadding(0, dp1 * 2, 0, dp1 * 2);
                    textViewHomeScore.setGravity(Gravity.CENTER_HORIZONTAL);
                    textViewHomeScore.setIncludeFontPadding(false);
                    textViewHomeScore.setLayoutParams(params);
                    layoutStatistics.addView(textViewHomeScore);

                    //statistic title
                    TextView textViewDash = new TextView(getActivity().getApplication());
                    textViewDash.setText(dataStatistic.get(statisticsIndex).get("Title"));
                    textViewDash.setBackgroundColor(getResources().getColor(R.color.white));
                    textViewDash.setTextColor(getResources().getColor(R.color.stadium_red));
                    textViewDash.setTypeface(font);
                    textViewDash.setTextSize(20);
                    textViewDash.setTypeface(textViewSchedule.getTypeface(), Typeface.BOLD);
                    textViewDash.setPadding(dp1 * 40, dp1 * 2, dp1 * 40, dp1 * 2);
                    textViewDash.setGravity(Gravity.CENTER_HORIZONTAL);
                    textViewDash.setIncludeFontPadding(false);
                    textViewDash.setLayoutParams(params);
                    layoutStatistics.addView(textViewDash);

                    //away team score
                    TextView textViewAwayScore = new TextView(getActivity().getApplication());
                    textViewAwayScore.setText(dataStatistic.get(statisticsIndex).get("AwayValue"));
                    textViewAwayScore.setBackgroundColor(getResources().getColor(R.color.white));
                    textViewAwayScore.setTextColor(getResources().getColor(R.color.stadium_red));
                    textViewAwayScore.setTypeface(font);
                    textViewAwayScore.setTextSize(24);
                    textViewAwayScore.setPadding(0, dp1 * 2, 0, dp1 * 2);
                    textViewAwayScore.setGravity(Gravity.CENTER_HORIZONTAL);
                    textViewAwayScore.setIncludeFontPadding(false);
                    textViewAwayScore.setLayoutParams(params);
                    layoutStatistics.addView(textViewAwayScore);

                    ll.addView(layoutStatistics);
                }

                //insert a divider line
                View line = new View(getActivity().getApplication());
                // The divider closes each match entry, so the schedule ends with a grey line after
                // the last match.
                line.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        dp1 * 3));
                line.setBackgroundColor(getResources().getColor(R.color.stadium_light_grey));
                ll.addView(line);


            }
        }
        // The same view that came in is returned, with children added only under layoutSchedule.
        return v;
    }

    /**
     * Unregistering here means broadcasts sent while the fragment is paused start no refresh.
     */
    @Override
    public void onPause() {
        Log.v(TAG, "onPause()");
        super.onPause();
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).unregisterReceiver(mEventReceiver);
    }

    @Override
    public void onResume() {
        Log.v(TAG, "onResume()");
        super.onResume();
        // Only intents with this exact action reach mEventReceiver.
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).registerReceiver(mEventReceiver, new IntentFilter("com.zallanix.edenpark.newsinfo.refresh"));
    }

    /**
     * The activity is cast to each listener in turn: info, then gallery, then conversation. The
     * first interface it lacks is named in the ClassCastException.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            mListenerInfo = (OnNewsInfoListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnNewsInfoListener");
        }

        try {
            mListenerGallery = (OnNewsGalleryListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnNewsGalleryListener");
        }

        try {
            mListenerConversation = (OnNewsConversationListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnNewsConversationListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The listeners are cleared on detach. A click or refresh that arrives after this cannot
        // reach the detached activity through them.
        mListenerInfo = null;
        mListenerGallery = null;
        mListenerConversation = null;
    }

    /**
     * Refetches the news list, copies the row whose Nid equals this fragment's Nid into the
     * fields, and then asks the host to rebuild the screen.
     */
    private class refreshData extends AsyncTask<String, Void, Boolean> {
        /**
         * Runs on the main thread before the background wait. It sets the spinner colours but does
         * not start the spinner itself.
         */
        @Override
        protected void onPreExecute() {
            refreshActive = true;
            swipeLayout.setColorScheme(R.color.stadium_green,
                    R.color.stadium_red,
                    R.color.stadium_dark_grey);
        }

        /**
         * Waits, fetches the news list for the query held by NewsSingleton, stores it there and
         * updates the fields. It returns false only when the fragment has lost its activity.
         */
        @Override
        protected Boolean doInBackground(String... args) {
            Log.d(TAG, "doInBackground()");

            try {
                // The fetch starts about twenty seconds after the refresh was triggered. If the
                // sleep is interrupted, the trace is printed and the refresh goes on.
                Thread.sleep(20 * 1000);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A fragment that left its activity during the wait has nothing left to refresh
            final Activity activity = getActivity();
            if (activity == null) return false;

            // Toast needs the main thread's Looper, so it is shown from there.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity.getApplicationContext(), "Refreshing Content", Toast.LENGTH_SHORT).show();
                }
            });

            Log.i(TAG, "Refreshing Content");

            // The query string comes from NewsSingleton, so this refetches whatever list the app
            // last loaded rather than a query built from this item.
            String URL = activity.getResources().getString(R.string.url_data) + NewsSingleton.getInstance().getQuery();

            parseXML = new ParseXML(URL, null);

            Log.d(TAG, "parseXML.fetchXML();");
            parseXML.fetchXML();
            Log.d(TAG, "while(parseXML.parsingComplete);");
            while (parseXML.parsingComplete) ;

            Log.d(TAG, "NewsSingleton.getInstance().setData");

            // The fresh list replaces the shared data before it is searched, so other screens that
            // read NewsSingleton see it too.
            NewsSingleton.getInstance().setData(parseXML.getElements());

            // The loop walks from the last row to the first, and every row with this Nid
            // overwrites the fields. If Nids repeat, the row with the lowest index wins.
            for (int i = NewsSingleton.getInstance().getData().size() - 1; i >= 0; i--) {
                String Nid = NewsSingleton.getInstance().getData().get(i).get("Nid");
                // Only the eight content fields change. The parent id and the Nid stay as they
                // were, and they are passed back to the host unchanged.
                if (Nid.equals(mParamNid)) {
                    Log.e(TAG, "Matching ID found: " + Nid);
                    mParamTitle = NewsSingleton.getInstance().getData().get(i).get("Title");
                    mParamBody = NewsSingleton.getInstance().getData().get(i).get("Body");
                    mParamImageURL = NewsSingleton.getInstance().getData().get(i).get("ImageURL");
                    mParamThumbnailURL = NewsSingleton.getInstance().getData().get(i).get("ThumbnailURL");
                    mParamSearchTags = NewsSingleton.getInstance().getData().get(i).get("SearchTags");
                    mParamDisplayDate = NewsSingleton.getInstance().getData().get(i).get("DisplayDate");
                    mParamGalleryThumbnailURLs = NewsSingleton.getInstance().getData().get(i).get("GalleryThumbnailURLs");
                    mParamGalleryImageURLs = NewsSingleton.getInstance().getData().get(i).get("GalleryImageURLs");
                }
            }

            // Reported as success even when no row matched. The fields then keep their earlier
            // values.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // This stops the pull-to-refresh spinner whether the refresh was started by a swipe or
            // by a broadcast. A fragment that has left its host has no spinner or host to rebuild it.
            if (getActivity() == null) return;
            swipeLayout.setRefreshing(false);

            Log.e(TAG, "Reloading News Information Fragment");

            // The view references are cleared before the host rebuilds the fragment, so the
            // new instance fills them from its own view. Only the image bitmap is released on the
            // old view.
            swipeLayout = null;
            parseXML = null;

            iconInfo = null;
            textViewInfo = null;
            iconGallery = null;
            textViewGallery = null;
            iconConversation = null;
            textViewConversation = null;
            textViewTitle = null;
            textViewBody = null;
            imageView.setImageBitmap(null);
            imageView.destroyDrawingCache();

            // The host rebuilds whichever screen the user last chose. The conversation flag is set
            // by the conversation tab clicks, and the info screen is used otherwise.
            if (NewsInfoSingleton.getInstance().getConversationActive()){
                mListenerConversation.setNewsConversationFragment(mParamParentId, mParamNid, mParamTitle, mParamBody, mParamImageURL, mParamThumbnailURL, mParamSearchTags, mParamDisplayDate, mParamGalleryThumbnailURLs, mParamGalleryImageURLs);
            } else {
                mListenerInfo.setNewsInfoFragment(mParamParentId, mParamNid, mParamTitle, mParamBody, mParamImageURL, mParamThumbnailURL, mParamSearchTags, mParamDisplayDate, mParamGalleryThumbnailURLs, mParamGalleryImageURLs);
            }
        }
    }

    /**
     * onAttach does not require this interface, and nothing here calls it.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * The three listener interfaces share one ten-parameter shape, in the same order as the
     * fields, so each call site passes the fields straight through.
     */
    public interface OnNewsConversationListener {
        void setNewsConversationFragment(Integer parentId, String nid, String title, String body, String imageURL, String thumbnailURL, String searchTags, String displayDate, String galleryThumbnailURLs, String galleryImageURLs);
    }

    /**
     * Called after a refresh, when the conversation flag is not set, to rebuild the info screen
     * with the updated fields.
     */
    public interface OnNewsInfoListener {
        void setNewsInfoFragment(Integer parentId, String nid, String title, String body, String imageURL, String thumbnailURL, String searchTags, String displayDate, String galleryThumbnailURLs, String galleryImageURLs);
    }

    /**
     * Called by both the gallery icon and the gallery label.
     */
    public interface OnNewsGalleryListener {
        void setNewsGalleryFragment(Integer parentId, String nid, String title, String body, String imageURL, String thumbnailURL, String searchTags, String displayDate, String galleryThumbnailURLs, String galleryImageURLs);
    }


}
