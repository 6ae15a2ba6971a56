package com.alravia.home;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alravia.address.SelectCommunityActivity;
import com.alravia.data.MyCart;
import com.alravia.data.MyUser;
import com.alravia.hub.HubHelper;
import com.alravia.net.ClientCommand;
import com.alravia.net.ServerCommand;
import com.alravia.net.protocol.JsonStructGoods;
import com.alravia.net.protocol.Json_20004_S_Home_Goods;
import com.alravia.net.protocol.Json_50007_Self_Community;
import com.alravia.net.protocol.Json_51003_S_hot_tips;
import com.alravia.net.protocol.Json_51010_Notice_Num;
import com.alravia.net.protocol.Json_60001_S;
import com.alravia.net.protocol.Json_60002_S;
import com.alravia.net.protocol.ProtocolCMD;
import com.alravia.ui.AutoScrollTextView;
import com.alravia.ui.BaseFragment;
import com.alravia.ui.banner.CircleFlowIndicator;
import com.alravia.ui.banner.ViewFlow;
import com.alravia.util.UMengHelper;
import com.alravia.util.Utilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.hpin.ics.lehuijia.R;

@SuppressLint("NewApi")
public class MainTabHome extends BaseFragment implements View.OnClickListener {
    /**
     * Static, so the 14001 buff-page request goes out only once for all instances while the class
     * stays loaded, whether it is sent from onResume or after login.
     */
    private static boolean isRequestedBuffPage = false;
    private ViewFlow mViewFlow;
    private ViewFlow midlleViewFlow;

    /**
     * Shared by all instances. It holds one entry per tracked request still waiting for a reply,
     * and duplicates are allowed.
     */
    private static List<Integer> requestCommands = new ArrayList<Integer>();
    private static final int reflashTime = 10 * 1000;    //刷新时间
    private ViewFlow mHubHotViewFlow;
    private HomeHubHotAdapter mHubHotAdapter;
    private LayoutInflater inflater;
    private BannerImagePagerAdapter mBannerAdapter;
    private HomeBanner4ListView banner4ListView;
    private HomeOtherGoodsListView otherGoodsListView;
    private MiddleBannerPagerAdapter middleBannerPagerAdapter;
    private View myView = null;
    private Json_20004_S_Home_Goods json_20004_S_Home_Goods;

    private Json_51003_S_hot_tips json_51003_S_hot_tips;
    private Json_60001_S json_60001_S_mid;
    private Json_60001_S json_60001_S_up;
    private Json_60001_S json_60001_S_3;
    private Json_60001_S json_60001_S_4;
    private boolean isInitOtherList = false;
    private int mCurrPos;
    private Json_60002_S json_60002_S;
    private boolean isActivityVisible = true;
    private long lastReflashTime = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registCommandHander();
    }

    /**
     * Sent only when logged in, because the request carries the user's uid.
     */
    public static void sendNoticeNum() {
        if (MyUser.getInstance().isLogin()) {
            ClientCommand cc = new ClientCommand(ProtocolCMD.CMD_NOTICE_NUM);
            cc.put("user_id", MyUser.getInstance().getUid());
            cc.submit();
        }
    }

    private void initNoticeOnClick() {
        View view = myView.findViewById(R.id.home_notice_img);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HubHelper.gotoHubMyMessage(getActivity());
            }
        });
    }

    /**
     * 未读消息
     *
     * @param num
     */
    public void initNoticeNum(int num) {
        View view = myView.findViewById(R.id.goods_info_goods_num_bg_notice);
        TextView numView = (TextView) myView.findViewById(R.id.goods_info_goods_num_notice);
        if (num > 0) {
            String str = num + "";
            // Caps the badge text. For example, 150 shows as "99+". A count of 0 or less hides the
            // badge with INVISIBLE, which keeps its layout space.
            if (num > 99) {
                str = "99+";
            }
            view.setVisibility(View.VISIBLE);
            numView.setText(str);
        } else {
            view.setVisibility(View.INVISIBLE);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

            }
        });
    }

    @Override
    public boolean handleCommand(ServerCommand sc) {
        // Fires the UM_SY event once, when the last tracked reply of a batch arrives. IDs never
        // added to requestCommands, such as 30060019 and 51010, neither hold back nor trigger it.
        if (requestCommands.size() > 0) {
            // The cast to Integer makes this remove one occurrence of the reply's ID by value
            // rather than treating the ID as a list index. Because sendReqBanner adds 30060001
            // twice per batch, each of the two replies removes one copy.
            requestCommands.remove((Integer) sc.getCommandID());
            if (requestCommands.size() == 0) {
                UMengHelper.clickEvent(getActivity(), "UM_SY");
            }
        }
        switch (sc.getCommandID()) {
            case ProtocolCMD.CMD_Home_Goods_20004:
                json_20004_S_Home_Goods = new Json_20004_S_Home_Goods(sc.getJsonStr());
                if (json_20004_S_Home_Goods.isStateSuccess()) {
                    initHotSellGoods();
                    otherGoodsListView.setGoods(json_20004_S_Home_Goods.neighbor);
                    // Scrolls back to the top only after the first successful goods reply, once
                    // the content has been filled in.
                    if (!isInitOtherList) {
                        initScrollView();
                        isInitOtherList = true;
                    }
                }
                return true;
            case ProtocolCMD.CMD_Add_2_Cart_30001: {
                if (sc.isStateSuccess()) {
                    Utilities.showToastShort(getActivity(), getActivity().getString(R.string.add_cart_success));
                    JsonStructGoods goods = MyCart.getInstance().addGoodsByCommand();
                    ((MainTabActivity) getActivity()).startCartAni(goods);
                    MainTabActivity.instance.setGoodsNum(MyCart.getInstance().getGoodsAllNum());
                }
                return true;
            }
            case ProtocolCMD.CMD_Sync_Cart_Goods_List_30006: {
                if (sc.isStateSuccess()) {
                    MyCart.getInstance().clearCartSP(getActivity());
                }
                return true;
            }
            case ProtocolCMD.CMD_Hub_Notice_60002: {
                // The reply is parsed before the success check, but the notice rotation only moves
                // on when the reply succeeded.
                json_60002_S = new Json_60002_S(sc.getJsonStr());
                if (sc.isStateSuccess()) {
                    moveNext(myView);
                }
                return true;
            }
            case ProtocolCMD.CMD_Hub_Hot_Tips_51003: {
                // 装配热门咨询
                json_51003_S_hot_tips = new Json_51003_S_hot_tips(sc.getJsonStr());
                initHomeHotTips();
                break;
            }
            case ProtocolCMD.CMD_Banner_30060001:
            case ProtocolCMD.CMD_Banner_30060019: {
                Json_60001_S json_60001_S = new Json_60001_S(sc.getJsonStr());
                // Both banner replies come here and are routed by location. For location 4, page 1
                // replaces the list and later pages append to it.
                if (json_60001_S.location == Json_60001_S.LOCATION_HOME_BANNER_TOP) {
                    json_60001_S_up = json_60001_S;
                    initBanner();
                } else if (json_60001_S.location == Json_60001_S.LOCATION_HOME_BANNER_MIDDLE) {
                    json_60001_S_mid = json_60001_S;
                    initBanner2();
                } else if (json_60001_S.location == 3) {
                    json_60001_S_mid = json_60001_S;
                    initMidBanner();
                } else if (json_60001_S.location == Json_60001_S.LOCATION_HOME_BANNER_BOTTOM) {
                    json_60001_S_4 = json_60001_S;
                    if (json_60001_S_4.page == 1) {
                        banner4ListView.setGoodsList(json_60001_S_4);
                    } else {
                        banner4ListView.addGoodsList(json_60001_S_4);
                    }
                    initBanner4();
                }
                return true;
            }
            case ProtocolCMD.CMD_SELF_COMMUNITY_50007: {
                if (sc.isStateSuccess()) {
                    Json_50007_Self_Community community = new Json_50007_Self_Community(sc.getJsonStr());
                    MyUser.getInstance().setCommunity(community);
                }
                updateCommunityView();
                break;
            }

            case ProtocolCMD.CMD_NOTICE_NUM: {
                if (sc.isStateSuccess()) {
                    Json_51010_Notice_Num json_51010_Notice_Num = new Json_51010_Notice_Num(sc.getJsonStr());
                    initNoticeNum(json_51010_Notice_Num.count);
                }
                break;
            }

            case ProtocolCMD.CMD_BUFFER_PAGE_14001: {
                if (sc.isStateSuccess()) {
                    // A non-empty url opens the buff page. Otherwise, if the user has no community
                    // yet (ID 0), they are sent to pick one.
                    String url = sc.getJsonProtocolObj().jsonObject.optString("url");
                    if (!Utilities.isEmpty(url)) {
                        BuffPageWebViewActivity.turnToActivity(getActivity(), url);
                    } else if (MyUser.getInstance().getCommunityID() == 0) {
                        toSelectCommunity();
                    }
                }
                return true;
            }
            // Reply to the login check. On failure the uid and token are cleared and the cart is
            // reloaded from local storage. onLoginSuccess and the community view update run after
            // either result, and home data is requested only while this fragment is not hidden.
            case ProtocolCMD.CMD_USER_INFO_10012: {
                if (sc.isStateSuccess()) {
                    MyUser.getInstance().setUserDataByJsonStr(sc.getJsonStr());
                    // 同步购物车
                    MyCart.getInstance().sendReqCartList();
                    if (MyUser.getInstance().getCommunityID() == 0) {
                        toSelectCommunity();
                    } else {
                        if (!isRequestedBuffPage) {
                            sendBuffPage();
                            isRequestedBuffPage = true;
                        }
                    }
                } else {
                    // 重置登录状态
                    MyUser.getInstance().setUid(0);
                    MyUser.getInstance().setToken(null);
                    MyCart.getInstance().initCartBySP();
                    MainTabActivity.instance.setGoodsNum(MyCart.getInstance().getGoodsAllNum());
                }
                MyUser.getInstance().onLoginSuccess(getActivity());
                updateCommunityView();
                if (!isHidden()) {
                    sendRequests();
                }
                break;
            }
        }
        // Cases that break here fall through to the base handler. Cases that return true above
        // skip it.
        return super.handleCommand(sc);
    }

    @Override
    public void onResume() {
        super.onResume();
        MyUser.getInstance().initCommunityInfoBySP(getActivity());
        isActivityVisible = true;
        // 检查是否为登录状态
        int uid = MyUser.getInstance().getLocalUid(getActivity());
        String token = MyUser.getInstance().getLocalTokena(getActivity());
        // A stored uid and token mean the user may be logged in. That path waits for the 30010012
        // reply, which then calls sendRequests. Only the logged-out path sends requests straight
        // away.
        if (uid != 0 && token != null && token.length() > 0) {
            // 请求验证、
            MyUser.getInstance().sendReqUserInfo(getActivity(), uid, token);
        } else {
            sendRequests();
            // 未登录，初始化购物车，
            MyCart.getInstance().initCartBySP();
            MainTabActivity.instance.setGoodsNum(MyCart.getInstance().getGoodsAllNum());
            // 检查需要切换的层
            if (!isRequestedBuffPage) {
                sendBuffPage();
                isRequestedBuffPage = true;
            } else {
                if (Utilities.isEmpty(MyUser.getInstance().getCommunityName())) {
                    toSelectCommunity();
                }
            }
        }

        // 更新社区标志
        updateCommunityView();
        if (!isHidden()) {
        }
    }

    private void toSelectCommunity() {
        // The flag tells SelectCommunityActivity that it was opened from the home screen by a user
        // who is not logged in.
        MyUser.getInstance().put("isFromUnloginToSelectCommunity", true);
        getActivity().startActivity(new Intent(getActivity(), SelectCommunityActivity.class));
    }

    @Override
    public void onPause() {
        super.onPause();
        isActivityVisible = false;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing the tab refreshes its data, subject to the 10 s throttle.
        if (!hidden) {
            sendRequests();
        }
        updateCommunityView();
    }

    private void updateCommunityView() {
        TextView textView = (TextView) myView.findViewById(R.id.home_title_lbs_city);
        // 根据登录状态显示
        if (MyUser.getInstance().isLogin()) {
            boolean isSelect = false;
            if (MyUser.getInstance().getCommunity() != null) {
                String name = MyUser.getInstance().getCommunity().name;
                if (name != null && name.length() > 0) {
                    isSelect = true;
                }
            }
            if (isSelect) {
                // 当前社区已选
                textView.setText(MyUser.getInstance().getCommunity().name);
            } else {
                textView.setText(R.string.unselect);
            }
        } else {
            if (!Utilities.isEmpty(MyUser.getInstance().getCommunityName())) {
                textView.setText(MyUser.getInstance().getCommunityName());
            } else {
                textView.setText(R.string.unselect);
            }
        }
    }

    /**
     * 请求第一层/第二层
     */
    public static void sendReqBanner(int location) {
        requestCommands.add(ProtocolCMD.CMD_Banner_30060001);
        ClientCommand cc = new ClientCommand(ProtocolCMD.CMD_Banner_30060001);
        cc.put("community_id", MyUser.getInstance().getCommunityID());
        cc.put("location", location);
        cc.submit();
    }

    /**
     * 第四层
     */
    public static void sendReqBanner4(int page, int num) {
        ClientCommand cc = new ClientCommand(ProtocolCMD.CMD_Banner_30060019);
        cc.put("location", Json_60001_S.LOCATION_HOME_BANNER_BOTTOM);
        cc.put("page", page);
        cc.put("num", num);
        cc.submit();
    }

    private void sendReqCommunityNotice() {
        requestCommands.add(ProtocolCMD.CMD_Hub_Notice_60002);
        ClientCommand cc = new ClientCommand(ProtocolCMD.CMD_Hub_Notice_60002);
        cc.put("community_id", MyUser.getInstance().getCommunityID());
        cc.submit();
    }

    private void sendReqHotTipsList() {
        requestCommands.add(ProtocolCMD.CMD_Hub_Hot_Tips_51003);
        ClientCommand cc = new ClientCommand(ProtocolCMD.CMD_Hub_Hot_Tips_51003);
        cc.put("user_id", MyUser.getInstance().getUid());
        cc.put("community_id", MyUser.getInstance().getCommunityID());
        cc.submit();
    }

    private void sendReqHotSellGoodsList() {
        requestCommands.add(ProtocolCMD.CMD_Home_Goods_20004);
        ClientCommand cc = new ClientCommand(ProtocolCMD.CMD_Home_Goods_20004);
        cc.put("community_id", MyUser.getInstance().getCommunityID());
        cc.submit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.inflater = inflater;
        View view = inflater.inflate(R.layout.main_tab_home, container, false);
        myView = view;
        initView(myView);
        initCommunityNoticeView();
        // 更多热门信息
        myView.findViewById(R.id.home_item_more_tips).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() instanceof MainTabActivity) {
                    ((MainTabActivity) getActivity()).gotoHub();
                }
            }
        });
        return view;
    }

    /**
     * Throttle for sendRequests. It passes at most once per 10 s and moves lastReflashTime forward
     * only when it passes. The start value of -1 lets the first call through. After a pass at t, a
     * call at t+9 s fails, a call at exactly t+10 s also fails because the test is strict, and a
     * call at t+10.001 s passes.
     */
    private boolean isCanReflash() {
        long curTime = System.currentTimeMillis();
        if (curTime - lastReflashTime > reflashTime) {
            lastReflashTime = curTime;
            return true;
        }
        return false;
    }

    /**
     * The batch clears requestCommands first, so replies to an older batch cannot end the new one.
     * sendReqBanner4 is not tracked in that list.
     */
    private void sendRequests() {
        if (isCanReflash()) {
            requestCommands.clear();
            sendReqBanner(Json_60001_S.LOCATION_HOME_BANNER_TOP);
            sendReqBanner4(1, 5);
            sendReqBanner(Json_60001_S.LOCATION_HOME_BANNER_MIDDLE);
            sendReqCommunityNotice();
            sendReqHotTipsList();
            sendReqHotSellGoodsList();
            sendNoticeNum();
        }
    }

    private void initView(View view) {
        // 第一层

        mViewFlow = (ViewFlow) view.findViewById(R.id.viewflow);
        mBannerAdapter = new BannerImagePagerAdapter(getActivity());

        mBannerAdapter.setInfiniteLoop(true);
        mViewFlow.setAdapter(mBannerAdapter);
        // Auto-advance interval in milliseconds.
        mViewFlow.setTimeSpan(4500);

        mViewFlow.startAutoFlowTimer();   // 启动自动播放
        // 第二层
        midlleViewFlow = (ViewFlow) view.findViewById(R.id.viewflow_2);
        middleBannerPagerAdapter = new MiddleBannerPagerAdapter(getActivity());
        middleBannerPagerAdapter.setInfiniteLoop(true);
        midlleViewFlow.setAdapter(middleBannerPagerAdapter);
        midlleViewFlow.setTimeSpan(4500);

        // 咨询
        mHubHotViewFlow = (ViewFlow) view.findViewById(R.id.home_hub_hot_viewflow);
        mHubHotAdapter = new HomeHubHotAdapter(getActivity()).setInfiniteLoop(true);
        mHubHotViewFlow.setAdapter(mHubHotAdapter);
        mHubHotViewFlow.setTimeSpan(5000);
        mHubHotViewFlow.startAutoFlowTimer();

        // 其它买家购买的商品
        otherGoodsListView = (HomeOtherGoodsListView) myView.findViewById(R.id.home_other_pepole_buy_list);
        initScrollView();

        // 查看更多
        View morGoods = myView.findViewById(R.id.home_item_more_goods);
        View morGoods2 = myView.findViewById(R.id.home_item_more_goods_2);
        android.view.View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyUser.getInstance().put("isNeedTurn2First", true);
                MainTabActivity.instance.setTabSelection(MainTabActivity.TAB_COMMUNITY);
            }
        };
        morGoods.setOnClickListener(clickListener);
        morGoods2.setOnClickListener(clickListener);
        // 消息
        initNoticeOnClick();

        // 第四层
        banner4ListView = (HomeBanner4ListView) myView.findViewById(R.id.home_banner_4_list_view);

        View selectCommunity = myView.findViewById(R.id.home_select_community);
        selectCommunity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (!MyUser.getInstance().isLogin()) {
                    // 主界面打开的 选择社区，所以返回时需要判断
                    MyUser.getInstance().put("isFromUnloginToSelectCommunity", true);
                }
                getActivity().startActivity(new Intent(getActivity(), SelectCommunityActivity.class));
            }
        });
    }

    private void initScrollView() {
        ScrollView scrollView = (ScrollView) myView.findViewById(R.id.scrollView_showMessages);
        scrollView.smoothScrollTo(0, 0);
    }

    private void initRollNotice(LayoutInflater inflater, final View view) {
        final TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the timer's own thread, so the view update is posted to the UI
                // thread. It repeats every 3.5 s and starts without delay.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        moveNext(view);
                    }
                });
            }
        };
        Timer timer = new Timer();
        timer.schedule(task, 0, 3500);
    }

    private void moveNext(View view) {
        setView(mCurrPos, mCurrPos + 1);
    }

    private void initCommunityNoticeView() {
        final LinearLayout view = (LinearLayout) myView.findViewById(R.id.notice_tv_layout);
        // One scrolling text view is inflated here. Each time it finishes scrolling a notice, it
        // moves on to the next one.
        AutoScrollTextView notice_tv = (AutoScrollTextView) inflater.inflate(R.layout.notice_scroll_text_layout, null);
        view.removeAllViews();
        view.addView(notice_tv);
        notice_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            }
        });
        notice_tv.setTextScrollCompleteListener(new AutoScrollTextView.TextScrollCompleteListener() {
            @Override
            public void textScrollComplete() {
                moveNext(mViewFlow);
            }
        });

    }

    /**
     * 显示公告
     *
     * @param curr 标记数字
     * @param next 标记数字
     */
    private void setView(int curr, int next) {
        AutoScrollTextView notice_tv = (AutoScrollTextView) myView.findViewById(R.id.notice_tv);
        // Wraps the index around the notice list. With 3 notices, curr=2 and next=3 gives next=0,
        // and a backward step to -1 gives next=2. With an empty list, next ends up as 0, the check
        // below fails, and nothing is shown. mCurrPos then stays as it was. json_60002_S must
        // already be set before this runs.
        if (curr < next && next > json_60002_S.datas.size() - 1) {
            next = 0;
        } else if (curr > next && next < 0) {
            next = json_60002_S.datas.size() - 1;
        }
        if (next <= json_60002_S.datas.size() - 1) {
            notice_tv.setText(json_60002_S.datas.get(next).message);
            notice_tv.init(getActivity().getWindowManager());
            notice_tv.startScroll();
            notice_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                }
            });
            mCurrPos = next;
        }
    }

    /**
     * 初始化第二层
     */
    private void initBanner2() {
        if (middleBannerPagerAdapter != null) {
            middleBannerPagerAdapter.setData(json_60001_S_mid);
            midlleViewFlow.setmSideBuffer(middleBannerPagerAdapter.getSize());
            midlleViewFlow.setAdapter(middleBannerPagerAdapter);


            if (middleBannerPagerAdapter.getSize() > 1) {
                Log.d(getClass().getSimpleName(), "&&&&&&&&&&&&&&&&&&&&&&&&&top banner size:" + mBannerAdapter.getSize());
                LinearLayout view = (LinearLayout) myView.findViewById(R.id.viewflowindic_layout_2);
                view.removeAllViews();
                view.setVisibility(View.VISIBLE);
                CircleFlowIndicator mFlowIndicator = (CircleFlowIndicator) inflater.inflate(R.layout.home_middle_banner_circle, null);

                midlleViewFlow.setFlowIndicator(mFlowIndicator);
                view.addView(mFlowIndicator);
                mFlowIndicator.setVisibility(View.VISIBLE);
            }
            if (middleBannerPagerAdapter.getSize() > 0) {
                midlleViewFlow.setSelection(0);
            }
        }
    }

    /**
     * 初始化第一层
     */
    private void initBanner() {
        if (mBannerAdapter != null) {
            mBannerAdapter.setData(json_60001_S_up);
            // The side buffer matches the image count for the infinite loop. The indicator
            // container is cleared before an indicator is added, so repeated replies do not stack
            // indicators. An indicator appears only when there are at least two images.
            mViewFlow.setmSideBuffer(mBannerAdapter.getSize());
            mViewFlow.setAdapter(mBannerAdapter);


            if (mBannerAdapter.getSize() > 1) {
                Log.d(getClass().getSimpleName(), "&&&&&&&&&&&&&&&&&&&&&&&&&top banner size:" + mBannerAdapter.getSize());
                LinearLayout view = (LinearLayout) myView.findViewById(R.id.viewflowindic_layout);
                view.removeAllViews();
                view.setVisibility(View.VISIBLE);
                CircleFlowIndicator mFlowIndicator = (CircleFlowIndicator) inflater.inflate(R.layout.home_top_banner_circle, null);

                mViewFlow.setFlowIndicator(mFlowIndicator);
                view.addView(mFlowIndicator);
                mFlowIndicator.setVisibility(View.VISIBLE);
            }
            mViewFlow.setSelection(0);
        }
    }

    private void initMidBanner() {
        HomeMidBannerListView homeMidBanner = (HomeMidBannerListView) myView.findViewById(R.id.home_mid_banner_list);
        homeMidBanner.setArrow(myView.findViewById(R.id.home_mid_banner_left_arrow),
                myView.findViewById(R.id.home_mid_banner_right_arrow));
        homeMidBanner.setListData(json_60001_S_mid);
        // The middle banner and its divider are shown only when page 1 of the data holds at least
        // one banner.
        if (json_60001_S_mid.getBannerPageNum(1) > 0) {
            myView.findViewById(R.id.id_middel_banner).setVisibility(View.VISIBLE);
            myView.findViewById(R.id.id_middle_banner_split).setVisibility(View.VISIBLE);
        } else {
            myView.findViewById(R.id.id_middel_banner).setVisibility(View.GONE);
            myView.findViewById(R.id.id_middle_banner_split).setVisibility(View.GONE);
        }
    }

    private void initBanner4() {
    }

    private void initBanner3() {

    }

    private void initHomeHotTips() {
        // Does nothing until both the reply data and the adapter exist.
        if (json_51003_S_hot_tips == null || json_51003_S_hot_tips.datas == null) {
            return;
        } else if (mHubHotAdapter == null) {
            return;
        }
        mHubHotAdapter.setData(json_51003_S_hot_tips.datas);
        mHubHotViewFlow.setAdapter(mHubHotAdapter);
    }

    private void initHotSellGoods() {
        LinearLayout layout = (LinearLayout) myView.findViewById(R.id.home_hot_sell_view);
        if (layout == null) {
            return;
        }
        layout.removeAllViews();
        if (json_20004_S_Home_Goods.datas == null || json_20004_S_Home_Goods.datas.size() <= 0) {
            return;
        }

        // Builds one row for every two goods. The extra i++ in the body plus the loop's own i++
        // moves two items per pass. With 5 goods the rows are (0,1), (2,3) and (4,none), and the
        // right half of the last row is made INVISIBLE so that the left item keeps its width.
        for (int i = 0; i < json_20004_S_Home_Goods.datas.size(); i++) {
            JsonStructGoods leftData = json_20004_S_Home_Goods.datas.get(i);
            JsonStructGoods rightData = null;
            i++;
            if (json_20004_S_Home_Goods.datas.size() > i) {
                rightData = json_20004_S_Home_Goods.datas.get(i);
            }
            if (leftData == null && rightData == null) {
                continue;
            }
            View view = inflater.inflate(R.layout.home_hot_sell_list_item, null);
            layout.addView(view);

            // If only the right slot holds a good, it moves into the left slot so that a row never
            // starts with a blank half.
            if (leftData == null) {
                leftData = rightData;
                rightData = null;
            }
            // 第1个
            ImageView imageView = (ImageView) view.findViewById(R.id.home_hot_sell_list_img_1);
            TextView info = (TextView) view.findViewById(R.id.home_hot_sell_list_text_1);
            TextView price = (TextView) view.findViewById(R.id.home_hot_sell_list_price_1);

            ((MainTabActivity) getActivity()).imageLoader.displayImage(leftData.icon, imageView, MainTabActivity.instance.options);
            imageView.setTag(leftData);
            imageView.setOnClickListener(this);
            info.setText(leftData.product_name);
            price.setText(leftData.price + "");

            // 第2个
            if (rightData != null) {
                view.findViewById(R.id.home_hot_sell_list_right_item).setVisibility(View.VISIBLE);

                ImageView rimageView = (ImageView) view.findViewById(R.id.home_hot_sell_list_img_2);
                TextView rinfo = (TextView) view.findViewById(R.id.home_hot_sell_list_text_2);
                TextView rprice = (TextView) view.findViewById(R.id.home_hot_sell_list_price_2);

                ((MainTabActivity) getActivity()).imageLoader.displayImage(rightData.icon, rimageView, MainTabActivity.instance.options);
                rimageView.setTag(rightData);
                rimageView.setOnClickListener(this);
                rinfo.setText(rightData.product_name);
                rprice.setText(rightData.price + "");
            } else {
                view.findViewById(R.id.home_hot_sell_list_right_item).setVisibility(View.INVISIBLE);
            }
        }

    }

    @Override
    public void onClick(View v) {
        // Every clickable view registered with this listener carries its JsonStructGoods as its
        // tag. The cart button adds the good to the cart, and any other view opens the goods
        // detail page.
        JsonStructGoods goods = ((JsonStructGoods) v.getTag());
        if (v.getId() == R.id.home_other_pepole_buy_gou_wu_che) {    //购物车
            if (MyUser.getInstance().isLogin()) {
                MainTabActivity.sendAdd2Cart(goods);
            } else {
                MainTabActivity.instance.add2CartUnlogin(getActivity(), goods);
            }
        } else {
            UMengHelper.clickEvent(getActivity(), "UM_SYOPT", goods.product_Id);
            MainTabActivity.turntoGoodsInfoActivity(getActivity(), goods, true);
        }
    }

    /**
     * Visible only between onResume and onPause, and only while this tab is not hidden.
     */
    public boolean isShowing() {
        return isActivityVisible && !isHidden();
    }

    private void sendBuffPage() {
        ClientCommand cc = new ClientCommand(ProtocolCMD.CMD_BUFFER_PAGE_14001);
        cc.put("community_id", MyUser.getInstance().getCommunityID());
        cc.submit(getActivity());
    }

    @Override
    public void connectionBroken() {
        super.connectionBroken();
        if (isShowing()) {
            // new Handler() binds to the calling thread's Looper, so this method must run on a
            // thread that has one. The retry 2 s later still goes through the 10 s throttle, so it
            // may send nothing.
            new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    sendRequests();
                }
            }.sendEmptyMessageDelayed(0, 2000);
        }
    }
}
