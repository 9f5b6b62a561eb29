/*
 * Implements the haulier container lookup screen with two tabs: tab 0 for collections/import and
 * tab 1 for deliveries/export. A typed, recent or quick-search number is sent through the shared
 * HPH_WebserviceManager, and the reply is shown as a slide-up detail panel for that tab. Except
 * for the two container-detail requests, every reply arrives in hph_response, which branches on
 * the request id and covers lookups, quick search, follow toggles, port update dialogs,
 * notification refreshes and VGM access checks. Recent numbers are kept in ten numbered
 * SharedPreferences slots per business unit and tab, and the follow highlighting comes from the
 * manager's list_haulier. The fragment registers itself as the manager callback in onCreateView,
 * onResume, get_urlfromstring and updateNotiCounter before requests whose replies it handles. It
 * can also show a single panel from fragment arguments, and it acts on push or deep-link extras
 * found in the activity intent.
 */
package com.seltevex.hphstacks;

import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTabHost;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.seltevex.hphstacks.analytics.AnalyticsApplication;
import com.seltevex.hphstacks.entity.response.HPH_Response;
import com.seltevex.hphstacks.entity.response.HPH_Response_HaulierCollectionsDetailData;
import com.seltevex.hphstacks.entity.response.HPH_Response_HaulierDeliveriesDetailData;
import com.seltevex.hphstacks.entity.response.HPH_Response_HaulierDetailData;
import com.seltevex.hphstacks.manager.HPH_Animation;
import com.seltevex.hphstacks.manager.HPH_Appconfig;
import com.seltevex.hphstacks.manager.HPH_WebserviceInterface;
import com.seltevex.hphstacks.manager.HPH_WebserviceManager;
import com.seltevex.hphstacks.model.HPH_Button;
import com.seltevex.hphstacks.model.HPH_Dialog_PortUpdate;
import com.seltevex.hphstacks.model.HPH_Followdata;
import com.seltevex.hphstacks.model.HPH_Fragment;
import com.seltevex.hphstacks.model.HPH_WebserviceData;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Displays the search page for collections and deliveries (export) itself.
 * After clicking a result, it opens detail page.
 */

public class HPH_HaulierInformation extends HPH_Fragment implements HPH_WebserviceInterface{

    private final String TAG = getClass().getSimpleName();

	/**
	 * Tab host of the host activity, found in the activity layout rather than in v_main;
	 * redirectVGMErrorPage switches it by index for two of its access errors, and for the third
	 * when the fragment is a root fragment.
	 */
	private FragmentTabHost mTabHost;
	private SharedPreferences settings;
	private EditText et_haulier;
	private Button btn_collections,btn_deliveries, btn_view_vgm_collections, btn_view_vgm_deliveries, btn_view_vgm_collections_search;
    private HPH_Button btn_view_container_detail_collections, btn_view_container_detail_deliveries;
	public static AlertDialog alertDialog;
	private ImageView im_collections_bar,im_left,im_left2,im_right,im_right2;
	private LinearLayout lv_recently_viewed,lv_search_results,ll_top,ll_tab,ll_pre_entry_container;
	private LayoutInflater inflater=null;
	private TextView tv_collections,tv_reliveries,tv_con_num,tv_instruction,tv_terminal_val,
	tv_vessel_open_val,tv_arrival_time_val,tv_arrival_date_val,tv_container_val,tv_hazardous_goods_val,tv_pre_entry_status_val,
	tv_con_num2,tv_1_vessel,tv_1_text,tv_1_vessel_arrives_val,tv_1_text2,tv_1_vessel_arrives_date_val,tv_1_text3;
	private RelativeLayout rl_view_vgm_collections, rl_view_vgm_deliveries, rl_view_vgm_collections_search,
            rl_down, tv_current_progress, tv_current_progress2,
			rl_view_container_detail_collections,rl_view_container_detail_deliveries;
	/**
	 * Root view inflated once and reused by later onCreateView calls, so every view field below
	 * stays bound to that one hierarchy across view recreation.
	 */
	private View v_main,tab_recently,tab_deliveries,tab_collections,tab_search;
	/**
	 * Selected tab, 0 or 1. It picks the request URL and id, the recent-list key, the analytics
	 * labels and the follow lookups, and it is written by ontabchange, check_payload and
	 * showDeliveries.
	 */
	private int tab_id=0;
	private ScrollView sv_list,tab_stage_1,tab_stage_2,tab_stage_3,tab_stage_4;
	/**
	 * Port update dialogs kept after the port-check reply so that later follow replies can restyle
	 * their buttons: dialog2 shows the operational status and dialog1 the announcement.
	 */
	private HPH_Dialog_PortUpdate dialog1, dialog2;


	/**
	 * Stores itself in the inherited fragment field before the base onCreate runs.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		fragment=this;
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			final ViewGroup container, Bundle savedInstanceState) {
        Log.d("app_version_check", "HPH_HaulierInformation : onCreateView()");
        Log.v("switch_bu_check","HPH_HaulierInformation : onCreateView()");
		//publish response from web service
		HPH_WebserviceManager.manager().setcallback(getActivity(), this);

		// The inflater is kept because rows for the recent list and the quick-search results are
		// inflated later, outside this method.
		this.inflater=inflater;
		HPH_Appconfig.setga_screen(getActivity(),"Haulier Information");
		this.isViewCreated=true;
	    // A cached root may still be attached to the container of the previous view, and Android
	    // allows a view only one parent, so it is detached before being returned again.
	    if( v_main != null ){
	        ViewGroup parent = (ViewGroup)v_main.getParent();
	        if (parent != null) {
	            parent.removeView(v_main);
	        }
	    }
		// Views are looked up and listeners attached only on the first inflation; later calls skip
		// this block and rerun only the refresh steps after it.
		if(v_main==null){
			// This handler runs the 200 ms quick-search timer posted by the text watcher.
			handler=new Handler();
			v_main=inflater.inflate(R.layout.hph_haulierinformationview, container, false);
			settings= HPH_Appconfig.getSp(getActivity());

			mTabHost = (FragmentTabHost) getActivity().findViewById(android.R.id.tabhost);

			ll_top=(LinearLayout)v_main.findViewById(R.id.ll_top);
			rl_down=(RelativeLayout)v_main.findViewById(R.id.rl_down);
			ll_tab=(LinearLayout)v_main.findViewById(R.id.ll_tab);


			// All result panels and lists start hidden; ontabchange, getrecently and the reply
			// handlers decide what becomes visible.
			tab_search=v_main.findViewById(R.id.tab_search);
			tab_search.setVisibility(View.GONE);


            rl_view_container_detail_collections = (RelativeLayout) v_main.findViewById(R.id.rl_view_container_detail_collections);
            rl_view_container_detail_deliveries = (RelativeLayout) v_main.findViewById(R.id.rl_view_container_detail_deliveries);
            btn_view_container_detail_collections = (HPH_Button) v_main.findViewById(R.id.btn_view_container_detail_collections);
            btn_view_container_detail_deliveries = (HPH_Button) v_main.findViewById(R.id.btn_view_container_detail_deliveries);
            btn_view_container_detail_collections.setOnClickListener(onClickListener);
            btn_view_container_detail_deliveries.setOnClickListener(onClickListener);

			tab_recently=v_main.findViewById(R.id.tab_recently);
			tab_recently.setVisibility(View.GONE);
			lv_recently_viewed=(LinearLayout)tab_recently.findViewById(R.id.lv_recently_viewed);
			lv_search_results=(LinearLayout)tab_search.findViewById(R.id.lv_search_results);

			tab_deliveries=v_main.findViewById(R.id.tab_deliveries);
			tab_deliveries.setVisibility(View.GONE);
			// The deliveries panel reuses the child ids of the collections panel, so each lookup
			// is scoped to its own panel root; tv_current_progress2, im_left2 and im_right2 are
			// the deliveries copies of the collections header views.
			tv_current_progress2=(RelativeLayout)tab_deliveries.findViewById(R.id.tv_current_progress);
			tv_con_num2=(TextView)tab_deliveries.findViewById(R.id.tv_con_num);
			ll_pre_entry_container=(LinearLayout)tab_deliveries.findViewById(R.id.ll_pre_entry_container);
			tv_pre_entry_status_val=(TextView)tab_deliveries.findViewById(R.id.tv_pre_entry_status_val);
			tv_vessel_open_val=(TextView)tab_deliveries.findViewById(R.id.tv_vessel_open_val);
			tv_arrival_time_val=(TextView)tab_deliveries.findViewById(R.id.tv_arrival_time_val);
			tv_arrival_date_val=(TextView)tab_deliveries.findViewById(R.id.tv_arrival_date_val);
			tv_terminal_val=(TextView)tab_deliveries.findViewById(R.id.tv_terminal_val);
			tv_container_val=(TextView)tab_deliveries.findViewById(R.id.tv_container_val);
			tv_hazardous_goods_val=(TextView)tab_deliveries.findViewById(R.id.tv_hazardous_goods_val);

			tab_collections=v_main.findViewById(R.id.tab_collections);
			tab_collections.setVisibility(View.GONE);
			im_collections_bar=(ImageView)tab_collections.findViewById(R.id.im_collections_bar);
			im_left=(ImageView)tab_collections.findViewById(R.id.im_left);
			im_right=(ImageView)tab_collections.findViewById(R.id.im_right);
			im_left2=(ImageView)tab_deliveries.findViewById(R.id.im_left);
			im_right2=(ImageView)tab_deliveries.findViewById(R.id.im_right);


			rl_view_vgm_collections=(RelativeLayout)tab_collections.findViewById(R.id.rl_view_vgm_collections);
			rl_view_vgm_deliveries=(RelativeLayout)tab_deliveries.findViewById(R.id.rl_view_vgm_deliveries);
			btn_view_vgm_collections=(Button)tab_collections.findViewById(R.id.btn_view_vgm_collections);
			btn_view_vgm_deliveries=(Button)tab_deliveries.findViewById(R.id.btn_view_vgm_deliveries);
			sv_list=(ScrollView)v_main.findViewById(R.id.sv_list);

			tv_current_progress=(RelativeLayout)tab_collections.findViewById(R.id.tv_current_progress);
			tv_1_vessel=(TextView)tab_collections.findViewById(R.id.tv_1_vessel);
			tv_1_vessel_arrives_val=(TextView)tab_collections.findViewById(R.id.tv_1_vessel_arrives_val);
			tv_1_vessel_arrives_date_val=(TextView)tab_collections.findViewById(R.id.tv_1_vessel_arrives_date_val);
			tv_con_num=(TextView)tab_collections.findViewById(R.id.tv_con_num);
			tv_1_text=(TextView)tab_collections.findViewById(R.id.tv_1_text);
			tv_1_text2=(TextView)tab_collections.findViewById(R.id.tv_1_text2);
			tv_1_text3=(TextView)tab_collections.findViewById(R.id.tv_1_text3);

			tv_collections=(TextView)v_main.findViewById(R.id.tv_collections);
			tv_reliveries=(TextView)v_main.findViewById(R.id.tv_reliveries);
			tv_instruction=(TextView)v_main.findViewById(R.id.tv_instruction);
			et_haulier=(EditText)v_main.findViewById(R.id.et_haulier);


			rl_view_vgm_collections_search=(RelativeLayout)v_main.findViewById(R.id.rl_view_vgm_collections_search);
			rl_view_vgm_collections_search.setVisibility(View.GONE);
			btn_view_vgm_collections_search=(Button)v_main.findViewById(R.id.btn_view_vgm_collections_search);

			// btn_collections and btn_deliveries are the follow buttons inside the two panels. The
			// tab labels are tv_collections and tv_reliveries.
			btn_collections=(Button)tab_collections.findViewById(R.id.btn_follow_this_container);
			btn_deliveries=(Button)tab_deliveries.findViewById(R.id.btn_deliveries);

			//follow / unfollow the shown container
			btn_collections.setOnClickListener(new View.OnClickListener() {
				// Sends a follow request for container_id, the id set by the last displayed
				// collections panel. The same request serves both follow and unfollow; the message
				// in the reply, handled in hph_response, decides which style the button gets.
				public void onClick(View v) {
					HPH_Appconfig.setga(HPH_Appconfig.ga_Haulier_Information_Detail_View, HPH_Appconfig.ga_action_touch, "Click Follow Collection item");
					HPH_WebserviceData data=new HPH_WebserviceData();
					data.id=HPH_Appconfig.id_haulier_container_follow;
					data.url=HPH_Appconfig.url_haulier_container_follow;
					data.tag=container_id;
					data.request_json=HPH_WebserviceManager.getJSONObject_container_follow(HPH_Appconfig.getuserid(getActivity()),container_id);
					HPH_WebserviceManager.manager().hph_request_other(data);
				}
			});

			// Same as the collections follow, but with the deliveries follow id and URL, so the
			// reply restyles the deliveries panel instead.
			btn_deliveries.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					HPH_Appconfig.setga(HPH_Appconfig.ga_Haulier_Information_Detail_View, HPH_Appconfig.ga_action_touch, "Click Follow Delivery item");
					HPH_WebserviceData data=new HPH_WebserviceData();
					data.id=HPH_Appconfig.id_haulier_deliveries_follow;
					data.url=HPH_Appconfig.url_haulier_deliveries_follow;
					data.tag=container_id;
					data.request_json=HPH_WebserviceManager.getJSONObject_container_follow(HPH_Appconfig.getuserid(getActivity()),container_id);
					HPH_WebserviceManager.manager().hph_request_other(data);
				}
			});

			// In day mode the follow buttons only darken their text while pressed. Night mode gets
			// its own listeners, installed when a panel is shown or a follow reply arrives.
			// Returning false lets the click itself still be delivered.
			if (!HPH_Appconfig.isNightMode(getContext())) {
				btn_collections.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							btn_collections.setTextColor(getResources().getColor(R.color.reg_text_grey_2));
						} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
							btn_collections.setTextColor(getResources().getColor(R.color.reg_text_grey_1));
						}
						return false;
					}
				});
				btn_deliveries.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							btn_deliveries.setTextColor(getResources().getColor(R.color.reg_text_grey_2));
						} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
							btn_deliveries.setTextColor(getResources().getColor(R.color.reg_text_grey_1));
						}
						return false;
					}
				});
			}

			et_haulier.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
                    Log.d("push_test","HPH_HaulierInformation : setOnFocusChangeListener()");
                    Log.v("switch_bu_check","HPH_HaulierInformation : et_haulier ： setOnFocusChangeListener()");
					if (hasFocus) {
                        if (tab_collections.getVisibility()==View.VISIBLE || tab_deliveries.getVisibility()==View.VISIBLE) {
                            Log.d("push_test","HPH_HaulierInformation : content is VISIBLE");
                        } else {
                            if (isContainerCorrect) {
                                et_haulier.setText("");
                                Log.d("push_test","HPH_HaulierInformation : setOnFocusChangeListener() : set empty to edittext");
                            }
                        }
					}
				}
			});

			//show recently viewed
			et_haulier.setOnClickListener(new View.OnClickListener() {
				// Besides recording analytics, tapping the field clears a successfully looked-up
				// number, brings back the recent list if slot 0 holds an entry, and hides any
				// stale quick-search rows.
				public void onClick(View v) {
                    Log.v("push_test","HPH_HaulierInformation : et_haulier ： setOnClickListener()");
                    Log.v("switch_bu_check","HPH_HaulierInformation : et_haulier ： setOnClickListener()");
					if (tab_id==0) {
						HPH_Appconfig.setga(HPH_Appconfig.ga_Haulier_Information, HPH_Appconfig.ga_action_touch, "Type Collection number");
					} else if (tab_id==1) {
						HPH_Appconfig.setga(HPH_Appconfig.ga_Haulier_Information, HPH_Appconfig.ga_action_touch, "Type Deliveries number");
					}
                    if (isContainerCorrect) {
                        et_haulier.setText("");
                    }
					if(have_recently){
						tab_recently.setVisibility(View.VISIBLE);
						sv_list.setVisibility(View.VISIBLE);						
					}
					tab_search.setVisibility(View.GONE);
				}
			});
			//handle upper case
			InputFilter filter = new InputFilter.AllCaps();
			// AllCaps upper-cases typed text, so lookups, stored recent entries and quick searches
			// all use upper-case numbers; push ids are matched case-insensitively in
			// checkContainerWithTabs.
			InputFilter filters[] = new InputFilter[1];
			filters[0] = filter;
			et_haulier.setFilters(filters);

			//is BU Import/Export
			if(settings.getBoolean(HPH_Appconfig.import_export_key,false)==true){
				// When the business unit preference flag is true, the tabs are relabelled import
				// and export; tab ids and behaviour stay the same.
				tv_collections.setText(R.string.import_text);
				tv_reliveries.setText(R.string.export);
			}
			//set tab



			tv_collections.setTextColor(getResources().getColor(R.color.reg_text_grey_1));
			tv_reliveries.setTextColor(getResources().getColor(R.color.reg_text_grey_1));


			tv_collections.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					HPH_Appconfig.setga(HPH_Appconfig.ga_Haulier_Information, HPH_Appconfig.ga_action_touch, "Collections");
					// ontabchange restyles the tabs, hides the other tab's panel and reloads the
					// recent list of the chosen tab.
					ontabchange(0);

				}
			});

			tv_reliveries.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					HPH_Appconfig.setga(HPH_Appconfig.ga_Haulier_Information, HPH_Appconfig.ga_action_touch, "Deliveries");
					ontabchange(1);
				}
			});

			// The panel header acts as a back control. It drops the quick-search rows, reloads the
			// recent list so a just-added entry appears, animates the search bar back in and
			// slides the panel out. clickVgmButton also triggers this through performClick.
			tv_current_progress.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					HPH_Appconfig.setga(HPH_Appconfig.ga_Haulier_Information_Detail_View, HPH_Appconfig.ga_action_touch, "Back Button of Collection item");
					lv_search_results.removeAllViews();
					tab_search.setVisibility(View.GONE);
					getrecently();
					HPH_Animation.show_up(ll_top, getContext());
					HPH_Animation.show_down(rl_down, getContext());

					HPH_Animation.slide_down(tab_collections, getContext());
					tab_collections.setVisibility(View.GONE);
				}
			});

			// Same back behaviour for the deliveries panel, except that the quick-search rows and
			// the visibility of tab_search are left as they are.
			tv_current_progress2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					HPH_Appconfig.setga(HPH_Appconfig.ga_Haulier_Information_Detail_View, HPH_Appconfig.ga_action_touch, "Back Button of Delivery item");
					getrecently();
					HPH_Animation.show_up(ll_top, getContext());
					HPH_Animation.show_down(rl_down, getContext());
					HPH_Animation.slide_down(tab_deliveries, getContext());
					tab_deliveries.setVisibility(View.GONE);
				}
			});

			((Button)v_main.findViewById(R.id.btn_hi_go)).setOnClickListener(new View.OnClickListener() {
				// An empty field restores the default instruction instead of sending a request;
				// otherwise the lookup runs for the current tab and the keyboard is hidden.
				public void onClick(View v) {
					if(!et_haulier.getText().toString().equals("")){
						get_url();
						hide_key();
					}else{
						tv_instruction.setTextColor(getResources().getColor(R.color.reg_text_grey_1));
						tv_instruction.setText(R.string.instruction);
					}
				}
			});
			
			//process press enter
			et_haulier.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {
                    Log.v("switch_bu_check","HPH_HaulierInformation : et_haulier ： setOnEditorActionListener()");
					Log.v("push_test","HPH_HaulierInformation : et_haulier ： setOnEditorActionListener()");
					if (tab_id==0) {
						HPH_Appconfig.setga(HPH_Appconfig.ga_Haulier_Information, HPH_Appconfig.ga_action_touch, "Start searching Collection item");
					} else if (tab_id==1) {
						HPH_Appconfig.setga(HPH_Appconfig.ga_Haulier_Information, HPH_Appconfig.ga_action_touch, "Start searching Deliveries item");
					}
					if(!et_haulier.getText().toString().equals("")){
						get_url();
						hide_key();
						handler_start=false;

						Log.v("switch_bu_check","HPH_HaulierInformation : et_haulier ： setOnEditorActionListener() : handler_start = false");
						Log.v("push_test","HPH_HaulierInformation : et_haulier ： setOnEditorActionListener() : handler_start = false");
					}else{
						tv_instruction.setTextColor(getResources().getColor(R.color.reg_text_grey_1));
						tv_instruction.setText(R.string.instruction);
					}  
					return true;
				}
			});
			//quick search while typing, at most once per 200 ms
        	et_haulier.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
                    Log.d("push_test","HPH_HaulierInformation : et_haulier ： onTextChanged()");
                    Log.v("switch_bu_check","HPH_HaulierInformation : et_haulier ： onTextChanged()");


					// Throttle for quick search: handler_start marks a pending 200 ms timer, and
					// quick_search opens the gate when the timer fires. Example: A, B and C typed
					// within 100 ms. A posts the timer and, because quick_search starts true,
					// searches at once and closes the gate. B and C post nothing and do not
					// search. The first change after the timer fires posts a new timer and
					// searches again.
					if(!s.toString().equals("")){
						if(!handler_start){
							handler_start=true;							
							handler.postDelayed(new Runnable() {
								public void run() {
									handler_start=false;
									quick_search=true;

									Log.v("push_test","HPH_HaulierInformation : et_haulier ： onTextChanged() : quick_search = true");
									Log.v("switch_bu_check","HPH_HaulierInformation : et_haulier ： onTextChanged() : quick_search = true");
								}
							}, 200);
						}
						if(quick_search){
							quick_search=false;
							get_search();

                            Log.v("push_test","HPH_HaulierInformation : et_haulier ： onTextChanged() : get_search()");
                            Log.v("switch_bu_check","HPH_HaulierInformation : et_haulier ： onTextChanged() : get_search()");
						}						
						sv_list.setVisibility(View.VISIBLE);
					}else{
						// Emptying the field hides the list area only when there are no recent
						// entries, so the recent list stays reachable.
						if(!have_recently){
							sv_list.setVisibility(View.GONE);	
						}					
					}
				}
				@Override
				public void beforeTextChanged(CharSequence arg0, int arg1,
						int arg2, int arg3) {
				}				
				@Override
				public void afterTextChanged(Editable arg0) {
                    Log.d("push_test","HPH_HaulierInformation : et_haulier ： afterTextChanged()");
                    Log.v("switch_bu_check","HPH_HaulierInformation : et_haulier ： afterTextChanged()");
				}
			});

			//check from deeplink and other service
			check_payload();


			//section for accessibility
			HPH_Appconfig.setContentDescription(tv_collections,"tab_import");
			// Content descriptions are keys passed to HPH_Appconfig.setContentDescription. Several
			// keys, such as tv_container_number and btn_follow_action, are given to views in both
			// panels.
			HPH_Appconfig.setContentDescription(tv_reliveries,"tab_export");
			HPH_Appconfig.setContentDescription(et_haulier,"et_container_number");
			HPH_Appconfig.setContentDescription(lv_recently_viewed,"list_previous_searches");
			HPH_Appconfig.setContentDescription(v_main.findViewById(R.id.search_bar_search_icon),"iv_search");

            HPH_Appconfig.setContentDescription(btn_view_container_detail_collections, "btn_container_details");
            HPH_Appconfig.setContentDescription(btn_view_container_detail_deliveries, "btn_container_details");
			HPH_Appconfig.setContentDescription(btn_view_vgm_collections,"btn_view_vgm");
			HPH_Appconfig.setContentDescription(btn_view_vgm_deliveries,"btn_view_vgm");
			HPH_Appconfig.setContentDescription(btn_collections,"btn_follow_action");
			HPH_Appconfig.setContentDescription(btn_deliveries,"btn_follow_action");
			HPH_Appconfig.setContentDescription(tv_con_num,"tv_container_number");
			HPH_Appconfig.setContentDescription(tv_1_vessel,"tv_import_vessel_name");
			HPH_Appconfig.setContentDescription(tv_1_text2,"tv_import_arrived_label");
			HPH_Appconfig.setContentDescription(tv_1_vessel_arrives_val,"tv_import_arrived_value");
			HPH_Appconfig.setContentDescription(tv_1_text3,"tv_import_date_label");
			HPH_Appconfig.setContentDescription(tv_1_vessel_arrives_date_val,"tv_import_date_value");
			HPH_Appconfig.setContentDescription(tv_1_text,"tv_import_stages");
			HPH_Appconfig.setContentDescription(im_right,"btn_collapse_detail");

			HPH_Appconfig.setContentDescription(tv_con_num2,"tv_container_number");

			HPH_Appconfig.setContentDescription(tab_deliveries.findViewById(R.id.tv_pre_entry_status_val_title),"tv_export_pre_entry_status_label");
			HPH_Appconfig.setContentDescription(tv_pre_entry_status_val,"tv_export_pre_entry_status_value");
			HPH_Appconfig.setContentDescription(tab_deliveries.findViewById(R.id.tv_vessel_open_val_title),"tv_export_vessel_open_label");
			HPH_Appconfig.setContentDescription(tv_vessel_open_val,"tv_export_vessel_open_value");
			HPH_Appconfig.setContentDescription(tab_deliveries.findViewById(R.id.tv_arrival_time_val_title),"tv_export_arrived_label");
			HPH_Appconfig.setContentDescription(tv_arrival_time_val,"tv_export_arrived_value");
			HPH_Appconfig.setContentDescription(tab_deliveries.findViewById(R.id.tv_arrival_date_val_title),"tv_export_date_label");
			HPH_Appconfig.setContentDescription(tv_arrival_date_val,"tv_export_date_value");
			HPH_Appconfig.setContentDescription(tv_terminal_val,"tv_export_terminal_value");
			HPH_Appconfig.setContentDescription(tab_deliveries.findViewById(R.id.tv_1_text2),"tv_export_container_label");
			HPH_Appconfig.setContentDescription(tv_container_val,"tv_export_container_value");
			HPH_Appconfig.setContentDescription(tab_deliveries.findViewById(R.id.tv_1_text3),"tv_export_hazardous_label");
			HPH_Appconfig.setContentDescription(tv_hazardous_goods_val,"tv_export_hazardous_value");
			HPH_Appconfig.setContentDescription(im_right2,"btn_collapse_detail");
			HPH_Appconfig.setContentDescription(btn_view_vgm_collections_search,"btn_vgm_detail_na");
			HPH_Appconfig.setContentDescription(tv_instruction, "tv_instruction");

		}
        // These steps run on every onCreateView, including when the cached root is reused. They
        // drop focus with the keyboard hidden, reapply the current tab, rebuild the recent list,
        // and then render any panel passed in arguments. handleFragmentContainer comes last so
        // that ontabchange, which hides the other tab's panel, cannot hide the panel it shows.
        hide_key_2();
		ontabchange(tab_id);
        getrecently();
        handleFragmentContainer();

        // The header text view belongs to the host activity; if it is missing, the exception is
        // caught and printed.
        try{
            TextView tv = (TextView) getActivity().findViewById(R.id.tv_header);
            tv.setText(getString(R.string.haulier_information));
        }catch(Exception e){
            e.printStackTrace();
        }
		return v_main;
		
	}


	@Override
	public void onResume() {
        Log.d("app_version_check", "HPH_HaulierInformation : onResume()");
		// Re-registers this fragment as the reply receiver before check_payload and clickVgmButton
		// below can send requests or click views.
		HPH_WebserviceManager.manager().setcallback(getActivity(), this);
		super.onResume();
        // Keyboard hiding on resume only applies while a detail panel is open.
        if (tab_collections!=null&&tab_collections.getVisibility()==View.VISIBLE) {
            Log.d("push_test","HPH_HaulierInformation : onResume() : hide_key()");
            hide_key();
        } else if (tab_deliveries!=null&&tab_deliveries.getVisibility()==View.VISIBLE) {
            Log.d("push_test","HPH_HaulierInformation : onResume() : hide_key()");
            hide_key();
        }
        Log.v("switch_bu_check","HPH_HaulierInformation : onResume()");
        check_payload();

        clickVgmButton();
    }

    /**
     * Consumes the pending value in HPH_Appconfig.clickVgmBtn, which the VGM-access reply sets to
     * 0 or 1 before it redirects to an error page. If that tab is current and its panel is open,
     * the panel's back header is clicked, which collapses the panel to the search view. The flag
     * goes back to -1 whether or not a click happened. Example: status "2" on deliveries sets 1;
     * on resume with tab 1 and tab_deliveries visible, tv_current_progress2 is clicked.
     */
    public void clickVgmButton() {
	    Log.v("vgm_check","HPH_HaulierInformation : clickVgmButton()");
        try {
            if(HPH_Appconfig.clickVgmBtn == -1)
            {
                Log.v("vgm_check","HPH_HaulierInformation : clickVgmButton() : return");
                return;
            }

            try {
                if (HPH_Appconfig.clickVgmBtn == 0) {
                    if (tab_id == 0) {
                        Log.v("vgm_check","HPH_HaulierInformation : clickVgmButton() : import");
                        if (tab_collections.getVisibility() == View.VISIBLE) {
                            Log.v("vgm_check","HPH_HaulierInformation : clickVgmButton() : import : expand");
                            tv_current_progress.performClick();
                        }
                    }
                } else if (HPH_Appconfig.clickVgmBtn == 1) {
                    if (tab_id != 0) {
                        Log.v("vgm_check","HPH_HaulierInformation : clickVgmButton() : export");
                        if (tab_deliveries.getVisibility() == View.VISIBLE) {
                            Log.v("vgm_check","HPH_HaulierInformation : clickVgmButton() : export : expand");
                            tv_current_progress2.performClick();
                        }
                    }
                }
            } catch(Exception e) {
                e.printStackTrace();
            }

            HPH_Appconfig.clickVgmBtn = -1;
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True for any value other than -1, that is, while a collapse requested by a VGM-access reply
     * has not yet been consumed by clickVgmButton.
     */
    public static boolean needAutoClickVgmBtn() {
	    if(HPH_Appconfig.clickVgmBtn != -1) return true;
	    return false;
    }

	@Override
	public void onPause() {
		super.onPause();
        Log.v("push_test","HPH_HaulierInformation : onPause() : hide_key()");
		hide_key();
        hide_key_2();
	}


	/**
	 * Calls the inherited hideKeyboard now and again 500 ms later through a new Handler on the
	 * calling thread's looper. The delayed call checks et_haulier and swallows any exception,
	 * since the view may be gone by then.
	 */
	private void hide_key() {
        Log.d("push_test","HPH_HaulierInformation : hide_key()");
		hideKeyboard();

        Handler newhandler=new Handler();
		newhandler.postDelayed(new Runnable() {
			public void run() {
                try{
                    if(et_haulier!=null) {
                        hideKeyboard();
                    }
                }catch(Exception e){

                }
            }
        }, 500);
	}

    /**
     * Drops focus and sets the window to keep the soft keyboard hidden; exceptions, such as a
     * missing activity or an input that has not been created, are ignored.
     */
    private void hide_key_2() {
        try {
            et_haulier.clearFocus();
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }catch (Exception e){

        }
    }

	/**
	 * Builds the lookup request from the field text: the collections URL and id on tab 0, the
	 * deliveries ones on tab 1. lookup_container remembers the number so that an error reply can
	 * still offer the VGM page for it. The reply is handled in the lookup branch of hph_response.
	 */
	private void get_url() {
		HPH_WebserviceData data = new HPH_WebserviceData();
		if (tab_id==0) {
			data.url = HPH_Appconfig.url_haulier_collections;
			data.id = HPH_Appconfig.id_haulier_collections;
		} else if (tab_id==1) {
			data.url = HPH_Appconfig.url_haulier_deliveries;
			data.id = HPH_Appconfig.id_haulier_deliveries;
		} else {
            Log.d("push_test","HPH_HaulierInformation : check_payload() : isFromPush = false");
            isFromPush = false;
        }
		lookup_container = et_haulier.getText().toString();
		data.request_json = HPH_WebserviceManager.getJSONObject_haulier(HPH_Appconfig.getuserid(getActivity()), et_haulier.getText().toString());
		HPH_WebserviceManager.manager().hph_request_other(data);
	}

	/**
	 * Same lookup as get_url, but for a number taken from a recent or quick-search row, leaving
	 * the field text unchanged; it also re-registers the callback before sending.
	 */
	private void get_urlfromstring(String string) {
		HPH_WebserviceManager.manager().setcallback(getActivity(),this);
		HPH_WebserviceData data = new HPH_WebserviceData();
		if (tab_id==0) {
			data.url = HPH_Appconfig.url_haulier_collections;
			data.id = HPH_Appconfig.id_haulier_collections;
		} else if (tab_id==1) {
			data.url = HPH_Appconfig.url_haulier_deliveries;
			data.id = HPH_Appconfig.id_haulier_deliveries;
		}
		lookup_container = string;
		data.request_json = HPH_WebserviceManager.getJSONObject_haulier(HPH_Appconfig.getuserid(getActivity()), string);
		HPH_WebserviceManager.manager().hph_request_other(data);
	}

	/**
	 * Quick search for partial numbers, turned off per tab by a display preference of "0". Both
	 * tabs send the collections search id, so both replies land in the single search-results
	 * branch of hph_response; only the URL differs.
	 */
	private void get_search() {
        if (tab_id == 0) {
            String showStatus = HPH_Appconfig.getDisplayPreferences(getActivity(), HPH_Appconfig.haulier_import_search_key);
            if (showStatus.equals("0")) {
                return;
            }
        } else if (tab_id == 1) {
            String showStatus = HPH_Appconfig.getDisplayPreferences(getActivity(), HPH_Appconfig.haulier_export_search_key);
            if (showStatus.equals("0")) {
                return;
            }
        }

		HPH_WebserviceData data = new HPH_WebserviceData();
		if (tab_id==0) {
			data.url = HPH_Appconfig.url_haulier_collections_search;
			data.id = HPH_Appconfig.id_haulier_collections_search;
		} else if (tab_id==1) {
			data.url = HPH_Appconfig.url_haulier_deliveries_search;
			data.id = HPH_Appconfig.id_haulier_collections_search;
		}
		data.request_json = HPH_WebserviceManager.getJSONObject_haulier(HPH_Appconfig.getuserid(getActivity()), et_haulier.getText().toString());
		HPH_WebserviceManager.manager().hph_request_other(data);
	}
	
	/**
	 * Resets to the bare search state after a failed lookup: default instruction, empty stage, no
	 * VGM shortcut, and the recent list, list area and both panels hidden. hph_response then
	 * replaces the instruction with the error text.
	 */
	private void clear_view() {
		stage="";
		tv_instruction.setTextColor(getResources().getColor(R.color.reg_text_grey_1));
		tv_instruction.setText(R.string.instruction);

		rl_view_vgm_collections_search.setVisibility(View.GONE);

		tab_recently.setVisibility(View.GONE);
		sv_list.setVisibility(View.GONE);

		tab_deliveries.setVisibility(View.GONE);
		tab_collections.setVisibility(View.GONE);
	}
	
	private String getkey() {
		return getkey(tab_id);
	}

	/**
	 * Builds the SharedPreferences prefix for a tab's recent list: the stored bu_key value, then
	 * HPH_Appconfig.underscore, then the collections or deliveries key. Callers append a slot
	 * index from 0 to 9, so each business unit and tab has its own ten slots. Any tab other than 1
	 * uses the collections key.
	 */
	private String getkey(int tab) {
		String key = ""+HPH_Appconfig.getSp(getContext()).getString(HPH_Appconfig.bu_key, "")+ HPH_Appconfig.underscore+HPH_Appconfig.recently_collections_key;
		if (tab==0) {
			key = ""+HPH_Appconfig.getSp(getContext()).getString(HPH_Appconfig.bu_key, "")+ HPH_Appconfig.underscore+HPH_Appconfig.recently_collections_key;
		} else if (tab==1) {
			key = ""+HPH_Appconfig.getSp(getContext()).getString(HPH_Appconfig.bu_key, "")+ HPH_Appconfig.underscore+HPH_Appconfig.recently_deliveries_key;
		}
		return key;
	}

	/**
	 * Reloads list_recently from the ten slots of the current tab and rebuilds the rows.
	 * Visibility and have_recently depend only on slot 0. Through the code here, slot 0 is filled
	 * whenever any slot is, because additions write slot 0 and removals shift later entries up.
	 */
	private void getrecently() {
		list_recently=new ArrayList<String>();
		list_recently.clear();
		for (int i=0;i<10;i++) {
			String value=settings.getString(getkey()+i, "");
			if (!value.equals("")) {
				list_recently.add(value);
				if(i==0){
					tab_recently.setVisibility(View.VISIBLE);
					sv_list.setVisibility(View.VISIBLE);
					have_recently=true;
				}					
			}else{
				if(i==0){
					tab_recently.setVisibility(View.GONE);
					have_recently=false;
				}					
			}			
		}
		set_recently_viewed();
	}

	/**
	 * Deletes the first slot equal to the value and shifts every later slot up by one. Reads come
	 * from settings, not from the pending editor, so each write copies the original next value.
	 * Example: removing B from A,B,C gives slot1=C and slot2 the old slot3. Slot 9 takes slot 10,
	 * which is never written and reads as empty. The change is committed, then the rows are
	 * redrawn.
	 */
	public void removerecently(String trimed) {
		SharedPreferences.Editor editor=settings.edit();
		for(int f=0;f<10;f++){
			if(settings.getString(getkey()+f,"").equals(trimed)){
				editor.putString(getkey()+f, "");
				for(int g=f;g<10;g++){
					editor.putString(getkey()+g, settings.getString(getkey()+(g+1), ""));
				}
				break;
			}
		}
		editor.commit();
		getrecently();
	}

	/**
	 * Same removal as removerecently but without redrawing. addrecently uses it so that a repeated
	 * number moves to the front instead of appearing twice, and it commits before addrecently
	 * reads the slots again.
	 */
	private void checkrecently(String trimed) {
		SharedPreferences.Editor editor=settings.edit();
		for(int f=0;f<10;f++){
			if(settings.getString(getkey()+f,"").equals(trimed)){
				editor.putString(getkey()+f, "");
				for(int g=f;g<10;g++){
					editor.putString(getkey()+g, settings.getString(getkey()+(g+1), ""));
				}
				break;
			}
		}		
		editor.commit();
	}
		
	/**
	 * Puts a number at the front of the recent list. After the duplicate is removed and committed,
	 * slots 8..0 move to 9..1, the old slot 9 falls off, and slot 0 gets the text. Example: adding
	 * C to A,B,C: the removal leaves A,B; the shift gives empty,A,B; then slot 0 becomes C, giving
	 * C,A,B.
	 */
	private void addrecently(String text) {
		checkrecently(text);
		SharedPreferences.Editor editor=settings.edit();
		for(int f=9;f>0;f--){
			String g=settings.getString(getkey()+f, "");
			editor.putString(getkey()+f, settings.getString(getkey()+(f-1), ""));
		}
		editor.putString(getkey()+"0", text);
		editor.commit();
	}
	
	/**
	 * Switches tabs. It clears isContainerCorrect so that the next focus does not wipe the field
	 * and restores the instruction. The chosen tab gets the blue color and regular font, the other
	 * the white drawable and light font. It hides the other tab's panel and the list area, then
	 * reloads the chosen tab's recent list, which may show the list again.
	 */
	private void ontabchange(int id) {
		tab_id=id;
        if (!isViewCreated) {
            isViewCreated = false;
            Log.v("push_test","HPH_HaulierInformation : ontabchange() : hide_key()");
            hide_key();
            et_haulier.clearFocus();
        }
        isContainerCorrect = false;
		tv_instruction.setTextColor(getResources().getColor(R.color.reg_text_grey_1));
		tv_instruction.setText(R.string.instruction);
		if(tab_id==0){
			tv_collections.setBackgroundColor(getResources().getColor(R.color.hph_light_blue));
			tv_collections.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/montserrat_regular.otf"));
			tv_reliveries.setBackground(getResources().getDrawable(R.drawable.tab_white_btn));
			tv_reliveries.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/montserrat_light.otf"));
			tab_deliveries.setVisibility(View.GONE);

			tab_recently.setVisibility(View.GONE);
			sv_list.setVisibility(View.GONE);
		} else if(tab_id==1){
			tv_collections.setBackground(getResources().getDrawable(R.drawable.tab_white_btn));	
			tv_collections.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/montserrat_light.otf"));
			tv_reliveries.setBackgroundColor(getResources().getColor(R.color.hph_light_blue));
			tv_reliveries.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/montserrat_regular.otf"));
			tab_collections.setVisibility(View.GONE);

			tab_recently.setVisibility(View.GONE);
			sv_list.setVisibility(View.GONE);			
		}

		getrecently();
		tab_search.setVisibility(View.GONE);
		if(rl_view_vgm_collections_search!=null)
			rl_view_vgm_collections_search.setVisibility(View.GONE);
	}
	
	/**
	 * Server-side id of the container in the last displayed panel, used by the follow, detail and
	 * VGM requests; it is not the container number shown on screen.
	 */
	private String container_id="";
	/**
	 * Text of the last lookup request. The error branch hands it to the VGM page because no
	 * haulier object is parsed there.
	 */
	private String lookup_container="";
	
	@Override
	public void hph_response(HPH_WebserviceData data) {
		// Follow reply: the followed haulier list in the reply replaces the manager's shared
		// list_haulier, from which recent rows and panels take their follow state. The message
		// "Follow Success" selects the followed style (blue, unfollow text); any other message
		// selects the unfollowed style.
		if(data.success&&(data.id==(HPH_Appconfig.id_haulier_container_follow)||data.id==(HPH_Appconfig.id_haulier_deliveries_follow))) {
            Log.v("hph_request2","hph_request (id_haulier_container_follow) : "+data.json.toString());
			try {
				JSONArray json=data.json.getJSONObject("data").getJSONObject("notifications").getJSONArray("haulier");
				HPH_WebserviceManager.manager().list_haulier.clear();
				for(int f=0;f<json.length();f++){
					HPH_WebserviceManager.manager().list_haulier.add(new HPH_Followdata(json.getJSONObject(f).getString("description"),
							json.getJSONObject(f).getString("email_notification"),
							json.getJSONObject(f).getString("email_notification_email"),
							json.getJSONObject(f).getString("notification_id"),
							json.getJSONObject(f).getString("notification_type"),
							json.getJSONObject(f).getString("push_notification"),
							json.getJSONObject(f).getString("container_id"),
                            json.getJSONObject(f).getString("notification_count")
					));
				}
                boolean followed;
				if (data.json.getJSONObject("data").getString("message").equals("Follow Success")) {
					if(data.id==HPH_Appconfig.id_haulier_container_follow){
						btn_collections.setText(getString(R.string.unfollow_this_container));
						btn_collections.setBackground(getResources().getDrawable(R.drawable.follow_blue_btn));
						btn_collections.setTextColor(getResources().getColor(R.color.reg_text_grey_1_dnm));
						tv_current_progress.setBackground(getResources().getDrawable(R.drawable.follow_blue_btn));
						tv_con_num.setTextColor(getResources().getColor(R.color.reg_text_grey_1_dnm));
						im_left.setImageResource(R.drawable.ubi_image_button_search_container_number_circle_dark_brown_dnm);
						im_right.setImageResource(R.drawable.ubi_image_buttun_up_dnm);
					}else if(data.id==HPH_Appconfig.id_haulier_deliveries_follow){
						btn_deliveries.setText(getString(R.string.unfollow_this_container));
						btn_deliveries.setBackground(getResources().getDrawable(R.drawable.follow_blue_btn));
						btn_deliveries.setTextColor(getResources().getColor(R.color.reg_text_grey_1_dnm));
						tv_current_progress2.setBackground(getResources().getDrawable(R.drawable.follow_blue_btn));
						tv_con_num2.setTextColor(getResources().getColor(R.color.reg_text_grey_1_dnm));
						im_left2.setImageResource(R.drawable.ubi_image_button_search_container_number_circle_dark_brown_dnm);
						im_right2.setImageResource(R.drawable.ubi_image_buttun_up_dnm);
					}
					followed = true;
				}else{
					if(data.id==HPH_Appconfig.id_haulier_container_follow){
						btn_collections.setText(getString(R.string.follow_this_container));
						btn_collections.setBackground(getResources().getDrawable(R.drawable.follow_white_btn));
						btn_collections.setTextColor(getResources().getColor(R.color.reg_text_grey_1));
						tv_current_progress.setBackground(getResources().getDrawable(R.drawable.follow_white_btn));
						tv_con_num.setTextColor(getResources().getColor(R.color.reg_text_grey_1));
						im_left.setImageResource(R.drawable.ubi_image_button_search_container_number_circle_dark_brown);
						im_right.setImageResource(R.drawable.ubi_image_buttun_up);
					}else if(data.id==HPH_Appconfig.id_haulier_deliveries_follow){
						btn_deliveries.setText(getString(R.string.follow_this_container));
						btn_deliveries.setBackground(getResources().getDrawable(R.drawable.follow_white_btn));
						btn_deliveries.setTextColor(getResources().getColor(R.color.reg_text_grey_1));
						tv_current_progress2.setBackground(getResources().getDrawable(R.drawable.follow_white_btn));
						tv_con_num2.setTextColor(getResources().getColor(R.color.reg_text_grey_1));
						im_left2.setImageResource(R.drawable.ubi_image_button_search_container_number_circle_dark_brown);
						im_right2.setImageResource(R.drawable.ubi_image_buttun_up);
					}
					followed = false;
				}

				// Night-mode touch listeners are recreated with the new state captured. Pressing
				// shows plain grey text and icons; releasing restores the dark-mode look only when
				// followed, because the unfollowed style already uses the plain colors.
				if (HPH_Appconfig.isNightMode(getContext())) {
					if (data.id==HPH_Appconfig.id_haulier_container_follow) {
                        final boolean isFollowed = followed;
						btn_collections.setOnTouchListener(new View.OnTouchListener() {
							@Override
							public boolean onTouch(View v, MotionEvent event) {
								switch (event.getAction() & MotionEvent.ACTION_MASK) {
									case MotionEvent.ACTION_DOWN:
										btn_collections.setTextColor(getResources().getColor(R.color.reg_text_grey_1));
										break;
									case MotionEvent.ACTION_UP:
									case MotionEvent.ACTION_CANCEL:
										if (isFollowed) {
											btn_collections.setTextColor(getResources().getColor(R.color.reg_text_grey_1_dnm));
										}
										break;
								}
								return false;
							}
						});
						tv_current_progress.setOnTouchListener(new View.OnTouchListener() {
							@Override
							public boolean onTouch(View v, MotionEvent event) {
								switch (event.getAction() & MotionEvent.ACTION_MASK) {
									case MotionEvent.ACTION_DOWN:
										tv_con_num.setTextColor(getResources().getColor(R.color.reg_text_grey_1));
										im_left.setImageResource(R.drawable.ubi_image_button_search_container_number_circle_dark_brown);
										im_right.setImageResource(R.drawable.ubi_image_buttun_up);
										break;
									case MotionEvent.ACTION_UP:
									case MotionEvent.ACTION_CANCEL:
										if (isFollowed) {
											tv_con_num.setTextColor(getResources().getColor(R.color.reg_text_grey_1_dnm));
											im_left.setImageResource(R.drawable.ubi_image_button_search_container_number_circle_dark_brown_dnm);
											im_right.setImageResource(R.drawable.ubi_image_buttun_up_dnm);
										}
										break;
								}
								return false;
							}
						});
					}
					if (data.id==HPH_Appconfig.id_haulier_deliveries_follow) {
                        final boolean isFollowed = followed;
						btn_deliveries.setOnTouchListener(new View.OnTouchListener() {
							@Override
							public boolean onTouch(View v, MotionEvent event) {
								switch (event.getAction() & MotionEvent.ACTION_MASK) {
									case MotionEvent.ACTION_DOWN:
										btn_deliveries.setTextColor(getResources().getColor(R.color.reg_text_grey_1));
										break;
									case MotionEvent.ACTION_UP:
									case MotionEvent.ACTION_CANCEL:
										if (isFollowed) {
											btn_deliveries.setTextColor(getResources().getColor(R.color.reg_text_grey_1_dnm));
										}
										break;
								}
								return false;
							}
						});
						tv_current_progress2.setOnTouchListener(new View.OnTouchListener() {
							@Override
							public boolean onTouch(View v, MotionEvent event) {
								switch (event.getAction() & MotionEvent.ACTION_MASK) {
									case MotionEvent.ACTION_DOWN:
										tv_con_num2.setTextColor(getResources().getColor(R.color.reg_text_grey_1));
										im_left2.setImageResource(R.drawable.ubi_image_button_search_container_number_circle_dark_brown);
										im_right2.setImageResource(R.drawable.ubi_image_buttun_up);
										break;
									case MotionEvent.ACTION_UP:
									case MotionEvent.ACTION_CANCEL:
										if (isFollowed) {
											tv_con_num2.setTextColor(getResources().getColor(R.color.reg_text_grey_1_dnm));
											im_left2.setImageResource(R.drawable.ubi_image_button_search_container_number_circle_dark_brown_dnm);
											im_right2.setImageResource(R.drawable.ubi_image_buttun_up_dnm);
										}
										break;
								}
								return false;
							}
						});
					}
				}
			} catch (Exception e){
				// A parse failure, such as a reply without data.notifications.haulier, falls back
				// to showing error.message in a dialog; if that key is missing too, nothing is
				// shown.
				e.printStackTrace();
                // handle error message here
                try {
                    String message = data.json.getJSONObject("error").getString("message");
                    new AlertDialog.Builder(getActivity())
                            .setMessage(message)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).show();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }

			}
		}else if (data.success && (data.id == HPH_Appconfig.id_haulier_collections || data.id == HPH_Appconfig.id_haulier_deliveries)) {
            Log.v("hph_request","hph_request"+data.json.toString());
			// handle error message here

			String error_message = "";
			String vgh_status = "";
			// A message under data is treated as an error, and so is error.message. Example:
			// {"data":{"haulier":{...}}} throws on data.message and on error, leaving
			// error_message empty and taking the success path.
			// {"error":{"message":"X","vgm_status":"1"}} yields message X and VGM status "1".
			try {
				error_message = data.json.getJSONObject("data").getString("message");
			} catch (JSONException e) {
				e.printStackTrace();
				try {
					error_message = data.json.getJSONObject("error").getString("message");
					try {
						vgh_status = data.json.getJSONObject("error").getString("vgm_status");
					}catch(Exception e1){
						//nothing
					}
				} catch (JSONException e2) {
					e2.printStackTrace();
				}
			}

            // isContainerCorrect is set before branching and cleared again on error; it lets focus
            // or a tap on the field clear a number that was looked up successfully.
            isContainerCorrect = true;
			if (error_message.equals("")) {
			if(data.id==HPH_Appconfig.id_haulier_collections){
				try {
                    Log.d("day_night_check","id_haulier_collections");
					// The returned container_no, not the typed text, is stored first in the recent
					// list, and the rows are rebuilt before the panel is shown.
					addrecently(data.json.getJSONObject("data").getJSONObject("haulier").getString("container_no"));
					getrecently();
					showCollectionsFromResponseData(data.json.getJSONObject("data"), true);
					// Runs after the panel has set stage, so the bar's content description carries
					// the current stage and the stage-layout preference.
					HPH_Appconfig.setContentDescription(im_collections_bar,String.format("iv_stage;%s;%s", stage,HPH_Appconfig.getDisplayPreferences(getActivity(),HPH_Appconfig.haulier_import_stage_key)));
                } catch (JSONException e) {
					e.printStackTrace();
				}
			}else if(data.id==HPH_Appconfig.id_haulier_deliveries){
				try {
					addrecently(data.json.getJSONObject("data").getJSONObject("haulier").getString("container_no"));
					getrecently();
					showDeliveriesFromResponseData(data.json.getJSONObject("data"), true);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			}else{
                isContainerCorrect = false;
                clear_view();

				tv_instruction.setTextColor(getResources().getColor(R.color.hph_red));
				tv_instruction.setText(error_message);

				// vgm_status "1" on an error still offers the VGM page. The container number comes
				// from the requested text because no haulier object was parsed.
				if (vgh_status != null && vgh_status.equals("1")) {
					vgm_container = lookup_container;
					rl_view_vgm_collections_search.setVisibility(View.VISIBLE);
					btn_view_vgm_collections_search.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The button runs the access check of the current tab; that reply
							// chooses between the VGM page and an error page.
							if (tab_id == 0)
								checkAccessPerm_Collections();
							else
								checkAccessPerm_Deliveries();
						}
					});
				}
			}

            // A push-triggered lookup hides the keyboard once its reply arrives, and the flag is
            // cleared so this happens only once.
            if (isFromPush) {
                Log.d("push_test","HPH_HaulierInformation : check_payload() : hide_key()");
                hide_key();
                isFromPush = false;
            }
            // While a panel is open, the field loses focus and the window keeps the keyboard
            // hidden.
            if (tab_collections!=null&&tab_collections.getVisibility()==View.VISIBLE) {
                Log.d("push_test","HPH_HaulierInformation : check_payload() : hidden when detail opened");
                et_haulier.clearFocus();
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            } else if (tab_deliveries!=null&&tab_deliveries.getVisibility()==View.VISIBLE) {
                Log.d("push_test","HPH_HaulierInformation : check_payload() : hidden when detail opened");
                et_haulier.clearFocus();
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }

		} else if (data.success&&data.id==HPH_Appconfig.id_haulier_collections_search) {
			Log.v("hph_request2","hph_request"+data.json.toString());
			ArrayList<String> res = new ArrayList<>();
			try {
				// An empty container_results array hides the search area and returns before the
				// rows are rebuilt. Otherwise each element is read as a string and becomes a
				// tappable row.
				if (data.json.getJSONObject("data").getJSONArray("container_results").length()==0) {
					tab_search.setVisibility(View.GONE);
					return;
				}
				for(int f=0;f<data.json.getJSONObject("data").getJSONArray("container_results").length();f++){
					res.add(data.json.getJSONObject("data").getJSONArray("container_results").getString(f));
				}
				set_search_results(res);
				tab_search.setVisibility(View.VISIBLE);
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }else if(data.success && data.id == HPH_Appconfig.id_port_check){
            //Get data from returned object
            try {
                Log.d("WebServiceManager",  "JSON response = " + data.json.toString());
                // Both content strings are read before either dialog is shown, so a missing key
                // shows neither. A non-empty operational status is shown first, then a non-empty
                // announcement, each in its own HPH_Dialog_PortUpdate under the same tag.
                String port_announcement_data = data.json.getJSONObject("data").getJSONObject("port_announcement").getString("content");
                String port_operational_status_data = data.json.getJSONObject("data").getJSONObject("port_operational_status").getString("content");

                //Check if there is an operational update
                if(!port_operational_status_data.equals("")){
                    dialog2 = new HPH_Dialog_PortUpdate();
                    Bundle bundle = new Bundle();
                    bundle.putString("title", getString(R.string.port_terminal_update_operational_status));
                    bundle.putString("content", port_operational_status_data);
                    dialog2.setArguments(bundle);
                    FragmentManager manager = getActivity().getFragmentManager();
                    dialog2.show(manager, "portupdate");
                }
                //Check for announcement update
                if(!port_announcement_data.equals("")){
                    dialog1 = new HPH_Dialog_PortUpdate();
                    Bundle bundle = new Bundle();
                    bundle.putString("title", getString(R.string.port_terminal_update_announcement));
                    bundle.putString("content", port_announcement_data);
                    dialog1.setArguments(bundle);
                    FragmentManager manager = getActivity().getFragmentManager();
                    dialog1.show(manager, "portupdate");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if(data.success && data.id == HPH_Appconfig.id_port_announcement_follow){
            Log.d("Shipping",  "Response port announcement follow = " + data.json.toString());
            try{
                // Reply to the announcement dialog's follow button. It restyles dialog1's button
                // and records the state in the manager's isFollowAnnouncement; exceptions are
                // caught and printed.
                if(data.json.getJSONObject("data").getString("message").equals("Follow Success")){
                    dialog1.getFollowButton().setText(getString(R.string.port_update_unfollow_terminal_announcement));
                    dialog1.getFollowButton().setBackground(getResources().getDrawable(R.drawable.follow_blue_btn_dnm));
                    dialog1.getFollowButton().setTextColor(getResources().getColor(R.color.reg_text_grey_1_dnm));
                    HPH_WebserviceManager.manager().isFollowAnnouncement = true;
                }else{
                    dialog1.getFollowButton().setText(getString(R.string.port_update_follow_terminal_announcement));
                    dialog1.getFollowButton().setBackground(getResources().getDrawable(R.drawable.follow_btn_dnm));
                    dialog1.getFollowButton().setTextColor(getResources().getColor(R.color.reg_text_grey_1_dnm));
                    HPH_WebserviceManager.manager().isFollowAnnouncement = false;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }else if(data.success && data.id == HPH_Appconfig.id_port_operationalstatus_follow){
            Log.d("Shipping",  "Response port operational status follow = " + data.json.toString());
            try{
                // Same handling for the operational status dialog, dialog2, and the manager's
                // isFollowOperationalStatus flag.
                if(data.json.getJSONObject("data").getString("message").equals("Follow Success")){
                    dialog2.getFollowButton().setText(getString(R.string.port_update_unfollow_terminal_operational_status));
                    dialog2.getFollowButton().setBackground(getResources().getDrawable(R.drawable.follow_blue_btn_dnm));
                    dialog2.getFollowButton().setTextColor(getResources().getColor(R.color.reg_text_grey_1_dnm));
                    HPH_WebserviceManager.manager().isFollowOperationalStatus = true;
                }else{
                    dialog2.getFollowButton().setText(getString(R.string.port_update_follow_terminal_operational_status));
                    dialog2.getFollowButton().setBackground(getResources().getDrawable(R.drawable.follow_btn_dnm));
                    dialog2.getFollowButton().setTextColor(getResources().getColor(R.color.reg_text_grey_1_dnm));
                    HPH_WebserviceManager.manager().isFollowOperationalStatus = false;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }else if(data.success && data.id == HPH_Appconfig.id_notifications_list){
            Log.v("hph_request2","hph_request (id_notifications_list) : "+data.json.toString());
            // The rest of this branch only runs when the fragment is hosted by HPH_Home.
            if(!(getActivity() instanceof HPH_Home)) {
                Log.w("hph_request2","hph_request (id_notifications_list) : did not continue as it is not under home activity");
                return;
            }
            try{
                Log.d("Shipping",  "Get notification list success");
                HPH_Appconfig.set_notifications_list(data.json);
                HPH_Appconfig.set_count(getActivity());
                //Check port updates notifications
                HPH_Appconfig.setPortUpdatesNotifications(data);
                //Check Port Updates through popup dialog
                if(HPH_Appconfig.getDisplayPreferences(AnalyticsApplication.baseContext, HPH_Appconfig.is_launch_app_key,"0").equals("1") == false){
                    HPH_WebserviceManager.manager().isLaunchedApp = true;
                    String val = HPH_WebserviceManager.manager().isLaunchedApp ? "1" : "0";
                    HPH_Appconfig.setDisplayPreferences(AnalyticsApplication.baseContext,HPH_Appconfig.is_launch_app_key, val);
                    String port_check_user_id = HPH_Appconfig.getuserid(getActivity());
                    HPH_WebserviceData port_check_data=new HPH_WebserviceData();
                    port_check_data.id=HPH_Appconfig.id_port_check;
                    port_check_data.url=HPH_Appconfig.url_port_check;
                    port_check_data.request_json=HPH_WebserviceManager.getJSONObject_copinoAccess(port_check_user_id);
                    HPH_WebserviceManager.manager().hph_request_other(port_check_data);
                }
                // Redraws the recent rows so their follow highlighting is recomputed after the
                // refresh.
                getrecently();
            }catch (Exception e){
                e.printStackTrace();
            }
        }else if(data.success && data.id == HPH_Appconfig.id_haulier_collections_vgm_access){
            // Re-enables the VGM button that was disabled on click, which blocks repeated access
            // checks while one is pending.
            btn_view_vgm_collections.setEnabled(true);
			try{
				//getting json response error code : 0,1,2,3
				String status_code = data.json.getJSONObject("data").getString("status");
				Log.d("hph_request2","Get JSON response = "+data.json.toString());
                HPH_Appconfig.setservicestatus(getActivity(), status_code);
				//if login “No”, get 0
				if(status_code.equals("0"))
				{

					HPH_Appconfig.setcurrentservice(getActivity(),HPH_Appconfig.tag_cur_ser_vcm_collections);
					HPH_Appconfig.clickVgmBtn = 0;

                    redirectVGMErrorPage(VGMError.NOT_LOGINED);
                    HPH_Appconfig.setDisplayPreferences(getActivity(),HPH_Appconfig.notification_verify_key,"0");

				}else if(status_code.equals("1")){
					goToVgmPage_collections();
				}else if(status_code.equals("2")){
					HPH_Appconfig.setcurrentservice(getActivity(),HPH_Appconfig.tag_cur_ser_vcm_collections);
					HPH_Appconfig.clickVgmBtn = 0;
					redirectVGMErrorPage(VGMError.LOGINED_BUT_NOT_YET_APPLY);
				}else if (status_code.equals("3")){
					HPH_Appconfig.setcurrentservice(getActivity(),HPH_Appconfig.tag_cur_ser_vcm_collections);
					HPH_Appconfig.clickVgmBtn = 0;
					redirectVGMErrorPage(VGMError.LOGINED_AWAIT_APPROVE);
				}
				}catch(Exception e){
					e.printStackTrace();
				}

        }else if(data.success && data.id == HPH_Appconfig.id_haulier_deliveries_vgm_access){
            // Deliveries counterpart: the same status handling, with the deliveries service tag
            // and clickVgmBtn set to 1.
            btn_view_vgm_deliveries.setEnabled(true);
			try{
				//getting json response error code : 0,1,2,3
				String status_code = data.json.getJSONObject("data").getString("status");
				Log.d("hph_request2","Get JSON response = "+data.json.toString());
                HPH_Appconfig.setservicestatus(getActivity(), status_code);
				//if login “No”, get 0
				if(status_code.equals("0"))
				{
					HPH_Appconfig.setcurrentservice(getActivity(),HPH_Appconfig.tag_cur_ser_vcm_deliveries);
					HPH_Appconfig.clickVgmBtn = 1;

					redirectVGMErrorPage(VGMError.NOT_LOGINED);
					//reset notification verification settings
                    HPH_Appconfig.setDisplayPreferences(getActivity(),HPH_Appconfig.notification_verify_key,"0");

				}else if(status_code.equals("1")){
					goToVgmPage_deliveries();
				}else if(status_code.equals("2")){
					HPH_Appconfig.setcurrentservice(getActivity(),HPH_Appconfig.tag_cur_ser_vcm_deliveries);
					HPH_Appconfig.clickVgmBtn = 1;
					redirectVGMErrorPage(VGMError.LOGINED_BUT_NOT_YET_APPLY);
				}else if (status_code.equals("3")){
					HPH_Appconfig.setcurrentservice(getActivity(),HPH_Appconfig.tag_cur_ser_vcm_deliveries);
					HPH_Appconfig.clickVgmBtn = 1;
					redirectVGMErrorPage(VGMError.LOGINED_AWAIT_APPROVE);
				}
				}catch(Exception e){
					e.printStackTrace();
				}
        } else {
            // failed or unhandled response: show network error
            Log.v("hph_requestid", data.success + "hph_request" + data.id);
            // Reached for every failed request and for any id without a branch above.
            HPH_Appconfig.showNetErrAlert(getContext());
        }
	}

	/**
	 * Sends the user to the page for the given access error. For NOT_LOGINED, a root fragment
	 * switches the shared tab host; otherwise the page is pushed onto the HPH_Home fragment stack
	 * under the same index as a string, which needs the host to be HPH_Home. The other two errors
	 * always switch the tab host.
	 */
	private void redirectVGMErrorPage(VGMError errorcode){
		switch (errorcode){
			case NOT_LOGINED:{
				if(isRootFragment) {
					mTabHost.setCurrentTab(17);
					return;
				}

				Bundle bundle = new Bundle();
				((HPH_Home)getActivity()).pushFragment("17", bundle);
				break;
			}

			case LOGINED_BUT_NOT_YET_APPLY:{
				mTabHost.setCurrentTab(18);
				break;
			}

			case LOGINED_AWAIT_APPROVE:{
				mTabHost.setCurrentTab(20);
				break;
			}
		}
	}
	/**
	 * Access failures decoded from the VGM status: "0" maps to NOT_LOGINED, "2" to
	 * LOGINED_BUT_NOT_YET_APPLY and "3" to LOGINED_AWAIT_APPROVE.
	 */
	private enum VGMError{
		NOT_LOGINED,
		LOGINED_BUT_NOT_YET_APPLY,
		LOGINED_AWAIT_APPROVE,
	}
	
	/**
	 * Rebuilds the quick-search rows. Each row's click reads its own text back and runs a full
	 * lookup on the current tab.
	 */
	private void set_search_results(ArrayList<String> list) {
		lv_search_results.removeAllViews();
		for(int f=0;f<list.size();f++){
			View ll= inflater.inflate(R.layout.hph_haulierinformation_search_item, null);
			((TextView)ll.findViewById(R.id.tv_search)).setText(list.get(f));
			final View v=ll;
			ll.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View view) {
					get_urlfromstring(""+((TextView)v.findViewById(R.id.tv_search)).getText());
					hide_key();
				}
			});
			lv_search_results.addView(ll);
		}		
	}
	/**
	 * Static container number handed to the VGM page and shared by every instance. It is set from
	 * the panel's container_no by the VGM button, or from lookup_container on the lookup error
	 * path.
	 */
	public static String vgm_container="";
	/**
	 * Asks whether the user may open the collections VGM page; the reply is handled by the
	 * collections VGM-access branch of hph_response.
	 */
	private void checkAccessPerm_Collections() {
		HPH_WebserviceData data=new HPH_WebserviceData();
		data.id=HPH_Appconfig.id_haulier_collections_vgm_access;
		data.url=HPH_Appconfig.url_haulier_collections_vgm_access;
		data.request_json=HPH_WebserviceManager.getJSONObject_copinoAccess(HPH_Appconfig.getuserid(getActivity()));
		HPH_WebserviceManager.manager().hph_request_other(data);	
	} 


	/**
	 * Deliveries counterpart; its reply is handled by the deliveries VGM-access branch.
	 */
	private void checkAccessPerm_Deliveries() {
		HPH_WebserviceData data=new HPH_WebserviceData();
		data.id=HPH_Appconfig.id_haulier_deliveries_vgm_access;
		data.url=HPH_Appconfig.url_haulier_deliveries_vgm_access;
		data.request_json=HPH_WebserviceManager.getJSONObject_copinoAccess(HPH_Appconfig.getuserid(getActivity()));
		HPH_WebserviceManager.manager().hph_request_other(data);	
	}
	 
	/**
	 * Opens HPH_VGM with vgm_container, container_id from the last displayed panel and type "0"
	 * for collections, started for a result with the notification request code.
	 */
	private void goToVgmPage_collections() {
		Bundle bundle = new Bundle();
		try {
			bundle.putString("container_no", vgm_container);
			bundle.putString("container_id", container_id);
			bundle.putString("type", "0");
		} catch (Exception e) {
			e.printStackTrace();
		}
        Log.d("noti_check","HPH_HaulierInformation : startActivityForResult()");
        startActivityForResult(new Intent(getActivity(), HPH_VGM.class).putExtras(bundle),HPH_Appconfig.activity_request_code_noti);	
	} 
			 
	/**
	 * Same as the collections version, with type "1" for deliveries.
	 */
	private void goToVgmPage_deliveries() {
		Bundle bundle = new Bundle();
		try {
			bundle.putString("container_no", vgm_container);
			bundle.putString("container_id", container_id);
			bundle.putString("type", "1");
		} catch (Exception e) {
			e.printStackTrace();
		}
        Log.d("noti_check","HPH_HaulierInformation : startActivityForResult() : delivery");
        startActivityForResult(new Intent(getActivity(), HPH_VGM.class).putExtras(bundle),HPH_Appconfig.activity_request_code_noti);
	}

	/**
	 * Non-empty slot values of the current tab in slot order, rebuilt by getrecently; the remove
	 * icons of the rows index into it.
	 */
	private ArrayList<String> list_recently=null;
	/**
	 * Rebuilds one row per recent entry. Follow state comes from matching the number against
	 * list_haulier for the current tab, and followed rows get the blue background and dark-mode
	 * colors.
	 */
	private void set_recently_viewed() {
		lv_recently_viewed.removeAllViews();

		for(int f=0;f<list_recently.size();f++){
			View ll= inflater.inflate(R.layout.hph_haulierinformation_recently_item, null);
			((TextView)ll.findViewById(R.id.tv_recently)).setText(list_recently.get(f));
			// Each row's content description combines the search_history key with its container
			// number.
			HPH_Appconfig.setContentDescription(ll, String.format("search_history;%s",list_recently.get(f)));
			final View v=ll;

			ll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (tab_id==0) {
						HPH_Appconfig.setga(HPH_Appconfig.ga_Haulier_Information, HPH_Appconfig.ga_action_touch, "Click Previous Search of Collection item");
					} else if (tab_id==1) {
						HPH_Appconfig.setga(HPH_Appconfig.ga_Haulier_Information, HPH_Appconfig.ga_action_touch, "Click Previous Search of Deliveries item");
					}
					get_urlfromstring(""+((TextView)v.findViewById(R.id.tv_recently)).getText());
					hide_key();						
				}
			});
			TextView tv_recently = ll.findViewById(R.id.tv_recently);
			RelativeLayout rl_column = ll.findViewById(R.id.rl_column);
			ImageView im_left = ll.findViewById(R.id.im_left);
			ImageView im_right = ll.findViewById(R.id.im_right);
			final boolean follow;
            if(HPH_WebserviceManager.manager().check_follow_name(HPH_WebserviceManager.manager().list_haulier, list_recently.get(f), tab_id)){
                rl_column.setBackground(getActivity().getResources().getDrawable(R.drawable.follow_blue_btn));
                tv_recently.setTextColor(getActivity().getResources().getColor(R.color.reg_text_grey_1_dnm));
                im_left.setImageResource(R.drawable.ubi_image_button_search_container_number_circle_dark_brown_dnm);
                im_right.setImageResource(R.drawable.ubi_image_button_down_dnm);
				follow = true;
			}else{
                rl_column.setBackground(getActivity().getResources().getDrawable(R.drawable.follow_white_btn));
                tv_recently.setTextColor(getActivity().getResources().getColor(R.color.reg_text_grey_1));
                im_left.setImageResource(R.drawable.ubi_image_button_search_container_number_circle_dark_brown);
                im_right.setImageResource(R.drawable.ubi_image_button_down);
				follow = false;
            }

			// As with the panel headers, night mode shows plain colors while a row is pressed and
			// restores the dark-mode look on release only for followed rows.
			if (HPH_Appconfig.isNightMode(getContext())) {
				final boolean isFollowed = follow;
				ll.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction() & MotionEvent.ACTION_MASK) {
							case MotionEvent.ACTION_DOWN:
								tv_recently.setTextColor(getResources().getColor(R.color.reg_text_grey_1));
								im_left.setImageResource(R.drawable.ubi_image_button_search_container_number_circle_dark_brown);
								im_right.setImageResource(R.drawable.ubi_image_button_down);
								break;
							case MotionEvent.ACTION_UP:
							case MotionEvent.ACTION_CANCEL:
								if (isFollowed) {
									tv_recently.setTextColor(getResources().getColor(R.color.reg_text_grey_1_dnm));
									im_left.setImageResource(R.drawable.ubi_image_button_search_container_number_circle_dark_brown_dnm);
									im_right.setImageResource(R.drawable.ubi_image_button_down_dnm);
								}
								break;
						}
						return false;
					}
				});
			}
			// The index is captured per row. getrecently rebuilds every row after each removal, so
			// the indices match the list again. The left icon has its own click listener, so a tap
			// on it removes the entry instead of opening the row.
			final int j = f;
			im_left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (tab_id==0) {
						HPH_Appconfig.setga(HPH_Appconfig.ga_Haulier_Information, HPH_Appconfig.ga_action_touch, "Remove Collection item");
					} else if (tab_id==1) {
						HPH_Appconfig.setga(HPH_Appconfig.ga_Haulier_Information, HPH_Appconfig.ga_action_touch, "Remove Deliveries item");
					}
					removerecently(list_recently.get(j));
				}
			});
			lv_recently_viewed.addView(ll);
		}
	}

	@Override
	protected void updateNotiCounter() {
        Log.d("noti_check","HPH_HaulierInformation : updateNotiCounter()");
        Log.d("push_test","HPH_HaulierInformation : updateNotiCounter()");
		HPH_WebserviceManager.manager().setcallback(getActivity(),this);
		HPH_WebserviceManager.manager().getnotifications_list(HPH_Appconfig.getuserid(this.getActivity()));
	}

	/**
	 * Handles a push or deep-link payload in the activity intent. While
	 * HPH_Appconfig.isPushRecommendChecking is set it returns and leaves the extras for a later
	 * call. Otherwise the extras are read and the intent is replaced with an empty one, so a later
	 * onResume does not act on them again.
	 */
	private void check_payload() {
		if (HPH_Appconfig.isPushRecommendChecking) {
            Log.d("push_test","HPH_HaulierInformation : check_payload() : return");
            Log.d("app_version_check","HPH_HaulierInformation : check_payload() : return");
			return;
		}
        // add from deeplink
        Log.d("push_test","HPH_HaulierInformation : check_payload()");
        Log.v("switch_bu_check","HPH_HaulierInformation : check_payload()");
        Bundle b = getActivity().getIntent().getExtras();
        getActivity().setIntent(new Intent());
        Log.v("switch_bu_check","HPH_HaulierInformation : check_payload() : b = "+b);
        if (b!=null) {
            String controller_id = b.getString("controller_id");
            Log.v("push_test","HPH_HaulierInformation : check_payload() : controller_id = "+controller_id);
            Log.v("switch_bu_check","HPH_HaulierInformation : check_payload() : controller_id = "+controller_id);
            // The tab is chosen by which recent list already holds controller_id, checking
            // collections first; if neither list holds it, the tab stays as it is.
            boolean containerInTab_0 = checkContainerWithTabs(controller_id,0);
            Log.v("switch_bu_check","HPH_HaulierInformation : check_payload() : containerInTab_0 = "+containerInTab_0);
            if (containerInTab_0) {
                ontabchange(0);
            } else {
                boolean containerInTab_1 = checkContainerWithTabs(controller_id,1);
                Log.v("switch_bu_check","HPH_HaulierInformation : check_payload() : containerInTab_1 = "+containerInTab_1);
                if (containerInTab_1) {
                    ontabchange(1);
                }
            }
            // Setting the text fires the text watcher, which may send a quick search.
            et_haulier.setText(controller_id);
            try {
                if(b!=null) {
                    if (b.containsKey("controller")) {
                        // The controller value "1" or "2" forces the lookup target and sends the
                        // lookup. A non-numeric value throws and is caught, leaving only the
                        // filled-in field; other numbers do nothing.
                        int controller = Integer.parseInt(b.getString("controller"));
                        switch (controller) {
                            case 1:
                                Log.d("push_test","HPH_HaulierInformation : check_payload() : controller = 1");
                                tab_id = 0;
                                isFromPush = true;

                                get_url();
                                break;
                            case 2:
                                Log.d("push_test","HPH_HaulierInformation : check_payload() : controller = 2");
                                // Only the request target is switched to deliveries here, as case 1
                                // switches it to collections. Tab styling is left as the last
                                // ontabchange call applied it.
                                tab_id = 1;
                                isFromPush = true;
                                get_url();
                                break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
	}

    /**
     * Set by a push-triggered lookup so that the lookup reply hides the keyboard once.
     */
    private boolean isFromPush = false;
    private boolean isViewCreated = false;

    /**
     * Case-insensitive scan of the ten recent slots of the given tab. A null controller_id never
     * matches, and any exception counts as not found.
     */
    private boolean checkContainerWithTabs(String controller_id, int index) {
        try {
            for (int i=0; i<10; i++) {
                if (settings.getString(getkey(index)+i,"").equalsIgnoreCase(controller_id)) {
                    return true;
                }
            }
        }catch (Exception e) {
            return false;
        }
        return false;
    }

	/**
	 * Quick-search throttle state (see the text watcher): handler_start is true while a 200 ms
	 * timer is pending.
	 */
	private boolean handler_start=false;
	private Handler handler=null;
	/**
	 * True once the timer has fired and no search has used that opening yet; it starts true so the
	 * first typed character searches immediately.
	 */
	private boolean quick_search=true;
	/**
	 * Whether slot 0 of the current tab holds an entry; it decides whether tapping or clearing the
	 * field shows the recent list.
	 */
	private boolean have_recently=false;
	/**
	 * True after a lookup that returned a haulier object; focus or a tap on the field then clears
	 * the number.
	 */
	private boolean isContainerCorrect = false;

	/**
	 * Stage string of the last collections panel, empty when none; it feeds the progress bar's
	 * content description.
	 */
	private String stage="";


	private JSONObject json_collection= null;
    private JSONObject json_deliveries= null;


	/**
	 * Fills and shows the collections panel from the data object of a lookup reply. stage and
	 * container_id are set first because the follow check and the VGM and detail buttons depend on
	 * them. The animation flag only controls hiding the search bar and the slide; the panel is
	 * made visible either way.
	 */
	private void showCollectionsFromResponseData(JSONObject data, boolean animation) {
		try {
            stage=data.getJSONObject("haulier").getString("stage");
            container_id=data.getJSONObject("haulier").getString("container_id");
			tv_con_num.setText(data.getJSONObject("haulier").getString("container_no"));
            final boolean followed;
            // check_follow looks for container_id in the manager's list_haulier under the current
            // tab.
            if(HPH_WebserviceManager.manager().check_follow(HPH_WebserviceManager.manager().list_haulier, container_id, tab_id)){
                Log.d("day_night_check","id_haulier_collections : check_follow() : true");
                btn_collections.setText(getString(R.string.unfollow_this_container));
                btn_collections.setBackground(getResources().getDrawable(R.drawable.follow_blue_btn));
                btn_collections.setTextColor(getResources().getColor(R.color.reg_text_grey_1_dnm));
                tv_current_progress.setBackground(getResources().getDrawable(R.drawable.follow_blue_btn));
                tv_con_num.setTextColor(getResources().getColor(R.color.reg_text_grey_1_dnm));
                im_left.setImageResource(R.drawable.ubi_image_button_search_container_number_circle_dark_brown_dnm);
                im_right.setImageResource(R.drawable.ubi_image_buttun_up_dnm);
                followed = true;
            }else{
                btn_collections.setText(getString(R.string.follow_this_container));
                btn_collections.setBackground(getResources().getDrawable(R.drawable.follow_white_btn));
                btn_collections.setTextColor(getResources().getColor(R.color.reg_text_grey_1));
                tv_current_progress.setBackground(getResources().getDrawable(R.drawable.follow_white_btn));
                tv_con_num.setTextColor(getResources().getColor(R.color.reg_text_grey_1));
                im_left.setImageResource(R.drawable.ubi_image_button_search_container_number_circle_dark_brown);
                im_right.setImageResource(R.drawable.ubi_image_buttun_up);
                followed = false;
            }


			if (HPH_Appconfig.isNightMode(getContext())) {
                final boolean isFollowed = followed;
				btn_collections.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction() & MotionEvent.ACTION_MASK) {
							case MotionEvent.ACTION_DOWN:
								btn_collections.setTextColor(getResources().getColor(R.color.reg_text_grey_1));
								break;
							case MotionEvent.ACTION_UP:
							case MotionEvent.ACTION_CANCEL:
								if (isFollowed) {
									btn_collections.setTextColor(getResources().getColor(R.color.reg_text_grey_1_dnm));
								}
								break;
						}
						return false;
					}
				});
				tv_current_progress.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction() & MotionEvent.ACTION_MASK) {
							case MotionEvent.ACTION_DOWN:
								tv_con_num.setTextColor(getResources().getColor(R.color.reg_text_grey_1));
								im_left.setImageResource(R.drawable.ubi_image_button_search_container_number_circle_dark_brown);
								im_right.setImageResource(R.drawable.ubi_image_buttun_up);
								break;
							case MotionEvent.ACTION_UP:
							case MotionEvent.ACTION_CANCEL:
								if (isFollowed) {
									tv_con_num.setTextColor(getResources().getColor(R.color.reg_text_grey_1_dnm));
									im_left.setImageResource(R.drawable.ubi_image_button_search_container_number_circle_dark_brown_dnm);
									im_right.setImageResource(R.drawable.ubi_image_buttun_up_dnm);
								}
								break;
						}
						return false;
					}
				});
			}

			


			// Stages 1 to 4 choose the progress bar image, the labels and which haulier fields
			// fill the two value rows: arrival time and date, vessel arrived, terminal and zone,
			// or collection time and date. A stage-layout preference of "5" switches to the thai_
			// images and, for stage 4, the stage4_hpt label. Stage 5 is filled only under that
			// preference; otherwise the panel keeps the text and image from its previous display.
			if(stage.equals("1")){
                if (HPH_Appconfig.getDisplayPreferences(getActivity(),HPH_Appconfig.haulier_import_stage_key).equals("5")) {
                    im_collections_bar.setImageResource(R.drawable.thai_ubi_image_icon_selection_one);
                } else {
                    im_collections_bar.setImageResource(R.drawable.ubi_image_icon_selection_one);
                }

				tv_1_vessel.setText(data.getJSONObject("haulier").getString("vessel_name"));
				tv_1_vessel_arrives_val.setText(data.getJSONObject("haulier").getString("vessel_arrival_time"));
				tv_1_vessel_arrives_date_val.setText(data.getJSONObject("haulier").getString("vessel_arrival_date"));

				tv_1_text.setText(R.string.stage1);
				tv_1_text.setBackgroundColor(getResources().getColor(R.color.secondary_green));
				tv_1_text2.setText(R.string.arrival_time);
				tv_1_text3.setText(R.string.arrival_date);
			}else if(stage.equals("2")){
                if (HPH_Appconfig.getDisplayPreferences(getActivity(),HPH_Appconfig.haulier_import_stage_key).equals("5")) {
                    im_collections_bar.setImageResource(R.drawable.thai_ubi_image_icon_selection_two);
                } else {
                    im_collections_bar.setImageResource(R.drawable.ubi_image_icon_selection_two);
                }

				tv_1_vessel.setText(data.getJSONObject("haulier").getString("vessel_name"));
				tv_1_vessel_arrives_val.setText(data.getJSONObject("haulier").getString("vessel_arrival_time"));
				tv_1_vessel_arrives_date_val.setText(data.getJSONObject("haulier").getString("vessel_arrival_date"));

				tv_1_text.setText(R.string.stage2);
				tv_1_text.setBackgroundColor(getResources().getColor(R.color.secondary_green));
				tv_1_text2.setText(R.string.collections_vessel_arrived);
				tv_1_text3.setText(R.string.date);

			}else if(stage.equals("3")){
                if (HPH_Appconfig.getDisplayPreferences(getActivity(),HPH_Appconfig.haulier_import_stage_key).equals("5")) {
                    im_collections_bar.setImageResource(R.drawable.thai_ubi_image_icon_selection_three);
                } else {
                    im_collections_bar.setImageResource(R.drawable.ubi_image_icon_selection_three);
                }

				tv_1_vessel.setText(data.getJSONObject("haulier").getString("vessel_name"));
				tv_1_vessel_arrives_val.setText(data.getJSONObject("haulier").getString("terminal"));
				tv_1_vessel_arrives_date_val.setText(data.getJSONObject("haulier").getString("zone"));

				tv_1_text.setText(R.string.stage3);
				tv_1_text.setBackgroundColor(getResources().getColor(R.color.secondary_green));
				tv_1_text2.setText(R.string.collections_terminal);
				tv_1_text3.setText(R.string.collections_zone);
			}else if(stage.equals("4")){
                if (HPH_Appconfig.getDisplayPreferences(getActivity(),HPH_Appconfig.haulier_import_stage_key).equals("5")) {
                    im_collections_bar.setImageResource(R.drawable.thai_ubi_image_icon_selection_four);
                    tv_1_text.setText(R.string.stage4_hpt);
                } else {
                    im_collections_bar.setImageResource(R.drawable.ubi_image_icon_selection_four);
                    tv_1_text.setText(R.string.stage4);
                }

				tv_1_vessel.setText((data.getJSONObject("haulier").getString("vessel_name")));
				tv_1_vessel_arrives_val.setText((data.getJSONObject("haulier").getString("container_collection_time")));
				tv_1_vessel_arrives_date_val.setText((data.getJSONObject("haulier").getString("container_collection_date")));

				tv_1_text.setBackgroundColor(getResources().getColor(R.color.secondary_green));
				tv_1_text2.setText(R.string.time);
				tv_1_text3.setText(R.string.date);
			}else if(stage.equals("5")){
                if (HPH_Appconfig.getDisplayPreferences(getActivity(),HPH_Appconfig.haulier_import_stage_key).equals("5")) {
                    tv_1_vessel.setText((data.getJSONObject("haulier").getString("vessel_name")));
                    tv_1_vessel_arrives_val.setText((data.getJSONObject("haulier").getString("container_collection_time")));
                    tv_1_vessel_arrives_date_val.setText((data.getJSONObject("haulier").getString("container_collection_date")));
                    im_collections_bar.setImageResource(R.drawable.thai_ubi_image_icon_selection_five);

                    tv_1_text.setText(R.string.stage4);
                    tv_1_text.setBackgroundColor(getResources().getColor(R.color.secondary_green));
                    tv_1_text2.setText(R.string.time);
                    tv_1_text3.setText(R.string.date);
                }
            }
        	
        	
        	tab_collections.setVisibility(View.VISIBLE);
			if (animation) {
				HPH_Animation.hide_up(ll_top, getContext());
				HPH_Animation.hide_down(rl_down, getContext());

				HPH_Animation.slide_up(tab_collections, getContext());
			}

			// A vgm_status of "1" shows the VGM row. Its click reads container_no from the
			// captured data object into vgm_container, asks for access and disables the button
			// until the access reply re-enables it.
			if (data.getJSONObject("haulier").getString("vgm_status").equals("1")) {
				rl_view_vgm_collections.setVisibility(View.VISIBLE);
				btn_view_vgm_collections.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						try {
                            HPH_Appconfig.setga(HPH_Appconfig.ga_Haulier_Information, HPH_Appconfig.ga_action_touch,HPH_Appconfig.ga_label_collection_vgm_button);
							vgm_container = data.getJSONObject("haulier").getString("container_no");
							checkAccessPerm_Collections();
                            btn_view_vgm_collections.setEnabled(false);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			} else {
				rl_view_vgm_collections.setVisibility(View.GONE);
			}
            // detail_status is read with optString and a default of "0", so a reply without it
            // hides the container-detail button.
            if (data.getJSONObject("haulier").optString("detail_status","0").equals("1")) {
                rl_view_container_detail_collections.setVisibility(View.VISIBLE);
            } else {
                rl_view_container_detail_collections.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

	/**
	 * Fills and shows the deliveries panel. container_id is set first for the follow check and for
	 * the follow, detail and VGM requests.
	 */
	private void showDeliveriesFromResponseData(JSONObject data, boolean animation) {
		try {
            container_id=data.getJSONObject("haulier").getString("container_id");
            final boolean followed;
            if(HPH_WebserviceManager.manager().check_follow(HPH_WebserviceManager.manager().list_haulier, container_id, tab_id)){
				btn_deliveries.setText(getString(R.string.unfollow_this_container));
				btn_deliveries.setBackground(getResources().getDrawable(R.drawable.follow_blue_btn));
				btn_deliveries.setTextColor(getResources().getColor(R.color.reg_text_grey_1_dnm));
				tv_current_progress2.setBackground(getResources().getDrawable(R.drawable.follow_blue_btn));
				tv_con_num2.setTextColor(getResources().getColor(R.color.reg_text_grey_1_dnm));
				im_left2.setImageResource(R.drawable.ubi_image_button_search_container_number_circle_dark_brown_dnm);
				im_right2.setImageResource(R.drawable.ubi_image_buttun_up_dnm);
				followed = true;
			}else{
				btn_deliveries.setText(getString(R.string.follow_this_container));
				btn_deliveries.setBackground(getResources().getDrawable(R.drawable.follow_white_btn));
				btn_deliveries.setTextColor(getResources().getColor(R.color.reg_text_grey_1));
				tv_current_progress2.setBackground(getResources().getDrawable(R.drawable.follow_white_btn));
				tv_con_num2.setTextColor(getResources().getColor(R.color.reg_text_grey_1));
				im_left2.setImageResource(R.drawable.ubi_image_button_search_container_number_circle_dark_brown);
				im_right2.setImageResource(R.drawable.ubi_image_buttun_up);
				followed = false;
			}

			if (HPH_Appconfig.isNightMode(getContext())) {
                final boolean isFollowed = followed;
				btn_deliveries.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction() & MotionEvent.ACTION_MASK) {
							case MotionEvent.ACTION_DOWN:
								btn_deliveries.setTextColor(getResources().getColor(R.color.reg_text_grey_1));
								break;
							case MotionEvent.ACTION_UP:
							case MotionEvent.ACTION_CANCEL:
								if (isFollowed) {
									btn_deliveries.setTextColor(getResources().getColor(R.color.reg_text_grey_1_dnm));
								}
								break;
						}
						return false;
					}
				});
				tv_current_progress2.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction() & MotionEvent.ACTION_MASK) {
							case MotionEvent.ACTION_DOWN:
								tv_con_num2.setTextColor(getResources().getColor(R.color.reg_text_grey_1));
								im_left2.setImageResource(R.drawable.ubi_image_button_search_container_number_circle_dark_brown);
								im_right2.setImageResource(R.drawable.ubi_image_buttun_up);
								break;
							case MotionEvent.ACTION_UP:
							case MotionEvent.ACTION_CANCEL:
								if (isFollowed) {
									tv_con_num2.setTextColor(getResources().getColor(R.color.reg_text_grey_1_dnm));
									im_left2.setImageResource(R.drawable.ubi_image_button_search_container_number_circle_dark_brown_dnm);
									im_right2.setImageResource(R.drawable.ubi_image_buttun_up_dnm);
								}
								break;
						}
						return false;
					}
				});
			}
			
    		tv_con_num2.setText(data.getJSONObject("haulier").getString("container_no"));
			// Pre-entry fields are shown only when their display preference is "1"; the default is
			// "0".
			if(HPH_Appconfig.getDisplayPreferences(getContext(),HPH_Appconfig.haulier_export_flds_pre_entry_container,"0").equals("1")) {
	    		ll_pre_entry_container.setVisibility(View.VISIBLE);
	    		tv_pre_entry_status_val.setText(data.getJSONObject("haulier").getString("pre_entry_status"));
	    		tv_vessel_open_val.setText(data.getJSONObject("haulier").getString("vessel_open"));	    		
			}else{
				ll_pre_entry_container.setVisibility(View.GONE);
			}

            // A pre-entry container hides the follow button; a reply without is_pre_entry_cntr
            // leaves its visibility as it was.
            try {
                btn_deliveries.setVisibility(data.getJSONObject("haulier").getString("is_pre_entry_cntr").equals("1") ? View.GONE : View.VISIBLE );
            } catch (Exception ignored) {

            }
    		
    		
    		tv_arrival_time_val.setText(data.getJSONObject("haulier").getString("vessel_arrive_time"));
    		tv_arrival_date_val.setText(data.getJSONObject("haulier").getString("vessel_arrive_date"));
    		tv_terminal_val.setText(data.getJSONObject("haulier").getString("terminal"));
    		tv_container_val.setText(data.getJSONObject("haulier").getString("container_status"));
    		tv_hazardous_goods_val.setText(data.getJSONObject("haulier").getString("hazardous_items"));
        	
        	
        	tab_deliveries.setVisibility(View.VISIBLE);
    		HPH_Animation.hide_up(ll_top, getContext());
    		HPH_Animation.hide_down(rl_down, getContext());
    		HPH_Animation.slide_up(tab_deliveries, getContext());

			// Same VGM handling as the collections panel, going through the deliveries access
			// check.
			if(data.getJSONObject("haulier").getString("vgm_status").equals("1")){
				rl_view_vgm_deliveries.setVisibility(View.VISIBLE);
		       	btn_view_vgm_deliveries.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
                        HPH_Appconfig.setga(HPH_Appconfig.ga_Haulier_Information, HPH_Appconfig.ga_action_touch,HPH_Appconfig.ga_label_delivery_vgm_button);
						try {
							vgm_container = data.getJSONObject("haulier").getString("container_no");
					       	checkAccessPerm_Deliveries();
                            btn_view_vgm_deliveries.setEnabled(false);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}else{
				rl_view_vgm_deliveries.setVisibility(View.GONE);
			}
            if (data.getJSONObject("haulier").optString("detail_status","0").equals("1")) {
                rl_view_container_detail_deliveries.setVisibility(View.VISIBLE);
            } else {
                rl_view_container_detail_deliveries.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

    //region retrieve data
    private void handleFragmentContainer() {
        // Embedded mode: when the fragment is created with arguments, id selects collections or
        // deliveries, and jsonStr holds the full reply body with its data object. An id matching
        // neither lookup id shows nothing.
        Log.d(TAG, "handleFragmentContainer(): entry");
        Bundle args = getArguments();

        if (args != null) {
            try {
                Log.d(TAG, "handleFragmentContainer(): has args");
                int id = args.getInt("id");
                String json = args.getString("jsonStr");

                if (id == HPH_Appconfig.id_haulier_collections) {
                    showCollections(json);
                } else if (id == HPH_Appconfig.id_haulier_deliveries) {
                    showDeliveries(json);
                }
            } catch (Exception e) {
                Log.e(TAG, "handleFragmentContainer(): error " + e.toString());
                e.printStackTrace();
            }
        } else {
            Log.w(TAG, "handleFragmentContainer(): no args");
        }
    }

    /**
     * Shows one collections reply without the search bar or animation. It then removes the
     * header's click and touch listeners and hides its arrows, so the panel cannot be collapsed to
     * a search view. Parse errors are printed, and the search bar stays hidden.
     */
    public void showCollections(String jsonStr) {
        ll_top.setVisibility(View.GONE);
        try {
            JSONObject bodyJson = new JSONObject(jsonStr);
            JSONObject dataJson = bodyJson.getJSONObject("data");
            boolean animation = false;
            showCollectionsFromResponseData(dataJson, animation);

            tv_current_progress.setOnClickListener(null);
            tv_current_progress.setOnTouchListener(null);

            im_left.setVisibility(View.GONE);
            im_right.setVisibility(View.GONE);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deliveries counterpart of showCollections; its header is made inert in the same way.
     */
    public void showDeliveries(String jsonStr) {
        // The follow state of a deliveries panel is looked up under the deliveries tab.
        tab_id = 1;
        ll_top.setVisibility(View.GONE);
        try {
            JSONObject bodyJson = new JSONObject(jsonStr);
            JSONObject dataJson = bodyJson.getJSONObject("data");
            boolean animation = false;
            showDeliveriesFromResponseData(dataJson, animation);

            tv_current_progress2.setOnClickListener(null);
            tv_current_progress2.setOnTouchListener(null);

            im_left2.setVisibility(View.GONE);
            im_right2.setVisibility(View.GONE);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //endregion

    public void startContainerDetailActivity(HPH_Response_HaulierDetailData data) {
        // Both detail reply types are passed here, so both must be assignable to
        // HPH_Response_HaulierDetailData and Serializable; the detail activity receives the data
        // under the haulier_detail_data extra.
        Bundle bundle = new Bundle();
        bundle.putSerializable("haulier_detail_data", data);
        Intent intent = new Intent(getActivity(), HPH_HaulierInformationContainerDetail.class).putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Shared click handler for both container-detail buttons, dispatched by view id. Each case
     * disables its button until the reply arrives and requests details for container_id with a
     * dedicated callback, so these replies bypass hph_response.
     */
    public View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick (View view){
            switch (view.getId()) {
                case R.id.btn_view_container_detail_collections:{
                    HPH_Appconfig.setga(HPH_Appconfig.ga_Haulier_Information, HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_collection_container_details_button);
                    btn_view_container_detail_collections.setEnabled(false);
                    HPH_WebserviceData data = new HPH_WebserviceData();
                    data.id = HPH_Appconfig.id_haulier_collections_detail;
                    data.url = HPH_Appconfig.url_haulier_collections_detail;
                    data.request_json = HPH_WebserviceManager.getJSONObject_containerIdOnly(container_id);
                    HPH_WebserviceManager.manager().hph_request_other(data, getActivity(), onContainerCollectionsDetailResponse);
                    break;
                }
                case R.id.btn_view_container_detail_deliveries:{
                    HPH_Appconfig.setga(HPH_Appconfig.ga_Haulier_Information, HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_delivery_container_details_button);
                    btn_view_container_detail_deliveries.setEnabled(false);
                    HPH_WebserviceData data = new HPH_WebserviceData();
                    data.id = HPH_Appconfig.id_haulier_deliveries_detail;
                    data.url = HPH_Appconfig.url_haulier_deliveries_detail;
                    data.request_json = HPH_WebserviceManager.getJSONObject_containerIdOnly(container_id);
                    HPH_WebserviceManager.manager().hph_request_other(data, getActivity(), onContainerDeliveriesDetailResponse);
                    break;
                }
            }
        }
    };

    private HPH_WebserviceInterface onContainerCollectionsDetailResponse = new HPH_WebserviceInterface() {
        @Override
        public void hph_response(HPH_WebserviceData data) {
            // The button is re-enabled first so it works again whatever the outcome. The reply is
            // turned back into a string and parsed with Gson; the TypeToken keeps the generic
            // argument, which a plain class literal would lose to erasure. Success opens the
            // detail activity, a parsed failure shows its error message, and a failed request
            // shows the connection error.
            btn_view_container_detail_collections.setEnabled(true);
            Log.d(TAG, "onContainerCollectionsDetailResponse(): entry");
            if (data.success) {
                Log.d(TAG, "onContainerCollectionsDetailResponse(): success");
                try {
                    String jsonStr = data.json.toString();
                    Gson gson = new Gson();
                    Type type = new TypeToken<HPH_Response<HPH_Response_HaulierCollectionsDetailData>>(){}.getType();
                    HPH_Response<HPH_Response_HaulierCollectionsDetailData> response = gson.fromJson(jsonStr, type);

                    if((response != null) && response.isSuccess()) {
                        startContainerDetailActivity(response.getData());
                    } else if(response != null) {
                        showSimpleDialog(response.getErrorMessage());
                    } else {
                        Log.e(TAG, "onContainerCollectionsDetailResponse(): response is null");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                showSimpleDialog(getResources().getString(R.string.connection_error));
            }
        }
    };

    private HPH_WebserviceInterface onContainerDeliveriesDetailResponse = new HPH_WebserviceInterface() {
        @Override
        public void hph_response(HPH_WebserviceData data) {
            // Deliveries counterpart, differing only in the parsed data type and the button it
            // re-enables.
            btn_view_container_detail_deliveries.setEnabled(true);
            Log.d(TAG, "onContainerDeliveriesDetailResponse(): entry");
            if (data.success) {
                Log.d(TAG, "onContainerDeliveriesDetailResponse(): success");
                try {
                    String jsonStr = data.json.toString();
                    Gson gson = new Gson();
                    Type type = new TypeToken<HPH_Response<HPH_Response_HaulierDeliveriesDetailData>>(){}.getType();
                    HPH_Response<HPH_Response_HaulierDeliveriesDetailData> response = gson.fromJson(jsonStr, type);

                    if((response != null) && response.isSuccess()) {
                        startContainerDetailActivity(response.getData());
                    } else if(response != null) {
                        showSimpleDialog(response.getErrorMessage());
                    } else {
                        Log.e(TAG, "onContainerDeliveriesDetailResponse(): response is null");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                showSimpleDialog(getResources().getString(R.string.connection_error));
            }
        }
    };

    @Override
    public String getAnalyticsCategory() {
        return HPH_Appconfig.ga_Haulier_Information;
    }

}
