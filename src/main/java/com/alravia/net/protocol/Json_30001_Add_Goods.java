/*
 * Reads the add-to-cart reply, taking the goods count num on success and leaving 0 otherwise.
 */
package com.alravia.net.protocol;

public class Json_30001_Add_Goods extends BaseJsonProtocol{
/**
 * 返回加入的商品数量
 */
	public int num;
	public Json_30001_Add_Goods(String jsonStr) {
		super(jsonStr);
	}

	@Override
	protected void initJsonBody() {
		super.initJsonBody();
		if(isStateSuccess()){
			num = jsonObject.optInt("num");
		}
	}
}
