/*
 * Drives MainActivity under Robolectric against the shared bus server, checking the user loaded at
 * startup, the location fix, the update dialog, the city check and the home tab's list of nearby
 * lines. Each test stores a chosen city with chooseCity and sets the location LocationClient will
 * report before it builds the activity, because the activity reads both while it starts. The
 * server answers on other threads, so results are polled with await. Started services and
 * activities are read back from the application's shadow queues.
 */
package com.ixvera.phonebus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baidu.location.LocationClient;
import com.bean.config.AppConfig;
import com.busserver.BusServer;
import com.talviria.bean.BusLineBase;
import com.zenmemex.phonebus.BusLineDetailActivity;
import com.zenmemex.phonebus.CityChoiceActivity;
import com.zenmemex.phonebus.SearchActivity;
import com.zenmemex.phonebus.base.MainActivity;
import com.zenmemex.service.LocationService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** J2 the main shell and J12 the home tab's nearby lines. */
public class MainTest extends AppTest {

	/** what CityChoiceActivity stores for a city of the server's list */
	static void chooseCity(String cityid, String name) {
		// All five preferences go in one commit, which writes synchronously, so the activity sees
		// the city, host, port and cityinfo JSON together. The host and port come from the running
		// server, so the app's requests reach it.
		AppConfig.getSharedPreferences().edit().putString("cityno", cityid).putString("ip", BusServer.host())
				.putInt("port", server.port()).putString("cityName", name)
				.putString("cityinfo", "{\"cityid\":\"" + cityid + "\",\"name\":\"" + name + "\"}").commit();
	}

	private MainActivity main() {
		// setup runs create, start and resume; the later(1000) call then lets a second of the
		// startup's scheduled work pass before a test looks at the screen.
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		later(1000);
		return m;
	}

	private static Intent nextService() {
		// Each call removes the oldest queued start request, so a loop over it drains the queue
		// and later reads see only newer starts; null means the queue is empty.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
	}

	@Test
	public void mainScreenLoadsUserLocatesAndOffersTheUpdate() {
		chooseCity("0371", "郑州");
		// A saved user id of 2 makes startup load that user from the server, whose nickname is 张三.
		AppConfig.getSharedPreferences().edit().putString("userid", "2").commit();
		LocationClient.setTestLocation(34.7505, 113.6585, "郑州市");
		MainActivity m = main();
		// The user details arrive asynchronously, so the test waits for the user type before it
		// reads either field.
		await(() -> AppConfig.userType != null);
		assertEquals("张三", AppConfig.user.getNickname());
		assertEquals("普通用户", AppConfig.userType.typeName);
		assertEquals("张三", ((TextView) m.fourFrament.getView().findViewById(R.id.name)).getText().toString());

		// the location service runs and its fix reaches the main screen, in the chosen city
		boolean located = false;
		// The loop drains every queued start and ORs the matches, so located stays true once any
		// start targets LocationService, whatever its position in the queue.
		for (Intent i; (i = nextService()) != null;)
			located |= LocationService.class.getName().equals(i.getComponent().getClassName());
		assertTrue(located);
		await(() -> AppConfig.location != null);
		assertEquals(34.7505, AppConfig.location.getLatitude(), 1e-9);
		// No city popup appears, because the fix's city 郑州市 matches the chosen city 郑州; the next
		// test shows the opposite case.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());

		// With the store's default version the app offers an update; the next test lowers that
		// version and no dialog appears.
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(update.isShowing());
		assertEquals("检测到新版本，请更新版本", shadowOf(update).getTitle().toString());
		assertTrue(shadowOf(update).getMessage().toString().startsWith("1. 实时公交更准确"));

		ViewPager vp = m.findViewById(R.id.vp);
		// Three pages. radio1 selects index 1 and radio3 index 2, and the link also runs the other
		// way: moving the pager to page 1 checks radio1.
		assertEquals(3, vp.getAdapter().getCount());
		m.radio1.performClick();
		assertEquals(1, vp.getCurrentItem());
		m.radio3.performClick();
		assertEquals(2, vp.getCurrentItem());
		vp.setCurrentItem(1);
		assertTrue(m.radio1.isChecked());
	}

	@Test
	public void locatedInAnotherCityOffersTheCityChoiceAndNoOlderVersionIsOffered() {
		// The lowered version is put back in the finally block so that a failed assertion does not
		// leave it for the other tests on the server.
		server.store().version.version = "1.0";
		try {
			chooseCity("0379", "洛阳");
			// The chosen city is 洛阳 but the fix reports 郑州市, so startup shows a popup naming the
			// located city.
			LocationClient.setTestLocation(34.7505, 113.6585, "郑州市");
			MainActivity m = main();
			await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
			PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			View v = pop.getContentView();
			assertEquals("经检测，您当前所在的城市为：郑州市", ((TextView) v.findViewById(R.id.text2)).getText().toString());
			// Tapping text4 dismisses the popup and starts the city choice screen.
			v.findViewById(R.id.text4).performClick();
			assertFalse(pop.isShowing());
			assertEquals(CityChoiceActivity.class.getName(), started(m).getComponent().getClassName());
			// await has no plain sleep, so a deadline 500 ms ahead makes it wait that long for the
			// version answer; after that, no alert dialog may exist.
			long end = System.currentTimeMillis() + 500;
			await(() -> System.currentTimeMillis() > end); // the version's answer is in
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
		} finally {
			server.store().version.version = "1.1";
		}
	}

	@Test
	public void withoutNetworkAndGpsTheLocationSettingsAreOffered() {
		chooseCity("0371", "郑州");
		Context app = RuntimeEnvironment.getApplication();
		// With no active network and GPS disabled, startup shows the settings dialog, and the loop
		// below checks that none of the queued starts is LocationService.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		MainActivity m = main();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		assertEquals("定位服务已关闭，请打开GPS服务", ((TextView) d.findViewById(R.id.text)).getText().toString());
		for (Intent i; (i = nextService()) != null;)
			assertFalse(LocationService.class.getName().equals(i.getComponent().getClassName()));
		// Clicking esc closes the dialog and starts the system's location-source settings screen.
		d.findViewById(R.id.esc).performClick();
		assertFalse(d.isShowing());
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, started(m).getAction());
	}

	@Test
	public void homeListsTheLinesNearTheFixNearestFirst() {
		chooseCity("0371", "郑州");
		LocationClient.setTestLocation(34.7505, 113.6585, "郑州市");
		MainActivity m = main();
		View home = m.firstFragment.getView();
		ListView list = home.findViewById(R.id.listView1);
		await(() -> list.getAdapter().getCount() > 0);
		// Each line appears twice, once per direction, and lines nearer the fix come first, so 4路
		// precedes 3路 at this point.
		assertEquals("1路 1路 2路 2路 4路 4路 3路 3路", names(list));
		assertEquals("郑州", ((TextView) home.findViewById(R.id.title_left)).getText().toString());

		// Position 1 is the second row, 1路 in direction 0, whose first station is 东站. The detail
		// screen receives the whole line as JSON in the line extra.
		list.performItemClick(list, 1, 1);
		Intent detail = started(m);
		assertEquals(BusLineDetailActivity.class.getName(), detail.getComponent().getClassName());
		BusLineBase line = JSON.parseObject(detail.getStringExtra("line"), BusLineBase.class);
		assertEquals("1", line.line_no);
		assertEquals("0", line.is_up_down);
		assertEquals("东站", line.station_first);

		home.findViewById(R.id.title_left).performClick();
		assertEquals(CityChoiceActivity.class.getName(), started(m).getComponent().getClassName());
		home.findViewById(R.id.title_mid).performClick();
		assertEquals(SearchActivity.class.getName(), started(m).getComponent().getClassName());

		// the rider walks to 南湖: the location service's next fix brings that place's lines
		LocationClient.setTestLocation(34.7300, 113.6470, "郑州市");
		// The location service takes its next fix within 4.5 s. At the new point only the two
		// directions of 4路 are near, so the list shrinks to them.
		later(4500);
		await(() -> names(list).equals("4路 4路"));
	}

	private static String names(ListView list) {
		// Joins each item's line_name with a trailing space and trims the last one, so an empty
		// adapter gives "".
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			b.append(((BusLineBase) list.getAdapter().getItem(i)).line_name).append(' ');
		return b.toString().trim();
	}
}
