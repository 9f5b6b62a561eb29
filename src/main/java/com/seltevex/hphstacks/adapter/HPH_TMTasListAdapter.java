/*
 * Binds a list of HPH_Appointment objects to rows showing the date, the time and one container
 * line with a GR or PI icon. Tapping a row hands that appointment to the listener. The row whose
 * appointment is the same instance as selectedAppt gets a highlighted border. updateList and
 * setSelected replace state and call notifyDataSetChanged, so every visible row is rebound and
 * gets its border and contents again.
 */
package com.seltevex.hphstacks.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltevex.hphstacks.R;
import com.seltevex.hphstacks.entity.truckManifest.HPH_Appointment;
import com.seltevex.hphstacks.manager.HPH_Appconfig;

import java.util.List;

/**
 * TAS item listing in Truck Manifest
 */
public class HPH_TMTasListAdapter extends BaseAdapter {
    public static final String TAG = "HPH_TMTasListAdapter";

    /**
     * Callback that receives the appointment object bound to the row that was tapped.
     */
    public interface OnTasItemClickedListener{
        void onTaskItemClicked(HPH_Appointment selectedTas);
    }

    /**
     * Compared by reference in getView, so a highlight needs the same instance held in the list;
     * null highlights no row.
     */
    private HPH_Appointment selectedAppt = null;

    private List<HPH_Appointment> listAppointments;
    private Context context;
    private OnTasItemClickedListener listener;

    /**
     * The list is stored as given and is read on every getCount and getView.
     */
    public HPH_TMTasListAdapter(final Context context, List<HPH_Appointment> list, OnTasItemClickedListener listener) {
        this.context = context;
        this.listAppointments = list;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return listAppointments.size();
    }

    @Override
    public Object getItem(int position) {
        return listAppointments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View deliveryListView = convertView;

        if(deliveryListView == null){
            final LayoutInflater layoutInflater = LayoutInflater.from(context);
            deliveryListView = layoutInflater.inflate(R.layout.hph_tm_taslist_item, parent, false);
        }

        final HPH_Appointment appt = (HPH_Appointment) getItem(position);

        final View itemView = deliveryListView;
        // The click listener is set again on each bind, so a recycled row reports its current
        // appointment and not the one it showed before.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onTaskItemClicked(appt);
                }
            }
        });

        LinearLayout llBorderLine = itemView.findViewById(R.id.ll_border);
        // Identity comparison: an equal but different appointment object keeps the normal
        // light-blue border.
        llBorderLine.setBackgroundColor(context.getResources().getColor(
                (selectedAppt == appt) ? R.color.highlight_blue : R.color.hph_light_blue));

        ImageView ivEdit = itemView.findViewById(R.id.im_edit);
        final TextView tvTime = itemView.findViewById(R.id.tv_time);
        final TextView tvDate =  itemView.findViewById(R.id.tv_date);


        // Null checks let the layout leave out these views without crashing.
        if(ivEdit != null){
            ivEdit.setVisibility(View.GONE);
        }

        if (tvDate != null) {
            tvDate.setText(appt.getAppointmentDateDisplay(true));
        }

        if (tvTime != null) {
            tvTime.setText(appt.getAppointmentTimeDisplay(true));
        }

        HPH_Appconfig.setContentDescription(itemView, String.format("appt;%s;%s",
                appt.getAppointmentId(),
                appt.getContainerId()));
        HPH_Appconfig.setContentDescription(tvDate, "tv_date");
        HPH_Appconfig.setContentDescription(tvTime, "tv_time");

        /// Container ///
        LinearLayout llContainers = itemView.findViewById(R.id.ll_containers);
        if (llContainers != null) {
            llContainers.setVisibility(View.VISIBLE);
            // Removes the container view a recycled row held before, so each row shows exactly one
            // container line.
            llContainers.removeAllViews();

            String containerId = appt.getContainerId();
            String mode = appt.getContainerMode().getText();

            final LayoutInflater layoutInflater = LayoutInflater.from(context);
            View containerView = layoutInflater.inflate(R.layout.hph_tas_upcoming_list_cntr_item, null);
            LinearLayout llGround1 = containerView.findViewById(R.id.ll_ground_1);
            LinearLayout.LayoutParams params =
                    (LinearLayout.LayoutParams) llGround1.getLayoutParams();
            // Moves the ground icon block 16 pixels left of the margin set in the layout.
            params.setMargins(params.leftMargin - 16,
                    params.topMargin,
                    params.rightMargin,
                    params.bottomMargin);
            llGround1.setLayoutParams(params);

            TextView tvCntrId = containerView.findViewById(R.id.tv_cntr_id);
            LinearLayout llTopLine = containerView.findViewById(R.id.ll_top_line);
            LinearLayout llBotLine = containerView.findViewById(R.id.ll_bot_line);

            ImageView ivPi = containerView.findViewById(R.id.iv_pi);
            ImageView ivGr = containerView.findViewById(R.id.iv_gr);
            // All mode and status icons start hidden; below, only the icon matching the mode is
            // revealed, and the status icons stay hidden.
            ivPi.setVisibility(View.INVISIBLE);
            ivGr.setVisibility(View.INVISIBLE);

            ImageView ivConfirmed = containerView.findViewById(R.id.iv_confirmed);
            ImageView ivProcessing = containerView.findViewById(R.id.iv_processing);
            ImageView ivRejected = containerView.findViewById(R.id.iv_rejected);
            ivConfirmed.setVisibility(View.INVISIBLE);
            ivProcessing.setVisibility(View.INVISIBLE);
            ivRejected.setVisibility(View.INVISIBLE);

            tvCntrId.setText(containerId);

            // A mode other than GR or PI leaves both icons hidden.
            if(mode.equals("GR")){
                ivGr.setVisibility(View.VISIBLE);
            }
            else if(mode.equals("PI")){
                ivPi.setVisibility(View.VISIBLE);
            }

            // The top line is shown and the bottom line hidden, since the row holds a single
            // container entry.
            llTopLine.setVisibility(View.VISIBLE);
            llBotLine.setVisibility(View.GONE);

            llContainers.addView(containerView);

            HPH_Appconfig.setContentDescription(tvCntrId, "tv_container_number");
            HPH_Appconfig.setContentDescription(ivGr, "iv_type_grounding");
            HPH_Appconfig.setContentDescription(ivPi, "iv_type_pickup");
        }

        return deliveryListView;
    }

    public void updateList(List<HPH_Appointment> listAppointments){
        Log.d(TAG, "updateList(): entry. listAppointments.size = " + (null == listAppointments ? "null" : listAppointments.size()));
        // Replaces the list reference itself, so later changes made by the caller to that list
        // show on the next redraw.
        this.listAppointments = listAppointments;
        this.notifyDataSetChanged();
    }

    public void setSelected(HPH_Appointment selected){
        Log.d(TAG, "setSelected(): entry");
        // Redraws the list so the border highlight moves to the new selection, or is cleared when
        // null.
        this.selectedAppt = selected;
        this.notifyDataSetChanged();
    }

    public HPH_Appointment getSelectedAppt() {
        return selectedAppt;
    }

}
