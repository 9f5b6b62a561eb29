/*
 * Shows the vessel productivity list for the line code passed in the launching intent. The
 * activity registers itself as the web service callback in onCreate and again in onResume.
 * initView then wires the back button, list, placeholder and pull-to-refresh, and sends the first
 * request. Every reply comes back through hph_response, which tells apart the productivity reply
 * and the notification-list reply by response id. Pull-to-refresh stays disabled until that first
 * reply arrives, so only one request is in flight at start.
 */
package com.seltevex.hphstacks;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTabHost;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.seltevex.hphstacks.adapter.HPH_VesselProductivityAdapter;
import com.seltevex.hphstacks.manager.HPH_Appconfig;
import com.seltevex.hphstacks.manager.HPH_WebserviceInterface;
import com.seltevex.hphstacks.manager.HPH_WebserviceManager;
import com.seltevex.hphstacks.model.HPH_FragmentActivity;
import com.seltevex.hphstacks.model.HPH_WebserviceData;

import org.json.JSONArray;
import org.json.JSONException;

public class HPH_VesselProductivity_Detail extends HPH_FragmentActivity implements HPH_WebserviceInterface {

    private static final String TAG = "VesselProductivity";
    private View v_main = null;
    private Activity activity = null;
    private TextView title, tx_last_update_time, tx_update_datetime;
    private Button btn_back;
    private ListView vpListView;
    private RelativeLayout noScopeLayout;
    /**
     * Read from the "line_code" intent extra; if the extras bundle is missing the exception is
     * caught and this stays null, and the null is still passed into the request JSON.
     */
    String line_code;

    private FragmentTabHost mTabHost;

    private SwipeRefreshLayout swipeLayout;

    @Override
    public void onResume() {
        // Other screens in the app call setcallback on the same shared manager, so this screen
        // claims the callback again every time it returns to the foreground.
        HPH_WebserviceManager.manager().setcallback(this, this);
        super.onResume();
    }

    @Override
    public void onCreate(Bundle paramBundle) {

        activity = this;
        // Registered before initView sends the first request, so that reply is delivered to
        // hph_response here.
        HPH_WebserviceManager.manager().setcallback(this, this);
        super.onCreate(paramBundle);
        HPH_Appconfig.setga_screen(this, "Vessel Operations");

        setContentView(R.layout.hph_vesselproductivity_view);

        try {
            line_code = getIntent().getExtras().getString("line_code");
        } catch (Exception e) {
            e.printStackTrace();
        }

        initView();
    }


    /**
     * Plain message dialog; the OK handler does nothing beyond the default dismiss.
     */
    private void showDialog(String mstring) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(mstring);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                return;
            }
        });
        builder.show();
    }


    private void initView() {

        btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mTabHost = findViewById(android.R.id.tabhost);

        title = findViewById(R.id.tv_header);
        title.setText(getResources().getString(R.string.vessel_productivity));

        vpListView = findViewById(R.id.vp_listview);
        vpListView.setDivider(null);
        // The list starts with no adapter and stays empty until a non-empty reply arrives.
        vpListView.setAdapter(null);
        noScopeLayout = findViewById(R.id.no_vp_scope);


        swipeLayout = findViewById(R.id.swipe_container);
        // Pull-to-refresh empties the list and re-sends the same request; hph_response later stops
        // the spinner.
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                vpListView.setAdapter(null);
                getVesselProductivityDetail();
            }
        });

        // enabled again once the first response has arrived
        swipeLayout.setEnabled(false);

        getVesselProductivityDetail();

        HPH_Appconfig.setContentDescription(vpListView, "lv_vessel_operations");
    }

    /**
     * Sends the user id and line_code asynchronously; the reply is matched in hph_response by
     * id_vesselproductivity_check.
     */
    private void getVesselProductivityDetail() {
        String user_id = HPH_Appconfig.getuserid(activity);

        HPH_WebserviceData request = new HPH_WebserviceData();
        request.id = HPH_Appconfig.id_vesselproductivity_check;
        request.url = HPH_Appconfig.url_vesselproductivity_check;
        request.request_json = HPH_WebserviceManager.getJSONObject_vesselOperationsCheck(user_id, line_code);

        HPH_WebserviceManager.manager().hph_request_other(request);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, Intent data) {

        Log.d("noti_check", "detail : onActivityResult() : requestCode = " + requestCode + ", resultCode = " + resultCode);

        // Acts only when a child screen started with the notification request code returns
        // RESULT_OK with click_noti_btn set. In that case the same flag is passed up to this
        // screen's caller and this screen closes. onBackPressed is only logged, and any exception,
        // such as a null data intent, is swallowed.
        try {
            if (requestCode == HPH_Appconfig.activity_request_code_noti && resultCode == Activity.RESULT_OK) {

                boolean onBackPressed = data.getBooleanExtra("onBackPressed", false);
                boolean click_noti_btn = data.getBooleanExtra("click_noti_btn", false);

                Log.d("noti_check", "detail : onActivityResult() : onBackPressed = " + onBackPressed);
                Log.d("noti_check", "detail : onActivityResult() : click_noti_btn = " + click_noti_btn);

                if (click_noti_btn) {
                    Intent intent = new Intent();
                    intent.putExtra("click_noti_btn", true);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }

            }
        } catch (Exception e) {

        }

    }


    @Override
    public void hph_response(HPH_WebserviceData response) {

        // Runs for every reply, whatever its id or outcome, so the spinner never stays stuck after
        // a request finishes.
        swipeLayout.setRefreshing(false);
        swipeLayout.setEnabled(true);

        if (response.success && response.id == HPH_Appconfig.id_vesselproductivity_check) {

            Log.d(TAG, "Response vessel productivity: " + response.json.toString());

            try {
                JSONArray vessel_productivity = response.json.getJSONObject("data").getJSONArray("vessel_productivity");
                // The adapter receives the whole response, not just this array. An empty array
                // only shows the placeholder and leaves the list as it was, which is empty after a
                // refresh.
                if (vessel_productivity.length() > 0) {
                    noScopeLayout.setVisibility(View.INVISIBLE);
                    vpListView.setAdapter(new HPH_VesselProductivityAdapter(this, response, this));
                } else {
                    noScopeLayout.setVisibility(View.VISIBLE);
                }

            } catch (Exception e) {
                e.printStackTrace();

                // Reached when data or vessel_productivity is missing. In that case the server's
                // error.message is shown instead; if that is also absent, nothing is shown.
                try {
                    showDialog(response.json.getJSONObject("error").getString("message"));
                    noScopeLayout.setVisibility(View.VISIBLE);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }

            }

        } else if (response.success && response.id == HPH_Appconfig.id_notifications_list) {

            Log.v("hph_request2", "hph_request" + response.json.toString());

            try {

                Log.d("Shipping", "Get notification list success");

                // Stores the notification list and refreshes the badge count for this activity.
                HPH_Appconfig.set_notifications_list(response.json);
                HPH_Appconfig.set_count(HPH_VesselProductivity_Detail.this);

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            // Any other case, a failed request or a success carrying another id, shows the generic
            // connection error.
            showDialog(getResources().getString(R.string.connection_error));
        }
    }

}
