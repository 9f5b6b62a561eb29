/*
 * Carries a vessel and voyage summary for a haulier detail response: Gson maps each snake_case
 * JSON key to one String field, and plain getters and setters expose them. Every field starts as
 * an empty string. Because the class has an implicit no-argument constructor, Gson runs those
 * initializers before reading, so a key absent from the JSON leaves "" rather than null.
 * Implementing Serializable lets instances go through Java serialization, which needs every field
 * to be serializable too, as String is.
 */
package com.seltevex.hphstacks.entity.response.haulier_detail;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class HPH_Haulier_VoyageInfo implements Serializable {

    @SerializedName("vessel_voyage")
    @Expose
    private String vesselVoyage = "";
    @SerializedName("vir_no")
    @Expose
    private String virNo = "";
    /**
     * ETA, ETD and the discharge, load and gate times are kept as received text; nothing here
     * parses them into dates, so any formatting or comparison is left to callers.
     */
    @SerializedName("eta")
    @Expose
    private String eta = "";
    @SerializedName("etd")
    @Expose
    private String etd = "";
    @SerializedName("discharge_time")
    @Expose
    private String dischargeTime = "";
    @SerializedName("load_time")
    @Expose
    private String loadTime = "";
    @SerializedName("origin")
    @Expose
    private String origin = "";
    @SerializedName("destination")
    @Expose
    private String destination = "";
    @SerializedName("gate_in_time")
    @Expose
    private String gateInTime = "";
    @SerializedName("gate_out_time")
    @Expose
    private String gateOutTime = "";
    /**
     * arrival_show_status and vessel_status are free strings, not mapped to any enum, so
     * unexpected values pass through unchanged.
     */
    @SerializedName("arrival_show_status")
    @Expose
    private String arrivalShowStatus = "";
    @SerializedName("vessel_status")
    @Expose
    private String vesselStatus = "";

    public String getVesselVoyage() {
        return vesselVoyage;
    }

    /**
     * Setters accept null and store it as is, which replaces the empty-string default.
     */
    public void setVesselVoyage(String vesselVoyage) {
        this.vesselVoyage = vesselVoyage;
    }

    public String getVirNo() {
        return virNo;
    }

    public void setVirNo(String virNo) {
        this.virNo = virNo;
    }

    public String getEta() {
        return eta;
    }

    public void setEta(String eta) {
        this.eta = eta;
    }

    public String getEtd() {
        return etd;
    }

    public void setEtd(String etd) {
        this.etd = etd;
    }

    public String getDischargeTime() {
        return dischargeTime;
    }

    public void setDischargeTime(String dischargeTime) {
        this.dischargeTime = dischargeTime;
    }

    public String getLoadTime() {
        return loadTime;
    }

    public void setLoadTime(String loadTime) {
        this.loadTime = loadTime;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public String getGateInTime() {
        return gateInTime;
    }

    public void setGateInTime(String gateInTime) {
        this.gateInTime = gateInTime;
    }

    public String getGateOutTime() {
        return gateOutTime;
    }

    public void setGateOutTime(String gateOutTime) {
        this.gateOutTime = gateOutTime;
    }

    public String getArrivalShowStatus() {
        return arrivalShowStatus;
    }

    public void setArrivalShowStatus(String arrivalShowStatus) {
        this.arrivalShowStatus = arrivalShowStatus;
    }

    public String getVesselStatus() {
        return vesselStatus;
    }

    public void setVesselStatus(String vesselStatus) {
        this.vesselStatus = vesselStatus;
    }
}
