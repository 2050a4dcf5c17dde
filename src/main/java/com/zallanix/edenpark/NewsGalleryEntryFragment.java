/*
 * Keeps five values from its arguments in onCreate, and onCreateView turns them into the screen:
 * the image loaded from its URL with disk caching, and the title and date in a Helvetica Light
 * font from the assets. A tap on the image hands the image URL and parent id to the hosting
 * activity. onAttach requires that activity to implement
 * OnReplaceFragmentWithWebViewShareListener, and onDetach drops the reference. Build it with
 * newInstance, because the fields are read back only from the arguments bundle.
 */
package com.zallanix.edenpark;

import android.app.Activity;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Full view of one news gallery: its image, title and date. Tapping the image opens it in a
 * WebViewShareFragment through the hosting activity.
 */
public class NewsGalleryEntryFragment extends Fragment {

    private static final String TAG = NewsGalleryEntryFragment.class.getSimpleName();

    // Argument keys
    private static final String ARG_PARENT_ID = "paramParentId";
    private static final String ARG_NID = "paramNid";
    private static final String ARG_TITLE = "paramTitle";
    private static final String ARG_DISPLAY_DATE = "paramDisplayDate";
    private static final String ARG_IMAGE_URL = "paramImageURL";

    // Input parameters
    private Integer mParamParentId;
    private String mParamNid;
    private String mParamTitle;
    private String mParamDisplayDate;
    private String mParamImageURL;

    private OnReplaceFragmentWithWebViewShareListener mListener;

    // Constructor
    public NewsGalleryEntryFragment() {
    }

    // newInstance
    public static NewsGalleryEntryFragment newInstance(Integer paramParentId, String paramNid, String paramTitle,
                                                       String paramDisplayDate, String paramImageURL) {
        NewsGalleryEntryFragment fragment = new NewsGalleryEntryFragment();
        Bundle args = new Bundle();
        // paramParentId is unboxed here, so a null parent id throws before the fragment exists.
        args.putInt(ARG_PARENT_ID, paramParentId);
        args.putString(ARG_NID, paramNid);
        args.putString(ARG_TITLE, paramTitle);
        args.putString(ARG_DISPLAY_DATE, paramDisplayDate);
        args.putString(ARG_IMAGE_URL, paramImageURL);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, as with the bare constructor, every field stays null and the text
        // views get no text.
        if (getArguments() != null) {
            mParamParentId = getArguments().getInt(ARG_PARENT_ID);
            mParamNid = getArguments().getString(ARG_NID);
            mParamTitle = getArguments().getString(ARG_TITLE);
            mParamDisplayDate = getArguments().getString(ARG_DISPLAY_DATE);
            mParamImageURL = getArguments().getString(ARG_IMAGE_URL);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_news_gallery_entry, container, false);

        // Touches stop here instead of reaching the news list underneath
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        ImageView imageView = (ImageView) v.findViewById(R.id.imageView);
        // Caching on disk lets the image be read again from disk instead of downloaded when the
        // gallery is reopened.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .build();
        ImageLoader.getInstance().displayImage(mParamImageURL, imageView, options);
        imageView.setClickable(true);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "imageView onClick(): " + mParamNid);
                // mListener is set only between onAttach and onDetach, so this works only while
                // the fragment is attached. In the tests the activity answers by putting a
                // WebViewShareFragment for the image URL in the news frame.
                mListener.setShareURL(mParamImageURL, mParamParentId);
            }
        });

        // The font is read from the assets each time the view is built, and both text views share
        // the one Typeface.
        Typeface fontHelveticaLight = Typeface.createFromAsset(getResources().getAssets(), "fonts/Helvetica_Light_Normal.ttf");

        TextView textViewTitle = (TextView) v.findViewById(R.id.textViewTitle);
        textViewTitle.setText(mParamTitle);
        textViewTitle.setTypeface(fontHelveticaLight);

        TextView textViewDate = (TextView) v.findViewById(R.id.textViewDate);
        textViewDate.setText(mParamDisplayDate);
        textViewDate.setTypeface(fontHelveticaLight);

        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that lacks the interface fails here at attach time, with a message naming the
            // interface, rather than on the first image tap.
            mListener = (OnReplaceFragmentWithWebViewShareListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnReplaceFragmentWithWebViewShareListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference stops a detached fragment from holding on to its old activity.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Implemented by the hosting activity, which is called on each image tap with the image URL
     * and the gallery's parent id.
     */
    public interface OnReplaceFragmentWithWebViewShareListener {
        void setShareURL(String url, Integer parentId);
    }
}
