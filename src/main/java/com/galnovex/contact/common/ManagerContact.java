/*
 * Checks the device contacts provider for a phone row whose number and display name both match the
 * given values exactly.
 */
package com.galnovex.contact.common;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;

public class ManagerContact {
	/**
	 * 返回 true 表示通讯录中没有该号码和姓名的联系人
	 */
	public boolean getContactPeople(Context context, String number,
			String name) {
		ContentResolver mContentResolver = context.getContentResolver();
		String[] projections = { Phone._ID, Phone.NUMBER, Phone.DISPLAY_NAME };
		Cursor cursor = mContentResolver
				.query(Phone.CONTENT_URI, projections,
						Phone.NUMBER + "=? and " + Phone.DISPLAY_NAME + "=? ",
						new String[] { number, name }, "");
		int count = cursor.getCount();
		// Only the row count is needed, so the cursor is closed before the result is decided.
		cursor.close();
		if (count == 0) {
			return true;
		}
		return false;
	}
}
