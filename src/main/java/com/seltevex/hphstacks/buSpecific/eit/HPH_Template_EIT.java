/*
 * Fragment that reads and shows the current user's profile. On each onCreateView it registers
 * itself as the web service callback, sets the activity header and posts a profile read for the
 * current user id with request id 345. hph_response acts only on a successful reply with that id:
 * it takes driver_id and email from data.user and writes them into two text views. The inflated
 * view is kept in v_main and reused across view creations. onResume registers the callback again
 * so replies reach this fragment after the user returns to it.
 */
package com.seltevex.hphstacks.buSpecific.eit;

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
import com.seltevex.hphstacks.model.HPH_TextViewLight;
import com.seltevex.hphstacks.model.HPH_WebserviceData;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("ALL")
public class HPH_Template_EIT extends HPH_Fragment implements HPH_WebserviceInterface {
	
	private static final String TAG = "HPH_Template_EIT";
	private TextView                  title;
	private FragmentTabHost           mTabHost;
	private View                      v_main          = null;
	private Activity                  activity        = null;
	private HPH_TextViewLight tv_header;
	private HPH_TextViewLight tv_content;

	@Override
	public void onResume() {
		// The web service manager holds one callback, so this fragment claims it again each time
		// it is resumed.
		HPH_WebserviceManager.manager().setcallback(getActivity(), this);
		super.onResume();
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
    	fragment = this;
        super.onCreate(savedInstanceState);
    }
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		HPH_WebserviceManager.manager().setcallback(getActivity(), this);
		HPH_Appconfig.setga_screen(getActivity(), "template_eit");

		// Detach the reused view from its previous parent
		if (v_main != null) {
			// A view can have only one parent; returning v_main while it is still attached to the
			// old container would make the framework throw IllegalStateException when it adds the
			// view to the new one.
			ViewGroup parent = (ViewGroup) v_main.getParent();
			if (parent != null) {
				parent.removeView(v_main);
			}
		}
		// Inflated only on the first call; later calls reuse the same view along with the texts
		// already shown in it.
		if (v_main == null) {
			activity = getActivity();
			v_main = inflater.inflate(R.layout.hph_eit_templateview, container, false);
		}
		// Runs on every view creation, so a new profile request goes out each time the view is
		// rebuilt.
		initView();

		HPH_Appconfig.setContentDescription(v_main, "view_eit_template");
		
        return v_main;
    }

	private void initView() {
		// The tab host and header are looked up in the host activity, not in v_main. If
		// R.id.tv_header is absent from the activity layout, setText throws NullPointerException.
		mTabHost = (FragmentTabHost) getActivity().findViewById(android.R.id.tabhost);
		title = (TextView) getActivity().findViewById(R.id.tv_header);
		title.setText("EIT Template");

		tv_header = (HPH_TextViewLight) v_main.findViewById(R.id.response_title);
		tv_content = (HPH_TextViewLight) v_main.findViewById(R.id.response_content);

		readProfile();
	}

	private void readProfile() {
		HPH_WebserviceData hph_data = new HPH_WebserviceData();
		hph_data.id = 345;
		hph_data.url = HPH_Appconfig.url_eit_profile_read;
		hph_data.request_json = getRequestJson(HPH_Appconfig.getuserid(getActivity()));

		HPH_WebserviceManager.manager().hph_request_other(hph_data);
	}

	private JSONObject getRequestJson(String userId) {
		JSONObject request_data = new JSONObject();
		try {
			request_data.put("user_id", userId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return request_data;
	}

	@Override
	public void hph_response(HPH_WebserviceData hph_data) {
		// The id check skips replies to other requests that arrive through the same shared
		// callback.
		if (hph_data.success && hph_data.id == 345) {
			try {
				Log.d(TAG, "Get JSON response = " + hph_data.json.toString());

				// A missing data, user, driver_id or email key throws JSONException. The catch
				// below only prints it, so the text views keep their previous text.
				String driverID = hph_data.json.getJSONObject("data").getJSONObject("user").getString("driver_id");
				String email = hph_data.json.getJSONObject("data").getJSONObject("user").getString("email");

				tv_header.setText("Driver ID = " + driverID);
				tv_content.setText("Email = " + email);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
