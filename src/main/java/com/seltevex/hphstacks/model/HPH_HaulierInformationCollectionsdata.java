/*
 * Carries one container's collection details as ten strings and lets Android pass it between
 * components as a Parcelable. The String constructor sets only the container number. There are no
 * setters, so the other nine fields stay null until readFromParcel fills them, reached through
 * CREATOR and the Parcel constructor. writeToParcel and readFromParcel work as a pair and must
 * list the fields in the same order.
 */
package com.seltevex.hphstacks.model;

import android.os.Parcel;
import android.os.Parcelable;

public class HPH_HaulierInformationCollectionsdata implements Parcelable {
	private String ISO_code;
	private String Container_number;
	private String Released;
	private String Location;
	private String Total_zone_moves;
	private String THA_count;
	private String ETA_time;
	private String ETD_time;
	private String Discharge_time;
	private String Collections_date;


	public HPH_HaulierInformationCollectionsdata(String Container_number) {
		this.Container_number = Container_number;
	}
	public String getContainer_number() {
		return Container_number;
		}
	public String getISO_code() {
		return ISO_code;
		}
	public String getReleased() {
		return Released;
	}
	public String getLocation() {
		return Location;
	}
	public String getTotal_zone_moves() {
		return Total_zone_moves;
	}
	public String getTHA_count() {
		return THA_count;
		}

	public String getETA_time() {
		return ETA_time;
	}

	public String getETD_time() {
		return ETD_time;
		}

	public String getDischarge_time() {
		return Discharge_time;
	}
	public String getCollections_date() {
		return Collections_date;
	}


	public HPH_HaulierInformationCollectionsdata(Parcel in) {
		readFromParcel(in);
	}

	@Override
	public int describeContents()
	{
		// Zero means the parcel holds no file descriptors or other special objects.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest , int flags)
	{
		// Fields are written by position with no names. Adding, removing or reordering one here
		// needs the same change in readFromParcel, or every later value lands in the wrong field.
		// Null fields are written, and read back as null.
		dest.writeString( Container_number );
		dest.writeString( ISO_code );
		dest.writeString( Released );
		dest.writeString( Location );
		dest.writeString( Total_zone_moves );
		dest.writeString(THA_count  );
		dest.writeString( ETA_time );
		dest.writeString( ETD_time );
		dest.writeString( Discharge_time );
		dest.writeString( Collections_date );


	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

		public HPH_HaulierInformationCollectionsdata createFromParcel(Parcel in)
		{
			return new HPH_HaulierInformationCollectionsdata(in);
		}

		public HPH_HaulierInformationCollectionsdata[] newArray(int size)
		{
			return new HPH_HaulierInformationCollectionsdata[size];
		}
	};

	private void readFromParcel(Parcel  in) {

		Container_number = in.readString();
		ISO_code = in.readString();
		Released = in.readString();
		Location = in.readString();
		Total_zone_moves	 = in.readString();
		THA_count = in.readString();
		ETA_time	 = in.readString();
		ETD_time	 = in.readString();
		Discharge_time	 = in.readString();
		Collections_date	 = in.readString();


	}

}
