/*
 * Shows one nearby shop as a header row (rotating images, notice, address, phone) followed by a
 * paged list of its goods. onCreateView reads the shop object from MyUser under
 * "SurroundingsShopData". If that object is null, the activity is finished and no request is sent.
 * requestGoodsList sends command 61002 for page pageNum. The reply arrives in handleCommand, which
 * either advances pageNum or turns off pull-to-load, then appends the goods to mList for MyAdapter
 * to draw. Pulling up repeats the request, and tapping a goods row opens its detail screen.
 */
package com.alravia.surronding;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alravia.data.MyUser;
import com.alravia.home.GoodsInfoActivity;
import com.alravia.net.ClientCommand;
import com.alravia.net.ServerCommand;
import com.alravia.net.protocol.JsonStructGoods;
import com.alravia.net.protocol.JsonStructSurroundingShop;
import com.alravia.net.protocol.Json_61002_Surroundings_Goods_List;
import com.alravia.net.protocol.ProtocolCMD;
import com.alravia.ui.BaseFragment;
import com.alravia.ui.banner.ViewFlow;
import com.alravia.util.Utilities;
import com.alravia.widget.XListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

import org.hpin.ics.lehuijia.R;

public class SurroundingShopFregment extends BaseFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		XListView.IXListViewListener {

	private XListView mLv;
	private MyAdapter mAdapter;
	private JsonStructSurroundingShop shopData;
	/**
	 * Number of shop images; it serves as the ViewFlow side buffer and as the modulus for the
	 * "current/total" image counter.
	 */
	private int totalImgNum = 0;
	// 下一次请求的页码
	private int pageNum = 1;
	/**
	 * Collects every page received, in reply order; nothing here clears it, so each reply only
	 * appends.
	 */
	private List<JsonStructGoods> mList = new ArrayList<JsonStructGoods>();
	/**
	 * Static, so the height computed for the first header is reused by every later instance of
	 * this fragment.
	 */
	private static int viewFlowHeight = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Done before onCreateView sends the first goods request.
		registCommandHander();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		shopData = (JsonStructSurroundingShop) MyUser.getInstance()
				.getObjectAndClean("SurroundingsShopData");
		if (shopData != null) {
			totalImgNum = shopData.images.size();
		} else {
			// 数据错误，直接结束本页面
			getActivity().finish();
		}
		myView = inflater.inflate(R.layout.surroundings_shop_layout, container,
				false);
		initUI();
		requestGoodsList();
		return myView;
	}

	/**
	 * 动态设置顶部viewFlow的高度
	 */
	private void initViewFlowHeight(View viewFlow) {
		// Computed only once, because any later call finds a non-zero cached value.
		if (0 == viewFlowHeight) {
			WindowManager wm = (WindowManager) getActivity().getSystemService(
					Context.WINDOW_SERVICE);
			int screenWidth = wm.getDefaultDisplay().getWidth();
			// Keeps a 640:424 aspect ratio; a 1080-pixel-wide screen gives 1080*424/640 = 715
			// after integer division.
			viewFlowHeight = screenWidth * 424 / 640;
		}
		if (viewFlow != null) {
			ViewGroup.LayoutParams lp = viewFlow.getLayoutParams();
			lp.height = viewFlowHeight;
			viewFlow.setLayoutParams(lp);
		}
	}

	private void initUI() {
		if (null != myView && shopData != null) {
			myView.findViewById(R.id.id_go_back).setOnClickListener(this);
			mLv = (XListView) myView.findViewById(R.id.shop_item_lv);
			mAdapter = new MyAdapter();
			mLv.setAdapter(mAdapter);
			mLv.setXListViewListener(this);
			// Only pull-up loading is enabled; pull-down refresh is off, which matches the empty
			// onRefresh.
			mLv.setPullLoadEnable(true);
			mLv.setPullRefreshEnable(false);
			mLv.setOnItemClickListener(this);
			TextView shopNameTv = (TextView) myView
					.findViewById(R.id.shop_name_tv);
			shopNameTv.setText(shopData.name);
		}
	}

	/**
	 * 请求商品列表
	 */
	private void requestGoodsList() {
		if (shopData != null) {
			ClientCommand cc = new ClientCommand(ProtocolCMD.CMD_SURROUNDING_SHOP_INFO_61002);
			cc.put("_id", shopData._id);
			// pageNum starts at 1 and changes only after a successful, non-empty reply, so a
			// failed request asks for the same page again.
			cc.put("page", pageNum);
			// Ten goods per page.
			cc.put("num", 10);
			cc.put("community_id", MyUser.getInstance().getCommunityID());
			cc.submit(getActivity());
		}
	}

	/**
	 * 更新UI
	 * 
	 * @param list
	 */
	private void refreshUI(Json_61002_Surroundings_Goods_List list) {

		if (list != null) {
			// Goods are appended after the ones already shown; the adapter's header row stays at
			// position 0.
			mList.addAll(list.goods);
		}

		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// 返回
		case R.id.id_go_back:
			getActivity().finish();
			break;
		case R.id.shop_pos_layout:
			SurroundingHelper.gotoSurroundingShopMap(getActivity(), shopData);
			break;
		case R.id.shop_phone_layout:
			if (shopData != null) {
				Utilities.call(getActivity(), shopData.tel);
			}
			break;
		default:
			break;
		}

	}

	@Override
	public boolean handleCommand(ServerCommand sc) {
		boolean ret = false;

		switch (sc.getCommandID()) {

		case ProtocolCMD.CMD_SURROUNDING_SHOP_INFO_61002: {
			// Called before the success check, so the load indicator also ends when the request
			// fails.
			mLv.stopLoadMore();
			if (sc.isStateSuccess()) {
				Json_61002_Surroundings_Goods_List data = new Json_61002_Surroundings_Goods_List(
						sc.getJsonStr());
				// A non-empty page moves on to the next page number. An empty page leaves pageNum
				// unchanged and turns off further loading; for example, if page 3 returns no
				// goods, pageNum stays 3 and no more pulls are offered.
				if (data.goods.size() > 0) {
					pageNum++;
				} else {
					mLv.setPullLoadEnable(false);
				}
				refreshUI(data);
			}
			// Command 61002 counts as handled whether or not it succeeded; other commands go to
			// the base class.
			ret = true;
			break;
		}

		default:
			ret = super.handleCommand(sc);
			break;
		}
		return ret;

	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		// The load indicator stays until the reply arrives through handleCommand, so a second
		// pull meanwhile asks for no page again.
		mLv.stopRefresh();
		mLv.setRefreshTime(Utilities.getCurrentTime(getActivity()));
		requestGoodsList();
	}

	private class MyAdapter extends BaseAdapter {

		private int curImgNum = 0;
		private View topView = null;
		private DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.lording)
				.cacheInMemory(false)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.cacheOnDisc(true).build();

		@Override
		public int getCount() {
			// One extra slot for the header: no goods gives a count of 1 (header only), and 5
			// goods give 6.
			return (mList == null || mList.size() <= 0) ? 1 : mList.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (position == 0) {
				// A Boolean tag marks a header view. A recycled goods row carries a ViewHolder
				// tag, so it is never reused as the header, and the check below applies the same
				// rule the other way round.
				if (convertView == null
						|| !(convertView.getTag() instanceof Boolean)) {
					convertView = View.inflate(getActivity(),
							R.layout.surroundings_shop_top, null);
					topView = convertView;
					convertView.setTag(true);
					// The header is filled only when it is freshly inflated; a recycled header
					// view keeps its earlier content.
					initTopView(convertView);
				}
			} else if (position > 0) {
				ViewHolder holder;
				if (convertView == null
						|| (convertView.getTag() instanceof Boolean)) {
					convertView = View.inflate(getActivity(),
							R.layout.surroundings_goods_item, null);
					holder = new ViewHolder(convertView);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				// Row positions start at 1 because of the header, so position 1 shows mList[0].
				holder.init(mList.get(position - 1));
			}
			return convertView;
		}

		/*
		 * 初始化顶部
		 */
		private void initTopView(View view) {
			view.findViewById(R.id.shop_pos_layout).setOnClickListener(
					SurroundingShopFregment.this);
			view.findViewById(R.id.shop_phone_layout).setOnClickListener(
					SurroundingShopFregment.this);
			final ViewFlow viewFlow = (ViewFlow) view
					.findViewById(R.id.id_viewpager);
			final TextView numTv = (TextView) view
					.findViewById(R.id.shop_img_num);
			initTopViewFlow(viewFlow, numTv);
			// 填入公告
			TextView shopNoticeTv = (TextView) view
					.findViewById(R.id.shop_notice_tv);
			shopNoticeTv.setText(shopData.note);

			// 公告为空时隐藏公告控件
			if (Utilities.isEmpty(shopNoticeTv.getText().toString())) {
				shopNoticeTv.setVisibility(View.GONE);
			} else {
				shopNoticeTv.setVisibility(View.VISIBLE);
			}

			TextView shopAddressTv = (TextView) view
					.findViewById(R.id.shop_pos_tv);
			// Without a location the address field is cleared rather than left holding older text.
			if (shopData.location != null) {
				shopAddressTv.setText(shopData.location.address);
			} else {
				shopAddressTv.setText("");
			}
			TextView shopPhoneTv = (TextView) view
					.findViewById(R.id.shop_phone_tv);
			shopPhoneTv.setText(shopData.tel);
		}

		private void initTopViewFlow(final ViewFlow viewFlow,
				final TextView numTv) {
			// 动态设置顶部viewFlow的高度
			initViewFlowHeight(viewFlow);
			SingleImgAdapter viewFlowAdapter = new SingleImgAdapter(
					getActivity()).setInfiniteLoop(true);
			viewFlowAdapter.setData(shopData.images);
			// The side buffer is set to the actual number of images.
			viewFlow.setmSideBuffer(totalImgNum); // 实际图片张数
			viewFlow.setAdapter(viewFlowAdapter);
			viewFlow.setOnViewSwitchListener(new ViewFlow.ViewSwitchListener() {
				@Override
				public void onSwitched(View v, int position) {
					// Maps the endlessly looping position back onto the real images; with 3
					// images, position 7 gives index 1, shown as "2/3".
					curImgNum = position % totalImgNum;
					if (numTv != null) {
						numTv.setText((curImgNum + 1) + "/" + totalImgNum);
					}
				}

				@Override
				public void onStartSwitch(View v, int position) {

				}
			});

			// The initial selection is applied only when there is at least one image.
			if (shopData.images.size() > 0) {
				viewFlow.setSelection(curImgNum); // 设置初始位置
			}

			// Auto-scrolling every 4500 ms starts only when there are two or more images to cycle
			// through.
			if (shopData.images.size() > 1) {
				viewFlow.setTimeSpan(4500);
				viewFlow.startAutoFlowTimer(); // 启动自动播放
			}
		}

		private class ViewHolder {
			public ImageView itemIc;
			public TextView itemNameTv, itemDesTv, itemPriceTv, itemSoldNumTv,
					itemOldPriceTv;

			ViewHolder(View view) {
				itemIc = (ImageView) view.findViewById(R.id.item_ic);
				itemNameTv = (TextView) view.findViewById(R.id.item_name_tv);
				itemDesTv = (TextView) view.findViewById(R.id.item_des_tv);
				itemPriceTv = (TextView) view.findViewById(R.id.item_price_tv);
				itemOldPriceTv = (TextView) view
						.findViewById(R.id.item_old_price_tv);
				itemSoldNumTv = (TextView) view
						.findViewById(R.id.item_sell_num_tv);
				// 设置商品原价tv，自带删除线
				itemOldPriceTv.getPaint().setFlags(
						Paint.STRIKE_THRU_TEXT_FLAG);
				// The strike-through flag is set once per row view, so every goods row it is later
				// reused for keeps it.
				itemOldPriceTv.getPaint().setAntiAlias(true);
			}

			void init(JsonStructGoods data) {
				ImageLoader.getInstance().displayImage(data.icon, itemIc,
						options);
				// 原价不大于0，或者原价与现价相等时，隐藏原价控件
				if (data.original_price > 0
						&& data.original_price != data.price) {
					// Shown only when the original price is positive and differs from the current
					// price; for example, an original price of 20 with a current price of 15 shows
					// a struck-through "20".
					itemOldPriceTv.setText(data.original_price + "");
					itemOldPriceTv.setVisibility(View.VISIBLE);
				} else {
					itemOldPriceTv.setVisibility(View.GONE);
				}
				itemNameTv.setText(data.product_name);
				itemDesTv.setText(data.product_describe);
				itemPriceTv.setText("￥" + data.price);
				itemSoldNumTv.setText(data.sale_count + "人已买");
			}

		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Subtracts two, so position 2 opens mList[0]; any position before that, or beyond the
		// list, is ignored.
		int index = position - 2;
		if (index >= 0 && index < mList.size()) {
			JsonStructGoods data = mList.get(index);
			if (data != null) {
				GoodsInfoActivity.turn2GoodsInfoActivity(getActivity(),
						data.product_Id, false);
			}
		}
	}
}
