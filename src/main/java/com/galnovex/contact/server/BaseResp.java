/*
 * Holds a server reply mapped from the JSON fields code, desc and data. Success is recognised only
 * by code equal to SC_STATE.
 */
package com.galnovex.contact.server;

import net.deepos.android.json.annotation.JsonEntity;
import net.deepos.android.json.annotation.JsonProperty;

@JsonEntity(name = "BaseResp")
public class BaseResp {
	/* 服务器返回成功标记 */
	public static final String SC_STATE = "0";
	@JsonProperty(name = "code")
	public String code;
	@JsonProperty(name = "desc")
	public String desc;
	@JsonProperty(name = "data")
	public Object data;

	public BaseResp(String code, String desc, Object data) {
		this.code = code;
		this.desc = desc;
		this.data = data;
	}

	public BaseResp(String code, String desc) {
		this.code = code;
		this.desc = desc;
	}

	public BaseResp() {
	}

	public boolean isSuc() {
		// Calling equals on the constant means a null code yields false rather than throwing.
		return SC_STATE.equals(this.code);
	}

	public void setSuc() {
		this.code = SC_STATE;
	}
}
