/*
 * Stores one string under the key "menus" in the private preferences file of the same name; each
 * putMyMenu call replaces the previous value and commits it synchronously.
 */
package com.galnovex.approval.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public class MenuSharedPreferences {
	private Context mContext = null;
	private SharedPreferences.Editor mMenuEditor = null;
	private SharedPreferences mMenuSharedPreferences = null;

	public MenuSharedPreferences(Context context) {
		this.mContext = context;
		this.mMenuSharedPreferences = context.getSharedPreferences("menus", Context.MODE_PRIVATE);
		this.mMenuEditor = this.mMenuSharedPreferences.edit();
	}

	public void putMyMenu(String menu) {
		mMenuEditor.putString("menus", menu);
		mMenuEditor.commit();
	}

	public String getMyMenu() {
		// Returns null, not an empty string, when no menu has been saved yet, so callers must
		// check for null.
		return mMenuSharedPreferences.getString("menus", null);
	}
}
