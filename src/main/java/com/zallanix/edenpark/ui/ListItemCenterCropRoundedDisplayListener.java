/*
 * Image-loader callback that puts each loaded bitmap on its ImageView. It fades the bitmap in over
 * 1000 ms only the first time its URI is shown. That first-time record is a static list shared by
 * every instance.
 */
package com.zallanix.edenpark.ui;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ListItemCenterCropRoundedDisplayListener
		extends SimpleImageLoadingListener {

	private static final String TAG =
			ListItemCenterCropRoundedDisplayListener.class.getSimpleName();

	/**
	 * Static and synchronized, so callbacks from any instance see one shared record. Nothing is
	 * ever removed from it.
	 */
	static final List<String> displayedImages =
			Collections.synchronizedList(new LinkedList<String>());

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
		// A null bitmap leaves the view unchanged.
		if (bitmap != null) {
			ImageView imageView = (ImageView) view;

			imageView.setImageBitmap(bitmap);

			boolean firstDisplay =
					!displayedImages.contains(imageUri);
			if (firstDisplay) {
				FadeInBitmapDisplayer.animate(
						imageView, 1000);
				displayedImages.add(imageUri);
			}
		}
	}

}
