/*
 * Data access for PopScreen rows through the internal database; a new DBInsideHelper is made per
 * instance.
 */
package com.galnovex.approval.db.dao;

import android.content.Context;

import com.galnovex.approval.db.DBInsideHelper;
import com.galnovex.approval.model.PopScreen;

import net.deepos.android.db.orm.dao.DBDaoImpl;

public class PopScreenDao extends DBDaoImpl<PopScreen>{
    
	public PopScreenDao(Context context) {
		super(new DBInsideHelper(context), PopScreen.class);
	}
	
}
