package com.zallanix.edenpark;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.ShareActionProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zallanix.edenpark.ui.ListItemCenterCropRoundedDisplayListener;
import com.zallanix.edenpark.ui.GridImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;


/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link NewsInfoGalleryDetailFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link NewsInfoGalleryDetailFragment#newInstance} factory method to
 * create an instance of this fragment.
 *
 */
public class NewsInfoGalleryDetailFragment extends Fragment {
    private final static String TAG = NewsInfoGalleryDetailFragment.class.getSimpleName();

    /**
     * Each argument uses its own key so the three values do not overwrite one another in the
     * Bundle.
     */
    private static final String ARG_NID = "paramNid";
    private static final String ARG_GALLERY_THUMBNAIL_URL = "paramGalleryThumbnailURL";
    private static final String ARG_GALLERY_IMAGE_URL = "paramGalleryImageURL";

    private String mParamNid;
    private String mParamGalleryThumbnailURL;
    private String mParamGalleryImageURL;
    private ImageView imageViewDetail;
    static private DisplayImageOptions options;
    static private ImageLoadingListener imageLoadingListener = new ListItemCenterCropRoundedDisplayListener();
    static private Menu menu;

    private static int sdk = android.os.Build.VERSION.SDK_INT;

    private OnFragmentInteractionListener mListener;

    public NewsInfoGalleryDetailFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param nid - the cms id of the record to display the detail.
     * @param galleryThumbnailURL - galleryThumbnailURL
     * @param galleryImageURL - the full image of the thumbnail
     * @return A new instance of fragment NewsInfoGalleryDetailFragment.
     */
    public static NewsInfoGalleryDetailFragment newInstance(String nid, String galleryThumbnailURL,
                                                   String galleryImageURL) {
        NewsInfoGalleryDetailFragment fragment = new NewsInfoGalleryDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_NID, nid);
        args.putString(ARG_GALLERY_THUMBNAIL_URL, galleryThumbnailURL);
        args.putString(ARG_GALLERY_IMAGE_URL, galleryImageURL);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParamNid = getArguments().getString(ARG_NID);
            mParamGalleryThumbnailURL = getArguments().getString(ARG_GALLERY_THUMBNAIL_URL);
            mParamGalleryImageURL = getArguments().getString(ARG_GALLERY_IMAGE_URL);
        }
        // Only disk caching is set and no placeholder drawables are given, so nothing is shown
        // while the image loads or if it fails.
        options = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .build();
        setHasOptionsMenu(true);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_news_info_gallery_detail, container, false);
        LinearLayout dynamicLayout = (LinearLayout)v.findViewById(R.id.dynamicLayout);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        LinearLayout ll = new LinearLayout(getActivity().getBaseContext());
        ll.setOrientation(LinearLayout.VERTICAL);
        Log.e(TAG, "mParamGalleryThumbnailURL: " + mParamGalleryThumbnailURL);
        // The view displays the thumbnail URL.
        imageViewDetail = new GridImageView(getActivity().getBaseContext());
        ImageLoader.getInstance().displayImage(mParamGalleryThumbnailURL, imageViewDetail, options, imageLoadingListener);
        imageViewDetail.setClickable(true);
        // The click only logs; it does not notify the listener.
        imageViewDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG,"imageViewDetail onClick()");
            }
        });
        imageViewDetail.setLayoutParams(params);
        // setBackground requires API 16, so older devices use setBackgroundDrawable.
        if (sdk < android.os.Build.VERSION_CODES.JELLY_BEAN) {
            imageViewDetail.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_rounded_top));
        } else {
            imageViewDetail.setBackground(getResources().getDrawable(R.drawable.shape_rounded_top));
        }
        // One dp in whole pixels, for example 2 px at density 2.0. There is no bottom padding.
        int px = Math.round(1*getResources().getDisplayMetrics().density);
        imageViewDetail.setPadding(px, px, px, 0);
        ll.addView(imageViewDetail);

        dynamicLayout.addView(ll);

        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement OnFragmentInteractionListener, or attaching fails with this
        // message.
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * The framework calls this only after the fragment has called setHasOptionsMenu(true).
     */
    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // This is a static field, so the last menu created is shared by all instances.
        this.menu = menu;

        inflater.inflate(R.menu.action_bar_share_menu, menu);

        MenuItem item = menu.findItem(R.id.menu_item_share);
        // The menu XML must declare a support-library ShareActionProvider on menu_item_share, or
        // this cast fails.
        ShareActionProvider shareActionProvider = (ShareActionProvider)MenuItemCompat.getActionProvider(item);
        // The image's URL as text, as WebViewShareFragment shares the page it shows.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, mParamGalleryImageURL);

        // The share button receives the intent; the chosen app starts when the user taps it.
        shareActionProvider.setShareIntent(shareIntent);
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

}
