/*
 * Keeps the shared state of a truck manifest form in one eagerly created instance reached through
 * getInstance: reference lists loaded from the server (chassis types, damage codes, container
 * sizes, appointment period), the current step, the edit flag, temporary date, time and
 * appointment choices, and the manifest being edited. Static helpers work out how many feet each
 * chassis position holds and which container sizes and positions still fit there, reading the
 * container size list from that shared instance. Other static helpers turn manifest fields into
 * display text through string resources reached via AnalyticsApplication.baseContext, so that
 * context must be set before they run.
 */
package com.seltevex.hphstacks.entity.truckManifest;

import android.content.res.Resources;
import android.util.Log;

import com.seltevex.hphstacks.R;
import com.seltevex.hphstacks.analytics.AnalyticsApplication;
import com.seltevex.hphstacks.entity.response.HPH_ResponseTMCheckAvailabilityData;
import com.seltevex.hphstacks.entity.response.HPH_ResponseTMGetData;
import com.seltevex.hphstacks.entity.truckManifest.HPH_TMEnum.AbstractPosition;
import com.seltevex.hphstacks.entity.truckManifest.HPH_TMEnum.ChassisPosition;
import com.seltevex.hphstacks.entity.truckManifest.HPH_TMEnum.ChassisType;
import com.seltevex.hphstacks.entity.truckManifest.HPH_TMEnum.ContainerMode;
import com.seltevex.hphstacks.entity.truckManifest.HPH_TMEnum.ContainerPosition;
import com.seltevex.hphstacks.entity.truckManifest.HPH_TMEnum.TMStep;
import com.seltevex.hphstacks.manager.HPH_Appconfig;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HPH_TruckManifestForm {
    /**
     * Created when the class loads and never reassigned in this class, so every getInstance call
     * returns the same object and all screens share its fields.
     */
    private static volatile HPH_TruckManifestForm sSoleInstance = new HPH_TruckManifestForm();

    private String appointmentPeriod;
    private List<String> listTruckChassisTypes;
    private List<HPH_ResponseTMGetData.HPH_ResponseTMGetDataDamageCodePosition> listDamageCodePositions;
    private List<HPH_ResponseTMGetData.HPH_ResponseTMGetDataDamageCodeType> listDamageCodeTypes;
    private List<HPH_ResponseTMGetData.HPH_ResponseTMGetDataContainerSize> listContainerSize;

    private Date tempSelectedDate;
    /**
     * Holds an hour of the day; resetTempSelectedDateAndTime sets it to -1, and the display
     * helpers append ":00" to whatever value is stored here.
     */
    private int tempSelectedTime;
    private List<HPH_ResponseTMCheckAvailabilityData.HPH_AvailabaleTimeSlot> tempListAvailabilityTimeSlot;
    /**
     * Starts as an empty position object rather than null, so the getter returns a usable object
     * before any setter call.
     */
    private ChassisContainerPosition tempSelectedChassisContainerPosition = new ChassisContainerPosition();
    private HPH_Appointment tempSelectedAppointment = null;

    private HPH_TruckManifestObject activeTruckManifestObject;

    public static final String TAG = "HPH_TruckManifestForm";

    private TMStep currentStep = TMStep.Undefined;
    private boolean isEdit = false;

    private HPH_TruckManifestForm() {}

    public static HPH_TruckManifestForm getInstance() {
        return sSoleInstance;
    }

    public TMStep getStep() {
        return currentStep;
    }

    public void setStep(TMStep step) {
        this.currentStep = step;
    }

    public boolean isEdit() {
        return isEdit;
    }

    public void setEdit(boolean edit) {
        isEdit = edit;
    }

    /**
     * Lazily creates an empty manifest the first time one is needed, and logs a warning, so
     * callers never get null from here; it stays private so outside code only sees copies.
     */
    private HPH_TruckManifestObject getActiveTruckManifestObject() {
        if (activeTruckManifestObject == null) {
            Log.w(TAG, "getActiveTruckManifestObject(): create a new HPH_TruckManifestObject object");
            activeTruckManifestObject = new HPH_TruckManifestObject();
        }

        return activeTruckManifestObject;
    }

    /**
     * Returns whatever copy() gives for the active manifest; changes made to the result reach the
     * form only when the caller passes it back through setActiveTruckManifestObject.
     */
    public HPH_TruckManifestObject getActiveTruckManifestCopy() {
        return getActiveTruckManifestObject().copy();
    }

    public void setActiveTruckManifestObject(HPH_TruckManifestObject activeTruckManifestObject) {
        this.activeTruckManifestObject = activeTruckManifestObject;
    }

    public Date getTempSelectedDate() {
        return tempSelectedDate;
    }

    public void setTempSelectedDate(Date tempSelectedDate) {
        this.tempSelectedDate = tempSelectedDate;
    }

    public int getTempSelectedTime() {
        return tempSelectedTime;
    }

    public void setTempSelectedTime(int tempSelectedTime) {
        this.tempSelectedTime = tempSelectedTime;
    }

    public ChassisContainerPosition getTempSelectedChassisContainerPosition() {
        return tempSelectedChassisContainerPosition;
    }

    public void setTempSelectedChassisContainerPosition(ChassisContainerPosition tempSelectedChassisContainerPosition) {
        this.tempSelectedChassisContainerPosition = tempSelectedChassisContainerPosition;
    }

    public List<HPH_ResponseTMCheckAvailabilityData.HPH_AvailabaleTimeSlot> getTempListAvailabilityTimeSlot() {
        return tempListAvailabilityTimeSlot;
    }

    public void setTempListAvailabilityTimeSlot(List<HPH_ResponseTMCheckAvailabilityData.HPH_AvailabaleTimeSlot> tempListAvailabilityTimeSlot) {
        this.tempListAvailabilityTimeSlot = tempListAvailabilityTimeSlot;
    }

    /**
     * Resets the date to the current moment and the hour to -1, the value meaning no hour chosen
     * yet.
     */
    public void resetTempSelectedDateAndTime() {
        setTempSelectedDate(new Date());
        setTempSelectedTime(-1);
    }

    public HPH_Appointment getTempSelectedAppointment() {
        return tempSelectedAppointment;
    }

    public void setTempSelectedAppointment(HPH_Appointment tempSelectedAppointment) {
        this.tempSelectedAppointment = tempSelectedAppointment;
    }

    /**
     * Clears only the selected appointment; the temporary date and time are left as they are.
     */
    public void resetTempForTransitContaiener() {
        tempSelectedAppointment = null;
    }

    public List<HPH_ResponseTMGetData.HPH_ResponseTMGetDataDamageCodePosition> getListDamageCodePositions() {
        return listDamageCodePositions;
    }

    public void setListDamageCodePositions(List<HPH_ResponseTMGetData.HPH_ResponseTMGetDataDamageCodePosition> listDamageCodePositions) {
        this.listDamageCodePositions = listDamageCodePositions;
    }

    public List<HPH_ResponseTMGetData.HPH_ResponseTMGetDataDamageCodeType> getListDamageCodeTypes() {
        return listDamageCodeTypes;
    }

    public void setListDamageCodeTypes(List<HPH_ResponseTMGetData.HPH_ResponseTMGetDataDamageCodeType> listDamageCodeTypes) {
        this.listDamageCodeTypes = listDamageCodeTypes;
    }

    /**
     * Package-private and returns the stored list itself, which is null until
     * setListTruckChassisTypes is called.
     */
    List<String> getRefListTruckChassisTypes() {
        return listTruckChassisTypes;
    }

    public void setListTruckChassisTypes(List<String> listTruckChassisTypes) {
        this.listTruckChassisTypes = listTruckChassisTypes;
    }

    /**
     * Builds the chassis dropdown in server order, because LinkedHashMap keeps insertion order. A
     * null list gives an empty map, strings that ChassisType.fromString maps to Undefined are
     * skipped, and a repeated type keeps its first position in the map.
     */
    public Map<ChassisType, String> getTruckChassisTypesForDropdown() {
        Map<ChassisType, String> map = new LinkedHashMap<>();

        List<String> list = getRefListTruckChassisTypes();
        if (list != null) {
            for (String intString : list) {
                Log.d(TAG, "getTruckChassisTypesForDropdown(): intString = " + intString);
                ChassisType type = ChassisType.fromString(intString);
                if (type != ChassisType.Undefined) {
                    map.put(type, getChassisTypeLocalizedStringFromChassisType(type));
                }
            }
        }

        return map;
    }

    /**
     * Works out the room left on the chassis position that holds the selected container and
     * returns the reference container sizes that fit into it. For example, on a BDouble second
     * position (40) holding one other 20-foot container at the front, occupied is 20 and remaining
     * is 20, so only sizes up to 20 are returned. A middle-placed container fills the whole
     * position, so remaining becomes 0 or less and only sizes of 0 or less could pass.
     */
    public static List<HPH_ResponseTMGetData.HPH_ResponseTMGetDataContainerSize> getAvailableTransitContainerSizeForDropdown(HPH_TruckManifestObject manifest, ChassisContainerPosition chassisContainerPosition) {
        ChassisPosition chassisPosition = ChassisPosition.fromContainerPosition(chassisContainerPosition.containerPosition);
        int chassisPositionSize = getSizeOfChassisPosition(manifest.getChassisType(), chassisPosition);

        List<HPH_Appointment> appointmentsOnSamePosition = getAppointmentOnSameChassisPosition(manifest, chassisContainerPosition.containerMode, chassisPosition);
        int occupiedSize = 0;
        for (HPH_Appointment apt : appointmentsOnSamePosition) {
            // do not count the selected container
            if (apt.getContainerPosition() == chassisContainerPosition.containerPosition) {
                continue;
            }

            if (AbstractPosition.fromContainerPosition(apt.getContainerPosition()) == AbstractPosition.Middle) {
                // when any appointment is occupied in middle position, the room for container size is zero
                occupiedSize = chassisPositionSize;
            } else {
                occupiedSize += apt.getContainerSizeInt();
            }
        }

        List<HPH_ResponseTMGetData.HPH_ResponseTMGetDataContainerSize> finalList = new ArrayList<>();

        int remainingSize = chassisPositionSize - occupiedSize;
        // Comes from the shared instance; if the sizes have not been loaded yet it is an empty
        // list, so the result is empty too.
        List<HPH_ResponseTMGetData.HPH_ResponseTMGetDataContainerSize> fullList = HPH_TruckManifestForm.getInstance().getRefListContainerSize();
        for (HPH_ResponseTMGetData.HPH_ResponseTMGetDataContainerSize size : fullList) {
            if (size.getSizeValueInt() <= remainingSize) {
                finalList.add(size);
            }
        }

        return finalList;
    }

    /**
     * Returns the positions on the chassis position of the selected container where a container of
     * the given size may be placed, using the same occupancy count as the size dropdown plus flags
     * for which front, middle and back slots are taken. An empty size string returns an empty
     * list; a null or non-numeric string makes Integer.valueOf throw NumberFormatException.
     */
    public static List<ContainerPosition> getChoicesAvailableForPlacingContainer(HPH_TruckManifestObject manifest, ChassisContainerPosition chassisContainerPosition, String currentContainerSize) {
        if ("".equals(currentContainerSize)) {
            Log.e(TAG, "getChoicesAvailableForPlacingContainer(): newContainerOccupySizeString is empty");
            return new ArrayList<>();
        }

        int currentContainerSizeInt = Integer.valueOf(currentContainerSize);

        ChassisPosition chassisPosition = ChassisPosition.fromContainerPosition(chassisContainerPosition.containerPosition);
        List<HPH_Appointment> appointmentsOnSamePosition = getAppointmentOnSameChassisPosition(manifest, chassisContainerPosition.containerMode, chassisPosition);

        int chassisPositionSize = getSizeOfChassisPosition(manifest.getChassisType(), chassisPosition);
        int occupiedSize = 0;

        boolean frontPositionOccupied = false;
        boolean middlePositionOccupied = false;
        boolean backPositionOccupied = false;
        for (HPH_Appointment apt : appointmentsOnSamePosition) {
            if (apt.getContainerPosition() == chassisContainerPosition.containerPosition) {
                continue;
            }

            AbstractPosition abstractPosition = AbstractPosition.fromContainerPosition(apt.getContainerPosition());

            if (abstractPosition == AbstractPosition.Middle) {
                // when any appointment is occupied in middle position, the room for container size is zero
                occupiedSize = chassisPositionSize;
            } else {
                occupiedSize += apt.getContainerSizeInt();
            }

            // Once a flag becomes true it stays true for the rest of the loop, so each flag tells
            // whether any other container uses that slot.
            if (frontPositionOccupied || abstractPosition == AbstractPosition.Front) {
                frontPositionOccupied = true;
            }

            if (middlePositionOccupied || abstractPosition == AbstractPosition.Middle) {
                middlePositionOccupied = true;
            }

            if (backPositionOccupied || abstractPosition == AbstractPosition.Back) {
                backPositionOccupied = true;
            }
        }

        List<ContainerPosition> choices = new ArrayList<>();

        // A container in the middle slot blocks the whole position, so no choices are offered.
        if (!middlePositionOccupied) {
            int remainingSize = chassisPositionSize - occupiedSize;

            // When the position is empty and the container fills it exactly, only Front is
            // offered. For example, a 40-foot container on an empty Inch40 first position (40)
            // gives just the front slot of the first position.
            if (occupiedSize == 0 && remainingSize == currentContainerSizeInt) { // this container alone fills the whole chassis position
                choices.add(ContainerPosition.fromChassisPositionAndAbstractPosition(chassisPosition, AbstractPosition.Front));
            } else if (currentContainerSizeInt <= remainingSize){
                // With room to spare and both ends free, all three slots are offered; for example,
                // a 20-foot container on an empty BDouble second position (40) has 40 remaining,
                // which is not equal to 20, so it gets front, middle and back.
                if (!frontPositionOccupied && !backPositionOccupied) {
                    choices.add(ContainerPosition.fromChassisPositionAndAbstractPosition(chassisPosition, AbstractPosition.Front));
                    choices.add(ContainerPosition.fromChassisPositionAndAbstractPosition(chassisPosition, AbstractPosition.Middle));
                    choices.add(ContainerPosition.fromChassisPositionAndAbstractPosition(chassisPosition, AbstractPosition.Back));
                } else if (!frontPositionOccupied) {
                    choices.add(ContainerPosition.fromChassisPositionAndAbstractPosition(chassisPosition, AbstractPosition.Front));
                } else if (!backPositionOccupied) {
                    choices.add(ContainerPosition.fromChassisPositionAndAbstractPosition(chassisPosition, AbstractPosition.Back));
                }
            }
        }

        return choices;
    }

    /**
     * Takes the manifest's appointments for the given container mode and keeps those whose
     * container position maps to the requested chassis position.
     */
    private static List<HPH_Appointment> getAppointmentOnSameChassisPosition(HPH_TruckManifestObject manifest, ContainerMode containerMode, ChassisPosition chassisPosition) {
        List<HPH_Appointment> appointmentsOnActiveChassis= manifest.getAppointmentsList(containerMode);

        List<HPH_Appointment> appointmentsOnSamePosition= new ArrayList<>();
        for (HPH_Appointment apt : appointmentsOnActiveChassis) {
            ChassisPosition position = ChassisPosition.fromContainerPosition(apt.getContainerPosition());
            if (position == chassisPosition) {
                appointmentsOnSamePosition.add(apt);
            }
        }

        return appointmentsOnSamePosition;
    }

    /**
     * Fixed capacity table in feet. Inch20 gives 20 and Inch40 gives 40 on First and 0 elsewhere;
     * BDouble gives 20 then 40; SuperBDouble gives 40 on both; RMDouble gives 40 then 20; any
     * other type gives 0. A null chassisType throws NullPointerException at the switch.
     */
    public static int getSizeOfChassisPosition(ChassisType chassisType, ChassisPosition chassisPosition) {
        int num = 0;
        switch (chassisType) {
            case Inch20:
                if (chassisPosition == ChassisPosition.First) {
                    return 20;
                }
                break;
            case Inch40:
                if (chassisPosition == ChassisPosition.First) {
                    return 40;
                }
                break;
            case BDouble:
                if (chassisPosition == ChassisPosition.First) {
                    return 20;
                }
                return 40;
            case SuperBDouble:
                if (chassisPosition == ChassisPosition.First) {
                    return 40;
                }
                return 40;
            case RMDouble:
                if (chassisPosition == ChassisPosition.First) {
                    return 40;
                }
                return 20;
        }

        return num;
    }

    public List<HPH_ResponseTMGetData.HPH_ResponseTMGetDataContainerSize> getRefListContainerSize() {
        if (listContainerSize != null) {
            return listContainerSize;
        }

        return new ArrayList<>();
    }

    public void setListContainerSize(List<HPH_ResponseTMGetData.HPH_ResponseTMGetDataContainerSize> listContainerSize) {
        this.listContainerSize = listContainerSize;
    }

    /**
     * Parses the stored string; if it is null or not a number, the exception is logged and 7 is
     * returned.
     */
    public int getAppointmentPeriod() {
        try {
            return Integer.parseInt(appointmentPeriod);
        } catch (Exception e) {
            Log.e(TAG, "getAppointmentPeriod(): parse failed");
            e.printStackTrace();
            return 7;
        }
    }

    public void setAppointmentPeriod(String appointmentPeriod) {
        this.appointmentPeriod = appointmentPeriod;
    }

    /**
     * Maps each known chassis type to its localized string resource; any other type, Undefined
     * included, gives an empty string.
     */
    public static String getChassisTypeLocalizedStringFromChassisType(ChassisType type) {
        String name = null;
        switch (type) {
            case Inch20:
                name = getResources().getString(R.string.tm_chassis_name_1);
                break;
            case Inch40:
                name = getResources().getString(R.string.tm_chassis_name_2);
                break;
            case BDouble:
                name = getResources().getString(R.string.tm_chassis_name_3);
                break;
            case SuperBDouble:
                name = getResources().getString(R.string.tm_chassis_name_4);
                break;
            case RMDouble:
                name = getResources().getString(R.string.tm_chassis_name_5);
                break;
            default:
                name = "";
                break;
        }

        return name;
    }

    /**
     * Size20 holds the First position capacity and Size40 the Second, whatever their values. A
     * two-position chassis shows the second position first: BDouble gives "40'+20'" and RMDouble
     * gives "20'+40'". Inch40 gives "40'", and a type with no capacity gives "".
     */
    public static String getChassisTypeContainerSizeStringFromChassisType(ChassisType type) {
        int Size20 = getSizeOfChassisPosition(type, ChassisPosition.First);
        int Size40 = getSizeOfChassisPosition(type, ChassisPosition.Second);

        if (Size20 > 0 && Size40 > 0) {
            return Size40 + "'" + "+" + Size20 + "'";
        } else if (Size20 > 0) {
            return Size20 + "'";
        } else {
            return "";
        }
    }

    public static String getLicensePlateDisplayString(HPH_TruckManifestObject manifestObject) {
        if (manifestObject != null) {
            return manifestObject.getLicnesePlate();
        }

        return "";
    }

    /**
     * Puts the capacity text on one line and the localized name on the next; when there is no
     * capacity text, only the name is returned.
     */
    public static String getChassisDisplayString(HPH_TruckManifestObject manifestObject) {
        if (manifestObject != null) {
            ChassisType chassisType = manifestObject.getChassisType();

            String size_part = HPH_TruckManifestForm.getChassisTypeContainerSizeStringFromChassisType(chassisType);
            String name_part = HPH_TruckManifestForm.getChassisTypeLocalizedStringFromChassisType(chassisType);
            if (size_part.equals("")) {
                return name_part;
            } else {
                return size_part + "\n" + name_part;
            }
        }

        return "";
    }

    /**
     * Returns the localized yes or no for the side loader flag, or an empty string for a null
     * manifest.
     */
    public static String getWithSideloaderDisplayString(HPH_TruckManifestObject manifestObject) {
        if (manifestObject != null) {
            boolean hasSideLoader = manifestObject.getWithSideLoader();
            int id = R.string.no;
            if (hasSideLoader)
                id = R.string.yes;

            return getResources().getString(id);
        }

        return "";
    }

    /**
     * Same yes or no mapping as the side loader helper, applied to the special handling flag.
     */
    public static String getRequireSpecialHandlingDisplayString(HPH_TruckManifestObject manifestObject) {
        if (manifestObject != null) {
            boolean requireSpecialHandling = manifestObject.getRequireSpecialHandling();
            int id = R.string.no;
            if (requireSpecialHandling)
                id = R.string.yes;

            return getResources().getString(id);
        }

        return "";
    }

    /**
     * A null manifest gives an empty string; if either the date or the time text is empty the
     * result is "-". Otherwise the time comes first, then a comma, then the date.
     */
    public static String getGateInDateTimeString(HPH_TruckManifestObject manifestObject) {
        String time = "";
        if (manifestObject != null) {

            String gateInDateString = manifestObject.getGateInDateDisplayString();
            String gateInTimeString = manifestObject.getGateInTimeDisplayString();

            if (gateInDateString.equals("") || gateInTimeString.equals("")) {
                time = "-";
            } else {
                time = gateInTimeString + ", " + gateInDateString;
            }
        }

        return time;
    }

    /**
     * Formats the weekday name, day, month name and year in the app locale; tempSelectedDate is
     * null until it is set, for example through resetTempSelectedDateAndTime.
     */
    public static String getTempSelectedDateDisplayString() {
        HPH_TruckManifestForm instance = HPH_TruckManifestForm.getInstance();
        Date selectedDate = instance.getTempSelectedDate();

        SimpleDateFormat sdf = new SimpleDateFormat("EEEE dd MMMM yyyy", HPH_Appconfig.getAppLocale());
        return sdf.format(selectedDate);
    }

    /**
     * Appends ":00" to the stored hour with no zero padding, so 9 becomes "9:00".
     */
    public static String getTempSelectedTimeDisplayString() {
        HPH_TruckManifestForm instance = HPH_TruckManifestForm.getInstance();
        int selectedTime = instance.getTempSelectedTime();

        return selectedTime + ":00";
    }

    /**
     * Same pieces as the two helpers above but without the weekday, joined as the time, a comma,
     * then the date.
     */
    public static String getTempSelectedDateTimeString() {
        HPH_TruckManifestForm instance = HPH_TruckManifestForm.getInstance();
        Date selectedDate = instance.getTempSelectedDate();
        int selectedTime = instance.getTempSelectedTime();

        SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy", HPH_Appconfig.getAppLocale());
        String date = sdf.format(selectedDate);
        String time = selectedTime + ":00";

        return time + ", " + date;
    }

    /**
     * All localized strings in this class go through the static application context, so they need
     * AnalyticsApplication.baseContext to be set.
     */
    private static Resources getResources() {
        return AnalyticsApplication.baseContext.getResources();
    }

    /**
     * Parses the manifest's gate-in date string through HPH_Appconfig; a null manifest gives the
     * current date and time.
     */
    public static Date getGateInDate(HPH_TruckManifestObject manifestObject) {
        if (manifestObject != null) {
            return HPH_Appconfig.getApptDate(manifestObject.getGateInDateString());
        }

        return new Date();
    }
}
