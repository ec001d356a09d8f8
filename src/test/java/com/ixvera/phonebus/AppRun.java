/*
 * Walks the app from its launcher one started activity at a time, saving each screen's texts to
 * standard output and a PNG under target/screens. Each pass lets the screen run 1.5 s, captures
 * it, then polls up to ten 1 s steps for the next started intent and builds that activity. A
 * screen that stays open behind its successor is kept as main, so after a city is tapped on the
 * city choice screen that screen is destroyed and main is resumed in its place. The walk ends when
 * a screen starts nothing.
 */
package com.ixvera.phonebus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.bean.config.AppConfig;
import com.zenmemex.phonebus.APPStartActivity;
import com.zenmemex.phonebus.CityChoiceActivity;
import com.zenmemex.util.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app in its host, Robolectric, as a returning rider (saved login 13800000002, located in
 * 郑州) against the bus server: the launcher runs its own start; each screen reached is printed with
 * its texts and saved as target/screens/NN-Screen.png. Run: mvn -B test -Dtest=AppRun
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun extends AppTest {
	/**
	 * Counts saved screenshots; it is incremented before formatting, so the first file is 01.
	 */
	private int shots;

	@Test
	public void run() throws Exception {
		LocationClient.setTestLocation(34.7505, 113.6585, "郑州市");
		PreferenceUtils.setPrefBoolean(AppConfig.context, "isfirstload", false);
		saveLogin("13800000002", "123456");
		ActivityController<? extends Activity> screen = Robolectric.buildActivity(APPStartActivity.class).setup();
		ActivityController<? extends Activity> main = null;
		while (screen != null) {
			Activity a = screen.get();
			later(1500);
			show(a);
			// The city choice screen starts nothing itself, so the test taps the first city,
			// destroys it and resumes the remembered screen so it can react to the choice.
			if (a instanceof CityChoiceActivity) {
				// the rider taps the city they are in
				ListView cities = a.findViewById(R.id.grid);
				await(() -> cities.getAdapter().getCount() > 0);
				cities.performItemClick(cities, 0, 0);
				System.out.println("-- tapped " + ((com.talviria.bean.CityInfo) cities.getAdapter().getItem(0)).name);
				screen.pause().stop().destroy();
				screen = main;
				main.pause().resume();
				main = null;
				continue;
			}
			Intent next = null;
			// Stops early once the screen finishes, since a finished screen starts nothing
			// further.
			for (int i = 0; i < 10 && next == null && !a.isFinishing(); i++) {
				later(1000);
				next = shadowOf(a).getNextStartedActivity();
			}
			// the screen may ask for the same next screen more than once
			while (shadowOf(a).getNextStartedActivity() != null)
				;
			if (next == null)
				break;
			// Only a screen still open is remembered as the one to return to.
			if (!a.isFinishing())
				main = screen;
			// The intent is passed on, so the new screen receives its extras.
			screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
		}
	}

	private void show(Activity a) throws Exception {
		View root = a.getWindow().getDecorView();
		// An exact 480×800 measure and layout give the decor view a size to draw into.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		List<String> texts = new ArrayList<String>();
		texts(root, texts);
		String name = a.getClass().getSimpleName();
		System.out.println("== " + name + ": " + String.join(" | ", texts));
		Bitmap b = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		File dir = new File("target/screens");
		dir.mkdirs();
		// Names follow the count and class, such as 03-MainActivity.png.
		try (FileOutputStream o = new FileOutputStream(new File(dir, String.format("%02d-%s.png", ++shots, name)))) {
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
	}

	private static void texts(View v, List<String> out) {
		// Hidden or gone subtrees are skipped along with empty texts, so only visible content is
		// printed.
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i), out);
	}
}
