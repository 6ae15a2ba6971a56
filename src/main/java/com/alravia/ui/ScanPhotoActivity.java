/*
 * Full-screen photo pager fed from the shared MyUser object map: a list of image URIs under
 * "scanPhoto", or else a list of bitmaps under "scanPhotoBMP", plus a start index under
 * "scanPhotoIdx". onCreate builds the views first, then reads and clears those entries. It hands
 * the chosen list to the inner pager adapter through refesh, which also sets the start page and
 * the "(n/total)" counter. The page listener keeps the counter in step while swiping, and the
 * activity closes itself when neither list has items.
 */
package com.alravia.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alravia.data.MyUser;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

import org.hpin.ics.lehuijia.R;
import uk.co.senab.photoview.PhotoView;

public class ScanPhotoActivity extends BaseActivity {

	private ViewPager mViewPager;

	/**
	 * Used by the adapter for URI pages: a loading drawable stands in while loading and for empty
	 * URIs, and images are cached on disk only.
	 */
	private DisplayImageOptions options;

	private TextView pagerTv;

	private List<String> currentPhotos;

	private List<Bitmap> showBmps;

	SamplePagerAdapter samplePagerAdapter;

	/**
	 * Size of the list being shown; only refesh sets it and the page listener reads it, so it
	 * stays 0 when nothing is shown.
	 */
	int total = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scan_photo);
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.lording)
				.showImageForEmptyUri(R.drawable.lording).cacheInMemory(false).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();

		// Runs before the map is read, so the adapter starts with a null list and refesh must
		// supply the data.
		initView();
		currentPhotos = (List<String>) MyUser.getInstance().objMap.get("scanPhoto");
		Integer selectedidx = (Integer) MyUser.getInstance().objMap.get("scanPhotoIdx");
		if (selectedidx == null) {
			selectedidx = 0;
		}
		// Clearing these entries keeps a later opening from showing this same set again.
		MyUser.getInstance().objMap.put("scanPhoto", null);
		MyUser.getInstance().objMap.put("scanPhotoIdx", null);
		showBmps = (List<Bitmap>) MyUser.getInstance().getObjectAndClean("scanPhotoBMP");
		refesh(selectedidx);
		// With nothing to show, refesh has already raised its toast and total is still 0.
		if (total == 0) {
			this.finish();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * URIs take priority over bitmaps, and an index past the end falls back to the first page;
	 * e.g. index 5 with 3 photos shows "(1/3)" on page 0.
	 */
	private void refesh(int selectedidx) {
		if (currentPhotos != null && currentPhotos.size() > 0) {
			total = currentPhotos.size();
			if (selectedidx >= total) {
				selectedidx = 0;
			}
			pagerTv.setText("(" + (selectedidx + 1) + "/" + total + ")");
			samplePagerAdapter.setData(currentPhotos);
			samplePagerAdapter.notifyDataSetChanged();
			mViewPager.setCurrentItem(selectedidx);
		} else if (showBmps != null && showBmps.size() > 0) {
			total = showBmps.size();
			if (selectedidx >= total) {
				selectedidx = 0;
			}
			pagerTv.setText("(" + (selectedidx + 1) + "/" + total + ")");
			samplePagerAdapter.setBitmaps(showBmps);
			samplePagerAdapter.notifyDataSetChanged();
			mViewPager.setCurrentItem(selectedidx);

		} else {
			Toast.makeText(this, "没有更多图片了", Toast.LENGTH_SHORT).show();
		}

	}

	private void initView() {
		pagerTv = (TextView) findViewById(R.id.pager);
		mViewPager = (HackyViewPager) findViewById(R.id.viewPager);
		samplePagerAdapter = new SamplePagerAdapter(currentPhotos);
		mViewPager.setAdapter(samplePagerAdapter);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				pagerTv.setText("(" + (position + 1) + "/" + total + ")");
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

	}

	/**
	 * Creates one zoomable PhotoView per page from whichever list is set, checking URIs first in
	 * both getCount and instantiateItem.
	 */
	class SamplePagerAdapter extends PagerAdapter {

		List<String> picsPhotos;

		List<Bitmap> picBmps;

		public SamplePagerAdapter(List<String> photos) {
			this.picsPhotos = photos;
		}
		@Override
		public int getCount() {
			if (picsPhotos != null) {
				return picsPhotos.size();
			} else if (picBmps != null) {
				return picBmps.size();
			} else {
				return 0;
			}

		}

		public void setData(List<String> picsPhotos) {
			this.picsPhotos = picsPhotos;
		}

		public void setBitmaps(List<Bitmap> picBmps) {
			this.picBmps = picBmps;
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			PhotoView photoView = new PhotoView(container.getContext());
			if (picsPhotos != null) {
				// URI pages load asynchronously through the shared ImageLoader using the
				// activity's options.
				ImageLoader.getInstance().displayImage(picsPhotos.get(position), photoView, options);
			} else if (picBmps != null) {
				photoView.setImageBitmap(picBmps.get(position));
			}

			container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

			return photoView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}

}
