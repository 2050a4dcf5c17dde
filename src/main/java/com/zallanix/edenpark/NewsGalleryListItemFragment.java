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

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link NewsGalleryListItemFragment.OnNewsGalleryListItemListener} interface
 * to handle interaction events.
 * Use the {@link NewsGalleryListItemFragment#newInstance} factory method to
 * create an instance of this fragment.
 *
 */
public class NewsGalleryListItemFragment extends Fragment {
    /**
     * Tag used for every log call in this class.
     */
    private final static String TAG = NewsGalleryListItemFragment.class.getSimpleName();

    // the parent UI container id, e.g. frameLayoutNews
    private static final String ARG_PARENT_ID = "paramParentId";
    private static final String ARG_NID = "paramNid";
    private static final String ARG_TITLE = "paramTitle";
    private static final String ARG_DISPLAY_DATE = "paramDisplayDate";
    private static final String ARG_IMAGE_URL = "paramImageURL";

    private Integer mParamParentId;
    private String mParamNid;
    private String mParamTitle;
    private String mParamDisplayDate;
    private String mParamImageURL;

    private TextView textView;
    private ImageView imageView;

    /**
     * onAttach sets it for the current host activity and onDetach clears it for this instance.
     */
    private OnNewsGalleryListItemListener mListener;

    static private DisplayImageOptions options;
    /**
     * A single loading listener instance is shared by all list items.
     */
    static private ImageLoadingListener imageLoadingListener = new ListItemCenterCropTopRoundedDisplayListener();

    /**
     * Read once when the class loads and reused by every instance for the background API check.
     */
    private static int sdk = android.os.Build.VERSION.SDK_INT;

    public NewsGalleryListItemFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param parentId - R.id.frameLayoutNews.
     * @param nid - the cms id of the record to display the detail.
     * @param title - the title of the record
     * @return A new instance of fragment NewsGalleryListItemFragment.
     */
    public static NewsGalleryListItemFragment newInstance(Integer parentId, String nid,
                                      	String title, String displayDate, String imageUrl) {
        // The values go into the arguments Bundle so the framework can hand them back when it
        // recreates the fragment.
        NewsGalleryListItemFragment fragment = new NewsGalleryListItemFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARENT_ID, parentId);
        args.putString(ARG_NID, nid);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_DISPLAY_DATE, displayDate);
        args.putString(ARG_IMAGE_URL, imageUrl);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null only when the fragment was built through the empty constructor; the
        // fields then stay null.
        if (getArguments() != null) {
            mParamParentId = getArguments().getInt(ARG_PARENT_ID);
            mParamNid = getArguments().getString(ARG_NID);
            Log.d(TAG, "mParamNid: "+mParamNid);
            mParamTitle = getArguments().getString(ARG_TITLE);
            mParamDisplayDate = getArguments().getString(ARG_DISPLAY_DATE);
            mParamImageURL = getArguments().getString(ARG_IMAGE_URL);
        }

        // The list_item_default drawable is shown while loading, when the URL is null or empty,
        // and when loading fails. Disk caching avoids fetching the same image again when the item
        // is rebuilt.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.list_item_default)
                .showImageForEmptyUri(R.drawable.list_item_default)
                .showImageOnFail(R.drawable.list_item_default)
                .cacheOnDisk(true)
                .build();
    }

    /**
     * Allows the call to setBackground, which needs API 16, to compile. The sdk check below keeps
     * older devices on setBackgroundDrawable.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_news_article_listitem, container, false);
        LinearLayout dynamicLayout = (LinearLayout)v.findViewById(R.id.dynamicLayout);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        // This vertical container stacks the image above the title.
        LinearLayout ll = new LinearLayout(getActivity().getBaseContext());
        ll.setOrientation(LinearLayout.VERTICAL);
        imageView = new ImageView(getActivity());
        // An OutOfMemoryError while decoding a large image is logged instead of crashing the list.
        // The view then keeps whatever it showed before.
        try {
            ImageLoader.getInstance().displayImage(mParamImageURL, imageView, options, imageLoadingListener);
        } catch (java.lang.OutOfMemoryError e) {
            Log.e(TAG, "OutOfMemoryError:"+e.toString());
        }
        imageView.setClickable(true);
        // Tapping the image and tapping the title both pass the same five values to the host.
        // mListener is only non-null while the fragment is attached.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG,"imageView onClick()");
                mListener.setNewsGalleryEntryFragment(mParamParentId, mParamNid, mParamTitle,
                        mParamDisplayDate, mParamImageURL);
            }
        });
        // setBackground exists only from API 16, so older versions use the older method for the
        // same drawable.
        if (sdk < android.os.Build.VERSION_CODES.JELLY_BEAN) {
            imageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_rounded_top));
        } else {
            imageView.setBackground(getResources().getDrawable(R.drawable.shape_rounded_top));
        }
        // One dp converted to pixels and rounded; for example, density 1.5 gives 2 px and density
        // 3.0 gives 3 px. The bottom padding is 0 so the image meets the title with no gap.
        int px = Math.round(1*getResources().getDisplayMetrics().density);
        imageView.setPadding(px, px, px, 0);
        ll.addView(imageView);

        textView = new TextView(getActivity());
        // The two leading spaces indent the title text.
        textView.setText("  " + mParamTitle);
        textView.setBackgroundColor(getResources().getColor(R.color.white));
        textView.setTextColor(getResources().getColor(R.color.stadium_red));
        // The font is loaded from assets each time the view is created. Typeface.createFromAsset
        // throws a RuntimeException if the file is missing.
        Typeface font = Typeface.createFromAsset(getResources().getAssets(), "fonts/Helvetica_Condensed.ttf");
        textView.setTextSize(14.0f);
        textView.setTypeface(font,Typeface.BOLD);
        // These padding values are raw pixels, so they do not scale with screen density.
        textView.setPadding(10,1,1,4);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setIncludeFontPadding(false);
        // Ellipsizing at the end combined with horizontal scrolling keeps the title on one line
        // and cuts long titles with an ellipsis.
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setHorizontallyScrolling(true);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG,"textView onClick()");
                mListener.setNewsGalleryEntryFragment(mParamParentId, mParamNid, mParamTitle,
                        mParamDisplayDate, mParamImageURL);
            }
        });
        textView.setLayoutParams(params);
        if (sdk < android.os.Build.VERSION_CODES.JELLY_BEAN) {
            textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_rounded_bottom));
        } else {
            textView.setBackground(getResources().getDrawable(R.drawable.shape_rounded_bottom));
        }
        ll.addView(textView);
        // The inflated layout must contain R.id.dynamicLayout; otherwise this call throws a
        // NullPointerException.
        dynamicLayout.addView(ll);

        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement OnNewsGalleryListItemListener. A failed cast is
        // rethrown with a message naming the activity.
        try {
            mListener = (OnNewsGalleryListItemListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement " + OnNewsGalleryListItemListener.class.getSimpleName());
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
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnNewsGalleryListItemListener {
        /**
         * setNewsGalleryEntryFragment news gallery details fragment
         */
        public void setNewsGalleryEntryFragment(Integer parentId, String nid, String title,
                                                       String displayDate, String imageUrl);
    }

    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

}
