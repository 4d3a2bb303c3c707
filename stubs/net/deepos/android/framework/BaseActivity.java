// Stand-in for net.deepos.android.framework.BaseActivity (outside framework, not served by any
// registry): the activity base (a support FragmentActivity) with toast, dialog, progress,
// full-screen and keyboard helpers. Only these helpers are declared: subclasses keep private
// methods such as log/initView/initData of their own.
package net.deepos.android.framework;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

public class BaseActivity extends FragmentActivity {

	private ProgressDialog mProgressDialog;

	public void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	public void showToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	/** An alert with a close button. */
	public void showDialog(String title, String message) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton("关闭", null).show();
	}

	/** A confirm dialog; onOk runs on the OK button. */
	public void showDialog(String title, String message, String okText, String cancelText,
			DialogInterface.OnClickListener onOk) {
		showDialog(title, message, okText, cancelText, true, onOk);
	}

	/** A confirm dialog; cancelable tells whether back / outside touch closes it. */
	public void showDialog(String title, String message, String okText, String cancelText, boolean cancelable,
			DialogInterface.OnClickListener onOk) {
		AlertDialog dialog = new AlertDialog.Builder(this).setTitle(title).setMessage(message)
				.setPositiveButton(okText, onOk).setNegativeButton(cancelText, null).create();
		dialog.setCancelable(cancelable);
		dialog.show();
	}

	/** A one-button alert; the listener may be null. */
	public void showDialog(String title, String message, String okText, boolean cancelable,
			DialogInterface.OnClickListener onOk) {
		AlertDialog dialog = new AlertDialog.Builder(this).setTitle(title).setMessage(message)
				.setPositiveButton(okText, onOk).create();
		dialog.setCancelable(cancelable);
		dialog.show();
	}

	public void showProgressDialog() {
		showProgressDialog("请稍候...");
	}

	/** Shows the one progress dialog of this activity with message (reused if already shown). */
	public void showProgressDialog(String message) {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setCancelable(false);
		}
		mProgressDialog.setMessage(message);
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
	}

	public void removeProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	/** Call before super.onCreate / setContentView: no title bar and, if full, no status bar. */
	public void setFullScreen(Activity activity, boolean full) {
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (full) {
			activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	public void closeKeyBoard(Context context, EditText editText) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
	}
}
