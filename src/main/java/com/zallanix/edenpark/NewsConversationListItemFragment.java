/*
 * Builds one item of a news conversation list from eight values carried as fragment arguments.
 * newInstance packs the values into a Bundle, and onCreate unpacks them into fields, turning the
 * profile image URL into its "_bigger" form and rebuilding the shared image options. onCreateView
 * then inflates the layout, starts loading the profile image through Universal Image Loader and
 * fills the name, screen name and text views. The arguments must be set before onCreate, and
 * options must be built before onCreateView reads it. onAttach requires the host activity to
 * implement OnNewsConversationItemListener and keeps it until onDetach.
 */
package com.zallanix.edenpark;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallanix.edenpark.ui.ConversationProfileImageView;
import com.zallanix.edenpark.ui.ListItemScaledTopRoundedDisplayListener;
import com.zallanix.edenpark.ui.RoundedLeftBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link NewsConversationListItemFragment.OnNewsConversationItemListener} interface.
 * Use the {@link NewsConversationListItemFragment#newInstance} factory method to
 * create an instance of this fragment.
 *
 */
public class NewsConversationListItemFragment extends Fragment {

    // the fragment initialization parameters
    private static final String ARG_PARENT_ID = "paramParentId";
    /**
     * newInstance writes each key and onCreate reads it back under the same name, so renaming a
     * key on one side only makes that value read as missing.
     */
    private static final String ARG_CREATED_AT = "paramCreatedAt";
    private static final String ARG_ID_STR = "paramIdStr";
    private static final String ARG_TEXT = "paramText";
    private static final String ARG_USER_PROFILE_IMAGE_URL = "paramUserProfileImageURL";
    private static final String ARG_USER_NAME = "paramUserName";
    private static final String ARG_USER_SCREEN_NAME = "paramUserScreenName";
    private static final String ARG_MEDIA_URL = "paramMediaURL";

    /**
     * These fields are filled only in onCreate, and only when arguments exist; otherwise they keep
     * their default null.
     */
    private Integer mParamParentId;
    private String mParamCreatedAt;
    private String mParamIdStr;
    private String mParamText;
    private String mParamUserProfileImageURL;
    private String mParamUserName;
    private String mParamUserScreenName;
    private String mParamMediaURL;

    private static final String TAG = NewsConversationListItemFragment.class.getSimpleName();


    /**
     * Static, so every instance shares one options object; each onCreate replaces it before its
     * own onCreateView reads it.
     */
    private static DisplayImageOptions options;
    private static ImageLoadingListener imageLoadingListener =
            new ListItemScaledTopRoundedDisplayListener();


    /**
     * Read once when the class loads and compared with JELLY_BEAN (API 16) to choose between the
     * old and new background setters.
     */
    private static int sdk = android.os.Build.VERSION.SDK_INT;

    private ConversationProfileImageView imageView;
    private TextView textViewUserName;
    private TextView textViewUserScreenName;
    private TextView textViewTweet;

    private OnNewsConversationItemListener mListener;

    /**
     * The callback takes the same eight values, in the same order, as newInstance.
     */
    public interface OnNewsConversationItemListener {
        void setNewsConversationItemFragment(
                Integer parentId,
                String createdAt,
                String tweetId,
                String tweetText,
                String userProfileImageURL,
                String userName,
                String userScreenName,
                String tweetMediaURL
        );
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     */
    public static NewsConversationListItemFragment newInstance(
            Integer paramParentId,
            String paramCreatedAt,
            String paramIdStr,
            String paramText,
            String paramUserProfileImageURL,
            String paramUserName,
            String paramUserScreenName,
            String paramMediaURL) {
        // Values travel in the arguments Bundle rather than constructor fields, so the framework
        // can rebuild the fragment through the empty constructor and still restore them.
        NewsConversationListItemFragment fragment = new NewsConversationListItemFragment();
        Bundle args = new Bundle();
        // putInt takes an int, so paramParentId is auto-unboxed and a null parent id throws
        // NullPointerException here.
        args.putInt(ARG_PARENT_ID, paramParentId);
        args.putString(ARG_CREATED_AT, paramCreatedAt);
        args.putString(ARG_ID_STR, paramIdStr);
        args.putString(ARG_TEXT, paramText);
        args.putString(ARG_USER_PROFILE_IMAGE_URL, paramUserProfileImageURL);
        args.putString(ARG_USER_NAME, paramUserName);
        args.putString(ARG_USER_SCREEN_NAME, paramUserScreenName);
        args.putString(ARG_MEDIA_URL, paramMediaURL);
        fragment.setArguments(args);
        return fragment;
    }
    public NewsConversationListItemFragment() {
        // Required empty public constructor
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments every field stays null; the user name view would then show "@null",
        // since string concatenation prints null.
        if(getArguments() != null) {
            mParamParentId          = getArguments().getInt(ARG_PARENT_ID);
            mParamCreatedAt         = getArguments().getString(ARG_CREATED_AT);
            mParamIdStr         	= getArguments().getString(ARG_ID_STR);
            mParamText         		= getArguments().getString(ARG_TEXT);
            mParamUserProfileImageURL 	= getArguments().getString(ARG_USER_PROFILE_IMAGE_URL);
            // replaceAll treats "_normal" as a regex and rewrites every match, for example
            // ".../abc_normal.png" becomes ".../abc_bigger.png". A null URL in the arguments
            // throws NullPointerException here.
            mParamUserProfileImageURL	=
                    mParamUserProfileImageURL.replaceAll("_normal", "_bigger");
            mParamUserName         = getArguments().getString(ARG_USER_NAME);
            mParamUserScreenName   = getArguments().getString(ARG_USER_SCREEN_NAME);
            mParamMediaURL         = getArguments().getString(ARG_MEDIA_URL);
        }

        // The radius is handed to RoundedLeftBitmapDisplayer. The same placeholder drawable covers
        // loading, an empty or null URI and a failed load, and disk caching lets later items reuse
        // a downloaded image.
        int imageRadius = 2;
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.conversation_profile_default_alpha)
                .showImageForEmptyUri(R.drawable.conversation_profile_default_alpha)
                .showImageOnFail(R.drawable.conversation_profile_default_alpha)
                .cacheOnDisk(true)
                .displayer(new RoundedLeftBitmapDisplayer(imageRadius))
                .build();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_news_conversation_listitem, container, false);
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch that reaches the root, so the root's own
                // touch handling is skipped and the touch is not left unhandled for the parent.
                // Children such as the clickable image still get their touches first.
                return true;
            }
        });

        LinearLayout ll = (LinearLayout)v.findViewById(R.id.newsConversationItemLayout);
        // setBackground exists only from API 16, so older devices use the deprecated
        // setBackgroundDrawable with the same rounded shape; @TargetApi above lets the newer call
        // compile.
        if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
            ll.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.shape_rounded_corners));
        } else {
            ll.setBackground(getResources().getDrawable(
                    R.drawable.shape_rounded_corners));
        }

        imageView = (ConversationProfileImageView)v.findViewById(R.id.imageViewUserProfileImage);
        try {
            // displayImage returns at once and loads in the background, showing the placeholder
            // until the bitmap is ready. An OutOfMemoryError thrown during this call is logged and
            // the rest of the view is still built.
            ImageLoader.getInstance()
                    .displayImage(mParamUserProfileImageURL, imageView,
                                    options, imageLoadingListener);
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "OutOfMemoryError:" + e.toString());
        }

        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setClickable(true);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.d(TAG, "imageView onClick()");

            }
        });
        if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
            imageView.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.shape_rounded_left));
        } else {
            imageView.setBackground(getResources().getDrawable(
                    R.drawable.shape_rounded_left));
        }

        // Converts 1 dp to pixels, rounded to the nearest pixel: density 2.0 gives (int)(2.0 +
        // 0.5) = 2 px, and density 0.75 gives (int)1.25 = 1 px.
        final float scale = getResources().getDisplayMetrics().density;
        int padding1dp = (int) (1 * scale + 0.5f);
        imageView.setPadding(padding1dp, padding1dp,
                             padding1dp, padding1dp);

        // The font file is read from assets on every onCreateView call; a missing file makes
        // createFromAsset throw.
        Typeface helveticaLightFont = Typeface.createFromAsset(
                getResources().getAssets(),"fonts/Helvetica_Light_Normal.ttf");

        textViewUserName = (TextView)v.findViewById(R.id.textViewUserName);
        // The "@" prefix is added to the value passed as the user name, not to the screen name
        // shown below it.
        textViewUserName.setText("@" + mParamUserName);
        textViewUserName.setTypeface(helveticaLightFont);
        Log.d(TAG, "mParamUserName: " + mParamUserName);
        textViewUserName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.d(TAG, "textViewUserName onClick()");

            }
        });


        textViewUserScreenName = (TextView)v.findViewById(R.id.textViewUserScreenName);

        textViewUserScreenName.setText(mParamUserScreenName);
        textViewUserScreenName.setTypeface(helveticaLightFont);
        // Single-line mode with horizontal scrolling keeps the text on one line, and END
        // ellipsizing cuts a long screen name with a trailing ellipsis.
        textViewUserScreenName.setSingleLine(true);
        textViewUserScreenName.setHorizontallyScrolling(true);
        textViewUserScreenName.setIncludeFontPadding(false);
        textViewUserScreenName.setEllipsize(TextUtils.TruncateAt.END);

        Log.d(TAG, "textViewTweet");

        textViewTweet = (TextView)v.findViewById(R.id.textViewTweet);
        textViewTweet.setText(mParamText);
        textViewTweet.setTypeface(helveticaLightFont);


        return v;

    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast fails if the host activity does not implement the interface; the rethrown
            // exception names that activity so the cause is visible in the crash message.
            mListener = (OnNewsConversationItemListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnNewsConversationItemListener");
        }
    }
    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so the field stops holding the departed activity.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
