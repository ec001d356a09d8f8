/*
 * Checks the settings screen's log-out and list rows, the feedback form and the about screen,
 * against the test server's store where a request is made. Dialogs and popups are read from
 * Robolectric shadows as the latest one shown, so each check works on the one just opened, and
 * later is called before those reads so work posted with a delay has run. Tests needing a user log
 * in first; the two exits differ in what they forget: log-out keeps the saved phone number while
 * clearing the cache also drops it and the search history.
 */
package com.ixvera.phonebus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bean.config.AppConfig;
import com.busserver.Store;
import com.zenmemex.phonebus.AboutUsActivity;
import com.zenmemex.phonebus.FanKuiActivity;
import com.zenmemex.phonebus.base.LoginActivity;
import com.zenmemex.phonebus.base.SettingActivity;
import com.zenmemex.service.NoticeService;
import com.zenmemex.util.PreferenceUtils;
import com.zenmemex.view.AndroidShare;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** J5 log out, J33 settings, J18 feedback, J35 about and share. */
public class SettingsTest extends AppTest {

	@Test
	public void logOutForgetsTheUserAndOpensTheLoginScreen() {
		logIn("13800000002", "123456");
		SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals(View.VISIBLE, s.findViewById(R.id.layout).getVisibility());
		click(s, R.id.layout);
		View exit = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// Confirming the popup's ok button is what logs out; the code preference keeps the phone
		// number while userid and pass become "".
		exit.findViewById(R.id.ok).performClick();
		assertEquals(LoginActivity.class.getName(), started(s).getComponent().getClassName());
		assertNull(AppConfig.user);
		assertEquals("", pref("userid"));
		assertEquals("", pref("pass"));
		assertEquals("13800000002", pref("code"));
	}

	@Test
	public void settingsMarkANewVersionOpenCustomerServiceAndClearTheCache() {
		logIn("13800000002", "123456");
		PreferenceUtils.setPrefString(AppConfig.context, "his", "[\"1路\"]");
		// A NoticeService instance is put in AppConfig.noticeService before the settings screen is
		// built, so the screen runs with a service present.
		AppConfig.noticeService = Robolectric.buildService(NoticeService.class).create().get();
		SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
		ListView list = s.findViewById(R.id.listview);
		// The test waits until row 4's red marker is visible, then checks that row 3's marker
		// stays hidden.
		await(() -> row(list, 4).findViewById(R.id.red).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, row(list, 3).findViewById(R.id.red).getVisibility());

		// Row 2 opens the customer service dialog, whose message is the number shown; row 0 clears
		// the cache.
		list.performItemClick(null, 2, 2);
		later(100);
		AlertDialog kefu = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("000-0000-0000", shadowOf(kefu).getMessage().toString());

		list.performItemClick(null, 0, 0);
		// 1100 ms are let run before the toast is read; afterwards the user, all three login
		// preferences and "his" are empty and the log-out row is hidden.
		later(1100);
		assertEquals("缓存已清除", toast());
		assertNull(AppConfig.user);
		assertEquals("", pref("userid"));
		assertEquals("", pref("code"));
		assertEquals("", pref("pass"));
		assertEquals("", pref("his"));
		assertEquals(View.GONE, s.findViewById(R.id.layout).getVisibility());
	}

	@Test
	public void feedbackIsStoredByTheServer() {
		FanKuiActivity f = Robolectric.buildActivity(FanKuiActivity.class).setup().get();
		int before = server.store().feedbacks.size();
		type(f, R.id.name, "张三");
		type(f, R.id.link, "13900000000");
		click(f, R.id.title_right1);
		// Contact fields alone are refused with a toast; the single stored feedback checked below
		// shows this refusal reached no store.
		assertEquals("请输入反馈内容", toast());

		type(f, R.id.room, "站牌看不清");
		click(f, R.id.title_right1);
		await(() -> "反馈成功，谢谢您的意见".equals(toast()));
		assertEquals(before + 1, server.store().feedbacks.size());
		// The new feedback sits at index before, i.e. appended at the end, with name, mobile and
		// content mapped from the three fields; the content field is emptied after success.
		Store.Feedback fb = server.store().feedbacks.get(before);
		assertEquals("站牌看不清", fb.content);
		assertEquals("张三", fb.name);
		assertEquals("13900000000", fb.mobile);
		assertEquals("", ((TextView) f.findViewById(R.id.room)).getText().toString());
	}

	@Test
	public void aboutShowsTheVersionAndShares() {
		AboutUsActivity a = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
		assertEquals("版本号：1.0", ((TextView) a.findViewById(R.id.version)).getText().toString());

		// The first share option reports a cancelled share as a toast; the second starts an
		// ACTION_SEND intent aimed at one package.
		click(a, R.id.shareline);
		later(100);
		View share = ShadowDialog.getLatestDialog().findViewById(R.id.qq);
		share.performClick();
		assertEquals("分享取消", toast());
		click(a, R.id.shareline);
		later(100);
		ShadowDialog.getLatestDialog().findViewById(R.id.wechat).performClick();
		Intent wechat = started(a);
		assertEquals(Intent.ACTION_SEND, wechat.getAction());
		assertEquals("com.tencent.mm", wechat.getPackage());

		click(a, R.id.title_right1);
		assertTrue(ShadowDialog.getLatestDialog() instanceof AndroidShare);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	/**
	 * Built with a null convertView, so any position can be read whether or not it is laid out.
	 */
	private static View row(ListView list, int pos) {
		return list.getAdapter().getView(pos, null, list);
	}

	private static String pref(String key) {
		return PreferenceUtils.getPrefString(AppConfig.context, key, "");
	}
}
