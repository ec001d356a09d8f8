// Part of the stand-in backend for the app's tests and runs: lines, stations, buses, favourites.
package com.busserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Line and station queries of the envelope's city, real-time buses and favourites. Coordinates
 * are WGS-84 both ways (the app's map stand-in applies no datum shift).
 */
class Lines {
	/** radius of the nearby queries, metres */
	static final double NEAR = 1000;

	static void register(BusServer s) {
		s.on("KCNearLine", c -> {
			double lat = num(c, "lat"), lng = num(c, "lng");
			List<Object[]> found = new ArrayList<>();
			for (Store.Line l : c.city().lines)
				for (String ud : new String[] { "1", "0" }) {
					double best = Double.MAX_VALUE;
					for (String name : l.stations(ud)) {
						Store.Station st = c.city().station(name);
						best = Math.min(best, distance(lat, lng, st.lat, st.lng));
					}
					if (best <= NEAR)
						found.add(new Object[] { best, row(c, l, ud) });
				}
			found.sort(Comparator.comparingDouble(o -> (Double) o[0]));
			JSONArray a = new JSONArray();
			for (Object[] o : found)
				a.add(o[1]);
			JSONObject r = new JSONObject();
			r.put("lines", a);
			return r;
		});
		s.on("KCNearStation", c -> {
			double lat = num(c, "lat"), lng = num(c, "lng");
			List<Store.Station> near = new ArrayList<>();
			for (Store.Station st : c.city().stations)
				if (distance(lat, lng, st.lat, st.lng) <= NEAR)
					near.add(st);
			near.sort(Comparator.comparingDouble(st -> distance(lat, lng, st.lat, st.lng)));
			JSONArray a = new JSONArray();
			for (Store.Station st : near)
				for (Store.Line l : c.city().lines)
					if (l.up.contains(st.name)) {
						JSONObject o = new JSONObject();
						o.put("station_name", st.name);
						o.put("line_name", l.line_name);
						o.put("line_no", l.line_no);
						o.put("lat", String.valueOf(st.lat));
						o.put("lng", String.valueOf(st.lng));
						a.add(o);
					}
			JSONObject r = new JSONObject();
			r.put("stations", a);
			return r;
		});
		s.on("KCPassLine", c -> {
			JSONArray a = new JSONArray();
			for (Store.Line l : c.city().lines)
				for (String ud : new String[] { "1", "0" })
					if (l.stations(ud).contains(c.s("stationname"))) {
						JSONObject o = new JSONObject();
						o.put("linename", l.line_name);
						o.put("lineno", l.line_no);
						o.put("first", l.stations(ud).get(0));
						o.put("last", l.stations(ud).get(l.stations(ud).size() - 1));
						o.put("direction", ud);
						o.put("is_collect", collect(c, l, ud));
						o.put("first_bus_time", l.first_bus_time);
						o.put("last_bus_time", l.last_bus_time);
						o.put("ticketprice", l.ticketprice);
						a.add(o);
					}
			JSONObject r = new JSONObject();
			r.put("list", a);
			return r;
		});
		s.on("KCFuzzyLine", c -> {
			String text = c.s("linename").trim();
			JSONArray lines = new JSONArray(), stations = new JSONArray();
			for (Store.Line l : c.city().lines)
				if (l.line_no.contains(text) || l.line_name.contains(text)) {
					JSONObject o = new JSONObject();
					o.put("line_no", l.line_no);
					o.put("line_name", l.line_name);
					lines.add(o);
				}
			for (Store.Station st : c.city().stations)
				if (st.name.contains(text))
					stations.add(st.name);
			JSONObject r = new JSONObject();
			if (lines.isEmpty())
				r.put("stations", stations);
			else
				r.put("lines", lines);
			return r;
		});
		s.on("KCLineInfo", c -> {
			Store.Line l = line(c);
			String ud = "0".equals(c.s("lineud")) ? "0" : "1", other = "1".equals(ud) ? "0" : "1";
			JSONObject r = new JSONObject(), notes = new JSONObject();
			r.put("line0", info(c, l, ud));
			r.put("line1", info(c, l, other));
			for (String d : new String[] { ud, other })
				if (l.notice(d) != null && !l.notice(d).isEmpty()) {
					JSONObject n = new JSONObject();
					n.put("message", l.notice(d));
					notes.put(d, n);
				}
			if (!notes.isEmpty())
				r.put("message", notes.toJSONString());
			return r;
		});
		s.on("KCBusInfo", c -> {
			Store.Line l = line(c);
			String ud = "0".equals(c.s("lineud")) ? "0" : "1";
			List<String> names = l.stations(ud);
			JSONArray a = new JSONArray();
			for (Store.Bus b : l.buses)
				if (ud.equals(b.lineud)) {
					JSONObject o = new JSONObject();
					o.put("bus_no", b.bus_no);
					o.put("is_station", b.station);
					o.put("is_stop", b.is_stop);
					o.put("position", b.position);
					o.put("positionState", b.positionState);
					o.put("is_up_down", b.lineud);
					if (b.station >= 1 && b.station <= names.size()) {
						Store.Station st = c.city().station(names.get(b.station - 1));
						o.put("lat", String.valueOf(st.lat));
						o.put("lng", String.valueOf(st.lng));
					}
					a.add(o);
				}
			JSONObject next = new JSONObject(), r = new JSONObject();
			next.put("time", nextBus(l, LocalTime.now()));
			r.put("list", a);
			r.put("nextbus", next);
			return r;
		});
		s.on("KCCollectLine", c -> {
			Store.User u = c.user();
			Store.Line l = c.city().line(c.s("lineNo"));
			if (l == null)
				throw Call.fail("没有该线路");
			String ud = "0".equals(c.s("lineud")) ? "0" : "1";
			if (!c.store.isFav(u.id, c.city().cityid, l.line_no, ud)) {
				Store.Fav f = new Store.Fav();
				f.userid = u.id;
				f.cityid = c.city().cityid;
				f.line_no = l.line_no;
				f.lineud = ud;
				c.store.favourites.add(f);
			}
			return "收藏成功";
		});
		s.on("KCCancelCollectLine", c -> {
			Store.User u = c.user();
			String city = c.city().cityid, ud = "0".equals(c.s("lineud")) ? "0" : "1";
			c.store.favourites.removeIf(f -> f.userid == u.id && f.cityid.equals(city)
					&& f.line_no.equals(c.s("lineNo")) && f.lineud.equals(ud));
			return "已取消收藏";
		});
		s.on("KCUserCollectLine", c -> {
			Store.User u = c.user();
			JSONArray a = new JSONArray();
			for (Store.Fav f : c.store.favourites) {
				Store.Line l = c.city().line(f.line_no);
				if (f.userid == u.id && f.cityid.equals(c.city().cityid) && l != null)
					a.add(row(c, l, f.lineud));
			}
			return a;
		});
		s.on("KCClearCollectLine", c -> {
			Store.User u = c.user();
			String city = c.city().cityid;
			c.store.favourites.removeIf(f -> f.userid == u.id && f.cityid.equals(city));
			return "已清空收藏";
		});
	}

	/** the HTTP place search: stations of the city whose name contains query, 10 a page from page 0 */
	static JSONObject place(Store.City city, String query, int page) {
		JSONArray a = new JSONArray();
		int skip = page * 10;
		for (Store.Station st : city == null ? new ArrayList<Store.Station>() : city.stations)
			if (st.name.contains(query) && skip-- <= 0 && a.size() < 10) {
				JSONObject o = new JSONObject(), loc = new JSONObject();
				loc.put("lat", st.lat);
				loc.put("lng", st.lng);
				o.put("name", st.name);
				o.put("location", loc);
				a.add(o);
			}
		JSONObject r = new JSONObject();
		r.put("results", a);
		return r;
	}

	/** one simulator step: every bus that is not offline moves on one station (back to 1 after the last) */
	static void advance(Store store) {
		for (Store.City c : store.cities)
			for (Store.Line l : c.lines)
				for (Store.Bus b : l.buses)
					if (b.is_stop != 2) {
						b.station = b.station % l.stations(b.lineud).size() + 1;
						b.is_stop = 1;
					}
	}

	/** the next departure after now as "HH:mm", "" after the last bus */
	static String nextBus(Store.Line l, LocalTime now) {
		LocalTime first = LocalTime.parse(l.first_bus_time), last = LocalTime.parse(l.last_bus_time);
		int f = first.getHour() * 60 + first.getMinute(), n = now.getHour() * 60 + now.getMinute();
		int iv = Math.max(1, l.interval);
		int t = n < f ? f : f + ((n - f) / iv + 1) * iv;
		return t > last.getHour() * 60 + last.getMinute() ? "" : String.format("%02d:%02d", t / 60, t % 60);
	}

	/** great-circle distance in metres */
	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
		double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
		double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	private static double num(Call c, String key) {
		try {
			return Double.parseDouble(c.s(key));
		} catch (NumberFormatException e) {
			throw Call.fail("缺少位置信息");
		}
	}

	private static Store.Line line(Call c) {
		Store.Line l = c.city().line(c.s("linename"));
		if (l == null)
			throw Call.fail("没有该线路 " + c.s("linename"));
		return l;
	}

	private static String collect(Call c, Store.Line l, String ud) {
		return c.store.isFav(c.userid, c.city().cityid, l.line_no, ud) ? "1" : "0";
	}

	/** a BusLineBase row */
	private static JSONObject row(Call c, Store.Line l, String ud) {
		List<String> st = l.stations(ud);
		JSONObject o = new JSONObject();
		o.put("line_no", l.line_no);
		o.put("line_name", l.line_name);
		o.put("is_up_down", ud);
		o.put("is_collect", collect(c, l, ud));
		o.put("station_first", st.get(0));
		o.put("station_last", st.get(st.size() - 1));
		o.put("first_bus_time", l.first_bus_time);
		o.put("last_bus_time", l.last_bus_time);
		o.put("ticketprice", l.ticketprice);
		return o;
	}

	/** a BusLineInfo of one direction */
	private static JSONObject info(Call c, Store.Line l, String ud) {
		JSONArray stations = new JSONArray();
		for (String name : l.stations(ud)) {
			Store.Station st = c.city().station(name);
			JSONObject o = new JSONObject();
			o.put("station_name", name);
			o.put("lat", String.valueOf(st.lat));
			o.put("lng", String.valueOf(st.lng));
			stations.add(o);
		}
		List<String> names = l.stations(ud);
		JSONObject o = new JSONObject();
		o.put("lineud", ud);
		o.put("stations", stations);
		o.put("firsts", names.get(0));
		o.put("lasts", names.get(names.size() - 1));
		o.put("first_bus_time", l.first_bus_time);
		o.put("last_bus_time", l.last_bus_time);
		o.put("ticketprice", l.ticketprice);
		o.put("iscollect", collect(c, l, ud));
		return o;
	}
}
