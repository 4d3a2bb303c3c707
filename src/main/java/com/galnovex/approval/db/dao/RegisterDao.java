/*
 * Data access for Registers rows on internal storage, built on a DBInsideHelper created in the
 * constructor.
 */
package com.galnovex.approval.db.dao;

import android.content.Context;

import com.galnovex.approval.db.DBInsideHelper;
import com.galnovex.approval.model.Registers;

import net.deepos.android.db.orm.dao.DBDaoImpl;

/**
 * 
 * 注册实例化类(进行了封装)
 */
public class RegisterDao extends DBDaoImpl<Registers> {

	public RegisterDao(Context context) {
		super(new DBInsideHelper(context), Registers.class);
	}
}
