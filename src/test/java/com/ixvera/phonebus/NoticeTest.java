/*
 * Checks the paged lists of city notices in BusMsgActivity and of the rider's messages in
 * MyMsgActivity. The store is filled under its lock before a screen opens, and paging is driven by
 * synthetic touch drags rather than direct calls, so the list's own scroll handling has to ask for
 * the next page. The messages are reached through the launcher's saved login. One test stops the
 * server, checks the error toast, then starts a new server on the same ports and checks that the
 * failed page loads.
 */
package com.ixvera.phonebus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bean.config.AppConfig;
import com.busserver.BusServer;
import com.busserver.Store;
import com.zenmemex.phonebus.APPStartActivity;
import com.zenmemex.phonebus.BusMsgActivity;
import com.zenmemex.phonebus.GGActvitity;
import com.zenmemex.phonebus.MyMsgActivity;
import com.zenmemex.util.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** J19 notices of the city and J20 the rider's own messages, page by page. */
public class NoticeTest extends AppTest {

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** the rider drags the list up until its end shows and lets go */
	private static void scrollToEnd(ListView list) {
		// The loop runs at least once, then repeats up to 10 drags while the last item is still
		// off screen. Each drag goes from 90% of the height in 10 steps of 8% of that start, so
		// the last move is at 18% of the height (0.9 × 0.2) and the release at 9%. Then
		// later(1000) gives the page request time to answer.
		for (int n = 0; n == 0 || n < 10 && list.getLastVisiblePosition() < list.getCount() - 1; n++) {
			long t = SystemClock.uptimeMillis();
			float x = list.getWidth() / 2f, y = list.getHeight() * 0.9f;
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
			for (int i = 1; i <= 10; i++)
				list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, x, y - y * 0.08f * i, 0));
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, x, y * 0.1f, 0));
			later(1000);
		}
	}

	@Test
	public void noticesPageAndOpenTheirDetail() {
		Store.City city = server.store().city("0371");
		synchronized (server.store()) {
			// Earlier copies are removed first, so a rerun does not add the twenty notices twice.
			city.notices.removeIf(n -> n.id.startsWith("p"));
			for (int i = 1; i <= 20; i++) {
				Store.Notice n = new Store.Notice();
				n.id = "p" + i;
				n.title = "旧公告" + i;
				n.content = "内容" + i;
				n.date = String.format("2023-01-%02d 08:00:00", i);
				city.notices.add(n);
			}
		}
		BusMsgActivity msgs = Robolectric.buildActivity(BusMsgActivity.class).setup().get();
		ListView list = msgs.findViewById(R.id.listView1);
		await(() -> list.getChildCount() > 0);
		// The first page holds 20 of the 23 notices. The pinned notice comes first with its top
		// mark shown, then the others newest first.
		assertEquals(20, list.getCount());
		assertEquals("春节期间公交运营时间调整", text(list.getChildAt(0), R.id.text));
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.top).getVisibility());
		assertEquals("新开4路公交", text(list.getChildAt(1), R.id.text));
		assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.top).getVisibility());

		// Item 1 opens its detail; GGActvitity is built from the started intent and shows the
		// title, content and date.
		list.performItemClick(list.getChildAt(1), 1, 1);
		GGActvitity gg = Robolectric.buildActivity(GGActvitity.class, started(msgs)).setup().get();
		assertEquals("新开4路公交", text(gg.getWindow().getDecorView(), R.id.text));
		assertEquals("4路公交自4月1日起开通运营。", text(gg.getWindow().getDecorView(), R.id.text1));
		assertEquals("2024-03-25 10:00:00", text(gg.getWindow().getDecorView(), R.id.text2));

		scrollToEnd(list);
		// 23 is the three notices already in the store plus the twenty added, and the oldest added
		// one, 旧公告1, ends the list.
		await(() -> list.getCount() == 23);
		list.setSelection(22);
		later(100);
		assertEquals("旧公告1", text(list.getChildAt(list.getChildCount() - 1), R.id.text));
	}

	@Test
	public void myMessagesPageNewestFirst() {
		MyMsgActivity mine = myMessages();
		ListView list = mine.findViewById(R.id.listView1);
		await(() -> list.getChildCount() > 0);
		// A page holds 10 of the rider's 12 messages, newest first, with the age shown in seconds.
		// The driver's message never counts.
		assertEquals(10, list.getCount());
		assertEquals("消息12", text(list.getChildAt(0), R.id.text));
		assertTrue(text(list.getChildAt(0), R.id.time).matches("\\d+秒前"));
		scrollToEnd(list);
		await(() -> list.getCount() == 12);
		assertEquals("消息1", ((com.talviria.bean.MyMsgInfo) list.getAdapter().getItem(11)).content);
	}

	/** the rider pulls the list down from its top and lets go */
	private static void pullDown(View swipe) {
		// Presses at y = 10 and moves 60 px per step to 610, a 600 px pull from the top.
		long t = SystemClock.uptimeMillis();
		float x = swipe.getWidth() / 2f;
		swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
		for (int i = 1; i <= 10; i++)
			swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, x, 10 + i * 60, 0));
		swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, x, 610, 0));
		later(1000);
	}

	@Test
	public void myMessagesLoadAgainAfterTheNetworkFails() throws Exception {
		MyMsgActivity mine = myMessages();
		ListView list = mine.findViewById(R.id.listView1);
		SwipeRefreshLayout swipe = mine.findViewById(R.id.swip_index);
		await(() -> list.getCount() == 10);
		// the server is down while the rider pulls the list down and then scrolls to its end
		server.close();
		pullDown(swipe);
		// the layout calls its listener when the spinner's view animation ends, which Robolectric does not draw
		mine.onRefresh();
		await(() -> !swipe.isRefreshing());
		// Clearing earlier toasts means the await can only be satisfied by the error from the
		// failed page load.
		ShadowToast.reset();
		scrollToEnd(list);
		await(() -> mine.getString(R.string.data_error1).equals(toast()));
		// it is back: the page that failed loads on the next try
		server = new BusServer(8100, 8101);
		server.start();
		twelveMessages();
		scrollToEnd(list);
		await(() -> list.getCount() == 12);
		assertEquals("消息1", ((com.talviria.bean.MyMsgInfo) list.getAdapter().getItem(11)).content);
	}

	/** the rider, with twelve messages, logged in again by the launcher, on the my-messages screen */
	private static MyMsgActivity myMessages() {
		twelveMessages();
		// The first load is marked done and a login is saved, so the launcher logs the rider in;
		// the await confirms the user before the messages screen opens.
		PreferenceUtils.setPrefBoolean(AppConfig.context, "isfirstload", false);
		saveLogin("13800000002", "123456");
		Robolectric.buildActivity(APPStartActivity.class).setup();
		await(() -> AppConfig.user != null);
		return Robolectric.buildActivity(MyMsgActivity.class).setup().get();
	}

	/** twelve messages for the rider and one for the driver */
	private static void twelveMessages() {
		synchronized (server.store()) {
			server.store().messages.clear();
			// User 1's message must not appear in user 2's list, which is why the counts are 10
			// and 12 and not 11 and 13.
			server.store().say(1, "给司机的消息");
			for (int i = 1; i <= 12; i++)
				server.store().say(2, "消息" + i);
		}
	}

	@Test
	public void aLoggedOutRiderGetsNoMessages() {
		MyMsgActivity mine = Robolectric.buildActivity(MyMsgActivity.class).setup().get();
		// Without a login the screen shows a toast and its empty view, and loads nothing.
		await(() -> "请先登录".equals(toast()));
		assertEquals(View.VISIBLE, mine.findViewById(R.id.emptyLine).getVisibility());
	}
}
