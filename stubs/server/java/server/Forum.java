/*
 * Stand-in backend (part of the backend replacement for the app's server): the forum ("hub").
 * Coteries and follows, post classes, posts with images, replies, likes, a post's sign-up action,
 * share URLs and the messages that replies and likes leave in Store.User.messages (which 51010
 * counts). Seed: coteries, post_classes and posts in data.json; the rest lives in Store.extra.
 */
package server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class Forum {

	/** 热门帖子的条数 */
	static final int HOT_NUM = 5;
	/** 没进过圈子时, 这段时间内的帖子算新动态 */
	static final long NEW_SPAN = 24 * 3600 * 1000L;

	static class Post {
		String id;
		int coterieId;
		int classId;
		String className = "";
		String color = "";
		int userId;
		String nick = "";
		String icon = "";
		String areaName = "";
		/** Base64, 原样存取 */
		String text = "";
		JSONArray images = new JSONArray();
		long time;
		int praise;
		boolean recommend;
		JSONObject action;
		final Set<Integer> likers = new LinkedHashSet<Integer>();
		/** 报名了帖子活动的 {user_id, name, mobile} */
		final List<JSONObject> joined = new ArrayList<JSONObject>();
	}

	static class Reply {
		String id;
		String topicId;
		int userId;
		String nick = "";
		String icon = "";
		int toUserId;
		String toNick = "";
		String text = "";
		long time;
	}

	static class State {
		final List<Post> posts = new ArrayList<Post>();
		final List<Reply> replies = new ArrayList<Reply>();
		/** 用户 -> 关注的圈子 */
		final Map<Integer, Set<Integer>> follows = new HashMap<Integer, Set<Integer>>();
		/** "用户:圈子" -> 最后一次看圈子帖子的时刻 */
		final Map<String, Long> seen = new HashMap<String, Long>();
		long lastTime;

		/** 递增的时刻, 当作 time_line 用 */
		long now() {
			lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
			return lastTime;
		}
	}

	static State state(Store st) throws Exception {
		State s = (State) st.extra.get("forum");
		if (s == null) {
			s = new State();
			st.extra.put("forum", s);
			seed(st, s);
		}
		return s;
	}

	// 种子帖子: ago 为几秒前发的, text 为明文
	private static void seed(Store st, State s) throws Exception {
		long now = System.currentTimeMillis();
		JSONArray a = st.arr("posts");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			Post p = new Post();
			p.id = o.optString("_id");
			p.coterieId = o.optInt("coterie_id");
			p.classId = o.optInt("class_id");
			JSONObject c = postClass(st, p.classId);
			if (c != null) {
				p.className = c.optString("name");
				p.color = c.optString("color");
			}
			p.userId = o.optInt("user_id");
			p.nick = o.optString("user_nick_name");
			p.icon = o.optString("user_icon");
			p.areaName = o.optString("area_name");
			p.text = Shopping.base64(o.optString("text"));
			JSONArray imgs = o.optJSONArray("images");
			for (int j = 0; imgs != null && j < imgs.length(); j++) {
				JSONObject img = new JSONObject();
				img.put("id", j + 1);
				img.put("url", imgs.getString(j));
				p.images.put(img);
			}
			p.time = now - o.optLong("ago") * 1000;
			p.praise = o.optInt("praise_count");
			p.recommend = o.optBoolean("recommend");
			p.action = o.optJSONObject("action");
			s.posts.add(p);
			JSONArray rs = o.optJSONArray("replies");
			for (int j = 0; rs != null && j < rs.length(); j++) {
				JSONObject ro = rs.getJSONObject(j);
				Reply r = new Reply();
				r.id = String.valueOf(st.nextId());
				r.topicId = p.id;
				r.userId = ro.optInt("user_id");
				r.nick = ro.optString("user_nick_name");
				r.icon = ro.optString("user_icon");
				r.toUserId = p.userId;
				r.toNick = p.nick;
				r.text = Shopping.base64(ro.optString("text"));
				r.time = now - ro.optLong("ago") * 1000;
				s.replies.add(r);
			}
		}
		s.lastTime = now;
	}

	static JSONObject postClass(Store st, int id) {
		return st.find("post_classes", "_id", id);
	}

	static JSONObject coterie(Store st, int id) {
		return st.find("coteries", "_id", id);
	}

	static Post post(State s, String id) {
		for (Post p : s.posts) {
			if (p.id.equals(id)) {
				return p;
			}
		}
		return null;
	}

	static Post needPost(State s, String id) throws Server.Fail {
		Post p = post(s, id);
		if (p == null) {
			throw new Server.Fail("帖子不存在");
		}
		return p;
	}

	static Set<Integer> follows(State s, int userId) {
		Set<Integer> f = s.follows.get(userId);
		if (f == null) {
			f = new LinkedHashSet<Integer>();
			s.follows.put(userId, f);
		}
		return f;
	}

	static int replyCount(State s, String topicId) {
		int n = 0;
		for (Reply r : s.replies) {
			if (r.topicId.equals(topicId)) {
				n++;
			}
		}
		return n;
	}

	/** 几分钟前 / 几小时前 ... */
	static String ago(long time) {
		long sec = (System.currentTimeMillis() - time) / 1000;
		if (sec < 60) {
			return "刚刚";
		}
		if (sec < 3600) {
			return sec / 60 + "分钟前";
		}
		if (sec < 86400) {
			return sec / 3600 + "小时前";
		}
		return sec / 86400 + "天前";
	}

	// 用户还在时, 昵称/头像/地区取用户当前的
	static String nick(Store st, int userId, String stored) {
		Store.User u = st.users.get(userId);
		return u == null ? stored : u.nick_name;
	}

	static String icon(Store st, int userId, String stored) {
		Store.User u = st.users.get(userId);
		return u == null ? stored : u.icon;
	}

	static String areaName(Store st, int userId, String stored) {
		Store.User u = st.users.get(userId);
		if (u == null) {
			return stored;
		}
		JSONObject c = st.community(u.community_id);
		JSONObject a = c == null ? null : st.area(c.optInt("area_id"));
		return a == null ? "" : a.optString("name");
	}

	/** 客户端的帖子结构 (JsonStructHubPost), viewer 为 0 时是游客 */
	static JSONObject postJson(Store st, State s, Post p, int viewer) throws Exception {
		JSONObject o = new JSONObject();
		JSONObject c = coterie(st, p.coterieId);
		o.put("_id", p.id);
		o.put("user_id", p.userId);
		o.put("area_name", areaName(st, p.userId, p.areaName));
		o.put("coterie_name", c == null ? "" : c.optString("name"));
		o.put("class_name", p.className);
		o.put("color", p.color);
		o.put("create_time", p.time);
		o.put("time_difference", ago(p.time));
		o.put("user_nick_name", nick(st, p.userId, p.nick));
		o.put("user_icon", icon(st, p.userId, p.icon));
		o.put("text", p.text);
		o.put("reply_count", replyCount(s, p.id));
		o.put("praise_count", p.praise + p.likers.size());
		o.put("praiser", viewer != 0 && p.likers.contains(viewer));
		boolean joined = false;
		for (JSONObject j : p.joined) {
			if (viewer != 0 && j.optInt("user_id") == viewer) {
				joined = true;
			}
		}
		o.put("participate", joined);
		o.put("images", p.images);
		if (p.action != null) {
			o.put("action", p.action);
		}
		return o;
	}

	static JSONObject replyJson(Store st, Reply r) throws Exception {
		JSONObject o = new JSONObject();
		o.put("_id", r.id);
		o.put("topic_id", r.topicId);
		o.put("reply_user_id", r.userId);
		o.put("reply_user_nick_name", nick(st, r.userId, r.nick));
		o.put("reply_user_icon", icon(st, r.userId, r.icon));
		o.put("to_user_id", r.toUserId);
		o.put("to_user_nick_name", nick(st, r.toUserId, r.toNick));
		o.put("text", r.text);
		o.put("praise_count", 0);
		o.put("time_difference", ago(r.time));
		o.put("reply_time", r.time);
		return o;
	}

	/**
	 * 按时间分页: times 从新到旧; direction 1 取比 time_line 新的, -1 取更旧的, 没有 time_line
	 * (或 <= 0) 时取最新的; 都是从新到旧的前 num 条的下标.
	 */
	static List<Integer> timePage(List<Long> times, JSONObject req, int defNum) {
		long line = req.optLong("time_line", -1);
		int direction = req.optInt("direction", 1);
		int num = req.optInt("num", defNum);
		List<Integer> out = new ArrayList<Integer>();
		for (int i = 0; i < times.size() && out.size() < num; i++) {
			long t = times.get(i);
			if (line > 0 && (direction >= 0 ? t <= line : t >= line)) {
				continue;
			}
			out.add(i);
		}
		return out;
	}

	static List<Post> newestFirst(List<Post> list) {
		List<Post> l = new ArrayList<Post>(list);
		Collections.sort(l, new Comparator<Post>() {
			@Override
			public int compare(Post a, Post b) {
				return a.time < b.time ? 1 : a.time > b.time ? -1 : 0;
			}
		});
		return l;
	}

	static JSONArray postPage(Store st, State s, List<Post> list, JSONObject req, int viewer) throws Exception {
		List<Post> sorted = newestFirst(list);
		List<Long> times = new ArrayList<Long>();
		for (Post p : sorted) {
			times.add(p.time);
		}
		JSONArray data = new JSONArray();
		for (int i : timePage(times, req, 50)) {
			data.put(postJson(st, s, sorted.get(i), viewer));
		}
		return data;
	}

	/** 该社区看得到的圈子 */
	static List<JSONObject> coteries(Store st, int community) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray a = st.arr("coteries");
		for (int i = 0; i < a.length(); i++) {
			JSONObject c = a.optJSONObject(i);
			if (st.inCommunity(c, community)) {
				list.add(c);
			}
		}
		return list;
	}

	static JSONObject hubJson(Store st, State s, JSONObject c, int userId, boolean canceled) throws Exception {
		int id = c.optInt("_id");
		JSONObject o = new JSONObject();
		o.put("_id", id);
		o.put("name", c.optString("name"));
		o.put("icon", c.optString("icon"));
		o.put("text", c.optString("text"));
		o.put("attention", userId != 0 && follows(s, userId).contains(id));
		o.put("is_canceled", canceled);
		int n = 0;
		if (userId != 0) {
			Long seen = s.seen.get(userId + ":" + id);
			long since = seen == null ? System.currentTimeMillis() - NEW_SPAN : seen;
			for (Post p : s.posts) {
				if (p.coterieId == id && p.time > since && p.userId != userId) {
					n++;
				}
			}
		}
		o.put("new_topics_count", n);
		return o;
	}

	/** 给 to 记一条消息 (不给自己, 不给不存在的用户) */
	static void message(Store st, State s, int to, int type, Post p, Reply r, Store.User from) throws Exception {
		Store.User u = st.users.get(to);
		if (u == null || u.id == from.id) {
			return;
		}
		JSONObject m = new JSONObject();
		m.put("type", type);
		m.put("topic_id", p.id);
		m.put("user_id", to);
		m.put("reply_id", r == null ? "" : r.id);
		m.put("reply_user_id", from.id);
		m.put("reply_text", r == null ? "" : r.text);
		m.put("reply_time", r == null ? s.now() : r.time);
		m.put("read", false);
		u.messages.add(m);
	}

	static JSONObject messageJson(Store st, JSONObject m) throws Exception {
		JSONObject o = new JSONObject();
		int from = m.optInt("reply_user_id");
		o.put("type", m.optInt("type"));
		o.put("topic_id", m.optString("topic_id"));
		o.put("user_id", m.optInt("user_id"));
		o.put("reply_id", m.optString("reply_id"));
		o.put("reply_user_id", from);
		o.put("reply_user_nick_name", nick(st, from, m.optString("reply_user_nick_name")));
		o.put("reply_user_icon", icon(st, from, m.optString("reply_user_icon")));
		o.put("reply_text", m.optString("reply_text"));
		o.put("reply_time", m.optLong("reply_time"));
		o.put("reply_time_string", new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date(m.optLong("reply_time"))));
		return o;
	}

	/** 用户发的帖子数 (用户信息的 topic_num) */
	static int topicNum(Store st, int userId) throws Exception {
		int n = 0;
		for (Post p : state(st).posts) {
			if (p.userId == userId) {
				n++;
			}
		}
		return n;
	}

	static void register(Server s) {
		s.userInfo(new Server.UserInfo() {
			public void fill(Store st, Store.User u, JSONObject info) throws Exception {
				info.put("topic_num", topicNum(st, u.id));
			}
		});
		// 我的圈子 (is_canceled true) 与热门圈子 (false)
		s.on(30051002, new Server.Handler() {
			public void handle(Store st, JSONObject req, JSONObject reply) throws Exception {
				State fs = state(st);
				Store.User u = st.user(req);
				int uid = u == null ? 0 : u.id;
				JSONArray a = new JSONArray();
				if (u != null) {
					for (int id : follows(fs, uid)) {
						JSONObject c = coterie(st, id);
						if (c != null) {
							a.put(hubJson(st, fs, c, uid, true));
						}
					}
				}
				for (JSONObject c : coteries(st, st.communityOf(req))) {
					if (c.optBoolean("hot")) {
						a.put(hubJson(st, fs, c, uid, false));
					}
				}
				reply.put("coterie", a);
			}
		});
		// 全部圈子
		s.on(51013, new Server.Handler() {
			public void handle(Store st, JSONObject req, JSONObject reply) throws Exception {
				State fs = state(st);
				Store.User u = st.needUser(req);
				JSONArray a = new JSONArray();
				for (JSONObject c : coteries(st, st.communityOf(req))) {
					a.put(hubJson(st, fs, c, u.id, true));
				}
				reply.put("data", a);
			}
		});
		// 关注圈子
		s.on(51001, new Server.Handler() {
			public void handle(Store st, JSONObject req, JSONObject reply) throws Exception {
				Store.User u = st.needUser(req);
				int id = req.optInt("coterie_id");
				if (coterie(st, id) == null) {
					throw new Server.Fail("圈子不存在");
				}
				follows(state(st), u.id).add(id);
				reply.put("coterie_id", id);
			}
		});
		// 退出圈子
		s.on(51012, new Server.Handler() {
			public void handle(Store st, JSONObject req, JSONObject reply) throws Exception {
				Store.User u = st.needUser(req);
				int id = req.optInt("coterie_id");
				if (coterie(st, id) == null) {
					throw new Server.Fail("圈子不存在");
				}
				follows(state(st), u.id).remove(id);
				reply.put("coterie_id", id);
			}
		});
		// 帖子分类
		s.on(50004, new Server.Handler() {
			public void handle(Store st, JSONObject req, JSONObject reply) throws Exception {
				JSONArray a = new JSONArray();
				JSONArray src = st.arr("post_classes");
				for (int i = 0; i < src.length(); i++) {
					JSONObject c = src.getJSONObject(i);
					JSONObject o = new JSONObject();
					o.put("_id", c.optInt("_id"));
					o.put("name", c.optString("name"));
					o.put("color", c.optString("color"));
					a.put(o);
				}
				reply.put("data", a);
			}
		});
		// 推荐帖子
		s.on(51017, new Server.Handler() {
			public void handle(Store st, JSONObject req, JSONObject reply) throws Exception {
				State fs = state(st);
				Store.User u = st.user(req);
				JSONArray a = new JSONArray();
				for (Post p : newestFirst(fs.posts)) {
					if (p.recommend) {
						a.put(postJson(st, fs, p, u == null ? 0 : u.id));
					}
				}
				reply.put("data", a);
			}
		});
		// 热门帖子: 本社区圈子里赞和回复最多的
		s.on(30051003, new Server.Handler() {
			public void handle(Store st, JSONObject req, JSONObject reply) throws Exception {
				final State fs = state(st);
				Store.User u = st.user(req);
				Set<Integer> ids = new LinkedHashSet<Integer>();
				for (JSONObject c : coteries(st, st.communityOf(req))) {
					ids.add(c.optInt("_id"));
				}
				List<Post> list = new ArrayList<Post>();
				for (Post p : newestFirst(fs.posts)) {
					if (ids.contains(p.coterieId)) {
						list.add(p);
					}
				}
				Collections.sort(list, new Comparator<Post>() {
					@Override
					public int compare(Post a, Post b) {
						int ha = a.praise + a.likers.size() + replyCount(fs, a.id);
						int hb = b.praise + b.likers.size() + replyCount(fs, b.id);
						return hb - ha;
					}
				});
				JSONArray a = new JSONArray();
				for (int i = 0; i < list.size() && i < HOT_NUM; i++) {
					a.put(postJson(st, fs, list.get(i), u == null ? 0 : u.id));
				}
				reply.put("data", a);
			}
		});
		// 圈子的帖子
		s.on(51004, new Server.Handler() {
			public void handle(Store st, JSONObject req, JSONObject reply) throws Exception {
				State fs = state(st);
				Store.User u = st.user(req);
				int id = req.optInt("coterie_id");
				List<Post> list = new ArrayList<Post>();
				for (Post p : fs.posts) {
					if (p.coterieId == id) {
						list.add(p);
					}
				}
				if (u != null && req.optLong("time_line", -1) <= 0) {
					fs.seen.put(u.id + ":" + id, fs.now());
				}
				reply.put("data", postPage(st, fs, list, req, u == null ? 0 : u.id));
			}
		});
		// 我的帖子
		s.on(51014, new Server.Handler() {
			public void handle(Store st, JSONObject req, JSONObject reply) throws Exception {
				State fs = state(st);
				Store.User u = st.needToken(req);
				List<Post> list = new ArrayList<Post>();
				for (Post p : fs.posts) {
					if (p.userId == u.id) {
						list.add(p);
					}
				}
				reply.put("data", postPage(st, fs, list, req, u.id));
			}
		});
		// 帖子详情
		s.on(51015, new Server.Handler() {
			public void handle(Store st, JSONObject req, JSONObject reply) throws Exception {
				State fs = state(st);
				Store.User u = st.user(req);
				Post p = needPost(fs, req.optString("topic_id"));
				reply.put("data", postJson(st, fs, p, u == null ? 0 : u.id));
			}
		});
		// 回复列表
		s.on(51005, new Server.Handler() {
			public void handle(Store st, JSONObject req, JSONObject reply) throws Exception {
				State fs = state(st);
				Post p = needPost(fs, req.optString("topic_id"));
				List<Reply> list = new ArrayList<Reply>();
				for (Reply r : fs.replies) {
					if (r.topicId.equals(p.id)) {
						list.add(r);
					}
				}
				Collections.sort(list, new Comparator<Reply>() {
					@Override
					public int compare(Reply a, Reply b) {
						return a.time < b.time ? 1 : a.time > b.time ? -1 : 0;
					}
				});
				List<Long> times = new ArrayList<Long>();
				for (Reply r : list) {
					times.add(r.time);
				}
				JSONArray a = new JSONArray();
				for (int i : timePage(times, req, 50)) {
					a.put(replyJson(st, list.get(i)));
				}
				reply.put("data", a);
			}
		});
		// 发帖
		s.on(51006, new Server.Handler() {
			public void handle(Store st, JSONObject req, JSONObject reply) throws Exception {
				State fs = state(st);
				Store.User u = st.needToken(req);
				int coterieId = req.optInt("coterie_id");
				if (coterie(st, coterieId) == null) {
					throw new Server.Fail("圈子不存在");
				}
				JSONArray imgs = req.optJSONArray("image");
				String text = req.optString("text");
				if (text.length() == 0 && (imgs == null || imgs.length() == 0)) {
					throw new Server.Fail("请输入内容");
				}
				Post p = new Post();
				p.id = String.valueOf(st.nextId());
				p.coterieId = coterieId;
				p.classId = req.optInt("class_id");
				JSONObject c = postClass(st, p.classId);
				if (c != null) {
					p.className = c.optString("name");
					p.color = c.optString("color");
				}
				p.userId = u.id;
				p.nick = req.optString("user_nick_name");
				p.icon = req.optString("user_icon");
				p.text = text;
				for (int i = 0; imgs != null && i < imgs.length(); i++) {
					JSONObject img = imgs.getJSONObject(i);
					JSONObject o = new JSONObject();
					o.put("id", img.optInt("id"));
					o.put("url", img.optString("url"));
					p.images.put(o);
				}
				p.time = fs.now();
				fs.posts.add(p);
			}
		});
		// 回复帖子
		s.on(51007, new Server.Handler() {
			public void handle(Store st, JSONObject req, JSONObject reply) throws Exception {
				State fs = state(st);
				Store.User u = st.needToken(req);
				Post p = needPost(fs, req.optString("topic_id"));
				String text = req.optString("text");
				if (text.length() == 0) {
					throw new Server.Fail("请输入回复内容");
				}
				Reply r = new Reply();
				r.id = String.valueOf(st.nextId());
				r.topicId = p.id;
				r.userId = u.id;
				r.nick = req.optString("reply_user_nick_name");
				r.icon = req.optString("reply_user_icon");
				r.toUserId = req.optInt("to_user_id");
				r.toNick = req.optString("to_user_nick_name");
				r.text = text;
				r.time = fs.now();
				// 参与过的人 (回复过的, 不含作者和被回复的人)
				Set<Integer> others = new LinkedHashSet<Integer>();
				for (Reply o : fs.replies) {
					if (o.topicId.equals(p.id)) {
						others.add(o.userId);
					}
				}
				fs.replies.add(r);
				message(st, fs, p.userId, 1, p, r, u);
				if (r.toUserId != p.userId) {
					message(st, fs, r.toUserId, 3, p, r, u);
				}
				others.remove(p.userId);
				others.remove(r.toUserId);
				for (int o : others) {
					message(st, fs, o, 2, p, r, u);
				}
				reply.put("reply_count", replyCount(fs, p.id));
			}
		});
		// 点赞
		s.on(51008, new Server.Handler() {
			public void handle(Store st, JSONObject req, JSONObject reply) throws Exception {
				State fs = state(st);
				Store.User u = st.needToken(req);
				Post p = needPost(fs, req.optString("topic_id"));
				if (!p.likers.add(u.id)) {
					throw new Server.Fail("已经赞过了");
				}
				message(st, fs, p.userId, 0, p, null, u);
			}
		});
		// 报名帖子的活动
		s.on(51016, new Server.Handler() {
			public void handle(Store st, JSONObject req, JSONObject reply) throws Exception {
				State fs = state(st);
				Store.User u = st.needToken(req);
				Post p = needPost(fs, req.optString("topic_id"));
				if (p.action == null || p.action.optInt("id") != req.optInt("action_id")) {
					throw new Server.Fail("该帖子没有这个活动");
				}
				String name = req.optString("name").trim();
				String mobile = req.optString("mobile").trim();
				if (name.length() == 0 || mobile.length() == 0) {
					throw new Server.Fail("请填写姓名和手机号");
				}
				for (JSONObject j : p.joined) {
					if (j.optInt("user_id") == u.id) {
						throw new Server.Fail("您已经报过名了");
					}
				}
				JSONObject j = new JSONObject();
				j.put("user_id", u.id);
				j.put("name", name);
				j.put("mobile", mobile);
				p.joined.add(j);
			}
		});
		// 帖子的分享链接
		s.on(60008, new Server.Handler() {
			public void handle(Store st, JSONObject req, JSONObject reply) throws Exception {
				Post p = needPost(state(st), req.optString("topic_id"));
				reply.put("url", st.seed.optString("share_base") + "topic/" + p.id);
			}
		});
		// 我的消息, 取到的记为已读
		s.on(30051011, new Server.Handler() {
			public void handle(Store st, JSONObject req, JSONObject reply) throws Exception {
				Store.User u = st.needToken(req);
				List<JSONObject> list = new ArrayList<JSONObject>(u.messages);
				Collections.sort(list, new Comparator<JSONObject>() {
					@Override
					public int compare(JSONObject a, JSONObject b) {
						long ta = a.optLong("reply_time");
						long tb = b.optLong("reply_time");
						return ta < tb ? 1 : ta > tb ? -1 : 0;
					}
				});
				List<Long> times = new ArrayList<Long>();
				for (JSONObject m : list) {
					times.add(m.optLong("reply_time"));
				}
				JSONArray a = new JSONArray();
				for (int i : timePage(times, req, 30)) {
					JSONObject m = list.get(i);
					m.put("read", true);
					a.put(messageJson(st, m));
				}
				reply.put("data", a);
			}
		});
	}
}
