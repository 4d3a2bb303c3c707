/*
 * Plain holder for a bill's id, type, info text, attachment count and list of BillUser approval
 * entries, read and written through getters and setters.
 */
package com.galnovex.approval.model;

import java.util.List;

/**
 * 此页面的是包括业务信息类
 */
public class Bill {
	private String billid;//单据ID
	private String opertypelist;
	private String billtype;
	private String billinfo;
	private List<BillUser> users;//审批信息对象
	/**
	 * Kept as a String rather than a number.
	 */
	private String fileNum;//附件数量
	
	public Bill() {}
	
	/**
	 * Leaves opertypelist and users null; they are filled only through their setters.
	 */
	public Bill(String billid, String billtype,String billinfo, String fileNum) {
		this.billid = billid;
		this.billtype = billtype;
		this.billinfo = billinfo;
		this.fileNum = fileNum;
	}
	
	public String getBillid() {
		return billid;
	}
	public void setBillid(String billid) {
		this.billid = billid;
	}
	public String getOpertypelist() {
		return opertypelist;
	}
	public void setOpertypelist(String opertypelist) {
		this.opertypelist = opertypelist;
	}
	public String getBilltype() {
		return billtype;
	}
	public void setBilltype(String billtype) {
		this.billtype = billtype;
	}
	public String getBillinfo() {
		return billinfo;
	}
	public void setBillinfo(String billinfo) {
		this.billinfo = billinfo;
	}

	public List<BillUser> getUsers() {
		return users;
	}

	/**
	 * Stores the given list reference itself, so later changes to that list show through getUsers.
	 */
	public void setUsers(List<BillUser> users) {
		this.users = users;
	}

	/**
	 * 获取附件数量
	 * @return
	 */
	public String getFileNum() {
		return fileNum;
	}

	/**
	 * 设置附件数量
	 * @param fileNum
	 */
	public void setFileNum(String fileNum) {
		this.fileNum = fileNum;
	}
	
}
