/*
 * Feeds a ListView of gate-in slip rows, picking one of seven row layouts from each
 * GateInSlipListData's getType() and binding its text, expand state and, for RTGC rows, the
 * tractor, runway arrows, map strips and warning bands. The per-position flag arrays and
 * RtgcAnimations slots are sized once in mainInitial from the list at construction, and update()
 * swaps the list but keeps those sizes. HPH_CMS drives scripted expand, collapse and auto-complete
 * sequences by setting expandPosition or flags and calling notifyDataSetChanged, so the next
 * getView of that row performs the click. Colours follow isDayMode, which setDayMode changes.
 */
package com.seltevex.hphstacks.adapter;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.seltevex.hphstacks.HPH_CMS;
import com.seltevex.hphstacks.HPH_CMS_Detail;
import com.seltevex.hphstacks.R;
import com.seltevex.hphstacks.animation.RtgcAnimations;
import com.seltevex.hphstacks.http.cms.Dc;
import com.seltevex.hphstacks.http.cms.GateInSlipListData;
import com.seltevex.hphstacks.http.cms.Pc;
import com.seltevex.hphstacks.manager.HPH_Animation;
import com.seltevex.hphstacks.manager.HPH_Appconfig;
import com.seltevex.hphstacks.model.HPH_ExpandableAdapter;
import com.seltevex.hphstacks.model.HPH_Shippingjsondata;
import com.seltevex.hphstacks.model.HPH_WebserviceData;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * Expand and collapse height animations come from HPH_ExpandableAdapter (expandListItemAnim,
 * collapseListItemAnim, continueExpandListItem); this subclass keeps the per-position state those
 * calls act on and decides when to call them.
 */
public class HPH_CMSAdapter extends HPH_ExpandableAdapter {

    private final String TAG = "CMSAdapter";

    private Activity activity;
    private HPH_WebserviceData data;
    private LayoutInflater inflater;

    /**
     * Rows shown by the list, in display order. A null list counts as zero rows in getCount.
     * update() replaces the reference and setCompleteJobFromPush edits rows in place, so this is
     * the caller's list object itself.
     */
    private ArrayList<GateInSlipListData> listDataList;

    private int totalSize = 0;



    /**
     * Row kinds returned by GateInSlipListData.getType() and used directly as view types. They
     * must stay within 0..ttl_type-1 because ListView keeps one recycle pool per type.
     * goToDetailPage compares against the literals 5 and 0, which equal type_rtgc_info and
     * type_info.
     */
    public static final int type_info = 0;
    public static final int type_dc = 1;
    public static final int type_pc = 2;
    public static final int type_rtgc_dc = 3;
    public static final int type_rtgc_pc = 4;
    public static final int type_rtgc_info = 5;
    public static final int type_empty = 6;
    /**
     * One past the largest type, so it equals the number of kinds, 7, and getViewTypeCount returns
     * it. A new type placed after type_empty needs this moved with it.
     */
    public static final int ttl_type = type_empty + 1;


    /**
     * Codes returned by getStackNoMode, with -1 meaning no match. Moving mode "D" yields the
     * movingUp_* codes and "A" the movingDown_* codes. front/back mean the from and to stacks lie
     * on the same side of the RTGC stack; setTop/setBot mean one of them equals it. getView and
     * overlap use them to choose which location label and map strip to rewrite.
     */
    public static int movingUp_front = 0;
    public static int movingUp_back = 1;
    public static int movingDown_front = 2;
    public static int movingDown_back = 3;
    public static int movingUp_setTop = 4;
    public static int movingUp_setBot = 5;
    public static int movingDown_setTop = 6;
    public static int movingDown_setBot = 7;



    /**
     * Expanded flag per position, shared by the drop-off/pickup rows and the RTGC rows. Click
     * listeners toggle it synchronously, isItemExpanded reads it, and completed RTGC rows are
     * forced back to false at each bind.
     */
    private boolean isExpand[];
    private boolean isExpandDC[];
    private boolean isExpandPC[];
    /**
     * Per position, true while a completed RTGC row has had its detail height forced to 0; getView
     * then skips continueExpandListItem so the base class does not grow the detail again. Cleared
     * when the row binds as not completed.
     */
    private boolean isStopContExpand[];
    /**
     * Direction last seen for a moving RTGC row (true for mode "A"). getView compares it with the
     * current direction to decide whether a running moving animator must be restarted.
     */
    private boolean rtgcMovingDown[];
    /**
     * Per position, set by autoJobComplete or autoJobCompleteFromPush and consumed once in getView
     * when that row binds as completed: the flag is cleared, the completion animation plays, and
     * its end moves on to the next row.
     */
    private boolean autoJobComplete[];
    /**
     * Holds one animation slot per position and per kind so each can be cancelled by position:
     * removeAllAnimations, clearRtgcMovingAnimation and the direction-change restart in getView
     * all index into it.
     */
    private RtgcAnimations rtgcAnimations;
    private ListView listView;

    private HPH_CMS cms;

    /**
     * Whether the remote-manual band was opened for each position. closeManualAlert reads it and
     * leaves the shared band open while the remote-manual alert is marked shown;
     * closeRemoteManualAlert does the same with arrManualAlertIsShown.
     */
    private boolean[] arrRemoteManualAlertIsShown;
    private boolean[] arrManualAlertIsShown;
    /**
     * One animator per kind for the whole adapter, not per row: starting a new show or close of
     * the same kind cancels the previous one, whichever position it belonged to.
     */
    private Animator manualAlertAnimation;
    private Animator remoteManualAlertAnimation;
    private Animator closeRemoteManualAlertAnimation;
    private Animator closeManualAlertAnimation;

    /**
     * SharedPreference (Display Preferences) restriction keys
     */
    private String fld_copino;
    /**
     * Read once in the constructor and passed to handleHideShowFlag for each drop-off and pickup
     * row, so a changed preference takes effect on a new adapter. "0" hides the row, "1" shows it,
     * "2" hides it when the value is empty.
     */
    private String fld_coparn;

    /**
     * Row counts subtracted from position in getView to form json_index; with all of them 0,
     * json_index equals position.
     */
    private int dcLength = 0;
    private int pcLength = 0;
    private int gcLength = 0;
    private int ucLength = 0;

    /**
     * Pending click request, -1 meaning none. clickItem stores a position and rebinds; when
     * getView binds that drop-off, pickup or incomplete RTGC row it calls performClick on the
     * title row and resets this to -1. Completed RTGC rows just reset it. A second clickItem
     * before the rebind replaces the first.
     */
    private int expandPosition = -1;

    /**
     * Day or night colours; RTGC and RTGC-info binds reapply their colours from it, and setDayMode
     * changes it and rebinds.
     */
    private boolean isDayMode = true;

    private HPH_Shippingjsondata dcJsonData;
    private HPH_Shippingjsondata pcJsonData;
    private HPH_Shippingjsondata gcJsonData;
    private HPH_Shippingjsondata ucJsonData;

    int height = 0;

    boolean isStart = false;

    /**
     * Position whose row setCompleteJobFromPush rewrites when the auto-complete collapse ends;
     * autoJobComplete(position, true) forces it to 0.
     */
    private int currentDemoPos = 0;
    /**
     * Replacement Dc/Pc held from autoJobCompleteFromPush until the collapse animation ends and
     * applies them; null means that side stays unchanged.
     */
    private Dc dc_new_complete = null;
    private Pc pc_new_complete = null;
    /**
     * True from setAutoJobCompleteFlagTrue until endAutoJobCompleteAnim. While set, getView leaves
     * warning bands and the top alert alone, a current-job RTGC row may still be collapsed, and
     * the expand and collapse animation ends continue the sequence.
     */
    private boolean isAutoCompleteAnim = false;

    float tran_tmp = 0.0F;

    private boolean remoteManualAlertIsShown = false;
    private boolean manualAlertIsShown = false;


    /**
     * Captures the list, reads the copino/coparn display preferences, and then sizes every
     * per-position array through mainInitial from the list size at this moment. The listView is
     * kept for expand animations and scrolling.
     */
    public HPH_CMSAdapter(HPH_CMS cms, Activity activity, ArrayList<GateInSlipListData> listDataList, ListView listView) {
        super();
        this.cms = cms;
        this.listView = listView;

        this.activity = activity;
        this.data = data;
        this.listDataList = listDataList;

        this.inflater = (LayoutInflater) activity.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        fld_copino = HPH_Appconfig.getDisplayPreferences(this.activity, HPH_Appconfig.gate_in_slip_copino_key);
        fld_coparn = HPH_Appconfig.getDisplayPreferences(this.activity, HPH_Appconfig.gate_in_slip_coparn_key);

        Log.d(TAG,"HPH_CMSAdapter()");

        mainInitial();
    }

    /**
     * Allocates each per-position flag array and each RtgcAnimations slot array with getCount()
     * entries. The loops write false and null, the same values Java already gives a new array. An
     * exception is printed and initial() from the base class still runs afterwards.
     */
    private void mainInitial() {
        try {
            // With a null list getCount() is 0, so every array here has length 0 and each later
            // index into them throws.
            isExpand = new boolean[getCount()];
            for (int i=0; i<getCount(); i++) {
                isExpand[i] = false;
            }
            isStopContExpand = new boolean[getCount()];
            for (int i=0; i<getCount(); i++) {
                isStopContExpand[i] = false;
            }
            autoJobComplete = new boolean[getCount()];
            for (int i=0; i<getCount(); i++) {
                autoJobComplete[i] = false;
            }

            // A fresh RtgcAnimations whose arrays are assigned directly here; nothing else in this
            // class replaces those arrays, so their length is fixed at construction.
            rtgcAnimations = new RtgcAnimations();
            rtgcAnimations.arrRtgcMoveDisplayAnim = new Animation[getCount()];
            rtgcAnimations.arrRtgcMoveFadeOutAnim = new Animation[getCount()];
            rtgcAnimations.arrRtgcMoveDownAnim = new Animator[getCount()];
            rtgcAnimations.arrListItemExpandAnim = new Animator[getCount()];
            rtgcAnimations.arrListItemCollapseAnim = new Animator[getCount()];
            rtgcAnimations.arrJobCompleteAnim = new Animator[getCount()];
            for (int i=0; i<getCount(); i++) {
                rtgcAnimations.arrRtgcMoveDisplayAnim[i] = null;
                rtgcAnimations.arrRtgcMoveFadeOutAnim[i] = null;
                rtgcAnimations.arrRtgcMoveDownAnim[i] = null;
                rtgcAnimations.arrListItemExpandAnim[i] = null;
                rtgcAnimations.arrListItemCollapseAnim[i] = null;
                rtgcAnimations.arrJobCompleteAnim[i] = null;
            }

            arrRemoteManualAlertIsShown = new boolean[getCount()];
            for (int i=0; i<getCount(); i++) {
                arrRemoteManualAlertIsShown[i] = false;
            }
            arrManualAlertIsShown = new boolean[getCount()];
            for (int i=0; i<getCount(); i++) {
                arrManualAlertIsShown[i] = false;
            }

            rtgcMovingDown = new boolean[getCount()];
            for (int i=0; i<getCount(); i++) {
                rtgcMovingDown[i] = false;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // Runs after the arrays exist, whether or not allocation threw.
        initial();
    }


    /**
     * Swaps in a new list and rebinds without touching animations; the per-position arrays keep
     * their construction length.
     */
    public void update(ArrayList<GateInSlipListData> listDataList) {
        Log.d(TAG, "push_test : update()");
        this.listDataList = listDataList;
        this.notifyDataSetChanged();
    }

    /**
     * With isFromPush true, running animations carry on across the rebind; with false, every
     * stored animation is cancelled and cleared first through removeAllAnimations.
     */
    public void update(ArrayList<GateInSlipListData> listDataList, boolean isFromPush) {
        Log.d(TAG, "push_test : update() : isFromPush = " + isFromPush);
        this.listDataList = listDataList;
        if ( !isFromPush ) {
            removeAnimations();
        }
        this.notifyDataSetChanged();
    }

    /**
     * Any exception from removeAllAnimations is dropped here, so update() still rebinds.
     */
    private void removeAnimations() {
        try {
            removeAllAnimations();
        }
        catch (Exception e) {
        }
    }

    /**
     * Size of the list, 0 when it is null; each call also writes the value into totalSize.
     */
    public int getCount() {
        int i = 0;
        if (listDataList==null) i = 0;
        else i = listDataList.size();
        totalSize = i;
        return i;
    }

    /**
     * Returns null; the adapter and its callers read rows through listDataList by position
     * instead.
     */
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * ListView keeps one recycle pool per view type, so the convertView later passed to getView
     * was inflated for the same type.
     */
    @Override
    public int getViewTypeCount() {
        return ttl_type;
    }

    /**
     * Type of the row at position. If the lookup throws (null list, index out of range) it logs
     * and falls back to the base class; the initial ttl_type - 1 is overwritten on both paths. A
     * returned value outside 0..6 would break the per-type recycling.
     */
    @Override
    public int getItemViewType(int position) {
        Log.d(TAG, "getItemViewType() : position = " + position);

        int ret = ttl_type - 1;
        try {
            int type = listDataList.get(position).getType();
            ret = type;
        }
        catch (Exception e) {
            e.printStackTrace();
            ret = super.getItemViewType(position);
        }

        return ret;
    }

    /**
     * Reuses the ViewHolder stored as the view's tag when a recycled view arrives, otherwise
     * inflates the layout for the row type and caches its child views. The second switch then
     * binds data on every call, new or recycled, so each state a branch can set must also be reset
     * somewhere on that path. Click listeners are re-created per bind and capture this position
     * and holder.
     */
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        final int type = getItemViewType(position);
        final ViewHolder holder;


        Log.d(TAG, "get position view = " + position + ", and type = " + type);

        // A recycled view already carries its holder as tag, and its layout matches because
        // ListView hands back views of the same type.
        if (convertView != null) {
            // cached content
            holder = (ViewHolder) convertView.getTag();
        } else {
            // new content
            holder = new ViewHolder();

            switch(type) {
                case type_info:

                    convertView = inflater.inflate(R.layout.hph_cms_firstitem, null);

                    holder.tv_driver = (TextView) convertView.findViewById(R.id.driver_tx);
                    holder.tv_company = (TextView) convertView.findViewById(R.id.company_tx);
                    holder.tv_licence_plate = (TextView) convertView.findViewById(R.id.licence_plate_tx);

                    holder.tv_licence_plate_head = (TextView) convertView.findViewById(R.id.cms_head_licence_plate);
                    holder.tv_proceed_location_head = (TextView) convertView.findViewById(R.id.cms_head_proceed_location);

                    holder.tv_pin = (TextView) convertView.findViewById(R.id.pin_tx);

                    HPH_Appconfig.setContentDescription(holder.tv_licence_plate_head, "tv_circle_license_plate");
                    HPH_Appconfig.setContentDescription(holder.tv_driver, "tv_info_driver");
                    HPH_Appconfig.setContentDescription(holder.tv_company, "tv_info_company");
                    HPH_Appconfig.setContentDescription(holder.tv_licence_plate, "tv_info_license_plate");
                    HPH_Appconfig.setContentDescription(holder.tv_pin, "tv_info_pin");

                    break;
                case type_dc:

                    convertView = inflater.inflate(R.layout.hph_cms_dc_layout, null);

                    holder.tv_drop_off_container = (TextView) convertView.findViewById(R.id.drop_off_container_tx);
                    holder.tv_drop_off_iso_code = (TextView) convertView.findViewById(R.id.drop_off_iso_code_tx);
                    holder.tv_drop_off_seal = (TextView) convertView.findViewById(R.id.drop_off_seal_tx);
                    holder.tv_drop_off_position = (TextView) convertView.findViewById(R.id.drop_off_position_tx);
                    holder.tv_drop_off_copino = (TextView) convertView.findViewById(R.id.drop_off_copino_tx);
                    holder.tv_drop_off_coparn_title = (TextView) convertView.findViewById(R.id.drop_off_coparn_title);
                    holder.tv_drop_off_coparn = (TextView) convertView.findViewById(R.id.drop_off_coparn_tx);
                    holder.tv_drop_off_owner = (TextView) convertView.findViewById(R.id.drop_off_owner_tx);
                    holder.tv_drop_off_location = (TextView) convertView.findViewById(R.id.drop_off_location_tx);
                    holder.rl_dc_title_row = (RelativeLayout) convertView.findViewById(R.id.cms_dc_title_row);
                    holder.im_dc_expand = (ImageView) convertView.findViewById(R.id.im_dc_expand);
                    holder.ll_dc_detail = (LinearLayout) convertView.findViewById(R.id.dc_detail);
                    holder.tv_dc_title = (TextView) convertView.findViewById(R.id.cms_drop_off_title);
                    holder.ll_dc_coparn_row = (LinearLayout) convertView.findViewById(R.id.cms_drop_off_coparn_row);
                    holder.ll_dc_copino_row = (LinearLayout) convertView.findViewById(R.id.cms_drop_off_copino_row);

                    HPH_Appconfig.setContentDescription(holder.tv_drop_off_container, "tv_container_id");
                    HPH_Appconfig.setContentDescription(holder.tv_drop_off_iso_code, "tv_iso_code");
                    HPH_Appconfig.setContentDescription(holder.tv_drop_off_seal, "tv_seal");
                    HPH_Appconfig.setContentDescription(holder.tv_drop_off_position, "tv_position");
                    HPH_Appconfig.setContentDescription(holder.tv_drop_off_copino, "tv_copino");
                    HPH_Appconfig.setContentDescription(holder.tv_drop_off_coparn, "tv_coparn");
                    HPH_Appconfig.setContentDescription(holder.tv_drop_off_owner, "tv_owner");
                    HPH_Appconfig.setContentDescription(holder.tv_drop_off_location, "tv_location");

                    break;
                case type_pc:

                    convertView = inflater.inflate(R.layout.hph_cms_pc_layout, null);

                    holder.tv_pickup_container = (TextView) convertView.findViewById(R.id.pickup_container_tx);
                    holder.tv_pickup_iso_code = (TextView) convertView.findViewById(R.id.pickup_iso_code_tx);
                    holder.tv_pickup_seal = (TextView) convertView.findViewById(R.id.pickup_seal_tx);
                    holder.tv_pickup_position = (TextView) convertView.findViewById(R.id.pickup_position_tx);
                    holder.tv_pickup_copino = (TextView) convertView.findViewById(R.id.pickup_copino_tx);
                    holder.tv_pickup_coparn_title = (TextView) convertView.findViewById(R.id.pickup_coparn_title);
                    holder.tv_pickup_coparn = (TextView) convertView.findViewById(R.id.pickup_coparn_tx);
                    holder.tv_pickup_owner = (TextView) convertView.findViewById(R.id.pickup_owner_tx);
                    holder.tv_pickup_location = (TextView) convertView.findViewById(R.id.pickup_location_tx);
                    holder.rl_pc_title_row = (RelativeLayout) convertView.findViewById(R.id.cms_pc_title_row);
                    holder.im_pc_expand = (ImageView) convertView.findViewById(R.id.im_pc_expand);
                    holder.ll_pc_detail = (LinearLayout) convertView.findViewById(R.id.pc_detail);
                    holder.tv_pc_title = (TextView) convertView.findViewById(R.id.cms_pickup_title);
                    holder.ll_pc_coparn_row = (LinearLayout) convertView.findViewById(R.id.cms_pickup_coparn_row);
                    holder.ll_pc_copino_row = (LinearLayout) convertView.findViewById(R.id.cms_pickup_copino_row);

                    HPH_Appconfig.setContentDescription(holder.tv_pickup_container, "tv_container_id");
                    HPH_Appconfig.setContentDescription(holder.tv_pickup_iso_code, "tv_iso_code");
                    HPH_Appconfig.setContentDescription(holder.tv_pickup_seal, "tv_seal");
                    HPH_Appconfig.setContentDescription(holder.tv_pickup_position, "tv_position");
                    HPH_Appconfig.setContentDescription(holder.tv_pickup_copino, "tv_copino");
                    HPH_Appconfig.setContentDescription(holder.tv_pickup_coparn, "tv_coparn");
                    HPH_Appconfig.setContentDescription(holder.tv_pickup_owner, "tv_owner");
                    HPH_Appconfig.setContentDescription(holder.tv_pickup_location, "tv_location");

                    break;
                // Drop-off and pickup RTGC rows share one layout; binding later toggles rl_ground
                // and rl_pick_up by type.
                case type_rtgc_dc:
                case type_rtgc_pc:

                    convertView = inflater.inflate(R.layout.hph_cms_gc_layout, null);

                    holder.cms_main = (LinearLayout) convertView.findViewById(R.id.cms_main);

                    holder.cms_title_row = (RelativeLayout) convertView.findViewById(R.id.cms_title_row);
                    holder.container_no = (TextView) convertView.findViewById(R.id.container_no);
                    holder.rl_ground = (RelativeLayout) convertView.findViewById(R.id.rl_ground);
                    holder.rl_pick_up = (RelativeLayout) convertView.findViewById(R.id.rl_pick_up);

                    holder.block_id = (TextView) convertView.findViewById(R.id.block_id);

                    holder.fl_detail = (FrameLayout) convertView.findViewById(R.id.fl_detail);
                    holder.iv_detail = (ImageView) convertView.findViewById(R.id.iv_detail);
                    holder.iv_complete = (ImageView) convertView.findViewById(R.id.iv_complete);

                    holder.ll_detail = (LinearLayout) convertView.findViewById(R.id.ll_detail);

                    holder.top_line_ground = convertView.findViewById(R.id.top_line_ground);
                    holder.top_line_pickup = convertView.findViewById(R.id.top_line_pickup);

                    holder.rl_warning_manual = (RelativeLayout) convertView.findViewById(R.id.rl_warning_manual);
                    holder.rl_warning_remote_manual = (RelativeLayout) convertView.findViewById(R.id.rl_warning_remote_manual);

                    holder.ll_item = (LinearLayout) convertView.findViewById(R.id.ll_item);

                    holder.include_runway = convertView.findViewById(R.id.include_runway);
                    holder.rtgc_run_r = convertView.findViewById(R.id.rtgc_run_r);
                    holder.rtgc_run_l = convertView.findViewById(R.id.rtgc_run_l);
                    // Both runway variants start hidden; each bind shows the one matching the
                    // runway indicator.
                    holder.rtgc_run_r.setVisibility(View.GONE);
                    holder.rtgc_run_l.setVisibility(View.GONE);

                    break;
                case type_rtgc_info:

                    convertView = inflater.inflate(R.layout.hph_cms_rtgc_lastitem, null);

                    //隐藏原先的cms_head_scope
                    RelativeLayout cms_head_scope = convertView.findViewById(R.id.cms_head_scope);
                    cms_head_scope.setVisibility(View.GONE);

                    holder.driver_title = convertView.findViewById(R.id.driver_title);
                    holder.tv_driver = convertView.findViewById(R.id.driver_tx);
                    holder.company_title = convertView.findViewById(R.id.company_title);
                    holder.tv_company = convertView.findViewById(R.id.company_tx);
                    holder.licence_plate_title = convertView.findViewById(R.id.licence_plate_title);
                    holder.tv_licence_plate = convertView.findViewById(R.id.licence_plate_tx);

                    holder.tv_licence_plate_head = (TextView) convertView.findViewById(R.id.cms_head_licence_plate);
                    holder.tv_proceed_location_head = (TextView) convertView.findViewById(R.id.cms_head_block);

                    holder.pin_title = (TextView) convertView.findViewById(R.id.pin_title);
                    holder.tv_pin = (TextView) convertView.findViewById(R.id.pin_tx);

                    break;
                case type_empty:

                    convertView = inflater.inflate(R.layout.hph_cms_lastitem, null);

                    holder.tv_instruction = (TextView) convertView.findViewById(R.id.pickup_instruction_title);
                    holder.tv_senddatetime = (TextView) convertView.findViewById(R.id.cms_pickup_send_datetime);

                    break;
            }

            // The tag stores the holder so the recycled path above can recover it.
            convertView.setTag(holder);
        }

        // Binding runs on every call, for new and recycled views alike.
        switch(type) {
            case type_info:
                try {
                    // Null fields become empty strings, so a recycled view does not keep text from
                    // the previous row when a value is missing.
                    String _driver = (listDataList.get(position).getDriver()==null?"":listDataList.get(position).getDriver());
                    String _company = (listDataList.get(position).getCompany()==null?"":listDataList.get(position).getCompany());
                    String _licence_plate = (listDataList.get(position).getLicensePlate()==null?"":listDataList.get(position).getLicensePlate());
                    String _proceed_location = (listDataList.get(position).getProceedLocation()==null?"":listDataList.get(position).getProceedLocation());
                    String pin = (listDataList.get(position).getPin()==null?"":listDataList.get(position).getPin());

                    holder.tv_driver.setText(_driver);
                    holder.tv_company.setText(_company);
                    holder.tv_licence_plate.setText(_licence_plate);
                    holder.tv_licence_plate_head.setText(_licence_plate);
                    holder.tv_proceed_location_head.setText(_proceed_location);
                    holder.tv_pin.setText(pin);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case type_dc:

                try {
                    // A null Dc makes the first getter throw; the catch then leaves the recycled
                    // view showing its previous row's texts.
                    Dc dc = listDataList.get(position).getDc();
                    int counter = listDataList.get(position).getCounter();

                    String _drop_off_container_id = (dc.getContainerId()==null?"":dc.getContainerId());
                    String _drop_off_iso_code = (dc.getIsoCode()==null?"":dc.getIsoCode());
                    String _drop_off_seal = (dc.getSeal()==null?"":dc.getSeal());
                    String _drop_off_position = (dc.getPosition()==null?"":dc.getPosition());
                    String _drop_off_owner = (dc.getOwner()==null?"":dc.getOwner());
                    String _drop_off_location = (dc.getLocation()==null?"":dc.getLocation());
                    String _drop_off_copino = (dc.getCopino()==null?"":dc.getCopino());
                    String _drop_off_coparn = (dc.getCoparn()==null?"":dc.getCoparn());
                    String _drop_off_coreor = (dc.getCoreor()==null?"":dc.getCoreor());

                    // Content description built from the container and ISO code, e.g. container
                    // "ABCU1234567" and ISO "22G1" give "gis_c;dropoff;ABCU1234567;22G1".
                    String cd_dropoff = String.format("gis_c;%s;%s;%s", "dropoff", _drop_off_container_id, _drop_off_iso_code);
                    HPH_Appconfig.setContentDescription(convertView, cd_dropoff);

                    holder.tv_drop_off_container.setText(_drop_off_container_id);
                    holder.tv_drop_off_iso_code.setText(_drop_off_iso_code);
                    holder.tv_drop_off_seal.setText(_drop_off_seal);
                    holder.tv_drop_off_position.setText(_drop_off_position);
                    holder.tv_drop_off_owner.setText(_drop_off_owner);
                    holder.tv_drop_off_location.setText(_drop_off_location);

                    // Slash-separated references are shown one per line, e.g. "X1/X2" becomes "X1"
                    // and "X2" on two lines.
                    _drop_off_copino = _drop_off_copino.replace("/", "\n");
                    holder.tv_drop_off_copino.setText(_drop_off_copino);
                    // The coparn text is cleared, then filled from coreor, then overwritten by
                    // coparn, so coparn wins when both are present and the view stays empty when
                    // neither is.
                    holder.tv_drop_off_coparn.setText("");
                    if( !_drop_off_coreor.equals("") ) {
                        _drop_off_coreor = _drop_off_coreor.replace("/", "\n");
                        holder.tv_drop_off_coparn.setText(_drop_off_coreor);
                    }
                    if( !_drop_off_coparn.equals("") ) {
                        _drop_off_coparn = _drop_off_coparn.replace("/", "\n");
                        holder.tv_drop_off_coparn.setText(_drop_off_coparn);
                    }
                    // Drop-off rows title this field with cms_coparn; pickup rows use cms_coreor.
                    holder.tv_drop_off_coparn_title.setText(activity.getResources().getString(R.string.cms_coparn));

                    // Row visibility follows the display preference read in the constructor; see
                    // handleHideShowFlag.
                    handleHideShowFlag(fld_copino, holder.ll_dc_copino_row, _drop_off_copino);

                    handleHideShowFlag(fld_coparn, holder.ll_dc_coparn_row, _drop_off_coparn);

                    // A new listener per bind captures this position and holder, so a recycled
                    // view clicks on behalf of the row it now shows.
                    holder.rl_dc_title_row.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.d(TAG,"rl_dc_title_row : onclick() : isExpand[position] = " + isExpand[position]);
                            // Expanding makes the detail visible first and measures it with
                            // getDetailViewHeight, which leaves out hidden rows; collapsing uses
                            // the full listview_item_expand_pc_dc height instead.
                            if (!isExpand[position]) {
                                HPH_Appconfig.setga(HPH_Appconfig.ga_cms, HPH_Appconfig.ga_action_touch, "Expand Drop-off container");

                                holder.im_dc_expand.setImageResource(R.drawable.ubi_image_buttun_up);
                                holder.ll_dc_detail.setVisibility(View.VISIBLE);
                                isExpand[position] = true;

                                int height = getDetailViewHeight(holder.ll_dc_detail);
                                expandListItemAnim(activity, listView, v, position, height);
                            }
                            else {
                                HPH_Appconfig.setga(HPH_Appconfig.ga_cms, HPH_Appconfig.ga_action_touch, "Collapse Drop-off container");
                                holder.im_dc_expand.setImageResource(R.drawable.ubi_image_button_down);
                                isExpand[position] = false;

                                int height = (int) activity.getResources().getDimension(R.dimen.listview_item_expand_pc_dc);
                                collapseListItemAnim(activity, position, height);
                            }
                        }
                    });

                    Log.d(TAG, "expand_item : position = " + position);
                    Log.d(TAG, "expand_item : expandPosition1 = " + expandPosition);
                    // Pending request from clickItem: performClick runs the listener above at
                    // once, toggling isExpand, and the request is cleared so the next rebind does
                    // not toggle it again. Because it toggles, collapseItem can use the same path.
                    if (expandPosition != -1 && expandPosition == position) {
                        holder.rl_dc_title_row.performClick();
                        expandPosition = -1;
                    }

                    // Arrow and visibility are reapplied from isExpand because the recycled view
                    // may come from a row in the other state; the expanded case is forced here
                    // before the base class continueExpandListItem gets the detail view.
                    holder.im_dc_expand.setImageResource(isExpand[position] ? R.drawable.ubi_image_buttun_up : R.drawable.ubi_image_button_down);
                    if (isExpand[position]) {
                        holder.ll_dc_detail.setVisibility(View.VISIBLE);
                    }
                    super.continueExpandListItem(holder.ll_dc_detail,position);

                    // Title is the cms_drop_off_containers string, a space and the row's counter,
                    // e.g. counter 3 ends the title with " 3".
                    holder.tv_dc_title.setText(activity.getResources().getString(R.string.cms_drop_off_containers) + " " + counter);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case type_pc:

                try {
                    // Same binding as the drop-off branch, read from the Pc side of the row.
                    Pc pc = listDataList.get(position).getPc();
                    int counter = listDataList.get(position).getCounter();

                    String _pickup_container_id = (pc.getContainerId()==null?"":pc.getContainerId());
                    String _pickup_iso_code = (pc.getIsoCode()==null?"":pc.getIsoCode());
                    String _pickup_seal = (pc.getSeal()==null?"":pc.getSeal());
                    String _pickup_position = (pc.getPosition()==null?"":pc.getPosition());
                    String _pickup_owner = (pc.getOwner()==null?"":pc.getOwner());
                    String _pickup_location = (pc.getLocation()==null?"":pc.getLocation());
                    String _pickup_copino = (pc.getCopino()==null?"":pc.getCopino());
                    String _pickup_coparn = (pc.getCoparn()==null?"":pc.getCoparn());
                    String _pickup_coreor = (pc.getCoreor()==null?"":pc.getCoreor());

                    String cd_pickup = String.format("gis_c;%s;%s;%s", "pickup", _pickup_container_id, _pickup_iso_code);
                    HPH_Appconfig.setContentDescription(convertView, cd_pickup);

                    holder.tv_pickup_container.setText(_pickup_container_id);
                    holder.tv_pickup_iso_code.setText(_pickup_iso_code);
                    holder.tv_pickup_seal.setText(_pickup_seal);
                    holder.tv_pickup_position.setText(_pickup_position);
                    holder.tv_pickup_owner.setText(_pickup_owner);
                    holder.tv_pickup_location.setText(_pickup_location);

                    _pickup_copino = _pickup_copino.replace("/", "\n");
                    holder.tv_pickup_copino.setText(_pickup_copino);
                    holder.tv_pickup_coparn.setText("");
                    if( !_pickup_coreor.equals("") ) {
                        _pickup_coreor = _pickup_coreor.replace("/", "\n");
                        holder.tv_pickup_coparn.setText(_pickup_coreor);
                    }
                    if( !_pickup_coparn.equals("") ) {
                        _pickup_coparn = _pickup_coparn.replace("/", "\n");
                        holder.tv_pickup_coparn.setText(_pickup_coparn);
                    }
                    holder.tv_pickup_coparn_title.setText(activity.getResources().getString(R.string.cms_coreor));

                    handleHideShowFlag(fld_copino, holder.ll_pc_copino_row, _pickup_copino);
                    handleHideShowFlag(fld_coparn, holder.ll_pc_coparn_row, _pickup_coparn);

                    holder.rl_pc_title_row.setOnClickListener(new View.OnClickListener() {


                        @Override
                        public void onClick(View v) {


                            Log.d(TAG,"rl_dc_title_row : onclick() : isExpand[position] = " + isExpand[position]);

                            // Unlike drop-off rows, the height is measured before toggling and the
                            // same value serves both expand and collapse.
                            int height = getDetailViewHeight(holder.ll_pc_detail);

                            if (!isExpand[position]) {
                                HPH_Appconfig.setga(HPH_Appconfig.ga_cms, HPH_Appconfig.ga_action_touch, "Expand Pickup container");

                                holder.im_pc_expand.setImageResource(R.drawable.ubi_image_buttun_up);
                                holder.ll_pc_detail.setVisibility(View.VISIBLE);
                                isExpand[position] = true;

                                expandListItemAnim(activity, listView, v, position, height);
                            }
                            else {
                                HPH_Appconfig.setga(HPH_Appconfig.ga_cms, HPH_Appconfig.ga_action_touch, "Collapse Pickup container");
                                holder.im_pc_expand.setImageResource(R.drawable.ubi_image_button_down);
                                isExpand[position] = false;

                                collapseListItemAnim(activity, position, height);
                            }
                        }
                    });

                    Log.d(TAG, "expand_item : position = " + position);
                    Log.d(TAG, "expand_item : expandPosition2 = " + expandPosition);
                    // Same pending-click handling as the drop-off branch.
                    if (expandPosition != -1 && expandPosition == position) {
                        holder.rl_pc_title_row.performClick();
                        expandPosition = -1;
                    }

                    holder.im_pc_expand.setImageResource(isExpand[position] ? R.drawable.ubi_image_buttun_up : R.drawable.ubi_image_button_down);
                    if (isExpand[position]) {
                        holder.ll_pc_detail.setVisibility(View.VISIBLE);
                    }
                    super.continueExpandListItem(holder.ll_pc_detail,position);

                    holder.tv_pc_title.setText(activity.getResources().getString(R.string.cms_pickup_containers) + " " + counter);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case type_rtgc_dc:
            case type_rtgc_pc:
                String t_tag = "[position=" +position + "][type=" + type + "] : ";
                Log.d(TAG, t_tag + "start");

                // type_rtgc_dc rows are the ground (drop-off) case; type_rtgc_pc rows are the
                // pickup case.
                boolean isGround = type == type_rtgc_dc;

                int json_index = 0; //keep original "position" for normal usage
                if( type==type_rtgc_dc ) json_index = position - dcLength;
                else json_index = position - dcLength - pcLength; //RTGC_PC

                // For type_rtgc_dc this gives position − dcLength − pcLength, for type_rtgc_pc
                // position − dcLength − pcLength − gcLength; e.g. position 5 with dcLength 1,
                // pcLength 2 and gcLength 1 gives 2 for a drop-off row and 1 for a pickup row.
                json_index = json_index - (type==type_rtgc_dc ? pcLength : gcLength);
                Log.d(TAG, t_tag + "json_index = " + json_index);

                // Every field starts as "" and each getter below is null-coalesced, so the later
                // != null checks on these locals are always true; emptiness is what decides each
                // case.
                String _container_id = "";
                String _rtgc_job_complete = "";
                String _location = "";
                String _rtgc_mode = "";
                String _runway_indicator = "";
                String _rtgc_moving_action = "";
                String _rtgc_moving_mode = "";
                String _rtgc_from_location = "";
                String _rtgc_to_location = "";
                String _rtgc_location = "";
                String _container_on_tractor_position = "";
                String _container_size = "";

                if( type==type_rtgc_dc ) { // Ground
                    // Ground rows read the Dc side of the row and pickup rows the Pc side; both
                    // carry the same RTGC fields.
                    Dc dc = listDataList.get(position).getDc();

                    _location = (dc.getLocation()==null?"":dc.getLocation());
                    _container_id = (dc.getContainerId()==null?"":dc.getContainerId());
                    _rtgc_job_complete = (dc.getRtgcJobComplete()==null?"":dc.getRtgcJobComplete());
                    _rtgc_mode = (dc.getRtgcMode()==null?"":dc.getRtgcMode());
                    _runway_indicator = (dc.getRunwayIndicator()==null?"":dc.getRunwayIndicator());
                    _rtgc_moving_action = (dc.getRtgcMovingAction()==null?"":dc.getRtgcMovingAction());
                    _rtgc_moving_mode = (dc.getRtgcMovingMode()==null?"":dc.getRtgcMovingMode());
                    _rtgc_from_location = (dc.getRtgcFromLocation()==null?"":dc.getRtgcFromLocation());
                    _rtgc_to_location = (dc.getRtgcToLocation()==null?"":dc.getRtgcToLocation());
                    _rtgc_location = (dc.getRtgcLocation()==null?"":dc.getRtgcLocation());
                    _container_on_tractor_position = (dc.getContainerOnTractorPosition()==null?"":dc.getContainerOnTractorPosition());
                    _container_size = (dc.getContainerSize()==null?"":dc.getContainerSize());
                }
                else if( type==type_rtgc_pc ) { // Pickup
                    Pc pc = listDataList.get(position).getPc();

                    _location = (pc.getLocation()==null?"":pc.getLocation());
                    _container_id = (pc.getContainerId()==null?"":pc.getContainerId());
                    _rtgc_job_complete = (pc.getRtgcJobComplete()==null?"":pc.getRtgcJobComplete());
                    _rtgc_mode = (pc.getRtgcMode()==null?"":pc.getRtgcMode());
                    _runway_indicator = (pc.getRunwayIndicator()==null?"":pc.getRunwayIndicator());
                    _rtgc_moving_action = (pc.getRtgcMovingAction()==null?"":pc.getRtgcMovingAction());
                    _rtgc_moving_mode = (pc.getRtgcMovingMode()==null?"":pc.getRtgcMovingMode());
                    _rtgc_from_location = (pc.getRtgcFromLocation()==null?"":pc.getRtgcFromLocation());
                    _rtgc_to_location = (pc.getRtgcToLocation()==null?"":pc.getRtgcToLocation());
                    _rtgc_location = (pc.getRtgcLocation()==null?"":pc.getRtgcLocation());
                    _container_on_tractor_position = (pc.getContainerOnTractorPosition()==null?"":pc.getContainerOnTractorPosition());
                    _container_size = (pc.getContainerSize()==null?"":pc.getContainerSize());
                }

                Log.d(TAG, t_tag + "location = " + _location);
                Log.d(TAG, t_tag + "container_id = " + _container_id);
                Log.d(TAG, t_tag + "rtgc_job_complete = " + _rtgc_job_complete);
                Log.d(TAG, t_tag + "rtgc_mode = " + _rtgc_mode);
                Log.d(TAG, t_tag + "runway_indicator = " + _runway_indicator);
                Log.d(TAG, t_tag + "rtgc_moving_action = " + _rtgc_moving_action);
                Log.d(TAG, t_tag + "rtgc_moving_mode = " + _rtgc_moving_mode);
                Log.d(TAG, t_tag + "rtgc_from_location = " + _rtgc_from_location);
                Log.d(TAG, t_tag + "rtgc_to_location = " + _rtgc_to_location);
                Log.d(TAG, t_tag + "rtgc_location = " + _rtgc_location);
                Log.d(TAG, t_tag + "container_on_tractor_position = " + _container_on_tractor_position);
                Log.d(TAG, t_tag + "container_size = " + _container_size);

                //reset view
                holder.rtgc_run_r.setVisibility(View.GONE);
                holder.rtgc_run_l.setVisibility(View.GONE);

                //view
                View rtgc_run = (_runway_indicator!=null && _runway_indicator.equals("R") ?
                        holder.rtgc_run_r : holder.rtgc_run_l);
                rtgc_run.setVisibility(View.VISIBLE);

                // The lookups below search inside the chosen runway view, so identical ids in the
                // hidden variant are not touched.
                View include_rtgc_move = rtgc_run.findViewById(R.id.include_rtgc_move);

                ImageView iv_rtgc_1 = rtgc_run.findViewById(R.id.iv_rtgc_1);
                ImageView iv_rtgc_2 = rtgc_run.findViewById(R.id.iv_rtgc_2);

                final boolean isMovingDown;
                // block moving direction: "D" keeps the arrows turned, "A" moves down
                {
                    // A mode other than "A" or "D" leaves isMovingDown false and the arrows at
                    // whatever rotation the recycled view had.
                    boolean movingDown = false;
                    if (_rtgc_moving_mode != null) {
                        if( _rtgc_moving_mode.equals("D") ) {
                            movingDown = false;
                            iv_rtgc_1.setRotation(180);
                            iv_rtgc_2.setRotation(180);
                        }
                        else if( _rtgc_moving_mode.equals("A") ) {
                            movingDown = true;
                            iv_rtgc_1.setRotation(0);
                            iv_rtgc_2.setRotation(0);
                        }
                    }
                    isMovingDown = movingDown;
                }


                // Final aliases so the animation listeners below can reach the arrow views.
                final ImageView iv_rtgc_1_copy = iv_rtgc_1;
                final ImageView iv_rtgc_2_copy = iv_rtgc_2;

                // block: fl_rtgc
                final FrameLayout fl_rtgc = rtgc_run.findViewById(R.id.fl_rtgc);

                // block-up: include_rtgc_limit
                final View include_rtgc_limit = rtgc_run.findViewById(R.id.include_rtgc_limit);
                final FrameLayout fl_rtgc_limit_id = rtgc_run.findViewById(R.id.fl_rtgc_limit_id);

                final View red_line_top = rtgc_run.findViewById(R.id.red_line_top);
                final View red_line_bot = rtgc_run.findViewById(R.id.red_line_bottom);

                final TextView tv_location_to = rtgc_run.findViewById(R.id.tv_location_to);
                final TextView tv_location_from = rtgc_run.findViewById(R.id.tv_location_from);

                final TextView map_top = rtgc_run.findViewById(R.id.map_top);
                final TextView map_bot = rtgc_run.findViewById(R.id.map_bot);

                View v_block_line_top = rtgc_run.findViewById(R.id.v_block_line_top);
                View v_block_line_bottom = rtgc_run.findViewById(R.id.v_block_line_bottom);

                final TextView expand_block_id = rtgc_run.findViewById(R.id.expand_block_id);
                final TextView expand_block_id_bg = rtgc_run.findViewById(R.id.expand_block_id_bg);

                final RelativeLayout rl_run = rtgc_run.findViewById(R.id.rl_run);

                //block-mid: include_rtgc_block
                final View include_rtgc_block = rtgc_run.findViewById(R.id.include_rtgc_block);
                final ImageView iv_truck = rtgc_run.findViewById(R.id.iv_truck);
                final ImageView iv_truck_20 = rtgc_run.findViewById(R.id.iv_truck_20);
                final ImageView iv_truck_40 = rtgc_run.findViewById(R.id.iv_truck_40);

                final ImageView iv_run = rtgc_run.findViewById(R.id.iv_run);

                // Colours are reapplied on each bind because a recycled view may still carry the
                // other mode. The red lines are recoloured just while the job is incomplete and
                // the RTGC is moving, as isRtgcMovig2 decides.
                setLayoutDayMode(holder.cms_title_row);
                setLayoutDayMode(holder.ll_detail);
                if(!isRtgcJobCompleted(_rtgc_job_complete) && isRtgcMovig2(_rtgc_moving_action, _rtgc_moving_mode)) {
                    setRtgcRedLineViewDayMode(red_line_top);
                    setRtgcRedLineViewDayMode(red_line_bot);

                }
                setRtgcRedLineTextDayMode(tv_location_to);
                setRtgcRedLineTextDayMode(tv_location_from);
                setTextDayMode(holder.container_no);
                setBlockTextDayMode(holder.block_id);
                setBlockLineViewDayMode(v_block_line_top);
                setBlockLineViewDayMode(v_block_line_bottom);
                setDetailDayMode(holder.iv_detail);
                setJobCompleteDayMode(holder.iv_complete);
                setViewDayMode2(map_top);
                setViewDayMode2(map_bot);
                setRtgcDayMode(iv_rtgc_1);
                setRtgcDayMode(iv_rtgc_2);
                setRunDayMode(iv_run);
                setLayoutDayMode(holder.rl_warning_manual, R.color.green_rtgc, R.color.green_rtgc_night);
                setLayoutDayMode(holder.rl_warning_remote_manual, R.color.green_rtgc, R.color.green_rtgc_night);



                // The header shows the container id, with the RTGC location as the block id.
                holder.container_no.setText(_container_id);
                holder.block_id.setText(_rtgc_location);

                if (isGround) {
                    holder.rl_ground.setVisibility(View.VISIBLE);
                    holder.rl_pick_up.setVisibility(View.GONE);
                }
                else {
                    holder.rl_ground.setVisibility(View.GONE);
                    holder.rl_pick_up.setVisibility(View.VISIBLE);
                }

                expand_block_id.setText(TextUtils.isEmpty(_rtgc_location) ? "" : _rtgc_location);

                // Mode "A" writes the from-location to tv_location_from and the to-location to
                // tv_location_to; "D" swaps them; any other mode clears both labels. E.g. mode
                // "D", from "B1-03", to "B1-07" puts "B1-07" in tv_location_from and "B1-03" in
                // tv_location_to.
                if( _rtgc_moving_mode!=null && _rtgc_moving_mode.equals("A") ) {
                    tv_location_from.setText(TextUtils.isEmpty(_rtgc_from_location) ? "" : _rtgc_from_location);
                    tv_location_to.setText(TextUtils.isEmpty(_rtgc_to_location) ? "" : _rtgc_to_location);

                    tv_location_from.setTypeface(null, Typeface.BOLD);
                    tv_location_to.setTypeface(null, Typeface.BOLD);
                }
                else if( _rtgc_moving_mode!=null && _rtgc_moving_mode.equals("D")) {
                    tv_location_from.setText(TextUtils.isEmpty(_rtgc_to_location) ? "" : _rtgc_to_location);
                    tv_location_to.setText(TextUtils.isEmpty(_rtgc_from_location) ? "" : _rtgc_from_location);

                    tv_location_from.setTypeface(null, Typeface.BOLD);
                    tv_location_to.setTypeface(null, Typeface.BOLD);
                }
                else {
                    tv_location_from.setText("");
                    tv_location_to.setText("");
                }

                // The stack rule below is applied just when all four values are non-empty.
                boolean i_rtgc_location = _rtgc_location!=null && !_rtgc_location.isEmpty();
                boolean i_rtgc_from_location = _rtgc_from_location!=null && !_rtgc_from_location.isEmpty();
                boolean i_rtgc_to_location = _rtgc_to_location!=null && !_rtgc_to_location.isEmpty();
                boolean i_rtgc_moving_mode = _rtgc_moving_mode!=null && !_rtgc_moving_mode.isEmpty();

                //批改上下map文字的內規則
                if(i_rtgc_location && i_rtgc_from_location && i_rtgc_to_location && i_rtgc_moving_mode) {
                    // Front and back codes rewrite the label that overlap leaves visible, since
                    // overlap hides the other one through hiddenFromToLoc_stackNo; setTop, setBot
                    // and -1 keep the labels set above. E.g. mode "A", location "B1-05", from
                    // "B1-02", to "B1-03": both stacks are below 5, the code is movingDown_front
                    // and tv_location_from shows "B1-03".
                    int stackNo = getStackNoMode(t_tag, _rtgc_moving_mode, _rtgc_location, _rtgc_from_location, _rtgc_to_location);
                    if (stackNo == movingUp_front) {
                        tv_location_from.setText(!TextUtils.isEmpty(_rtgc_from_location) ? _rtgc_from_location : "");
                    }
                    else if (stackNo == movingUp_back) {
                        tv_location_to.setText(!TextUtils.isEmpty(_rtgc_to_location) ? _rtgc_to_location : "");
                    }
                    else if (stackNo == movingDown_front) {
                        tv_location_from.setText(!TextUtils.isEmpty(_rtgc_to_location) ? _rtgc_to_location : "");
                    }
                    else if (stackNo == movingDown_back) {
                        tv_location_to.setText(!TextUtils.isEmpty(_rtgc_from_location) ? _rtgc_from_location : "");
                    }
                }


                try {
                    // the truck is empty after a drop-off is completed, or before a pickup is completed
                    boolean isTruckEmpty;
                    if( isGround ) {
                        isTruckEmpty = isRtgcJobCompleted(_rtgc_job_complete);
                    }
                    else {
                        isTruckEmpty = !isRtgcJobCompleted(_rtgc_job_complete);
                    }

                    String containerSize = _container_size;
                    String containerOnTractorPosition = _container_on_tractor_position;

                    // set tractor alignment
                    int _containerSize = Integer.parseInt(containerSize);

                    // Reaching here means the container size parsed as an integer; an empty or
                    // non-numeric size throws just above and the catch at the end of this block
                    // hides the truck. The small height is the default and is replaced by the long
                    // one in the 40-foot and F/A branches.
                    float tractor_height = activity.getResources().getDimension(R.dimen.rtgc_small_tractor_height); // init small
                    float tractor_height_long = activity.getResources().getDimension(R.dimen.rtgc_long_tractor_height);

                    float margin_dot;
                    float block_height;
                    float margin_extra = 0;

                    // A size of 40 or more uses the long tractor whatever the on-tractor position:
                    // with a long height of 90 px, margin_dot is 90/3 − 20 = 10 and block_height
                    // is 60.
                    if( _containerSize>=40 ) {
                        Log.d(TAG, t_tag + "tractor_loaction : long tractor : Whole");
                        iv_truck.getLayoutParams().height = (int) tractor_height_long;

                        margin_dot = tractor_height_long/3 - 20;
                        block_height = tractor_height_long/3 * 2;
                        include_rtgc_block.getLayoutParams().height = (int) block_height;

                        if( !isTruckEmpty ) {
                            setTruck40FtFillDayNightMode(iv_truck);
                        }
                        else {
                            setTruck40FtEmptyDayNightMode(iv_truck);
                        }
                        tractor_height = tractor_height_long;
                    }
                    else if( containerOnTractorPosition.isEmpty() ) {
                        Log.d(TAG, t_tag + "tractor_loaction : small tractor");
                        iv_truck.getLayoutParams().height = (int) tractor_height;

                        margin_dot = tractor_height/2;
                        include_rtgc_block.getLayoutParams().height = (int) margin_dot;

                        if( isTruckEmpty ) {
                            setTruck20FtEmptyDayNightMode(iv_truck);
                        }
                        else {
                            setTruck20FtFillDayNightMode(iv_truck);
                        }
                        margin_extra = -15;
                        block_height = margin_dot;
                    }
                    else if (containerOnTractorPosition.equals("F")) {
                        Log.d(TAG, t_tag + "tractor_loaction : long tractor : F");
                        iv_truck.getLayoutParams().height = (int) tractor_height_long;

                        block_height = tractor_height_long / 3;
                        margin_dot = block_height - 20;
                        include_rtgc_block.getLayoutParams().height = (int) block_height;

                        int sortNum = cms.getLongTractorSortNumByPos(position);
                        Log.d(TAG, t_tag + "tractor_loaction : long tractor : F : sortNum = " + sortNum);
                        if( isTruckEmpty ) {
                            if( sortNum == 1 ) {
                                setTruck40FtEmptyDayNightMode(iv_truck);
                            }
                            else if( sortNum == 2 ) {
                                setTruck40FtEmptyInactiveDayNightMode(iv_truck);
                            }
                        }
                        else {
                            if( sortNum == 1 ) {
                                setTruck40FtFillStripDayNightMode(iv_truck);
                            }
                            else if( sortNum == 2 ) {
                                setTruck40FtFillEmptyDayNightMode(iv_truck);
                            }
                        }
                        tractor_height = tractor_height_long;
                    }
                    else if (containerOnTractorPosition.equals("A")) {
                        Log.d(TAG, t_tag + "tractor_loaction : long tractor : A");
                        iv_truck.getLayoutParams().height = (int) tractor_height_long;

                        block_height = tractor_height_long / 3;
                        margin_dot = block_height - 20;
                        margin_extra = 10 + block_height;
                        include_rtgc_block.getLayoutParams().height = (int) block_height;

                        int sortNum = cms.getLongTractorSortNumByPos(position);
                        Log.d(TAG, t_tag + "tractor_loaction : long tractor : A : sortNum = " + sortNum);
                        if( isTruckEmpty ) {
                            if( sortNum == 1 ) {
                                setTruck40FtEmptyDayNightMode(iv_truck);
                            }
                            else if( sortNum == 2 ) {
                                setTruck40FtInactiveEmptyDayNightMode(iv_truck);
                            }
                        }
                        else {
                            if( sortNum == 1 ) {
                                setTruck40FtStripFillDayNightMode(iv_truck);
                            }
                            else if( sortNum == 2 ) {
                                setTruck40FtEmptyFillDayNightMode(iv_truck);
                            }
                        }
                        tractor_height = tractor_height_long;
                    }
                    else {
                        tractor_height = 0;
                        margin_dot = 0;
                        block_height = 0;
                    }

                    // Sets the tractor height from tractor_height and keeps the same value as
                    // height_box for centring.
                    int height_box = iv_truck.getLayoutParams().height = (int) tractor_height;

                    //設定block起始高度
                    include_rtgc_block.getLayoutParams().height = (int) block_height;

                    //set top margin
                    int heightWindow = (int) activity.getResources().getDimension(R.dimen.rtgc_main_height);
                    // The tractor is centred in the window and the block placed relative to it:
                    // heightWindow 200 and height_box 90 give margin_top 55; for position "A" with
                    // margin_dot 10 and margin_extra 40 the block's top margin is 10 + 55 + 40 =
                    // 105. Each float is truncated to int separately.
                    int margin_top = (heightWindow-height_box)/2;
                    int margin = (int) margin_dot + margin_top + (int) margin_extra;

                    Log.d(TAG, t_tag + "tractor_loaction" + " : blockTopMargin = " + margin);
                    // When either value is not positive, the top margin stays as the recycled view
                    // had it.
                    if(heightWindow > 0 && margin_top > 0) {
                        Log.d(TAG, t_tag + "tractor_loaction" + " : set");
                        ((ViewGroup.MarginLayoutParams) include_rtgc_block.getLayoutParams()).topMargin = margin;
                    }

                    // Layout params were changed in place, so both views need a new layout pass.
                    iv_truck.requestLayout();
                    include_rtgc_block.requestLayout();

                    // The tractor shows at cms's chosen position and is hidden on incomplete rows
                    // elsewhere; a completed row at another position keeps its current visibility.
                    int postionToShowTractor = cms.getPostionToShowTractor();
                    if(position==postionToShowTractor) {
                        iv_truck.setVisibility(View.VISIBLE);
                    }
                    else if(!cms.isJobCompletedByPos(position)) {
                        iv_truck.setVisibility(View.GONE);
                    }

                } catch (Exception e) {
                    // Any failure above, such as an unparsable container size, hides the tractor.
                    Log.d(TAG, t_tag + "tractor_loaction : Exception = " + e.getMessage());
                    iv_truck.setVisibility(View.GONE);
                }

                // The info button opens the detail page for this row.
                holder.fl_detail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HPH_Appconfig.setga(HPH_Appconfig.ga_cms, HPH_Appconfig.ga_action_touch, "Container Detail");
                        goToDetailPage(position);
                    }
                });

                // Queues a pass that cancels the moving animators of rows that have scrolled out
                // of view; see clearRtgcMovingAnimation.
                clearRtgcMovingAnimation((ListView) parent);

                // Modes: null or "" is manual, "2" remote manual, "1" automated; any other value
                // matches none, so no warning applies. Manual and remote manual cannot both be
                // true.
                boolean rtgcManualMode = isRtgcManualMode(_rtgc_mode);
                boolean rtgcRemoteManualMode = isRtgcRemoteManualMode(_rtgc_mode);
                boolean rtgcAutomatedMode = isRtgcAutomatedMode(_rtgc_mode);

                boolean positionEqualNextContainer = false;
                int nextContainer = cms.getNextContainer();
                {
                    if (position == nextContainer) positionEqualNextContainer = true;
                    else positionEqualNextContainer = false;
                }

                boolean positionBeforeNextContainer = false;
                {
                    // Before means at or above the next container in the list: with nextContainer
                    // 4, positions 0 to 4 are Before and just 4 is Equal.
                    if (position <= nextContainer) positionBeforeNextContainer = true;
                    else positionBeforeNextContainer = false;
                }

                // Warnings apply to rows up to the next container; the Equal variants feed the
                // collapse guard in the title-row listener.
                final boolean showManualWarning_BeforeNextContainer = rtgcManualMode && positionBeforeNextContainer;
                final boolean showRemoteManualWarning_BeforeNextContainer = rtgcRemoteManualMode && positionBeforeNextContainer;
                final boolean showAutomatedWarning_BeforeNextContainer = rtgcAutomatedMode && positionBeforeNextContainer;

                final boolean showManualWarning_EqualNextContainer = rtgcManualMode && positionEqualNextContainer;
                final boolean showRemoteManualWarning_EqualNextContainer = rtgcRemoteManualMode && positionEqualNextContainer;

                Log.d(TAG, t_tag + "show item top warning : nextContainer = " + nextContainer);
                Log.d(TAG, t_tag + "show item top warning : positionBeforeNextContainer = " + positionBeforeNextContainer);
                Log.d(TAG, t_tag + "show item top warning : isManualMode = " + rtgcManualMode);
                Log.d(TAG, t_tag + "show item top warning : showManualWarning_BeforeNextContainer = " + showManualWarning_BeforeNextContainer);
                Log.d(TAG, t_tag + "show item top warning : isRemoteManualMode = " + rtgcRemoteManualMode);
                Log.d(TAG, t_tag + "show item top warning : showRemoteManualWarning_BeforeNextContainer = " + showRemoteManualWarning_BeforeNextContainer);
                Log.d(TAG, t_tag + "show item top warning : isAutomatedMode = " + rtgcAutomatedMode);
                Log.d(TAG, t_tag + "show item top warning : showAutomatedWarning_BeforeNextContainer = " + showAutomatedWarning_BeforeNextContainer);

                Log.d(TAG, t_tag + "show item top warning : showManualWarning_EqualNextContainer = " + showManualWarning_EqualNextContainer);
                Log.d(TAG, t_tag + "show item top warning : showRemoteManualWarning_EqualNextContainer = " + showRemoteManualWarning_EqualNextContainer);

                // set info for each usage
                {
                    // The limit id stays hidden unless an automated warning applies here; the
                    // display animation's start shows it otherwise.
                    if (!showAutomatedWarning_BeforeNextContainer) fl_rtgc_limit_id.setVisibility(View.GONE);
                }

                final FrameLayout fl_rtgc_limit_id_copy = fl_rtgc_limit_id;
                final View rtgc_move = include_rtgc_move;
                final String rtgc_job_complete = _rtgc_job_complete;
                final boolean _isGround = isGround;
                final String tag = t_tag;
                // Title-row click for incomplete RTGC rows; a completed row gets a later listener
                // that opens the detail page instead.
                holder.cms_title_row.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(final View v) {
                        Log.d(TAG,tag + "onclick() : isExpand[position] = " + isExpand[position]);

                        if( isRtgcJobCompleted(rtgc_job_complete) ) { //job completed, so cant not able to expand item
                            return;
                        }

                        // RTGC rows use the same listview_item_not_expand height for both expand
                        // and collapse.
                        int height = (int) activity.getResources().getDimension(R.dimen.listview_item_not_expand);

                        if (!isItemExpanded(position)) {
                            Log.d(TAG, tag + "onclick() : to expand : position = " + position);

                            if (_isGround) HPH_Appconfig.setga(HPH_Appconfig.ga_cms, HPH_Appconfig.ga_action_touch, "Expand Drop-off container");
                            else HPH_Appconfig.setga(HPH_Appconfig.ga_cms, HPH_Appconfig.ga_action_touch, "Expand Pickup container");

                            isExpand[position] = true;

                            // The warning band opens before the expand animation starts. The two
                            // modes exclude each other, so at most one of these calls runs.
                            if (showRemoteManualWarning_BeforeNextContainer) {
                                showRemoteManualAlert(tag, position, holder.rl_warning_manual, holder.rl_warning_remote_manual, holder.ll_item);
                            }
                            if (showManualWarning_BeforeNextContainer) {
                                showManualAlert(tag, position, holder.rl_warning_manual, holder.rl_warning_remote_manual, holder.ll_item);
                            }

                            // When the auto-complete sequence expanded this row as the next one,
                            // the end of the expand closes the sequence.
                            expandListItemAnim(activity, listView, v, position, height, new ExpandAnimListener() {
                                @Override
                                public void animationStart() {

                                }

                                @Override
                                public void animationEnd() {
                                    if( isAutoCompleteAnim ) {
                                        endAutoJobCompleteAnim();
                                    }
                                }
                            });
                        } else {
                            Log.d(TAG, tag + "onclick() : to collapse : position = " + position);
                            // Collapsing is refused for the current job (rtgc_job_complete "0")
                            // and for the next container in manual or remote-manual mode, except
                            // while the auto-complete sequence runs.
                            if( (isRtgcCurrentJob(rtgc_job_complete) || showRemoteManualWarning_EqualNextContainer || showManualWarning_EqualNextContainer) && !isAutoCompleteAnim) return;

                            if( _isGround ) HPH_Appconfig.setga(HPH_Appconfig.ga_cms, HPH_Appconfig.ga_action_touch, "Collapse Drop-off container");
                            else HPH_Appconfig.setga(HPH_Appconfig.ga_cms, HPH_Appconfig.ga_action_touch, "Collapse Pickup container");

                            isExpand[position] = false;

                            // Bands close alongside the collapse animation; each close method
                            // returns early when no band is open.
                            if( showRemoteManualWarning_BeforeNextContainer ) {
                                closeRemoteManualAlert(tag, position, holder.rl_warning_remote_manual, holder.ll_item);
                            }
                            if( showManualWarning_BeforeNextContainer ) {
                                closeManualAlert(tag, position, holder.rl_warning_manual, holder.ll_item);
                            }
                            // At the end of a collapse started by autoJobCompleteFromPush, the
                            // stored Dc/Pc are written into the row; when the new data marks the
                            // job "1", the rebind reaches the completed branch with
                            // autoJobComplete[position] still set and plays the completion
                            // animation.
                            collapseListItemAnim(activity, position, height, new CollapseAnimListener() {
                                @Override
                                public void animationStart() {

                                }

                                @Override
                                public void animationEnd() {
                                    Log.d(TAG, "auto_complete_anim : collapse : animationEnd()");
                                    if( isAutoCompleteAnim ) {
                                        if( autoJobComplete[position] ) {
                                            Log.d(TAG, "auto_complete_anim : collapse : animationEnd() : set complete job");
                                            setCompleteJobFromPush(currentDemoPos, dc_new_complete, pc_new_complete);
                                        }
                                    }
                                }
                            });

                        }
                    }
                });

                // Completed rows cannot expand: pending clicks are dropped, the detail icon gives
                // way to the tick, and the title row opens the detail page.
                if (isRtgcJobCompleted(_rtgc_job_complete)) { // completed
                    Log.d(TAG,t_tag + "job completed");

                    if( expandPosition != -1 && expandPosition == position ) {
                        expandPosition = -1;
                    }

                    holder.iv_detail.setVisibility(View.GONE);
                    holder.iv_complete.setVisibility(View.VISIBLE);

                    Log.d(TAG, t_tag + "job completed : autoJobComplete[position] = " + autoJobComplete[position]);
                    // The flag is cleared before the animation starts, so a later rebind of this
                    // row does not replay it. Colours pick white and grey by day, black tones by
                    // night.
                    if( autoJobComplete[position] ) {
                        Log.d(TAG, "auto_complete_anim : complete condition");
                        autoJobComplete[position] = false;
                        int color1 = 0;
                        int color2 = 0;
                        if( isDayMode ) {
                            color1 = ContextCompat.getColor(convertView.getContext(),R.color.white_dnm);
                            color2 = ContextCompat.getColor(convertView.getContext(),R.color.reg_text_grey_6);
                        }
                        else {
                            color1 = ContextCompat.getColor(convertView.getContext(),R.color.black_dnm);
                            color2 = ContextCompat.getColor(convertView.getContext(),R.color.black_2);
                        }
                        // Stored so removeAllAnimations can cancel it.
                        rtgcAnimations.arrJobCompleteAnim[position] =
                                HPH_Animation.showRtgcJobCompleteAnimation(holder.cms_title_row, color1, color2, new HPH_Animation.RtgcJobCompleteListener() {
                            @Override
                            public void animationEnd() {
                                // After the completion animation: if the next row is already
                                // expanded, scroll to it and end the sequence; if it is a
                                // container, expandItem opens it and its expand-end callback ends
                                // the sequence; otherwise end it now. On the last row none of
                                // these runs and the sequence flag stays set.
                                int nextItem = position + 1;
                                //auto collapse
                                Log.d(TAG, "auto_complete_anim : complete condition ： nextItem = " + nextItem);
                                Log.d(TAG, "auto_complete_anim : complete condition ： totalSize = " + getCount());
                                if( nextItem < getCount() ) {
                                    if( isItemExpanded(nextItem) ) {
                                        Log.d(TAG, "auto_complete_anim : complete condition ： item is already expanded");
                                        cms.moveToListPos(nextItem, HPH_CMS.scrollDuration);
                                        endAutoJobCompleteAnim();
                                    }
                                    else {
                                        boolean isContainer = cms.isContainer(listDataList, nextItem);
                                        Log.d(TAG, "auto_complete_anim : complete condition ： check if next item is container or not : isContainer = " + isContainer);
                                        if( isContainer ) {
                                            expandItem(nextItem);
                                        }
                                        else {
                                            endAutoJobCompleteAnim();
                                        }
                                    }
                                }
                            }
                        });
                    }
                    else {
                        // Without the animation, the completed colour is applied directly.
                        if (isDayMode) {
                            holder.cms_title_row.setBackgroundColor(ContextCompat.getColor(activity, R.color.reg_text_grey_6));
                        } else {
                            holder.cms_title_row.setBackgroundColor(ContextCompat.getColor(activity, R.color.black_2));
                        }

                        Log.d(TAG, t_tag + "job completed : isExpand[position] = " + isExpand[position]);
                        Log.d(TAG, t_tag + "job completed : holder.ll_detail = " + holder.ll_detail);
                        // a completed job must not stay expanded
                        if( isExpand[position] ) {
                            // The detail height is set to 0 at once rather than animated, and
                            // isStopContExpand keeps continueExpandListItem from growing it back.
                            if( holder.ll_detail != null ) {
                                Log.d(TAG, t_tag + "job completed : collapse detail");
                                holder.ll_detail.getLayoutParams().height = 0;
                                holder.ll_detail.requestLayout();

                                isStopContExpand[position] = true;
                            }
                        }
                    }

                    //text color
                    if (!isDayMode) {
                        // By day the colours set earlier in this bind stay; night uses white_2 for
                        // both header texts.
                        holder.container_no.setTextColor(ContextCompat.getColor(activity, R.color.white_2));
                        holder.block_id.setTextColor(ContextCompat.getColor(activity, R.color.white_2));
                    }


                    // Replaces the expand listener set above for this row.
                    holder.cms_title_row.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            HPH_Appconfig.setga(HPH_Appconfig.ga_cms, HPH_Appconfig.ga_action_touch, "Container Detail");
                            goToDetailPage(position);
                        }
                    });

                    // Outside the auto-complete sequence, both bands are hidden and the item
                    // margin reset at once, with no animation; during it the running animations
                    // are left to finish.
                    if(!isAutoCompleteAnim) {
                        holder.rl_warning_manual.setVisibility(View.GONE);
                        holder.rl_warning_remote_manual.setVisibility(View.GONE);

                        ((FrameLayout.LayoutParams) holder.ll_item.getLayoutParams()).topMargin = 0;
                        holder.ll_item.requestLayout();
                        Log.d(TAG, t_tag + "show item top warning : set topMargin = 0");
                    }

                    // A completed next container in automated mode closes the screen's top alert.
                    if( !isAutoCompleteAnim ) {
                        if (nextContainer == position) {
                            if (showAutomatedWarning_BeforeNextContainer) {
                                Log.d(TAG, t_tag + "show item top warning : closeTopAlert()");
                                cms.closeTopAlert();
                            }
                        }
                    }

                    // Completed rows are stored as collapsed, so isItemExpanded returns false for
                    // them.
                    isExpand[position] = false;
                } else { // not completed
                    Log.d(TAG,t_tag + "job not completed");

                    holder.iv_detail.setVisibility(View.VISIBLE);
                    holder.iv_complete.setVisibility(View.GONE);

                    // White resets a background that a recycled completed row may have left.
                    holder.cms_title_row.setBackgroundColor(ContextCompat.getColor(activity, R.color.white));

                    Log.d(TAG, t_tag + "expand_item : job not completed : expandPosition = " + expandPosition);
                    Log.d(TAG, t_tag + "expand_item : job not completed : position = " + position);
                    // performClick runs the listener synchronously, so isExpand already holds the
                    // new state when checked below.
                    if (expandPosition != -1 && expandPosition == position) {
                        Log.d(TAG, t_tag + "expand_item : job not completed : performClick() : position = " + position);
                        holder.cms_title_row.performClick();

                        expandPosition = -1;
                    }


                    // Incomplete rows let the base class continue their expansion again.
                    isStopContExpand[position] = false;
                }

                if (isExpand[position]) {
                    Log.d(TAG, t_tag + "expand");
                    // Expanded rows show the detail area with the top line that matches ground or
                    // pickup.
                    holder.ll_detail.setVisibility(View.VISIBLE);

                    if (isGround) { // Ground
                        holder.top_line_ground.setVisibility(View.VISIBLE);
                        holder.top_line_pickup.setVisibility(View.GONE);
                    } else { // Pickup
                        holder.top_line_ground.setVisibility(View.GONE);
                        holder.top_line_pickup.setVisibility(View.VISIBLE);
                    }

                    //automated mode
                    if( !isRtgcJobCompleted(_rtgc_job_complete) && isRtgcMovig2(_rtgc_moving_action, _rtgc_moving_mode) ) {
                        // The moving animation runs while the moving action is "1" and the moving
                        // mode is "A" or "D".
                        Log.d(TAG, t_tag + "automated mode");
                        boolean dirChanged = false;
                        {
                            // On a first bind the stored value is false, so a row moving in mode
                            // "A" reads as a change; that matters only when an animator is already
                            // running, because a restart needs both.
                            dirChanged = rtgcMovingDown[position] != isMovingDown;
                            rtgcMovingDown[position] = isMovingDown;
                            Log.d(TAG, t_tag + "automated mode : RTGC moving : dirChanged = " + dirChanged);
                        }

                        boolean isRunning = isAnimRunning(rtgcAnimations.arrRtgcMoveDownAnim[position]);
                        Log.d(TAG, t_tag + "automated mode : RTGC moving : isRunning = " + isRunning);

                        boolean needToRestart = false;
                        // A direction change while running cancels both animations and passes
                        // needToRestart to overlap, which first restores the default map layout.
                        if( dirChanged && isRunning ) {
                            needToRestart = true;
                            Log.d(TAG, t_tag + "automated mode : RTGC moving : force to restart animation");
                            clearAnimation(rtgcAnimations.arrRtgcMoveDisplayAnim[position]);
                            clearAnimation(rtgcAnimations.arrRtgcMoveDownAnim[position]);
                            isRunning = false;
                        }

                        // Nothing running: fade in the RTGC layer, then at its end start the
                        // moving animator for the current direction and store it.
                        if( !isRunning ) { //giving to appear to box
                            Log.d(TAG, t_tag + "automated mode : RTGC moving : start animation");
                            rtgcAnimations.arrRtgcMoveDisplayAnim[position] =
                                    HPH_Animation.showRtgcMoveDisplayAnimation(fl_rtgc, new HPH_Animation.RtgcMoveDisplayListener() {
                                        @Override
                                        public void animationStart() {
                                            // The arrows start from zero offset and the second
                                            // arrow stays hidden until the fade-in ends.
                                            iv_rtgc_1_copy.setTranslationY(0);
                                            iv_rtgc_2_copy.setTranslationY(0);

                                            fl_rtgc.setVisibility(View.VISIBLE);
                                            rtgc_move.setVisibility(View.VISIBLE);
                                            iv_rtgc_2_copy.setVisibility(View.GONE);

                                            // The limit id appears with the RTGC layer only when
                                            // an automated warning applies to this row.
                                            if (showAutomatedWarning_BeforeNextContainer) {
                                                fl_rtgc_limit_id_copy.setVisibility(View.VISIBLE);
                                            } else {
                                                fl_rtgc_limit_id_copy.setVisibility(View.GONE);
                                            }
                                            include_rtgc_limit.setVisibility(View.VISIBLE);
                                        }

                                        @Override
                                        public void animationEnd() {
                                            iv_rtgc_2_copy.setVisibility(View.VISIBLE);

                                            // The moving animator starts after the fade-in and is
                                            // stored so a later bind can detect it with
                                            // isAnimRunning or cancel it.
                                            rtgcAnimations.arrRtgcMoveDownAnim[position] =
                                                    HPH_Animation.showRtgcMovingDownAnimation(iv_rtgc_1_copy, iv_rtgc_2_copy, isMovingDown);
                                        }
                                    });

                            // The limit id fades in alongside; this animation is not stored in
                            // rtgcAnimations.
                            if (showAutomatedWarning_BeforeNextContainer) {
                                HPH_Animation.showRtgcMoveDisplayAnimation(fl_rtgc_limit_id, new HPH_Animation.RtgcMoveDisplayListener() {
                                    @Override
                                    public void animationStart() {

                                    }

                                    @Override
                                    public void animationEnd() {

                                    }
                                });
                            }

                            // On a fresh start overlap animates the block-id overlays; when
                            // already running it applies the layout without animation.
                            overlap(t_tag, _rtgc_moving_mode, _rtgc_location, _rtgc_from_location, _rtgc_to_location,
                                    include_rtgc_block, map_top, map_bot, include_rtgc_limit, tv_location_from, tv_location_to,
                                    expand_block_id, expand_block_id_bg, v_block_line_top, v_block_line_bottom, true, true, needToRestart, red_line_top, red_line_bot);
                        }
                        else { // showing moving effection
                            overlap(t_tag, _rtgc_moving_mode, _rtgc_location, _rtgc_from_location, _rtgc_to_location,
                                    include_rtgc_block, map_top, map_bot, include_rtgc_limit, tv_location_from, tv_location_to,
                                    expand_block_id, expand_block_id_bg, v_block_line_top, v_block_line_bottom, false, false, needToRestart, red_line_top, red_line_bot);
                        }
                    } else {
                        Log.d(TAG,t_tag + "automated mode : RTGC moving : hidden animation");


                        // Not moving: a visible RTGC layer fades out (the last argument true), and
                        // at its end it is hidden and the map reset to default through
                        // overlapFallback.
                        if( fl_rtgc.getVisibility() == View.VISIBLE ) {
                            final String tag2 = t_tag;
                            rtgcAnimations.arrRtgcMoveFadeOutAnim[position] =
                                    HPH_Animation.showRtgcMoveDisplayAnimation(fl_rtgc, new HPH_Animation.RtgcMoveDisplayListener() {
                                        @Override
                                        public void animationStart() {

                                        }

                                        @Override
                                        public void animationEnd() {
                                            fl_rtgc.setVisibility(View.GONE);
                                            rtgc_move.setVisibility(View.GONE);

                                            overlapFallback(tag2, map_top, map_bot, include_rtgc_limit, tv_location_from,
                                                    tv_location_to, expand_block_id, expand_block_id_bg, v_block_line_top,
                                                    v_block_line_bottom, red_line_top, red_line_bot);
                                        }
                                    }
                                            , true);
                        }
                        // The limit id fades out the same way when it is showing.
                        if( showAutomatedWarning_BeforeNextContainer && fl_rtgc_limit_id_copy.getVisibility() == View.VISIBLE ) {
                            final FrameLayout fl_rtgc_limit_id_copy2 = fl_rtgc_limit_id_copy;
                            HPH_Animation.showRtgcMoveDisplayAnimation(fl_rtgc_limit_id, new HPH_Animation.RtgcMoveDisplayListener() {
                                @Override
                                public void animationStart() {

                                }

                                @Override
                                public void animationEnd() {
                                    fl_rtgc_limit_id_copy2.setVisibility(View.GONE);
                                }
                            }, true);
                        }

                        // Cancels the stored display and moving animators; the references stay in
                        // their slots.
                        clearAnimation(rtgcAnimations.arrRtgcMoveDisplayAnim[position]);
                        clearAnimation(rtgcAnimations.arrRtgcMoveDownAnim[position]);
                    }

                    // Outside the auto-complete sequence, the next container opens or closes each
                    // band and the top alert to match its mode; any other expanded row closes both
                    // bands.
                    if( !isAutoCompleteAnim ) {
                        if (nextContainer == position) {
                            if( showManualWarning_BeforeNextContainer ) {
                                Log.d(TAG, t_tag + "show item top warning : showManualAlert()");
                                showManualAlert(tag, position, holder.rl_warning_manual, holder.rl_warning_remote_manual, holder.ll_item);
                            }
                            else {
                                Log.d(TAG, t_tag + "show item top warning : closeManualAlert()");
                                closeManualAlert(tag, position, holder.rl_warning_manual, holder.ll_item);
                            }

                            if( showRemoteManualWarning_BeforeNextContainer ) {
                                Log.d(TAG, t_tag + "show item top warning : showRemoteManualAlert()");
                                showRemoteManualAlert(tag, position, holder.rl_warning_manual, holder.rl_warning_remote_manual, holder.ll_item);
                            }
                            else {
                                Log.d(TAG, t_tag + "show item top warning : closeRemoteManualAlert()");
                                closeRemoteManualAlert(tag, position, holder.rl_warning_remote_manual, holder.ll_item);
                            }

                            if (showAutomatedWarning_BeforeNextContainer) {
                                Log.d(TAG, t_tag + "show item top warning : showTopAlert()");
                                cms.showTopAlert();
                            } else {
                                Log.d(TAG, t_tag + "show item top warning : closeTopAlert()");
                                cms.closeTopAlert();
                            }
                        }
                        else {
                            Log.d(TAG, t_tag + "show item top warning : closeManualAlert()");
                            closeManualAlert(tag, position, holder.rl_warning_manual, holder.ll_item);

                            closeRemoteManualAlert(tag, position, holder.rl_warning_remote_manual, holder.ll_item);
                        }
                    }
                }
                else { //collapse
                    // Collapsed rows drop their RTGC animations and close the top alert when they
                    // are the next container and no automated warning applies.
                    Log.d(TAG,t_tag + "not expand");

                    clearAnimation(rtgcAnimations.arrRtgcMoveDisplayAnim[position]);
                    clearAnimation(rtgcAnimations.arrRtgcMoveDownAnim[position]);

                    if( !showAutomatedWarning_BeforeNextContainer ) {
                        if (nextContainer == position) {
                            Log.d(TAG, t_tag + "not expand : closeTopAlert()");
                            cms.closeTopAlert();
                        }
                    }

                    // When the warning band is taller than a collapsed item, both bands are
                    // clamped to the item height; the show methods grow the band back once the
                    // animation passes the difference. E.g. a warning of 80 px and an item of 60
                    // px give diff 20, so the bands are set to 60.
                    int heightRtm = (int) activity.getResources().getDimension(R.dimen.rtgc_top_warning_height);
                    int heightLvNotExpend = (int) activity.getResources().getDimension(R.dimen.rtgc_nonexpand_item_height);
                    int diffHeight = heightRtm-heightLvNotExpend;
                    if(diffHeight >0){
                        Log.d(TAG,t_tag + "not expand : hidden height");
                        {
                            holder.rl_warning_manual.getLayoutParams().height = heightLvNotExpend;
                            holder.rl_warning_manual.requestLayout();

                            holder.rl_warning_remote_manual.getLayoutParams().height = heightLvNotExpend;
                            holder.rl_warning_remote_manual.requestLayout();
                        }
                    }
                }

                // Skipped for completed rows whose detail was forced to 0.
                if( !isStopContExpand[position] ) {
                    super.continueExpandListItem(holder.ll_detail, position);
                }
                Log.d(TAG,t_tag + "end");

                break;
            case type_rtgc_info:

                // Same fields as the type_info row, plus day or night text colours for the info
                // labels.
                try {
                    String _driver = (listDataList.get(position).getDriver()==null?"":listDataList.get(position).getDriver());
                    String _company = (listDataList.get(position).getCompany()==null?"":listDataList.get(position).getCompany());
                    String _licence_plate = (listDataList.get(position).getLicensePlate()==null?"":listDataList.get(position).getLicensePlate());
                    String _proceed_location = (listDataList.get(position).getProceedLocation()==null?"":listDataList.get(position).getProceedLocation());
                    String pin = (listDataList.get(position).getPin()==null?"":listDataList.get(position).getPin());

                    holder.tv_driver.setText(_driver);
                    holder.tv_company.setText(_company);
                    holder.tv_licence_plate.setText(_licence_plate);
                    holder.tv_licence_plate_head.setText(_licence_plate);
                    holder.tv_proceed_location_head.setText(_proceed_location);
                    holder.tv_pin.setText(pin);

                    setViewDayMode2(holder.driver_title);
                    setViewDayMode2(holder.tv_driver);
                    setViewDayMode2(holder.company_title);
                    setViewDayMode2(holder.tv_company);
                    setViewDayMode2(holder.licence_plate_title);
                    setViewDayMode2(holder.tv_licence_plate);
                    setViewDayMode2(holder.pin_title);
                    setViewDayMode2(holder.tv_pin);

                    setInfoTextDayMode(holder.driver_title);
                    setInfoTextDayMode(holder.tv_driver);
                    setInfoTextDayMode(holder.company_title);
                    setInfoTextDayMode(holder.tv_company);
                    setInfoTextDayMode(holder.licence_plate_title);
                    setInfoTextDayMode(holder.tv_licence_plate);
                    setInfoTextDayMode(holder.pin_title);
                    setInfoTextDayMode(holder.tv_pin);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case type_empty:

                try {
                    // HPH_CMS puts the slip's instruction and send time on this row.
                    holder.tv_instruction.setText(listDataList.get(position).getInstruction());
                    holder.tv_senddatetime.setText(listDataList.get(position).getSendDatetime());
                } catch (Exception e) {
                    e.printStackTrace();
                }


                break;
        }

        // to prevents buttons not responding
        if (convertView != null) {
            // Clearing the root's own listener leaves listeners on child views, such as the title
            // rows and the detail button, in place.
            convertView.setOnClickListener(null);
        }

        return convertView;
    }

    /**
     * Preference rule per row: "0" hides, "1" shows, "2" hides when the value is empty and shows
     * otherwise; null, empty or any other flag shows. E.g. flag "2" with value "" gives GONE and
     * with "X1" gives VISIBLE. Exceptions, such as a null view, are dropped and leave visibility
     * unchanged.
     */
    private void handleHideShowFlag(String flag, View view, String value) {
        try {
            if( !TextUtils.isEmpty(flag) && (flag.equalsIgnoreCase("0"))) { //hide
                view.setVisibility(View.GONE);
            }
            else if( !TextUtils.isEmpty(flag) && (flag.equalsIgnoreCase("1"))) { //show
                view.setVisibility(View.VISIBLE);
            }
            else if( !TextUtils.isEmpty(flag) && flag.equalsIgnoreCase("2") && TextUtils.isEmpty(value) ) { //hide when empty
                view.setVisibility(View.GONE);
            }
            else { //show
                view.setVisibility(View.VISIBLE);
            }
        }
        catch (Exception e) {
        }
    }

    /**
     * Opens HPH_CMS_Detail with the day/night flag, the tapped row as "detail_data" and a general
     * info row as "general_data". A failure is logged and no activity starts.
     */
    private void goToDetailPage(int position) {

        try {
            final Intent intent = new Intent(activity, HPH_CMS_Detail.class);

            Bundle pBundle = new Bundle();
            pBundle.putBoolean("isDayMode",isDayMode);
            intent.putExtras(pBundle);

            intent.putExtra("detail_data", listDataList.get(position));

            boolean isGateInSlipWithRTGC = HPH_Appconfig.isGateInSlipWithRtgc(activity);
            GateInSlipListData data = null;
            // With RTGC, the last row of type 5 (type_rtgc_info) is sent; otherwise the first row
            // of type 0 (type_info). If none exists, general_data is null.
            if( isGateInSlipWithRTGC ) { // search the RTGC info item from the end
                for (int i = listDataList.size()-1;i >= 0; i--) {
                    int viewType = listDataList.get(i).getType();
                    if( viewType==5 ) {
                        data = listDataList.get(i);
                        break;
                    }
                }
            }
            else { // search the info item from the start
                for (int i = 0;i < listDataList.size(); i++) {
                    int viewType = listDataList.get(i).getType();
                    if( viewType==0 ) {
                        data = listDataList.get(i);
                        break;
                    }
                }
            }
            intent.putExtra("general_data", data);

            activity.startActivity(intent);
        }
        catch (Exception e) {
            e.getMessage();
            Log.d(TAG, "fl_detail : onclick() : Exception = " + e.getMessage());
        }
    }

    /**
     * Requests a toggle of the row at position: the next getView of that row performs the click
     * and clears the request. getView runs for rows on screen, so a request for a row off screen
     * waits until it is scrolled in.
     */
    public void clickItem(int position) {
        Log.d(TAG, "expand_item : clickItem() : expandPosition = " + position);
        this.expandPosition = position;
        this.notifyDataSetChanged();
    }

    /**
     * clickItem toggles, so it is called just when the row is collapsed; collapseItem mirrors this
     * for expanded rows.
     */
    public void expandItem(int position) {
        try {
            boolean isExpand = !isItemExpanded(position);
            if (isExpand) {
                Log.d(TAG, "auto_complete_anim : expandItem() : clicked position = " + position);
                clickItem(position);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void collapseItem(int position) {
        try {
            boolean isExpand  = isItemExpanded(position);
            if( isExpand ) {
                Log.d(TAG, "auto_complete_anim : collapseItem() : clicked position = " + position);
                clickItem(position);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * False when the position is out of range or the arrays are empty.
     */
    public boolean isItemExpanded(int position) {
        boolean isExpand = false;
        try {
            isExpand = this.isExpand[position];
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return isExpand;
    }

    /**
     * Marks the row for the completion animation and toggles it; with setPositionZero true,
     * currentDemoPos becomes 0 instead of position. isAutoCompleteAnim is not set here.
     */
    public void autoJobComplete(int position, boolean setPositionZero) {
        this.currentDemoPos = position;
        if( setPositionZero ) {
            currentDemoPos = 0;
        }

        autoJobComplete[position] = true;

        clickItem(position);
    }

    /**
     * Starts the push-driven completion: sets the sequence flag, stores the new Dc/Pc and marks
     * the row. An expanded row collapses first and the collapse end applies the data; a collapsed
     * row gets the data at once.
     */
    public void autoJobCompleteFromPush(int position, Dc new_dc, Pc new_pc, int demo_counter) {
        setAutoJobCompleteFlagTrue();
        this.currentDemoPos = position;
        this.dc_new_complete = new_dc;
        this.pc_new_complete = new_pc;

        autoJobComplete[position] = true;

        boolean isExpand = isItemExpanded(position);
        Log.d(TAG, "auto_complete_anim : autoJobCompleteFromPush() : isItemExpanded(" + position + ") = " + isExpand);
        if (isExpand) {
            Log.d(TAG, "auto_complete_anim : expanded" + " (normal case)");
            collapseItem(position);
        }
        else {
            Log.d(TAG, "auto_complete_anim : not expanded" + " (still need handle)");
            setCompleteJobFromPush(currentDemoPos, new_dc, new_pc);
        }
    }

    public void setAutoJobCompleteFlagTrue() {
        isAutoCompleteAnim = true;
    }

    /**
     * Replaces the row's Dc and/or Pc in place, a null argument leaving that side untouched, and
     * rebinds to show the new state. An invalid position is caught and printed.
     */
    public void setCompleteJobFromPush(int position, Dc new_dc, Pc new_pc) {
        try {
            if (new_dc != null) {
                listDataList.get(position).setDc(new_dc);
            }
            if (new_pc != null) {
                listDataList.get(position).setPc(new_pc);
            }
            notifyDataSetChanged();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebinds so the visible rows reapply their day or night colours.
     */
    public void setDayMode(boolean isDay) {
        isDayMode = isDay;

        notifyDataSetChanged();
    }

    private void setLayoutDayMode(ViewGroup layout){
    }

    /**
     * Each setter below picks its colour or drawable by isDayMode, so it must run after isDayMode
     * is set and on every bind of a recycled view.
     */
    private void setTextDayMode(TextView text){
        if (isDayMode) {
            text.setTextColor(ContextCompat.getColor(activity, R.color.reg_text_grey_1));
        } else {
            text.setTextColor(ContextCompat.getColor(activity, R.color.white_2));
        }
    }

    private void setRtgcRedLineTextDayMode(TextView text){
        if (isDayMode) {
            text.setTextColor(ContextCompat.getColor(activity, R.color.red));
        } else {
            text.setTextColor(ContextCompat.getColor(activity, R.color.red_3));
        }
    }

    private void setBlockTextDayMode(TextView text){
        if (isDayMode) {
            text.setTextColor(ContextCompat.getColor(activity, R.color.reg_text_grey_3));
        } else {
            text.setTextColor(ContextCompat.getColor(activity, R.color.white_2));
        }
    }

    private void setViewDayMode(View view){
        if (isDayMode) {
            view.setBackgroundColor(ContextCompat.getColor(activity, R.color.reg_text_grey_1));
        } else {
            view.setBackgroundColor(ContextCompat.getColor(activity, R.color.white_2));
        }
    }

    private void setViewDayMode2(View view){
    }

    private void setInfoTextDayMode(TextView text){
        if (isDayMode) {
            text.setTextColor(ContextCompat.getColor(activity, R.color.reg_text_grey_4));
        } else {
            text.setTextColor(ContextCompat.getColor(activity, R.color.white_2));
        }
    }

    private void setBlockLineViewDayMode(View view){
        if (isDayMode) {
            view.setBackgroundColor(ContextCompat.getColor(activity, R.color.reg_text_grey_5));
        } else {
            view.setBackgroundColor(ContextCompat.getColor(activity, R.color.white_3));
        }
    }

    private void setRtgcRedLineViewDayMode(View view){
        if (isDayMode) {
            view.setBackgroundColor(ContextCompat.getColor(activity, R.color.red));
        } else {
            view.setBackgroundColor(ContextCompat.getColor(activity, R.color.red_3));
        }
    }

    private void setLayoutDayMode(ViewGroup layout, int resDay, int resNight){
        if (isDayMode) {
            layout.setBackgroundColor(ContextCompat.getColor(activity, resDay));
        } else {
            layout.setBackgroundColor(ContextCompat.getColor(activity, resNight));
        }
    }

    private void setViewDayMode(View view, int resDay, int resNight) {
        if (isDayMode) {
            view.setBackgroundColor(ContextCompat.getColor(activity, resDay));
        } else {
            view.setBackgroundColor(ContextCompat.getColor(activity, resNight));
        }
    }

    /**
     * Red overlay in both modes, slightly more opaque at night (0.35 against 0.3); overlapFallback
     * undoes it with a transparent background and alpha 1.
     */
    private void setOverlapDayNightMode(View view) {
        if (isDayMode) {
            view.setBackgroundColor(ContextCompat.getColor(activity, R.color.red));
            view.setAlpha(0.3f);
            view.requestLayout();
        } else {
            view.setBackgroundColor(ContextCompat.getColor(activity, R.color.red));
            view.setAlpha(0.35f);
            view.requestLayout();
        }
    }

    private void setDetailDayMode(ImageView view) {
        if (isDayMode) {
            view.setImageResource(R.drawable.rtgc_info_btn);
        } else {
            view.setImageResource(R.drawable.rtgc_info_btn_night);
        }
    }

    private void setJobCompleteDayMode(ImageView view) {
        if (isDayMode) {
            view.setImageResource(R.drawable.rtgc_tick_gray_icon);
        } else {
            view.setImageResource(R.drawable.rtgc_tick_gray_icon_night);
        }
    }

    private void setRtgcDayMode(ImageView view) {
        if (isDayMode) {
            view.setImageResource(R.drawable.rtgc_pink_arrow_down);
        } else {
            view.setImageResource(R.drawable.rtgc_pink_arrow_down_night);
        }
    }

    private void setRunDayMode(ImageView view) {
        if (isDayMode) {
            view.setBackground(activity.getResources().getDrawable(R.drawable.rtgc_bg_2));
        } else {
            view.setBackground(activity.getResources().getDrawable(R.drawable.rtgc_bg_2_night));
        }
    }

    private void setTruckEmptyUpDayMode(ImageView view) {
        if (isDayMode) {
            view.setImageResource(R.drawable.rtgc_truck_empty);
        } else {
            view.setImageResource(R.drawable.rtgc_truck_empty_night);
        }
    }

    /**
     * Truck images: 20Ft drawables for the small tractor, 40Ft variants for the long one, each
     * with a _night counterpart.
     */
    private void setTruck20FtFillDayNightMode(ImageView iv) {
        if( isDayMode ) {
                iv.setImageResource(R.drawable.rtgc_truck_20ft_fill);
        }
        else {
                iv.setImageResource(R.drawable.rtgc_truck_20ft_fill_night);
        }
    }

    private void setTruck20FtEmptyDayNightMode(ImageView iv) {
        if( isDayMode ) {
                iv.setImageResource(R.drawable.rtgc_truck_20ft_empty);
        }
        else {
                iv.setImageResource(R.drawable.rtgc_truck_20ft_empty_night);
        }
    }

    private void setTruck40FtEmptyInactiveDayNightMode(ImageView iv) {
        if( isDayMode ) {
                iv.setImageResource(R.drawable.rtgc_truck_40ft_frontwithempty_inactive);
        }
        else {
                iv.setImageResource(R.drawable.rtgc_truck_40ft_frontwithempty_inactive_night);
        }
    }

    private void setTruck40FtFrontWithFillInactiveDayNightMode(ImageView iv) {
        if( isDayMode ) {
                iv.setImageResource(R.drawable.rtgc_truck_40ft_frontwithfill_inactive);
        }
        else {
                iv.setImageResource(R.drawable.rtgc_truck_40ft_frontwithfill_inactive_night);
        }
    }

    private void setTruck40FtInactiveEmptyDayNightMode(ImageView iv) {
        if( isDayMode ) {
                iv.setImageResource(R.drawable.rtgc_truck_40ft_afterwithempty_inactive);
        }
        else {
                iv.setImageResource(R.drawable.rtgc_truck_40ft_afterwithempty_inactive_night);
        }
    }

    private void setTruck40FtAfterWithFillInactiveDayNightMode(ImageView iv) {
        if( isDayMode ) {
                iv.setImageResource(R.drawable.rtgc_truck_40ft_afterwithfill_inactive);
        }
        else {
                iv.setImageResource(R.drawable.rtgc_truck_40ft_afterwithfill_inactive_night);
        }
    }

    private void setTruck40FtAfterWithFillNotInactiveDayNightMode(ImageView iv) {
        if( isDayMode ) {
                iv.setImageResource(R.drawable.rtgc_truck_40ft_afterwithfill_notinactive);
        }
        else {
                iv.setImageResource(R.drawable.rtgc_truck_40ft_afterwithfill_notinactive_night);
        }
    }

    private void setTruck40FtFillDayNightMode(ImageView iv) {
        if( isDayMode ) {
                iv.setImageResource(R.drawable.rtgc_truck_40ft_fill);
        }
        else {
                iv.setImageResource(R.drawable.rtgc_truck_40ft_fill_night);
        }
    }

    private void setTruck40FtEmptyDayNightMode(ImageView iv) {
        if( isDayMode ) {
                iv.setImageResource(R.drawable.rtgc_truck_40ft_empty);
        }
        else {
                iv.setImageResource(R.drawable.rtgc_truck_40ft_empty_night);
        }
    }

    private void setTruck40FtFillEmptyDayNightMode(ImageView img) {
        if( isDayMode ) {
            img.setImageResource(R.drawable.rtgc_truck_40ft_frontwithfill_notinactive);
        }
        else {
            img.setImageResource(R.drawable.rtgc_truck_40ft_frontwithfill_notinactive_night);
        }
    }

    private void setTruck40FtEmptyFillDayNightMode(ImageView img) {
        if( isDayMode ) {
            img.setImageResource(R.drawable.rtgc_truck_40ft_afterwithfill_notinactive);
        }
        else {
            img.setImageResource(R.drawable.rtgc_truck_40ft_afterwithfill_notinactive_night);
        }
    }

    private void setTruck40FtFillStripDayNightMode(ImageView img) {
        if( isDayMode ) {
            img.setImageResource(R.drawable.rtgc_truck_40ft_frontwithfill_inactive);
        }
        else {
            img.setImageResource(R.drawable.rtgc_truck_40ft_frontwithfill_inactive_night);
        }
    }

    private void setTruck40FtStripFillDayNightMode(ImageView img) {
        if( isDayMode ) {
            img.setImageResource(R.drawable.rtgc_truck_40ft_afterwithfill_inactive);
        }
        else {
            img.setImageResource(R.drawable.rtgc_truck_40ft_afterwithfill_inactive_night);
        }
    }

    private boolean isRtgcAutomatedMode(String _rtgc_mode, String _rtgc_moving_mode) {
        boolean r = false;

        if( _rtgc_mode!=null && _rtgc_mode.equals("0") && _rtgc_moving_mode!=null && _rtgc_moving_mode.equals("1") ) r = true;

        return r;
    }

    /**
     * Public mode checks on the string codes used across getView; each tolerates null. "1" is
     * automated.
     */
    public static boolean isRtgcAutomatedMode(String _rtgc_mode) {
        boolean r = false;

        if( _rtgc_mode!=null && _rtgc_mode.equals("1") ) r = true;

        return r;
    }

    public static boolean isRtgcRemoteManualMode(String _rtgc_mode) {
        boolean r = false;

        if( _rtgc_mode!=null && _rtgc_mode.equals("2") ) r = true;

        return r;
    }

    /**
     * Null or empty counts as manual, so a row without any mode is treated as manual when the
     * warning rules are applied.
     */
    public static boolean isRtgcManualMode(String _rtgc_mode) {
        boolean r = false;

        if( _rtgc_mode==null || _rtgc_mode.equals("") ) r = true;

        return r;
    }

    /**
     * "0" is the current job and "1" completed; any other value is neither, so it triggers neither
     * the current-job collapse guard nor the completed display.
     */
    public static boolean isRtgcCurrentJob(String _rtgc_job_complete) {
        boolean r = false;

        if( _rtgc_job_complete!=null && _rtgc_job_complete.equals("0") ) r = true;

        return r;
    }

    public static boolean isRtgcJobCompleted(String _rtgc_job_complete) {
        boolean r = false;

        if( _rtgc_job_complete!=null && _rtgc_job_complete.equals("1") ) r = true;

        return r;
    }

    public static boolean isRtgcMovig(String _rtgc_moving_action) {
        boolean r = false;

        if( _rtgc_moving_action!=null && _rtgc_moving_action.equals("1") ) r = true;

        return r;
    }

    /**
     * Moving means action "1" together with mode "A" or "D"; isRtgcMovig checks the action alone.
     */
    public static boolean isRtgcMovig2(String _rtgc_moving_action, String _rtgc_moving_mode) {
        boolean r = false;

        if( _rtgc_moving_action!=null && _rtgc_moving_action.equals("1") ) {
            if( _rtgc_moving_mode!=null && (_rtgc_moving_mode.equals("A") || _rtgc_moving_mode.equals("D") ) ) r = true;
        }

        return r;
    }

    /**
     * Posted to the list so it runs after the current layout, when the visible range reflects this
     * bind. Animators outside first..last are cancelled but kept in the array; rows inside keep
     * running.
     */
    private void clearRtgcMovingAnimation(final ListView iv) {
        iv.post(new Runnable() {
            @Override
            public void run() {
                int first = iv.getFirstVisiblePosition(), last = iv.getLastVisiblePosition();
                for (int j=0; j<rtgcAnimations.arrRtgcMoveDownAnim.length; j++) {
                    //判斷是否在可見區域內
                    boolean cond = (j >= first && j <= last);
                    if (!cond && rtgcAnimations.arrRtgcMoveDownAnim[j] != null) {
                        Log.d(TAG,"clearRtgcMovingAnimation() : cancel : i = " + j);
                        rtgcAnimations.arrRtgcMoveDownAnim[j].cancel();
                    }
                }
            }
        });
    }

    /**
     * Cancels a view Animation if present and logs any exception; the Animator overload below does
     * the same for Animator slots.
     */
    private void clearAnimation(Animation animation) {
        try {
            if (animation != null) {
                Log.d(TAG,"clearAnimation() : animation = " + animation);
                animation.cancel();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG,"clearAnimation() : animation : Exception = " + e.getMessage());
        }
    }

    private void clearAnimation(Animator animator) {
        try {
            if (animator != null) {
                Log.d(TAG,"clearAnimation() : animator = " + animator);
                animator.cancel();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG,"clearAnimation() : animator : Exception = " + e.getMessage());
        }
    }

    /**
     * Edits the JSON held in data at data → cms → gc[0], setting rtgc_job_complete "0" and
     * rtgc_mode "1", then rebinds. A missing key throws JSONException, which is printed.
     */
    public void setRtgcAutoMode() {
        try {
            data.json.getJSONObject("data").getJSONObject("cms").
                        getJSONArray("gc").getJSONObject(0).put("rtgc_job_complete", "0");
            data.json.getJSONObject("data").getJSONObject("cms").
                    getJSONArray("gc").getJSONObject(0).put("rtgc_mode", "1");
            this.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes rtgc_job_complete into entry index of the "gc" array when isGc is true, else of "uc";
     * the demo wrappers below pass "1" (complete) and "0" (current).
     */
    public void setCompleteJob(boolean isGc, int index, String mode) {
        try {
            String arr = "uc";
            if( isGc ) {
                arr = "gc";
            }
            data.json.getJSONObject("data").getJSONObject("cms").
                        getJSONArray(arr).getJSONObject(index).put("rtgc_job_complete", mode);
            this.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setCompleteJobDemo(boolean isGc, int index) {
        setCompleteJob(isGc, index, "1");
    }

    public void setCompleteJobDemoResume(boolean isGc, int index) {
        setCompleteJob(isGc, index, "0");
    }

    /**
     * Stores the animated value truncated to int (12.9 becomes 12), marks isStart and rebinds.
     */
    public void update(float animatedValue) {
        isStart = true;
        height = (int)animatedValue;

        this.notifyDataSetChanged();
    }

    /**
     * Posted so the scroll starts after pending layout; it scrolls the adapter's listView and then
     * rebinds.
     */
    public void moveToListPos2(final ListView listView, final int pos, int duration) {
        Log.d(TAG, "moveToListPos2() : position : " + pos);

        this.listView.post(new Runnable() {
            public void run() {
                HPH_CMSAdapter.this.listView.smoothScrollToPosition(pos);
                HPH_CMSAdapter.this.notifyDataSetChanged();
            }
        });
    }

    /**
     * Cancels every stored animation by position and then clears all slots. The loops run to the
     * current getCount(); an index past the arrays throws and the catch ends the pass.
     */
    public void removeAllAnimations() {
        try {
            for (int i=0; i<getCount(); i++) {
                Log.d(TAG, "removeAllAnimations() : cancel : i = " + i);

                cancelAnimation(rtgcAnimations.arrRtgcMoveDisplayAnim[i]);
                cancelAnimator(rtgcAnimations.arrRtgcMoveDownAnim[i]);
                cancelAnimator(rtgcAnimations.arrListItemExpandAnim[i]);
                cancelAnimator(rtgcAnimations.arrListItemCollapseAnim[i]);
                cancelAnimator(rtgcAnimations.arrJobCompleteAnim[i]);
            }

            for (int i=0; i<getCount(); i++) {
                rtgcAnimations.arrRtgcMoveDisplayAnim[i] = null;
                rtgcAnimations.arrRtgcMoveDownAnim[i] = null;
                rtgcAnimations.arrListItemExpandAnim[i] = null;
                rtgcAnimations.arrListItemCollapseAnim[i] = null;
                rtgcAnimations.arrJobCompleteAnim[i] = null;
            }
        }
        catch (Exception e) {
        }
    }

    private void cancelAnimator(Animator animator) {
        if( animator != null ) {
            try {
                animator.cancel();
                Log.d(TAG, "removeAllAnimations() : cancelAnimator() : animator = " + animator);
            }
            catch (Exception e) {
            }
        }
    }

    private void cancelAnimation(Animation animation) {
        if( animation != null ) {
            try {
                Log.d(TAG, "removeAllAnimations() : cancelAnimation() : animation = " + animation);
                animation.cancel();
            }
            catch (Exception e) {
            }
        }
    }

    /**
     * isStarted also covers an animator waiting out its start delay, so a delayed animator counts
     * as running.
     */
    private boolean isAnimRunning(Animator animator) {
        boolean r = false;
        if( animator!=null ) {
            r = animator.isStarted() || animator.isRunning();
        }
        return r;
    }

    private boolean isSpecHandle() { //whether the last visible item is the last item of the list
        boolean isLastContainer = false;

        try {
            listView.getFirstVisiblePosition();
            int last = listView.getLastVisiblePosition();

            if( last==getCount()-1 ) isLastContainer = true;
        }
        catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG,"scroll : Exception = " + e.getMessage());
        }

        return isLastContainer;
    }

    /**
     * Ends the sequence once: the flag is cleared before HPH_CMS refreshes, so a second call does
     * nothing.
     */
    private void endAutoJobCompleteAnim() {
        Log.d(TAG, "auto_complete_anim : endAutoJobCompleteAnim() : end");

        if( isAutoCompleteAnim ) {
            this.isAutoCompleteAnim = false;

            cms.updateListAfterAutoCompleteJobAnim();
        }
    }

    /**
     * A positive top margin on ll_item is taken to mean a band is already open, so the call
     * returns. Otherwise it swaps in the remote-manual band, clamps it to the item height when
     * taller, and animates it open to rtgc_top_warning_height. The shown flag is set at once,
     * before the animation ends.
     */
    public void showRemoteManualAlert(final String tag, int position, final View rl_warning_manual, final View rl_warning_remote_manual, final View ll_item) {
        final int rtgc_top_warning_height = (int) activity.getResources().getDimension(R.dimen.rtgc_top_warning_height);

        final int topMargin = ((FrameLayout.LayoutParams)(ll_item.getLayoutParams())).topMargin;
        if( topMargin>0 ) {
            Log.d(TAG, tag + "showRemoteManualAlert() ： return");
            return;
        }

        Log.d(TAG, tag + "showRemoteManualAlert() ： start");
        if( remoteManualAlertAnimation!=null ) {
            remoteManualAlertAnimation.cancel();
        }
        rl_warning_manual.setVisibility(View.GONE);
        rl_warning_remote_manual.setVisibility(View.VISIBLE);

        int nonexpand_height = (int) activity.getResources().getDimension(R.dimen.rtgc_nonexpand_item_height);
        final int diff = rtgc_top_warning_height - nonexpand_height;
        if( diff > 0 ) { // the top alert is taller than the list item
            rl_warning_remote_manual.getLayoutParams().height = nonexpand_height;
            rl_warning_remote_manual.requestLayout();
        }

        remoteManualAlertAnimation = HPH_Animation.showTopAlertAnimation2(true, rl_warning_remote_manual, ll_item, rtgc_top_warning_height, new HPH_Animation.TopAlertAnimation2Listener() {
            @Override
            public void update(int height) {
                if( diff > 0 ) {
                    // E.g. warning 80 px and item 60 px give diff 20: once the band has opened 20
                    // px, its height goes back to 80.
                    if( height >= diff ) {
                        rl_warning_remote_manual.getLayoutParams().height = rtgc_top_warning_height;
                        rl_warning_remote_manual.requestLayout();
                    }
                }
            }
        });

        arrRemoteManualAlertIsShown[position] = true;
    }

    /**
     * Returns when no band is open (top margin 0 or less), and keeps the band when this position's
     * manual alert is marked shown, since both alerts move the same ll_item margin. Otherwise it
     * animates closed and clears the flag.
     */
    public void closeRemoteManualAlert(String tag, int position, View rl_warning_remote_manual, View ll_item) {
        final int topMargin = ((FrameLayout.LayoutParams)(ll_item.getLayoutParams())).topMargin;
        if( topMargin <=0 ) {
            Log.d(TAG, tag + "closeRemoteManualAlert() ： return");
            return;
        }

        Log.d(TAG, tag + "closeRemoteManualAlert() ： start");

        if( arrManualAlertIsShown[position] ) {
            Log.d(TAG, tag + "closeRemoteManualAlert() ： return as manual is shown");
            return;
        }

        if( closeRemoteManualAlertAnimation!=null ) {
            closeRemoteManualAlertAnimation.cancel();
        }
        closeRemoteManualAlertAnimation = HPH_Animation.showTopAlertAnimation(false, rl_warning_remote_manual, ll_item);

        arrRemoteManualAlertIsShown[position] = false;
    }

    private void setRemoteManualAlertIsShown(boolean remoteManualAlertIsShown) {
        this.remoteManualAlertIsShown = remoteManualAlertIsShown;
    }

    /**
     * Same as showRemoteManualAlert with the manual band made visible and the remote-manual band
     * hidden.
     */
    public void showManualAlert(final String tag, int position, final View rl_warning_manual, final View rl_warning_remote_manual, final View ll_item) {
        final int rtgc_top_warning_height = (int) activity.getResources().getDimension(R.dimen.rtgc_top_warning_height);

        final int topMargin = ((FrameLayout.LayoutParams)(ll_item.getLayoutParams())).topMargin;
        Log.d(TAG, tag + "showManualAlert() ： rtgc_top_warning_height = " + rtgc_top_warning_height);
        Log.d(TAG, tag + "showManualAlert() ： topMargin = " + topMargin);
        if( topMargin >0 ) {
            Log.d(TAG, tag + "showManualAlert() ： return");
            return;
        }

        Log.d(TAG, tag + "showManualAlert() ： start");
        if( manualAlertAnimation!=null ) {
            manualAlertAnimation.cancel();
        }
        rl_warning_manual.setVisibility(View.VISIBLE);
        rl_warning_remote_manual.setVisibility(View.GONE);

        int nonexpand_height = (int) activity.getResources().getDimension(R.dimen.rtgc_nonexpand_item_height);
        final int diff = rtgc_top_warning_height - nonexpand_height;
        if( diff > 0 ) { // the top alert is taller than the list item
            rl_warning_manual.getLayoutParams().height = nonexpand_height;
            rl_warning_manual.requestLayout();
        }

        manualAlertAnimation = HPH_Animation.showTopAlertAnimation2(true, rl_warning_manual, ll_item, rtgc_top_warning_height, new HPH_Animation.TopAlertAnimation2Listener() {
            public void update(int height) {
                if( diff > 0 ) {
                    if( height >= diff ) {
                        rl_warning_manual.getLayoutParams().height = rtgc_top_warning_height;
                        rl_warning_manual.requestLayout();
                    }
                }
            }
        });

        arrManualAlertIsShown[position] = true;
    }

    /**
     * Mirror of closeRemoteManualAlert: a shown remote-manual alert at this position keeps the
     * band open.
     */
    public void closeManualAlert(String tag, int position, View rl_warning_manual, View ll_item) {
        final int topMargin = ((FrameLayout.LayoutParams)(ll_item.getLayoutParams())).topMargin;
        if( topMargin <=0 ) {
            Log.d(TAG, tag + "closeManualAlert() ： return");
            return;
        }

        Log.d(TAG, tag + "closeManualAlert() ： start");

        if( arrRemoteManualAlertIsShown[position] ) {
            Log.d(TAG, tag + "closeManualAlert() ： return as remote manual is shown");
            return;
        }

        if( closeManualAlertAnimation!=null ) {
            closeManualAlertAnimation.cancel();
        }
        closeManualAlertAnimation = HPH_Animation.showTopAlertAnimation(false, rl_warning_manual, ll_item);

        arrManualAlertIsShown[position] = false;
    }

    /**
     * Positions the map strips, limit overlay and labels around the block for the current stack
     * code. The work waits for the next global layout of include_rtgc_block, so getTop and
     * getMeasuredHeight reflect the margins getView just set. Each case resets through
     * overlapFallback and then applies its own sizes; unknown codes stay at the default.
     */
    private void overlap(final String tag,
                         final String _rtgc_moving_mode,
                         final String _rtgc_location,
                         final String _rtgc_from_location,
                         final String _rtgc_to_location,
                         final View include_rtgc_block,
                         final TextView map_top,
                         final TextView map_bot,
                         final View include_rtgc_limit,
                         final TextView tv_location_from,
                         final TextView tv_location_to,
                         final TextView expand_block_id,
                         final TextView expand_block_id_bg,
                         final View v_block_line_top,
                         final View v_block_line_bottom,
                         final boolean animMapTop,
                         final boolean animMapBot,
                         final boolean resetFirst,
                         final View red_line_top,
                         final View red_line_bot) {

        try {
            if( resetFirst ) {
                overlapFallback(tag, map_top, map_bot, include_rtgc_limit, tv_location_from,
                        tv_location_to, expand_block_id, expand_block_id_bg, v_block_line_top,
                        v_block_line_bottom, red_line_top, red_line_bot);
            }
            boolean i_rtgc_location = _rtgc_location!=null && !_rtgc_location.isEmpty();
            boolean i_rtgc_from_location = _rtgc_from_location!=null && !_rtgc_from_location.isEmpty();
            boolean i_rtgc_to_location = _rtgc_to_location!=null && !_rtgc_to_location.isEmpty();
            boolean i_rtgc_moving_mode = _rtgc_moving_mode!=null && !_rtgc_moving_mode.isEmpty();

            final boolean isRtgcLocationValid = i_rtgc_location;
            final boolean isRtgcFromLocationValid = i_rtgc_from_location;
            final boolean isRtgcToLocationValid = i_rtgc_to_location;
            final boolean isRtgcMovingModeValid = i_rtgc_moving_mode;

            include_rtgc_block.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // One-shot: removed before any work so later layouts do not run it again.
                    include_rtgc_block.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    boolean isDone = false;
                    if(isRtgcLocationValid && isRtgcFromLocationValid && isRtgcToLocationValid && isRtgcMovingModeValid) {
                        int stackNo = getStackNoMode(tag, _rtgc_moving_mode, _rtgc_location, _rtgc_from_location, _rtgc_to_location);
                        int box_spaceTop = (int) activity.getResources().getDimension(R.dimen.rtgc_map_stack_no_area);
                        int box_spaceBot = (int) activity.getResources().getDimension(R.dimen.rtgc_map_stack_no_edge);
                        int heightWindow = (int) activity.getResources().getDimension(R.dimen.rtgc_main_height);

                        if (stackNo == movingUp_setTop || stackNo == movingDown_setTop) {
                            isDone = true;
                            overlapFallback(tag, map_top, map_bot, include_rtgc_limit, tv_location_from,
                                    tv_location_to, expand_block_id, expand_block_id_bg, v_block_line_top,
                                    v_block_line_bottom, red_line_top, red_line_bot);

                            // setTop: the top strip and the limit overlay end where the block
                            // begins, and the from label is hidden.
                            int height = include_rtgc_block.getTop();

                            Log.d(TAG, tag + "overlap_check : setTop : top = " + height);

                            //縮短上格到block前高度
                            map_top.getLayoutParams().height = height;
                            map_top.requestLayout();

                            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams)include_rtgc_limit.getLayoutParams();
                            marginLayoutParams.topMargin = height;
                            include_rtgc_limit.requestLayout();

                            overlapBlockLocAnim(animMapTop, expand_block_id, expand_block_id_bg, true, tv_location_from, tv_location_to, v_block_line_top);
                        }
                        else if (stackNo == movingUp_setBot || stackNo == movingDown_setBot) {
                            isDone = true;
                            overlapFallback(tag, map_top, map_bot, include_rtgc_limit, tv_location_from,
                                    tv_location_to, expand_block_id, expand_block_id_bg, v_block_line_top,
                                    v_block_line_bottom, red_line_top, red_line_bot);

                            // setBot: the bottom strip fills the space below the block. E.g.
                            // heightWindow 200, block top 105 and block height 30 give 65.
                            int height = heightWindow - include_rtgc_block.getTop() - include_rtgc_block.getMeasuredHeight();

                            Log.d(TAG, tag + "overlap_check : setBot : bot = " + height);

                            //縮短下格到block後高度
                            map_bot.getLayoutParams().height = height;
                            map_bot.requestLayout();

                            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams)include_rtgc_limit.getLayoutParams();
                            marginLayoutParams.bottomMargin = height;
                            include_rtgc_limit.requestLayout();

                            overlapBlockLocAnim(animMapBot, expand_block_id, expand_block_id_bg, false, tv_location_from, tv_location_to, v_block_line_bottom);
                        }
                        else if (stackNo == movingUp_front || stackNo == movingDown_front) {
                            isDone = true;
                            overlapFallback(tag, map_top, map_bot, include_rtgc_limit, tv_location_from,
                                    tv_location_to, expand_block_id, expand_block_id_bg, v_block_line_top,
                                    v_block_line_bottom, red_line_top, red_line_bot);

                            // Front: the top strip keeps the edge height and the bottom strip the
                            // rest. E.g. heightWindow 200, area 40, edge 20 and 5 dp at 2x density
                            // (10 px) give 200 − 40 − 20 − 10 = 130, and the limit overlay starts
                            // at 20 + 40 = 60. The to label and bottom red line are hidden.
                            int height = heightWindow-box_spaceTop-box_spaceBot-(int)HPH_Appconfig.convertDpToPixel(activity, 5f);

                            Log.d(TAG, tag + "overlap_check : setFront");

                            map_top.getLayoutParams().height = box_spaceBot;
                            map_top.requestLayout();

                            map_bot.getLayoutParams().height = height;
                            map_bot.requestLayout();

                            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams)include_rtgc_limit.getLayoutParams();
                            marginLayoutParams.topMargin = box_spaceBot + box_spaceTop;
                            include_rtgc_limit.requestLayout();

                            hiddenFromToLoc_stackNo(false, tv_location_from, tv_location_to, red_line_top, red_line_bot);
                        }
                        else if (stackNo == movingUp_back || stackNo == movingDown_back) {
                            isDone = true;
                            overlapFallback(tag, map_top, map_bot, include_rtgc_limit, tv_location_from,
                                    tv_location_to, expand_block_id, expand_block_id_bg, v_block_line_top,
                                    v_block_line_bottom, red_line_top, red_line_bot);

                            // Back: mirror of front, with the large strip on top, the overlay's
                            // bottom margin at edge + area, and the from label and top red line
                            // hidden.
                            int height = heightWindow-box_spaceTop-box_spaceBot-(int)HPH_Appconfig.convertDpToPixel(activity, 5f);

                            Log.d(TAG, tag + "overlap_check : setBack");

                            map_top.getLayoutParams().height = height;
                            map_top.requestLayout();
                            map_bot.getLayoutParams().height = box_spaceBot;
                            map_bot.requestLayout();

                            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams)include_rtgc_limit.getLayoutParams();
                            marginLayoutParams.bottomMargin = box_spaceBot + box_spaceTop;
                            include_rtgc_limit.requestLayout();

                            hiddenFromToLoc_stackNo(true, tv_location_from, tv_location_to, red_line_top, red_line_bot);
                        }
                    }


                    // Missing fields or no matching code leave the default layout.
                    if(!isDone) {
                        overlapFallback(tag, map_top, map_bot, include_rtgc_limit, tv_location_from,
                                tv_location_to, expand_block_id, expand_block_id_bg, v_block_line_top,
                                v_block_line_bottom, red_line_top, red_line_bot);
                    }
                }
            });


        }
        catch (Exception e) {
        }
    }

    /**
     * Reads the stack number after the first "-" of the RTGC, from and to locations and compares
     * them. Mode "A": from equal gives movingDown_setTop, to equal movingDown_setBot, both greater
     * movingDown_back, both smaller movingDown_front. Mode "D" gives movingUp_setBot,
     * movingUp_setTop, movingUp_front and movingUp_back in the same order. Mixed sides, a missing
     * "-" or a non-numeric part give -1.
     */
    private int getStackNoMode(String tag, String _rtgc_moving_mode, String _rtgc_location, String _rtgc_from_location, String _rtgc_to_location) {
        Log.d(TAG, tag + "overlap_check : getStackNoMode() : _rtgc_location = " + _rtgc_location);
        Log.d(TAG, tag + "overlap_check : getStackNoMode() : _rtgc_from_location = " + _rtgc_from_location);
        Log.d(TAG, tag + "overlap_check : getStackNoMode() : _rtgc_to_location = " + _rtgc_to_location);

        int result = -1;
        try {
            // the stack number is the part after "-"
            if (_rtgc_location.contains("-")){
                // The second piece is read: "B1-05-2" yields "05", which parses as 5.
                String a = _rtgc_location.split("-")[1];
                if (a != null && !a.isEmpty()) {
                    int i_stackNo_rtgc = Integer.valueOf(a);
                    Log.d(TAG, tag + "overlap_check : getStackNoMode() : i_stackNo_rtgc = " + i_stackNo_rtgc);

                    String s_stackNo_rtgc_from = null;
                    if (_rtgc_from_location.contains("-")){
                        s_stackNo_rtgc_from = _rtgc_from_location.split("-")[1];
                    }

                    String s_stackNo_rtgc_to = null;
                    if (_rtgc_to_location.contains("-")){
                        s_stackNo_rtgc_to = _rtgc_to_location.split("-")[1];
                    }

                    // A from or to location without "-" leaves its string null, and
                    // Integer.valueOf(null) throws NumberFormatException, which the catch turns
                    // into -1.
                    int i_stackNo_rtgc_from = Integer.valueOf(s_stackNo_rtgc_from);
                    int i_stackNo_rtgc_to = Integer.valueOf(s_stackNo_rtgc_to);

                    if (_rtgc_moving_mode.equals("A") ) {
                        // Equality is tested first, so when from and to both equal the RTGC stack
                        // the from case wins. E.g. mode "A", location "B1-05", from "B1-05", to
                        // "B1-09" gives movingDown_setTop.
                        if( i_stackNo_rtgc_from==i_stackNo_rtgc ) {
                            Log.d(TAG, tag + "overlap_check : getStackNoMode() : movingDown_setTop");
                            result = movingDown_setTop;
                        }
                        else if( i_stackNo_rtgc_to==i_stackNo_rtgc ) {
                            Log.d(TAG, tag + "overlap_check : getStackNoMode() : movingDown_setBot");
                            result = movingDown_setBot;
                        }
                        else if( i_stackNo_rtgc_from>i_stackNo_rtgc && i_stackNo_rtgc_to>i_stackNo_rtgc ) {
                            Log.d(TAG, tag + "overlap_check : getStackNoMode() : movingDown_back");
                            result = movingDown_back;
                        }
                        else if( i_stackNo_rtgc_from<i_stackNo_rtgc && i_stackNo_rtgc_to<i_stackNo_rtgc ) {
                            Log.d(TAG, tag + "overlap_check : getStackNoMode() : movingDown_front");
                            result = movingDown_front;
                        }
                    }
                    else if (_rtgc_moving_mode.equals("D")) {
                        // In mode "D" the set codes swap sides: location "B1-05", from "B1-07", to
                        // "B1-05" gives movingUp_setTop, while from 7 and to 9 give
                        // movingUp_front.
                        if( i_stackNo_rtgc_from==i_stackNo_rtgc ) {
                            Log.d(TAG, tag + "overlap_check : getStackNoMode() : movingUp_setBot");
                            result = movingUp_setBot;
                        }
                        else if( i_stackNo_rtgc_to==i_stackNo_rtgc ) {
                            Log.d(TAG, tag + "overlap_check : getStackNoMode() : movingUp_setTop");
                            result = movingUp_setTop;
                        }
                        else if( i_stackNo_rtgc_from>i_stackNo_rtgc && i_stackNo_rtgc_to>i_stackNo_rtgc ) {
                            Log.d(TAG, tag + "overlap_check : getStackNoMode() : movingUp_front");
                            result = movingUp_front;
                        }
                        else if( i_stackNo_rtgc_from<i_stackNo_rtgc && i_stackNo_rtgc_to<i_stackNo_rtgc ) {
                            Log.d(TAG, tag + "overlap_check : getStackNoMode() : movingUp_back");
                            result = movingUp_back;
                        }
                    }
                }
            }
        }
        catch (Exception e) {
        }

        return result;
    }

    /**
     * With animMap true, the block-id background and the block id fade in, the red overlay and
     * hidden label are applied at the start and again at the end, and the block line is hidden at
     * the end. With false the same end state applies at once.
     */
    private void overlapBlockLocAnim(boolean animMap, TextView expand_block_id, final TextView expand_block_id_bg, final boolean _hiddenFromLoc,
    final TextView tv_location_from, final TextView tv_location_to, final View v_block_line) {
        if (animMap) {
            HPH_Animation.showRtgcMoveDisplayAnimation(expand_block_id_bg, new HPH_Animation.RtgcMoveDisplayListener() {
                @Override
                public void animationStart() {
                    setOverlapDayNightMode(expand_block_id_bg);

                    hiddenFromToLoc(_hiddenFromLoc, tv_location_from, tv_location_to);
                }

                @Override
                public void animationEnd() {
                    setOverlapDayNightMode(expand_block_id_bg);
                    v_block_line.setVisibility(View.INVISIBLE);

                    hiddenFromToLoc(_hiddenFromLoc, tv_location_from, tv_location_to);
                }
            });
            HPH_Animation.showRtgcMoveDisplayAnimation(expand_block_id, new HPH_Animation.RtgcMoveDisplayListener() {
                @Override
                public void animationStart() {

                }

                @Override
                public void animationEnd() {

                }
            });
        }
        else {
            setOverlapDayNightMode(expand_block_id_bg);
            v_block_line.setVisibility(View.INVISIBLE);

            hiddenFromToLoc(_hiddenFromLoc, tv_location_from, tv_location_to);
        }
    }

    /**
     * INVISIBLE keeps the label's space so the layout does not shift; true hides the from label,
     * false the to label.
     */
    private void hiddenFromToLoc(boolean _hiddenFromLoc, TextView tv_location_from,
                                 TextView tv_location_to) {
        if( _hiddenFromLoc ) tv_location_from.setVisibility(View.INVISIBLE);
        else tv_location_to.setVisibility(View.INVISIBLE);
    }

    /**
     * Same as hiddenFromToLoc, also hiding the red line on the same side.
     */
    private void hiddenFromToLoc_stackNo(boolean _hiddenFromLoc, TextView tv_location_from,
                                         TextView tv_location_to, View red_line_top, View red_line_bot) {
        if( _hiddenFromLoc ) {
            tv_location_from.setVisibility(View.INVISIBLE);
            red_line_top.setVisibility(View.INVISIBLE);
        }
        else {
            tv_location_to.setVisibility(View.INVISIBLE);
            red_line_bot.setVisibility(View.INVISIBLE);
        }
    }

     /**
      * Restores the default map layout: both strips sized to rtgc_map_top, the limit overlay's
      * margins to rtgc_map_top and rtgc_map_bot, the block-id overlay transparent at full alpha,
      * and all lines and labels visible. Each overlap case starts from here so no state from a
      * previous code or recycled row remains.
      */
     private void overlapFallback(String tag,
                                 final TextView map_top,
                                 final TextView map_bot,
                                 final View include_rtgc_limit,
                                 final TextView tv_location_from,
                                 final TextView tv_location_to,
                                 final TextView expand_block_id,
                                 final TextView expand_block_id_bg,
                                 final View v_block_line_top,
                                 final View v_block_line_bottom,
                                 View red_line_top,
                                 View red_line_bot) {
        try {
            Log.d(TAG, tag + "overlap_check : fallback to normal");

            int layout_height = (int) activity.getResources().getDimension(R.dimen.rtgc_map_top);
            ViewGroup.LayoutParams lp = map_top.getLayoutParams();
            lp.height = layout_height;
            map_top.requestLayout();

            lp = map_bot.getLayoutParams();
            lp.height = layout_height;
            map_bot.requestLayout();

            int t = (int) activity.getResources().getDimension(R.dimen.rtgc_map_top);
            int b = (int) activity.getResources().getDimension(R.dimen.rtgc_map_bot);
            ViewGroup.MarginLayoutParams marginLayoutParams = ((ViewGroup.MarginLayoutParams) include_rtgc_limit.getLayoutParams());
            marginLayoutParams.topMargin = t;
            marginLayoutParams.bottomMargin = b;
            include_rtgc_limit.requestLayout();

            expand_block_id_bg.setBackgroundColor(ContextCompat.getColor(activity, R.color.white_transparent));
            expand_block_id_bg.setAlpha(1f);
            expand_block_id_bg.requestLayout();

            v_block_line_top.setVisibility(View.VISIBLE);
            v_block_line_bottom.setVisibility(View.VISIBLE);

            tv_location_from.setVisibility(View.VISIBLE);
            tv_location_to.setVisibility(View.VISIBLE);

            red_line_top.setVisibility(View.VISIBLE);
            red_line_bot.setVisibility(View.VISIBLE);
        }
        catch (Exception e) {
        }
    }

    /**
     * Starts from the full expanded height and subtracts the layout height of each GONE child,
     * e.g. 300 with two hidden 40 px rows gives 220. Every child must be a LinearLayout or the
     * cast throws, and children need an explicit pixel height, since wrap_content (-2) or
     * match_parent (-1) would add to the result.
     */
    private int getDetailViewHeight(final LinearLayout pcDetail)
    {
        int res = (int) activity.getResources().getDimension(R.dimen.listview_item_expand_pc_dc);
        for(int i = 0 ;i < pcDetail.getChildCount(); i++) {
            LinearLayout v = (LinearLayout) pcDetail.getChildAt(i);
            if (v.getVisibility() == View.GONE) {
                res = res - v.getLayoutParams().height;
            }
        }
        return res;

    }

    /**
     * One holder class for all seven layouts; each type fills the fields its layout has and leaves
     * the rest null. It is stored as the row view's tag.
     */
    public static class ViewHolder {
        TextView tv_driver;
        TextView tv_company;
        TextView tv_licence_plate;
        TextView tv_instruction;
        TextView tv_senddatetime;
        TextView tv_drop_off_container;
        TextView tv_drop_off_iso_code;
        TextView tv_drop_off_seal;
        TextView tv_drop_off_position;
        TextView tv_drop_off_copino;
        TextView tv_drop_off_coparn;
        TextView tv_drop_off_coparn_title;
        TextView tv_drop_off_owner;
        TextView tv_drop_off_location;
        TextView tv_pickup_container;
        TextView tv_pickup_iso_code;
        TextView tv_pickup_seal;
        TextView tv_pickup_position;
        TextView tv_pickup_copino;
        TextView tv_pickup_coparn;
        TextView tv_pickup_coparn_title;
        TextView tv_pickup_owner;
        TextView tv_pickup_location;
        TextView tv_dc_title;
        TextView tv_pc_title;
        RelativeLayout rl_dc_title_row;
        RelativeLayout rl_pc_title_row;
        LinearLayout ll_dc_detail;
        LinearLayout ll_pc_detail;
        LinearLayout ll_dc_coparn_row;
        LinearLayout ll_dc_copino_row;
        LinearLayout ll_pc_coparn_row;
        LinearLayout ll_pc_copino_row;
        LinearLayout ll_detail;
        ImageView im_dc_expand;
        ImageView im_pc_expand;
        ImageView iv_detail;
        ImageView iv_complete;
        FrameLayout fl_detail;
        TextView tv_proceed_location_head;
        TextView tv_licence_plate_head;
        LinearLayout cms_main;
        RelativeLayout cms_title_row;
        RelativeLayout rl_ground;
        RelativeLayout rl_pick_up;
        TextView container_no;
        TextView expand_block_id;
        TextView block_id;
        TextView driver_title;
        TextView company_title;
        TextView licence_plate_title;
        TextView pin_title;
        TextView tv_pin;
        FrameLayout fl_block;
        FrameLayout fl_rtgc;
        TextView tv_location_from;
        TextView tv_location_to;

        RelativeLayout rl_warning_manual;
        RelativeLayout rl_warning_remote_manual;

        LinearLayout ll_item;

        View include_runway;
        View rtgc_run_r;
        View rtgc_run_l;
        View top_line_ground;
        View top_line_pickup;

        ImageView iv_truck_40;
    }
}
