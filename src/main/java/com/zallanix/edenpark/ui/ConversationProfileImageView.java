/*
 * Sizes the image view as a fixed 96 dp square, whatever size the parent offers, by converting dp
 * to pixels with the screen density. If reading the resources throws, the error is logged and the
 * raw measure-spec values are passed to setMeasuredDimension instead.
 */
package com.zallanix.edenpark.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

public class ConversationProfileImageView extends ImageView {
	private static final String TAG = ConversationProfileImageView.class
			.getSimpleName();

	public ConversationProfileImageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public ConversationProfileImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ConversationProfileImageView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		try {
			// At a density of 2.0 this gives 96 * 2.0 = 192, so the view measures 192 by 192
			// pixels.
			int width
				= Math.round(getResources().getDisplayMetrics().density * 96);
			int height = width;
			this.setMeasuredDimension(width, height);
		} catch (NullPointerException npe) {
			Log.e(TAG, "NullPointerException: " + npe.toString());
			this.setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
		} catch (Exception e) {
			Log.e(TAG, "Exception: " + e.toString());
			this.setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
