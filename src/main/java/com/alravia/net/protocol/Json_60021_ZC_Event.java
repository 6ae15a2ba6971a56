/*
 * Parses a 60021 crowdfunding activity reply. It has the same fields as the sign-up parser, plus
 * participant count, amount, remaining days and three percentages. The fields are filled only when
 * the base state reports success, and image URLs are appended to the list created in init.
 */
package com.alravia.net.protocol;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

//60021  众筹活动信息
public class Json_60021_ZC_Event extends BaseJsonProtocol{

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
	/**
	 * 参与人数
	 */
	public int euser_count;      
	/**
	 * 金额
	 */
	public double enr_money;       
	/**
	 * 剩余期限
	 */
	public int end_days;        
	
	
	/**
	 * These three percentages are read as given from edays_percent, emoney_percent and
	 * euser_percent, and nothing here computes them from the other fields.
	 */
	public int edays_percent;
	public int emoney_percent;
	public int euser_percent;
	
	public Json_60021_ZC_Event(String json) {
		super(json);
	}

	@Override
	protected void init() {
		super.init();
		// initJsonBody appends to this list, so it must be created before that method adds images.
		enr_image = new ArrayList<String>();
	}

	@Override
	protected void initJsonBody() {
		super.initJsonBody();
		// If isStateSuccess() is false, all fields below keep null, 0 or 0.0, and no image is
		// added.
		if (isStateSuccess()) {
			enr_title = jsonObject.optString("enr_title");
			enr_intro = jsonObject.optString("enr_intro");
			user_mobile = jsonObject.optString("user_mobile");
			user_name = jsonObject.optString("user_name");
			enr_fee = jsonObject.optDouble("enr_fee");
			state = jsonObject.optInt("state");
			
			euser_count = jsonObject.optInt("euser_count");
			// optDouble returns NaN for missing enr_fee or enr_money, and optInt returns 0 for
			// missing integer fields.
			enr_money = jsonObject.optDouble("enr_money");
			end_days = jsonObject.optInt("end_days");
			edays_percent = jsonObject.optInt("edays_percent");
			emoney_percent = jsonObject.optInt("emoney_percent");
			euser_percent = jsonObject.optInt("euser_percent");
			
			
			JSONArray jarr = jsonObject.optJSONArray("enr_image");
			// With no enr_image array the method returns, and every scalar field above is already
			// set.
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
