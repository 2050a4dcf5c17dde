package com.zallanix.edenpark.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * Shows the image with its left corners rounded and its right corners square.
 */
public class RoundedLeftBitmapDisplayer extends RoundedBitmapDisplayer {

	public RoundedLeftBitmapDisplayer(int cornerRadiusPixels) {
		super(cornerRadiusPixels);
	}

	@Override
	public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
		imageAware.setImageDrawable(new RoundedDrawable(bitmap, cornerRadius, margin) {
			@Override
			public void draw(Canvas canvas) {
				super.draw(canvas);
				// Square off the right half, so only the left corners stay rounded
				canvas.drawRect(mRect.centerX(), mRect.top, mRect.right, mRect.bottom, paint);
			}
		});
	}
}
