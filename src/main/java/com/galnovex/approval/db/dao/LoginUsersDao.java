/*
 * Data access for Users rows, using a new DBInsideHelper on internal storage per instance.
 */
package com.galnovex.approval.db.dao;

import android.content.Context;

import com.galnovex.approval.db.DBInsideHelper;
import com.galnovex.approval.model.Users;

import net.deepos.android.db.orm.dao.DBDaoImpl;

public class LoginUsersDao extends DBDaoImpl<Users> {

	public LoginUsersDao(Context context) {
		super(new DBInsideHelper(context), Users.class);
	}
}
