// Part of the stand-in backend for the app's tests and runs: the in-memory store.
package com.busserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Everything the server keeps, seeded from {@code /busdata.json}. Handlers run while holding this
 * object's lock; a test that changes the store while the server runs may do the same.
 * <p>
 * Seeded users (password MD5s only are kept): driver 13800000001 / 123456 (id 1, type "1",
 * approved, line "1", qid "1", balance 2); passenger 13800000002 / 123456 (id 2, balance 20, certified as
 * 张三 / 410102199001011234). The driver has QR cards on lines 1 (qid "1", 1.00) and 3 (qid "2", 2.00);
 * user 1 has an approved ad (id 1) playing. Payments by alipay/wx wait as {@link Charge}s until
 * {@link #pay(String)}; an operator moves a paid ad to playing with {@link #approveAd(int)}.
 */
public class Store {
	public List<City> cities = new ArrayList<>();
	public List<User> users = new ArrayList<>();
	public List<UserType> userTypes = new ArrayList<>();
	public List<Company> companies = new ArrayList<>();
	public Version version;
	public int splashStay;
	/** mobile -> last verification code issued */
	public Map<String, String> codes = new HashMap<>();
	public List<Fav> favourites = new ArrayList<>();
	public List<Msg> messages = new ArrayList<>();
	public List<Feedback> feedbacks = new ArrayList<>();
	public List<Complaint> complaints = new ArrayList<>();
	public List<Application> applications = new ArrayList<>();
	/** HTTP path (e.g. "/img/head-3.jpg") -> bytes served on the HTTP port */
	public Map<String, byte[]> files = new HashMap<>();
	public List<Card> cards = new ArrayList<>();
	/** the ledger, oldest first */
	public List<Rec> records = new ArrayList<>();
	public List<Charge> charges = new ArrayList<>();
	public List<Ad> ads = new ArrayList<>();
	public List<Comment> comments = new ArrayList<>();
	/** rewarded views of ads (content null) */
	public List<Comment> visits = new ArrayList<>();
	public List<SysInfo> systemInfo = new ArrayList<>();
	/** seconds a viewer stays on an ad to earn its reward */
	public int adStayTime;
	public int seq = 1000;

	public static class City {
		public String cityid, name;
		public List<Station> stations = new ArrayList<>();
		public List<Line> lines = new ArrayList<>();
		public List<Notice> notices = new ArrayList<>();

		public Line line(String no) {
			for (Line l : lines)
				if (l.line_no.equals(no))
					return l;
			return null;
		}

		public Station station(String name) {
			for (Station s : stations)
				if (s.name.equals(name))
					return s;
			return null;
		}
	}

	public static class Station {
		public String name;
		public double lat, lng;
	}

	/** A line; "1" = up (stations {@code up}), "0" = down ({@code down}, the reverse of up unless given). */
	public static class Line {
		public String line_no, line_name, first_bus_time, last_bus_time, ticketprice, upNotice, downNotice;
		public int interval;
		public List<String> up, down;
		public List<Bus> buses = new ArrayList<>();

		public List<String> stations(String lineud) {
			return "1".equals(lineud) ? up : down;
		}

		public String notice(String lineud) {
			return "1".equals(lineud) ? upNotice : downNotice;
		}
	}

	/** station = 1-based index in the direction's stations */
	public static class Bus {
		public int bus_no, station, is_stop, position, positionState;
		public String lineud;
	}

	public static class Notice {
		public String id, title, content, date;
		public boolean istop;
	}

	public static class User {
		public int id;
		public String mobile, password, nickname, headpic, type, state, aduitstate, certificationStatus, freezestate,
				lineno, qid, realname, idcard, deviceId, inviteCode;
		public double balance;

		JSONObject json() {
			JSONObject o = new JSONObject(true);
			o.put("id", String.valueOf(id));
			o.put("mobile", mobile);
			o.put("nickname", nickname);
			o.put("headpic", headpic);
			o.put("type", type);
			o.put("state", state);
			o.put("aduitstate", aduitstate);
			o.put("certificationStatus", certificationStatus);
			o.put("freezestate", freezestate);
			o.put("balance", balance);
			o.put("lineno", lineno);
			o.put("qid", qid);
			return o;
		}
	}

	public static class UserType {
		public String id, typeName;
		public float rebate;
		/** free rides a month */
		public int freeRides;
	}

	/** a driver's QR card; text = what its QR code reads (the JSON a passenger's scanner gets) */
	public static class Card {
		public int userid;
		public String qid, lineno, price, text;
	}

	/** a ledger record (DanInfo); amount is signed text, e.g. "+10.00", "-2.00" ("-0.00" a free ride) */
	public static class Rec {
		public int id, userid, paytype;
		public String lineno, recno, amount, channel, state, paytime, usertype;
	}

	/** a payment order handed to the app's payment SDK; kind "recharge", "ride" or "ad" */
	public static class Charge {
		public String id, orderNo, kind, channel, subject, lineno;
		public int userid, driverid, aid;
		public double amount;
		public long created;
		public boolean paid;

		JSONObject json() {
			JSONObject o = new JSONObject(true);
			o.put("id", id);
			o.put("object", "charge");
			o.put("created", created);
			o.put("livemode", false);
			o.put("paid", paid);
			o.put("channel", channel);
			o.put("order_no", orderNo);
			o.put("amount", Math.round(amount * 100));
			o.put("currency", "cny");
			o.put("subject", subject);
			o.put("body", subject);
			return o;
		}
	}

	/** an ad; adstate 0 awaiting payment, 1 awaiting review, 2 playing, 5 finished; imgs etc. are HTTP paths */
	public static class Ad {
		public int id, userid, pageview, ccount, adstate, adtime;
		public String type, title, content, video, videoImg, createTime, cnickname, ccontent, addate, payid;
		public List<String> imgs = new ArrayList<>();
		public double auction, scale, scalecost, totalcost;
	}

	public static class Comment {
		public int id, aid, userid;
		public String content, createtime;
	}

	public static class SysInfo {
		public String id, name, descpt;
		public double value;
	}

	public static class Company {
		public String id, companyname;
	}

	public static class Version {
		public String version, content, create_date;
	}

	public static class Fav {
		public int userid;
		public String cityid, line_no, lineud;
	}

	public static class Msg {
		public int id, userid;
		public String content, createtime;
	}

	public static class Feedback {
		public int userid;
		public String mobile, name, content, createtime;
	}

	public static class Complaint {
		public int userid;
		public String mobile, lineNo, name, description, photo, createtime;
	}

	public static class Application {
		public int id, userid;
		public String usertype, idCard, companycode, lineNo, mobile, name, school, fullclass, relativename, relatimve,
				createtime;
		public List<String> images = new ArrayList<>();
	}

	static Store load() throws Exception {
		try (InputStream in = Store.class.getResourceAsStream("/busdata.json")) {
			Store s = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8), Store.class);
			for (City c : s.cities)
				for (Line l : c.lines)
					if (l.down == null) {
						l.down = new ArrayList<>(l.up);
						Collections.reverse(l.down);
					}
			return s;
		}
	}

	public City city(String cityid) {
		for (City c : cities)
			if (c.cityid.equals(cityid))
				return c;
		return null;
	}

	public User user(int id) {
		for (User u : users)
			if (u.id == id)
				return u;
		return null;
	}

	public User userByMobile(String mobile) {
		for (User u : users)
			if (u.mobile != null && u.mobile.equals(mobile))
				return u;
		return null;
	}

	public boolean isFav(int userid, String cityid, String lineNo, String lineud) {
		for (Fav f : favourites)
			if (f.userid == userid && f.cityid.equals(cityid) && f.line_no.equals(lineNo) && f.lineud.equals(lineud))
				return true;
		return false;
	}

	/** writes a personal message to a user (shown by KCMyMessage) */
	public void say(int userid, String text) {
		Msg m = new Msg();
		m.id = ++seq;
		m.userid = userid;
		m.content = text;
		m.createtime = now();
		messages.add(m);
	}

	public Ad ad(int id) {
		for (Ad a : ads)
			if (a.id == id)
				return a;
		return null;
	}

	public Charge charge(String id) {
		for (Charge ch : charges)
			if (ch.id.equals(id))
				return ch;
		return null;
	}

	/**
	 * Confirms a payment, as the payment provider's notice would: a top-up credits the balance, a
	 * ride pays the driver, an ad goes to review; each writes its records. False when already paid.
	 */
	public boolean pay(String chargeId) {
		Charge ch = charge(chargeId);
		if (ch == null)
			throw new IllegalArgumentException("no charge " + chargeId);
		if (ch.paid)
			return false;
		ch.paid = true;
		User u = user(ch.userid);
		if ("ride".equals(ch.kind))
			ride(u, user(ch.driverid), ch.lineno, ch.amount, ch.channel, ch.orderNo);
		else if ("ad".equals(ch.kind))
			adPaid(ad(ch.aid), ch.channel, ch.orderNo);
		else {
			u.balance = cents(u.balance + ch.amount);
			record(u, paytype(ch.channel), "+" + money(ch.amount), ch.channel, null, ch.orderNo);
		}
		return true;
	}

	/** the operator's review passes a paid ad: it starts playing */
	public void approveAd(int id) {
		Ad a = ad(id);
		if (a.adstate != 1)
			throw new IllegalStateException("ad " + id + " is not awaiting review");
		a.adstate = 2;
		say(a.userid, "您的广告《" + a.title + "》已通过审核");
	}

	/** a ride: the payer pays fare (from the balance when channel is "ye") to the driver */
	void ride(User payer, User driver, String lineno, double fare, String channel, String recno) {
		if ("ye".equals(channel))
			payer.balance = cents(payer.balance - fare);
		driver.balance = cents(driver.balance + fare);
		record(payer, 2, "-" + money(fare), channel, lineno, recno);
		record(driver, 2, "+" + money(fare), channel, lineno, recno);
	}

	/** an ad is paid for (from the owner's balance when channel is "ye") and waits for review */
	void adPaid(Ad a, String channel, String payid) {
		User u = user(a.userid);
		if ("ye".equals(channel))
			u.balance = cents(u.balance - a.totalcost);
		Rec r = record(u, paytype(channel), "-" + money(a.totalcost), channel, null, payid);
		a.adstate = 1;
		a.addate = r.paytime;
		a.payid = r.recno;
	}

	Rec record(User u, int paytype, String amount, String channel, String lineno, String recno) {
		Rec r = new Rec();
		r.id = ++seq;
		r.userid = u.id;
		r.paytype = paytype;
		r.amount = amount;
		r.channel = channel;
		r.lineno = lineno;
		r.recno = recno != null ? recno : "Y" + r.id;
		r.state = "1";
		r.paytime = now();
		r.usertype = u.type;
		records.add(r);
		return r;
	}

	/** DanInfo.paytype of a payment by channel: 6 Alipay, 5 WeChat, 0 balance */
	static int paytype(String channel) {
		return "alipay".equals(channel) ? 6 : "wx".equals(channel) ? 5 : 0;
	}

	static double cents(double v) {
		return Math.round(v * 100) / 100.0;
	}

	/** v with 2 decimals, e.g. "12.50" */
	static String money(double v) {
		return String.format(Locale.ROOT, "%.2f", v);
	}

	public static String now() {
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
	}
}
