/*
 * Collects an email address and posts it, lowercased, to the add-registration-email web service,
 * then shows the outcome inside the send button itself. The activity registers itself as the
 * shared web service manager's callback in onCreate and again in onResume, so replies arrive in
 * hph_response. showSuccessMessages switches the button between three looks: neutral blue, red
 * with an error message, and green once the server confirms. The green state sets checkIsSuccess,
 * which blocks further touches and keyboard sends until the text is edited. A confirmed send sets
 * a global success flag and closes the screen.
 */
package com.seltevex.hphstacks;

import android.content.DialogInterface;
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTabHost;

import com.seltevex.hphstacks.manager.HPH_Appconfig;
import com.seltevex.hphstacks.manager.HPH_WebserviceInterface;
import com.seltevex.hphstacks.manager.HPH_WebserviceManager;
import com.seltevex.hphstacks.model.HPH_FragmentActivity;
import com.seltevex.hphstacks.model.HPH_WebserviceData;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class HPH_EIRDetail_Email extends HPH_FragmentActivity implements HPH_WebserviceInterface
{

    private static final String TAG = "HPH_EIR_Email";

    private FragmentTabHost mTabHost;

    private EditText email;

    private TextView tx_err_hint;
    private TextView tx_err_hint_2;
    private TextView title;
    private RelativeLayout rl_email_addr;
    private RelativeLayout rl_send;
    private TextView tx_btn_send;
    private ImageView success_icon;
    private ImageView error_icon;
    private ListView eirListView;
    private Button btn_email;

    /**
     * True only while the green success state is shown; the touch and editor-action listeners read
     * it to block another send.
     */
    private boolean checkIsSuccess = false;  // is Success or not

    private String visitId;
    private String visitDate;

    @Override
    public void onResume() {
        // Re-registering on resume points the shared manager's callback back at this screen, since
        // other screens also call setcallback with themselves.
        HPH_WebserviceManager.manager().setcallback(this,this);
        super.onResume();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        activity=this;

        // Registered before the layout and listeners exist, so the callback is in place before any
        // send can start from this screen.
        HPH_WebserviceManager.manager().setcallback(this,this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hph_eir_detailview_email);


        initView();
    }

    private void initView()
    {

        mTabHost = (FragmentTabHost)findViewById(android.R.id.tabhost);
        title = (TextView) findViewById(R.id.tv_header);
        title.setText(getResources().getString(R.string.eir_detail_email_send_by_email));

        rl_email_addr = (RelativeLayout) findViewById(R.id.email_row);
        email = (EditText) findViewById(R.id.email_edittext);
        rl_send = (RelativeLayout) findViewById(R.id.forgotten_pw_btn);
        tx_err_hint = (TextView) findViewById(R.id.send_error_hints);
        tx_btn_send = (TextView) findViewById(R.id.forgotten_pw_btn_text);
        tx_err_hint_2 = (TextView) findViewById(R.id.send_error_hints_2);
        success_icon = (ImageView) findViewById(R.id.success_icon);
        error_icon = (ImageView) findViewById(R.id.send_error_icon);

        // While unlocked, a press shows the pressed background and any touch hides the icons and
        // second hint; returning false lets the click still fire. While locked it returns true,
        // which consumes the touch so no click happens.
        rl_send.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch( View view, MotionEvent motionEvent ) {
                if (!checkIsSuccess){
                    if(motionEvent.getAction() == MotionEvent.ACTION_DOWN){
                        rl_send.setBackgroundResource(R.drawable.pressed_button_background);
                        tx_btn_send.setTextColor(getResources().getColor(R.color.highlight_blue));
                    }else if(motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL){
                        rl_send.setBackgroundResource(R.color.highlight_blue);
                        tx_btn_send.setTextColor(getResources().getColor(R.color.white_dnm));
                    }
                    tx_btn_send.setVisibility(View.VISIBLE);
                    error_icon.setVisibility(View.GONE);
                    success_icon.setVisibility(View.GONE);
                    tx_err_hint_2.setVisibility(View.GONE);
                    return false;
                }else{
                    return true;
                }
            }
        });

        email.addTextChangedListener(new TextWatcher() {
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
                // Any edit, including the clearing done by resetFields, returns the button to
                // neutral blue and unlocks it.
                showSuccessMessages(false, false, "");
            }
        });

        //Override the 'return' button on the soft keyboard
        email.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent)
            {
                // performClick calls the click listener directly and skips the touch listener, so
                // the checkIsSuccess lock is checked here as well. Returning false still lets the
                // keyboard's default Done handling run.
                if(actionId == EditorInfo.IME_ACTION_DONE)
                {
                    // The empty check keeps Done on a blank field from doing anything; the click
                    // handler repeats the same check.
                    if(!checkIsSuccess && !email.getText().toString().equals("")) {
                        rl_send.performClick();
                    }
                }
                return false;
            }
        });

        rl_send.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                HPH_Appconfig.setga(HPH_Appconfig.ga_forgotten_password, HPH_Appconfig.ga_action_touch, "Forgotten Password button");

                String emailInput = email.getText().toString().toLowerCase(Locale.ROOT);

                // An empty field sends nothing and shows nothing; no format check is made, so any
                // non-empty text goes to the server.
                if(!emailInput.equals("")) {
                    tx_err_hint.setVisibility(View.GONE);
                    tx_err_hint.setText("");
                    HPH_WebserviceData data = new HPH_WebserviceData();
                    // data.id selects the branch in hph_response, data.url the endpoint and
                    // request_json the body.
                    data.id = HPH_Appconfig.id_user_add_reg_email;
                    data.url = HPH_Appconfig.url_user_add_reg_email;
                    data.request_json = HPH_WebserviceManager.getJSONObjcet_userAddRegEmail(emailInput);
                    HPH_WebserviceManager.manager().hph_request_other(data);
                    hideKeyboard();
                }
            }
        });

        // A View holds one touch listener, so this one replaces the listener set above; from here
        // on touches only change the press colours and no longer clear the icons or second hint.
        rl_send.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch( View view, MotionEvent motionEvent ) {
                if (!checkIsSuccess){
                    if(motionEvent.getAction() == MotionEvent.ACTION_DOWN){
                        rl_send.setBackgroundResource(R.drawable.pressed_button_background);
                        tx_btn_send.setTextColor(getResources().getColor(R.color.highlight_blue));
                    }else if(motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL){
                        rl_send.setBackgroundResource(R.color.highlight_blue);
                        tx_btn_send.setTextColor(getResources().getColor(R.color.white_dnm));
                    }
                    return false;
                }else{
                    return true;
                }
            }
        });

        //set the back button
        Button _btn_back = (Button)findViewById(R.id.btn_back);
        _btn_back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });

        //set the notification number
        btn_notification = (TextView) findViewById(R.id.notification_count);
        btn_notification.setVisibility(View.VISIBLE);
        btn_notification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // The caller receives RESULT_OK with click_noti_btn set, so it can act on the
                // notification tap after this screen closes.
                intent.putExtra("click_noti_btn", true);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        set_new_count();
    }


    /**
     * Send the EIR Email Function to get the data
     */
    private void sendEirEmail()
    {
        Log.d("eir_email_check", "HPH_EIRDetail : sendEirEmail() : visitId = " + visitId);

        String userid = HPH_Appconfig.getuserid(this);

        // Built the same way as the send button's request, with the stored user id and visitId as
        // the body.
        HPH_WebserviceData data = new HPH_WebserviceData();
        data.id = HPH_Appconfig.id_eir_email;
        data.url = HPH_Appconfig.url_eir_email;
        data.request_json = HPH_WebserviceManager.getJSONObject_eirRead(userid, visitId);
        HPH_WebserviceManager.manager().hph_request_other(data);

    }

    private void resetFields()
    {
        // Clearing the text fires the TextWatcher, which already resets to neutral; the call below
        // does the same again.
        email.setText("");

        //set default
        showSuccessMessages(false, false, "");
    }


    private boolean validateEmail(String email)
    {
        String regex = "[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    private void showDialog(String str)
    {
        //Create instance of AlertDialog.Builder class
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(str);

        // The listener body is empty; the dialog closes through the button's default handling.
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // User clicked OK button
            }
        });


        //show the dialog now
        builder.show();
    }

    /**
     * isSuccess wins over showError; with both false the button goes back to neutral blue with its
     * text visible. Only the success branch locks the button.
     */
    private void showSuccessMessages(boolean isSuccess, boolean showError, String errorMessage){

        if (isSuccess){
            tx_btn_send.setVisibility(View.GONE);
            rl_send.setBackgroundColor(this.getResources().getColor(R.color.text_green));
            tx_err_hint_2.setVisibility(View.GONE);
            error_icon.setVisibility(View.GONE);
            success_icon.setVisibility(View.VISIBLE);
            checkIsSuccess = true;
        }else{
            if (showError){
                tx_btn_send.setVisibility(View.GONE);
                rl_send.setBackgroundColor(this.getResources().getColor(R.color.hph_red));
                tx_err_hint_2.setText(errorMessage);
                tx_err_hint_2.setVisibility(View.VISIBLE);
                error_icon.setVisibility(View.VISIBLE);
                success_icon.setVisibility(View.GONE);
            }else{
                tx_btn_send.setVisibility(View.VISIBLE);
                rl_send.setBackgroundColor(this.getResources().getColor(R.color.highlight_blue));
                tx_err_hint_2.setVisibility(View.GONE);
                error_icon.setVisibility(View.GONE);
                success_icon.setVisibility(View.GONE);
            }
            // Both the error and neutral states unlock, so after a red error the user can press
            // send again.
            checkIsSuccess = false;
        }

    }

    @Override
    public void hph_response(HPH_WebserviceData data)
    {
        // Only a successful reply to the add-registration-email request is handled here; the id
        // distinguishes it from notification-list replies that reach the same callback.
        if (data.success && (data.id == HPH_Appconfig.id_user_add_reg_email))
        {
            Log.d(TAG, "Response eir detail: " + data.json.toString());

            try
            {
                // getJSONObject and getString throw JSONException when the key is missing, which
                // jumps to the catch; the message value itself is not used.
                JSONObject additional_data = data.json.getJSONObject("data");

                // a missing message means the request failed
                additional_data.getString("message");

                /** clear the fields */
                resetFields();
                // resetFields must come first because clearing the text fires the watcher that
                // resets to neutral; showing success afterwards keeps the green state.
                showSuccessMessages(true, false, "");
                tx_err_hint.setText("");
                tx_err_hint.setVisibility(View.GONE);

                // The flag is global, so other code can read it after this screen closes.
                HPH_Appconfig._eir_detail_email_success = true;
                finish();


            }catch (Exception e){

                e.printStackTrace();
                try {
                    // The server's error.message becomes the red hint; if that is missing too, the
                    // second JSONException is only logged and the button keeps its current look.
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
                // The list is stored globally and the badge count refreshed; any failure here is
                // only logged.
                HPH_Appconfig.set_notifications_list(data.json);
                HPH_Appconfig.set_count(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else
        {
            // Every failed reply, and any successful one with another id, ends here in the
            // connection error dialog.
            showDialog(getResources().getString(R.string.connection_error));
        }
    }
}
