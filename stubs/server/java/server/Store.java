/*
 * Stand-in backend (part of the backend replacement for the app's server): the state, kept in
 * memory. The seed comes from data.json beside this folder (system property server.data, default
 * stubs/server/data.json); every relative picture name in it (*.png) becomes a file:// URI into
 * images/ at load time. Areas keep their own state in Store.extra and User.extra.
 */
package server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Store {

	public static final String PURPOSE_REGISTER = "register";
	public static final String PURPOSE_FIND_PWD = "find_pwd";

	/** 验证码有效期 */
	public static final long CODE_LIFE = 10 * 60 * 1000L;

	public static class User {
		public int id;
		public String mobile = "";
		public String password = "";
		public String token = "";
		public String device_token = "";
		public String nick_name = "";
		public String icon = "";
		/** 1男 2女 3保密 */
		public int sex = 3;
		/** yyyy/M/d */
		public String birth = "";
		public int community_id;
		public int vip_status;
		public String vip_code = "";
		public int my_point;
		/** 消息(论坛区域写入), 每条带 boolean "read" */
		public final List<JSONObject> messages = new ArrayList<JSONObject>();
		/** 其它区域的按用户状态 (购物车, 地址...) */
		public final Map<String, Object> extra = new HashMap<String, Object>();

		public int unreadCount() {
			int n = 0;
			for (JSONObject m : messages) {
				if (!m.optBoolean("read")) {
					n++;
				}
			}
			return n;
		}
	}

	public static class Code {
		public String code;
		public String purpose;
		public long expiry;
	}

	private static final Map<String, String> lastCodes = new ConcurrentHashMap<String, String>();

	/** 最近发给该手机的验证码 (测试用) */
	public static String lastCode(String mobile) {
		return lastCodes.get(mobile);
	}

	public final File dataFile;
	public final JSONObject seed;
	/** 种子载入的时刻, 限时活动的 starts_in/ends_in 从这里算 */
	public final long startTime = System.currentTimeMillis();
	public final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
	public final Map<String, Code> codes = new HashMap<String, Code>();
	public final List<JSONObject> feedback = new ArrayList<JSONObject>();
	/** 售出记录 {product_id, community_id, user_id, count, time}, 新的在后 */
	public final List<JSONObject> sales = new ArrayList<JSONObject>();
	/** 其它区域的全局状态 (订单, 帖子...) */
	public final Map<String, Object> extra = new HashMap<String, Object>();

	private final Random random = new SecureRandom();
	private long nextId = 1000;
	private int nextUserId = 1;

	public Store() {
		dataFile = new File(System.getProperty("server.data", "stubs/server/data.json")).getAbsoluteFile();
		try {
			seed = new JSONObject(read(dataFile));
			resolvePictures(seed);
			JSONArray us = arr("users");
			for (int i = 0; i < us.length(); i++) {
				JSONObject o = us.getJSONObject(i);
				User u = addUser(o.getString("mobile"), o.getString("password"));
				u.nick_name = o.optString("nick_name", u.nick_name);
				u.icon = o.optString("icon");
				u.sex = o.optInt("sex", 3);
				u.birth = o.optString("birth");
				u.community_id = o.optInt("community_id");
				u.my_point = o.optInt("my_point");
				u.vip_status = o.optInt("vip_status");
				u.vip_code = o.optString("vip_code");
			}
		} catch (Exception e) {
			throw new RuntimeException("cannot load " + dataFile, e);
		}
	}

	private static String read(File f) throws IOException {
		InputStream in = new FileInputStream(f);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return new String(out.toByteArray(), "UTF-8");
		} finally {
			in.close();
		}
	}

	// 图片名 -> file:// URI
	private void resolvePictures(Object o) throws JSONException {
		if (o instanceof JSONObject) {
			JSONObject obj = (JSONObject) o;
			Iterator<String> keys = obj.keys();
			List<String> names = new ArrayList<String>();
			while (keys.hasNext()) {
				names.add(keys.next());
			}
			for (String k : names) {
				Object v = obj.get(k);
				if (v instanceof String) {
					obj.put(k, picture((String) v));
				} else {
					resolvePictures(v);
				}
			}
		} else if (o instanceof JSONArray) {
			JSONArray a = (JSONArray) o;
			for (int i = 0; i < a.length(); i++) {
				Object v = a.get(i);
				if (v instanceof String) {
					a.put(i, picture((String) v));
				} else {
					resolvePictures(v);
				}
			}
		}
	}

	public String picture(String name) {
		if (!name.endsWith(".png") || name.contains("://")) {
			return name;
		}
		File f = new File(new File(dataFile.getParentFile(), "images"), name);
		return "file://" + f.getAbsolutePath();
	}

	// ---- 种子查询

	/** 种子里的数组, 没有时为空数组 */
	public JSONArray arr(String key) {
		JSONArray a = seed.optJSONArray(key);
		return a == null ? new JSONArray() : a;
	}

	/** 种子数组 key 里 idKey 等于 id 的一项 */
	public JSONObject find(String key, String idKey, Object id) {
		JSONArray a = arr(key);
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.optJSONObject(i);
			if (o != null && String.valueOf(id).equals(o.optString(idKey))) {
				return o;
			}
		}
		return null;
	}

	public JSONObject city(int id) {
		return find("cities", "_id", id);
	}

	public JSONObject area(int id) {
		return find("areas", "_id", id);
	}

	public JSONObject community(int id) {
		return find("communities", "_id", id);
	}

	public JSONObject supplier(String id) {
		return find("suppliers", "supplier_id", id);
	}

	public JSONObject goodsType(int id) {
		return find("goods_types", "_id", id);
	}

	public JSONObject goods(int productId) {
		return find("goods", "product_id", productId);
	}

	public JSONObject zone(int actionId) {
		return find("zones", "action_id", actionId);
	}

	public String deliveryTypeName(int id) {
		JSONObject o = find("delivery_types", "_id", id);
		return o == null ? "" : o.optString("name");
	}

	// ---- 用户

	public User addUser(String mobile, String password) {
		User u = new User();
		u.id = nextUserId++;
		u.mobile = mobile;
		u.password = password;
		u.nick_name = "用户" + mobile.substring(Math.max(0, mobile.length() - 4));
		users.put(u.id, u);
		return u;
	}

	public User userByMobile(String mobile) {
		for (User u : users.values()) {
			if (u.mobile.equals(mobile)) {
				return u;
			}
		}
		return null;
	}

	/** 帧里 user_id 对应的用户, 游客为 null */
	public User user(JSONObject req) {
		return users.get(req.optInt("user_id"));
	}

	public User needUser(JSONObject req) throws Server.Fail {
		User u = user(req);
		if (u == null) {
			throw new Server.Fail("请先登录");
		}
		return u;
	}

	/** 带 token 的命令: token 须与用户的一致 */
	public User needToken(JSONObject req) throws Server.Fail {
		User u = user(req);
		if (u == null || u.token.length() == 0 || !u.token.equals(req.optString("token"))) {
			throw new Server.Fail("登录已失效，请重新登录");
		}
		return u;
	}

	public String newToken() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 32; i++) {
			sb.append(Integer.toHexString(random.nextInt(16)));
		}
		return sb.toString();
	}

	/** 用户所在的社区 (请求里的 community_id 优先) */
	public int communityOf(JSONObject req) {
		int id = req.optInt("community_id");
		if (id == 0) {
			User u = user(req);
			if (u != null) {
				id = u.community_id;
			}
		}
		return id;
	}

	public long nextId() {
		return ++nextId;
	}

	// ---- 短信验证码 (控制台代替短信网关)

	public Code sendCode(String mobile, String purpose) {
		Code c = new Code();
		c.code = String.valueOf(100000 + random.nextInt(900000));
		c.purpose = purpose;
		c.expiry = System.currentTimeMillis() + CODE_LIFE;
		codes.put(mobile, c);
		lastCodes.put(mobile, c.code);
		System.out.println("SMS to " + mobile + ": code " + c.code);
		return c;
	}

	/** purpose 为 null 时不看用途 */
	public boolean checkCode(String mobile, String verify, String purpose) {
		Code c = codes.get(mobile);
		return c != null && c.code.equals(verify) && System.currentTimeMillis() < c.expiry
				&& (purpose == null || purpose.equals(c.purpose));
	}

	// ---- 限时 (starts_in / ends_in: 相对种子载入时刻的秒数)

	/** 0 未开始, 1 进行中, 2 已结束 */
	public int phase(JSONObject o) {
		long now = System.currentTimeMillis();
		if (o.has("starts_in") && now < startTime + o.optLong("starts_in") * 1000) {
			return 0;
		}
		if (o.has("ends_in") && now >= startTime + o.optLong("ends_in") * 1000) {
			return 2;
		}
		return 1;
	}

	/** 到开始 (未开始时) 或到结束 (进行中) 的秒数 */
	public long secondsLeft(JSONObject o) {
		long now = System.currentTimeMillis();
		int phase = phase(o);
		long t = 0;
		if (phase == 0) {
			t = startTime + o.optLong("starts_in") * 1000 - now;
		} else if (phase == 1 && o.has("ends_in")) {
			t = startTime + o.optLong("ends_in") * 1000 - now;
		}
		return Math.max(0, t / 1000);
	}

	// ---- 商品

	public boolean inCommunity(JSONObject g, int communityId) {
		JSONArray cs = g.optJSONArray("communities");
		return cs == null || communityId == 0 || Goods.contains(cs, communityId);
	}

	/** 在售价格 (限时抢购进行中时为活动价) */
	public double price(JSONObject g) {
		JSONObject sale = g.optJSONObject("sale");
		if (sale != null && phase(sale) == 1) {
			return sale.optDouble("event_price");
		}
		return g.optDouble("price");
	}

	public boolean valid(JSONObject g) {
		return g.optBoolean("valid", true) && g.optInt("can_sale_count") > 0;
	}

	/** 客户端的商品结构 (JsonStructGoods) */
	public JSONObject goodsJson(JSONObject g, int communityId) throws JSONException {
		JSONObject o = new JSONObject();
		String supplierId = g.optString("supplier_id");
		JSONObject sup = supplier(supplierId);
		o.put("product_id", g.optInt("product_id"));
		o.put("product_name", g.optString("product_name"));
		o.put("icon", g.optString("icon"));
		o.put("price", price(g));
		o.put("original_price", g.optDouble("original_price", g.optDouble("price")));
		o.put("unit", g.optString("unit"));
		o.put("spec", g.optString("spec"));
		o.put("star_count", g.optInt("star_count"));
		o.put("sale_count", g.optInt("sale_count"));
		o.put("can_sale_count", g.optInt("can_sale_count"));
		o.put("self_support", g.optBoolean("self_support"));
		o.put("supplier_id", supplierId);
		o.put("supplier_name", sup == null ? "" : sup.optString("supplier_name"));
		o.put("free_postage", sup == null ? "" : sup.optString("free_postage"));
		o.put("product_describe", g.optString("product_describe"));
		o.put("valid", valid(g));
		o.put("community_exist", inCommunity(g, communityId));
		o.put("point", g.optInt("point"));
		return o;
	}

	/** 下单后记一笔售出: 销量加, 库存减 */
	public void recordSale(User u, int productId, int count) throws JSONException {
		JSONObject g = goods(productId);
		if (g == null) {
			return;
		}
		g.put("sale_count", g.optInt("sale_count") + count);
		g.put("can_sale_count", Math.max(0, g.optInt("can_sale_count") - count));
		JSONObject s = new JSONObject();
		s.put("product_id", productId);
		s.put("community_id", u == null ? 0 : u.community_id);
		s.put("user_id", u == null ? 0 : u.id);
		s.put("count", count);
		s.put("time", System.currentTimeMillis());
		sales.add(s);
	}
}
