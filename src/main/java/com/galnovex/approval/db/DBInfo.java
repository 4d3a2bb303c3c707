/*
 * Central settings for the app's SQLite database, shared by the internal and SD-card helpers: file
 * name, SD folder, schema version and the model classes handed to the ORM as its table list.
 */
package com.galnovex.approval.db;

import com.galnovex.approval.model.Channels;
import com.galnovex.approval.model.LoginServer;
import com.galnovex.approval.model.LoginUser;
import com.galnovex.approval.model.PopScreen;
import com.galnovex.approval.model.Registers;
import com.galnovex.approval.model.User;
import com.galnovex.approval.model.Users;
import com.galnovex.approval.model.Work;

/**
 * Changing any constant here affects both helpers at once.
 */
public interface DBInfo {
	/** 数据库名称 */
	public static final String DB_NAME = "ma3002.db";
	/** 数据库所在路径 */
	public static final String DB_PATH = "db/db";
	/** 数据库版本号 */
	public static final int DB_VERSION = 3;
	/** 需要创建的表 */
	public static final Class<?>[] tables = new Class<?>[] { 
		User.class, 
		LoginServer.class, 
		Work.class, 
		Users.class,
		Registers.class, 
		Channels.class,
			PopScreen.class,
			LoginUser.class
		};
	
}
