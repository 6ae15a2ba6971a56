/*
 * Shows one product's detail page and lets the user add that product to the cart. onCreate picks a
 * product id from a goods struct, a saved state or a bare id handed over through MyUser, and
 * sendReqGoodsInfo submits a 20005 request for it. The reply reaches handleCommand, which stores
 * it in goods_Info and runs the init methods that fill the carousel, prices, coupons, variants,
 * delivery types and event countdown. Picking another variant, or a countdown reaching zero, sends
 * the same request again, and its reply rebuilds the page. Adding to the cart goes through the
 * server when logged in and finishes in the 30001 reply; otherwise it goes straight into the local
 * MyCart.
 */
package com.alravia.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alravia.app.ActivityManager;
import com.alravia.data.MyCart;
import com.alravia.data.MyUser;
import com.alravia.net.ClientCommand;
import com.alravia.net.ServerCommand;
import com.alravia.net.protocol.JsonStructGoods;
import com.alravia.net.protocol.Json_20005_S_Goods_Info;
import com.alravia.net.protocol.Json_20005_S_Goods_Info.Kinds;
import com.alravia.net.protocol.Json_30001_Add_Goods;
import com.alravia.net.protocol.ProtocolCMD;
import com.alravia.ui.BaseActivity;
import com.alravia.ui.banner.ViewFlow;
import com.alravia.ui.banner.ViewFlow.ViewSwitchListener;
import com.alravia.util.ShareSDKHelper;
import com.alravia.util.UMengHelper;
import com.alravia.util.Utilities;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.hpin.ics.lehuijia.R;

public class GoodsInfoActivity extends BaseActivity {

	/**
	 * Parsed 20005 reply, null until the first reply arrives and replaced by each later one. Click
	 * handlers and the timer read it at the moment they run, so they always see the newest reply.
	 */
	private Json_20005_S_Goods_Info goods_Info;

	private ViewFlow mViewFlow;
	private TimerTask task;
	private Timer timer;
	private TextView timeH, timeM, timeS;
	private boolean isFromGoods;
	private TextView shopNameTv;
	/**
	 * Static, so the carousel height is computed from the screen width once per process and reused
	 * by every later instance of this screen.
	 */
	private static int viewFlowHeight = 0;
	private int goodsID;
	/**
	 * Cart entry waiting for the 30001 reply. The reply handler adds whatever this field holds
	 * when the reply arrives, so a second tap before then replaces the entry that gets added.
	 */
	private JsonStructGoods goods;
	private View rootView;
	private LinearLayout useableLayout;
	private View cartLayout;
	private View selectedTypeView;
	private ImageView useableCouponsIv;
	private boolean isOpened = false;
	private boolean isWaitingOpen = false;
	private int couponTitleHeight = 0;
	private ScrollView scrollView;
	private GoodsInfoCouponsList couponsList;
	/**
	 * Set when the countdown hits zero and a refresh is sent, and cleared by a successful 20005
	 * reply. This makes each zero send one request rather than one per 500 ms tick.
	 */
	boolean isSendRequest = false;

	/**
	 * The cart can change on other screens, so the badge is recounted each time this screen comes
	 * back to the front.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SplashScreen");
		setGoodsNum(MyCart.getInstance().getGoodsAllNum());
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SplashScreen");
	}

	/**
	 * Saves the product id so that a recreated screen can request the same product through the
	 * second branch of onCreate.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("goodsID", goodsID);
	}

	/**
	 * Stops the countdown so that its task does not keep posting text updates after the screen is
	 * gone.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (timer != null) {
			timer.cancel();
		}
	}

	protected void initGoBack() {
		View view = findViewById(R.id.go_back_head_layout);
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_goods_info_layout);
		isFromGoods = true;
		initUI();
		registCommandHander();
		// getObjectAndClean removes the entry, so each value is consumed once. A full goods struct
		// wins over a bare "goodsID". The Integer cast in the else branch unboxes, so a missing
		// "goodsID" throws. A recreated screen takes the id it saved.
		goods = (JsonStructGoods) MyUser.getInstance().getObjectAndClean(
				"goodsStruct");
		if (goods != null) {
			goodsID = goods.product_Id;
			sendReqGoodsInfo(goods.product_Id);
		} else if (savedInstanceState != null) {
			goodsID = savedInstanceState.getInt("goodsID");
			sendReqGoodsInfo(goodsID);
		} else {
			// 从别的ui传进来
			goodsID = (Integer) MyUser.getInstance().getObjectAndClean(
					"goodsID");
			sendReqGoodsInfo(goodsID);
		}
		setGoodsNum(MyCart.getInstance().getGoodsAllNum());
	}

	/**
	 * Sets the carousel height to 576/640 of the screen width using integer arithmetic, which
	 * truncates. For example, a screen 1080 px wide gives 1080*576/640 = 972 px.
	 */
	private void initViewFlowHeight(View viewFlow) {
		if (viewFlowHeight == 0) {
			WindowManager wm = (WindowManager) this
					.getSystemService(Context.WINDOW_SERVICE);

			int width = wm.getDefaultDisplay().getWidth();
			viewFlowHeight = width * 576 / 640;
		}
		if (viewFlow != null) {
			ViewGroup.LayoutParams lp = viewFlow.getLayoutParams();
			lp.height = viewFlowHeight;
			viewFlow.setLayoutParams(lp);
		}
	}

	private void initUI() {
		scrollView = (ScrollView) findViewById(R.id.goods_info_sv);
		initGoBack();
		View bottom = findViewById(R.id.goods_info_bottom_layout);
		if (!isFromGoods) {
			bottom.setVisibility(View.GONE);
		}
		mViewFlow = (ViewFlow) findViewById(R.id.id_viewpager);

		initViewFlowHeight(mViewFlow);

		mViewFlow.setOnViewSwitchListener(new ViewSwitchListener() {

			// The infinite-loop adapter reports positions beyond the image count. Taking the
			// modulo maps each position back to an image, and adding one makes the label 1-based:
			// with 3 images, position 4 gives 4%3 = 1 and shows "2/3".
			@Override
			public void onSwitched(View view, int position) {
				TextView textView = (TextView) findViewById(R.id.goods_info_img_num);
				int total = goods_Info.images.size();
				int cur = position % total;
				cur++;
				textView.setText(cur + "/" + total);
			}

			@Override
			public void onStartSwitch(View view, int position) {

			}
		});
		rootView = findViewById(R.id.id_goods_info_layout);
		View goBack = findViewById(R.id.goods_info_go_back);
		cartLayout = findViewById(R.id.goods_info_turn_2_cart);
		cartLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MyUser.getInstance().put("isFromeGoodsInfo", true);
				MyUser.getInstance().objMap.put("toMainCart", true);
				startActivity(new Intent(GoodsInfoActivity.this,
						MainTabActivity.class));
			}
		});
		goBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		View add2Cart = findViewById(R.id.goods_info_add_2_cart);
		add2Cart.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Builds a one-piece cart entry from the current details and stores it in the
				// field. The 30001 reply adds this same object to the cart. Before the details
				// arrive there is nothing to add.
				if (goods_Info == null) {
					return;
				}
				goods = new JsonStructGoods(null);
				goods.product_Id = goodsID;
				goods.count = 1;
				goods.icon = goods_Info.icon;
				goods.product_name = goods_Info.product_name;
				goods.supplier_id = goods_Info.supplier_id;
				goods.supplier_name = goods_Info.supplier_name;
				goods.free_postage = goods_Info.free_postage;
				goods.price = goods_Info.price;
				goods.valid = goods_Info.valid;
				goods.selected = true;
				// For a sold-out product, initIsSellOver relabels this button as a link to more
				// goods. The tap therefore switches the main screen to the community tab and pops
				// every activity instead of adding anything.
				if (!goods.valid) {
					MainTabActivity.instance.setTabSelection(MainTabActivity.TAB_COMMUNITY);
					ActivityManager.getInstance().popAllActivity();
				} else {
					UMengHelper.clickEvent(GoodsInfoActivity.this,
							"UM_SPaddcart");
					// A logged-in user's add goes to the server, and the cart and badge change
					// only when the 30001 reply arrives. A guest's add updates the local cart and
					// shows the toast at once.
					if (MyUser.getInstance().isLogin()) {
						MainTabActivity.sendAdd2Cart(goods);
					} else {
						MyCart.getInstance().addGoods(goods);
						add2CartSuccess(MyCart.getInstance().getGoodsAllNum());
					}
				}
			}
		});

		View share = findViewById(R.id.goods_info_coupons_fen_xiang);
		share.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sharing needs the share data from the reply, so taps made before the reply
				// arrives do nothing.
				if (goods_Info != null) {
					// 分享的代码放在这里
					UMengHelper.clickEvent(GoodsInfoActivity.this,"UM_SPSHARE");
					ShareSDKHelper.shareGoods(GoodsInfoActivity.this, rootView,goods_Info.share,goods_Info.product_name);
				}
			}
		});
		shopNameTv = (TextView) findViewById(R.id.goods_shop_tip);
	}

	public void toImagesVIew(int idx, ArrayList<String> urls) {
		Utilities.gotoScanPhoto(this, idx, urls);
	}

	/**
	 * Returns true for the two commands handled here and delegates every other command to the base
	 * class. A failed 30001 reply leaves the cart unchanged and shows no message, while a failed
	 * 20005 reply closes the screen.
	 */
	@Override
	public boolean handleCommand(ServerCommand sc) {
		switch (sc.getCommandID()) {

		case ProtocolCMD.CMD_Add_2_Cart_30001:
			if (sc.isStateSuccess()) {
				new Json_30001_Add_Goods(sc.getJsonStr());
				MyCart.getInstance().addGoods(goods);
				add2CartSuccess(MyCart.getInstance().getGoodsAllNum());
			}
			break;
		case ProtocolCMD.CMD_Goods_Info_20005:
			goods_Info = new Json_20005_S_Goods_Info(sc.getJsonStr());
			if (goods_Info.isStateSuccess()) {
				// Clearing the flag lets a later countdown zero trigger another refresh.
				isSendRequest = false;
				initGoodsImg();
				initGoodsInfo();
				initCoupons();
				initUseableCoupons();

				initIsSellOver();
				initSelectedType();
				initDistribute();
				initTimeInfoView();
			} else {
				finish();
			}
			break;
		default:
			return super.handleCommand(sc);
		}
		return true;
	}

	private void add2CartSuccess(int num) {
		Utilities.showToastShort(getApplicationContext(), getApplication()
				.getString(R.string.add_cart_success));
		setGoodsNum(num);
	}

	/**
	 * The side buffer is set to the image count for the looping adapter. Auto-scrolling every 4.5
	 * s from the first image starts only when there are at least two images, so a single image
	 * stays still.
	 */
	private void initGoodsImg() {
		mViewFlow.setAdapter(
				new GoodsInfoImageAdapter(this, goods_Info).setInfiniteLoop(true));
		mViewFlow.setmSideBuffer(goods_Info.images.size());

		if (goods_Info.images.size() > 1) {
			mViewFlow.setTimeSpan(4500);
			mViewFlow.setSelection(0);
			mViewFlow.startAutoFlowTimer();
		}
	}

	private void initGoodsInfo() {
		TextView refundTypeTv = (TextView) findViewById(R.id.goods_info_refund_type_tv);
		if (goods_Info.is_return) {
			refundTypeTv.setText("随时退");
		} else {
			refundTypeTv.setText("不可退");
		}
		TextView title = (TextView) findViewById(R.id.goods_info_name);
		title.setText(goods_Info.product_name);
		// 显示规格
		TextView spec = (TextView) findViewById(R.id.goods_info_spec);
		spec.setText(goods_Info.spec);
		// 如果活动时间不为null，显示活动时间
		if (goods_Info.action_time != null
				&& goods_Info.action_time.length() > 0) {
			findViewById(R.id.goods_activity_day).setVisibility(View.VISIBLE);
			TextView textView = (TextView) findViewById(R.id.goods_activity_time_text);
			textView.setText(goods_Info.action_time);
		}
		shopNameTv.setText(goods_Info.supplier_name);
		// 如果原价不为0且高于现价，显示原价并加删除线
		View curPriceView = findViewById(R.id.goods_info_cur_price_layout);
		// The struck-through original price shows only when it is a number, is non-zero and is
		// above the current price. For example, 59.9 against 39.9 is shown, but 39.9 against 39.9
		// is hidden.
		if (Float.isNaN(goods_Info.original_price)
				|| goods_Info.original_price == 0
				|| !(goods_Info.original_price > goods_Info.price)) {
			curPriceView.setVisibility(View.GONE);
		} else {
			curPriceView.setVisibility(View.VISIBLE);
			TextView textView = (TextView) findViewById(R.id.goods_info_cur_price_text);
			textView.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			textView.setText(goods_Info.original_price + "");

		}
		TextView price = (TextView) findViewById(R.id.goods_info_price);
		// Concatenating the float uses Java's float formatting, so 39.9f prints as "39.9" and 40f
		// prints as "40.0".
		price.setText(goods_Info.price + "");
		// 商品描述为空 不显示
		View tipLayout = findViewById(R.id.goods_info_tip_layout);
		if (!Utilities.isEmpty(goods_Info.product_describe)) {
			tipLayout.setVisibility(View.VISIBLE);
			TextView tip = (TextView) findViewById(R.id.goods_info_tip);
			if (tip != null) {
				tip.setText(goods_Info.product_describe);
			}
			findViewById(R.id.split_line2).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.split_line2).setVisibility(View.GONE);

			tipLayout.setVisibility(View.GONE);
		}
		// 商品网页地址为空  不显示
		if (!Utilities.isEmpty(goods_Info.product_detail)) {
			findViewById(R.id.id_right_arr).setVisibility(View.VISIBLE);
			View titleLayout = findViewById(R.id.id_goods_title_layout);
			titleLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					MyUser.getInstance().put("goodsWebUrl", goods_Info.product_detail);
					startActivity(new Intent(GoodsInfoActivity.this,
							GoodsInfoWebActivity.class));
				}
			});
		}
		if (goods_Info.point > 0) {
			findViewById(R.id.home_goods_info_point_layout).setVisibility(
					View.VISIBLE);
			TextView tip = (TextView) findViewById(R.id.home_goods_info_point_tv);
			tip.setText("购买此商品需要" + goods_Info.point + "积分");
		} else {
			findViewById(R.id.home_goods_info_point_layout).setVisibility(
					View.GONE);
		}
	}

	/**
	 * Shows at most the first two delivery types and ignores any beyond them. When there is only
	 * one, the second icon and text are hidden.
	 */
	private void initDistribute() {
		if (goods_Info.delivery_type != null
				&& goods_Info.delivery_type.size() > 0) {
			findViewById(R.id.home_goods_info_distribute_layout)
					.setVisibility(View.VISIBLE);
			String type1 = goods_Info.delivery_type.get(0);
			TextView tv1 = (TextView) findViewById(R.id.home_goods_info_distribute_tv1);
			tv1.setText(type1);
			if (goods_Info.delivery_type.size() > 1) {
				findViewById(R.id.home_goods_info_distribute_iv2)
						.setVisibility(View.VISIBLE);
				TextView tv2 = (TextView) findViewById(R.id.home_goods_info_distribute_tv2);
				tv2.setVisibility(View.VISIBLE);
				tv2.setText(goods_Info.delivery_type.get(1));
			} else {
				findViewById(R.id.home_goods_info_distribute_iv2)
						.setVisibility(View.GONE);
				findViewById(R.id.home_goods_info_distribute_tv2)
						.setVisibility(View.GONE);
			}
		} else {
			findViewById(R.id.home_goods_info_distribute_layout).setVisibility(
					View.GONE);
		}
	}

	/**
	 * Builds the variant grid three to a row. Every reply rebuilds it from scratch, and the
	 * variant whose product_id equals goodsID gets the red background and becomes
	 * selectedTypeView.
	 */
	private void initSelectedType() {
		if (goods_Info.meas == null || goods_Info.meas.size() <= 0) {
			findViewById(R.id.split_line0).setVisibility(View.GONE);

			findViewById(R.id.home_goods_info_type_layout).setVisibility(
					View.GONE);
		} else {
			findViewById(R.id.split_line0).setVisibility(View.VISIBLE);

			findViewById(R.id.home_goods_info_type_layout).setVisibility(
					View.VISIBLE);
			LinearLayout listLayout = (LinearLayout) findViewById(R.id.home_goods_info_type_list_layout);
			if (listLayout != null) {
				listLayout.removeAllViews();
				// 每行三个规格，i 在内层循环中递增
				for (int i = 0; i < goods_Info.meas.size();) {
					View lineView = View.inflate(this,
							R.layout.home_goods_info_type_line, null);
					listLayout.addView(lineView);
					int[] tvIds = { R.id.type1, R.id.type2, R.id.type3 };
					for (int j = 0; j < tvIds.length; j++) {
						TextView tv = (TextView) lineView
								.findViewById(tvIds[j]);
						// Each slot starts invisible and untagged, so slots past the end of the
						// list stay blank and cannot be tapped.
						tv.setVisibility(View.INVISIBLE);
						tv.setTag(null);
						if (i < goods_Info.meas.size()) {
							Kinds data = goods_Info.meas.get(i);
							if (data != null) {
								tv.setVisibility(View.VISIBLE);
								tv.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										changeSelectedType(v);
									}
								});
								tv.setText(data.name);
								tv.setTag(data);
								if (goodsID == data.product_id) {
									selectedTypeView = tv;
									tv.setBackgroundResource(R.drawable.rectangle_fill_red);
								} else {
									tv.setBackgroundResource(R.drawable.rectangle_btn_gray_fill_white);
								}
							}
						}
						i++;
					}

				}
			}
		}
	}

	/**
	 * Only a tap on a different variant triggers a reload, which requests that variant's own
	 * product id. The red highlight moves when the reply rebuilds the grid, not at the moment of
	 * the tap.
	 */
	private void changeSelectedType(View v) {
		if (selectedTypeView != v) {
			selectedTypeView = v;
			Kinds data = (Kinds) selectedTypeView.getTag();
			goodsID = data.product_id;
			sendReqGoodsInfo(goodsID);
		}
	}

	private void initCoupons() {
		// The list view is handed the whole reply, and it is shown together with split_line1 only
		// when there is at least one activity coupon.
		couponsList = (GoodsInfoCouponsList) findViewById(R.id.home_goods_info_coupins_list);
		couponsList.setGoodsInfoData(goods_Info);

		if (goods_Info.activityCoupons != null
				&& goods_Info.activityCoupons.size() > 0) {
			View view = findViewById(R.id.home_goods_info_coupins_list);
			view.setVisibility(View.VISIBLE);
			findViewById(R.id.split_line1).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.split_line1).setVisibility(View.GONE);
			View view = findViewById(R.id.home_goods_info_coupins_list);
			view.setVisibility(View.GONE);
		}
	}

	private void resetUseableCouponsIsOpend() {
		if (isOpened) {
			isWaitingOpen = true;
			useableCouponsIv.setImageResource(R.drawable.up_arr);
			useableLayout.setVisibility(View.VISIBLE);
		} else {
			useableCouponsIv.setImageResource(R.drawable.down_arr);
			useableLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * A product that is not valid shows the sold-out tip and relabels the add button. This matches
	 * the add handler, which treats a tap on an invalid product as a request to browse more goods.
	 */
	private void initIsSellOver() {
		View view = findViewById(R.id.goods_info_sell_over_tips);
		TextView textView = (TextView) findViewById(R.id.goods_info_add_2_car);
		if (!goods_Info.valid) {
			view.setVisibility(View.VISIBLE);
			textView.setText(R.string.view_more_goods);
		} else {
			textView.setText(R.string.jia_ru_gou_wu_che);
			view.setVisibility(View.GONE);
		}
	}

	private void initUseableCoupons() {
		View view = findViewById(R.id.id_is_use_coupon_layout);
		if (goods_Info.isUseCoupons) {
			view.setVisibility(View.VISIBLE);
		} else {
			view.setVisibility(View.GONE);
		}
	}

	/**
	 * Static, so it can be called without an instance. It sends the community id along with the
	 * product id, and the reply is handled in handleCommand.
	 */
	public static void sendReqGoodsInfo(int goodsID) {
		ClientCommand cc = new ClientCommand(ProtocolCMD.CMD_Goods_Info_20005);
		cc.put("community_id", MyUser.getInstance().getCommunityID());
		cc.put("product_id", goodsID);
		cc.submit();
	}

	/**
	 * Any count above 99 shows "99+", so 7 shows "7" and 150 shows "99+". A count of zero or less
	 * hides the badge with INVISIBLE, which keeps its layout space. The count is also passed on to
	 * the main tab.
	 */
	private void setGoodsNum(int num) {
		View view = findViewById(R.id.goods_info_goods_num_bg);
		TextView numView = (TextView) findViewById(R.id.goods_info_goods_num);
		if (num > 0) {
			String str = num + "";
			if (num > 99) {
				str = "99+";
			}
			view.setVisibility(View.VISIBLE);
			numView.setText(str);
		} else {
			view.setVisibility(View.INVISIBLE);
		}
		MainTabActivity.instance.setGoodsNum(num);
	}

	/**
	 * Hands the id over through MyUser rather than through the intent; the last branch of onCreate
	 * reads that entry and clears it.
	 */
	public static void turn2GoodsInfoActivity(Context context, int goodsID,
			boolean isFromGoods) {
		MyUser.getInstance().put("goodsID", goodsID);
		Intent intent = new Intent(context, GoodsInfoActivity.class);
		context.startActivity(intent);
	}

	private void initTimeInfoView() {
		timeH = (TextView) findViewById(R.id.event_time_h);
		timeM = (TextView) findViewById(R.id.event_time_m);
		timeS = (TextView) findViewById(R.id.event_time_s);
		// The countdown block appears only when type is 2. State 1 is labelled as time until the
		// event starts and also shows the event price. State 2 is labelled as time remaining.
		// State 3 hides the digits and says the event has ended.
		if (goods_Info.type == 2) {
			View view = findViewById(R.id.event_time_layout);
			view.setVisibility(View.VISIBLE);
			TextView info = (TextView) findViewById(R.id.event_time_info);
			View miaoShaView = findViewById(R.id.miao_sha_jia_tips);
			miaoShaView.setVisibility(View.GONE);
			if (goods_Info.state == 1) {
				info.setText("离活动开始");
				miaoShaView.setVisibility(View.VISIBLE);
				TextView textView = (TextView) miaoShaView.findViewById(R.id.miao_sha_jia_text);
				textView.setText("" + goods_Info.event_price);
				startMyTimer();
			} else if (goods_Info.state == 2) {
				info.setText("离活动剩余");
				startMyTimer();
			} else if (goods_Info.state == 3) {
				View timeBgLayout = findViewById(R.id.event_time_bg_layout);
				timeBgLayout.setVisibility(View.GONE);
				info.setText("该活动已结束");
			}
		}
	}

	/**
	 * The task is created only once per screen, so a later refresh reuses the running timer. It
	 * runs on the Timer thread every 500 ms, starting immediately, and posts its text updates to
	 * the main thread through MainTabActivity.instance.
	 */
	private void startMyTimer() {
		if (task == null) {
			Log.d(getClass().getSimpleName(),
					"$$$$$$$$$$$$$$$$$$$$$$$$$$$task timer*****************************");
			task = new TimerTask() {

				@Override
				public void run() {
					MainTabActivity.instance.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (goods_Info != null) {
								long leftTime = goods_Info.getLeftTime();
								String[] hms = Utilities
										.getHMSByTime(leftTime);
								if (timeH != null) {
									timeH.setText(hms[0] + "");
								}
								if (timeM != null) {
									timeM.setText(hms[1] + "");
								}
								if (timeS != null) {
									timeS.setText(hms[2] + "");
								}
								// When the countdown reaches zero for an event that has not ended,
								// the page is refetched once. The new reply then supplies the next
								// state and end time.
								if (leftTime == 0 && !isSendRequest
										&& goods_Info.state != 3) {
									isSendRequest = true;
									sendReqGoodsInfo(goodsID);
								}
							}

						}
					});

				}

			};
			timer = new Timer();
			timer.schedule(task, 0, 500);
		}
	}
}
