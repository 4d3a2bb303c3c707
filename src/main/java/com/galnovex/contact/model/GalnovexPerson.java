/*
 * Carries one directory entry (name, department, company, two numbers, email and empnum) and
 * flattens it to and from a Parcel. toString builds the multi-line text that the list adapter
 * copies to the clipboard or sends as a message.
 */
package com.galnovex.contact.model;

import android.os.Parcel;
import android.os.Parcelable;

public class GalnovexPerson implements Parcelable {

	public String name;
	public String dept;
	public String company;
	public String telephone;
	public String phone;
	public String email;
	public String empnum;
	/**
	 * Marks the entry whose action row is expanded in the list. It is not written to the Parcel,
	 * so an unparcelled copy always starts false through the constructor.
	 */
	public boolean isshow;

	public GalnovexPerson(String name, String dept, String company,
			String telephone, String phone, String email, String empnum) {
		this.name = name;
		this.dept = dept;
		this.company = company;
		this.telephone = telephone;
		this.phone = phone;
		this.email = email;
		this.empnum = empnum;
		this.isshow = false;
	}

	@Override
	public String toString() {
		return "姓名：" + name + "\n手机：" + telephone + "\n电话：" + phone + "\n邮箱："
				+ email;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<GalnovexPerson> CREATOR = new Creator<GalnovexPerson>() {

		@Override
		public GalnovexPerson createFromParcel(Parcel source) {
			// The seven reads follow the constructor's parameter order, which matches the write
			// order in writeToParcel; changing one order without the other swaps field values.
			return new GalnovexPerson(source.readString(), source.readString(),
					source.readString(), source.readString(),
					source.readString(), source.readString(),
					source.readString());
		}

		@Override
		public GalnovexPerson[] newArray(int size) {
			return new GalnovexPerson[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(dept);
		dest.writeString(company);
		dest.writeString(telephone);
		dest.writeString(phone);
		dest.writeString(email);
		dest.writeString(empnum);
	}
}
