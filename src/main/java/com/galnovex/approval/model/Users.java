/*
 * Same shape as Registers, a user string plus a private _id key, but under its own table and JSON
 * entity name.
 */
package com.galnovex.approval.model;

import net.deepos.android.db.orm.annotation.Column;
import net.deepos.android.db.orm.annotation.Id;
import net.deepos.android.db.orm.annotation.Table;
import net.deepos.android.json.annotation.JsonEntity;
import net.deepos.android.json.annotation.JsonProperty;

/**
 * 此页面是用户账户信息类
 */
@SuppressWarnings("unused")
@Table(name = "users")
@JsonEntity(name = "users")
public class Users {
	@Column(name = "_id")
	@Id
	private int _id;
	
	@Column(name = "user")
	@JsonProperty(name = "user")
	public String user;

	public Users() {}
	
	/**
	 * Sets only user, leaving _id at 0.
	 */
	public Users(String user) {
		this.user = user;
	}
}
