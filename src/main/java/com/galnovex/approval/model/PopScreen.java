/*
 * Contact card record with a URL, name, company, section, employee number and two phone fields,
 * all strings annotated with column and JSON names.
 */
package com.galnovex.approval.model;

import net.deepos.android.db.orm.annotation.Column;
import net.deepos.android.db.orm.annotation.Id;
import net.deepos.android.db.orm.annotation.Table;
import net.deepos.android.json.annotation.JsonEntity;
import net.deepos.android.json.annotation.JsonProperty;

@SuppressWarnings("unused")
@Table(name = "popscreen")
@JsonEntity(name = "popscreen")
public class PopScreen {
	/**
	 * Public row key without a JSON name; neither constructor sets it, so it stays 0 until
	 * something assigns it.
	 */
	@Column(name = "_id")
	@Id
	public int _id;
	
	@Column(name = "phonenum")
	@JsonProperty(name = "phonenum")
	public String phonenum;
	
	@Column(name = "url")
	@JsonProperty(name = "url")
	public String url;
	
	@Column(name = "name")
	@JsonProperty(name = "name")
	public String name;
	
	@Column(name = "crpname")
	@JsonProperty(name = "crpname")
	public String crpname;
	
	@Column(name = "sectionname")
	@JsonProperty(name = "sectionname")
	public String sectionname;
	
	@Column(name = "empnum")
	@JsonProperty(name = "empnum")
	public String empnum;
	
	@Column(name = "phone")
	@JsonProperty(name = "phone")
	public String phone;
	
	public PopScreen(){}
	
	/**
	 * Parameter order (url, name, crpname, sectionname, phonenum, empnum, phone) differs from the
	 * field order, so callers must pass phonenum fifth, not first.
	 */
	public PopScreen(String url, String name, String crpname, String sectionname, String phonenum,
					 String empnum, String phone) {
		this.phonenum = phonenum;
		this.url = url;
		this.name = name;
		this.crpname = crpname;
		this.sectionname = sectionname;
		this.empnum = empnum;
		this.phone = phone;
	}
}
