/*
 * Holds eight string fields set once by the constructor, with getters for each and no setters.
 * Instances travel between components through Android's Parcel, using a CREATOR that rebuilds them
 * from a Parcel. writeToParcel and readFromParcel handle the fields in the same fixed order, and
 * that order is what lets the data be read back correctly.
 */
package com.seltevex.hphstacks.model;

import android.os.Parcel;
import android.os.Parcelable;

public class HPH_Followdata implements Parcelable {
    private String description;
    private String email_notification;
    private String email_notification_email;
    private String notification_id;
    private String notification_type;
    private String push_notification;
    private String id;
    private String notification_count;

    /**
     * The parameter email_notifications fills the field email_notification. Arguments are stored
     * as given, nulls included.
     */
    public HPH_Followdata(String description, String email_notifications, String email_notification_email, String notification_id, String notification_type, String push_notification, String id, String notification_count) {
        this.description = description;
        this.email_notification = email_notifications;
        this.email_notification_email = email_notification_email;
        this.notification_id = notification_id;
        this.notification_type = notification_type;
        this.push_notification = push_notification;
        this.id = id;
        this.notification_count = notification_count;
    }



    public String getdescription() {
        return description;
    }
    public String getemail_notification() {
        return email_notification;
    }
    public String getemail_notification_email() {
        return email_notification_email;
    }
    public String getnotification_id() {
        return notification_id;
    }
    public String getnotification_type() {
        return notification_type;
    }
    public String getpush_notification() {
        return push_notification;
    }
    public String getid() {
        return id;
    }
    public String getnotification_count() {
        return notification_count;
    }



    /**
     * Used by CREATOR. Fields are filled only by reading the Parcel in the order writeToParcel
     * wrote them.
     */
    public HPH_Followdata(Parcel p) {
        readFromParcel(p);
    }

    @Override
    public int describeContents() {
        // Zero means the flattened form contains no file descriptors.
        return 0;
    }

    public static final Creator CREATOR = new Creator() {

        @Override
        public HPH_Followdata createFromParcel(Parcel source) {
            return new HPH_Followdata(source);
        }

        @Override
        public HPH_Followdata[] newArray(int size) {
            return new HPH_Followdata[size];
        }
    };

    /**
     * The write order must match readFromParcel exactly. Swapping any two lines in one method but
     * not the other would silently put values into the wrong fields. writeString also accepts
     * null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(description);
        dest.writeString(email_notification);
        dest.writeString(email_notification_email);
        dest.writeString(notification_id);
        dest.writeString(notification_type);
        dest.writeString(push_notification);
        dest.writeString(id);
        dest.writeString(notification_count);

    }

    /**
     * readString returns null wherever a null was written, so getters may return null after a
     * round trip.
     */
    private void readFromParcel(Parcel source) {
        description = source.readString();
        email_notification = source.readString();
        email_notification_email = source.readString();
        notification_id = source.readString();
        notification_type = source.readString();
        push_notification = source.readString();
        id = source.readString();
        notification_count = source.readString();

    }
}
