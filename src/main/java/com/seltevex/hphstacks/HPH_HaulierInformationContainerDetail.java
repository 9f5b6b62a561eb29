/*
 * An Android screen that shows one container's haulier detail record, read from the launching
 * intent's extras under "haulier_detail_data", in three collapsible sections: container, voyage,
 * and weighment and scanning. onCreate first binds every view to a field in connectLayout and then
 * fills them in init, which reads those fields. Each section is filled inside its own try block,
 * so a failure in one section leaves the other sections filled. Empty or null values are shown as
 * "-". Analytics events are sent for the screen view on resume, for the back button, and for
 * sections the user expands or collapses by hand.
 */
package com.seltevex.hphstacks;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.seltevex.hphstacks.entity.response.HPH_Response_HaulierDetailData;
import com.seltevex.hphstacks.entity.response.haulier_detail.HPH_Haulier_ContainerInfo;
import com.seltevex.hphstacks.entity.response.haulier_detail.HPH_Haulier_VoyageInfo;
import com.seltevex.hphstacks.entity.response.haulier_detail.HPH_Haulier_Weightment;
import com.seltevex.hphstacks.manager.HPH_Appconfig;
import com.seltevex.hphstacks.manager.HPH_WebserviceManager;
import com.seltevex.hphstacks.model.HPH_ExpandableItem;
import com.seltevex.hphstacks.model.HPH_FragmentActivity;
import com.seltevex.hphstacks.model.HPH_LeftRightPair;

public class HPH_HaulierInformationContainerDetail extends HPH_FragmentActivity
{
    /**
     * Log tag taken from the runtime class's simple name, used by every Log call in init.
     */
    private final String TAG = getClass().getSimpleName();
    /**
     * Header text view; init sets its text after the data is loaded, even when loading failed.
     */
    private TextView title;
    private Button btn_back;

    // container info
    private HPH_ExpandableItem expand_container_info;
    /**
     * Container section rows: the right-hand text of each pair holds a value from the container
     * info, and the left-hand label comes from the layout.
     */
    private HPH_LeftRightPair pair_ci_owner;
    private HPH_LeftRightPair pair_ci_shipping_bill_no;
    private HPH_LeftRightPair pair_ci_no;
    private HPH_LeftRightPair pair_ci_size_type;
    private HPH_LeftRightPair pair_ci_custom_seal_no;
    private HPH_LeftRightPair pair_ci_line_seal_no;
    private HPH_LeftRightPair pair_ci_current_pos;
    private HPH_LeftRightPair pair_ci_category;
    private HPH_LeftRightPair pair_ci_status;

    // voyage info
    private HPH_ExpandableItem expand_voyage_info;
    /**
     * Voyage section rows; init may replace the left-hand labels of pair_vi_eta and pair_vi_etd
     * depending on the vessel status, and sets every right-hand value.
     */
    private HPH_LeftRightPair pair_vi_vessel_voyage;
    private HPH_LeftRightPair pair_vi_vir_no;
    private HPH_LeftRightPair pair_vi_eta;
    private HPH_LeftRightPair pair_vi_etd;
    private HPH_LeftRightPair pair_vi_discharge_time;
    private HPH_LeftRightPair pair_vi_load_time;
    private HPH_LeftRightPair pair_vi_origin;
    private HPH_LeftRightPair pair_vi_dest;
    private HPH_LeftRightPair pair_vi_gate_in_time;
    private HPH_LeftRightPair pair_vi_gate_out_time;

    // weighment & scanning
    private HPH_ExpandableItem expand_wsc;
    /**
     * Weighment and scanning section rows, filled from the record's weightment object.
     */
    private HPH_LeftRightPair pair_wsh_custom_status;
    private HPH_LeftRightPair pair_wsh_commodity;
    private HPH_LeftRightPair pair_wsh_weight;
    private HPH_LeftRightPair pair_wsh_weightment;
    private HPH_LeftRightPair pair_wsh_scanning;
    private HPH_LeftRightPair pair_wsh_present_holds;

    @Override
    public void onResume()
    {
        // The webservice manager registration runs on every resume, not only at creation, so it
        // repeats each time the screen returns to the foreground.
        HPH_WebserviceManager.manager().setcallback(this, this);
        super.onResume();

        // Records a screen view under a fixed screen name each time the activity resumes.
        HPH_Appconfig.setga_screen(this, "Haulier Information Container Detail");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Assigns the inherited activity field before the superclass onCreate runs.
        activity = this;
        HPH_WebserviceManager.manager().setcallback(this, this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hph_haulier_information_container_detail);
        // connectLayout must run before init: init dereferences the view fields, and its title and
        // back-button calls sit outside any try, so reversing the order would crash onCreate with
        // a NullPointerException.
        connectLayout();
        init();
    }

    ////////////////////////////////////////////////////////
    //	connectLayout
    ////////////////////////////////////////////////////////
    private void connectLayout()
    {
        // Every lookup reads the layout set in onCreate; each cast requires that the layout
        // declares that view type under that ID, or it throws ClassCastException here, outside any
        // try.
        title = (TextView) findViewById(R.id.tv_header);
        btn_back = (Button)findViewById(R.id.btn_back);

        // container info
        expand_container_info = (HPH_ExpandableItem)findViewById(R.id.expand_container_info);
        pair_ci_owner = (HPH_LeftRightPair)findViewById(R.id.pair_ci_owner);
        pair_ci_shipping_bill_no = (HPH_LeftRightPair)findViewById(R.id.pair_ci_shipping_bill_no);
        pair_ci_no = (HPH_LeftRightPair)findViewById(R.id.pair_ci_no);
        pair_ci_size_type = (HPH_LeftRightPair)findViewById(R.id.pair_ci_size_type);
        pair_ci_custom_seal_no = (HPH_LeftRightPair)findViewById(R.id.pair_ci_custom_seal_no);
        pair_ci_line_seal_no = (HPH_LeftRightPair)findViewById(R.id.pair_ci_line_seal_no);
        pair_ci_current_pos = (HPH_LeftRightPair)findViewById(R.id.pair_ci_current_pos);
        pair_ci_category = (HPH_LeftRightPair)findViewById(R.id.pair_ci_category);
        pair_ci_status = (HPH_LeftRightPair)findViewById(R.id.pair_ci_status);

        // voyage info
        expand_voyage_info = (HPH_ExpandableItem)findViewById(R.id.expand_voyage_info);
        pair_vi_vessel_voyage = (HPH_LeftRightPair)findViewById(R.id.pair_vi_vessel_voyage);
        pair_vi_vir_no = (HPH_LeftRightPair)findViewById(R.id.pair_vi_vir_no);
        pair_vi_eta = (HPH_LeftRightPair)findViewById(R.id.pair_vi_eta);
        pair_vi_etd = (HPH_LeftRightPair)findViewById(R.id.pair_vi_etd);
        pair_vi_discharge_time = (HPH_LeftRightPair)findViewById(R.id.pair_vi_discharge_time);
        pair_vi_load_time = (HPH_LeftRightPair)findViewById(R.id.pair_vi_load_time);
        pair_vi_origin = (HPH_LeftRightPair)findViewById(R.id.pair_vi_origin);
        pair_vi_dest = (HPH_LeftRightPair)findViewById(R.id.pair_vi_dest);
        pair_vi_gate_in_time = (HPH_LeftRightPair)findViewById(R.id.pair_vi_gate_in_time);
        pair_vi_gate_out_time = (HPH_LeftRightPair)findViewById(R.id.pair_vi_gate_out_time);

        // weighment & scanning
        expand_wsc = (HPH_ExpandableItem)findViewById(R.id.expand_wsc);
        pair_wsh_custom_status = (HPH_LeftRightPair)findViewById(R.id.pair_wsh_custom_status);
        pair_wsh_commodity = (HPH_LeftRightPair)findViewById(R.id.pair_wsh_commodity);
        pair_wsh_weight = (HPH_LeftRightPair)findViewById(R.id.pair_wsh_weight);
        pair_wsh_weightment = (HPH_LeftRightPair)findViewById(R.id.pair_wsh_weightment);
        pair_wsh_scanning = (HPH_LeftRightPair)findViewById(R.id.pair_wsh_scanning);
        pair_wsh_present_holds = (HPH_LeftRightPair)findViewById(R.id.pair_wsh_present_holds);

        // set Content Description
        // Container Info
        HPH_Appconfig.setContentDescription(expand_container_info.getRowView(), "expand_container_info");
        // Each section's row and title view, and the right-hand value view of every pair, receives
        // a fixed description string; the left-hand labels receive none.
        HPH_Appconfig.setContentDescription(expand_container_info.getCenterTitleView(), "tv_container_info");
        HPH_Appconfig.setContentDescription(pair_ci_owner.getRightTextView(), "tv_owner_value");
        HPH_Appconfig.setContentDescription(pair_ci_shipping_bill_no.getRightTextView(), "tv_bl_or_ship_bill_value");
        HPH_Appconfig.setContentDescription(pair_ci_no.getRightTextView(), "tv_container_no_value");
        HPH_Appconfig.setContentDescription(pair_ci_size_type.getRightTextView(), "tv_container_size_value");
        HPH_Appconfig.setContentDescription(pair_ci_custom_seal_no.getRightTextView(), "tv_custom_seal_value");
        HPH_Appconfig.setContentDescription(pair_ci_line_seal_no.getRightTextView(), "tv_line_seal_value");
        HPH_Appconfig.setContentDescription(pair_ci_current_pos.getRightTextView(), "tv_current_pos_value");
        HPH_Appconfig.setContentDescription(pair_ci_category.getRightTextView(), "tv_category_value");
        HPH_Appconfig.setContentDescription(pair_ci_status.getRightTextView(), "tv_status_value");
        // Voyage Info
        HPH_Appconfig.setContentDescription(expand_voyage_info.getRowView(), "expand_voyage_info");
        HPH_Appconfig.setContentDescription(expand_voyage_info.getCenterTitleView(), "tv_voyage_info");
        HPH_Appconfig.setContentDescription(pair_vi_vessel_voyage.getRightTextView(), "tv_vessel_voyage");
        HPH_Appconfig.setContentDescription(pair_vi_vir_no.getRightTextView(), "tv_vir_value");
        HPH_Appconfig.setContentDescription(pair_vi_eta.getRightTextView(), "tv_eta_value");
        HPH_Appconfig.setContentDescription(pair_vi_etd.getRightTextView(), "tv_etd_value");
        HPH_Appconfig.setContentDescription(pair_vi_discharge_time.getRightTextView(), "tv_discharge_time_value");
        HPH_Appconfig.setContentDescription(pair_vi_load_time.getRightTextView(), "tv_load_time_value");
        HPH_Appconfig.setContentDescription(pair_vi_origin.getRightTextView(), "tv_origin_value");
        HPH_Appconfig.setContentDescription(pair_vi_dest.getRightTextView(), "tv_dest_value");
        HPH_Appconfig.setContentDescription(pair_vi_gate_in_time.getRightTextView(), "tv_gate_in_value");
        HPH_Appconfig.setContentDescription(pair_vi_gate_out_time.getRightTextView(), "tv_gate_out_value");
        // Weightment
        HPH_Appconfig.setContentDescription(expand_wsc.getRowView(), "expand_weighment");
        HPH_Appconfig.setContentDescription(expand_wsc.getCenterTitleView(), "tv_weighment");
        HPH_Appconfig.setContentDescription(pair_wsh_custom_status.getRightTextView(), "tv_custom_status_value");
        HPH_Appconfig.setContentDescription(pair_wsh_commodity.getRightTextView(), "tv_commodity_value");
        HPH_Appconfig.setContentDescription(pair_wsh_weight.getRightTextView(), "tv_weight_value");
        HPH_Appconfig.setContentDescription(pair_wsh_weightment.getRightTextView(), "tv_weighment_value");
        HPH_Appconfig.setContentDescription(pair_wsh_scanning.getRightTextView(), "tv_scanning_value");
        HPH_Appconfig.setContentDescription(pair_wsh_present_holds.getRightTextView(), "tv_present_holds_value");
    }

    /**
     * Fills the sections from the intent data, then sets the header title and back-button
     * listener, which run even after any caught failure above them.
     */
    private void init()
    {
        // Declared outside the try so it can hold the label chosen for the arrival row; no other
        // code uses it.
        String value = null;
        try {
            // If the intent carries no extras, bundle is null and the next line throws; the outer
            // catch logs it, so no section listener is attached and no row is filled.
            Bundle bundle = getIntent().getExtras();
            Log.d(TAG, "init(): bundle = " + bundle);
            // A stored object of another type makes this cast throw ClassCastException, which is
            // also caught by the outer catch.
            final HPH_Response_HaulierDetailData info = (HPH_Response_HaulierDetailData)bundle.getSerializable("haulier_detail_data");

            // All three sections share one listener, which tells them apart by view ID; the
            // listeners are attached before any data is checked, so they are present even when
            // info is null.
            expand_container_info.setExpandableItemListener(expandableItemListener);
            expand_voyage_info.setExpandableItemListener(expandableItemListener);
            expand_wsc.setExpandableItemListener(expandableItemListener);
            // without data only the header and back button are set up
            if(null != info) {

                // If getContainerInfo() returns null, the first getter throws and only this
                // section is skipped; the voyage and weighment sections are still filled below.
                try {
                    HPH_Haulier_ContainerInfo containerInfo = info.getContainerInfo();
                    pair_ci_owner.setRightText(withDefaultValue(containerInfo.getOwner()));
                    pair_ci_shipping_bill_no.setRightText(withDefaultValue(containerInfo.getBolShipBillNo()));
                    pair_ci_no.setRightText(withDefaultValue(containerInfo.getContainerNo()));
                    pair_ci_size_type.setRightText(withDefaultValue(containerInfo.getContainerSize()));
                    pair_ci_custom_seal_no.setRightText(withDefaultValue(containerInfo.getCustomSealNo()));
                    pair_ci_line_seal_no.setRightText(withDefaultValue(containerInfo.getLineSealNo()));
                    pair_ci_current_pos.setRightText(withDefaultValue(containerInfo.getCurrentPosition()));
                    pair_ci_category.setRightText(withDefaultValue(containerInfo.getCategory()));
                    pair_ci_status.setRightText(withDefaultValue(containerInfo.getStatus()));
                    // Only the container section is opened here, and only after all nine rows were
                    // set without an exception; otherwise it keeps its layout state.
                    expand_container_info.setExpanded(true);
                } catch(Exception ex) {
                    Log.e(TAG, "init(): HPH_Haulier_ContainerInfo error = " + ex.toString());
                    ex.printStackTrace();
                }

                try {
                    // A null vessel status or arrival status throws at the checks below, after the
                    // vessel and VIR rows are set, which leaves the time, origin, destination and
                    // gate rows unfilled.
                    HPH_Haulier_VoyageInfo voyageInfo = info.getVoyageInfo();
                    pair_vi_vessel_voyage.setRightText(withDefaultValue(voyageInfo.getVesselVoyage()));
                    pair_vi_vir_no.setRightText(withDefaultValue(voyageInfo.getVirNo()));
                    // estimated labels until the vessel has a status other than waiting, actual labels afterwards
                    if (voyageInfo.getVesselStatus().isEmpty() || voyageInfo.getVesselStatus().equals("WAITING")) {
                        // Only the exact string "arrival" selects the arrival label, for example
                        // status "" with "arrival" gives cd_eta, and any other value such as
                        // "berth" gives cd_etb; the comparison is case-sensitive.
                        if (voyageInfo.getArrivalShowStatus().equals("arrival")) {
                            value = getResources().getString(R.string.cd_eta);
                        } else {
                            value = getResources().getString(R.string.cd_etb);
                        }
                        pair_vi_eta.setLeftText(value);
                    } else {
                        if (voyageInfo.getArrivalShowStatus().equals("arrival")) {
                            // Past the waiting state, for example with status "DEPARTURED", the
                            // labels switch to their actual forms, cd_ata or cd_atb.
                            value = getResources().getString(R.string.cd_ata);
                        } else {
                            value = getResources().getString(R.string.cd_atb);
                        }
                        pair_vi_eta.setLeftText(value);
                    }

                    // The departure label changes only for the exact status "DEPARTURED"; for
                    // every other status it keeps the text from the layout.
                    if (voyageInfo.getVesselStatus().equals("DEPARTURED")) {
                        pair_vi_etd.setLeftText(getResources().getString(R.string.cd_atd));
                    }

                    // Only the label text depends on the status; the values always come from
                    // getEta and getEtd, whichever label is shown.
                    pair_vi_eta.setRightText(withDefaultValue(voyageInfo.getEta()));
                    pair_vi_etd.setRightText(withDefaultValue(voyageInfo.getEtd()));
                    pair_vi_discharge_time.setRightText(withDefaultValue(voyageInfo.getDischargeTime()));
                    pair_vi_load_time.setRightText(withDefaultValue(voyageInfo.getLoadTime()));
                    pair_vi_origin.setRightText(withDefaultValue(voyageInfo.getOrigin()));
                    pair_vi_dest.setRightText(withDefaultValue(voyageInfo.getDestination()));
                    pair_vi_gate_in_time.setRightText(withDefaultValue(voyageInfo.getGateInTime()));
                    pair_vi_gate_out_time.setRightText(withDefaultValue(voyageInfo.getGateOutTime()));
                } catch(Exception ex) {
                    Log.e(TAG, "init(): HPH_Haulier_VoyageInfo error = " + ex.toString());
                    ex.printStackTrace();
                }

                try {
                    // A null weightment object makes the first getter throw, so none of the six
                    // rows is filled; the earlier sections are unaffected.
                    HPH_Haulier_Weightment weighment = info.getWeightment();
                    pair_wsh_custom_status.setRightText(withDefaultValue(weighment.getCustomsStatus()));
                    pair_wsh_commodity.setRightText(withDefaultValue(weighment.getCommodity()));
                    pair_wsh_weight.setRightText(withDefaultValue(weighment.getWeight()));
                    pair_wsh_weightment.setRightText(withDefaultValue(weighment.getWeightment()));
                    pair_wsh_scanning.setRightText(withDefaultValue(weighment.getScanning()));
                    pair_wsh_present_holds.setRightText(withDefaultValue(weighment.getPresentHolds()));
                } catch(Exception ex) {
                    Log.e(TAG, "init(): HPH_Haulier_Weightment error = " + ex.toString());
                    ex.printStackTrace();
                }
            }
        } catch(Exception ex) {
            Log.e(TAG, "init(): error " + ex.toString());
            ex.printStackTrace();
        }

        title.setText(getResources().getString(R.string.container_details));
        btn_back.setOnClickListener(onClickListener);
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so both become "-", while a string of spaces
     * such as " " is returned unchanged and shows as blank.
     */
    private String withDefaultValue(String value) {
        return TextUtils.isEmpty(value)?"-":value;
    }

    /**
     * Registered only on the back button in init; it sends the back-button analytics event and
     * then finishes the activity.
     */
    final private View.OnClickListener onClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Clicks from any view other than btn_back fall through the switch and do nothing.
            switch (v.getId())
            {
                case R.id.btn_back:
                    HPH_Appconfig.setga(HPH_Appconfig.ga_Haulier_Information_Container_Details, HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_back_Btn);
                    HPH_HaulierInformationContainerDetail.this.finish();
                    break;
            }
        }
    };

    /**
     * Programmatic expand-state changes are ignored, and only changes flagged as manual send
     * analytics.
     */
    final private HPH_ExpandableItem.ExpandableItemListener expandableItemListener = new HPH_ExpandableItem.ExpandableItemListener() {
        @Override
        public void onExpandStateChanged(HPH_ExpandableItem expandableItem, boolean expanded) { }

        @Override
        public void onExpandStateChangedManually(HPH_ExpandableItem expandableItem, boolean expanded) {
            String action;
            // The section ID and the new state pick the event label, for example collapsing the
            // voyage section by hand gives expanded false and sends ga_label_collapse_voyage_info,
            // while an unknown ID sends nothing.
            switch (expandableItem.getId()) {
                case R.id.expand_container_info:
                    action = expanded?HPH_Appconfig.ga_label_expand_container_info: HPH_Appconfig.ga_label_collapse_container_info;
                    HPH_Appconfig.setga(HPH_Appconfig.ga_Haulier_Information_Container_Details, HPH_Appconfig.ga_action_touch, action);
                    break;
                case R.id.expand_voyage_info:
                    action = expanded?HPH_Appconfig.ga_label_expand_voyage_info: HPH_Appconfig.ga_label_collapse_voyage_info;
                    HPH_Appconfig.setga(HPH_Appconfig.ga_Haulier_Information_Container_Details, HPH_Appconfig.ga_action_touch, action);
                    break;
                case R.id.expand_wsc:
                    action = expanded?HPH_Appconfig.ga_label_expand_weightment_info: HPH_Appconfig.ga_label_collapse_weightment_info;
                    HPH_Appconfig.setga(HPH_Appconfig.ga_Haulier_Information_Container_Details, HPH_Appconfig.ga_action_touch, action);
                    break;
            }
        }
    };
}
