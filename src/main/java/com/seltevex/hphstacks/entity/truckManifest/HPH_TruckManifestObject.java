/*
 * Holds a truck's gate manifest as a Gson-mapped record. It has string fields for ids, gate-in
 * date and time, and truck details, plus two appointment lists: one for containers grounded at
 * gate-in and one for containers picked up at gate-out. The side-loader and special-handling flags
 * are stored as "1"/"0" strings and read back as booleans, and the chassis type is stored as its
 * text form. Lookups pick a list by container mode, then match by container or chassis position.
 * Adding, removing and door-direction changes edit those lists in place, and a transit appointment
 * is kept in step across both lists.
 */
package com.seltevex.hphstacks.entity.truckManifest;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.seltevex.hphstacks.manager.HPH_Appconfig;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HPH_TruckManifestObject {
    private static final String TAG = "HPH_TruckManifestObject";

    /**
     * Fields start as empty strings, so getters return "" rather than null on a new object. The
     * same holds when a key is absent from the JSON, since Gson builds this class through its
     * no-argument constructor and the initializers run.
     */
    @SerializedName("manifest_id")    @Expose        private String manifest_id = "";
    @SerializedName("manifest_pin")   @Expose        private String manifest_pin = "";
    @SerializedName("manifest_type")  @Expose        private String manifest_type = "";
    @SerializedName("reference_no")   @Expose        private String reference_no = "";

    @SerializedName("gate_in_date")   @Expose   private String gate_in_date = "";
    @SerializedName("gate_in_time")   @Expose   private String gate_in_time = "";
    /**
     * No method here writes the display fields; only deserialization fills them, unlike
     * gate_in_date and gate_in_time, which setAppointmentDateTime also sets.
     */
    @SerializedName("gate_in_date_display")   @Expose   private String gate_in_date_display = "";
    @SerializedName("gate_in_time_display")   @Expose   private String gate_in_time_display = "";

    @SerializedName("truck_license_plate")   @Expose        private String truck_license_plate = "";
    @SerializedName("tractor_company_code")    @Expose        private String tractor_company_code = "";
    @SerializedName("truck_chassis_type")    @Expose        private String truck_chassis_type = "";
    /**
     * Written by setBasicInfo as "1" or "0", and read by getWithSideLoader, where any other value
     * counts as false.
     */
    @SerializedName("side_loader")    @Expose        private String side_loader = "";
    @SerializedName("special_handling")    @Expose        private String special_handling = "";    // 1 or 0

    // gate in info
    @SerializedName("gate_in_appts")    @Expose        private List<HPH_Appointment> gate_in_appts = new ArrayList<>();
    // gate out info
    @SerializedName("gate_out_appts")    @Expose        private List<HPH_Appointment> gate_out_appts = new ArrayList<>();

    public HPH_TruckManifestObject copy() {
        Gson gson = new GsonBuilder().create();
        String str = gson.toJson( this );
        return gson.fromJson(str, HPH_TruckManifestObject.class);
    }

//Manifest_id
    public String getManifestId() { return manifest_id; }

//Truck_license_plate
    public String getLicnesePlate() { return truck_license_plate; }

//Chassis Type
    public HPH_TMEnum.ChassisType getChassisType() { return HPH_TMEnum.ChassisType.fromString(truck_chassis_type); }

//Side Loader
    public boolean getWithSideLoader() { return "1".equals(side_loader); }

//Special Handling
    public boolean getRequireSpecialHandling() { return "1".equals(special_handling); }

//Gate_in_date_display
    public String getGateInDateDisplayString() { return gate_in_date_display; }

//Gate_in_time_display
    public String getGateInTimeDisplayString() { return gate_in_time_display; }

//Gate_in_date
    public String getGateInDateString() { return gate_in_date; }

//Gate_in_time
    public String getGateInTimeString() { return gate_in_time; }

//Gate_in_appts
    public List<HPH_Appointment> getGateInAppointments() { return gate_in_appts; }

//Gate_out_appts
    public List<HPH_Appointment> getGateOutAppointments() { return gate_out_appts; }


    /**
     * Grounding maps to the gate-in list and Pickup to the gate-out list. Any other mode gets a
     * fresh empty list, so adding to it changes nothing here. A null mode throws
     * NullPointerException from the switch.
     */
    public List<HPH_Appointment> getAppointmentsList(HPH_TMEnum.ContainerMode mode) {
        switch (mode) {
            case Grounding: return getGateInAppointments();

            case Pickup:    return getGateOutAppointments();

            default:        return new ArrayList<>();
        }
    }


    /**
     * Returns the first appointment in the mode's list whose container position equals the
     * argument, or null when none matches or the mode maps to the empty list.
     */
    public HPH_Appointment getAppointment(HPH_TMEnum.ContainerMode mode, HPH_TMEnum.ContainerPosition position) {
        Log.d(TAG, "getAppointment(): entry. mode = "+mode+"; position = "+position);
        List<HPH_Appointment> list = getAppointmentsList(mode);
        Log.d(TAG, "getAppointment(): list.size = "+list.size());
        for (HPH_Appointment appt : list) {
            if (appt.getContainerPosition() == position) {
                return appt;
            }
        }
        return null;
    }


    /**
     * Unlike the single lookup, collects every appointment on the given chassis position into a
     * new list. Removing from the result leaves the manifest unchanged, though the appointment
     * objects themselves are shared.
     */
    public List<HPH_Appointment> getAppointmentsList(HPH_TMEnum.ContainerMode mode, HPH_TMEnum.ChassisPosition position) {
        List<HPH_Appointment> res = new ArrayList<>();

        List<HPH_Appointment> list = getAppointmentsList(mode);
        for (HPH_Appointment appt : list) {
            if (appt.getChassisPosition() == position) {
                res.add(appt);
            }
        }
        return res;
    }


    public HPH_Appointment getAppointment(ChassisContainerPosition chassisContainerPosition) {
        return getAppointment(chassisContainerPosition.containerMode, chassisContainerPosition.containerPosition);
    }


    /**
     * Converts each argument to the stored string form that the getters expect: the chassis type's
     * text, and "1"/"0" for the two flags. A null chassisType throws.
     */
    public void setBasicInfo(String licensePlate, HPH_TMEnum.ChassisType chassisType, boolean sideLoader, boolean specialHandling) {
        this.truck_license_plate = licensePlate;
        this.truck_chassis_type = chassisType.getText();
        this.side_loader = sideLoader ? "1" : "0";
        this.special_handling = specialHandling ? "1" : "0";
    }


    public void setAppointmentDateTime(Date date, int time) {
        this.gate_in_date = HPH_Appconfig.getdateDate(date);
        // The int is stored as its decimal string; for example, 930 becomes "930".
        this.gate_in_time = String.valueOf(time);
    }


    /**
     * Places a transit appointment into one list, clearing conflicts only among appointments on
     * the same chassis position as the new one. An old appointment is removed if it has the same
     * container position, if the new one is 40ft, or if the old one is 40ft. For example, a new
     * 20ft box on chassis X removes an old 40ft box on X but keeps an old 20ft box at a different
     * position on X.
     */
    private void replaceAppointmentByTransitContainer(List<HPH_Appointment> appointments, HPH_Appointment newAppt) {
        Log.d(TAG, "replaceAppointmentByTransitContainer(): entry");
        HPH_TMEnum.ContainerPosition newPos = newAppt.getContainerPosition();
        HPH_TMEnum.ChassisPosition newChassisPos = HPH_TMEnum.ChassisPosition.fromContainerPosition(newPos);
        HPH_TMEnum.AbstractPosition newAbsPos = HPH_TMEnum.AbstractPosition.fromContainerPosition(newPos);

        // Loops over a copy because removeAppointment can remove items from this same list, and
        // doing that during iteration would throw ConcurrentModificationException.
        List<HPH_Appointment> clone = new ArrayList<>(appointments);
        for (HPH_Appointment oldAppt : clone) {
            if (oldAppt.getChassisPosition() != newChassisPos)    continue;

            if (newPos == oldAppt.getContainerPosition()) {
                // exact position, remove old appt
                Log.d(TAG, "newAppt collide exact position "+newPos);
                // removeAppointment clears by the old appointment's position, in its own mode's
                // list or in both lists if it is transit. So it can touch lists other than the one
                // passed in.
                removeAppointment( oldAppt );

            } else {
                if (newAppt.getContainerSize() == HPH_TMEnum.ContainerSize.Size40) {
                    // new is 40ft, collide with everything
                    Log.d(TAG, "newAppt collide with everything. remove all");
                    removeAppointment( oldAppt );

                } else {
                    if (oldAppt.getContainerSize() == HPH_TMEnum.ContainerSize.Size40) {
                        // old is 40ft, occupy all the space
                        Log.d(TAG, "oldAppt occupy all the space. remove it");
                        removeAppointment( oldAppt );
                    }
                }
            }
        }

        // Appended after the conflicts are cleared. addAppointment calls this once for each list,
        // so the same instance ends up in both.
        appointments.add(newAppt);
        Log.d(TAG, "replaceAppointmentByTransitContainer(): exit");
    }

    /**
     * Removes every appointment at the given appointment's container position, not just this
     * instance. For a transit appointment it clears both lists; otherwise it clears only the list
     * for its mode. A null argument is ignored.
     */
    public void removeAppointment(HPH_Appointment appt) {
        if (appt == null)   return;
        HPH_TMEnum.ContainerMode containerMode = appt.getContainerMode();
        if (appt.isTransit()) {
            removeAppointmentByContainerPosition( this.gate_in_appts, appt.getContainerPosition() );
            removeAppointmentByContainerPosition( this.gate_out_appts, appt.getContainerPosition() );

        } else {
            List<HPH_Appointment> list = getAppointmentsList(containerMode);
            removeAppointmentByContainerPosition(list, appt.getContainerPosition());
        }
    }

    private void removeAppointmentByContainerPosition(List<HPH_Appointment> list, HPH_TMEnum.ContainerPosition newPos) {
        Log.d(TAG, "removeAppointmentByContainerPosition(): entry. position = "+newPos);
        List<HPH_Appointment> clone = new ArrayList<>( list );
        for (HPH_Appointment oldAppt : clone) {
            if (oldAppt.getContainerPosition() == newPos) {
                list.remove( oldAppt );
            }
        }
        Log.d(TAG, "removeAppointmentByContainerPosition(): exit");
    }

    /**
     * A transit appointment goes into both lists through the conflict rules. A non-transit one
     * replaces whatever sits at pos.containerPosition in its mode's list and is then appended. pos
     * is read only in the non-transit branch.
     */
    public void addAppointment(HPH_Appointment newAppt, ChassisContainerPosition pos) {
        Log.d(TAG, "addAppointment(): entry");
        if (newAppt == null) {
            Log.e(TAG, "addAppointment(): appt is null");
            return;
        }

        HPH_TMEnum.ContainerMode containerMode = newAppt.getContainerMode();

        if (newAppt.isTransit()) {
            Log.d(TAG, "addAppointment(): transit");
            HPH_TMEnum.ContainerPosition newPos = newAppt.getContainerPosition();
            this.replaceAppointmentByTransitContainer( this.getGateInAppointments(), newAppt );
            this.replaceAppointmentByTransitContainer( this.getGateOutAppointments(), newAppt );

        } else {
            Log.d(TAG, "addAppointment(): not transit");
            List<HPH_Appointment> list = getAppointmentsList(containerMode);
            // If findMatching gives null, removeAppointment returns without change and the new
            // appointment is simply added.
            HPH_Appointment clone = HPH_Appointment.findMatching(list, pos.containerPosition );
            removeAppointment( clone );
            list.add( newAppt );
        }
        Log.d(TAG, "addAppointment(): gate-in count = "+this.getGateInAppointments().size()+"; gate-out count = "+this.getGateOutAppointments().size());
    }

    /**
     * Cycles the door direction. In Grounding it goes Front to Back to Front, and Any becomes
     * Front. In Pickup it goes Front to Back to Any to Front, and anything else, Undefined
     * included, becomes Front. In any other mode the direction is left as it is.
     */
    public void switchDoorDirection(HPH_TMEnum.ContainerMode mode, HPH_Appointment appt) {
        if (appt == null) {
            Log.e(TAG, "switchDoorDirection(): appt is null");
            return;
        }

        HPH_TMEnum.DoorDirection dir = appt.getDoorDirection();
        Log.d(TAG, "switchDoorDirection(): direction is "+dir);
        HPH_TMEnum.DoorDirection newDir = dir;
        if (mode == HPH_TMEnum.ContainerMode.Grounding) {
            if (dir == HPH_TMEnum.DoorDirection.Front)   newDir = HPH_TMEnum.DoorDirection.Back;
            else if (dir == HPH_TMEnum.DoorDirection.Back)    newDir = HPH_TMEnum.DoorDirection.Front;
            else if (dir == HPH_TMEnum.DoorDirection.Any)     newDir = HPH_TMEnum.DoorDirection.Front;

        } else if (mode == HPH_TMEnum.ContainerMode.Pickup) {
            if (dir == HPH_TMEnum.DoorDirection.Front)   newDir = HPH_TMEnum.DoorDirection.Back;
            else if (dir == HPH_TMEnum.DoorDirection.Back)    newDir = HPH_TMEnum.DoorDirection.Any;
            else                                              newDir = HPH_TMEnum.DoorDirection.Front;
        }

        // Reached only when the direction was Undefined and the mode was not Pickup; in that case
        // nothing is changed, including the transit twin.
        if (newDir == HPH_TMEnum.DoorDirection.Undefined) {
            Log.e(TAG, "switchDoorDirection(): newDirection is undefined");
            return;
        } else {
            Log.d(TAG, "switchDoorDirection(): newDirection is "+newDir);
        }

        appt.setDoorDirection(newDir);

        // The matching appointment in the other list gets the same direction. This matters when
        // the two lists hold separate objects, as they do after copy() or deserialization, and is
        // harmless when both lists hold one shared instance.
        if (appt.isTransit()) {
            Log.w(TAG, "switchDoorDirection(): transit container, switch door direction in both array");
            HPH_TMEnum.ContainerPosition newPos = appt.getContainerPosition();
            HPH_Appointment ghost = null;
            if (mode == HPH_TMEnum.ContainerMode.Grounding) {
                ghost = HPH_Appointment.findMatching( this.getGateOutAppointments(), newPos );
            } else {
                ghost = HPH_Appointment.findMatching( this.getGateInAppointments(), newPos );
            }
            if (ghost != null) {
                ghost.setDoorDirection(newDir);
            }
        }
    }
}
