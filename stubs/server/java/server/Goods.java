/*
 * Stand-in backend (part of the backend replacement for the app's server): home blocks, goods
 * lists, search, zones and goods detail, all computed from the seed catalogue and the sales made.
 */
package server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class Goods {

	/** 首页热销与"邻居们在买"的个数 */
	static final int HOT_NUM = 4;
	static final int NEIGHBOR_NUM = 6;

	static void register(Server s) {
		// 商品列表/搜索
		s.on(20007, new Server.Handler() {
			public void handle(Store st, JSONObject req, JSONObject reply) throws Exception {
				int community = st.communityOf(req);
				String keyWord = req.optString("key_word").trim();
				int type = req.optInt("type");
				int actionId = req.optInt("action_id");
				int sortType = req.optInt("sort_type");
				int sortMode = req.optInt("sort_mode");
				int page = req.optInt("page", 1);
				int num = req.optInt("num", 5);
				reply.put("key_word", req.optString("key_word"));
				reply.put("type", type);
				reply.put("sort_type", sortType);
				reply.put("sort_mode", sortMode);
				reply.put("page", page);
				reply.put("num", num);

				List<JSONObject> list = new ArrayList<JSONObject>();
				for (JSONObject g : all(st)) {
					if (!st.inCommunity(g, community)) {
						continue;
					}
					if (type != 0 && g.optInt("type_id") != type) {
						continue;
					}
					if (actionId != 0 && !contains(g.optJSONArray("action_ids"), actionId)) {
						continue;
					}
					if (keyWord.length() > 0 && !matches(g, keyWord)) {
						continue;
					}
					list.add(g);
				}
				if (sortType == 1) {
					sort(st, list, "price", sortMode);
				} else if (sortType == 2) {
					sort(st, list, "sale_count", sortMode);
				}
				List<JSONObject> pageList = page(list, page, num);
				if (pageList.isEmpty() && (page > 1 || keyWord.length() > 0)) {
					throw new Server.Fail(page > 1 ? "已全部加载" : "没有找到相关商品");
				}
				reply.put("data", goodsArray(st, pageList, community));
			}
		});
		// 商品分类
		s.on(20001, new Server.Handler() {
			public void handle(Store st, JSONObject req, JSONObject reply) throws Exception {
				reply.put("data", Accounts.pick(st.arr("goods_types"), "_id", "name", "icon"));
			}
		});
		// 首页热销 + 邻居们在买
		s.on(20004, new Server.Handler() {
			public void handle(Store st, JSONObject req, JSONObject reply) throws Exception {
				int community = st.communityOf(req);
				List<JSONObject> list = new ArrayList<JSONObject>();
				for (JSONObject g : all(st)) {
					if (st.inCommunity(g, community) && st.valid(g)) {
						list.add(g);
					}
				}
				sort(st, list, "sale_count", 1);
				List<JSONObject> hot = new ArrayList<JSONObject>(list.subList(0, Math.min(HOT_NUM, list.size())));
				// 本社区别人最近买的, 新的在前, 不够时按销量补
				List<JSONObject> neighbor = new ArrayList<JSONObject>();
				int uid = req.optInt("user_id");
				for (int i = st.sales.size() - 1; i >= 0 && neighbor.size() < NEIGHBOR_NUM; i--) {
					JSONObject sale = st.sales.get(i);
					JSONObject g = st.goods(sale.optInt("product_id"));
					if (g != null && (uid == 0 || sale.optInt("user_id") != uid)
							&& (community == 0 || sale.optInt("community_id") == community)
							&& list.contains(g) && !neighbor.contains(g)) {
						neighbor.add(g);
					}
				}
				for (JSONObject g : list) {
					if (neighbor.size() >= NEIGHBOR_NUM) {
						break;
					}
					if (!hot.contains(g) && !neighbor.contains(g)) {
						neighbor.add(g);
					}
				}
				reply.put("data", goodsArray(st, hot, community));
				reply.put("neighbor", goodsArray(st, neighbor, community));
			}
		});
		// 商品详情
		s.on(30020005, new Server.Handler() {
			public void handle(Store st, JSONObject req, JSONObject reply) throws Exception {
				JSONObject g = st.goods(req.optInt("product_id"));
				if (g == null) {
					throw new Server.Fail("商品不存在");
				}
				reply.put("data", detail(st, g, st.communityOf(req)));
			}
		});
		// 专区 / 分类专区
		Server.Handler zone = new Server.Handler() {
			public void handle(Store st, JSONObject req, JSONObject reply) throws Exception {
				zone(st, req, reply);
			}
		};
		s.on(30060018, zone);
		s.on(20003, zone);
		// banner 栏位 (1 顶部, 2 中部, 5/6 发现...)
		s.on(30060001, new Server.Handler() {
			public void handle(Store st, JSONObject req, JSONObject reply) throws Exception {
				banners(st, req, reply, req.optInt("location"), 1, 0);
			}
		});
		// 首页第四层, 分页
		s.on(30060019, new Server.Handler() {
			public void handle(Store st, JSONObject req, JSONObject reply) throws Exception {
				int location = req.has("location") ? req.optInt("location") : 4;
				banners(st, req, reply, location, req.optInt("page", 1), req.optInt("num", 5));
			}
		});
		// 缓冲页
		s.on(14001, new Server.Handler() {
			public void handle(Store st, JSONObject req, JSONObject reply) throws Exception {
				JSONObject c = st.community(st.communityOf(req));
				reply.put("url", c == null ? "" : c.optString("buffer_url"));
			}
		});
		// 未读消息数
		s.on(51010, new Server.Handler() {
			public void handle(Store st, JSONObject req, JSONObject reply) throws Exception {
				Store.User u = st.user(req);
				reply.put("count", u == null ? 0 : u.unreadCount());
			}
		});
		// 社区公告
		s.on(60002, new Server.Handler() {
			public void handle(Store st, JSONObject req, JSONObject reply) throws Exception {
				int community = st.communityOf(req);
				JSONArray data = new JSONArray();
				JSONArray notices = st.arr("notices");
				for (int i = 0; i < notices.length(); i++) {
					JSONObject n = notices.getJSONObject(i);
					int c = n.optInt("community_id");
					if (c == 0 || c == community) {
						data.put(n.optString("text"));
					}
				}
				reply.put("data", data);
			}
		});
	}

	static List<JSONObject> all(Store st) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray a = st.arr("goods");
		for (int i = 0; i < a.length(); i++) {
			list.add(a.optJSONObject(i));
		}
		return list;
	}

	static boolean contains(JSONArray a, int id) {
		if (a != null) {
			for (int i = 0; i < a.length(); i++) {
				if (a.optInt(i) == id) {
					return true;
				}
			}
		}
		return false;
	}

	static boolean matches(JSONObject g, String keyWord) {
		String k = keyWord.toLowerCase(Locale.ROOT);
		return g.optString("product_name").toLowerCase(Locale.ROOT).contains(k)
				|| g.optString("product_describe").toLowerCase(Locale.ROOT).contains(k);
	}

	/** mode 1 降序, -1 升序, 0 不排 */
	static void sort(final Store st, List<JSONObject> list, final String key, final int mode) {
		if (mode == 0) {
			return;
		}
		Collections.sort(list, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				double va = "price".equals(key) ? st.price(a) : a.optDouble(key, 0);
				double vb = "price".equals(key) ? st.price(b) : b.optDouble(key, 0);
				return mode > 0 ? Double.compare(vb, va) : Double.compare(va, vb);
			}
		});
	}

	static <T> List<T> page(List<T> list, int page, int num) {
		int from = Math.max(0, (page - 1) * num);
		if (num <= 0 || from >= list.size()) {
			return new ArrayList<T>();
		}
		return new ArrayList<T>(list.subList(from, Math.min(list.size(), from + num)));
	}

	static JSONArray goodsArray(Store st, List<JSONObject> list, int community) throws Exception {
		JSONArray a = new JSONArray();
		for (JSONObject g : list) {
			a.put(st.goodsJson(g, community));
		}
		return a;
	}

	static JSONObject detail(Store st, JSONObject g, int community) throws Exception {
		JSONObject d = st.goodsJson(g, community);
		d.put("valid", st.valid(g) && st.inCommunity(g, community));
		d.put("is_return", g.optBoolean("is_return"));
		d.put("use_coupon", g.optBoolean("use_coupon"));
		d.put("share", st.seed.optString("share_base") + "goods/" + g.optInt("product_id"));
		JSONArray images = new JSONArray();
		JSONArray pics = g.optJSONArray("images");
		for (int i = 0; pics != null && i < pics.length(); i++) {
			JSONObject img = new JSONObject();
			img.put("id", i + 1);
			img.put("url", pics.getString(i));
			images.put(img);
		}
		d.put("image", images);
		d.put("product_detail", detailPage(g, pics));
		JSONArray events = g.optJSONArray("events");
		d.put("events", events == null ? new JSONArray() : events);
		// 同组的规格
		JSONArray meas = new JSONArray();
		String group = g.optString("group");
		if (group.length() > 0) {
			for (JSONObject o : all(st)) {
				if (group.equals(o.optString("group"))) {
					JSONObject m = new JSONObject();
					m.put("product_id", o.optInt("product_id"));
					m.put("name", o.optString("spec"));
					meas.put(m);
				}
			}
		}
		d.put("meas", meas);
		JSONArray delivery = new JSONArray();
		JSONArray types = g.optJSONArray("delivery_type");
		for (int i = 0; types != null && i < types.length(); i++) {
			delivery.put(st.deliveryTypeName(types.optInt(i)));
		}
		d.put("delivery_type", delivery);
		// 限时抢购: type 2, state 1 未开始 / 2 进行中 / 3 已结束
		JSONObject sale = g.optJSONObject("sale");
		if (sale != null) {
			SimpleDateFormat f = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
			d.put("type", 2);
			d.put("state", st.phase(sale) + 1);
			d.put("time", st.secondsLeft(sale));
			d.put("event_price", sale.optDouble("event_price"));
			d.put("action_time", f.format(new Date(st.startTime + sale.optLong("starts_in") * 1000)) + " - "
					+ f.format(new Date(st.startTime + sale.optLong("ends_in") * 1000)));
		} else {
			d.put("type", 1);
			d.put("state", 0);
			d.put("time", 0);
			d.put("action_time", "");
		}
		return d;
	}

	// 图文详情: 由商品描述和图片拼成的页面 (data: URL, 不需要网络)
	static String detailPage(JSONObject g, JSONArray pics) throws Exception {
		StringBuilder html = new StringBuilder("<html><body><h3>");
		html.append(g.optString("product_name")).append("</h3><p>").append(g.optString("product_describe")).append("</p>");
		for (int i = 0; pics != null && i < pics.length(); i++) {
			html.append("<img width=\"100%\" src=\"").append(pics.getString(i)).append("\"/>");
		}
		html.append("</body></html>");
		return "data:text/html;charset=utf-8;base64," + Shopping.base64(html.toString());
	}

	// 专区商品 (30060018, 20003 带 cate_id 时为分类)
	static void zone(Store st, JSONObject req, JSONObject reply) throws Exception {
		int community = st.communityOf(req);
		int actionId = req.optInt("action_id");
		int cateId = req.optInt("cate_id");
		int page = req.optInt("page", 1);
		int num = req.optInt("num", 10);
		double floor = req.optDouble("price_floor", 0);
		double upper = req.optDouble("price_upper", 0);
		int timeOrder = req.optInt("time_order");
		int saleOrder = req.optInt("sale_order");

		JSONObject zone = st.zone(actionId);
		JSONObject cate = cateId != 0 ? st.goodsType(cateId) : null;
		if (zone == null && cate == null) {
			throw new Server.Fail("活动不存在");
		}
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject g : all(st)) {
			boolean in = cate != null ? g.optInt("type_id") == cateId : contains(g.optJSONArray("action_ids"), actionId);
			double p = st.price(g);
			if (in && st.inCommunity(g, community) && (floor <= 0 || p >= floor) && (upper <= 0 || p <= upper)) {
				list.add(g);
			}
		}
		// 上架时间按 product_id 算
		if (timeOrder != 0) {
			sort(st, list, "product_id", -timeOrder);
		} else if (saleOrder != 0) {
			sort(st, list, "sale_count", -saleOrder);
		}
		if (cate != null) {
			reply.put("pic_url", cate.optString("icon"));
			reply.put("title", cate.optString("name"));
			reply.put("rule", "");
			reply.put("type", 1);
			reply.put("state", 2);
			reply.put("time", 0);
		} else {
			reply.put("pic_url", zone.optString("pic_url"));
			reply.put("title", zone.optString("title"));
			reply.put("rule", Shopping.base64(zone.optString("rule")));
			reply.put("type", zone.optInt("type", 1));
			reply.put("state", st.phase(zone) + 1);
			reply.put("time", st.secondsLeft(zone));
		}
		reply.put("page", page);
		reply.put("num", num);
		reply.put("data", goodsArray(st, page(list, page, num), community));
	}

	// banner 栏位: 先找本社区的, 没有时用 community_id 0 的
	static void banners(Store st, JSONObject req, JSONObject reply, int location, int page, int num) throws Exception {
		int community = st.communityOf(req);
		JSONObject block = null;
		JSONArray blocks = st.arr("banners");
		for (int i = 0; i < blocks.length(); i++) {
			JSONObject b = blocks.getJSONObject(i);
			if (b.optInt("location") != location) {
				continue;
			}
			if (b.optInt("community_id") == community && community != 0) {
				block = b;
				break;
			}
			if (b.optInt("community_id") == 0 && block == null) {
				block = b;
			}
		}
		List<JSONObject> images = new ArrayList<JSONObject>();
		JSONArray src = block == null ? null : block.optJSONArray("images");
		for (int i = 0; src != null && i < src.length(); i++) {
			JSONObject b = banner(st, src.getJSONObject(i), community);
			if (b != null) {
				images.add(b);
			}
		}
		if (num > 0) {
			images = page(images, page, num);
		} else {
			num = images.size();
		}
		JSONObject data = new JSONObject();
		data.put("location", location);
		data.put("title", block == null ? "" : block.optString("title"));
		data.put("images", new JSONArray(images));
		reply.put("location", location);
		reply.put("page", page);
		reply.put("num", num);
		reply.put("data", data);
	}

	// 一个 banner; 商品不在本社区时为 null
	static JSONObject banner(Store st, JSONObject src, int community) throws Exception {
		JSONObject b = new JSONObject();
		int type = src.optInt("type");
		int id = src.optInt("id");
		b.put("pic_url", src.optString("pic_url"));
		b.put("type", type);
		b.put("id", id);
		b.put("name", src.optString("name"));
		b.put("carousel", src.optInt("carousel"));
		b.put("time", 0);
		b.put("state", 1);
		if (type == 1 || type == 9 || type == 14) {
			JSONObject g = st.goods(id);
			if (g == null || !st.inCommunity(g, community)) {
				return null;
			}
			if (type == 9) {
				b.put("product", st.goodsJson(g, community));
			}
			JSONObject sale = g.optJSONObject("sale");
			if (sale != null) {
				b.put("state", st.phase(sale));
				b.put("time", st.secondsLeft(sale));
			}
		} else if (type == 2 || type == 8) {
			JSONObject zone = st.zone(id);
			if (zone != null) {
				// banner 的 state: 0 未开始 / 1 进行中 / 2 已结束
				b.put("state", st.phase(zone));
				b.put("time", st.secondsLeft(zone));
			}
		}
		return b;
	}
}
