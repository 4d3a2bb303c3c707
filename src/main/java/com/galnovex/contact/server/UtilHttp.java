package com.galnovex.contact.server;

import android.content.Context;

import net.deepos.android.http.HttpResponseListener;
import net.deepos.android.http.HttpUtil;
import net.deepos.android.http.RequestParams;

public class UtilHttp {

	/**
	 * 
	 * 函数:post
	 * 
	 * 功能:HTTP POST
	 * 
	 * 参数:@param context 函数上下文
	 * 
	 * 参数:@param url 路径
	 * 
	 * 参数:@param params 参数
	 * 
	 * 参数:@param httpResponseListener HTTP LISTENER
	 * 
	 * 返回类型:void
	 */
	public static void post(Context context, String url, RequestParams params,
			HttpResponseListener httpResponseListener) {
		// Callers need not fetch the HttpUtil instance themselves. Results arrive only through the
		// listener.
		HttpUtil.getInstance(context).post(url, params, httpResponseListener);
	}
}
