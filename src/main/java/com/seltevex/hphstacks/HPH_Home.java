/*
 * Hosts the app's main screen. It has a drawer of feature buttons and a FragmentTabHost with 33
 * tabs, where each tab's position equals the numeric value of its string id, and pushed fragments
 * sit on a back stack over the current tab. A drawer tap either switches straight to a tab or, for
 * features behind login, records the requested tab in currentTab and shows the loading or login
 * tab. onTabChanged clears pushed fragments and updates the header title, the highlight and the
 * menu/back button. Notification extras arrive through onCreate or onNewIntent, pass a terminal
 * check and an optional app version check, and are then routed to a tab by their controller
 * number. Menu order and visibility come from stored display preferences, and logout restarts this
 * activity in a fresh task.
 */
package com.seltevex.hphstacks;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTabHost;
import androidx.fragment.app.FragmentTransaction;

import com.seltevex.hphstacks.analytics.AnalyticsApplication;
import com.seltevex.hphstacks.buSpecific.eit.HPH_Template_EIT;
import com.seltevex.hphstacks.buSpecific.hpt.HPH_BuPage_HPT;
import com.seltevex.hphstacks.buSpecific.lct.HPH_Template_LCT;
import com.seltevex.hphstacks.buSpecific.template.HPH_Default_MoreFunction;
import com.seltevex.hphstacks.fcm.FcmService;
import com.seltevex.hphstacks.gcm.GcmService;
import com.seltevex.hphstacks.manager.HPH_Appconfig;
import com.seltevex.hphstacks.manager.HPH_WebserviceInterface;
import com.seltevex.hphstacks.manager.HPH_WebserviceManager;
import com.seltevex.hphstacks.model.HPH_DrawerButton;
import com.seltevex.hphstacks.model.HPH_Fragment;
import com.seltevex.hphstacks.model.HPH_FragmentActivity;
import com.seltevex.hphstacks.model.HPH_WebserviceData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements OnTabChangeListener so mTabHost reports every tab switch to onTabChanged, which keeps
 * the header, highlight and back stack in step with the visible tab.
 */
public class HPH_Home extends HPH_FragmentActivity implements
        TabHost.OnTabChangeListener {

	private static final String TAG = "HPH_Home";
	/**
	 * Its content container is realtabcontent, the same container pushFragment replaces into, so
	 * pushed fragments cover the current tab's fragment until popped.
	 */
	private FragmentTabHost mTabHost;

	/**
	 * Each id's numeric value equals the position at which onCreate adds its tab, so
	 * setCurrentTabByTabIdString can pass Integer.parseInt(id) straight to setCurrentTab; for
	 * example tab_id_tas "3" is the fourth tab added. A new tab must take the next number and be
	 * added in that same order.
	 */
	public static final String tab_id_haulier_info = "0";
	public static final String tab_id_shipping_info = "1";
	public static final String tab_id_rail_schedule = "2";
	public static final String tab_id_tas = "3";
	public static final String tab_id_copino = "4";
	public static final String tab_id_gate_in_slip = "5";
	public static final String tab_id_eir = "6";
	public static final String tab_id_vessel_productivity = "7";
	public static final String tab_id_port_updates = "8";
	public static final String tab_id_about = "9";
	public static final String tab_id_profile = "10";
	public static final String tab_id_app_info = "11";

	public static final String tab_id_notification = "12";
	public static final String tab_id_register = "13";
	public static final String tab_id_resend_verification_email = "14";
	public static final String tab_id_forgot_password = "15";
	public static final String tab_id_success = "16";
	public static final String tab_id_login = "17";
	public static final String tab_id_apply = "18";
    public static final String tab_id_loading = "19";
	public static final String tab_id_waiting_approval = "20";

	public static final String tab_id_sms_verification = "21";
	public static final String tab_id_verification_success = "22";

    public static final String tab_id_forgot_password_reset = "23";
    public static final String tab_id_forgot_password_reset_success = "24";
    public static final String tab_id_truck_manifest = "25";

	public static final String tab_id_nbis_exchange_rate = "26";
	public static final String tab_id_nbis_draft_invoice = "27";
	public static final String tab_id_nbis_invoice_verification = "28";
	public static final String tab_id_container_inquiry = "29";
	public static final String tab_id_container_inquiry_detail = "30";
	public static final String tab_id_qr_code = "31";
	public static final String tab_id_more = "32";

	/**
	 * Not a tab but a marker kept in currentTab by the drawer login entry: loginTab turns it into
	 * the real login tab, setSelectedTab highlights the login button for it, and
	 * isFromLoginMenuItem tests for it.
	 */
	public static final String tab_id_login_from_menu_item = "100";

	private TextView btn_notification;
	private Button btn_information,btn_back;
	private TextView tv_header;
	private View tab[];
	private LayoutInflater inflater;
	private DrawerLayout drawerLayout;
	/**
	 * ll_visible holds the drawer buttons that are shown, in display order; ll_invisible parks the
	 * hidden ones, and updateMenuVisibility moves buttons between the two.
	 */
	private LinearLayout drawer, ll_visible, ll_invisible;
	private HPH_DrawerButton drawer_button_login, drawer_button_logout, drawer_button_shipping_info, drawer_button_haulier_info, drawer_button_rail_schedule,
            drawer_button_tas,drawer_button_copino,
            drawer_button_cms, drawer_button_eir, drawer_button_vessel_productivity, drawer_button_terminal_updates,
            drawer_button_about, drawer_button_my_profile, drawer_button_app_information,
            drawer_button_nbis_exchange_rate, drawer_button_nbis_draft_invoice, drawer_button_nbis_invoice_verification,
            drawer_button_container_inquiry, drawer_button_truck_manifest, drawer_button_qr_code, drawer_button_more;

	/**
	 * Replaced in onCreate by a fixed-size Arrays.asList list of all 21 drawer buttons, which the
	 * click wiring, highlight reset and visibility passes iterate.
	 */
	private List<HPH_DrawerButton> listButtons = new ArrayList<HPH_DrawerButton>();

	/**
	 * b_drawer is changed by the button handlers in this class and kept in step by the drawer
	 * listener. onBackPressed relies on it to decide between closing the drawer and navigating back.
	 */
	private boolean b_drawer = false, isNotiUpdate;
	/**
	 * currentTab holds the id of the feature the user last chose, which is not always the tab on
	 * screen: login-flow tabs leave it unchanged, and loginTab sets it before showing the loading
	 * tab. It starts as "-1".
	 */
	private String cms_frag_tag, cms_rtgc_frag_tag, currentTab = "-1";

	/**
	 * Set when the version check sends the user to the store; onResume then routes the
	 * notification bundle saved in ver_check_b and clears the flag.
	 */
	private boolean isGoToAppStore = false;
	private Bundle ver_check_b = null;

	/**
	 * Handles a notification opened while this activity already exists. setIntent makes later
	 * getIntent calls return the new intent, and isNotiUpdate tells updateCmsRtgc that the RTGC
	 * data is an update and not the first launch.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.d("push_test","HPH_Home : onNewIntent() : intent = "+intent);
		setIntent(intent);
		isNotiUpdate = true;
		check_payload(intent);
	}

	@Override
	protected void onResume() {
		Log.d("HPH_Home","onResume(): entry");
		super.onResume();

		// Only after the store detour started in check_payload: pending API calls are unblocked,
		// the push-recommend check is ended, and the saved bundle is routed as continueFlow would
		// have done.
		if(isGoToAppStore) {
			Log.d("app_version_check","HPH_Home : onResume() : continue");
			HPH_Appconfig.resumeBlockedApi();
			HPH_Appconfig.isPushRecommendChecking = false;
			checkPayload2(ver_check_b);
			isGoToAppStore = false;
		}

		Log.d("HPH_Home","onResume(): exit");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The inherited activity field is assigned before super.onCreate, so it already points at
		// this instance while the base class's onCreate runs.
		activity = this;
		super.onCreate(savedInstanceState);
		Log.d("app_version_check","HPH_Home : onCreate()");
		Log.d("push_test","HPH_Home : onCreate()");
		HPH_Appconfig.isHomeRunning = true;

		Log.d("HPH_Home", "Set new theme");
		// The theme is applied after super.onCreate but before setContentView, because views take
		// their styling from the theme in force when they are inflated.
		setTheme(R.style.AppTheme_white);

		HPH_Appconfig.context = HPH_Home.this;

		setContentView(R.layout.hph_homeview);

		// Two layout views are wired as test hooks: one sends a test notification through
		// GcmService, the other toggles the app's day/night mode.
		findViewById(R.id.test_noti).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GcmService.testSendNoti();
			}
		});

		findViewById(R.id.daynight).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				HPH_Appconfig.setAppDayNightMode(HPH_Home.this);
			}
		});

		FcmService.registerFCM(this);

		inflater = getLayoutInflater();
		drawer = (LinearLayout) findViewById(R.id.drawer);
		drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);

		// Keeps b_drawer true exactly while the drawer is open, including when the user swipes it
		// open or shut rather than using the buttons below.
		drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {

			@Override
			public void onDrawerStateChanged(int newState) {}
			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {}
			@Override
			public void onDrawerOpened(View drawerView) { b_drawer = true; }
			@Override
			public void onDrawerClosed(View drawerView) { b_drawer = false; }
		});
		
		tv_header = (TextView) findViewById(R.id.tv_header);
		btn_notification = (TextView) findViewById(R.id.notification_count);
		btn_information = (Button) findViewById(R.id.btn_information);
		btn_back = (Button) findViewById(R.id.btn_back);
		// Must follow the lookup of btn_notification, which set_new_count styles and fills with
		// the unread count.
		set_new_count();
		
		ll_visible = (LinearLayout) findViewById(R.id.ll_visible);
		// Both containers start in a known state: the visible list shown and the parking list
		// gone.
		ll_visible.setVisibility(View.VISIBLE);

		ll_invisible = (LinearLayout) findViewById(R.id.ll_invisible);
		ll_invisible.setVisibility(View.GONE);

		drawer_button_login = (HPH_DrawerButton) findViewById(R.id.drawer_button_login);
		drawer_button_logout = (HPH_DrawerButton) findViewById(R.id.drawer_button_logout);
		drawer_button_shipping_info = (HPH_DrawerButton) findViewById(R.id.drawer_button_shipping_info);
		drawer_button_haulier_info= (HPH_DrawerButton) findViewById(R.id.drawer_button_haulier_info);
		drawer_button_rail_schedule = (HPH_DrawerButton) findViewById(R.id.drawer_button_rail_schedule);
		drawer_button_tas = (HPH_DrawerButton) findViewById(R.id.drawer_button_tas);
		drawer_button_copino = (HPH_DrawerButton) findViewById(R.id.drawer_button_copino);
		drawer_button_cms = (HPH_DrawerButton) findViewById(R.id.drawer_button_cms);
		drawer_button_eir = (HPH_DrawerButton) findViewById(R.id.drawer_button_eir);
		drawer_button_vessel_productivity = (HPH_DrawerButton) findViewById(R.id.drawer_button_vessel_productivity);
		drawer_button_terminal_updates = (HPH_DrawerButton) findViewById(R.id.drawer_button_terminal_updates);
		drawer_button_about = (HPH_DrawerButton) findViewById(R.id.drawer_button_about);
		drawer_button_my_profile = (HPH_DrawerButton) findViewById(R.id.drawer_button_my_profile);
		drawer_button_app_information = (HPH_DrawerButton) findViewById(R.id.drawer_button_app_information);
		drawer_button_nbis_exchange_rate = (HPH_DrawerButton) findViewById(R.id.drawer_button_nbis_exchange_rate);
		drawer_button_nbis_draft_invoice = (HPH_DrawerButton) findViewById(R.id.drawer_button_nbis_draft_invoice);
		drawer_button_nbis_invoice_verification = (HPH_DrawerButton) findViewById(R.id.drawer_button_nbis_invoice_verification);
		drawer_button_container_inquiry = (HPH_DrawerButton) findViewById(R.id.drawer_button_container_inquiry);
		drawer_button_truck_manifest = (HPH_DrawerButton) findViewById(R.id.drawer_button_truck_manifest);
		drawer_button_qr_code = (HPH_DrawerButton) findViewById(R.id.drawer_button_qr_code);
		drawer_button_more = (HPH_DrawerButton) findViewById(R.id.drawer_button_more);

		HPH_Appconfig.setContentDescription(btn_information,"btn_information");
		HPH_Appconfig.setContentDescription(btn_notification,"notification_count");
		HPH_Appconfig.setContentDescription(findViewById(R.id.tv_id),"tv_id");

		// set content description
		HPH_Appconfig.setContentDescription(drawer_button_login,"drawer_button_login");
		HPH_Appconfig.setContentDescription(drawer_button_logout,"drawer_button_logout");
		HPH_Appconfig.setContentDescription(drawer_button_shipping_info,"drawer_button_shipping_info");
		HPH_Appconfig.setContentDescription(drawer_button_haulier_info,"drawer_button_haulier_info");
		HPH_Appconfig.setContentDescription(drawer_button_rail_schedule,"drawer_button_rail_schedule");
		HPH_Appconfig.setContentDescription(drawer_button_tas,"drawer_button_tas");
		HPH_Appconfig.setContentDescription(drawer_button_copino,"drawer_button_copino");
		HPH_Appconfig.setContentDescription(drawer_button_cms,"drawer_button_cms");
		HPH_Appconfig.setContentDescription(drawer_button_eir,"drawer_button_eir");
		HPH_Appconfig.setContentDescription(drawer_button_vessel_productivity,"drawer_button_vessel_productivity");
		HPH_Appconfig.setContentDescription(drawer_button_terminal_updates,"drawer_button_terminal_updates");
		HPH_Appconfig.setContentDescription(drawer_button_about,"drawer_button_about");
		HPH_Appconfig.setContentDescription(drawer_button_my_profile,"drawer_button_my_profile");
		HPH_Appconfig.setContentDescription(drawer_button_app_information,"drawer_button_app_information");
		HPH_Appconfig.setContentDescription(drawer_button_nbis_exchange_rate,"drawer_button_nbis_exchange_rate");
		HPH_Appconfig.setContentDescription(drawer_button_nbis_draft_invoice,"drawer_button_nbis_draft_invoice");
		HPH_Appconfig.setContentDescription(drawer_button_nbis_invoice_verification,"drawer_button_nbis_invoice_verification");
		HPH_Appconfig.setContentDescription(drawer_button_container_inquiry,"drawer_button_container_inquiry");
		HPH_Appconfig.setContentDescription(drawer_button_truck_manifest,"drawer_button_truck_manifest");
		HPH_Appconfig.setContentDescription(drawer_button_qr_code,"drawer_button_qr_code");
		HPH_Appconfig.setContentDescription(drawer_button_more,"drawer_button_more");

		// The order here is the order in which updateMenuVisibility first parks the buttons and
		// setdrawer wires them. A drawer button left out of this list gets no click handling and
		// is never hidden.
		listButtons = Arrays.asList(drawer_button_login, drawer_button_logout, drawer_button_shipping_info,
                drawer_button_haulier_info, drawer_button_rail_schedule, drawer_button_tas, drawer_button_copino,
                drawer_button_cms, drawer_button_eir, drawer_button_vessel_productivity, drawer_button_terminal_updates,
                drawer_button_about, drawer_button_my_profile, drawer_button_app_information, drawer_button_nbis_exchange_rate,
				drawer_button_nbis_draft_invoice, drawer_button_nbis_invoice_verification, drawer_button_container_inquiry,
				drawer_button_truck_manifest, drawer_button_qr_code, drawer_button_more);

		// Must run after listButtons is filled; on the empty initial list it would attach no
		// listeners.
		setdrawer();
		// The About entry's title gets the stored business-unit short name appended after a space.
		drawer_button_about.setTitle(getResources().getString(R.string.about) + " " + HPH_Appconfig.getDisplayPreferences(this, HPH_Appconfig.bu_short_key));

		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// The support FragmentManager creates each tab's fragment inside realtabcontent and tags
		// it with the tab id, which toFragment and updateCmsRtgc rely on to find it.
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		mTabHost.setOnTabChangedListener(this);

		testTabHost();
		
		mTabHost.addTab(mTabHost.newTabSpec(tab_id_haulier_info).setIndicator(tab_id_haulier_info), HPH_HaulierInformation.class, null);
		mTabHost.addTab(mTabHost.newTabSpec(tab_id_shipping_info).setIndicator(tab_id_shipping_info), HPH_ShippingInformation.class, null);
		mTabHost.addTab(mTabHost.newTabSpec(tab_id_rail_schedule).setIndicator(tab_id_rail_schedule), HPH_RailSchedule.class, null);
		mTabHost.addTab(mTabHost.newTabSpec(tab_id_tas).setIndicator(tab_id_tas), HPH_TAS.class, null);
		mTabHost.addTab(mTabHost.newTabSpec(tab_id_copino).setIndicator(tab_id_copino), HPH_COPINO.class, null);
		mTabHost.addTab(mTabHost.newTabSpec(tab_id_gate_in_slip).setIndicator(tab_id_gate_in_slip), HPH_CMS.class, null);
		mTabHost.addTab(mTabHost.newTabSpec(tab_id_eir).setIndicator(tab_id_eir), HPH_EIR.class, null);
	    mTabHost.addTab(mTabHost.newTabSpec(tab_id_vessel_productivity).setIndicator(tab_id_vessel_productivity), HPH_VesselProductivity.class, null);
		mTabHost.addTab(mTabHost.newTabSpec(tab_id_port_updates).setIndicator(tab_id_port_updates), HPH_PortUpdates.class, null);
		mTabHost.addTab(mTabHost.newTabSpec(tab_id_about).setIndicator(tab_id_about), HPH_About.class, null);
		mTabHost.addTab(mTabHost.newTabSpec(tab_id_profile).setIndicator(tab_id_profile),HPH_MyProfile.class, null);
		mTabHost.addTab(mTabHost.newTabSpec(tab_id_app_info).setIndicator(tab_id_app_info), HPH_Information.class, null);
		mTabHost.addTab(mTabHost.newTabSpec(tab_id_notification).setIndicator(tab_id_notification), HPH_Notification.class, null);
		mTabHost.addTab(mTabHost.newTabSpec(tab_id_register).setIndicator(tab_id_register), HPH_Register.class, null);
		mTabHost.addTab(mTabHost.newTabSpec(tab_id_resend_verification_email).setIndicator(tab_id_resend_verification_email), HPH_ResendVerificationEmail.class, null);
		mTabHost.addTab(mTabHost.newTabSpec(tab_id_forgot_password).setIndicator(tab_id_forgot_password), HPH_ForgottenPassword.class, null);
		mTabHost.addTab(mTabHost.newTabSpec(tab_id_success).setIndicator(tab_id_success), HPH_Success.class, null);
		mTabHost.addTab(mTabHost.newTabSpec(tab_id_login).setIndicator(tab_id_login), HPH_Login.class, null);
		mTabHost.addTab(mTabHost.newTabSpec(tab_id_apply).setIndicator(tab_id_apply), HPH_Apply.class, null);

        mTabHost.addTab(mTabHost.newTabSpec(tab_id_loading).setIndicator(tab_id_loading), HPH_LoadingFragment.class, null);
		mTabHost.addTab(mTabHost.newTabSpec(tab_id_waiting_approval).setIndicator(tab_id_waiting_approval), HPH_WaitingApprovalView.class, null);

		mTabHost.addTab(mTabHost.newTabSpec(tab_id_sms_verification).setIndicator(tab_id_sms_verification), HPH_Sms_Verification.class, null);
		mTabHost.addTab(mTabHost.newTabSpec(tab_id_verification_success).setIndicator(tab_id_verification_success), HPH_Sms_Verification_Success.class, null);

        mTabHost.addTab(mTabHost.newTabSpec(tab_id_forgot_password_reset).setIndicator(tab_id_forgot_password_reset), HPH_ForgottenPassword_Reset.class, null);
        mTabHost.addTab(mTabHost.newTabSpec(tab_id_forgot_password_reset_success).setIndicator(tab_id_forgot_password_reset_success), HPH_ForgottenPassword_Reset_Success.class, null);

        mTabHost.addTab(mTabHost.newTabSpec(tab_id_truck_manifest).setIndicator(tab_id_truck_manifest), HPH_TruckManifest.class, null);

		mTabHost.addTab(mTabHost.newTabSpec(tab_id_nbis_exchange_rate).setIndicator(tab_id_nbis_exchange_rate), HPH_NBisExchangeRate.class, null);
		mTabHost.addTab(mTabHost.newTabSpec(tab_id_nbis_draft_invoice).setIndicator(tab_id_nbis_draft_invoice), HPH_NBisDraftInvoice.class, null);
		mTabHost.addTab(mTabHost.newTabSpec(tab_id_nbis_invoice_verification).setIndicator(tab_id_nbis_invoice_verification), HPH_NBisInvoiceVerification.class, null);

		mTabHost.addTab(mTabHost.newTabSpec(tab_id_container_inquiry).setIndicator(tab_id_container_inquiry), HPH_ContainerInquiry.class, null);
		mTabHost.addTab(mTabHost.newTabSpec(tab_id_container_inquiry_detail).setIndicator(tab_id_container_inquiry_detail), HPH_ContainerInquiryDetail.class, null);

		mTabHost.addTab(mTabHost.newTabSpec(tab_id_qr_code).setIndicator(tab_id_qr_code), HPH_QR_Code.class, null);

		// The last tab's fragment class depends on the business unit, so this tab shows a
		// different page per BU; see getBUSpecificPage.
		String bu = HPH_Appconfig.getDisplayPreferences(this, HPH_Appconfig.bu_short_key);
		mTabHost.addTab(mTabHost.newTabSpec(tab_id_more).setIndicator(tab_id_more), getBUSpecificPage(bu), null);

		// Any value other than -1 means a profile verification step is pending, and that step
		// replaces the normal start tab.
		int verify = HPH_Appconfig._my_profile_verify;
		Log.v("sms_check", "HPH_Home : hph_response() : onCreate() : HPH_Appconfig._my_profile_verify = " + HPH_Appconfig._my_profile_verify);

		// A home recreated for a configuration change (the night mode applied after a profile
		// update) leaves the step to the HPH_Home started after the update.
		if (verify != -1 && savedInstanceState == null) {
			// need profile
			HPH_Appconfig._my_profile_verify = -1;
			// The flag was reset to -1 just above, so this redirect happens once. Profile is
			// selected first because it is not a login-flow tab: onTabChanged makes "10" the
			// currentTab and the header reads My Profile. The SMS or success tab selected next are
			// login-flow tabs, so they keep that header and highlight.
			setCurrentTabByTabIdString(tab_id_profile);

			if (verify == HPH_Appconfig._my_profile_verify_sms) {
				// go to sms input view
				setCurrentTabByTabIdString(tab_id_sms_verification);
			}
			else if(verify == HPH_Appconfig._my_profile_verify_email) {
				// go to success view
				setCurrentTabByTabIdString(tab_id_success);
			}
		}
		else {
			// No pending verification, or the activity is being recreated: the start tab comes
			// from the configuration and profile data.
			setHomeScreen();
		}

		// b_drawer is set at once, without waiting for the drawer listener, so a quick back press
		// right after opening already closes the drawer.
		btn_information.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HPH_Appconfig.setga(HPH_Appconfig.ga_Menu,
						HPH_Appconfig.ga_action_touch, "Menu Button");
				drawerLayout.openDrawer(drawer);
				b_drawer = true;
				
				hideKeyboard();
			}
		});
		
		// The header back button shares the drawer's click listener, which handles R.id.btn_back.
		btn_back.setOnClickListener(onClickListener);
		
		btn_notification.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HPH_Appconfig.setga(HPH_Appconfig.ga_Menu,
						HPH_Appconfig.ga_action_touch, "Notification");
				// Tab 12 is not a login-flow tab, so onTabChanged makes it currentTab.
				// setSelectedTab has no branch for it, which leaves every drawer button
				// unhighlighted and the header unchanged, so the header text is set explicitly
				// below.
				setCurrentTabByTabIdString(tab_id_notification);
				drawerLayout.closeDrawers();
				b_drawer = false;
				tv_header.setText(R.string.activate_notifications);
				
				hideKeyboard();
			}
		});
		
		// Passing null makes check_payload read the launch intent, so a notification that started
		// the app is routed once all tabs exist.
		check_payload(null);
		// Builds the drawer from the stored menu order and visibility flags and shows login or
		// logout from the stored user hash.
		updateMenuVisibility();

		// This version check has no callback; unlike the notification path, nothing waits for its
		// result.
		callCheckAppVersion();
	}

	/**
	 * The id is parsed into the tab index, since ids equal positions. A non-numeric id is logged
	 * and ignored, and the menu/back header button is refreshed after the switch.
	 */
	private void setCurrentTabByTabIdString(String tabIdStr) {
		try {
			mTabHost.setCurrentTab(Integer.parseInt(tabIdStr));
			renewHeaderLeftButton();
		} catch (Exception e) {
			Log.w(TAG,"setCurrentTabByTabIdString(): tabId = " + tabIdStr);
			e.printStackTrace();
		}
	}

	/**
	 * A non-empty stored user hash counts as logged in, so logout is shown and login hidden; an
	 * empty hash gives the reverse.
	 */
	private void reloadLoginButtonState() {
		if (! (HPH_Appconfig.getuserhash(HPH_Home.this).equals(""))) {
			drawer_button_logout.setVisibility(View.VISIBLE);
			drawer_button_login.setVisibility(View.GONE);
		} else {
			drawer_button_logout.setVisibility(View.GONE);
			drawer_button_login.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Rebuilds the drawer in three passes. First every button is parked in ll_invisible. Then
	 * login and logout are re-added so they come first in ll_visible. Then each button named in
	 * the stored menus_order JSON array is appended if its own visibility preference is "1".
	 * Because addView appends, the array order is the drawer order: ["tas","about"] with both
	 * flags "1" gives login, logout, TAS, About. A key listed twice ends at its later position and
	 * unknown keys are skipped. If the array fails to parse, only login and logout remain and
	 * their visibility is not refreshed.
	 */
	public void updateMenuVisibility() {
		Log.w(TAG,"updateMenuVisibility(): entry");

		for (HPH_DrawerButton button:listButtons) {
			moveView(button, ll_invisible);
		}

		moveView(drawer_button_login, ll_visible);
		moveView(drawer_button_logout, ll_visible);

		try {
			JSONArray menuOrderJsonArray = new JSONArray(HPH_Appconfig.getDisplayPreferences(HPH_Home.this, HPH_Appconfig.menus_order_key));
			for(int i=0; i< menuOrderJsonArray.length(); i++){
				String menuOrderKey=menuOrderJsonArray.getString(i);
				Log.w(TAG,"updateMenuVisibility(): " + menuOrderKey);
				String visibleKey = getVisibleKeyByMenuOrderKey(menuOrderKey);
				HPH_DrawerButton menuButton = getDrawerButtonByMenuOrderKey(menuOrderKey);
				if (!TextUtils.isEmpty(visibleKey) && menuButton != null) {
					String visible = HPH_Appconfig.getDisplayPreferences(HPH_Home.this, visibleKey);
					if (visible.equals("1")) {
						moveView(menuButton, ll_visible);
					}
				}
			}

			reloadLoginButtonState();
		}
		catch (Exception e){
			e.printStackTrace();
		}

		Log.w(TAG,"updateMenuVisibility(): exit");
	}

	/**
	 * Maps a menus_order key to its drawer button, or null for an unknown key. It must keep the
	 * same key set as getVisibleKeyByMenuOrderKey, since updateMenuVisibility only shows a button
	 * when both lookups succeed.
	 */
	private HPH_DrawerButton getDrawerButtonByMenuOrderKey(String menuOrderKey) {
		switch (menuOrderKey) {
			case "shipping_information":
				return drawer_button_shipping_info;
			case "haulier_information":
				return drawer_button_haulier_info;
			case "rail_information":
				return drawer_button_rail_schedule;
			case "tas":
				return drawer_button_tas;
			case "copino":
				return drawer_button_copino;
			case "gate_in_slip":
				return drawer_button_cms;
			case "eir":
				return drawer_button_eir;
			case "vessel_operations":
				return drawer_button_vessel_productivity;
			case "terminal_updates":
				return drawer_button_terminal_updates;
			case "about":
				return drawer_button_about;
			case "my_profile":
				return drawer_button_my_profile;
			case "app_information":
				return drawer_button_app_information;
			case "nbis_exchange_rate":
				return drawer_button_nbis_exchange_rate;
			case "nbis_payment_draft_invoice":
				return drawer_button_nbis_draft_invoice;
			case "nbis_final_invoice_verification":
				return drawer_button_nbis_invoice_verification;
			case "container_inquiry":
				return drawer_button_container_inquiry;
			case "truck_manifest":
				return drawer_button_truck_manifest;
			case "qr_code":
				return drawer_button_qr_code;
			case "more":
				return drawer_button_more;
			default:
				return null;
		}
	}

	/**
	 * Maps a menus_order key to the preference key holding that entry's visibility flag, where "1"
	 * means shown; returns null for an unknown key.
	 */
	private String getVisibleKeyByMenuOrderKey(String menuOrderKey) {
		switch (menuOrderKey) {
			case "shipping_information":
				return HPH_Appconfig.shipping_key;
			case "haulier_information":
				return HPH_Appconfig.haulier_key;
			case "rail_information":
				return HPH_Appconfig.rail_key;
			case "tas":
				return HPH_Appconfig.tas_key;
			case "copino":
				return HPH_Appconfig.copino_key;
			case "gate_in_slip":
				return HPH_Appconfig.gate_in_slip_key_main;
			case "eir":
				return HPH_Appconfig.eir_key;
			case "vessel_operations":
				return HPH_Appconfig.vessel_operations_key;
			case "terminal_updates":
				return HPH_Appconfig.terminal_updates_key;
			case "about":
				return HPH_Appconfig.about_key;
			case "my_profile":
				return HPH_Appconfig.my_profile_key;
			case "app_information":
				return HPH_Appconfig.app_info_key;
			case "nbis_exchange_rate":
				return HPH_Appconfig.nbis_exchange_rate_key;
			case "nbis_payment_draft_invoice":
				return HPH_Appconfig.nbis_draft_invoice_key;
			case "nbis_final_invoice_verification":
				return HPH_Appconfig.nbis_invoice_verification_key;
			case "container_inquiry":
				return HPH_Appconfig.contaier_inquiry_key;
			case "truck_manifest":
				return HPH_Appconfig.truck_manifest_key;
			case "qr_code":
				return HPH_Appconfig.qr_code_key;
			case "more":
				return HPH_Appconfig.more_features_key;
			default:
				return null;
		}
	}

	/**
	 * A view can have only one parent, so it is detached from its current container before being
	 * added to newParent. Adding also places it last, which is how updateMenuVisibility sets the
	 * drawer order.
	 */
	private void moveView(View view, ViewGroup newParent){
		ViewGroup prevView = (ViewGroup) view.getParent();
        if(prevView != null)
            prevView.removeView(view);
		newParent.addView(view);
	}
	
	/**
	 * Puts a touch listener on each tab indicator. Lifting a finger on the tab that is already
	 * selected re-selects it and consumes the event, while touches on other tabs return false so
	 * normal tab switching proceeds.
	 */
	private void testTabHost() {
		int counter = mTabHost.getTabWidget().getChildCount();
		for (int i = 0; i < counter; i++) {
			mTabHost.getTabWidget().getChildAt(i).setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					Log.d(TAG,"testTabHost() : onTouch()");
					if (event.getAction() == MotionEvent.ACTION_UP) {
						String currentSelected = mTabHost.getCurrentTabTag();
						String currentTag = (String) v.getTag();
						Log.d(this.getClass().getSimpleName(), "currentSelectedTag: " + currentSelected
								+ " currentTag: " + currentTag);
						if (currentSelected.equalsIgnoreCase(currentTag)) {
							mTabHost.setCurrentTabByTag(currentTag);
							String tab = mTabHost.getCurrentTabTag();
							if (tab.toLowerCase().indexOf("tab1") != -1) {
							} else if (tab.toLowerCase().indexOf("tab1") != -1) {
							} else if (tab.toLowerCase().indexOf("tab3") != -1) {
							}

							return true;
						}
					}
					return false;
				}
			});
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onTabChanged(String tabId) {
		// Asks for a garbage collection on each switch, then pops every pushed fragment so the new
		// tab starts at its own root fragment.
		Runtime.getRuntime().gc();
        Log.d("Home","onTabChanged() : tabId = "+ tabId);

		clearBackStack();

		// Login-flow tabs (register, login, loading, verification, password reset and their result
		// pages) leave currentTab, the header and the highlight alone, so these keep showing the
		// feature that led there. For example, after loginTab("3") the loading tab 19 is visible
		// while currentTab stays "3" and TAS stays highlighted.
		if (!(
				tabId.equals(tab_id_register) || tabId.equals(tab_id_resend_verification_email)
						|| tabId.equals(tab_id_forgot_password) || tabId.equals(tab_id_success)
						|| tabId.equals(tab_id_login) || tabId.equals(tab_id_apply) || tabId.equals(tab_id_loading)
						|| tabId.equals(tab_id_waiting_approval) || tabId.equals(tab_id_sms_verification) || tabId.equals(tab_id_verification_success)
						|| tabId.equals(tab_id_forgot_password_reset) || tabId.equals(tab_id_forgot_password_reset_success)
		)){
            currentTab = tabId;
            setSelectedTab(currentTab);
        }
		renewHeaderLeftButton();
	}
	
	/**
	 * Returns currentTab as a number, which is the chosen feature and not always the visible tab:
	 * 3 while the loading tab shows for TAS, 100 after login from the menu, and -1 before any
	 * choice.
	 */
	public int getCurrentTab(){
		return Integer.valueOf(currentTab);
	}
	
	/**
	 * Simulated drawer taps, so analytics, the login route and drawer closing run exactly as for a
	 * real tap.
	 */
	public void clickTas(){
		drawer_button_tas.performClick();
	}

	public void clickMyProfile(){
		drawer_button_my_profile.performClick();
	}
	
	/**
	 * Shows the stored user id in the drawer header and gives every drawer button the shared click
	 * listener.
	 */
	private void setdrawer() {
		((TextView) findViewById(R.id.tv_id)).setText(HPH_Appconfig.getuserid(this));
		for (HPH_DrawerButton button : listButtons) {
			button.setOnClickListener(onClickListener);
		}
	}
	
	/**
	 * Routes notification extras; intent is the new intent from onNewIntent, or null to use the
	 * current one. It stores the intent for getIntentFromNoti and the isController checks and
	 * stops if the notification names another terminal. For a "controller" extra it sets
	 * isFromPush and dispatches. Controller 13 is routed at once; any other controller waits for
	 * the force-update check unless the push-recommend alert was already shown. Parse failures and
	 * other exceptions are only logged.
	 */
	private void check_payload(Intent intent) {
		try {
			// The alerted flag is consumed here, so the shortcut past the version check applies to
			// one notification only.
			boolean isShown = false;
			if(HPH_Appconfig.isPushRecommendAlerted) {
				HPH_Appconfig.isPushRecommendAlerted = false;
				isShown = true;
			}

			if(intent == null){
                intent = getIntent();
            }
			this.intent = intent;
			Log.d("push_test","HPH_Home : check_payload() : getIntent() = "+ getIntent());
			final Bundle b = intent.getExtras();

			// When this returns false it has already cleared the intent and shown the
			// different-terminal alert, so nothing is routed.
			boolean isCurTerminal = isCurrentTerminal(b);
			Log.v("switch_bu_check", "HPH_Home : check_payload() : isCurrentTerminal = " + isCurTerminal);
			if (!isCurTerminal) {
				return;
			}

			if (b != null && b.getString("controller")!=null) {
				Log.d("Home","check_payload after Get tab = "+ Integer.parseInt(b.getString("controller")));
				Log.d("push_test","HPH_Home : check_payload() : controller = "+ Integer.parseInt(b.getString("controller")));

				isFromPush = true;

				if(Integer.parseInt(b.getString("controller"))!=13) {
					Log.d("app_version_check","HPH_Home : check_payload() : not RTGC");

					if(isShown) {
						Log.d("app_version_check","HPH_Home : check_payload() : recommend has alerted");
						checkPayload2(b);
					} else {
						Log.d("app_version_check","HPH_Home : check_payload() : recommend not alerted");
						// While isPushRecommendChecking is true, resetIntentFromNoti keeps the
						// activity intent, so the payload survives until continueFlow routes it.
						// If the check sends the user to the store instead, the bundle is saved
						// and onResume routes it on return.
						HPH_Appconfig.isPushRecommendChecking = true;
						HPH_Appconfig.resetAppInBgAndPhoneLocked();
						HPH_Appconfig.isCallingForceUpdateWs = true;
						HPH_Appconfig.checkForceUpdate2(HPH_Home.this, new HPH_Appconfig.CheckUpdateCallback() {
							@Override
							public void continueFlow(boolean isUpadting) {
								Log.d("app_version_check","HPH_Home : check_payload() : continueFlow()");
								Log.d("push_test","HPH_Home : check_payload() : continueFlow()");
								Log.d("duplicate_detail","HPH_Home : continueFlow() : getIntent = "+getIntent().getExtras());
								HPH_Appconfig.isPushRecommendChecking =  false;
								checkPayload2(b);
							}

							@Override
							public void goToPlayStore() {
								isGoToAppStore = true;
								ver_check_b = b;
							}
						});
					}

				} else {
					Log.d("app_version_check","HPH_Home : check_payload() : RTGC");
					// Controller 13 skips the version check entirely.
					checkPayload2(b);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("push_test","check_payload() : Exception = "+ e.getMessage());
		}
	}

	/**
	 * Marks the app as launched, persists that as "1", then maps the controller number to a
	 * destination: 1–2 haulier (tab 0), 3–5 shipping (1), 6–7 rail (2), 10–12 terminal updates (8)
	 * and 14 TAS (3). Gate in slip (8) and EIR (9) go through their drawer buttons so the login
	 * route runs. 13 opens tab 5 only when gate in slip with RTGC is enabled, and other numbers
	 * leave the tab as it is. b must hold a numeric "controller" string.
	 */
	private void checkPayload2(Bundle b) {
		HPH_WebserviceManager.manager().isLaunchedApp = true;
		HPH_Appconfig.setDisplayPreferences(AnalyticsApplication.baseContext, HPH_Appconfig.is_launch_app_key, HPH_WebserviceManager.manager().isLaunchedApp ? "1" : "0");


		switch (Integer.parseInt(b.getString("controller"))) {

			case 1: // Haulier
				toFragment(0);
				break;
			case 2:
				toFragment(0);
				break;
			case 3:
				toFragment(1);
				break;
			case 4: // Shipping
				toFragment(1);
				break;
			case 5:
				toFragment(1);
				break;
			case 6:
				toFragment(2);
				break;
			case 7: // rail
				toFragment(2);
				break;
			case 8: // gate in slip
				drawer_button_cms.performClick();
				break;
			case 9: // eir
				drawer_button_eir.performClick();
				break;
			case 10:
				toFragment(8);
				break;
			case 11:
				toFragment(8);
				break;
			case 12:
				toFragment(8);
				break;
			case 13: // gate in Slip + RTGC

				if (HPH_Appconfig.isGateInSlipWithRtgc(HPH_Home.this)) {
					toFragment(5);
				}
				break;
			case 14:
				toFragment(3);

				break;
			default: // dont switch tabs
				break;
		}
	}

	/**
	 * If the target is already the current tab, the existing fragment (tagged with the tab index
	 * as a string) is refreshed through onResume instead of switching. If that fragment is missing
	 * or is not an HPH_Fragment, the exception is swallowed and setCurrentTab is called.
	 */
	private void toFragment(int tab){
		int currentTab = mTabHost.getCurrentTab();
		Log.d("app_version_check","HPH_Home : toFragment() : tab = "+tab);
		Log.d("app_version_check","HPH_Home : toFragment() : currentTab = "+currentTab);
		if(currentTab == tab){
			try {
				Log.d("app_version_check","HPH_Home : toFragment() : in current tab");
				HPH_Fragment f = (HPH_Fragment) getSupportFragmentManager().findFragmentByTag(String.valueOf(tab));
				Log.d("app_version_check","HPH_Home : toFragment() : in current tab : fragment = "+f);
				f.onResume();
				return;
			} catch (Exception e) {}
		}
		Log.d("app_version_check","HPH_Home : toFragment() : not in current tab");
		mTabHost.setCurrentTab(tab);
	}

	/**
	 * Checks whether the terminal_port of a notification matches the currently selected bu.
	 * If not, shows an alert and returns false.
	 * @param b args
	 */
	private boolean isCurrentTerminal(Bundle b) {

		// A null bundle, a missing or empty terminal_port, no stored BU code, or any exception all
		// count as the current terminal. The port is lowercased, so the stored code is compared
		// ignoring case.
		if(b != null) {
			try {
				String terminal_port_original = b.getString("terminal_port", "");
				String terminal_port = terminal_port_original.toLowerCase();
				Log.v("switch_bu_check", "HPH_Home : isCurrentTerminal() : terminal_port_original = " + terminal_port_original);
				Log.v("switch_bu_check", "HPH_Home : isCurrentTerminal() : terminal_port = " + terminal_port);

				String bu_code = HPH_Appconfig.getSp(HPH_Home.this).getString(HPH_Appconfig.bu_key, "");
				Log.v("switch_bu_check", "HPH_Home : isCurrentTerminal() : bu_code = " + bu_code);

				if (terminal_port == null || terminal_port.isEmpty() || bu_code.isEmpty() || bu_code.equalsIgnoreCase(terminal_port)) {
					// 通知無指定 port, 或已選 port 無異動, 則繼續執行業務
					return true;
				}

				Log.d("push_test","HPH_Home : isCurrentTerminal() : not current terminal");
				// Both the activity intent and the stored copy are cleared, so a later
				// check_payload call does not see this notification again.
				setIntent(new Intent());
				resetIntentFromNoti();

				// 不同 port, 跳起 popup 視窗
				String message = getResources().getString(R.string.vessel_diff_terminal_msg)
						.replace("bu_code", terminal_port_original);
				// The alert text is the resource string with its "bu_code" placeholder replaced by
				// the port as sent, before lowercasing; the alert's ok callback does nothing
				// further.
				HPH_Appconfig.showVesselDiffTerminalAlert(HPH_Home.this,
						null,
						message,
						new HPH_Appconfig.VesselDiffTerminalAlertCallback() {
							@Override
							public void ok() {
							}
						});
				return false;
			}
			catch (Exception e) {
				// on error, continue as current terminal
			}
		}

		return true;
	}

	/**
	 * Repeats a tap on the gate in slip drawer entry, which runs loginTab for tab 5 again; errors
	 * are only logged.
	 */
	public void reloadCms(){
		try {
			drawer_button_cms.performClick();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The notification intent last stored by check_payload, or null after resetIntentFromNoti.
	 */
	public Intent getIntentFromNoti(){
		return intent;
	}
	
	/**
	 * Called once a notification has been handled. The activity intent is replaced with an empty
	 * one only while no push-recommend check is running, so a payload waiting on that check is not
	 * lost. The stored copy and isFromPush are cleared either way.
	 */
	public void resetIntentFromNoti(){
		if( !HPH_Appconfig.isPushRecommendChecking){
			Log.d("push_test","HPH_CMS : resetIntentFromNoti() : reset intent");
			Log.d("app_version_check","HPH_CMS : resetIntentFromNoti() : reset intent");
			setIntent(new Intent());
		}
		intent = null;
		isFromPush = false;
	}
	
	/**
	 * Written by check_payload and read by getIntentFromNoti, isController8, isController13 and
	 * updateCmsRtgc.
	 */
	private Intent intent ;
	/**
	 * True from the moment check_payload finds a controller extra until resetIntentFromNoti runs.
	 */
	private boolean isFromPush = false;
	
	public boolean isFromPush(){
		return isFromPush;
	}
	
	/**
	 * True only when the stored notification's controller parses to 8. A missing intent, extras or
	 * controller, or a non-numeric value, gives false.
	 */
	public boolean isController8() {
		try {
			if (intent != null) {
				final Bundle b = intent.getExtras();
				if (b != null && b.getString("controller")!=null) {
					if (Integer.parseInt(b.getString("controller"))==8) {
						return true;
					}
				}
			}
		} catch (Exception e) {
			return false;
		}
		
		return false;
	}

	/**
	 * Same test as isController8, for controller 13, the gate in slip with RTGC notification.
	 */
	public boolean isController13() {
		try {
			if (intent != null) {
				final Bundle b = intent.getExtras();
				if (b != null && b.getString("controller")!=null) {
					if (Integer.parseInt(b.getString("controller"))==13) {
						return true;
					}
				}
			}
		} catch (Exception e) {
			return false;
		}

		return false;
	}
	
	/**
	 * When gate in slip with RTGC is enabled, hands the RTGC notification to the gate in slip
	 * fragment found by its tab tag "5", passing isNotiUpdate (true once onNewIntent has run). If
	 * that fragment does not exist yet, the resulting exception is logged.
	 */
	private void updateCmsRtgc() {
		try {
			Log.d("push_test","updateCmsRtgc()");

			if (HPH_Appconfig.isGateInSlipWithRtgc(HPH_Home.this)) {
				HPH_CMS cmsRtgcFrag = ((HPH_CMS) getSupportFragmentManager().findFragmentByTag(tab_id_gate_in_slip));
				Log.d("push_test","updateCmsRtgc() : intent = "+intent);
				Log.d("push_test","updateCmsRtgc() : cmsRtgcFrag = "+cmsRtgcFrag);

				cmsRtgcFrag.handleRtgcNoti(isNotiUpdate);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("push_test","updateCmsRtgc() : Exception = "+ e.getMessage());
		}
	}

	@Override
	public void onBackPressed() {
		// Back first closes the drawer when it is open. With no pushed
		// fragment it asks before exiting; otherwise it pops one fragment.
		if (b_drawer) {
			drawerLayout.closeDrawers();
			b_drawer = false;
		} else {
			if (!hasMoreThanOneFragment()) {
				// The dialog decides: yes closes the app, and no leaves everything as it is.
				HPH_Appconfig.showExitAppAlert(HPH_Home.this, getResources().getString(R.string.exitApp_msg),
						getResources().getString(R.string.yes), getResources().getString(R.string.no),
						new HPH_Appconfig.ExitAppCallback() {
					@Override
					public void yes() {
						HPH_Appconfig.closeApp(HPH_Home.this);
						return;
					}

					@Override
					public void no() {
						return;
					}
				});
			}
			else{
				popFragment();
			}
		}
	}
	
	/**
	 * Uses the grey style for zero unread notifications and the red style for any other count. The
	 * number itself is always shown, e.g. "0" or "3".
	 */
	@Override
	public void set_new_count() {
		if (HPH_WebserviceManager.manager().totalAmountOfNotifications == 0) {
			btn_notification.setTextColor(getResources().getColor(R.color.reg_text_grey_1_dnm));
			btn_notification.setBackground(getResources().getDrawable(R.drawable.notification_background_circle_dnm));
		} else {
			btn_notification.setTextColor(getResources().getColor(R.color.red));
			btn_notification.setBackground(getResources().getDrawable(R.drawable.notification_background_circle_received_dnm));
		}
		btn_notification.setText(HPH_WebserviceManager.manager().totalAmountOfNotifications+"");
	}
	
	/**
	 * Taps the notification counter in code, so the same analytics, tab switch and header update
	 * run as for a real tap.
	 */
	public void clickNotiBtn() {
		if (btn_notification != null) {
			btn_notification.performClick();
		}
	}
	
	/**
	 * Shared handler for every drawer button and the header back button, dispatching on view id.
	 * Features behind login go through loginTab, which shows the loading or login tab, while the
	 * rest switch tabs directly. Each drawer entry logs an analytics event, closes the drawer and
	 * clears b_drawer.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			switch (v.getId()) {
			case R.id.drawer_button_tas:
				HPH_Appconfig.setga(HPH_Appconfig.ga_Menu,
						HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_tas);
				loginTab(tab_id_tas);
				drawerLayout.closeDrawers();
				b_drawer = false;
				break;
				
			case R.id.drawer_button_shipping_info:
				HPH_Appconfig.setga(HPH_Appconfig.ga_Menu,
						HPH_Appconfig.ga_action_touch, "Shipping Information");
				setCurrentTabByTabIdString(tab_id_shipping_info);
				drawerLayout.closeDrawers();
				b_drawer = false;
				break;
				
			case R.id.drawer_button_haulier_info:
				HPH_Appconfig.setga(HPH_Appconfig.ga_Menu,
						HPH_Appconfig.ga_action_touch, "Haulier Information");
				setCurrentTabByTabIdString(tab_id_haulier_info);
				drawerLayout.closeDrawers();
				b_drawer = false;
				break;
				
			case R.id.drawer_button_rail_schedule:
				HPH_Appconfig.setga(HPH_Appconfig.ga_Menu,
						HPH_Appconfig.ga_action_touch, "Rail Schedule");
				setCurrentTabByTabIdString(tab_id_rail_schedule);
				drawerLayout.closeDrawers();
				b_drawer = false;
				break;
				
			case R.id.drawer_button_cms:
				HPH_Appconfig.setga(HPH_Appconfig.ga_Menu,
						HPH_Appconfig.ga_action_touch, "Gate In Slip");
				loginTab(tab_id_gate_in_slip);
				drawerLayout.closeDrawers();
				b_drawer = false;
				break;
				
			case R.id.drawer_button_eir:
				HPH_Appconfig.setga(HPH_Appconfig.ga_Menu,
						HPH_Appconfig.ga_action_touch, "EIR");
				loginTab(tab_id_eir);
				drawerLayout.closeDrawers();
				b_drawer = false;
				break;
			case R.id.drawer_button_copino:
				HPH_Appconfig.setga(HPH_Appconfig.ga_Menu,
						HPH_Appconfig.ga_action_touch, "COPINO");
				loginTab(tab_id_copino);
				drawerLayout.closeDrawers();
				b_drawer = false;
				break;
				
			case R.id.drawer_button_about:
				HPH_Appconfig.setga(HPH_Appconfig.ga_Menu,
						HPH_Appconfig.ga_action_touch, "About");
				setCurrentTabByTabIdString(tab_id_about);
				drawerLayout.closeDrawers();
				b_drawer = false;
				break;
				
				
			// The back button is visible only while the back stack has an entry, so onBackPressed
			// here normally pops one fragment. The analytics event uses the top fragment's own
			// category, and a failure to read it is logged without stopping the back action.
			case R.id.btn_back:
				try {
					HPH_Fragment topFragment = getTopFragment();
					if (topFragment != null) {
						String category=topFragment.getAnalyticsCategory();
						if (!TextUtils.isEmpty(category)) {
							HPH_Appconfig.setga(category,
									HPH_Appconfig.ga_action_touch,
									HPH_Appconfig.ga_label_back_Btn);
						} else {
							Log.e(TAG, "onClickListener(): btn_back: did not provide a valid ga_category. " + topFragment.getClass().getSimpleName());
						}
					}
				} catch (Exception e) {
					Log.e(TAG,"onClickListener(): error = "+e.toString());
					e.printStackTrace();
				}
				onBackPressed();

				hideKeyboard();
				break;
			case R.id.drawer_button_vessel_productivity:
				HPH_Appconfig.setga(HPH_Appconfig.ga_Menu,
						HPH_Appconfig.ga_action_touch, "Vessel Operations");
				loginTab(tab_id_vessel_productivity);
				drawerLayout.closeDrawers();
				b_drawer = false;
				break;
			case R.id.drawer_button_terminal_updates:
				HPH_Appconfig.setga(HPH_Appconfig.ga_Menu,
						HPH_Appconfig.ga_action_touch, "Terminal Updates");
				setCurrentTabByTabIdString(tab_id_port_updates);
				drawerLayout.closeDrawers();
				b_drawer = false;
				break;
			case R.id.drawer_button_my_profile:
				HPH_Appconfig.setga(HPH_Appconfig.ga_Menu,
						HPH_Appconfig.ga_action_touch, "My Profile");
				setCurrentTabByTabIdString(tab_id_profile);
				drawerLayout.closeDrawers();
				b_drawer = false;
				break;
			case R.id.drawer_button_app_information:
				HPH_Appconfig.setga(HPH_Appconfig.ga_Menu,HPH_Appconfig.ga_action_touch, "App Information");
				setCurrentTabByTabIdString(tab_id_app_info);
				drawerLayout.closeDrawers();
				b_drawer = false;
				break;

			case R.id.drawer_button_nbis_exchange_rate:
				HPH_Appconfig.setga(HPH_Appconfig.ga_Menu,HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_exchange_rate);
				setCurrentTabByTabIdString(tab_id_nbis_exchange_rate);
				drawerLayout.closeDrawers();
				b_drawer = false;
				break;

			case R.id.drawer_button_nbis_draft_invoice:
				HPH_Appconfig.setga(HPH_Appconfig.ga_Menu,HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_draft_invoice);
				setCurrentTabByTabIdString(tab_id_nbis_draft_invoice);
				drawerLayout.closeDrawers();
				b_drawer = false;
				break;

			case R.id.drawer_button_nbis_invoice_verification:
				HPH_Appconfig.setga(HPH_Appconfig.ga_Menu,HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_invoice_verification);
				setCurrentTabByTabIdString(tab_id_nbis_invoice_verification);
				drawerLayout.closeDrawers();
				b_drawer = false;
				break;

			case R.id.drawer_button_container_inquiry:
				HPH_Appconfig.setga(HPH_Appconfig.ga_Menu,HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_container_inquiry);
				setCurrentTabByTabIdString(tab_id_container_inquiry);
				drawerLayout.closeDrawers();
				b_drawer = false;
				break;

			case R.id.drawer_button_truck_manifest:
				HPH_Appconfig.setga(HPH_Appconfig.ga_Menu,HPH_Appconfig.ga_action_touch, "Truck Manifest");
				loginTab(tab_id_truck_manifest);
				drawerLayout.closeDrawers();
				b_drawer = false;
				break;

			case R.id.drawer_button_qr_code:
				HPH_Appconfig.setga(HPH_Appconfig.ga_Menu,HPH_Appconfig.ga_action_touch, "QR Code");
				loginTab(tab_id_qr_code);
				drawerLayout.closeDrawers();
				b_drawer = false;
				break;

			case R.id.drawer_button_more:
				HPH_Appconfig.setga(HPH_Appconfig.ga_Menu,HPH_Appconfig.ga_action_touch, "More");
				loginTab(tab_id_more);
				drawerLayout.closeDrawers();
				b_drawer = false;
				break;

			// Sends the logout request; when it completes, the profile is read again to refresh
			// the stored display preferences and the drawer. Whatever that response is, HPH_Home
			// is then restarted with NEW_TASK and CLEAR_TASK, which clears the existing task so
			// the app starts over from a fresh home screen.
			case R.id.drawer_button_logout: {
				HPH_Appconfig.setga(HPH_Appconfig.ga_Menu,HPH_Appconfig.ga_action_touch, "Logout");

				// call the logout API, then re-read the profile to refresh the display data
				String userhash = HPH_Appconfig.getuserhash(HPH_Home.this);
				String userid = HPH_Appconfig.getuserid(HPH_Home.this);

				HPH_WebserviceData request_data = new HPH_WebserviceData();
				request_data.id = HPH_Appconfig.id_logout;
				request_data.url = HPH_Appconfig.url_user_logout;
				request_data.request_json = HPH_WebserviceManager.getJSONObject_userLogout(userid, userhash);

				HPH_WebserviceManager.manager().hph_request_logout(request_data, new LogoutCallback() {

					@Override
					public void logoutCallback() {
						Log.d(TAG,"logoutCallback()");

						HPH_Appconfig.callProfileRead(HPH_Home.this, HPH_Home.this, new HPH_WebserviceInterface() {
							@Override
							public void hph_response(HPH_WebserviceData hph_response_data) {
								// Only a successful profile_read response updates preferences,
								// home-screen choices and the drawer; any other response goes
								// straight to the restart.
								if(hph_response_data.success) {
									if(hph_response_data.id == HPH_Appconfig.id_profile_read){
										Log.d(TAG,"HPH_Home : hph_response() : id_profile_read");

										try {
											JSONObject requestdata = hph_response_data.json.getJSONObject("data");

											HPH_Appconfig.setDisplayPreferences(HPH_Home.this, requestdata);
											HPH_Appconfig.updateHomeScreenSelections(hph_response_data);
											updateMenuVisibility();

										} catch (Exception e) {
											Log.d(TAG,"HPH_Home : hph_response() : id_profile_read : Exception = "+ e);
											e.printStackTrace();
										}
									}
								}

								// Restart HPH_Home in a new task
								Intent it = new Intent(HPH_Home.this, HPH_Home.class);
								it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
								startActivity(it);
							}
						});
					}
				});

				break;
			}
				
			// Uses the marker id so loginTab opens the real login tab and the login entry is
			// highlighted.
			case R.id.drawer_button_login:
				loginTab(HPH_Home.tab_id_login_from_menu_item);
				drawerLayout.closeDrawers();
				b_drawer = false;
				break;
			}
		}
	};
	
	/**
	 * Clears every highlight, then sets the header title and highlights the drawer button for tab.
	 * Ids with no branch, such as notification "12" or the login-flow tabs, leave the header text
	 * unchanged and nothing highlighted, while the marker "100" highlights login without changing
	 * the header.
	 */
	private void setSelectedTab(String tab) {
            Log.d("Home","setSelectedTab Get tab = "+ tab);
		for (HPH_DrawerButton button:listButtons) {
			button.setHighlight(false);
		}

		if (tab.equals(tab_id_haulier_info)) {
			tv_header.setText(R.string.haulier_information);
			drawer_button_haulier_info.setHighlight(true);
		} else if (tab.equals(tab_id_shipping_info)) {
			tv_header.setText(R.string.shipping_information);
			drawer_button_shipping_info.setHighlight(true);
		} else if (tab.equals(tab_id_rail_schedule)) {
			tv_header.setText(R.string.rail_schedule);
			drawer_button_rail_schedule.setHighlight(true);
		} else if (tab.equals(tab_id_tas)) {
			tv_header.setText(R.string.tas);
			drawer_button_tas.setHighlight(true);
		} else if (tab.equals(tab_id_copino)) {
			tv_header.setText(R.string.copino);
			drawer_button_copino.setHighlight(true);
		} else if (tab.equals(tab_id_gate_in_slip)) {
			tv_header.setText(R.string.cms);
			drawer_button_cms.setHighlight(true);
		} else if (tab.equals(tab_id_eir)) {
			tv_header.setText(R.string.eir);
			drawer_button_eir.setHighlight(true);
		} else if (tab.equals(tab_id_vessel_productivity)) {
			tv_header.setText(R.string.vessel_productivity);
			drawer_button_vessel_productivity.setHighlight(true);
		} else if (tab.equals(tab_id_port_updates)) {
			tv_header.setText(R.string.terminal_updates);
			drawer_button_terminal_updates.setHighlight(true);
		} else if (tab.equals(tab_id_about)) {
			// The About title adds the BU short name, as the drawer entry does in onCreate.
			tv_header.setText(getResources().getString(R.string.about) + " " + HPH_Appconfig.getDisplayPreferences(this, HPH_Appconfig.bu_short_key));
			drawer_button_about.setHighlight(true);
		} else if (tab.equals(tab_id_profile)) {
			tv_header.setText(R.string.my_profile);
			drawer_button_my_profile.setHighlight(true);
		}else if (tab.equals(tab_id_app_info)) {
			tv_header.setText(R.string.app_information);
			drawer_button_app_information.setHighlight(true);
		} else if (tab.equals(HPH_Home.tab_id_login_from_menu_item)) {
			drawer_button_login.setHighlight(true);
		} else if (tab.equals(tab_id_nbis_exchange_rate)) {
			tv_header.setText(R.string.nbis_exchagnge_rate);
			drawer_button_nbis_exchange_rate.setHighlight(true);
		} else if (tab.equals(tab_id_nbis_draft_invoice)) {
			tv_header.setText(R.string.nbis_draft_invoice);
			drawer_button_nbis_draft_invoice.setHighlight(true);
		} else if (tab.equals(tab_id_nbis_invoice_verification)) {
			tv_header.setText(R.string.nbis_invoice_verification);
			drawer_button_nbis_invoice_verification.setHighlight(true);
		} else if (tab.equals(tab_id_container_inquiry)) {
			tv_header.setText(R.string.container_inquiry);
			drawer_button_container_inquiry.setHighlight(true);
		} else if (tab.equals(tab_id_truck_manifest)) {
			tv_header.setText(R.string.tms_tms);
			drawer_button_truck_manifest.setHighlight(true);
		} else if (tab.equals(tab_id_qr_code)) {
			tv_header.setText(R.string.qr_code);
			drawer_button_qr_code.setHighlight(true);
		} else if (tab.equals(tab_id_more)) {
			tv_header.setText(R.string.more_title);
			drawer_button_more.setHighlight(true);
		}
	}
	
	/**
	 * Entry point for features behind login. currentTab is set first so the header and highlight
	 * show the requested feature, and so onTabChanged for the loading or login tab, both
	 * login-flow tabs, does not overwrite it.
	 */
	private void loginTab(String tabIdStr) {
		Log.d(TAG,"loginTab() : tabIdStr = "+tabIdStr);

		currentTab = tabIdStr;
		setSelectedTab(currentTab);
		
	    // The literals equal the tab_id constants for TAS, COPINO, gate in slip, EIR, vessel
	    // productivity, truck manifest, QR code and more, and pick the service name stored for
	    // that feature. For example, "3" stores "TAS" and then tab 19 (loading) is shown.
	    if ("3".equals(currentTab)) {
			HPH_Appconfig.setcurrentservice(this, "TAS");
		} else if ("4".equals(currentTab)) {
			HPH_Appconfig.setcurrentservice(this, "COPINO");
		} else if ("5".equals(currentTab)) {
			HPH_Appconfig.setcurrentservice(this, "Cms");
		}else if ("6".equals(currentTab)) {
			HPH_Appconfig.setcurrentservice(this, "EIR");
		}else if ("7".equals(currentTab)) {
			HPH_Appconfig.setcurrentservice(this, "VP");
		}else if ("25".equals(currentTab)) {
			HPH_Appconfig.setcurrentservice(this, "TM");
		}else if ("31".equals(currentTab)) {
			HPH_Appconfig.setcurrentservice(this, "QR Code");
		}else if ("32".equals(currentTab)) {
			HPH_Appconfig.setcurrentservice(this, "MORE");
		}

		// The menu login marker "100" opens tab 17 (login); every other feature goes to the
		// loading tab.
		if (tab_id_login_from_menu_item.equals(currentTab)) {
			setCurrentTabByTabIdString(tab_id_login);
		} else {
			setCurrentTabByTabIdString(tab_id_loading);
		}

		resetFields_Login();
	}
	
	public FragmentTabHost getTabHost() {
		return mTabHost;
	}

	/**
	 * Flags the fragment with the given tag to reset its fields; a missing fragment is ignored and
	 * a failed cast is logged.
	 */
	private void resetFields(String tag) {
		try {
			HPH_Fragment fragment = (HPH_Fragment) getSupportFragmentManager().findFragmentByTag(tag);

			if(fragment != null) {
				fragment.isResetField = true;
			}
		} catch (Exception e) {
			Log.d("reset_fields", "HPH_Home : "+e.getMessage());
		}
	}

	/**
	 * True when login was chosen from the drawer menu, or when the business unit is configured
	 * with login as its home page.
	 */
	public boolean isFromLoginMenuItem(){
		if (currentTab != null && currentTab.equals(tab_id_login_from_menu_item)) {
		    return true;
		}
		
		// home page is login
		if (HPH_Appconfig.getDisplayPreferences(HPH_Home.this, HPH_Appconfig.bu_set_home_login_key).equals("1")){
            return true;
        }
		return false;
	}
	
	public void setHomeScreen() {
		setHomeScreen(false);
	}

	/**
	 * Chooses the start tab: app information (11) by default, login (17) if the BU makes login its
	 * home, and a home screen from the profile overrides both. A non-empty home_screen name is
	 * looked up in HPH_Appconfig.arrHomeScreen, and its position i selects arrMenuTabId[i]; a
	 * match at position 1 opens shipping information (1). No match, or an exception, falls back to
	 * tabIdx.
	 */
	public void setHomeScreen(boolean is_response_from_profile_read) {

		int tabIdx = 11;

		// Login check, use assign config :
        if (HPH_Appconfig.getDisplayPreferences(HPH_Home.this, HPH_Appconfig.bu_set_home_login_key).equals("1")) {
            tabIdx = 17;
        }

        // Check from profile data, when login
        try {
            String home_screen = HPH_Appconfig.getHomeScreenFromProfileRead(is_response_from_profile_read);

            if (home_screen != null && !home_screen.isEmpty()) {
                for (int i = 0; i < HPH_Appconfig.arrHomeScreen.length; i++) {
                    if (home_screen.equals(HPH_Appconfig.arrHomeScreen[i])) {
						mTabHost.setCurrentTab(arrMenuTabId[i]);

						return;
                    }
                }
            }

        } catch (Exception e) {
        	e.printStackTrace();
        }

		mTabHost.setCurrentTab(tabIdx);
	}


	/**
	 * Tab indices aligned by position with HPH_Appconfig.arrHomeScreen: positions 0, 1 and 2 open
	 * haulier information, shipping information and rail schedule.
	 */
	int[] arrMenuTabId = {
			0,
			1,
			2,
	};

	/**
	 * Passes each permission result on to every attached fragment and skips null entries, so
	 * fragments can react to results delivered to this activity.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
		if(fragmentList != null) {
			for (Fragment fragmentIndex : fragmentList) {
				if (fragmentIndex != null) {
					fragmentIndex.onRequestPermissionsResult(requestCode, permissions, grantResults);
				}
			}
		}
	}

	public void pushFragment(String fragmentIdStr, Bundle bundle) {
		pushFragment(fragmentIdStr, bundle, true);
	}

	/**
	 * Lays a new fragment over the tab content and records it on the back stack. Only six ids
	 * create a fragment; any other id pushes nothing but still refreshes the header button. Login
	 * and loading are always shown without animation, whatever animate says.
	 */
	public void pushFragment(String fragmentIdStr, Bundle bundle, boolean animate){
		Log.d(TAG,"pushFragment(): entry. fragmentId = "+fragmentIdStr);

		HPH_Fragment fragment = null;
		switch (fragmentIdStr) {
			case tab_id_haulier_info:
				fragment = new HPH_HaulierInformation();
				break;
			case tab_id_login:
				fragment = new HPH_Login();
				animate = false;
				break;
			case tab_id_apply:
				fragment = new HPH_Apply();
				break;
			case tab_id_loading:
				fragment = new HPH_LoadingFragment();
				animate = false;
				break;
			case tab_id_waiting_approval:
				fragment = new HPH_WaitingApprovalView();
				break;
			case tab_id_container_inquiry_detail:
				fragment = new HPH_ContainerInquiryDetail();
				break;
			default:
				break;
		}

		try {
			if (fragment != null) {
				fragment.setArguments(bundle);

				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction transaction = fragmentManager.beginTransaction();

				if (animate) {
					// Set custom animations
					transaction.setCustomAnimations(
							R.anim.fragment_enter_from_right,  // Entering fragment animation
							R.anim.fragment_exit_to_left,      // Exiting fragment animation
							R.anim.fragment_no_anim,           // Entering for back navigation (no animation)
							R.anim.fragment_exit_to_right      // Exiting for back navigation
					);
				}

				// The simple class name is both the fragment tag and the back stack entry name,
				// which is how getTopFragment finds the top fragment from the entry name.
				String tag = fragment.getClass().getSimpleName();
				Log.d(TAG,"pushFragment(): entry. tag = "+tag);
				transaction.replace(R.id.realtabcontent, fragment, tag);
				transaction.addToBackStack(tag);
				transaction.commit();
				// Force the fragment's state to be committed immediately
				fragmentManager.executePendingTransactions();
			}
		}
		catch (Exception e) {
			Log.e(TAG,"pushFragment(): error = "+e.toString());
			e.printStackTrace();
		}

		// Runs after the pending transaction has executed, so the back stack count it reads
		// already includes the new entry and the back button appears.
		renewHeaderLeftButton();
		Log.d(TAG,"pushFragment(): exit");
	}

	/**
	 * Pops the top pushed fragment synchronously, so the count read afterwards is current; with
	 * nothing pushed the pop does nothing. When the stack becomes empty, the header title and
	 * highlight for currentTab are applied again.
	 */
	public void popFragment(){
		Log.d(TAG,"popFragment(): entry");
		FragmentManager fragmentManager = getSupportFragmentManager();

		Log.d(TAG,"popFragment(): toBeRemove = "+ getTopFragmentTag());
		fragmentManager.popBackStackImmediate();

		renewHeaderLeftButton();

		try {
			if(fragmentManager.getBackStackEntryCount() -1 < 0){
				setSelectedTab(currentTab);
			}
		}
		catch(Exception e){
			Log.e(TAG,"popFragment(): error = "+e.toString());
			e.printStackTrace();
		}
		Log.d(TAG,"popFragment(): exit");
	}

	/**
	 * Name of the top back stack entry (the pushed fragment's class name), or "" when nothing is
	 * pushed.
	 */
	private String getTopFragmentTag(){
		try{
			FragmentManager fragmentManager = getSupportFragmentManager();
			int top = fragmentManager.getBackStackEntryCount()-1;
			if (top >= 0) {
				return fragmentManager.getBackStackEntryAt(top).getName();
			}
		}
		catch(Exception e){
			Log.e(TAG,"getTopFragmentTag(): error = "+e.toString());
			e.printStackTrace();
		}

		return "";
	}

	/**
	 * Finds the top pushed fragment by that name; returns null when nothing is pushed, no fragment
	 * carries the tag, or it is not an HPH_Fragment.
	 */
	private HPH_Fragment getTopFragment(){
		HPH_Fragment fragment = null;
		try {
			FragmentManager fragmentManager = getSupportFragmentManager();
			String topFragmentTag = getTopFragmentTag();
			Log.d(TAG,"getTopFragment(): top fragment tag = "+topFragmentTag);

			if (!TextUtils.isEmpty(topFragmentTag)) {
				fragment = (HPH_Fragment)fragmentManager.findFragmentByTag(topFragmentTag);
			}
		}
		catch (Exception e){
			Log.e(TAG,"getTopFragment(): error = "+e.toString());
			e.printStackTrace();
		}

		return fragment;
	}

	/**
	 * Logs every back stack entry from the bottom (index 0) to the top.
	 */
	public void listFragment(){
		Log.d(TAG,"listFragment(): entry");
		FragmentManager fragmentManager = getSupportFragmentManager();
		for(int i=0; i<fragmentManager.getBackStackEntryCount(); i++){
			Log.d(TAG,"listFragment(): i = "+i+": tag = "+fragmentManager.getBackStackEntryAt(i).getName());
		}
		Log.d(TAG,"listFragment(): exit");
	}

	/**
	 * Pops one entry at a time until the stack is empty, then shows the menu button again.
	 */
	private void clearBackStack(){
		Log.d(TAG,"clearBackStack(): entry");
		FragmentManager fragmentManager = getSupportFragmentManager();
		while(fragmentManager.getBackStackEntryCount() != 0){
			fragmentManager.popBackStackImmediate();
		}
		Log.d(TAG,"clearBackStack(): exit. count = "+fragmentManager.getBackStackEntryCount());
		renewHeaderLeftButton();
	}

	/**
	 * Shows the back button while any fragment is pushed and the menu button otherwise.
	 */
	private void renewHeaderLeftButton(){
		if (hasMoreThanOneFragment()){
			setHeaderLeftButton(HeaderLeftButton.BACK);
		}
		else {
			setHeaderLeftButton(HeaderLeftButton.MENU);
		}
	}

	public enum HeaderLeftButton {
		MENU,
		BACK
	}

	/**
	 * Exactly one of the two buttons is visible after each call.
	 */
	public void setHeaderLeftButton(HeaderLeftButton mode){
		btn_information.setVisibility((mode == HeaderLeftButton.MENU)?View.VISIBLE:View.GONE);
		btn_back.setVisibility((mode == HeaderLeftButton.BACK)?View.VISIBLE:View.GONE);
	}

	/**
	 * True as soon as one entry is on the back stack, i.e. a count of 1 or more; an exception
	 * while reading the count is logged and gives false.
	 */
	public boolean hasMoreThanOneFragment(){
		Log.d(TAG,"hasMoreThanOneFragment(): entry");
		int count = 0;
		try {
			count = getSupportFragmentManager().getBackStackEntryCount();
			Log.d(TAG,"hasMoreThanOneFragment(): count = "+count);
		}
		catch (Exception e) {
			Log.e(TAG,"hasMoreThanOneFragment(): error = "+e.toString());
			e.printStackTrace();
			return false;
		}

		if (count > 0){
			return true;
		}

		return false;
	}

	// FOR AUTO UPDATE VERSION
	private void callCheckAppVersion() {
		// Marks the force-update call as running and starts it without a callback.
		try {
			HPH_Appconfig.isCallingForceUpdateWs = true;
			HPH_Appconfig.checkForceUpdate2(HPH_Home.this, null);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Picks the last tab's fragment class from the BU short name: three names have their own page,
	 * and any other name gets the default page.
	 */
	private Class getBUSpecificPage(String bu) {
		Log.d(TAG,"getBUSpecificFunction(): "+bu);
		switch (bu) {
			case "HPT":
				Log.d(TAG,"getBUSpecificFunction(): return HPT Page");
				return HPH_BuPage_HPT.class;
			case "LCT_IUT":
				Log.d(TAG,"getBUSpecificFunction(): return LCT Page");
				return HPH_Template_LCT.class;
			case "EIT_IUT":
				Log.d(TAG,"getBUSpecificFunction(): return EIT Page");
				return HPH_Template_EIT.class;
		}

		Log.d(TAG,"getBUSpecificFunction(): return Default Blank Page");
		return HPH_Default_MoreFunction.class;
	}

	public void resetFields_Login(){
	}

	public void resetFields_FullRegistration(){
	}

	public void resetFields_ResendVerificationEmail(){
	}

	public void resetFields_ForgotPassword(){
	}

	public void resetFields_ForgotPassword_Reset(){
	}

	/**
	 * Passed to hph_request_logout; the logout handler's implementation reads the profile again
	 * and then restarts this activity.
	 */
	public interface LogoutCallback {
		void logoutCallback();
	}
}
