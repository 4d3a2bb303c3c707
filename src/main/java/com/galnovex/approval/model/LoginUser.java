/*
 * Profile record for a signed-in user, holding ids, name, power, role, type, account, phone,
 * company fields and a photo URL, each annotated with column and JSON names. The photo bytes go to
 * a BLOB column but carry no JSON name. toString joins the user name and power with a comma.
 */
package com.galnovex.approval.model;

import net.deepos.android.db.orm.annotation.Column;
import net.deepos.android.db.orm.annotation.Id;
import net.deepos.android.db.orm.annotation.Table;
import net.deepos.android.json.annotation.JsonEntity;
import net.deepos.android.json.annotation.JsonProperty;

/**
 * 此页面是用户基本信息类
 */
@SuppressWarnings("unused")
@Table(name = "login_user")
@JsonEntity(name = "login_user")
public class LoginUser {
	
	@Column(name = "_id")
	@Id
	private int _id;
	
	@Column(name = "email")
	@JsonProperty(name = "email")
	public String email;
	
	@Column(name = "password")
	@JsonProperty(name = "password")
	public String password;
	
	@Column(name = "usr_id")
	@JsonProperty(name = "usr_id")
	public String usrId;
	
	@Column(name = "usr_name")
	@JsonProperty(name = "usr_name")
	public String usrName;
	
	@Column(name = "usr_power")
	@JsonProperty(name = "usr_power")
	public String usrPower;
	
	@Column(name = "usr_role")
	@JsonProperty(name = "usr_role")
	public String usrRole;
	
	@Column(name = "usr_type")
	@JsonProperty(name = "usr_type")
	public String usrType;
	
	@Column(name = "account")
	@JsonProperty(name = "account")
	public String account;
	
	@Column(name = "phone")
	@JsonProperty(name = "phone")
	public String phone;
	
	@Column(name = "corp_id")
	@JsonProperty(name = "corp_id")
	public String corpId;
	
	@Column(name = "corp_name")
	@JsonProperty(name = "corp_name")
	public String corpName;
		
	@Column(name = "photo_url")
	@JsonProperty(name = "photo_url")
	public String photoUrl;
	
	/**
	 * Has no JSON property, unlike the text fields beside it.
	 */
	@Column(name = "photo", type = "BLOB")
	public byte[] photo;
	
	/**
	 * Example: usrName "A" and usrPower "2" give "A,2"; a null part appears as "null".
	 */
	@Override
	public String toString() {
		return usrName+","+usrPower;
	}
	
	public LoginUser() {}
	
	/**
	 * Leaves email, password, power, role, type, photoUrl and photo unset.
	 */
	public LoginUser(String usrId, String usrName, String account, String phone, String corpId, String corpName) {
		this.usrId = usrId;
		this.usrName = usrName;
		this.account = account;
		this.phone = phone;
		this.corpId = corpId;
		this.corpName = corpName;
	}
}
