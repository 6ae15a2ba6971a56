/*
 * Holds the signed-in user's profile, session token, chosen community and search history in one
 * lazily created shared object, and defines the key strings that screens use to hand values to
 * each other. The token drives the session: a non-empty token loads the per-uid search history and
 * asks the cart to sync, while an empty one drops the community object and clears the in-memory
 * history. Community ID and name are written to "setting.xml" on every change through
 * MainTabActivity.instance, so that reference must be non-null before those setters run. Server
 * profile replies pass through setUserDataByJsonStr, which copies the fields here and then asks
 * for the user's community. objMap and ossTokens are hand-off maps whose entries can be removed as
 * they are read.
 */
package com.alravia.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.alravia.home.MainTabActivity;
import com.alravia.net.ClientCommand;
import com.alravia.net.protocol.Json_10012_User_Info;
import com.alravia.net.protocol.Json_50007_Self_Community;
import com.alravia.net.protocol.ProtocolCMD;
import com.alravia.util.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * 享惠用户类数据
 * 
 */
public class MyUser {
	/**
	 * Shared key strings for passing values between screens; each string must stay unique, because
	 * two keys with the same text would overwrite each other in a shared map such as objMap.
	 */
	public static final String IS_ADDRESS_CHANGED = "isAddressChanged";
	public static final String TAG_IS_FROM_ADDRESS_2_SELECT_CITY = "isFromAddress2SelectCity";
	public static final String TAG_ORDER_LIST_IDX = "orderListIdx";
	public static final String TAG_ORDER_NUM = "orderNum";
	public static final String TAG_ORDER_MONEY = "orderMoney";
	public static final String TAG_ORDER_SUPPLIER_ID = "orderSupplierId";

	public static final String TAG_GOODS_INFO_WEB_URL = "goodsWebUrl";
	public static final String TAG_URL_WEB = "urlWeb";
	public static final String TAG_TITLE_WEB = "titleWeb";
	public static final String TAG_HTML_WEB = "htmlWeb";
	public static final String TAG_OLD_REMARK = "oldRemark";
	public static final String TAG_REMARK = "remark";
	public static final String TAG_REMARK_SUPPLIER_ID = "RemarkSupplierId";

	/**
	 * Sex codes; clearUserData sets sex to 0, which matches none of them and so means no value is
	 * set.
	 */
	public static final int SEX_MALE = 1;// 男
	public static final int SEX_FEMALE = 2;// 女
	public static final int SEX_SECRET = 3;// 保密

	public static final String TAG_CUR_SELECT_ADDRESS = "curSelectAddress";
	public static final String TAG_LOGISTICS_ORDER_ID = "logisticsOrderId";
	public static final String TAG_MY_TYPE = "myType";

	public static final String TAG_IS_PAY_SUCCESS = "isPaySuccess";
	public static final String TAG_IS_REGIST = "isRegist";
	public static final String TAG_IS_FROM_ORDER = "isFromOrder";
	public static final String TAG_IS_FROM_REGISTE_TO_SELECT_COMMUNITY = "isFromRegistToSelectCommunity";
	public static final String TAG_IS_MY_COUPON_LIST = "isMyCouponList";
	public static final String TAG_IS_FROM_UN_LOGIN_TO_SELECT_COMMUNITY = "isFromUnloginToSelectCommunity";
	public static final String TAG_COMMUNITY_ID = "communityID";
	public static final String TAG_COMMUNITY_IS_TURN2_FIRST = "isNeedTurn2First";
	public static final String TAG_SHOP_ID = "shopID";
	public static final String TAG_GOODS_ID = "goodsID";
	public static final String TAG_ORDER_INFO_TYPE = "orderInfoType";
	public static final String TAG_MY_HUB_LIST = "myHubList";
	public static final String TAG_MY_HUB_SELECTED = "myHubSelected";
	public static final String TAG_ACTION_ID = "action_id";
	public static final String TAG_HTML5_URL = "html5Url";
	public static final String TAG_KUAI_QIAN_URL = "kuaiQianUrl";
	public static final String TAG_ORDER_PAY_CMD = "orderPayCMD";

	public static final String TAG_SCANE_PHOTO_IDX = "scanPhotoIdx";

	public static final String TAG_HUB_TYPE = "hubType";
	public static final String TAG_HUB_DETAIL_ID = "HubDetailId";
	public static final String TAG_HUB_DETAIL_INFO = "HubDetailInfo";

	public static final String TAG_SELECT_CITY_INFO = "selectCityInfo";
	public static final String TAG_AWRAD_TOTTERY_ID = "awardTotteryId";

	public static final String TAG_HUB_SIGN_INFO = "HubSignInfo";

	public static final String TAG_ORDER_LIST_NEED_REFRESH = "orderListNeedRefresh";

	public static final String TAG_COMMUNITY_TAB_IDX = "communityTabIdx";

	public static final String TAG_HUB_SEND_SUCCESSED = "HubSendSuccessed";
	public static final String TAG_HUB_SEND_COTERIE_ID = "HubSendCoterieId";

	public static final String TAG_MODIFY_ADDRESS_TYPE = "modifyAddressType";// 修改收货地址类型,true为修改
	public static final String TAG_MODIFY_ADDRESS = "modifyAddress";// 需要修改的收货地址
	public static final String TAG_TO_MAIN_CART = "toMainCart";// 货币/银行卡/微信支付点击去结算返回到根目录购物车页面
	public static final String TAG_CUR_ORDER = "curOrder";// 生成当前订单提交订单之后传给支付页面使用

	public static final String TAG_IS_FROME_GOODS_INFO = "isFromeGoodsInfo";// 从商品详情去结算跳转新增地址
	public static final String TAG_IS_FROME_SUBMIT_ORDER = "isFromeSubmitOrder";// 从提交订单页面去结算跳转新增地址

	public static final String TAG_CHANGE_ADDRESS = "changeAddress";// 提交订单界面收货地址传回
	public static final String TAG_ORDER_DATA = "sorderData";

	public static final String TAG_BANNER_DATA = "bannerData";
	public static final String TAG_GOODS_STRUCT = "goodsStruct";

	public static final String TAG_HUB_DETAIL_SHOW_INPUT_ET = "HubDetailShowInputEt";

	public static final String TAG_TEMP_GOODS = "tempGoods";// 点击加入购物车/点击去结算时转入临时商品中(cart)
	public static final String TAG_SCANE_PHOTO = "scanPhoto";// 查看大图传递过来的字符串
	public static final String TAG_SCANE_PHOTO_BMP = "scanPhotoBMP";// 查看大图传递过来的bitmap
	public static final String TAG_SURROUNDINGS_SHOP_DATA = "SurroundingsShopData";// 周边界面商店数据
	public static final String TAG_EVENT_TYPE = "EventType";// 活动分类

	public static final String TAG_SETTING_TYPE = "settingType";// 设置界面分类

	public static final String TAG_EVENT_CHANGE_COMMUNITY_NAME = "EventChangeCommunityName";
	public static final String TAG_EVENT_CHANGE_COMMUNITY_ID = "EventChangeCommunityId";

	/**
	 * One preferences file holds the uid ("u"), token ("t"), phone ("m"), community ID and name,
	 * and saved version, private to the app.
	 */
	public static final String DATA_SP_SETTING = "setting.xml";// 存储设置信息(切换小区)
	public static final String DATA_SP_CART = "my_cart.xml";// 存储购物车数据
	public static final String DATA_CART_ICON = "cart_icon";
	public static final String DATA_CART_ID = "cart_id";
	public static final String DATA_CART_NAME = "cart_name";
	public static final String DATA_CART_NUM = "cart_num";
	public static final String DATA_CART_PRICE = "cart_price";
	public static final String DATA_CART_SELECT = "cart_select";
	public static final String DATA_CART_SUPPLIER_ID = "cart_supplier_id";
	/**
	 * Keys inside DATA_SP_SETTING that saveCommunityInfo writes and initCommunityInfoBySP reads
	 * back.
	 */
	public static final String DATA_COMMUNITY_ID = "community_id";
	public static final String DATA_COMMUNITY_NAME = "community_name";
	/**
	 * Key of the string set stored in the per-uid history file named by getHistoryUrl, not in
	 * DATA_SP_SETTING.
	 */
	public static final String DATA_HISTORY = "searchHistory";
	public static final String DATA_SUPPLIER_ID = "supplier_id";
	public static final String DATA_SUPPLIER_NAME = "supplier_name";
	public static final String DATA_SUPPLIER_POSTAGE = "supplier_postage";
	/**
	 * Key holding the app version name last saved by saveVersion; isNeedShowGuide compares against
	 * it.
	 */
	public static final String DATA_VERSION = "version";
	private String headIconPath;
	
	private String nikeName;
	private String phoneNum;
	private String communityName;
	private int sex;
	private String token;
	/**
	 * Starts true, and clearUserData resets it to true on every logout.
	 */
	private boolean isFirstLogin = true;
	private static MyUser instance;
	private int uid;
	private int vipStatus;// 是否是vip用户

	private int areaID;
	private int cityID;
	private String areaName;
	private String cityName;
	private int couponNum;
	private int eventNum;
	private int tipsNum;
	private int messageNum;
	private int pointNum;
	private String shareUrl;

	/**
	 * -1 means no community was recorded before entering one.
	 */
	private int preCommunityId = -1;
	private String preCommunityName;
	private String birthDay;
	private String umengRegistrationId;

	private MyUser() {
	}

	public String getUmengRegistrationId() {
		return umengRegistrationId;
	}

	public void setUmengRegistrationId(String umengRegistrationId) {
		this.umengRegistrationId = umengRegistrationId;
	}

	/**
	 * Upload authorizations keyed by the string sent in PublicHandler.requestUploadAuthor;
	 * PublicHandler fills an entry when the reply arrives.
	 */
	private HashMap<String, String> ossTokens = new HashMap<String, String>();

	/**
	 * Returns the authorization and removes it, so each one can be taken only once; a null or
	 * empty key, or a key with no reply yet, yields null and leaves the map alone.
	 */
	public String getOssTokenAndClean(String str) {
		String ret = null;
		if (!Utilities.isEmpty(str)) {
			ret = ossTokens.get(str);
			ossTokens.remove(str);
		}
		return ret;
	}

	public void setOssToken(String str, String ossToken) {
		ossTokens.put(str, ossToken);
	}

	/**
	 * Created on the first call; every later call returns that same object, so all screens share
	 * one user state.
	 */
	public static MyUser getInstance() {
		if (null == instance)
			instance = new MyUser();
		return instance;
	}

	public int getVipStatus() {
		return vipStatus;
	}

	public void setVipStatus(int vipStatus) {
		this.vipStatus = vipStatus;
	}

	/**
	 * A null argument clears only the object and keeps the last communityID and name; a non-null
	 * one copies name, then ID, and each of those setters commits to preferences, so there are two
	 * writes.
	 */
	public void setCommunity(Json_50007_Self_Community community) {
		this.community = community;
		if (community != null) {
			setCommunityName(community.name);
			setCommunityID(community._id);
		}
	}

	public Json_50007_Self_Community getCommunity() {
		return community;
	}

	private Json_50007_Self_Community community;
	/**
	 * Also 0 when initCommunityInfoBySP finds no saved name.
	 */
	private int communityID = 0;// 小区ID，0表征没选择

	/**
	 * Persists immediately through MainTabActivity.instance, together with the current name.
	 */
	public void setCommunityID(int communityID) {
		this.communityID = communityID;
		saveCommunityInfo(MainTabActivity.instance);
	}

	public int getCommunityID() {
		return this.communityID;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public int getUid() {
		return this.uid;
	}

	public void setHeadIconPath(String icon) {
		this.headIconPath = icon;
	}

	public String getHeadIconPath() {
		return this.headIconPath;
	}

	/**
	 * False after clearUserData, which sets the path to "".
	 */
	public boolean isHaveHeadIcon() {
		return headIconPath != null && headIconPath.length() > 0;
	}

	public void setNikeName(String nikeName) {
		this.nikeName = nikeName;
	}

	public String getNikeName() {
		return this.nikeName;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public String getPhoneNum() {
		return this.phoneNum;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public int getSex() {
		return this.sex;
	}

	/**
	 * Persists the name together with the current communityID.
	 */
	public void setCommunityName(String name) {
		this.communityName = name;
		saveCommunityInfo(MainTabActivity.instance);
	}

	public int getCityID() {
		return cityID;
	}

	public void setCityID(int cityID) {
		this.cityID = cityID;
	}

	public int getAreaID() {
		return areaID;
	}

	public void setAreaID(int areaID) {
		this.areaID = areaID;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public String getCommunityName() {
		return this.communityName;
	}

	public void setCouponNum(int num) {
		this.couponNum = num;
	}

	public int getCouponNum() {
		return this.couponNum;
	}

	public void setTipsNum(int num) {
		this.tipsNum = num;
	}

	public int getTipsNum() {
		return this.tipsNum;
	}

	public int getPointNum() {
		return pointNum;
	}

	public void setPointNum(int pointNum) {
		this.pointNum = pointNum;
	}

	public int getEventNum() {
		return eventNum;
	}

	public void setEventNum(int eventNum) {
		this.eventNum = eventNum;
	}

	public void setMessageNum(int num) {
		this.messageNum = num;
	}

	public int getMessageNum() {
		return this.messageNum;
	}

	public void setBirthDay(String birth) {
		birthDay = birth;
	}

	public String getBirthDay() {
		return birthDay;
	}

	/**
	 * The uid must be set before a non-empty token arrives: the history is loaded from a file
	 * named after the uid, so with uid 0 it reads "0.xml". An empty or null token clears the
	 * history only in memory; the stored file stays. Each non-empty call triggers another cart
	 * sync, which is why getLocalTokena skips repeats.
	 */
	public void setToken(String token) {
		this.token = token;
		if (token == null || token.length() == 0) {
			setCommunity(null);
			searchHistoryArr.clear();
		} else {
			// 加载本地记录的搜索历史
			initSearchHistoryBySP(MainTabActivity.instance);
			// 同步购物车数据
			MyCart.getInstance().sendSyncCart();
		}
	}

	public String getToken() {
		return this.token;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	/**
	 * Only the token is checked; the uid may still be 0.
	 */
	public boolean isLogin() {
		String tok = getToken();
		return (tok != null && tok.length() > 0);
	}

	public boolean isFirstLogin() {
		return isFirstLogin;
	}

	public void setIsFirstLogin(boolean isFirstLogin) {
		this.isFirstLogin = isFirstLogin;
	}

	/**
	 * 退出登录
	 */
	public void logOut(Context ctx) {
		setToken("");
		clearUserData();
		if (ctx != null) {
			onLoginSuccess(ctx);
		}
		setCommunity(null);
	}

	/**
	 * 清除用户数据，一般跟登录有关
	 */
	public void clearUserData() {
		setBirthDay("");
		setCouponNum(0);
		setHeadIconPath("");
		setMessageNum(0);
		setNikeName("");
		setPhoneNum("");
		setSex(0);
		setTipsNum(0);
		setUid(0);
		MyCart.getInstance().setJson30002(null);
		isFirstLogin = true;
	}

	/**
	 * 登录成功
	 */
	public void onLoginSuccess(Context ctx) {
		SharedPreferences settings = ctx.getSharedPreferences(DATA_SP_SETTING,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("u", uid);
		editor.putString("t", token);
		editor.commit();
	}

	public void savePhoneNum(Context ctx) {
		SharedPreferences settings = ctx.getSharedPreferences(DATA_SP_SETTING,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("m", phoneNum);
		editor.commit();
	}

	/**
	 * 
	 * @return 本地记录的uid
	 */
	public int getLocalUid(Context ctx) {
		SharedPreferences settings = ctx.getSharedPreferences(DATA_SP_SETTING,
				Context.MODE_PRIVATE);
		int id = settings.getInt("u", 0);
		setUid(id);
		return id;
	}

	/**
	 * @return 本地记录的手机号, 没有时为""
	 */
	public String getLocalPhoneNum(Context ctx) {
		SharedPreferences settings = ctx.getSharedPreferences(DATA_SP_SETTING,
				Context.MODE_PRIVATE);
		return settings.getString("m", "");
	}

	/**
	 * @return 本地记录的token
	 */
	public String getLocalTokena(Context ctx) {
		SharedPreferences settings = ctx.getSharedPreferences(DATA_SP_SETTING,
				Context.MODE_PRIVATE);
		String t = settings.getString("t", "");
		// 会话已持有该 token 时不再 setToken, 否则购物车会再同步(累加)一次
		if (!t.equals(token)) {
			setToken(t);
		}
		return t;
	}

	/** 本地存储小区信息 */
	public void saveCommunityInfo(Context context) {
		SharedPreferences settings = context.getSharedPreferences(
				DATA_SP_SETTING, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(DATA_COMMUNITY_ID, communityID);
		editor.putString(DATA_COMMUNITY_NAME, communityName);
		editor.commit();
	}

	/** 本地读取小区信息 */
	public boolean initCommunityInfoBySP(Context context) {
		SharedPreferences settings = context.getSharedPreferences(
				DATA_SP_SETTING, Context.MODE_PRIVATE);
		int communityID = settings.getInt(DATA_COMMUNITY_ID, 0);
		String communityName = settings.getString(DATA_COMMUNITY_NAME, "");

		boolean ret = false;
		if (!Utilities.isEmpty(communityName)) {
			this.communityID = communityID;
			this.communityName = communityName;
			ret = true;
		}
		return ret;
	}

	/** 本地存储数据保存版本 */
	public void saveVersion(Context context) {
		String version = Utilities.getAppVersionName(context);
		SharedPreferences settings = context.getSharedPreferences(
				DATA_SP_SETTING, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(DATA_VERSION, version);
		editor.commit();
	}

	public String getVersion(Context context) {
		SharedPreferences settings = context.getSharedPreferences(
				DATA_SP_SETTING, Context.MODE_PRIVATE);
		String ver = settings.getString(DATA_VERSION, "");
		return ver;
	}

	/**
	 * On a fresh install the stored value is "", which differs from any real version name, so the
	 * result is true.
	 */
	public boolean isNeedShowGuide(Context context) {
		String version = Utilities.getAppVersionName(context);
		String oldVer = getVersion(context);
		boolean ret = (oldVer == null || !oldVer.equals(version));
		return ret;
	}

	// 历史搜索记录 Start

	private ArrayList<String> searchHistoryArr = new ArrayList<String>();// 本地搜索记录

	/**
	 * Ignores null or empty text and duplicates, and appends new entries at the end; the duplicate
	 * check is a linear scan.
	 */
	public void addSearchHistory(String info) {
		if (info != null && info.length() > 0) {
			boolean isSame = isHaveSameSearch(info);
			if (!isSame) {
				searchHistoryArr.add(info);
			}
		}
	}

	/**
	 * Only runs when logged in. Copying into a HashSet drops the list order, so after a reload the
	 * entries may come back in a different order.
	 */
	public void saveSearchHistory(Context context) {

		if (isLogin()) {
			String xmlUrl = getHistoryUrl();
			SharedPreferences settings = context.getSharedPreferences(xmlUrl, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();

			Set<String> set = new HashSet<String>();
			for (String str : searchHistoryArr) {
				set.add(str);
			}
			editor.putStringSet(DATA_HISTORY, set);
			editor.commit();
		}
	}

	// 设置进入社区前的id
	public void setPreCommunityID(int id) {
		preCommunityId = id;
	}

	// 获取进入社区前的id
	public int getPreCommunityID() {
		return preCommunityId;
	}

	// 设置进入社区前的name
	public void setPreCommunityName(String name) {
		preCommunityName = name;
	}

	// 获取进入社区前的name
	public String getPreCommunityName() {
		return preCommunityName;
	}

	/**
	 * A null context does nothing. A file with no saved set keeps the current list rather than
	 * clearing it.
	 */
	public void initSearchHistoryBySP(Context context) {
		if (context != null) {
			String xmlUrl = getHistoryUrl();
			SharedPreferences settings = context.getSharedPreferences(xmlUrl, Context.MODE_PRIVATE);
			Set<String> set = settings.getStringSet(DATA_HISTORY, null);
			if (set != null) {
				searchHistoryArr.clear();
				for (String str : set) {
					searchHistoryArr.add(str);
				}
			}
		}
	}

	/**
	 * For example, uid 1024 gives "1024.xml", and a logged-out uid of 0 gives "0.xml".
	 */
	public String getHistoryUrl() {
		String url = getUid() + ".xml";
		return url;
	}

	/**
	 * Returns the live list, so changes made by callers change the stored history too.
	 */
	public ArrayList<String> getSearchHistory() {
		return searchHistoryArr;
	}

	public boolean isHaveSameSearch(String info) {
		for (String str : searchHistoryArr) {
			if (str.equals(info)) {
				return true;
			}
		}
		return false;
	}

	// 历史搜索记录 End

	public boolean requestUserInfo(Context context) {
		boolean ret = false;

		if (isLogin()) {
			ret = true;
			sendReqUserInfo(context, getUid(), getToken());
		}
		return ret;
	}

	/**
	 * 向服务器请求用户信息
	 * 
	 * @param ctx
	 * @param uid
	 * @param token
	 */
	public void sendReqUserInfo(Context ctx, int uid, String token) {
		ClientCommand cc = new ClientCommand(ProtocolCMD.CMD_USER_INFO_10012);
		cc.put("user_id", uid);
		cc.put("token", token);
		cc.submit(null, false);
	}

	/** 请求自己所在的社区 */
	public void sendReqSelfCommunity() {
		ClientCommand cc = new ClientCommand(ProtocolCMD.CMD_SELF_COMMUNITY_50007);
		cc.put("user_id", getUid());
		cc.submit();
	}

	/**
	 * 更新用户信息
	 * 
	 * @param str
	 *            从服务器读取的json字符串
	 */
	public void setUserDataByJsonStr(String str) {

		if (!Utilities.isEmpty(str)) {
			Json_10012_User_Info udata = new Json_10012_User_Info(str);
			if (udata.isStateSuccess()) {
				MyUser user = MyUser.getInstance();
				user.setHeadIconPath(udata.icon);
				user.setNikeName(udata.nick_name);
				user.setPhoneNum(udata.mobile);
				user.setSex(udata.sex);
				user.setCommunityID(udata.community_id);
				user.setCommunityName(udata.community_name);
				user.setCouponNum(udata.coupon_num);
				user.setTipsNum(udata.topic_num);
				user.setMessageNum(udata.message_num);
				user.setBirthDay(udata.birth);
				user.setShareUrl(udata.share);
				user.setEventNum(udata.event_num);
				user.setVipStatus(udata.vip_status);
				user.setAreaID(udata.area_id);
				user.setAreaName(udata.area_name);
				user.setCityID(udata.city_id);
				user.setCityName(udata.city_name);
				user.setPointNum(udata.my_point);
				sendReqSelfCommunity();// 根据用户的ID请求用户所在的小区的一些信息
			}
		}
	}

	// 全局临时传递信息对象
	public HashMap<String, Object> objMap = new HashMap<String, Object>();

	public Object getObjectAndClean(String key) {
		Object object = objMap.get(key);
		objMap.remove(key);
		return object;
	}

	public void put(String key, Object object) {
		objMap.put(key, object);
	}

	public Object get(String key) {
		return objMap.get(key);
	}

}
