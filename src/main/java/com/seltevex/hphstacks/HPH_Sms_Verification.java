/*
 * A fragment screen where the user types or receives an SMS verification code, submits it to a web
 * service, and can ask for a new code once a countdown ends. onCreateView inflates the layout, and
 * initView wires the listeners and starts the resend lockout from
 * HPH_Appconfig._verification_resend. onResume registers this fragment for web service responses
 * and starts an SMS content observer, and onPause stops the observer. When an SMS arrives, the
 * handler pulls the code out with a configured regex, fills the field and triggers verify.
 * hph_response dispatches on the request id: it updates the button result states, restarts the
 * lockout or switches tabs. Boolean flags shared by the listeners and the display methods decide
 * which touches and clicks have any effect.
 */
package com.seltevex.hphstacks;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentTabHost;

import com.seltevex.hphstacks.manager.HPH_Appconfig;
import com.seltevex.hphstacks.manager.HPH_WebserviceInterface;
import com.seltevex.hphstacks.manager.HPH_WebserviceManager;
import com.seltevex.hphstacks.model.HPH_Fragment;
import com.seltevex.hphstacks.model.HPH_WebserviceData;
import com.seltevex.hphstacks.sms.SMSContentObserver;
import com.seltevex.hphstacks.sms.SMSDetail;

import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;

public class HPH_Sms_Verification extends HPH_Fragment implements HPH_WebserviceInterface {

    Button btn_send;
    private FragmentTabHost mTabHost;
    private TextView tx_err_hint;
    private static final String TAG = "HPH_ResendEmail";
    private ImageView success_icon;

    private TextView title;
    /**
     * Set only by showSuccessMessages. While either verify flag is true, the verify touch listener
     * consumes every touch, so the button cannot be clicked by touch until an edit in the code
     * field clears both flags.
     */
    private boolean checkIsSuccess_verify = false;
    /**
     * These are the resend counterparts of the verify flags, set only by
     * showSuccessMessages_resend and cleared the same way by any edit of the code field.
     */
    private boolean checkIsSuccess_resend = false;

    private RelativeLayout email_row;
    private ImageView error_icon;

    private View v_main = null;

    AlertDialog builder;

    private Activity act = null;

    private SMSContentObserver smsContentObserver;

    private TextView tx_btn_verify;
    private TextView tx_btn_resend;
    private TextView tx_verify_err_hint_2;
    private TextView tx_resend_err_hint_2;
    private ImageView verify_error_icon;
    private ImageView verify_success_icon;
    private ImageView resend_error_icon;
    private ImageView resend_success_icon;
    RelativeLayout rl_verify;
    RelativeLayout rl_resend;

    /**
     * Holds the resend countdown. resetTimer cancels it before a new one is made and again in
     * onDestroy, so at most one countdown started here runs at a time.
     */
    private CountDownTimer timer;

    EditText et_ver_code;
    private TextView enter_email;
    private EditText et_email;

    /**
     * Request code passed with the READ_SMS permission request and checked in
     * onRequestPermissionsResult.
     */
    final int REQUEST_SMS = 1;

    private TextView tx_verify_intro;
    private TextView tx_verify_intro_phone;

    /**
     * True while resend must not fire, either during the countdown or while a resend request is in
     * flight. It goes back to false only when the countdown finishes, when a resend fails, or when
     * the lockout value is negative or unparsable.
     */
    private boolean isResendClicked = false;
    private boolean checkIsError_verify = false;
    private boolean checkIsError_resend = false;

    @Override
    public void onResume() {
        // Registers this fragment again as the target of hph_response on every resume, so
        // responses reach it after another screen registered itself in between.
        HPH_WebserviceManager.manager().setcallback(getActivity(), this);
        super.onResume();
        // While the screen is shown, an incoming SMS with the code fills and submits it.
        registerContentObservers();

        // v_main is null until onCreateView has run, and resetFields dereferences views found in
        // it.
        if(v_main != null) {
            // onCreateView sets this flag, so the code field and the verify display are cleared
            // once on the first resume after each new view, not on later resumes.
            if (isResetField) {
                resetFields();
                isResetField = false;
            }
        }
    }

    @Override
    public void onPause() {
        // Unregisters before the base pause, so no SMS fills the field or auto-submits while the
        // screen is paused.
        unregisterContentObservers();
        super.onPause();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        fragment = this;
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d("sms_check", "onCreateView");

        HPH_WebserviceManager.manager().setcallback(getActivity(), this);

        // A view can have only one parent, so the view kept from an earlier onCreateView is
        // detached before a fresh one replaces it in v_main.
        if (v_main != null) {
            ViewGroup parent = (ViewGroup) v_main.getParent();
            if (parent != null) {
                parent.removeView(v_main);
                Log.d("sms_check", "onCreateView : removed main view");
            }
        }
        act = getActivity();
        // attachToRoot is false because the fragment host attaches the returned view itself.
        v_main = inflater.inflate(R.layout.hph_sms_verification, container, false);

        Log.d("sms_check", "onCreateView : register_user_id = " + HPH_Appconfig._register_user_id
                + ", verification_resend = " + HPH_Appconfig._verification_resend
                + ", verification_message_pattern = " + HPH_Appconfig._verification_message_pattern
                + ", sms_verify_type = " + HPH_Appconfig._sms_verify_type);

        Log.d("sms_check", "onCreateView : _phone_number = " + HPH_Appconfig._phone_number);

        // initView must run after v_main is assigned, because every lookup in it goes through
        // v_main. It also starts the resend countdown.
        initView();
        requestSmsPermission();

        // Consumed by the next onResume, which clears the code field and the verify state.
        isResetField = true;

        HPH_Appconfig.setContentDescription(v_main, "view_sms_verification");

        HPH_Appconfig.setContentDescription(v_main.findViewById(R.id.verify_heading), "tv_heading");
        HPH_Appconfig.setContentDescription(v_main.findViewById(R.id.verify_intro), "tv_instruct_1");
        HPH_Appconfig.setContentDescription(tx_verify_intro_phone, "tv_phone");
        HPH_Appconfig.setContentDescription(v_main.findViewById(R.id.verify_intro_2), "tv_instruct_2");
        HPH_Appconfig.setContentDescription(v_main.findViewById(R.id.enter_email), "tv_verification_label");
        HPH_Appconfig.setContentDescription(et_ver_code, "et_verification");
        HPH_Appconfig.setContentDescription(rl_verify, "btn_verify");
            HPH_Appconfig.setContentDescription(tx_btn_verify, "btn_verify.text");
            HPH_Appconfig.setContentDescription(tx_verify_err_hint_2, "btn_verify.error_text");
        HPH_Appconfig.setContentDescription(rl_resend, "btn_resend");
            HPH_Appconfig.setContentDescription(tx_btn_resend, "btn_resend.text");

        return v_main;
    }

    private void initView() {

        // The tab host and the header title are looked up in the hosting activity, not in this
        // fragment's layout, so the activity layout must contain them. hph_response uses the tab
        // host to leave this screen after a successful verify.
        mTabHost = (FragmentTabHost) getActivity().findViewById(android.R.id.tabhost);

        title = (TextView) getActivity().findViewById(R.id.tv_header);

        title.setText(getResources().getString(R.string.sms_ver));

        rl_verify = (RelativeLayout)v_main.findViewById(R.id.verify_btn);
        rl_verify.setEnabled(true);

        enter_email = (TextView)v_main.findViewById(R.id.enter_email);
        et_ver_code = (EditText) v_main.findViewById(R.id.ver_code_edittext);
        verify_error_icon = (ImageView)v_main.findViewById(R.id.verify_error_icon);
        verify_success_icon = (ImageView)v_main.findViewById(R.id.verify_success_icon);
        tx_btn_verify = (TextView)v_main.findViewById(R.id.verify_btn_text);
        tx_verify_err_hint_2 = (TextView) v_main.findViewById(R.id.verify_error_hints_2);

        rl_resend = (RelativeLayout)v_main.findViewById(R.id.resend_btn);
        resend_error_icon = (ImageView)v_main.findViewById(R.id.resend_error_icon);
        resend_success_icon = (ImageView)v_main.findViewById(R.id.resend_success_icon);
        tx_btn_resend = (TextView)v_main.findViewById(R.id.resend_btn_text);
        tx_resend_err_hint_2 = (TextView) v_main.findViewById(R.id.resend_error_hints_2);

        // Any change to the code, whether typed, set by the SMS handler or cleared by resetFields,
        // returns both buttons to their neutral look and clears all four success and error flags,
        // which makes them touchable again.
        et_ver_code.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                showSuccessMessages(false, false, "");
                showSuccessMessages_resend(false, false, "");
            }
        });

        et_ver_code.setOnEditorActionListener(new EditText.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's Done key submits only when there is text, the button is enabled
                // (no request in flight) and no result is showing. This mirrors the checks made by
                // the click and touch listeners.
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    String phone = et_ver_code.getText().toString();
                    if(!phone.equals("") && rl_verify.isEnabled() && !checkIsSuccess_verify && !checkIsError_verify){
                        rl_verify.performClick();
                    }
                }
                // Returning false leaves the Done action unconsumed, so the keyboard's default
                // handling still runs.
                return false;
            }
        });

        rl_verify.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Log.d("sms_check", "verify");
                String verificationCode = et_ver_code.getText().toString().toLowerCase(Locale.ROOT);
                if (verificationCode.isEmpty()){
                    return;
                }
                // Disabled until a response arrives. Every verify outcome in hph_response, or the
                // not-visible path in smsVerify, enables it again.
                rl_verify.setEnabled(false);
                smsVerify(HPH_Appconfig._register_user_id, verificationCode);
                hideKeyboard();
            }
        });
        rl_verify.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning true consumes the touch, so no click reaches onClick while a verify
                // result is displayed.
                if(checkIsSuccess_verify || checkIsError_verify) {
                    return true;
                }

                // Press feedback only. Returning false below lets the normal click handling go on.
                if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    rl_verify.setBackgroundResource(R.drawable.pressed_button_background);
                    tx_btn_verify.setTextColor(getResources().getColor(R.color.highlight_blue));
                }
                else if(motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    rl_verify.setBackgroundResource(R.color.highlight_blue);
                    tx_btn_verify.setTextColor(getResources().getColor(R.color.white_dnm));
                }
                return false;
            }
        });


        email_row = (RelativeLayout)v_main.findViewById(R.id.email_row);
        et_email = (EditText) v_main.findViewById(R.id.email_edittext);

        rl_resend.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Log.d("sms_check", "resend : onClick()");
                // Ignores the click during the countdown or while a resend request is already in
                // flight.
                if (isResendClicked) {
                    Log.d("sms_check", "resend : onClick() : resend is clicked : return");
                    return;
                }
                // Also returns when HPH_Appconfig._verification_resend still parses as a
                // non-negative number. setResendTimer clears that value to an empty string, so
                // after it has run this check passes.
                if(isVerResendTimeValided(HPH_Appconfig._verification_resend)){
                    Log.d("sms_check", "resend : onClick() : verification_resend NOT valid : return");
                    return;
                }

                // Locks resend before the request goes out, so repeated taps cannot send several
                // requests. hph_response either starts a new countdown, which keeps the lock, or
                // releases it on failure.
                isResendClicked = true;
                rl_resend.setEnabled(false);
                resendSmsVerify(HPH_Appconfig._register_user_id, HPH_Appconfig._sms_verify_type);
                hideKeyboard();
            }
        });
        rl_resend.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // While locked, the touch passes through without press feedback. The click is then
                // rejected in onClick, or not delivered at all because the view is disabled.
                if (isResendClicked) {
                    Log.d("sms_check", "resend : onTouch() : return");
                    return false;
                }

                if(isVerResendTimeValided(HPH_Appconfig._verification_resend)){
                    Log.d("sms_check", "resend : onClick() : verification_resend NOT valid : return");
                    return false;
                }

                // Unlike the checks above, this one consumes the touch, so no click happens while
                // a resend result is displayed.
                if(checkIsSuccess_resend || checkIsError_resend) {
                    return true;
                }

                if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    rl_resend.setBackgroundResource(R.drawable.pressed_button_background);
                    tx_btn_resend.setTextColor(getResources().getColor(R.color.highlight_blue));
                }
                else if(motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    rl_resend.setBackgroundResource(R.color.highlight_blue);
                    tx_btn_resend.setTextColor(getResources().getColor(R.color.white_dnm));
                }
                return false;
            }
        });

        success_icon = (ImageView) v_main.findViewById(R.id.success_icon);
        error_icon = (ImageView) v_main.findViewById(R.id.resend_error_icon);

        tx_verify_intro = (TextView) v_main.findViewById(R.id.verify_intro);
        tx_verify_intro_phone = (TextView) v_main.findViewById(R.id.verify_intro_phone);
        // Shows the number the code was sent to, taken from the shared config, in bold.
        tx_verify_intro_phone.setText(HPH_Appconfig._phone_number);
        tx_verify_intro_phone.setTypeface(tx_verify_intro_phone.getTypeface(), Typeface.BOLD);

        // Starts the lockout from whatever value the previous screen or response stored.
        // setResendTimer then clears that value, so a later view does not restart the countdown
        // from it.
        setResendTimer(HPH_Appconfig._verification_resend);
    }

    /**
     * Returns true only when the text parses as an integer of zero or more. For example "30" and
     * "0" give true, while "-1", "" and null give false, the last two through the caught
     * exception.
     */
    private boolean isVerResendTimeValided(String timerLimit) {
        boolean isValid = false;
        try {
            int timer_limit = Integer.valueOf(timerLimit);

            if (timer_limit >= 0) {
                isValid = true;
            }
        }
        catch (Exception e) {
            Log.d("sms_check", "isVerResendTimeValided() : Exception = " + e.getMessage());
            isValid = false;
        }
        return isValid;
    }

    /**
     * Cancelling a timer that has already finished is harmless. The catch swallows any exception
     * from cancel.
     */
    private void resetTimer() {

        try {
            if (timer != null) {
                timer.cancel();
            }
        }
        catch (Exception e) {

        }
    }

    /**
     * Starts the resend lockout from a number of seconds given as text. Resend stays disabled for
     * the whole countdown and is enabled only in onFinish. A negative or unparsable limit leaves
     * the button enabled with isResendClicked false.
     */
    private void setResendTimer (String stimerLimit) {
        Log.d("sms_check", "setResendTimer()");
        // Cancels any running countdown first, so an old countdown cannot unlock resend while a
        // new one is running.
        resetTimer();

        // Locks resend before parsing. The success branch keeps the lock, and the negative and
        // exception branches release it.
        isResendClicked = true;
        rl_resend.setEnabled(false);

        try {
            int timer_limit = Integer.valueOf(stimerLimit);

            Log.d("sms_check", "setResendTimer() : timer_limit = " + timer_limit);
            if(timer_limit >= 0) {
            // Captured before the first tick adds the time suffix. onFinish writes this exact
            // label back.
            final String resend_text = tx_btn_resend.getText().toString();
                // The 1000L multiplier makes the product a long, so a large number of seconds
                // cannot overflow int. A limit of 0 gives a zero-length countdown that goes
                // straight to onFinish.
                timer = new CountDownTimer(1000L * timer_limit, 1000) {
                    public void onTick(long millisUntilFinished) {
                        // Re-applies the lock on every tick, so anything that re-enabled resend
                        // during the countdown is overridden within a second.
                        isResendClicked = true;
                        rl_resend.setEnabled(false);

                        try {
                            // Splits the remaining time into hours, minutes and seconds. For
                            // example 3,725,000 ms gives 1 hour, 62 − 60 = 2 minutes and
                            // (3,725,000 − 3,600,000 − 120,000) / 1000 = 5 seconds, shown as "
                            // (01:02:05)".
                            long hours = TimeUnit.MILLISECONDS.toHours(millisUntilFinished);
                            long minutes = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(hours);
                            long seconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished - TimeUnit.HOURS.toMillis(hours) - TimeUnit.MINUTES.toMillis(minutes));

                            String s_timer_limit_text = String.format(Locale.getDefault(), " (%02d:%02d:%02d)", hours, minutes, seconds);

                            String resend_text_w_timer = resend_text + s_timer_limit_text;
                            tx_btn_resend.setText(resend_text_w_timer);
                        } catch (Exception e) {

                        }
                    }

                    // Runs once when the countdown ends. It is the only place in the countdown
                    // that unlocks resend and restores the plain label.
                    public void onFinish() {
                        try {
                            tx_btn_resend.setText(resend_text);
                            isResendClicked = false;
                            rl_resend.setEnabled(true);
                        } catch (Exception e) {

                        }
                    }

                }.start();
                // The countdown has started, so resend stays locked until its onFinish.
                isResendClicked = true;
                rl_resend.setEnabled(false);
            }
            else {
                isResendClicked = false;
                rl_resend.setEnabled(true);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            Log.d("sms_check", "setResendTimer() : Exception = " + e.getMessage());
            isResendClicked = false;
            rl_resend.setEnabled(true);
        }
        // Consumes the shared lockout value, so the click guard and later calls see an empty
        // string rather than the old limit.
        HPH_Appconfig._verification_resend = "";
        Log.d("sms_check", "setResendTimer() : isResendClicked = " + isResendClicked);
    }

    private void requestSmsPermission() {
        // Asks for READ_SMS only when it is not already granted. The SMS observer is registered in
        // onResume either way.
        int permissionCheck = ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.READ_SMS);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            Log.d("sms_check", "not PERMISSION_GRANTED");
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.READ_SMS},
                    REQUEST_SMS);
        }
    }

    /**
     * Returns capture group 1 of the first match of the configured pattern, or "" when there is no
     * match or when compiling or matching throws, for example on a null or invalid pattern or one
     * with no group. With the pattern "code is (\\d+)" and the message "Your code is 1234", the
     * result is "1234".
     */
    private String getSmsVerCode (String sms_msg, String verification_message_pattern) {
        String ver_code = "";
        try {
            Log.d("sms_check", "sms_msg received");
            Log.d("sms_check", "verification_message_pattern = " + verification_message_pattern);

            // The match ignores letter case, so the wording of the SMS may differ in case from the
            // pattern.
            Pattern p = Pattern.compile(verification_message_pattern, Pattern.CASE_INSENSITIVE);
            Matcher m = p.matcher(sms_msg);
            if (m.find()) {
                Log.d("sms_check", "m.group(1) found");
                // group(1) can be null when the group is optional and did not take part in the
                // match. The handler checks for null.
                ver_code = m.group(1);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            Log.d("sms_check", "Exception = " + e.getMessage());
        }
        return ver_code;
    }

    private void sendSMS() {
        Log.d("sms_check", "sendSMS()");

        SmsManager smsManager = SmsManager.getDefault();
        PendingIntent sentPI = PendingIntent.getBroadcast(getContext(), 0,
                new Intent(), 0);

        String msg = "456799";

        smsManager.sendTextMessage(et_ver_code.getText().toString(), null, msg, sentPI, null);
    }

    // Receives SMS details from the content observer and fills in the verification code
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                // The message object must be an SMSDetail. Any other object throws
                // ClassCastException, which the catch below swallows.
                SMSDetail smsDetail = (SMSDetail) msg.obj;
                String sms_no = smsDetail.address;
                String sms_msg = smsDetail.body;

                String ver_code = getSmsVerCode(sms_msg, HPH_Appconfig._verification_message_pattern);
                // The field is set even to an empty string when nothing matched. The text change
                // fires the TextWatcher, which clears any result display and flags before the
                // click below.
                et_ver_code.setText(ver_code);

                // Only a non-empty extracted code is submitted automatically.
                if(ver_code == null || ver_code.isEmpty()) {
                    return;
                }

                Log.d("sms_check", "click rl_verify");
                // Goes through the same click listener as a tap: it lowercases the code, disables
                // the button and sends the verify request.
                rl_verify.performClick();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Watches the SMS provider URI and its descendants, so changes under it notify the observer,
     * which reports to the handler above.
     */
    private void registerContentObservers() {
        try {
            Log.d("sms_check", "registerContentObservers()");
            Uri uriSMSURI = Uri.parse("content://mms-sms/");
            Uri uri = Telephony.Sms.CONTENT_URI;
            // A new observer is created on every resume and stored in the field. onPause
            // unregisters this current one, so the calls must stay paired to avoid leaving an
            // observer registered.
            smsContentObserver =
                    new SMSContentObserver(getContext(), handler);
            getContext().getContentResolver().
                    registerContentObserver(
                            uri, true,
                            smsContentObserver);
        } catch (Exception e) {
            Log.d("sms_check", "registerContentObservers() : Exception = " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * If nothing was registered, for example because registration threw, the resulting exception
     * is caught and printed.
     */
    private void unregisterContentObservers() {
        try {
            getContext().getContentResolver().
                    unregisterContentObserver(smsContentObserver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // A grant is only logged. No registration or other action depends on it here.
        if (requestCode == REQUEST_SMS) {
            Log.d("sms_check", "REQUEST_SMS");
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.d("sms_check", "REQUEST_SMS : grantResults length = " + grantResults.length);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Stops the countdown so its callbacks no longer update this fragment's views after
        // destroy.
        resetTimer();
        super.onDestroy();
    }

    /**
     * Clearing the text fires the TextWatcher, which already resets both buttons. The explicit
     * call then applies the verify reset again.
     */
    public void resetFields() {
        et_ver_code.setText("");

        showSuccessMessages(false, false, "");
    }

    private boolean validateEmail (String email) {
        String emailPattern = "[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}";
        Pattern pattern = Pattern.compile(emailPattern);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    /**
     * Simple message dialog. The OK button does nothing beyond the default dismiss.
     */
    private void showDialog (String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setMessage(message);

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        builder.show();
    }

    /**
     * Puts the verify button in one of three states. Success shows it green with a check icon, and
     * error shows it red with the message and highlights the code field. Neither flag set gives
     * the neutral blue look. The two flags never end up both true, and neutral clears both.
     */
    private void showSuccessMessages (boolean isSuccess, boolean isError, String msg_error){
        if(isSuccess){
            tx_btn_verify.setVisibility(View.GONE);
            rl_verify.setBackgroundColor(getResources().getColor(R.color.text_green));
            tx_verify_err_hint_2.setVisibility(View.GONE);
            verify_error_icon.setVisibility(View.GONE);
            verify_success_icon.setVisibility(View.VISIBLE);
            email_row.setBackgroundColor(getResources().getColor(R.color.white));
            enter_email.setTextColor(getResources().getColor(R.color.reg_text_grey_1_dnm_3));
            et_ver_code.setBackgroundColor(getResources().getColor(R.color.white));
            checkIsSuccess_verify = true;
            checkIsError_verify = false;
        }
        else{
            if(isError){
                tx_btn_verify.setVisibility(View.GONE);
                rl_verify.setBackgroundColor(getResources().getColor(R.color.hph_red));
                tx_verify_err_hint_2.setText(msg_error);
                tx_verify_err_hint_2.setVisibility(View.VISIBLE);
                verify_error_icon.setVisibility(View.VISIBLE);
                verify_success_icon.setVisibility(View.GONE);
                email_row.setBackgroundResource(R.drawable.error_text_field_background);
                enter_email.setTextColor(getResources().getColor(R.color.reg_text_grey_1));
                et_ver_code.setBackgroundColor(getResources().getColor(R.color.error_field_body));
                checkIsError_verify = true;
            }
            else{
                tx_btn_verify.setVisibility(View.VISIBLE);
                rl_verify.setBackgroundColor(getResources().getColor(R.color.highlight_blue));
                tx_verify_err_hint_2.setVisibility(View.GONE);
                verify_error_icon.setVisibility(View.GONE);
                verify_success_icon.setVisibility(View.GONE);
                email_row.setBackgroundColor(getResources().getColor(R.color.white));
                enter_email.setTextColor(getResources().getColor(R.color.reg_text_grey_1_dnm_3));
                et_ver_code.setBackgroundColor(getResources().getColor(R.color.white));
                checkIsError_verify = false;
            }
            // Reached for both error and neutral, so an error replaces an earlier success state.
            checkIsSuccess_verify = false;
        }
    }

    /**
     * Same three states for the resend button. It shares the code field row with verify, so
     * success and neutral here also undo a verify error highlight on the field, while the error
     * state leaves the field's look unchanged.
     */
    private void showSuccessMessages_resend (boolean isSuccess, boolean isError, String msg_error){
        if(isSuccess){
            tx_btn_resend.setVisibility(View.GONE);
            rl_resend.setBackgroundColor(getResources().getColor(R.color.text_green));
            tx_resend_err_hint_2.setVisibility(View.GONE);
            resend_error_icon.setVisibility(View.GONE);
            resend_success_icon.setVisibility(View.VISIBLE);
            email_row.setBackgroundColor(getResources().getColor(R.color.white));
            enter_email.setTextColor(getResources().getColor(R.color.reg_text_grey_1_dnm_3));
            et_ver_code.setBackgroundColor(getResources().getColor(R.color.white));
            checkIsSuccess_resend = true;
            checkIsError_resend = false;
        }
        else{
            if(isError){
                tx_btn_resend.setVisibility(View.GONE);
                rl_resend.setBackgroundColor(getResources().getColor(R.color.hph_red));
                tx_resend_err_hint_2.setText(msg_error);
                tx_resend_err_hint_2.setVisibility(View.VISIBLE);
                resend_error_icon.setVisibility(View.VISIBLE);
                resend_success_icon.setVisibility(View.GONE);
                checkIsError_resend = true;
            }
            else{
                tx_btn_resend.setVisibility(View.VISIBLE);
                rl_resend.setBackgroundColor(getResources().getColor(R.color.highlight_blue));
                tx_resend_err_hint_2.setVisibility(View.GONE);
                resend_error_icon.setVisibility(View.GONE);
                resend_success_icon.setVisibility(View.GONE);
                email_row.setBackgroundColor(getResources().getColor(R.color.white));
                enter_email.setTextColor(getResources().getColor(R.color.reg_text_grey_1_dnm_3));
                et_ver_code.setBackgroundColor(getResources().getColor(R.color.white));
                checkIsError_resend = false;
            }
            checkIsSuccess_resend = false;
        }
    }

    public void smsVerify(String register_user_id, String verification_code) {
        // When _isVisible() returns false, no request is sent and the button that the click
        // listener disabled is enabled again, since no response will arrive.
        if(!_isVisible()) {
            rl_verify.setEnabled(true);
            return;
        }

        HPH_WebserviceData t_data = new HPH_WebserviceData();
        t_data.id = HPH_Appconfig.id_sms_verify;
        t_data.url = HPH_Appconfig.url_user_verify_sms;

        // The JSON body carries the register user id and the lowercased code. The result comes
        // back asynchronously through hph_response, matched by id_sms_verify.
        t_data.request_json = HPH_WebserviceManager.getJSONObjcet_userVerifySms(register_user_id, verification_code);

        HPH_WebserviceManager.manager().hph_request_other(t_data);

    }

    /**
     * No visibility check here. The click listener has already locked resend, and the reply is
     * matched in hph_response by id_sms_resend.
     */
    public void resendSmsVerify(String register_user_id, String sms_verify_type) {
        HPH_WebserviceData t_data = new HPH_WebserviceData();
        t_data.id = HPH_Appconfig.id_sms_resend;
        t_data.url = HPH_Appconfig.url_user_resend_verify_sms;

        t_data.request_json = HPH_WebserviceManager.getJSONObjcet_userResendVerifySms(register_user_id, sms_verify_type);

        HPH_WebserviceManager.manager().hph_request_other(t_data);

    }

    @Override
    public void hph_response(HPH_WebserviceData t_data) {
        // Responses are told apart only by their request id and success flag. Any combination not
        // handled below falls through to the connection error dialog.
        if (t_data.success && t_data.id == HPH_Appconfig.id_sms_verify) {
            Log.d(TAG, "Response id_sms_verify received");
            try {
                // Fails with a JSONException when "data" or its "message" is missing. The catch
                // then shows the server's error message, which must itself sit under "error" and
                // "message" or is only printed.
                String message = t_data.json.getJSONObject("data").getString("message");

                try {
                    // Optional field: when it is absent the exception is swallowed and the
                    // previously stored hash is kept.
                    String reset_password_hash = t_data.json.getJSONObject("data").getString("reset_password_hash");
                    if(reset_password_hash != null) {
                        HPH_Appconfig._reset_password_hash = reset_password_hash;
                    }
                }
                catch (Exception e) {

                }

                showSuccessMessages(true, false, "");

                // The target tab depends on which screen started verification. Any other value of
                // _sms_ver_from falls to the last branch.
                if (HPH_Appconfig._sms_ver_from == HPH_Appconfig._sms_ver_from_forgotten_pwd) {
                    mTabHost.setCurrentTab(23);
                }
                else if(HPH_Appconfig._sms_ver_from == HPH_Appconfig._sms_ver_from_my_profile) {
                    mTabHost.setCurrentTab(10);
                }
                else {
                    mTabHost.setCurrentTab(22);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                try {
                    showSuccessMessages(false, true, t_data.json.getJSONObject("error").getString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Re-enabled after success as well as after an error. The success flag still blocks
            // touch clicks until the code is edited.
            rl_verify.setEnabled(true);
        }
        else if (t_data.success && t_data.id == HPH_Appconfig.id_sms_resend) {
            Log.d(TAG, "Response id_sms_resend: " + t_data.json.toString());
            try {
                String message = t_data.json.getJSONObject("data").getString("message");

                // The server's new lockout in seconds, as text. It is stored in the config and
                // then consumed by setResendTimer, which restarts the countdown.
                String verification_resend = t_data.json.getJSONObject("data").getString("verification_resend");
                Log.d(TAG, "Response id_sms_resend: verification_resend = " + verification_resend);
                HPH_Appconfig._verification_resend = verification_resend;
                setResendTimer(verification_resend);
            } catch (Exception ex) {
                ex.printStackTrace();
                try {
                    showSuccessMessages_resend(false, true, t_data.json.getJSONObject("error").getString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // A malformed reply releases the resend lock, so the user can try again at once.
                isResendClicked = false;
                rl_resend.setEnabled(true);
            }
        }

        else if (t_data.success && t_data.id == HPH_Appconfig.id_notifications_list) {
            Log.v("hph_request2","hph_request" +  t_data.json.toString());
            try {
                HPH_Appconfig.set_notifications_list(t_data.json);
                HPH_Appconfig.set_count(this.getActivity());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        else {
            // Shown for any failed request, and for a successful response whose id is not handled
            // above.
            showDialog(getResources().getString(R.string.connection_error));

            // Releases the resend lock only for a failed resend, since its countdown was never
            // started.
            if(!t_data.success && t_data.id == HPH_Appconfig.id_sms_resend) {
                isResendClicked = false;
                rl_resend.setEnabled(true);
            }

            // Any verify response reaching this branch is a failure, so the button disabled by the
            // click is enabled again.
            if(t_data.id == HPH_Appconfig.id_sms_verify) {
                rl_verify.setEnabled(true);
            }

        }

    }
}
