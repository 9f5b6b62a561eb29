/*
 * Activity that shows the records of one EIR visit and can ask the server to email them. The visit
 * id, date and display name arrive as intent extras from HPH_EIR. initView reads them, then
 * getEIRDetail sends the read request, and the email button sends an email request for the same
 * visit. Both replies come back through hph_response, matched by request id, because the activity
 * registers itself with the shared HPH_WebserviceManager in onCreate and onResume. When an email
 * error carries "email" set to "0", HPH_EIRDetail_Email is opened instead of a message.
 */
package com.seltevex.hphstacks;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTabHost;

import com.seltevex.hphstacks.adapter.HPH_EIRDetailAdapter;
import com.seltevex.hphstacks.manager.HPH_Appconfig;
import com.seltevex.hphstacks.manager.HPH_WebserviceInterface;
import com.seltevex.hphstacks.manager.HPH_WebserviceManager;
import com.seltevex.hphstacks.model.HPH_FragmentActivity;
import com.seltevex.hphstacks.model.HPH_WebserviceData;

import org.json.JSONObject;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class HPH_EIRDetail extends HPH_FragmentActivity implements HPH_WebserviceInterface {
    private static final String TAG ="HPH_EIR";

    private TextView title;
    private Button email;
    private FragmentTabHost mTabHost;
    private ListView eirListView;

    /* Information*/
    private String visitId;
    private String visitDate;
    private String visitDisplayName;

    @Override
    public void onResume() {
        // The callback is set again on every resume, since HPH_EIR also registers itself on the
        // same manager. When HPH_Appconfig._eir_detail_email_success is set, this screen closes at
        // once, and HPH_EIR's onResume then clears the flag.
        HPH_WebserviceManager.manager().setcallback(HPH_EIRDetail.this, this);
        super.onResume();
        if( HPH_Appconfig._eir_detail_email_success )
            finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The inherited activity field and the callback are both set before the base onCreate
        // runs.
        activity = this;
        HPH_WebserviceManager.manager().setcallback(activity, this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hph_eir_detailview);
        HPH_Appconfig.setga_screen(activity, "EIR Detail View");

        initView();
        HPH_Appconfig.setContentDescription(findViewById(R.id.view_eir_detail), "view_eir_detail");
        HPH_Appconfig.setContentDescription(eirListView, "list_container");

    }

    private void initView()
    {
        // init header
        title = (TextView) findViewById(R.id.tv_header);
        email = (Button) findViewById(R.id.email);
        email.setVisibility(View.VISIBLE);
        email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendEirEmail();
            }
        });

        eirListView = (ListView) findViewById(R.id.eir_detail_listview);
        eirListView.setDivider(null);

        Button btn_back = (Button) this.findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new Button.OnClickListener(){
            @Override
            public void onClick(View arg0) {
                HPH_Appconfig.setga(HPH_Appconfig.ga_eir, HPH_Appconfig.ga_action_touch,"Back button");
                finish();
            }
        });
        // Get Data from intent extras
        Bundle b = getIntent().getExtras();
        // Extras are required. Each missing key becomes an empty string, and an empty visit id is
        // still sent to the server.
        visitId = b.getString("visit_id","");
        visitDate = b.getString("visit_date","");
        visitDisplayName = b.getString("visit_display_name","");
        // Set Title
        title.setText(this.getResources().getString(R.string.eir));
        // Get visit date
        if(!visitDate.equals(""))
        {
            try{
                // The date is reparsed from the "yyyy-MM-dd hh:mm:ss" pattern into day, full month
                // name and year. If parsing fails, the raw string is kept and the error is only
                // logged.
                DateFormat data_format = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                Date date = data_format.parse(visitDate);
                DateFormat dateFormat = new SimpleDateFormat("dd MMMM yyyy");
                visitDate = dateFormat.format(date);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        // The detail request is sent from initView, so the list fills once hph_response receives
        // the reply.
        getEIRDetail();

        HPH_Appconfig.setContentDescription(email, "btn_email");
    }

    private void sendEirEmail(){
        Log.d("eir_email_check","HPH_EIRDetail : sendEirEmail() : visitId = "+visitId);

        String user_id = HPH_Appconfig.getuserid(this);

        HPH_WebserviceData data = new HPH_WebserviceData();
        data.id = HPH_Appconfig.id_eir_email;
        data.url = HPH_Appconfig.url_eir_email;
        // The body is built by the same helper as the detail read; only the request id and url
        // mark this as an email request.
        data.request_json =  HPH_WebserviceManager.getJSONObject_eirRead(user_id, visitId);
        HPH_WebserviceManager.manager().hph_request_other(data);
    }

    private void getEIRDetail(){

        String user_id = HPH_Appconfig.getuserid(this);

        HPH_WebserviceData data = new HPH_WebserviceData();
        data.id = HPH_Appconfig.id_eir_read;
        data.url = HPH_Appconfig.url_eir_read;
        data.request_json =  HPH_WebserviceManager.getJSONObject_eirRead(user_id, visitId);
        HPH_WebserviceManager.manager().hph_request_other(data);
    }

    private void showDialog(String message)
    {
        AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(HPH_EIRDetail.this);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Do nothing
            }
        });
        builder.show();
    }

    /**
     * Opens HPH_EIRDetail_Email with an empty bundle, so no visit data is handed over in the
     * intent.
     */
    private void startSendByEmail()
    {
        Bundle bundle = new Bundle();
        HPH_EIRDetail.this.startActivity((new Intent(HPH_EIRDetail.this, HPH_EIRDetail_Email.class)).putExtras(bundle));
    }

    @Override
    public void hph_response(HPH_WebserviceData data) {
        // If "data" or its "message" is missing, the list stays empty and the server's error
        // message, or else a connection error, is shown.
        if(data.success && data.id == HPH_Appconfig.id_eir_read) {

            Log.d(TAG,"Response eir detail: "+data.json.toString());
            try {
                JSONObject data_json = data.json.getJSONObject("data");
                // Throws when the response carries no success message
                data_json.getString("message");
                // The adapter receives the whole response object, not just its "data" part.
                eirListView.setAdapter(new HPH_EIRDetailAdapter(this,data));
            } catch (Exception e) {
                try {
                    showDialog(data.json.getJSONObject("error").getString("message"));
                } catch (Exception e1) {
                    showDialog(HPH_EIRDetail.this.getResources().getString(R.string.connection_error));
                }
                e.printStackTrace();
            }
        }
        else if(data.success && data.id == HPH_Appconfig.id_eir_email) {
            Log.d(TAG,"Response eir email: "+data.json.toString());
            Log.d("eir_email_check","HPH_EIRDetail : hph_response() : data.json = "+data.json.toString());

            try {
                JSONObject data_json = data.json.getJSONObject("data");
                // A reply counts as sent when "data.message" exists. An empty message shows the
                // localized success text, and any other text is shown as the server wrote it.
                String message = data_json.getString("message");
                Log.d("eir_email_check","HPH_EIRDetail : hph_response() : success");
                // Show Dialog
                if(message != null && message.isEmpty())
                {
                    String msg = HPH_EIRDetail.this.getResources().getString(R.string.eir_send_email_success);
                    showDialog(msg);
                }
                else{
                    AlertDialog ad = new AlertDialog.Builder(this).setMessage(message)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).show();

                }

            } catch (Exception e) {
                // Without "data.message" the error object decides. Its "message" is read first, so
                // an error without one shows the connection error even when "email" is "0".
                Log.d("eir_email_check","HPH_EIRDetail : hph_response() : fail");
                try {
                    String message = data.json.getJSONObject("error").getString("message");
                    String emailFlag = "1";
                    // A missing "email" field falls back to "1" inside its own try, so the
                    // server's message is shown instead of the connection error.
                    try {
                        emailFlag = data.json.getJSONObject("error").getString("email");
                    } catch(Exception e2) {
                        emailFlag = "1";
                    }

                    // Example: {"error":{"message":"x","email":"0"}} opens the email screen and
                    // shows no dialog, while "email":"1" or no "email" shows "x".
                    if (emailFlag != null && emailFlag.equals("0")) {
                        startSendByEmail();
                    } else {
                        // Show Dialog
                        showDialog(message);
                    }
                } catch (Exception e1) {
                    String msg = HPH_EIRDetail.this.getResources().getString(R.string.connection_error);
                    showDialog(msg);
                    e1.printStackTrace();
                }
                e.printStackTrace();
            }
        }
        else{
            // Show Alert
            String msg = HPH_EIRDetail.this.getResources().getString(R.string.connection_error);
            // Failed replies, and successful ones with any other id such as a notification-list
            // reply, show the connection error.
            showDialog(msg);
        }
    }
}
