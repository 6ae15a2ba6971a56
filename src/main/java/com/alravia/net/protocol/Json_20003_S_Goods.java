/*
 * Reads one page of a goods search reply. It keeps the search and sort settings echoed back, and a
 * list of JsonStructGoods built one per element of the data array.
 */
package com.alravia.net.protocol;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 搜索商品列表
 *
 */
public class Json_20003_S_Goods extends BaseJsonProtocol {
	/**
	 * 使用的排序类型
	 */
	public static final int SORT_TYPE_PRICE = 1;
	public static final int SORT_TYPE_SELL_NUM = 2;
	/**
	 * 使用的排序方式: 
	 */
	public static final int SORT_MODE_UP = 1; //降序
	public static final int SORT_MODE_DOWN = -1; //升序
	/**
	 * 搜索关键字
	 */
	public String key_word;
	/**
	 * 接口ID
	 */
	public int action_id;
	/**
	 * type: 默认0: 全文搜索，1：来自分类
	 */
	public int type;
	/**
	 * 1:价格排序, 2:销量排序
	 */
	public int sort_type;
	/**
	 * 使用的排序方式:  1：降序，-1：升序
	 */
	public int sort_mode;
	/**
	 * 页码
	 */
	public int page;
	/**
	 * 查询的单页结果数
	 */
	public int num;
	/**
	 * 返回的结果data
	 */
	public ArrayList<JsonStructGoods>  data;
	
	public Json_20003_S_Goods(String jsonStr) {
		super(jsonStr);
	}

	@Override
	public void initJsonBody() {
		super.initJsonBody();
		if(isStateSuccess()){
			key_word = jsonObject.optString("key_word");
			type = jsonObject.optInt("type");
			sort_type = jsonObject.optInt("sort_type");
			sort_mode = jsonObject.optInt("sort_mode");
			page = jsonObject.optInt("page");
			num = jsonObject.optInt("num");
			JSONArray jsonArray = jsonObject.optJSONArray("data");
			// The list is created here and only on success, so data stays null after a failed
			// reply. This differs from the classes here that allocate their lists in init.
			data = new ArrayList<JsonStructGoods>();
			for(int i = 0; jsonArray != null && i < jsonArray.length(); i++){
				JSONObject obj = jsonArray.optJSONObject(i);
				// Each element is wrapped as it comes, keeping array order.
				JsonStructGoods dat = new JsonStructGoods(obj);
				data.add(dat);
			}
		}
	}
	
}
