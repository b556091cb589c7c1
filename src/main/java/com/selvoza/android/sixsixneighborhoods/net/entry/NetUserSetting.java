/*
 * Notification preferences: sound, vibration, two neighbour-message switches and a nested
 * do-not-disturb window. Both classes are Parcelable: NetUserSetting writes its four flags as
 * bytes, then passes notDisturb to Disturb's own writeToParcel, and the reading constructors
 * consume that same sequence.
 */
package com.selvoza.android.sixsixneighborhoods.net.entry;

import android.os.Parcel;
import android.os.Parcelable;

public class NetUserSetting implements Parcelable {

	public boolean soundOn;
	public boolean vibrationOn;
	public boolean neighborChatMessageOn;
	public boolean neighborQuestionMessageOn;
	public Disturb notDisturb = new Disturb();

	protected NetUserSetting(Parcel in) {
		this.soundOn = in.readByte() != 0;
		this.vibrationOn = in.readByte() != 0;
		this.neighborChatMessageOn = in.readByte() != 0;
		this.neighborQuestionMessageOn = in.readByte() != 0;
		// readParcelable finds Disturb.CREATOR through the class loader; if null was written,
		// notDisturb ends up null instead of the default.
		this.notDisturb = (Disturb) in.readParcelable(Disturb.class.getClassLoader());
	}

	public NetUserSetting() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeByte(this.soundOn ? (byte) 1 : (byte) 0);
		dest.writeByte(this.vibrationOn ? (byte) 1 : (byte) 0);
		dest.writeByte(this.neighborChatMessageOn ? (byte) 1 : (byte) 0);
		dest.writeByte(this.neighborQuestionMessageOn ? (byte) 1 : (byte) 0);
		dest.writeParcelable(this.notDisturb, flags);
	}

	public static final Creator<NetUserSetting> CREATOR = new Creator<NetUserSetting>() {
		@Override
		public NetUserSetting createFromParcel(Parcel source) {
			return new NetUserSetting(source);
		}

		@Override
		public NetUserSetting[] newArray(int size) {
			return new NetUserSetting[size];
		}
	};

	/**
	 * A do-not-disturb window: an on flag plus start and end time strings.
	 */
	public static class Disturb implements Parcelable {
		public boolean on;
		public String endTime = "";
		public String startTime = "";

		public Disturb() {
		}

		/**
		 * Reads on, then endTime, then startTime, so endTime comes first, matching writeToParcel;
		 * both sides must keep this order.
		 */
		protected Disturb(Parcel in) {
			this.on = in.readByte() != 0;
			this.endTime = in.readString();
			this.startTime = in.readString();
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeByte(this.on ? (byte) 1 : (byte) 0);
			dest.writeString(this.endTime);
			dest.writeString(this.startTime);
		}

		public static final Creator<Disturb> CREATOR = new Creator<Disturb>() {
			@Override
			public Disturb createFromParcel(Parcel source) {
				return new Disturb(source);
			}

			@Override
			public Disturb[] newArray(int size) {
				return new Disturb[size];
			}
		};
	}
}
