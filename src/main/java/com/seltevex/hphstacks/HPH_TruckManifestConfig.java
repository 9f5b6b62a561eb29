/*
 * Runs a multi-step truck manifest editor in which one activity class shows whichever step the
 * shared HPH_TruckManifestForm singleton holds: Info, ContainerOnChassis, ChooseDate or
 * Confirmation. The single layout holds the views for every step, and rebuildView moves only the
 * current step's views into the visible container. The blue button submits the step by sending an
 * update or availability request. On success, the matching response handler stores the returned
 * manifest object in the form, advances the form's step and starts a fresh instance of this
 * activity (or the time selection screen) for result, so the steps stack up. Results come back
 * down that stack through onActivityResult, which either forwards a back-to-root request all the
 * way down or unwinds until the instance for a requested step is reached. The form's step must be
 * set before an instance starts, because it is read only once, in preInit.
 */
package com.seltevex.hphstacks;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.seltevex.hphstacks.HPH_TruckManifestConfigSupport.HPH_TMCSupportAction;
import com.seltevex.hphstacks.entity.response.HPH_Response;
import com.seltevex.hphstacks.entity.response.HPH_ResponseTMCheckAvailabilityData;
import com.seltevex.hphstacks.entity.response.HPH_ResponseTMUpdateData;
import com.seltevex.hphstacks.entity.truckManifest.ChassisContainerPosition;
import com.seltevex.hphstacks.entity.truckManifest.HPH_Appointment;
import com.seltevex.hphstacks.entity.truckManifest.HPH_TMEnum;
import com.seltevex.hphstacks.entity.truckManifest.HPH_TMEnum.ChassisType;
import com.seltevex.hphstacks.entity.truckManifest.HPH_TMEnum.ContainerMode;
import com.seltevex.hphstacks.entity.truckManifest.HPH_TMEnum.ContainerPosition;
import com.seltevex.hphstacks.entity.truckManifest.HPH_TMEnum.OverlayMode;
import com.seltevex.hphstacks.entity.truckManifest.HPH_TMEnum.TMStep;
import com.seltevex.hphstacks.entity.truckManifest.HPH_TruckManifestForm;
import com.seltevex.hphstacks.entity.truckManifest.HPH_TruckManifestObject;
import com.seltevex.hphstacks.manager.HPH_Appconfig;
import com.seltevex.hphstacks.manager.HPH_WebserviceInterface;
import com.seltevex.hphstacks.manager.HPH_WebserviceManager;
import com.seltevex.hphstacks.model.HPH_AlertDialog;
import com.seltevex.hphstacks.model.HPH_BlueButton;
import com.seltevex.hphstacks.model.HPH_CalendarView;
import com.seltevex.hphstacks.model.HPH_CheckBox;
import com.seltevex.hphstacks.model.HPH_FragmentActivity;
import com.seltevex.hphstacks.model.HPH_LeftRightPair;
import com.seltevex.hphstacks.model.HPH_TMConfigImage;
import com.seltevex.hphstacks.model.HPH_TMContainerButton;
import com.seltevex.hphstacks.model.HPH_TMContainerButton.OnContainerClickListener;
import com.seltevex.hphstacks.model.HPH_TextViewLight;
import com.seltevex.hphstacks.model.HPH_WebserviceData;
import com.seltevex.hphstacks.utils.HPH_CustomViewHelper;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * activity and hideKeyboard(), used throughout, are not declared here and are inherited from
 * HPH_FragmentActivity. The listeners and webservice handlers are held in fields so the same
 * objects can be handed to views and to the webservice manager.
 */
public class HPH_TruckManifestConfig extends HPH_FragmentActivity
{
    protected static final String TAG = "HPH_TMConfig";

    @Override
    public void onResume()
    {
        // Every stacked instance calls setcallback on the shared manager() when it resumes, so the
        // most recent call comes from the instance that is now on screen.
        HPH_WebserviceManager.manager().setcallback(this, this);
        super.onResume();

        // Returning from a child screen can leave a different active object in the form. Info
        // re-checks whether the chassis dropdown must be locked, and ContainerOnChassis redraws
        // both panels from the form, which also drops any focused container.
        if (currentStep == TMStep.Info)
        {
            disableTruckChassisDropdownIfNeeded();
        }
        else if (currentStep == TMStep.ContainerOnChassis)
        {
            reloadCOCImages();
        }

        // ChooseDate has no case here, so no screen name is sent for it; its calendar receives its
        // own analytics labels in rebuildView.
        switch (currentStep)
        {
            case Info:
                HPH_Appconfig.setga_screen(this, "Truck Manifest Info");
                break;

            case ContainerOnChassis:
                HPH_Appconfig.setga_screen(this, "Truck Manifest Container on Chassis");
                break;

            case Confirmation:
                HPH_Appconfig.setga_screen(this, "Truck Manifest Summary");
                break;
        }
    }

    /**
     * Copied from the form once in preInit and never reassigned. It therefore stays this
     * instance's step even after the form's step moves on for a child screen (for example
     * AppointmentList or ChooseTime).
     */
    private TMStep currentStep;
    private LayoutInflater inflater;
    private TextView header_title;
    private ScrollView scroll_view;
    private RelativeLayout rl_root;
    private FrameLayout fl_bottom;
    /**
     * ll_visible receives the current step's views and ll_invisible is hidden. ll_padding's left
     * padding is read on the ContainerOnChassis step to inset the blue button.
     */
    private LinearLayout ll_padding, ll_visible, ll_invisible;
    private Button btn_back;
    private View cv_error_truck_license_plate, cv_et_truck_license_plate, separator_truck_licnese_plate;
    private View cv_dropdown_truck_chassis, dropdown_truck_chassis_trigger, cv_error_truck_chassis, separator_truck_chassis;
    private HPH_CheckBox cb_sideloader_yes, cb_sideloader_no, cb_special_handling_yes, cb_special_handling_no;
    /**
     * Each list holds two boxes in yes, no order. setRadioActive indexes into it, so index 0
     * always means yes and index 1 means no.
     */
    private List<HPH_CheckBox> listCheckboxesSideloader, listCheckboxesSpecialHandling;
    private View gp_checkboxes;
    private HPH_TextViewLight tv_chassis_desc;
    private View gp_chassis_image_in_out;
    private HPH_TMConfigImage tm_coc_gate_in, tm_coc_gate_out;
    private View tm_coc_gate_in_detail, tm_coc_gate_out_detail;
    private ImageView iv_coc_gate_in_modify, iv_coc_gate_out_modify;
    private View gp_choose_date;
    private HPH_CalendarView calendar_view;
    /**
     * Day chosen on the ChooseDate step. rebuildView starts it at today, or at the stored gate-in
     * date when editing; each calendar day press replaces it; the blue button copies it into the
     * form.
     */
    private Date selectedDate;
    private View gp_appt_datetime;
    private HPH_TextViewLight tv_appt_date, tv_appt_time;
    private HPH_LeftRightPair pair_licnese, pair_chassis, pair_sideLoader, pair_special;
    private View gp_tm_image_in, gp_tm_image_out;
    private HPH_TMConfigImage tm_confirm_gate_in, tm_confirm_gate_out;
    private LinearLayout gp_confirm_gate_in_container_number, gp_confirm_gate_out_container_number;
    private LinearLayout ll_confirm_gate_in_container_number_items, ll_confirm_gate_out_container_number_items;
    private HPH_BlueButton blue_button;
    private RotateAnimation blueButtonRotateAnimation;
    /** chassis type dropdown is expanded */
    private boolean dropdownChassisExpaned = false;
    /** loading / result alert of truck manifest update requests */
    private HPH_AlertDialog alert_loading = null;

    /** User's selected chassis type (Step.Info) */
    private ChassisType info_selectedChassisType = ChassisType.Undefined;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        Log.d(TAG, "onCreate(): entry");
        // Set before anything else, so every later use of activity (starting the next step,
        // building dialogs, sending requests) refers to this instance.
        activity = this;
        HPH_WebserviceManager.manager().setcallback(this, this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.hph_truck_manifest_config);
        inflater = getLayoutInflater();
        // The order matters. preInit fills currentStep, which rebuildView switches on.
        // connectLayout binds the views that rebuildView moves and fills. Swapping any two of
        // these calls would leave rebuildView with a null step or null views.
        preInit();
        connectLayout();
        rebuildView();
        postInit();

        Log.d(TAG, "onCreate(): exit");
    }

    private void preInit()
    {
        // The only assignment of currentStep; the instance keeps this step for its whole life.
        currentStep = HPH_TruckManifestForm.getInstance().getStep();

    }

    private void connectLayout()
    {
        Log.d(TAG, "connectLayout(): entry");

        header_title = (TextView) findViewById(R.id.tv_header);
        scroll_view = (ScrollView) findViewById(R.id.scroll_view);
        rl_root = (RelativeLayout) findViewById(R.id.rl_root);
        fl_bottom = (FrameLayout) findViewById(R.id.fl_bottom);
        ll_padding = (LinearLayout) findViewById(R.id.ll_padding);
        ll_visible = (LinearLayout) findViewById(R.id.ll_visible);
        ll_invisible = (LinearLayout) findViewById(R.id.ll_invisible);

        btn_back = (Button) findViewById(R.id.btn_back);
        // All four Info checkboxes and the back button share onClickListener, which tells them
        // apart by view id.
        btn_back.setOnClickListener(onClickListener);

        //step: Info
        cv_error_truck_license_plate = findViewById(R.id.cv_error_truck_license_plate);
        cv_et_truck_license_plate = findViewById(R.id.cv_et_truck_license_plate);
        separator_truck_licnese_plate = findViewById(R.id.separator_truck_licnese_plate);
        // Registers onTextChangedListener, so every edit to the plate clears the Info errors
        // through dismissError.
        HPH_CustomViewHelper.setEditText(cv_et_truck_license_plate, getString(R.string.tm_truck_license_plate), true, onTextChangedListener);
        HPH_CustomViewHelper.setEditTextHint(cv_et_truck_license_plate, getString(R.string.tm_truck_license_plate_hint));
        HPH_CustomViewHelper.setEditTextDeleteGa(cv_et_truck_license_plate, getGaCate(), HPH_Appconfig.ga_label_clean_tab);
        // A null message starts the error label empty; showErrorLicensePlate later fills it.
        HPH_CustomViewHelper.setCustomViewError(cv_error_truck_license_plate, null);

        cv_error_truck_chassis = findViewById(R.id.cv_error_truck_chassis);
        cv_dropdown_truck_chassis = findViewById(R.id.cv_dropdown_truck_chassis);
        separator_truck_chassis = findViewById(R.id.separator_truck_chassis);
        HPH_CustomViewHelper.setCustomViewError(cv_error_truck_chassis, null);
        HPH_CustomViewHelper.setDropdownTitle(cv_dropdown_truck_chassis, getString(R.string.tm_truck_chassis_type));
        HPH_CustomViewHelper.setDropdownSelectedText(cv_dropdown_truck_chassis, getString(R.string.tm_truck_chassis_type_hint));
        // The clickable trigger sits inside the dropdown custom view.
        // disableTruckChassisDropdownIfNeeded may later remove its listener, which is what locks
        // the dropdown.
        dropdown_truck_chassis_trigger = cv_dropdown_truck_chassis.findViewById(R.id.ll_dropdown_trigger);
        dropdown_truck_chassis_trigger.setOnClickListener(onSubviewClickListener);

        cb_sideloader_yes = (HPH_CheckBox) findViewById(R.id.cb_sideloader_yes);
        cb_sideloader_no = (HPH_CheckBox) findViewById(R.id.cb_sideloader_no);
        cb_special_handling_yes = (HPH_CheckBox) findViewById(R.id.cb_special_handling_yes);
        cb_special_handling_no = (HPH_CheckBox) findViewById(R.id.cb_special_handling_no);
        cb_sideloader_yes.setOnClickListener(onClickListener);
        cb_sideloader_no.setOnClickListener(onClickListener);
        cb_special_handling_yes.setOnClickListener(onClickListener);
        cb_special_handling_no.setOnClickListener(onClickListener);
        // The array order fixes the indices that setRadioActive uses: yes is 0 and no is 1.
        listCheckboxesSideloader = Arrays.asList(new HPH_CheckBox[]{cb_sideloader_yes,cb_sideloader_no});
        listCheckboxesSpecialHandling = Arrays.asList(new HPH_CheckBox[]{cb_special_handling_yes,cb_special_handling_no});
        // Both questions default to no (index 1). In edit mode, rebuildView may overwrite this
        // from the stored manifest.
        setRadioActive(listCheckboxesSideloader, 1);
        setRadioActive(listCheckboxesSpecialHandling,1);

        gp_checkboxes = findViewById(R.id.gp_checkboxes);

        //Truck Manifest Config - Info content descriptions
        HPH_Appconfig.setContentDescription(HPH_CustomViewHelper.getEditTextLabel(cv_et_truck_license_plate),"tv_truck_license_plate_label");
        // These content description strings give each Info view a fixed identifier. The later
        // groups do the same for the other steps, the dialogs and the dynamically built rows.
        HPH_Appconfig.setContentDescription(HPH_CustomViewHelper.getEditText(cv_et_truck_license_plate),"tv_truck_license_plate");
        HPH_Appconfig.setContentDescription(HPH_CustomViewHelper.getEditTextIcon(cv_et_truck_license_plate, HPH_CustomViewHelper.CVIcon.delete),"iv_truck_license_plate_clear");
        HPH_Appconfig.setContentDescription(HPH_CustomViewHelper.getLabel(cv_error_truck_license_plate),"iv_truck_license_plate_error_text");
        HPH_Appconfig.setContentDescription(HPH_CustomViewHelper.getDropdownSelectedText(cv_dropdown_truck_chassis),"tv_selected_chassis_type");
        HPH_Appconfig.setContentDescription(HPH_CustomViewHelper.getDropdownLabel(cv_dropdown_truck_chassis),"tv_chassis_type_label");
        HPH_Appconfig.setContentDescription(HPH_CustomViewHelper.getLabel(cv_error_truck_chassis),"tv_chassis_type_error");
        HPH_Appconfig.setContentDescription(cb_sideloader_yes,"cb_sideloader_yes");
        HPH_Appconfig.setContentDescription(cb_sideloader_no,"cb_sideloader_no");
        HPH_Appconfig.setContentDescription(cb_special_handling_yes,"cb_special_handling_yes");
        HPH_Appconfig.setContentDescription(cb_special_handling_no,"cb_special_handling_no");

        //step: ContainerOnChassis
        tv_chassis_desc = (HPH_TextViewLight) findViewById(R.id.tv_chassis_desc);
        gp_chassis_image_in_out = findViewById(R.id.gp_chassis_image_in_out);

        tm_coc_gate_in = (HPH_TMConfigImage) findViewById(R.id.tm_coc_gate_in);
        tm_coc_gate_out = (HPH_TMConfigImage) findViewById(R.id.tm_coc_gate_out);
        tm_coc_gate_in_detail = findViewById(R.id.tm_coc_gate_in_detail);
        tm_coc_gate_out_detail = findViewById(R.id.tm_coc_gate_out_detail);
        // Each modify icon is looked up inside its own detail view. Both icons share
        // onSubviewClickListener, which distinguishes gate-in from gate-out by object identity.
        iv_coc_gate_in_modify = (ImageView) tm_coc_gate_in_detail.findViewById(R.id.iv_modify);
        iv_coc_gate_out_modify = (ImageView) tm_coc_gate_out_detail.findViewById(R.id.iv_modify);
        iv_coc_gate_in_modify.setOnClickListener(onSubviewClickListener);
        iv_coc_gate_out_modify.setOnClickListener(onSubviewClickListener);

        //Truck Manifest Config - ContainerOnChassis content descriptions
        HPH_Appconfig.setContentDescription(tv_chassis_desc, "tv_instruct");
        HPH_Appconfig.setContentDescription(iv_coc_gate_in_modify, "btn_gate_in_edit");
        HPH_Appconfig.setContentDescription(iv_coc_gate_out_modify, "btn_gate_out_edit");
        HPH_Appconfig.setContentDescription(findViewById(R.id.gp_gate_in), "group_gate_in");
        HPH_Appconfig.setContentDescription(findViewById(R.id.gp_gate_out), "group_gate_out");
        HPH_Appconfig.setContentDescription(findViewById(R.id.tv_coc_gate_in_label), "tv_group_label");
        HPH_Appconfig.setContentDescription(findViewById(R.id.tv_coc_gate_out_label), "tv_group_label");

        //step: ChooseDate
        gp_choose_date = findViewById(R.id.gp_choose_date);
        calendar_view = (HPH_CalendarView) findViewById(R.id.calendar_view);
        // eventHandler writes the pressed day into selectedDate; the calendar itself is
        // initialised later, in rebuildView.
        calendar_view.setEventHandler(eventHandler);

        //step: Confirmation
        gp_appt_datetime = findViewById(R.id.gp_appt_datetime);
        tv_appt_date = (HPH_TextViewLight) findViewById(R.id.tv_appt_date);
        tv_appt_time = (HPH_TextViewLight) findViewById(R.id.tv_appt_time);
        pair_licnese = (HPH_LeftRightPair) findViewById(R.id.pair_licnese);
        pair_chassis = (HPH_LeftRightPair) findViewById(R.id.pair_chassis);
        pair_sideLoader = (HPH_LeftRightPair) findViewById(R.id.pair_sideLoader);
        pair_special = (HPH_LeftRightPair) findViewById(R.id.pair_special);
        gp_tm_image_in = findViewById(R.id.gp_tm_image_in);
        gp_tm_image_out = findViewById(R.id.gp_tm_image_out);
        tm_confirm_gate_in = (HPH_TMConfigImage) findViewById(R.id.tm_confirm_gate_in);
        tm_confirm_gate_out = (HPH_TMConfigImage) findViewById(R.id.tm_confirm_gate_out);
        gp_confirm_gate_in_container_number = (LinearLayout) findViewById(R.id.gp_confirm_gate_in_container_number);
        gp_confirm_gate_out_container_number = (LinearLayout) findViewById(R.id.gp_confirm_gate_out_container_number);
        ll_confirm_gate_in_container_number_items = (LinearLayout) findViewById(R.id.ll_confirm_gate_in_container_number_items);
        ll_confirm_gate_out_container_number_items = (LinearLayout) findViewById(R.id.ll_confirm_gate_out_container_number_items);

        //Truck Manifest Config - Confirmation content descriptions
        HPH_Appconfig.setContentDescription(tv_appt_date,"tv_date");
        HPH_Appconfig.setContentDescription(tv_appt_time , "tv_time");
        HPH_Appconfig.setContentDescription(pair_licnese.getRightTextView(),"tv_truck_license_plate");
        HPH_Appconfig.setContentDescription(pair_chassis.getRightTextView(),"tv_chassis_type");
        HPH_Appconfig.setContentDescription(pair_sideLoader.getRightTextView(),"tv_side_loader");
        HPH_Appconfig.setContentDescription(pair_special.getRightTextView(),"tv_require_special_handling");
        HPH_Appconfig.setContentDescription(pair_licnese.getLeftTextView(),"tv_truck_license_plate_label");
        HPH_Appconfig.setContentDescription(pair_chassis.getLeftTextView(),"tv_chassis_type_label");
        HPH_Appconfig.setContentDescription(pair_sideLoader.getLeftTextView(),"tv_side_loader_label");
        HPH_Appconfig.setContentDescription(pair_special.getLeftTextView(),"tv_require_special_handling_label");
        HPH_Appconfig.setContentDescription(gp_tm_image_in,"group_gate_in");
        HPH_Appconfig.setContentDescription(gp_tm_image_out,"group_gate_out");
        HPH_Appconfig.setContentDescription(findViewById(R.id.tv_confirm_gate_in_label), "tv_group_label");
        HPH_Appconfig.setContentDescription(findViewById(R.id.tv_confirm_gate_out_label), "tv_group_label");

        //step: ALL (blue button)
        blue_button = (HPH_BlueButton) findViewById(R.id.blue_button);
        // One button serves every step; onBlueButtonClickListener decides what to submit from
        // currentStep.
        blue_button.setOnClickListener(onBlueButtonClickListener);

        //Truck Manifest Config - blue button content descriptions
        HPH_Appconfig.setContentDescription(blue_button,"btn_next");
        HPH_Appconfig.setContentDescription(blue_button.getText(),"btn_next.text");
        HPH_Appconfig.setContentDescription(blue_button.getErrorText(),"btn_next.error_text");

        Log.d(TAG, "connectLayout(): exit");
    }

    private void rebuildView()
    {
        Log.d(TAG, "rebuildView(): entry");

        // Only ll_visible is shown. Views that the current step does not move stay wherever the
        // layout placed them.
        ll_visible.setVisibility(ViewGroup.VISIBLE);
        ll_invisible.setVisibility(ViewGroup.GONE);

        HPH_TruckManifestForm tmf = HPH_TruckManifestForm.getInstance();
        // The active manifest is read once here and used for the edit prefill and for the
        // Confirmation summary.
        HPH_TruckManifestObject tmo = tmf.getActiveTruckManifestCopy();
        Log.d(TAG, "rebuildView(): step = "+currentStep);

        switch (currentStep)
        {
            case Info:
            {
                // Edit mode shows the amend title; otherwise the create title is used.
                header_title.setText(getString(tmf.isEdit() ? R.string.tm_amend_title : R.string.tms_tms));

                // moveView always appends, so the order of these calls is the on-screen order:
                // each error label sits above its field, and the field sits above its separator.
                moveView(cv_error_truck_license_plate, ll_visible);
                moveView(cv_et_truck_license_plate, ll_visible);
                moveView(separator_truck_licnese_plate, ll_visible);
                moveView(cv_error_truck_chassis, ll_visible);
                moveView(cv_dropdown_truck_chassis, ll_visible);
                moveView(separator_truck_chassis, ll_visible);
                moveView(gp_checkboxes, ll_visible);
                moveView(blue_button, ll_visible);
                blue_button.setText(getString(R.string.tas_next));
                blue_button.setMargins(0, 0, 0, 30);

                // Edit mode prefills from the stored manifest. For example, getWithSideLoader()
                // true gives index 0, which checks the yes box and unchecks no.
                if (tmf.isEdit())
                {
                    HPH_CustomViewHelper.setEditTextContent(cv_et_truck_license_plate, HPH_TruckManifestForm.getLicensePlateDisplayString(tmo));
                    info_selectedChassisType = tmo.getChassisType();
                    // info_selectedChassisType is seeded from the stored manifest too, so
                    // submitting unchanged keeps the same chassis type.
                    HPH_CustomViewHelper.setDropdownSelectedText(cv_dropdown_truck_chassis, HPH_TruckManifestForm.getChassisTypeLocalizedStringFromChassisType(info_selectedChassisType));
                    HPH_CustomViewHelper.setDropdownSelectedTextColor(cv_dropdown_truck_chassis, getResources().getColor(R.color.reg_text_grey_1));
                    setRadioActive(listCheckboxesSideloader, tmo.getWithSideLoader() ? 0 : 1);
                    setRadioActive(listCheckboxesSpecialHandling,tmo.getRequireSpecialHandling() ? 0 : 1);
                }

                // When the stored manifest already has a chassis type, the dropdown is locked from
                // the start.
                disableTruckChassisDropdownIfNeeded();
                HPH_Appconfig.setContentDescription(rl_root, "view_tm_info");

                break;
            }

            case ContainerOnChassis:
            {
                header_title.setText(getString(R.string.tm_coc_title));

                // The left padding is saved before ll_padding is zeroed, so the chassis images
                // span the full width while the button keeps the old inset. With a padding of 20,
                // the button ends up with margins 20, 0, 20, 15.
                int paddingLeft = ll_padding.getPaddingLeft();
                ll_padding.setPadding(0, 0, 0, 0);

                moveView(tv_chassis_desc, ll_visible);
                moveView(gp_chassis_image_in_out, ll_visible);
                moveView(blue_button, ll_visible);
                // These margins are replaced by the setMargins call below, which runs later with
                // the saved padding.
                blue_button.setText(getString(R.string.tas_next));
                blue_button.setMargins(0, 0, 0, 30);

                // Moved after the button, so on this step the separator appears below it.
                moveView(separator_truck_licnese_plate, ll_visible);
                blue_button.setMargins(paddingLeft, 0, paddingLeft, 15);

                // Draws both panels from the form's active manifest, with no focus and with empty
                // details.
                reloadCOCImages();

                // A single listener handles both panels and reads the container mode from the
                // clicked button.
                tm_coc_gate_in.setOnContainerClickListener(onCOCContainerClickedListener);
                tm_coc_gate_out.setOnContainerClickListener(onCOCContainerClickedListener);
                // A null appointment clears each detail panel. The last flag is true for gate-in
                // and false for gate-out, as in every setTMContainerDetail call in this class.
                HPH_CustomViewHelper.setTMContainerDetail(tm_coc_gate_in_detail, null, getGaCate(), true);
                HPH_CustomViewHelper.setTMContainerDetail(tm_coc_gate_out_detail, null, getGaCate(), false);
                HPH_Appconfig.setContentDescription(rl_root, "view_tm_coc");
                break;
            }

            case Confirmation:
            {
                header_title.setText(getString(R.string.tm_confirmation_title));

                moveView(gp_appt_datetime, ll_visible);
                moveView(pair_licnese, ll_visible);
                moveView(pair_chassis, ll_visible);
                moveView(pair_sideLoader, ll_visible);
                moveView(pair_special, ll_visible);
                moveView(gp_tm_image_in, ll_visible);
                moveView(gp_tm_image_out, ll_visible);
                moveView(separator_truck_chassis, ll_visible);

                // Date and time come from the form's temporary values: the date is stored by the
                // ChooseDate blue button, and the time is chosen on the time selection screen.
                tv_appt_date.setText(HPH_TruckManifestForm.getTempSelectedDateDisplayString());
                tv_appt_time.setText(HPH_TruckManifestForm.getTempSelectedTimeDisplayString());
                pair_licnese.setRightText(HPH_TruckManifestForm.getLicensePlateDisplayString(tmo));
                pair_chassis.setRightText(HPH_TruckManifestForm.getChassisTypeLocalizedStringFromChassisType(tmo.getChassisType()));
                pair_sideLoader.setRightText(HPH_TruckManifestForm.getWithSideloaderDisplayString(tmo));
                pair_special.setRightText(HPH_TruckManifestForm.getRequireSpecialHandlingDisplayString(tmo));

                // This is the same configuration call that reloadCOCImages makes, but with the
                // final flag true; the door direction controls are hidden on the summary.
                tm_confirm_gate_in.setConfig(tmo.getChassisType(), ContainerMode.Grounding, tmo.getGateInAppointments(), true);
                tm_confirm_gate_out.setConfig(tmo.getChassisType(), ContainerMode.Pickup, tmo.getGateOutAppointments(), true);
                tm_confirm_gate_in.setDoorDirectionControlVisibility(View.GONE);
                tm_confirm_gate_out.setDoorDirectionControlVisibility(View.GONE);

                // Gate-in and gate-out each get their own container number list. The last flag
                // only changes the in/out tag in each row's content description.
                displayContainerNumbersInConfirmPage(gp_confirm_gate_in_container_number, ll_confirm_gate_in_container_number_items, tmo.getGateInAppointments(), true);
                displayContainerNumbersInConfirmPage(gp_confirm_gate_out_container_number, ll_confirm_gate_out_container_number_items, tmo.getGateOutAppointments(), false);

                // Unlike the other steps, the button goes into fl_bottom rather than ll_visible,
                // and its padding is cleared.
                moveView(blue_button, fl_bottom);
                blue_button.setPadding(0, 0, 0, 0);
                blue_button.setText(getString(R.string.tm_confirmation_next));
                HPH_Appconfig.setContentDescription(rl_root, "view_tm_summary");

                break;
            }

            case ChooseDate:
            {
                header_title.setText(getString(R.string.tm_date_title));

                moveView(gp_choose_date, ll_visible);
                moveView(separator_truck_chassis, ll_visible);
                moveView(blue_button, ll_visible);
                blue_button.setText(getString(R.string.tas_next));

                // Defaults to the current day. In edit mode it is replaced by the manifest's
                // gate-in date, so the calendar opens on the booked day.
                selectedDate = new Date(); //default today
                if (tmf.isEdit())
                {
                    selectedDate = HPH_TruckManifestForm.getGateInDate(tmo);
                }

                // An empty set is passed as the calendar's first init argument.
                HashSet<Date> dayOne = new HashSet<Date>();

                Log.d(TAG, "rebuildView(): form.getAppointmentPeriod() = "+tmf.getAppointmentPeriod());
                Log.d(TAG, "rebuildView(): selectedDate = "+selectedDate);
                // The form's appointment period is passed minus one; a period of 14 becomes 13.
                calendar_view.init(dayOne, tmf.getAppointmentPeriod()-1, selectedDate);
                calendar_view.setAnalyticsParameter(new HPH_CalendarView.CalendarAnalyticsParameter(
                        getGaCate(),
                        HPH_Appconfig.ga_label_previous_month_tab,
                        HPH_Appconfig.ga_label_next_month_tab,
                        HPH_Appconfig.ga_label_back_to_container_on_chassis,
                        HPH_Appconfig.ga_label_next_to_time_btn,
                        HPH_Appconfig.ga_label_date_tab
                ));
                break;
            }
        }

        Log.d(TAG, "rebuildView(): exit");
    }

    private void moveView(View v, ViewGroup vg)
    {
        // A View can have only one parent, and addView throws IllegalStateException when the view
        // already has one. So the view is detached first, and it then goes to the end of vg.
        ViewGroup parent = (ViewGroup) v.getParent();
        if (parent != null)
        {
            parent.removeView(v);
        }
        vg.addView(v);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Log.d(TAG, "onActivityResult(): entry. I am at step "+currentStep);
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from screens started with id_act_back_finish and finished with RESULT_OK
        // are handled; a plain back press returns without an OK result and is ignored here.
        if(requestCode == HPH_Appconfig.id_act_back_finish && resultCode == RESULT_OK)
        {
            // Forwards the same Intent and finishes. Every stacked instance does the same on
            // receipt, so the whole chain of config screens closes back to the truck manifest
            // root.
            if (data.hasExtra("key_act_back_to_tm_root"))
            {
                Log.d(TAG, "onActivityResult(): hasExtra(HPH_TMEnum.key_act_back_to_tm_root)");
                //pass rootfinish info to TM root
                setResult(RESULT_OK, data);
                finish();
                return;
            }
            else if (data.hasExtra("back_to_step"))
            {
                Log.d(TAG, "onActivityResult(): hasExtra(HPH_TMEnum.key_act_back_to_step)");
                //pass the result on until the activity of the requested step is reached
                TMStep backToStep = (TMStep)data.getSerializableExtra("back_to_step");

                // Instances for other steps pass the unchanged data down and close.
                if (currentStep != backToStep)
                {
                    setResult(RESULT_OK, data);
                    finish();
                    return;
                }
                else if (currentStep == TMStep.ContainerOnChassis)
                {
                    // The child screen may have changed the active manifest, so the panels are
                    // redrawn before any follow-up screen opens.
                    reloadCOCImages();

                    // The new-appointment request reopens the support screen in its NewAppointment
                    // action with a TopOnly overlay; its own result comes back through this same
                    // method.
                    if (data.getBooleanExtra("key_coc_action_new_appointment", false))
                    {
                        //create new appointment
                        Intent intent = new Intent(activity, HPH_TruckManifestConfigSupport.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("key_support_step", HPH_TMCSupportAction.NewAppointment);
                        bundle.putSerializable("key_overylay_mode", OverlayMode.TopOnly);
                        bundle.putBoolean("key_full_transparency", false);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, HPH_Appconfig.id_act_back_finish);
                    }
                    else
                    {
                        // Without that flag, the container chooser opens only when the
                        // show-appointment-list flag is set; otherwise the result just refreshes
                        // the panels.
                        boolean backToTasList = data.getBooleanExtra("key_coc_action_show_appointment_list", false);

                        Log.d(TAG, "onActivityResult(): backToTasList = "+backToTasList);
                        if (backToTasList)
                        {
                            COCShowTASList();
                        }
                    }
                }
            }
        }
    }

    private void dismissError()
    {
        // Only Info has field errors to reset; every step resets the button error below.
        switch (currentStep)
        {
            case Info:
            {
                HPH_CustomViewHelper.setCustomViewError(cv_error_truck_license_plate, null);
                HPH_CustomViewHelper.setEditTextIsErrorState(cv_et_truck_license_plate, false);
                HPH_CustomViewHelper.setCustomViewError(cv_error_truck_chassis,null);
                HPH_CustomViewHelper.setDropdownIsErrorState(cv_dropdown_truck_chassis, false);

                // Runs after the dropdown error state is reset, so the disabled styling, when it
                // applies, is the last styling applied to the dropdown.
                disableTruckChassisDropdownIfNeeded();
                break;
            }
        }

        blue_button.setErrorState(false, "");
    }

    private OnClickListener onClickListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.btn_back:
                    String backLabel = "";
                    // The analytics label comes from the step stored in the shared form, not from
                    // currentStep.
                    HPH_TMEnum.TMStep step = HPH_TruckManifestForm.getInstance().getStep();
                    switch (step) {
                        case Info:
                            backLabel = HPH_Appconfig.ga_label_back_to_truck_manifest_button;
                            break;
                        case ContainerOnChassis:
                            backLabel = HPH_Appconfig.ga_label_back_to_truck_manifest_info_button;
                            break;
                        case Confirmation:
                            backLabel = HPH_Appconfig.ga_label_back_to_time;
                            break;
                        case ChooseDate:
                            backLabel = HPH_Appconfig.ga_label_back_to_container_on_chassis;
                            break;
                    }
                    // A step with no case here, such as AppointmentList or ChooseTime, leaves the
                    // label empty, and no event is sent.
                    if (!TextUtils.isEmpty(backLabel)) {
                        HPH_Appconfig.setga(getGaCate(), HPH_Appconfig.ga_action_touch, backLabel);
                    }

                    // Finishes without setResult, so the previous instance receives a non-OK
                    // result and its onActivityResult does nothing.
                    finish();
                    break;

                case R.id.cb_sideloader_yes:
                    // Yes and no behave as radio buttons: checking one index unchecks the other.
                    setRadioActive(listCheckboxesSideloader, 0);
                    HPH_Appconfig.setga(getGaCate(), HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_yes_with_sideloader_tab);
                    break;

                case R.id.cb_sideloader_no:
                    setRadioActive(listCheckboxesSideloader, 1);
                    HPH_Appconfig.setga(getGaCate(), HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_no_with_sideloader_tab);
                    break;

                case R.id.cb_special_handling_yes:
                    setRadioActive(listCheckboxesSpecialHandling, 0);
                    HPH_Appconfig.setga(getGaCate(), HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_yes_special_handling_tab);
                    break;

                case R.id.cb_special_handling_no:
                    setRadioActive(listCheckboxesSpecialHandling, 1);
                    HPH_Appconfig.setga(getGaCate(), HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_no_special_handling_tab);
                    break;
            }
        }
    };

    private OnClickListener onBlueButtonClickListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            Log.d(TAG, "onBlueButtonClickListener(): entry");

            // The keyboard is hidden before any validation message or loading state is shown.
            hideKeyboard();

            HPH_TruckManifestForm tmf = HPH_TruckManifestForm.getInstance();

            switch (currentStep)
            {
                case Info:
                {
                    HPH_Appconfig.setga(getGaCate(), HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_next_to_container_on_chassis_button);
                    // The Info answers are read from the views, except the chassis type, which
                    // lives in info_selectedChassisType because the dropdown is not a standard
                    // input.
                    String licensePlate = HPH_CustomViewHelper.getEditTextContent(cv_et_truck_license_plate);
                    ChassisType selectedChassisType = info_selectedChassisType;
                    boolean withSideloader = cb_sideloader_yes.isChecked();
                    boolean requireSpecialHandling = cb_special_handling_yes.isChecked();
                    Log.d(TAG, String.format("licensePlate = [%s]; selectedChassisType = [%s]; withSideloader = [%b]; requireSpecialHandling = [%b]; ", licensePlate, selectedChassisType.getText(), withSideloader, requireSpecialHandling));

                    // Validation shows its own field errors; if it fails, no request is sent and
                    // the button never enters loading.
                    if (isValidStepInfoInput(licensePlate, selectedChassisType))
                    {
                        // The edited object only goes into the request. The form is updated later,
                        // from the object the server returns in onStepInfoResponse.
                        HPH_TruckManifestObject mo = tmf.getActiveTruckManifestCopy();
                        mo.setBasicInfo(licensePlate, selectedChassisType, withSideloader, requireSpecialHandling);

                        //send truck manifest update
                        HPH_WebserviceData data = new HPH_WebserviceData();
                        data.url = HPH_Appconfig.url_truck_manifest_update;
                        data.request_json = HPH_WebserviceManager.getJSONObject_truckManifestUpdate(mo);
                        HPH_WebserviceManager.manager().hph_request_other(data, activity, onStepInfoResponse);
                        // The button stays in its loading state until the response handler resets
                        // it on every path.
                        blue_button.setLoading(true);
                    }

                    break;
                }

                case ContainerOnChassis:
                {
                    HPH_Appconfig.setga(getGaCate(), HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_next_to_calendar_button);

                    // Sends the manifest as the form currently holds it, including door direction
                    // switches stored by onSwitchDirectionClicked and changes written by child
                    // screens.
                    HPH_TruckManifestObject mo = tmf.getActiveTruckManifestCopy();

                    //submit step ContainerOnChassis
                    HPH_WebserviceData data = new HPH_WebserviceData();
                    data.url = HPH_Appconfig.url_truck_manifest_update;
                    data.request_json = HPH_WebserviceManager.getJSONObject_truckManifestUpdate(mo);
                    HPH_WebserviceManager.manager().hph_request_other(data, activity, onStepCOCResponse);
                    blue_button.setLoading(true);
                    break;
                }

                case Confirmation:
                {
                    HPH_Appconfig.setga(getGaCate(), HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_next_to_confirm_and_submit);

                    HPH_TruckManifestObject mo = tmf.getActiveTruckManifestCopy();
                    // The temporary date and time chosen on the previous screens are written onto
                    // the object just before it is sent.
                    mo.setAppointmentDateTime(tmf.getTempSelectedDate(), tmf.getTempSelectedTime());

                    //confirmation : true
                    HPH_WebserviceData data = new HPH_WebserviceData();
                    data.url = HPH_Appconfig.url_truck_manifest_update;
                    data.request_json = HPH_WebserviceManager.getJSONObject_truckManifestUpdate(mo, true);
                    HPH_WebserviceManager.manager().hph_request_other(data, activity, onStepConfirmationResponse);

                    // This step uses a blocking loading dialog instead of the button spinner;
                    // onStepConfirmationResponse later turns that same dialog into the result.
                    showDialogTruckManifestConfirmationLoading();

                    break;
                }

                case ChooseDate:
                {
                    HPH_Appconfig.setga(getGaCate(), HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_next_to_time_btn);

                    //get available time slots for selected date
                    String dateStr = HPH_Appconfig.getdate(selectedDate);
                    Log.d(TAG, "dateStr = "+dateStr);

                    // Stored before the request because the Confirmation step reads the date back
                    // from the form, through getTempSelectedDate and its display string.
                    tmf.setTempSelectedDate(selectedDate);

                    //check availability
                    HPH_WebserviceData data = new HPH_WebserviceData();
                    data.url = HPH_Appconfig.url_truck_manifest_check_availability;
                    // The request carries the date string, the device time zone from gettimezone
                    // and the active manifest.
                    data.request_json = HPH_WebserviceManager.getJSONObject_truckManifestCheckAvailability(dateStr, HPH_Appconfig.gettimezone(), tmf.getActiveTruckManifestCopy());
                    HPH_WebserviceManager.manager().hph_request_other(data, activity, onStepChooseDateResponse);
                    blue_button.setLoading(true);
                    break;
                }
            }
        }
    };

    //Webservice interface of step: TruckInfo
    public HPH_WebserviceInterface onStepInfoResponse = new HPH_WebserviceInterface()
    {
        @Override
        public void hph_response(HPH_WebserviceData data)
        {
            Log.d(TAG, "onStepInfoResponse(): entry");
            HPH_TruckManifestForm tmf = HPH_TruckManifestForm.getInstance();

            if (data.success)
            {
                Log.d(TAG, "onStepInfoResponse(): success");
                try
                {
                    String jsonStr = data.json.toString();
                    Gson gson = new Gson();
                    // A TypeToken is needed because Java erases the generic type, and Gson would
                    // otherwise not know the data class inside HPH_Response.
                    Type type = new TypeToken<HPH_Response<HPH_ResponseTMUpdateData>>(){}.getType();

                    HPH_Response<HPH_ResponseTMUpdateData> response  = gson.fromJson(jsonStr, type);
                    // Only a success response carrying a new object advances the flow. It replaces
                    // the form's active manifest, sets the next step, and then starts a new
                    // instance, which reads that step in preInit.
                    if (response != null && response.isSuccess())
                    {
                        HPH_ResponseTMUpdateData rt = response.getData();
                        HPH_TruckManifestObject newMo = rt.getNewObject();

                        // A success response without a new object changes nothing apart from the
                        // button reset at the end.
                        if (newMo != null)
                        {
                            tmf.setActiveTruckManifestObject(newMo);
                            tmf.setStep(HPH_TMEnum.TMStep.ContainerOnChassis);
                            //open this activity again for step ContainerOnChassis
                            Intent intent = new Intent(activity, HPH_TruckManifestConfig.class);
                            startActivityForResult(intent, HPH_Appconfig.id_act_back_finish);
                        }
                    }
                    else if (response != null)
                    {
                        // Server field errors are mapped onto the matching inputs. If the response
                        // names both fields, errorCount reaches 2 and no dialog is shown; if it
                        // names neither, the generic message is shown in a dialog instead.
                        int errorCount = 0;

                        if (response.hasSpecificErrorMessage("truck_license_plate"))
                        {
                            errorCount++;
                            showErrorLicensePlate();
                        }

                        if (response.hasSpecificErrorMessage("truck_chassis_type"))
                        {
                            errorCount++;
                            showErrorTruckChassis();
                        }

                        if (errorCount == 0)
                        {
                            String msg = response.getErrorMessage();
                            showDialog(msg);
                        }
                    }
                    else
                    {
                        Log.e(TAG, "onStepInfoResponse(): Cannot create response object");
                    }
                }
                catch (Exception e)
                {
                    // A parse or runtime failure is only printed; the user sees no message, but
                    // the button is still reset below.
                    e.printStackTrace();
                }
            }
            else
            {
                // data.success false means the request itself failed, so a connection error is
                // shown instead of a server message.
                showDialog(getString(R.string.connection_error));
            }

            // Runs on every path, including after an exception, so the button always leaves its
            // loading state.
            blue_button.setLoading(false);
        }
    };

    //Webservice interface of step: Container on chassis
    public HPH_WebserviceInterface onStepCOCResponse = new HPH_WebserviceInterface()
    {
        @Override
        public void hph_response(HPH_WebserviceData data)
        {
            Log.d(TAG, "onStepCOCResponse(): entry");
            HPH_TruckManifestForm tmf = HPH_TruckManifestForm.getInstance();

            if (data.success)
            {
                Log.d(TAG, "onStepCOCResponse(): success");
                try
                {
                    String jsonStr = data.json.toString();
                    Gson gson = new Gson();
                    // Parsed the same way as the Info response; only the next step and the failure
                    // handling differ.
                    Type type = new TypeToken<HPH_Response<HPH_ResponseTMUpdateData>>(){}.getType();

                    HPH_Response<HPH_ResponseTMUpdateData> response  = gson.fromJson(jsonStr, type);
                    if (response != null && response.isSuccess())
                    {
                        HPH_ResponseTMUpdateData rt = response.getData();
                        HPH_TruckManifestObject newMo = rt.getNewObject();

                        if (newMo != null)
                        {
                            tmf.setActiveTruckManifestObject(newMo);
                            // The temporary date and time are cleared before the date step, so a
                            // fresh date and time must be chosen each time the containers are
                            // resubmitted.
                            tmf.resetTempSelectedDateAndTime(); //reset temp date, time
                            tmf.setStep(HPH_TMEnum.TMStep.ChooseDate);
                            //open this activity again for step ChooseDate
                            Intent intent = new Intent(activity, HPH_TruckManifestConfig.class);
                            startActivityForResult(intent, HPH_Appconfig.id_act_back_finish);

                        }
                    }
                    else if (response != null)
                    {
                        String msg = response.getErrorMessage();
                        // This step has no field-level mapping; any server error message goes
                        // straight to a dialog.
                        showDialog(msg);
                    }
                    else
                    {
                        Log.e(TAG, "onStepCOCResponse(): Cannot create response object");
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                showDialog(getString(R.string.connection_error));
            }

            // Reset on every path, as in the other step handlers.
            blue_button.setLoading(false);
        }
    };

    //Webservice interface of step: ChooseDate
    public HPH_WebserviceInterface onStepChooseDateResponse = new HPH_WebserviceInterface()
    {
        @Override
        public void hph_response(HPH_WebserviceData data)
        {
            Log.d(TAG, "onStepChooseDateResponse(): entry");

            HPH_TruckManifestForm tmf = HPH_TruckManifestForm.getInstance();

            if (data.success)
            {
                Log.d(TAG, "onStepChooseDateResponse(): success");

                try
                {
                    String jsonStr = data.json.toString();
                    Gson gson = new Gson();
                    // This response carries the availability data type instead of the update data
                    // type.
                    Type type = new TypeToken<HPH_Response<HPH_ResponseTMCheckAvailabilityData>>(){}.getType();

                    HPH_Response<HPH_ResponseTMCheckAvailabilityData> response  = gson.fromJson(jsonStr, type);
                    if (response != null && response.isSuccess())
                    {
                        HPH_ResponseTMCheckAvailabilityData rt = response.getData();
                        // The slots are kept in the form for the time selection screen to use;
                        // this activity does not read them.
                        tmf.setTempListAvailabilityTimeSlot(rt.getAvailableTimeslots());

                        // Sets the form step to ChooseTime before the time selection screen
                        // starts; this instance's currentStep remains ChooseDate.
                        tmf.setStep(TMStep.ChooseTime);
                        Intent intent = new Intent(activity, HPH_TruckManifestTimeSelection.class);
                        Bundle bundle = new Bundle();
                        HPH_TruckManifestTimeSelection.TimeSelectionAnalyticsParameter analyticsParameter = new HPH_TruckManifestTimeSelection.TimeSelectionAnalyticsParameter(getGaCate()
                                ,HPH_Appconfig.ga_label_back_to_calendar
                                ,HPH_Appconfig.ga_label_timeslot
                                ,HPH_Appconfig.ga_label_next_to_confirmation);
                        // The analytics labels travel in the Intent under the key
                        // analyticsParameter. The screen is started with id_act_back_finish, so
                        // its back results flow through onActivityResult.
                        bundle.putSerializable("analyticsParameter", analyticsParameter);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, HPH_Appconfig.id_act_back_finish);
                    }
                    else if (response != null)
                    {
                        String msg = response.getErrorMessage();
                        showDialog(msg);
                    }
                    else
                    {
                        Log.e(TAG, "onStepChooseDateResponse(): Cannot create response object");
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                showDialog(getString(R.string.connection_error));
            }

            blue_button.setLoading(false);
        }
    };

    //Webservice interface of step: Confirmation
    public HPH_WebserviceInterface onStepConfirmationResponse = new HPH_WebserviceInterface()
    {
        @Override
        public void hph_response(HPH_WebserviceData data)
        {
            Log.d(TAG, "onStepConfirmationResponse(): entry");
            // Declared final so the OK button callback below can reach the form after this method
            // returns.
            final HPH_TruckManifestForm form = HPH_TruckManifestForm.getInstance();

            if (data.success)
            {
                Log.d(TAG, "onStepConfirmationResponse(): success");

                try
                {
                    String jsonStr = data.json.toString();
                    Gson gson = new Gson();
                    Type type = new TypeToken<HPH_Response<HPH_ResponseTMUpdateData>>(){}.getType();

                    HPH_Response<HPH_ResponseTMUpdateData> response  = gson.fromJson(jsonStr, type);
                    if (response != null && response.isSuccess())
                    {
                        HPH_ResponseTMUpdateData rt = response.getData();
                        HPH_TruckManifestObject newMo = rt.getNewObject();

                        // The loading dialog opened by showDialogTruckManifestConfirmationLoading
                        // is reused: its text is replaced with the success message, and a single
                        // OK button is added.
                        if (newMo != null)
                        {
                            form.setActiveTruckManifestObject(newMo);
                            alert_loading.setContent(getString(form.isEdit() ? R.string.tm_amend_contrimation_loading_success : R.string.tm_contrimation_loading_success))
                                    .setButtons(Arrays.asList(getString(R.string.ok)), new HPH_AlertDialog.HPH_AlertDialogBlueButtonListener() {
                                        @Override
                                        public void onBlueButtonClicked(int buttonIndex) {
                                            HPH_Appconfig.setga(getGaCate(), HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_ok_button);
                                            // The step is set to Undefined and the back-to-root
                                            // extra is returned. Each stacked instance forwards
                                            // that extra in onActivityResult, so the whole editor
                                            // closes down to the root.
                                            form.setStep(TMStep.Undefined);
                                            Intent data = new Intent();
                                            data.putExtra("key_act_back_to_tm_root", true);
                                            setResult(RESULT_OK, data);
                                            finish();
                                            // The dialog is dismissed after finish and
                                            // alert_loading is cleared.
                                            dismissLoadingAlert();
                                        }
                                    });
                            HPH_Appconfig.setContentDescription(alert_loading, "view_tm_update_success_dialog");
                            HPH_Appconfig.setContentDescription(alert_loading.getTitleView(), "tv_dialog_title");
                            HPH_Appconfig.setContentDescription(alert_loading.getMessageView(), "tv_dialog_message");
                            HPH_Appconfig.setContentDescription(alert_loading.getOptionButton(0), "btn_dialog_button");
                            HPH_Appconfig.setContentDescription(alert_loading.getOptionButtonTextView(0), "btn_dialog_button.text");
                        }
                    }
                    else
                    {
                        // Any non-success outcome, including a null parse result, is handed to the
                        // loading dialog's own error display.
                        alert_loading.updateWithResponseError(response);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                // A failed request turns the same loading dialog into a connection error.
                alert_loading.updateWithConnectionError();
            }

            // Runs on every path. On this step the button was not put into loading; the dialog
            // carried that state instead.
            blue_button.setLoading(false);
        }
    };

    //Webservice interface of step: container on chassis (delete appointment)
    public HPH_WebserviceInterface onDeleteContainerResponse = new HPH_WebserviceInterface()
    {
        @Override
        public void hph_response(HPH_WebserviceData data)
        {
            Log.d(TAG, "onDeleteContainerResponse(): entry");
            // Handles the result of showDialogConfirmContainerDelete's update request, using the
            // alert_loading created by showDialogDeleteContainerLoading.
            final HPH_TruckManifestForm form = HPH_TruckManifestForm.getInstance();

            if (data.success)
            {
                Log.d(TAG, "onDeleteContainerResponse(): success");

                try
                {
                    String jsonStr = data.json.toString();
                    Gson gson = new Gson();
                    Type type = new TypeToken<HPH_Response<HPH_ResponseTMUpdateData>>(){}.getType();

                    HPH_Response<HPH_ResponseTMUpdateData> response  = gson.fromJson(jsonStr, type);
                    if (response != null && response.isSuccess())
                    {
                        HPH_ResponseTMUpdateData rt = response.getData();
                        HPH_TruckManifestObject newMo = rt.getNewObject();

                        if (newMo != null)
                        {
                            // The returned object replaces the active manifest first, so
                            // reloadCOCImages draws the panels without the deleted container and
                            // clears the focus and detail.
                            form.setActiveTruckManifestObject(newMo);
                            reloadCOCImages();
                            alert_loading.setContent(getString(R.string.tm_dialog_delete_containe_success))
                                    .setButtons(Arrays.asList(getString(R.string.ok)), new HPH_AlertDialog.HPH_AlertDialogBlueButtonListener() {
                                        @Override
                                        public void onBlueButtonClicked(int buttonIndex) {
                                            HPH_Appconfig.setga(getGaCate(), HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_delete_container_ok_button);
                                            // The panels are redrawn again when OK is pressed, and
                                            // then the dialog is dismissed and alert_loading
                                            // cleared.
                                            reloadCOCImages();
                                            dismissLoadingAlert();
                                        }
                                    });
                            HPH_Appconfig.setContentDescription(alert_loading, "view_coc_delete_result_dialog");
                            HPH_Appconfig.setContentDescription(alert_loading.getTitleView(), "tv_dialog_title");
                            HPH_Appconfig.setContentDescription(alert_loading.getMessageView(), "tv_dialog_message");
                            HPH_Appconfig.setContentDescription(alert_loading.getOptionButton(0), "btn_dialog_button");
                            HPH_Appconfig.setContentDescription(alert_loading.getOptionButtonTextView(0), "btn_dialog_button.text");
                        }
                    }
                    else
                    {
                        // Failure and a null parse result both go to updateWithResponseError; the
                        // deletion is not applied to the form, because the form changes only on
                        // success.
                        alert_loading.updateWithResponseError(response);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                alert_loading.updateWithConnectionError();
            }

            // Reset on every path, matching the other handlers.
            blue_button.setLoading(false);
        }
    };

    //user clicked on the chassis type dropdown or a container modify button
    private OnClickListener onSubviewClickListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            HPH_TruckManifestForm tmf = HPH_TruckManifestForm.getInstance();

            // Views are matched by identity: the chassis trigger and the two modify icons are the
            // only views registered with this listener.
            if (v == dropdown_truck_chassis_trigger)
            {
                final View dropdown = cv_dropdown_truck_chassis;
                final LinearLayout ll_items = (LinearLayout) dropdown.findViewById(R.id.ll_items);
                // The item rows are rebuilt on each expand and removed on collapse or selection,
                // so the list always reflects getTruckChassisTypesForDropdown at the moment it
                // opens.
                if (!dropdownChassisExpaned)
                {
                    Map<ChassisType, String> types = tmf.getTruckChassisTypesForDropdown();

                    // The selected text is dimmed to grey_2 while the list is open; it goes back
                    // to grey_1 on collapse or when an item is chosen.
                    HPH_CustomViewHelper.setDropdownSelectedTextColor(dropdown, getResources().getColor(R.color.reg_text_grey_2));
                    for (Map.Entry<ChassisType, String> entry : types.entrySet())
                    {
                        final ChassisType type = entry.getKey();
                        final String display = entry.getValue();
                        final View item = inflater.inflate(R.layout.hph_cv_dropdown_item, null);
                        TextView tv_item = (TextView) item.findViewById(R.id.tv_item);
                        tv_item.setText(display);
                        // The row's content description embeds the chassis type text, for example
                        // chassis_type;<type text>.
                        HPH_Appconfig.setContentDescription(item, String.format("chassis_type;%s", type.getText()));
                        HPH_Appconfig.setContentDescription(item.findViewById(R.id.tv_item), "tv_chassis_type");

                        // The current choice in info_selectedChassisType is highlighted when the
                        // list opens.
                        HPH_CustomViewHelper.setDropdownItemHighlighted(item, type == info_selectedChassisType);
                        item.setOnClickListener(new OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                Log.d(TAG, "selected chassis type = "+type.toString());
                                // Only the local choice changes. The form keeps its chassis type
                                // until the Info step is submitted and the server returns a new
                                // object.
                                info_selectedChassisType = type;
                                // All highlights are cleared before the chosen row is highlighted,
                                // so exactly one row is marked.
                                HPH_CustomViewHelper.setDropdownItemAllNotHighlighted(ll_items);
                                HPH_CustomViewHelper.setDropdownItemHighlighted(item, true);
                                // Clears any "please select" error as soon as a type is picked.
                                // Locking still depends on the form's active object, not on this
                                // choice, so the dropdown stays usable.
                                dismissError();

                                HPH_CustomViewHelper.setDropdownSelectedText(dropdown, display);
                                HPH_CustomViewHelper.setDropdownSelectedTextColor(dropdown, getResources().getColor(R.color.reg_text_grey_1));
                                HPH_CustomViewHelper.setDropdownExpanded(dropdown, false);
                                // The rows are removed and the flag is reset, so the next trigger
                                // click rebuilds the list.
                                ll_items.removeAllViews();
                                dropdownChassisExpaned = false;

                                hideKeyboard();
                                HPH_Appconfig.setga(getGaCate(), HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_collapse_chassis_type_tab);
                            }
                        });
                        ll_items.addView(item);
                    }

                    // The flag alone decides whether the next trigger click expands or collapses.
                    dropdownChassisExpaned = true;

                    HPH_Appconfig.setga(getGaCate(), HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_expand_chassis_type_tab);
                }
                else
                {
                    // Collapsing discards the rows; nothing is selected.
                    dropdownChassisExpaned = false;
                    HPH_CustomViewHelper.setDropdownExpanded(dropdown, false);
                    HPH_CustomViewHelper.setDropdownSelectedTextColor(dropdown, getResources().getColor(R.color.reg_text_grey_1));
                    ll_items.removeAllViews();

                    HPH_Appconfig.setga(getGaCate(), HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_collapse_chassis_type_tab);
                }

                hideKeyboard();
            }
            else if (v == iv_coc_gate_in_modify || v == iv_coc_gate_out_modify)
            {
                //user clicked on the modify button --> show dialog to change, edit damage of or delete the container
                if (v == iv_coc_gate_in_modify)
                {
                    HPH_Appconfig.setga(getGaCate(), HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_edit_gate_in_container_tab);
                }
                else if (v == iv_coc_gate_out_modify)
                {
                    HPH_Appconfig.setga(getGaCate(), HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_edit_gate_out_container_tab);
                }

                // The dialog acts on the container focused in the panel of the button pressed.
                if (v == iv_coc_gate_in_modify)
                {
                    // The dialog's actions work on the container that is focused in that panel. If
                    // nothing is focused, the recorded position is whatever
                    // getFocusedContainerPosition returns for no focus.
                    tmf.setTempSelectedChassisContainerPosition(new ChassisContainerPosition(ContainerMode.Grounding, tm_coc_gate_in.getFocusedContainerPosition()));
                }
                else
                {
                    tmf.setTempSelectedChassisContainerPosition(new ChassisContainerPosition(ContainerMode.Pickup, tm_coc_gate_out.getFocusedContainerPosition()));
                }
                // showActionDialogForContainer reads this position back from the form, so it must
                // be recorded first.
                showActionDialogForContainer();
            }
        }
    };

    private OnContainerClickListener onCOCContainerClickedListener = new OnContainerClickListener()
    {
        @Override
        public void onContainerClicked(HPH_TMContainerButton btn)
        {
            HPH_TruckManifestForm tmf = HPH_TruckManifestForm.getInstance();
            ContainerMode bType = btn.getContainerMode();
            ContainerPosition bPos = btn.getContainerPosition();
            Log.d(TAG, "onCOCContainerClickedListener(): Clicked container on "+bPos);

            // A button with no container mode cannot be mapped to a gate panel, so the click is
            // ignored.
            if (bType == ContainerMode.Undefined)
            {
                Log.e(TAG, "onCOCContainerClickedListener(): something wrong");
                return;
            }

            //record which container has been clicked
            ChassisContainerPosition ccp = new ChassisContainerPosition(bType, btn.getContainerPosition());
            // The clicked position is saved in the form for the container chooser and the action
            // dialog.
            HPH_TruckManifestForm.getInstance().setTempSelectedChassisContainerPosition(ccp);

            // Grounding containers belong to the gate-in panel and Pickup containers to the
            // gate-out panel.
            boolean gotoGateIn = bType == ContainerMode.Grounding;

            HPH_TMConfigImage parentPanel = bType == ContainerMode.Grounding ? tm_coc_gate_in : tm_coc_gate_out;
            View detailPanel = bType == ContainerMode.Grounding ? tm_coc_gate_in_detail : tm_coc_gate_out_detail;
            HPH_TruckManifestObject tmo = tmf.getActiveTruckManifestCopy();
            // The appointment is looked up by mode and position to decide between filling an empty
            // slot and showing an existing one.
            HPH_Appointment appt = tmo.getAppointment(bType, bPos);

            if (appt == null)
            {
                // An empty slot opens the container chooser only when nothing in that panel is
                // focused. While another container is focused, clicking an empty slot does nothing
                // but send the analytics event.
                if (parentPanel.getFocusedContainerPosition() == ContainerPosition.Undefined)
                {
                    parentPanel.setFocusOnContainerPosition(bPos, View.GONE);
                    HPH_CustomViewHelper.setTMContainerDetail(detailPanel, null, getGaCate(), gotoGateIn);
                    // Sets the AppointmentList step, which COCShowTASList sets again before it
                    // starts the chooser.
                    HPH_TruckManifestForm.getInstance().setStep(TMStep.AppointmentList);
                    COCShowTASList();
                }
            }
            else
            {

                // Clicking the focused container again clears the focus and empties the detail
                // panel.
                if (parentPanel.getFocusedContainerPosition() == bPos)
                {
                    parentPanel.setFocusOnContainerPosition(ContainerPosition.Undefined, View.GONE);
                    HPH_CustomViewHelper.setTMContainerDetail(detailPanel, null, getGaCate(), gotoGateIn);
                }
                else if (parentPanel.getFocusedContainerPosition() == ContainerPosition.Undefined)
                {
                    parentPanel.setFocusOnContainerPosition(bPos, View.INVISIBLE);
                    HPH_CustomViewHelper.setTMContainerDetail(detailPanel, appt, getGaCate(), gotoGateIn);
                }
            }

            // Sent on every path past the Undefined check, whatever the branch did.
            HPH_Appconfig.setga(getGaCate(), HPH_Appconfig.ga_action_touch, gotoGateIn ? HPH_Appconfig.ga_label_gate_in_container_tab : HPH_Appconfig.ga_label_gate_out_container_tab);
        }

        @Override
        public void onSwitchDirectionClicked(HPH_TMContainerButton btn)
        {
            ContainerMode bType = btn.getContainerMode();
            ContainerPosition bPos = btn.getContainerPosition();
            Log.d(TAG, "Clicked switch on "+btn.getContainerPosition());

            if (bType == ContainerMode.Undefined)
            {
                Log.e(TAG, "onSwitchDirectionClicked(): something wrong wit containerMode "+bType);
                return;
            }

            HPH_TruckManifestForm tmf = HPH_TruckManifestForm.getInstance();
            HPH_TruckManifestObject workingTMO = tmf.getActiveTruckManifestCopy();
            // The switch needs an existing appointment at the clicked position; an empty slot is
            // logged and ignored.
            HPH_Appointment appt = workingTMO.getAppointment(bType, bPos);

            if (appt == null)
            {
                Log.e(TAG, "onSwitchDirectionClicked(): something wrong with appt. it is null");
                return;
            }

            // The change is made on the object taken from the form and is only kept once that
            // object is stored back below.
            workingTMO.switchDoorDirection(bType, appt);
            //refresh both gate-in and gate-out
            tm_coc_gate_in.updateListAppointments(workingTMO.getGateInAppointments());
            tm_coc_gate_out.updateListAppointments(workingTMO.getGateOutAppointments());
            // Each panel's focus is re-applied with its current door visibility, so redrawing the
            // lists keeps what the user had selected.
            tm_coc_gate_in.setFocusOnContainerPosition(tm_coc_gate_in.getFocusedContainerPosition(), tm_coc_gate_in.getDoorVisibility());
            tm_coc_gate_out.setFocusOnContainerPosition(tm_coc_gate_out.getFocusedContainerPosition(), tm_coc_gate_out.getDoorVisibility());
            // The modified object becomes the active manifest, so the ContainerOnChassis submit
            // sends the new door direction.
            tmf.setActiveTruckManifestObject(workingTMO);

            HPH_Appconfig.setga(getGaCate(), HPH_Appconfig.ga_action_touch, bType == ContainerMode.Grounding ? HPH_Appconfig.ga_label_gate_in_door_direction_tab : HPH_Appconfig.ga_label_gate_out_door_direction_tab);
        }
    };

    private TextWatcher onTextChangedListener = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s)
        {
            // Any change to the plate text clears the Info errors immediately, without waiting for
            // the next submit.
            dismissError();
        }
    };

    private void showActionDialogForContainer()
    {
        String row_change = getString(R.string.tm_dialog_container_action_change);
        String row_delete = getString(R.string.tm_dialog_container_action_delete);
        String row_damage = getString(R.string.tm_dialog_container_edit_damage);
        // The damage option needs the cargoWorthyEnabled flag as well as the appointment checks
        // below.
        boolean hasDamageButton = HPH_Appconfig.cargoWorthyEnabled;

        ChassisContainerPosition containerPosition = HPH_TruckManifestForm.getInstance().getTempSelectedChassisContainerPosition();
        HPH_Appointment appt = HPH_TruckManifestForm.getInstance().getActiveTruckManifestCopy().getAppointment(containerPosition);
        Log.d(TAG, "showActionDialogForContainer(): appt = "+appt);
        if (appt != null)
        {
            // Damage editing is offered only for an existing Grounding appointment that is not in
            // transit; a missing appointment never gets the option.
            hasDamageButton = hasDamageButton && !appt.isTransit() && appt.getContainerMode() == ContainerMode.Grounding;
            Log.d(TAG, "showActionDialogForContainer(): appt.isTransit() = "+appt.isTransit());
        }
        else
        {
            hasDamageButton = false;
        }

        Log.d(TAG, "showActionDialogForContainer(): hasDamageButton = "+hasDamageButton);
        // The option list, and therefore every button index, depends on hasDamageButton.
        List<String> btns = hasDamageButton ? Arrays.asList(row_change, row_damage, row_delete) : Arrays.asList(row_change, row_delete);
        //有damage就有上面三個，沒有damage就沒有中間的edit，只剩下上下兩個
        final HPH_AlertDialog dialog = HPH_AlertDialog.create(activity);
        // A final copy is needed because the anonymous listener below can only capture effectively
        // final locals, and hasDamageButton is reassigned above.
        final boolean finalHasDamageButton = hasDamageButton;
        dialog.setTitle(getString(R.string.tm_dialog_select_action))
                .setContent(getString(R.string.tm_dialog_select_action_for_container_desc))
                .setCloseButtonVisible(true)
                .setOnCloseButtonClickedListener(new HPH_AlertDialog.HPH_AlertDialogCloseButtonListener() {
                    @Override
                    public void onCloseButtonClicked() {
                        HPH_Appconfig.setga(getGaCate(), HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_close_edit_container_button);
                        dialog.dismiss();
                    }
                })
                .setButtons(btns, new HPH_AlertDialog.HPH_AlertDialogBlueButtonListener() {
                    @Override
                    public void onBlueButtonClicked(int buttonIndex) {
                        // The same index means different actions in the two layouts. With damage,
                        // 1 edits the damage and 2 deletes. Without damage, 1 deletes.
                        if(finalHasDamageButton)
                        {
                            switch (buttonIndex) {
                                case 0:
                                    HPH_Appconfig.setga(getGaCate(), HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_change_container_button);
                                    COCShowTASList();
                                    break;
                                case 1:
                                    HPH_Appconfig.setga(getGaCate(), HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_edit_damage_condition_button);
                                    COCEditDamageConditions();
                                    break;
                                case 2:
                                    HPH_Appconfig.setga(getGaCate(), HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_delete_this_container_button);
                                    showDialogConfirmContainerDelete();
                                    break;
                            }
                        }
                        else
                        {
                            switch (buttonIndex)
                            {
                                case 0:
                                    HPH_Appconfig.setga(getGaCate(), HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_change_container_button);
                                    COCShowTASList();
                                    break;

                                case 1:
                                    HPH_Appconfig.setga(getGaCate(), HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_delete_this_container_button);
                                    showDialogConfirmContainerDelete();
                                    break;
                            }
                        }
                        // The action dialog closes after any option, and the chosen flow continues
                        // in its own screen or dialog.
                        dialog.dismiss();
                    }
                })
                .show();
        // The content descriptions are set after show(), and their button indices follow the same
        // two layouts as the click handler.
        HPH_Appconfig.setContentDescription(dialog, "view_coc_action_dialog");
        HPH_Appconfig.setContentDescription(dialog.getTitleView(), "tv_dialog_title");
        HPH_Appconfig.setContentDescription(dialog.getMessageView(), "tv_dialog_message");
        HPH_Appconfig.setContentDescription(dialog.getCloseButtonView(), "btn_dialog_close");
        if(hasDamageButton)
        {
            HPH_Appconfig.setContentDescription(dialog.getOptionButton(0), "btn_change_container");
            HPH_Appconfig.setContentDescription(dialog.getOptionButton(1), "btn_edit_damage");
            HPH_Appconfig.setContentDescription(dialog.getOptionButton(2), "btn_delete_container");
            HPH_Appconfig.setContentDescription(dialog.getOptionButtonTextView(0), "btn_change_container.text");
            HPH_Appconfig.setContentDescription(dialog.getOptionButtonTextView(1), "btn_edit_damage.text");
            HPH_Appconfig.setContentDescription(dialog.getOptionButtonTextView(2), "btn_delete_container.text");
        }
        else
        {
            HPH_Appconfig.setContentDescription(dialog.getOptionButton(0), "btn_change_container");
            HPH_Appconfig.setContentDescription(dialog.getOptionButton(1), "btn_delete_container");
            HPH_Appconfig.setContentDescription(dialog.getOptionButtonTextView(0), "btn_change_container.text");
            HPH_Appconfig.setContentDescription(dialog.getOptionButtonTextView(1), "btn_delete_container.text");
        }
    }

    private void showDialogConfirmContainerDelete()
    {
        String title = getString(R.string.tm_dialog_delete_container);
        String desc = getString(R.string.tm_dialog_delete_container_desc);
        String btn1 = getString(R.string.yes);
        String btn2 = getString(R.string.no);

        final HPH_AlertDialog dialog = HPH_AlertDialog.create(activity);
        dialog.setTitle(title)
                .setContent(desc)
                .setButtons(Arrays.asList(btn1, btn2), new HPH_AlertDialog.HPH_AlertDialogBlueButtonListener() {
                    @Override
                    public void onBlueButtonClicked(int buttonIndex) {
                        // Index 0 is yes and index 1 is no, following the order of the button
                        // list.
                        if (buttonIndex == 0) {
                            HPH_Appconfig.setga(getGaCate(), HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_yes_to_delete_container_button);

                            //user clicked on yes to delete a appointment from this particular container
                            HPH_TruckManifestForm tmf = HPH_TruckManifestForm.getInstance();

                            ChassisContainerPosition selectedChassisContainerPosition = tmf.getTempSelectedChassisContainerPosition();

                            HPH_TruckManifestObject mo = tmf.getActiveTruckManifestCopy();
                            // The position is the one stored when modify was pressed, so it must
                            // have been recorded before this dialog is reached.
                            HPH_Appointment appt = mo.getAppointment(selectedChassisContainerPosition.containerMode, selectedChassisContainerPosition.containerPosition);
                            // The appointment is removed from the object being sent. The form
                            // itself changes only when onDeleteContainerResponse stores the
                            // returned object.
                            mo.removeAppointment(appt);

                            HPH_WebserviceData data = new HPH_WebserviceData();
                            data.url = HPH_Appconfig.url_truck_manifest_update;
                            data.request_json = HPH_WebserviceManager.getJSONObject_truckManifestUpdate(mo);
                            HPH_WebserviceManager.manager().hph_request_other(data, activity, onDeleteContainerResponse);
                            // A blocking loading dialog is shown while the update runs; the
                            // response handler turns it into the result.
                            showDialogDeleteContainerLoading();

                        } else if (buttonIndex == 1) {
                            HPH_Appconfig.setga(getGaCate(), HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_no_to_delete_container_button);
                        }
                        // The confirm dialog closes on either answer.
                        dialog.dismiss();
                    }
                });
        HPH_Appconfig.setContentDescription(dialog, "view_coc_delete_container_dialog");
        HPH_Appconfig.setContentDescription(dialog.getTitleView(), "tv_dialog_title");
        HPH_Appconfig.setContentDescription(dialog.getMessageView(), "tv_dialog_message");
        HPH_Appconfig.setContentDescription(dialog.getCloseButtonView(), "btn_dialog_close");
        HPH_Appconfig.setContentDescription(dialog.getOptionButton(0), "btn_yes");
        HPH_Appconfig.setContentDescription(dialog.getOptionButton(1), "btn_no");
        HPH_Appconfig.setContentDescription(dialog.getOptionButtonTextView(0), "btn_yes.text");
        HPH_Appconfig.setContentDescription(dialog.getOptionButtonTextView(1), "btn_no.text");
    }

    private void dismissLoadingAlert()
    {
        // Safe to call when no dialog exists. Clearing the field makes sure a later response
        // cannot update a dialog that has already been closed.
        if (alert_loading != null)
        {
            alert_loading.dismiss();
            alert_loading = null;
        }
    }

    private void showDialogDeleteContainerLoading()
    {
        String title = getString(R.string.tm_dialog_delete_container);
        String desc = getString(R.string.tas_request_title);

        // Any earlier loading dialog is closed first, so alert_loading never refers to two dialogs
        // at once.
        dismissLoadingAlert();
        alert_loading = HPH_AlertDialog.create(activity);
        alert_loading.setTitle(title)
                .setContent(desc)
                .setButtons(Arrays.asList(""), null)
                .showLoading()
                .setCancellable(false)
                .show();
    }

    private void showDialogTruckManifestConfirmationLoading()
    {
        HPH_TruckManifestForm tmf = HPH_TruckManifestForm.getInstance();
        // Title and message switch between the amend and create wording according to edit mode.
        String title = getString(tmf.isEdit() ? R.string.tm_amend_contrimation_loading_title : R.string.tm_contrimation_loading_title);
        String desc = getString(tmf.isEdit() ? R.string.tm_amend_contrimation_loading_loading : R.string.tm_contrimation_loading_loading);

        // Same single-dialog rule as the delete loading dialog; onStepConfirmationResponse
        // replaces the content later.
        dismissLoadingAlert();
        alert_loading = HPH_AlertDialog.create(activity);
        alert_loading.setTitle(title)
                .setContent(desc)
                .setButtons(Arrays.asList(""), null)
                .showLoading()
                .setCancellable(false)
                .show();
    }

    private void disableTruckChassisDropdownIfNeeded()
    {
        // The lock depends only on the form's active manifest. Once that manifest has a chassis
        // type, nothing in this class restores the listener, so the dropdown stays locked for this
        // instance.
        if (HPH_TruckManifestForm.getInstance().getActiveTruckManifestCopy().getChassisType() != ChassisType.Undefined)
        {
            // Removing the listener is what stops expansion; the colour and triangle changes only
            // show the locked state.
            dropdown_truck_chassis_trigger.setOnClickListener(null);

            HPH_CustomViewHelper.setDropdownSelectedTextColor(cv_dropdown_truck_chassis, getResources().getColor(R.color.dropdown_disable_text));
            HPH_CustomViewHelper.setDropdownTitleColor(cv_dropdown_truck_chassis, getResources().getColor(R.color.dropdown_disable_text));
            HPH_CustomViewHelper.setDropdownBackgroundColor(cv_dropdown_truck_chassis, getResources().getColor(R.color.dropdown_disable_bg));
            HPH_CustomViewHelper.setDropdownTriangleVisible(cv_dropdown_truck_chassis, View.INVISIBLE);
        }
    }

    private boolean isValidStepInfoInput(String licensePlate, ChassisType selectedChassisType)
    {
        // Both checks always run, so both fields can be flagged in one submit.
        boolean pass = true;

        // Only a null or empty string fails here. Any other text, including spaces, is sent to the
        // server, whose field errors onStepInfoResponse maps back.
        if (licensePlate == null || licensePlate.equals(""))
        {
            showErrorLicensePlate();
            pass = false;
        }

        // Undefined means no type was picked, either from the dropdown or from the edit prefill.
        if (selectedChassisType == ChassisType.Undefined)
        {
            showErrorTruckChassis();
            pass = false;
        }

        return pass;
    }

    private void showErrorLicensePlate()
    {
        // The same message goes to the label above the field, to the field's error state and to
        // the button, and dismissError clears all three.
        String msg = getString(R.string.tm_truck_license_plate_invalid);
        HPH_CustomViewHelper.setCustomViewError(cv_error_truck_license_plate, msg);
        HPH_CustomViewHelper.setEditTextIsErrorState(cv_et_truck_license_plate, true);
        blue_button.showErrorMessage(msg);
    }

    private void showErrorTruckChassis()
    {
        // Mirrors showErrorLicensePlate for the dropdown.
        String msg = getString(R.string.tm_please_select);
        HPH_CustomViewHelper.setCustomViewError(cv_error_truck_chassis, msg);
        HPH_CustomViewHelper.setDropdownIsErrorState(cv_dropdown_truck_chassis, true);
        blue_button.showErrorMessage(msg);
    }

    private void COCShowTASList()
    {
        Log.d(TAG, "COCShowTASList(): entry");
        // The form step is set before the start, so the support screen begins in the
        // AppointmentList step while this instance keeps ContainerOnChassis.
        HPH_TruckManifestForm.getInstance().setStep(HPH_TMEnum.TMStep.AppointmentList);
        //let user choose a container for the selected position
        Intent intent = new Intent(activity, HPH_TruckManifestConfigSupport.class);
        Bundle bundle = new Bundle();
        // Opens the support screen in its ChooseContainer action with a four-sided overlay; its
        // result returns through onActivityResult with id_act_back_finish.
        bundle.putSerializable("key_support_step", HPH_TMCSupportAction.ChooseContainer);
        bundle.putSerializable("key_overylay_mode", OverlayMode.FourSide);
        bundle.putBoolean("key_full_transparency", false);
        intent.putExtras(bundle);
        startActivityForResult(intent, HPH_Appconfig.id_act_back_finish);
    }

    private void COCEditDamageConditions()
    {
        Log.d(TAG, "COCEditDamageConditions(): entry");
        HPH_TruckManifestForm form = HPH_TruckManifestForm.getInstance();
        form.setStep(HPH_TMEnum.TMStep.ContainerConditionWithDamage);

        // Uses the position recorded when the modify icon was pressed and stores the matching
        // appointment as the temporary selection before the screen starts.
        ChassisContainerPosition ccpos = form.getTempSelectedChassisContainerPosition();
        HPH_TruckManifestObject tmo = form.getActiveTruckManifestCopy();
        HPH_Appointment appt = tmo.getAppointment(ccpos.containerMode, ccpos.containerPosition);

        form.setTempSelectedAppointment(appt);

        Intent intent = new Intent(activity, HPH_TruckManifestConfigSupport.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("key_support_step", HPH_TMCSupportAction.ContainerConditionWithDamage);
        bundle.putSerializable("key_overylay_mode", OverlayMode.FourSide);
        bundle.putBoolean("key_full_transparency", false);
        // The extra key_edit_container_condition marks this launch as editing an existing
        // container's condition.
        bundle.putBoolean("key_edit_container_condition", true);
        intent.putExtras(bundle);
        startActivityForResult(intent, HPH_Appconfig.id_act_back_finish);
    }

    /**
     * Completely resets both panels from the form: configuration, no focus, hidden door controls
     * and empty details. It is called on resume, after child results and after a delete.
     */
    private void reloadCOCImages()
    {
        HPH_TruckManifestObject workingTMO = HPH_TruckManifestForm.getInstance().getActiveTruckManifestCopy();
        tm_coc_gate_in.setConfig(workingTMO.getChassisType(), ContainerMode.Grounding, workingTMO.getGateInAppointments(), false);
        tm_coc_gate_out.setConfig(workingTMO.getChassisType(), ContainerMode.Pickup, workingTMO.getGateOutAppointments(), false);
        tm_coc_gate_in.setFocusOnContainerPosition(ContainerPosition.Undefined);
        tm_coc_gate_out.setFocusOnContainerPosition(ContainerPosition.Undefined);
        tm_coc_gate_in.setDoorDirectionControlVisibility(View.GONE);
        tm_coc_gate_out.setDoorDirectionControlVisibility(View.GONE);
        HPH_CustomViewHelper.setTMContainerDetail(tm_coc_gate_in_detail, null, getGaCate(), true);
        HPH_CustomViewHelper.setTMContainerDetail(tm_coc_gate_out_detail, null, getGaCate(), false);
    }

    private void displayContainerNumbersInConfirmPage(View containerNumberSection, LinearLayout containerNumberItems, List<HPH_Appointment> appointments, boolean isGateIn)
    {
        //hide container number section entirely if no appointments in this gate
        if (appointments == null || appointments.size() == 0)
        {
            containerNumberSection.setVisibility(ViewGroup.GONE);
            return;
        }

        containerNumberSection.setVisibility(ViewGroup.VISIBLE);

        // Old rows are removed first, so a repeated call does not duplicate them.
        containerNumberItems.removeAllViews();
        // The rows follow this fixed order rather than the list order. With appointments at
        // FrontOfSecondChassis and BackOfFirstChassis, BackOfFirstChassis is listed first and
        // positions without an appointment are skipped.
        List<ContainerPosition> ppositions = Arrays.asList(
                ContainerPosition.FrontOfFirstChassis, ContainerPosition.MiddleOfFirstChassis, ContainerPosition.BackOfFirstChassis,
                ContainerPosition.FrontOfSecondChassis, ContainerPosition.MiddleOfSecondChassis, ContainerPosition.BackOfSecondChassis
        );
        //list through all possible positions, and then find the appointment with the corresponding position, and then display it

        for (ContainerPosition ppos : ppositions)
        {
            HPH_Appointment appt = HPH_Appointment.findMatching(appointments, ppos);
            if (appt == null)
            {
                continue;
            }

            View item = getLayoutInflater().inflate(R.layout.hph_tas_upcoming_list_cntr_item, null);

            TextView tv_cntr_id = (TextView) item.findViewById(R.id.tv_cntr_id);
            LinearLayout ll_top_line = (LinearLayout) item.findViewById(R.id.ll_top_line);
            LinearLayout ll_bot_line = (LinearLayout) item.findViewById(R.id.ll_bot_line);
            LinearLayout ll_ground_1 = (LinearLayout) item.findViewById(R.id.ll_ground_1);
            LinearLayout.LayoutParams gp = (LinearLayout.LayoutParams)ll_ground_1.getLayoutParams();
            // The ground row's height is forced to the margin_40 dimension, converted to whole
            // pixels by the int cast.
            gp.height = (int)(getResources().getDimension(R.dimen.margin_40));
            ll_ground_1.setLayoutParams(gp);

            ImageView iv_pi = (ImageView) item.findViewById(R.id.iv_pi);
            ImageView iv_gr = (ImageView) item.findViewById(R.id.iv_gr);
            // All mode and status icons start invisible; only the icon for the appointment's mode
            // is shown below, and the status icons stay hidden.
            iv_pi.setVisibility(View.INVISIBLE);
            iv_gr.setVisibility(View.INVISIBLE);

            ImageView iv_confirmed = (ImageView) item.findViewById(R.id.iv_confirmed);
            ImageView iv_processing = (ImageView) item.findViewById(R.id.iv_processing);
            ImageView iv_rejected = (ImageView) item.findViewById(R.id.iv_rejected);
            iv_confirmed.setVisibility(ViewGroup.INVISIBLE);
            iv_processing.setVisibility(ViewGroup.INVISIBLE);
            iv_rejected.setVisibility(ViewGroup.INVISIBLE);

            tv_cntr_id.setText(appt.getContainerId());
            // Pickup shows the pickup icon and Grounding the grounding icon; any other mode shows
            // neither.
            switch (appt.getContainerMode())
            {
                case Pickup:
                {
                    iv_pi.setVisibility(View.VISIBLE);
                    break;
                }
                case Grounding:
                {
                    iv_gr.setVisibility(View.VISIBLE);
                    break;
                }
            }

            // The divider lines of the reused list row layout are removed here.
            ll_top_line.setVisibility(View.GONE);
            ll_bot_line.setVisibility(View.GONE);
            containerNumberItems.addView(item);

            String idx = isGateIn ? "in" : "out";
            // The row's description embeds the gate and container id, for example
            // container_id;in;<container id>.
            HPH_Appconfig.setContentDescription(item,String.format("container_id;%s;%s",idx,appt.getContainerId()));
            HPH_Appconfig.setContentDescription(tv_cntr_id,"tv_container_number");
            HPH_Appconfig.setContentDescription(iv_gr,"tv_container_mode_grounding");
            HPH_Appconfig.setContentDescription(iv_pi,"tv_container_mode_pickup");
        }
    }

    private HPH_CalendarView.EventHandler eventHandler = new HPH_CalendarView.EventHandler()
    {
        @Override
        public void onDayPress(Date date)
        {
            // Only the most recent press counts; nothing is sent until the blue button is pressed.
            selectedDate = date;
        }

        @Override
        public void onDayLongPress(Date date)
        {
            //do nothing
        }
    };

    /**
     * Checks exactly the box at selected_box and unchecks the others. Index 1 on the yes/no list
     * checks no; an index outside the list, such as 2, leaves every box unchecked.
     */
    private void setRadioActive(List<HPH_CheckBox> list_checkBox, int selected_box){
        int i = 0;
        for(HPH_CheckBox cb:list_checkBox) {
            boolean isChecked = i == selected_box;
            cb.setChecked(isChecked);
            i++;
        }
    }

    private void showDialog(String msg)
    {
        // A plain message box whose OK button does nothing more than close it.
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setMessage(msg);
        adb.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
            }
        });
        adb.show();
    }

    private String getGaCate(){
        // Every analytics event in this screen uses the amend category in edit mode and the create
        // category otherwise.
        return HPH_TruckManifestForm.getInstance().isEdit() ? HPH_Appconfig.ga_cate_amend_truck_manifest : HPH_Appconfig.ga_cate_create_truck_manifest;
    }

    /**
     * Runs last in onCreate, after the view has been rebuilt for the current step.
     */
    private void postInit()
    {

    }
}
