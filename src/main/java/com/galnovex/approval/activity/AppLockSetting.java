/*
 * Settings screen that turns the gesture lock on or off and resets its pattern, behind the login
 * password. The saved auto-login flag is the switch's state. Each tap or reset opens a password
 * dialog. A correct answer either saves the flag as true and opens LockSetActivity to draw a
 * pattern, or clears the stored gesture and saves false. A wrong password or a dismissed dialog
 * puts the switch back to the saved flag.
 */
package com.galnovex.approval.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galnovex.approval.SecondActivity;
import com.galnovex.approval.preferences.NCMobileApprovalSharedPreferences;
import com.galnovex.ma.lock.LockSetActivity;
import com.galnovex.ma.platform.modul.analytics.MaMobclickAgent;
import com.galnovex.push.R;

public class AppLockSetting extends SecondActivity{
	CheckBox  islockpass;
	RelativeLayout  reset;
	NCMobileApprovalSharedPreferences  sharedata;
	Context mContext;
	TextView mTitleLeftTV,mBack,mSave;
	LinearLayout bg;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setFullScreen(this, true);
		super.onCreate(savedInstanceState);
		// Replaces the title layout set by SecondActivity, so initView below binds the title ids
		// from this layout.
		setContentView(R.layout.contactlist);
		mContext=this;
		bg=(LinearLayout) findViewById(com.jalvario.special.R.id.appbg);
		initView();
	}
	/*
	 * 统计
	 */
	protected void onResume() {
    	MaMobclickAgent.onResume(mContext);
		super.onResume();
    }

    protected void onPause() {
    	MaMobclickAgent.onPause(mContext, "设置-手势密码");
		super.onPause();
	}

    protected void onDestroy() {
		super.onDestroy();
	}

    /*
     * 初始化视图组件（non-Javadoc）
     * @see com.galnovex.approval.SecondActivity#initView()
     */
    @Override
	protected void initView() {
    	super.initView();
    	mContext=AppLockSetting.this;
    	//用于存储用户登陆处保存的信息和密码
    	sharedata=new NCMobileApprovalSharedPreferences(mContext);
    	mTitleCenterText.setText("手势密码设置");
    	mSubmitView.setVisibility(View.GONE);
    	// MyActivity.onResume checks this same auto-login flag before it shows the lock, so here
    	// it works as the lock switch.
    	Boolean mAutoLogin=sharedata.getAutoLogin();
    	// Read once here, and the dialogs compare against this captured value, so a password saved
    	// later is not seen until initView runs again.
    	final String  password=sharedata.getLoginPaw();;
    	islockpass=(CheckBox) findViewById(com.jalvario.special.R.id.islockpass);
    	reset=(RelativeLayout) findViewById(com.jalvario.special.R.id.reset);
    	//使手势密码的开关键跟根据用户保存的信息改变
    	islockpass.setChecked(mAutoLogin);
    	//设置手势密码事件
    	islockpass.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			// The checkbox has already toggled when onClick runs, so isChecked is the
    			// requested new state. The dialog puts back the saved state on a wrong password or cancel.
    			openDialog(password, islockpass.isChecked());
    			// Stored on every tap before the dialog is answered, so it is saved even when the
    			// password is wrong or the dialog is cancelled.
    			sharedata.putIsGestureTip(true);
    		}
    	});
    	if(mAutoLogin)
    		reset.setVisibility(View.VISIBLE);
    	else {
    		reset.setVisibility(View.GONE);
    	}
    	//重新设置密码事件
    	reset.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Always asks for the enabled state, so a correct password saves true again and
				// reopens LockSetActivity to redraw the pattern.
				openDialog(password,true);
			}
		});
    }
    //保存手势密码开关状态
    private void writeSharedInfo(boolean islockpass) {
		sharedata.putAutoLogin(islockpass);
    }
    //弹出对话框
    private void openDialog(final String password, final boolean isChecked) {
		// 这段代码执行后就可以产生一个对话框了
		final EditText et = new EditText(mContext);
		et.setInputType(InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		InputMethodManager systemService = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		new AlertDialog.Builder(mContext).setTitle("请输入登录密码：").setView(et)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						InputMethodManager systemService = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						systemService.hideSoftInputFromWindow(et.getWindowToken(), 0);
						// Exact, case-sensitive match against the captured password. Example: the
						// switch is saved off, the user taps it on (isChecked true) and enters the
						// right password; the reset row appears, true is saved and LockSetActivity
						// opens with isModifyGesture.
						if (password.equals(et.getText().toString())) {
							if (isChecked) {
								reset.setVisibility(View.VISIBLE);
								writeSharedInfo(true);
								Intent intent = new Intent(mContext,
										LockSetActivity.class);
								intent.putExtra("isModifyGesture", true);
								startActivity(intent);
							} else {
								// 如果选择取消手势密码并且进来验证密码正确 ，则隐藏手势密码的相关入口、重置为初始密码空且保存到SharePreferences中。
								sharedata.putGesturePaw("");
								// With the flag false and the gesture empty, MyActivity.onResume
								// no longer shows the lock screen.
								reset.setVisibility(View.GONE);
								writeSharedInfo(false);
							}
						} else {
							// Puts the checkbox back to the saved state.
							islockpass.setChecked(sharedata.getAutoLogin());
							Toast.makeText(mContext, "密码错误，请重试",2000).show();
						}
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						InputMethodManager systemService = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						systemService.hideSoftInputFromWindow(et.getWindowToken(), 0);
						islockpass.setChecked(sharedata.getAutoLogin());
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// 返回键或点外面关闭：开关回到保存的状态
						islockpass.setChecked(sharedata.getAutoLogin());
					}
				}).show();
	}
}
