/*
 * Renders a goods list as a vertical stack of inflated rows, one for each entry in the held
 * CommunityGoos response. Callers pass in the data and the MainTabActivity through setGoodsList,
 * which clears the existing children and rebuilds the rows. The activity is needed because its
 * image loader fetches each row's icon. Each row shows the title, spec, price with an optional
 * unit, sales count and supplier name, plus a struck-through original price when it differs from
 * the current one.
 */
package com.alravia.community;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alravia.home.MainTabActivity;
import com.alravia.net.protocol.JsonStructGoods;
import com.alravia.util.Utilities;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import org.hpin.ics.lehuijia.R;

public class CommunityGoodsListLayout extends LinearLayout {

    private LayoutInflater    inflater;
    private CommunityGoos   communityGoods;
    private MainTabActivity mainTabActivity;
    private DisplayImageOptions options;
    public CommunityGoodsListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        this.inflater = LayoutInflater.from(context);
        
        // Icons skip the memory cache but are kept on disc, and are decoded with an integer
        // subsampling factor so large images are shrunk while loading.
        this.options = new DisplayImageOptions.Builder()
        .cacheInMemory(false)
        .cacheOnDisc(true)
        .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
        .build();
    
    }

    /**
     * Must run before any rows exist, and mainTabActivity must be non-null because every row's
     * icon is loaded through it.
     */
    public void setGoodsList(CommunityGoos json, MainTabActivity mainTabActivity){
        this.mainTabActivity=mainTabActivity;
        this.communityGoods=json;
        
        this.removeAllViews();
        
        initOtherPepoleBuyList();
    }
    
    private void initOtherPepoleBuyList() {
        LinearLayout otherPepoleBuyList = (LinearLayout) this.findViewById(R.id.home_other_pepole_buy_list);
        
        for(int i=0;i<this.communityGoods.jsonProtocol.data.size();i++){
            LinearLayout item = (LinearLayout) this.inflater.inflate(R.layout.home_other_pepole_buy_item, null);

            ImageView icon = (ImageView) item.findViewById(R.id.home_other_pepole_bug_img);
            TextView title = (TextView) item.findViewById(R.id.home_other_pepole_buy_title);
            TextView spec = (TextView) item.findViewById(R.id.home_other_pepole_buy_spec);
            //当前价格 
            TextView price = (TextView) item.findViewById(R.id.home_other_pepole_buy_price);
            
            TextView sellNum = (TextView) item.findViewById(R.id.home_other_pepole_buy_sell_num);
            
            TextView shopNameTv = (TextView) item.findViewById(R.id.home_other_people_shop_name_tv);
            
            //原价的布局
            TextView originPriceTv=(TextView) item.findViewById(R.id.home_other_pepole_buy_origin_price);
            // The strike-through and anti-alias flags are set on this row's own text paint, so
            // they stay with this view only.
            originPriceTv.getPaint().setAntiAlias(true);
            originPriceTv.getPaint().setFlags(
                Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            
            final JsonStructGoods data = this.communityGoods.jsonProtocol.data.get(i);
			
			
			this.mainTabActivity.imageLoader.displayImage(data.icon, icon, this.options);
            title.setText(data.product_name);
            spec.setText(data.spec);
            // A unit turns the price into price/unit: for example, 12.5 with unit kg shows
            // 12.5/kg, and without a unit only the number is shown.
            if(!Utilities.isEmpty(data.unit)){
	            price.setText(data.price + "/" + data.unit);
            }else{
            	price.setText(data.price + "");
            }
            sellNum.setText(data.sale_count + "");
            shopNameTv.setText(data.supplier_name);
            //原价继续不等于现价，则需要显示
            if (data.original_price != data.price && !(data.original_price <= 0.0f)) {
                originPriceTv.setVisibility(View.VISIBLE);
                originPriceTv.setText(getContext().getResources().getString(R.string.rmb_flag) + " " + data.original_price);
            } else {
                originPriceTv.setVisibility(View.GONE);
            }
           
            otherPepoleBuyList.addView(item);
        }
    }
}
