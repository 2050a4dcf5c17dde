/*
 * Gives an item image the full width its parent offers and a fixed height of 72 dp. Along the way
 * it logs the screen size, the offered sizes and the drawable's intrinsic height. If any of these
 * steps throws, ImageView's own measuring decides the size.
 */
package com.zallanix.edenpark.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

public class ItemImageView extends ImageView {
	private static final String TAG = ItemImageView.class
			.getSimpleName();

	public ItemImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ItemImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ItemImageView(Context context) {
		super(context);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		try {
			int widthPixels = getResources().getDisplayMetrics().widthPixels;
			Log.e(TAG, "widthPixels: " + widthPixels);
			int width = widthPixels;
			int heightPixels = getResources().getDisplayMetrics().heightPixels;
			
			Log.e(TAG, "heightPixels: " + heightPixels);

			// 10 dp converted to pixels and rounded: 30 at a density of 3.0.
			int px10 = Math.round(getResources().getDisplayMetrics().density * 10);
			width -= px10;
			width -= px10;
			// The screen width divided by the offered width, for example 1080 / 540 = 2.0. This is
			// double division, so an offered width of 0 gives Infinity instead of throwing.
			double viewWidthToBitmapWidthRatio
					= ((double)widthPixels) / ((double)MeasureSpec.getSize(widthMeasureSpec));
			Log.e(TAG, "viewWidthToBitmapWidthRatio: " + viewWidthToBitmapWidthRatio);
			Log.e(TAG, "MeasureSpec.getSize(heightMeasureSpec): " + MeasureSpec.getSize(heightMeasureSpec));
			// getDrawable() returns null when no image is set, so this throws and the catch branch
			// lets ImageView measure itself instead.
			Log.e(TAG, "getDrawable().getIntrinsicHeight(): " + getDrawable().getIntrinsicHeight());
			Log.e(TAG, "size.x: " + widthPixels);
			Log.e(TAG, "size.y: " + heightPixels);

			int height
					= (int) (((double)heightPixels) * viewWidthToBitmapWidthRatio);
			Log.d(TAG, "width: " + width);
			Log.d(TAG, "height: " + height);

            // The final width is whatever the parent offered, with no padding taken off.
            width = MeasureSpec.getSize(widthMeasureSpec);
            // 72 dp at a density of 3.0 is 216 pixels.
            height = Math.round(getResources().getDisplayMetrics().density * 72);
            Log.d(TAG, "66dp: "
                    + Math.round(getResources().getDisplayMetrics().density * 66));

			this.setMeasuredDimension(width, height);
		} catch (NullPointerException npe) {
			// Handing off to ImageView still records a measured size when the drawable is missing.
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} catch (Exception e) {
			e.printStackTrace();
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}

	}
}
