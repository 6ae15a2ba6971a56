/*
 * Feeds the guide pager three pages in a fixed order, each a new GuideFragment built from one
 * layout id in the list filled at construction.
 */
package com.alravia.app;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.hpin.ics.lehuijia.R;

class GuidePagerAdapter extends FragmentPagerAdapter {

	List<Integer> layouts = null;

	public GuidePagerAdapter(FragmentManager fm) {
		super(fm);
		init();
	}

	private void init() {
		layouts = new ArrayList<Integer>();
		layouts.add(R.layout.guide_layout_1);
		layouts.add(R.layout.guide_layout_2);
		layouts.add(R.layout.guide_layout_3);
	}

	@Override
	public Fragment getItem(int position) {
		// position runs from 0 to getCount()-1, so position 2 maps to guide_layout_3.
		int id = layouts.get(position);
		return new GuideFragment(id);
	}

	@Override
	public int getCount() {
		return layouts.size();
	}
}
