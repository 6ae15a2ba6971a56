/*
 * Stand-in backend (part of the backend replacement for the app's server): sign-up and
 * crowdfunding events, the lottery, daily sign-in, nearby shops, the dao jia page and the web
 * pages (60010/60011). Seed: events, lotteries, sign_in, shops, daojia and web_pages in
 * data.json; sign-ups, draws and sign-in days live in Store.extra.
 */
package server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers the commands for sign-up and crowdfunding events, the lottery, daily sign-in, nearby
 * shops, the dao jia page and the web pages. Seed entries are looked up through the Store (find,
 * arr, community). Everything the users change is kept in one State object that state() creates on
 * first use and keeps in st.extra under "events", so it lasts as long as that Store. Daily limits
 * use today(), a day number in local time: lottery chances reset when the day changes, and sign-in
 * streaks are counted from it. Sign-up records double as bills, because their _id is what signUp()
 * looks up for the payment side.
 */
public class Events {

	/** 一个用户一天在一个抽奖里的次数 */
	static class Draws {
		/**
		 * The today() value these counts belong to; draws() swaps in a fresh record once the day
		 * differs.
		 */
		int day;
		int used;
		/**
		 * Set by sharing, and worth one extra chance for that day only.
		 */
		boolean shared;
	}

	static class State {
		/** 报名/支持记录 {_id, enr_id, user_id, user_name, user_mobile, enr_fee, paid} */
		final List<JSONObject> signUps = new ArrayList<JSONObject>();
		/** "用户:抽奖" -> 今天的次数 */
		final Map<String, Draws> draws = new HashMap<String, Draws>();
		/** "用户:抽奖" -> 中的奖 */
		final Map<String, List<String>> won = new HashMap<String, List<String>>();
		/** 抽奖 -> 新的中奖名单, 新的在前 */
		final Map<Integer, List<String>> winners = new HashMap<Integer, List<String>>();
		/** 用户 -> 签到的日子 */
		final Map<Integer, TreeSet<Integer>> signIns = new HashMap<Integer, TreeSet<Integer>>();
		/**
		 * One generator is shared by every draw on this Store.
		 */
		final Random random = new Random();
	}

	static State state(Store st) {
		// The State is created lazily and stored back, so every later call on the same Store sees
		// the same lists and maps.
		State s = (State) st.extra.get("events");
		if (s == null) {
			s = new State();
			st.extra.put("events", s);
		}
		return s;
	}

	/** 本地时区的第几天 */
	static int today() {
		long now = System.currentTimeMillis();
		// The zone offset is added before dividing, so the day number changes at local midnight.
		// For example, at UTC+8 a time of 57,600,000 ms (16:00 UTC on day 0) plus 28,800,000 gives
		// 86,400,000, which is day 1.
		return (int) ((now + TimeZone.getDefault().getOffset(now)) / 86400000L);
	}

	// ---- 报名活动与众筹

	static JSONObject event(Store st, int enrId) throws Server.Fail {
		JSONObject e = st.find("events", "enr_id", enrId);
		if (e == null) {
			throw new Server.Fail("活动不存在");
		}
		return e;
	}

	/** 支付区域用: 报名/支持记录 (_id 即 bill_id), 没有时为 null */
	static JSONObject signUp(Store st, String id) {
		for (JSONObject r : state(st).signUps) {
			// The id is compared as a string, matching the String.valueOf form written by join.
			if (r.optString("_id").equals(id)) {
				return r;
			}
		}
		return null;
	}

	static JSONObject record(Store st, int enrId, int userId) {
		for (JSONObject r : state(st).signUps) {
			// join reuses an existing record, so there is at most one record per user and event,
			// and the first match is the one.
			if (r.optInt("enr_id") == enrId && r.optInt("user_id") == userId) {
				return r;
			}
		}
		return null;
	}

	/** 用户看到的状态 (EventConstants): 0 未开始, 1 报名中, 2 已报名, 3 结束, 4 待付款 */
	static int eventState(Store st, JSONObject e, JSONObject r) {
		// A paid record wins over the phase, so a paid user still sees 2 after the event has
		// ended.
		if (r != null && r.optBoolean("paid")) {
			return 2;
		}
		int phase = st.phase(e);
		if (phase == 0) {
			return 0;
		}
		if (phase == 2) {
			return 3;
		}
		// Any phase other than 0 and 2 counts as open: no record gives 1, an unpaid record gives
		// 4.
		return r == null ? 1 : 4;
	}

	static void eventInfo(Store st, JSONObject req, JSONObject reply, JSONObject e) throws Exception {
		// st.user can return null; the name and mobile then stay empty and the state comes from
		// the phase alone.
		Store.User u = st.user(req);
		JSONObject r = u == null ? null : record(st, e.optInt("enr_id"), u.id);
		reply.put("enr_title", e.optString("enr_title"));
		JSONArray imgs = e.optJSONArray("enr_image");
		reply.put("enr_image", imgs == null ? new JSONArray() : imgs);
		reply.put("enr_intro", e.optString("enr_intro"));
		reply.put("enr_fee", e.optDouble("enr_fee", 0));
		reply.put("user_name", r == null ? "" : r.optString("user_name"));
		reply.put("user_mobile", r == null ? "" : r.optString("user_mobile"));
		reply.put("state", eventState(st, e, r));
	}

	/** 报名或支持: 已有未付款的记录时更新它 */
	static void join(Store st, JSONObject req, JSONObject reply, int enrType) throws Exception {
		Store.User u = st.needUser(req);
		JSONObject e = event(st, req.optInt("enr_id"));
		// enrType is 0 for a sign-up and 1 for crowdfunding; asking with the wrong command reads
		// as if the event did not exist.
		if (e.optInt("enr_type") != enrType) {
			throw new Server.Fail("活动不存在");
		}
		String name = req.optString("user_name").trim();
		String mobile = req.optString("user_mobile").trim();
		if (name.length() == 0 || mobile.length() == 0) {
			throw new Server.Fail("请输入正确的信息");
		}
		JSONObject r = record(st, e.optInt("enr_id"), u.id);
		// State 4 (an unpaid record) passes these checks, so submitting again updates that
		// record's name, mobile and fee instead of adding a second one.
		int state = eventState(st, e, r);
		if (state == 0) {
			throw new Server.Fail("活动还未开始");
		}
		if (state == 3) {
			throw new Server.Fail("活动已结束");
		}
		if (state == 2) {
			throw new Server.Fail("您已经报过名了");
		}
		double fee = e.optDouble("enr_fee", 0);
		if (r == null) {
			r = new JSONObject();
			// This id is also the bill_id the payment side looks up through signUp().
			r.put("_id", String.valueOf(st.nextId()));
			r.put("enr_id", e.optInt("enr_id"));
			r.put("user_id", u.id);
			state(st).signUps.add(r);
		}
		r.put("user_name", name);
		r.put("user_mobile", mobile);
		r.put("enr_fee", fee);
		// 免费的报名直接成功; 要付的等支付
		r.put("paid", fee <= 0);
		reply.put("_id", r.optString("_id"));
		reply.put("enr_fee", fee);
	}

	static int eventNum(Store st, int userId) {
		int n = 0;
		for (JSONObject r : state(st).signUps) {
			// Unpaid records count too.
			if (r.optInt("user_id") == userId) {
				n++;
			}
		}
		return n;
	}

	static int percent(double part, double whole) {
		if (whole <= 0) {
			return 0;
		}
		// The percentage is clamped to 0..100: a part of 150 against a whole of 100 gives 100. A
		// whole of 0 or less returns 0 before any division is done.
		return (int) Math.min(100, Math.max(0, part * 100 / whole));
	}

	// ---- 抽奖

	static JSONObject lottery(Store st, int id) throws Server.Fail {
		// The seed key is spelled "tottery_id", the same as the request field the handlers read.
		JSONObject l = st.find("lotteries", "tottery_id", id);
		if (l == null) {
			throw new Server.Fail("抽奖活动不存在");
		}
		return l;
	}

	static Draws draws(State s, int userId, int tid) {
		String key = userId + ":" + tid;
		Draws d = s.draws.get(key);
		int day = today();
		// A record from an earlier day is replaced, which resets both used and shared to their
		// defaults.
		if (d == null || d.day != day) {
			d = new Draws();
			d.day = day;
			s.draws.put(key, d);
		}
		return d;
	}

	static int remain(JSONObject l, Draws d) {
		// daily_chances defaults to 1. For example, 1 + 1 (shared) - 1 (used) leaves 1; the result
		// never goes below 0.
		return Math.max(0, l.optInt("daily_chances", 1) + (d.shared ? 1 : 0) - d.used);
	}

	static List<String> won(State s, int userId, int tid) {
		String key = userId + ":" + tid;
		List<String> w = s.won.get(key);
		if (w == null) {
			w = new ArrayList<String>();
			s.won.put(key, w);
		}
		return w;
	}

	/** 按权重抽一个奖, 没抽中时为 null */
	static JSONObject pick(State s, JSONObject l) {
		JSONArray prizes = l.optJSONArray("prizes");
		// lose_weight is the share of the total that wins nothing. With lose 5 and prize weights 3
		// and 2 the total is 10, and n runs from 0 to 9: 0–2 picks the first prize, 3–4 the
		// second, and 5–9 falls through to null.
		int total = l.optInt("lose_weight");
		for (int i = 0; prizes != null && i < prizes.length(); i++) {
			total += prizes.optJSONObject(i).optInt("weight");
		}
		// When all weights are zero or missing, nothing is drawn; this also keeps nextInt away
		// from a bound of 0.
		if (total <= 0) {
			return null;
		}
		int n = s.random.nextInt(total);
		for (int i = 0; prizes != null && i < prizes.length(); i++) {
			JSONObject p = prizes.optJSONObject(i);
			n -= p.optInt("weight");
			if (n < 0) {
				return p;
			}
		}
		return null;
	}

	static String maskMobile(String mobile) {
		// A number shorter than 7 characters is returned unmasked.
		if (mobile.length() < 7) {
			return mobile;
		}
		// The first 3 and last 4 characters are kept: "12345678901" becomes "123****8901".
		return mobile.substring(0, 3) + "****" + mobile.substring(mobile.length() - 4);
	}

	// ---- 签到

	static TreeSet<Integer> signDays(State s, int userId) {
		TreeSet<Integer> d = s.signIns.get(userId);
		if (d == null) {
			d = new TreeSet<Integer>();
			s.signIns.put(userId, d);
		}
		return d;
	}

	/** 连续签到的天数 (到今天或昨天为止) */
	static int days(TreeSet<Integer> d) {
		int day = today();
		// If the user has not signed in today, counting starts at yesterday, so the streak stays
		// visible until the day ends. For example, with days {8, 9} and today 10, counting starts
		// at 9 and the result is 2.
		if (!d.contains(day)) {
			day--;
		}
		int n = 0;
		while (d.contains(day)) {
			n++;
			day--;
		}
		return n;
	}

	// ---- 周边商店

	/** 两点间的距离 (米) */
	static int distance(JSONObject a, JSONObject b) {
		if (a == null || b == null) {
			// A missing location on either side gives a distance of 0.
			return 0;
		}
		double lat1 = Math.toRadians(a.optDouble("latitude"));
		double lat2 = Math.toRadians(b.optDouble("latitude"));
		double dLat = lat2 - lat1;
		double dLon = Math.toRadians(b.optDouble("longitude") - a.optDouble("longitude"));
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		// The haversine formula, on an earth radius of 6,371,000 m; min(1, h) keeps the asin
		// argument in range against rounding error. Missing coordinates read as NaN through
		// optDouble, and Math.round of NaN gives 0.
		return (int) Math.round(2 * 6371000 * Math.asin(Math.sqrt(Math.min(1, h))));
	}

	static JSONObject communityLocation(Store st, int community) {
		JSONObject c = st.community(community);
		return c == null ? null : c.optJSONObject("location");
	}

	static List<JSONObject> shops(Store st, int community) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray a = st.arr("shops");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.optJSONObject(i);
			if (st.inCommunity(o, community)) {
				list.add(o);
			}
		}
		return list;
	}

	static JSONObject shopJson(JSONObject o, JSONObject from) throws Exception {
		JSONObject s = new JSONObject();
		s.put("_id", o.optInt("_id"));
		s.put("name", o.optString("name"));
		s.put("icon", o.optString("icon"));
		s.put("describe", o.optString("describe"));
		s.put("note", o.optString("note"));
		s.put("tel", o.optString("tel"));
		JSONObject loc = o.optJSONObject("location");
		// A shop without a location gets an empty object and a distance of 0.
		s.put("location", loc == null ? new JSONObject() : loc);
		s.put("hot_value", o.optInt("hot_value"));
		s.put("distance", distance(from, loc));
		JSONArray imgs = o.optJSONArray("images");
		s.put("images", imgs == null ? new JSONArray() : imgs);
		s.put("banner_id", o.optInt("banner_id"));
		s.put("banner_type", o.optInt("banner_type"));
		return s;
	}

	/** 商品 id 表 -> 本社区的商品 */
	static JSONArray goodsOf(Store st, JSONArray ids, int community, int page, int num) throws Exception {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; ids != null && i < ids.length(); i++) {
			JSONObject g = st.goods(ids.optInt(i));
			if (g != null && st.inCommunity(g, community)) {
				list.add(g);
			}
		}
		// num 0 means no paging at all; the dao jia page relies on this to get whole groups.
		if (num > 0) {
			list = Goods.page(list, page, num);
		}
		return Goods.goodsArray(st, list, community);
	}

	static JSONObject webPage(Store st, int id) throws Server.Fail {
		JSONObject p = st.find("web_pages", "id", id);
		if (p == null) {
			throw new Server.Fail("页面不存在");
		}
		return p;
	}

	static void register(Server s) {
		// Fillers run after Accounts' defaults, so this replaces the event_num of 0 there.
		s.userInfo(new Server.UserInfo() {
			public void fill(Store st, Store.User u, JSONObject info) throws Exception {
				info.put("event_num", eventNum(st, u.id));
			}
		});
		// 报名活动
		s.on(30060020, new Server.Handler() {
			public void handle(Store st, JSONObject req, JSONObject reply) throws Exception {
				eventInfo(st, req, reply, event(st, req.optInt("enr_id")));
			}
		});
		// 报名
		s.on(30060023, new Server.Handler() {
			public void handle(Store st, JSONObject req, JSONObject reply) throws Exception {
				join(st, req, reply, 0);
			}
		});
		// 众筹活动
		s.on(30060021, new Server.Handler() {
			public void handle(Store st, JSONObject req, JSONObject reply) throws Exception {
				JSONObject e = event(st, req.optInt("enr_id"));
				eventInfo(st, req, reply, e);
				// The seed's backers and raised are starting totals; only paid records add to
				// them.
				int users = e.optInt("backers");
				double money = e.optDouble("raised", 0);
				for (JSONObject r : state(st).signUps) {
					if (r.optInt("enr_id") == e.optInt("enr_id") && r.optBoolean("paid")) {
						users++;
						money += r.optDouble("enr_fee", 0);
					}
				}
				// 众筹期: 从 starts_in (没有时为种子载入) 到 ends_in
				long start = st.startTime + e.optLong("starts_in") * 1000;
				long end = st.startTime + e.optLong("ends_in") * 1000;
				long now = System.currentTimeMillis();
				reply.put("euser_count", users);
				reply.put("enr_money", money);
				// The remaining days are rounded up: 1 ms left gives 1 day, 86,400,001 ms gives 2,
				// and a past end gives 0.
				reply.put("end_days", (int) Math.max(0, (end - now + 86400000L - 1) / 86400000L));
				// This is the share of the window already elapsed, clamped to 0..100 by percent.
				reply.put("edays_percent", percent(now - start, end - start));
				reply.put("emoney_percent", percent(money, e.optDouble("target_money", 0)));
				reply.put("euser_percent", percent(users, e.optInt("target_users")));
			}
		});
		// 支持众筹
		s.on(30060024, new Server.Handler() {
			public void handle(Store st, JSONObject req, JSONObject reply) throws Exception {
				join(st, req, reply, 1);
			}
		});
		// 我的活动
		s.on(30060022, new Server.Handler() {
			public void handle(Store st, JSONObject req, JSONObject reply) throws Exception {
				Store.User u = st.needUser(req);
				JSONArray a = new JSONArray();
				for (JSONObject r : state(st).signUps) {
					if (r.optInt("user_id") != u.id) {
						continue;
					}
					JSONObject e = event(st, r.optInt("enr_id"));
					JSONObject o = new JSONObject();
					o.put("enr_id", e.optInt("enr_id"));
					o.put("enr_type", e.optInt("enr_type"));
					o.put("state", eventState(st, e, r));
					o.put("enr_title", e.optString("enr_title"));
					o.put("enr_pic", e.optString("enr_pic"));
					o.put("enr_intro", e.optString("enr_intro"));
					a.put(o);
				}
				reply.put("events", a);
			}
		});
		// 抽奖信息; token 不对时 is_login 为 false
		s.on(60004, new Server.Handler() {
			public void handle(Store st, JSONObject req, JSONObject reply) throws Exception {
				State es = state(st);
				int tid = req.optInt("tottery_id");
				JSONObject l = lottery(st, tid);
				Store.User u = st.user(req);
				// A user is shown as logged in only when the stored token is non-empty and equals
				// the one sent. Without that, the user found by st.user does not count.
				boolean login = u != null && u.token.length() > 0 && u.token.equals(req.optString("token"));
				reply.put("is_login", login);
				reply.put("share", l.optString("share"));
				JSONArray names = new JSONArray();
				List<String> w = es.winners.get(tid);
				// Winners of this run come first, newest first, followed by the seed's fixed
				// names.
				for (int i = 0; w != null && i < w.size(); i++) {
					names.put(w.get(i));
				}
				JSONArray seedNames = l.optJSONArray("name_list");
				for (int i = 0; seedNames != null && i < seedNames.length(); i++) {
					names.put(seedNames.optString(i));
				}
				reply.put("name_list", names);
				JSONArray images = new JSONArray();
				JSONArray prizes = new JSONArray();
				JSONArray src = l.optJSONArray("prizes");
				for (int i = 0; src != null && i < src.length(); i++) {
					JSONObject p = src.getJSONObject(i);
					JSONObject img = new JSONObject();
					img.put("url", p.optString("image"));
					images.put(img);
					JSONObject o = new JSONObject();
					o.put("image", p.optString("image"));
					o.put("name", p.optString("name"));
					prizes.put(o);
				}
				reply.put("prizes_image", images);
				JSONObject info = new JSONObject();
				info.put("describe", l.optString("describe"));
				info.put("prizes_describe", l.optString("prizes_describe"));
				// Asking for info also creates or renews today's Draws record for the user.
				info.put("remain", login ? remain(l, draws(es, u.id, tid)) : 0);
				info.put("prizes", prizes);
				reply.put("login", info);
			}
		});
		// 抽奖
		s.on(60005, new Server.Handler() {
			public void handle(Store st, JSONObject req, JSONObject reply) throws Exception {
				State es = state(st);
				Store.User u = st.needUser(req);
				int tid = req.optInt("tottery_id");
				JSONObject l = lottery(st, tid);
				Draws d = draws(es, u.id, tid);
				if (remain(l, d) <= 0) {
					throw new Server.Fail("今天的抽奖机会已用完");
				}
				// The chance is used up before the draw, so a losing draw costs one too.
				d.used++;
				JSONObject p = pick(es, l);
				if (p != null) {
					String name = p.optString("name");
					// The date is formatted in the default time zone, on which today() is also
					// based.
					won(es, u.id, tid).add(name + " " + new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date()));
					List<String> w = es.winners.get(tid);
					if (w == null) {
						w = new ArrayList<String>();
						es.winners.put(tid, w);
					}
					// Inserting at index 0 keeps the newest winner at the top of the list.
					w.add(0, maskMobile(u.mobile) + " 抽中了 " + name);
					reply.put("state", 1);
					reply.put("url", p.optString("image"));
					reply.put("name", name);
				} else {
					reply.put("state", 0);
					reply.put("url", "");
					reply.put("name", "");
				}
				// This is the count left after the draw just made.
				reply.put("remain", remain(l, d));
			}
		});
		// 分享后每天多一次机会
		s.on(60006, new Server.Handler() {
			public void handle(Store st, JSONObject req, JSONObject reply) throws Exception {
				Store.User u = st.needUser(req);
				int tid = req.optInt("tottery_id");
				JSONObject l = lottery(st, tid);
				Draws d = draws(state(st), u.id, tid);
				// Only one share per day is honoured; the next day's fresh record lets the user
				// share again.
				if (d.shared) {
					throw new Server.Fail("今天已经分享过了");
				}
				d.shared = true;
				reply.put("remain", remain(l, d));
			}
		});
		// 我的奖品
		s.on(60007, new Server.Handler() {
			public void handle(Store st, JSONObject req, JSONObject reply) throws Exception {
				Store.User u = st.needUser(req);
				int tid = req.optInt("tottery_id");
				// Called only so that an unknown lottery id is refused.
				lottery(st, tid);
				reply.put("data", new JSONArray(won(state(st), u.id, tid)));
			}
		});
		// 签到信息
		s.on(30062001, new Server.Handler() {
			public void handle(Store st, JSONObject req, JSONObject reply) throws Exception {
				Store.User u = st.needUser(req);
				TreeSet<Integer> d = signDays(state(st), u.id);
				reply.put("nick_name", u.nick_name);
				reply.put("head", u.icon);
				reply.put("days", days(d));
				// state is true when today's day number is already in the set.
				reply.put("state", d.contains(today()));
				reply.put("describe", st.seed.optJSONObject("sign_in") == null ? "" : st.seed.optJSONObject("sign_in").optString("describe"));
			}
		});
		// 签到, 一天一次
		s.on(30062002, new Server.Handler() {
			public void handle(Store st, JSONObject req, JSONObject reply) throws Exception {
				Store.User u = st.needUser(req);
				TreeSet<Integer> d = signDays(state(st), u.id);
				// TreeSet.add returns false for a day already present, which refuses a second
				// sign-in on the same day.
				if (!d.add(today())) {
					throw new Server.Fail("今天已经签到过了");
				}
				JSONObject conf = st.seed.optJSONObject("sign_in");
				// The points come from the seed's sign_in.point; without that config the user gets
				// 0.
				u.my_point += conf == null ? 0 : conf.optInt("point");
				reply.put("days", days(d));
				reply.put("state", true);
			}
		});
		// 周边商店
		s.on(30061001, new Server.Handler() {
			public void handle(Store st, JSONObject req, JSONObject reply) throws Exception {
				int community = st.communityOf(req);
				final JSONObject from = communityLocation(st, community);
				final int hot = req.optInt("hot_value");
				final int dist = req.optInt("distance");
				List<JSONObject> list = shops(st, community);
				// 1 升序, -1 降序
				Collections.sort(list, new Comparator<JSONObject>() {
					@Override
					public int compare(JSONObject a, JSONObject b) {
						if (hot != 0) {
							return hot * (a.optInt("hot_value") - b.optInt("hot_value"));
						}
						if (dist != 0) {
							JSONObject la = a.optJSONObject("location");
							JSONObject lb = b.optJSONObject("location");
							return dist * (distance(from, la) - distance(from, lb));
						}
						return 0;
					}
				});
				JSONArray a = new JSONArray();
				// Paging defaults to page 1 with 10 shops per page.
				for (JSONObject o : Goods.page(list, req.optInt("page", 1), req.optInt("num", 10))) {
					a.put(shopJson(o, from));
				}
				// An unknown community, or one without a location, gives an empty object here.
				reply.put("community_location", from == null ? new JSONObject() : from);
				reply.put("shops", a);
			}
		});
		// 商店的商品
		s.on(30061002, new Server.Handler() {
			public void handle(Store st, JSONObject req, JSONObject reply) throws Exception {
				JSONObject shop = st.find("shops", "_id", req.optInt("_id"));
				if (shop == null) {
					throw new Server.Fail("商店不存在");
				}
				// Ids that do not resolve to goods in the caller's community are dropped before
				// paging.
				reply.put("data", goodsOf(st, shop.optJSONArray("goods"), st.communityOf(req),
						req.optInt("page", 1), req.optInt("num", 10)));
			}
		});
		// 某类的商店
		s.on(30061003, new Server.Handler() {
			public void handle(Store st, JSONObject req, JSONObject reply) throws Exception {
				int community = st.communityOf(req);
				JSONObject from = communityLocation(st, community);
				int kind = req.optInt("kind_id");
				List<JSONObject> list = new ArrayList<JSONObject>();
				for (JSONObject o : shops(st, community)) {
					// A missing kind_id reads as 0 on both sides, so a request without one lists
					// the shops that also have none.
					if (o.optInt("kind_id") == kind) {
						list.add(o);
					}
				}
				JSONArray a = new JSONArray();
				for (JSONObject o : Goods.page(list, req.optInt("page", 1), req.optInt("num", 10))) {
					a.put(shopJson(o, from));
				}
				reply.put("shops", a);
			}
		});
		// 到家: 先找本社区的, 没有时用 community_id 0 的
		s.on(30060040, new Server.Handler() {
			public void handle(Store st, JSONObject req, JSONObject reply) throws Exception {
				int community = st.communityOf(req);
				JSONObject page = null;
				JSONArray pages = st.arr("daojia");
				for (int i = 0; i < pages.length(); i++) {
					JSONObject p = pages.getJSONObject(i);
					// An exact community match ends the search. A community of 0 never matches
					// here, so in that case only the fallback applies.
					if (community != 0 && p.optInt("community_id") == community) {
						page = p;
						break;
					}
					// Only the first page with community_id 0 is kept as the fallback.
					if (p.optInt("community_id") == 0 && page == null) {
						page = p;
					}
				}
				JSONArray banners = new JSONArray();
				JSONArray products = new JSONArray();
				JSONArray bs = page == null ? null : page.optJSONArray("banner");
				for (int i = 0; bs != null && i < bs.length(); i++) {
					JSONObject b = bs.getJSONObject(i);
					JSONArray images = new JSONArray();
					JSONArray src = b.optJSONArray("images");
					for (int j = 0; src != null && j < src.length(); j++) {
						JSONObject img = Goods.banner(st, src.getJSONObject(j), community);
						// A null from Goods.banner drops that image from the banner.
						if (img != null) {
							images.put(img);
						}
					}
					JSONObject o = new JSONObject();
					o.put("location", b.optInt("location"));
					o.put("title", b.optString("title"));
					o.put("images", images);
					banners.put(o);
				}
				JSONArray ps = page == null ? null : page.optJSONArray("products");
				for (int i = 0; ps != null && i < ps.length(); i++) {
					// Each products entry is a list of ids and becomes one unpaged group; 0 as num
					// turns paging off.
					products.put(goodsOf(st, ps.optJSONArray(i), community, 1, 0));
				}
				// At least one group is always sent, even if it is empty.
				if (products.length() == 0) {
					products.put(new JSONArray());
				}
				reply.put("banner", banners);
				reply.put("products", products);
			}
		});
		// 网页 (HTML)
		s.on(60010, new Server.Handler() {
			public void handle(Store st, JSONObject req, JSONObject reply) throws Exception {
				JSONObject p = webPage(st, req.optInt("id"));
				// 60010 needs an html field and 60011 needs a url field; a page that has both can
				// be served by either.
				if (!p.has("html")) {
					throw new Server.Fail("页面不存在");
				}
				reply.put("title", p.optString("title"));
				reply.put("data", Shopping.base64(p.optString("html")));
			}
		});
		// 网页 (URL)
		s.on(60011, new Server.Handler() {
			public void handle(Store st, JSONObject req, JSONObject reply) throws Exception {
				JSONObject p = webPage(st, req.optInt("id"));
				if (!p.has("url")) {
					throw new Server.Fail("页面不存在");
				}
				reply.put("title", p.optString("title"));
				reply.put("url", Shopping.base64(p.optString("url")));
			}
		});
	}
}
