/*
 * Gson model for a truck manifest fetch: a status, a message, an appointment period, the manifest
 * object and lookup lists of chassis types, container sizes, damage positions and damage types.
 * Each list of objects pairs with an inner class describing one entry. Getters hand back the
 * stored lists and strings themselves, so caller changes alter this object. The manifest stays
 * null when the reply has no truck_manifest key.
 */
package com.seltevex.hphstacks.entity.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.seltevex.hphstacks.entity.truckManifest.HPH_TruckManifestObject;

import java.util.ArrayList;
import java.util.List;

public class HPH_ResponseTMGetData {
    @SerializedName("message")
    @Expose
    private String message = "";

    @SerializedName("truck_manifest_status")
    @Expose
    private String truck_manifest_status = "";

    @SerializedName("truck_chassis_types")
    @Expose
    private List<String> truck_chassis_types = new ArrayList<>();

    /**
     * Container size choices, each with a value, an actual value and a caption.
     */
    @SerializedName("container_sizes")
    @Expose
    private List<HPH_ResponseTMGetDataContainerSize> container_sizes = new ArrayList<>();

    @SerializedName("appointment_period")
    @Expose
    private String appointment_period = "";

    /**
     * Stays null when the reply has no truck_manifest key.
     */
    @SerializedName("truck_manifest")
    @Expose
    private HPH_TruckManifestObject truck_manifest = null;

    /**
     * Damage position codes with their descriptions.
     */
    @SerializedName("damage_code_positions")
    @Expose
    private List<HPH_ResponseTMGetDataDamageCodePosition> damage_code_positions = new ArrayList<>();

    /**
     * Damage type codes with their descriptions.
     */
    @SerializedName("damage_code_types")
    @Expose
    private List<HPH_ResponseTMGetDataDamageCodeType> damage_code_types = new ArrayList<>();


    public String getMessage() {
        return this.message;
    }


    public String getTruckManifestStatus() {
        return this.truck_manifest_status;
    }


    public List<String> getTruckChassisTypes() {
        return this.truck_chassis_types;
    }


    public List<HPH_ResponseTMGetDataContainerSize> getContainerSizes() {
        return this.container_sizes;
    }


    public List<HPH_ResponseTMGetDataDamageCodePosition> getDamageCodePosititons() {
        return this.damage_code_positions;
    }


    public List<HPH_ResponseTMGetDataDamageCodeType> getDamageCodeTypes() {
        return this.damage_code_types;
    }


    public String getAppointmentPeriod() {
        return this.appointment_period;
    }


    public HPH_TruckManifestObject getTruckManifestObject() {
        return this.truck_manifest;
    }


    /**
     * One damage type entry: a code and its description.
     */
    public class HPH_ResponseTMGetDataDamageCodeType {
        @SerializedName("damage_code_type")
        @Expose
        private String damageCodeType = "";

        @SerializedName("damage_code_type_description")
        @Expose
        private String damageCodeTypeDescription = "";


        public String getDamageCodeType() {
            return this.damageCodeType;
        }


        public String getDamageCodeTypeDescription() {
            return this.damageCodeTypeDescription;
        }
    }

    /**
     * One damage position entry: a code and its description.
     */
    public class HPH_ResponseTMGetDataDamageCodePosition {
        @SerializedName("damage_code_position")
        @Expose
        private String damageCodePosition = "";

        @SerializedName("damage_code_position_description")
        @Expose
        private String damageCodePositionDescription = "";


        public String getDamageCodePosition() {
            return this.damageCodePosition;
        }


        public String getDamageCodePositionDescription() {
            return this.damageCodePositionDescription;
        }
    }

    /**
     * One container size choice, with all three parts kept as strings.
     */
    public class HPH_ResponseTMGetDataContainerSize {
        @SerializedName("size_value")
        @Expose
        private String size_value = "";

        @SerializedName("size_actual_value")
        @Expose
        private String size_actual_value = "";

        @SerializedName("size_caption")
        @Expose
        private String size_caption = "";


        public String getSizeValue() {
            return this.size_value;
        }

        /**
         * Integer.valueOf parses size_value and unboxes it, so "20" gives 20. An empty, null or
         * non-numeric value throws NumberFormatException to the caller, unlike getQuota, which
         * falls back to 0.
         */
        public int getSizeValueInt() {
            return Integer.valueOf(this.size_value);
        }


        public String getSizeActualValue() {
            return this.size_actual_value;
        }


        public String getSizeCaption() {
            return this.size_caption;
        }
    }
}
