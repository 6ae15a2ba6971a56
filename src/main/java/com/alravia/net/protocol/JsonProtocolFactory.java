/*
 * Chooses the protocol class by command code. The string is parsed once as BaseJsonProtocol to
 * read E; for CMD_Goods_Type_20001 it is parsed again as Json_20001_S, and any other code returns
 * that first parse.
 */
package com.alravia.net.protocol;

/**
 * Json协议工厂
 * 
 */
public class JsonProtocolFactory implements JsonKey, ProtocolCMD {

	/**
	 * 根据命令码创建对应的Json协议对象
	 * 
	 * @param jsonStr
	 */
	public BaseJsonProtocol createJsonProtocolObj(String jsonStr) {
		BaseJsonProtocol ret = null;
		BaseJsonProtocol baseProtocol = new BaseJsonProtocol(jsonStr);
		switch (baseProtocol.E) {
		case ProtocolCMD.CMD_Goods_Type_20001:
			ret = new Json_20001_S(jsonStr);
			break;
		default:
			break;
		}
		if (ret == null)
			ret = baseProtocol;

		return ret;
	}

}
