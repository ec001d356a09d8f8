// Part of the stand-in backend for the app's tests and runs: cities, version, splash, notices, messages.
package com.busserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** City list, app version, splash ad, announcements, personal messages, feedback and complaints. */
class Infos {
	static void register(BusServer s) {
		s.on("KCCityInfo_test", c -> {
			JSONArray a = new JSONArray();
			for (Store.City city : c.store.cities) {
				JSONObject o = new JSONObject();
				o.put("cityid", city.cityid);
				o.put("name", city.name);
				o.put("ip", BusServer.host());
				o.put("port", s.port());
				a.add(o);
			}
			return list(a);
		});
		s.on("KCAppVersion", c -> {
			JSONObject o = (JSONObject) JSON.toJSON(c.store.version);
			o.put("plat", "1");
			o.put("path", s.httpBase() + "/app/phonebus.apk");
			o.put("size", c.store.files.get("/app/phonebus.apk").length);
			return o;
		});
		s.on("KCLoadingImgs", c -> {
			JSONObject o = new JSONObject(), img = new JSONObject();
			img.put("img", s.httpBase() + "/img/splash.png");
			o.put("stayTime", c.store.splashStay);
			o.put("list", img);
			return o;
		});
		s.on("KCAnnouncement", c -> {
			List<Store.Notice> all = new ArrayList<>(c.city().notices);
			all.sort(Comparator.comparing((Store.Notice n) -> !n.istop).thenComparing(n -> n.date,
					Comparator.reverseOrder()));
			return list((JSONArray) JSON.toJSON(page(c, all)));
		});
		s.on("KCMyMessage", c -> {
			Store.User u = c.user();
			List<Store.Msg> mine = new ArrayList<>();
			for (Store.Msg m : c.store.messages)
				if (m.userid == u.id)
					mine.add(0, m);
			JSONArray a = new JSONArray();
			for (Store.Msg m : page(c, mine)) {
				JSONObject o = new JSONObject();
				o.put("id", String.valueOf(m.id));
				o.put("userid", String.valueOf(m.userid));
				o.put("content", m.content);
				o.put("createtime", m.createtime);
				a.add(o);
			}
			return list(a);
		});
		s.on("KCFeedback", c -> {
			if (c.s("content").trim().isEmpty())
				throw Call.fail("请填写反馈内容");
			Store.Feedback f = new Store.Feedback();
			f.userid = c.userid;
			f.mobile = c.s("mobile");
			f.name = c.s("name");
			f.content = c.s("content");
			f.createtime = Store.now();
			c.store.feedbacks.add(f);
			return "感谢您的反馈";
		});
		s.on("KCComplain", c -> {
			Store.Complaint t = new Store.Complaint();
			t.userid = c.userid;
			t.mobile = c.s("mobile");
			t.lineNo = c.s("lineNo");
			t.name = c.s("name");
			t.description = c.s("description");
			t.createtime = Store.now();
			String photo = c.s("photo");
			if (photo.startsWith("\"") || photo.equals("null"))
				photo = (String) JSON.parse(photo);
			if (photo != null && !photo.isEmpty())
				t.photo = s.keep("/img/complaint-" + ++c.store.seq + ".jpg", Accounts.decode(photo));
			c.store.complaints.add(t);
			if (c.store.user(c.userid) != null)
				c.store.say(c.userid, "您对" + t.lineNo + "的投诉已受理，我们会尽快处理");
			return "投诉已提交";
		});
	}

	static JSONObject list(JSONArray a) {
		JSONObject o = new JSONObject();
		o.put("list", a);
		return o;
	}

	/** page pageno (from 1) of pagesize items; empty past the end */
	static <T> List<T> page(Call c, List<T> all) {
		int size = Math.max(1, c.i("pagesize", 20)), from = (Math.max(1, c.i("pageno", 1)) - 1) * size;
		return from >= all.size() ? new ArrayList<>() : all.subList(from, Math.min(all.size(), from + size));
	}
}
