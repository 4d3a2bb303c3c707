package com.galnovex.approval.model;

/**
 * 单据审批人信息类（可选择的指派人）
 */
public class BillUser {
	private String userid;//用户ID
	private String username;//用户名
	private String actid;//活动ID
	private String usertype;//适用的审批动作
	/**
	 * Selection in the person list; not from the server, false at first.
	 */
	private boolean selected;

	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getActid() {
		return actid;
	}
	public void setActid(String actid) {
		this.actid = actid;
	}
	public String getUsertype() {
		return usertype;
	}
	public void setUsertype(String usertype) {
		this.usertype = usertype;
	}
	public boolean isSelected() {
		return selected;
	}
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	/**
	 * 切换选中状态
	 */
	public void click() {
		selected = !selected;
	}
}
