/*
 * Collects the enums and string keys shared by the truck-manifest flow. Each code-backed enum
 * stores its wire text per constant, and its fromString scans values() in declaration order with a
 * case-insensitive match, logging an error and returning Undefined when nothing matches.
 * ChassisPosition and AbstractPosition each take one axis, chassis or slot, from a
 * ContainerPosition, and ContainerPosition.fromChassisPositionAndAbstractPosition recombines them.
 * For example, BackOfSecondChassis splits into Second and Back and rebuilds to the same constant.
 */
package com.seltevex.hphstacks.entity.truckManifest;

import android.util.Log;

public class HPH_TMEnum {

    public static final String TAG = "HPH_TMEnum";

    /**
     * Steps carry no wire code and have no fromString, unlike the enums below.
     */
    public enum TMStep {
        Undefined,
        Info,
        ContainerOnChassis,
        AppointmentList,
        ContainerCondition,
        ContainerConditionWithDamage,
        ChooseContainerPosition,
        ChooseDate,
        ChooseTime,
        Confirmation,
        NewAppointment,
        NewTransitContainer
    }

    public enum OverlayMode {
        FourSide,
        TopOnly
    }

    /**
     * These keys are plain strings, and some values differ from their constant names:
     * key_is_full_transparency holds "key_full_transparency" and key_act_back_to_step holds
     * "back_to_step". Only the value matters when a key is read back.
     */
    public static final String key_support_step = "key_support_step";
    public static final String key_overylay_mode = "key_overylay_mode";
    public static final String key_is_from_truck_manifest = "key_is_from_truck_manifest";
    public static final String key_is_full_transparency = "key_full_transparency";
    public static final String key_edit_container_condition = "key_edit_container_condition";


    public static final String key_coc_action_show_appointment_list = "key_coc_action_show_appointment_list";
    public static final String key_coc_action_new_appointment = "key_coc_action_new_appointment";
    public static final String key_coc_action_confirm_manifest = "key_coc_action_confirm_manifest";

    public static final String key_act_back_to_step = "back_to_step";
    public static final String key_act_back_to_tm_root = "key_act_back_to_tm_root";

    /**
     * Container position on the chassis.
     *
     *   ___  _____________  ___
     *  | 1||      A      ||2  |
     *  | _||_____________||__ |
     *
     */
    public enum ContainerPosition {
        /**
         * Codes as received: first chassis "1", "A", "2", second chassis "3", "C", "4".
         * Undefined's own text "undefined" parses back to Undefined without logging.
         */
        FrontOfFirstChassis("1"),
        MiddleOfFirstChassis("A"),
        BackOfFirstChassis("2"),
        FrontOfSecondChassis("3"),
        MiddleOfSecondChassis("C"),
        BackOfSecondChassis("4"),
        Undefined("undefined");

        private String text;
        ContainerPosition(String text) {
            this.text = text;
        }
        public String getText() {
            return this.text;
        }

        /**
         * A null argument matches nothing, since equalsIgnoreCase returns false for null, so it is
         * logged and returns Undefined; "a" and "A" both give MiddleOfFirstChassis.
         */
        public static ContainerPosition fromString(String text) {
            for (ContainerPosition b : ContainerPosition.values()) {
                if (b.text.equalsIgnoreCase(text)) {
                    return b;
                }
            }
            Log.e(TAG, "ContainerPosition.fromString(): unknown type: [" + text + "]");
            return Undefined;
        }

        /**
         * A null or Undefined chassis skips both branches and returns Undefined, as does an
         * Undefined slot, which no case matches. A null slot with First or Second throws
         * NullPointerException in the switch. For example, (First, Back) gives BackOfFirstChassis.
         */
        public static ContainerPosition fromChassisPositionAndAbstractPosition(HPH_TMEnum.ChassisPosition chassisPosition,
                                                                               HPH_TMEnum.AbstractPosition abstractPosition) {
            if (chassisPosition == HPH_TMEnum.ChassisPosition.First) {
                switch (abstractPosition) {
                    case Front:
                        return FrontOfFirstChassis;
                    case Middle:
                        return MiddleOfFirstChassis;
                    case Back:
                        return BackOfFirstChassis;
                }
            } else if (chassisPosition == HPH_TMEnum.ChassisPosition.Second) {
                switch (abstractPosition) {
                    case Front:
                        return FrontOfSecondChassis;
                    case Middle:
                        return MiddleOfSecondChassis;
                    case Back:
                        return BackOfSecondChassis;
                }
            }
            return Undefined;
        }

    }

    public enum ContainerMode {
        /**
         * Grounding is coded "GR" and Pickup "PI"; HPH_Appointment parses its container_mode field
         * through fromString.
         */
        Grounding("GR"),
        Pickup("PI"),
        Undefined("undefined");

        private String text;
        ContainerMode(String text) {
            this.text = text;
        }
        public String getText() {
            return this.text;
        }

        public static HPH_TMEnum.ContainerMode fromString(String text) {
            for (HPH_TMEnum.ContainerMode b : HPH_TMEnum.ContainerMode.values()) {
                if (b.text.equalsIgnoreCase(text)) {
                    return b;
                }
            }
            Log.e(TAG, "ContainerMode.fromString(): unknown type: [" + text + "]");
            return Undefined;
        }
    }

    /**
     * fromString compares text exactly apart from case, so only "20" and "40" match; "20.0" or
     * "20ft" become Undefined.
     */
    public enum ContainerSize {
        Size20("20"),
        Size40("40"),
        Undefined("undefined");

        private String text;
        ContainerSize(String text) {
            this.text = text;
        }
        public String getText() {
            return this.text;
        }

        public static HPH_TMEnum.ContainerSize fromString(String text) {
            for (HPH_TMEnum.ContainerSize b : HPH_TMEnum.ContainerSize.values()) {
                if (b.text.equalsIgnoreCase(text)) {
                    return b;
                }
            }
            Log.e(TAG, "ContainerSize.fromString(): unknown type: [" + text + "]");
            return Undefined;
        }
    }

    public enum DoorDirection {
        Front("F"),
        Back("B"),
        Any(""),
        Undefined("undefined");

        private String text;
        DoorDirection(String text) {
            this.text = text;
        }
        public String getText() {
            return this.text;
        }

        /**
         * Matching runs in declaration order and returns the first hit, so each code must stay
         * unique across constants.
         */
        public static HPH_TMEnum.DoorDirection fromString(String text) {
            for (HPH_TMEnum.DoorDirection b : HPH_TMEnum.DoorDirection.values()) {
                if (b.text.equalsIgnoreCase(text)) {
                    return b;
                }
            }
            Log.e(TAG, "DoorDirection.fromString(): unknown type: [" + text + "]");
            return Undefined;
        }
    }

    public enum ChassisType {
        /**
         * Chassis types are coded "1" to "5" in declaration order; fromString matches these codes,
         * not the constant names, so "Inch20" gives Undefined.
         */
        Inch20("1"), // Single 20
        Inch40("2"), // Single 40
        BDouble("3"), // B-double
        SuperBDouble("4"), // Super B-double
        RMDouble("5"), // RM-double
        Undefined("undefined");

        private String text;
        ChassisType(String text) {
            this.text = text;
        }
        public String getText() {
            return this.text;
        }

        public static HPH_TMEnum.ChassisType fromString(String text) {
            for (HPH_TMEnum.ChassisType b : HPH_TMEnum.ChassisType.values()) {
                if (b.text.equalsIgnoreCase(text)) {
                    return b;
                }
            }
            Log.e(TAG, "ChassisType.fromString(): unknown type: [" + text + "]");
            return Undefined;
        }
    }

    public enum ChassisPosition {
        First,
        Second,
        Undefined;

        /**
         * Groups the three first-chassis positions into First and the three second-chassis ones
         * into Second. Undefined maps to Undefined, and a null argument throws
         * NullPointerException in the switch.
         */
        public static HPH_TMEnum.ChassisPosition fromContainerPosition(HPH_TMEnum.ContainerPosition containerPosition) {
            switch (containerPosition){
                case FrontOfFirstChassis:
                case MiddleOfFirstChassis:
                case BackOfFirstChassis:
                    return First;
                case FrontOfSecondChassis:
                case MiddleOfSecondChassis:
                case BackOfSecondChassis:
                    return Second;
                default:
                    return Undefined;
            }
        }
    }

    /**
     * Enum in Front, Middle, and Back.
     */
    public enum AbstractPosition {
        Front,
        Middle,
        Back,
        Undefined;

        /**
         * Drops the chassis: FrontOfFirstChassis and FrontOfSecondChassis both give Front.
         * Combined with the ChassisPosition result through fromChassisPositionAndAbstractPosition,
         * this recovers the original position.
         */
        public static HPH_TMEnum.AbstractPosition fromContainerPosition(HPH_TMEnum.ContainerPosition containerPosition) {
            switch (containerPosition) {
                case FrontOfFirstChassis:
                case FrontOfSecondChassis:
                    return Front;
                case MiddleOfFirstChassis:
                case MiddleOfSecondChassis:
                    return Middle;
                case BackOfFirstChassis:
                case BackOfSecondChassis:
                    return Back;
                default:
                    return Undefined;
            }
        }
    }

}
