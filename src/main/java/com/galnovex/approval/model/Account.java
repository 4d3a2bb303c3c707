/*
 * Pairs an account code with a name, both passed to the constructor.
 */
package com.galnovex.approval.model;

public class Account {
	String accountcode;
	String accountname;

	public Account(String accountcode,String accountname) {
		this.accountcode = accountcode;
		this.accountname = accountname;
	}
}
