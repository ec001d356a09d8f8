/*
 * Runs the launcher in its two states. On a first run it starts the guide pager and finishes, and
 * a click on the guide's last page starts the main screen. On a later run, with isfirstload false
 * and a saved login, the launcher logs in again, stores the userid, then starts the main screen
 * after a delay; that main screen, with no city saved, starts the city chooser.
 */
package com.ixvera.phonebus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.bean.config.AppConfig;
import com.zenmemex.phonebus.APPStartActivity;
import com.zenmemex.phonebus.CityChoiceActivity;
import com.zenmemex.phonebus.FirstLoadActivity;
import com.zenmemex.phonebus.base.MainActivity;
import com.zenmemex.util.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

/** J1: the launcher's first run and a later run with a saved login. */
public class StartTest extends AppTest {

	@Test
	public void firstRunShowsTheGuideWhichLeadsToTheMainScreen() {
		APPStartActivity start = Robolectric.buildActivity(APPStartActivity.class).setup().get();
		Intent next = started(start);
		assertEquals(FirstLoadActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(start.isFinishing());

		FirstLoadActivity guide = Robolectric.buildActivity(FirstLoadActivity.class, next).setup().get();
		ViewPager pager = guide.findViewById(R.id.viewPager);
		// Jumping to the last page before clicking means the pager's last child is that page's
		// view.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		shadowPager(pager).performClick();
		assertEquals(MainActivity.class.getName(), started(guide).getComponent().getClassName());
	}

	private static android.view.View shadowPager(ViewPager pager) {
		return pager.getChildAt(pager.getChildCount() - 1);
	}

	@Test
	public void laterRunLogsInAgainAndOpensTheMainScreen() {
		PreferenceUtils.setPrefBoolean(AppConfig.context, "isfirstload", false);
		saveLogin("13800000002", "123456");
		APPStartActivity start = Robolectric.buildActivity(APPStartActivity.class).setup().get();
		await(() -> AppConfig.user != null);
		assertEquals("2", AppConfig.getSharedPreferences().getString("userid", ""));
		Intent next = null;
		// The main screen is started after a delay, so up to ten one-second steps are run,
		// checking for a started intent after each; the test fails if none comes within them.
		for (int i = 0; i < 10 && next == null; i++) {
			later(1000);
			next = started(start);
		}
		assertNotNull(next);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

		// no city chosen yet: the main screen asks for one
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		// No cityno was saved in this test, so half a second after setup the main screen starts
		// the city chooser.
		later(500);
		assertEquals(CityChoiceActivity.class.getName(), started(main).getComponent().getClassName());
	}
}
