package com.zallanix.edenpark.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * Shows the image with its left corners rounded and its right corners square.
 */
public class RoundedLeftBitmapDisplayer extends RoundedTopBitmapDisplayer {

	public RoundedLeftBitmapDisplayer(int cornerRadiusPixels) {
		super(cornerRadiusPixels);
	}

	@Override
	protected void squareOff(Canvas canvas, RectF rect, Paint paint) {
		canvas.drawRect(rect.centerX(), rect.top, rect.right, rect.bottom, paint);
	}
}
