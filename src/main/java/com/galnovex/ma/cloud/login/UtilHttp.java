/*
 * Static helpers that forward POST and GET calls to the HttpUtil instance for the given context,
 * so callers in this package need not look it up themselves.
 */
package com.galnovex.ma.cloud.login;

import android.content.Context;

import net.deepos.android.http.HttpResponseListener;
import net.deepos.android.http.HttpUtil;
import net.deepos.android.http.RequestParams;

class UtilHttp {
   protected static void post(Context context,String host, RequestParams params, HttpResponseListener responseListener) {
       HttpUtil.getInstance(context).post(host,params,responseListener);
    }

    protected static void get(Context context, String host, RequestParams params, HttpResponseListener responseListener) {
        HttpUtil.getInstance(context).get(host,params,responseListener);
    }
}
