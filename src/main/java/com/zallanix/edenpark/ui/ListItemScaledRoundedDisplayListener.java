package com.zallanix.edenpark.ui;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Scales the loaded bitmap to the view's width, keeping its aspect ratio, and rounds its corners.
 * Unlike ListItemCenterCropTopRoundedDisplayListener nothing is cropped.
 */
public class ListItemScaledRoundedDisplayListener
		extends SimpleImageLoadingListener {

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
		if (bitmap != null) {
			ImageView imageView = (ImageView) view;
			// Before layout the view has no width yet, so the screen width stands in for it.
			int width = view.getWidth() > 0
					? view.getWidth() : view.getResources().getDisplayMetrics().widthPixels;
			int height = Math.max(1, bitmap.getHeight() * width / bitmap.getWidth());
			int roundPx = 4 * Math.round(view.getResources().getDisplayMetrics().density);

			Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
			imageView.setImageBitmap(ListItemCenterCropTopRoundedDisplayListener
					.getRoundedCornerBitmap(scaledBitmap, roundPx, cropHeight(roundPx)));
		}
	}

	/**
	 * How far the rounding mask reaches below the bitmap; 0 rounds all four corners.
	 */
	protected int cropHeight(int roundPx) {
		return 0;
	}
}
