/*
 * Holds one image reference as a url string, built from a JSON object passed to the base class.
 */
package com.alravia.net.protocol;

import org.json.JSONObject;

/**
 * 
 * 图片数据：用url表示图片
 *
 */
public class JsonStructImage extends BaseJsonProtocol{
	public String url;

	public JsonStructImage(JSONObject jsonObject) {
		super(jsonObject);
	}
}
