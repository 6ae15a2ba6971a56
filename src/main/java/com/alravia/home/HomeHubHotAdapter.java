/*
 * Lists hub posts as tiles, each with the first image of the post and its text. setData stores the
 * list and caches its size, and getCount and getPosition both read that size. getView maps each
 * adapter position to a list index through getPosition and binds that post into a recycled row. A
 * row's click listener is attached only when the row is first inflated. On a tap it reads the
 * holder's current post from the view tag, so a recycled row opens the post it now shows.
 */
package com.alravia.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alravia.hub.HubHelper;
import com.alravia.net.protocol.JsonStructHubPost;
import com.alravia.util.UMengHelper;
import com.alravia.util.Utilities;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

import org.hpin.ics.lehuijia.R;

public class HomeHubHotAdapter extends BaseAdapter {
    
	/**
	 * Used to inflate rows and to start the detail screen on a tap.
	 */
	private Context context;
	
	private ImageLoader imageLoader;
	private boolean isInfiniteLoop;
	private int size;
	/**
	 * Shows a stub drawable while an image loads, and caches images on disk but not in memory.
	 */
	private DisplayImageOptions options;
	private List<JsonStructHubPost> mList;

	public HomeHubHotAdapter(Context context) {
		this.context = context;
		imageLoader = ImageLoader.getInstance();
		isInfiniteLoop = false;
		options = new DisplayImageOptions.Builder()
        .showStubImage(R.drawable.lording)
        .cacheInMemory(false)
        .cacheOnDisc(true)
        .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
        .build();
	}

	/**
	 * With more than one post and looping on, this reports Integer.MAX_VALUE so the list seems
	 * endless; otherwise it reports the real size.
	 */
	@Override
	public int getCount() {
		// Infinite loop
		return size >1 ? isInfiniteLoop ?Integer.MAX_VALUE:size:size;
	}

	/**
	 * Maps an adapter position to an index in the post list.
	 */
	private int getPosition(int position) {
		// With size 0 every position maps to 0, which avoids a modulo by zero.
		if(size > 0) {
			// In loop mode, size 4 and position 10 give index 2.
			return isInfiniteLoop ? position % size : position;
		}else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup container) {
		ViewHolder holder ;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.home_hub_hot_tip_item, null);
			holder = new ViewHolder(view);
			view.setTag(holder);
			
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The holder is read from the tapped view rather than captured, because the
					// row is reused for other positions.
					ViewHolder _holder = (ViewHolder) v.getTag();
					if (_holder != null && _holder.data != null) {
						UMengHelper.clickEvent(context, "UM_SYCCL");
						HubHelper.gotoHubDetail(context, _holder.data, _holder.data._id, false);
					}
				}
			});
		}else {
			holder = (ViewHolder) view.getTag();
		}
		// The mapped index is checked against the live list, so a row left over from larger data
		// shows its old contents instead of throwing.
		position = getPosition(position);
		if (holder != null && mList != null && mList.size() > position) {
			
			JsonStructHubPost data = mList.get(position);
			holder.data = data;
			if (data != null) {
				String imgUrl = null;
				if (data.images != null && data.images.size() > 0) {
					imgUrl = data.images.get(0).url;
				}
				// If no image URL is found, the photo view is hidden and the background view is
				// shown in its place.
				if (!Utilities.isEmpty(imgUrl)) {
					  imageLoader.displayImage(imgUrl, holder.imageView, options);
					  holder.imageView.setVisibility(View.VISIBLE);
					  holder.bgimageView.setVisibility(View.INVISIBLE);
				}else {
					holder.imageView.setVisibility(View.INVISIBLE);
					holder.bgimageView.setVisibility(View.VISIBLE);
				}
			  holder.textView.setText(data.text);
			}
		}
		
		return view;
	}

	private class ViewHolder {
		JsonStructHubPost data;
		ImageView imageView;
		ImageView bgimageView;
		TextView textView;

		public ViewHolder(View view) {
			imageView = (ImageView) view.findViewById(R.id.home_hot_tips_img);
			bgimageView = (ImageView) view.findViewById(R.id.home_hot_tips_img_bg);
			textView = (TextView) view.findViewById(R.id.home_hot_tips_text);
		} 
	} 
	public HomeHubHotAdapter setInfiniteLoop(boolean isInfiniteLoop) {
		return this;
	}
	
	/**
	 * Call this before the adapter is displayed or refreshed, since size is cached here and not
	 * recomputed from the list later.
	 */
	public void setData(List<JsonStructHubPost> list) {
		this.mList = list;
		if (mList != null) {
			size = mList.size();
		}else {
			size = 0;
		}
	}

	public boolean isInfiniteLoop() {
		return isInfiniteLoop;
	}

	public int getSize() {
		return size;
	}
}
