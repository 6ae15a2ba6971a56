/*
 * Wraps one received JSON message: the constructor parses it through JsonProtocolFactory and
 * caches the command id (E), error text (P) and state code (R), so the getters just return these
 * fields. Parsing runs in receive, before MainHandler posts the command to its listeners.
 */
package com.alravia.net;

import com.alravia.net.protocol.BaseJsonProtocol;
import com.alravia.net.protocol.JsonProtocolFactory;

public class ServerCommand {
	
	private int cmdId;

	private String jsonStr;

	private BaseJsonProtocol jsonProtocol;

	private int stateCode = 0;
	
	private String errorInfo = "";

	public ServerCommand(String jsonStr) {
		this.jsonStr = jsonStr;
		this.initBaseJsonProtocol();
	}

	private void initBaseJsonProtocol() {
		JsonProtocolFactory factory = new JsonProtocolFactory();
		jsonProtocol = factory.createJsonProtocolObj(jsonStr);
		cmdId = jsonProtocol.E;
		errorInfo = jsonProtocol.P;
		stateCode = jsonProtocol.R;
	}

	public BaseJsonProtocol getJsonProtocolObj() {
		return this.jsonProtocol;
	}

	public String getJsonStr() {
		return this.jsonStr;
	}

	public int getCommandID() {
		return cmdId;
	}

	public int getStateCode() {
		return this.stateCode;
	}
	
	public String getErrorInfo(){
		return this.errorInfo;
	}
	
	public boolean isStateSuccess(){
		return jsonProtocol.isStateSuccess();
	}

}
