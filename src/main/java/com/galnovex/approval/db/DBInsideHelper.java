/*
 * Connects the ORM's DBHelper to the internal-storage database described by the DBInfo constants.
 */
package com.galnovex.approval.db;

import android.content.Context;

import net.deepos.android.db.orm.DBHelper;

/**
 * 数据库
 * 
 */
public class DBInsideHelper extends DBHelper implements DBInfo {

	public DBInsideHelper(Context context) {
		super(context, DBInfo.DB_NAME, null, DBInfo.DB_VERSION, DBInfo.tables);
	}
	
}
