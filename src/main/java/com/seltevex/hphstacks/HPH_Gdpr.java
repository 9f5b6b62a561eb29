/*
 * Shows the terms-of-use screen that a user must accept, either while registering or when the
 * terms have changed for an existing user. onCreateFlow reads the mode, business index and
 * language from the intent and wires the views. The profile response handler then fills the
 * per-business arrays, builds the language list and calls reloadGdpr, which requests the content
 * for the chosen language code. The content response loads the HTML into the WebView, sizes it and
 * keeps its last-update stamp. Ticking the checkbox enables the confirm button, whose click stores
 * that stamp and either continues registration or finishes with RESULT_OK.
 */
package com.seltevex.hphstacks;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.seltevex.hphstacks.entity.response.HPH_Response;
import com.seltevex.hphstacks.entity.response.HPH_ResponseCmdGdprData;
import com.seltevex.hphstacks.manager.HPH_Appconfig;
import com.seltevex.hphstacks.manager.HPH_WebserviceInterface;
import com.seltevex.hphstacks.manager.HPH_WebserviceManager;
import com.seltevex.hphstacks.model.HPH_BlueButton;
import com.seltevex.hphstacks.model.HPH_WebserviceData;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Relies on inherited fields such as bu_type, arr_bu_code, the service prefix arrays and the
 * language arrays, which the profile handler below fills before any content request can index
 * them.
 */
public class HPH_Gdpr extends HPH_Registration {

    private final String TAG = getClass().getSimpleName();
    private View header;
    private LinearLayout ll_aboveWebView;
    private LinearLayout ll_belowWebView;
    private LinearLayout ll_checkbox;
    private TextView header_title, tv_instruction, tv_privacy;
    private Button btn_back;
    private WebView wv_gdpr;
    private HPH_BlueButton blue_button;
    private CheckBox cb_accept_gdpr;
    /**
     * Holds the bus array of the latest profile response, from which the selected business's
     * supported languages are read.
     */
    private JSONArray responseBusArray = null;
    /**
     * Defaults to true when the extra is missing; true lets back work and makes the confirm button
     * continue registration, false finishes the screen with a result instead.
     */
    private boolean isNewUser = true;
    /**
     * Index into arr_language_code, not a code; -1 shows the generic language label when the
     * picker collapses.
     */
    private int gdpr_language = 0;//preserve gdpr language from registration
    /**
     * Stays empty until a content response succeeds, and the confirm click does nothing while it
     * is empty.
     */
    private String gdprlastUpdate = "";

    //on check accept gdpr listener
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (buttonView.getId() == R.id.cb_accept_gdpr) {
                HPH_Appconfig.setga(getGaCate(), HPH_Appconfig.ga_action_touch, cb_accept_gdpr.isChecked() ? HPH_Appconfig.ga_label_accept_button : HPH_Appconfig.ga_label_unaccept_button);
                // The button is enabled only while the box is ticked, so the programmatic untick
                // after a language change disables it again.
                blue_button.setState(cb_accept_gdpr.isChecked() ? HPH_BlueButton.ButtonState.NORMAL : HPH_BlueButton.ButtonState.DISABLE);
            }
        }
    };

    //on get gdpr response listener; to be called when gdpr webservice response received
    public HPH_WebserviceInterface onGdprResponse = new HPH_WebserviceInterface() {
        @Override
        public void hph_response(HPH_WebserviceData wsData) {
            Log.d(TAG, "onGDPRResponse(): entry");
            // A failed transport leaves gdprlastUpdate and the WebView unchanged, so confirming
            // stays blocked until a later load succeeds.
            if (wsData.success) {
                Log.d(TAG, "onGDPRResponse(): success");
                try {
                    String jsonString = wsData.json.toString();
                    Gson gson = new Gson();
                    // The TypeToken keeps the generic argument so Gson builds the data as
                    // HPH_ResponseCmdGdprData, which the cast below depends on.
                    HPH_Response gdprGson = gson.fromJson(jsonString, new TypeToken<HPH_Response<HPH_ResponseCmdGdprData>>() {
                    }.getType());
                    // A parsed reply that reports failure shows the server's own error message.
                    // A reply that could not be read shows the connection error.
                    if (gdprGson != null && gdprGson.isSuccess() && gdprGson.getData() != null) {
                        HPH_ResponseCmdGdprData gdprData = (HPH_ResponseCmdGdprData) gdprGson.getData();
                        HPH_Appconfig.setBuPrivacyPolicyUrl(HPH_Gdpr.this, gdprData.getPrivacyPolicyUrl());
                        // A reply without a gdpr object throws here and ends in the catch with the
                        // connection error, leaving the stamp unset.
                        gdprlastUpdate = gdprData.getGdpr().getLastUpdate();
                        String html = gdprData.getGdpr().getContent();
                        //load and show gdpr content on webview
                        wv_gdpr.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
                        // Resizing happens after each load, so a reload from the language picker
                        // recomputes the height as well.
                        reloadWebViewHeight();
                    } else if (gdprGson != null) {
                        String errorMessage = gdprGson.getErrorMessage();
                        showMessageDialog(errorMessage);
                    } else {
                        Log.e(TAG, "onGDPRResponse(): Cannot create response object");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showMessageDialog(getString(R.string.connection_error));
                }
            } else {
                showMessageDialog(getString(R.string.connection_error));
            }
        }
    };

    //the onclick listener
    private OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.blue_button) {
                //record GA event
                HPH_Appconfig.setga(getGaCate(), HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_confirm_gdpr_button);
                // Guards against confirming before any content has loaded, even when the box is
                // ticked.
                if (!TextUtils.isEmpty(gdprlastUpdate)) {
                    //keep las accepted gdpr to sharedprefs
                    SharedPreferences.Editor sp_editor = HPH_Appconfig.getSp(HPH_Gdpr.this).edit();
                    // The key is built from the business code and business index, so each business
                    // keeps its own accepted stamp.
                    sp_editor.putString(HPH_Appconfig.getGdprLastAcceptedKey(arr_bu_code, bu_type), gdprlastUpdate);
                    // commit writes synchronously, so the stamp is saved before registration
                    // continues or the activity finishes.
                    sp_editor.commit();
                    if (isNewUser) {//if new user proceed registration
                        simpleRegistrationFlow();
                    } else {//if old use finish oactivity and continue on previos task
                        // Returning users leave with RESULT_OK, then the blocked calls are resumed
                        // after finish is requested.
                        setResult(Activity.RESULT_OK);
                        HPH_Gdpr.this.finish();
                        HPH_Appconfig.resumeBlockedApi();
                    }
                }
            }
        }
    };

    @Override
    public void onResume() {
        // Re-registers this activity as the webservice callback each time it returns to the front,
        // before the parent's resume runs.
        HPH_WebserviceManager.manager().setcallback(this, this);
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate(): entry");
        super.onCreate(savedInstanceState);
        // The inherited activity field is what the content request passes to the webservice
        // manager.
        activity = this;
    }


    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreateFlow() {
        HPH_WebserviceManager.manager().setcallback(this, this);
        setContentView(R.layout.hph_gdpr);

        //retrieve data passed into activity from previous activity (registration activity)
        try {
            // When there are no extras getExtras returns null and the catch keeps the defaults:
            // new-user mode, language index 0 and bu_type -1. Missing keys take the default given
            // in each call, and bu_type -1 makes the profile handler look up the stored business.
            business_type = getIntent().getExtras().getInt("business_type", -1);
            // Sets both the inherited language and the local index; the local one can later be
            // replaced by the returning-user lookup or the picker.
            gdpr_language = language = getIntent().getExtras().getInt("language", 0);
            bu_type = getIntent().getExtras().getInt("bu_type", -1);
            mBu = getIntent().getExtras().getString("mBu", "");
            mlanguage = getIntent().getExtras().getString("mlanguage", "");
            isNewUser = getIntent().getExtras().getBoolean("isNewUser", true);
            Log.d(TAG, "onCreate(): business_type = " + business_type);
            Log.d(TAG, "onCreate(): language = " + language);
            Log.d(TAG, "onCreate(): bu_type = " + bu_type);
            Log.d(TAG, "onCreate(): mBu = " + mBu);
            Log.d(TAG, "onCreate(): mlanguage = " + mlanguage);
            Log.d(TAG, "onCreate(): isNewUser = " + isNewUser);
        } catch (Exception e) {
            e.printStackTrace();
        }
        HPH_Appconfig.setga_screen(this, "GDPR");
        //connect gui components with this class
        connectLayout();

        // Title and instruction text both switch between the new-user and updated-terms wording.
        header_title.setText(getString(isNewUser ? R.string.terms_of_use_2 : R.string.terms_of_use_update));
        // The header back button is hidden in both modes.
        btn_back.setVisibility(View.GONE);

        //gdpr instruction text label
        tv_instruction.setText(getString(isNewUser ? R.string.gdpr_new : R.string.gdpr_update));
        //accept gdpr checkbox
        cb_accept_gdpr.setOnCheckedChangeListener(onCheckedChangeListener);
        // The listener is attached first, but setChecked only calls it when the state actually
        // changes.
        cb_accept_gdpr.setChecked(false);
        blue_button.setText(getString(R.string.tas_confirm));
        blue_button.setOnClickListener(onClickListener);
        //gdpr confirm button at bottom
         blue_button.setState(HPH_BlueButton.ButtonState.DISABLE);

          //on click listener to show privacy policy on click of text privacy policy at bottom
        tv_privacy.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_privacy.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                HPH_Appconfig.setga(HPH_Appconfig.ga_App_Information, HPH_Appconfig.ga_action_touch, "Privacy Policy");
                // The URL is read from display preferences at click time, so it reflects whatever
                // was stored last, including the one saved by a content response.
                final String url = HPH_Appconfig.getDisplayPreferences(v.getContext(), HPH_Appconfig.bu_privacy_policy_key);
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        });

        //wevbiew setting to fit html content into webview
        try {
            // JavaScript is needed for the padding script injected when a page finishes.
            wv_gdpr.getSettings().setJavaScriptEnabled(true);
            wv_gdpr.getSettings().setLoadWithOverviewMode(true);
            wv_gdpr.getSettings().setUseWideViewPort(true);
            wv_gdpr.getSettings().setBuiltInZoomControls(false);
            // A scale of 1 together with overview mode and a wide viewport starts the page zoomed
            // out to fit the view's width.
            wv_gdpr.setInitialScale(1);
            wv_gdpr.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    // Runs after every page load, adding 10px of left and right padding to the
                    // body of the loaded HTML.
                    wv_gdpr.loadUrl("javascript:(function(){ " +
                            "document.body.style.paddingLeft = '10px'; " +
                            "document.body.style.paddingRight = '10px'; " +
                            "})();");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        updateRegistrationBU();

        // Attaches content-description identifiers to the main views and the button text.
        HPH_Appconfig.setContentDescription(findViewById(R.id.view_gdpr), "view_gdpr");
        HPH_Appconfig.setContentDescription(header_title, "tv_gdpr_title");
        HPH_Appconfig.setContentDescription(tv_instruction, "tv_gdpr_desc");
        HPH_Appconfig.setContentDescription(tv_language, "tv_selected_lang");
        HPH_Appconfig.setContentDescription(wv_gdpr, "wv_content");
        HPH_Appconfig.setContentDescription(cb_accept_gdpr, "cb_accept");
        HPH_Appconfig.setContentDescription(findViewById(R.id.tv_accept_gdpr), "tv_accept");
        HPH_Appconfig.setContentDescription(findViewById(R.id.tv_privacy), "tv_privacy");
        HPH_Appconfig.setContentDescription(blue_button, "btn_submit");
        HPH_Appconfig.setContentDescription(blue_button.getText(), "btn_submit.text");
    }

    //method to resize the gdpr webview to the screen height left by the other components
    private void reloadWebViewHeight() {
        try {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Starts from the full display height; for example 1920px minus a 150px header, 400px
            // above and 300px below gives 1070px, and with 15dp at density 3 (45px) the WebView
            // gets 1025px.
            int height = dm.heightPixels;
            Log.d(TAG, "reloadWebViewHeight(): height = " + height);
            // getHeight reports measured size, so a view that is not yet laid out counts as 0 and
            // the WebView is given more room.
            height -= header.getHeight();//deduct header layout height
            height -= ll_aboveWebView.getHeight();//deduct above gdpr web view height
            height -= ll_belowWebView.getHeight();//deduct bbelow gdpr web view height
            Log.d(TAG, "reloadWebViewHeight(): height after deduction of other components' height = " + height);
            height -= HPH_Appconfig.dpToPx(getBaseContext(), 15);//deduct margin
            Log.d(TAG, "reloadWebViewHeight(): height after deduction of margin = " + height);
            ViewGroup.LayoutParams params = wv_gdpr.getLayoutParams();
            params.height = height;
            wv_gdpr.setLayoutParams(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //connect layout component with this activity class
    private void connectLayout() {
        // Also assigns the inherited language picker views, so it must run before set_language
        // attaches its listener to them.
        header = findViewById(R.id.header);
        ll_aboveWebView = (LinearLayout) findViewById(R.id.ll_aboveWebView);
        ll_belowWebView = (LinearLayout) findViewById(R.id.ll_belowWebView);
        ll_language = (LinearLayout) findViewById(R.id.ll_language);
        ll_language_item = (LinearLayout) findViewById(R.id.ll_language_item);
        im_language = (ImageView) findViewById(R.id.im_language);
        tv_language = (TextView) findViewById(R.id.tv_language);
        header_title = (TextView) findViewById(R.id.tv_header);
        btn_back = (Button) findViewById(R.id.btn_back);
        ll_checkbox = (LinearLayout) findViewById(R.id.ll_checkbox);
        tv_instruction = (TextView) findViewById(R.id.tv_instruction);
        wv_gdpr = (WebView) findViewById(R.id.wv_gdpr);
        cb_accept_gdpr = (CheckBox) findViewById(R.id.cb_accept_gdpr);
        tv_privacy = (TextView) findViewById(R.id.tv_privacy);
        blue_button = (HPH_BlueButton) findViewById(R.id.blue_button);
    }

    //set language array to be shown on language pull down
    @Override
    protected void set_language(JSONArray mArrJSonLanguage) throws JSONException {
        // Both arrays match the JSON length, one language code and display name per index.
        arr_language_name = new String[mArrJSonLanguage.length()];
        arr_language_code = new String[mArrJSonLanguage.length()];

        int i = 0;
        for (i = 0; i < arr_language_code.length; i++) {
            arr_language_code[i] = mArrJSonLanguage.getString(i);
            arr_language_name[i] = HPH_Appconfig.languageCodeToLanguageName(arr_language_code[i]);
        }
        //by default previously selected language shoul be selected
        Log.d(TAG, "set_language(): gdpr_language = " + gdpr_language);

        // For returning users the index becomes the position of the language code stored for this
        // business; for example codes ["en","zh"] with stored "zh" give index 1. If nothing
        // matches, the intent value stays.
        if(!isNewUser) {
            SharedPreferences sp = HPH_Appconfig.getSp(getBaseContext());
            try {
                // An invalid bu_type or missing business codes throw here, the catch leaves the
                // index as it was.
                final String key = arr_bu_code[bu_type] + HPH_Appconfig.postFix_port_language;
                String lang = sp.getString(key, "");
                Log.d(TAG, "set_language(): key = " + key);
                Log.d(TAG, "set_language(): lang = " + lang);
                for (i = 0; i < arr_language_code.length; i++) {
                    if (arr_language_code[i].equals(lang)) {
                        gdpr_language = i;
                        break;
                    }
                }
                Log.d(TAG, "set_language(): finally gdpr_language = " + gdpr_language);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The inherited b_language flag says whether the list is open; each click either collapses
        // it or rebuilds it.
        ll_language.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (b_language) {
                    HPH_Appconfig.setga(getGaCate(), HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_collapse_language_tab);
                    // -1 shows the generic label instead of indexing the name array.
                    if (gdpr_language == -1)
                        tv_language.setText(R.string.language);
                    else
                        tv_language.setText(arr_language_name[gdpr_language]);
                    collapseLanguageField();
                } else {

                    HPH_Appconfig.setga(getGaCate(), HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_expand_language_tab);
                    tv_language.setText(getResources().getString(R.string.language));
                    ll_language.setBackgroundResource(R.color.white);
                    tv_language.setTextColor(getResources().getColor(R.color.reg_text_grey_1));
                    // Rows are rebuilt on every expand and removed again when one is picked, so
                    // the list always reflects the current arrays.
                    for (int i = 0; i < arr_language_name.length; i++) {
                        final View view = inflater.inflate(R.layout.hph_registration_item, null);
                        final TextView tv_item = ((TextView) view.findViewById(R.id.tv_item));
                        tv_item.setText(arr_language_name[i]);

                        try {
                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tv_item.getLayoutParams();
                            // Each row is forced to 50dp, and the content description carries the
                            // language code to tell rows apart.
                            params.height = (int) HPH_Appconfig.dpToPx(getBaseContext(), 50);
                            HPH_Appconfig.setContentDescription(view, String.format("lang_item;%s", arr_language_code[i]));
                            HPH_Appconfig.setContentDescription(tv_item, "tv_text");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Only the row at the current index gets the highlighted background and
                        // white text.
                        if (i == gdpr_language) {
                            view.findViewById(R.id.rl_item).setBackgroundResource(R.drawable.tab_blue_btn);
                            ((TextView) view.findViewById(R.id.tv_item)).setBackgroundResource(R.drawable.tab_blue_btn);
                            ((TextView) view.findViewById(R.id.tv_item)).setTextColor(getResources().getColor(R.color.white_dnm));
                        } else {
                            view.findViewById(R.id.rl_item).setBackgroundResource(R.drawable.tab_btn);
                            ((TextView) view.findViewById(R.id.tv_item)).setBackgroundResource(R.drawable.tab_btn);
                        }
                        // A final copy of the loop index is needed for the row's listener to know
                        // which language it stands for.
                        final int pos = i;
                        view.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v1) {
                                HPH_Appconfig.setga(getGaCate(), HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_collapse_language_tab);
                                // Picking a language changes the index before the content is
                                // requested, so reloadGdpr sends the new code.
                                gdpr_language = pos;
                                select_col(ll_language_item);
                                v1.findViewById(R.id.rl_item).setBackgroundResource(R.drawable.tab_btn);
                                v1.findViewById(R.id.im_item).setVisibility(View.VISIBLE);
                                ((TextView) v1.findViewById(R.id.tv_item)).setBackgroundResource(R.drawable.tab_btn);
                                ((TextView) v1.findViewById(R.id.tv_item)).setTextColor(getResources().getColor(R.color.reg_text_grey_1));
                                tv_language.setText(arr_language_name[pos]);
                                ll_language_item.removeAllViews();
                                im_language.setImageResource(R.drawable.ubi_image_button_down_triangle);
                                b_language = false;
                                tv_language.setTextColor(getResources().getColor(R.color.reg_text_grey_1));
                                // Unticking forces the new content to be accepted again; if it was
                                // ticked the listener also disables the button and logs an
                                // unaccept event.
                                cb_accept_gdpr.setChecked(false);
                                reloadGdpr();
                            }
                        });
                        ll_language_item.addView(view);
                    }
                    tv_language.setTextColor(getResources().getColor(R.color.reg_text_grey_2));
                    im_language.setImageResource(R.drawable.ubi_image_button_down_triangle_light_grey);
                    // Marks the list as open so the next header click takes the collapse branch.
                    b_language = true;
                }
            }
        });
    }

    //method to call get gdpr webservice
    private void callWebserivceGdpr(String langCode) {
        Log.d(TAG, "callWebserivceGdpr(): entry. langCode = " + langCode);
        HPH_WebserviceData services = new HPH_WebserviceData();
        services.url = HPH_Appconfig.url_cms_gdpr;
        services.request_json = HPH_WebserviceManager.getJSONObject_gdpr(langCode);
        services.ignoreVersionCheck = true;
        Log.d(TAG, "callWebserivceGdpr(): bu_type = " + bu_type);
        Log.d(TAG, "callWebserivceGdpr(): arr_bu_service_prefix[bu_type] = " + arr_bu_service_prefix[bu_type]);
        Log.d(TAG, "callWebserivceGdpr(): arr_dev_service_prefix[bu_type] = " + arr_dev_service_prefix[bu_type]);
        // Sends through the selected business's service prefix and dev prefix, so bu_type must
        // already index the arrays filled by the profile handler; the reply goes to
        // onGdprResponse.
        HPH_WebserviceManager.manager().hph_request_other(services, arr_bu_service_prefix[bu_type], arr_dev_service_prefix[bu_type], "", activity, onGdprResponse);
    }

    //method to reload gdpr
    public void reloadGdpr() {
        Log.d(TAG, "reloadGdpr(): entry.");
        // gdpr_language must be a valid index here; an out-of-range value throws before any
        // request is made.
        String langCode = arr_language_code[gdpr_language];
        Log.d(TAG, "reloadGdpr(): langCode = " + langCode);
        callWebserivceGdpr(langCode);
    }

    //to retrieve list of bu; this method overrides parent class method
    @Override
    protected void setOnProfileGetResponse() {
        // Replaces the inherited profile handler so that, beyond reading the businesses, it also
        // sets up the languages and starts the first content request.
        onProfileGetResponse = new HPH_WebserviceInterface() {

            @Override
            public void hph_response(HPH_WebserviceData wsData) {
                // The progress indicator is cancelled first so it closes whether parsing succeeds
                // or throws.
                cancelprogress();
                try {
                    JSONArray businessArray = wsData.json.getJSONObject("data").getJSONArray("bus");
                    arr_bu_name = new String[businessArray.length()];
                    arr_bu_service_prefix = new String[businessArray.length()];
                    arr_dev_service_prefix = new String[businessArray.length()];
                    for (int i = 0; i < businessArray.length(); i++) {
                        arr_bu_name[i] = businessArray.getJSONObject(i).getString("bu_name");
                        arr_bu_service_prefix[i] = businessArray.getJSONObject(i).getString("bu_service_prefix");
                        try {
                            // A business without bu_service_uri falls back to the first dev URL,
                            // while a missing name or prefix fails the whole parse.
                            arr_dev_service_prefix[i] = businessArray.getJSONObject(i).getString("bu_service_uri");
                        } catch (JSONException e) {
                            arr_dev_service_prefix[i] = HPH_Appconfig.url_dev_arr[0];
                        }
                    }

                    arr_bu_code = new String[businessArray.length()];
                    for (int i = 0; i < businessArray.length(); i++) {
                        arr_bu_code[i] = businessArray.getJSONObject(i).getString("bu_code");
                    }

                    // With no business index from the intent, the code stored under bu_key picks
                    // the index; for example stored "B" against codes ["A","B"] gives 1.
                    if (bu_type == -1) {
                        SharedPreferences sp = HPH_Appconfig.getSp(getBaseContext());
                        String arr_bu_name_str = sp.getString(HPH_Appconfig.bu_key, "");
                        for (int i = 0; i < businessArray.length(); i++) {
                            if (arr_bu_code[i].equals(arr_bu_name_str)) {
                                bu_type = i;
                                break;
                            }
                        }
                    }
                    responseBusArray = wsData.json.getJSONObject("data").getJSONArray("bus");
                    // If bu_type is still -1, getJSONObject throws and the catch shows the
                    // connection error instead of loading content.
                    set_language(responseBusArray.getJSONObject(bu_type).getJSONArray("bu_support_languages"));
                    // Labels the picker with the current language, then requests that language's
                    // content.
                    tv_language.setText(arr_language_name[gdpr_language]);
                    reloadGdpr();
                } catch (Exception e) {
                    e.printStackTrace();
                    showMessageDialog(getString(R.string.connection_error));
                }
            }
        };
    }

    //on back pressed
    @Override
    public void onBackPressed() {
        // Returning users cannot leave with back; the only way out is confirming the updated
        // terms.
        if(isNewUser){
            super.onBackPressed();
        }
    }

    //get ga category for action performed
    private String getGaCate(){
        // New and updated-terms screens log their analytics events under separate categories.
        if(isNewUser){
            return HPH_Appconfig.ga_cate_gdpr;
        }else{
            return HPH_Appconfig.ga_cate_gdpr_update;
        }
    }
}
