/*
 * Shows the HPT business-unit page and decides whether its e-gate pass button may open the booking
 * screen. Each onCreateView registers the fragment as the web service callback and requests the
 * current user's record. hph_response then chains the replies: the user reply supplies a driver
 * id, which is sent in a token request, and the token reply stores the access token on the shared
 * manager. The field msg carries the outcome to the button, which opens HPH_BookBl when msg is
 * empty and otherwise shows msg as a toast.
 */
package com.seltevex.hphstacks.buSpecific.hpt;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTabHost;

import com.seltevex.hphstacks.R;
import com.seltevex.hphstacks.manager.HPH_Appconfig;
import com.seltevex.hphstacks.manager.HPH_WebserviceInterface;
import com.seltevex.hphstacks.manager.HPH_WebserviceManager;
import com.seltevex.hphstacks.model.HPH_Fragment;
import com.seltevex.hphstacks.model.HPH_WebserviceData;

import org.json.JSONException;
import org.json.JSONObject;

public class HPH_BuPage_HPT extends HPH_Fragment implements HPH_WebserviceInterface{
    /**
     * The inflated layout is kept across onCreateView calls and reused instead of being inflated
     * again.
     */
    private View v_main            = null;
    private Activity activity      = null;
    /**
     * Holds the text the gate pass button shows. hph_response sets it back to "" on a token reply
     * with error_code "200" and fills it on every other outcome.
     */
    private String msg             = "";
    private RelativeLayout rl_e_gate_pass;
    private static final String TAG      = "HPH_BuPage_HPT";
    private FragmentTabHost mTabHost;

    private String driverId;

    private TextView title;


    @Override
    public void onResume() {
        // Registers again on resume, so the manager's callback points back here after another
        // screen, such as HPH_GatePass, has set its own.
        HPH_WebserviceManager.manager().setcallback(getActivity(), this);
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        fragment = this;
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        HPH_WebserviceManager.manager().setcallback(getActivity(), this);
        HPH_Appconfig.setga_screen(getActivity(), "bu_page_hpt");
        // A View can have only one parent, and returning a view that is still attached would throw
        // IllegalStateException, so the reused view is detached first.
        if(v_main != null) {
            ViewGroup parent = (ViewGroup) v_main.getParent();
            if(parent != null)
                parent.removeView(v_main);
        }

        if(v_main == null) {
            activity = getActivity();
            v_main = inflater.inflate(R.layout.hph_hpt_templateview, container, false);
        }

        // initView runs on every onCreateView, so each return to this page sends a new user read
        // and resets the button listener.
        initView();
        HPH_Appconfig.setContentDescription(v_main, "view_bu_page_hpt");

        return v_main;
    }

    private void initView(){
        // The tab host and header are looked up in the hosting activity's layout, not in v_main.
        mTabHost            = (FragmentTabHost)getActivity().findViewById(android.R.id.tabhost);

        title               = (TextView) getActivity().findViewById(R.id.tv_header);
        title.setText(getResources().getString(R.string.more_title));
        // Starts the reply chain; the answer reaches hph_response with id_user_read.
        HPH_WebserviceManager.manager().getuser_read(HPH_Appconfig.getuserid(getActivity()));

        rl_e_gate_pass      = (RelativeLayout) v_main.findViewById(R.id.e_gate_pass_btn);

        rl_e_gate_pass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(msg == "") {
                    Intent gatepassView = new Intent(getActivity(), HPH_BookBl.class);
                    startActivity(gatepassView);
                }else{
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }




    /**
     * Builds the token request body. For ("HPTDP", "D1", "") it yields
     * {"system_id":"HPTDP","user_id":"D1","user_pass":""}. A JSONException is only printed, and
     * the object built so far is returned.
     */
    public static JSONObject getJSONObject_hptdp_access(String system_id, String user_id, String user_password) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("system_id", system_id);
            obj.put("user_id", user_id);
            obj.put("user_pass", user_password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }
    @Override
    public void hph_response(HPH_WebserviceData data) {
        // Replies are routed by success and data.id. Failed replies, and successful ones with an
        // unhandled id, fall through to the last branch.
        if(data.success && data.id == HPH_Appconfig.id_user_read)
        {
            try {
                JSONObject json_data = data.json.getJSONObject("data");
                Log.d(TAG, "Get JSON response = "+data.json.toString());
                // A missing data, user or driver_id key throws, and the catch below turns that
                // into the connection error message.
                driverId = json_data.getJSONObject("user").getString("driver_id");

                SharedPreferences sp = HPH_Appconfig.getSp(getContext());
                // The bu_key preference selects the endpoint. "hpt_uat" switches to the esuat
                // path; any other value, including the "" default, keeps the first URL.
                String bu_value = sp.getString(HPH_Appconfig.bu_key, "");

                HPH_WebserviceData hptdp_request = new HPH_WebserviceData();

                hptdp_request.id = HPH_Appconfig.id_hptdp_auth;

                hptdp_request.url="https://online.gateway.example/hptpcs/api/dp/documents/token/v1";
                if(bu_value != null){
                    if(bu_value.equals("hpt_uat")){
                        hptdp_request.url="https://online.gateway.example/hptpcs/esuat/api/dp/documents/token/v1";
                    }
                }

                hptdp_request.request_json = getJSONObject_hptdp_access("HPTDP", driverId, "");
                //request to authentication
                HPH_WebserviceManager.manager().hph_request_hptdp_auth(hptdp_request);

            }catch (Exception e) {
                e.printStackTrace();
                msg = getResources().getString(R.string.connection_error);
            }
        }
        else if(data.success && data.id == HPH_Appconfig.id_hptdp_auth){
            Log.d(TAG, "Get JSON Response = "+data.json.toString());
            try {
                // error_code is compared as the string "200". On success the token is stored on
                // the manager singleton, where HPH_GatePass reads it when building its requests.
                String errCode = data.json.getString("error_code");
                String errMsg = data.json.getString("error_msg");
                if(errCode.equals("200")){
                    HPH_WebserviceManager.manager().hptdp_token = data.json.getString("access_token");
                    msg = "";
                }
                else{
                    msg = errMsg;
                }

            }catch (Exception e){
                e.printStackTrace();
                msg = getResources().getString(R.string.connection_error);
            }
        }
        else if (data.success && data.id == HPH_Appconfig.id_notifications_list) {
            Log.v("hph_request2","hph_request"+data.json.toString());
            try {
                Log.d("Shipping","Get notification list success");
                HPH_Appconfig.set_notifications_list(data.json);
                HPH_Appconfig.set_count(getActivity());
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
        else
        {
            // Sets msg, so the next button tap shows the connection error instead of opening the
            // booking screen.
            msg = getResources().getString(R.string.connection_error);;

        }

    }
}
