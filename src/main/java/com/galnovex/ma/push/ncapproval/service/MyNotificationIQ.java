/*
 * Model of the push notification IQ. The service's parser fills it through the setters from child
 * elements named like its fields. getChildElementXML writes the same fields back as child elements
 * of the namespaced notification element, so the names in both places must stay in step.
 */
package com.galnovex.ma.push.ncapproval.service;

import android.text.TextUtils;

import com.galnovex.push.smack.packet.IQ;

/**
 * 推送通知包：&lt;notification xmlns="androidpn:iq:notification"&gt; 的内容。
 */
public class MyNotificationIQ extends IQ {

	public static final String ELEMENT_NAME = "notification";

	/**
	 * ELEMENT_NAME and NAMESPACE also key the provider registration in the service, so changing
	 * them changes which incoming packets get parsed into this class.
	 */
	public static final String NAMESPACE = "androidpn:iq:notification";

	private String id;

	private String apiKey;

	private String title;

	private String message;

	private String uri;

	private String pkWork;

	private String pkBilltype;

	@Override
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder();
		buf.append("<").append(ELEMENT_NAME).append(" xmlns=\"").append(NAMESPACE).append("\">");
		append(buf, "id", id);
		append(buf, "apiKey", apiKey);
		append(buf, "title", title);
		append(buf, "message", message);
		append(buf, "uri", uri);
		append(buf, "pkWork", pkWork);
		append(buf, "pkBilltype", pkBilltype);
		buf.append("</").append(ELEMENT_NAME).append(">");
		return buf.toString();
	}

	/**
	 * Null fields are left out, and an empty string gives an empty element. Values are
	 * HTML-escaped, so a title of A&B is written as A&amp;B.
	 */
	private static void append(StringBuilder buf, String name, String value) {
		if (value != null) {
			buf.append("<").append(name).append(">").append(TextUtils.htmlEncode(value)).append("</").append(name).append(">");
		}
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getApiKey() {
		return apiKey;
	}

	public void setApiKey(String apiKey) {
		this.apiKey = apiKey;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public String getPkWork() {
		return pkWork;
	}

	public void setPkWork(String pkWork) {
		this.pkWork = pkWork;
	}

	public String getPkBilltype() {
		return pkBilltype;
	}

	public void setPkBilltype(String pkBilltype) {
		this.pkBilltype = pkBilltype;
	}

}
