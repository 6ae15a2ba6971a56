/*
 * A ListView whose built-in adapter reads rows straight from the MyAddress singleton, so callers
 * refresh it through notifyDataSetChanged after changing that store. Each row's info area, red
 * point, edit and delete views carry the row's JsonStructAddress as a tag and share one click
 * handler. A red-point tap sends a set-default request, delete asks for confirmation before
 * sending, and edit opens NewAdressActivity in modify mode via MyUser.objMap. Tapping the info
 * area during the order flow sends a set-address request. Replies are handled by AddressFragment,
 * which reads the last tapped address through getCurAddress.
 */
package com.alravia.address;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alravia.data.MyAddress;
import com.alravia.data.MyUser;
import com.alravia.net.ClientCommand;
import com.alravia.net.protocol.JsonStructAddress;
import com.alravia.net.protocol.ProtocolCMD;
import com.alravia.ui.MyBaseAdapter;
import com.alravia.util.DialogCreator;

import org.hpin.ics.lehuijia.R;

public class AddressListView extends ListView{
	private MyAdapter adapter;
	/**
	 * Assigned on an order-mode info tap (even when the address cannot be selected) and on a
	 * red-point tap; never cleared here, so it can refer to an entry since removed from MyAddress.
	 */
	private JsonStructAddress curAddress;
	public AddressListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	private void init(){
		adapter = new MyAdapter(getContext());
		this.setAdapter(adapter);
	}
	public void notifyDataSetChanged() {
		adapter.notifyDataSetChanged();
	}
	public JsonStructAddress getCurAddress(){
		return curAddress;
	}
	/**
	 * Cached child views of one recycled row; onClick reads the address from each view's tag
	 * rather than from addressData.
	 */
	private static class ViewHolder{
		public TextView name;
		public TextView mobile;
		public TextView address;
		public View	 redPoint;
		public View	delete;
		public View edit;
		public ImageView selectImageView;
		public TextView canSelect;
		public JsonStructAddress addressData;
		private View infoView;
	}
	private class MyAdapter extends MyBaseAdapter implements View.OnClickListener{

		public MyAdapter(Context context) {
			super(context);
		}

		@Override
		public int getCount() {
			// Count and items are read from MyAddress at call time, so the list keeps no copy of
			// its own.
			return MyAddress.getInstance().getAdressCount();
		}

		@Override
		public Object getItem(int position) {
			return MyAddress.getInstance().getAddressList().datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			JsonStructAddress data = MyAddress.getInstance().getAddressList().datas.get(position);
			ViewHolder viewHolder;
			// A row is inflated once and then reused through the holder stored as its tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.address_list_item, null);
				viewHolder.address = (TextView) convertView.findViewById(R.id.address_address);
				viewHolder.delete = convertView.findViewById(R.id.address_delete);
				viewHolder.edit = convertView.findViewById(R.id.address_edit);
				viewHolder.mobile = (TextView) convertView.findViewById(R.id.address_mobile);
				viewHolder.name = (TextView) convertView.findViewById(R.id.address_name);
				viewHolder.redPoint = convertView.findViewById(R.id.red_point);
				viewHolder.selectImageView = (ImageView)(convertView.findViewById(R.id.cart_item_select));
				viewHolder.infoView = convertView.findViewById(R.id.address_list_item_info);
				viewHolder.canSelect =(TextView) convertView.findViewById(R.id.address_can_select);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.addressData = data;
			// Parts are joined with no separator, e.g. city "A", area "B", community "C", adderss
			// "D" shows "ABCD".
			viewHolder.address.setText(data.city+data.area + data.community + data.adderss);
			// Listeners and tags are set on every bind because a recycled row may have shown
			// another address.
			viewHolder.delete.setOnClickListener(this);
			viewHolder.edit.setOnClickListener(this);
			// Outside order mode canSelect's visibility is not touched, so it keeps what the
			// layout or an earlier bind set.
			if(AddressFragment.isFromOrder){
				if(data.can_select){
					viewHolder.canSelect.setVisibility(View.INVISIBLE);
				}else{
					viewHolder.canSelect.setVisibility(View.VISIBLE);
				}
			}
			viewHolder.infoView.setOnClickListener(this);
			viewHolder.infoView.setTag(data);
			viewHolder.edit.setTag(data);
			viewHolder.delete.setTag(data);
			viewHolder.mobile.setText(data.mobile);
			viewHolder.name.setText(data.name);
			viewHolder.redPoint.setOnClickListener(this);
			viewHolder.redPoint.setTag(data);
			
			// is_cur is updated by AddressFragment after set-default and delete replies.
			boolean isSelect = data.is_cur;
			if (isSelect) {
				viewHolder.selectImageView.setImageResource(R.drawable.purchase_car_checkon);
			} else {
				viewHolder.selectImageView.setImageResource(R.drawable.purchase_car_checkoff);
			}
			
			return convertView;
		}
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.address_list_item_info:
				// Outside the order flow a tap on the info area does nothing.
				if(AddressFragment.isFromOrder){
					curAddress = (JsonStructAddress)v.getTag();
					// A row with can_select false shows a one-button dialog and sends nothing,
					// though curAddress has already been set.
					if(curAddress.can_select){
						sendReqSetAddress(AddressListView.this.getContext(), curAddress.id);
					}else{
						DialogCreator.createOneBtnDialog(AddressListView.this.getContext(), "该地址与当前小区不符合，不可以选择。").show();
					}
				}
				break;
			case R.id.red_point:{
				JsonStructAddress address = (JsonStructAddress)v.getTag();
				sendSetDefaultAdress(AddressListView.this.getContext(), address);
				// Set before any reply arrives, so onPause reports it even if the server rejects
				// the request.
				curAddress = address;
				break;
			}
			case R.id.address_edit:{
				JsonStructAddress address = (JsonStructAddress)v.getTag();
				// NewAdressActivity reads "modifyAddress" and the fragment's constructor reads
				// "modifyAddressType", so both must be in place before startActivity.
				MyUser.getInstance().objMap.put("modifyAddress", address);
				MyUser.getInstance().objMap.put("modifyAddressType", NewAddressFragment.TYPE_MODIFY);
				Intent intent = new Intent(AddressListView.this.getContext(), NewAdressActivity.class);
				AddressListView.this.getContext().startActivity(intent);
				break;
			}
			case R.id.address_delete:{
				final JsonStructAddress address = (JsonStructAddress)v.getTag();
				// The delete request goes out only on confirmation; the local list changes when
				// AddressFragment gets the 30010 reply.
				DialogCreator.createTwoBtnDialog(AddressListView.this.getContext(), "您确定要删除此条收货地址吗？",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								sendDeleteAddress(address.id);
							}
						}).show();
				break;
			}
			default:
				break;
			}

		}
	}
	/**
	 * Static so any Context can submit it; the success reply is what makes AddressFragment finish.
	 */
	public static void sendReqSetAddress(Context context,String id){
		ClientCommand cc = new ClientCommand(ProtocolCMD.CMD_Set_Address_30012);
		cc.put("user_id", MyUser.getInstance().getUid());
		cc.put("id", id);
		cc.submit(context);
	}
	private void sendDeleteAddress(String id){
		ClientCommand cc = new ClientCommand(ProtocolCMD.CMD_Delete_Address_30010);
		cc.put("user_id", MyUser.getInstance().getUid());
		cc.put("id", id);
		cc.submit(getContext());
	}
	public static void sendSetDefaultAdress(Context context,JsonStructAddress address){
		ClientCommand cc = new ClientCommand(ProtocolCMD.CMD_Set_Default_Address_30018);
		cc.put("user_id", MyUser.getInstance().getUid());
		cc.put("id", address.id);
		cc.submit(context);
	}
}
