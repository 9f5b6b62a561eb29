/*
 * Weather fragment that inflates its layout fresh on each onCreateView and, on resume, registers
 * itself with the shared web service manager as the current callback.
 */
package com.seltevex.hphstacks;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.seltevex.hphstacks.manager.HPH_WebserviceManager;
import com.seltevex.hphstacks.model.HPH_Fragment;

public class HPH_Weather extends HPH_Fragment {

	@Override
	public void onResume() {

		HPH_WebserviceManager.manager().setcallback(getActivity(), this);

		super.onResume();
	}

	@Override
	public void onCreate(Bundle paramBundle) {

		// Set before super.onCreate, as the other HPH_Fragment screens do.
		fragment = this;
		super.onCreate(paramBundle);

	}

	@Override
	public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle) {
		

		// attachToRoot is false because the fragment host adds the returned view to the container.
		return  paramLayoutInflater.inflate(R.layout.hph_weatherview, paramViewGroup, false);

	}


}
