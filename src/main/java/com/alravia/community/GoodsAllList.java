/*
 * Displays a paged, pull-to-refresh goods list backed by a CommunityGoos object. setGoodsList must
 * be called first, because it stores the data and creates the adapter that addGoodsList and
 * notityDataSetChanged rely on. The list is its own refresh listener: pulling down requests page
 * 1, and reaching the end requests the next page through MainTabCommunity, reusing the stored type
 * and sort settings. Rows bind through a ViewHolder and, when tapped, open the goods details or
 * add the item to the cart.
 */
package com.alravia.community;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alravia.data.MyUser;
import com.alravia.home.MainTabActivity;
import com.alravia.net.protocol.JsonStructGoods;
import com.alravia.net.protocol.Json_20003_S_Goods;
import com.alravia.ui.MyBaseAdapter;
import com.alravia.util.UMengHelper;
import com.alravia.util.Utilities;
import com.alravia.widget.XListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.hpin.ics.lehuijia.R;

public class GoodsAllList extends XListView implements XListView.IXListViewListener{
	public static final int DownDirection = -1;	//向下翻页
	public static final int TopDirection = 1;  //刷新
	
	private boolean isStartLoading;
	private MyAdapter adapter;
	private CommunityGoos goods;

	public GoodsAllList(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();

	}

	private void init() {
		setXListViewListener(this);
		// Enables load-more and lets it fire automatically when the list scrolls to its end, which
		// drives onLoadMore.
		setPullLoadEnable(true);
		setIsAutoLoadWhenListScrollEnd(true);

	}

	/**
	 * Fails if called before setGoodsList, since the adapter is created there.
	 */
	public void notityDataSetChanged() {
		adapter.notifyDataSetChanged();
	}

	/**
	 * Merges a further page into the shared CommunityGoos and redraws; goods must already be set.
	 */
	public void addGoodsList(Json_20003_S_Goods json) {
		
		this.goods.addGoods(json);
		this.notityDataSetChanged();

	}

	public void setGoodsList(CommunityGoos goodsJson) {
		this.goods = goodsJson;
		adapter = new MyAdapter(getContext());

		setAdapter(adapter);
		setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
			}
		});
	}

	@Override
	public void onRefresh() {
		
		getDataFromNet(TopDirection);
	}

	@Override
	public void onLoadMore() {
		
		getDataFromNet(DownDirection);
	}

	/**
	 * The indicators are stopped before the request is sent. Only TopDirection restarts at page 1;
	 * any other value asks for the stored page plus one, so a stored page of 3 requests page 4.
	 * With no goods set, nothing is requested.
	 */
	private void getDataFromNet(int direction) {
		onLoad();

		if (goods != null) {
			
			int page;
			if (direction == TopDirection) {
				page = 1;
			} else {
				page = goods.jsonProtocol.page + 1;
			}
			
			MainTabCommunity.sendReqCommunityGoodsList(goods.jsonProtocol.type, goods.jsonProtocol.sort_type, 
					goods.jsonProtocol.sort_mode, page, MainTabCommunity.DEFAULT_NUM_PER_PAGE);
		}
	}

	/**
	 * Ends both the refresh and load-more animations and stamps the header with the current time.
	 */
	protected void onLoad() {
		stopRefresh();
		stopLoadMore();
		// 设置更新时间
		setRefreshTime(Utilities.getCurrentTime(getContext()));
	}


	private class ViewHolder{
		public ImageView icon;
		public TextView price;
		public TextView sellNum;
		public TextView title;
		public TextView spec;
		public View clickView;
		public View add2CartIcon;
		public TextView originPriceTv;
		public TextView shopNameTv;
	}

	private class MyAdapter extends MyBaseAdapter{

	   public MyAdapter(Context context){
		   super(context);
	   }
		@Override
		public int getCount() {
			// Gives zero rows when goods or its response is null.
			return goods == null  ? 0 : goods.jsonProtocol == null ? 0 : goods.jsonProtocol.data.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0 ;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			 final JsonStructGoods good = goods.jsonProtocol.data.get(position);
			// New rows are inflated once and get their holder and strike-through paint flags.
			// Recycled rows keep both, so only the data below is rebound.
			if(convertView == null){
				
				convertView = inflater.inflate(R.layout.home_other_pepole_buy_item, null);
				ViewHolder holder = new ViewHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.home_other_pepole_bug_img);
				holder.price = (TextView) convertView.findViewById(R.id.home_other_pepole_buy_price);
				holder.sellNum = (TextView) convertView.findViewById(R.id.home_other_pepole_buy_sell_num);
				holder.spec = (TextView) convertView.findViewById(R.id.home_other_pepole_buy_spec);
				holder.title = (TextView) convertView.findViewById(R.id.home_other_pepole_buy_title);
				holder.add2CartIcon = convertView.findViewById(R.id.home_other_pepole_buy_gou_wu_che);
				holder.clickView = convertView.findViewById(R.id.goods_list_item_click);
				holder.originPriceTv = (TextView) convertView.findViewById(R.id.home_other_pepole_buy_origin_price);
				holder.shopNameTv = (TextView) convertView.findViewById(R.id.home_other_people_shop_name_tv);
				holder.originPriceTv.getPaint().setAntiAlias(true);
				holder.originPriceTv.getPaint().setFlags(
				    Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
				convertView.setTag(holder);
			}
			final ViewHolder holder = (ViewHolder) convertView.getTag();
			
			
			ImageLoader.getInstance().displayImage(good.icon, holder.icon, options);
			
			
			// The price shows as price/unit when a unit exists: for example, 8.0 and box give
			// 8.0/box.
			if(!Utilities.isEmpty(good.unit)){
			 holder.price.setText(good.price + "/" + good.unit);
			}else{
				holder.price.setText(good.price + "");
			}
			holder.sellNum.setText(good.sale_count + "");
			holder.spec.setText(good.spec);
			holder.title.setText(good.product_name);
			holder.shopNameTv.setText(good.supplier_name);
			
			   //原价继续不等于现价，则需要显示
            if (good.original_price != good.price && !(good.original_price <= 0.0f)) {
                holder.originPriceTv.setVisibility(View.VISIBLE);
                holder.originPriceTv.setText(GoodsAllList.this.getContext().getResources().getString(R.string.rmb_flag) + " " + good.original_price);
            } else {
                holder.originPriceTv.setVisibility(View.GONE);
            }
			
			// Listeners are replaced on every bind so that a recycled row acts on the goods it now
			// shows, not on the one it last held.
			holder.clickView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					UMengHelper.clickEvent(GoodsAllList.this.getContext(), "UM_ZGLST", good.product_Id);
					MainTabActivity.turntoGoodsInfoActivity(GoodsAllList.this.getContext(), good, true);
				}
			});
			holder.add2CartIcon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					UMengHelper.clickEvent(GoodsAllList.this.getContext(), "UM_ZGaddcart");
					// Logged-in users add the item through a request; otherwise it goes through
					// the not-logged-in cart path on the activity instance.
					if(MyUser.getInstance().isLogin()){
						MainTabActivity.sendAdd2Cart(good);
					}else{
						MainTabActivity.instance.add2CartUnlogin(GoodsAllList.this.getContext(), good);
					}
				}
			});
			return convertView;
		}

	}



}
