/*
 * Shows one advertisement image as a rounded tile and, when it is tapped, reports the access and
 * hands every advertisement field back to the host activity. newInstance packs the eleven values
 * into the argument Bundle, onCreate copies them into fields and builds the image options, and
 * onCreateView starts the image load and wires the tap. The host activity is stored as the
 * listener in onAttach and cleared in onDetach, so a tap reaches it only while the fragment is
 * attached.
 */
package com.zallanix.edenpark;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zallanix.edenpark.data.ParseJSONAdvertising;
import com.zallanix.edenpark.data.ReportingAPI;
import com.zallanix.edenpark.ui.ListItemScaledRoundedDisplayListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class AdvertisementFragment extends Fragment {

    private static final String TAG = AdvertisementFragment.class.getSimpleName();

    // Argument keys
    private static final String ARG_PARENT_ID = "paramParentId";
    private static final String ARG_SOURCE_ID = "paramSourceId";
    private static final String ARG_URL = "paramURL";
    private static final String ARG_ORDER = "paramOrder";
    private static final String ARG_NAME = "paramName";
    private static final String ARG_EMBARGO = "paramEmbargo";
    private static final String ARG_EXPIRY = "paramExpiry";
    private static final String ARG_LINK_URL = "paramLinkURL";
    private static final String ARG_RESOLUTION_X = "paramResolutionX";
    private static final String ARG_RESOLUTION_Y = "paramResolutionY";
    private static final String ARG_TAGS = "paramTags";

    // Input parameters
    private Integer mParamParentId;
    /**
     * Copies of the arguments, filled in onCreate and passed back unchanged on a tap;
     * mParamSourceId also names the advertisement in the access report. They stay null if the
     * fragment was created without arguments.
     */
    private String mParamSourceId;
    private String mParamURL;
    private String mParamOrder;
    private String mParamName;
    private String mParamEmbargo;
    private String mParamExpiry;
    private String mParamLinkURL;
    private String mParamResolutionX;
    private String mParamResolutionY;
    private String mParamTags;

    /**
     * Set by this instance's onAttach and cleared by its onDetach.
     */
    private OnAdvertisementListener mListener;

    // Android Universal Image Loader
    private static DisplayImageOptions options;
    /**
     * Static, so every instance shares this one listener object for its image loads.
     */
    private static ImageLoadingListener imageLoadingListener = new ListItemScaledRoundedDisplayListener();

    // UI
    private ImageView imageView;
    /**
     * Read once when the class loads; it picks between the old and new background setters in
     * onCreateView.
     */
    private static int sdk = Build.VERSION.SDK_INT;

    // Constructor
    public AdvertisementFragment() {
    }

    // newInstance
    public static AdvertisementFragment newInstance(Integer paramParentId, String paramSourceId, String paramURL, String paramOrder,
                                                    String paramName, String paramEmbargo, String paramExpiry, String paramLinkURL,
                                                    String paramResolutionX, String paramResolutionY, String paramTags) {

        // Values travel in a Bundle so the framework can recreate the fragment through the
        // no-argument constructor and still deliver them to onCreate.
        AdvertisementFragment fragment = new AdvertisementFragment();
        Bundle args = new Bundle();
        // putInt unboxes paramParentId, so a null parent ID throws a NullPointerException here.
        args.putInt(ARG_PARENT_ID, paramParentId);
        args.putString(ARG_SOURCE_ID, paramSourceId);
        args.putString(ARG_URL, paramURL);
        args.putString(ARG_ORDER, paramOrder);
        args.putString(ARG_NAME, paramName);
        args.putString(ARG_EMBARGO, paramEmbargo);
        args.putString(ARG_EXPIRY, paramExpiry);
        args.putString(ARG_LINK_URL, paramLinkURL);
        args.putString(ARG_RESOLUTION_X, paramResolutionX);
        args.putString(ARG_RESOLUTION_Y, paramResolutionY);
        args.putString(ARG_TAGS, paramTags);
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
            mParamSourceId = getArguments().getString(ARG_SOURCE_ID);
            mParamURL = getArguments().getString(ARG_URL);
            mParamOrder = getArguments().getString(ARG_ORDER);
            mParamName = getArguments().getString(ARG_NAME);
            mParamEmbargo = getArguments().getString(ARG_EMBARGO);
            mParamExpiry = getArguments().getString(ARG_EXPIRY);
            mParamLinkURL = getArguments().getString(ARG_LINK_URL);
            mParamResolutionX = getArguments().getString(ARG_RESOLUTION_X);
            mParamResolutionY = getArguments().getString(ARG_RESOLUTION_Y);
            mParamTags = getArguments().getString(ARG_TAGS);
        }

        // Converts a 4 dp corner radius to pixels: density 2.0 gives 8 px, density 1.5 gives 6 px.
        float scale = getResources().getDisplayMetrics().density;
        int dpAsPixels = Math.round(4 * scale);
        // options is static, so all instances share it and each onCreate replaces it with a
        // configuration for the current density.
        options = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(dpAsPixels))
                .build();
    }

    // onCreateView
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_advertisement, container, false);

        // ImageView
        imageView = (ImageView) v.findViewById(R.id.imageViewAdvertisement);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The load runs asynchronously; the rounded displayer and the shared listener apply when
        // the bitmap arrives, and disk caching spares repeat downloads.
        ImageLoader.getInstance().displayImage(mParamURL, imageView, options, imageLoadingListener);
        imageView.setClickable(true);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "imageView onClick()");

                // reporting
                ReportingAPI reportingAPI = new ReportingAPI();
                // The access report goes out first, using the device ID held by
                // ParseJSONAdvertising and this advertisement's source ID; then all eleven fields
                // are passed to the host.
                reportingAPI.postAdvertisingAccess(ParseJSONAdvertising.getInstance().getDeviceID(), mParamSourceId);

                // set advertisement fragment
                mListener.setAdvertisementFragment(mParamParentId, mParamSourceId, mParamURL, mParamOrder,
                        mParamName, mParamEmbargo, mParamExpiry, mParamLinkURL,
                        mParamResolutionX, mParamResolutionY, mParamTags);
            }
        });
        // setBackground exists only from API 16 (hence the @TargetApi). Older devices need the
        // deprecated setBackgroundDrawable.
        if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
            imageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_rounded_corners));
        } else {
            imageView.setBackground(getResources().getDrawable(R.drawable.shape_rounded_corners));
        }
        // One dp on every side, rounded to pixels (density 1.5 gives 2 px), lets the rounded
        // background show as a border around the image.
        int dp = Math.round(1 * getResources().getDisplayMetrics().density);
        imageView.setPadding(dp, dp, dp, dp);

        return v;
    }

    // onAttach
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement OnAdvertisementListener fails here at attach time,
            // with its own name in the message, rather than on the first tap.
            mListener = (OnAdvertisementListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnAdvertisementListener");
        }
    }

    // onDetach
    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference lets the activity be released once the fragment is detached.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnAdvertisementListener {
        /**
         * Receives the same eleven values the fragment was created with, in newInstance order.
         */
        void setAdvertisementFragment(Integer parentId, String sourceId, String url, String order, String name,
                                      String embargo, String expiry, String linkUrl, String resolutionX,
                                      String resolutionY, String tags);
    }
}
