/*
 * Shows one full news article: its image, its title and a body whose links become tappable. The
 * six values arrive through the argument Bundle built by newInstance and are copied into fields by
 * onCreate, which also builds the disk-caching image options; onCreateView then fills the inflated
 * layout from those fields. The host activity is held as an OnReplaceFragmentWithWebViewListener
 * from onAttach until onDetach.
 */
package com.zallanix.edenpark;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallanix.edenpark.ui.ListItemCenterCropRoundedDisplayListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class NewsArticleEntryFragment extends Fragment {

    private static final String TAG = NewsArticleEntryFragment.class.getSimpleName();

    // Argument keys
    private static final String ARG_PARENT_ID = "paramParentId";
    private static final String ARG_TITLE = "paramTitle";
    private static final String ARG_BODY = "paramBody";
    private static final String ARG_IMAGE_URL = "paramImageURL";
    private static final String ARG_THUMBNAIL_URL = "paramThumbnailURL";
    private static final String ARG_DISPLAY_DATE = "paramDisplayDate";

    // Input Parameters
    private Integer mParamParentId;
    private String mParamTitle;
    private String mParamBody;
    private String mParamImageURL;
    private String mParamThumbnailURL;
    private String mParamDisplayDate;

    /**
     * Set by this instance's onAttach and cleared by its onDetach.
     */
    private OnReplaceFragmentWithWebViewListener mListener;

    // Android Universal Image Loader
    private static DisplayImageOptions options;
    /**
     * Static, so every instance shares this one listener object for its image loads.
     */
    private static ImageLoadingListener imageLoadingListener = new ListItemCenterCropRoundedDisplayListener();

    // UI
    private ImageView imageView;
    private TextView textViewTitle;
    private TextView textViewBody;

    // Constructor
    public NewsArticleEntryFragment() {
    }

    // newInstance
    public static NewsArticleEntryFragment newInstance(Integer paramParentId, String paramTitle, String paramBody,
                                                       String paramImageURL, String paramThumbnailURL, String paramDisplayDate) {
        NewsArticleEntryFragment fragment = new NewsArticleEntryFragment();
        Bundle args = new Bundle();
        // putInt unboxes paramParentId, so a null parent ID throws a NullPointerException here.
        args.putInt(ARG_PARENT_ID, paramParentId);
        args.putString(ARG_TITLE, paramTitle);
        args.putString(ARG_BODY, paramBody);
        args.putString(ARG_IMAGE_URL, paramImageURL);
        args.putString(ARG_THUMBNAIL_URL, paramThumbnailURL);
        args.putString(ARG_DISPLAY_DATE, paramDisplayDate);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // getInt returns 0 when the key is absent, so the parent ID is never null once this
            // block runs.
            mParamParentId = getArguments().getInt(ARG_PARENT_ID);
            mParamTitle = getArguments().getString(ARG_TITLE);
            mParamBody = getArguments().getString(ARG_BODY);
            mParamImageURL = getArguments().getString(ARG_IMAGE_URL);
            mParamThumbnailURL = getArguments().getString(ARG_THUMBNAIL_URL);
            mParamDisplayDate = getArguments().getString(ARG_DISPLAY_DATE);
        }

        // Static and rebuilt by each onCreate; it only turns on disk caching, with no placeholder
        // or custom displayer.
        options = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .build();
    }

    // onCreateView
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_news_article_entry, container, false);

        // setOnTouchListener
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        // imageView
        imageView = (ImageView) v.findViewById(R.id.imageView);
        // The load runs asynchronously and the shared listener handles the bitmap when it arrives.
        ImageLoader.getInstance().displayImage(mParamImageURL, imageView, options, imageLoadingListener);
        imageView.setClickable(true);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the image is only logged; nothing is sent to the listener.
                Log.e(TAG, "imageView onClick()");
            }
        });

        // get assets
        AssetManager assets = getResources().getAssets();

        // font Helvetica Light
        Typeface fontHelveticaLight = Typeface.createFromAsset(assets, "fonts/Helvetica_Light_Normal.ttf");

        // textViewTitle
        textViewTitle = (TextView) v.findViewById(R.id.textViewTitle);
        // Both text views use the Helvetica Light face loaded from the app's assets just above,
        // and a new Typeface is created on every onCreateView.
        textViewTitle.setText(mParamTitle);
        textViewTitle.setTypeface(fontHelveticaLight);

        // textViewBody
        textViewBody = (TextView) v.findViewById(R.id.textViewBody);
        // The mask must be set before setText, because links are detected when the text is set;
        // reversing the two lines leaves the body without clickable links.
        textViewBody.setAutoLinkMask(Linkify.ALL);
        textViewBody.setText(mParamBody);
        textViewBody.setTypeface(fontHelveticaLight);

        // return
        return v;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement OnReplaceFragmentWithWebViewListener fails here, with
            // its own name in the message.
            mListener = (OnReplaceFragmentWithWebViewListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnReplaceFragmentWithWebViewListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnReplaceFragmentWithWebViewListener {
        void setURL(String url, Integer parentId);

    }
}
