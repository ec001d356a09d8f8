// Part of the stand-in backend for the app's tests and runs: accounts, applications, pickers.
package com.busserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Base64;
import java.util.Random;

/** Registration, login, profile, certification, user types and the application for a card type. */
class Accounts {
	private static final Random RANDOM = new Random();

	static void register(BusServer s) {
		s.on("KCverifycode", c -> {
			String mobile = c.s("mobile");
			if (mobile.isEmpty())
				throw Call.fail("请输入手机号");
			boolean known = c.store.userByMobile(mobile) != null;
			if ("0".equals(c.s("ishave")) && known)
				throw Call.fail("该手机号已注册");
			if ("1".equals(c.s("ishave")) && !known)
				throw Call.fail("该手机号未注册");
			String code = String.format("%06d", RANDOM.nextInt(1000000));
			c.store.codes.put(mobile, code);
			JSONObject o = new JSONObject();
			o.put("code", code);
			return o;
		});
		s.on("KCregister", c -> {
			String mobile = c.s("mobile");
			checkCode(c, mobile);
			if (c.store.userByMobile(mobile) != null)
				throw Call.fail("该手机号已注册");
			Store.User u = new Store.User();
			u.id = ++c.store.seq;
			u.mobile = mobile;
			u.password = c.s("password");
			u.type = "0";
			u.state = "1";
			u.aduitstate = "0";
			u.certificationStatus = "0";
			u.freezestate = "0";
			u.inviteCode = c.p.getString("inviteCode");
			c.store.users.add(u);
			c.store.codes.remove(mobile);
			return "注册成功";
		});
		s.on("KClogin", c -> {
			Store.User u = c.store.userByMobile(c.s("mobile"));
			if (u == null || !u.password.equalsIgnoreCase(c.s("password")))
				throw Call.fail("用户名或密码错误");
			u.deviceId = c.deviceId;
			return one(u);
		});
		s.on("KCMemberbyid", c -> {
			Store.User u = c.user();
			if (c.deviceId != null && u.deviceId != null && !c.deviceId.equals(u.deviceId))
				throw new Call.Fail("9998", "当前账户已经在其他地方登陆，请重新登录");
			return one(u);
		});
		s.on("KCretrievePwd", c -> {
			Store.User u = c.store.userByMobile(c.s("mobile"));
			if (u == null)
				throw Call.fail("该手机号未注册");
			checkCode(c, u.mobile);
			u.password = c.s("password");
			c.store.codes.remove(u.mobile);
			return "密码已重置，请重新登录";
		});
		s.on("KCMmodifyInfo", c -> {
			Store.User u = c.user();
			if (c.p.containsKey("pwd")) {
				if (!u.password.equalsIgnoreCase(c.s("pwd")))
					throw Call.fail("原密码错误");
				u.password = c.s("password");
				return "密码修改成功";
			}
			u.nickname = c.s("nickname");
			if (!c.s("headpic").isEmpty())
				u.headpic = s.keep("/img/head-" + u.id + "-" + ++c.store.seq + ".jpg", decode(c.s("headpic")));
			return "修改成功";
		});
		s.on("KCCertification", c -> {
			Store.User u = c.user();
			if (c.s("realname").isEmpty() || c.s("idcard").isEmpty())
				throw Call.fail("请填写姓名和身份证号");
			u.realname = c.s("realname");
			u.idcard = c.s("idcard");
			u.certificationStatus = "1";
			c.store.say(u.id, "您的实名认证已提交，请等待审核");
			return "提交成功";
		});
		s.on("KCFindBalance", c -> {
			Store.User u = c.user();
			for (Store.User o : c.store.users)
				if (o != u && "2".equals(o.certificationStatus) && c.s("realname").equals(o.realname)
						&& c.s("idcard").equalsIgnoreCase(o.idcard)) {
					u.balance += o.balance;
					o.balance = 0;
					return "余额已找回";
				}
			throw Call.fail("没有找到与该实名信息相符的账户");
		});
		s.on("KCUserType", c -> JSON.toJSON(c.store.userTypes));
		s.on("KCDCompany", c -> JSON.toJSON(c.store.companies));
		s.on("KCLineList", c -> {
			JSONArray a = new JSONArray();
			for (Store.Line l : c.city().lines) {
				JSONObject o = new JSONObject();
				o.put("line_no", l.line_no);
				o.put("line_name", l.line_name);
				a.add(o);
			}
			return a;
		});
		s.on("KCUserSubmit", c -> {
			Store.User u = c.user();
			Store.Application a = new Store.Application();
			a.id = ++c.store.seq;
			a.userid = u.id;
			a.usertype = c.s("usertype");
			a.idCard = c.s("idCard");
			a.companycode = c.s("companycode");
			a.lineNo = c.s("lineNo");
			a.mobile = c.s("mobile");
			a.name = c.s("name");
			a.school = c.s("school");
			a.fullclass = c.s("fullclass");
			a.relativename = c.s("relativename");
			a.relatimve = c.s("relatimve");
			a.createtime = Store.now();
			JSONArray images = c.p.getJSONArray("images");
			for (int i = 0; images != null && i < images.size(); i++) {
				String img = images.getString(i);
				a.images.add(img == null || img.isEmpty() ? ""
						: s.keep("/img/app-" + a.id + "-" + i + ".jpg", decode(img)));
			}
			c.store.applications.add(a);
			u.type = a.usertype;
			u.state = "1";
			u.aduitstate = "0";
			c.store.say(u.id, "您的申请已提交，请等待审核");
			return "提交成功，请等待审核";
		});
	}

	private static void checkCode(Call c, String mobile) {
		String code = c.store.codes.get(mobile);
		if (code == null || !code.equals(c.s("code").trim()))
			throw Call.fail("验证码错误");
	}

	private static JSONObject one(Store.User u) {
		JSONObject o = new JSONObject();
		o.put("user", u.json());
		return o;
	}

	/** base64 as the app sends it (line breaks allowed) */
	static byte[] decode(String b64) {
		return Base64.getMimeDecoder().decode(b64);
	}
}
