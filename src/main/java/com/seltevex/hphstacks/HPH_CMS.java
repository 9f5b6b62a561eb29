/*
 * Fragment that fetches a slip from a web service, turns the JSON reply into a flat list of
 * GateInSlipListData rows and shows it in a ListView through HPH_CMSAdapter, with slide-down alert
 * banners above the list. onCreateView inflates the view once, and initView sends the first list
 * request; onResume registers the fragment again as the web-service callback, saves the current
 * rows in listDataList_old and requests again. hph_response rebuilds listDataList and
 * noOfContainer, then either installs a fresh adapter and expands the next container, or, when the
 * screen was opened from a push, hands over to handleRtgcNoti, which compares old and new rows to
 * animate a job completion. When isRtgc is set, the scanning helpers derive scroll positions and
 * alert permissions from each row's job-complete and mode strings, and delayed work goes through
 * one Handler that removeDemo clears.
 */
package com.seltevex.hphstacks;

import android.animation.Animator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTabHost;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.seltevex.hphstacks.adapter.HPH_CMSAdapter;
import com.seltevex.hphstacks.http.cms.Cms;
import com.seltevex.hphstacks.http.cms.Data;
import com.seltevex.hphstacks.http.cms.Dc;
import com.seltevex.hphstacks.http.cms.GateInSlip;
import com.seltevex.hphstacks.http.cms.GateInSlipListData;
import com.seltevex.hphstacks.http.cms.Pc;
import com.seltevex.hphstacks.manager.HPH_Animation;
import com.seltevex.hphstacks.manager.HPH_Appconfig;
import com.seltevex.hphstacks.manager.HPH_WebserviceInterface;
import com.seltevex.hphstacks.manager.HPH_WebserviceManager;
import com.seltevex.hphstacks.model.HPH_Fragment;
import com.seltevex.hphstacks.model.HPH_WebserviceData;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements HPH_WebserviceInterface so that every reply requested through HPH_WebserviceManager
 * arrives in hph_response. It registers itself in both onCreateView and onResume, so after
 * returning to this screen the replies come back here.
 */
public class HPH_CMS extends HPH_Fragment implements HPH_WebserviceInterface, View.OnClickListener{
	protected static final String TAG = "HPH_CMS";
	/**
	 * Used both as the smooth-scroll duration and as the delay before an item expands in
	 * moveToListPosAndExpand, so the expansion starts once the scroll should be over. It is static
	 * and public, so a change affects every instance.
	 */
	public static int scrollDuration = 400;
	/**
	 * Inflated only once and reused by later onCreateView calls, which is why it has to be
	 * detached from any old parent before it is returned again.
	 */
	protected View v_main = null;
	protected Activity activity = null;
    AlertDialog alertDialog;
	protected FragmentTabHost mTabHost;
	protected ListView cmsListView;
	private int listBgColor;
	protected SwipeRefreshLayout swipeLayout;
	private boolean isDayMode = true;
	/**
	 * Shared queue for the delayed runnables (expand, alerts, auto mode, auto complete);
	 * removeDemo drops everything queued here in one call.
	 */
	private Handler handler = new Handler();
	private Runnable showTopAlertRunnable, closeTopAlertRunnable, expandFirstItemRunnable, autoJobCompleteRunnable;
	private Runnable setRtgcAutoModeRunnable, autoJobCompleteFromPushRunnable;
	/**
	 * Set in initView from HPH_Appconfig.isGateInSlipWithRtgc and never changed afterwards. It
	 * selects the row types built in hph_response and turns most of the scanning helpers into
	 * no-ops when false.
	 */
	private boolean isRtgc = false;
	protected boolean onCreateViewCalled = false;
	/**
	 * True from the moment a push-driven list reply arrives until
	 * updateListAfterAutoCompleteJobAnim applies the deferred update. While it is set,
	 * closeTopAlertIfAllJobComplete does nothing.
	 */
	private boolean isPushAnim = false;
	/**
	 * Stays -1 until a list reply is parsed, then holds the number of Dc plus Pc rows. Completed
	 * counts are compared against it, and while it is -1 no count can match and
	 * expandNextContainer never expands.
	 */
	private int noOfContainer = -1;
	/**
	 * isOnCreateCallWs makes the list reset run once, in whichever of initView or onResume sees it
	 * first. isOnCreat_GetCmsListCalled stops onResume from sending a second request right after
	 * initView already sent one.
	 */
	boolean isOnCreateGetList = false, isOnRefreshGetList = false, isOnCreateCallWs = false, isOnCreat_GetCmsListCalled = false;
	/**
	 * Alternates between 1 and 2 across qualifying rows in getLongTractorSortNum. It is a field,
	 * so Dc rows continue from the value left by the previous pass; it is reset to 1 only at the
	 * first Pc row of a pass.
	 */
	int shownTime = 1;
	private boolean topAlertIsShown = false;
	/**
	 * listDataList_old is the snapshot taken in onResume before a new request, so handleRtgcNoti
	 * can tell which job became complete between the two replies.
	 */
	private ArrayList<GateInSlipListData> listDataList, listDataList_old;
	protected RelativeLayout noScopeLayout;
	private RelativeLayout rl_automated_alert, rl_manual_alert, rl_remote_manual_alert, rl_list;
	private TextView alert_msg, alert_msg_manual, alert_msg_remote_manual;
	private Animator topAlertAnimation, closeAlertAnimation, manualAlertAnimation, closeManualAlertAnimation;
	private Animator remoteManualAlertAnimation, closeRemoteManualAlertAnimation;
	protected TextView title;
	boolean isTopAlertAnimating = false;
	private boolean manualAlertIsShown = false;
	private boolean remoteManualAlertIsShown = false;
	/**
	 * One entry per list row: -1 for a row that does not qualify, otherwise 1 or 2 in alternating
	 * order. It is rebuilt by getLongTractorSortNum after every list update.
	 */
	private int[] longTractorSortNum;

	/**
	 * Handed to HPH_Appconfig.smoothScrollToPositionFromTop. autoJobCompleteFromPush uses it so
	 * that the completion animation starts only after the list has scrolled to the row.
	 */
	public interface ScrollTopCallback {
		void scrollTopEnd() ;
	}
	public void handleRtgcNoti() {
		handleRtgcNoti(false);
	}

	/**
	 * Runs only with isRtgc set, reading the notification intent stored by HPH_Home. It scans the
	 * old rows for the last current job and the last completed index, and the new rows for the
	 * last completed and last current entries. A completion further down than before starts the
	 * push animation and defers the list update; otherwise it scrolls to the current job. Any
	 * exception, for example a null intent or a non-numeric controller extra, is caught; the list
	 * is then still updated and the next container expanded.
	 */
	public void handleRtgcNoti(boolean resetList) {
		if (!isRtgc) return;

		boolean isMovedToJob = false;
		boolean updateList = true;

		try {
			Log.d("push_test", TAG + " : handleRtgcNoti()");
			Intent intent = ((HPH_Home) getActivity()).getIntentFromNoti();
			Log.d(TAG, "push_test : handleRtgcNoti() : intent = " + intent);

			Bundle b = intent.getExtras();

			if (b != null) {

				Log.d(TAG, "push_test : handleRtgcNoti() : b != null");
				String container = "";

				// A missing or empty controller extra leaves controller at -1; a non-numeric value
				// makes parseInt throw into the catch below.
				String type = b.containsKey("controller") ? b.getString("controller") : "";
				int controller = -1;
				if (type != null && !type.isEmpty()) {
					controller = Integer.parseInt(b.getString("controller"));
				}
				// For a controller value of 8, a fresh adapter is built from the saved old rows,
				// or the new rows if none were saved, before the comparison below runs.
				if (controller == 8) {
					Log.d(TAG, "push_test : handleRtgcNoti() : refresh list with initial expand array : listDataList_old = " + listDataList_old);

					if (listDataList_old != null) {
						resetListWithExpandContainer(listDataList_old);
					} else {
						resetListWithExpandContainer(listDataList);
					}
				}

				// Scan of the previous rows: later rows overwrite earlier ones, so the values kept
				// are the last current job and the highest completed index.
				String container_old_current = "";
				int i_previous_completed = -1;
				Pc pc_old_current = null;
				Dc dc_old_current= null;

				if (listDataList_old != null) {
					for (int i=0; i < listDataList_old.size(); i++) {

						GateInSlipListData new_data = listDataList_old.get(i);

						// rtgc dc
						if (new_data.getType() == HPH_Appconfig.type_rtgc_dc ||
								new_data.getType() == HPH_Appconfig.type_dc) {

							Dc dc = new_data.getDc();

							if (dc == null) continue;

							container = dc.getContainerId();
							String job_complete = dc.getRtgcJobComplete();

							if (HPH_CMSAdapter.isRtgcCurrentJob(job_complete))  {
								container_old_current = container;
								dc_old_current = dc;
							}
							if (HPH_CMSAdapter.isRtgcJobCompleted(job_complete)) {
								i_previous_completed = i;
							}
						}
						// rtgc pc
						else if (new_data.getType() == HPH_Appconfig.type_rtgc_pc ||
								new_data.getType() == HPH_Appconfig.type_pc) {

							Pc pc = new_data.getPc();

							if (pc == null) continue;

							container = pc.getContainerId();
							String job_complete = pc.getRtgcJobComplete();

							if (HPH_CMSAdapter.isRtgcCurrentJob(job_complete)) {
								container_old_current = container;
								pc_old_current = pc;
							}
							if (HPH_CMSAdapter.isRtgcJobCompleted(job_complete)) {
								i_previous_completed = i;
							}
						}
					}
				}

				// Scan of the new rows with the same rules, also keeping the completed entry
				// itself so the adapter can animate it.
				String container_new_current = "";
				int i_current_completed = -1;
				int i_current = -1;
				Pc pc_new_complete = null;
				Dc dc_new_complete = null;

				if (listDataList != null) {
					for (int i=0; i < listDataList.size(); i++) {

						GateInSlipListData new_data = listDataList.get(i);

						// rtgc dc
						if (new_data.getType() == HPH_Appconfig.type_rtgc_dc ||
								new_data.getType() == HPH_Appconfig.type_dc) {

							Dc dc = new_data.getDc();

							if (dc == null) continue;

							container = dc.getContainerId();
							String job_complete = dc.getRtgcJobComplete();

							if (dc_old_current != null) {
								String container_old = dc_old_current.getContainerId();
								String job_complete_old = dc_old_current.getRtgcJobComplete();

								if (container_old != null &&
										!container_old.isEmpty() &&
										container != null &&
										!container.isEmpty() &&
										container_old.equals(container) &&
										!HPH_CMSAdapter.isRtgcJobCompleted(job_complete_old)) {
									HPH_CMSAdapter.isRtgcJobCompleted(job_complete);
								}
							}

							if (HPH_CMSAdapter.isRtgcJobCompleted(job_complete)) {
								i_current_completed = i;
								dc_new_complete = dc;
							}

							if (HPH_CMSAdapter.isRtgcCurrentJob(job_complete)) {
								i_current = i;
								container_new_current = container;
							}
						}
						// rtgc pc
						else if (new_data.getType() == HPH_Appconfig.type_rtgc_pc ||
								new_data.getType() == HPH_Appconfig.type_pc) {

							Pc pc = new_data.getPc();

							if (pc == null) continue;

							container = pc.getContainerId();
							String job_complete = pc.getRtgcJobComplete();

							if (pc_old_current != null) {
								String container_old = pc_old_current.getContainerId();
								String job_complete_old = pc_old_current.getRtgcJobComplete();

								if (container_old != null &&
										!container_old.isEmpty() &&
										container != null &&
										!container.isEmpty() &&
										container_old.equals(container) &&
										!HPH_CMSAdapter.isRtgcJobCompleted(job_complete_old)) {
									HPH_CMSAdapter.isRtgcJobCompleted(job_complete);
								}
							}

							if (HPH_CMSAdapter.isRtgcJobCompleted(job_complete)) {
								i_current_completed = i;
								pc_new_complete = pc;
							}
							if (HPH_CMSAdapter.isRtgcCurrentJob(job_complete)) {
								i_current = i;
								container_new_current = container;
							}
						}
					}
				}
				Log.d(TAG, "push_test : handleRtgcNoti() : container_old_current = " + container_old_current);
				Log.d(TAG, "push_test : handleRtgcNoti() : container_new_current = " + container_new_current);
				Log.d(TAG, "push_test : handleRtgcNoti() : i_previous_completed = " + i_previous_completed);
				Log.d(TAG, "push_test : handleRtgcNoti() : i_current_completed = " + i_current_completed);

				// Example: old rows completed up to index 1 and new rows up to index 2 gives 2 >
				// 1, so the row at 2 is animated with 3 as the next position. Equal indices, or no
				// completion in the new rows (-1), fall through to scrolling to the current job
				// instead.
				if (i_current_completed != -1 && i_current_completed > i_previous_completed) {

					Log.d(TAG, "push_test : handleRtgcNoti() : auto complete animation");
					updateList = false;
					isMovedToJob = true;
					autoJobCompleteFromPush(i_current_completed, dc_new_complete, pc_new_complete, i_current_completed + 1);
				} else {

					if (i_current != -1) {
						Log.d(TAG, "push_test : handleRtgcNoti() : go to (last) current job of latest list");
						isMovedToJob = true;
						moveToListPosAndExpand(i_current);
					}
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, "push_test : handleRtgcNoti() : Exception = " + e.getMessage());
		}

		// The stored notification intent is reset even when parsing threw, so the same extras are
		// not handled again by a later call.
		if (getActivity() != null) {
			((HPH_Home) getActivity()).resetIntentFromNoti();
		}

		// Skipped when a push animation was started; in that case the update waits for
		// updateListAfterAutoCompleteJobAnim, and isPushAnim stays true until then.
		if (updateList) {
			isPushAnim = false;

			Log.d(TAG, "push_test : handleRtgcNoti() : updateList()");
			updateList();

			if (!isMovedToJob) {
				Log.d(TAG, "push_test : handleRtgcNoti() : expandNextContainer()");
				expandNextContainer();
			}
		}
	}

    /**
     * In RTGC mode container rows come first in the list, so a position below noOfContainer is a
     * container row. Example: 3 containers with the last one complete gives position 3, which is
     * not below 3, so nothing expands.
     */
    public void expandNextContainer() {

    	if (!isRtgc) return;

    	int pos = getNextContainer();
		Log.d(TAG, "push_test : expandNextContainer() : position = " + pos);
		Log.d(TAG, "push_test : expandNextContainer() : noOfContainer = " + noOfContainer);
		if (pos < noOfContainer) {
			Log.d(TAG, "push_test : expandNextContainer() : can expand");
			moveToListPosAndExpand(pos);
		}
    }

    /**
     * Checks only the two RTGC row types; the last completed row wins because the loop keeps
     * overwriting position.
     */
    public int getNextContainer() {
    	int position = -1;

		try {
			if (listDataList != null) {
				for (int i=0; i < listDataList.size(); i++) {

					GateInSlipListData new_data = listDataList.get(i);
					int new_data_type = new_data.getType();

					if (new_data_type == HPH_Appconfig.type_rtgc_dc) {

						Dc dc = new_data.getDc();

						if (dc != null) {
							String job_complete = dc.getRtgcJobComplete();

							if (HPH_CMSAdapter.isRtgcJobCompleted(job_complete)) {

								position = i;
							}
						}
					}
					if (new_data_type == HPH_Appconfig.type_rtgc_pc) {

						Pc pc = new_data.getPc();

						if (pc != null) {
							String job_complete = pc.getRtgcJobComplete();

							if (HPH_CMSAdapter.isRtgcJobCompleted(job_complete)) {

								position = i;
							}
						}
					}

				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, "push_test : getNextContainer() : Exception = " + e.getMessage());
		}

		// next after the last completed job, or the first item if none is completed
		if (position != -1) {
			position += 1;
		} else {
			position = 0;
		}
		return position;
	}

    /**
     * Returns false whenever isRtgc is off. Otherwise closing is allowed when any Dc or Pc row
     * reports automated mode, or when the automated banner is still visible.
     */
    public boolean allowCloseTopAlert() {
    	if (!isRtgc) {
			Log.d(TAG, "push_test : allowCloseTopAlert() : not RTGC");
    		return false;
		}
		
		boolean isAutomatedMode = false;

		try {

			if (listDataList != null) {
				for (int i=0; i < listDataList.size(); i++) {

					GateInSlipListData new_data = listDataList.get(i);
					int new_data_type = new_data.getType();

					if (new_data_type == HPH_Appconfig.type_rtgc_dc ||
							new_data_type == HPH_Appconfig.type_dc) {

						Dc dc = new_data.getDc();

						if (dc != null) {
							String job_complete = dc.getRtgcJobComplete();
							String mode = dc.getRtgcMode();


							if (HPH_CMSAdapter.isRtgcAutomatedMode(mode)) {
								isAutomatedMode = true;
							}
						}
					}
					if (new_data_type == HPH_Appconfig.type_rtgc_pc ||
							new_data_type == HPH_Appconfig.type_pc) {

						Pc pc = new_data.getPc();

						if (pc != null) {
							String job_complete = pc.getRtgcJobComplete();
							String mode = pc.getRtgcMode();

							if (HPH_CMSAdapter.isRtgcAutomatedMode(mode)) {
								isAutomatedMode = true;
							}
						}
					}

				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, "push_test : allowCloseTopAlert() : Exception = " + e.getMessage());
		}

		if (isAutomatedMode) {
			return true;
		}

		if (rl_automated_alert != null &&
				rl_automated_alert.getVisibility() == View.VISIBLE) {

			Log.d(TAG, "push_test : allowCloseTopAlert() : warning is visible, need to close");
			return true;
		}

		return false;
	}

	/**
	 * Counts completed rows of both the RTGC and plain types and closes the banner only when the
	 * count equals noOfContainer. With no containers and no completions, 0 equals 0 and closing is
	 * attempted; while noOfContainer is still -1 it is never attempted.
	 */
	public void closeTopAlertIfAllJobComplete() {
		if (!isRtgc) return;

		if (isPushAnim) {
			Log.d(TAG, "push_test : closeTopAlertIfAllJobComplete() : isPushAnim = " + isPushAnim + " --> return");
			return;
		}

		int numOfJobCompleted = 0;

		try {
			Log.d(TAG, "push_test : closeTopAlertIfAllJobComplete()");

			if (listDataList != null) {
				for (int i=0; i < listDataList.size(); i++) {

					GateInSlipListData new_data = listDataList.get(i);
					int new_data_type = new_data.getType();

					if (new_data_type == HPH_Appconfig.type_rtgc_dc ||
							new_data_type == HPH_Appconfig.type_dc) {

						Dc dc = new_data.getDc();

						if (dc != null) {
							String job_complete = dc.getRtgcJobComplete();

							if (HPH_CMSAdapter.isRtgcJobCompleted(job_complete)) {

								numOfJobCompleted += 1;
							}
						}
					}
					if (new_data_type == HPH_Appconfig.type_rtgc_pc ||
							new_data_type == HPH_Appconfig.type_pc) {

						Pc pc = new_data.getPc();

						if (pc != null) {
							String job_complete = pc.getRtgcJobComplete();

							if (HPH_CMSAdapter.isRtgcJobCompleted(job_complete)) {

								numOfJobCompleted += 1;
							}
						}
					}

				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, "push_test : closeTopAlertIfAllJobComplete() : Exception = " + e.getMessage());
		}

		Log.d(TAG, "push_test : closeTopAlertIfAllJobComplete() : totalCompleted = " + numOfJobCompleted);
		Log.d(TAG, "push_test : closeTopAlertIfAllJobComplete() : noOfContainer = " + noOfContainer);

		// closeTopAlert still checks allowCloseTopAlert and the shown and animating flags, so a
		// match here does not guarantee the banner closes.
		if (numOfJobCompleted == noOfContainer) {
			Log.d(TAG, "push_test : closeTopAlertIfAllJobComplete() : closeTopAlert");
			closeTopAlert();
		}
    }

	/**
	 * Always allows closing when isRtgc is off. Otherwise closing is blocked while any row is the
	 * current job or any unfinished row is in manual mode.
	 */
	public boolean allowCloseManualAlert() {
		if (!isRtgc) return true;

		boolean isCurJobExisted = false;
		boolean isRtgcManualMode = false;

		try {
			Log.d(TAG, "push_test : allowCloseManualAlert()");

			if (listDataList != null) {
				for (int i=0; i < listDataList.size(); i++) {

					GateInSlipListData new_data = listDataList.get(i);
					int new_data_type = new_data.getType();

					if (new_data_type == HPH_Appconfig.type_rtgc_dc ||
							new_data_type == HPH_Appconfig.type_dc) {

						Dc dc = new_data.getDc();

						if (dc != null) {
							String job_complete = dc.getRtgcJobComplete();
							String mode = dc.getRtgcMode();

							if (HPH_CMSAdapter.isRtgcCurrentJob(job_complete)) {

								isCurJobExisted = true;
							}
							if (!HPH_CMSAdapter.isRtgcJobCompleted(job_complete) && HPH_CMSAdapter.isRtgcManualMode(mode)) {

								isRtgcManualMode = true;
							}
						}
					}
					if (new_data_type == HPH_Appconfig.type_rtgc_pc ||
							new_data_type == HPH_Appconfig.type_pc) {

						Pc pc = new_data.getPc();

						if (pc != null) {
							String job_complete = pc.getRtgcJobComplete();
							String mode = pc.getRtgcMode();

							if (HPH_CMSAdapter.isRtgcCurrentJob(job_complete)) {

								isCurJobExisted = true;
							}
							if (!HPH_CMSAdapter.isRtgcJobCompleted(job_complete) && HPH_CMSAdapter.isRtgcManualMode(mode)) {

								isRtgcManualMode = true;
							}
						}
					}
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, "push_test : allowCloseManualAlert() : Exception = " + e.getMessage());
		}

		Log.d(TAG, "push_test : allowCloseManualAlert() : isCurJobExisted = " + isCurJobExisted);
		Log.d(TAG, "push_test : allowCloseManualAlert() : isRtgcManualMode = " + isRtgcManualMode);

		if (!isCurJobExisted && !isRtgcManualMode) {
			Log.d(TAG, "push_test : allowCloseManualAlert() : true");
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Same rules as allowCloseManualAlert, but with remote manual mode in place of manual mode.
	 */
	public boolean allowCloseRemoteManualAlert() {
		if (!isRtgc) return true;

		boolean isCurJobExisted = false;
		boolean isRtgcRemoteManualMode = false;

		try {
			Log.d(TAG, "push_test : allowCloseRemoteManualAlert()");

			if (listDataList != null) {
				for (int i=0; i < listDataList.size(); i++) {

					GateInSlipListData new_data = listDataList.get(i);
					int new_data_type = new_data.getType();

					if (new_data_type == HPH_Appconfig.type_rtgc_dc ||
							new_data_type == HPH_Appconfig.type_dc) {

						Dc dc = new_data.getDc();

						if (dc != null) {
							String job_complete = dc.getRtgcJobComplete();
							String mode = dc.getRtgcMode();

							if (HPH_CMSAdapter.isRtgcCurrentJob(job_complete)) {

								isCurJobExisted = true;
							}
							if (!HPH_CMSAdapter.isRtgcJobCompleted(job_complete) && HPH_CMSAdapter.isRtgcRemoteManualMode(mode)) {

								isRtgcRemoteManualMode = true;
							}
						}
					}
					if (new_data_type == HPH_Appconfig.type_rtgc_pc ||
							new_data_type == HPH_Appconfig.type_pc) {

						Pc pc = new_data.getPc();

						if (pc != null) {
							String job_complete = pc.getRtgcJobComplete();
							String mode = pc.getRtgcMode();

							if (HPH_CMSAdapter.isRtgcCurrentJob(job_complete)) {

								isCurJobExisted = true;
							}
							if (!HPH_CMSAdapter.isRtgcJobCompleted(job_complete) && HPH_CMSAdapter.isRtgcRemoteManualMode(mode)) {

								isRtgcRemoteManualMode = true;
							}
						}
					}
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, "push_test : allowCloseRemoteManualAlert() : Exception = " + e.getMessage());
		}

		Log.d(TAG, "push_test : allowCloseRemoteManualAlert() : isCurJobExisted = " + isCurJobExisted);
		Log.d(TAG, "push_test : allowCloseRemoteManualAlert() : isRtgcRemoteManualMode = " + isRtgcRemoteManualMode);

		if (!isCurJobExisted && !isRtgcRemoteManualMode) {
			Log.d(TAG, "push_test : allowCloseRemoteManualAlert() : true");
			return true;
		} else {
			return false;
		}
	}

    /**
     * The first RTGC row that is the current job wins and is returned at once. Without one, the
     * result is the index after the last completed row, or 0. Example: rows 0 and 1 completed and
     * no current job gives 2.
     */
    public int getPostionToShowTractor() {
    	int tractorPos = 0;

		try {
			if (listDataList != null) {
				for (int i=0; i < listDataList.size(); i++) {

					GateInSlipListData new_data = listDataList.get(i);
					int new_data_type = new_data.getType();

					if (new_data_type == HPH_Appconfig.type_rtgc_dc) {

						Dc dc = new_data.getDc();

						if (dc != null) {
							String job_complete = dc.getRtgcJobComplete();

							if (HPH_CMSAdapter.isRtgcCurrentJob(job_complete)) {

								tractorPos = i;
								return tractorPos;
							}
						}
					}
					if (new_data_type == HPH_Appconfig.type_rtgc_pc) {

						Pc pc = new_data.getPc();

						if (pc != null) {
							String job_complete = pc.getRtgcJobComplete();

							if (HPH_CMSAdapter.isRtgcCurrentJob(job_complete)) {

								tractorPos = i;
								return tractorPos;
							}
						}
					}

				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, "getPostionToShowTractor() : Exception = " + e.getMessage());
		}

		// Second pass, reached only when no current job was found above.
		try {
			if (listDataList != null) {
				for (int i=0; i < listDataList.size(); i++) {

					GateInSlipListData new_data = listDataList.get(i);
					int new_data_type = new_data.getType();

					if (new_data_type == HPH_Appconfig.type_rtgc_dc) {

						Dc dc = new_data.getDc();

						if (dc != null) {
							String job_complete = dc.getRtgcJobComplete();

							if (HPH_CMSAdapter.isRtgcJobCompleted(job_complete)) {

								tractorPos = i + 1;
							}
						}
					}
					if (new_data_type == HPH_Appconfig.type_rtgc_pc) {

						Pc pc = new_data.getPc();

						if (pc != null) {
							String job_complete = pc.getRtgcJobComplete();

							if (HPH_CMSAdapter.isRtgcJobCompleted(job_complete)) {

								tractorPos = i + 1;
							}
						}
					}

				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, "getPostionToShowTractor() : Exception = " + e.getMessage());
		}

    	return tractorPos;
    }

    /**
     * True only when pos refers to an RTGC row whose job is complete; other row types and
     * out-of-range positions give false.
     */
    public boolean isJobCompletedByPos(int pos) {
		try {
			if (listDataList != null) {
				for (int i=0; i < listDataList.size(); i++) {

					GateInSlipListData new_data = listDataList.get(i);
					int new_data_type = new_data.getType();

					if (new_data_type == HPH_Appconfig.type_rtgc_dc) {

						Dc dc = new_data.getDc();

						if (dc != null) {
							String job_complete = dc.getRtgcJobComplete();

							if (HPH_CMSAdapter.isRtgcJobCompleted(job_complete) && pos == i) return true;
						}
					}
					if (new_data_type == HPH_Appconfig.type_rtgc_pc) {

						Pc pc = new_data.getPc();

						if (pc != null) {
							String job_complete = pc.getRtgcJobComplete();

							if (HPH_CMSAdapter.isRtgcJobCompleted(job_complete) && pos == i) return true;
						}
					}

				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, "push_test : isItemCompletedByPos() : Exception = " + e.getMessage());
		}

    	return false;
	}

    /**
     * j always equals i, so entries line up with list rows. A Dc or Pc row qualifies when its size
     * parses to 40 or more, or when it has a non-empty tractor position. Example: Dc sizes 40, 20,
     * 45 starting from shownTime 1 give 1, -1, 2. A null size counts as -1. A non-numeric size
     * throws, and the entries from that row on stay 0.
     */
    public void getLongTractorSortNum() {
    	if (!isRtgc) return;

		try {
			if (listDataList != null) {
				longTractorSortNum = new int[listDataList.size()];

				boolean isInit = false;
				boolean isLongTractor = false;
				int j = 0;
				int size = 0;
                int value = 0;

				for (int i=0; i < listDataList.size(); i++) {
					isLongTractor = false;

					GateInSlipListData new_data = listDataList.get(i);
					int new_data_type = new_data.getType();

					if (new_data_type == HPH_Appconfig.type_rtgc_dc) {

						Dc dc = new_data.getDc();

						if (dc != null) {
							String s_size = dc.getContainerSize() != null ? dc.getContainerSize() : "-1";
							size = Integer.parseInt(s_size);

							String receiver = dc.getContainerOnTractorPosition() != null ? dc.getContainerOnTractorPosition() : "";

                            // Qualifying rows take the current shownTime, and shownTime then flips
                            // 1 to 2 or 2 to 1 for the next qualifying row.
                            if (size >= 40 || !receiver.isEmpty()) {
                                longTractorSortNum[j] = shownTime;
                                value = shownTime;
                                value += 1;
                                if (value > 2) {
                                    value = 1;
                                }
                                shownTime = value;
                                isLongTractor = true;
                            }
						}
					}
					else if (new_data_type == HPH_Appconfig.type_rtgc_pc) {
						// Pc rows restart the alternation at 1 once per pass, so their numbering
						// does not depend on the Dc rows before them.
						if (!isInit) {
							shownTime = 1;
                            isInit = true;
						}

						Pc pc = new_data.getPc();

						if (pc != null) {
							String s_size = pc.getContainerSize() != null ? pc.getContainerSize() : "-1";
							size = Integer.parseInt(s_size);

                            String receiver = pc.getContainerOnTractorPosition() != null ? pc.getContainerOnTractorPosition() : "";

                            if (size >= 40 || !receiver.isEmpty()) {
                                longTractorSortNum[j] = shownTime;
                                value = shownTime;
                                value += 1;
                                if (value > 2) {
                                    value = 1;
                                }
                                shownTime = value;
                                isLongTractor = true;
                            }
						}
					}
					else {
						longTractorSortNum[j] = -1;
					}
					// Covers Dc or Pc rows that are null or did not qualify, so every row ends
					// with either -1 or a sort number.
					if (!isLongTractor) {
						longTractorSortNum[j] = -1;
					}
					j++;
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			Log.d("longTractorCheck", TAG + " : getLongTractorSortNum() : Exception = " + e.getMessage());
		}

    }

    /**
     * Falls back to 1 when isRtgc is off, when the array was never built, or when pos is out of
     * range; the exception from the array access is logged.
     */
    public int getLongTractorSortNumByPos(int pos) {
    	if (!isRtgc) return 1;

		try {
			return longTractorSortNum[pos];
		}
		catch (Exception e) {
			e.printStackTrace();
			Log.d("longTractorCheck", TAG + " : getLongTractorSortNumByPos() : Exception = " + e.getMessage());
		}

		return 1;
	}

    @Override
    public void onResume(){
    	 // Registers the callback before super.onResume so that replies to the requests sent below
    	 // reach this fragment.
    	 HPH_WebserviceManager.manager().setcallback(getActivity(),this);
         super.onResume();

		Log.d(TAG, "push_test : onResume()");

		Log.d("push_test", TAG + " : onResume()");

		HPH_Appconfig.isGateInSlipActive = true;

         Log.d(TAG, "login_check : onResume()");

		// Sends the access-status request on every resume; its reply is handled in the
		// id_slip_access branch of hph_response.
		getServiceResponse();

		isPushAnim = false;

		Log.d(TAG, "push_test : onResume() : getCMSList()");

		boolean isFromPush = ((HPH_Home) getActivity()).isFromPush();
		boolean isController8 = ((HPH_Home) getActivity()).isController8();

    	if (isOnCreateCallWs) {
    		isOnCreateCallWs = false;

        	Log.d("push_test", TAG + " : onResume() : initialListView()");

            initialListView(false);
		}

		// The list request is skipped only when HPH_Home reports controller 8 and
		// HPH_Appconfig.isPushRecommendChecking is set at the same time.
		if (!((HPH_Home) getActivity()).isController8() || !HPH_Appconfig.isPushRecommendChecking) {

	    	Log.d("push_test", TAG + " : onResume() : getCMSList()");
			// Snapshots the rows shown so far, which handleRtgcNoti compares with the next reply.
			listDataList_old = listDataList;
			if (listDataList_old != null) {
				getCMSList(isFromPush, isController8);
			} else {
				// With nothing shown yet, a request is sent only if initView has not already sent
				// one during this creation.
				if (!isOnCreat_GetCmsListCalled) {
					getCMSList(isFromPush, isController8);
				}
			}
		}

		// Both flags are cleared so that later resumes always follow the normal request path.
		onCreateViewCalled = false;
		isOnCreat_GetCmsListCalled = false;
	}

	@Override
	public void onPause() {
		 super.onPause();

		Log.d(TAG, "push_test : onPause()");

		HPH_Appconfig.isGateInSlipActive = false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Sets the fragment reference held by HPH_Fragment before super.onCreate runs.
		fragment=this;
		super.onCreate(savedInstanceState);
	}
	/**
	 * Registers the callback and sets the creation flags first, because initView below sends the
	 * first list request during the first inflation.
	 */
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		Log.d(TAG, "push_test : onCreateView()");
    	Log.d("push_test", TAG + " : onCreateView()");

	    HPH_WebserviceManager.manager().setcallback(getActivity(), this);

	    onCreateViewCalled = true;

	    isOnCreateGetList = true;
	    isOnCreateCallWs = true;

  	    HPH_Appconfig.setga_screen(getActivity(),"Gate In Slip");

        /*
         * Detach view from its previous parent if already instantiated
         */
         if (v_main != null) {
           // A View can have only one parent, so the reused root is removed from the old container
           // before it is returned again.
           ViewGroup parent = ((ViewGroup) v_main.getParent());
           if (parent != null)
             parent.removeView(v_main);
         }
        
       // initView runs only on the first inflation; on later calls the list request comes from
       // onResume instead.
       if (v_main == null) {
         activity = getActivity();
         v_main = inflater.inflate(R.layout.hph_slipview, container, false);
         initView();
         HPH_Appconfig.setContentDescription(v_main,"view_gate_in_slip");      	    
       }
        return v_main;
     }


	/**
	 * The OK button only dismisses the dialog. The dialog is stored so closeDialog can dismiss it,
	 * and each call replaces the stored reference.
	 */
	protected void showDialog(String message){
		  AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		  builder.setMessage(message);
		  builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(DialogInterface dialog, int which) {
		            }
		        });                
		alertDialog=builder.show();
  
	}
	/**
	 * Any exception from dismissing the dialog is swallowed.
	 */
	protected void closeDialog(){
		try{
		  if(alertDialog!=null){
		  alertDialog.dismiss();
		  }
		}catch(Exception e){
			
		}
	}
	 
    /**
     * The tab host and title are looked up in the activity, not in this fragment's view. After
     * wiring the views it resets the list without an access check and sends the first list
     * request, marking it as sent so onResume does not repeat it.
     */
    protected void initView() {

    	Log.d(TAG, "push_test : initView()");
		isRtgc = HPH_Appconfig.isGateInSlipWithRtgc(getActivity());
		Log.d(TAG, "initView() : isRtgc = " + isRtgc);
    	
    	
    	mTabHost = (FragmentTabHost)getActivity().findViewById(android.R.id.tabhost);
    	title = (TextView)getActivity().findViewById(R.id.tv_header);
		title.setText(getResources().getString(R.string.cms));
    	cmsListView = (ListView) v_main.findViewById(R.id.cms_detail_listview);
    	cmsListView.setDivider(null);
		noScopeLayout = v_main.findViewById(R.id.no_cms_scope);
		rl_automated_alert = v_main.findViewById(R.id.rl_automated_alert);
		alert_msg = v_main.findViewById(R.id.alert_msg);
		rl_manual_alert = v_main.findViewById(R.id.rl_manual_alert);
		alert_msg_manual = v_main.findViewById(R.id.alert_msg_manual);
		rl_remote_manual_alert = v_main.findViewById(R.id.rl_remote_manual_alert);
		alert_msg_remote_manual = v_main.findViewById(R.id.alert_msg_remote_manual);
		rl_list = v_main.findViewById(R.id.rl_list);


    	swipeLayout = (SwipeRefreshLayout) v_main.findViewById(R.id.swipe_container);
    	// Setup refresh listener which triggers new data loading
    	swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				Log.d(TAG, "setOnRefreshListener()");
                    initialListView();
					getCMSList();
			}
		});
	    swipeLayout.setEnabled(true);

	    boolean isFromPush = ((HPH_Home) getActivity()).isFromPush();
		boolean isController8 = ((HPH_Home) getActivity()).isController8();

	    if (isOnCreateCallWs) {
	    	isOnCreateCallWs = false;

			Log.d("push_test", TAG + " : initView() : initialListView()");

	    	this.initialListView(false);
		}

    	Log.d(TAG, "push_test : initView() : getCMSList()");
		Log.d("push_test", TAG + " : initView() : getCMSList()");

		isOnCreat_GetCmsListCalled = true;
		getCMSList(isFromPush, isController8);

    	HPH_Appconfig.setContentDescription(cmsListView, "list_container");
    	
    }

    private void initialListView() {
    	initialListView(true);
	}

	/**
	 * removeDemo runs first so queued handler runnables and running animations stop before the
	 * adapter is cleared. Passing true also sends the access-status request. Exceptions are
	 * ignored.
	 */
	private void initialListView(boolean getCmsList) {
		try {
			Log.d(TAG, "push_test : initialListView()");
			Log.d("push_test", TAG + " : initialListView() : reset");

			removeDemo();
			listDataList = null;

			cmsListView.setAdapter(null);

			if (getCmsList) {
				getServiceResponse();
			}
			topAlertIsShown = false;

			if (getActivity() != null) {
				((HPH_Home) getActivity()).resetIntentFromNoti();
			}

			isPushAnim = false;

			isOnRefreshGetList = true;
		}
		catch (Exception e) {

		}
	}

    protected void getCMSList() {
    	Log.d(TAG, "push_test : getCMSList() : 1");
		boolean isFromPush = ((HPH_Home) getActivity()).isFromPush();
		boolean isController8 = ((HPH_Home) getActivity()).isController8();
		Log.d(TAG, "push_test : getCMSList() : 2");
		getCMSList(isFromPush, isController8);
		Log.d(TAG, "push_test : getCMSList() : 3");
	}

    /**
     * The request is posted to swipeLayout so that the spinner is turned on and the request sent
     * on the UI thread. The reply arrives in hph_response under id_slip_check, which turns the
     * spinner off.
     */
    protected void getCMSList(final boolean isFromPush, final boolean isController8) {
		Log.d(TAG, "push_test : getCMSList() : isFromPush = " + isFromPush);
		Log.d(TAG, "push_test : getCMSList() : isController8 = " + isController8);
		Log.d("push_test", TAG + " : getCMSList() : isFromPush = " + isFromPush);
		Log.d("push_test", TAG + " : getCMSList() : isController8 = " + isController8);

		swipeLayout.post(
			new Runnable() {
				@Override
				public void run() {
					swipeLayout.setRefreshing(true);
					Log.d(TAG, "push_test : getCMSList() : setRefreshing");

					String user_id=HPH_Appconfig.getuserid(activity);
					HPH_WebserviceData wsdata = new HPH_WebserviceData();
					wsdata.id = HPH_Appconfig.id_slip_check;
					wsdata.url = HPH_Appconfig.url_slip_check;
					wsdata.request_json = HPH_WebserviceManager.getJSONObject_cmsAccess(user_id, isRtgc, isFromPush, isController8);
					HPH_WebserviceManager.manager().hph_request_other(wsdata);
				}
			}
		);
	}
    
    
    /**
     * The id and url are set only when the stored current service is "Cms"; otherwise the request
     * data keeps the default values of HPH_WebserviceData.
     */
    private void getServiceResponse(){
  	  	 String pageId=HPH_Appconfig.getcurrentservice(activity);
  	  	 HPH_WebserviceData wsdata=new HPH_WebserviceData();
  	     if(pageId.equals("Cms")){
  	     wsdata.id=HPH_Appconfig.id_slip_access;
		 wsdata.url=HPH_Appconfig.url_slip_access;
		 }
  	  	 String user_id=HPH_Appconfig.getuserid(getActivity());
		 wsdata.request_json=HPH_WebserviceManager.getJSONObject_copinoAccess(user_id);
		 HPH_WebserviceManager.manager().hph_request_other(wsdata);
		 
		 Log.d(TAG, "login_check : getServiceResponse() : pageId = " + pageId);
		 Log.d(TAG, "login_check : getServiceResponse() : userId = " + user_id);
		 Log.d(TAG, "login_check : getServiceResponse() : wsdata.request_json = " + wsdata.request_json);
    }
    
	private void demoInitial() {
    	cmsListView.setAdapter(null);
	}
    
    /**
     * Each step sits in its own try, so a missing animation or adapter does not stop the later
     * steps. The list's top margin is always reset to 0, which removes the space a banner had
     * opened.
     */
    private void removeDemo() {
    	try {
        	handler.removeCallbacksAndMessages(null);
        } catch (Exception e) { Log.v(TAG, "removeDemo() : Exception all : " + e.getMessage()); }
    	
    	try {
        	topAlertAnimation.cancel();
        } catch (Exception e) { Log.v(TAG, "removeDemo() : Exception 6 : " + e.getMessage()); }

    	try {
			closeAlertAnimation.cancel();
		} catch (Exception e) {}
    	
    	try {
    		((HPH_CMSAdapter)cmsListView.getAdapter()).removeAllAnimations(); 
        } catch (Exception e) { Log.v(TAG, "removeDemo() : Exception 1 : " + e.getMessage()); }
    	
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) rl_list.getLayoutParams();
		lp.topMargin = 0;
		rl_list.requestLayout();
    }
    
    /**
     * The runnable is kept in expandFirstItemRunnable and posted on handler, so removeDemo cancels
     * it if it has not yet run.
     */
    private void expandItem(int delay, final int position) {
		Runnable r = new Runnable() {
			public void run() {
                moveToListPosAndExpand(position);
			}
		};
		expandFirstItemRunnable = r;
		handler.postDelayed(expandFirstItemRunnable, delay);
	}
    
    /**
     * This delayed form marks the banner as shown immediately, before the animation has even
     * started.
     */
    private void showTopAlert(int delay) {

		if (isNoActiveInSlipShown()) return;

    	topAlertIsShown = true;
		rl_automated_alert.setVisibility(View.VISIBLE);
		rl_manual_alert.setVisibility(View.GONE);
		rl_remote_manual_alert.setVisibility(View.GONE);


		Runnable r = new Runnable() {
			public void run() {
				topAlertAnimation = HPH_Animation.showTopAlertAnimation(true, rl_automated_alert, rl_list);
			}
		};
		showTopAlertRunnable = r;
		handler.postDelayed(showTopAlertRunnable, delay);
	}

    /**
     * topAlertIsShown becomes true only when the animation ends. A second call made during the
     * animation is stopped by isTopAlertAnimating instead.
     */
    public void showTopAlert() {
    	if (topAlertIsShown) return;
		if (isNoActiveInSlipShown()) return;
		if (isTopAlertAnimating) return;

    	Log.d(TAG, "push_test : showTopAlert() : start");

		if (topAlertAnimation != null) topAlertAnimation.cancel();

		isTopAlertAnimating = true;
		rl_automated_alert.setVisibility(View.VISIBLE);
		rl_manual_alert.setVisibility(View.GONE);
		rl_remote_manual_alert.setVisibility(View.GONE);

		topAlertAnimation = HPH_Animation.showTopAlertAnimation(true, rl_automated_alert, rl_list,
				new HPH_Animation.TopAlertAnimationListener() {
					@Override
					public void onAnimationEnd() {
						topAlertIsShown = true;
						isTopAlertAnimating = false;
					}
				});
	}

	
	/**
	 * The checks run in order: permission first, then the shown flag. The flag is cleared at once,
	 * and the closing animation starts after the delay.
	 */
	public void closeTopAlert(int delay) {
		if (!allowCloseTopAlert()) {
			Log.d(TAG, "push_test : closeTopAlert() : not allow to close");
			return;
		}
		if (!topAlertIsShown) return;
    	topAlertIsShown = false;
		Runnable r = new Runnable() {
			public void run() {
				closeAlertAnimation = HPH_Animation.showTopAlertAnimation(false, rl_automated_alert, rl_list);
			}
		};
		closeTopAlertRunnable = r;
		handler.postDelayed(closeTopAlertRunnable, delay);
	}

	/**
	 * Returns early while any top-alert animation is running, so a close requested during a show
	 * animation is dropped. The flags are cleared only in the end listener.
	 */
	public void closeTopAlert() {
    	if (!allowCloseTopAlert()) {
    		return;
		}
    	if (!topAlertIsShown) return;
		if (isTopAlertAnimating) return;

		if (closeAlertAnimation != null) closeAlertAnimation.cancel();

		isTopAlertAnimating = true;

		closeAlertAnimation = HPH_Animation.showTopAlertAnimation(false, rl_automated_alert, rl_list,
				new HPH_Animation.TopAlertAnimationListener() {
					@Override
					public void onAnimationEnd() {
						topAlertIsShown = false;
						isTopAlertAnimating = false;
					}
				});
	}
	
	/**
	 * Clears the flag and the list margin immediately without animating; the visibility of
	 * rl_automated_alert is not changed here.
	 */
	public void closeTopAlertWithoutAnim() {
		topAlertIsShown = false;

		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) rl_list.getLayoutParams();
		lp.topMargin = 0;
		rl_list.requestLayout();
	}



	/**
	 * True only while the no-scope layout is visible; both showTopAlert variants refuse to show
	 * over it.
	 */
	public boolean isNoActiveInSlipShown() {

    	if (noScopeLayout != null && noScopeLayout.getVisibility() == View.VISIBLE) {
    		return true;
		}
    	return false;
	}

	/**
	 * Only one banner is visible at a time: the automated and remote banners are hidden first. The
	 * shown flag is set without waiting for the animation to end.
	 */
	public void showManualAlert() {
    	if (manualAlertIsShown) return;

		if (manualAlertAnimation != null) {
			manualAlertAnimation.cancel();
		}
		rl_automated_alert.setVisibility(View.GONE);
		rl_manual_alert.setVisibility(View.VISIBLE);
		rl_remote_manual_alert.setVisibility(View.GONE);

		manualAlertAnimation = HPH_Animation.showTopAlertAnimation(true, rl_manual_alert, rl_list);
		manualAlertIsShown = true;
	}

	/**
	 * The permission check comes before the shown check, so a banner that is not allowed to close
	 * stays up even when asked directly.
	 */
	public void closeManualAlert() {
		if (!allowCloseManualAlert()) {
			Log.d(TAG, "push_test : closeManualAlert() : not allow to close");
			return;
		}
		if (!manualAlertIsShown) return;

		if (closeManualAlertAnimation != null) {
			closeManualAlertAnimation.cancel();
		}

		closeManualAlertAnimation = HPH_Animation.showTopAlertAnimation(false, rl_manual_alert, rl_list);
		manualAlertIsShown = false;
	}

	/**
	 * Same pattern as showManualAlert, with the remote manual banner being the one left visible.
	 */
	public void showRemoteManualAlert() {
		if (remoteManualAlertIsShown) return;

		if (remoteManualAlertAnimation != null) {
			remoteManualAlertAnimation.cancel();
		}
		rl_automated_alert.setVisibility(View.GONE);
		rl_manual_alert.setVisibility(View.GONE);
		rl_remote_manual_alert.setVisibility(View.VISIBLE);

		remoteManualAlertAnimation = HPH_Animation.showTopAlertAnimation(true, rl_remote_manual_alert, rl_list);
		remoteManualAlertIsShown = true;
	}

	public void closeRemoteManualAlert() {
		if (!allowCloseRemoteManualAlert()) {
			Log.d("push_test", TAG + " : closeRemoveManualAlert() : not allow to close");
			return;
		}
		if (!remoteManualAlertIsShown) return;

		if (closeRemoteManualAlertAnimation != null) {
			closeRemoteManualAlertAnimation.cancel();
		}

		closeRemoteManualAlertAnimation = HPH_Animation.showTopAlertAnimation(false, rl_remote_manual_alert, rl_list);
		remoteManualAlertIsShown = false;
	}

    /**
     * The adapter is cast when the runnable runs, so the list must still hold an HPH_CMSAdapter
     * after the delay.
     */
    private void setRtgcAutoMode(int delay) {
    	Runnable r = new Runnable() {
			public void run() {
                ((HPH_CMSAdapter) cmsListView.getAdapter()).setRtgcAutoMode();
			}
		};
		setRtgcAutoModeRunnable = r;
		handler.postDelayed(setRtgcAutoModeRunnable, delay);
	}
    
    private void autoJobComplete(int positionToJobComplete, boolean isAutoCompleteShowTractor, final int delay) {
		Runnable r = new Runnable() {
			public void run() {
                ((HPH_CMSAdapter) cmsListView.getAdapter()).autoJobComplete(positionToJobComplete, isAutoCompleteShowTractor);
			}
		};
		autoJobCompleteRunnable = r;
		handler.postDelayed(autoJobCompleteRunnable, delay);
	}

	/**
	 * Unlike the four-argument version, this form does not scroll first. After the delay it posts
	 * to the list so the adapter call runs with the list's pending work done.
	 */
	private void autoJobCompleteFromPush(final int position, final Dc dc_new_complete, final Pc pc_new_complete, final int next_position, final int delay) {
    	Runnable r = new Runnable() {
			@Override
			public void run() {
				cmsListView.post(new Runnable() {
					@Override
					public void run() {
						((HPH_CMSAdapter) cmsListView.getAdapter()).autoJobCompleteFromPush(position, dc_new_complete, pc_new_complete, next_position);
					}
				});
			}
		};
		autoJobCompleteFromPushRunnable = r;
		handler.postDelayed(autoJobCompleteFromPushRunnable, delay);
    }

	/**
	 * Flags the adapter first, then scrolls to the completed row; the animation itself starts from
	 * the scroll callback with no extra delay. It returns without doing anything when isRtgc is
	 * off.
	 */
	private void autoJobCompleteFromPush(final int position, final Dc dc_new_complete, final Pc pc_new_complete, final int next_position) {

    	try {

			if (!isRtgc) return;

			Log.d(TAG, "push_test : autoJobCompleteFromPush() : position = " + position);
			((HPH_CMSAdapter) cmsListView.getAdapter()).setAutoJobCompleteFlagTrue();

			moveToListPos(position, scrollDuration, new ScrollTopCallback() {
				@Override
				public void scrollTopEnd() {
					autoJobCompleteFromPush2(position, dc_new_complete, pc_new_complete, next_position, 0);
				}
			});
		}
		catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, "push_test : autoJobCompleteFromPush() : Exception = " + e.getMessage());
		}

	}

	/**
	 * Posted on a new Handler rather than the shared field, so removeDemo cannot cancel it. The
	 * top banner is asked to close before the adapter starts the animation.
	 */
	public void autoJobCompleteFromPush2(final int position, final Dc dc_new_complete, final Pc pc_new_complete, final int next_position, int delay) {

    	new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Log.d(TAG, "push_test : autoJobCompleteFromPush2() : reached position and now start animation");
				closeTopAlert();
				((HPH_CMSAdapter) cmsListView.getAdapter()).autoJobCompleteFromPush(position, dc_new_complete, pc_new_complete, next_position);
			}
		}, delay);
	}

	/**
	 * Acts only while isPushAnim is set, meaning handleRtgcNoti deferred the list update for an
	 * animation. It applies that update, clears the flag and scrolls to the top once every job is
	 * complete.
	 */
	public void updateListAfterAutoCompleteJobAnim() {
    	if (isPushAnim) {
			Log.d(TAG, "auto_complete_anim : updateListAfterAutoCompleteJobAnim() : update list after animation end");
			closeTopAlert();
			updateList();
			isPushAnim = false;
			scrollToTopIfAllJobsCompleted();
		}
	}

    private void scrollToTopIfAllJobsCompleted() {
		boolean isAllJobCompleted = isAllJobsCompleted();

		Log.d(TAG, "auto_complete_anim : scrollToTopIfAllJobsCompleted() : isAllJobsCompleted = " + isAllJobCompleted);

		if (isAllJobCompleted) {
			moveToListPos(0, scrollDuration);
		}
	}

	/**
	 * Counts only the two RTGC row types, unlike closeTopAlertIfAllJobComplete, which also counts
	 * the plain types. Example: 3 containers with 3 completed rows gives true; any exception
	 * leaves the count as reached so far.
	 */
	public boolean isAllJobsCompleted() {
   		boolean isAllJobCompleted = false;
		int numOfJobCompleted = 0;

		try {
			if (listDataList != null) {
				for (int i=0; i < listDataList.size(); i++) {

					GateInSlipListData new_data = listDataList.get(i);
					int new_data_type = new_data.getType();

					if (new_data_type == HPH_Appconfig.type_rtgc_dc) {

						Dc dc = new_data.getDc();

						if (dc != null) {
							String job_complete = dc.getRtgcJobComplete();

							if (HPH_CMSAdapter.isRtgcJobCompleted(job_complete)) {

								numOfJobCompleted += 1;
							}
						}
					}
					if (new_data_type == HPH_Appconfig.type_rtgc_pc) {

						Pc pc = new_data.getPc();

						if (pc != null) {
							String job_complete = pc.getRtgcJobComplete();

							if (HPH_CMSAdapter.isRtgcJobCompleted(job_complete)) {

								numOfJobCompleted += 1;
							}
						}
					}

				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, "isAllJobsCompleted() : Exception = " + e.getMessage());
		}

		Log.d(TAG, "auto_complete_anim : isAllJobsCompleted() : noOfContainer = " + noOfContainer);
		Log.d(TAG, "auto_complete_anim : isAllJobsCompleted() : numOfJobCompleted = " + numOfJobCompleted);

		if (numOfJobCompleted == noOfContainer) {
			isAllJobCompleted = true;
		}

    	return isAllJobCompleted;
	}

	/**
	 * Only the RTGC row types count as containers; a null list or a bad position gives false
	 * through the ignored exception.
	 */
	public boolean isContainer(ArrayList<GateInSlipListData> listDataList, int position) {
    	boolean isContainer = false;

		try {
			int new_data_type = listDataList.get(position).getType();

			if (new_data_type == HPH_Appconfig.type_rtgc_dc) {

				isContainer = true;
			}
			if (new_data_type == HPH_Appconfig.type_rtgc_pc) {

				isContainer = true;
			}
		}
		catch (Exception e) {

		}

		return isContainer;
	}
    
    /**
     * The scroll is posted and the expansion is scheduled scrollDuration later, so the item opens
     * roughly when the scroll finishes.
     */
    public void moveToListPosAndExpand(int position) {
		moveToListPos(position, scrollDuration, null);
        expandListItem(position, scrollDuration);
    }
    
    public void moveToListPos(int position, int delay ) {
		moveToListPos(position, delay, null);
	}

    /**
     * Posted to the list so the scroll runs on the UI thread after pending layout; any exception
     * is logged instead of thrown.
     */
    public void moveToListPos(final int position, final int delay, final ScrollTopCallback scrollTopCallback) {
    	cmsListView.post(new Runnable() {
            @Override
            public void run() {

            	try {
					Log.d(TAG, "push_test : moveToListPos() : position = " + position);
            		HPH_Appconfig.smoothScrollToPositionFromTop(cmsListView,position, delay, scrollTopCallback);
				}
				catch (Exception e) {
            		e.printStackTrace();
					Log.d(TAG, "push_test : moveToListPos() : Exception = " + e.getMessage());
				}
            }
        });
	}

    /**
     * The adapter is cast when the delayed runnable runs; if the list has no HPH_CMSAdapter by
     * then, the exception is only printed.
     */
    public void expandListItem(final int position, int delay) {
    	cmsListView.postDelayed(new Runnable() {
            @Override
            public void run() {

				try {
					Log.d(TAG, "push_test : expandListItem() : position = " + position + " : expandItem");
					((HPH_CMSAdapter) cmsListView.getAdapter()).expandItem(position);
				} catch (Exception e) {
					e.printStackTrace();
				}
            }
        }, delay);
    }
	@Override
	public void onClick(View v) {
		switch (v.getId()){
		
		
		}
	}
	/**
	 * Picks the list background from HPH_Appconfig.isNightMode and passes the same mode to the
	 * adapter. It is called only from updateList, right after a new adapter is installed in RTGC
	 * mode.
	 */
	private void dayNightMode() {
		try {
			isDayMode = !HPH_Appconfig.isNightMode(getContext());
			if (isDayMode) {

				cmsListView.setBackgroundColor(listBgColor);
				((HPH_CMSAdapter)cmsListView.getAdapter()).setDayMode(true);
			} else {

				cmsListView.setBackgroundColor(ContextCompat.getColor(activity, R.color.grey_3));
				((HPH_CMSAdapter)cmsListView.getAdapter()).setDayMode(false);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * Forces a new adapter from the given rows. expandNextContainer then reads the field
     * listDataList, which can differ from the argument when handleRtgcNoti passes the old rows.
     */
    private void resetListWithExpandContainer(ArrayList<GateInSlipListData> listDataList) {
    	updateList(listDataList, true);
    	if (isRtgc) expandNextContainer();
	}

    private void updateListWithExpandContainer() {
		updateList(listDataList, false);
		if (isRtgc) expandNextContainer();
	}

    private void updateList() {
		updateList(listDataList, false);
	}

    /**
     * Builds a new adapter when the list has none or resetList is true; otherwise it updates the
     * existing adapter in place, passing the push flag. A null argument throws at the first log
     * line, and nothing is updated. The long-tractor numbers are then rebuilt from the field, not
     * from the argument.
     */
    private void updateList(ArrayList<GateInSlipListData> listDataList, boolean resetList) {
    	try {

			Log.d(TAG, "updateList() : listDataList.size() = " + listDataList.size());
    		Log.d(TAG, "updateList() : resetList = " + resetList);

    		if (cmsListView.getAdapter() == null || resetList) {
				Log.d(TAG, "push_test : updateList() : set adapter");
                cmsListView.setAdapter(new HPH_CMSAdapter(this, activity, listDataList, cmsListView));
            	if (isRtgc) dayNightMode();

			} else {

				Log.d(TAG, "push_test : updateList() : update adapter");
				boolean isFromPush = ((HPH_Home) getActivity()).isFromPush();
				((HPH_CMSAdapter)cmsListView.getAdapter()).update(listDataList, isFromPush);
			}

    		if (isRtgc) getLongTractorSortNum();
        }
        catch (Exception e) {
    		e.printStackTrace();
        }
    }

    /**
     * Shows the no-scope layout, removes the banner space without animation and clears the
     * adapter, so the scanning helpers see an empty list view.
     */
    public void showNoActiveGateInSlip() {
    	noScopeLayout.setVisibility(View.VISIBLE);
    	closeTopAlertWithoutAnim();
		cmsListView.setAdapter(null);
		cmsListView.setBackgroundColor(Color.TRANSPARENT);
	}

	public boolean isNoActiveGateInSlipShown() {
		if (noScopeLayout != null &&
				noScopeLayout.getVisibility() == View.VISIBLE) {

			return true;
		}

		return false;
	}
 
	
	 /**
	  * Dispatches on the reply id: access status, slip list or notification list. Every list reply
	  * stops the pull-to-refresh spinner whether or not it succeeded. Any earlier error dialog is
	  * dismissed before the branches run.
	  */
	 @Override
	public void hph_response(HPH_WebserviceData wsdata) {
		 Log.d(TAG, "hph_response()");

		if (wsdata!= null) {
			if (wsdata.id == HPH_Appconfig.id_slip_check) {
				Log.d(TAG, "hph_response(): set swipeLayout to false");
				swipeLayout.setRefreshing(false);
				swipeLayout.setEnabled(true);
			}
		}

		closeDialog();
		// The status is stored in preferences. A status of "0" switches the tab host to tab 17 and
		// sets the verify preference to "0".
		if(wsdata.id==HPH_Appconfig.id_slip_access){Log.d("HPH_CMS","hph_response() : id_slip_access : data.success = " + wsdata.success);
		if(wsdata.success){
				try{
					JSONObject jsonobject = wsdata.json.getJSONObject("data");
					String status=jsonobject.getString("status");
					Log.d("HPH_CMS","hph_response() : id_slip_access : data.json = " + wsdata.json.toString());
					HPH_Appconfig.setservicestatus(activity,status);
					if(status.equals("0")){
						mTabHost.setCurrentTab(17);
						HPH_Appconfig.setDisplayPreferences(getActivity(), HPH_Appconfig.notification_verify_key ,"0");
						Log.d("HPH_CMS","hph_response() : id_slip_access : login expired");
					}
				}catch(Exception e){e.printStackTrace();}
			}
		}else if(wsdata.success&&wsdata.id==HPH_Appconfig.id_slip_check){Log.d("HPH_CMS","push_test : hph_response() : id_slip_access : data.response_code = " + wsdata.response_code);
		// getList becomes true only when rows were built; only then are the list shown and the
		// no-scope layout hidden at the end.
		boolean getList = false;

			if (wsdata.success) {

				Log.d(TAG, "push_test : hph_response() : id_slip_check : data.json = " + wsdata.json.toString());
				try {
					// The field is replaced before parsing, so an early exit from buildList leaves
					// an empty list, and a failure halfway leaves only the rows added so far.
					listDataList = new ArrayList<>();

					String message=wsdata.json.getJSONObject("data").optString("message");

					try {
						JSONObject cms   = wsdata.json.getJSONObject("data").getJSONObject("cms");
						// An empty cms object shows the no-active layout and builds no rows.
						if(cms.length() <= 0)
						{
							showNoActiveGateInSlip();


						} else{
							buildList: {
								String json = wsdata.json.toString();

								// The full reply is parsed again with Gson; the JSONObject reads
								// above only check that the data and cms objects exist.
								GateInSlip gateInSlip = HPH_Appconfig.getGson().fromJson(json, GateInSlip.class);

								if (gateInSlip == null) break buildList;

								Data data = gateInSlip.getData();

								if (data == null) break buildList;

								message  = "";
								if (data.getMessage() != null) {
									message = data.getMessage();
								}

								Cms d_cms = data.getCms();
								if (d_cms == null) break buildList;
								String send_datetime;
								String company;
								String driver ;
								String instruction;
								String license_plate ;
								String pin ;
								String proceed_location;

								//using Default empty string to avoid run time exceptoins
								company = "";
								driver = "";
								instruction = "";
								license_plate = "";
								pin = "";
								proceed_location = "";
								send_datetime = "";

								if (d_cms.getCompany() != null) {
									company  = d_cms.getCompany();
								}
								if (d_cms.getDriver() != null) {
									driver = d_cms.getDriver();
								}
								if (d_cms.getInstruction() != null) {
									instruction = d_cms.getInstruction();
								}
								if (d_cms.getLicensePlate() != null) {
									license_plate = d_cms.getLicensePlate();
								}
								if (d_cms.getPin() != null) {
									pin = d_cms.getPin();
								}
								if (d_cms.getProceedLocation() != null) {
									proceed_location = d_cms.getProceedLocation();
								}
								if (d_cms.getSendDatetime() != null) {
									send_datetime = d_cms.getSendDatetime();
								}

								final List<Dc> dcs = d_cms.getDc();
								final List<Pc> pcs = d_cms.getPc();

								// A cms object with every text field empty and no Dc or Pc list
								// builds nothing, so the current view stays as it was.
								if (company.isEmpty() &&
								    driver.isEmpty() &&
									instruction.isEmpty() &&
									license_plate.isEmpty() &&
									pin.isEmpty() &&
									proceed_location.isEmpty() &&
									dcs == null &&
									pcs == null)
								{
									break buildList;
								}

								// Row order decides the positions used everywhere else. Without
								// isRtgc, two Dc and one Pc give info, dc, dc, pc, empty; with
								// isRtgc they give rtgc_dc, rtgc_dc, rtgc_pc, rtgc_info, empty.
								// noOfContainer is 3 in both cases, and the counter restarts at 1
								// for Pc rows.
								noOfContainer = 0;
								if (!isRtgc) {

									// info data

									Log.d(TAG, "cms_check : hph_response() : type_info");

									GateInSlipListData data_to_add = new GateInSlipListData();
									data_to_add.setType(HPH_Appconfig.type_info);
									data_to_add.setCompany(company);
									data_to_add.setDriver(driver);
									data_to_add.setInstruction(instruction);
									data_to_add.setLicensePlate(license_plate);
									data_to_add.setPin(pin);
									data_to_add.setProceedLocation(proceed_location);
									data_to_add.setSendDatetime(send_datetime);

									listDataList.add(data_to_add);
								}

								if (dcs != null && !dcs.isEmpty()) {
									for (int i=0; i < dcs.size(); i++) {
										// dc data
										GateInSlipListData data_to_add = new GateInSlipListData();

										if (isRtgc) {
											Log.d(TAG, "cms_check : hph_response() : type_rtgc_dc");
											data_to_add.setType(HPH_Appconfig.type_rtgc_dc);
										} else {
											Log.d(TAG, "cms_check : hph_response() : type_info");
											data_to_add.setType(HPH_Appconfig.type_dc);
										}
										data_to_add.setDc(dcs.get(i));
										data_to_add.setCounter(i + 1);

										listDataList.add(data_to_add);

										noOfContainer += 1;
									}
								}

								if (pcs != null && !pcs.isEmpty()) {
									for (int i=0; i < pcs.size(); i++) {
										// pc data
										GateInSlipListData data_to_add = new GateInSlipListData();

										if (isRtgc) {
											Log.d(TAG, "cms_check : hph_response() : type_rtgc_pc");
											data_to_add.setType(HPH_Appconfig.type_rtgc_pc);
										} else {
											Log.d(TAG, "cms_check : hph_response() : type_pc");
											data_to_add.setType(HPH_Appconfig.type_pc);
										}
										data_to_add.setPc(pcs.get(i));
										data_to_add.setCounter(i + 1);

										listDataList.add(data_to_add);

										noOfContainer += 1;
									}
								}

								if (isRtgc) {
									Log.d(TAG, "cms_check : hph_response() : type_rtgc_info");
									GateInSlipListData data_to_add = new GateInSlipListData();
									data_to_add.setType(HPH_Appconfig.type_rtgc_info);
									data_to_add.setCompany(company);
									data_to_add.setDriver(driver);
									data_to_add.setInstruction(instruction);
									data_to_add.setLicensePlate(license_plate);
									data_to_add.setPin(pin);
									data_to_add.setProceedLocation(proceed_location);
									data_to_add.setSendDatetime(send_datetime);
									listDataList.add(data_to_add);
								}

								Log.d(TAG, "cms_check : hph_response() : type_empty");
								GateInSlipListData data_to_add = new GateInSlipListData();
								data_to_add.setType(HPH_Appconfig.type_empty);
								data_to_add.setInstruction(instruction);
								data_to_add.setSendDatetime(send_datetime);
								listDataList.add(data_to_add);

								Log.d(TAG, "cms_check : hph_response() : noOfContainer = " + noOfContainer);

								noScopeLayout.setVisibility(View.GONE);
								getList = true;

								if (cmsListView != null) {

									// A push reply goes through handleRtgcNoti, which installs the
									// adapter itself and may defer the update for an animation. A
									// normal reply computes the long-tractor numbers and installs
									// a fresh adapter, whose updateList computes them a second
									// time.
									if (isRtgc) {

										boolean isFromPush = ((HPH_Home) getActivity()).isFromPush();
										Log.d(TAG, "push_test : hph_response() : id_slip_check : isFromPush = " + isFromPush);

										if (isFromPush) {
											isPushAnim = true;
											handleRtgcNoti();
										}

										if (!isFromPush) {
											getLongTractorSortNum();

											Log.d(TAG, "hph_response() : resetListWithExpandContainer");
											resetListWithExpandContainer(listDataList);
										}

									} else {

										Log.d(TAG, "hph_response() : updateList");
										updateList();
									}


								}
							}
						}
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
				catch (Exception e) {
					e.printStackTrace();

					// A failure reading data sends the list request again.
					getCMSList();
					Log.d(TAG, "push_test : hph_response() : id_slip_check : Exception = " + e.getMessage());

				}

			} else {

				Log.d(TAG, "push_test : hph_response() : closeTopAlert() 2");
			}

			// Runs for every list reply, including failures and replies that built no rows; while
			// isPushAnim is set it returns without doing anything.
			closeTopAlertIfAllJobComplete();

			if (getList) {
				noScopeLayout.setVisibility(View.GONE);
				cmsListView.setVisibility(View.VISIBLE);
			}
			isOnCreateGetList = false;
			isOnRefreshGetList = false;
		}else if(wsdata.success&&wsdata.id==HPH_Appconfig.id_notifications_list){
			 Log.v(TAG,"hph_request"+wsdata.json.toString());
			  try{
				  Log.d("HPH_CMS","Get notification list success");
				  HPH_Appconfig.set_notifications_list(wsdata.json);
				  HPH_Appconfig.set_count(getActivity());
			  }catch(Exception e){e.printStackTrace();}
		}else{
			  showDialog(this.getResources().getString(R.string.connection_error));
		 }
	}	
}
