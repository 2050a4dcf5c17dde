/*
 * Sizes itself from its drawable's intrinsic proportions while keeping the width the parent
 * offers.
 */
package com.zallanix.edenpark.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Takes the full width it is given and a height that keeps the aspect ratio of its image.
 */
public class AspectRatioImageView extends ImageView {

	public AspectRatioImageView(Context context) {
		super(context);
	}

	public AspectRatioImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AspectRatioImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Drawable drawable = getDrawable();
		// With no image, or one without an intrinsic width such as a plain colour, ImageView's own
		// measuring is used, which also avoids dividing by zero.
		if (drawable == null || drawable.getIntrinsicWidth() <= 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Integer maths, multiplying first: a 400x300 image in a width of 1080 gives 1080 * 300 /
		// 400 = 810.
		int height = width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
		setMeasuredDimension(width, height);
	}
}
