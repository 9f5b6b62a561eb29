/*
 * Holds one container record from a container inquiry response, with each field bound by Gson to
 * the snake_case key named in its @SerializedName annotation. @Expose marks every field for
 * inclusion when the Gson instance handles only exposed fields. All six values, including gross
 * weight, stay raw strings with no parsing or validation, and the getters and setters pass them
 * through unchanged.
 */
package com.seltevex.hphstacks.entity.response.container_inquiry;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class HPH_CI_Container {
    /**
     * Unlike the haulier response classes, no field here has an initializer, so a key missing from
     * the JSON leaves its getter returning null rather than an empty string.
     */
    @SerializedName("container_no")
    @Expose
    private String containerNo;
    @SerializedName("container_status_display")
    @Expose
    private String containerStatusDisplay;
    @SerializedName("commodity")
    @Expose
    private String commodity;
    @SerializedName("gross_weight")
    @Expose
    private String grossWeight;
    @SerializedName("custom_status")
    @Expose
    private String customStatus;
    @SerializedName("current_location")
    @Expose
    private String currentLocation;

    public String getContainerNo() {
        return containerNo;
    }

    public void setContainerNo(String containerNo) {
        this.containerNo = containerNo;
    }

    public String getContainerStatusDisplay() {
        return containerStatusDisplay;
    }

    public void setContainerStatusDisplay(String containerStatusDisplay) {
        this.containerStatusDisplay = containerStatusDisplay;
    }

    public String getCommodity() {
        return commodity;
    }

    public void setCommodity(String commodity) {
        this.commodity = commodity;
    }

    public String getGrossWeight() {
        return grossWeight;
    }

    public void setGrossWeight(String grossWeight) {
        this.grossWeight = grossWeight;
    }

    public String getCustomStatus() {
        return customStatus;
    }

    public void setCustomStatus(String customStatus) {
        this.customStatus = customStatus;
    }

    public String getCurrentLocation() {
        return currentLocation;
    }

    public void setCurrentLocation(String currentLocation) {
        this.currentLocation = currentLocation;
    }
}
