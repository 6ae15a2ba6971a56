/*
 * One dialog layout reused for the lottery rules, the prize list and the user's own prizes. The
 * constructor fills the text and wires the close button; a later setType call picks the title, the
 * button label and the empty-state panel.
 */
package com.alravia.award;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.alravia.util.Utilities;

import org.hpin.ics.lehuijia.R;

public class AwardRuleDialog extends Dialog implements View.OnClickListener {

	/**
	 * Type values for setType; any value other than My or Reward gets the rule title and label.
	 */
	public static final int Rule = 1;
	public static final int Reward = 2;
	public static final int My = 3;
	
	private String describe;

	public AwardRuleDialog(Context context, String describe) {
		super(context, R.style.Theme_dialog_black);
		setContentView(R.layout.award_rule_layout);
		this.describe = describe;
		initUI(describe);
		// Neither back nor outside taps close it; only the button wired in initUI does.
		setCancelable(false);
	}
	
	public void setType(int type) {
		TextView tv = (TextView) findViewById(R.id.award_title_tv);
		TextView btnTv = (TextView) findViewById(R.id.award_rule_btn_tv1);
		// Only the My type can show the empty panel; for every other type it is hidden.
		boolean hasContent = true;
		if(type == My) {
			tv.setText(R.string.my_award);
			btnTv.setText(R.string.all_right);
			hasContent = !Utilities.isEmpty(describe);
		}else if(type == Reward){
			btnTv.setText(R.string.all_right);
			tv.setText(R.string.award_list);
		}else{
			btnTv.setText(R.string.know);
			tv.setText(R.string.award_rule);
		}
		
		if (hasContent){
			findViewById(R.id.award_my_no_layout).setVisibility(View.GONE);
		}else{
			findViewById(R.id.award_my_no_layout).setVisibility(View.VISIBLE);
		}
		
	}

	void initUI(String describe) {
		View cancel = findViewById(R.id.award_rule_btn_tv);
		cancel.setOnClickListener(this);

		TextView tv = (TextView) findViewById(R.id.awrad_rule_tv);
		tv.setText(describe);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.award_rule_btn_tv:
			dismiss();
			break;
		}
	}
}
