/*
 * Keeps all app-wide state in static fields and static helpers, so any screen or service reads the
 * same values without an instance. Most persistent values go through getSp into one preferences
 * file. A profile-read reply is copied there by setDisplayPreferences(Context, JSONObject), and
 * the is...Enabled helpers later test those entries for "1". Notification replies refill the
 * follow lists held by HPH_WebserviceManager.manager() and set its notification total. The version
 * check and the GDPR re-acceptance share the flags that isApiBlocked combines, and
 * resumeBlockedApi, finishVersionCheck and resumeFlowAfterAcceptGdpr lower them so that parked
 * requests can go.
 */
package com.seltevex.hphstacks.manager;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.seltevex.hphstacks.HPH_CMS;
import com.seltevex.hphstacks.HPH_Home;
import com.seltevex.hphstacks.HPH_WalkThrough;
import com.seltevex.hphstacks.R;
import com.seltevex.hphstacks.analytics.AnalyticsApplication;
import com.seltevex.hphstacks.model.HPH_Dialog_Country;
import com.seltevex.hphstacks.model.HPH_Followdata;
import com.seltevex.hphstacks.model.HPH_FragmentActivity;
import com.seltevex.hphstacks.model.HPH_WebserviceData;
import com.seltevex.hphstacks.receiver.PhoneUnlockedReceiver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The app's constants (request ids, web-service paths, preference / intent keys, analytics labels),
 * its shared state and the helpers the screens share: preferences and login state, display
 * preferences from the profile read, notifications and badge, dates, dialogs, the version check and
 * the API block, day/night mode and analytics.
 */
public class HPH_Appconfig {
    private static final String TAG = "HPH_Appconfig";

    // ---- Web service base address: the one setting. Element 0 is the base URL (no trailing slash);
    // tests and the start runner point the app at the replacement server by writing url_first_arr[0].
    // url_dev_arr is parallel to it (same length). Full request URL = bu_url + dev_url + path.
    public static String[] url_first_arr = {"http://127.0.0.1:8080"};
    public static String[] url_dev_arr = {""};
    public static final boolean isDev = false;
    public static final boolean keepProEnv = false;

    // ---- Web-service paths (HPH_WebserviceData.url), relative to the base address.
    public static final String url_cms_gdpr = "/api/cms_gdpr";
    /**
     * Every path begins with "/api/" and is appended after the base address, so a base B gives B +
     * "/api/promotion" for url_promotion. The list is in alphabetical order of constant name, and
     * url_cms_gdpr above is the one kept apart.
     */
    public static final String url_container_inquiry_bol_search = "/api/container_inquiry_bol_search";
    public static final String url_container_inquiry_cntr_no_search = "/api/container_inquiry_cntr_no_search";
    public static final String url_container_inquiry_ship_bill_search = "/api/container_inquiry_ship_bill_search";
    public static final String url_copino_access = "/api/copino_access";
    public static final String url_copino_approve = "/api/copino_approve";
    public static final String url_copino_check = "/api/copino_check";
    public static final String url_eir_access = "/api/eir_access";
    public static final String url_eir_approve = "/api/eir_approve";
    public static final String url_eir_check = "/api/eir_check";
    public static final String url_eir_email = "/api/eir_email";
    public static final String url_eir_read = "/api/eir_read";
    public static final String url_eit_profile_read = "/api/eit_profile_read";
    public static final String url_email_verify = "/api/email_verify";
    public static final String url_haulier_collections = "/api/haulier_collections";
    public static final String url_haulier_collections_detail = "/api/haulier_collections_detail";
    public static final String url_haulier_collections_search = "/api/haulier_collections_search";
    public static final String url_haulier_collections_vgm = "/api/haulier_collections_vgm";
    public static final String url_haulier_collections_vgm_access = "/api/haulier_collections_vgm_access";
    public static final String url_haulier_collections_vgm_approve = "/api/haulier_collections_vgm_approve";
    public static final String url_haulier_container_follow = "/api/haulier_container_follow";
    public static final String url_haulier_deliveries = "/api/haulier_deliveries";
    public static final String url_haulier_deliveries_detail = "/api/haulier_deliveries_detail";
    public static final String url_haulier_deliveries_follow = "/api/haulier_deliveries_follow";
    public static final String url_haulier_deliveries_search = "/api/haulier_deliveries_search";
    public static final String url_haulier_deliveries_vgm = "/api/haulier_deliveries_vgm";
    public static final String url_haulier_deliveries_vgm_access = "/api/haulier_deliveries_vgm_access";
    public static final String url_haulier_deliveries_vgm_approve = "/api/haulier_deliveries_vgm_approve";
    public static final String url_lct_eir_read = "/api/lct_eir_read";
    public static final String url_lct_list_eir = "/api/lct_list_eir";
    public static final String url_lct_profile_read = "/api/lct_profile_read";
    public static final String url_more_feature_access = "/api/more_feature_access";
    public static final String url_nbis_draft_invoice_check = "/api/nbis_draft_invoice_check";
    public static final String url_nbis_exchange_rate_read = "/api/nbis_exchange_rate_read";
    public static final String url_nbis_invoice_verification_check = "/api/nbis_invoice_verification_check";
    public static final String url_notifications_email = "/api/notifications_email";
    public static final String url_notifications_push = "/api/notifications_push";
    public static final String url_port_announcement = "/api/port_announcement";
    public static final String url_port_announcement_follow = "/api/port_announcement_follow";
    public static final String url_port_check = "/api/port_check";
    public static final String url_port_operationalstatus = "/api/port_operationalstatus";
    public static final String url_port_operationalstatus_follow = "/api/port_operationalstatus_follow";
    public static final String url_port_update_follow = "/api/port_update_follow";
    public static final String url_port_update_list = "/api/port_update_list";
    public static final String url_port_update_read = "/api/port_update_read";
    public static final String url_profile_get = "/api/profile_get";
    public static final String url_profile_read = "/api/profile_read";
    /**
     * HPH_AppLaunchScreen requests this after the GDPR step, sending the device id, "android" and
     * the display width and height. A reply whose data.promotion has a non-empty url opens
     * HPH_Advert; any other reply goes straight to HPH_Home.
     */
    public static final String url_promotion = "/api/promotion";
    public static final String url_qr_code_access = "/api/qr_code_access";
    public static final String url_rail_follow = "/api/rail_follow";
    public static final String url_rail_inbound = "/api/rail_inbound";
    public static final String url_rail_inbound_detail = "/api/rail_inbound_detail";
    public static final String url_rail_outbound = "/api/rail_outbound";
    public static final String url_rail_outbound_detail = "/api/rail_outbound_detail";
    public static final String url_registration = "/api/registration";
    public static final String url_shipping_arrivals = "/api/shipping_arrivals";
    public static final String url_shipping_arrivals_voyage = "/api/shipping_arrivals_voyage";
    public static final String url_shipping_closing = "/api/shipping_closing";
    public static final String url_shipping_closing_voyage = "/api/shipping_closing_voyage";
    public static final String url_shipping_departures = "/api/shipping_departures";
    public static final String url_shipping_departures_voyage = "/api/shipping_departures_voyage";
    public static final String url_shipping_voyage_follow = "/api/shipping_voyage_follow";
    public static final String url_slip_access = "/api/slip_access";
    public static final String url_slip_approve = "/api/slip_approve";
    public static final String url_slip_check = "/api/slip_check";
    public static final String url_tas_access = "/api/tas_access";
    public static final String url_tas_appointment_alert = "/api/tas_appointment_alert";
    public static final String url_tas_appointment_create = "/api/tas_appointment_create";
    public static final String url_tas_appointment_delete = "/api/tas_appointment_delete";
    public static final String url_tas_appointment_detail = "/api/tas_appointment_detail";
    public static final String url_tas_appointment_new = "/api/tas_appointment_new";
    public static final String url_tas_appointment_read = "/api/tas_appointment_read";
    public static final String url_tas_appointment_search = "/api/tas_appointment_search";
    public static final String url_tas_appointment_update = "/api/tas_appointment_update";
    public static final String url_tas_approve = "/api/tas_approve";
    public static final String url_tas_check_availability = "/api/tas_check_availability";
    public static final String url_tas_pastlist = "/api/tas_pastlist";
    public static final String url_tas_searchCntr = "/api/tas_searchCntr";
    public static final String url_tas_upcominglist = "/api/tas_upcominglist";
    public static final String url_truck_manifest_access = "/api/truck_manifest_access";
    public static final String url_truck_manifest_appointments_list = "/api/truck_manifest_appointments_list";
    public static final String url_truck_manifest_approve = "/api/truck_manifest_approve";
    public static final String url_truck_manifest_check_availability = "/api/truck_manifest_check_availability";
    public static final String url_truck_manifest_delete = "/api/truck_manifest_delete";
    public static final String url_truck_manifest_get = "/api/truck_manifest_get";
    public static final String url_truck_manifest_update = "/api/truck_manifest_update";
    public static final String url_user_add_reg_email = "/api/user_add_reg_email";
    public static final String url_user_auth = "/api/user_auth";
    public static final String url_user_countries_list = "/api/user_countries_list";
    public static final String url_user_forgetpassword = "/api/user_forgetpassword";
    public static final String url_user_fullregister = "/api/user_fullregister";
    public static final String url_user_logout = "/api/user_logout";
    public static final String url_user_resend_verify_sms = "/api/user_resend_verify_sms";
    public static final String url_user_resendverify = "/api/user_resendverify";
    public static final String url_user_reset_reg_pwd = "/api/user_reset_reg_pwd";
    public static final String url_user_update = "/api/user_update";
    public static final String url_user_verify_sms = "/api/user_verify_sms";
    public static final String url_vesselproductivity_access = "/api/vesselproductivity_access";
    public static final String url_vesselproductivity_approve = "/api/vesselproductivity_approve";
    public static final String url_vesselproductivity_check = "/api/vesselproductivity_check";
    public static final String url_vesselproductivity_code_list = "/api/vesselproductivity_code_list";
    public static final String url_vesselproductivity_qc_productivity = "/api/vesselproductivity_qc_productivity";
    /**
     * App version check, sent by checkForceUpdate2 itself (see there for the request and reply).
     */
    public static final String url_version_check = "/api/version_check";

    // ---- Web-service request ids (HPH_WebserviceData.id): all distinct, none equal to -1 or to the
    // literal ids 330-332 and 340-345 that some screens use.
    public static final int id_about = 1001;
    /**
     * The ids run without gaps from 1001 (id_about) to 1097 in alphabetical order of name, so the
     * next free value is 1098.
     */
    public static final int id_auth = 1002;
    public static final int id_book_bl_check = 1003;
    public static final int id_copino_access = 1004;
    public static final int id_copino_approve = 1005;
    public static final int id_copino_check = 1006;
    public static final int id_eir_access = 1007;
    public static final int id_eir_approve = 1008;
    public static final int id_eir_check = 1009;
    public static final int id_eir_email = 1010;
    public static final int id_eir_read = 1011;
    public static final int id_faqs = 1012;
    public static final int id_forgetpassword = 1013;
    public static final int id_fullregister = 1014;
    public static final int id_gatepass_check = 1015;
    public static final int id_gatepass_reserve = 1016;
    public static final int id_haulier_collections = 1017;
    public static final int id_haulier_collections_detail = 1018;
    public static final int id_haulier_collections_search = 1019;
    public static final int id_haulier_collections_vgm = 1020;
    public static final int id_haulier_collections_vgm_access = 1021;
    public static final int id_haulier_collections_vgm_approve = 1022;
    public static final int id_haulier_container_follow = 1023;
    public static final int id_haulier_deliveries = 1024;
    public static final int id_haulier_deliveries_detail = 1025;
    public static final int id_haulier_deliveries_follow = 1026;
    public static final int id_haulier_deliveries_vgm = 1027;
    public static final int id_haulier_deliveries_vgm_access = 1028;
    public static final int id_haulier_deliveries_vgm_approve = 1029;
    public static final int id_haulier_view = 1030;
    public static final int id_hptdp_auth = 1031;
    /**
     * HPH_AppLaunchScreen matches this id to store the token and user_hash of a successful login
     * reply, and it goes on to the GDPR check whether or not the login succeeded.
     */
    public static final int id_login = 1032;
    public static final int id_logout = 1033;
    public static final int id_notifications_email = 1034;
    /**
     * When a reply with this id reaches HPH_AppLaunchScreen, that screen sets its
     * isNotiCenterCountIsCalled back to false.
     */
    public static final int id_notifications_list = 1035;
    public static final int id_port_announcement = 1036;
    public static final int id_port_announcement_follow = 1037;
    public static final int id_port_check = 1038;
    public static final int id_port_operationalstatus = 1039;
    public static final int id_port_operationalstatus_follow = 1040;
    public static final int id_port_update_follow = 1041;
    public static final int id_port_update_list = 1042;
    public static final int id_port_update_read = 1043;
    public static final int id_port_view = 1044;
    public static final int id_profile_get = 1045;
    public static final int id_profile_read = 1046;
    public static final int id_profile_read_registeredPort = 1047;
    public static final int id_promotion = 1048;
    public static final int id_rail_follow = 1049;
    public static final int id_rail_inbound = 1050;
    public static final int id_rail_inbound_detail = 1051;
    public static final int id_rail_outbound = 1052;
    public static final int id_rail_outbound_detail = 1053;
    public static final int id_rail_view = 1054;
    public static final int id_registration = 1055;
    public static final int id_resendverify = 1056;
    public static final int id_shipping_arrivals = 1057;
    public static final int id_shipping_arrivals_voyage = 1058;
    public static final int id_shipping_closing = 1059;
    public static final int id_shipping_closing_voyage = 1060;
    public static final int id_shipping_departures = 1061;
    public static final int id_shipping_departures_voyage = 1062;
    public static final int id_shipping_view = 1063;
    public static final int id_shipping_voyage_follow = 1064;
    public static final int id_slip_access = 1065;
    public static final int id_slip_approve = 1066;
    public static final int id_slip_check = 1067;
    public static final int id_sms_resend = 1068;
    public static final int id_sms_verify = 1069;
    public static final int id_tas_access = 1070;
    public static final int id_tas_appointment_alert = 1071;
    public static final int id_tas_appointment_create = 1072;
    public static final int id_tas_appointment_delete = 1073;
    public static final int id_tas_appointment_detail = 1074;
    public static final int id_tas_appointment_new = 1075;
    public static final int id_tas_appointment_read = 1076;
    public static final int id_tas_appointment_search = 1077;
    public static final int id_tas_appointment_update = 1078;
    public static final int id_tas_approve = 1079;
    public static final int id_tas_check_availability = 1080;
    public static final int id_tas_pastlist = 1081;
    public static final int id_tas_searchCntr = 1082;
    public static final int id_tas_upcominglist = 1083;
    public static final int id_termsofuse = 1084;
    public static final int id_truck_manifest_access = 1085;
    public static final int id_truck_manifest_approve = 1086;
    public static final int id_unfollow = 1087;
    public static final int id_user_add_reg_email = 1088;
    public static final int id_user_countries_list = 1089;
    public static final int id_user_read = 1090;
    public static final int id_user_reset_reg_pwd = 1091;
    public static final int id_user_update = 1092;
    public static final int id_vesselproductivity_access = 1093;
    public static final int id_vesselproductivity_approve = 1094;
    public static final int id_vesselproductivity_check = 1095;
    public static final int id_vesselproductivity_code_list = 1096;
    public static final int id_vesselproductivity_qc_productivity = 1097;

    // ---- Activity request codes (startActivityForResult, also from fragments, so below 65536; none is 1,
    // the request code of the country dialog).
    public static final int id_act_back_finish = 2001;
    /**
     * The request codes run from 2001 to 2008 with none repeated, and all are well under the 65536
     * limit named above.
     */
    public static final int id_act_back_finish_end_date = 2002;
    public static final int id_act_back_finish_end_time = 2003;
    /**
     * HPH_AppLaunchScreen starts HPH_Gdpr with this code after calling waitForGdprAcceptance, so
     * the result arrives under this code.
     */
    public static final int id_act_back_finish_gdpr = 2004;
    public static final int id_act_back_finish_search = 2005;
    public static final int id_act_back_finish_start_date = 2006;
    public static final int id_act_back_finish_start_time = 2007;
    public static final int activity_request_code_noti = 2008;

    // ---- Preference keys (all in the preferences_key file, see getSp). Written and read by the screens.
    public static final String preferences_key = "hph_preferences";
    /**
     * This holds the current business unit code. getProfileReadData sends it, and the GDPR check
     * looks up the accepted version under getGdprLastAcceptedKey of this code.
     */
    public static final String bu_key = "bu_key";
    /**
     * getuserid reads this key and returns "" when no id was ever stored.
     */
    public static final String id_key = "id_key";
    /**
     * This holds the session hash. isLogin is true exactly when the hash is non-empty, and logout
     * writes "" here instead of removing the key.
     */
    public static final String login_key = "login_key";
    public static final String email_key = "email_key";
    /**
     * When this is false or missing, HPH_AppLaunchScreen opens the tutorial video or the
     * walkthrough instead of logging in.
     */
    public static final String first_key = "first_key";
    /**
     * getHomeScreenFromProfileRead fills this from tab_key. It holds one of the arrHomeScreen
     * texts, or nothing.
     */
    public static final String home_screen_key = "home_screen_key";
    public static final String import_export_key = "import_export_key";
    /**
     * At launch this is copied into manager().bu_url, and dev_service_prefix_key is copied into
     * manager().dev_url, before the login request is sent.
     */
    public static final String bu_service_prefix_key = "bu_service_prefix_key";
    public static final String dev_service_prefix_key = "dev_service_prefix_key";
    public static final String simple_register_done_key = "simple_register_done_key";
    /**
     * This is an int from 0 to 2 that indexes arrHomeScreen. getHomeScreenFromProfileRead turns it
     * into home_screen_key and removes it, so it only exists between a choice and the next read of
     * the home screen.
     */
    public static final String tab_key = "tab_key";
    /**
     * Once this is true, a first run opens HPH_WalkThrough instead of HPH_Video_Tutorial.
     */
    public static final String video_key = "video_key";
    /**
     * The GDPR request falls back to "en" when this is missing, while the GDPR screen's extra
     * falls back to "".
     */
    public static final String app_language_key = "app_language_key";
    public static final String bu_short_key = "bu_short_key";
    public static final String bu_privacy_policy_key = "bu_privacy_policy_key";
    /**
     * afterGdpr in HPH_AppLaunchScreen writes "0" here through setDisplayPreferences.
     */
    public static final String is_launch_app_key = "is_launch_app_key";
    public static final String notification_verify_key = "notification_verify_key";
    public static final String notification_id_key = "notification_id_key";
    public static final String recently_collections_key = "recently_collections_key";
    public static final String recently_deliveries_key = "recently_deliveries_key";
    /**
     * A per-business-unit key is the unit code followed by one of these suffixes. For example,
     * unit "ABC" with postFix_port_businessType gives the int key "ABC_port_business_type".
     */
    public static final String postFix_port_userId = "_port_user_id";
    public static final String postFix_port_language = "_port_language";
    public static final String postFix_port_homeScreen = "_port_home_screen";
    public static final String postFix_port_businessType = "_port_business_type";
    public static final String underscore = "_";

    // ---- Display preferences filled from the profile-read reply by setDisplayPreferences(Context, JSONObject):
    // the value of each key is the name of the field of the reply's "data" object it is copied from.
    // "1" shows an item, anything else hides it (the EIR fld_* flags: see isEirFlagHide/Show/ShowOnlyNotEmpty).
    public static final String app_info_contact_no_key = "app_info_contact_no";
    /**
     * Each of these names is also listed in display_pref_keys. A name left out of that list is not
     * filled by setDisplayPreferences(Context, JSONObject).
     */
    public static final String app_registration_services_copino_key = "app_registration_services_copino";
    public static final String app_registration_services_eir_key = "app_registration_services_eir";
    public static final String app_registration_services_gate_in_slip_key = "app_registration_services_gate_in_slip";
    public static final String app_registration_services_tas_agency = "app_registration_services_tas_agency";
    public static final String app_registration_services_tas_driver = "app_registration_services_tas_driver";
    public static final String app_registration_services_tas_key = "app_registration_services_tas";
    public static final String app_registration_services_truck_manifest = "app_registration_services_truck_manifest";
    public static final String app_registration_services_vessel_operations_key = "app_registration_services_vessel_operations";
    public static final String app_registration_services_vgm_key = "app_registration_services_vgm";
    public static final String app_tas_services_is_oict = "app_tas_services_is_oict";
    public static final String bu_set_home_login_key = "bu_set_home_login";
    /**
     * The EIR row flags are stored as the server sent them, "0", "1" or "2", and are tested with
     * isEirFlagHide, isEirFlagShow and isEirFlagShowOnlyNotEmpty. Any other value, or a missing
     * one, passes none of the three tests.
     */
    public static final String fld_bill_lading_no = "fld_bill_lading_no";
    public static final String fld_book_bl = "fld_book_bl";
    public static final String fld_booking_no = "fld_booking_no";
    public static final String fld_company = "fld_company";
    public static final String fld_container_id = "fld_container_id";
    public static final String fld_coparn = "fld_coparn";
    public static final String fld_copino = "fld_copino";
    public static final String fld_coreor = "fld_coreor";
    public static final String fld_damage_codes = "fld_damage_codes";
    public static final String fld_damage_remark = "fld_damage_remark";
    public static final String fld_driver = "fld_driver";
    public static final String fld_gate_exit_time = "fld_gate_exit_time";
    public static final String fld_gate_in_time = "fld_gate_in_time";
    public static final String fld_gate_pass = "fld_gate_pass";
    public static final String fld_gross_weight = "fld_gross_weight";
    public static final String fld_iso_code = "fld_iso_code";
    public static final String fld_lane = "fld_lane";
    public static final String fld_load = "fld_load";
    public static final String fld_location = "fld_location";
    public static final String fld_position = "fld_position";
    public static final String fld_rail_origin = "fld_rail_origin";
    public static final String fld_remarks = "fld_remarks";
    public static final String fld_seal = "fld_seal";
    public static final String fld_terminal_code = "fld_terminal_code";
    public static final String fld_tractor_no = "fld_tractor_no";
    public static final String fld_visit_id = "fld_visit_id";
    public static final String gate_in_slip_coparn_key = "gate_in_slip_coparn";
    public static final String gate_in_slip_copino_key = "gate_in_slip_copino";
    public static final String haulier_export_flds_pre_entry_container = "haulier_export_flds_pre_entry_container";
    public static final String haulier_export_search_key = "haulier_export_search";
    public static final String haulier_import_search_key = "haulier_import_search";
    public static final String haulier_import_stage_key = "haulier_import_stage";
    /**
     * This arrives as a JSON array and is stored as its JSON text, for example ["tas","eir"], so a
     * reader has to parse it back into a JSONArray.
     */
    public static final String menus_order_key = "menus_order";
    public static final String qc_productivity_fld_commence_time_key = "qc_productivity_fld_commence_time";
    public static final String qc_productivity_fld_completed_moves_key = "qc_productivity_fld_completed_moves";
    public static final String qc_productivity_fld_operating_mins_key = "qc_productivity_fld_operating_mins";
    public static final String qc_productivity_fld_outstanding_moves_key = "qc_productivity_fld_outstanding_moves";
    public static final String qc_productivity_fld_projected_completion_time_key = "qc_productivity_fld_projected_completion_time";
    public static final String qc_productivity_fld_qc_gmph_key = "qc_productivity_fld_qc_gmph";
    public static final String qc_productivity_fld_remaining_discharge_key = "qc_productivity_fld_remaining_discharge";
    public static final String qc_productivity_fld_remaining_loading_key = "qc_productivity_fld_remaining_loading";
    public static final String qc_productivity_fld_remaining_time_key = "qc_productivity_fld_remaining_time";
    public static final String qc_productivity_fld_total_discharged_key = "qc_productivity_fld_total_discharged";
    public static final String qc_productivity_fld_total_loaded_key = "qc_productivity_fld_total_loaded";
    public static final String qc_productivity_fld_total_moves_key = "qc_productivity_fld_total_moves";
    public static final String shipping_arrival_capacity_key = "shipping_arrival_capacity";
    public static final String shipping_arrival_gross_weight_key = "shipping_arrival_gross_weight";
    public static final String shipping_arrival_last_port_key = "shipping_arrival_last_port";
    public static final String shipping_arrival_length_key = "shipping_arrival_length";
    public static final String shipping_arrival_nationality_key = "shipping_arrival_nationality";
    public static final String shipping_arrival_next_port_key = "shipping_arrival_next_port";
    public static final String shipping_arrival_service_key = "shipping_arrival_service";
    public static final String shipping_arrival_shipping_agent_key = "shipping_arrival_shipping_agent";
    public static final String shipping_arrival_voyage_key = "shipping_arrival_voyage";
    public static final String shipping_closing_capacity_key = "shipping_closing_capacity";
    public static final String shipping_closing_last_port_key = "shipping_closing_last_port";
    public static final String shipping_closing_service_key = "shipping_closing_service";
    public static final String shipping_closing_shipping_agent_key = "shipping_closing_shipping_agent";
    public static final String shipping_closing_voyage_key = "shipping_closing_voyage";
    public static final String shipping_departures_capacity_key = "shipping_departures_capacity";
    public static final String shipping_departures_gross_weight_key = "shipping_departures_gross_weight";
    public static final String shipping_departures_last_port_key = "shipping_departures_last_port";
    public static final String shipping_departures_length_key = "shipping_departures_length";
    public static final String shipping_departures_nationality_key = "shipping_departures_nationality";
    public static final String shipping_departures_next_port_key = "shipping_departures_next_port";
    public static final String shipping_departures_service_key = "shipping_departures_service";
    public static final String shipping_departures_shipping_agent_key = "shipping_departures_shipping_agent";
    public static final String shipping_departures_voyage_key = "shipping_departures_voyage";
    public static final String terminal_updates_announcement_follow_display_key = "terminal_updates_announcement_follow_display";
    public static final String terminal_updates_operational_status_follow_display_key = "terminal_updates_operational_status_follow_display";
    public static final String terminal_updates_updates_follow_display_key = "terminal_updates_updates_follow_display";
    public static final String vessel_operation_fld_commencement_time_key = "vessel_operation_fld_commencement_time";
    public static final String vessel_operation_total_moves_key = "vessel_operation_total_moves";
    public static final String vessel_operation_vessel_status_key = "vessel_operation_vessel_status";

    // Drawer items: HPH_Home shows an item of the menus_order list only when its flag is "1"; each flag is
    // named like its menus_order entry.
    public static final String shipping_key = "shipping_information";
    /**
     * These keys are in display_pref_keys too, so one profile read stores each drawer item's flag
     * under the same text as its menus_order entry. For example, a "tas" entry is shown when the
     * stored "tas" value is "1".
     */
    public static final String haulier_key = "haulier_information";
    public static final String rail_key = "rail_information";
    public static final String tas_key = "tas";
    public static final String copino_key = "copino";
    public static final String gate_in_slip_key_main = "gate_in_slip";
    public static final String eir_key = "eir";
    public static final String vessel_operations_key = "vessel_operations";
    public static final String terminal_updates_key = "terminal_updates";
    public static final String about_key = "about";
    public static final String my_profile_key = "my_profile";
    public static final String app_info_key = "app_information";
    public static final String nbis_exchange_rate_key = "nbis_exchange_rate";
    public static final String nbis_draft_invoice_key = "nbis_payment_draft_invoice";
    public static final String nbis_invoice_verification_key = "nbis_final_invoice_verification";
    public static final String contaier_inquiry_key = "container_inquiry";
    public static final String truck_manifest_key = "truck_manifest";
    public static final String qr_code_key = "qr_code";
    public static final String more_features_key = "more";

    // ---- Intent extra / Bundle keys
    public static final String is_edit_appt = "is_edit_appt";
    public static final String is_edit_driver_id_appt = "is_edit_driver_id_appt";
    public static final String is_start_selection = "is_start_selection";
    public static final String back_to_appointment_list = "back_to_appointment_list";
    public static final String key_act_back_finish = "key_act_back_finish";
    public static final String tas_new_appointment_CTN_selected_calender = "tas_new_appointment_CTN_selected_calender";
    public static final String tas_new_appointment_for_agnetdriver = "tas_new_appointment_for_agnetdriver";
    public static final String tas_new_appointment_select_shipping_code = "tas_new_appointment_select_shipping_code";
    public static final String tas_new_appointment_set_date_and_time = "tas_new_appointment_set_date_and_time";
    public static final String ga_back_btn_category_key = "ga_back_btn_category_key";
    public static final String ga_back_btn_label_key = "ga_back_btn_label_key";

    // ---- Keys inside tas_ws_jsonObj (hand-over between the TAS appointment screens)
    public static final String check_availability_ws_data = "check_availability_ws_data";
    /**
     * These name entries of the shared tas_ws_jsonObj, so a value one TAS screen puts there is
     * read by the next screen through the same static object.
     */
    public static final String appointment_date_formatted = "appointment_date_formatted";
    public static final String appointment_time_formatted = "appointment_time_formatted";
    public static final String appointment_time = "appointment_time";
    public static final String terminal_id = "terminal_id";
    public static final String terminal_name = "terminal_name";

    /** Display preferences of the notification sections: 0 haulier, 1 shipping, 2 rail, 3 port. */
    public static final String[] notification_item_array = {
            "notification_haulier", "notification_shipping", "notification_rail", "notification_port"};
    /** Display preferences of the shipping tabs: 0 arrivals, 1 departures, 2 closing. */
    public static final String[] shipping_item_array = {
            "shipping_arrivals", "shipping_departures", "shipping_closing"};

    // Feature flags, display preferences from the profile read as well ("1" = on).
    private static final String sms_enabled_key = "app_sms_enabled";
    /**
     * These are private, so callers test them only through isSmsEnabled, isTasPhoneEnabled,
     * isGateInSlipWithRtgc, isBayanCodeEnabled and isResidenceIdEnabled. Each of those needs the
     * stored text to be exactly "1".
     */
    private static final String tas_phone_enabled_key = "app_tas_phone_enabled";
    private static final String gate_in_slip_rtgc_key = "app_gate_in_slip_rtgc";
    private static final String bayan_code_enabled_key = "app_registration_bayan_code";
    private static final String residence_id_enabled_key = "app_registration_residence_id";

    /** Every display preference that setDisplayPreferences(Context, JSONObject) takes from the profile read. */
    private static final String[] display_pref_keys = {
            app_info_contact_no_key, app_registration_services_copino_key, app_registration_services_eir_key,
            app_registration_services_gate_in_slip_key, app_registration_services_tas_agency,
            app_registration_services_tas_driver, app_registration_services_tas_key,
            app_registration_services_truck_manifest, app_registration_services_vessel_operations_key,
            app_registration_services_vgm_key, app_tas_services_is_oict, bu_set_home_login_key, fld_bill_lading_no,
            fld_book_bl, fld_booking_no, fld_company, fld_container_id, fld_coparn, fld_copino, fld_coreor,
            fld_damage_codes, fld_damage_remark, fld_driver, fld_gate_exit_time, fld_gate_in_time, fld_gate_pass,
            fld_gross_weight, fld_iso_code, fld_lane, fld_load, fld_location, fld_position, fld_rail_origin,
            fld_remarks, fld_seal, fld_terminal_code, fld_tractor_no, fld_visit_id, gate_in_slip_coparn_key,
            gate_in_slip_copino_key, haulier_export_flds_pre_entry_container, haulier_export_search_key,
            haulier_import_search_key, haulier_import_stage_key, menus_order_key,
            qc_productivity_fld_commence_time_key, qc_productivity_fld_completed_moves_key,
            qc_productivity_fld_operating_mins_key, qc_productivity_fld_outstanding_moves_key,
            qc_productivity_fld_projected_completion_time_key, qc_productivity_fld_qc_gmph_key,
            qc_productivity_fld_remaining_discharge_key, qc_productivity_fld_remaining_loading_key,
            qc_productivity_fld_remaining_time_key, qc_productivity_fld_total_discharged_key,
            qc_productivity_fld_total_loaded_key, qc_productivity_fld_total_moves_key, shipping_arrival_capacity_key,
            shipping_arrival_gross_weight_key, shipping_arrival_last_port_key, shipping_arrival_length_key,
            shipping_arrival_nationality_key, shipping_arrival_next_port_key, shipping_arrival_service_key,
            shipping_arrival_shipping_agent_key, shipping_arrival_voyage_key, shipping_closing_capacity_key,
            shipping_closing_last_port_key, shipping_closing_service_key, shipping_closing_shipping_agent_key,
            shipping_closing_voyage_key, shipping_departures_capacity_key, shipping_departures_gross_weight_key,
            shipping_departures_last_port_key, shipping_departures_length_key, shipping_departures_nationality_key,
            shipping_departures_next_port_key, shipping_departures_service_key,
            shipping_departures_shipping_agent_key, shipping_departures_voyage_key,
            terminal_updates_announcement_follow_display_key, terminal_updates_operational_status_follow_display_key,
            terminal_updates_updates_follow_display_key, vessel_operation_fld_commencement_time_key,
            vessel_operation_total_moves_key, vessel_operation_vessel_status_key, shipping_key, haulier_key, rail_key,
            tas_key, copino_key, gate_in_slip_key_main, eir_key, vessel_operations_key, terminal_updates_key,
            about_key, my_profile_key, app_info_key, nbis_exchange_rate_key, nbis_draft_invoice_key,
            nbis_invoice_verification_key, contaier_inquiry_key, truck_manifest_key, qr_code_key, more_features_key,
            notification_item_array[0], notification_item_array[1], notification_item_array[2],
            notification_item_array[3], shipping_item_array[0], shipping_item_array[1], shipping_item_array[2],
            sms_enabled_key, tas_phone_enabled_key, gate_in_slip_rtgc_key, bayan_code_enabled_key,
            residence_id_enabled_key,
    };

    // Other preference keys of this class.
    private static final String night_mode_key = "night_mode_key";
    /**
     * These two keys hold the service being applied for and its access status. setcurrentservice
     * and setservicestatus write them, and the matching getters return "" when they are unset.
     */
    private static final String current_service_key = "current_service_key";
    private static final String service_status_key = "service_status_key";
    /**
     * getGdprLastAcceptedKey appends a business unit code to this prefix, giving one
     * accepted-version key for each unit.
     */
    private static final String gdpr_last_accepted_key_prefix = "gdpr_last_accepted_";

    // ---- Analytics labels (setga / setga_screen)
    public static final String ga_about = "About";
    /**
     * A category label becomes a Firebase event name through toEventName, so "Book BL" becomes
     * "Book_BL". Action and label texts are sent unchanged as event parameters.
     */
    public static final String ga_action_swipe = "Swipe";
    public static final String ga_action_touch = "Touch";
    public static final String ga_Advertisement = "Advertisement";
    public static final String ga_App_Information = "App Information";
    public static final String ga_apply = "Apply";
    public static final String ga_book_bl = "Book BL";
    public static final String ga_cate_amend_truck_manifest = "Amend Truck Manifest";
    public static final String ga_cate_apply_tas = "Apply TAS";
    public static final String ga_cate_appt_detail_search = "Appointment Detail Search";
    public static final String ga_cate_create_truck_manifest = "Create Truck Manifest";
    public static final String ga_cate_detail_tas_appt = "Detail TAS Appointment";
    public static final String ga_cate_edit_tas_appt = "Edit TAS Appointment";
    public static final String ga_cate_gdpr = "GDPR";
    public static final String ga_cate_gdpr_update = "GDPR Update";
    public static final String ga_cate_new_tas_appt = "New TAS Appointment";
    public static final String ga_cate_past_tas_appt = "Past TAS Appointment";
    public static final String ga_cate_truck_manifest = "Truck Manifest";
    public static final String ga_cate_upcoming_tas_appt = "Upcoming TAS Appointment";
    public static final String ga_cms = "CMS";
    public static final String ga_cms_detail = "CMS Detail";
    public static final String ga_Container_Inquiry = "Container Inquiry";
    public static final String ga_Container_Inquiry_Detail = "Container Inquiry Detail";
    public static final String ga_Container_Visit_History = "Container Visit History";
    public static final String ga_Draft_Invoice = "Draft Invoice";
    public static final String ga_eir = "EIR";
    public static final String ga_Exchange_Rate = "Exchange Rate";
    public static final String ga_forgotten_password = "Forgotten Password";
    public static final String ga_full_registration = "Full Registration";
    public static final String ga_Haulier_Information = "Haulier Information";
    public static final String ga_Haulier_Information_Container_Details = "Haulier Information Container Details";
    public static final String ga_Haulier_Information_Detail_View = "Haulier Information Detail View";
    public static final String ga_Invoice_Verification = "Invoice Verification";
    public static final String ga_label_accept_button = "Accept Button";
    public static final String ga_label_accept_tc = "Accept T&C";
    public static final String ga_label_add_damage_condition_tab = "Add Damage Condition Tab";
    public static final String ga_label_add_new_appointment_button = "Add New Appointment Button";
    public static final String ga_label_add_new_appointment_or_transit_container_tab = "Add New Appointment or Transit Container Tab";
    public static final String ga_label_add_transit_container_button = "Add Transit Container Button";
    public static final String ga_label_amend_or_delete_truck_manifest_button = "Amend or Delete Truck Manifest Button";
    public static final String ga_label_amend_this_appointment_button = "Amend This Appointment Button";
    public static final String ga_label_apply_btn_tas = "Apply Button TAS";
    public static final String ga_label_appointment_add_ok_button = "Appointment Add OK Button";
    public static final String ga_label_appointment_detail_tab = "Appointment Detail Tab";
    public static final String ga_label_back_Btn = "Back Button";
    public static final String ga_label_back_to_add_container_button = "Back to Add Container Button";
    public static final String ga_label_back_to_calendar = "Back to Calendar";
    public static final String ga_label_back_to_container_condition_button = "Back to Container Condition Button";
    public static final String ga_label_back_to_container_condition_option_button = "Back to Container Condition Option Button";
    public static final String ga_label_back_to_container_on_chassis = "Back to Container on Chassis";
    public static final String ga_label_back_to_container_search_detail = "Back to Container Search Detail";
    public static final String ga_label_back_to_driver_id_button = "Back to Driver ID Button";
    public static final String ga_label_back_to_enquire_and_validate = "Back to Enquire and Validate";
    public static final String ga_label_back_to_list_btn = "Back to List Button";
    public static final String ga_label_back_to_new_appointment = "Back to New Appointment";
    public static final String ga_label_back_to_time = "Back to Time";
    public static final String ga_label_back_to_time_btn = "Back to Time Button";
    public static final String ga_label_back_to_transit_container_button = "Back to Transit Container Button";
    public static final String ga_label_back_to_truck_manifest_button = "Back to Truck Manifest Button";
    public static final String ga_label_back_to_truck_manifest_info_button = "Back to Truck Manifest Info Button";
    public static final String ga_label_by_bl_or_shipping_tab = "By BL or Shipping Tab";
    public static final String ga_label_by_container_tab = "By Container Tab";
    public static final String ga_label_calculate_button = "Calculate Button";
    public static final String ga_label_cancel_btn = "Cancel Button";
    public static final String ga_label_change_btn = "Change Button";
    public static final String ga_label_change_container_button = "Change Container Button";
    public static final String ga_label_change_driver_id_button = "Change Driver ID Button";
    public static final String ga_label_check_cms = "Check CMS";
    public static final String ga_label_check_copino = "Check COPINO";
    public static final String ga_label_check_eir = "Check EIR";
    public static final String ga_label_check_tas = "Check TAS";
    public static final String ga_label_check_vessel_operations = "Check Vessel Operations";
    public static final String ga_label_check_vgm = "Check VGM";
    public static final String ga_label_clean_tab = "Clean Tab";
    public static final String ga_label_clear_button = "Clear Button";
    public static final String ga_label_close_add_container_tab = "Close Add Container Tab";
    public static final String ga_label_close_amend_or_delete_action_button = "Close Amend or Delete Action Button";
    public static final String ga_label_close_cancel_appt_btn = "Close Cancel Appointment Button";
    public static final String ga_label_close_container_condition = "Close Container Condition";
    public static final String ga_label_close_container_position = "Close Container Position";
    public static final String ga_label_close_edit_action_btn = "Close Edit Action Button";
    public static final String ga_label_close_edit_container_button = "Close Edit Container Button";
    public static final String ga_label_close_new_appointment = "Close New Appointment";
    public static final String ga_label_collapse_chassis_type_tab = "Collapse Chassis Type Tab";
    public static final String ga_label_collapse_container_damage_conditions_tab = "Collapse Container Damage Conditions Tab";
    public static final String ga_label_collapse_container_history = "Collapse Container History";
    public static final String ga_label_collapse_container_info = "Collapse Container Info";
    public static final String ga_label_collapse_container_size_tab = "Collapse Container Size Tab";
    public static final String ga_label_collapse_damage_position_tab = "Collapse Damage Position Tab";
    public static final String ga_label_collapse_damage_type_tab = "Collapse Damage Type Tab";
    public static final String ga_label_collapse_job_type_tab = "Collapse Job Type Tab";
    public static final String ga_label_collapse_language_tab = "Collapse Language Tab";
    public static final String ga_label_collapse_voyage_info = "Collapse Voyage Info";
    public static final String ga_label_collapse_weightment_info = "Collapse Weightment Info";
    public static final String ga_label_collection_container_details_button = "Collection Container Details Button";
    public static final String ga_label_collection_vgm_button = "Collection VGM Button";
    public static final String ga_label_confirm_btn = "Confirm Button";
    public static final String ga_label_confirm_gdpr_button = "Confirm GDPR Button";
    public static final String ga_label_confirmed_tab = "Confirmed Tab";
    public static final String ga_label_container_inquiry = "Container Inquiry";
    public static final String ga_label_container_visit_history_button = "Container Visit History Button";
    public static final String ga_label_country_code_list = "Country Code List";
    public static final String ga_label_create_truck_manifest_button = "Create Truck Manifest Button";
    public static final String ga_label_date_and_time_tab = "Date and Time Tab";
    public static final String ga_label_date_picker_textfield = "Date Picker Textfield";
    public static final String ga_label_date_tab = "Date Tab";
    public static final String ga_label_delete_container_condition_tab = "Delete Container Condition Tab";
    public static final String ga_label_delete_container_ok_button = "Delete Container OK Button";
    public static final String ga_label_delete_this_appointment = "Delete This Appointment";
    public static final String ga_label_delete_this_container_button = "Delete This Container Button";
    public static final String ga_label_delivery_container_details_button = "Delivery Container Details Button";
    public static final String ga_label_delivery_vgm_button = "Delivery VGM Button";
    public static final String ga_label_deselect_container = "Deselect Container";
    public static final String ga_label_detail_search_tab = "Detail Search Tab";
    public static final String ga_label_draft_invoice = "Draft Invoice";
    public static final String ga_label_edit_Btn = "Edit Button";
    public static final String ga_label_edit_damage_condition_button = "Edit Damage Condition Button";
    public static final String ga_label_edit_gate_in_container_tab = "Edit Gate in Container Tab";
    public static final String ga_label_edit_gate_out_container_tab = "Edit Gate Out Container Tab";
    public static final String ga_label_email_address = "Email Address";
    public static final String ga_label_end_date_back_button = "End Date Back Button";
    public static final String ga_label_end_date_next_month_tab = "End Date Next Month Tab";
    public static final String ga_label_end_date_previous_month_tab = "End Date Previous Month Tab";
    public static final String ga_label_end_date_tab = "End Date Tab";
    public static final String ga_label_end_time_back_button = "End Time Back Button";
    public static final String ga_label_end_time_tab = "End Time Tab";
    public static final String ga_label_enquire_and_validate_button = "Enquire and Validate Button";
    public static final String ga_label_exchange_rate = "Exchange Rate";
    public static final String ga_label_expand_chassis_type_tab = "Expand Chassis Type Tab";
    public static final String ga_label_expand_container_damage_conditions_tab = "Expand Container Damage Conditions Tab";
    public static final String ga_label_expand_container_history = "Expand Container History";
    public static final String ga_label_expand_container_info = "Expand Container Info";
    public static final String ga_label_expand_container_size_tab = "Expand Container Size Tab";
    public static final String ga_label_expand_country_code_list_tab = "Expand Country Code List Tab";
    public static final String ga_label_expand_damage_position_tab = "Expand Damage Position Tab";
    public static final String ga_label_expand_damage_type_tab = "Expand Damage Type Tab";
    public static final String ga_label_expand_job_type_tab = "Expand Job Type Tab";
    public static final String ga_label_expand_language_tab = "Expand Language Tab";
    public static final String ga_label_expand_voyage_info = "Expand Voyage Info";
    public static final String ga_label_expand_weightment_info = "Expand Weightment Info";
    public static final String ga_label_from_date_tab = "From Date Tab";
    public static final String ga_label_from_time_tab = "From Time Tab";
    public static final String ga_label_gate_in_container_tab = "Gate in Container Tab";
    public static final String ga_label_gate_in_door_direction_tab = "Gate in Door Direction Tab";
    public static final String ga_label_gate_out_container_tab = "Gate Out Container Tab";
    public static final String ga_label_gate_out_door_direction_tab = "Gate Out Door Direction Tab";
    public static final String ga_label_go_to_detail_view = "Go to Detail View";
    public static final String ga_label_go_to_my_profile_tap = "Go to My Profile Tap";
    public static final String ga_label_go_to_tas_login_tap = "Go to TAS Login Tap";
    public static final String ga_label_ground_tab = "Ground Tab";
    public static final String ga_label_haulier_info_button = "Haulier Info Button";
    public static final String ga_label_hide_password = "Hide Password";
    public static final String ga_label_in_good_condition_button = "In Good Condition Button";
    public static final String ga_label_invoice_verification = "Invoice Verification";
    public static final String ga_label_new_appt_btn = "New Appointment Button";
    public static final String ga_label_next_button = "Next Button";
    public static final String ga_label_next_month_button = "Next Month Button";
    public static final String ga_label_next_month_tab = "Next Month Tab";
    public static final String ga_label_next_to_add_container_button = "Next to Add Container Button";
    public static final String ga_label_next_to_add_container_to_chassis_button = "Next to Add Container to Chassis Button";
    public static final String ga_label_next_to_calendar_button = "Next to Calendar Button";
    public static final String ga_label_next_to_confirm_and_submit = "Next to Confirm and Submit";
    public static final String ga_label_next_to_confirmation = "Next to Confirmation";
    public static final String ga_label_next_to_container_condition_button = "Next to Container Condition Button";
    public static final String ga_label_next_to_container_on_chassis_button = "Next to Container on Chassis Button";
    public static final String ga_label_next_to_container_position_button = "Next to Container Position Button";
    public static final String ga_label_next_to_container_search_detail = "Next to Container Search Detail";
    public static final String ga_label_next_to_summary_btn = "Next to Summary Button";
    public static final String ga_label_next_to_time_btn = "Next to Time Button";
    public static final String ga_label_no_special_handling_tab = "No Special Handling Tab";
    public static final String ga_label_no_to_cancel_appt_btn = "No to Cancel Appointment Button";
    public static final String ga_label_no_to_delete_container_button = "No to Delete Container Button";
    public static final String ga_label_no_to_delete_truck_manifest = "No to Delete Truck Manifest";
    public static final String ga_label_no_with_sideloader_tab = "No with Sideloader Tab";
    public static final String ga_label_ok_btn = "OK Button";
    public static final String ga_label_ok_button = "OK Button";
    public static final String ga_label_owner_or_shipping_line_tab = "Owner or Shipping Line Tab";
    public static final String ga_label_past_tab = "Past Tab";
    public static final String ga_label_phone_number = "Phone Number";
    public static final String ga_label_pickup_tab = "Pickup Tab";
    public static final String ga_label_previous_month_button = "Previous Month Button";
    public static final String ga_label_previous_month_tab = "Previous Month Tab";
    public static final String ga_label_processing_tab = "Processing Tab";
    public static final String ga_label_rejected_tab = "Rejected Tab";
    public static final String ga_label_search_button = "Search Button";
    public static final String ga_label_select_bill_of_lading = "Select Bill of Lading";
    public static final String ga_label_select_container = "Select Container";
    public static final String ga_label_select_container_number = "Select Container Number";
    public static final String ga_label_select_container_position_in_chassis_tab = "Select Container Position in Chassis Tab";
    public static final String ga_label_select_date = "Select Date";
    public static final String ga_label_select_owner_or_shipping_line = "Select Owner or Shipping Line";
    public static final String ga_label_select_shipping_bill = "Select Shipping Bill";
    public static final String ga_label_start_date_back_button = "Start Date Back Button";
    public static final String ga_label_start_date_next_month_tab = "Start Date Next Month Tab";
    public static final String ga_label_start_date_previous_month_tab = "Start Date Previous Month Tab";
    public static final String ga_label_start_date_tab = "Start Date Tab";
    public static final String ga_label_start_time_back_button = "Start Time Back Button";
    public static final String ga_label_start_time_tab = "Start Time Tab";
    public static final String ga_label_swipe_exchange_rate = "Swipe Exchange Rate";
    public static final String ga_label_swipe_truck_manifest = "Swipe Truck Manifest";
    public static final String ga_label_tas = "TAS";
    public static final String ga_label_tas_app_notifications_button = "TAS App Notifications Button";
    public static final String ga_label_tas_email_notifications_button = "TAS Email Notifications Button";
    public static final String ga_label_timeslot = "Timeslot";
    public static final String ga_label_to_date_tab = "To Date Tab";
    public static final String ga_label_to_time_tab = "To Time Tab";
    public static final String ga_label_unaccept_button = "Unaccept Button";
    public static final String ga_label_unaccept_tc = "Unaccept T&C";
    public static final String ga_label_uncheck_cms = "Uncheck CMS";
    public static final String ga_label_uncheck_copino = "Uncheck COPINO";
    public static final String ga_label_uncheck_eir = "Uncheck EIR";
    public static final String ga_label_uncheck_tas = "Uncheck TAS";
    public static final String ga_label_uncheck_vessel_operations = "Uncheck Vessel Operations";
    public static final String ga_label_uncheck_vgm = "Uncheck VGM";
    public static final String ga_label_unhide_password = "Unhide Password";
    public static final String ga_label_upcoming_tab = "Upcoming Tab";
    public static final String ga_label_with_damages_button = "With Damages Button";
    public static final String ga_label_yes_special_handling_tab = "Yes Special Handling Tab";
    public static final String ga_label_yes_to_cancel_appt_btn = "Yes to Cancel Appointment Button";
    public static final String ga_label_yes_to_delete_container_button = "Yes to Delete Container Button";
    public static final String ga_label_yes_to_delete_truck_manifest_button = "Yes to Delete Truck Manifest Button";
    public static final String ga_label_yes_with_sideloader_tab = "Yes with Sideloader Tab";
    public static final String ga_login = "Login";
    public static final String ga_Menu = "Menu";
    public static final String ga_My_Profile = "My Profile";
    public static final String ga_Notifications = "Notifications";
    public static final String ga_Paid_Through_Date_Picker = "Paid Through Date Picker";
    public static final String ga_Rail_Schedule = "Rail Schedule";
    public static final String ga_Rail_Schedule_Detail_View = "Rail Schedule Detail View";
    public static final String ga_Registration = "Registration";
    public static final String ga_resend_verification_email = "Resend Verification Email";
    public static final String ga_Shipping_Information = "Shipping Information";
    public static final String ga_Shipping_Information_Detail_View = "Shipping Information Detail View";
    public static final String ga_terminal_updates = "Terminal Updates";
    public static final String ga_Verification = "Verification";
    public static final String ga_vessel_operations = "Vessel Operations";
    public static final String ga_vessel_operations_detail = "Vessel Operations Detail";
    public static final String ga_walkthrough = "Walkthrough";

    // ---- Home screen codes, in this order: 0 haulier, 1 shipping, 2 rail (HPH_Home.arrMenuTabId,
    // HPH_MyProfile). They are the values of the profile read's home_screen_selections and of
    // home_screen_key.
    public static final String[] arrHomeScreen = {"haulier_information", "shipping_information", "rail_information"};

    // ---- Current service names (setcurrentservice); HPH_Home and HPH_Apply also use the literals.
    public static final String tag_cur_ser_vcm_collections = "VGM (Collections)";
    /**
     * getcurrentservicename maps both VGM names to the same display string. The other services
     * there are matched by literal text: "TAS", "COPINO", "Cms", "EIR", "VP", "QR Code" and
     * "MORE".
     */
    public static final String tag_cur_ser_vcm_deliveries = "VGM (Deliveries)";
    public static final String tag_cur_ser_truck_manifest = "TM";

    // ---- Gate-in slip row types, the same values as HPH_CMSAdapter's.
    public static final int type_info = 0;
    /**
     * The values 0 to 6 are contiguous and all distinct, and GateInSlipListData.type holds one of
     * them.
     */
    public static final int type_dc = 1;
    public static final int type_pc = 2;
    public static final int type_rtgc_dc = 3;
    public static final int type_rtgc_pc = 4;
    public static final int type_rtgc_info = 5;
    public static final int type_empty = 6;

    // ---- Where the SMS verification step was started from (_sms_ver_from, -1 = none).
    public static final int _sms_ver_from_forgotten_pwd = 1;
    /**
     * While an SMS verification runs, _sms_ver_from holds one of these four values, and -1 at
     * other times. The constants are 1 to 4, so none of them can be mistaken for -1.
     */
    public static final int _sms_ver_from_full_reg = 2;
    public static final int _sms_ver_from_my_profile = 3;
    public static final int _sms_ver_from_resend_verification = 4;
    /**
     * This is static, so it lasts across screen changes within one process but starts again at -1
     * after the process restarts.
     */
    public static int _sms_ver_from = -1;

    // ---- What HPH_Home opens after a profile update asked for a verification (-1 = nothing).
    public static final int _my_profile_verify_email = 1;
    /**
     * _my_profile_verify takes 1 or 2 after a profile update and is -1 at other times.
     */
    public static final int _my_profile_verify_sms = 2;
    public static int _my_profile_verify = -1;

    // ---- Hand-over between the registration / verification screens.
    public static String _calling_code = "";
    /**
     * These strings start as "" and one registration screen sets them for the next screen to read.
     * Nothing here clears them, so a reader sees the last value written in this process.
     */
    public static String _country_code = "";
    public static String _phone_number = "";
    public static String _register_user_id = "";
    public static String _reset_password_hash = "";
    public static String _sms_verify_type = "";
    public static String _verification_message_pattern = "";
    public static String _verification_resend = "";
    public static boolean _eir_detail_email_success = false;

    // ---- Hand-over between the TAS screens.
    public static JSONObject tas_ws_jsonObj = new JSONObject();
    /**
     * Each of these holds the last reply of one TAS step and is null until it arrives, so readers
     * must check for null. tas_ws_jsonObj above is instead one shared object that the screens add
     * keys to.
     */
    public static JSONObject appointment_new = null;
    public static JSONObject appointment_search = null;
    public static JSONObject appointment_read_containers = null;
    public static JSONObject apply_tas_access = null;

    // ---- Haulier page hand-over after a VGM access check: -1 none, 0 collections, 1 deliveries.
    public static int clickVgmBtn = -1;
    public static boolean clickHaulierPage = false;

    // ---- App state
    /** Last activity that set itself here (HPH_Home, HPH_Advert); used by the push services. */
    public static Context context = null;
    public static boolean isHomeRunning = false;
    public static boolean isGateInSlipActive = false;
    /** Last SMS content URI seen by SMSContentObserver, and the one before. */
    public static String id = "";
    public static String previous_id = "";

    // ---- Version check / API block state (see checkForceUpdate2).
    public static boolean isCallingForceUpdateWs = false;
    /**
     * While isPushRecommendChecking is true, showRecommendUpdateAlert does not set
     * isNormalRecommendAlerted or isPushRecommendAlerted. This class only ever sets those two
     * alerted flags to true.
     */
    public static boolean isPushRecommendChecking = false;
    public static boolean isPushRecommendAlerted = false;
    public static boolean isNormalRecommendAlerted = false;
    /**
     * isPhoneUnlocked and isAppInBg make onResumeCheckForceUpdate start a new check.
     * resetAppInBgAndPhoneLocked clears both, and nothing in this class sets them true.
     */
    public static boolean isPhoneUnlocked = false;
    public static boolean isAppInBg = false;

    // ---- Build settings
    public static final boolean gdprEnabled = true;
    public static final boolean showBuildNo = false;
    public static final boolean cargoWorthyEnabled = true;
    public static final int cargoWorthyMaxCount = 5;
    /** Delay (ms) before a screen opens the detail a push points to. */
    public static final int payload_delay = 500;
    /** Folder under the cache directory for downloaded images. */
    public static final String cache_dir = "/hph_images";
    /** GCM sender id (the messaging project's number); empty: none is configured in this build. */
    public static final String GCM_ID = "";
    /** App-wide switch of the SMS (phone) options; each business unit turns them on with app_sms_enabled. */
    private static final boolean globalSmsEnabled = true;

    // Machine date formats shared by the requests and getApptDate (one pattern).
    private static final String date_pattern = "yyyyMMdd";
    /**
     * date_pattern + time_pattern is the 14-character stamp that getdate writes. getApptDate uses
     * the length of date_pattern, 8, to cut longer strings.
     */
    private static final String time_pattern = "HHmmss";

    /** Request code under which the country dialog answers its target fragment (they test 1). */
    private static final int request_code_country = 1;

    // Port follow items (data.notifications.port[].port_id) that drive the port follow flags.
    private static final String port_id_announcement = "announcement";
    /**
     * Only these three port_id values set a flag in setPortUpdatesNotifications, and any other
     * port item is ignored there.
     */
    private static final String port_id_operational_status = "operational_status";
    private static final String port_id_updates = "updates";

    /**
     * This single Gson is returned by getGson. A Gson instance keeps no state between calls, so
     * sharing one across screens and threads is fine.
     */
    private static final Gson gson = new Gson();
    /**
     * updateHomeScreenSelections replaces this list as a whole, and it is otherwise only read. It
     * stays empty until the first profile read of the process.
     */
    private static ArrayList<String> homeScreenSelections = new ArrayList<String>();

    // =============================================================================================
    // Nested callbacks
    // =============================================================================================

    public interface CheckUpdateCallback {
        /** The check is over and the flow may go on; false if the version service could not be reached. */
        void continueFlow(boolean isServiceAvailable);

        /** The user chose to update from the recommendation alert and the store was opened. */
        void goToPlayStore();
    }

    /**
     * Tells the caller which update alert is on screen. isForceShowing is called when the forced
     * alert is shown or shown again. isRecomShowing is called when the recommendation alert is
     * shown, or when a joining check finds it already up.
     */
    public interface AlertTypeCallback {
        void isForceShowing();

        void isRecomShowing();
    }

    /**
     * This callback is passed to HPH_Dialog_Country through setCallback. It works alongside the
     * target fragment's request code 1, or on its own.
     */
    public interface CountryCodeCallback {
        void onCountryCodeSelected(String selectedCallingCode, String selectedCountryCode);
    }

    /**
     * yes and no are the positive and negative buttons of showExitAppAlert. Both buttons call the
     * callback without a null check, so it must not be null.
     */
    public interface ExitAppCallback {
        void yes();

        void no();
    }

    /**
     * This is the same shape for showSwitchBuAlert, whose buttons use the R.string.yes and
     * R.string.no texts.
     */
    public interface SwitchBuCallback {
        void yes();

        void no();
    }

    /**
     * remove and cancel are the positive and negative buttons of showRemovePhoneAlert.
     */
    public interface RemovePhoneCallback {
        void remove();

        void cancel();
    }

    /**
     * ok is the only button of showVesselDiffTerminalAlert.
     */
    public interface VesselDiffTerminalAlertCallback {
        void ok();
    }

    /**
     * Each TAS dialog button has one listener, and showTasDialog takes them in the order button 1,
     * button 3, button 2, then close. A null button listener makes its button just dismiss the
     * dialog, and a null close listener hides the close button.
     */
    public interface TasDialogListenerBtn1 {
        void onClickBtn1();
    }

    public interface TasDialogListenerBtn2 {
        void onClickBtn2();
    }

    public interface TasDialogListenerBtn3 {
        void onClickBtn3();
    }

    public interface TasDialogListenerClose {
        void onClickClose();
    }

    // =============================================================================================
    // Preferences, identity and login state
    // =============================================================================================

    /** The application context, for the helpers called without one. */
    private static Context appContext() {
        // The context stored by the application class comes first. Failing that, the application
        // context of the last activity set in context is used, and the result is null when neither
        // exists yet. getdeviceid and getAppLocale check for that null.
        if (AnalyticsApplication.baseContext != null) {
            return AnalyticsApplication.baseContext;
        }
        return context != null ? context.getApplicationContext() : null;
    }

    /** The app's preferences: the preferences_key file, which holds every key of this class. */
    public static SharedPreferences getSp(Context ctx) {
        // A null ctx falls back to appContext(). At least one of the two must be available,
        // because getSharedPreferences is called on the result without a check. MODE_PRIVATE keeps
        // the file private to this app.
        Context c = ctx != null ? ctx : appContext();
        return c.getSharedPreferences(preferences_key, Context.MODE_PRIVATE);
    }

    public static String getuserid(Context ctx) {
        // Returns "" when no id was ever stored.
        return getSp(ctx).getString(id_key, "");
    }

    /** The login hash (login_key); "" when logged out. */
    public static String getuserhash(Context ctx) {
        return getSp(ctx).getString(login_key, "");
    }

    public static void setuserhash(Context ctx, String userHash) {
        // A null hash is stored as "", so getuserhash never returns null and isLogin treats a null
        // hash as logged out.
        getSp(ctx).edit().putString(login_key, userHash == null ? "" : userHash).apply();
    }

    public static boolean isLogin(Context ctx) {
        return !getuserhash(ctx).isEmpty();
    }

    /** Ends the local login (the user stays registered). */
    public static void logout(Context ctx) {
        // Only login_key is cleared, while id_key, email_key and bu_key stay as they are, which is
        // why the user stays registered.
        setuserhash(ctx, "");
    }

    public static String getemail(Context ctx) {
        return getSp(ctx).getString(email_key, "");
    }

    public static String getdeviceid() {
        Context c = appContext();
        // ANDROID_ID is read through the application context. With no context or no id, the result
        // is "", never null.
        String deviceId = c == null ? null : Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
        return deviceId == null ? "" : deviceId;
    }

    /** The app's version name from the manifest; "" when it has none. */
    public static String getVersionNo() {
        // Any failure is caught and turns into "", including a null context from appContext() or a
        // missing package entry. The version check then sends "" as its version.
        try {
            Context c = appContext();
            String versionName = c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName;
            return versionName == null ? "" : versionName;
        } catch (Exception e) {
            Log.w(TAG, "getVersionNo(): " + e);
            return "";
        }
    }

    /** Preference key of the GDPR text version (last_update) last accepted for that business unit. */
    public static String getGdprLastAcceptedKey(String[] buCodes, int buIndex) {
        // For example, buCodes {"ABC"} with index 0 gives "gdpr_last_accepted_ABC". buIndex must
        // lie inside buCodes, or the array access throws.
        return gdpr_last_accepted_key_prefix + buCodes[buIndex];
    }

    public static void setBuPrivacyPolicyUrl(Context ctx, String url) {
        // The URL is stored as a display preference under bu_privacy_policy_key, and a null url
        // becomes "" so readers get an empty string.
        setDisplayPreferences(ctx, bu_privacy_policy_key, url == null ? "" : url);
    }

    public static void setcurrentservice(Context ctx, String service) {
        // A null service removes the entry, because SharedPreferences treats putString with null
        // as a remove, and getcurrentservice then returns "".
        getSp(ctx).edit().putString(current_service_key, service).apply();
    }

    public static String getcurrentservice(Context ctx) {
        return getSp(ctx).getString(current_service_key, "");
    }

    /** Display name of the current service, e.g. for the "Apply for ..." title. */
    public static String getcurrentservicename(Context ctx) {
        // Matching is exact and case-sensitive, so "Cms" maps to R.string.cms while "CMS" falls
        // through to "".
        String service = getcurrentservice(ctx);
        int name;
        if (service.equals("TAS")) {
            name = R.string.tas;
        } else if (service.equals("COPINO")) {
            name = R.string.copino;
        } else if (service.equals("Cms")) {
            name = R.string.cms;
        } else if (service.equals("EIR")) {
            name = R.string.eir;
        } else if (service.equals("VP")) {
            name = R.string.vessel_productivity;
        } else if (service.equals(tag_cur_ser_vcm_collections) || service.equals(tag_cur_ser_vcm_deliveries)) {
            name = R.string.vgm_vgm;
        } else if (service.equals(tag_cur_ser_truck_manifest)) {
            name = R.string.tms_tms;
        } else if (service.equals("QR Code")) {
            name = R.string.qr_code;
        } else if (service.equals("MORE")) {
            name = R.string.more_title;
        } else {
            // An unknown or empty service returns "" before ctx is used, so ctx may be null on
            // this path only.
            return "";
        }
        return ctx.getString(name);
    }

    /** Access status of the current service, as the access check answered it ("0".."4"). */
    public static void setservicestatus(Context ctx, String status) {
        getSp(ctx).edit().putString(service_status_key, status).apply();
    }

    public static String getservicestatus(Context ctx) {
        return getSp(ctx).getString(service_status_key, "");
    }

    // =============================================================================================
    // Display preferences and the feature flags read from them
    // =============================================================================================

    public static String getDisplayPreferences(Context ctx, String key) {
        // Uses "" as the default.
        return getDisplayPreferences(ctx, key, "");
    }

    /** The stored value, or def ("" for null); never null. */
    public static String getDisplayPreferences(Context ctx, String key, String def) {
        // fallback turns a null default into "", so the result is never null, whether the key is
        // missing or def was null.
        String fallback = def == null ? "" : def;
        String value = getSp(ctx).getString(key, fallback);
        return value == null ? fallback : value;
    }

    public static void setDisplayPreferences(Context ctx, String key, String value) {
        // A null value removes the key, so later reads return the caller's default.
        getSp(ctx).edit().putString(key, value).apply();
    }

    /**
     * Stores the display preferences of a profile-read reply ("data" object): each key of
     * display_pref_keys is copied from the field of that name, arrays (menus_order) as JSON text;
     * a field the reply does not have is removed, so nothing stays from another business unit.
     */
    public static void setDisplayPreferences(Context ctx, JSONObject data) {
        // All keys go through one editor that is applied once, so readers see the whole new
        // profile instead of entries from two business units mixed together.
        SharedPreferences.Editor editor = getSp(ctx).edit();
        for (String key : display_pref_keys) {
            // opt returns null for a missing key and JSONObject.NULL for an explicit null, and
            // both remove the stored entry. Any other value is stored as toString(): the number 1
            // as "1", the boolean true as "true" (which every "1" test reads as off), and an array
            // as its JSON text.
            Object value = data.opt(key);
            if (value == null || value == JSONObject.NULL) {
                editor.remove(key);
            } else {
                editor.putString(key, value.toString());
            }
        }
        editor.apply();
    }

    public static boolean isGlobalSmsEnabled() {
        return globalSmsEnabled;
    }

    public static boolean isSmsEnabled(Context ctx) {
        // Both switches must be on. With globalSmsEnabled true, a business unit that sent
        // app_sms_enabled "1" turns SMS on, and any other stored value, or none, leaves it off.
        return isGlobalSmsEnabled() && getDisplayPreferences(ctx, sms_enabled_key).equals("1");
    }

    public static boolean isTasPhoneEnabled(Context ctx) {
        // This flag and each one below it is on only for the exact text "1". A missing key reads
        // as "" and so counts as off.
        return getDisplayPreferences(ctx, tas_phone_enabled_key).equals("1");
    }

    public static boolean isOictTas(Context ctx) {
        return getDisplayPreferences(ctx, app_tas_services_is_oict).equals("1");
    }

    public static boolean isGateInSlipWithRtgc(Context ctx) {
        return getDisplayPreferences(ctx, gate_in_slip_rtgc_key).equals("1");
    }

    public static boolean isBayanCodeEnabled(Context ctx) {
        return getDisplayPreferences(ctx, bayan_code_enabled_key).equals("1");
    }

    public static boolean isResidenceIdEnabled(Context ctx) {
        return getDisplayPreferences(ctx, residence_id_enabled_key).equals("1");
    }

    /** EIR field flags: "0" hide the row, "1" show it, "2" show it only when it has a value. */
    public static boolean isEirFlagHide(String flag) {
        // equals is called on the literal, so a null flag returns false from all three tests
        // instead of throwing.
        return "0".equals(flag);
    }

    public static boolean isEirFlagShow(String flag) {
        return "1".equals(flag);
    }

    public static boolean isEirFlagShowOnlyNotEmpty(String flag) {
        return "2".equals(flag);
    }

    // =============================================================================================
    // Profile read and home screen
    // =============================================================================================

    /** Reads the current business unit's profile; the answer (id_profile_read) goes to the shared callback. */
    public static void callProfileRead(Context ctx) {
        // getProfileReadData builds the request with id id_profile_read, so a receiver must tell
        // the reply apart by data.id.
        HPH_WebserviceManager.manager().hph_request_other(getProfileReadData(ctx));
    }

    /** Same, the answer goes to cb only. */
    public static void callProfileRead(Context ctx, Activity act, HPH_WebserviceInterface cb) {
        HPH_WebserviceManager.manager().hph_request_other(getProfileReadData(ctx), act, cb);
    }

    private static HPH_WebserviceData getProfileReadData(Context ctx) {
        // The body carries only the business unit code from bu_key, which is "" when none is
        // stored.
        HPH_WebserviceData data = new HPH_WebserviceData();
        data.id = id_profile_read;
        data.url = url_profile_read;
        data.request_json = HPH_WebserviceManager.getJSONObject_myProfileRead(getSp(ctx).getString(bu_key, ""));
        return data;
    }

    /** Keeps the home screens the business unit offers (data.home_screen_selections of a profile read). */
    public static void updateHomeScreenSelections(HPH_WebserviceData profileRead) {
        // A fresh list replaces the old one even on failure. A reply without data or without
        // home_screen_selections leaves no selections, and entries read before a failing element
        // are kept.
        ArrayList<String> selections = new ArrayList<String>();
        try {
            JSONArray array = profileRead.json.getJSONObject("data").getJSONArray("home_screen_selections");
            for (int i = 0; i < array.length(); i++) {
                selections.add(array.getString(i));
            }
        } catch (Exception e) {
            Log.d(TAG, "updateHomeScreenSelections(): no home_screen_selections : " + e);
        }
        homeScreenSelections = selections;
    }

    public static boolean isHomeScreenSelectionsExisted() {
        return !homeScreenSelections.isEmpty();
    }

    /**
     * The saved home screen (home_screen_key). Right after a profile read (fromProfileRead) only a
     * home screen the business unit offers counts; otherwise "" (the default start tab).
     */
    public static String getHomeScreenFromProfileRead(boolean fromProfileRead) {
        // appContext() may return null here. In that case nothing is migrated and saved is "".
        Context c = appContext();
        // tab_key must be 0, 1 or 2, the indexes of arrHomeScreen. commit writes the converted
        // value at once and removes tab_key, so the conversion happens only once.
        if (c != null && getSp(c).contains(tab_key)) {
            // The choice made in HPH_SetMyHomescreen (tab_key: 0 haulier, 1 shipping, 2 rail)
            // becomes the saved home screen.
            getSp(c).edit().putString(home_screen_key, arrHomeScreen[getSp(c).getInt(tab_key, 0)]).remove(tab_key).commit();
        }
        // For example, a tab_key of 1 was migrated to home_screen_key "shipping_information". With
        // fromProfileRead false that text is returned as it is. With true it is returned only if
        // the last profile read listed it, and "" otherwise.
        String saved = c == null ? "" : getSp(c).getString(home_screen_key, "");
        if (!fromProfileRead) {
            return saved;
        }
        // When there has been no profile read yet in this process, homeScreenSelections is empty
        // and this always returns "".
        return homeScreenSelections.contains(saved) ? saved : "";
    }

    // =============================================================================================
    // Notifications and badge
    // =============================================================================================

    /**
     * Refills the followed items (manager().list_haulier / list_shipping / list_rail / list_port)
     * from a notification reply (the whole reply: data.notifications.{haulier, shipping, rail,
     * port}[]) and recounts the new notifications. A category the reply lacks keeps its list.
     */
    public static void set_notifications_list(JSONObject json) {
        // Without data.notifications nothing changes: the lists keep their items and the total is
        // not counted again.
        JSONObject notifications = null;
        try {
            notifications = json.getJSONObject("data").getJSONObject("notifications");
        } catch (Exception e) {
            Log.d(TAG, "set_notifications_list(): no data.notifications : " + e);
            return;
        }
        HPH_WebserviceManager manager = HPH_WebserviceManager.manager();
        // Each category takes its id from its own field (container_id, voyage_id, rail_schedule_id
        // or port_id), and that id goes into the same argument of HPH_Followdata.
        fillFollowList(manager.list_haulier, notifications.optJSONArray("haulier"), "container_id");
        fillFollowList(manager.list_shipping, notifications.optJSONArray("shipping"), "voyage_id");
        fillFollowList(manager.list_rail, notifications.optJSONArray("rail"), "rail_schedule_id");
        fillFollowList(manager.list_port, notifications.optJSONArray("port"), "port_id");
        // The count runs on the whole reply, so the server's *_new_count fields take priority over
        // the item counts just filled in.
        check_notifications_new_count(json);
    }

    private static void fillFollowList(ArrayList<HPH_Followdata> list, JSONArray items, String idName) {
        // A null array, meaning the category is missing, leaves the list untouched, while an empty
        // array clears it.
        if (items == null) {
            return;
        }
        // The list is cleared and refilled in place, so code holding a reference to a manager list
        // sees the new items, and items the server no longer sends disappear.
        list.clear();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            // Entries that are not JSON objects are skipped, and missing fields of an object
            // become "" through optString.
            if (item == null) {
                continue;
            }
            list.add(new HPH_Followdata(item.optString("description"), item.optString("email_notification"),
                    item.optString("email_notification_email"), item.optString("notification_id"),
                    item.optString("notification_type"), item.optString("push_notification"),
                    item.optString(idName), item.optString("notification_count")));
        }
    }

    /**
     * Sets manager().totalAmountOfNotifications: the sum of the reply's
     * data.{haulier, shipping, rail_schedule, port}_notifications_new_count, or, when the reply has
     * none of them, of the notification_count of the followed items.
     */
    public static void check_notifications_new_count(JSONObject json) {
        HPH_WebserviceManager manager = HPH_WebserviceManager.manager();
        JSONObject data = json == null ? null : json.optJSONObject("data");
        // The rail count field is named rail_schedule_notifications_new_count.
        String[] countNames = {"haulier_notifications_new_count", "shipping_notifications_new_count",
                "rail_schedule_notifications_new_count", "port_notifications_new_count"};
        int total = 0;
        boolean found = false;
        if (data != null) {
            for (String name : countNames) {
                // found turns true as soon as any of the four fields is present, even with the
                // value "0" or text that is not a number, and the follow lists are then not used.
                // For example, haulier "2" and port "x" give 2 + 0 = 2.
                if (data.has(name)) {
                    found = true;
                    total += toInt(data.optString(name));
                }
            }
        }
        // Otherwise the total is the sum of notification_count over all four follow lists, where a
        // value that is not a number counts as 0.
        if (!found) {
            ArrayList<ArrayList<HPH_Followdata>> lists = new ArrayList<ArrayList<HPH_Followdata>>();
            lists.add(manager.list_haulier);
            lists.add(manager.list_shipping);
            lists.add(manager.list_rail);
            lists.add(manager.list_port);
            for (ArrayList<HPH_Followdata> list : lists) {
                for (HPH_Followdata item : list) {
                    total += toInt(item.getnotification_count());
                }
            }
        }
        // The total is written even when it is 0, which clears any older count. set_count puts it
        // on the badge.
        manager.totalAmountOfNotifications = total;
    }

    /** The number in value, or 0 when it is missing or not a number. */
    public static int toInt(String value) {
        try {
            // trim lets " 7 " parse as 7. null, "", "3.5" and values beyond the int range such as
            // "3000000000" all reach the catch and give 0.
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** Shows manager().totalAmountOfNotifications on the activity's notification badge. */
    public static void set_count(Activity act) {
        // Only HPH_FragmentActivity screens have set_new_count. Any exception it throws is logged
        // instead of passed on, so a screen without a badge view keeps running.
        if (act instanceof HPH_FragmentActivity) {
            try {
                ((HPH_FragmentActivity) act).set_new_count();
            } catch (Exception e) {
                Log.d(TAG, "set_count(): " + act + " has no notification badge : " + e);
            }
        }
    }

    /**
     * Sets the port follow flags (manager().isFollowAnnouncement / isFollowOperationalStatus /
     * isFollowUpdates) from the followed port items of a notification reply: port_id
     * "announcement", "operational_status", "updates".
     */
    public static void setPortUpdatesNotifications(HPH_WebserviceData data) {
        JSONArray port = null;
        try {
            port = data.json.getJSONObject("data").getJSONObject("notifications").getJSONArray("port");
        } catch (Exception e) {
            Log.d(TAG, "setPortUpdatesNotifications(): no data.notifications.port : " + e);
            return;
        }
        // All three flags start false and are worked out again from the list, so an empty port
        // array unfollows all three. A reply without the array returns above and keeps the old
        // flags.
        boolean announcement = false;
        boolean operationalStatus = false;
        boolean updates = false;
        for (int i = 0; i < port.length(); i++) {
            JSONObject item = port.optJSONObject(i);
            // An entry that is not an object gives portId "", which matches none of the three ids.
            String portId = item == null ? "" : item.optString("port_id");
            if (port_id_announcement.equals(portId)) {
                announcement = true;
            } else if (port_id_operational_status.equals(portId)) {
                operationalStatus = true;
            } else if (port_id_updates.equals(portId)) {
                updates = true;
            }
        }
        HPH_WebserviceManager manager = HPH_WebserviceManager.manager();
        manager.isFollowAnnouncement = announcement;
        manager.isFollowOperationalStatus = operationalStatus;
        manager.isFollowUpdates = updates;
    }

    /**
     * Launcher badge: count 0 clears it. Sent as the BADGE_COUNT_UPDATE broadcast that launchers
     * with badges listen to.
     */
    public static void setBadge(Context ctx, int count) {
        try {
            // Any exception, for example from a null ctx, is logged and the method returns
            // normally.
            Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
            intent.putExtra("badge_count", count);
            intent.putExtra("badge_count_package_name", ctx.getPackageName());
            Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
            // The launcher class name is added only when the package has a launch activity.
            // Without one, the broadcast carries just the count and the package name.
            if (launch != null && launch.getComponent() != null) {
                intent.putExtra("badge_count_class_name", launch.getComponent().getClassName());
            }
            ctx.sendBroadcast(intent);
        } catch (Exception e) {
            Log.d(TAG, "setBadge(): " + e);
        }
    }

    // =============================================================================================
    // Values
    // =============================================================================================

    /** Date and time for requests: yyyyMMddHHmmss. */
    public static String getdate(Date date) {
        // A new SimpleDateFormat is made on each call because the class keeps state while
        // formatting and cannot be shared between threads. Locale.US keeps the digits ASCII. For
        // example, 9:05:07 in the morning ends the stamp with "090507".
        return new SimpleDateFormat(date_pattern + time_pattern, Locale.US).format(date);
    }

    /** Date part: yyyyMMdd. */
    public static String getdateDate(Date date) {
        // Like the other two formatters, this uses the device's default time zone.
        return new SimpleDateFormat(date_pattern, Locale.US).format(date);
    }

    /** Time part: HHmmss. */
    public static String getdateTime(Date date) {
        // The clock is 24-hour, so 15:00:00 becomes "150000".
        return new SimpleDateFormat(time_pattern, Locale.US).format(date);
    }

    /**
     * Parses a date that starts with yyyyMMdd (getdateDate / getdate output, the server's
     * appointment_date); throws IllegalArgumentException when it does not.
     */
    public static Date getApptDate(String date) {
        // Only the first eight characters, strictly: the last field of a pattern takes every digit
        // that follows, and a lenient parse turns "2026-03-14" into a date.
        SimpleDateFormat format = new SimpleDateFormat(date_pattern, Locale.US);
        // Parsing is strict, so a month of 13 or a day of 32 throws instead of rolling over into
        // the next month or year.
        format.setLenient(false);
        try {
            // A string longer than eight characters is cut to its first eight, so a full getdate
            // stamp parses to midnight of its day. A shorter string fails to parse, and a null
            // date throws NullPointerException from length().
            return format.parse(date.length() > date_pattern.length() ? date.substring(0, date_pattern.length()) : date);
        } catch (ParseException e) {
            // The original ParseException is kept as the cause of the IllegalArgumentException.
            throw new IllegalArgumentException("Not a yyyyMMdd date: " + date, e);
        }
    }

    /** Offset of the device's time zone from UTC now, in hours as a decimal ("8.0", "5.5", "-5.0"). */
    public static String gettimezone() {
        TimeZone tz = TimeZone.getDefault();
        // getOffset at the current moment includes daylight saving. For example, 19800000 ms /
        // 3600000.0 = 5.5 gives "5.5". A whole offset of 28800000 gives "8.0", because a double
        // always prints a decimal part.
        double offsetFromUTC = tz.getOffset(new Date().getTime()) / 3600000.0;
        return "" + offsetFromUTC;
    }

    /** The locale of the app language (app_language_key). */
    public static Locale getAppLocale() {
        Context c = appContext();
        // Falls back to the device locale when no context is available.
        return c != null ? HPH_FragmentActivity.getAppLocale(c) : Locale.getDefault();
    }

    public static String languageCodeToLanguageName(String code) {
        if (code == null) {
            return "";
        }
        // A switch on a String needs a non-null value, hence the check above. Unknown codes come
        // back unchanged, so "fr" stays "fr".
        switch (code) {
            case "en":
                return "English";
            case "en_GB":
                return "English (UK)";
            case "en_MX":
                return "English (Mexico)";
            case "es":
                return "Español";
            case "es_MX":
                return "Español (México)";
            case "ca":
                return "Català";
            case "th":
                return "ไทย";
            case "sw":
                return "Kiswahili";
            case "ar":
                return "العربية";
            case "hi":
                return "हिन्दी";
            case "ur":
                return "اردو";
            case "sv":
                return "Svenska";
            default:
                return code;
        }
    }

    /** The calling_code of the country with that country_code in a countries list; "" if none. */
    public static String getCallCode(JSONArray countries, String countryCode) {
        // Returns the calling_code of the first country with that code, so later entries with the
        // same country_code are never reached.
        if (countries == null || countryCode == null) {
            return "";
        }
        for (int i = 0; i < countries.length(); i++) {
            JSONObject country = countries.optJSONObject(i);
            if (country != null && countryCode.equals(country.optString("country_code"))) {
                return country.optString("calling_code");
            }
        }
        return "";
    }

    /** The country_code of the first country of the list; "" for an empty list. */
    public static String getFirstItemFromCountryArray(JSONArray countries) {
        // Only the first entry's country_code is read, and a first entry that is not an object
        // gives "".
        if (countries == null || countries.length() == 0) {
            return "";
        }
        JSONObject first = countries.optJSONObject(0);
        return first == null ? "" : first.optString("country_code");
    }

    public static JSONArray getJsonArray(ArrayList<String> list) {
        JSONArray array = new JSONArray();
        // A null list gives an empty JSONArray instead of null.
        if (list != null) {
            for (String item : list) {
                array.put(item);
            }
        }
        return array;
    }

    public static Gson getGson() {
        return gson;
    }

    /** TAS container modes: "PI" pick-up, "GR" grounding. */
    public static boolean isPickup(String containerMode) {
        // equals is called on the literal, so both tests are false for null or for any other mode
        // text.
        return "PI".equals(containerMode);
    }

    public static boolean isGround(String containerMode) {
        return "GR".equals(containerMode);
    }

    public static float dpToPx(Context ctx, float dp) {
        // For example, on a screen of density 2.0, 16 dp gives 32.0 px, returned as a float.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, ctx.getResources().getDisplayMetrics());
    }

    public static float convertDpToPixel(Context ctx, float dp) {
        // Delegates to dpToPx, so both give the same value.
        return dpToPx(ctx, dp);
    }

    // =============================================================================================
    // Views
    // =============================================================================================

    /** Names a view for accessibility and UI tests; a null view is skipped. */
    public static void setContentDescription(View view, String description) {
        if (view != null) {
            view.setContentDescription(description);
        }
    }

    public static void hiddenKeyboard(Activity act) {
        if (act == null) {
            return;
        }
        // When nothing has focus, the decor view still has a window token, so the keyboard can be
        // hidden either way.
        View view = act.getCurrentFocus();
        if (view == null) {
            view = act.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Flags 0 puts no condition on hiding, so the keyboard closes however it was opened.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** Scrolls the row to the top within duration ms, then calls callback (may be null). */
    public static void smoothScrollToPositionFromTop(final ListView listView, final int position, int duration,
                                                     final HPH_CMS.ScrollTopCallback callback) {
        // The smooth scroll can stop short of the exact offset. After duration ms,
        // setSelectionFromTop places the row exactly at the top before the callback runs.
        listView.smoothScrollToPositionFromTop(position, 0, duration);
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.setSelectionFromTop(position, 0);
                if (callback != null) {
                    // The callback runs once, after the row is placed, and only when one was
                    // given.
                    callback.scrollTopEnd();
                }
            }
        }, duration);
    }

    // =============================================================================================
    // Analytics
    // =============================================================================================

    /**
     * Logs an analytics event: the category is the event name (letters, digits and '_', at most
     * 40 characters), action and label its parameters. Analytics never stops a screen.
     */
    public static void setga(String category, String action, String label) {
        try {
            // The application context stored by AnalyticsApplication is used instead of a screen.
            // When it is not an AnalyticsApplication, the event is dropped without logging.
            Context c = AnalyticsApplication.baseContext;
            if (!(c instanceof AnalyticsApplication)) {
                return;
            }
            FirebaseAnalytics analytics = ((AnalyticsApplication) c).getDetaultFireBaseAnalytics();
            Bundle params = new Bundle();
            params.putString("action", action);
            params.putString("label", label);
            // The event name comes from toEventName. Because Throwable is caught, any analytics
            // failure, even an Error, is only logged.
            analytics.logEvent(toEventName(category), params);
        } catch (Throwable t) {
            Log.d(TAG, "setga(): analytics unavailable : " + t);
        }
    }

    /** Logs a screen view. Analytics never stops a screen. */
    public static void setga_screen(Activity act, String screenName) {
        try {
            // A null activity, or an application that is not an AnalyticsApplication, logs
            // nothing. Otherwise SCREEN_CLASS is the activity's simple class name.
            if (act == null || !(act.getApplication() instanceof AnalyticsApplication)) {
                return;
            }
            FirebaseAnalytics analytics = ((AnalyticsApplication) act.getApplication()).getDetaultFireBaseAnalytics();
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
            params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, act.getClass().getSimpleName());
            analytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);
        } catch (Throwable t) {
            Log.d(TAG, "setga_screen(): analytics unavailable : " + t);
        }
    }

    private static String toEventName(String category) {
        // Each run of other characters becomes a single "_", so "Accept T&C" gives "Accept_T_C".
        String name = category == null ? "" : category.replaceAll("[^A-Za-z0-9_]+", "_");
        // An event name must start with a letter, so "" (from null) becomes "ga_" and "3D" becomes
        // "ga_3D".
        if (name.isEmpty() || !Character.isLetter(name.charAt(0))) {
            name = "ga_" + name;
        }
        // The cut to 40 characters comes last, after any "ga_" prefix. For example, "Add New
        // Appointment or Transit Container Tab" (44 characters) becomes
        // "Add_New_Appointment_or_Transit_Container".
        return name.length() > 40 ? name.substring(0, 40) : name;
    }

    // =============================================================================================
    // Dialogs
    // =============================================================================================

    public static void showDialog(String message, Context ctx) {
        // The null listener means the OK button only dismisses the alert.
        new AlertDialog.Builder(ctx)
                .setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    /** The connection error alert. */
    public static void showNetErrAlert(Context ctx) {
        if (ctx == null) {
            return;
        }
        showDialog(ctx.getString(R.string.connection_error), ctx);
    }

    /** The country list (data.countries of the countries list reply) for the target fragment (request code 1). */
    public static void showCountryDialog(Fragment target, FragmentActivity act, JSONArray countries) {
        showCountryDialog(null, target, act, countries);
    }

    /** Same, the choice also goes to callback; target may be null. */
    public static void showCountryDialog(CountryCodeCallback callback, Fragment target, FragmentActivity act,
                                         JSONArray countries) {
        HPH_Dialog_Country dialog = new HPH_Dialog_Country();
        Bundle args = new Bundle();
        // The countries go in as JSON text under country_array, and a null list becomes "" there.
        args.putString("country_array", countries == null ? "" : countries.toString());
        dialog.setArguments(args);
        dialog.setCallback(callback);
        FragmentManager fm = act.getSupportFragmentManager();
        if (target != null) {
            // The target must belong to the manager the dialog is shown in.
            dialog.setTargetFragment(target, request_code_country);
            fm = target.getParentFragmentManager();
        }
        // The dialog is shown under the tag "HPH_Dialog_Country" in whichever manager was chosen
        // above.
        dialog.show(fm, "HPH_Dialog_Country");
    }

    public static void showExitAppAlert(final Activity act, String message, String yesText, String noText,
                                        final ExitAppCallback callback) {
        // Both buttons call the callback without a check, so it must not be null. The dialog stays
        // cancelable, and closing it with Back calls neither method.
        new AlertDialog.Builder(act)
                .setMessage(message)
                .setPositiveButton(yesText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.yes();
                    }
                })
                .setNegativeButton(noText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.no();
                    }
                })
                .show();
    }

    /** Closes every activity of the app. */
    public static void closeApp(Activity act) {
        // finishAffinity finishes this activity and every activity below it in the current task
        // that has the same affinity.
        act.finishAffinity();
    }

    public static void showSwitchBuAlert(Context ctx, String title, String message, final SwitchBuCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx).setMessage(message);
        // A null or empty title leaves the alert without a title.
        if (title != null && !title.isEmpty()) {
            builder.setTitle(title);
        }
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.yes();
            }
        });
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.no();
            }
        });
        builder.show();
    }

    public static void showRemovePhoneAlert(Context ctx, String message, String removeText, String cancelText,
                                            final RemovePhoneCallback callback) {
        // As with the exit alert, closing it with Back calls neither remove nor cancel.
        new AlertDialog.Builder(ctx)
                .setMessage(message)
                .setPositiveButton(removeText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.remove();
                    }
                })
                .setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.cancel();
                    }
                })
                .show();
    }

    /** A push for another terminal; title may be null. */
    public static void showVesselDiffTerminalAlert(Activity act, String title, String message,
                                                   final VesselDiffTerminalAlertCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(act).setMessage(message);
        if (title != null && !title.isEmpty()) {
            builder.setTitle(title);
        }
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.ok();
            }
        });
        builder.show();
    }

    // ---- TAS dialog (layout hph_dialog_tas_action): title, description, an optional message, up to
    // three buttons (a null text hides a button) and an optional close button (shown with its
    // listener). Button 1 can show a loading spinner (updateTasDialog).

    /** The spinner of the TAS dialog in its loading state. */
    private static RotateAnimation tasLoadingAnimation = null;

    public static AlertDialog showTasDialog(Activity act, TasDialogListenerBtn1 btn1Listener,
                                            TasDialogListenerBtn3 btn3Listener, TasDialogListenerBtn2 btn2Listener,
                                            TasDialogListenerClose closeListener, String title, String desc,
                                            String message, String btn1Text, String btn3Text, String btn2Text) {
        // All three buttons start enabled. Keep the parameter order 1, 3, 2 in mind for both the
        // listeners and the texts.
        return showTasDialog(act, btn1Listener, btn3Listener, btn2Listener, closeListener, title, desc, message,
                btn1Text, btn3Text, btn2Text, true, true, true);
    }

    public static AlertDialog showTasDialog(Activity act, final TasDialogListenerBtn1 btn1Listener,
                                            final TasDialogListenerBtn3 btn3Listener,
                                            final TasDialogListenerBtn2 btn2Listener,
                                            final TasDialogListenerClose closeListener, String title, String desc,
                                            String message, String btn1Text, String btn3Text, String btn2Text,
                                            boolean btn1Enabled, boolean btn3Enabled, boolean btn2Enabled) {
        // The view is inflated without a parent because the AlertDialog supplies the window. It is
        // put on the builder before create.
        View view = act.getLayoutInflater().inflate(R.layout.hph_dialog_tas_action, null);
        // The dialog is created before the buttons are set up because setupTasButton's default
        // listener captures it to call dismiss.
        final AlertDialog dialog = new AlertDialog.Builder(act).setView(view).create();

        // The title, description and message are each hidden when null or empty.
        setTextOrHide((TextView) view.findViewById(R.id.tv_title), title);
        setTextOrHide((TextView) view.findViewById(R.id.tv_desc), desc);
        setTextOrHide((TextView) view.findViewById(R.id.tv_desc_cntr), message);

        // The buttons are set up in the order 1, 3, 2, matching the parameters. A null listener is
        // passed on as null, so setupTasButton makes that button dismiss the dialog.
        setupTasButton(dialog, view.findViewById(R.id.fl_btn1), btn1Text, btn1Enabled,
                btn1Listener == null ? null : new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        btn1Listener.onClickBtn1();
                    }
                });
        setupTasButton(dialog, view.findViewById(R.id.fl_btn3), btn3Text, btn3Enabled,
                btn3Listener == null ? null : new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        btn3Listener.onClickBtn3();
                    }
                });
        setupTasButton(dialog, view.findViewById(R.id.fl_btn2), btn2Text, btn2Enabled,
                btn2Listener == null ? null : new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        btn2Listener.onClickBtn2();
                    }
                });

        // close_btn is visible only when it has a listener, and the listener is responsible for
        // dismissing the dialog, since nothing here does.
        View closeButton = view.findViewById(R.id.close_btn);
        if (closeListener != null) {
            closeButton.setVisibility(View.VISIBLE);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeListener.onClickClose();
                }
            });
        } else {
            closeButton.setVisibility(View.GONE);
        }

        dialog.show();
        // The dialog is returned so the caller can pass it to updateTasDialog or dismiss it later.
        return dialog;
    }

    private static void setTextOrHide(TextView textView, String text) {
        if (text == null || text.isEmpty()) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(text);
            textView.setVisibility(View.VISIBLE);
        }
    }

    /** A button without a listener just closes the dialog. */
    private static void setupTasButton(final AlertDialog dialog, View button, String text, boolean enabled,
                                       View.OnClickListener listener) {
        // Only a null text hides a button, so an empty text still shows a button, just without a
        // label.
        if (text == null) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setVisibility(View.VISIBLE);
        ((TextView) button.findViewById(R.id.tv_btn_name)).setText(text);
        button.setEnabled(enabled);
        // A disabled button is dimmed to 40% opacity and takes no clicks, while an enabled one is
        // fully opaque.
        button.setAlpha(enabled ? 1f : 0.4f);
        if (listener != null) {
            button.setOnClickListener(listener);
        } else {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Loading: button 1 shows the spinner and takes no clicks. Otherwise the spinner stops and
     * button 1 (text btn1Text) is enabled again. The message replaces the description.
     */
    public static void updateTasDialog(AlertDialog dialog, boolean loading, String message, String btn1Text) {
        // The new message replaces tv_desc and is hidden when null or empty. The title and
        // tv_desc_cntr keep their earlier values.
        setTextOrHide((TextView) dialog.findViewById(R.id.tv_desc), message);
        View button = dialog.findViewById(R.id.fl_btn1);
        button.setVisibility(View.VISIBLE);
        ((TextView) button.findViewById(R.id.tv_btn_name)).setText(btn1Text);
        View loadingView = button.findViewById(R.id.fl_loading);
        // Any running spinner is stopped first, so tasLoadingAnimation only ever holds one
        // animation, and only one TAS dialog at a time can have a spinner.
        cancelTasLoadingAnimation();
        if (loading) {
            // The loading branch keeps the current alpha, so a button that was dimmed stays dimmed
            // while it spins.
            button.setEnabled(false);
            loadingView.setVisibility(View.VISIBLE);
            // The returned animation is kept so that the next update or cancelTasLoadingAnimation
            // can stop it.
            tasLoadingAnimation = HPH_Animation.startRotateAnimation((ImageView) button.findViewById(R.id.iv_loading));
        } else {
            loadingView.setVisibility(View.GONE);
            // Leaving the loading state always enables button 1 and shows it fully, whatever
            // btn1Enabled was when the dialog was built.
            button.setEnabled(true);
            button.setAlpha(1f);
        }
    }

    /** Same, button 1 then calls btn1Listener. */
    public static void updateTasDialog(AlertDialog dialog, boolean loading, String message, String btn1Text,
                                       final TasDialogListenerBtn1 btn1Listener) {
        updateTasDialog(dialog, loading, message, btn1Text);
        // This replaces button 1's click listener. btn1Listener must not be null, because the
        // click calls it without a check.
        dialog.findViewById(R.id.fl_btn1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn1Listener.onClickBtn1();
            }
        });
    }

    public static void cancelTasLoadingAnimation() {
        // Does nothing when no spinner is running, and clears the field so that a second call also
        // does nothing.
        if (tasLoadingAnimation != null) {
            HPH_Animation.stopAnimation(tasLoadingAnimation);
            tasLoadingAnimation = null;
        }
    }

    // =============================================================================================
    // Day / night mode
    // =============================================================================================

    public static boolean isNightMode(Context ctx) {
        // The default is false, so the app stays in day mode until the user switches.
        return getSp(ctx).getBoolean(night_mode_key, false);
    }

    /** Stores the choice; the caller applies it. */
    public static void setNightMode(Context ctx, boolean nightMode) {
        getSp(ctx).edit().putBoolean(night_mode_key, nightMode).apply();
    }

    /** Applies the stored mode (at app start). */
    public static void updateAppDayNightMode(Context ctx) {
        // setDefaultNightMode applies to the whole process, and AppCompat recreates running
        // activities when the mode actually changes.
        AppCompatDelegate.setDefaultNightMode(isNightMode(ctx)
                ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
    }

    /** Switches between day and night mode and applies it (the activities are recreated). */
    public static void setAppDayNightMode(Activity act) {
        // The flipped value is stored before it is applied, so recreated activities read the new
        // mode.
        setNightMode(act, !isNightMode(act));
        updateAppDayNightMode(act);
    }

    // =============================================================================================
    // Version check, API block, GDPR re-acceptance
    // =============================================================================================

    private static boolean isCheckingVersion = false;
    /**
     * Only a force_update "1" reply sets this true, and nothing in this class clears it, so the
     * block lasts for the rest of the process.
     */
    private static boolean isForceUpdateRequired = false;
    /**
     * waitForGdprAcceptance sets this, and only resumeBlockedApi clears it.
     */
    private static boolean isWaitingGdprAcceptance = false;
    /**
     * This is the single pending continuation, and a second call to waitForGdprAcceptance replaces
     * the first one's Runnable.
     */
    private static Runnable flowAfterGdpr = null;
    /**
     * This is the store_url of the last version-check reply. openStore uses the market page of
     * this package instead while it is empty.
     */
    private static String storeUrl = "";
    /**
     * verCheckActivity is where the reply's alert will be shown. updateDialog and
     * updateDialogActivity are the alert on screen and its activity, and both are null while no
     * alert is up.
     */
    private static Activity verCheckActivity = null;
    private static AlertDialog updateDialog = null;
    private static Activity updateDialogActivity = null;
    /**
     * These lists collect the callbacks of every check that joined the running one. Each callback
     * is answered at most once, and then the lists are cleared.
     */
    private static final ArrayList<CheckUpdateCallback> verCheckCallbacks = new ArrayList<CheckUpdateCallback>();
    private static final ArrayList<AlertTypeCallback> verCheckAlertCallbacks = new ArrayList<AlertTypeCallback>();
    /**
     * Only one receiver is registered at a time, and it is remembered together with the activity
     * that registered it.
     */
    private static PhoneUnlockedReceiver phoneUnlockedReceiver = null;
    private static Activity phoneUnlockedReceiverContext = null;

    /**
     * True while requests must wait (HPH_WebserviceManager parks them): a version check is running
     * or its recommendation alert waits for the user, a forced update is required (stays until the
     * app is updated), or an existing user has to accept a new GDPR text.
     */
    public static boolean isApiBlocked() {
        // Any one of the four flags blocks. For example, a required forced update keeps this true
        // even after resumeBlockedApi clears the other flags.
        return isCallingForceUpdateWs || isCheckingVersion || isForceUpdateRequired || isWaitingGdprAcceptance;
    }

    /** Lifts the block (not a forced update) and sends the parked requests in order. */
    public static void resumeBlockedApi() {
        // Clears only its own two flags and leaves isCheckingVersion and isForceUpdateRequired to
        // the version check, so parked requests go out only once those are false too. For example,
        // if the GDPR text is accepted while a check still waits for its reply, requests stay
        // parked until finishVersionCheck.
        isCallingForceUpdateWs = false;
        isWaitingGdprAcceptance = false;
        if (!isApiBlocked()) {
            HPH_WebserviceManager.manager().sendBlockedApis();
        }
    }

    /**
     * GDPR re-acceptance of an existing user: call this before starting HPH_Gdpr with isNewUser =
     * false and request code id_act_back_finish_gdpr. Requests wait until HPH_Gdpr, on acceptance,
     * calls resumeBlockedApi(); afterAccept (may be null) then runs from resumeFlowAfterAcceptGdpr(),
     * i.e. in the starting activity's onResume after RESULT_OK.
     */
    public static void waitForGdprAcceptance(Runnable afterAccept) {
        // Requests are blocked at once, before HPH_Gdpr has started.
        isWaitingGdprAcceptance = true;
        flowAfterGdpr = afterAccept;
    }

    public static void resumeFlowAfterAcceptGdpr() {
        // The flow runs even when nothing was waiting, for example when HPH_Gdpr already cleared
        // the flag through resumeBlockedApi.
        if (isWaitingGdprAcceptance) {
            resumeBlockedApi();
        }
        Runnable flow = flowAfterGdpr;
        // The field is cleared before the flow runs, so a second call, or a call made from inside
        // the flow, does not run it again.
        flowAfterGdpr = null;
        if (flow != null) {
            flow.run();
        }
    }

    /** Only the screens that run the version check themselves check it again on resume / unlock. */
    public static boolean needToCheckForceUpdate(Activity act) {
        return act instanceof HPH_Home || act instanceof HPH_WalkThrough;
    }

    /** Checks again when the app comes back from the background or the phone was unlocked. */
    public static void onResumeCheckForceUpdate(Activity act, CheckUpdateCallback callback) {
        if (act == null) {
            return;
        }
        // While a forced update is required, every resume shows its alert again on the new screen.
        // Otherwise a check runs only after the app was in the background or the phone was
        // unlocked.
        if (isForceUpdateRequired || isPhoneUnlocked || isAppInBg) {
            isCallingForceUpdateWs = true;
            checkForceUpdate2(act, callback);
        }
    }

    public static void resetAppInBgAndPhoneLocked() {
        isAppInBg = false;
        isPhoneUnlocked = false;
    }

    public static void checkForceUpdate2(Activity act, CheckUpdateCallback callback) {
        checkForceUpdate2(act, callback, null);
    }

    /**
     * Asks the web service whether this version must or should be updated; requests are parked
     * meanwhile (isApiBlocked).
     * Request: POST url_version_check {"version": getVersionNo(), "os": "android"} (ignoreVersionCheck).
     * Reply: {"data": {"force_update": "1"|"0", "recommend_update": "1"|"0", "store_url": "<store page>"}}.
     * force_update "1": an alert that only leads to the store (store_url, else the market page of
     * this package); the block and the alert stay and no callback goes on. recommend_update "1": an
     * alert with Update (store, then goToPlayStore) and Later (continueFlow). Otherwise, or when the
     * service cannot be reached (continueFlow(false)), the flow goes on. A check started while one
     * is running joins it.
     */
    public static void checkForceUpdate2(Activity act, CheckUpdateCallback callback, AlertTypeCallback alertTypeCallback) {
        // The flag is raised first, so requests are parked even on the early returns below. The
        // forced-update path does not lower it.
        isCallingForceUpdateWs = true;
        if (isForceUpdateRequired) {
            // When a forced update is already required, no request is sent. The alert is shown
            // again and the callback is not stored, so continueFlow never comes.
            showForceUpdateAlert(act);
            if (alertTypeCallback != null) {
                alertTypeCallback.isForceShowing();
            }
            return;
        }
        if (callback != null) {
            // The callbacks are added before the isCheckingVersion test, so a caller that joins a
            // running check is answered along with it.
            verCheckCallbacks.add(callback);
        }
        if (alertTypeCallback != null) {
            verCheckAlertCallbacks.add(alertTypeCallback);
        }
        // A joining call sends no second request, because its callbacks already wait in the lists
        // above.
        if (isCheckingVersion) {
            if (updateDialog != null) {
                // The recommendation alert waits for the user; it comes back on this activity if
                // its own activity is gone.
                if (isGone(updateDialogActivity) && !isGone(act)) {
                    showRecommendUpdateAlert(act);
                } else if (alertTypeCallback != null) {
                    alertTypeCallback.isRecomShowing();
                }
            } else if (!isGone(act)) {
                // If no alert is up yet, the reply will show its alert on this newer screen
                // instead of the older one.
                verCheckActivity = act;
            }
            return;
        }
        isCheckingVersion = true;
        verCheckActivity = act;

        HPH_WebserviceData data = new HPH_WebserviceData();
        data.url = url_version_check;
        data.ignoreVersionCheck = true;
        JSONObject body = new JSONObject();
        try {
            body.put("version", getVersionNo());
            body.put("os", "android");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        data.request_json = body;
        // The reply goes to onVersionCheckResponse, not to the calling screen's own callback.
        HPH_WebserviceManager.manager().hph_request_other(data, act, onVersionCheckResponse);
    }

    private static final HPH_WebserviceInterface onVersionCheckResponse = new HPH_WebserviceInterface() {
        @Override
        public void hph_response(HPH_WebserviceData data) {
            // No success, no JSON or no data object all count as the service being unreachable,
            // which leads to continueFlow(false).
            JSONObject reply = (data.success && data.json != null) ? data.json.optJSONObject("data") : null;
            if (reply == null) {
                Log.d(TAG, "version check: no answer, going on");
                finishVersionCheck(false);
                return;
            }
            // The store address is read before the branches, so either alert opens the address
            // from this reply.
            storeUrl = reply.optString("store_url", "");
            Activity act = verCheckActivity;
            if ("1".equals(reply.optString("force_update"))) {
                // The waiting callbacks are dropped without being called, so screens waiting on
                // continueFlow stay behind the alert. The alert callbacks are copied before the
                // list is cleared and are then told isForceShowing.
                isForceUpdateRequired = true;
                isCheckingVersion = false;
                verCheckActivity = null;
                verCheckCallbacks.clear();
                // act may be gone by now. In that case showForceUpdateAlert shows nothing, and the
                // next check on a live screen shows the alert instead.
                showForceUpdateAlert(act);
                ArrayList<AlertTypeCallback> alertCallbacks = new ArrayList<AlertTypeCallback>(verCheckAlertCallbacks);
                verCheckAlertCallbacks.clear();
                for (AlertTypeCallback cb : alertCallbacks) {
                    cb.isForceShowing();
                }
            } else if ("1".equals(reply.optString("recommend_update")) && !isGone(act)) {
                // A recommendation with no live screen to show it on falls to the else branch, and
                // the flow goes on as if no update had been recommended.
                showRecommendUpdateAlert(act);
            } else {
                finishVersionCheck(true);
            }
        }
    };

    /** Ends a check that lets the flow go on: lifts the block and calls every waiting callback. */
    private static void finishVersionCheck(boolean isServiceAvailable) {
        isCheckingVersion = false;
        verCheckActivity = null;
        updateDialog = null;
        updateDialogActivity = null;
        // The callbacks are copied and the lists cleared before any of them is called. A callback
        // that starts a new check therefore registers into fresh lists and is not called again in
        // this round. The block is lifted before the callbacks run, so their requests go out.
        ArrayList<CheckUpdateCallback> callbacks = new ArrayList<CheckUpdateCallback>(verCheckCallbacks);
        verCheckCallbacks.clear();
        verCheckAlertCallbacks.clear();
        resumeBlockedApi();
        for (CheckUpdateCallback cb : callbacks) {
            cb.continueFlow(isServiceAvailable);
        }
    }

    private static boolean isGone(Activity act) {
        // An activity that is null, finishing or destroyed counts as gone, and alerts are only
        // shown on activities that are not gone.
        return act == null || act.isFinishing() || act.isDestroyed();
    }

    private static void showForceUpdateAlert(final Activity act) {
        if (isGone(act)) {
            return;
        }
        // An alert already open on a live screen is kept instead of stacking a second one on top.
        if (updateDialog != null && updateDialog.isShowing() && !isGone(updateDialogActivity)) {
            return;
        }
        updateDialogActivity = act;
        updateDialog = new AlertDialog.Builder(act)
                .setTitle(R.string.app_update_title)
                .setMessage(R.string.app_update_force_msg)
                .setCancelable(false)
                .setPositiveButton(R.string.app_update_btn, null)
                .create();
        // getButton returns null until the dialog is shown, so the store listener can only be
        // attached after show().
        updateDialog.show();
        // The alert stays open: its button only opens the store.
        updateDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openStore(act);
            }
        });
    }

    private static void showRecommendUpdateAlert(final Activity act) {
        // Only a check that is not a push check marks both alerted flags. During a push check they
        // keep their current values.
        if (!isPushRecommendChecking) {
            isNormalRecommendAlerted = true;
            isPushRecommendAlerted = true;
        }
        updateDialogActivity = act;
        updateDialog = new AlertDialog.Builder(act)
                .setTitle(R.string.app_update_title)
                .setMessage(R.string.app_update_recommend_msg)
                .setCancelable(false)
                .setPositiveButton(R.string.app_update_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Update ends the check the way finishVersionCheck does, except that it
                        // opens the store before lifting the block and calls goToPlayStore instead
                        // of continueFlow.
                        isCheckingVersion = false;
                        verCheckActivity = null;
                        updateDialog = null;
                        updateDialogActivity = null;
                        ArrayList<CheckUpdateCallback> callbacks = new ArrayList<CheckUpdateCallback>(verCheckCallbacks);
                        verCheckCallbacks.clear();
                        verCheckAlertCallbacks.clear();
                        openStore(act);
                        resumeBlockedApi();
                        for (CheckUpdateCallback cb : callbacks) {
                            cb.goToPlayStore();
                        }
                    }
                })
                .setNegativeButton(R.string.app_update_later_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Later lets the flow go on as if no update had been recommended, with
                        // continueFlow(true).
                        finishVersionCheck(true);
                    }
                })
                .create();
        updateDialog.show();
        // The alert callbacks are told here but the list is not cleared. Either button clears it
        // later.
        ArrayList<AlertTypeCallback> alertCallbacks = new ArrayList<AlertTypeCallback>(verCheckAlertCallbacks);
        for (AlertTypeCallback cb : alertCallbacks) {
            cb.isRecomShowing();
        }
    }

    private static void openStore(Activity act) {
        String url = storeUrl.isEmpty() ? "market://details?id=" + act.getPackageName() : storeUrl;
        try {
            // When no installed app can open the URL, the failure is only logged. The forced alert
            // stays up, so its button can be pressed again.
            act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "openStore(): no app for " + url);
        }
    }

    /** Listens for the phone being unlocked (PhoneUnlockedReceiver then asks for a version check). */
    public static void registerPhoneUnlockedReceiver(Activity act) {
        // Registering again from the same activity does nothing. Registering from another activity
        // removes the old registration first, so there is never more than one receiver.
        if (phoneUnlockedReceiver != null && phoneUnlockedReceiverContext == act) {
            return;
        }
        if (phoneUnlockedReceiver != null) {
            unregisterPhoneUnlockedReceiver(phoneUnlockedReceiverContext);
        }
        IntentFilter filter = new IntentFilter();
        // USER_PRESENT marks an unlock and SCREEN_OFF a lock, and both go to
        // PhoneUnlockedReceiver.
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        phoneUnlockedReceiver = new PhoneUnlockedReceiver();
        // From Android 13 on, registerReceiver takes an export flag, which is given here as
        // RECEIVER_EXPORTED. Older versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            act.registerReceiver(phoneUnlockedReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            act.registerReceiver(phoneUnlockedReceiver, filter);
        }
        phoneUnlockedReceiverContext = act;
    }

    public static void unregisterPhoneUnlockedReceiver(Activity act) {
        // Only the activity that registered the receiver can remove it, and a call from any other
        // activity is ignored.
        if (phoneUnlockedReceiver == null || phoneUnlockedReceiverContext != act) {
            return;
        }
        try {
            // An IllegalArgumentException, thrown when the receiver is no longer registered, is
            // logged, and the fields are cleared in either case.
            act.unregisterReceiver(phoneUnlockedReceiver);
        } catch (IllegalArgumentException e) {
            Log.d(TAG, "unregisterPhoneUnlockedReceiver(): " + e);
        }
        phoneUnlockedReceiver = null;
        phoneUnlockedReceiverContext = null;
    }
}
