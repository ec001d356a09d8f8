/*
 * Covers how the app handles JPush tags, notifications and custom messages, the boot receiver and
 * the location broadcasts. JPush broadcasts are sent to the app with its package name as category,
 * and services the app asks to start are then built by the test from the queued intent, as the
 * system would. Windows the services add are found in the window manager by their TYPE_PHONE type.
 * Each test starts with JPush set to answer 0.
 */
package com.ixvera.phonebus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.bean.config.AppConfig;
import com.zenmemex.phonebus.CityChoiceActivity;
import com.zenmemex.phonebus.GGActvitity;
import com.zenmemex.phonebus.base.LoginActivity;
import com.zenmemex.phonebus.base.MainActivity;
import com.zenmemex.service.BootReceiver;
import com.zenmemex.service.FXService;
import com.zenmemex.service.FXService1;
import com.zenmemex.service.LocationService;
import com.zenmemex.service.MainService;
import com.zenmemex.util.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Arrays;
import java.util.HashSet;

import cn.jpush.android.api.JPushInterface;

/** J21 push, the boot receiver and the location service. */
public class PushTest extends AppTest {
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Sets the answer code JPush gives the next call; each test starts from 0.
		JPushInterface.answerNextForTest(0);
	}

	private static HashSet<String> set(String... s) {
		return new HashSet<String>(Arrays.asList(s));
	}

	@Test
	public void loginTagsPushWithTheUserAndTheChosenCityRetryingOnTimeout() {
		CityChoiceActivity city = Robolectric.buildActivity(CityChoiceActivity.class).setup().get();
		ListView grid = city.findViewById(R.id.grid);
		// The server lists two cities, and picking the second stores 0379.
		await(() -> grid.getAdapter().getCount() == 2);
		grid.performItemClick(null, 1, 1);
		assertEquals("0379", AppConfig.getSharedPreferences().getString("cityno", ""));

		Robolectric.buildActivity(MainActivity.class).setup();
		later(500);
		login("13800000002");
		later(3000);
		// Tags pair the user id with the chosen city number.
		assertEquals(set("2", "0379"), JPushInterface.getTags());

		// The next tag call answers 6002. After 3 s no tags are set yet, and by 5 s later the
		// app's retry has tagged user 1.
		JPushInterface.answerNextForTest(6002);
		login("13800000001");
		later(3000);
		assertNull(JPushInterface.getTags());
		later(5000);
		assertEquals(set("1", "0379"), JPushInterface.getTags());
	}

	private void login(String mobile) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.user, mobile);
		type(login, R.id.pass, "123456");
		click(login, R.id.load);
		await(login::isFinishing);
	}

	@Test
	public void bootStartsThePushServiceWhichTagsTheSavedUserAndShutdownStopsIt() throws Exception {
		// the system hands a manifest receiver a context that may not bind
		java.lang.reflect.Constructor<?> c = Class.forName("android.app.ReceiverRestrictedContext").getDeclaredConstructor(Context.class);
		c.setAccessible(true);
		// The receiver gets a ReceiverRestrictedContext wrapping the application, built by
		// reflection, so it meets the same limits as on a device.
		Context restricted = (Context) c.newInstance(app);
		boot(restricted);
		// With no saved user, boot sets no tags.
		assertNull(JPushInterface.getTags());
		// a saved login without a chosen city: the default city
		AppConfig.getSharedPreferences().edit().putString("userid", "2").commit();
		boot(restricted);
		assertEquals(set("2", "0371"), JPushInterface.getTags());

		// a new receiver's connection was never bound
		shadowOf(app).setUnbindServiceShouldThrowIllegalArgument(true);
		// With a new receiver, unbinding throws IllegalArgumentException, yet the shutdown still
		// stops MainService.
		new BootReceiver().onReceive(restricted, new Intent("android.intent.action.ACTION_SHUTDOWN"));
		assertEquals(MainService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	/** the receiver asks to start the service; the system creates it */
	private void boot(Context restricted) {
		// The receiver only asks for the start; the test creates MainService from the queued
		// intent and gives its tag call 3 s.
		new BootReceiver().onReceive(restricted, new Intent(Intent.ACTION_BOOT_COMPLETED));
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(MainService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(MainService.class, started).create();
		later(3000);
	}

	@Test
	public void aPushOpensTheMainScreenWithTheMessageAndItsDetail() {
		// Type 2 with a title, content and date gives a dialog whose esc button opens GGActvitity
		// with the same content and title.
		MainActivity main = opened(new Intent().putExtra("type", 2)
				.putExtra("title", "停运通知").putExtra("content", "1路今晚停运").putExtra("date", "2024-06-01"));
		later(300);
		Dialog d = pushDialog();
		assertEquals("停运通知", text(d, R.id.text));
		assertEquals("1路今晚停运", text(d, R.id.text1));
		d.findViewById(R.id.esc).performClick();
		Intent next = started(main);
		assertEquals(GGActvitity.class.getName(), next.getComponent().getClassName());
		assertEquals("1路今晚停运", next.getStringExtra("content"));
		assertEquals("停运通知", next.getStringExtra("title"));
	}

	@Test
	public void aMessagePushMarksTheNewMessageDotAndReadsTheNestedContent() {
		// For type 0 the title and result.content are read from the JSON in the EXTRA string. The
		// dialog has no esc button, and the main screen's new-message dot becomes visible.
		MainActivity main = opened(new Intent().putExtra("type", 0)
				.putExtra("cn.jpush.android.EXTRA", "{\"title\":\"新消息\",\"result\":{\"content\":\"余额已到账\"}}"));
		later(300);
		Dialog d = pushDialog();
		assertEquals("新消息", text(d, R.id.text));
		assertEquals("余额已到账", text(d, R.id.text1));
		assertEquals(View.GONE, d.findViewById(R.id.esc).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.show_new).getVisibility());
	}

	/** JPush hands the rider's tap on a notification to the app's receiver as a broadcast */
	private MainActivity opened(Intent extras) {
		// The package-name category lets the app's receiver match. later(0) runs the broadcast,
		// and the receiver's started activity intent is used to build MainActivity.
		app.sendBroadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").addCategory(app.getPackageName()).putExtras(extras));
		later(0);
		return Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
	}

	/** JPush hands a custom message to the app's receiver as a broadcast; the system runs the service it starts */
	private ServiceController<FXService> message(String extra) {
		app.sendBroadcast(new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED").addCategory(app.getPackageName()).putExtra("cn.jpush.android.EXTRA", extra));
		later(0);
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(FXService.class.getName(), started.getComponent().getClassName());
		// startCommand(0, 1) passes no flags and start id 1, as the first start would.
		return Robolectric.buildService(FXService.class, started).create().startCommand(0, 1);
	}

	/**
	 * Returns the first shown dialog that is still showing and has a text1 view, which skips other
	 * dialogs such as an update offer.
	 */
	private static Dialog pushDialog() {
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && d.findViewById(R.id.text1) != null)
				return d;
		throw new AssertionError("no message shown");
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	private View overlay() {
		// The overlay is the window added with type TYPE_PHONE; null means it has been removed.
		ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
		for (View v : wm.getViews())
			if (((WindowManager.LayoutParams) v.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_PHONE)
				return v;
		return null;
	}

	@Test
	public void aPushOverlayShowsTheMessageAndOpensItsDetail() {
		ServiceController<FXService> fx = message("{\"title\":\"公告\",\"content\":\"新线路开通\",\"type\":\"2\",\"date\":\"2024-06-01\"}");
		View v = overlay();
		assertEquals("公告", ((TextView) v.findViewById(R.id.text)).getText().toString());
		assertEquals("新线路开通", ((TextView) v.findViewById(R.id.text1)).getText().toString());
		v.findViewById(R.id.esc).performClick();
		assertNull(overlay());
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(GGActvitity.class.getName(), next.getComponent().getClassName());
		assertEquals("新线路开通", next.getStringExtra("content"));
		// Lets the work the click posted run before the service is destroyed.
		later(0);
		fx.destroy();

		// another type has no detail
		message("{\"content\":\"x\",\"type\":\"1\"}");
		// For type 1 there is no detail, so esc is hidden and ok closes the window.
		assertEquals(View.GONE, overlay().findViewById(R.id.esc).getVisibility());
		overlay().findViewById(R.id.ok).performClick();

		// a message with a title only, or with no extras at all, shows a window too
		message("{\"title\":\"通知\",\"type\":\"1\"}");
		assertEquals("通知", ((TextView) overlay().findViewById(R.id.text)).getText().toString());
		// A null extra must still start FXService, which message() asserts.
		message(null);
	}

	@Test
	public void theKickedOffOverlayLogsTheUserOut() {
		saveLogin("13800000002", "123456");
		AppConfig.getSharedPreferences().edit().putString("userid", "2").putString("cityName", "郑州").commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		await(() -> AppConfig.user != null);
		// Starting FXService1 shows the kicked-off window; its esc button logs the user out and
		// opens the login screen.
		ServiceController<FXService1> fx = Robolectric.buildService(FXService1.class).create().startCommand(0, 1);
		View v = overlay();
		assertEquals("当前账户已经在其他地方登陆，请重新登录", ((TextView) v.findViewById(R.id.text1)).getText().toString());
		v.findViewById(R.id.esc).performClick();
		later(0);
		assertNull(overlay());
		assertEquals(LoginActivity.class.getName(), started(main).getComponent().getClassName());
		assertNull(AppConfig.user);
		// Logging out empties the saved user id and password rather than removing them, so both
		// read back as "".
		assertEquals("", AppConfig.getSharedPreferences().getString("userid", null));
		assertEquals("", PreferenceUtils.getPrefString(app, "pass", null));
		fx.destroy();
	}

	@Test
	public void aNoticeGoesToTheStatusBarAndOpensTheMainScreen() {
		// notice() posts a status bar notification with id app_name, whose tap opens MainActivity,
		// and appends the text to the msgs JSON array in preferences.
		MainService service = Robolectric.buildService(MainService.class).create().get();
		service.notice("您有一条新消息");
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(R.string.app_name);
		assertEquals("您有一条新消息", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		assertEquals("[\"您有一条新消息\"]", PreferenceUtils.getPrefString(app, "msgs", null));
	}

	@Test
	public void eachLocationFixIsBroadcastToTheMainScreenWhichKeepsIt() {
		LocationClient.setTestLocation(34.7505, 113.6585, "郑州市");
		AppConfig.getSharedPreferences().edit().putString("cityName", "郑州").commit();
		Robolectric.buildActivity(MainActivity.class).setup();
		later(1000);
		// The first fix reaches AppConfig within the startup second.
		assertEquals(34.7505, AppConfig.location.getLatitude(), 1e-9);
		assertEquals(113.6585, AppConfig.location.getLongitude(), 1e-9);
		// the rider moves: the next fix (every 4 s) reaches the screen only by the broadcast
		LocationClient.setTestLocation(34.778, 113.658, "郑州市");
		later(4500);
		assertEquals(34.778, AppConfig.location.getLatitude(), 1e-9);
		// The service keeps its latest fix in the static bdlocation as well.
		assertEquals("郑州市", LocationService.bdlocation.getCity());
	}
}
