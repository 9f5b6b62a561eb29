/*
 * Lists e-gate passes for one booking, whose driver, job order, booking, BL, ISO and transaction
 * keys arrive as Intent extras. onCreate inflates the layout, and initView then reads the extras
 * and sends a queryGatePass request with "%" as text_search. Later requests are sent the same way
 * by a pull-to-refresh on either swipe layout or by the filter button, which use the search box
 * text, or "%" when the box is empty. Each request carries the hptdp_token held on
 * HPH_WebserviceManager, which HPH_BuPage_HPT stores there. hph_response shows either the list
 * layout with a new HPH_GatePassAdapter or the no-data layout. It also rebuilds the list after a
 * reserve reply with error_code "200".
 */
package com.seltevex.hphstacks.buSpecific.hpt;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.seltevex.hphstacks.R;
import com.seltevex.hphstacks.manager.HPH_Appconfig;
import com.seltevex.hphstacks.manager.HPH_WebserviceInterface;
import com.seltevex.hphstacks.manager.HPH_WebserviceManager;
import com.seltevex.hphstacks.model.HPH_FragmentActivity;
import com.seltevex.hphstacks.model.HPH_Shippingjsondata;
import com.seltevex.hphstacks.model.HPH_WebserviceData;

import org.json.JSONException;
import org.json.JSONObject;

public class HPH_GatePass extends HPH_FragmentActivity implements HPH_WebserviceInterface {
    private View v_main                     = null;

    /**
     * Wraps the list. hph_response makes it visible only when the reply holds at least one gate
     * pass.
     */
    private SwipeRefreshLayout swipeLayout;
    /**
     * Shown instead of swipeLayout when the list is empty or the reply cannot be parsed. It has
     * its own refresh listener, so the user can retry from the empty screen.
     */
    private SwipeRefreshLayout noScopeLayout;
    private ListView listView;
    private Button btn_filter;
    private Button btn_delete;
    private EditText et_truck_search;
    private String driverId;
    private String fleetJobOrderId;
    private String compJobOrderId;
    private String bookCode;
    private String blNo;
    private String isoSize;
    private String isoType;
    private String tranGkey;
    /**
     * Written only by the filter button, and passed to each adapter built in hph_response.
     */
    private String textSearch;



    private static final String TAG      = "HPH_GatePass";
    private TextView title;

    @Override
    public void onResume() {
        HPH_WebserviceManager.manager().setcallback(HPH_GatePass.this, this);
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        activity = this;
        // Registered before the first request is sent from initView, so the reply reaches this
        // activity's hph_response.
        HPH_WebserviceManager.manager().setcallback(HPH_GatePass.this, this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hph_gatepassview);
        HPH_Appconfig.setga_screen(this, "e-Gate Pass");
        // initView uses findViewById, so it must run after setContentView.
        initView();
        HPH_Appconfig.setContentDescription(findViewById(R.id.view_gatepass), "view_gate_pass");
        // listView is assigned inside initView, so this line must come after it.
        HPH_Appconfig.setContentDescription(listView, "lv_gate_pass");
    }
    //Dialog Pop up
    private void showDialog(String str)
    {
        // The OK button's listener is empty because AlertDialog dismisses itself when a button is
        // pressed.
        AlertDialog.Builder builder = new AlertDialog.Builder(HPH_GatePass.this);
        builder.setMessage(str);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(
                    DialogInterface dialog, int id) {

            }});
        builder.show();
    }
    private void initView(){
        title               = (TextView) findViewById(R.id.tv_header);
        noScopeLayout       = findViewById(R.id.swipe_container_1);
        swipeLayout         = findViewById(R.id.swipe_container_2);
        et_truck_search     = findViewById(R.id.et_gatepass_search);
        btn_delete          = findViewById(R.id.search_bar_delete_icon);
        btn_filter          = findViewById(R.id.btn_gatepass_filter);
        listView            = (ListView) findViewById(R.id.gatepass_listview);
        listView.setDivider(null);

        Button btnBack      = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HPH_Appconfig.setga(HPH_Appconfig.ga_book_bl, HPH_Appconfig.ga_action_touch, "Back button");
                finish();
            }
        });
        // Each key defaults to "" when it is absent from the extras.
        Bundle extras       = getIntent().getExtras();
        driverId            = extras.getString("DRIVER_ID", "");
        fleetJobOrderId     = extras.getString("FLEET_JOB_ORDER_ID", "");
        compJobOrderId      = extras.getString("COMP_JOB_ORDER_ID", "");
        bookCode            = extras.getString("BOOK_CODE", "");
        blNo                = extras.getString("BL_NO", "");
        isoSize             = extras.getString("ISO_SIZE", "");
        isoType             = extras.getString("ISO_TYPE", "");
        tranGkey            = extras.getString("TRAN_GKEY", "");


        title.setText(getResources().getString(R.string.gate_pass)); // Header


        String drivId = driverId;
        String fjo = fleetJobOrderId;
        String cjo = compJobOrderId;
        String bok = bookCode;
        String bl = blNo;
        String iso_size = isoSize;
        String iso_Type = isoType;
        String tran_gkey = tranGkey;
        // The first load always sends "%" as text_search, whatever the search box holds.
        String text_search = "%";

        //Calling the rest api
        getGatePassList(drivId, fjo, cjo, bok, bl, iso_size, iso_Type, tran_gkey, text_search);

        //if no data is found in the gate pass list
        noScopeLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override public void onRefresh() { //reloading the adapter
                        listView.setAdapter(null);
                        String drivId = driverId;
                        String fjo = fleetJobOrderId;
                        String cjo = compJobOrderId;
                        String bok = bookCode;
                        String bl = blNo;
                        String iso_size = isoSize;
                        String iso_Type = isoType;
                        String tran_gkey = tranGkey;
                        // An empty box sends "%", and any other text is sent as typed. For
                        // example, "ABC" is sent as "ABC".
                        String text_search = et_truck_search.getText().toString().equals("") ? "%" : et_truck_search.getText().toString();

                        getGatePassList(drivId, fjo, cjo, bok, bl, iso_size, iso_Type, tran_gkey, text_search);
                    }
                });

        swipeLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override public void onRefresh() { //reloading the adapter
                        listView.setAdapter(null);
                        String drivId = driverId;
                        String fjo = fleetJobOrderId;
                        String cjo = compJobOrderId;
                        String bok = bookCode;
                        String bl = blNo;
                        String iso_size = isoSize;
                        String iso_Type = isoType;
                        String tran_gkey = tranGkey;
                        String text_search = et_truck_search.getText().toString().equals("") ? "%" : et_truck_search.getText().toString();

                        getGatePassList(drivId, fjo, cjo, bok, bl, iso_size, iso_Type, tran_gkey, text_search);
                    }
                });

        //deleting the text in the edit text
        et_truck_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires on every change, including the clearing done by the delete button.
                btn_delete.setVisibility(View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        btn_delete = findViewById(R.id.search_bar_delete_icon);
        btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setText triggers onTextChanged, which makes the icon visible again, so the icon
                // must be hidden after setText, not before.
                et_truck_search.setText("");
                btn_delete.setVisibility(View.INVISIBLE);
            }
        });

        btn_filter = findViewById(R.id.btn_gatepass_filter);
        btn_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listView.setAdapter(null);
                // Unlike the refresh gestures, the filter also stores the search text in the
                // textSearch field, so the next adapter receives it.
                textSearch = et_truck_search.getText().toString().equals("") ? "%" : et_truck_search.getText().toString();
                getGatePassList(driverId, fleetJobOrderId, compJobOrderId, bookCode, blNo, isoSize, isoType, tranGkey, textSearch);
            }
        });

    }

    private void getGatePassList(String driverId, String fleetJobOrderId, String compJobOrderId, String bookCode,
                                 String blNo, String isoSize, String isoType, String tranGkey, String textSearch){

        // The endpoint is chosen the same way as the token request: "hpt_uat" picks the esuat
        // path, and any other value keeps the first URL.
        SharedPreferences sp = HPH_Appconfig.getSp(getApplicationContext());
        String bu_value = sp.getString(HPH_Appconfig.bu_key, "");
        HPH_WebserviceData hptdp_request = new HPH_WebserviceData();
        hptdp_request.id = HPH_Appconfig.id_gatepass_check;
        hptdp_request.url="https://online.gateway.example/hptpcs/api/dp/documents/eGatePassService/v1";
        if(bu_value != null){
            if(bu_value.equals("hpt_uat")){
                hptdp_request.url="https://online.gateway.example/hptpcs/esuat/api/dp/documents/eGatePassService/v1";
            }
        }
        // The token is read from the manager each time a request is built, so every request
        // carries the value stored there at that moment.
        hptdp_request.request_json = getJSONObject_gatepass("queryGatePass", HPH_WebserviceManager.manager().hptdp_token,driverId, fleetJobOrderId, compJobOrderId, bookCode, blNo, isoSize, isoType, tranGkey, textSearch);
        HPH_WebserviceManager.manager().hph_request_hptdp(hptdp_request);
    }
    /**
     * Copies each argument under its own key. For ("queryGatePass", t, "D1", …, "%") the body
     * holds service_name "queryGatePass", token t, driver_id "D1" and text_search "%".
     */
    public static JSONObject getJSONObject_gatepass(String service_name, String token, String driver_id, String fleet_job_order_id, String comp_job_order_id, String book_code, String bl_no, String iso_size, String iso_type, String tran_gkey, String text_search) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("service_name", service_name);
            obj.put("token", token);
            obj.put("driver_id", driver_id);
            obj.put("fleet_job_order_id", fleet_job_order_id);
            obj.put("comp_job_order_id", comp_job_order_id);
            obj.put("book_code", book_code);
            obj.put("bl_no", bl_no);
            obj.put("iso_size", iso_size);
            obj.put("iso_type", iso_type);
            obj.put("tran_gkey", tran_gkey);
            obj.put("text_search", text_search);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    @Override
    public void hph_response(HPH_WebserviceData data) {
        // Both refresh spinners are stopped and re-enabled before dispatching, for every reply
        // including failures, so no indicator is left spinning.
        swipeLayout.setRefreshing(false);
        swipeLayout.setEnabled(true);
        noScopeLayout.setRefreshing(false);
        noScopeLayout.setEnabled(true);

        if(data.success && data.id == HPH_Appconfig.id_gatepass_check)
        {
            Log.d(TAG, "Get JSON response: "+data.json.toString());

            try {
                JSONObject dataObject = new JSONObject(data.json.toString());
                // A missing gatepass_list throws and goes to the catch. That catch toasts
                // error_msg and shows the no-data layout; if error_msg is also missing, only the
                // stack trace is printed and the layouts stay as they were.
                HPH_Shippingjsondata list = new HPH_Shippingjsondata(dataObject.getJSONArray("gatepass_list"));

                //check if there is a data
                if(list.getlength() > 0){
                    noScopeLayout.setVisibility(View.INVISIBLE);
                    swipeLayout.setVisibility(View.VISIBLE);
                    HPH_GatePassAdapter listadapter = new HPH_GatePassAdapter(this, driverId, textSearch, list);
                    listView.setAdapter(listadapter);
                }else{
                    //this will show you the no data screen
                    noScopeLayout.setVisibility(View.VISIBLE);
                    swipeLayout.setVisibility(View.INVISIBLE);
                }

            } catch (Exception e) {
                e.printStackTrace();

                try {
                    String error_message = data.json.getString("error_msg");
                    Toast.makeText(activity, error_message, Toast.LENGTH_SHORT).show();
                    noScopeLayout.setVisibility(View.VISIBLE);
                    swipeLayout.setVisibility(View.INVISIBLE);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

            }
        }



        else if(data.success && data.id == HPH_Appconfig.id_gatepass_reserve)
        {

            Log.d(TAG, "Get JSON response: "+data.json.toString());

            try {
                // refresh the data in the listview
                JSONObject dataObject = new JSONObject(data.json.toString());
                String errorCode = data.json.getString("error_code");
                String errorMsg = data.json.getString("error_msg");

                // The list is rebuilt only for "200". The error_msg toast below is shown in both
                // cases, so the server's message reports either success or failure.
                if(errorCode.equals("200")){
                    HPH_Shippingjsondata list = new HPH_Shippingjsondata(dataObject.getJSONArray("gatepass_list"));
                    HPH_GatePassAdapter listadapter = new HPH_GatePassAdapter(this, driverId, textSearch,list);
                    listView.setAdapter(listadapter);

                }

                Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show();

            } catch (Exception e) {
                e.printStackTrace();

                try {
                    String error_message = data.json.getString("error_msg");
                    Toast.makeText(activity, error_message, Toast.LENGTH_SHORT).show();
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

            }
        }

        else if (data.success && data.id == HPH_Appconfig.id_notifications_list) {
            Log.v("hph_request2","hph_request"+data.json.toString());
            try {
                Log.d("Shipping","Get notification list success");
                HPH_Appconfig.set_notifications_list(data.json);
                HPH_Appconfig.set_count(this);
            }catch (Exception e) {
                e.printStackTrace();
            }
        }

        else{

            // Reached by any failed reply and by successful replies with an unhandled id, and
            // shown as a blocking dialog.
            showDialog(getResources().getString(R.string.connection_error));

        }
    }
}
