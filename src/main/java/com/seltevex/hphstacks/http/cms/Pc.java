/*
 * Holds one container record as 19 text fields that Gson fills from snake_case JSON keys, and can
 * be written either to an Android Parcel or through Java serialization. Every field is a String
 * with no parsing or validation, and the getters and setters only read and store them.
 * writeToParcel and createFromParcel move the fields in one fixed order, and that order is the
 * only link between them: the parcel holds no field names, so both methods must list the fields
 * identically.
 */
package com.seltevex.hphstacks.http.cms;

import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Pc implements Parcelable, Serializable {

    /**
     * Stays null when the JSON has no container_id key, because Gson leaves fields with absent
     * keys untouched; the same holds for every field below.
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
    @Expose
    @SerializedName("position")
    private String position;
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
    @Expose
    @SerializedName("location")
    private String location;
    /**
     * Kept as text rather than a boolean, so whatever the server sends is stored as is, with no
     * conversion.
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
     * The annotations here are in the reverse order from the fields above; Gson reads them the
     * same way.
     */
    @SerializedName("container_on_tractor_position")
    @Expose
    private String containerOnTractorPosition;

    /**
     * A JSON number under container_size, such as 40, is still accepted, since Gson reads a number
     * into a String field as its text, here "40".
     */
    @SerializedName("container_size")
    @Expose
    private String containerSize;

    /**
     * @return The containerId
     */
    public String getContainerId() {
        return containerId;
    }

    /**
     * @param containerId The container_id
     */
    public void setContainerId(String containerId) {
        // Stores the value as given, null or empty included; no setter in this class checks its
        // input.
        this.containerId = containerId;
    }

    /**
     * @return The isoCode
     */
    public String getIsoCode() {
        return isoCode;
    }

    /**
     * @param isoCode The iso_code
     */
    public void setIsoCode(String isoCode) {
        this.isoCode = isoCode;
    }

    /**
     * @return The seal
     */
    public String getSeal() {
        return seal;
    }

    /**
     * @param seal The seal
     */
    public void setSeal(String seal) {
        this.seal = seal;
    }

    /**
     * @return The position
     */
    public String getPosition() {
        return position;
    }

    /**
     * @param position The position
     */
    public void setPosition(String position) {
        this.position = position;
    }

    /**
     * @return The copino
     */
    public String getCopino() {
        return copino;
    }

    /**
     * @param copino The copino
     */
    public void setCopino(String copino) {
        this.copino = copino;
    }

    /**
     * @return The coparn
     */
    public String getCoparn() {
        return coparn;
    }

    /**
     * @param coparn The coparn
     */
    public void setCoparn(String coparn) {
        this.coparn = coparn;
    }

    /**
     * @return The coreor
     */
    public String getCoreor() {
        return coreor;
    }

    /**
     * @param coreor The coreor
     */
    public void setCoreor(String coreor) {
        this.coreor = coreor;
    }

    /**
     * @return The owner
     */
    public String getOwner() {
        return owner;
    }

    /**
     * @param owner The owner
     */
    public void setOwner(String owner) {
        this.owner = owner;
    }

    /**
     * @return The location
     */
    public String getLocation() {
        return location;
    }

    /**
     * @param location The location
     */
    public void setLocation(String location) {
        this.location = location;
    }

    /**
     * @return The rtgcJobComplete
     */
    public String getRtgcJobComplete() {
        return rtgcJobComplete;
    }

    /**
     * @param rtgcJobComplete The rtgc_job_complete
     */
    public void setRtgcJobComplete(String rtgcJobComplete) {
        this.rtgcJobComplete = rtgcJobComplete;
    }

    /**
     * @return The rtgcMode
     */
    public String getRtgcMode() {
        return rtgcMode;
    }

    /**
     * @param rtgcMode The rtgc_mode
     */
    public void setRtgcMode(String rtgcMode) {
        this.rtgcMode = rtgcMode;
    }

    /**
     * @return The runwayIndicator
     */
    public String getRunwayIndicator() {
        return runwayIndicator;
    }

    /**
     * @param runwayIndicator The runway_indicator
     */
    public void setRunwayIndicator(String runwayIndicator) {
        this.runwayIndicator = runwayIndicator;
    }

    /**
     * @return The rtgcMovingAction
     */
    public String getRtgcMovingAction() {
        return rtgcMovingAction;
    }

    /**
     * @param rtgcMovingAction The rtgc_moving_action
     */
    public void setRtgcMovingAction(String rtgcMovingAction) {
        this.rtgcMovingAction = rtgcMovingAction;
    }

    /**
     * @return The rtgcMovingMode
     */
    public String getRtgcMovingMode() {
        return rtgcMovingMode;
    }

    /**
     * @param rtgcMovingMode The rtgc_moving_mode
     */
    public void setRtgcMovingMode(String rtgcMovingMode) {
        this.rtgcMovingMode = rtgcMovingMode;
    }

    /**
     * @return The rtgcFromLocation
     */
    public String getRtgcFromLocation() {
        return rtgcFromLocation;
    }

    /**
     * @param rtgcFromLocation The rtgc_from_location
     */
    public void setRtgcFromLocation(String rtgcFromLocation) {
        this.rtgcFromLocation = rtgcFromLocation;
    }

    /**
     * @return The rtgcToLocation
     */
    public String getRtgcToLocation() {
        return rtgcToLocation;
    }

    /**
     * @param rtgcToLocation The rtgc_to_location
     */
    public void setRtgcToLocation(String rtgcToLocation) {
        this.rtgcToLocation = rtgcToLocation;
    }

    /**
     * @return The rtgcLocation
     */
    public String getRtgcLocation() {
        return rtgcLocation;
    }

    /**
     * @param rtgcLocation The rtgc_location
     */
    public void setRtgcLocation(String rtgcLocation) {
        this.rtgcLocation = rtgcLocation;
    }

    /**
     * @return The containerOnTractorPosition
     */
    public String getContainerOnTractorPosition() {
        return containerOnTractorPosition;
    }

    /**
     * @param containerOnTractorPosition The container_on_tractor_position
     */
    public void setContainerOnTractorPosition(String containerOnTractorPosition) {
        this.containerOnTractorPosition = containerOnTractorPosition;
    }

    /**
     * @return The container_size
     */
    public String getContainerSize() {
        return containerSize;
    }

    /**
     * @param containerSize The container_size
     */
    public void setContainerSize(String containerSize) {
        this.containerSize = containerSize;
    }

    /**
     * The flags argument i is ignored, so the output is the same for every flag.
     */
    @Override
    public void writeToParcel(android.os.Parcel parcel, int i) {
        // Parcel.writeValue records a type tag before each value, so a null field is written as a
        // null marker and comes back as null.
        parcel.writeValue(containerId);
        parcel.writeValue(isoCode);
        parcel.writeValue(seal);
        parcel.writeValue(position);
        parcel.writeValue(copino);
        parcel.writeValue(coparn);
        parcel.writeValue(coreor);
        parcel.writeValue(owner);
        parcel.writeValue(location);
        parcel.writeValue(rtgcJobComplete);
        parcel.writeValue(rtgcMode);
        parcel.writeValue(runwayIndicator);
        parcel.writeValue(rtgcMovingAction);
        parcel.writeValue(rtgcMovingMode);
        parcel.writeValue(rtgcFromLocation);
        parcel.writeValue(rtgcToLocation);
        parcel.writeValue(rtgcLocation);
        parcel.writeValue(containerOnTractorPosition);
        // containerSize is written last and must also be read last in createFromParcel; a new
        // field has to go at the same position in both methods, or every later field receives
        // another field's value.
        parcel.writeValue(containerSize);
    }

    /**
     * Android rebuilds Pc objects from a Parcel through this static field, which must be named
     * CREATOR.
     */
    public static final Creator<Pc> CREATOR = new Creator<Pc>() {
        @SuppressWarnings({
                "unchecked"
        })
        @Override
        public Pc createFromParcel(android.os.Parcel parcel) {
            // Starts from an empty Pc and assigns the private fields directly, bypassing the
            // setters.
            Pc pc = new Pc();
            // String.class.getClassLoader() is the bootstrap loader, null, which readValue accepts
            // because strings need no class lookup; the cast succeeds for a string or a null
            // marker.
            pc.containerId = ((String) parcel.readValue((String.class.getClassLoader())));
            pc.isoCode = ((String) parcel.readValue((String.class.getClassLoader())));
            pc.seal = ((String) parcel.readValue((String.class.getClassLoader())));
            pc.position = ((String) parcel.readValue((String.class.getClassLoader())));
            pc.copino = ((String) parcel.readValue((String.class.getClassLoader())));
            pc.coparn = ((String) parcel.readValue((String.class.getClassLoader())));
            pc.coreor = ((String) parcel.readValue((String.class.getClassLoader())));
            pc.owner = ((String) parcel.readValue((String.class.getClassLoader())));
            pc.location = ((String) parcel.readValue((String.class.getClassLoader())));
            pc.rtgcJobComplete = ((String) parcel.readValue((String.class.getClassLoader())));
            pc.rtgcMode = ((String) parcel.readValue((String.class.getClassLoader())));
            pc.runwayIndicator = ((String) parcel.readValue((String.class.getClassLoader())));
            pc.rtgcMovingAction = ((String) parcel.readValue((String.class.getClassLoader())));
            pc.rtgcMovingMode = ((String) parcel.readValue((String.class.getClassLoader())));
            pc.rtgcFromLocation = ((String) parcel.readValue((String.class.getClassLoader())));
            pc.rtgcToLocation = ((String) parcel.readValue((String.class.getClassLoader())));
            pc.rtgcLocation = ((String) parcel.readValue((String.class.getClassLoader())));
            pc.containerOnTractorPosition = ((String) parcel.readValue((String.class.getClassLoader())));
            // Reads the last of the 19 values; reading fewer or more than were written would leave
            // the parcel position misaligned for anything that follows.
            pc.containerSize = ((String) parcel.readValue((String.class.getClassLoader())));
            return pc;
        }

        @Override
        public Pc[] newArray(int size) {
            // Returns an array of nulls for Parcel to fill when it reads arrays of Pc.
            return new Pc[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero because no field holds a file descriptor.
        return 0;
    }

}
