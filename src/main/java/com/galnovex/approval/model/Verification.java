/*
 * Holds a captcha flag and a captcha code as strings, both null until their setters run.
 */
package com.galnovex.approval.model;

/**
 * 此页面是验证码信息类
 */
public class Verification {
	private String iscaptcha;//是否验证
	private String captcha;//验证码

	public String getIscaptcha() {
		return iscaptcha;
	}

	public void setIscaptcha(String iscaptcha) {
		this.iscaptcha = iscaptcha;
	}

	public String getCaptcha() {
		return captcha;
	}

	public void setCaptcha(String captcha) {
		this.captcha = captcha;
	}
}
