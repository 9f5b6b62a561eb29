/*
 * Screen that asks the web service manager for FAQ content for the current user and shows the
 * returned HTML in a WebView. It passes itself to the manager's setcallback in onCreate and again
 * in onResume. hph_response fills the WebView when the FAQ reply arrives.
 */
package com.seltevex.hphstacks;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.seltevex.hphstacks.manager.HPH_Appconfig;
import com.seltevex.hphstacks.manager.HPH_WebserviceInterface;
import com.seltevex.hphstacks.manager.HPH_WebserviceManager;
import com.seltevex.hphstacks.model.HPH_FragmentActivity;
import com.seltevex.hphstacks.model.HPH_WebserviceData;

import org.json.JSONException;

public class HPH_FAQs extends HPH_FragmentActivity implements HPH_WebserviceInterface{

	private WebView wv_faq;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		activity=this;
		// Registered before the request at the end of onCreate is issued.
		HPH_WebserviceManager.manager().setcallback(this, (HPH_WebserviceInterface)this);
		
		super.onCreate(savedInstanceState);    
		setContentView(R.layout.hph_faqsview);
		HPH_Appconfig.setga_screen(this, "FAQs");
		initial();
		
		((TextView)findViewById(R.id.tv_header)).setText(R.string.faqs);
		wv_faq =(WebView)findViewById(R.id.wv_faq);
		wv_faq.setWebChromeClient(new WebChromeClient());
		
		
		((Button) findViewById(R.id.btn_back)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				 
				HPH_Appconfig.setga(HPH_Appconfig.ga_App_Information, HPH_Appconfig.ga_action_touch, "Back button of FAQs");
				finish();
			}
		});
		
		 // Issued only after wv_faq is assigned, so any reply to this request finds the WebView
		 // set.
		 HPH_WebserviceManager.manager().getfaqs(HPH_Appconfig.getuserid(this));
		
		 HPH_Appconfig.setContentDescription(findViewById(R.id.view_faq), "view_faq");		       
	}
	
	@Override
	public void onResume() {
		HPH_WebserviceManager.manager().setcallback(this, (HPH_WebserviceInterface)this);
		super.onResume();
	}
	
	private void initial() {
	
	}

	@Override
	public void hph_response(HPH_WebserviceData obj) {
		// Failed replies and replies with other ids are ignored, and the WebView keeps its
		// previous content.
		if(obj.success){
		if(obj.id==HPH_Appconfig.id_faqs){
			Log.v("hph_request2","hph_request"+ obj.json.toString() );
			try {
				
				// With a null base URL, relative links in the HTML resolve against about:blank. A
				// missing data, faqs or content key throws JSONException, which is only printed.
				wv_faq.loadDataWithBaseURL(null, obj.json.getJSONObject("data").getJSONObject("faqs").getString("content"), "text/html", "utf-8", null);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		}
		 
	}
}
