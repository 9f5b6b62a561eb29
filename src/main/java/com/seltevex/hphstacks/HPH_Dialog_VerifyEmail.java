/*
 * Dialog that collects an email address and passes it, with an empty code, to the parent fragment
 * that opened it. The arguments give the prefilled address and a type. On submit, type 1 calls
 * HPH_Notification.getmail and type 2 calls HPH_MyProfile.getmailverify.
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

public class HPH_Dialog_VerifyEmail extends DialogFragment {
    private EditText et_email;
    private TextView tv_alert;
    private String email;
    private int type=0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Holo_Dialog);

        // A missing "email" key yields an empty field. A missing "type" yields 0, which makes the
        // submit button do nothing beyond hiding the alert.
        Bundle bundle=this.getArguments();
        this.email=bundle.getString("email", "");
        this.type=bundle.getInt("type", 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v=inflater.inflate(R.layout.hph_dialog_verifyemailview, container);

        et_email=(EditText)v.findViewById(R.id.et_email);
        et_email.setText(email);

        tv_alert = (TextView)v.findViewById(R.id.tv_alert);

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

                HPH_Appconfig.setga(HPH_Appconfig.ga_Verification, HPH_Appconfig.ga_action_touch, "Email Button");

                // An empty address is ignored and no message is shown. A non-empty one hides any
                // earlier alert and is sent with "" in the code slot.
                if(!et_email.getText().toString().equals(""))
                {
                    tv_alert.setVisibility(View.GONE);

                    if(type==1){
                        ((HPH_Notification) getParentFragment()).getmail(et_email.getText().toString(), "");
                    }else
                    if(type==2){
                        ((HPH_MyProfile) getParentFragment()).getmailverify(et_email.getText().toString(), "");
                    }
                }

            }
        });

        return v;
    }



    /**
     * tv_alert is only assigned in onCreateView, so this must not be called before the view has
     * been created.
     */
    public void alert(String msg){
        tv_alert.setText(msg);
        tv_alert.setVisibility(View.VISIBLE);
    }

}
