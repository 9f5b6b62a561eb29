/*
 * Represents one damage entry as a position code and a type code, plus display texts, all bound by
 * Gson to snake_case keys. isValid requires both codes to be non-empty. equals compares only the
 * two codes, so entries with different display texts count as equal, and list lookups such as
 * contains or remove on an appointment's damage list match by code pair.
 */
package com.seltevex.hphstacks.entity.truckManifest;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class HPH_DamageCodes {
    @SerializedName("damage_position")
    @Expose
    private String damagePosition = "";

    @SerializedName("damage_type")
    @Expose
    private String damageType = "";

    @SerializedName("damage_position_display")
    @Expose
    private String damagePositionDisplay = "";

    @SerializedName("damage_type_display")
    @Expose
    private String damageTypeDisplay = "";

    public HPH_DamageCodes() {}

    /**
     * The display fields keep their empty defaults when an entry is built from codes.
     */
    public HPH_DamageCodes(String position, String type) {
        damagePosition = position;
        damageType = type;
    }

    public String getDamagePosition() {
        return this.damagePosition;
    }

    public void setDamagePosition(String position) {
        damagePosition = position;
    }

    public String getDamageType() {
        return damageType;
    }

    public void setDamageType(String type) {
        this.damageType = type;
    }

    public String getDamagePositionDisplay() {
        return damagePositionDisplay;
    }

    public void setDamagePositionDisplay(String damagePositionDisplay) {
        this.damagePositionDisplay = damagePositionDisplay;
    }

    public String getDamageTypeDisplay() {
        return damageTypeDisplay;
    }

    public void setDamageTypeDisplay(String damageTypeDisplay) {
        this.damageTypeDisplay = damageTypeDisplay;
    }

    public boolean isValid() {
        // TextUtils.isEmpty is true for null as well as "", so a missing position or type code
        // makes the entry invalid.
        return !TextUtils.isEmpty(damagePosition) && !TextUtils.isEmpty(damageType);
    }

    @Override
    public boolean equals(Object obj) {
        boolean isEqual = false;

        if (obj instanceof HPH_DamageCodes) {
            HPH_DamageCodes target = (HPH_DamageCodes)obj;
            isEqual = getDamagePosition().equals(target.getDamagePosition()) &&
                      getDamageType().equals(target.getDamageType());
        }

        return isEqual;
    }
}
