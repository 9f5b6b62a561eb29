/*
 * Fragment that lists EIR entries for the current user id, fetched from a web service, and opens
 * HPH_EIRDetail for a chosen entry. initView wires the list, the swipe refresh and the empty-state
 * layout, then calls getEIRList. Its reply comes back through hph_response, because the fragment
 * registers itself with the shared HPH_WebserviceManager in onCreateView and onResume.
 * check_payload runs on view creation and on each resume, and opens a detail screen for an id
 * carried in the activity's launch extras. A flag in HPH_Appconfig, which HPH_EIRDetail also
 * reads, makes onResume switch the tab host to tab 16 once.
 */
package com.seltevex.hphstacks;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTabHost;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.seltevex.hphstacks.adapter.HPH_EIRAdapter;
import com.seltevex.hphstacks.manager.HPH_Appconfig;
import com.seltevex.hphstacks.manager.HPH_WebserviceInterface;
import com.seltevex.hphstacks.manager.HPH_WebserviceManager;
import com.seltevex.hphstacks.model.HPH_Fragment;
import com.seltevex.hphstacks.model.HPH_Shippingjsondata;
import com.seltevex.hphstacks.model.HPH_WebserviceData;

import org.json.JSONException;
import org.json.JSONObject;

public class HPH_EIR extends HPH_Fragment implements HPH_WebserviceInterface{
    private static final String TAG ="HPH_EIR";

    private View v_main = null;
    private TextView title;
    private Activity activity = null;

    private FragmentTabHost mTabHost;
    private SwipeRefreshLayout swipeLayout;
    private ListView listView;
    private RelativeLayout noScopeLayout;
    private TextView tx_eir_status_title;

    @Override
    public void onResume() {
        HPH_WebserviceManager.manager().setcallback(getActivity(), this);
        super.onResume();
        check_payload();
        // The flag is cleared before switching tabs, so the switch happens once per setting. Any
        // exception from setCurrentTab, for example with no tab host, is swallowed.
        if(HPH_Appconfig._eir_detail_email_success)
        {
            try{
                HPH_Appconfig._eir_detail_email_success = false;
                mTabHost.setCurrentTab(16);
            }
            catch (Exception E){}
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The inherited fragment field is assigned before the base onCreate runs.
        this.fragment=this;
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        HPH_WebserviceManager.manager().setcallback(getActivity(), this);
        HPH_Appconfig.setga_screen(getActivity(), "EIR");

        // When the view is created again, the previous root is detached from its old parent before
        // a new one is inflated in its place.
        if (v_main != null) {
            ViewGroup parent = (ViewGroup) v_main.getParent();
            if (parent != null)
                parent.removeView(v_main);
        }

        activity = getActivity();
        v_main = inflater.inflate(R.layout.hph_eirview, container, false);
        initView();
        check_payload();

        HPH_Appconfig.setContentDescription(v_main, "view_eir");
        HPH_Appconfig.setContentDescription(listView, "lv_eir");
        return v_main;

    }

    private void showDialog(String message)
    {
        AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        builder.setMessage(message);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Do nothing
            }
        });
        builder.show();
    }

    private void initView()
    {
        // The tab host and the header belong to the hosting activity, not to this fragment's view,
        // so they are looked up through getActivity.
        mTabHost = (FragmentTabHost) getActivity().findViewById(android.R.id.tabhost);
        // init header
        title = (TextView) getActivity().findViewById(R.id.tv_header);
        title.setText(getResources().getString(R.string.eir));

        listView = (ListView) v_main.findViewById(R.id.eir_listview);
        listView.setDivider(null);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                HPH_Appconfig.setga(HPH_Appconfig.ga_eir,HPH_Appconfig.ga_action_touch,"Select EIR item");
                // Position 0 opens nothing, and adapter rows are one behind list positions:
                // tapping position 3 reads the visit id, date and name from adapter entry 2.
                if(i != 0) {
                    int into = i - 1;
                    Bundle bundle = new Bundle();
                    HPH_EIRAdapter eir_adapter = (HPH_EIRAdapter) listView.getAdapter();
                    bundle.putString("visit_id",eir_adapter.getVisitID(into));
                    bundle.putString("visit_date",((HPH_EIRAdapter) listView.getAdapter()).getVisitDate(into));
                    bundle.putString("visit_display_name",((HPH_EIRAdapter) listView.getAdapter()).getDisplayName(into));

                    startActivity(new Intent(getActivity(), HPH_EIRDetail.class).putExtras(bundle));
                }
            }
        });

        // Swipe refresh
        swipeLayout = (SwipeRefreshLayout) v_main.findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing the adapter empties the list while the new request is in flight.
                // hph_response sets a new adapter only if the reply has entries.
                listView.setAdapter(null);
                getEIRList();
            }
        });
        // Pull-to-refresh stays off until the first reply arrives. hph_response turns it on
        // whether that reply succeeded or not.
        swipeLayout.setEnabled(false);

        noScopeLayout = (RelativeLayout)v_main.findViewById(R.id.no_eir_scope);
        tx_eir_status_title = (TextView)v_main.findViewById(R.id.eir_status_title);

        getEIRList();
    }
    /**
     * Returns at once while HPH_Appconfig.isPushRecommendChecking is set, which leaves the extras
     * untouched so a later call can still handle them.
     */
    private void check_payload(){
        // Check is there any payload or not
        if(HPH_Appconfig.isPushRecommendChecking){
            Log.d("push_test","HPH_EIR : check_payload() : return");
            Log.d("app_version_check","HPH_EIR : check_payload() : return");
            return;
        }
        Bundle b = getActivity().getIntent().getExtras();
        // Replacing the intent consumes the extras. A later call, such as the one from onResume
        // after onCreateView, finds no extras and opens nothing.
        getActivity().setIntent(new Intent());
        if(b != null)
        {
            final Bundle bundle = new Bundle();
            bundle.putString("visit_id",b.getString("controller_id"));
            Log.d(TAG,"Get type id = "+b.getString("controller_id") );
            // The detail screen opens after HPH_Appconfig.payload_delay, and only if the fragment
            // is still attached by then. The payload's "controller_id" is passed on as the visit
            // id.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isAdded()) return;
                    startActivity(new Intent(getActivity(), HPH_EIRDetail.class).putExtras(bundle));
                }
            }, HPH_Appconfig.payload_delay);

        }
    }

    private void getEIRList()
    {
        // The request body is built from the stored user id and tagged with id_eir_check, which is
        // how hph_response recognises the reply.
        String _s_id = HPH_Appconfig.getuserid(activity);
        HPH_WebserviceData cc = new HPH_WebserviceData();
        cc.id = HPH_Appconfig.id_eir_check;
        cc.url = HPH_Appconfig.url_eir_check;
        cc.request_json =  HPH_WebserviceManager.getJSONObject_copinoAccess(_s_id);
        HPH_WebserviceManager.manager().hph_request_other(cc);
    }

    @Override
    public void hph_response(HPH_WebserviceData data) {
        // Every reply, including errors and notification lists, stops the refresh spinner and
        // enables pull-to-refresh.
        swipeLayout.setRefreshing(false);
        swipeLayout.setEnabled(true);

        if(data.success && data.id == HPH_Appconfig.id_eir_check) {
            Log.d(TAG,"Response eir: "+data.json.toString());
            try {
                JSONObject data_json = data.json.getJSONObject("data");
                // Throws when the response carries no success message
                data_json.getString("message");
                try{
                    HPH_Shippingjsondata data_adapter = new HPH_Shippingjsondata(data.json.getJSONObject("data").getJSONArray("eirs"));
                    // With entries, the list gets a new adapter and the empty-state layout is
                    // hidden. With none, the layout is shown and the list keeps whatever adapter
                    // it had, which after a refresh is none.
                    if(data_adapter.getlength() > 0)
                    {
                        noScopeLayout.setVisibility(View.INVISIBLE);
                        listView.setAdapter(new HPH_EIRAdapter(getActivity(), data_adapter));
                    }
                    else{
                        noScopeLayout.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    // A missing or malformed "eirs" array shows a connection error and leaves the
                    // empty-state layout unchanged.
                    e.printStackTrace();
                    showDialog(getResources().getString(R.string.connection_error));
                }
            } catch (Exception e) {
                // Reached when "data" or its "message" is missing. If "error.message" is also
                // missing, the connection error is shown.
                e.printStackTrace();
                try{
                    JSONObject data_json = data.json.getJSONObject("error");
                    // Show Dialog
                    showDialog(data_json.getString("message"));
                    noScopeLayout.setVisibility(View.VISIBLE);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    showDialog(getResources().getString(R.string.connection_error));
                }

            }
        }
        else if(data.success && data.id == HPH_Appconfig.id_notifications_list) {
            // Replies to a notification-list request are also routed here. They are stored in
            // HPH_Appconfig and set_count is called, with no dialog shown; failures are only
            // logged.
            Log.v("hph_request2","hph_request" + data.json.toString());

            try {
                Log.d("Shipping", "Get notification list success");
                HPH_Appconfig.set_notifications_list(data.json);
                HPH_Appconfig.set_count(getActivity());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else{
            // Show Alert
            String msg = getResources().getString(R.string.connection_error);
            // Any failed reply, or a successful one with another id, shows the connection error.
            showDialog(msg);
        }
    }

}
