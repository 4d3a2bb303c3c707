/*
 * Describes an app release record, with column and JSON names given by annotations on each field.
 * Every field is a string except a boolean force flag and a list of channel entries. The nested
 * Channel class carries the same paired annotations for each channel's key, name, URL, show number
 * and destination.
 */
package com.galnovex.approval.model;

import java.util.List;

import net.deepos.android.db.orm.annotation.Column;
import net.deepos.android.db.orm.annotation.Id;
import net.deepos.android.db.orm.annotation.Table;
import net.deepos.android.json.annotation.JsonEntity;
import net.deepos.android.json.annotation.JsonProperty;

@SuppressWarnings("unused")
@Table(name = "app_version")
@JsonEntity(name = "app_version")
public class AppVersion {
	@Column(name = "_id")
	@Id
	private int _id;
	
	@Column(name = "version")
	@JsonProperty(name = "version")
	public String versionName;
	
	@Column(name = "version_code")
	@JsonProperty(name = "version_code")
	public String versionCode;
	
	@Column(name = "url")
	@JsonProperty(name = "url")
	public String url;
	
	@Column(name = "app_key")
	@JsonProperty(name = "app_key")
	public String appKey;
	
	@Column(name = "time")
	@JsonProperty(name = "time")
	public String time;
	
	@Column(name = "content")
	@JsonProperty(name = "content")
	public String content;
	
	@Column(name = "sys_plat")
	@JsonProperty(name = "sys_plat")
	public String sysPlat;
	
	@Column(name = "corp_id")
	@JsonProperty(name = "corp_id")
	public String corpId;
	
	@Column(name = "size")
	@JsonProperty(name = "size")
	public String size;
	
	/**
	 * Initialised to false, and it keeps that value until something assigns it.
	 */
	@Column(name = "is_force")
	@JsonProperty(name = "is_force")
	public boolean isForce = false;
	
	@Column(name = "channels")
	@JsonProperty(name = "channels")
	public List<Channel> channels;
	
	/**
	 * Inner, non-static class, so each Channel instance is tied to an enclosing AppVersion object.
	 */
	@Table(name = "channel")
	@JsonEntity(name = "channel")
	class Channel {
		@Column(name = "channel_key")
		@JsonProperty(name = "channel_key")
		public String channelKey;
		
		@Column(name = "channel_name")
		@JsonProperty(name = "channel_name")
		public String channelName;
		
		@Column(name = "channel_url")
		@JsonProperty(name = "channel_url")
		public String channelUrl;
		
		@Column(name = "show_no")
		@JsonProperty(name = "show_no")
		public String showNo;
		
		@Column(name = "destination")
		@JsonProperty(name = "destination")
		public String destination;
	}
}
