/*
 * Lists port updates grouped under date headers. getView inflates hph_port_update_listitem when no
 * recycled row is supplied and shows a row's date header only when its date differs from the
 * previous record's. It fills the date and title, shows the new badge unless the new-update flag
 * equals "0", and labels the row with its update id. getPortUpdateId and getUpdateDate read those
 * fields by record index, which equals list position because there is no extra row.
 */
package com.seltevex.hphstacks.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltevex.hphstacks.R;
import com.seltevex.hphstacks.manager.HPH_Appconfig;
import com.seltevex.hphstacks.model.HPH_Shippingjsondata;

public class HPH_PortUpdatesListAdapter extends BaseAdapter {
    private Activity activity;
    private HPH_Shippingjsondata jsonData;
    private LayoutInflater inflater ;

    public HPH_PortUpdatesListAdapter(Activity a, HPH_Shippingjsondata d) {
        this.activity = a;
        this.jsonData=d;
        this.inflater = (LayoutInflater)activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    }

    public String getPortUpdateId(int position)
    {
        return jsonData.getjson(position, "port_update_id");
    }

    public String getUpdateDate(int position)
    {
        return jsonData.getjson(position, "port_update_date");
    }

    @Override
    public int getCount() { return jsonData.getlength();	}

    @Override
    public Object getItem(int position) { return null; }

    @Override
    public long getItemId(int position) { return position; }

    @Override
    public View getView(int position, View convertView,ViewGroup parent) {
        View vi = convertView;

        if(vi==null){
            vi = inflater.inflate(R.layout.hph_port_update_listitem, null);
        }

        // view of port update
        final LinearLayout ll_title = (LinearLayout) vi.findViewById(R.id.ll_title);

        final TextView tv_date = (TextView)vi.findViewById(R.id.tv_date);
        final TextView tv_update_title = (TextView)vi.findViewById(R.id.tv_update_title);

        final ImageView im_update_new = (ImageView)vi.findViewById(R.id.im_update_new);
        final ImageView im_flag = (ImageView)vi.findViewById(R.id.im_flag);
        final RelativeLayout rl_column = (RelativeLayout)vi.findViewById(R.id.rl_column);

        // date header only when the date differs from the previous item
        if(position==0){
            ll_title.setVisibility(View.VISIBLE);
        }else{
            if(!jsonData.getjson(position,"port_update_date").equals(jsonData.getjson(position-1,"port_update_date"))){
                ll_title.setVisibility(View.VISIBLE);
            }else{
                ll_title.setVisibility(View.GONE);
            }
        }

        // item update
        tv_date.setText(jsonData.getjson(position, "port_update_date"));
        tv_update_title.setText(jsonData.getjson(position, "port_update_title"));

        // Only the exact string "0" hides the badge; any other flag value shows it. Both branches
        // set visibility so a recycled row does not keep the previous record's badge state.
        if(jsonData.getjson(position,"port_update_new_update").equals("0")){
            im_update_new.setVisibility(View.GONE);
        }else{
            im_update_new.setVisibility(View.VISIBLE);
        }

        // Every row gets the same background drawable, and it is set on each bind rather than only
        // when the row is inflated.
        rl_column.setBackground(activity.getResources().getDrawable(R.drawable.follow_white_btn_dnm));

        // The row label carries the record's id, e.g. port_update_id 7 gives trm_upd;7.
        HPH_Appconfig.setContentDescription(vi, String.format("trm_upd;%s", jsonData.getjson(position, "port_update_id")));
        HPH_Appconfig.setContentDescription(tv_update_title, "tv_update_title");

        return vi;
    }
}
