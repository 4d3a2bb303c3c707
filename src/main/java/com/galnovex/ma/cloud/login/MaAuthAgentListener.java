package com.galnovex.ma.cloud.login;

/**类名 MaAuthAgentListener.java<br>
 * 功能描述: 用户验证回调<br> 
 *
 */
public class MaAuthAgentListener {

	private static final String TAG = MaAuthAgentListener.class.getSimpleName();

	/**
	 * 请求开始
	 */
	public void onStart(String url,String request) {
	  
	}
	
	/**
	 * 请求结果完成（无论成功或失败）
	 */
	public void onFinish() {
	    
	}
	
	/**
	 * 请求返回结果
	 * @param statusCode 状态值
	 * @param content 状态对应的提示信息
	 */
	public void onSuccess(int statusCode,String content) {
	    
	}
	
	/**
	 * 访问异常
	 * @param statusCode 状态值
	 * @param content 提示信息
	 * @param error 异常信息
	 */
	public void onFailure(int statusCode,String content, Throwable error) {
	    
	}

}
