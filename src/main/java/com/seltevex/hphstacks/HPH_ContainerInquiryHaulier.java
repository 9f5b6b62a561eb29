/*
 * Shows haulier collections or deliveries inside the embedded HPH_HaulierInformation fragment,
 * using the "id" and "jsonStr" extras. onCreate reads the extras, sets the layout, binds the views
 * and then calls init, which passes the JSON to showCollections or showDeliveries according to
 * which configured id matches.
 */
package com.seltevex.hphstacks;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.seltevex.hphstacks.manager.HPH_Appconfig;
import com.seltevex.hphstacks.manager.HPH_WebserviceManager;
import com.seltevex.hphstacks.model.HPH_FragmentActivity;

public class HPH_ContainerInquiryHaulier extends HPH_FragmentActivity {
	private final String TAG = this.getClass().getSimpleName();
	
	private Button btn_back;
	private TextView title;	
	private HPH_HaulierInformation haulier;
	
	private int id;
	private String responseJsonString;
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;

			default:
				break;
			}
		}
	};
	
	@Override
	public void onResume() {
		HPH_WebserviceManager.manager().setcallback(this, this);
		super.onResume();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// activity is assigned and the manager callback registered before super.onCreate, so both
		// are in place while the base class initializes.
		activity = this;
		HPH_WebserviceManager.manager().setcallback(this, this);
		super.onCreate(savedInstanceState);
		
		try {
			Bundle bundle = getIntent().getExtras();
			Log.d(TAG, "onCreate(): bundle = " + bundle);
			// If the extras are missing, the exception is caught, id stays 0 and
			// responseJsonString stays null.
			id = bundle.getInt("id");
			responseJsonString = bundle.getString("jsonStr");
			
			Log.d(TAG, "onCreate(): responseJsonString = " + responseJsonString);
		} catch (Exception e) {
			Log.e(TAG, "onCreate(): error " + e.toString());			
			e.printStackTrace();
		}
		
		try {
			setContentView(R.layout.hph_container_inquiry_haulier);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Must follow setContentView: the header, button and fragment are looked up in the
		// inflated layout, and init uses them.
		connectLayout();
		init();
	}
	
	private void connectLayout() {
		title = (TextView) findViewById(R.id.tv_header);		
		btn_back = (Button) findViewById(R.id.btn_back);		
		haulier = (HPH_HaulierInformation) getSupportFragmentManager().findFragmentById(R.id.fragment_haulier);
		Log.d(TAG, "connectLayout(): haulier = " + haulier);
	}
	
	private void init() {
		title.setText(getResources().getString(R.string.haulier_information));
		btn_back.setOnClickListener(onClickListener);
		
		// An id that matches neither configured id leaves the haulier fragment without any data.
		if (id == HPH_Appconfig.id_haulier_collections) {
			haulier.showCollections(responseJsonString);
		} else if (id == HPH_Appconfig.id_haulier_deliveries) {
			haulier.showDeliveries(responseJsonString);
		}
	}
}
