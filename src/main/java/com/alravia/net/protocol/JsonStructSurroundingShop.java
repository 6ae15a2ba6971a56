/*
 * Holds one nearby shop read from a JSON object, including a nested LocationData for its position
 * and a list of image URLs. init allocates the images list, so it must run before initJsonBody,
 * which appends to it. Parsing the same object twice would append the URLs again.
 */
package com.alravia.net.protocol;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 周边商店
 *
 */
public class JsonStructSurroundingShop extends BaseJsonProtocol{
	public int _id;
	public int hot_value;
	public int distance;
	public String name;
	public String describe;
	public String note;
	public String tel;
	public LocationData community_location;
	public LocationData location;
	public String icon;
	public int banner_id;
	public int banner_type;
	public List<String> images;
	public JsonStructSurroundingShop(JSONObject jsonObject) {
		super(jsonObject);
	}

	@Override
	protected void init(){
		super.init();
		images = new ArrayList<String>();
	}
	
	@Override
	protected void initJsonBody(){
		_id = jsonObject.optInt("_id");
		hot_value = jsonObject.optInt("hot_value");
		distance = jsonObject.optInt("distance");
		name = jsonObject.optString("name");
		icon = jsonObject.optString("icon");
		describe = jsonObject.optString("describe");
		note = jsonObject.optString("note");
		tel = jsonObject.optString("tel");
		// location is always a new LocationData, made even when the location key is missing and
		// null is passed in.
		location = new LocationData(jsonObject.optJSONObject("location"));
		banner_id = jsonObject.optInt("banner_id");
		banner_type = jsonObject.optInt("banner_type");
		JSONArray jarr = jsonObject.optJSONArray("images");
		if(jarr != null){
			// URLs are copied in array order, and a non-string entry is turned into its string
			// form by optString.
			for(int i = 0; i < jarr.length(); i++){
				String url = jarr.optString(i);
				images.add(url);
			}
		}
		// The base hook runs last, after every shop field is set.
		super.initJsonBody();
	}
	/**
	 * Position of a shop: an address plus coordinates. The coordinates are cast to float from
	 * optDouble, so a missing one becomes NaN.
	 */
	public static class LocationData extends BaseJsonProtocol{
		public String address;
		/**
		 * GPS_longitude
		 */
		public float longitude;
		/**
		 * GPS_latitude
		 */
		public float latitude;

		public LocationData(JSONObject jsonObject) {
			super(jsonObject);
		}

		@Override
		protected void initJsonBody(){
			address = jsonObject.optString("address");
			longitude = (float) jsonObject.optDouble("longitude");
			latitude = (float) jsonObject.optDouble("latitude");
			super.initJsonBody();
		}
	}
	
}
