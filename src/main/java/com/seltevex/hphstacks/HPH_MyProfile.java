/*
 * Shows and edits the user's profile: business type, language, home screen, night mode, bu, and a
 * verified email or phone. Each request is an HPH_WebserviceData sent through the shared
 * webservice manager, and each reply comes back into hph_response, which branches on its id and
 * fills the shared fields and views. On open, a profile-get reply builds the bu list, the saved bu
 * triggers a profile read that loads languages and home screens, and, when logged in, a user read
 * fills email, phone and permission flags. Update only submits when a business type is chosen and
 * the bu is unchanged; choosing another bu runs a confirm, then login or registration, flow that
 * rewrites stored preferences and restarts the task.
 */
package com.seltevex.hphstacks;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;

import com.seltevex.hphstacks.adapter.HPH_SpinnerAdapter;
import com.seltevex.hphstacks.analytics.AnalyticsApplication;
import com.seltevex.hphstacks.manager.HPH_Appconfig;
import com.seltevex.hphstacks.manager.HPH_WebserviceInterface;
import com.seltevex.hphstacks.manager.HPH_WebserviceManager;
import com.seltevex.hphstacks.model.HPH_Fragment;
import com.seltevex.hphstacks.model.HPH_WebserviceData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HPH_MyProfile extends HPH_Fragment implements HPH_WebserviceInterface
{

	//region vars
	private View v_main = null;
	private Spinner sp_business_type, sp_language;
	private TextView tv_verify_email, tv_verify_email_value, et_business_type_alert, et_email_alert, tv_language, tv_sethome, tv_business_type;
	private LinearLayout ll_business_type,ll_business_type_item, ll_language, ll_language_item,ll_setHomeScreen, ll_sethome, ll_sethome_item, rl_email_addr;
	private LinearLayout ll_sethome_line, ll_myhome_text;
	private ScrollView sv_registration;
	private ImageView im_language, im_sethome, im_business_type;
	private RelativeLayout rl_sethome, btn_registration_go, rl_im_email, rl_im_phone;
	private TextView tv_sethome_hints, set_my_home_screen_title, set_my_home_screen_title_zoomed;
	/**
	 * Kept from onCreateView so the expander click handlers can inflate hph_profile_item rows long
	 * after view creation.
	 */
	private LayoutInflater inflater = null;

	/**
	 * business_type is an index into arr_business_type: 0 means nothing chosen and stops the
	 * update button from submitting, while 1 or 2 also turn on the import/export preference when
	 * the update is saved.
	 */
	private int business_type = 0, language = 0, myhome = 0;
	/**
	 * Each b_ flag records whether that expander's row list is currently open; clicking the header
	 * toggles it, a row click closes it, and onCreateView closes any that are still marked open.
	 */
	private boolean b_business_type = false, b_language = false, b_myhome = false, b_bu = false;
	/**
	 * mlanguage is the language code sent with the update and saved under the bu's keys; mhome is
	 * the chosen home screen code, or "" when the bu offers no home screen choice.
	 */
	private String mlanguage = "", mhome = "";

	private TextView submit_text, submit_error_text;
	private ImageView submit_error_icon, submit_success_icon;
	/**
	 * Mirror the banner state set by showSuccessMessages; while either is true the update button's
	 * touch listener swallows touches, so a second submit needs some edit that resets the banner
	 * first.
	 */
	private boolean checkIsSuccess = false;
	private boolean checkIsError = false;

	private EditText et_email_2, et_phone;
	private TextView tv_bu,enter_email, tx_phone_hint, enter_phone, calling_code, phone_is_removed, separator_country_phone;
	private LinearLayout ll_email, ll_phone, ll_phone_country, ll_calling_code, ll_email_and_phone;
	private ImageView im_radio_email, im_radio_phone, im_phone_success, im_bu;
	private RelativeLayout rl_phone, rl_phone_err, rl_add_email, rl_add_phone;
	private RelativeLayout rl_remove_phone;

	/**
	 * Parallel arrays: index i of the bu name, service prefix, dev prefix and code arrays all
	 * describe the same bu from the profile-get reply, and the language name and code arrays are
	 * likewise paired by index from the profile read.
	 */
	private String[] arr_business_type, arr_language_name, arr_language_code, arr_bu_name, arr_bu_service_prefix, arr_dev_service_prefix, arr_bu_code;
	/**
	 * Index of the last bu row chosen; it is still 0 when the profile-get reply looks up the saved
	 * bu, so the first bu in the reply is the default when nothing is saved.
	 */
	private int bu_type = 0;
    private Spinner sp_bu;
    private LinearLayout ll_bu, ll_bu_item;
	/**
	 * Set by the update click when the chosen bu differs from the saved one and has a stored user
	 * id; updateOtherFieldsByRegistartionPage acts on it and clears it.
	 */
	boolean buRegistered = false;
	/**
	 * Set true whenever a profile read is requested for a bu just chosen or restored; the
	 * profile-read reply then skips restoring the saved language, and
	 * updateBusinessTypeForRegisteredBu clears it again.
	 */
	boolean buChanged = false;
	/**
	 * Code of the selected bu, "" until the profile-get reply finds the saved bu; it is the prefix
	 * of the per-bu preference keys written on a successful update.
	 */
	private String mBu = "";
	private String buName = "";
    /**
     * Holds the target bu code from the switch confirmation until the login and registered-port
     * profile replies have used it.
     */
    private String buSwitching = "";
	/**
	 * The data object of the latest profile read; a successful update applies it as display
	 * preferences, and the bu switch reads its short name.
	 */
	private JSONObject buReadJSON;

    private Switch turn_off_night_mode;
	/**
	 * Pending night-mode choice from the switch; it is applied only when the user confirms the
	 * dialog after a successful update.
	 */
	private boolean _isNightMode = false;

	/**
	 * Phone mode flag; nearly every email and phone layout helper checks it through
	 * isPhoneEnabled(). The user read turns it on when a verified phone exists, and the add-phone
	 * button turns it on when the server allows adding a phone.
	 */
	private boolean isEmail = true;
	private boolean isPhoneEnabled = false;
	/**
	 * Set on update when a verified phone and email both exist but the phone field was emptied, so
	 * the update becomes a removal once the user confirms.
	 */
	private boolean forceRemovePhone = false;

	/**
	 * Kept so later email-verification replies can dismiss the verify dialog before the activate
	 * dialog opens, or pass an error message to whichever one is visible.
	 */
	private HPH_Dialog_VerifyEmail verifyemaildialog;
	private HPH_Dialog_ActivateEmail activateemaildialog;
	//endregion

    @Override
    public void onResume()
    {
        // Registers this fragment with the shared manager on every resume so replies to the
        // requests made here reach hph_response.
        HPH_WebserviceManager.manager().setcallback(getActivity(), this);
        super.onResume();
    }

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Sets the inherited fragment field to this instance before the base onCreate runs.
		fragment = this;
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
        Log.v("switch_bu_check", "HPH_MyProfile : onCreateView()");

        // Registers before initial(), which already issues the profile-get request whose reply
        // must reach hph_response.
        HPH_WebserviceManager.manager().setcallback(getActivity(), this);

		this.inflater = inflater;
		HPH_Appconfig.setga_screen(getActivity(), "My Profile");
		v_main = inflater.inflate(R.layout.hph_myprofileview, container, false);

		// Looks up the views and wires the listeners; the collapse block below depends on the
		// views found here.
		initial();

		// Any expander still marked open gets its rows cleared and its arrow and label colour
		// reset, so the b_ flags and the visible lists agree again.
		if (b_business_type)
		{
			im_business_type.setImageResource(R.drawable.ubi_image_button_down_triangle);
			ll_business_type_item.removeAllViews();
			b_business_type = false;
			tv_business_type.setTextColor(getResources().getColor(R.color.reg_text_grey_1));
		}
		if (b_language)
		{
			im_language.setImageResource(R.drawable.ubi_image_button_down_triangle);
			ll_language_item.removeAllViews();
			b_language = false;
			tv_language.setTextColor(getResources().getColor(R.color.reg_text_grey_1));
		}
		if (b_bu)
		{
			im_bu.setImageResource(R.drawable.ubi_image_button_down_triangle);
			ll_bu_item.removeAllViews();
			b_bu = false;
			tv_bu.setTextColor(getResources().getColor(R.color.reg_text_grey_1));
		}

		HPH_WebserviceManager.manager().setcallback(getActivity(), this);

		// Both views are hidden here unconditionally, so the visibility checks below always take
		// their GONE paths: logged in, the outer else runs and the user read is requested; logged
		// out, both inner checks see GONE and no request is made.
		ll_email.setVisibility(View.GONE);
		rl_phone.setVisibility(View.GONE);

		// The user read's reply fills the email, business type, language and phone state, and
		// shows ll_email again when an email comes back.
		if(HPH_Appconfig.isLogin(getContext()))
		{
			if(ll_email == null || ll_email.getVisibility() == View.VISIBLE)
			{
				if(rl_phone == null || rl_phone.getVisibility() == View.VISIBLE)
				{
					//do nothing
				}
				else
				{
					Log.v("switch_bu_check", "HPH_MyProfile : onCreateView() : login : call getuser_read()");

					HPH_WebserviceManager.manager().getuser_read(HPH_Appconfig.getuserid(getActivity()));
				}
			}
			else
			{
				Log.v("switch_bu_check", "HPH_MyProfile : onCreateView() : login : call getuser_read()");

				HPH_WebserviceManager.manager().getuser_read(HPH_Appconfig.getuserid(getActivity()));
			}
		}
		else
		{
			// When logged out, ll_email and rl_phone were just hidden, so this path ends in the
			// empty branch and no user read is sent.
			if(ll_email == null || ll_email.getVisibility() != View.VISIBLE)
			{
				if(rl_phone == null || rl_phone.getVisibility() != View.VISIBLE)
				{
					//don't call the webservice if there is no phone and email in the screen
				}
				else
				{
					Log.v("switch_bu_check", "HPH_MyProfile : onCreateView() : logout : call getuser_read()");

					HPH_WebserviceManager.manager().getuser_read(HPH_Appconfig.getuserid(getActivity()));
				}
			}
			else
			{
				Log.v("switch_bu_check", "HPH_MyProfile : onCreateView() : logout : call getuser_read()");

				HPH_WebserviceManager.manager().getuser_read(HPH_Appconfig.getuserid(getActivity()));
			}
		}

		// Labels views with fixed content descriptions through the config helper so they can be
		// found by those names.
		HPH_Appconfig.setContentDescription(v_main, "view_profile");
		HPH_Appconfig.setContentDescription(tv_bu, "tv_selected_bu");
		HPH_Appconfig.setContentDescription(tv_language, "tv_selected_lang");
		HPH_Appconfig.setContentDescription(tv_business_type, "tv_selected_business_type");
		HPH_Appconfig.setContentDescription(tv_sethome, "tv_selected_home_screen");

		HPH_Appconfig.setContentDescription(tv_verify_email_value, "tv_email");
		HPH_Appconfig.setContentDescription(btn_registration_go, "btn_update");
		HPH_Appconfig.setContentDescription(submit_text, "btn_submit.text");
		HPH_Appconfig.setContentDescription(enter_phone, "tv_phone_label");
		HPH_Appconfig.setContentDescription(et_phone, "et_phone");
		HPH_Appconfig.setContentDescription(calling_code, "tv_phone_country_code");

		HPH_Appconfig.setContentDescription(rl_add_phone, "btn_expand_contact");
		HPH_Appconfig.setContentDescription(rl_add_email, "btn_expand_contact");

		HPH_Appconfig.setContentDescription(tv_verify_email, "tv_email_label");
		HPH_Appconfig.setContentDescription(rl_remove_phone, "btn_phone_remove");

		return v_main;
	}

	//region initial functions
	private void initial()
	{
		Log.v("switch_bu_check", "HPH_MyProfile : initial()");

		// Business type names; index 0 is never listed as a row because the row loop starts at 1,
		// and it stands for no choice.
		arr_business_type = getResources().getStringArray(R.array.registration_business_type);

		sp_business_type = (Spinner) v_main.findViewById(R.id.sp_business_type);
		sp_language = (Spinner) v_main.findViewById(R.id.sp_language);
		sv_registration = (ScrollView) v_main.findViewById(R.id.sv_registration);

		tv_verify_email = (TextView) v_main.findViewById(R.id.tv_verify_email);
		tv_verify_email_value = (TextView) v_main.findViewById(R.id.tv_verify_email_value);

		et_business_type_alert = (TextView) v_main.findViewById(R.id.et_business_type_alert);
		et_email_alert = (TextView) v_main.findViewById(R.id.et_email_alert);

		tv_language = (TextView) v_main.findViewById(R.id.tv_language);
		tv_sethome = (TextView) v_main.findViewById(R.id.tv_sethome);
		tv_business_type = (TextView) v_main.findViewById(R.id.tv_business_type);

		ll_myhome_text = (LinearLayout) v_main.findViewById(R.id.ll_myhome_text);
		ll_business_type = (LinearLayout) v_main.findViewById(R.id.ll_business_type);
		ll_sethome_line = (LinearLayout) v_main.findViewById(R.id.ll_sethome_line);
		ll_business_type_item = (LinearLayout) v_main.findViewById(R.id.ll_business_type_item);
		ll_language = (LinearLayout) v_main.findViewById(R.id.ll_language);
		ll_language_item = (LinearLayout) v_main.findViewById(R.id.ll_language_item);
		ll_setHomeScreen = (LinearLayout) v_main.findViewById(R.id.ll_setHomeScreen);
		ll_sethome = (LinearLayout) v_main.findViewById(R.id.ll_sethome);
		ll_sethome_item = (LinearLayout) v_main.findViewById(R.id.ll_sethome_item);

		ll_bu = (LinearLayout) v_main.findViewById(R.id.ll_bu_selection);
		tv_bu = (TextView) v_main.findViewById(R.id.tv_bu_selection);
		sp_bu = (Spinner) v_main.findViewById(R.id.sp_bu_selection);
        im_bu = (ImageView) v_main.findViewById(R.id.im_bu_selection);
		ll_bu_item = (LinearLayout) v_main.findViewById(R.id.ll_bu_selection_item);

		ll_email = (LinearLayout) v_main.findViewById(R.id.ll_email);

		im_language = (ImageView) v_main.findViewById(R.id.im_language);
		im_sethome = (ImageView) v_main.findViewById(R.id.im_sethome);
		im_business_type = (ImageView) v_main.findViewById(R.id.im_business_type);
		rl_sethome = (RelativeLayout) v_main.findViewById(R.id.rl_sethome);

		set_my_home_screen_title = (TextView) v_main.findViewById(R.id.set_my_home_screen_title);
		set_my_home_screen_title_zoomed = (TextView) v_main.findViewById(R.id.set_my_home_screen_title_zoomed);
		tv_sethome_hints = (TextView) v_main.findViewById(R.id.set_my_home_screen_hints);

		// Header click toggles the business type list: when open it clears the rows and resets the
		// arrow; when closed it builds one row per type, highlights the current business_type and
		// scrolls to the header.
		ll_business_type.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View clickedView)
			{
				HPH_Appconfig.setga(HPH_Appconfig.ga_My_Profile, HPH_Appconfig.ga_action_touch, "Select who you are");
				if (b_business_type)
				{
					im_business_type.setImageResource(R.drawable.ubi_image_button_down_triangle);
					tv_business_type.setTextColor(getResources().getColor(R.color.reg_text_grey_1));
					ll_business_type_item.removeAllViews();
					b_business_type = false;
				}
				else
				{
					im_business_type.setImageResource(R.drawable.ubi_image_button_down_triangle_light_grey);
					tv_business_type.setTextColor(getResources().getColor(R.color.reg_text_grey_2));
					et_business_type_alert.setVisibility(View.GONE);
					// Example: with four names, rows are built for indexes 1, 2 and 3, and the row
					// equal to business_type gets the blue background.
					for (int i = 1; i < arr_business_type.length; i++)
					{
						View v = inflater.inflate(R.layout.hph_profile_item, null);
						TextView tv_item = (TextView) v.findViewById(R.id.tv_item);
						tv_item.setText(arr_business_type[i]);

                        // A failure while setting the row's content descriptions is only printed;
                        // the row is still styled and added.
                        try {

                            HPH_Appconfig.setContentDescription(v, String.format("business_type_item;%s",arr_business_type[i])); // for multiple accessibility
							HPH_Appconfig.setContentDescription(tv_item, "tv_text");

                        }catch (Exception e){
                            e.printStackTrace();
                        }

						if (i == business_type)
						{
							((TextView) v.findViewById(R.id.tv_item)).setBackgroundResource(R.drawable.tab_blue_btn);
							((TextView) v.findViewById(R.id.tv_item)).setTextColor(getResources().getColor(R.color.white_dnm));
						}
						else
						{
							((TextView) v.findViewById(R.id.tv_item)).setBackgroundResource(R.drawable.tab_btn);
						}

						// Copies the loop index into a final local so the row's click handler can
						// read it.
						final int j = i;
						v.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View view)
							{
								// Stores the chosen index, then resets every row with select_col
								// before highlighting this one, so only one row appears selected.
								business_type = j;
								select_col(ll_business_type_item);
								((TextView) view.findViewById(R.id.tv_item)).setBackgroundResource(R.drawable.tab_blue_btn);
								((TextView) view.findViewById(R.id.tv_item)).setTextColor(getResources().getColor(R.color.white_dnm));

								tv_business_type.setText(arr_business_type[business_type]);
								tv_business_type.setTextColor(getResources().getColor(R.color.reg_text_grey_1));

								HPH_Appconfig.setga(HPH_Appconfig.ga_My_Profile, HPH_Appconfig.ga_action_touch, arr_business_type[business_type]);
								im_business_type.setImageResource(R.drawable.ubi_image_button_down_triangle);

								ll_business_type_item.removeAllViews();
								b_business_type = false;

								// Resetting the banner clears any earlier success or error state,
								// which also lets the update button take touches again.
								showSuccessMessages(false, false, "");
							}
						});
						ll_business_type_item.addView(v);
					}

					// Scrolls 50 ms later so the header sits at the top once the new rows have
					// been added.
					new Handler().postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							sv_registration.smoothScrollTo(0, ll_business_type.getTop());
						}
					}, 50);

					b_business_type = true;
				}

			}
		});
		// Maps spinner positions 0 to 7 to fixed language codes; any other position leaves
		// mlanguage unchanged. The language rows built in the profile-read reply also write
		// mlanguage, and the last one to run wins.
		sp_language.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
			{
				if (i == 0)
				{
					mlanguage = "es";
				}
				else if (i == 1)
				{
					mlanguage = "ca";
				}
				else if (i == 2)
				{
					mlanguage = "en";
				}
				else if (i == 3)
				{
					mlanguage = "th";
				}
				else if (i == 4)
				{
					mlanguage = "sw";
				}
				else if (i == 5)
				{
					mlanguage = "ar";
				}
				else if (i == 6)
				{
					mlanguage = "hi";
				}
				else if (i == 7)
				{
					mlanguage = "ur";
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView)
			{

			}
		});
		// The business-type spinner writes business_type directly, 0 included; only a non-zero
		// choice hides the alert and moves focus to the email value.
		sp_business_type.setAdapter(new HPH_SpinnerAdapter(getActivity()));
		sp_business_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
			{
				business_type = i;
				if (business_type != 0)
				{
					et_business_type_alert.setVisibility(View.GONE);
					tv_verify_email_value.requestFocus();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView)
			{

			}
		});

        turn_off_night_mode = (Switch) v_main.findViewById(R.id.turn_off_night_mode);
        // The switch is set from the stored night mode before its listener is attached, so this
        // setChecked call does not fire onCheckedChanged.
        boolean isNightMode = HPH_Appconfig.isNightMode(getContext());
        Log.d("day_night_check", "HPH_MyProfile : initial() : isNightMode = " + isNightMode);
		_isNightMode = isNightMode;
        if(isNightMode)
            turn_off_night_mode.setChecked(true);
        else
            turn_off_night_mode.setChecked(false);
        turn_off_night_mode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isNightMode) {
                Log.d("day_night_check", "HPH_MyProfile : onCheckedChanged() : isChecked = " + isNightMode);
				// Only records the choice and resets the banner; the mode is stored and applied in
				// the update-success dialog.
				_isNightMode = isNightMode;
				showSuccessMessages(false, false, "");
            }
        });

		btn_registration_go = (RelativeLayout) v_main.findViewById(R.id.btn_registration_go);
		btn_registration_go.setEnabled(true);
		btn_registration_go.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				// Update click: writes the first-run flag, decides whether the profile may be
				// submitted, and either sends the update or asks about removing the phone first.
				HPH_Appconfig.setga(HPH_Appconfig.ga_My_Profile, HPH_Appconfig.ga_action_touch, "Update Profile");
				SharedPreferences preference = HPH_Appconfig.getSp(getActivity());
				SharedPreferences.Editor editor = preference.edit();

				// first_key is always written true here, and import_export_key is only ever set
				// true here; the update-success reply rewrites it true or false from
				// business_type.
				editor.putBoolean(HPH_Appconfig.first_key, true);

				if (business_type == 1 || business_type == 2)
				{
					editor.putBoolean(HPH_Appconfig.import_export_key, true);
				}

				editor.commit();

				boolean isFinish = false;

				// isFinish is false only while no business type is chosen, and then nothing is
				// submitted.
				if (business_type == 0)
				{
					isFinish = false;
				}
				else
				{
					isFinish = true;
				}
				
				// This local buChanged shadows the field and holds the selected bu code. Because
				// the saved bu_key defaults to this same code, an empty bu store reads as
				// unchanged.
				String buChanged = mBu;
				String buChangedUserId = preference.getString(buChanged + HPH_Appconfig.postFix_port_userId, "-1");
				String currentBu = preference.getString(HPH_Appconfig.bu_key, buChanged);
				Log.v("switch_bu_check", "HPH_MyProfile : updateClicked : buChanged = " + buChanged);
				Log.v("switch_bu_check", "HPH_MyProfile : updateClicked : buChangedUserId = " + buChangedUserId);
				Log.v("switch_bu_check", "HPH_MyProfile : updateClicked : currentBu = " + currentBu);
				
				// Example: saved bu "A" and mBu "B" give isBuChanged true; if a user id is stored
				// under "B" plus the user-id postfix, buRegistered becomes true, otherwise it
				// stays false.
				boolean isBuChanged = (currentBu.equals(buChanged) == false);
				Log.v("switch_bu_check", "HPH_MyProfile : updateClicked : isBuChanged = " + isBuChanged);
				
				buRegistered = false;
				if(isBuChanged == true)
				{
					if(buChangedUserId.equals("-1") == false)
					{
						Log.v("switch_bu_check", "HPH_MyProfile : updateClicked : bu registered");
						buRegistered = true;
					}
					else
					{
						Log.v("switch_bu_check", "HPH_MyProfile : updateClicked : bu not registered");
					}
				}
				
				Log.v("switch_bu_check", "HPH_MyProfile : updateClicked : isBuChanged = " + isBuChanged);

				// The update is sent only when a business type is chosen and the bu is unchanged;
				// a bu switch goes through the popup from isBuChanged instead, so on that path
				// this click sends nothing.
				if (isFinish && isBuChanged == false)
				{
					Log.v("switch_bu_check", "HPH_MyProfile : updateClicked : call id_user_update : business_type = " + business_type);
					Log.v("switch_bu_check", "HPH_MyProfile : updateClicked : call id_user_update : mlanguage = " + mlanguage);

					// Base parameters in order: business type index, shown email, the constant
					// "1", and the language code; callUserUpdateWs adds the phone and email fields
					// when it builds the request JSON.
					final HPH_WebserviceData data = new HPH_WebserviceData();
					data.id = HPH_Appconfig.id_user_update;
					data.url = HPH_Appconfig.url_user_update;
					data.param.clear();
					data.param.add(business_type + "");
					data.param.add(tv_verify_email_value.getText().toString());
					data.param.add("1");
					data.param.add(mlanguage);

					forceRemovePhone = false;
					// Emptying the phone field while both a verified phone and a verified email
					// exist is treated as a removal, the same as pressing the remove icon.
					if(isVerifiedEmailExisted() && isVerifiedPhoneExisted() && et_phone.getText().toString().isEmpty())
					{
						forceRemovePhone = true;
					}

					// Before a removal is sent the user must confirm in a dialog that shows the
					// calling code text followed by the verified number.
					if(remove_phone || forceRemovePhone)
					{
						String calling_code_str = calling_code.getText().toString();
						String phone_msg = calling_code_str + " " + verified_phone_number;
						String msg = String.format(getResources().getString(R.string.my_profile_remove_phone_msg), phone_msg);
						String remove_str = getResources().getString(R.string.my_profile_remove_phone_remove);
						String cancel_str = getResources().getString(R.string.cancel);
						HPH_Appconfig.showRemovePhoneAlert(getContext(), msg, remove_str, cancel_str, new HPH_Appconfig.RemovePhoneCallback()
						{
							@Override
							public void remove()
							{
								// Confirming sends the update while remove_phone or
								// forceRemovePhone is still set, so callUserUpdateWs marks the
								// phone for removal.
								callUserUpdateWs(data);
							}

							@Override
							public void cancel()
							{
								// Cancelling puts the verified number back if the field was
								// emptied, clears both removal flags, and still sends the rest of
								// the update without a removal.
								if(forceRemovePhone)
								{
									et_phone.setText(verified_phone_number);
								}
								remove_phone = false;
								forceRemovePhone = false;
								callUserUpdateWs(data);
							}
						});
					}
					else
					{
						callUserUpdateWs(data);
					}

				}
			}
		});

		// Issues the profile-get request; its reply builds the bu list and restores the saved bu.
		updateMyProfileBU();

		submit_error_icon = (ImageView) v_main.findViewById(R.id.submit_error_icon);
		submit_success_icon = (ImageView) v_main.findViewById(R.id.submit_success_icon);
		submit_text = (TextView) v_main.findViewById(R.id.submit_text);
		submit_error_text = (TextView) v_main.findViewById(R.id.submit_error_hints);

		// Starts the button in its default blue state with no success or error shown.
		showSuccessMessages(false, false, "");

		btn_registration_go.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				// Returning true consumes the touch, so the click listener cannot run while a
				// success or error banner is shown.
				if (checkIsSuccess || checkIsError)
				{
					return true;
				}

				// Press feedback only: a light background with blue text while the finger is down,
				// and the normal colours on release or cancel.
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					btn_registration_go.setBackgroundResource(R.drawable.pressed_button_background);
					submit_text.setTextColor(getResources().getColor(R.color.highlight_blue));
				}
				else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
				{
					btn_registration_go.setBackgroundResource(R.color.highlight_blue);
					submit_text.setTextColor(getResources().getColor(R.color.white_dnm));
				}

				// Returning false lets the event continue, so the click listener still fires.
				return false;
			}
		});
		

		ll_email_and_phone = (LinearLayout) v_main.findViewById(R.id.ll_email_and_phone);
		rl_email_addr = (LinearLayout) v_main.findViewById(R.id.ll_add_email);
		enter_email = (TextView)v_main.findViewById(R.id.enter_email);
		et_email_2 = (EditText)v_main.findViewById(R.id.email_edittext);

		ll_phone = (LinearLayout)v_main.findViewById(R.id.ll_phone);
		et_phone = (EditText) v_main.findViewById(R.id.phone_edittext);
		rl_phone = (RelativeLayout)v_main.findViewById(R.id.phone_row);
		tx_phone_hint = (TextView)v_main.findViewById(R.id.phone_hint);
		rl_phone_err = (RelativeLayout)v_main.findViewById(R.id.phone_row_error);
		enter_phone = (TextView)v_main.findViewById(R.id.enter_phone);
		im_phone_success = (ImageView)v_main.findViewById(R.id.phone_icon_success);
		ll_phone_country = (LinearLayout)v_main.findViewById(R.id.ll_phone_country);
		calling_code = (TextView)v_main.findViewById(R.id.calling_code);
		ll_calling_code = (LinearLayout)v_main.findViewById(R.id.ll_calling_code);
		rl_add_email = (RelativeLayout)v_main.findViewById(R.id.rl_add_email);
		rl_add_phone = (RelativeLayout)v_main.findViewById(R.id.rl_add_phone);

		rl_remove_phone = (RelativeLayout)v_main.findViewById(R.id.rl_remove_phone);
		phone_is_removed = (TextView)v_main.findViewById(R.id.phone_is_removed);
		separator_country_phone = (TextView)v_main.findViewById(R.id.separator_country_phone);
		// Must run after the lookups above because it changes those views; it resets the server
		// flags and starts with phone mode off and the combined email and phone block hidden.
		handleEmailPhoneViews();

		// Phone watcher: it enables or disables the add-email entry depending on whether the field
		// still holds the verified number, refreshes the remove icon, and resets the banner after
		// each edit.
		et_phone.addTextChangedListener(new TextWatcher() 
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) 
			{
				Log.v("sms_check", "HPH_MyProfile : et_phone : onTextChanged() : charSequence = " + s);

				String phone = et_phone.getText().toString();
				Log.v("sms_check", "HPH_MyProfile : et_phone : onTextChanged() : phone = " + phone);
				// With no verified phone, any typed digits lock and clear the email entry, so a
				// new phone and a new email are not entered together.
				if(isVerifiedPhoneExisted() == false)
				{
					if(phone.isEmpty() == false)
					{
						Log.v("sms_check", "HPH_MyProfile : et_phone : onTextChanged() : 1");
						enableEnterEmailLayout(false);
					}
				}
				else
				{
					// Email entry reopens only when both country and number equal the verified
					// values. Example: verified country XX with number 123; typing 1234 disables
					// and clears the entry, and deleting back to 123 enables it again.
					if (HPH_Appconfig._country_code.equals(verified_country_code) && phone.equals(verified_phone_number))
					{
						Log.v("sms_check", "HPH_MyProfile : et_phone : onTextChanged() : 3");
						enableEnterEmailLayout(true);
					}
					else
					{
						Log.v("sms_check", "HPH_MyProfile : et_phone : onTextChanged() : 2");
						enableEnterEmailLayout(false);
					}
				}
				checkRemoveIcon();

				// An unverified number is drawn in the normal grey while text is present; an empty
				// field only recolours the hint.
				if(s.toString().isEmpty() == false)
				{
					if(isVerifiedPhoneExisted() == false)
					{
						Log.v("sms_check", "HPH_MyProfile : et_phone : onTextChanged() : reg_text_grey_1_dnm_2");
						et_phone.setTextColor(getResources().getColor(R.color.reg_text_grey_1));
					}

				}
				else
				{
					Log.v("sms_check", "HPH_MyProfile : et_phone : onTextChanged() : reg_text_grey_2");
					et_phone.setHintTextColor(getResources().getColor(R.color.reg_text_grey_2));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s)
			{
				showSuccessMessages(false, false, "");
			}
		});
		// Email watcher: while a verified phone exists, typing an email locks the phone fields and
		// clearing it unlocks them, so only one of the two can be changed at a time.
		et_email_2.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				Log.v("sms_check", "HPH_MyProfile : et_email_2 : onTextChanged() : charSequence = " + s);

				if(s.toString().isEmpty() == false)
				{
					if(isVerifiedPhoneExisted())
					{
						enablePhoneLayout(false);
					}
				}
				else
				{
					if(isVerifiedPhoneExisted())
					{
						enablePhoneLayout(true);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s)
			{
				showSuccessMessages(false, false, "");
			}
		});

		ll_calling_code.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				Log.v("sms_check", "HPH_MyProfile : ll_calling_code : onclick()");
				// Opens the country picker with the last loaded country list; onActivityResult
				// reads back the chosen calling and country codes.
				HPH_Appconfig.showCountryDialog(HPH_MyProfile.this, getActivity(), countries);
			}
		});

	}

	/**
	 * When SMS is disabled in the config, email is always treated as enabled; otherwise the
	 * isEmail field decides.
	 */
	private boolean isEmailEnabled()
	{
		if(isSmsEnabled(getContext()))
		{
			return isEmail;
		}
		else
		{
			return true;
		}
	}

	private boolean isPhoneEnabled()
	{
		return isPhoneEnabled;
	}

	/**
	 * A verified phone needs both a country code and a number from the user read; either one empty
	 * counts as none.
	 */
	private boolean isVerifiedPhoneExisted()
	{
		if(verified_country_code.equals("") == false && verified_phone_number.equals("") == false)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	private boolean isVerifiedEmailExisted()
	{
		if(verified_email.equals("") == false)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * The server sends these permissions as strings; only "1" grants one, and null or any other
	 * value denies it.
	 */
	private boolean canAddPhone()
	{
		return can_add_phone != null && can_add_phone.equals("1");
	}

	private boolean canAddEmail()
	{
		return can_add_email != null && can_add_email.equals("1");
	}

	/**
	 * Resets the phone area to its starting state: empty calling code, all server permissions "0",
	 * the combined block hidden, the phone layout matched to the current phone mode, and the
	 * verified email in active colours.
	 */
	private void handleEmailPhoneViews()
	{
		Log.v("sms_check", "HPH_MyProfile : handleEmailPhoneViews()");

		boolean isPhoneEnabled = isPhoneEnabled();
		calling_code.setText("");
		initialSmsDefVariables();
		setEmailPhoneLayouts(false);
		setPhoneLayouts2();
		enableVerifiedEmailLayout(true);
	}

	/**
	 * Defaults that hold until the user-read reply supplies the real permissions; remove_phone is
	 * cleared so no removal is left pending.
	 */
	private void initialSmsDefVariables()
	{
		can_add_phone = "0";
		can_add_email = "0";
		can_remove_phone = "0";
		remove_phone = false;
	}

	/**
	 * In phone mode it shows the phone rows and hides every add, remove and new-email control;
	 * outside phone mode it hides the phone block. Both paths then re-enable the email entry and
	 * phone fields, which still depend on phone mode.
	 */
	private void setPhoneLayouts2()
	{
		boolean isPhoneEnabled = isPhoneEnabled();
		Log.v("sms_check", "HPH_MyProfile : setPhoneLayouts2() : isPhoneEnabled = " + isPhoneEnabled);
		if (isPhoneEnabled)
		{
			ll_phone.setVisibility(View.VISIBLE);
			rl_phone.setVisibility(View.VISIBLE);
			ll_phone_country.setVisibility(View.VISIBLE);
			phone_is_removed.setVisibility(View.GONE);
			setAddEmailLayouts(false);
			setAddPhoneLayouts(false);
			setRemovePhoneLayouts(false);
			setEnterEmailLayouts(false);
			enableEnterEmailLayout(true);
			enablePhoneLayout(true);
		}
		else
		{
			ll_phone.setVisibility(View.GONE);
			setEnterEmailLayouts(false);
			enableEnterEmailLayout(true);
			enablePhoneLayout(true);
		}
	}
	/**
	 * Shows or hides the block holding both the verified email and the phone controls.
	 */
	private void setEmailPhoneLayouts(boolean isEnable)
	{
		Log.v("sms_check", "HPH_MyProfile : setEmailPhoneLayouts() : isEnable = " + isEnable);
		if(isEnable == true)
		{
			ll_email_and_phone.setVisibility(View.VISIBLE);
		}
		else
		{
			ll_email_and_phone.setVisibility(View.GONE);
		}
	}

	private boolean isSmsEnabled(Context context)
	{
		return HPH_Appconfig.isSmsEnabled(context);
	}

	/**
	 * With SMS disabled the add-phone button is hidden even if the user-read logic just showed it;
	 * this runs after that logic for that reason.
	 */
	private void handleSmsDisable()
	{
		if(isSmsEnabled(getContext()) == false)
		{
			rl_add_phone.setVisibility(View.GONE);
		}
	}

	/**
	 * Button types accepted by setPhoneFieldIcon; any other value changes nothing.
	 */
	private static int phone_icon_type_add_email = 1;
	private static int phone_icon_type_remove_phone = 2;
	/**
	 * Shows exactly one of the add-email and remove-phone buttons at the phone field's end.
	 */
	private void setPhoneFieldIcon(int buttonType)
	{
		if(buttonType == phone_icon_type_add_email)
		{
			setAddEmailLayouts(true);
			setRemovePhoneLayouts(false);
		}else if(buttonType == phone_icon_type_remove_phone)
		{
			setRemovePhoneLayouts(true);
			setAddEmailLayouts(false);
		}
	}

	/**
	 * Re-attaches the click listener on every call; clicking hides the button, opens an empty
	 * email entry and resets the banner.
	 */
	private void setAddEmailLayouts(boolean isEnabled)
	{
		rl_add_email.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				rl_add_email.setVisibility(View.GONE);
				setEnterEmailLayouts(true);
				showSuccessMessages(false, false, "");
			}
		});
		// The button appears only in phone mode and when asked for; otherwise it is hidden.
		if(isPhoneEnabled() && isEnabled)
		{
			rl_add_email.setVisibility(View.VISIBLE);
		}
		else
		{
			rl_add_email.setVisibility(View.GONE);
		}
	}


	private void setAddPhoneLayouts(boolean isEnabled)
	{
		// Add-phone click: it hides itself, turns on phone mode only if the server permits adding
		// a phone, greys the verified email, shows an empty phone row and re-lays out the phone
		// area.
		rl_add_phone.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				rl_add_phone.setVisibility(View.GONE);
				// setVerifiedCountryCode false tells the countries reply to apply the server's
				// default country instead of keeping a verified one.
				if (can_add_phone.equals("1"))
				{
					isPhoneEnabled = true;
					setVerifiedCountryCode = false;
					getCountryList();
				}
				else
				{
					isPhoneEnabled = false;
				}
				enableVerifiedEmailLayout(false);
				setPhoneLayouts(true);
				setPhoneLayouts2();
				showSuccessMessages(false, false, "");
			}
		});

		if(isEnabled)
		{
			rl_add_phone.setVisibility(View.VISIBLE);
		}
		else
		{
			rl_add_phone.setVisibility(View.GONE);
		}
	}

	private void setRemovePhoneLayouts(boolean isEnabled)
	{
		// Remove-phone click acts only while both a verified phone and a verified email exist, so
		// the phone can be dropped only when an email remains.
		rl_remove_phone.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if (isVerifiedPhoneExisted() && isVerifiedEmailExisted())
				{
					Log.v("sms_check", "HPH_MyProfile : setRemovePhoneLayouts() : in");
					// Only marks the removal and hides the row; the request is sent on the next
					// update, after the confirmation dialog.
					remove_phone = true;
					rl_phone.setVisibility(View.GONE);
					rl_remove_phone.setVisibility(View.GONE);
					showSuccessMessages(false, false, "");
				}
			}
		});
		boolean isPhoneEnabled = isPhoneEnabled();
		Log.v("sms_check", "HPH_MyProfile : setRemovePhoneLayouts() : isPhoneEnabled = " + isPhoneEnabled);
		Log.v("sms_check", "HPH_MyProfile : setRemovePhoneLayouts() : isEnable = " + isEnabled);
		// The icon is shown only in phone mode and when asked for; showing it also hides the
		// add-email button so the two never appear together.
		if(isPhoneEnabled && isEnabled)
		{
			rl_remove_phone.setVisibility(View.VISIBLE);
			setAddEmailLayouts(false);
		}
		else
		{
			rl_remove_phone.setVisibility(View.GONE);
		}
	}

	/**
	 * Keeps the remove icon in step with the phone field: it shows the icon when the field matches
	 * the verified country and number and the server allows removal, and hides it once either
	 * differs. It does nothing unless both a verified phone and email exist.
	 */
	private void checkRemoveIcon()
	{
		if(isVerifiedPhoneExisted() && isVerifiedEmailExisted())
		{
			String phone_number = et_phone.getText().toString();

			if(HPH_Appconfig._country_code.equals(verified_country_code) && phone_number.equals(verified_phone_number))
			{
				boolean show = can_remove_phone != null && can_remove_phone.equals("1");

				if(show)
				{
					Log.v("sms_check", "HPH_MyProfile : checkRemoveIcon() : same : remove_phone = " + remove_phone);
					rl_add_email.setVisibility(View.GONE);
					rl_remove_phone.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				rl_remove_phone.setVisibility(View.GONE);
				Log.v("sms_check", "HPH_MyProfile : checkRemoveIcon() : not same : remove_phone = " + remove_phone);
			}
		}
	}

	/**
	 * Clears the phone text on both paths, which fires the phone watcher, then shows the block
	 * only in phone mode.
	 */
	private void setPhoneLayouts(boolean isEnabled)
	{
		if(isPhoneEnabled() && isEnabled)
		{
			et_phone.setText("");
			ll_phone.setVisibility(View.VISIBLE);
		}
		else
		{
			et_phone.setText("");
			ll_phone.setVisibility(View.GONE);
		}
	}

	/**
	 * Clears any typed email on both paths and shows the entry row only in phone mode.
	 */
	private void setEnterEmailLayouts(boolean isEnabled)
	{
		if(isPhoneEnabled() && isEnabled)
		{
			et_email_2.setText("");
			rl_email_addr.setVisibility(View.VISIBLE);
		}
		else
		{
			et_email_2.setText("");
			rl_email_addr.setVisibility(View.GONE);
		}
	}
	/**
	 * The email entry can be enabled only in phone mode; disabling it also wipes any typed address
	 * so a locked field never submits stale text.
	 */
	private void enableEnterEmailLayout(boolean isEnabled)
	{
		if(isPhoneEnabled() && isEnabled)
		{
			enter_email.setTextColor(getResources().getColor(R.color.reg_text_grey_1_dnm_2));
			et_email_2.setEnabled(true);
		}
		else
		{
			clearEnterEmail();
			enter_email.setTextColor(getResources().getColor(R.color.reg_text_grey_2));
			et_email_2.setEnabled(false);
		}
	}

	/**
	 * Enables or greys the calling-code picker, label, separator and phone field as one group;
	 * enabling needs phone mode.
	 */
	private void enablePhoneLayout(boolean isEnabled)
	{
		if(isPhoneEnabled() && isEnabled)
		{
			calling_code.setTextColor(getResources().getColor(R.color.reg_text_grey_1));
			ll_calling_code.setEnabled(true);

			enter_phone.setTextColor(getResources().getColor(R.color.reg_text_grey_1_dnm_2));
			separator_country_phone.setBackgroundColor(getResources().getColor(R.color.reg_text_grey_1_dnm_3));

			et_phone.setTextColor(getResources().getColor(R.color.reg_text_grey_1));
			et_phone.setEnabled(true);
		}
		else
		{
			calling_code.setTextColor(getResources().getColor(R.color.reg_text_grey_2));
			ll_calling_code.setEnabled(false);

			enter_phone.setTextColor(getResources().getColor(R.color.reg_text_grey_2));
			separator_country_phone.setBackgroundColor(getResources().getColor(R.color.reg_text_grey_2));

			et_phone.setTextColor(getResources().getColor(R.color.reg_text_grey_2));
			et_phone.setEnabled(false);

			Log.v("sms_check", "HPH_MyProfile : enablePhoneLayout() : et_phone : reg_text_grey_2");
		}
	}

	/**
	 * Greys the verified email while a phone is being added or a verified phone is shown, and
	 * restores its normal colours otherwise.
	 */
	private void enableVerifiedEmailLayout(boolean isEnabled)
	{
		if(isEnabled)
		{
			tv_verify_email.setTextColor(getResources().getColor(R.color.reg_text_grey_1_dnm_2));
			tv_verify_email_value.setTextColor(getResources().getColor(R.color.reg_text_grey_1));
		}
		else
		{
			tv_verify_email.setTextColor(getResources().getColor(R.color.reg_text_grey_2));
			tv_verify_email_value.setTextColor(getResources().getColor(R.color.reg_text_grey_2));
		}
	}

	//endregion

	private void clearEnterEmail()
	{
		et_email_2.setText("");
	}

	/**
	 * Country list from the last countries reply, or null if none loaded or parsing failed; the
	 * country picker receives it as is.
	 */
	private JSONArray countries = null;
	/**
	 * When true, the next countries reply keeps the verified country code instead of the server
	 * default; that reply clears it again.
	 */
	private boolean setVerifiedCountryCode = false;
	/**
	 * Verified contact values from the user read; "" means none. The phone watcher, remove icon
	 * and update builder all compare the edited field against them.
	 */
	private String verified_country_code = "";
	private String verified_phone_number = "";
	private String verified_email = "";
	/**
	 * Server permission strings from the user read; only "1" grants the action.
	 */
	private String can_add_email = "0";
	private String can_add_phone = "0";
	private String can_remove_phone = "0";
	/**
	 * Set by the remove icon and cleared by cancel or handleEmailPhoneViews; while true the update
	 * sends a phone removal.
	 */
	private boolean remove_phone = false;
	/**
	 * Requests the country list only in phone mode; the reply fills countries and the calling code
	 * in hph_response.
	 */
	private void getCountryList()
	{
		if(isPhoneEnabled() == false)
		{
			return;
		}

		String user_id = HPH_Appconfig.getuserid(getActivity());
		HPH_WebserviceData data = new HPH_WebserviceData();
		data.id = HPH_Appconfig.id_user_countries_list;
		data.url = HPH_Appconfig.url_user_countries_list;
		data.request_json = HPH_WebserviceManager.getJSONObject_userCountriesList(user_id);
		HPH_WebserviceManager.manager().hph_request_other(data);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Result of the country picker: it stores the chosen codes in the shared config and
		// refreshes the calling code text, email entry, remove icon and banner.
		if (requestCode == 1)
		{
			if (resultCode == Activity.RESULT_OK)
			{
				try
				{
					HPH_Appconfig._calling_code = data.getStringExtra("calling_code");
					HPH_Appconfig._country_code = data.getStringExtra("country_code");

				if(HPH_Appconfig._calling_code != null)
				{
					// Shows the calling code with the same "+  " prefix used when the countries
					// reply sets it.
					calling_code.setText("+  " + HPH_Appconfig._calling_code);

                    // With a verified phone, a country that differs from the verified one locks
                    // the email entry; with none, any chosen country locks it.
                    if (isVerifiedPhoneExisted())
                    {
                        if (HPH_Appconfig._country_code.equals(verified_country_code) == false)
                        {
                            enableEnterEmailLayout(false);
                        }
                        else
                        {
                            enableEnterEmailLayout(true);
                        }
                    }
                    else
                    {
                        enableEnterEmailLayout(false);
                    }
					checkRemoveIcon();
					showSuccessMessages(false, false, "");
				}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Builds the contact part of the update and sends it. Only one contact change goes out per
	 * update: a removal, a new or edited phone, or a new email, checked in that order. The button
	 * stays disabled until hph_response gets the update reply.
	 */
	private void callUserUpdateWs(HPH_WebserviceData data)
	{
		String email = "";
		String phone_number = "";
		String country_code = "";
		String st_remove_phone = "0";
		// Outside phone mode no phone or email fields are sent, only the base parameters.
		if(isPhoneEnabled() == false)
		{
			//leave it blank
			country_code = "";
			phone_number = "";
			email = "";
		}
		else
		{
			phone_number = et_phone.getText().toString();
			boolean editPhone = true;
			if(isVerifiedPhoneExisted() == true)
			{
				Log.v("sms_check", "HPH_MyProfile : btn_registration_go : onClicked() : phone is verified");
				// A removal sends empty country and number with the remove flag "1".
				if(remove_phone == true || forceRemovePhone == true)
				{
					Log.v("sms_check", "HPH_MyProfile : btn_registration_go : onClicked() : remove_phone");
					//phone removed, so let it be blank
					st_remove_phone = "1";
					country_code = "";
					phone_number = "";
				}
				else
				{
					// Example: verified XX with number 123 and field 124 means the number changed,
					// so XX and 124 are sent; field 123 with the picker still on XX means nothing
					// changed, and both are sent empty.
					boolean isCountryCodeChanged = HPH_Appconfig._country_code.equals(verified_country_code) == false;
					boolean isPhoneNumberChanged = phone_number.equals(verified_phone_number) == false;
					if (isCountryCodeChanged || isPhoneNumberChanged)//phone existed, phone is edited
					{
						Log.v("sms_check", "HPH_MyProfile : btn_registration_go : onClicked() : editPhone");
						country_code = HPH_Appconfig._country_code;
						// Also stores the edited number in the shared config.
						HPH_Appconfig._phone_number = phone_number;
					}
					else
					{
						//phone is the same, so will not send to server
						editPhone = false;
						country_code = "";
						phone_number = "";
					}
				}
			}
			else
			{
				// A new phone is sent only when the server allows adding one and both a country
				// and a number are present; otherwise no phone is sent.
				if(canAddPhone() && HPH_Appconfig._country_code.isEmpty() == false && phone_number.isEmpty() == false)//add phone
				{
					Log.v("sms_check", "HPH_MyProfile : btn_registration_go : onClicked() : add phone");
					country_code = HPH_Appconfig._country_code;
				}
				else//no phone
				{
					editPhone = false;
					country_code = "";
					phone_number = "";
				}
			}

			// An email is added only when no phone change is going out, no verified email exists,
			// the server allows adding one and the entry row is visible; the phone fields are then
			// blanked so only the email is sent.
			if(editPhone == false && isVerifiedEmailExisted() == false && canAddEmail() && rl_email_addr.getVisibility() == View.VISIBLE)//add email
			{
				Log.v("sms_check", "HPH_MyProfile : btn_registration_go : onClicked() : add email");
				email = et_email_2.getText().toString();
				country_code = "";
				phone_number = "";
			}
			else
			{
				email = "";
			}
		}

		Log.v("sms_check", "HPH_MyProfile : btn_registration_go : onClicked() : country_code = " + country_code);
		Log.v("sms_check", "HPH_MyProfile : btn_registration_go : onClicked() : phone_number = " + phone_number);
		Log.v("sms_check", "HPH_MyProfile : btn_registration_go : onClicked() : email = " + email);

		// The remove flag is "1" only on the removal path and "0" in every other case.
		data.request_json = HPH_WebserviceManager.getupdatejson_2(HPH_Appconfig.getuserid(getActivity()), data, country_code, phone_number, email, st_remove_phone);
		HPH_WebserviceManager.manager().hph_request_other(data);

		// Stops repeat submits; the update success, error and failure paths in hph_response
		// re-enable it.
		btn_registration_go.setEnabled(false);
	}

	/**
	 * Shrinks the home-screen header to its normal height and hides the hints; expandSetHomeBtn
	 * makes it taller and shows them while the list is open.
	 */
	private void collapseSetHomeBtn()
	{
		ViewGroup.LayoutParams layoutParams = tv_sethome.getLayoutParams();
		layoutParams.height = getResources().getDimensionPixelSize(R.dimen.profile_h);
		tv_sethome.setLayoutParams(layoutParams);
		tv_sethome_hints.setVisibility(View.GONE);
	}
	private void expandSetHomeBtn()
	{
		ViewGroup.LayoutParams layoutParams = tv_sethome.getLayoutParams();
		layoutParams.height = getResources().getDimensionPixelSize(R.dimen.profile_lh);
		tv_sethome.setLayoutParams(layoutParams);
		tv_sethome_hints.setVisibility(View.VISIBLE);
	}

	//region handle success message
	private void showSuccessMessages(boolean success, boolean isError, String errorMsg)
	{
		if (success)
		{
			submit_text.setVisibility(View.GONE);
			btn_registration_go.setBackgroundColor(getResources().getColor(R.color.text_green));

			submit_error_text.setVisibility(View.GONE);
			submit_error_icon.setVisibility(View.GONE);
			submit_success_icon.setVisibility(View.VISIBLE);

			checkIsSuccess = true;
			checkIsError = false;
		}
		else
		{
			if(isError)
			{
				submit_text.setVisibility(View.GONE);
				btn_registration_go.setBackgroundColor(getResources().getColor(R.color.hph_red));

				submit_error_text.setText(errorMsg);
				submit_error_text.setVisibility(View.VISIBLE);
				submit_error_icon.setVisibility(View.VISIBLE);
				submit_success_icon.setVisibility(View.GONE);
				checkIsError = true;
			}
			else
			{
				submit_text.setVisibility(View.VISIBLE);
				btn_registration_go.setBackgroundColor(getResources().getColor(R.color.highlight_blue));

				submit_error_text.setVisibility(View.GONE);
				submit_error_icon.setVisibility(View.GONE);
				submit_success_icon.setVisibility(View.GONE);
				checkIsError = false;
			}
			checkIsSuccess = false;
		}
	}
	//endregion

	//region collapse anything
	private void collapseLanguageField()
	{
		im_language.setImageResource(R.drawable.ubi_image_button_down_triangle);
		tv_language.setTextColor(getResources().getColor(R.color.reg_text_grey_1));
		ll_language_item.removeAllViews();
		b_language = false;
	}
	/**
	 * Closes the home-screen list and its header extras and returns the title to normal size.
	 */
	private void collapseHomeScreenField()
	{
		collapseSetHomeBtn();
		set_my_home_screen_title.setVisibility(View.VISIBLE);
		set_my_home_screen_title_zoomed.setVisibility(View.GONE);
		im_sethome.setImageResource(R.drawable.ubi_image_button_down_triangle);
		ll_sethome_item.removeAllViews();
		b_myhome = false;
		ll_myhome_text.setVisibility(View.GONE);
		ll_sethome_line.setVisibility(View.GONE);
	}
	//endregion

    //region set bu
    private void updateMyProfileBU()
    {
        HPH_WebserviceData data = new HPH_WebserviceData();
        data.id = HPH_Appconfig.id_profile_get;
        data.url = HPH_Appconfig.url_profile_get;
        data.request_json = HPH_WebserviceManager.getJSONObject_myProfileGet("1.0.0");
        if(HPH_Appconfig.isDev && !HPH_Appconfig.keepProEnv){
            HPH_WebserviceManager.manager().hph_request_other(data, HPH_Appconfig.url_first_arr[0], "/resources_seltevex");
        }else {
            HPH_WebserviceManager.manager().hph_request_other(data);
        }
    }
    /**
     * Requests one bu's profile, meaning its supported languages and home-screen choices; the
     * reply lands in the id_profile_read branch.
     */
    private void updateMyProfileBU(String buCode)
    {
        HPH_WebserviceData data = new HPH_WebserviceData();
        data.id = HPH_Appconfig.id_profile_read;
        data.url = HPH_Appconfig.url_profile_read;
        data.request_json = HPH_WebserviceManager.getJSONObject_myProfileRead(buCode);
        HPH_WebserviceManager.manager().hph_request_other(data);
    }
    //endregion

	//region handle webservice
	@Override
	public void hph_response(HPH_WebserviceData resultData)
	{
        Log.v("switch_bu_check", "HPH_MyProfile : hph_response() : data.id = " + resultData.id);

		// User read: fills the email, business type and language, then, when logged in, the phone
		// state and the permissions that decide which add and remove buttons appear.
		if (resultData.success && resultData.id == HPH_Appconfig.id_user_read)
		{
			Log.v("hph_request", "hph_request" + resultData.json.toString());
			try
			{
				boolean isLogin = HPH_Appconfig.isLogin(getContext());

				String email = resultData.json.getJSONObject("data").getJSONObject("user").getString("email");
				// Stored even when empty, so an empty email counts as no verified email in later
				// checks.
				verified_email = email;
				if(isLogin && email.equals("") == false)
				{
					Log.v("switch_bu_check", "HPH_MyProfile : hph_response() : id_user_read : set tv_verify_email_value");
					ll_email.setVisibility(View.VISIBLE);
					tv_verify_email_value.setText(email);
					setEmailPhoneLayouts(true);
				}

				// Used as an index into arr_business_type; a value outside that array throws, and
				// the outer catch skips the rest of this branch, the phone section included.
				business_type = resultData.json.getJSONObject("data").getJSONObject("user").getInt("type_of_business");
				tv_business_type.setText(arr_business_type[business_type]);

				Log.v("switch_bu_check", "HPH_MyProfile : hph_response() : id_user_read : set tv_business_type = " + arr_business_type[business_type]);

				mlanguage = resultData.json.getJSONObject("data").getJSONObject("user").getString("language");
				Log.v("switch_bu_check", "HPH_MyProfile : hph_response() : id_user_read : language = " + language);

				// Language codes exist only after a profile-read reply; if that has not arrived
				// yet, the profile-read branch sets the language label itself.
				if(arr_language_code != null)
				{
					for (int i = 0; i < arr_language_code.length; i++)
					{
						if (arr_language_code[i].equals(mlanguage))
						{
							if(tv_language.getText().toString().equals(arr_language_name[i]) == false)
							{
								tv_language.setText(arr_language_name[i]);
								Log.v("switch_bu_check", "HPH_MyProfile : hph_response() : id_user_read : set tv_language = " + mlanguage);
							}
						}
					}
				}

				//region account for sms verification
				if(isLogin)
				{
					// Errors in this phone section end only this section; handleSmsDisable still
					// runs afterwards.
					try
					{
						verified_country_code = resultData.json.getJSONObject("data").getJSONObject("user").getString("country_code");
						verified_phone_number = resultData.json.getJSONObject("data").getJSONObject("user").getString("phone_number");

						can_add_email = resultData.json.getJSONObject("data").getJSONObject("user").getString("can_add_email");
						can_add_phone = resultData.json.getJSONObject("data").getJSONObject("user").getString("can_add_phone");
						can_remove_phone = resultData.json.getJSONObject("data").getJSONObject("user").getString("can_remove_phone");

						Log.v("sms_check", "HPH_MyProfile : hph_response() : id_user_read : country_code = " + verified_country_code);
						Log.v("sms_check", "HPH_MyProfile : hph_response() : id_user_read : phone_number = " + verified_phone_number);
						Log.v("sms_check", "HPH_MyProfile : hph_response() : id_user_read : can_add_email = " + can_add_email);
						Log.v("sms_check", "HPH_MyProfile : hph_response() : id_user_read : can_add_phone = " + can_add_phone);
						Log.v("sms_check", "HPH_MyProfile : hph_response() : id_user_read : can_remove_phone = " + can_remove_phone);

						// Starts the shared country code at the verified one, so an untouched
						// phone field compares as unchanged.
						HPH_Appconfig._country_code = verified_country_code;

						boolean is_can_add_email = can_add_email != null && can_add_email.equals("1");
						boolean is_can_add_phone = can_add_phone != null && can_add_phone.equals("1");
						boolean is_can_remove_phone = can_remove_phone != null && can_remove_phone.equals("1");

						// Verified phone: shows the combined block, turns on phone mode, loads
						// countries while keeping the verified country, and fills the field, which
						// fires the phone watcher.
						if(isVerifiedPhoneExisted())
						{
							setEmailPhoneLayouts(true);
							//phone number verified and shown, add email enabled
							isPhoneEnabled = true;
							setPhoneLayouts2();

							setVerifiedCountryCode = true;
							getCountryList();

							et_phone.setText(verified_phone_number);

							// With both verified contacts, add-phone is hidden, remove-phone
							// appears only if the server allows it, and the email is greyed.
							if (isVerifiedEmailExisted())
							{
								//phone verified, email existed
								setAddPhoneLayouts(false);

								if (is_can_remove_phone) {
									setRemovePhoneLayouts(true);
								}
								enableVerifiedEmailLayout(false);
							}
							else
							{
								//phone verified, no email added
								setAddEmailLayouts(is_can_add_email);
								if (is_can_add_email)
								{
									setRemovePhoneLayouts(false);
								}
							}
						}
						else
						{
							//no phone number added, phone layout hidden
							isPhoneEnabled = false;
							setPhoneLayouts2();

							if(isVerifiedEmailExisted())
							{
								setEmailPhoneLayouts(true);
								//phone not verified, email enabled
								setAddPhoneLayouts(is_can_add_phone);
								enableVerifiedEmailLayout(false);
							}
						}
					}
					catch(Exception e)
					{
					}
				}
				//endregion

				handleSmsDisable();
			}
			catch (Exception e)
			{
				e.printStackTrace();

				Log.v("switch_bu_check", "HPH_MyProfile : hph_response() : id_user_read : JSONException = " + e.getMessage());
			}
		}
		else if (resultData.success && resultData.id == HPH_Appconfig.id_user_update)
		{
			Log.v("sms_check", "HPH_MyProfile : hph_response() : id_user_update");

			Log.v("hph_request", "hph_request" + resultData.json.toString());
			try
			{
				String message = resultData.json.getJSONObject("data").getString("message");
				SharedPreferences preference = HPH_Appconfig.getSp(getActivity());
				SharedPreferences.Editor editor = preference.edit();

				// Stores the shown email and the import/export flag, true only for business types
				// 1 and 2.
				editor.putString(HPH_Appconfig.email_key, tv_verify_email_value.getText().toString());

				if(business_type == 1 || business_type == 2)
					editor.putBoolean(HPH_Appconfig.import_export_key, true);
				else
					editor.putBoolean(HPH_Appconfig.import_export_key, false);


				editor.putString(HPH_Appconfig.app_language_key, mlanguage);
				editor.putString(HPH_Appconfig.home_screen_key, mhome);

				// Example: with mBu "B", language and home screen are saved under "B" plus their
				// postfixes, and the business type under "B" plus its postfix; a later switch back
				// to "B" restores them in updateRegisteredBu.
				editor.putString(HPH_Appconfig.bu_key, mBu);
				editor.putString(mBu + HPH_Appconfig.postFix_port_language, mlanguage);
				editor.putString(mBu + HPH_Appconfig.postFix_port_homeScreen, mhome);
				editor.putInt(mBu + HPH_Appconfig.postFix_port_businessType, business_type);

                Log.v("switch_bu_check", "HPH_MyProfile : hph_response() : id_user_update : " + mBu + HPH_Appconfig.postFix_port_language + " = " + mlanguage);
                Log.v("switch_bu_check", "HPH_MyProfile : hph_response() : id_user_update : " + mBu + HPH_Appconfig.postFix_port_homeScreen + " = " + mhome);
                Log.v("switch_bu_check", "HPH_MyProfile : hph_response() : id_user_update : " + mBu + HPH_Appconfig.postFix_port_businessType + " = " + business_type);

				editor.commit();

				// Applies the display settings of the last bu profile read, which holds the
				// selected bu's data because each bu change issues a new read.
				if(buReadJSON != null)
				{
					Log.d("MyProfile", "Set json " + buReadJSON.toString());
					HPH_Appconfig.setDisplayPreferences(getActivity(), buReadJSON);
				}

				//region sms verification pre-setting
				try
				{
					String verification_method = resultData.json.getJSONObject("data").getString("verification_method");
					Log.v("sms_check", "HPH_MyProfile : hph_response() : id_user_update : verification_method = " + verification_method);

					// Email verification is the default; only a verification_method of "phone"
					// copies the SMS fields into the shared config and switches to SMS
					// verification from this screen.
					HPH_Appconfig._my_profile_verify = HPH_Appconfig._my_profile_verify_email;
					if(verification_method != null && verification_method.equals("phone"))
					{
						String register_user_id = resultData.json.getJSONObject("data").getString("register_user_id");
						String verification_resend = resultData.json.getJSONObject("data").getString("verification_resend");
						String verification_message_pattern = resultData.json.getJSONObject("data").getString("verification_message_pattern");
						String sms_verify_type = resultData.json.getJSONObject("data").getString("sms_verify_type");
						String phone_num = resultData.json.getJSONObject("data").getString("phone_number");
						
						HPH_Appconfig._register_user_id = register_user_id;
						HPH_Appconfig._verification_resend = verification_resend;
						HPH_Appconfig._verification_message_pattern = verification_message_pattern;
						HPH_Appconfig._sms_verify_type = sms_verify_type;
						HPH_Appconfig._phone_number = phone_num;
						
						HPH_Appconfig._sms_ver_from = HPH_Appconfig._sms_ver_from_my_profile;
						HPH_Appconfig._my_profile_verify = HPH_Appconfig._my_profile_verify_sms;
					}
				}
				catch (Exception e)
				{
					Log.v("sms_check", "HPH_MyProfile : hph_response() : id_user_update : Exception = " + e.getMessage());
				}
				//endregion

				AlertDialog dialog = new AlertDialog.Builder(getActivity())
						.setCancelable(false)
						.setMessage(message)
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						if(_isNightMode)
						{
							HPH_Appconfig.setNightMode(getContext(), true);
							AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
						}
						else
						{
							HPH_Appconfig.setNightMode(getContext(), false);
							AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
						}
						startActivity(new Intent(getActivity(), HPH_Home.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
					}
				}).create();
				dialog.show();
				HPH_Appconfig.setContentDescription(dialog.getButton(AlertDialog.BUTTON_POSITIVE), "btn_ok");


				// The update reply carries a fresh token that replaces the manager's token.
				HPH_WebserviceManager.manager().token = resultData.json.getJSONObject("data").getString("token");

				showSuccessMessages(true, false, "");
				btn_registration_go.setEnabled(true);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				try
				{
					showSuccessMessages(false, true, resultData.json.getJSONObject("error").getString("message"));
				}
				catch(JSONException er)
				{
					er.printStackTrace();
				}
				btn_registration_go.setEnabled(true);
			}
		}// verify email
		else if (resultData.id == HPH_Appconfig.id_notifications_email)
		{
			try
			{
				Log.v("hph_request2", "hph_request" + resultData.json.toString());
				if (resultData.json.getJSONObject("data").getString("verify").equals("0"))
				{
					Bundle bundle = new Bundle();
					bundle.putString("email", resultData.json.getJSONObject("data").getString("email"));
					bundle.putInt("type", 2);
					verifyemaildialog = new HPH_Dialog_VerifyEmail();
					verifyemaildialog.setArguments(bundle);
					verifyemaildialog.show(getChildFragmentManager(), "verifyemaildialog");
				}
				else if (resultData.json.getJSONObject("data").getString("verify").equals("2"))
				{
					if (verifyemaildialog != null)
					{
						verifyemaildialog.dismiss();
					}
					Bundle bundle = new Bundle();
					bundle.putString("email", resultData.json.getJSONObject("data").getString("email"));
					bundle.putInt("type", 2);
					activateemaildialog = new HPH_Dialog_ActivateEmail();
					activateemaildialog.setArguments(bundle);
					activateemaildialog.show(getChildFragmentManager(), "HPH_Dialog_ActivateEmail");
				}
				else if (resultData.json.getJSONObject("data").getString("verify").equals("1"))
				{
					if (activateemaildialog != null)
					{
						activateemaildialog.dismiss();
					}
					String email = resultData.json.getJSONObject("data").getString("email");
					if (!email.equals(""))
					{
						ll_email.setVisibility(View.VISIBLE);
						tv_verify_email_value.setText(email);
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				try
				{
					if (verifyemaildialog != null && verifyemaildialog.isVisible())
					{
						verifyemaildialog.alert(resultData.json.getJSONObject("error").getString("message"));
					}
					if (activateemaildialog != null && activateemaildialog.isVisible())
					{
						activateemaildialog.alert(resultData.json.getJSONObject("error").getString("message"));
					}
				}
				catch(Exception er)
				{
					er.printStackTrace();
				}
			}
		}
		else if (resultData.success && resultData.id == HPH_Appconfig.id_notifications_list)
		{
			Log.v("hph_request2", "hph_request" + resultData.json.toString());
			try
			{
				Log.d("Shipping", "Get notification list success");
				HPH_Appconfig.set_notifications_list(resultData.json);
				HPH_Appconfig.set_count(getActivity());
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
        else if (resultData.success && resultData.id == HPH_Appconfig.id_profile_get)
        {
            Log.v("hph_request2", "hph_request_bu" + resultData.json.toString());
            try
            {
                JSONArray arr = resultData.json.getJSONObject("data").getJSONArray("bus");

                arr_bu_name = new String[arr.length()];
                arr_bu_service_prefix = new String[arr.length()];
				arr_dev_service_prefix = new String[arr.length()];

                for (int i = 0; i < arr.length(); i++)
                {
                    arr_bu_name[i] = arr.getJSONObject(i).getString("bu_name");
                    arr_bu_service_prefix[i] = arr.getJSONObject(i).getString("bu_service_prefix");

					// A bu without its own dev URI gets the first configured dev URL.
					try
					{
						arr_dev_service_prefix[i] = arr.getJSONObject(i).getString("bu_service_uri");
					} catch (JSONException e)
					{
						arr_dev_service_prefix[i] = HPH_Appconfig.url_dev_arr[0];
					}
                }

                //region bu code
                arr_bu_code = new String[arr.length()];
                for (int i = 0; i < arr.length(); i++)
                {
                    arr_bu_code[i] = arr.getJSONObject(i).getString("bu_code");
                }
                //endregion

				ll_bu.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View clickedView)
					{
						if (b_bu)
						{
                            im_bu.setImageResource(R.drawable.ubi_image_button_down_triangle);
							tv_bu.setTextColor(getResources().getColor(R.color.reg_text_grey_1));
                            ll_bu_item.removeAllViews();
							b_bu = false;
						}
						else
						{
                            im_bu.setImageResource(R.drawable.ubi_image_button_down_triangle_light_grey);
							tv_bu.setTextColor(getResources().getColor(R.color.reg_text_grey_2));
							for (int i = 0; i < arr_bu_name.length; i++)
							{
								View v = inflater.inflate(R.layout.hph_profile_item, null);
								TextView tv_item = (TextView) v.findViewById(R.id.tv_item);
								tv_item.setText(arr_bu_name[i]);

								try
								{
									HPH_Appconfig.setContentDescription(v, String.format("bu_item;%s;%s",arr_bu_code[i],arr_bu_name[i])); // for multiple accessibility
									HPH_Appconfig.setContentDescription(tv_item, "tv_text");

								}catch (Exception e){
									e.printStackTrace();
								}


								if (arr_bu_code[i].equals(mBu))
								{
									((TextView) v.findViewById(R.id.tv_item)).setBackgroundResource(R.drawable.tab_blue_btn);
									((TextView) v.findViewById(R.id.tv_item)).setTextColor(getResources().getColor(R.color.white_dnm));
								}
								else
								{
									((TextView) v.findViewById(R.id.tv_item)).setBackgroundResource(R.drawable.tab_btn);
								}

								final int j = i;
								v.setOnClickListener(new View.OnClickListener()
								{
									@Override
									public void onClick(View view)
									{
                                        // Picking a bu other than the saved one opens the switch
                                        // popup inside isBuChanged and returns true, so the local
                                        // selection is not changed here; the popup's answer drives
                                        // the switch.
                                        boolean isBuChanged = isBuChanged(arr_bu_code[j]);
                                        Log.v("switch_bu_check", "HPH_MyProfile : bu clicked : isBuChanged = " + isBuChanged);
                                        if(isBuChanged == true)
                                        {
                                            //the switch bu popup has already been shown by isBuChanged()
                                            return;
                                        }

										// The same bu was picked: it updates the label and
										// selection, re-reads that bu's profile, hides the email
										// row and collapses the language and home-screen lists so
										// they reload from the new reply.
										bu_type = j;
										mBu = arr_bu_code[bu_type];
										buName = arr_bu_name[bu_type];
										select_col(ll_bu_item);
										((TextView) view.findViewById(R.id.tv_item)).setBackgroundResource(R.drawable.tab_blue_btn);
										((TextView) view.findViewById(R.id.tv_item)).setTextColor(getResources().getColor(R.color.white_dnm));

										tv_bu.setText(arr_bu_name[bu_type]);
										tv_bu.setTextColor(getResources().getColor(R.color.reg_text_grey_1));

										im_bu.setImageResource(R.drawable.ubi_image_button_down_triangle);

										ll_bu_item.removeAllViews();
										b_bu = false;

                                        Log.v("switch_bu_check", "HPH_MyProfile : bu clicked : call updateMyProfileBU(" + arr_bu_code[bu_type] + ")");

                                        updateMyProfileBU(arr_bu_code[bu_type]);

                                        ll_email.setVisibility(View.GONE);
										buChanged = true;

                                        //region reset
                                        collapseLanguageField();
                                        collapseHomeScreenField();
                                        //endregion

                                        showSuccessMessages(false, false, "");
									}
								});
								ll_bu_item.addView(v);
							}

							new Handler().postDelayed(new Runnable()
							{
								@Override
								public void run()
								{
									sv_registration.smoothScrollTo(0, ll_bu.getTop());
								}
							}, 50);

							b_bu = true;
						}

					}
				});


                // Default for the saved bu is the first code, since bu_type is still 0 at this
                // point.
                String savedBu = getActivity().getSharedPreferences(HPH_Appconfig.preferences_key, Context.MODE_PRIVATE).getString(HPH_Appconfig.bu_key, arr_bu_code[bu_type]); //return default bu
                // On a match it sets mBu and requests that bu's profile; if the saved code is not
                // in the list, mBu stays "" and no profile read is made.
                for(int i = 0; i < arr_bu_code.length; i++)
                {
                    boolean isFound = arr_bu_code[i].equals(savedBu) == true;
                    if(isFound)
                    {
                        tv_bu.setText(arr_bu_name[i]);
                        mBu = savedBu;

                        Log.v("switch_bu_check", "HPH_MyProfile : call updateMyProfileBU(" + arr_bu_code[i] + ")");

                        updateMyProfileBU(arr_bu_code[i]);

                        ll_email.setVisibility(View.GONE);
						buChanged = true;
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        else if (resultData.success && resultData.id == HPH_Appconfig.id_profile_read)
        {
			Log.v("hph_request2", "hph_request_bu2" + resultData.json.toString());

            try
            {
                JSONArray arr = resultData.json.getJSONObject("data").getJSONArray("bu_support_languages");
				JSONArray arr_home_selections = resultData.json.getJSONObject("data").getJSONArray("home_screen_selections");

				// Updates the shared home-screen selections before the local list below is built
				// from the same reply.
				HPH_Appconfig.updateHomeScreenSelections(resultData);

				buReadJSON = resultData.json.getJSONObject("data");

                arr_language_name = new String[arr.length()];
                arr_language_code = new String[arr.length()];
                for (int i = 0; i < arr_language_code.length; i++)
                {
                    arr_language_code[i] = arr.getString(i);
                    arr_language_name[i] = HPH_Appconfig.languageCodeToLanguageName(arr_language_code[i]);
                }

                // Only when no bu change is pending is the saved display language restored; if the
                // saved code is not supported, the first supported language is used instead.
                if(buChanged == false)
				{
					mlanguage = HPH_Appconfig.getDisplayPreferences(getActivity(), HPH_Appconfig.app_language_key, "en");

					String lang = "";
					for (int i = 0; i < arr_language_code.length; i++)
					{
						if(arr_language_code[i].equals(mlanguage) == true)
						{
							tv_language.setText(arr_language_name[i]);
							lang = mlanguage;
						}
					}
					if(lang.equals(""))
					{
						tv_language.setText(arr_language_name[0]);
						mlanguage = arr_language_code[0];
					}
				}

                // Language header click toggles a row per supported language, with the current
                // mlanguage highlighted; picking a row sets mlanguage, relabels the header and
                // closes the list.
                ll_language.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View clickedView)
                    {
                        HPH_Appconfig.setga(HPH_Appconfig.ga_My_Profile, HPH_Appconfig.ga_action_touch, "Select Language");
                        if (b_language)
                        {
                            collapseLanguageField();
                        }
                        else
                        {
                            im_language.setImageResource(R.drawable.ubi_image_button_down_triangle_light_grey);
                            tv_language.setTextColor(getResources().getColor(R.color.reg_text_grey_2));
                            for (int i = 0; i < arr_language_name.length; i++)
                            {
                                View v = inflater.inflate(R.layout.hph_profile_item, null);
                                TextView tv_item = (TextView) v.findViewById(R.id.tv_item);
                                tv_item.setText(arr_language_name[i]);

                                try
								{
									HPH_Appconfig.setContentDescription(v, String.format("lang_item;%s", arr_language_code[i])); // for multiple accessibility
									HPH_Appconfig.setContentDescription(tv_item, "tv_text");
								}catch (Exception e){
									e.printStackTrace();
								}

                                if (arr_language_code[i].equals(mlanguage) == true)
                                {
                                    ((TextView) v.findViewById(R.id.tv_item)).setBackgroundResource(R.drawable.tab_blue_btn);
                                    ((TextView) v.findViewById(R.id.tv_item)).setTextColor(getResources().getColor(R.color.white_dnm));
                                }
                                else
                                {
                                    ((TextView) v.findViewById(R.id.tv_item)).setBackgroundResource(R.drawable.tab_btn);
                                }

                                final int j = i;
                                v.setOnClickListener(new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick(View view)
                                    {
                                        mlanguage = arr_language_code[j];
                                        select_col(ll_language_item);
                                        ((TextView) view.findViewById(R.id.tv_item)).setBackgroundResource(R.drawable.tab_blue_btn);
                                        ((TextView) view.findViewById(R.id.tv_item)).setTextColor(getResources().getColor(R.color.white_dnm));

                                        tv_language.setText(arr_language_name[j]);
                                        tv_language.setTextColor(getResources().getColor(R.color.reg_text_grey_1));

                                        HPH_Appconfig.setga(HPH_Appconfig.ga_My_Profile, HPH_Appconfig.ga_action_touch, arr_language_name[j]);
                                        im_language.setImageResource(R.drawable.ubi_image_button_down_triangle);

                                        ll_language_item.removeAllViews();
                                        b_language = false;

                                        showSuccessMessages(false, false, "");
                                    }
                                });
                                ll_language_item.addView(v);
                            }

                            new Handler().postDelayed(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    sv_registration.smoothScrollTo(0, ll_language.getTop());
                                }
                            }, 50);

                            b_language = true;
                        }
                    }
                });

				// Consumes buChanged and may request a user read to fill business type and
				// language for the bu.
				updateBusinessTypeForRegisteredBu(mBu);

                //region set home screen list here
                ArrayList<String> mHome_Screen = new ArrayList<String>();
                for(int i = 0; i < HPH_Appconfig.arrHomeScreen.length; i++)
                {
                    for(int j = 0; j < arr_home_selections.length(); j++)
                    {
                        String str = HPH_Appconfig.arrHomeScreen[i];
                        String arrItem = arr_home_selections.getString(j);
                        if(arrItem.equals(str) == true)
                        {
                            mHome_Screen.add(str);
                        }
                    }
                }

                int arr_home_code_length = mHome_Screen.size();
                String[] arr_home_code = new String[arr_home_code_length];
                for(int i = 0; i < mHome_Screen.size(); i++)
                {
                    arr_home_code[i] = mHome_Screen.get(i);
                }

                int arr_home_name_length = arr_home_code_length;
                String[] arr_home_name = new String[arr_home_name_length];
                // Display names are matched against entries 0, 1 and 2 of arrHomeScreen; a code
                // matching none of them leaves a null name.
                for(int i = 0; i < arr_home_name_length; i++)
                {
                    if(arr_home_code[i].equals(HPH_Appconfig.arrHomeScreen[1]) == true)//shipping information
                    {
                        arr_home_name[i] = getResources().getString(R.string.set_myhome_shipping_information);
                    }
                    else if(arr_home_code[i].equals(HPH_Appconfig.arrHomeScreen[0]) == true)//haulier information
                    {
                        arr_home_name[i] = getResources().getString(R.string.set_myhome_haulier_information);
                    }
                    else if(arr_home_code[i].equals(HPH_Appconfig.arrHomeScreen[2]) == true)//rail information
                    {
                        arr_home_name[i] = getResources().getString(R.string.set_myhome_rail_information);
                    }
                }
                //endregion

                if(HPH_Appconfig.isHomeScreenSelectionsExisted())
                {
                    ll_setHomeScreen.setVisibility(View.VISIBLE);

					String saved_home = HPH_Appconfig.getHomeScreenFromProfileRead(false);
					Boolean isSet = false;
					if(saved_home != null && !saved_home.isEmpty())
					{
						for(int i = 0; i < arr_home_code_length; i++)
						{
							if(arr_home_code[i].equals(saved_home))
							{
								tv_sethome.setText(arr_home_name[i]);
								isSet=true;
							}
						}
					}
					if(isSet)
					{
						mhome = saved_home;

					}
					else
					{
						tv_sethome.setText(arr_home_name[0]);
						mhome = arr_home_code[0];
					}
                }
                else
                {
                    ll_setHomeScreen.setVisibility(View.GONE);
                    mhome = "";
                }

				Log.d("home_screen_tag", "HPH_MyProfile : hph_response() : id_profile_read : mhome = " + mhome);
                // Home header click opens the list in its taller form with icon rows; the current
                // mhome row gets a white background and the selected icon, and the other rows get
                // grey icons.
                ll_sethome.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View clickedView)
                    {
                        HPH_Appconfig.setga(HPH_Appconfig.ga_My_Profile, HPH_Appconfig.ga_action_touch, "Select set home screen");
                        if (b_myhome)
                        {
                            collapseHomeScreenField();
                        }
                        else
                        {
                            expandSetHomeBtn();
                            set_my_home_screen_title.setVisibility(View.GONE);
                            set_my_home_screen_title_zoomed.setVisibility(View.VISIBLE);
                            im_sethome.setImageResource(R.drawable.ubi_image_button_down_triangle_light_grey);

                            for (int i = 0; i < arr_home_code_length; i++)
                            {
                                View v = inflater.inflate(R.layout.hph_profile_item, null);
                                TextView tv_item = (TextView) v.findViewById(R.id.tv_item);
                                tv_item.setText(arr_home_name[i]);

                                try
								{
									HPH_Appconfig.setContentDescription(v, String.format("home_screen_item;%s;%s", arr_home_code[i], arr_home_name[i])); // for multiple accessibility
									HPH_Appconfig.setContentDescription(tv_item, "tv_text");

								}catch (Exception e){
									e.printStackTrace();
								}

                                // The selected row's style repeats the one applied on click, so
                                // reopening the list shows the same selection.
                                if (arr_home_code[i].equals(mhome) == true)
                                {
                                    ((TextView) v.findViewById(R.id.tv_item)).setBackgroundResource(R.color.white);
                                    ((TextView) v.findViewById(R.id.tv_item)).setTextColor(getResources().getColor(R.color.reg_text_grey_1));
                                    v.findViewById(R.id.rl_im).setBackgroundResource(R.color.white);
                                    sethomeicon_white(v, arr_home_code[i]);
                                }
                                else
                                {
                                    sethomeicon(v, arr_home_code[i]);
                                }
                                v.findViewById(R.id.rl_im).setVisibility(View.VISIBLE);
                                final int j = i;
                                v.setOnClickListener(new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick(View view)
                                    {

                                        collapseSetHomeBtn();

                                        mhome = arr_home_code[j];
                                        select_col(ll_sethome_item);
                                        ((TextView) view.findViewById(R.id.tv_item)).setBackgroundResource(R.color.white);
                                        ((TextView) view.findViewById(R.id.tv_item)).setTextColor(getResources().getColor(R.color.reg_text_grey_1));
                                        view.findViewById(R.id.rl_im).setBackgroundResource(R.color.white);
                                        sethomeicon_white(view, arr_home_code[j]);
                                        tv_sethome.setText(arr_home_name[j]);

                                        HPH_Appconfig.setga(HPH_Appconfig.ga_My_Profile, HPH_Appconfig.ga_action_touch, arr_home_name[j]);
                                        im_sethome.setImageResource(R.drawable.ubi_image_button_down_triangle);

                                        ll_sethome_item.removeAllViews();
                                        b_myhome = false;

                                        ll_myhome_text.setVisibility(View.GONE);
                                        ll_sethome_line.setVisibility(View.GONE);

										set_my_home_screen_title.setVisibility(View.VISIBLE);
										set_my_home_screen_title_zoomed.setVisibility(View.GONE);

                                        showSuccessMessages(false, false, "");
                                    }
                                });
                                ll_sethome_item.addView(v);
                            }

                            ll_myhome_text.setVisibility(View.VISIBLE);
                            ll_sethome_line.setVisibility(View.GONE);
                            new Handler().postDelayed(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    sv_registration.smoothScrollTo(0, rl_sethome.getTop());
                                }
                            }, 50);
							Log.d("MyProfile", "getTop = " + rl_sethome.getTop());
                            b_myhome = true;
                        }
                    }
                });
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
		else if (resultData.success && resultData.id == HPH_Appconfig.id_login)
		{
			Log.v("switch_bu_check", "HPH_MyProfile : id_login : data.json.toString() = " + resultData.json.toString());
			json_token = resultData.json;
			try {
				Log.v("switch_bu_check", "HPH_MyProfile : id_login : get token success");
				Log.v("switch_bu_check", "HPH_MyProfile : id_login : buSwitching = " + buSwitching);
				profileReadOfRegisteredPort(buSwitching, getBuUrl(buSwitching), getDevUrl(buSwitching), resultData.json.getJSONObject("data").getString("token"));
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else if (resultData.success && resultData.id == HPH_Appconfig.id_profile_read_registeredPort)
		{
			Log.v("switch_bu_check", "HPH_MyProfile : id_profile_read_registeredPort : data.json.toString() = " + resultData.json.toString());

			try
			{
				// Only checks that a data object exists; without one the catch below shows a
				// connection error and the switch stops here.
				resultData.json.getJSONObject("data");
                // Failures in this inner part are only printed, and the display preferences and
                // short name are still written.
                try {
					HPH_Appconfig.updateHomeScreenSelections(resultData);

					HPH_WebserviceManager.manager().token = json_token.getJSONObject("data").getString("token");
					HPH_Appconfig.setuserhash(getContext(), json_token.getJSONObject("data").getString("user_hash"));

                    updateRegisteredBu(buSwitching);
                }catch (Exception e)
                {
                    e.printStackTrace();
                }
				HPH_Appconfig.setDisplayPreferences(getContext(), resultData.json.getJSONObject("data"));
				SharedPreferences preference = HPH_Appconfig.getSp(getContext());
				SharedPreferences.Editor editor = preference.edit();
				editor.putString(HPH_Appconfig.bu_short_key, resultData.json.getJSONObject("data").getString("bu_short_name"));
				editor.commit();
				Log.v("switch_bu_check", "HPH_MyProfile : id_profile_read_registeredPort : bu_short_name = " + resultData.json.getJSONObject("data").getString("bu_short_name"));

				callPromotion();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				Log.v("switch_bu_check","HPH_MyProfile : id_profile_read_registeredPort : Exception");
				new AlertDialog.Builder(getActivity()).setMessage(R.string.connection_error).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
					}
				}).show();
			}
		}
		else if (resultData.success && resultData.id == HPH_Appconfig.id_promotion)
		{
			Log.v("switch_bu_check", "HPH_MyProfile : updateClicked : callPromotion() : id_promotion : data.json.toString() = " + resultData.json.toString());
			try
			{
				Log.v("switch_bu_check", "HPH_MyProfile : updateClicked : callPromotion() : id_promotion : HPH_Advert.class");
				String url = resultData.json.getJSONObject("data").getJSONObject("promotion").getString("url");
				String image_id = resultData.json.getJSONObject("data").getJSONObject("promotion").getString("image_id");
				String image = resultData.json.getJSONObject("data").getJSONObject("promotion").getString("image");
				Bundle bundle = new Bundle();
				bundle.putString("url", url);
				bundle.putString("image_id", image_id);
				bundle.putString("image", image);
				startActivity(new Intent(getContext(), HPH_Advert.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).putExtras(bundle));
			}
			catch (Exception e)
			{
				e.printStackTrace();
				Log.v("switch_bu_check","HPH_MyProfile : updateClicked : callPromotion() : id_promotion : HPH_Home.class");

				startActivity(new Intent(getContext(), HPH_Home.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
			}
		}
		else if (resultData.success && resultData.id == HPH_Appconfig.id_user_countries_list)
		{
			Log.v("sms_check", "HPH_MyProfile : hph_request() : id_user_countries_list");
			try
			{
				String country_code = "";
				try
				{
					countries = resultData.json.getJSONObject("data").getJSONArray("countries");
				}
				catch (Exception e)
				{
					Log.v("sms_check", "HPH_MyProfile : hph_request() : id_user_countries_list : country array : Exception 1 = " + e.getMessage());
					countries = null;
				}
				if(setVerifiedCountryCode)
				{
					//keep verified country code, not from default
					setVerifiedCountryCode = false;
				}
				else
				{
					try
					{
						country_code = resultData.json.getJSONObject("data").getString("default_country_code");
					}
					catch (Exception e)
					{
						Log.v("sms_check", "HPH_MyProfile : hph_request() : id_user_countries_list : country array : Exception 2 = " + e.getMessage());
						country_code = "";
					}
					if (country_code == null || country_code.isEmpty())
					{
						country_code = HPH_Appconfig.getFirstItemFromCountryArray(countries);
					}

					Log.v("sms_check", "HPH_MyProfile : hph_request() : id_user_countries_list : default_country_code = " + country_code);

					HPH_Appconfig._country_code = country_code;
				}
				// When no calling code is found for the country, the label is blanked rather than
				// showing a bare prefix.
				HPH_Appconfig._calling_code = HPH_Appconfig.getCallCode(countries, HPH_Appconfig._country_code);
				String str_calling_code = "";
				if (HPH_Appconfig._calling_code != null && HPH_Appconfig._calling_code.isEmpty() == false)
				{
					str_calling_code = "+  " + HPH_Appconfig._calling_code;
				}
				else
				{
					str_calling_code = "";
				}

				calling_code.setText(str_calling_code);
			}
			catch (Exception e)
			{
				Log.v("sms_check", "HPH_MyProfile : hph_request() : id_user_countries_list : Exception = " + e.getMessage());
				e.printStackTrace();

				try
				{
					Log.v("sms_check", "HPH_MyProfile : hph_request() : id_user_countries_list : error = " + resultData.json.getJSONObject("error").getString("message"));
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
			}
		}
		else
        {
            // A failed update re-enables the button so it can be retried; every reply reaching
            // this branch shows the network error alert.
            if (resultData.id == HPH_Appconfig.id_user_update)
            {
                btn_registration_go.setEnabled(true);
            }

            HPH_Appconfig.showNetErrAlert(getContext());
        }
	}
    //endregion

    //region file for switching bu
    private void updateOtherFieldsByRegistartionPage()
    {
        try {
            if (buRegistered == true) {
                buRegistered = false;
                String buChanged = mBu;
                updateBuUrl(buChanged);
                SharedPreferences preference = HPH_Appconfig.getSp(getActivity());
                SharedPreferences.Editor editor = preference.edit();
                String id = preference.getString(buChanged + HPH_Appconfig.postFix_port_userId, "-1");
                editor.putString(HPH_Appconfig.id_key, id);

                editor.commit();

                editor.putString(HPH_Appconfig.bu_short_key, buReadJSON.getString("bu_short_name"));
                Log.v("switch_bu_check", "HPH_MyProfile : update : updateOtherFieldsByRegistartionPage() : bu_short_key = " + buReadJSON.getString("bu_short_name"));

                editor.commit();
            }
        }catch (Exception e) {
            Log.v("switch_bu_check", "HPH_MyProfile : update : updateOtherFieldsByRegistartionPage() : Exception = " + e.getMessage());
        }
    }

    /**
     * Returns whether the given bu differs from the saved one, and if so opens the switch popup.
     * On yes it logs out when logged in, then opens registration for a bu with no stored user id,
     * or logs in with the stored id for one that has it; no does nothing. Errors return false.
     */
    private boolean isBuChanged(final String buChanged)
    {
        boolean result = false;
        try
        {
            SharedPreferences preference = HPH_Appconfig.getSp(getActivity());
            final String buChangedUserId = preference.getString(buChanged + HPH_Appconfig.postFix_port_userId, "-1");
            String currentBu = preference.getString(HPH_Appconfig.bu_key, buChanged);

            Log.v("switch_bu_check", "HPH_MyProfile : isBuChanged() : buChanged = " + buChanged);
            Log.v("switch_bu_check", "HPH_MyProfile : isBuChanged() : buChangedUserId = " + buChangedUserId);
            Log.v("switch_bu_check", "HPH_MyProfile : isBuChanged() : currentBu = " + currentBu);

            result = (currentBu.equals(buChanged) == false);

            Log.v("switch_bu_check", "HPH_MyProfile : isBuChanged() : isBuChanged = " + result);

            // These locals shadow the field of the same name, so this check leaves the field
            // untouched.
            boolean buRegistered = false;
            boolean reRegistered = false;
            if(result == true)
            {
                if(buChangedUserId.equals("-1") == false)
                {
                    Log.v("switch_bu_check", "HPH_MyProfile : isBuChanged() : bu registered");
                    buRegistered = true;
                }
                else
                {
                    Log.v("switch_bu_check", "HPH_MyProfile : isBuChanged() : bu not registered");
                    reRegistered = true;
                }
            }

            Log.v("switch_bu_check", "HPH_MyProfile : isBuChanged() : isBuChanged = " + result);

            if(result == true)
            {
                Log.v("switch_bu_check", "HPH_MyProfile : isBuChanged() : buRegistered = " + buRegistered);
                Log.v("switch_bu_check", "HPH_MyProfile : isBuChanged() : reRegistered = " + reRegistered);
                String message = getContext().getResources().getString(R.string.switchBu_msg);
                final boolean _reRegistered = reRegistered;
                final boolean _buRegistered = buRegistered;
                HPH_Appconfig.showSwitchBuAlert(getContext(), "", message, new HPH_Appconfig.SwitchBuCallback()
                {
                    @Override
                    public void yes()
                    {
                        if(HPH_Appconfig.isLogin(getContext()))
                        {
                            HPH_Appconfig.logout(getContext());
                        }

						if(_reRegistered)
						{
							startRegistrationPage(buChanged);
						}
						else if(_buRegistered)
						{
                            buSwitching = buChanged;
                            getTokenOfRegisteredPort(buChangedUserId, getBuUrl(buChanged), getDevUrl(buChanged));
						}
                    }

                    @Override
                    public void no() {
                    }
                });
            }
        }
        catch (Exception e)
        {
            Log.v("switch_bu_check", "HPH_MyProfile : isBuChanged() : Exception = " + e.getMessage());
            result = false;
        }
        return result;
    }

	/**
	 * Copies the bu's saved settings into the global keys: user id, language, home screen and
	 * import/export flag, the last true only for saved business types 1 and 2, with the -1 default
	 * counting as false. It also marks the bu as current and records that the app has not been
	 * launched yet.
	 */
	private void updateRegisteredBu(String buChanged)
	{
		try
		{
			updateBuUrl(buChanged);
			SharedPreferences preference = HPH_Appconfig.getSp(getActivity());
			SharedPreferences.Editor editor = preference.edit();
			String id = preference.getString(buChanged + HPH_Appconfig.postFix_port_userId, "-1");
			editor.putString(HPH_Appconfig.id_key, id);
			editor.putBoolean(HPH_Appconfig.first_key, true);

			int business_type = preference.getInt(buChanged + HPH_Appconfig.postFix_port_businessType, -1);
			if (business_type == 1 || business_type == 2)
				editor.putBoolean(HPH_Appconfig.import_export_key, true);
			else
				editor.putBoolean(HPH_Appconfig.import_export_key, false);


			String app_language = preference.getString(buChanged + HPH_Appconfig.postFix_port_language, "");
			editor.putString(HPH_Appconfig.app_language_key, app_language);

			String home_screen = preference.getString(buChanged + HPH_Appconfig.postFix_port_homeScreen, "");
			editor.putString(HPH_Appconfig.home_screen_key, home_screen);

			editor.putString(HPH_Appconfig.bu_key, buChanged);

			editor.commit();

			// Resets the launch flag and stores it as "0" so the next start is treated as a fresh
			// launch.
			HPH_WebserviceManager.manager().isLaunchedApp = false;
			String launchApp = HPH_WebserviceManager.manager().isLaunchedApp? "1":"0";
			HPH_Appconfig.setDisplayPreferences(AnalyticsApplication.baseContext ,HPH_Appconfig.is_launch_app_key, launchApp);
		}
		catch (Exception e)
		{
			Log.v("switch_bu_check", "HPH_MyProfile : updateRegisteredBu() : Exception = " + e.getMessage());
		}
	}

    /**
     * Points the manager and stored prefixes at the first bu whose code matches; with no match, or
     * no bu list yet, nothing changes.
     */
    private void updateBuUrl(String buChanged)
    {
        try{
            SharedPreferences preference = HPH_Appconfig.getSp(getActivity());
            SharedPreferences.Editor editor = preference.edit();

            Log.v("switch_bu_check", "HPH_MyProfile : updateBuUrl() : start matching");

            for(int i = 0; i < arr_bu_code.length; i++){
                if(arr_bu_code[i].equals(buChanged) == true){
                    HPH_WebserviceManager.manager().bu_url = arr_bu_service_prefix[i];
					HPH_WebserviceManager.manager().dev_url = arr_dev_service_prefix[i];
                    Log.v("switch_bu_check", "HPH_MyProfile : updateBuUrl() : matched found : bu_url = " + HPH_WebserviceManager.manager().bu_url);
					Log.v("switch_bu_check", "HPH_MyProfile : updateBuUrl() : matched found : dev_url = " + HPH_WebserviceManager.manager().dev_url);

                    editor.putString(HPH_Appconfig.bu_service_prefix_key, arr_bu_service_prefix[i]);
					editor.putString(HPH_Appconfig.dev_service_prefix_key, arr_dev_service_prefix[i]);
                    editor.commit();
                    break;
                }
            }
        }catch(Exception e)
        {
            e.printStackTrace();
            Log.v("switch_bu_check", "HPH_MyProfile : updateBuUrl() : Exception = " + e.getMessage());
        }
    }

	/**
	 * Logs in to the target bu with its stored user id and an empty second argument, using that
	 * bu's URLs; the reply arrives under id_login.
	 */
	private void getTokenOfRegisteredPort(String buChangedUserId, String bu_url, String dev_url)
	{
		Log.v("switch_bu_check", "HPH_MyProfile : getTokenOfRegisteredPort() : bu_url = " + bu_url);
		Log.v("switch_bu_check", "HPH_MyProfile : getTokenOfRegisteredPort() : dev_url = " + dev_url);
		HPH_WebserviceManager.manager().getlogin(buChangedUserId, "", bu_url, dev_url);
	}

	/**
	 * Login reply held between the id_login and registered-port profile replies; its token and
	 * user hash are stored only once the profile has loaded.
	 */
	private JSONObject json_token;
	/**
	 * Reads a bu's profile from that bu's URLs with the new token; the id_login branch passes the
	 * bu code as userId.
	 */
	private void profileReadOfRegisteredPort(String userId, String bu_url, String dev_url, String token)
	{
		HPH_WebserviceData data = new HPH_WebserviceData();
		data.id = HPH_Appconfig.id_profile_read_registeredPort;
		data.url = HPH_Appconfig.url_profile_read;
		data.request_json = HPH_WebserviceManager.getJSONObject_myProfileRead(userId);
		HPH_WebserviceManager.manager().hph_request_other(data, bu_url, dev_url, token);
	}

    /**
     * Asks for a promotion sized to the screen, sending the device id, the platform name and the
     * display width and height; the reply decides between the advert and home screens.
     */
    private void callPromotion()
    {
        Log.v("switch_bu_check", "HPH_MyProfile : updateClicked : callPromotion()");
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        HPH_WebserviceData data = new HPH_WebserviceData();
        data.url = HPH_Appconfig.url_promotion;
        data.id = HPH_Appconfig.id_promotion;
        data.request_json = HPH_WebserviceManager.getpromotionjson(HPH_Appconfig.getdeviceid(), "android" , display.getWidth()+"", display.getHeight()+"");
        HPH_WebserviceManager.manager().hph_request_other(data);
    }

	/**
	 * Opens registration for the bu with the current language and business type as extras,
	 * replacing the activity stack.
	 */
	private void startRegistrationPage(String port)
	{
		Bundle data = new Bundle();
		data.putString("port", port);
		data.putString("lang", mlanguage);
		data.putInt("bus_type", business_type);

		startRegistration(data);
	}

	private void startRegistration(Bundle data)
	{
		Intent intent = new Intent(getContext(), HPH_Registration.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.putExtras(data);
		startActivity(intent);
	}

    /**
     * True only when a user id other than "-1" is stored for that bu; whether it is the saved bu
     * is computed only for logging.
     */
    private boolean buIsRegistered(String buChanged)
    {
        boolean result = false;
        try
        {
            SharedPreferences preference = HPH_Appconfig.getSp(getActivity());
            String buChangedUserId = preference.getString(buChanged + HPH_Appconfig.postFix_port_userId, "-1");
            String currentBu = preference.getString(HPH_Appconfig.bu_key, buChanged);

            Log.v("switch_bu_check", "HPH_MyProfile : buIsRegistered() : buChanged = " + buChanged);
            Log.v("switch_bu_check", "HPH_MyProfile : buIsRegistered() : buChangedUserId = " + buChangedUserId);
            Log.v("switch_bu_check", "HPH_MyProfile : buIsRegistered() : currentBu = " + currentBu);

            boolean isBuChanged = (currentBu.equals(buChanged) == false);

            Log.v("switch_bu_check", "HPH_MyProfile : buIsRegistered() : isBuChanged = " + isBuChanged);

            if(buChangedUserId.equals("-1") == false)
            {
                Log.v("switch_bu_check", "HPH_MyProfile : buIsRegistered() : bu registered");
                result = true;
            }
            else
            {
                result = false;
            }

            Log.v("switch_bu_check", "HPH_MyProfile : buIsRegistered() : buRegistered = " + result);
        }
        catch (Exception e)
        {
            Log.v("switch_bu_check", "HPH_MyProfile : buIsRegistered() : Exception = " + e.getMessage());
        }
        return result;
    }

	/**
	 * Runs on every profile-read reply but acts only while buChanged is set, clearing it first. A
	 * registered bu gets a user read from its own URLs; otherwise a plain user read is made only
	 * if the language or business type label is still empty.
	 */
	private void updateBusinessTypeForRegisteredBu(String buCode)
	{
		try {
			Log.v("switch_bu_check", "HPH_MyProfile : updateBusinessTypeForRegisteredBu()");

			if (buChanged == true) {
				buChanged = false;

				if (buIsRegistered(buCode) == true) {
					Log.v("switch_bu_check", "HPH_MyProfile : updateBusinessTypeForRegisteredBu() : buIsRegistered = true");

					SharedPreferences preference = HPH_Appconfig.getSp(getActivity());
					String buChangedUserId = preference.getString(buCode + HPH_Appconfig.postFix_port_userId, "-1");
					String bu_url = getBuUrl(buCode);
					String dev_url = getDevUrl(buCode);

					Log.v("switch_bu_check", "HPH_MyProfile : updateBusinessTypeForRegisteredBu() : buIsRegistered : buChangedUserId = " + buChangedUserId);
					Log.v("switch_bu_check", "HPH_MyProfile : updateBusinessTypeForRegisteredBu() : buIsRegistered : bu_url = " + bu_url);
					Log.v("switch_bu_check", "HPH_MyProfile : updateBusinessTypeForRegisteredBu() : buIsRegistered : dev_url = " + dev_url);

					HPH_WebserviceManager.manager().getuser_read_byUrl(buChangedUserId, bu_url, dev_url);
				} else {
					boolean isLangEmpty = tv_language != null && tv_language.getText().toString().isEmpty();
					boolean isBusinessTypeEmpty = tv_business_type != null && tv_business_type.getText().toString().isEmpty();
					if (isLangEmpty || isBusinessTypeEmpty) {
						Log.v("switch_bu_check", "HPH_MyProfile : updateBusinessTypeForRegisteredBu() : buIsRegistered : isLangEmpty = " + isLangEmpty);
						Log.v("switch_bu_check", "HPH_MyProfile : updateBusinessTypeForRegisteredBu() : buIsRegistered : isBusinessTypeEmpty = " + isBusinessTypeEmpty);

						HPH_WebserviceManager.manager().getuser_read(HPH_Appconfig.getuserid(getActivity()));
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.v("switch_bu_check", "HPH_MyProfile : updateBusinessTypeForRegisteredBu() : Exception = " + e.getMessage());
		}
	}

    /**
     * Returns the service prefix for a bu code, or "" when no code matches or the bu list has not
     * loaded; getDevUrl does the same for the dev prefix.
     */
    private String getBuUrl(String buChanged)
    {
        try {
            for (int i = 0; i < arr_bu_code.length; i++) {
                if (arr_bu_code[i].equals(buChanged) == true) {
                    return arr_bu_service_prefix[i];
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.v("switch_bu_check", "HPH_MyProfile : getBuUrl() : Exception = " + e.getMessage());
        }
        return "";
    }

	private String getDevUrl(String buChanged)
	{
		try {
			for (int i = 0; i < arr_bu_code.length; i++) {
				if (arr_bu_code[i].equals(buChanged) == true) {
					return arr_dev_service_prefix[i];
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.v("switch_bu_check", "HPH_MyProfile : getDevUrl() : Exception = " + e.getMessage());
		}
		return "";
	}

    //endregion

    public void sethomeicon(View v, String str_home)
    {
        if (str_home.equals("haulier_information"))
        {
            ((ImageView) v.findViewById(R.id.im_icon)).setImageResource(R.drawable.ubi_image_icon_profile_haulie_information_grey);
            ((ImageView) v.findViewById(R.id.im_radio)).setImageResource(R.drawable.ubi_image_button_profile_circle_base);
        }
        else if (str_home.equals("shipping_information"))
        {
            ((ImageView) v.findViewById(R.id.im_icon)).setImageResource(R.drawable.ubi_image_icon_profile_shipping_information_grey);
            ((ImageView) v.findViewById(R.id.im_radio)).setImageResource(R.drawable.ubi_image_button_profile_circle_base);
        }
        else if (str_home.equals("rail_information"))
        {
            ((ImageView) v.findViewById(R.id.im_icon)).setImageResource(R.drawable.ubi_image_icon_profile_rail_information_bluerail_information_grey);
            ((ImageView) v.findViewById(R.id.im_radio)).setImageResource(R.drawable.ubi_image_button_profile_circle_base);
        }
    }

    /**
     * Blue icon for the three known codes, and the selected radio whatever the code.
     */
    public void sethomeicon_white(View v, String str_home)
    {
        if (str_home.equals("haulier_information"))
        {
            ((ImageView) v.findViewById(R.id.im_icon)).setImageResource(R.drawable.ubi_image_icon_profile_haulie_information_blue);
        }
        else if (str_home.equals("shipping_information"))
        {
            ((ImageView) v.findViewById(R.id.im_icon)).setImageResource(R.drawable.ubi_image_icon_profile_shipping_information_blue);
        }
        else if (str_home.equals("rail_information"))
        {
            ((ImageView) v.findViewById(R.id.im_icon)).setImageResource(R.drawable.ubi_image_icon_profile_rail_information_bluerail_information_blue);
        }

        ((ImageView) v.findViewById(R.id.im_radio)).setImageResource(R.drawable.ubi_image_button_profile_circle_base_selected);
    }

	/**
	 * Clears the highlight from every row in the list; rows come from hph_profile_item, which
	 * holds both tv_item and rl_im.
	 */
	public void select_col(LinearLayout ll_item)
	{
		for (int k = 0; k < ll_item.getChildCount(); k++)
        {
			((TextView) ll_item.getChildAt(k).findViewById(R.id.tv_item)).setBackgroundResource(R.color.white);
			((TextView) ll_item.getChildAt(k).findViewById(R.id.tv_item)).setTextColor(getResources().getColor(R.color.reg_text_grey_1));
			ll_item.getChildAt(k).findViewById(R.id.rl_im).setBackgroundResource(R.color.white);
        }
	}

	/**
	 * Requests email verification for the given user and address; the reply opens or updates the
	 * verify and activate dialogs in the id_notifications_email branch.
	 */
	public void getmailverify(String userid, String email)
	{
		HPH_WebserviceData data = new HPH_WebserviceData();
		data.col = -1;
		data.id = HPH_Appconfig.id_notifications_email;
		data.url = HPH_Appconfig.url_email_verify;
		data.tag = "";
		data.request_json = HPH_WebserviceManager.getJSONObject_notifications(HPH_Appconfig.getuserid(getActivity()), "", userid, email);
		HPH_WebserviceManager.manager().hph_request_other(data);
	}
}
