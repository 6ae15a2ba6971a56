/*
 * Shows a paged list of orders in a pull-to-refresh list that is its own refresh and load-more
 * listener, and sends the order actions its row buttons trigger. Pulling down or scrolling to the
 * end calls getDataFromNet, which asks OrderListFragment for page 1 or the next page. setOrderList
 * takes a loaded page and either replaces the data (page 1) or appends it. The inner adapter binds
 * each order to a recycled row through ViewHolder, which picks the visible buttons from the order
 * status. Clicks record the tapped order in curOrder so removeCurOrder can drop it later, and hand
 * order data to other screens through the shared MyUser object map.
 */
package com.alravia.order;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alravia.data.MyUser;
import com.alravia.home.MainTabActivity;
import com.alravia.net.ClientCommand;
import com.alravia.net.protocol.JsonStructGoodsBrowse;
import com.alravia.net.protocol.JsonStructOrderBrowse;
import com.alravia.net.protocol.Json_40002_Order_List;
import com.alravia.net.protocol.ProtocolCMD;
import com.alravia.pay.PaySelectActivity;
import com.alravia.ui.MyBaseAdapter;
import com.alravia.util.DialogCreator;
import com.alravia.util.Utilities;
import com.alravia.widget.XListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.hpin.ics.lehuijia.R;

public class OrderListView extends XListView implements XListView.IXListViewListener {

	/**
	 * Direction codes for getDataFromNet: TopDirection reloads page 1, and any other value
	 * requests the page after the current one.
	 */
	public static final int TopDirection = 1;
	public static final int DownDirection = -1;

	private MyAdapater adapater;
	/**
	 * Holds the current data set: datas has every loaded row and page is the last page merged in.
	 * It is null until the first setOrderList; while null the list shows no rows, and refresh or
	 * load-more sends no request.
	 */
	private Json_40002_Order_List order_List;
	/**
	 * Order whose row or button was clicked last; removeCurOrder removes it.
	 */
	private JsonStructOrderBrowse curOrder;
	private boolean isStartLoading = false;
	
	/**
	 * List type last given to setOrderList. It is reused when requesting more pages and, plus one,
	 * as the order detail type.
	 */
	private int type;
    
	public OrderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	/**
	 * Makes this view its own listener, so onRefresh and onLoadMore below drive paging. Load-more
	 * also fires by itself when scrolling reaches the end.
	 */
	private void initView() {
		adapater = new MyAdapater(getContext());
		setAdapter(adapater);
		setXListViewListener(this);
		setPullLoadEnable(true);
		setIsAutoLoadWhenListScrollEnd(true);
	}
	
	public Json_40002_Order_List getOrderList(){
		return this.order_List; 
	}
	
	/**
	 * 删除某一条订单
	 * @param orderBrowse
	 */
	public void removeOrder(JsonStructOrderBrowse orderBrowse){
		// Does nothing before the first page is set. List.remove drops the first matching element,
		// and the adapter is refreshed even when nothing matched.
		if(order_List != null){
			this.order_List.datas.remove(orderBrowse);
			this.notifyDataSetChanged();
		}
	}
	
	/**
	 * 删除当前的订单
	 */
	public void removeCurOrder(){
		// If no row has been clicked yet, curOrder is null and the remove looks for a null
		// element.
		removeOrder(getCurItemData());
	}
	
	public JsonStructOrderBrowse getCurItemData(){
		return curOrder;
	}
	
	
	/**
	 * 追加下一页的订单
	 * @param order_List
	 */
	public void addOrderList(Json_40002_Order_List order_List) {
		if(order_List != null 
				&& order_List.datas != null){
			// An empty page is taken as the end of the list: a toast says all is loaded and page
			// is left unchanged, so the next load-more asks for the same page number again.
			if (order_List.datas.size() > 0) {
				
				for(JsonStructOrderBrowse order_browse : order_List.datas){
					// Appends in place, so a list from page 1 must already be set.
					this.order_List.datas.add(order_browse);
				}
				// Keeping the page number lets getDataFromNet ask for the following one; for
				// example, after page 3 is merged, load-more requests page 4.
				this.order_List.page = order_List.page;
				this.notifyDataSetChanged();
			} else {
				Utilities.showToastShort(getContext(), "全部加载完毕");
			}
		}
	}
	
	public void notifyDataSetChanged(){
		adapater.notifyDataSetChanged();
	}
	
	 /**
	  * 第一页替换列表,其余页追加
	  * @param order_List
	  * @param type
	  */
	public void setOrderList(Json_40002_Order_List order_List ,int type) {
		// Page 1 replaces the whole set, as a refresh does, and any other page is appended.
		if(order_List.page == 1){
			this.order_List = order_List;
		}else {
			addOrderList(order_List);
		}
		// Stored so that later page requests use the same type.
		this.type = type;
	}
	
	/**
	 * 退货
	 * @param context
	 * @param orderID
	 */
	public static void sendReqGoodsReturn(Context context ,String orderID){
		// Each static request below builds a ClientCommand for one command code, adds the order id
		// and the user id, and submits it with the given context. Only this return request also
		// sends the token.
		ClientCommand cc = new ClientCommand(ProtocolCMD.CMD_GOODS_RETURN_40011);
		cc.put("bill_id", orderID);
		cc.put("token", MyUser.getInstance().getToken());
		cc.put("user_id", MyUser.getInstance().getUid());
		cc.submit(context);
	}
	
	/**
	 * 取消订单
	 * @param context
	 * @param orderID
	 */
	public static void sendReqCancelOrder(Context context ,String orderID){
		ClientCommand cc = new ClientCommand(ProtocolCMD.CMD_Cancel_Order_New_40018);
		cc.put("user_id", MyUser.getInstance().getUid());
		// Cancel sends the order id under m_bill_id, not the bill_id key used by the other
		// requests.
		cc.put("m_bill_id", orderID);
		cc.submit(context);
	}
	
	/**
	 * 确认收货
	 * @param context
	 * @param orderID
	 */
	public static void sendReceiveGoods(Context context ,String orderID){
		ClientCommand cc = new ClientCommand(ProtocolCMD.CMD_Commit_Receive_Goods_40006);
		cc.put("user_id", MyUser.getInstance().getUid());
		cc.put("bill_id", orderID);
		cc.submit(context);
	}
	
	/**
	 * 删除订单
	 * @param context
	 * @param orderID
	 */
	public static void sendDeleteGoods(Context context ,String orderID){
		ClientCommand cc = new ClientCommand(ProtocolCMD.CMD_Delete_Order_40005);
		cc.put("user_id", MyUser.getInstance().getUid());
		cc.put("bill_id", orderID);
		cc.submit(context);
	}
	
	/**
	 * 支付
	 * @param context
	 * @param orderID
	 */
	public static void toPayAcvity(Context context,int payCMD ,String orderID,String money){
		// The payment details go into the shared MyUser map before the pay screen starts, because
		// the Intent carries nothing. payCMD selects the pay command and money is passed as text.
		MyUser.getInstance().objMap.put("orderNum", orderID);
		MyUser.getInstance().objMap.put("orderMoney", money);
		MyUser.getInstance().objMap.put("orderPayCMD", payCMD);
		
		Intent intent = new Intent(context,PaySelectActivity.class);
		context.startActivity(intent);
	}
	/**
	 * Row adapter over order_List.datas. It is also the click listener for every row, the goods
	 * strip and each action button.
	 */
	private class MyAdapater extends MyBaseAdapter implements View.OnClickListener {
        public MyAdapater(Context context) {
			super(context);
		}
		@Override
		public int getCount() {
			// Zero rows until a list has been set.
			int count = 0;
			if (order_List != null) {
				count = order_List.datas.size();
			}
			return count;
		}
		@Override
		public Object getItem(int position) {
			// getItem and getItemId carry no data; rows are looked up by position in
			// order_List.datas.
			return null;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final JsonStructOrderBrowse orderBrowse = order_List.datas.get(position);
			ViewHolder holder;
			// A new row gets a ViewHolder stored as its tag and this adapter as its click
			// listener; a recycled row reuses its holder.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.order_list_tab_list_item, null);
				holder = new ViewHolder(convertView, this);
				convertView.setTag(holder);
				convertView.setOnClickListener(this);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.orderBrowse = orderBrowse;
			// Every action is hidden first because a recycled row still shows the buttons of the
			// order it held before. setBtnType then shows only the buttons for this status.
			holder.resetAllBtn();
			holder.setBtnType();
			// Tags are set again on every bind so a click resolves to the order now in this row.
			// The goods strip carries the holder and each button carries the order, and onClick
			// relies on both when it casts the tag.
			holder.goodsList.setTag(holder);
			holder.btnCancelOrder.setTag(orderBrowse);
			holder.btnDeleteOrder.setTag(orderBrowse);
			holder.btnPay.setTag(orderBrowse);
			holder.btnReveive.setTag(orderBrowse);
			holder.btnReveive2.setTag(orderBrowse);
			holder.btnRefundMoney.setTag(orderBrowse);
			holder.orderShopNameTv.setText(orderBrowse.supplier_name);
			holder.orderNumText.setText(orderBrowse._id);
			holder.montyText.setText(orderBrowse.all_price + "");

			initGoodsList(convertView,orderBrowse.products);
			return convertView;
		}
		private void initGoodsList(View myView,JsonStructGoodsBrowse products){
			LinearLayout goodsListLayout = (LinearLayout)myView.findViewById(R.id.order_goods_list_layout);
			ArrayList<String> images = products.images;
			// Cleared before filling for the same recycling reason; otherwise thumbnails from
			// earlier orders would pile up.
			goodsListLayout.removeAllViews();
			for(String icon : images){
				LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.order_goods_list_item, null);
				ImageView imageView = (ImageView)layout.findViewById(R.id.order_goods_list_item_img);
				// Uses the display options held by MainTabActivity.instance, so that instance must
				// exist.
				ImageLoader.getInstance().displayImage(icon, imageView,MainTabActivity.instance.options);
				goodsListLayout.addView(layout);
			}
			
			TextView nameText = (TextView)myView.findViewById(R.id.order_goods_item_name);
			// The product name is shown only when there is exactly one image; zero or several
			// images hide it.
			if(images.size() == 1){
				nameText.setText(products.name);
				nameText.setVisibility(View.VISIBLE);
			}else{
				nameText.setVisibility(View.GONE);
			}
		}
		@Override
		public void onClick(View v) {

			// A click on the row or the goods strip opens the order detail screen. Here the tag is
			// the ViewHolder, not the order.
			if(v.getId() == R.id.order_list_item_layout ||
					// 点击货品列表,也弹出订单详情
					v.getId() == R.id.order_goods_list_click){

				ViewHolder holder = (ViewHolder) v.getTag();
				MyUser.getInstance().put("orderNum", holder.orderBrowse._id);
				
				// The list type plus one is passed as orderInfoType. SubmitOrderActivity opens the
				// detail fragment for any value that is neither its submit type nor its explain
				// type.
				MyUser.getInstance().put("orderInfoType",type + 1);
				
				Intent intent = new Intent(getContext(),SubmitOrderActivity.class);
				getContext().startActivity(intent);
				
				curOrder = holder.orderBrowse;
				return ;
			}
			
			// Every other clicked view is an action button tagged with its order. curOrder is set
			// before acting so that a later removeCurOrder drops this order.
			final JsonStructOrderBrowse orderBrowse = (JsonStructOrderBrowse) v.getTag();
			curOrder = orderBrowse;
			switch (v.getId()) {
			case R.id.id_btn_delete_order:
				
				// Delete, cancel, return and confirm-receipt first show a two-button dialog, and
				// the request is sent only from the listener given to that dialog.
				Dialog dialog = DialogCreator.createTwoBtnDialog(getContext(), "您确定要删除订单吗?", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						sendDeleteGoods(getContext(),orderBrowse._id); 
					}
				});
				dialog.show();
				
				break;
			case R.id.id_btn_cancel_order:
				Dialog dialog2 = DialogCreator.createTwoBtnDialog(getContext(), "您确定要取消订单吗?", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						sendReqCancelOrder(getContext(),orderBrowse._id);
					}
				});
				dialog2.show();
				break;
			case R.id.id_btn_pay_money:
				// Pay opens the pay screen directly, without a dialog.
				OrderListView.toPayAcvity(getContext(),ProtocolCMD.CMD_Pay_Order_New_40014,orderBrowse._id,orderBrowse.all_price + "");
				break;
			case R.id.id_btn_refund_money:
				Dialog dialog3 = DialogCreator.createTwoBtnDialog(getContext(), getResources().getString(R.string.return_goods_tips_info), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						sendReqGoodsReturn(getContext(),orderBrowse._id); 
					}
				});
				dialog3.show();
				break;
			case R.id.id_btn_receive_goods:
				 // This button opens the logistics screen for the order; receipt is confirmed by
				 // id_btn_receive_goods_2.
				 LogisticsActivity.gotoLogistics(getContext(), orderBrowse._id);
				break;
			case R.id.id_btn_receive_goods_2:
				Dialog dialog4 = DialogCreator.createTwoBtnDialog(getContext(), "您确定已经收到货了吗?", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						sendReceiveGoods(getContext(),orderBrowse._id); 
					}
				});
				dialog4.show();
				break;
			}
		}

		
	}

	private class ViewHolder {
		public JsonStructOrderBrowse orderBrowse;
		
		public View btnDeleteOrder;
		public View btnCancelOrder;
		public View btnPay;
		public View btnReveive;
		public View btnReveive2;
		public View btnRefundMoney;
		
		public TextView goodsNameText;
		public LinearLayout goodsList;
		public TextView orderNumText;
		public TextView orderNumTipsTv;
		public TextView orderShopNameTv;
		public ImageView orderShopIv;
		
		public TextView montyText;
		public TextView stateText;

		/**
		 * Looks up the row views once and attaches the adapter as listener to all six action
		 * buttons and the goods strip.
		 */
		public ViewHolder(View convertView, View.OnClickListener l) {
			orderShopIv = (ImageView)convertView.findViewById(R.id.id_order_shop_icon);
			 
			btnCancelOrder = convertView.findViewById(R.id.id_btn_cancel_order);
			btnCancelOrder.setOnClickListener(l);

			btnDeleteOrder = convertView.findViewById(R.id.id_btn_delete_order);
			btnDeleteOrder.setOnClickListener(l);

			btnPay = convertView.findViewById(R.id.id_btn_pay_money);
			btnPay.setOnClickListener(l);

			btnReveive = convertView.findViewById(R.id.id_btn_receive_goods);
			btnReveive.setOnClickListener(l);

			btnReveive2 = convertView.findViewById(R.id.id_btn_receive_goods_2);
			btnReveive2.setOnClickListener(l);

			btnRefundMoney = convertView.findViewById(R.id.id_btn_refund_money);
			btnRefundMoney.setOnClickListener(l);

			orderNumText = (TextView) convertView.findViewById(R.id.id_order_num_text);
			
			orderNumTipsTv = (TextView) convertView.findViewById(R.id.id_order_num_tips);

			orderShopNameTv = (TextView) convertView.findViewById(R.id.id_order_shop_name);

			montyText = (TextView) convertView.findViewById(R.id.id_order_money_text);
			goodsList = (LinearLayout)convertView.findViewById(R.id.order_goods_list_click);
			goodsNameText = (TextView) convertView.findViewById(R.id.order_goods_item_name);
			stateText = (TextView) convertView.findViewById(R.id.id_order_state);
			
			goodsList.setOnClickListener(l);
		}

		/**
		 * Hides the six buttons and the order number views. Shop name, shop icon and state text
		 * are left alone because setBtnType sets them in every branch.
		 */
		public void resetAllBtn() {
			btnDeleteOrder.setVisibility(View.GONE);
			btnCancelOrder.setVisibility(View.GONE);
			btnPay.setVisibility(View.GONE);
			btnReveive.setVisibility(View.GONE);
			btnRefundMoney.setVisibility(View.GONE);
			orderNumText.setVisibility(View.GONE);
			orderNumTipsTv.setVisibility(View.GONE);
			btnReveive2.setVisibility(View.GONE);
		}

		public void setBtnType() {
			// status is shifted down by one before it is compared with the OrderListFragment tab
			// tags. A value that matches none of them falls to the last branch and is shown as
			// received, with delete.
			int type = orderBrowse.status - 1;
			
			orderShopNameTv.setVisibility(View.VISIBLE);
			orderShopIv.setVisibility(View.VISIBLE);
			if (type == OrderListFragment.TAG_WAIT_PAY) {// 待付款
				
				
				// 显示订单号
				orderNumText.setVisibility(View.VISIBLE);
				// 显示订单号提示
				orderNumTipsTv.setVisibility(View.VISIBLE);
				
				// 不用显示此处的店铺信息
				orderShopNameTv.setVisibility(View.GONE);
				orderShopIv.setVisibility(View.GONE);
				
				btnCancelOrder.setVisibility(View.VISIBLE);
				btnPay.setVisibility(View.VISIBLE);
				stateText.setText(R.string.wait_4_pay);
			} else if (type == OrderListFragment.TAG_WAIT_RECEIVE) { // 待收货
				// The logistics button appears only for delivery type 1, but confirm-receipt is
				// offered for every order waiting to be received.
				if (orderBrowse.delivery_type_id == 1) {
					btnReveive.setVisibility(View.VISIBLE);
				}
				btnReveive2.setVisibility(View.VISIBLE);
				stateText.setText(R.string.wait_4_receive);
			} else if (type == OrderListFragment.TAG_GOODS_RETURN_ING) { // 退货中
				stateText.setText(R.string.refund_goods_ing);
			} else if (type == OrderListFragment.TAG_GOODS_RETURN_END) { // 已退货，删除 显示
				btnDeleteOrder.setVisibility(View.VISIBLE);
				stateText.setText(R.string.refund_goods_end);//退货已经完成了
			}else if (type == OrderListFragment.TAG_MONEY_RETURN_ING) { // 退款中
				stateText.setText(R.string.refund_money_ing);
			} else if (type == OrderListFragment.TAG_MONEY_RETURN_END) { // 已退款,删除,显示
				btnDeleteOrder.setVisibility(View.VISIBLE);
				stateText.setText(R.string.refund_money_end);//退款已经完成
			} else { // 已完成,删除 显示
				btnDeleteOrder.setVisibility(View.VISIBLE);
				stateText.setText(R.string.received);
			}
		}
	}

	@Override
	public void onRefresh() {
		getDataFromNet(TopDirection);

	}

	@Override
	public void onLoadMore() {
		getDataFromNet(DownDirection);

	}

	private void getDataFromNet(int direction) {
        // Both indicators are stopped and the refresh time is stamped right away, before the
        // request goes out.
        onLoad();
		// Nothing is requested before the first list exists. TopDirection asks for page 1;
		// otherwise the request is for the page after the last one merged, for example 2 when only
		// page 1 is loaded.
		if (order_List != null) {
			int page;
			if(direction == TopDirection){
				page = 1;
			}else {
				page = order_List.page + 1;
			}
			OrderListFragment.sendReqOrderList(getContext(),type,page);
		}
	}

	protected void onLoad() {
        stopRefresh();
        stopLoadMore();
        setRefreshTime(Utilities.getCurrentTime(getContext()));
	}
	
}
