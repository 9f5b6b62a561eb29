/*
 * Runs the registration screen: it picks a business type, a business unit (BU) and a language,
 * then registers the user for that BU or switches to a BU the device already registered with. At
 * start it asks the server for the BU list, trying each base URL in HPH_Appconfig.url_first_arr in
 * turn until one succeeds, and builds the BU and language pickers from the answer. The submit
 * button first checks GDPR consent for the chosen BU, and then either opens HPH_Gdpr or sends a
 * registration request. A successful registration, or a switch through login and user update,
 * saves per-BU values in SharedPreferences and reads the BU profile. After that a promotion
 * request decides whether HPH_Advert or HPH_Home opens. The pickers, the submit handler and the
 * web-service callbacks all share the selection fields business_type, bu_type, mlanguage and mBu
 * and the parallel BU arrays.
 */
package com.seltevex.hphstacks;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.seltevex.hphstacks.analytics.AnalyticsApplication;
import com.seltevex.hphstacks.entity.response.HPH_Response;
import com.seltevex.hphstacks.entity.response.HPH_ResponseCmdGdprData;
import com.seltevex.hphstacks.manager.HPH_Animation;
import com.seltevex.hphstacks.manager.HPH_Appconfig;
import com.seltevex.hphstacks.manager.HPH_WebserviceInterface;
import com.seltevex.hphstacks.manager.HPH_WebserviceManager;
import com.seltevex.hphstacks.model.HPH_FragmentActivity;
import com.seltevex.hphstacks.model.HPH_WebserviceData;

import java.lang.reflect.Type;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gets web-service results through hph_response, which dispatches on result.id. The BU-list answer
 * goes instead to onProfileGetResponse, and the GDPR answer to onGdprResponse, which are passed
 * explicitly with those requests.
 */
public class HPH_Registration extends HPH_FragmentActivity implements HPH_WebserviceInterface {
    private static final String TAG = "HPH_Registration";
    private Button btn_start;
    private ImageView im_start;
    private TextView tv_registration;
    private TextView tv_registration_text;
    private RelativeLayout rl_start;
    private ScrollView sv_registration;
    private TextView btn_start_tx;
    protected LayoutInflater inflater;
    protected ImageView im_business_type;
    protected ImageView im_language;
    protected ImageView im_bu;
    protected LinearLayout ll_business_type;
    protected LinearLayout ll_business_type_item;
    protected LinearLayout ll_language;
    protected LinearLayout ll_language_item;
    protected LinearLayout ll_bu;
    protected LinearLayout ll_bu_item;
    protected TextView tv_business_type;
    protected TextView tv_language;
    protected TextView tv_bu;
    /**
     * Index into arr_business_type for the chosen business type, where -1 means none chosen. The
     * picker only offers indexes from 1 upward, so 0 is reached only through the "bus_type" extra
     * path, and simpleRegistrationFlow treats 0 as missing.
     */
    protected int business_type = -1;
    /**
     * Index of the chosen language in arr_language_code and arr_language_name. set_language resets
     * it each time a BU's language list is loaded.
     */
    protected int language = 0;
    /**
     * Index of the selected BU into arr_bu_name, arr_bu_code, both prefix arrays and lang_arr. It
     * stays -1 until the BU list arrives, and then it is at least 0.
     */
    protected int bu_type = -1;
    /**
     * The three b_ flags record whether each dropdown is open. A click on the field header expands
     * the list when its flag is false and collapses it when true.
     */
    protected boolean b_business_type = false;
    protected boolean b_language = false;
    protected boolean b_bu;
    /**
     * Language code sent with registration and user update. It becomes the system language when
     * the BU supports it, otherwise the BU's first supported language.
     */
    protected String mlanguage = "en";
    /**
     * Device language narrowed to one of the codes the branches below keep, or "en". set_language
     * compares it with each BU's supported codes to preselect a language.
     */
    private String sysLanguage = "";
    private RelativeLayout btn_registration_go;
    private TextView et_business_type_alert;
    /**
     * The arr_bu_ and arr_dev_ arrays are parallel and all indexed by bu_type. They are filled
     * together from the same "bus" JSON array, so they always have equal length.
     */
    protected String[] arr_business_type;
    protected String[] arr_language_name;
    protected String[] arr_language_code;
    protected String[] arr_bu_name;
    protected String[] arr_bu_service_prefix;
    protected String[] arr_dev_service_prefix;
    protected String[] arr_bu_code;
    /**
     * Code of the selected BU, kept equal to arr_bu_code[bu_type] at each place the selection is
     * made. The user-update branch uses it to key the per-BU preferences.
     */
    protected String mBu = "";
    /**
     * Position in HPH_Appconfig.url_first_arr of the base URL used for the BU-list request. It
     * advances by one on each failed attempt.
     */
    private int first_arr_index = 0;
    /**
     * The raw "bus" array from the BU-list response. Each element supplies "bu_support_languages"
     * for the language picker and "bu_gdpr" for the submit button.
     */
    private JSONArray lang_arr = null;
    /**
     * Message shown in a dialog once the profile read finishes. It comes from the registration
     * response, or from the switch-success text when an already registered BU is chosen.
     */
    private String registration_msg = "";
    /**
     * Values taken from the launching intent's extras. They preselect a BU by code and a business
     * type, and they keep these defaults when no extras are present.
     */
    private String bundle_port = "";
    private String bundle_lang = "";
    private int bundle_bus_type = -1;
    /**
     * True only when the chosen BU already has a stored user id and is also the BU stored as
     * current. In that case the profile-read branch goes straight to the promotion request without
     * the message dialog.
     */
    boolean isRegisteredAndUnchanged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The callback is registered before super.onCreate, so a web-service result delivered
        // during base-class setup already reaches this activity.
        activity = this;
        HPH_WebserviceManager.manager().setcallback(this, this);
        super.onCreate(savedInstanceState);
        // Must run before onCreateFlow, because onCreateFlow calls updateRegistrationBU, which
        // passes onProfileGetResponse to the request. Without this order a null callback would be
        // handed over.
        setOnProfileGetResponse();
        // Full-screen window flags hide the status bar for this screen.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        inflater = getLayoutInflater();
        onCreateFlow();
    }

    @Override
    public void onResume() {
        // Set callback so this activity receives web-service events
        HPH_WebserviceManager.manager().setcallback(this, this);
        super.onResume();
    }

    /**
     * Builds the form, wires the three pickers and the submit button, plays the intro animation,
     * and finally requests the BU list. Subclasses can replace this whole flow because it is
     * protected and called from onCreate.
     */
    protected void onCreateFlow() {
        setContentView(R.layout.hph_new_registrationview);
        // getExtras() is null when the activity starts without extras. The resulting exception is
        // swallowed, and the three bundle fields keep "", "" and -1.
        try {
            bundle_port = getIntent().getExtras().getString("port", "");
            bundle_lang = getIntent().getExtras().getString("lang", "");
            bundle_bus_type = getIntent().getExtras().getInt("bus_type", -1);
            Log.d("switch_bu_check", "HPH_Registration : onCreate() : bundle_port = " + bundle_port);
            Log.d("switch_bu_check", "HPH_Registration : onCreate() : bundle_lang = " + bundle_lang);
            Log.d("switch_bu_check", "HPH_Registration : onCreate() : bundle_bus_type = " + bundle_bus_type);
        } catch (Exception e) {
        }
        HPH_Appconfig.setga_screen(HPH_Registration.this, "Registration");
        HPH_WebserviceManager.manager().setcallback(this, this);

        // Entry 0 of this array is never offered in the picker, whose loop starts at 1. It only
        // appears as a label when business_type is preselected or restored as 0.
        arr_business_type = getResources().getStringArray(R.array.registration_business_type);
        sv_registration = (ScrollView) findViewById(R.id.sv_registration);
        et_business_type_alert = (TextView) findViewById(R.id.et_business_type_alert);
        ll_bu = (LinearLayout) findViewById(R.id.ll_bu_selection);
        ll_bu_item = (LinearLayout) findViewById(R.id.ll_bu_selection_item);
        ll_business_type = (LinearLayout) findViewById(R.id.ll_business_type);
        ll_business_type_item = (LinearLayout) findViewById(R.id.ll_business_type_item);
        ll_language = (LinearLayout) findViewById(R.id.ll_language);
        ll_language_item = (LinearLayout) findViewById(R.id.ll_language_item);
        im_bu = (ImageView) findViewById(R.id.im_bu_selection);
        im_language = (ImageView) findViewById(R.id.im_language);
        im_business_type = (ImageView) findViewById(R.id.im_business_type);
        tv_bu = (TextView) findViewById(R.id.tv_bu_selection);
        tv_language = (TextView) findViewById(R.id.tv_language);
        tv_business_type = (TextView) findViewById(R.id.tv_business_type);
        // The business type of the "bus_type" extra (a switch from HPH_MyProfile) comes preselected.
        if (bundle_bus_type > 0) {
            business_type = bundle_bus_type;
            tv_business_type.setText(arr_business_type[business_type]);
        }
        btn_registration_go = (RelativeLayout) findViewById(R.id.btn_registration_go);
        // Toggles the business-type dropdown. Opening inflates one row per entry from index 1,
        // highlights the current choice and scrolls the field into view. Closing removes the rows
        // and restores the header text.
        ll_business_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HPH_Appconfig.setga(HPH_Appconfig.ga_Registration,
                        HPH_Appconfig.ga_action_touch, "Select who you are");
                if (b_business_type) {
                    ll_business_type_item.removeAllViews();
                    tv_business_type.setTextColor(getResources().getColor(R.color.reg_text_grey_1));
                    im_business_type.setImageResource(R.drawable.ubi_image_button_down_triangle);
                    b_business_type = false;
                    // With nothing chosen, the header keeps the prompt set when the list was
                    // opened. Otherwise the chosen entry's name is put back.
                    if (business_type == -1) {
                        ll_business_type.setBackgroundResource(R.color.white);
                    } else {
                        tv_business_type.setText(arr_business_type[business_type]);
                    }
                    tv_business_type.setTextColor(getResources().getColor(R.color.reg_text_grey_1));
                } else {
                    // While the list is open, the header shows the prompt and the "choose a type"
                    // alert is hidden.
                    tv_business_type.setText(R.string.who_you_are);
                    ll_business_type.setBackgroundResource(R.color.white);
                    tv_business_type.setTextColor(getResources().getColor(R.color.reg_text_grey_1));
                    et_business_type_alert.setVisibility(View.GONE);
                    // Starts at 1, so entry 0 is never offered. For an array of four entries, rows
                    // are built for indexes 1, 2 and 3.
                    for (int i = 1; i < arr_business_type.length; i++) {
                        final View view = inflater.inflate(R.layout.hph_registration_item, null);
                        final TextView tv_item = (TextView) view.findViewById(R.id.tv_item);
                        tv_item.setText(arr_business_type[i]);
                        try {
                            HPH_Appconfig.setContentDescription(view,
                                    String.format("business_type_item;%s",
                                            arr_business_type[i]));
                            HPH_Appconfig.setContentDescription(tv_item,
                                    "tv_text");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Marks the row of the current choice with the blue tab background and
                        // white text. All other rows get the plain tab style.
                        if (i == business_type) {
                            // reg => reg
                            view.findViewById(R.id.rl_item).setBackgroundResource(
                                    R.drawable.tab_blue_btn);
                            ((TextView) view.findViewById(R.id.tv_item))
                                    .setBackgroundResource(R.drawable.tab_blue_btn);
                            ((TextView) view.findViewById(R.id.tv_item)).setTextColor(getResources()
                                    .getColor(R.color.white_dnm));
                        } else {
                            // reg => all
                            view.findViewById(R.id.rl_item).setBackgroundResource(R.drawable.tab_btn);
                            ((TextView) view.findViewById(R.id.tv_item))
                                    .setBackgroundResource(R.drawable.tab_btn);
                        }
                        // Copies the loop index into a final local, because the anonymous listener
                        // cannot capture the changing loop variable.
                        final int m = i;
                        view.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Stores the choice first so that checkEssentials sees it. The go
                                // button appears once a business type, a language and a BU are all
                                // set.
                                business_type = m;
                                checkEssentials(btn_registration_go);
                                // all => white
                                select_col(ll_business_type_item);
                                // all => tab
                                v.findViewById(R.id.rl_item).setBackgroundResource(R.drawable.tab_btn);
                                // select_col hid every row's check mark. This line shows it again
                                // on the tapped row only, just before the whole list is removed
                                // anyway.
                                v.findViewById(R.id.im_item).setVisibility(View.VISIBLE);
                                ((TextView) v.findViewById(R.id.tv_item))
                                        .setBackgroundResource(R.drawable.tab_btn);
                                ((TextView) v.findViewById(R.id.tv_item)).setTextColor(getResources()
                                        .getColor(R.color.reg_text_grey_1));
                                tv_business_type.setText(arr_business_type[business_type]);
                                HPH_Appconfig.setga(HPH_Appconfig.ga_Registration, HPH_Appconfig.ga_action_touch, arr_business_type[business_type]);
                                // Choosing a row also closes the dropdown, so b_business_type is
                                // reset to match.
                                ll_business_type_item.removeAllViews();
                                im_business_type.setImageResource(R.drawable.ubi_image_button_down_triangle);
                                b_business_type = false;
                                tv_business_type.setTextColor(getResources().getColor(R.color.reg_text_grey_1));
                            }
                        });
                        ll_business_type_item.addView(view);
                    }

                    // The scroll is posted 50 ms later instead of running at once. It then runs
                    // after this click handler returns, when the rows added above can already be
                    // part of the layout, and it brings the opened field to the top of the
                    // ScrollView.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sv_registration.smoothScrollTo(0, ll_business_type.getTop());
                        }
                    }, 50);
                    tv_business_type.setTextColor(getResources().getColor(R.color.reg_text_grey_2));
                    im_business_type
                            .setImageResource(R.drawable.ubi_image_button_down_triangle_light_grey);
                    b_business_type = true;
                }
            }
        });
        // Any device language other than the codes kept below becomes "en". For example, a device
        // set to "de" gives sysLanguage "en", and set_language then picks "en" only if the BU
        // lists it.
        sysLanguage = Locale.getDefault().getLanguage();
        if (sysLanguage.equals("es")) {
            sysLanguage = "es";
        } else if (sysLanguage.equals("ca")) {
            sysLanguage = "ca";
        } else if (sysLanguage.equals("th")) {
            sysLanguage = "th";
        } else if (sysLanguage.equals("sw")) {
            sysLanguage = "sw";
        } else if (sysLanguage.equals("ar")) {
            sysLanguage = "ar";
        } else if (sysLanguage.equals("hi")) {
            sysLanguage = "hi";
        } else if (sysLanguage.equals("ur")) {
            sysLanguage = "ur";
        } else if (sysLanguage.equals("sv")) {
            sysLanguage = "sv";
        } else if (sysLanguage.equals("en_GB")) {
            sysLanguage = "en_GB";
        } else {
            sysLanguage = "en";
        }
        // Puts the language field into its collapsed look with no rows. The click listener for it
        // is added later by set_language, once a BU's languages are known.
        if (true) {
            {
                ll_language.setBackgroundResource(R.color.white);
                tv_language.setTextColor(getResources().getColor(R.color.reg_text_grey_1));
                ll_language_item.removeAllViews();
                im_language.setImageResource(R.drawable.ubi_image_button_down_triangle);
            }

        }

        // Decides between the GDPR check and direct registration. GDPR applies only when the
        // selected BU's "bu_gdpr" is 1 and the app-wide flag HPH_Appconfig.gdprEnabled is also
        // set.
        btn_registration_go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean gdprEnabled = false;
                try {
                    // Throws before the BU list has loaded, when lang_arr is null, or while
                    // bu_type is -1. The catch then leaves gdprEnabled false, so registration goes
                    // ahead without the consent check.
                    JSONObject bu = lang_arr.getJSONObject(bu_type);
                    int bu_gdpr = bu.getInt("bu_gdpr");
                    if (bu_gdpr == 1) {
                        gdprEnabled = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                gdprEnabled = gdprEnabled && HPH_Appconfig.gdprEnabled;

                if (gdprEnabled) {
                    // The answer arrives in onGdprResponse, which either opens the GDPR screen or
                    // continues with simpleRegistrationFlow itself. No progress dialog is shown
                    // for this request.
                    callWebserivceGdpr(mlanguage);
                } else {
                    HPH_Appconfig.setga(HPH_Appconfig.ga_Registration,
                            HPH_Appconfig.ga_action_touch, "Start Registration");
                    simpleRegistrationFlow();
                }
            }
        });

        rl_start = (RelativeLayout) findViewById(R.id.rl_start);
        im_start = (ImageView) findViewById(R.id.im_start);
        tv_registration = (TextView) findViewById(R.id.tv_registration);
        tv_registration_text = (TextView) findViewById(R.id.tv_registration_text);
        btn_start = (Button) findViewById(R.id.btn_start);
        HPH_Appconfig.setContentDescription(tv_registration,
                "tv_heading");
        HPH_Appconfig.setContentDescription(tv_registration_text,
                "tv_desc");
        btn_start_tx = (TextView) findViewById(R.id.btn_start_tx);
        // Lets the user skip the intro. The transition it runs is the same one the zoom animation
        // runs when it ends.
        btn_start.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                HPH_Animation.fade_out(rl_start, 500);
                HPH_Animation.show_down(sv_registration, HPH_Registration.this);
            }
        });

        // Only swaps the pressed and released colours of the go button. Returning false leaves the
        // event unconsumed, so the click listener above still fires.
        btn_registration_go.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    btn_registration_go.setBackgroundResource(R.drawable.pressed_button_background);
                    btn_start_tx.setTextColor(getResources().getColor(R.color.highlight_blue));
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    btn_registration_go.setBackgroundResource(R.color.highlight_blue);
                    btn_start_tx.setTextColor(getResources().getColor(R.color.white_dnm));
                }
                return false;
            }
        });

        // The intro icon zooms for 1000 ms and then the intro fades out while the form slides in.
        // So the form appears even when btn_start is never tapped.
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_in);
        animation.setDuration(1000);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                HPH_Animation.fade_out(rl_start, 500);
                HPH_Animation.show_down(sv_registration, HPH_Registration.this);
            }
        });
        im_start.startAnimation(animation);

        // Starts the BU-list request. Until onProfileGetResponse handles it, the BU field has no
        // click listener and no language list exists.
        updateRegistrationBU();

        // Fixed content-description tags let the shown values and the submit button be found by
        // their tags.
        HPH_Appconfig.setContentDescription(findViewById(R.id.view_simple_registration),
                "view_simple_registration");
        HPH_Appconfig.setContentDescription(tv_bu,
                "tv_selected_bu");
        HPH_Appconfig.setContentDescription(tv_language,
                "tv_selected_lang");
        HPH_Appconfig.setContentDescription(tv_business_type,
                "tv_selected_business_type");
        HPH_Appconfig.setContentDescription(btn_registration_go,
                "btn_submit");
        HPH_Appconfig.setContentDescription(btn_start_tx,
                "btn_submit.text");
    }

    /**
     * Submits the registration, unless the business type is missing or the chosen BU already has a
     * user id on this device. In that second case isBuRegistered switches to that BU instead, and
     * no registration request is sent.
     */
    protected void simpleRegistrationFlow() {
        int goNext = 0;
        boolean proceed = false;
        Log.v("switch_bu_check", "HPH_Registration : submit btn");
        // Only a business_type of 0 shows the alert. Any other value counts as chosen and moves on
        // to the registered-BU check.
        if (business_type == 0) {
            et_business_type_alert.setVisibility(View.VISIBLE);
        } else {
            goNext++;
        }

        if (goNext != 0) {
            // When this returns true, isBuRegistered has already stored the switch and started a
            // login. The login answer then runs the id_login and id_user_update branches of
            // hph_response.
            boolean isRegistered = isBuRegistered(arr_bu_code[bu_type], arr_bu_name[bu_type]);
            Log.v("switch_bu_check", "HPH_Registration : submit btn : isBuRegistered = " + isRegistered);
            if (isRegistered) {
                Log.v("switch_bu_check", "HPH_Registration : submit btn : return");
                return;
            }
        }

        // Repeats the business-type test to decide whether the registration request is sent.
        if (business_type == 0) {
            et_business_type_alert.setVisibility(View.VISIBLE);
        } else {
            proceed = true;
        }
        if (proceed) {
            HPH_WebserviceData wbs_d = new HPH_WebserviceData();
            wbs_d.id = HPH_Appconfig.id_registration;
            wbs_d.url = HPH_Appconfig.url_registration;
            wbs_d.param.clear();
            // The parameter order is business type, the constant "1", then the language code. The
            // receiving side reads them by position.
            wbs_d.param.add(business_type + "");
            wbs_d.param.add("1");
            wbs_d.param.add(mlanguage);

            // The request goes to the selected BU's own service and dev prefixes. Its answer
            // reaches the id_registration branch of hph_response, which cancels the progress
            // dialog shown next.
            HPH_WebserviceManager.manager().hph_request(wbs_d, arr_bu_service_prefix[bu_type], arr_dev_service_prefix[bu_type]);
            showprogress();
        }
    }

    /**
     * Shows the view only when a business type, a language and a BU are all set. It never hides
     * the view again, so once shown, the go button stays visible.
     */
    private void checkEssentials(View view) {
        if (business_type == -1) {
            return;
        }
        if (mlanguage == "") {
            return;
        }
        if (bu_type == -1) {
            return;
        }
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Clears the open language rows and resets the arrow and colour. A BU change calls it so that
     * rows built from the previous BU's languages disappear.
     */
    protected void collapseLanguageField() {
        ll_language_item.removeAllViews();
        im_language.setImageResource(R.drawable.ubi_image_button_down_triangle);
        b_language = false;
        tv_language.setTextColor(getResources().getColor(R.color.reg_text_grey_1));
    }

    /**
     * Asks for the BU list. The answer always goes to onProfileGetResponse, which calls this
     * method again with the next base URL after a failure.
     */
    protected void updateRegistrationBU() {
        HPH_WebserviceData data = new HPH_WebserviceData();
        data.id = HPH_Appconfig.id_profile_get;
        data.url = HPH_Appconfig.url_profile_get;

        // Only an HPH_Gdpr instance sets ignoreVersionCheck on this request.
        if (isGdpr()) {
            data.ignoreVersionCheck = true;
        }

        data.request_json = HPH_WebserviceManager.getJSONObject_myProfileGet(HPH_Appconfig.getVersionNo());
        // In dev builds without keepProEnv, the list is requested from the first url_first_arr
        // entry with the "/resources_seltevex" path. Both branches deliver the answer to
        // onProfileGetResponse.
        if (HPH_Appconfig.isDev && !HPH_Appconfig.keepProEnv) {
            HPH_WebserviceManager.manager().hph_request_other(data, HPH_Appconfig.url_first_arr[0], "/resources_seltevex", "", activity, onProfileGetResponse);
        } else {
            HPH_WebserviceManager.manager().hph_request_other(data, "", activity, onProfileGetResponse);
        }
    }

    /**
     * Reads the profile of the given BU code. The answer comes back through the activity callback
     * to the id_profile_read branch of hph_response, which then leads on to the promotion request.
     */
    private void updateRegistrationBU(String buChanged) {
        HPH_WebserviceData data = new HPH_WebserviceData();
        data.id = HPH_Appconfig.id_profile_read;
        data.url = HPH_Appconfig.url_profile_read;
        data.request_json = HPH_WebserviceManager.getJSONObject_myProfileRead(buChanged);
        HPH_WebserviceManager.manager().hph_request_other(data);
    }

    /**
     * Returns true when a user id is stored for buChanged, meaning the key buChanged +
     * postFix_port_userId holds a value other than "-1". In that case it also sets the switch
     * message and calls updateUnchnageBu, which switches to that BU and logs in. For example, if
     * "ABC"+postFix holds "42" and bu_key holds "XYZ", it returns true and sets
     * isRegisteredAndUnchanged to false. Any exception returns false and leaves
     * isRegisteredAndUnchanged unchanged.
     */
    private boolean isBuRegistered(String buChanged, String buChangedNameEnglish) {
        try {
            SharedPreferences sp = HPH_Appconfig.getSp(HPH_Registration.this);
            String buChangedUserId = sp.getString(buChanged + HPH_Appconfig.postFix_port_userId, "-1");
            // Defaults to buChanged, so with no current BU stored, the chosen BU counts as
            // unchanged.
            String currentBu = sp.getString(HPH_Appconfig.bu_key, buChanged);
            Log.v("switch_bu_check", "HPH_Registration : isBuRegistered() : buChanged = " + buChanged);
            Log.v("switch_bu_check", "HPH_Registration : isBuRegistered() : buChangedUserId = " + buChangedUserId);
            Log.v("switch_bu_check", "HPH_Registration : isBuRegistered() : currentBu = " + currentBu);

            boolean isBuChanged = !(currentBu.equals(buChanged));
            Log.v("switch_bu_check", "HPH_Registration : isBuRegistered() : isBuChanged = " + isBuChanged);

            boolean buRegistered = false;
            if (!buChangedUserId.equals("-1")) {
                Log.v("switch_bu_check", "HPH_Registration : isBuRegistered() : bu registered");
                buRegistered = true;
            }
            Log.v("switch_bu_check", "HPH_Registration : isBuRegistered() : buRegistered = " + buRegistered);

            boolean retValue = false;
            if (buRegistered) {
                registration_msg = getResources().getString(R.string.switchBu_success) + " " + buChangedNameEnglish;
                updateUnchnageBu(buChanged);
                retValue = true;
            }
            // This flag is read later by the id_profile_read branch. When true, that branch skips
            // the message dialog and goes straight to callPromotion.
            isRegisteredAndUnchanged = retValue && !isBuChanged;
            Log.v("switch_bu_check", "HPH_Registration : isBuRegistered() : isRegisteredAndUnchanged = " + isRegisteredAndUnchanged);


            return retValue;
        } catch (Exception e) {
            Log.v("switch_bu_check", "HPH_Registration : isBuRegistered() : Exception = " + e.getMessage());
            return false;
        }
    }

    /**
     * Returns true only when a user id is stored for buChanged and buChanged equals the stored
     * current BU, with the same defaults as isBuRegistered. Unlike isBuRegistered it writes
     * nothing and starts no request, and any exception gives false.
     */
    private boolean isBuUnchnagedAndRegistered(String buChanged) {
        try {
            SharedPreferences sp = HPH_Appconfig.getSp(HPH_Registration.this);
            String buChangedUserId = sp.getString(buChanged + HPH_Appconfig.postFix_port_userId, "-1");
            String currentBu = sp.getString(HPH_Appconfig.bu_key, buChanged);
            Log.v("switch_bu_check", "HPH_Registration : isBuUnchnagedAndRegistered() : buChanged = " + buChanged);
            Log.v("switch_bu_check", "HPH_Registration : isBuUnchnagedAndRegistered() : buChangedUserId = " + buChangedUserId);
            Log.v("switch_bu_check", "HPH_Registration : isBuUnchnagedAndRegistered() : currentBu = " + currentBu);

            boolean isBuChanged = !(currentBu.equals(buChanged));
            Log.v("switch_bu_check", "HPH_Registration : isBuUnchnagedAndRegistered() : isBuChanged = " + isBuChanged);

            boolean buRegistered = false;
            if (!buChangedUserId.equals("-1")) {
                Log.v("switch_bu_check", "HPH_Registration : isBuUnchnagedAndRegistered() : bu registered");
                buRegistered = true;
            }
            Log.v("switch_bu_check", "HPH_Registration : isBuUnchnagedAndRegistered() : buRegistered = " + buRegistered);

            boolean retValue = false;

            if (!isBuChanged && buRegistered) {
                retValue = true;
            }

            return retValue;
        } catch (Exception e) {
            Log.v("switch_bu_check", "HPH_Registration : isBuUnchnagedAndRegistered() : Exception = " + e.getMessage());
            return false;
        }
    }

    /**
     * Makes buChanged the active BU. It sets the web-service URLs, copies that BU's stored user id
     * into the global id key, marks first_key, and saves bu_key. Only after the commit does it
     * start the login.
     */
    private void updateUnchnageBu(String buChanged) {
        try {
            updateBuUrl(buChanged);

            SharedPreferences sp = HPH_Appconfig.getSp(HPH_Registration.this);
            SharedPreferences.Editor editor = sp.edit();
            String buChangedUserId = sp.getString(buChanged + HPH_Appconfig.postFix_port_userId, "-1");
            // The user id comes from the per-BU key written by an earlier successful registration
            // in hph_response.
            editor.putString(HPH_Appconfig.id_key, buChangedUserId);
            editor.putBoolean(HPH_Appconfig.first_key, true);

            editor.putString(HPH_Appconfig.bu_key, buChanged);
            Log.v("switch_bu_check", "HPH_Registration : updateUnchnageBu() : save sp : bu_key = " + buChanged);
            // commit() writes synchronously, so all the values above are stored before
            // getTokenOfRegisteredPort runs.
            editor.commit();

            getTokenOfRegisteredPort();
        } catch (Exception e) {
            Log.v("switch_bu_check", "HPH_Registration : updateRegisteredBu() : Exception = " + e.getMessage());
        }
    }

    /**
     * Finds the first index whose BU code equals buChanged. It points the web-service manager at
     * that BU's prefixes and saves them. With no match, neither the manager nor the preferences
     * change.
     */
    private void updateBuUrl(String buChanged) {
        try {
            SharedPreferences sp = HPH_Appconfig.getSp(HPH_Registration.this);
            SharedPreferences.Editor editor = sp.edit();
            Log.v("switch_bu_check", "HPH_Registration : updateBuUrl() : start matching");
            for (int i = 0; i < arr_bu_code.length; i++) {
                if (arr_bu_code[i].equals(buChanged)) {
                    HPH_WebserviceManager.manager().bu_url = arr_bu_service_prefix[i];
                    HPH_WebserviceManager.manager().dev_url = arr_dev_service_prefix[i];
                    Log.v("switch_bu_check", "HPH_Registration : updateBuUrl() : matched found : bu_url = " + HPH_WebserviceManager.manager().bu_url);
                    Log.v("switch_bu_check", "HPH_Registration : updateBuUrl() : matched found : dev_url = " + HPH_WebserviceManager.manager().dev_url);
                    editor.putString(HPH_Appconfig.bu_service_prefix_key, arr_bu_service_prefix[i]);
                    editor.putString(HPH_Appconfig.dev_service_prefix_key, arr_dev_service_prefix[i]);
                    editor.commit();
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.v("switch_bu_check", "HPH_Registration : updateBuUrl() : Exception = " + e.getMessage());
        }
    }

    /**
     * Logs in with the user id from HPH_Appconfig.getuserid. The answer reaches the id_login
     * branch of hph_response, which stores the token and user hash and then calls updateBuWs.
     */
    private void getTokenOfRegisteredPort() {
        String hash = HPH_Appconfig.getuserid(HPH_Registration.this);
        HPH_WebserviceManager.manager().getlogin(hash, "");
    }

    /**
     * Sends the current business type and language for the logged-in user. The parameters are
     * business type, an empty string, "1" and the language code, in that order. The answer arrives
     * in the id_user_update branch.
     */
    private void updateBuWs() {
        HPH_WebserviceData data = new HPH_WebserviceData();
        data.id = HPH_Appconfig.id_user_update;
        data.url = HPH_Appconfig.url_user_update;
        data.param.clear();
        data.param.add(business_type + "");
        data.param.add("");
        data.param.add("1");
        data.param.add(mlanguage);
        data.request_json = HPH_WebserviceManager.getupdatejson(HPH_Appconfig.getuserid(HPH_Registration.this), data);
        HPH_WebserviceManager.manager().hph_request_other(data);
    }

    /**
     * Asks for a promotion, sending the device id, the platform name and the default display's
     * width and height in pixels. The id_promotion branch then opens either HPH_Advert or
     * HPH_Home.
     */
    private void callPromotion() {
        Log.v("switch_bu_check", "HPH_Registration : updateClicked : callPromotion()");

        Display display = getWindowManager().getDefaultDisplay();
        HPH_WebserviceData prom_d = new HPH_WebserviceData();
        prom_d.url = HPH_Appconfig.url_promotion;
        prom_d.id = HPH_Appconfig.id_promotion;
        prom_d.request_json = HPH_WebserviceManager.getpromotionjson(HPH_Appconfig.getdeviceid(),
                "android", display.getWidth() + "", display.getHeight() + "");
        HPH_WebserviceManager.manager().hph_request_other(prom_d);
    }

    /**
     * Saves the selected BU as current and points the web-service manager at its prefixes.
     * Business types 1 and 2 turn the import/export flag on, and any other type turns it off.
     */
    private void updateBuKeyAndUrlPrefix() {
        SharedPreferences sp = HPH_Appconfig.getSp(HPH_Registration.this);
        SharedPreferences.Editor editor = sp.edit();
        if (business_type == 1 || business_type == 2) {
            editor.putBoolean(HPH_Appconfig.import_export_key, true);
        } else {
            editor.putBoolean(HPH_Appconfig.import_export_key, false);
        }

        editor.putString(HPH_Appconfig.bu_key, arr_bu_code[bu_type]);
        editor.commit();
        Log.v("switch_bu_check", "HPH_Registration : updateBuKeyAndUrlPrefix() : save sp : bu_key = " + arr_bu_code[bu_type]);
        HPH_WebserviceManager.manager().bu_url = arr_bu_service_prefix[bu_type];
        HPH_WebserviceManager.manager().dev_url = arr_dev_service_prefix[bu_type];
    }

    /**
     * Handles every result sent to this activity. An unsuccessful result, or one whose id matches
     * none of the branches, shows the connection-error dialog. The progress dialog is dismissed
     * first in all cases.
     */
    @Override
    public void hph_response(HPH_WebserviceData result) {
        cancelprogress();
        // Registration succeeded at transport level. The body still decides the outcome: a "data"
        // object means the user is registered, and otherwise the "error" message is shown.
        if (result.success && result.id == HPH_Appconfig.id_registration) {
            Log.v("switch_bu_check", "HPH_Registration : hph_response() : id_registration");
            Log.v("hph_request", "hph_request registration response received");
            String title = "";
            // Home screen selection
            Boolean user_id_registered = false;
            try {
                title = result.json.getJSONObject("data").getString("message");
                // Runs before the token and user id are read. If those reads throw, the catch
                // below moves the web-service URLs back to the first configured entries.
                updateBuKeyAndUrlPrefix();
                HPH_WebserviceManager.manager().token = result.json.getJSONObject("data").getString(
                        "token");
                SharedPreferences sp = HPH_Appconfig.getSp(HPH_Registration.this);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString(HPH_Appconfig.id_key, result.json.getJSONObject("data").getString("user_id"));
                // Saving the user id under the BU-specific key is what lets isBuRegistered later
                // recognise this BU as registered and switch to it without a new registration.
                editor.putString(arr_bu_code[bu_type] + HPH_Appconfig.postFix_port_userId, result.json.getJSONObject("data").getString("user_id"));
                Log.v("switch_bu_check", "HPH_Registration : hph_response() : id_registration : " + arr_bu_code[bu_type] + HPH_Appconfig.postFix_port_userId + " = " + result.json.getJSONObject("data").getString("user_id"));
                Log.v("switch_bu_check", "HPH_Registration : hph_response() : id_registration : home_screen_key : " + sp.getString(HPH_Appconfig.home_screen_key, ""));
                editor.putBoolean(HPH_Appconfig.first_key, true);
                // Business types 1 and 2 both set import/export, but only type 1 writes a home
                // screen. For type 2 the global home key is emptied, and its per-BU home key is
                // not written.
                if (business_type == 1 || business_type == 2) {
                    editor.putBoolean(HPH_Appconfig.import_export_key, true);
                    if (business_type == 1) {
                        user_id_registered = true;

                        editor.putString(HPH_Appconfig.home_screen_key, "shipping_information");

                        editor.putString(arr_bu_code[bu_type] + HPH_Appconfig.postFix_port_homeScreen, "shipping_information");
                        Log.v("switch_bu_check", "HPH_Registration : hph_response() : id_registration : " + arr_bu_code[bu_type] + HPH_Appconfig.postFix_port_homeScreen + " = shipping_information");
                    }
                } else {
                    editor.putBoolean(HPH_Appconfig.import_export_key, false);
                }
                if (!user_id_registered) {
                    editor.putString(HPH_Appconfig.home_screen_key, "");
                }
                Log.v("switch_bu_check", "HPH_Registration : hph_response() : id_registration : home_screen_key 2 : " + sp.getString(HPH_Appconfig.home_screen_key, ""));
                // The per-BU business type and language are saved next to the user id, so each BU
                // remembers its own settings.
                editor.putInt(arr_bu_code[bu_type] + HPH_Appconfig.postFix_port_businessType, business_type);
                Log.v("switch_bu_check", "HPH_Registration : hph_response() : id_registration : " + arr_bu_code[bu_type] + HPH_Appconfig.postFix_port_businessType + " = " + business_type);
                editor.putString(HPH_Appconfig.app_language_key, mlanguage);
                editor.putString(arr_bu_code[bu_type] + HPH_Appconfig.postFix_port_language, mlanguage);
                Log.v("switch_bu_check", "HPH_Registration : hph_response() : id_registration : " + arr_bu_code[bu_type] + HPH_Appconfig.postFix_port_language + " = " + mlanguage);
                editor.putBoolean(HPH_Appconfig.simple_register_done_key, true);
                editor.putString(HPH_Appconfig.bu_service_prefix_key, arr_bu_service_prefix[bu_type]);
                Log.v("switch_bu_check", "HPH_Registration : hph_response() : id_registration : save sp : bu_service_prefix_key = " + arr_bu_service_prefix[bu_type]);
                editor.putString(HPH_Appconfig.dev_service_prefix_key, arr_dev_service_prefix[bu_type]);
                Log.v("switch_bu_check", "HPH_Registration : hph_response() : id_registration : save sp : dev_service_prefix_key = " + arr_dev_service_prefix[bu_type]);
                editor.commit();

                // Reads the new BU's profile. Its answer goes to the id_profile_read branch, which
                // shows registration_msg and then calls callPromotion.
                updateRegistrationBU(arr_bu_code[bu_type]);

                registration_msg = title;
            } catch (JSONException e) {
                e.printStackTrace();
                try {
                    // On a missing "data" field the manager goes back to the first configured URLs
                    // before the server's error message is read. If "error" is also missing, the
                    // dialog below shows an empty message.
                    HPH_WebserviceManager.manager().bu_url = HPH_Appconfig.url_first_arr[0];
                    HPH_WebserviceManager.manager().dev_url = HPH_Appconfig.url_dev_arr[0];
                    title = result.json.getJSONObject("error").getString("message");
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                try {
                    new AlertDialog.Builder(HPH_Registration.this)
                            .setMessage(title)
                            .setPositiveButton(R.string.ok,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                        }
                                    }).show();
                } catch (Exception ex) {
                    Log.v("switch_bu_check", "HPH_Registration : hph_response() : id_registration : show [" + title + "] alert : Exception = " + ex);
                }
            }
        } else if (result.success
                && result.id == HPH_Appconfig.id_promotion) {
            Log.v("switch_bu_check", "HPH_Registration : hph_response() : id_promotion");
            Log.v("HPH_Registration", "hph_request" + result.json.toString());
            try {
                // Needs data.promotion.url to be present. Any exception here, such as a response
                // without a promotion, leads to HPH_Home instead of HPH_Advert.
                String addurl = result.json.getJSONObject("data").getJSONObject("promotion").getString("url");
                // NEW_TASK together with CLEAR_TASK clears the current task, so the next screen
                // starts as the root and registration is no longer on the back stack.
                Intent intent = new Intent(HPH_Registration.this,
                        HPH_Advert.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                Intent intent = new Intent(HPH_Registration.this,
                        HPH_Home.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        } else if (result.success
                && result.id == HPH_Appconfig.id_profile_read) {
            Log.v("switch_bu_check", "HPH_Registration : hph_response() : id_profile_read");
            Log.v("hph_request2", "hph_request_bu2" + result.json.toString());
            try {
                HPH_Appconfig.setDisplayPreferences(HPH_Registration.this, result.json.getJSONObject("data"));
                Log.v("switch_bu_check", "HPH_Registration : hph_response() : id_profile_read : 2");

                SharedPreferences sp = HPH_Appconfig.getSp(HPH_Registration.this);
                SharedPreferences.Editor editor = sp.edit();
                // Stores the BU's short name from the profile before the home-screen selections
                // are applied.
                editor.putString(HPH_Appconfig.bu_short_key, result.json.getJSONObject("data").getString("bu_short_name"));
                editor.commit();

                HPH_Appconfig.updateHomeScreenSelections(result);

                if (isRegisteredAndUnchanged) {
                    // isLaunchedApp is set to false just before the test, so the launch flag
                    // stored on this path is always "0". The same three steps repeat in the two
                    // other paths below.
                    HPH_WebserviceManager.manager().isLaunchedApp = false;
                    String isLaunched_s = "1";
                    if (!HPH_WebserviceManager.manager().isLaunchedApp) {
                        isLaunched_s = "0";
                    }
                    HPH_Appconfig.setDisplayPreferences(AnalyticsApplication.baseContext, HPH_Appconfig.is_launch_app_key, isLaunched_s);
                    callPromotion();
                } else {
                    // With a non-blank message, the promotion request waits until OK is tapped.
                    // The dialog cannot be cancelled, so OK is the only way on. A blank message
                    // goes straight to the promotion request.
                    if (registration_msg.length() >= 0 && !registration_msg.trim().equals("")) {
                        AlertDialog alertDialog = new AlertDialog.Builder(HPH_Registration.this)
                                .setCancelable(false)
                                .setMessage(registration_msg)
                                .setPositiveButton(
                                        R.string.ok,
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                HPH_WebserviceManager.manager().isLaunchedApp = false;
                                                String isLaunched_s = "1";
                                                if (!HPH_WebserviceManager.manager().isLaunchedApp) {
                                                    isLaunched_s = "0";
                                                }
                                                HPH_Appconfig.setDisplayPreferences(AnalyticsApplication.baseContext, HPH_Appconfig.is_launch_app_key, isLaunched_s);
                                                callPromotion();
                                            }
                                        }).create();
                        alertDialog.show();
                        HPH_Appconfig.setContentDescription(alertDialog.getButton(DialogInterface.BUTTON_POSITIVE), "btn_ok");
                    } else {
                        HPH_WebserviceManager.manager().isLaunchedApp = false;
                        String isLaunched_s = "1";
                        if (!HPH_WebserviceManager.manager().isLaunchedApp) {
                            isLaunched_s = "0";
                        }
                        HPH_Appconfig.setDisplayPreferences(AnalyticsApplication.baseContext, HPH_Appconfig.is_launch_app_key, isLaunched_s);
                        callPromotion();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.v("switch_bu_check", "HPH_Registration : hph_response() : id_profile_read : Exception = " + e);
                // If applying the profile fails, the message is still shown, followed by a
                // connection error. No promotion request is sent, so the user stays on this
                // screen.
                new AlertDialog.Builder(HPH_Registration.this)
                        .setCancelable(false)
                        .setMessage(registration_msg)
                        .setPositiveButton(R.string.ok,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {

                                        new AlertDialog.Builder(HPH_Registration.this)
                                                .setMessage(getString(R.string.connection_error))
                                                .setPositiveButton(R.string.ok,
                                                        new DialogInterface.OnClickListener() {

                                                            @Override
                                                            public void onClick(
                                                                    DialogInterface dialog,
                                                                    int which) {
                                                            }
                                                        }).show();
                                    }
                                }).show();
            }
        } else if (result.success && result.id == HPH_Appconfig.id_login) {
            Log.v("switch_bu_check", "HPH_Registration : hph_response() : id_login");
            Log.v("switch_bu_check", "HPH_Registration : hph_response() : id_login : response received");
            try {
                HPH_WebserviceManager.manager().token = result.json.getJSONObject("data").getString("token");
                HPH_Appconfig.setuserhash(this, result.json.getJSONObject("data").getString("user_hash"));
                Log.v("switch_bu_check", "HPH_Registration : hph_response() : id_login : bu_code = " + HPH_Appconfig.getSp(HPH_Registration.this).getString(HPH_Appconfig.bu_key, ""));
                updateBuWs();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (result.success && result.id == HPH_Appconfig.id_user_update) {
            Log.v("switch_bu_check", "HPH_Registration : hph_response() : id_user_update");
            Log.v("switch_bu_check", "HPH_Registration : hph_response() : id_user_update : response received");
            String home_screen = "";
            try {
                String title = result.json.getJSONObject("data").getString("message");
                SharedPreferences sp = HPH_Appconfig.getSp(HPH_Registration.this);
                SharedPreferences.Editor editor = sp.edit();
                if (business_type == 1 || business_type == 2) {
                    editor.putBoolean(HPH_Appconfig.import_export_key, true);
                } else {
                    editor.putBoolean(HPH_Appconfig.import_export_key, false);
                }
                editor.putString(HPH_Appconfig.app_language_key, mlanguage);
                // Keeps the home screen stored earlier for this BU. Only when none is stored and
                // the type is 1 does it become "shipping_information". For type 2, or any other
                // type, an empty value stays empty.
                home_screen = sp.getString(mBu + HPH_Appconfig.postFix_port_homeScreen, "");
                if (home_screen.isEmpty() && (business_type == 1 || business_type == 2)) {
                    if (business_type == 1) {
                        home_screen = "shipping_information";
                        Log.v("switch_bu_check", "HPH_Registration : hph_response() : id_user_update : reset home to 'shipping_information'");
                    }
                }
                Log.v("home_screen_tag", "HPH_Registration : hph_response() : id_user_update : home_screen_key = " + home_screen);
                editor.putString(HPH_Appconfig.home_screen_key, home_screen);
                editor.putString(HPH_Appconfig.bu_key, mBu);
                Log.v("switch_bu_check", "HPH_Registration : hph_response() : id_user_update : save sp : bu_key = " + mBu);

                editor.putString(mBu + HPH_Appconfig.postFix_port_language, mlanguage);
                editor.putString(mBu + HPH_Appconfig.postFix_port_homeScreen, home_screen);
                editor.putInt(mBu + HPH_Appconfig.postFix_port_businessType, business_type);
                Log.v("switch_bu_check", "HPH_Registration : hph_response() : id_user_update : " + mBu + HPH_Appconfig.postFix_port_language + " = " + mlanguage);
                Log.v("switch_bu_check", "HPH_Registration : hph_response() : id_user_update : " + mBu + HPH_Appconfig.postFix_port_homeScreen + " = " + home_screen);
                Log.v("switch_bu_check", "HPH_Registration : hph_response() : id_user_update : " + mBu + HPH_Appconfig.postFix_port_businessType + " = " + business_type);
                editor.commit();

                // The token is read after the commit. If "token" is missing, the preferences are
                // already saved, but the profile read below is not sent.
                HPH_WebserviceManager.manager().token = result.json.getJSONObject("data").getString("token");
                updateRegistrationBU(mBu);

            } catch (JSONException e) {
                e.printStackTrace();
            }


        } else {
            Log.v("switch_bu_check", "HPH_Registration : hph_response() : other web-service : data.id = " + result.id);
            try {
                new AlertDialog.Builder(HPH_Registration.this)
                        .setMessage(getString(R.string.connection_error))
                        .setPositiveButton(R.string.ok,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                    }
                                }).show();
            } catch (Exception e) {
                Log.v("switch_bu_check", "HPH_Registration : hph_response() : other web-service : data.id = " + result.id + " : show alert : Exception = " + e);
            }
        }
    }

    /**
     * Created in setOnProfileGetResponse, which onCreate calls before onCreateFlow. The BU-list
     * request therefore never receives a null callback from onCreate.
     */
    protected HPH_WebserviceInterface onProfileGetResponse;

    protected void setOnProfileGetResponse() {
        onProfileGetResponse = new HPH_WebserviceInterface() {
            @Override
            public void hph_response(HPH_WebserviceData result) {
                // On success, fills the BU arrays from data.bus, preselects a BU and its language,
                // and enables the BU dropdown. On failure, it retries the request with the next
                // base URL, and after the last one it shows a connection error.
                cancelprogress();
                try {
                    if (result.success) {
                        Log.v("switch_bu_check", "HPH_Registration : hph_response() : id_profile_get");
                        Log.v("hph_request2", "hph_request_bu" + result.json.toString());
                        try {
                            JSONArray arr = result.json.getJSONObject("data").getJSONArray("bus");
                            arr_bu_name = new String[arr.length()];
                            arr_bu_service_prefix = new String[arr.length()];
                            arr_dev_service_prefix = new String[arr.length()];
                            for (int i = 0; i < arr.length(); i++) {
                                arr_bu_name[i] = arr.getJSONObject(i).getString("bu_name");
                                arr_bu_service_prefix[i] = arr.getJSONObject(i).getString("bu_service_prefix");
                                try {
                                    // A BU without "bu_service_uri" gets the first dev URL, so
                                    // arr_dev_service_prefix keeps one entry per BU.
                                    arr_dev_service_prefix[i] = arr.getJSONObject(i).getString("bu_service_uri");
                                } catch (JSONException jE) {
                                    arr_dev_service_prefix[i] = HPH_Appconfig.url_dev_arr[0];
                                }
                            }
                            // Codes are filled in a second pass over the same array, at the same
                            // indexes as the names and prefixes.
                            arr_bu_code = new String[arr.length()];
                            for (int i = 0; i < arr.length(); i++) {
                                arr_bu_code[i] = arr.getJSONObject(i).getString("bu_code");
                            }
                            lang_arr = result.json.getJSONObject("data").getJSONArray("bus");
                            // The BU of the "port" extra (a switch from HPH_MyProfile), else the
                            // first BU, is preselected with its languages. An empty "bus" array
                            // throws here, which leaves the BU field without a click listener.
                            bu_type = Math.max(0, java.util.Arrays.asList(arr_bu_code).indexOf(bundle_port));
                            // Throws if the chosen BU has no "bu_support_languages". The outer
                            // catch then skips the click listener and the BU label, so the BU
                            // field stays unset.
                            set_language(lang_arr.getJSONObject(bu_type)
                                    .getJSONArray("bu_support_languages"));
                            Log.d(TAG, "response: HPH_Appconfig.id_profile_get. bu_type = " + bu_type);
                            // Toggles the BU dropdown, in the same way as the business-type field,
                            // with one row per BU. The row of the current BU is highlighted.
                            ll_bu.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    if (b_bu) {
                                        // Every row click sets bu_type to a valid index, so -1 is
                                        // only possible if the list was never loaded. By then this
                                        // listener does not exist yet.
                                        if (bu_type == -1) {
                                            tv_bu.setText(R.string.bu_selection);
                                        } else {
                                            tv_bu.setText(arr_bu_name[bu_type]);
                                        }
                                        im_bu.setImageResource(R.drawable.ubi_image_button_down_triangle);
                                        tv_bu.setTextColor(getResources().getColor(R.color.reg_text_grey_1));
                                        ll_bu_item.removeAllViews();
                                        b_bu = false;
                                    } else {
                                        tv_bu.setText(getResources().getString(
                                                R.string.bu_selection));
                                        im_bu.setImageResource(R.drawable.ubi_image_button_down_triangle_light_grey);
                                        tv_bu.setTextColor(getResources().getColor(R.color.reg_text_grey_2));
                                        for (int j = 0; j < arr_bu_name.length; j++) {
                                            final View view = inflater.inflate(R.layout.hph_registration_item, null);
                                            ((TextView) view.findViewById(R.id.tv_item)).setText(arr_bu_name[j]);
                                            try {
                                                HPH_Appconfig.setContentDescription(view,
                                                        String.format("bu_item;%s;%s",
                                                                arr_bu_code[j],
                                                                arr_bu_name[j]));
                                                HPH_Appconfig.setContentDescription(((TextView) view.findViewById(R.id.tv_item)),
                                                        "tv_text");
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            if (j == bu_type) {
                                                // reg => reg
                                                view.findViewById(R.id.rl_item).setBackgroundResource(
                                                        R.drawable.tab_blue_btn);
                                                ((TextView) view.findViewById(R.id.tv_item))
                                                        .setBackgroundResource(R.drawable.tab_blue_btn);
                                                ((TextView) view.findViewById(R.id.tv_item)).setTextColor(getResources()
                                                        .getColor(R.color.white_dnm));
                                            } else {
                                                // reg => all
                                                view.findViewById(R.id.rl_item).setBackgroundResource(R.drawable.tab_btn);
                                                ((TextView) view.findViewById(R.id.tv_item))
                                                        .setBackgroundResource(R.drawable.tab_btn);
                                            }
                                            // Copies the loop index into a final local for the
                                            // listener, as in the business-type list.
                                            final int m = j;
                                            view.setOnClickListener(new View.OnClickListener() {

                                                @Override
                                                public void onClick(View v) {
                                                    // Only a different BU reloads the language list.
                                                    // set_language then resets mlanguage to the system
                                                    // or first language of the new BU, and
                                                    // collapseLanguageField clears any language rows
                                                    // still open.
                                                    if (m != bu_type) {
                                                        bu_type = m;
                                                        Log.d(TAG, "dropdown item: bu_type changed to j");
                                                        mBu = arr_bu_code[bu_type];
                                                        try {
                                                            set_language(lang_arr.getJSONObject(bu_type)
                                                                    .getJSONArray("bu_support_languages"));
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                        collapseLanguageField();
                                                    }
                                                    // Re-checks whether all three selections are set, so
                                                    // the go button can appear as soon as the last one
                                                    // is made.
                                                    checkEssentials(btn_registration_go);
                                                    select_col(ll_bu_item);
                                                    v.findViewById(R.id.rl_item).setBackgroundResource(
                                                            R.drawable.tab_btn);
                                                    ((TextView) v.findViewById(R.id.tv_item)).setTextColor(getResources()
                                                            .getColor(R.color.white));
                                                    tv_bu.setText(arr_bu_name[bu_type]);
                                                    tv_bu.setTextColor(getResources().getColor(R.color.reg_text_grey_1));
                                                    im_bu.setImageResource(R.drawable.ubi_image_button_down_triangle);
                                                    ll_bu_item.removeAllViews();
                                                    b_bu = false;
                                                }
                                            });
                                            ll_bu_item.addView(view);
                                        }

                                        new Handler()
                                                .postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        sv_registration.smoothScrollTo(0, ll_bu.getTop());
                                                    }
                                                }, 50);
                                        tv_bu.setTextColor(getResources().getColor(R.color.reg_text_grey_2));
                                        im_bu.setImageResource(R.drawable.ubi_image_button_down_triangle_light_grey);
                                        b_bu = true;
                                    }
                                }
                            });
                            // Shows the preselected BU and sets mBu to match it. Without this, mBu
                            // would stay "" until the user tapped a BU row.
                            tv_bu.setText(arr_bu_name[bu_type]);
                            mBu = arr_bu_code[bu_type];
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Log.v("switch_bu_check", "HPH_Registration : hph_response() : id_profile_get (not success)");
                        // Moves to the next base URL. With three URLs configured, the first
                        // failure retries index 1, the second retries index 2, and the third shows
                        // the error dialog, so there are three attempts in all.
                        first_arr_index++;
                        if (first_arr_index < HPH_Appconfig.url_first_arr.length) {
                            // The web-service manager's URLs are switched before
                            // updateRegistrationBU sends the request again.
                            HPH_WebserviceManager.manager().bu_url = HPH_Appconfig.url_first_arr[first_arr_index];
                            HPH_WebserviceManager.manager().dev_url = HPH_Appconfig.url_dev_arr[first_arr_index];
                            updateRegistrationBU();
                        } else {
                            new AlertDialog.Builder(HPH_Registration.this)
                                    .setMessage(getString(R.string.connection_error))
                                    .setPositiveButton(R.string.ok,
                                            new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                }
                                            }).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    // "select_color"
    public void select_col(LinearLayout linear) {
        // Resets every child row to a white background with grey text and hides its check mark.
        // Each child must contain the views rl_item, im_item and tv_item from
        // hph_registration_item, or findViewById returns null and the call throws.
        for (int j = 0; j < linear.getChildCount(); j++) {
            linear.getChildAt(j).findViewById(R.id.rl_item).setBackgroundResource(
                    R.color.white);
            linear.getChildAt(j).findViewById(R.id.im_item)
                    .setVisibility(View.GONE);
            ((TextView) linear.getChildAt(j).findViewById(R.id.tv_item))
                    .setBackgroundResource(R.color.white);
            ((TextView) linear.getChildAt(j).findViewById(R.id.tv_item)).setTextColor(getResources()
                    .getColor(R.color.reg_text_grey_1));
        }
    }

    /**
     * Created on first use and reused after that. Later calls to showprogress show the same dialog
     * again instead of creating a new one.
     */
    private ProgressDialog progress = null;
    private ProgressBar progressBar = null;

    @Override
    public void showprogress() {
        // A single instance means two requests in a row never stack two dialogs. The isShowing
        // check also stops a repeated show.
        if (progress == null) {
            Log.v("day_night_check", "HPH_Registration : showprogress() : SDK_INT >= LOLLIPOP");
            progress = new ProgressDialog(this, R.style.AppCompatAlertDialogStyle);
            progress.setMessage("loading");
        }
        if (progress.isShowing()) {
            return;
        }
        progress.show();
    }

    @Override
    public void cancelprogress() {
        // Safe to call before any progress dialog exists, or after it was dismissed, because both
        // cases just return.
        if (progress == null) {
            return;
        }
        if (!progress.isShowing()) {
            return;
        }
        progress.dismiss();
    }

    /**
     * Fills the language arrays from a BU's supported codes and preselects one. It also replaces
     * the click listener of the language field, so the dropdown always lists the current BU's
     * languages.
     */
    protected void set_language(JSONArray jsonArray) throws JSONException {
        arr_language_name = new String[jsonArray.length()];
        arr_language_code = new String[jsonArray.length()];

        for (int k = 0; k < arr_language_code.length; k++) {
            arr_language_code[k] = jsonArray.getString(k);
            arr_language_name[k] = HPH_Appconfig.languageCodeToLanguageName(arr_language_code[k]);
        }
        // Defaults to the first supported language. An empty array makes this index throw
        // ArrayIndexOutOfBoundsException, which is not a JSONException, before the listener is
        // set.
        tv_language.setText(arr_language_name[0]);
        mlanguage = arr_language_code[0];
        language = 0;
        // Replaces the default when a supported code equals the system language. With codes "en"
        // and "es" and a system language of "es", mlanguage becomes "es" and language becomes 1.
        for (int k = 0; k < arr_language_code.length; k++) {

            if (arr_language_code[k].equals(sysLanguage)) {
                tv_language.setText(arr_language_name[k]);
                mlanguage = arr_language_code[k];

                language = k;
            }
        }
        ll_language.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                HPH_Appconfig.setga(HPH_Appconfig.ga_Registration,
                        HPH_Appconfig.ga_action_touch, "Select Language");
                // Toggles the language dropdown. Closing restores the chosen language's name and
                // then collapses the field through collapseLanguageField.
                if (b_language) {
                    if (language == -1) {
                        tv_language.setText(R.string.language);
                    } else {
                        tv_language.setText(arr_language_name[language]);
                    }
                    collapseLanguageField();
                } else {
                    tv_language.setText(getResources().getString(
                            R.string.language));
                    ll_language.setBackgroundResource(R.color.white);
                    tv_language.setTextColor(getResources().getColor(R.color.reg_text_grey_1));
                    for (int j = 0; j < arr_language_name.length; j++) {
                        final View view = inflater
                                .inflate(R.layout.hph_registration_item, null);
                        final TextView tv_item = (TextView) view.findViewById(R.id.tv_item);
                        tv_item.setText(arr_language_name[j]);

                        try {
                            HPH_Appconfig.setContentDescription(view,
                                    String.format("lang_item;%s",
                                            arr_language_code[j]));
                            HPH_Appconfig.setContentDescription(tv_item,
                                    "tv_text");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The highlight is found by comparing codes with mlanguage, not by the
                        // language index. The row of the current language is marked even after
                        // set_language preselected it from the system language.
                        if (arr_language_code[j].equals(mlanguage)) {
                            // reg => reg
                            view.findViewById(R.id.rl_item).setBackgroundResource(
                                    R.drawable.tab_blue_btn);
                            ((TextView) view.findViewById(R.id.tv_item))
                                    .setBackgroundResource(R.drawable.tab_blue_btn);
                            ((TextView) view.findViewById(R.id.tv_item)).setTextColor(getResources()
                                    .getColor(R.color.white_dnm));
                        } else {
                            // reg => all
                            view.findViewById(R.id.rl_item).setBackgroundResource(R.drawable.tab_btn);
                            ((TextView) view.findViewById(R.id.tv_item))
                                    .setBackgroundResource(R.drawable.tab_btn);
                        }
                        // Copies the loop index into a final local for the listener, as in the
                        // other two lists.
                        final int m = j;
                        view.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // The code and the index are stored together, so mlanguage and
                                // language always point to the same entry.
                                mlanguage = arr_language_code[m];
                                language = m;
                                checkEssentials(btn_registration_go);
                                // all -> white
                                select_col(ll_language_item);
                                // all -> tab
                                v.findViewById(R.id.rl_item).setBackgroundResource(R.drawable.tab_btn);
                                v.findViewById(R.id.im_item).setVisibility(View.VISIBLE);
                                ((TextView) v.findViewById(R.id.tv_item))
                                        .setBackgroundResource(R.drawable.tab_btn);
                                ((TextView) v.findViewById(R.id.tv_item)).setTextColor(getResources()
                                        .getColor(R.color.reg_text_grey_1));
                                tv_language.setText(arr_language_name[m]);
                                HPH_Appconfig.setga(HPH_Appconfig.ga_Registration, HPH_Appconfig.ga_action_touch, arr_language_name[m]);
                                ll_language_item.removeAllViews();
                                im_language.setImageResource(R.drawable.ubi_image_button_down_triangle);
                                b_language = false;
                                tv_language.setTextColor(getResources().getColor(R.color.reg_text_grey_1));
                            }
                        });
                        ll_language_item.addView(view);
                    }

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sv_registration.smoothScrollTo(0, ll_language.getTop());
                        }
                    }, 50);
                    tv_language.setTextColor(getResources().getColor(R.color.reg_text_grey_2));
                    im_language
                            .setImageResource(R.drawable.ubi_image_button_down_triangle_light_grey);
                    b_language = true;
                }
            }
        });
    }

    /**
     * Asks for the GDPR text in the chosen language from the selected BU's prefixes. No id is set,
     * because the answer goes directly to onGdprResponse and not through hph_response.
     */
    private void callWebserivceGdpr(String lang_code) {
        HPH_WebserviceData data = new HPH_WebserviceData();
        data.url = HPH_Appconfig.url_cms_gdpr;

        data.request_json = HPH_WebserviceManager.getJSONObject_gdpr(lang_code);
        HPH_WebserviceManager.manager().hph_request_other(data, arr_bu_service_prefix[bu_type], arr_dev_service_prefix[bu_type], "", activity, onGdprResponse);
    }

    /**
     * Parses the GDPR answer into a typed response with Gson. When the server's lastUpdate is
     * non-empty and differs from the value last accepted for this BU, it opens HPH_Gdpr with the
     * current selections. Otherwise registration continues straight away.
     */
    public HPH_WebserviceInterface onGdprResponse = new HPH_WebserviceInterface() {
        @Override
        public void hph_response(HPH_WebserviceData data) {
            android.util.Log.d(TAG, "onGDPRResponse(): entry");
            if (data.success) {
                android.util.Log.d(TAG, "onGDPRResponse(): success");
                try {
                    String json = data.json.toString();
                    Gson gson = new Gson();
                    Type type = new TypeToken<HPH_Response<HPH_ResponseCmdGdprData>>() {
                    }.getType();
                    HPH_Response<HPH_ResponseCmdGdprData> response = gson.fromJson(json, type);

                    if (response != null && response.isSuccess() && response.getData() != null) {
                        HPH_ResponseCmdGdprData gdpr = response.getData();
                        // A null getGdpr() throws here and shows the connection error, so neither
                        // screen opens.
                        String lastUpdate = gdpr.getGdpr().getLastUpdate();
                        String content = gdpr.getGdpr().getContent();

                        // The stored acceptance is looked up with a key built by
                        // getGdprLastAcceptedKey from the BU codes and the selected index. A BU
                        // with nothing stored reads as "", so any non-empty lastUpdate opens the
                        // GDPR screen.
                        final String localGdpr = HPH_Appconfig.getSp(HPH_Registration.this)
                                .getString(HPH_Appconfig.getGdprLastAcceptedKey(arr_bu_code, bu_type), "");
                        android.util.Log.d(TAG, "onGDPRResponse(): lastUpdate = " + lastUpdate);
                        android.util.Log.d(TAG, "onGDPRResponse(): localGdprString = " + localGdpr);
                        android.util.Log.d(TAG, "onGDPRResponse(): content = " + content);

                        if (!TextUtils.isEmpty(lastUpdate) && !localGdpr.equals(lastUpdate)) {
                            // The bundle carries every selection, so HPH_Gdpr has what it needs to
                            // finish the registration after consent. isNewUser is always true from
                            // this screen.
                            Bundle bundle = new Bundle();
                            bundle.putInt("business_type", business_type);
                            bundle.putInt("language", language);
                            bundle.putInt("bu_type", bu_type);
                            bundle.putString("mBu", mBu);
                            bundle.putString("mlanguage", mlanguage);
                            bundle.putBoolean("isNewUser", true);

                            // CLEAR_TASK with NEW_TASK removes this screen from the task. Coming
                            // back after consent therefore depends entirely on the extras passed
                            // above.
                            Intent intent = new Intent(HPH_Registration.this, HPH_Gdpr.class)
                                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        } else {
                            HPH_Appconfig.setga(HPH_Appconfig.ga_Registration,
                                    HPH_Appconfig.ga_action_touch, "Start Registration");
                            // The stored acceptance equals the current lastUpdate, or the server
                            // sent no date, so no consent is needed and the normal submit runs.
                            simpleRegistrationFlow();
                        }

                    } else if (response != null) {
                        // A response that parsed but did not succeed shows the server's own error
                        // message.
                        String errorMsg = response.getErrorMessage();
                        showMessageDialog(errorMsg);
                    } else {
                        // A null parse result only writes a log entry. No dialog appears and the
                        // screen stays as it was.
                        android.util.Log.e(TAG, "onGDPRResponse(): Cannot create response object");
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

    /**
     * Returns true only when this activity is an HPH_Gdpr instance. updateRegistrationBU uses it
     * to skip the version check in that case.
     */
    protected boolean isGdpr() {
        if (this instanceof HPH_Gdpr) {
            return true;
        } else {
            return false;
        }
    }
}
