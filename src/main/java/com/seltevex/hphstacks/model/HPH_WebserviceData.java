/*
 * Mutable record of one web service call, holding its request settings and its response.
 */
package com.seltevex.hphstacks.model;

import java.util.ArrayList;

import org.json.JSONObject;

public class HPH_WebserviceData {

    public int id;
    public int response_code;
    public int col;
    public String tag;
    public String url;
    public boolean ignoreVersionCheck;
    public boolean useIntermediateCertPin;
    public boolean success;
    public ArrayList<String> param;
    public JSONObject json;
    public JSONObject request_json;

    /**
     * Numeric fields start at -1 and strings empty; param is an empty list ready for add;
     * useIntermediateCertPin is the one flag defaulting to true.
     */
    public HPH_WebserviceData() {
        id = -1;
        response_code = -1;
        col = -1;
        tag = "";
        url = "";
        ignoreVersionCheck = false;
        useIntermediateCertPin = true;
        success = false;
        param = new ArrayList<>();
        json = null;
        request_json = null;

    }
}
