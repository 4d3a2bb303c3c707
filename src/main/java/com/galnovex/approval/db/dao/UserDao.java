/*
 * Data access for User rows; the constructor creates a DBInsideHelper, so reads and writes hit
 * internal storage.
 */
package com.galnovex.approval.db.dao;

import android.content.Context;

import com.galnovex.approval.db.DBInsideHelper;
import com.galnovex.approval.model.User;

import net.deepos.android.db.orm.dao.DBDaoImpl;

/**
 * 
 * 用户实例化类(进行了封装)
 */
public class UserDao extends DBDaoImpl<User> {

	public UserDao(Context context) {
		super(new DBInsideHelper(context), User.class);
	}
}
