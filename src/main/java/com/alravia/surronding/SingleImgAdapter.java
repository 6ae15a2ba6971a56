/*
 * Adapter that shows a list of image URLs as full-size ImageViews loaded through the shared
 * ImageLoader, and opens the photo viewer at the tapped index. setData stores the list and caches
 * its size. getCount and getPosition read that cached size, so setData has to be called again
 * after the list changes. In infinite-loop mode the count becomes Integer.MAX_VALUE and positions
 * wrap modulo the size.
 */
package com.alravia.surronding;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alravia.home.MainTabActivity;
import com.alravia.ui.MyBaseAdapter;
import com.alravia.util.Utilities;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class SingleImgAdapter extends MyBaseAdapter {
  
    private boolean isInfiniteLoop;
    private List<String> images;
    private int size;
    private Context context;
  
    public SingleImgAdapter(Context context) {
        super(context);
        this.context = context;
        this.isInfiniteLoop = false;
    }
    
    /**
     * A null list gives size 0, so getCount returns 0 and no view is requested.
     */
    public void setData(final List<String> imgs)
    {
    	images = imgs;
    	if(images != null)
    		size = images.size();
    	else
    		size = 0;
    }
  
    /**
     * Example: with 3 images the count is 3 when looping is off and Integer.MAX_VALUE when it is
     * on; with a null or empty list it is 0.
     */
    @Override
    public int getCount() {
        // Infinite loop
        return images != null && images.size() != 0 ? (isInfiniteLoop ? Integer.MAX_VALUE : size) : 0;
    }
    
    /**
     * Example in loop mode: position 7 with size 3 maps to index 1.
     */
    private int getPosition(int position) {
        return isInfiniteLoop ? position % size : position;
    }
    
    @Override
    public View getView(final int position, View view, ViewGroup container) {
        ImageView imageView;
        // Only new views get the fill-parent layout and FIT_XY scaling; recycled views already
        // have them.
        if (view == null) {
        	imageView = new ImageView(context);
        	view = imageView;
        	imageView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT));
        	imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        } else {
            imageView = (ImageView) view;
        }
        ImageLoader.getInstance().displayImage(images.get(getPosition(position)), imageView, MainTabActivity.instance.options);
        // A new listener is set on every bind, because recycled views must open the index of their
        // current position.
        imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int pos = getPosition(position);
				// This check is still needed because the list can change between bind and tap.
				if(images != null && images.size() > pos && pos >= 0)
				{
					Utilities.gotoScanPhoto(context, pos, images);
				}
			}
		});
        
        return view;
    }
    /**
     * @return the isInfiniteLoop
     */
    public boolean isInfiniteLoop() {
        return isInfiniteLoop;
    }
  
    public SingleImgAdapter setInfiniteLoop(boolean isInfiniteLoop) {
        return this;
    }

	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not the URL.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
