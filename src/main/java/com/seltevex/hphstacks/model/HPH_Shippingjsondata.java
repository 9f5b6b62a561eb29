/*
 * Wraps a JSONArray of objects and reads one string value by row index and key, returning an empty
 * string on any JSONException.
 */
package com.seltevex.hphstacks.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HPH_Shippingjsondata {
	private JSONArray jsonarr;

	public HPH_Shippingjsondata(JSONArray str) {
		jsonarr = str;
	}

	public String getjson(int index, String key) {
		String str = "";
		try {
			JSONObject json = jsonarr.getJSONObject(index);
			str = json.getString(key);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return str;
	}

	public int getlength() {
		return jsonarr.length();
	}
}
