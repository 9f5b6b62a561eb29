/*
 * Binds pickup container records to ListView rows, one row per record in the shared
 * HPH_Shippingjsondata. getView inflates hph_eir_pc_layout only when no recycled row is supplied,
 * looks up ten text views and fills each one from a key of the record at that position. Two of the
 * views both receive the location value. No content descriptions are set here, and getItem returns
 * null.
 */
package com.seltevex.hphstacks.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seltevex.hphstacks.R;
import com.seltevex.hphstacks.model.HPH_Shippingjsondata;

public class HPH_EIRPickupContainerAdapter extends BaseAdapter {
    private Activity activity;
    private HPH_Shippingjsondata jsonData;
    private LayoutInflater inflater;

    public HPH_EIRPickupContainerAdapter(Activity a, HPH_Shippingjsondata d) {
        this.activity = a;
        this.jsonData=d;
        this.inflater = (LayoutInflater)activity.getLayoutInflater();
    }

    @Override
    public int getCount() {
        // There is no header row, so list positions map directly to record indexes.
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
        // A recycled row skips inflation. Each of the ten fields is rewritten below, so nothing
        // from the row's previous record remains visible.
        View vi = convertView;

        if(vi==null) {
            vi = inflater.inflate(R.layout.hph_eir_pc_layout, null);
        }

        // view of pickup container
        TextView container = (TextView)vi.findViewById(R.id.pickup_container_tx);
        TextView isoCode = (TextView)vi.findViewById(R.id.pickup_iso_code_tx);

        TextView seal = (TextView)vi.findViewById(R.id.pickup_seal_tx);
        TextView load = (TextView)vi.findViewById(R.id.pickup_load_tx);
        TextView grossWeight = (TextView)vi.findViewById(R.id.pickup_gross_weight_tx);

        TextView position_pickup = (TextView)vi.findViewById(R.id.pickup_position_tx);
        TextView copino = (TextView)vi.findViewById(R.id.pickup_copino_tx);
        TextView coparn = (TextView)vi.findViewById(R.id.pickup_coparn_tx);

        TextView location = (TextView)vi.findViewById(R.id.pickup_location_tx);
        TextView location2 = (TextView)vi.findViewById(R.id.pickup_location_tx_2);

        // item update
        container.setText(jsonData.getjson(position,"container_id"));
        isoCode.setText(jsonData.getjson(position,"iso_code"));
        seal.setText(jsonData.getjson(position,"seal"));
        load.setText(jsonData.getjson(position,"load"));
        grossWeight.setText(jsonData.getjson(position,"gross_weight"));
        position_pickup.setText(jsonData.getjson(position,"position"));
        copino.setText(jsonData.getjson(position,"copino"));
        coparn.setText(jsonData.getjson(position,"coparn"));
        // Both location views in the layout get the same location value from the record.
        location.setText(jsonData.getjson(position,"location"));
        location2.setText(jsonData.getjson(position,"location"));

        return vi;
    }
}
