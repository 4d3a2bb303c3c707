package com.galnovex.approval.model;

import android.os.Parcel;
import android.os.Parcelable;

import net.deepos.android.db.orm.annotation.Column;
import net.deepos.android.db.orm.annotation.Id;
import net.deepos.android.db.orm.annotation.Table;
import net.deepos.android.json.annotation.JsonEntity;
import net.deepos.android.json.annotation.JsonProperty;

/**
 * 此页面是登录用户信息类
 */
@SuppressWarnings("unused")
@Table(name = "user")
@JsonEntity(name = "user")
public class User implements Parcelable{
	/**
	 * Private table key; not part of the JSON form.
	 */
	@Column(name = "_id")
	@Id
	private int _id;
	
	@Column(name = "userid")
	@JsonProperty(name = "userid")
	public String userid;
	
	@Column(name = "username")
	@JsonProperty(name = "username")
	public String username;
	
	@Column(name = "opertype")
	@JsonProperty(name = "opertype")
	public String opertype;
	
	@Column(name = "isbatchapprove")
	@JsonProperty(name = "isbatchapprove")
	public String isbatchapprove;
	
	@Column(name = "MCorpCode")
	@JsonProperty(name = "MCorpCode")
	public String MCorpCode; 
	
	@Column(name = "MAccount")
	@JsonProperty(name = "MAccount")
	public String MAccount; 
	
	@Column(name = "MPWD")
	@JsonProperty(name = "MPWD")
	public String MPWD; 
	
	@Column(name = "PrivateKey")
	@JsonProperty(name = "PrivateKey")
	public String PrivateKey; 
	

	@Column(name = "APPControl")
	@JsonProperty(name = "APPControl")
	public String APPControl;
	
	@Column(name = "account")
	@JsonProperty(name = "account")
	public String account;
	
	@Column(name = "accountcode")
	@JsonProperty(name = "accountcode")
	public String accountcode;
	
	@Column(name = "password")
	@JsonProperty(name = "password")
	public String password;

	@Column(name = "accountname")
	@JsonProperty(name = "accountname")
	public String accountname;
	
	@Column(name = "isappuser")
	@JsonProperty(name = "isappuser")
	public String isappuser;
	
	
	public User(String userid, String username, String opertype, String isbatchapprove) {
		this.userid = userid;
		this.username= username;
		this.opertype = opertype;
		this.isbatchapprove = isbatchapprove;
	}
	
	/**
	 * Reads four strings in the order writeToParcel writes them: userid, username, opertype,
	 * isbatchapprove. Changing either side alone puts values in the wrong fields.
	 */
	public User(Parcel dest){
		this.userid = dest.readString();
		this.username= dest.readString();
		this.opertype = dest.readString();
		this.isbatchapprove = dest.readString();
	}
	
	/**
	 * Android looks up a public static field named CREATOR to rebuild instances, so the name and
	 * modifiers must stay.
	 */
	public static final Parcelable.Creator<User> CREATOR	=
		new Parcelable.Creator<User>(){
		/**
		 * Create a new instance from the given Parcel, whose data was
		 * previously written by writeToParcel().
		 *
		 * @param source The Parcel to read the object's data from.
		 * @return Returns a new instance of User.
		 */
		@Override
		public User createFromParcel(Parcel source) {
			// Java evaluates arguments left to right, so the four reads land in userid, username,
			// opertype, isbatchapprove order. Every other field comes back null after a trip
			// through a Parcel.
			return new User(source.readString(), source.readString(), source.readString(), source.readString());
		}
	
		/**
		 * Create a new array of User.
		 *
		 * @param size Size of the array.
		 * @return Returns an array of User, with every entry
		 *         initialized to null.
		 */
		@Override
		public User[] newArray(int size) {
			return new User[size];
		}
		};
	
	public User() {}

	/**
	 * Describe the kinds of special objects contained in this Parcelable's
	 * marshaled representation.
	 *
	 * @return a bitmask indicating the set of special object types marshalled
	 * by the Parcelable.
	 */
	@Override
	public int describeContents() {
		// No file descriptors are written, so no special-content flags.
		return 0;  
	}

	/**
	 * Flatten this object in to a Parcel.
	 *
	 * @param parcel The Parcel in which the object should be written.
	 * @param flag   Additional flags about how the object should be written.
	 */
	@Override
	public void writeToParcel(Parcel parcel, int flag) {
		// Only these four fields are written, and their order must match both readers above.
		// Account, passwords, keys and the other fields are not carried.
		parcel.writeString(this.userid);
		parcel.writeString(this.username);
		parcel.writeString(this.opertype);
		parcel.writeString(this.isbatchapprove);
	}
	
	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getOpertype() {
		return opertype;
	}

	public void setOpertype(String opertype) {
		this.opertype = opertype;
	}

	public String getIsbatchapprove() {
		return isbatchapprove;
	}

	public void setIsbatchapprove(String isbatchapprove) {
		this.isbatchapprove = isbatchapprove;
	}
	
	public String getAccountcode() {
		return accountcode;
	}
	public void setAccountcode(String accountcode) {
		this.accountcode = accountcode;
	}

	public String getAccountname() {
		return accountname;
	}
	public void setAccountname(String accountname) {
		this.accountname = accountname;
	}
	public String getMCorpCode() {
		return MCorpCode;
	}

	public void setMCorpCode(String mCorpCode) {
		MCorpCode = mCorpCode;
	}

	public String getMAccount() {
		return MAccount;
	}

	public void setMAccount(String mAccount) {
		MAccount = mAccount;
	}

	public String getMPWD() {
		return MPWD;
	}

	public void setMPWD(String mPWD) {
		MPWD = mPWD;
	}

	public String getPrivateKey() {
		return PrivateKey;
	}

	public void setPrivateKey(String privateKey) {
		PrivateKey = privateKey;
	}

	public String getAPPControl() {
		return APPControl;
	}

	public void setAPPControl(String aPPControl) {
		APPControl = aPPControl;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}
	 
	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
	public String getIsappuser() {
		return isappuser;
	}

	public void setIsappuser(String isappuser) {
		this.isappuser = isappuser;
	}
	/**
	 * True only when APPControl is exactly "cloud". The check is case-sensitive, and null gives
	 * false.
	 */
	public boolean isCloud(){
		return "cloud".equals(APPControl);
	}
	
	/**
	 * Only the string "1" means batch approval; any other value or null gives false.
	 */
	public boolean isBatch(){
		return "1".equals(isbatchapprove);
	}
	
	
	/**
	 * Only "1" counts as an app user; null or any other value gives false.
	 */
	public boolean isAppUser(){
		return "1".equals(isappuser);	
	}
	
}
