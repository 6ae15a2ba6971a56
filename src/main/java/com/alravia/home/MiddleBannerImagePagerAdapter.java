/*
 * Turns the banner images of a Json_60001_S response into item views, each loading its picture
 * and, when tapped, passing its banner to HomeBannerHelper. setData fixes the item count. getView
 * and the click handler both map a position to an image index through getPosition and check it
 * against the list again.
 */
package com.alravia.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.alravia.net.protocol.JsonStructBanner;
import com.alravia.net.protocol.Json_60001_S;
import com.alravia.util.UMengHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import org.hpin.ics.lehuijia.R;

/**
 * <p>
 * 首页广告banner
 * 
 */
public class MiddleBannerImagePagerAdapter extends BaseAdapter{

	private Context context;

	private boolean isInfiniteLoop;
	private int size;
	private Json_60001_S json_60001_S;
	private DisplayImageOptions options;
	
	public MiddleBannerImagePagerAdapter(Context context) {
		this.context = context;
		imageLoader = ImageLoader.getInstance();
		// Nothing changes this later: setInfiniteLoop ignores its argument.
		isInfiniteLoop = false;
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.lording).cacheInMemory(false)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheOnDisc(true).build();
	}

    /**
     * This maps an adapter position to an image index. With looping, size 3 and position 7 give
     * index 1; without looping, the position is used unchanged.
     */
    private int getPosition(int position) {

        return isInfiniteLoop ? position % size : position;
    }
    
    public void setData(Json_60001_S json_60001_S) {
    	this.json_60001_S = json_60001_S;
    	if(json_60001_S != null && json_60001_S.data != null && json_60001_S.data.images != null) {
    		// size is cached here, so it reflects the list only as of the last setData call. A
    		// null response, data or image list gives a size of 0.
    		size = json_60001_S.data.images.size();
    	}else {
    		size = 0;
    	}
    	
    }

    public boolean isInfiniteLoop() {
        return isInfiniteLoop;
    }
    
	@Override
	public int getCount() {
		// An empty or single-image list reports its real size; only lists of two or more could
		// report the looped count.
		return size > 1 ? (isInfiniteLoop ? Integer.MAX_VALUE : size) : size;
	}
	
	public int getSize() {
		return size;
	}


	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	private class ViewHolder {
		ImageView imageView;
	}
	private ImageLoader imageLoader;
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Item views are recycled through a ViewHolder, so the ImageView lookup happens once per
		// inflated view.
		if(convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.home_top_banner_item, null);
			holder.imageView = (ImageView)convertView.findViewById(R.id.home_top_banner_iv);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		if(json_60001_S != null && json_60001_S.data != null && json_60001_S.data.images != null) {
			// A position outside the image list leaves the view showing whatever it held before.
			if(getPosition(position) >= 0 && json_60001_S.data.images.size() > getPosition(position)) {
				if(holder != null) {
					JsonStructBanner data = json_60001_S.data.images.get(getPosition(position));
					imageLoader.displayImage(data.pic_url, holder.imageView, options);
					holder.imageView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// The list is checked again when clicked, because setData may have
							// replaced it after the view was bound.
							if(json_60001_S != null && json_60001_S.data != null && json_60001_S.data.images != null) {
								if(json_60001_S.data.images.size() > getPosition(position)) {
									JsonStructBanner data = json_60001_S.data.images.get(getPosition(position));
									if(data != null) {
										// The image index is logged as a UM_SYAD click event
										// before the banner is opened.
										UMengHelper.clickEvent(context, "UM_SYAD", getPosition(position));
										HomeBannerHelper.onBannerClick(context, data);
									}
								}
								
							}
						}
					});
				}
			}
		}
		
		
		return convertView;
	}
	
    public MiddleBannerImagePagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
		return this;
    }

}
