/*
 * Holds one user string annotated for column and JSON, with a private _id row key that has no JSON
 * name.
 */
package com.galnovex.approval.model;

import net.deepos.android.db.orm.annotation.Column;
import net.deepos.android.db.orm.annotation.Id;
import net.deepos.android.db.orm.annotation.Table;
import net.deepos.android.json.annotation.JsonEntity;
import net.deepos.android.json.annotation.JsonProperty;

/**
 * 此页面是用户注册账号信息类
 */
@SuppressWarnings("unused")
@Table(name = "registers")
@JsonEntity(name = "registers")
public class Registers {
	@Column(name = "_id")
	@Id
	private int _id;
	
	@Column(name = "user")
	@JsonProperty(name = "user")
	public String user;
	
	public Registers() {}
	
	/**
	 * Sets only user; _id stays 0.
	 */
	public Registers(String user) {
		this.user = user;
	}
}
