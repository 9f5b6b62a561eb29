/*
 * Holds one SMS sender address and body, both starting as empty strings.
 */
package com.seltevex.hphstacks.sms;

public class SMSDetail {
    public String address;
    public String body;

    public SMSDetail() {
        address = "";
        body = "";
    }
}
