/*
 * Holds one goods-list response together with paging state, so that later pages can be merged into
 * the same data list.
 */
package com.alravia.community;

import com.alravia.net.protocol.JsonStructGoods;
import com.alravia.net.protocol.Json_20003_S_Goods;

public class CommunityGoos{

	public Json_20003_S_Goods jsonProtocol;
	private int curPage;
	public int numPerPage;


	public CommunityGoos(Json_20003_S_Goods json) {
		this.jsonProtocol = json;

	}

	public void setCurPage(int curPage) {
		this.curPage = curPage;
	}

	//添加数据.
	public void addGoods(Json_20003_S_Goods json) {
		if(json!=null && this.jsonProtocol!=null){
			for(JsonStructGoods data : json.data){
				this.jsonProtocol.data.add(data);
			}
			this.jsonProtocol.page = json.page;
		}
	}
	
	public int getCurPage(){
	    return curPage;
	}

	public boolean isNeedReflash(){
		return false;
	}

}
