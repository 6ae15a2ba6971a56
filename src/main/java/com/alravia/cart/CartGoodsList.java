/*
 * Draws the cart as a vertical list of supplier rows, each holding a nested list of goods rows,
 * and reuses child views by position while hiding any extras. Taps on the supplier checkbox, the
 * goods checkbox, plus, minus and delete take one of two paths. Guests change goods or MyCart
 * locally and ask mainTabCart to rebuild. Logged-in users submit a ClientCommand carrying the
 * goods or supplier id. setGoodsData must run before any tap, since the click handlers use
 * mainTabCart.
 */
package com.alravia.cart;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alravia.data.MyCart;
import com.alravia.data.MyUser;
import com.alravia.home.MainTabActivity;
import com.alravia.net.ClientCommand;
import com.alravia.net.protocol.JsonStructCartSupplier;
import com.alravia.net.protocol.JsonStructGoods;
import com.alravia.net.protocol.ProtocolCMD;
import com.alravia.util.DialogCreator;
import com.alravia.util.Utilities;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

import org.hpin.ics.lehuijia.R;

public class CartGoodsList extends LinearLayout implements View.OnClickListener {

	/**
	 * Set by setGoodsData and read by index in refreshUI, where child row i shows supplier i. Null
	 * draws nothing.
	 */
	private List<JsonStructCartSupplier> supplierList;
	/**
	 * Built on the first goods bind and then shared by every goods row.
	 */
	private DisplayImageOptions options;
	/**
	 * The fragment asked to rebuild the cart after a local change. Null until setGoodsData.
	 */
	private MainTabCartFragment mainTabCart;

	public CartGoodsList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setIsEidtMode(boolean isEidt) {

	}

	/**
	 * Stores the data and hides every existing row before rebinding. With 5 rows and 3 suppliers,
	 * rows 3 and 4 stay hidden.
	 */
	public void setGoodsData(List<JsonStructCartSupplier> supplierListData, MainTabCartFragment mainTabCart) {
		this.supplierList = supplierListData;
		this.mainTabCart = mainTabCart;
		initUI();
	}

	/**
	 * Unlike setGoodsData, this does not hide existing rows first. Only rows below the list size
	 * are rebound, and any later rows keep their current state.
	 */
	public void notifyDataSetChanged() {
		refreshUI();
	}

	private void initUI() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.setVisibility(View.GONE);
		}
		refreshUI();
	}

	private void refreshUI() {
		if (supplierList != null) {
			for (int i = 0; i < supplierList.size(); i++) {
				SupplierViewHolder holder;
				View supplierView = getChildAt(i);
				// A missing child is inflated and appended at the end, which keeps child index i
				// aligned with supplier i.
				if (supplierView == null) {
					supplierView = View.inflate(getContext(), R.layout.cart_list_supplier_item, null);
					holder = new SupplierViewHolder(supplierView);
					supplierView.setTag(holder);
					addView(supplierView);
				} else {
					supplierView.setVisibility(View.VISIBLE);
					holder = (SupplierViewHolder) supplierView.getTag();
				}
				holder.initUI(supplierList.get(i));
			}
		}
	}

	/**
	 * Binds one supplier row: its select-all checkbox, name, postage text and the nested goods
	 * list.
	 */
	private class SupplierViewHolder {
		public ImageView selectImageView;
		public TextView supplierName;
		public TextView supplierPostage;
		public LinearLayout listLayout;
		/**
		 * The supplier last bound by initUI, which the checkbox listener reads when tapped.
		 */
		public JsonStructCartSupplier supplier;

		public SupplierViewHolder(View view) {
			selectImageView = (ImageView) view.findViewById(R.id.cart_item_select);
			supplierName = (TextView) view.findViewById(R.id.cart_supplier_name);
			supplierPostage = (TextView) view.findViewById(R.id.cart_supplier_postage);
			listLayout = (LinearLayout) view.findViewById(R.id.cart_list_layout);
			selectImageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (supplier != null && supplier.products != null) {
						// The new state for every product is the negation of isSelectedAllGoods,
						// so a partly selected supplier becomes fully selected unless that method
						// counts it as all selected.
						boolean isSelected = supplier.isSelectedAllGoods();
						// Guests flip each product locally, rebuild and persist. Logged-in users
						// get a request only if hasValidGoods, and the goods are not changed here.
						if (!MyUser.getInstance().isLogin()) {
							for (JsonStructGoods goods : supplier.products) {
								goods.selected = !isSelected;
							}
							mainTabCart.initCartGoodsView();
							MyCart.getInstance().saveCartGoods();
						} else if (supplier.hasValidGoods()) {
							sendReqSupplierSelectGoods(supplier.supplier_id, !isSelected);
						}
					}
				}
			});
		}

		public void initUI(JsonStructCartSupplier supplier) {
			this.supplier = supplier;
			if (supplier != null) {
				if (supplier.isSelectedAllGoods()) {
					selectImageView.setImageResource(R.drawable.purchase_car_checkon);
				} else {
					selectImageView.setImageResource(R.drawable.purchase_car_checkoff);
				}
				supplierName.setText(supplier.supplier_name);
				supplierPostage.setText(supplier.free_postage);
				initGoods();
			}
		}

		/**
		 * Applies the same hide-then-reuse scheme as the outer list, to the goods rows inside
		 * listLayout.
		 */
		private void initGoods() {
			for (int i = 0; i < listLayout.getChildCount(); i++) {
				View child = listLayout.getChildAt(i);
				child.setVisibility(View.GONE);
			}
			if (supplier != null && supplier.products != null) {
				for (int i = 0; i < supplier.products.size(); i++) {
					View child = listLayout.getChildAt(i);
					ViewHolder holder;
					if (child == null) {
						child = View.inflate(getContext(), R.layout.cart_list_item, null);
						listLayout.addView(child);
						holder = new ViewHolder(child);
						child.setTag(holder);
					} else {
						child.setVisibility(View.VISIBLE);
						holder = (ViewHolder) child.getTag();
					}
					if (holder != null) {
						holder.initUI(supplier.products.get(i));
						child.setTag(holder);
					}
				}
			}
		}
	}

	/**
	 * Binds one goods row. The plus, minus, delete and checkbox views carry this holder as their
	 * tag so that CartGoodsList.onClick can reach the goods. The image and id_click area use this
	 * holder's own onClick.
	 */
	private class ViewHolder implements OnClickListener {
		public TextView title;
		public TextView price;
		public ImageView icon;
		public ImageView selectImageView;
		public TextView num;
		public View numLayout;
		public TextView soldOutTv;
		public View deleteImage;
		public View addView;
		public View minusView;
		public JsonStructGoods goods;
		public View clickView;

		public ViewHolder(View convertView) {
			numLayout = convertView.findViewById(R.id.cart_item_num_layout);
			soldOutTv = (TextView) convertView.findViewById(R.id.cart_item_sold_out_tv);
			selectImageView = (ImageView) convertView.findViewById(R.id.cart_item_select);
			icon = (ImageView) convertView.findViewById(R.id.cart_item_img);
			price = (TextView) convertView.findViewById(R.id.cart_item_price);
			title = (TextView) convertView.findViewById(R.id.cart_item_title);
			num = (TextView) convertView.findViewById(R.id.cart_item_num);
			convertView.setTag(this);
			addView = convertView.findViewById(R.id.cart_item_add_layout);
			minusView = convertView.findViewById(R.id.cart_item_delect_layout);
			deleteImage = convertView.findViewById(R.id.cart_delete_goods);
			clickView = convertView.findViewById(R.id.id_click);
			addView.setOnClickListener(CartGoodsList.this);
			minusView.setOnClickListener(CartGoodsList.this);
			deleteImage.setOnClickListener(CartGoodsList.this);

			addView.setTag(this);
			minusView.setTag(this);
			deleteImage.setTag(this);
			selectImageView.setTag(this);
			clickView.setOnClickListener(this);
			icon.setOnClickListener(this);

			selectImageView.setOnClickListener(CartGoodsList.this);
		}

		public void initUI(JsonStructGoods goods) {
			if (goods != null) {

				if (options == null) {
					// Images are cached on disk but not in memory and are downsampled by an
					// integer factor, with a stub drawable shown while loading.
					options = new DisplayImageOptions.Builder().showStubImage(R.drawable.test_mid_banner)
							.cacheInMemory(false).imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheOnDisc(true)
							.build();
				}

				// Reloads the image only for a first bind or a changed icon URL. This.goods still
				// holds the previous item at this point.
				if (this.goods == null || !goods.icon.equals(this.goods.icon)) {
					ImageLoader.getInstance().displayImage(goods.icon, icon, options);
				}

				// An item counts as available only when it is both valid and present in the
				// community. Only available items show a checkbox and quantity controls.
				if (goods.valid && goods.community_exist) {
					soldOutTv.setVisibility(View.GONE);
					numLayout.setVisibility(View.VISIBLE);
					if (goods.selected) {
						selectImageView.setImageResource(R.drawable.purchase_car_checkon);
					} else {
						selectImageView.setImageResource(R.drawable.purchase_car_checkoff);
					}
				} else {
					soldOutTv.setVisibility(View.VISIBLE);
					numLayout.setVisibility(View.GONE);
					// Binding clears the selection of an unavailable item in the model itself,
					// without persisting it or sending a request.
					goods.selected = false;
					selectImageView.setImageResource(R.drawable.disable_icon);

					// The community-mismatch label takes precedence, so an item that is both
					// invalid and outside the community shows that label.
					if (!goods.community_exist) {
						soldOutTv.setText("小区不符");
					} else if (!goods.valid) {
						soldOutTv.setText("已卖光");
					}
				}
				this.goods = goods;
				num.setText(goods.count + "");
				title.setText(goods.product_name);
				price.setText(goods.price + "");
			}
		}

		@Override
		public void onClick(View v) {
			// Opens the goods detail screen only when the item exists in the community, and
			// otherwise shows a toast.
			if (goods.community_exist) {
				MainTabActivity.turntoGoodsInfoActivity(getContext(), goods, false);
			} else {
				Toast.makeText(getContext(), "小区内没有相应的商品！", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Only views whose tag was set to a ViewHolder reach the switch. The view id then picks
		// the action.
		ViewHolder holder = (ViewHolder) v.getTag();
		if (holder != null) {
			JsonStructGoods goods = holder.goods;
			if (goods != null) {
				switch (v.getId()) {
				case R.id.cart_item_delect_layout:
					// Minus stops at 1, so a count of 1 is left unchanged and the delete button
					// must be used instead.
					if (goods.count > 1) {
						changeGoodsNum(goods, -1);
					}
					break;
				case R.id.cart_item_add_layout:
					// Plus caps the count at 99. A count of 98 becomes 99, while a count of 99 is
					// refused with a toast.
					if (goods.count + 1 <= 99) {
						changeGoodsNum(goods, 1);
					} else {
						Utilities.showToastShort(getContext(), "单个商品购买数量不能超过99个！");
					}
					break;
				case R.id.cart_item_select:
					doSelectGoods(goods);
					break;
				case R.id.cart_delete_goods:
					showConfimDeletedGoods(goods);
					break;
				}
			}
		}
	}

	/**
	 * Asks for confirmation first. A logged-in user gets a delete request, and a guest has the
	 * item removed from MyCart and both views refreshed.
	 */
	private void showConfimDeletedGoods(final JsonStructGoods goods) {
		Dialog dialog = DialogCreator.createTwoBtnDialog(getContext(), "是否删除该商品", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (MyUser.getInstance().isLogin()) {
					sendReqDeleteGoods(goods.product_Id);
				} else {
					MyCart.getInstance().removeGoods(goods.product_Id);
					notifyDataSetChanged();
					mainTabCart.initCartGoodsView();
				}
			}

		});
		dialog.show();
	}

	/**
	 * delta is a signed step of +1 or -1. Logged-in users send the new absolute count, for example
	 * 3 + 1 = 4, while guests change the local cart by one unit. Either way, an unselected item is
	 * selected after its count changes.
	 */
	private void changeGoodsNum(final JsonStructGoods goods, int delta) {
		if (MyUser.getInstance().isLogin()) {
			sendReqChangeNum(goods.product_Id, goods.count + delta);
		} else {
			if (delta > 0) {
				MyCart.getInstance().addGoods(goods);
			} else if (delta < 0) {
				MyCart.getInstance().removeGoodsCout(goods);
			}
			mainTabCart.initCartGoodsView();
		}
		// For a logged-in user, selecting here submits a second request right after the count
		// request.
		if (!goods.selected) {
			doSelectGoods(goods);
		}
	}

	/**
	 * Ignores unavailable items. Logged-in users send the inverted flag, while guests flip it
	 * locally, rebuild and persist.
	 */
	public void doSelectGoods(JsonStructGoods goods) {
		if (goods.valid && goods.community_exist) {
			if (MyUser.getInstance().isLogin()) {
				sendReqSelectGoods(goods.product_Id, !goods.selected);
			} else {
				goods.selected = !goods.selected;
				mainTabCart.initCartGoodsView();
				MyCart.getInstance().saveCartGoods();
			}
		}
	}

	/**
	 * Each sendReq method builds a ClientCommand with the user id from MyUser plus the target
	 * fields and submits it. The methods do not handle any result.
	 */
	private void sendReqChangeNum(int goodsID, int num) {
		ClientCommand cc = new ClientCommand(ProtocolCMD.CMD_Change_Goods_Num_30003);
		cc.put("user_id", MyUser.getInstance().getUid());
		cc.put("product_id", goodsID);
		cc.put("count", num);
		cc.submit(getContext());
	}

	private void sendReqSelectGoods(int goodsID, boolean select) {
		ClientCommand cc = new ClientCommand(ProtocolCMD.CMD_Select_Goods_30005);
		cc.put("user_id", MyUser.getInstance().getUid());
		cc.put("product_id", goodsID);
		cc.put("selected", select);
		cc.submit(getContext());
	}

	/**
	 * Unlike the int product ids, the supplier id is sent as a String.
	 */
	private void sendReqSupplierSelectGoods(String supplierId, boolean selected) {
		ClientCommand cc = new ClientCommand(ProtocolCMD.CMD_30025_SELECT_SUPPLIER_IN_CART);
		cc.put("user_id", MyUser.getInstance().getUid());
		cc.put("supplier_id", supplierId);
		cc.put("selected", selected);
		cc.submit(getContext());
	}

	private void sendReqDeleteGoods(int goodsID) {
		ClientCommand cc = new ClientCommand(ProtocolCMD.CMD_30023_Delete_Cart_Goods);
		cc.put("user_id", MyUser.getInstance().getUid());
		cc.put("product_id", goodsID);
		cc.submit(getContext());
	}
}
