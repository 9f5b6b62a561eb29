/*
 * Shows the privacy policy page in a WebView. onCreate registers this activity with the webservice
 * manager before the superclass setup, sets the header and back button, and loads the URL stored
 * in display preferences under the privacy-policy key. onResume registers the callback again.
 * hph_response handles successful replies that are not terms-of-use replies: it reads
 * data.termsofuse.content and loads it as inline HTML, and a JSON error leaves the current page as
 * it was.
 */
package com.seltevex.hphstacks;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.seltevex.hphstacks.manager.HPH_Appconfig;
import com.seltevex.hphstacks.manager.HPH_WebserviceInterface;
import com.seltevex.hphstacks.manager.HPH_WebserviceManager;
import com.seltevex.hphstacks.model.HPH_FragmentActivity;
import com.seltevex.hphstacks.model.HPH_WebserviceData;

import org.json.JSONException;
import org.json.JSONObject;

public class HPH_PrivacyPolicy extends HPH_FragmentActivity implements HPH_WebserviceInterface {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		activity = this;

		// Makes the webservice manager deliver replies to hph_response in this activity.
		HPH_WebserviceManager.manager().setcallback(this, this);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.hph_privacypolicy);
		HPH_Appconfig.setga_screen(this, "Privacy Policy");
		initial();

		TextView header = (TextView) findViewById(R.id.tv_header);
		header.setText(R.string.registration_accept_terms_4);
		wv_tou=(WebView) findViewById(R.id.wv_tou);
		// The loaded page may need scripts, so JavaScript is turned on before the first load.
		wv_tou.getSettings().setJavaScriptEnabled(true);

		Button btn_back=(Button)findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				HPH_Appconfig.setga(HPH_Appconfig.ga_App_Information, HPH_Appconfig.ga_action_touch, "Back button of Privacy Policy");
				// Closing the activity returns to whatever screen started it.
				finish();
			}
		});
		// Loads the hosted page directly. Terms-of-use webservice replies do not replace it
		// with inline HTML.
		wv_tou.loadUrl(HPH_Appconfig.getDisplayPreferences(this, HPH_Appconfig.bu_privacy_policy_key));
	}
	/**
	 * Set in onCreate and used by hph_response, so replies must not be handled before onCreate has
	 * run.
	 */
	private WebView wv_tou;
	@Override
	public void onResume(){
		// Other screens in this program, such as the QR code fragment, set their own callback on
		// the same manager, so it is set again each time this screen comes back.
		HPH_WebserviceManager.manager().setcallback(this, this);
		super.onResume();
	}


	@Override
	public void hph_response(HPH_WebserviceData resposeData) {
		if (resposeData.success) {
			// The callback is shared, so terms-of-use replies are ignored here.
			if(resposeData.id==HPH_Appconfig.id_termsofuse){return ;}
			Log.v("hph_request2","hph_request"+resposeData.json.toString());
			try {
				JSONObject data = resposeData.json.getJSONObject("data");
				JSONObject termsofuse = data.getJSONObject("termsofuse");
				// With a null base URL, relative links in the HTML have no page to resolve
				// against.
				wv_tou.loadDataWithBaseURL(null,termsofuse.getString("content"),
						"text/html; charset=UTF-8", "UTF-8", null);

			} catch (JSONException e) {
				// A missing data object, termsofuse object or content string ends up here.
				e.printStackTrace();
			}

		}
	}

	private void initial() {
	}

}
