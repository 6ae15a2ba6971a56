/*
 * Hosts the five bottom-tab fragments (home, discover, cart, hub, my) in one container and
 * switches between them by hiding and showing, not by replacing. onCreate sets up push, analytics,
 * image loading and the network handler, then calls setTabSelection once. Each later tab change,
 * whether from a click or from gotoHub or gotoCart, goes through that same method, which creates a
 * fragment on first use and reuses it after. The static instance field is what static helpers such
 * as sendAdd2Cart submit through. A 500 ms timer calls the registered listeners on the UI thread
 * until onDestroy cancels it.
 */
package com.alravia.home;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.alravia.app.ActivityManager;
import com.alravia.cart.MainTabCartFragment;
import com.alravia.data.MyCart;
import com.alravia.data.MyUser;
import com.alravia.discover.DiscoverFragment;
import com.alravia.hub.MainTabHub;
import com.alravia.my.MainTabMy;
import com.alravia.net.ClientCommand;
import com.alravia.net.CommandListener;
import com.alravia.net.MainHandler;
import com.alravia.net.ServerCommand;
import com.alravia.net.protocol.JsonStructGoods;
import com.alravia.net.protocol.ProtocolCMD;
import com.alravia.ui.BaseFragmentActivity;
import com.alravia.util.DialogCreator;
import com.alravia.util.OSSHelper;
import com.alravia.util.UMengHelper;
import com.alravia.util.Util;
import com.alravia.util.Utilities;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import org.hpin.ics.lehuijia.R;

/**
 * <p>
 * 乐惠家首页面activity,主要提供底部标签界面切换(首页、发现、购物车、圈子、我的)
 * 
 */

public class MainTabActivity extends BaseFragmentActivity implements View.OnClickListener, CommandListener, UmengUpdateListener {

	/**
	 * These are the tab indices passed to setTabSelection. Any other value falls to its default
	 * branch, which greys every button, highlights none and commits an empty transaction.
	 */
	public static final int TAB_HOME = 0;
	public static final int TAB_COMMUNITY = 1;
	public static final int TAB_CART = 2;
	public static final int TAB_HUB = 3;
	public static final int TAB_MY = 4;

	/**
	 * 当前activity实例
	 */
	public static MainTabActivity instance;
	/**
	 * This holds the instance that was current when this one was created, so onDestroy can restore
	 * it into the static field.
	 */
	private MainTabActivity preInstance;

	/**
	 * 标签切换管理器
	 */
	private FragmentManager fragmentManager;

	private View mTabBtnHome;// 首页
	private View mTabBtnCommunity;// 发现
	private View mTabBtnCart; // 购物车
	private View mTabBtnHub; // 圈子
	private View mTabBtnMy;// 我的

	private MainTabHome mTabHome;// 首页
	private DiscoverFragment mTabCommunity;// 发现
	private MainTabCartFragment mTabCart; // 购物车
	private MainTabHub mTabHub; // 圈子
	private MainTabMy mTabMy;// 我的
	/**
	 * This is the index last passed to setTabSelection, and that method is the only place in this
	 * class that writes it.
	 */
	private int curSelect;

	public DisplayImageOptions options;
	public ImageLoader imageLoader;
	private TimerTask task;
	private Timer timer;
	/**
	 * These listeners are driven by the 500 ms timer. The timer walks the Vector by index on the
	 * UI thread, so a listener added or removed between ticks takes effect on the next tick.
	 */
	private Vector<MyTaskTimerListener> listeners = new Vector<MainTabActivity.MyTaskTimerListener>();
	
	private View aniView;
	private Animation mAnimation;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are dropped. Other results go only to the My tab, only while it is
		// visible, and through its own two-argument onActivityResult.
		if(resultCode != RESULT_CANCELED) {
        	if(mTabMy != null && !mTabMy.isHidden()) {
        		mTabMy.onActivityResult(requestCode, data);
        	}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 标签页不从保存状态恢复, 下面 setTabSelection 新建要显示的那个, 不叠两份
		super.onCreate(null);

		OSSHelper.init(this);

		UmengUpdateAgent.setUpdateListener(this);
		UmengUpdateAgent.update(this);

		initYoumeng();
		ActivityManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_main);
		initGoodsAnim();
		// The previous static instance is saved before it is overwritten, so onDestroy can hand
		// the static field back to it.
		preInstance = instance;
		instance = this;
		Util.connectServer();
		// The shared ImageLoader gets a default configuration here before any image is displayed,
		// including by startCartAni.
		imageLoader = ImageLoader.getInstance();
		// 初始化图片加载器
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		initViews();// 初始化底部Button

		fragmentManager = getFragmentManager();

		// Images show a stub while loading, use the disc cache but not the memory cache, and are
		// downsampled by an integer factor.
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.lording).cacheInMemory(false).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.cacheOnDisc(true).build();
		// This registers the activity with the shared network handler, and onDestroy disregisters
		// it.
		MainHandler.getInstance().registHandler(this);
		startTimer();
		// A non-null toMainCart entry in MyUser opens the cart tab first; otherwise home is the
		// first tab shown.
		if(MyUser.getInstance().getObjectAndClean("toMainCart") != null) {
			setTabSelection(TAB_CART);//显示购物车页面
		}else {
			setTabSelection(TAB_HOME);//显示首页
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The static instance is reclaimed on each return to the foreground, because another
		// MainTabActivity may have taken it.
		instance = this;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The static instance is also taken back on start, for the same reason as in onResume.
		instance = this;
	}
	
	/**
	 * @category 判断首页是否显示
	 */
	
	public boolean isHomeShow() {
		return mTabHome!=null && mTabHome.isShowing();
	}
	
	/**
	 * @category 更新购物车商品数量
	 * @param num
	 */
	public void setGoodsNum(int num) {
		// This updates the badge over the cart tab. Counts above 99 show as "99+", so 120 displays
		// "99+" and 5 displays "5". A count of zero or less hides the badge with INVISIBLE, so it
		// keeps its space.
		View view = findViewById(R.id.goods_info_goods_num_bg);
		TextView numView = (TextView)findViewById(R.id.goods_info_goods_num);
		if(num > 0) {
			String str = num + "";
			if(num > 99) {
				str = "99+";
			}
			view.setVisibility(View.VISIBLE);
			numView.setText(str);
		}else {
			view.setVisibility(View.INVISIBLE);
		}
	}
	
    /**
     * This enables push, stores the push registration id in MyUser, and turns off analytics debug
     * mode.
     */
    private void initYoumeng() {
    	PushAgent mPushAgent = PushAgent.getInstance(this);
    	mPushAgent.enable();
    	mPushAgent.setDebugMode(false);
    	MyUser.getInstance().setUmengRegistrationId(UmengRegistrar.getRegistrationId(this));
    	MobclickAgent.setDebugMode(false);
    }
    
    /**
     * @category 启动添加购物车动画
     */
    public void startCartAni(JsonStructGoods goods) {
    	// A null goods does nothing. Otherwise the fly-to-cart overlay plays and loads the goods
    	// icon with the shared options.
    	if(goods != null) {
	    	aniView.startAnimation(mAnimation);
	    	aniView.setVisibility(View.VISIBLE);
	    	ImageView imageView = (ImageView) aniView.findViewById(R.id.id_cart_ani_img);
	    	imageLoader.displayImage(goods.icon, imageView, options);
    	}
    }

    /**
     * @category 初始化添加到购物车时的动画
     */
    private void initGoodsAnim() {
    	// The overlay starts GONE and fully transparent. The listener below makes it opaque just
    	// after the animation starts and hides it again when the animation ends.
    	aniView = findViewById(R.id.id_cart_ani_layout);
    	aniView.setVisibility(View.GONE);
    	aniView.setAlpha(0.0f);
    	// 移动的动画
        mAnimation = AnimationUtils.loadAnimation(this, R.anim.cart_anim);
        mAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				// Alpha is raised through a handler message delayed by 5 ms, not directly inside
				// onAnimationStart.
				Handler handler = new Handler() {
		            @Override
		            public void handleMessage(Message msg) {
		                super.handleMessage(msg);
		                aniView.setAlpha(255f);
		            }
		        };
		        handler.sendEmptyMessageDelayed(0, 5);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// This returns the overlay to the transparent state set in initGoodsAnim, ready
				// for the next startCartAni, but leaves it INVISIBLE rather than GONE.
				aniView.setAlpha(0.0f);
				aniView.setVisibility(View.INVISIBLE);
			}
        	
        });
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	Log.d(getClass().getSimpleName(), "app is close****************************");
    	// The static field is handed back to the activity that was current before this one.
    	instance = preInstance;
    	preInstance = null;
		MainHandler.getInstance().disregist(this);
		ActivityManager.getInstance().removeActivity(this);
		// This stops the listener ticks. startTimer created the timer in onCreate, so it is
		// non-null here.
		timer.cancel();
    }

	/**
	 * 获取底部标签按钮View实例
	 */
	private void initViews() {

		// Each tab container is looked up once. resetBtn and setTabSelection later find its icon
		// and label children by id.
		mTabBtnHome = findViewById(R.id.id_tab_bottom_home);
		mTabBtnCommunity = findViewById(R.id.id_tab_bottom_community);
		mTabBtnCart = findViewById(R.id.id_tab_bottom_cart);
		mTabBtnHub = findViewById(R.id.id_tab_bottom_hub);
		mTabBtnMy = findViewById(R.id.id_tab_bottom_my);

		mTabBtnHome.setOnClickListener(this);
		mTabBtnCommunity.setOnClickListener(this);
		mTabBtnCart.setOnClickListener(this);
		mTabBtnHub.setOnClickListener(this);
		mTabBtnMy.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		// Each tab click records a UM_SYMENU analytics event with the tab's label, then switches
		// to that tab.
		switch (v.getId()) {
		
		case R.id.id_tab_bottom_home:
			UMengHelper.clickEvent(this, "UM_SYMENU", "主页");
			setTabSelection(TAB_HOME);
			break;
			
		case R.id.id_tab_bottom_hub:
			UMengHelper.clickEvent(this, "UM_SYMENU", "圈子");
			setTabSelection(TAB_HUB);
			break;
		case R.id.id_tab_bottom_community:
			UMengHelper.clickEvent(this, "UM_SYMENU", "发现");
			setTabSelection(TAB_COMMUNITY);
			break;
		case R.id.id_tab_bottom_cart:
			UMengHelper.clickEvent(this, "UM_SYMENU", "购物车");
			setTabSelection(TAB_CART);
			break;
		case R.id.id_tab_bottom_my:
			UMengHelper.clickEvent(this, "UM_SYMENU", "我的");
			setTabSelection(TAB_MY);
			break;

		default:
			break;
		}
	}
	
	public void gotoHub() {
		setTabSelection(TAB_HUB);
	}
	
	public void gotoCart() {
		setTabSelection(TAB_CART);
	}

	/**
	 * 改变frgament的状态
	 * 
	 * @param transaction
	 * @param fragment
	 */
	private void changeFragmeng(FragmentTransaction transaction, Fragment fragment) {
		// For a fragment not yet created, every existing tab is hidden and the caller adds the new
		// one. For a hidden fragment, all tabs are hidden and then it is shown. For the visible
		// fragment nothing happens, so reselecting the current tab commits an empty transaction.
		if (fragment == null) {
			hideFragments(transaction);
		} else if (fragment.isHidden()) {
			hideFragments(transaction);
			transaction.show(fragment);
		}
	}

	/**
	 * 根据选择显示指定标签页
	 * 
	 * @param index
	 */
	@SuppressLint("NewApi")
	public void setTabSelection(int index) {
		// Every button is greyed first, so that the matching case below leaves only the chosen tab
		// highlighted.
		resetBtn();

		FragmentTransaction transaction = fragmentManager.beginTransaction();

		switch (index) {
		// 第一个界面
		case TAB_HOME:
			((ImageView) mTabBtnHome.findViewById(R.id.btn_tab_bottom_home)).setImageResource(R.drawable.shou_ye_h);// 设置按钮为高亮图片
			((TextView) mTabBtnHome.findViewById(R.id.btn_tab_bottom_home_text)).setTextColor(getResources().getColor(R.color.red_144_13_33));
			// changeFragmeng runs before the null check, so on first use the other tabs are hidden
			// in the same transaction that adds the new one. For example, a first tap on Cart
			// hides home, adds cart and commits once.
			changeFragmeng(transaction, mTabHome);

			if (mTabHome == null) {
				mTabHome = new MainTabHome(); // 创建新的Fragmeng实例
				transaction.add(R.id.id_content, mTabHome);
			}

			break;
		// 第二个界面
		case TAB_COMMUNITY:
			((ImageView) mTabBtnCommunity.findViewById(R.id.btn_tab_bottom_community)).setImageResource(R.drawable.fa_xian_h);// 设置按钮为高亮图片
			((TextView) mTabBtnCommunity.findViewById(R.id.btn_tab_bottom_community_text)).setTextColor(getResources().getColor(R.color.red_144_13_33));
			changeFragmeng(transaction, mTabCommunity);

			if (mTabCommunity == null) {
				mTabCommunity = new DiscoverFragment(); // 创建新的Fragmeng实例
				transaction.add(R.id.id_content, mTabCommunity);
			}

			break;

		case TAB_CART:
			((ImageView) mTabBtnCart.findViewById(R.id.btn_tab_bottom_cart)).setImageResource(R.drawable.gou_wu_che_h);// 设置按钮为高亮图片
			((TextView) mTabBtnCart.findViewById(R.id.btn_tab_bottom_cart_text)).setTextColor(getResources().getColor(R.color.red_144_13_33));
			changeFragmeng(transaction, mTabCart);

			if (mTabCart == null) {
				mTabCart = new MainTabCartFragment();
				transaction.add(R.id.id_content, mTabCart);
			}

			break;

		case TAB_HUB:
			((ImageView) mTabBtnHub.findViewById(R.id.btn_tab_bottom_hub)).setImageResource(R.drawable.quan_zi_h);// 设置按钮为高亮图片
			((TextView) mTabBtnHub.findViewById(R.id.btn_tab_bottom_hub_text)).setTextColor(getResources().getColor(R.color.red_144_13_33));
			changeFragmeng(transaction, mTabHub);

			if (mTabHub == null) {
				mTabHub = new MainTabHub();
				transaction.add(R.id.id_content, mTabHub);
			}

			break;

		case TAB_MY:
			((ImageView) mTabBtnMy.findViewById(R.id.btn_tab_bottom_my)).setImageResource(R.drawable.wo_de_h);// 设置按钮为高亮图片
			((TextView) mTabBtnMy.findViewById(R.id.btn_tab_bottom_my_text)).setTextColor(getResources().getColor(R.color.red_144_13_33));
			changeFragmeng(transaction, mTabMy);

			if (mTabMy == null) {
				mTabMy = new MainTabMy();
				transaction.add(R.id.id_content, mTabMy);
			}

			break;

		default:
			break;
		}
		curSelect = index;

		// commitAllowingStateLoss does not throw when the activity state is already saved. Such a
		// change may be lost on restore, and onCreate passes null to super so saved tab state is
		// never restored.
		transaction.commitAllowingStateLoss();
	}

	/**
	 * 重置按钮状态
	 */
	private void resetBtn() {
		((ImageView) mTabBtnHome.findViewById(R.id.btn_tab_bottom_home)).setImageResource(R.drawable.shou_ye_n);
		((ImageView) mTabBtnCommunity.findViewById(R.id.btn_tab_bottom_community)).setImageResource(R.drawable.fa_xian_n);
		((ImageView) mTabBtnCart.findViewById(R.id.btn_tab_bottom_cart)).setImageResource(R.drawable.gou_wu_che_n);
		((ImageView) mTabBtnHub.findViewById(R.id.btn_tab_bottom_hub)).setImageResource(R.drawable.quan_zi_n);
		((ImageView) mTabBtnMy.findViewById(R.id.btn_tab_bottom_my)).setImageResource(R.drawable.wo_de_n);

		((TextView) mTabBtnHome.findViewById(R.id.btn_tab_bottom_home_text)).setTextColor(getResources().getColor(R.color.gray_151));
		((TextView) mTabBtnCommunity.findViewById(R.id.btn_tab_bottom_community_text)).setTextColor(getResources().getColor(R.color.gray_151));
		((TextView) mTabBtnCart.findViewById(R.id.btn_tab_bottom_cart_text)).setTextColor(getResources().getColor(R.color.gray_151));
		((TextView) mTabBtnHub.findViewById(R.id.btn_tab_bottom_hub_text)).setTextColor(getResources().getColor(R.color.gray_151));
		((TextView) mTabBtnMy.findViewById(R.id.btn_tab_bottom_my_text)).setTextColor(getResources().getColor(R.color.gray_151));
	}

	/**
	 * 隐藏底部标签Fragment
	 * 
	 * @param transaction
	 */
	@SuppressLint("NewApi")
	private void hideFragments(FragmentTransaction transaction) {
		// Only fragments created so far are hidden; a null field means that tab was never added.
		if (mTabHome != null) {
			transaction.hide(mTabHome);
		}
		if (mTabCommunity != null) {
			transaction.hide(mTabCommunity);
		}
		if (mTabCart != null) {
			transaction.hide(mTabCart);
		}
		if (mTabHub != null) {
			transaction.hide(mTabHub);
		}
		if (mTabMy != null) {
			transaction.hide(mTabMy);
		}
	}
	
	
	/**
	 * @category 添加商品至本地购物车
	 * @param context
	 * @param goods
	 */
	public void add2CartUnlogin(Context context, JsonStructGoods goods) {
		// The goods object itself is modified here, marked selected and with a count of 0 raised
		// to 1. Counts of 99 or more are refused with a toast, so 98 is added but 99 is not.
		goods.selected = true;
		if(goods.count == 0) {
			goods.count = 1;
		}
		if(goods.count >= 99) {
			Utilities.showToastShort(MainTabActivity.this, "单个商品最大购买数量不能超过99个！");
		}else {
			MyCart.getInstance().addGoods(goods);
			Utilities.showToastShort(context, context.getString(R.string.add_cart_success));
			// After adding, the badge shows the cart's total count and the overlay animation
			// plays.
			setGoodsNum(MyCart.getInstance().getGoodsAllNum());
			startCartAni(goods);
		}
	}
	
	/**
	 * @category  跳转到商品详情
	 * @param context 上下文
	 * @param goods 产品
	 * @param isFromGoods 是否来自商品 true 是， false， 否
	 */
	public static void turntoGoodsInfoActivity(Context context, JsonStructGoods goods, boolean isFromGoods) {
		if(goods != null) {
			// The goods reaches the detail screen through MyUser's shared objMap under the key
			// goodsStruct, not through the Intent.
			MyUser.getInstance().objMap.put("goodsStruct", goods);
				Intent intent =new Intent(context, GoodsInfoActivity.class);
				context.startActivity(intent);
		}
	}
	
	/**
	 * @category 加入到购物车
	 * @param goods 商品
	 */
	public static void sendAdd2Cart(JsonStructGoods goods) {
		// This sends the add-to-cart command with the current user id and the goods product id,
		// using the static instance as the listener, then stores the goods under tempGoods in
		// MyUser.
		ClientCommand cc = new ClientCommand(ProtocolCMD.CMD_Add_2_Cart_30001);
		cc.put("user_id", MyUser.getInstance().getUid());
		cc.put("product_id", goods.product_Id);
		cc.submit(instance);
		MyUser.getInstance().put("tempGoods", goods);
	}

	@Override
	public boolean handleCommand(ServerCommand sc) {
		sc.getCommandID();

		return false;
	}

	@Override
	public void connectionBroken() {
	}

	@Override
	public void connectionTimeout() {
		
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean handled;
		// The back key opens a two-button confirmation dialog whose listener exits the whole app
		// through ActivityManager. The key is reported as handled in every case, so back alone
		// never finishes this activity.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			DialogCreator.createTwoBtnDialog(this, "是否确定退出乐惠家?", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					ActivityManager.getInstance().exitApp();
				}
			}).show();
			handled = true;
		}else {
			handled = super.onKeyUp(keyCode, event);
		}
		return handled;
	}

	@Override
	public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
	}
	
	public interface MyTaskTimerListener {
		public void run();
	}
	
    /**
     * A listener already in the list is not added again, so each one runs at most once per tick.
     */
    public void addTaskTimerListener(MyTaskTimerListener listener) {
		if (!listeners.contains(listener)) {
			listeners.addElement(listener);
		}
	}

	public void removeTaskTimerListener(MyTaskTimerListener listener) {
		listeners.remove(listener);
	}
	
	public void removeAllTaskTimerListener() {
		listeners.removeAllElements();
	}
	
	private void startTimer() {
		// The null check on task stops a second call from creating a second timer.
		if(task == null) {
			Log.d(getClass().getSimpleName(), "!!!!!!!!!!!!!!!!!!!!!!!!!task timer*****************************");
			task = new TimerTask(){
				@Override
				public void run() {
					// Views cannot be touched from the timer thread, so each tick is posted to the
					// UI thread before the listeners run.
					runOnUiThread(new Runnable(){
						@Override
						public void run() {
							for(int i = 0; i < listeners.size(); i ++) {
								MyTaskTimerListener listener = listeners.elementAt(i);
								listener.run();
							}
						}
					});
				}
			};
			timer = new Timer();
			// The first tick runs immediately, then one follows every 500 ms.
			timer.schedule(task, 0, 500);
		}
	}

}
