/*
 * Record of a channel with a numeric channel value, a flag, an order number and a name, each
 * annotated with matching column and JSON names.
 */
package com.galnovex.approval.model;

import net.deepos.android.db.orm.annotation.Column;
import net.deepos.android.db.orm.annotation.Id;
import net.deepos.android.db.orm.annotation.Table;
import net.deepos.android.json.annotation.JsonEntity;
import net.deepos.android.json.annotation.JsonProperty;

/**
 * 此页面是审批流默认的长链接服务信息类
 */

@SuppressWarnings("unused")
@Table(name = "channels")
@JsonEntity(name = "Channels")
public class Channels {
	/**
	 * Public here and without a JSON annotation, so it serves only as the row key.
	 */
	@Column(name = "_id")
	@Id
	public int _id;
	
	@Column(name = "channel")
	@JsonProperty(name = "channel")
	public int channel;
	
	@Column(name = "flag")
	@JsonProperty(name = "flag")
	public String flag;
	
	@Column(name = "ordernum")
	@JsonProperty(name = "ordernum")
	public int ordernum;
	
	@Column(name = "channelname")
	@JsonProperty(name = "channelname")
	public String channelname;

	public Channels() {}
	
	/**
	 * Sets every field except _id, which is left at 0.
	 */
	public Channels(int channel, String flag, int ordernum, String channelname) {
		this.channel = channel;
		this.flag = flag;
		this.ordernum = ordernum;
		this.channelname = channelname;
	}
}
