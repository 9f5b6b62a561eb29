/*
 * Lets the user ask the server to resend a verification email to a typed address, and shows the
 * outcome inside the resend button. The activity takes the shared web service callback in onCreate
 * and onResume. A button click posts the lowercased address, and hph_response turns the reply into
 * one of three button looks through showSuccessMessages. On success the screen stays open, green
 * and locked until the text is edited. Both the back button and the system back set RESULT_OK with
 * an onBackPressed extra.
 */
package com.seltevex.hphstacks;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltevex.hphstacks.manager.HPH_Appconfig;
import com.seltevex.hphstacks.manager.HPH_WebserviceInterface;
import com.seltevex.hphstacks.manager.HPH_WebserviceManager;
import com.seltevex.hphstacks.model.HPH_FragmentActivity;
import com.seltevex.hphstacks.model.HPH_WebserviceData;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class HPH_EIR_SendByEmail extends HPH_FragmentActivity implements HPH_WebserviceInterface
{
    private static final String TAG = "HPH_EIR_SendByEmail";

    private TextView tx_btn_resend;
    private EditText et_email;
    private RelativeLayout rl_resend;
    private TextView tx_err_hint;
    private TextView tx_err_hint_2;

    private ImageView success_icon;
    private ImageView error_icon;

    private RelativeLayout rl_resend_row_err;
    private TextView tx_resend_intro;

    private TextView tv_header;

    /**
     * True only in the green success state; the touch and editor-action listeners read it to
     * refuse another send.
     */
    private boolean checkIsSuccess = false;  // is Success or not

    @Override
    public void onResume() {
        // Taking the callback back on resume matters because other screens set themselves as the
        // shared manager's callback.
        HPH_WebserviceManager.manager().setcallback(this,this);
        super.onResume();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        activity=this;

        // Set before the layout and listeners, so replies have a target before any send can start.
        HPH_WebserviceManager.manager().setcallback(this,this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hph_eir_sendbyemail);
        initView();
    }

    private void initView()
    {

        tv_header = (TextView) findViewById(R.id.tv_header);

        //set the back button
        Button _btn_back = (Button) findViewById(R.id.btn_back);
        _btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HPH_Appconfig.setga(HPH_Appconfig.ga_vessel_operations_detail, HPH_Appconfig.ga_action_touch, "Back button");

                // onBackPressed below calls onBackSetResult again; both calls set the same result,
                // so the order has no visible effect.
                onBackSetResult();
                onBackPressed();
            }
        });

        //set the notification number
        btn_notification = (TextView) findViewById(R.id.notification_count);
        btn_notification.setVisibility(View.VISIBLE);
        btn_notification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra("click_noti_btn", true);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        set_new_count();

        et_email = (EditText) findViewById(R.id.email_edittext);
        tx_btn_resend = (TextView) findViewById(R.id.resend_btn_text);
        tx_err_hint = (TextView) findViewById(R.id.resend_error_hints);
        tx_err_hint_2 = (TextView) findViewById(R.id.resend_error_hints_2);
        rl_resend = (RelativeLayout) findViewById(R.id.resend_btn);

        // This is the only touch listener on the button. Unlocked, it shows the press colours,
        // clears the icons and second hint and returns false so the click fires. Locked, it
        // returns true and swallows the touch.
        rl_resend.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch( View view, MotionEvent motionEvent ) {
                if (!checkIsSuccess){
                    if(motionEvent.getAction() == MotionEvent.ACTION_DOWN){
                        rl_resend.setBackgroundResource(R.drawable.pressed_button_background);
                        tx_btn_resend.setTextColor(getResources().getColor(R.color.highlight_blue));
                    }else if(motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL){
                        rl_resend.setBackgroundResource(R.color.highlight_blue);
                        tx_btn_resend.setTextColor(getResources().getColor(R.color.white_dnm));
                    }
                    tx_btn_resend.setVisibility(View.VISIBLE);
                    error_icon.setVisibility(View.GONE);
                    success_icon.setVisibility(View.GONE);
                    tx_err_hint_2.setVisibility(View.GONE);
                    return false;
                }else{
                    return true;
                }
            }
        });

        et_email.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                //nothing here
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //nothing here
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any edit returns to the neutral state and clears the lock, so a new address can
                // be sent.
                showSuccessMessages(false, false, "");
            }
        });

        //Override the 'return' button on the soft keyboard
        et_email.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent)
            {

                // performClick calls the click listener directly and skips the touch listener, so
                // the checkIsSuccess lock is checked here as well.
                if(actionId == EditorInfo.IME_ACTION_DONE)
                {
                    // A blank field on Done sends nothing; false lets the keyboard's default Done
                    // handling continue.
                    if(!checkIsSuccess && !et_email.getText().toString().equals("")) {
                        rl_resend.performClick();
                    }
                }
                return false;
            }
        });

        rl_resend.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                HPH_Appconfig.setga(HPH_Appconfig.ga_resend_verification_email, HPH_Appconfig.ga_action_touch, "Resend Verification Email button");

                String email = et_email.getText().toString().toLowerCase(Locale.ROOT);

                // Only emptiness is checked; any non-empty text, well formed or not, is sent.
                if(!email.equals("")) {
                    tx_err_hint.setVisibility(View.GONE);
                    tx_err_hint.setText("");
                    HPH_WebserviceData data = new HPH_WebserviceData();
                    data.id = HPH_Appconfig.id_resendverify;
                    data.url = HPH_Appconfig.url_user_resendverify;
                    // The reply comes back to hph_response under id_resendverify.
                    data.request_json = HPH_WebserviceManager.getJSONObjcet_userSendverify(email);
                    HPH_WebserviceManager.manager().hph_request_other(data);
                    hideKeyboard();
                }
            }
        });


        // These views are looked up after the listeners that use them are attached; this works
        // because those listeners only run after initView returns.
        success_icon = (ImageView) findViewById(R.id.success_icon);
        error_icon = (ImageView) findViewById(R.id.resend_error_icon);
        rl_resend_row_err = (RelativeLayout) findViewById(R.id.resend_row_err);
        tx_resend_intro = (TextView) findViewById(R.id.resend_intro);


    }

    /**
     * isSuccess takes priority over showError. rl_resend_row_err is hidden in the success and
     * neutral states, and the error branch leaves it as it is.
     */
    private void showSuccessMessages(boolean isSuccess, boolean showError, String errorMessage){

        if (isSuccess){
            tx_btn_resend.setVisibility(View.GONE);
            rl_resend.setBackgroundColor(this.getResources().getColor(R.color.text_green));
            tx_err_hint_2.setVisibility(View.GONE);
            error_icon.setVisibility(View.GONE);
            rl_resend_row_err.setVisibility(View.GONE);
            success_icon.setVisibility(View.VISIBLE);
            checkIsSuccess = true;
        }else{
            if (showError){
                tx_btn_resend.setVisibility(View.GONE);
                rl_resend.setBackgroundColor(this.getResources().getColor(R.color.hph_red));
                tx_err_hint_2.setText(errorMessage);
                tx_err_hint_2.setVisibility(View.VISIBLE);
                error_icon.setVisibility(View.VISIBLE);
                success_icon.setVisibility(View.GONE);
            }else{
                tx_btn_resend.setVisibility(View.VISIBLE);
                rl_resend.setBackgroundColor(this.getResources().getColor(R.color.highlight_blue));
                tx_err_hint_2.setVisibility(View.GONE);
                error_icon.setVisibility(View.GONE);
                success_icon.setVisibility(View.GONE);
                rl_resend_row_err.setVisibility(View.GONE);
            }
            checkIsSuccess = false;
        }

    }

    //onBackPressed
    private void onBackSetResult() {
        // The extra tells the calling activity that the user went back rather than tapping
        // notifications, which sets click_noti_btn instead.
        Intent intent = new Intent();
        intent.putExtra("onBackPressed", true);
        setResult(RESULT_OK, intent);
    }

    @Override
    public void onBackPressed() {
        onBackSetResult();
        super.onBackPressed();
    }

    @Override
    public void hph_response(HPH_WebserviceData data)
    {
        // Handles only a successful reply to the resend request; notification-list replies share
        // this callback.
        if (data.success && (data.id == HPH_Appconfig.id_resendverify))
        {
            Log.d(TAG, "Response resendverify: " + data.json.toString());

            try
            {
                // A missing data object or message key throws and jumps to the catch, which shows
                // the server's error instead.
                JSONObject additional_data = data.json.getJSONObject("data");

                // a missing message means the request failed
                additional_data.getString("message");

                // Unlike a finished send that closes its screen, success here stays on screen and
                // locks the button.
                showSuccessMessages(true, false, "");


            }catch (Exception e){

                e.printStackTrace();
                try {
                    // If error.message is also absent, the exception is only logged and no error
                    // is shown.
                    showSuccessMessages(false, true, data.json.getJSONObject("error").getString("message"));
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

            }
        }
        else if( data.success && (data.id == HPH_Appconfig.id_notifications_list) ){
            Log.v("hph_request2", "hph_request"+ data.json.toString());

            //set global variable
            try {
                HPH_Appconfig.set_notifications_list(data.json);
                HPH_Appconfig.set_count(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
