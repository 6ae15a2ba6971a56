/*
 * Holds numeric server command codes as interface constants, which Java makes implicitly public
 * static final. The codes are grouped loosely by leading digit. Many names carry a five-digit code
 * while the value is an eight-digit code starting with 300, so callers must rely on the value and
 * not on the number in the name.
 */
package com.alravia.net.protocol;

public interface ProtocolCMD {

	//1XXXX 用户接口
	int CMD_Regist_10001 = 10001;
	int CMD_Regist_30010001 = 30010001;
	/**
	 * The value is 30010002, not the 10002 in the name.
	 */
	int CMD_Login_10002 = 30010002;
	int CMD_ADVICE_10013 = 10013;
	/**
	 * 请求绑定新手机 --- 发送验证码
	 */
	int CMD_REGIST_PHONE_KEY_10011 = 10011;
	/**
	 * 绑定手机请求验证码
	 */
	int CMD_REQ_BOUND_PHONE_MSG_10004 = 10004;
	/**
	 * 提交绑定新手机
	 */
	int CMD_BOUND_PHONE_10005 = 10005;
	/**
	 * 找回密码 --- 请求验证码
	 */
	int CMD_FIND_PWD_PHONE_KEY_10009 = 10009;
	/**
	 * 找回密码 --- 根据手机与code验证身份
	 */
	int CMD_FIND_PWD_CHANGE_PWD_10010 = 10010;
	/** 头像上传接口            参数：图片路径*/
	int CMD_SETTING_HEAD_10014 = 10014;
	/** 昵称修改接口          参数：新昵称*/
	int CMD_SETTING_NICKNAME_10015 = 10015;
	/** 生日修改接口          参数：时间戳*/
	int CMD_SETTING_BIRTHDAY_10016 = 10016;
	/** 性别修改接口          参数：性别*/
	int CMD_SETTING_SEX_10017 = 10017;
	/** 验证码是否有效验证*/
	int CMD_VERIFY_PHONE_KEY_10018 = 10018;
	/** 获取用户数据*/
	int CMD_USER_INFO_10012 = 30010012;
	
	//2XXXX 商品接口
	int CMD_Goods_Type_20001 = 20001;
	int CMD_View_Goods_20003 = 20003;// 商品推荐接口
	int CMD_Home_Goods_20004 = 20004;// 首页楼层商品
	/**
	 * The value is 30020005; 20005 appears only in the name.
	 */
	int CMD_Goods_Info_20005 = 30020005;// 商品详情
	int CMD_SEARCH_GOODS_20007 = 20007;
	
	//3XXXX 购物车
	int CMD_Add_2_Cart_30001 = 30001;
	int CMD_Cart_Goods_List_30002 = 30002;
	int CMD_Change_Goods_Num_30003 = 30003;
	int CMD_Delete_Goods_30004 = 30004;
	int CMD_Select_Goods_30005 = 30005;
	int CMD_Sync_Cart_Goods_List_30006 = 30006;
	int CMD_Select_All_Goods_30007 = 30007;
	/**
	 * Address list, add and modify use 3003xxxx values, while delete and set keep plain five-digit
	 * values.
	 */
	int CMD_Address_List_30008 = 30030008;
	int CMD_Add_Address_30009 = 30030009;
	int CMD_Delete_Address_30010 = 30010;
	int CMD_Modify_Address_30011 = 30030011;
	int CMD_Set_Address_30012 = 30012;
	int CMD_Send_Type_List_30013 = 30013;
	int CMD_Confirm_Order_30014 = 30014;
	int CMD_Change_Pay_Type_30015 = 30015;
	int CMD_Change_Send_Type_30016 = 30016;
	int CMD_Use_Coupon_30017 = 30017;
	int CMD_Set_Default_Address_30018 = 30018;
	int CMD_Change_Remark_30020 = 30020;
	int CMD_Coupon_List_30021 = 30021;
	/**
	 * This shares the value 30021 with CMD_Coupon_List_30021, so a switch on command codes cannot
	 * give them separate cases and a lookup by value cannot tell them apart.
	 */
	int CMD_30021_Get_Cart_Goods_Num = 30021;// 获取购物车商品数量
	int CMD_30023_Delete_Cart_Goods = 30023;// 删除购物车商品
	/**
	 * Here the 30030024 value is the cart list and 30030026 is order confirmation, while 30030
	 * below stays a five-digit value.
	 */
	int CMD_Cart_Goods_List_30024 = 30030024;//新的购物车接口
	int CMD_Confirm_Order_New_30026 = 30030026; //订单确认页面新接口
	int CMD_Cart_Goods_List_30030 = 30030 ;//订单确认新接口
	int CMD_Use_Coupon_New_30031 = 30031; //新接口	
	int CMD_30025_SELECT_SUPPLIER_IN_CART = 30025;//提交选中店家
	
	/**
	 * These two VIP codes sit in the cart block but use the 3001300x form.
	 */
	int CMD_VIP_INFO_13002 = 30013002;
	int CMD_BIND_VIP_13001 = 30013001;
	int CMD_Change_Remark_New_30029 = 30029;// 修改用户备注
	int CMD_Change_Send_Type_New_30028 = 30028; // 按店铺设置配送方式
	
	//4XXXX 订单接口
	int CMD_Submit_Order_40012 = 40012;
	int CMD_Cancel_Order_40004 = 40004;
	int CMD_Order_List_40002 = 40002;
	/**
	 * The order detail codes 30040003 and 30040020 are the only order codes with the 300 prefix.
	 */
	int CMD_Order_Info_40003 = 30040003;
	int CMD_Delete_Order_40005 = 40005;
	int CMD_Pay_Order_40007 = 40007;
	int CMD_Pay_Order_New_40014 = 40014;
	int CMD_Submit_Order_New_40013 = 40013;
	int CMD_Order_Info_New_40020 = 30040020;
	int CMD_Commit_Receive_Goods_40006 = 40006; //用户点击收货
	int CMD_GOODS_RETURN_40011 = 40011;
	int CMD_Order_Goods_List_40008 = 40008;
	int CMD_Order_List_New_40019 = 40019;
	int CMD_Cancel_Order_New_40018 = 40018;
	int CMD_ORDER_LOGISTICS_40010 = 40010;
	
	//5XXXX 社区
	int CMD_REQ_ALL_COMMNITY_LIST_50005 = 50005;
	int CMD_SELECT_COMMUNITY_50006 = 50006;
	
	int CMD_HUB_POST_CLASS_50004 = 50004; 
	int CMD_SELF_COMMUNITY_50007 = 50007; //我的社区信息
	
	//6xxxx 其它
	int CMD_Banner_60001 = 60001; // banner图请求接口
	/**
	 * 公告列表
	 */
	int CMD_Hub_Notice_60002 = 60002;
	int CMD_GET_HTML_WEB_INFO_60010 = 60010; //根据json的CMD，获取资讯内容
	int CMD_GET_URL_WEB_INFO_60011 = 60011; //根据json的url，获取资讯内容
	
	int CMD_AWARD_INFO_60004 = 60004; // 获取上一期活动的中奖信息
	int CMD_AWARD_60005 = 60005; // 兑奖 
	int CMD_AWARD_SHARD_60006 = 60006;// 兑奖分享
	int CMD_AWARD_MY_60007 = 60007;// 我的兑奖记录
	int CMD_HUB_SHARE_URL_60008 = 60008;//分享 活动外链分享
	/**
	 * This one sits among the 6xxxx codes although its value is in the 3xxxx range.
	 */
	int CMD_DISTUBUTE_EXPLAIN_31001 = 31001;//31001 分销模式说明
	
	/**
	 * The payment, list and check codes for events all use 3006xxxx values.
	 */
	int CMD_EVENT_SIGN_UP_PAY_60025 = 30060025; // 报名支付
	int CMD_EVENT_ZC_PAY_60026 = 30060026;// 众筹支付
	int CMD_EVENT_LIST_60022 = 30060022; // 我的活动列表
	int CMD_SIGN_UP_EVENT_60023 = 30060023;// 检测是否报名
	int CMD_ZC_EVENT_60024 = 30060024;// 检测是否参与
	int CMD_GET_EVENT_INFO_30060018 = 30060018;
	
	// hub 51
	int CMD_HUB_ADD_51001 = 51001;
	int CMD_HUB_POST_LIST_51004 = 51004;	//人脉口碑帖子列表请求
	int CMD_HUB_POST_REPLY_LIST_51005 = 51005;//人脉口碑帖子评论列表请求
	int CMD_HUB_POST_INFO_51015 = 51015;// 帖子详情 
	/**
	 * The message and newest-post codes use 3005xxxx values, while the other hub codes are plain.
	 */
	int CMD_HUB_MY_MESSAGE_51011 = 30051011;//消息
	int CMD_HUB_MY_51002 = 30051002;//51002 人脉口碑 最新帖子列表
	int CMD_HUB_MY_51014 = 51014; // 我的帖子
	int CMD_HUB_DELETE_51012 = 51012;
	int CMD_HUB_ALL_51013 = 51013;
	int CMD_HUB_SIGN_51016 = 51016;
	
	// 发布帖子
	int CMD_HUB_SEND_51006 = 51006;
	int CMD_HUB_REPLY_51007 = 51007;// 回帖
	int CMD_HUB_ZAN_51008 = 51008;// 点赞
	
	int CMD_BUFFER_PAGE_14001 = 14001; //缓冲页配置
	/**
	 * This is the only constant whose name carries no code; its value is 51010.
	 */
	int CMD_NOTICE_NUM = 51010;//查询未读消息数
	
	//=== 门店相关
	int CMD_SURROUNDINGS_SHOP_LIST_61001 = 30061001;
	/**
	 * All three shop codes use 3006100x values.
	 */
	int CMD_SURROUNDING_SHOP_INFO_61002 = 30061002;
	int CMD_SHOP_LIST_61003 = 30061003;
	/**
	 * 说明
	 */
	int CMD_EXPLAIN_15001 = 15001;
	/**
	 * The value is 30051003, while the comment gives 51003.
	 */
	int CMD_Hub_Hot_Tips_51003 = 30051003;//51003 人脉口碑热门
	int CMD_ZC_EVENT_INFO_60021 = 30060021;// 众筹活动信息
	
	int CMD_HUB_RECOMMEND_51017 = 51017;//推荐接口
	
	int CMD_SIGN_UP_EVENT_INFO_60020 = 30060020;//活动信息
	/**
	 * 缓冲页 礼惠配置
	 */
	int CMD_Banner_30060019 = 30060019;
	/**
	 * This is a separate code from CMD_Banner_60001, which is 60001.
	 */
	int CMD_Banner_30060001 = 30060001;
	/**
	 * 礼惠道价活动
	 */
	int CMD_Dao_Jia_30060040 = 30060040;
	/** 签到信息 */
	int CMD_SIGN_IN_INFO_30062001 = 30062001;
	/** 签到 */
	int CMD_SIGN_IN_30062002 = 30062002;
	/**
	 * Like most hub codes, this is a plain five-digit value with no 300 prefix.
	 */
	int CMD_Upload_Author_51019 = 51019;

}
