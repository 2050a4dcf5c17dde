/*
 * Shows one event card. A factory stores one feed row's fields in the fragment arguments, onCreate
 * reads them back into fields, and onCreateView builds a vertical stack of an asynchronously
 * loaded image above a one-line title. Tapping either the image or the title passes all stored
 * fields unchanged to the hosting activity through OnEventItemListener, which that activity must
 * implement.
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class WhatsOnListItemFragment extends Fragment {
	private final static String TAG = WhatsOnListItemFragment.class.getSimpleName();
	private static int sdk = android.os.Build.VERSION.SDK_INT;

	private ImageView imageView;
	private TextView textView;
	/**
	 * Shared by all cards; each onCreate rebuilds it with the same settings.
	 */
	private static DisplayImageOptions options;
	/**
	 * One display listener instance serves every card's image request.
	 */
	private static ImageLoadingListener imageLoadingListener = new ListItemCenterCropTopRoundedDisplayListener();

	/**
	 * Bundle keys; each value written in newInstance is read back under the same key in onCreate.
	 */
	private static final String ARG_PARENT_ID = "paramParentId";
	private static final String ARG_DATE = "paramDate";
	private static final String ARG_TITLE = "paramTitle";
	private static final String ARG_BODY = "paramBody";
	private static final String ARG_IMAGE_URL = "paramImageURL";
	private static final String ARG_THUMBNAIL_URL = "paramThumbnailURL";
	private static final String ARG_TICKET_URL = "paramTicketURL";

	private Integer mParamParentId;
	private String mParamDate;
	private String mParamTitle;
	private String mParamBody;
	private String mParamImageURL;
	private String mParamThumbnailURL;
	private String mParamTicketURL;

	private OnEventItemListener mListener;

	public WhatsOnListItemFragment() {

	}

	/**
	 * Use this factory method to create a new instance of
	 * this fragment using the provided parameters.
	 *
	 * @return A new instance of fragment WhatsOnListItemFragment.
	 */
	public static WhatsOnListItemFragment newInstance(Integer paramParentId, String paramTitle, String paramTicketURL, String paramImageURL, String paramThumbnailURL, String paramBody, String paramDate) {
		// paramParentId is unboxed by putInt, so a null value throws NullPointerException. Values
		// kept in the arguments bundle survive fragment recreation, unlike constructor parameters,
		// which is why the empty constructor is kept.
		WhatsOnListItemFragment fragment = new WhatsOnListItemFragment();

		Bundle args = new Bundle();
		args.putInt(ARG_PARENT_ID, paramParentId);
		args.putString(ARG_TITLE, paramTitle);
		args.putString(ARG_TICKET_URL, paramTicketURL);
		args.putString(ARG_IMAGE_URL, paramImageURL);
		args.putString(ARG_THUMBNAIL_URL, paramThumbnailURL);
		args.putString(ARG_BODY, paramBody);
		args.putString(ARG_DATE, paramDate);

		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without arguments every field stays null, and a tap would forward nulls to the listener.
		if (getArguments() != null) {
			mParamParentId = getArguments().getInt(ARG_PARENT_ID);
			mParamTitle = getArguments().getString(ARG_TITLE);
			mParamTicketURL = getArguments().getString(ARG_TICKET_URL);
			mParamImageURL = getArguments().getString(ARG_IMAGE_URL);
			mParamThumbnailURL = getArguments().getString(ARG_THUMBNAIL_URL);
			mParamBody = getArguments().getString(ARG_BODY);
			mParamDate = getArguments().getString(ARG_DATE);

		}

		// The default list-item drawable shows while loading, for an empty URL and on failure, and
		// downloaded images are also cached on disk.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.list_item_default)
				.showImageForEmptyUri(R.drawable.list_item_default)
				.showImageOnFail(R.drawable.list_item_default)
				.cacheOnDisk(true)
				.build();

	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_whatson_listitem, container, false);

		LinearLayout dynamicLayout = (LinearLayout) v.findViewById(R.id.dynamicLayout);
	    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

	    LinearLayout ll = new LinearLayout(getActivity());
	    ll.setOrientation(LinearLayout.VERTICAL);

		imageView = new ImageView(getActivity());
		try {
			// Loads into imageView in the background; an OutOfMemoryError here is only logged and
			// the card is still built.
			ImageLoader.getInstance().displayImage(mParamImageURL, imageView, options, imageLoadingListener);
		} catch (OutOfMemoryError e) {
			Log.e(TAG, "OutOfMemoryError:" +e.toString());
		}

		imageView.setClickable(true);
		// The image and the title forward the same seven values, so either tap opens the same
		// entry.
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Log.d(TAG, "imageView onClick()");

				mListener.setEventEntryFragment(mParamParentId, mParamTitle, mParamTicketURL, mParamImageURL, mParamThumbnailURL, mParamBody, mParamDate);

			}
		});
	    ll.addView(imageView);

	    textView = new TextView(getActivity());
	    // Two leading spaces indent the title inside its bar.
	    textView.setText("  " + mParamTitle);
		// This white colour is replaced further down by the rounded-bottom drawable set as
		// background.
		textView.setBackgroundColor(getResources().getColor(R.color.white));
	    textView.setTextColor(getResources().getColor(R.color.stadium_red));

		// The typeface is read from the app's assets on every view creation.
		Typeface font = Typeface.createFromAsset(getResources().getAssets(), "fonts/Helvetica_Condensed.ttf");
		// setTextSize(float) takes scaled pixels, so this is 14 sp, while the padding below is in
		// raw pixels.
		textView.setTextSize(14);
		textView.setTypeface(font, Typeface.BOLD);		

		textView.setPadding(10, 1, 1, 4);
		textView.setGravity(Gravity.CENTER_VERTICAL);
		textView.setIncludeFontPadding(false);
		// Together with horizontal scrolling this keeps the title on one line, cut with an
		// ellipsis at the end when too long.
		textView.setEllipsize(TextUtils.TruncateAt.END);
		textView.setHorizontallyScrolling(true);

		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Log.d(TAG, "textView onClick()");
				
				mListener.setEventEntryFragment(mParamParentId, mParamTitle, mParamTicketURL, mParamImageURL, mParamThumbnailURL, mParamBody, mParamDate);

			}
		});


	    textView.setLayoutParams(params);
		// setBackground needs API 16, so older platforms use setBackgroundDrawable.
		if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
			textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_rounded_bottom));									
		} else {
			textView.setBackground(getResources().getDrawable(R.drawable.shape_rounded_bottom));									
		}
		

	    ll.addView(textView);

	    dynamicLayout.addView(ll);		
		

        return v;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The activity must implement OnEventItemListener, otherwise attaching throws a
			// ClassCastException.
			mListener = (OnEventItemListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnReplaceFragmentWithWebViewListener");
		}
	}

	public interface OnEventItemListener {
		/**
		 * Receives a card's fields in the same order newInstance took them, parent id first.
		 */
		public void setEventEntryFragment(Integer paramParentId, String paramTitle, String paramTicketURL, String paramImageURL, String paramThumbnailURL, String paramBody, String paramDate);
	}

}
