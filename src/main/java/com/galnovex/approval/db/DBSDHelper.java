/*
 * Same database settings as DBInsideHelper, but given to SDDBHelper together with the DB_PATH
 * folder.
 */
package com.galnovex.approval.db;

import android.content.Context;

import net.deepos.android.db.orm.SDDBHelper;

/**
 * SD卡上的数据库
 *
 */
public class DBSDHelper extends SDDBHelper implements DBInfo {

	public DBSDHelper(Context context) {
		super(context, DB_PATH, DB_NAME, null, DB_VERSION, tables);
	}

}
