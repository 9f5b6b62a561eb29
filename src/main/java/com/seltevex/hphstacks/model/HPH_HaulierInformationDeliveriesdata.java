/*
 * Carries one container's delivery details, including hazard and placard entries, as eight strings
 * that Android can pass between components as a Parcelable. Only the container number comes from
 * the String constructor. The others are set only by readFromParcel, when CREATOR rebuilds an
 * object from a parcel.
 */
package com.seltevex.hphstacks.model;

import android.os.Parcel;
import android.os.Parcelable;

public class HPH_HaulierInformationDeliveriesdata implements Parcelable {
	private String ISO_code;
	private String Container_number;
	private String Terminal;
	private String Vessel_open;
	private String Container_status;
	private String Hazardous_items;

	private String IMDG_placards;
	private String Deliveries_date;

	public HPH_HaulierInformationDeliveriesdata(String Container_number) {
		this.Container_number = Container_number;
	}
	public String getContainer_number() {
		return Container_number;
		}
	public String getISO_code() {
		return ISO_code;
		}
	public String getTerminal() {
		return Terminal;
	}
	public String getVessel_open() {
		return Vessel_open;
	}
	public String getContainer_status() {
		return Container_status;
		}

	public String getHazardous_items() {
		return Hazardous_items;
	}

	public String getIMDG_placards() {
		return IMDG_placards;
		}

	public String getDeliveries_date() {
		return Deliveries_date;
	}



	public HPH_HaulierInformationDeliveriesdata(Parcel in) {
		readFromParcel(in);
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest , int flags)
	{
		// The eight writes must keep the order of the eight reads in readFromParcel, because a
		// parcel stores values by position. For example, swapping Terminal and Vessel_open here
		// alone would swap their values after a round trip.
		dest.writeString( Container_number );
		dest.writeString( ISO_code );
		dest.writeString( Terminal );
		dest.writeString( Vessel_open );
		dest.writeString( Container_status	 );
		dest.writeString( Hazardous_items );
		dest.writeString( IMDG_placards );
		dest.writeString( Deliveries_date );


	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

		public HPH_HaulierInformationDeliveriesdata createFromParcel(Parcel in)
		{
			return new HPH_HaulierInformationDeliveriesdata(in);
		}

		public HPH_HaulierInformationDeliveriesdata[] newArray(int size)
		{
			return new HPH_HaulierInformationDeliveriesdata[size];
		}
	};

	private void readFromParcel(Parcel  in) {

		// Reads run in write order, starting with the container number; a field written as null
		// comes back as null.
		Container_number = in.readString();
		ISO_code = in.readString();
		Terminal = in.readString();
		Vessel_open = in.readString();
		Container_status	 = in.readString();


		Hazardous_items		 = in.readString();


		IMDG_placards	 = in.readString();


		Deliveries_date	 = in.readString();



	}

}
