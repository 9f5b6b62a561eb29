package com.seltevex.hphstacks;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTabHost;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.seltevex.hphstacks.entity.response.HPH_Response;
import com.seltevex.hphstacks.manager.HPH_Appconfig;
import com.seltevex.hphstacks.manager.HPH_WebserviceInterface;
import com.seltevex.hphstacks.manager.HPH_WebserviceManager;
import com.seltevex.hphstacks.model.HPH_BlueButton;
import com.seltevex.hphstacks.model.HPH_Fragment;
import com.seltevex.hphstacks.model.HPH_RadioButton;
import com.seltevex.hphstacks.model.HPH_TextInputBox;
import com.seltevex.hphstacks.model.HPH_WebserviceData;

import java.lang.reflect.Type;

/**
 * Container Inquiry tab
 *
 * Responsible for logic processing of the layout
 * This fragment layout has 2 tab-like button group as root container
 * One of them is used to launch search criteria: Container Number
 * {@see #tab_id_container_number}
 * The other button switches to Bill of Lading or Shipping Bill
 * {@see #tab_id_bl_or_sb}
 */
public class HPH_ContainerInquiry extends HPH_Fragment
{
	// Filtering log output with given class name
	protected static final String TAG = HPH_ContainerInquiry.class.getName();
	private View v_main = null;
	private Activity activity = null;

	protected TextView title;
	protected FragmentTabHost mTabHost;
	final private int tab_id_container_number = 0;
	final private int tab_id_bl_or_sb = 1;

	private LinearLayout	ll_tabs;
	private RelativeLayout rl_tab_container_number;
	private RelativeLayout rl_tab_bl_or_sb;
	private LinearLayout ll_bl_or_sb;
	private TextView tv_tab_container_number;
	private TextView tv_tab_bl_or_sb;
	private HPH_RadioButton radio_bol;
	private HPH_RadioButton radio_ship_bill;
	private TextView tv_search_not_exist;
	private HPH_TextInputBox input_search_criteria;
	private HPH_BlueButton blue_button;
	private FrameLayout fl_bottom;

	/**
	 * Use to distinct which tab is selected by user
	 */
	private int activeTab = -1;

	/**
	 * Saving the selected RadioButton
	 */
	private ContainerInquiryMode originSelectedContainerInquiryMode = ContainerInquiryMode.BOL;

	/**
	 * Available modes to process container inquiry scenario
	 */
	public enum ContainerInquiryMode {
		UNDEFINED,
		CONTAINER_NUMBER,
		BOL,
		SHIPPING_BILL
	}

	/**
	 * Handling RadioButtons.
	 * RadioButton state must be set manually, so the click events of their checkbox views
	 * are handled here
	 */
	private View.OnClickListener onSubViewClickedListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// If there is another RadioButton is selected, unchecked it and checked the current clicked RadioButton
			if ( v == radio_bol.getCheckboxView() && originSelectedContainerInquiryMode != ContainerInquiryMode.BOL ) {
				HPH_Appconfig.setga(
					HPH_Appconfig.ga_Container_Inquiry,
					HPH_Appconfig.ga_action_touch,
					HPH_Appconfig.ga_label_select_bill_of_lading
				);
				// Each comparison is true for exactly one of the two radios, so the tapped one
				// becomes checked and the other unchecked.
				radio_bol.setChecked( v == radio_bol.getCheckboxView() );
				radio_ship_bill.setChecked( v == radio_ship_bill.getCheckboxView() );
				// reset search text at each time of switching radio button
				clearSearchCriteria();
				originSelectedContainerInquiryMode = ContainerInquiryMode.BOL;
			} else if ( v == radio_ship_bill.getCheckboxView() && originSelectedContainerInquiryMode != ContainerInquiryMode.SHIPPING_BILL ) {
				HPH_Appconfig.setga(
					HPH_Appconfig.ga_Container_Inquiry,
					HPH_Appconfig.ga_action_touch,
					HPH_Appconfig.ga_label_select_shipping_bill
				);
				radio_bol.setChecked( v == radio_bol.getCheckboxView() );
				radio_ship_bill.setChecked( v == radio_ship_bill.getCheckboxView() );
				clearSearchCriteria();
				originSelectedContainerInquiryMode = ContainerInquiryMode.SHIPPING_BILL;
			}
		}
	};

	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// decide to hide the error message if the criteria was modified as soon as possible
			dismissError();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		HPH_Appconfig.setga_screen( getActivity(), "Container Inquiry" );
		fragment = this;
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// This sits outside the v_main check, so the manager's callback is pointed at this
		// fragment again each time the cached view is reused.
		HPH_WebserviceManager.manager().setcallback(getActivity(), this);

		// The inflated view is kept across onCreateView calls, so views and listeners are wired
		// only once per fragment instance.
		if (v_main == null){
			activity = getActivity();
			// Passing false leaves attaching to the fragment machinery; attaching here as well
			// would add the view to the container twice.
			v_main = inflater.inflate(R.layout.hph_container_inquiry, container, false); //Here 3rd parameter must be set to FALSE
			mTabHost = (FragmentTabHost) getActivity().findViewById(android.R.id.tabhost);

			title = (TextView) getActivity().findViewById(R.id.tv_header);
			title.setText(getResources().getString(R.string.container_inquiry));

			connectLayout();

			// Handling ClickEvents on Radio Button
			radio_bol.setOnCheckboxClickedListener(onSubViewClickedListener);
			radio_ship_bill.setOnCheckboxClickedListener(onSubViewClickedListener);
			input_search_criteria.getEditText().addTextChangedListener(textWatcher);
			input_search_criteria.setTextInputboxListener(textInputboxListener);

			// click handlers for the two tabs and the search button
			rl_tab_bl_or_sb.setOnClickListener(onClickListener);
			rl_tab_container_number.setOnClickListener(onClickListener);
			blue_button.setOnClickListener(onClickListener);
			blue_button.setText(getString(R.string.nbis_invoice_verification_btn_search));

			// -------------------------------------------------------------------------------------
			// From start, set the tab "By Container Number" as active, and "By BL/S.Bill" as inactive
			// -------------------------------------------------------------------------------------
			// Mark this tab is active
			renewTabStatus(tab_id_container_number);

			// By default, first radio UI of this tab is active
			radio_bol.setChecked(true);
			// This matches the radio_bol default; getMode() reads these states directly once the
			// BL/S.Bill tab is active.
			radio_ship_bill.setChecked(false);

			tv_search_not_exist.setVisibility(View.GONE);

			keyboardDontAdjustLayout();
		}
		return v_main;
	}

	/**
	 * Initialize layout references
	 */
	private void connectLayout() {
		ll_tabs = (LinearLayout)		v_main.findViewById(R.id.ll_tabs);

		rl_tab_container_number = (RelativeLayout)	v_main.findViewById(R.id.rl_tab_container_number);
		rl_tab_bl_or_sb = (RelativeLayout)			v_main.findViewById(R.id.rl_tab_bl_or_sb);

		ll_bl_or_sb = (LinearLayout)			v_main.findViewById(R.id.ll_bl_or_sb);

		tv_tab_container_number = (TextView)	v_main.findViewById(R.id.tv_tab_container_number);
		tv_tab_bl_or_sb = (TextView)			v_main.findViewById(R.id.tv_tab_bl_or_sb);
		radio_bol = (HPH_RadioButton)			v_main.findViewById(R.id.radio_bol);
		radio_ship_bill = (HPH_RadioButton)		v_main.findViewById(R.id.radio_ship_bill);

		tv_search_not_exist = (TextView)		v_main.findViewById(R.id.tv_search_not_exist);

		input_search_criteria = (HPH_TextInputBox)	v_main.findViewById(R.id.input_search_criteria);
		blue_button = (HPH_BlueButton)		v_main.findViewById(R.id.blue_button);

		fl_bottom = (FrameLayout)		v_main.findViewById(R.id.fl_bottom);

		HPH_Appconfig.setContentDescription(rl_tab_container_number, "tab_container_number");
		HPH_Appconfig.setContentDescription(rl_tab_bl_or_sb, "tab_bl_or_sb");
		HPH_Appconfig.setContentDescription(radio_bol.getCheckboxView(), "radio_bol");
		HPH_Appconfig.setContentDescription(radio_ship_bill.getCheckboxView(), "radio_ship_bill");
		HPH_Appconfig.setContentDescription(tv_search_not_exist, "tv_search_not_exist");
		HPH_Appconfig.setContentDescription(input_search_criteria.getLabel(), "label_search_criteria");
		HPH_Appconfig.setContentDescription(input_search_criteria.getEditText(), "et_search_criteria");
		HPH_Appconfig.setContentDescription(input_search_criteria.getIconImageView(HPH_TextInputBox.Icon.ERROR), "iv_search_criteria_error");
		HPH_Appconfig.setContentDescription(input_search_criteria.getIconImageView(HPH_TextInputBox.Icon.DELETE), "iv_search_criteria_clear");
		HPH_Appconfig.setContentDescription(blue_button, "btn_submit");
		HPH_Appconfig.setContentDescription(blue_button.getText(), "btn_submit.text");
		HPH_Appconfig.setContentDescription(blue_button.getErrorText(), "btn_submit.error.text");
	}

	private HPH_TextInputBox.TextInputboxListener textInputboxListener = new HPH_TextInputBox.TextInputboxListener() {

		@Override
		public void onDeleteIconClicked(HPH_TextInputBox view) {
			HPH_Appconfig.setga(
				HPH_Appconfig.ga_Container_Inquiry,
				HPH_Appconfig.ga_action_touch,
				HPH_Appconfig.ga_label_clean_tab
			);
		}
	};

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.blue_button:
					HPH_Appconfig.setga(
						HPH_Appconfig.ga_Container_Inquiry,
						HPH_Appconfig.ga_action_touch,
						HPH_Appconfig.ga_label_search_button
					);

					sendSearchRequest();
					break;
				case R.id.rl_tab_bl_or_sb:
					HPH_Appconfig.setga(
						HPH_Appconfig.ga_Container_Inquiry,
						HPH_Appconfig.ga_action_touch,
						HPH_Appconfig.ga_label_by_bl_or_shipping_tab
					);
					renewTabStatus(tab_id_bl_or_sb);
					break;
				case R.id.rl_tab_container_number:
					HPH_Appconfig.setga(
						HPH_Appconfig.ga_Container_Inquiry,
						HPH_Appconfig.ga_action_touch,
						HPH_Appconfig.ga_label_by_container_tab
					);
					renewTabStatus(tab_id_container_number);
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Updates the layout appearance to a corresponding tab
	 *
	 * @param newTabSelected id of the tab to activate
	 */
	private void renewTabStatus(int newTabSelected) {
		// Prevent the action of reloading the same tab
		if (activeTab == newTabSelected)
			return;

		// activeTab starts at -1, so the first call from onCreateView always passes the guard
		// above.
		activeTab = newTabSelected;

		switch (newTabSelected) {
			case tab_id_bl_or_sb:
				input_search_criteria.setLabel(getString(R.string.ci_search_by_bl_or_sb_label));
				input_search_criteria.setHint(getString(R.string.ci_search_by_bl_or_sb_hint));
				ll_bl_or_sb.setVisibility(View.VISIBLE);
				break;

			case tab_id_container_number:
				input_search_criteria.setLabel(getString(R.string.ci_search_by_container_number_label));
				input_search_criteria.setHint(getString(R.string.nbis_draft_invoice_container_number_hint));
				ll_bl_or_sb.setVisibility(View.GONE);
				break;
		}

		// paint background color: the active tab is transparent
		rl_tab_container_number.setBackgroundColor(newTabSelected == tab_id_container_number ?
				0 : getResources().getColor(R.color.white));
		// As with the container number tab, 0 is a fully transparent ARGB colour, so the active
		// tab shows the parent background.
		rl_tab_bl_or_sb.setBackgroundColor(newTabSelected == tab_id_bl_or_sb ?
				0 : getResources().getColor(R.color.white));

		// render regular or light font style
		tv_tab_container_number.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),
				newTabSelected == tab_id_container_number
				? "fonts/montserrat_regular.otf" : "fonts/montserrat_light.otf"));
		// Each switch loads both fonts from assets again. These paths must exist in assets or
		// createFromAsset throws.
		tv_tab_bl_or_sb.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),
				newTabSelected == tab_id_bl_or_sb
						? "fonts/montserrat_regular.otf" : "fonts/montserrat_light.otf"));

		// Switching tabs resets the text and all errors but leaves the radio selection as it was.
		clearSearchCriteria();
	}

	/**
	 * Checks user input search value
	 * Mandatory fields are checked: container number, bill of lading or shipping bill
	 *
	 * Error text is also assigned to the corresponding field when the validation fails
	 * @return Boolean based on search criteria and Mode getting filed correctly
	 */
	private boolean isSearchFormValid() {
		// This only ever holds 0 or 1. Only an empty string counts as an error; whitespace-only
		// text passes TextUtils.isEmpty.
		int err_code = 0;

		// Validating container number
		if ( TextUtils.isEmpty( input_search_criteria.getText() ) ) {
			err_code += 1;
		}

		boolean err_container_number = err_code == 1;
		input_search_criteria.setErrorState( err_container_number );
		input_search_criteria.setIconVisible(HPH_TextInputBox.Icon.ERROR, err_container_number);

		if (err_container_number)
			showBlueButtonErrorMessage();
		else
			blue_button.setErrorState(false, "");

		// The button goes to ERROR exactly when the criteria field is empty.
		blue_button.setState( err_code == 0 ? HPH_BlueButton.ButtonState.NORMAL : HPH_BlueButton.ButtonState.ERROR );

		return err_code == 0;
	}

	private void showBlueButtonErrorMessage() {
		String msg;
		switch (getMode()) {
			case BOL:
				msg = getString(R.string.ci_search_bol_error);
				break;

			case SHIPPING_BILL:
				msg = getString(R.string.ci_search_sb_error);
				break;

			// UNDEFINED shares the container number message; the default branch is not reached
			// with the current enum values.
			case UNDEFINED:
			case CONTAINER_NUMBER:
				msg = getString(R.string.ci_search_cntr_no_error);
				break;

			default:
				msg = "";
				break;
		}

		blue_button.setErrorState(true, msg);
	}

	/**
	 * Sending the user input search criteria MAKE SURE { @see #isSearchFormValid()} is TRUE
	 */
	private void sendSearchRequest() {
		// Validation also paints the error states, so an empty field shows its errors here and
		// nothing is sent.
		if ( !isSearchFormValid() ) {
			return;
		}

		// Hides any "not exist" message left from the previous search before a new one starts.
		tv_search_not_exist.setVisibility(View.GONE);
		String criteria_text = input_search_criteria.getText();
		HPH_WebserviceData request_data = new HPH_WebserviceData();
		switch (getMode()) {
			case CONTAINER_NUMBER:
				// The id travels with the request and comes back in the response. The switch in
				// onSearchResponse dispatches on it, so 330, 331 and 332 must match the cases
				// there.
				request_data.id = 330;
				request_data.url = HPH_Appconfig.url_container_inquiry_cntr_no_search;
				request_data.request_json = HPH_WebserviceManager
					.getJSONObject_containerInquiryContainerNumberSearch(criteria_text);
				break;
			case BOL:
				request_data.id = 331;
				request_data.url = HPH_Appconfig.url_container_inquiry_bol_search;
				request_data.request_json = HPH_WebserviceManager
					.getJSONObject_containerInquiryBolSearch(criteria_text);
				break;
			case SHIPPING_BILL:
				request_data.id = 332;
				request_data.url = HPH_Appconfig.url_container_inquiry_ship_bill_search;
				request_data.request_json = HPH_WebserviceManager
					.getJSONObject_containerInquiryShipBillSearch(criteria_text);
				break;
			case UNDEFINED:
			default:
				break;
		}

		// When getMode() returns UNDEFINED, no case sets the url, so the request is dropped before
		// the button enters its loading state.
		if ( TextUtils.isEmpty(request_data.url) ) {
			Log.e(TAG, "sendSearchRequest(): cannot get a valid web service url");
			return;
		}

		blue_button.setLoading(true);
		HPH_WebserviceManager.manager().hph_request_other(request_data, getActivity(), onSearchResponse);
	}

	private HPH_WebserviceInterface onSearchResponse = new HPH_WebserviceInterface()
	{
		@Override
		public void hph_response(HPH_WebserviceData result)
		{
			Log.d(TAG, "onSearchResponse(): entry");
			// Loading is cleared before any parsing, so neither a failed nor a malformed response
			// leaves the button spinning.
			blue_button.setLoading(false);

			// Parsing http response
			if ( result.success )
			{
				Log.d(TAG, "onSearchResponse(): success");
				try
				{
					Gson gson = new Gson();
					Type type = new TypeToken<HPH_Response>(){}.getType();

					// The raw JSON string, not the parsed object, is what the detail screen
					// receives in the bundle.
					String jsonStr = result.json.toString();
					HPH_Response response = gson.fromJson(jsonStr, type);

					// A well-formed reply that reports failure shows the server's message, plus
					// the same error states as an empty field.
					if ( response.isSuccess() ) {
						// Home screen
						HPH_Home main = (HPH_Home)getActivity();
						Bundle bundle = new Bundle();
						// An id other than 330 to 332 falls through with no navigation and no
						// message shown.
						switch (result.id) {
							case 330: // CI by cntr no.
								bundle.putSerializable("mode", ContainerInquiryMode.CONTAINER_NUMBER);
								bundle.putSerializable("step", HPH_ContainerInquiryDetail.ContainerInquiryStep.VIEW_CONTAINER_VISIT_HISTORY);
								bundle.putString("jsonStr", jsonStr);
								// All three modes push the same fragment key. Only the bundle
								// differs: container number opens the visit history step, and BOL
								// and shipping bill open the container inquiry step.
								main.pushFragment("30", bundle); // jump to CI detail
								break;
							case 331: // CI by bol
								bundle.putSerializable("mode", ContainerInquiryMode.BOL);
								bundle.putSerializable("step", HPH_ContainerInquiryDetail.ContainerInquiryStep.VIEW_CONTAINER_INQUIRY);
								bundle.putString("jsonStr", jsonStr);
								main.pushFragment("30", bundle); // jump to CI detail
								break;
							case 332: // CI by s bill
								bundle.putSerializable("mode", ContainerInquiryMode.SHIPPING_BILL);
								bundle.putSerializable("step", HPH_ContainerInquiryDetail.ContainerInquiryStep.VIEW_CONTAINER_INQUIRY);
								bundle.putString("jsonStr", jsonStr);
								main.pushFragment("30", bundle); // jump to CI detail
								break;
						}
					} else {
						Log.e(TAG, "onSearchResponse(): error = " + response.getErrorMessage());
						tv_search_not_exist.setText(response.getErrorMessage());

						tv_search_not_exist.setVisibility(View.VISIBLE);
						input_search_criteria.setErrorState(true);
						input_search_criteria.setIconVisible(HPH_TextInputBox.Icon.ERROR, true);
						showBlueButtonErrorMessage();
					}
				}
				catch( Exception e )
				{
					// Parse errors are printed and reported with the connection error dialog; the
					// loading state was already cleared above.
					e.printStackTrace();
					showSimpleDialog( getResources().getString(R.string.connection_error) );
				}
			}
			else
			{
				// Transport failure; the field and button error states are left untouched.
				showSimpleDialog( getResources().getString(R.string.connection_error) );
			}
		}
	};

	/**
	 * Cleaning search criteria and dismissing any error, used when switching tab or radio button
	 */
	private void clearSearchCriteria() {
		input_search_criteria.setText("");
		dismissError();
	}

	/**
	 * Dismiss error if user starts typing in
	 */
	private void dismissError() {
		input_search_criteria.setErrorState(false);
		input_search_criteria.setIconVisible( HPH_TextInputBox.Icon.ERROR, false );
		blue_button.setErrorState(false, "");
		blue_button.setState( HPH_BlueButton.ButtonState.NORMAL );
		tv_search_not_exist.setVisibility(View.GONE);
	}

	private ContainerInquiryMode getMode() {
		// The mode comes from the active tab and the radio states, not from
		// originSelectedContainerInquiryMode. On the BL/S.Bill tab, radio_bol wins if both radios
		// were checked.
		switch (activeTab) {
			case tab_id_container_number:
				return ContainerInquiryMode.CONTAINER_NUMBER;

			case tab_id_bl_or_sb: {
				if (radio_bol.isChecked()) {
					return ContainerInquiryMode.BOL;
				} else if (radio_ship_bill.isChecked()) {
					return ContainerInquiryMode.SHIPPING_BILL;
				} else {
					return ContainerInquiryMode.UNDEFINED;
				}
			}

			default:
				return ContainerInquiryMode.UNDEFINED;
		}
	}
}
