/*
 * Walks from a location fix to nearby stations, the map of them, the lines through one station and
 * a line's detail. A test location and a saved city 0371 are set before the main screen is built,
 * so the screen gets a fix without asking for a city; each next screen is then built from the
 * intent its predecessor started, carrying the station or line as JSON extras. The nearby list
 * fills asynchronously, so its rows are awaited before reading. Without a fix, the station screen
 * finishes during setup.
 */
package com.ixvera.phonebus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.bean.config.AppConfig;
import com.talviria.bean.BusLineBase;
import com.zenmemex.phonebus.BusLineDetailActivity;
import com.zenmemex.phonebus.MapNearByActivity;
import com.zenmemex.phonebus.NearByLineActivity;
import com.zenmemex.phonebus.NearByStationActivity;
import com.zenmemex.phonebus.base.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

/** J13: nearby stations from the home tile, the lines through a station, the stations on the map. */
public class StationTest extends AppTest {

	/**
	 * Reads a laid-out child, so only rows already on screen can be used.
	 */
	private static String text(ListView list, int row, int id) {
		return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
	}

	@Test
	public void nearbyStationsListTheirLinesAndShowOnTheMap() {
		LocationClient.setTestLocation(34.7505, 113.6585, "郑州市");
		AppConfig.getSharedPreferences().edit().putString("cityno", "0371").putString("cityName", "郑州")
				.putString("cityinfo", "{\"cityid\":\"0371\",\"name\":\"郑州\"}").commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		later(1000);
		assertEquals(34.7505, AppConfig.location.getLatitude(), 0);
		// Drains every intent the main screen started during setup, so the next started(main)
		// returns the one from the nearby tile.
		while (started(main) != null)
			;
		main.findViewById(R.id.liclue2).performClick();
		NearByStationActivity near = Robolectric.buildActivity(NearByStationActivity.class, started(main)).setup().get();
		ListView stations = near.findViewById(R.id.listview1);
		await(() -> stations.getChildCount() > 0);
		// The adapter holds nine stations even though fewer children may be laid out.
		assertEquals(9, stations.getAdapter().getCount());
		assertEquals("中心广场", text(stations, 0, R.id.text1));
		assertEquals("2路", text(stations, 1, R.id.text2));

		// the map shows a marker for each station and one for the rider
		click(near, R.id.title_right);
		MapNearByActivity map = Robolectric.buildActivity(MapNearByActivity.class, started(near)).setup().get();
		BaiduMap baidu = ((MapView) map.findViewById(R.id.bmapView)).getMap();
		List<Overlay> marks = baidu.getOverlays();
		// Ten overlays: one marker for each of the nine stations plus the rider; the first station
		// marker sits at latitude 34.75 while the map is centred on the fix's longitude 113.6585.
		assertEquals(10, marks.size());
		Marker first = (Marker) marks.get(0);
		assertEquals(34.75, first.getPosition().latitude, 1e-9);
		assertEquals(113.6585, baidu.getMapStatus().target.longitude, 1e-9);
		// The marker listener is called directly, as a tap would, and the started intent carries
		// that station's JSON with its station_name.
		baidu.getOnMarkerClickListener().onMarkerClick(first);
		assertEquals("中心广场", JSON.parseObject(started(map).getStringExtra("station")).getString("station_name"));

		// a station opens the lines through it, a line its detail
		stations.performItemClick(stations.getChildAt(1), 1, 1);
		Intent next = started(near);
		assertEquals(NearByLineActivity.class.getName(), next.getComponent().getClassName());
		NearByLineActivity lines = Robolectric.buildActivity(NearByLineActivity.class, next).setup().get();
		ListView list = lines.findViewById(R.id.listview1);
		await(() -> list.getChildCount() > 0);
		assertEquals("附近共有4条线路", ((TextView) lines.findViewById(R.id.text)).getText().toString());
		assertEquals("2路", text(list, 2, R.id.text));
		assertEquals("北环路", text(list, 2, R.id.text2));
		list.performItemClick(list.getChildAt(3), 3, 3);
		next = started(lines);
		assertEquals(BusLineDetailActivity.class.getName(), next.getComponent().getClassName());
		BusLineBase line = JSON.parseObject(next.getStringExtra("line"), BusLineBase.class);
		assertEquals("2", line.line_no);
		assertEquals("0", line.is_up_down);
	}

	@Test
	public void withoutAFixTheStationScreenCloses() {
		// No test location is set here, so the screen has no fix and finishes in setup.
		NearByStationActivity near = Robolectric.buildActivity(NearByStationActivity.class).setup().get();
		assertTrue(near.isFinishing());
	}
}
