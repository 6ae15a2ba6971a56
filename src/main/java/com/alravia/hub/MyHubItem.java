/*
 * A row view for one hub: icon, name, description, a new-topics badge, and either an arrow or an
 * action button that asks HubHelper to join or leave the hub. setIsAdd chooses which of the two
 * icons is visible, and setData binds the hub and redraws the row. initData then adjusts the
 * action icon and its visibility from the hub's attention and is_canceled flags, which can
 * override what setIsAdd showed.
 */
package com.alravia.hub;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alravia.net.protocol.JsonStructHub;
import com.alravia.ui.CircularImage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import org.hpin.ics.lehuijia.R;

public class MyHubItem extends LinearLayout implements View.OnClickListener {

	/**
	 * Kept so that initData can show the add button again after an earlier bind made it invisible.
	 */
	private boolean isTypeAdd;
	private Context mContext;
	private TextView nameTv;
	private TextView desTv;
	private TextView newTv;
	private ImageView addIv;
	private ImageView arrorIv;
	private CircularImage headIv;

	private JsonStructHub mHubData;
	private DisplayImageOptions options;

	public MyHubItem(Context context) {
		super(context);
		initView(context);
	}

	public MyHubItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	// 设置item 是添加按钮还是进入按钮
	public void setIsAdd(boolean isAdd) {
		isTypeAdd = isAdd;
		if (isAdd) {
			addIv.setVisibility(View.VISIBLE);
			arrorIv.setVisibility(View.GONE);
		} else {
			addIv.setVisibility(View.GONE);
			arrorIv.setVisibility(View.VISIBLE);
		}
	}

	public void setData(JsonStructHub hubData) {
		mHubData = hubData;
		initData();
	}

	public JsonStructHub getData() {
		return mHubData;
	}

	private void initView(Context context) {
		mContext = context;
		// Inflated with a null parent and then added, so the root's own layout_ attributes are
		// dropped and this LinearLayout's default parameters apply.
		View view = LayoutInflater.from(mContext).inflate(R.layout.hub_my_item, null);
		addView(view);
		nameTv = (TextView) view.findViewById(R.id.hub_name_tv);
		desTv = (TextView) view.findViewById(R.id.hub_des_tv);
		newTv = (TextView) view.findViewById(R.id.hub_new_tv);
		headIv = (CircularImage) view.findViewById(R.id.hub_logo_img);
		arrorIv = (ImageView) view.findViewById(R.id.hub_my_item_arror);
		addIv = (ImageView) view.findViewById(R.id.hub_my_item_add_iv);
		addIv.setOnClickListener(this);
		// The badge stays hidden until data with new topics is bound.
		newTv.setVisibility(View.GONE);
		// IN_SAMPLE_INT makes the loader downsample by a whole-number factor when decoding. Images
		// are cached on disk only.
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.lording) // 加载图片时的图片
				.showImageForEmptyUri(R.drawable.lording) // 没有图片资源时的默认图片
				.showImageOnFail(R.drawable.lording) // 加载失败时的图片
				.cacheInMemory(false) // 不启用内存缓存
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.cacheOnDisc(true).build();// 启用外存缓存
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hub_my_item_add_iv: {
			// A followed hub triggers a leave request and an unfollowed one a join request.
			// mHubData must have been set before the button can be tapped.
			if (mHubData.attention) {
				HubHelper.requestDelHub(mContext, mHubData._id);
			} else {
				HubHelper.requestAddHub(mContext, mHubData._id);
			}
			break;
		}
		}
	}

	private void initData() {
		if (mHubData != null) {
			nameTv.setText(mHubData.name);
			desTv.setText(mHubData.text);
			// A count of 3, for example, is formatted into the hub_new_tip string. A count of zero
			// or less uses INVISIBLE, which keeps the badge's space, unlike the GONE set in
			// initView.
			if (mHubData.new_topics_count > 0) {
				newTv.setVisibility(View.VISIBLE);
				String str = mContext.getString(R.string.hub_new_tip);
				newTv.setText(String.format(str, mHubData.new_topics_count));
			} else {
				newTv.setVisibility(View.INVISIBLE);
			}
			ImageLoader.getInstance().displayImage(mHubData.icon, headIv, options);
			if (isTypeAdd) {
				addIv.setVisibility(View.VISIBLE);
			}
			// Three cases: followed and cancelable shows the exit icon, not followed shows the add
			// icon, and followed but not cancelable (attention=true, is_canceled=false) hides the
			// button even in add mode.
			if (mHubData.is_canceled && mHubData.attention) {
				addIv.setImageResource(R.drawable.exit);
			} else if (!mHubData.attention) {
				addIv.setImageResource(R.drawable.add);
			} else {
				addIv.setVisibility(View.INVISIBLE);
			}
		}
	}
}
