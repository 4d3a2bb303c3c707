/*
 * Verifies a client with the cloud login service. verifyCloud builds a JSON body, request
 * RSA-encrypts it with the caller's private key and posts it, and the decrypted reply is mapped to
 * a status code passed to listener.onSuccess. When the HTTP call fails, AuthThread checks
 * connectivity and a three-day window that starts at a first-use time stored DES-encoded on the
 * device. It posts the verdict to mHandler, which reports to authAgentListener. The instance is a
 * process-wide singleton, and each verifyCloud call overwrites authAgentListener.
 */
package com.galnovex.ma.cloud.login;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.net.URL;
import java.net.URLConnection;
import java.util.Date;

import net.deepos.android.common.AppIO;
import net.deepos.android.common.AppNet;
import net.deepos.android.common.DES;
import net.deepos.android.common.RSA;
import net.deepos.android.http.BinaryHttpResponseListener;
import net.deepos.android.http.HttpResponseListener;
import net.deepos.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**类名 MaAuthAgent.java<br>
 * 功能描述: 验证客户端的用户是否有效<br> 
 *
 */
public class MaAuthAgent {
	private final static int CONNECT_FAILURE_CODE = 600;
	private final static int CLOUD_FAILURE_CODE = 1111;
	private final static int SDK_FAILURE_CODE = 1110;
	public final static int SDK_SUCCESS_CODE = 0;
	private final static String CLOUD_SUCCESS_CODE = "000000";
	private final static String C10001 = "企业编码错误";
	private final static String C10002 = "企业私钥过期,请更新私钥";
	private final static String C10003 = "JSON格式异常";
	private final static String COTHER = "未知错误";
	private final static String PRE_FIX_MA = "\u24dc";
	private final static String PRE_FIX_CLOUD = "\u24d2";
	private final static String KEY_ERROR = "error";
	private final static String KEY_CORP = "enterprisecode";
	private final static String KEY_DES = "DES_KEY_PLACEHOLDER";
	private final static String KEY_TIME = "time";
	private final static String FILE_TIME = "nettime";
	private final static String TAG = "MaAuthAgent";
	private final static String URL_CLOUD = "http://cloud.example/pubbase/maserverlogin";
	private final static String URL_BAIDU = "http://www.baidu.com";
	private final static String URL_TIME = "http://time.example:8080/timeserver/time";
	private final static String VERSION = "1.0.0";
	/**
	 * Three days in milliseconds: 3 × 24 × 3600 × 1000 = 259,200,000, which fits in int before
	 * widening to long.
	 */
	private final static long duration = 3 * 24 * 3600 * 1000;
	static MaAuthAgent mMaAuthAgent;
	Context mContext;
	MaAuthAgentListener authAgentListener;

	private MaAuthAgent(Context context) {
		mContext = context;
	}

	/**
	 * Lazy singleton without synchronization. The context from the first call is kept and later
	 * contexts are ignored.
	 */
	public static MaAuthAgent getInstance(Context context) {
		if (mMaAuthAgent == null) {
			mMaAuthAgent = new MaAuthAgent(context);
		}
		return mMaAuthAgent;
	}

	private void log(String string) {
		Log.i(TAG, string);
	}

	/**
	 * 是否可以连接百度
	 * 
	 * @return
	 */
	private boolean isConnectBaidu() {
		boolean isConnected = false;
		if (AppNet.isUrlAvailable(mContext, URL_BAIDU)) {
			isConnected = true;
		}
		return isConnected;
	}

	/**
	 * 可以连接百度的结果下获取是否超过3天<br>
	 * 
	 * @return true 3天已过，false没有超过3天
	 * 
	 */
	private boolean isTimeOut() {
		boolean isTimeOut = false;

		long time = getNetTime();// 取得网络时间
		Date date = new Date();
		date.setTime(time);
		log("" + time);
		// 不能读取，或者为空，或者报错 写此时
		long start = read();// 首次使用时间
		// read() returns -1 when nothing is stored or decoding fails, and a stored 0 is also
		// treated as first use. In both cases the current network time becomes the start and the
		// check reports not expired.
		if (start == 0 || start == -1) {
			write(time);
		} else {
			// Example: a start of 1,000,000,000,000 and a network time of 1,000,259,200,001 differ
			// by 259,200,001 ms, just over duration, so the window has expired.
			if (time - start > duration) {
				isTimeOut = true;
			}
		}

		return isTimeOut;
	}

	private long getNetTime() {
		long ld_Date = 0;
		try {
			URL url = new URL(URL_TIME);
			URLConnection uc = url.openConnection();// 生成连接对象
			uc.connect(); // 发出连接
			// getDate() gives the response Date header in milliseconds, or 0 when absent, and any
			// exception also leaves 0. Compared against a stored start, 0 gives a negative
			// difference, so that case never expires.
			ld_Date = uc.getDate(); // 取得网站日期时间
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ld_Date;
	}

	private long read() {
		long value = -1;
		try {
			String dp = AppIO.read(mContext, FILE_TIME, KEY_TIME);
			if (dp != null && dp.length() != 0) {
				// The stored value is the decimal millisecond string encoded by write(). Decoding
				// and parsing reverse it, and any exception leaves -1.
				byte[] bytes = decode(dp.getBytes("utf-8"));
				String dpd = new String(bytes, "utf-8");
				value = Long.parseLong(dpd);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	private void write(long time) {
		try {
			String dp = "" + time;
			byte[] dps = encode(dp.getBytes("utf-8"));
			String dps2 = new String(dps, "utf-8");
			AppIO.write(mContext, FILE_TIME, KEY_TIME, dps2);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private byte[] encode(byte[] data) {
		byte[] data2 = DES.getInstance(KEY_DES).encode(data, true);

		return data2;
	}

	private byte[] decode(byte[] data) {
		return DES.getInstance(KEY_DES).decode(data, true);
	}

	private void request(final String corpKey, final String privateKey, String json, final MaAuthAgentListener listener) {
		final String url = getCloudURL();
		// When json is null, nothing is sent and no listener callback fires.
		if (json != null) {
			// 调试输出
			log(url);
			listener.onStart(url,json);

			RequestParams params = new RequestParams();
			params.addHeader(KEY_CORP, corpKey);
			// Registers the error header so that getResponseHeader(KEY_ERROR) can be read back in
			// onSuccess when the decrypted body is empty.
			params.addResponseHeader(KEY_ERROR, "");

			byte[] array;
			try {
				array = RSA.encryptByPrivateKey(json.getBytes("utf-8"),
						privateKey);
				params.setEntityByte(array);
			} catch (Exception e) {
				e.printStackTrace();
				// Encryption failure is reported through onSuccess with code 1110. onFinish is
				// called here because no HTTP request is made.
				listener.onSuccess(SDK_FAILURE_CODE, "数据错误");
				listener.onFinish();
				return;
			}
			HttpResponseListener responseListener = new BinaryHttpResponseListener() {
				@Override
				public void onStart() {
				}

				@Override
				public void onSuccess(int statusCode, byte[] content) {
					try {
						byte[] dec = RSA.decryptByPrivateKey(content,
								privateKey);
						String s = new String(dec, "utf-8");
						// An empty decrypted body means the error is carried only in the header.
						// C10001 to C10003 map to codes 10001 to 10003 with their messages, and
						// anything else maps to 10004 with the raw header appended.
						if (s.length() == 0) {
							String error = params.getResponseHeader(KEY_ERROR);
							// C10001=企业编码错误
							// C10002=企业私钥过期,请更新私钥
							// C10003=JSON格式异常
							if ("C10001".equals(error)) {
								listener.onSuccess(10001, PRE_FIX_CLOUD
										+ C10001);
							} else if ("C10002".equals(error)) {
								listener.onSuccess(10002, PRE_FIX_CLOUD
										+ C10002);
							} else if ("C10003".equals(error)) {
								listener.onSuccess(10003, PRE_FIX_CLOUD
										+ C10003);
							} else {
								listener.onSuccess(10004, PRE_FIX_CLOUD
										+ COTHER + "\n" + error);
							}
						} else {
							// flag 返回值, desc 描述
							JSONTokener jsonParser = new JSONTokener(s);
							JSONObject jsonRoot = (JSONObject) jsonParser
									.nextValue();
							String flag = jsonRoot.optString("flag");
							String desc = jsonRoot.optString("desc");

							// Flag "000000" maps to code 0, and another numeric flag such as
							// "20001" is passed on as 20001. A non-numeric flag yields 1111. Every
							// message is desc prefixed with PRE_FIX_CLOUD.
							if (CLOUD_SUCCESS_CODE.equals(flag)) {
								listener.onSuccess(SDK_SUCCESS_CODE,
										PRE_FIX_CLOUD + desc);
							} else {
								// flag 不是数字时返回 1111
								try {
									int state = Integer.parseInt(flag);
									listener.onSuccess(state, PRE_FIX_CLOUD
											+ desc);
								} catch (Exception e) {
									listener.onSuccess(CLOUD_FAILURE_CODE,
											PRE_FIX_CLOUD
													+ desc);

								}
							}
						}
					} catch (Exception e) {
						// Decryption, decoding or JSON errors, including a body that is not a JSON
						// object, come back as code 1110 with the exception text.
						e.printStackTrace();
						listener.onSuccess(SDK_FAILURE_CODE, e.toString());
					}
					super.onSuccess(statusCode, content);
				}

				@Override
				public void onFailure(int statusCode, String content,
						Throwable error) {

					log("error:" + statusCode + "\n" + content);
					// An HTTP failure is not reported here. AuthThread works out the outcome off
					// this thread and delivers it through mHandler.
					new AuthThread().start();
				}

				@Override
				public void onFinish() {
					listener.onFinish();
				}
			};
			UtilHttp.post(mContext, url, params, responseListener);
		}
	}

	private String json(String corp_key, String admin_code, String admin_pwd,
			String app_key, String user_code, String user_name,
			String sdk_version) {

		JSONObject obj = new JSONObject();
		try {
			obj.putOpt("corp_key", corp_key);
			obj.putOpt("admin_code", admin_code);
			obj.putOpt("admin_pwd", admin_pwd);
			obj.putOpt("app_key", app_key);
			obj.putOpt("user_code", user_code);
			obj.putOpt("user_name", user_name);
			obj.putOpt("sdk_version", sdk_version);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}

	public String getVersoin() {
		return VERSION;
	}

	public String getCloudURL() {
		return URL_CLOUD;
	}

	public void verifyCloud(String corp_key, String admin_code,
			String admin_pwd, String app_key, String user_code,
			String user_name, String private_key,
			MaAuthAgentListener listener) {
		// Stored for the AuthThread path, which reports through mHandler rather than through the
		// listener handed to request.
		this.authAgentListener = listener;
		String json = json(corp_key, admin_code, admin_pwd, app_key, user_code,
				user_name, getVersoin());
		request(corp_key, private_key, json, listener);
	}

	protected Message obtainMessage(int responseMessage, Object response) {
		Message msg = null;
		if (mHandler != null) {
			msg = mHandler.obtainMessage(responseMessage, response);
		} else {
			msg = Message.obtain();
			if (msg != null) {
				msg.what = responseMessage;
				msg.obj = response;
			}
		}
		return msg;
	}

	private void sendMessage(Message msg) {
		if (msg != null) {
			msg.sendToTarget();
		}
	}

	/**
	 * Built during construction with the no-argument Handler, so it binds to the Looper of the
	 * thread that first calls getInstance. That thread must have a Looper, and handleMessage runs
	 * on it.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// Case 1 is the offline grace case: the platform could not be reached but the
			// three-day window is still open, so it is reported as success code 0.
			case 1:
				String response = (String) msg.obj;
				authAgentListener.onSuccess(SDK_SUCCESS_CODE, response);
				break;
			// Case -1 calls onFailure with code -1 and the message text. A null message is only
			// logged.
			case -1:
				response = (String) msg.obj;
				if (response != null) {
					authAgentListener.onFailure(-1, response, null);
				} else {
					Log.e(TAG, "FAILURE_MESSAGE 参数没有包含足够的值");
				}
				break;

			default:
				break;
			}
		}
	};

	private class AuthThread extends Thread {

		public AuthThread() {
		}

		/*
		 * @see java.lang.Thread#run()
		 */
		@Override
		public void run() {
			// isTimeOut() runs only after the connectivity check passes, so with no connection no
			// first-use time is recorded or compared.
			if (!isConnectBaidu()) {
				sendMessage(obtainMessage(-1, "手机未连接互联网，请检查网络"));
			} else {
				if (isTimeOut()) {
					sendMessage(obtainMessage(-1, "连接运营平台超期。请联系系统管理员。"));
				} else {
					sendMessage(obtainMessage(1, "运营平台连接失败，但未超期"));
				}
			}
		}

	}
}
