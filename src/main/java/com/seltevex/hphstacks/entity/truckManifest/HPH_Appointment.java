/*
 * Models one truck-manifest appointment as Gson-bound wire strings and turns them into typed
 * values on demand. The typed getters run the stored text through the matching HPH_TMEnum
 * fromString lookup on each call, and the enum setters write back each constant's getText code, so
 * the fields hold codes rather than enum names. Defaults give door direction "B", not-transit "0"
 * and an empty damage list. Static helpers search or edit a caller's list of appointments by
 * container position or container id.
 */
package com.seltevex.hphstacks.entity.truckManifest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class HPH_Appointment {

    private static String TAG = "HPH_Appointment";

    @Expose
    @SerializedName("appointment_id")
    private String appointment_id = "";
    @Expose
    @SerializedName("appointment_date")
    private String appointment_date = "";

    @Expose
    @SerializedName("appointment_time")
    private String appointment_time = "";

    @Expose
    @SerializedName("appointment_date_display")
    private String appointment_date_display = "";
    @Expose
    @SerializedName("appointment_time_display")
    private String appointment_time_display = "";

    @Expose
    @SerializedName("container_id")
    private String container_id = "";
    @Expose
    @SerializedName("container_mode")
    private String container_mode = "";
    @Expose
    @SerializedName("container_size")
    private String container_size = "";
    @Expose
    @SerializedName("container_actual_size")
    private String container_actual_size = "";
    @Expose
    @SerializedName("container_type")
    private String container_type = "";

    @Expose
    @SerializedName("container_position")
    private String container_position = "";

    @Expose
    @SerializedName("eido_pin")
    private String eido_pin = "";

    /**
     * Default "B" parses to DoorDirection.Back through getDoorDirection.
     */
    @Expose
    @SerializedName("door_direction")
    private String door_direction = "B";

    /**
     * Transit is stored as "1" or "0"; isTransit treats only exactly "1" as true, so "true" or an
     * empty value reads as not transit.
     */
    @Expose
    @SerializedName("is_transit")
    private String is_transit = "0";

    @Expose
    @SerializedName("damage_codes")
    private List<HPH_DamageCodes> damage_codes = new ArrayList<>();

    public HPH_Appointment() {}

    /**
     * containerPosition must not be null, since its getText is called; for example
     * MiddleOfFirstChassis is stored as "A" and isTransit true as "1". Dates, times, PIN and
     * damage codes keep their defaults.
     */
    public HPH_Appointment(String appointmentId,
                           String containerId,
                           String containerMode,
                           String containerSize,
                           String containerActualSize,
                           HPH_TMEnum.ContainerPosition containerPosition,
                           boolean isTransit) {
        this.appointment_id = appointmentId;
        this.container_id = containerId;
        this.container_mode = containerMode;
        this.container_size = containerSize;
        this.container_actual_size = containerActualSize;
        this.container_position = containerPosition.getText();
        this.is_transit = isTransit ? "1" : "0";
        this.door_direction = "B";
        this.container_type = "";
    }

    public String getAppointmentId() {
        return appointment_id;
    }

    /**
     * Parsed anew on each call; matching ignores case, so "c" gives MiddleOfSecondChassis, and
     * unknown text logs an error and gives Undefined.
     */
    public HPH_TMEnum.ContainerPosition getContainerPosition() {
        return HPH_TMEnum.ContainerPosition.fromString(container_position);
    }

    public HPH_TMEnum.ContainerSize getContainerSize() {
        return HPH_TMEnum.ContainerSize.fromString(container_size);
    }

    public String getContainerSizeString() {
        return container_size;
    }

    /**
     * Integer.valueOf throws NumberFormatException for the default empty string or any non-numeric
     * size; "40" returns 40.
     */
    public int getContainerSizeInt() {
        return Integer.valueOf(container_size);
    }

    public HPH_TMEnum.DoorDirection getDoorDirection() {
        return HPH_TMEnum.DoorDirection.fromString(door_direction);
    }

    /**
     * Derived from the position text: "3" parses to FrontOfSecondChassis, which maps to Second;
     * unknown text ends as Undefined.
     */
    public HPH_TMEnum.ChassisPosition getChassisPosition() {
        return HPH_TMEnum.ChassisPosition.fromContainerPosition(getContainerPosition());
    }

    public HPH_TMEnum.ContainerMode getContainerMode() {
        return HPH_TMEnum.ContainerMode.fromString(container_mode);
    }

    public String getAppointmentDateString() {
        return appointment_date;
    }

    public String getAppointmentDateDisplay() { return getAppointmentDateDisplay(false); }

    /**
     * Only an exactly empty display string becomes "-"; with the flag off, or with a null value,
     * the field is returned unchanged.
     */
    public String getAppointmentDateDisplay(boolean displayDoubleDashWhenEmpty) {
        if (displayDoubleDashWhenEmpty && "".equals(appointment_date_display))
            return "-";
        return appointment_date_display;
    }

    public String getAppointmentTimeDisplay() { return getAppointmentTimeDisplay(false); }

    public String getAppointmentTimeDisplay(boolean displayDoubleDashWhenEmpty) {
        if (displayDoubleDashWhenEmpty && "".equals(appointment_time_display))
            return "-";
        return appointment_time_display;
    }

    public String getContainerId() {
        return container_id;
    }

    public boolean isTransit() {
        return "1".equals(is_transit);
    }

    /**
     * Writes the enum's code, so Undefined stores "undefined"; a null argument throws
     * NullPointerException. The same holds for the size and door setters.
     */
    public void setContainerPosition(HPH_TMEnum.ContainerPosition position) {
        container_position = position.getText();
    }

    public void setContainerSize(HPH_TMEnum.ContainerSize size) {
        container_size = size.getText();
    }

    public void setDoorDirection(HPH_TMEnum.DoorDirection direction) {
        door_direction = direction.getText();
    }

    /**
     * Replaces a null list, such as setDamageCodes(null) leaves, with a new empty one, and returns
     * the live list, so a caller's additions change this appointment.
     */
    public List<HPH_DamageCodes> getDamageCodes() {
        if (damage_codes == null)
            damage_codes = new ArrayList<>();
        return damage_codes;
    }

    public void setDamageCodes(List<HPH_DamageCodes> damage_codes) {
        this.damage_codes = damage_codes;
    }

    /**
     * Search a list of appointments to get an appointment at given position.
     * @param list A list of appointments
     * @param position Container position
     * @return Appointment at given position, or null if none
     */
    public static HPH_Appointment findMatching(List<HPH_Appointment> list,
                                               HPH_TMEnum.ContainerPosition position) {
        // Linear scan in list order that returns the first hit; enum constants compare by
        // identity, and asking for Undefined finds an appointment whose position text was not
        // recognised.
        for (HPH_Appointment appointment : list) {
            if (appointment.getContainerPosition() == position) {
                return appointment;
            }
        }
        return null;
    }

    /**
     * Remove first matching HPH_Appointment from a list of HPH_Appointment.
     * @param list to find from
     * @param position Container position
     */
    public static void removeByContainerPosition(List<HPH_Appointment> list,
                                                 HPH_TMEnum.ContainerPosition position) {
        // Iterates a copy so the removal cannot disturb the iteration, and breaks after one
        // removal so later appointments at the same position remain.
        for (HPH_Appointment a : new ArrayList<>(list)) {
            if (a.getContainerPosition() == position) {
                list.remove(a);
                break;
            }
        }
    }

    /**
     * Remove the first appointment with the specified container Id
     * @param list to find from
     * @param containerId containerId to remove
     */
    public static void removeByContainerId(List<HPH_Appointment> list, String containerId) {
        for (HPH_Appointment a : new ArrayList<>(list)) {
            // Exact, case-sensitive id match; as above, only the first matching appointment is
            // removed.
            if (a.getContainerId().equals(containerId)) {
                list.remove(a);
                break;
            }
        }
    }

}
