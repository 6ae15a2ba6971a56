/*
 * Runs the shopping cart tab. It lists goods grouped by supplier and switches between a normal
 * bottom bar (select all, total price, pay) and an edit bottom bar (select all, delete). It also
 * swaps between the cart, empty-cart and logged-out views. For a logged-in user, each action sends
 * a ClientCommand, and the screen changes only when the matching ServerCommand reaches
 * handleCommand; that method updates the shared MyCart singleton and then refreshes prices, check
 * images and the delete button. For a guest, the same actions change MyCart directly and redraw
 * through initCartGoodsView. Each visit starts in onResume or onHiddenChanged.
 */
package com.alravia.cart;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alravia.data.MyCart;
import com.alravia.data.MyUser;
import com.alravia.home.MainTabActivity;
import com.alravia.my.ActivityLogin;
import com.alravia.net.ClientCommand;
import com.alravia.net.ServerCommand;
import com.alravia.net.protocol.JsonStructGoods;
import com.alravia.net.protocol.Json_30003_Change_Num;
import com.alravia.net.protocol.Json_30004_Delect_Goods;
import com.alravia.net.protocol.Json_30005_Select_Cart_Goods;
import com.alravia.net.protocol.Json_30007_Select_All_Goods;
import com.alravia.net.protocol.Json_30023_Delete_Cart_Goods;
import com.alravia.net.protocol.Json_30024_Cart_Goods_List;
import com.alravia.net.protocol.Json_30025_Select_Cart_Supplier;
import com.alravia.net.protocol.Json_30026_Confirm_Order;
import com.alravia.net.protocol.ProtocolCMD;
import com.alravia.order.OrderHelper;
import com.alravia.order.OrderListActivity;
import com.alravia.order.SubmitOrderActivity;
import com.alravia.ui.BaseFragment;
import com.alravia.util.UMengHelper;
import com.alravia.util.Utilities;

import org.hpin.ics.lehuijia.R;

@SuppressLint("NewApi")
public class MainTabCartFragment extends BaseFragment {

	/**
	 * Chooses which bottom bar is shown; apart from the reset in onCreateView it is changed only
	 * through setEditMode, which also updates the list and the delete button.
	 */
	private boolean         isEditeMode;
	
	/**
	 * Holds the last parsed cart-list reply, stored even when its state is not success;
	 * sendReqSelectAllGoods sends nothing while this is still null.
	 */
	private Json_30024_Cart_Goods_List cart_Goods_List;
	private CartGoodsList   cartGoodsListView;
	
	/**
	 * Found in initUI after the first setEditMode(false) call, so setNormalSelectImgState must
	 * allow it to be null.
	 */
	private ImageView       selectImgNormal;
	/**
	 * Also assigned after the first setEditMode call, hence the null check in
	 * setEditSelectImgState.
	 */
	private ImageView       selectImgEdit;
	private TextView        titleEditBtn;
	private TextView        selectedNumText;
	private View            bottomEditLayout;
	private View            bottomNormalLayout;
	
	private TextView        allPrice;
	
	/**是否已上报过本次进入购物车的统计事件
	 * */
	private boolean hasInited = false;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		myView = inflater.inflate(R.layout.cart_layout, container, false);
		isEditeMode = false;
		registCommandHander();
		initUI();
		return myView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Cleared so that the next initCartGoodsView call reports the UM_GW event once for this
		// visit.
		hasInited = false;
	    // Logged-in users fetch the cart from the server, and the 30024 reply redraws through
	    // handleCommand; guests are redrawn at once from local MyCart data.
	    if(MyUser.getInstance().isLogin()){
	    	MyCart.getInstance().sendReqCartList();
	    }else{
	    	initCartGoodsView();
	    }
	    initLoginTipsUI();
	    //完成订单后跳轉至我的訂單
	    if(MyUser.getInstance().objMap.containsKey("isFromeSubmitOrder")){
	    	boolean fromSubmit = (Boolean) MyUser.getInstance().
	        		getObjectAndClean("isFromeSubmitOrder");
	    	if(fromSubmit){
	    		getActivity().startActivity(new Intent(getActivity(), OrderListActivity.class));
	    	}
	    }
	}

	private void initShowGoBackView(){
	    // The back button starts hidden and becomes visible, with its handler set, only when the
	    // isFromeGoodsInfo flag is present and true.
	    View view = myView.findViewById(R.id.cart_head_go_back);
	    view.setVisibility(View.INVISIBLE);
    	if(MyUser.getInstance().objMap.containsKey("isFromeGoodsInfo")){
    		boolean fromGoodsInfo = (Boolean) MyUser.getInstance().getObjectAndClean("isFromeGoodsInfo");
    		if(fromGoodsInfo){
    		    view.setVisibility(View.VISIBLE);
    		    initGoBack();
    		}
    	}
	}
	/**
	 * Exactly one of the goods list and the empty-cart view is visible after each call.
	 */
	public void setHaveGoodsView(boolean isHave){
		View view = myView.findViewById(R.id.cart_have_goods);
		View noneView= myView.findViewById(R.id.cart_none_goods);
		if(isHave){
			view.setVisibility(View.VISIBLE);
			noneView.setVisibility(View.GONE);
		}else{
			view.setVisibility(View.GONE);
			noneView.setVisibility(View.VISIBLE);
		}
	}
	
	private void initUI() {
	    initShowGoBackView();
		cartGoodsListView = (CartGoodsList) myView.findViewById(R.id.cart_goods_list);
		cartGoodsListView.setIsEidtMode(isEditeMode);
		//初始化底部编辑
		bottomEditLayout  = myView.findViewById(R.id.cart_bottom_edit_layout);
		bottomNormalLayout= myView.findViewById(R.id.cart_bottom_normal_layout);
		
		titleEditBtn   = (TextView) myView.findViewById(R.id.cart_edit);
		selectedNumText= (TextView) myView.findViewById(R.id.id_cart_selected_goods_num);
		titleEditBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setEditMode(!isEditeMode);
			}
		});
		// Applies normal mode to the bars, the title and the delete button before the select
		// images below are looked up.
		setEditMode(false);
		
		//初始化查看订单的点击事件
		View viewOrder = myView.findViewById(R.id.cart_view_order);
		viewOrder.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(MyUser.getInstance().isLogin()){
					startActivity(new Intent(getActivity(), OrderListActivity.class));
				}else{
				    Utilities.showToastShort(getActivity(), "请先登录！");
				}
			}
		});
		
		//初始化底部全选
		View selectAll = bottomNormalLayout.findViewById(R.id.cart_select_all_layout);
		selectImgNormal = (ImageView) bottomNormalLayout.findViewById(R.id.cart_item_select);
		selectAll.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			    // The request asks for the opposite of the current all-selected state: if MyCart
			    // reports false, true is sent, and the reverse.
			    boolean isSelectALLNormal = MyCart.getInstance().isAllGoodsSelectedNormal();
			    if(MyUser.getInstance().isLogin()){
	                // A logged-in tap sends a request only when MyCart reports valid goods, so a
	                // cart without any does nothing.
	                if(MyCart.getInstance().hasValidGoods()){
					    sendReqSelectAllGoods(!isSelectALLNormal);
		            }
			    }else{
			        // Guests change the selection locally and redraw the whole cart view instead
			        // of waiting for a reply.
			        MyCart.getInstance().setAllGoodsSelected(!isSelectALLNormal);
			        initCartGoodsView();
			    }
			}
		});
		setNormalSelectImgState();
		
		allPrice  = (TextView) myView.findViewById(R.id.cart_price);
		
		//编辑状态下的全选
		View selectAllEdit = bottomEditLayout.findViewById(R.id.cart_select_all_layout);
		selectImgEdit = (ImageView) bottomEditLayout.findViewById(R.id.cart_item_select);
		selectAllEdit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				boolean isSelectALLNormal = MyCart.getInstance().isAllGoodsSelectedNormal();
			  if(MyUser.getInstance().isLogin()){
				  sendReqSelectAllGoods(!isSelectALLNormal);
			  }else{
			      MyCart.getInstance().setAllGoodsSelected(!isSelectALLNormal);
				  initCartGoodsView(); 
			  }
			}
		});
		// A logged-in delete sends only the user id, so the server decides what to remove and
		// lists it in the 30004 reply; guests remove their selected goods from MyCart directly.
		Button button = (Button) bottomEditLayout.findViewById(R.id.delecte_goods);
		button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			    if(MyUser.getInstance().isLogin()){
				    sendReqDeleteGoods();
			    }else{
			        MyCart.getInstance().removeSelectedGoods();
			        initCartGoodsView();
			    }
			}
		});
		// Binds the list to MyCart's supplier data as it stands now; for logged-in users the later
		// 30024 reply binds it again.
		initCartListUI();
		
		View toPayLayout = myView.findViewById(R.id.to_pay_layout);
		toPayLayout.setOnClickListener(payListener);
		
		//初始化点击购物
		View toShopping = myView.findViewById(R.id.btn_click_layout);
		toShopping.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Switches to the community tab through the activity's static instance.
				MainTabActivity.instance.setTabSelection(MainTabActivity.TAB_COMMUNITY);
			}
		});
		
		//登录
		View login = myView.findViewById(R.id.id_login);
		login.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().startActivity(new Intent(getActivity(), ActivityLogin.class));
			}
		});
	}
	
	/**初始化未登录状态View
	 * */
	private void initLoginTipsUI(){
		// The login prompt is shown exactly when the user is not logged in.
		View view = myView.findViewById(R.id.un_login_layout);
		if(MyUser.getInstance().isLogin()){
			view.setVisibility(View.GONE);
		}else{
			view.setVisibility(View.VISIBLE);
		}
	}
	
	/**去订单结算点击事件
	 * */
	private View.OnClickListener payListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Checkout needs a logged-in user and at least one selected item. OrderHelper sends
			// the confirm request, and its 30026 reply leads to toSubmitActivity through
			// handleCommand.
			if(MyUser.getInstance().isLogin()){
			    if(MyCart.getInstance().getSelectGoodsNum() == 0){
			        Utilities.showToastShort(getActivity(), "请选择您要结算的商品！");
			    }else{
				    OrderHelper.sendReqConfirmOrder(getActivity());
			    }
			}else{
			    Utilities.showToastShort(getActivity(), "您还未登录，请先登录！");
			}
		}
	};
	/**跳转至确认订单界面
	 * */
	private void toSubmitActivity(Json_30026_Confirm_Order data){
		// The order data reaches SubmitOrderActivity through MyUser's map under orderInfoType and
		// sorderData, not through the Intent.
		UMengHelper.clickEvent(getActivity(), "UM_GWJS");
		MyUser.getInstance().put("orderInfoType", OrderHelper.TYPE_SUBMIT);
		MyUser.getInstance().put("sorderData",      data);
		
		Intent intent = new Intent(getActivity(), SubmitOrderActivity.class);
		getActivity().startActivity(intent);
	}
	
	/**刷新删除按钮是否可以点击
	 * */
	private void checkDelectCanUse(){
        // Acts only in edit mode, where the button is shown. With zero selected goods the button
        // is disabled and grey; otherwise it is enabled and red.
        if (isEditeMode) {
            Button button = (Button) bottomEditLayout.findViewById(R.id.delecte_goods);
            if (MyCart.getInstance().getSelectGoodsNum() == 0) {
                button.setEnabled(false);
                button.setTextColor(getResources().getColor(R.color.gray_151));
                button.setBackgroundResource(R.drawable.rectangle_btn_gray_fill_white);
            } else {
                ColorStateList colorStateList = getResources().getColorStateList(R.drawable.selector_color_red_price);
                button.setTextColor(colorStateList);
                button.setBackgroundResource(R.drawable.rectangle_btn_red_fill_white);
                button.setEnabled(true);
            }
        }
    }
	
	/**
	 * Updates the bars and title first, then the list (only if it has been found), then the check
	 * image for the active bar, and last the delete button state.
	 */
	public void setEditMode(boolean isEdit){
		isEditeMode = isEdit;
		if(isEditeMode){
			bottomEditLayout.setVisibility(View.VISIBLE);
			bottomNormalLayout.setVisibility(View.GONE);
			titleEditBtn.setText(R.string.complete);
		}else{
			bottomEditLayout.setVisibility(View.GONE);
			bottomNormalLayout.setVisibility(View.VISIBLE);
			titleEditBtn.setText(R.string.edit);
		}
		if(cartGoodsListView != null){
		    cartGoodsListView.setIsEidtMode(isEditeMode);
		}
		if(isEditeMode){
		    setEditSelectImgState();
		}else{
		    setNormalSelectImgState();
		}
		
		checkDelectCanUse();
	}
	/**初始化购物车界面
	 * */
	public void initCartGoodsView() {
	    // Reports UM_GW on the first redraw after each onResume or show, because both of those
	    // reset hasInited.
	    if(!hasInited){
	    	hasInited = true;
	    	UMengHelper.clickEvent(getActivity(), "UM_GW");
	    }
	    
	    boolean isHave = true;
	    // A count of zero or less shows the empty-cart view and skips list binding, the price and
	    // the check images.
	    if(MyCart.getInstance().getCartGoodsNum() <= 0){
			isHave = false;
		}
	    
	    checkDelectCanUse();
	    setHaveGoodsView(isHave);
	    if(isHave){
	    	initCartListUI();
	    	setCartAllPrice(MyCart.getInstance().getAllPrice());
	        if(isEditeMode){
	            setEditSelectImgState();
	        }else{
	            setNormalSelectImgState();
	        }
	        cartGoodsListView.notifyDataSetChanged();
	    }
	    // The tab badge is updated even for an empty cart, for example to 0 after the last item is
	    // deleted.
	    MainTabActivity.instance.setGoodsNum(MyCart.getInstance().getGoodsAllNum());
	}
	/**处理网络消息回调
	 * */
	@Override
	public boolean handleCommand(ServerCommand serverCommand) {
	
		// Cases this fragment handles return true; other commands, and a 30026 reply while the
		// fragment is hidden, go to BaseFragment and return its result.
		boolean handled = true;
		switch (serverCommand.getCommandID()) {
		
		case ProtocolCMD.CMD_Cart_Goods_List_30024:
			// Parsed and kept before the success check, so a failed reply still makes
			// cart_Goods_List non-null.
			cart_Goods_List = new Json_30024_Cart_Goods_List(serverCommand.getJsonStr());
			if(cart_Goods_List.isStateSuccess()){
			    MyCart.getInstance().setJson30002(cart_Goods_List);
			    initCartGoodsView();
			}
			break;
			
		case ProtocolCMD.CMD_30025_SELECT_SUPPLIER_IN_CART:
			if(serverCommand.isStateSuccess()){
				Json_30025_Select_Cart_Supplier data = new Json_30025_Select_Cart_Supplier(serverCommand.getJsonStr());
				// Applies the supplier-wide selection locally but takes the total from the
				// server's all_price rather than recomputing it.
				MyCart.getInstance().changeSelectedStatusBySupplierId(data.supplier_id,data.selected);
				cartGoodsListView.notifyDataSetChanged();
				setCartAllPrice(data.all_price);
				
                if(isEditeMode){
                    setEditSelectImgState();
                }else{
                    setNormalSelectImgState();
                }
                checkDelectCanUse();
			}
			break;
			
		case ProtocolCMD.CMD_30023_Delete_Cart_Goods:
			if(serverCommand.isStateSuccess()){
				Json_30023_Delete_Cart_Goods delete_Cart_Goods = new Json_30023_Delete_Cart_Goods(serverCommand.getJsonStr());
				// The reply carries both the removed product id and the new cart total.
				MyCart.getInstance().removeGoods(delete_Cart_Goods.product_id);
				cartGoodsListView.notifyDataSetChanged();
				setCartAllPrice(delete_Cart_Goods.cartInfo.all_price);
				cartGoodsListView.notifyDataSetChanged();
				
				MainTabActivity.instance.setGoodsNum(MyCart.getInstance().getGoodsAllNum());
				
				// The full redraw rebinds the list and switches to the empty view when the last
				// item is gone.
				initCartGoodsView();
			}
			break;
	        	
		case ProtocolCMD.CMD_Select_Goods_30005:
		    Json_30005_Select_Cart_Goods select_Cart_Goods 
			    =new Json_30005_Select_Cart_Goods(serverCommand.getJsonStr());
			if(select_Cart_Goods.isStateSuccess()){
			    // The reply may name an item no longer in MyCart; in that case only the delete
			    // button is refreshed.
			    JsonStructGoods structGoods = MyCart.getInstance().getGoodsByID(select_Cart_Goods.product_id);
			    if(structGoods != null){
			        structGoods.selected = select_Cart_Goods.selected;
			        // Invalid items, and items whose community no longer exists, stay unselected
			        // whatever the server reports.
			        if(!structGoods.valid || !structGoods.community_exist){
			        	structGoods.selected = false;
			        }
			        cartGoodsListView.notifyDataSetChanged();
			        setCartAllPrice(select_Cart_Goods.all_price);
			        if(isEditeMode){
			            setEditSelectImgState();
			        }else{
		        	    setNormalSelectImgState();
			        }
			    }
			    checkDelectCanUse();
			    
			}
			break;
			
		case ProtocolCMD.CMD_Delete_Goods_30004:
			if(serverCommand.isStateSuccess()){
			    Json_30004_Delect_Goods delect_Goods 
			        = new Json_30004_Delect_Goods(serverCommand.getJsonStr());
			    // Removes every product listed in the reply; this may be several when all selected
			    // goods were deleted.
			    for(int i=0; i < delect_Goods.datas.size(); i++){
			        MyCart.getInstance().removeGoods(delect_Goods.datas.get(i).product_id);
			    }
                setCartAllPrice(delect_Goods.all_price);
                initCartGoodsView();
			}
			break;
			
		case ProtocolCMD.CMD_Select_All_Goods_30007:
			Json_30007_Select_All_Goods all_Goods 
			  = new Json_30007_Select_All_Goods(serverCommand.getJsonStr());
			if(all_Goods.isStateSuccess()){
				// The server's selected flag is applied to all goods locally, so the check images
				// read the new state.
				MyCart.getInstance().setAllGoodsSelected(all_Goods.selected);
				if(isEditeMode){
				    setEditSelectImgState();
				}else{
				    setNormalSelectImgState();
				}
				setCartAllPrice(all_Goods.all_price);
				cartGoodsListView.notifyDataSetChanged();
				
				checkDelectCanUse();
			}
			break;
			
		case ProtocolCMD.CMD_Change_Goods_Num_30003:
			if(serverCommand.isStateSuccess()){
				Json_30003_Change_Num change_Num = new Json_30003_Change_Num(serverCommand.getJsonStr());
				// The count changes only for an item found in MyCart. The badge is then
				// recomputed, so raising one item from 2 to 5 raises the badge total by 3.
				JsonStructGoods structGoods = MyCart.getInstance().getGoodsByID(change_Num.product_id);
				if(structGoods != null){
					structGoods.count = change_Num.count;
					setCartAllPrice(change_Num.all_price);
					cartGoodsListView.notifyDataSetChanged();
					MainTabActivity.instance.setGoodsNum(MyCart.getInstance().getGoodsAllNum());
				}
			}
			break;
			
		case ProtocolCMD.CMD_Confirm_Order_New_30026:
			// When the fragment is hidden there is no break, so control falls through to default;
			// only a visible cart opens the submit screen.
			if(!isHidden()){
				if(serverCommand.isStateSuccess()){
					Json_30026_Confirm_Order orderData = new Json_30026_Confirm_Order(serverCommand.getJsonStr());
					toSubmitActivity(orderData);
				}
				break;
			}
			// 界面隐藏时交由父类处理
			
		default:
			handled = super.handleCommand(serverCommand);
			break;
		}
		return handled;
	}
	/**初始化购物车UI
	 * */
	private void initCartListUI() {
	    // Passes this fragment along with the supplier list, so the list holds a reference back to
	    // it.
	    cartGoodsListView.setGoodsData(MyCart.getInstance().getSuppliers(), this);
	}
	/**发送删除单个、多个商品信息
	 * */
	private void sendReqDeleteGoods(){
	    // Carries no product ids; the server works from the user's cart.
	    ClientCommand cc = new ClientCommand(ProtocolCMD.CMD_Delete_Goods_30004);
	    cc.put("user_id", MyUser.getInstance().getUid());
	    cc.submit(getActivity());
	}
	/**选择或取消选择全部商品
	 * */
	private void sendReqSelectAllGoods(boolean selectAll){
		// Nothing is sent until a cart-list reply has been parsed in this fragment.
		if(cart_Goods_List != null){
			ClientCommand cc = new ClientCommand(ProtocolCMD.CMD_Select_All_Goods_30007);
			cc.put("user_id", MyUser.getInstance().getUid());
			cc.put("selected", selectAll);
			cc.submit(getActivity());
		}
	}
	
	/**设置订单总价格
	 * */
	private void setCartAllPrice(float price){
		// The float appears as Java prints it, so 12.5f shows "12.5" and 10f shows "10.0". The
		// same value is stored in MyCart, and the selected count appears in brackets, such as
		// "(3)".
		allPrice.setText(price+"");
		MyCart.getInstance().setAllPrice(price);
		selectedNumText.setText("("+MyCart.getInstance().getSelectGoodsNum()+")");
	}
	
	/**购物车全选状态
	 * */
	public void setNormalSelectImgState(){
		if(selectImgNormal != null){
			if(MyCart.getInstance().isAllGoodsSelectedNormal()){
				selectImgNormal.setImageResource(R.drawable.purchase_car_checkon);
			}else{
				selectImgNormal.setImageResource(R.drawable.purchase_car_checkoff);
			}
		}
	}
	/**购物车编辑状态的局部刷新
	 * */
	public void setEditSelectImgState(){
		if(selectImgEdit != null){
            // Uses the same all-selected test as the normal bar, so both images agree for a given
            // cart state.
            if(MyCart.getInstance().isAllGoodsSelectedNormal()){
                selectImgEdit.setImageResource(R.drawable.purchase_car_checkon);
            }else{
                selectImgEdit.setImageResource(R.drawable.purchase_car_checkoff);
            }
        }
	}
	@Override
	public void onHiddenChanged(boolean hidden) {
	    super.onHiddenChanged(hidden);
		// Each time the fragment is shown, it resets the analytics flag and rechecks the back
		// button. It then re-registers and refreshes for logged-in users or redraws locally for
		// guests, and always leaves edit mode.
		if(!hidden){
		    hasInited = false;
		    initShowGoBackView();
			if(MyUser.getInstance().isLogin()){
				registCommandHander();
				MyCart.getInstance().sendReqCartList();
			}else{
				initCartGoodsView();
			}
			initLoginTipsUI();
			
			setEditMode(false);
		}
	}
}
