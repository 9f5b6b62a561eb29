/*
 * Holds one vessel's schedule and port details as twenty-one strings, including times, dates,
 * tonnage and length, and makes them Parcelable so they can travel between Android components. The
 * String constructor fills only the vessel name. The other twenty fields are set only by
 * readFromParcel, reached through CREATOR and the Parcel constructor, and are read back through
 * the getters. Values that look numeric, such as tonnage and length, are kept as text and never
 * parsed here.
 */
package com.seltevex.hphstacks.model;

import android.os.Parcel;
import android.os.Parcelable;

public class HPH_Shippingdata implements Parcelable {
    /**
     * Each field is a raw string whose format nothing here checks; unset fields are null.
     */
    private String Vessel_name;

    private String Terminal;
    private String Terminal_place;
    private String ETA_time;
    private String ETA_date;
    private String Currently_port;
     private String Shipping_agent;
    private String Gross_Tonnage;
    private String Overall_Length;
    private String Last_port;
    private String Next_port;
    private String Nationality;
    private String Previous_vessel_name;
    private String Name_change;
    private String Departures_time;
    private String Departures_date;
    private String Closing_time;
    private String Closing_date;
    private String Closing_time_confirmed;
    private String Commence_date;
    private String Rotation_number;

    public HPH_Shippingdata(String Vessel_name) {
        this.Vessel_name = Vessel_name;
    }
    public String getVessel_name() {
        return Vessel_name;
    }
    public String getTerminal() {
        return Terminal;
    }
    public String getTerminal_place() {
        return Terminal_place;
    }

    public String getETA_time() {
        return ETA_time;
    }
    public String getETA_date() {
        return ETA_date;
    }
    public String getCurrently_port() {
        return Currently_port;
    }
    public String getShipping_agent() {
        return Shipping_agent;
    }

    public String getGross_Tonnage() {
        return Gross_Tonnage;
    }
    public String getOverall_Length() {
        return Overall_Length;
    }
    public String getLast_port() {
        return Last_port;
    }

    public String getNext_port() {
        return Next_port;
    }
    public String getNationality() {
        return Nationality;
    }
    public String getPrevious_vessel_name() {
        return Previous_vessel_name;
    }
    public String getName_change() {
        return Name_change;
    }
    public String getDepartures_time() {
        return Departures_time;
    }

    public String getDepartures_date() {
        return Departures_date;
    }
    public String getClosing_time() {
        return Closing_time;
    }

    public String getClosing_date() {
        return Closing_date;
    }
    public String getClosing_time_confirmed() {
        return Closing_time_confirmed;
    }

    public String getCommence_date() {
        return Commence_date;
    }

    public String getRotation_number() {
        return Rotation_number;
    }

    /**
     * CREATOR uses this constructor. It delegates to readFromParcel so the field order is kept in
     * one place, next to writeToParcel.
     */
    public HPH_Shippingdata(Parcel in) {
        readFromParcel(in);
    }

    @Override
	public int describeContents()
	{
		// No file descriptors are flattened, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest , int flags)
	{
		// The parcel holds no field names, only a sequence of twenty-one strings that
		// readFromParcel consumes in exactly this order. A new field must be added at the same
		// position in both methods. Inserting one after Vessel_name here alone would make the
		// reader put it into Terminal, and Terminal's value into Terminal_place.
		dest.writeString( Vessel_name );
		dest.writeString( Terminal );
		dest.writeString( Terminal_place );
        dest.writeString(ETA_time  );
        dest.writeString( ETA_date );
        dest.writeString( Currently_port );
        dest.writeString( Shipping_agent );
        dest.writeString( Gross_Tonnage );
        dest.writeString( Overall_Length );
        dest.writeString( Last_port );
        dest.writeString( Next_port );

         dest.writeString( Nationality );
        dest.writeString( Previous_vessel_name );
        dest.writeString( Name_change );
        dest.writeString( Departures_time );
        dest.writeString( Departures_date );
        dest.writeString( Closing_time );
        dest.writeString( Closing_date );
        dest.writeString( Closing_time_confirmed );
        dest.writeString( Commence_date );
        dest.writeString( Rotation_number );


    }

    /**
     * Android calls createFromParcel to rebuild one object and newArray to allocate an array of
     * the given size, whose slots start out null.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

		public HPH_Shippingdata createFromParcel(Parcel in)
		{
			return new HPH_Shippingdata(in);
		}

		public HPH_Shippingdata[] newArray(int size)
		{
			return new HPH_Shippingdata[size];
		}
	};

	private void readFromParcel(Parcel  in) {

        // Reads mirror the writes one for one; a string written as null is returned as null, so
        // absent values survive a round trip unchanged.
        Vessel_name = in.readString();
        Terminal = in.readString();
        Terminal_place = in.readString();
        ETA_time = in.readString();
        ETA_date   = in.readString();

        Currently_port   = in.readString();


        Shipping_agent = in.readString();
        Gross_Tonnage  = in.readString();
        Overall_Length = in.readString();
        Last_port  = in.readString();
        Next_port  = in.readString();


        Nationality	= in.readString();
        Previous_vessel_name	= in.readString();
        Name_change	= in.readString();
        Departures_time	= in.readString();
        Departures_date	= in.readString();


        Closing_time	= in.readString();
        Closing_date	= in.readString();
        Closing_time_confirmed	= in.readString();
        Commence_date	= in.readString();
        Rotation_number	= in.readString();




	}

}
