/*
 * Activity that lists bookings and bills of lading for the signed-in driver and opens a gate pass
 * for the tapped one. Loading takes two requests. getDriverId asks for the user record, and the
 * id_user_read reply gives driver_id, which getBookBlList sends in a queryBookBl request. The
 * id_book_bl_check reply either fills the list through HPH_BookBlAdapter or shows the empty
 * layout. Two swipe layouts share the screen: noScopeLayout for the empty or failed state, and
 * swipeLayout when there are rows. Pulling either one reloads. Tapping a row starts HPH_GatePass
 * with that row's fields as extras.
 */
package com.seltevex.hphstacks.buSpecific.hpt;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.seltevex.hphstacks.R;
import com.seltevex.hphstacks.manager.HPH_Appconfig;
import com.seltevex.hphstacks.manager.HPH_WebserviceInterface;
import com.seltevex.hphstacks.manager.HPH_WebserviceManager;
import com.seltevex.hphstacks.model.HPH_FragmentActivity;
import com.seltevex.hphstacks.model.HPH_Shippingjsondata;
import com.seltevex.hphstacks.model.HPH_WebserviceData;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("ALL")
public class HPH_BookBl extends HPH_FragmentActivity implements HPH_WebserviceInterface{

	private static final String TAG = "HPH_BookBl";
	private TextView title;
	private ListView listView;
	private String driverId;
	private SwipeRefreshLayout noScopeLayout;
	private SwipeRefreshLayout swipeLayout;

	@Override
	public void onResume() {
		// The manager keeps a single callback, which other screens may have taken, so it is
		// claimed again on each resume.
		HPH_WebserviceManager.manager().setcallback(this, this);
		super.onResume();
	}

	@Override
	public void onRestart() {
		super.onRestart();
		// Returning to this activity finishes it and starts it again with the same intent, so the
		// list is rebuilt from a fresh user read.
		finish();
		startActivity(getIntent());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		activity = this;
		// Registered before initView sends the first request, so the user read reply comes back to
		// this activity.
		HPH_WebserviceManager.manager().setcallback(this, this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hph_bookblview);
		HPH_Appconfig.setga_screen(this, "Booking/Bill of Lading");
		initView();
		HPH_Appconfig.setContentDescription(findViewById(R.id.view_book_bl), "view_book_bl");
		HPH_Appconfig.setContentDescription(listView, "lv_book_bl");
		HPH_Appconfig.getcurrentservice(this);
	}

	// Show dialog
	private void showDialog(String text) {
		// The dialog's only button, OK, dismisses it and does nothing else.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(text);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {}
		});
		builder.show();
	}

	private void initView(){
		title = findViewById(R.id.tv_header);
		title.setText(getResources().getString(R.string.book_bl));
		noScopeLayout = findViewById(R.id.swipe_container_1);
		swipeLayout = findViewById(R.id.swipe_container_2);

		listView = findViewById(R.id.book_bl_listview);
		listView.setDivider(null);

		Button btn_back = findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				HPH_Appconfig.setga(HPH_Appconfig.ga_book_bl, HPH_Appconfig.ga_action_touch, "Back button");
				finish();
			}
		});
		getDriverId();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				HPH_Appconfig.setga(HPH_Appconfig.ga_book_bl, HPH_Appconfig.ga_action_touch, "Select Booking/BL item");
				Bundle bundle = new Bundle();
				bundle.putString("DRIVER_ID", driverId);
				// Each extra is read from the current adapter at the tapped position. The adapter
				// exists only after a list reply with at least one row, so taps are possible only
				// then.
				bundle.putString("FLEET_JOB_ORDER_ID", ((HPH_BookBlAdapter) listView.getAdapter()).getFleetJobOrderId(position));
				bundle.putString("COMP_JOB_ORDER_ID", ((HPH_BookBlAdapter) listView.getAdapter()).getCompJobOrderId(position));
				bundle.putString("BOOK_CODE", ((HPH_BookBlAdapter) listView.getAdapter()).getBookCode(position));
				bundle.putString("BL_NO", ((HPH_BookBlAdapter) listView.getAdapter()).getBlNo(position));
				bundle.putString("ISO_SIZE", ((HPH_BookBlAdapter) listView.getAdapter()).getIsoSize(position));
				bundle.putString("ISO_TYPE", ((HPH_BookBlAdapter) listView.getAdapter()).getIsoType(position));
				bundle.putString("TRAN_GKEY", ((HPH_BookBlAdapter) listView.getAdapter()).getTranGkey(position));

				startActivity(new Intent(HPH_BookBl.this, HPH_GatePass.class)
														.putExtras(bundle));
			}
		});

		// The empty-state refresh starts again from the user read, because driverId may never have
		// been obtained. The list refresh reuses the driverId already cached.
		noScopeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				listView.setAdapter(null);
				getDriverId();
			}
		});
		swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				listView.setAdapter(null);
				getBookBlList(driverId);
			}
		});
	}

	public void getDriverId() {
		String userId = HPH_Appconfig.getuserid(this);
		HPH_WebserviceManager.manager().getuser_read(userId);
	}

	private void getBookBlList(String driverId) {
		// The business unit comes from shared preferences and defaults to "". Only "hpt_uat"
		// switches the request to the UAT endpoint; any other value keeps the default one.
		String bu = HPH_Appconfig.getSp(getApplicationContext()).getString(HPH_Appconfig.bu_key, "");
		HPH_WebserviceData hph_data = new HPH_WebserviceData();
		hph_data.id = HPH_Appconfig.id_book_bl_check;
		hph_data.url = "https://portal.example/hptpcs/api/dp/documents/eGatePassService/v1";
		if (bu != null && bu.equals("hpt_uat")) {
			hph_data.url = "https://portal.example/hptpcs/esuat/api/dp/documents/eGatePassService/v1";
		}
		// The token is read from the manager at send time, so it is whatever value the manager
		// holds at that moment.
		hph_data.request_json = getJSONObject_book_bl("queryBookBl", HPH_WebserviceManager.manager().hptdp_token, driverId);

		HPH_WebserviceManager.manager().hph_request_hptdp(hph_data);
	}

	/**
	 * Builds {service_name, token, driver_id}. In org.json, putting a null value removes the key,
	 * so a null token or driver id is left out of the request rather than sent as null.
	 */
	public static JSONObject getJSONObject_book_bl(String serviceName, String token, String driver_id) { // Pure JSONObject
		JSONObject request_data = new JSONObject();
		try {
			request_data.put("service_name", serviceName);
			request_data.put("token", token);
			request_data.put("driver_id", driver_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return request_data;
	}

	@Override
	public void hph_response(HPH_WebserviceData hph_data) {
		// Every reply, whatever its id or outcome, stops both refresh spinners and re-enables
		// pulling.
		swipeLayout.setRefreshing(false);
		swipeLayout.setEnabled(true);
		noScopeLayout.setRefreshing(false);
		noScopeLayout.setEnabled(true);
		// A user record reply chains straight into the list request. A parse failure shows the
		// empty layout and a connection error dialog instead.
		if (hph_data.success && hph_data.id == HPH_Appconfig.id_user_read) {
			try {
				JSONObject user_data = hph_data.json.getJSONObject("data");
				Log.d(TAG, "Get JSON response = " + hph_data.json.toString());
				driverId = user_data.getJSONObject("user").getString("driver_id");
				getBookBlList(driverId);
			} catch (Exception e) {
				e.printStackTrace();
				swipeLayout.setVisibility(View.INVISIBLE);
				noScopeLayout.setVisibility(View.VISIBLE);
				showDialog(getResources().getString(R.string.connection_error));
			}
		} else if (hph_data.success && hph_data.id == HPH_Appconfig.id_book_bl_check) {
			Log.d(TAG, "Get JSON response: " + hph_data.json.toString());
			try {
				// getJSONArray throws if bookbl_list is missing. The catch then shows the server's
				// error_msg as a toast and switches to the empty layout.
				JSONObject jo = new JSONObject(hph_data.json.toString());
				HPH_Shippingjsondata jsonData = new HPH_Shippingjsondata(jo.getJSONArray("bookbl_list"));
				// Example: three entries make the list visible with a new adapter; zero entries
				// hide it and show the empty layout.
				if (jsonData.getlength() > 0) {
					noScopeLayout.setVisibility(View.INVISIBLE);
					swipeLayout.setVisibility(View.VISIBLE);
					listView.setAdapter(new HPH_BookBlAdapter(this, driverId, jsonData));
				} else {
					swipeLayout.setVisibility(View.INVISIBLE);
					noScopeLayout.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
				e.printStackTrace();
				try {
					String error_msg = hph_data.json.getString("error_msg");
					Toast.makeText(activity, error_msg, Toast.LENGTH_SHORT).show();
					noScopeLayout.setVisibility(View.VISIBLE);
					swipeLayout.setVisibility(View.INVISIBLE);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
		} else if (hph_data.success && hph_data.id == HPH_Appconfig.id_notifications_list) {
			Log.v("hph_request2", "hph_request" + hph_data.json.toString());
			try {
				Log.d("Shipping", "Get notification list success");
				HPH_Appconfig.set_notifications_list(hph_data.json);
				HPH_Appconfig.set_count(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			showDialog(getResources().getString(R.string.connection_error));
		}
	}

}
