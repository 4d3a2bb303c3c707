/*
 * Pairs a group title with the GroupPerson rows that ExListAdapter shows beneath it.
 */
package com.galnovex.contact.model;

import java.util.List;

public class Group {
	public String group;
	public List<GroupPerson> list;

	public Group(String group, List<GroupPerson> list) {
		this.group = group;
		this.list = list;
	}
}
