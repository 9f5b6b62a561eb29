/*
 * Dialog that takes an email address and a code and hands both to the parent fragment that opened
 * it. onCreate reads a prefilled address and a type from the arguments, and onCreateView fills the
 * address field and wires the close and submit buttons. On submit the type picks the target: 1
 * calls HPH_Notification.getmail and 2 calls HPH_MyProfile.getmailverify. alert shows a message in
 * tv_alert, which onCreateView must have set up first.
 */
package com.seltevex.hphstacks;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.seltevex.hphstacks.manager.HPH_Appconfig;

public class HPH_Dialog_ActivateEmail extends DialogFragment {
    private EditText et_email;
    private EditText et_code;
    private TextView tv_alert;
    private String email;
    private int type=0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Holo_Dialog);
        // Arguments must be supplied. A missing "email" becomes an empty string, and a missing
        // "type" becomes 0, for which the submit button only hides the alert.
        Bundle bundle=this.getArguments();
        this.email=bundle.getString("email", "");
        this.type=bundle.getInt("type", 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v=inflater.inflate(R.layout.hph_dialog_activateemailview, container);

        et_email=(EditText)v.findViewById(R.id.et_email);
        et_code=(EditText)v.findViewById(R.id.et_code);
        tv_alert = (TextView)v.findViewById(R.id.tv_alert);

        et_email.setText(email);



        Button back_btn   =(Button)v.findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                HPH_Appconfig.setga(HPH_Appconfig.ga_Verification, HPH_Appconfig.ga_action_touch, "Close Button");
                dismiss();

            }
        });

        Button email_btn   =(Button)v.findViewById(R.id.email_btn);
        email_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                HPH_Appconfig.setga(HPH_Appconfig.ga_Verification, HPH_Appconfig.ga_action_touch, "Activate Email Notification Button");

                // Only the code is checked for being empty; the address is passed as typed. The
                // cast below requires the parent fragment to be the class that matches type.
                if(!et_code.getText().toString().equals(""))
                {
                    tv_alert.setVisibility(View.GONE);

                    if(type==1){
                        ((HPH_Notification) getParentFragment()).getmail(et_email.getText().toString(), et_code.getText().toString());
                    }else
                    if(type==2){
                        ((HPH_MyProfile) getParentFragment()).getmailverify(et_email.getText().toString(), et_code.getText().toString());
                    }
                }

            }
        });

        return v;
    }



    public void alert(String msg){
        tv_alert.setText(msg);
        tv_alert.setVisibility(View.VISIBLE);
    }

}
