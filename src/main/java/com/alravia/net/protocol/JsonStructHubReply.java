/*
 * Holds one reply in a topic thread, read from a JSON object. initJsonBody copies each key into a
 * public field and Base64-decodes the reply text. compareTo orders replies newest first by
 * reply_time, so a list of them can be sorted directly.
 */
package com.alravia.net.protocol;

import com.alravia.util.Utilities;
import com.ta.utdid2.android.utils.Base64;

import org.json.JSONObject;

public class JsonStructHubReply extends BaseJsonProtocol
implements Comparable<JsonStructHubReply>{ //实现Comparable 接口，便于排新排序
	public String _id;
	public String reply_user_nick_name;
	public String to_user_nick_name;
	public String reply_user_icon;
	public int to_user_id;
	public int praise_count;
	public String text;
	public String topic_id;
	public int reply_user_id;
	public String time_difference;
	public long reply_time;
	
	public JsonStructHubReply(JSONObject jsonObject) {
		super(jsonObject);
	}

	@Override
	protected void init() {
		super.init();
	}

	@Override
	protected void initJsonBody(){
		super.initJsonBody();
		JSONObject job = jsonObject;
		_id = job.optString("_id");
		time_difference = job.optString("time_difference");
		topic_id = job.optString("topic_id");
		reply_user_id = job.optInt("reply_user_id");
		to_user_id = job.optInt("to_user_id");
		praise_count = job.optInt("praise_count");
		reply_user_nick_name = job.optString("reply_user_nick_name");
		text = job.optString("text");
		// An empty or missing text is left as is. Otherwise the decoded bytes become a String in
		// the platform default charset.
		if(!Utilities.isEmpty(text)){
			text = new String(Base64.decode(text.getBytes(), 0) );
		}
		reply_user_icon = job.optString("reply_user_icon");
		to_user_nick_name = job.optString("to_user_nick_name");
		reply_time = job.optLong("reply_time");
	}
	//从新到旧
	@Override
	public int compareTo(JsonStructHubReply another) {
		// Returns 1 when this reply is older, so an ascending sort puts newer replies first: times
		// 100 and 200 give 100.compareTo(200) = 1. A null argument or equal times give 0.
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
