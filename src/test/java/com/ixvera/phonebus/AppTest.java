package com.ixvera.phonebus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.bean.config.AppConfig;
import com.busserver.BusServer;
import com.zenmemex.net.WebNetTool;
import com.zenmemex.phonebus.APPStartActivity;
import com.zenmemex.phonebus.base.LoginActivity;
import com.zenmemex.phonebus.base.MainActivity;
import com.zenmemex.util.MD5Util;
import com.zenmemex.util.PreferenceUtils;
import com.zenmemex.service.BootReceiver;
import com.zenmemex.service.LocationService;
import com.zenmemex.service.MainService;
import com.zenmemex.service.NoticeService;
import com.zenrovel.base.BaseActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/** Job tests: the app under Robolectric against the bus server running in-process on 8100/8101. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected static BusServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new BusServer(8100, 8101);
		server.start();
	}

	@AfterClass
	public static void stopServer() {
		server.close();
	}

	/** the app keeps its state in statics, which outlive Robolectric's per-test application */
	@Before
	public void resetApp() throws Exception {
		java.lang.reflect.Field prefs = AppConfig.class.getDeclaredField("userinfo");
		prefs.setAccessible(true);
		prefs.set(null, null);
		AppConfig.user = null;
		AppConfig.userType = null;
		AppConfig.userTypes.clear();
		AppConfig.location = null;
		BaseActivity.allActivity.clear();
		BootReceiver.mainService = null;
		LocationService.bdlocation = null;
		LocationClient.setTestLocation(0, 0, null);
		bindable(MainService.class);
		bindable(NoticeService.class);
		bindable(LocationService.class);
	}

	/** the system's part: binding a service of the app creates it and hands its binder over */
	private static void bindable(Class<? extends Service> c) {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, c);
		Service s = Robolectric.buildService(c, intent).create().get();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, c), s.onBind(intent));
	}

	@After
	public void drain() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** runs the main looper while the network threads work, until done holds (at most 15 s) */
	protected static void await(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 15000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** the requests the app has sent, once its network threads and their answers are done */
	protected static long requests() throws Exception {
		Field f = WebNetTool.class.getDeclaredField("executorService");
		f.setAccessible(true);
		ThreadPoolExecutor pool = (ThreadPoolExecutor) f.get(null);
		await(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
		later(0);
		return pool.getTaskCount();
	}

	/** lets delayed messages of the main looper run */
	protected static void later(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** the activity the given one started last (null if none) */
	protected static Intent started(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** logs in on the login screen */
	protected static void logIn(String mobile, String pass) {
		AppConfig.user = null;
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.user, mobile);
		type(login, R.id.pass, pass);
		click(login, R.id.load);
		await(() -> AppConfig.user != null);
	}

	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected static void click(Activity a, int id) {
		View v = a.findViewById(id);
		v.performClick();
	}

	/** the rider 13800000002, logged in again by the launcher, on the main screen in 郑州 at 34.7505,113.6585 */
	protected static MainActivity riderAtHome() {
		PreferenceUtils.setPrefBoolean(AppConfig.context, "isfirstload", false);
		saveLogin("13800000002", "123456");
		Robolectric.buildActivity(APPStartActivity.class).setup();
		await(() -> AppConfig.user != null);
		LocationClient.setTestLocation(34.7505, 113.6585, "郑州市");
		AppConfig.getSharedPreferences().edit().putString("cityno", "0371").putString("cityName", "郑州").commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		later(1000);
		while (started(main) != null)
			;
		return main;
	}

	protected static void saveLogin(String mobile, String pass) {
		PreferenceUtils.setPrefString(AppConfig.context, "code", mobile);
		PreferenceUtils.setPrefString(AppConfig.context, "pass", MD5Util.getMD5(pass));
	}
}
