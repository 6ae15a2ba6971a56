/*
 * Parses a 60020 sign-up activity reply. When the base state reports success, it copies the scalar
 * fields from the JSON object and appends the enr_image array to the list created in init.
 */
package com.alravia.net.protocol;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

//60020  报名活动信息
public class Json_60020_Signup_Event extends BaseJsonProtocol{

	/**
	 * 活动标题
	 */
	public String enr_title;
	/**
	 * 活动浏图
	 */
	public List<String> enr_image;
	/**
	 * 预约电话
	 */
	public String user_mobile;
	/**
	 * 预约人
	 */
	public String user_name;
	/**
	 * 活动简介
	 */
	public String enr_intro;
	/**
	 * 报名费用
	 */
	public double enr_fee;
	/**
	 * 活动状态
	 */
	public int state;

	public Json_60020_Signup_Event(String json) {
		super(json);
	}

	@Override
	protected void init() {
		super.init();
		// initJsonBody only appends to this list, so the list must exist before that method runs
		// or add would throw NullPointerException.
		enr_image = new ArrayList<String>();
	}

	@Override
	protected void initJsonBody() {
		super.initJsonBody();
		// On a failed state every field keeps its Java default, and enr_image keeps whatever init
		// left in it.
		if (isStateSuccess()) {
			enr_title = jsonObject.optString("enr_title");
			user_mobile = jsonObject.optString("user_mobile");
			user_name = jsonObject.optString("user_name");
			enr_intro = jsonObject.optString("enr_intro");
			// optDouble gives NaN for a missing enr_fee, while optInt gives 0 for a missing state.
			enr_fee = jsonObject.optDouble("enr_fee");
			state = jsonObject.optInt("state");
			
			
			JSONArray jarr = jsonObject.optJSONArray("enr_image");
			// A missing enr_image array leaves the list unchanged; returning early is harmless
			// because the loop is the last step.
			if(jarr == null){
				return;
			}
			for(int i=0;i<jarr.length();i++){
				String url = jarr.optString(i);
				enr_image.add(url);
			}
		}
	}
}
