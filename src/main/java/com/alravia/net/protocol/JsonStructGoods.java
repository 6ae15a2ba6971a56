/*
 * Parses one product with its price, stock, supplier and selection state. init() marks the goods
 * valid and in an existing community before parsing, and initJsonBody keeps those defaults when
 * the keys are absent. A goods whose JSON lacks these keys therefore counts as available.
 */
package com.alravia.net.protocol;

import com.alravia.util.Utilities;

import org.json.JSONObject;

public class JsonStructGoods extends BaseJsonProtocol {

	public static final int MAX_NUM_IN_CART = 99;

	public JsonStructGoods(JSONObject jsonObject) {
		super(jsonObject);
	}

	public String icon;
	public float price;
	public float original_price;
	public int product_Id;
	public String product_name;
	public int sale_count;
	public boolean self_support;
	public String spec;
	public String unit;
	public int star_count;
	public int count;
	public int can_sale_count;// 可售数量
	public boolean selected;// 是否已选择，标记状态
	public String supplier_id;
	public String supplier_name;
	public String free_postage;
	public String product_describe;
	public boolean valid;// 是否有效
	public boolean community_exist;// 社团是否存在
	public int point;

	/**
	 * These are set here rather than at the field, since field initializers would run after the
	 * base constructor and overwrite parsed values.
	 */
	protected void init() {
		super.init();
		valid = true;
		community_exist = true;
	}

	protected void initJsonBody() {
		super.initJsonBody();
		JSONObject jObject = jsonObject;
		if (jObject == null)
			return;
		icon = jObject.optString("icon");
		// A missing price reads as 0, while a missing original_price reads as NaN, the optDouble
		// default.
		price = (float) jObject.optDouble("price", 0f);
		original_price = (float) jObject.optDouble("original_price");
		product_Id = jObject.optInt("product_id");
		product_name = jObject.optString("product_name");
		product_name = Utilities.StringFilter(product_name);
		sale_count = jObject.optInt("sale_count");
		self_support = jObject.optBoolean("self_support");
		spec = jObject.optString("spec");
		star_count = jObject.optInt("star_count");
		count = jObject.optInt("count");
		can_sale_count = jObject.optInt("can_sale_count");
		selected = jObject.optBoolean("selected");

		unit = jObject.optString("unit");

		supplier_id = jsonObject.optString("supplier_id");
		supplier_name = jsonObject.optString("supplier_name");
		free_postage = jsonObject.optString("free_postage");
		product_describe = jsonObject.optString("product_describe");
		// The default true matches init(), so an absent key never marks a goods invalid.
		valid = jsonObject.optBoolean("valid", true);// 是否有效
		community_exist = jsonObject.optBoolean("community_exist", true);// 社团是否存在
		point = jsonObject.optInt("point");
	}
}
