/*
 * Data access for Work rows, backed by a DBInsideHelper created from the supplied Context.
 */
package com.galnovex.approval.db.dao;

import android.content.Context;

import com.galnovex.approval.db.DBInsideHelper;
import com.galnovex.approval.model.Work;

import net.deepos.android.db.orm.dao.DBDaoImpl;

public class WorkDao extends DBDaoImpl<Work> {

	public WorkDao(Context context) {
		super(new DBInsideHelper(context), Work.class);
	}
}
