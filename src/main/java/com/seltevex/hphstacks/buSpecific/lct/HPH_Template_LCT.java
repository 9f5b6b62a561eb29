/*
 * Fragment that shows "LCT Template" in the activity's header and talks to a web service through
 * the shared HPH_WebserviceManager. Each time its view is created it registers itself as the
 * callback and asks for the user profile at once. Two buttons send further requests: one lists EIR
 * records, the other reads one EIR for the visit id typed in the edit field. The three requests
 * carry ids 342, 343 and 344, and hph_response uses that id to decide which text view to fill.
 */
package com.seltevex.hphstacks.buSpecific.lct;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTabHost;

import com.seltevex.hphstacks.R;
import com.seltevex.hphstacks.manager.HPH_Appconfig;
import com.seltevex.hphstacks.manager.HPH_WebserviceInterface;
import com.seltevex.hphstacks.manager.HPH_WebserviceManager;
import com.seltevex.hphstacks.model.HPH_Fragment;
import com.seltevex.hphstacks.model.HPH_WebserviceData;

import org.json.JSONException;
import org.json.JSONObject;

// HPH's Template

public class HPH_Template_LCT extends HPH_Fragment implements HPH_WebserviceInterface
{
	/**
	 * Kept across view recreations, so the layout is inflated only once. It stays null until the
	 * first onCreateView.
	 */
	private View v_main = null;								// main view
	private Activity activity = null;						// activity
	private static final String TAG = "HPH_Template_LCT";	// tag (to filter debug message in console)
	private FragmentTabHost mTabHost;						// tab layout
	private TextView title; 								// title
	private TextView tv_verify_intro;
	private TextView tv_verify_intro_2;
	private TextView tv_response;
	private EditText et_container;
	private RelativeLayout rl_search_eir;
	private RelativeLayout rl_eir_time;


	public HPH_Template_LCT()
	{
	}

	@Override
	public void onResume()
	{
		// when resumed (from another fragment)
		// reset this fragment's webservice callback to this object
		HPH_WebserviceManager.manager().setcallback(getActivity(), this);
		super.onResume();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// set current fragment as "fragment"
		fragment = this;
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// set webservice callback, set ga screen name, etc etc

		HPH_WebserviceManager.manager().setcallback(getActivity(), this); 		// set callback
		HPH_Appconfig.setga_screen(getActivity(), "template_lct");						// set screen ga

		// detach the cached view from its previous parent
		if(v_main != null)
		{
			ViewGroup parent = (ViewGroup)v_main.getParent();
			if(parent != null)
			{
				// Android will not add a view that still has a parent to another container; it
				// throws IllegalStateException. Detaching first is what makes reusing the cached
				// view possible.
				parent.removeView(v_main);
			}
		}
		if(v_main == null)
		{
			//get latest activity and inflate view
			activity = getActivity();
			// attachToRoot is false because the fragment framework attaches the returned view
			// itself.
			v_main = inflater.inflate(R.layout.hph_lct_templateview, container, false);
		}

		// Runs on every onCreateView, including with a cached view. This rebinds the listeners and
		// sends the profile request again each time.
		initView(); 			// init views & layout
		HPH_Appconfig.setContentDescription(v_main, "view_lct_template");
		return v_main;
	}

	private void initView()
	{
		mTabHost = (FragmentTabHost)getActivity().findViewById(android.R.id.tabhost);

		// The header lives in the activity's layout, not in v_main. If that layout has no
		// tv_header, the next line throws NullPointerException.
		title = (TextView)getActivity().findViewById(R.id.tv_header);
		title.setText("LCT Template");

		tv_verify_intro = (TextView) v_main.findViewById(R.id.verify_intro);
		tv_verify_intro_2 = (TextView) v_main.findViewById(R.id.verify_intro_2);
		et_container = (EditText) v_main.findViewById(R.id.ver_code_edittext);
		tv_response = (TextView) v_main.findViewById(R.id.response_detail);
		rl_search_eir = (RelativeLayout) v_main.findViewById(R.id.search_eir_btn);
		rl_eir_time = (RelativeLayout) v_main.findViewById(R.id.eir_time_btn);

		rl_search_eir.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listEir();
			}
		});

		rl_eir_time.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String visit_id = et_container.getText().toString();
				 Log.d(TAG, "VISIT_ID = " + visit_id);
				// An empty field sends nothing and leaves the keyboard open. A field holding only
				// spaces is not empty, so it is still sent.
				if(visit_id.isEmpty())
				{
					return;
				}
				getEir(visit_id);
				hideKeyboard();
			}
		});

		// The profile result arrives later, through hph_response with id 342.
		getUserProfile();
	}

	private void getUserProfile() {
		HPH_WebserviceData wsd = new HPH_WebserviceData();
		// hph_response matches on this id, so 342, 343 and 344 must stay distinct.
		wsd.id = 342;
		wsd.url = HPH_Appconfig.url_lct_profile_read;
		wsd.request_json = getRequestJson(HPH_Appconfig.getuserid(getActivity()));
		HPH_WebserviceManager.manager().hph_request_other(wsd);
	}

	private JSONObject getRequestJson(String userid)
	{
		JSONObject json = new JSONObject();
		try
		{
			// If userid is null, org.json's put drops the key, and the request is sent without
			// user_id.
			json.put("user_id", userid);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		return json;
	}

	private void listEir() {
		HPH_WebserviceData wsd = new HPH_WebserviceData();
		wsd.id = 343;
		wsd.url = HPH_Appconfig.url_lct_list_eir;
		wsd.request_json = getRequestJson(HPH_Appconfig.getuserid(getActivity()));
		HPH_WebserviceManager.manager().hph_request_other(wsd);
	}

	private void getEir(String visit_id) {
		HPH_WebserviceData wsd = new HPH_WebserviceData();
		wsd.id = 344;
		wsd.url = HPH_Appconfig.url_lct_eir_read;
		wsd.request_json = getEirReadJson(HPH_Appconfig.getuserid(getActivity()), visit_id);
		HPH_WebserviceManager.manager().hph_request_other(wsd);
	}

	/**
	 * For example, user "u1" with visit "V100" gives {"user_id":"u1","visit_id":"V100"}.
	 */
	private JSONObject getEirReadJson(String userid, String visit_id)
	{
		JSONObject json = new JSONObject();

		try {
			json.put("user_id", userid);
			json.put("visit_id", visit_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json;
	}

	@Override
	public void hph_response(HPH_WebserviceData wsd) {
		// Failed responses and any other id are ignored silently. A parse error in a branch is
		// printed, and that text view keeps its old text.
		if(wsd.success && wsd.id==342) {
			try {
				Log.d(TAG, "Get JSON response = " + wsd.json.toString());
				// Expects the path data.user.email, e.g. {"data":{"user":{"email":"a@b"}}} shows
				// "Email: a@b".
				String email = wsd.json.getJSONObject("data").getJSONObject("user").getString("email");
				tv_verify_intro.setText("Email: " + email);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if(wsd.success && wsd.id==344) {
			Log.d(TAG, "Get JSON response = " + wsd.json.toString());
			try{
				// Both times must be present under data.eir. If either is missing, getString
				// throws and neither time is shown.
				String gate_in_time = wsd.json.getJSONObject("data").getJSONObject("eir").getString("gate_in_time");
				String gate_exit_time = wsd.json.getJSONObject("data").getJSONObject("eir").getString("gate_exit_time");

				tv_verify_intro_2.setText("Gate In: " + gate_in_time + ", Gate Exit: " + gate_exit_time);
			} catch (Exception e){
				e.printStackTrace();
			}
		} else if(wsd.success && wsd.id==343)
		{
			Log.d(TAG, "Get JSON response = " + wsd.json.toString());
			try{
				// The whole eirs array is shown as raw JSON text, not formatted per record.
				String eir = wsd.json.getJSONObject("data").getJSONArray("eirs").toString();
				tv_response.setText(eir);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
