// Part of the stand-in backend for the app's tests and runs: ads, their comments and viewing rewards.
package com.busserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.Color;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Publishing and paying for ads, the ad feed (playing and finished ads), comments and the reward
 * for viewing: each user earns an ad's {@code auction} once; the ad finishes when its
 * {@code adtime} paid views are used.
 */
class Ads {
	static void register(BusServer s) throws IOException {
		for (Store.Ad a : s.store().ads)
			for (String p : a.imgs)
				if (!s.store().files.containsKey(p))
					s.store().files.put(p, BusServer.png(480, 320, new Color(0xf6a646)));
		s.on("KCSystemInfo", c -> {
			for (Store.SysInfo i : c.store.systemInfo)
				if (i.name.equals(c.s("name")))
					return JSON.toJSON(i);
			throw Call.fail("没有该配置 " + c.s("name"));
		});
		s.on("KCAdvertList", c -> {
			boolean mine = "1".equals(c.s("utype"));
			int me = mine ? c.user().id : c.userid;
			List<Store.Ad> found = new ArrayList<>();
			for (Store.Ad a : c.store.ads)
				if (mine ? a.userid == me : a.adstate == 2 || a.adstate == 4 || a.adstate == 5)
					found.add(0, a);
			JSONArray a = new JSONArray();
			for (Store.Ad ad : Infos.page(c, found))
				a.add(info(s, c.store, ad, me));
			JSONObject o = Infos.list(a);
			o.put("adStayTime", c.store.adStayTime);
			return o;
		});
		s.on("KCAddAd", c -> {
			Store.User u = c.user();
			Store.Ad a = new Store.Ad();
			try {
				a.auction = Double.parseDouble(c.s("auction"));
			} catch (NumberFormatException e) {
				throw Call.fail("请输入正确的单价");
			}
			a.adtime = c.i("adtime", 0);
			if (a.auction <= 0 || a.adtime <= 0)
				throw Call.fail("请输入正确的单价和次数");
			Store.SysInfo rate = null;
			for (Store.SysInfo i : c.store.systemInfo)
				if (i.name.equals("scale"))
					rate = i;
			a.id = ++c.store.seq;
			a.userid = u.id;
			a.type = c.s("type");
			a.title = c.s("title");
			a.content = c.s("content");
			a.createTime = Store.now();
			a.scale = rate.value;
			a.scalecost = Store.cents(a.auction * a.adtime * rate.value);
			a.totalcost = Store.cents(a.auction * a.adtime + a.scalecost);
			JSONArray images = c.p.getJSONArray("images");
			for (int i = 0; images != null && i < images.size(); i++)
				if (images.getString(i) != null && !images.getString(i).isEmpty())
					a.imgs.add(keep(c, "/img/ad-" + a.id + "-" + i + ".jpg", images.getString(i)));
			if (!c.s("video").isEmpty()) {
				a.video = keep(c, "/video/ad-" + a.id + ".mp4", c.s("video"));
				if (!c.s("videoImg").isEmpty())
					a.videoImg = keep(c, "/img/ad-" + a.id + "-v.png", c.s("videoImg"));
			}
			c.store.ads.add(a);
			return pay(c, a, c.s("pchannel"));
		});
		s.on("KCAddPay", c -> {
			Store.Ad a = ad(c);
			if (a.userid != c.user().id)
				throw Call.fail("只能支付自己的广告");
			if (a.adstate != 0)
				throw Call.fail("该广告已支付");
			return pay(c, a, c.s("pchannel"));
		});
		s.on("KCAddAdVisitor", c -> {
			Store.User u = c.user();
			Store.Ad a = ad(c);
			JSONObject o = new JSONObject(true);
			for (Store.Comment v : c.store.visits)
				if (v.aid == a.id && v.userid == u.id) {
					o.put("balance", u.balance);
					o.put("type", 1);
					return o;
				}
			if (a.adstate != 2 && a.adstate != 4)
				throw Call.fail("此条广告无奖励金");
			c.store.visits.add(comment(c, a, u, null));
			u.balance = Store.cents(u.balance + a.auction);
			if (++a.pageview >= a.adtime)
				a.adstate = 5;
			o.put("balance", u.balance);
			o.put("type", 0);
			return o;
		});
		s.on("KCAddAdVisitorList", c -> comments(c, c.store.visits));
		s.on("KCAdCommentList", c -> comments(c, c.store.comments));
		s.on("KCAddAdComment", c -> {
			Store.User u = c.user();
			Store.Ad a = ad(c);
			if (c.s("content").trim().isEmpty())
				throw Call.fail("请输入评论内容");
			c.store.comments.add(comment(c, a, u, c.s("content")));
			a.ccount++;
			a.cnickname = u.nickname;
			a.ccontent = c.s("content");
			return "评论成功";
		});
	}

	private static Store.Ad ad(Call c) {
		Store.Ad a = c.store.ad(c.i("aid", -1));
		if (a == null)
			throw Call.fail("没有该广告");
		return a;
	}

	/** pays for an ad from the owner's balance ("ye": a message) or answers a charge (alipay/wx) */
	private static Object pay(Call c, Store.Ad a, String channel) {
		if (!"ye".equals(channel)) {
			Store.Charge ch = Money.charge(c, a.userid, "ad", a.totalcost, channel, "广告费");
			ch.aid = a.id;
			return ch.json();
		}
		if (c.store.user(a.userid).balance < a.totalcost)
			throw Call.fail("余额不足");
		c.store.adPaid(a, "ye", null);
		return "支付成功，请等待审核";
	}

	/** keeps base64 bytes to serve; returns the HTTP path */
	private static String keep(Call c, String path, String b64) {
		c.server.keep(path, Accounts.decode(b64));
		return path;
	}

	private static String url(BusServer s, String path) {
		return path == null ? null : s.httpBase() + path;
	}

	private static Store.Comment comment(Call c, Store.Ad a, Store.User u, String content) {
		Store.Comment m = new Store.Comment();
		m.id = ++c.store.seq;
		m.aid = a.id;
		m.userid = u.id;
		m.content = content;
		m.createtime = Store.now();
		return m;
	}

	/** a page of the ad's comments or visitors, newest first (PingLun) */
	private static JSONObject comments(Call c, List<Store.Comment> all) {
		Store.Ad a = ad(c);
		List<Store.Comment> found = new ArrayList<>();
		for (Store.Comment m : all)
			if (m.aid == a.id)
				found.add(0, m);
		JSONArray r = new JSONArray();
		for (Store.Comment m : Infos.page(c, found)) {
			Store.User u = c.store.user(m.userid);
			JSONObject o = (JSONObject) JSON.toJSON(m);
			o.put("nickname", u.nickname);
			o.put("headpic", u.headpic);
			r.add(o);
		}
		return Infos.list(r);
	}

	/** an AdInfo; earn 0 = the viewer has earned it, finished 1 = no reward left */
	private static JSONObject info(BusServer s, Store st, Store.Ad a, int viewer) {
		JSONObject o = (JSONObject) JSON.toJSON(a);
		Store.User u = st.user(a.userid);
		JSONArray imgs = new JSONArray();
		for (String p : a.imgs)
			imgs.add(url(s, p));
		o.put("imgs", imgs);
		o.put("video", url(s, a.video));
		o.put("videoImg", url(s, a.videoImg));
		o.put("nickname", u.nickname);
		o.put("headpic", u.headpic);
		int earn = 1;
		for (Store.Comment v : st.visits)
			if (v.aid == a.id && v.userid == viewer)
				earn = 0;
		o.put("earn", earn);
		o.put("finished", a.adstate == 5 ? 1 : 0);
		return o;
	}
}
