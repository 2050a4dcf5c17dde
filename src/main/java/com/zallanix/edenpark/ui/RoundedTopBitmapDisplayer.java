package com.zallanix.edenpark.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;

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
				// Square off the lower half, so only the top corners stay rounded
				canvas.drawRect(mRect.left, mRect.centerY(), mRect.right, mRect.bottom, paint);
			}
		});
	}
}
