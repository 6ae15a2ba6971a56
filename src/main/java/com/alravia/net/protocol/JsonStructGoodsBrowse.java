/*
 * Parses a product together with its image URLs, supplier, delivery options and price figures such
 * as fare, total, member discount and overall price. init() creates the image and delivery lists
 * before the base constructor calls initJsonBody, which appends to them, so each object starts
 * from empty lists.
 */
package com.alravia.net.protocol;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonStructGoodsBrowse extends BaseJsonProtocol {

	public String name;
	public ArrayList<String> images;
	public int product_num;
	public String supplier_id;
	public String supplier_name;
	public String free_postage;
	public String unit;// 单位
	public String remark;// 备注说明
	public List<JsonStructSendType> delivery_type;// 送货方式类型
	public int delivery_type_id;
	public float fare;
	public float total;// 订单总价
	public float vip_cut;// 会员优惠
	public float all_price;// 合计
	public int given_point;
	public String bill_id;

	public JsonStructGoodsBrowse(JSONObject jsonObject) {
		super(jsonObject);
	}

	protected void init() {
		super.init();
		images = new ArrayList<String>();
		delivery_type = new ArrayList<JsonStructSendType>();
	}

	protected void initJsonBody() {
		super.initJsonBody();
		name = jsonObject.optString("name");
		product_num = jsonObject.optInt("product_num");
		JSONArray imagesArray = jsonObject.optJSONArray("images");
		if (imagesArray != null) {
			for (int i = 0; i < imagesArray.length(); i++) {
				// optString turns a non-string element into its text form and a missing one into
				// an empty string.
				String url = imagesArray.optString(i);
				images.add(url);
			}
		}
		supplier_id = jsonObject.optString("supplier_id");
		supplier_name = jsonObject.optString("supplier_name");
		free_postage = jsonObject.optString("free_postage");
		remark = jsonObject.optString("remark");
		delivery_type_id = jsonObject.optInt("delivery_type_id");
		// Absent fare, total and all_price read as NaN, but vip_cut defaults to 0.
		fare = (float) jsonObject.optDouble("fare");
		total = (float) jsonObject.optDouble("total");
		vip_cut = (float) jsonObject.optDouble("vip_cut", 0f);
		all_price = (float) jsonObject.optDouble("all_price");
		unit = jsonObject.optString("unit");
		given_point = jsonObject.optInt("given_point");
		bill_id = jsonObject.optString("bill_id");

		JSONArray deliveryTypeArray = jsonObject.optJSONArray("delivery_type");
		if (deliveryTypeArray != null) {
			for (int i = 0; i < deliveryTypeArray.length(); i++) {
				JSONObject jsObj = deliveryTypeArray.optJSONObject(i);
				// Non-object elements are skipped here, so every entry in delivery_type was built
				// from a real object.
				if (jsObj != null) {
					JsonStructSendType sendType = new JsonStructSendType(jsObj);
					delivery_type.add(sendType);
				}
			}
		}
	}

}
