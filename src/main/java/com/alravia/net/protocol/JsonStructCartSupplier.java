/*
 * Groups one supplier's cart goods and answers selection questions about them. init() creates the
 * products list before the base constructor calls initJsonBody, which fills it. Both check methods
 * count only goods that are valid and have community_exist set.
 */
package com.alravia.net.protocol;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonStructCartSupplier extends BaseJsonProtocol {

	public String supplier_id;
	public String supplier_name;
	public List<JsonStructGoods> products;
	public String free_postage;

	public JsonStructCartSupplier(JSONObject jsonObject) {
		super(jsonObject);
	}

	protected void initJsonBody() {
		supplier_id = jsonObject.optString("supplier_id");
		supplier_name = jsonObject.optString("supplier_name");
		free_postage = jsonObject.optString("free_postage");
		JSONArray productsArray = jsonObject.optJSONArray("products");
		if (productsArray != null) {
			for (int i = 0; i < productsArray.length(); i++) {
				// A non-object element still adds a goods whose init leaves valid and
				// community_exist true and selected false.
				JSONObject jsObj = productsArray.optJSONObject(i);
				JsonStructGoods goods = new JsonStructGoods(jsObj);
				products.add(goods);
			}
		}
		super.initJsonBody();
	}

	protected void init() {
		products = new ArrayList<JsonStructGoods>();
		super.init();
	}

	public boolean hasValidGoods() {
		if (products != null && products.size() > 0) {
			for (JsonStructGoods goods : products) {
				if (goods.valid && goods.community_exist) {
					return true;
				}
			}

		}
		return false;
	}

	/**
	 * True only when at least one countable goods exists and every countable one is selected; two
	 * countable goods with one unselected return false, as does a list with none countable.
	 */
	public boolean isSelectedAllGoods() {
		boolean ret = false;
		int selectCount = 0;
		if (products != null && products.size() > 0) {
			for (JsonStructGoods goods : products) {
				if (goods.valid && goods.community_exist) {
					if (goods.selected)
						selectCount++;
					else
						return false;
				}
			}
		}
		if (selectCount > 0)
			ret = true;
		return ret;
	}
}
