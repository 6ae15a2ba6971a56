/*
 * A fragment that shows a community's goods on four ViewPager pages, ordered by sales, by price,
 * unfiltered ("all") and by category, together with a category picker grid and a keyword search
 * panel that keeps a history. Each tab tap, page switch, category pick or search builds a
 * goods-search request (command 20007) through the static sendReqCommunityGoodsList. That request
 * carries the static keyWord, actionID and curPage shared by every instance. Replies come back
 * through handleCommand, which routes each one to the list of whichever page currentIndex names at
 * that moment: page 1 replaces the list and later pages append to it. onCreateView also asks for
 * the category list (command 20001), and its reply builds the picker rows and the category strip.
 */
package com.alravia.community;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.alravia.data.MyCart;
import com.alravia.data.MyUser;
import com.alravia.home.MainTabActivity;
import com.alravia.net.ClientCommand;
import com.alravia.net.ServerCommand;
import com.alravia.net.protocol.JsonStructGoods;
import com.alravia.net.protocol.Json_20001_S;
import com.alravia.net.protocol.Json_20001_S.Data;
import com.alravia.net.protocol.Json_20003_S_Goods;
import com.alravia.net.protocol.ProtocolCMD;
import com.alravia.ui.BaseFragment;
import com.alravia.util.UMengHelper;
import com.alravia.util.Utilities;

import java.util.ArrayList;
import java.util.List;

import org.hpin.ics.lehuijia.R;

/**
 * Acts as the click listener for the four tab buttons and as the item listener for the search
 * history list.
 */
@SuppressLint("NewApi")
public class MainTabCommunity_old extends BaseFragment implements
		OnClickListener, OnItemClickListener {

	/**
	 * These are ViewPager positions, and they must match the order in which initView adds pages to
	 * mViews (sales 0, price 1, all 2, category 3), because onPageSelected, currentIndex and the
	 * tab handlers compare positions against them.
	 */
	public final static int GOODS_SELL_NUM = 0;
	public final static int GOODS_PRICE = 1;
	public final static int GOODS_ALL = 2;// (参数：分类id， 关键字)
	public final static int GOODS_TYPE = 3;

	/**
	 * Sent as "num" with every goods request built here.
	 */
	public final static int DEFAULT_NUM_PER_PAGE = 5;

	public MainTabCommunity_old() {
		super();
		registCommandHander();
	}

	private View myView = null;
	private ViewPager mViewPager;
	private LayoutInflater mInflater;
	private List<View> mViews;
	private PagerAdapter mAdapter;

	private View mTabBtnAll;
	private View mTabBtnPrice;
	private View mTabBtnType;
	private View mTabBtnSell;

	private GoodsTypeLayout goodsTypeLayout;
	private ImageView xlSortImg;
	private ImageView jgSortImg;

	/**
	 * Position of the page selected last; it starts at 0, the sales page, and handleCommand uses
	 * it to pick which list a goods reply fills.
	 */
	private int currentIndex;
	/**
	 * First-page replies cached per page; goodsPrice and goodsSellNum supply the sort_mode that a
	 * repeated tab tap flips, and goodsType may point at the same object as goodsAll.
	 */
	private CommunityGoos goodsAll;
	private CommunityGoos goodsPrice;
	private CommunityGoos goodsType;
	private CommunityGoos goodsSellNum;
	private GoodsParam goodsParam;
	private GoodsAllList communityTabAll;
	private GoodsAllList communityTabPrice;
	private GoodsAllList communityTabType;
	private GoodsAllList communityTabSellNum;

	/**
	 * Sent with every request and stamped onto each successful goods reply; it is taken from
	 * MyUser's "action_id" entry and set back to 0 by resetKeyword and when the fragment is
	 * hidden.
	 */
	private static int actionID = 0;
	private Json_20001_S json_20001_S;
	/**
	 * The selected category; getGoodsType sends its data._id as the request type, so while it is
	 * null (before categories load) requests use type 0.
	 */
	private CommunityTypeHolder curTypeData;
	/**
	 * Mirrors the picker's visibility so that the "all" tab can toggle it.
	 */
	private boolean isShowTypeLayout;
	private TextView search;
	private SearchHistoryListView historyListView;
	private TextView searchTipText;
	private EditText editText;
	private View searchView;
	private View searchTipsView;
	private boolean isShowSearchView;

	/**
	 * The holder whose category _id is 0, which onHiddenChanged restores as the selection.
	 */
	private CommunityTypeHolder defaultType;

	/**
	 * An empty string means no keyword filter; it is static so the static request method can read
	 * it.
	 */
	public static String keyWord = "";// (社区内搜索时有效)
	private int type;

	/**
	 * Greys every tab title, hides every underline and hides the category strip; onPageSelected
	 * calls this first and then highlights only the selected tab.
	 */
	protected void resetTabBtn() {
		((TextView) mTabBtnType
				.findViewById(R.id.id_community_tab_title_fl))
				.setTextColor(getResources().getColor(R.color.gray_92959e));
		((LinearLayout) mTabBtnType
				.findViewById(R.id.id_community_tab_split_fl))
				.setVisibility(View.INVISIBLE);

		((TextView) mTabBtnPrice
				.findViewById(R.id.id_community_tab_title_jg))
				.setTextColor(getResources().getColor(R.color.gray_92959e));
		((LinearLayout) mTabBtnPrice
				.findViewById(R.id.id_community_tab_split_jg))
				.setVisibility(View.INVISIBLE);

		((TextView) mTabBtnAll
				.findViewById(R.id.id_community_tab_title_qb))
				.setTextColor(getResources().getColor(R.color.gray_92959e));
		((LinearLayout) mTabBtnAll
				.findViewById(R.id.id_community_tab_split_qb))
				.setVisibility(View.INVISIBLE);

		((TextView) mTabBtnSell
				.findViewById(R.id.id_community_tab_title_xl))
				.setTextColor(getResources().getColor(R.color.gray_92959e));
		((LinearLayout) mTabBtnSell
				.findViewById(R.id.id_community_tab_split_xl))
				.setVisibility(View.INVISIBLE);

		goodsTypeLayout.setVisibility(View.INVISIBLE);
	}

	/**
	 * Only the sales and price pages show a sort arrow, and every other page hides both arrows.
	 */
	private void showSortTag(int currentItem) {
		xlSortImg.setVisibility(View.INVISIBLE);
		jgSortImg.setVisibility(View.INVISIBLE);
		if (currentItem == GOODS_SELL_NUM) {
			xlSortImg.setVisibility(View.VISIBLE);
		} else if (currentItem == GOODS_PRICE) {
			jgSortImg.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Any tabIndex other than GOODS_SELL_NUM updates the price arrow; the arrow points down for
	 * SORT_MODE_DOWN and up for any other mode.
	 */
	private void changeSortTag(int tabIndex, int sort_mode) {
		boolean isDown = sort_mode == Json_20003_S_Goods.SORT_MODE_DOWN;
		if (tabIndex == GOODS_SELL_NUM) {
			if (isDown) {
				xlSortImg.setBackgroundResource(R.drawable.goodlist_icon_down);
			} else {
				xlSortImg.setBackgroundResource(R.drawable.goodlist_icon_up);
			}
		} else {
			if (isDown) {
				jgSortImg.setBackgroundResource(R.drawable.goodlist_icon_down);
			} else {
				jgSortImg.setBackgroundResource(R.drawable.goodlist_icon_up);
			}
		}
	}

	/**
	 * Closing swaps the arrow before hiding the panel, and opening does the reverse; either way
	 * isShowTypeLayout follows the new state.
	 */
	public void showCommunityType(boolean isShow) {// 显示社区分类信息
		View typeLayout = myView.findViewById(R.id.community_type_layout_2);
		isShowTypeLayout = isShow;
		ImageView typeArrow = (ImageView) myView
				.findViewById(R.id.id_qb_title_tag);
		if (isShow) {
			typeLayout.setVisibility(View.VISIBLE);
			typeArrow.setBackgroundResource(R.drawable.arr_up);
		} else {
			typeArrow.setBackgroundResource(R.drawable.arr_down);
			typeLayout.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Stored as the tag of each category TextView, so a click handler gets back both the view to
	 * recolour and the category data (id, name).
	 */
	private static class CommunityTypeHolder {
		public TextView textView;
		public Data data;
	}

	/**
	 * Lays out the categories two per row. An even index inflates a new row and fills its
	 * community_type_1 slot, and an odd index fills community_type_2 of that same row. For
	 * example, 5 categories give rows at i = 0, 2, 4, and the last row's second slot stays as
	 * inflated. Each call appends rows to community_type_content.
	 */
	private void initCommunityType() {
		LinearLayout contentLayout = (LinearLayout) myView
				.findViewById(R.id.community_type_content);
		LinearLayout item = null;
		LayoutInflater inflater = LayoutInflater.from(myView.getContext());
		for (int i = 0; i < json_20001_S.data.size(); i++) {
			Data data = json_20001_S.data.get(i);
			if (i % 2 == 0) {
				item = (LinearLayout) inflater.inflate(
						R.layout.community_type_layout_item_2, null);
				contentLayout.addView(item);
			}
			TextView child;
			if (i % 2 == 0) {
				child = (TextView) item.findViewById(R.id.community_type_1);
			} else {
				child = (TextView) item.findViewById(R.id.community_type_2);
			}
			CommunityTypeHolder holder = new CommunityTypeHolder();
			child.setText(data.name);
			holder.data = data;
			holder.textView = child;
			child.setTag(holder);

			// The category with _id 0 becomes both the current and the default selection; if there
			// is none, curTypeData keeps its earlier value.
			if (data._id == 0) {
				curTypeData = holder;
				defaultType = curTypeData;// 记录默认选项
			}

			// A category tap clears the keyword, marks the category as selected and asks for page
			// 1 of that category with sort type and sort mode 0.
			child.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					CommunityTypeHolder holder = (CommunityTypeHolder) v
							.getTag();
					resetKeyword();
					setCurType(holder);
					sendReqCommunityGoodsList(holder.data._id, 0, 0, 1,
							DEFAULT_NUM_PER_PAGE);
				}

			});
			View typeLayout = myView.findViewById(R.id.community_type_layout_2);
			typeLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {// 传这个空的事件，隔开点击事件
				}
			});
		}
		// Tapping the dimmed area around the picker closes it.
		View view = myView.findViewById(R.id.community_type_alpha_layout);
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showCommunityType(false);
			}
		});
	}

	/**
	 * 重置关键字
	 */
	private void resetKeyword() {
		// Zeroing actionID here as well means the request sent after a category tap carries
		// neither a keyword nor an action id; the "all" list is emptied and redrawn so old results
		// don't stay on screen.
		actionID = 0;
		UMengHelper.clickEvent(getActivity(), "UM_ZGFLT", "全部");
		keyWord = "";
		setSearchTipsText(keyWord);
		communityTabAll.setGoodsList(null);
		communityTabAll.notityDataSetChanged();
	}

	/**
	 * A null holder is ignored. Otherwise the previous choice turns grey and the new one red, its
	 * name becomes the "all" tab's title, the picker closes and the pager moves to the sales page,
	 * so the reply is routed by whatever currentIndex is once it arrives.
	 */
	private void setCurType(CommunityTypeHolder holder) {
		if (holder != null) {
			if (curTypeData != null) {//防止上次为Null
				curTypeData.textView.setTextColor(getResources().getColor(
						R.color.gray_858686));
			}
			curTypeData = holder;
			curTypeData.textView.setTextColor(getResources().getColor(
					R.color.red_e94950));
			((TextView) mTabBtnAll
					.findViewById(R.id.id_community_tab_title_qb))
					.setText(curTypeData.data.name);
			showCommunityType(false);
			mViewPager.setCurrentItem(GOODS_SELL_NUM);
		}
	}

	/**
	 * Puts the "all" tab's title back to its string resource, undoing the category name set by
	 * setCurType.
	 */
	private void setDefaultType() {
		((TextView) mTabBtnAll
				.findViewById(R.id.id_community_tab_title_qb))
				.setText(getResources()
						.getText(R.string.community_tab_title_qb));
	}

	/**
	 * Finds the views and builds four pages from the same community_all_layout, each with its own
	 * GoodsAllList. Only the category page's goodsTypeLayout is kept. This must run before any
	 * method that touches these fields.
	 */
	private void initView() {
		historyListView = (SearchHistoryListView) myView
				.findViewById(R.id.id_search_list);
		searchTipText = (TextView) myView
				.findViewById(R.id.community_search_input_tips);
		historyListView.setOnItemClickListener(this);
		searchView = myView.findViewById(R.id.id_search_have_fource);
		searchTipsView = myView.findViewById(R.id.community_input_area);

		mViewPager = (ViewPager) myView.findViewById(R.id.id_viewpager);
		mTabBtnType = myView.findViewById(R.id.id_tab_bottom_fl);
		xlSortImg = (ImageView) myView.findViewById(R.id.id_xl_title_tag);
		jgSortImg = (ImageView) myView.findViewById(R.id.id_jg_title_tag);
		mTabBtnType.setOnClickListener(this);
		mTabBtnPrice = myView.findViewById(R.id.id_tab_bottom_jg);
		mTabBtnPrice.setOnClickListener(this);
		mTabBtnAll = myView.findViewById(R.id.id_tab_bottom_qb);
		mTabBtnAll.setOnClickListener(this);
		mTabBtnSell = myView.findViewById(R.id.id_tab_bottom_xl);
		mTabBtnSell.setOnClickListener(this);

		mViews = new ArrayList<View>();
		View communityAllView = mInflater.inflate(R.layout.community_all_layout,
				null);
		communityTabAll = (GoodsAllList) communityAllView
				.findViewById(R.id.home_other_pepole_buy_list);

		View communitySellNumView = mInflater.inflate(
				R.layout.community_all_layout, null);
		communityTabSellNum = (GoodsAllList) communitySellNumView
				.findViewById(R.id.home_other_pepole_buy_list);

		View communityPriceView = mInflater.inflate(
				R.layout.community_all_layout, null);
		communityTabPrice = (GoodsAllList) communityPriceView
				.findViewById(R.id.home_other_pepole_buy_list);

		View goodsTypeView = mInflater.inflate(R.layout.community_all_layout,
				null);
		communityTabType = (GoodsAllList) goodsTypeView
				.findViewById(R.id.home_other_pepole_buy_list);
		goodsTypeLayout = (GoodsTypeLayout) goodsTypeView
				.findViewById(R.id.community_type_layout);
		// 添加各个页面
		mViews.add(communitySellNumView);// 销量
		mViews.add(communityPriceView);// 价格
		mViews.add(communityAllView);// 全部
		mViews.add(goodsTypeView);// 分类
		// 适配器
		mAdapter = new PagerAdapter() {

			// 销毁Item
			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				container.removeView(mViews.get(position));
			}

			// 实例化Item
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View view = mViews.get(position);
				container.addView(view);
				return view;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public int getCount() {
				return mViews.size();
			}
		};

		// 绑定适配器
		mViewPager.setAdapter(mAdapter);
		// After the per-page work, the list of the page being left is cleared without a redraw,
		// and only then does currentIndex move; requests sent in the switch are therefore routed
		// by the new index when their replies are handled.
		mViewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				resetTabBtn();
				switch (position) {
				// The "all" page asks for type 0 (every category), page 1, with no sort, and keeps
				// the current keyWord.
				case GOODS_ALL:
					((TextView) mTabBtnAll
							.findViewById(R.id.id_community_tab_title_qb))
							.setTextColor(getResources().getColor(
									R.color.gray_939393));
					((LinearLayout) mTabBtnAll
							.findViewById(R.id.id_community_tab_split_qb))
							.setVisibility(View.VISIBLE);
					sendReqCommunityGoodsList(0, 0, 0, 1,
							DEFAULT_NUM_PER_PAGE);
					break;

				// Selecting the sales page sends no request here; tapping the sales tab sends one
				// through onSellNumClick before switching.
				case GOODS_SELL_NUM:
					((TextView) mTabBtnSell
							.findViewById(R.id.id_community_tab_title_xl))
							.setTextColor(getResources().getColor(
									R.color.red_e94950));
					((LinearLayout) mTabBtnSell
							.findViewById(R.id.id_community_tab_split_xl))
							.setVisibility(View.VISIBLE);
					break;
				case GOODS_PRICE:
					((TextView) mTabBtnPrice
							.findViewById(R.id.id_community_tab_title_jg))
							.setTextColor(getResources().getColor(
									R.color.red_e94950));
					((LinearLayout) mTabBtnPrice
							.findViewById(R.id.id_community_tab_split_jg))
							.setVisibility(View.VISIBLE);
					// false keeps the cached price sort order rather than flipping it.
					onPriceClick(false);
					break;
				case GOODS_TYPE:
					((TextView) mTabBtnType
							.findViewById(R.id.id_community_tab_title_fl))
							.setTextColor(getResources().getColor(
									R.color.red_e94950));
					((LinearLayout) mTabBtnType
							.findViewById(R.id.id_community_tab_split_fl))
							.setVisibility(View.VISIBLE);
					// The category page shows its strip, asks for type 0, and empties and redraws
					// its own list.
					goodsTypeLayout.setVisibility(View.VISIBLE);
					sendReqCommunityGoodsList(0, 0, 0, 1,
							DEFAULT_NUM_PER_PAGE);
					communityTabType.setGoodsList(null);
					communityTabType.notityDataSetChanged();
					break;
				}
				clearAllGoodsList(currentIndex);
				currentIndex = position;
				showSortTag(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		search = (TextView) myView.findViewById(R.id.community_search_text);
		search.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				doSearch();
			}
		});

		editText = (EditText) myView.findViewById(R.id.community_search_input);
		editText.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Every editor action is reported as handled by returning true, but only the
				// search action runs doSearch.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					doSearch();
				}
				return true;
			}
		});

		// Gaining or losing focus closes the category picker either way.
		editText.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				Log.d(getClass().getSimpleName(), "");
				showCommunityType(false);
			}
		});


		// Tapping the hint area toggles the search panel and always closes the picker.
		searchTipsView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showSearchView(!isShowSearchView);
				showCommunityType(false);
			}
		});

		// Cancelling hides the panel and the keyboard but leaves keyWord as it was.
		View cancelText = myView.findViewById(R.id.community_cancel_text);
		cancelText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showSearchView(false);
				closeInputMethod(editText);
			}
		});
	}

	/**
	 * Clears the list and redraws it, unlike clearAllGoodsList, which skips the redraw; an index
	 * outside the four pages does nothing.
	 */
	public void clearGoodsListView(int currentItem) {
		switch (currentItem) {
		case GOODS_SELL_NUM:
			communityTabSellNum.setGoodsList(null);
			communityTabSellNum.notityDataSetChanged();
			break;
		case GOODS_PRICE:
			communityTabPrice.setGoodsList(null);
			communityTabPrice.notityDataSetChanged();
			break;
		case GOODS_ALL:
			communityTabAll.setGoodsList(null);
			communityTabAll.notityDataSetChanged();
			break;
		case GOODS_TYPE:
			communityTabType.setGoodsList(null);
			communityTabType.notityDataSetChanged();
			break;
		}
	}

	/**
	 * Showing the panel refreshes the history list, focuses the input and toggles the soft
	 * keyboard; hiding it uses GONE and leaves the keyboard to the caller.
	 */
	public void showSearchView(boolean isShow) {
		isShowSearchView = isShow;
		if (isShow) {
			searchView.setVisibility(View.VISIBLE);
			historyListView.notifyDataSetChanged();

			editText.requestFocus();
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		} else {
			searchView.setVisibility(View.GONE);
		}
	}

	/**
	 * Empty input clears keyWord and adds nothing to the history, so an empty search returns to
	 * unfiltered results. The request uses the selected category, page 1 and no sort; pages other
	 * than "all" and category then switch to "all". Finally the box is cleared, the hint shows the
	 * keyword and the panel hides.
	 */
	private void doSearch() {
		String keyword = editText.getText().toString();
		if (keyword != null && keyword.length() > 0) {
			keyWord = keyword;
			MyUser.getInstance().addSearchHistory(keyWord);// 缓存它
		} else {
			keyWord = "";
		}
		// 当选择分类时，根据关键字重新加载
		int type = getGoodsType();
		UMengHelper.clickEvent(getActivity(), "UM_ZGSCH");
		sendReqCommunityGoodsList(type, 0, 0, 1, DEFAULT_NUM_PER_PAGE);
		if (currentIndex != GOODS_ALL && currentIndex != GOODS_TYPE) {
			mViewPager.setCurrentItem(GOODS_ALL);
		}
		closeInputMethod(editText);
		editText.setText("");
		setSearchTipsText(keyWord);
		showSearchView(false);

	}

	/**
	 * A null or empty keyword shows the search_goods hint instead.
	 */
	private void setSearchTipsText(String keyword) {
		if (keyword == null || keyword.length() == 0) {
			keyword = getActivity().getString(R.string.search_goods);
		}
		searchTipText.setText(keyword);
	}

	/**
	 * 关闭输入键盘.
	 */
	public static void closeInputMethod(View binder) {
		// Gets the input service from MainTabActivity.instance rather than a fragment, so this
		// static helper needs that instance set; it only hides the keyboard when isActive reports
		// true.
		InputMethodManager imm = (InputMethodManager) MainTabActivity.instance
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		boolean isOpen = imm.isActive();
		if (isOpen) {
			imm.hideSoftInputFromWindow(binder.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	public void setTabCurrentItem(int index) {
		mViewPager.setCurrentItem(index);
	}

	/**
	 * Clears only the list of the given page, and does not redraw it; callers redraw it themselves
	 * or wait for the next reply to refill it.
	 */
	public void clearAllGoodsList(int currentItem) {
		switch (currentItem) {
		case GOODS_SELL_NUM:
			communityTabSellNum.setGoodsList(null);
			break;
		case GOODS_PRICE:
			communityTabPrice.setGoodsList(null);
			break;
		case GOODS_ALL:
			communityTabAll.setGoodsList(null);
			break;
		case GOODS_TYPE:
			communityTabType.setGoodsList(null);
			break;
		}
	}

	/**
	 * The "all" tab toggles the picker. A sales or price tap on its own page flips the sort order;
	 * on another page it requests with the cached order and then switches. The category tab
	 * toggles its strip on its own page or switches to it. Every branch except "all" closes the
	 * picker.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_tab_bottom_qb:
			if (!isShowTypeLayout) {
				showCommunityType(true);
			} else {
				showCommunityType(false);
			}
			break;
		case R.id.id_tab_bottom_xl:// 销量
			UMengHelper.clickEvent(getActivity(), "UM_ZGFLT", "销量");
			boolean isCur = currentIndex == GOODS_SELL_NUM;
			onSellNumClick(isCur);
			if (!isCur) {
				mViewPager.setCurrentItem(GOODS_SELL_NUM);
			}
			showCommunityType(false);
			break;
		case R.id.id_tab_bottom_jg:// 价格
			UMengHelper.clickEvent(getActivity(), "UM_ZGFLT", "价格");
			isCur = (currentIndex == GOODS_PRICE);
			onPriceClick(isCur);
			if (!isCur) {
				mViewPager.setCurrentItem(GOODS_PRICE);
			}
			showCommunityType(false);
			break;
		case R.id.id_tab_bottom_fl:// 分类
			UMengHelper.clickEvent(getActivity(), "UM_ZGFLT", "分类");
			if (currentIndex == GOODS_TYPE) {
				if (goodsTypeLayout.getVisibility() == View.VISIBLE) {
					goodsTypeLayout.setVisibility(View.INVISIBLE);
				} else {
					goodsTypeLayout.setVisibility(View.VISIBLE);
				}
			} else {
				mViewPager.setCurrentItem(GOODS_TYPE);
			}
			showCommunityType(false);
			break;
		default:
			break;
		}
	}

	/**
	 * The sort mode comes from the last first-page price reply, or is DOWN if there is none, and
	 * is flipped when isNeedRevert is set. For example, with a cached DOWN, a repeat tap sends UP.
	 * The request uses the current category and page 1, and the price list is then emptied and
	 * redrawn.
	 */
	private void onPriceClick(boolean isNeedRevert) {
		int sort_mode = Json_20003_S_Goods.SORT_MODE_DOWN;
		if (goodsPrice != null) {
			sort_mode = goodsPrice.jsonProtocol.sort_mode;
			if (isNeedRevert) {
				sort_mode = (sort_mode == Json_20003_S_Goods.SORT_MODE_DOWN ? Json_20003_S_Goods.SORT_MODE_UP : Json_20003_S_Goods.SORT_MODE_DOWN);
			}
		}
		sendReqCommunityGoodsList(getGoodsType(), Json_20003_S_Goods.SORT_TYPE_PRICE, sort_mode, 1,
				DEFAULT_NUM_PER_PAGE);
		communityTabPrice.setGoodsList(null);
		communityTabPrice.notityDataSetChanged();
	}

	/**
	 * Works like onPriceClick but for the sales ordering: cached DOWN plus a revert sends UP, and
	 * no cached reply means DOWN.
	 */
	private void onSellNumClick(boolean isNeedRevert) {
		int sort_mode = Json_20003_S_Goods.SORT_MODE_DOWN;
		if (goodsSellNum != null) {
			sort_mode = goodsSellNum.jsonProtocol.sort_mode;
			if (isNeedRevert) {
				sort_mode = (sort_mode == Json_20003_S_Goods.SORT_MODE_DOWN ? Json_20003_S_Goods.SORT_MODE_UP : Json_20003_S_Goods.SORT_MODE_DOWN);
			}
		}
		sendReqCommunityGoodsList(getGoodsType(), Json_20003_S_Goods.SORT_TYPE_SELL_NUM, sort_mode, 1,
				DEFAULT_NUM_PER_PAGE);
		communityTabSellNum.setGoodsList(null);
		communityTabSellNum.notityDataSetChanged();
	}
	
	/**
	 * Builds the views, takes a pending "action_id" (which must be an Integer, as it is cast), and
	 * resets hasInited so the next goods reply logs once. It then asks for page 1 of type 0 with
	 * sort mode 1, and for the category list.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		myView = inflater.inflate(R.layout.community_layout, container, false);
		mInflater = inflater;
		initView();
		if (MyUser.getInstance().objMap.containsKey("action_id")) {
			actionID = (Integer) MyUser.getInstance().getObjectAndClean("action_id");
		} 
		hasInited = false;
		sendReqCommunityGoodsList(0, 0, 1, 1, DEFAULT_NUM_PER_PAGE);
		sendReqGoodsType();
		return myView;
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d("", "");
	}

	/**
	 * When shown, a pending action_id is taken and the pager moves to "all"; if currentIndex is
	 * then "all", its list is cleared, page 1 is requested with sort mode 1 and the default
	 * category is restored. When hidden, actionID and keyWord are cleared and the search panel
	 * closes.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			if (MyUser.getInstance().objMap.containsKey("action_id")) {
				actionID = (Integer) MyUser.getInstance().getObjectAndClean(
						"action_id");
			}
			boolean isNeedTurn2First = false;
			if (MyUser.getInstance().objMap.containsKey("isNeedTurn2First")) {
				isNeedTurn2First = (Boolean) MyUser.getInstance()
						.getObjectAndClean("isNeedTurn2First");
			}

			setTabCurrentItem(GOODS_ALL);
			if (currentIndex == GOODS_ALL) {
				clearAllGoodsList(currentIndex);
				sendReqCommunityGoodsList(0, 0, 1, 1, DEFAULT_NUM_PER_PAGE);
				setCurType(defaultType);
			}
			hasInited = false;
		} else {
			actionID = 0;
			keyWord = "";
			showSearchView(false);
		}
	}

	/**
	 * Returns true for the three commands it handles and false for any other, so unhandled
	 * commands are reported back to the caller.
	 */
	@Override
	public boolean handleCommand(ServerCommand sc) {
		switch (sc.getCommandID()) {
		case ProtocolCMD.CMD_Goods_Type_20001:
			json_20001_S = new Json_20001_S(sc.getJsonStr());
			if (json_20001_S.isStateSuccess()) {
				goodsTypeLayout.setGoodsTypeData(json_20001_S);
				initCommunityType();
			}
			return true;

		case ProtocolCMD.CMD_SEARCH_GOODS_20007:
			// Runs on every goods reply, successful or not, but only the first one after a reset
			// of hasInited logs the event.
			initedData();
			Json_20003_S_Goods json_20003_S_Home_Goods = new Json_20003_S_Goods(
					sc.getJsonStr());
			if (json_20003_S_Home_Goods.isStateSuccess()) {
				json_20003_S_Home_Goods.action_id = actionID;
				if (currentIndex == GOODS_ALL) {
					if (json_20003_S_Home_Goods.page == 1) {
						goodsAll = new CommunityGoos(json_20003_S_Home_Goods);
						communityTabAll.setGoodsList(goodsAll);
					} else {
						communityTabAll.addGoodsList(json_20003_S_Home_Goods);
					}
					// A reply on the "all" page that carries a nonzero category is also cached as
					// goodsType, so both fields then refer to the same object.
					if (json_20003_S_Home_Goods.type != 0) {// 有分类
						goodsType = goodsAll;
					} else {
						goodsType = null;
					}
				} else if (currentIndex == GOODS_SELL_NUM) {// 销量
					if (json_20003_S_Home_Goods.page == 1) {
						goodsSellNum = new CommunityGoos(json_20003_S_Home_Goods);
						communityTabSellNum.setGoodsList(goodsSellNum);
						changeSortTag(GOODS_SELL_NUM, goodsSellNum.jsonProtocol.sort_mode);
					} else {
						communityTabSellNum.addGoodsList(json_20003_S_Home_Goods);
					}
				} else if (currentIndex == GOODS_PRICE) {// 价格
					if (json_20003_S_Home_Goods.page == 1) { // 缓存商品
						goodsPrice = new CommunityGoos(json_20003_S_Home_Goods);
						communityTabPrice.setGoodsList(goodsPrice);
						changeSortTag(GOODS_PRICE, goodsPrice.jsonProtocol.sort_mode);
					} else {
						communityTabPrice.addGoodsList(json_20003_S_Home_Goods);
					}
				} else if (currentIndex == GOODS_TYPE) {// 分类
					if (json_20003_S_Home_Goods.page == 1) { // 缓存商品
						goodsType = new CommunityGoos(json_20003_S_Home_Goods);
						communityTabType.setGoodsList(goodsType);
					} else {
						communityTabType.addGoodsList(json_20003_S_Home_Goods);
					}
				}
			} else {
				// curPage is the page of the last request sent. A failed first page with a
				// keyword, or with a nonzero category on the "all" page, clears the list and shows
				// "no goods found"; any other failure shows "all loaded".
				if (!Utilities.isEmpty(keyWord) && curPage == 1) {
					Utilities.showToastShort(getActivity(), "没有找到商品！"); // 搜索时显示
					clearAllGoodsList(currentIndex);
				} else if (currentIndex == GOODS_ALL && curTypeData != null
						&& curTypeData.data._id != 0&&curPage == 1) {
					clearAllGoodsList(currentIndex);
					Utilities.showToastShort(getActivity(), "没有找到商品！");
				} else {
					Utilities.showToastShort(getActivity(), "已全部加载完毕！");
				}
			}
			return true;
		case ProtocolCMD.CMD_Add_2_Cart_30001: // 添加购物车返回
			// On success this adds the goods to MyCart, starts the cart animation on the host
			// (which must be a MainTabActivity, because of the cast) and updates the cart count.
			if (sc.isStateSuccess()) {
				Utilities.showToastShort(getActivity(),
						getActivity().getString(R.string.add_cart_success));
				JsonStructGoods goods = MyCart.getInstance().addGoodsByCommand();
				((MainTabActivity) getActivity()).startCartAni(goods);
				MainTabActivity.instance
						.setGoodsNum(MyCart.getInstance().getGoodsAllNum());
			}
			return true;

		}
		return false;
	}

	/**
	 * false after onCreateView or onHiddenChanged; the first goods reply sets it to true.
	 */
	private boolean hasInited = false;

	private void initedData() {
		if (!hasInited) {
			hasInited = true;
			UMengHelper.clickEvent(getActivity(), "UM_ZG");
		}
	}

	/**
	 * Returns 0 when no category has been picked yet.
	 */
	private int getGoodsType() {
		int type = 0;
		if (curTypeData != null) {
			type = curTypeData.data._id;
		}
		return type;
	}

	/**
	 * Static so that the static request method can record the page that handleCommand checks on
	 * failure.
	 */
	private static int curPage;

	/**
	 * Static, so it reads the static keyWord and actionID instead of instance state. Callers here
	 * always ask for page 1, and the community id comes from MyUser at send time.
	 */
	public static void sendReqCommunityGoodsList(int type, int sort_type,
			int sort_mode, int page, int num) {
		curPage = page;
		ClientCommand cc = new ClientCommand(ProtocolCMD.CMD_SEARCH_GOODS_20007);
		cc.put("community_id", MyUser.getInstance().getCommunityID());
		cc.put("key_word", keyWord);
		cc.put("type", type);
		cc.put("sort_type", sort_type);
		cc.put("sort_mode", sort_mode);
		cc.put("page", page);
		cc.put("num", num);
		cc.put("action_id", actionID);
		cc.submit(null, false);
	}

	/**
	 * The request takes no parameters; its reply is handled under CMD_Goods_Type_20001.
	 */
	private void sendReqGoodsType() {
		ClientCommand cc = new ClientCommand(ProtocolCMD.CMD_Goods_Type_20001);
		cc.submit();
	}

	/**
	 * The position indexes MyUser's search history directly, so the list must show its entries in
	 * that order. doSearch reads the text box, which is why the text is set first.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String keyWord = MyUser.getInstance().getSearchHistory().get(position);
		editText.setText(keyWord);
		doSearch();
	}

	/**
	 * A plain holder of request parameters with public fields and no logic.
	 */
	public static class GoodsParam {
		public int sortMode;
		public int type;
		public String keyWord;
		public int sortType;

		public int actionID;
	}

}
