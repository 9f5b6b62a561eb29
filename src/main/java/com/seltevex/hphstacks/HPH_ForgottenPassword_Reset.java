/*
 * Runs the second step of a forgotten-password reset. The stored phone number is shown read-only
 * and the user types a new password twice; pressing the reset button posts equal, non-empty
 * passwords with the stored reset hash through the webservice manager. The reply arrives later in
 * hph_response, which either shows the success state and switches the tab host or shows the
 * server's error text. showSuccessMessages is the one place that switches the form between its
 * neutral, error and success looks. The checkIsSuccess/checkIsError flags it sets make the touch
 * listener swallow presses until a password edit fires the text watchers, which restore the
 * neutral look.
 */
package com.seltevex.hphstacks;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTabHost;

import com.seltevex.hphstacks.manager.HPH_Appconfig;
import com.seltevex.hphstacks.manager.HPH_WebserviceInterface;
import com.seltevex.hphstacks.manager.HPH_WebserviceManager;
import com.seltevex.hphstacks.model.HPH_Fragment;
import com.seltevex.hphstacks.model.HPH_WebserviceData;

import java.util.regex.Pattern;

import org.json.JSONException;

public class HPH_ForgottenPassword_Reset extends HPH_Fragment implements HPH_WebserviceInterface {

    private static final String TAG = "HPH_ForgottenPassword";

    private FragmentTabHost mTabHost;
    private TextView title;

    private TextView enter_phone;
    private EditText et_phone;
    private RelativeLayout rl_phone;
    private TextView enter_new_pwd;
    private EditText et_new_pwd;
    private RelativeLayout rl_new_pwd;
    private TextView pwd_condition;
    private TextView reenter_pwd;
    private EditText et_reenter_pwd;
    private RelativeLayout rl_reenter_pwd;
    private RelativeLayout rl_reset;
    private ImageView error_icon;
    private ImageView success_icon;
    private TextView tx_btn_reset;
    private TextView tx_err_hint;
    private TextView tx_err_hint_2;
    /**
     * True while the form shows the green success state; while it or checkIsError is set, onTouch
     * consumes every touch, so the click listener cannot resend.
     */
    private boolean checkIsSuccess = false;
    /**
     * True while the form shows the red error state; cleared only by showSuccessMessages with
     * error false, which the text watchers call on any password edit.
     */
    private boolean checkIsError = false;
    /**
     * Inflated once and kept, so later onCreateView calls reuse the same view tree and any text
     * typed before is still there.
     */
    private View v_main = null;

    private Activity act = null;

    private ImageView show_new_pw;
    private ImageView show_reenter_pw;
    /**
     * Whether each password field currently shows plain text; the matching toggle icon is drawn at
     * alpha 1.0 when true and 0.5 when false.
     */
    private boolean showPwFlag_new = false;
    private boolean showPwFlag_reenter = false;

    @Override
    public void onResume() {
        // Registers this fragment as the receiver of hph_response on every resume, because other
        // screens, such as the container activity below, register themselves in the same way.
        HPH_WebserviceManager.manager().setcallback(this.getActivity(), this);
        super.onResume();

        // isResetField is set in onCreateView, so the first resume after a view is created clears
        // both password fields and the error look once, including on a reused v_main.
        if(v_main != null && isResetField) {
            resetFields();
            isResetField = false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        fragment = this;
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        HPH_WebserviceManager.manager().setcallback(this.getActivity(), this);
        HPH_Appconfig.setga_screen(this.getActivity() , "Forgotton Password");

        // Later passes skip inflation and keep the old view, but initView still runs each time and
        // binds the views and listeners again.
        if (null == v_main) {
            act = getActivity();
            v_main = inflater.inflate(R.layout.hph_forgottenpasswordview_reset, container, false);
        }
        initView();
        isResetField = true;
        HPH_Appconfig.setContentDescription(v_main, "view_reset_password_confirm");
        HPH_Appconfig.setContentDescription(v_main.findViewById(R.id.forgotten_pw_heading), "tv_heading");
        HPH_Appconfig.setContentDescription(v_main.findViewById(R.id.forgotten_pw_intro), "tv_instruction");
        HPH_Appconfig.setContentDescription(v_main.findViewById(R.id.enter_phone), "tv_phone_label");
        HPH_Appconfig.setContentDescription(et_phone, "et_phone");
        HPH_Appconfig.setContentDescription(v_main.findViewById(R.id.enter_new_pwd), "tv_new_pw_label");
        HPH_Appconfig.setContentDescription(et_new_pwd, "et_new_pw");
        HPH_Appconfig.setContentDescription(show_new_pw, "toggle_new_pw");
        HPH_Appconfig.setContentDescription(v_main.findViewById(R.id.reenter_pwd), "tv_reenter_new_pw_label");
        HPH_Appconfig.setContentDescription(et_reenter_pwd, "tv_reenter_new_pw");
        HPH_Appconfig.setContentDescription(show_reenter_pw, "toggle_reenter_new_pw");
        HPH_Appconfig.setContentDescription(v_main.findViewById(R.id.pwd_condition), "tv_password_requirement");
        HPH_Appconfig.setContentDescription(rl_reset, "btn_send");
        HPH_Appconfig.setContentDescription(tx_btn_reset, "btn_send.text");
        HPH_Appconfig.setContentDescription(tx_err_hint_2, "btn_reset.error_text");

        return v_main;
    }

    private void initView() {
        // The activity's tab host is kept so that a successful reply can switch tabs.
        this.mTabHost = (FragmentTabHost) this.getActivity().findViewById(android.R.id.tabhost);
        this.title = (TextView) HPH_ForgottenPassword_Reset.this.getActivity().findViewById(R.id.tv_header);
        this.title.setText(this.getResources().getString(R.string.forgotten_pw));

        this.rl_phone = (RelativeLayout) v_main.findViewById(R.id.phone_row);
        this.enter_phone = (TextView) v_main.findViewById(R.id.enter_phone);
        this.et_phone = (EditText) v_main.findViewById(R.id.phone_edittext);

        this.rl_new_pwd = (RelativeLayout) v_main.findViewById(R.id.new_pwd_row);
        this.enter_new_pwd = (TextView) v_main.findViewById(R.id.enter_new_pwd);
        this.et_new_pwd = (EditText) v_main.findViewById(R.id.new_pwd_edittext);
        this.pwd_condition = (TextView) v_main.findViewById(R.id.pwd_condition);

        this.rl_reenter_pwd = (RelativeLayout) v_main.findViewById(R.id.reenter_pwd_row);
        this.reenter_pwd = (TextView) v_main.findViewById(R.id.reenter_pwd);
        this.et_reenter_pwd = (EditText) v_main.findViewById(R.id.reenter_pwd_edittext);

        this.rl_reset = (RelativeLayout) v_main.findViewById(R.id.reset_btn);
        this.rl_reset.setEnabled(true);
        this.error_icon = (ImageView) v_main.findViewById(R.id.reset_error_icon);
        this.success_icon = (ImageView) v_main.findViewById(R.id.success_icon);
        this.tx_btn_reset = (TextView) v_main.findViewById(R.id.reset_btn_text);
        this.tx_err_hint = (TextView) v_main.findViewById(R.id.reset_error_hints);
        this.tx_err_hint_2 = (TextView) v_main.findViewById(R.id.reset_error_hints_2);

        Log.v("sms_check","HPH_ForgottenPassword : initView() : HPH_Appconfig._phone_number = " + HPH_Appconfig._phone_number);

        // The phone number comes from app-wide state set earlier in the flow; the field is
        // disabled because only the new password is sent.
        this.et_phone.setText(HPH_Appconfig._phone_number);
        et_phone.setEnabled(false);

        this.et_new_pwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit drops the error or success look back to neutral and clears both flags,
                // which re-arms the reset button.
                showSuccessMessages(false, false, "");
            }
        });

        this.et_reenter_pwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                showSuccessMessages(false, false, "");
            }
        });

        this.rl_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String new_pwd_str = et_new_pwd.getText().toString();
                String reenter_pwd_str = et_reenter_pwd.getText().toString();
                // Unequal entries give the mismatch error even when one field is empty; two empty
                // entries are equal and fall through both branches, so nothing happens.
                if (!new_pwd_str.equals(reenter_pwd_str)) {
                    String err_msg = getResources().getString(R.string.reset_pw_not_equal);
                    showSuccessMessages(false, true, err_msg);
                    return;
                } else if (!new_pwd_str.equals("") && !reenter_pwd_str.equals("")) {
                    tx_err_hint.setVisibility(View.GONE);
                    tx_err_hint.setText("");
                    HPH_WebserviceData data = new HPH_WebserviceData();
                    data.id = HPH_Appconfig.id_user_reset_reg_pwd;
                    data.url = HPH_Appconfig.url_user_reset_reg_pwd;
                    // The request carries the stored reset hash and the new password; the phone
                    // number is not sent.
                    data.request_json = HPH_WebserviceManager.getJSONObjcet_userResetRegPwd(HPH_Appconfig._reset_password_hash, new_pwd_str);
                    HPH_WebserviceManager.manager().hph_request_other(data);

                    hideKeyboard();
                    // Disabled until hph_response re-enables it, so a second press cannot send a
                    // second request while one is pending.
                    rl_reset.setEnabled(false);
                }
            }
        });
        this.rl_reset.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                // Returning true consumes the touch, so while the button shows red or green
                // neither the pressed look nor the click happens.
                if (checkIsSuccess || checkIsError) {
                    return true;
                }
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    rl_reset.setBackgroundResource(R.drawable.pressed_button_background);
                    tx_btn_reset.setTextColor(getResources().getColor(R.color.highlight_blue));
                }
                else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    rl_reset.setBackgroundResource(R.color.highlight_blue);
                    tx_btn_reset.setTextColor(getResources().getColor(R.color.white_dnm));
                }
                // Returning false lets the normal click handling run after the pressed look has
                // been drawn.
                return false;
            }
        });

        show_new_pw = (ImageView) v_main.findViewById(R.id.show_new_pw);
        show_reenter_pw= (ImageView) v_main.findViewById(R.id.show_reenter_pw);

        show_new_pw.setAlpha((float)0.5);
        show_new_pw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(showPwFlag_new == true) {
                    hiddenNewPassword();
                }else{
                    // Switching to plain TYPE_CLASS_TEXT reveals the characters; the field is then
                    // given the font loaded from assets.
                    et_new_pwd.setInputType(InputType.TYPE_CLASS_TEXT);
                    et_new_pwd.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),"fonts/montserrat_light.otf"));
                    show_new_pw.setAlpha((float)1.0);
                    showPwFlag_new = true;
                }
            }
        });

        show_reenter_pw.setAlpha((float)0.5);
        show_reenter_pw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(showPwFlag_reenter == true) {
                    hiddenReenterPassword();
                }else{
                    et_reenter_pwd.setInputType(InputType.TYPE_CLASS_TEXT);
                    et_reenter_pwd.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),"fonts/montserrat_light.otf"));
                    show_reenter_pw.setAlpha((float)1.0);
                    showPwFlag_reenter = true;
                }
            }
        });
    }

    private void hiddenNewPassword() {
        // Restores the password variation, so the characters are masked again; the font is left as
        // it is.
        et_new_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        show_new_pw.setAlpha((float)0.5);
        showPwFlag_new = false;
    }

    private void hiddenReenterPassword() {
        et_reenter_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        show_reenter_pw.setAlpha((float)0.5);
        showPwFlag_reenter = false;
    }

    /**
     * Setting the text to empty fires both text watchers, which already reset the look; the last
     * call makes the neutral state explicit even if the text was already empty.
     */
    public void resetFields() {
        et_new_pwd.setText("");
        et_reenter_pwd.setText("");
        hiddenNewPassword();
        hiddenReenterPassword();
        showSuccessMessages(false, false, "");
    }

    /**
     * Whole-string match: a local part of letters, digits and ._%+-, an @, a domain of letters,
     * digits, dots and hyphens, then a dot and a 2-4 letter ending.
     */
    private boolean validateEmail(String email) {
        Pattern EMAIL_ADDRESS_PATTERN = Pattern
                .compile("[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}");
        return EMAIL_ADDRESS_PATTERN.matcher(email).matches();
    }

    /**
     * A simple message box whose OK button only dismisses it.
     */
    private void showDialog(String warning) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(warning);
        builder
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        builder.show();
    }

    /**
     * success wins over error; with both false the form returns to neutral. Every branch except
     * the success one clears checkIsSuccess.
     */
    private void showSuccessMessages(boolean success, boolean error, String err_msg) {

        if(success) {
            tx_btn_reset.setVisibility(View.GONE);
            rl_reset.setBackgroundColor(getResources().getColor(R.color.text_green));

            tx_err_hint_2.setVisibility(View.GONE);
            error_icon.setVisibility(View.GONE);
            success_icon.setVisibility(View.VISIBLE);

            rl_new_pwd.setBackgroundColor(getResources().getColor(R.color.white));
            enter_new_pwd.setTextColor(getResources().getColor(R.color.reg_text_grey_1_dnm_3));
            et_new_pwd.setBackgroundColor(getResources().getColor(R.color.white));

            rl_reenter_pwd.setBackgroundColor(getResources().getColor(R.color.white));
            reenter_pwd.setTextColor(getResources().getColor(R.color.reg_text_grey_1_dnm_3));
            et_reenter_pwd.setBackgroundColor(getResources().getColor(R.color.white));

            checkIsSuccess = true;
            checkIsError = false;
        }
        else {
            if(error){
                tx_btn_reset.setVisibility(View.GONE);
                // The button text is hidden, so the red button shows only the error icon, and the
                // message appears in tx_err_hint_2.
                rl_reset.setBackgroundColor(getResources().getColor(R.color.hph_red));

                tx_err_hint_2.setText(err_msg);
                tx_err_hint_2.setVisibility(View.VISIBLE);

                error_icon.setVisibility(View.VISIBLE);
                success_icon.setVisibility(View.GONE);

                rl_new_pwd.setBackgroundResource(R.drawable.error_text_field_background);
                enter_new_pwd.setTextColor(getResources().getColor(R.color.reg_text_grey_1));
                et_new_pwd.setBackgroundColor(getResources().getColor(R.color.error_field_body));

                rl_reenter_pwd.setBackgroundResource(R.drawable.error_text_field_background);
                reenter_pwd.setTextColor(getResources().getColor(R.color.reg_text_grey_1));
                et_reenter_pwd.setBackgroundColor(getResources().getColor(R.color.error_field_body));

                checkIsError = true;
            }else{
                tx_btn_reset.setVisibility(View.VISIBLE);
                rl_reset.setBackgroundColor(getResources().getColor(R.color.highlight_blue));

                tx_err_hint_2.setVisibility(View.GONE);
                error_icon.setVisibility(View.GONE);
                success_icon.setVisibility(View.GONE);

                rl_new_pwd.setBackgroundColor(getResources().getColor(R.color.white));
                enter_new_pwd.setTextColor(getResources().getColor(R.color.reg_text_grey_1_dnm_3));
                et_new_pwd.setBackgroundColor(getResources().getColor(R.color.white));

                rl_reenter_pwd.setBackgroundColor(getResources().getColor(R.color.white));
                reenter_pwd.setTextColor(getResources().getColor(R.color.reg_text_grey_1_dnm_3));
                et_reenter_pwd.setBackgroundColor(getResources().getColor(R.color.white));

                checkIsError = false;
            }

            checkIsSuccess = false;
        }
    }

    ///////////////////////////webservice/////////////////////////////
    public void hph_response(HPH_WebserviceData data) {
        // Only a successful reply to the reset request reaches this branch; failed replies fall
        // through to the connection-error dialog.
        if(data.success && data.id == HPH_Appconfig.id_user_reset_reg_pwd) {
            Log.d(TAG, "Response forgetpassword: " + data.json.toString());
            try {
                // throws when the response carries no data message
                data.json.getJSONObject("data").getString("message");

                //Go To Success
                mTabHost.setCurrentTab(24);

                // resetFields must come before showSuccessMessages(true): clearing the text fires
                // the watchers, which would otherwise replace the success look with the neutral
                // one.
                resetFields();
                showSuccessMessages(true, false, "");
                tx_err_hint.setText("");
                tx_err_hint.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
                //error
                try {
                    // Shows the server's error.message in the red state; if the reply has no such
                    // field, only the stack trace is printed and the form keeps its look.
                    showSuccessMessages(false, true, data.json.getJSONObject("error").getString("message"));
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
            // Reached after both the success and the error path, so a new attempt is possible.
            rl_reset.setEnabled(true);
        }
        else if (data.success && data.id == HPH_Appconfig.id_notifications_list) {
            // Notification list replies can arrive while this screen is the callback, so they are
            // stored and the count is updated here too.
            Log.v("hph_request2", "hph_request" + data.json.toString());
            try {
                HPH_Appconfig.set_notifications_list(data.json);
                HPH_Appconfig.set_count(getActivity());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else {
            // Any failed reply, or any reply with an id not handled above, shows the dialog; only
            // a failed reset request also re-enables the button.
            if (data.id == HPH_Appconfig.id_user_reset_reg_pwd) {
                rl_reset.setEnabled(true);
            }

            showDialog(this.getResources().getString(R.string.connection_error));
        }
    }

}
