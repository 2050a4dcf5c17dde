/*
 * Replaces the plain stretch of UIL's RoundedBitmapDisplayer with a centre crop, by giving the
 * rounded drawable's shader its own matrix each time the bounds change.
 */
package com.zallanix.edenpark.ui;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * Shows the image with rounded corners, scaled to cover the view and cropped around its centre
 * instead of being stretched.
 */
public class RoundedCenterCropBitmapDisplayer extends RoundedBitmapDisplayer {

	public RoundedCenterCropBitmapDisplayer(int cornerRadiusPixels) {
		super(cornerRadiusPixels);
	}

	@Override
	public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
		imageAware.setImageDrawable(new RoundedDrawable(bitmap, cornerRadius, margin) {
			@Override
			protected void onBoundsChange(Rect bounds) {
				// The parent call runs first so that mRect holds the new bounds; the matrix set
				// below then replaces the one the parent put on the shader.
				super.onBoundsChange(bounds);
				// The larger ratio makes the bitmap cover both sides: a 200x100 bitmap in a
				// 100x100 rect gets max(0.5, 1) = 1, stays 200 wide, and the translate of (100 -
				// 200) / 2 = -50 centres it.
				float scale = Math.max(mRect.width() / mBitmapRect.width(), mRect.height() / mBitmapRect.height());
				Matrix shaderMatrix = new Matrix();
				shaderMatrix.setScale(scale, scale);
				shaderMatrix.postTranslate(mRect.left + (mRect.width() - mBitmapRect.width() * scale) / 2,
						mRect.top + (mRect.height() - mBitmapRect.height() * scale) / 2);
				bitmapShader.setLocalMatrix(shaderMatrix);
			}
		});
	}
}
