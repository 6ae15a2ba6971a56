/*
 * Holds one order summary parsed from a JSON object. Its goods are held in a nested
 * JsonStructGoodsBrowse built from the products object.
 */
package com.alravia.net.protocol;

import org.json.JSONObject;

public class JsonStructOrderBrowse extends BaseJsonProtocol {
	/**
	 * The two delivery constants match delivery_type_id values 1 and 2.
	 */
	public static final int SEND_TYPE_SEND = 1;//配送
	public static final int SEND_TYPE_SELF_GET = 2;//自提
/**
 * 订单id
 */
	public String _id;
	/**
	 * 成交总价
	 */
	public float all_price;
	/**
	 * 交货类型：1：配送，2：自提
	 */
	public int delivery_type_id;
	/**
	 * 物品：goods id, goodsNum
	 */
	public JsonStructGoodsBrowse products;
	/**
	 * 0：待支付，1：已支付
	 */
	public int status;
	/**
	 * 供应商名称
	 */
	public String supplier_name;
	public JsonStructOrderBrowse(JSONObject jsonObject) {
		super(jsonObject);
	}

	@Override
	protected void init() {
		super.init();
	}
	@Override
	protected void initJsonBody() {
		super.initJsonBody();
		_id = jsonObject.optString("_id");
		status = jsonObject.optInt("status");
		JSONObject job = jsonObject.optJSONObject("products");
		// A new goods object is made on every parse, even when products is absent and
		// optJSONObject passes null to it.
		products = new JsonStructGoodsBrowse(job);
		// optDouble yields NaN for a missing price, and the float cast keeps it NaN.
		all_price = (float) jsonObject.optDouble("all_price");
		delivery_type_id = jsonObject.optInt("delivery_type_id");
		supplier_name = jsonObject.optString("supplier_name");
	}
}
