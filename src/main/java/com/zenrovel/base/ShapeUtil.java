/*
 * Produces new ARGB bitmaps clipped to a rounded rectangle or a circle. Each method first
 * centre-crops the source to the target aspect ratio and scales the crop to the target size, then
 * draws a white mask shape and draws the image over it with SRC_IN so only pixels inside the mask
 * remain.
 */
package com.zenrovel.base;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

public class ShapeUtil {

	public static Bitmap getRoundImage(Bitmap bm, int w, int h) {
		Paint paint = new Paint();

		Bitmap iconbit2 = bm;
		// Compares aspect ratios with integer arithmetic: a 400x300 source with w and h of 100
		// gives 400 > 300, so 50 pixels are cut from each side, leaving 300x300 before scaling to
		// 100x100; w and h must be non-zero.
		if (iconbit2.getWidth() > iconbit2.getHeight() * w / h) {

			iconbit2 = Bitmap.createScaledBitmap(Bitmap.createBitmap(
					iconbit2,
					(iconbit2.getWidth() - iconbit2.getHeight() * w / h) / 2, 0,
					iconbit2.getHeight() * w / h, iconbit2.getHeight()), w, h,
					true);
		} else {

			iconbit2 = Bitmap.createScaledBitmap(Bitmap.createBitmap(
					iconbit2,
					0,
					(iconbit2.getHeight() - iconbit2.getWidth() * h / w) / 2,
					iconbit2.getWidth(), iconbit2.getWidth() * h / w), w, h,
					true);
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.TRANSPARENT);
		paint.setColor(Color.WHITE);

		RectF rect = new RectF(0, 0, w, h);
		// Corner radius is a fixed 20 pixels whatever w and h are.
		canvas.drawRoundRect(rect, 20, 20, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(iconbit2, 0, 0, paint);

		return bitmap;
	}

	public static Bitmap getCircleImage(Bitmap bm, int w) {
		Paint paint = new Paint();

		Bitmap iconbit2 = bm;
		//以宽为标准，切除多余部分
		if (iconbit2.getWidth() > iconbit2.getHeight()) {
			// Wider than tall: a centred square with side equal to the height is kept, e.g.
			// 400x300 keeps x 50 to 350.
			iconbit2 = Bitmap
					.createScaledBitmap(Bitmap.createBitmap(iconbit2,
							(iconbit2.getWidth() - iconbit2.getHeight()) / 2, 0,
							iconbit2.getHeight(), iconbit2.getHeight()), w, w,
							true);
		} else {
			//以高为标准，切除多余部分
			iconbit2 = Bitmap
					.createScaledBitmap(Bitmap.createBitmap(iconbit2, 0,
							(iconbit2.getHeight() - iconbit2.getWidth()) / 2,
							iconbit2.getWidth(), iconbit2.getWidth()), w, w,
							true);
		}
		Bitmap bitmap = Bitmap.createBitmap(w, w, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.TRANSPARENT);
		paint.setColor(Color.WHITE);
		// Circle of radius w/2 centred in the square; integer division gives radius 50 for w of
		// 101.
		canvas.drawCircle(w/2, w/2, w/2, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(iconbit2, 0, 0, paint);
		return bitmap;
	}

}
