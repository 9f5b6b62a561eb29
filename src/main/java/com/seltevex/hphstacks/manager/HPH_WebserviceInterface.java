/*
 * Callback through which a caller receives a webservice response as HPH_WebserviceData.
 */
package com.seltevex.hphstacks.manager;

import com.seltevex.hphstacks.model.HPH_WebserviceData;

public interface HPH_WebserviceInterface {
	
	public void hph_response(HPH_WebserviceData response);

}
