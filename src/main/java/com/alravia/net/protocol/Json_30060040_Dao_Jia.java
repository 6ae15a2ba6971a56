/*
 * Parses a landing-page reply into banner images and two product groups. The "banner" array maps
 * one-to-one onto banners, and "products" is an array of arrays: its first inner array fills
 * goods1 and every later inner array goes into goods2.
 */
package com.alravia.net.protocol;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Json_30060040_Dao_Jia extends BaseJsonProtocol
{
	public ArrayList<JsonStructBannerImages> banners;
	public ArrayList<JsonStructGoods> goods1;
	public ArrayList<JsonStructGoods> goods2;

	public Json_30060040_Dao_Jia(String jsonString)
	{
		super(jsonString);
	}

	@Override
	protected void init()
	{
		super.init();
		this.banners = new ArrayList<JsonStructBannerImages>();
		this.goods1 = new ArrayList<JsonStructGoods>();
		this.goods2 = new ArrayList<JsonStructGoods>();
	}

	@Override
	protected void initJsonBody()
	{
		super.initJsonBody();

		JSONArray bannerArr = this.jsonObject.optJSONArray("banner");
		if(bannerArr!=null)
		{
			for(int i=0; i<bannerArr.length(); i++)
			{
				JSONObject job = bannerArr.optJSONObject(i);
				JsonStructBannerImages banner = new JsonStructBannerImages(job);
				this.banners.add(banner);
			}
		}

		JSONArray productsArr = this.jsonObject.optJSONArray("products");
		if(productsArr!=null)
		{
			for(int i=0; i<productsArr.length(); i++)
			{
				JSONArray array = productsArr.optJSONArray(i);
				for(int j=0; j<array.length(); j++)
				{
					JSONObject job = array.optJSONObject(j);
					JsonStructGoods good = new JsonStructGoods(job);
					// Only the outer index decides the target; with inner arrays of 2, 3 and 1
					// items, goods1 gets 2 and goods2 gets 4.
					if(i==0)
					{
						this.goods1.add(good);
					}
					else
					{
						this.goods2.add(good);
					}
				}
			}
		}
	}
}
