/*
 * Gson model shared by the haulier collection and delivery detail replies. It holds container,
 * voyage and weightment blocks, each null until Gson or a setter fills it. Serializable allows
 * Java serialization of instances, but that succeeds only if the three nested block types are
 * serializable as well. The subclasses add no fields, so changes here reach both reply kinds.
 */
package com.seltevex.hphstacks.entity.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.seltevex.hphstacks.entity.response.haulier_detail.HPH_Haulier_ContainerInfo;
import com.seltevex.hphstacks.entity.response.haulier_detail.HPH_Haulier_VoyageInfo;
import com.seltevex.hphstacks.entity.response.haulier_detail.HPH_Haulier_Weightment;

import java.io.Serializable;

public class HPH_Response_HaulierDetailData implements Serializable
{
    @SerializedName("container_info")
    @Expose
    private HPH_Haulier_ContainerInfo containerInfo = null;

    @SerializedName("voyage_info")
    @Expose
    private HPH_Haulier_VoyageInfo voyageInfo = null;

    @SerializedName("weightment")
    @Expose
    private HPH_Haulier_Weightment weightment = null;

    /**
     * With a no-arg constructor present, Gson builds instances through it, so the field
     * initializers run before the fields are filled.
     */
    public HPH_Response_HaulierDetailData()
    {
        /* empty constructor */
    }

    public HPH_Haulier_ContainerInfo getContainerInfo()
    {
        return containerInfo;
    }

    public void setContainerInfo(HPH_Haulier_ContainerInfo containerInfo)
    {
        this.containerInfo = containerInfo;
    }

    public HPH_Haulier_VoyageInfo getVoyageInfo()
    {
        return voyageInfo;
    }

    public void setVoyageInfo(HPH_Haulier_VoyageInfo voyageInfo)
    {
        this.voyageInfo = voyageInfo;
    }

    public HPH_Haulier_Weightment getWeightment()
    {
        return weightment;
    }

    public void setWeightment(HPH_Haulier_Weightment weightment)
    {
        this.weightment = weightment;
    }
}
