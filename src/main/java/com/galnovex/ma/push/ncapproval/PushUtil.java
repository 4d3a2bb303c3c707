/*
 * Helpers for registering a push token: one builds a device identifier from the Wi-Fi MAC address,
 * the other packs the registration fields into a JSON request string.
 */
package com.galnovex.ma.push.ncapproval;

import android.content.Context;
import android.content.res.Resources;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushUtil {

	public static String ACCT = "";

	/**
	 * 获取MAC地址
	 */
	public static String getMacaddress(Context cxt) {
		// Kept only when no WifiManager is available or getConnectionInfo throws.
		String MacAddr = "6A:6A:6A:6A:6A:6A";
		WifiManager wifiMgr = (WifiManager) cxt.getSystemService(Context.WIFI_SERVICE);
		if (null != wifiMgr) {
			try {
				WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
				if (null == wifiInfo.getMacAddress()) {
					// A missing address becomes an empty string, which skips the normalisation
					// below and is returned as "".
					MacAddr = "";
				} else {
					MacAddr = wifiInfo.getMacAddress();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (null != MacAddr && MacAddr.length() > 0) {
			// Strips separators and uppercases, e.g. "ab:cd:ef:01:23:45" becomes "ABCDEF012345".
			MacAddr = MacAddr.replace(":", "").toUpperCase();
		}
		return MacAddr;
	}

	/**
	 * 拼接请求JSON字符串
	 */
	public static String getJsonString(String biztype, String appid, String companyId, String companyPwd, String mac,
			String token, String user, String pwd) {
		JSONObject json = new JSONObject();
		try {
			json.put("biztype", biztype);
			json.put("appid", appid);
			json.put("companyId", companyId);
			json.put("companyPwd", companyPwd);
			// regtoken is an array holding one inner array whose positions are fixed: platform
			// tag, mac, token, user, pwd.
			JSONArray regtokenArray = new JSONArray();
			JSONArray array = new JSONArray();
			array.put(0, "ANDROID_100");
			array.put(1, mac);
			array.put(2, token);
			array.put(3, user);
			array.put(4, pwd);
			regtokenArray.put(0, array);
			json.put("regtoken", regtokenArray);
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// On a JSONException, the fields put before the failure are still serialised.
		return json.toString();
	}

}
