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

	private static void login(int id) {
		AppConfig.user = JSON.parseObject(JSON.toJSONString(server.store().user(id)), User.class);
		AppConfig.getSharedPreferences().edit().putString("userid", id + "").commit();
	}

	/** hosts a fragment the way a tab would */
	private static FragmentActivity host(Fragment f) {
		FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
		return a;
	}

	private static <T extends Activity> T open(Class<T> c, Intent i) {
		assertEquals(c.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(c, i).setup().get();
	}

	private static ListView list(Activity a) {
		return a.findViewById(R.id.listView1);
	}

	/** the texts of row pos as the list draws it */
	private static String row(ListView lv, int pos) {
		return texts(lv.getAdapter().getView(pos, null, lv));
	}

	private static String texts(View v) {
		if (v instanceof TextView)
			return ((TextView) v).getText() + " ";
		StringBuilder s = new StringBuilder();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				s.append(texts(((ViewGroup) v).getChildAt(i)));
		return s.toString();
	}

	private static void tap(ListView lv, int pos) {
		lv.performItemClick(null, pos, pos);
	}

	/** the payment screen's answer handed back to the screen that asked for it */
	private static void payment(Activity a) {
		ShadowActivity.IntentForResult[] r = { null };
		await(() -> (r[0] = shadowOf(a).getNextStartedActivityForResult()) != null
				&& new ComponentName(a, PaymentActivity.class).equals(r[0].intent.getComponent()));
		Activity p = Robolectric.buildActivity(PaymentActivity.class, r[0].intent).create().get();
		shadowOf(a).receiveResult(r[0].intent, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
	}

	@Test
	public void aViewerEarnsTheRewardAndTheOwnerSeesVisitorAndComments() {
		login(2);
		FragmentActivity feed = host(new ThirdFrament());
		ListView lv = feed.findViewById(R.id.listView1);
		await(() -> lv.getAdapter().getCount() > 0);
		assertTrue(row(lv, 0), row(lv, 0).contains("王师傅家常菜开业"));
		tap(lv, 0);
		XXInfoDetailActivity detail = open(XXInfoDetailActivity.class, started(feed));
		later(1000);
		assertEquals("停留:13秒", ((TextView) detail.findViewById(R.id.title_right1)).getText().toString());
		later(14000);
		await(() -> "赚取0.5".equals(toast()));
		assertEquals("赚取0.5元", SpeechSynthesizer.getLastSpoken());
		assertEquals(20.5, server.store().user(2).balance, 0.001);
		assertEquals(20.5f, AppConfig.user.getBalance(), 0.001);

		// the owner: me tab -> my ads -> the ad's visitors -> its comments
		login(1);
		FragmentActivity me = host(new FourFrament());
		tap((ListView) me.findViewById(R.id.listview), 6);
		GGActivity mine = open(GGActivity.class, started(me));
		await(() -> list(mine).getAdapter().getCount() > 0);
		assertTrue(row(list(mine), 0), row(list(mine), 0).contains("待播放"));
		tap(list(mine), 0);
		LiuLanListActivity visitors = open(LiuLanListActivity.class, started(mine));
		await(() -> list(visitors).getAdapter().getCount() > 0);
		assertTrue(row(list(visitors), 0), row(list(visitors), 0).contains("张三"));
		// a visitor row opens the ad's visitors again
		tap(list(visitors), 0);
		LiuLanListActivity again = open(LiuLanListActivity.class, started(visitors));
		await(() -> list(again).getAdapter().getCount() == 1);
		click(visitors, R.id.title_right1);
		PingLunListActivity comments = open(PingLunListActivity.class, started(visitors));
		await(() -> list(comments).getAdapter().getCount() > 0);
		assertTrue(row(list(comments), 0), row(list(comments), 0).contains("味道不错"));
		type(comments, R.id.room, "欢迎光临");
		click(comments, R.id.add);
		await(() -> list(comments).getAdapter().getCount() == 2);
		assertTrue(row(list(comments), 0).contains("欢迎光临"));
		assertEquals(2, server.store().ad(1).ccount);
		tap(list(comments), 1);
		PingLunListActivity comments2 = open(PingLunListActivity.class, started(comments));
		await(() -> list(comments2).getAdapter().getCount() == 2);
	}

	@Test
	public void myUnpaidAdIsPaidAndItsDetailShowsPictureAndVideo() {
		Store.Ad ad = new Store.Ad();
		ad.id = 77;
		ad.userid = 1;
		ad.type = "3";
		ad.title = "开业大酬宾";
		ad.content = "全场八折";
		ad.createTime = "2024-06-05 10:00:00";
		ad.imgs.add("/img/ad-1.png");
		ad.video = "/video/ad-77.mp4";
		ad.auction = 0.5;
		ad.adtime = 10;
		ad.scalecost = 0.25;
		ad.totalcost = 5.25;
		synchronized (server.store()) {
			server.store().ads.add(ad);
		}
		login(1);
		ActivityController<GGActivity> screen = Robolectric.buildActivity(GGActivity.class).setup();
		GGActivity mine = screen.get();
		await(() -> list(mine).getAdapter().getCount() == 2);
		assertTrue(row(list(mine), 0), row(list(mine), 0).contains("开业大酬宾") && row(list(mine), 0).contains("待支付"));
		tap(list(mine), 0);
		XXPayInfoAddActivity pay = open(XXPayInfoAddActivity.class, started(mine));
		assertEquals("合计：¥5.25(包含手续费: 0.25元)", ((TextView) pay.findViewById(R.id.allpay)).getText().toString());
		// the balance of 2 does not cover it: no balance option
		assertEquals(View.INVISIBLE, pay.findViewById(R.id.radio2).getVisibility());

		click(pay, R.id.pay);
		payment(pay);
		assertEquals("cancel", toast());
		assertEquals(0, ad.adstate);

		Pingpp.answerNextPaymentForTest("success");
		click(pay, R.id.pay);
		payment(pay);
		assertEquals("支付成功", toast());
		assertTrue(pay.isFinishing());
		Store.Charge charge = server.store().charges.get(server.store().charges.size() - 1);
		assertEquals("alipay", charge.channel);
		assertEquals(5.25, charge.amount, 0.001);
		synchronized (server.store()) {
			server.store().pay(charge.id);
		}
		assertEquals(1, ad.adstate);

		// back in my ads: awaiting review; its detail shows the text, the picture and plays the video
		screen.pause().resume();
		await(() -> row(list(mine), 0).contains("待审核"));
		tap(list(mine), 0);
		XXInfoDetailActivity detail = open(XXInfoDetailActivity.class, started(mine));
		assertTrue(texts(detail.findViewById(R.id.mainline)).contains("开业大酬宾 全场八折"));
		VedioActivity video = open(VedioActivity.class, started(detail));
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
		Files.write(photo.toPath(), server.store().files.get("/img/ad-1.png"));
		Intent pick = started(add);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		// and a clip from the gallery, whose frame the device gives as the thumbnail
		File clip = new File(add.getCacheDir(), "dog.mp4");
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
		later(500);
		type(pay, R.id.price, "0.5");
		type(pay, R.id.times, "10");
		assertEquals("合计：¥5.25(包含手续费: 0.25元)", ((TextView) pay.findViewById(R.id.allpay)).getText().toString());
		click(pay, R.id.pay);
		payment(pay);
		assertEquals("cancel", toast());
		Store.Ad ad = server.store().ads.get(server.store().ads.size() - 1);
		assertEquals("寻狗启事", ad.title);
		assertEquals("3", ad.type);
		assertEquals(1, ad.imgs.size());
		assertEquals(8, server.store().files.get(ad.video).length);
		assertNotNull(ad.videoImg);
		assertEquals(0, ad.adstate);

		// unpaid: paid later from the balance on the ad payment screen
		XXPayActivity1 later = Robolectric.buildActivity(XXPayActivity1.class, new Intent().putExtra("aid", ad.id + "")).setup().get();
		click(later, R.id.paynow);
		await(() -> later.isFinishing());
		assertEquals("支付成功，请等待审核", toast());
		assertEquals(1, ad.adstate);
		assertEquals(balance - 5.25, server.store().user(2).balance, 0.001);

		GGActivity mine = Robolectric.buildActivity(GGActivity.class).setup().get();
		await(() -> list(mine).getAdapter().getCount() > 0);
		assertTrue(row(list(mine), 0), row(list(mine), 0).contains("寻狗启事") && row(list(mine), 0).contains("待审核"));
	}
}
