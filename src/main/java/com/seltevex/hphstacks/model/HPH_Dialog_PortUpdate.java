/*
 * A frameless dialog that shows an HTML body under a title and offers a follow button for one of
 * two kinds of terminal updates: announcements or operational status. onCreate reads the title and
 * HTML from the fragment arguments. onCreateView then compares the title with two localized
 * strings to pick the mode, which decides the button's visibility, label, background, analytics
 * labels and accessibility descriptions. The button's label and style come from follow flags held
 * on the webservice manager singleton, and a click sends a follow request through that manager
 * using the stored user id.
 */
package com.seltevex.hphstacks.model;

import android.app.DialogFragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltevex.hphstacks.R;
import com.seltevex.hphstacks.manager.HPH_Appconfig;
import com.seltevex.hphstacks.manager.HPH_WebserviceManager;

public class HPH_Dialog_PortUpdate extends DialogFragment {
	private static final String TAG = "DialogPortUpdate";
	
	private TextView tx_title;
	private WebView webView;
	private Button followBtn;
	private ImageView closeBtn;
	private LinearLayout margin_view;
	private String webContent;
	/**
	 * Decides the mode by equality with the announcement and operational-status strings; any other
	 * title gets neither mode.
	 */
	private String contentTitle;

	public HPH_Dialog_PortUpdate() {
		// Empty constructor required for DialogFragment
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_FRAME, R.style.port_update_dialog_style);

		// Arguments must be set before the fragment is created, since the bundle is read without a
		// null check; missing keys fall back to an empty title and the default content.
		Bundle bundle = getArguments();
		contentTitle = bundle.getString("title", "");
		webContent = bundle.getString("content", "about:blank");
		
	}
	
	/**
	 * Null until onCreateView has run, because the field is only assigned there.
	 */
	public Button getFollowButton() {
		return followBtn;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.hph_dialog_portupdate,
				container);
		tx_title = (TextView) rootView.findViewById(R.id.dialog_title);
		webView = (WebView) rootView.findViewById(R.id.update_web_view);
		followBtn = (Button) rootView.findViewById(R.id.follow_update_btn);
		closeBtn = (ImageView) rootView.findViewById(R.id.dialog_exit);
		margin_view = (LinearLayout) rootView.findViewById(R.id.margin_view);

		// The content string is markup rendered inline, not a URL to load; with a null base URL
		// and the UTF-8 charset the WebView shows it as given.
		webView.loadDataWithBaseURL(null, webContent, "text/html; charset=utf-8", "UTF-8", null);

		closeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the two known titles log an analytics event, but the dialog is dismissed
				// for any title.
				if (contentTitle.equals(getString(R.string.port_terminal_update_announcement))) {
					HPH_Appconfig.setga(HPH_Appconfig.ga_terminal_updates, HPH_Appconfig.ga_action_touch, "Close Terminal Announcement Prompt");
				}
				else if (contentTitle.equals(getString(R.string.port_terminal_update_operational_status))) {
					HPH_Appconfig.setga(HPH_Appconfig.ga_terminal_updates, HPH_Appconfig.ga_action_touch, "Close Terminal Operational Status Prompt");	
				}
				
				dismiss();
			}
		});

		// Titles outside the two modes keep the follow button shown.
		boolean isShowFollowBtn = true;

		if (contentTitle.equals(getString(R.string.port_terminal_update_announcement))) {
			String follow_announce_display = HPH_Appconfig.getDisplayPreferences(getActivity(), HPH_Appconfig.terminal_updates_announcement_follow_display_key);
			// Only the stored value "1" shows the button; any other value hides it along with the
			// spacer margin view, so a stored "0" sets both to GONE.
			isShowFollowBtn = follow_announce_display.equals("1");
		}
		else if (contentTitle.equals(getString(R.string.port_terminal_update_operational_status))) {
			String follow_os_display = HPH_Appconfig.getDisplayPreferences(getActivity(), HPH_Appconfig.terminal_updates_operational_status_follow_display_key);
			isShowFollowBtn = follow_os_display.equals("1");
		}

		followBtn.setVisibility(isShowFollowBtn ? View.VISIBLE : View.GONE);
		margin_view.setVisibility(isShowFollowBtn ? View.VISIBLE : View.GONE);

		followBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.d("announcement_check", "HPH_Dialog_PortUpdate : onClick() : contentTitle = " + contentTitle);
				// For any other title the click only logs. The button's label and style are not
				// changed here after the request is sent.
				if (contentTitle.equals(getString(R.string.port_terminal_update_announcement))) {
					Log.d("announcement_check", "HPH_Dialog_PortUpdate : onClick() : announcement");
					HPH_Appconfig.setga(HPH_Appconfig.ga_terminal_updates, HPH_Appconfig.ga_action_touch, "Follow Terminal Announcement in prompt");

					followAnnouncements();
				}
				else if (contentTitle.equals(getString(R.string.port_terminal_update_operational_status))) {
					Log.d("announcement_check", "HPH_Dialog_PortUpdate : onClick() : operational status");
					HPH_Appconfig.setga(HPH_Appconfig.ga_terminal_updates, HPH_Appconfig.ga_action_touch, "Follow Terminal Operational Status in prompt");
					
					followOperationalStatus();
				}
			}
		});

		followBtn.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event)
			{
				Log.d("announcement_check", "HPH_Dialog_PortUpdate : onTouch()");
				// Darkens the text while pressed and restores it on release or cancel. Returning
				// false leaves the event unconsumed, so the click listener above still fires.
				if( event.getAction() == MotionEvent.ACTION_DOWN){
					followBtn.setTextColor(getResources().getColor(R.color.reg_text_grey_2_dnm));
				}
				else if( event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					followBtn.setTextColor(getResources().getColor(R.color.reg_text_grey_1_dnm));
				}

				return false;
			}
		});

		// When the manager's flag says the user already follows, the label reads unfollow on the
		// blue background; otherwise it reads follow on the plain one.
		if (contentTitle.equals(getString(R.string.port_terminal_update_announcement))) {

			tx_title.setText(getString(R.string.port_terminal_update_announcement));

			if (HPH_WebserviceManager.manager().isFollowAnnouncement) {
				followBtn.setText(getString(R.string.port_update_unfollow_terminal_announcement));
				followBtn.setBackground(getResources().getDrawable(R.drawable.follow_blue_btn_dnm));
				followBtn.setTextColor(getResources().getColor(R.color.reg_text_grey_1_dnm));
			}
			else {
				followBtn.setText(getString(R.string.port_update_follow_terminal_announcement));
				followBtn.setBackground(getResources().getDrawable(R.drawable.follow_btn_dnm));
				followBtn.setTextColor(getResources().getColor(R.color.reg_text_grey_1_dnm));
			}

			// Fixed content descriptions tag the views per mode: the root and close button differ
			// between modes, while the title and follow button share theirs.
			HPH_Appconfig.setContentDescription(rootView, "view_popup_announcement");
			HPH_Appconfig.setContentDescription(tx_title, "tv_dialog_title");
			HPH_Appconfig.setContentDescription(closeBtn, "btn_dialog_close_announcement");
			HPH_Appconfig.setContentDescription(followBtn, "btn_dialog_follow");
		}
		else if (contentTitle.equals(getString(R.string.port_terminal_update_operational_status))) {

			tx_title.setText(getString(R.string.port_terminal_update_operational_status));

			if (HPH_WebserviceManager.manager().isFollowOperationalStatus) {
				followBtn.setText(getString(R.string.port_update_unfollow_terminal_operational_status));
				followBtn.setBackground(getResources().getDrawable(R.drawable.follow_blue_btn_dnm));
				followBtn.setTextColor(getResources().getColor(R.color.reg_text_grey_1_dnm));
			}
			else {
				followBtn.setText(getString(R.string.port_update_follow_terminal_operational_status));
				followBtn.setBackground(getResources().getDrawable(R.drawable.follow_btn_dnm));
				followBtn.setTextColor(getResources().getColor(R.color.reg_text_grey_1_dnm));
			}

			HPH_Appconfig.setContentDescription(rootView, "view_popup_os");
			HPH_Appconfig.setContentDescription(tx_title, "tv_dialog_title");
			HPH_Appconfig.setContentDescription(closeBtn, "btn_dialog_close_os");
			HPH_Appconfig.setContentDescription(followBtn, "btn_dialog_follow");
		}

		return rootView;
	}

	/**
	 * Builds a request carrying the announcement-follow id and URL with a JSON body made from the
	 * user id, then hands it to the shared manager; the outcome is not handled in this dialog.
	 */
	private void followAnnouncements() {
		String copinoAccess = HPH_Appconfig.getuserid(getActivity());

		HPH_WebserviceData wsData = new HPH_WebserviceData();
		wsData.id = HPH_Appconfig.id_port_announcement_follow;
		wsData.url = HPH_Appconfig.url_port_announcement_follow;
		wsData.request_json = HPH_WebserviceManager.getJSONObject_copinoAccess(copinoAccess);
		HPH_WebserviceManager.manager().hph_request_other(wsData);
	}

	/**
	 * Same as followAnnouncements, but with the operational-status id and URL.
	 */
	private void followOperationalStatus() {
		String copinoAccess = HPH_Appconfig.getuserid(getActivity());

		HPH_WebserviceData wsData = new HPH_WebserviceData();
		wsData.id = HPH_Appconfig.id_port_operationalstatus_follow;
		wsData.url = HPH_Appconfig.url_port_operationalstatus_follow;
		wsData.request_json = HPH_WebserviceManager.getJSONObject_copinoAccess(copinoAccess);
		HPH_WebserviceManager.manager().hph_request_other(wsData);
	}
}
