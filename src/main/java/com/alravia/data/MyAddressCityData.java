/*
 * Turns a community list reply into lookup tables for choosing a city, then an area, then a
 * community. setCommunityListData stores the reply and rebuilds three things: the city name array,
 * a map from city name to area names, and a map from area name to communities. handleCommand does
 * not store 50005 replies, so data comes in only through setCommunityListData. The name and id
 * lookups scan the stored community list, so that data must be set before they are called.
 */
package com.alravia.data;

import com.alravia.net.ClientCommand;
import com.alravia.net.CommandListener;
import com.alravia.net.MainHandler;
import com.alravia.net.ServerCommand;
import com.alravia.net.protocol.JsonStructArea;
import com.alravia.net.protocol.JsonStructCity;
import com.alravia.net.protocol.JsonStructCommunity;
import com.alravia.net.protocol.Json_50005_Req_Community_List;
import com.alravia.net.protocol.ProtocolCMD;

import java.util.ArrayList;
import java.util.HashMap;

public class MyAddressCityData implements CommandListener {
	private static MyAddressCityData instance;
	private Json_50005_Req_Community_List community_List;
	/**
	 * Keys are city names, so when two cities share a name the later one replaces the earlier.
	 */
	private HashMap<String, String[]> cityMap = new HashMap<String, String[]>();
	/**
	 * Keys are area names alone, so when two areas in different cities share a name the one that
	 * comes last wins.
	 */
	private HashMap<String, JsonStructCommunity[]> areaMap = new HashMap<String, JsonStructCommunity[]>();
	/**
	 * Holds the city names in the same order as community_List.cities.
	 */
	private String[] cityNames;

	private MyAddressCityData() {
		MainHandler.getInstance().registHandler(this);
	}

	public static MyAddressCityData getInstance() {
		if (instance == null) {
			instance = new MyAddressCityData();
		}
		return instance;
	}

	@Override
	public boolean handleCommand(ServerCommand sc) {
		switch (sc.getCommandID()) {
		case ProtocolCMD.CMD_REQ_ALL_COMMNITY_LIST_50005:
			// A successful reply is received here but not kept.
			if (sc.isStateSuccess()) {

			}
			break;
		}
		return false;

	}

	public void setCommunityListData(Json_50005_Req_Community_List community_List) {
		this.community_List = community_List;
		initData();
	}

	private void initData() {
		// Clearing first removes entries that belong to an earlier list.
		cityMap.clear();
		areaMap.clear();

		int cityID;
		int areaID;
		cityNames = new String[community_List.cities.size()];
		int index = 0;
		for (JsonStructCity jsonStructCity : community_List.cities) {
			cityID = jsonStructCity._id;
			cityNames[index] = jsonStructCity.name;
			ArrayList<String> list = new ArrayList<String>();
			// Example: cities A(_id 1) and B(_id 2), with areas X(city 1), Y(city 2) and Z(city
			// 1). This gives A→[X, Z] and B→[Y], with areas in reply order.
			for (JsonStructArea jsonStructArea : community_List.areas) {
				if (jsonStructArea.city_id == cityID) {
					list.add(jsonStructArea.name);
				}
			}
			String[] arr = new String[list.size()];
			list.toArray(arr);
			cityMap.put(jsonStructCity.name, arr);
			index++;
		}

		for (JsonStructArea jsonStructArea : community_List.areas) {
			areaID = jsonStructArea._id;

			ArrayList<JsonStructCommunity> list = new ArrayList<JsonStructCommunity>();
			for (JsonStructCommunity jsonStructCommunity : community_List.communities) {
				// Matching on the city as well as the area id keeps out communities whose area id
				// belongs to another city.
				if (jsonStructCommunity.area_id == areaID && jsonStructCommunity.city_id == jsonStructArea.city_id) {
					list.add(jsonStructCommunity);
				}
			}
			JsonStructCommunity[] arr = new JsonStructCommunity[list.size()];
			list.toArray(arr);
			areaMap.put(jsonStructArea.name, arr);
		}
	}

	public String[] getCityStringArr() {
		return cityNames;
	}

	public HashMap<String, String[]> getCityMap() {
		return cityMap;
	}

	public HashMap<String, JsonStructCommunity[]> getAreaMap() {
		return areaMap;
	}

	/**
	 * name should be an area name from a getCityMap value, since it is looked up in areaMap.
	 */
	public String[] getCommunityNameByMapName(String name) {
		JsonStructCommunity[] jsonStructCommunities = getAreaMap().get(name);
		return getCommunityName(jsonStructCommunities);
	}

	/**
	 * Returns the names in the same order as the array passed in.
	 */
	public String[] getCommunityName(JsonStructCommunity[] communities) {
		String[] arr = new String[communities.length];
		for (int i = 0; i < communities.length; i++) {
			arr[i] = communities[i].name;
		}
		return arr;
	}

	public void sendReqCommunityList() {
		ClientCommand cc = new ClientCommand(ProtocolCMD.CMD_REQ_ALL_COMMNITY_LIST_50005);
		cc.submit();
	}

	@Override
	public void connectionBroken() {
	}

	@Override
	public void connectionTimeout() {
	}

	/**
	 * Returns the first community whose name is an exact match, or null when none is.
	 */
	public JsonStructCommunity getCommunityByName(String name) {
		for (JsonStructCommunity community : community_List.communities) {
			if (community.name.equals(name)) {
				return community;
			}
		}
		return null;
	}

	public JsonStructCommunity getCommunityByID(int id) {
		for (JsonStructCommunity community : community_List.communities) {
			if (community._id == id) {
				return community;
			}
		}
		return null;
	}

}
