package com.galnovex.approval.model;

/**
 * 欢迎页图片信息类
 */
public class WelcomePage {
	private String welcomeUrl;//图片地址
	private String welcomeName;//图片文件名
	private String version;//图片版本

	public String getWelcomeUrl() {
		return welcomeUrl;
	}
	public String getWelcomeName() {
		return welcomeName;
	}
	public void setWelcomeUrl(String welcomeUrl) {
		this.welcomeUrl = welcomeUrl;
	}
	public void setWelcomeName(String welcomeName) {
		this.welcomeName = welcomeName;
	}
	public void setVersion(String version) {
		this.version = version;
	}
}
