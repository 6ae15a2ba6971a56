/*
 * Parses a paged banner response: top-level location, page and num, plus an optional "data" object
 * whose "images" array becomes JsonStructBanner entries in a nested Data holder. addGoods merges a
 * later page's images into this one, and getBannerPageNum and getBannerData then read the merged
 * list.
 */
package com.alravia.net.protocol;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Json_60001_S extends BaseJsonProtocol {

	/**
	 * 首页banner-顶部
	 */
	public static final int LOCATION_HOME_BANNER_TOP = 1;
	/**
	 * 首页banner-中部
	 */
	public static final int LOCATION_HOME_BANNER_MIDDLE = 2;
	/**
	 * 首页banner-底部
	 */
	public static final int LOCATION_HOME_BANNER_BOTTOM = 4;
	/**
	 * 微生活-获奖名单广告
	 */
	public static final int LOCATION_HOME_DISCOVER_BIG = 5;
	/**
	 * 微生活-广告图
	 */
	public static final int LOCATION_HOME_DISCOVER_SMALL = 6;
	/**
	 * 首页导流dao_jia广告图(小图)
	 */
	public static final int LOCATION_HOME_DAO_JIA_SMALL = 32;
	/**
	 * 首页导流dao_jia广告图(大图)
	 */
	public static final int LOCATION_HOME_DAO_JIA_BIG = 31;

	/**
	 * 获奖名单
	 */
	public static final int AWARD_TYPE = 3;
	/**
	 * 正常显示图片
	 */
	public static final int NORMOL_TYPE = 2;
	/**
	 * 商品
	 */
	public static final int GOOGD_TYPE = 1;
	/**
	 * 网页
	 */
	public static final int HTML_TYPE = 4;
	public static final int URL_TYPE = 5;
	/**
	 * 抽奖
	 */
	public static final int SIGN_UP_TYPE = 6;
	/**
	 * 众筹
	 */
	public static final int ZHONG_CHOU_TYPE = 7;
	/**
	 * 秒杀列表
	 */
	public static final int MIAO_SHA_TYPE = 8;
	/**
	 * 商品详情
	 */
	public static final int GOODS_INFO_TYPE = 9;
	/**
	 * 到家
	 */
	public static final int DAO_JIA = 10;
	/**
	 * 抽奖签到
	 */
	public static final int SIGN_IN = 11;
	/**
	 * 商家列表
	 */
	public static final int SHOP_LIST = 12;
	// 首页周边商家
	public static final int ZHOU_BIAN = 13;
	/**
	 * 首页秒杀
	 */
	public static final int MIAO_SHA = 14;
	/**
	 * 全部分类入口
	 */
	public static final int FEN_LEI = 15;

	/**
	 * Filled only on a successful status; otherwise they stay 0.
	 */
	public int location;
	public int page;
	public int num;

	/**
	 * Null until a successful response carries a "data" object; all three helper methods check it
	 * before use.
	 */
	public Data data;

	public Json_60001_S(String json) {

		super(json);
	}

	/**
	 * Builds the response from an already parsed object rather than from text.
	 */
	public Json_60001_S(JSONObject job) {

		super(job);
	}

	@Override
	protected void initJsonBody() {

		super.initJsonBody();

		if (isStateSuccess()) {
			location = jsonObject.optInt("location");
			page = jsonObject.optInt("page");
			num = jsonObject.optInt("num");
			JSONObject dataJobj = jsonObject.optJSONObject("data");
			// A missing "data" object leaves data null, and a missing "images" array leaves an
			// empty image list.
			if (dataJobj != null) {
				data = new Data();
				data.location = dataJobj.optInt("location");
				data.title = dataJobj.optString("title");

				JSONArray array = dataJobj.optJSONArray("images");
				if (array != null) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject job = array.optJSONObject(i);
						JsonStructBanner image = new JsonStructBanner(job);
						data.images.add(image);
					}
				}
			}

		}
	}

	/**
	 * Appends the other response's images in order and takes over its page number. Does nothing
	 * when goods is null or either response has no data.
	 */
	public void addGoods(Json_60001_S goods) {

		if (goods != null && goods.data != null && data != null) {
			for (JsonStructBanner image : goods.data.images) {
				data.images.add(image);
			}
			// page follows the merged response, so after merging page 2 into page 1 this object
			// reports page 2.
			this.page = goods.page;
		}
	}

	/**
	 * Counts how many groups of num images fill the list, rounding up. With 7 images and num 3, 7
	 * % 3 is 1, so the result is 7 / 3 + 1 = 3; with 6 images it is exactly 2. Returns 0 when
	 * there is no data.
	 */
	public int getBannerPageNum(int num) {
		int result = 0;
		if (data != null && data.images != null) {
			int total = data.images.size();
			if (total % num == 0) {
				result = total / num;
			} else {
				result = total / num + 1;
			}
		} else
			result = 0;
		return result;
	}

	/**
	 * Returns the image at index sub, or null when there is no data or sub is not below the image
	 * count.
	 */
	public JsonStructBanner getBannerData(int sub) {
		JsonStructBanner result = null;

		if (data != null && data.images != null && data.images.size() > sub) {
			result = data.images.get(sub);
		}
		return result;
	}

	/**
	 * images starts as an empty list, so parsing and addGoods can append to it directly.
	 */
	public static class Data {

		public int location;
		public String title = "";

		public ArrayList<JsonStructBanner> images = new ArrayList<JsonStructBanner>();
	}
}
