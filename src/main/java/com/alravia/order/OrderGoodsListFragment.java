/*
 * Shows a goods list from one of three sources chosen in initUI: an order's goods when MyUser
 * holds "orderNum" (request 40008), one supplier's cart goods when it holds "orderSupplierId"
 * (request 30030), and otherwise MyCart's selected goods directly. Both server replies are parsed
 * alike in handleCommand, replacing the rows and the count.
 */
package com.alravia.order;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alravia.data.MyCart;
import com.alravia.data.MyUser;
import com.alravia.net.ClientCommand;
import com.alravia.net.ServerCommand;
import com.alravia.net.protocol.Json_40008_30030_Order_Goods_List;
import com.alravia.net.protocol.ProtocolCMD;
import com.alravia.ui.BaseFragment;
import com.alravia.util.Utilities;

import org.hpin.ics.lehuijia.R;

public class OrderGoodsListFragment extends BaseFragment{
	private OrderGoodsListView listView;

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		myView = inflater.inflate(R.layout.order_goods_ver_list_layout, null);
		// Registered before initUI sends its request.
		registCommandHander();
		
		initUI();
		return myView;
	}

	
	@Override
	public boolean handleCommand(ServerCommand sc) {
		boolean ret = true;
		switch(sc.getCommandID()){
		case ProtocolCMD.CMD_Order_Goods_List_40008://订单的商品清单
		case ProtocolCMD.CMD_Cart_Goods_List_30030:
			// On failure the rows stay empty and the count keeps the cart total set in initUI.
			if (sc.isStateSuccess()){
				Json_40008_30030_Order_Goods_List list = new Json_40008_30030_Order_Goods_List(sc.getJsonStr());
				listView.setGoods(list.datas);
				initNumText(list.getTotalNum());
			}
			break;
		default:
			ret = super.handleCommand(sc);
			break;
		}
		return ret;
	}

	private void initUI(){
		listView= (OrderGoodsListView)myView.findViewById(R.id.id_order_goods_list_view);
		String orderID= (String)MyUser.getInstance().getObjectAndClean("orderNum");
		if(!Utilities.isEmpty(orderID)){
			sendReqOrderGoodsList(orderID);
		}else{
			// "orderSupplierId" is read only when no order number is present, so after an order
			// request it stays in the map.
			String supplierId = (String)MyUser.getInstance().getObjectAndClean("orderSupplierId");
			if(!Utilities.isEmpty(supplierId)){
				sendReqCartOrderGoodsList(supplierId);
			}else{
				listView.setGoods(MyCart.getInstance().getSelectedGoods());
			}
		}
		initGoBack();
		// The count starts as MyCart's total for every source; for the server sources, a
		// successful reply overwrites it with the list's own total.
		initNumText(MyCart.getInstance().getGoodsAllNum());
	}
	
	private void initNumText(int num){
		TextView numText = (TextView)myView.findViewById(R.id.goods_num_text);
		numText.setText(num +"");
	}
	
	private void sendReqCartOrderGoodsList(String supplierId){
		ClientCommand cc = new ClientCommand(ProtocolCMD.CMD_Cart_Goods_List_30030);
		cc.put("user_id", MyUser.getInstance().getUid());
		cc.put("supplier_id", supplierId);
		cc.submit(getActivity());
	}
	
	public void sendReqOrderGoodsList(String orderID){
		ClientCommand cc = new ClientCommand(ProtocolCMD.CMD_Order_Goods_List_40008);
		cc.put("bill_id", orderID);
		cc.submit(getActivity());
	}
}
