/*
 * Parses a successful award-info response into several parts: the is_login flag, a share string, a
 * list of names, image URLs taken from each prizes_image object's "url" key, and an optional
 * "login" object turned into LoginData. init resets the lists and the flag that initJsonBody
 * appends to or sets.
 */
package com.alravia.net.protocol;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取信息
 */
public class Json_60004_Award_Info extends BaseJsonProtocol {

	public boolean is_login;

	/**
	 * Given null, LoginData leaves every field at its default. Otherwise prizes is always created,
	 * even when the "prizes" array is absent.
	 */
	public static class LoginData {

		public String prizes_describe;
		public String describe;
		public int remain;

		public static class Reward {

			public String image;
			public String name;
		}

		public List<Reward> prizes;

		/**
		 * getJSONObject throws JSONException when a prizes element is not an object, and the
		 * constructor passes that exception on to its caller.
		 */
		public LoginData(JSONObject jobj) throws JSONException {
			if (jobj != null) {
				prizes_describe = jobj.optString("prizes_describe");
				describe = jobj.optString("describe");
				remain = jobj.optInt("remain");

				prizes = new ArrayList<Reward>();
				JSONArray array = jobj.optJSONArray("prizes");
				if (array != null) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject job = array.getJSONObject(i);
						Reward r = new Reward();
						r.image = job.optString("image");
						r.name = job.optString("name");
						prizes.add(r);
					}
				}
			}
		}
	}

	public String share;
	public LoginData login;

	public List<String> name_list;
	public List<String> prizes_image;

	public Json_60004_Award_Info(String json) {
		super(json);
	}

	@Override
	public void init() {
		super.init();
		name_list = new ArrayList<String>();
		prizes_image = new ArrayList<String>();
		is_login = false;
	}

	@Override
	protected void initJsonBody() {
		super.initJsonBody();
		if (isStateSuccess()) {
			this.is_login = this.jsonObject.optBoolean("is_login");
			this.share = this.jsonObject.optString("share");

			// One try covers all three sections, so a JSONException in name_list stops
			// prizes_image and login from being parsed, keeping only what was already added.
			try {

				JSONArray narray = this.jsonObject.optJSONArray("name_list");
				if (narray != null) {
					for (int i = 0; i < narray.length(); i++) {
						name_list.add(narray.getString(i));
					}
				}

				JSONArray uarray = this.jsonObject.optJSONArray("prizes_image");
				if (uarray != null) {
					for (int i = 0; i < uarray.length(); i++) {
						JSONObject jobj = uarray.getJSONObject(i);
						prizes_image.add(jobj.optString("url"));
					}
				}

				if (this.jsonObject.optJSONObject("login") != null) {
					login = new LoginData(this.jsonObject
							.optJSONObject("login"));
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
