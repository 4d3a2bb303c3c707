/*
 * Data access for Channels rows; each instance builds its own DBInsideHelper, so it uses internal
 * storage.
 */
package com.galnovex.approval.db.dao;

import android.content.Context;

import com.galnovex.approval.db.DBInsideHelper;
import com.galnovex.approval.model.Channels;

import net.deepos.android.db.orm.dao.DBDaoImpl;

public class ChannelsDao extends DBDaoImpl<Channels> {

	public ChannelsDao(Context context) {
		super(new DBInsideHelper(context), Channels.class);
	}
}
