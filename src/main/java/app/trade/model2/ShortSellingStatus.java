/*
 * Represents whether short selling is on, as a name and code pair that Android can parcel. ACTIVE
 * and INACTIVE are shared instances. Equality compares only codes, and the Parcel constructor
 * rebuilds an instance from the same two strings writeToParcel emits.
 */
package app.trade.model2;

import android.os.Parcel;
import android.os.Parcelable;

public class ShortSellingStatus implements Parcelable {
	
	public static ShortSellingStatus ACTIVE = new ShortSellingStatus("Açığa satış aktif", "A");
	public static ShortSellingStatus INACTIVE = new ShortSellingStatus("Açığa satış kapalı", "N");
	
	private String name;
	private String code;

	public ShortSellingStatus(String name, String code) {
		super();
		this.name = name;
		this.code = code;
	}
	
	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}
	
	/**
	 * The lang argument is ignored, and the stored name comes back for every language. toString
	 * relies on this.
	 */
	public String getLabel(int lang) {
		return name;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Compares codes case-insensitively and ignores names. So a status built with code "a" equals
	 * ACTIVE, whatever its name.
	 */
	@Override
	public boolean equals(Object o) {
		return (o instanceof ShortSellingStatus) && ((ShortSellingStatus)o).getCode().equalsIgnoreCase(getCode());
	}

	@Override
	public String toString() {
		return getLabel(0);
	}		

//	 Parcelable Implementation
	
	@Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order, name then code, must match the read order in the Parcel constructor, or
        // the two fields come back swapped.
        dest.writeString(name);
        dest.writeString(code);
    }

	/**
	 * Android uses this creator to rebuild instances and arrays from a Parcel.
	 */
	public static final Parcelable.Creator<ShortSellingStatus> CREATOR = new Parcelable.Creator<ShortSellingStatus>() {
		@Override
		public ShortSellingStatus createFromParcel(Parcel parcel) {
			return new ShortSellingStatus(parcel);
		}
		@Override
		public ShortSellingStatus[] newArray(int size) {
			return new ShortSellingStatus[size];
		}
	};

	public ShortSellingStatus(Parcel i) {
		this.name = i.readString();
		this.code = i.readString();
	}
	
}
