/*
 * Fragment that loads the signed-in user's truck manifest from a web service and shows either an
 * empty state with a create button or a summary with gate-in and gate-out container images.
 * onCreateView wires the views, renders once with whatever data is held, then postInit calls
 * reloadContent, whose asynchronous callback stores the parsed result in responseData and calls
 * rebuildView again. Every click handler and dialog reads that shared responseData. The create and
 * amend paths fill the HPH_TruckManifestForm singleton before starting HPH_TruckManifestConfig for
 * a result, and onActivityResult refetches. Deletion runs from a confirm dialog to a loading
 * dialog kept in alert_loading, then to a result dialog that replaces it.
 */
package com.seltevex.hphstacks;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTabHost;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.seltevex.hphstacks.entity.response.HPH_Response;
import com.seltevex.hphstacks.entity.response.HPH_ResponseTMGetData;
import com.seltevex.hphstacks.entity.truckManifest.HPH_Appointment;
import com.seltevex.hphstacks.entity.truckManifest.HPH_TMEnum;
import com.seltevex.hphstacks.entity.truckManifest.HPH_TruckManifestForm;
import com.seltevex.hphstacks.entity.truckManifest.HPH_TruckManifestObject;
import com.seltevex.hphstacks.manager.HPH_Appconfig;
import com.seltevex.hphstacks.manager.HPH_WebserviceInterface;
import com.seltevex.hphstacks.manager.HPH_WebserviceManager;
import com.seltevex.hphstacks.model.HPH_AlertDialog;
import com.seltevex.hphstacks.model.HPH_BlueButton;
import com.seltevex.hphstacks.model.HPH_Fragment;
import com.seltevex.hphstacks.model.HPH_LeftRightPair;
import com.seltevex.hphstacks.model.HPH_TMConfigImage;
import com.seltevex.hphstacks.model.HPH_TMContainerButton;
import com.seltevex.hphstacks.model.HPH_TextViewLight;
import com.seltevex.hphstacks.model.HPH_WebserviceData;
import com.seltevex.hphstacks.utils.HPH_CustomViewHelper;

import java.lang.reflect.Type;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class HPH_TruckManifest extends HPH_Fragment{
    protected static final String TAG = HPH_TruckManifest.class.getCanonicalName();

    private HPH_BlueButton blue_button = null;
    private RelativeLayout rl_no_manifest = null;
    private RelativeLayout rl_has_manifest = null;

    private HPH_TMConfigImage tm_img_gate_in;
    private HPH_TMConfigImage tm_img_gate_out;

    private View tm_gate_in_detail;
    private View tm_gate_out_detail;

    private View v_main = null;
    private Activity activity = null;

    protected FragmentTabHost mTabHost = null;
    protected TextView title = null;

    private SwipeRefreshLayout swipe_refresh;
    private boolean checkIsErrorNext=false;
    private HPH_AlertDialog alert_loading = null;
    private HPH_ResponseTMGetData responseData = null;

    /**
     * Passes this screen's name to HPH_Appconfig.setga_screen on every resume, not just the first
     * display.
     */
    public void onResume() {
        super.onResume();
        HPH_Appconfig.setga_screen(getActivity(),"Truck Manifest");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Stores this instance in the fragment reference inherited from HPH_Fragment before the
        // base onCreate runs.
        fragment=this;
        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Registers this fragment with the shared webservice manager on every view creation, even
        // when the cached root view is reused.
        HPH_WebserviceManager.manager().setcallback(getActivity(), this);
        // The root view, the activity reference and the header title are set up only on the first
        // call. Later calls reuse v_main, but the steps below still re-find views and re-attach
        // listeners each time.
        if (v_main == null) {

            activity = getActivity();

            v_main = inflater.inflate(R.layout.hph_truck_manifest, container, false);

            // These views come from the host activity, not from this fragment's layout, so the
            // activity must contain both the tab host and the tv_header text view.
            mTabHost = (FragmentTabHost) getActivity().findViewById(android.R.id.tabhost);
            title = (TextView) getActivity().findViewById(R.id.tv_header);
            String titlestring = getResources().getString(R.string.tms_tms);
            title.setText(titlestring);


        }

        // Order matters: connectLayout must assign the view fields before rebuildView reads them.
        // rebuildView then renders the current responseData, which hides both panes when nothing
        // has loaded yet. postInit then starts the network reload.
        preInit();
        connectLayout();
        rebuildView();
        postInit();

        // Sets fixed content-description tags on the root view, the action button and the
        // empty-state title.
        HPH_Appconfig.setContentDescription(v_main.findViewById(R.id.view_truck_manifest), "view_truck_manifest");
        HPH_Appconfig.setContentDescription(blue_button, "btn_action");
        HPH_Appconfig.setContentDescription(blue_button.getText(), "btn_action.text");
        HPH_Appconfig.setContentDescription(rl_no_manifest.findViewById(R.id.success_title), "circle_text");


        return v_main;
    }

    private void preInit() {

    }

    /**
     * Finds the panes, the swipe layout, the action button, both container images and both detail
     * panels. One shared onClickListener serves the button and both detail panels and tells them
     * apart by view id.
     */
    private void connectLayout() {
        rl_no_manifest = (RelativeLayout) v_main.findViewById(R.id.rl_no_manifest);
        rl_has_manifest = (RelativeLayout) v_main.findViewById(R.id.rl_has_manifest);

        swipe_refresh = (SwipeRefreshLayout) v_main.findViewById(R.id.swipe_refresh);
        swipe_refresh.setOnRefreshListener(onRefreshListener);
        blue_button = (HPH_BlueButton) v_main.findViewById(R.id.blue_button);
        blue_button.setOnClickListener(onClickListener);

        this.tm_img_gate_in = (HPH_TMConfigImage)v_main.findViewById(R.id.tm_img_gate_in);
        this.tm_img_gate_out = (HPH_TMConfigImage)v_main.findViewById(R.id.tm_img_gate_out);

        tm_img_gate_in.setOnContainerClickListener(onContainerClickedListener);
        tm_img_gate_out.setOnContainerClickListener(onContainerClickedListener);

        this.tm_gate_in_detail = v_main.findViewById(R.id.tm_gate_in_detail);
        this.tm_gate_out_detail = v_main.findViewById(R.id.tm_gate_out_detail);

        // Padding is cleared on both detail panels so they sit flush inside their gate groups.
        tm_gate_in_detail.setPadding(0, 0, 0, 0);
        tm_gate_out_detail.setPadding(0, 0, 0, 0);


        tm_gate_in_detail.setOnClickListener(onClickListener);
        tm_gate_out_detail.setOnClickListener(onClickListener);

        ImageView iv_gate_in_detail_modify = (ImageView) tm_gate_in_detail.findViewById(R.id.iv_modify);
        ImageView iv_gate_out_detail_modify = (ImageView) tm_gate_out_detail.findViewById(R.id.iv_modify);

        // The modify icon inside each detail panel is hidden on this screen.
        iv_gate_in_detail_modify.setVisibility(View.GONE);
        iv_gate_out_detail_modify.setVisibility(View.GONE);
    }

    /**
     * Stops the refresh spinner, then picks which pane to show from responseData. With no data,
     * both panes are hidden and the button text is blank. Otherwise exactly one pane is visible
     * and the button says either amend/delete or create.
     */
    private void rebuildView() {
        swipe_refresh.setRefreshing(false);
        // Used only for the no-data case, where both panes use GONE.
        int visible = View.GONE;

        if (responseData == null) {
            rl_no_manifest.setVisibility(visible);
            rl_has_manifest.setVisibility(visible);

            blue_button.setText("");

            return;
        }

        // Read once so the pane choice and the button text below use the same answer.
        boolean hasManifest = hasManifest();

        Log.d(TAG, String.format("rebuildView(): hasManifest = %b", hasManifest));

        {
            rl_no_manifest.setVisibility((hasManifest == true)? View.GONE : View.VISIBLE);
            rl_has_manifest.setVisibility((hasManifest == false)? View.GONE : View.VISIBLE);
        }

        if(hasManifest){
            blue_button.setText(getResources().getString(R.string.tm_btn_amend_delete_tm_title));

            // If the status says a manifest exists but the object is missing, the filled pane is
            // shown without updating its fields.
            final HPH_TruckManifestObject tmObj = responseData.getTruckManifestObject();
            if(tmObj != null) {

                HPH_TextViewLight tv_date = (HPH_TextViewLight) v_main.findViewById(R.id.tv_appt_date);
                // An empty date or time display string is shown as "-". For example, "" becomes
                // "-", while "12:30" is shown as is.
                tv_date.setText("".equals(tmObj.getGateInDateDisplayString())? "-":tmObj.getGateInDateDisplayString());

                HPH_TextViewLight tv_time = (HPH_TextViewLight) v_main.findViewById(R.id.tv_appt_time);
                tv_time.setText(!"".equals(tmObj.getGateInTimeDisplayString()) ? tmObj.getGateInTimeDisplayString() : "-");

                HPH_LeftRightPair licensePair = (HPH_LeftRightPair) v_main.findViewById(R.id.pair_licnese);
                {
                    String licensePlateText = HPH_TruckManifestForm.getLicensePlateDisplayString(tmObj);
                    licensePair.setRightText(licensePlateText);
                }

                HPH_LeftRightPair chassisPair = (HPH_LeftRightPair) v_main.findViewById(R.id.pair_chassis);
                {
                    String title = HPH_TruckManifestForm.getChassisTypeLocalizedStringFromChassisType(tmObj.getChassisType());
                    chassisPair.setRightText(title);
                }

                HPH_LeftRightPair sideLoaderPair = (HPH_LeftRightPair) v_main.findViewById(R.id.pair_sideLoader);
                {
                    sideLoaderPair.setRightText(HPH_TruckManifestForm.getWithSideloaderDisplayString(tmObj));
                }

                HPH_LeftRightPair specialHandlingPair = (HPH_LeftRightPair) v_main.findViewById(R.id.pair_special);
                {
                    specialHandlingPair.setRightText(HPH_TruckManifestForm.getRequireSpecialHandlingDisplayString(tmObj));

                }

                // Gate-in uses Grounding and gate-out uses Pickup. These same modes later let
                // onContainerClickedListener and the detail clicks pick the right image, panel and
                // appointment.
                this.tm_img_gate_in.setConfig(tmObj.getChassisType(), HPH_TMEnum.ContainerMode.Grounding, tmObj.getGateInAppointments(), true);
                this.tm_img_gate_out.setConfig(tmObj.getChassisType(), HPH_TMEnum.ContainerMode.Pickup, tmObj.getGateOutAppointments(), true);

                // Clears any container focus, so every rebuild starts with nothing selected.
                this.tm_img_gate_in.setFocusOnContainerPosition(HPH_TMEnum.ContainerPosition.Undefined, 4);
                this.tm_img_gate_out.setFocusOnContainerPosition(HPH_TMEnum.ContainerPosition.Undefined, 4);

                // Both detail panels are hidden after each rebuild, so a refresh closes any detail
                // that was open.
                tm_gate_in_detail.setVisibility(View.GONE);
                tm_gate_out_detail.setVisibility(View.GONE);

                HPH_Appconfig.setContentDescription(tv_date, "tv_date");
                HPH_Appconfig.setContentDescription(tv_time, "tv_time");
                HPH_Appconfig.setContentDescription(licensePair.getRightTextView(), "tv_truck_license_plate");
                HPH_Appconfig.setContentDescription(chassisPair.getRightTextView(), "tv_chassis_type");
                HPH_Appconfig.setContentDescription(sideLoaderPair.getRightTextView(), "tv_side_loader");
                HPH_Appconfig.setContentDescription(specialHandlingPair.getRightTextView(), "tv_require_special_handling");

                HPH_Appconfig.setContentDescription(licensePair.getLeftTextView(), "tv_truck_license_plate_label");
                HPH_Appconfig.setContentDescription(chassisPair.getLeftTextView(), "tv_chassis_type_label");
                HPH_Appconfig.setContentDescription(sideLoaderPair.getLeftTextView(), "tv_side_loader_label");
                HPH_Appconfig.setContentDescription(specialHandlingPair.getLeftTextView(), "tv_require_special_handling_label");

                HPH_Appconfig.setContentDescription(v_main.findViewById(R.id.gp_tm_image_in), "group_gate_in");
                HPH_Appconfig.setContentDescription(v_main.findViewById(R.id.gp_tm_image_out), "group_gate_out");
                HPH_Appconfig.setContentDescription(v_main.findViewById(R.id.tv_gate_in_label), "tv_group_label");
                HPH_Appconfig.setContentDescription(v_main.findViewById(R.id.tv_gate_out_label), "tv_group_label");

            }

        }else{
            blue_button.setText(getResources().getString(R.string.tm_btn_create_tm_title));
        }
    }

    /**
     * Starts the first fetch after the view is built. Because onCreateView calls this every time,
     * each view creation refetches.
     */
    private void postInit() {

        reloadContent();

    }

    /**
     * The user counts as logged in when the stored login key is a non-empty string. When logged
     * in, the spinner starts and a request carrying the user id is sent, and rendering waits for
     * onTruckManifestGetResponse. Otherwise the screen is redrawn from the current responseData,
     * which is not cleared here, and a connection-error dialog is shown.
     */
    private void reloadContent() {

        Log.d(TAG, "reloadContent(): entry");

        boolean checkLogin = !HPH_Appconfig.getSp(getActivity()).getString(HPH_Appconfig.login_key,"").equals("");
        if (checkLogin) {
            swipe_refresh.setRefreshing(true);
            String userId = HPH_Appconfig.getuserid(activity);
            HPH_WebserviceData webdata = new HPH_WebserviceData();
            webdata.url = HPH_Appconfig.url_truck_manifest_get;
            webdata.request_json = HPH_WebserviceManager.getJSONObject_truckManifestGet(userId);
            HPH_WebserviceManager.manager().hph_request_other(webdata, getActivity(), onTruckManifestGetResponse);


        } else {

            Log.d(TAG, "reloadContent(): no userHash");

            rebuildView();

            showDialog(getResources().getString(R.string.connection_error));

        }

        Log.d(TAG, "reloadContent(): exit");
    }

    /**
     * Swipe-to-refresh records an analytics event and then reruns the same fetch as the initial
     * load.
     */
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {

            HPH_Appconfig.setga(HPH_Appconfig.ga_cate_truck_manifest, HPH_Appconfig.ga_action_swipe, HPH_Appconfig.ga_label_swipe_truck_manifest);

            swipe_refresh.setRefreshing(true);

            reloadContent();

        }
    };

    /**
     * Parses the manifest response and always ends by stopping the spinner and rebuilding the
     * view, whatever branch was taken.
     */
    private HPH_WebserviceInterface onTruckManifestGetResponse = new HPH_WebserviceInterface() {

        public void hph_response(HPH_WebserviceData webdata) {
            Log.d(TAG, "onTruckManifestGetResponse(): entry");

            if (webdata.success) {


                Log.d(TAG, "onTruckManifestGetResponse(): success");

                try {
                    String jsonString = webdata.json.toString();

                    Gson gson = new Gson();
                    // The TypeToken keeps the generic type argument, so Gson fills the data field
                    // as HPH_ResponseTMGetData instead of a generic map.
                    Type jsonType = new TypeToken<HPH_Response<HPH_ResponseTMGetData>>() {}.getType();
                    HPH_Response<HPH_ResponseTMGetData> responseModel = gson.fromJson (jsonString, jsonType);

                    // Only a response flagged successful replaces responseData. A response flagged
                    // as failed keeps the previous data and shows the server's error message. A
                    // parse exception only prints a stack trace, which also keeps the previous
                    // data.
                    if(responseModel != null && responseModel.isSuccess()) {

                        responseData = responseModel.getData();

                        if(responseData != null) {
                            Log.d(TAG, "onTruckManifestGetResponse(): appointment_period = " + responseModel.getData().getAppointmentPeriod());
                        }

                    }else if(responseModel != null ) {

                        showDialog(responseModel.getErrorMessage());

                    }else{
                        Log.e(TAG, "onTruckManifestGetResponse(): response is null");
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }


            } else {
                // A transport failure clears responseData, so the next rebuildView hides both
                // panes and blanks the button.
                showDialog(getResources().getString(R.string.connection_error));
                responseData = null;
            }

            swipe_refresh.setRefreshing(false);

            rebuildView();
        }
    };

    /**
     * Dispatches on the clicked view's id: the action button, the gate-in detail panel or the
     * gate-out detail panel.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {


        @Override
        public void onClick(View view) {

            Log.d(TAG, "onClickListener(): entry.");

            switch (view.getId()) {

                case R.id.blue_button: {

                    Log.d(TAG, "onClickListener(): Next button clicked.");


                    // Before any data has loaded, the button only logs and does nothing else.
                    if(responseData!= null){

                        // The lookup lists and appointment period are copied into the form
                        // singleton before branching, so both the amend and create paths start
                        // with the latest values.
                        HPH_TruckManifestForm formObj = HPH_TruckManifestForm.getInstance();

                        formObj.setListTruckChassisTypes(responseData.getTruckChassisTypes());
                        formObj.setListContainerSize(responseData.getContainerSizes());
                        formObj.setListDamageCodePositions(responseData.getDamageCodePosititons());
                        formObj.setListDamageCodeTypes(responseData.getDamageCodeTypes());
                        formObj.setAppointmentPeriod(responseData.getAppointmentPeriod());

                        // With a manifest, the amend/delete choice dialog opens. Without one, the
                        // form gets a new empty manifest object, starts at the Info step in
                        // non-edit mode, and the config activity is started for a result.
                        if (hasManifest()) {

                            HPH_Appconfig.setga(HPH_Appconfig.ga_cate_truck_manifest, HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_amend_or_delete_truck_manifest_button);

                            showDialogActionOnTruckManifest();


                        } else {

                            HPH_Appconfig.setga(HPH_Appconfig.ga_cate_truck_manifest, HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_create_truck_manifest_button);

                            formObj.setActiveTruckManifestObject(new HPH_TruckManifestObject());

                            formObj.setStep(HPH_TMEnum.TMStep.Info);
                            formObj.setEdit(false);

                            startActivityForResult(new Intent(getActivity(), HPH_TruckManifestConfig.class), HPH_Appconfig.id_act_back_finish);

                        }
                    }else{

                        Log.e(TAG, "onClickListener(); next, but responseData is null");
                    }






                    break;

                }

                case R.id.tm_gate_in_detail: {

                    Log.d(TAG, "onClickListener(): gate in detail clicked.");

                    HPH_Appconfig.setga(HPH_Appconfig.ga_cate_truck_manifest, HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_appointment_detail_tab);

                    // Opens the detail for whichever gate-in container is focused.
                    // showContainerDetail returns early when no appointment matches that mode and
                    // position.
                    HPH_TMEnum.ContainerPosition gateInCurrentContainerPosition = tm_img_gate_in.getFocusedContainerPosition();

                    //Re-use function to go to correct page
                    showContainerDetail(HPH_TMEnum.ContainerMode.Grounding, gateInCurrentContainerPosition);

                    break;
                }

                case R.id.tm_gate_out_detail: {

                    Log.d(TAG, "onClickListener(): gate out detail clicked.");

                    HPH_Appconfig.setga(HPH_Appconfig.ga_cate_truck_manifest, HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_appointment_detail_tab);

                    // Same as the gate-in case, using the gate-out image's focused position and
                    // the Pickup mode.
                    HPH_TMEnum.ContainerPosition gateOutCurrentContainerPosition = tm_img_gate_out.getFocusedContainerPosition();

                    //Re-use function to go to correct page
                    showContainerDetail(HPH_TMEnum.ContainerMode.Pickup, gateOutCurrentContainerPosition);

                    break;
                }


            }

        }
    };

    /**
     * Toggles container focus on the gate image that was tapped and fills or clears the matching
     * detail panel. It acts only when a manifest and its object are loaded.
     */
    private HPH_TMContainerButton.OnContainerClickListener onContainerClickedListener = new HPH_TMContainerButton.OnContainerClickListener() {
        @Override
        public void onContainerClicked(HPH_TMContainerButton button) {

            HPH_TMEnum.ContainerMode containerMode = button.getContainerMode();
            HPH_TMEnum.ContainerPosition position = button.getContainerPosition();

            Log.d(TAG, "onContainerClickedListener(): Clicked container on " + position + "; containerMode = " + containerMode);

            // Buttons with no mode cannot be mapped to a gate, so they are ignored.
            if(containerMode == HPH_TMEnum.ContainerMode.Undefined){
                Log.e(TAG, "onContainerClickedListener(): something wrong");
                return;
            }


            boolean hasManifest = hasManifest();

            if(hasManifest) {

                HPH_TruckManifestObject tmObj = responseData.getTruckManifestObject();
                if (tmObj == null) {
                    return;
                }

                // Grounding selects the gate-in image and panel. Any other mode selects the
                // gate-out pair.
                boolean isGateInData = containerMode == HPH_TMEnum.ContainerMode.Grounding;
                HPH_TMConfigImage containerImage = ((containerMode == HPH_TMEnum.ContainerMode.Grounding) ? tm_img_gate_in : tm_img_gate_out);

                View detailView = ((containerMode == HPH_TMEnum.ContainerMode.Grounding) ? tm_gate_in_detail : tm_gate_out_detail);

                HPH_Appointment appt = tmObj.getAppointment(containerMode, position);

                // Tapping the focused container clears focus and clears the panel by passing a
                // null appointment. Tapping any container while none is focused focuses it and
                // fills the panel. Tapping a different container while another is focused does
                // nothing. For example: focus A, tap B and nothing happens; tap A to unfocus; tap
                // B and B is focused.
                if (appt != null) {
                    if (containerImage.getFocusedContainerPosition() == position) {
                        containerImage.setFocusOnContainerPosition(HPH_TMEnum.ContainerPosition.Undefined);
                        HPH_CustomViewHelper.setTMContainerDetail(detailView, null, HPH_Appconfig.ga_cate_truck_manifest, isGateInData);
                    } else if (containerImage.getFocusedContainerPosition() == HPH_TMEnum.ContainerPosition.Undefined) {

                        containerImage.setFocusOnContainerPosition(position);
                        HPH_CustomViewHelper.setTMContainerDetail(detailView, appt, HPH_Appconfig.ga_cate_truck_manifest, isGateInData);
                    }
                }

                // The analytics event is sent for every tap in this branch, even when the tapped
                // position has no appointment.
                HPH_Appconfig.setga(HPH_Appconfig.ga_cate_truck_manifest,
                        HPH_Appconfig.ga_action_touch,
                        ((isGateInData) ? HPH_Appconfig.ga_label_gate_in_container_tab :
                                HPH_Appconfig.ga_label_gate_out_container_tab));

            }
        }

        // Direction-switch taps have no effect on this screen.
        @Override
        public void onSwitchDirectionClicked(HPH_TMContainerButton button) {

        }
    };



    /**
     * Opens the appointment detail screen for the given gate mode and container position. It
     * returns early when data, the manifest object or the appointment is missing, or when the
     * appointment is in transit. Otherwise the appointment id, date string and container id go
     * into the intent extras.
     */
    private void showContainerDetail(HPH_TMEnum.ContainerMode containerMode, HPH_TMEnum.ContainerPosition containerPosition) {

        String TAG = HPH_TruckManifest.TAG;
        Log.d(TAG, "showContainerDetail(): entry");

        if(responseData == null){
            Log.e(TAG, "showContainerDetail(): exit due to responseData null");
            return;
        }

        HPH_TruckManifestObject tmObj = responseData.getTruckManifestObject();
        if(tmObj == null ) {
            Log.e(TAG, "showContainerDetail(): exit due to tmObj null");
            return;
        }

        HPH_Appointment appt = tmObj.getAppointment(containerMode, containerPosition);

        if (appt == null || appt.isTransit()) {
            if (appt == null) {
                Log.d(TAG, "showContainerDetail(): appt is null");
            }
            return;
        }

        Log.d(TAG, "showContainerDetail(): show detail");

        Bundle params = new Bundle();
        params.putString("appointment_id", appt.getAppointmentId());
        params.putString("appointment_date", appt.getAppointmentDateString());
        params.putString("container_id", appt.getContainerId());

        Intent tasDetail;
        tasDetail = new Intent(activity, HPH_TAS_Detail.class)
                .putExtras(params);
        startActivity(tasDetail);

    }

    /**
     * True only when data has loaded and the manifest status string equals "1". Any other status,
     * or no data, counts as no manifest.
     */
    private Boolean hasManifest(){

        Boolean ret = false;

        if (responseData != null && responseData.getTruckManifestStatus().equals("1")) {
            ret = true;
        }

        return ret;

    }

    /**
     * Refetches for every request code and result code, so coming back from the config screen,
     * even after cancelling, always reloads.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult(): entry");

        reloadContent();

    }

    /**
     * Safe to call repeatedly: the field is nulled after dismissal, so a second call does nothing.
     */
    private void dismissLoadingAlert(){
        if (alert_loading != null){

            alert_loading.dismiss();
            alert_loading = null;

        }
    }

    /**
     * Builds the amend/delete choice dialog. Option index 0 is amend and index 1 is delete,
     * matching the order of the list passed to setButtons below.
     */
    private void showDialogActionOnTruckManifest(){

        final HPH_AlertDialog dialog = HPH_AlertDialog.create(getContext());

        dialog.setTitle(getString(R.string.tm_dialog_select_action))
                .setContent(getString(R.string.tm_dialog_select_action_desc))
                .setCancellable(true)
                .setCloseButtonVisible(true)
                .setOnCloseButtonClickedListener(new HPH_AlertDialog.HPH_AlertDialogCloseButtonListener() {

                    @Override
                    public void onCloseButtonClicked() {

                        HPH_Appconfig.setga(HPH_Appconfig.ga_cate_truck_manifest, HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_close_amend_or_delete_action_button);

                        dialog.dismiss();

                    }
                });

        HPH_AlertDialog.HPH_AlertDialogBlueButtonListener buttonListener = new HPH_AlertDialog.HPH_AlertDialogBlueButtonListener() {
            @Override
            public void onBlueButtonClicked(int index) {
                switch (index) {
                    case 0: {

                        HPH_Appconfig.setga(HPH_Appconfig.ga_cate_truck_manifest, HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_amend_this_appointment_button);

                        // Amend keeps the Info start step but sets edit mode and hands the loaded
                        // manifest object from responseData to the form. The config activity is
                        // then started for a result, so onActivityResult refetches afterwards.
                        HPH_TruckManifestForm formObj = HPH_TruckManifestForm.getInstance();

                        formObj.setStep(HPH_TMEnum.TMStep.Info);
                        formObj.setEdit(true);
                        formObj.setActiveTruckManifestObject(responseData.getTruckManifestObject());
                        startActivityForResult(new Intent(getActivity(), HPH_TruckManifestConfig.class), HPH_Appconfig.id_act_back_finish);

                        dialog.dismiss();

                        break;

                    }

                    case 1: {

                        HPH_Appconfig.setga(HPH_Appconfig.ga_cate_truck_manifest, HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_delete_this_appointment);
                        // The confirm dialog is opened before this choice dialog is dismissed.
                        showDialogConfirmDeleteTruckManifest();
                        dialog.dismiss();
                        break;

                    }
                }
            }
        };

        dialog.setButtons(Arrays.asList(
                getString(R.string.tm_dialog_action_amend),
                getString(R.string.tm_dialog_action_delete)
        ), buttonListener);

        HPH_Appconfig.setContentDescription(dialog, "view_tm_action_dialog");
        HPH_Appconfig.setContentDescription(dialog.getTitleView(), "tv_dialog_title");
        HPH_Appconfig.setContentDescription(dialog.getMessageView(), "tv_dialog_message");
        HPH_Appconfig.setContentDescription(dialog.getCloseButtonView(), "btn_dialog_close");

        HPH_Appconfig.setContentDescription(dialog.getOptionButton(0), "btn_amend");
        HPH_Appconfig.setContentDescription(dialog.getOptionButton(1), "btn_delete");

        HPH_Appconfig.setContentDescription(dialog.getOptionButtonTextView(0), "btn_amend.text");
        HPH_Appconfig.setContentDescription(dialog.getOptionButtonTextView(1), "btn_delete.text");

    }

    /**
     * Asks for confirmation before deleting. Index 0 (yes) sends the delete request, and index 1
     * (no) only records analytics and closes.
     */
    private void showDialogConfirmDeleteTruckManifest(){

        final HPH_AlertDialog dialog = HPH_AlertDialog.create(getContext());

        dialog.setTitle(getString(R.string.tm_dialog_delete_truck_manifest))
                .setContent(getString(R.string.tm_dialog_delete_truck_manifest_desc));

        HPH_AlertDialog.HPH_AlertDialogBlueButtonListener buttonListener = new HPH_AlertDialog.HPH_AlertDialogBlueButtonListener() {
            @Override
            public void onBlueButtonClicked(int index) {
                switch (index) {
                    case 0: {

                        HPH_Appconfig.setga(HPH_Appconfig.ga_cate_truck_manifest, HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_yes_to_delete_truck_manifest_button);

                        // This path is only reached from the action dialog, which opens only when
                        // hasManifest found responseData loaded.
                        HPH_TruckManifestObject tmObj = responseData.getTruckManifestObject();

                        if(tmObj != null) {
                            HPH_WebserviceData webdata = new HPH_WebserviceData();
                            webdata.url = HPH_Appconfig.url_truck_manifest_delete;
                            webdata.request_json = HPH_WebserviceManager.getJSONObject_truckManifestDelete(tmObj.getManifestId());
                            // The response arrives asynchronously in onDeleteManifestResponse, and
                            // the loading dialog is shown right after the request is queued.
                            HPH_WebserviceManager.manager().hph_request_other(webdata, activity, onDeleteManifestResponse);

                            showDialogCancelApptLoading();
                        }else {
                            Log.e(TAG, "Delete manifest, but no id");
                        }

                        dialog.dismiss();

                        break;
                    }

                    case 1: {

                        HPH_Appconfig.setga(HPH_Appconfig.ga_cate_truck_manifest, HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_no_to_delete_truck_manifest);
                        dialog.dismiss();
                        break;

                    }
                }
            }
        };

        // Yes is listed first and no second, matching the index cases in the listener above.
        dialog.setButtons(Arrays.asList(
                getString(R.string.yes),
                getString(R.string.no)
        ), buttonListener)
        .show();

        HPH_Appconfig.setContentDescription(dialog, "view_delete_tm_dialog");
        HPH_Appconfig.setContentDescription(dialog.getTitleView(), "tv_dialog_title");
        HPH_Appconfig.setContentDescription(dialog.getMessageView(), "tv_dialog_message");


        HPH_Appconfig.setContentDescription(dialog.getOptionButton(0), "btn_yes");
        HPH_Appconfig.setContentDescription(dialog.getOptionButton(1), "btn_no");

        HPH_Appconfig.setContentDescription(dialog.getOptionButtonTextView(0), "btn_yes.text");
        HPH_Appconfig.setContentDescription(dialog.getOptionButtonTextView(1), "btn_no.text");
    }

    /**
     * Dismisses any earlier loading dialog first, so alert_loading only ever tracks one dialog.
     * The new dialog cannot be cancelled and shows a loading state. It stays until one of the
     * result paths calls dismissLoadingAlert.
     */
    private void showDialogCancelApptLoading() {

        dismissLoadingAlert();


        final HPH_AlertDialog dialog = HPH_AlertDialog.create(getContext());

        dialog.setTitle(getString(R.string.tm_dialog_delete_truck_manifest_loading_title))
                .setContent(getString(R.string.tm_dialog_delete_truck_manifest_loading_desc))
                .setButtons(Arrays.asList(
                        ""
                ), null)
                .setCancellable(false)
                .showLoading()
                .show()
        ;

        // Kept so the delete result dialogs or the connection-error branch can close it.
        alert_loading = dialog;

    }

    /**
     * A successful transport with a data.message field counts as a completed deletion. Otherwise
     * the error.message field is read and shown. A connection failure closes the loading dialog
     * and shows the generic error.
     */
    public HPH_WebserviceInterface onDeleteManifestResponse = new HPH_WebserviceInterface() {

        @Override
        public void hph_response(HPH_WebserviceData webdata) {
            Log.d(TAG, "onDeleteManifestResponse(): entry");


            if (webdata.success) {


                Log.d(TAG, "onDeleteManifestResponse(): success");

                try {

                    JSONObject dataObj = webdata.json.getJSONObject("data");
                    // The value is not used. The call works as a presence check, because a missing
                    // key throws and sends control to the error-message branch.
                    dataObj.getString("message");
                    showDeleteApptCompletedDialog();

                } catch (Exception e) {
                    e.printStackTrace();

                    try {
                        JSONObject apptObj = webdata.json.getJSONObject("error");
                        String errMsg = apptObj.getString("message");

                        showDeleteApptErrorDialog(errMsg);

                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }


            } else {
                dismissLoadingAlert();
                showDialog(getResources().getString(R.string.connection_error));
            }

        }
    };

    /**
     * Replaces the loading dialog with a non-cancellable completion notice. Its OK button records
     * analytics, closes the notice and refetches the manifest.
     */
    public void showDeleteApptCompletedDialog() {

        dismissLoadingAlert();

        final HPH_AlertDialog dialog = HPH_AlertDialog.create(getContext());

        dialog.setTitle(getString(R.string.tm_dialog_delete_truck_manifest_loading_title))
                .setContent(getString(R.string.tm_dialog_delete_truck_manifest_loading_done))
                .setCancellable(false)
                .setButtons(Arrays.asList(
                        getString(R.string.ok)
                ), new HPH_AlertDialog.HPH_AlertDialogBlueButtonListener() {
                    @Override
                    public void onBlueButtonClicked(int index) {

                        HPH_Appconfig.setga(HPH_Appconfig.ga_cate_truck_manifest, HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_ok_button);

                        dialog.dismiss();

                        reloadContent();
                    }
                }).show();

        HPH_Appconfig.setContentDescription(dialog, "view_tm_delete_result_dialog");
        HPH_Appconfig.setContentDescription(dialog.getTitleView(), "tv_dialog_title");
        HPH_Appconfig.setContentDescription(dialog.getMessageView(), "tv_dialog_message");
        HPH_Appconfig.setContentDescription(dialog.getOptionButton(0), "btn_dialog_button");
        HPH_Appconfig.setContentDescription(dialog.getOptionButtonTextView(0), "btn_dialog_button.text");

    }

    /**
     * Replaces the loading dialog with the server's error text. OK only closes it and does not
     * reload, so the manifest already on screen stays shown.
     */
    public void showDeleteApptErrorDialog(String errMsg) {

        dismissLoadingAlert();

        final HPH_AlertDialog dialog = HPH_AlertDialog.create(getContext());

        dialog.setTitle(getString(R.string.tm_dialog_delete_truck_manifest_loading_title))
                .setContent(errMsg)
                .setCancellable(false)
                .setButtons(Arrays.asList(
                        getString(R.string.ok)
                ), new HPH_AlertDialog.HPH_AlertDialogBlueButtonListener() {
                    @Override
                    public void onBlueButtonClicked(int index) {

                        dialog.dismiss();

                    }
                }).show();

    }

    /**
     * Plain AppCompat message dialog for connection and server errors. Its OK button has an empty
     * handler, so clicking it only closes the dialog.
     */
    private void showDialog(String msg) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        builder.show();
    }



}
