/*
 * Extends FragmentTabHost so that pressing the tab already shown can trigger an action instead of
 * being ignored. A new index goes to the parent. A repeated index 19 replaces the real tab content
 * with a fresh HPH_LoadingFragment, while a repeated 1 or any other repeated index does nothing.
 */
package com.seltevex.hphstacks.model;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTabHost;

import com.seltevex.hphstacks.HPH_LoadingFragment;
import com.seltevex.hphstacks.R;

public class HPH_ReclickableTabHost extends FragmentTabHost {
	private static final String TAG = "Home";

	public HPH_ReclickableTabHost(Context context) {
		super(context);
		Log.d(TAG, "HPH_ReclickableTabHost : 1 : context = " + context);
	}

	public HPH_ReclickableTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
		Log.d(TAG, "HPH_ReclickableTabHost : 2 : context = " + context);
	}

	@Override
	public void setCurrentTab(int index) {
		Log.d(TAG, "HPH_ReclickableTabHost : setCurrentTab() : index = " + index);
		Log.d(TAG, "HPH_ReclickableTabHost : setCurrentTab() : getCurrentTab() = " + getCurrentTab());
		if(index == this.getCurrentTab()){
			switch (index) {
				case 1:
					break;
				case 19:
					Log.d(TAG, "HPH_ReclickableTabHost : setCurrentTab() : recreate " + index);
					// This cast needs the host to be created with a FragmentActivity context;
					// otherwise it throws ClassCastException.
					FragmentActivity activity = (FragmentActivity)this.getContext();
					activity.getSupportFragmentManager().beginTransaction().replace(R.id.realtabcontent, new HPH_LoadingFragment()).commit();
			}
		} else {
			super.setCurrentTab(index);
		}
	}

	private void toFragment(int id){
	}

}
