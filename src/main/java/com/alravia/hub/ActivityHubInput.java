/*
 * Hosts either the hub send screen or the hub detail screen, chosen by "hubType" in MyUser.objMap.
 * It passes emoji-panel taps and backspaces into that fragment's EmojiconEditText, which it looks
 * up on the first emoji event. Activity results that are not cancelled go to HubSendFragement
 * only.
 */
package com.alravia.hub;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alravia.data.MyUser;
import com.alravia.ui.BaseFragmentActivity;
import com.ralvalor.bean.emojicon.Emojicon;
import com.ralvalor.view.emojicon.EmojiconEditText;
import com.ralvalor.view.emojicon.EmojiconsFragment;
import com.ralvalor.view.emojicon.OnEmojiconClickedListener;

import org.hpin.ics.lehuijia.R;

public class ActivityHubInput extends BaseFragmentActivity implements
		EmojiconsFragment.OnEmojiconBackspaceClickedListener, OnEmojiconClickedListener {
	// page type
	public static final int HubSend = 2;
	public static final int HubDetail = 3;
	private Fragment fragment;
	private EmojiconEditText inputEt;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist);
		final FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		fragment = null;

		Integer type = (Integer) MyUser.getInstance().objMap.get("hubType");
		if (savedInstanceState != null) {
			// recreated: the FragmentManager has put the earlier fragment back
			fragment = fragmentManager.findFragmentById(R.id.id_content);
		} else if (type != null && type == HubSend) {
			fragment = new HubSendFragement();
		} else if (type != null && type == HubDetail) {
			fragment = new HubDetailFragement();
		}
		if (fragment != null && savedInstanceState == null) {
			transaction.add(R.id.id_content, fragment);
			transaction.show(fragment);
		}
		transaction.commit();
	}

	@Override
	public void onEmojiconBackspaceClicked(View v) {
		initEmojiView();
		if (inputEt == null) {
			return;
		}
		EmojiconsFragment.backspace(inputEt);
	}

	private void initEmojiView() {
		// The edit text is looked up once and cached; if the fragment returns null, the lookup is
		// tried again on the next emoji event.
		if (inputEt == null && fragment != null) {
			if (fragment instanceof HubDetailFragement) {
				inputEt = ((HubDetailFragement) fragment)
						.getEmojiiconEditText();
			} else if (fragment instanceof HubSendFragement) {
				inputEt = ((HubSendFragement) fragment).getEmojiiconEditText();
			}
		}
	}

	@Override
	public void onEmojiconClicked(Emojicon emojicon) {
		initEmojiView();
		if (inputEt == null) {
			return;
		}
		EmojiconsFragment.input(inputEt, emojicon);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Cancelled results are dropped, and only HubSendFragement receives the rest; super is
		// called in every case.
		if (resultCode != Activity.RESULT_CANCELED) {
			if (fragment != null) {
				if (fragment instanceof HubSendFragement) {
					((HubSendFragement) fragment).onActivityResult(
							requestCode, data);
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
