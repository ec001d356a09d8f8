/*
 * Checks favourite lines end to end. It ticks the box in the home list and in a line's detail,
 * lists the rider's favourites, removes one with a swipe that reveals a delete holder, and clears
 * the rest. A logged-out rider who taps a box is sent to login instead. The store's favourites are
 * cleared and seeded first. Each check reads the store under its lock and waits, because the app
 * changes it through server requests.
 */
package com.ixvera.phonebus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.busserver.Store;
import com.zenmemex.phonebus.BusLineDetailActivity;
import com.zenmemex.phonebus.MyShouCangActivity;
import com.zenmemex.phonebus.NearByLineActivity;
import com.zenmemex.phonebus.base.LoginActivity;
import com.zenmemex.phonebus.base.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** J15: favourite lines from the line lists and the line detail, listed, swiped away and cleared. */
public class FavouriteTest extends AppTest {

	/**
	 * The three-argument form asks about city 0371; the four-argument form names the city.
	 */
	private static boolean fav(int user, String line, String ud) {
		return fav(user, "0371", line, ud);
	}

	private static boolean fav(int user, String city, String line, String ud) {
		synchronized (server.store()) {
			return server.store().isFav(user, city, line, ud);
		}
	}

	/**
	 * Seeds one favourite with lineud "1"; the caller holds the store's lock.
	 */
	private static void keep(int user, String city, String line) {
		Store.Fav f = new Store.Fav();
		f.userid = user;
		f.cityid = city;
		f.line_no = line;
		f.lineud = "1";
		server.store().favourites.add(f);
	}

	private static CheckBox box(ListView list, int row) {
		return list.getChildAt(row).findViewById(R.id.cb);
	}

	/**
	 * Drags horizontally at a tenth of the view's height: a down at from, then five moves in equal
	 * steps 10 ms apart, then an up at to 60 ms after the down. For a width of 1000 it goes 800,
	 * 660, 520, 380, 240, 100.
	 */
	private static void swipe(View v, float from, float to) {
		long t = SystemClock.uptimeMillis();
		int y = v.getHeight() / 10;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
		for (int i = 1; i <= 5; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, from + (to - from) * i / 5, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, to, y, 0));
	}

	@Test
	public void favouritesAreKeptPerUserListedSwipedAwayAndCleared() {
		// Of the two seeds, one is another user's and one is the rider's in city 0379; the last
		// assertions check that both survive the rider's clear.
		synchronized (server.store()) {
			server.store().favourites.clear();
			keep(1, "0371", "4");
			keep(2, "0379", "1");
		}
		MainActivity main = riderAtHome();

		// the box in the home list
		ListView list = main.firstFragment.getView().findViewById(R.id.listView1);
		await(() -> list.getChildCount() > 1);
		box(list, 0).performClick();
		await(() -> fav(2, "1", "1"));
		await(() -> box(list, 0).isChecked());
		assertEquals("收藏成功", toast());
		box(list, 0).performClick();
		await(() -> !box(list, 0).isChecked());
		assertFalse(fav(2, "1", "1"));
		box(list, 1).performClick();
		await(() -> fav(2, "1", "0"));

		// the box in the line detail
		list.performItemClick(list.getChildAt(0), 0, 0);
		BusLineDetailActivity detail = Robolectric.buildActivity(BusLineDetailActivity.class, started(main)).setup().get();
		TextView from = detail.findViewById(R.id.from);
		// The favourite toggle is the text1 view next to the refresh button text5 in the same
		// parent.
		TextView box = ((View) detail.findViewById(R.id.text5).getParent()).findViewById(R.id.text1);
		await(() -> from.getText().length() > 0);
		assertEquals("收藏", box.getText().toString());
		box.performClick();
		await(() -> fav(2, "1", "1"));
		await(() -> "已收藏".equals(box.getText().toString()));

		// my favourites: the rider's two lines; one swiped away, then all cleared
		main.findViewById(R.id.liclue1).performClick();
		MyShouCangActivity mine = Robolectric.buildActivity(MyShouCangActivity.class, started(main)).setup().get();
		ListView shown = mine.findViewById(R.id.list);
		await(() -> shown.getChildCount() == 2);
		assertEquals("东站", ((TextView) shown.getChildAt(0).findViewById(R.id.text2)).getText().toString());
		View row = shown.getChildAt(0), holder = row.findViewById(R.id.holder);
		// Swiping from 80% to 10% of the width must scroll row 0 open by exactly the holder's
		// width.
		swipe(shown, shown.getWidth() * 0.8f, shown.getWidth() * 0.1f);
		later(500);
		assertTrue(row.getScrollX() > 0);
		assertEquals(holder.getWidth(), row.getScrollX());
		// Tapping the revealed holder removes direction "0" and leaves one row.
		holder.performClick();
		await(() -> !fav(2, "1", "0"));
		await(() -> shown.getAdapter().getCount() == 1);
		assertEquals("西郊公园", ((TextView) shown.getChildAt(0).findViewById(R.id.text2)).getText().toString());
		// The title's right button clears all of the rider's favourites in this city and hides the
		// list.
		click(mine, R.id.title_right1);
		await(() -> !fav(2, "1", "1"));
		await(() -> shown.getVisibility() == View.GONE);
		// the clear leaves other riders' favourites and the rider's in other cities
		assertTrue(fav(1, "4", "1"));
		assertTrue(fav(2, "0379", "1", "1"));
	}

	@Test
	public void aLoggedOutRiderIsSentToLoginAndNothingIsKept() {
		synchronized (server.store()) {
			server.store().favourites.clear();
		}
		// No one is logged in, so tapping a box must leave it unticked, start LoginActivity and
		// store nothing.
		NearByLineActivity a = Robolectric.buildActivity(NearByLineActivity.class,
				new Intent().putExtra("stationstr", "中心广场")).setup().get();
		ListView list = a.findViewById(R.id.listview1);
		await(() -> list.getChildCount() > 0);
		box(list, 0).performClick();
		later(500);
		assertFalse(box(list, 0).isChecked());
		Intent next = started(a);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(server.store().favourites.isEmpty());
	}
}
