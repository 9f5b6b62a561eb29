/*
 * Lets the user choose which of three tabs should be the home screen, and saves that choice.
 * onCreate reads the stored tab index into select_tab and checks the matching radio button. Each
 * click updates select_tab and unchecks the other two buttons. Leaving through the header back
 * button or the system back key writes select_tab back to the same preferences key.
 */
package com.seltevex.hphstacks;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.seltevex.hphstacks.manager.HPH_Appconfig;
import com.seltevex.hphstacks.model.HPH_FragmentActivity;

public class HPH_SetMyHomescreen extends HPH_FragmentActivity {

	private RadioButton rb_haulier_information;
	private RadioButton rb_shipping_information;
	private RadioButton rb_rail_schedule;

   @Override
	protected void onCreate(Bundle savedInstanceState) {
       activity = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hph_setmyhomescreenview);
       // Defaults to 0 when nothing is stored, so the haulier button starts checked on first use.
       select_tab = HPH_Appconfig.getSp(this).getInt(HPH_Appconfig.tab_key,0);
		initial();
		TextView tv_header = (TextView) findViewById(R.id.tv_header);
		tv_header.setText(R.string.set_my_home_screen);
       Button bt_back = (Button) findViewById(R.id.btn_back);
       bt_back.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		    onback();
           finish();

		}
	    });
	}

	private void initial() {
		rb_haulier_information = (RadioButton) findViewById(R.id.rb_haulier_information);
		rb_shipping_information = (RadioButton) findViewById(R.id.rb_shipping_information);
		rb_rail_schedule = (RadioButton) findViewById(R.id.rb_rail_schedule);

        // A stored value outside 0 to 2 leaves every button unchecked, while select_tab keeps that
        // value.
        if(select_tab==0){
        rb_haulier_information.setChecked(true);
        }else if(select_tab==1){
            rb_shipping_information.setChecked(true);
        }else if(select_tab==2){
            rb_rail_schedule.setChecked(true);}

	}


    private int  select_tab = 0;
    private boolean  tab_click = false;
	/**
	 * The other two buttons are unchecked by hand so only one stays checked. If the clicked button
	 * reads as unchecked, select_tab stays as it was.
	 */
	public void onRadioButtonClicked(View view) {
		if(!tab_click){
            tab_click = true;
		boolean checked = ((RadioButton) view).isChecked();

		switch (view.getId()) {
		case R.id.rb_haulier_information:
			if (checked) {
				rb_shipping_information.setChecked(false);
				rb_rail_schedule.setChecked(false);
                select_tab = 0;
			}
			Log.v("checkedId1", "isChecked " + checked);
			break;
		case R.id.rb_shipping_information:
			if (checked) {
				rb_haulier_information.setChecked(false);
				rb_rail_schedule.setChecked(false);
                select_tab = 1;
			}
			Log.v("checkedId2", "isChecked " + checked);
			break;

		case R.id.rb_rail_schedule:
			if (checked) {
				rb_haulier_information.setChecked(false);
				rb_shipping_information.setChecked(false);
                select_tab = 2;
			}
			Log.v("checkedId3", "isChecked " + checked);
			break;
		}
            tab_click = false;
        }
	}
    /**
     * commit() writes synchronously, so the value is stored before finish() or
     * super.onBackPressed() closes the activity.
     */
    private void onback(){
        SharedPreferences.Editor editor = HPH_Appconfig.getSp(this).edit();
        editor.putInt(HPH_Appconfig.tab_key,select_tab);
        editor.commit();
    }
    @Override
    public void onBackPressed() {
        onback();
        super.onBackPressed();
    }
}
