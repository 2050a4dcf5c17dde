/*
 * Builds a clickable news tile in code: an image on top with rounded top corners and the title
 * below with rounded bottom corners, stacked in a vertical LinearLayout that goes into the
 * inflated layout's dynamicLayout container. newInstance stores six article values in the argument
 * Bundle, and onCreate copies them into fields and builds image options with a placeholder
 * drawable. Tapping either the image or the title passes all six values unchanged to the host
 * through setNewsArticleEntryFragment.
 */
package com.zallanix.edenpark;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallanix.edenpark.ui.ListItemCenterCropTopRoundedDisplayListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class NewsArticleListItemFragment extends Fragment {

    private static final String TAG = NewsArticleListItemFragment.class.getSimpleName();

    // Argument keys
    private static final String ARG_PARENT_ID = "paramParentId";
    private static final String ARG_TITLE = "paramTitle";
    private static final String ARG_BODY = "paramBody";
    private static final String ARG_IMAGE_URL = "paramImageURL";
    private static final String ARG_THUMBNAIL_URL = "paramThumbnailURL";
    private static final String ARG_DISPLAY_DATE = "paramDisplayDate";

    // Input parameters
    private Integer mParamParentId;
    private String mParamTitle;
    private String mParamBody;
    private String mParamImageURL;
    private String mParamThumbnailURL;
    private String mParamDisplayDate;

    /**
     * The activity this tile is attached to.
     */
    private OnNewsArticleItemListener mListener;

    // Android Universal Image Loader
    private ImageLoadingListener imageLoadingListener = new ListItemCenterCropTopRoundedDisplayListener();
    /**
     * Static, so all instances share it and each onCreate replaces it.
     */
    private static DisplayImageOptions options;

    // UI
    private ImageView imageView;
    private TextView textView;
    /**
     * Read once when the class loads; it picks between the old and new background setters for both
     * views.
     */
    private static int sdk = Build.VERSION.SDK_INT;

    // Constructor
    public NewsArticleListItemFragment() {
    }

    // newInstance
    public static NewsArticleListItemFragment newInstance(Integer paramParentId, String paramTitle, String paramBody,
                                                          String paramImageURL, String paramThumbnailURL, String paramDisplayDate) {
        NewsArticleListItemFragment fragment = new NewsArticleListItemFragment();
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
        // The fields are copied first, then the options are rebuilt below; they show
        // list_item_default while loading, for an empty URL and on failure, and cache downloads on
        // disk.
        if (getArguments() != null) {
            mParamParentId = getArguments().getInt(ARG_PARENT_ID);
            mParamTitle = getArguments().getString(ARG_TITLE);
            mParamBody = getArguments().getString(ARG_BODY);
            mParamImageURL = getArguments().getString(ARG_IMAGE_URL);
            mParamThumbnailURL = getArguments().getString(ARG_THUMBNAIL_URL);
            mParamDisplayDate = getArguments().getString(ARG_DISPLAY_DATE);
        }

        // Android Universal Image Loader
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.list_item_default)
                .showImageForEmptyUri(R.drawable.list_item_default)
                .showImageOnFail(R.drawable.list_item_default)
                .cacheOnDisk(true)
                .build();
    }

    // onCreateView
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout is only a shell; the tile's visible parts are created below and
        // added to its dynamicLayout.
        View v = inflater.inflate(R.layout.fragment_news_article_listitem, container, false);

        // container widget - linear layout
        LinearLayout dynamicLayout = (LinearLayout) v.findViewById(R.id.dynamicLayout);

        // add layout
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        // vertical layout
        LinearLayout ll = new LinearLayout(getActivity());
        // Vertical order is why the image, added first, sits above the title.
        ll.setOrientation(LinearLayout.VERTICAL);

        // padding
        int dp = Math.round(1 * getResources().getDisplayMetrics().density);

        // ImageView
        imageView = new ImageView(getActivity());
        // An OutOfMemoryError while starting the load is logged and swallowed, so the tile is
        // still built and returned.
        try {
            ImageLoader.getInstance().displayImage(mParamImageURL, imageView, options, imageLoadingListener);
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "OutOfMemoryError:" + e.toString());
        }
        imageView.setClickable(true);
        // Both the image and the title send the same six values, so either one opens the same
        // article.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "imageView onClick()");
                mListener.setNewsArticleEntryFragment(mParamParentId, mParamTitle, mParamBody,
                        mParamImageURL, mParamThumbnailURL, mParamDisplayDate);
            }
        });
        // setBackground exists only from API 16; older devices use the deprecated
        // setBackgroundDrawable, and the title below follows the same rule.
        if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
            imageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_rounded_top));
        } else {
            imageView.setBackground(getResources().getDrawable(R.drawable.shape_rounded_top));
        }
        // One dp on the left, top and right but none at the bottom, so the image meets the title
        // with no gap; density 2.0 gives 2 px.
        imageView.setPadding(dp, dp, dp, 0);
        // Added without layout params, so the vertical LinearLayout's defaults apply: full width,
        // height wrapping the image.
        ll.addView(imageView);

        // get assets
        AssetManager assets = getResources().getAssets();

        // textView
        textView = new TextView(getActivity());
        // Two leading spaces indent the title; a null title shows as the text null after them,
        // through string concatenation.
        textView.setText("  " + mParamTitle);
        textView.setBackgroundColor(getResources().getColor(R.color.white));
        textView.setTextColor(getResources().getColor(R.color.stadium_red));
        Typeface fontCondensed = Typeface.createFromAsset(assets, "fonts/Helvetica_Condensed.ttf");
        // setTextSize with one argument is in sp, while the padding below is in raw pixels and
        // does not scale with density.
        textView.setTextSize(14);
        textView.setTypeface(fontCondensed, Typeface.BOLD);
        textView.setPadding(10, 1, 1, 4);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setIncludeFontPadding(false);
        // Together with horizontal scrolling this keeps the title on one line instead of wrapping,
        // trimming overflow at its end.
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setHorizontallyScrolling(true);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "textView onClick()");
                mListener.setNewsArticleEntryFragment(mParamParentId, mParamTitle, mParamBody,
                        mParamImageURL, mParamThumbnailURL, mParamDisplayDate);
            }
        });
        // Both dimensions are MATCH_PARENT, so the title takes the tile's full width.
        textView.setLayoutParams(params);
        if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
            textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_rounded_bottom));
        } else {
            textView.setBackground(getResources().getDrawable(R.drawable.shape_rounded_bottom));
        }
        // Added after the image, so the title sits below it and its rounded bottom closes the
        // tile.
        ll.addView(textView);

        // add vertical layout
        dynamicLayout.addView(ll);

        // return view
        return v;
    }

    // onAttach
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement OnNewsArticleItemListener fails here, with its own
            // name in the message, rather than on the first tap.
            mListener = (OnNewsArticleItemListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnNewsArticleItemListener");
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnNewsArticleItemListener {
        /**
         * Receives the same six values the tile was created with, in newInstance order.
         */
        void setNewsArticleEntryFragment(Integer parentId, String title, String body,
                                         String imageURL, String thumbnailURL, String displayDate);
    }
}
