package com.alravia.net.protocol;

/**
 * retuen_status: 2
 data: 已参与
 retuen_status: 1
 data: 可领取
 state: 1:抽中 0:未抽中
 url: 领取地址
 name: 领取信息
 remain: 剩余次数
 */
public class Json_60005_Award extends BaseJsonProtocol {

	/**
	 * Compared with state, not with the response status.
	 */
	public static final int STATE_SUCCESS = 1;

	public int state;
	public String url;
	public String name;
	public int remain;

	public Json_60005_Award(String json) {
		super(json);
	}

	@Override
	protected void initJsonBody() {
		super.initJsonBody();
		// All fields keep their defaults unless the request succeeded.
		if(isStateSuccess()){
			this.state = this.jsonObject.optInt("state");
			this.url = this.jsonObject.optString("url");
			this.name = this.jsonObject.optString("name");
			this.remain = this.jsonObject.optInt("remain");
		}
	}
}
