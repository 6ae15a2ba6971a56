/*
 * Builds the "my" tab, which shows the signed-in user's avatar, nickname, phone, community and
 * counts for coupons, posts, messages, points and events, and sends taps on each row to other
 * screens. Each time the tab becomes visible, through onResume or un-hiding, requestUserInfo first
 * draws the screen from the cached MyUser singleton. When the user is logged in it also asks the
 * server for fresh data, which comes back through handleCommand as CMD_USER_INFO_10012 and is
 * redrawn with setLogin(true). Most rows need a login and otherwise open ActivityLogin. Avatar
 * changes go to SetHeadHelper, which gets both the upload reply and the activity results forwarded
 * here.
 */
package com.alravia.my;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alravia.address.AddressActivity;
import com.alravia.address.SelectCommunityActivity;
import com.alravia.coupon.CouponActivity;
import com.alravia.data.MyUser;
import com.alravia.event.EventActivity;
import com.alravia.home.MainTabActivity;
import com.alravia.hub.HubHelper;
import com.alravia.net.ServerCommand;
import com.alravia.net.protocol.ProtocolCMD;
import com.alravia.order.OrderListActivity;
import com.alravia.ui.BaseFragment;
import com.alravia.util.ShareSDKHelper;
import com.alravia.util.UMengHelper;
import com.alravia.util.Utilities;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.hpin.ics.lehuijia.R;

/**
 * 主页  我的功能界面
 */
@SuppressLint("NewApi")
public class MainTabMy extends BaseFragment implements View.OnClickListener {
	/**
	 * Root view inflated in onCreateView; initUI, setLogin and initMyTile all find their widgets
	 * through it.
	 */
	private View myView = null;
	
	private TextView serviceTelTv;
	
	private TextView couponNumTv, tipNumTv, msgNumTv;
	private TextView pointNumTv, communityNameTv;
	
	/**
	 * Created in onCreateView with the host activity; handles the avatar dialog, the upload reply
	 * and forwarded activity results.
	 */
	private SetHeadHelper headHelper;
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Only the change to visible triggers a refresh; hiding does nothing beyond the superclass
		// call.
		if (!hidden) {
			requestUserInfo();
		}
	}
	
	private void requestUserInfo() {
		// A logged-in user first sees cached MyUser values through setLogin(true), and the server
		// reply redraws them later. The UM_ME analytics event is logged here only for logged-out
		// visits; for logged-in users it is logged when the reply succeeds.
		if (MyUser.getInstance().isLogin()) {
			setLogin(true);
			MyUser.getInstance().requestUserInfo(getActivity());
		} else {
			UMengHelper.clickEvent(getActivity(), "UM_ME");
			setLogin(false);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Runs each time the view is created, unlike the message list, which registers once in
		// onCreate.
		registCommandHander();
		headHelper = new SetHeadHelper(getActivity());
		myView = inflater.inflate(R.layout.my_main_layout, container, false);
		initUI();
		return myView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// onResume and onHiddenChanged both refresh, so the user data reloads both on return from
		// another activity and on switching back to this tab.
		requestUserInfo();
	}
	
	/**
	 * 初始化UI控件，并设置默认值和监听器
	 */
	private void initUI() {
		//个人头像和名称
		View loginSetting = myView.findViewById(R.id.my_head_login_setting_layout);
		// Every row shares this fragment as its listener, and onClick tells them apart by view ID.
		loginSetting.setOnClickListener(this);
		
		//我的小区
		View areaLayout = myView.findViewById(R.id.my_area_action);
		areaLayout.setOnClickListener(this);
		
		//我的订单
		View orderLayout = myView.findViewById(R.id.my_order_action);
		orderLayout.setOnClickListener(this);
		
		//我的优惠券
		View couponLayout = myView.findViewById(R.id.my_coupon_action);
		couponLayout.setOnClickListener(this);
		
		//收货地址
		View addressLayout = myView.findViewById(R.id.my_address_action);
		addressLayout.setOnClickListener(this);
		
		//我的帖子
		View tipsLayout = myView.findViewById(R.id.my_tips_action);
		tipsLayout.setOnClickListener(this);
		
		//我的活动
		View eventLayout = myView.findViewById(R.id.my_event_layout);
		eventLayout.setOnClickListener(this);
		
		//我的特权
		View privilegeLayout = myView.findViewById(R.id.my_privilege_layout);
		privilegeLayout.setOnClickListener(this);
		
		//我的乐积分
		View pointsLayout = myView.findViewById(R.id.my_point_action);
		pointsLayout.setOnClickListener(this);
		
		//我的消息
		View msgLayout = myView.findViewById(R.id.my_message_action);
		msgLayout.setOnClickListener(this);
		
		//意见反馈
		View adviceLayout = myView.findViewById(R.id.my_advice_action);
		adviceLayout.setOnClickListener(this);
		
		//分享给好友
		View shareLayout = myView.findViewById(R.id.my_shared_action);
		shareLayout.setOnClickListener(this);
		
		//拨打客户电话
		View callLayout = myView.findViewById(R.id.call_2_service_layout);
		callLayout.setOnClickListener(this);
		
		//退出登录
		View logoffLayout = myView.findViewById(R.id.my_main_log_off_layout);
		logoffLayout.setOnClickListener(this);
		
		serviceTelTv = (TextView) myView.findViewById(R.id.service_tel_tv);
		// The same service number is written again in setLogin and dialled in onClick, so all
		// three literals must match.
		serviceTelTv.setText("4001234567");
		
		communityNameTv = (TextView)myView.findViewById(R.id.community_name_tv);		
		couponNumTv = (TextView) myView.findViewById(R.id.coupon_num_tv);
		// Shows a zero coupon count until setLogin supplies the real one.
		setCouponNum(0);
		
		tipNumTv = (TextView) myView.findViewById(R.id.tip_num_tv);
		tipNumTv.setText("");
		
		msgNumTv = (TextView) myView.findViewById(R.id.msg_num_tv);
		msgNumTv.setText("");
		
		pointNumTv = (TextView) myView.findViewById(R.id.point_num_tv);
		pointNumTv.setText("");
		
		TextView eventTv = (TextView) myView.findViewById(R.id.event_num_tv);
		eventTv.setText("");
		
		// The avatar image is clickable as well; when logged in, a tap opens the head-setting
		// dialog.
		myView.findViewById(R.id.my_head_bg_img).setOnClickListener(this);
	}

	private void setCouponNum(int count) {
		// String.format puts the count into the you_have resource, so that string must hold one
		// format specifier that accepts an int.
		String text = getString(R.string.you_have);
		couponNumTv.setText(String.format(text, count));
	}
	
	public void setLogin(boolean login) {
		// The header is redrawn first, then the community and the counters below.
		initMyTile(login);
		serviceTelTv.setText("4001234567");
		
		if (login) {
			MyUser user = MyUser.getInstance();
			// A community ID of 0 means no community is chosen, so the select prompt is shown in
			// place of a name.
			if (user.getCommunityID() == 0) {
				communityNameTv.setText(R.string.select_your_area);
			} else {
				communityNameTv.setText(user.getCommunityName());
			}
			setCouponNum(user.getCouponNum());
			
			//帖子数量提示更新
			if (user.getTipsNum() > 0) {
				tipNumTv.setText("" + user.getTipsNum());
			} else {
				tipNumTv.setText("");
			}
			//回帖数量更新
			if (user.getMessageNum() > 0) {
				msgNumTv.setText("" + user.getMessageNum());
			} else {
				msgNumTv.setText("");
			}
			
			// Points are shown even when 0, unlike the other counters.
			pointNumTv.setText("" + user.getPointNum());
			
			//活动参与数量
			TextView eventTv = (TextView) myView.findViewById(R.id.event_num_tv);
			// The event counter is looked up again here and skipped if the layout lacks it.
			if (eventTv != null) {
				if (user.getEventNum() > 0) {
					eventTv.setText("" + user.getEventNum());
				} else {
					eventTv.setText("");
				}
			}
			
			// The log-off row is visible only while logged in, so its click case is reachable only
			// then.
			myView.findViewById(R.id.my_main_log_off_layout).setVisibility(View.VISIBLE);
		} else {
			myView.findViewById(R.id.my_main_log_off_layout).setVisibility(View.GONE);
			
			communityNameTv.setText(R.string.select_your_area);
			
			setCouponNum(0);
			tipNumTv.setText("");
			msgNumTv.setText("");
			pointNumTv.setText("");
			
			TextView eventTv = (TextView) myView.findViewById(R.id.event_num_tv);
			eventTv.setText("");
		}
	}

	/**
	 * 初始化我的Title
	 * @param login
	 */
	public void initMyTile(boolean login) {
		final ImageView head = (ImageView) myView.findViewById(R.id.my_head_bg_img);
		TextView nameView = (TextView) myView.findViewById(R.id.my_nike_name_text);
		TextView settingView = (TextView) myView.findViewById(R.id.my_head_login_setting_text);
		TextView phoneView = (TextView) myView.findViewById(R.id.my_head_phone_num_text);
		if (login) {
			if (MyUser.getInstance().isHaveHeadIcon()) {
				// Loads the remote avatar with the display options held by
				// MainTabActivity.instance, so that static instance must be set before this runs.
				ImageLoader.getInstance().displayImage(
						MyUser.getInstance().getHeadIconPath(), head, MainTabActivity.instance.options);
			} else {
				head.setImageResource(R.drawable.my_head_default);
			}
			
			nameView.setText(MyUser.getInstance().getNikeName());
			settingView.setText(R.string.setting);
			phoneView.setVisibility(View.VISIBLE);
			phoneView.setText(MyUser.getInstance().getPhoneNum());
		} else {
			head.setImageResource(R.drawable.my_head_default);
			nameView.setText(R.string.unlogin);
			settingView.setText(R.string.login_regist);
			// INVISIBLE keeps the phone line's space in the layout, so the header keeps the same
			// height in both states.
			phoneView.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	public void onClick(View v) {
		// Each case that needs a login sends a logged-out user to gotoLogin rather than its target
		// screen.
		switch (v.getId()) {
			case R.id.my_advice_action:
				if (MyUser.getInstance().isLogin()) {
					Intent intent = new Intent(MainTabActivity.instance, ActivityMy.class);
					// ActivityMy gets its mode through the shared objMap of MyUser rather than
					// intent extras, so the key must be put before startActivity.
					MyUser.getInstance().objMap.put("myType", ActivityMy.TYPE_ADVICE);
					MainTabActivity.instance.startActivity(intent);
				} else {
					gotoLogin();
				}
				break;
			case R.id.my_area_action:
				Log.e("", "点击我的小区");
				if (MyUser.getInstance().isLogin()) {
					this.getActivity().startActivity(
							new Intent(getActivity(), SelectCommunityActivity.class));
				} else {
					gotoLogin();
				}
				break;
			case R.id.my_head_bg_img:
				if (MyUser.getInstance().isLogin()) {
					headHelper.showSettingHeadDialog();
				} else {
					gotoLogin();
				}
				break;
			case R.id.my_head_login_setting_layout:
				if (MyUser.getInstance().isLogin()) {
					gotoSetting();
				} else {
					gotoLogin();
				}
				break;
			case R.id.my_order_action:
				Log.e("", "点击我的订单");
				if (MyUser.getInstance().isLogin()) {
					Intent intent = new Intent(MainTabActivity.instance, 
							OrderListActivity.class);
					this.getActivity().startActivity(intent);
				} else {
					gotoLogin();
				}
				break;
			case R.id.my_coupon_action:
				Log.e("", "点击我的优惠券");
				if (MyUser.getInstance().isLogin()) {
					// The coupon screen learns it should list the user's own coupons from this
					// objMap flag.
					MyUser.getInstance().objMap.put("isMyCouponList", true);
					Intent intent = new Intent(this.getActivity(), 
							CouponActivity.class);
					this.getActivity().startActivity(intent);
				} else {
					gotoLogin();
				}
				break;
			case R.id.my_point_action:
				// Opens EventActivity without a login check and passes action_id through
				// MyUser.put.
				MyUser.getInstance().put("action_id", 60000);
				this.getActivity().startActivity(new Intent(this.getActivity(), 
						EventActivity.class));
				break;
			case R.id.my_address_action:
				Log.e("", "点击我的收货地址");
				if (MyUser.getInstance().isLogin()) {
					Intent intent = new Intent(this.getActivity(), 
						AddressActivity.class);
					this.getActivity().startActivity(intent);
				} else {
					gotoLogin();
				}
				break;
			case R.id.my_event_layout:
				if (MyUser.getInstance().isLogin()) {
					MyUser.getInstance().objMap.put("myType", ActivityMy.TYPE_MY_EVENT_LIST);
					this.getActivity().startActivity(
							new Intent(this.getActivity(), 
									ActivityMy.class));
				} else {
					gotoLogin();
				}
				break;
			case R.id.my_tips_action:
				// Posts and messages go straight to HubHelper with no login check here.
				HubHelper.gotoHubMyPost(this.getActivity());
				break;
			case R.id.my_message_action:
				HubHelper.gotoHubMyMessage(this.getActivity());
				break;
			case R.id.my_privilege_layout:
				if (MyUser.getInstance().isLogin()) {
					MyUser.getInstance().objMap.put("myType", ActivityMy.TYPE_MY_PRIVILEGE);
					this.getActivity().startActivity(
							new Intent(this.getActivity(), ActivityMy.class));
				} else {
					gotoLogin();
				}
				break;
			case R.id.call_2_service_layout:
				Utilities.call(getActivity(), "4001234567");
				break;
			case R.id.my_main_log_off_layout:
				if (MyUser.getInstance().isLogin()) {
					// After MyUser.logOut, setLogin(false) resets every widget and hides this row.
					MyUser.getInstance().logOut(getActivity());
					setLogin(false);
				}
				break;
			case R.id.my_shared_action:
				if (MyUser.getInstance().isLogin()) {
					// The launcher icon is decoded from the com.ralvalor.view resources on every
					// tap and shared together with the user's share URL.
					Bitmap icon = BitmapFactory.decodeResource(
							getResources(), com.ralvalor.view.R.drawable.ic_launcher);
					ShareSDKHelper.shareAppUrl(getActivity(), icon,  
							MyUser.getInstance().getShareUrl());
				} else {
					gotoLogin();
				}
				break;
			default:
				break;
		}
	}
	
	private void gotoSetting() {
		// Both navigation helpers start from MainTabActivity.instance rather than getActivity().
		Intent intent = new Intent(MainTabActivity.instance, ActivitySetting.class);
		MainTabActivity.instance.startActivity(intent);
	}
	
	private void gotoLogin() {
		Intent intent = new Intent(MainTabActivity.instance, ActivityLogin.class);
		MainTabActivity.instance.startActivity(intent);
	}
	
	@Override
	public boolean handleCommand(ServerCommand sc) {
		// While hidden, the tab skips its own handling and only passes the command to
		// BaseFragment.
		if(isHidden()) return super.handleCommand(sc);
		switch (sc.getCommandID()) {
		   //获取用户详细信息
		   case ProtocolCMD.CMD_USER_INFO_10012:{
			   // On success the JSON reply overwrites the singleton's fields and the whole screen
			   // is redrawn from it; a failed reply leaves the cached values on screen.
			   if(sc.isStateSuccess()){
				   MyUser.getInstance().setUserDataByJsonStr(sc.getJsonStr());
				   setLogin(true);
				   UMengHelper.clickEvent(getActivity(), "UM_ME");
			   }
			   break;
		   }
		   //头像上传结果
		   case ProtocolCMD.CMD_SETTING_HEAD_10014:{
			   // The upload reply is handed to the helper along with the avatar view, so the
			   // helper can update the image.
			   final ImageView head = (ImageView) myView.findViewById(R.id.my_head_bg_img);
			   headHelper.handleCommand(sc, head);
			   break;
		   }
		}
		// Handled, unhandled and hidden cases alike return what BaseFragment.handleCommand
		// returns.
		return super.handleCommand(sc);
	}
	
	/**
	 * This two-argument form does not override Fragment.onActivityResult, so it runs only when
	 * called directly, and it passes the result to headHelper.
	 */
	public void onActivityResult(int requestCode, Intent data){
		headHelper.onActivityResult(requestCode, data);
	}
	
}
