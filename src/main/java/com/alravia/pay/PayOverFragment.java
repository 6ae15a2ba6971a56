/*
 * Shows the result screen after a payment. It reads the success flag, order number and amount that
 * the payment code left in MyUser's shared map. The title switches to the failure text when the
 * flag is false, and the confirm button closes the host activity.
 */
package com.alravia.pay;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alravia.data.MyUser;
import com.alravia.ui.BaseFragment;

import org.hpin.ics.lehuijia.R;

public class PayOverFragment extends BaseFragment {

	private boolean isSuccess;
	private String orderNum;
	private String orderMoney;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		myView = inflater.inflate(R.layout.pay_over_layout, null);
		initView();
		return myView;
	}
	
	private void initView(){
		// If no payment result was stored, no text is filled in and the confirm button gets no
		// listener.
		if(MyUser.getInstance().objMap.containsKey("isPaySuccess")){
			// The cast expects a Boolean under this key; a null value would throw when unboxed.
			isSuccess = (Boolean) MyUser.getInstance().objMap.get("isPaySuccess");
			orderNum = (String) MyUser.getInstance().objMap.get("orderNum");
			orderMoney = (String) MyUser.getInstance().objMap.get("orderMoney");
			
			if(!isSuccess){
				TextView payOver = (TextView) myView.findViewById(R.id.address_new_title);
				payOver.setText(R.string.pay_fail);
			}
			
			TextView orderNumText = (TextView) myView.findViewById(R.id.pay_over_order_num);
			orderNumText.setText(orderNum);
			
			TextView orderMoneyText = (TextView) myView.findViewById(R.id.pay_over_order_money);
			orderMoneyText.setText(orderMoney);
			
			View confrimView = myView.findViewById(R.id.address_save);
			confrimView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					getActivity().finish();
				}
			});
			
		}
	}
}
