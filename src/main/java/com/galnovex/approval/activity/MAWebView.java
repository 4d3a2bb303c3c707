/*
 * Shows the function-introduction page in a WebView, loading the URL from UtilData.getIntroUrl and
 * keeping followed links inside the same view. onResume and onPause report to MaMobclickAgent, and
 * the pause call tags the page "设置-功能介绍".
 */
package com.galnovex.approval.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalvario.special.R;
import com.galnovex.approval.SecondActivity;
import com.galnovex.approval.common.UtilData;
import com.galnovex.ma.platform.modul.analytics.MaMobclickAgent;

/**
 * 功能 : 加载WEB界面
 */
public class MAWebView extends SecondActivity {
    private static final String TAG = "MAWebView";
    Context mContext;

	private WebView mWebView; 
	private String url ="";

    @Override 
    protected void onCreate(Bundle savedInstanceState) { 
    	setFullScreen(this, true);
        super.onCreate(savedInstanceState); 
        setContentView(R.layout.ma_webview); 
    	mContext=MAWebView.this;
    	initData();
    	initView();
    } 

    @Override 
	protected void onResume() { 
    	MaMobclickAgent.onResume(mContext);
    	super.onResume(); 
	}
    
    @Override 
	protected void onPause() { 
    	MaMobclickAgent.onPause(mContext, "设置-功能介绍" );
    	super.onPause(); 
	}
    
    private void initData() {
    }
    
	@Override
	protected void initView() {
		super.initView();
		mTitleCenterText.setText(mContext.getResources().getString(R.string.function_introduce));  // 功能介绍
		// Both submit buttons from the base title bar are hidden, since this page has nothing to
		// submit.
		mSubmitView.setVisibility(View.GONE);
		mSubmitSaveView.setVisibility(View.GONE);
		
        mWebView = (WebView) findViewById(R.id.webview); 
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY); 

        //设置 WebView 属性，能够执行 JavaScript 脚本   
        mWebView.getSettings().setJavaScriptEnabled(true);
        //设置Webview支持缩放
        mWebView.getSettings().setBuiltInZoomControls(true);        
       
        // getUrl fills the url field, and it must run before loadUrl reads that field.
        getUrl();  // 获取URL
        mWebView.loadUrl(url);
		
        //设置 Web 视图   
        mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link here and returning true keeps navigation in this WebView rather
				// than handing the URL to another app.
				view.loadUrl(url);
				//如果不需要其他对点击链接事件的处理返回true，否则返回false
				return true;
			}  
			@Override
			public void onPageFinished(WebView view, String url) {
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// The toast appends the WebView's error description on a new line.
				showToast("加载失败！\n"+description);
			}
        });  
	}
	
	// 获取URL
	private void getUrl(){
		url=UtilData.getIntroUrl(mContext);
	}
}
