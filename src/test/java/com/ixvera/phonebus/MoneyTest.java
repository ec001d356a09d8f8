/*
 * Exercises the wallet screens against the bus server's store. MyMoneyActivity shows the balance,
 * DanListActivity the bill, RZActivity moves a balance from another account with the same real
 * name, and PayInActivity creates charges and hands them to the payment screen. Each next screen
 * is built from the intent its predecessor started, so extras travel as the app sends them.
 * Balances change on the server, so the tests edit and read Store fields directly and wait for the
 * screen to catch up.
 */
package com.ixvera.phonebus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.bean.config.AppConfig;
import com.busserver.Store;
import com.pingplusplus.android.Pingpp;
import com.zenmemex.phonebus.DanListActivity;
import com.zenmemex.phonebus.MyMoneyActivity;
import com.zenmemex.phonebus.RZActivity;
import com.zenmemex.phonebus.pay.PayInActivity;
import com.zenmemex.util.MD5Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** J25–J27: balance and bill, recovering a balance, topping it up. */
public class MoneyTest extends AppTest {

	private static <T extends Activity> T open(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/** the amount row i of the list shows */
	private static String row(Activity a, int i) {
		ListView l = a.findViewById(R.id.listView1);
		// Asks the adapter for a new row view instead of reading a visible child, so it works
		// whether or not the list has been laid out.
		TextView t = l.getAdapter().getView(i, null, l).findViewById(R.id.money);
		return t.getText().toString();
	}

	private static int rows(Activity a) {
		return ((ListView) a.findViewById(R.id.listView1)).getAdapter().getCount();
	}

	/** the Ping++ stand-in's screen runs and hands its answer back */
	private static void payScreen(Activity a) {
		// Builds the activity that the pay screen started, then delivers that activity's result
		// code and intent back to the pay screen, as the system would on return.
		Intent i = started(a);
		Activity pay = Robolectric.buildActivity(com.pingplusplus.android.PaymentActivity.class, i).setup().get();
		shadowOf(a).receiveResult(i, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
	}

	@Test
	public void balanceAndBill() {
		logIn("13800000002", "123456");
		MyMoneyActivity m = Robolectric.buildActivity(MyMoneyActivity.class).setup().get();
		// For example, a balance of 22 is expected on screen as "¥22.00".
		String shown = "¥" + String.format("%.2f", server.store().user(2).balance);
		await(() -> text(m, R.id.text).equals(shown));
		click(m, R.id.title_right1);
		DanListActivity d = open(DanListActivity.class, started(m));
		int n = 0;
		// The bill should hold one row for each store record of user 2.
		for (Store.Rec r : server.store().records)
			if (r.userid == 2)
				n++;
		// A copy is needed because the lambda can capture only an effectively final variable, and
		// n changes in the loop.
		int all = n;
		await(() -> rows(d) == all);
		assertEquals("+22.00", row(d, n - 1));
	}

	private static Store.User account(int id, String mobile, String status, String name, double balance) {
		Store.User u = new Store.User();
		u.id = id;
		u.mobile = mobile;
		// The password is stored as the MD5 of 123456, so logIn with "123456" matches it.
		u.password = MD5Util.getMD5("123456");
		u.type = "0";
		u.certificationStatus = status;
		u.realname = name;
		u.idcard = "410102197001010011";
		u.balance = balance;
		server.store().users.add(u);
		return u;
	}

	@Test
	public void recoversTheBalanceOfACertifiedNameOnlyOnceCertified() {
		// old holds 5 under status "2". now starts under status "1", and with that status findBack
		// starts nothing.
		Store.User old = account(40, "13900000040", "2", "李四", 5), now = account(41, "13900000041", "1", "李四", 0);
		logIn(now.mobile, "123456");
		MyMoneyActivity m = Robolectric.buildActivity(MyMoneyActivity.class).setup().get();
		click(m, R.id.findBack);
		assertNull(started(m));

		now.certificationStatus = "2";
		// Clearing the cached user makes the next logIn fetch now again, with its changed status.
		AppConfig.user = null;
		logIn(now.mobile, "123456");
		m = Robolectric.buildActivity(MyMoneyActivity.class).setup().get();
		click(m, R.id.findBack);
		RZActivity rz = open(RZActivity.class, started(m));
		assertEquals("找回余额", text(rz, R.id.title_mid));
		type(rz, R.id.user, "李四");
		// An id card number that matches no account gives the not-found toast and leaves old's
		// balance untouched.
		type(rz, R.id.invirt, "410102197001010099");
		click(rz, R.id.rigister);
		await(() -> "没有找到与该实名信息相符的账户".equals(toast()));
		assertEquals(5, old.balance, 0);
		type(rz, R.id.invirt, old.idcard);
		click(rz, R.id.rigister);
		await(() -> "找回成功".equals(toast()));
		assertTrue(rz.isFinishing());
		// The full 5 moves: now gains it and old drops to 0.
		assertEquals(5, now.balance, 0);
		assertEquals(0, old.balance, 0);
	}

	@Test
	public void topUpChargesAndCreditsOnlyWhenThePaymentIsConfirmed() {
		logIn("13800000002", "123456");
		Store.User u = server.store().user(2);
		ActivityController<MyMoneyActivity> mc = Robolectric.buildActivity(MyMoneyActivity.class).setup();
		MyMoneyActivity m = mc.get();
		click(m, R.id.load);
		PayInActivity p = open(PayInActivity.class, started(m));
		// Counting the existing charges first lets the new ones be found at index charges and
		// charges + 1.
		int charges = server.store().charges.size();
		double before = u.balance;
		click(p, R.id.paynow);
		assertEquals("请输入充值金额", toast());
		// An amount with three decimals is refused, and no charge is added.
		type(p, R.id.paynum, "1.234");
		click(p, R.id.paynow);
		await(() -> "请输入正确的充值金额".equals(toast()));
		assertEquals(charges, server.store().charges.size());

		type(p, R.id.paynum, "10");
		// radio1 picks the wx channel, which the first new charge records along with the amount of
		// 10.
		click(p, R.id.radio1);
		click(p, R.id.paynow);
		await(() -> shadowOf(p).peekNextStartedActivity() != null);
		Store.Charge ch = server.store().charges.get(charges);
		assertEquals("wx", ch.channel);
		assertEquals(10, ch.amount, 0);
		// The payment screen answers cancel by default, so the pay screen shows "cancel" and stays
		// open.
		payScreen(p);
		assertEquals("cancel", toast());
		assertFalse(p.isFinishing());

		// Only the next payment answers success. Even then the balance stays at before until the
		// store marks that charge paid.
		Pingpp.answerNextPaymentForTest("success");
		click(p, R.id.paynow);
		await(() -> shadowOf(p).peekNextStartedActivity() != null);
		payScreen(p);
		assertEquals("支付成功", toast());
		assertTrue(p.isFinishing());
		assertEquals(before, u.balance, 0);
		String paid = server.store().charges.get(charges + 1).id;
		// The store is locked while the second new charge is marked paid, the same lock the other
		// tests hold when they edit it.
		synchronized (server.store()) {
			server.store().pay(paid);
		}
		// Pausing and resuming the money screen makes it show the balance again, now before + 10.
		mc.pause().resume();
		String shown = "¥" + String.format("%.2f", before + 10);
		await(() -> text(m, R.id.text).equals(shown));
	}
}
