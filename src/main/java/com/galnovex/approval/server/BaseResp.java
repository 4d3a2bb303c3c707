/*
 * Generic server reply holding a code string, a description and an untyped data payload. Success
 * means the code equals SC_STATE "0", so a parser that receives its own success code must call
 * setSuc before isSuc reports true.
 */
package com.galnovex.approval.server;

import net.deepos.android.json.annotation.JsonEntity;
import net.deepos.android.json.annotation.JsonProperty;

@JsonEntity(name = "BaseResp")
public class BaseResp {
	@JsonProperty(name = "code") public String code ;
	@JsonProperty(name = "desc") public String desc;
	@JsonProperty(name = "data") public Object data;
	public static final String SC_STATE = "0";

	public BaseResp(){
		
	}
	public BaseResp(String code, String desc, Object data) {
		this.code = code;
		this.desc = desc;
		this.data = data;
	}

	public BaseResp(String code, String desc) {
		this.code = code;
		this.desc = desc;
	}
	
	public boolean isSuc(){
		return SC_STATE.equals(code);
	}

	public void setSuc(){
		code = SC_STATE;
	}
}
