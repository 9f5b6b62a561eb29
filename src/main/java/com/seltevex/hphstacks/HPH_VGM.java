/*
 * Shows the verified gross mass details of one container. onCreate reads the container number,
 * container id and a type flag from the launching intent, then sends a request to one of two
 * endpoints chosen by that flag. The reply comes back through hph_response, which fills the text
 * views from the reply's "data" object or shows the server's error message in the no-data panel.
 * The back and notification buttons both end the screen with RESULT_OK, each setting a different
 * boolean extra so the caller can tell which one was pressed.
 */
package com.seltevex.hphstacks;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.seltevex.hphstacks.manager.HPH_Appconfig;
import com.seltevex.hphstacks.manager.HPH_WebserviceInterface;
import com.seltevex.hphstacks.manager.HPH_WebserviceManager;
import com.seltevex.hphstacks.model.HPH_FragmentActivity;
import com.seltevex.hphstacks.model.HPH_WebserviceData;

import org.json.JSONException;
import org.json.JSONObject;

public class HPH_VGM extends HPH_FragmentActivity implements HPH_WebserviceInterface {

    private RelativeLayout no_vp_scope;
    private TextView tv_header;
    /**
     * container_no and container_id come from the intent and are sent unchanged in the request;
     * type selects the endpoint, with "0" meaning collections.
     */
    private String container_no,container_id, type;
    private ScrollView sv_main;
    private TextView tv_main,
            tv_voyage_code,
            tv_gross_weight,
            tv_type,
            tv_weighing_method,
            tv_gross_tonnage_val,
            tv_weighing_time,
            tv_weighing_date,
            tv_remarks;

    @Override
    public void onResume() {
        // The callback is registered again on every resume so that replies come back to this
        // activity after another screen has registered itself in the meantime.
        HPH_WebserviceManager.manager().setcallback(this, this);
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        activity = this;
        HPH_WebserviceManager.manager().setcallback(this,this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hph_vgmview);
        Bundle extras = getIntent().getExtras();
        // Missing keys fall back to empty strings, and a missing type falls back to "0", so the
        // collections request is sent.
        container_no = extras.getString("container_no", "");
        container_id = extras.getString("container_id", "");
        type = extras.getString("type", "0");

        no_vp_scope = (RelativeLayout)findViewById(R.id.no_vp_scope);
        tv_header = (TextView)findViewById(R.id.tv_header);
        sv_main = (ScrollView)findViewById(R.id.sv_main);

        tv_main = (TextView) findViewById(R.id.tv_main);
        tv_voyage_code = (TextView) findViewById(R.id.tv_voyage_code);
        tv_gross_weight = (TextView) findViewById(R.id.tv_gross_weight);
        tv_type = (TextView) findViewById(R.id.tv_type);
        tv_weighing_method = (TextView) findViewById(R.id.tv_weighing_method);
        tv_gross_tonnage_val = (TextView) findViewById(R.id.tv_gross_tonnage_val);
        tv_weighing_time = (TextView) findViewById(R.id.tv_weighing_time);
        tv_weighing_date = (TextView) findViewById(R.id.tv_weighing_date);
        tv_remarks = (TextView) findViewById(R.id.tv_remarks);


        tv_header.setText(R.string.vgm_vgm);
        // Shows the container number from the intent until a successful reply overwrites it with
        // the server's container_no.
        tv_main.setText(container_no);

        final Button button_back = (Button) findViewById(R.id.btn_back);
        button_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the onBackPressed result before the normal back handling finishes the
                // activity.
                onBackSetResult();
                onBackPressed();
            }
        });

        btn_notification = ((TextView)findViewById(R.id.notification_count));
        btn_notification.setVisibility(View.VISIBLE);
        btn_notification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ends this screen with RESULT_OK and click_noti_btn set to true, so the caller
                // can react to the notification button.
                Intent result2 = new Intent();
                result2.putExtra("click_noti_btn", true);
                setResult(Activity.RESULT_OK, result2);
                finish();
            }
        });


        set_new_count();

        // For example, type "0" requests collections VGM, while "1" or any other value requests
        // deliveries VGM.
        if(type.equals("0")){
            gethaulier_collections_vgm();
        }else{
            gethaulier_deliveries_vgm();
        }


    }
    private void onBackSetResult(){
        Intent result = new Intent();
        result.putExtra("onBackPressed", true);

        setResult(Activity.RESULT_OK, result);
    }
    @Override
    public void onBackPressed(){
        onBackSetResult();

        super.onBackPressed();
    }

    @Override
    public void hph_response(HPH_WebserviceData data) {




        // Both VGM ids are handled the same way. Replies with success false are ignored here, and
        // so are replies with any other id.
        if (data.success && (data.id == HPH_Appconfig.id_haulier_collections_vgm || data.id == HPH_Appconfig.id_haulier_deliveries_vgm)) {
            try {

                // set_text catches its own JSON errors, so the catch below only runs when "data"
                // is missing or is not an object. In that case error.message is shown in the
                // no-data panel.
                set_text(data.json.getJSONObject("data"));
                // The details are revealed only while the no-data panel is hidden, so an error
                // shown earlier keeps them hidden.
                if(no_vp_scope.getVisibility() != View.VISIBLE){
                    sv_main.setVisibility(View.VISIBLE);
                }
            } catch (JSONException e1) {
                e1.printStackTrace();

                try {
                    ((TextView) no_vp_scope.findViewById(R.id.vp_no_title))
                            .setText(data.json.getJSONObject("error").getString("message"));
                    no_vp_scope.setVisibility(View.VISIBLE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }else if (data.success && data.id == HPH_Appconfig.id_notifications_list) {

            Log.v("hph_request2", "hph_request" + data.json.toString());
            try {
                // Stores the new notification list, then refreshes the counter badge.
                HPH_Appconfig.set_notifications_list(data.json);
                set_new_count();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
    private void clean_text(){
        tv_main.setText("");
       tv_voyage_code.setText("");
       tv_gross_weight.setText("");
       tv_type.setText("");
       tv_weighing_method.setText("");
       tv_weighing_time.setText("");
       tv_weighing_date.setText("");
       tv_remarks.setText("");
    }
    /**
     * Each getString throws on the first missing key, which stops the rest of the updates. For
     * example, if "weighing_time" is missing, container_no through weighing_method get the new
     * values, while time, date and remarks keep their old text.
     */
    private void set_text(JSONObject jsonObject){

        try {
            tv_main.setText(jsonObject.getString("container_no"));
            tv_voyage_code.setText(jsonObject.getString("voyage_code"));
            tv_gross_weight.setText(jsonObject.getString("gross_weight"));
            tv_type.setText(jsonObject.getString("vgm_type"));
            tv_weighing_method.setText(jsonObject.getString("weighing_method"));
            tv_weighing_time.setText(jsonObject.getString("weighing_time"));
            tv_weighing_date.setText(jsonObject.getString("weighing_date"));
            tv_remarks.setText(jsonObject.getString("remarks"));
        }

        catch(JSONException e){
            e.printStackTrace();
        }


    }
    /**
     * The id lets hph_response tell this reply apart from the others. The callback is set again
     * just before sending so the reply reaches this activity.
     */
    private void gethaulier_collections_vgm() {
        HPH_WebserviceManager.manager().setcallback(this,this);
        HPH_WebserviceData data = new HPH_WebserviceData();
        data.id = HPH_Appconfig.id_haulier_collections_vgm;

        data.url = HPH_Appconfig.url_haulier_collections_vgm;
        data.request_json = HPH_WebserviceManager.getJSONObject_vgm(container_no, container_id);

        HPH_WebserviceManager.manager().hph_request_other(data);
    }
    /**
     * Same as the collections request, but using the deliveries id and URL. The request body is
     * built the same way.
     */
    private void gethaulier_deliveries_vgm() {
        HPH_WebserviceManager.manager().setcallback(this,this);
        HPH_WebserviceData data = new HPH_WebserviceData();
        data.id = HPH_Appconfig.id_haulier_deliveries_vgm;

        data.url = HPH_Appconfig.url_haulier_deliveries_vgm;
        data.request_json = HPH_WebserviceManager.getJSONObject_vgm(container_no, container_id);

        HPH_WebserviceManager.manager().hph_request_other(data);
    }
}
