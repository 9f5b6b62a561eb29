/*
 * Holds the customs, commodity, weight and inspection fields of a haulier detail response, each
 * bound by Gson to its snake_case JSON key and read or replaced through plain accessors. Fields
 * default to empty strings, which survive a missing key because Gson builds the object with its
 * implicit no-argument constructor; like the voyage info alongside it, the class is Serializable.
 */
package com.seltevex.hphstacks.entity.response.haulier_detail;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class HPH_Haulier_Weightment implements Serializable{
    @SerializedName("customs_status")
    @Expose
    private String customsStatus = "";
    @SerializedName("commodity")
    @Expose
    private String commodity = "";
    /**
     * weight and weightment are separate JSON keys and separate fields; both stay unparsed
     * strings.
     */
    @SerializedName("weight")
    @Expose
    private String weight = "";
    @SerializedName("weightment")
    @Expose
    private String weightment = "";
    @SerializedName("scanning")
    @Expose
    private String scanning = "";
    @SerializedName("present_holds")
    @Expose
    private String presentHolds = "";

    public String getCustomsStatus() {
        return customsStatus;
    }

    public void setCustomsStatus(String customsStatus) {
        this.customsStatus = customsStatus;
    }

    public String getCommodity() {
        return commodity;
    }

    public void setCommodity(String commodity) {
        this.commodity = commodity;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getWeightment() {
        return weightment;
    }

    public void setWeightment(String weightment) {
        this.weightment = weightment;
    }

    public String getScanning() {
        return scanning;
    }

    public void setScanning(String scanning) {
        this.scanning = scanning;
    }

    public String getPresentHolds() {
        return presentHolds;
    }

    public void setPresentHolds(String presentHolds) {
        this.presentHolds = presentHolds;
    }
}
