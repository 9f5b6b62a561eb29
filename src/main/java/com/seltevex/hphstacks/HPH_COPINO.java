/*
 * Lists the current user's COPINO records in a fragment. Each time the view is created, the
 * fragment asks the web service manager for the list, and hph_response either fills the ListView
 * or shows the empty placeholder. The inflated view is cached in v_main and reused when the view
 * is recreated. Pull-to-refresh stays disabled until the first response arrives, then clears the
 * list and repeats the same request. Error payloads and failed calls are reported in a dialog with
 * a single OK button.
 */
package com.seltevex.hphstacks;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTabHost;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.seltevex.hphstacks.adapter.HPH_COPINOAdapter;
import com.seltevex.hphstacks.manager.HPH_Appconfig;
import com.seltevex.hphstacks.manager.HPH_WebserviceInterface;
import com.seltevex.hphstacks.manager.HPH_WebserviceManager;
import com.seltevex.hphstacks.model.HPH_Fragment;
import com.seltevex.hphstacks.model.HPH_Shippingjsondata;
import com.seltevex.hphstacks.model.HPH_WebserviceData;

import org.json.JSONArray;
import org.json.JSONException;

public class HPH_COPINO extends HPH_Fragment implements HPH_WebserviceInterface {


    private static final String TAG="HPH_COPINO";

    /**
     * Inflated once and kept for the fragment's life, so returning to this tab reuses the same
     * view tree.
     */
    private View v_main = null;
    private Activity activity = null;
    private ListView listView;
    private FragmentTabHost mTabHost;
    private TextView title;
    private SwipeRefreshLayout swipeLayout;

    private RelativeLayout noCOPINOScope;

    @Override
    public void onResume() {
        // Registers this fragment with the shared manager again on resume, as onCreateView does,
        // so responses are routed here after another screen has registered.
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

        HPH_Appconfig.setga_screen(getActivity(), "COPNIO");

        // Android lets a view have only one parent, so the cached view is detached from the
        // container it joined last time before it is returned again.
        if (v_main != null) {
            ViewGroup parent = (ViewGroup) v_main.getParent();
            if (parent != null)
                parent.removeView(v_main);
        }

        if (v_main == null) {
            activity = getActivity();
            v_main = inflater.inflate(R.layout.hph_copinoview, container, false);
        }


        // Runs on every view creation, so each return to this tab sends a fresh request.
        initView();

        HPH_Appconfig.setContentDescription(v_main,"view_copino");
        return v_main;
    }

    private void showDialog(String message) {
        // The OK listener is empty because AlertDialog dismisses itself when a button is tapped.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        builder.show();
    }

    private void initView() {
        mTabHost = (FragmentTabHost) getActivity().findViewById(android.R.id.tabhost);

        // The header belongs to the hosting activity's layout, so it is looked up there and
        // retitled each time the view is built.
        title = (TextView) getActivity().findViewById(R.id.tv_header);
        title.setText(getResources().getString(R.string.copino_title));

        listView = (ListView) v_main.findViewById(R.id.copino_listview);
        listView.setDivider(null);
        swipeLayout = (SwipeRefreshLayout) v_main.findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                listView.setAdapter(null);
                getCOPINOList();
            }
        });
        // Stays off until hph_response enables it, so no refresh can start while the first request
        // is pending.
        swipeLayout.setEnabled(false);
        swipeLayout.setVisibility(View.VISIBLE);

        noCOPINOScope = (RelativeLayout)v_main.findViewById(R.id.no_copino_scope);

        getCOPINOList();
    }

    private void getCOPINOList() {
        // Clearing the adapter first leaves the list empty while the request is in flight.
        listView.setAdapter(null);

        String strUserid = HPH_Appconfig.getuserid(activity);

        HPH_WebserviceData webdata = new HPH_WebserviceData();

        webdata.id = HPH_Appconfig.id_copino_check;
        webdata.url = HPH_Appconfig.url_copino_check;

        webdata.request_json = HPH_WebserviceManager.getJSONObject_copinoAccess(strUserid);

        // The call is asynchronous: the result arrives in hph_response and is matched by the id
        // set above.
        HPH_WebserviceManager.manager().hph_request_other(webdata);
    }

    @Override
    public void hph_response(HPH_WebserviceData webdata) {
        // Every response, whatever its outcome, stops the spinner and enables refresh.
        swipeLayout.setRefreshing(false);
        swipeLayout.setEnabled(true);

        if (webdata.success && webdata.id == HPH_Appconfig.id_copino_check) {
            Log.d("hph_request2", "Response copino: " + webdata.json.toString());

            try {
                // throws when the response carries an error instead of data
                webdata.json.getJSONObject("data").getString("message");

                try {
                    // A data object without a copinos array throws here and is only logged,
                    // leaving the list empty and the placeholder as it was.
                    JSONArray copinoListJSON = webdata.json.getJSONObject("data").getJSONArray("copinos");

                    HPH_Shippingjsondata copinoList = new HPH_Shippingjsondata(copinoListJSON);

                    // With an empty array the placeholder is shown, and the adapter stays null
                    // from getCOPINOList.
                    if(copinoList.getlength() > 0) {

                        listView.setAdapter(new HPH_COPINOAdapter(getActivity(), copinoList));
                        noCOPINOScope.setVisibility(View.INVISIBLE);

                    } else {

                        noCOPINOScope.setVisibility(View.VISIBLE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();

                }

            } catch (Exception e) {
                // Reached when data.message is missing or when any non-JSON exception escapes the
                // inner block; the message under error is shown, and if that is missing too, only
                // the stack trace is printed.
                e.printStackTrace();
                try {
                    showDialog(webdata.json.getJSONObject("error").getString("message"));

                    noCOPINOScope.setVisibility(View.VISIBLE);

                } catch (JSONException e1) {
                    e1.printStackTrace();

                }
            }
        }
        else if (webdata.success && webdata.id == HPH_Appconfig.id_notifications_list) {
            // A notifications response can arrive while this fragment holds the callback, so it is
            // stored and the count is recomputed.
            Log.v("hph_request2", "hph_request" + webdata.json.toString());
            try {
                Log.d("Shipping", "Get notification list success");
                HPH_Appconfig.set_notifications_list(webdata.json);
                HPH_Appconfig.set_count(getActivity());
            } catch (Exception e) {
                e.printStackTrace();

            }

        }
        else {
            // Covers failed calls and also successful responses whose id is neither of the two
            // handled above.
            showDialog(getResources().getString(R.string.connection_error));
        }
    }
}
