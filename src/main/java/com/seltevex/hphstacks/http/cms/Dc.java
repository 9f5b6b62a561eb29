/*
 * Holds one container entry from the same payload as Cms: nineteen String fields that Gson maps
 * through SerializedName keys, exposed through plain getters and setters. It is Parcelable, so Cms
 * can parcel its dc list, and it is also Serializable. writeToParcel and CREATOR handle the
 * nineteen values in one fixed order, and that order is the only thing tying a parcel slot to a
 * field.
 */
package com.seltevex.hphstacks.http.cms;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * When a Dc goes into a Parcel through writeValue or writeList, the Parcelable path is taken ahead
 * of Serializable, so CREATOR rebuilds it. No serialVersionUID is declared, so Java derives one
 * from the class shape. Adding, removing or retyping a field then makes Dc objects serialized
 * before the change fail to deserialize.
 */
public class Dc implements Parcelable, Serializable {
    /**
     * Every field is a String whatever the JSON type: when Gson reads it, a number such as 40
     * arrives as the text "40", and a missing key leaves null.
     */
    @Expose
    @SerializedName("container_id")
    private String containerId;
    @Expose
    @SerializedName("iso_code")
    private String isoCode;
    @Expose
    @SerializedName("seal")
    private String seal;
    /**
     * position and containerOnTractorPosition are separate slots, each filled only from its own
     * key.
     */
    @Expose
    @SerializedName("position")
    private String position;
    /**
     * copino, coparn and coreor are three independent String slots, read from keys of the same
     * names.
     */
    @Expose
    @SerializedName("copino")
    private String copino;
    @Expose
    @SerializedName("coparn")
    private String coparn;
    @Expose
    @SerializedName("coreor")
    private String coreor;
    @Expose
    @SerializedName("owner")
    private String owner;
    /**
     * location is independent of rtgcLocation below; each comes from its own JSON key.
     */
    @Expose
    @SerializedName("location")
    private String location;
    /**
     * The rtgc fields that follow are stored as received; nothing in this class checks that they
     * agree with one another.
     */
    @Expose
    @SerializedName("rtgc_job_complete")
    private String rtgcJobComplete;
    @Expose
    @SerializedName("rtgc_mode")
    private String rtgcMode;
    @Expose
    @SerializedName("runway_indicator")
    private String runwayIndicator;
    @Expose
    @SerializedName("rtgc_moving_action")
    private String rtgcMovingAction;
    @Expose
    @SerializedName("rtgc_moving_mode")
    private String rtgcMovingMode;
    @Expose
    @SerializedName("rtgc_from_location")
    private String rtgcFromLocation;
    @Expose
    @SerializedName("rtgc_to_location")
    private String rtgcToLocation;
    @Expose
    @SerializedName("rtgc_location")
    private String rtgcLocation;
    /**
     * containerOnTractorPosition and containerSize occupy the last two slots in both parcel
     * methods, so new fields fit most easily after them in both places.
     */
    @Expose
    @SerializedName("container_on_tractor_position")
    private String containerOnTractorPosition;
    @Expose
    @SerializedName("container_size")
    private String containerSize;

    /**
     * 
     * @return
     *     The containerId
     */
    public String getContainerId() {
        // Returns the id exactly as received; this class does not trim or change case.
        return containerId;
    }

    /**
     * 
     * @param containerId
     *     The container_id
     */
    public void setContainerId(String containerId) {
        // Setters only assign the value: no copy, no check, and null is accepted.
        this.containerId = containerId;
    }

    /**
     * 
     * @return
     *     The isoCode
     */
    public String getIsoCode() {
        return isoCode;
    }

    /**
     * 
     * @param isoCode
     *     The iso_code
     */
    public void setIsoCode(String isoCode) {
        this.isoCode = isoCode;
    }

    /**
     * 
     * @return
     *     The seal
     */
    public String getSeal() {
        return seal;
    }

    /**
     * 
     * @param seal
     *     The seal
     */
    public void setSeal(String seal) {
        this.seal = seal;
    }

    /**
     * 
     * @return
     *     The position
     */
    public String getPosition() {
        return position;
    }

    /**
     * 
     * @param position
     *     The position
     */
    public void setPosition(String position) {
        this.position = position;
    }

    /**
     * 
     * @return
     *     The copino
     */
    public String getCopino() {
        return copino;
    }

    /**
     * 
     * @param copino
     *     The copino
     */
    public void setCopino(String copino) {
        this.copino = copino;
    }

    /**
     * 
     * @return
     *     The coparn
     */
    public String getCoparn() {
        return coparn;
    }

    /**
     * 
     * @param coparn
     *     The coparn
     */
    public void setCoparn(String coparn) {
        this.coparn = coparn;
    }

    /**
     * 
     * @return
     *     The coreor
     */
    public String getCoreor() {
        return coreor;
    }

    /**
     * 
     * @param coreor
     *     The coreor
     */
    public void setCoreor(String coreor) {
        this.coreor = coreor;
    }

    /**
     * 
     * @return
     *     The owner
     */
    public String getOwner() {
        return owner;
    }

    /**
     * 
     * @param owner
     *     The owner
     */
    public void setOwner(String owner) {
        this.owner = owner;
    }

    /**
     * 
     * @return
     *     The location
     */
    public String getLocation() {
        return location;
    }

    /**
     * 
     * @param location
     *     The location
     */
    public void setLocation(String location) {
        this.location = location;
    }

    /**
     * 
     * @return
     *     The rtgcJobComplete
     */
    public String getRtgcJobComplete() {
        return rtgcJobComplete;
    }

    /**
     * 
     * @param rtgcJobComplete
     *     The rtgc_job_complete
     */
    public void setRtgcJobComplete(String rtgcJobComplete) {
        this.rtgcJobComplete = rtgcJobComplete;
    }

    /**
     * 
     * @return
     *     The rtgcMode
     */
    public String getRtgcMode() {
        return rtgcMode;
    }

    /**
     * 
     * @param rtgcMode
     *     The rtgc_mode
     */
    public void setRtgcMode(String rtgcMode) {
        this.rtgcMode = rtgcMode;
    }

    /**
     * 
     * @return
     *     The runwayIndicator
     */
    public String getRunwayIndicator() {
        return runwayIndicator;
    }

    /**
     * 
     * @param runwayIndicator
     *     The runway_indicator
     */
    public void setRunwayIndicator(String runwayIndicator) {
        this.runwayIndicator = runwayIndicator;
    }

    /**
     * 
     * @return
     *     The rtgcMovingAction
     */
    public String getRtgcMovingAction() {
        return rtgcMovingAction;
    }

    /**
     * 
     * @param rtgcMovingAction
     *     The rtgc_moving_action
     */
    public void setRtgcMovingAction(String rtgcMovingAction) {
        this.rtgcMovingAction = rtgcMovingAction;
    }

    /**
     * 
     * @return
     *     The rtgcMovingMode
     */
    public String getRtgcMovingMode() {
        return rtgcMovingMode;
    }

    /**
     * 
     * @param rtgcMovingMode
     *     The rtgc_moving_mode
     */
    public void setRtgcMovingMode(String rtgcMovingMode) {
        this.rtgcMovingMode = rtgcMovingMode;
    }

    /**
     * 
     * @return
     *     The rtgcFromLocation
     */
    public String getRtgcFromLocation() {
        return rtgcFromLocation;
    }

    /**
     * 
     * @param rtgcFromLocation
     *     The rtgc_from_location
     */
    public void setRtgcFromLocation(String rtgcFromLocation) {
        this.rtgcFromLocation = rtgcFromLocation;
    }

    /**
     * 
     * @return
     *     The rtgcToLocation
     */
    public String getRtgcToLocation() {
        return rtgcToLocation;
    }

    /**
     * 
     * @param rtgcToLocation
     *     The rtgc_to_location
     */
    public void setRtgcToLocation(String rtgcToLocation) {
        this.rtgcToLocation = rtgcToLocation;
    }

    /**
     * 
     * @return
     *     The rtgcLocation
     */
    public String getRtgcLocation() {
        return rtgcLocation;
    }

    /**
     * 
     * @param rtgcLocation
     *     The rtgc_location
     */
    public void setRtgcLocation(String rtgcLocation) {
        this.rtgcLocation = rtgcLocation;
    }

    /**
     *
     * @return
     *     The containerOnTractorPosition
     */
    public String getContainerOnTractorPosition() {
        return containerOnTractorPosition;
    }

    /**
     *
     * @param containerOnTractorPosition
     *     The container_on_tractor_position
     */
    public void setContainerOnTractorPosition(String containerOnTractorPosition) {
        this.containerOnTractorPosition = containerOnTractorPosition;
    }

    /**
     * Plain accessor like the others; the value is whatever text the JSON held, with no unit or
     * format check.
     */
    public String getContainerSize() {
        return containerSize;
    }

    public void setContainerSize(String containerSize) {
        this.containerSize = containerSize;
    }

    /**
     * Reads nineteen values in the order writeToParcel writes them: the first readValue fills
     * containerId and the tenth fills rtgcJobComplete. Since every slot is a String, swapping two
     * lines would move values between fields without any error.
     */
    public static final Creator<Dc> CREATOR = new Creator<Dc>() {
        @Override
        public Dc createFromParcel(Parcel parcel) {
            // Starts from the default constructor, so a slot read as null leaves its field null.
            Dc dc = new Dc();
            dc.containerId = (String) parcel.readValue(String.class.getClassLoader());
            dc.isoCode = (String) parcel.readValue(String.class.getClassLoader());
            dc.seal = (String) parcel.readValue(String.class.getClassLoader());
            dc.position = (String) parcel.readValue(String.class.getClassLoader());
            dc.copino = (String) parcel.readValue(String.class.getClassLoader());
            dc.coparn = (String) parcel.readValue(String.class.getClassLoader());
            dc.coreor = (String) parcel.readValue(String.class.getClassLoader());
            dc.owner = (String) parcel.readValue(String.class.getClassLoader());
            dc.location = (String) parcel.readValue(String.class.getClassLoader());
            dc.rtgcJobComplete = (String) parcel.readValue(String.class.getClassLoader());
            dc.rtgcMode = (String) parcel.readValue(String.class.getClassLoader());
            dc.runwayIndicator = (String) parcel.readValue(String.class.getClassLoader());
            dc.rtgcMovingAction = (String) parcel.readValue(String.class.getClassLoader());
            dc.rtgcMovingMode = (String) parcel.readValue(String.class.getClassLoader());
            dc.rtgcFromLocation = (String) parcel.readValue(String.class.getClassLoader());
            dc.rtgcToLocation = (String) parcel.readValue(String.class.getClassLoader());
            dc.rtgcLocation = (String) parcel.readValue(String.class.getClassLoader());
            dc.containerOnTractorPosition = (String) parcel.readValue(String.class.getClassLoader());
            dc.containerSize = (String) parcel.readValue(String.class.getClassLoader());
            // Every field has been assigned by this point, possibly to null.
            return dc;
        }

        @Override
        public Dc[] newArray(int i) {
            return new Dc[i];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeValue(containerId);
        out.writeValue(isoCode);
        out.writeValue(seal);
        out.writeValue(position);
        out.writeValue(copino);
        out.writeValue(coparn);
        out.writeValue(coreor);
        out.writeValue(owner);
        out.writeValue(location);
        out.writeValue(rtgcJobComplete);
        out.writeValue(rtgcMode);
        out.writeValue(runwayIndicator);
        out.writeValue(rtgcMovingAction);
        out.writeValue(rtgcMovingMode);
        out.writeValue(rtgcFromLocation);
        out.writeValue(rtgcToLocation);
        out.writeValue(rtgcLocation);
        out.writeValue(containerOnTractorPosition);
        out.writeValue(containerSize);
    }
}
