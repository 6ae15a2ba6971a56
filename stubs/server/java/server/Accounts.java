/*
 * Stand-in backend (part of the backend replacement for the app's server): accounts and the
 * user's community. Verification codes are printed on the console in place of the SMS gateway.
 */
package server;

import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers the account and community commands on a Server: verification codes, sign-up, password
 * reset, login, user info, profile edits, upload signatures and community lookup and choice. Each
 * handler reads the request JSON, refuses by throwing Server.Fail with a message, and otherwise
 * writes its answer into the reply object. All state lives in the Store: users, pending codes,
 * feedback and the seed. Sign-up and reset need a code sent earlier by 10011 or 10009 under the
 * matching purpose, and they use it up. Login and user info put default values first and then let
 * every Server.UserInfo registered on the server add or overwrite fields.
 */
public class Accounts {

	/** 验证码倒计时 (秒) */
	static final int CODE_COUNTDOWN = 60;

	/**
	 * Call once per Server; each s.on binds a command id to its handler.
	 */
	static void register(final Server s) {
		// 注册验证码
		s.on(10011, new Server.Handler() {
			public void handle(Store st, JSONObject req, JSONObject reply) throws Exception {
				String mobile = req.optString("mobile");
				// optString gives an empty string for a missing key, so an absent mobile is
				// refused here too.
				if (mobile.length() == 0) {
					throw new Server.Fail("请输入手机号");
				}
				if (st.userByMobile(mobile) != null) {
					throw new Server.Fail("该手机号已注册");
				}
				st.sendCode(mobile, Store.PURPOSE_REGISTER);
				// end_time is the countdown in seconds before the client may ask for another code.
				reply.put("end_time", CODE_COUNTDOWN);
			}
		});
		// 找回密码验证码
		s.on(10009, new Server.Handler() {
			public void handle(Store st, JSONObject req, JSONObject reply) throws Exception {
				String mobile = req.optString("mobile");
				if (st.userByMobile(mobile) == null) {
					throw new Server.Fail("该手机号未注册");
				}
				st.sendCode(mobile, Store.PURPOSE_FIND_PWD);
				reply.put("end_time", CODE_COUNTDOWN);
			}
		});
		// 校验验证码
		s.on(10018, new Server.Handler() {
			public void handle(Store st, JSONObject req, JSONObject reply) throws Exception {
				// The purpose is passed as null here, unlike 30010001 and 10010, which pass their
				// own. The code is not removed, so the client can check it first and still send it
				// with the later request.
				if (!st.checkCode(req.optString("mobile"), req.optString("verify"), null)) {
					throw new Server.Fail("验证码错误或已过期");
				}
			}
		});
		// 注册
		s.on(30010001, new Server.Handler() {
			public void handle(Store st, JSONObject req, JSONObject reply) throws Exception {
				String mobile = req.optString("mobile");
				if (st.userByMobile(mobile) != null) {
					throw new Server.Fail("该手机号已注册");
				}
				if (!st.checkCode(mobile, req.optString("verify"), Store.PURPOSE_REGISTER)) {
					throw new Server.Fail("验证码错误或已过期");
				}
				String password = req.optString("password");
				if (password.length() == 0) {
					throw new Server.Fail("请输入密码");
				}
				// optInt gives 0 for a missing key; 0 means no community and skips the existence
				// check.
				int communityId = req.optInt("community_id");
				if (communityId != 0 && st.community(communityId) == null) {
					throw new Server.Fail("社区不存在");
				}
				// The code is removed only after every check has passed, so a refused attempt (for
				// example an empty password) leaves the code usable for a retry.
				st.codes.remove(mobile);
				Store.User u = st.addUser(mobile, password);
				u.device_token = req.optString("device_token");
				u.community_id = communityId;
				u.token = st.newToken();
				reply.put("token", u.token);
				reply.put("user_id", u.id);
				reply.put("community_id", u.community_id);
			}
		});
		// 重置密码 (随后即登录)
		s.on(10010, new Server.Handler() {
			public void handle(Store st, JSONObject req, JSONObject reply) throws Exception {
				String mobile = req.optString("mobile");
				Store.User u = st.userByMobile(mobile);
				if (u == null) {
					throw new Server.Fail("该手机号未注册");
				}
				if (!st.checkCode(mobile, req.optString("verify"), Store.PURPOSE_FIND_PWD)) {
					throw new Server.Fail("验证码错误或已过期");
				}
				String password = req.optString("password");
				if (password.length() == 0) {
					throw new Server.Fail("请输入密码");
				}
				// As in sign-up, the code is used up only once the new password has been accepted.
				st.codes.remove(mobile);
				u.password = password;
				u.device_token = req.optString("device_token");
				u.token = st.newToken();
				reply.put("token", u.token);
				reply.put("user_id", u.id);
			}
		});
		// 登录
		s.on(30010002, new Server.Handler() {
			public void handle(Store st, JSONObject req, JSONObject reply) throws Exception {
				Store.User u = st.userByMobile(req.optString("mobile"));
				// An unknown mobile and a wrong password give the same message.
				if (u == null || !u.password.equals(req.optString("password"))) {
					throw new Server.Fail("手机号或密码错误");
				}
				u.device_token = req.optString("device_token");
				// Each login replaces the user's token, so a token handed out earlier no longer
				// matches this user.
				u.token = st.newToken();
				reply.put("token", u.token);
				reply.put("user_id", u.id);
				reply.put("community_id", u.community_id);
				JSONObject c = st.community(u.community_id);
				reply.put("community_name", c == null ? "" : c.optString("name"));
				reply.put("nick_name", u.nick_name);
				reply.put("icon", u.icon);
				// This default comes before the UserInfo loop so that a filler's put can overwrite
				// it.
				reply.put("buycar_num", 0);
				for (Server.UserInfo info : s.userInfos) {
					info.fill(st, u, reply);
				}
			}
		});
		// 用户信息 / 验证 token
		s.on(30010012, new Server.Handler() {
			public void handle(Store st, JSONObject req, JSONObject reply) throws Exception {
				Store.User u = st.needToken(req);
				reply.put("icon", u.icon);
				reply.put("nick_name", u.nick_name);
				reply.put("mobile", u.mobile);
				reply.put("sex", u.sex);
				reply.put("birth", u.birth);
				reply.put("community_id", u.community_id);
				JSONObject c = st.community(u.community_id);
				// Without a community, city and area stay null and the reply carries 0 ids and
				// empty names.
				JSONObject city = c == null ? null : st.city(c.optInt("city_id"));
				JSONObject area = c == null ? null : st.area(c.optInt("area_id"));
				reply.put("community_name", c == null ? "" : c.optString("name"));
				reply.put("city_id", city == null ? 0 : city.optInt("_id"));
				reply.put("city_name", city == null ? "" : city.optString("name"));
				reply.put("area_id", area == null ? 0 : area.optInt("_id"));
				reply.put("area_name", area == null ? "" : area.optString("name"));
				reply.put("vip_status", u.vip_status);
				reply.put("my_point", u.my_point);
				// The share link is the seed's share_base followed by "user/" and the id; for
				// example, a base ending in "/" and user 7 give base + "user/7".
				reply.put("share", st.seed.optString("share_base") + "user/" + u.id);
				reply.put("message_num", u.unreadCount());
				// 以下由其它区域填 (购物车, 优惠券, 帖子, 活动, 地址)
				reply.put("buycar_num", 0);
				reply.put("coupon_num", 0);
				reply.put("topic_num", 0);
				reply.put("event_num", 0);
				reply.put("address", "");
				// Fillers run after the defaults above. Events, for example, replaces event_num
				// with the user's sign-up count.
				for (Server.UserInfo info : s.userInfos) {
					info.fill(st, u, reply);
				}
			}
		});
		// 意见反馈
		s.on(10013, new Server.Handler() {
			public void handle(Store st, JSONObject req, JSONObject reply) throws Exception {
				String text = req.optString("text");
				if (text.length() == 0) {
					throw new Server.Fail("请输入内容");
				}
				JSONObject f = new JSONObject();
				// user_id is taken from the request as sent, with no token check; a missing id is
				// stored as 0.
				f.put("user_id", req.optInt("user_id"));
				f.put("text", text);
				f.put("time", System.currentTimeMillis());
				st.feedback.add(f);
			}
		});
		// 头像
		s.on(10014, new Server.Handler() {
			public void handle(Store st, JSONObject req, JSONObject reply) throws Exception {
				st.needUser(req).icon = req.optString("icon");
			}
		});
		// 昵称
		s.on(10015, new Server.Handler() {
			public void handle(Store st, JSONObject req, JSONObject reply) throws Exception {
				Store.User u = st.needUser(req);
				// The nickname is trimmed before the check, so a name of only spaces is refused.
				String nick = req.optString("nick").trim();
				if (nick.length() == 0) {
					throw new Server.Fail("昵称不能为空");
				}
				u.nick_name = nick;
			}
		});
		// 生日
		s.on(10016, new Server.Handler() {
			public void handle(Store st, JSONObject req, JSONObject reply) throws Exception {
				st.needUser(req).birth = req.optString("birth");
			}
		});
		// 性别
		s.on(10017, new Server.Handler() {
			public void handle(Store st, JSONObject req, JSONObject reply) throws Exception {
				Store.User u = st.needUser(req);
				int sex = req.optInt("sex");
				// Only 1, 2 and 3 are accepted; a missing sex reads as 0 and is refused.
				if (sex < 1 || sex > 3) {
					throw new Server.Fail("性别错误");
				}
				u.sex = sex;
			}
		});
		// 上传签名: str 原样返回, Authorization = "OSS key:HMAC-SHA1(secret, str)"
		s.on(51019, new Server.Handler() {
			public void handle(Store st, JSONObject req, JSONObject reply) throws Exception {
				// The returned user is not needed; the call is there so that a bad token refuses
				// the request.
				st.needToken(req);
				String str = req.optString("str");
				reply.put("str", str);
				reply.put("Authorization", ossAuthorization(st, str));
			}
		});

		// 城市/区域/社区
		s.on(50005, new Server.Handler() {
			public void handle(Store st, JSONObject req, JSONObject reply) throws Exception {
				// pick copies only the listed fields, so other seed fields never reach the client.
				reply.put("city", pick(st.arr("cities"), "_id", "name"));
				reply.put("area", pick(st.arr("areas"), "_id", "city_id", "name"));
				reply.put("community", pick(st.arr("communities"), "_id", "name", "city_id", "area_id"));
			}
		});
		// 选择社区
		s.on(50006, new Server.Handler() {
			public void handle(Store st, JSONObject req, JSONObject reply) throws Exception {
				Store.User u = st.needUser(req);
				JSONObject c = st.community(req.optInt("community_id"));
				if (c == null) {
					throw new Server.Fail("社区不存在");
				}
				// The id stored is the one read from the community found, not the raw request
				// value.
				u.community_id = c.optInt("_id");
				reply.put("name", c.optString("name"));
			}
		});
		// 我的社区
		s.on(50007, new Server.Handler() {
			public void handle(Store st, JSONObject req, JSONObject reply) throws Exception {
				Store.User u = st.needUser(req);
				JSONObject c = st.community(u.community_id);
				if (c == null) {
					throw new Server.Fail("请选择社区");
				}
				JSONObject city = st.city(c.optInt("city_id"));
				JSONObject area = st.area(c.optInt("area_id"));
				reply.put("_id", c.optInt("_id"));
				reply.put("name", c.optString("name"));
				reply.put("city_name", city == null ? "" : city.optString("name"));
				reply.put("area_name", area == null ? "" : area.optString("name"));
			}
		});
	}

	/** 上传签名, 与 OSS 的算法相同 */
	public static String ossAuthorization(Store st, String str) throws Exception {
		JSONObject oss = st.seed.optJSONObject("oss");
		// With no oss object in the seed, both the key id and the secret default to empty strings.
		String keyId = oss == null ? "" : oss.optString("access_key_id");
		String secret = oss == null ? "" : oss.optString("access_key_secret");
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(secret.getBytes("UTF-8"), "HmacSHA1"));
		byte[] sig = mac.doFinal(str.getBytes("UTF-8"));
		// The result has the form "OSS " + key id + ":" + signature. The 20-byte HMAC-SHA1 digest
		// becomes 28 Base64 characters.
		return "OSS " + keyId + ":" + Base64.getEncoder().encodeToString(sig);
	}

	/** 只取给出的字段 */
	static JSONArray pick(JSONArray a, String... keys) throws Exception {
		JSONArray out = new JSONArray();
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			JSONObject p = new JSONObject();
			for (String k : keys) {
				// opt gives null for a missing field, and putting null removes the key, so a
				// missing field is absent from the copy rather than present as null.
				p.put(k, o.opt(k));
			}
			out.put(p);
		}
		return out;
	}
}
