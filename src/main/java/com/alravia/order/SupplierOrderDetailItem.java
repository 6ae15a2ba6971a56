/*
 * A LinearLayout that shows one supplier's part of an order: shop name, goods thumbnails, price
 * breakdown, given points, delivery type and remark. setData stores a JsonStructGoodsBrowse and
 * fills every view from it. refreshSendType and refreshRemark write into that same object and
 * redraw only their parts. setIsSubmit switches between a submit mode, where the delivery type and
 * remark rows react to taps, and a read-only mode that shows the coupon price instead of the goods
 * price. Delivery type and remark choices are sent to the server or handed to another screen
 * through MyUser rather than applied here.
 */
package com.alravia.order;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alravia.data.MyUser;
import com.alravia.home.MainTabActivity;
import com.alravia.net.protocol.JsonStructGoods;
import com.alravia.net.protocol.JsonStructGoodsBrowse;
import com.alravia.net.protocol.JsonStructSendType;
import com.alravia.util.Utilities;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.hpin.ics.lehuijia.R;

/**
 * @Description: 商店商品详情界面
 */
@SuppressLint("NewApi")
public class SupplierOrderDetailItem extends LinearLayout implements View.OnClickListener{

	private View myView;
	private TextView numText;
	private TextView nameText;
	private TextView sendTypeText;
	private TextView privilegeTv;
	private TextView totalPriceText;
	private TextView couponPriceText;
	private TextView fareText;
	private TextView sendTypeDesTv;
	private TextView goodsPriceText;
	/**
	 * Supplier data currently shown; the refresh methods write into it, so it stays the source for
	 * later redraws.
	 */
	private JsonStructGoodsBrowse data;
	private LinearLayout goodsListLayout;
	private LinearLayout sendTypeLayout;
	private View selectSendTypeView;
	private ImageView sendTypeArrImg;
	private TextView remarkText;
	/**
	 * True on the submit screen; it also decides which MyUser key the goods-list tap sets.
	 */
	private boolean isSubmit;
	/**
	 * Whether the delivery type list is expanded; the delivery type row toggles it and the arrow
	 * rotation follows it.
	 */
	public boolean isShowSelectSendTypeLayout ;
	public TextView shopNameTv;
	/**
	 * 设置是否从订单提交进来
	 * @param isSubmit
	 */
	public void setIsSubmit(boolean isSubmit) {
		// Needs initView to have run, since it touches myView and sendTypeArrImg.
		this.isSubmit = isSubmit;
		if(isSubmit) {
			myView.findViewById(R.id.order_send_type_layout).setOnClickListener(this);
			//添加备注的布局
			myView.findViewById(R.id.order_remark_layout).setOnClickListener(this);
			myView.findViewById(R.id.order_remark_arr).setVisibility(View.VISIBLE);
			myView.findViewById(R.id.order_goods_price_layout).setVisibility(View.VISIBLE);
			myView.findViewById(R.id.order_coupon_price_layout).setVisibility(View.GONE);
			sendTypeArrImg.setVisibility(View.VISIBLE);
		}else {
			sendTypeArrImg.setVisibility(View.GONE);
			myView.findViewById(R.id.order_coupon_price_layout).setVisibility(View.VISIBLE);
			myView.findViewById(R.id.order_remark_arr).setVisibility(View.GONE);
			myView.findViewById(R.id.order_goods_price_layout).setVisibility(View.GONE);
		}
	}
	/**
	 * 刷新备注信息
	 * @param remark
	 */
	public void refreshRemark(String remark) {
		// Empty remarks are ignored, so the previous text stays.
		if(data != null && !Utilities.isEmpty(remark)) {
			data.remark = remark;
			remarkText.setText(remark);
		}
	}
	/**
	 * 刷新选择配送方式
	 * @param typeID
	 * @param allPrice
	 * @param fare
	 */
	public void refreshSendType(int typeID,float allPrice,float fare) {
		if(data != null) {
			// The new type id decides which delivery row initSendTypeView marks as selected.
			data.delivery_type_id = typeID;
			data.all_price = allPrice;
			data.fare = fare;
			initPrice();
			initSendTypeView();
		}
	}
	/**
	 * Used when inflated from XML; the child views are built at once, so setters can be called
	 * right after.
	 */
	public SupplierOrderDetailItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	public SupplierOrderDetailItem(Context context, AttributeSet attrs,
			int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
	}

	public SupplierOrderDetailItem(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public SupplierOrderDetailItem(Context context) {
		super(context);
		initView(context);
	}
	
	/**
	 * Replaces the shown supplier and redraws every part. The goods and delivery lists are emptied
	 * before refilling, so repeated calls do not stack rows.
	 */
	public void setData(JsonStructGoodsBrowse data) {
		this.data = data;
		initData();
	}

	private void initView(Context context) {
		// Inflated without a parent and then added; addView gives it default layout params, which
		// are widened below to fill the item's width.
		myView = LayoutInflater.from(context).inflate(
				R.layout.order_goods_list_shop_layout, null);
		addView(myView);
		myView.findViewById(R.id.point_give_split).setVisibility(View.VISIBLE);
		myView.findViewById(R.id.point_give_layout).setVisibility(View.VISIBLE);
		ViewGroup.LayoutParams lp = myView.getLayoutParams();
		lp.width = LayoutParams.MATCH_PARENT;
		myView.setLayoutParams(lp);
		goodsListLayout = (LinearLayout)myView.findViewById(R.id.order_goods_list_layout);
		numText = (TextView) myView.findViewById(R.id.order_goods_list_num);
		nameText = (TextView) myView.findViewById(R.id.order_goods_item_name);
		selectSendTypeView = myView.findViewById(R.id.order_select_send_type_layout);
		sendTypeArrImg = (ImageView) myView.findViewById(R.id.order_send_type_arr);
		totalPriceText = (TextView) myView.findViewById(R.id.order_total_money_text);
		fareText = (TextView) myView.findViewById(R.id.order_freight_price_text);
		couponPriceText = (TextView) myView.findViewById(R.id.order_coupon_price_text);
		goodsPriceText = (TextView) myView.findViewById(R.id.order_goods_price_text);
		privilegeTv = (TextView) myView.findViewById(R.id.order_privilege_price_text);
		sendTypeText = (TextView) myView.findViewById(R.id.order_send_type_text);
		sendTypeLayout = (LinearLayout) myView.findViewById(R.id.order_select_send_type_list);
		shopNameTv = (TextView) myView.findViewById(R.id.order_shop_name);
		remarkText = (TextView) myView.findViewById(R.id.order_remark_text);
		sendTypeDesTv = (TextView) myView.findViewById(R.id.fare_discribe);
		// Starts collapsed, which also sets the arrow to its unrotated image.
		isShowSelectSendTypeLayout = false;
		setShowSelecctSendTypeLayout();
	}

	private void initData() {
		if(data != null) {
			shopNameTv.setText(data.supplier_name);
			remarkText.setText(data.remark);
			setShowSelecctSendTypeLayout();
			initGoods();
			initPrice();
			initSendTypeView();
			// Keeps the layout's default text when there is no free-postage note.
			if(!Utilities.isEmpty(data.free_postage)) {
				sendTypeDesTv.setText(data.free_postage);
			}
		}
	}
	
	private void initGoods() {
		//商品数量
		numText.setText(data.product_num + "");
		myView.findViewById(R.id.id_order_goods_list_text).setOnClickListener(this);
		// Emptied first so that setData can be called again without duplicating thumbnails.
		goodsListLayout.removeAllViews();
		if(data.images != null) {
			for(String icon : data.images) {
				LinearLayout layout = (LinearLayout) inflate(getContext(), R.layout.order_goods_list_item, null);
				ImageView imageView = (ImageView) layout.findViewById(R.id.order_goods_list_item_img);
				ImageLoader.getInstance().displayImage(icon,
						imageView, MainTabActivity.instance.options);
				goodsListLayout.addView(layout);
			}
			
			// The name shows only for exactly one image and is hidden for none or several. With
			// null images the name view keeps its previous state.
			if(data.images.size() == 1) { //只有一个商品时显示名称
				nameText.setVisibility(View.VISIBLE);
				nameText.setText(data.name);
			}else {
				nameText.setVisibility(View.GONE);
			}
		}
	}
	
	private void setShowSelecctSendTypeLayout() {
		if(isShowSelectSendTypeLayout) {
			selectSendTypeView.setVisibility(View.VISIBLE);
		}else {
			selectSendTypeView.setVisibility(View.GONE);
		}
		setSendTypeArrImgRotate();
	}
	
	private void initPrice() {
		//配送费
		fareText.setText(data.fare + "");
		//实际支付
		totalPriceText.setText(data.all_price+"");
		//商品费用
		goodsPriceText.setText(data.total+"");
		//特权优惠
		privilegeTv.setText(data.vip_cut+"");
		TextView givePoint = (TextView) myView.findViewById(R.id.point_give_price_num);
		givePoint.setText(data.given_point + "");
	}
	
	private void initSendTypeView() {
		if(data != null && data.delivery_type != null && data.delivery_type.size() > 0) {
			for (JsonStructSendType sendType : data.delivery_type) {
				// Entries matching delivery_type_id are marked selected and their name becomes the
				// label; all others are unmarked. If none match, the label keeps its previous
				// text.
				if(sendType != null && sendType._id == data.delivery_type_id) {
					sendType.isSelected = true;
					sendTypeText.setText(sendType.name);
				}else {
					sendType.isSelected = false;
				}
			}
			initSelectSendTypeUI(data.delivery_type);
		}
	}
	
	/**
	 * 配送方式列表
	 * @param send_Type_List
	 */
	private void initSelectSendTypeUI(List<JsonStructSendType> send_Type_List) {
		if(send_Type_List != null) {
			sendTypeLayout.removeAllViews();
			for(int i=0;i<send_Type_List.size();++i) {
				JsonStructSendType structSendType = send_Type_List.get(i);
				View view = inflate(getContext(), R.layout.order_send_type_item, null);
				
				ImageView icon = (ImageView) view.findViewById(R.id.select_send_type_img);
				if(structSendType.isSelected) {
					icon.setBackgroundResource(R.drawable.select_send_type_h);
				}else {
					icon.setBackgroundResource(R.drawable.select_send_type_n);
				}
				// Each entry keeps its icon and is set as the row's tag, which onClick reads to
				// learn the tapped type.
				structSendType.selectImg = icon;
				view.setTag(structSendType);
				view.setOnClickListener(this);
				TextView name = (TextView) view.findViewById(R.id.select_send_type_name);
				name.setText(structSendType.name);
				sendTypeLayout.addView(view);
			}
		}
	}
	
	private void setSendTypeArrImgRotate() {
			if(isShowSelectSendTypeLayout) {
				// While the list is open, the small right arrow is rotated 90 degrees into a new
				// bitmap; while closed, the original bitmap is shown.
				Bitmap bitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.arr_right_smll)).getBitmap();
				Matrix matrix = new Matrix();
				matrix.setRotate(90);
				bitmap = Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(),matrix,true);
				sendTypeArrImg.setImageBitmap(bitmap);
			}else {
				Bitmap bitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.arr_right_smll)).getBitmap();
				sendTypeArrImg.setImageBitmap(bitmap);
			}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.order_goods_item_layout: //点击商品
			JsonStructGoods goods = (JsonStructGoods) v.getTag();
			OrderHelper.toGoodsInfoActivity((Activity) getContext(), goods);
			break;
		case R.id.id_order_goods_list_text: //所有商品
			// In submit mode the goods list screen gets the supplier id, otherwise the bill id,
			// each under its own MyUser key.
			if(isSubmit) {
				MyUser.getInstance().put("orderSupplierId", data.supplier_id);
			}else {
				MyUser.getInstance().put("orderNum",data.bill_id);
			}
			OrderHelper.toGoodsVerListActivity((Activity) getContext());
			break;
		case R.id.order_send_type_layout: // 配送方式
			isShowSelectSendTypeLayout = !isShowSelectSendTypeLayout;
			setShowSelecctSendTypeLayout();
			break;
		case R.id.order_remark_layout: //备注
			String remarkTip = getResources().getString(R.string.input_remark_tips);
			String remark = remarkText.getText().toString();
			// Text equal to the hint counts as no remark, so only a real remark is passed on as
			// "oldRemark". SubmitOrderFregment reads "RemarkSupplierId" in onResume to send the
			// returned remark.
			if(!remarkTip.equals(remark)) {
				MyUser.getInstance().put("oldRemark", remark);
			}
			MyUser.getInstance().put("RemarkSupplierId",data.supplier_id);
			Intent intent = new Intent(getContext(), NewRemarkActivity.class);
			getContext().startActivity(intent);
			break;
		case R.id.id_order_send_type_item: // 配送方式item点击事件
			JsonStructSendType sendType = (JsonStructSendType) v.getTag();
			// Tapping the current type sends nothing. Otherwise a change request goes out, and the
			// shown selection changes only through refreshSendType or setData.
			if(!sendType.isSelected) {
				OrderHelper.sendReqChangeSendType(getContext(), sendType._id, data.supplier_id);
			}
			break;
		}
	}
	
	public boolean isHaveRemark() {
		
		// Only text equal to the hint string counts as no remark; any other text, including empty,
		// counts as one.
		String remarkTip = getResources().getString(R.string.input_remark_tips);
		String remark = remarkText.getText().toString();
		
		return !remarkTip.equals(remark);
	}
	
}
