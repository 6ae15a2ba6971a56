/*
 * Static helpers for the order flow, of two kinds. Request senders build a ClientCommand for one
 * protocol command, usually add the current user's uid from the MyUser singleton plus
 * call-specific fields, and submit it with the given Context; none of them returns a result.
 * Navigation helpers first write values into MyUser's shared objMap and then start the target
 * activity, so those entries must be in place before startActivity. gotoExplain also passes its
 * text or id as intent extras.
 */
package com.alravia.order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alravia.address.AddressActivity;
import com.alravia.address.NewAdressActivity;
import com.alravia.data.MyUser;
import com.alravia.home.GoodsInfoActivity;
import com.alravia.net.ClientCommand;
import com.alravia.net.protocol.JsonStructAddress;
import com.alravia.net.protocol.JsonStructGoods;
import com.alravia.net.protocol.ProtocolCMD;

public class OrderHelper {

	/**
	 * Order action kinds; only TYPE_Explain is used here, stored under "orderInfoType" before
	 * SubmitOrderActivity is opened.
	 */
	public final static int TYPE_SUBMIT = 0;		// 提交
	public final static int TYPE_PAY = 1;			// 付款
	public final static int TYPE_RECEIVE = 2;		// 收货
	public final static int TYPE_DELETE = 3;		// 删除
	public final static int TYPE_Explain = 4;		// 说明

	public static void sendReqConfirmOrder(Context ctx) {
		ClientCommand cc = new ClientCommand(ProtocolCMD.CMD_Confirm_Order_New_30026);
		cc.put("user_id", MyUser.getInstance().getUid());
		cc.submit(ctx);
	}

	public static void sendOrderInfo(Context ctx, String orderID) {
		ClientCommand cc = new ClientCommand(ProtocolCMD.CMD_Order_Info_40003);
		cc.put("user_id", MyUser.getInstance().getUid());
		// orderID goes out as "bill_id"; sendPayOrderInfo builds the same fields and differs only
		// in the command id.
		cc.put("bill_id", orderID);
		cc.submit(ctx);
	}

	public static void sendPayOrderInfo(Context ctx, String orderID) {
		ClientCommand cc = new ClientCommand(ProtocolCMD.CMD_Order_Info_New_40020);
		cc.put("user_id", MyUser.getInstance().getUid());
		cc.put("bill_id", orderID);
		cc.submit(ctx);
	}

	public static void sendReqSendTypeList(Context ctx) {
		ClientCommand cc = new ClientCommand(ProtocolCMD.CMD_Send_Type_List_30013);
		// The only sender here that adds no user id.
		cc.submit(ctx);
	}

	public static void toGoodsVerListActivity(Activity ctx) {
		Intent intent = new Intent(ctx, OrderGoodsListActivity.class);
		ctx.startActivity(intent);
	}

	/**
	 * Changes the send type for the whole order by send type id. The overload below adds a supplier
	 * id and sends a different command.
	 */
	public static void sendReqChangeSendType(Context ctx, int sendTypeId) {
		ClientCommand cc = new ClientCommand(ProtocolCMD.CMD_Change_Send_Type_30016);
		cc.put("user_id", MyUser.getInstance().getUid());
		cc.put("id", sendTypeId);
		cc.submit(ctx);
	}

	/**
	 * 按供应商修改
	 */
	public static void sendReqChangeSendType(Context ctx, int sendTypeId, String supid) {
		// Unlike the overload above, this one carries "supplier_id", so the change is scoped to
		// one supplier's part of the order.
		ClientCommand cc = new ClientCommand(ProtocolCMD.CMD_Change_Send_Type_New_30028);
		cc.put("user_id", MyUser.getInstance().getUid());
		cc.put("id", sendTypeId);
		cc.put("supplier_id", supid);
		cc.submit(ctx);
	}

	public static void toAddressActivity(Activity act, JsonStructAddress curAddress) {
		// Cleared before either screen opens so that a true value left from an earlier visit is
		// not read later.
		MyUser.getInstance().objMap.put("isAddressChanged", false);
		if(curAddress != null) {				// 已有收货地址
			// Set only on the branch for an existing address, so the address list knows it was
			// opened from the order flow.
			MyUser.getInstance().put("isFromOrder", true);
			Intent intent = new Intent(act, AddressActivity.class);
			act.startActivity(intent);
		}
		else	// 没有收货地址
		{
			// With no address, the new-address screen opens with modifyAddressType 0.
			MyUser.getInstance().objMap.put("modifyAddressType", 0);
			Intent intent = new Intent(act, NewAdressActivity.class);
			act.startActivity(intent);
		}
		return;
	}

	public static void toGoodsInfoActivity(Activity act, JsonStructGoods goods) {
		// The goods object travels through objMap rather than the intent, so it must be stored
		// before startActivity.
		MyUser.getInstance().objMap.put("goodsStruct", goods);
		Intent intent = new Intent(act, GoodsInfoActivity.class);
		act.startActivity(intent);
	}

	public static void sendRemark(Context ctx, String supid, String mark) {
		// Remarks are set per supplier, matching the supplier-level sendReqChangeSendType
		// overload.
		ClientCommand cc = new ClientCommand(ProtocolCMD.CMD_Change_Remark_New_30029);
		cc.put("user_id", MyUser.getInstance().getUid());
		cc.put("supplier_id", supid);
		cc.put("remark", mark);
		cc.submit(ctx);
	}

	public static void sendSubmitOrder(Context ctx, int point) {
		ClientCommand cc = new ClientCommand(ProtocolCMD.CMD_Submit_Order_New_40013);
		cc.put("user_id", MyUser.getInstance().getUid());
		// point is sent exactly as given, with no range check here.
		cc.put("point", point);
		cc.submit(ctx);
	}

    /**
     * 说明界面
     */
	public static void gotoExplain(Context context, String title, String explain) {
		// Both gotoExplain overloads set the same type flag; this one passes title and body text,
		// while the other passes only an id.
		MyUser.getInstance().objMap.put("orderInfoType", TYPE_Explain);
		Intent itn = new Intent(context, SubmitOrderActivity.class);
		itn.putExtra("title", title);
		itn.putExtra("explain", explain);
		context.startActivity(itn);
	}

    /**
     * 说明界面，按id
     */
    public static void gotoExplain(Context context, int id) {
        MyUser.getInstance().objMap.put("orderInfoType", TYPE_Explain);
        Intent itn = new Intent(context, SubmitOrderActivity.class);
        itn.putExtra("id", id);
        context.startActivity(itn);
    }

}
