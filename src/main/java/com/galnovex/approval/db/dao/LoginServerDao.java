/*
 * Data access for LoginServer rows on internal storage; every instance creates a fresh
 * DBInsideHelper from the given Context.
 */
package com.galnovex.approval.db.dao;

import android.content.Context;

import com.galnovex.approval.db.DBInsideHelper;
import com.galnovex.approval.model.LoginServer;

import net.deepos.android.db.orm.dao.DBDaoImpl;

/**
 * 
 * 登录服务器实例化类(进行了封装)
 */
public class LoginServerDao extends DBDaoImpl<LoginServer> {

	public LoginServerDao(Context context) {
		super(new DBInsideHelper(context), LoginServer.class);
	}
}
