/*
 * Shows an event banner as a pull-to-refresh list: one header row for the banner, then the
 * banner's goods laid out two per row. setGoods stores the banner and installs a new adapter, and
 * addGoods appends a later page to the same goods list and tells the adapter to redraw. Pulling
 * down or reaching the list end calls back into this view, which asks the EventFragment to fetch
 * page 1 or the page after the last one loaded. Building the header row writes its rule, toggle
 * and timer views into EventFragment fields, so the fragment and this list share those views.
 * setEventFragment must be called before any refresh or header render, since both use the
 * fragment.
 */
package com.alravia.event;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alravia.home.MainTabActivity;
import com.alravia.net.protocol.JsonStructBanner;
import com.alravia.net.protocol.JsonStructGoods;
import com.alravia.net.protocol.Json_60009_Get_Banner_Info;
import com.alravia.order.OrderHelper;
import com.alravia.ui.MyBaseAdapter;
import com.alravia.util.UMengHelper;
import com.alravia.util.Utilities;
import com.alravia.widget.XListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.hpin.ics.lehuijia.R;

/**
 * Acts as its own refresh listener and as the click listener for every goods image, whose tag
 * holds the goods to open.
 */
public class EventGoodsListView extends XListView implements XListView.IXListViewListener, View.OnClickListener {

    /**
     * Direction passed to getDataFromNet: TopDirection restarts at page 1, and DownDirection asks
     * for the page after banner_Info.page.
     */
    public static final int TopDirection = 1;
    public static final int DownDirection = -1;

    /**
     * Current banner, with the goods of every page loaded so far and the last page number. While
     * it is null, getDataFromNet sends nothing and getCount returns 1.
     */
    private Json_60009_Get_Banner_Info banner_Info;
    /**
     * Read only to pick the stock label on each goods cell, where type 8 shows the count left
     * instead of the sales count.
     */
    private JsonStructBanner bannerData;
    private EventFragment eventFragment;
    private MyAdapter adapter;
    /**
     * Keeps the global layout listener in initImageText from being added more than once to this
     * view.
     */
    private boolean isRuleListened;

    public EventGoodsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Turns on pull-up loading and automatic loading at the list end, both of which arrive at
     * onLoadMore.
     */
    private void init() {
        setXListViewListener(this);
        setPullLoadEnable(true);
        setIsAutoLoadWhenListScrollEnd(true);
    }

    public void setEventFragment(EventFragment eventFragment) {
        this.eventFragment = eventFragment;
    }

    /**
     * Needs setGoods to have been called with non-null data first, because that is the only place
     * the adapter is created.
     */
    public void notityDataSetChanged() {
        adapter.notifyDataSetChanged();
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
     * The refresh and load-more indicators stop at once, before any request goes out, rather than
     * when data comes back. For example, with page 3 loaded, a load-more asks the fragment for
     * page 4 and a pull-down asks for page 1.
     */
    private void getDataFromNet(int direction) {
        onLoad();
        if (null != banner_Info) {
            int page = 0;
            if (direction == TopDirection) {
                page = 1;
            } else {
                page = banner_Info.page + 1;
            }
            eventFragment.sendReqBannerInfo(page);
        }
    }

    /**
     * Ends both indicators and stamps the refresh header with the current time from Utilities.
     */
    protected void onLoad() {
        stopRefresh();
        stopLoadMore();
        setRefreshTime(Utilities.getCurrentTime(getContext()));
    }

    private class MyAdapter extends MyBaseAdapter {

        public MyAdapter(Context context) {
            super(context);
        }

        // One header row, then two goods per row
        @Override
        public int getCount() {
            int num = 1;
            if (null != banner_Info) {
                // Rounds the goods count up to whole rows. For example, 5 goods give (5+1)/2+1 = 4
                // rows: the header plus three goods rows, the last holding one item.
                num = (banner_Info.datas.size() + 1) / 2 + 1;
            }
            return num;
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
        public View getView(int position, View convertView, ViewGroup parent) {
            // The header is inflated fresh on every call and never taken from convertView, so the
            // fragment's view fields always point at the latest header.
            if (0 == position) {
                View myView = LayoutInflater.from(getContext()).inflate(R.layout.event_goods_list_top_item, null);
                initImageText(myView);
                initPointView(myView);
                initTimeInfoView(myView);
                return myView;
            } else {
                if (null != banner_Info) {
                    // Row position p covers goods indexes 2(p-1) and 2(p-1)+1, so position 3 shows
                    // goods 4 and 5.
                    int idx = (position - 1) * 2;
                    if (idx < banner_Info.datas.size()) {
                        JsonStructGoods leftData = banner_Info.datas.get(idx);
                        idx += 1;
                        JsonStructGoods rightData = null;
                        if (banner_Info.datas.size() > idx) {
                            rightData = banner_Info.datas.get(idx);
                        }
                        // If the left entry is a null element but the right one exists, the right
                        // goods moves into the left slot and the right slot stays empty.
                        if (null != leftData || null != rightData) {
                            View myView = LayoutInflater.from(getContext()).inflate(R.layout.home_hot_sell_list_item, null);
                            if (null == leftData) {
                                leftData = rightData;
                                rightData = null;
                            }
                            ImageView imageView = (ImageView) myView.findViewById(R.id.home_hot_sell_list_img_1);
                            TextView info = (TextView) myView.findViewById(R.id.home_hot_sell_list_text_1);
                            MainTabActivity.instance.imageLoader.displayImage(leftData.icon, imageView, MainTabActivity.instance.options);
                            imageView.setTag(leftData);
                            imageView.setOnClickListener(EventGoodsListView.this);
                            info.setText(leftData.product_name);
                            // For point banners the point layout replaces the price layout. A
                            // missing (NaN) or zero add-on price shows a struck-through zero tip
                            // and clears the amount; otherwise the amount follows the tip.
                            if (banner_Info.type == Json_60009_Get_Banner_Info.TYPE_POINT) {
                                myView.findViewById(R.id.point_layout_1).setVisibility(View.VISIBLE);
                                myView.findViewById(R.id.price_layout_1).setVisibility(View.GONE);
                                TextView point = (TextView) myView.findViewById(R.id.point_1);
                                TextView moneyTip = (TextView) myView.findViewById(R.id.point_money_tip_1);
                                TextView money = (TextView) myView.findViewById(R.id.point_money_1);
                                point.setText(leftData.point + "");
                                if (Float.isNaN(leftData.price) || leftData.price == 0) {
                                    money.setText("");
                                    moneyTip.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                                    moneyTip.setText("加价:￥0");
                                } else {
                                    moneyTip.setText("加价:");
                                    money.setText("￥" + leftData.price);
                                }
                            } else {
                                TextView price = (TextView) myView.findViewById(R.id.home_hot_sell_list_price_1);
                                price.setText(leftData.price + "");
                                TextView numName = (TextView) myView.findViewById(R.id.num_name);
                                TextView left = (TextView) myView.findViewById(R.id.left_1);
                                // A banner type of 8 shows the stock count that can still be sold;
                                // any other type, or no bannerData, shows the sales count.
                                if (bannerData != null && bannerData.type == 8) {
                                    numName.setText("剩余：");
                                    left.setText(leftData.can_sale_count + "");
                                } else {
                                    numName.setText("销量：");
                                    left.setText(leftData.sale_count + "");
                                }
                                // The struck-through original price appears only when it is a
                                // number, is nonzero and differs from the current price. Otherwise
                                // it keeps the visibility it has in the layout.
                                if (!Float.isNaN(leftData.original_price) && leftData.original_price != 0 && leftData.original_price != leftData.price) {
                                    TextView oldPrice = (TextView) myView.findViewById(R.id.old_price_1);
                                    oldPrice.setVisibility(View.VISIBLE);
                                    oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                                    oldPrice.setText("\u00a5" + leftData.original_price);
                                }
                            }
                            // The right cell is bound the same way as the left one, using the
                            // views with the _2 ids.
                            if (null != rightData) {
                                myView.findViewById(R.id.home_hot_sell_list_right_item).setVisibility(View.VISIBLE);
                                ImageView imageView2 = (ImageView) myView.findViewById(R.id.home_hot_sell_list_img_2);
                                TextView info2 = (TextView) myView.findViewById(R.id.home_hot_sell_list_text_2);
                                MainTabActivity.instance.imageLoader.displayImage(rightData.icon, imageView2, MainTabActivity.instance.options);
                                imageView2.setTag(rightData);
                                imageView2.setOnClickListener(EventGoodsListView.this);
                                info2.setText(rightData.product_name);
                                if (banner_Info.type == Json_60009_Get_Banner_Info.TYPE_POINT) {
                                    myView.findViewById(R.id.point_layout_2).setVisibility(View.VISIBLE);
                                    myView.findViewById(R.id.price_layout_2).setVisibility(View.GONE);
                                    TextView point = (TextView) myView.findViewById(R.id.point_2);
                                    TextView moneyTip = (TextView) myView.findViewById(R.id.point_money_tip_2);
                                    TextView money = (TextView) myView.findViewById(R.id.point_money_2);
                                    point.setText(rightData.point + "");
                                    if (Float.isNaN(rightData.price) || rightData.price == 0) {
                                        money.setText("");
                                        moneyTip.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                                        moneyTip.setText("加价:￥0");
                                    } else {
                                        moneyTip.setText("加价:");
                                        money.setText("￥" + rightData.price);
                                    }
                                } else {
                                    TextView price2 = (TextView) myView.findViewById(R.id.home_hot_sell_list_price_2);
                                    price2.setText(rightData.price + "");
                                    TextView left2 = (TextView) myView.findViewById(R.id.left_2);
                                    TextView numName2 = (TextView) myView.findViewById(R.id.num_name_2);
                                    if (bannerData != null && bannerData.type == 8) {
                                        numName2.setText("剩余：");
                                        left2.setText(rightData.can_sale_count + "");
                                    } else {
                                        numName2.setText("销量：");
                                        left2.setText(rightData.sale_count + "");
                                    }
                                    if (!Float.isNaN(rightData.original_price) && rightData.original_price != 0 && rightData.original_price != rightData.price) {
                                        TextView oldPrice2 = (TextView) myView.findViewById(R.id.old_price_2);
                                        oldPrice2.setVisibility(View.VISIBLE);
                                        oldPrice2.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                                        oldPrice2.setText("\u00a5" + rightData.original_price);
                                    }
                                }

                            } else {
                                // INVISIBLE rather than GONE keeps the empty right cell's space in
                                // the row's layout.
                                myView.findViewById(R.id.home_hot_sell_list_right_item).setVisibility(View.INVISIBLE);
                            }
                            return myView;
                        }
                    }
                }
            }
            // Reached for a position past the goods list or when banner_Info is null; the incoming
            // convertView is handed back unchanged.
            return convertView;
        }

        private void initImageText(View myView) {
            // Writes the header's rule views into EventFragment fields and makes the fragment the
            // click listener for the rule text and the toggle. The toggle starts invisible, and
            // the fragment's initOpenTv is the only call here that can show it.
            eventFragment.ruleLayout = myView.findViewById(R.id.id_event_layout);
            eventFragment.contentTv = (TextView) myView.findViewById(R.id.id_event_info);
            eventFragment.openTv = myView.findViewById(R.id.evnet_explan);
            eventFragment.openTv.setVisibility(View.INVISIBLE);
            eventFragment.contentTv.setOnClickListener(eventFragment);
            eventFragment.openTv.setOnClickListener(eventFragment);
            ImageView imageView = (ImageView) myView.findViewById(R.id.id_banner);
            // Without a picture URL the banner image is removed from the layout.
            if (Utilities.isEmpty(banner_Info.pic_url)) {
                imageView.setVisibility(View.GONE);
            } else {
                ImageLoader.getInstance().displayImage(banner_Info.pic_url, imageView, MainTabActivity.instance.options);
            }
            if (Utilities.isEmpty(banner_Info.rule)) {
                eventFragment.ruleLayout.setVisibility(View.GONE);
            } else {
                eventFragment.contentTv.setText(banner_Info.rule);

                // One listener, added with the first header, serves every later header, since
                // initOpenTv works on the latest one. It runs after every layout pass as well as
                // once right away.
                if (!isRuleListened) {
                    isRuleListened = true;
                    EventGoodsListView.this.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            eventFragment.initOpenTv();
                        }
                    });
                }
                // This direct call handles the header just built; the listener above handles later
                // layout passes.
                eventFragment.initOpenTv();

                eventFragment.ruleLayout.setVisibility(View.VISIBLE);
            }

            // Point banners get an extra button that opens the explain page through OrderHelper
            // with the argument 2.
            if (banner_Info.type == Json_60009_Get_Banner_Info.TYPE_POINT) {
                TextView okTv = (TextView) myView.findViewById(R.id.address_ok);
                okTv.setText("说明");
                okTv.setVisibility(View.VISIBLE);
                okTv.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        OrderHelper.gotoExplain(EventGoodsListView.this.getContext(), 2);
                    }
                });
            }
        }

        private void initTimeInfoView(View myView) {
            // The timer fields are pointed at this header for every banner type, even when the
            // time layout below stays hidden.
            eventFragment.timeH = (TextView) myView.findViewById(R.id.event_time_h);
            eventFragment.timeM = (TextView) myView.findViewById(R.id.event_time_m);
            eventFragment.timeS = (TextView) myView.findViewById(R.id.event_time_s);
            if (banner_Info.type == Json_60009_Get_Banner_Info.TYPE_TIME) {
                myView.findViewById(R.id.event_time_layout).setVisibility(View.VISIBLE);
                TextView info = (TextView) myView.findViewById(R.id.event_time_info);
                // Both the not-started and started states start the fragment's timer and differ
                // only in their label. The ended state hides the countdown background instead. Any
                // other state leaves the label as the layout defines it.
                if (banner_Info.state == Json_60009_Get_Banner_Info.STATE_UN_START) {
                    info.setText("离活动开始");
                    eventFragment.startMyTimer();
                } else if (banner_Info.state == Json_60009_Get_Banner_Info.STATE_START) {
                    info.setText("离活动剩余");
                    eventFragment.startMyTimer();
                } else if (banner_Info.state == Json_60009_Get_Banner_Info.STATE_END) {
                    myView.findViewById(R.id.event_time_bg_layout).setVisibility(View.GONE);
                    info.setText("该活动已结束");
                }
            }
        }

        /**
         * For point banners the top layout inside this header is hidden. For other types, the top
         * layout found through the fragment's own view is shown instead.
         */
        private void initPointView(View myView) {
            if (banner_Info.type == Json_60009_Get_Banner_Info.TYPE_POINT) {
                myView.findViewById(R.id.event_top_layout).setVisibility(View.GONE);
            } else {
                eventFragment.getMyView().findViewById(R.id.event_top_layout).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * A new adapter is built for each non-null banner, so the list rebinds from scratch, including
     * the header. Passing null clears banner_Info but leaves the previous adapter in place, and
     * that adapter reads the field.
     */
    public void setGoods(Json_60009_Get_Banner_Info banner_Info) {
        this.banner_Info = banner_Info;
        if (banner_Info != null) {
            adapter = new MyAdapter(getContext());
            setAdapter(adapter);
        }
    }

    public void setBannderData(JsonStructBanner bannerData) {
        this.bannerData = bannerData;
    }

    /**
     * Needs a prior setGoods with non-null data, since the new goods are appended to that banner's
     * list. Copying the page number makes the next load-more ask for the page after this one.
     */
    public void addGoods(Json_60009_Get_Banner_Info datas) {
        if (datas != null) {
            this.banner_Info.datas.addAll(datas.datas);
            this.banner_Info.page = datas.page;
            notityDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        // The tag was set to the goods in getView. The click is logged to UMeng with the goods'
        // product id, then the goods detail screen opens.
        JsonStructGoods goods = (JsonStructGoods) v.getTag();
        UMengHelper.clickEvent(this.getContext(), "UM_SYOPT", goods.product_Id);
        MainTabActivity.turntoGoodsInfoActivity(getContext(), goods, true);
    }

    private class ViewHolder {
        public LinearLayout layout;
    }

}
