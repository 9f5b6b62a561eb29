/*
 * Runs the forgotten-password screen, where the user asks for a reset by email or, when SMS is
 * enabled, by phone number with a country calling code. onCreateView inflates the layout once and
 * then calls initView, which finds the views and attaches the listeners each time. A tap on the
 * send button builds a request through HPH_WebserviceManager. Every reply comes back to
 * hph_response, which picks a branch by data.id: the reset result, the notifications list or the
 * country list. The flags checkIsSuccess and checkIsError, set only in showSuccessMessages,
 * control the button colour and whether it takes touches. The chosen country code and the SMS
 * verification details are passed on through static fields of HPH_Appconfig.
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

public class HPH_ForgottenPassword extends HPH_Fragment implements HPH_WebserviceInterface
{
//MARK: Constants
    private static final String TAG = "HPH_ForgottenPassword";

//MARK: Variables
    private ImageView success_icon, im_radio_email, im_radio_phone, error_icon, im_phone_success;
	private TextView forgotten_pw_heading, tx_forgotten_pw_intro, title, tx_btn_send, tx_err_hint, tx_err_hint_2, tx_phone_hint, enter_phone, calling_code;
	private EditText et_email, et_phone;
	private RelativeLayout rl_send, rl_email_addr, rl_im_email, rl_im_phone, rl_phone, rl_phone_err;
	private LinearLayout ll_calling_code, ll_email_and_phone, ll_phone_country;
	private View view_6dp;

    /**
     * The activity's tab host, found in initView; a phone-based reset reply switches it to tab 21.
     */
    private FragmentTabHost mTabHost;
    /**
     * True after a successful reset reply. While it is set, touches on the send button are
     * consumed and the Done key does not submit; showSuccessMessages(false, ...) clears it.
     */
    private boolean checkIsSuccess = false;
	/**
	 * Inflated only on the first onCreateView and kept afterwards, so a recreated view returns the
	 * same widgets with whatever text they hold.
	 */
	private View v_main = null;
	private Activity act = null;

	/**
	 * Country list from the country-list reply, or null if that reply had none; passed to the
	 * country picker and to the calling-code lookup.
	 */
	private JSONArray countries;
	/**
	 * Mode picked with the radio rows; it only counts when SMS is enabled (see isEmailEnabled).
	 */
	private boolean isEmail = true;
	/**
	 * True while the red error state is shown; it blocks the button's touches and the Done key the
	 * same way checkIsSuccess does.
	 */
	private boolean checkIsError = false;
	/**
	 * initView runs on every onCreateView, but the EditTexts are the same objects from the kept
	 * v_main, so without this guard each run would add one more text watcher to each field.
	 */
	private boolean isWatcherAdded = false;

    @Override
    public void onResume()
    {
        // Registers this fragment as the webservice callback again on each resume, as onCreateView
        // also does.
        HPH_WebserviceManager.manager().setcallback(this.getActivity(), this);
        super.onResume();

        // isResetField is set in onCreateView, so only the first resume after the view is created
        // clears the fields. A later resume, for example after returning from the country picker,
        // keeps what was typed.
        if(v_main!=null && isResetField){
	        resetFields();
	        isResetField = false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        fragment = this;
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        HPH_WebserviceManager.manager().setcallback(this.getActivity(), this);
	    // Records a screen view under the given screen name.
	    HPH_Appconfig.setga_screen(this.getActivity(), "Forgotton Password");
	    
	    // Later calls reuse the kept view instead of inflating a new one.
	    if(v_main == null)
	    {
		    act = this.getActivity();
	    	v_main = inflater.inflate(R.layout.hph_forgottenpasswordview, container, false);
	    }

        // Runs even when v_main is reused, so views are found again and listeners are attached
        // again each time.
        initView();
	    isResetField = true;

	    // Gives the main views fixed identifiers as content descriptions.
	    HPH_Appconfig.setContentDescription(v_main, "view_reset_password" );
	    HPH_Appconfig.setContentDescription(forgotten_pw_heading, "tv_heading" );
	    HPH_Appconfig.setContentDescription(tx_forgotten_pw_intro, "tv_instruction" );
	    HPH_Appconfig.setContentDescription(rl_im_email, "radio_email" );
	    HPH_Appconfig.setContentDescription(rl_im_phone, "radio_phone" );
	    HPH_Appconfig.setContentDescription(v_main.findViewById(R.id.enter_phone), "tv_phone_label" );
	    HPH_Appconfig.setContentDescription(v_main.findViewById(R.id.enter_email), "tv_email_label" );
	    HPH_Appconfig.setContentDescription(et_phone, "et_phone" );
	    HPH_Appconfig.setContentDescription(et_email, "et_email" );
	    HPH_Appconfig.setContentDescription(calling_code, "tv_phone_country_code" );
	    HPH_Appconfig.setContentDescription(rl_send, "btn_send" );
	    HPH_Appconfig.setContentDescription(tx_btn_send, "btn_send.text" );

        return v_main;
    }

	/**
	 * The tab host and header title come from the activity, not from v_main. Listeners attached
	 * here use views such as error_icon that are found further down, which works because they only
	 * run after this method returns.
	 */
	private void initView()
    {
		// tabhost
        mTabHost = (FragmentTabHost)this.getActivity().findViewById(android.R.id.tabhost);

        // title
        title = (TextView)this.getActivity().findViewById(R.id.tv_header);
        title.setText(this.getResources().getString(R.string.forgotten_pw));

        //fields
        et_email = (EditText)v_main.findViewById(R.id.email_edittext);
        tx_btn_send = (TextView)v_main.findViewById(R.id.forgotten_pw_btn_text);
        tx_err_hint = (TextView)v_main.findViewById(R.id.send_error_hints);
	    tx_err_hint_2 = (TextView)v_main.findViewById(R.id.send_error_hints_2);
	    rl_send = (RelativeLayout)v_main.findViewById(R.id.forgotten_pw_btn);

        // send button
	    rl_send.setEnabled(true);

	    rl_send.setOnTouchListener(new View.OnTouchListener() {

		    @Override
		    public boolean onTouch(View arg0, MotionEvent arg1) {
			    if(checkIsSuccess)
				    return true;

			    if(arg1.getAction() == MotionEvent.ACTION_DOWN)
			    {
				    rl_send.setBackgroundResource(R.drawable.pressed_button_background);
				    tx_btn_send.setTextColor(getResources().getColor(R.color.highlight_blue));
			    }
			    else if(arg1.getAction() == MotionEvent.ACTION_UP || arg1.getAction() == MotionEvent.ACTION_CANCEL)
			    {
				    rl_send.setBackgroundResource(R.color.highlight_blue);
				    tx_btn_send.setTextColor(getResources().getColor(R.color.white_dnm));
			    }

			    tx_btn_send.setVisibility(View.VISIBLE);
			    error_icon.setVisibility(View.GONE);
			    success_icon.setVisibility(View.GONE);
			    tx_err_hint_2.setVisibility(View.GONE);

			    return false;
		    }
	    });
	    tx_btn_send.setText(this.getResources().getString(R.string.forgotten_pw_button));

        // Any edit returns the button to its normal blue state, so the user can send again after a
        // success or an error. resetFields also fires this watcher.
        if(!isWatcherAdded)
        et_email.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
        	    showSuccessMessages(false, false, "");
            }
        });

        // The keyboard's Done action sends the request only when the email field is not empty, the
        // button is enabled and no success or error state is shown. performClick goes through
        // rl_send's click listener. Returning false keeps the default IME handling.
        et_email.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                if(actionId==EditorInfo.IME_ACTION_DONE)
                {
                    if(!et_email.getText().toString().equals("") && rl_send.isEnabled() && !checkIsSuccess && !checkIsError)
                    {
                        rl_send.performClick();
                    }
                }
                return false;
            }
        });

	    // In email mode an empty address sends nothing. In phone mode an empty country code or
	    // phone number sends nothing, with no message shown. The country code comes from
	    // HPH_Appconfig._country_code, which the country-list reply or the picker result fills in.
	    rl_send.setOnClickListener(new View.OnClickListener()
	    {

		    @Override
		    public void onClick(View v)
		    {
			    HPH_Appconfig.setga(HPH_Appconfig.ga_forgotten_password, HPH_Appconfig.ga_action_touch, "Forgotten Password button");

			    String verification_method = "";
			    String email = "";
			    String country_code = "";
			    String phone_number = "";
			    boolean flg = true;

			    if(isEmailEnabled())
			    {
				    // Locale.ROOT keeps lower-casing the same on every device, unlike
				    // locale-specific rules such as Turkish dotted and dotless i.
				    email = et_email.getText().toString().toLowerCase(Locale.ROOT);
				    verification_method = "email";
				    if(email.isEmpty())
					    flg = false;
			    }
			    else
			    {
				    verification_method = "phone";
				    country_code = HPH_Appconfig._country_code;
				    phone_number = et_phone.getText().toString().toLowerCase();
				    if(country_code.isEmpty() || phone_number.isEmpty())
					    flg = false;
			    }

			    if(flg)
			    {
				    tx_err_hint.setVisibility(View.GONE);
				    tx_err_hint.setText("");

					HPH_WebserviceData ws_data = new HPH_WebserviceData();
					ws_data.id = HPH_Appconfig.id_forgetpassword;
					ws_data.url = HPH_Appconfig.url_user_forgetpassword;
					ws_data.request_json = HPH_WebserviceManager.getJSONObjcet_userSendverify_2(email, country_code, phone_number, verification_method);
					HPH_WebserviceManager.manager().hph_request_other(ws_data);

				    hideKeyboard();
	                // Disabling the button stops a second tap, or the Done key, from sending
	                // another request before hph_response enables it again.
	                rl_send.setEnabled(false);
			    }
		    }
	    });

	    // Gives press feedback by swapping the background and text colour on down and on up or
	    // cancel. While a success or error state is shown it consumes the touch, so no click
	    // happens. Otherwise it returns false so the click still fires.
	    rl_send.setOnTouchListener(new View.OnTouchListener() {

		    @Override
		    public boolean onTouch(View v, MotionEvent event) {
			    if(checkIsSuccess || checkIsError)
				    return true;

			    if(event.getAction() == MotionEvent.ACTION_DOWN)
			    {
				    rl_send.setBackgroundResource(R.drawable.pressed_button_background);
				    tx_btn_send.setTextColor(getResources().getColor(R.color.highlight_blue));
			    }
			    else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
			    {
				    rl_send.setBackgroundResource(R.color.highlight_blue);
				    tx_btn_send.setTextColor(getResources().getColor(R.color.white_dnm));
			    }

			    return false;
		    }
	    });

    //success
        success_icon = (ImageView)v_main.findViewById(R.id.success_icon);
	    error_icon = (ImageView)v_main.findViewById(R.id.send_error_icon);

    //texts
	    forgotten_pw_heading = (TextView)v_main.findViewById(R.id.forgotten_pw_heading);
	    tx_forgotten_pw_intro = (TextView)v_main.findViewById(R.id.forgotten_pw_intro);

	    // email & phone
	    rl_email_addr = (RelativeLayout)v_main.findViewById(R.id.email_row);
	    ll_email_and_phone = (LinearLayout)v_main.findViewById(R.id.ll_email_and_phone);
	    im_radio_email =(ImageView) ll_email_and_phone.findViewById(R.id.im_radio_email);
	    rl_im_email =(RelativeLayout) ll_email_and_phone.findViewById(R.id.rl_im_email);
	    rl_im_phone =(RelativeLayout) ll_email_and_phone.findViewById(R.id.rl_im_phone);
	    im_radio_phone =(ImageView)ll_email_and_phone.findViewById(R.id.im_radio_phone);
	    et_phone =(EditText)ll_email_and_phone.findViewById(R.id.phone_edittext);
	    rl_phone = (RelativeLayout)ll_email_and_phone.findViewById(R.id.phone_row);
	    tx_phone_hint=(TextView)ll_email_and_phone.findViewById(R.id.phone_hint);
	    rl_phone_err=(RelativeLayout)ll_email_and_phone.findViewById(R.id.phone_row_error);
	    enter_phone=(TextView)ll_email_and_phone.findViewById(R.id.enter_phone);
	    im_phone_success=(ImageView)ll_email_and_phone.findViewById(R.id.phone_icon_success);
	    ll_phone_country=(LinearLayout)ll_email_and_phone.findViewById(R.id.ll_phone_country);
	    calling_code=(TextView)ll_email_and_phone.findViewById(R.id.calling_code);
	    ll_calling_code=(LinearLayout)ll_email_and_phone.findViewById(R.id.ll_calling_code);
	    view_6dp=(View)ll_email_and_phone.findViewById(R.id.view_6dp);

	    String str=getResources().getString(R.string.sms_enter_your_phone);
	    enter_phone.setText(str);

	    // When SMS is disabled the email/phone chooser is hidden and the heading mentions email
	    // only.
	    if(isSmsEnabled(this.getContext()))
	    {
		    forgotten_pw_heading.setText(R.string.resend_heading_1_phone_email);
		    ll_email_and_phone.setVisibility(View.VISIBLE);
	    }
	    else
	    {
		    forgotten_pw_heading.setText(R.string.resend_heading_1_email);
		    ll_email_and_phone.setVisibility(View.GONE);
	    }

	    // Every initView starts in email mode; handleEmailPhoneViews then applies that mode to the
	    // views.
	    isEmail = true;
	    handleEmailPhoneViews();

	    // Acts only when the mode actually changes, so tapping the option that is already selected
	    // does nothing. Switching to email also hides the keyboard.
	    rl_im_email.setOnClickListener(new View.OnClickListener()
	    {
		    public void onClick(View arg0)
		    {
			    if(!isEmail)
			    {
				    isEmail = true;
				    handleEmailPhoneViews();
				    HPH_Appconfig.hiddenKeyboard(getActivity());
			    }
		    }
	    });

	    // Switching to phone runs handleEmailPhoneViews, which requests a fresh country list
	    // through getCountryList.
	    rl_im_phone.setOnClickListener(new View.OnClickListener()
	    {
		    public void onClick(View arg0)
		    {
			    if(isEmail)
			    {
				    isEmail = false;
				    handleEmailPhoneViews();
			    }
		    }
	    });

	    if(!isWatcherAdded)
	    et_phone.addTextChangedListener(new TextWatcher() {
		    @Override
		    public void onTextChanged(CharSequence s, int start, int before, int count)
		    {
			    phoneErrorErrCheck();
		    }

		    @Override
		    public void beforeTextChanged(CharSequence s, int start, int count, int after)
		    {

		    }

		    @Override
		    public void afterTextChanged(Editable s)
		    {
			    showSuccessMessages(false, false, "");
		    }
	    });
	    // Set after both watchers are attached, so later initView calls skip adding them.
	    isWatcherAdded = true;

	    // countries may still be null here if the country-list reply has not arrived or had no
	    // list.
	    ll_calling_code.setOnClickListener(new View.OnClickListener()
	    {
		    @Override
		    public void onClick(View v)
		    {
			    Log.v("sms_check", "HPH_ForgottenPassword : ll_calling_code : onclick()");
			    HPH_Appconfig.showCountryDialog(HPH_ForgottenPassword.this, getActivity(), countries);
		    }
	    });
    }

	private boolean isSmsEnabled(Context context)
	{
		return HPH_Appconfig.isSmsEnabled(context);
	}

	/**
	 * Email is forced whenever SMS is disabled. For example, with isEmail false and SMS disabled
	 * this returns true.
	 */
	private boolean isEmailEnabled()
	{
		if(!isSmsEnabled(this.getContext()))
			return true;

		return isEmail;
	}

	/**
	 * Applies the current mode to the radio images, the visible input row, focus and the country
	 * list request, then resets the button to its normal state.
	 */
	private void handleEmailPhoneViews()
	{
		boolean isEmailEnabled = isEmailEnabled();
		// Cleared so an old code is not shown; in phone mode the country-list reply fills it in
		// again.
		calling_code.setText("");
		if(isEmailEnabled)
		{
			view_6dp.setVisibility(View.GONE);
		}
		else
		{
			view_6dp.setVisibility(View.VISIBLE);
		}

		setEmailPhoneRadio(isEmailEnabled);

		updateGreenDesc(isEmailEnabled);

		setEmailPhoneLayouts(isEmailEnabled);

		setEmailPhoneError(isEmailEnabled);

		getCountryList(isEmailEnabled);

		showSuccessMessages(false, false, "");
	}

	private void setEmailPhoneRadio(boolean isEmailEnabled)
	{
		if(isEmailEnabled)
		{
			im_radio_email.setImageResource(R.drawable.ubi_image_button_profile_circle_base_selected);
			im_radio_phone.setImageResource(R.drawable.ubi_image_button_profile_circle_base);
		}
		else
		{
			im_radio_email.setImageResource(R.drawable.ubi_image_button_profile_circle_base);
			im_radio_phone.setImageResource(R.drawable.ubi_image_button_profile_circle_base_selected);
		}
	}

	/**
	 * Moves focus to the field that is now shown.
	 */
	private void setEmailPhoneLayouts(boolean isEmailEnabled)
	{
		if(isEmailEnabled)
		{
			rl_email_addr.setVisibility(View.VISIBLE);
			rl_phone.setVisibility(View.GONE);
			et_email.requestFocus();
		}
		else
		{
			rl_email_addr.setVisibility(View.GONE);
			rl_phone.setVisibility(View.VISIBLE);
			et_phone.requestFocus();
		}
	}

	private void setEmailPhoneError(boolean isEmailEnabled)
	{
		if(isEmailEnabled)
			phoneErrorErrCheck();
		else
			emailErrorErrCheck();
	}

	private void updateGreenDesc(boolean isEmailEnabled)
	{
	}

	/**
	 * Sends a request only in phone mode, so each switch to phone asks for the list again. The
	 * reply is handled in the id_user_countries_list branch of hph_response.
	 */
	private void getCountryList(boolean isEmailEnabled)
	{
		if(!isEmailEnabled)
		{
			final String user_id = HPH_Appconfig.getuserid(getActivity());
			final HPH_WebserviceData data = new HPH_WebserviceData();
			data.id = HPH_Appconfig.id_user_countries_list;
			data.url = HPH_Appconfig.url_user_countries_list;
			data.request_json = HPH_WebserviceManager.getJSONObject_userCountriesList(user_id);
			HPH_WebserviceManager.manager().hph_request_other(data);
		}
	}

	private void phoneErrorErrCheck()
	{
	}

	private void emailErrorErrCheck()
	{
	}

    /**
     * For request code 1 with RESULT_OK, copies the picked calling code and country code into
     * HPH_Appconfig. The country code is stored even when the calling code is null. For a calling
     * code of 44 the label becomes "+  44", with two spaces. If data is null, the exception is
     * caught and printed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
			case 1:
			{
				if (resultCode == Activity.RESULT_OK)
				{
					try
					{
						HPH_Appconfig._calling_code = data.getStringExtra("calling_code");
						HPH_Appconfig._country_code = data.getStringExtra("country_code");
						if(HPH_Appconfig._calling_code!=null)
						{
							String str = "+  " + HPH_Appconfig._calling_code;
							calling_code.setText(str);
							showSuccessMessages(false, false, "");
						}
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
				break;
			}
		}
	}

    /**
     * Clearing both fields also fires their text watchers; the button is then set back to its
     * normal state.
     */
    public void resetFields()
    {
        et_email.setText("");
	    et_phone.setText("");
	    showSuccessMessages(false, false, "");
    }
    
    private boolean validateEmail(String emailAddress)
    {
		Pattern emailPattern = Pattern.compile("[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}");
		Matcher emailMatcher = emailPattern.matcher(emailAddress);
		return emailMatcher.matches();
    }

	/**
	 * Shows a message dialog whose OK button only closes it.
	 */
	private void showDialog(String msg)
	{
		AlertDialog.Builder getEntry = new AlertDialog.Builder(getActivity());
		getEntry.setMessage(msg);
		getEntry.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				// Empty
			}
		});

		getEntry.show();
	}

    /**
     * Sets one of three button states. Success: green background, success icon, checkIsSuccess
     * true and checkIsError false. Error: red background, icon and errmsg in tx_err_hint_2,
     * checkIsError true. Neither: blue background with the send text, both flags false. Only the
     * success case leaves checkIsSuccess set.
     */
    private void showSuccessMessages(boolean success, boolean error, String errmsg)
    {
        if(success)
        {
	        tx_btn_send.setVisibility(View.GONE);
	        rl_send.setBackgroundColor(getResources().getColor(R.color.text_green));
	        tx_err_hint_2.setVisibility(View.GONE);
	        error_icon.setVisibility(View.GONE);
	        success_icon.setVisibility(View.VISIBLE);
	        checkIsSuccess = true;
		    checkIsError = false;
        }
        else
        {
	        if(error)
	        {
		        tx_btn_send.setVisibility(View.GONE);
		        rl_send.setBackgroundColor(getResources().getColor(R.color.hph_red));
		        tx_err_hint_2.setText(errmsg);
		        tx_err_hint_2.setVisibility(View.VISIBLE);
		        error_icon.setVisibility(View.VISIBLE);
		        success_icon.setVisibility(View.GONE);
		        checkIsError = true;
	        }
	        else
	        {
		        tx_btn_send.setVisibility(View.VISIBLE);
		        rl_send.setBackgroundColor(getResources().getColor(R.color.highlight_blue));
		        tx_err_hint_2.setVisibility(View.GONE);
		        error_icon.setVisibility(View.GONE);
		        success_icon.setVisibility(View.GONE);
		        checkIsError = false;
	        }
		    checkIsSuccess = false;
        }
    }

    /**
     * Handles replies in this order: a successful reset, a successful notifications list, a
     * successful country list. Anything else, including a success with any other id, shows the
     * connection-error dialog.
     */
    @Override
    public void hph_response(HPH_WebserviceData data)
    {
        if(data.success == true && data.id == HPH_Appconfig.id_forgetpassword)
        {
            Log.d(TAG, "Response forgetpassword: " + data.json.toString());
            try
            {
                // throws when the response carries no message, which is treated as an error
                data.json.getJSONObject("data").getString("message");

	            String verification_method = "";
	            // If verification_method is missing, it stays empty and the reply takes the email
	            // path.
	            try
	            {
		            verification_method = data.json.getJSONObject("data").getString("verification_method");

	            }
	            catch(Exception ex)
	            {
		            ex.printStackTrace();
		            Log.d(TAG, "Response forgetpassword: Exception = " + ex);
	            }

                // A phone reply stores the SMS verification details in HPH_Appconfig and switches
                // to tab 21. If any of these keys is missing, getString throws and control jumps
                // to the outer catch, skipping the tab switch and the success state.
                if(verification_method!=null && verification_method.equals("phone"))
                {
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
	                HPH_Appconfig._sms_ver_from = HPH_Appconfig._sms_ver_from_forgotten_pwd;
	                mTabHost.setCurrentTab(21);
                }
                
                // Must come before showSuccessMessages(true, ...), because clearing the fields
                // fires the watchers, which would reset the success state.
                resetFields();
                showSuccessMessages(true, false, "");
	            tx_err_hint.setText("");
	            tx_err_hint.setVisibility(View.GONE);
            }
            catch(Exception ex)
            {
				// Shows the server's error.message in the red state. If that key is missing too,
				// the exception is only printed and the button keeps its previous look.
				ex.printStackTrace();
				try
	            {
		            String resend_error_message = data.json.getJSONObject("error").getString("message");
		            showSuccessMessages(false, true, resend_error_message);
	            }
				catch(JSONException e)
	            {
		            e.printStackTrace();
	            }
            }
	        // Re-enabled whether the reply went the success or the error way, so the user can send
	        // again.
	        rl_send.setEnabled(true);
        }
        else if(data.success == true && data.id == HPH_Appconfig.id_notifications_list)
        {
            Log.v("hph_request2", "hph_request" + data.json.toString());
            try
            {
                // Stores the notifications list and updates the count.
                HPH_Appconfig.set_notifications_list(data.json);
				HPH_Appconfig.set_count(getActivity());
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        else if(data.success == true && data.id == HPH_Appconfig.id_user_countries_list)
        {
            Log.v("sms_check", "HPH_ForgottenPassword : hph_request() : id_user_countries_list");
            try
            {
                // The two lookups are kept apart, so a missing countries array leaves countries
                // null while the default country code is still read. If there is no default code,
                // the first country in the list is used.
                try
                {
                    countries = data.json.getJSONObject("data").getJSONArray("countries");
                }
                catch (Exception e)
                {
                    Log.v("sms_check", "HPH_ForgottenPassword : hph_request() : id_user_countries_list : country array : Exception 1 = " + e.getMessage());
                    countries = null;
                }
                String default_country_code = "";
                try
                {
                    default_country_code = data.json.getJSONObject("data").getString("default_country_code");
                }
                catch (Exception e)
                {
                    Log.v("sms_check", "HPH_ForgottenPassword : hph_request() : id_user_countries_list : country array : Exception 2 = " + e.getMessage());
                    default_country_code = "";
                }
                if(default_country_code==null || default_country_code.isEmpty())
                {
                    default_country_code = HPH_Appconfig.getFirstItemFromCountryArray(countries);
                }
                Log.v("sms_check", "HPH_ForgottenPassword : hph_request() : id_user_countries_list : default_country_code = " + default_country_code);
                HPH_Appconfig._country_code = default_country_code;
                // The calling code is looked up from the chosen country code. The label is "+  "
                // plus that code, or empty when no calling code is found.
                HPH_Appconfig._calling_code = HPH_Appconfig.getCallCode(countries, HPH_Appconfig._country_code);
                String str = "";
                if(HPH_Appconfig._calling_code!=null && !HPH_Appconfig._calling_code.isEmpty())
                    str = "+  " + HPH_Appconfig._calling_code;
                calling_code.setText(str);
            }
            catch (Exception e)
            {
                Log.v("sms_check", "HPH_ForgottenPassword : hph_request() : id_user_countries_list : Exception = " + e.getMessage());
                e.printStackTrace();
                try
                {
                    String error_message = data.json.getJSONObject("error").getString("message");
                    Log.v("sms_check", "HPH_ForgottenPassword : hph_request() : id_user_countries_list : error = " + error_message);
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        }
        else
        {
	        // Only a failed reset request enables the button again. The connection-error dialog is
	        // shown for every failure, including failed country-list and notifications requests.
	        if(data.id == HPH_Appconfig.id_forgetpassword)
	        {
		        rl_send.setEnabled(true);
	        }

            showDialog(this.getResources().getString(R.string.connection_error));
        }
    }
}
