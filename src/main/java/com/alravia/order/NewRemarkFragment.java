/*
 * Edits an order remark. The field is prefilled from a value stored in MyUser under "oldRemark".
 * On save, the text goes into MyUser's objMap under "remark" and the activity finishes, so the
 * caller reads the result from that map.
 */
package com.alravia.order;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.alravia.data.MyUser;
import com.alravia.ui.BaseFragment;
import com.alravia.util.Utilities;

import org.hpin.ics.lehuijia.R;

public class NewRemarkFragment extends BaseFragment implements
		View.OnClickListener {
	private EditText remarkEt;
	private String oldRemark;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		myView = inflater.inflate(R.layout.order_new_remark, null);
		oldRemark = ((String) MyUser.getInstance().getObjectAndClean("oldRemark"));
		initView();
		initGoBack();
		return myView;
	}

	private void initView() {
		View saveText = myView.findViewById(R.id.address_save);
		saveText.setOnClickListener(this);
		View saveBtn = myView.findViewById(R.id.btn_click_layout);
		saveBtn.setOnClickListener(this);
		remarkEt = (EditText)myView.findViewById(R.id.address_receive_et);
		if(!Utilities.isEmpty(oldRemark)){
			remarkEt.setText(oldRemark);
			// Places the cursor after the prefilled text.
			remarkEt.setSelection(oldRemark.length());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The save text and the save button do the same thing: close the keyboard, then save.
		case R.id.btn_click_layout:
		case R.id.address_save:
			Utilities.closeInputMethod(remarkEt);
			saveRemark();
			break;
		default:break;
		}
	}

	private void saveRemark() {
		String remark = remarkEt.getText().toString();
		// Empty input stores the input_remark_tips string as the remark instead of an empty value.
		if(remark != null && remark.length() >0){
			MyUser.getInstance().objMap
			.put("remark", remark);
		}else{
			String remarkTip = getResources().getString(R.string.input_remark_tips);
			MyUser.getInstance().objMap
			.put("remark", remarkTip);
		}
		
		getActivity().finish();
	}
}
