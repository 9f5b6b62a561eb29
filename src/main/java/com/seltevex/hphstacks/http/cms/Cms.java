/*
 * Holds one JSON record that Gson maps through its SerializedName keys, with nested dc and pc
 * lists, and is Parcelable so it can travel in Intents and Bundles. writeToParcel and CREATOR walk
 * the nine fields in the same order. A field added to one must be added at the same position in
 * the other, or every later value lands in the wrong field.
 */
package com.seltevex.hphstacks.http.cms;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Cms implements Parcelable {

    @Expose
    @SerializedName("driver")
    private String driver;
    @Expose
    @SerializedName("company")
    private String company;
    @Expose
    @SerializedName("license_plate")
    private String licensePlate;
    @Expose
    @SerializedName("proceed_location")
    private String proceedLocation;
    @Expose
    @SerializedName("pin")
    private String pin;
    /**
     * Stays null when the JSON lacks the key, so callers of getDc and getPc must check for null
     * before iterating. Objects rebuilt from a parcel are the exception.
     */
    @Expose
    @SerializedName("dc")
    private List<Dc> dc = null;
    @Expose
    @SerializedName("pc")
    private List<Pc> pc = null;
    @Expose
    @SerializedName("instruction")
    private String instruction;
    @Expose
    @SerializedName("send_datetime")
    private String sendDatetime;

    /**
     *
     * @return
     * The driver
     */
    public String getDriver() {
        return driver;
    }

    /**
     *
     * @param driver
     * The driver
     */
    public void setDriver(String driver) {
        this.driver = driver;
    }

    /**
     *
     * @return
     * The company
     */
    public String getCompany() {
        return company;
    }

    /**
     *
     * @param company
     * The company
     */
    public void setCompany(String company) {
        this.company = company;
    }

    /**
     *
     * @return
     * The licensePlate
     */
    public String getLicensePlate() {
        return licensePlate;
    }

    /**
     *
     * @param licensePlate
     * The license_plate
     */
    public void setLicensePlate(String licensePlate) {
        this.licensePlate = licensePlate;
    }

    /**
     *
     * @return
     * The proceedLocation
     */
    public String getProceedLocation() {
        return proceedLocation;
    }

    /**
     *
     * @param proceedLocation
     * The proceed_location
     */
    public void setProceedLocation(String proceedLocation) {
        this.proceedLocation = proceedLocation;
    }

    /**
     *
     * @return
     * The pin
     */
    public String getPin() {
        return pin;
    }

    /**
     *
     * @param pin
     * The pin
     */
    public void setPin(String pin) {
        this.pin = pin;
    }

    /**
     *
     * @return
     * The dc
     */
    public List<Dc> getDc() {
        return dc;
    }

    /**
     *
     * @param dc
     * The dc
     */
    public void setDc(List<Dc> dc) {
        // Stores the caller's list reference, so later changes to that list show through getDc.
        this.dc = dc;
    }

    /**
     *
     * @return
     * The pc
     */
    public List<Pc> getPc() {
        return pc;
    }

    /**
     *
     * @param pc
     * The pc
     */
    public void setPc(List<Pc> pc) {
        this.pc = pc;
    }

    /**
     *
     * @return
     * The instruction
     */
    public String getInstruction() {
        return instruction;
    }

    /**
     *
     * @param instruction
     * The instruction
     */
    public void setInstruction(String instruction) {
        this.instruction = instruction;
    }

    /**
     *
     * @return
     * The sendDatetime
     */
    public String getSendDatetime() {
        return sendDatetime;
    }

    /**
     *
     * @param sendDatetime
     * The send_datetime
     */
    public void setSendDatetime(String sendDatetime) {
        this.sendDatetime = sendDatetime;
    }

    /**
     * Rebuilds a Cms by reading slots in exactly the order writeToParcel wrote them. Each cast
     * assumes its slot holds a String or null.
     */
    public static final Creator<Cms> CREATOR = new Creator<Cms>() {
        @Override
        public Cms createFromParcel(Parcel parcel) {
            Cms cms = new Cms();
            cms.driver = (String) parcel.readValue(String.class.getClassLoader());
            cms.company = (String) parcel.readValue(String.class.getClassLoader());
            cms.licensePlate = (String) parcel.readValue(String.class.getClassLoader());
            cms.proceedLocation = (String) parcel.readValue(String.class.getClassLoader());
            cms.pin = (String) parcel.readValue(String.class.getClassLoader());
            // readList fills an existing list, so the lists must not be null here
            cms.dc = new ArrayList<>();
            cms.pc = new ArrayList<>();
            parcel.readList(cms.dc, Dc.class.getClassLoader());
            parcel.readList(cms.pc, Pc.class.getClassLoader());
            cms.instruction = (String) parcel.readValue(String.class.getClassLoader());
            cms.sendDatetime = (String) parcel.readValue(String.class.getClassLoader());
            return cms;
        }

        @Override
        public Cms[] newArray(int i) {
            return new Cms[i];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeValue(driver);
        out.writeValue(company);
        out.writeValue(licensePlate);
        out.writeValue(proceedLocation);
        out.writeValue(pin);
        out.writeList(dc);
        out.writeList(pc);
        out.writeValue(instruction);
        out.writeValue(sendDatetime);
    }
}
