/*
 * Builds a single shop item view, a thumbnail above a bold label, from four arguments packed by
 * newInstance, and reports clicks to the host activity. onCreate unpacks the arguments and
 * rebuilds the image options shared by all instances. onCreateView builds the image and text views
 * in code, starts the thumbnail load, and adds both views in a vertical column to the inflated
 * layout's dynamicLayout container. A click on either view sends the link URL and parent id to the
 * activity cast in onAttach.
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

import com.zallanix.edenpark.ui.ListItemScaledRoundedDisplayListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * A shop list item showing a thumbnail image above a text label; clicking either
 * opens the item's link URL.
 */
public class ShopListItemFragment extends Fragment {	

	private static final String TAG = ShopListItemFragment.class.getSimpleName();
	
    /**
     * Bundle keys written by newInstance and read back by onCreate; both sides must use the same
     * key.
     */
    private static final String ARG_PARENT_ID = "paramParentId";
    private static final String ARG_THUMB_URL = "paramThumbURL";
    private static final String ARG_TEXT = "paramText";
    private static final String ARG_LINK_URL = "paramLinkURL";
    
    /**
     * Each instance keeps its own arguments; the click handlers read them at click time.
     */
    private int mParamParentId;
    private String mParamThumbURL;
    private String mParamText;
    private String mParamLinkURL;
    
    /**
     * Set from the host activity in onAttach and used by both click handlers.
     */
    private OnReplaceFragmentWithWebViewListener mListener;
    
    /**
     * One listener instance is shared by every item fragment's thumbnail load.
     */
    private static ImageLoadingListener imageLoadingListener = new ListItemScaledRoundedDisplayListener();
 	/**
 	 * Static, so each onCreate rebuilds it for all instances; it sets disk caching only.
 	 */
 	private static DisplayImageOptions options;
    
    private ImageView imageView;
    private TextView textView;
    
    // SDK version
    private static int sdk = Build.VERSION.SDK_INT;
		
    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     * 
     * @param paramParentId Parent ID.
     * @param paramThumbURL URL for the small image.
     * @param paramText Label text.
     * @param paramLinkURL URL for the WebView.
     * @return A new instance of fragment ShopListItemFragment.
     */
    public static ShopListItemFragment newInstance(Integer paramParentId, String paramThumbURL,
                                             String paramText, String paramLinkURL) {
        ShopListItemFragment fragment = new ShopListItemFragment();
        Bundle args = new Bundle();
        // putInt unboxes paramParentId, so a null value throws a NullPointerException here.
        args.putInt(ARG_PARENT_ID, paramParentId);
        args.putString(ARG_THUMB_URL, paramThumbURL);
        args.putString(ARG_TEXT, paramText);
        args.putString(ARG_LINK_URL, paramLinkURL);
        fragment.setArguments(args);
        return fragment;
    }
    
    public ShopListItemFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Without arguments, the fields keep their defaults.
        if (getArguments() != null) {
            // If the key is absent, getInt returns 0.
            mParamParentId = getArguments().getInt(ARG_PARENT_ID);
            mParamThumbURL = getArguments().getString(ARG_THUMB_URL);
            mParamText = getArguments().getString(ARG_TEXT);
            mParamLinkURL = getArguments().getString(ARG_LINK_URL);
        }
        
        options = new DisplayImageOptions.Builder()
        .cacheOnDisk(true)
        .build();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {    	

		View v = inflater.inflate(R.layout.fragment_shop_listitem, container, false);
    	
    	LinearLayout dynamicLayout = (LinearLayout) v.findViewById(R.id.dynamicLayout);
    	// Both dimensions are set to MATCH_PARENT; these params are applied only to the text view.
    	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
        		LinearLayout.LayoutParams.MATCH_PARENT,
        		LinearLayout.LayoutParams.MATCH_PARENT);
    	
    	LinearLayout ll = new LinearLayout(getActivity());
    	ll.setOrientation(LinearLayout.VERTICAL);
    	
    	imageView = new ImageView(getActivity());
    	// FIT_XY stretches the thumbnail to the view's bounds without keeping its aspect ratio.
    	imageView.setScaleType(ImageView.ScaleType.FIT_XY);
    	
    	// An OutOfMemoryError thrown by the load call is only logged; the item is still built,
    	// with no image.
    	try {
    		ImageLoader.getInstance().displayImage(mParamThumbURL, imageView, options, imageLoadingListener);
    	} catch(OutOfMemoryError o) {
    		Log.e(TAG, "OutOfMemoryError:" + o.toString());
    	}
    	
    	imageView.setClickable(true);
    	imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e(TAG, "imageView onClick()");  
        		// Passes the stored parent id as the layout id that the activity is to use.
        		mListener.setURL(mParamLinkURL,mParamParentId);
			}
         });
    	// setBackground exists only from API 16; older devices use the deprecated
    	// setBackgroundDrawable.
    	if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
			imageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_rounded_top));
    	} else {
    		imageView.setBackground(getResources().getDrawable(R.drawable.shape_rounded_top));
    	}

    	// Convert DP to Pixel...  Calculate controls sizing...
    	float scale = getResources().getDisplayMetrics().density;
    	// Converts 1 dp to pixels with rounding: density 2.0 gives (int) 2.5 = 2.
    	int dpAsPixels = (int) (1*scale + 0.5f);
    	
    	imageView.setPadding(dpAsPixels, dpAsPixels, dpAsPixels, 0);
    	ll.addView(imageView);
    	
    	textView = new TextView(getActivity());
    	// The label is prefixed with three spaces.
    	textView.setText("   "+mParamText);
    	textView.setBackgroundColor( getResources().getColor(R.color.white)  );
    	textView.setTextColor( getResources().getColor(R.color.stadium_red) );
    	Typeface font = Typeface.createFromAsset( getResources().getAssets(), "fonts/Helvetica_Condensed.ttf" );        			
    	textView.setTextSize(14);
    	textView.setTypeface(font,Typeface.BOLD);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setIncludeFontPadding(false);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setHorizontallyScrolling(true);
        textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e(TAG, "textView onClick()");  
        		mListener.setURL(mParamLinkURL,mParamParentId);
			}
        });
        textView.setLayoutParams(params);
        
        if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
        	textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_rounded_bottom));
    	} else {
        	textView.setBackground(getResources().getDrawable(R.drawable.shape_rounded_bottom));
    	}
        
        ll.addView(textView);
        
    	// The column is added to dynamicLayout each time onCreateView runs.
    	dynamicLayout.addView(ll);
    	
	    return v;
    }
    
    @Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			// Throws with the activity's name if it does not implement the interface below.
			mListener = (OnReplaceFragmentWithWebViewListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnReplaceFragmentWithWebViewListener");
		}
	}

    /**
     * Must be implemented by the activity containing this fragment; receives the
     * link URL of a clicked item together with the parent ID.
     */
    public interface OnReplaceFragmentWithWebViewListener {
        public void setURL( String URL, Integer layoutId );
    }
}
