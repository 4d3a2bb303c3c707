/*
 * Receives ACTION_SHOW_NOTIFICATION broadcasts and alerts the user according to the stored
 * preferences. onReceive checks that push is enabled and, unless full-day delivery is set, that
 * the current time lies inside the allowed window. It then replaces the title with a pending-task
 * count and hands off to showMsg. showMsg does nothing while this app's activity is on top;
 * otherwise it shows or refreshes PushDialog or posts a status-bar notification, and then alarm
 * vibrates or plays a sound according to the ringer mode.
 */
package com.galnovex.ma.push.ncapproval.service;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.galnovex.approval.activity.AppLogin;
import com.galnovex.approval.activity.AppSetSettingMsg;
import com.galnovex.approval.activity.BillDetail;
import com.galnovex.approval.preferences.NCMobileApprovalSharedPreferences;
import com.galnovex.ma.push.ncapproval.PushDialog;
import com.galnovex.push.R;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.deepos.android.model.App;

public final class SpriteNotificationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String intentName = intent.getAction();

		// Broadcasts with any other action are ignored.
		if (Constants.ACTION_SHOW_NOTIFICATION.equals(intentName)) {
			NCMobileApprovalSharedPreferences sharedata = new NCMobileApprovalSharedPreferences(
					context);
			boolean ispushed = sharedata.getIspushed();
			boolean isfullday = sharedata.getIsfullday();
			String startTime = sharedata.getStartTime();
			String endTime = sharedata.getEndTime();
			int waysIndex = sharedata.getAppMsgSettingWaysIndex();
			if (ispushed) {
				// Times are zero-padded "HH:mm" strings, so string comparison follows clock order.
				// With start "09:00" and end "18:00", "12:30" passes, while "09:00" and "18:00"
				// themselves are rejected because both bounds are strict. startTime and endTime
				// must be non-null here.
				if(!isfullday){
					SimpleDateFormat sf = new SimpleDateFormat("HH:mm");
					String cur = sf.format(new Date());
					if(!(cur.compareTo(startTime) > 0 && cur.compareTo(endTime) < 0)){
						return;
					}
				}
				String id = intent
						.getStringExtra(Constants.NOTIFICATION_ID);
				String apiKey = intent
						.getStringExtra(Constants.NOTIFICATION_API_KEY);
				String title = intent
						.getStringExtra(Constants.NOTIFICATION_TITLE);
				String message = intent
						.getStringExtra(Constants.NOTIFICATION_MESSAGE);
				String uri = intent
						.getStringExtra(Constants.NOTIFICATION_URI);
				String pkWork = intent
						.getStringExtra(Constants.NOTIFICATION_PK_WORK);
				String pkBilltype = intent
						.getStringExtra(Constants.NOTIFICATION_PK_BILLTYPE);
				
				// The uri extra holds the count, e.g. "3" becomes "您有3条任务未处理". The pushed title is
				// discarded, and a null uri shows as "null".
				title = "您有" + uri + "条任务未处理";
				
				showMsg(context, waysIndex, id, apiKey, title,message, uri,pkWork,pkBilltype);
			}
		}
	}

	/**
	 * Scans up to 100 tasks and returns true when both the top and the base activity of a task
	 * belong to this package.
	 */
	boolean checkAppIsRunning(Context context) {
		boolean bAppIsRunning = false;
		// 1 获取当前应用 package name
		String pkgNameString = context.getPackageName();
		// 2 获取 ActivityManager
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// 3 获取返回 100 个 正在运行的 任务 信息 。
		List<ActivityManager.RunningTaskInfo> taskList = am
				.getRunningTasks(100);

		// 4 遍历返回结果
		for (ActivityManager.RunningTaskInfo info : taskList) {
			// 5 找到匹配的 task 信息 , 任务栈顶的 activity
			if (info.topActivity.getPackageName().equals(pkgNameString)
					// 6 任务栈底的 activity
					&& info.baseActivity.getPackageName().equals(
							pkgNameString)) {
				bAppIsRunning = true;
				break;
			}
		}
		return bAppIsRunning;
	}

	/**
	 * Checks only the most recent task; an empty task list gives false.
	 */
	private boolean isTopActivity(Context context) {
		String packageName = context.getPackageName();
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasksInfo = am.getRunningTasks(1);
		if (tasksInfo.size() > 0) {
			if (packageName.equals(tasksInfo.get(0).topActivity
					.getPackageName())) {
				return true;
			}
		}
		return false;

	}

	// 应用不在前台时，按设置的提醒方式（2：弹出对话框，1：通知栏）提示推送消息

	private void showMsg(Context context, int waysIndex, String id,
			String apiKey, String title, String message, String uri,
			final String pkWork, final String pkBilltype) {
		boolean isTopActivity = isTopActivity(context);
		// While the app is in the foreground, neither a prompt nor a sound is produced.
		if(!isTopActivity){
			Class mClass = null;
			// mClass is used only by the status-bar path; PushDialog chooses its own target from
			// pkWork.
			if(pkWork != null && pkWork.length() != 0){
				mClass = BillDetail.class;
			}else{
				mClass = AppLogin.class;
			}
			// A waysIndex that matches neither setting shows nothing and plays no alarm.
			if (waysIndex == AppSetSettingMsg.WAYS_DIALOG) {
				// With a dialog already open, only its views are updated; no new activity is
				// started.
				if(PushDialog.isShow){
					PushDialog.refreshView(context, title, message, pkWork, pkBilltype);
				}else{
					Intent intentDialog = new Intent(context, PushDialog.class);
					// NEW_TASK is needed because the receiver's context is not an Activity.
					intentDialog.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intentDialog.putExtra(Constants.NOTIFICATION_MESSAGE, message);
					intentDialog.putExtra(Constants.NOTIFICATION_TITLE, title);
					intentDialog.putExtra(Constants.NOTIFICATION_PK_WORK, pkWork);
					intentDialog.putExtra(Constants.NOTIFICATION_PK_BILLTYPE, pkBilltype);
					context.startActivity(intentDialog);				
				}
				alarm(context);
			} else if(waysIndex == AppSetSettingMsg.WAYS_STATUS){
				// Random id in 10..909, so each push keeps its own notification.
				int notifyID = (int) (Math.random() * 900) + 10;
				// notifyID doubles as the PendingIntent request code, so notifications with
				// different ids keep their own extras. Two pushes that draw the same id replace
				// each other. The message serves as both ticker and body, and the app name is the
				// title.
				showNotification(context, notifyID, R.drawable.addselector,
						message, App.getApplicationName(context), message,
						mClass, pkWork, pkBilltype);
				
				alarm(context); 
			} 
		}
	}

	/**
	 * Posts a status-bar notification that is removed when tapped and opens mClass with the push
	 * extras.
	 */
	public static void showNotification(Context context, int notifyID,
			int appLogo, String tickerText, String title, String message,
			Class<?> mClass, final String pkWork, final String pkBilltype) {
		NotificationManager notiManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(appLogo, tickerText,
				System.currentTimeMillis());
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		PendingIntent pendingIntent;
		Intent intent = new Intent();
		// With a null mClass the intent has no target component.
		if (mClass != null) {
			intent.setClass(context.getApplicationContext(), mClass);
		}
		intent.putExtra("ispushed", true);
		intent.putExtra("pk_work", pkWork);
		intent.putExtra("pk_billtype", pkBilltype);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// FLAG_UPDATE_CURRENT replaces the extras of an existing pending intent with the same
		// request code, so the latest pkWork is used.
		pendingIntent = PendingIntent.getActivity(context, notifyID, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(context, title, message, pendingIntent);
		notiManager.notify(notifyID, notification);
	}

	/**
	 * Builds the same layout as PushDialog into an AlertDialog whose system-alert window type lets
	 * it appear without an Activity.
	 */
	private void showdialog(final Context context, String title,
			String message, final Class<?> mClass, final String pkWork) {
		View view = View.inflate(context, com.jalvario.special.R.layout.push_message_dialog, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(view);
		final AlertDialog dialog = builder.create();
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.show();

		TextView mCountTextView = (TextView) view.findViewById(com.jalvario.special.R.id.count);
		mCountTextView.setText(title);

		TextView mMessageTextView = (TextView) view.findViewById(com.jalvario.special.R.id.message);
		mMessageTextView.setText(message);

		TextView okButton = (TextView) view.findViewById(com.jalvario.special.R.id.start_app);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				if (mClass != null) {
					intent.setClass(context.getApplicationContext(), mClass);
				}
				intent.putExtra("ispushed", true);
				intent.putExtra("pk_work", pkWork);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(intent);
			}
		});
		TextView cancleButton = (TextView) view.findViewById(com.jalvario.special.R.id.close);
		cancleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Alerts according to the ringer mode: silent does nothing, vibrate vibrates for 500 ms, and
	 * normal plays the default notification sound.
	 */
	private void alarm(Context context) {
		AudioManager volMgr = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		switch (volMgr.getRingerMode()) {

		case AudioManager.RINGER_MODE_SILENT:
			break;
		case AudioManager.RINGER_MODE_VIBRATE:
			Vibrator v = (Vibrator) context
					.getSystemService(Context.VIBRATOR_SERVICE);
			v.vibrate(500);
			break;
		case AudioManager.RINGER_MODE_NORMAL:
			Uri alert = RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			MediaPlayer mp = new MediaPlayer();
			try {
				// A failure here is only logged; prepare then throws IllegalStateException, and
				// the player is released in that catch.
				mp.setDataSource(context, alert);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			final AudioManager audioManager = (AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE);

			// With the notification stream muted, the player is released without playing.
			if (audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION) != 0) {
				mp.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
				mp.setLooping(true); // 设置循环 // loop audio
				try {
					mp.prepare();
				} catch (IllegalStateException e) {
					e.printStackTrace();
					mp.release(); // 没有可播放的提示音
					break;
				} catch (IOException e) {
					e.printStackTrace();
					mp.release();
					break;
				}
				// Looping is switched off again before start, so the sound plays once; the player is
				// released when it ends.
				mp.setLooping(false);
				// After start, this listener is the only place the player is released.
				mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer player) {
						player.release();
					}
				});
				mp.start();
			} else {
				mp.release();
			}
			break;
		}
	}
}
