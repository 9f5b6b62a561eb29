/*
 * Gson model for a GDPR reply: a message, a privacy policy link and a nested block with the
 * policy's last update text and content. getGdpr returns null when the reply has no gdpr key.
 */
package com.seltevex.hphstacks.entity.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class HPH_ResponseCmdGdprData {
    @SerializedName("message")
    @Expose
    private String message = "";

    @SerializedName("privacy_policy_url")
    @Expose
    private String privacyPolicyUrl = "";

    @SerializedName("gdpr")
    @Expose
    private Gdpr gdpr = null;


    public String getMessage() {
        return this.message;
    }


    public String getPrivacyPolicyUrl() {
        return this.privacyPolicyUrl;
    }


    public Gdpr getGdpr() {
        return this.gdpr;
    }

    /**
     * Nested block under the gdpr key, holding the last update text and the policy content.
     */
    public class Gdpr {
        @SerializedName("last_update")
        @Expose
        private String lastUpdate = "";

        @SerializedName("content")
        @Expose
        private String content = "";


        public String getLastUpdate() {
            return this.lastUpdate;
        }


        public String getContent() {
            return this.content;
        }
    }
}
