/*
 * Runs the login screen. The user enters an email address or, when SMS is enabled, a phone number
 * with a country calling code, plus a password. Each request goes through the shared
 * HPH_WebserviceManager, and every response comes back to hph_response, which branches on data.id.
 * A successful auth stores the user hash and token, moves to the next screen, then asks for the
 * profile so the display preferences and menu can be updated. Phone mode reads and writes the
 * static country and calling codes in HPH_Appconfig; the login request and the country-list
 * response share these fields.
 */
package com.seltevex.hphstacks;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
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
import com.seltevex.hphstacks.model.HPH_DrawerButton;
import com.seltevex.hphstacks.model.HPH_Fragment;
import com.seltevex.hphstacks.model.HPH_WebserviceData;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the webservice callback in onCreateView and onResume, so auth, profile,
 * notification and country-list responses all reach hph_response. The UI state fields below
 * survive view recreation because the inflated root view is cached.
 */
public class HPH_Login extends HPH_Fragment implements HPH_WebserviceInterface {

	private static final String TAG = "HPH_Login";

	// Tab host for this screen
	private FragmentTabHost mTabHost;

	private TextView title;
	private RelativeLayout rl_login;
	/**
	 * Drawer rows found in the host activity's layout rather than in v_main; login hides the
	 * logout row and a successful auth swaps the two.
	 */
	private HPH_DrawerButton rl_login_menu, rl_logout;
	private TextView tx_login;
	private TextView tx_err_hint;
	/**
	 * Each second view is an alternative link shown in place of the first when the first one's
	 * text wraps onto more than one line.
	 */
	private TextView reg, reg_2;
	private TextView resend, resend_2;
	private TextView reset_pw, reset_pw_2;
	private EditText et_email;
	private EditText et_pw;
	private TextView tx_not_reg;
	private ImageView error_icon;
	private TextView tx_not_resend;

	private RelativeLayout rl_email_addr;
	private LinearLayout ll_email_and_phone;
	private ImageView im_radio_email;
	private ImageView im_radio_phone;
	private RelativeLayout rl_im_email, rl_im_phone;
	private EditText et_phone;
	private RelativeLayout rl_phone;
	private TextView tx_phone_hint;
	private RelativeLayout rl_phone_err;
	private TextView enter_phone;
	private ImageView im_phone_success;

	private LinearLayout ll_phone_country;
	private TextView calling_code;
	private LinearLayout ll_calling_code;
	/**
	 * Country list from the countries-list response, handed to the country picker dialog; stays
	 * null until that response arrives or when it has no countries array.
	 */
	private JSONArray countries;
	private View view_6dp;

	/**
	 * Inflated once per fragment instance and reused by later onCreateView calls, so the widgets
	 * and their listeners belong to that single view tree.
	 */
	private View v_main = null;
	private Activity activity = null;
	/**
	 * Set only by showErrorMessages; while true the login button swallows touches and the Done key
	 * does not log in.
	 */
	private boolean checkIsError = false;
	/**
	 * Only consulted when SMS is enabled; otherwise isEmailEnabled reports email mode no matter
	 * what this holds.
	 */
	private boolean isEmail = true;
	/**
	 * Guards the TextWatchers, because initView runs on every onCreateView against the same cached
	 * views and would otherwise stack duplicate watchers on each field.
	 */
	private boolean isWatcherAdded = false;

	private TextView email_hint;
    private TextView pw_hint;

    @Override
    public void onResume() {
        // Re-registers on every resume, so responses that arrive while this screen is shown are
        // routed to hph_response again.
        HPH_WebserviceManager.manager().setcallback(getActivity(), this);
        super.onResume();

        // The fields exist only after onCreateView has run, and isResetField is raised there, so
        // the first resume after each view creation clears the inputs once.
        if (v_main != null) {
            if (isResetField) {
                // Clear the input fields
                resetFields();
                isResetField = false;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigns the inherited fragment field before the base onCreate runs.
        fragment = this;
        super.onCreate(savedInstanceState);
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {

		// Registers the callback and records the screen view before the view is touched, so
		// requests sent from initView have a receiver.
		HPH_WebserviceManager.manager().setcallback(getActivity(), this);
		HPH_Appconfig.setga_screen(getActivity(), "Login");

		// Inflation and capture of the activity happen only the first time; later calls keep the
		// existing tree and the activity captured then.
		if (v_main == null) {
			activity = getActivity();
			v_main = inflater.inflate(R.layout.hph_login, container, false);
		}

		// Runs on every call, so it must cope with listeners already being attached to the cached
		// views.
		initView();

		// Makes the next onResume clear the email, phone and password fields.
		isResetField = true;

		return v_main;
	}

	/**
	 * Initialising the layout.
	 */
	private void initView() {
        // The tab host, header title and drawer buttons come from the host activity, not from
        // v_main; the header title is used without a null check, so the host layout must contain
        // it.
        mTabHost = (FragmentTabHost) (getActivity()).findViewById(android.R.id.tabhost);
        title = (TextView) getActivity().findViewById((R.id.tv_header));
        title.setText(getResources().getString(R.string.login_title));
        rl_logout = (HPH_DrawerButton) getActivity().findViewById(R.id.drawer_button_logout);
        rl_login_menu = (HPH_DrawerButton) getActivity().findViewById(R.id.drawer_button_login);
        reg = (TextView) v_main.findViewById(R.id.do_reg);
        reg_2 = (TextView) v_main.findViewById(R.id.do_reg_2);
        resend = (TextView) v_main.findViewById(R.id.do_resend);
        resend_2 = (TextView) v_main.findViewById(R.id.do_resend_2);
        reset_pw = (TextView) v_main.findViewById(R.id.get_pw);
        reset_pw_2 = (TextView) v_main.findViewById(R.id.get_pw_2);
        et_email = (EditText) v_main.findViewById(R.id.email_edittext);
        et_pw = (EditText) v_main.findViewById(R.id.pw_edittext);
        rl_login = (RelativeLayout) v_main.findViewById(R.id.login_btn);
        // Re-enabled on each setup because a login click disables the button until a response
        // arrives.
        rl_login.setEnabled(true);
        // Returning true while an error is shown consumes the touch, so no click fires and login
        // stays blocked until the error clears. Otherwise the listener swaps the pressed and
        // normal colours and returns false so the click still goes through. tx_login is assigned
        // below, but this listener only runs on later touches.
        rl_login.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (checkIsError) {
                    return true;
                }
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    rl_login.setBackgroundResource(R.drawable.pressed_button_background);
                    tx_login.setTextColor(getResources().getColor(R.color.highlight_blue));
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    rl_login.setBackgroundResource(R.color.highlight_blue);
                    tx_login.setTextColor(getResources().getColor(R.color.white_dnm));
                }
                return false;
            }
        });
        tx_login = (TextView) v_main.findViewById(R.id.login_text);
        tx_err_hint = (TextView) v_main.findViewById(R.id.login_error_hints);
        reg.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        // Sends an analytics event, switches the tab host to tab 13 and hides the keyboard.
        reg.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                HPH_Appconfig.setga(HPH_Appconfig.ga_login, HPH_Appconfig.ga_action_touch, "Start register button");
                mTabHost.setCurrentTab(13);
                Log.d("reset_fields", "HPH_Login : reg setOnClickListener()");
                hideKeyboard();

            }
        });

        // Checks the line count after layout, once: the listener removes itself on its first call.
        // If the link wraps, reg is hidden and reg_2 is shown with the same click action.
        // Returning false cancels this frame's draw.
        ViewTreeObserver regVto = reg.getViewTreeObserver();
        regVto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                ViewTreeObserver obs = reg.getViewTreeObserver();
                obs.removeOnPreDrawListener(this);

                int lineCount = reg.getLineCount();

                if (lineCount > 1) {

                    reg.setVisibility(View.GONE);

                    reg_2.setVisibility(View.VISIBLE);
                    reg_2.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
                    reg_2.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {

                            HPH_Appconfig.setga(HPH_Appconfig.ga_login, HPH_Appconfig.ga_action_touch, "Start register button");
                            mTabHost.setCurrentTab(13);
                            hideKeyboard();

                        }
                    });

                }
                return false;
            }
        });

        resend.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        // Analytics event, then tab 14, then the keyboard is hidden.
        resend.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                HPH_Appconfig.setga(HPH_Appconfig.ga_login, HPH_Appconfig.ga_action_touch, "Resend verification button");
                mTabHost.setCurrentTab(14);
                hideKeyboard();

            }
        });

        // Same one-shot wrap check as for the register link, swapping resend for resend_2.
        ViewTreeObserver resendVto = resend.getViewTreeObserver();
        resendVto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                ViewTreeObserver obs = resend.getViewTreeObserver();
                obs.removeOnPreDrawListener(this);

                int lineCount = resend.getLineCount();
                Log.d(TAG, "initView() : lineCount = " + lineCount);
                if (lineCount > 1) {

                    resend.setVisibility(View.GONE);

                    resend_2.setVisibility(View.VISIBLE);
                    resend_2.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
                    resend_2.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {

                            HPH_Appconfig.setga(HPH_Appconfig.ga_login, HPH_Appconfig.ga_action_touch, "Resend verification button");
                            mTabHost.setCurrentTab(14);
                            hideKeyboard();

                        }
                    });

                }
                return false;
            }
        });

        reset_pw.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        // Analytics event, then tab 15, then the keyboard is hidden.
        reset_pw.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                HPH_Appconfig.setga(HPH_Appconfig.ga_login, HPH_Appconfig.ga_action_touch, "Forgotten password button");
                mTabHost.setCurrentTab(15);
                hideKeyboard();

            }
        });

        // Same one-shot wrap check, swapping reset_pw for reset_pw_2.
        ViewTreeObserver resetVto = reset_pw.getViewTreeObserver();
        resetVto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                ViewTreeObserver obs = reset_pw.getViewTreeObserver();
                obs.removeOnPreDrawListener(this);

                int lineCount = reset_pw.getLineCount();
                Log.d(TAG, "initView() : lineCount = " + lineCount);
                if (lineCount > 1) {

                    reset_pw.setVisibility(View.GONE);

                    reset_pw_2.setVisibility(View.VISIBLE);
                    reset_pw_2.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
                    reset_pw_2.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {

                            HPH_Appconfig.setga(HPH_Appconfig.ga_login, HPH_Appconfig.ga_action_touch, "Forgotten password button");
                            mTabHost.setCurrentTab(15);
                            hideKeyboard();

                        }
                    });

                }
                return false;
            }
        });

        rl_login.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                String strEmail = et_email.getText().toString();
                String strPassword = et_pw.getText().toString();
                String callingCode = "";
                String authChannel = "email";
                String phone = "";
                // In phone mode the calling-code argument takes HPH_Appconfig._country_code, which
                // is set by the country-list response or the picker. The phone number is
                // lowercased and the email is blanked, so only one identifier is sent.
                if (!isEmailEnabled()) {
                    callingCode = HPH_Appconfig._country_code;
                    phone = et_phone.getText().toString().toLowerCase();
                    authChannel = "phone";
                    strEmail = "";
                }
                Log.d(TAG, "rl_login");

                Log.d(TAG, "rl_login : call");

                HPH_Appconfig.setga(HPH_Appconfig.ga_login, HPH_Appconfig.ga_action_touch, "Login button");

                HPH_WebserviceData myData = new HPH_WebserviceData();
                // The id routes the reply to the auth branch of hph_response.
                myData.id = HPH_Appconfig.id_auth;
                myData.url = HPH_Appconfig.url_user_auth;
                myData.request_json = HPH_WebserviceManager.getJSONObject_userAuth_2(strEmail, callingCode, phone, strPassword, authChannel);

                // Any earlier error text is cleared before the new attempt.
                tx_err_hint.setVisibility(View.GONE);
                tx_err_hint.setText("");

                hideKeyboard();
                // Moves focus off the text fields onto the button.
                rl_login.requestFocus();
                HPH_WebserviceManager.manager().hph_request_other(myData);
                // Stays disabled until hph_response re-enables it, so repeated taps cannot send a
                // second auth request while one is pending.
                rl_login.setEnabled(false);

                Log.d(TAG, "rl_login : end");
            }
        });

        // Any edit to the email while the error hint is visible clears the error state and
        // restores the login button.
        if (!isWatcherAdded)
        et_email.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                if (tx_err_hint.getVisibility() == View.VISIBLE) {
                    showErrorMessages("",false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        // Same error-clearing watcher for the password field.
        if (!isWatcherAdded)
        et_pw.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (tx_err_hint.getVisibility() == View.VISIBLE) {
                    showErrorMessages("",false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        et_pw.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Pressing Done on the password field logs in only when the email or phone field
                // in use has text. Returning false keeps the default Done handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // A disabled button means a request is still pending, so Done cannot trigger a
                    // second one.
                    if (rl_login.isEnabled() && !checkIsError && !(isEmailEnabled() ? et_email : et_phone).getText().toString().equals("")) {
                        rl_login.performClick();
                    }
                }
                return false;
            }
        });

        error_icon = (ImageView) v_main.findViewById(R.id.login_error_icon);

        tx_not_reg = (TextView) v_main.findViewById(R.id.not_reg);


        tx_not_resend = (TextView) v_main.findViewById(R.id.not_resend);

        // Blanks the stored user hash and hides the logout row each time the screen is set up,
        // until a successful auth stores a new hash.
        HPH_Appconfig.setuserhash(activity, "");
        if(rl_logout!=null)
        rl_logout.setVisibility(View.GONE);

        rl_email_addr = (RelativeLayout) v_main.findViewById(R.id.email_row);

        ll_email_and_phone = (LinearLayout) v_main.findViewById(R.id.ll_email_and_phone);
        // The phone-mode widgets are looked up inside the email-and-phone container.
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
        view_6dp = (View) ll_email_and_phone.findViewById(R.id.view_6dp);

        HPH_Appconfig._sms_ver_from = -1;

        String enter_phone_txt = getResources().getString(R.string.sms_enter_your_phone);
        enter_phone.setText(enter_phone_txt);

        // The email/phone switch is shown only when SMS is enabled; when it is hidden,
        // isEmailEnabled always reports email mode.
        if (isSmsEnabled(getContext())) {
            ll_email_and_phone.setVisibility(View.VISIBLE);
        } else {
            ll_email_and_phone.setVisibility(View.GONE);
        }

        // Every setup starts in email mode. handleEmailPhoneViews applies the mode and clears any
        // error.
        isEmail = true;
        handleEmailPhoneViews();

        // Acts only when the mode actually changes, so tapping the selected radio does nothing.
        // Switching to email also hides the keyboard.
        rl_im_email.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (!isEmail) {
                    isEmail = true;
                    handleEmailPhoneViews();
                    HPH_Appconfig.hiddenKeyboard(getActivity());
                }
            }
        });

        // Switching to phone mode also sends a countries-list request through
        // handleEmailPhoneViews.
        rl_im_phone.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (isEmail) {
                    isEmail = false;
                    handleEmailPhoneViews();
                }
            }
        });

        // Besides clearing a visible error, each phone edit calls phoneErrorErrCheck.
        if (!isWatcherAdded)
        et_phone.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {

                if (tx_err_hint.getVisibility() == View.VISIBLE) {
                    showErrorMessages("",false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                phoneErrorErrCheck();
            }
        });
        // Set only after all three watchers are attached, so later initView calls skip them.
        isWatcherAdded = true;

        ll_calling_code.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                Log.v("sms_check", "HPH_Login : ll_calling_code : onclick()");

                // Passes the current countries array, which may still be null if the list response
                // has not arrived or had no countries.
                HPH_Appconfig.showCountryDialog(HPH_Login.this, getActivity(), countries);
            }
        });

        // Labels the main controls with fixed content descriptions.
        HPH_Appconfig.setContentDescription(reg, "btn_registration");
        HPH_Appconfig.setContentDescription(resend, "btn_reset_verify");

        HPH_Appconfig.setContentDescription(rl_im_email, "radio_email");
        HPH_Appconfig.setContentDescription(rl_im_phone, "radio_phone");

        HPH_Appconfig.setContentDescription(et_email, "et_email");
        HPH_Appconfig.setContentDescription(et_phone, "et_phone");
        HPH_Appconfig.setContentDescription(et_pw, "et_password");

        HPH_Appconfig.setContentDescription(rl_login, "btn_login");
        HPH_Appconfig.setContentDescription(tx_login, "btn_login.tv_btn_name");
        HPH_Appconfig.setContentDescription(tx_err_hint, "btn_login.tv_err_hint");

        HPH_Appconfig.setContentDescription(reset_pw, "btn_reset_password");

	}

    private boolean isSmsEnabled(Context ctx) {
        return HPH_Appconfig.isSmsEnabled(ctx);
    }

    /**
     * Reports true whenever SMS is disabled; only with SMS enabled does the radio choice in
     * isEmail decide. For example, with SMS off and isEmail false it still returns true.
     */
    private boolean isEmailEnabled() {
        if (isSmsEnabled(getContext())) {
            return isEmail;
        } else {
            return true;
        }
    }

    /**
     * The result of isEmailEnabled drives every step. It clears the shown calling code (the
     * countries response refills it), toggles the spacer, updates the radios, layouts and field
     * check, requests countries in phone mode, and ends by clearing any error state.
     */
    private void handleEmailPhoneViews() {
        boolean _isEmailEnabled = isEmailEnabled();

        calling_code.setText("");

        if (_isEmailEnabled) {
            view_6dp.setVisibility(View.GONE);
        } else {
            view_6dp.setVisibility(View.VISIBLE);
        }

        setEmailPhoneRadio(_isEmailEnabled);
        setEmailPhoneLayouts(_isEmailEnabled);
        setEmailPhoneError(_isEmailEnabled);
        getCountryList(_isEmailEnabled);

        showErrorMessages("", false);
    }

    /**
     * Exactly one radio image shows the selected drawable.
     */
    private void setEmailPhoneRadio(boolean isEmail) {
        if (isEmail) {
            im_radio_email.setImageResource(R.drawable.ubi_image_button_profile_circle_base_selected);
            im_radio_phone.setImageResource(R.drawable.ubi_image_button_profile_circle_base);
        } else {
            im_radio_email.setImageResource(R.drawable.ubi_image_button_profile_circle_base);
            im_radio_phone.setImageResource(R.drawable.ubi_image_button_profile_circle_base_selected);
        }
    }

    /**
     * Focus moves to whichever input becomes visible.
     */
    private void setEmailPhoneLayouts(boolean isEmail) {
        if (isEmail) {
            rl_email_addr.setVisibility(View.VISIBLE);
            rl_phone.setVisibility(View.GONE);
            et_email.requestFocus();
        } else {

            rl_email_addr.setVisibility(View.GONE);
            rl_phone.setVisibility(View.VISIBLE);

            et_phone.requestFocus();
        }
    }

    private void setEmailPhoneError(boolean isEmail) {
        if (isEmail) {
            phoneErrorErrCheck();
        } else {
            emailErrorErrCheck();
        }
    }

    /**
     * Only phone mode sends a request, with the stored user id. Every switch into phone mode
     * fetches the list again, and the reply is handled in the countries-list branch of
     * hph_response.
     */
    private void getCountryList(boolean isEmail) {
        if (!isEmail) {
            String userHash = HPH_Appconfig.getuserid(getActivity());

            HPH_WebserviceData myData = new HPH_WebserviceData();
            myData.id = HPH_Appconfig.id_user_countries_list;
            myData.url = HPH_Appconfig.url_user_countries_list;
            myData.request_json = HPH_WebserviceManager.getJSONObject_userCountriesList(userHash);
            HPH_WebserviceManager.manager().hph_request_other(myData);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    HPH_Appconfig._calling_code = data.getStringExtra("calling_code");
                    HPH_Appconfig._country_code = data.getStringExtra("country_code");

                    if (HPH_Appconfig._calling_code != null) {
                        String _calling_code = "+  " + HPH_Appconfig._calling_code;
                        calling_code.setText(_calling_code);

                        showErrorMessages("", false);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Each setText fires the field watchers, so a visible error hint is cleared as well.
     */
    public void resetFields() {

        et_email.setText("");
        et_phone.setText("");
        et_pw.setText("");

    }

    private boolean validateEmail(String email) {
        Pattern pattern;
        Matcher matcher;
        final String EMAIL_PATTERN =
                "[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}";
        pattern = Pattern.compile(EMAIL_PATTERN);
        matcher = pattern.matcher(email);
        return matcher.matches();
    }

    /**
     * Display alert message in dialog box.
     */
    private void showDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message);
        builder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        builder.show();
    }

    /**
     * Show the error messages on the screen.
     */
    private void showErrorMessages(String errMsg, boolean isError) {

        if (isError) {

            tx_err_hint.setText(errMsg);
            tx_err_hint.setVisibility(View.VISIBLE);

            tx_login.setVisibility(View.GONE);
            rl_login.setBackgroundColor(getResources().getColor(R.color.hph_red));
            error_icon.setVisibility(View.VISIBLE);
            checkIsError = true;

        } else {

            tx_err_hint.setText(errMsg);
            tx_err_hint.setVisibility(View.GONE);

            tx_login.setVisibility(View.VISIBLE);
            rl_login.setBackgroundColor(getResources().getColor(R.color.highlight_blue));
            error_icon.setVisibility(View.GONE);
            checkIsError = false;

        }
    }

    @Override
    public void hph_response(HPH_WebserviceData data) {

        Log.d(TAG, "hph_response(): entry. data.id = " + data.id);
        // Marks a failed auth parse so that the profile read below is skipped.
        boolean errExist = false;
        if (data.success) {
            if (data.id == HPH_Appconfig.id_auth) {

                Log.d(TAG, "Response login: " + data.json.toString());

                // The host must be HPH_Home or the cast throws; a detached fragment gives null,
                // which the navigation code checks for.
                HPH_Home home = (HPH_Home) getActivity();
                boolean isFromLoginMenuItem = home != null && home.isFromLoginMenuItem();
                Log.d(TAG, "HPH_Login : hph_response() : id_auth : isFromLoginMenuItem = " + isFromLoginMenuItem);

                try {
                    // Fails into the error branch when the response has no message
                    data.json
                            .getJSONObject("data")
                            .getString("message");

                    // user_hash and token are read from the same data object; a missing key throws
                    // and falls into the catch, which shows the server's error message instead.
                    String strUserHash = data.json
                            .getJSONObject("data")
                            .getString("user_hash");

                    // The token is kept on the shared manager.
                    HPH_WebserviceManager.manager().token = data.json
                            .getJSONObject("data")
                            .getString("token");

                    HPH_Appconfig.setuserhash(activity, strUserHash);

                    // Swaps the drawer rows to the logged-in state.
                    rl_login_menu.setVisibility(View.GONE);
                    rl_logout.setVisibility(View.VISIBLE);

                    // If the notification-verify preference is "1", it goes to tab 12. Otherwise,
                    // unless login was opened from the menu item, a root fragment switches to tab
                    // 19 and a pushed one pops itself and pushes "19". From the menu item,
                    // navigation is left to the profile-read branch.
                    String notification = HPH_Appconfig.getDisplayPreferences(getActivity(), HPH_Appconfig.notification_verify_key, "0");
                    if (notification.equals("1")) {
                        mTabHost.setCurrentTab(12);
                    } else {
                        if (!isFromLoginMenuItem) {
                            if (isRootFragment) {
                                mTabHost.setCurrentTab(19);
                            } else if (home != null) {
                                home.popFragment();
                                home.pushFragment("19", null);
                            }
                        }
                    }

                    // Inputs are cleared only after a successful parse.
                    resetFields();

                } catch (Exception e) {
                    // If error.message is also missing, nothing is shown, but the button is still
                    // re-enabled below.
                    e.printStackTrace();
                    errExist = true;
                    try {
                        String error_message = data.json
                                .getJSONObject("error")
                                .getString("message");

                        showErrorMessages(error_message, true);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }

                // Re-enabled on both the success and the parse-failure paths.
                rl_login.setEnabled(true);
                // Load the profile after a successful login
                if (!errExist) {
                    // The last argument is this fragment when it is the root, and the home
                    // activity otherwise.
                    if (isRootFragment) {
                        HPH_Appconfig.callProfileRead(getContext(), getActivity(), this);
                    } else if (home != null) {
                        HPH_Appconfig.callProfileRead(home, home, home);
                    }
                }

            } else if (data.id == HPH_Appconfig.id_profile_read) {

                // Stores the display preferences from the data object, updates the home-screen
                // selections and menu visibility, and for a login opened from the menu item sets
                // the home screen. Any failure is only logged.
                Log.d(TAG, "Response profile read: " + data.json.toString());
                HPH_Home home = (HPH_Home) getActivity();
                boolean isFromLoginMenuItem = home != null && home.isFromLoginMenuItem();
                Log.d(TAG, "HPH_Login : hph_response() : id_profile_read : isFromLoginMenuItem = " + isFromLoginMenuItem);
                try {
                    JSONObject jResp = data.json.getJSONObject("data");
                    //Using the json response, call a function to update the display pref
                    HPH_Appconfig.setDisplayPreferences(getContext(), jResp);
                    HPH_Appconfig.updateHomeScreenSelections(data);
                    ((HPH_Home) getActivity()).updateMenuVisibility();
                    if (isFromLoginMenuItem) {
                        ((HPH_Home) getActivity()).setHomeScreen(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (data.id == HPH_Appconfig.id_notifications_list) {

                // Stores the notification list and refreshes the count.
                Log.v("hph_request2", "hph_request" + data.json.toString());

                try {

                    HPH_Appconfig.set_notifications_list(data.json);

                    HPH_Appconfig.set_count(getActivity());

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (data.id == HPH_Appconfig.id_user_countries_list) {

                // Each lookup has its own try: a missing countries array leaves null and a missing
                // default code leaves it empty, and the code continues either way.
                Log.v("sms_check", "HPH_Login : hph_request() : id_user_countries_list");

                try {

                    countries = null;

                    try {
                        countries = data.json
                                .getJSONObject("data")
                                .getJSONArray("countries");

                    } catch (Exception e) {
                        Log.v("sms_check", "HPH_Login : hph_request() : id_user_countries_list : country array : Exception 1 = " + e.getMessage());
                    }

                    String default_country_code = "";
                    try {
                        default_country_code = data.json
                                .getJSONObject("data")
                                .getString("default_country_code");
                    } catch (Exception e) {
                        Log.v("sms_check", "HPH_Login : hph_request() : id_user_countries_list : country array : Exception 2 = " + e.getMessage());
                    }

                    // With no default code, the first entry of the array is used.
                    if (default_country_code == null || default_country_code.isEmpty()) {
                        //Get the first country in the array
                        default_country_code = HPH_Appconfig.getFirstItemFromCountryArray(countries);
                    }

                    Log.v("sms_check", "HPH_Login : hph_request() : id_user_countries_list : default_country_code = " + default_country_code);

                    HPH_Appconfig._country_code = default_country_code;
                    // The calling code is looked up for the chosen country. If the lookup gives 1,
                    // the view shows "+  1"; if it gives null or empty, the view is left blank.
                    HPH_Appconfig._calling_code = HPH_Appconfig.getCallCode(countries, HPH_Appconfig._country_code);

                    String _calling_code = "";
                    if (HPH_Appconfig._calling_code != null && !HPH_Appconfig._calling_code.isEmpty()) {
                        _calling_code = "+  " + HPH_Appconfig._calling_code;
                    }

                    calling_code.setText(_calling_code);


                } catch (Exception e) {
                    // Failures here only log, including the server's error message; nothing is
                    // shown to the user.
                    Log.v("sms_check", "HPH_Login : hph_request() : id_user_countries_list : Exception = " + e.getMessage());

                    e.printStackTrace();

                    try {

                        String errMsg = data.json
                                .getJSONObject("error").getString("message");

                        Log.v("sms_check", "HPH_Login : hph_request() : id_user_countries_list : error = " + errMsg);

                    } catch (Exception e2) {

                        e2.printStackTrace();
                    }
                }

            } else {
                // A success reply with an id not handled above also gets the connection-error
                // dialog.
                Log.d(TAG, "hph_response(): else case");
                // Re-enable Login button as request is completed
                if (data.id == HPH_Appconfig.id_auth)
                    rl_login.setEnabled(true);
                showDialog(getResources().getString(
                        R.string.connection_error));
            }
        } else {
            // A failed request re-enables login if it was the auth call, then shows the
            // connection-error dialog.
            Log.d(TAG, "hph_response(): else case");
            // Re-enable Login button as request is completed
            if (data.id == HPH_Appconfig.id_auth)
                rl_login.setEnabled(true);
            showDialog(getResources().getString(
                    R.string.connection_error));
        }
    }

    @Override
    public String getAnalyticsCategory() {
        return HPH_Appconfig.ga_login;
    }

    private void emailErrorErrCheck() {
    }

    private void phoneErrorErrCheck() {
    }
}
