/*
 * Shows a success message inside a fragment. The layout is inflated once, its root view is cached,
 * and the content descriptions are set at that point. On every view creation the code sets the
 * hosting activity's header to the success string and looks up two content text views. The
 * fragment registers itself as the web service callback when its view is created and again on each
 * resume. When a successful notifications-list response arrives, the JSON is stored and the count
 * is refreshed through HPH_Appconfig.
 */
package com.seltevex.hphstacks;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seltevex.hphstacks.manager.HPH_Appconfig;
import com.seltevex.hphstacks.manager.HPH_WebserviceInterface;
import com.seltevex.hphstacks.manager.HPH_WebserviceManager;
import com.seltevex.hphstacks.model.HPH_Fragment;
import com.seltevex.hphstacks.model.HPH_WebserviceData;

public class HPH_Sms_Verification_Success extends HPH_Fragment implements HPH_WebserviceInterface{

	/**
	 * Cached root view: inflated on the first onCreateView only, then returned unchanged on later
	 * calls.
	 */
	private View v_main =  null;
	
	private Activity activity = null;

	private TextView title;
	private TextView tx_success_content;
	private TextView tx_success_content_2;

	@Override
	public void onResume() {
		// Registration is repeated on every resume as well as in onCreateView.
		HPH_WebserviceManager.manager().setcallback(getActivity(), this);
		super.onResume();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Assigns the inherited fragment field before the base onCreate runs.
		fragment = this;
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		HPH_WebserviceManager.manager().setcallback(getActivity(), this);
		// Content descriptions are set only on first inflation, because the cached view keeps
		// them.
		if(v_main==null){
			activity = getActivity();
			v_main = inflater.inflate(R.layout.hph_sms_verification_success, container, false);
			HPH_Appconfig.setContentDescription(v_main.findViewById(R.id.success_title), "circle_result_title");
			HPH_Appconfig.setContentDescription(v_main.findViewById(R.id.success_content), "circle_result_desc");
		}
		
		initView();
		return v_main;
	}
	
	public void initView() {
		// The header belongs to the hosting activity's layout, not v_main, so the activity must
		// contain a tv_header view.
		title = (TextView) getActivity().findViewById(R.id.tv_header);
		title.setText(getResources().getString(R.string.success));
		
		tx_success_content = (TextView)v_main.findViewById(R.id.success_content);
		tx_success_content_2 = (TextView)v_main.findViewById(R.id.success_content_2);

	}
	
	@Override
	public void hph_response(HPH_WebserviceData model) {
		// Failed responses and responses with any other id are ignored.
		if (model.success) {
			if (model.id == HPH_Appconfig.id_notifications_list) {
				Log.v("hph_request2", "hph_request" + model.json.toString());
				// Any exception from storing the list or updating the count is printed and
				// swallowed, so the screen stays up.
				try {
					HPH_Appconfig.set_notifications_list(model.json);
					HPH_Appconfig.set_count(getActivity());
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
