/*
 * Shows a list of shipping line codes with a tappable side index of first characters. The list is
 * either fetched from the vessel productivity web service or passed in by a host activity through
 * newInstance. In standalone mode, onCreateView sends the request and hph_response receives the
 * reply. getIndexList then moves non-alphanumeric codes to the end, rebuilds mapIndex and redraws
 * the side index, and the adapter shows that reordered array. Pull to refresh and later resumes
 * request the list again. In embedded mode the passed list is turned into JSON with Gson and shown
 * once, without sending requests.
 */
package com.seltevex.hphstacks;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTabHost;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.seltevex.hphstacks.adapter.HPH_VesselProductivityCodeListAdapter;
import com.seltevex.hphstacks.entity.tas.TasShippingCode;
import com.seltevex.hphstacks.manager.HPH_Appconfig;
import com.seltevex.hphstacks.manager.HPH_WebserviceInterface;
import com.seltevex.hphstacks.manager.HPH_WebserviceManager;
import com.seltevex.hphstacks.model.HPH_Fragment;
import com.seltevex.hphstacks.model.HPH_WebserviceData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;

public class HPH_VesselProductivity 
        extends HPH_Fragment
        implements HPH_WebserviceInterface
{
    private static final String TAG = "VesselProductivity";

    /**
     * Stays true until the first onResume, which stops a second request right after onCreateView
     * has already sent one.
     */
    private boolean isFirstCreation = true;

    /**
     * Inflated once and kept, so a recreated view reuses the same layout and list view.
     */
    private View v_main = null;
    private Activity activity = null;
    private FragmentTabHost mTabHost;
    private ListView vpListView;

    private RelativeLayout noScopeLayout;
    private TextView title;
    private String passedInHeaderText;
    private SwipeRefreshLayout swipeLayout;
    private HPH_VesselProductivityCodeListAdapter adapter;

    private static final String ARGS_IS_EMBEDDED_IN_ACTIVITY =
            "isEmbeddedInActivity";
    private static final String ARGS_LIST_SHIPPING_CODES =
            "listShippingCodes";
    private static final String ARGS_ON_LINE_CODE_CLICK_ACTION =
            "onLineCodeClickAction";
    private static final String ARGS_HEADER_TEXT =
            "headerText";

    /**
     * Default for fragments created without arguments; newInstance always supplies its own value.
     */
    private OnLineCodeClickAction onLineCodeClickAction =
            OnLineCodeClickAction.ShowDetailActivity;

    /**
     * newInstance always sets this to true. Without arguments it stays false, and the fragment
     * requests its own data.
     */
    private boolean isEmbeddedInActivity = false;

    /**
     * Shipping codes handed over by the host. They are only shown when embedded.
     */
    private List<TasShippingCode> listPassedInData = null;

    /**
     * ShowDetailActivity opens the detail screen for the tapped code. ReturnLineCode hands the
     * code back to the caller as the host activity's result.
     */
    public enum OnLineCodeClickAction {
        ShowDetailActivity,
        ReturnLineCode
    }

    public static HPH_VesselProductivity newInstance(
            String headerText,
            List<TasShippingCode> list,
            OnLineCodeClickAction onLineCodeClickAction)
    {
        Log.d(TAG, "newInstance(): entry. list = "
                + ((list == null) ? "null" : list.size()));

        HPH_VesselProductivity fragment = new HPH_VesselProductivity();
        Bundle bundle = new Bundle();
        bundle.putString(ARGS_HEADER_TEXT, headerText);
        // The list must be a Serializable implementation such as ArrayList, or this cast throws
        // ClassCastException. A null list passes the cast.
        bundle.putSerializable(ARGS_LIST_SHIPPING_CODES,
                (Serializable)list);
        bundle.putBoolean(ARGS_IS_EMBEDDED_IN_ACTIVITY,
                true);
        bundle.putSerializable(ARGS_ON_LINE_CODE_CLICK_ACTION,
                onLineCodeClickAction);

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
	public void onResume() {
		// Embedded, the host activity's own replies must stay with the host.
		if (!isEmbeddedInActivity)
			HPH_WebserviceManager.manager().setcallback(getActivity(), this);
		super.onResume();

        Log.d(TAG, "onResume() : isFirstCreation = " + isFirstCreation);

        // Example: opening the screen sends the request from onCreateView, and this first resume
        // only clears the flag. Returning from the detail screen resumes again and requests the
        // list again.
        if (!isFirstCreation && !isEmbeddedInActivity) {
            getVesselProductivityDetail();
        }

        isFirstCreation = false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		fragment = this;
		super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();

        if (bundle != null) {
            Log.d(TAG, "onCreate(): args not null");

            // when embedded, display the shipping code list passed in as fragment arguments
            if (bundle.containsKey(ARGS_IS_EMBEDDED_IN_ACTIVITY)) {
                this.isEmbeddedInActivity =
                        bundle.getBoolean(ARGS_IS_EMBEDDED_IN_ACTIVITY,
                        false);
            }

            Log.d(TAG, "onCreate(): isEmbeddedInActivity = " + isEmbeddedInActivity);

            if (bundle.containsKey(ARGS_LIST_SHIPPING_CODES)) {
                try {
                    // This is an unchecked cast. Any failure is only logged, which leaves
                    // listPassedInData null.
                    this.listPassedInData =
                            (List<TasShippingCode>) bundle.getSerializable(ARGS_LIST_SHIPPING_CODES);
                    Log.d(TAG, "onCreate(): list.size = " +
                            ((listPassedInData == null) ? "null" : listPassedInData.size()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (bundle.containsKey(ARGS_ON_LINE_CODE_CLICK_ACTION)) {
                try {
                    this.onLineCodeClickAction =
                            (OnLineCodeClickAction)bundle.getSerializable(
                                    ARGS_ON_LINE_CODE_CLICK_ACTION);
                    Log.d(TAG, "onCreate(): onLineCodeClickAction = " + onLineCodeClickAction);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (bundle.containsKey(ARGS_HEADER_TEXT)) {
                this.passedInHeaderText =
                        bundle.getString(ARGS_HEADER_TEXT);
            }
        } else {
            Log.d(TAG, "onCreate(): args is null");
        }
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    		Bundle savedInstanceState)
    {
		// Registering here as well as in onResume is needed because initView sends its request
		// during onCreateView, before the first onResume.
		if (!isEmbeddedInActivity)
			HPH_WebserviceManager.manager().setcallback(getActivity(), this);
		HPH_Appconfig.setga_screen(getActivity(),
				"Vessel Operations");
    	// Only the first call inflates the layout and records the host activity; later calls reuse
    	// both.
    	if (v_main == null) {
            activity = getActivity();
    		v_main = inflater.inflate(R.layout.hph_vesselproductivity_codelist_view, container,
    				false);
    	}

        initView();
        
        return v_main;
    }

    /**
     * The OK listener does nothing, so pressing OK only closes the dialog.
     */
    private void showDialog(String msg){
		AlertDialog.Builder mDialog = new AlertDialog.Builder(getActivity());
		mDialog.setMessage(msg);
		mDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		mDialog.show();
	}

    private void initView() {
    	mTabHost = (FragmentTabHost) getActivity().findViewById(android.R.id.tabhost);

        // The header view belongs to the host activity's layout, not this fragment's layout.
        title = (TextView)getActivity().findViewById(R.id.tv_header);

        // Falls back to the vessel_productivity string when the passed header is null or empty.
        if (this.passedInHeaderText != null && "".equals(this.passedInHeaderText) == false)
        {
            title.setText(passedInHeaderText);
        } else {
            title.setText(getResources().getString(R.string.vessel_productivity));
        }

        vpListView = (ListView)v_main.findViewById(R.id.vp_listview);
        vpListView.setDivider(null);
        // Clearing the adapter makes hph_response build a new adapter on the first reply after
        // this view is set up.
        vpListView.setAdapter(null);
        noScopeLayout = (RelativeLayout) v_main.findViewById(R.id.no_vp_scope);
        indexLayout = (LinearLayout) v_main.findViewById(R.id.side_index);

        swipeLayout = (SwipeRefreshLayout) v_main.findViewById(R.id.swipe_container);
        // A refresh sends the list request again; hph_response clears the spinner when the reply
        // arrives.
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getVesselProductivityDetail();
            }
        });

        // pull to refresh stays off until the first response when not embedded
        swipeLayout.setEnabled(false);

        if (this.isEmbeddedInActivity == false) {
            getVesselProductivityDetail();
        } else {
            // display HPH_VesselProductivityCodeListAdapter
            // with passed in line code list
            Gson gson = new Gson();
            // Serializing the list lets both modes share the same JSONArray-based adapter and
            // index code. getIndexList reads "line_code" from each element, so the entries must
            // serialize with that key.
            String jsonStr = gson.toJson(this.listPassedInData);
            JSONArray jsonArray = null;

            try {
                jsonArray = new JSONArray(jsonStr);

                // builds the side index and uses the reordered array it returns
                jsonArray = getIndexList(jsonArray);

                // setting list view
                adapter = new HPH_VesselProductivityCodeListAdapter(activity, jsonArray,
                        HPH_VesselProductivity.this, onLineCodeClickedListener);
                vpListView.setAdapter(adapter);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        HPH_Appconfig.setContentDescription(vpListView,
                "lv_vessel");
    }

    /**
     * Sends the list request for the stored user id. It does not register a callback itself, so it
     * relies on the registration made in onCreateView, onResume or updateNotiCounter.
     */
    private void getVesselProductivityDetail() {
        String usr_id = HPH_Appconfig.getuserid(activity);
        HPH_WebserviceData data = new HPH_WebserviceData();
        data.id = HPH_Appconfig.id_vesselproductivity_code_list;
        data.url = HPH_Appconfig.url_vesselproductivity_code_list;
        data.request_json = HPH_WebserviceManager.getJSONObject_copinoAccess(usr_id);
        HPH_WebserviceManager.manager().hph_request_other(data);
    }

    /**
     * Pulls data.shipping_codes out of the reply. If that fails, it returns an empty array and
     * never reaches the inner overload, so mapIndex and the side index keep their previous state.
     */
    private JSONArray getIndexList(HPH_WebserviceData data) {
        JSONArray outputJSONArray = new JSONArray();

        try {
    		JSONArray jsonArray = data.json.getJSONObject("data").getJSONArray("shipping_codes");
    		outputJSONArray = getIndexList(jsonArray);
		} catch (Exception e) {
            e.printStackTrace();
		}

        return outputJSONArray;
    }

    /**
     * Example: line codes MAE, CMA, #OO, MSC and ÉVA give the order MAE, CMA, MSC, #OO, ÉVA, with
     * the index M→0, C→1, #→3. Alphanumeric codes keep their relative order, the rest follow them,
     * and nothing is sorted.
     */
    private JSONArray getIndexList(JSONArray jsonArray) {
        JSONArray jsonEngArray = new JSONArray();
        JSONArray jsonOtherArray = new JSONArray();
        int otherCodeStartPos = 0;

        JSONArray outputJsonArray = new JSONArray();
        // A new map on every call, so letters that are missing from the new data disappear from
        // the index.
        mapIndex = new LinkedHashMap<String, Integer>();

        try
        {
            for (int i = 0; i < jsonArray.length(); i++)
            {
                String lineCode = jsonArray.getJSONObject(i).getString("line_code");
                // Uses only the first UTF-16 character of the code.
                String firstLetter = lineCode.substring(0,1);

                if (isEngNumber(firstLetter))
                {
                    // English letter or number
                    jsonEngArray.put(jsonArray.getJSONObject(i));
                } else {
                    // other characters
                    jsonOtherArray.put(jsonArray.getJSONObject(i));
                }
            }

            // setting index for jsonEngArray
            for (int i = 0; i < jsonEngArray.length(); i++) {
                String lineCode = jsonEngArray.getJSONObject(i).getString("line_code");
                String index = lineCode.substring(0,1);

                // Only the first position of each character is kept. Because the entries are not
                // sorted, MSC at position 2 in the example above is not reached through M; it maps
                // to position 0.
                if (mapIndex.get(index) == null) {
                    mapIndex.put(index, i);
                }
            }

            // The "#" entry points to the first non-alphanumeric code, which sits right after the
            // last alphanumeric one.
            otherCodeStartPos = jsonEngArray.length();

            // setting index for jsonOtherArray
            for (int i = 0; i < jsonOtherArray.length(); i++) {
                if (i == 0) {
                    if (mapIndex.get("#") == null) { // '#' for other codes
                        mapIndex.put("#", otherCodeStartPos);
                    }
                }

                // combine all 2 arrays
                jsonEngArray.put(jsonOtherArray.getJSONObject(i));
            }

            // If a JSONException occurs, the output stays empty, but displayIndex still runs with
            // whatever mapIndex holds so far.
            outputJsonArray = jsonEngArray;
		} catch (JSONException e) {
			e.printStackTrace();
            // empty array if exception occurs
		}

        // set display for the headers for side index. e.g"A B C D..."
    	displayIndex();

        return outputJsonArray;
    }

    /**
     * set display for the headers for side index
     * */
    private void displayIndex() {
        indexLayout = (LinearLayout) v_main.findViewById(R.id.side_index);

        // remove all views inside the indexLayout linear layout
        indexLayout.removeAllViews();
        indexLayout.requestLayout();

        // Keys come out in LinkedHashMap insertion order, so index items follow first appearance
        // rather than alphabetical order. "#" is always last when present.
        ArrayList<String> indexList = new ArrayList<String>(mapIndex.keySet());
        for (String index : indexList) {
            TextView textView = (TextView) getLayoutInflater().inflate(
                    R.layout.side_index_item, null);

            textView.setText(index);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TextView selectedIndex = (TextView) view;
                    // Looks up the stored position for the tapped character and scrolls the list
                    // there.
                    vpListView.setSelection(mapIndex.get(selectedIndex
                            .getText()));
                }
            });

            // Each index item is 13 dp tall.
            int itemHeightInPx =
                    (int)HPH_Appconfig.dpToPx(getContext(), 13);
            ViewGroup.LayoutParams params =
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeightInPx);
            textView.setLayoutParams(params);
            indexLayout.addView(textView);
        }
    }

    /** return true if string passed in corresponds to an English alphabet or a number. Otherwise, return false. */
    private boolean isEngNumber(String str) {
        // matches() requires the whole string to be one ASCII letter or digit. The caller always
        // passes a single character, so "M" gives true, and "#" or "É" give false.
        Pattern pattern = Pattern.compile("^([A-Za-z0-9])");
        Matcher matcher = pattern.matcher(str);
        return matcher.matches();
    }

	@Override
    public void hph_response(HPH_WebserviceData data) {
        Log.d(TAG, "hph_response(): entry");

        // Every reply, including notification replies, stops the refresh spinner.
        swipeLayout.setRefreshing(false);

        if (this.isEmbeddedInActivity == false) {
            // Pull to refresh is enabled only after the first reply, and never when embedded.
            swipeLayout.setEnabled(true);
        }

        if (data.success && data.id == HPH_Appconfig.id_vesselproductivity_code_list) {
            Log.d(TAG, "Response vessel productivity: " + data.json.toString());
            try {
                int sLength = data.json.getJSONObject("data").getJSONArray("shipping_codes").length();
                // Example: with three codes, the list and index are rebuilt; with zero codes, both
                // are cleared.
                if (sLength > 0) {
                    JSONArray jsonArray = getIndexList(data);
                    noScopeLayout.setVisibility(View.INVISIBLE);
                    // The first reply creates the adapter. Later replies, from a refresh or a
                    // resume, pass the reply to setData instead.
                    if (vpListView.getAdapter() == null) {
                        adapter = new HPH_VesselProductivityCodeListAdapter(
                                activity, jsonArray,HPH_VesselProductivity.this,
                                onLineCodeClickedListener);
                        vpListView.setAdapter(adapter);
                    } else {
                        // the adapter shows the reordered array that the side index positions refer to
                        data.json.getJSONObject("data").put("shipping_codes", jsonArray);
                        adapter.setData(data);
                    }
                } else {
                    // An empty list clears the adapter and the side index. noScopeLayout keeps its
                    // current visibility.
                    vpListView.setAdapter(null);
                    indexLayout.removeAllViews();
                    indexLayout.requestLayout();
                }
            } catch (Exception e) {
                // Any exception in the block above ends up here, for example a missing "data"
                // object. The server's error.message is shown if there is one; otherwise nothing
                // is shown.
                e.printStackTrace();
                try {
                    String outputStr = data.json.getJSONObject("error").getString(
                            "message");
                    showDialog(outputStr);
                    vpListView.setAdapter(null);
                    indexLayout.removeAllViews();
                    indexLayout.requestLayout();
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        } else if (data.success && data.id == HPH_Appconfig.id_notifications_list) {
            Log.v("hph_request2", "hph_request" + data.json.toString());
            try {
                Log.d("Shipping", "Get notification list success");
                HPH_Appconfig.set_notifications_list(data.json);
                HPH_Appconfig.set_count(getActivity());

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // This branch covers every unsuccessful reply, and any successful reply with an id not
            // handled above.
            showDialog(getResources().getString(R.string.connection_error));
        }
    }

    /** to handle the line code clicked event from HPH_VesselProductivityCodeListAdapter
     * */
    private HPH_VesselProductivityCodeListAdapter.OnLineCodeClickedListener
        onLineCodeClickedListener =
            new HPH_VesselProductivityCodeListAdapter.OnLineCodeClickedListener() {
        @Override
        public void onLineCodeClicked(String lineCode) {
            if (onLineCodeClickAction == OnLineCodeClickAction.ShowDetailActivity) {
                Intent intent = new Intent(HPH_VesselProductivity.this.activity,
                        HPH_VesselProductivity_Detail.class);
                intent.putExtra("line_code", lineCode);

                // Opens the detail screen for the tapped code, passing it as the "line_code"
                // extra. It is started with activity_request_code_noti as the request code.
                startActivityForResult(intent,
                        HPH_Appconfig.activity_request_code_noti);
            } else if (onLineCodeClickAction == OnLineCodeClickAction.ReturnLineCode) {
                // pass back line code to the caller and close the host activity
                Intent intent = new Intent();
                intent.putExtra("lineCode",
                        lineCode);
                // The result is set on the host activity, not on the fragment, and then the host
                // is finished.
                HPH_VesselProductivity.this.activity.setResult(Activity.RESULT_OK, intent);

                HPH_VesselProductivity.this.activity.finish();
            }
        }
    };

    /**
     * Reassigned in both initView and displayIndex.
     */
    LinearLayout indexLayout;
    /** SIDE INDEX */
    Map<String, Integer> mapIndex;

	@Override
	protected void updateNotiCounter() {
		Log.d("noti_check", "HPH_VesselProductivity : updateNotiCounter()");
		// Registers this fragment again before requesting notifications, so the reply lands in the
		// id_notifications_list branch of hph_response.
		HPH_WebserviceManager.manager().setcallback(getActivity(), this);
		String userid = HPH_Appconfig.getuserid(getActivity());
		HPH_WebserviceManager.manager().getnotifications_list(userid);
	}


}
