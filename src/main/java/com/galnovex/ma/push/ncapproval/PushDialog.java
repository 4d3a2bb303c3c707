/*
 * Full-screen activity that shows the pending-task count and the pushed message, with a start
 * button and a close button. The views and the current instance are kept in static fields so
 * SpriteNotificationReceiver can call refreshView on an open dialog instead of launching another.
 * isShow is true between onResume and onPause and tells the receiver which of the two paths to
 * take. Start opens BillDetail when a pk_work value is present, otherwise AppLogin, and then
 * finishes the dialog.
 */
package com.galnovex.ma.push.ncapproval;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.jalvario.special.R;
import com.galnovex.approval.activity.AppLogin;
import com.galnovex.approval.activity.BillDetail;
import com.galnovex.ma.push.ncapproval.service.Constants;

public class PushDialog extends Activity {

	private static TextView mTitle;
	private static TextView mMessage;
	private static TextView mSure;
	private static TextView mCancel;
	private static Activity mContext;
	/**
	 * Set in onResume and cleared in onPause, so it is true only while the dialog is in the
	 * foreground.
	 */
	public static boolean isShow = false;
	/**
	 * 点击关闭事件（取消）
	 */
	private View.OnClickListener closeListener = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.push_message_dialog);
		// exit finishes whatever instance is stored here, so the field must point to the live
		// dialog.
		mContext = this;
		init();
	}

	/**
	 * Must run before refreshView, because the static view fields stay null until the layout is
	 * bound here.
	 */
	private void init() {

		mSure = (TextView) findViewById(R.id.start_app);
		mCancel = (TextView) findViewById(R.id.close);
		mCancel.setOnClickListener(closeListener);
		mTitle = (TextView) findViewById(R.id.count);
		mMessage = (TextView) findViewById(R.id.message);
	}
	
	/**
	 * Callable only after an instance has run init, otherwise mTitle is null. Each call replaces
	 * the start listener, so the latest pkWork and pkBilltype win.
	 */
	public static void refreshView(final Context context,String titleStr,
			String messageStr, final String pkWork, final String pkBilltype){
		mTitle.setText(titleStr);
		mMessage.setText(messageStr);
		
		/**
		 * 点击启动应用事件
		 */
		View.OnClickListener startAppListener = new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = null;
	        	// A null or empty pkWork sends the user to AppLogin instead of the bill.
	        	if(pkWork != null && pkWork.length() != 0){
					intent = new Intent(context, BillDetail.class);
				}else{
					intent = new Intent(context, AppLogin.class);
				}
	            intent.putExtra("ispushed", true);
	            intent.putExtra("pk_work", pkWork);
	            intent.putExtra("pk_billtype", pkBilltype);
	            context.startActivity(intent);
	            // Closes the dialog once the target activity has been started.
	            exit();
			}
		};
		mSure.setOnClickListener(startAppListener);
	}

	public static void exit(){
		mContext.finish();
	}

	@Override
	protected void onResume() {
		isShow = true;
		// Reads the extras of the launching intent; refreshView calls made directly by the
		// receiver do not change that intent, so a later resume shows the original values again.
		String messageStr = getIntent().getStringExtra(Constants.NOTIFICATION_MESSAGE);
		String titleStr = getIntent().getStringExtra(Constants.NOTIFICATION_TITLE);
		final String pkWork = getIntent().getStringExtra(Constants.NOTIFICATION_PK_WORK);
		final String pkBilltype = getIntent().getStringExtra(Constants.NOTIFICATION_PK_BILLTYPE);
		refreshView(mContext, titleStr, messageStr, pkWork, pkBilltype);
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Once paused, the receiver launches a fresh dialog instead of refreshing this one.
		isShow = false;
		super.onPause();
	}

}
