package com.zallanix.edenpark.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * Shows the image with its top corners rounded and its bottom corners square.
 */
public class RoundedTopBitmapDisplayer extends RoundedBitmapDisplayer {

	public RoundedTopBitmapDisplayer(int cornerRadiusPixels) {
		super(cornerRadiusPixels);
	}

	@Override
	public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
		imageAware.setImageDrawable(new RoundedDrawable(bitmap, cornerRadius, margin) {
			@Override
			public void draw(Canvas canvas) {
				super.draw(canvas);
				squareOff(canvas, mRect, paint);
			}
		});
	}

	/**
	 * Paints over the corners that stay square: here the lower half.
	 */
	protected void squareOff(Canvas canvas, RectF rect, Paint paint) {
		canvas.drawRect(rect.left, rect.centerY(), rect.right, rect.bottom, paint);
	}
}
