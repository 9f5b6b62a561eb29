/*
 * Shows the exchange rate that a web service returns for the signed-in user, with pull-to-refresh
 * to fetch it again. onCreateView inflates the layout only once and keeps it in v_main, then on
 * every call wires up the views, draws whatever responseData already holds and starts a new
 * request. The response callback parses the JSON with Gson into a typed wrapper and stores the
 * payload in responseData. rebuildView then either fills the date and rate fields or hides the
 * content block. Failures are shown in a dialog.
 */
package com.seltevex.hphstacks;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTabHost;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.seltevex.hphstacks.entity.response.HPH_Response;
import com.seltevex.hphstacks.entity.response.HPH_Response_NBisExchangeRateReadData;
import com.seltevex.hphstacks.manager.HPH_Appconfig;
import com.seltevex.hphstacks.manager.HPH_WebserviceInterface;
import com.seltevex.hphstacks.manager.HPH_WebserviceManager;
import com.seltevex.hphstacks.model.HPH_Fragment;
import com.seltevex.hphstacks.model.HPH_WebserviceData;

public class HPH_NBisExchangeRate extends HPH_Fragment
{

    protected static final String TAG = HPH_NBisExchangeRate.class.getName();
    protected FragmentTabHost mTabHost;
    protected TextView title;

    /**
     * Inflated only while null, so if the fragment's view is created again the same view tree and
     * its last displayed values are reused.
     */
    private View v_main = null;

    // View
    private SwipeRefreshLayout swipe_refresh;
    private RelativeLayout rl_main;
    private TextView tv_datetime;
    private TextView tv_rate;

    // Model
    private Activity activity = null;

    // Data
    private HPH_Response_NBisExchangeRateReadData responseData = null;

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        this.fragment=this;
        HPH_Appconfig.setga_screen(getActivity(), "Exchange Rate");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Registers on every view creation, not only the first; the exchange rate reply itself
        // goes to onExchangeRateResponse, which is passed with the request.
        HPH_WebserviceManager.manager().setcallback(getActivity(),this);

        // Inflation and setting the header title happen only on first creation.
        if(v_main == null)
        {
            activity = getActivity();
            v_main = inflater.inflate(R.layout.hph_nbis_exchange_rate, container, false);

            // GET FRAGMENT TAB HOST
            mTabHost = (FragmentTabHost) getActivity().findViewById(android.R.id.tabhost);
            //change title
            title = (TextView)getActivity().findViewById(R.id.tv_header);
            //end change title

            //change the title
            title.setText(getResources().getString(R.string.nbis_exchagnge_rate));

        }

        // Connect and init
        connectLayout();

        // Load content
        rebuildView();
        // Runs after rebuildView, so the last loaded rate, or a hidden content block, is shown
        // while the new request is in flight.
        reloadContent();

        return v_main;
    }

    /**
     * This method is used to connect all layout components
     */
    private void connectLayout()
    {
        // Connect layout components/views
        swipe_refresh = (SwipeRefreshLayout)v_main.findViewById(R.id.swipe_refresh);
        swipe_refresh.setOnRefreshListener(onRefreshListener);

        rl_main = (RelativeLayout)v_main.findViewById(R.id.rl_main);
        tv_datetime = (TextView)v_main.findViewById(R.id.tv_datetime);
        tv_rate = (TextView)v_main.findViewById(R.id.tv_rate);

        // AUTOTEST ::
        HPH_Appconfig.setContentDescription(tv_datetime, "tv_datetime");
        HPH_Appconfig.setContentDescription(tv_rate, "tv_rate");
    }

    /**
     * This method is used to rebuild the view
     */
    private void rebuildView()
    {
        // Stops the spinner first because rebuildView closes out every path: after each response
        // and when no request could be sent.
        swipe_refresh.setRefreshing(false);

        // Null means nothing has loaded yet or the last request failed at network level, so the
        // block is hidden rather than shown with empty fields.
        if(responseData == null)
        {
            rl_main.setVisibility(View.GONE);
        }
        else
        {
            rl_main.setVisibility(View.VISIBLE);
            tv_datetime.setText(responseData.exchange_rate_datetime);
            tv_rate.setText(responseData.exchange_rate);
        }
    }

    /**
     * This method is used to reload content
     */
    private void reloadContent()
    {
        Log.d(TAG, "reloadContent(): entry");

        String userId = HPH_Appconfig.getuserid(activity);
        Log.d(TAG, "reloadContent(): userId = " + userId);

        // With no stored user id no request is sent; the view is rebuilt, which turns the spinner
        // off, and a connection error dialog is shown.
        if(!TextUtils.isEmpty(userId))
        {
            swipe_refresh.setRefreshing(true);

            HPH_WebserviceData data = new HPH_WebserviceData();
            data.url = HPH_Appconfig.url_nbis_exchange_rate_read;
            data.request_json = HPH_WebserviceManager.getJSONObject_userIdOnly(userId);
            HPH_WebserviceManager.manager().hph_request_other(data, getActivity(), onExchangeRateResponse);
        }
        else
        {
            Log.d(TAG, "reloadContent(): no userId");

            rebuildView();
            showSimpleDialog(getResources().getString(R.string.connection_error));
        }

        Log.d(TAG, "reloadContent(): exit");
    }

    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener()
    {
        @Override
        public void onRefresh()
        {
            HPH_Appconfig.setga(HPH_Appconfig.ga_Exchange_Rate, HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_swipe_exchange_rate);

            // If reloadContent finds no user id, its rebuildView call switches this spinner off
            // again at once.
            swipe_refresh.setRefreshing(true);
            reloadContent();
        }
    };

    private HPH_WebserviceInterface onExchangeRateResponse = new HPH_WebserviceInterface()
    {
        @Override
        public void hph_response(HPH_WebserviceData data)
        {
            Log.d(TAG, "onExchangeRateResponse(): entry");

            // data.success covers the transport only; response.isSuccess() is the server's own
            // verdict inside the JSON body.
            if(data.success)
            {
                Log.d(TAG, "onExchangeRateResponse(): success");

                try
                {
                    String json = data.json.toString();
                    Gson gson = new Gson();
                    // The anonymous TypeToken subclass keeps the generic argument at runtime, so
                    // Gson can fill the wrapper's data with the exchange rate type.
                    HPH_Response<HPH_Response_NBisExchangeRateReadData> response = gson.fromJson(json, new TypeToken<HPH_Response<HPH_Response_NBisExchangeRateReadData>>(){}.getType());
                    if (response != null && response.isSuccess())
                    {
                        // response data
                        responseData = response.getData();
                    }
                    else
                    {
                        // On a server-reported failure responseData keeps its previous value, so
                        // the last good rate stays visible under the error dialog.
                        if(response != null)
                        {
                            showSimpleDialog(response.getErrorMessage());
                        }
                        else
                        {
                            Log.e(TAG, "onExchangeRateResponse(): response is null");
                        }
                    }

                }
                catch (Exception e)
                {
                    // Parse errors are only logged; control still reaches rebuildView, which draws
                    // whatever responseData held before.
                    e.printStackTrace();
                }
            }
            else
            {
                showSimpleDialog(getResources().getString(R.string.connection_error));
                // A network failure clears the data so the content block is hidden.
                responseData = null;
            }

            // Reached on every outcome, so the spinner never stays on after a reply.
            swipe_refresh.setRefreshing(false);
            rebuildView();
        }
    };
}
