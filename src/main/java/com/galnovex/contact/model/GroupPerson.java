/*
 * Holds one grouped-contact row (name, function, phone) and makes it Parcelable so it can be
 * passed inside a Parcel.
 */
package com.galnovex.contact.model;

import android.os.Parcel;
import android.os.Parcelable;

public class GroupPerson implements Parcelable {

	public String name;
	public String function;
	public String phone;

	public GroupPerson(String name, String function, String phone) {
		this.name = name;
		this.function = function;
		this.phone = phone;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<GroupPerson> CREATOR = new Creator<GroupPerson>() {

		@Override
		public GroupPerson createFromParcel(Parcel source) {
			// Values are read back in the same order writeToParcel writes them; changing either
			// order alone swaps name, function and phone.
			return new GroupPerson(source.readString(), source.readString(),
					source.readString());
		}

		@Override
		public GroupPerson[] newArray(int size) {
			return new GroupPerson[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(function);
		dest.writeString(phone);

	}

}
