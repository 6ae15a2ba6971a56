/*
 * Abstract list adapter base that gives subclasses a layout inflater and image-loading options,
 * both built once in the constructor.
 */
package com.alravia.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import org.hpin.ics.lehuijia.R;

public abstract class MyBaseAdapter extends BaseAdapter {
	protected LayoutInflater inflater;
	protected DisplayImageOptions options;

	public MyBaseAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
		// While loading, images show a stub drawable. They are cached on disk but not in memory,
		// and decoded with a whole-number sampling factor.
		this.options = new DisplayImageOptions.Builder().showStubImage(R.drawable.test_mid_banner)
				.cacheInMemory(false).imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheOnDisc(true).build();
	}
}
