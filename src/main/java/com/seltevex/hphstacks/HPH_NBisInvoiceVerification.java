/*
 * Looks up the amount of an invoice whose number the user types, by calling a web service. The
 * blue button has two modes chosen by responseData. While it is null the button searches: it
 * validates the input, then sends a request. Once a result is held the button clears: it drops the
 * result, empties the input and resets the amount to "-". Any edit to the input also drops the
 * result and clears error marks, so the button goes back to search. The response callback either
 * fills tv_amount, flags the input and button with the server's error message, or shows a
 * connection error dialog.
 */
package com.seltevex.hphstacks;

import android.app.Activity;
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
import com.seltevex.hphstacks.entity.response.HPH_Response_NbisFinalInvoiceVerificationCheckData;
import com.seltevex.hphstacks.manager.HPH_Appconfig;
import com.seltevex.hphstacks.manager.HPH_WebserviceInterface;
import com.seltevex.hphstacks.manager.HPH_WebserviceManager;
import com.seltevex.hphstacks.model.HPH_BlueButton;
import com.seltevex.hphstacks.model.HPH_Fragment;
import com.seltevex.hphstacks.model.HPH_TextInputBox;
import com.seltevex.hphstacks.model.HPH_WebserviceData;

public class HPH_NBisInvoiceVerification extends HPH_Fragment
{
    protected static final String TAG = HPH_NBisInvoiceVerification.class.getName();
    protected FragmentTabHost mTabHost;
    protected TextView title;

    /**
     * Inflated only while null; later view creations reuse this tree, and init wires it again each
     * time.
     */
    private View v_main = null;

    // View
    public HPH_TextInputBox input_search_criteria;
    private HPH_BlueButton blue_button;
    private TextView tv_amount;

    // Model
    private Activity activity = null;

    // Data
    private HPH_Response_NbisFinalInvoiceVerificationCheckData responseData = null;

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        HPH_Appconfig.setga_screen(getActivity(), "Invoice Verification");
        this.fragment=this;
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Registers this fragment with the shared manager; the lookup reply itself goes to
        // onAmountResponse, which sendRequest passes along.
        HPH_WebserviceManager.manager().setcallback(getActivity(),this);

        if(v_main == null)
        {
            activity = getActivity();
            v_main = inflater.inflate(R.layout.hph_nbis_invoice_verification, container, false);

            // GET FRAGMENT TAB HOST
            mTabHost = (FragmentTabHost) getActivity().findViewById(android.R.id.tabhost);
            //change title
            title = (TextView)getActivity().findViewById(R.id.tv_header);
            //end change title

            //change the title
            title.setText(getResources().getString(R.string.nbis_invoice_verification));
        }

        // Connect and init
        connectLayout();
        // Sets the button label from responseData and attaches the click, text and delete-icon
        // listeners.
        init();

        // Prevent keyboard adjust level
        keyboardDontAdjustLayout();

        return v_main;
    }

    /**
     * This method is used to connect all layout components
     */
    private void connectLayout()
    {
        // Connect layout components/views
        input_search_criteria = (HPH_TextInputBox)v_main.findViewById(R.id.input_search_criteria);
        blue_button = (HPH_BlueButton)v_main.findViewById(R.id.blue_button);
        tv_amount = (TextView)v_main.findViewById(R.id.tv_amount);

        // AUTOTEST ::
        HPH_Appconfig.setContentDescription(tv_amount, "tv_amount");

        HPH_Appconfig.setContentDescription(input_search_criteria.getEditText(), "et_invoice_number");
        HPH_Appconfig.setContentDescription(input_search_criteria.getIconImageView(HPH_TextInputBox.Icon.ERROR), "iv_invoice_number_error");
        HPH_Appconfig.setContentDescription(input_search_criteria.getIconImageView(HPH_TextInputBox.Icon.DELETE), "iv_invoice_number_clear");
        HPH_Appconfig.setContentDescription(blue_button, "btn_submit");
        HPH_Appconfig.setContentDescription(blue_button.getText(), "btn_submit.text");
        HPH_Appconfig.setContentDescription(blue_button.getErrorText(), "btn_submit.error_text");
    }

    /**
     * This method is used init the page
     */
    private void init()
    {
        Log.d(TAG, "init(): entry");

        // Set before the listeners are attached, so a reused view shows clear mode if a result is
        // still held.
        renewBlueButtonText();
        blue_button.setOnClickListener(onClickListener);
        // Any edit through this EditText invalidates the shown result; see textWatcher.
        input_search_criteria.getEditText().addTextChangedListener(textWatcher);
        input_search_criteria.setTextInputboxListener(textInputboxListener);

        Log.d(TAG, "init(): exit");
    }

    /**
     * This method is used to renew BlueButton text
     */
    private void renewBlueButtonText()
    {
        // responseData is the only mode switch: null means search, non-null means clear.
        if(responseData == null)
        {
            // Search mode
            blue_button.setText(getString(R.string.nbis_invoice_verification_btn_search));
        }
        else
        {
            // Clear mode
            blue_button.setText(getString(R.string.nbis_invoice_verification_btn_clear));
        }
    }

    /**
     * This method is used to send request to the server for get invoice amount
     */
    public void sendRequest()
    {
        // Read before validation; isFormValid reads the same text again for its empty check.
        String invoiceNumber = input_search_criteria.getText();
        // isFormValid also paints the error marks, so pressing search with an empty box shows the
        // error and sends nothing.
        if(!isFormValid())
            return;

        HPH_WebserviceData data = new HPH_WebserviceData();
        data.url = HPH_Appconfig.url_nbis_invoice_verification_check;
        data.request_json = HPH_WebserviceManager.getJSONObject_nbisFinalInvoiceVerificationCheck(invoiceNumber);

        // No spinner or lock is used here; the reply arrives later in onAmountResponse.
        HPH_WebserviceManager.manager().hph_request_other(data, getActivity(), onAmountResponse);
    }

    /**
     * This method is used to validate if the search criteria is not empty
     * @return boolean: true means the form is valid, false means invalid
     */
    private boolean isFormValid()
    {
        // errorCount tallies failed checks; there is only the empty check, so it is 0 or 1.
        // Example: empty input gives errorCount 1, so the error icon and input error state are
        // shown, the button gets btn_n_error formatted with 1 and the ERROR state, and false is
        // returned.
        boolean valid = false;
        int errorCount = 0;

        // Check input criteria is empty
        if(TextUtils.isEmpty(input_search_criteria.getText()))
        {
            errorCount ++;
        }

        input_search_criteria.setIconVisible(HPH_TextInputBox.Icon.ERROR, errorCount > 0 ? true : false);
        input_search_criteria.setErrorState(errorCount > 0 ? true : false);

        // Blue button view
        if(errorCount > 0)
        {
            blue_button.setErrorState(true, String.format(getString(R.string.btn_n_error), errorCount));
        }
        else
        {
            blue_button.setErrorState(false, "");
        }
        // The button state follows errorCount, matching the error text set just above.
        blue_button.setState(errorCount == 0 ? HPH_BlueButton.ButtonState.NORMAL : HPH_BlueButton.ButtonState.ERROR);

        if(errorCount == 0)
            valid = true;

        return valid;
    }

    /**
     * This method is used to dismiss error display
     */
    private void dismissError()
    {
        // Dismiss error display in input boxes
        input_search_criteria.setIconVisible(HPH_TextInputBox.Icon.ERROR, false);
        // Reverts exactly the marks that isFormValid or a server error set on the input box.
        input_search_criteria.setErrorState(false);

        // Dismiss blue button error display
        blue_button.setErrorState(false, "");
        // Resets both the button's error text and its state, since isFormValid sets them
        // separately.
        blue_button.setState(HPH_BlueButton.ButtonState.NORMAL);
    }

    //Listener - OnClickListener
    private View.OnClickListener onClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // Only the blue button is handled; clicks from any other view using this listener are
            // ignored.
            if(view.getId() == R.id.blue_button)
            {
                // A null result means the press is a search; otherwise it clears the last result.
                if(responseData == null)
                {
                    HPH_Appconfig.setga(HPH_Appconfig.ga_Invoice_Verification, HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_search_button);
                    sendRequest();
                }
                else
                {
                    HPH_Appconfig.setga(HPH_Appconfig.ga_Invoice_Verification, HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_clear_button);
                    // Nulling the result first makes renewBlueButtonText at the end switch the
                    // label back to search.
                    responseData = null;
                    input_search_criteria.setText("");
                    // "-" is the placeholder for no amount.
                    tv_amount.setText("-");
                    renewBlueButtonText();
                }
            }
        }
    };

    //Listener - TextInputboxListener
    private HPH_TextInputBox.TextInputboxListener textInputboxListener = new HPH_TextInputBox.TextInputboxListener()
    {
        @Override
        public void onDeleteIconClicked(HPH_TextInputBox searchBar)
        {
            // clear button tap
            HPH_Appconfig.setga(HPH_Appconfig.ga_Invoice_Verification, HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_clean_tab);
        }
    };

    //Listener - TextWatcher
    private TextWatcher textWatcher = new TextWatcher()
    {
        public void afterTextChanged(Editable s) {}
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        // Fires on every change to the input text. It drops the result and error marks but leaves
        // tv_amount as it is until the next successful search or a clear.
        public void onTextChanged(CharSequence charSeq, int start, int before, int count)
        {
            // Reset response data
            responseData = null;

            // Dismiss error display
            dismissError();

            // Change blue button text depend on search response
            renewBlueButtonText();
        }
    };

    //Interface - HPH_WebserviceInterface
    private HPH_WebserviceInterface onAmountResponse = new HPH_WebserviceInterface()
    {
        @Override
        public void hph_response(HPH_WebserviceData data)
        {
            Log.d(TAG, "onAmountResponse(): entry");

            // data.success is the transport result; response.isSuccess() is the server's own flag
            // inside the JSON.
            if(data.success)
            {
                Log.d(TAG, "onAmountResponse(): success");

                try
                {
                    String json = data.json.toString();
                    Gson gson = new Gson();
                    // The TypeToken subclass keeps the generic argument, so Gson can fill the
                    // wrapper's data with the invoice check type.
                    HPH_Response<HPH_Response_NbisFinalInvoiceVerificationCheckData> response = gson.fromJson(json, new TypeToken<HPH_Response<HPH_Response_NbisFinalInvoiceVerificationCheckData>>(){}.getType());
                    if (response != null && response.isSuccess())
                    {
                        // response data
                        responseData = response.getData();
                        // Storing responseData here makes the renewBlueButtonText call at the end
                        // switch the button to clear mode.
                        tv_amount.setText(response.getData().invoice_amount);
                    }
                    else
                    {
                        // Searches only start while responseData is null, so on a server error it
                        // stays null and the button stays in search mode, showing the server's
                        // message.
                        if(response != null)
                        {
                            // Show error on both boxes
                            input_search_criteria.setErrorState(true);
                            blue_button.setErrorState(true, response.getErrorMessage());
                        }
                        else
                        {
                            Log.e(TAG, "onAmountResponse(): response is null");
                        }
                    }
                }
                catch (Exception e)
                {
                    // Parse errors are only logged; the label is still renewed below.
                    e.printStackTrace();
                }
            }
            else
            {
                // responseData is left untouched on network failure.
                showSimpleDialog(getResources().getString(R.string.connection_error));
            }

            // Renew blue button text depend on search response
            renewBlueButtonText();
        }
    };
}
