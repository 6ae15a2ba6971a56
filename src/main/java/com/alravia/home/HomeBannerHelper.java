/*
 * Routes a tapped banner to its destination by its type code, checking the Json_60001_S type
 * constants in a fixed order so the first match wins. Several branches pass the banner id to the
 * next screen by storing it in the MyUser singleton under a key such as "goodsID", "action_id" or
 * "shopID" before starting the activity, rather than putting it in the intent. Other branches pass
 * the id through helper methods. A null banner or an unmatched type does nothing.
 */
package com.alravia.home;

import android.content.Context;
import android.content.Intent;

import com.alravia.award.AwardHelper;
import com.alravia.daojia.DaoJiaActivity;
import com.alravia.daojia.ShopListActivity;
import com.alravia.data.MyUser;
import com.alravia.event.EventActivity;
import com.alravia.event.WebViewHtmlActivity;
import com.alravia.event.WebViewUrlActivity;
import com.alravia.my.ActivityLogin;
import com.alravia.net.protocol.JsonStructBanner;
import com.alravia.net.protocol.Json_60001_S;
import com.alravia.sign.SignInActivity;
import com.alravia.surronding.SurroundingHelper;

public class HomeBannerHelper {
	public static void onBannerClick(Context context,JsonStructBanner bannerData) {
		if (bannerData != null) {
			if (bannerData.type == Json_60001_S.AWARD_TYPE) {
				AwardHelper.gotoAward(context, bannerData.id);
			} else if (bannerData.type == Json_60001_S.GOOGD_TYPE) {
				MyUser.getInstance().put("goodsID", bannerData.id);
				Intent intent = new Intent(context, GoodsInfoActivity.class);
				context.startActivity(intent);
			} else if (bannerData.type == Json_60001_S.NORMOL_TYPE) {
				// NORMOL_TYPE, MIAO_SHA_TYPE and FEN_LEI all open EventActivity with "action_id"
				// stored; the latter two also store the whole banner under "bannerData".
				MyUser.getInstance().put("action_id", bannerData.id);
				context.startActivity(new Intent(context, EventActivity.class));
			} else if (bannerData.type == Json_60001_S.HTML_TYPE) {
				WebViewHtmlActivity.turnToActivity(context, bannerData.id);
			} else if (bannerData.type == Json_60001_S.URL_TYPE) {
				WebViewUrlActivity.turnToActivity(context, bannerData.id);
			} else if (bannerData.type == Json_60001_S.SIGN_UP_TYPE) {
				EventActivity.toBaoming(context, bannerData.id);
			} else if (bannerData.type == Json_60001_S.ZHONG_CHOU_TYPE) {
				EventActivity.toZhongchou(context, bannerData.id);
			} else if (bannerData.type == Json_60001_S.MIAO_SHA_TYPE) {
				MyUser.getInstance().put("action_id", bannerData.id);
				MyUser.getInstance().put("bannerData", bannerData);
				context.startActivity(new Intent(context, EventActivity.class));
			} else if (bannerData.type == Json_60001_S.GOODS_INFO_TYPE) {
			} else if (bannerData.type == Json_60001_S.DAO_JIA) {
					Intent intent = new Intent(context, DaoJiaActivity.class);
					context.startActivity(intent);
			} else if (bannerData.type == Json_60001_S.SIGN_IN) {
				// Sign-in requires a login. A logged-out user is sent to the login screen, which
				// is started from the main tab activity's static instance instead of the given
				// context.
				if (MyUser.getInstance().isLogin()) {
					Intent intent = new Intent(context, SignInActivity.class);
					context.startActivity(intent);
				} else {
					Intent intent = new Intent(MainTabActivity.instance,
							ActivityLogin.class);
					MainTabActivity.instance.startActivity(intent);
				}
			} else if (bannerData.type == Json_60001_S.SHOP_LIST) {
				// The shop id is stored under "shopID" before the shop list opens.
				MyUser.getInstance().put("shopID", bannerData.id);
				Intent intent = new Intent(context, ShopListActivity.class);
				context.startActivity(intent);
			} else if (bannerData.type == Json_60001_S.ZHOU_BIAN) {
				SurroundingHelper.gotoSurrounding(context);
			} else if (bannerData.type == Json_60001_S.MIAO_SHA) {
				// Unlike MIAO_SHA_TYPE, this type opens the goods detail for the banner id
				// directly.
				GoodsInfoActivity.turn2GoodsInfoActivity(context, bannerData.id,
						false);
			}  else if (bannerData.type == Json_60001_S.FEN_LEI) {
				MyUser.getInstance().put("action_id", bannerData.id);
				MyUser.getInstance().put("bannerData", bannerData);
				context.startActivity(new Intent(context, EventActivity.class));
			}
		}
	}
}
