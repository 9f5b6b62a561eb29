/*
 * Shows a port's vessel schedule in three tabs (arrivals, departures and closing) as a swipeable
 * list, and handles every web service reply for the screen in one callback, hph_response.
 * Selecting a tab, pulling to refresh and the initial load all end in getlist, which clears the
 * list and sends a request for the current tab_id. The reply builds an adapter from the "voyages"
 * array. Swiping a row sends a follow request for that voyage, and tapping a row opens the detail
 * screen for the current tab. The flags tab_change and refreshing are set while a list request is
 * outstanding and stop a second tab switch until the reply arrives. The same callback also handles
 * the notification list, the port check dialogs and the follow toggles inside those dialogs.
 */
package com.seltevex.hphstacks;

import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.seltevex.hphstacks.adapter.HPH_ShippingInformationAdapter;
import com.seltevex.hphstacks.analytics.AnalyticsApplication;
import com.seltevex.hphstacks.manager.HPH_Animation;
import com.seltevex.hphstacks.manager.HPH_Appconfig;
import com.seltevex.hphstacks.manager.HPH_WebserviceInterface;
import com.seltevex.hphstacks.manager.HPH_WebserviceManager;
import com.seltevex.hphstacks.model.HPH_Dialog_PortUpdate;
import com.seltevex.hphstacks.model.HPH_Followdata;
import com.seltevex.hphstacks.model.HPH_Fragment;
import com.seltevex.hphstacks.model.HPH_Shippingjsondata;
import com.seltevex.hphstacks.model.HPH_WebserviceData;
import com.seltevex.hphstacks.model.SwipeListView;
import com.seltevex.hphstacks.model.SwipeListViewListener;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Fragment behind the shipping screen and the callback target for its web service requests; it
 * registers itself on the shared manager before its requests are sent.
 */
public class HPH_ShippingInformation extends HPH_Fragment implements
		HPH_WebserviceInterface {
	private static final String TAG = "ShippingInformation";

	/**
	 * Inflated once and kept in the field, so a later onCreateView returns the same view tree and
	 * its listeners instead of building new ones.
	 */
	private View v_main = null;
	private SwipeListView lv_shipping;
	private TextView tv_arrivals, tv_departures, tv_closing, tv_date;
	private SwipeRefreshLayout swipeLayout;

	private LinearLayout ll_inport, ll_title;
	/**
	 * dialog1 holds the port announcement dialog and dialog2 the operational status dialog, both
	 * created in the port check branch of hph_response; the follow replies restyle their buttons.
	 */
	private HPH_Dialog_PortUpdate dialog1, dialog2;
	/**
	 * 0:arrivals 1:departures 2:closing
	 */
	private int tab_id = 0;
	/**
	 * Set by ontabchange and cleared at the start of hph_response; while it is true, further tab
	 * clicks are ignored.
	 */
	private boolean tab_change = false;

	/**
	 * Set by getlist and cleared in hph_response; together with tab_change it blocks tab switches
	 * while a list request is in flight.
	 */
	private boolean refreshing = false;
	/**
	 * Marks that the fragment went through onPause, so the next onResume redraws the rows once.
	 */
	private boolean pause = false;

	private int voyage_id = -1;
	/**
	 * Index of the first visible row at the last scroll event; onScroll compares against it to
	 * tell downward scrolling from upward scrolling.
	 */
	private int firstitem = 0;
	/**
	 * close_handler and close_runnable collapse the in-port legend 3000 ms after it is shown;
	 * every place that reopens the legend removes the pending runnable first, so an older timer
	 * cannot close it early.
	 */
	private Handler close_handler;
	private Runnable close_runnable;

	@Override
	public void onResume() {
		Log.d("app_version_check", "HPH_ShippingInformation : onResume()");
		Log.d("Shipping", "Set Callback");
		HPH_WebserviceManager.manager().setcallback(getActivity(), this);
		super.onResume();

		Log.d("app_version_check",
				"HPH_ShippingInformation : onResume() : this.getActivity() = "
						+ getActivity());
		// After a pause the rows are invalidated once so they redraw with the current data; the
		// flag is cleared so that later resumes skip this unless another pause happens first.
		if (pause) {
			pause = false;
			this.lv_shipping.invalidateViews();
		}
		// Runs check_payload again; because check_payload swaps the activity intent for an empty
		// one, a push payload already handled in onCreateView is not handled a second time.
		check_payload();
	}

	@Override
	public void onPause() {
		super.onPause();
		pause = true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Stores this instance in the field inherited from HPH_Fragment before the base onCreate
		// runs.
		fragment = this;
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		HPH_WebserviceManager.manager().setcallback(this.getActivity(), this);
		Log.d("app_version_check",
				"HPH_ShippingInformation : onCreateView()");

		HPH_Appconfig.setga_screen(
				this.getActivity(),
				"Shipping Information");
		// A reused v_main still belongs to the container of the previous call, and Android refuses
		// to add a view that already has a parent, so it is detached first.
		if (v_main != null) {
			ViewGroup parent = (ViewGroup) v_main.getParent();
			if (parent != null)
				parent.removeView(v_main);
		}
		// Inflation, view lookups and all listeners are set up only on the first call; later calls
		// skip this block and reuse what the fields already hold.
		if (v_main == null) {
			v_main = inflater.inflate(R.layout.hph_shippinginformationview,
					container, false);
			swipeLayout = (SwipeRefreshLayout) v_main
					.findViewById(R.id.swipe_container);

			tv_arrivals = (TextView) v_main.findViewById(R.id.tv_arrivals);
			tv_departures = (TextView) v_main.findViewById(R.id.tv_departures);
			tv_closing = (TextView) v_main.findViewById(R.id.tv_closing);
			lv_shipping = (SwipeListView) v_main.findViewById(R.id.lv_shipping);

			ll_inport = (LinearLayout) v_main.findViewById(R.id.ll_inport);
			// Every tab starts in grey; ontabchange then sets the background and font of the
			// selected tab.
			tv_arrivals.setTextColor(getResources().getColor(
					R.color.reg_text_grey_1));
			tv_departures
					.setTextColor(getResources().getColor(R.color.reg_text_grey_1));
			tv_closing.setTextColor(getResources()
					.getColor(R.color.reg_text_grey_1));

			tv_date = (TextView) v_main.findViewById(R.id.tv_date);
			ll_title = (LinearLayout) v_main.findViewById(R.id.ll_title);

			close_handler = new Handler();
			close_runnable = new Runnable() {

				@Override
				public void run() {
					if (lv_shipping.getAdapter() != null)
						((HPH_ShippingInformationAdapter) lv_shipping
								.getAdapter()).set_select(-1);
					HPH_Animation.close_view(ll_inport, 500);

				}
			};

			// The legend closes by itself 3 s after the view is first created.
			close_handler.postDelayed(close_runnable, 3000);

			swipeLayout
					.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

						@Override
						public void onRefresh() {
							// A tab_id of -1 means all three tabs are turned off in the display
							// preferences, so there is nothing to reload and the spinner is simply
							// stopped.
							if (tab_id == -1) {
								swipeLayout.setRefreshing(false);
								return;
							}
							// The pinned date header is cleared before the reload so that a date
							// from the old list is not shown over the empty list.
							resetPinnedHeader();
							getlist();
							// Only the arrivals tab uses the in-port legend, so a refresh there
							// reopens it and restarts the 3 s close timer.
							if (tab_id == 0) {
								close_handler.removeCallbacks(close_runnable);
								HPH_Animation.open_view(ll_inport, 500,
										getContext());
								close_handler.postDelayed(close_runnable, 3000);
							}
						}
					});

			tv_arrivals.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					HPH_Appconfig.setga(
							HPH_Appconfig.ga_Shipping_Information,
							HPH_Appconfig.ga_action_touch, "Arrivals");
					ontabchange(0);
				}
			});
			tv_departures.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					HPH_Appconfig.setga(
							HPH_Appconfig.ga_Shipping_Information,
							HPH_Appconfig.ga_action_touch, "Departures");
					ontabchange(1);
				}
			});
			tv_closing.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					HPH_Appconfig.setga(
							HPH_Appconfig.ga_Shipping_Information,
							HPH_Appconfig.ga_action_touch, "Closing");
					ontabchange(2);
				}
			});

			lv_shipping
					.setSwipeListViewListener(new SwipeListViewListener() {

						@Override
						public void onOpened(int position, boolean toRight) {
							Log.v("swipe_check", "onOpened() : " + position
									+ ", toRight = " + toRight);

							Log.v("SwipeListView",
									"onOpened" + String.valueOf(position));
							if (tab_id == 0) {
								HPH_Appconfig
										.setga(HPH_Appconfig.ga_Shipping_Information,
												HPH_Appconfig.ga_action_swipe,
												"Swipe Arrivals item");
							} else if (tab_id == 1) {
								HPH_Appconfig
										.setga(HPH_Appconfig.ga_Shipping_Information,
												HPH_Appconfig.ga_action_swipe,
												"Swipe Departures item");
							} else if (tab_id == 2) {
								HPH_Appconfig
										.setga(HPH_Appconfig.ga_Shipping_Information,
												HPH_Appconfig.ga_action_swipe,
												"Swipe Closing item");
							}

							if (lv_shipping.getAdapter() != null)
								((HPH_ShippingInformationAdapter) lv_shipping
										.getAdapter()).set_select(position);

							// Turns pull-to-refresh back on after onMove turned it off during the
							// horizontal drag.
							swipeLayout.setEnabled(true);
							HPH_WebserviceData data = new HPH_WebserviceData();
							// The row position goes into col and the voyage id into tag, so the
							// request carries both the row and the voyage it was sent for.
							data.col = position;
							data.id = HPH_Appconfig.id_shipping_voyage_follow;
							data.url = HPH_Appconfig.url_shipping_voyage_follow;
							data.tag = ((HPH_ShippingInformationAdapter) lv_shipping
									.getAdapter()).getvoyage_id(position);
							data.request_json = HPH_WebserviceManager
									.getJSONObject_shipping_detail(
											HPH_Appconfig
													.getuserid(getActivity()),
											((HPH_ShippingInformationAdapter) lv_shipping
													.getAdapter())
													.getvoyage_id(position));
							HPH_WebserviceManager.manager()
									.hph_request_other(data);

						}

						@Override
						public void onClosed(int position, boolean fromRight) {
							Log.v("swipe_check", "onClosed() : " + position
									+ ", fromRight = " + fromRight);
						}

						@Override
						public void onListChanged() {
							Log.v("swipe_check", "onListChanged()");
						}

						@Override
						public void onMove(int position, float x) {
							Log.v("swipe_check", "onMove() : " + position
									+ ", x = " + x);
							// Pull-to-refresh is turned off while a row is dragged sideways, so
							// the swipe is not read as a refresh gesture; onOpened and onActionUp
							// turn it back on.
							swipeLayout.setEnabled(false);
						}

						@Override
						public void onStartOpen(int position, int action,
								boolean right) {
							Log.v("swipe_check", "onStartOpen() : " + position
									+ ", action = " + action + ", right = "
									+ right);
						}

						@Override
						public void onStartClose(int position, boolean right) {
							Log.v("swipe_check", "onStartClose() : " + position
									+ ", right = " + right);
						}

						@Override
						public void onClickFrontView(int position) {
							Log.v("swipe_check", "onClickFrontView() : "
									+ position);

							if (tab_id == 0) {
								HPH_Appconfig
										.setga(HPH_Appconfig.ga_Shipping_Information,
												HPH_Appconfig.ga_action_touch,
												"Click Arrivals item");
							} else if (tab_id == 1) {
								HPH_Appconfig
										.setga(HPH_Appconfig.ga_Shipping_Information,
												HPH_Appconfig.ga_action_touch,
												"Click Departures item");
							} else if (tab_id == 2) {
								HPH_Appconfig
										.setga(HPH_Appconfig.ga_Shipping_Information,
												HPH_Appconfig.ga_action_touch,
												"Click Closing item");
							}

							// The voyage id of the tapped row is handed to the detail activity
							// that matches the tab; with tab_id -1 no activity is started.
							Bundle bundle = new Bundle();
							bundle.putString(
									"voyage_id",
									((HPH_ShippingInformationAdapter) lv_shipping
											.getAdapter())
											.getvoyage_id(position));
							if (tab_id == 0) {
								startActivity(new Intent(getActivity(),
										HPH_ShippingInformationArrivalsDetail.class)
										.putExtras(bundle));
							} else if (tab_id == 1) {
								startActivity(new Intent(getActivity(),
										HPH_ShippingInformationDeparturesDetail.class)
										.putExtras(bundle));
							} else if (tab_id == 2) {
								startActivity(new Intent(getActivity(),
										HPH_ShippingInformationClosingDetail.class)
										.putExtras(bundle));
							}

						}

						@Override
						public void onClickBackView(int position) {
							Log.v("swipe_check", "onClickBackView() : "
									+ position);
						}

						@Override
						public void onDismiss(int[] reverseSortedPositions) {
							Log.v("swipe_check", "onDismiss()");
						}

						@Override
						public int onChangeSwipeMode(int position) {
							Log.v("swipe_check", "onChangeSwipeMode() : "
									+ position);
							// Returns -1 for every position.
							return -1;
						}

						@Override
						public void onChoiceChanged(int position,
								boolean selected) {
							Log.v("swipe_check", "onChoiceChanged() : "
									+ position + ", selected = " + selected);
						}

						@Override
						public void onChoiceStarted() {
							Log.v("swipe_check", "onChoiceStarted()");
							Log.v("onChoiceStarted", "onChoiceStarted");
						}

						@Override
						public void onChoiceEnded() {
							Log.v("swipe_check", "onChoiceEnded()");
						}

						@Override
						public void onFirstListItem() {
							Log.v("swipe_check", "onFirstListItem()");
						}

						@Override
						public void onLastListItem() {
							Log.v("swipe_check", "onLastListItem()");
						}

						@Override
						public void onActionUp(int position) {
							Log.v("swipe_check", "onActionUp() : " + position);
							swipeLayout.setEnabled(true);
						}

					});
			lv_shipping.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {

				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					// The pinned header always shows the date of the first visible row. The legend
					// collapses only when the list scrolls down: moving firstVisibleItem from 2 to
					// 3 closes it, while moving from 3 to 2 leaves it as it is.
					if (lv_shipping.getAdapter() != null) {
						tv_date.setText(((HPH_ShippingInformationAdapter) lv_shipping
								.getAdapter()).getdate(firstVisibleItem));
						if (firstVisibleItem > firstitem) {
							if (ll_inport.getVisibility() != View.GONE)
								HPH_Animation.close_view(ll_inport, 500);
						}
						firstitem = firstVisibleItem;
					}
				}
			});
		}
		// Registered again on every call, including calls that reuse v_main, because the setup
		// block above is skipped on those calls.
		HPH_WebserviceManager.manager().setcallback(this.getActivity(), this);
		// The order of this array must match HPH_Appconfig.shipping_item_array, since index i is
		// used to read both. A tab is visible only when its display preference is "1".
		TextView[] show_text = { tv_arrivals, tv_departures, tv_closing, };
		for (int i = 0; i < HPH_Appconfig.shipping_item_array.length; i++) {
			if (HPH_Appconfig.getDisplayPreferences(this.getActivity(),
					HPH_Appconfig.shipping_item_array[i]).equals("1")) {
				show_text[i].setVisibility(View.VISIBLE);
			} else {
				show_text[i].setVisibility(View.GONE);
			}
		}
		// The first enabled tab becomes the initial tab. For example, with arrivals turned off and
		// departures set to "1", tab_id becomes 1; with all three off it becomes -1.
		if (HPH_Appconfig.getDisplayPreferences(this.getActivity(),
				HPH_Appconfig.shipping_item_array[0]).equals("1")) {
			tab_id = 0;
		} else if (HPH_Appconfig.getDisplayPreferences(this.getActivity(),
				HPH_Appconfig.shipping_item_array[1]).equals("1")) {
			tab_id = 1;
		} else if (HPH_Appconfig.getDisplayPreferences(this.getActivity(),
				HPH_Appconfig.shipping_item_array[2]).equals("1")) {
			tab_id = 2;
		} else {
			tab_id = -1;
		}
		// Read after the preferences, so the tab of a pushed voyage (4 departures, 5 closing) is
		// the one loaded.
		check_payload();

		// With tab_id -1, ontabchange does nothing, so the list stays empty and no request is
		// sent.
		ontabchange(tab_id);

		HPH_Appconfig.setContentDescription(tv_arrivals, "tv_arrivals");
		HPH_Appconfig.setContentDescription(tv_departures, "tv_departures");
		HPH_Appconfig.setContentDescription(tv_closing, "tv_closing");
		HPH_Appconfig.setContentDescription(lv_shipping, "lv_shipping");
		HPH_Appconfig.setContentDescription(ll_inport, "legend_in_port");

		return v_main;
	}

	/**
	 * Switches to tab id and loads its list. The pinned header is reset even when the switch is
	 * refused. A click while a request is outstanding is dropped, not queued, so the tab shown and
	 * tab_id stay in step with the list that was last requested.
	 */
	private void ontabchange(int id) {
		if (id != -1) {
			resetPinnedHeader();
			if (tab_change || refreshing)
				return;
			tab_change = true;
			// tab_id has to be set before getlist runs at the end, because getlist picks the URL
			// and request id from it.
			tab_id = id;
			// The selected tab gets the light blue background and the regular font; the other two
			// get the white tab drawable and the light font. Each of the three branches sets all
			// three tabs, so no styling is left over from the previous tab.
			if (id == 0) {
				tv_arrivals.setBackgroundColor(getResources().getColor(
						R.color.hph_light_blue));
				tv_arrivals.setTypeface(Typeface.createFromAsset(getActivity()
						.getAssets(), "fonts/montserrat_regular.otf"));
				tv_departures.setBackground(getResources().getDrawable(
						R.drawable.tab_white_btn));
				tv_departures
						.setTypeface(Typeface.createFromAsset(getActivity()
								.getAssets(), "fonts/montserrat_light.otf"));
				tv_closing.setBackground(getResources().getDrawable(
						R.drawable.tab_white_btn));
				tv_closing.setTypeface(Typeface.createFromAsset(getActivity()
						.getAssets(), "fonts/montserrat_light.otf"));

				// The legend exists only on arrivals. It is shown, opened with animation and given
				// a fresh 3 s close timer.
				ll_inport.setVisibility(View.VISIBLE);
				close_handler.removeCallbacks(close_runnable);
				HPH_Animation.open_view(ll_inport, 500, getContext());
				close_handler.postDelayed(close_runnable, 3000);

			} else if (id == 1) {
				tv_arrivals.setBackground(getResources().getDrawable(
						R.drawable.tab_white_btn));
				tv_arrivals.setTypeface(Typeface.createFromAsset(getActivity()
						.getAssets(), "fonts/montserrat_light.otf"));
				tv_departures.setBackgroundColor(getResources().getColor(
						R.color.hph_light_blue));
				tv_departures
						.setTypeface(Typeface.createFromAsset(getActivity()
								.getAssets(), "fonts/montserrat_regular.otf"));
				tv_closing.setBackground(getResources().getDrawable(
						R.drawable.tab_white_btn));
				tv_closing.setTypeface(Typeface.createFromAsset(getActivity()
						.getAssets(), "fonts/montserrat_light.otf"));

				// Hiding the legend alone is not enough: the pending close runnable is also
				// removed, so it cannot fire later on a tab where the legend is not used.
				ll_inport.setVisibility(View.GONE);
				close_handler.removeCallbacks(close_runnable);

			} else if (id == 2) {
				tv_arrivals.setBackground(getResources().getDrawable(
						R.drawable.tab_white_btn));
				tv_arrivals.setTypeface(Typeface.createFromAsset(getActivity()
						.getAssets(), "fonts/montserrat_light.otf"));
				tv_departures.setBackground(getResources().getDrawable(
						R.drawable.tab_white_btn));
				tv_departures
						.setTypeface(Typeface.createFromAsset(getActivity()
								.getAssets(), "fonts/montserrat_light.otf"));
				tv_closing.setBackgroundColor(getResources().getColor(
						R.color.hph_light_blue));
				tv_closing.setTypeface(Typeface.createFromAsset(getActivity()
						.getAssets(), "fonts/montserrat_regular.otf"));

				ll_inport.setVisibility(View.GONE);
				close_handler.removeCallbacks(close_runnable);

			}
			getlist();
		}
	}

	/**
	 * Clears the date header and hides the title row; the title row is shown again only when a
	 * list reply contains at least one voyage.
	 */
	private void resetPinnedHeader() {
		tv_date.setText("");
		ll_title.setVisibility(View.GONE);
	}

	private void getlist() {
		// Marks a list request as in flight; hph_response clears the flag on any reply, so tab
		// switching is blocked until then.
		refreshing = true;
		if (lv_shipping != null) {
			// Removing the adapter empties the list at once, so rows from the previous tab are not
			// shown or swiped while the new tab loads.
			lv_shipping.setAdapter(null);
		}
		HPH_WebserviceData data = new HPH_WebserviceData();
		if (tab_id == 0) {
			data.url = HPH_Appconfig.url_shipping_arrivals;
			data.id = HPH_Appconfig.id_shipping_arrivals;
		} else if (tab_id == 1) {
			data.url = HPH_Appconfig.url_shipping_departures;
			data.id = HPH_Appconfig.id_shipping_departures;
		} else if (tab_id == 2) {
			data.url = HPH_Appconfig.url_shipping_closing;
			data.id = HPH_Appconfig.id_shipping_closing;
		}
		HPH_WebserviceManager.manager()
				.setcallback(this.getActivity(), this);
		// The request body is the same for all three tabs and carries only the user id; the URL
		// and request id set above decide which list comes back.
		data.request_json = HPH_WebserviceManager
				.getJSONObject_shipping(
						HPH_Appconfig.getuserid(getActivity()));
		HPH_WebserviceManager.manager().hph_request_other(data);
	}

	/**
	 * Sends the port check request at most once while the manager's isLaunchedApp flag is false;
	 * the flag is set before the request, so repeated calls do nothing. The reply opens the port
	 * update dialogs in hph_response.
	 */
	public void DisplayPortUpdateDialogs() {
		if (!HPH_WebserviceManager.manager().isLaunchedApp) {
			HPH_WebserviceManager.manager().isLaunchedApp = true;
			String userId = HPH_Appconfig.getuserid(getActivity());
			HPH_WebserviceData data = new HPH_WebserviceData();
			data.id = HPH_Appconfig.id_port_check;
			data.url = HPH_Appconfig.url_port_check;
			data.request_json = HPH_WebserviceManager
					.getJSONObject_copinoAccess(userId);
			HPH_WebserviceManager.manager().hph_request_other(data);
		}
	}

	@Override
	public void hph_response(HPH_WebserviceData data) {
		// The busy flags and the spinner are reset before the visibility check, so a reply that
		// arrives while the fragment is hidden still unlocks tab switching.
		tab_change = false;
		refreshing = false;
		swipeLayout.setRefreshing(false);
		Log.d("app_version_check",
				"HPH_ShippingInformation : hph_response() : data.id = " + data.id
						+ ", data.success = " + data.success);
		// Replies that arrive while the fragment is not visible are dropped without touching any
		// views, including success replies.
		if (!this.isVisible()) {
			Log.d("app_version_check",
					"HPH_ShippingInformation : hph_response() : return");
			return;
		}
		if (data.success
				&& data.id == HPH_Appconfig.id_notifications_list) {
			Log.v("hph_request2",
					"hph_request" + String.valueOf(data.json.toString()));
			try {
				String str = "";
				Log.d("Shipping", "Get notification list success:" + data.json);
				// Stores the notification list, updates the badge count and the port update
				// notifications from the same reply.
				HPH_Appconfig.set_notifications_list(data.json);
				HPH_Appconfig.set_count(getActivity());
				HPH_Appconfig.setPortUpdatesNotifications(data);

				// The port check is sent only while the stored launch preference is not "1"
				// (missing counts as "0"). Because the manager flag is set to true just before,
				// str always ends as "1", so later notification replies no longer trigger the
				// check.
				if (!HPH_Appconfig.getDisplayPreferences(
						AnalyticsApplication.baseContext,
						HPH_Appconfig.is_launch_app_key, "0").equals("1")) {
					HPH_WebserviceManager.manager().isLaunchedApp = true;
					if (HPH_WebserviceManager.manager().isLaunchedApp) {
						str = "1";
					} else {
						str = "0";
					}
					HPH_Appconfig.setDisplayPreferences(
							AnalyticsApplication.baseContext,
							HPH_Appconfig.is_launch_app_key, str);
					String userId = HPH_Appconfig.getuserid(getActivity());
					HPH_WebserviceData webserviceData = new HPH_WebserviceData();
					webserviceData.id = HPH_Appconfig.id_port_check;
					webserviceData.url = HPH_Appconfig.url_port_check;
					webserviceData.request_json = HPH_WebserviceManager
							.getJSONObject_copinoAccess(userId);
					HPH_WebserviceManager.manager().hph_request_other(
							webserviceData);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (data.success
				&& data.id == HPH_Appconfig.id_shipping_voyage_follow) {
			Log.v("hph_request2",
					"hph_request" + String.valueOf(data.json.toString()));
			try {
				// The follow settings sit in data.notifications.shipping. Each element becomes one
				// HPH_Followdata built from eight string fields taken in constructor order, and a
				// missing key throws and lands in the catch below.
				JSONArray jsonArray = data.json.getJSONObject("data")
						.getJSONObject("notifications")
						.getJSONArray("shipping");

				// The shared list is cleared first, so it holds only the entries from this reply.
				HPH_WebserviceManager.manager().list_shipping.clear();
				for (int i = 0; i < jsonArray.length(); i++) {
					HPH_WebserviceManager.manager().list_shipping.add(new HPH_Followdata((jsonArray
							.getJSONObject(i).getString("description")),
							jsonArray.getJSONObject(i).getString(
									"email_notification"), jsonArray
									.getJSONObject(i).getString(
											"email_notification_email"),
							jsonArray.getJSONObject(i).getString(
									"notification_id"), jsonArray
									.getJSONObject(i).getString(
											"notification_type"),
							jsonArray.getJSONObject(i).getString(
									"push_notification"), jsonArray
									.getJSONObject(i).getString("voyage_id"),
							jsonArray.getJSONObject(i).getString(
									"notification_count")));
				}
				// Redraws the visible rows so they reflect the follow data just loaded.
				lv_shipping.invalidateViews();
			} catch (Exception e) {
				e.printStackTrace();
				// On a parse failure the server's error.message is shown in an alert; if that is
				// also missing, only the stack trace is printed.
				try {
					String message = data.json.getJSONObject("error").getString(
							"message");
					new AlertDialog.Builder(getActivity())
							.setMessage(message)
							.setPositiveButton(R.string.ok,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

										}
									}).show();
				} catch (Exception e2) {
					e2.printStackTrace();
				}

			}
		} else if (data.success
				&& (data.id == HPH_Appconfig.id_shipping_arrivals
						|| data.id == HPH_Appconfig.id_shipping_departures || data.id == HPH_Appconfig.id_shipping_closing)) {
			Log.v("hph_request",
					"hph_request" + String.valueOf(data.json.toString()));
			// An empty err_msg means the reply has neither data.message nor error.message, and
			// only then is the list built. For example, {"data":{"voyages":[…]}} gives "" and an
			// adapter, while {"error":{"message":"…"}} gives an alert.
			String err_msg = "";
			try {
				err_msg = data.json.getJSONObject("data").getString("message");
			} catch (Exception e) {
				e.printStackTrace();
				try {
					err_msg = data.json.getJSONObject("error").getString(
							"message");

				} catch (Exception e2) {
					e2.printStackTrace();
				}

			}
			if (err_msg.equals("")) {
				Log.v(TAG,
						"hph_response() : id_shipping_arrivals | id_shipping_departures | id_shipping_closing");
				boolean f_data = false;
				// Each list id builds the adapter with its own mode value: 1 for arrivals, 2 for
				// departures and 3 for closing. A missing "voyages" array throws JSONException,
				// which leaves the adapter null from getlist and the title row hidden.
				if (data.id == HPH_Appconfig.id_shipping_arrivals) {
					try {
						lv_shipping
								.setAdapter(new HPH_ShippingInformationAdapter(
										getActivity(),
										new HPH_Shippingjsondata(data.json
												.getJSONObject("data")
												.getJSONArray("voyages")), 1));
						// f_data becomes true only for a non-empty voyages array, so an empty list
						// keeps the title row hidden.
						if (data.json.getJSONObject("data").getJSONArray(
								"voyages") != null
								&& data.json.getJSONObject("data")
										.getJSONArray("voyages").length() > 0) {
							f_data = true;
							Log.d("ship_info_data_view", "id_shipping_arrivals");
						} else {
							f_data = false;
						}
					} catch (JSONException e) {
						Log.d("Arrival", "err:" + e);
						e.printStackTrace();
					}
				} else if (data.id == HPH_Appconfig.id_shipping_departures) {
					try {

						lv_shipping
								.setAdapter(new HPH_ShippingInformationAdapter(
										getActivity(),
										new HPH_Shippingjsondata(data.json
												.getJSONObject("data")
												.getJSONArray("voyages")), 2));
						if (data.json.getJSONObject("data").getJSONArray(
								"voyages") != null
								&& data.json.getJSONObject("data")
										.getJSONArray("voyages").length() > 0) {
							f_data = true;
							Log.d("ship_info_data_view",
									"id_shipping_departures");
						} else {
							f_data = false;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (data.id == HPH_Appconfig.id_shipping_closing) {
					try {
						lv_shipping
								.setAdapter(new HPH_ShippingInformationAdapter(
										getActivity(),
										new HPH_Shippingjsondata(data.json
												.getJSONObject("data")
												.getJSONArray("voyages")), 3));
						if (data.json.getJSONObject("data").getJSONArray(
								"voyages") != null
								&& data.json.getJSONObject("data")
										.getJSONArray("voyages").length() > 0) {
							f_data = true;
							Log.d("ship_info_data_view", "id_shipping_closing");
						} else {
							f_data = false;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					f_data = false;
				}
				// Once an adapter exists, the header starts with the date of row 0; onScroll then
				// keeps it in step with the first visible row.
				if (lv_shipping.getAdapter() != null)
					tv_date.setText(((HPH_ShippingInformationAdapter) lv_shipping
							.getAdapter()).getdate(0));
				if (f_data)
					ll_title.setVisibility(View.VISIBLE);
			} else {
				// On a server message the list stays empty, since getlist removed the adapter, and
				// the message is shown in an alert with an OK button that does nothing else.
				lv_shipping.invalidate();
				new AlertDialog.Builder(getActivity())
						.setMessage(err_msg)
						.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {

									}
								}).show();
			}
		} else if (data.success && data.id == HPH_Appconfig.id_port_check) {
			try {
				Log.d("WebServiceManager",
						"JSON response = " + data.json.toString());
				String port_announcement = "";
				String port_operational_status = "";
				// Both contents are read before any dialog is shown, so a reply that lacks either
				// object throws, goes to the catch and shows neither dialog.
				port_announcement = data.json.getJSONObject("data")
						.getJSONObject("port_announcement")
						.getString("content");
				port_operational_status = data.json.getJSONObject("data")
						.getJSONObject("port_operational_status")
						.getString("content");

				// port operational status
				if (!port_operational_status.equals("")) {
					dialog2 = new HPH_Dialog_PortUpdate();
					Bundle b = new Bundle();
					b.putString("title",
							getString(R.string.port_terminal_update_operational_status));
					b.putString("content", port_operational_status);
					dialog2.setArguments(b);
					FragmentManager fm = getActivity().getFragmentManager();
					dialog2.show(fm, "portupdate");

				}

				// port announcement
				if (!port_announcement.equals("")) {
					dialog1 = new HPH_Dialog_PortUpdate();
					Bundle b = new Bundle();
					b.putString("title",
							getString(R.string.port_terminal_update_announcement));
					b.putString("content", port_announcement);
					dialog1.setArguments(b);
					FragmentManager fm = getActivity().getFragmentManager();
					dialog1.show(fm, "portupdate");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (data.success
				&& data.id == HPH_Appconfig.id_port_announcement_follow) {
			Log.d("Shipping",
					"Response port announcement follow = "
							+ data.json.toString());
			try {
				String message = data.json.getJSONObject("data").getString(
						"message");
				// Only the exact message "Follow Success" counts as followed: the button then
				// offers to unfollow and uses the blue drawable. Any other message restores the
				// follow label and the plain drawable. The manager flag stores the result.
				if (message.equals("Follow Success")) {
					dialog1.getFollowButton()
							.setText(
									getString(R.string.port_update_unfollow_terminal_announcement));
					dialog1.getFollowButton().setBackground(
							getResources().getDrawable(
									R.drawable.follow_blue_btn_dnm));
					dialog1.getFollowButton().setTextColor(
							getResources().getColor(
									R.color.reg_text_grey_1_dnm));
					HPH_WebserviceManager.manager().isFollowAnnouncement = true;
				} else {
					dialog1.getFollowButton().setText(
							getString(R.string.port_update_follow_terminal_announcement));
					dialog1.getFollowButton().setBackground(
							getResources().getDrawable(
									R.drawable.follow_btn_dnm));
					dialog1.getFollowButton().setTextColor(
							getResources().getColor(
									R.color.reg_text_grey_1_dnm));
					HPH_WebserviceManager.manager().isFollowAnnouncement = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (data.success
				&& data.id == HPH_Appconfig.id_port_operationalstatus_follow) {
			Log.d("Shipping",
					"Response port operational status follow = "
							+ data.json.toString());
			try {
				String message = data.json.getJSONObject("data").getString(
						"message");
				// Same rule as the announcement reply above, applied to the operational status
				// dialog and its manager flag.
				if (message.equals("Follow Success")) {
					dialog2.getFollowButton()
							.setText(
									getString(R.string.port_update_unfollow_terminal_operational_status));
					dialog2.getFollowButton().setBackground(
							getResources().getDrawable(
									R.drawable.follow_blue_btn_dnm));
					dialog2.getFollowButton().setTextColor(
							getResources().getColor(
									R.color.reg_text_grey_1_dnm));
					HPH_WebserviceManager.manager().isFollowOperationalStatus = true;
				} else {
					dialog2.getFollowButton()
							.setText(
									getString(R.string.port_update_follow_terminal_operational_status));
					dialog2.getFollowButton().setBackground(
							getResources().getDrawable(
									R.drawable.follow_btn_dnm));
					dialog2.getFollowButton().setTextColor(
							getResources().getColor(
									R.color.reg_text_grey_1_dnm));
					HPH_WebserviceManager.manager().isFollowOperationalStatus = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// Any failed reply, and any successful reply whose id none of the branches above
			// handles, shows the network error alert.
			HPH_Appconfig.showNetErrAlert(getContext());
		}
	}

	/**
	 * Reads a push payload from the activity intent and opens the matching detail screen after a
	 * delay. While a push recommendation check is running it returns before reading or clearing
	 * the intent, so the payload stays there for a later call.
	 */
	private void check_payload() {

		if (HPH_Appconfig.isPushRecommendChecking) {
			Log.d("push_test",
					"HPH_ShippingInformation : check_payload() : return");
			Log.d("app_version_check",
					"HPH_ShippingInformation : check_payload() : return");
			return;
		}

		// The extras are taken and the intent is replaced by an empty one straight away, so a
		// later onResume or onCreateView finds no extras and does not open the same detail twice.
		Bundle extras = getActivity().getIntent().getExtras();
		getActivity().setIntent(new Intent());
		Log.d("duplicate_detail", "check_payload()");
		Log.d("push_test", "HPH_ShippingInformation : check_payload()");
		Log.d("app_version_check",
				"HPH_ShippingInformation : check_payload()");
		if (extras != null) {
			Bundle bundle = new Bundle();
			// The push field "controller_id" is passed to the detail screen as its "voyage_id".
			bundle.putString("voyage_id",
					extras.getString("controller_id"));
			Log.d("duplicate_detail", "check_payload() : voyage_id = "
					+ extras.getString("controller_id"));
			// A missing or non-numeric "controller" is treated as 0. 3 opens arrivals detail, 4
			// opens departures and 5 opens closing; any other value is ignored.
			int controller = HPH_Appconfig.toInt(extras.getString("controller"));
			Log.d("duplicate_detail",
					"check_payload() : controller = "
							+ controller);
			switch (controller) {
				case 3: {
					// The detail screen opens after HPH_Appconfig.payload_delay. The isAdded check
					// skips the start if the fragment was detached in the meantime, since a
					// detached fragment cannot start an activity.
					new Handler().postDelayed(new Runnable() {
						Bundle bundle;

						public void run() {
							if (!HPH_ShippingInformation.this.isAdded())
								return;
							HPH_ShippingInformation.this
									.startActivity(new Intent(
											HPH_ShippingInformation.this
													.getActivity(),
											HPH_ShippingInformationArrivalsDetail.class)
											.putExtras(this.bundle));
						}

						// Stores the bundle in the runnable and returns the runnable itself, so
						// creating it and binding its bundle fit into the single postDelayed call.
						public Runnable setinstance(Bundle bundle) {
							this.bundle = bundle;
							return this;
						}

					}.setinstance(bundle), HPH_Appconfig.payload_delay);

					break;
				}
				case 4: {
					// Switching to the departures tab happens only through tab_id here; the tab
					// styling and the list load follow when ontabchange reads tab_id.
					this.tab_id = 1;
					new Handler().postDelayed(new Runnable() {
						Bundle bundle;

						public void run() {
							if (!HPH_ShippingInformation.this.isAdded())
								return;
							HPH_ShippingInformation.this
									.startActivity(new Intent(
											HPH_ShippingInformation.this
													.getActivity(),
											HPH_ShippingInformationDeparturesDetail.class)
											.putExtras(this.bundle));
						}

						public Runnable setinstance(Bundle bundle) {
							this.bundle = bundle;
							return this;
						}

					}.setinstance(bundle), HPH_Appconfig.payload_delay);

					break;
				}
				case 5: {
					// Same as the departures case, with tab_id 2 so the closing tab is the one
					// loaded.
					this.tab_id = 2;
					new Handler().postDelayed(new Runnable() {
						Bundle bundle;

						public void run() {
							if (!HPH_ShippingInformation.this.isAdded())
								return;
							HPH_ShippingInformation.this
									.startActivity(new Intent(
											HPH_ShippingInformation.this
													.getActivity(),
											HPH_ShippingInformationClosingDetail.class)
											.putExtras(this.bundle));
						}

						public Runnable setinstance(Bundle bundle) {
							this.bundle = bundle;
							return this;
						}

					}.setinstance(bundle), HPH_Appconfig.payload_delay);
					break;
				}
			}
		}
	}

}
