/*
 * Shows a generic success screen inside a fragment, caching its inflated root view across view
 * recreations. Each call to initView re-titles the hosting activity's header, looks up the two
 * content text views and reapplies their content descriptions. The fragment registers as the web
 * service callback on view creation and on resume. A successful notifications-list response
 * updates the stored list and count through HPH_Appconfig.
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

public class HPH_Success extends HPH_Fragment implements
HPH_WebserviceInterface {

	/**
	 * Inflated once in onCreateView, then reused so later calls return the same view.
	 */
	private View v_main = null;
	private Activity activity = null;

	private TextView title;
	private TextView tx_success_content;
	private TextView tx_success_content_2;

	@Override
	public void onResume() {
		// Registration is repeated on each resume, not only when the view is created.
		HPH_WebserviceManager.manager().setcallback(getActivity(), this);
		super.onResume();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Sets the inherited fragment field before the base onCreate runs.
		fragment = this;
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		HPH_WebserviceManager.manager().setcallback(getActivity(), this);
		// The guard skips re-inflation; initView still runs below on every call.
		if (v_main == null) {
			activity = getActivity();
			v_main = inflater.inflate(R.layout.hph_success, container, false);
		}

		initView();
		return v_main;
	}

	public void initView() {
		// tv_header is looked up in the activity, so the host layout must provide it.
		title = (TextView) getActivity().findViewById(R.id.tv_header);
		title.setText(getResources().getString(R.string.success));

		tx_success_content = (TextView) v_main.findViewById(R.id.success_content);
		tx_success_content_2 = (TextView) v_main.findViewById(R.id.success_content_2);

		// Unlike inflation, content descriptions are reapplied here on every onCreateView call.
		HPH_Appconfig.setContentDescription(v_main.findViewById(R.id.success_title), "circle_result_title");
		HPH_Appconfig.setContentDescription(tx_success_content, "circle_result_desc");
	}

	@Override
	public void hph_response(HPH_WebserviceData model) {
		// Only a successful response whose id matches the notifications list is handled; all
		// others are dropped.
		if (model.success) {
			if (model.id == HPH_Appconfig.id_notifications_list) {
				Log.v("hph_request2", "hph_request" + model.json.toString());
				// Exceptions are printed and swallowed, leaving the screen unaffected.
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
