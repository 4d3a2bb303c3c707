/*
 * Holds a bill type's primary key and display name through plain getters and setters, beside one
 * shared constant.
 */
package com.galnovex.approval.model;

public class BillType {
	private String pk_billtype;
	public static final String BILL_TYPE_NONE	= "";
	private String billtypename;
	
	public String getPk_billtype() {
		return pk_billtype;
	}
	public void setPk_billtype(String pk_billtype) {
		this.pk_billtype = pk_billtype;
	}
	public String getBilltypename() {
		return billtypename;
	}
	public void setBilltypename(String billtypename) {
		this.billtypename = billtypename;
	}
	
}
