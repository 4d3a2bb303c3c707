/*
 * Approval work item whose annotated fields hold bill details, four display slots, a sign, an
 * account code and a user id; state, title and a checked flag carry no annotations. The
 * no-argument constructor runs init, which blanks the main text fields so they are empty strings
 * rather than null, while the full constructor fills them directly from its arguments.
 * isNeedDelete tests operatype against DELETE, clickChecked toggles the checked flag, and
 * compareTo orders items by sendtime with the highest string first.
 */
package com.galnovex.approval.model;

import net.deepos.android.db.orm.annotation.Column;
import net.deepos.android.db.orm.annotation.Id;
import net.deepos.android.db.orm.annotation.Table;
import net.deepos.android.json.annotation.JsonEntity;
import net.deepos.android.json.annotation.JsonProperty;

@SuppressWarnings("unused")
@Table(name = "work")
@JsonEntity(name = "work")
public class Work implements Comparable{
	/**
	 * Plain public fields with no column or JSON annotation, and neither constructor sets them.
	 */
	public int state;
	public String title;
	
	@Column(name = "_id")
	@Id
	private int _id;
	
	/**
	 * Private and reached only through getVersion and setVersion; neither constructor nor init
	 * assigns it.
	 */
	@Column(name = "version")
	@JsonProperty(name = "version")
	private String version;

	@Column(name = "workid")
	@JsonProperty(name = "workid")
	public String workid;
	
	@Column(name = "billtypename")
	@JsonProperty(name = "billtypename")
	public String billtypename;
	
	@Column(name = "sendtime")
	@JsonProperty(name = "sendtime")
	public String sendtime;
	
	@Column(name = "approvalinfo")
	@JsonProperty(name = "approvalinfo")
	public String approvalinfo;
	
	@Column(name = "operatype")
	@JsonProperty(name = "operatype")
	public String operatype;
	
	@Column(name = "billcode")
	@JsonProperty(name = "billcode")
	public String billcode;
	
	@Column(name = "sendman")
	@JsonProperty(name = "sendman")
	public String sendman;
	
	@Column(name = "billid")
	@JsonProperty(name = "billid")
	public String billid;
	
	@Column(name = "billtype")
	@JsonProperty(name = "billtype")
	public String billtype;
	
	@Column(name = "show1")
	@JsonProperty(name = "show1")
	public String show1;
	
	@Column(name = "show2")
	@JsonProperty(name = "show2")
	public String show2;
	
	@Column(name = "show3")
	@JsonProperty(name = "show3")
	public String show3;
	
	@Column(name = "show4")
	@JsonProperty(name = "show4")
	public String show4;
	
	@Column(name = "sign")
	@JsonProperty(name = "sign")
	public String sign;
	
	@Column(name = "accountcode")
	@JsonProperty(name = "accountcode")
	public String accountcode;
	
	@Column(name = "userid")
	@JsonProperty(name = "userid")
	public String userid;

	public final static String MEMO = "MAMEMO";
	/**
	 * Not annotated, so it holds local state only; both constructors start it at false.
	 */
	private boolean isChecked;
	public final static String DELETE = "delete";		//operatype为delete时，该条数据需要删除

	/**
	 * Assigns all sixteen annotated string fields from its arguments; version, state and title
	 * stay at their defaults.
	 */
	public Work(String workid, String billtypename, String sendtime, String approvalinfo,
			String operatype, String billcode, String sendman, String billid, String billtype,
			String show1, String show2, String show3, String show4, String sign,
			String accountcode, String userid) {
		this.workid = workid;
		this.billtypename = billtypename;
		this.sendtime = sendtime;
		this.approvalinfo = approvalinfo;
		this.operatype = operatype;
		this.billcode = billcode;
		this.sendman = sendman;
		this.billid = billid;
		this.billtype = billtype;
		this.show1 = show1;
		this.show2 = show2;
		this.show3 = show3;
		this.show4 = show4;
		this.sign = sign;
		this.accountcode = accountcode;
		this.userid = userid;
		isChecked = false;
	}
	
	/**
	 * Calls init so that the main text fields start as empty strings, which keeps compareTo from
	 * meeting a null sendtime.
	 */
	public Work() {
		init();
	}

	/**
	 * Resets thirteen fields to "" and clears isChecked, but leaves sign, accountcode, userid and
	 * version as they were, so on a new object those four stay null.
	 */
	public void init() {
		workid = "";
		billtypename = "";
		sendtime = "";
		approvalinfo = "";
		operatype = "";
		billcode = "";
		sendman = "";
		billid = "";
		billtype = "";
		show1 = "";
		show2 = "";
		show3 = "";
		show4 = "";
		isChecked = false;
	}
	
	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
	
	public String getWorkid() {
		return workid;
	}

	public void setWorkid(String workid) {
		this.workid = workid;
	}

	public String getBilltypename() {
		return billtypename;
	}

	public void setBilltypename(String billtypename) {
		this.billtypename = billtypename;
	}

	public String getSendtime() {
		return sendtime;
	}

	public void setSendtime(String sendtime) {
		this.sendtime = sendtime;
	}

	public String getApprovalinfo() {
		return approvalinfo;
	}

	public void setApprovalinfo(String approvalinfo) {
		this.approvalinfo = approvalinfo;
	}

	public String getOperatype() {
		return operatype;
	}

	public void setOperatype(String operatype) {
		this.operatype = operatype;
	}

	public String getBillcode() {
		return billcode;
	}

	public void setBillcode(String billcode) {
		this.billcode = billcode;
	}

	public String getSendman() {
		return sendman;
	}

	public void setSendman(String sendman) {
		this.sendman = sendman;
	}

	public String getBillid() {
		return billid;
	}

	public void setBillid(String billid) {
		this.billid = billid;
	}

	public String getBilltype() {
		return billtype;
	}

	public void setBilltype(String billtype) {
		this.billtype = billtype;
	}

	public String getShow1() {
		return show1;
	}

	public void setShow1(String show1) {
		this.show1 = show1;
	}

	public String getShow2() {
		return show2;
	}

	public void setShow2(String show2) {
		this.show2 = show2;
	}

	public String getShow3() {
		return show3;
	}

	public void setShow3(String show3) {
		this.show3 = show3;
	}

	public String getShow4() {
		return show4;
	}

	public void setShow4(String show4) {
		this.show4 = show4;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}
	
	public String getAccountcode() {
		return accountcode;
	}
	public void setAccountcode(String accountcode) {
		this.accountcode = accountcode;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	/**
	 * Calls equals on the constant, so a null operatype returns false instead of throwing; the
	 * match is case-sensitive, so "Delete" returns false.
	 */
	public boolean isNeedDelete(){
		return DELETE.equals(operatype);
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
	
	/**
	 * Flips the flag, so two calls restore the original value.
	 */
	public void clickChecked() {
		isChecked = !isChecked;
	}

	// 按发送时间倒序排列
	@Override
	public int compareTo(Object another) {
		// Inverts String.compareTo to sort in descending order: this sendtime "b" against another
		// "a" gives a positive string result, so it returns -1 and "b" sorts first. Ordering
		// follows plain string comparison, not parsed time. A null sendtime on either side throws
		// NullPointerException, and an argument that is not a Work throws ClassCastException.
		return getSendtime().compareTo(((Work)another).getSendtime()) < 0 ? 1
						: getSendtime().compareTo(((Work)another).getSendtime()) > 0 ? -1 : 0;
	}

}
