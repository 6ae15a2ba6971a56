/*
 * Drives the order confirmation screen, which takes the confirm-order data left in MyUser under
 * "sorderData" and shows the address, goods list, coupon, points and amount to pay. User taps send
 * requests through OrderHelper or ClientCommand, and server replies arrive in handleCommand, which
 * rebuilds or patches the views. onResume reads the values that the address, coupon and remark
 * screens left in MyUser. After an address or coupon trip it asks the server to confirm the order
 * again, so initData runs on fresh data.
 */
package com.alravia.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alravia.coupon.CouponActivity;
import com.alravia.data.MyAddress;
import com.alravia.data.MyCoupon;
import com.alravia.data.MyUser;
import com.alravia.home.MainTabActivity;
import com.alravia.net.ClientCommand;
import com.alravia.net.ServerCommand;
import com.alravia.net.protocol.JsonStructAddress;
import com.alravia.net.protocol.JsonStructCoupon;
import com.alravia.net.protocol.Json_30026_Confirm_Order;
import com.alravia.net.protocol.Json_30028_Change_Send_Type;
import com.alravia.net.protocol.Json_40013_Submit_Order;
import com.alravia.net.protocol.ProtocolCMD;
import com.alravia.ui.BaseFragment;
import com.alravia.util.UMengHelper;
import com.alravia.util.Utilities;
import com.ta.utdid2.android.utils.Base64;

import org.hpin.ics.lehuijia.R;

/**
 * 
 * @Description: 提交订单界面
 * 
 */
public class SubmitOrderFregment extends BaseFragment implements View.OnClickListener {
	/**
	 * Address shown for the order; it is replaced by the confirm reply, by initAddressView or by
	 * an address picked on the address screen.
	 */
	private JsonStructAddress curAddress;
	private SupplierOrderDetailLayout listLayout;
	/**
	 * Points the user chose to spend. It stays -1 until order data arrives, then starts at the
	 * order's points and moves in point_step steps with the minus and plus buttons.
	 */
	private int usePointNum = -1;
	private TextView realPriceText;
	private View confirmBtn;
	/**
	 * Set when the user leaves for the address or coupon screen, so the next onResume asks the
	 * server to confirm the order again, and cleared there.
	 */
	private boolean isGo2Change = false;

	/**
	 * Latest confirm-order data. It is null until either the handed-over data or a 30026 reply is
	 * present, and every price and points step is read from it.
	 */
	private Json_30026_Confirm_Order orderData;
	/**
	 * Remark and supplier id held while the remark request is in flight, so the 30029 reply can
	 * update the right supplier row.
	 */
	private String remark;
	private String remarkSupplierId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registCommandHander();
		// The 30008 address list reply is passed to the base class in handleCommand; onResume
		// later uses the address count to decide whether to show the no-address tip.
		MyAddress.getInstance().sendReqAddressList(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		myView = inflater.inflate(R.layout.order_confirm_order, container, false);
		initView();
		return myView;
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		// Clears every coupon selection before the screen is built, so onResume shows the
		// unused-coupon state until one is picked.
		MyCoupon.getInstance().setAllCouponSelect(false);
		myView.findViewById(R.id.order_adress_layout).setOnClickListener(this);
		myView.findViewById(R.id.head_go_back).setOnClickListener(this);
		myView.findViewById(R.id.id_des_text).setOnClickListener(this);
		myView.findViewById(R.id.id_des_text).setVisibility(View.VISIBLE);
		
		//添加实际支付的钱的显示控件
		realPriceText = (TextView) myView.findViewById(R.id.order_price);
		
		myView.findViewById(R.id.order_coupon_layout).setOnClickListener(this);
		
		myView.findViewById(R.id.point_selected_arr).setOnClickListener(this);
		myView.findViewById(R.id.point_selected_sub).setOnClickListener(this);
		myView.findViewById(R.id.point_selected_add).setOnClickListener(this);
		
		confirmBtn = myView.findViewById(R.id.order_submit_order);
		confirmBtn.setOnClickListener(this);
		confirmBtn.setBackgroundResource(R.color.community_tab_title_select);
		
		listLayout = (SupplierOrderDetailLayout) myView.findViewById(R.id.order_supplier_list);
		listLayout.setIsSubmit(true);
		
		// The value is taken and removed in one step, so the handed-over data is used once. If it
		// is absent, initData does nothing and the screen waits for a 30026 reply.
		orderData = (Json_30026_Confirm_Order) MyUser.getInstance().getObjectAndClean("sorderData");
	
		initData();
	}

	/**
	 * 初始化Data
	 */
	private void initData() {
		if(orderData != null) {
			// Starts at the order's points, so all of them are spent unless the user steps down.
			usePointNum = orderData.points;
			
			//初始化商品列表
			initGoodsList();
						
			//初始化用户默认的收件信息
			curAddress = orderData.recv_info;
			initAddressView(curAddress);
			
			// 优惠券
			initCouponView(orderData.user_coupon_info != null,
					orderData.user_coupon_info);
	
			initCouponNum(orderData.coupon.size());
			
			// Stores the order's coupons in the MyCoupon singleton, which onResume later queries
			// for the selected coupon.
			MyCoupon.getInstance().setCouponListArr(orderData.coupon);
			
			TextView needPoint = (TextView) myView.findViewById(R.id.point_need_bottom_num);
			needPoint.setText(orderData.spend_point + "");
			
			initSelectedPoint();
		}
	}	
	/**
	 * 初始化使用积分数量
	 */
	private void initSelectedPoint() {
		double pointSubPrice = 0;
		// The deduction is proportional to the points spent: usePointNum / point_step steps, each
		// worth point_price_step. With no points or a zero step it stays 0, and the check also
		// avoids dividing by zero.
		if(usePointNum > 0 && orderData.point_step > 0) {
			pointSubPrice = orderData.point_price_step * usePointNum / orderData.point_step;
		}
		TextView usePointTv = (TextView) myView.findViewById(R.id.point_selected_num);
		usePointTv.setText(usePointNum + "");
		TextView usePointPriceTv = (TextView) myView.findViewById(R.id.point_price_tv);
		usePointPriceTv.setText(pointSubPrice + "");
		
		// Prices are rounded to thousandths, then divided by 10 to get fen. For example, 12.5 minus
		// a 3.0 deduction gives (12500 - 3000) / 10 = 950 fen, shown as "9.5".
		// 957 fen shows as "9.57", 900 as "9.0", and a negative total as "0.0".
		int allPriceMilli = Math.round(orderData.all_price * 1000);
		int pointPriceMilli = (int) Math.round(pointSubPrice * 1000); 
		int realPriceFen = (allPriceMilli - pointPriceMilli)/10;
		if(realPriceFen <= 0) realPriceFen = 0;
		int fen = realPriceFen % 10;
		int jiao = (realPriceFen % 100)/10 % 10;
		int yuan = realPriceFen / 100;
		String realPrice = yuan + "." + jiao;
		if(fen != 0) {
			realPrice += fen;
		}
		realPriceText.setText(realPrice);
	}
	
	/**
	 * 初始化商品列表
	 */
	private void initGoodsList() {
		if(orderData != null && listLayout != null) {
			listLayout.setData(orderData.data);
		}
	}

	/**
	 * 初始化地址信息显示界面
	 * 
	 * @param address
	 *            初始化哪个地址
	 */
	private void initAddressView(JsonStructAddress address) {
		this.curAddress = address;
		View addressUserInfo = myView.findViewById(R.id.order_address_user_info);
		TextView addressInfo = (TextView) myView.findViewById(R.id.order_address_info);
		TextView userName = (TextView) myView.findViewById(R.id.order_user_name_text);
		TextView userPhone = (TextView) myView.findViewById(R.id.order_user_phone_text);
		if (address != null) {
			addressUserInfo.setVisibility(View.VISIBLE);
			addressInfo.setText(address.city + address.area + address.adderss);
			userName.setText(address.name);
			userPhone.setText(address.mobile);
		} else {
			addressUserInfo.setVisibility(View.GONE);
			addressInfo.setText(R.string.none_address_tips);
		}
	}

	@Override	
	public boolean handleCommand(ServerCommand sc) {
		// Cases handled here return true; the address list and unmatched commands go to the base
		// class, and its result is returned.
		boolean result = true;
		switch (sc.getCommandID()) {
		case ProtocolCMD.CMD_Submit_Order_New_40013: // 提交订单回应
			
			if (sc.isStateSuccess()) {
				UMengHelper.clickEvent(getActivity(), "UM_GWORD");
				// 创建待付款订单成功
				Json_40013_Submit_Order submit_Order = new Json_40013_Submit_Order(sc.getJsonStr());
				// When is_pay is set, payment is still due and the pay screen gets the shown
				// amount. Otherwise the order list opens on the wait-receive tab and the server's
				// message is shown.
				if(submit_Order.is_pay){
					String orderId = submit_Order.order;
					MyUser.getInstance().put("isFromeSubmitOrder", true);
					// The point-reduced amount shown in realPriceText.
					OrderListView.toPayAcvity(getActivity(), ProtocolCMD.CMD_Pay_Order_New_40014, orderId,
							realPriceText.getText().toString());
				}else{
					MyUser.getInstance().put("orderListIdx", OrderListFragment.TAG_WAIT_RECEIVE);
					startActivity(new Intent(getActivity(), OrderListActivity.class));
					Utilities.showToastShort(MainTabActivity.instance, submit_Order.msg);
				}
				// The hosting activity closes after a successful submit either way; a failed
				// submit leaves the screen open.
				getActivity().finish();
			}
			break;
		case ProtocolCMD.CMD_Confirm_Order_New_30026: // 确定订单
			// A hidden fragment ignores the reply, so the views are rebuilt only while the
			// fragment is visible.
			if(!isHidden()) {
				if(sc.isStateSuccess()) {
					orderData = new Json_30026_Confirm_Order(sc.getJsonStr());
					initData();
				}
			}
			break;
		case ProtocolCMD.CMD_Change_Send_Type_New_30028: // 刷新
			if(sc.isStateSuccess()) {
				Json_30028_Change_Send_Type data = new Json_30028_Change_Send_Type(sc.getJsonStr());
				if(orderData != null) {
					// Only the total is replaced; initSelectedPoint then recomputes the points
					// deduction against it.
					orderData.all_price = data.pay_price;
				}
				if(listLayout != null) {
					listLayout.refreshSendType(data);
				}
				initSelectedPoint();
			}
			break;
		case ProtocolCMD.CMD_Change_Remark_New_30029: // 备注
			// Uses the values saved in onResume when the request went out. They are cleared even
			// if no row was updated, so an old remark is never applied to a later reply.
			if(!Utilities.isEmpty(remarkSupplierId) && listLayout != null) {
				listLayout.refreshRemark(remarkSupplierId,remark);
			}
			remark = null;
			remarkSupplierId = null;
			break;
		case ProtocolCMD.CMD_Use_Coupon_New_30031: // 优惠券
			// A rejected coupon clears all selections, so no coupon stays marked as chosen.
			if(!sc.isStateSuccess()) {
				MyCoupon.getInstance().setAllCouponSelect(false);
			}
			break;
		case ProtocolCMD.CMD_DISTUBUTE_EXPLAIN_31001: // 配送说明
			if(sc.isStateSuccess()) {
				String explain = sc.getJsonProtocolObj().jsonObject.optString("send_type_info");
				if (!Utilities.isEmpty(explain)) {
					// 配送说明为Base64编码
					explain = new String(Base64.decode(explain.getBytes(),0));
				}
				OrderHelper.gotoExplain(getActivity(), "配送说明", explain);
			}
			break;	
		case ProtocolCMD.CMD_Address_List_30008:
			// The result is ignored and the case falls through to default, so the base class
			// handles the list.
			sc.isStateSuccess();
			// 继续交给父类处理
		default:
			result = super.handleCommand(sc);
			break;
		}
		return result;
	}

	private void initCouponNum(int num) {
		TextView couponText = (TextView) myView.findViewById(R.id.order_coupon_text);
		couponText.setText(num + "");
	}

	/**
	 * 初始化纪录已选优惠券界面
	 * 
	 * @param isUse 是否选择了使用优惠券
	 */
	private void initCouponView(boolean isUse, JsonStructCoupon coupon) {
		View unUse = myView.findViewById(R.id.id_order_coupon_unselect);
		View use = myView.findViewById(R.id.id_order_coupon_select);
		if (isUse) {
			use.setVisibility(View.VISIBLE);
			unUse.setVisibility(View.GONE);
			TextView textView = (TextView) myView.findViewById(R.id.order_coupon_use_text);
			if (coupon != null) {
				textView.setText(coupon.coupon_title);
			} else {
				textView.setText("已使用0张");
			}
		} else {
			use.setVisibility(View.GONE);
			unUse.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_go_back:
			getActivity().finish();
			break;
		case R.id.id_des_text:
			// 发送说明请求
			ClientCommand cc = new ClientCommand(ProtocolCMD.CMD_DISTUBUTE_EXPLAIN_31001);
			cc.submit(getActivity());
			break;
		case R.id.order_adress_layout: // 修改地址信息
			isGo2Change = true;
			OrderHelper.toAddressActivity(getActivity(), curAddress);
			break;
		case R.id.order_submit_order: // 提交订单
			if(orderData != null) {
				// Only the chosen points count is passed from here.
				OrderHelper.sendSubmitOrder(getActivity(),
						usePointNum);
			}
			break;
		case R.id.order_coupon_layout: // 选择优惠券
			isGo2Change = true;
			MyUser.getInstance().objMap.put("isMyCouponList", false);
			Intent intent = new Intent(getActivity(), CouponActivity.class);
			getActivity().startActivity(intent);
			break;
		case R.id.point_selected_arr : //点击积分说明
			OrderHelper.gotoExplain(getActivity(), 2);
			break;
		case R.id.point_selected_sub:
			// The count stops at 0. With points 150 and step 100 it goes 150, 50, 0.
			if(orderData != null && usePointNum > 0) {
				usePointNum = Math.max(0, usePointNum - orderData.point_step);
				initSelectedPoint();
			}
			break;
		case R.id.point_selected_add:
			// The count stops at the order's points. With points 150 and step 100 it goes 0, 100,
			// 150.
			if(orderData != null && usePointNum < orderData.points) {
				usePointNum = Math.min(orderData.points, usePointNum + orderData.point_step);
				initSelectedPoint();
			}
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
			// An address picked on the address screen is left under "curSelectAddress". It is
			// cleared after use, so a later resume does not apply it again.
			int isModifyAddressOK = 0;
			JsonStructAddress addressOK = (JsonStructAddress) MyUser
					.getInstance().objMap.get("curSelectAddress");
			if (addressOK != null) {
				isModifyAddressOK = 1; // 修改了地址信息
				curAddress = addressOK;
			}
			if (1 == isModifyAddressOK) {
				MyUser.getInstance().objMap.put("curSelectAddress", null);
				initAddressView(curAddress);
			} else {
				// With no saved addresses and none chosen, the no-address tip is shown.
				if (MyAddress.getInstance().getAdressCount() == 0
						&& curAddress == null) {
					initAddressView(null);
				}
			}
		
			// 备注界面返回的数据
			String remark = (String) MyUser.getInstance()
					.getObjectAndClean("remark");
			if (remark != null && listLayout != null) {
				String supplierId = (String) MyUser.getInstance()
						.getObjectAndClean("RemarkSupplierId");
				if(!Utilities.isEmpty(supplierId)) {
					this.remark = remark;
					remarkSupplierId = supplierId;
					OrderHelper.sendRemark(getActivity(), supplierId, remark);
				}
			}
			
		// Runs on every resume, so the coupon row reflects what is selected in MyCoupon.
		initCouponView(MyCoupon.getInstance().isSelectedCoupon(),
				MyCoupon.getInstance().getSelectedCoupon());
		if(isGo2Change) {
			isGo2Change = false;
			// The 30026 reply rebuilds the screen through initData, which resets the points count
			// to the order's maximum.
			OrderHelper.sendReqConfirmOrder(getActivity());
		}
		
	}
}
