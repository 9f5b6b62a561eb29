/*
 * Shows pickup containers held in an HPH_Shippingjsondata, one row per entry, by copying named
 * fields for each position into the row's text views. getCount takes the entry count from that
 * object. getView reuses a recycled row or inflates a new one, then looks up and refills every
 * view on each call. The reference slot shows the coreor value under its label when that value is
 * non-empty, and the coparn value under its label otherwise.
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

public class HPH_CMSPickupContainerAdapter extends BaseAdapter {
	
	private HPH_Shippingjsondata jsonData;
	
	private Activity activity;
	private LayoutInflater inflater;
	
	public HPH_CMSPickupContainerAdapter(Activity activity, HPH_Shippingjsondata jsonData) {
		
		this.activity = activity;
		this.jsonData = jsonData;
		this.inflater = activity.getLayoutInflater();
	}

	@Override
	public int getCount() {
		// Taken from the JSON holder on each call, so the row count tracks that object's current
		// contents.
		return jsonData.getlength();
	}

	@Override
	public Object getItem(int position) {
		// No item object is exposed; callers reach row data only through jsonData by position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View row = convertView;
		
		// Inflates only without a recycled row. All texts are set below in both cases, so a reused
		// row is fully overwritten.
		if (row == null) {
			row = inflater.inflate(R.layout.hph_cms_pc_layout, null);
		}
		
		final TextView TxContainer = (TextView) row.findViewById(R.id.pickup_container_tx);
    	final TextView TxIsoCode = (TextView) row.findViewById(R.id.pickup_iso_code_tx);
    	final TextView TxSeal = (TextView) row.findViewById(R.id.pickup_seal_tx);
    	final TextView TxPosition = (TextView) row.findViewById(R.id.pickup_position_tx);
    	final TextView TxCopino = (TextView) row.findViewById(R.id.pickup_copino_tx);
    	final TextView TxCoparnTitle = (TextView) row.findViewById(R.id.pickup_coparn_title);
    	final TextView TxCoparn = (TextView) row.findViewById(R.id.pickup_coparn_tx);
    	final TextView TxOwner = (TextView) row.findViewById(R.id.pickup_owner_tx);
    	final TextView TxLocation = (TextView) row.findViewById(R.id.pickup_location_tx);
        
    	TxContainer.setText(jsonData.getjson(position, "container_id"));
    	TxIsoCode.setText(jsonData.getjson(position, "iso_code"));
    	TxSeal.setText(jsonData.getjson(position, "seal"));
    	TxPosition.setText(jsonData.getjson(position, "position"));
    	TxCopino.setText(jsonData.getjson(position, "copino"));
    	// The owner comes from the "container_owner" key of each entry.
    	TxOwner.setText(jsonData.getjson(position, "container_owner"));
    	TxLocation.setText(jsonData.getjson(position, "location"));
    	
    	String coparn_value = jsonData.getjson(position, "coparn");
    	String coreor_vale = jsonData.getjson(position, "coreor");
    	
    	// Coreor takes precedence. Coreor "X1" with coparn "P1" shows the coreor label with X1; an
    	// empty coreor shows the coparn label with P1. Both title and value are set in each branch
    	// so a reused row keeps no stale label.
    	if (!coreor_vale.equals("")) {
    		TxCoparnTitle.setText(this.activity.getResources().getString(R.string.cms_coreor));
    		TxCoparn.setText(coreor_vale);
    	}
    	else {
    		TxCoparnTitle.setText(this.activity.getResources().getString(R.string.cms_coparn));
    		TxCoparn.setText(coparn_value);
    	}
    	
        return row;
    }
}
