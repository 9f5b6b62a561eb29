/*
 * Fragment shown while an application awaits approval. It titles the host activity's header with
 * the apply prefix plus the current service name. Its view is inflated once and cached in v_main,
 * while initView and the accessibility labels run on every onCreateView. It registers as the web
 * service callback on create-view and resume, and it handles only notification-list replies.
 */
package com.seltevex.hphstacks;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentTabHost;

import com.seltevex.hphstacks.manager.HPH_Appconfig;
import com.seltevex.hphstacks.manager.HPH_WebserviceInterface;
import com.seltevex.hphstacks.manager.HPH_WebserviceManager;
import com.seltevex.hphstacks.model.HPH_Fragment;
import com.seltevex.hphstacks.model.HPH_WebserviceData;

public class HPH_WaitingApprovalView extends HPH_Fragment implements HPH_WebserviceInterface {

    private View v_main = null;
    private Activity activity = null;
    private String applyTitle = "";
    private TextView title, tx_apply_success_content;
    private FragmentTabHost mTabHost;
    @Override
    public void onResume() {
        // The manager is shared by all screens, so this fragment claims the callback again each
        // time it resumes.
        HPH_WebserviceManager.manager().setcallback(getActivity(), this);
        super.onResume();
    }

    @Override
    public void onCreate(Bundle paramBundle) {

        // Set before super.onCreate, matching the other fragments built on HPH_Fragment.
        fragment = this;
        super.onCreate(paramBundle);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        HPH_WebserviceManager.manager().setcallback(getActivity(), this);

        // The inflated view is cached, so later onCreateView calls return the same view instead of
        // inflating again.
        if (v_main == null) {
            activity = getActivity();
            v_main = inflater.inflate(R.layout.hph_awaiting_approve_view, container, false);
        }

        initView();

        HPH_Appconfig.setContentDescription(v_main.findViewById(R.id.view_apply_status),"view_apply_status");
        HPH_Appconfig.setContentDescription(v_main.findViewById(R.id.apply_success_title),"tv_apply_status_title");
        HPH_Appconfig.setContentDescription(v_main.findViewById(R.id.apply_success_content),"tv_apply_status_content");

        return v_main;
    }

    private void initView(){
        applyTitle = HPH_Appconfig.getcurrentservicename(activity);
        // The header belongs to the host activity's layout, not this fragment's view, so the host
        // must contain tv_header.
        title = getActivity().findViewById(R.id.tv_header);
        title.setText(activity.getString(R.string.apply_title_tx)+applyTitle);
        tx_apply_success_content = v_main.findViewById(R.id.apply_success_content);


    }

    @Override
    public void hph_response(HPH_WebserviceData response) {

        // Only notification-list successes are handled; every other reply, including failures, is
        // ignored without any message.
        if (response.success && response.id == HPH_Appconfig.id_notifications_list) {

            Log.v("hph_request2", "hph_request" + response.json.toString());

            try {

                HPH_Appconfig.set_notifications_list(response.json);
                HPH_Appconfig.set_count(getActivity());

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


}
