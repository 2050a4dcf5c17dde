/*
 * Builds one tappable news card: an image on top and a bold title strip below, stacked in a
 * vertical LinearLayout that is added to the inflated layout's dynamicLayout. newInstance packs
 * ten values into the arguments bundle, onCreate unpacks them into fields and rebuilds the shared
 * image options, and onCreateView starts the image load and styles the title. Tapping either the
 * image or the title sends all ten values to the host activity through OnNewsItemListener. The
 * host is bound in onAttach, which the fragment lifecycle runs before onCreate and onCreateView,
 * so mListener is set before any click can happen.
 */
package com.zallanix.edenpark;

import android.annotation.TargetApi;
import android.app.Activity;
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
import com.zallanix.edenpark.ui.RoundedTopBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class NewsListItemFragment extends Fragment {
    private static final String TAG = NewsListItemFragment.class.getSimpleName();

    /**
     * Bundle keys shared by newInstance and onCreate; each key must stay the same in both places
     * or the value comes back null (or 0 for the parent id).
     */
    private static final String ARG_PARENT_ID = "paramParentId";
    private static final String ARG_NID = "paramNid";
    private static final String ARG_TITLE = "paramTitle";
    private static final String ARG_BODY = "paramBody";
    private static final String ARG_IMAGE_URL = "paramImageURL";
    private static final String ARG_THUMBNAIL_URL = "paramThumbnailURL";
    private static final String ARG_GALLERY_THUMBNAIL_URLS = "paramGalleryThumbnailURLs";
    private static final String ARG_GALLERY_IMAGE_URLS = "paramGalleryImageURLs";
    private static final String ARG_SEARCH_TAGS = "paramSearchTags";
    private static final String ARG_DISPLAY_DATE = "paramDisplayDate";

    /**
     * Filled only in onCreate from the arguments; if there is no arguments bundle, every field
     * stays null.
     */
    private Integer mParamParentId;
    private String mParamNid;
    private String mParamTitle;
    private String mParamBody;
    private String mParamImageURL;
    private String mParamThumbnailURL;
    private String mParamGalleryThumbnailURLs;
    private String mParamGalleryImageURLs;
    private String mParamSearchTags;
    private String mParamDisplayDate;

    private ImageView imageView;
    private TextView textView;
    /**
     * Both are static, so every instance shares them. Each onCreate replaces options, so all cards
     * use whatever the most recently created fragment built. The listener is created once, when
     * the class loads.
     */
    private static DisplayImageOptions options;
    private static ImageLoadingListener imageLoadingListener = new ListItemCenterCropTopRoundedDisplayListener();

    private OnNewsItemListener mListener;
    /**
     * Read once when the class loads and compared with JELLY_BEAN (API 16) to choose the
     * background setter.
     */
    private static int sdk = Build.VERSION.SDK_INT;


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment NewsListItemFragment.
     */

    public static NewsListItemFragment newInstance(Integer parentId, String nid, String title, String body,
                                                   String imageURL, String thumbnailURL, String searchTags,
                                                   String displayDate, String galleryThumbnailURLs, String galleryImageURLs) {
        NewsListItemFragment fragment = new NewsListItemFragment();
        Bundle args = new Bundle();
        // putInt unboxes parentId, so a null Integer throws NullPointerException here.
        args.putInt(ARG_PARENT_ID, parentId);
        args.putString(ARG_NID, nid);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_BODY, body);
        args.putString(ARG_IMAGE_URL, imageURL);
        args.putString(ARG_THUMBNAIL_URL, thumbnailURL);
        args.putString(ARG_SEARCH_TAGS, searchTags);
        args.putString(ARG_DISPLAY_DATE, displayDate);
        args.putString(ARG_GALLERY_THUMBNAIL_URLS, galleryThumbnailURLs);
        args.putString(ARG_GALLERY_IMAGE_URLS, galleryImageURLs);

        fragment.setArguments(args);

        return fragment;
    }

    // Constructor. Required empty public constructor
    public NewsListItemFragment() {}


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // getInt returns 0 when the key is absent, and the result is boxed into the Integer
            // field.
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

        // Density is rounded before it is multiplied. For example, density 1.5 rounds to 2 and
        // gives a radius of 8 px, where 1.5 times 4 would give 6.
        int cornerRadius = Math.round(getResources().getDisplayMetrics().density) * 4;

        // The default drawable shows while loading, for a null or empty URL, and on failure. The
        // image is cached on disk, and RoundedTopBitmapDisplayer rounds only the top corners to
        // match the shape_rounded_top background.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.list_item_default)
                .showImageForEmptyUri(R.drawable.list_item_default)
                .showImageOnFail(R.drawable.list_item_default)
                .cacheOnDisk(true)
                .displayer(new RoundedTopBitmapDisplayer(cornerRadius))
                .build();
    }


    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        int pix = Math.round(1 * getResources().getDisplayMetrics().density);
        // pix is one dp in pixels, for example 3 at density 3.0. The view is not attached to
        // container because the fragment manager adds it.
        View v = inflater.inflate(R.layout.fragment_news_listitem, container, false);
        final LinearLayout dynamicLayout = (LinearLayout) v.findViewById(R.id.dynamicLayout);
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        LinearLayout ll = new LinearLayout(getActivity().getBaseContext());
        ll.setOrientation(LinearLayout.VERTICAL);

        // First create ImageView content and apply properties.
        imageView = new ImageView(getActivity());

        // displayImage only queues the request and shows the placeholder. An OutOfMemoryError is
        // caught and logged so the rest of the card is still built.
        try {
            ImageLoader.getInstance().displayImage(mParamImageURL, imageView, options, imageLoadingListener);
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "OutOfMemoryError:" + e.toString());
        }

        imageView.setClickable(true);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "imageView onClick()");
                // Passes the field values exactly as onCreate read them, in the interface's
                // parameter order.
                mListener.setNewsInfoFragment(
                        mParamParentId, mParamNid, mParamTitle, mParamBody, mParamImageURL,
                        mParamThumbnailURL, mParamSearchTags, mParamDisplayDate, mParamGalleryThumbnailURLs, mParamGalleryImageURLs
                );
            }
        });

        // Image LayoutParams
        final LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        imageView.setLayoutParams(imgParams);

        // setBackground exists only from API 16, so older devices use setBackgroundDrawable. The
        // TargetApi annotation covers the newer call for lint.
        if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
            imageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_rounded_top));
        } else {
            imageView.setBackground(getResources().getDrawable(R.drawable.shape_rounded_top));
        }

        // The bottom padding is zero so the image meets the title strip. Maximum height is 96 dp,
        // for example 288 px at density 3.0.
        imageView.setPadding(pix, pix, pix, 0);
        imageView.setMaxHeight(pix * 96);

        ll.addView(imageView);

        // Second, create TextView content and apply properties.
        textView = new TextView(getActivity().getBaseContext());
        // The two leading spaces indent the title. A null title is concatenated and shown as "
        // null".
        textView.setText("  " + mParamTitle);
        textView.setBackgroundColor(getResources().getColor(R.color.white));
        textView.setTextColor(getResources().getColor(R.color.stadium_red));
        final Typeface font = Typeface.createFromAsset(getResources().getAssets(), "fonts/Helvetica_Condensed.ttf");
        textView.setTypeface(font);
        textView.setTextSize(14);
        // This call with BOLD replaces the plain setTypeface above. The font asset is loaded again
        // on every onCreateView.
        textView.setTypeface(font, Typeface.BOLD);
        // These padding values are raw pixels, not dp, unlike the image padding.
        textView.setPadding(10, 1, 1, 4);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setIncludeFontPadding(false)
        ;
        // Ellipsizing at the end together with horizontal scrolling keeps the title on one line
        // and cuts off overflow with an ellipsis.
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setHorizontallyScrolling(true);

        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "textView onClick()");
                mListener.setNewsInfoFragment(
                        mParamParentId, mParamNid, mParamTitle, mParamBody, mParamImageURL,
                        mParamThumbnailURL, mParamSearchTags, mParamDisplayDate, mParamGalleryThumbnailURLs, mParamGalleryImageURLs
                );
            }
        });

        textView.setLayoutParams(params);

        // Setting this drawable replaces the white background colour set above, so the rounded
        // bottom shape is what shows.
        if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
            textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_rounded_bottom));
        } else {
            textView.setBackground(getResources().getDrawable(R.drawable.shape_rounded_bottom));
        }

        // Add both views to the parent LinearLayout
        ll.addView(textView);

        // Add the LinearLayout to the parent layout
        dynamicLayout.addView(ll);

        return v;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast fails when the host activity does not implement OnNewsItemListener, and
            // that failure is rethrown with a message naming the activity.
            mListener = (OnNewsItemListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnReplaceFragmentWithWebViewListener");
        }
    }


    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */


    public interface OnNewsItemListener {

        /**
         * Takes the same ten values in the same order as newInstance; the click handlers pass the
         * fragment's fields in this order.
         */
        public void setNewsInfoFragment(
                Integer parentId,
                String nid,
                String title,
                String body,
                String imageURL,
                String thumbnailURL,
                String searchTags,
                String displayDate,
                String galleryThumbnailURLs,
                String galleryImageURLs
        );
    }
}
