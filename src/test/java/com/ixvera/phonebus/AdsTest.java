/*
 * Drives the app's ad screens under Robolectric against the in-process bus server, seeding and
 * reading the server's store directly. Helpers log a user in by copying a store user into the
 * app's static config and preferences, host fragments as a tab would, open each started activity
 * after checking its target, and read list rows by flattening the texts of each row view. The
 * tests cover a viewer earning the viewing reward, an owner's visitors and comments, paying an
 * unpaid ad through the payment screen and from the balance, publishing with a picture and a clip,
 * and field validation. Changes to the store's lists are made while synchronized on the store.
 */
package com.ixvera.phonebus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baidu.tts.client.SpeechSynthesizer;
import com.bean.config.AppConfig;
import com.busserver.Store;
import com.pingplusplus.android.PaymentActivity;
import com.pingplusplus.android.Pingpp;
import com.talviria.bean.User;
import com.zenmemex.phonebus.GGActivity;
import com.zenmemex.phonebus.LiuLanListActivity;
import com.zenmemex.phonebus.PingLunListActivity;
import com.zenmemex.phonebus.VedioActivity;
import com.zenmemex.phonebus.fragment.FourFrament;
import com.zenmemex.phonebus.fragment.ThirdFrament;
import com.zenmemex.phonebus.pay.XXPayActivity1;
import com.zenmemex.phonebus.xx.XXInfoAddActivity;
import com.zenmemex.phonebus.xx.XXInfoAddActivity2;
import com.zenmemex.phonebus.xx.XXInfoDetailActivity;
import com.zenmemex.phonebus.xx.XXPayInfoAddActivity;
import com.zenmemex.view.photo.ImageViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.nio.file.Files;

/** J31 my ads (visitors, comments, payment, detail, viewing reward) and J32 publishing an ad. */
public class AdsTest extends AppTest {

	/**
	 * The JSON round trip turns the store's user into the app's own User type by matching field
	 * names, so AppConfig.user is a separate object; the id is also written to the app's
	 * preferences under userid.
	 */
	private static void login(int id) {
		AppConfig.user = JSON.parseObject(JSON.toJSONString(server.store().user(id)), User.class);
		AppConfig.getSharedPreferences().edit().putString("userid", id + "").commit();
	}

	/** hosts a fragment the way a tab would */
	private static FragmentActivity host(Fragment f) {
		// setup runs the activity through create, start and resume; commitNow attaches the
		// fragment synchronously, so its views exist when this returns.
		FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
		return a;
	}

	private static <T extends Activity> T open(Class<T> c, Intent i) {
		// A screen that navigates somewhere else fails here as a class-name mismatch; if nothing
		// was started, the null intent fails here too.
		assertEquals(c.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(c, i).setup().get();
	}

	private static ListView list(Activity a) {
		return a.findViewById(R.id.listView1);
	}

	/** the texts of row pos as the list draws it */
	private static String row(ListView lv, int pos) {
		// A null convertView makes the adapter build a fresh row, so the text reflects the
		// adapter's current data.
		return texts(lv.getAdapter().getView(pos, null, lv));
	}

	private static String texts(View v) {
		// Texts are collected depth-first in child order, each followed by a space: a row holding
		// "A" and then "B" yields "A B ", which lets a check such as "开业大酬宾 全场八折" span two
		// adjacent views.
		if (v instanceof TextView)
			return ((TextView) v).getText() + " ";
		StringBuilder s = new StringBuilder();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				s.append(texts(((ViewGroup) v).getChildAt(i)));
		return s.toString();
	}

	/** the position of the row showing text */
	private static int at(ListView lv, String text) {
		// Returns the first matching position, rebuilding each row in turn; the error names the
		// text that was not found.
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (row(lv, i).contains(text))
				return i;
		throw new AssertionError(text + " not listed");
	}

	/**
	 * With auction 0.5 over adtime 10 the price is 0.5 × 10 = 5.00; adding scalecost 0.25 gives
	 * totalcost 5.25, the total the pay screens are expected to show.
	 */
	private static Store.Ad seed(int id, int userid, int adstate, String title) {
		Store.Ad ad = new Store.Ad();
		ad.id = id;
		ad.userid = userid;
		ad.adstate = adstate;
		ad.type = "0";
		ad.title = title;
		ad.createTime = "2024-06-05 10:00:00";
		ad.auction = 0.5;
		ad.adtime = 10;
		ad.scalecost = 0.25;
		ad.totalcost = 5.25;
		// The store's ad list is also read by the server, so the add is synchronized on the store.
		synchronized (server.store()) {
			server.store().ads.add(ad);
		}
		return ad;
	}

	private static void tap(ListView lv, int pos) {
		// No row view is passed; the position also serves as the row id.
		lv.performItemClick(null, pos, pos);
	}

	/** the payment screen's answer handed back to the screen that asked for it */
	private static void payment(Activity a) {
		// The one-element array lets the lambda keep what it finds; each poll consumes one
		// started-for-result intent, and any that does not target the payment activity is dropped.
		ShadowActivity.IntentForResult[] r = { null };
		await(() -> (r[0] = shadowOf(a).getNextStartedActivityForResult()) != null
				&& new ComponentName(a, PaymentActivity.class).equals(r[0].intent.getComponent()));
		// Only create is run; the code and data that activity has set by then are delivered to the
		// asking screen as its activity result.
		Activity p = Robolectric.buildActivity(PaymentActivity.class, r[0].intent).create().get();
		shadowOf(a).receiveResult(r[0].intent, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
	}

	@Test
	public void aViewerEarnsTheRewardAndTheOwnerSeesVisitorAndComments() {
		login(2);
		double balance = server.store().user(2).balance;
		FragmentActivity feed = host(new ThirdFrament());
		ListView lv = feed.findViewById(R.id.listView1);
		await(() -> lv.getAdapter().getCount() > 0);
		tap(lv, at(lv, "王师傅家常菜开业"));
		XXInfoDetailActivity detail = open(XXInfoDetailActivity.class, started(feed));
		// Advancing the main looper by 1 s moves the stay countdown to 13 s left; the further 14 s
		// carries it past its end.
		later(1000);
		assertEquals("停留:13秒", ((TextView) detail.findViewById(R.id.title_right1)).getText().toString());
		later(14000);
		await(() -> "赚取0.5".equals(toast()));
		assertEquals("赚取0.5元", SpeechSynthesizer.getLastSpoken());
		// The reward must show both on the server and in the app's cached user.
		assertEquals(balance + 0.5, server.store().user(2).balance, 0.001);
		assertEquals(balance + 0.5, AppConfig.user.getBalance(), 0.001);
		// the viewer comments under the ad
		View bar = detail.findViewById(R.id.line);
		((TextView) bar.findViewById(R.id.room)).setText("看起来不错");
		bar.findViewById(R.id.add).performClick();
		// Row 0 is the comment header, whose count rises to 2 with the new comment.
		await(() -> row(list(detail), 0).contains("评论（2）"));
		assertTrue(row(list(detail), 1).contains("看起来不错"));

		// the owner: me tab -> my ads -> the ad's visitors -> its comments
		login(1);
		FragmentActivity me = host(new FourFrament());
		// Position 6 of the me tab's list is the entry expected to open GGActivity.
		tap((ListView) me.findViewById(R.id.listview), 6);
		GGActivity mine = open(GGActivity.class, started(me));
		await(() -> list(mine).getAdapter().getCount() > 0);
		int mineAt = at(list(mine), "王师傅家常菜开业");
		assertTrue(row(list(mine), mineAt).contains("待播放"));
		tap(list(mine), mineAt);
		LiuLanListActivity visitors = open(LiuLanListActivity.class, started(mine));
		await(() -> list(visitors).getAdapter().getCount() > 0);
		assertTrue(row(list(visitors), 0), row(list(visitors), 0).contains("张三"));
		// a visitor row opens the ad's visitors again
		tap(list(visitors), 0);
		LiuLanListActivity again = open(LiuLanListActivity.class, started(visitors));
		await(() -> list(again).getAdapter().getCount() > 0);
		click(visitors, R.id.title_right1);
		PingLunListActivity comments = open(PingLunListActivity.class, started(visitors));
		await(() -> list(comments).getAdapter().getCount() == 2);
		assertTrue(row(list(comments), 1), row(list(comments), 1).contains("味道不错"));
		// An empty comment is refused with a toast and no request changes the store's ccount.
		click(comments, R.id.add);
		assertEquals("请输入评论内容", toast());
		assertEquals(2, server.store().ad(1).ccount);
		type(comments, R.id.room, "欢迎光临");
		click(comments, R.id.add);
		await(() -> list(comments).getAdapter().getCount() == 3);
		// The new comment is listed first, ahead of the existing ones.
		assertTrue(row(list(comments), 0).contains("欢迎光临"));
		assertEquals(3, server.store().ad(1).ccount);
		tap(list(comments), 1);
		PingLunListActivity comments2 = open(PingLunListActivity.class, started(comments));
		await(() -> list(comments2).getAdapter().getCount() == 3);
	}

	@Test
	public void myUnpaidAdIsPaidAndItsDetailShowsPictureAndVideo() {
		Store.Ad ad = seed(77, 1, 0, "开业大酬宾");
		ad.type = "3";
		ad.content = "全场八折";
		ad.imgs.add("/img/ad-1.png");
		ad.video = "/video/ad-77.mp4";
		login(1);
		ActivityController<GGActivity> screen = Robolectric.buildActivity(GGActivity.class).setup();
		GGActivity mine = screen.get();
		await(() -> list(mine).getAdapter().getCount() > 1);
		assertTrue(row(list(mine), 0), row(list(mine), 0).contains("开业大酬宾") && row(list(mine), 0).contains("待支付"));
		tap(list(mine), 0);
		XXPayInfoAddActivity pay = open(XXPayInfoAddActivity.class, started(mine));
		assertEquals("合计：¥5.25(包含手续费: 0.25元)", ((TextView) pay.findViewById(R.id.allpay)).getText().toString());
		// the driver's balance does not cover it: no balance option
		assertEquals(View.INVISIBLE, pay.findViewById(R.id.radio2).getVisibility());

		click(pay, R.id.pay);
		// With no answer set, the payment screen answers cancel, so adstate stays 0.
		payment(pay);
		assertEquals("cancel", toast());
		assertEquals(0, ad.adstate);

		Pingpp.answerNextPaymentForTest("success");
		click(pay, R.id.pay);
		payment(pay);
		assertEquals("支付成功", toast());
		assertTrue(pay.isFinishing());
		// The newest charge is the one this payment created; its amount must equal the ad's
		// totalcost.
		Store.Charge charge = server.store().charges.get(server.store().charges.size() - 1);
		assertEquals("alipay", charge.channel);
		assertEquals(5.25, charge.amount, 0.001);
		synchronized (server.store()) {
			// Marking the charge paid in the store is what moves the ad to adstate 1.
			server.store().pay(charge.id);
		}
		assertEquals(1, ad.adstate);

		// back in my ads: awaiting review; its detail shows the text, the picture and plays the video
		screen.pause().resume();
		await(() -> row(list(mine), 0).contains("待审核"));
		tap(list(mine), 0);
		XXInfoDetailActivity detail = open(XXInfoDetailActivity.class, started(mine));
		assertTrue(texts(detail.findViewById(R.id.mainline)).contains("开业大酬宾 全场八折"));
		// The detail screen starts the video player itself for an ad with a video; no click comes
		// first.
		VedioActivity video = open(VedioActivity.class, started(detail));
		// Relative store paths reach the app prefixed with the server's HTTP base.
		assertEquals(server.httpBase() + "/video/ad-77.mp4", video.getIntent().getStringExtra("path"));
		assertEquals("视频播放", ((TextView) video.findViewById(R.id.title_mid)).getText().toString());
		click(detail, R.id.img);
		ImageViewActivity picture = open(ImageViewActivity.class, started(detail));
		assertEquals(server.httpBase() + "/img/ad-1.png", picture.getIntent().getStringExtra("url"));

		// the operator's review passes it: it plays
		synchronized (server.store()) {
			server.store().approveAd(77);
		}
		screen.pause().resume();
		await(() -> row(list(mine), 0).contains("待播放"));
	}

	@Test
	public void anAdPublishedFromTheFeedIsPaidAndShowsInMyAds() throws Exception {
		login(2);
		double balance = server.store().user(2).balance;
		FragmentActivity feed = host(new ThirdFrament());
		feed.findViewById(R.id.title_right1).performClick();
		XXInfoAddActivity add = open(XXInfoAddActivity.class, started(feed));
		type(add, R.id.tit, "寻狗启事");
		type(add, R.id.et, "黄色小狗，二七广场走失");
		click(add, R.id.imgadd);
		File photo = new File(add.getCacheDir(), "dog.png");
		// The photo reuses the bytes of an image the store already serves, so the upload carries a
		// real image.
		Files.write(photo.toPath(), server.store().files.get("/img/ad-1.png"));
		Intent pick = started(add);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		// and a clip from the gallery, whose frame the device gives as the thumbnail
		File clip = new File(add.getCacheDir(), "dog.mp4");
		// A short file whose size, duration and frame come from the shadow retriever rather than
		// from its contents.
		Files.write(clip.toPath(), new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p' });
		ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "32");
		ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "32");
		ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
		ShadowMediaMetadataRetriever.addFrame(clip.getPath(), 1000000, Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888));
		click(add, R.id.vedioadd);
		pick = started(add);
		shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
		click(add, R.id.title_right1);

		XXInfoAddActivity2 pay = open(XXInfoAddActivity2.class, started(add));
		// Typing waits for the loading dialog to close.
		await(() -> !pay.dialog.isShowing());
		type(pay, R.id.price, "0.5");
		type(pay, R.id.times, "10");
		assertEquals("合计：¥5.25(包含手续费: 0.25元)", ((TextView) pay.findViewById(R.id.allpay)).getText().toString());
		click(pay, R.id.pay);
		payment(pay);
		assertEquals("cancel", toast());
		// A cancelled payment still leaves the new ad stored: unpaid, with one image, the 8-byte
		// clip uploaded and a thumbnail set.
		Store.Ad ad = server.store().ads.get(server.store().ads.size() - 1);
		assertEquals("寻狗启事", ad.title);
		assertEquals("3", ad.type);
		assertEquals(1, ad.imgs.size());
		assertEquals(8, server.store().files.get(ad.video).length);
		assertNotNull(ad.videoImg);
		assertEquals(0, ad.adstate);

		// unpaid: paid later from the balance on the ad payment screen
		XXPayActivity1 payLater = Robolectric.buildActivity(XXPayActivity1.class, new Intent().putExtra("aid", ad.id + "")).setup().get();
		click(payLater, R.id.paynow);
		await(() -> payLater.isFinishing());
		assertEquals("支付成功，请等待审核", toast());
		assertEquals(1, ad.adstate);
		// The balance drops by the same 5.25 total.
		assertEquals(balance - 5.25, server.store().user(2).balance, 0.001);

		GGActivity mine = Robolectric.buildActivity(GGActivity.class).setup().get();
		await(() -> list(mine).getAdapter().getCount() > 0);
		assertTrue(row(list(mine), 0), row(list(mine), 0).contains("寻狗启事") && row(list(mine), 0).contains("待审核"));
	}

	@Test
	public void theRewardIsForALoggedInViewerOnceWhileTheAdHasViewsLeft() {
		seed(78, 1, 5, "旧广告");
		seed(80, 1, 2, "早餐店开张");
		// A Comment record stands for user 2's earlier visit to ad 80.
		Store.Comment visit = new Store.Comment();
		visit.aid = 80;
		visit.userid = 2;
		synchronized (server.store()) {
			server.store().visits.add(visit);
		}
		FragmentActivity feed = host(new ThirdFrament());
		ListView lv = feed.findViewById(R.id.listView1);
		await(() -> lv.getAdapter().getCount() > 1);
		tap(lv, at(lv, "早餐店开张"));
		open(XXInfoDetailActivity.class, started(feed));
		assertEquals("只有登录后才能浏览广告赚钱", toast());

		login(2);
		double balance = server.store().user(2).balance;
		int visits = server.store().visits.size();
		FragmentActivity feed2 = host(new ThirdFrament());
		ListView lv2 = feed2.findViewById(R.id.listView1);
		await(() -> lv2.getAdapter().getCount() > 1);
		tap(lv2, at(lv2, "早餐店开张"));
		open(XXInfoDetailActivity.class, started(feed2));
		assertEquals("此条广告已经赚过钱", toast());
		tap(lv2, at(lv2, "旧广告"));
		open(XXInfoDetailActivity.class, started(feed2));
		assertEquals("此条广告无奖励金", toast());
		later(20000);
		assertEquals(balance, server.store().user(2).balance, 0);
		assertEquals(visits, server.store().visits.size());
	}

	@Test
	public void publishingAsksForEachFieldAndOffersTheBalanceOnlyWhenItCovers() {
		login(2);
		XXInfoAddActivity add = Robolectric.buildActivity(XXInfoAddActivity.class).setup().get();
		click(add, R.id.title_right1);
		assertEquals("请输入标题", toast());
		type(add, R.id.tit, "招聘司机");
		click(add, R.id.title_right1);
		assertEquals("请输入内容", toast());
		// No next screen was started while a field was missing.
		assertNull(started(add));
		type(add, R.id.et, "月薪面议");
		click(add, R.id.title_right1);

		XXInfoAddActivity2 pay = open(XXInfoAddActivity2.class, started(add));
		await(() -> !pay.dialog.isShowing());
		int ads = server.store().ads.size();
		click(pay, R.id.pay);
		assertEquals(pay.getString(R.string.please_enter_pass2), toast());
		// A price of 10 over 10 views exceeds user 2's balance, so the not-enough notice shows and
		// the balance option is hidden; a price of 1 brings it back.
		type(pay, R.id.price, "10");
		type(pay, R.id.times, "10");
		assertEquals(View.VISIBLE, pay.findViewById(R.id.paynomore).getVisibility());
		assertEquals(View.INVISIBLE, pay.findViewById(R.id.radio2).getVisibility());
		type(pay, R.id.price, "1");
		assertEquals(View.VISIBLE, pay.findViewById(R.id.radio2).getVisibility());
		// None of these steps created an ad.
		assertEquals(ads, server.store().ads.size());

		// a balance below the price: the server refuses, the ad stays unpaid
		login(1);
		double balance = server.store().user(1).balance;
		Store.Ad ad = seed(79, 1, 0, "家常菜外卖");
		XXPayActivity1 pay1 = Robolectric.buildActivity(XXPayActivity1.class, new Intent().putExtra("aid", "79")).setup().get();
		click(pay1, R.id.paynow);
		await(() -> "余额不足".equals(toast()));
		assertEquals(0, ad.adstate);
		assertEquals(balance, server.store().user(1).balance, 0);
		// the photo picker answers a picture the media store holds no row for
		click(add, R.id.imgadd);
		// A content URI with no matching media-store row makes the add screen show the
		// cannot_find_photo message.
		shadowOf(add).receiveResult(started(add), Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/picker/0/1")));
		assertEquals(add.getString(R.string.cannot_find_photo), toast());
	}
}
