/*
 * Shows an access-request screen for the service currently chosen in HPH_Appconfig, sends that
 * request through the shared HPH_WebserviceManager, and reacts to the reply. onCreateView inflates
 * the layout once and reuses it, and initView binds the widgets, sets the texts for the current
 * service and wires the button and inputs. A button click builds an HPH_WebserviceData whose id
 * and url name the service, then sends it. hph_response receives the reply, picks a branch by that
 * same id, and switches the activity's tab host according to the returned status. The shared
 * checkIsSuccess flag, set through showSuccessMessages, locks the button after a success until an
 * input field is edited.
 */
package com.seltevex.hphstacks;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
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

import org.json.JSONException;

/**
 * Implements HPH_WebserviceInterface so that it can register itself with HPH_WebserviceManager and
 * get replies through hph_response.
 */
public class HPH_Apply extends HPH_Fragment implements HPH_WebserviceInterface {

	/**
	 * Kept across onCreateView calls, so later creations reuse the same inflated view, and the
	 * widgets and listeners bound to it.
	 */
	private View v_main = null;
	private Activity activity = null;
	private static final String TAG = "HPH_Apply";
	private FragmentTabHost mTabHost;
	private TextView apply_heading, apply_intro, title;
	private EditText driverid_edittext;
	private TextView apply_err_hint;
	private TextView apply_et_hint;
	private RelativeLayout btn_apply;
	private TextView tx_btn_apply;
	private TextView apply_err_hint_2;
	private ImageView apply_error_icon, apply_success_icon;
	private RelativeLayout driver_id_row;
	/**
	 * Set to true only by showSuccessMessages(true, ...). While it is true, the touch listener
	 * consumes every touch, so the button cannot be clicked again.
	 */
	private boolean checkIsSuccess = false;
	private String applyTitle = "";
	private String applyType = "";
	/**
	 * The value "4" makes initView show the driver id row for services other than TAS.
	 */
	private String applyStatus = "";
	private LinearLayout ll_view_company_email,ll_calling_code;
	private RelativeLayout rl_im_agent_address,rl_im_driver_ID,company_address_row,rl_agent_or_driver;
	private TextView enter_company_address,tv_item_agent_address,tv_item_driver_ID;
	private EditText email_editText;
	private ImageView im_radio_agent_address,im_radio_driver_ID,im_phone_success;
	private Bundle bundle;
	
	/**
	 * True means the agent radio is selected and false means the driver radio is.
	 * handleAgentDriverViews reads it to draw the radios and rows.
	 */
	private boolean radio_button_default=true;
	/**
	 * Together with isDriver, picks the role code sent in the TAS request: "3" for agent, "2" for
	 * driver, "1" when neither flag is set.
	 */
	private boolean isAgent=false;
	private boolean isDriver=false;
	/**
	 * Guards keep each TextWatcher from being added again when initView runs on the reused view,
	 * which would stack duplicate listeners.
	 */
	private boolean isWatcherAdded = false, isEmailWatcherAdded = false;
	/**
	 * Copied from HPH_Appconfig.apply_tas_access. Each value is compared with "0" to hide or
	 * disable the matching option, and "1" on both radios keeps the choice row visible.
	 */
	private String  agent_radio,driver_radio;
	private String    driver_id_input,company_email_input;
	@Override
	public void onResume() {
		// Registers this fragment with the manager again on resume, as onCreateView does, so that
		// hph_response gets the replies to requests sent from this screen.
		HPH_WebserviceManager.manager().setcallback(getActivity(), this);
		super.onResume();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Stores itself in the inherited fragment field before the base onCreate runs.
		this.fragment = this;
		
		super.onCreate(savedInstanceState);
		
		// Reports the screen name "Apply" to analytics.
		HPH_Appconfig.setga_screen(getActivity(), "Apply");
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		HPH_WebserviceManager.manager().setcallback(getActivity(), this);
		// A reused view may still belong to the previous container. A View can have only one
		// parent, so returning it without detaching would make the framework's addView throw
		// IllegalStateException.
		if (this.v_main != null) {
			ViewGroup parent = (ViewGroup) v_main.getParent();
			if (parent != null) {
				parent.removeView(this.v_main);
			}
		}
		// Inflates only on first creation. The activity field is captured here too, and initView
		// and the click handler use it.
		if (this.v_main == null) {
			activity = getActivity();
			this.v_main = inflater.inflate(R.layout.hph_apply_view, container,
					false);
		}

		
		// Read again on every creation, so a service or status changed elsewhere shows up when the
		// view comes back.
		applyTitle = HPH_Appconfig.getcurrentservicename(this.activity);
		applyStatus =  HPH_Appconfig.getservicestatus(activity);
		Log.d(TAG, "get applyStatus = " + applyStatus);
		// Must run before the setContentDescription calls below, because initView assigns the
		// widget fields that they use.
		this.initView();

		// Gives each widget a fixed content description, which works as a stable identifier for
		// the view.
		HPH_Appconfig.setContentDescription(
				this.v_main.findViewById(R.id.view_apply),
				"view_apply");

		HPH_Appconfig.setContentDescription(this.apply_heading,
				"tv_apply_title");

		HPH_Appconfig.setContentDescription(this.apply_intro,
				"tv_apply_description");

		HPH_Appconfig.setContentDescription(this.rl_im_agent_address,
				"radio_agent");

		HPH_Appconfig.setContentDescription(this.tv_item_agent_address,
				"radio_agent_text");
        
		HPH_Appconfig.setContentDescription(this.rl_im_driver_ID,
				"radio_driver");

		HPH_Appconfig.setContentDescription(this.tv_item_driver_ID,
				"radio_driver_text");
		HPH_Appconfig.setContentDescription(this.email_editText,
				"et_company_email");
       
		HPH_Appconfig.setContentDescription(this.enter_company_address,
				"tv_company_email_label");
		HPH_Appconfig.setContentDescription(this.driverid_edittext,
				"et_driver_id");

		HPH_Appconfig.setContentDescription(this.apply_et_hint,
				"tv_driver_id_label");

		HPH_Appconfig.setContentDescription(this.btn_apply,
				"btn_submit");

		HPH_Appconfig.setContentDescription(this.tx_btn_apply,
				"btn_submit.text");

		HPH_Appconfig.setContentDescription(this.apply_err_hint_2,
				"btn_submit.error_text");

		return v_main;
	}

	private void initView() {
		// The tab host and the header title belong to the activity's layout, not to this
		// fragment's view, so they are looked up through getActivity().
		mTabHost = (FragmentTabHost) getActivity().findViewById(
				android.R.id.tabhost);

		title = (TextView) getActivity().findViewById(R.id.tv_header);
		// The header becomes the apply title string followed by the current service name.
		title.setText(this.activity.getString(R.string.apply_title_tx) + this.applyTitle);

		apply_heading = (TextView) this.v_main.findViewById(R.id.apply_heading);
		apply_intro = (TextView) this.v_main.findViewById(R.id.apply_intro);
		
		ll_view_company_email=(LinearLayout)v_main.findViewById(R.id.ll_view_company_email);
		company_address_row=(RelativeLayout)ll_view_company_email.findViewById(R.id.company_address_row);
		rl_agent_or_driver=(RelativeLayout)ll_view_company_email.findViewById(R.id.rl_agent_or_driver);
		rl_im_agent_address=(RelativeLayout)ll_view_company_email.findViewById(R.id.rl_im_agent_address);
		rl_im_driver_ID=(RelativeLayout)ll_view_company_email.findViewById(R.id.rl_im_driver_ID);
		im_radio_agent_address=(ImageView)ll_view_company_email.findViewById(R.id.im_radio_agent_address);
		im_radio_driver_ID=(ImageView)ll_view_company_email.findViewById(R.id.im_radio_driver_ID);
		tv_item_agent_address=(TextView)ll_view_company_email.findViewById(R.id.tv_item_agent_address);
		tv_item_driver_ID=(TextView)ll_view_company_email.findViewById(R.id.tv_item_driver_ID);
		enter_company_address=(TextView)ll_view_company_email.findViewById(R.id.enter_company_address);
		email_editText=(EditText)ll_view_company_email.findViewById(R.id.email_editText);
		// Picks the heading and intro texts by the service code. Both VGM variants share the same
		// strings, and a code that matches no branch keeps the layout's default texts.
		applyType  = HPH_Appconfig.getcurrentservice(this.activity);
		
		if (applyType.equals("TAS")) {
			apply_heading.setText(this.activity.getResources().getText(
					R.string.apply_tas_hint));
			apply_intro.setText(this.activity.getResources().getText(
					R.string.apply_tas_hint_2));
			
		} else if (applyType.equals("COPINO")) {
			apply_heading.setText(this.activity.getResources().getText(
					R.string.apply_copino_hint));
			apply_intro.setText(this.activity.getResources().getText(
					R.string.apply_copino_hint_2));
		} else if (applyType.equals("EIR")) {
			apply_heading.setText(this.activity.getResources().getText(
					R.string.apply_eir_hint));
			apply_intro.setText(this.activity.getResources().getText(
					R.string.apply_eir_hint_2));
		} else if (applyType.equals("Cms")) {
			apply_heading.setText(this.activity.getResources().getText(
					R.string.apply_cms_hint));
			apply_intro.setText(this.activity.getResources().getText(
					R.string.apply_cms_hint_2));
		} else if (applyType.equals("VP")) {
			apply_heading.setText(this.activity.getResources().getText(
					R.string.apply_vp_hint));
			apply_intro.setText(this.activity.getResources().getText(
					R.string.apply_vp_hint_2));
		} else if (applyType.equals("VGM (Collections)")) {
			apply_heading.setText(this.activity.getResources().getText(
					R.string.apply_vgm_hint));
			apply_intro.setText(this.activity.getResources().getText(
					R.string.apply_vgm_hint_2));
		} else if (applyType.equals("VGM (Deliveries)")) {
			apply_heading.setText(this.activity.getResources().getText(
					R.string.apply_vgm_hint));
			apply_intro.setText(this.activity.getResources().getText(
					R.string.apply_vgm_hint_2));
			}else if(applyType.equals("TM")){
				apply_heading.setText(this.activity.getResources().getText(
						R.string.apply_truck_manifest_hint));
				apply_intro.setText(this.activity.getResources().getText(
						R.string.apply_truck_manifest_hint_2));
			}
		
		tx_btn_apply = (TextView) this.v_main.findViewById(R.id.apply_btn_text);
		btn_apply = (RelativeLayout) this.v_main.findViewById(R.id.apply_btn);
		// Handles press feedback. It returns false so the click still fires, but returns true
		// while checkIsSuccess is set, which swallows the whole gesture so onClick never runs
		// after a success.
		btn_apply.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (!checkIsSuccess) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						btn_apply
								.setBackgroundResource(R.drawable.pressed_button_background);
						tx_btn_apply.setTextColor(getResources().getColor(
								R.color.highlight_blue));
					} else if (event.getAction() == MotionEvent.ACTION_UP
							|| event.getAction() == MotionEvent.ACTION_CANCEL) {
						btn_apply
								.setBackgroundResource(R.color.highlight_blue);
						tx_btn_apply.setTextColor(getResources().getColor(
								R.color.white_dnm));
					}
					// Any touch on an unlocked button clears the error and success indicators and
					// shows the label again, so a failed attempt can be retried.
					tx_btn_apply.setVisibility(View.VISIBLE);
					apply_error_icon.setVisibility(View.GONE);
					apply_success_icon.setVisibility(View.GONE);
					apply_err_hint_2.setVisibility(View.GONE);
				} else {
					return true;
				}

				return false;
			}
		});

		// Builds a request for the current service and sends it. w.id is later matched in
		// hph_response to route the reply, so each branch sets id and url together.
		btn_apply.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Read once and shared by every branch. The VGM branches do not use it.
				String userInputId = driverid_edittext.getText().toString();
				HPH_WebserviceData w = new HPH_WebserviceData();
				String currentService;
				currentService = HPH_Appconfig.getcurrentservice(activity);

				// The analytics event differs only for TAS. Every other service logs the generic
				// apply event.
				if (currentService.equals("TAS")) {
					HPH_Appconfig.setga(HPH_Appconfig.ga_cate_apply_tas,
							HPH_Appconfig.ga_action_touch,
							HPH_Appconfig.ga_label_apply_btn_tas);
				} else {
					HPH_Appconfig.setga(HPH_Appconfig.ga_apply,
							HPH_Appconfig.ga_action_touch, "Apply button");
				}

				if (currentService.equals("TAS")) {
					w.id = HPH_Appconfig.id_tas_approve;
					w.url = HPH_Appconfig.url_tas_approve;
					String userId=HPH_Appconfig.getuserid(getActivity());
					String emial=email_editText.getText().toString();
					// For an agent, the driver id is sent only when isOictTas is true. For
					// example, an agent on a non-OICT TAS sends (userId, "3", "", email).
					if(isAgent){
						w.request_json = HPH_WebserviceManager
								.getJSONObject_tasApprove(userId, "3",HPH_Appconfig.isOictTas(activity)?userInputId:"",emial);
								HPH_WebserviceManager.manager().hph_request_other(w);
					}else if(isDriver){
						w.request_json = HPH_WebserviceManager
								.getJSONObject_tasApprove(userId, "2",userInputId,"");
								HPH_WebserviceManager.manager().hph_request_other(w);
					}else{
						w.request_json = HPH_WebserviceManager
								.getJSONObject_tasApprove(userId, "1","","");
								HPH_WebserviceManager.manager().hph_request_other(w);
					}
				} else if (currentService.equals("COPINO")) {
					w.id = HPH_Appconfig.id_copino_approve;
					w.url = HPH_Appconfig.url_copino_approve;
					w.request_json = HPH_WebserviceManager
							.getJSONObject_copinoApprove(
									HPH_Appconfig.getuserid(getActivity()), userInputId);
					HPH_WebserviceManager.manager().hph_request_other(w);
				} else if (currentService.equals("EIR")) {
					w.id = HPH_Appconfig.id_eir_approve;
					w.url = HPH_Appconfig.url_eir_approve;
					w.request_json = HPH_WebserviceManager
							.getJSONObject_copinoApprove(
									HPH_Appconfig.getuserid(getActivity()), userInputId);
					HPH_WebserviceManager.manager().hph_request_other(w);
				} else if (currentService.equals("Cms")) {
					w.id = HPH_Appconfig.id_slip_approve;
					w.url = HPH_Appconfig.url_slip_approve;
					w.request_json = HPH_WebserviceManager
							.getJSONObject_copinoApprove(
									HPH_Appconfig.getuserid(getActivity()), userInputId);
					HPH_WebserviceManager.manager().hph_request_other(w);
				} else if (currentService.equals("VP")) {
					w.id = HPH_Appconfig.id_vesselproductivity_approve;
					w.url = HPH_Appconfig.url_vesselproductivity_approve;
					w.request_json = HPH_WebserviceManager
							.getJSONObject_vesselProductivityApprove(
									HPH_Appconfig.getuserid(getActivity()), userInputId);
					HPH_WebserviceManager.manager().hph_request_other(w);
				} else if (currentService.equals("VGM (Collections)")) {
					w.id = HPH_Appconfig.id_haulier_collections_vgm_approve;
					w.url = HPH_Appconfig.url_haulier_collections_vgm_approve;
					w.request_json = HPH_WebserviceManager
							.getJSONObject_vgmApprove(HPH_Appconfig.getuserid(getActivity()));
					HPH_WebserviceManager.manager().hph_request_other(w);
				} else if (currentService.equals("VGM (Deliveries)")) {
					w.id = HPH_Appconfig.id_haulier_deliveries_vgm_approve;
					w.url = HPH_Appconfig.url_haulier_deliveries_vgm_approve;
					w.request_json = HPH_WebserviceManager
							.getJSONObject_vgmApprove(HPH_Appconfig.getuserid(getActivity()));
					HPH_WebserviceManager.manager().hph_request_other(w);
				} else if (currentService.equals("TM")) {
					w.id = HPH_Appconfig.id_truck_manifest_approve;
					w.url = HPH_Appconfig.url_truck_manifest_approve;
					w.request_json = HPH_WebserviceManager
							.getJSONObject_copinoApprove(
									HPH_Appconfig.getuserid(getActivity()), userInputId);
					HPH_WebserviceManager.manager().hph_request_other(w);
				}
				// Clearing the fields fires their TextWatchers, which call
				// showSuccessMessages(false, false, ""). This resets the button to neutral before
				// any reply arrives. It also runs when no branch matched and nothing was sent.
				driverid_edittext.setText("");
				email_editText.setText("");
				hideKeyboard();
			}
		});

		driver_id_row = (RelativeLayout) this.v_main
				.findViewById(R.id.driver_id_row);
		// The button label is the apply text followed by the upper-cased service name.
		tx_btn_apply.setText(this.activity.getResources().getString(
				R.string.apply_btn_tx)
				+ this.applyTitle.toUpperCase());
		// Assigned after the click listener is created. This works because the listener reads the
		// field only when the button is clicked.
		driverid_edittext = (EditText) this.v_main
				.findViewById(R.id.driver_id_edittext);
		driverid_edittext
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
						// DONE submits only when the field is non-empty and the button isn't
						// locked by a success. Returning false leaves
						// the action unconsumed, so the keyboard's default DONE handling still
						// runs.
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							if (!checkIsSuccess && !driverid_edittext.getText().toString()
									.equals("")) {
								btn_apply.performClick();
							}
						}
						return false;
					}
				});

		// Any edit of the driver id resets the button to its neutral state and clears
		// checkIsSuccess, which unlocks the button after a success.
		if(!isWatcherAdded)
		driverid_edittext.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				showSuccessMessages(false, false, "");
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}
		});
		isWatcherAdded = true;

		// Only these five services force capital letters in the id field. VP and the VGM services
		// accept mixed case.
		String currentService = HPH_Appconfig.getcurrentservice(this.activity);
		if (currentService.equals("COPINO")
				|| currentService.equals("EIR")
				|| currentService.equals("Cms")
				|| currentService.equals("TAS")||currentService.equals("TM")) {
			driverid_edittext.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
		}
		
		// For TAS, this visibility is overridden in the TAS block further down.
		if(applyStatus.equals("4")){
			driver_id_row.setVisibility(View.VISIBLE);
		}else{
			driver_id_row.setVisibility(View.GONE);
		}

		apply_err_hint = (TextView) this.v_main
				.findViewById(R.id.send_error_hints);

		apply_et_hint = (TextView) this.v_main
				.findViewById(R.id.enter_driver_id);

		// VP asks for a different kind of id, so its field label differs. All other services use
		// the driver id label.
		if(applyType.equals("VP")){
			apply_et_hint.setText(getResources().getString(R.string.vessel_productivity_apply_hint));
		}else{
			apply_et_hint.setText(getResources().getString(R.string.apply_enter_driver_id));
		}

		apply_err_hint_2 = (TextView) this.v_main
				.findViewById(R.id.apply_error_hints_2);

		apply_error_icon = (ImageView) this.v_main
				.findViewById(R.id.apply_error_icon);
		apply_success_icon = (ImageView) this.v_main
				.findViewById(R.id.success_icon);
		// TAS offers the agent / driver choice with company email and driver id inputs
		if(currentService.equals("TAS")){
			// getString throws JSONException when any of the four keys is missing. The catch then
			// skips the rest of the TAS setup, leaving the earlier visibility in place.
			try {
				ll_view_company_email.setVisibility(View.VISIBLE);
				driver_radio=HPH_Appconfig.apply_tas_access.getString("tas_driver");
				agent_radio=HPH_Appconfig.apply_tas_access.getString("tas_agent");
				driver_id_input=HPH_Appconfig.apply_tas_access.getString("driver_id_input");
				company_email_input=HPH_Appconfig.apply_tas_access.getString("company_email_input");
				// The access object is consumed here after its four flags are copied into fields.
				HPH_Appconfig.apply_tas_access=null;
				// Starts in agent mode, and handleAgentDriverViews draws the agent radio as
				// selected before any flags are applied.
				radio_button_default=true;
				handleAgentDriverViews();
				isAgent=true;
				// Acts only when switching from driver to agent, so tapping the selected radio
				// again changes nothing.
				rl_im_agent_address.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (!radio_button_default) {
							radio_button_default=true;
							handleAgentDriverViews();
							isDriver=false;
							isAgent=true;
							HPH_Appconfig.hiddenKeyboard(getActivity());
						}
					}
				});
				// Acts only when switching from agent to driver, so a repeated tap leaves focus
				// and typed text alone.
				rl_im_driver_ID.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (radio_button_default) {
							radio_button_default=false;
							handleAgentDriverViews();
							isDriver=true;
							isAgent=false;
							HPH_Appconfig.hiddenKeyboard(getActivity());
						} 	
					}
				});
				// Editing the email also resets the button to neutral and unlocks it after a
				// success.
				if(!isEmailWatcherAdded)
				email_editText.addTextChangedListener(new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						
					}
					
					@Override
					public void afterTextChanged(Editable s) {
						showSuccessMessages(false, false, "");
					}
				});
				isEmailWatcherAdded = true;
					// The checks below run in order, and later ones override earlier ones. With
					// driver "0" and agent "1", the result is agent-only with the radio row
					// hidden. With agent "0" and driver "1", it is driver-only. With both "0",
					// both rows are hidden and role "1" is sent. Only both "1" keeps the radio
					// row.
					rl_agent_or_driver.setVisibility(View.VISIBLE);
					if(!HPH_Appconfig.isOictTas(activity)){
						driver_id_row.setVisibility(View.GONE);
					}else {
						driver_id_row.setVisibility(View.VISIBLE);
					}
					company_address_row.setVisibility(View.VISIBLE);
					if(driver_radio.equals("0")){
						if(!HPH_Appconfig.isOictTas(activity)){
							driver_id_row.setVisibility(View.GONE);
						}else{
							apply_et_hint.setText(getResources().getString(R.string.apply_enter_driver_id)+" (Optional)");
							driver_id_row.setVisibility(View.VISIBLE);
						}
						company_address_row.setVisibility(View.VISIBLE);
						email_editText.requestFocus();
						isAgent=true;
						isDriver=false;
					}
					if(agent_radio.equals("0")){
						company_address_row.setVisibility(View.GONE);
						driver_id_row.setVisibility(View.VISIBLE);
						driverid_edittext.requestFocus();
						radio_button_default=false;
						isDriver=true;
						isAgent=false;
					}
					if(agent_radio.equals("0")&&driver_radio.equals("0")){
						driver_id_row.setVisibility(View.GONE);
						company_address_row.setVisibility(View.GONE);
						isAgent=false;
						isDriver=false;
					}
					if(driver_radio.equals("1")&&agent_radio.equals("1")){
						
					}else{
						rl_agent_or_driver.setVisibility(View.GONE);
					}
					// Both inputs are first re-enabled with white backgrounds. This is needed
					// because the view is reused and an earlier pass may have disabled them. After
					// that, the "0" flags below disable them again.
					driverid_edittext.setEnabled(true);
					driverid_edittext.setCursorVisible(true);
					driverid_edittext.setClickable(true);
					driverid_edittext.setFocusable(true);
					driverid_edittext.setFocusableInTouchMode(true);
					driverid_edittext.setBackgroundResource(R.color.white);
					driver_id_row.setBackgroundResource(R.color.white);
					
					email_editText.setEnabled(true);
					email_editText.setCursorVisible(true);
					email_editText.setClickable(true);
					email_editText.setFocusable(true);
					email_editText.setFocusableInTouchMode(true);
					email_editText.setBackgroundResource(R.color.white);
					company_address_row.setBackgroundResource(R.color.white);
					apply_et_hint.setTextColor(getResources().getColor(R.color.reg_text_grey_1_dnm_3));
					enter_company_address.setTextColor(getResources().getColor(R.color.reg_text_grey_1_dnm_3));
					//driver id
					if(driver_id_input.equals("0")){
						driverid_edittext.setEnabled(false);
						driverid_edittext.setCursorVisible(false);
						driverid_edittext.setClickable(false);
						driverid_edittext.setFocusable(false);
						driverid_edittext.setFocusableInTouchMode(false);
						driverid_edittext.setBackgroundResource(R.color.apply_layout_background);
						driver_id_row.setBackgroundResource(R.color.apply_layout_background);
						apply_et_hint.setTextColor(getResources().getColor(R.color.apply_EditText));
					}
					//email
					if(company_email_input.equals("0")){
						
						email_editText.setEnabled(false);
						email_editText.setCursorVisible(false);
						email_editText.setClickable(false);
						email_editText.setFocusable(false);
						email_editText.setFocusableInTouchMode(false);
						email_editText.setBackgroundResource(R.color.apply_layout_background);
						company_address_row.setBackgroundResource(R.color.apply_layout_background);
						enter_company_address.setTextColor(getResources().getColor(R.color.apply_EditText));
					}
					
				}
			  catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			ll_view_company_email.setVisibility(View.GONE);
		}
	}
	private boolean isSmsEnabled(Context context){	
		return HPH_Appconfig.isSmsEnabled(context);
	}
	/**
	 * When SMS is enabled, the result follows the agent radio. Otherwise it is always true.
	 */
	private boolean isAgentEnabled() {
		if(isSmsEnabled(getContext())){
			return radio_button_default;
		}
		return true;
	}
	/**
	 * Redraws the radios and rows from radio_button_default, then resets the button, since the
	 * request type has changed.
	 */
	private void handleAgentDriverViews() {
		this.setAgentDriverRadio(radio_button_default);
		this.setAgentDriverLayouts(radio_button_default);
		showSuccessMessages(false, false, "");
		
	}
	/**
	 * True draws the agent radio as selected and the driver radio as unselected. False swaps them.
	 */
	private void setAgentDriverRadio(boolean checkRadio){
		if(checkRadio){
			im_radio_agent_address.setImageResource(R.drawable.ubi_image_button_profile_circle_base_selected);
			im_radio_driver_ID.setImageResource(R.drawable.ubi_image_button_profile_circle_base);	
		}else{
			im_radio_agent_address.setImageResource(R.drawable.ubi_image_button_profile_circle_base);
			im_radio_driver_ID.setImageResource(R.drawable.ubi_image_button_profile_circle_base_selected);
		}
	}
	/**
	 * The parameter shadows the field of the same name and changes only the rows. Agent mode shows
	 * the email row and marks the driver id optional on OICT. Driver mode hides the email row and
	 * requires the id.
	 */
	private void setAgentDriverLayouts(boolean isAgent){
		if(isAgent){
			company_address_row.setVisibility(View.VISIBLE);
			if(!HPH_Appconfig.isOictTas(activity)){
				driver_id_row.setVisibility(View.GONE);
			}else {
				apply_et_hint.setText(getResources().getString(R.string.apply_enter_driver_id)+" (Optional)");
				driver_id_row.setVisibility(View.VISIBLE);
			}
			
			email_editText.requestFocus();
		}else {
			company_address_row.setVisibility(View.GONE);
			apply_et_hint.setText(getResources().getString(R.string.apply_enter_driver_id));
			driver_id_row.setVisibility(View.VISIBLE);
			driverid_edittext.requestFocus();
		}
	}
	
	/**
	 * Puts the button into one of three states: success (green, locked), error (red, with a
	 * message) or neutral (blue, with its label). is_success takes precedence over is_error.
	 */
	private void showSuccessMessages(boolean is_success, boolean is_error,
			String err_message) {

		if (is_success) {
			tx_btn_apply.setVisibility(View.GONE);
			btn_apply.setBackgroundColor(getResources().getColor(
					R.color.text_green));
			apply_err_hint_2.setVisibility(View.GONE);
			apply_error_icon.setVisibility(View.GONE);
			apply_success_icon.setVisibility(View.VISIBLE);
			checkIsSuccess = true;
		} else {

			if (is_error) {
				tx_btn_apply.setVisibility(View.GONE);
				btn_apply.setBackgroundColor(getResources().getColor(
						R.color.hph_red));
				apply_err_hint_2.setText(err_message);
				apply_err_hint_2.setVisibility(View.VISIBLE);
				apply_error_icon.setVisibility(View.VISIBLE);
				apply_success_icon.setVisibility(View.GONE);
			} else {
				tx_btn_apply.setVisibility(View.VISIBLE);
				btn_apply.setBackgroundColor(getResources().getColor(
						R.color.highlight_blue));
				apply_err_hint_2.setVisibility(View.GONE);
				apply_error_icon.setVisibility(View.GONE);
				apply_success_icon.setVisibility(View.GONE);
			}

			// Both the error and the neutral state unlock the button.
			checkIsSuccess = false;
		}

	}

	/**
	 * Shows a message with an OK button whose handler does nothing, so tapping it only dismisses
	 * the dialog.
	 */
	private void showDialog(String resultErrorString) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(resultErrorString);
		builder.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		builder.show();
	}

	@Override
	public void hph_response(HPH_WebserviceData w) {

		if (w.success && w.id == HPH_Appconfig.id_tas_approve) {
			try {
				// Throws when data or status is missing. The catch then reads error.message
				// instead. If that is also absent, the exception is only printed and the screen is
				// left unchanged.
				String status = w.json.getJSONObject("data").getString(
						"status");

				if (status.equals("0")) {
					mTabHost.setCurrentTab(17);

				} else if (status.equals("1")) {
					mTabHost.setCurrentTab(3);
				} else if (status.equals("2")) {
					mTabHost.setCurrentTab(18);
				} else if (status.equals("3")) {
					mTabHost.setCurrentTab(20);
				} else if (status.equals("4")) {
					mTabHost.setCurrentTab(18);
				}
				// The success state locks the button until an input changes.
				showSuccessMessages(true, false, "");
			} catch (Exception e) {
				// Fallback for replies without data.status. The server's error message is shown on
				// the button, and the button stays unlocked for a retry.
				try {
					String error_msg = w.json.getJSONObject("error")
							.getString("message");
					apply_err_hint.setText(error_msg);
					showSuccessMessages(false, true, error_msg);
				} catch (Exception ex) {
					ex.printStackTrace();

				}
			}
		} else if (w.success && w.id == HPH_Appconfig.id_copino_approve) {
			try {
				String status = w.json.getJSONObject("data").getString(
						"status");

				if (status.equals("0")) {
					mTabHost.setCurrentTab(17);
				} else if (status.equals("1")) {
					mTabHost.setCurrentTab(4);
				} else if (status.equals("2")) {
					mTabHost.setCurrentTab(18);
				} else if (status.equals("3")) {
					mTabHost.setCurrentTab(20);
				} else if (status.equals("4")) {
					mTabHost.setCurrentTab(18);
				}
				showSuccessMessages(true, false, "");
			} catch (Exception e) {
				try {
					String error_msg = w.json.getJSONObject("error")
							.getString("message");
					apply_err_hint.setText(error_msg);
					showSuccessMessages(false, true, error_msg);
				} catch (Exception ex) {
					ex.printStackTrace();

				}
			}
		} else if (w.success && w.id == HPH_Appconfig.id_slip_approve) {
			try {
				String status = w.json.getJSONObject("data").getString(
						"status");

				if (status.equals("0")) {
					mTabHost.setCurrentTab(17);
				} else if (status.equals("1")) {
					mTabHost.setCurrentTab(5);
				} else if (status.equals("2")) {
					mTabHost.setCurrentTab(18);
				} else if (status.equals("3")) {
					mTabHost.setCurrentTab(20);
				} else if (status.equals("4")) {
					mTabHost.setCurrentTab(18);
				}
				showSuccessMessages(true, false, "");
			} catch (Exception e) {
				try {
					String error_msg = w.json.getJSONObject("error")
							.getString("message");
					apply_err_hint.setText(error_msg);
					showSuccessMessages(false, true, error_msg);
				} catch (Exception ex) {
					ex.printStackTrace();

				}
			}
		} else if (w.success && w.id == HPH_Appconfig.id_eir_approve) {
			try {
				String status = w.json.getJSONObject("data").getString(
						"status");

				if (status.equals("0")) {
					mTabHost.setCurrentTab(17);
				} else if (status.equals("1")) {
					mTabHost.setCurrentTab(6);
				} else if (status.equals("2")) {
					mTabHost.setCurrentTab(18);
				} else if (status.equals("3")) {
					mTabHost.setCurrentTab(20);
				} else if (status.equals("4")) {
					mTabHost.setCurrentTab(18);
				}
				showSuccessMessages(true, false, "");
			} catch (Exception e) {
				try {
					String error_msg = w.json.getJSONObject("error")
							.getString("message");
					apply_err_hint.setText(error_msg);
					showSuccessMessages(false, true, error_msg);
				} catch (Exception ex) {
					ex.printStackTrace();

				}
			}
		} else if (w.success && w.id == HPH_Appconfig.id_vesselproductivity_approve) {
			try {
				String status = w.json.getJSONObject("data").getString(
						"status");

				if (status.equals("0")) {
					mTabHost.setCurrentTab(17);
				} else if (status.equals("1")) {
					mTabHost.setCurrentTab(7);
				} else if (status.equals("2")) {
					mTabHost.setCurrentTab(18);
				} else if (status.equals("3")) {
					mTabHost.setCurrentTab(20);
				} else if (status.equals("4")) {
					mTabHost.setCurrentTab(18);
				}
				showSuccessMessages(true, false, "");
			} catch (Exception e) {
				try {
					String error_msg = w.json.getJSONObject("error")
							.getString("message");
					apply_err_hint.setText(error_msg);
					showSuccessMessages(false, true, error_msg);
				} catch (Exception ex) {
					ex.printStackTrace();

				}
			}
		} else if (w.success && w.id == HPH_Appconfig.id_haulier_collections_vgm_approve) {
			// The VGM branches have no status "4" case. For statuses "0", "2" and "3", the current
			// service is first set to the VGM collections tag, and then the tab switches.
			try {
				String status = w.json.getJSONObject("data").getString(
						"status");

				if (status.equals("0")) {
					HPH_Appconfig.setcurrentservice(getActivity(), HPH_Appconfig.tag_cur_ser_vcm_collections);
					mTabHost.setCurrentTab(17);

				} else if (status.equals("1")) {
					// Status "1" stores 0 in clickVgmBtn and opens tab 0. The deliveries branch
					// stores 1 in the same place.
					HPH_Appconfig.clickVgmBtn = 0;
					mTabHost.setCurrentTab(0);
				} else if (status.equals("2")) {
					HPH_Appconfig.setcurrentservice(getActivity(), HPH_Appconfig.tag_cur_ser_vcm_collections);
					mTabHost.setCurrentTab(18);
				} else if (status.equals("3")) {
					HPH_Appconfig.setcurrentservice(getActivity(), HPH_Appconfig.tag_cur_ser_vcm_collections);
					mTabHost.setCurrentTab(20);
				}
				showSuccessMessages(true, false, "");
			} catch (Exception e) {
				try {
					String error_msg = w.json.getJSONObject("error")
							.getString("message");
					apply_err_hint.setText(error_msg);
					showSuccessMessages(false, true, error_msg);
				} catch (Exception ex) {
					ex.printStackTrace();

				}
			}
		} else if (w.success && w.id == HPH_Appconfig.id_haulier_deliveries_vgm_approve) {
			try {
				String status = w.json.getJSONObject("data").getString(
						"status");

				if (status.equals("0")) {
					// Same mapping as collections, but with the deliveries tag.
					HPH_Appconfig.setcurrentservice(getActivity(), HPH_Appconfig.tag_cur_ser_vcm_deliveries);
					mTabHost.setCurrentTab(17);

				} else if (status.equals("1")) {
					HPH_Appconfig.clickVgmBtn = 1;
					mTabHost.setCurrentTab(0);
				} else if (status.equals("2")) {
					HPH_Appconfig.setcurrentservice(getActivity(), HPH_Appconfig.tag_cur_ser_vcm_deliveries);
					mTabHost.setCurrentTab(18);
				} else if (status.equals("3")) {
					HPH_Appconfig.setcurrentservice(getActivity(), HPH_Appconfig.tag_cur_ser_vcm_deliveries);
					mTabHost.setCurrentTab(20);
				}
				showSuccessMessages(true, false, "");
			} catch (Exception e) {
				try {
					String error_msg = w.json.getJSONObject("error")
							.getString("message");
					apply_err_hint.setText(error_msg);
					showSuccessMessages(false, true, error_msg);
				} catch (Exception ex) {
					ex.printStackTrace();

				}
			}
		} else if (w.success && w.id == HPH_Appconfig.id_notifications_list) {
			// The notification list reply is stored and the count is refreshed. The button state
			// is not touched.
			Log.v("hph_request2", "hph_request" + w.json.toString());
			try {
				Log.d("Shipping", "Get notification list success");
				HPH_Appconfig.set_notifications_list(w.json);
				HPH_Appconfig.set_count(getActivity());
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (w.success && w.id == HPH_Appconfig.id_truck_manifest_approve) {
			try {
				String status = w.json.getJSONObject("data").getString(
						"status");
				
				if (status.equals("0")) {
					mTabHost.setCurrentTab(17);
				} else if (status.equals("1")) {
					mTabHost.setCurrentTab(25);
				} else if (status.equals("2")) {
					mTabHost.setCurrentTab(18);
				} else if (status.equals("3")) {
					mTabHost.setCurrentTab(20);
				} else if (status.equals("4")) {
					mTabHost.setCurrentTab(18);
				}
			} catch (Exception e) {
				e.printStackTrace();
				try {
                    String error_msg = w.json.getJSONObject("error").getString("message");
                    apply_err_hint.setText(error_msg);
                    showSuccessMessages(false, true, error_msg);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    
                }
			}
		} else {
			try {
				// The log call sits in its own try because w.json may be null, and calling
				// toString on null throws NullPointerException.
				Log.d(TAG, "Get JSON response err = " + w.json.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			showDialog(getResources().getString(R.string.connection_error));
		}

	}

}
