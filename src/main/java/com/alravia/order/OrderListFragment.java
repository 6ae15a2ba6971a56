/*
 * Shows the user's orders in three swipeable tabs (awaiting payment, awaiting receipt, history),
 * each an OrderListView inside a ViewPager. Selecting a tab, by swiping or by tapping its header,
 * restyles the headers and requests page 1 of that tab's orders. Server replies come back through
 * handleCommand, which applies them to the list at currentIndex, the tab selected when the reply
 * arrives. State passes between screens through MyUser's objMap: "orderListIdx" picks the starting
 * tab, "orderNum" with "isPaySuccess" jumps to the receive tab after payment, and
 * "orderListNeedRefresh" triggers a reload on resume.
 */
package com.alravia.order;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alravia.data.MyUser;
import com.alravia.net.ClientCommand;
import com.alravia.net.ServerCommand;
import com.alravia.net.protocol.Json_40002_Order_List;
import com.alravia.net.protocol.ProtocolCMD;
import com.alravia.ui.BaseFragment;
import com.alravia.util.DialogCreator;
import com.alravia.util.Utilities;

import java.util.ArrayList;
import java.util.List;

import org.hpin.ics.lehuijia.R;

public class OrderListFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Page size, sent as "num" with each list request.
	 */
	public final static int DEFAULT_NUM_PER_PAGE = 10;	// 每页有多少个条目
	private LayoutInflater mInflater;
	private ViewPager mViewPager;
	private LinearLayout mTabBtnPay;
	private LinearLayout mTabBtnReceive;
	private LinearLayout mTabBtnHistory;
	private List<View> mViews;
	private PagerAdapter mAdapter;
	/**
	 * Indexed by TAG_WAIT_PAY, TAG_WAIT_RECEIVE and TAG_HISTORY, which equal pager positions 0 to
	 * 2.
	 */
	private OrderListView[] listViews;
	/**
	 * Shared by the page listener, handleCommand and onResume; it starts at 0, the pay tab.
	 */
	private int currentIndex;
	
	public final static int TAG_WAIT_PAY = 0;					// 等待付款
	public final static int TAG_WAIT_RECEIVE = 1;			// 等待收货
	public final static int TAG_HISTORY = 2;						// 历史订单
	public static final int TAG_GOODS_RETURN_ING = 104;	//退货中
	public static final int TAG_GOODS_RETURN_END = 105;	//退货完成
	public static final int TAG_MONEY_RETURN_ING = 106;	//退款中
	public static final int TAG_MONEY_RETURN_END = 107;	//退款完成

	/**
	 * 消息处理注册
	 */
	public OrderListFragment() {
		super();
		// Registered in the constructor, before onCreateView runs, so the handlers exist before
		// any request goes out.
		registCommandHander();
	}

	/**
	 * Greys all three headers and hides their underline views; onPageSelected calls this first and
	 * then highlights only the selected tab.
	 */
	protected void resetTabBtn() {
		TextView text = (TextView) myView.findViewById(R.id.id_order_list_tab_title_dfk);
		text.setTextColor(getResources().getColor(R.color.gray_151));
		myView.findViewById(R.id.id_order_list_tab_split_dfk).setVisibility(View.INVISIBLE);

		text = (TextView) myView.findViewById(R.id.id_order_list_tab_title_dsh);
		text.setTextColor(getResources().getColor(R.color.gray_151));
		myView.findViewById(R.id.id_order_list_tab_split_dsh).setVisibility(View.INVISIBLE);

		text = (TextView) myView.findViewById(R.id.id_order_list_tab_title_ls);
		text.setTextColor(getResources().getColor(R.color.gray_151));
		myView.findViewById(R.id.id_order_list_tab_split_ls).setVisibility(View.INVISIBLE);
	}

	private void initView() {
		mViewPager = (ViewPager) myView.findViewById(R.id.id_viewpager);
		mTabBtnPay = (LinearLayout) myView.findViewById(R.id.id_order_list_tab_dfk);
		mTabBtnPay.setOnClickListener(this);
		mTabBtnReceive = (LinearLayout) myView.findViewById(R.id.id_order_list_tab_dsh);
		mTabBtnReceive.setOnClickListener(this);
		mTabBtnHistory = (LinearLayout) myView.findViewById(R.id.id_order_list_tab_ls);
		mTabBtnHistory.setOnClickListener(this);

		mViews = new ArrayList<View>();
		// The three pages are inflated once from the same layout and kept in mViews, so each tab's
		// list keeps its data while the user swipes to another tab.
		listViews = new OrderListView[3];
		View view1 = mInflater.inflate(R.layout.order_list_tab_layout, null);
		listViews[0] = (OrderListView) view1.findViewById(R.id.id_list_view);
		View view2 = mInflater.inflate(R.layout.order_list_tab_layout, null);
		listViews[1] = (OrderListView) view2.findViewById(R.id.id_list_view);
		View view3 = mInflater.inflate(R.layout.order_list_tab_layout, null);
		listViews[2] = (OrderListView) view3.findViewById(R.id.id_list_view);
		mViews.add(view1);
		mViews.add(view2);
		mViews.add(view3);

		mAdapter = new PagerAdapter() {
			//从viewpager中移除掉一个页面
			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Removes the view from the container only; it stays in mViews and instantiateItem
				// adds the same view back.
				container.removeView(mViews.get(position));
			}

			//返回一个对象，这个对象表明了PagerAdapter适配器选择哪个对象放在当前的ViewPager中
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View view = mViews.get(position);
				container.addView(view);
				return view;
			}
			//判断是否由对象生成界面
			@Override
			public boolean isViewFromObject(View view, Object object) {
				// An identity check is enough because instantiateItem returns the page view itself
				// as the key object.
				return view == object;
			}
			@Override
			public int getCount() {
				return mViews.size();
			}
		};
		mViewPager.setAdapter(mAdapter);

		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageScrollStateChanged(int arg0) {}
			public void onPageScrolled(int arg0, float arg1, int arg2) {}

			public void onPageSelected(int index) {
				resetTabBtn();
				currentIndex = index;
				// Each case highlights its header and reloads page 1 of that tab; for example,
				// choosing history sends status 3 and page 1.
				switch(index)
				{
					case TAG_WAIT_PAY:
						TextView text = (TextView) myView.findViewById(R.id.id_order_list_tab_title_dfk);
						text.setTextColor(getResources().getColor(R.color.community_tab_title_select));
						myView.findViewById(R.id.id_order_list_tab_split_dfk).setVisibility(View.VISIBLE);
						sendReqOrderList(getActivity(), currentIndex, 1);
						break;
					case TAG_WAIT_RECEIVE:
						text = (TextView) myView.findViewById(R.id.id_order_list_tab_title_dsh);
						text.setTextColor(getResources().getColor(R.color.community_tab_title_select));
						myView.findViewById(R.id.id_order_list_tab_split_dsh).setVisibility(View.VISIBLE);
						sendReqOrderList(getActivity(), currentIndex, 1);
						break;
					case TAG_HISTORY:
						text = (TextView) myView.findViewById(R.id.id_order_list_tab_title_ls);
						text.setTextColor(getResources().getColor(R.color.community_tab_title_select));
						myView.findViewById(R.id.id_order_list_tab_split_ls).setVisibility(View.VISIBLE);
						sendReqOrderList(getActivity(), currentIndex, 1);
						break;
				}
			}
		});

		// Restores a tab chosen by another screen; this runs after the adapter and page listener
		// are attached, so a page change here can trigger the load.
		if(MyUser.getInstance().objMap.containsKey("orderListIdx")) {
			int idx = (Integer) MyUser.getInstance().getObjectAndClean("orderListIdx");
			mViewPager.setCurrentItem(idx);
		}
	}

	/**
	 * Header taps only move the pager; styling and loading happen in onPageSelected.
	 */
	public void onClick(View v) {
		switch(v.getId())
		{
			case R.id.id_order_list_tab_dfk:
				mViewPager.setCurrentItem(TAG_WAIT_PAY);
				break;
			case R.id.id_order_list_tab_dsh:
				mViewPager.setCurrentItem(TAG_WAIT_RECEIVE);
				break;
			case R.id.id_order_list_tab_ls:
				mViewPager.setCurrentItem(TAG_HISTORY);
				break;
		}
	}

	public boolean handleCommand(ServerCommand sc) {
		boolean result = true;
		switch(sc.getCommandID()){
			case ProtocolCMD.CMD_Order_List_New_40019:		// 查询订单列表
				if(sc.isStateSuccess() == true) {
					// On success the parsed list is handed, with the tab index, to the current
					// tab's view, which is then redrawn.
					Json_40002_Order_List order_List = new Json_40002_Order_List(sc.getJsonStr());
					getCurListView().setOrderList(order_List, currentIndex);
					getCurListView().notifyDataSetChanged();
				}
				else {
					// A failure while orders are already shown is read as having no more pages and
					// shows the all-loaded toast; a failure on an empty list shows nothing.
					if(getCurListView().getOrderList() != null) {
						Utilities.showToastShort(getActivity(), "全部加载完毕");
					}
				}
				break;
			case ProtocolCMD.CMD_Delete_Order_40005:			// 删除订单
				if(sc.isStateSuccess() == true) {
					// Deleting or cancelling an order removes the order that the list view marks
					// as current.
					getCurListView().removeCurOrder();
				}
				break;
			case ProtocolCMD.CMD_GOODS_RETURN_40011: 				// 提交订单
			    if(sc.isStateSuccess() == true) {
                    DialogCreator.createOneBtnDialog(getActivity(), "提交成功，请等待客服审核").show();
                }
				break;
			case ProtocolCMD.CMD_Cancel_Order_New_40018:
				if(sc.isStateSuccess() == true) {
					getCurListView().removeCurOrder();
				}
				break;
			// Falls through to default, so for this reply the result also comes from
			// super.handleCommand.
			case ProtocolCMD.CMD_Commit_Receive_Goods_40006:	// 确认收货，之后继续交给父类处理
				if(sc.isStateSuccess() == true) {
					getCurListView().removeCurOrder();
					// Moving to the history tab fires onPageSelected, which reloads page 1 of that
					// tab.
					mViewPager.setCurrentItem(TAG_HISTORY);
				}
			default:
				result = super.handleCommand(sc);
				break;
		}
		return result;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		myView = inflater.inflate(R.layout.order_list_layout, container, false);
		mInflater = inflater;
		// initView needs both myView and mInflater to be set first.
		initView();
		initGoBack();
		return myView;
	}

    /**
     *
     * @param context
     * @param type        0-->待付款,1-->待收货,2-->历史订单
     * @param page 第几页
     */
	public static void sendReqOrderList(Context context, int type, int page) {
		ClientCommand cc = new ClientCommand(ProtocolCMD.CMD_Order_List_New_40019);
		cc.put("user_id", MyUser.getInstance().getUid());
		// The tab index is shifted by one for the server: 0 becomes status 1, 1 becomes 2 and 2
		// becomes 3.
		cc.put("status", type + 1);
		cc.put("page", page);
		cc.put("num", DEFAULT_NUM_PER_PAGE);
		cc.submit(context);
	}

	public OrderListView getCurListView() {
		// Returns the list for the tab selected now, which need not be the tab that sent the
		// request being handled.
		return listViews[currentIndex];
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set on creation so that the first onResume loads the current tab.
		MyUser.getInstance().objMap.put("orderListNeedRefresh", true);
	}

	@Override
	public void onResume(){
		super.onResume();
		String num = (String) MyUser.getInstance().getObjectAndClean("orderNum");
		boolean isTurnTo = false;
		// After a payment, a non-empty "orderNum" together with a true "isPaySuccess" switches to
		// the receive tab, and the page listener does the load.
		if(num != null && num.length() > 0 && MyUser.getInstance().objMap.containsKey("isPaySuccess")) {
			boolean isSuccess = (Boolean) MyUser.getInstance().getObjectAndClean("isPaySuccess");
			if(isSuccess) {
				mViewPager.setCurrentItem(1);
				isTurnTo = true;
			}
		}

		// Without that jump, a reload is sent only when the refresh flag is present and true; a
		// plain return to this screen with no flag sends nothing.
		if(isTurnTo == false) {
			if(MyUser.getInstance().objMap.containsKey("orderListNeedRefresh")) {
				Boolean mark = (Boolean)MyUser.getInstance().getObjectAndClean("orderListNeedRefresh");
				if(mark == true) {
					sendReqOrderList(getActivity(), currentIndex, 1);
				}
			}
		}
	}
}
