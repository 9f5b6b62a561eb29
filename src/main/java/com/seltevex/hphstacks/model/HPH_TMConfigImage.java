/*
 * Shows a truck chassis picture with six container slot buttons, three per chassis (front, middle,
 * back), and draws a manifest's appointments onto them. The constructor inflates the layout, binds
 * each button to a fixed ContainerPosition and groups the buttons per chassis in ChassisSetting
 * records. setConfig stores the chassis type, container mode, appointments and read-only flag,
 * then redraws. A redraw sets the chassis image, the layout weights and each chassis's largest
 * container size, then shows filled slots and add slots. setFocusOnContainerPosition later changes
 * button states and door direction controls from the same appointment list and mode, so it depends
 * on setConfig having run.
 */
package com.seltevex.hphstacks.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.seltevex.hphstacks.R;
import com.seltevex.hphstacks.entity.truckManifest.HPH_Appointment;
import com.seltevex.hphstacks.entity.truckManifest.HPH_TMEnum;
import com.seltevex.hphstacks.entity.truckManifest.HPH_TMEnum.AbstractPosition;
import com.seltevex.hphstacks.entity.truckManifest.HPH_TMEnum.ChassisPosition;
import com.seltevex.hphstacks.entity.truckManifest.HPH_TMEnum.ContainerMode;
import com.seltevex.hphstacks.entity.truckManifest.HPH_TMEnum.ContainerPosition;
import com.seltevex.hphstacks.entity.truckManifest.HPH_TMEnum.ContainerSize;
import com.seltevex.hphstacks.entity.truckManifest.HPH_TruckManifestForm;
import com.seltevex.hphstacks.manager.HPH_Appconfig;
import com.seltevex.hphstacks.model.HPH_TMContainerButton.OnContainerClickListener;
import com.seltevex.hphstacks.model.HPH_TMContainerButton.TMContainerBtnState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Extends RelativeLayout so it can be placed in a layout file; every redraw rebuilds all button
 * visibility and icons from the stored fields rather than updating them step by step.
 */
public class HPH_TMConfigImage extends RelativeLayout {
    public final String TAG = "HPH_TMConfigImage";

    /**
     * Last position passed to setFocusOnContainerPosition; it stays Undefined until that method
     * runs, and a redraw does not reset it.
     */
    private HPH_TMEnum.ContainerPosition focusedContainerPosition = HPH_TMEnum.ContainerPosition.Undefined;
    /**
     * Null until setConfig runs; drawChassis switches on it, so a redraw before setConfig (for
     * example through updateListAppointments) throws NullPointerException.
     */
    private HPH_TMEnum.ChassisType chassisType;
    /**
     * Decides whether a focused transit appointment gets a door direction control (none in Pickup)
     * and is the mode handed to each button's click listener.
     */
    private HPH_TMEnum.ContainerMode containerMode;
    /**
     * Starts true, so add slots stay INVISIBLE and door controls GONE until setConfig passes
     * another value.
     */
    private boolean readOnly = true;
    private ImageView img_truck_chassis;

    private LinearLayout first_chassis_containers;
    private LinearLayout second_chassis_containers;

    private HPH_TMContainerButton first_chassis_front;
    private HPH_TMContainerButton first_chassis_middle;
    private HPH_TMContainerButton first_chassis_back;
    private HPH_TMContainerButton second_chassis_front;
    private HPH_TMContainerButton second_chassis_middle;
    private HPH_TMContainerButton second_chassis_back;
    private View gap_between_chassis;

    /**
     * Fixed-size list from Arrays.asList, ordered from first-chassis front to second-chassis back;
     * getDoorVisibility scans the buttons in this order.
     */
    private List<HPH_TMContainerButton> listAllContainerButtons;
    /**
     * Index 0 is the first chassis and index 1 the second; drawChassis addresses them by these
     * indexes, so connectLayout must add them in this order.
     */
    private List<ChassisSetting> listChassisSettigs;

    /**
     * May be null; drawAppointmentOnOneChassis checks for that before iterating, and findMatching
     * receives the list as it is.
     */
    private List<HPH_Appointment> listAppointments;

    /**
     * Pairs one chassis's three slot buttons with the largest container size the current chassis
     * type allows on that chassis.
     */
    class ChassisSetting {
        private HPH_TMEnum.ChassisPosition position;
        private HPH_TMContainerButton frontButton;
        private HPH_TMContainerButton middleButton;
        private HPH_TMContainerButton backButton;
        /**
         * Written by drawChassis on every redraw; Undefined marks a chassis that the current type
         * does not use.
         */
        private HPH_TMEnum.ContainerSize maxSize;

        public ChassisSetting(HPH_TMEnum.ChassisPosition position) {
            this.position = position;
        }

        void setButtons(HPH_TMContainerButton front,
                        HPH_TMContainerButton middle,
                        HPH_TMContainerButton back) {
            this.frontButton = front;
            this.middleButton = middle;
            this.backButton = back;
        }

        public void setMaxSize(HPH_TMEnum.ContainerSize size) {
            this.maxSize = size;
        }

        private HPH_TMEnum.ContainerSize getMaxSize() {
            return this.maxSize;
        }

        public HPH_TMEnum.ChassisPosition getChassisPosition() {
            return position;
        }

        /**
         * Maps an abstract slot to this chassis's button; any value other than Front, Middle or
         * Back yields null.
         */
        public HPH_TMContainerButton getButtonByAbstractPosition(AbstractPosition aPosition) {
            HPH_TMContainerButton containerButton = null;
            switch (aPosition) {
                case Front:
                    containerButton = getFrontButton();
                    break;
                case Middle:
                    containerButton = getMiddleButton();
                    break;
                case Back:
                    containerButton = getBackButton();
                    break;
                default:
                    break;
            }
            return containerButton;
        }

        public HPH_TMContainerButton getFrontButton() {
            return this.frontButton;
        }

        public HPH_TMContainerButton getMiddleButton() {
            return this.middleButton;
        }

        public HPH_TMContainerButton getBackButton() {
            return this.backButton;
        }

        /**
         * Fixed-size list in front, middle, back order, holding the buttons set at the time of the
         * call.
         */
        public List<HPH_TMContainerButton> getAllButtons() {
            return Arrays.asList(frontButton, middleButton, backButton);
        }
    }

    //region :: Life cycle related
    public HPH_TMConfigImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching the inflated views to this view (third argument true) makes them reachable by
        // findViewById, so this must run before connectLayout.
        inflater.inflate(R.layout.hph_cv_tm_config_image, this, true);

        connectLayout();
    }

    public HPH_TMEnum.ContainerPosition getFocusedContainerPosition() {
        return this.focusedContainerPosition;
    }

    /**
     * Applies the flag to all six buttons, including those hidden by the current chassis type.
     */
    public void setContainerButtonClickable(boolean value) {
        for (HPH_TMContainerButton button : listAllContainerButtons) {
            button.setImageClickable(value);
        }
    }

    private void connectLayout() {
        img_truck_chassis = findViewById(R.id.img_truck_chassis);

        first_chassis_containers = findViewById(R.id.first_chassis_containers);
        second_chassis_containers = findViewById(R.id.second_chassis_containers);
        gap_between_chassis = findViewById(R.id.gap_between_chassis);

        first_chassis_front = findViewById(R.id.first_chassis_front);
        first_chassis_middle = findViewById(R.id.first_chassis_middle);
        first_chassis_back = findViewById(R.id.first_chassis_back);
        second_chassis_front = findViewById(R.id.second_chassis_front);
        second_chassis_middle = findViewById(R.id.second_chassis_middle);
        second_chassis_back = findViewById(R.id.second_chassis_back);

        // Each button gets its fixed ContainerPosition here; getContainerButtonByContainerPosition
        // and every appointment lookup by button depend on these pairings.
        first_chassis_front.setup(ContainerPosition.FrontOfFirstChassis);
        first_chassis_middle.setup(ContainerPosition.MiddleOfFirstChassis);
        first_chassis_back.setup(ContainerPosition.BackOfFirstChassis);
        second_chassis_front.setup(ContainerPosition.FrontOfSecondChassis);
        second_chassis_middle.setup(ContainerPosition.MiddleOfSecondChassis);
        second_chassis_back.setup(ContainerPosition.BackOfSecondChassis);

        listAllContainerButtons = Arrays.asList(
                first_chassis_front, first_chassis_middle, first_chassis_back,
                second_chassis_front, second_chassis_middle, second_chassis_back
        );

        // Exactly two settings are built; the nested blocks keep each local setting variable
        // scoped to one chassis.
        listChassisSettigs = new ArrayList<>();
        {
            ChassisSetting setting = new ChassisSetting(ChassisPosition.First);
            setting.setButtons(first_chassis_front, first_chassis_middle, first_chassis_back);
            listChassisSettigs.add(setting);
        }
        {
            ChassisSetting setting = new ChassisSetting(ChassisPosition.Second);
            setting.setButtons(second_chassis_front, second_chassis_middle, second_chassis_back);
            listChassisSettigs.add(setting);
        }
    }

    //endregion

    //region :: Public functions

    public void setConfig(HPH_TMEnum.ChassisType type,
                          HPH_TMEnum.ContainerMode mode,
                          List<HPH_Appointment> list,
                          boolean isReadOnly
    ) {
        Log.d(TAG, "setConfig(): type = " + type + "; readOnly = " + isReadOnly);
        // All four settings are replaced together; a listener registered earlier through
        // setOnContainerClickListener keeps the mode it was given then.
        this.chassisType = type;
        this.containerMode = mode;
        this.listAppointments = list;
        this.readOnly = isReadOnly;

        for (HPH_TMContainerButton button : listAllContainerButtons) {
            button.setContainerMode(mode);
        }

        // The redraw sets filled slots to Focused and add slots to Normal, overwriting any states
        // left by setFocusOnContainerPosition, while focusedContainerPosition itself is kept.
        redraw();
    }

    /**
     * Keeps the type, mode and read-only flag; only the appointment list changes before the full
     * redraw.
     */
    public void updateListAppointments(List<HPH_Appointment> list) {
        this.listAppointments = list;

        redraw();
    }

    /**
     * Sets the control visibility on all six buttons with no regard to focus or read-only;
     * setFocusOnContainerPosition applies those rules instead.
     */
    public void setDoorDirectionControlVisibility(int visibility) {
        for (HPH_TMContainerButton button : listAllContainerButtons) {
            button.setDoorDirectionControlVisibility(visibility);
        }
    }

    //endregion

    //region :: Chassis & Container icon related

    private void redraw() {
        Log.d(TAG, "redraw(): entry");
        // The chassis goes first because drawChassis writes each ChassisSetting's maxSize, which
        // drawAppointments then reads for the add icon of an empty chassis.
        drawChassis();
        drawAppointments();
        Log.d(TAG, "redraw(): exit");
    }

    public int getDoorVisibility() {
        // returns the door direction control visibility of the first button whose control is not visible
        for (HPH_TMContainerButton button : listAllContainerButtons) {
            int doorVisibility = button.getDoorDirectionControlVisibility();
            if (doorVisibility != View.VISIBLE) {
                return doorVisibility;
            }
        }

        // Reached only when every button reports VISIBLE, in which case GONE is returned.
        Log.w(TAG, "getDoorVisibility(): no non-focus button found??");
        return View.GONE;
    }

    /**
     * Stores the position, sets button states, then sets door direction controls: doorVisibility
     * goes to every button unless readOnly, and the focused button is then raised to VISIBLE when
     * its appointment allows a control.
     */
    public void setFocusOnContainerPosition(ContainerPosition containerPosition, int doorVisibility) {

        this.focusedContainerPosition = containerPosition;
        ContainerPosition focusedContainerPosition = containerPosition;
        HPH_TMContainerButton focusedContainerButton =
                getContainerButtonByContainerPosition(focusedContainerPosition);

        // Undefined clears focus; any other position focuses its button and disables the other
        // five through setAllButtonToStateExceptButton. If no button maps to the position, that
        // button is null and all six become Disabled.
        if (focusedContainerPosition == ContainerPosition.Undefined) {
            // clear focus

            for (HPH_TMContainerButton button : listAllContainerButtons) {
                // With no focus, each slot holding an appointment shows Focused and each empty one
                // Normal, so all filled slots appear highlighted.
                ContainerPosition position = button.getContainerPosition();
                HPH_Appointment appointment =
                        HPH_Appointment.findMatching(listAppointments, position);
                TMContainerBtnState state = (appointment == null)
                        ? TMContainerBtnState.Normal
                        : TMContainerBtnState.Focused;

                button.setState(state);
            }
        } else {
            // focus on one specific button
            setAllButtonToStateExceptButton(TMContainerBtnState.Normal,
                    focusedContainerButton,
                    TMContainerBtnState.Focused
            );
        }

        if (listAllContainerButtons != null) {
            // Example: the one-argument overload passes INVISIBLE, so in edit mode the unfocused
            // buttons keep their layout space with the control hidden; if the focused appointment
            // is a transit container in Pickup mode, every button gets GONE instead.
            int singleFocusedContainerVisibility = doorVisibility;
            if (focusedContainerButton != null) {
                HPH_Appointment appointment =
                        HPH_Appointment.findMatching(listAppointments,
                                focusedContainerButton.getContainerPosition());
                if (appointment != null) {
                    if (appointment.isTransit() && containerMode == ContainerMode.Pickup) {
                        // no door direction control for a transit container in pickup mode
                        singleFocusedContainerVisibility = View.GONE;
                    }
                }
            }

            // clear door direction control first
            for (HPH_TMContainerButton button : listAllContainerButtons) {
                // readOnly forces GONE on every button; loadDoorDirection receives null for a slot
                // with no appointment.
                button.setDoorDirectionControlVisibility((readOnly == true) ? View.GONE : singleFocusedContainerVisibility);
                HPH_Appointment app =
                        HPH_Appointment.findMatching(listAppointments, button.getContainerPosition());
                button.loadDoorDirection(app);
            }

            // Runs after the loop so that the focused button's VISIBLE overrides the value the
            // loop just gave it; it is skipped when the slot has no appointment or holds a transit
            // container in Pickup mode.
            if (focusedContainerButton != null) {
                HPH_Appointment appointment = HPH_Appointment.findMatching(listAppointments,
                        focusedContainerButton.getContainerPosition());
                if (appointment != null) {
                    if (!appointment.isTransit() || containerMode != ContainerMode.Pickup) {
                        focusedContainerButton.setDoorDirectionControlVisibility(
                                (readOnly == true) ? View.GONE : View.VISIBLE
                        );
                    }
                }
            }
        }
    }

    /**
     * INVISIBLE becomes the door control visibility for the non-focused buttons.
     */
    public void setFocusOnContainerPosition(ContainerPosition containerPosition) {
        setFocusOnContainerPosition(containerPosition, View.INVISIBLE);
    }

    /**
     * Picks the chassis picture, shows or hides the second chassis and the gap, sets each
     * chassis's largest container size and splits the row width by layout weight.
     */
    private void drawChassis() {
        Drawable drawable = null;
        String suffix = "";

        switch (chassisType) {
            case Inch20:
                drawable = getDrawable(R.drawable.chassis20_bottom);
                second_chassis_containers.setVisibility(View.GONE);
                gap_between_chassis.setVisibility(View.GONE);
                listChassisSettigs.get(0).setMaxSize(ContainerSize.Size20);
                listChassisSettigs.get(1).setMaxSize(ContainerSize.Undefined);
                // Single chassis: the first chassis takes the whole weight of 1, and the second
                // keeps Undefined, so an empty add slot there gets no icon.
                setLayoutWeight(first_chassis_containers, 1);
                suffix = "20";
                break;
            case Inch40:
                drawable = getDrawable(R.drawable.chassis40_bottom);
                second_chassis_containers.setVisibility(View.GONE);
                gap_between_chassis.setVisibility(View.GONE);
                listChassisSettigs.get(0).setMaxSize(ContainerSize.Size40);
                listChassisSettigs.get(1).setMaxSize(ContainerSize.Undefined);
                setLayoutWeight(first_chassis_containers, 1);
                suffix = "40";
                break;
            case BDouble:
                drawable = getDrawable(R.drawable.b_double_bottom);
                second_chassis_containers.setVisibility(View.VISIBLE);
                gap_between_chassis.setVisibility(View.VISIBLE);
                listChassisSettigs.get(0).setMaxSize(ContainerSize.Size20);
                listChassisSettigs.get(1).setMaxSize(ContainerSize.Size40);
                // The weights sum to 0.998, so the first chassis takes about a third of the row
                // and the second, allowed up to Size40, about 63 percent.
                setLayoutWeight(second_chassis_containers, 0.628f);
                setLayoutWeight(gap_between_chassis, 0.034f);
                setLayoutWeight(first_chassis_containers, 0.336f);
                suffix = "b_double";
                break;
            case RMDouble:
                drawable = getDrawable(R.drawable.rm_double_bottom);
                second_chassis_containers.setVisibility(View.VISIBLE);
                gap_between_chassis.setVisibility(View.VISIBLE);
                listChassisSettigs.get(0).setMaxSize(ContainerSize.Size40);
                listChassisSettigs.get(1).setMaxSize(ContainerSize.Size20);
                // Mirror of BDouble: the larger first chassis gets 0.623 and the second 0.362,
                // with a narrower 0.013 gap, again summing to 0.998.
                setLayoutWeight(second_chassis_containers, 0.362f);
                setLayoutWeight(gap_between_chassis, 0.013f);
                setLayoutWeight(first_chassis_containers, 0.623f);
                suffix = "rm_double";
                break;
            case SuperBDouble:
                drawable = getDrawable(R.drawable.super_b_double_bottom);
                second_chassis_containers.setVisibility(View.VISIBLE);
                gap_between_chassis.setVisibility(View.VISIBLE);
                listChassisSettigs.get(0).setMaxSize(ContainerSize.Size40);
                listChassisSettigs.get(1).setMaxSize(ContainerSize.Size40);
                // Two equal halves of 0.483 plus a 0.034 gap sum to exactly 1.
                setLayoutWeight(second_chassis_containers, 0.483f);
                setLayoutWeight(gap_between_chassis, 0.034f);
                setLayoutWeight(first_chassis_containers, 0.483f);
                suffix = "super_b_double";
                break;

            default:
                // An unknown type leaves the drawable null and the suffix empty, and each chassis
                // keeps the maxSize from the previous draw.
                Log.e(TAG, "drawChassis(): unknown type");
                break;
        }

        if (drawable == null) {
            Log.e(TAG, "drawChassis(): no image");
        } else {
            Log.d(TAG, "drawChassis(): got image");
            img_truck_chassis.setImageDrawable(drawable);
        }

        // Runs even when there is no image, so in that case the description ends in an empty
        // suffix.
        HPH_Appconfig.setContentDescription(img_truck_chassis,
                String.format("iv_chassis_type;%s", suffix));
    }

    /**
     * Draws both chassis, including the second one hidden on single-chassis types; with no
     * appointments there, this only resets its buttons.
     */
    private void drawAppointments() {
        for (ChassisSetting setting : listChassisSettigs) {
            drawAppointmentOnOneChassis(setting);
        }

    }

    /**
     * Hides the chassis's three buttons, then shows one button per matching appointment and at
     * most one add slot; every button not shown again stays GONE.
     */
    private void drawAppointmentOnOneChassis(ChassisSetting setting) {
        Log.d(TAG, "drawAppointmentOnOneChassis(): entry. " + setting.position.toString());
        ContainerSize maxSize = setting.getMaxSize();
        ChassisPosition cPosition = setting.position;

        for (HPH_TMContainerButton button : setting.getAllButtons()) {
            // Resets every button first so that buttons from an earlier draw do not stay visible;
            // their descriptions are rewritten as empty for the same reason.
            button.setVisibility(View.GONE);
            String desc = "empty";

            HPH_Appconfig.setContentDescription(button.getImageContainer(),
                    String.format("container_position;%s;%s;%s",
                            button.getContainerPosition().getText(),
                            desc,
                            ""
                    )
            );
        }

        // Selects the appointments on this chassis by mapping each appointment's container
        // position to a chassis position.
        List<HPH_Appointment> matchingAppointments = new ArrayList<>();
        if (listAppointments != null) {
            for (HPH_Appointment appointment : listAppointments) {
                ChassisPosition temp =
                        ChassisPosition.fromContainerPosition(appointment.getContainerPosition());

                if (cPosition == temp) {
                    matchingAppointments.add(appointment);
                }
            }
        }

        Log.d(TAG, "drawAppointmentOnOneChassis(): matchingAppointments.size() = " + matchingAppointments.size());
        if (matchingAppointments.size() == 0) {
            // nothing on this chassis, show only the front
            setting.getFrontButton().setImageDrawableAtDifferentState(getSuitableAddIconSet(maxSize));
            setting.getFrontButton().setState(TMContainerBtnState.Normal);
            // Read-only makes the slot INVISIBLE, so it still takes up space but is not drawn and
            // does not receive taps.
            setting.getFrontButton().setVisibility(readOnly ? View.INVISIBLE : View.VISIBLE);
        } else {
            // Capacity of this chassis as a number from HPH_TruckManifestForm; it is compared
            // below with the summed container sizes.
            int maxSizeValue = HPH_TruckManifestForm.getSizeOfChassisPosition(chassisType, cPosition);

            boolean isFrontUsed = false;
            boolean isMiddleUsed = false;
            boolean isBackUsed = false;
            int popSize = 0;

            for (HPH_Appointment appointment : matchingAppointments) {
                AbstractPosition aPosition = AbstractPosition.fromContainerPosition(appointment.getContainerPosition());
                Log.d(TAG, "drawAppointmentOnOneChassis(): something at " + aPosition);

                // Each flag becomes true once any appointment sits in that slot and then stays
                // true.
                if (!isFrontUsed) {
                    isFrontUsed |= aPosition == AbstractPosition.Front;
                }

                if (!isMiddleUsed) {
                    isMiddleUsed |= aPosition == AbstractPosition.Middle;
                }

                if (!isBackUsed) {
                    isBackUsed |= aPosition == AbstractPosition.Back;
                }

                // popSize adds up the sizes of all appointments on the chassis; emptySize below is
                // the capacity minus this sum.
                popSize += appointment.getContainerSizeInt();
                Map<TMContainerBtnState, Drawable> mapDrawable =
                        getSuitableContainerIconSet(appointment);

                // Two appointments in the same slot both write to one button, and the later one's
                // icon and door direction win.
                HPH_TMContainerButton affectedButton = setting.getButtonByAbstractPosition(aPosition);
                affectedButton.setImageDrawableAtDifferentState(mapDrawable);
                affectedButton.setState(TMContainerBtnState.Focused);
                affectedButton.loadDoorDirection(appointment);

                // The last field of the description spells out the door direction; any direction
                // other than Front, Back or Any leaves it empty.
                String doorPosition = "";
                switch (appointment.getDoorDirection()) {
                    case Front:
                        doorPosition = "fore";
                        break;
                    case Back:
                        doorPosition = "after";
                        break;
                    case Any:
                        doorPosition = "any";
                        break;
                    default:
                        break;
                }

                HPH_Appconfig.setContentDescription(affectedButton.getImageContainer(),
                        String.format("container_position;%s;%s;%s",
                                affectedButton.getContainerPosition().getText(),
                                "placed",
                                doorPosition
                        )
                );

                // Made visible last, because the reset at the top hid every button.
                affectedButton.setVisibility(View.VISIBLE);
            }

            Log.d(TAG, String.format("isFrontUsed = %s; isMiddleUsed = %s; isBackUsed = %s",
                    isFrontUsed, isMiddleUsed, isBackUsed));

            // Example: if the capacity is 40 and a single front appointment adds 20, emptySize is
            // 20 and a Size20 add slot appears at the back; if it adds 40, emptySize is 0 and the
            // back stays GONE.
            int emptySize = maxSizeValue - popSize;
            // A middle appointment takes the whole chassis, so front and back are hidden even if
            // appointments there made them visible above.
            if (isMiddleUsed == true) {
                // no slot for front & back
                setting.getFrontButton().setVisibility(View.GONE);
                setting.getBackButton().setVisibility(View.GONE);
            } else {
                // no middle container
                setting.getMiddleButton().setVisibility(View.GONE);

                // With both ends filled, no add slot is shown.
                if (isFrontUsed == true && isBackUsed == true) {
                    // nothing
                } else {
                    // front xor back used
                    if (isFrontUsed == true) {
                        // empty slot for back
                        if (emptySize <= 0) {
                            setting.getBackButton().setVisibility(View.GONE);
                        } else {
                            // The add slot uses the Size20 icon set whatever the value of
                            // emptySize is.
                            setting.getBackButton().setImageDrawableAtDifferentState(getSuitableAddIconSet(ContainerSize.Size20));
                            setting.getBackButton().setState(TMContainerBtnState.Normal);
                            setting.getBackButton().setVisibility(readOnly ? View.INVISIBLE : View.VISIBLE);
                        }
                    } else {
                        if (isBackUsed == true) {
                            // empty slot for front
                            if (emptySize <= 0) {
                                setting.getFrontButton().setVisibility(View.GONE);
                            } else {
                                setting.getFrontButton().setImageDrawableAtDifferentState(getSuitableAddIconSet(ContainerSize.Size20));
                                setting.getFrontButton().setState(TMContainerBtnState.Normal);
                                setting.getFrontButton().setVisibility(readOnly ? View.INVISIBLE : View.VISIBLE);
                            }
                        }
                    }
                }
            }
        }

        Log.d(TAG, "drawAppointmentOnOneChassis(): exit");
    }

    /**
     * Finds the chassis setting by chassis position, then the slot inside it; returns null when no
     * setting has that chassis position.
     */
    private HPH_TMContainerButton getContainerButtonByContainerPosition(ContainerPosition containerPosition) {
        HPH_TMContainerButton affectedButton = null;

        ChassisPosition cPosition = ChassisPosition.fromContainerPosition(containerPosition);
        AbstractPosition aPosition = AbstractPosition.fromContainerPosition(containerPosition);

        for (ChassisSetting setting : listChassisSettigs) {
            if (cPosition == setting.getChassisPosition()) {
                affectedButton = setting.getButtonByAbstractPosition(aPosition);
                return affectedButton;
            }
        }

        return affectedButton;
    }

    /**
     * Normal gets the add image, Focused the focus image and Disabled the disable image; any size
     * other than Size20 or Size40, such as Undefined, yields an empty map.
     */
    private Map<TMContainerBtnState, Drawable> getSuitableAddIconSet(ContainerSize maxSize) {
        Map<TMContainerBtnState, Drawable> mapDrawable = new HashMap<>();

        if (maxSize == HPH_TMEnum.ContainerSize.Size20) {
            mapDrawable.put(TMContainerBtnState.Normal, getDrawable(R.drawable.container_20_add));
            mapDrawable.put(TMContainerBtnState.Focused, getDrawable(R.drawable.container_20_focus));
            mapDrawable.put(TMContainerBtnState.Disabled, getDrawable(R.drawable.container_20_disable));
        } else if (maxSize == HPH_TMEnum.ContainerSize.Size40) {
            mapDrawable.put(TMContainerBtnState.Normal, getDrawable(R.drawable.container_40_add));
            mapDrawable.put(TMContainerBtnState.Focused, getDrawable(R.drawable.container_40_focus));
            mapDrawable.put(TMContainerBtnState.Disabled, getDrawable(R.drawable.container_40_disable));
        }

        return mapDrawable;
    }

    /**
     * Normal and Disabled share the grey image while Focused uses blue; Front doors pick the
     * right-facing image and Back doors the left-facing one. Other sizes or directions leave all
     * three entries null.
     */
    private Map<TMContainerBtnState, Drawable> getSuitableContainerIconSet(HPH_Appointment appointment) {
        Drawable draw1 = null;
        Drawable draw2 = null;
        Drawable draw3 = null;
        HPH_TMEnum.ContainerSize containerSize = appointment.getContainerSize();
        HPH_TMEnum.DoorDirection doorDirection = appointment.getDoorDirection();
        if (containerSize == ContainerSize.Size20) {
            switch (doorDirection) {
                case Front:
                    draw1 = getDrawable(R.drawable.container_20_grey_right);
                    draw2 = getDrawable(R.drawable.container_20_blue_right);
                    draw3 = getDrawable(R.drawable.container_20_grey_right);
                    break;
                case Back:
                    draw1 = getDrawable(R.drawable.container_20_grey_left);
                    draw2 = getDrawable(R.drawable.container_20_blue_left);
                    draw3 = getDrawable(R.drawable.container_20_grey_left);
                    break;
                case Any:
                    draw1 = getDrawable(R.drawable.container_20_grey_any);
                    draw2 = getDrawable(R.drawable.container_20_blue_any);
                    draw3 = getDrawable(R.drawable.container_20_grey_any);
                    break;
                default:
                    break;
            }
        } else if (containerSize == ContainerSize.Size40) {
            switch (doorDirection) {
                case Front:
                    draw1 = getDrawable(R.drawable.container_40_grey_right);
                    draw2 = getDrawable(R.drawable.container_40_blue_right);
                    draw3 = getDrawable(R.drawable.container_40_grey_right);
                    break;
                case Back:
                    draw1 = getDrawable(R.drawable.container_40_grey_left);
                    draw2 = getDrawable(R.drawable.container_40_blue_left);
                    draw3 = getDrawable(R.drawable.container_40_grey_left);
                    break;
                case Any:
                    draw1 = getDrawable(R.drawable.container_40_grey_any);
                    draw2 = getDrawable(R.drawable.container_40_blue_any);
                    draw3 = getDrawable(R.drawable.container_40_grey_any);
                    break;
                default:
                    break;
            }
        }

        Map<TMContainerBtnState, Drawable> mapDrawable = new HashMap<>();
        mapDrawable.put(TMContainerBtnState.Normal, draw1);
        mapDrawable.put(TMContainerBtnState.Focused, draw2);
        mapDrawable.put(TMContainerBtnState.Disabled, draw3);

        return mapDrawable;
    }

    /**
     * The view's current params must be LinearLayout.LayoutParams, as a LinearLayout parent
     * supplies, or the cast throws ClassCastException; only width and height are copied into the
     * new params that carry the weight.
     */
    private void setLayoutWeight(View view, float weight) {
        LinearLayout.LayoutParams lp = ((LinearLayout.LayoutParams) view.getLayoutParams());
        LinearLayout.LayoutParams lp2 =
                new LinearLayout.LayoutParams(lp.width, lp.height, weight);
        view.setLayoutParams(lp2);
    }
    //endregion

    //region :: Listener related

    public void setOnContainerClickListener(OnContainerClickListener listener) {
        // Registers the listener with the mode held now; containerMode is null before setConfig,
        // and setConfig does not register the listener again, so this call belongs after
        // setConfig.
        if (listAllContainerButtons != null) {
            for (HPH_TMContainerButton button : listAllContainerButtons) {
                button.setOnContainerClickListener(containerMode, listener);
            }
        }
    }

    /**
     * Disables every button except exceptionButton, which becomes Focused; the match is by
     * reference, so a null exceptionButton disables all six.
     */
    public void setAllButtonToStateExceptButton(TMContainerBtnState stateForAll,
                                                HPH_TMContainerButton exceptionButton,
                                                TMContainerBtnState stateForException) {
        if (listAllContainerButtons != null) {
            for (HPH_TMContainerButton button : listAllContainerButtons) {

                if (button != exceptionButton) {
                    button.setState(TMContainerBtnState.Disabled);
                } else {
                    button.setState(TMContainerBtnState.Focused);
                }
            }
        }
    }
    //endregion

    //region :: Private tool functions
    private Drawable getDrawable(int resourceId) {
        // Loads from this view's Resources on every call; the icon helpers call it again on every
        // redraw.
        return getResources().getDrawable(resourceId);
    }
    //endregion
}
