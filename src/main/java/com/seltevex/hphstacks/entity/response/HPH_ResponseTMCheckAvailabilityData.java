/*
 * Gson model for an availability check: a date, a timezone and a list of time slots, each with an
 * availability flag and a quota sent as strings. Only the slot list has a getter; the date and
 * timezone are filled by Gson but not exposed here.
 */
package com.seltevex.hphstacks.entity.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class HPH_ResponseTMCheckAvailabilityData {
    @SerializedName("appointment_date")
    @Expose
    private String appointment_date = "";

    @SerializedName("appointment_timezone")
    @Expose
    private String appointment_timezone = "";

    @SerializedName("available_timeslots")
    @Expose
    private List<HPH_AvailabaleTimeSlot> available_timeslots = new ArrayList<>();


    /**
     * Substitutes a fresh empty list when the JSON set the array to null, so callers can iterate
     * without a null check; anything added to that substitute is not kept.
     */
    public List<HPH_AvailabaleTimeSlot> getAvailableTimeslots() {
        return (this.available_timeslots == null) ? new ArrayList<HPH_AvailabaleTimeSlot>() : this.available_timeslots;
    }


    public class HPH_AvailabaleTimeSlot {
        @SerializedName("available")
        @Expose
        private String available = "";

        @SerializedName("quota")
        @Expose
        private String quota = "";


        /**
         * Only the exact string "1" counts as available, so "true", "01" or null give false.
         */
        public boolean getAvailable() {
            return "1".equals(this.available);
        }


        /**
         * parseInt does not trim or accept decimals, so "", " 7", "5.0" or null throw and give 0.
         */
        public int getQuota() {
            try {
                return Integer.parseInt(this.quota);
            } catch (Exception ex) {
                ex.printStackTrace();
                return 0;
            }
        }
    }
}
