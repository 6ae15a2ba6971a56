/*
 * Shows the guide pages in a ViewPager whose pages come from GuidePagerAdapter. It extends
 * FragmentActivity rather than BaseActivity, so ActivityManager never lists it.
 */
package com.alravia.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import org.hpin.ics.lehuijia.R;

/**
 * 首次启动的引导页; 最后一页的 id_start 进入 MainTabActivity (见 GuideFragment)
 */
public class GuideActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);

		ViewPager viewPager = (ViewPager) findViewById(R.id.guide_viewpager);
		viewPager.setAdapter(new GuidePagerAdapter(getSupportFragmentManager()));
	}
}
