/*
 * Shows one order. onCreate reads the status type and order number left in MyUser's object map.
 * onCreateView then requests the delivery-type list and the order info, using the pay variant when
 * type equals OrderHelper.TYPE_PAY. Replies arrive in handleCommand: the delivery-type reply
 * stores the list and requests the order info again, and each successful order-info reply fills
 * the goods list, address, prices and status-dependent button bar, in that order. Buttons confirm
 * through two-button dialogs before sending cancel, receive, delete or return requests, and a
 * successful receive hides the bar and reloads the order.
 */
package com.alravia.order;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alravia.data.MyAddress;
import com.alravia.data.MyCoupon;
import com.alravia.data.MyUser;
import com.alravia.net.ServerCommand;
import com.alravia.net.protocol.JsonStructAddress;
import com.alravia.net.protocol.JsonStructGoods;
import com.alravia.net.protocol.JsonStructGoodsBrowse;
import com.alravia.net.protocol.Json_30013_Send_Type_List;
import com.alravia.net.protocol.Json_40003_40020_Order_Info;
import com.alravia.net.protocol.ProtocolCMD;
import com.alravia.ui.BaseFragment;
import com.alravia.util.DialogCreator;
import com.alravia.util.Utilities;

import org.hpin.ics.lehuijia.R;

public class OrderDetailFregment extends BaseFragment implements View.OnClickListener{
	
	/**
	 * Order status codes for returns; initOrderOption compares confirm_Order.status against them
	 * alongside the plain codes 1, 2 and 3.
	 */
	public static final int TYPE_RETURN_GOODS_END = 106; //退货结束
	public static final int TYPE_RETURN_GOODS_ING = 105; //退货进行中
	public static final int TYPE_RETURN_MONEY_END = 108; //退款结束
	public static final int TYPE_RETURN_MONEY_ING = 107; //退款进行中
	
	/**
	 * Sent with every order request and shown as the order number; it is null if the caller stored
	 * no "orderNum".
	 */
	private String orderID;
	/**
	 * Null until the first successful order-info reply. initPriceView and the receive-bar branch
	 * of initOrderOption read it directly, so they run only from that reply.
	 */
	private Json_40003_40020_Order_Info confirm_Order;
	/**
	 * May arrive before or after the order info; initGoodsList copies its entries onto the goods
	 * groups only once both are present.
	 */
	private Json_30013_Send_Type_List send_Type_List;
	private SupplierOrderDetailLayout listLayout;
	private TextView totalPriceText;
	private TextView fareText;
	private TextView couponPriceText;
	private TextView goodsPriceText;
	private TextView privilegePriveTv;
	private TextView pointText;
	/**
	 * Left at 0 when no "orderInfoType" was stored. It only selects which order-info request is
	 * sent, while the displayed status comes from the reply.
	 */
	private int type;
	/**
	 * The button bar last made visible. The receive-success path hides it before reloading,
	 * because initOrderOption shows a new bar without hiding the old one.
	 */
	private View lastView =null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered in onCreate, before onCreateView sends the first requests.
		registCommandHander();
		// The key check matters for type: casting a missing value to Integer and unboxing it into
		// the int field would throw NullPointerException.
		if (MyUser.getInstance().objMap.containsKey("orderInfoType")){
			type = (Integer)MyUser.getInstance().getObjectAndClean("orderInfoType");
		}
		// onResume closes the screen if a non-empty "orderNum" is in the map again, so this read
		// is relied on to take the value out.
		if (MyUser.getInstance().objMap.containsKey("orderNum")){
			orderID = (String)MyUser.getInstance().getObjectAndClean("orderNum");
		}
		
		// The address this screen displays is taken from recv_info in the order reply.
		MyAddress.getInstance().sendReqAddressList(getActivity());
	}
	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		myView = inflater.inflate(R.layout.order_detail_layout,
				container, false);
		initView();
		// Sent first; its reply triggers a second order-info request, so the goods list is rebuilt
		// once the delivery types are known.
		OrderHelper.sendReqSendTypeList(getActivity());
		// The same TYPE_PAY choice is repeated in handleCommand for every reload.
		if(type == OrderHelper.TYPE_PAY){
			OrderHelper.sendPayOrderInfo(getActivity(), orderID);
		}else{
			OrderHelper.sendOrderInfo(getActivity(), orderID);
		}
		return myView;
	}

	private void initView(){
		MyCoupon.getInstance().setAllCouponSelect(false);
		initGoBack();
		listLayout = (SupplierOrderDetailLayout)myView.findViewById(R.id.order_supplier_list);
		listLayout.setIsSubmit(false);
		totalPriceText = (TextView)myView.findViewById(R.id.order_total_money_text);
		fareText = (TextView)myView.findViewById(R.id.order_freight_price_text);
		couponPriceText = (TextView)myView.findViewById(R.id.order_coupon_price_text);
		goodsPriceText = (TextView)myView.findViewById(R.id.order_goods_price_text);
		privilegePriveTv = (TextView)myView.findViewById(R.id.order_privilege_price_text);
		pointText = (TextView)myView.findViewById(R.id.order_privilege_point_text);
		// INVISIBLE hides the arrow but keeps its space in the address row.
		myView.findViewById(R.id.order_privilege_point_layout).setVisibility(View.VISIBLE);
		myView.findViewById(R.id.order_address_right_arr).setVisibility(View.INVISIBLE);
	}

	
	/**
	 * @param type 订单状态：1 待付款 2 待收货 105 退货进行中 106 退货结束 107 退款进行中 108 退款结束
	 * @param deliveryType 配送方式，为 2 或 3 时隐藏物流按钮
	 */
	private void initOrderOption(int type, int deliveryType){
		// Each kind of return has one title: goods return 105 and 106 share
		// refund_goods_ing_order, and money return 107 and 108 share refund_money_ing_order.
		// Status 3 or any unknown code falls back to wait_history_2.
		TextView titleText = (TextView)myView.findViewById(R.id.id_tile_text);
		String title ="";
		if (type == 1){
			title = getResources().getString(R.string.wait_pay);
		}else if(type == 2){
			title = getResources().getString(R.string.wait_receive);
		}else if(type == TYPE_RETURN_GOODS_ING){
			title = getResources().getString(R.string.refund_goods_ing_order);
		}else if(type == TYPE_RETURN_GOODS_END){
			title = getResources().getString(R.string.refund_goods_ing_order);
		}else if(type == TYPE_RETURN_MONEY_ING){
			title = getResources().getString(R.string.refund_money_ing_order);
		}else if(type == TYPE_RETURN_MONEY_END){
			title = getResources().getString(R.string.refund_money_ing_order);
		}else{
			title = getResources().getString(R.string.wait_history_2);
		}
		titleText.setText(title);
		// Stays null for 105 and 107, so no bar is shown and lastView keeps its previous value.
		View view = null;
		
		if(type == 1){
			view = myView.findViewById(R.id.order_option_pay);
			View btnCancel = view.findViewById(R.id.id_btn_cancel_order);
			btnCancel.setOnClickListener(this);
			View btnPay = view.findViewById(R.id.id_btn_pay);
			btnPay.setOnClickListener(this);
		}else if(type == TYPE_RETURN_GOODS_END ||type == TYPE_RETURN_MONEY_END){
			view = myView.findViewById(R.id.order_option_delete);
			View btn = view.findViewById(R.id.id_btn_delete);
			btn.setOnClickListener(this);
			View btn2 = view.findViewById(R.id.id_btn_reveive_2);
			btn2.setOnClickListener(this);
			btn2.setVisibility(View.INVISIBLE);
		}
		else if(type == 3){
			view = myView.findViewById(R.id.order_option_delete);
			View btn = view.findViewById(R.id.id_btn_delete);
			btn.setOnClickListener(this);
			View btnReturnGoods = view.findViewById(R.id.id_btn_refund_money_2);
			btnReturnGoods.setVisibility(View.VISIBLE);
			btnReturnGoods.setOnClickListener(this);
			View btn2 = view.findViewById(R.id.id_btn_reveive_2);
			btn2.setOnClickListener(this);
			btn2.setVisibility(View.VISIBLE);
			if (deliveryType == 2 ||
					deliveryType == 3){
				btn2.setVisibility(View.INVISIBLE);
			}
		}
		else if(type == TYPE_RETURN_GOODS_ING || type == TYPE_RETURN_MONEY_ING){
			// 退货、退款进行中不显示操作按钮
		} else{
			// Status 2 and every code not matched above get the receive bar with confirm-receipt
			// and refund buttons.
			view = myView.findViewById(R.id.order_option_receive);
			View btn = view.findViewById(R.id.id_btn_view_logistics);
			View receive = view.findViewById(R.id.id_btn_reveive);
			// delivery_type_id here is the same value handleCommand passes in as deliveryType.
			if (confirm_Order.delivery_type_id == 1){
				btn.setVisibility(View.VISIBLE);
				btn.setOnClickListener(this);
			}else{
				btn.setVisibility(View.INVISIBLE);
			}
			receive.setOnClickListener(this);
			receive.setVisibility(View.VISIBLE);
			View btnReturnGoods = view.findViewById(R.id.id_btn_refund_money);
			btnReturnGoods.setOnClickListener(this);
			
			// This resets the visibility chosen above, so the final state depends on deliveryType
			// alone: hidden for 2 or 3, shown otherwise. The click listener stays attached only
			// for delivery type 1.
			btn.setVisibility(View.VISIBLE);
			if (deliveryType == 2 ||
					deliveryType == 3){
				btn.setVisibility(View.INVISIBLE);
			}
		}
		
		// Only a chosen bar is made visible and remembered for the receive-success path.
		if (view != null){

			view.setVisibility(View.VISIBLE);	
			lastView = view;
		}
		
	}
	
	private void initPriceView(){
		// Each value is shown as its plain Java string form, with no currency formatting.
		fareText.setText(confirm_Order.fare + "");
		totalPriceText.setText(confirm_Order.all_price + "");
		goodsPriceText.setText(confirm_Order.total + "");
		privilegePriveTv.setText(confirm_Order.vip_cut+"");
		couponPriceText.setText(confirm_Order.coupon_price+"");
		pointText.setText(confirm_Order.point_price+"");

		TextView needPoint = (TextView)myView.findViewById(R.id.point_need_num);
		needPoint.setText((confirm_Order.spend_point+confirm_Order.point) + "");
		TextView givePoint = (TextView)myView.findViewById(R.id.point_give_num);
		givePoint.setText(confirm_Order.given_point+"");
	}
	
	private void initGoodsList(){
		TextView orderNumTv = (TextView)myView.findViewById(R.id.order_num_text);
		// Set before the null check, so the order number shows even if the order data is missing.
		orderNumTv.setText(orderID);
		
		if (listLayout == null || confirm_Order == null) return;
		// Every goods group gets the same delivery-type list reference. Before the type list
		// arrives, groups keep whatever delivery_type the reply parsed.
		if (confirm_Order.data != null && send_Type_List != null){
			for(JsonStructGoodsBrowse b : confirm_Order.data){
				b.delivery_type = send_Type_List.datas;
			}
		}
		// Passed even when data is null; confirm_Order itself is non-null here because of the
		// guard above.
		listLayout.setData(confirm_Order.data);
	}
	
	private void initAddressView(JsonStructAddress address){
		View addressUserInfo = myView.findViewById(R.id.order_address_user_info);
		TextView addressInfo = (TextView)myView.findViewById(R.id.order_address_info);
		TextView userName = (TextView)myView.findViewById(R.id.order_user_name_text);
		TextView userPhone = (TextView)myView.findViewById(R.id.order_user_phone_text);
		// Without an address, the name-and-phone row is removed from layout (GONE) and the address
		// line shows none_address_tips. Otherwise city, area and the street field are joined with
		// no separator.
		if (address != null){
			addressUserInfo.setVisibility(View.VISIBLE);
			addressInfo.setText((address.city + address.area +address.adderss));
			userName.setText(address.name);
			userPhone.setText(address.mobile);
		}else{
			addressUserInfo.setVisibility(View.GONE);
			addressInfo.setText(R.string.none_address_tips);
		}
	}

	@Override
	public boolean handleCommand(ServerCommand sc) {
		// Returns true for replies handled only here; receive, return and unknown replies also go
		// to the base class, and its result is returned.
		int code = sc.getCommandID();
		boolean ret = true;
		switch(code){
		case ProtocolCMD.CMD_Order_Info_40003: 
		case ProtocolCMD.CMD_Order_Info_New_40020: 
			// A failed reply changes nothing, so an earlier successful order stays on screen.
			// initOrderOption runs last because it builds the bar from the status parsed here.
			if(sc.isStateSuccess()){
				confirm_Order = new Json_40003_40020_Order_Info(sc.getJsonStr());
				initGoodsList();
				initAddressView(confirm_Order.recv_info);
				initPriceView();
				initOrderOption(confirm_Order.status, confirm_Order.delivery_type_id);
			}
			break;
		case ProtocolCMD.CMD_Commit_Receive_Goods_40006:
			// The old bar is hidden before reloading, because the new status may show a different
			// bar and initOrderOption never hides one.
			if (sc.isStateSuccess()){
				if (lastView != null){
					lastView.setVisibility(View.GONE);
					lastView = null;
				}
				if(type == OrderHelper.TYPE_PAY){
					OrderHelper.sendPayOrderInfo(getActivity(), orderID);
				}else{
					OrderHelper.sendOrderInfo(getActivity(), orderID);
				}
			}
			ret = super.handleCommand(sc);
			break;
		case ProtocolCMD.CMD_GOODS_RETURN_40011://收货
			// Reached after a return request from either refund button. On success it flags the
			// order list for refresh through MyUser's map and closes this screen.
			if(sc.isStateSuccess()){
				MyUser.getInstance().objMap.put("orderListNeedRefresh", true);
				getActivity().finish();
			}
			ret = super.handleCommand(sc);
			break;
		case ProtocolCMD.CMD_Send_Type_List_30013:
			// The order info is requested again whether or not this reply succeeded, so a failed
			// type list still leaves the order loading. Together with the request from
			// onCreateView, each order-info reply redraws the screen.
			if(type == OrderHelper.TYPE_PAY){
				OrderHelper.sendPayOrderInfo(getActivity(), orderID);
			}else{
				OrderHelper.sendOrderInfo(getActivity(), orderID);
			}
			if (sc.isStateSuccess()) {
				send_Type_List = new Json_30013_Send_Type_List(sc.getJsonStr());
				
			}
			break;
		default:
			ret = super.handleCommand(sc);
			break;
		}
		return ret;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.order_goods_item_layout:
			// The row's goods is taken from its view tag.
			JsonStructGoods goods =(JsonStructGoods) v.getTag();
			OrderHelper.toGoodsInfoActivity(getActivity(), goods);
			break;
			
		case R.id.id_btn_cancel_order://取消订单
			// Cancel, like delete, sends the request and closes the screen at once, without
			// waiting for a reply.
			Dialog dialog = DialogCreator.createTwoBtnDialog(getActivity(), "您确定要取消订单吗?",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					OrderListView.sendReqCancelOrder(getActivity(), orderID);
					getActivity().finish();
				}
			});
			dialog.show();
			
			break;
		case R.id.id_btn_pay:
			// confirm_Order is non-null here because this listener is attached only in
			// initOrderOption, which runs after a successful order reply; all_price is passed as
			// text.
			OrderListView.toPayAcvity(getActivity(), ProtocolCMD.CMD_Pay_Order_New_40014, orderID, confirm_Order.all_price+"");
			break;			
		case R.id.id_btn_reveive://我已收货
			// The reply is handled under CMD_Commit_Receive_Goods_40006 in handleCommand, which
			// reloads the order.
			Dialog dialog2= DialogCreator.createTwoBtnDialog(getActivity(), "您确定已经收到货了吗?", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					OrderListView.sendReceiveGoods(getActivity(), orderID);
				}
			});
			dialog2.show();
			break;
		case R.id.id_btn_delete://删除订单
			Dialog dialog3 = DialogCreator.createTwoBtnDialog(getActivity(), "您确定要删除订单吗?", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					OrderListView.sendDeleteGoods(getActivity(), orderID);
					getActivity().finish();
				}
			});
			dialog3.show();
			break;
//			退款或退货
		case R.id.id_btn_refund_money:
			// Both refund buttons send the same return request; its reply closes the screen
			// through the 40011 case.
			Dialog dialog4 = DialogCreator.createTwoBtnDialog(getActivity(), "您确定要退款吗?", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					OrderListView.sendReqGoodsReturn(getActivity(), orderID);
				}
			});
			dialog4.show();
			break;
		case R.id.id_btn_refund_money_2:
			Dialog dialog5 = DialogCreator.createTwoBtnDialog(getActivity(), "您确定要退货吗?", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					OrderListView.sendReqGoodsReturn(getActivity(), orderID);
				}
			});
			dialog5.show();
			break;

		case R.id.id_btn_reveive_2://查看物流
		case R.id.id_btn_view_logistics://查看物流
			// Both logistics buttons open the same screen for this order.
			LogisticsActivity.gotoLogistics(getActivity(), orderID);
			break;
		default : 
			break;
		}
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Relies on onCreate's getObjectAndClean having cleared its own "orderNum". A non-empty
		// value found here closes the screen, so another screen that stores one before returning
		// ends this detail view.
		String order = (String) MyUser.getInstance().objMap.get("orderNum");
		if (!Utilities.isEmpty(order)){
			getActivity().finish();
		}
	}
}
