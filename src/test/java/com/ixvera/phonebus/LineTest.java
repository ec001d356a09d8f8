/*
 * Tests a line's detail screen and its map. It covers the stations with the buses at them, the
 * wait panel for a station, switching direction, the 15-second bus refresh, the bus markers on the
 * station strip, and the route and markers on the map. moveBus changes bus positions in the
 * store's city 0371 and records each bus's first position in moved. The @After method restores
 * those positions so later tests see the store as it was seeded. open builds the detail screen
 * from a line JSON extra and keeps its controller, so the map test can destroy that screen as
 * well.
 */
package com.ixvera.phonebus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.bean.config.AppConfig;
import com.busserver.Store;
import com.zenmemex.phonebus.BusLineDetailActivity;
import com.zenmemex.phonebus.MapLineActivity;
import com.zenmemex.phonebus.base.MainActivity;
import com.zenmemex.service.NoticeService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;

/** J10 a line's stations and buses, J11 the line on the map. */
public class LineTest extends AppTest {
	/**
	 * Maps each bus number to its first station and is_stop. putIfAbsent keeps these first values
	 * however many times the bus is moved.
	 */
	private final Map<Integer, int[]> moved = new HashMap<Integer, int[]>();
	private ActivityController<BusLineDetailActivity> detail;

	@Before
	public void mainRan() {
		// the main screen has bound the reminder service and located the rider
		AppConfig.noticeService = Robolectric.buildService(NoticeService.class).create().get();
		LocationClient.setTestLocation(34.7505, 113.6585, "郑州市");
		later(4000); // the location service's next scan
	}

	@After
	public void busesBack() {
		for (Map.Entry<Integer, int[]> e : moved.entrySet())
			moveBus(e.getKey(), e.getValue()[0], e.getValue()[1]);
	}

	/**
	 * Defaults isStop to 1, meaning the bus stands at the station.
	 */
	private void moveBus(int no, int station) {
		moveBus(no, station, 1);
	}

	/** isStop 0: on its way from the station, 1: at it; at the first station the bus is in the depot */
	private void moveBus(int no, int station, int isStop) {
		synchronized (server.store()) {
			for (Store.Line l : server.store().city("0371").lines)
				for (Store.Bus b : l.buses)
					if (b.bus_no == no) {
						// Only the first move of a bus records its old position, so busesBack
						// restores the seeded one.
						moved.putIfAbsent(no, new int[] { b.station, b.is_stop });
						b.station = station;
						b.is_stop = isStop;
					}
		}
	}

	private BusLineDetailActivity open(String no) {
		// The extra is the line's JSON with is_up_down "1"; the screen reads the line number and
		// name from it.
		Intent i = new Intent().putExtra("line", "{\"line_no\":\"" + no + "\",\"line_name\":\"" + no + "路\",\"is_up_down\":\"1\"}");
		detail = Robolectric.buildActivity(BusLineDetailActivity.class, i).setup();
		return detail.get();
	}

	/** the stations shown, each with the bus standing at it ("建设路口:101") */
	private static String stations(Activity d) {
		// Joins the station names with spaces and adds ":" and the bus number where num1 is
		// visible and not empty.
		LinearLayout line = d.findViewById(R.id.line);
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < line.getChildCount(); i++) {
			TextView bus = line.getChildAt(i).findViewById(R.id.num1);
			b.append(((TextView) line.getChildAt(i).findViewById(R.id.text1)).getText());
			if (bus.getVisibility() == View.VISIBLE && bus.length() > 0)
				b.append(':').append(bus.getText());
			b.append(' ');
		}
		return b.toString().trim();
	}

	@Test
	public void showsBothDirectionsWithTheirBusesAndTheWaitAtAStation() {
		BusLineDetailActivity d = open("1");
		// "(最近)" appears on one station only; the location set before each test is the only
		// location these checks have.
		String up = "西郊公园 建设路口:101 人民公园 二七广场 中心广场(最近) 紫荆山 东风路口 东站";
		await(() -> stations(d).equals(up));
		assertEquals("1路", text(d, R.id.title_mid));
		assertEquals("西郊公园", text(d, R.id.from));
		assertEquals("东站", text(d, R.id.to));
		assertEquals("首末班  05:30-23:00", text(d, R.id.time));
		assertEquals("票价：1.00元", text(d, R.id.price));
		assertEquals("因道路施工，1路上行暂不停靠建设路口站", text(d, R.id.notice));
		assertEquals("到站  1", text(d, R.id.instationnum));
		assertEquals("途中  1", text(d, R.id.outstanum));

		// at 建设路口 bus 101 stands
		((LinearLayout) d.findViewById(R.id.line)).getChildAt(1).findViewById(R.id.text1).performClick();
		// The panel is fetched once and read again after the next station tap, so the screen
		// refills the same content view.
		View panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals("即将到站", ((TextView) panel.findViewById(R.id.tvwaitmes1)).getText().toString());
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
		// at 紫荆山: bus 102 on its way from the station before is one stop away, 101 four stops, 2.6 km
		((LinearLayout) d.findViewById(R.id.line)).getChildAt(5).findViewById(R.id.text1).performClick();
		// Child 5 is the sixth station; bus 102 is one stop from it and 101 four stops and 2.6 km.
		assertEquals("紫荆山", ((TextView) panel.findViewById(R.id.tvtitle)).getText().toString());
		assertEquals("1", ((TextView) panel.findViewById(R.id.tvwaitmes1)).getText().toString());
		assertEquals("4", ((TextView) panel.findViewById(R.id.tvwaitmes2)).getText().toString());
		assertEquals("2.6公里", ((TextView) panel.findViewById(R.id.tvdistance2)).getText().toString());

		// the buses are asked for again every 15 s, and on refresh
		moveBus(101, 3);
		// 101 was moved to station 3, which is 人民公园, the third name, so station numbers count from
		// 1. The 15 s tick shows it there and cuts its stops to 紫荆山 from 4 to 3.
		later(15000);
		await(() -> stations(d).startsWith("西郊公园 建设路口 人民公园:101 "));
		assertEquals("3", ((TextView) panel.findViewById(R.id.tvwaitmes2)).getText().toString());
		moveBus(101, 4);
		// text5 refreshes at once, without waiting for the timer.
		click(d, R.id.text5);
		await(() -> stations(d).startsWith("西郊公园 建设路口 人民公园 二七广场:101 "));

		// text2 switches direction: the stations reverse, bus 103 shows at 紫荆山, and the notice is
		// hidden in this direction and shown again after switching back.
		click(d, R.id.text2);
		await(() -> stations(d).equals("东站 东风路口 紫荆山:103 中心广场(最近) 二七广场 人民公园 建设路口 西郊公园"));
		assertEquals("东站", text(d, R.id.from));
		assertEquals("西郊公园", text(d, R.id.to));
		assertEquals(View.GONE, d.findViewById(R.id.notice).getVisibility());
		click(d, R.id.text2);
		await(() -> stations(d).startsWith("西郊公园 建设路口 人民公园 二七广场:101 "));
		assertEquals(View.VISIBLE, d.findViewById(R.id.notice).getVisibility());
	}

	@Test
	public void aLineThatDidNotLoadComesOnReload() throws Exception {
		logIn("13800000002", "123456");
		Store.Line four = server.store().city("0371").line("4");
		four.line_no = "-";
		BusLineDetailActivity d = open("4");
		requests();
		four.line_no = "4";
		// a favourite tapped before the line is there asks nothing
		click(d, R.id.text1);
		click(d, R.id.text5);
		await(() -> stations(d).startsWith("动物园"));
	}

	@Test
	public void theStationStripMarksABusInTheDepotOnItsWayAndAtAStation() {
		MainActivity main = riderAtHome();
		ListView list = main.firstFragment.getView().findViewById(R.id.listView1);
		await(() -> list.getAdapter().getCount() > 2);
		assertEquals("2路", ((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.text)).getText().toString());
		list.performItemClick(null, 2, 2);
		BusLineDetailActivity d = Robolectric.buildActivity(BusLineDetailActivity.class, started(main)).setup().get();
		LinearLayout line = d.findViewById(R.id.line);
		// bus 201 in the depot, beside the first station, with its number
		await(() -> marked(line, 0, R.id.num41));
		// Station 1 with is_stop set is the depot, drawn with the num41 marker and the num4 label.
		assertEquals("201", number(line, 0, R.id.num4));
		int[] first = new int[2], second = new int[2];
		line.getChildAt(0).findViewById(R.id.stationnumber).getLocationInWindow(first);
		line.getChildAt(1).findViewById(R.id.stationnumber).getLocationInWindow(second);
		// Equal heights of the first two station numbers show that the depot marker does not push
		// the first station out of line.
		assertEquals(first[1], second[1]);

		// is_stop 0 at station 3 puts the bus on its way from that station: marker num22 and label
		// num2 at index 2.
		moveBus(201, 3, 0);
		click(d, R.id.text5);
		await(() -> marked(line, 2, R.id.num22));
		assertEquals("201", number(line, 2, R.id.num2));
		assertFalse(marked(line, 0, R.id.num41));
		// is_stop 1 at the same station switches the marker to num11.
		moveBus(201, 3, 1);
		click(d, R.id.text5);
		await(() -> marked(line, 2, R.id.num11));
		assertFalse(marked(line, 2, R.id.num22));
		// on from the station where it stood to the next
		moveBus(201, 4, 1);
		click(d, R.id.text5);
		await(() -> marked(line, 3, R.id.num11));
		assertEquals("201", number(line, 3, R.id.num1));
		assertFalse(marked(line, 2, R.id.num11));
		// The stretch after the station the bus has left is drawn without its line2 view.
		assertFalse(line.getChildAt(2).findViewById(R.id.line2).isShown());
	}

	/** the bus marker of a station is on screen with its picture */
	private static boolean marked(LinearLayout line, int station, int marker) {
		// The strip fills after a reply, so a missing child returns false and lets await keep
		// polling.
		if (line.getChildCount() <= station)
			return false;
		View v = line.getChildAt(station).findViewById(marker);
		// A marker counts only if shown, given a background and laid out with a nonzero width.
		return v.isShown() && v.getBackground() != null && v.getWidth() > 0;
	}

	/** the bus number shown beside a station's marker, "" when none shows */
	private static String number(LinearLayout line, int station, int id) {
		TextView t = line.getChildAt(station).findViewById(id);
		return t.isShown() ? t.getText().toString() : "";
	}

	/** the map's markers by their label ("人民公园" or a bus number) and position */
	private static Map<String, LatLng> markers(BaiduMap map) {
		// Only markers drawn from a view are kept, keyed by the text in that view; the rider's
		// marker uses a resource icon and is counted by located instead.
		Map<String, LatLng> m = new HashMap<String, LatLng>();
		for (Overlay o : map.getOverlays())
			if (o instanceof Marker && ((Marker) o).getIcon().view != null)
				m.put(((TextView) ((Marker) o).getIcon().view.findViewById(R.id.text)).getText().toString(),
						((Marker) o).getPosition());
		return m;
	}

	/** the rider's own markers on the map */
	private static int located(BaiduMap map) {
		int n = 0;
		for (Overlay o : map.getOverlays())
			if (o instanceof Marker && ((Marker) o).getIcon().resourceId == R.drawable.mylocation)
				n++;
		return n;
	}

	/**
	 * Returns the options of the first polyline on the map, or null if there is none.
	 */
	private static PolylineOptions route(BaiduMap map) {
		for (Overlay o : map.getOverlays())
			if (o.getOptions() instanceof PolylineOptions)
				return (PolylineOptions) o.getOptions();
		return null;
	}

	@Test
	public void theMapShowsTheRouteStationsAndMovingBuses() throws Exception {
		BusLineDetailActivity d = open("3");
		await(() -> stations(d).contains("人民公园:301"));
		click(d, R.id.title_right);
		Intent i = started(d);
		assertEquals(MapLineActivity.class.getName(), i.getComponent().getClassName());
		ActivityController<MapLineActivity> mc = Robolectric.buildActivity(MapLineActivity.class, i).setup();
		MapLineActivity m = mc.get();
		BaiduMap map = ((MapView) m.findViewById(R.id.bmapView)).getMap();

		// Seven route points match the seven stations, and the eight labelled markers are those
		// stations plus bus 301.
		assertEquals(7, route(map).getPoints().size());
		assertEquals(34.7690, route(map).getPoints().get(0).latitude, 1e-9);
		Map<String, LatLng> at = markers(map);
		assertEquals(8, at.size());
		assertEquals(113.6440, at.get("301").longitude, 1e-9);
		// Bus 301 stands at 人民公园, so its marker shares that station's longitude.
		assertEquals(at.get("人民公园").longitude, at.get("301").longitude, 1e-9);

		moveBus(301, 4);
		m.findViewById(R.id.title_right1).performClick();
		// After the refresh the bus shares 二七广场's longitude, and the counts of eight markers and
		// one rider marker show that old markers were replaced rather than added to.
		await(() -> markers(map).get("301").longitude == markers(map).get("二七广场").longitude);
		assertEquals(8, markers(map).size());
		assertEquals(1, located(map));
		moveBus(301, 5);
		later(15000);
		// Only the 15 s timer moves the bus to station 5 this time, and the route still has seven
		// points.
		await(() -> markers(map).get("301").latitude == markers(map).get("火车站").latitude);
		assertEquals(7, route(map).getPoints().size());

		// both screens left: their 15 s refresh ends
		long asked = requests();
		// The request count is taken before both screens are destroyed; a further 15 s must then
		// bring no request.
		mc.pause().stop().destroy();
		detail.pause().stop().destroy();
		later(15000);
		assertEquals(asked, requests());
	}
}
