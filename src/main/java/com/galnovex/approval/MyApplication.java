/*
 * Application subclass that holds process-wide state: a static current User and three boolean
 * flags with their defaults.
 */
package com.galnovex.approval;

import com.galnovex.approval.model.User;

import net.deepos.android.framework.BaseApplication;

public class MyApplication extends BaseApplication {
	public static User User = null;
	public boolean userPasswordRemember = false;
	
	public boolean ad = false;
	
	public boolean firstStart = true;
	
}
