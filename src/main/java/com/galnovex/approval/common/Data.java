/*
 * Plain record of five public string fields, name, version, package name, state and url, with no
 * behavior.
 */
package com.galnovex.approval.common;

public class Data {
	 public String name;
     public String version ; 
     public String packagename;
     public String state;
     public String url;
}
