package com.galnovex.approval.model;

/**
 * 批量审批中的一张单据
 */
public class WorkBill {
	private String billid;
	private String billtype;
	private String workid;
	private String userid;
	/**
	 * An XML fragment sent as it is inside the dispatchinfo element.
	 */
	private String dispatchinfo;

	public WorkBill(String billid, String billtype, String workid, String userid, String dispatchinfo) {
		this.billid = billid;
		this.billtype = billtype;
		this.workid = workid;
		this.userid = userid;
		this.dispatchinfo = dispatchinfo;
	}

	public String getBillid() {
		return billid;
	}
	public String getBilltype() {
		return billtype;
	}
	public String getWorkid() {
		return workid;
	}
	public String getUserid() {
		return userid;
	}
	public String getDispatchinfo() {
		return dispatchinfo;
	}
}
