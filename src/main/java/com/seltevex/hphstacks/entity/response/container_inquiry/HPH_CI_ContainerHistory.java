package com.seltevex.hphstacks.entity.response.container_inquiry;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One visit of a container ("histories" of the container number search). containerStatus is the
 * visit's direction, "I" (import) or "E" (export), and goes to the haulier information as its
 * action; containerStatusDisplay is the text shown. Keys missing from the JSON stay null.
 */
public class HPH_CI_ContainerHistory {
    @SerializedName("container_id")
    @Expose
    private String containerId;
    @SerializedName("container_no")
    @Expose
    private String containerNo;
    @SerializedName("container_status")
    @Expose
    private String containerStatus;
    @SerializedName("container_status_display")
    @Expose
    private String containerStatusDisplay;
    @SerializedName("gate_in_time")
    @Expose
    private String gateInTime;
    @SerializedName("gate_out_time")
    @Expose
    private String gateOutTime;
    @SerializedName("loading_time")
    @Expose
    private String loadingTime;
    @SerializedName("discharge_time")
    @Expose
    private String dischargeTime;

    public String getContainerId() {
        return containerId;
    }

    public String getContainerNo() {
        return containerNo;
    }

    public String getContainerStatus() {
        return containerStatus;
    }

    public String getContainerStatusDisplay() {
        return containerStatusDisplay;
    }

    public String getGateInTime() {
        return gateInTime;
    }

    public String getGateOutTime() {
        return gateOutTime;
    }

    public String getLoadingTime() {
        return loadingTime;
    }

    public String getDischargeTime() {
        return dischargeTime;
    }
}
