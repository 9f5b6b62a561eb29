/*
 * Shows the terms of use in a WebView. onCreate builds the screen and asks the webservice manager
 * for the terms of the current user. hph_response takes the HTML from the reply and loads it into
 * the WebView.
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

public class HPH_TermsOfUse extends HPH_FragmentActivity implements HPH_WebserviceInterface {

	private WebView wv_tou = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		activity = this;

		HPH_WebserviceManager.manager().setcallback(this, this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hph_termsofuseview);
		
		HPH_Appconfig.setga_screen(this,"Terms of Use");

		initial();

		TextView tv_header = (TextView) findViewById(R.id.tv_header);
		tv_header.setText(R.string.terms_of_use);

		// wv_tou is bound before the request goes out further down, because hph_response writes
		// into it.
		wv_tou = (WebView) findViewById(R.id.wv_tou);
		wv_tou.getSettings().setJavaScriptEnabled(true);

		Button btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HPH_Appconfig.setga(HPH_Appconfig.ga_App_Information, HPH_Appconfig.ga_action_touch, "Back button of Terms of Use");
				finish();
			}
		});
		// Only the request is sent here; the content arrives through hph_response.
		HPH_WebserviceManager.manager().gettermsofuse(HPH_Appconfig.getuserid(HPH_TermsOfUse.this));
		HPH_Appconfig.setContentDescription(findViewById(R.id.view_tou), "view_tou");
	}

	@Override
	public void onResume() {
		HPH_WebserviceManager.manager().setcallback(this, this);
		super.onResume();
	}

	@Override
	public void hph_response(HPH_WebserviceData data) {
		// Failed replies and replies for other request ids are ignored, and the WebView stays
		// blank.
		if (data.success) {
			if (data.id == HPH_Appconfig.id_termsofuse) {

				Log.v("hph_request2", "hph_request" + data.json.toString());

				try {

					// The HTML is expected at data.termsofuse.content; if any of these keys is
					// missing, a JSONException is printed and nothing is loaded.
					JSONObject jObject = data.json.getJSONObject("data").getJSONObject("termsofuse");

					String text = jObject.getString("content");

					// A null base URL is passed and the text is loaded as UTF-8 HTML.
					wv_tou.loadDataWithBaseURL(null, text, "text/html; charset=UTF-8", "UTF-8", null);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void initial() {
	}
}
