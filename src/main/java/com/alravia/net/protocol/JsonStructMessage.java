/*
 * Holds one reminder message read from a JSON object. initJsonBody reads the topic and reply keys
 * into fields and decodes reply_text with the platform Base64 codec. compareTo orders messages
 * newest first by reply_time, and the static constants name the values of type.
 */
package com.alravia.net.protocol;

import android.util.Base64;

import com.alravia.util.Utilities;

import org.json.JSONObject;

public class JsonStructMessage extends BaseJsonProtocol
implements Comparable<JsonStructMessage>{ //实现Comparable 接口，便于排新排序
	public static int COTERIEREMIND_TYPE_PRAISE = 0; //有人赞了我
	public static int COTERIEREMIND_TYPE_MY_TOPICS = 1; //有人回复我的主题
	public static int COTERIEREMIND_TYPE_PARTICIPATE = 2; //我参与的主题，有人回复了我
	public static int COTERIEREMIND_TYPE_REPLY_ME = 3; //有人回复了我
	public static int COTERIERMIND_TYPE_NOTIFY = 4;//系统通知
	/**
	 * Read with optInt, so a missing type becomes 0, the same value as the praise constant.
	 */
	public int type;
	public String topic_id;
	public int user_id;
	public String reply_text;
	public long reply_time;
	public String reply_time_string;
	public String reply_user_icon;
	public int reply_user_id;
	public String reply_user_nick_name;
	public String reply_id;
	public JsonStructMessage(JSONObject jsonObject) {
		super(jsonObject);
	}
	@Override
	protected void init() {
		super.init();
	}
	@Override
	protected void initJsonBody() {
		super.initJsonBody();
		JSONObject job = jsonObject;
		topic_id = job.optString("topic_id");
		user_id = job.optInt("user_id");
		type = job.optInt("type");
		reply_id = job.optString("reply_id");
		reply_user_id = job.optInt("reply_user_id");
		reply_user_nick_name = job.optString("reply_user_nick_name");
		reply_user_icon = job.optString("reply_user_icon");
		reply_text = job.optString("reply_text");
		// Decoding runs only on non-empty text. The decoded bytes become a String in the platform
		// default charset.
		if(!Utilities.isEmpty(reply_text)){
			reply_text = new String(Base64.decode(reply_text.getBytes(), Base64.DEFAULT) );
		}
		reply_time = job.optLong("reply_time");
		reply_time_string = job.optString("reply_time_string");
	}
	
	//从新到旧
	@Override
	public int compareTo(JsonStructMessage another) {
		// A smaller reply_time sorts later: comparing 500 with 900 returns 1, which places the 900
		// message first. A null argument or equal times return 0.
		if(another != null ){
			if(this.reply_time < another.reply_time){ //时间戳越小越旧
				return 1;
			}else if(this.reply_time > another.reply_time){
				return -1;
			}
		}
		return 0;
	}
}
