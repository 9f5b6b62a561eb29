/*
 * Four-page walkthrough in a ViewPager, with a row of four dot indicators and a Get Started
 * button. The button appears only after the last page is reached and the user has not completed
 * simple registration. The close button leads to registration on a first run and otherwise just
 * finishes. Get Started always leads to registration through a cleared task. On creation the
 * screen also starts the shared force-update check, which is skipped while the app-wide unlocked
 * or background flags are set.
 */
package com.seltevex.hphstacks;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.seltevex.hphstacks.adapter.HPH_PageAdapter;
import com.seltevex.hphstacks.manager.HPH_Appconfig;
import com.seltevex.hphstacks.model.HPH_FragmentActivity;

import java.util.ArrayList;

public class HPH_WalkThrough extends HPH_FragmentActivity {

    private ViewPager.OnPageChangeListener listener;
    private ViewPager viewPager;
    private LinearLayout viewPagerIndicator;
    private LayoutInflater mInflater;
    private Button getStartedButton;
    private Button cancelButton;
    /**
     * Latches true once page index 3 is scrolled to and is never reset, so the button can appear
     * later while scrolling other pages.
     */
    private boolean isLastItemSlided = false;

	@Override
	protected void onCreate(Bundle paramBundle) {
		activity = this;

        HPH_Appconfig.setga_screen(this, "Walk Through");

		// Same no-title and fullscreen setup as the video screen, done before setContentView.
		requestWindowFeature(1);
		getWindow().setFlags(1024, 1024);
		super.onCreate(paramBundle);

		setContentView(R.layout.hph_walkthrough);

        cancelButton = findViewById(R.id.cancel_btn);
        getStartedButton = findViewById(R.id.wt_get_started);
        viewPager = findViewById(R.id.walkthrough_viewpager);
        viewPagerIndicator = findViewById(R.id.viewpage_indicator);
        mInflater = getLayoutInflater();

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Log.d("HPH_WalkThrough", "cancelButton onCLicked()");

                HPH_Appconfig.setga(HPH_Appconfig.ga_eir, HPH_Appconfig.ga_action_touch, "Back button");

                SharedPreferences pref = HPH_Appconfig.getSp(HPH_WalkThrough.this);
                // first_key defaults to false. When false, closing goes on to registration; when
                // true, the screen just finishes and returns to its caller.
                boolean firstTime = pref.getBoolean(HPH_Appconfig.first_key, false);

                if(!firstTime) {
                    HPH_Appconfig.setga(HPH_Appconfig.ga_walkthrough, HPH_Appconfig.ga_action_touch, "Close WalkThrough");
                    startRegistration();
                }else {
                    HPH_Appconfig.setga(HPH_Appconfig.ga_App_Information, HPH_Appconfig.ga_action_touch, "Back button of Learn about the app");
                    finish();
                }
            }
        });

        getStartedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HPH_Appconfig.setga(HPH_Appconfig.ga_walkthrough, HPH_Appconfig.ga_action_touch, "Get Started");
                startRegistration();
            }
        });

        viewPagerIndicator.removeAllViews();

        // The dot count, page count, both loops and the bounds check in onPageScrolled all assume
        // four pages, so a new page needs every one of them changed.
        final ImageView[] indicator = new ImageView[4];

        for (int i = 0; i < 4; i++) {
            indicator[i] = new ImageView(this);
            indicator[i].setScaleType(ImageView.ScaleType.CENTER);
            indicator[i].setBackgroundResource(R.drawable.ubi_image_button_walk_through_point_light_grey);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Twenty pixels of margin on each side separate the dots.
            params.setMargins(20,0,20,0);
            indicator[i].setLayoutParams(params);
            viewPagerIndicator.addView(indicator[i]);
        }

        ArrayList<View> list = new ArrayList<>();

        for (int i = 0; i < 4; i++) {
            // Each page is inflated without a parent; the pager adds the views once
            // HPH_PageAdapter is set.
            list.add(mInflater.inflate(R.layout.hph_walkthrough_item, null));
        }

        for (int i = 0; i < 4; i++) {

            ImageView imageview = list.get(i).findViewById(R.id.wt_roundel_icon);
            TextView tv_title = list.get(i).findViewById(R.id.wt_title);
            TextView tv_content = list.get(i).findViewById(R.id.wt_content);

            HPH_Appconfig.setContentDescription(tv_title,"tv_title");
            HPH_Appconfig.setContentDescription(tv_content,"tv_desc");

            // The fourth page uses the f image with the sixth title and content strings.
            switch (i) {
                case 0: {
                    imageview.setImageResource(R.drawable.ubi_image_button_walk_through_a);
                    tv_title.setText(getResources().getString(R.string.walkthrough_title_1));
                    tv_content.setText(getResources().getString(R.string.walkthrough_content_1));
                    break;
                }
                case 1: {
                    imageview.setImageResource(R.drawable.ubi_image_button_walk_through_b);
                    tv_title.setText(getResources().getString(R.string.walkthrough_title_2));
                    tv_content.setText(getResources().getString(R.string.walkthrough_content_2));
                    break;
                }
                case 2: {
                    imageview.setImageResource(R.drawable.ubi_image_button_walk_through_c);
                    tv_title.setText(getResources().getString(R.string.walkthrough_title_3));
                    tv_content.setText(getResources().getString(R.string.walkthrough_content_3));
                    break;
                }
                case 3: {
                    imageview.setImageResource(R.drawable.ubi_image_button_walk_through_f);
                    tv_title.setText(getResources().getString(R.string.walkthrough_title_6));
                    tv_content.setText(getResources().getString(R.string.walkthrough_content_6));
                    break;
                }

            }
        }

        if (listener == null) {
            listener = new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float v, int i1) {
                    indicator[position].setImageResource(R.drawable.ubi_image_button_walk_through_point_dark_grey);
                    if (position != 0) {
                        indicator[position - 1].setImageResource(R.drawable.ubi_image_button_walk_through_point_light_grey);
                    }
                    if (position + 1 < 4) {
                        indicator[position + 1].setImageResource(R.drawable.ubi_image_button_walk_through_point_light_grey);
                    }
                    // Position 3 is reported only when the last page is fully in view, since no
                    // page lies to its right.
                    if(position == 3) {
                        isLastItemSlided = true;
                    }

                    // show the start button once the last page was reached, unless already registered
                    SharedPreferences sp = HPH_Appconfig.getSp(HPH_WalkThrough.this);
                    if(isLastItemSlided && !sp.getBoolean(HPH_Appconfig.simple_register_done_key, false)) {
                        getStartedButton.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onPageSelected(int i) {

                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            };
        }
        else {
            viewPager.removeOnPageChangeListener(listener);
        }

		// Pages start at index 0; the listener is attached after the adapter so dots track
		// scrolling from the first layout.
		viewPager.setAdapter(new HPH_PageAdapter(list));
		viewPager.setCurrentItem(0, true);
        viewPager.addOnPageChangeListener(listener);

        checkForceUpdate();

        HPH_Appconfig.setContentDescription(findViewById(R.id.view_walkThrough),"view_walkthrough");
        HPH_Appconfig.setContentDescription(cancelButton,"btn_close");
        HPH_Appconfig.setContentDescription(getStartedButton,"btn_start");

	}

	/**
	 * Clearing the task keeps Back from returning to the walkthrough once registration opens.
	 */
	private void startRegistration() {
        startActivity(new Intent(this, HPH_Registration.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    private void checkForceUpdate() {

        Log.d("app_version_check", "HPH_WalkThrough : checkForceUpdate()");

        // Skipped while either app-wide flag is set; otherwise isCallingForceUpdateWs is raised
        // before the check and is not lowered anywhere in this class.
        if (HPH_Appconfig.isPhoneUnlocked || HPH_Appconfig.isAppInBg) {

            Log.d("app_version_check", "HPH_WalkThrough : checkForceUpdate() : return");

            return;
        }

        HPH_Appconfig.isCallingForceUpdateWs = true;

        // All four callbacks are empty, so this screen does not change its own flow based on the
        // check's result.
        HPH_Appconfig.checkForceUpdate2(this, new HPH_Appconfig.CheckUpdateCallback() {
            @Override
            public void continueFlow(boolean isServiceAvailable) {

            }

            @Override
            public void goToPlayStore() {

            }
        }, new HPH_Appconfig.AlertTypeCallback() {
            @Override
            public void isForceShowing() {

            }
            @Override
            public void isRecomShowing() {

            }
        });

    }


}
