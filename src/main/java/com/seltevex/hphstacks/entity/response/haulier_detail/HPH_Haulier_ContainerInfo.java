/*
 * Holds the "container_info" section of a haulier detail reply as Gson fills it from JSON. The
 * class has no setters, so the nine strings come only from parsing, and each getter returns its
 * field unchanged. Being Serializable, a filled instance can be put into an Intent or a Bundle and
 * read back on another screen.
 */
package com.seltevex.hphstacks.entity.response.haulier_detail;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Container section ("container_info") of a haulier detail. Every field starts as an empty
 * string, which Gson keeps when a key is absent; an explicit JSON null overwrites it with null.
 */
public class HPH_Haulier_ContainerInfo implements Serializable {

    @SerializedName("owner")
    @Expose
    private String owner = "";
    @SerializedName("bol_ship_bill_no")
    @Expose
    private String bolShipBillNo = "";
    @SerializedName("container_no")
    @Expose
    private String containerNo = "";
    @SerializedName("container_size")
    @Expose
    private String containerSize = "";
    @SerializedName("custom_seal_no")
    @Expose
    private String customSealNo = "";
    @SerializedName("line_seal_no")
    @Expose
    private String lineSealNo = "";
    @SerializedName("current_position")
    @Expose
    private String currentPosition = "";
    @SerializedName("category")
    @Expose
    private String category = "";
    @SerializedName("status")
    @Expose
    private String status = "";

    public String getOwner() {
        return owner;
    }

    public String getBolShipBillNo() {
        return bolShipBillNo;
    }

    public String getContainerNo() {
        return containerNo;
    }

    public String getContainerSize() {
        return containerSize;
    }

    public String getCustomSealNo() {
        return customSealNo;
    }

    public String getLineSealNo() {
        return lineSealNo;
    }

    public String getCurrentPosition() {
        return currentPosition;
    }

    public String getCategory() {
        return category;
    }

    public String getStatus() {
        return status;
    }
}
