/*
 * Image-loader callback that crops a loaded bitmap to the middle 80 dp band, or keeps it whole if
 * it is shorter. It adds a black border, rounds only the top corners, and sets the result as the
 * ImageView's background; the view's image bitmap is cleared. The static helper
 * getRoundedCornerBitmap does the rounding and the private addBorder does the framing.
 */
package com.zallanix.edenpark.ui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ListItemCenterCropTopRoundedDisplayListener
		extends SimpleImageLoadingListener {

	private static final String TAG =
			 ListItemCenterCropTopRoundedDisplayListener.class.getSimpleName();

	static final List<String> displayedImages =
			Collections.synchronizedList(new LinkedList<String>());


	/**
	 * Read once when the class loads and used to choose which background setter to call.
	 */
	private static int sdk = Build.VERSION.SDK_INT;


	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
		if (bitmap != null) {
			final float scale =
					view.getResources().getDisplayMetrics().density;

			// 1 dp is rounded to whole pixels before it is multiplied, so at a density of 1.5 px1
			// is 2 and the band is 160 pixels, not 120.
			int px1 = Math.round(scale * 1);

			ImageView imageView = (ImageView) view;

			int originalHeight = bitmap.getHeight();
			int targetHeight = 80 * px1;

			Bitmap croppedBitmap = bitmap;
			int cropBounds = 0;
			int originalWidth = bitmap.getWidth();

			// A bitmap shorter than the band is copied whole from row 0, so cropBounds stays 0.
			if (targetHeight > originalHeight) {
				Log.d(TAG, "(targetHeight > originalHeight)");
				croppedBitmap
						= Bitmap.createBitmap(
						bitmap,
						0,
						cropBounds,
						bitmap.getWidth(),
						originalHeight);
			} else {
				Log.d(TAG, "(targetHeight <= originalHeight)");
				Resources resources = view.getResources();
				DisplayMetrics displayMetrics = resources.getDisplayMetrics();
				int widthPixels = displayMetrics.widthPixels;
				widthPixels -= px1 * 4;

				int width = widthPixels;
				originalWidth = bitmap.getWidth();
				double viewWidthToBitmapWidthRatio
						= ((double)width) / ((double)originalWidth);
				int ratioWidth = width;
				int ratioHeight
						= (int) (((double)originalHeight) * viewWidthToBitmapWidthRatio);
				float scaleWidth = ((float) ratioWidth) / originalWidth;
				float scaleHeight = ((float) ratioHeight) / originalHeight;
				Matrix matrix = new Matrix();
				matrix.postScale(scaleWidth, scaleHeight);
				// Crop the vertical centre to the target height
				cropBounds = (originalHeight - targetHeight) / 2;
				// For example, an original height of 400 with a target of 160 gives cropBounds
				// 120, which keeps rows 120 to 279 at the original width.
				croppedBitmap = Bitmap.createBitmap(
						croppedBitmap, 0, cropBounds, originalWidth, targetHeight);
			}

			Log.d(TAG, "originalHeight: " + originalHeight);
			Log.d(TAG, "targetHeight: " + targetHeight);
			Log.d(TAG, "cropBounds: " + cropBounds);

			// The view is kept at least as tall as the band even before the background is laid
			// out.
			imageView.setMinimumHeight(80 * px1);
			// The border is a fixed 2 pixels, not dp. The corner radius and the extra rectangle
			// height are both 4 dp.
			bitmap = getRoundedCornerBitmap(
					addBorder(croppedBitmap, 2), 4 * px1, 4 * px1);
			// setBackground only exists from Jelly Bean on, so older devices call
			// setBackgroundDrawable.
			if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
				imageView.setBackgroundDrawable(
						new BitmapDrawable(imageView.getResources(), bitmap));
			} else {
				imageView.setBackground(
						new BitmapDrawable(imageView.getResources(), bitmap));
			}
			// The image is shown as the background, not as the view's bitmap.
			imageView.setImageBitmap(null);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

		}
	}

	/**
	 * Builds a rounded-rectangle mask, then draws the bitmap through it with SRC_IN, so only
	 * pixels inside the mask survive. The mask extends cropHeight pixels below the bitmap. When
	 * cropHeight is at least roundPx, the bottom curves fall outside the output and only the top
	 * corners come out rounded.
	 */
	public static Bitmap getRoundedCornerBitmap(
			Bitmap bitmap, float roundPx, int cropHeight) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap
				.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		int color = 0xff424242;
		Paint paint = new Paint();
		// With a 200-pixel-tall bitmap and a cropHeight of 8, the rectangle runs to 208.
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight() + cropHeight);

		RectF rectF = new RectF(rect);

		paint.setAntiAlias(true);
		// Clears the output to fully transparent, so everything outside the mask stays
		// see-through.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);

		return output;
	}


	/**
	 * The new bitmap is 2 * borderSize wider and borderSize taller, and the source is drawn at
	 * (borderSize, borderSize). This leaves black on the left, top and right but not along the
	 * bottom edge.
	 */
	private Bitmap addBorder(Bitmap bmp, int borderSize) {
		Bitmap bmpWithBorder =
				Bitmap.createBitmap(
						bmp.getWidth() + borderSize * 2,
						bmp.getHeight() + borderSize,
						bmp.getConfig());
		Canvas canvas = new Canvas(bmpWithBorder);
		canvas.drawColor(Color.BLACK);
		canvas.drawBitmap(bmp, borderSize, borderSize, null);
		return bmpWithBorder;
	}

	/**
	 * Draws the drawable clipped to a rounded rectangle, then lays a translucent black ring
	 * strokeWidth wide just inside its edge. Both the radius and the ring width come from
	 * cornerRadius: 36 gives a radius of 2 and a ring of 2.4.
	 */
	private Bitmap createFramedBitmap
			(Drawable imageDrawable, int cornerRadius, int width, int height){
		final Bitmap outputBitmap = Bitmap.createBitmap(
				width, height, Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(outputBitmap);
		final RectF outerRect = new RectF(0, 0, width, height);
		final float roundPx = cornerRadius / 18f;
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.RED);
		canvas.drawRoundRect(outerRect, roundPx, roundPx, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		imageDrawable.setBounds(0,0,width,height);
		// The layer is composited back with the SRC_IN paint, so the drawable shows only where the
		// red rounded rectangle was drawn.
		canvas.saveLayer(outerRect, paint, Canvas.MATRIX_SAVE_FLAG |
				Canvas.CLIP_SAVE_FLAG |
				Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
				Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
				Canvas.CLIP_TO_LAYER_SAVE_FLAG);
		imageDrawable.draw(canvas);
		canvas.restore();
		//Add Stroke
		final float strokeWidth = cornerRadius/15f;
		final Bitmap outputStrokedBitmap = Bitmap.createBitmap(
				width,height,Bitmap.Config.ARGB_8888);
		final Canvas strokedCanvas = new Canvas(outputStrokedBitmap);
		final RectF strokedInnerRect = new RectF(
				strokeWidth,
				strokeWidth,
				width-strokeWidth,
				height-strokeWidth);
		Paint strokedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		strokedPaint.setColor(Color.RED);
		strokedCanvas.drawRoundRect(strokedInnerRect, roundPx, roundPx, strokedPaint);
		Paint strokedPaint1 = new Paint(Paint.ANTI_ALIAS_FLAG);
		// SRC_OUT keeps the black fill only where the inner red rectangle is absent, leaving a
		// ring between the inner and outer rectangles.
		strokedPaint1.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
		strokedPaint1.setColor(Color.argb(100, 0, 0, 0));
		strokedCanvas.drawRoundRect(outerRect, roundPx, roundPx, strokedPaint1);
		final Rect strokedOuterRect = new Rect(0,0,width,height);
		canvas.drawBitmap(outputStrokedBitmap,strokedOuterRect.left,strokedOuterRect.top,null);
		return outputBitmap;
	}
}
