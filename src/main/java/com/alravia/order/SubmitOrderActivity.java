/*
 * Hosts one fragment chosen from the orderInfoType value that other screens leave in the shared
 * MyUser object map. The submit type gets the submit-order fragment and the explain type gets the
 * explanation fragment. Any other value, including a missing key read as 0, gets the order detail
 * fragment.
 */
package com.alravia.order;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.alravia.data.MyUser;
import com.alravia.ui.BaseActivity;

import org.hpin.ics.lehuijia.R;

public class SubmitOrderActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_submit_order);
		
		initUI();
	}

	private void initUI() {
		FragmentManager fm = this.getFragmentManager();
		FragmentTransaction fragmentTransaction = fm.beginTransaction();
		
		int type = 0;
		if(MyUser.getInstance().objMap.containsKey("orderInfoType")){
			type = (Integer) MyUser.getInstance().getObjectAndClean("orderInfoType");
		}
		Fragment f = null;
		if(type == OrderHelper.TYPE_SUBMIT){
			// 提交订单
			f = new SubmitOrderFregment();
		}else if(type == OrderHelper.TYPE_Explain){
			// 说明界面
			f = new ExplainFragment();
		}else{
			// The detail path puts the type back under the same key after getObjectAndClean read
			// it, storing 0 when the key was absent.
			MyUser.getInstance().objMap.put("orderInfoType",type);
		    // 订单详情
			f = new OrderDetailFregment();
		}
		
		if(f != null){
			fragmentTransaction.add(R.id.id_content, f);
		}
		fragmentTransaction.commit();
		
	}
	
	
	
}
