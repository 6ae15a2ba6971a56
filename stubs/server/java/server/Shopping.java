/*
 * Stand-in backend (part of the backend replacement for the app's server): the server-side cart,
 * delivery addresses, the checkout session and its preview, coupons and the VIP privilege. Seed:
 * suppliers (fares, free_over), delivery_types, coupons (given to every user), vip_codes, checkout
 * (points and VIP rate), explains and send_type_info in data.json. Carts, addresses, sessions,
 * coupons and orders live in Store.extra (Orders.java handles the orders and payment).
 */
package server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Shopping {

	static final long DAY = 24 * 60 * 60 * 1000L;

	/** 购物车的一行 */
	static class Line {
		int productId;
		int count;
		boolean selected;
	}

	/** 确认订单的会话 */
	static class Session {
		String addressId;
		String couponId;
		/** supplier_id -> 配送方式 */
		final Map<String, Integer> delivery = new HashMap<String, Integer>();
		/** supplier_id -> 备注 */
		final Map<String, String> remark = new HashMap<String, String>();
	}

	static class State {
		final Map<Integer, List<Line>> carts = new HashMap<Integer, List<Line>>();
		/** 地址 {id, name, mobile, city, area, community, adderss, is_cur} */
		final Map<Integer, List<JSONObject>> addresses = new HashMap<Integer, List<JSONObject>>();
		final Map<Integer, Session> sessions = new HashMap<Integer, Session>();
		/** 优惠券 {_id, coupon_title, money, min_price, crate_time, expiry, coupon_info, used} */
		final Map<Integer, List<JSONObject>> coupons = new HashMap<Integer, List<JSONObject>>();
		/** 特权码 -> 绑定的用户 */
		final Map<String, Integer> vipBound = new HashMap<String, Integer>();
		/** 订单, 新的在后 */
		final List<Orders.Order> orders = new ArrayList<Orders.Order>();
	}

	static State state(Store st) {
		State s = (State) st.extra.get("shopping");
		if (s == null) {
			s = new State();
			// 种子用户已有的特权码算已绑定
			for (Store.User u : st.users.values()) {
				if (u.vip_code.length() > 0) {
					s.vipBound.put(u.vip_code, u.id);
				}
			}
			st.extra.put("shopping", s);
		}
		return s;
	}

	static double round(double v) {
		return Math.round(v * 100) / 100.0;
	}

	static String date(long time) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(time));
	}

	static String base64(String text) throws Exception {
		return Base64.getEncoder().encodeToString(text.getBytes("UTF-8"));
	}

	static JSONObject config(Store st) {
		JSONObject c = st.seed.optJSONObject("checkout");
		return c == null ? new JSONObject() : c;
	}

	// ---- 购物车

	static List<Line> cart(Store st, Store.User u) {
		State s = state(st);
		List<Line> c = s.carts.get(u.id);
		if (c == null) {
			c = new ArrayList<Line>();
			s.carts.put(u.id, c);
		}
		return c;
	}

	static Line line(Store st, Store.User u, int productId) {
		for (Line l : cart(st, u)) {
			if (l.productId == productId) {
				return l;
			}
		}
		return null;
	}

	static Line needLine(Store st, Store.User u, int productId) throws Server.Fail {
		Line l = line(st, u, productId);
		if (l == null) {
			throw new Server.Fail("购物车里没有该商品");
		}
		return l;
	}

	/** 有效且在用户的社区 */
	static boolean eligible(Store st, Store.User u, JSONObject g) {
		return g != null && st.valid(g) && st.inCommunity(g, u.community_id);
	}

	static double allPrice(Store st, Store.User u) {
		double sum = 0;
		for (Line l : cart(st, u)) {
			JSONObject g = st.goods(l.productId);
			if (l.selected && eligible(st, u, g)) {
				sum += st.price(g) * l.count;
			}
		}
		return round(sum);
	}

	static int buycarNum(Store st, Store.User u) {
		int n = 0;
		for (Line l : cart(st, u)) {
			n += l.count;
		}
		return n;
	}

	static void add(Store st, Store.User u, int productId, int count, boolean selected) throws Server.Fail {
		if (st.goods(productId) == null) {
			throw new Server.Fail("商品不存在");
		}
		Line l = line(st, u, productId);
		if (l == null) {
			l = new Line();
			l.productId = productId;
			cart(st, u).add(l);
		}
		l.count = Math.max(1, Math.min(99, l.count + count));
		l.selected = l.selected || selected;
	}

	/** 商品行: 商品结构加 count, selected */
	static JSONObject lineJson(Store st, Store.User u, Line l) throws Exception {
		JSONObject o = st.goodsJson(st.goods(l.productId), u.community_id);
		o.put("count", l.count);
		o.put("selected", l.selected);
		return o;
	}

	// ---- 地址

	static List<JSONObject> addresses(Store st, Store.User u) {
		State s = state(st);
		List<JSONObject> a = s.addresses.get(u.id);
		if (a == null) {
			a = new ArrayList<JSONObject>();
			s.addresses.put(u.id, a);
		}
		return a;
	}

	static JSONObject address(Store st, Store.User u, String id) {
		for (JSONObject a : addresses(st, u)) {
			if (a.optString("id").equals(id)) {
				return a;
			}
		}
		return null;
	}

	static JSONObject needAddress(Store st, Store.User u, String id) throws Server.Fail {
		JSONObject a = address(st, u, id);
		if (a == null) {
			throw new Server.Fail("地址不存在");
		}
		return a;
	}

	/** 客户端的地址结构, can_select: 地址的小区是用户的小区 */
	static JSONObject addressJson(Store st, Store.User u, JSONObject a) throws Exception {
		JSONObject o = new JSONObject(a.toString());
		JSONObject c = st.community(u.community_id);
		o.put("can_select", c != null && c.optString("name").equals(a.optString("community")));
		return o;
	}

	static JSONObject defaultAddress(Store st, Store.User u) {
		for (JSONObject a : addresses(st, u)) {
			if (a.optBoolean("is_cur")) {
				return a;
			}
		}
		return null;
	}

	static void setDefault(Store st, Store.User u, JSONObject cur) throws Exception {
		for (JSONObject a : addresses(st, u)) {
			a.put("is_cur", a == cur);
		}
	}

	static void fillAddress(JSONObject a, JSONObject req) throws Exception {
		String[] keys = { "name", "mobile", "city", "area", "community", "adderss" };
		for (String k : keys) {
			a.put(k, req.optString(k).trim());
		}
		if (a.optString("name").length() == 0 || a.optString("mobile").length() == 0
				|| a.optString("adderss").length() == 0) {
			throw new Server.Fail("请填写完整的收货信息");
		}
	}

	// ---- 优惠券

	/** 用户的优惠券, 第一次用时按种子发给他 */
	static List<JSONObject> coupons(Store st, Store.User u) throws Exception {
		State s = state(st);
		List<JSONObject> list = s.coupons.get(u.id);
		if (list == null) {
			list = new ArrayList<JSONObject>();
			JSONArray seed = st.arr("coupons");
			long now = System.currentTimeMillis();
			for (int i = 0; i < seed.length(); i++) {
				JSONObject t = seed.getJSONObject(i);
				JSONObject c = new JSONObject();
				c.put("_id", String.valueOf(st.nextId()));
				c.put("coupon_title", t.optString("coupon_title"));
				c.put("money", t.optDouble("money", 0));
				c.put("min_price", t.optDouble("min_price", 0));
				c.put("coupon_info", t.optString("coupon_info"));
				c.put("crate_time", date(now));
				c.put("expiry", now + t.optLong("days") * DAY);
				c.put("used", false);
				list.add(c);
			}
			s.coupons.put(u.id, list);
		}
		return list;
	}

	static int daysLeft(JSONObject c) {
		long left = c.optLong("expiry") - System.currentTimeMillis();
		return left <= 0 ? 0 : (int) ((left + DAY - 1) / DAY);
	}

	static JSONObject couponJson(JSONObject c) throws Exception {
		JSONObject o = new JSONObject();
		o.put("_id", c.optString("_id"));
		o.put("coupon_title", c.optString("coupon_title"));
		o.put("money", c.optDouble("money"));
		o.put("crate_time", c.optString("crate_time"));
		o.put("days", String.valueOf(daysLeft(c)));
		o.put("day", date(c.optLong("expiry")));
		o.put("coupon_info", c.optString("coupon_info"));
		return o;
	}

	/** 未用且未过期 */
	static List<JSONObject> validCoupons(Store st, Store.User u) throws Exception {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject c : coupons(st, u)) {
			if (!c.optBoolean("used") && daysLeft(c) > 0) {
				list.add(c);
			}
		}
		return list;
	}

	static JSONObject coupon(Store st, Store.User u, String id) throws Exception {
		for (JSONObject c : coupons(st, u)) {
			if (c.optString("_id").equals(id)) {
				return c;
			}
		}
		return null;
	}

	// ---- 确认订单

	static Session session(Store st, Store.User u) {
		State s = state(st);
		Session se = s.sessions.get(u.id);
		if (se == null) {
			se = new Session();
			s.sessions.put(u.id, se);
		}
		return se;
	}

	/** 一个供应商的结算 */
	static class Group {
		String supplierId;
		JSONObject supplier;
		final List<Line> lines = new ArrayList<Line>();
		final List<Integer> types = new ArrayList<Integer>();
		int type;
		String remark;
		double total;
		double fare;
		double vipCut;
		double allPrice;
		int givenPoint;
		int spendPoint;
		int num;
	}

	/** 按购物车里选中的有效商品和会话算出的订单 */
	static class Checkout {
		final List<Group> groups = new ArrayList<Group>();
		JSONObject address;
		JSONObject coupon;
		final List<JSONObject> usable = new ArrayList<JSONObject>();
		double goodsTotal;
		double couponPrice;
		double vipCut;
		double allPrice;
		int spendPoint;
		int points;
		int pointStep;
		double pointPriceStep;

		Group group(String supplierId) {
			for (Group g : groups) {
				if (g.supplierId.equals(supplierId)) {
					return g;
				}
			}
			return null;
		}

		double pointPrice(int point) {
			return pointStep <= 0 ? 0 : round(pointPriceStep * point / pointStep);
		}
	}

	static Checkout checkout(Store st, Store.User u) throws Exception {
		Session se = session(st, u);
		Checkout co = new Checkout();
		Map<String, Group> bySupplier = new LinkedHashMap<String, Group>();
		for (Line l : cart(st, u)) {
			JSONObject g = st.goods(l.productId);
			if (!l.selected || !eligible(st, u, g)) {
				continue;
			}
			String sid = g.optString("supplier_id");
			Group gr = bySupplier.get(sid);
			if (gr == null) {
				gr = new Group();
				gr.supplierId = sid;
				gr.supplier = st.supplier(sid);
				bySupplier.put(sid, gr);
				JSONArray types = g.optJSONArray("delivery_type");
				for (int i = 0; types != null && i < types.length(); i++) {
					gr.types.add(types.optInt(i));
				}
			} else {
				// 各商品都支持的配送方式
				JSONArray types = g.optJSONArray("delivery_type");
				Iterator<Integer> it = gr.types.iterator();
				while (types != null && it.hasNext()) {
					if (!Goods.contains(types, it.next())) {
						it.remove();
					}
				}
			}
			gr.lines.add(l);
			gr.total += st.price(g) * l.count;
			gr.spendPoint += g.optInt("point") * l.count;
			gr.num += l.count;
		}
		if (bySupplier.isEmpty()) {
			throw new Server.Fail("请选择要结算的商品");
		}
		JSONObject conf = config(st);
		double vipRate = conf.optDouble("vip_discount", 1);
		for (Group gr : bySupplier.values()) {
			if (gr.types.isEmpty()) {
				JSONArray all = st.arr("delivery_types");
				for (int i = 0; i < all.length(); i++) {
					gr.types.add(all.getJSONObject(i).optInt("_id"));
				}
			}
			Integer chosen = se.delivery.get(gr.supplierId);
			gr.type = chosen != null && gr.types.contains(chosen) ? chosen : gr.types.get(0);
			String remark = se.remark.get(gr.supplierId);
			gr.remark = remark == null ? "" : remark;
			gr.total = round(gr.total);
			gr.fare = fare(gr.supplier, gr.type, gr.total);
			gr.vipCut = u.vip_status == 1 ? round(gr.total * (1 - vipRate)) : 0;
			gr.allPrice = round(gr.total + gr.fare - gr.vipCut);
			gr.givenPoint = (int) gr.total;
			co.groups.add(gr);
			co.goodsTotal += gr.total;
			co.vipCut += gr.vipCut;
			co.allPrice += gr.allPrice;
			co.spendPoint += gr.spendPoint;
		}
		co.goodsTotal = round(co.goodsTotal);
		co.vipCut = round(co.vipCut);
		// 地址: 会话里选的, 否则可选的默认地址
		JSONObject a = se.addressId == null ? null : address(st, u, se.addressId);
		if (a == null) {
			a = defaultAddress(st, u);
			if (a != null && !addressJson(st, u, a).optBoolean("can_select")) {
				a = null;
			}
		}
		co.address = a;
		// 优惠券: 满 min_price 可用
		for (JSONObject c : validCoupons(st, u)) {
			if (co.goodsTotal >= c.optDouble("min_price", 0)) {
				co.usable.add(c);
			}
		}
		if (se.couponId != null) {
			for (JSONObject c : co.usable) {
				if (c.optString("_id").equals(se.couponId)) {
					co.coupon = c;
				}
			}
			if (co.coupon == null) {
				se.couponId = null;
			}
		}
		co.couponPrice = co.coupon == null ? 0 : round(Math.min(co.coupon.optDouble("money"), co.allPrice));
		co.allPrice = round(co.allPrice - co.couponPrice);
		// 积分抵扣: 每 point_step 分抵 point_price_step 元, 不超过应付
		co.pointStep = conf.optInt("point_step", 100);
		co.pointPriceStep = conf.optDouble("point_price_step", 1);
		int points = Math.max(0, u.my_point - co.spendPoint);
		if (co.pointPriceStep > 0) {
			points = Math.min(points, (int) (co.allPrice / co.pointPriceStep * co.pointStep));
		}
		co.points = co.pointStep > 0 ? points / co.pointStep * co.pointStep : 0;
		return co;
	}

	/** 配送费: 满 free_over 免 */
	static double fare(JSONObject supplier, int type, double total) {
		if (supplier == null) {
			return 0;
		}
		double over = supplier.optDouble("free_over", 0);
		if (over > 0 && total >= over) {
			return 0;
		}
		JSONObject fares = supplier.optJSONObject("fares");
		return fares == null ? 0 : fares.optDouble(String.valueOf(type), 0);
	}

	static JSONArray deliveryTypes(Store st, List<Integer> ids) throws Exception {
		JSONArray a = new JSONArray();
		for (Integer id : ids) {
			JSONObject t = new JSONObject();
			t.put("_id", id.intValue());
			t.put("name", st.deliveryTypeName(id));
			a.put(t);
		}
		return a;
	}

	static JSONObject groupJson(Store st, Store.User u, Group gr) throws Exception {
		JSONObject o = new JSONObject();
		o.put("supplier_id", gr.supplierId);
		o.put("supplier_name", gr.supplier == null ? "" : gr.supplier.optString("supplier_name"));
		o.put("free_postage", gr.supplier == null ? "" : gr.supplier.optString("free_postage"));
		o.put("remark", gr.remark);
		o.put("delivery_type", deliveryTypes(st, gr.types));
		o.put("delivery_type_id", gr.type);
		o.put("fare", gr.fare);
		o.put("total", gr.total);
		o.put("vip_cut", gr.vipCut);
		o.put("all_price", gr.allPrice);
		o.put("given_point", gr.givenPoint);
		JSONArray images = new JSONArray();
		for (Line l : gr.lines) {
			images.put(st.goods(l.productId).optString("icon"));
		}
		o.put("images", images);
		o.put("name", st.goods(gr.lines.get(0).productId).optString("product_name"));
		o.put("product_num", gr.num);
		return o;
	}

	// ---- 特权

	static JSONObject vipCode(Store st, String code) {
		return code.length() == 0 ? null : st.find("vip_codes", "code", code);
	}

	static void vipInfo(Store st, Store.User u, JSONObject reply) throws Exception {
		JSONObject v = vipCode(st, u.vip_code);
		reply.put("vip_code", u.vip_code);
		reply.put("vip_des", v == null ? "" : v.optString("vip_des"));
	}

	static void register(final Server s) {
		s.userInfo(new Server.UserInfo() {
			public void fill(Store st, Store.User u, JSONObject info) throws Exception {
				info.put("buycar_num", buycarNum(st, u));
				if (info.has("coupon_num")) {
					info.put("coupon_num", validCoupons(st, u).size());
				}
				JSONObject a = defaultAddress(st, u);
				if (a != null && info.has("address")) {
					info.put("address", a.optString("city") + a.optString("area") + a.optString("community")
							+ a.optString("adderss"));
				}
			}
		});
		// 加入购物车
		s.on(30001, new Server.Handler() {
			public void handle(Store st, JSONObject req, JSONObject reply) throws Exception {
				Store.User u = st.needUser(req);
				int id = req.optInt("product_id");
				add(st, u, id, 1, true);
				reply.put("num", line(st, u, id).count);
			}
		});
		// 登录时合并本地购物车
		s.on(30006, new Server.Handler() {
			public void handle(Store st, JSONObject req, JSONObject reply) throws Exception {
				Store.User u = st.needUser(req);
				JSONArray data = req.optJSONArray("data");
				for (int i = 0; data != null && i < data.length(); i++) {
					JSONObject o = data.getJSONObject(i);
					if (st.goods(o.optInt("product_id")) != null) {
						add(st, u, o.optInt("product_id"), o.optInt("count", 1), o.optBoolean("selected"));
					}
				}
				reply.put("buycar_num", buycarNum(st, u));
			}
		});
		// 购物车
		s.on(30030024, new Server.Handler() {
			public void handle(Store st, JSONObject req, JSONObject reply) throws Exception {
				Store.User u = st.needUser(req);
				Map<String, JSONObject> groups = new LinkedHashMap<String, JSONObject>();
				for (Line l : cart(st, u)) {
					JSONObject g = st.goods(l.productId);
					String sid = g.optString("supplier_id");
					JSONObject gr = groups.get(sid);
					if (gr == null) {
						JSONObject sup = st.supplier(sid);
						gr = new JSONObject();
						gr.put("supplier_id", sid);
						gr.put("supplier_name", sup == null ? "" : sup.optString("supplier_name"));
						gr.put("free_postage", sup == null ? "" : sup.optString("free_postage"));
						gr.put("products", new JSONArray());
						groups.put(sid, gr);
					}
					gr.getJSONArray("products").put(lineJson(st, u, l));
				}
				JSONArray data = new JSONArray();
				for (JSONObject gr : groups.values()) {
					data.put(gr);
				}
				reply.put("data", data);
				reply.put("all_price", allPrice(st, u));
				reply.put("buycar_num", buycarNum(st, u));
			}
		});
		// 修改数量
		s.on(30003, new Server.Handler() {
			public void handle(Store st, JSONObject req, JSONObject reply) throws Exception {
				Store.User u = st.needUser(req);
				Line l = needLine(st, u, req.optInt("product_id"));
				int count = req.optInt("count");
				if (count < 1 || count > 99) {
					throw new Server.Fail("数量须在1到99之间");
				}
				l.count = count;
				reply.put("product_id", l.productId);
				reply.put("count", l.count);
				reply.put("all_price", allPrice(st, u));
			}
		});
		// 选中一件
		s.on(30005, new Server.Handler() {
			public void handle(Store st, JSONObject req, JSONObject reply) throws Exception {
				Store.User u = st.needUser(req);
				Line l = needLine(st, u, req.optInt("product_id"));
				l.selected = req.optBoolean("selected");
				reply.put("product_id", l.productId);
				reply.put("selected", l.selected);
				reply.put("all_price", allPrice(st, u));
			}
		});
		// 选中一个供应商
		s.on(30025, new Server.Handler() {
			public void handle(Store st, JSONObject req, JSONObject reply) throws Exception {
				Store.User u = st.needUser(req);
				String sid = req.optString("supplier_id");
				boolean selected = req.optBoolean("selected");
				for (Line l : cart(st, u)) {
					JSONObject g = st.goods(l.productId);
					if (sid.equals(g.optString("supplier_id"))) {
						l.selected = selected && eligible(st, u, g);
					}
				}
				reply.put("supplier_id", sid);
				reply.put("selected", selected);
				reply.put("all_price", allPrice(st, u));
			}
		});
		// 全选
		s.on(30007, new Server.Handler() {
			public void handle(Store st, JSONObject req, JSONObject reply) throws Exception {
				Store.User u = st.needUser(req);
				boolean selected = req.optBoolean("selected");
				for (Line l : cart(st, u)) {
					if (eligible(st, u, st.goods(l.productId))) {
						l.selected = selected;
					}
				}
				reply.put("selected", selected);
				reply.put("all_price", allPrice(st, u));
			}
		});
		// 删除一件
		s.on(30023, new Server.Handler() {
			public void handle(Store st, JSONObject req, JSONObject reply) throws Exception {
				Store.User u = st.needUser(req);
				Line l = needLine(st, u, req.optInt("product_id"));
				cart(st, u).remove(l);
				reply.put("product_id", l.productId);
				reply.put("all_price", allPrice(st, u));
				reply.put("buycar_num", buycarNum(st, u));
			}
		});
		// 删除选中的
		s.on(30004, new Server.Handler() {
			public void handle(Store st, JSONObject req, JSONObject reply) throws Exception {
				Store.User u = st.needUser(req);
				JSONArray removed = new JSONArray();
				Iterator<Line> it = cart(st, u).iterator();
				while (it.hasNext()) {
					Line l = it.next();
					if (l.selected) {
						removed.put(l.productId);
						it.remove();
					}
				}
				reply.put("data", removed);
				reply.put("all_price", allPrice(st, u));
			}
		});

		// 地址列表
		s.on(30030008, new Server.Handler() {
			public void handle(Store st, JSONObject req, JSONObject reply) throws Exception {
				Store.User u = st.needUser(req);
				JSONArray data = new JSONArray();
				for (JSONObject a : addresses(st, u)) {
					data.put(addressJson(st, u, a));
				}
				reply.put("data", data);
			}
		});
		// 新增地址, 第一个为默认
		s.on(30030009, new Server.Handler() {
			public void handle(Store st, JSONObject req, JSONObject reply) throws Exception {
				Store.User u = st.needUser(req);
				JSONObject a = new JSONObject();
				a.put("id", String.valueOf(st.nextId()));
				fillAddress(a, req);
				List<JSONObject> list = addresses(st, u);
				a.put("is_cur", list.isEmpty());
				list.add(a);
				reply.put("index", list.size() - 1);
			}
		});
		// 修改地址
		s.on(30030011, new Server.Handler() {
			public void handle(Store st, JSONObject req, JSONObject reply) throws Exception {
				Store.User u = st.needUser(req);
				JSONObject a = needAddress(st, u, req.optString("id"));
				fillAddress(a, req);
				reply.put("index", addresses(st, u).indexOf(a));
			}
		});
		// 删除地址, 删了默认的就让第一个做默认
		s.on(30010, new Server.Handler() {
			public void handle(Store st, JSONObject req, JSONObject reply) throws Exception {
				Store.User u = st.needUser(req);
				JSONObject a = needAddress(st, u, req.optString("id"));
				List<JSONObject> list = addresses(st, u);
				list.remove(a);
				if (a.optBoolean("is_cur") && !list.isEmpty()) {
					setDefault(st, u, list.get(0));
				}
				Session se = session(st, u);
				if (a.optString("id").equals(se.addressId)) {
					se.addressId = null;
				}
				JSONObject cur = defaultAddress(st, u);
				reply.put("id", a.optString("id"));
				reply.put("cur_id", cur == null ? "" : cur.optString("id"));
			}
		});
		// 设为默认
		s.on(30018, new Server.Handler() {
			public void handle(Store st, JSONObject req, JSONObject reply) throws Exception {
				Store.User u = st.needUser(req);
				JSONObject a = needAddress(st, u, req.optString("id"));
				setDefault(st, u, a);
				reply.put("id", a.optString("id"));
			}
		});
		// 订单用这个地址
		s.on(30012, new Server.Handler() {
			public void handle(Store st, JSONObject req, JSONObject reply) throws Exception {
				Store.User u = st.needUser(req);
				JSONObject a = needAddress(st, u, req.optString("id"));
				if (!addressJson(st, u, a).optBoolean("can_select")) {
					throw new Server.Fail("该地址不在您所在的小区");
				}
				session(st, u).addressId = a.optString("id");
				reply.put("id", a.optString("id"));
			}
		});

		// 确认订单
		s.on(30030026, new Server.Handler() {
			public void handle(Store st, JSONObject req, JSONObject reply) throws Exception {
				Store.User u = st.needUser(req);
				Checkout co = checkout(st, u);
				if (co.address != null) {
					reply.put("recv_info", addressJson(st, u, co.address));
				}
				if (co.coupon != null) {
					reply.put("user_coupon_info", couponJson(co.coupon));
				}
				JSONArray coupons = new JSONArray();
				for (JSONObject c : co.usable) {
					coupons.put(couponJson(c));
				}
				reply.put("coupon", coupons);
				JSONArray data = new JSONArray();
				for (Group gr : co.groups) {
					data.put(groupJson(st, u, gr));
				}
				reply.put("data", data);
				reply.put("all_price", co.allPrice);
				reply.put("coupon_price", co.couponPrice);
				reply.put("vip_cut", co.vipCut);
				reply.put("buycar_num", buycarNum(st, u));
				reply.put("points", co.points);
				reply.put("point_step", co.pointStep);
				reply.put("point_price_step", co.pointPriceStep);
				reply.put("point_price", co.pointPrice(co.points));
				reply.put("spend_point", co.spendPoint);
			}
		});
		// 一个供应商的配送方式
		s.on(30028, new Server.Handler() {
			public void handle(Store st, JSONObject req, JSONObject reply) throws Exception {
				Store.User u = st.needUser(req);
				String sid = req.optString("supplier_id");
				int type = req.optInt("id");
				Group gr = checkout(st, u).group(sid);
				if (gr == null || !gr.types.contains(type)) {
					throw new Server.Fail("不支持该配送方式");
				}
				session(st, u).delivery.put(sid, type);
				Checkout co = checkout(st, u);
				gr = co.group(sid);
				reply.put("supplier_id", sid);
				reply.put("id", type);
				reply.put("supplier_all_price", gr.allPrice);
				reply.put("fare", gr.fare);
				reply.put("pay_price", co.allPrice);
			}
		});
		// 一个供应商的备注
		s.on(30029, new Server.Handler() {
			public void handle(Store st, JSONObject req, JSONObject reply) throws Exception {
				Store.User u = st.needUser(req);
				String sid = req.optString("supplier_id");
				session(st, u).remark.put(sid, req.optString("remark"));
				reply.put("supplier_id", sid);
				reply.put("remark", req.optString("remark"));
			}
		});
		// 结算中一个供应商的商品
		s.on(30030, new Server.Handler() {
			public void handle(Store st, JSONObject req, JSONObject reply) throws Exception {
				Store.User u = st.needUser(req);
				Group gr = checkout(st, u).group(req.optString("supplier_id"));
				JSONArray data = new JSONArray();
				for (int i = 0; gr != null && i < gr.lines.size(); i++) {
					data.put(lineJson(st, u, gr.lines.get(i)));
				}
				reply.put("data", data);
			}
		});
		// 配送方式
		s.on(30013, new Server.Handler() {
			public void handle(Store st, JSONObject req, JSONObject reply) throws Exception {
				JSONArray data = new JSONArray();
				JSONArray all = st.arr("delivery_types");
				for (int i = 0; i < all.length(); i++) {
					JSONObject t = all.getJSONObject(i);
					JSONObject o = new JSONObject();
					o.put("_id", t.optInt("_id"));
					o.put("name", t.optString("name"));
					data.put(o);
				}
				reply.put("data", data);
			}
		});
		// 配送说明
		s.on(31001, new Server.Handler() {
			public void handle(Store st, JSONObject req, JSONObject reply) throws Exception {
				reply.put("send_type_info", base64(st.seed.optString("send_type_info")));
			}
		});
		// 按 id 的说明
		s.on(15001, new Server.Handler() {
			public void handle(Store st, JSONObject req, JSONObject reply) throws Exception {
				JSONObject e = st.find("explains", "id", req.optInt("id"));
				if (e == null) {
					throw new Server.Fail("没有该说明");
				}
				reply.put("title", e.optString("title"));
				reply.put("text", base64(e.optString("text")));
			}
		});

		// 我的优惠券
		s.on(30021, new Server.Handler() {
			public void handle(Store st, JSONObject req, JSONObject reply) throws Exception {
				Store.User u = st.needUser(req);
				JSONArray data = new JSONArray();
				for (JSONObject c : coupons(st, u)) {
					if (!c.optBoolean("used")) {
						data.put(couponJson(c));
					}
				}
				reply.put("data", data);
			}
		});
		// 订单用这张优惠券
		s.on(30031, new Server.Handler() {
			public void handle(Store st, JSONObject req, JSONObject reply) throws Exception {
				Store.User u = st.needUser(req);
				String id = req.optString("id");
				Session se = session(st, u);
				se.couponId = id;
				if (checkout(st, u).coupon == null) {
					throw new Server.Fail("该优惠券不可用");
				}
				reply.put("id", id);
			}
		});

		// 特权信息
		s.on(30013002, new Server.Handler() {
			public void handle(Store st, JSONObject req, JSONObject reply) throws Exception {
				Store.User u = st.needUser(req);
				if (u.vip_status != 1) {
					throw new Server.Fail("您还不是特权会员");
				}
				vipInfo(st, u, reply);
			}
		});
		// 绑定特权码
		s.on(30013001, new Server.Handler() {
			public void handle(Store st, JSONObject req, JSONObject reply) throws Exception {
				Store.User u = st.needUser(req);
				String code = req.optString("vip_code").trim();
				if (vipCode(st, code) == null) {
					throw new Server.Fail("特权码无效");
				}
				State state = state(st);
				Integer owner = state.vipBound.get(code);
				if (owner != null && owner.intValue() != u.id) {
					throw new Server.Fail("特权码已被使用");
				}
				state.vipBound.put(code, u.id);
				u.vip_code = code;
				u.vip_status = 1;
				vipInfo(st, u, reply);
			}
		});
	}
}
