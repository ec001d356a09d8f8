/*
 * Drives the city-choice screen under Robolectric and checks that a city picked from the grid or
 * from the located-city label is written to the shared preferences, with the test server's host
 * and port, and that later screens then use it. The first test also checks that back is refused
 * before any city is chosen and allowed after one is. The second test changes the test location
 * between checks and advances the clock so the open screen locates again. It then destroys the
 * screen to show that locating stops.
 */
package com.ixvera.phonebus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.bean.config.AppConfig;
import com.busserver.BusServer;
import com.talviria.bean.CityInfo;
import com.baidu.location.LocationClient;
import com.zenmemex.phonebus.CityChoiceActivity;
import com.zenmemex.phonebus.SearchActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** J3: choosing the city whose server the app then talks to. */
public class CityTest extends AppTest {

	@Test
	public void pickedCityIsStoredAndLaterCallsGoToItsServer() {
		CityChoiceActivity a = Robolectric.buildActivity(CityChoiceActivity.class).setup().get();
		ListView grid = a.findViewById(R.id.grid);
		// The grid fills from a server reply, so the test waits for both cities before it reads
		// index 1.
		await(() -> grid.getAdapter().getCount() == 2);
		assertEquals("洛阳", ((CityInfo) grid.getAdapter().getItem(1)).name);

		// no city yet: neither the back key nor the title's back leaves
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		click(a, R.id.title_left);
		assertFalse(a.isFinishing());
		assertEquals("请选择城市", toast());

		// Position 1 is the second city, named in the assertion above. Clicking it finishes the
		// screen and stores the city's number, name, server address and its JSON record.
		grid.performItemClick(grid, 1, 1);
		assertTrue(a.isFinishing());
		SharedPreferences p = AppConfig.getSharedPreferences();
		assertEquals("0379", p.getString("cityno", ""));
		assertEquals("洛阳", p.getString("cityName", ""));
		// Host and port must match the running test server, because calls made after this point
		// are addressed from these two values.
		assertEquals(BusServer.host(), p.getString("ip", ""));
		assertEquals(server.port(), p.getInt("port", 0));
		assertTrue(p.getString("cityinfo", "").contains("\"cityid\":\"0379\""));

		// the search now finds the chosen city's stations
		SearchActivity s = Robolectric.buildActivity(SearchActivity.class).setup().get();
		// Typing the city name into the title field runs a station search, and a single result
		// shows that the request reached the server stored above.
		type(s, R.id.title_mid, "洛阳");
		ListView list = s.findViewById(R.id.listView1);
		await(() -> list.getAdapter().getCount() == 1);

		// with a city chosen, back leaves the city list
		CityChoiceActivity b = Robolectric.buildActivity(CityChoiceActivity.class).setup().get();
		click(b, R.id.title_left);
		assertTrue(b.isFinishing());
	}

	@Test
	public void tappingTheLocatedCityPicksItOnlyWhenItIsOpen() {
		// The first location is in a city the server does not serve, so tapping the label must
		// only toast and leave cityno empty.
		LocationClient.setTestLocation(39.9, 116.4, "北京市");
		ActivityController<CityChoiceActivity> screen = Robolectric.buildActivity(CityChoiceActivity.class).setup();
		CityChoiceActivity a = screen.get();
		ListView grid = a.findViewById(R.id.grid);
		await(() -> grid.getAdapter().getCount() == 2);
		TextView located = a.findViewById(R.id.tvloactioncity);
		assertEquals("北京市", located.getText().toString());
		located.performClick();
		assertEquals("该城市未开通", toast());
		assertFalse(a.isFinishing());
		assertEquals("", AppConfig.getSharedPreferences().getString("cityno", ""));

		LocationClient.setTestLocation(34.68, 112.44, "洛阳市");
		// Advancing the clock 1000 ms lets the location client report the new position to the
		// still-open screen, which updates the label.
		later(1000);
		assertEquals("洛阳市", located.getText().toString());
		located.performClick();
		assertTrue(a.isFinishing());
		assertEquals("0379", AppConfig.getSharedPreferences().getString("cityno", ""));
		assertEquals("洛阳", AppConfig.getSharedPreferences().getString("cityName", ""));

		// the closed screen no longer locates
		screen.destroy();
		// The screen is already destroyed when this third location is set, so the label keeping
		// the second city's name shows that it no longer receives updates.
		LocationClient.setTestLocation(34.7505, 113.6585, "郑州市");
		later(1000);
		assertEquals("洛阳市", located.getText().toString());
	}
}
