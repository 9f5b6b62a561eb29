/*
 * Gson model wrapping the "appointments" array and exposing it as is. An explicit JSON null
 * replaces the empty-list default with null.
 */
package com.seltevex.hphstacks.entity.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.seltevex.hphstacks.entity.truckManifest.HPH_Appointment;

import java.util.ArrayList;
import java.util.List;

public class HPH_ResponseTMAppointmentListData
{
    @SerializedName("appointments")
    @Expose
    private List<HPH_Appointment> appointments = new ArrayList<>();

    public List<HPH_Appointment> getAppointments()
    {
        return this.appointments;
    }
}
