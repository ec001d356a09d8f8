/*
 * Robolectric tests that drive the account screens through their views, against a test server
 * whose store the tests read and edit directly. Each test builds activities, types, clicks and
 * waits for toasts or state. It then checks both the screen and the server's records, such as
 * stored password hashes and user fields. Helpers at the bottom cover shared steps: entering a
 * password twice, picking a photo from a stub album, choosing a company or line in a picker,
 * adding a rider, and raising the kicked-off dialog.
 */
package com.ixvera.phonebus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.telephony.TelephonyManager;
import android.widget.ListView;
import android.widget.TextView;

import com.bean.config.AppConfig;
import com.busserver.Store;
import com.zenmemex.phonebus.RZActivity;
import com.zenmemex.phonebus.UserInfoActivity;
import com.zenmemex.phonebus.UserInfoShenHeActivity;
import com.zenmemex.phonebus.UserPromitActivity;
import com.zenmemex.phonebus.UserTypeListActivity;
import com.zenmemex.phonebus.base.ChangeCodeActivity2;
import com.zenmemex.phonebus.base.LoginActivity;
import com.zenmemex.phonebus.base.LoseCodeActivity1;
import com.zenmemex.phonebus.base.LoseCodeActivity2;
import com.zenmemex.phonebus.base.MainActivity;
import com.zenmemex.phonebus.base.RegisterActivity1;
import com.zenmemex.phonebus.base.RegisterActivity2;
import com.zenmemex.phonebus.base.SettingActivity;
import com.zenmemex.phonebus.bus.GSChoiceActivity;
import com.zenmemex.phonebus.bus.LineChoiceActivity;
import com.zenmemex.util.MD5Util;
import com.zenmemex.util.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

/** J4, J6–J8, J22–J24: log in, kicked off, register, recover and change the password, profile, certification, card type. */
public class AccountTest extends AppTest {

	@Test
	public void logsInAndRefusesAWrongPasswordOrAnEmptyField() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.load);
		settle();
		// With both fields empty only the phone prompt appears, so the phone is checked first.
		assertEquals("请输入手机号", toast());
		type(login, R.id.user, "13800000002");
		click(login, R.id.load);
		settle();
		assertEquals("请输入密码", toast());

		type(login, R.id.pass, "654321");
		click(login, R.id.load);
		// A wrong password leaves the user unset, stores no user id and keeps the screen open.
		await(() -> "用户名或密码错误".equals(toast()));
		assertNull(AppConfig.user);
		assertEquals("", pref("userid"));
		assertFalse(login.isFinishing());

		type(login, R.id.pass, "123456");
		click(login, R.id.load);
		await(() -> AppConfig.user != null);
		assertEquals("2", pref("userid"));
		// Preferences hold the MD5 of the password, not its text.
		assertEquals(MD5Util.getMD5("123456"), pref("pass"));
		assertTrue(login.isFinishing());
		// A fresh login screen refills the saved phone number but leaves the password blank.
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("13800000002", text(login, R.id.user));
		assertEquals("", text(login, R.id.pass));
	}

	@Test
	public void aLoginElsewhereAsksToLogInAgain() {
		// Gives the emulated phone a fixed device id. The esc branch below expects the server to
		// hold this id again.
		shadowOf(AppConfig.context.getSystemService(TelephonyManager.class)).setDeviceId("860000000000001");
		logIn("13800000002", "123456");
		SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// Changing the id stored on the server makes it see this phone as a different device.
		server.store().user(2).deviceId = "860000000000099";
		AlertDialog kicked = kick();
		assertEquals("当前账户已经在其他地方登陆，请重新登录", ((TextView) kicked.findViewById(R.id.text1)).getText().toString());
		kicked.findViewById(R.id.ok).performClick();
		assertEquals(LoginActivity.class.getName(), started(screen).getComponent().getClassName());

		// A second kick is answered the other way: esc puts this phone's id back on the server and
		// goes on to the main screen, keeping the stored user id.
		kick().findViewById(R.id.esc).performClick();
		await(() -> "860000000000001".equals(server.store().user(2).deviceId));
		await(() -> shadowOf(screen).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), started(screen).getComponent().getClassName());
		assertEquals("2", pref("userid"));
	}

	@Test
	public void registersInTwoStepsAndTheNewUserLogsIn() {
		RegisterActivity1 r1 = Robolectric.buildActivity(RegisterActivity1.class).setup().get();
		// The agreement link opens the agreement screen.
		click(r1, R.id.promit);
		assertEquals(UserPromitActivity.class.getName(), started(r1).getComponent().getClassName());
		// Touching the phone field before ticking the box is refused.
		click(r1, R.id.user);
		assertEquals("请同意用户协议", toast());
		click(r1, R.id.cb);
		String mobile = "13900000021";
		type(r1, R.id.user, mobile);
		click(r1, R.id.getyanzheng);
		// The code button is disabled once the request is under way; the test then reads the code
		// the server stored for this number.
		await(() -> !r1.findViewById(R.id.getyanzheng).isEnabled());
		String code = server.store().codes.get(mobile);

		// Chooses a code that surely differs from the real one: 111111 if the real code is 000000,
		// otherwise 000000.
		type(r1, R.id.yanzheng, code.equals("000000") ? "111111" : "000000");
		RegisterActivity2 r2 = step2(r1, RegisterActivity2.class, "abc123");
		await(() -> "验证码错误".equals(toast()));
		// A wrong code creates no user and keeps step 2 open.
		assertNull(server.store().userByMobile(mobile));
		assertFalse(r2.isFinishing());

		type(r1, R.id.yanzheng, code);
		r2 = step2(r1, RegisterActivity2.class, "abc123");
		await(() -> "注册成功".equals(toast()));
		assertTrue(r2.isFinishing());
		// Hands step 2's result back to step 1, which then finishes too.
		shadowOf(r1).receiveResult(r2.getIntent(), shadowOf(r2).getResultCode(), null);
		assertTrue(r1.isFinishing());
		logIn(mobile, "abc123");
		assertEquals(mobile, AppConfig.user.getMobile());
	}

	@Test
	public void recoversThePasswordWithACode() {
		// rider() adds the user straight to the store, so no registration flow is needed.
		Store.User u = rider("13900000031");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.text2);
		LoseCodeActivity1 l1 = Robolectric.buildActivity(LoseCodeActivity1.class, started(login)).setup().get();
		// A number that is not in the store is refused when asking for a code.
		type(l1, R.id.user, "13900000039");
		click(l1, R.id.getyanzheng);
		await(() -> "该手机号未注册".equals(toast()));
		type(l1, R.id.user, u.mobile);
		click(l1, R.id.getyanzheng);
		await(() -> !l1.findViewById(R.id.getyanzheng).isEnabled());
		type(l1, R.id.yanzheng, server.store().codes.get(u.mobile));
		LoseCodeActivity2 l2 = step2(l1, LoseCodeActivity2.class, "new222");
		await(() -> "密码已重置，请重新登录".equals(toast()));
		assertTrue(l2.isFinishing());

		type(login, R.id.user, u.mobile);
		type(login, R.id.pass, "123456");
		click(login, R.id.load);
		// After the reset, the old password 123456 no longer works.
		await(() -> "用户名或密码错误".equals(toast()));
		logIn(u.mobile, "new222");
		assertEquals(String.valueOf(u.id), pref("userid"));
	}

	/** step 2 of registering or recovering: the new password twice */
	private static <T extends Activity> T step2(Activity step1, Class<T> c, String pass) {
		// Step 1 passes the typed phone number to step 2 in the extra named moblie.
		click(step1, R.id.rigister);
		Intent next = started(step1);
		assertEquals(text(step1, R.id.user), next.getStringExtra("moblie"));
		T a = Robolectric.buildActivity(c, next).setup().get();
		type(a, R.id.user, pass);
		// A confirmation that differs by one trailing character is refused before anything is
		// sent.
		type(a, R.id.pass, pass + "x");
		click(a, R.id.rigister);
		assertEquals("两次输入的密码不一致", toast());
		type(a, R.id.pass, pass);
		click(a, R.id.rigister);
		return a;
	}

	@Test
	public void changesThePasswordAndRefusesAWrongOldOne() {
		Store.User u = rider("13900000041");
		logIn(u.mobile, "123456");
		UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		click(info, R.id.changecodeline);
		ChangeCodeActivity2 c = Robolectric.buildActivity(ChangeCodeActivity2.class, started(info)).setup().get();
		// A wrong old password leaves the stored hash unchanged.
		type(c, R.id.oldcode, "111111");
		type(c, R.id.user, "654321");
		type(c, R.id.pass, "654321");
		click(c, R.id.rigister);
		await(() -> "原密码错误".equals(toast()));
		assertEquals(MD5Util.getMD5("123456"), u.password);
		type(c, R.id.oldcode, "123456");
		click(c, R.id.rigister);
		await(() -> "密码修改成功".equals(toast()));
		assertEquals(MD5Util.getMD5("654321"), u.password);
	}

	@Test
	public void profileShowsTheServersUserAndKeepsANewNicknameAndPicture() throws Exception {
		Store.User u = rider("13900000051");
		logIn(u.mobile, "123456");
		// The nickname is changed on the server, then the user is fetched again so the profile
		// screen shows it.
		u.nickname = "小王";
		AppConfig.getUserInfo(AppConfig.context, null);
		await(() -> "小王".equals(AppConfig.user.getNickname()));
		UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		assertEquals("小王", text(info, R.id.text1));
		assertEquals("已绑定", text(info, R.id.tt));
		assertEquals("普通用户", text(info, R.id.usertype));
		assertEquals("未认证", text(info, R.id.usertype1));

		type(info, R.id.text1, "老王");
		// Registers the stub album under the authority photos. Its rows have a name but no path,
		// so picking one must be refused.
		Robolectric.setupContentProvider(Photos.class, "photos");
		pick(info, R.id.photo, Uri.parse("content://photos/1"));
		assertEquals(info.getString(R.string.cannot_find_photo), toast());
		// A real file picked through the album is then accepted and uploaded on save.
		pick(info, R.id.photo);
		click(info, R.id.title_right1);
		await(() -> "保存成功".equals(toast()));
		assertEquals("老王", u.nickname);
		// headpic is the server's base URL followed by a storage key. Stripping the base finds the
		// uploaded bytes, which must not be empty.
		assertTrue(server.store().files.get(u.headpic.substring(server.httpBase().length())).length > 0);
	}

	@Test
	public void certifiesTheRealName() {
		Store.User u = rider("13900000061");
		logIn(u.mobile, "123456");
		ActivityController<UserInfoActivity> ctl = Robolectric.buildActivity(UserInfoActivity.class).setup();
		click(ctl.get(), R.id.usertypeline1);
		// The certification screen is opened from the intent the profile screen started.
		RZActivity rz = Robolectric.buildActivity(RZActivity.class, started(ctl.get())).setup().get();
		assertEquals("实名认证", text(rz, R.id.title_mid));
		type(rz, R.id.user, "李四");
		click(rz, R.id.rigister);
		// A name alone is refused until an ID number is typed.
		assertEquals("请输入身份证号", toast());
		type(rz, R.id.invirt, "410105199001011234");
		click(rz, R.id.rigister);
		await(() -> "提交成功".equals(toast()));
		assertTrue(rz.isFinishing());
		assertEquals("李四", u.realname);
		assertEquals("410105199001011234", u.idcard);
		assertEquals("1", u.certificationStatus);
		// Pausing and resuming the profile screen refreshes its status to pending review.
		ctl.pause().resume();
		assertEquals("待审核", text(ctl.get(), R.id.usertype1));
		click(ctl.get(), R.id.usertypeline1);
		// While review is pending, the certification row starts nothing.
		assertNull(started(ctl.get()));
	}

	@Test
	public void appliesForADriversCard() throws Exception {
		Store.User u = rider("13900000071");
		logIn(u.mobile, "123456");
		UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		click(info, R.id.usertypeline);
		UserTypeListActivity types = Robolectric.buildActivity(UserTypeListActivity.class, started(info)).setup().get();
		ListView list = types.findViewById(R.id.listview);
		// Waits until all nine card types have loaded. The row at position 1 is the driver type,
		// stored as usertype 1.
		await(() -> list.getAdapter().getCount() == 9);
		list.performItemClick(null, 1, 1);
		UserInfoShenHeActivity form = Robolectric.buildActivity(UserInfoShenHeActivity.class, started(types)).setup().get();
		assertEquals("司机", text(form, R.id.usertype));
		click(form, R.id.load);
		assertEquals(form.getString(R.string.please_choice_personphoto), toast());
		Robolectric.setupContentProvider(Photos.class, "photos");
		pick(form, R.id.photo1, Uri.parse("content://photos/1"));
		// A content picture that has no file path is refused.
		assertEquals("找不到该图片", toast());
		for (int id : new int[] { R.id.photo1, R.id.photo2, R.id.photo3, R.id.photo4, R.id.photo5 })
			pick(form, id);
		type(form, R.id.name, "王师傅");
		type(form, R.id.phonenumber, u.mobile);
		click(form, R.id.load);
		// With photos, name and phone filled in, the company is still missing.
		assertEquals(form.getString(R.string.please_choice_shenhegs), toast());
		assertEquals("第二公交公司", choose(form, R.id.gs, GSChoiceActivity.class));
		String line = choose(form, R.id.lineline, LineChoiceActivity.class);
		// Notes the number of applications, so the new one can be found at that index after
		// submitting.
		int apps = server.store().applications.size();
		click(form, R.id.load);
		await(() -> "提交成功，请等待审核".equals(toast()));
		assertTrue(form.isFinishing());
		Store.Application a = server.store().applications.get(apps);
		assertEquals(u.id, a.userid);
		assertEquals("1", a.usertype);
		assertEquals("第二公交公司", a.companycode);
		assertEquals(line, a.lineNo);
		assertEquals("王师傅", a.name);
		assertEquals(8, a.images.size());
		assertEquals("", a.images.get(5));
		// The image at index 4 is a URL under the server base whose stored bytes are not empty.
		assertTrue(server.store().files.get(a.images.get(4).substring(server.httpBase().length())).length > 0);
	}

	/** offline a picker screen's OK closes it with nothing chosen; online its second row is picked after a pull to refresh */
	private static String choose(Activity form, int field, Class<? extends Activity> picker) {
		ConnectivityManager net = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = net.getActiveNetworkInfo();
		// Clearing the active network makes the app see no connection while the first picker
		// opens.
		shadowOf(net).setActiveNetworkInfo(null);
		click(form, field);
		Activity offline = Robolectric.buildActivity(picker, started(form)).setup().get();
		click(offline, R.id.title_right1);
		assertTrue(offline.isFinishing());
		// Offline, OK closes the picker with RESULT_CANCELED and nothing chosen.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(offline).getResultCode());
		// Restores the network saved above before opening the picker again.
		shadowOf(net).setActiveNetworkInfo(online);

		click(form, field);
		Intent request = started(form);
		Activity p = Robolectric.buildActivity(picker, request).setup().get();
		ListView list = p.findViewById(R.id.listView1);
		// Waits for at least two rows, since row 1 is chosen below.
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		SwipeRefreshLayout pull = p.findViewById(R.id.swip_index);
		// The refresh is started by hand. The indicator is set, and the activity, which must
		// implement the refresh listener, is called directly. The wait ends when the activity
		// clears the indicator.
		pull.setRefreshing(true);
		((SwipeRefreshLayout.OnRefreshListener) p).onRefresh();
		await(() -> !pull.isRefreshing());
		list.performItemClick(null, 1, 1);
		click(p, R.id.title_right1);
		// Delivers the picker's result to the form as the system would, so the field shows the
		// choice.
		shadowOf(form).receiveResult(request, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
		return text(form, field);
	}

	/** a photo app whose pictures have a name but no file path */
	public static class Photos extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Returns one row with only a display name column for any uri, so the app can learn a
			// name but not a file path.
			MatrixCursor c = new MatrixCursor(new String[] { "_display_name" });
			c.addRow(new Object[] { "pic.jpg" });
			return c;
		}

		public String getType(Uri uri) {
			return "image/jpeg";
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** the photo popup's "from the album", answered with a picture file */
	private static void pick(Activity a, int photo) throws Exception {
		File f = File.createTempFile("pic", ".jpg");
		f.deleteOnExit();
		try (FileOutputStream out = new FileOutputStream(f)) {
			// Writes a real 40 by 30 JPEG, so the app gets a decodable picture.
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		pick(a, photo, Uri.fromFile(f));
	}

	private static void pick(Activity a, int photo, Uri picture) {
		click(a, photo);
		// Chooses the text2 option in the popup window that opened last.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.text2).performClick();
		Intent request = started(a);
		assertEquals(Intent.ACTION_PICK, request.getAction());
		// Answers the pick request as an album app would, with the picture's uri as data.
		shadowOf(a).receiveResult(request, Activity.RESULT_OK, new Intent().setData(picture));
	}

	/** a rider who registered before, password 123456 */
	private static Store.User rider(String mobile) {
		Store.User u = new Store.User();
		// Takes the next id from the store's counter, so each rider gets a new id.
		u.id = ++server.store().seq;
		u.mobile = mobile;
		u.password = MD5Util.getMD5("123456");
		u.type = "0";
		u.state = "1";
		u.aduitstate = u.certificationStatus = u.freezestate = "0";
		server.store().users.add(u);
		return u;
	}

	/** the app asks for the user (as MainActivity does on every resume) and the server says 9998 */
	private static AlertDialog kick() {
		// The dialog shown before is kept, so the wait ends only when a new one appears.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		AppConfig.getUserInfo(AppConfig.context, null);
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String pref(String key) {
		// A missing key reads as the empty string.
		return PreferenceUtils.getPrefString(AppConfig.context, key, "");
	}

	/** lets the network answer anything sent */
	private static void settle() {
		// Runs for 400 ms of wall time, calling later(10) and sleeping 10 ms each round. An
		// interrupt fails the test.
		long end = System.currentTimeMillis() + 400;
		while (System.currentTimeMillis() < end) {
			later(10);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
