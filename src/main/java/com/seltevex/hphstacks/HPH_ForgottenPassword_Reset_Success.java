/*
 * Shows the result screen after a successful password reset. It sets the shared header title and
 * binds the two content text views without changing their text, so the layout supplies what is
 * shown. As the webservice callback, it handles only successful notification list replies and
 * ignores every other reply, including failed ones.
 */
package com.seltevex.hphstacks;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seltevex.hphstacks.manager.HPH_Appconfig;
import com.seltevex.hphstacks.manager.HPH_WebserviceInterface;
import com.seltevex.hphstacks.manager.HPH_WebserviceManager;
import com.seltevex.hphstacks.model.HPH_Fragment;
import com.seltevex.hphstacks.model.HPH_WebserviceData;

public class HPH_ForgottenPassword_Reset_Success extends HPH_Fragment implements HPH_WebserviceInterface {

    private TextView title;
    private TextView tx_success_content;
    private TextView tx_success_content_2;
    /**
     * Inflated once and reused, so going back to this screen keeps the same view tree.
     */
    private View v_main = null;
    private Activity activity = null;


    @Override
    public void onResume() {
        // Re-registers on each resume so that replies come to this screen while it is shown.
        HPH_WebserviceManager.manager().setcallback(this.getActivity(), this);
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        fragment = this;
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        HPH_WebserviceManager.manager().setcallback(this.getActivity(), this);

        if (null == v_main) {
            activity = this.getActivity();
            v_main = inflater.inflate(R.layout.hph_forgottenpasswordview_reset_success, container, false);
        }
        initView();
        HPH_Appconfig.setContentDescription(v_main, "view_reset_password_success");
        HPH_Appconfig.setContentDescription(v_main.findViewById(R.id.success_title), "tv_circle_text_title");
        HPH_Appconfig.setContentDescription(v_main.findViewById(R.id.success_content), "tv_circle_text_message");
        return v_main;
    }

    public void initView()
    {
        // The header lives in the hosting activity's layout, so it is found through getActivity()
        // and not through v_main.
        this.title = (TextView) this.getActivity().findViewById(R.id.tv_header);
        this.title.setText(this.getResources().getString(R.string.forgotten_pw));

        this.tx_success_content = (TextView) v_main.findViewById(R.id.success_content);
        this.tx_success_content_2 = (TextView) v_main.findViewById(R.id.success_content_2);


    }


    ///////////////////////////webservice/////////////////////////////
    public void hph_response(HPH_WebserviceData data) {
	 
		// A notification list reply updates the stored list and the count; any other reply is
		// dropped without feedback.
		if (data.success && data.id == HPH_Appconfig.id_notifications_list) {
			Log.v("hph_request2", "hph_request"+data.json.toString());
			try{
				HPH_Appconfig.set_notifications_list(data.json);
				HPH_Appconfig.set_count(this.getActivity());
			}catch(Exception e){
				e.printStackTrace();
			}
		}
    }
}
