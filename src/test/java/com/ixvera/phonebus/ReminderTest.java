package com.ixvera.phonebus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baidu.tts.client.SpeechSynthesizer;
import com.bean.config.AppConfig;
import com.busserver.Store;
import com.zenmemex.phonebus.BusLineDetailActivity;
import com.zenmemex.phonebus.NoticeActivity;
import com.zenmemex.phonebus.NoticeAddActivity;
import com.zenmemex.phonebus.RepeatChoiceActivity;
import com.zenmemex.phonebus.StationChoiceActivity;
import com.zenmemex.phonebus.StationDirChoiceActivity;
import com.zenmemex.phonebus.base.MainActivity;
import com.zenmemex.phonebus.bus.SubwayChoiceActivity;
import com.zenmemex.util.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.LocalDate;
import java.time.LocalTime;
import java.util.function.Consumer;

/** J16: arrival reminders set from a line's detail and spoken by NoticeService when a bus comes near. */
public class ReminderTest extends AppTest {
	private static final int[] DAYS = { R.id.radio1, R.id.radio2, R.id.radio3, R.id.radio4, R.id.radio5, R.id.radio6, R.id.radio7 };
	private static final int[] BEFORE = { R.id.radio0, R.id.radio1, R.id.radio2, R.id.radio3 };
	private static final int TODAY = LocalDate.now().getDayOfWeek().getValue() % 7;
	private ActivityController<BusLineDetailActivity> detail;

	@Test
	public void reminderSetOnALineSpeaksWhenABusComesNear() throws Exception {
		int now = now();
		BusLineDetailActivity d = open();
		buses("1", 8, 8);
		// boarding at 二七广场 (4th stop), warned two stops before, today, from an hour ago to an hour ahead
		NoticeAddActivity add = remind(d, R.id.text1, 3, 2, new int[] { TODAY }, hm(Math.max(0, now - 60)), hm(Math.min(1439, now + 60)));
		assertEquals("保存成功", toast());
		assertTrue(add.isFinishing());
		assertTrue(PreferenceUtils.getPrefString(AppConfig.context, "notice", "").contains("二七广场"));
		int spoken = SpeechSynthesizer.getSpeakCount();
		poll(5000);
		assertEquals(spoken, SpeechSynthesizer.getSpeakCount());

		buses("1", 4, 8);
		poll(40000);
		assertEquals(spoken + 1, SpeechSynthesizer.getSpeakCount());
		assertEquals("车辆即将到站：建设路口，请注意上车。", SpeechSynthesizer.getLastSpoken());

		// the app closed, its service destroyed: no more polls nor alerts
		AppConfig.noticeService.onDestroy();
		poll(40000);
		assertEquals(spoken + 1, SpeechSynthesizer.getSpeakCount());
	}

	@Test
	public void daysDecideAndAOnceReminderEndsAfterItSpeaks() throws Exception {
		BusLineDetailActivity d = open();
		buses("1", 2, 8);
		int spoken = SpeechSynthesizer.getSpeakCount();
		remind(d, R.id.text1, 1, 0, new int[] { (TODAY + 1) % 7 }, null, null);
		poll(5000);
		poll(40000);
		assertEquals(spoken, SpeechSynthesizer.getSpeakCount());

		// a weekly reminder (Sunday among its days) goes on speaking
		remind(d, R.id.text1, 1, 0, TODAY == 0 ? new int[] { 0 } : new int[] { 0, TODAY }, null, null);
		poll(5000);
		poll(40000);
		assertEquals(spoken + 2, SpeechSynthesizer.getSpeakCount());

		// "仅一次" speaks on any day, then is switched off and stays silent
		remind(d, R.id.text1, 1, 0, null, null, null);
		poll(5000);
		assertEquals(spoken + 3, SpeechSynthesizer.getSpeakCount());
		assertEquals(0, JSON.parseArray(PreferenceUtils.getPrefString(AppConfig.context, "notice", "")).getJSONObject(0).getIntValue("state"));
		poll(40000);
		assertEquals(spoken + 3, SpeechSynthesizer.getSpeakCount());

		// "仅一次" checked after a day clears the day and stays checked
		NoticeAddActivity add = remind(d, R.id.text1, 1, 0, new int[] { (TODAY + 1) % 7, -1 }, null, null);
		assertEquals("仅一次", ((TextView) add.findViewById(R.id.t3)).getText().toString());
	}

	@Test
	public void timesBoundTheReminder() throws Exception {
		int now = now();
		BusLineDetailActivity d = open();
		buses("1", 2, 8);
		int spoken = SpeechSynthesizer.getSpeakCount();
		NoticeAddActivity add = remind(d, R.id.text1, 1, 0, new int[] { TODAY }, "14:00", "13:00");
		assertEquals("开始时间不能晚于结束时间", toast());
		assertEquals("14:00", ((TextView) add.findViewById(R.id.t4)).getText().toString());
		assertFalse(add.isFinishing());
		assertEquals("", PreferenceUtils.getPrefString(AppConfig.context, "notice", ""));

		// a window still ahead
		remind(d, R.id.text1, 1, 0, new int[] { TODAY }, hm(now + 1), "23:59");
		poll(5000);
		assertEquals(spoken, SpeechSynthesizer.getSpeakCount());

		// only a start, already past
		remind(d, R.id.text1, 1, 0, new int[] { TODAY }, "00:00", null);
		poll(5000);
		assertEquals(spoken + 1, SpeechSynthesizer.getSpeakCount());
	}

	@Test
	public void onlyBusesFromTheChosenStopsBeforeUpToTheStationCount() throws Exception {
		BusLineDetailActivity d = open();
		buses("1", 1, 8);
		int spoken = SpeechSynthesizer.getSpeakCount();
		// 二七广场 (4th stop), two stops before: stops 2 to 4
		remind(d, R.id.text1, 3, 2, new int[] { TODAY }, null, null);
		poll(5000);
		buses("1", 5, 8);
		poll(40000);
		assertEquals(spoken, SpeechSynthesizer.getSpeakCount());
		buses("1", 2, 8);
		poll(40000);
		assertEquals(spoken + 1, SpeechSynthesizer.getSpeakCount());
	}

	@Test
	public void reminderOnTheOtherDirectionWatchesThatDirection() throws Exception {
		BusLineDetailActivity d = open();
		click(d, R.id.text2);
		await(() -> "东站".equals(((TextView) d.findViewById(R.id.from)).getText().toString()));
		buses("1", 4, 4);
		buses("0", 1);
		int spoken = SpeechSynthesizer.getSpeakCount();
		// alighting at 中心广场, the 4th stop going down
		remind(d, R.id.text2, 3, 0, new int[] { TODAY }, null, null);
		poll(5000);
		assertEquals(spoken, SpeechSynthesizer.getSpeakCount());
		buses("0", 4);
		poll(40000);
		assertEquals("车辆即将到站：中心广场，请注意下车.", SpeechSynthesizer.getLastSpoken());

		// back on the line's screen the station is marked
		detail.pause().resume();
		ViewGroup line = d.findViewById(R.id.line);
		assertEquals("中心广场(提醒)", ((TextView) line.getChildAt(3).findViewById(R.id.text1)).getText().toString());
	}

	@Test
	public void listSwitchesAndDeletesReminders() throws Exception {
		BusLineDetailActivity d = open();
		buses("1", 8, 8);
		remind(d, R.id.text1, 1, 1, new int[] { TODAY }, null, null);
		remind(d, R.id.text2, 5, 0, new int[] { TODAY }, null, null);
		remind(d, R.id.text1, 3, 0, new int[] { TODAY }, null, null);
		int spoken = SpeechSynthesizer.getSpeakCount();
		NoticeActivity list = Robolectric.buildActivity(NoticeActivity.class).setup().get();
		ListView rows = list.findViewById(R.id.listview);
		later(0);
		assertEquals(3, rows.getChildCount());
		assertEquals("紫荆山", ((TextView) rows.getChildAt(1).findViewById(R.id.text2)).getText().toString());
		assertEquals("建设路口", ((TextView) rows.getChildAt(2).findViewById(R.id.text2)).getText().toString());

		// 紫荆山 switched on, the newest above it deleted: 紫荆山 stays on and speaks
		rows.getChildAt(1).findViewById(R.id.change).performClick();
		delete(rows, 0);
		buses("1", 2, 6);
		poll(5000);
		assertEquals(spoken + 1, SpeechSynthesizer.getSpeakCount());
		assertEquals("车辆即将到站：紫荆山，请注意下车.", SpeechSynthesizer.getLastSpoken());

		// the one on deleted: nothing speaks any more
		delete(rows, 0);
		poll(40000);
		assertEquals(spoken + 1, SpeechSynthesizer.getSpeakCount());

		// the one left switched on speaks, switched off it is silent
		rows.getChildAt(0).findViewById(R.id.change).performClick();
		assertEquals(1, JSON.parseArray(PreferenceUtils.getPrefString(AppConfig.context, "notice", "")).getJSONObject(0).getIntValue("state"));
		poll(5000);
		assertEquals(spoken + 2, SpeechSynthesizer.getSpeakCount());
		assertEquals("车辆即将到站：西郊公园，请注意上车。", SpeechSynthesizer.getLastSpoken());
		rows.getChildAt(0).findViewById(R.id.change).performClick();
		poll(40000);
		assertEquals(spoken + 2, SpeechSynthesizer.getSpeakCount());
	}

	/** a long press on a row of the reminder list, confirmed */
	private static void delete(ListView rows, int i) {
		int n = rows.getChildCount();
		rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(i), i, i);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		later(0);
		assertEquals(n - 1, rows.getChildCount());
	}

	/** the main screen (which binds NoticeService), then line 1 up opened from a list */
	private BusLineDetailActivity open() {
		AppConfig.noticeService = null;
		Robolectric.buildActivity(MainActivity.class).setup();
		await(() -> AppConfig.noticeService != null);
		Intent i = new Intent().putExtra("line", "{\"line_no\":\"1\",\"line_name\":\"1路\",\"is_up_down\":\"1\"}");
		detail = Robolectric.buildActivity(BusLineDetailActivity.class, i).setup();
		ViewGroup line = detail.get().findViewById(R.id.line);
		await(() -> line.getChildCount() == 8);
		return detail.get();
	}

	/** a reminder made through the menu (text1 boarding, text2 alighting) and its pickers; days null (or a day -1) = 仅一次 */
	private static NoticeAddActivity remind(BusLineDetailActivity d, int menu, int station, int before, int[] days, String from, String to) {
		click(d, R.id.text3);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(menu).performClick();
		NoticeAddActivity add = Robolectric.buildActivity(NoticeAddActivity.class, next(d, NoticeAddActivity.class).intent).setup().get();
		answer(add, StationChoiceActivity.class, p -> {
			assertEquals(menu == R.id.text1 ? R.drawable.car_up : R.drawable.car_down, shadowOf(((ImageView) p.findViewById(R.id.img)).getDrawable()).getCreatedFromResId());
			ListView l = p.findViewById(R.id.listView1);
			l.performItemClick(l.getChildAt(station), station, station);
			click(p, R.id.title_right1);
		});
		click(add, R.id.t2);
		answer(add, StationDirChoiceActivity.class, p -> {
			p.findViewById(BEFORE[before]).performClick();
			click(p, R.id.title_right1);
		});
		click(add, R.id.t3);
		answer(add, RepeatChoiceActivity.class, p -> {
			if (days == null)
				p.findViewById(R.id.radio0).performClick();
			else
				for (int day : days)
					p.findViewById(day < 0 ? R.id.radio0 : DAYS[day]).performClick();
			click(p, R.id.title_right1);
		});
		time(add, R.id.t4, from);
		time(add, R.id.t5, to);
		click(add, R.id.title_right1);
		return add;
	}

	/** picks "HH:mm" on the time picker: half day, hour, minute */
	private static void time(Activity add, int field, String hm) {
		if (hm == null)
			return;
		click(add, field);
		answer(add, SubwayChoiceActivity.class, p -> {
			int h = Integer.parseInt(hm.substring(0, 2));
			drag(p.findViewById(R.id.hour_pv), h / 12);
			drag(p.findViewById(R.id.minute_pv), h % 12);
			drag(p.findViewById(R.id.second_pv), Integer.parseInt(hm.substring(3)));
			click(p, R.id.right);
		});
	}

	/** drags a picker up by rows rows and lets go */
	private static void drag(View v, int rows) {
		float y = v.getHeight() / 2f, dy = rows * v.getHeight() / 5f;
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, y - dy, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, y - dy, 0));
	}

	/** runs the picker the screen started for a result, works it with use and hands its answer back */
	private static <T extends Activity> void answer(Activity from, Class<T> c, Consumer<T> use) {
		ShadowActivity.IntentForResult r = next(from, c);
		T p = Robolectric.buildActivity(c, r.intent).setup().get();
		use.accept(p);
		assertTrue(p.isFinishing());
		shadowOf(from).callOnActivityResult(r.requestCode, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
	}

	/** the last screen started for a result of class c (others started before it are passed over) */
	private static ShadowActivity.IntentForResult next(Activity a, Class<?> c) {
		ShadowActivity.IntentForResult r;
		while ((r = shadowOf(a).getNextStartedActivityForResult()) != null && !c.getName().equals(r.intent.getComponent().getClassName()))
			;
		return r;
	}

	/** puts the buses of line 1's direction ud (in their order) at the given stops */
	private static void buses(String ud, int... stops) {
		synchronized (server.store()) {
			int i = 0;
			for (Store.Bus b : server.store().city("0371").line("1").buses)
				if (b.lineud.equals(ud)) {
					b.station = stops[i++];
					b.is_stop = 1;
				}
		}
	}

	/** lets NoticeService's timer run ms on, then waits for the app's network threads and their answers */
	private static void poll(long ms) throws Exception {
		later(ms);
		Thread.sleep(100);
		requests();
	}

	/** the app reads the real clock: the minute of the day, waiting out the minutes around midnight */
	private static int now() throws InterruptedException {
		int m;
		while ((m = LocalTime.now().toSecondOfDay() / 60) == 0 || m >= 1438)
			Thread.sleep(1000);
		return m;
	}

	private static String hm(int minutes) {
		return String.format("%02d:%02d", minutes / 60, minutes % 60);
	}
}
