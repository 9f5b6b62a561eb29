/*
 * Gson model for a bill of lading search: the BOL number, the vessel name, the shipper and the
 * containers under it. The fields have no defaults, so any key missing from the reply stays null,
 * including the container list. The three strings have setters; the list can only be read.
 */
package com.seltevex.hphstacks.entity.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.seltevex.hphstacks.entity.response.container_inquiry.HPH_CI_Container;

import java.util.List;

public class HPH_Response_ContainerInquiryBolSearchData
{
    @SerializedName("bol_number")
    @Expose
    private String bolNumber;
    @SerializedName("vessel_name")
    @Expose
    private String vesselName;
    @SerializedName("shipper")
    @Expose
    private String shipper;
    @SerializedName("containers")
    @Expose
    private List<HPH_CI_Container> containers;

    public String getBolNumber()
    {
        return bolNumber;
    }

    public void setBolNumber(String bolNumber)
    {
        this.bolNumber = bolNumber;
    }

    public String getVesselName()
    {
        return vesselName;
    }

    public void setVesselName(String vesselName)
    {
        this.vesselName = vesselName;
    }

    public String getShipper()
    {
        return shipper;
    }

    public void setShipper(String shipper)
    {
        this.shipper = shipper;
    }

    /**
     * Returns the stored list itself, so changes made by a caller alter this object; null if the
     * reply had no containers key.
     */
    public List<HPH_CI_Container> getContainers()
    {
        return containers;
    }
}
