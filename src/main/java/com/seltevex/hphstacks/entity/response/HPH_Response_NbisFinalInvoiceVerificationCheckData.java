/*
 * Gson model for the final invoice verification amount, kept as an unparsed string that is null
 * when absent.
 */
package com.seltevex.hphstacks.entity.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class HPH_Response_NbisFinalInvoiceVerificationCheckData
{
    @SerializedName("invoice_amount")
    @Expose
    public String invoice_amount;
}
