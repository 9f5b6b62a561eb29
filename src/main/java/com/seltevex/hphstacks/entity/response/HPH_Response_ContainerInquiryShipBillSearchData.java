/*
 * Gson model for a ship bill search: the ship bill number, the vessel name, the shipper and the
 * containers under it. The fields have no defaults, so absent keys leave nulls. The strings have
 * setters, while the container list has only a getter.
 */
package com.seltevex.hphstacks.entity.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.seltevex.hphstacks.entity.response.container_inquiry.HPH_CI_Container;

import java.util.List;

public class HPH_Response_ContainerInquiryShipBillSearchData
{
    @SerializedName("ship_bill_number")
    @Expose
    private String shipBillNumber;
    @SerializedName("vessel_name")
    @Expose
    private String vesselName;
    @SerializedName("shipper")
    @Expose
    private String shipper;
    @SerializedName("containers")
    @Expose
    private List<HPH_CI_Container> containers;

    public String getShipBillNumber()
    {
        return shipBillNumber;
    }

    public void setShipBillNumber(String shipBillNumber)
    {
        this.shipBillNumber = shipBillNumber;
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
     * Returns the stored list itself; null means the reply had no containers key.
     */
    public List<HPH_CI_Container> getContainers()
    {
        return containers;
    }
}
