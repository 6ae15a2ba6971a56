/*
 * Shows one page of the first-run guide. The layout id travels through the fragment arguments and
 * is inflated in onCreateView. If that layout holds a start button, tapping it opens the main tab
 * screen and finishes the host activity.
 */
package com.alravia.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alravia.home.MainTabActivity;

import org.hpin.ics.lehuijia.R;

/**
 * 引导页面
 */
public class GuideFragment extends Fragment {

	private int layoutID;
	private View view = null;

	public GuideFragment() {
	}

	public GuideFragment(int layoutID) {
		this.layoutID = layoutID;
		// 重建时框架用无参构造, 布局 id 从参数里取回
		Bundle args = new Bundle();
		args.putInt("layoutID", layoutID);
		setArguments(args);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reads the id from the arguments rather than the field, so a fragment rebuilt through the
		// no-argument constructor still finds its layout; this relies on the int constructor
		// having set them.
		layoutID = getArguments().getInt("layoutID");
		view = inflater.inflate(layoutID, null);
		initBtn();
		return view;
	}

	private void initBtn() {
		View btn = view.findViewById(R.id.id_start);
		// Only layouts that contain id_start get a click action; the other guide pages just
		// display.
		if (btn != null) {
			btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), MainTabActivity.class);
                    getActivity().startActivity(intent);
					getActivity().finish();
				}
			});
		}
	}
}
