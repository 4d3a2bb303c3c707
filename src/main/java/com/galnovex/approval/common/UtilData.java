/*
 * Derives per-build settings from one manifest meta-data value, the user version, and caches
 * device identifiers in a local store. Each selector reads the user version on every call and maps
 * it through an if/else chain onto UtilConstant values, with a last branch for unknown or missing
 * versions. Device lookups read LOCAL_FILE_DEVICE first and query Device only when nothing usable
 * is stored. checkVersion picks the update key from the user version, registers a listener that
 * shows a forced or optional upgrade dialog, and starts the check.
 */
package com.galnovex.approval.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.galnovex.approval.preferences.NCMobileApprovalSharedPreferences;
import com.galnovex.download.DownloadApp;
import com.galnovex.ma.platform.modul.update.MaUpdateAgent;
import com.galnovex.ma.platform.modul.update.MaUpdateAgentListener;
import com.galnovex.push.R;

import net.deepos.android.common.AppIO;
import net.deepos.android.model.App;
import net.deepos.android.model.Device;

/**
 * 顺序： 
 * getUserVersion << METADATA_USER_VERSION(manifest) 
 * getAppKeyForUpdate << getUserVersion 
 * getDefaultIP << getUserVersion 
 * getIPTip << getUserVersion
 */
public class UtilData implements UtilConstant {

	/**
	 * Replaced by a fresh preferences wrapper on every host lookup; both host methods are
	 * synchronized on the class, so their writes to these statics do not interleave.
	 */
	private static NCMobileApprovalSharedPreferences mNCMobileApprovalSharedPreferences;
	/**
	 * Overwritten by each call of either host method, with or without the scheme prefix depending
	 * on which ran last.
	 */
	private static String server;

	public static final String HTTP = "http://";

	/**
	 * 取到的服务器地址
	 * 
	 * @param context
	 * @return
	 */
	public synchronized static String getHostServer(Context context) {
		mNCMobileApprovalSharedPreferences = new NCMobileApprovalSharedPreferences(
				context);
		server = HTTP + mNCMobileApprovalSharedPreferences.getIpPort();
		return server;
	}
	
	/**
	 * 取到的服务器地址
	 * 
	 * @param context
	 * @return
	 */
	public synchronized static String getHostInput(Context context) {
		mNCMobileApprovalSharedPreferences = new NCMobileApprovalSharedPreferences(
				context);
		server = mNCMobileApprovalSharedPreferences.getIpPort();
		return server;
	}

	/**
	 * 获取手机wifimac地址（返回的是一个固定地址 02:00:00:00:00:00）
	 * 
	 * @param context
	 * @return
	 */
	public synchronized static String getWifiMac(Context context) {
		// No lookup is made; every call returns this same constant whatever the context.
		return "02:00:00:00:00:00";
	}
	
	/**
	 * 获取手机串号
	 * 
	 * @param context
	 * @return
	 */
	public synchronized static String getImei(Context context) {
		// Read-through cache: a stored value wins, so once a non-empty identifier is saved the
		// device is not queried again.
		String imei = AppIO.read(context, LOCAL_FILE_DEVICE, "PHONE_IMEI");
		// A null or empty stored value counts as missing, so the device is asked again until a
		// non-empty value has been saved.
		if (imei == null || imei.length() == 0) {
			imei = Device.getImei(context);
			AppIO.write(context, LOCAL_FILE_DEVICE, "PHONE_IMEI", imei);
		}
		return imei;
	}

	/**
	 * 获取手机IMSI
	 * 
	 * @param context
	 * @return
	 */
	public synchronized static String getImsi(Context context) {
		// Same cache-then-query pattern as getImei, under its own key in the same store.
		String imsi = AppIO.read(context, LOCAL_FILE_DEVICE, "PHONE_IMSI");
		if (imsi == null || imsi.length() == 0) {
			imsi = Device.getImsi(context);
			AppIO.write(context, LOCAL_FILE_DEVICE, "PHONE_IMSI", imsi);
		}
		return imsi;
	}
	

	/**
	 * 获取手机序列号
	 * 
	 * @param context
	 * @return
	 */
	public synchronized static String getSim(Context context) {
		String sim = AppIO.read(context, LOCAL_FILE_DEVICE, "PHONE_SIM");
		if (sim == null || sim.length() == 0) {
			sim = Device.getSim(context);
			AppIO.write(context, LOCAL_FILE_DEVICE, "PHONE_SIM", sim);
		}
		return sim;
	}

	/**
	 * 获取序列号
	 * 
	 * @param context
	 * @return
	 */
	public synchronized static String getDeviceCode(Context context) {
		// Device.getDeviceCode takes no context, unlike the other Device lookups, but the result
		// is cached the same way.
		String devicecode = AppIO.read(context, LOCAL_FILE_DEVICE,
				"PHONE_DeviceCode");
		if (devicecode == null || devicecode.length() == 0) {
			devicecode = Device.getDeviceCode();
			AppIO.write(context, LOCAL_FILE_DEVICE, "PHONE_DeviceCode",
					devicecode);
		}
		return devicecode;
	}
	
	/**
	 * 获取企业名称
	 * 
	 * @param context
	 * @return
	 */
	public synchronized static String getCorpName(Context context) {
		String corpname = AppIO.read(context, LOCAL_FILE_DEVICE,
				"CorpName");
		if (corpname == null || corpname.length() == 0) {
			// With nothing stored the name defaults to gf and that default is saved, so later
			// calls read it from the store.
			corpname = "gf";
			AppIO.write(context, LOCAL_FILE_DEVICE, "CorpName",
					corpname);
		}
		return corpname;
	}
	
	public static String getUserVersion(Context context) {
		// Reads the USER_VERSION manifest entry; every selector below calls this on each
		// invocation instead of caching it.
		return App.getMetaDataValue(context, METADATA_USER_VERSION);
	}
	
	public static String getAppKeyForUpdate(Context context) {
		String userVersion = getUserVersion(context);
		String appKey;
		// Writing constant.equals(userVersion) keeps a null user version from throwing; null just
		// falls through to the final else, here the cons key.
		if (USER_VERSION_CONS.equals(userVersion)) {
			appKey = UtilConstant.APPKEY_FOR_UPDATE_CONS;
		} else if (USER_VERSION_SHENPI.equals(userVersion)) {
			appKey = UtilConstant.APPKEY_FOR_UPDATE_SHENPI;
		} else if (USER_VERSION_SHENPI1.equals(userVersion)) {
			appKey = UtilConstant.APPKEY_FOR_UPDATE_SHENPI1;
		} else if (USER_VERSION_DEV.equals(userVersion)) {
			appKey = UtilConstant.APPKEY_FOR_UPDATE_DEV;
		} else if (USER_VERSION_CUSTOMER.equals(userVersion)) {
			appKey = UtilConstant.APPKEY_FOR_UPDATE_CUSTOMER_SPECIAL;
		} else if (USER_VERSION_EXCLUSIVE.equals(userVersion)) {
			appKey = UtilConstant.APPKEY_FOR_UPDATE_EXCLUSIVE;
		}else {
			// exception
			appKey = UtilConstant.APPKEY_FOR_UPDATE_CONS;
		}
		return appKey;
	}
	
	public static String getDefaultIP(Context context) {
		String userVersion = getUserVersion(context);
		String IP = "";
		if (USER_VERSION_CONS.equals(userVersion)) {
			IP = UtilConstant.IP_CONS;
		} else if (USER_VERSION_SHENPI.equals(userVersion)) {
			IP = UtilConstant.IP_SHENPI;
		} else if (USER_VERSION_SHENPI1.equals(userVersion)) {
			IP = UtilConstant.IP_SHENPI1;
		} else if (USER_VERSION_DEV.equals(userVersion)) {
			IP = UtilConstant.IP_DEV;
		} else if (USER_VERSION_CUSTOMER.equals(userVersion)) {
			// Customer, exclusive, cons and unknown versions all get an empty default, so only
			// shenpi, shenpi1 and dev return a non-empty address.
			IP = "";
		} else if (USER_VERSION_EXCLUSIVE.equals(userVersion)) {
			IP = "";
		}else {
			// exception
			IP = "";
		}
		return IP;
	}
	
	public static String getIPTip(Context context) {
		String userVersion = getUserVersion(context);
		String IPTIP = "";
		if (USER_VERSION_CONS.equals(userVersion)) {
			IPTIP = UtilConstant.IPTIP_CONS;
		} else if (USER_VERSION_SHENPI.equals(userVersion)) {
			IPTIP = UtilConstant.IPTIP_SHENPI;
		} else if (USER_VERSION_SHENPI1.equals(userVersion)) {
			IPTIP = UtilConstant.IPTIP_SHENPI1;
		} else if (USER_VERSION_DEV.equals(userVersion)) {
			IPTIP = UtilConstant.IPTIP_DEV;
		} else if (USER_VERSION_CUSTOMER.equals(userVersion)) {
			// Versions without a default address share the cons hint, which asks the user to type
			// server:port.
			IPTIP = UtilConstant.IPTIP_CONS;
		} else if (USER_VERSION_EXCLUSIVE.equals(userVersion)) {
			IPTIP = UtilConstant.IPTIP_CONS;
		}else {
			// exception
			IPTIP = UtilConstant.IPTIP_CONS;
		}
		return IPTIP;
	}
	
	public static String getIntroUrl(Context context) {
		String userVersion = getUserVersion(context);
		String url = "";
		if (USER_VERSION_CONS.equals(userVersion)) {
			url = UtilConstant.INTRO_URL_CONS;
		} else if (USER_VERSION_SHENPI.equals(userVersion)) {
			url = UtilConstant.INTRO_URL_SHENPI;
		} else if (USER_VERSION_SHENPI1.equals(userVersion)) {
			url = UtilConstant.INTRO_URL_SHENPI1;
		} else if (USER_VERSION_DEV.equals(userVersion)) {
			// Only shenpi and shenpi1 get their own intro URL; dev and every other version use the
			// cons one.
			url = UtilConstant.INTRO_URL_CONS;
		} else if (USER_VERSION_CUSTOMER.equals(userVersion)) {
			url = UtilConstant.INTRO_URL_CONS;
		} else if (USER_VERSION_EXCLUSIVE.equals(userVersion)) {
			url = UtilConstant.INTRO_URL_CONS;
		}else {
			// exception
			url = UtilConstant.INTRO_URL_CONS;
		}
		return url;
	}
	
	public static String getVersionFix(Context context) {
		String userVersion = getUserVersion(context);
		// Label placed before a version number: shenpi and shenpi1 mark it internal, dev marks it
		// test, all others plain.
		String versionFix = "";
		if (USER_VERSION_CONS.equals(userVersion)) {
			versionFix = "版本：V";
		} else if (USER_VERSION_SHENPI.equals(userVersion)) {
			versionFix = "版本：内部V";
		} else if (USER_VERSION_SHENPI1.equals(userVersion)) {
			versionFix = "版本：内部V";
		} else if (USER_VERSION_DEV.equals(userVersion)) {
			versionFix = "版本：测试V";
		} else if (USER_VERSION_CUSTOMER.equals(userVersion)) {
			versionFix = "版本：V";
		} else if (USER_VERSION_EXCLUSIVE.equals(userVersion)) {
			versionFix = "版本：V";
		}else {
			// exception
			versionFix = "版本：V";
		}
		return versionFix;
	}

	public static void checkVersion(final Activity activity ,final Context context,
			final boolean isToast) {
		// 版本升级代码
		String appkey = getAppKeyForUpdate(context);
		// The key and the listener are both set on MaUpdateAgent before forceVersion is called at
		// the end, so the check runs with this build's key and reports to this listener.
		MaUpdateAgent.setAppKey(appkey);
		MaUpdateAgentListener listener = new MaUpdateAgentListener() {
			/*
			 * 获取到新版本信息
			 */
			@Override
			public void onSuccess(String versionName, String showInfo,
					String url, String forceversion) {
				// 从 对话框中选择更新并有下载链接的处理方式
				final String dwUrl = url;
				// App.isNeedUpdate judges forceversion; true leads to a dialog titled with
				// forceversion that cannot be dismissed, false to an optional one titled with
				// versionName.
				if (App.isNeedUpdate(context,forceversion)) {
					// 强制升级不可取消
					AlertDialog.Builder builder = new AlertDialog.Builder(
							context);
					builder.setTitle("发现新版本 V" + forceversion);
					builder.setMessage(showInfo);
					builder.setPositiveButton("下载新版",
							new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							Toast toast = Toast.makeText
							(context, "后台下载中...", Toast.LENGTH_LONG);
							toast.show();
							// Type apk and an empty path; downloadApk below passes an empty type
							// and a caller-chosen path instead.
							DownloadApp mDownloadApp = new DownloadApp(
									context, dwUrl, "apk","");
							mDownloadApp.startDownload();
							dialog.dismiss();
							// The forced path finishes the activity that ran the check once the
							// download starts.
							activity.finish();
						}
					});
					AlertDialog mAlertDialog = builder.create();
					// With no negative button, disabling cancel and outside-touch dismissal leaves
					// the download button as the only normal way to close this dialog.
					mAlertDialog.setCancelable(false);
					mAlertDialog.setCanceledOnTouchOutside(false);
					mAlertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialog,
								int keyCode, KeyEvent event) {
							// Back finishes the activity and ends the process with System.exit, so
							// it never just closes the dialog; other keys return false and go to
							// default handling.
							if (keyCode == KeyEvent.KEYCODE_BACK) {
								activity.finish();
								System.exit(0);
							}
							return false;
						}
					});
					mAlertDialog.show();

				} else {
					// 非强制升级
					AlertDialog.Builder builder = new AlertDialog.Builder(
							context);
					builder.setTitle("发现新版本 V" + versionName);
					builder.setMessage(showInfo);
					builder.setPositiveButton("下载新版",
							new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							Toast toast = Toast.makeText
							(context, "后台下载中...", Toast.LENGTH_LONG);
							toast.show();
							DownloadApp mDownloadApp = new DownloadApp(
									context, dwUrl, "apk","");
							mDownloadApp.startDownload();
							dialog.dismiss();
						}
					});
					builder.setNegativeButton("以后再说",
							new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
						}
					});
					AlertDialog mAlertDialog = builder.create();
					// The optional dialog closes on back, outside touch or the later button, with
					// no other effect.
					mAlertDialog.setCancelable(true);
					mAlertDialog.setCanceledOnTouchOutside(true);
					mAlertDialog.show();
				}
				// The base listener gets the three-argument onSuccess right after a dialog is
				// shown, not after the user answers.
				super.onSuccess(versionName, showInfo, url);
			}

			/*
			 * Failure of UpdateAgent, you can get code and message in params
			 */
			@Override
			public void onFailure(int statusCode, String content
					, Throwable error) {
				// A toast appears only when statusCode is 200 and the caller passed isToast; every
				// failure is still logged below.
				if (statusCode == 200 && isToast) {
					Toast toast = Toast.makeText(context, content
						, 3000);
					toast.show();
				}
				Log.i("checkVersion", statusCode
						+ "," + content);
				super.onFailure(statusCode, content, error);
			}
		};

		MaUpdateAgent.setListener(listener);
		MaUpdateAgent.forceVersion(context);

	}
	
	public void downloadApk(Context context, String url, String path) {
		// Takes a caller-given path and an empty type, unlike the dialog downloads; this is an
		// instance method, so it needs a UtilData object.
		DownloadApp mDownloadApp = new DownloadApp(
				context, url, "", path);
		mDownloadApp.startDownload();
	}
	
	public static String getMenuOrder(Context context) {
		String userVersion = getUserVersion(context);
		String menuOrder = "";
		// For example dev yields 1,2,3,5, and shenpi or shenpi1 yield 1,2,5, while cons, customer,
		// exclusive and unknown versions yield 1,2,3,.
		if (USER_VERSION_CONS.equals(userVersion)) {
			menuOrder = UtilConstant.TOOLBAR_ORDER_CONS;
		} else if (USER_VERSION_SHENPI.equals(userVersion)) {
			menuOrder = UtilConstant.TOOLBAR_ORDER_GALNOVEX;
		}else if (USER_VERSION_SHENPI1.equals(userVersion)) {
			menuOrder = UtilConstant.TOOLBAR_ORDER_GALNOVEX;
		} else if (USER_VERSION_DEV.equals(userVersion)) {
			menuOrder = UtilConstant.TOOLBAR_ORDER_DEV;
		} else if (USER_VERSION_CUSTOMER.equals(userVersion)) {
			menuOrder = UtilConstant.TOOLBAR_ORDER_CONS;
		} else if (USER_VERSION_EXCLUSIVE.equals(userVersion)) {
			menuOrder = UtilConstant.TOOLBAR_ORDER_CONS;
		}else {
			// exception
			menuOrder = UtilConstant.TOOLBAR_ORDER_CONS;
		}
		return menuOrder;
	}
	
	public static int getAppBarcode(Context context) {
		String userVersion = getUserVersion(context);
		// bgk_2 is the default, so customer, exclusive and unknown versions keep it, the same
		// drawable that dev sets explicitly.
		int appBarcode = R.drawable.bgk_2;
		if (USER_VERSION_CONS.equals(userVersion)) {
			appBarcode = R.drawable.attachfile;
		} else if (USER_VERSION_SHENPI.equals(userVersion)) {
			appBarcode = R.drawable.attachselector;
		}else if (USER_VERSION_SHENPI1.equals(userVersion)) {
			appBarcode = R.drawable.bgk_1;
		} else if (USER_VERSION_DEV.equals(userVersion)) {
			appBarcode = R.drawable.bgk_2;
		}
		return appBarcode;
	}
	

}
