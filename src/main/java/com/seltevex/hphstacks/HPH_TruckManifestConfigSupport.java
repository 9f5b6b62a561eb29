/*
 * Drives one overlay screen of a truck manifest flow, where the "key_support_step" extra picks the
 * step: pick an appointment from a list, set container condition, enter damage codes, pick a new
 * appointment type, enter a transit container, or pick a position on the chassis. onCreate runs
 * preInit to read the extras, connectLayout to bind every view, and rebuildView to move the step's
 * views into place. Each step opens the next as a new instance of this activity through
 * startActivityForResult, and steps pass state through the HPH_TruckManifestForm singleton. The
 * last step posts the updated manifest, and a "back_to_step" result closes the open overlays one
 * after another in onActivityResult.
 */
package com.seltevex.hphstacks;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.seltevex.hphstacks.adapter.HPH_TMTasListAdapter;
import com.seltevex.hphstacks.entity.response.HPH_Response;
import com.seltevex.hphstacks.entity.response.HPH_ResponseTMAppointmentListData;
import com.seltevex.hphstacks.entity.response.HPH_ResponseTMGetData;
import com.seltevex.hphstacks.entity.response.HPH_ResponseTMUpdateData;
import com.seltevex.hphstacks.entity.truckManifest.ChassisContainerPosition;
import com.seltevex.hphstacks.entity.truckManifest.HPH_Appointment;
import com.seltevex.hphstacks.entity.truckManifest.HPH_DamageCodes;
import com.seltevex.hphstacks.entity.truckManifest.HPH_TMEnum;
import com.seltevex.hphstacks.entity.truckManifest.HPH_TruckManifestForm;
import com.seltevex.hphstacks.entity.truckManifest.HPH_TruckManifestObject;
import com.seltevex.hphstacks.manager.HPH_Appconfig;
import com.seltevex.hphstacks.manager.HPH_WebserviceInterface;
import com.seltevex.hphstacks.manager.HPH_WebserviceManager;
import com.seltevex.hphstacks.model.HPH_AlertDialog;
import com.seltevex.hphstacks.model.HPH_BlueButton;
import com.seltevex.hphstacks.model.HPH_Dropdown;
import com.seltevex.hphstacks.model.HPH_DropdownItem;
import com.seltevex.hphstacks.model.HPH_FragmentActivity;
import com.seltevex.hphstacks.model.HPH_TextViewLight;
import com.seltevex.hphstacks.model.HPH_WebserviceData;
import com.seltevex.hphstacks.utils.HPH_CustomViewHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HPH_TruckManifestConfigSupport extends HPH_FragmentActivity {
    protected static final String TAG = "HPH_TMConfigSupport";
    /**
     * Two alternative headers. rebuildView shows header_normal and hides header_white on every
     * build, and only the edit-mode damage step swaps them.
     */
    private View header_normal;
    private View header_white;
    /**
     * The views from here down to separator_container_size belong to all steps and are bound
     * together in connectLayout. rebuildView moves only the current step's views into ll_visible
     * or fl_bottom. ll_invisible is set GONE, so any view left inside it stays hidden.
     */
    private LinearLayout ll_padding;
    private Button btn_back;
    private Button btn_close;
    private Button btn_white_header_close;
    private Button btn_header_close;
    private ListView lv_tas_list;
    private LinearLayout ll_container_tas_list;
    private LinearLayout ll_visible;
    private LinearLayout ll_invisible;
    private HPH_BlueButton blue_button;
    private TextView header_title;
    private TextView tv_cc_desc;
    private TextView tv_cntr_condition;
    private HPH_BlueButton btn_in_good_condition;
    private HPH_BlueButton btn_with_damages;
    private LinearLayout ll_container_with_headerbar;
    private FrameLayout fl_bottom;
    private LinearLayout ll_damage_codes_items;
    private LinearLayout ll_add_damage_codes;
    private ImageView iv_add_damage_codes;
    private TextView tv_add_container_desc;
    private ScrollView scroll_view;
    private HPH_TextViewLight tv_new_appt_desc;
    private HPH_BlueButton btn_new_tas;
    private HPH_BlueButton btn_new_transit;
    private View separator_new_appt;

    private View cv_error_container_number;
    private View cv_et_container_number;
    private View separator_container_number;
    private View cv_error_container_size;
    private View cv_dropdown_container_size;
    private View dropdown_container_size_trigger;
    private View separator_container_size;

    private HPH_TextViewLight tv_choose_container_pos_desc;
    private View container_position_front;
    private View container_position_middle;
    private View container_position_back;
    /**
     * The three position buttons in front, middle, back order, as built in connectLayout.
     */
    private List<View> listContainerPosition;

    private RotateAnimation blueButtonRotateAnimation;
    private TextView tv_cc_instruction;
    private TextView tv_white_header_desc;
    private HPH_TMTasListAdapter tasListAdapter;
    /**
     * Read from "key_edit_container_condition" and passed on to each child overlay this screen
     * opens. In the damage step it swaps the header, keeps every remove icon visible and makes the
     * blue button submit at once. It also picks the edit wording of the loading and success
     * dialogs.
     */
    private boolean isEditContainerDamage = false;
    /**
     * True while the transit size dropdown holds inflated items. onSubviewClickListener flips it
     * on expand, on collapse and on item pick.
     */
    private boolean dropdownContainerExpaned = false;
    /**
     * Picks the branch in rebuildView, in the click handlers and in dismissError. If the extra is
     * missing, the Undefined default hides both content containers.
     */
    private HPH_TMCSupportAction action = HPH_TMCSupportAction.Undefined;
    /**
     * TopOnly pads only the top of the root overlay, while FourSide pads all four sides. The
     * default stays in effect unless the extra carries a mode.
     */
    private HPH_TMEnum.OverlayMode overlayMode = HPH_TMEnum.OverlayMode.FourSide;
    private RelativeLayout rl_root_overlay;
    private boolean overlayFullTransparent = false;
    /**
     * Both sizes are set together when a size item is tapped. The actual size drives validation
     * and the highlighted item. The occupy size drives the placement choices and is stored in the
     * new appointment.
     */
    private String selectedTransitContainerActualSize = "";
    private String selectedTransitContainerOccupySize = "";
    /**
     * A snapshot of the form step taken in preInit. onActivityResult compares it with a child's
     * target step to decide whether this overlay also closes.
     */
    private HPH_TMEnum.TMStep currentStep;
    /**
     * Front until the user taps another position button. The blue button combines it with the
     * chassis position to get the absolute container position.
     */
    private HPH_TMEnum.AbstractPosition selectedAbstractPosition = HPH_TMEnum.AbstractPosition.Front;
    /**
     * The last appointment handed to submitAppointmentChanges. onUpdateResponse reads it to choose
     * the transit wording of the success dialog.
     */
    private HPH_Appointment loadingAppointment;
    /**
     * The single dialog this screen tracks: first the loading dialog, then the success dialog.
     * dismissLoadingAlert closes it and clears the field.
     */
    private HPH_AlertDialog alert_loading = null;
    private LayoutInflater inflater;
    /**
     * A back-button label passed in by the parent overlay. When it is non-empty it replaces the
     * label chosen from the action.
     */
    private String ga_back_btn_label = "";

    /**
     * A shared click handler for the header buttons, the condition buttons, the new-appointment
     * buttons, the position buttons and the add-damage icon. It dispatches on the view id and
     * reads the form singleton on each click.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            HPH_TruckManifestForm form = HPH_TruckManifestForm.getInstance();

            switch (v.getId()) {
                // Returns RESULT_OK with target step ContainerOnChassis and a flag asking the
                // caller to start a new appointment. Parent overlays whose step differs forward
                // this result too.
                case R.id.btn_add_new_appointment: {
                    HPH_Appconfig.setga(getGaCate(), HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_add_new_appointment_or_transit_container_tab);

                    Intent data = new Intent();
                    data.putExtra("back_to_step", HPH_TMEnum.TMStep.ContainerOnChassis);
                    data.putExtra("key_coc_action_new_appointment", true);
                    setResult(Activity.RESULT_OK, data);
                    finish();
                    break;
                }
                // Finishes without setResult, so the parent gets RESULT_CANCELED. Its
                // onActivityResult then ignores the result, and the parent overlay stays open
                // underneath.
                case R.id.btn_back: {
                    String ga_label = "";
                    // With no label passed in, the label comes from the action. ChooseContainer,
                    // ChooseContainerPosition and Undefined leave it empty, so nothing is reported
                    // for them.
                    if (TextUtils.isEmpty(ga_back_btn_label)) {
                        switch (action) {
                            case ContainerCondition:
                                ga_label = HPH_Appconfig.ga_label_back_to_add_container_button;
                                break;
                            case ContainerConditionWithDamage:
                                ga_label = HPH_Appconfig.ga_label_back_to_container_condition_button;
                                break;
                            case NewAppointment:
                                ga_label = HPH_Appconfig.ga_label_back_to_new_appointment;
                                break;
                            case NewTransitContainer:
                                ga_label = HPH_Appconfig.ga_label_back_to_new_appointment;
                                break;
                            case ChooseContainerPosition:
                                break;
                            case Undefined:
                                break;
                        }
                    } else {
                        ga_label = ga_back_btn_label;
                    }

                    if (!TextUtils.isEmpty(ga_label)) {
                        HPH_Appconfig.setga(getGaCate(), HPH_Appconfig.ga_action_touch, ga_label);
                    }
                    finish();
                    break;
                }
                // Same target step as the header close, but always reports the add-container close
                // label whatever the action is.
                case R.id.btn_close: {
                    Intent data = new Intent();
                    data.putExtra("back_to_step", HPH_TMEnum.TMStep.ContainerOnChassis);
                    setResult(Activity.RESULT_OK, data);
                    HPH_Appconfig.setga(getGaCate(), HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_close_add_container_tab);
                    finish();
                    break;
                }
                // Both header variants share this branch. The result is always RESULT_OK with
                // target ContainerOnChassis, so every overlay in the chain whose snapshot step
                // differs forwards it and finishes.
                case R.id.btn_header_close:
                case R.id.btn_white_header_close: {
                    Intent data = new Intent();
                    data.putExtra("back_to_step", HPH_TMEnum.TMStep.ContainerOnChassis);

                    Log.d(TAG, "onClickListener(): btn_header_close clicked. current action = " + action);

                    switch (action) {
                        case ChooseContainer:
                            break;
                        case ContainerCondition:
                        case ContainerConditionWithDamage:
                            HPH_Appconfig.setga(getGaCate(), HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_close_container_condition);
                            break;
                        case NewAppointment:
                        case NewTransitContainer:
                            HPH_Appconfig.setga(getGaCate(), HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_close_new_appointment);
                            // Asks the caller to show the appointment list again after the
                            // new-appointment or transit overlay closes.
                            data.putExtra("key_coc_action_show_appointment_list", true);
                            break;
                        case ChooseContainerPosition:
                            HPH_Appconfig.setga(getGaCate(), HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_close_container_position);
                            // In the position step, the list flag is added only when the temp
                            // appointment is transit. A null temp appointment gets no flag.
                            HPH_Appointment appointment = form.getTempSelectedAppointment();
                            if (appointment != null && appointment.isTransit()) {
                                data.putExtra("key_coc_action_show_appointment_list", true);
                            }
                            break;
                        case Undefined:
                            break;
                    }

                    setResult(Activity.RESULT_OK, data);
                    finish();
                    break;
                }
                // Clears the damage codes with an empty list, then runs the same placement logic
                // as the tas list. Depending on the number of free positions, that either submits
                // the appointment or opens the position overlay.
                case R.id.btn_in_good_condition: {
                    HPH_Appconfig.setga(getGaCate(), HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_in_good_condition_button);
                    // The temp appointment must be non-null here. This branch runs only in the
                    // ContainerCondition overlay, which the blue button opens after storing the
                    // selected appointment in the form.
                    HPH_Appointment tempAppointment = form.getTempSelectedAppointment();
                    tempAppointment.setDamageCodes(new ArrayList<HPH_DamageCodes>());
                    tasListConfirmAppointmentSelected(tempAppointment);
                    break;
                }
                case R.id.btn_new_tas: {
                    HPH_Appconfig.setga(getGaCate(), HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_add_new_appointment_button);
                    // Clears the form's temp transit data before opening the search screen. The
                    // screen's result comes back through onActivityResult under the same request
                    // code.
                    form.resetTempForTransitContaiener();
                    Intent i = new Intent(activity, HPH_TAS_New_Appt_Search_Cntr.class);
                    Bundle b = new Bundle();
                    b.putBoolean("key_is_from_truck_manifest", true);
                    b.putBoolean("key_full_transparency", true);
                    i.putExtras(b);
                    startActivityForResult(i, HPH_Appconfig.id_act_back_finish);
                    break;
                }
                case R.id.btn_new_transit: {
                    HPH_Appconfig.setga(getGaCate(), HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_add_transit_container_button);
                    // Clears the form's temp transit data, then opens this activity as the
                    // NewTransitContainer step with a TopOnly, fully transparent overlay.
                    form.resetTempForTransitContaiener();
                    Intent i = new Intent(activity, HPH_TruckManifestConfigSupport.class);
                    Bundle b = new Bundle();
                    b.putSerializable("key_support_step", HPH_TMCSupportAction.NewTransitContainer);
                    b.putSerializable("key_overylay_mode", HPH_TMEnum.OverlayMode.TopOnly);
                    b.putBoolean("key_full_transparency", true);
                    b.putBoolean("key_edit_container_condition", isEditContainerDamage);
                    i.putExtras(b);
                    startActivityForResult(i, HPH_Appconfig.id_act_back_finish);
                    break;
                }
                case R.id.btn_with_damages: {
                    HPH_Appconfig.setga(getGaCate(), HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_with_damages_button);
                    // Sets the form step and empties the damage codes, so the damage overlay
                    // starts with one blank row (loadContainerCondition adds it when the list is
                    // empty).
                    form.setStep(HPH_TMEnum.TMStep.ContainerConditionWithDamage);
                    HPH_Appointment appointment = form.getTempSelectedAppointment();
                    appointment.setDamageCodes(new ArrayList<HPH_DamageCodes>());
                    Intent i = new Intent(activity, HPH_TruckManifestConfigSupport.class);
                    Bundle b = new Bundle();
                    b.putSerializable("key_support_step", HPH_TMCSupportAction.ContainerConditionWithDamage);
                    b.putBoolean("key_full_transparency", true);
                    b.putSerializable("key_overylay_mode", HPH_TMEnum.OverlayMode.FourSide);
                    b.putBoolean("key_edit_container_condition", isEditContainerDamage);
                    i.putExtras(b);
                    startActivityForResult(i, HPH_Appconfig.id_act_back_finish);
                    break;
                }
                // The position buttons only change the highlight and selectedAbstractPosition.
                // Nothing is submitted until the blue button is pressed.
                case R.id.container_position_front: {
                    HPH_Appconfig.setga(getGaCate(), HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_select_container_position_in_chassis_tab);
                    selectContainerPosition(HPH_TMEnum.AbstractPosition.Front);
                    break;
                }
                case R.id.container_position_middle: {
                    HPH_Appconfig.setga(getGaCate(), HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_select_container_position_in_chassis_tab);
                    selectContainerPosition(HPH_TMEnum.AbstractPosition.Middle);
                    break;
                }
                case R.id.container_position_back: {
                    HPH_Appconfig.setga(getGaCate(), HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_select_container_position_in_chassis_tab);
                    selectContainerPosition(HPH_TMEnum.AbstractPosition.Back);
                    break;
                }
                case R.id.iv_add_damage_codes: {
                    HPH_Appconfig.setga(getGaCate(), HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_add_damage_condition_tab);
                    // Adds a blank row. addDamageCodeItem returns silently once the row count
                    // reaches cargoWorthyMaxCount.
                    addDamageCodeItem(new HPH_DamageCodes());
                    break;
                }
            }
        }
    };
    /**
     * Every damage row's position dropdown uses this one listener, so the shared handlers find the
     * row by comparing dropdown instances.
     */
    private HPH_Dropdown.DropdownListener containerConditionDamagePositionDropdownListener = new HPH_Dropdown.DropdownListener() {
        @Override
        public void onDropdownExpandStateChanged(HPH_Dropdown dropdown, boolean expanded) {
            if (expanded) {
                HPH_Appconfig.setga(getGaCate(), HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_expand_damage_position_tab);
            } else {
                HPH_Appconfig.setga(getGaCate(), HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_collapse_damage_position_tab);
            }
            onDamageConditionDropdownExpandStateChanged(dropdown, expanded);
        }

        @Override
        public void onDropdownSelectedValueChanged(HPH_Dropdown dropdown, String selectedValue) {
            onDamageConditionDropdownSelectedValueChanged(dropdown, selectedValue);
        }
    };

    /**
     * The type-dropdown counterpart of the listener above, also shared by all rows. It differs
     * only in the labels it reports.
     */
    private HPH_Dropdown.DropdownListener containerConditionDamageTypeDropdownListener = new HPH_Dropdown.DropdownListener() {
        @Override
        public void onDropdownExpandStateChanged(HPH_Dropdown dropdown, boolean expanded) {
            if (expanded) {
                HPH_Appconfig.setga(getGaCate(), HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_expand_damage_type_tab);
            } else {
                HPH_Appconfig.setga(getGaCate(), HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_collapse_damage_type_tab);
            }

            onDamageConditionDropdownExpandStateChanged(dropdown, expanded);
        }

        @Override
        public void onDropdownSelectedValueChanged(HPH_Dropdown dropdown, String selectedValue) {
            onDamageConditionDropdownSelectedValueChanged(dropdown, selectedValue);
        }
    };
    /**
     * Attached to the container number field in connectLayout. Any edit clears the shown errors
     * through dismissError.
     */
    private TextWatcher onTextChangedListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            dismissError();
        }
    };

    /**
     * Calls setcallback again on each resume, because each child overlay calls it with itself in
     * its own onCreate and onResume.
     */
    @Override
    public void onResume() {
        HPH_WebserviceManager.manager().setcallback(this, this);
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate and before the content view exists, so the webservice callback
        // and the later Intents have a non-null activity.
        activity = this;
        HPH_WebserviceManager.manager().setcallback(this, this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.hph_truck_manifest_config_support);

        inflater = this.getLayoutInflater();

        // The order matters: preInit must set action and overlayMode before rebuildView switches
        // on them, and connectLayout must bind the views that rebuildView moves.
        preInit();
        connectLayout();
        rebuildView();
    }

    /**
     * Reads the form step and the launch extras into fields. With no extras, every field keeps its
     * default value.
     */
    private void preInit() {
        HPH_TruckManifestForm form = HPH_TruckManifestForm.getInstance();
        currentStep = form.getStep();
        Bundle b = getIntent().getExtras();
        if (b != null) {
            try {
                // A value of another type throws on the cast, which is caught and logged, leaving
                // action at Undefined.
                action = (HPH_TMCSupportAction) b.getSerializable("key_support_step");
            } catch (Exception ex) {
                Log.e(TAG, "preInit(): cannot get enum action");
            }
            // Replaced only when the key is present, so a launch without it keeps the FourSide
            // default.
            if (b.containsKey("key_overylay_mode")) {
                overlayMode = (HPH_TMEnum.OverlayMode) b.getSerializable("key_overylay_mode");
            }
            Log.d(TAG, "preInit(): overlayMode = " + overlayMode);
            isEditContainerDamage = b.getBoolean("key_edit_container_condition", false);
            Log.d(TAG, "preInit(): isEditContainerDamage = " + isEditContainerDamage);
            overlayFullTransparent = b.getBoolean("key_full_transparency", false);

            ga_back_btn_label = b.getString(HPH_Appconfig.ga_back_btn_label_key, "");
        }

        Log.d(TAG, "preInit(): currentStep = " + currentStep + "; action = " + action + "; ga_back_btn_label = " + ga_back_btn_label);
    }

    /**
     * Binds the views of every step in one pass and attaches the listeners that do not depend on
     * the step. The condition, add-damage and position buttons get their listeners in rebuildView.
     */
    private void connectLayout() {
        header_title = findViewById(R.id.tv_header);
        rl_root_overlay = findViewById(R.id.rl_root_overlay);
        fl_bottom = findViewById(R.id.fl_bottom);

        btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(onClickListener);
        btn_close = findViewById(R.id.btn_close);
        btn_close.setOnClickListener(onClickListener);

        header_normal = findViewById(R.id.header);
        header_white = findViewById(R.id.header_white);
        tv_white_header_desc = findViewById(R.id.tv_white_header_desc);

        btn_white_header_close = findViewById(R.id.btn_white_header_close);
        btn_white_header_close.setOnClickListener(onClickListener);

        btn_header_close = findViewById(R.id.btn_header_close);
        // Forced visible here whatever the layout sets. rebuildView hides the whole normal header
        // instead in edit-mode damage.
        btn_header_close.setVisibility(View.VISIBLE);
        btn_header_close.setOnClickListener(onClickListener);

        blue_button = findViewById(R.id.blue_button);
        blue_button.setOnClickListener(onBlueButtonClickListener);

        ll_container_tas_list = findViewById(R.id.ll_container_tas_list);
        ll_container_with_headerbar = findViewById(R.id.ll_container_with_headerbar);

        ll_padding = findViewById(R.id.ll_padding);
        ll_visible = findViewById(R.id.ll_visible);
        ll_invisible = findViewById(R.id.ll_invisible);

        scroll_view = findViewById(R.id.scroll_view);

        //container condition
        tv_cc_desc = findViewById(R.id.tv_cc_desc);
        tv_cntr_condition = findViewById(R.id.tv_cntr_condition);
        btn_in_good_condition = findViewById(R.id.btn_in_good_condition);
        btn_with_damages = findViewById(R.id.btn_with_damages);

        tv_cc_instruction = findViewById(R.id.tv_cc_instruction);
        ll_damage_codes_items = findViewById(R.id.ll_damage_codes_items);
        ll_add_damage_codes = findViewById(R.id.ll_add_damage_codes);
        iv_add_damage_codes = findViewById(R.id.iv_add_damage_codes);

        //new appointment needs
        btn_new_tas = findViewById(R.id.btn_new_tas);
        btn_new_transit = findViewById(R.id.btn_new_transit);
        btn_new_tas.setOnClickListener(onClickListener);
        btn_new_transit.setOnClickListener(onClickListener);
        separator_new_appt = findViewById(R.id.separator_new_appt);
        tv_new_appt_desc = findViewById(R.id.tv_new_appt_desc);

        //appointment lists
        lv_tas_list = findViewById(R.id.lv_tas_list);
        tv_add_container_desc = findViewById(R.id.tv_add_container_desc);

        //container number
        cv_error_container_number = findViewById(R.id.cv_error_container_number);
        cv_et_container_number = findViewById(R.id.cv_et_container_number);
        // The container number field gets its hint and onTextChangedListener. Both error views
        // start with a null message, the same call dismissError uses to clear them.
        HPH_CustomViewHelper.setEditText(cv_et_container_number, getString(R.string.tm_new_transit_container_number), true, onTextChangedListener);
        HPH_CustomViewHelper.setEditTextDeleteGa(cv_et_container_number, getGaCate(), HPH_Appconfig.ga_label_clean_tab);
        HPH_CustomViewHelper.setCustomViewError(cv_error_container_number, null);
        separator_container_number = findViewById(R.id.separator_container_number);

        //dropdown container size
        cv_error_container_size = findViewById(R.id.cv_error_container_size);
        cv_dropdown_container_size = findViewById(R.id.cv_dropdown_container_size);
        HPH_CustomViewHelper.setCustomViewError(cv_error_container_size, null);
        HPH_CustomViewHelper.setDropdownTitle(cv_dropdown_container_size, getString(R.string.tm_new_transit_container_size));
        HPH_CustomViewHelper.setDropdownSelectedText(cv_dropdown_container_size, getString(R.string.tm_new_transit_container_size_select));

        // The size dropdown is driven through its inner ll_dropdown_trigger.
        // onSubviewClickListener compares the clicked view with this exact instance.
        dropdown_container_size_trigger = cv_dropdown_container_size.findViewById(R.id.ll_dropdown_trigger);
        dropdown_container_size_trigger.setOnClickListener(onSubviewClickListener);

        separator_container_size = findViewById(R.id.separator_container_size);

        //choose container position
        tv_choose_container_pos_desc = findViewById(R.id.tv_choose_container_pos_desc);
        container_position_front = findViewById(R.id.container_position_front);
        container_position_middle = findViewById(R.id.container_position_middle);
        container_position_back = findViewById(R.id.container_position_back);
        // Arrays.asList gives a fixed-size list of the three buttons in front, middle, back order.
        listContainerPosition = Arrays.asList(container_position_front, container_position_middle, container_position_back);

        //content description
        HPH_Appconfig.setContentDescription(tv_add_container_desc, "tv_desc");
        HPH_Appconfig.setContentDescription(btn_close, "btn_taslist_close");
        HPH_Appconfig.setContentDescription(blue_button, "btn_next");
        HPH_Appconfig.setContentDescription(blue_button.getText(), "btn_next.text");
        HPH_Appconfig.setContentDescription(blue_button.getErrorText(), "btn_next.error_text");
        HPH_Appconfig.setContentDescription(btn_new_tas, "btn_new_appt");
        HPH_Appconfig.setContentDescription(btn_new_tas.getText(), "btn_new_appt.text");
        HPH_Appconfig.setContentDescription(btn_new_transit, "btn_new_transit");
        HPH_Appconfig.setContentDescription(btn_new_transit.getText(), "btn_new_transit.text");

        HPH_Appconfig.setContentDescription(tv_new_appt_desc, "tv_instruct");
        HPH_Appconfig.setContentDescription(btn_in_good_condition, "btn_no_damage");
        HPH_Appconfig.setContentDescription(btn_in_good_condition.getText(), "btn_no_damage.text");
        HPH_Appconfig.setContentDescription(btn_with_damages, "btn_with_damages");
        HPH_Appconfig.setContentDescription(btn_with_damages.getText(), "btn_with_damages.text");

        HPH_Appconfig.setContentDescription(tv_cc_desc, "tv_instruct");
        HPH_Appconfig.setContentDescription(tv_cntr_condition, "tv_container_info");

        //custom views
        //container number
        HPH_Appconfig.setContentDescription(HPH_CustomViewHelper.getEditText(cv_et_container_number), "et_container_number");
        HPH_Appconfig.setContentDescription(HPH_CustomViewHelper.getEditTextLabel(cv_et_container_number), "tv_container_number_label");
        HPH_Appconfig.setContentDescription(HPH_CustomViewHelper.getEditTextIcon(cv_et_container_number, HPH_CustomViewHelper.CVIcon.delete), "iv_container_number_clear");
        HPH_Appconfig.setContentDescription(HPH_CustomViewHelper.getLabel(cv_error_container_number), "tv_container_number_error");

        //container size
        HPH_Appconfig.setContentDescription(HPH_CustomViewHelper.getDropdownSelectedText(cv_dropdown_container_size), "tv_selected_size");
        HPH_Appconfig.setContentDescription(HPH_CustomViewHelper.getLabel(cv_error_container_size), "tv_size_error");

        HPH_Appconfig.setContentDescription(container_position_front, "btn_container_position_front");
        HPH_Appconfig.setContentDescription(container_position_middle, "btn_container_position_middle");
        HPH_Appconfig.setContentDescription(container_position_back, "btn_container_position_back");
        HPH_Appconfig.setContentDescription(tv_choose_container_pos_desc, "tv_instruction");

        HPH_Appconfig.setContentDescription(findViewById(R.id.btn_add_new_appointment), "btn_new_appt");
        HPH_Appconfig.setContentDescription(btn_header_close, "btn_overlay_close");
        HPH_Appconfig.setContentDescription(btn_back, "btn_overlay_back");
        HPH_Appconfig.setContentDescription(header_title, "tv_overlay_title");
    }

    /**
     * Resets the headers, background and padding, then shows the current action's views by moving
     * them into ll_visible or fl_bottom. The order of the moveView calls is the order on screen.
     * Views of other steps stay wherever the layout placed them.
     */
    private void rebuildView() {
        Log.d(TAG, "rebuildView(): entry");
        ll_visible.setVisibility(View.VISIBLE);
        ll_invisible.setVisibility(View.GONE);
        header_normal.setVisibility(View.VISIBLE);
        header_white.setVisibility(View.GONE);
        // A fully transparent overlay uses alpha 0. Otherwise the background is black at alpha 120
        // of 255, about 47 percent opaque.
        rl_root_overlay.setBackgroundColor(overlayFullTransparent ? Color.argb(0, 0, 0, 0) : Color.argb(120, 0, 0, 0));
        switch (overlayMode) {
            case TopOnly: {
                // getDimension returns pixels as a float, and the cast truncates it. TopOnly pads
                // only the top, while FourSide below pads every side by margin_15.
                int p = (int) getResources().getDimension(R.dimen.margin_50);
                rl_root_overlay.setPadding(0, p, 0, 0);
            }
            break;
            case FourSide: {
                int p = (int) getResources().getDimension(R.dimen.margin_15);
                rl_root_overlay.setPadding(p, p, p, p);
                break;
            }
            default:
                break;
        }

        Log.d(TAG, "rebuildView(): action = " + action);
        switch (action) {
            case Undefined: {
                ll_container_tas_list.setVisibility(View.GONE);
                ll_container_with_headerbar.setVisibility(View.GONE);
                break;
            }
            // Creates the adapter with an empty list first, because reloadTasList returns early on
            // a null adapter. tasItemSelected(null) disables the blue button until an appointment
            // is tapped.
            case ChooseContainer: {
                ll_container_tas_list.setVisibility(View.VISIBLE);
                ll_container_with_headerbar.setVisibility(View.GONE);
                findViewById(R.id.btn_add_new_appointment).setOnClickListener(onClickListener);

                tasListAdapter = new HPH_TMTasListAdapter(getBaseContext(), new ArrayList<HPH_Appointment>(), onTasItemClickedListener);
                lv_tas_list.setAdapter(tasListAdapter);

                moveView(blue_button, fl_bottom);
                blue_button.setText(getString(R.string.tm_next));
                tasItemSelected(null);
                blue_button.setPadding(0, 0, 0, 0);

                // Assumes the form already holds a temp chassis position. Grounding picks the
                // grounding description, and any other mode picks the pickup one.
                HPH_TMEnum.ContainerMode containerMode = HPH_TruckManifestForm.getInstance().getTempSelectedChassisContainerPosition().containerMode;
                int addContainerDescResid = containerMode == HPH_TMEnum.ContainerMode.Grounding ? R.string.tm_add_container_grounding_desc : R.string.tm_add_container_pickup_desc;
                tv_add_container_desc.setText(getString(addContainerDescResid));

                reloadTasList();

                HPH_Appconfig.setContentDescription(rl_root_overlay, "view_tm_taslist");
                break;
            }
            // The blue button is not moved here, and its handler does nothing for this action. The
            // two condition buttons carry the flow.
            case ContainerCondition: {
                header_title.setText(getString(R.string.tm_container_condition));
                ll_container_tas_list.setVisibility(View.GONE);
                ll_container_with_headerbar.setVisibility(View.VISIBLE);

                moveView(tv_cc_desc, ll_visible);
                moveView(tv_cntr_condition, ll_visible);
                moveView(btn_in_good_condition, ll_visible);
                moveView(btn_with_damages, ll_visible);
                HPH_TruckManifestForm form = HPH_TruckManifestForm.getInstance();
                HPH_Appointment appointment = form.getTempSelectedAppointment();
                // Shows time, date and container id on three lines, or an empty text when the form
                // has no temp appointment.
                String appContent = appointment != null ?
                        String.format("%s\n%s\n%s", appointment.getAppointmentTimeDisplay(), appointment.getAppointmentDateDisplay(), appointment.getContainerId()) :
                        "";
                tv_cntr_condition.setText(appContent);
                btn_in_good_condition.setText(getString(R.string.tm_cc_good_condition));
                btn_with_damages.setText(getString(R.string.tm_cc_with_damages));
                btn_in_good_condition.setOnClickListener(onClickListener);
                btn_with_damages.setOnClickListener(onClickListener);

                HPH_Appconfig.setContentDescription(rl_root_overlay, "view_tm_condition_overlay");
                break;
            }
            case ContainerConditionWithDamage: {
                header_title.setText(getString(R.string.tm_container_condition));
                ll_container_tas_list.setVisibility(View.GONE);
                ll_container_with_headerbar.setVisibility(View.VISIBLE);

                moveView(blue_button, fl_bottom);
                moveView(tv_cc_instruction, ll_visible);
                moveView(ll_damage_codes_items, ll_visible);
                moveView(ll_add_damage_codes, ll_visible);

                tv_cc_instruction.setText(String.format(getString(R.string.tm_cc_instruction), HPH_Appconfig.cargoWorthyMaxCount));
                iv_add_damage_codes.setOnClickListener(onClickListener);

                // Edit mode shows the white header with the same instruction text and hides the
                // normal instruction and the back button. The confirm button then submits
                // directly, as the blue button handler does for edit.
                if (isEditContainerDamage) {
                    btn_back.setVisibility(View.GONE);
                    blue_button.setText(getString(R.string.tas_confirm));
                    header_white.setVisibility(View.VISIBLE);
                    header_normal.setVisibility(View.GONE);
                    tv_white_header_desc.setText(String.format(getString(R.string.tm_cc_instruction), HPH_Appconfig.cargoWorthyMaxCount));
                    tv_cc_instruction.setVisibility(View.GONE);

                    HPH_Appconfig.setContentDescription(tv_white_header_desc, "tv_tm_condition_detail_desc");
                    HPH_Appconfig.setContentDescription(btn_white_header_close, "btn_overlay_close");
                } else {
                    blue_button.setText(getString(R.string.tm_next));
                    HPH_Appconfig.setContentDescription(tv_cc_instruction, "tv_tm_condition_detail_desc");
                }

                // Runs after the containers are moved into ll_visible, so the rows built from the
                // appointment's codes land in the visible list.
                loadContainerCondition();

                HPH_Appconfig.setContentDescription(rl_root_overlay, "view_tm_condition_detail_overlay");
                HPH_Appconfig.setContentDescription(blue_button, "btn_tm_condition_detail_next");
                HPH_Appconfig.setContentDescription(blue_button.getText(), "btn_tm_condition_detail_next.text");
                HPH_Appconfig.setContentDescription(blue_button.getErrorText(), "btn_tm_condition_detail_next.error_text");
                HPH_Appconfig.setContentDescription(iv_add_damage_codes, "btn_tm_condition_detail_add");
                break;
            }
            case NewAppointment: {
                header_title.setText(getString(R.string.tm_new_appt_title));

                // INVISIBLE keeps the back button's space in the header, unlike GONE.
                btn_back.setVisibility(View.INVISIBLE);
                ll_container_tas_list.setVisibility(View.GONE);
                ll_container_with_headerbar.setVisibility(View.VISIBLE);

                moveView(tv_new_appt_desc, ll_visible);

                moveView(btn_new_tas, ll_visible);
                moveView(separator_new_appt, ll_visible);
                moveView(btn_new_transit, ll_visible);

                btn_new_tas.setText(getString(R.string.tm_new_appt_tas));
                btn_new_transit.setText(getString(R.string.tm_new_appt_transit));

                HPH_Appconfig.setContentDescription(rl_root_overlay, "view_tm_new_appt_overlay");
                break;
            }
            case ChooseContainerPosition: {
                ll_container_tas_list.setVisibility(View.GONE);
                ll_container_with_headerbar.setVisibility(View.VISIBLE);

                moveView(tv_choose_container_pos_desc, ll_visible);
                moveView(container_position_front, ll_visible);
                moveView(container_position_middle, ll_visible);
                moveView(container_position_back, ll_visible);

                // Front is highlighted on entry, matching the default of selectedAbstractPosition.
                selectContainerPosition(HPH_TMEnum.AbstractPosition.Front);
                HPH_CustomViewHelper.setContainerPositionButtonConfigImage(container_position_front, HPH_TMEnum.AbstractPosition.Front);
                HPH_CustomViewHelper.setContainerPositionButtonConfigImage(container_position_middle, HPH_TMEnum.AbstractPosition.Middle);
                HPH_CustomViewHelper.setContainerPositionButtonConfigImage(container_position_back, HPH_TMEnum.AbstractPosition.Back);
                container_position_front.setOnClickListener(onClickListener);
                container_position_middle.setOnClickListener(onClickListener);
                container_position_back.setOnClickListener(onClickListener);

                // With a TopOnly overlay the blue button sits in the scrolling content under the
                // buttons. Otherwise it is pinned in fl_bottom.
                moveView(blue_button, overlayMode == HPH_TMEnum.OverlayMode.TopOnly ? ll_visible : fl_bottom);
                blue_button.setText(getString(R.string.tm_next));
                blue_button.setPadding(0, 0, 0, 0);
                header_title.setText(getString(R.string.tm_choose_container_pos_title));

                HPH_Appconfig.setContentDescription(rl_root_overlay, "view_tm_container_position_overlay");
                break;
            }
            case NewTransitContainer: {
                ll_container_tas_list.setVisibility(View.GONE);
                ll_container_with_headerbar.setVisibility(View.VISIBLE);

                moveView(cv_error_container_number, ll_visible);
                moveView(cv_et_container_number, ll_visible);
                moveView(separator_container_number, ll_visible);
                moveView(cv_error_container_size, ll_visible);
                moveView(cv_dropdown_container_size, ll_visible);
                moveView(separator_container_size, ll_visible);
                // The blue button goes into the content right after the size fields.
                // separator_new_appt is moved after it, so it ends up last.
                moveView(blue_button, ll_visible);
                moveView(separator_new_appt, ll_visible);
                blue_button.setText(getString(R.string.tas_next));
                header_title.setText(getString(R.string.tm_new_transit_container_title));

                HPH_Appconfig.setContentDescription(rl_root_overlay, "view_tm_new_transit_overlay");
                break;
            }
        }
        Log.d(TAG, "rebuildView(): exit");
    }

    /**
     * Stores the choice and highlights exactly the matching button, clearing the other two.
     */
    private void selectContainerPosition(HPH_TMEnum.AbstractPosition position) {
        this.selectedAbstractPosition = position;

        HPH_CustomViewHelper.setContainerPositionButtonHighlighted(container_position_front, position == HPH_TMEnum.AbstractPosition.Front);
        HPH_CustomViewHelper.setContainerPositionButtonHighlighted(container_position_middle, this.selectedAbstractPosition == HPH_TMEnum.AbstractPosition.Middle);
        HPH_CustomViewHelper.setContainerPositionButtonHighlighted(container_position_back, this.selectedAbstractPosition == HPH_TMEnum.AbstractPosition.Back);
    }

    /**
     * A view with a parent cannot be added to another group, because addView throws
     * IllegalStateException. So it is detached first, then appended at the end of the new parent.
     */
    private void moveView(View child, ViewGroup parent) {
        ViewGroup prevParent = (ViewGroup) child.getParent();
        if (prevParent != null) prevParent.removeView(child);
        parent.addView(child);
    }

    /**
     * Posts the form's appointments-list request. The reply arrives in onTASListResponse, which
     * fills the adapter.
     */
    private void reloadTasList() {
        if (tasListAdapter == null) {
            Log.e(TAG, "reloadTasList(): adapter is null");
            return;
        }
        //load tas list
        HPH_TruckManifestForm form = HPH_TruckManifestForm.getInstance();
        HPH_WebserviceData input = new HPH_WebserviceData();
        input.url = HPH_Appconfig.url_truck_manifest_appointments_list;
        input.request_json = HPH_WebserviceManager.getJSONObject_truckManifestAppointmentsList(form);
        HPH_WebserviceManager.manager().hph_request_other(input, activity, onTASListResponse);
    }

    /**
     * Rebuilds every row from the temp appointment's damage codes. When the list is empty, one
     * blank code is added to the list getDamageCodes returned, so at least one row shows. Codes
     * beyond cargoWorthyMaxCount are dropped by addDamageCodeItem.
     */
    private void loadContainerCondition() {
        ll_damage_codes_items.removeAllViews();

        HPH_TruckManifestForm form = HPH_TruckManifestForm.getInstance();
        HPH_Appointment appointment = form.getTempSelectedAppointment();
        if (appointment != null) {
            List<HPH_DamageCodes> listCodes = appointment.getDamageCodes();
            if (listCodes.size() == 0) {
                listCodes.add(new HPH_DamageCodes());
            }
            for (HPH_DamageCodes codes : listCodes) {
                addDamageCodeItem(codes);
            }
            // Called once more after the loop so the type options and labels are rebuilt across
            // all rows. addDamageCodeItem also calls it for each row.
            reloadDamageCodeItemStatus(null);
        }
    }

    /**
     * Inflates one damage row, fills its position options from the form, restores any saved
     * position and type, wires its remove icon and appends it. It ends by refreshing all rows
     * through reloadDamageCodeItemStatus.
     */
    private void addDamageCodeItem(final HPH_DamageCodes codes) {
        final int currentDamageCodeItemCnt = ll_damage_codes_items.getChildCount();
        // For example, with a max of 3 and three rows present, the call returns without adding a
        // row.
        if (currentDamageCodeItemCnt >= HPH_Appconfig.cargoWorthyMaxCount) return;
        final HPH_TruckManifestForm form = HPH_TruckManifestForm.getInstance();
        final View damageCodesView = inflater.inflate(R.layout.hph_cv_damage_codes_item, null);
        final HPH_Dropdown dropdown_damage_pos = damageCodesView.findViewById(R.id.dropdown_damage_pos);
        final HPH_Dropdown dropdownDamageType = damageCodesView.findViewById(R.id.dropdown_damage_type);
        final ImageView ivRemove = damageCodesView.findViewById(R.id.iv_remove);

        dropdown_damage_pos.setDropdownListener(containerConditionDamagePositionDropdownListener);

        dropdownDamageType.setDropdownListener(containerConditionDamageTypeDropdownListener);

        // The label is 1-based: the first row added to an empty list gets index 1.
        // reloadDamageCodeItemStatus renumbers the labels after a removal.
        dropdown_damage_pos.setLabel(String.format(getString(R.string.tm_cc_damage_pos), currentDamageCodeItemCnt + 1));

        HPH_Appconfig.setContentDescription(damageCodesView, String.format("container_condition_box;%d", currentDamageCodeItemCnt + 1));
        HPH_Appconfig.setContentDescription(dropdown_damage_pos.getLabel(), "tv_damage_position_label");
        HPH_Appconfig.setContentDescription(dropdown_damage_pos.getSelectedTextView(), "tv_damage_position_selected_text");
        HPH_Appconfig.setContentDescription(dropdownDamageType.getLabel(), "tv_damage_type_label");
        HPH_Appconfig.setContentDescription(dropdownDamageType.getSelectedTextView(), "tv_damage_type_selected_text");

        // An unset dropdown holds an empty value with placeholder text. getDamageCodesFromView
        // reads back that empty value, not the text.
        if (TextUtils.isEmpty(codes.getDamagePosition())) {
            dropdown_damage_pos.setSelectedValueAndText("", getString(R.string.tm_cc_dropdown_damage_pos_default_text));
        } else {
            dropdown_damage_pos.setSelectedValueAndText(codes.getDamagePosition(), codes.getDamagePositionDisplay());
        }

        if (TextUtils.isEmpty(codes.getDamageType())) {
            dropdownDamageType.setSelectedValueAndText("", getString(R.string.tm_cc_dropdown_damage_type_default_text));
        } else {
            dropdownDamageType.setSelectedValueAndText(codes.getDamageType(), codes.getDamageTypeDisplay());
        }

        List<HPH_ResponseTMGetData.HPH_ResponseTMGetDataDamageCodePosition> listDamageCodePositions = form.getListDamageCodePositions();
        // With no position list in the form, the position dropdown gets no options.
        if (listDamageCodePositions != null) {
            for (final HPH_ResponseTMGetData.HPH_ResponseTMGetDataDamageCodePosition dataDamageCodePosition : listDamageCodePositions) {
                String value = dataDamageCodePosition.getDamageCodePosition();
                String text = dataDamageCodePosition.getDamageCodePositionDescription();
                HPH_DropdownItem dpi = new HPH_DropdownItem(getBaseContext(), null);
                dpi.setSelectedValue(value);
                dpi.setLabel(text);
                dpi.setHeight(53);
                // Picking an option stores its value and description and collapses the dropdown.
                // The dropdown listener then reports the value change, which triggers the
                // duplicate check.
                dpi.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dropdown_damage_pos.setSelectedValueAndText(value, text);
                        dropdown_damage_pos.setExpanded(false);
                    }
                });
                dropdown_damage_pos.appendExpandItem(dpi, 1);

                HPH_Appconfig.setContentDescription(dpi, String.format("damage_position_items;%s", value));
                HPH_Appconfig.setContentDescription(dpi.getTextView(), "tv_damage_position_text");
            }
        }

        // Removes this row's view only, then renumbers and revalidates. Codes are saved to the
        // appointment only when the blue button is pressed.
        ivRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    HPH_Appconfig.setga(getGaCate(), HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_delete_container_condition_tab);
                    ll_damage_codes_items.removeView(damageCodesView);
                    reloadDamageCodeItemStatus(null);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        HPH_Appconfig.setContentDescription(ivRemove, "btn_remove_condition_detail");

        ll_damage_codes_items.addView(damageCodesView);
        // The margin is set after addView because the row was inflated without a root. The
        // LinearLayout gives it default LinearLayout.LayoutParams only when it is added, and the
        // cast relies on that.
        if (currentDamageCodeItemCnt > 0) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) damageCodesView.getLayoutParams();
            lp.setMargins(0, (int) HPH_Appconfig.dpToPx(getBaseContext(), 15), 0, 0);
        }
        reloadDamageCodeItemStatus(null);
    }

    /**
     * Keeps each position and type pair unique across rows and rebuilds every row's type options.
     * When a dropdown has just changed, the first pass clears that row's type if its pair matches
     * an earlier valid row. The second pass walks all rows in order and stops early at the first
     * duplicate it finds.
     */
    private void reloadDamageCodeItemStatus(HPH_Dropdown changedDropdown) {
        Log.d(TAG, "reloadDamageCodeItemStatus(): entry");

        if (changedDropdown != null) {
            List<HPH_DamageCodes> validCodes = new ArrayList<>();
            HPH_Dropdown dropdownDamageType = null;
            HPH_DamageCodes newCodes = null;
            boolean changedFound = false;

            // Only valid rows before the changed one are collected. The loop breaks on the changed
            // row, so dropdownDamageType and newCodes still refer to that row.
            for (int i = 0; i < ll_damage_codes_items.getChildCount(); i++) {
                View view = ll_damage_codes_items.getChildAt(i);
                HPH_Dropdown dropdownDamagePos = view.findViewById(R.id.dropdown_damage_pos);
                dropdownDamageType = view.findViewById(R.id.dropdown_damage_type);
                newCodes = getDamageCodesFromView(view);
                if (newCodes.isValid()) {
                    if (dropdownDamagePos == changedDropdown || dropdownDamageType == changedDropdown) {
                        changedFound = true;
                        break;
                    } else validCodes.add(newCodes);
                }
            }
            if (changedFound && newCodes != null && newCodes.isValid() && validCodes.contains(newCodes)) {
                // the changed item duplicates an earlier one: reset its type
                dropdownDamageType.setSelectedValueAndText("", getString(R.string.tm_cc_dropdown_damage_type_default_text));
            }
        }

        // validCodes collects each row's pair in order, including invalid ones. Later rows then
        // lose, for the same position, the types that earlier rows use.
        List<HPH_DamageCodes> validCodes = new ArrayList<>();
        for (int i = 0; i < ll_damage_codes_items.getChildCount(); i++) {
            View view = ll_damage_codes_items.getChildAt(i);
            if (view != null) {
                HPH_Dropdown dropdownDamagePos = view.findViewById(R.id.dropdown_damage_pos);
                HPH_Dropdown dropdownDamageType = view.findViewById(R.id.dropdown_damage_type);
                ImageView ivRemove = view.findViewById(R.id.iv_remove);

                HPH_DamageCodes newCodes = getDamageCodesFromView(view);
                // A duplicate resets its type and returns at once. The rows after it, the add-row
                // visibility and the validity check are skipped on this call.
                if (newCodes.isValid() && validCodes.contains(newCodes)) {
                    // duplicate of an earlier item: reset its type
                    Log.d(TAG, "reloadDamageCodeItemStatus(): duplicate found");
                    dropdownDamageType.setSelectedValueAndText("", getString(R.string.tm_cc_dropdown_damage_type_default_text));
                    return;
                }

                dropdownDamageType.clearExpandItems();
                // For example, if row 1 holds position P with type A, row 2 at position P is
                // offered every type except A.
                List<HPH_ResponseTMGetData.HPH_ResponseTMGetDataDamageCodeType> listTypeOptions = getDamageTypeOptions(validCodes, dropdownDamagePos.getSelectedValue());

                if (listTypeOptions != null) {
                    for (final HPH_ResponseTMGetData.HPH_ResponseTMGetDataDamageCodeType dataDamageCodeType : listTypeOptions) {
                        String value = dataDamageCodeType.getDamageCodeType();
                        String text = dataDamageCodeType.getDamageCodeTypeDescription();
                        HPH_DropdownItem dpi = new HPH_DropdownItem(getBaseContext(), null);
                        dpi.setSelectedValue(value);
                        dpi.setLabel(text);
                        dpi.setHeight(53);
                        dpi.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dropdownDamageType.setSelectedValueAndText(value, text);
                                dropdownDamageType.setExpanded(false);
                            }
                        });
                        dropdownDamageType.appendExpandItem(dpi, 1);

                        HPH_Appconfig.setContentDescription(dpi, String.format("damage_type_items;%s", value));
                        HPH_Appconfig.setContentDescription(dpi.getTextView(), "tv_damage_type_text");
                    }
                }
                dropdownDamagePos.setLabel(String.format(getString(R.string.tm_cc_damage_pos), i + 1));
                // In edit mode every row can be removed. Otherwise the icon shows only when more
                // than one row exists, so a single row cannot be removed.
                ivRemove.setVisibility(isEditContainerDamage ? View.VISIBLE : (ll_damage_codes_items.getChildCount() > 1 ? View.VISIBLE : View.GONE));

                validCodes.add(getDamageCodesFromView(view));
            }
        }

        Log.d(TAG, "reloadDamageCodeItemStatus(): ll_damage_codes_items.getChildCount() = " + ll_damage_codes_items.getChildCount());

        // The add-row control hides once the row count reaches cargoWorthyMaxCount and shows again
        // after a removal.
        ll_add_damage_codes.setVisibility(ll_damage_codes_items.getChildCount() >= HPH_Appconfig.cargoWorthyMaxCount ? View.GONE : View.VISIBLE);
        chechIfDamageCodeItemsValid();
        Log.d(TAG, "reloadDamageCodeItemStatus(): exit");
    }

    /**
     * Returns the form's full type list minus the types that earlier rows already use with the
     * same position. It works on a new ArrayList, so removing items leaves the form's list
     * untouched. Example: types [A, B, C] with earlier rows (P1, A) and (P2, B) give [B, C] for
     * P1.
     */
    private List<HPH_ResponseTMGetData.HPH_ResponseTMGetDataDamageCodeType> getDamageTypeOptions(List<HPH_DamageCodes> validCodes, String damagePos) {
        Log.d(TAG, "getDamageTypeOptions(): entry. currentPos = " + damagePos);
        HPH_TruckManifestForm form = HPH_TruckManifestForm.getInstance();
        List<HPH_ResponseTMGetData.HPH_ResponseTMGetDataDamageCodeType> listTypeOptions = new ArrayList<>(form.getListDamageCodeTypes());

        for (HPH_DamageCodes codes : validCodes) {
            if (codes.getDamagePosition().equals(damagePos)) {
                String type = codes.getDamageType();
                HPH_ResponseTMGetData.HPH_ResponseTMGetDataDamageCodeType findRemoveTypeOption = null;

                // Only the first option with the matching type is removed for each earlier row.
                for (HPH_ResponseTMGetData.HPH_ResponseTMGetDataDamageCodeType typeOption : listTypeOptions) {
                    if (typeOption.getDamageCodeType().equals(type)) {
                        findRemoveTypeOption = typeOption;
                        break;
                    }
                }

                if (findRemoveTypeOption != null) {
                    Log.d(TAG, "getDamageTypeOptions(): remove from listTypeOptions " + type);
                    listTypeOptions.remove(findRemoveTypeOption);
                }
            }
        }
        Log.d(TAG, "getDamageTypeOptions(): entry. exit");
        return listTypeOptions;
    }

    /**
     * Reads every row in display order, invalid ones included. The blue button handler saves this
     * list as it is.
     */
    private List<HPH_DamageCodes> getListOfDamageCodesFromLinearView() {
        List<HPH_DamageCodes> list = new ArrayList<>();
        for (int i = 0; i < ll_damage_codes_items.getChildCount(); i++) {
            list.add(getDamageCodesFromView(ll_damage_codes_items.getChildAt(i)));
        }
        return list;
    }

    /**
     * Any failure while reading a row gives a blank code instead of an exception.
     */
    private HPH_DamageCodes getDamageCodesFromView(View view) {
        try {
            HPH_Dropdown dropdownDamagePos = view.findViewById(R.id.dropdown_damage_pos);
            HPH_Dropdown dropdownDamageType = view.findViewById(R.id.dropdown_damage_type);
            String damagePos = dropdownDamagePos.getSelectedValue();
            String damageType = dropdownDamageType.getSelectedValue();
            return new HPH_DamageCodes(damagePos, damageType);
        } catch (Exception ex) {
            Log.e(TAG, "getDamageCodesFromView(): error = " + ex.toString());
        }
        return new HPH_DamageCodes();
    }

    /**
     * Disables the blue button while any row is not valid. With no rows the count is zero and the
     * button is enabled.
     */
    private void chechIfDamageCodeItemsValid() {
        Log.d(TAG, "chechIfDamageCodeItemsValid(): entry");
        int errorCnt = 0;
        List<HPH_DamageCodes> list = getListOfDamageCodesFromLinearView();
        for (HPH_DamageCodes codes : list) {
            if (!codes.isValid()) errorCnt++;
        }

        Log.d(TAG, "chechIfDamageCodeItemsValid(): errorCnt = " + errorCnt);
        blue_button.setState(errorCnt > 0 ? HPH_BlueButton.ButtonState.DISABLE : HPH_BlueButton.ButtonState.NORMAL);
    }

    /**
     * When a dropdown expands, every other expanded dropdown in every row collapses, so only one
     * list is open at a time. The view then scrolls to the opened dropdown. Collapsing does
     * nothing here.
     */
    private void onDamageConditionDropdownExpandStateChanged(final HPH_Dropdown dropdown, boolean expanded) {
        if (expanded) {
            for (int i = 0; i < ll_damage_codes_items.getChildCount(); i++) {
                View view = ll_damage_codes_items.getChildAt(i);
                HPH_Dropdown dropdownDamagePos = view.findViewById(R.id.dropdown_damage_pos);
                HPH_Dropdown dropdownDamageType = view.findViewById(R.id.dropdown_damage_type);
                if (dropdownDamagePos.isExpanded() && dropdown != dropdownDamagePos) {
                    dropdownDamagePos.setExpanded(false);
                }

                if (dropdownDamageType.isExpanded() && dropdown != dropdownDamageType) {
                    dropdownDamageType.setExpanded(false);
                }
            }

            // The 50 ms delay lets the expansion be laid out before the dropdown's offset is
            // measured. The scroll then leaves its top 2 dp below the top of scroll_view.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    int scrollTo = HPH_CustomViewHelper.getRelativeTop(dropdown, scroll_view) - (int) HPH_Appconfig.dpToPx(getBaseContext(), 2);
                    Log.d(TAG, "onDropdownExpandStateChanged(): scroll to " + scrollTo);
                    scroll_view.smoothScrollTo(0, scrollTo);
                }
            }, 50);
        }
    }

    /**
     * Any new value re-runs the duplicate check and the option rebuild, with this dropdown marked
     * as the changed one.
     */
    private void onDamageConditionDropdownSelectedValueChanged(HPH_Dropdown dropdown, String selectedValue) {
        reloadDamageCodeItemStatus(dropdown);
    }

    private HPH_TMTasListAdapter.OnTasItemClickedListener onTasItemClickedListener = new HPH_TMTasListAdapter.OnTasItemClickedListener() {
        @Override
        public void onTaskItemClicked(HPH_Appointment appt) {
            Log.d(TAG, "Click something in the tas list");

            HPH_TruckManifestForm.getInstance();
            // Compared by reference: tapping the selected appointment again deselects it, and
            // tapping another one moves the selection to it.
            if (tasListAdapter.getSelectedAppt() == appt) {
                HPH_Appconfig.setga(getGaCate(), HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_deselect_container);
                tasItemSelected(null);
            } else {
                HPH_Appconfig.setga(getGaCate(), HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_select_container);
                tasItemSelected(appt);
            }
        }
    };

    /**
     * Handles the manifest update reply. It closes the loading dialog first, maps two server error
     * keys to inline field errors, and shows any other error in a dialog. On success with a new
     * object, it stores that object as the active manifest and shows a dialog whose OK returns to
     * ContainerOnChassis.
     */
    public HPH_WebserviceInterface onUpdateResponse = new HPH_WebserviceInterface() {
        @Override
        public void hph_response(HPH_WebserviceData data) {
            Log.d(TAG, "onUpdateResponse(): entry");
            HPH_TruckManifestForm form = HPH_TruckManifestForm.getInstance();
            dismissLoadingAlert();
            if (data.success) {
                Log.d(TAG, "onUpdateResponse(): success");
                try {
                    String jStr = data.json.toString();
                    Gson gson = new Gson();
                    // The anonymous TypeToken subclass keeps the generic arguments, which Gson
                    // needs to build the nested response type.
                    Type responseType = new TypeToken<HPH_Response<HPH_ResponseTMUpdateData>>() {
                    }.getType();
                    HPH_Response<HPH_ResponseTMUpdateData> response = gson.fromJson(jStr, responseType);
                    if (response == null || !response.isSuccess()) {
                        if (response != null) {
                            String errorMessage = response.getErrorMessage();
                            if ("truck.manifest.invalid.transit.container.id".equals(errorMessage)) {
                                showErrorNewTransitContainerNumber();
                            } else if ("truck.manifest.invalid.transit.container.size".equals(errorMessage)) {
                                showErrorNewTransitContainerSize();
                            } else {
                                showDialog(response.getErrorMessage());
                            }
                        } else {
                            Log.e(TAG, "onUpdateResponse(): Cannot create response object");
                        }
                    } else {
                        HPH_ResponseTMUpdateData responseTMData = response.getData();
                        HPH_TruckManifestObject truckManifestObject = responseTMData.getNewObject();
                        // With no new object in a successful reply, no dialog shows and the
                        // overlay stays open.
                        if (truckManifestObject != null) {
                            form.setActiveTruckManifestObject(truckManifestObject);
                            String title, desc;
                            // Transit is checked before edit, so a transit container shows the
                            // transit wording even in edit mode. submitAppointmentChanges uses the
                            // same order for its loading dialog.
                            if (loadingAppointment != null && loadingAppointment.isTransit()) {
                                title = getResources().getString(R.string.tm_dialog_add_transit_container_loading_title);
                                desc = getResources().getString(R.string.tm_dialog_add_transit_container_loading_done);
                            } else if (isEditContainerDamage) {
                                title = getResources().getString(R.string.tm_dialog_edit_container_loading_title);
                                desc = getResources().getString(R.string.tm_dialog_edit_container_loading_done);
                            } else {
                                title = getResources().getString(R.string.tm_dialog_add_container_loading_title);
                                desc = getResources().getString(R.string.tm_dialog_add_container_loading_done);
                            }

                            HPH_AlertDialog alertDialog = HPH_AlertDialog.create(HPH_TruckManifestConfigSupport.this);
                            alertDialog.setTitle(title)
                                    .setContent(desc)
                                    .setButtons(Arrays.asList(getResources().getString(R.string.ok)), null)
                                    .setCancellable(false).setOnBlueButtonClickedListener(new HPH_AlertDialog.HPH_AlertDialogBlueButtonListener() {
                                @Override
                                public void onBlueButtonClicked(int idx) {
                                    HPH_Appconfig.setga(getGaCate(), HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_appointment_add_ok_button);
                                    alert_loading.dismiss();
                                    // Sets the form step and returns the same target step. Each
                                    // parent overlay whose snapshot step differs forwards the
                                    // result and closes.
                                    form.setStep(HPH_TMEnum.TMStep.ContainerOnChassis);
                                    Intent taslistData = new Intent();
                                    taslistData.putExtra("back_to_step", HPH_TMEnum.TMStep.ContainerOnChassis);
                                    setResult(Activity.RESULT_OK, taslistData);
                                    finish();
                                }
                            }).show();
                            // Kept in alert_loading so the OK handler and dismissLoadingAlert can
                            // close it.
                            alert_loading = alertDialog;

                            HPH_Appconfig.setContentDescription(alertDialog, "view_tm_update_success_dialog");
                            HPH_Appconfig.setContentDescription(alertDialog.getTitleView(), "tv_dialog_title");
                            HPH_Appconfig.setContentDescription(alertDialog.getMessageView(), "tv_dialog_message");
                            HPH_Appconfig.setContentDescription(alertDialog.getOptionButton(0), "btn_dialog_button");
                            HPH_Appconfig.setContentDescription(alertDialog.getOptionButtonTextView(0), "btn_dialog_button.text");
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                showDialog(getString(R.string.connection_error));
            }

            // Runs on every path, because parse errors are caught inside, so the blue button never
            // stays in its loading state.
            blue_button.setLoading(false);
        }
    };

    /**
     * Handles the appointments-list reply. It stops the blue button's loading state, parses the
     * list, and drops the appointment already at the temp chassis position. It then shows the rest
     * with nothing selected. tasListAdapter is non-null here because reloadTasList sends the
     * request only after the adapter exists.
     */
    public HPH_WebserviceInterface onTASListResponse = new HPH_WebserviceInterface() {
        @Override
        public void hph_response(HPH_WebserviceData data) {
            Log.d(TAG, "onTASListResponse(): entry");
            blue_button.setLoading(false);
            HPH_TruckManifestForm form = HPH_TruckManifestForm.getInstance();

            if (data.success) {
                Log.d(TAG, "onTASListResponse(): success");
                try {
                    String jStr = data.json.toString();
                    Gson gson = new Gson();
                    Type responseType = new TypeToken<HPH_Response<HPH_ResponseTMAppointmentListData>>() {
                    }.getType();
                    HPH_Response<HPH_ResponseTMAppointmentListData> response = gson.fromJson(jStr, responseType);
                    if (response == null || !response.isSuccess()) {
                        if (response != null) {
                            showDialog(response.getErrorMessage());
                        } else {
                            Log.e(TAG, "onTASListResponse(): Cannot create response object");
                        }
                    } else {
                        HPH_ResponseTMAppointmentListData appointmentListData = response.getData();
                        List<HPH_Appointment> listAppointments = appointmentListData.getAppointments();
                        Log.d(TAG, "onTASListResponse(): listAppointments.size = " + listAppointments.size());

                        //should remove origin appointment
                        HPH_TruckManifestObject originTruckObj = form.getActiveTruckManifestCopy();
                        ChassisContainerPosition tempSelectedPosition = form.getTempSelectedChassisContainerPosition();
                        // Finds the appointment that the active manifest already holds at the
                        // chosen position. Its container id is removed from the list so that
                        // container is not offered as its own replacement.
                        HPH_Appointment originAppt = originTruckObj.getAppointment(tempSelectedPosition);
                        if (originAppt != null) {
                            HPH_Appointment.removeByContainerId(listAppointments, originAppt.getContainerId());
                            Log.d(TAG, "onTASListResponse(): listAppointments.size after remove origin container = " + listAppointments.size());
                        }

                        tasListAdapter.updateList(listAppointments);
                        tasItemSelected(null);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                showDialog(getString(R.string.connection_error));
            }
        }
    };

    private void dismissLoadingAlert() {
        if (alert_loading != null) {
            alert_loading.dismiss();
            alert_loading = null;
        }
    }

    /**
     * Updates the adapter's highlight and enables the blue button only when an appointment is
     * given, so a null argument disables it.
     */
    private void tasItemSelected(HPH_Appointment appointment) {
        tasListAdapter.setSelected(appointment);

        boolean enable = appointment != null;
        blue_button.setState(enable ? HPH_BlueButton.ButtonState.NORMAL : HPH_BlueButton.ButtonState.DISABLE);
        Log.d(TAG, "tasItemSelected(): enable = " + enable);
    }

    /**
     * Passes null choices, so the overload below computes the free positions itself.
     */
    private void tasListConfirmAppointmentSelected(HPH_Appointment appointment) {
        tasListConfirmAppointmentSelected(appointment, null);
    }

    /**
     * Stores the appointment as the form's temp selection, then places it. More than one free
     * position opens the position overlay. Exactly one is set on the appointment, which is then
     * submitted. With none, nothing happens and the overlay stays.
     */
    private void tasListConfirmAppointmentSelected(HPH_Appointment appointment, List<HPH_TMEnum.ContainerPosition> availableChoices) {
        Log.d(TAG, "tasListConfirmAppointmentSelected(): entry");
        HPH_TruckManifestForm form = HPH_TruckManifestForm.getInstance();
        form.setTempSelectedAppointment(appointment);
        if (availableChoices == null) {
            HPH_TruckManifestObject activeTruckManifest = form.getActiveTruckManifestCopy();
            ChassisContainerPosition formTempSelectedPos = form.getTempSelectedChassisContainerPosition();
            String containerSize = appointment.getContainerSizeString();
            // Free positions are computed from the active manifest, the temp chassis position and
            // the appointment's size string.
            availableChoices = HPH_TruckManifestForm.getChoicesAvailableForPlacingContainer(activeTruckManifest, formTempSelectedPos, containerSize);
        }

        Log.d(TAG, "tasListConfirmAppointmentSelected(): Number of choice = " + availableChoices.size());
        if (availableChoices.size() > 0) {
            if (availableChoices.size() > 1) {
                startActivityChooseContainerPosition(HPH_TMEnum.OverlayMode.FourSide, true);
            } else if (availableChoices.size() == 1) {
                appointment.setContainerPosition(availableChoices.get(0));
                submitAppointmentChanges(appointment);
            }
        }
    }

    /**
     * Handles only the size dropdown trigger. Each tap toggles between expanded and collapsed. The
     * items are rebuilt on every expand, so the list follows the current manifest and chassis
     * position.
     */
    private View.OnClickListener onSubviewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (v == dropdown_container_size_trigger) {
                HPH_TruckManifestForm form = HPH_TruckManifestForm.getInstance();
                View dropdownSize = cv_dropdown_container_size;
                LinearLayout ll_items = dropdownSize.findViewById(R.id.ll_items);
                if (dropdownContainerExpaned) {
                    HPH_Appconfig.setga(getGaCate(), HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_collapse_container_size_tab);
                    dropdownContainerExpaned = false;
                    HPH_CustomViewHelper.setDropdownExpanded(dropdownSize, false);
                    HPH_CustomViewHelper.setDropdownSelectedTextColor(dropdownSize, getResources().getColor(R.color.reg_text_grey_1));
                    ll_items.removeAllViews();
                } else {
                    HPH_Appconfig.setga(getGaCate(), HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_expand_container_size_tab);

                    HPH_TruckManifestObject activeTruckManifest = form.getActiveTruckManifestCopy();
                    ChassisContainerPosition formTempSelectedPos = form.getTempSelectedChassisContainerPosition();
                    // Offers only the sizes that the form reports as available for the active
                    // manifest at the temp chassis position.
                    List<HPH_ResponseTMGetData.HPH_ResponseTMGetDataContainerSize> listAvailableTransitSizeForDropDown = HPH_TruckManifestForm.getAvailableTransitContainerSizeForDropdown(activeTruckManifest, formTempSelectedPos);
                    HPH_CustomViewHelper.setDropdownSelectedTextColor(dropdownSize, getResources().getColor(R.color.reg_text_grey_2));
                    for (final HPH_ResponseTMGetData.HPH_ResponseTMGetDataContainerSize size : listAvailableTransitSizeForDropDown) {
                        final String value = size.getSizeValue();
                        final String availableValue = size.getSizeActualValue();
                        final String text = size.getSizeCaption();
                        View item = inflater.inflate(R.layout.hph_cv_dropdown_item, null);
                        TextView tvSize = item.findViewById(R.id.tv_item);
                        tvSize.setText(text);

                        HPH_Appconfig.setContentDescription(item, String.format("size;%s;%s;%s", value, availableValue, text));
                        HPH_Appconfig.setContentDescription(tvSize, "tv_size_text");

                        // Re-highlights the size chosen earlier, matched by its actual value, when
                        // the list is rebuilt.
                        HPH_CustomViewHelper.setDropdownItemHighlighted(item, availableValue.equals(selectedTransitContainerActualSize));
                        item.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                HPH_Appconfig.setga(getGaCate(), HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_collapse_container_size_tab);
                                selectedTransitContainerActualSize = availableValue;
                                selectedTransitContainerOccupySize = value;
                                HPH_CustomViewHelper.setDropdownItemAllNotHighlighted(ll_items);
                                HPH_CustomViewHelper.setDropdownItemHighlighted(item, true);
                                dismissError();
                                HPH_CustomViewHelper.setDropdownSelectedText(dropdownSize, text);
                                HPH_CustomViewHelper.setDropdownSelectedTextColor(dropdownSize, getResources().getColor(R.color.reg_text_grey_1));
                                HPH_CustomViewHelper.setDropdownExpanded(dropdownSize, false);
                                ll_items.removeAllViews();
                                dropdownContainerExpaned = false;
                                hideKeyboard();
                            }
                        });
                        ll_items.addView(item);

                        // With more than five sizes, each item's text height shrinks to three
                        // quarters. The compound assignment casts the result back to int, so 40
                        // becomes 30.
                        if (listAvailableTransitSizeForDropDown.size() > 5) {
                            LinearLayout.LayoutParams lpMain = (LinearLayout.LayoutParams) tvSize.getLayoutParams();
                            lpMain.height *= 0.75;
                            tvSize.setLayoutParams(lpMain);
                        }
                    }
                    dropdownContainerExpaned = true;
                }
                hideKeyboard();
            }
        }
    };

    /**
     * Moves each step forward. Every branch reads and updates the form singleton, and hideKeyboard
     * runs first for all actions.
     */
    private View.OnClickListener onBlueButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d(TAG, "onBlueButtonClickListener(): action = " + action);
            hideKeyboard();
            HPH_TruckManifestForm form = HPH_TruckManifestForm.getInstance();
            switch (action) {
                case ChooseContainer: {
                    HPH_Appointment appt = tasListAdapter.getSelectedAppt();
                    if (appt != null) {
                        // Only a grounding container goes through the condition step when
                        // cargoWorthyEnabled is set. Pickup, and grounding without that flag, go
                        // straight to placement. Any other mode does nothing.
                        switch (appt.getContainerMode()) {
                            case Grounding:
                                if (HPH_Appconfig.cargoWorthyEnabled) {
                                    form.setTempSelectedAppointment(appt);
                                    form.setStep(HPH_TMEnum.TMStep.ContainerCondition);

                                    Intent i = new Intent(activity, HPH_TruckManifestConfigSupport.class);
                                    Bundle b = new Bundle();
                                    b.putSerializable("key_support_step", HPH_TMCSupportAction.ContainerCondition);
                                    b.putBoolean("key_full_transparency", true);
                                    b.putSerializable("key_overylay_mode", HPH_TMEnum.OverlayMode.FourSide);
                                    b.putBoolean("key_edit_container_condition", isEditContainerDamage);
                                    i.putExtras(b);

                                    HPH_Appconfig.setga(getGaCate(), HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_next_to_container_condition_button);
                                    startActivityForResult(i, HPH_Appconfig.id_act_back_finish);
                                } else {
                                    //show choose container position if needed
                                    HPH_TruckManifestObject activeTruckManifest = form.getActiveTruckManifestCopy();
                                    ChassisContainerPosition formTempSelectedPos = form.getTempSelectedChassisContainerPosition();
                                    String containerSize = appt.getContainerSizeString();
                                    // The choices are computed here so the reported label matches
                                    // the count. They are then passed on, so
                                    // tasListConfirmAppointmentSelected does not compute them
                                    // again.
                                    List<HPH_TMEnum.ContainerPosition> choices = HPH_TruckManifestForm.getChoicesAvailableForPlacingContainer(activeTruckManifest, formTempSelectedPos, containerSize);

                                    if (choices.size() > 1) {
                                        HPH_Appconfig.setga(getGaCate(), HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_next_to_container_position_button);
                                    } else if (choices.size() == 1) {
                                        HPH_Appconfig.setga(getGaCate(), HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_next_to_add_container_button);
                                    }
                                    tasListConfirmAppointmentSelected(appt, choices);
                                }
                                break;
                            case Pickup:
                                tasListConfirmAppointmentSelected(appt);
                                break;
                        }
                    }
                    break;
                }
                // The condition step's own two buttons carry the flow, so the blue button does
                // nothing in this step.
                case ContainerCondition:
                    break;
                case ContainerConditionWithDamage: {
                    // Saves the rows in display order. The button is disabled while any row is
                    // invalid, which chechIfDamageCodeItemsValid enforces.
                    List<HPH_DamageCodes> list = getListOfDamageCodesFromLinearView();
                    HPH_Appointment appointment = form.getTempSelectedAppointment();
                    appointment.setDamageCodes(list);
                    // In edit mode the codes are submitted at once without choosing a position.
                    // Otherwise the free positions decide between the position overlay and a
                    // direct submit.
                    if (isEditContainerDamage) {
                        submitAppointmentChanges(appointment);
                    } else {
                        //show choose container position if needed
                        HPH_TruckManifestObject activeTruckManifest = form.getActiveTruckManifestCopy();
                        ChassisContainerPosition formTempSelectedPos = form.getTempSelectedChassisContainerPosition();
                        String containerSize = appointment.getContainerSizeString();
                        List<HPH_TMEnum.ContainerPosition> choices = HPH_TruckManifestForm.getChoicesAvailableForPlacingContainer(activeTruckManifest, formTempSelectedPos, containerSize);

                        if (choices.size() > 1) {
                            HPH_Appconfig.setga(getGaCate(), HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_next_to_container_position_button);
                        } else if (choices.size() == 1) {
                            HPH_Appconfig.setga(getGaCate(), HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_next_to_add_container_button);
                        }
                        tasListConfirmAppointmentSelected(appointment, choices);
                    }
                    break;
                }
                case NewAppointment:
                    break;
                case NewTransitContainer: {
                    String containerNumber = HPH_CustomViewHelper.getEditTextContent(cv_et_container_number);
                    String actualSize = selectedTransitContainerActualSize;
                    String occupySize = selectedTransitContainerOccupySize;
                    Log.d(TAG, String.format("containerNumber = [%s]; actualSize = [%s];", containerNumber, actualSize));

                    // Both fields are checked, and errors for both show together.
                    boolean valid = isValidTransitContainerInfo(containerNumber, actualSize);

                    if (valid) {
                        //try find available containerPosition
                        HPH_TruckManifestObject activeTruckManifest = form.getActiveTruckManifestCopy();
                        ChassisContainerPosition selectedPosition = form.getTempSelectedChassisContainerPosition();

                        // Placement uses the occupy size, while the actual size goes into the new
                        // appointment next to it.
                        List<HPH_TMEnum.ContainerPosition> choices = HPH_TruckManifestForm.getChoicesAvailableForPlacingContainer(activeTruckManifest, selectedPosition, occupySize);
                        Log.d(TAG, "Number of choice = " + choices.size());

                        if (choices.size() > 0) {
                            selectedPosition = form.getTempSelectedChassisContainerPosition();

                            HPH_TMEnum.ContainerMode mode = selectedPosition.containerMode;
                            // The new appointment is built from the entered number, the mode text
                            // and the containerPosition of the temp chassis position, and both
                            // sizes. It becomes the form's temp appointment before placement.
                            HPH_Appointment appointment = new HPH_Appointment("", containerNumber, mode.getText(), occupySize, actualSize, selectedPosition.containerPosition, true);

                            form.setTempSelectedAppointment(appointment);

                            if (choices.size() > 1) {
                                HPH_Appconfig.setga(getGaCate(), HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_next_to_container_position_button);
                                startActivityChooseContainerPosition(HPH_TMEnum.OverlayMode.TopOnly, true);
                            } else if (choices.size() == 1) {
                                //submit directly
                                HPH_Appconfig.setga(getGaCate(), HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_next_to_add_container_to_chassis_button);
                                appointment.setContainerPosition(choices.get(0));
                                submitAppointmentChanges(appointment);
                            }
                        }
                    }
                }
                // NewTransitContainer reaches this case by falling through, and this case only
                // breaks.
                case Undefined:
                    break;
                case ChooseContainerPosition: {
                    HPH_Appconfig.setga(getGaCate(), HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_next_to_add_container_to_chassis_button);
                    ChassisContainerPosition chassisPosition = form.getTempSelectedChassisContainerPosition();
                    // The temp chassis position's containerPosition is turned into a
                    // ChassisPosition. That is combined with the chosen Front, Middle or Back into
                    // the absolute ContainerPosition set on the temp appointment.
                    HPH_TMEnum.ChassisPosition chassisPos = HPH_TMEnum.ChassisPosition.fromContainerPosition(chassisPosition.containerPosition);
                    HPH_TMEnum.ContainerPosition absolutePosition;
                    absolutePosition = HPH_TMEnum.ContainerPosition.fromChassisPositionAndAbstractPosition(chassisPos, selectedAbstractPosition);
                    Log.d(TAG, String.format("absolutePosition = [%s];", absolutePosition));

                    HPH_Appointment appointment = form.getTempSelectedAppointment();
                    appointment.setContainerPosition(absolutePosition);
                    submitAppointmentChanges(appointment);
                    break;
                }
            }
        }
    };

    /**
     * Returns true only when both values are non-null and non-empty, and shows an error for each
     * missing one. For example, a number without a size returns false with only the size error
     * shown.
     */
    private boolean isValidTransitContainerInfo(String containerNumber, String actualSize) {
        boolean valid = false;
        if (containerNumber == null || "".equals(containerNumber)) {
            showErrorNewTransitContainerNumber();
        } else valid = true;

        if (actualSize == null || "".equals(actualSize)) {
            valid = false;
            showErrorNewTransitContainerSize();
        }
        return valid;
    }

    /**
     * Marks the number field with an error message and error state, and shows the same text on the
     * blue button. onUpdateResponse also uses it for a rejected container id.
     */
    public void showErrorNewTransitContainerNumber() {
        String errorMessage = getString(R.string.tm_container_number_invalid);
        HPH_CustomViewHelper.setCustomViewError(cv_error_container_number, errorMessage);
        HPH_CustomViewHelper.setEditTextIsErrorState(cv_et_container_number, true);
        blue_button.showErrorMessage(errorMessage);
    }

    /**
     * The size counterpart of the number error. onUpdateResponse also uses it for a rejected size.
     */
    public void showErrorNewTransitContainerSize() {
        String errorMessage = getString(R.string.tm_please_select);
        HPH_CustomViewHelper.setCustomViewError(cv_error_container_size, errorMessage);
        HPH_CustomViewHelper.setDropdownIsErrorState(cv_dropdown_container_size, true);
        blue_button.showErrorMessage(errorMessage);
    }

    /**
     * Only the transit step has field errors to clear. Every action clears the blue button's error
     * state.
     */
    private void dismissError() {
        switch (action) {
            case Undefined:
                break;
            case ChooseContainer:
                break;
            case ContainerCondition:
                break;
            case ContainerConditionWithDamage:
                break;
            case NewAppointment:
                break;
            case NewTransitContainer: {
                HPH_CustomViewHelper.setCustomViewError(cv_error_container_number, null);
                HPH_CustomViewHelper.setEditTextIsErrorState(cv_et_container_number, false);
                HPH_CustomViewHelper.setCustomViewError(cv_error_container_size, null);
                HPH_CustomViewHelper.setDropdownIsErrorState(cv_dropdown_container_size, false);
                break;
            }
            case ChooseContainerPosition:
                break;
        }

        blue_button.setErrorState(false, "");
    }

    /**
     * Adds the appointment at the temp chassis position to the object returned by
     * getActiveTruckManifestCopy, and sends that object as the update request. A non-cancellable
     * loading dialog covers the screen until onUpdateResponse closes it. The Gson JSON string is
     * built only for the log.
     */
    private void submitAppointmentChanges(HPH_Appointment appointment) {
        loadingAppointment = appointment;
        HPH_TruckManifestForm form = HPH_TruckManifestForm.getInstance();
        ChassisContainerPosition selectedPosition = form.getTempSelectedChassisContainerPosition();

        HPH_TruckManifestObject tmObj = form.getActiveTruckManifestCopy();

        tmObj.addAppointment(appointment, selectedPosition);

        Gson gson = new Gson();
        String jstr = gson.toJson(tmObj);
        Log.d(TAG, jstr);

        blue_button.setLoading(true);

        //disable screen
        String title, desc;
        if (appointment.isTransit()) {
            title = getResources().getString(R.string.tm_dialog_add_transit_container_loading_title);
            desc = getResources().getString(R.string.tm_dialog_add_transit_container_loading_desc);
        } else if (isEditContainerDamage) {
            title = getResources().getString(R.string.tm_dialog_edit_container_loading_title);
            desc = getResources().getString(R.string.tm_dialog_edit_container_loading_desc);
        } else {
            title = getResources().getString(R.string.tm_dialog_add_container_loading_title);
            desc = getResources().getString(R.string.tm_dialog_add_container_loading_desc);
        }

        // Any tracked dialog is closed first, so alert_loading refers only to this loading dialog.
        dismissLoadingAlert();
        HPH_AlertDialog alertDialog = HPH_AlertDialog.create(this);
        alertDialog
                .setTitle(title)
                .setContent(desc)
                .setButtons(Arrays.asList(""), null)
                .setCancellable(false).showLoading().show();
        alert_loading = alertDialog;

        //start request
        HPH_WebserviceData input = new HPH_WebserviceData();
        input.url = HPH_Appconfig.url_truck_manifest_update;
        input.request_json = HPH_WebserviceManager.getJSONObject_truckManifestUpdate(tmObj);
        HPH_WebserviceManager.manager().hph_request_other(input, activity, onUpdateResponse);
    }

    /**
     * A plain message dialog whose OK button only closes it.
     */
    private void showDialog(String msg) {
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setMessage(msg);
        b.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        b.show();
    }

    /**
     * Only results from this screen's own launches are handled. A RESULT_OK with a target step is
     * forwarded unchanged when this overlay's snapshot step differs, so a close deep in the chain
     * closes every overlay until one whose step matches the target. A cancelled child leaves this
     * overlay open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult(): entry. I am at step " + currentStep + "; action = " + action);
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == HPH_Appconfig.id_act_back_finish) {
            if (resultCode == Activity.RESULT_OK && data.hasExtra("back_to_step")) {
                Log.d(TAG, "onActivityResult(): data.hasExtra(HPH_TMEnum.key_act_back_to_step)");
                HPH_TMEnum.TMStep targetStep = (HPH_TMEnum.TMStep) data.getSerializableExtra("back_to_step");
                if (currentStep != targetStep) {
                    setResult(Activity.RESULT_OK, data);
                    finish();
                }
            }
        }
    }

    /**
     * Sets the form step to ChooseContainerPosition and opens the position overlay with the given
     * mode and transparency, carrying the edit flag. A back label is chosen from the current
     * action, and the new overlay reports it when its back button is used.
     */
    private void startActivityChooseContainerPosition(HPH_TMEnum.OverlayMode mode, boolean fullTransparent) {
        //try to display popup
        HPH_TruckManifestForm form = HPH_TruckManifestForm.getInstance();
        form.setStep(HPH_TMEnum.TMStep.ChooseContainerPosition);
        Intent i = new Intent(activity, HPH_TruckManifestConfigSupport.class);
        Bundle b = new Bundle();
        b.putSerializable("key_support_step", HPH_TMCSupportAction.ChooseContainerPosition);
        b.putBoolean("key_full_transparency", fullTransparent);
        b.putSerializable("key_overylay_mode", mode);
        b.putBoolean("key_edit_container_condition", isEditContainerDamage);
        switch (action) {
            case ChooseContainer:
                b.putString(HPH_Appconfig.ga_back_btn_label_key, HPH_Appconfig.ga_label_back_to_add_container_button);
                break;
            case ContainerCondition:
                b.putString(HPH_Appconfig.ga_back_btn_label_key, HPH_Appconfig.ga_label_back_to_container_condition_button);
                break;
            case ContainerConditionWithDamage:
                b.putString(HPH_Appconfig.ga_back_btn_label_key, HPH_Appconfig.ga_label_back_to_container_condition_option_button);
                break;
            case NewTransitContainer:
                b.putString(HPH_Appconfig.ga_back_btn_label_key, HPH_Appconfig.ga_label_back_to_transit_container_button);
                break;
            default:
                break;
        }
        i.putExtras(b);
        startActivityForResult(i, HPH_Appconfig.id_act_back_finish);
    }

    /**
     * The category depends on whether the form is editing an existing manifest, so every report
     * from this screen carries it.
     */
    private String getGaCate() {
        return HPH_TruckManifestForm.getInstance().isEdit() ? HPH_Appconfig.ga_cate_amend_truck_manifest : HPH_Appconfig.ga_cate_create_truck_manifest;
    }

    /**
     * Passed as "key_support_step" to choose the step that a new instance of this activity shows
     * and handles.
     */
    public enum HPH_TMCSupportAction {
        Undefined,
        ChooseContainer,
        ContainerCondition,
        ContainerConditionWithDamage,
        NewAppointment,
        NewTransitContainer,
        ChooseContainerPosition
    }

}
