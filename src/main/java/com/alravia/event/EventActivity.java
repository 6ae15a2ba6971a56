/*
 * Hosts one event fragment in R.id.id_content, chosen by a type code that the static launchers put
 * into the shared MyUser object map before starting the activity. initUI reads the "EventType"
 * entry and clears it with getObjectAndClean, so a later launch with no type falls back to
 * EventFragment. The other entries (action_id and the community id and name) stay in the map and
 * are not read here.
 */
package com.alravia.event;

import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alravia.data.MyUser;
import com.alravia.event.signup.ChangeCommunityFragement;
import com.alravia.event.signup.SignUpEventFragement;
import com.alravia.event.signup.ZCEventFregment;
import com.alravia.ui.BaseActivity;
import com.alravia.ui.BaseFragment;

import org.hpin.ics.lehuijia.R;

public class EventActivity extends BaseActivity {
	/**
	 * Type codes stored under "EventType". The switch in initUI maps each one to its fragment.
	 */
	private static final int ZhongchouType = 1;
	private static final int BaomingType = 2;
	private static final int ChangeCommunityType = 3;
	private BaseFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address);
		// After the activity is recreated, the fragment manager restores the fragment it already
		// added, so adding it again would stack a second copy.
		if (savedInstanceState == null) {
			initUI();
		}
	}

	private void initUI() {

		// With no "EventType" key, the plain EventFragment is shown. An unknown type leaves
		// fragment null, and then no fragment is added.
		if (MyUser.getInstance().objMap.containsKey("EventType")) {
			// The launchers store an int, which is autoboxed to Integer, so this cast matches what
			// they put.
			int eventType = (Integer) MyUser.getInstance().getObjectAndClean("EventType");
			switch (eventType) {
			case ZhongchouType:
				fragment = new ZCEventFregment();
				break;
			case BaomingType:
				fragment = new SignUpEventFragement();
				break;
			case ChangeCommunityType:
				fragment = new ChangeCommunityFragement();
				break;
			}
		} else {
			fragment = new EventFragment();
		}
		if (fragment != null) {
			FragmentTransaction mTransaction = getFragmentManager().beginTransaction();
			mTransaction.add(R.id.id_content, fragment);
			mTransaction.commit();
		}

	}

	/**
	 * The map entries must be in place before startActivity, because initUI reads them during
	 * onCreate.
	 */
	public static void toZhongchou(Context context, int actionId) {
		MyUser.getInstance().put("EventType", ZhongchouType);
		MyUser.getInstance().put("action_id", actionId);
		context.startActivity(new Intent(context, EventActivity.class));
	}

	public static void toBaoming(Context context, int actionId) {
		MyUser.getInstance().put("EventType", BaomingType);
		MyUser.getInstance().put("action_id", actionId);
		context.startActivity(new Intent(context, EventActivity.class));
	}

	public static void toChangeCommunity(Context context, int communityId, String communityName) {
		MyUser.getInstance().put("EventType", ChangeCommunityType);
		MyUser.getInstance().put("EventChangeCommunityId", communityId);
		MyUser.getInstance().put("EventChangeCommunityName", communityName);
		context.startActivity(new Intent(context, EventActivity.class));
	}

}
