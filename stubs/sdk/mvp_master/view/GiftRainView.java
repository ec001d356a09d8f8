/*
 * Stand-in for GiftRainView (a "gift rain" view): a handful of the two images falling down the view.
 */
package mvp_master.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

public class GiftRainView extends View {
	private static final int COUNT = 12;

	private final Random random = new Random();
	private final float[] x = new float[COUNT];
	private final float[] y = new float[COUNT];
	/** fall speed in view heights per second */
	private final float[] speed = new float[COUNT];
	private Bitmap[] images;
	private boolean raining;
	private long lastFrame;

	public GiftRainView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImages(int image1, int image2) {
		images = new Bitmap[] { BitmapFactory.decodeResource(getResources(), image1),
				BitmapFactory.decodeResource(getResources(), image2) };
	}

	public void startRain() {
		for (int i = 0; i < COUNT; i++) {
			x[i] = random.nextFloat();
			y[i] = -random.nextFloat() * getHeight();
			speed[i] = 0.4f + random.nextFloat() * 0.6f;
		}
		raining = true;
		lastFrame = SystemClock.uptimeMillis();
		postInvalidateOnAnimation();
	}

	/** stops the rain after a short delay */
	public void stopRainDely() {
		postDelayed(new Runnable() {
			@Override
			public void run() {
				raining = false;
				invalidate();
			}
		}, 500);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!raining || images == null) {
			return;
		}
		long now = SystemClock.uptimeMillis();
		float seconds = (now - lastFrame) / 1000f;
		lastFrame = now;
		for (int i = 0; i < COUNT; i++) {
			Bitmap image = images[i % 2];
			y[i] += speed[i] * getHeight() * seconds;
			if (y[i] > getHeight()) {
				y[i] = -image.getHeight();
			}
			canvas.drawBitmap(image, x[i] * (getWidth() - image.getWidth()), y[i], null);
		}
		postInvalidateOnAnimation();
	}
}
