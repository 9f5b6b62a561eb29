/*
 * Lets a user ask the server to resend account verification, by email or, when SMS is enabled, by
 * phone number with a country calling code. initView finds the views and attaches the listeners.
 * The radio taps flip isEmail and call handleEmailPhoneViews to redraw the form, and switching to
 * phone also requests the country list. The resend click builds a request and sends it through the
 * shared webservice manager, and hph_response routes each reply by its request id.
 * showSuccessMessages sets the button's look and the checkIsSuccess and checkIsError flags, and
 * the touch listener reads those flags; the chosen country and calling code live in HPH_Appconfig
 * fields that the country dialog result and the phone verification tab also use.
 */
package com.seltevex.hphstacks;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTabHost;

import com.seltevex.hphstacks.manager.HPH_Appconfig;
import com.seltevex.hphstacks.manager.HPH_WebserviceInterface;
import com.seltevex.hphstacks.manager.HPH_WebserviceManager;
import com.seltevex.hphstacks.model.HPH_Fragment;
import com.seltevex.hphstacks.model.HPH_WebserviceData;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Implements HPH_WebserviceInterface so the manager can hand replies to hph_response; onCreateView
 * and onResume both register this fragment as the callback, so replies to requests made here reach
 * this screen.
 */
public class HPH_ResendVerificationEmail extends HPH_Fragment implements HPH_WebserviceInterface {

    private ImageView success_icon, error_icon, im_radio_phone, im_radio_email, im_phone_success;
    private EditText et_email, et_phone;
    private TextView tx_btn_resend, tx_err_hint, tx_err_hint_2, enter_phone, title, resend_heading, tx_resend_intro, calling_code, tx_phone_hint;
    private RelativeLayout rl_resend, rl_resend_row_err, rl_email_addr, rl_im_email, rl_im_phone, rl_phone, rl_phone_err;
    private LinearLayout ll_email_and_phone, ll_phone_country, ll_calling_code;
    private View view_6dp;
    /**
     * Becomes true only after a successful resend reply. While it is true, the touch listener
     * consumes touches on the button, so no click fires until an edit or resetFields calls
     * showSuccessMessages(false, ...) and clears it.
     */
    private boolean checkIsSuccess = false;
    private FragmentTabHost mTabHost;
    /**
     * Inflated only once and then reused when the view is recreated, so typed text survives;
     * onResume checks it for null to tell whether the view tree exists yet.
     */
    private View v_main = null;
    private Activity act = null;

    private static final String TAG = "HPH_ResendEmail";
    /**
     * Tracks which radio is selected. It matters only when SMS is enabled; otherwise
     * isEmailEnabled returns true whatever this holds.
     */
    private boolean isEmail = true;
    /**
     * Set when an error reply is shown. Like checkIsSuccess, it blocks button touches and the Done
     * action until an edit clears it.
     */
    private boolean checkIsError = false;
    /**
     * initView runs on every onCreateView against the same cached EditTexts, and
     * addTextChangedListener adds to any watchers already there. This flag stops a second copy of
     * each watcher from being added; the setOn...Listener calls simply replace the old listener,
     * so they need no guard.
     */
    private boolean isWatcherAdded = false;
    /**
     * Filled from the countries-list reply, or set to null when that reply has no countries array.
     * It is passed to the country dialog and to the default country and calling code lookups.
     */
    private JSONArray countries;


    @Override
    public void onResume() {
        HPH_WebserviceManager.manager().setcallback(getActivity(), this);
        super.onResume();

        if (v_main != null) {
            // onCreateView sets isResetField, so the first resume after building the view clears
            // both inputs and the status. Later resumes without a new onCreateView leave typed
            // text alone.
            if (isResetField) {
                resetFields();
                isResetField = false;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        fragment = this;
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates the view and sets content descriptions for accessibility.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedinstancestate) {
        HPH_WebserviceManager.manager().setcallback(getActivity(), this);

        // Inflation happens only the first time; later calls return the same tree, and initView
        // below looks up and rewires its views again.
        if (v_main == null) {
            act = getActivity();
            v_main = inflater.inflate(R.layout.hph_resendverificationemailview, container, false);
        }

        HPH_Appconfig.setga_screen(getActivity(), "Resend Verification Email");

        initView();
        isResetField = true;

        HPH_Appconfig.setContentDescription(v_main, "view_resend_verification");
        HPH_Appconfig.setContentDescription(resend_heading, "tv_heading");
        HPH_Appconfig.setContentDescription(tx_resend_intro, "tv_instruction");
        HPH_Appconfig.setContentDescription(rl_im_email, "radio_email");
        HPH_Appconfig.setContentDescription(rl_im_phone, "radio_phone");
        HPH_Appconfig.setContentDescription(v_main.findViewById(R.id.enter_phone), "tv_phone_label");
        HPH_Appconfig.setContentDescription(v_main.findViewById(R.id.enter_email), "tv_email_label");
        HPH_Appconfig.setContentDescription(et_phone, "et_phone");
        HPH_Appconfig.setContentDescription(et_email, "et_email");
        HPH_Appconfig.setContentDescription(calling_code, "tv_phone_country_code");
        HPH_Appconfig.setContentDescription(rl_resend, "btn_resend");
        HPH_Appconfig.setContentDescription(tx_btn_resend, "btn_resend.text");

        return v_main;
    }


    /**
     * Builds the form state on every view creation. The button listeners use error_icon and
     * success_icon, which are looked up further down, but they only run on later events, after
     * this method has finished. handleEmailPhoneViews must run after all the lookups because it
     * touches nearly every view.
     */
    private void initView() {
        //getting views from resend verification layout.
        mTabHost = (FragmentTabHost) getActivity().findViewById(android.R.id.tabhost);
        title = (TextView) getActivity().findViewById(R.id.tv_header);
        title.setText(getResources().getString(R.string.resend_verified));

        et_email = (EditText) v_main.findViewById(R.id.email_edittext);

        tx_btn_resend = (TextView) v_main.findViewById(R.id.resend_btn_text);
        tx_err_hint = (TextView) v_main.findViewById(R.id.resend_error_hints);
        tx_err_hint_2 = (TextView) v_main.findViewById(R.id.resend_error_hints_2);


        //Click listener for resend button.
        rl_resend = (RelativeLayout) v_main.findViewById(R.id.resend_btn);
        rl_resend.setEnabled(true);
        // Gives press feedback and, through its return value, decides whether a click may happen.
        // Returning false lets the touch go on to the click listener; returning true consumes it.
        // For example, once a success reply sets checkIsSuccess, every tap is swallowed and no
        // request is sent.
        rl_resend.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!checkIsSuccess && !checkIsError) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        rl_resend.setBackgroundResource(R.drawable.pressed_button_background);
                        tx_btn_resend.setTextColor(getResources().getColor(R.color.highlight_blue));
                    } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        rl_resend.setBackgroundResource(R.color.highlight_blue);
                        tx_btn_resend.setTextColor(getResources().getColor(R.color.white_dnm));
                    }
                    tx_btn_resend.setVisibility(View.VISIBLE);
                    error_icon.setVisibility(View.GONE);
                    success_icon.setVisibility(View.GONE);
                    tx_err_hint_2.setVisibility(View.GONE);

                    return false;
                }
                return true;
            }
        });

        if (!isWatcherAdded)
        et_email.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit to the email returns the button to its idle blue state and clears both
                // flags, which unlocks it again.
                showSuccessMessages(false, false, "");
            }
        });

        et_email.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (rl_resend.isEnabled() && !checkIsSuccess && !checkIsError && !et_email.getText().toString().equals("")) {
                        // performClick calls the click listener directly and skips the touch
                        // listener, so its success/error guard is checked here as well.
                        rl_resend.performClick();
                    }
                }
                // Returning false leaves the Done action to the default handling after the
                // optional click.
                return false;
            }
        });

        //implementation for resend button
        rl_resend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                HPH_Appconfig.setga(HPH_Appconfig.ga_resend_verification_email, HPH_Appconfig.ga_action_touch, "Resend Verification Email button");

                // Locale.ROOT keeps the lowercase conversion free of device-locale rules, such as
                // the Turkish dotless i, which could otherwise change the address.
                String email = et_email.getText().toString().toLowerCase(Locale.ROOT);

                String code = "";
                String number = "";
                String loc = "";
                boolean call = false;

                // Picks the channel and checks that its inputs are present. Email mode only needs
                // a non-empty address. Phone mode blanks the email and needs both a country code
                // and a number; for example, if the countries reply has not yet set _country_code
                // and it is still empty, call stays false and nothing is sent.
                if (isEmailEnabled()) {
                    loc = "email";
                    if (!email.isEmpty()) {
                        call = true;
                    }
                } else {
                    loc = "phone";
                    email = "";

                    // This value comes from the countries reply or from the country dialog result
                    // in onActivityResult.
                    code = HPH_Appconfig._country_code;
                    number = et_phone.getText().toString().toLowerCase();

                    if (!code.isEmpty() && !number.isEmpty()) {
                        call = true;
                    }
                }

                Log.d(TAG, "rl_resend : call = "+call);

                // When call is false, the click does nothing at all: no request is sent and no
                // message is shown.
                if (call) {

                    tx_err_hint.setVisibility(View.GONE);
                    tx_err_hint.setText("");

                    // webservice call
                    HPH_WebserviceData data = new HPH_WebserviceData();
                    data.id = HPH_Appconfig.id_resendverify;
                    data.url = HPH_Appconfig.url_user_resendverify;
                    // All four fields are always sent; the ones the chosen channel does not use
                    // are empty strings.
                    data.request_json = HPH_WebserviceManager.getJSONObjcet_userSendverify_2(email, code, number, loc);
                    HPH_WebserviceManager.manager().hph_request_other(data);

                    //hide keybard
                    hideKeyboard();
                    // The button stays disabled until hph_response enables it again, on success,
                    // on error and on a failed request with this id. This stops duplicate
                    // requests, and onEditorAction checks isEnabled for the same reason.
                    rl_resend.setEnabled(false);
                }
            }
        });

        //declaring views
        success_icon = (ImageView) v_main.findViewById(R.id.success_icon);
        error_icon = (ImageView) v_main.findViewById(R.id.resend_error_icon);
        rl_resend_row_err = (RelativeLayout) v_main.findViewById(R.id.resend_row_err);
        tx_resend_intro = (TextView) v_main.findViewById(R.id.resend_intro);
        rl_email_addr = (RelativeLayout) v_main.findViewById(R.id.email_row);

        ll_email_and_phone = (LinearLayout) v_main.findViewById(R.id.ll_email_and_phone);
        resend_heading = (TextView) v_main.findViewById(R.id.resend_heading);
        im_radio_email = (ImageView) ll_email_and_phone.findViewById(R.id.im_radio_email);
        rl_im_email = (RelativeLayout) ll_email_and_phone.findViewById(R.id.rl_im_email);
        rl_im_phone = (RelativeLayout) ll_email_and_phone.findViewById(R.id.rl_im_phone);
        im_radio_phone = (ImageView) ll_email_and_phone.findViewById(R.id.im_radio_phone);
        et_phone = (EditText) ll_email_and_phone.findViewById(R.id.phone_edittext);
        rl_phone = (RelativeLayout) ll_email_and_phone.findViewById(R.id.phone_row);
        tx_phone_hint = (TextView) ll_email_and_phone.findViewById(R.id.phone_hint);
        rl_phone_err = (RelativeLayout) ll_email_and_phone.findViewById(R.id.phone_row_error);
        enter_phone = (TextView) ll_email_and_phone.findViewById(R.id.enter_phone);
        im_phone_success = (ImageView) ll_email_and_phone.findViewById(R.id.phone_icon_success);
        ll_phone_country = (LinearLayout) ll_email_and_phone.findViewById(R.id.ll_phone_country);
        calling_code = (TextView) ll_email_and_phone.findViewById(R.id.calling_code);
        ll_calling_code = (LinearLayout) ll_email_and_phone.findViewById(R.id.ll_calling_code);
        view_6dp = ll_email_and_phone.findViewById(R.id.view_6dp);

        String ehint = getResources().getString(R.string.sms_enter_your_phone);
        enter_phone.setText(ehint);


        //decide what to display and what not
        if (isSmsEnabled(getContext())) {
            resend_heading.setText(R.string.resend_heading_1_phone_email);
            ll_email_and_phone.setVisibility(View.VISIBLE);
        } else {
            resend_heading.setText(R.string.resend_heading_1_email);
            ll_email_and_phone.setVisibility(View.GONE);
        }

        // Every initView starts in email mode, even if phone was selected before the view was
        // recreated.
        isEmail = true;
        handleEmailPhoneViews();

        rl_im_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Acts only on a real change, so tapping the radio that is already selected does
                // not reset the form again.
                if (!isEmail) {
                    isEmail = true;
                    handleEmailPhoneViews();
                    HPH_Appconfig.hiddenKeyboard(getActivity());
                }
            }
        });

        rl_im_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Switching to phone goes through handleEmailPhoneViews, which sends a fresh
                // countries-list request each time.
                if (isEmail) {
                    isEmail = false;
                    handleEmailPhoneViews();
                }
            }
        });

        if (!isWatcherAdded)
        et_phone.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                phoneErrorErrCheck();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                showSuccessMessages(false, false, "");
            }
        });
        // Set after both watchers exist, so later initView runs skip adding them.
        isWatcherAdded = true;

        //click listener for calling code
        ll_calling_code.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Log.v("sms_check", "HPH_ResendEmail : ll_calling_code : onclick()");
                // countries may be null if the list has not arrived yet or the reply had no
                // countries array.
                HPH_Appconfig.showCountryDialog(HPH_ResendVerificationEmail.this, getActivity(), countries);
            }
        });
    }

    private boolean isSmsEnabled(Context context) {
        return HPH_Appconfig.isSmsEnabled(context);
    }

    /**
     * Returns true when SMS is off; otherwise it returns the user's radio choice.
     */
    private boolean isEmailEnabled() {
        boolean email = true;

        if (isSmsEnabled(getContext())) {
            email = isEmail;
        }

        return email;
    }

    /**
     * Redraws the whole form for the current channel. calling_code is blanked first. In phone
     * mode, the countries reply that getCountryList triggers fills it again; in email mode it
     * stays empty. The final showSuccessMessages call drops any earlier success or error state.
     */
    private void handleEmailPhoneViews() {
        //handle various views here.

        Boolean isEmailEnabled = isEmailEnabled();

        calling_code.setText("");


        if (isEmailEnabled) {
            view_6dp.setVisibility(View.GONE);
        } else {
            view_6dp.setVisibility(View.VISIBLE);
        }
        setEmailPhoneRadio(isEmailEnabled);
        updateGreenDesc(isEmailEnabled);
        setEmailPhoneLayouts(isEmailEnabled);
        setEmailPhoneError(isEmailEnabled);
        getCountryList(isEmailEnabled);
        showSuccessMessages(false, false, "");
    }

    private void setEmailPhoneRadio(boolean email) {
        if (email) {
            im_radio_email.setImageResource(R.drawable.ubi_image_button_profile_circle_base_selected);
            im_radio_phone.setImageResource(R.drawable.ubi_image_button_profile_circle_base);
        } else {
            im_radio_email.setImageResource(R.drawable.ubi_image_button_profile_circle_base);
            im_radio_phone.setImageResource(R.drawable.ubi_image_button_profile_circle_base_selected);
        }
    }

    private void updateGreenDesc(boolean email) {
        if (email) {
            tx_resend_intro.setText(getResources().getString(R.string.resend_heading_2_email));
        } else {
            tx_resend_intro.setText(getResources().getString(R.string.resend_heading_2_phone));
        }
    }

    private void setEmailPhoneLayouts(boolean email) {
        if (email) {
            rl_email_addr.setVisibility(View.VISIBLE);
            rl_phone.setVisibility(View.GONE);
            // Focus moves to the field that is now visible, so the keyboard, if shown, types into
            // the right input.
            et_email.requestFocus();
        } else {
            rl_email_addr.setVisibility(View.GONE);
            rl_phone.setVisibility(View.VISIBLE);
            et_phone.requestFocus();
        }
    }

    private void setEmailPhoneError(boolean email) {
        if (email) {
            phoneErrorErrCheck();
        } else {
            emailErrorErrCheck();
        }
    }

    /**
     * Only phone mode needs the country list. The reply arrives asynchronously in hph_response
     * under id_user_countries_list.
     */
    private void getCountryList(boolean email) {
        if (!email) { // getting countries list
            String user_id = HPH_Appconfig.getuserid(getActivity());

            HPH_WebserviceData data = new HPH_WebserviceData();
            data.id = HPH_Appconfig.id_user_countries_list;
            data.url = HPH_Appconfig.url_user_countries_list;
            data.request_json = HPH_WebserviceManager.getJSONObject_userCountriesList(user_id);
            HPH_WebserviceManager.manager().hph_request_other(data);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only request code 1 with RESULT_OK. A missing extra gives null: the country code
        // can become null while a null calling code leaves the label unchanged. A null intent
        // throws inside the try and is only logged.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            try {
                HPH_Appconfig._calling_code = data.getStringExtra("calling_code");
                HPH_Appconfig._country_code = data.getStringExtra("country_code");

                if (HPH_Appconfig._calling_code != null) {
                    // Uses the same label format as hph_response; a calling code of 44 would show
                    // as "+  44".
                    String text = "+  " + HPH_Appconfig._calling_code;
                    calling_code.setText(text);
                    showSuccessMessages(false, false, "");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }



    /**
     * Reset fields
     */
    public void resetFields() {
        //reset code
        et_email.setText("");
        et_phone.setText("");
        showSuccessMessages(false, false, "");
    }

    /**
     * Method for email address validation
     */
    private boolean validateEmail(String str) {
        Pattern r = Pattern.compile("[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}");
        Matcher m = r.matcher(str);
        if (m.matches()) {
            return true;
        }
        return false;
    }

    /**
     * Method for displaying dialog
     */
    private void showDialog(String message) {
        // A message box whose OK button only closes it.
        AlertDialog.Builder alert_box = new AlertDialog.Builder(getActivity());
        alert_box.setMessage(message);
        alert_box.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
        alert_box.show();
    }

    /**
     * Puts the button into one of three states. If succ is true, it shows green success and the
     * error flag is ignored. Otherwise, error=true shows red with errormsg, and error=false shows
     * idle blue. Both success and error leave checkIsSuccess or checkIsError set, which makes the
     * touch listener block further presses.
     */
    private void showSuccessMessages(boolean succ, boolean error, String errormsg) {

        if (succ) {
            tx_btn_resend.setVisibility(View.GONE);
            rl_resend.setBackgroundColor(getResources().getColor(R.color.text_green));
            tx_err_hint_2.setVisibility(View.GONE);
            error_icon.setVisibility(View.GONE);
            rl_resend_row_err.setVisibility(View.GONE);
            success_icon.setVisibility(View.VISIBLE);
            checkIsSuccess = true;
            checkIsError = false;
        } else {
            if (error)
            {
                tx_btn_resend.setVisibility(View.GONE);
                rl_resend.setBackgroundColor(getResources().getColor(R.color.hph_red));

                tx_err_hint_2.setText(errormsg);
                tx_err_hint_2.setVisibility(View.VISIBLE);

                error_icon.setVisibility(View.VISIBLE);
                success_icon.setVisibility(View.GONE);
                // The error branch leaves rl_resend_row_err's visibility as it was; only the idle
                // and success branches hide it.
                checkIsError = true;
            } else {
                tx_btn_resend.setVisibility(View.VISIBLE);
                rl_resend.setBackgroundColor(getResources().getColor(R.color.highlight_blue));
                tx_btn_resend.setTextColor(getResources().getColor(R.color.white_dnm));
                tx_err_hint_2.setVisibility(View.GONE);

                error_icon.setVisibility(View.GONE);
                success_icon.setVisibility(View.GONE);
                rl_resend_row_err.setVisibility(View.GONE);
                checkIsError = false;
            }
            checkIsSuccess = false;
        }
    }

    @Override
    public void hph_response(HPH_WebserviceData data) {

        // Replies are routed by id: resend, notifications list and countries list are handled on
        // success, and everything else falls to the final else branch.
        if (data.success && data.id == HPH_Appconfig.id_resendverify) {
            Log.d(TAG, "Response resendverify: " + data.json.toString());
            try { // success
                // This read acts only as a presence check. If data.message is missing, the
                // JSONException jumps to the catch, and the error text is shown instead of
                // success.
                data.json.getJSONObject("data").getString("message");

                String verification_method = "";
                // verification_method is optional. If it is absent, the value stays "" and the
                // reply is handled like email, with no tab switch.
                try{
                    verification_method = data.json.getJSONObject("data").getString("verification_method");
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d(TAG, "Response resendverify: Exception = "+e);
                }

                // Phone verification needs all five fields; if any is missing, the whole reply
                // goes to the error path below. The values are stored in HPH_Appconfig for the
                // phone verification screen before the tab switch.
                if (verification_method!=null && verification_method.equals("phone")) {
                    String register_user_id = data.json.getJSONObject("data").getString("register_user_id");
                    String verification_resend = data.json.getJSONObject("data").getString("verification_resend");
                    String verification_message_pattern = data.json.getJSONObject("data").getString("verification_message_pattern");
                    String sms_verify_type = data.json.getJSONObject("data").getString("sms_verify_type");
                    String phone_number = data.json.getJSONObject("data").getString("phone_number");

                    HPH_Appconfig._register_user_id = register_user_id;
                    HPH_Appconfig._verification_resend = verification_resend;
                    HPH_Appconfig._verification_message_pattern = verification_message_pattern;
                    HPH_Appconfig._sms_verify_type = sms_verify_type;
                    HPH_Appconfig._phone_number = phone_number;
                    HPH_Appconfig._sms_ver_from = HPH_Appconfig._sms_ver_from_resend_verification;

                    mTabHost.setCurrentTab(21);

                }

                // The order matters: resetFields clears the status through
                // showSuccessMessages(false, ...), so the success state has to be applied
                // afterwards or it would be wiped at once.
                resetFields();

                showSuccessMessages(true, false, "");
            } catch (Exception e) {
                e.printStackTrace();

                try {
                    // Shows the server's error.message. If that is missing too, the failure is
                    // only logged and the button keeps its current look.
                    showSuccessMessages(false, true, data.json.getJSONObject("error").getString("message"));
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
            // The button is enabled again on both success and error, so the user can retry; a
            // success still blocks touches through checkIsSuccess.
            rl_resend.setEnabled(true);
        }

        // notifiction list success
        else if (data.success && data.id == HPH_Appconfig.id_notifications_list) {
            Log.v("hph_request2", "hph_request" + data.json.toString());
            try {
                HPH_Appconfig.set_notifications_list(data.json);
                HPH_Appconfig.set_count(getActivity());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // getting or fetching list of countries
        else if (data.success && data.id == HPH_Appconfig.id_user_countries_list) {
            Log.v("sms_check", "HPH_ResendEmail : hph_request() : id_user_countries_list");
            try { // success

                try {
                    // A missing countries array leaves countries as null and does not stop the
                    // default-code handling below.
                    countries = data.json.getJSONObject("data").getJSONArray("countries");
                } catch (Exception e) {
                    Log.v("sms_check", "HPH_ResendEmail : hph_request() : id_user_countries_list : country array : Exception 1 = " + e.getMessage());
                    countries = null;
                }
                String default_country_code = "";
                try {
                    default_country_code = data.json.getJSONObject("data").getString("default_country_code");
                } catch (Exception e) {
                    Log.v("sms_check", "HPH_ResendEmail : hph_request() : id_user_countries_list : country array : Exception 2 = " + e.getMessage());
                    default_country_code = "";
                }

                if (default_country_code == null || default_country_code.isEmpty()) {
                    // With no default_country_code from the server, the first entry of the
                    // countries array is used.
                    default_country_code = HPH_Appconfig.getFirstItemFromCountryArray(countries);
                }

                Log.v("sms_check", "HPH_ResendEmail : hph_request() : id_user_countries_list : default_country_code = " + default_country_code);
                HPH_Appconfig._country_code = default_country_code;
                // The calling code is looked up from the same countries array using the chosen
                // country code.
                HPH_Appconfig._calling_code = HPH_Appconfig.getCallCode(countries, default_country_code);

                String text = "";
                // A null or empty calling code leaves the label blank rather than showing a lone
                // "+".
                if (HPH_Appconfig._calling_code != null && !HPH_Appconfig._calling_code.isEmpty()) {
                    text = "+  " + HPH_Appconfig._calling_code;
                }
                calling_code.setText(text);

            } catch (Exception err) {
                Log.v("sms_check", "HPH_ResendEmail : hph_request() : id_user_countries_list : Exception = " + err.getMessage());
                err.printStackTrace();
                try {
                    Log.v("sms_check", "HPH_ResendEmail : hph_request() : id_user_countries_list : error = " + data.json.getJSONObject("error").getString("message"));
                } catch (Exception err2) {
                    err2.printStackTrace();
                }
            }
        } else {
            // This covers any unsuccessful reply and any successful reply with an id not handled
            // above. For a resend request, the button is enabled again before the connection error
            // dialog appears.
            if (data.id == HPH_Appconfig.id_resendverify) {
                rl_resend.setEnabled(true);
            }
            String msg = getResources().getString(R.string.connection_error);
            showDialog(msg);
        }

    }

    private void emailErrorErrCheck() {

    }

    private void phoneErrorErrCheck() {

    }
}
