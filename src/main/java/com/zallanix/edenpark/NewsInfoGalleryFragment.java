/*
 * Shows a grid of images for one news item, with a tab bar for switching to the item's info or
 * conversation views. newInstance packs the item's ten fields into the arguments bundle, onCreate
 * unpacks them, and onCreateView builds the tab bar, gathers image URLs into the static imageUrls
 * list and binds the grid through ImageAdapter. The URLs come first from cached tweets for each
 * search tag, then from an event-gallery XML feed. The host activity is cast to three callback
 * interfaces in onAttach; tab taps and grid taps hand the item's fields back through them.
 * onResume needs the grid that onCreateView stores in the static listView.
 */
package com.zallanix.edenpark;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zallanix.edenpark.data.NewsInfoSingleton;
import com.zallanix.edenpark.data.ParseXML;
import com.zallanix.edenpark.data.TwitterSingleton;
import com.zallanix.edenpark.ui.RoundedCenterCropBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A simple {@link android.support.v4.app.Fragment} subclass showing the image gallery of a news item.
 * Activities that contain this fragment must implement the
 * {@link NewsInfoGalleryFragment.OnNewsInfoListener},
 * {@link NewsInfoGalleryFragment.OnNewsConversationListener} and
 * {@link NewsInfoGalleryFragment.OnReplaceFragmentWithWebViewShareListener} interfaces.
 * Use the {@link NewsInfoGalleryFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class NewsInfoGalleryFragment extends Fragment {
    private static final String TAG = NewsInfoGalleryFragment.class.getSimpleName();

    private static final String ARG_PARENT_ID           = "paramParentId";
    private static final String ARG_NID                 = "paramNid";
    private static final String ARG_TITLE               = "paramTitle";
    private static final String ARG_BODY                = "paramBody";
    private static final String ARG_IMAGE_URL           = "paramImageURL";
    private static final String ARG_THUMBNAIL_URL       = "paramThumbnailURL";
    private static final String ARG_SEARCH_TAGS         = "paramSearchTags";
    private static final String ARG_DISPLAY_DATE        = "paramDisplayDate";
    private static final String ARG_GALLERY_THUMBNAIL_URLS  = "paramGalleryThumbnailURLs";
    private static final String ARG_GALLERY_IMAGE_URLS  = "paramGalleryImageURLs";


    /**
     * Filled from the arguments bundle in onCreate and passed back unchanged to the host on every
     * tab switch, so the next fragment can rebuild the same news item.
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
     * Static, so these hold the tab views of whichever instance last ran onCreateView.
     */
    private static ImageView iconInfo, iconGallery, iconConversation;
    private static TextView textViewInfo, textViewGallery, textViewConversation;

    private OnNewsInfoListener mListenerInfo;
    private OnNewsConversationListener mListenerConversation;
    private OnReplaceFragmentWithWebViewShareListener mListenerWebView;

    /**
     * Built in onCreate and read by every ImageAdapter row; being static, a later instance's
     * onCreate replaces it for all instances.
     */
    private static DisplayImageOptions options;

    /**
     * Shared by the adapter and the grid click handler; the grid position indexes straight into
     * this list. onCreateView replaces it with a fresh list each time, so both read the latest
     * instance's URLs.
     */
    private static ArrayList<String> imageUrls = new ArrayList<>();

    // SDK version of the software running on this device
    private static int sdk = Build.VERSION.SDK_INT;

    protected static AbsListView listView;
    /**
     * Passed to PauseOnScrollListener: image loading keeps running during ordinary scrolling but
     * pauses while the grid is flung.
     */
    protected boolean pauseOnScroll = false;
    protected boolean pauseOnFling = true;

    /**
     * Caches a grid cell's child views in the cell's tag so recycled cells skip findViewById.
     */
    static class ViewHolder {
        ImageView imageView;
        ProgressBar progressBar;
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param paramParentId Parent id.
     * @param paramNid Nid.
     * @param paramTitle Title.
     * @param paramBody Body.
     * @param paramImageURL Image URL.
     * @param paramThumbnailURL Thumbnail URL.
     * @param paramSearchTags Search tags.
     * @param paramDisplayDate Display date.
     * @param paramGalleryThumbnailURLs Gallery thumbnail URLs.
     * @param paramGalleryImageURLs Gallery image URLs.
     * @return A new instance of fragment NewsInfoGalleryFragment.
     */
    public static NewsInfoGalleryFragment newInstance(
            Integer paramParentId, String paramNid, String paramTitle, String paramBody, String paramImageURL,
            String paramThumbnailURL, String paramSearchTags, String paramDisplayDate,
            String paramGalleryThumbnailURLs, String paramGalleryImageURLs
    ) {
        NewsInfoGalleryFragment fragment = new NewsInfoGalleryFragment();
        Bundle args = new Bundle();
        // paramParentId is unboxed to an int, so a null parent id throws NullPointerException here.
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
    public NewsInfoGalleryFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bundle.getInt gives 0 for a missing key, but newInstance always stores the parent id.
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
        }

        setHasOptionsMenu(true);

        // Corner radius in pixels scaled to screen density, e.g. density 2.0 gives round(8.0) = 8
        // px and density 1.5 gives 6 px.
        final int radius = Math.round(4 * getResources().getDisplayMetrics().density);
        // Images are cached on disk and drawn centre-cropped with rounded corners.
        options = new DisplayImageOptions.Builder().cacheOnDisk(true)
                .displayer(new RoundedCenterCropBitmapDisplayer(radius)).build();

    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_news_info_gallery, container, false);
        // Returning true consumes touches that reach the root, so they are not handed on to views
        // behind this fragment.
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        LinearLayout placeHolder = (LinearLayout) v.findViewById(R.id.layoutPlaceHolder);
        // The shared tab bar layout is inflated into the placeholder before the tab views below
        // are looked up, since they live inside it.
        getActivity().getLayoutInflater().inflate(R.layout.layout_tab_bar, placeHolder);

        iconInfo = (ImageView) v.findViewById(R.id.iconInfo);
        iconInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "iconInfo onClick()");
                // Clears the conversation flag before the host swaps fragments, so shared state
                // shows the info tab as active.
                NewsInfoSingleton.getInstance().setConversationActive(false);
                mListenerInfo.setNewsInfoFragment(
                        mParamParentId,
                        mParamNid,
                        mParamTitle,
                        mParamBody,
                        mParamImageURL,
                        mParamThumbnailURL,
                        mParamSearchTags,
                        mParamDisplayDate,
                        mParamGalleryThumbnailURLs,
                        mParamGalleryImageURLs
                );
            }
        });

        textViewInfo = (TextView) v.findViewById(R.id.textViewInfo);
        textViewInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "textViewInfo onClick()");
                NewsInfoSingleton.getInstance().setConversationActive(false);
                mListenerInfo.setNewsInfoFragment(
                        mParamParentId,
                        mParamNid,
                        mParamTitle,
                        mParamBody,
                        mParamImageURL,
                        mParamThumbnailURL,
                        mParamSearchTags,
                        mParamDisplayDate,
                        mParamGalleryThumbnailURLs,
                        mParamGalleryImageURLs
                );
            }
        });

        // The gallery tab is styled as selected and gets no click listener, since this fragment is
        // already showing it.
        LinearLayout layoutGallery = (LinearLayout) v.findViewById(R.id.layoutGallery);
        layoutGallery.setBackgroundColor(getResources().getColor(R.color.stadium_red));

        iconGallery = (ImageView) v.findViewById(R.id.iconGallery);
        iconGallery.setBackgroundColor(getResources().getColor(R.color.stadium_red));

        textViewGallery = (TextView) v.findViewById(R.id.textViewGallery);
        textViewGallery.setTextColor(getResources().getColor(R.color.white));
        textViewGallery.setBackgroundColor(getResources().getColor(R.color.stadium_red));

        iconConversation = (ImageView) v.findViewById(R.id.iconConversation);
        iconConversation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "iconConversation onClick()");
                // Sets the conversation flag before handing the same item fields to the host's
                // conversation callback.
                NewsInfoSingleton.getInstance().setConversationActive(true);
                mListenerConversation.setNewsConversationFragment(
                        mParamParentId,
                        mParamNid,
                        mParamTitle,
                        mParamBody,
                        mParamImageURL,
                        mParamThumbnailURL,
                        mParamSearchTags,
                        mParamDisplayDate,
                        mParamGalleryThumbnailURLs,
                        mParamGalleryImageURLs
                );
            }
        });

        textViewConversation = (TextView) v.findViewById(R.id.textViewConversation);
        textViewConversation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "textViewConversation onClick()");
                NewsInfoSingleton.getInstance().setConversationActive(true);
                mListenerConversation.setNewsConversationFragment(
                        mParamParentId,
                        mParamNid,
                        mParamTitle,
                        mParamBody,
                        mParamImageURL,
                        mParamThumbnailURL,
                        mParamSearchTags,
                        mParamDisplayDate,
                        mParamGalleryThumbnailURLs,
                        mParamGalleryImageURLs
                );
            }
        });

        // Set layout parameters
        LinearLayout.LayoutParams paramsLinMatchMatch = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        // Order matters for clicks: tweet images come first in tag order, then the XML thumbnails,
        // and grid position maps to this index.
        imageUrls = new ArrayList<>();
        // Tags must be separated by exactly a comma and a space: "parks, events" gives two tags,
        // while "parks,events" stays one tag. A null search-tags argument throws
        // NullPointerException here.
        String[] allTags = mParamSearchTags.split(", ");
        for (String str : allTags){
            Log.d(TAG, "Display search tag: #" + str);
            if (TwitterSingleton.getInstance().getTweetsByHashtag(str) != null) {
                for (int i = 0; i < TwitterSingleton.getInstance().getTweetsByHashtag(str).size(); i++) {
                    // Only the first media entry of each tweet is checked, and entries with a null
                    // HTTPS media URL are skipped.
                    if (
                            TwitterSingleton.getInstance().getTweetsByHashtag(str).get(i).entities.media.get(0).media_url_https != null
                            ){
                        imageUrls.add(TwitterSingleton.getInstance().getTweetsByHashtag(str).get(i).entities.media.get(0).media_url_https);
                    }
                }
            } else {
                Log.e(TAG, "TwitterSingleton.getInstance().getTweetsByHashtag("+str+") was null");
            }
        }

        // Fetch the event gallery XML
        String URL;
        // The news item id is appended as is, e.g. nid "42" gives the base data URL followed by
        // "?q=event-gallery-xml&NewsEventID=42".
        URL = getResources().getString(R.string.url_data) + "?q=event-gallery-xml&NewsEventID=" + mParamNid;
        Log.d(TAG, "URL: " + URL);

        // ParseXML receives the URL and a null second argument.
        ParseXML parseXML = new ParseXML(URL, null);
        Log.d(TAG, "parseXML.fetchXML();");
        parseXML.fetchXML();
        Log.d(TAG, "while(parseXML.parsingComplete);");
        while (parseXML.parsingComplete) ;
        ArrayList<HashMap<String, String>> data = parseXML.getElements();
        for (int i = 0; i < data.size(); i++) {
            // Each parsed element adds its ThumbnailURL entry; if an element has no such key, null
            // is added.
            imageUrls.add(data.get(i).get("ThumbnailURL"));
        }

        listView = (GridView) v.findViewById(R.id.gridViewGallery);
        // The adapter reads the static imageUrls list, so it must be set after the list is
        // complete.
        listView.setAdapter(new ImageAdapter());
        ((GridView) listView).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d(TAG, "onItemClick: " + position);
                try {
                    // Passes the clicked image's URL to the host, with the parent id as the tab
                    // argument.
                    mListenerWebView.setShareURL(
                            imageUrls.get(position),
                            mParamParentId
                    );

                } catch (IndexOutOfBoundsException e) {
                    Log.e(TAG, "imageUrls.size(" + imageUrls.size() + ") Exception: " + e.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        return v;
    }

    /**
     * Supplies grid cells from the static imageUrls list, loading each image asynchronously
     * through the shared ImageLoader with the static display options.
     */
    public class ImageAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    ImageAdapter() {
        inflater = LayoutInflater.from(getActivity());
    }

    @Override
    public int getCount() {
        return imageUrls.size();
    }

    /**
     * No item objects are exposed; callers use the position to index imageUrls instead.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final ViewHolder loadingHolder;
        // Cells are inflated only when the grid has none to recycle; otherwise the holder stored
        // in the view's tag is reused.
        if (view == null) {
            view = inflater.inflate(R.layout.gallery_item_grid_image, parent, false);
            loadingHolder = new ViewHolder();
            assert view != null;
            loadingHolder.imageView = (ImageView) view.findViewById(R.id.image);
            loadingHolder.progressBar = (ProgressBar) view.findViewById(R.id.progress);
            view.setTag(loadingHolder);
        } else {
            loadingHolder = (ViewHolder) view.getTag();
        }


        // Each call starts a load for the cell's current position; the listeners capture this
        // cell's holder to drive its progress bar.
        ImageLoader.getInstance()
                .displayImage(imageUrls.get(position), loadingHolder.imageView, options, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        // The bar is reset and shown when a load starts and hidden on both failure
                        // and success.
                        loadingHolder.progressBar.setProgress(0);
                        loadingHolder.progressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        loadingHolder.progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        loadingHolder.progressBar.setVisibility(View.GONE);
                    }
                }, new ImageLoadingProgressListener() {
                    @Override
                    public void onProgressUpdate(String imageUri, View view, int current, int total) {
                        // Converts bytes loaded into a percentage, e.g. 512 of 2048 gives
                        // round(25.0) = 25.
                        loadingHolder.progressBar.setProgress(Math.round(100.0f * current / total));
                    }
                });
        return view;
    }
}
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
            mListenerConversation = (OnNewsConversationListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnNewsConversationListener");
        }
        try {
            mListenerWebView = (OnReplaceFragmentWithWebViewShareListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnReplaceFragmentWithWebViewShareListener");
        }
    }

    @Override
    public void onDetach() {
        // Drops the host references so the detached activity is not held.
        super.onDetach();
        mListenerInfo = null;
        mListenerConversation = null;
        mListenerWebView = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reattaches the scroll listener each time the fragment resumes; listView must already be
        // set by onCreateView.
        applyScrollListener();
    }

    private void applyScrollListener() {
        // PauseOnScrollListener pauses and resumes the shared ImageLoader according to the grid's
        // scroll state and the two flags.
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), pauseOnScroll, pauseOnFling));
    }

    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

    /**
     * Lets the host activity switch to the news info view.
     */
    // Container Activity must implement this interface
    public interface OnNewsInfoListener {
        public void setNewsInfoFragment(
                Integer parentId,
                String nid,
                String title,
                String body,
                String imageUrl,
                String thumbnailUrl,
                String searchTags,
                String displayDate,
                String galleryThumbnailUrls,
                String galleryImageUrls
        );
    }



    // Container Activity must implement this interface
    public interface OnNewsConversationListener {
        public void setNewsConversationFragment(
                Integer parentId,
                String nid,
                String title,
                String body,
                String imageUrl,
                String thumbnailUrl,
                String searchTags,
                String displayDate,
                String galleryThumbnailUrls,
                String galleryImageUrls
        );
    }

    // Container Activity must implement this interface
    public interface OnReplaceFragmentWithWebViewShareListener {
        public void setShareURL(
                String webURL,
                Integer tab
        );
    }
}
