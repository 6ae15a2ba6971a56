/*
 * Blank screen shown when no community is chosen. Tapping the click area sets a flag in MyUser,
 * opens SelectCommunityActivity through MainTabActivity.instance and closes this screen. The back
 * key is swallowed.
 */
package com.alravia.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.alravia.address.SelectCommunityActivity;
import com.alravia.data.MyUser;
import com.alravia.ui.BaseActivity;

import org.hpin.ics.lehuijia.R;

public class UnSelectCommunityActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_un_login_blank);
		View view = findViewById(R.id.click_layout);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flag stored in MyUser so that later screens can tell they were reached from this
				// blank screen.
				MyUser.getInstance().put("isFromUnloginToSelectCommunity", true);
				Intent intent = new Intent(MainTabActivity.instance,
						SelectCommunityActivity.class);
				MainTabActivity.instance.startActivity(intent);
				finish();
			}
		});
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Consuming the back-key release means this screen can only be left through the click
			// area.
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

}
