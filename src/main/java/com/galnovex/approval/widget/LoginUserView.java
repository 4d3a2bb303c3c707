/*
 * Empty LinearLayout subclass built from a Context, adding no behavior.
 */
package com.galnovex.approval.widget;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * 登录用户视图
 */
public class LoginUserView extends LinearLayout {
	public LoginUserView(Context context) {
		super(context);
	}
}
