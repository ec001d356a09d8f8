/*
 * Robolectric tests of transfer planning on the transfer tab. main() stores the 郑州 city settings
 * and a fixed location, then opens that tab; query() and pickOne() open a StationQuery from a
 * field's tap, and pick() feeds the chosen row back to MainActivity with receiveResult, as the
 * system would. Tapping changequery starts an intent that the tests follow by building each next
 * activity from the intent the previous one started: SearchListActivity, then
 * SearchLineInfoActivity, then MapSearchInfoActivity. The tests share the server store and the
 * app's preferences and database (search history, picked stations), and the paging test restores
 * the stations it adds in a finally block.
 */
package com.ixvera.phonebus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.MapView;
import com.bean.config.AppConfig;
import com.busserver.Store;
import com.db.DB111;
import com.zenmemex.phonebus.MapSearchInfoActivity;
import com.zenmemex.phonebus.SearchLineInfoActivity;
import com.zenmemex.phonebus.SearchListActivity;
import com.zenmemex.phonebus.base.MainActivity;
import com.zenmemex.phonebus.huancheng.MapChoiceActivity;
import com.zenmemex.util.PreferenceUtils;
import com.zenmemex.view.StationQuery;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** J14: transfer planning on the second tab, from the fix or a picked point to a picked point. */
public class TransferTest extends AppTest {

	@Test
	public void plansARouteFromTheFixToAStationFoundByName() {
		// With no start picked, the start is the fix that main() sets (34.7505, named 郑州市), which
		// the slat and sname extras check further down.
		MainActivity main = main();
		StationQuery query = query(main, R.id.etext);
		type(query, R.id.text, "路口");
		ListView found = query.findViewById(R.id.hcstationlist);
		// The adapter is null until the first search answer arrives, hence the null guard; "路口"
		// matches three stations, and row 1 is 东风路口.
		await(() -> found.getAdapter() != null && found.getAdapter().getCount() == 3);
		pick(main, query, 1);
		assertEquals("东风路口", shown(main, R.id.etext));

		tap(main, R.id.changequery);
		// started() gives the intent that the tap asked to start, and the next line builds
		// SearchListActivity from it as the app would be launched.
		Intent search = started(main);
		assertEquals(34.7505, search.getDoubleExtra("slat", 0), 1e-9);
		assertEquals("郑州市", search.getStringExtra("sname"));
		Activity routes = Robolectric.buildActivity(SearchListActivity.class, search).setup().get();
		later(100);
		for (int tab : new int[] { R.id.tv_guid1, R.id.tv_guid2, R.id.tv_guid3, R.id.tv_guid4 }) {
			// The shadow keeps the latest toast, so it is reset before each tab to make sure
			// toast() reads that tab's own plan result and not the one before.
			ShadowToast.reset();
			click(routes, tab);
			later(10);
			assertEquals("路径规划成功！", toast());
		}
		ListView list = routes.findViewById(R.id.listView1);
		assertEquals(1, list.getCount());
		View row = list.getChildAt(0);
		// Distance and time sit in two views; they are joined with a space to check both at once.
		assertEquals("1.2Km 约17.1分钟", ((TextView) row.findViewById(R.id.t1)).getText() + " " + ((TextView) row.findViewById(R.id.t2)).getText());
		// Clicking the row's line1 view starts the step screen, whose intent started(routes) picks
		// up below.
		row.findViewById(R.id.line1).performClick();

		SearchLineInfoActivity info = Robolectric.buildActivity(SearchLineInfoActivity.class, started(routes)).setup().get();
		later(600);
		ListView steps = info.findViewById(R.id.listview);
		String step = ((TextView) steps.getChildAt(0).findViewById(R.id.text)).getText().toString();
		// A pattern rather than a fixed text, because only the shape of the walking step is
		// checked and the metres may vary.
		assertTrue(step, step.matches("从起点步行\\d+米到达终点"));
		click(info, R.id.title_right);

		MapSearchInfoActivity map = Robolectric.buildActivity(MapSearchInfoActivity.class, started(info)).setup().get();
		assertEquals(3, ((MapView) map.findViewById(R.id.bmapView)).getMap().getOverlays().size());

		// a relayout asks for the step again; the one step runs from the start to the end
		ViewGroup again = (ViewGroup) steps.getAdapter().getView(0, null, steps);
		// The first child row names the start (the fix's name) and the last child names the end,
		// so the single step spans the whole route.
		assertEquals("郑州市", ((TextView) again.getChildAt(0).findViewById(R.id.text1)).getText().toString());
		assertEquals("东风路口", ((TextView) again.getChildAt(again.getChildCount() - 1).findViewById(R.id.text1)).getText().toString());
		click(info, R.id.title_left);
		assertTrue(info.isFinishing());
	}

	@Test
	public void theRoutesOutliveARotation() {
		MainActivity main = main();
		pickOne(main, R.id.etext, "东站");
		tap(main, R.id.changequery);
		// The controller is kept so the activity can be recreated, which destroys it and builds a
		// new instance as a rotation does.
		ActivityController<SearchListActivity> routes = Robolectric.buildActivity(SearchListActivity.class, started(main)).setup();
		routes.recreate();
		later(100);
		// Exactly one fragment after recreation: the rebuilt activity must reuse the restored
		// fragment rather than add a second one, and its list must still hold the one route.
		assertEquals(1, routes.get().getSupportFragmentManager().getFragments().size());
		assertEquals(1, ((ListView) routes.get().findViewById(R.id.listView1)).getCount());
	}

	@Test
	public void searchWantsBothEndsAndACancelledPickLeavesTheEndUnset() {
		MainActivity main = main();
		tap(main, R.id.changequery);
		// Neither end is set, so the search only toasts and starts nothing.
		assertEquals("请选择起点和终点", toast());
		assertNull(started(main));

		StationQuery query = query(main, R.id.etext);
		// tvqx cancels the query; its result is still handed back like a pick, and the end must
		// stay unset, so a second search also starts nothing.
		click(query, R.id.tvqx);
		shadowOf(main).receiveResult(query.getIntent(), shadowOf(query).getResultCode(), shadowOf(query).getResultIntent());
		tap(main, R.id.changequery);
		assertNull(started(main));
		// The history preference was never written, so the lookup falls back to its default
		// argument.
		assertEquals("", PreferenceUtils.getPrefString(main, "SearchInfo", ""));
	}

	@Test
	public void aPointPickedOnTheMapSwapsWithTheEnd() {
		MainActivity main = main();
		tap(main, R.id.tv1);
		Intent intent = started(main);
		// tv1 opens the map picker; title_right1 confirms its current point, which lies near the
		// fix, hence the "北纬34.7" name and the 34.75 end latitude later.
		MapChoiceActivity choice = Robolectric.buildActivity(MapChoiceActivity.class, intent).setup().get();
		click(choice, R.id.title_right1);
		later(100);
		shadowOf(main).receiveResult(intent, shadowOf(choice).getResultCode(), shadowOf(choice).getResultIntent());
		String named = shown(main, R.id.stext);
		assertTrue(named, named.startsWith("北纬34.7"));
		// the rider moves on: the picked start stays
		LocationClient.setTestLocation(34.80, 113.70, "郑州市");
		// Waits long enough for the new location to arrive; a picked start must not be replaced by
		// the moving fix.
		later(4000);
		assertEquals(named, shown(main, R.id.stext));
		pickOne(main, R.id.etext, "东站");

		// ivhc swaps the two ends, so the station becomes the start and the map point becomes the
		// end, as the extras then show.
		tap(main, R.id.ivhc);
		assertEquals("东站", shown(main, R.id.stext));
		assertEquals(named, shown(main, R.id.etext));
		tap(main, R.id.changequery);
		Intent search = started(main);
		Store.Station east = server.store().city("0371").station("东站");
		assertEquals(east.lat, search.getDoubleExtra("slat", 0), 1e-9);
		assertEquals(34.75, search.getDoubleExtra("elat", 0), 0.01);
		assertEquals(named, search.getStringExtra("ename"));
	}

	@Test
	public void searchHistoryKeepsEachPairOnceReopensItAndClears() {
		MainActivity main = main();
		pickOne(main, R.id.etext, "东站");
		tap(main, R.id.changequery);
		started(main);
		// The same pair is searched twice; the history must still hold it once.
		tap(main, R.id.changequery);
		started(main);

		ListView history = main.secondFragment.getView().findViewById(R.id.lineslist);
		assertEquals(1, history.getAdapter().getCount());
		// Tapping the history row starts SearchListActivity again with the stored pair's extras,
		// start from the fix and end at 东站.
		shadowOf(history).performItemClick(0);
		Intent again = started(main);
		assertEquals(SearchListActivity.class.getName(), again.getComponent().getClassName());
		assertEquals("东站", again.getStringExtra("ename"));
		assertEquals(34.7505, again.getDoubleExtra("slat", 0), 1e-9);

		tap(main, R.id.tvDesc);
		assertEquals(0, history.getAdapter().getCount());
		assertEquals(View.GONE, main.secondFragment.getView().findViewById(R.id.tvDesc).getVisibility());
		// Clearing writes an empty JSON array rather than removing the key, and hides the clear
		// button (tvDesc).
		assertEquals("[]", PreferenceUtils.getPrefString(main, "SearchInfo", ""));
	}

	@Test
	public void pickedStationsAreListedNewestFirstOnceAndCleared() {
		MainActivity main = main();
		// 东站 is picked twice; the history must list it once, at the top, because it is the newest
		// pick.
		for (String name : new String[] { "东站", "南湖", "东站" }) {
			pickOne(main, R.id.etext, name);
		}
		// The start field's query shows the same history as the end field's picks.
		StationQuery query = query(main, R.id.stext);
		ListView list = query.findViewById(R.id.hcstationlist);
		assertEquals(3, list.getCount());
		assertEquals("东站", row(list, 0));
		assertEquals("南湖", row(list, 1));
		// The last row is the clear entry, not a station, so two picked stations give three rows.
		assertEquals("清空搜索历史", row(list, 2));
		pick(main, query, 1);
		assertEquals("南湖", shown(main, R.id.stext));

		query = query(main, R.id.stext);
		list = query.findViewById(R.id.hcstationlist);
		// Row 2 is the clear entry; it asks for confirmation, and the positive button empties both
		// the list and the stored stations for the current city.
		shadowOf(list).performItemClick(2);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		later(10);
		assertEquals(0, list.getCount());
		assertEquals(0, new DB111(main).getzdlist(AppConfig.getSharedPreferences().getString("cityinfo", "")).getCount());
	}

	@Test
	public void stationSearchLoadsTheNextPageAtTheEndOfTheList() {
		List<Store.Station> stations = server.store().city("0371").stations;
		// Twelve extra stations 测试站0..测试站11 at latitudes 34.70 to 34.81; the first page shows 10,
		// so two more must come from the next page.
		for (int i = 0; i < 12; i++) {
			Store.Station st = new Store.Station();
			st.name = "测试站" + i;
			st.lat = 34.7 + i / 100.0;
			st.lng = 113.6;
			stations.add(st);
		}
		try {
			MainActivity main = main();
			StationQuery query = query(main, R.id.etext);
			type(query, R.id.text, "测试站");
			ListView found = query.findViewById(R.id.hcstationlist);
			await(() -> found.getAdapter() != null && found.getAdapter().getCount() == 10);
			// Selecting row 9 puts the end of the first page in view, and the idle scroll event
			// then asks for the next page.
			found.setSelection(9);
			later(100);
			shadowOf(found).getOnScrollListener().onScrollStateChanged(found, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			await(() -> found.getAdapter().getCount() == 12);
			assertEquals("测试站11", row(found, 11));
		} finally {
			// Runs even if an assertion fails, so the added stations do not stay in the city's
			// station list.
			stations.removeIf(st -> st.name.startsWith("测试站"));
		}
	}

	@Test
	public void theStationListShowsOnlyTheNewestTextsAnswer() {
		MainActivity main = main();
		StationQuery query = query(main, R.id.etext);
		ListView found = query.findViewById(R.id.hcstationlist);
		// Two searches typed one after the other; the first answer (one row for 东站) must not
		// replace the list for the newer text.
		type(query, R.id.text, "东站");
		type(query, R.id.text, "路口");
		await(() -> found.getAdapter() != null && found.getAdapter().getCount() == 3);
		long listed = System.currentTimeMillis();
		// Waits another half second after the three rows appear to be sure no older answer lands
		// late.
		await(() -> System.currentTimeMillis() > listed + 500);
		assertEquals(3, found.getCount());
		pick(main, query, 1);

		// the history has no next page: scrolling to its end searches nothing
		query = query(main, R.id.etext);
		ListView history = query.findViewById(R.id.hcstationlist);
		later(100);
		shadowOf(history).getOnScrollListener().onScrollStateChanged(history, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		long scrolled = System.currentTimeMillis();
		await(() -> System.currentTimeMillis() > scrolled + 500);
		// The history holds the picked 东风路口 plus the clear row; an idle scroll at its end must not
		// load a station page.
		assertEquals(2, history.getCount());
		assertEquals("东风路口", row(history, 0));
	}

	/** the main screen in 郑州 with a fix near many stations, on the transfer tab */
	private static MainActivity main() {
		// commit() writes synchronously, so MainActivity reads city 0371 and its server settings
		// as soon as it is built.
		AppConfig.getSharedPreferences().edit().putString("cityno", "0371").putString("cityName", "郑州")
				.putString("cityinfo", "{\"cityid\":\"0371\",\"ip\":\"bus-server.example\",\"name\":\"郑州\",\"port\":8100}")
				.putString("ip", "bus-server.example").putInt("port", 8100).commit();
		LocationClient.setTestLocation(34.7505, 113.6585, "郑州市");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Gives the activity time to start up and receive the test location before the tab is
		// switched.
		later(1000);
		// radio1 switches to the transfer tab, whose views the helpers reach through
		// secondFragment.
		click(main, R.id.radio1);
		return main;
	}

	private static StationQuery query(MainActivity main, int field) {
		tap(main, field);
		return Robolectric.buildActivity(StationQuery.class, started(main)).setup().get();
	}

	/** searches the name for the field and picks the one station found */
	private static void pickOne(MainActivity main, int field, String name) {
		StationQuery query = query(main, field);
		type(query, R.id.text, name);
		ListView found = query.findViewById(R.id.hcstationlist);
		// Exactly one match, so row 0 is the named station.
		await(() -> found.getAdapter() != null && found.getAdapter().getCount() == 1);
		pick(main, query, 0);
	}

	/** taps a row of the station list and hands the answer back to the transfer tab */
	private static void pick(MainActivity main, StationQuery query, int i) {
		shadowOf((ListView) query.findViewById(R.id.hcstationlist)).performItemClick(i);
		// The query's own starting intent is passed as the request being answered, which is how
		// MainActivity tells which field asked.
		shadowOf(main).receiveResult(query.getIntent(), shadowOf(query).getResultCode(), shadowOf(query).getResultIntent());
	}

	private static String row(ListView list, int i) {
		// Builds the row fresh from the adapter instead of reading laid-out children, so any row
		// can be read, including ones not on screen.
		return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tvtitle)).getText().toString();
	}

	/** a tap on a view of the transfer tab */
	private static void tap(MainActivity main, int id) {
		main.secondFragment.getView().findViewById(id).performClick();
	}

	private static String shown(MainActivity main, int id) {
		return ((TextView) main.secondFragment.getView().findViewById(id)).getText().toString();
	}
}
