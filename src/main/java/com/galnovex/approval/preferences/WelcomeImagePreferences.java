/*
 * Persists one "version" string in the private preferences file "welcomeimage", separate from
 * WELCOME_IMAGE_VERSION in the "ncmobileapproval" file, so writing one does not update the other.
 */
package com.galnovex.approval.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public class WelcomeImagePreferences {
	private Context mContext = null;
	private SharedPreferences.Editor mMenuEditor = null;
	private SharedPreferences mMenuSharedPreferences = null;

	public WelcomeImagePreferences(Context context) {
		this.mContext = context;
		this.mMenuSharedPreferences = context.getSharedPreferences("welcomeimage", Context.MODE_PRIVATE);
		this.mMenuEditor = this.mMenuSharedPreferences.edit();
	}

	public void putVersion(String version) {
		mMenuEditor.putString("version", version);
		mMenuEditor.commit();
	}

	public String getVersion() {
		// Returns null until putVersion is first called, unlike the empty-string defaults in the
		// other settings file.
		return mMenuSharedPreferences.getString("version", null);
	}
}
