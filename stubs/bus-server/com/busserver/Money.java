// Part of the stand-in backend for the app's tests and runs: balance, top-up, bill, QR fares.
package com.busserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.Color;
import java.math.BigDecimal;

/**
 * Balance, top-up and bill, a driver's QR cards and the fare paid by scanning one. Payments by
 * alipay/wx answer a charge and take effect when {@link Store#pay(String)} confirms it.
 */
class Money {
	static void register(BusServer s) {
		for (Store.Card k : s.store().cards)
			if (k.text == null) {
				JSONObject o = new JSONObject(true);
				o.put("userid", String.valueOf(k.userid));
				o.put("lineno", k.lineno);
				o.put("qid", k.qid);
				o.put("freezestate", s.store().user(k.userid).freezestate);
				k.text = o.toJSONString();
			}
		s.on("KCMyBalancebyid", c -> Store.money(c.user().balance));
		s.on("KCRechargeRecord", c -> {
			Store.User u = c.user();
			JSONArray a = new JSONArray();
			for (Store.Rec r : c.store.records)
				if (r.userid == u.id && (c.s("paytype").isEmpty() || c.s("paytype").equals(String.valueOf(r.paytype)))) {
					JSONObject o = (JSONObject) JSON.toJSON(r);
					o.put("nickname", u.nickname);
					o.put("headpic", u.headpic);
					a.add(0, o);
				}
			return a;
		});
		s.on("KCRecharge", c -> {
			Store.User u = c.user();
			BigDecimal amount;
			try {
				amount = new BigDecimal(c.s("amount").trim());
			} catch (NumberFormatException e) {
				throw Call.fail("请输入正确的充值金额");
			}
			if (amount.signum() <= 0 || amount.scale() > 2)
				throw Call.fail("请输入正确的充值金额");
			return charge(c, u.id, "recharge", amount.doubleValue(), c.s("channel"), "余额充值").json();
		});
		s.on("KCQRRecharge", c -> {
			// every refusal is 0004, whose errorinfo the scan shows (it shows any other code as 支付失败)
			Store.User payer = c.store.user(c.userid);
			if (payer == null)
				throw new Call.Fail("0004", "请先登录");
			Store.User d = c.store.user(c.i("driverid", -1));
			if (d == null || !driver(d))
				throw new Call.Fail("0004", "无效的收款码");
			if ("1".equals(d.freezestate))
				throw new Call.Fail("0004", "该司机已被冻结");
			Store.Card k = card(c.store, d.id, c.s("qid"), c.s("lineno"));
			String lineno = k != null ? k.lineno : d.lineno, price = k != null ? k.price : null;
			if (k == null) {
				Store.Line l = lineno == null ? null : c.city().line(lineno);
				if (l == null)
					throw new Call.Fail("0004", "该司机没有票价信息");
				price = l.ticketprice;
			}
			Store.UserType t = null;
			if ("1".equals(payer.state) && "1".equals(payer.aduitstate))
				for (Store.UserType ut : c.store.userTypes)
					if (ut.id.equals(payer.type))
						t = ut;
			double fare = Store.cents(Double.parseDouble(price) * (t == null ? 1 : t.rebate));
			if (!"ye".equals(c.s("channel"))) {
				Store.Charge ch = charge(c, payer.id, "ride", fare, c.s("channel"), lineno + "路乘车");
				ch.driverid = d.id;
				ch.lineno = lineno;
				return ch.json();
			}
			int left = 0;
			if (t != null && t.freeRides > 0) {
				String month = Store.now().substring(0, 7);
				left = t.freeRides;
				for (Store.Rec r : c.store.records)
					if (r.userid == payer.id && r.paytype == 2 && "-0.00".equals(r.amount) && r.paytime.startsWith(month))
						left--;
			}
			if (left > 0) {
				fare = 0;
				left--;
			} else if (payer.balance < fare) {
				JSONObject e = new JSONObject(true);
				e.put("msg", "余额不足，请选择其他支付方式");
				e.put("amount", Store.money(fare));
				throw new Call.Fail("0002", e.toJSONString());
			}
			c.store.ride(payer, d, lineno, fare, "ye", null);
			JSONObject o = new JSONObject(true);
			o.put("amount", Store.money(fare));
			o.put("freeAmount", Math.max(0, left));
			return o;
		});
		s.on("KCMyQRCode1", c -> {
			Store.User u = c.user();
			if (!driver(u))
				throw Call.fail("只有审核通过的司机才有收款码");
			JSONArray a = new JSONArray();
			for (Store.Card k : c.store.cards)
				if (k.userid == u.id) {
					JSONObject o = new JSONObject(true);
					o.put("lineno", k.lineno);
					// Each qrImgUrl points to a 240×240 all-black PNG. Unlike a real payment QR
					// code, it encodes nothing a scanner can read. The card's JSON text that
					// register builds is never drawn into the image.
					o.put("qrImgUrl", s.keep("/img/qr-" + u.id + "-" + k.qid + ".png", BusServer.png(240, 240, Color.BLACK)));
					o.put("price", k.price);
					o.put("userid", String.valueOf(u.id));
					o.put("qid", k.qid);
					a.add(o);
				}
			return a;
		});
		s.on("KCFreezeUser", c -> {
			c.user().freezestate = "1";
			return "冻结成功";
		});
	}

	/** an approved driver */
	static boolean driver(Store.User u) {
		return "1".equals(u.type) && "1".equals(u.state) && "1".equals(u.aduitstate);
	}

	/** the driver's card of qid, else of lineno, else the first */
	private static Store.Card card(Store st, int driverid, String qid, String lineno) {
		Store.Card first = null, line = null;
		for (Store.Card k : st.cards)
			if (k.userid == driverid) {
				if (k.qid.equals(qid))
					return k;
				if (line == null && k.lineno.equals(lineno))
					line = k;
				if (first == null)
					first = k;
			}
		return line != null ? line : first;
	}

	/** a pending payment order by alipay or wx (0004: a refusal on the QR payment screen too) */
	static Store.Charge charge(Call c, int userid, String kind, double amount, String channel, String subject) {
		if (!"alipay".equals(channel) && !"wx".equals(channel))
			throw new Call.Fail("0004", "不支持的支付方式 " + channel);
		Store.Charge ch = new Store.Charge();
		ch.id = "ch_" + ++c.store.seq;
		ch.orderNo = "P" + c.store.seq;
		ch.kind = kind;
		ch.userid = userid;
		ch.amount = amount;
		ch.channel = channel;
		ch.subject = subject;
		ch.created = System.currentTimeMillis() / 1000;
		c.store.charges.add(ch);
		return ch;
	}
}
