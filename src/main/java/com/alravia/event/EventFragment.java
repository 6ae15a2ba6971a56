/*
 * Shows one promotion screen: a banner header, optional rule text, an optional countdown and a
 * paged goods list that can be sorted by time or sales and bounded by price. Every request goes
 * through the five-argument sendReqBannerInfo, which also records its sort and price arguments so
 * that loading another page reuses them. Responses arrive in handleCommand, which replaces the
 * list on page 1 and appends on later pages. A Timer redraws the countdown every 500 ms on the UI
 * thread and asks for fresh data once it reaches zero. onCreateView must run first, since every
 * other method reads myView.
 */
package com.alravia.event;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.Layout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alravia.data.MyUser;
import com.alravia.home.MainTabActivity;
import com.alravia.net.ClientCommand;
import com.alravia.net.ServerCommand;
import com.alravia.net.protocol.JsonStructBanner;
import com.alravia.net.protocol.JsonStructGoods;
import com.alravia.net.protocol.Json_60009_Get_Banner_Info;
import com.alravia.net.protocol.ProtocolCMD;
import com.alravia.order.OrderHelper;
import com.alravia.ui.BaseFragment;
import com.alravia.util.UMengHelper;
import com.alravia.util.Utilities;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Timer;
import java.util.TimerTask;

import org.hpin.ics.lehuijia.R;

public class EventFragment extends BaseFragment implements OnClickListener {

	/**
	 * Sent as action_id in every request; stays 0 when the map held no "action_id" entry.
	 */
	private int actionID;
	/**
	 * Holds the newest response; each reply replaces it, so the countdown and type checks always
	 * read the latest page.
	 */
	private Json_60009_Get_Banner_Info banner_Info;
	/**
	 * Its type picks the request command: 8 keeps the event command and shows stock left per item,
	 * 15 switches to the goods command and adds cate_id.
	 */
	private JsonStructBanner bannerData;

	private EventGoodsListView eventGoodsListView;

	// 说明功能---------------------Start
	public View ruleLayout;
	public TextView contentTv;
	public View openTv;
	private boolean canGotoDetail = true; // 默认可以跳转

	private LayoutInflater myInflater;
	// 说明功能---------------------End
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Registers the handler before the first request is sent, so its reply reaches
		// handleCommand.
		registCommandHander();
		// Both values are read and removed from the shared map, so they are picked up only once; a
		// later fragment built without new entries gets neither.
		if (MyUser.getInstance().objMap.containsKey("action_id")) {
			actionID = (Integer) MyUser.getInstance().getObjectAndClean("action_id");
		}
		if (MyUser.getInstance().objMap.containsKey("bannerData")) {
			bannerData = (JsonStructBanner) MyUser.getInstance().getObjectAndClean("bannerData");
		}
		
		myView = inflater.inflate(R.layout.event_layout, null);
		eventGoodsListView = (EventGoodsListView) myView.findViewById(R.id.home_hot_sell_view);
		eventGoodsListView.setEventFragment(this);
		eventGoodsListView.setBannderData(bannerData);
		
		myInflater = inflater;	
		myView.findViewById(R.id.cart_head_go_back).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				getActivity().finish();
			}
		});
		initShaiXuan();
		// First load: curTimeOrder is -1 and curSaleOrder 0, no price bounds, page 1.
		sendReqBannerInfo(curTimeOrder, curSaleOrder, 0, 0);
		return myView;
	}

	private void initPointView() {
		// Point-type events hide the top block; every other type shows it.
		if (banner_Info.type == Json_60009_Get_Banner_Info.TYPE_POINT) {
			myView.findViewById(R.id.event_top_layout).setVisibility(View.GONE);
		} else {
			myView.findViewById(R.id.event_top_layout).setVisibility(View.VISIBLE);
		}
	}

	// 时间显示界面----------------------------start
	public TextView timeH; // 时
	public TextView timeM; // 分
	public TextView timeS; // 秒
	private TimerTask task;
	private Timer timer;

	private void initTimeInfoView() {
		timeH = (TextView) myView.findViewById(R.id.event_time_h);
		timeM = (TextView) myView.findViewById(R.id.event_time_m);
		timeS = (TextView) myView.findViewById(R.id.event_time_s);
		// Only time-limited events show the countdown. Not-started and started states both run the
		// timer and differ only in the label; an ended event hides the digit background and starts
		// no timer.
		if (banner_Info.type == Json_60009_Get_Banner_Info.TYPE_TIME) {
			myView.findViewById(R.id.event_time_layout).setVisibility(View.VISIBLE);
			TextView info = (TextView) myView.findViewById(R.id.event_time_info);

			if (banner_Info.state == Json_60009_Get_Banner_Info.STATE_UN_START) {
				info.setText("离活动开始");
				startMyTimer();
			} else if (banner_Info.state == Json_60009_Get_Banner_Info.STATE_START) {
				info.setText("离活动剩余");
				startMyTimer();
			} else if (banner_Info.state == Json_60009_Get_Banner_Info.STATE_END) {
				myView.findViewById(R.id.event_time_bg_layout).setVisibility(View.GONE);
				info.setText("该活动已结束");
			}
		}

	}

	/**
	 * The null check on task keeps a second call from starting another timer, so at most one runs
	 * for the life of the fragment.
	 */
	public void startMyTimer() {
		if (task == null) {
			Log.d(this.getClass().getSimpleName(), "$$$$$$$$$$$$$$$$$$$$$$$$$$$task timer*****************************");
			task = new TimerTask() {
				@Override
				public void run() {
					// TimerTask runs on a background thread, so the text views are updated through
					// the activity's UI thread instead.
					MainTabActivity.instance.runOnUiThread(new Runnable() {
						public void run() {
							if (banner_Info != null) {
								long leftTime = banner_Info.getLeftTime();
								String[] hms = Utilities.getHMSByTime(leftTime);
								if (timeH != null) {
									timeH.setText("" + hms[0]);
								}
								if (timeM != null) {
									timeM.setText("" + hms[1]);
								}
								if (timeS != null) {
									timeS.setText("" + hms[2]);
								}
								// isSendRequest stops a reload every 500 ms while the left time
								// stays at zero; handleCommand clears it on the next successful
								// reply, and an ended event never reloads.
								if (leftTime == 0 && !isSendRequest) {
									if (banner_Info.state != Json_60009_Get_Banner_Info.STATE_END) {
										isSendRequest = true;
										sendReqBannerInfo(curTimeOrder, curSaleOrder, 0, 0);
									}
								}
							}
						}
					});
				}

			};
			timer = new Timer();
			// Starts at once and repeats every 500 ms; onDestroy cancels it.
			timer.schedule(task, 0, 500);
		}
	}

	// 时间显示界面----------------------------end

	// 筛选功能--------------------start
	private boolean isShowShaiXuan = false;

	/**
	 * -1 and 1 are the two time sort directions, 0 means no time sort; the same scheme holds for
	 * curSaleOrder.
	 */
	private int curTimeOrder = -1;
	private int curSaleOrder = 0;
	private int curMinRMB = 0;
	private int curMaxRMB = 0;
	// 上一次请求的排序, 加载更多时沿用
	private int curReqTimeOrder;
	private int curReqSaleOrder;

	private EditText maxET;
	private EditText minET;
	/**
	 * 0 is the time tab and 1 the sales tab; lastSelectIdx tells the OK button which sort to
	 * combine with the price bounds.
	 */
	private int curSelectIdx = 0;
	private int lastSelectIdx;
	/**
	 * Set once a request carries a price bound; from then on a failed reply no longer closes the
	 * screen.
	 */
	private boolean isReqShaiXuan = false;

	/**
	 * Wires the three header tabs and the price panel's two buttons; each handler restyles all
	 * three tabs so exactly one looks selected.
	 */
	private void initShaiXuan() {
		maxET = (EditText) myView.findViewById(R.id.event_input_max_rmb);
		minET = (EditText) myView.findViewById(R.id.event_input_min_rmb);

		View time = myView.findViewById(R.id.title_shi_jian);
		final TextView timeTv = (TextView) myView.findViewById(R.id.title_shi_jian_tv);
		final TextView timeArrTv = (TextView) myView.findViewById(R.id.title_shi_jian_arrow_tv);

		View sale = myView.findViewById(R.id.title_xiao_liang);
		final TextView saleTv = (TextView) myView.findViewById(R.id.title_xiao_liang_tv);
		final TextView saleArrTv = (TextView) myView.findViewById(R.id.title_xiao_liang_arrow_tv);

		View shai = myView.findViewById(R.id.title_shai_xuan);
		final TextView ShaiTv = (TextView) myView.findViewById(R.id.title_shai_xuan_tv);
		final TextView ShaiArrTv = (TextView) myView.findViewById(R.id.title_shai_xuan_arrow_tv);
		time.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				timeTv.setTextColor(getResources().getColor(R.color.surrounding_tab_selected));
				timeArrTv.setTextColor(getResources().getColor(R.color.surrounding_tab_selected));
				timeArrTv.setVisibility(View.VISIBLE);

				saleTv.setTextColor(getResources().getColor(R.color.surrounding_tab_normal));
				saleArrTv.setTextColor(getResources().getColor(R.color.surrounding_tab_normal));
				saleArrTv.setVisibility(View.INVISIBLE);

				ShaiTv.setTextColor(getResources().getColor(R.color.surrounding_tab_normal));
				ShaiArrTv.setTextColor(getResources().getColor(R.color.surrounding_tab_normal));
				ShaiArrTv.setVisibility(View.INVISIBLE);

				// Only a second tap on the already selected tab flips the direction. Example: from
				// the sales tab, a tap on time keeps curTimeOrder at -1; a further tap turns it to
				// 1 and the arrow up.
				if (curSelectIdx == 0) {
					if (curTimeOrder == 1) {
						curTimeOrder = -1;
						timeArrTv.setText("▼");
					} else {
						curTimeOrder = 1;
						timeArrTv.setText("▲");
					}
				}
				curSelectIdx = 0;
				lastSelectIdx = 0;

				// Time sort is sent with sales order 0 and no price bounds, so any earlier price
				// filter is dropped.
				sendReqBannerInfo(curTimeOrder, 0, 0, 0);

				showShaiXuan(false);
			}
		});

		sale.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				saleTv.setTextColor(getResources().getColor(R.color.surrounding_tab_selected));
				saleArrTv.setTextColor(getResources().getColor(R.color.surrounding_tab_selected));
				saleArrTv.setVisibility(View.VISIBLE);

				timeTv.setTextColor(getResources().getColor(R.color.surrounding_tab_normal));
				timeArrTv.setTextColor(getResources().getColor(R.color.surrounding_tab_normal));
				timeArrTv.setVisibility(View.INVISIBLE);

				ShaiTv.setTextColor(getResources().getColor(R.color.surrounding_tab_normal));
				ShaiArrTv.setTextColor(getResources().getColor(R.color.surrounding_tab_normal));
				ShaiArrTv.setVisibility(View.INVISIBLE);

				// Same toggle as the time tab: the first tap from another tab keeps curSaleOrder,
				// which starts at 0, and only the next tap sets it to 1.
				if (curSelectIdx == 1) {

					if (curSaleOrder == 1) {
						curSaleOrder = -1;
						saleArrTv.setText("▼");
					} else {
						curSaleOrder = 1;
						saleArrTv.setText("▲");
					}
				}

				curSelectIdx = 1;
				lastSelectIdx = 1;
				sendReqBannerInfo(0, curSaleOrder, 0, 0);

				showShaiXuan(false);
			}
		});

		shai.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				timeTv.setTextColor(getResources().getColor(R.color.surrounding_tab_normal));
				timeArrTv.setTextColor(getResources().getColor(R.color.surrounding_tab_normal));
				timeArrTv.setVisibility(View.INVISIBLE);

				saleTv.setTextColor(getResources().getColor(R.color.surrounding_tab_normal));
				saleArrTv.setTextColor(getResources().getColor(R.color.surrounding_tab_normal));
				saleArrTv.setVisibility(View.INVISIBLE);

				ShaiTv.setTextColor(getResources().getColor(R.color.surrounding_tab_selected));
				ShaiArrTv.setTextColor(getResources().getColor(R.color.surrounding_tab_selected));
				ShaiArrTv.setVisibility(View.VISIBLE);

				// The arrow is set from the state before the toggle, so an opening panel shows the
				// up arrow.
				if (isShowShaiXuan) {
					ShaiArrTv.setText("▼");
				} else {
					ShaiArrTv.setText("▲");
				}

				isShowShaiXuan = !isShowShaiXuan;
				showShaiXuan(isShowShaiXuan);

			}
		});

		final TextView resetBtn = (TextView) myView.findViewById(R.id.event_btn_reset);
		final TextView okBtn = (TextView) myView.findViewById(R.id.event_btn_ok);

		resetBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				okBtn.setTextColor(getResources().getColor(R.color.surrounding_tab_normal));
				resetBtn.setTextColor(getResources().getColor(R.color.surrounding_tab_selected));
				maxET.setText("");
				minET.setText("");

				// Reset clears both sorts and both bounds, unlike the OK button, which keeps the
				// last tab's sort.
				sendReqBannerInfo(0, 0, 0, 0);
			}
		});

		okBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				resetBtn.setTextColor(getResources().getColor(R.color.surrounding_tab_normal));
				okBtn.setTextColor(getResources().getColor(R.color.surrounding_tab_selected));
				String maxNum = maxET.getText().toString();
				// An empty field counts as 0, which means no bound. A decimal is cut to its whole
				// yuan, and a number past the int range to the largest int.
				if (Utilities.isEmpty(maxNum)) {
					maxNum = "0";
				}
				String minNum = minET.getText().toString();
				if (Utilities.isEmpty(minNum)) {
					minNum = "0";
				}
				// Example: min "10.9" and an empty max give min 10 and max 0, so only the floor
				// applies.
				int max = Double.valueOf(maxNum).intValue();
				int min = Double.valueOf(minNum).intValue();
				// Combines the bounds with the sort of the last chosen tab, sending 0 for the
				// other sort.
				if (lastSelectIdx == 0) {
					sendReqBannerInfo(curTimeOrder, 0, min, max);
				} else {
					sendReqBannerInfo(0, curSaleOrder, min, max);
				}
			}
		});
	}

	/**
	 * Opening the panel always empties both inputs, so earlier bounds are not shown again even
	 * though the last request still used them.
	 */
	private void showShaiXuan(boolean isSHow) {
		isShowShaiXuan = isSHow;
		View shaiXuanLayout = myView.findViewById(R.id.event_shai_xuan_layout);
		if (isShowShaiXuan) {
			shaiXuanLayout.setVisibility(View.VISIBLE);
			maxET.setText("");
			minET.setText("");
		} else {
			shaiXuanLayout.setVisibility(View.GONE);
		}
	}

	// 筛选功能---------------------end

	public void initOpenTv() {
		// canGotoDetail true means the rule text is collapsed. Before the first layout getLayout
		// returns null and nothing changes; the global layout listener set in initImageText calls
		// this again once lines are known. Example: a 6-line rule is cut to 4 lines with an
		// ellipsis and shows the expand view.
		if (canGotoDetail) {
			Layout l = contentTv.getLayout();
			if (l != null) {
				int lines = l.getLineCount();
				if (lines > 4) {
					openTv.setVisibility(View.VISIBLE);
					contentTv.setMaxLines(4);
					contentTv.setEllipsize(TextUtils.TruncateAt.END);
				} else if (lines > 0) {
					// With 1 to 4 lines the text may still be cut by an earlier max-lines setting;
					// an ellipsis on the last line decides whether the expand view is needed.
					if (l.getEllipsisCount(lines - 1) > 0) {
						// 展开
						openTv.setVisibility(View.VISIBLE);
						contentTv.setEllipsize(TextUtils.TruncateAt.END);
					} else {
						openTv.setVisibility(View.INVISIBLE);
					}

				}
			}
		} else {
			// Expanded state: no line limit and no ellipsis, so the full rule shows and the expand
			// view is hidden.
			contentTv.setMaxLines(Integer.MAX_VALUE);
			contentTv.setEllipsize(null);
			openTv.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 网络命令执行
	 * 
	 * @param sc
	 */
	@Override
	public boolean handleCommand(ServerCommand sc) {
		// Both goods commands share one path, since the request picks one of them by bannerData's
		// type.
		boolean handled = true;
		switch (sc.getCommandID()) {
		case ProtocolCMD.CMD_View_Goods_20003:
		case ProtocolCMD.CMD_GET_EVENT_INFO_30060018:
			if (sc.isStateSuccess()) {
				isSendRequest = false;
				banner_Info = new Json_60009_Get_Banner_Info(sc.getJsonStr());
				// Page 1 replaces the list and header title; a later page is appended only when it
				// holds goods, otherwise a toast says there are no more.
				if (banner_Info.page == 1) {
					TextView textView = (TextView) myView.findViewById(R.id.address_new_title);
					textView.setText(banner_Info.title);
					eventGoodsListView.setGoods(banner_Info);
				} else {
					if (banner_Info.datas != null && banner_Info.datas.size() > 0) {
						eventGoodsListView.addGoods(banner_Info);
					} else {
						Utilities.showToastShort(getActivity(), "没有更多商品了");
					}
				}

			} else {
				// A failed load closes the screen unless a price filter was ever requested, so a
				// failed filter keeps the current list.
				if (!isReqShaiXuan) {
					getActivity().finish();
				}
			}
			// Runs after success or failure, so any reply to these commands hides the price panel.
			showShaiXuan(false);
			break;
		default:
			handled = super.handleCommand(sc);
		}
		return handled;
	}

	public View getMyView() {
		return myView;
	}

	/**
	 * Fills the banner image, the rule block and the title from banner_Info; point-type events
	 * also get a header button that opens the explain page with argument 2.
	 */
	private void initImageText() {
		ImageView imageView = (ImageView) myView.findViewById(R.id.id_banner);
		if (Utilities.isEmpty(banner_Info.pic_url)) {
			imageView.setVisibility(View.GONE);
		} else {
			ImageLoader.getInstance().displayImage(banner_Info.pic_url, imageView, MainTabActivity.instance.options);
		}
		if (!Utilities.isEmpty(banner_Info.rule)) {
			contentTv.setText(banner_Info.rule);
			// The listener fires on every layout pass and is never removed, so the collapse state
			// is checked again after each relayout; the direct call below covers a view already
			// laid out.
			contentTv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {
					initOpenTv();
				}
			});
			initOpenTv();

			ruleLayout.setVisibility(View.VISIBLE);
		} else {
			ruleLayout.setVisibility(View.GONE);
		}

		TextView textView = (TextView) myView.findViewById(R.id.address_new_title);
		textView.setText(banner_Info.title);
		if (banner_Info.type == Json_60009_Get_Banner_Info.TYPE_POINT) {
			TextView okTv = (TextView) myView.findViewById(R.id.address_ok);
			okTv.setText("说明");
			okTv.setVisibility(View.VISIBLE);
			okTv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					OrderHelper.gotoExplain(getActivity(), 2);
				}
			});
		}
	}

	/**
	 * Lays goods out two per row: the loop moves i twice per pass. Example: 5 goods give rows
	 * (0,1), (2,3) and (4, none), and the last row's right half is made invisible.
	 */
	private void initGoodsList() {
		LinearLayout layout = (LinearLayout) myView.findViewById(R.id.home_hot_sell_view);
		if (layout != null) {
			layout.removeAllViews();
			if (banner_Info.datas != null && banner_Info.datas.size() > 0) {
				for (int i = 0; i < banner_Info.datas.size(); i++) {
					JsonStructGoods leftData = banner_Info.datas.get(i);
					i++;
					JsonStructGoods rightData = null;
					if (banner_Info.datas.size() > i) {
						rightData = banner_Info.datas.get(i);
					}
					if (leftData != null || rightData != null) {
						View view = myInflater.inflate(R.layout.home_hot_sell_list_item, null);
						layout.addView(view);

						// 数据移位
						if (leftData == null) {
							leftData = rightData;
							rightData = null;
						}

						ImageView imageView = (ImageView) view.findViewById(R.id.home_hot_sell_list_img_1);
						TextView info = (TextView) view.findViewById(R.id.home_hot_sell_list_text_1);
						MainTabActivity.instance.imageLoader.displayImage(leftData.icon, imageView, MainTabActivity.instance.options);
						imageView.setTag(leftData);
						imageView.setOnClickListener(this);
						info.setText(leftData.product_name);
						if (banner_Info.type == Json_60009_Get_Banner_Info.TYPE_POINT) {
							view.findViewById(R.id.point_layout_1).setVisibility(View.VISIBLE);
							view.findViewById(R.id.price_layout_1).setVisibility(View.GONE);

							TextView pointTv = (TextView) view.findViewById(R.id.point_1);
							TextView priceTip = (TextView) view.findViewById(R.id.point_money_tip_1);
							TextView priceTv = (TextView) view.findViewById(R.id.point_money_1);

							pointTv.setText("" + leftData.point);

							// In point mode a NaN or zero price shows a struck-through zero
							// surcharge instead of an empty price.
							if (Float.isNaN(leftData.price) || leftData.price == 0) {
								priceTv.setText("");
								priceTip.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
								priceTip.setText("加价:￥0");
							} else {
								priceTip.setText("加价:");
								priceTv.setText("￥" + leftData.price);
							}

						} else {
							TextView price = (TextView) view.findViewById(R.id.home_hot_sell_list_price_1);
							price.setText(leftData.price + "");
							
							TextView numName = (TextView) view.findViewById(R.id.num_name);
							TextView left1 = (TextView) view.findViewById(R.id.left_1);
							
							if(bannerData != null && bannerData.type == 8){
								numName.setText("剩余：");
								left1.setText(leftData.can_sale_count+"");
							}else{
								numName.setText("销量：");
								left1.setText(leftData.sale_count+"");
							}

							// The struck-through old price shows only when it is a number,
							// non-zero and differs from the current price.
							if (!Float.isNaN(leftData.original_price) && leftData.original_price != 0 && leftData.original_price != leftData.price) {
								TextView textView = (TextView) view.findViewById(R.id.old_price_1);
								textView.setVisibility(View.VISIBLE);
								textView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); // 设置中间横线
								textView.setText("\u00A5" + leftData.original_price);
							}
						}
						if (rightData != null) {
							view.findViewById(R.id.home_hot_sell_list_right_item).setVisibility(View.VISIBLE);
							ImageView rimageView = (ImageView) view.findViewById(R.id.home_hot_sell_list_img_2);
							TextView rinfo = (TextView) view.findViewById(R.id.home_hot_sell_list_text_2);

							MainTabActivity.instance.imageLoader.displayImage(rightData.icon, rimageView,
									MainTabActivity.instance.options);
							rimageView.setTag(rightData);
							rimageView.setOnClickListener(this);
							rinfo.setText(rightData.product_name);
							if (banner_Info.type == Json_60009_Get_Banner_Info.TYPE_POINT) {
								view.findViewById(R.id.point_layout_2).setVisibility(View.VISIBLE);
								view.findViewById(R.id.price_layout_2).setVisibility(View.GONE);

								TextView pointTv = (TextView) view.findViewById(R.id.point_2);
								TextView priceTip = (TextView) view.findViewById(R.id.point_money_tip_2);
								TextView priceTv = (TextView) view.findViewById(R.id.point_money_2);

								pointTv.setText("" + rightData.point);

								if (Float.isNaN(rightData.price) || rightData.price == 0) {
									priceTv.setText("");
									priceTip.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
									priceTip.setText("加价:￥0");
								} else {
									priceTip.setText("加价");
									priceTv.setText("￥" + rightData.price);
								}
							} else {
								TextView rprice = (TextView) view.findViewById(R.id.home_hot_sell_list_price_2);
								rprice.setText(rightData.price + "");
								TextView left = (TextView) view.findViewById(R.id.left_2);
								TextView numName2 = (TextView)  view.findViewById(R.id.num_name_2);
								if(bannerData != null && bannerData.type == 8){
									numName2.setText("剩余：");
									left.setText(rightData.can_sale_count+"");
								}else{
									numName2.setText("销量：");
									left.setText(rightData.sale_count+"");
								}
								if (!Float.isNaN(rightData.original_price) && rightData.original_price != 0
										&& rightData.original_price != rightData.price) {
									TextView textView = (TextView) view.findViewById(R.id.old_price_2);
									textView.setVisibility(View.VISIBLE);
									textView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); // 设置中间横线
									textView.setText("\u00A5" + rightData.original_price);
								}
							}

						} else {
							view.findViewById(R.id.home_hot_sell_list_right_item).setVisibility(View.INVISIBLE);
						}
					}
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Cancels the countdown so its task stops posting to the activity after the fragment is gone.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (timer != null) {
			timer.cancel();
		}
	}

	/**
	 * True from a zero-countdown reload until the next successful reply.
	 */
	private boolean isSendRequest;

	/**
	 * Used for loading more: reuses the sort and price bounds of the last request and changes only
	 * the page.
	 */
	public void sendReqBannerInfo(int page) {
		sendReqBannerInfo(curReqTimeOrder, curReqSaleOrder, curMinRMB, curMaxRMB, page);
	}

	/**
	 * Any new sort or filter starts again at page 1, which makes handleCommand replace the list.
	 */
	public void sendReqBannerInfo(int timeOrder, int saleOrder, int minRMB, int maxRMB) {
		sendReqBannerInfo(timeOrder, saleOrder, minRMB, maxRMB, 1);
	}

	/**
	 * Defaults to the event command; banner type 15 switches to the goods command and adds
	 * bannerData's id as cate_id. Each page asks for 10 items.
	 */
	public void sendReqBannerInfo(int timeOrder, int saleOrder, int minRMB, int maxRMB, int page) {
		int cmd = ProtocolCMD.CMD_GET_EVENT_INFO_30060018;
		boolean isNeedCateId = false;
		if (bannerData != null) {
			if (bannerData.type == 8) {
				cmd = ProtocolCMD.CMD_GET_EVENT_INFO_30060018;
			} else if (bannerData.type == 15) {
				cmd = ProtocolCMD.CMD_View_Goods_20003;
				isNeedCateId = true;
			}
		}
		ClientCommand cc = new ClientCommand(cmd);
		cc.put("action_id", actionID);
		cc.put("page", page);
		cc.put("num", 10);
		cc.put("community_id", MyUser.getInstance().getCommunityID());
		cc.put("time_order", timeOrder);
		cc.put("sale_order", saleOrder);
		cc.put("price_floor", minRMB);
		cc.put("price_upper", maxRMB);
		// Saved before submit, so a page request made while this one is pending already carries
		// the new bounds.
		curMinRMB = minRMB;
		curMaxRMB = maxRMB;
		curReqTimeOrder = timeOrder;
		curReqSaleOrder = saleOrder;
		if (isNeedCateId) {
			cc.put("cate_id", bannerData.id);
		}
		cc.submit();

		// Only a non-zero bound sets the flag; a later unbounded request does not clear it.
		if (minRMB != 0 || maxRMB != 0) {
			isReqShaiXuan = true;
		}

	}

	/**
	 * 展开/收起说明，或进入商品详情
	 */
	@Override
	public void onClick(View v) {
		// These two views toggle the rule text between collapsed and expanded; any other clicked
		// view is a goods image whose tag holds its goods, which is logged and then opened in the
		// goods detail screen.
		if (v.getId() == R.id.id_event_info || v.getId() == R.id.evnet_explan) {
			canGotoDetail = !canGotoDetail;
			initOpenTv();
		} else {
			JsonStructGoods goods = (JsonStructGoods) v.getTag();
			UMengHelper.clickEvent(getActivity(), "UM_SYOPT", goods.product_Id);
			MainTabActivity.turntoGoodsInfoActivity(getActivity(), goods, true);
		}
	}
}
