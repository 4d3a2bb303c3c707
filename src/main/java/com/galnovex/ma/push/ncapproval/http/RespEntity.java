/*
 * Plain holder for the flag and desc strings that JsonUtil reads from a reply.
 */
package com.galnovex.ma.push.ncapproval.http;

public class RespEntity {
	public String flag;
	public String desc;
}
