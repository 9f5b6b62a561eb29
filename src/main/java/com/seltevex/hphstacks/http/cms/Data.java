package com.seltevex.hphstacks.http.cms;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The "data" object of the gate-in slip reply: the reply's message and the slip itself (cms).
 * Parcelable like Cms, which it carries, so GateInSlip can write it with Parcel.writeValue.
 */
public class Data implements Parcelable {

    @Expose
    @SerializedName("message")
    private String message;
    @Expose
    @SerializedName("cms")
    private Cms cms;

    /**
     *
     * @return
     * The message
     */
    public String getMessage() {
        return message;
    }

    /**
     *
     * @return
     * The cms
     */
    public Cms getCms() {
        return cms;
    }

    /**
     * Reads in the order writeToParcel writes: message, cms.
     */
    public static final Creator<Data> CREATOR = new Creator<Data>() {
        @Override
        public Data createFromParcel(Parcel parcel) {
            Data data = new Data();
            data.message = (String) parcel.readValue(String.class.getClassLoader());
            data.cms = (Cms) parcel.readValue(Cms.class.getClassLoader());
            return data;
        }

        @Override
        public Data[] newArray(int size) {
            return new Data[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeValue(message);
        out.writeValue(cms);
    }
}
