package com.alravia.net.protocol;

/***
 * json字段key
 * 
 */
public interface JsonKey {
	/** 数据状态码,Integer, 1,成功,0,失败 */
	public static final String KEY_R = "R";
	/** 错误提示，字符串，R为0的时候是错误的信息 */
	public static final String KEY_P = "P";
	/** 命令码 */
	public static final String KEY_E = "E";

	/** 返回数据, JSONObject或JSONArray */
	public static final String KEY_data = "data";
	/** id */
	public static final String KEY__id = "_id";
	/** 排序类型 */
	public static final String KEY_sort_type = "sort_type";
	/** 排序方式 */
	public static final String KEY_sort_mode = "sort_mode";
	/** 页码 */
	public static final String KEY_page = "page";
	/** 关键字 */
	public static final String KEY_key_word = "key_word";
	/** 数量 */
	public static final String KEY_num = "num";

	/** 名称 */
	public static final String KEY_name = "name";
	/** 类型, Integer */
	public static final String KEY_type = "type";
}
