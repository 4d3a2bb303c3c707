/*
 * Data access for LoginUser rows, backed by a new internal-storage DBInsideHelper created for each
 * instance.
 */
package com.galnovex.approval.db.dao;

import android.content.Context;

import com.galnovex.approval.db.DBInsideHelper;
import com.galnovex.approval.model.LoginUser;

import net.deepos.android.db.orm.dao.DBDaoImpl;

/**
 * 
 * 登录用户实例化类(进行了封装)
 */
public class LoginUserDao extends DBDaoImpl<LoginUser> {

	public LoginUserDao(Context context) {
		super(new DBInsideHelper(context), LoginUser.class);
	}
}
