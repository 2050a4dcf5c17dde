/*
 * Measures the image as a square whose side is one third of the width the parent offers. Any
 * exception falls back to passing the raw measure specs as the size.
 */
package com.zallanix.edenpark.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

public class GridImageView extends ImageView {
	private static final String TAG = GridImageView.class.getSimpleName();

	public GridImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public GridImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GridImageView(Context context) {
		super(context);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		try {
			// Integer division truncates before Math.round runs, so an offered width of 1000
			// pixels gives 333.
			int width = Math.round(MeasureSpec.getSize(widthMeasureSpec) / 3);
            Log.e(TAG,"MeasureSpec.getSize(widthMeasureSpec): " + MeasureSpec.getSize(widthMeasureSpec));
            Log.e(TAG,"width: " + width);
			// Height copies width, so the view is always square, for example 333 by 333.
			int height = width;
			this.setMeasuredDimension(width, height);
		} catch (NullPointerException npe) {
			this.setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
		} catch (Exception e) {
			e.printStackTrace();
			this.setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
		}

	}
}
