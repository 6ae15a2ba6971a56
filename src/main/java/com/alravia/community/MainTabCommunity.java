/*
 * Android fragment that lists a community's goods on four ViewPager pages (sales, price, all,
 * type), with a type picker overlay and a keyword search panel. A page change, tab tap, type pick
 * or search builds a page-1 request through the static sendReqCommunityGoodsList, which also reads
 * the static keyWord and actionID and records curPage. Replies reach handleCommand, which sends
 * each goods page to the list of whichever page currentIndex names: page 1 replaces the list and
 * later pages append. A one-shot "action_id" entry in MyUser's objMap is consumed on create and on
 * each show, so it rides only on the requests that follow. A successful type-list reply builds the
 * picker grid.
 */
package com.alravia.community;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alravia.data.MyCart;
import com.alravia.data.MyUser;
import com.alravia.home.MainTabActivity;
import com.alravia.net.ClientCommand;
import com.alravia.net.ServerCommand;
import com.alravia.net.protocol.JsonStructGoods;
import com.alravia.net.protocol.Json_20001_S;
import com.alravia.net.protocol.Json_20003_S_Goods;
import com.alravia.net.protocol.ProtocolCMD;
import com.alravia.ui.BaseFragment;
import com.alravia.util.UMengHelper;
import com.alravia.util.Utilities;

import java.util.ArrayList;
import java.util.List;

import org.hpin.ics.lehuijia.R;

@SuppressLint("NewApi")
public class MainTabCommunity extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Page number of the most recent request, set by the static sender; handleCommand compares it
     * with 1 to choose between the "no goods found" and "all loaded" toasts on a failed reply.
     */
    private static int curPage;

    /**
     * These values are also the ViewPager positions, because mViews is filled in the same order,
     * and several callers pass GOODS_ALL (2) as a request's sort_type.
     */
    public static final int GOODS_SELL_NUM = 0;
    public static final int GOODS_PRICE = 1;
    public static final int GOODS_ALL = 2;
    public static final int GOODS_TYPE = 3;

    /**
     * Page size used by every goods request this class sends.
     */
    public static final int DEFAULT_NUM_PER_PAGE    =   5;

    /**
     * Sent as action_id on every goods request and written onto each successful goods reply;
     * filled from MyUser's one-shot "action_id" entry, and set back to 0 on hide and by
     * resetKeyword.
     */
    private static int actionID = 0;

    /**
     * Sent as key_word on every request; a failed page-1 reply while it is non-empty shows the "no
     * goods found" toast instead of "all loaded".
     */
    public static String keyWord = "";
    /**
     * Mirrors whether the type picker overlay is open; the All tab click reads it to toggle the
     * overlay.
     */
    private boolean isShowTypeLayout;

    public static class GoodsParam {
        public int type;
        public int actionID;
        public int sortType;
        public int sortMode;
        public String keyWord;
    }

    private int type;
    private GoodsParam goodsParam;

    /**
     * Set as the tag of each picker TextView so a click can recover both the type data and the
     * view to recolour.
     */
    private static class CommunityTypeHolder {
        public Json_20001_S.Data data;
        public TextView textView;
    }
    
    /**
     * Greys every tab title, hides every underline and hides the type layout; onPageSelected calls
     * this first and then highlights only the selected tab.
     */
    protected void resetTabBtn() {
        ((TextView) mTabBtnType.findViewById(R.id.id_community_tab_title_fl))
                .setTextColor(getResources().getColor(R.color.gray_92959e));
        ((LinearLayout) mTabBtnType.findViewById(R.id.id_community_tab_split_fl))
                .setVisibility(View.INVISIBLE);

        ((TextView) mTabBtnPrice.findViewById(R.id.id_community_tab_title_jg))
                .setTextColor(getResources().getColor(R.color.gray_92959e));
        ((LinearLayout) mTabBtnPrice.findViewById(R.id.id_community_tab_split_jg))
                .setVisibility(View.INVISIBLE);

        ((TextView) mTabBtnAll
                .findViewById(R.id.id_community_tab_title_qb))
                .setTextColor(getResources().getColor(R.color.gray_92959e));
        ((LinearLayout) mTabBtnAll
                .findViewById(R.id.id_community_tab_split_qb))
                .setVisibility(View.INVISIBLE);

        ((TextView) mTabBtnSell.findViewById(R.id.id_community_tab_title_xl))
                .setTextColor(getResources().getColor(R.color.gray_92959e));
        ((LinearLayout) mTabBtnSell.findViewById(R.id.id_community_tab_split_xl))
                .setVisibility(View.INVISIBLE);

        goodsTypeLayout.setVisibility(View.INVISIBLE);
    }
    
    public MainTabCommunity() {
        registCommandHander();
    }

    private ImageView           xlSortImg   =  null;
    private ImageView           jgSortImg   =  null;
    /**
     * Only the sales and price tabs carry a sort arrow: both are hidden first, and for the all or
     * type pages neither is shown again.
     */
    private void showSortTag(int type) {
    	xlSortImg.setVisibility(View.INVISIBLE);
    	jgSortImg.setVisibility(View.INVISIBLE);
    	if (type == GOODS_SELL_NUM) {
    		xlSortImg.setVisibility(View.VISIBLE);
    	} else if (type == GOODS_PRICE) {
    		jgSortImg.setVisibility(View.VISIBLE);
    	}
    }
    
    /**
     * Any type other than GOODS_SELL_NUM changes the price arrow, and any sortMode other than
     * SORT_MODE_DOWN shows the up icon.
     */
    private void changeSortTag(int type, int sortMode) {
    	boolean isDown = false;
    	if (sortMode == Json_20003_S_Goods.SORT_MODE_DOWN) {
    		isDown = true;
    	}
    	if (type == GOODS_SELL_NUM) {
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
     * A closed overlay is INVISIBLE rather than GONE, so it keeps its layout space; the arrow icon
     * and isShowTypeLayout are updated together with it.
     */
    public void showCommunityType(boolean isShow) {
    	View typeLayout = myView.findViewById(R.id.community_type_layout_2);
    	isShowTypeLayout = isShow;
        ImageView   imgView = (ImageView)(myView.findViewById(R.id.id_qb_title_tag));
        if (isShow) {
        	typeLayout	.setVisibility(View.VISIBLE);
        	imgView.setBackgroundResource(R.drawable.arr_up);
        } else {
        	imgView.setBackgroundResource(R.drawable.arr_down);
        	typeLayout	.setVisibility(View.INVISIBLE);
        }
    }
    
    /**
     * Lays the types out two per row: an even index inflates a new row and fills its first slot,
     * and an odd index fills the second slot of that row. With 5 types this gives 3 rows, and the
     * last row's second slot keeps its layout text. The entry with _id 0 becomes both the selected
     * and the default type.
     */
    private void initCommunityType() {
    	LinearLayout content = (LinearLayout)myView.findViewById(R.id.community_type_content);
    	LinearLayout curLayout = null;
    	LayoutInflater inflater = LayoutInflater.from(myView.getContext());
    	for (int i = 0; i < json_20001_S.data.size(); i++) {    		
    		Json_20001_S.Data data = json_20001_S.data.get(i);    		
    		if (i % 2 == 0) {
    			curLayout = (LinearLayout)inflater.inflate(R.layout.community_type_layout_item_2, null);
    			content.addView(curLayout);
    		}
    		TextView text;
    		if (i % 2 == 0) {
    			text = (TextView)curLayout.findViewById(R.id.community_type_1);
    		} else {
    			text = (TextView)curLayout.findViewById(R.id.community_type_2);
    		}
    		CommunityTypeHolder holder = new CommunityTypeHolder();
    		text.setText(data.name);
    		holder.data = data;
    		holder.textView = text;
    		text.setTag(holder);
    		if (data._id == 0) {
    			curTypeData = holder;
    			defaultType = curTypeData;
    		}
    		text.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					CommunityTypeHolder holder = (CommunityTypeHolder)v.getTag();
					// The keyword and actionID are reset before the requests (also the one the page
					// change in setCurType sends) because the static sender reads both. The result
					// is that picking a type starts an unfiltered, unsorted page 1 for that type.
					resetKeyword();
					setCurType(holder);	
					sendReqCommunityGoodsList(holder.data._id, 0, 0, 1, DEFAULT_NUM_PER_PAGE);
				}
			});
    		// Setting a listener, even an empty one, makes the panel clickable, so taps on it are
    		// consumed there and do not reach the dimmed backdrop behind it.
    		View typeLayout = myView.findViewById(R.id.community_type_layout_2);
    		typeLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
				}
			});
    	}
        // Tapping the dimmed area around the picker closes it without changing the type.
        View view = myView.findViewById(R.id.community_type_alpha_layout);
        view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                showCommunityType(false);
			}
		});
    }
    
    /**
     * Besides clearing actionID and keyWord, this restores the default search hint and empties the
     * All list so that results from the old filter are not shown.
     */
    private void resetKeyword() {
		actionID = 0;
		UMengHelper.clickEvent(getActivity(), "UM_ZGFLT", "全部");
		keyWord = "";
		setSearchTipsText(keyWord);
		communityTabAll.setGoodsList(null);
		communityTabAll.notityDataSetChanged();		
    }
    
    /**
     * A null holder is ignored. The old choice is greyed, the new one turns red and its name
     * replaces the All tab title. Moving the pager to the sales page, when it is not already
     * there, fires onPageSelected, and that sends a sales request filtered by the new type through
     * getGoodsType.
     */
    private void setCurType(CommunityTypeHolder curData) {
		if (curData != null) {
			if (curTypeData != null) {
				curTypeData.textView.setTextColor(getResources().getColor(R.color.gray_858686));				
			}
			curTypeData = curData;
			curTypeData.textView.setTextColor(getResources().getColor(R.color.red_e94950));
			((TextView)mTabBtnAll.findViewById(R.id.id_community_tab_title_qb))
			.setText(curTypeData.data.name);
			showCommunityType(false);
			mViewPager.setCurrentItem(GOODS_SELL_NUM);
		}    	
    }
    
    private void setDefaultType() {
    	((TextView)mTabBtnAll.findViewById(R.id.id_community_tab_title_qb))
				.setText(getResources().getText(R.string.community_tab_title_qb));
    }
   
    
    /**
     * defaultType is the holder whose _id is 0, restored when the fragment is shown again;
     * curTypeData is the current choice, and getGoodsType reads its id.
     */
    private CommunityTypeHolder                defaultType              =  null;
    private CommunityTypeHolder                curTypeData              =  null;

    /**
     * Latest page-1 result per page; for sales and price, jsonProtocol.sort_mode is read back to
     * pick the next sort direction.
     */
    private CommunityGoos                goodsSellNum        =  null;
    private CommunityGoos                goodsPrice          =  null;
    private CommunityGoos                goodsAll            =  null;
    private CommunityGoos                goodsType           =  null;

    /**
     * One list view per pager page, each taken from its own inflation of the same layout.
     */
    private GoodsAllList         communityTabSellNum =  null;
    private GoodsAllList         communityTabPrice   =  null;
    private GoodsAllList         communityTabAll     =  null;
    private GoodsAllList         communityTabType    =  null;

    /**
     * Lives inside the fourth page; it is shown when the type page is selected and hidden by
     * resetTabBtn.
     */
    private GoodsTypeLayout      goodsTypeLayout     =  null;

    private View                 mTabBtnPrice        =  null;
    private View                 mTabBtnAll          =  null;
    private View                 mTabBtnSell         =  null;
    private View                 mTabBtnType         =  null;

    private List<View>           mViews              =  null;
    private ViewPager            mViewPager          =  null;
    private PagerAdapter         mAdapter        =  null;
    private LayoutInflater mInflater           =  null;

    private SearchHistoryListView     historyListView;
    private TextView                  search;
    private EditText                  editText;
    private View                        searchView;
    private View                        searchTipsView;
    private boolean                     isShowSearchView;
    private TextView                    searchTipText;

    /**
     * Pager position last selected; handleCommand routes every goods reply by it. It starts at 0
     * (the sales page) until a page is selected.
     */
    private int currentIndex;

    /**
     * Binds the search views and the tabs, and builds the four pages from one layout. Each page
     * keeps its own GoodsAllList, so switching pages does not share list data.
     */
    private void initView() {
        initGoBack();
        historyListView   =  (SearchHistoryListView)myView.findViewById(R.id.id_search_list);
        searchTipText 		=    (TextView)myView.findViewById(R.id.community_search_input_tips);
        historyListView.setOnItemClickListener(this);
        searchView            =   myView.findViewById(R.id.id_search_have_fource);
        searchTipsView        =   myView.findViewById(R.id.community_input_area);
        mViewPager            =  (ViewPager) myView
                .findViewById(R.id.id_viewpager);
        mTabBtnType               = myView.findViewById(R.id.id_tab_bottom_fl);
        xlSortImg = (ImageView)myView.findViewById(R.id.id_xl_title_tag);
        jgSortImg = (ImageView)myView.findViewById(R.id.id_jg_title_tag);
        
        mTabBtnType                    .setOnClickListener(this);
        mTabBtnPrice               = myView.findViewById(R.id.id_tab_bottom_jg);
        mTabBtnPrice   .setOnClickListener(this);
        mTabBtnAll         = myView.findViewById(R.id.id_tab_bottom_qb);
        mTabBtnAll                .setOnClickListener(this);
        mTabBtnSell          = myView.findViewById(R.id.id_tab_bottom_xl);
        mTabBtnSell      .setOnClickListener(this);

        mViews = new ArrayList<View>();
        View itemOne = mInflater.inflate(R.layout.community_all_layout, null);
        communityTabAll = (GoodsAllList) itemOne
                .findViewById(R.id.home_other_pepole_buy_list);
        
        View itemTwo = mInflater.inflate(R.layout.community_all_layout, null);
        communityTabSellNum = (GoodsAllList) itemTwo
                .findViewById(R.id.home_other_pepole_buy_list);
        
        View itemthree = mInflater.inflate(R.layout.community_all_layout, null);
        communityTabPrice = (GoodsAllList) itemthree
                .findViewById(R.id.home_other_pepole_buy_list);

        View itemFour = mInflater.inflate(R.layout.community_all_layout, null);
        communityTabType = (GoodsAllList) itemFour
                .findViewById(R.id.home_other_pepole_buy_list);
        goodsTypeLayout = (GoodsTypeLayout)itemFour.findViewById(R.id.community_type_layout);

        // Pages in GOODS_* order: sales, price, all, type
        mViews.add(itemTwo);
        mViews.add(itemthree);
        mViews.add(itemOne);
        mViews.add(itemFour);

        // Serves the fixed prebuilt views: each view is its own key object, so isViewFromObject is
        // an identity check and instantiateItem simply attaches the stored view.
        mAdapter = new PagerAdapter() {

            @Override
            public void destroyItem(ViewGroup container, int position,
                                    Object object) {
                container.removeView(mViews.get(position));
            }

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
        mViewPager.setAdapter(mAdapter);

        // Each selection highlights its tab and sends a page-1 request for that page. The list of
        // the previous page is then dropped and currentIndex moves on, and handleCommand later
        // reads currentIndex to decide where the reply goes.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                resetTabBtn();
                switch (position) {
                case GOODS_SELL_NUM:
                    ((TextView) mTabBtnSell
                            .findViewById(R.id.id_community_tab_title_xl))
                            .setTextColor(getResources().getColor(
                                    R.color.red_e94950));
                    ((LinearLayout) mTabBtnSell
                            .findViewById(R.id.id_community_tab_split_xl))
                            .setVisibility(View.VISIBLE);
                    // false keeps the last sort direction; only a repeat tap on the sales tab
                    // reverses it.
                    onSellNumClick(false);
                    break;
                case GOODS_PRICE:
                    ((TextView) mTabBtnPrice
                            .findViewById(R.id.id_community_tab_title_jg))
                            .setTextColor(getResources().getColor(
                                    R.color.red_e94950));
                    ((LinearLayout) mTabBtnPrice
                            .findViewById(R.id.id_community_tab_split_jg))
                            .setVisibility(View.VISIBLE);
                    onPriceClick(false);
                    break;
                case GOODS_ALL:
                    ((TextView) mTabBtnAll
                            .findViewById(R.id.id_community_tab_title_qb))
                            .setTextColor(getResources().getColor(
                                    R.color.gray_939393));
                    ((LinearLayout) mTabBtnAll
                            .findViewById(R.id.id_community_tab_split_qb))
                            .setVisibility(View.VISIBLE);
                    // Type 0 with sort_type 0 and sort_mode 0 asks for the unfiltered, unsorted
                    // first page.
                    sendReqCommunityGoodsList(0, 0, 0, 1, DEFAULT_NUM_PER_PAGE);
                    break;
                case GOODS_TYPE:
                    ((TextView) mTabBtnType
                            .findViewById(R.id.id_community_tab_title_fl))
                            .setTextColor(getResources().getColor(
                                    R.color.red_e94950));
                    ((LinearLayout) mTabBtnType
                            .findViewById(R.id.id_community_tab_split_fl))
                            .setVisibility(View.VISIBLE);
                    goodsTypeLayout.setVisibility(View.VISIBLE);
                    // The type page always starts from type 0 and an empty list until the reply
                    // fills it.
                    sendReqCommunityGoodsList(0, 0, 0, 1, DEFAULT_NUM_PER_PAGE);
                    communityTabType.setGoodsList(null);
                    communityTabType.notityDataSetChanged();
                    break;
                default:
                    break;
                }
				clearAllGoodsList(currentIndex);
				currentIndex = position;                
                showSortTag(position);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
        
        search				=   (TextView)myView.findViewById(R.id.community_search_text);
        search	    .setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
                doSearch();
			}
		});
        editText 				=   (EditText)myView.findViewById(R.id.community_search_input);
        // Returning true consumes every editor action, but only the search action runs a search.
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_SEARCH) {   
                    doSearch();
                }
                return true;
            }
        });
        // Any focus change, gained or lost, closes the type picker.
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {	
				Log.d(getClass().getSimpleName(), "");
                showCommunityType(false);
			}
		});
		// Tapping the hint area toggles the search panel, and also closes the picker if it is
		// open.
		searchTipsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearchView(!isShowSearchView);
                showCommunityType(false);
            }
        });

		View cancelText    =  myView.findViewById(R.id.community_cancel_text);
		// Cancelling clears the keyword before sending the request, so the reload is the same
		// unfiltered request that onCreateView sends (sort_type GOODS_ALL, sort_mode -1).
		cancelText.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {				
				showSearchView(false);
				closeInputMethod(editText);
				keyWord = "";
				sendReqCommunityGoodsList(0, GOODS_ALL, -1, 1, DEFAULT_NUM_PER_PAGE);
				editText.setText("");
				setSearchTipsText(keyWord);
			}
		});
    }
    
    /**
     * Unlike clearAllGoodsList, this also notifies the adapter, so the emptied list is redrawn at
     * once.
     */
    public void clearGoodsListView(int position) {
        switch (position) {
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
        default:
            break;
        }
    }

	/**
	 * Opening the panel refreshes the history list, focuses the input and toggles the soft
	 * keyboard; closing it uses GONE, so it takes no space.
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
	 * Empty input clears the keyword, so a blank search reloads everything; a non-empty keyword is
	 * also saved to the search history. From the price or all page the pager then moves to sales,
	 * and that page change sends a second request; the sales and type pages stay put. The input is
	 * cleared last, after its text has been copied into keyWord.
	 */
	private void doSearch() {
		String keyword = editText.getText().toString();		
		if (keyword != null && keyword.length() > 0) {
			keyWord = keyword;
            MyUser.getInstance().addSearchHistory(keyWord);
            MyUser.getInstance().saveSearchHistory(getActivity());
		} else {
			keyWord = "";
		}		
		UMengHelper.clickEvent(getActivity(), "UM_ZGSCH");
		sendReqCommunityGoodsList(0, GOODS_ALL, -1, 1, DEFAULT_NUM_PER_PAGE);
        if (currentIndex != GOODS_SELL_NUM && currentIndex != GOODS_TYPE) {
            mViewPager.setCurrentItem(GOODS_SELL_NUM);
        }
		closeInputMethod(editText);
		editText.setText("");
		setSearchTipsText(keyWord);
		showSearchView(false);
	}

	/**
	 * A null or empty value falls back to the search_goods string, so the hint area is never
	 * blank.
	 */
	private void setSearchTipsText(String tips) {
		if (tips == null || tips.length() == 0) {
			tips = getActivity().getString(R.string.search_goods);
		}
		searchTipText.setText(tips);
	}
	
	/**
	 * Static and taking its InputMethodManager from MainTabActivity.instance, so it can be called
	 * without this fragment's activity; it hides the keyboard only when the manager reports that
	 * it is active.
	 */
	public static void closeInputMethod(View binder) {
        InputMethodManager imm = (InputMethodManager) MainTabActivity.instance.getSystemService(Context.INPUT_METHOD_SERVICE);
        boolean isOpen = imm.isActive();
        if(isOpen){
            imm.hideSoftInputFromWindow(binder.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    // ========业务逻辑处理部分========================>
    public void setTabCurrentItem(int index) {
        mViewPager.setCurrentItem(index);
    }

    /**
     * Drops the data of one page's list without notifying its adapter.
     */
    public void clearAllGoodsList(int position) {
        switch (position) {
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
        default:
            break;
        }    	
    }

    /**
     * The All tab only toggles the picker and never changes the page. A tap on the sales or price
     * tab while on that page reverses the sort; from another page it requests with the stored
     * direction, and the page change then sends the same request again. A tap on the type tab
     * while on the type page toggles the type layout instead.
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
        case R.id.id_tab_bottom_xl:
    		UMengHelper.clickEvent(getActivity(), "UM_ZGFLT", "销量");
            onSellNumClick(currentIndex == GOODS_SELL_NUM);
            if (currentIndex != GOODS_SELL_NUM) {
                mViewPager.setCurrentItem(GOODS_SELL_NUM);
            }
            showCommunityType(false);
            break;
        case R.id.id_tab_bottom_jg:
    		UMengHelper.clickEvent(getActivity(), "UM_ZGFLT", "价格");
            onPriceClick(currentIndex == GOODS_PRICE);
            if (currentIndex != GOODS_PRICE) {
                mViewPager.setCurrentItem(GOODS_PRICE);
            }
            showCommunityType(false);
            break;
        case R.id.id_tab_bottom_fl:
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
     * The direction defaults to down until a price reply has been stored. After that it reuses the
     * stored sort_mode and flips it when isNeedRevert is set: a stored DOWN becomes UP on a second
     * tap. The list is emptied at once, so the new order is not mixed with the old one.
     */
    private void onPriceClick(boolean isNeedRevert) {
        int sortMode = Json_20003_S_Goods.SORT_MODE_DOWN;
        if (goodsPrice != null) {
            sortMode = goodsPrice.jsonProtocol.sort_mode;
            if (isNeedRevert) {
                if (sortMode == Json_20003_S_Goods.SORT_MODE_DOWN) {
                    sortMode = Json_20003_S_Goods.SORT_MODE_UP;
                } else {
                    sortMode = Json_20003_S_Goods.SORT_MODE_DOWN;
                }
            }
        }
        sendReqCommunityGoodsList(getGoodsType(), Json_20003_S_Goods.SORT_TYPE_PRICE, sortMode, 1, DEFAULT_NUM_PER_PAGE);		
		communityTabPrice.setGoodsList(null);
		communityTabPrice.notityDataSetChanged();        
    }

    /**
     * Same rule as onPriceClick, using the stored sales result and the sales sort type.
     */
    private void onSellNumClick(boolean isNeedRevert) {
        int sortMode = Json_20003_S_Goods.SORT_MODE_DOWN;
        if (goodsSellNum != null) {
            sortMode = goodsSellNum.jsonProtocol.sort_mode;
            if (isNeedRevert) {
                if (sortMode == Json_20003_S_Goods.SORT_MODE_DOWN) {
                    sortMode = Json_20003_S_Goods.SORT_MODE_UP;
                } else {
                    sortMode = Json_20003_S_Goods.SORT_MODE_DOWN;
                }
            }
        }
        sendReqCommunityGoodsList(getGoodsType(), Json_20003_S_Goods.SORT_TYPE_SELL_NUM, sortMode, 1, DEFAULT_NUM_PER_PAGE);
		communityTabSellNum.setGoodsList(null);
		communityTabSellNum.notityDataSetChanged();        
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // The action_id entry is taken before the first request so that it goes out with that
        // request; clearing hasInited lets the first reply log its analytics event.
        myView = inflater.inflate(R.layout.community_layout, container, false);
        mInflater = inflater;
        initView();
        // ========去服务器请求数据============>
        if (MyUser.getInstance().objMap.containsKey("action_id")) {
            actionID = (Integer) MyUser.getInstance().getObjectAndClean("action_id");
        }
        
        hasInited = false;
        sendReqCommunityGoodsList(0, GOODS_ALL, -1, 1, DEFAULT_NUM_PER_PAGE);
        return myView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("", "");
    }

    /**
     * On show: take any pending action_id, discard the isNeedTurn2First flag and go to the all
     * page. If the pager is already there, no page event fires, so the list is cleared and
     * requested here; setCurType(defaultType) then also moves the pager to the sales page, and
     * that sends its own request. On hide: clear actionID and keyWord and close search.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            if (MyUser.getInstance().objMap.containsKey("action_id")) {
                actionID = (Integer) MyUser.getInstance().getObjectAndClean("action_id");
            }
            if (MyUser.getInstance().objMap.containsKey("isNeedTurn2First")) {
            	// The flag is only consumed; its value is not used
            	((Boolean) MyUser.getInstance().getObjectAndClean("isNeedTurn2First")).booleanValue();
            }
            setTabCurrentItem(GOODS_ALL);
            if (currentIndex == GOODS_ALL) {
            	clearAllGoodsList(currentIndex);
            	sendReqCommunityGoodsList(0, 0, 1, 1, DEFAULT_NUM_PER_PAGE);
            	setCurType(defaultType);
            }
            hasInited = false;
        } else {
            // 不可见了
            actionID = 0;
            keyWord = "";
            showSearchView(false);
        }
    }

    @Override
    public boolean handleCommand(ServerCommand sc) {

        boolean isHandler = true;

        // Returns false for any command it does not handle, so the command is reported as
        // unhandled.
        switch (sc.getCommandID()) {
        case ProtocolCMD.CMD_Goods_Type_20001:

            // A successful type list feeds both the type page's layout and the picker grid.
            json_20001_S = new Json_20001_S(sc.getJsonStr());
            if (json_20001_S.isStateSuccess() == true) {
            	goodsTypeLayout.setGoodsTypeData(json_20001_S);
            	initCommunityType();
            }
            break;
        case ProtocolCMD.CMD_SEARCH_GOODS_20007:
            // Logs the first-load analytics event once; see initedData.
            initedData();
            Json_20003_S_Goods json_20003_S_Home_Goods = new Json_20003_S_Goods(sc.getJsonStr());
            if (json_20003_S_Home_Goods.isStateSuccess() == true) {
            	 // Stamps the actionID now in force onto the reply, not a value taken from the
            	 // reply itself.
            	 json_20003_S_Home_Goods.action_id = actionID;
                 if (currentIndex == GOODS_ALL) {
                     if (json_20003_S_Home_Goods.page == 1) {
                         goodsAll = new CommunityGoos(json_20003_S_Home_Goods);
                         communityTabAll.setGoodsList(goodsAll);
                     } else {
                         communityTabAll.addGoodsList(json_20003_S_Home_Goods);
                     }
                     // On the all page, a reply filtered by a non-zero type also becomes the type
                     // page's data; an unfiltered reply clears it.
                     if (json_20003_S_Home_Goods.type != 0) {
                        goodsType   =  goodsAll;                         
                     } else {
                         goodsType   =   null;
                     }
                 } else if (currentIndex == GOODS_TYPE) {
                     if (json_20003_S_Home_Goods.page == 1) {
                         goodsType = new CommunityGoos(json_20003_S_Home_Goods);
                         communityTabType.setGoodsList(goodsType);
                     } else {
                         communityTabType.addGoodsList(json_20003_S_Home_Goods);
                     }
                 } else {
                     if (currentIndex == GOODS_SELL_NUM) {
                         if (json_20003_S_Home_Goods.page == 1) {
                             goodsSellNum = new CommunityGoos(json_20003_S_Home_Goods);
                             communityTabSellNum.setGoodsList(goodsSellNum);
                             // The arrows follow the direction the server actually returned, and
                             // that value is also what the next repeat tap flips.
                             showSortTag(GOODS_SELL_NUM);
                             changeSortTag(GOODS_SELL_NUM, goodsSellNum.jsonProtocol.sort_mode);
                         } else {
                             communityTabSellNum.addGoodsList(json_20003_S_Home_Goods);

                         }
                     } else if (currentIndex == GOODS_PRICE) {
                         if (json_20003_S_Home_Goods.page == 1) {
                             goodsPrice = new CommunityGoos(json_20003_S_Home_Goods);
                             communityTabPrice.setGoodsList(goodsPrice);
                             showSortTag(GOODS_PRICE);
                             changeSortTag(GOODS_PRICE, goodsPrice.jsonProtocol.sort_mode);
                         } else {
                             communityTabPrice.addGoodsList(json_20003_S_Home_Goods);

                         }
                     }
                 }            	
            } else {
            	// Failure on page 1 of a keyword search, or of a type-filtered all page, means
            	// there are no matches, so the list is cleared. Any other failure, such as page 3
            	// of a list, is treated as the end of the data ("all loaded").
            	if (!Utilities.isEmpty(keyWord) && curPage == 1) {
                	Utilities.showToastShort(getActivity(), "没有找到商品！");                		
                	clearAllGoodsList(currentIndex);
                	break;
            	}
            	if (currentIndex == GOODS_ALL 
            			&& curTypeData != null 
            			&& curTypeData.data._id != 0
            			&& curPage == 1) {
                	clearAllGoodsList(currentIndex);
            		Utilities.showToastShort(getActivity(), "没有找到商品！");
            		break;
            	}
            	Utilities.showToastShort(getActivity(), "已全部加载完毕！");
            }
            break;
        case ProtocolCMD.CMD_Add_2_Cart_30001:
            // A successful add-to-cart updates the local cart first, so the animation and the
            // badge count use the new contents.
            if (sc.isStateSuccess() == true) {
                Utilities.showToastShort(getActivity(), getActivity().getString(R.string.add_cart_success));
                JsonStructGoods goods = MyCart.getInstance().addGoodsByCommand();
                MainTabActivity.instance.startCartAni(goods);
                MainTabActivity.instance.setGoodsNum(MyCart.getInstance().getGoodsAllNum());
            }
            break;
        default:
            isHandler = false;
            break;
        }
        return isHandler;
    }
    private boolean hasInited = false;
    /**
     * Logs the UM_ZG event only once per load, until onCreateView or onHiddenChanged clears
     * hasInited again.
     */
    private void initedData() {
    	if (!hasInited) {
    		hasInited = true;
    		UMengHelper.clickEvent(getActivity(), "UM_ZG");
    	}
    }
    /**
     * Returns 0, the unfiltered type, until the picker has supplied a selection.
     */
    private int getGoodsType() {
    	return curTypeData != null ? curTypeData.data._id : 0;
    }
    /**
     * Static so that any caller can send it; besides its arguments it reads keyWord, actionID and
     * the user's community id, and records page in curPage for handleCommand.
     */
    public static void sendReqCommunityGoodsList(int type, int sortType,
                                                 int sortMode, int page, int num) {
        curPage = page;
        ClientCommand cc = new ClientCommand(ProtocolCMD.CMD_SEARCH_GOODS_20007);
        cc.put("community_id", MyUser.getInstance().getCommunityID());
        cc.put("key_word", keyWord);
        cc.put("type", type);
        cc.put("sort_type", sortType);
        cc.put("sort_mode", sortMode);
        cc.put("page", page);
        cc.put("num", num);
        cc.put("action_id", actionID);
        cc.submit(null, false);
    }
    /**
     * Requests the type list; its 20001 reply builds the picker in handleCommand.
     */
    private void sendReqGoodsType() {
    	ClientCommand cc = new ClientCommand(ProtocolCMD.CMD_Goods_Type_20001);
    	cc.submit();
    }
    /**
     * Last successful type-list reply; initCommunityType reads its entries.
     */
    private Json_20001_S                    json_20001_S;
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String keyword = MyUser.getInstance().getSearchHistory().get(position);
        editText.setText(keyword);
        doSearch();
    }

}
