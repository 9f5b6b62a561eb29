package com.seltevex.hphstacks.buSpecific.template;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class HPH_Template extends HPH_Fragment implements HPH_WebserviceInterface
{
	private View v_main = null;								// main view
	private Activity activity = null;						// activity
	private static final String TAG = "HPH_Template";	// tag (to filter debug message in console)
	private FragmentTabHost mTabHost;						// tab layout
	private TextView title; 								// title


	public HPH_Template()
	{
	}

	@Override
	public void onResume()
	{
		// when resumed (from another fragment)
		// reset this fragment's webservice callback to this object
		HPH_WebserviceManager.manager().setcallback(getActivity(), this);
		// The webservice manager replies to whichever callback was set last, so this fragment
		// takes it back on resume.
		super.onResume();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// set current fragment as "fragment"
		fragment = this;
		// fragment is assigned before super.onCreate, so it is already set while the base class
		// runs.
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// set webservice callback, set ga screen name, etc etc

		HPH_WebserviceManager.manager().setcallback(getActivity(), this); 		// set callback
		HPH_Appconfig.setga_screen(getActivity(), "qr_code");						// set screen ga

		// detach the cached view from its previous parent
		if(v_main != null)
		{
			// v_main is reused across view re-creations. A View can have only one parent, so it is
			// detached first.
			ViewGroup parent = (ViewGroup)v_main.getParent();
			if(parent != null)
			{
				parent.removeView(v_main);
			}
		}
		if(v_main == null)
		{
			//get latest activity and inflate view
			activity = getActivity();
			// This reuses the LCT template layout, inflated once and returned on later calls.
			v_main = inflater.inflate(R.layout.hph_lct_templateview, container, false);
		}

		initView(); 			// init views & layout
		HPH_Appconfig.setContentDescription(v_main, "view_lct_template");
		return v_main;
	}

	private void initView()
	{
		mTabHost = (FragmentTabHost)getActivity().findViewById(android.R.id.tabhost);

		// tv_header belongs to the hosting activity's layout, not to v_main.
		title = (TextView)getActivity().findViewById(R.id.tv_header);
		title.setText("TEST TEMPLATE");

		// The profile request is sent each time the view is created.
		sendWebServiceRequest();
	}

	private void sendWebServiceRequest() {
		HPH_WebserviceData wsd = new HPH_WebserviceData();
		// Id 342 must match the branch in hph_response, or the reply is ignored.
		wsd.id = 342;
		wsd.url = HPH_Appconfig.url_lct_profile_read;
		wsd.request_json = getRequestJson(HPH_Appconfig.getuserid(getActivity()));
		HPH_WebserviceManager.manager().hph_request_other(wsd);
	}

	/**
	 * The catch only prints the error. The object is returned and sent either way.
	 */
	private JSONObject getRequestJson(String userid)
	{
		JSONObject json = new JSONObject();
		try
		{
			json.put("user_id", userid);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		return json;
	}

	@Override
	public void hph_response(HPH_WebserviceData wsd) {
		// Only a successful reply to 342 is handled, and it is only logged.
		if(wsd.success && wsd.id==342) {
			try {
				Log.d(TAG, "Get JSON response = " + wsd.json.toString());

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
