/*
 * Wraps a single Data value that Gson reads from the "data" JSON key, and carries it through an
 * Android Parcel by passing that one value through writeValue and readValue.
 */
package com.seltevex.hphstacks.http.cms;

import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GateInSlip implements Parcelable {

	@Expose
	@SerializedName("data")
	private Data data;

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	@Override
	public void writeToParcel(android.os.Parcel parcel, int i) {
		parcel.writeValue(data);
	}

	public static final Creator<GateInSlip> CREATOR = new Creator<GateInSlip>() {
		@SuppressWarnings({
				"unchecked"
		})
		@Override
		public GateInSlip createFromParcel(android.os.Parcel parcel) {
			GateInSlip gateInSlip = new GateInSlip();
			// readValue uses Data's class loader to rebuild the value written above; a null data
			// comes back as null.
			gateInSlip.data = ((Data) parcel.readValue((Data.class.getClassLoader())));
			return gateInSlip;
		}

		@Override
		public GateInSlip[] newArray(int size) {
			return new GateInSlip[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}
}
