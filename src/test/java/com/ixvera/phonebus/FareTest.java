/*
 * Covers paying a fare by scanning a driver's card QR code: payment from the balance, free rides
 * on an elderly card, and falling back to a payment channel through Ping++ when the balance is
 * short. It also covers a balance payment the server refuses, a driver opening a card's QR
 * picture, and a driver frozen from a ride record. The helpers set the city preferences and drive
 * the scan screen by typing the scanned text. They carry each started intent into the next
 * Robolectric activity and pass results back with receiveResult. Balances are read straight from
 * the store's user objects and compared before and after each payment.
 */
package com.ixvera.phonebus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.tts.client.SpeechSynthesizer;
import com.bean.config.AppConfig;
import com.busserver.BusServer;
import com.busserver.Call;
import com.busserver.Store;
import com.example.qr_codescan.MipcaActivityCapture;
import com.pingplusplus.android.Pingpp;
import com.zenmemex.phonebus.RecordListActivity;
import com.zenmemex.phonebus.base.MainActivity;
import com.zenmemex.phonebus.pay.SSCardActivity;
import com.zenmemex.phonebus.pay.SSCardListActivity;
import com.zenmemex.phonebus.pay.SSPayActivity;
import com.zenmemex.phonebus.pay.SSPayDetailActivity;
import com.zenmemex.util.MD5Util;

import org.junit.Test;
import org.robolectric.Robolectric;

/** J28–J30: paying a fare by a driver's QR code, the driver's cards, ride records and freezing. */
public class FareTest extends AppTest {

	/** the main screen in 郑州 once the user's type is known */
	private static MainActivity home() {
		// City and server address are written before the main screen is built so its first
		// requests go to the test server; commit writes them synchronously.
		AppConfig.getSharedPreferences().edit().putString("cityno", "0371").putString("cityName", "郑州")
				.putString("ip", BusServer.host()).putInt("port", server.port()).commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The pay tile's label depends on the user type, so the helper waits for that, then
		// advances 600 ms to let the screen's posted work run.
		await(() -> AppConfig.userType != null);
		later(600);
		return main;
	}

	private static String tile(MainActivity main) {
		// Reads the label of the third tile. In these tests it reads "付款" for a rider and "收款" for
		// a driver.
		return ((TextView) main.firstFragment.getView().findViewById(R.id.liclue3).findViewById(R.id.text)).getText()
				.toString();
	}

	/** taps the pay tile and scans text with the scanner stand-in */
	private static void scan(MainActivity main, String text) {
		// The tile starts the capture activity. Typing text and pressing OK set its result, which
		// is then delivered to main as if the capture screen had returned.
		main.firstFragment.getView().findViewById(R.id.liclue3).performClick();
		Intent i = started(main);
		assertEquals(MipcaActivityCapture.class.getName(), i.getComponent().getClassName());
		MipcaActivityCapture cap = Robolectric.buildActivity(MipcaActivityCapture.class, i).setup().get();
		type(cap, R.id.scan_text, text);
		click(cap, R.id.scan_ok);
		shadowOf(main).receiveResult(i, shadowOf(cap).getResultCode(), shadowOf(cap).getResultIntent());
	}

	private static <T extends Activity> T next(Activity a, Class<T> c) {
		// The next screen is often started only after a server reply, so the helper waits for an
		// intent before it checks the intent's class and builds that activity.
		await(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent i = started(a);
		assertEquals(c.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/** the Ping++ stand-in's screen runs and hands its answer back */
	private static void payScreen(Activity a) {
		await(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent i = started(a);
		// Runs the payment activity with the intent the app started and returns that activity's
		// result code and intent to the caller, as the platform does when a screen finishes.
		Activity pay = Robolectric.buildActivity(com.pingplusplus.android.PaymentActivity.class, i).setup().get();
		shadowOf(a).receiveResult(i, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
	}

	private static Store.Card card(String qid) {
		// Looks up driver 1's card with the given qid and returns null when none matches; the
		// card's text is what its QR code holds.
		for (Store.Card k : server.store().cards)
			if (k.userid == 1 && k.qid.equals(qid))
				return k;
		return null;
	}

	/** a passenger whose card type an operator approved */
	private static Store.User passenger(int id, String type, double balance) {
		Store.User u = new Store.User();
		u.id = id;
		// The mobile number is built from the id: id 51 gives 13900000051, the number the
		// elderly-card test logs in with.
		u.mobile = "139000000" + id;
		u.password = MD5Util.getMD5("123456");
		u.type = type;
		// Setting both state and aduitstate to "1" makes the card type count as approved.
		u.state = u.aduitstate = "1";
		u.balance = balance;
		server.store().users.add(u);
		return u;
	}

	@Test
	public void scanPaysTheFareFromTheBalance() {
		logIn("13800000002", "123456");
		MainActivity main = home();
		assertEquals("付款", tile(main));
		Store.User u = server.store().user(2), d = server.store().user(1);
		double balance = u.balance, driver = d.balance;
		// Text the app cannot parse as a card must only toast; no screen is started and no balance
		// changes.
		scan(main, "hello");
		assertEquals("不可识别的二维码", toast());
		assertNull(started(main));

		// Card 1's fare of 1.00 is taken from the rider's balance and added to the driver's, so
		// the rider loses exactly 1 and the driver gains 1.
		scan(main, card("1").text);
		SSPayDetailActivity detail = next(main, SSPayDetailActivity.class);
		assertEquals("   ¥1.00 (余额支付)", text(detail, R.id.text1));
		assertEquals("滴滴  刷卡成功", SpeechSynthesizer.getLastSpoken());
		assertEquals(balance - 1, u.balance, 0.001);
		assertEquals(driver + 1, d.balance, 0.001);
	}

	@Test
	public void anElderlyCardRidesFreeAndTheCardIsSpoken() {
		// Type "2" with a zero balance still rides: the detail shows three free rides left, and
		// the spoken line names the card type instead of a successful swipe.
		passenger(51, "2", 0);
		logIn("13900000051", "123456");
		MainActivity main = home();
		scan(main, card("1").text);
		SSPayDetailActivity detail = next(main, SSPayDetailActivity.class);
		assertEquals("剩余免费次数  3次", text(detail, R.id.text1));
		assertEquals("滴滴 老年卡", SpeechSynthesizer.getLastSpoken());
	}

	@Test
	public void shortOfBalanceTheFareIsPaidByAlipay() {
		// A balance of 0.5 against card 2's fare of 2.0 sends the rider to the pay screen with the
		// balance option hidden.
		Store.User u = passenger(50, "0", 0.5);
		logIn(u.mobile, "123456");
		MainActivity main = home();
		Store.User d = server.store().user(1);
		double driver = d.balance;
		scan(main, card("2").text);
		SSPayActivity pay = next(main, SSPayActivity.class);
		assertEquals("余额不足，请选择其他支付方式", toast());
		assertEquals("¥2.0", text(pay, R.id.text1));
		assertFalse(pay.findViewById(R.id.radio2).isShown());

		int charges = server.store().charges.size();
		// The first payment screen's answer leaves the pay screen open; the next payment is then
		// set to answer "success", and the second attempt goes through.
		click(pay, R.id.paynow);
		payScreen(pay);
		assertFalse(pay.isFinishing());
		Pingpp.answerNextPaymentForTest("success");
		click(pay, R.id.paynow);
		payScreen(pay);
		SSPayDetailActivity detail = next(pay, SSPayDetailActivity.class);
		assertEquals("   ¥2.0 (支付宝支付)", text(detail, R.id.text1));
		// Each attempt adds a charge, so the successful second one is at offset 1 from the count
		// taken before.
		Store.Charge ch = server.store().charges.get(charges + 1);
		assertEquals("alipay", ch.channel);
		assertEquals(2, ch.amount, 0);
		assertEquals("3", ch.lineno);
		// The driver is credited only when the store's pay marks the charge paid. The test calls
		// it under the lock, and the rider's 0.5 is never touched.
		assertEquals(driver, d.balance, 0);
		synchronized (server.store()) {
			server.store().pay(ch.id);
		}
		assertEquals(driver + 2, d.balance, 0.001);
		assertEquals(0.5, u.balance, 0);
	}

	@Test
	public void aRefusedBalancePaymentShowsNoReceipt() {
		Store.User u = passenger(52, "0", 5);
		logIn(u.mobile, "123456");
		MainActivity main = home();
		// The balance was enough at login, so the balance option can still be chosen, but it no
		// longer covers the fare on the server.
		u.balance = 0.5; // spent elsewhere since the login
		scan(main, card("2").text);
		SSPayActivity pay = next(main, SSPayActivity.class);
		click(pay, R.id.radio2);
		// Replaces the KCQRRecharge handler with one that always fails, and keeps the old handler
		// to put back.
		Call.Method paid = server.on("KCQRRecharge", c -> {
			throw Call.fail("余额支付失败");
		});
		click(pay, R.id.paynow);
		await(pay::isFinishing);
		// The handler is restored before the assertions, so it is back even if one of them fails.
		server.on("KCQRRecharge", paid);
		assertEquals("余额支付失败", toast());
		assertNull(started(pay));
	}

	@Test
	public void anApprovedDriverShowsACardsQrPicture() {
		logIn("13800000001", "123456");
		MainActivity main = home();
		assertEquals("收款", tile(main));
		main.firstFragment.getView().findViewById(R.id.liclue3).performClick();
		SSCardListActivity list = next(main, SSCardListActivity.class);
		ListView l = list.findViewById(R.id.listView1);
		await(() -> l.getAdapter().getCount() == 2);
		shadowOf(l).populateItems();
		assertEquals("3路", ((TextView) l.getChildAt(1).findViewById(R.id.text)).getText().toString());
		shadowOf(l).performItemClick(1);
		SSCardActivity card = next(list, SSCardActivity.class);
		ImageView img = card.findViewById(R.id.imageView1);
		// The QR picture is set after the screen opens, so the test waits for a drawable.
		await(() -> img.getDrawable() != null);
	}

	@Test
	public void aDriverFreezesFromARideRecordAndIsThenRefused() {
		logIn("13800000001", "123456");
		RecordListActivity rec = Robolectric.buildActivity(RecordListActivity.class).setup().get();
		ListView l = rec.findViewById(R.id.listView1);
		// Counts driver 1's records with paytype 2; the list is expected to hold exactly these
		// rows.
		int n = 0;
		for (Store.Rec r : server.store().records)
			if (r.userid == 1 && r.paytype == 2)
				n++;
		int rides = n;
		await(() -> l.getAdapter().getCount() == rides);
		shadowOf(l).populateItems();
		assertEquals("+1.00", ((TextView) l.getChildAt(0).findViewById(R.id.money)).getText().toString());
		// The first row's delete button freezes the driver, and the server then stores freezestate
		// "1".
		l.getChildAt(0).findViewById(R.id.button_delete).performClick();
		await(() -> "冻结成功".equals(toast()));
		assertEquals("1", server.store().user(1).freezestate);

		logIn("13800000002", "123456");
		MainActivity main = home();
		Store.User u = server.store().user(2);
		double balance = u.balance;
		scan(main, card("1").text);
		// The server now refuses card 1. A second scan whose QR text carries freezestate "1" gets
		// a different toast, and neither scan starts a screen or changes the balance.
		await(() -> "该司机已被冻结".equals(toast()));
		scan(main, card("1").text.replace("\"freezestate\":\"0\"", "\"freezestate\":\"1\""));
		assertEquals("该司机已经冻结", toast());
		later(500);
		assertNull(started(main));
		assertEquals(balance, u.balance, 0);
		// Unfreezes driver 1 so later tests on the same store can pay this driver again.
		server.store().user(1).freezestate = "0";
	}
}
