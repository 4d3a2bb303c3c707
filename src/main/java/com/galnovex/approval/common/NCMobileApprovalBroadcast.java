/*
 * Holds string constants used as broadcast type names, each equal to its own field name, so
 * senders and receivers compare the same plain strings.
 */
package com.galnovex.approval.common;

/**
 * 定义广播的类型常量
 */
public class NCMobileApprovalBroadcast {
	/**
	 * 下载完成
	 */
	public static final String DOWNLOAD_DONE = "DOWNLOAD_DONE";
	public static final String MUL_SEL = "MUL_SEL";
	public static final String MUL_NOR = "MUL_NOR";
	/**
	 * 扫描二维码
	 */
	public static final String CAMERSCAN = "CAMERSCAN";
	
	/**
	 * 注册用户
	 */
	public static final String REGISTER_USER = "REGISTER_USER";
	
	/**
	 * 用户登录
	 */
	public static final String LOGIN_USER = "LOGIN_USER";
	
}
