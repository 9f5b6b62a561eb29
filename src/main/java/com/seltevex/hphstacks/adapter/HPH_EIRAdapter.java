/*
 * Shows visit records as a list whose first row is a summary card and whose remaining rows each
 * show one visit. getCount adds one to the record count, getItemViewType marks position 0 as type
 * 0 and every other position as type 1, and getView inflates and fills the matching layout. List
 * rows read record position-1. The constructor reads the visit-id display preference once, and
 * each list row passes it to handleHideShowFlag to decide whether the visit-id row is shown.
 * getVisitID, getVisitDate and getDisplayName read fields by record index.
 */
package com.seltevex.hphstacks.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltevex.hphstacks.R;
import com.seltevex.hphstacks.manager.HPH_Appconfig;
import com.seltevex.hphstacks.model.HPH_Shippingjsondata;

public class HPH_EIRAdapter extends BaseAdapter {
    private static final String TAG = "HPH_EIRAdapter";
    private Activity activity;
    private HPH_Shippingjsondata jsonData;
    private LayoutInflater inflater ;
    /**
     * Read only in the constructor, so a later change to the preference takes effect only in a
     * newly built adapter.
     */
    private String fld_visit_id;

    public HPH_EIRAdapter(Activity a, HPH_Shippingjsondata d) {
        this.activity = a;
        this.jsonData =d;
        this.inflater = (LayoutInflater)activity.getLayoutInflater();

        fld_visit_id = HPH_Appconfig.getDisplayPreferences(activity, HPH_Appconfig.fld_visit_id);
        Log.d(TAG, String.format("HPH_EIRAdapter ： fld_visit_id = %s", fld_visit_id));
    }

    /**
     * Takes a record index, not a list position; because of the summary row, list position p
     * corresponds to record p-1.
     */
    public String getVisitID(int i) {
        return jsonData.getjson(i, "visit_id");
    }
    public String getVisitDate(int i) {
        return jsonData.getjson(i, "visit_date");
    }
    public String getDisplayName(int i) {
        return jsonData.getjson(i, "visit_display_name");
    }

    /**
     * The extra position holds the summary card: three records give four positions, 0 to 3.
     */
    @Override
    public int getCount() { return jsonData.getlength()+1;	}

    @Override
    public Object getItem(int position) { return null; }

    @Override
    public long getItemId(int position) { return position; }

    @Override
    public int getItemViewType(int position) {
        // Together with getViewTypeCount returning 2, this lets the ListView hand back a recycled
        // row only to a position of the same type, so getView finds the layout it expects.
        return (position == 0) ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() { return 2; }

    @Override
    public View getView(int position, View convertView,ViewGroup parent) {
        View vi = convertView;
        int viewType = getItemViewType(position);

        if(vi==null){
            if(viewType == 0) {
                vi = inflater.inflate(R.layout.hph_eir_firstlistitem, null);
            } else {
                vi = inflater.inflate(R.layout.hph_eir_listitem, null);
            }
        }

        if(viewType == 0) {
            final TextView lastVisitTime =  vi.findViewById(R.id.last_visit_time);
            final TextView lastVisitDate =  vi.findViewById(R.id.last_visit_date);
            final TextView licensePlate =  vi.findViewById(R.id.eir_licence_plate);

            // The summary reads record 0 at position 0. List row 1 also reads record 0 through
            // position-1, so both show the first record's data.
            lastVisitTime.setText(jsonData.getjson(position, "visit_time") );
            lastVisitDate.setText(jsonData.getjson(position, "visit_date") );
            licensePlate.setText(jsonData.getjson(position, "tractor_no") );

            HPH_Appconfig.setContentDescription(lastVisitTime, "tv_circle_last_gate_in_time");
            HPH_Appconfig.setContentDescription(lastVisitDate, "tv_circle_last_gate_in_date");
            HPH_Appconfig.setContentDescription(licensePlate, "tv_circle_license_plate");
        } else {
            final LinearLayout ll_visit_id_row = (LinearLayout) vi.findViewById(R.id.ll_visit_id_row);
            final TextView eirVisitIdTitle = vi.findViewById(R.id.eir_visit_id_title);
            final TextView eirGateInTimeTitle = vi.findViewById(R.id.eir_gate_in_time_title);

            final TextView eirVisitID = vi.findViewById(R.id.eir_visit_id);
            final TextView eirVisitDateTime = vi.findViewById(R.id.eir_visit_date_time);
            final TextView eirLicencePlate = vi.findViewById(R.id.eir_licence_plate);

            // item update
            eirVisitIdTitle.setText(eirVisitIdTitle.getText().toString().toUpperCase());
            // Uppercasing on every bind is harmless on a recycled row, because uppercasing text
            // that is already uppercase leaves it unchanged.
            eirGateInTimeTitle.setText(eirGateInTimeTitle.getText().toString().toUpperCase());
            // Position p maps to record p-1: position 1 reads record 0, and position 3 reads
            // record 2.
            String eirVisitId = jsonData.getjson(position-1, "visit_id");
            // Runs on every bind because a recycled row may still carry the visibility chosen for
            // another visit.
            handleHideShowFlag(fld_visit_id, ll_visit_id_row,eirVisitId);
            eirVisitID.setText( eirVisitId );
            // Time and date are joined with a dash, e.g. 08:30 and a date D give "08:30 - D".
            eirVisitDateTime.setText( String.format("%s - %s", jsonData.getjson(position-1, "visit_time"), jsonData.getjson(position-1, "visit_date") )  );
            eirLicencePlate.setText(jsonData.getjson(position-1, "tractor_no"));

            // The row label combines a prefix with the visit id, e.g. visit_id V100 gives
            // eir;V100.
            HPH_Appconfig.setContentDescription(vi, String.format("eir;%s", eirVisitId));
            HPH_Appconfig.setContentDescription(eirVisitID, "tv_visit_id");
            HPH_Appconfig.setContentDescription(eirLicencePlate, "tv_license_plate");
            HPH_Appconfig.setContentDescription(eirVisitDateTime, "tv_visit_date_time");
        }
        return vi;
    }

    /**
     * Checks the flags in order: hide, then show, then show only when not empty. A value that
     * matches none of them shows the row. Under the third flag, a null or empty visit id hides the
     * row, because TextUtils.isEmpty treats both as empty. Any exception is swallowed and the
     * view's visibility stays as it was, which on a recycled row may be the previous visit's
     * setting.
     */
    private void handleHideShowFlag(String fldValue, View handleView, String dataValue) {
        try {
            if(HPH_Appconfig.isEirFlagHide(fldValue)) {
                handleView.setVisibility(View.GONE);
            } else if(HPH_Appconfig.isEirFlagShow(fldValue)) {
                handleView.setVisibility(View.VISIBLE);
            } else if(HPH_Appconfig.isEirFlagShowOnlyNotEmpty(fldValue)) {
                if(TextUtils.isEmpty(dataValue)) {
                    handleView.setVisibility(View.GONE);
                } else {
                    handleView.setVisibility(View.VISIBLE);
                }
            } else {
                handleView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            // skip
        }
    }
}
