/*
 * Binds COPINO records to ListView rows, one row per record in the shared HPH_Shippingjsondata.
 * getView inflates hph_copinolistitem only when no recycled row is supplied, then fills five text
 * fields from the record's keys. Each bind also passes the row and its views to
 * HPH_Appconfig.setContentDescription: the whole row gets a label built from its copino number,
 * and each field and its title get fixed names. getItem returns null, so callers cannot reach row
 * data through the adapter's item API.
 */
package com.seltevex.hphstacks.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seltevex.hphstacks.R;
import com.seltevex.hphstacks.manager.HPH_Appconfig;
import com.seltevex.hphstacks.model.HPH_Shippingjsondata;

public class HPH_COPINOAdapter extends BaseAdapter {
    private Activity activity;
    /**
     * Read on every getCount and getView call, so the list shows whatever this holder contains
     * when the ListView next asks; the adapter holds only the reference.
     */
    private HPH_Shippingjsondata jsonData;
    private LayoutInflater inflater;

    public HPH_COPINOAdapter(Activity a, HPH_Shippingjsondata d) {
        this.activity = a;
        this.jsonData=d;
        this.inflater = (LayoutInflater)activity.getLayoutInflater();
    }

    @Override
    public int getCount() {
        return jsonData.getlength();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView,ViewGroup parent) {
        // A non-null convertView is a row this adapter built earlier, so inflation is skipped.
        // Every field below is overwritten, which stops text from the row's previous record from
        // showing.
        View vi = convertView;

        if(vi==null) {
            vi = inflater.inflate(R.layout.hph_copinolistitem, null);
        }

        // view of copino
        final TextView tv_copino_no = (TextView)vi.findViewById(R.id.copino_no);
        final TextView tv_container_no = (TextView)vi.findViewById(R.id.container_no);

        final TextView tv_movement_type = (TextView)vi.findViewById(R.id.movement_type);
        final TextView tv_container_length = (TextView)vi.findViewById(R.id.container_length);
        final TextView tv_pin_code = (TextView)vi.findViewById(R.id.container_pin);

        // item update
        tv_copino_no.setText(jsonData.getjson(position,"copino_id"));

        tv_container_no.setText(jsonData.getjson(position,"container_id"));
        tv_movement_type.setText(jsonData.getjson(position,"movement_type"));
        tv_container_length.setText(jsonData.getjson(position,"container_length"));
        tv_pin_code.setText(jsonData.getjson(position,"pin_code"));

        if (vi != null) {
            vi.setOnClickListener(null);
            // The row label is built after the copino text is set, so it carries the current
            // record's number: a copino_id of 12 gives copino_item;12.
            HPH_Appconfig.setContentDescription(vi, String.format("copino_item;%s", tv_copino_no.getText()));
            HPH_Appconfig.setContentDescription(tv_copino_no, "tv_copino_no");
            HPH_Appconfig.setContentDescription(tv_container_no, "tv_container_no");
            HPH_Appconfig.setContentDescription(tv_movement_type, "tv_movement_type");
            HPH_Appconfig.setContentDescription(tv_container_length, "tv_container_length");
            HPH_Appconfig.setContentDescription(tv_pin_code, "tv_pin_code");

            HPH_Appconfig.setContentDescription(vi.findViewById(R.id.container_no_title), "tv_container_no_label");
            HPH_Appconfig.setContentDescription(vi.findViewById(R.id.movement_type_title), "tv_movement_type_label");
            HPH_Appconfig.setContentDescription(vi.findViewById(R.id.container_length_title), "tv_container_length_label");
            HPH_Appconfig.setContentDescription(vi.findViewById(R.id.container_pin_title), "tv_pin_code_label");
        }

        return vi;
    }
}
