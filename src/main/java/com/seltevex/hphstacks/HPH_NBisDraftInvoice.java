/*
 * Lets the user look up a draft invoice amount by container number, bill of lading or shipping
 * bill plus a paid-through date, and shows the amount the web service returns. onCreateView wires
 * the views once; radio taps, text edits and the blue button all funnel into someInputChanged,
 * which resets the result and button text. The blue button runs sendRequest (validation, then an
 * async call answered in onAmountResponse) while no result is held, and clears the form once one
 * is. The paid-through date comes from a separate picker activity through onActivityResult. The
 * raw picker string in selectedDateStr is what gets sent, while the field only shows a formatted
 * copy.
 */
package com.seltevex.hphstacks;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentTabHost;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.seltevex.hphstacks.entity.response.HPH_Response;
import com.seltevex.hphstacks.entity.response.HPH_Response_NbisPaymentDraftInvoiceCheckData;
import com.seltevex.hphstacks.manager.HPH_Appconfig;
import com.seltevex.hphstacks.manager.HPH_WebserviceInterface;
import com.seltevex.hphstacks.manager.HPH_WebserviceManager;
import com.seltevex.hphstacks.model.HPH_BlueButton;
import com.seltevex.hphstacks.model.HPH_Fragment;
import com.seltevex.hphstacks.model.HPH_RadioButton;
import com.seltevex.hphstacks.model.HPH_TextInputBox;
import com.seltevex.hphstacks.model.HPH_WebserviceData;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class HPH_NBisDraftInvoice extends HPH_Fragment {

    protected static final String TAG = HPH_NBisDraftInvoice.class.getCanonicalName();

    /**
     * Cached root view: onCreateView inflates and wires listeners only while this is null, so a
     * later call returns the same view with its current input and result intact.
     */
    private View v_main = null;

    private HPH_TextInputBox input_search_criteria;
    private HPH_TextInputBox input_paid_through;
    private HPH_RadioButton radio_cntr_no;
    private HPH_RadioButton radio_bol;
    private HPH_RadioButton radio_ship_bill;
    private HPH_BlueButton blue_button;

    private TextView tv_amount;

    /**
     * Request code that onActivityResult matches to recognise the date picker's result.
     */
    private int REQUEST_DATE_PICKER = 200;

    private Activity activity = null;

    /**
     * Non-null only after a successful lookup; it decides whether the blue button calculates or
     * clears, and someInputChanged resets it to null.
     */
    private HPH_Response_NbisPaymentDraftInvoiceCheckData responseData = null;

    /**
     * Last radio passed to setSelectedSearchRadioButton; it starts null, so the first selection
     * always runs the full setup.
     */
    private HPH_RadioButton originSelected = null;

    /**
     * Raw date string returned by the picker and sent in the request; it is passed back to the
     * picker as the preselection and emptied when the search type changes or the form is cleared.
     */
    private String selectedDateStr = "";

    protected FragmentTabHost mTabHost;
    protected TextView title;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate(): entry");

        HPH_Appconfig.setga_screen(getActivity(), "Draft Invoice");
        fragment = this;

        super.onCreate(savedInstanceState);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs on every call, including when the cached view is reused, so the web service manager
        // always has this fragment registered as its callback.
        HPH_WebserviceManager.manager().setcallback(getActivity(), this);
        Log.d(TAG,"onCreateView(): entry");
        if (v_main == null) {
            activity = getActivity();
            v_main = inflater.inflate(R.layout.hph_nbis_draft_invoice, container, false);
            mTabHost = (FragmentTabHost) getActivity().findViewById(android.R.id.tabhost);
            title = (TextView) getActivity().findViewById(R.id.tv_header);
            title.setText(getResources().getString(R.string.nbis_draft_invoice));
            // Must come before the listener setup below, because it assigns every view field used
            // there.
            connectLayout();

            blue_button.setOnClickListener(onClickListener);
            renewBlueButtonText();

            input_search_criteria.getEditText().addTextChangedListener(textWatcher);
            input_paid_through.getEditText().addTextChangedListener(textWatcher);
            input_search_criteria.setTextInputboxListener(textInputboxListener);

            radio_cntr_no.setOnCheckboxClickedListener(onSubViewClickListener);
            radio_bol.setOnCheckboxClickedListener(onSubViewClickListener);
            radio_ship_bill.setOnCheckboxClickedListener(onSubViewClickListener);

            // Container number is the default search type; because originSelected is still null,
            // this also sets the matching label and hint and shows "-" as the amount.
            setSelectedSearchRadioButton(radio_cntr_no);

            input_paid_through.setOnlyOneIconVisible(HPH_TextInputBox.Icon.CUSTOM);
            input_paid_through.setCustomIconDrable(getResources().getDrawable(R.drawable.btn_search));
            // The paid-through box is not typed into: taps on the box go through onClickListener
            // and taps on its inner edit text through onSubViewClickListener, and both open the
            // date picker.
            input_paid_through.setEditable(false);
            input_paid_through.setOnClickListener(onClickListener);
            input_paid_through.getEditText().setOnClickListener(onSubViewClickListener);
            input_paid_through.setTextInputboxListener(textInputboxListener);
            input_paid_through.getIconImageView(HPH_TextInputBox.Icon.DELETE).setClickable(true);

            keyboardDontAdjustLayout();
        }

        return v_main;
    }



    /**
     * Looks up all view fields in the inflated layout and gives each a fixed content description
     * string, including the inner checkbox, text, icon and label views.
     */
    private void connectLayout() {
        input_search_criteria = (HPH_TextInputBox) v_main.findViewById(R.id.input_search_criteria);
        input_paid_through = (HPH_TextInputBox) v_main.findViewById(R.id.input_paid_through);
        radio_cntr_no = (HPH_RadioButton) v_main.findViewById(R.id.radio_cntr_no);
        radio_bol = (HPH_RadioButton) v_main.findViewById(R.id.radio_bol);
        radio_ship_bill = (HPH_RadioButton) v_main.findViewById(R.id.radio_ship_bill);
        blue_button = (HPH_BlueButton) v_main.findViewById(R.id.blue_button);
        tv_amount = (TextView) v_main.findViewById(R.id.tv_amount);

        HPH_Appconfig.setContentDescription(radio_cntr_no.getCheckboxView(), "radio_cntr_no");
        HPH_Appconfig.setContentDescription(radio_bol.getCheckboxView(), "radio_bol");
        HPH_Appconfig.setContentDescription(radio_ship_bill.getCheckboxView(), "radio_ship_bill");
        HPH_Appconfig.setContentDescription(input_search_criteria.getEditText(), "tv_search_criteria");
        HPH_Appconfig.setContentDescription(input_search_criteria.getIconImageView(HPH_TextInputBox.Icon.ERROR), "iv_search_criteria_error");
        HPH_Appconfig.setContentDescription(input_paid_through.getEditText(), "tv_paid_through");
        HPH_Appconfig.setContentDescription(input_paid_through.getIconImageView(HPH_TextInputBox.Icon.ERROR), "iv_paid_through_error");
        HPH_Appconfig.setContentDescription(input_paid_through, "btn_paid_through");
        HPH_Appconfig.setContentDescription(tv_amount, "tv_amount");
        HPH_Appconfig.setContentDescription(blue_button, "blue_button");
        HPH_Appconfig.setContentDescription(blue_button.getText(), "blue_button.tv_btn_name");
        HPH_Appconfig.setContentDescription(blue_button.getErrorText(), "blue_button.tv_err_hint");
    }


    /**
     * Handles taps on inner views, matched by identity rather than id: the three radio checkboxes
     * and the paid-through edit text.
     */
    private View.OnClickListener onSubViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == radio_cntr_no.getCheckboxView()) {
                HPH_Appconfig.setga(HPH_Appconfig.ga_Draft_Invoice, HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_select_container_number);
                setSelectedSearchRadioButton(radio_cntr_no);
            } else if (v == radio_bol.getCheckboxView()) {
                HPH_Appconfig.setga(HPH_Appconfig.ga_Draft_Invoice, HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_select_bill_of_lading);
                setSelectedSearchRadioButton(radio_bol);
            } else if (v == radio_ship_bill.getCheckboxView()) {
                HPH_Appconfig.setga(HPH_Appconfig.ga_Draft_Invoice, HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_select_shipping_bill);
                setSelectedSearchRadioButton(radio_ship_bill);
            } else if (v == input_paid_through.getEditText()) {
                showDatePicker();
            }
        }
    };

    /**
     * Dispatches by view id; the blue button acts as "calculate" while responseData is null and as
     * "clear" once a result is held.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.blue_button: {
                    if (responseData == null) {
                        HPH_Appconfig.setga(HPH_Appconfig.ga_Draft_Invoice, HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_calculate_button);
                        sendRequest();
                    } else {
                        // "Clear fields"
                        HPH_Appconfig.setga(HPH_Appconfig.ga_Draft_Invoice, HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_clear_button);
                        // Passing true makes someInputChanged also empty both inputs and
                        // selectedDateStr, unlike a plain text edit, which passes false.
                        responseData = null;
                        someInputChanged(true);
                    }
                    break;
                }

                case R.id.input_paid_through: {
                    showDatePicker();
                    break;
                }
            }
        }
    };


    /**
     * Any edit to either input invalidates a displayed result: the amount goes back to "-", errors
     * are dismissed and the button returns to "Calculate".
     */
    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            someInputChanged(false);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * The delete icon callback here only records an analytics event.
     */
    private HPH_TextInputBox.TextInputboxListener textInputboxListener = new HPH_TextInputBox.TextInputboxListener() {

        @Override
        public void onDeleteIconClicked(HPH_TextInputBox textInputBox) {
            HPH_Appconfig.setga(HPH_Appconfig.ga_Draft_Invoice, HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_clean_tab);
        }
    };


    /**
     * Button text follows responseData, so it must be refreshed after every change to that field.
     */
    private void renewBlueButtonText() {
        if (responseData == null) {
            // Show "calculate"
            blue_button.setText(getString(R.string.nbis_btn_calculate));
        } else {
            // Show "Clear field"
            blue_button.setText(getString(R.string.nbis_invoice_verification_btn_clear));
        }
    }

    /**
     * Exactly one of the two icons shows: the search icon while the date field is empty, and the
     * delete icon once a date is filled in.
     */
    private void renewPaidThroughDateIcon() {

        boolean empty = TextUtils.isEmpty(input_paid_through.getText());

        // Search icon (custom)
        input_paid_through.setIconVisible(HPH_TextInputBox.Icon.CUSTOM, empty);

        // Clear icon
        input_paid_through.setIconVisible(HPH_TextInputBox.Icon.DELETE, !empty);
    }


    /**
     * Tapping the radio that is already selected returns early, so the entered value and date are
     * not wiped.
     */
    private void setSelectedSearchRadioButton(HPH_RadioButton rb) {
        if (originSelected == rb) {
            // Don't care if already selected it
            return;
        }
        // All three are set, so exactly one radio ends up checked whichever button is passed.
        radio_cntr_no.setChecked(rb == radio_cntr_no);
        radio_bol.setChecked(rb == radio_bol);
        radio_ship_bill.setChecked(rb == radio_ship_bill);

        if (rb == radio_cntr_no) {
            input_search_criteria.setLabel(getString(R.string.nbis_draft_invoice_container_number));
            input_search_criteria.setHint(getString(R.string.nbis_draft_invoice_container_number_hint));

        } else if (rb == radio_bol) {
            input_search_criteria.setLabel(getString(R.string.nbis_draft_invoice_bol));
            input_search_criteria.setHint(getString(R.string.nbis_draft_invoice_bol_hint));

        } else if (rb == radio_ship_bill) {
            input_search_criteria.setLabel(getString(R.string.nbis_draft_invoice_shipping_bill));
            input_search_criteria.setHint(getString(R.string.nbis_draft_invoice_shipping_bill_hint));
        }

        // Recorded before the reset so that a repeated tap on this radio is ignored.
        originSelected = rb;

        // Mark someInput has changed
        someInputChanged(true);
    }

    /**
     * Resets errors, result and amount display; with isSelectRadioButton true it also empties both
     * inputs and the stored date. Button text is refreshed last, after responseData has been
     * nulled.
     */
    private void someInputChanged(boolean isSelectRadioButton) {

        if (isSelectRadioButton) {
            input_search_criteria.setText("");
            input_paid_through.setText("");
            selectedDateStr = "";
        }

        dismissError();

        responseData = null;
        tv_amount.setText("-");

        // Renew paid through date icons
        renewPaidThroughDateIcon();

        // Set Button text to "Calculate"
        renewBlueButtonText();
    }


    /**
     * Validates first and returns without any request when a field is empty. The search text is
     * read once into cntrNo, then moved to the field of the checked radio; for example, with bill
     * of lading checked and text "X", the call gets fieldName "bol", cntrNo "", bol "X" and
     * shipBill "".
     */
    public void sendRequest() {

        String fieldName = "";
        String cntrNo = input_search_criteria.getText();
        String bol = "";
        String shipBill = "";

        // Sends the raw picker string, not the formatted text shown in the field.
        String paidThrough = selectedDateStr;
        if (isFormValid()) {
            // The search text goes into the field matching the selected radio button
            if (radio_cntr_no.isChecked()) {

                fieldName = "cntr_no";
            } else if (radio_bol.isChecked()) {

                fieldName = "bol";
                bol = cntrNo;
                cntrNo = "";
            } else if (radio_ship_bill.isChecked()) {

                fieldName = "ship_bill";
                shipBill = cntrNo;
                cntrNo = "";
            } else {
                // With no radio checked, fieldName stays empty and every search value is sent
                // empty.
                cntrNo = "";
            }
        } else {
            return;
        }

        HPH_WebserviceData data = new HPH_WebserviceData();
        data.url = HPH_Appconfig.url_nbis_draft_invoice_check;
        data.request_json = HPH_WebserviceManager.getJSONObject_nBisPaymentDraftInvoiceCheckRequest(fieldName, cntrNo, bol, shipBill, paidThrough);
        // The call is asynchronous; its result arrives in onAmountResponse, not here.
        HPH_WebserviceManager.manager().hph_request_other(data, getActivity(), onAmountResponse);

    }

    /**
     * Separates transport failure (webserviceData.success false, which shows a connection error
     * dialog) from a service-level failure in the parsed body. Gson needs the TypeToken to keep
     * the generic data type when parsing.
     */
    private HPH_WebserviceInterface onAmountResponse = new HPH_WebserviceInterface() {
        @Override
        public void hph_response(HPH_WebserviceData webserviceData) {
            Log.d(TAG, "onAmountResponse(): entry");

            if (webserviceData.success) {
                Log.d(TAG, "onAmountResponse(): success");
                try {
                    String json = webserviceData.json.toString();

                    // Convert to response
                    HPH_Response<HPH_Response_NbisPaymentDraftInvoiceCheckData> response = new Gson().fromJson(json, new TypeToken<HPH_Response<HPH_Response_NbisPaymentDraftInvoiceCheckData>>() {
                    }.getType());

                    if (response != null && response.isSuccess()) {

                        // Holding the data switches the next blue-button tap to "clear".
                        responseData = response.getData();

                        // Render response view
                        tv_amount.setText(response.getData().invoice_amount);

                    } else if (response != null) {
                        // deal error
                        input_search_criteria.setErrorState(true);
                        // A rejected lookup marks both inputs as errors and shows the server's
                        // message on the button, since the response does not say which input was
                        // wrong.
                        input_paid_through.setErrorState(true);
                        blue_button.setErrorState(true, response.getErrorMessage());
                    } else {

                        Log.e(TAG, "onAmountResponse(): response is null");
                    }
                } catch (Exception e) {
                    // A parse failure is only printed; responseData and the amount display stay as
                    // they were.
                    e.printStackTrace();
                }
            } else {
                showSimpleDialog(getResources().getString(R.string.connection_error));
            }
            // Runs on every path, so the button reads "Clear" only when a successful response has
            // set responseData.
            renewBlueButtonText();
        }
    };


    /**
     * Counts empty fields (0 to 2) and flags each one with its own error icon and state. The count
     * is put into the button's error text; for example, both fields empty gives errorCount 2 for
     * btn_n_error. The paid-through check uses the displayed text, not selectedDateStr.
     */
    private boolean isFormValid() {
        int errorCount = 0;

        // Validate search criteria
        String search_criteria = input_search_criteria.getText();
        boolean isEmpty = TextUtils.isEmpty(search_criteria);
        if (isEmpty) {
            errorCount++;
        }
        input_search_criteria.setIconVisible(HPH_TextInputBox.Icon.ERROR, isEmpty);
        input_search_criteria.setErrorState(isEmpty);

        // Validate paid through
        String paidThrough = input_paid_through.getText();
        isEmpty = TextUtils.isEmpty(paidThrough);
        if (isEmpty) {
            errorCount++;
        }
        input_paid_through.setIconVisible(HPH_TextInputBox.Icon.ERROR, isEmpty);
        input_paid_through.setErrorState(isEmpty);

        // Mark as error
        if (errorCount > 0) {
            blue_button.setErrorState(true, String.format(getString(R.string.btn_n_error), errorCount));
        } else {
            blue_button.setErrorState(false, "");
        }


        // Show normal if has no error
        blue_button.setState(errorCount == 0 ? HPH_BlueButton.ButtonState.NORMAL : HPH_BlueButton.ButtonState.ERROR);

        // Returns whether the form is valid
        return (errorCount == 0);
    }


    /**
     * Undoes every error marking isFormValid can set, on both inputs and the button.
     */
    private void dismissError() {
        // Search criteria
        input_search_criteria.setIconVisible(HPH_TextInputBox.Icon.ERROR, false);
        input_search_criteria.setErrorState(false);

        // Paid through
        input_paid_through.setIconVisible(HPH_TextInputBox.Icon.ERROR, false);
        input_paid_through.setErrorState(false);
        blue_button.setErrorState(false, "");

        blue_button.setState(HPH_BlueButton.ButtonState.NORMAL);
    }

    /**
     * Opens the picker activity with its title, description and analytics names, and passes the
     * current selectedDateStr so an earlier choice can be preselected.
     */
    private void showDatePicker() {

        Log.d(TAG, "showDatePicker(): show date picker");
        HPH_Appconfig.setga(HPH_Appconfig.ga_Draft_Invoice, HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_date_picker_textfield);
        Intent intent = new Intent(getActivity(),
                HPH_DatePicker.class);

        // Set arguments

        Bundle bundle = new Bundle();
        bundle.putString("title", getString(R.string.nbis_draft_invoice_paid_through));
        bundle.putString("desc", getString(R.string.nbis_draft_invoice_paid_through_calendar_desc));
        bundle.putString("selectedDate", selectedDateStr);

        bundle.putString("ga_screen", "Paid Through Date Picker");
        bundle.putString("ga_category", HPH_Appconfig.ga_Paid_Through_Date_Picker);
        bundle.putString("ga_label_blue_button", HPH_Appconfig.ga_label_next_button);

        intent.putExtras(bundle);

        // The result comes back to onActivityResult under REQUEST_DATE_PICKER.
        startActivityForResult(intent, REQUEST_DATE_PICKER);
    }

    /**
     * Acts only on the date picker's RESULT_OK carrying a "selectedDate" extra; a cancelled picker
     * leaves the stored date and field unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult(): entry. requestCode = " + requestCode + "; resultCode = " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_DATE_PICKER) {
            Log.d(TAG, "onActivityResult(): date picker");
            if (resultCode == Activity.RESULT_OK) {
                if (data.hasExtra("selectedDate")) {
                    selectedDateStr = data.getStringExtra("selectedDate");

                    // The raw string is parsed by getApptDate and shown as "dd MMM yyyy" in the
                    // app locale, while selectedDateStr keeps the raw form for the request.
                    Date selectedDate = HPH_Appconfig.getApptDate(selectedDateStr);
                    DateFormat dateformat = new SimpleDateFormat("dd MMM yyyy", HPH_Appconfig.getAppLocale());

                    input_paid_through.setText(dateformat.format(selectedDate));
                }
            }
        }
    }

}
