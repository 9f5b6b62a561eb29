/*
 * Gson model for an update reply that carries the updated truck manifest. getNewObject returns
 * that manifest, or null when the truck_manifest key is absent.
 */
package com.seltevex.hphstacks.entity.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.seltevex.hphstacks.entity.truckManifest.HPH_TruckManifestObject;

public class HPH_ResponseTMUpdateData
{
    @SerializedName("truck_manifest")
    @Expose
    private HPH_TruckManifestObject truck_manifest = null;

    public HPH_TruckManifestObject getNewObject()
    {
        return (this.truck_manifest == null)
                ? null
                : this.truck_manifest;
    }
}
