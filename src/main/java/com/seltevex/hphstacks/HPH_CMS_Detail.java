/*
 * Shows one gate-in slip entry on a read-only screen, filled once in onCreate from two serialized
 * intent extras: detail_data supplies the container fields and general_data supplies the driver,
 * company, plate and PIN. The entry's type picks between its Dc and Pc objects, which are read
 * through the same getters. The type also decides which of two layouts is visible and which label
 * heads the coparn row. Null fields become empty strings before they reach the views, and
 * setDayNightMode then recolors the page from the isDayMode extra.
 */
package com.seltevex.hphstacks;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.seltevex.hphstacks.http.cms.Dc;
import com.seltevex.hphstacks.http.cms.GateInSlipListData;
import com.seltevex.hphstacks.http.cms.Pc;
import com.seltevex.hphstacks.manager.HPH_Appconfig;
import com.seltevex.hphstacks.manager.HPH_WebserviceInterface;
import com.seltevex.hphstacks.manager.HPH_WebserviceManager;
import com.seltevex.hphstacks.model.HPH_FragmentActivity;
import com.seltevex.hphstacks.model.HPH_WebserviceData;

public class HPH_CMS_Detail extends HPH_FragmentActivity implements HPH_WebserviceInterface {

    private final String TAG = "HPH_CMS_Detail";

    private TextView tv_header;
    private RelativeLayout rl_main;

    private FrameLayout cms_drop_off_location_row;
    private RelativeLayout rl_ground;
    private RelativeLayout rl_pick_up;
    private TextView block_id;
    private TextView drop_off_iso_code_title;
    private TextView drop_off_iso_code_tx;
    private TextView drop_off_seal_title;
    private TextView drop_off_seal_tx;
    private TextView drop_off_position_title;
    private TextView drop_off_position_tx;
    private TextView drop_off_copino_title;
    private TextView drop_off_copino_tx;
    private TextView drop_off_coparn_title;
    private TextView drop_off_coparn_tx;
    private TextView drop_off_owner_title;
    private TextView drop_off_owner_tx;
    private TextView driver_title;
    private TextView driver_tx;
    private TextView company_title;
    private TextView company_tx;
    private TextView licence_plate_title;
    private TextView licence_plate_tx;
    private TextView pin_title;
    private TextView pin_tx;

    private boolean isRtgc = false;

    private String container_id = "";

    private ListView listView;

    /**
     * Read from the isDayMode extra and false when that extra is absent; only the color helpers at
     * the bottom read it.
     */
    private boolean isDayMode = false;

    /**
     * Entry whose Dc or Pc object holds the container fields; its getType value chooses which of
     * the two is read.
     */
    private GateInSlipListData detail_data;
    /**
     * Entry read only for its driver, company, license plate and PIN.
     */
    private GateInSlipListData general_data;

    @Override
    public void onResume() {

        // Passes this activity to the shared manager's setcallback again on each resume, the same
        // call onCreate makes before the content view exists.
        HPH_WebserviceManager.manager().setcallback(this, this);

        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        activity = this;

        HPH_WebserviceManager.manager().setcallback(this, this);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.hph_cms_rtgc_detail_page);

        HPH_Appconfig.setga_screen(this, "Gate In Slip Detail");

        Button btn_back = (Button) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HPH_Appconfig.setga(HPH_Appconfig.ga_cms_detail, HPH_Appconfig.ga_action_touch, "Back button");
                onBackPressed();
            }
        });

        // Callers must put both GateInSlipListData extras on the intent, because the code below
        // calls methods on them directly; if getExtras() returns null the exception lands in the
        // catch and isDayMode stays false.
        try {
            isDayMode = getIntent().getExtras().getBoolean("isDayMode", false);

            detail_data = (GateInSlipListData) getIntent().getSerializableExtra("detail_data");
            general_data = (GateInSlipListData) getIntent().getSerializableExtra("general_data");
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "onCreate() : Exception = " + e.getMessage());
        }

        Log.d(TAG, "onCreate() : isDayMode = " + isDayMode);
        Log.d(TAG, "onCreate() : detail_data = " + detail_data);
        Log.d(TAG, "onCreate() : general_data = " + general_data);

        tv_header = (TextView) findViewById(R.id.tv_header);
        rl_main = (RelativeLayout) findViewById(R.id.rl_main);

        cms_drop_off_location_row = (FrameLayout) findViewById(R.id.cms_drop_off_location_row);
        rl_ground = (RelativeLayout) findViewById(R.id.rl_ground);
        rl_pick_up = (RelativeLayout) findViewById(R.id.rl_pick_up);

        block_id = (TextView) findViewById(R.id.block_id);
        drop_off_iso_code_title = (TextView) findViewById(R.id.drop_off_iso_code_title);
        drop_off_iso_code_tx = (TextView) findViewById(R.id.drop_off_iso_code_tx);
        drop_off_seal_title = (TextView) findViewById(R.id.drop_off_seal_title);
        drop_off_seal_tx = (TextView) findViewById(R.id.drop_off_seal_tx);
        drop_off_position_title = (TextView) findViewById(R.id.drop_off_position_title);
        drop_off_position_tx = (TextView) findViewById(R.id.drop_off_position_tx);
        drop_off_copino_title = (TextView) findViewById(R.id.drop_off_copino_title);
        drop_off_copino_tx = (TextView) findViewById(R.id.drop_off_copino_tx);
        drop_off_coparn_title = (TextView) findViewById(R.id.drop_off_coparn_title);
        drop_off_coparn_tx = (TextView) findViewById(R.id.drop_off_coparn_tx);
        drop_off_owner_title = (TextView) findViewById(R.id.drop_off_owner_title);
        drop_off_owner_tx = (TextView) findViewById(R.id.drop_off_owner_tx);
        driver_title = (TextView) findViewById(R.id.driver_title);
        driver_tx = (TextView) findViewById(R.id.driver_tx);
        company_title = (TextView) findViewById(R.id.company_title);
        company_tx = (TextView) findViewById(R.id.company_tx);
        licence_plate_title = (TextView) findViewById(R.id.licence_plate_title);
        licence_plate_tx = (TextView) findViewById(R.id.licence_plate_tx);
        pin_title = (TextView) findViewById(R.id.pin_title);
        pin_tx = (TextView) findViewById(R.id.pin_tx);

        // 3 = drop-off, 4 = pick-up
        int type = detail_data.getType();

        // Every field starts empty, so a null getter result or a type matching neither branch
        // still hands setText a non-null string.
        String _container_id = "";
        String rtgc_location = "";
        String iso_code = "";
        String seal = "";
        String position = "";
        String copino = "";
        String coparn = "";
        String coreor = "";
        String owner = "";

        // The Dc and Pc branches read the same getters with the same null checks, so a new field
        // must be added to both.
        if (type == HPH_Appconfig.type_rtgc_dc) {
            Dc dc = detail_data.getDc();

            if(dc.getContainerId()!=null)
                _container_id = dc.getContainerId();
            if(dc.getLocation()!=null) {

            }
            if(dc.getRtgcLocation()!=null)
                rtgc_location = dc.getRtgcLocation();
            if(dc.getIsoCode()!=null)
                iso_code = dc.getIsoCode();
            if(dc.getSeal()!=null)
                seal = dc.getSeal();
            if(dc.getPosition()!=null)
                position = dc.getPosition();
            if(dc.getCopino()!=null) {
                copino = dc.getCopino();
            }
            if(dc.getCoparn()!=null)
                coparn = dc.getCoparn();
            if(dc.getCoreor()!=null)
                coreor = dc.getCoreor();
            if(dc.getOwner()!=null)
                owner = dc.getOwner();
        } else if (type == HPH_Appconfig.type_rtgc_pc) {
            Pc pc = detail_data.getPc();

            if(pc.getContainerId()!=null)
                _container_id = pc.getContainerId();
            if(pc.getLocation()!=null) {

            }
            if(pc.getRtgcLocation()!=null)
                rtgc_location = pc.getRtgcLocation();
            if(pc.getIsoCode()!=null)
                iso_code = pc.getIsoCode();
            if(pc.getSeal()!=null)
                seal = pc.getSeal();
            if(pc.getPosition()!=null)
                position = pc.getPosition();
            if(pc.getCopino()!=null) {
                copino = pc.getCopino();
            }
            if(pc.getCoparn()!=null)
                coparn = pc.getCoparn();
            if(pc.getCoreor()!=null)
                coreor = pc.getCoreor();
            if(pc.getOwner()!=null)
                owner = pc.getOwner();
        }

        tv_header.setText(_container_id);
        // Any type other than type_rtgc_dc shows the pick-up layout, including one that matched
        // neither branch above, in which case every text field stays empty.
        if (type == HPH_Appconfig.type_rtgc_dc) {
            rl_ground.setVisibility(View.VISIBLE);
            rl_pick_up.setVisibility(View.GONE);
        } else {
            rl_ground.setVisibility(View.GONE);
            rl_pick_up.setVisibility(View.VISIBLE);
        }

        Log.d(TAG, "onCreate() : rtgc_location = " + rtgc_location);

        block_id.setText(rtgc_location);
        drop_off_iso_code_tx.setText(iso_code);
        drop_off_seal_tx.setText(seal);
        drop_off_position_tx.setText(position);
        // Slash-separated values are split onto separate rows: "A/B" is shown as "A" above "B".
        copino = copino.replace("/", "\n");
        drop_off_copino_tx.setText(copino);

        // coreor and coparn share one view, and coparn is written second: with coreor "X" and
        // coparn "Y" the row shows "Y", and with both empty the view keeps the text from its
        // layout.
        if(!coreor.equals("")) {
            coreor = coreor.replace("/", "\n");
            drop_off_coparn_tx.setText(coreor);
        }
        if(!coparn.equals("")) {
            coparn = coparn.replace("/", "\n");
            drop_off_coparn_tx.setText(coparn);
        }

        // The label follows only the type: dc gets the coparn string and every other type the
        // coreor string, whichever value was written above.
        if(type == HPH_Appconfig.type_rtgc_dc)
            drop_off_coparn_title.setText(getResources().getString(R.string.cms_coparn));
        else
            drop_off_coparn_title.setText(getResources().getString(R.string.cms_coreor));

        drop_off_owner_tx.setText(owner);

        // Same null-to-empty rule as above, applied to the fields taken from general_data.
        String driver = "";
        if(general_data.getDriver()!=null)
            driver = general_data.getDriver();
        String company = "";
        if(general_data.getCompany()!=null)
            company = general_data.getCompany();
        String license_plate = "";
        if(general_data.getLicensePlate()!=null)
            license_plate = general_data.getLicensePlate();
        String _pin = "";
        if(general_data.getPin()!=null)
            _pin = general_data.getPin();

        driver_tx.setText(driver);
        company_tx.setText(company);
        licence_plate_tx.setText(license_plate);
        pin_tx.setText(_pin);

        // Runs last, after every view field is bound, because the color helpers dereference those
        // fields and read isDayMode.
        setDayNightMode();
    }

    private void setDayNightMode() {

        // Only rl_main's background follows the mode here; setTextBgDayMode has an empty body, so
        // the calls after this one leave each background as the layout set it.
        setBgDayNightMode(rl_main);

        setTextBgDayMode(cms_drop_off_location_row);
        setTextBgDayMode(drop_off_iso_code_title);
        setTextBgDayMode(drop_off_iso_code_tx);
        setTextBgDayMode(drop_off_seal_title);
        setTextBgDayMode(drop_off_seal_tx);
        setTextBgDayMode(drop_off_position_title);
        setTextBgDayMode(drop_off_position_tx);
        setTextBgDayMode(drop_off_copino_title);
        setTextBgDayMode(drop_off_copino_tx);
        setTextBgDayMode(drop_off_coparn_title);
        setTextBgDayMode(drop_off_coparn_tx);
        setTextBgDayMode(drop_off_owner_title);
        setTextBgDayMode(drop_off_owner_tx);
        setTextBgDayMode(driver_title);
        setTextBgDayMode(driver_tx);
        setTextBgDayMode(company_title);
        setTextBgDayMode(company_tx);
        setTextBgDayMode(licence_plate_title);
        setTextBgDayMode(licence_plate_tx);
        setTextBgDayMode(pin_title);
        setTextBgDayMode(pin_tx);

        // Titles and values get dark grey text by day and white otherwise; block_id and the header
        // keep their layout colors.
        setTextDayMode(drop_off_iso_code_title);
        setTextDayMode(drop_off_iso_code_tx);
        setTextDayMode(drop_off_seal_title);
        setTextDayMode(drop_off_seal_tx);
        setTextDayMode(drop_off_position_title);
        setTextDayMode(drop_off_position_tx);
        setTextDayMode(drop_off_copino_title);
        setTextDayMode(drop_off_copino_tx);
        setTextDayMode(drop_off_coparn_title);
        setTextDayMode(drop_off_coparn_tx);
        setTextDayMode(drop_off_owner_title);
        setTextDayMode(drop_off_owner_tx);
        setTextDayMode(driver_title);
        setTextDayMode(driver_tx);
        setTextDayMode(company_title);
        setTextDayMode(company_tx);
        setTextDayMode(licence_plate_title);
        setTextDayMode(licence_plate_tx);
        setTextDayMode(pin_title);
        setTextDayMode(pin_tx);
    }

    /**
     * Picks one of two color resources by isDayMode; ContextCompat resolves the color against this
     * activity's theme on every API level.
     */
    private void setBgDayNightMode(View view) {
        if(isDayMode) {
            view.setBackgroundColor(ContextCompat.getColor(this, R.color.hph_light_blue_dnm));
        } else {
            view.setBackgroundColor(ContextCompat.getColor(this, R.color.grey_3));
        }
    }

    private void setTextDayMode(TextView textView) {
        if(isDayMode) {
            textView.setTextColor(ContextCompat.getColor(this, R.color.reg_text_grey_4_dnm));
        } else {
            textView.setTextColor(ContextCompat.getColor(this, R.color.white_2));
        }
    }

    private void setTextBgDayMode(View view) {
    }

    /**
     * This screen sends no requests of its own, so any response delivered while it holds the
     * callback is dropped.
     */
    @Override
    public void hph_response(HPH_WebserviceData webdata) {

    }
}
