/*
 * Background service that, while running, checks every 30 seconds whether today's reminder of
 * pending approval tasks is due. It checks the alert setting, the start time and a stored
 * last-alert key. When an alert is due, the timer thread posts to mHandler, which calls getListNet
 * on the thread that built the service. getListNet sends a gzipped task query and counts the
 * returned works not marked for deletion. If any remain and the app is not in the foreground,
 * showMsg shows a dialog or a status-bar notification, followed by a sound or vibration chosen by
 * the ringer mode.
 */
package com.galnovex.approval.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;

import com.galnovex.approval.activity.AppLogin;
import com.galnovex.approval.activity.AppSetSettingTimerAlert;
import com.galnovex.approval.common.UtilData;
import com.galnovex.approval.model.Work;
import com.galnovex.approval.preferences.NCMobileApprovalSharedPreferences;
import com.galnovex.approval.server.BaseResp;
import com.galnovex.approval.server.UtilHttp;
import com.galnovex.approval.server.UtilReq;
import com.galnovex.approval.xmlparser.BaseRespParser;
import com.galnovex.approval.xmlparser.WorkParser;
import com.galnovex.ma.push.ncapproval.PushDialog;
import com.galnovex.push.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.deepos.android.common.AppIO;
import net.deepos.android.common.GZip;
import net.deepos.android.http.BinaryHttpResponseListener;
import net.deepos.android.http.HttpResponseListener;
import net.deepos.android.http.RequestParams;
import net.deepos.android.model.App;
import net.deepos.android.xml.XMLSaxParser;

/**
 * 开机启动 获取数据服务
 */
public class BootAutoService extends Service {
	private final static String TAG = "BootAutoService";
	/**
	 * Name of the local file that holds the "lastTime" key written once per alert.
	 */
	private final String LOCAL_FILE_ALERT = "LOCAL_FILE_ALERT";
	/**
	 * Created during service construction, so messages run on that thread's looper; any message,
	 * whatever its what value, triggers one fetch.
	 */
	Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			getListNet();
			super.handleMessage(msg);
		};
	};
	/**
	 * Timer period in milliseconds: 30 × 1000 = 30000.
	 */
	final long PERIOD = 30 * 1000;
	Timer timer = new Timer();
	TimerTask MyTask = new TimerTask() {
		@Override
		public void run() {
			NCMobileApprovalSharedPreferences sharedata = new NCMobileApprovalSharedPreferences(BootAutoService.this);
			int waysIndex = sharedata.getAlertWaysIndex();
			//不提醒
			if(waysIndex == AppSetSettingTimerAlert.WAYS_NO) {
				return;
			}
			String startTime = sharedata.getAlertStartTime();
			SimpleDateFormat sf = new SimpleDateFormat("HH:mm");
			String cur = sf.format(new Date());
			// Plain string comparison orders times correctly only when both values are zero-padded
			// 24-hour "HH:mm", e.g. "08:59" < "09:00".
			if(cur.compareTo(startTime) < 0) {
				return;
			}
			String lastTime = AppIO.read(BootAutoService.this, LOCAL_FILE_ALERT, "lastTime");
			// lastTime stores the day and the start time, so the alert fires once a day (and again
			// the same day when the start time changes).
			String today = new SimpleDateFormat("yyyy-MM-dd ").format(new Date()) + startTime;
			if(today.equals(lastTime)) {
				Log.i("", "已提醒 "+startTime);
				return;
			}
			// The key is stored before the request is sent, so a request that later fails still
			// counts as today's alert.
			AppIO.write(BootAutoService.this, LOCAL_FILE_ALERT, "lastTime", today);
			mHandler.sendEmptyMessage(0);
		}
	};
	/**
	 * 从服务器获取数据
	 */
	private void getListNet() {
		// 1. 获取userId
		String userid = AppIO.read(this, "LOCAL_FILE_USER",
				"LOCAL_KEY_USERID");
		// Without a non-empty stored user id no request is built.
		if (userid == null) {
			return;
		}
		if (userid.length() == 0) {
			return;
		}
		String url = UtilData.getHostServer(this)
				+ "/UF_MERP_PADPLUGIN_SERVICE/XpadBizSrv";
		NCMobileApprovalSharedPreferences mNCMobileApprovalSharedPreferences = new NCMobileApprovalSharedPreferences(
				this);
		String datetype = mNCMobileApprovalSharedPreferences.getDatetype();
		// An empty stored date type falls back to "3".
		if (datetype.length() == 0) {
			datetype = "3";
		}
		// A null request body ends the fetch before anything is sent or logged.
		String sxml = UtilReq.taskQuery("", userid, datetype, "0", "", "");
		if (sxml != null) {
			log(url);
			log(sxml);
		} else {
			return;
		}
		RequestParams params = new RequestParams();
		// The body is the UTF-8 bytes of the XML, gzipped; UTF-8 is always available in Java, so
		// the catch is not expected to run.
		try {
			// 经过gzip后的数据
			params.setEntityByte(GZip.gZip(sxml.getBytes("utf-8")));
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}
		params.addHeader("MAVersion", "3.0");
		HttpResponseListener responseListener = new BinaryHttpResponseListener() {
			@Override
			public void onStart() {
			}
			@Override
			public void onFinish() {
			}
			@Override
			public void onSuccess(int statusCode, byte[] content) {
				// The reply is unzipped, decoded as UTF-8, URL-decoded and trimmed, then the same
				// string is parsed separately for status, version and works.
				byte[] data = GZip.unGZip(content);
				try {
					String str = new String(data, "utf-8");
					String resp = URLDecoder.decode(str, "utf-8").trim();
					log("suc:" + statusCode + "\n" + resp);
					BaseResp baseResp = BaseRespParser.getBaseResp(XMLSaxParser.getSaxData(resp));
					BaseRespParser.getVersion(XMLSaxParser.getSaxData(resp));
					if (baseResp.isSuc()) {
						List<Work> list = WorkParser.getData(XMLSaxParser.getSaxData(resp));
						int updateCount = list.size();
						// Works flagged for deletion are not counted, e.g. 5 works with 2 flagged
						// give updateCount 3 and the message "您有3条未处理的待办任务！".
						if (updateCount > 0) {
							for (Work work : list) {
								if (work.isNeedDelete()) {
									updateCount--;
								}
							}
						}
						if(updateCount > 0) {
							NCMobileApprovalSharedPreferences m = new NCMobileApprovalSharedPreferences(BootAutoService.this);
							int waysIndex = m.getAlertWaysIndex();
							String title = App.getApplicationName(BootAutoService.this);
							String message = "您有" + updateCount + "条未处理的待办任务！";
							// The alert way is read again here so a setting changed during the
							// request is used.
							showMsg(BootAutoService.this, waysIndex, "", "", title, message, "" + updateCount, "", "");
						}
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			// A failed request shows nothing and is not retried until the start time or the day
			// changes.
			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
			}
		};
		// 向服务器发送请求
		UtilHttp.post(this, url, params, responseListener);
	}
	@Override
	public void onCreate() {
		super.onCreate();
		// First run after 1 second, then every PERIOD milliseconds for as long as the timer lives.
		timer.scheduleAtFixedRate(MyTask, 1000, PERIOD);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		// Cancelling the timer stops further runs of MyTask.
		timer.cancel();
		timer = null;
		super.onDestroy();
	}

	/**检测当前app是否在运行
	 * @param context
	 * @return
	 */
    boolean checkAppIsRunning(Context context) {
	    String packageName = context.getPackageName();
	    ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    List<ActivityManager.RunningTaskInfo> list = activityManager.getRunningTasks(100);
	    boolean isAppRunning = false;
	    for (ActivityManager.RunningTaskInfo info : list) {
	        if (info.topActivity.getPackageName().equals(packageName) && info.baseActivity.getPackageName().equals(packageName)) {
	            isAppRunning = true;
	            break;
	        }
	    }
	    return isAppRunning;
	}
	
	/** 
	 * 判断某apk是否在前台显示
	 * @param context
	 * @return
	 */
	private boolean isTopActivity(Context context) {
		String packageName = context.getPackageName();
		ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasksInfo = am.getRunningTasks(1);
		if(tasksInfo.size() > 0){
			//应用程序位于堆栈的顶层
			if(packageName.equals(tasksInfo.get(0).topActivity.getPackageName())){
				return true;
			}
		}
		return false;
	}

	/**
	 * Shows nothing while the app is in the foreground, and for any alert way other than dialog or
	 * status bar.
	 */
	private void showMsg(Context context, int alertWays, String pushType, String pushCode, String title, String message, String count, String pk_work, String pk_billtype) {
		//判断程序是否运行在前台
		boolean isPre = isTopActivity(context);
		if(isPre) {
			return;
		}
		
		//0: 不提醒
		//1: 声音提醒
		//2: 短信提醒
		if(alertWays == AppSetSettingTimerAlert.WAYS_DIALOG) {
			// An open dialog is refreshed in place instead of opening a second one.
			if(PushDialog.isShow) {
				//推送数据发生变化同时pushDialog已显示，更新数据
				PushDialog.refreshView(context, title, message, pk_work, pk_billtype);
			}else{
				Intent intentDialog = new Intent(context, PushDialog.class);
				// A new-task flag is required because the activity is started from a service
				// context, not an activity.
				intentDialog.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intentDialog.putExtra("NOTIFICATION_MESSAGE", message);
				intentDialog.putExtra("NOTIFICATION_TITLE", title);
				intentDialog.putExtra("NOTIFICATION_PK_WORK", pk_work);
				intentDialog.putExtra("NOTIFICATION_PK_BILLTYPE", pk_billtype);
				context.startActivity(intentDialog);
			}
			alarm(context);
		}else if(alertWays == AppSetSettingTimerAlert.WAYS_STATUS){
			// Math.random() × 900 truncated gives 0–899, so the id is 10–909; it is both
			// notification id and request code, so successive alerts usually get separate entries.
			showNotification(context, (int) (Math.random() * 900) + 10, R.drawable.addselector,
					message, title, message,
					AppLogin.class, pk_work, pk_billtype
			);
			alarm(context);
		}
	}

	/**
	 * Builds an auto-cancelling notification whose tap opens cls with "ispushed" set to true and
	 * the work and bill-type keys as extras.
	 */
	public static void showNotification(Context c, int id, int icon,
			String tickerText, String title, String message, Class<?> cls,
			String pkWork, String pkBilltype) {
		NotificationManager notiManager = (NotificationManager) c
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(icon, tickerText,
				System.currentTimeMillis());
		// 点击后自动清除
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		Intent intent = new Intent();
		// With a null cls the intent has no target component.
		if (cls != null) {
			intent.setClass(c.getApplicationContext(), cls);
		}
		// 将启动参数存放到intent中
		intent.putExtra("ispushed", true);
		intent.putExtra("pk_work", pkWork);
		intent.putExtra("pk_billtype", pkBilltype);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// FLAG_UPDATE_CURRENT replaces the extras of an existing pending intent with the same
		// request code.
		PendingIntent pendingIntent = PendingIntent.getActivity(c, id, // requestCode
																// 每个intent要唯一，
																// 否则会和其它Notification冲突
				intent, PendingIntent.FLAG_UPDATE_CURRENT);

		notification.setLatestEventInfo(c, title, message, pendingIntent);
		notiManager.notify(id, notification);
	}
	/**
	 * Normal mode plays the default notification sound once, vibrate mode vibrates, and silent
	 * mode does nothing.
	 */
	private void alarm(Context context) {
		AudioManager volMgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		switch (volMgr.getRingerMode()) {
//				RINGER_MODE_NORMAL 普通 ( 闪灯，提示音，震动 )
//				RINGER_MODE_SILENT 静音 ( 闪灯 )
//				RINGER_MODE_VIBRATE 震动 ( 闪灯，震动 )
			case AudioManager.RINGER_MODE_NORMAL:
					Uri defaultUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
					MediaPlayer mPlayer = new MediaPlayer();
					try {
						// If setting the source fails, prepare below throws from the idle state
						// and its catch releases the player.
						mPlayer.setDataSource(context, defaultUri);
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (SecurityException e) {
						e.printStackTrace();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
					// With the notification stream muted, the player is released without playing.
					if(audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION) != 0) {
						mPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
						mPlayer.setLooping(true);
						try {
							mPlayer.prepare();
						} catch (IllegalStateException e) {
							e.printStackTrace();
							mPlayer.release(); // 没有可播放的提示音
							break;
						} catch (IOException e) {
							e.printStackTrace();
							mPlayer.release();
							break;
						}
						// Looping is turned off before start, so the sound plays once; the player is
						// released when it ends.
						mPlayer.setLooping(false);
						mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer player) {
								player.release();
							}
						});
						mPlayer.start();
					} else {
						mPlayer.release();
					}
					break;
				case AudioManager.RINGER_MODE_VIBRATE:
					Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
					// Vibration lasts 500 milliseconds.
					vibrator.vibrate(500);
					break;
			}
	}
	/**
	 * Writes an info-level log line under this service's tag.
	 */
	private void log(String str) {
		Log.i(TAG, str);
	}
}
