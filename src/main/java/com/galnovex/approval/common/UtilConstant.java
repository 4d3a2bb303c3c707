/*
 * Collects the string constants that differ between user versions of the app: manifest meta-data
 * key names, the user version values, local storage file and key names, broadcast actions, and
 * per-version update keys, default server addresses, address hints, intro URLs and toolbar orders.
 * Interface fields are implicitly public static final, and UtilData implements this interface so
 * its selector methods use these names unqualified.
 */
package com.galnovex.approval.common;

/**
 * 不同用户版本相关的常量
 */
public interface UtilConstant {
    /**
     * Names of manifest meta-data entries; UtilData reads METADATA_USER_VERSION through
     * App.getMetaDataValue to learn which build is running.
     */
    String METADATA_APP_KEY="GALNOVEX_APPKEY";
    String METADATA_DEVICE_KEY="GALNOVEX_DEVICEKEY";
    String METADATA_CORP_KEY="GALNOVEX_CORPKEY";
    String METADATA_CLOUD_APPKEY = "CLOUD_APPKEY";
    String METADATA_USER_VERSION="USER_VERSION";   //用以区分不同的用户版本

    /**
     * Each selector in UtilData compares the manifest value against these six strings; any other
     * value takes that method's fallback branch.
     */
    String USER_VERSION_CUSTOMER = "customer";
    String USER_VERSION_CONS = "cons";
    String USER_VERSION_SHENPI = "shenpi";
    String USER_VERSION_SHENPI1 = "shenpi1";
    String USER_VERSION_DEV = "dev";
    String USER_VERSION_EXCLUSIVE = "exclusive";
    
    String DEVICE_TYPE="android";
    /**
     * File and key names for the local store; UtilData caches device identifiers under
     * LOCAL_FILE_DEVICE.
     */
    String LOCAL_FILE_USER ="LOCAL_FILE_USER";
    String LOCAL_KEY_USERID="LOCAL_KEY_USERID";
    String LOCAL_FILE_PUSH_USER="push_user";
    String LOCAL_KEY_PUSH_USERNAME="push_username";
    String LOCAL_KEY_PUSH_PASSWORD="push_password";
    String LOCAL_FILE_DEVICE="LOCAL_FILE_DEVICE";
    String LOCAL_FILE_SETTING ="LOCAL_FILE_SETTING";
    String LOCAL_SETTING_KEY_DATETYPE = "datetype";


    String LOCAL_FILE_TIMEVERSION ="LOCAL_FILE_TIMEVERSION";
    String MA_VERSION="3.0";
    
	String BILL_LIST_BROADCAST_ACTION = "com.galnovex.approval.ncapp";
	String BILL_LIST_LOCAL_BROADCAST_ACTION = "com.galnovex.approval.ncapp.local";

    // 升级用 key
    String APPKEY_FOR_UPDATE_DEV = "com.jalvario.special";
    /**
     * Returned by getAppKeyForUpdate according to user version.
     */
    String APPKEY_FOR_UPDATE_SHENPI = "com.jalvario.special.galnovex.shenpi";
    String APPKEY_FOR_UPDATE_SHENPI1 = "com.jalvario.special.galnovex.shenpi1";
    String APPKEY_FOR_UPDATE_CONS = "com.jalvario.special.cons";
    String APPKEY_FOR_UPDATE_CUSTOMER_SPECIAL = "com.jalvario.customer.special";
    String APPKEY_FOR_UPDATE_EXCLUSIVE = "com.jalvario.customer.exclusive";
    
  //ip和tip
    String IP_DEV = "203.0.113.22:8091";
    String IP_SHENPI = "server.example:8080";
	String IP_SHENPI1 = "server1.example";
    /**
     * Empty, so the cons build has no default server and relies on the user entering one, guided
     * by IPTIP_CONS.
     */
    String IP_CONS = "";
    String IPTIP_DEV="开发测试默认地址：203.0.113.22:8091";
    String IPTIP_SHENPI="默认服务器地址为：server.example:8080";
    String IPTIP_SHENPI1="默认服务器地址为：server1.example";
    String IPTIP_CONS="请输入 服务器IP（或域名）:端口号\n例如 10.10.10.10:8080";

    //introduce url
    String INTRO_URL_DEV = "http://app.example/shenpiInfoCons";
    String INTRO_URL_SHENPI = "http://app.example/shenpiInfoGalnovex";
    String INTRO_URL_SHENPI1 = "http://app.example/shenpiInfoGalnovex";
    String INTRO_URL_CONS = "http://app.example/shenpiInfoCons";

    // 菜单顺序
    String TOOLBAR_ORDER_DEV = "1,2,3,5,";
    /**
     * Comma-separated menu item numbers, each followed by a comma, including the last.
     */
    String TOOLBAR_ORDER_CONS = "1,2,3,";
    String TOOLBAR_ORDER_GALNOVEX = "1,2,5,";
}
