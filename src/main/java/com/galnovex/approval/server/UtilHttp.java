/*
 * Static shortcut that posts request parameters to a URL through the context's HttpUtil instance
 * and hands the reply to the supplied listener; it keeps no state of its own.
 */
package com.galnovex.approval.server;

import android.content.Context;

import net.deepos.android.http.HttpResponseListener;
import net.deepos.android.http.HttpUtil;
import net.deepos.android.http.RequestParams;

public class UtilHttp {
	/**
	 * 构造函数
	 */
	public UtilHttp() {
	}
	public static void post(Context ctx,String url,RequestParams params,HttpResponseListener responseListener) {
		HttpUtil.getInstance(ctx).post(url, params, responseListener);
	}
}
