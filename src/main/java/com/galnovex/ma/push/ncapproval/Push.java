/*
 * Starts the push notification service when it is not already running and exposes the current push
 * token. checkService asks ActivityManager for running services, looks for
 * SpiritNotificationService by class name through isServiceStarted, and only when it is absent
 * builds a ServiceManager with fixed host and port strings and starts it. RegisterTokenTask runs
 * on a background thread, polls PushManger.getToken for up to 10 seconds and logs whatever it ends
 * with.
 */
package com.galnovex.ma.push.ncapproval;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.galnovex.ma.push.ncapproval.http.RespEntity;
import com.galnovex.ma.push.ncapproval.service.SpiritNotificationService;
import com.galnovex.push.service.PushManger;
import com.galnovex.push.service.ServiceManager;

import java.util.List;

public class Push {

	// 向应用服务器注册token的任务
	class RegisterTokenTask extends AsyncTask<String, Void, RespEntity> {
		String deviceid;

		public RegisterTokenTask(String deviceid) {
			this.deviceid = deviceid;
		}

		@Override
		protected void onPostExecute(RespEntity result) {
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected RespEntity doInBackground(String... params) {
			String uuid = deviceid;
			String token = PushManger.getToken();
			long start = System.currentTimeMillis();
			// 考虑到token的获取存在时间差（或者为空，需要使用异步获取并未实现），所以这里在取到token之前循环获取，时间控制在10s
			while (true) {
				// 如果能获取到token
				if (null != token && token.length() != 0) {
					break;
				}
				// 超时中断循环
				if ((System.currentTimeMillis() - start) >= 10 * 1000) {
					break;
				}
				// 否则，再次获取token
				token = PushManger.getToken();
			}
			Log.i("token", String.valueOf(token));
			// The result is always null, so onPostExecute receives null whatever token was
			// obtained.
			return null;
		}
	}

	RegisterTokenTask task;

	// 获取token号
	public String getToken() {
		return PushManger.getToken();
	}

	/**
	 * 开启Service
	 */
	public void checkService(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the first 80 running services are listed; if the push service sits past that limit
		// it counts as not running and a second start is attempted.
		List<ActivityManager.RunningServiceInfo> mServiceList = am.getRunningServices(80);
		String serviceClassName = SpiritNotificationService.class.getName();
		boolean p = isServiceStarted(mServiceList, serviceClassName);
		if (!p) {
			String serverip_msg = "push.example";
			String serverport_msg = "8080";
			String serverip_mang = "push.example";
			String serverport_mang = "80";
			Intent notificationServiceIntent = new Intent(context, SpiritNotificationService.class);
			ServiceManager serviceManager = new ServiceManager(context, notificationServiceIntent);
			// The message channel uses port 8080 and the management channel port 80, both passed
			// as strings.
			serviceManager.init(serverip_msg, serverport_msg, serverip_mang, serverport_mang, "", "", "");
			serviceManager.startService();
		}
	}

	/**
	 * 判断Service是否启动
	 */
	private static boolean isServiceStarted(List<ActivityManager.RunningServiceInfo> mServiceList, String className) {
		boolean IsStart = false;
		// Linear scan that stops at the first service whose class name matches exactly.
		for (int i = 0; i < mServiceList.size(); i++) {
			if (className.equals(mServiceList.get(i).service.getClassName())) {
				IsStart = true;
				break;
			}
		}
		return IsStart;
	}

}
