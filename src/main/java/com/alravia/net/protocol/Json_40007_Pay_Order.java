/*
 * Parses the pay-order reply into the fields a payment call needs: partner, prepay id, package,
 * nonce, timestamp and sign. Alongside these come page, an order string, the bill id, the total
 * and a pay value, all read regardless of state.
 */
package com.alravia.net.protocol;

public class Json_40007_Pay_Order extends BaseJsonProtocol
{
	public String partnerId;
	public String prepayId;
	public String _package;
	public String nonceStr;
	public String timeStamp;
	public String sign;
	public String page;
	public int bill_id;
	public float total;
	public String orderString;
	public int pay;
	
	/**
	 * @param jsonString 输入：JSON格式的payload
	 */
	public Json_40007_Pay_Order(String jsonString)
	{
		super(jsonString);
	}

	@Override
	protected void initJsonBody()
	{
		super.initJsonBody();
		
		this.partnerId = this.jsonObject.optString("partnerId");
		this.prepayId = this.jsonObject.optString("prepayId");
		// The JSON key is "package", which is a Java keyword, so the field is named _package.
		this._package = this.jsonObject.optString("package");
		this.nonceStr = this.jsonObject.optString("nonceStr");
		this.timeStamp = this.jsonObject.optString("timeStamp");
		this.sign = this.jsonObject.optString("sign");
		this.page = this.jsonObject.optString("page");
		this.bill_id = this.jsonObject.optInt("bill_id");
		this.total = (float)this.jsonObject.optDouble("total");
		this.orderString = this.jsonObject.optString("orderString");
		
		this.pay = this.jsonObject.optInt("pay");
	}
}
