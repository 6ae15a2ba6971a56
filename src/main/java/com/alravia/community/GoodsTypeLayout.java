/*
 * Provides a category picker overlay: a horizontal strip of category icons with names, plus a
 * right arrow hinting that more can be scrolled into view. Tapping the overlay background or the
 * cancel view hides it. Tapping a category requests the first page of that category's goods and
 * hides the overlay as well. setGoodsTypeData supplies the categories and must follow inflation,
 * since it looks up children by id.
 */
package com.alravia.community;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alravia.home.MainTabActivity;
import com.alravia.net.protocol.Json_20001_S;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.hpin.ics.lehuijia.R;

public class GoodsTypeLayout extends LinearLayout {

	private MainTabActivity mainTabActivity;
	private Json_20001_S json_20001_S;

	public GoodsTypeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		initUI();
	}

	private void initUI() {
		TextView cancel = (TextView) this.findViewById(R.id.community_type_cancel);
		this.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				GoodsTypeLayout.this.setVisibility(View.INVISIBLE);
			}
		});
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				GoodsTypeLayout.this.setVisibility(View.INVISIBLE);
			}
		});
	}

	public void setGoodsTypeData(Json_20001_S json){
		this.json_20001_S=json;
		// The activity singleton supplies the image display options used for each icon.
		mainTabActivity=MainTabActivity.instance;
		initTypeLayout();
	}

	//初始化类别布局
	private void initTypeLayout() {
		LinearLayout typeList = (LinearLayout) this.findViewById(R.id.community_type_list);
		for(int i=0;i<this.json_20001_S.data.size();i++){
			final Json_20001_S.Data data = this.json_20001_S.data.get(i);
			
			LinearLayout item = (LinearLayout) inflate(getContext(),R.layout.community_type_item, null);
			ImageView icon = (ImageView) item.findViewById(R.id.type_item_img);
			TextView name = (TextView) item.findViewById(R.id.type_item_name);

			ImageLoader.getInstance().displayImage(data.icon, icon, mainTabActivity.options);
			name.setText(data.name);
			typeList.addView(item);

			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
				    // Requests page 1 of the tapped category, with both sort values set to 0 and
				    // the default page size.
				    MainTabCommunity.sendReqCommunityGoodsList(data._id, 0, 0, 1, MainTabCommunity.DEFAULT_NUM_PER_PAGE);
                    GoodsTypeLayout.this.setVisibility(View.INVISIBLE);
				}
			});
		}
		final HorizontalScrollView scrollView = (HorizontalScrollView) this.findViewById(R.id.id_type_item_scroll_view);
		final ImageView iv = (ImageView) this.findViewById(R.id.id_type_right_arr);
		scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {//根据可滚动距离显示右侧箭头
				// The arrow shows whenever the strip's content is wider than the visible scroll
				// area.
				if (scrollView.getChildAt(0).getWidth() > scrollView.getWidth()) {
					iv.setVisibility(View.VISIBLE);
				} else {
					iv.setVisibility(View.INVISIBLE);
				}
			}
		});
		scrollView.setOnTouchListener(new OnTouchListener() {//处理滑动时判断事件
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:
					HorizontalScrollView mHorizontalScrollView = (HorizontalScrollView) v;
					View view = mHorizontalScrollView.getChildAt(0);
					// During a drag, the arrow hides once the right edge is within 2 pixels of the
					// content end. For example, content 900 wide, a view 400 wide and scrollX 498
					// give 900 <= 900, so the arrow hides.
					if (view.getMeasuredWidth() <= (mHorizontalScrollView.getScrollX()
							+ mHorizontalScrollView.getWidth() + 2)) {
						iv.setVisibility(View.INVISIBLE);
					} else {
						iv.setVisibility(View.VISIBLE);
					}
					break;
				}
				// Returning false lets the scroll view still handle the touch and scroll.
				return false;
			}
		});
	}
}
