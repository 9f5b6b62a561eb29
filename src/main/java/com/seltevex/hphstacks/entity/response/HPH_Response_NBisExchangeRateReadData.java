/*
 * Gson model for an exchange rate reply with public fields that callers read directly: the rate
 * and its timestamp, both raw strings and null when absent.
 */
package com.seltevex.hphstacks.entity.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class HPH_Response_NBisExchangeRateReadData
{
    @SerializedName("exchange_rate")
    @Expose
    public String exchange_rate;

    @SerializedName("exchange_rate_datetime")
    @Expose
    public String exchange_rate_datetime;
}
