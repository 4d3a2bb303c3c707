/*
 * Stores a server entry with ip, port, server and description strings, each annotated with column
 * and JSON names; toString returns only the server field.
 */
package com.galnovex.approval.model;

import net.deepos.android.db.orm.annotation.Column;
import net.deepos.android.db.orm.annotation.Id;
import net.deepos.android.db.orm.annotation.Table;
import net.deepos.android.json.annotation.JsonEntity;
import net.deepos.android.json.annotation.JsonProperty;

@SuppressWarnings("unused")
@Table(name = "login_server")
@JsonEntity(name = "login_server")
public class LoginServer {
	
	@Column(name = "_id")
	@Id
	private int _id;
	
	@Column(name = "server")
	@JsonProperty(name = "server")
	public String server;
	
	@Column(name = "ip")
	@JsonProperty(name = "ip")
	public String ip;
	
	@Column(name = "port")
	@JsonProperty(name = "port")
	public String port;
	
	@Column(name = "desc")
	@JsonProperty(name = "desc")
	public String desc;
	
	/**
	 * Returns server alone, which is null when only the no-argument constructor ran and nothing
	 * set it.
	 */
	@Override
	public String toString() {
		return server;
	}
	
	public LoginServer() {}
	
	public LoginServer(String server) {
		this.server = server;
	}
	
	/**
	 * Argument order is ip, port, server, desc, which differs from the order the fields are
	 * declared in.
	 */
	public LoginServer(String ip, String port, String server, String desc) {
		this.ip = ip;
		this.port = port;
		this.server = server;
		this.desc = desc;
	}

	public void setServer(String server) {
		this.server = server;
	}
}
