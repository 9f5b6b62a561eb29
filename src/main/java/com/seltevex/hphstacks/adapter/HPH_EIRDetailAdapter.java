/*
 * Turns the "eir" object of a web-service JSON reply into the rows of a list: a header row of
 * visit fields, one collapsible row for each entry of the "dc" array, one for each entry of the
 * "pc" array, and a closing remarks row. The constructor wraps the two arrays, fixes the row count
 * and reads one display preference per field. getItemViewType maps a list position to one of four
 * layouts. getView then inflates or reuses that layout through a ViewHolder, fills its text and
 * shows or hides each field row through handleHideShowFlag. The expanded state of every drop-off
 * and pickup row lives in two boolean arrays owned by the adapter, so it survives view recycling.
 */
package com.seltevex.hphstacks.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import com.seltevex.hphstacks.R;
import com.seltevex.hphstacks.manager.HPH_Appconfig;
import com.seltevex.hphstacks.model.HPH_Shippingjsondata;
import com.seltevex.hphstacks.model.HPH_WebserviceData;

/**
 * Positions run in a fixed order: 0 is the header, 1..dcLength are drop-off rows, the next
 * pcLength are pickup rows, and the last is the remarks row. Every index calculation in this class
 * depends on that order.
 */
public class HPH_EIRDetailAdapter extends BaseAdapter {
	
	private static final String TAG = "HPH_EIRDetailAdapter";

	private Activity activity;
	private LayoutInflater inflater;
	
	/**
	 * Entry counts of the two arrays, plus the total row count. If parsing in the constructor
	 * throws before they are assigned, all three stay 0, so getCount reports an empty list and
	 * getView is never asked for a row.
	 */
	private int dcLength = 0;
	private int pcLength = 0;
	private int totalSize = 0;
	
	/**
	 * One expanded flag per container, indexed by the entry's place in its own array rather than
	 * by list position. isExpandDC[i] belongs to position i + 1, and isExpandPC[j] belongs to
	 * position dcLength + 1 + j.
	 */
	private boolean[] isExpandDC;
	private boolean[] isExpandPC;
	
	/**
	 * The full reply. Header and remarks values are read from it again on every bind, through
	 * getValueFromEirObject.
	 */
	private HPH_WebserviceData data;
	/**
	 * Wrappers around the "dc" and "pc" arrays. getValueFromEirDcObject and
	 * getValueFromEirPcObject read per-entry values from them.
	 */
	private HPH_Shippingjsondata dcJsonData;
	private HPH_Shippingjsondata pcJsonData;
	
	/**
	 * Display preference for each field, read once in the constructor and passed to
	 * handleHideShowFlag. fld_booking_no and fld_bill_lading_no reach it only through
	 * getBookingAndBolFlag, which may replace them with "0".
	 */
	private String fld_visit_id;
    private String fld_gate_in_time;
    private String fld_gate_exit_time;
    private String fld_tractor_no;
    private String fld_driver;
    private String fld_company;
    private String fld_terminal_code;
    private String fld_container_id;
    private String fld_iso_code;
    private String fld_seal;
    private String fld_load;
    private String fld_gross_weight;
    private String fld_position;
    private String fld_copino;
    private String fld_coparn;
    private String fld_coreor;
	private String fld_damage_remark;
    private String fld_damage_codes;
    private String fld_booking_no;
    private String fld_bill_lading_no;
    private String fld_location;
    private String fld_lane;
	private String fld_remarks;
	
	/**
	 * Expects data.json to hold data.eir with arrays "dc" and "pc". Both arrays must be present
	 * before the counts and expand arrays can be set up.
	 */
	public HPH_EIRDetailAdapter(Activity a, HPH_WebserviceData data) {
		activity = a;
		this.data = data;
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Everything sits in one try block, so a missing "dc" or "pc" array skips the rest. The
		// counts then stay 0, the expand arrays stay null and the preference fields stay null.
		try {
			JSONArray dcJson = data.json.getJSONObject("data").getJSONObject("eir").getJSONArray("dc");
			dcJsonData = new HPH_Shippingjsondata(dcJson);
			JSONArray pcJson = data.json.getJSONObject("data").getJSONObject("eir").getJSONArray("pc");
			pcJsonData = new HPH_Shippingjsondata(pcJson);
			
			// Counts fix the position layout. With 2 drop-off and 3 pickup entries, totalSize is 1
			// + 2 + 1 + 3 = 7: header 0, drop-off 1–2, pickup 3–5, remarks 6.
			dcLength = dcJsonData.getlength();
			pcLength = pcJsonData.getlength();
			// header row + drop-off rows + pickup rows + remarks row
			totalSize = 1 + dcLength + 1 + pcLength;
			
			// Sized to each array's entry count, so an index is valid only for positions inside
			// that section.
			isExpandDC = new boolean[dcLength];
			isExpandPC = new boolean[pcLength];

			// A new boolean array already holds false everywhere. The loops keep the same starting
			// state: every container row begins collapsed.
			for (int i = 0; i < dcLength; i++) {
				isExpandDC[i] = false;
			}
			for (int i = 0; i < pcLength; i++) {
				isExpandPC[i] = false;
			}
			
			// Preferences are read once here and not again. A change to a preference only shows in
			// rows bound by an adapter built after the change.
			fld_visit_id = HPH_Appconfig.getDisplayPreferences(activity, HPH_Appconfig.fld_visit_id);
			fld_gate_in_time = HPH_Appconfig.getDisplayPreferences(activity, HPH_Appconfig.fld_gate_in_time);
			fld_gate_exit_time = HPH_Appconfig.getDisplayPreferences(activity, HPH_Appconfig.fld_gate_exit_time);
	        fld_tractor_no = HPH_Appconfig.getDisplayPreferences(activity, HPH_Appconfig.fld_tractor_no);
	        fld_driver = HPH_Appconfig.getDisplayPreferences(activity, HPH_Appconfig.fld_driver);
	        fld_company = HPH_Appconfig.getDisplayPreferences(activity, HPH_Appconfig.fld_company);
	        fld_terminal_code = HPH_Appconfig.getDisplayPreferences(activity, HPH_Appconfig.fld_terminal_code);
	        fld_container_id = HPH_Appconfig.getDisplayPreferences(activity, HPH_Appconfig.fld_container_id);
	        fld_iso_code = HPH_Appconfig.getDisplayPreferences(activity, HPH_Appconfig.fld_iso_code);
	        fld_seal = HPH_Appconfig.getDisplayPreferences(activity, HPH_Appconfig.fld_seal);
	        fld_load = HPH_Appconfig.getDisplayPreferences(activity, HPH_Appconfig.fld_load);
	        fld_gross_weight = HPH_Appconfig.getDisplayPreferences(activity, HPH_Appconfig.fld_gross_weight);
	        fld_position = HPH_Appconfig.getDisplayPreferences(activity, HPH_Appconfig.fld_position);
	        fld_copino = HPH_Appconfig.getDisplayPreferences(activity, HPH_Appconfig.fld_copino);
	        fld_coparn = HPH_Appconfig.getDisplayPreferences(activity, HPH_Appconfig.fld_coparn);
	        fld_coreor = HPH_Appconfig.getDisplayPreferences(activity, HPH_Appconfig.fld_coreor);
	        fld_damage_remark = HPH_Appconfig.getDisplayPreferences(activity, HPH_Appconfig.fld_damage_remark);
			Log.d(TAG, "HPH_EIRDetailAdapter(): fld_damage_remark = " + fld_damage_remark);
			fld_damage_codes = HPH_Appconfig.getDisplayPreferences(activity, HPH_Appconfig.fld_damage_codes);
			Log.d(TAG, "HPH_EIRDetailAdapter(): fld_damage_codes = " + fld_damage_codes);
	        fld_booking_no = HPH_Appconfig.getDisplayPreferences(activity, HPH_Appconfig.fld_booking_no);
	        fld_bill_lading_no = HPH_Appconfig.getDisplayPreferences(activity, HPH_Appconfig.fld_bill_lading_no);
	        fld_location = HPH_Appconfig.getDisplayPreferences(activity, HPH_Appconfig.fld_location);
	        fld_lane = HPH_Appconfig.getDisplayPreferences(activity, HPH_Appconfig.fld_lane);
			fld_remarks = HPH_Appconfig.getDisplayPreferences(activity, HPH_Appconfig.fld_remarks);

			Log.d(TAG, String.format("fld_visit_id = %s", fld_visit_id));
		} catch (Exception e) {
			// The failure is only printed. The adapter is still usable with whatever was assigned
			// before the throw.
			e.printStackTrace();
		}
	}

	/**
	 * Ranges with dcLength = 2 and pcLength = 3: position 0 gives 0; 1 and 2 give 1; 3, 4 and 5
	 * give 2; 6 falls through to 3. With both counts 0, position 1 is already the remarks row.
	 */
	@Override
	public int getItemViewType(int position) {
		if (position == 0) {
			return 0;
		} else if (position > 0 && position < 1 + dcLength) {
			return 1;
		} else if (position > dcLength && position < dcLength + pcLength + 1) {
			return 2;
		} else {
			return 3;
		}
	}

	/**
	 * Must cover the four values getItemViewType returns. The list then recycles a view only into
	 * a position of the same type, so the ViewHolder read from a reused view always has the fields
	 * that type needs.
	 */
	@Override
	public int getViewTypeCount() {
		return 4;
	}

	/**
	 * Includes the header and remarks rows, so it is 2 whenever both arrays parsed but are empty.
	 */
	@Override
	public int getCount() {
		return totalSize;
	}

	/**
	 * No data object is exposed per row; a caller asking the list for the item at a position gets
	 * null.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	/**
	 * The position itself serves as the row id.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Works in two phases. First it obtains a view and its holder, either reused or freshly
	 * inflated. Then it binds data for the row type. The bind phase runs for reused views too, so
	 * every value and visibility is set again on each call.
	 */
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		final View vi;
		final ViewHolder holder;
		final int type = getItemViewType(position);
		Log.d("EIRAdapter", "get position view = "+position+", and type = "+type);
		
		// A reused view already carries its holder in the tag, set when it was first inflated
		// below.
		if (view != null) {
			holder = (ViewHolder) view.getTag();
			vi = view;
		} else {
			// Only the fields for this row type are looked up. Holder fields belonging to the
			// other three layouts stay null.
			holder = new ViewHolder();
			switch (type) {
			case 0:
				// Inflated without a parent, so layout parameters on the XML root are not applied;
				// the list supplies its own when the row is added.
				vi = inflater.inflate(R.layout.hph_eir_firstitem, null);

				holder.tv_eir_visit_id_title = (TextView) vi.findViewById(R.id.eir_visit_id_title);
        		holder.tv_eir_visit_id = (TextView) vi.findViewById(R.id.eir_visit_id);
        		holder.tv_gate_in_time_title = (TextView) vi.findViewById(R.id.eir_gate_in_time_title);
	        	holder.tv_gate_in_time = (TextView) vi.findViewById(R.id.eir_gate_in_time);
	        	holder.tv_gate_exit_time_title = (TextView) vi.findViewById(R.id.eir_gate_exit_time_title);
	        	holder.tv_gate_exit_time = (TextView) vi.findViewById(R.id.eir_gate_exit_time);
	        	holder.tv_licence_plate = (TextView) vi.findViewById(R.id.eir_licence_plate);
	        	holder.tv_driver = (TextView) vi.findViewById(R.id.driver_tx);
	        	holder.tv_company = (TextView) vi.findViewById(R.id.company_tx);
	        	holder.tv_terminal_code = (TextView) vi.findViewById(R.id.terminal_code_tx);
	        	
	        	holder.ll_visit_id_row = (LinearLayout) vi.findViewById(R.id.ll_visit_id_row);
	        	holder.ll_gate_in_time_row = (LinearLayout) vi.findViewById(R.id.ll_gate_in_time_row);
	        	holder.ll_gate_exit_time_row = (LinearLayout) vi.findViewById(R.id.ll_gate_exit_time_row);
	        	holder.ll_licence_plate_row = (LinearLayout) vi.findViewById(R.id.ll_licence_plate_row);
	        	holder.ll_driver_row = (RelativeLayout) vi.findViewById(R.id.eir_driver_row);
	        	holder.ll_company_row = (RelativeLayout) vi.findViewById(R.id.eir_company_row);
	        	holder.ll_terminal_code_row = (RelativeLayout) vi.findViewById(R.id.eir_terminal_code_row);
				
				// Content descriptions depend only on the layout, not on the row's data, so they
				// are set once at inflation instead of on every bind.
				HPH_Appconfig.setContentDescription(holder.tv_eir_visit_id, "tv_table_visit_id");
				HPH_Appconfig.setContentDescription(holder.tv_gate_in_time, "tv_table_gate_in_time");
		        HPH_Appconfig.setContentDescription(holder.tv_gate_exit_time, "tv_table_gate_exit_time");
		        HPH_Appconfig.setContentDescription(holder.tv_licence_plate, "tv_table_license_plate");
		        HPH_Appconfig.setContentDescription(holder.tv_driver, "tv_table_driver");
		        HPH_Appconfig.setContentDescription(holder.tv_company, "tv_table_company");
		        HPH_Appconfig.setContentDescription(holder.tv_terminal_code, "tv_table_terminal_code");
		        
	        	break;
			case 1:
				vi = inflater.inflate(R.layout.hph_eir_dc_layout, null);
				
				holder.tv_drop_off_container = (TextView)vi.findViewById(R.id.drop_off_container_tx);
	        	holder.tv_drop_off_iso_code = (TextView)vi.findViewById(R.id.drop_off_iso_code_tx);
	        	holder.tv_drop_off_seal = (TextView)vi.findViewById(R.id.drop_off_seal_tx);
	        	holder.tv_drop_off_load = (TextView)vi.findViewById(R.id.drop_off_load_tx);
	        	holder.tv_drop_off_gross_weight = (TextView)vi.findViewById(R.id.drop_off_gross_weight_tx);
	        	holder.tv_drop_off_position = (TextView)vi.findViewById(R.id.drop_off_position_tx);
				holder.tv_drop_off_damage_remark = (TextView)vi.findViewById(R.id.drop_off_damage_remark_tx);
				holder.tv_drop_off_damage_codes = (TextView)vi.findViewById(R.id.drop_off_damage_codes_tx);
	        	holder.tv_drop_off_booking_no = (TextView)vi.findViewById(R.id.drop_off_booking_no_tx);
	        	holder.tv_drop_off_bill_lading_no = (TextView)vi.findViewById(R.id.drop_off_bill_lading_no_tx);
	        	holder.tv_drop_off_copino = (TextView)vi.findViewById(R.id.drop_off_copino_tx);
	        	holder.tv_drop_off_coparn_title = (TextView)vi.findViewById(R.id.drop_off_coparn_title);
	        	holder.tv_drop_off_coparn = (TextView)vi.findViewById(R.id.drop_off_coparn_tx);
	        	holder.tv_drop_off_location = (TextView)vi.findViewById(R.id.drop_off_location_tx);
				holder.tv_drop_off_location_2 = (TextView)vi.findViewById(R.id.drop_off_location_tx_2);
	        	
	        	holder.rl_dc_title_row = (RelativeLayout)vi.findViewById(R.id.eir_dc_title_row);
	        	holder.im_dc_expand = (ImageView)vi.findViewById(R.id.im_dc_expand);
	        	holder.ll_dc_detail = (LinearLayout)vi.findViewById(R.id.dc_detail);
	        	holder.tv_dc_title = (TextView)vi.findViewById(R.id.eir_drop_off_title);
				holder.ll_dc_container_row = (LinearLayout)vi.findViewById(R.id.eir_drop_off_container_row);
				holder.ll_dc_iso_code_row = (LinearLayout)vi.findViewById(R.id.eir_drop_off_iso_row);
				holder.ll_dc_seal_row = (LinearLayout)vi.findViewById(R.id.eir_drop_off_seal_row);
				holder.ll_dc_load_row = (LinearLayout)vi.findViewById(R.id.eir_drop_off_load_row);
				holder.ll_dc_gross_weight_row = (LinearLayout)vi.findViewById(R.id.eir_drop_off_gross_weight_row);
				holder.ll_dc_position_row = (LinearLayout)vi.findViewById(R.id.eir_drop_off_position_row);
				holder.ll_dc_copino_row = (LinearLayout)vi.findViewById(R.id.eir_drop_off_copino_row);
				holder.ll_dc_coparn_row = (LinearLayout)vi.findViewById(R.id.eir_drop_off_coparn_row);
				holder.ll_dc_damage_remark_row = (LinearLayout) vi.findViewById(R.id.eir_drop_off_damage_remark_row);
				holder.ll_dc_damage_codes_row = (LinearLayout) vi.findViewById(R.id.eir_drop_off_damage_codes_row);
				holder.ll_dc_booking_no_row = (LinearLayout)vi.findViewById(R.id.eir_drop_off_booking_no_row);
				holder.ll_dc_bill_lading_no_row = (LinearLayout)vi.findViewById(R.id.eir_drop_off_bill_lading_no_row);
				holder.ll_dc_location_row = (LinearLayout)vi.findViewById(R.id.eir_drop_off_location_row);
				holder.ll_dc_location_row_2 = (LinearLayout)vi.findViewById(R.id.eir_drop_off_location_row_2);
				
				// Same fixed descriptions as the pickup layout uses for matching fields, so both
				// sections expose the same names.
				HPH_Appconfig.setContentDescription(holder.tv_drop_off_container, "tv_container_id");
				HPH_Appconfig.setContentDescription(holder.tv_drop_off_iso_code, "tv_iso_code");
				HPH_Appconfig.setContentDescription(holder.tv_drop_off_seal, "tv_seal");
				HPH_Appconfig.setContentDescription(holder.tv_drop_off_load, "tv_load");
				HPH_Appconfig.setContentDescription(holder.tv_drop_off_gross_weight, "tv_gross_weight");
				HPH_Appconfig.setContentDescription(holder.tv_drop_off_position, "tv_position");
				HPH_Appconfig.setContentDescription(holder.tv_drop_off_damage_remark, "tv_damage_remark");
				HPH_Appconfig.setContentDescription(holder.tv_drop_off_booking_no, "tv_booking_no");
				HPH_Appconfig.setContentDescription(holder.tv_drop_off_copino, "tv_copino");
				HPH_Appconfig.setContentDescription(holder.tv_drop_off_coparn, "tv_coparn");
				HPH_Appconfig.setContentDescription(holder.tv_drop_off_location, "tv_location");
				
				break;
			case 2:
				vi = inflater.inflate(R.layout.hph_eir_pc_layout, null);
				
				holder.tv_pickup_container = (TextView)vi.findViewById(R.id.pickup_container_tx);
	        	holder.tv_pickup_iso_code = (TextView)vi.findViewById(R.id.pickup_iso_code_tx);
	        	holder.tv_pickup_seal = (TextView)vi.findViewById(R.id.pickup_seal_tx);
	        	holder.tv_pickup_load = (TextView)vi.findViewById(R.id.pickup_load_tx);
	        	holder.tv_pickup_gross_weight = (TextView)vi.findViewById(R.id.pickup_gross_weight_tx);
	        	holder.tv_pickup_position = (TextView)vi.findViewById(R.id.pickup_position_tx);
				holder.tv_pickup_damage_remark = (TextView)vi.findViewById(R.id.pickup_damage_remark_tx);
				holder.tv_pickup_damage_codes = (TextView)vi.findViewById(R.id.pickup_damage_codes_tx);
	        	holder.tv_pickup_booking_no = (TextView)vi.findViewById(R.id.pickup_booking_no_tx);
	        	holder.tv_pickup_bill_lading_no = (TextView)vi.findViewById(R.id.pickup_bill_lading_no_tx);
	        	holder.tv_pickup_copino = (TextView)vi.findViewById(R.id.pickup_copino_tx);
	        	holder.tv_pickup_coreor_title = (TextView)vi.findViewById(R.id.pickup_coreor_title);
	        	holder.tv_pickup_coreor = (TextView)vi.findViewById(R.id.pickup_coreor_tx);
	        	holder.tv_pickup_location = (TextView)vi.findViewById(R.id.pickup_location_tx);
				holder.tv_pickup_location_2 = (TextView)vi.findViewById(R.id.pickup_location_tx_2);
	        	
	        	holder.rl_pc_title_row = (RelativeLayout)vi.findViewById(R.id.eir_pc_title_row);
	        	holder.im_pc_expand = (ImageView)vi.findViewById(R.id.im_pc_expand);
	        	holder.ll_pc_detail = (LinearLayout)vi.findViewById(R.id.pc_detail);
	        	holder.tv_pc_title = (TextView)vi.findViewById(R.id.eir_pickup_title);
				holder.ll_pc_container_row = (LinearLayout)vi.findViewById(R.id.eir_pickup_container_row);
				holder.ll_pc_iso_code_row = (LinearLayout)vi.findViewById(R.id.eir_pickup_iso_row);
				holder.ll_pc_seal_row = (LinearLayout)vi.findViewById(R.id.eir_pickup_seal_row);
				holder.ll_pc_load_row = (LinearLayout)vi.findViewById(R.id.eir_pickup_load_row);
				holder.ll_pc_gross_weight_row = (LinearLayout)vi.findViewById(R.id.eir_pickup_gross_weight_row);
				holder.ll_pc_position_row = (LinearLayout)vi.findViewById(R.id.eir_pickup_position_row);
				holder.ll_pc_copino_row = (LinearLayout)vi.findViewById(R.id.eir_pickup_copino_row);
				holder.ll_pc_coreor_row = (LinearLayout)vi.findViewById(R.id.eir_pickup_coreor_row);
				holder.ll_pc_damage_remark_row = (LinearLayout) vi.findViewById(R.id.eir_pickup_damage_remark_row);
				holder.ll_pc_damage_codes_row = (LinearLayout) vi.findViewById(R.id.eir_pickup_damage_codes_row);
				holder.ll_pc_booking_no_row = (LinearLayout)vi.findViewById(R.id.eir_pickup_booking_no_row);
				holder.ll_pc_bill_lading_no_row = (LinearLayout)vi.findViewById(R.id.eir_pickup_bill_lading_no_row);
				holder.ll_pc_location_row = (LinearLayout)vi.findViewById(R.id.eir_pickup_location_row);
				holder.ll_pc_location_row_2 = (LinearLayout)vi.findViewById(R.id.eir_pickup_location_row_2);
				
				HPH_Appconfig.setContentDescription(holder.tv_pickup_container, "tv_container_id");
				HPH_Appconfig.setContentDescription(holder.tv_pickup_iso_code, "tv_iso_code");
				HPH_Appconfig.setContentDescription(holder.tv_pickup_seal, "tv_seal");
				HPH_Appconfig.setContentDescription(holder.tv_pickup_load, "tv_load");
				HPH_Appconfig.setContentDescription(holder.tv_pickup_gross_weight, "tv_gross_weight");
				HPH_Appconfig.setContentDescription(holder.tv_pickup_position, "tv_position");
				HPH_Appconfig.setContentDescription(holder.tv_pickup_damage_remark, "tv_damage_remark");
				HPH_Appconfig.setContentDescription(holder.tv_pickup_bill_lading_no, "tv_bol");
				HPH_Appconfig.setContentDescription(holder.tv_pickup_copino, "tv_copino");
				HPH_Appconfig.setContentDescription(holder.tv_pickup_coreor, "tv_coreor");
				HPH_Appconfig.setContentDescription(holder.tv_pickup_location, "tv_location");
				
				break;
			case 3:
				vi = inflater.inflate(R.layout.hph_eir_lastitem, null);
				
				holder.remarks = (TextView)vi.findViewById(R.id.eir_remarks);
				holder.ll_remarks_row = (LinearLayout) vi.findViewById(R.id.eir_remarks_row);
				break;
			default:
				vi = view;
				break;
			}
			
			// Stores the holder so the branch above can recover it when this view is recycled.
			vi.setTag(holder);
		}
		// The bind phase reads values by position and applies them to the holder's views.
		switch (type) {
		case 0:
			try {
				// Each value comes from data.eir and is "" when the key is missing or unreadable,
				// so a gap in the reply shows as empty text.
				String visit_id = getValueFromEirObject("visit_id");
				String gate_in_time = getValueFromEirObject("gate_in_time");
				String gate_exit_time = getValueFromEirObject("gate_exit_time");
				String tractor_no = getValueFromEirObject("tractor_no");
				String driver = getValueFromEirObject("driver");
				String company = getValueFromEirObject("company");
				String terminate_code = getValueFromEirObject("terminal_code");
				
				Log.d(TAG, String.format("[%s] : gate_in_time = %s", position, gate_in_time));
				Log.d(TAG, String.format("[%s] : gate_exit_time = %s", position, gate_exit_time));
				Log.d(TAG, String.format("[%s] : tractor_no = %s", position, tractor_no));
				Log.d(TAG, String.format("[%s] : driver = %s", position, driver));
				Log.d(TAG, String.format("[%s] : company = %s", position, company));
				Log.d(TAG, String.format("[%s] : terminate_code = %s", position, terminate_code));
				
				// Visibility is decided before text is set. A preference of "show only when not
				// empty" hides the row when the value is "".
				handleHideShowFlag(fld_visit_id, holder.ll_visit_id_row, visit_id);
		        handleHideShowFlag(fld_gate_in_time, holder.ll_gate_in_time_row, gate_in_time);
	        	handleHideShowFlag(fld_gate_exit_time, holder.ll_gate_exit_time_row, gate_exit_time);
	        	handleHideShowFlag(fld_tractor_no, holder.ll_licence_plate_row, tractor_no);
	        	handleHideShowFlag(fld_driver, holder.ll_driver_row, driver);
	        	handleHideShowFlag(fld_company, holder.ll_company_row, company);
	        	handleHideShowFlag(fld_terminal_code, holder.ll_terminal_code_row, terminate_code);
	        	
	        	// Re-uppercases the title text already in the view. On a reused header it is
	        	// already upper case, so repeating the step leaves it unchanged.
	        	holder.tv_eir_visit_id_title.setText(holder.tv_eir_visit_id_title.getText().toString().toUpperCase());
            	holder.tv_gate_in_time_title.setText(holder.tv_gate_in_time_title.getText().toString().toUpperCase());
	        	holder.tv_gate_exit_time_title.setText(holder.tv_gate_exit_time_title.getText().toString().toUpperCase());
	        	
	        	// Text is set even for hidden rows, so a later visibility change never shows stale
	        	// values.
	        	holder.tv_eir_visit_id.setText(visit_id);
	        	holder.tv_gate_in_time.setText(gate_in_time);
	        	holder.tv_gate_exit_time.setText(gate_exit_time);
	        	holder.tv_licence_plate.setText(tractor_no);
	        	holder.tv_driver.setText(driver);
	        	holder.tv_company.setText(company);
	        	holder.tv_terminal_code.setText(terminate_code);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// Drop-off rows occupy positions 1..dcLength. The entry index is position - 1, so position
		// 1 reads entry 0 of "dc".
		case 1: {
            String container_id = getValueFromEirDcObject("container_id", position);
            String iso_code = getValueFromEirDcObject("iso_code", position);
            String seal = getValueFromEirDcObject("seal", position);
            String load = getValueFromEirDcObject("load", position);
            String gross_weight = getValueFromEirDcObject("gross_weight", position);
            String dc_position = getValueFromEirDcObject("position", position);
            String copino = getValueFromEirDcObject("copino", position);
            String coparn = getValueFromEirDcObject("coparn", position);
			String damage_remark = getValueFromEirDcObject("damage_remark", position);
			String damage_codes = getValueFromEirDcObject("damage_codes", position);
            String dc_booking_no = getValueFromEirDcObject("booking_no", position);
            String dc_bill_lading_no = getValueFromEirDcObject("bill_lading_no", position);
            String dc_location = getValueFromEirDcObject("location", position);
            // This per-entry flag decides whether the booking and bill-of-lading rows follow their
            // preferences or get "0" instead; see getBookingAndBolFlag.
            String booking_bol_flag = getValueFromEirDcObject("booking_bol_flag", position);
            final String dc_booking_string = getBookingAndBolFlag("booking", booking_bol_flag);
            final String dc_bill_lading_string = getBookingAndBolFlag("bol", booking_bol_flag);

            // The row root gets a description combining section, container id and ISO code,
            // separated by semicolons. For example, container "X" with code "Y" gives
            // "eir_c;dc;X;Y".
            HPH_Appconfig.setContentDescription(vi, String.format("eir_c;%s;%s;%s", "dc", container_id, iso_code));
            
        	handleHideShowFlag(fld_container_id, holder.ll_dc_container_row, container_id);
        	handleHideShowFlag(fld_iso_code, holder.ll_dc_iso_code_row, iso_code);
        	handleHideShowFlag(fld_seal, holder.ll_dc_seal_row, seal);
        	handleHideShowFlag(fld_load, holder.ll_dc_load_row, load);
        	handleHideShowFlag(fld_gross_weight, holder.ll_dc_gross_weight_row, gross_weight);
        	handleHideShowFlag(fld_position, holder.ll_dc_position_row, dc_position);
        	handleHideShowFlag(fld_copino, holder.ll_dc_copino_row, copino);
        	handleHideShowFlag(fld_coparn, holder.ll_dc_coparn_row, coparn);
			handleHideShowFlag(fld_damage_remark, holder.ll_dc_damage_remark_row, damage_remark);
			handleHideShowFlag(fld_damage_codes, holder.ll_dc_damage_codes_row, damage_codes);
        	// Unlike the other field rows, these two use the flag derived from booking_bol_flag
        	// rather than the stored preference directly.
        	handleHideShowFlag(dc_booking_string, holder.ll_dc_booking_no_row, dc_booking_no);
        	handleHideShowFlag(dc_bill_lading_string, holder.ll_dc_bill_lading_no_row, dc_bill_lading_no);
        	// Both location rows use the same preference and value, so they are always hidden or
        	// shown together.
        	handleHideShowFlag(fld_location, holder.ll_dc_location_row, dc_location);
			handleHideShowFlag(fld_location, holder.ll_dc_location_row_2, dc_location);
        	
        	holder.tv_drop_off_container.setText(container_id);
        	holder.tv_drop_off_iso_code.setText(iso_code);
        	holder.tv_drop_off_seal.setText(seal);
        	holder.tv_drop_off_load.setText(load);
        	holder.tv_drop_off_gross_weight.setText(gross_weight);
        	holder.tv_drop_off_position.setText(dc_position);
        	// Slashes become line breaks, so a value "A/B" shows as "A" and "B" on two lines.
        	holder.tv_drop_off_copino.setText(copino.replace("/", "\n"));
        	holder.tv_drop_off_coparn.setText(coparn.replace("/", "\n"));
			holder.tv_drop_off_damage_remark.setText(damage_remark);
			holder.tv_drop_off_damage_codes.setText(damage_codes);
        	holder.tv_drop_off_booking_no.setText(dc_booking_no);
        	holder.tv_drop_off_bill_lading_no.setText(dc_bill_lading_no);
        	holder.tv_drop_off_location.setText(dc_location);
			holder.tv_drop_off_location_2.setText(dc_location);
        	
        	// Set on every bind, not at inflation. The captured position and holder then always
        	// belong to the row currently shown in this recycled view.
        	holder.rl_dc_title_row.setOnClickListener(new View.OnClickListener() {
				
        		public void onClick(View v) {
        			// A tap flips the stored flag and updates the arrow and detail panel at once.
        			// The stored flag is what the block below uses to restore the state when the
        			// row is bound again.
        			if (isExpandDC[position - 1] == false) {
        				HPH_Appconfig.setga(HPH_Appconfig.ga_eir, HPH_Appconfig.ga_action_touch, "Expand Drop-off container");
        				holder.im_dc_expand.setImageResource (R.drawable.ubi_image_buttun_up);
	        			holder.ll_dc_detail.setVisibility(View.VISIBLE);
	        			
	        			isExpandDC[position - 1] = true;
        			} else {
        				HPH_Appconfig.setga(HPH_Appconfig.ga_eir, HPH_Appconfig.ga_action_touch, "Collapse Drop-off container");
        				holder.im_dc_expand.setImageResource (R.drawable.ubi_image_button_down);
	        			holder.ll_dc_detail.setVisibility(View.GONE);
	        			
	        			isExpandDC[position - 1] = false;
        			}
				}
			});
        	
        	// Restores this container's expanded state on each bind. Without it, a recycled view
        	// would keep the expanded look of whatever row it showed before.
        	if (isExpandDC[position - 1]) {
        		holder.im_dc_expand.setImageResource (R.drawable.ubi_image_buttun_up);
        		holder.ll_dc_detail.setVisibility(View.VISIBLE);
        	} else {
        		holder.im_dc_expand.setImageResource (R.drawable.ubi_image_button_down);
        		holder.ll_dc_detail.setVisibility(View.GONE);
        	}
        	
        	// The position doubles as the 1-based drop-off number, so position 2 gets the drop-off
        	// title followed by " 2".
        	holder.tv_dc_title.setText(activity.getResources().getString(R.string.eir_drop_off_containers) + " " + position);
			break;
		}
		// Pickup rows occupy positions dcLength + 1 to dcLength + pcLength. Their entry index is
		// position - dcLength - 1.
		case 2: {
			// With dcLength = 2, position 3 reads entry 0 of "pc" and position 5 reads entry 2.
			String container_id = getValueFromEirPcObject("container_id", position);
            String iso_code = getValueFromEirPcObject("iso_code", position);
            String seal = getValueFromEirPcObject("seal", position);
            String load = getValueFromEirPcObject("load", position);
            String gross_weight = getValueFromEirPcObject("gross_weight", position);
            String pc_position = getValueFromEirPcObject("position", position);
            String copino = getValueFromEirPcObject("copino", position);
            String coreor = getValueFromEirPcObject("coreor", position);
			String damage_remark = getValueFromEirPcObject("damage_remark", position);
			String damage_codes = getValueFromEirPcObject("damage_codes", position);
            String pc_booking_no = getValueFromEirPcObject("booking_no", position);
            String pc_bill_lading_no = getValueFromEirPcObject("bill_lading_no", position);
            String pc_location = getValueFromEirPcObject("location", position);
            String booking_bol_flag = getValueFromEirPcObject("booking_bol_flag", position);
            final String pc_booking_string = getBookingAndBolFlag("booking", booking_bol_flag);
            final String pc_bill_lading_string = getBookingAndBolFlag("bol", booking_bol_flag);

            // Same description scheme as drop-off rows, with "pc" as the section marker.
            HPH_Appconfig.setContentDescription(vi, String.format("eir_c;%s;%s;%s", "pc", container_id, iso_code));
            
        	handleHideShowFlag(fld_container_id, holder.ll_pc_container_row, container_id);
        	handleHideShowFlag(fld_iso_code, holder.ll_pc_iso_code_row, iso_code);
        	handleHideShowFlag(fld_seal, holder.ll_pc_seal_row, seal);
        	handleHideShowFlag(fld_load, holder.ll_pc_load_row, load);
        	handleHideShowFlag(fld_gross_weight, holder.ll_pc_gross_weight_row, gross_weight);
        	handleHideShowFlag(fld_position, holder.ll_pc_position_row, pc_position);
        	handleHideShowFlag(fld_copino, holder.ll_pc_copino_row, copino);
        	handleHideShowFlag(fld_coreor, holder.ll_pc_coreor_row, coreor);
			handleHideShowFlag(fld_damage_remark, holder.ll_pc_damage_remark_row, damage_remark);
			handleHideShowFlag(fld_damage_codes, holder.ll_pc_damage_codes_row, damage_codes);
        	// Booking and bill-of-lading rows follow the per-entry flag, exactly as in the
        	// drop-off branch.
        	handleHideShowFlag(pc_booking_string, holder.ll_pc_booking_no_row, pc_booking_no);
        	handleHideShowFlag(pc_bill_lading_string, holder.ll_pc_bill_lading_no_row, pc_bill_lading_no);
        	handleHideShowFlag(fld_location, holder.ll_pc_location_row, pc_location);
			handleHideShowFlag(fld_location, holder.ll_pc_location_row_2, pc_location);
        	
        	holder.tv_pickup_container.setText(container_id);
        	holder.tv_pickup_iso_code.setText(iso_code);
        	holder.tv_pickup_seal.setText(seal);
        	holder.tv_pickup_load.setText(load);
        	holder.tv_pickup_gross_weight.setText(gross_weight);
        	holder.tv_pickup_position.setText(pc_position);
        	// Slashes become line breaks here too, for both reference fields.
        	holder.tv_pickup_copino.setText(copino.replace("/", "\n"));
        	holder.tv_pickup_coreor.setText(coreor.replace("/", "\n"));
			holder.tv_pickup_damage_remark.setText(damage_remark);
			holder.tv_pickup_damage_codes.setText(damage_codes);
        	holder.tv_pickup_booking_no.setText(pc_booking_no);
        	holder.tv_pickup_bill_lading_no.setText(pc_bill_lading_no);
        	holder.tv_pickup_location.setText(pc_location);
			holder.tv_pickup_location_2.setText(pc_location);
        	
        	// Re-registered on every bind so the captured position matches the pickup row now
        	// shown.
        	holder.rl_pc_title_row.setOnClickListener(new View.OnClickListener() {
				
        		public void onClick(View v) {
        			// With dcLength = 2, a tap on position 4 flips isExpandPC[1].
        			if (isExpandPC[position - dcLength - 1] == false) { 
        				HPH_Appconfig.setga(HPH_Appconfig.ga_eir, HPH_Appconfig.ga_action_touch, "Expand Pickup container");
	        			holder.im_pc_expand.setImageResource (R.drawable.ubi_image_buttun_up);
	        			holder.ll_pc_detail.setVisibility(View.VISIBLE);
	        			
	        			isExpandPC[position - dcLength - 1] = true;
        			} else {
        				HPH_Appconfig.setga(HPH_Appconfig.ga_eir, HPH_Appconfig.ga_action_touch, "Collapse Pickup container");
	        			holder.im_pc_expand.setImageResource (R.drawable.ubi_image_button_down);
	        			holder.ll_pc_detail.setVisibility(View.GONE);
	        			
	        			isExpandPC[position - dcLength - 1] = false;
        			}
				}
			});
        	
        	// Restores the stored expanded state so recycled views do not carry over another row's
        	// state.
        	if (isExpandPC[position - dcLength - 1]) {
        		holder.im_pc_expand.setImageResource (R.drawable.ubi_image_buttun_up);
        		holder.ll_pc_detail.setVisibility(View.VISIBLE);
        	} else {
        		holder.im_pc_expand.setImageResource (R.drawable.ubi_image_button_down);
        		holder.ll_pc_detail.setVisibility(View.GONE);
        	}
        	
        	// Subtracting dcLength renumbers pickups from 1. With dcLength = 2, position 3 is
        	// titled with " 1".
        	holder.tv_pc_title.setText(activity.getResources().getString(R.string.eir_pickup_containers) + " " + (position - dcLength));
        	break;
		}
		case 3:
			try {
				// Read from data.eir on each bind. The remarks row is hidden or shown by its
				// preference and whether the text is empty.
				String remarks = getValueFromEirObject("remarks");
				holder.remarks.setText(remarks);
	            handleHideShowFlag(fld_remarks, holder.ll_remarks_row, remarks);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
		// Clears any click listener on the row root, so only the title rows inside drop-off and
		// pickup rows carry tap handlers. setOnClickListener also marks the view clickable, so the
		// root consumes taps even with a null listener.
		if (vi != null)
			vi.setOnClickListener(null);
		return vi;
	}

	/**
	 * One holder class serves all four layouts. A given instance fills only the fields its own
	 * layout inflated; the rest stay null and must not be touched for other types.
	 */
	public static class ViewHolder {
		
		/**
		 * Title row, arrow and detail panel used to expand or collapse drop-off and pickup rows.
		 */
		TextView tv_dc_title;
		ImageView im_dc_expand;
		LinearLayout ll_dc_detail;
		TextView tv_pc_title;
		ImageView im_pc_expand;
		LinearLayout ll_pc_detail;
		RelativeLayout rl_dc_title_row;
    	RelativeLayout rl_pc_title_row;
    	
		/**
		 * Row containers whose visibility handleHideShowFlag controls. Header, drop-off and pickup
		 * each have their own set.
		 */
		LinearLayout ll_visit_id_row;
    	LinearLayout ll_gate_in_time_row;
    	LinearLayout ll_gate_exit_time_row;
    	LinearLayout ll_licence_plate_row;
    	RelativeLayout ll_driver_row;
    	RelativeLayout ll_company_row;
    	RelativeLayout ll_terminal_code_row;
    	LinearLayout ll_dc_container_row;
		LinearLayout ll_dc_iso_code_row;
		LinearLayout ll_dc_seal_row;
		LinearLayout ll_dc_load_row;
		LinearLayout ll_dc_gross_weight_row;
		LinearLayout ll_dc_position_row;
		LinearLayout ll_dc_copino_row;
		LinearLayout ll_dc_coparn_row;
		LinearLayout ll_dc_damage_remark_row;
		LinearLayout ll_dc_damage_codes_row;
		LinearLayout ll_dc_booking_no_row;
		LinearLayout ll_dc_bill_lading_no_row;
		LinearLayout ll_dc_location_row;
		LinearLayout ll_dc_location_row_2;
		LinearLayout ll_pc_container_row;
		LinearLayout ll_pc_iso_code_row;
		LinearLayout ll_pc_seal_row;
		LinearLayout ll_pc_load_row;
		LinearLayout ll_pc_gross_weight_row;
		LinearLayout ll_pc_position_row;
		LinearLayout ll_pc_copino_row;
		LinearLayout ll_pc_coreor_row;
		LinearLayout ll_pc_damage_remark_row;
		LinearLayout ll_pc_damage_codes_row;
		LinearLayout ll_pc_booking_no_row;
		LinearLayout ll_pc_bill_lading_no_row;
		LinearLayout ll_pc_location_row;
		LinearLayout ll_pc_location_row_2;
		
        /**
         * Header title and value texts. The three title views are uppercased on every bind.
         */
        TextView tv_eir_visit_id_title;
    	TextView tv_eir_visit_id;
    	TextView tv_gate_in_time_title;
    	TextView tv_gate_in_time;
    	TextView tv_gate_exit_time_title;
    	TextView tv_gate_exit_time;
    	TextView tv_licence_plate;
    	TextView tv_driver;
    	TextView tv_company;
    	TextView tv_terminal_code;
		
		/**
		 * Drop-off value texts, filled from the "dc" entry for the row's position.
		 */
		TextView tv_drop_off_container;
    	TextView tv_drop_off_iso_code;
    	TextView tv_drop_off_seal;
    	TextView tv_drop_off_load;
    	TextView tv_drop_off_gross_weight;
    	TextView tv_drop_off_position;
    	TextView tv_drop_off_copino;
    	TextView tv_drop_off_coparn_title;
    	TextView tv_drop_off_coparn;
		TextView tv_drop_off_damage_remark;
		TextView tv_drop_off_damage_codes;
    	TextView tv_drop_off_booking_no;
    	TextView tv_drop_off_bill_lading_no;
    	TextView tv_drop_off_location;
		TextView tv_drop_off_location_2;
		
    	/**
    	 * Pickup value texts, filled from the "pc" entry for the row's position.
    	 */
    	TextView tv_pickup_container;
    	TextView tv_pickup_iso_code;
    	TextView tv_pickup_seal;
    	TextView tv_pickup_load;
    	TextView tv_pickup_gross_weight;
    	TextView tv_pickup_position;
    	TextView tv_pickup_copino;
    	TextView tv_pickup_coreor_title;
    	TextView tv_pickup_coreor;
		TextView tv_pickup_damage_remark;
		TextView tv_pickup_damage_codes;
    	TextView tv_pickup_booking_no;
    	TextView tv_pickup_bill_lading_no;
    	TextView tv_pickup_location;
		TextView tv_pickup_location_2;
    	
    	/**
    	 * Remarks text and its container, used only by the last row.
    	 */
    	TextView remarks;
    	LinearLayout ll_remarks_row;
	}
	
	/**
	 * Checks the preference against three cases in order: hide gives GONE, show gives VISIBLE, and
	 * show-only-when-not-empty gives GONE for a null or "" value and VISIBLE otherwise. Any other
	 * preference leaves the row visible.
	 */
	private void handleHideShowFlag(String flagVisibility, View v, String value) {
        // Any exception thrown by the checks is swallowed, which leaves the view's visibility as
        // it was before the call.
        try {
            if (HPH_Appconfig.isEirFlagHide(flagVisibility)) {
                v.setVisibility(View.GONE);
            } else if (HPH_Appconfig.isEirFlagShow(flagVisibility)) {
                v.setVisibility(View.VISIBLE);
            } else if (HPH_Appconfig.isEirFlagShowOnlyNotEmpty(flagVisibility)) {
            	// TextUtils.isEmpty treats null and "" alike, so a missing value hides the row
            	// under this preference.
            	if (TextUtils.isEmpty(value)) {
            		v.setVisibility(View.GONE);
            	} else {
            		v.setVisibility(View.VISIBLE);
            	}
            } else {
                v.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {

        }
    }
	
	/**
	 * Walks data.eir from the root on every call and returns the key's string. A missing path or
	 * key, or any other exception, yields "".
	 */
	private String getValueFromEirObject(String key) {
		try {
			JSONObject shippingObj = data.json.getJSONObject("data").getJSONObject("eir");
			return shippingObj.getString(key);
		}catch (Exception e) {
			return "";
		}
	}
	
	/**
	 * Maps a list position to a "dc" entry by subtracting 1 for the header row. Any exception from
	 * the wrapper yields "".
	 */
	private String getValueFromEirDcObject(String key, int position) {
		try {
			return dcJsonData.getjson(position - 1, key);
		} catch (Exception e) {
			return "";
		}
	}
	
	/**
	 * Subtracts the header and all drop-off rows: dcLength = 2 and position 4 read "pc" entry 1.
	 * Any exception yields "".
	 */
	private String getValueFromEirPcObject(String key, int position) {
		try {
			return pcJsonData.getjson(position - dcLength - 1, key);
		} catch (Exception e) {
			return "";
		}
	}
	
	/**
	 * Picks the visibility preference for the booking or bill-of-lading row from the entry's flag.
	 * For example, flag "booking" gives fld_booking_no for type "booking" but "0" for type "bol",
	 * while "booking_bol" gives each its own preference.
	 */
	private String getBookingAndBolFlag(String type, String booking_bol_flag) {
        switch (type) {
            case "booking":
                // equals is called on the literal, so a null flag is just a non-match and gives
                // "0".
                if (("booking").equals(booking_bol_flag) || ("booking_bol").equals(booking_bol_flag)) {
                    return fld_booking_no;
                } else {
                    // "0" replaces the stored preference. The row's visibility is then whatever
                    // handleHideShowFlag decides for that string.
                    return "0";
                }
            case "bol":
                if (("bol").equals(booking_bol_flag) || ("booking_bol").equals(booking_bol_flag)) {
                    return fld_bill_lading_no;
                } else {
                    return "0";
                }
        }
        // Reached for any type other than "booking" or "bol"; it gives the same "0" result.
        return "0";
    }
}
