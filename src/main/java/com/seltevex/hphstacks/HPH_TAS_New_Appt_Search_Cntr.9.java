package com.seltevex.hphstacks;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import com.seltevex.hphstacks.entity.tas.TasShippingCode;
import com.seltevex.hphstacks.manager.HPH_Appconfig;
import com.seltevex.hphstacks.manager.HPH_WebserviceInterface;
import com.seltevex.hphstacks.model.HPH_FragmentActivity;

import java.io.Serializable;
import java.util.List;

public class HPH_TAS_New_Appt_Search_Cntr extends HPH_FragmentActivity
        implements HPH_WebserviceInterface {

    private List<TasShippingCode> listRefShippingCodes;
    private boolean enterFromTruckManifest;

    /**
     * Opens the shipping line chooser, passing the shipping codes and related flags
     * to the next screen.
     */
    private void showChooseShippingLine() {
        Log.d("New_Appt_Search_Cntr", "showChooseShippingLine(): entry");
        // Without shipping codes nothing is opened, and the null case is only logged.
        if (listRefShippingCodes != null) {
            // This relaunches this same activity class, so the chooser request is carried only by
            // the extras below.
            Intent intent = new Intent(activity, HPH_TAS_New_Appt_Search_Cntr.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean(HPH_Appconfig.tas_new_appointment_select_shipping_code, true);
            // The cast fails at runtime with a ClassCastException if the list's concrete type is
            // not Serializable.
            bundle.putSerializable("shipping_codes", (Serializable) listRefShippingCodes);
            bundle.putBoolean( "key_is_from_truck_manifest", enterFromTruckManifest );
            bundle.putString( HPH_Appconfig.ga_back_btn_category_key, HPH_Appconfig.ga_cate_new_tas_appt );
            bundle.putString( HPH_Appconfig.ga_back_btn_label_key, HPH_Appconfig.ga_label_back_to_container_search_detail );
            startActivityForResult(intent.putExtras(bundle), HPH_Appconfig.id_act_back_finish);
        } else {
            Log.e("New_Appt_Search_Cntr", "showChooseShippingLine(): cv_et_owner_or_shipping_line: listRefShippingCodes is null");
        }
    }
}
