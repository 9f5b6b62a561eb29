/*
 * Bundles the parameters of one version-check request: its kind, the calling activity, web service
 * data and callback, token, two URLs and logout handling. Fields are public and set directly by
 * callers.
 */
package com.seltevex.hphstacks.version_check;

import android.app.Activity;

import com.seltevex.hphstacks.HPH_Home;
import com.seltevex.hphstacks.manager.HPH_WebserviceInterface;
import com.seltevex.hphstacks.model.HPH_WebserviceData;

public class VerCheckApiInfo {
    public final static int type_request = 0;
    public final static int type_request_gcm = 1;
    public final static int type_request_other = 2;
    public final static int type_request_logout = 3;

    /**
     * Starts at -1, which matches none of the type_request constants until a caller assigns one.
     */
    public int type = -1;
    public Activity act;
    public HPH_WebserviceData wsdata;
    public HPH_WebserviceInterface wsinterface;
    public String token;
    public String dev_url;
    public String bu_url;
    public HPH_Home.LogoutCallback logoutCallback;
    public boolean restartHomePage;
}
