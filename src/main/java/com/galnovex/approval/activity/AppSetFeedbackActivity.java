/*
 * Feedback form that sends the user's message and an optional contact to a server. The submit
 * button checks that the text is not empty and sorts the contact into an email or a phone field.
 * It then posts the request over HTTPS, with a progress dialog open until the call finishes. A
 * successful reply shows thanks and closes the screen; any other result shows a dialog with the
 * code and message.
 */
package com.galnovex.approval.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galnovex.approval.SecondActivity;
import com.galnovex.approval.server.BaseResp;
import com.galnovex.approval.server.UtilHttp;
import com.galnovex.approval.server.UtilReq;
import com.galnovex.approval.server.UtilResp;
import com.galnovex.ma.platform.modul.analytics.MaMobclickAgent;
import com.galnovex.push.R;

import net.deepos.android.common.Base64;
import net.deepos.android.http.HttpResponseListener;
import net.deepos.android.http.RequestParams;
import net.deepos.android.http.StringHttpResponseListener;
import net.deepos.android.model.App;

/**
 * 问题反馈
 */
public class AppSetFeedbackActivity extends SecondActivity{
	Context mContext;
	private static final String TAG = "FeedbackActivity";
	private EditText mContentEdit, mContactEdit;
	private TextView mCommit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setFullScreen(this, true);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fileitem);
		mContext = AppSetFeedbackActivity.this;
		initData();
		initView();
	}
	
	protected void onResume() {
		MaMobclickAgent.onResume(mContext);
		super.onResume();
	}

	protected void onPause() {
		MaMobclickAgent.onPause(mContext, "设置-问题反馈");
		super.onPause();
	}
	
	/*
	 * 初始化数据
	 */
	private void initData() {

	}
	/*
	 * 初始化视图组件（non-Javadoc）
	 * @see com.galnovex.approval.SecondActivity#initView()
	 */
	@Override
	protected void initView() {
		super.initView();
		//修改title
		mTitleCenterText.setText(mContext.getResources().getString(com.jalvario.special.R.string.feedback));
		
		//设置提交按钮背景
		mSubmitView.setBackgroundResource(com.jalvario.special.R.drawable.title_right_selector);
		
		//初始化
		mContentEdit = (EditText) findViewById(com.jalvario.special.R.id.content_edit);
		mContactEdit = (EditText) findViewById(com.jalvario.special.R.id.contact_edit);
		
		// Same id as mSubmitView from SecondActivity, so this is the title-bar button relabeled as
		// commit.
		mCommit = (TextView) findViewById(com.jalvario.special.R.id.submit_text);
		mCommit.setText(mContext.getResources().getString(com.jalvario.special.R.string.commit));
		mCommit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				String mTelephone = "";
				String mMail = "";
				
				String mContent = String.valueOf(mContentEdit.getText());
				String mContact = String.valueOf(mContactEdit.getText());
				if (!"".equals(mContact)) {
					if (mContact.contains("@")) {
						mMail = mContact;
					} else {
						mTelephone = mContact;
					}
				}
				
				// Only an exactly empty text is refused; text made only of spaces is still sent.
				if ("".equals(mContent)) {
					showToast("反馈内容不能为空");					
				} else {
					getFeedbackListNet(mTelephone, mMail, mContent);		
				}
			}
		});
	}
	
	/*
	 * 网络层
	 * 请求数据
	 */
	private void getFeedbackListNet(String mobile, String email, String memo) {
		showProgressDialog("提交中，请稍等...");
		
		// Builds the request body from the app name, the sorted contact and the message; when this
		// returns null, no request is posted.
		String reqBusiData = UtilReq.unifyFeedbackReq(App.getApplicationName(mContext),
				"",
				mobile,
				"",
				email,
				memo);
		if (null != reqBusiData) {
			RequestParams params = new RequestParams();
			boolean isDes = false, isEnc = false, isHttps = true;
			// Passes the three flags in this order: DES off, encryption off, HTTPS on.
			params.setDesGZip(isDes, isEnc, isHttps);
			params.setEntityString(reqBusiData);
			HttpResponseListener responseListener = new StringHttpResponseListener() {
				@Override
				public void onStart() {
				}

				@Override
				public void onFinish() {
					// Closes the progress dialog opened at the start of the request.
					removeProgressDialog();
				}

				@Override
				public void onSuccess(int statusCode,String content) {
					// The body arrives Base64-encoded; it is decoded as UTF-8 text and parsed into
					// a BaseResp that carries a code, a description and a success check.
					String json = Base64.decode(content,"UTF-8");	
					BaseResp baseResp = UtilResp.checkVersionResp(json);
					if (baseResp.isSuc()) {
						showToast("谢谢您反馈的问题，已提交成功！");
						finish();
					} else {
						showDialog(baseResp.code, baseResp.desc);
					}
				}

				@Override
				public void onFailure(int statusCode, String content, Throwable error) {
					// The HTTP status code is turned into text and shown together with the failure
					// content.
					showDialog(statusCode + "", content);
				}
			};
			String httpUrl = "https://app.vendor.example/mob_platform/store/productfb";
			UtilHttp.post(mContext, httpUrl, params, responseListener);	
		}	
	}
}
