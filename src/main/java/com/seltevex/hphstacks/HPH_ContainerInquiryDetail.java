/*
 * Shows a container inquiry result as a list, driven by the arguments "mode", "step" and "jsonStr"
 * read once in onCreateView. The step chooses which Gson response type rebuildView parses, which
 * title and analytics names apply, and whether the rows are a search header plus its containers or
 * only visit histories. The adapter receives this fragment, the row objects and the shared
 * listExpandedTags list, which expandableItemListener keeps current. viewContainerVisitHistory and
 * viewHaulierInformation each send one webservice request, gated by loadingRequest. Their
 * callbacks clear the flag and either push a follow-up fragment on HPH_Home carrying the raw JSON
 * or show an error dialog.
 */
package com.seltevex.hphstacks;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTabHost;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.seltevex.hphstacks.adapter.HPH_CIContainerAdapter;
import com.seltevex.hphstacks.entity.response.HPH_Response;
import com.seltevex.hphstacks.entity.response.HPH_Response_ContainerInquiryBolSearchData;
import com.seltevex.hphstacks.entity.response.HPH_Response_ContainerInquiryContainerNumberSearchData;
import com.seltevex.hphstacks.entity.response.HPH_Response_ContainerInquiryShipBillSearchData;
import com.seltevex.hphstacks.manager.HPH_Appconfig;
import com.seltevex.hphstacks.manager.HPH_WebserviceInterface;
import com.seltevex.hphstacks.manager.HPH_WebserviceManager;
import com.seltevex.hphstacks.model.HPH_ExpandableItem;
import com.seltevex.hphstacks.model.HPH_Fragment;
import com.seltevex.hphstacks.model.HPH_WebserviceData;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class HPH_ContainerInquiryDetail extends HPH_Fragment {
	private final String TAG = this.getClass().getSimpleName();
	
	protected FragmentTabHost mTabHost;
	
	private View v_main = null;
	private Activity activity = null;
	private ListView list_containers;
	private HPH_HaulierInformation fragment_haulier;
	/**
	 * mode and step keep these placeholders unless onCreateView reads both from the arguments;
	 * mode only matters in the VIEW_CONTAINER_INQUIRY step.
	 */
	private HPH_ContainerInquiry.ContainerInquiryMode mode = HPH_ContainerInquiry.ContainerInquiryMode.UNDEFINED;
	private ContainerInquiryStep step = ContainerInquiryStep.UNDEINFED;
	/**
	 * Raw response text from the arguments, parsed by rebuildView into the typed response that
	 * matches step and mode.
	 */
	private String responseJsonString = "";
	/**
	 * Tags of rows currently expanded; the same list object goes to every adapter built in
	 * loadContainer, so it can contain one tag several times.
	 */
	private List<String> listExpandedTags = new ArrayList<String>();
	
	private TextView title;
	
	private LayoutInflater inflater;
	
	/**
	 * True from the moment a request is sent until its callback runs, so repeated taps in between
	 * send nothing.
	 */
	private boolean loadingRequest = false;	
	
	/**
	 * Without an "error" key, the whole response is forwarded as "jsonStr" to fragment "30" in
	 * visit-history step. A JSON exception, such as an error without "message", is printed and
	 * the connection error dialog appears.
	 */
	private HPH_WebserviceInterface onContainerNumberResponse = new HPH_WebserviceInterface() {
		@Override
		public void hph_response(HPH_WebserviceData data) {
			// Cleared before anything else, so a failed or errored response still allows the next
			// request.
			loadingRequest = false;
			Log.d(TAG, "onContainerNumberResponse(): entry");
			if (data.success) {
				Log.d(TAG, "onContainerNumberResponse(): success");
				try {					
					if (!data.json.has("error")) {
						String jsonStr = data.json.toString();
						Bundle bundle = new Bundle();
						bundle.putSerializable("mode", HPH_ContainerInquiry.ContainerInquiryMode.CONTAINER_NUMBER);
						bundle.putSerializable("step", ContainerInquiryStep.VIEW_CONTAINER_VISIT_HISTORY);
						bundle.putString("jsonStr", jsonStr);
						((HPH_Home) getActivity()).pushFragment("30", bundle);
					} else {
						JSONObject error = data.json.getJSONObject("error");
						String errorMessage = error.getString("message");
						showSimpleDialog(errorMessage);
					}
				} catch (Exception e) {
					e.printStackTrace();
					showSimpleDialog(getResources().getString(R.string.connection_error));
				}
			} else {
				// connection errors
				showSimpleDialog(getResources().getString(R.string.connection_error));
			}
		}			
	};
	
	/**
	 * Uses the same handling as onContainerNumberResponse, but on success pushes fragment "0" with
	 * the request's id (the collections or deliveries id chosen in viewHaulierInformation) and the
	 * JSON text.
	 */
	private HPH_WebserviceInterface onHaulierResponse = new HPH_WebserviceInterface() {
		@Override
		public void hph_response(HPH_WebserviceData data) {
			loadingRequest = false;
			if (data.success) {
				Log.d(TAG, "onHaulierResponse(): success");					
				try {
					if (!data.json.has("error")) {
						String jsonStr = data.json.toString();
						Log.d(TAG, "onHaulierResponse(): json = " + jsonStr);
						Bundle bundle = new Bundle();
						bundle.putInt("id", data.id);
						bundle.putString("jsonStr", jsonStr);
						Log.d(TAG, "onHaulierResponse(): bundle = " + bundle);
						((HPH_Home) getActivity()).pushFragment("0", bundle);								
					} else {
						// getJSONObject and getString throw JSONException if "error" isn't an
						// object or has no "message", which falls to the catch below.
						JSONObject error = data.json.getJSONObject("error");
						String errorMessage = error.getString("message");
						showSimpleDialog(errorMessage);						
					}
				} catch (Exception e) {
					e.printStackTrace();
					showSimpleDialog(getResources().getString(R.string.connection_error));
				}
			} else {
				// connection errors
				showSimpleDialog(getResources().getString(R.string.connection_error));
			}
		}			
	};
	
	/**
	 * Keeps listExpandedTags in step with row expansion; onExpandStateChangedManually only sends
	 * analytics.
	 */
	private HPH_ExpandableItem.ExpandableItemListener expandableItemListener = new HPH_ExpandableItem.ExpandableItemListener() {
		@Override
		public void onExpandStateChanged(HPH_ExpandableItem view, boolean isExpanded) {
			try {
				String tag = view.getCustomTag();
				if (isExpanded) {
					listExpandedTags.add(tag);
				} else {
					// Each rebind of an open row adds its tag again, so every copy goes.
					listExpandedTags.removeAll(java.util.Collections.singleton(tag));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onExpandStateChangedManually(HPH_ExpandableItem view, boolean isExpanded) {			
			// The analytics category follows the current step; in UNDEINFED nothing is logged.
			switch (step) {
			case VIEW_CONTAINER_INQUIRY:
				String label = isExpanded ? HPH_Appconfig.ga_label_expand_container_info : HPH_Appconfig.ga_label_collapse_container_info;
				HPH_Appconfig.setga(HPH_Appconfig.ga_Container_Inquiry_Detail,  HPH_Appconfig.ga_action_touch, label);
				break;

			case VIEW_CONTAINER_VISIT_HISTORY:
				// label was declared in the first case; a switch body is one scope, so this case
				// assigns it without declaring it again.
				label = isExpanded ? HPH_Appconfig.ga_label_expand_container_history : HPH_Appconfig.ga_label_collapse_container_history;
				HPH_Appconfig.setga(HPH_Appconfig.ga_Container_Visit_History,  HPH_Appconfig.ga_action_touch, label);
				break;

			default:
				break;
			}
		}
	};
	
	@Override
	public void onResume() {
		// Registers this activity and fragment with the shared webservice manager each time the
		// fragment comes back, before the base class resumes.
		HPH_WebserviceManager.manager().setcallback(getActivity(), this);
		super.onResume();	
	}	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the base class field already holds this fragment while its
		// onCreate runs.
		super.fragment = this;
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		HPH_WebserviceManager.manager().setcallback(getActivity(), this);		
		
		super.onCreate(savedInstanceState);
		this.inflater = getLayoutInflater();
		
		// The view is inflated and filled only once; later calls return the same v_main, so the
		// list, its adapter and expanded rows survive.
		if (v_main == null) {
			activity = getActivity();
			v_main = inflater.inflate(R.layout.hph_container_inquiry_detail, container, false);
			mTabHost = (FragmentTabHost) getActivity().findViewById(android.R.id.tabhost);
			
			connectLayout();
			
			try {				
				// Missing arguments make getSerializable throw a NullPointerException; the catch
				// then resets mode and step, so rebuildView shows nothing.
				Bundle bundle = getArguments();
				Log.d(TAG, "onCreateView(): bundle = " + bundle);
				mode = (HPH_ContainerInquiry.ContainerInquiryMode) bundle.getSerializable("mode");
				step = (ContainerInquiryStep) bundle.getSerializable("step");
				responseJsonString = bundle.getString("jsonStr");
			} catch (Exception e) {
				Log.e(TAG, "onCreateView(): error " + e.toString());			
				mode = HPH_ContainerInquiry.ContainerInquiryMode.UNDEFINED;
				step = ContainerInquiryStep.UNDEINFED;
				e.printStackTrace();
			}	
			
			Log.d(TAG, "onCreateView(): listExpandedTags.size = " + listExpandedTags.size());			
			Log.d(TAG, "onCreateView(): mode = " + mode);
			Log.d(TAG, "onCreateView(): step = " + step);
			
			switch (step) {
			case VIEW_CONTAINER_INQUIRY:
				HPH_Appconfig.setga_screen(getActivity(), "Container Inquiry Detail");
				break;

			case VIEW_CONTAINER_VISIT_HISTORY:
				HPH_Appconfig.setga_screen(getActivity(), "Container Visit History");
				break;
				
			default:
				break;
			}			
			
			rebuildView();
		}
		
		// Runs on every call, even when v_main is reused, because the header TextView belongs to
		// the activity, not to this view.
		renewTitle();
		
		return v_main;
	}
	
	private void connectLayout() {
		title = (TextView) getActivity().findViewById(R.id.tv_header);
		
		list_containers = (ListView) v_main.findViewById(R.id.list_containers);
		HPH_Appconfig.setContentDescription(list_containers, "lv_containers");
	}
	
	private void renewTitle() {
		switch (step) {
		case VIEW_CONTAINER_INQUIRY:
			title.setText(getResources().getString(R.string.container_inquiry));
			break;

		case VIEW_CONTAINER_VISIT_HISTORY:
			title.setText(getResources().getString(R.string.container_visit_history));
			break;

		// In UNDEINFED the header keeps whatever text it had.
		default:
			break;
		}
	}
	
	private void rebuildView() {
		list_containers.setVisibility(View.VISIBLE);
		
		switch (step) {
		case VIEW_CONTAINER_INQUIRY:
			list_containers.setVisibility(View.VISIBLE);
			
			switch (mode) {
			case BOL:
				// For example, a BOL response with three containers gives four rows: the search
				// data object first, then each container.
				HPH_Response<HPH_Response_ContainerInquiryBolSearchData> result = new Gson().fromJson(responseJsonString, new TypeToken<HPH_Response<HPH_Response_ContainerInquiryBolSearchData>>(){}.getType());
				// A failed or empty response sets no adapter, so the list stays blank.
				if (result.isSuccess() && result.getData() != null) {
					HPH_Response_ContainerInquiryBolSearchData bol = result.getData();
					
					List<Object> objects = new ArrayList<Object>();
					objects.add(bol);
					objects.addAll(bol.getContainers());
					loadContainer(objects);
				}				
				break;

			case SHIPPING_BILL:
				HPH_Response<HPH_Response_ContainerInquiryShipBillSearchData> result2 = new Gson().fromJson(responseJsonString, new TypeToken<HPH_Response<HPH_Response_ContainerInquiryShipBillSearchData>>(){}.getType());
				if (result2.isSuccess() && result2.getData() != null) {
					HPH_Response_ContainerInquiryShipBillSearchData bill = result2.getData();

					List<Object> objects = new ArrayList<Object>();
					objects.add(bill);
					objects.addAll(bill.getContainers());
					loadContainer(objects);
				}								
				break;

			default:
				break;
			}
			
			break;

		case VIEW_CONTAINER_VISIT_HISTORY:
			list_containers.setVisibility(View.VISIBLE);
			
			// mode is not checked here; only the histories become rows, with no header object
			// before them.
			HPH_Response<HPH_Response_ContainerInquiryContainerNumberSearchData> result = new Gson().fromJson(responseJsonString, new TypeToken<HPH_Response<HPH_Response_ContainerInquiryContainerNumberSearchData>>(){}.getType());
			if (result.isSuccess() && result.getData() != null) {
				HPH_Response_ContainerInquiryContainerNumberSearchData containerNumber = result.getData();
				
				List<Object> objects = new ArrayList<Object>();
				objects.addAll(containerNumber.getHistories());

				loadContainer(objects);
			}			
			break;
			
		default:
			break;
		}		
	}
	
	/**
	 * A new adapter is built on each call, but it shares listExpandedTags and
	 * expandableItemListener with any earlier one.
	 */
	private void loadContainer(List<Object> objects) {
		Log.d(TAG, "loadContainer(): objects.size = " + objects.size());
		HPH_CIContainerAdapter adapter = new HPH_CIContainerAdapter(HPH_ContainerInquiryDetail.this, objects, listExpandedTags, expandableItemListener);
		list_containers.setAdapter(adapter);
	}
	
	public void viewContainerVisitHistory(String cntr_no) {
		// The analytics event is sent before the loadingRequest check, so it is logged even for
		// ignored taps.
		HPH_Appconfig.setga(HPH_Appconfig.ga_Container_Inquiry_Detail, HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_container_visit_history_button);
		
		if (loadingRequest) {
			return;
		}
		
		loadingRequest = true;
		
		HPH_WebserviceData data = new HPH_WebserviceData();
		data.id = 330;
		data.url = HPH_Appconfig.url_container_inquiry_cntr_no_search;		
		data.request_json = HPH_WebserviceManager.getJSONObject_containerInquiryContainerNumberSearch(cntr_no);
		HPH_WebserviceManager.manager().hph_request_other(data, this.getActivity(), onContainerNumberResponse);
	}
	
	public void viewHaulierInformation(String containerId, String cntr_num, String action) {
		HPH_Appconfig.setga(HPH_Appconfig.ga_Container_Visit_History, HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_haulier_info_button);
		
		if (loadingRequest) {
			return;
		}
		
		loadingRequest = true;
		
		HPH_WebserviceData data = new HPH_WebserviceData();
		// "I" requests collections and "E" requests deliveries; the id set here comes back in
		// onHaulierResponse.
		if ("I".equals(action)) {
			data.url = HPH_Appconfig.url_haulier_collections;
			data.id = HPH_Appconfig.id_haulier_collections;
		} else if ("E".equals(action)) {
			data.url = HPH_Appconfig.url_haulier_deliveries;
			data.id = HPH_Appconfig.id_haulier_deliveries;
		}
		// Both actions use the same request body built from the container id and number.
		data.request_json = HPH_WebserviceManager.getJSONObject_haulierCollection(containerId, cntr_num);
		HPH_WebserviceManager.manager().hph_request_other(data, this.getActivity(), onHaulierResponse);
	}	
	
	@Override
	public String getAnalyticsCategory() {
		// Returns "" when step is UNDEINFED.
		switch (step) {
		case VIEW_CONTAINER_INQUIRY:
			return HPH_Appconfig.ga_Container_Inquiry_Detail;

		case VIEW_CONTAINER_VISIT_HISTORY:
			return HPH_Appconfig.ga_Container_Visit_History;

		default:
			break;
		}
		
		return "";
	}
	
	/**
	 * UNDEINFED is the fallback step when the arguments can't be read.
	 */
	public enum ContainerInquiryStep {
		UNDEINFED, 
		VIEW_CONTAINER_INQUIRY, 
		VIEW_CONTAINER_VISIT_HISTORY
	}
}
