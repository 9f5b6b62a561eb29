package com.seltevex.hphstacks.buSpecific.template;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentTabHost;

import com.seltevex.hphstacks.R;
import com.seltevex.hphstacks.manager.HPH_Appconfig;
import com.seltevex.hphstacks.manager.HPH_WebserviceInterface;
import com.seltevex.hphstacks.manager.HPH_WebserviceManager;
import com.seltevex.hphstacks.model.HPH_Fragment;
import com.seltevex.hphstacks.model.HPH_TextViewLight;

// HPH's Template

public class HPH_Default_MoreFunction extends HPH_Fragment implements HPH_WebserviceInterface
{
	private View v_main = null;								// main view
	private static final String TAG = "HPH_Default_MoreFunction";	// tag (to filter debug message in console)
	private FragmentTabHost mTabHost;						// tab layout
	private TextView title; 								// title
	private HPH_TextViewLight tv_message;


	public HPH_Default_MoreFunction()
	{
	}

	@Override
	public void onResume()
	{
		// when resumed (from another fragment)
		// reset this fragment's webservice callback to this object
		HPH_WebserviceManager.manager().setcallback(getActivity(), this);
		// The webservice manager replies to whichever callback was set last, so this fragment
		// takes it back on resume.
		super.onResume();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// set current fragment as "fragment"
		fragment = this;
		// fragment is assigned before super.onCreate, so it is already set while the base class
		// runs.
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// set webservice callback, set ga screen name, etc etc

		HPH_WebserviceManager.manager().setcallback(getActivity(), this); 		// set callback
		HPH_Appconfig.setga_screen(getActivity(), "default_blank");						// set screen ga

		if(v_main != null)
		{
			// v_main is reused across view re-creations. A View can have only one parent, so it is
			// detached first.
			ViewGroup parent = (ViewGroup)v_main.getParent();
			if(parent != null)
			{
				parent.removeView(v_main);
			}
		}
		if(v_main == null)
		{
			// The layout is inflated only once. Later calls return the same view.
			v_main = inflater.inflate(R.layout.hph_default_blankview, container, false);
		}

		initView(); 			// init views & layout
		HPH_Appconfig.setContentDescription(v_main, "view_default_blank");
		return v_main;
	}

	private void initView()
	{
		mTabHost = (FragmentTabHost)getActivity().findViewById(android.R.id.tabhost);

		title = (TextView)getActivity().findViewById(R.id.tv_header);
		title.setText("More Functions");

		// The cast needs error_title in hph_default_blankview to be an HPH_TextViewLight, or it
		// throws ClassCastException.
		tv_message = (HPH_TextViewLight) v_main.findViewById(R.id.error_title);
		tv_message.setText("No additional functions setup for this port");
	}

}
