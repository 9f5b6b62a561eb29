/*
 * Gson envelope for server replies, with the typed payload under "data" and a raw JSON object
 * under "error". Success depends only on whether data came back non-null, so a reply that carries
 * both data and an error still counts as success. The error helpers read fields from the error
 * object and fall back to defaults, logging the problem instead of throwing.
 */
package com.seltevex.hphstacks.entity.response;

import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class HPH_Response <T>
{
    public static final String TAG = "HPH_Response";

    @SerializedName("data")
    @Expose
    private T data = null;

    @SerializedName("error")
    @Expose
    public JsonObject error = null;

    /**
     * A null payload means failure even when error is also null, as with an empty JSON object.
     */
    public boolean isSuccess()
    {
        return this.data != null;
    }

    public T getData()
    {
        return this.data;
    }

    /**
     * A missing "message" key makes get return null, and a value that cannot be read as a string
     * makes getAsString throw; both are caught here and give "Unknown error".
     */
    public String getErrorMessage()
    {
        try
        {
            return (this.error != null)
                    ? this.error.get("message").getAsString()
                    : "Unknown error";
        }
        catch (Exception ex)
        {
            Log.e(TAG, "getErrorMessage(): cannot get error message. " + ex.toString());
            ex.printStackTrace();

            return "Unknown error";
        }
    }

    /**
     * True only when the named key exists and holds a non-empty string. A JSON null or an object
     * value makes getAsString throw, which is caught and returns false.
     */
    public boolean hasSpecificErrorMessage(String errorName)
    {
        try
        {
            return (this.error != null &&
                    this.error.has(errorName) &&
                    !"".equals(this.error.get(errorName).getAsString())
                    );
        }
        catch (Exception ex)
        {
            Log.e(TAG, "hasSpecificErrorMessage(): cannot get error message. " + ex.toString());
            ex.printStackTrace();

            return false;
        }
    }
}
