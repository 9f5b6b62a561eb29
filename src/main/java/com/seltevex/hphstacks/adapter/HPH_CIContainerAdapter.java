/*
 * Feeds a container inquiry result list with three row kinds: a basic-info header for a bill of
 * lading or shipping bill search, a container row and a container visit history row. The
 * constructor keeps only objects that getItemType recognises. getView inflates one layout per
 * kind, stores a matching ViewHolder subclass in the row's tag, and rebinds the row through that
 * holder's load on every call. Expanded state comes from the listExpandedTags list shared with the
 * caller and is matched against each row's position tag. The container and history rows send their
 * button taps back to the owning HPH_ContainerInquiryDetail.
 */
package com.seltevex.hphstacks.adapter;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltevex.hphstacks.HPH_ContainerInquiryDetail;
import com.seltevex.hphstacks.R;
import com.seltevex.hphstacks.entity.response.HPH_Response_ContainerInquiryBolSearchData;
import com.seltevex.hphstacks.entity.response.HPH_Response_ContainerInquiryShipBillSearchData;
import com.seltevex.hphstacks.entity.response.container_inquiry.HPH_CI_Container;
import com.seltevex.hphstacks.entity.response.container_inquiry.HPH_CI_ContainerHistory;
import com.seltevex.hphstacks.manager.HPH_Appconfig;
import com.seltevex.hphstacks.model.HPH_Button;
import com.seltevex.hphstacks.model.HPH_ExpandableItem;
import com.seltevex.hphstacks.model.HPH_LeftRightPair;

import java.util.ArrayList;
import java.util.List;

public class HPH_CIContainerAdapter extends BaseAdapter {

    private final String TAG = this.getClass().getSimpleName();
    /**
     * View type codes returned by getItemViewType. They run from 0 to 3 so they stay below
     * getViewTypeCount(), which ListView requires; TYPE_UNKNOWN marks objects the constructor
     * drops.
     */
    private static final int TYPE_UNKNOWN = 0;
    private static final int TYPE_BASIC_INFO = 1;
    private static final int TYPE_CI_CONTAINER = 2;
    private static final int TYPE_CI_CONTAINER_VISIT_HISTORY = 3;

    protected HPH_ContainerInquiryDetail detailActivity;
    /**
     * The adapter's own list of accepted rows, filled from the caller's list in the constructor;
     * the caller's list itself is not kept, so later changes to it do not reach the adapter.
     */
    private List<Object> data = new ArrayList<>();
    /**
     * Kept by reference, not copied, and read by every holder's load to decide expansion, so
     * changes by the caller show only when rows are next bound.
     */
    private List<String> listExpandedTags;
    private HPH_ExpandableItem.ExpandableItemListener expandableItemListener;

    public HPH_CIContainerAdapter(HPH_ContainerInquiryDetail detailActivity, List<Object> data, List<String> listExpandedTags,
                                  HPH_ExpandableItem.ExpandableItemListener expandableItemListener)
    {
        this.detailActivity = detailActivity;

        this.data.clear();
        if (data != null) {
            // Drops any object with no row type. For example, [bolData, "text", container] keeps 2
            // entries, so every item stored here has a known view type.
            for (Object o : data) {
                int type = getItemType(o);
                if (type != TYPE_UNKNOWN) {
                    this.data.add(o);
                }
            }
        }

        // A null list is replaced by an empty one so load can call contains without a null check;
        // in that case no expansion state is shared with the caller.
        if (listExpandedTags == null) {
            listExpandedTags = new ArrayList<>();
        }

        this.listExpandedTags = listExpandedTags;
        this.expandableItemListener = expandableItemListener;


        Log.d(TAG, "HPH_CIContainerAdapter(): data.size = " + this.data.size());
    }

    @Override
    public int getItemViewType(int i) {
        Object obj = data.get(i);
        Log.d(TAG, "getItemViewType(): position = " + i + "; class = " + obj.getClass().getName());

        return getItemType(obj);
    }

    /**
     * Classifies by instanceof, checked in order. Both search result classes map to
     * TYPE_BASIC_INFO and share one holder, which tells them apart in its own load. Null fails
     * every instanceof and yields TYPE_UNKNOWN.
     */
    public int getItemType(Object object) {
        if (object instanceof HPH_Response_ContainerInquiryBolSearchData ||
                object instanceof HPH_Response_ContainerInquiryShipBillSearchData) {
            return TYPE_BASIC_INFO;
        } else if (object instanceof HPH_CI_Container) {
            return TYPE_CI_CONTAINER;
        } else if (object instanceof HPH_CI_ContainerHistory) {
            return TYPE_CI_CONTAINER_VISIT_HISTORY;
        }

        return TYPE_UNKNOWN;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Must count every code getItemType can return, including the slot for TYPE_UNKNOWN.
     */
    @Override
    public int getViewTypeCount() {
        // unknown, BOL/S, container, history
        return 4;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {

        int type = getItemViewType(i);

        Log.d(TAG, "getView(): i = " + i);
        Log.d(TAG, "getView(): type = " + type);

        ViewHolder holder;

        // ListView only hands back a row created for the same view type, so the holder in its tag
        // already matches this row's kind and only needs rebinding.
        if (view != null) {
            Log.d(TAG, "getView(): not null");

            holder = (ViewHolder) view.getTag();

        } else {
            Log.w(TAG, "getView(): is null");

            LayoutInflater inflater = LayoutInflater.from(detailActivity.getContext());

            switch (type) {
                case TYPE_BASIC_INFO:
                    view = inflater.inflate(R.layout.hph_container_enquiry_basic_info_item, null);
                    holder = new ViewHolder_BasicInfo(detailActivity, view);
                    break;
                case TYPE_CI_CONTAINER:
                    view = inflater.inflate(R.layout.hph_ci_expandable_container_item, null);
                    holder = new ViewHolder_Container(detailActivity, view, expandableItemListener);
                    break;
                case TYPE_CI_CONTAINER_VISIT_HISTORY:
                    view = inflater.inflate(R.layout.hph_ci_expandable_container_vistit_history_item, null);
                    holder = new ViewHolder_Container_Visit_History(detailActivity, view, expandableItemListener);
                    break;
                // Only TYPE_UNKNOWN lands here, and the constructor filters such objects out of
                // data.
                default:
                    holder = null;
                    break;
            }
            Log.d(TAG, "getView(): view = " + view);
            Log.d(TAG, "getView(): holder = " + holder);

            // Attaching the holder lets a recycled row skip its findViewById lookups when it is
            // reused.
            if (holder != null) {
                view.setTag(holder);
            }
        }

        // Binding runs for new and recycled rows alike, because a recycled row still shows the
        // item it last held.
        if (holder != null) {
            holder.load(i, getItem(i), listExpandedTags);
        }
        return view;
    }

    /**
     * Binds an HPH_CI_Container to an expandable row. The header shows the number and status; the
     * expanded part shows commodity, gross weight, customs status and current location, plus a
     * button for the visit history.
     */
    private static class ViewHolder_Container extends ViewHolder {
        private Context context;
        private HPH_ContainerInquiryDetail detailActivity;
        private View view;
        private HPH_ExpandableItem expandableItem;
        private HPH_LeftRightPair pair_commondity;
        private HPH_LeftRightPair pair_gross_weight;
        private HPH_LeftRightPair pair_custom_status;
        private HPH_LeftRightPair pair_current_location;
        private HPH_Button btn_trigger;
        private Object obj;
        /**
         * Refreshed on each load so the listener below acts on the container this recycled row
         * currently shows.
         */
        private String containerId;


        public ViewHolder_Container(HPH_ContainerInquiryDetail detailActivity, View view,
                                    HPH_ExpandableItem.ExpandableItemListener expandableItemListener) {
            this.context = detailActivity.getContext();
            this.detailActivity = detailActivity;
            this.view = view;

            // Views are looked up once per inflated row, since the holder lives as long as the row
            // view it came from.
            expandableItem = (HPH_ExpandableItem)view.findViewById(R.id.expandable_item);
            expandableItem.setLabelColor(context.getResources().getColor(R.color.reg_text_grey_2));
            pair_commondity = (HPH_LeftRightPair)view.findViewById(R.id.pair_commondity);
            pair_gross_weight = (HPH_LeftRightPair)view.findViewById(R.id.pair_gross_weight);
            pair_custom_status = (HPH_LeftRightPair)view.findViewById(R.id.pair_custom_status);
            pair_current_location = (HPH_LeftRightPair)view.findViewById(R.id.pair_current_location);
            btn_trigger = (HPH_Button)view.findViewById(R.id.btn_trigger);

            // Set once per holder here rather than in load, as the same listener serves every row.
            expandableItem.setExpandableItemListener(expandableItemListener);

            // Fixed descriptions name each sub-view; the per-item descriptions are set in load.
            HPH_Appconfig.setContentDescription(expandableItem.getLabelView(), "tv_container_number_label");
            HPH_Appconfig.setContentDescription(expandableItem.getTitleView(), "tv_container_number_value");
            HPH_Appconfig.setContentDescription(expandableItem.getSubtitleView(), "tv_status");

            HPH_Appconfig.setContentDescription(pair_commondity.getRightTextView(), "tv_commodity_value");
            HPH_Appconfig.setContentDescription(pair_gross_weight.getRightTextView(), "tv_gross_weight_value");
            HPH_Appconfig.setContentDescription(pair_custom_status.getRightTextView(), "tv_custom_status_value");
            HPH_Appconfig.setContentDescription(pair_current_location.getRightTextView(), "tv_current_location_value");
            HPH_Appconfig.setContentDescription(btn_trigger, "btn_container_visit_history");
        }

        /**
         * One listener per holder, created as a field initializer. It reads containerId when the
         * tap happens, so it uses the value from the latest load.
         */
        private View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                switch (id) {
                    case R.id.btn_trigger:
                        detailActivity.viewContainerVisitHistory(containerId);
                        break;
                }
            }
        };

        @Override
        public void load(int position, Object object, List<String> listExpandedTags) {
            this.obj = object;
            HPH_CI_Container container = (HPH_CI_Container)object;
            this.containerId = container.getContainerNo();


            String containerNumber = container.getContainerNo();
            // Per-item description, e.g. number C1 with status display Empty gives
            // "container;C1;Empty".
            HPH_Appconfig.setContentDescription(view, String.format("container;%s;%s",
                    containerNumber, container.getContainerStatusDisplay()));

            // The row position is the expansion key. The contains check at the end of load looks
            // it up, so expansion follows the position rather than the container.
            expandableItem.setCustomTag(position);
            expandableItem.setLabel(context.getString(R.string.ci_container_number));
            expandableItem.setTitle(container.getContainerNo());
            expandableItem.setSubtitle(context.getString(R.string.ci_container_status) + " " +
                    container.getContainerStatusDisplay());

            View parent = expandableItem.getExpandItemsParentView();

            HPH_Appconfig.setContentDescription(parent, String.format("container_detail;%s;%s",
                    containerId, container.getContainerStatusDisplay()));

            pair_commondity.setRightText(container.getCommodity());
            pair_gross_weight.setRightText(container.getGrossWeight());
            pair_custom_status.setRightText(container.getCustomStatus());
            pair_current_location.setRightText(container.getCurrentLocation());

            // Pins the commodity label to the top by editing its existing layout params in place;
            // this step is skipped when the pair returns no params.
            LinearLayout.LayoutParams layoutParams = pair_commondity.getLeftTextViewLayoutParams();

            if (layoutParams != null) {
                layoutParams.gravity = Gravity.TOP;
            }

            btn_trigger.setText(context.getResources().getString(R.string.container_visit_history));
            // Re-setting the same listener on each bind keeps the button wired after the row is
            // recycled.
            btn_trigger.setOnClickListener(onClickListener);

            // Any exception from the lookup leaves the row collapsed instead of breaking the bind;
            // the stack trace is only printed.
            try {
                expandableItem.setExpanded(listExpandedTags.contains(expandableItem.getCustomTag()));
            } catch (Exception e) {
                e.printStackTrace();

                expandableItem.setExpanded(false);
            }

        }
    }

    /**
     * Binds an HPH_CI_ContainerHistory to an expandable row. The expanded part shows gate-in,
     * gate-out, loading and discharge times, and its button opens haulier information for that
     * visit.
     */
    private static class ViewHolder_Container_Visit_History extends ViewHolder {
        private Context context;
        private HPH_ContainerInquiryDetail detailActivity;
        private View view;
        private HPH_ExpandableItem expandableItem;
        private HPH_LeftRightPair pair_gatein_time;
        private HPH_LeftRightPair pair_gateout_time;
        private HPH_LeftRightPair pair_loading_time;
        private HPH_LeftRightPair pair_discharge_time;
        private HPH_Button btn_trigger;
        private Object obj;
        /**
         * The three values the haulier button passes on, refreshed on every load.
         */
        private String containerId;
        private String containerNo;
        private String containerStatus;


        public ViewHolder_Container_Visit_History(HPH_ContainerInquiryDetail detailActivity, View view,
                                    HPH_ExpandableItem.ExpandableItemListener expandableItemListener) {
            this.context = detailActivity.getContext();
            this.detailActivity = detailActivity;
            this.view = view;

            expandableItem = (HPH_ExpandableItem)view.findViewById(R.id.expandable_item);
            expandableItem.setLabelColor(context.getResources().getColor(R.color.reg_text_grey_2));
            pair_gatein_time = (HPH_LeftRightPair)view.findViewById(R.id.pair_gatein_time);
            pair_gateout_time = (HPH_LeftRightPair)view.findViewById(R.id.pair_gateout_time);
            pair_loading_time = (HPH_LeftRightPair)view.findViewById(R.id.pair_loading_time);
            pair_discharge_time = (HPH_LeftRightPair)view.findViewById(R.id.pair_discharge_time);
            btn_trigger = (HPH_Button)view.findViewById(R.id.btn_trigger);

            expandableItem.setExpandableItemListener(expandableItemListener);

            HPH_Appconfig.setContentDescription(expandableItem.getLabelView(), "tv_container_number_label");
            HPH_Appconfig.setContentDescription(expandableItem.getTitleView(), "tv_container_number_value");
            HPH_Appconfig.setContentDescription(expandableItem.getSubtitleView(), "tv_status");

            HPH_Appconfig.setContentDescription(pair_gatein_time.getRightTextView(), "tv_gatein_time_value");
            HPH_Appconfig.setContentDescription(pair_gateout_time.getRightTextView(), "tv_gateout_time_value");
            HPH_Appconfig.setContentDescription(pair_loading_time.getRightTextView(), "tv_loading_time_value");
            HPH_Appconfig.setContentDescription(pair_discharge_time.getRightTextView(), "tv_discharge_time_value");
            HPH_Appconfig.setContentDescription(btn_trigger, "btn_haulier_information");
        }

        /**
         * Reads the three fields when tapped, so it sends the values from this holder's most
         * recent load.
         */
        private View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                switch (id) {
                    case R.id.btn_trigger:
                        detailActivity.viewHaulierInformation(containerId, containerNo, containerStatus);
                        break;
                }
            }
        };

        @Override
        public void load(int position, Object object, List<String> listExpandedTags) {
            this.obj = object;
            HPH_CI_ContainerHistory history = (HPH_CI_ContainerHistory)object;
            containerId = history.getContainerId();
            containerNo = history.getContainerNo();
            containerStatus = history.getContainerStatus();


            // Unlike the container row, this description uses id and number, e.g. id 123 with
            // number C1 gives "vh;123;C1".
            HPH_Appconfig.setContentDescription(view, String.format("vh;%s;%s",
                    containerId, containerNo));

            // Expansion is keyed by position here as well, through the same listExpandedTags
            // lookup.
            expandableItem.setCustomTag(position);
            expandableItem.setLabel(context.getString(R.string.ci_container_number));
            expandableItem.setTitle(history.getContainerNo());
            expandableItem.setSubtitle(context.getString(R.string.ci_container_status) + " " +
                    history.getContainerStatusDisplay());

            pair_gatein_time.setRightText(history.getGateInTime());
            pair_gateout_time.setRightText(history.getGateOutTime());
            pair_loading_time.setRightText(history.getLoadingTime());
            pair_discharge_time.setRightText(history.getDischargeTime());

            btn_trigger.setText(context.getResources().getString(R.string.haulier_information));
            btn_trigger.setOnClickListener(onClickListener);

            // Any exception falls back to a collapsed row, as in the container holder.
            try {
                expandableItem.setExpanded(listExpandedTags.contains(expandableItem.getCustomTag()));
            } catch (Exception e) {
                e.printStackTrace();

                expandableItem.setExpanded(false);
            }

        }
    }

    /**
     * Common contract for the row holders. getView calls load on each bind with the position, the
     * item and the shared expanded-tag list.
     */
    abstract static class ViewHolder {
        public abstract void load(int position, Object object, List<String> listExpandedTags);
    }

    /**
     * Header row for a bill of lading or shipping bill search. It never expands, so its load
     * ignores the position and the tag list.
     */
    private static class ViewHolder_BasicInfo extends ViewHolder {
        private TextView tv_ci_type;
        private TextView tv_inquiry_number;
        private HPH_LeftRightPair pair_vessel_voyage;
        private HPH_LeftRightPair pair_shipper_consignee;
        private Context context;

        public ViewHolder_BasicInfo(HPH_ContainerInquiryDetail detailActivity, View view) {
            this.context = detailActivity.getContext();

            connectLayout(view);
        }

        private void connectLayout(View view) {
            tv_ci_type = (TextView)view.findViewById(R.id.tv_ci_type);
            tv_inquiry_number = (TextView)view.findViewById(R.id.tv_inquiry_number);
            pair_vessel_voyage = (HPH_LeftRightPair)view.findViewById(R.id.pair_vessel_voyage);
            pair_shipper_consignee = (HPH_LeftRightPair)view.findViewById(R.id.pair_shipper_consignee);

            HPH_Appconfig.setContentDescription(tv_ci_type, "tv_info_type_label");
            HPH_Appconfig.setContentDescription(tv_inquiry_number, "tv_info_type_value");
            HPH_Appconfig.setContentDescription(pair_vessel_voyage.getRightTextView(), "tv_info_vessel_value");
            HPH_Appconfig.setContentDescription(pair_shipper_consignee.getRightTextView(), "tv_info_shipper_value");

        }

        @Override
        public void load(int position, Object object, List<String> listExpandedTags) {
            // Both branches fill the same four views and differ only in the label string and the
            // number getter; getItemType sends only these two classes to this holder.
            if (object instanceof HPH_Response_ContainerInquiryBolSearchData) {
                HPH_Response_ContainerInquiryBolSearchData data = (HPH_Response_ContainerInquiryBolSearchData)object;

                tv_ci_type.setText(context.getString(R.string.ci_bill_of_lading_no));
                tv_inquiry_number.setText(data.getBolNumber());
                pair_vessel_voyage.setRightText(data.getVesselName());
                pair_shipper_consignee.setRightText(data.getShipper());
            } else if (object instanceof HPH_Response_ContainerInquiryShipBillSearchData) {
                HPH_Response_ContainerInquiryShipBillSearchData data = (HPH_Response_ContainerInquiryShipBillSearchData)object;

                tv_ci_type.setText(context.getString(R.string.ci_shipping_bill_no));
                tv_inquiry_number.setText(data.getShipBillNumber());
                pair_vessel_voyage.setRightText(data.getVesselName());
                pair_shipper_consignee.setRightText(data.getShipper());
            }
        }
    }
}
