package com.seltevex.hphstacks.http.cms;

import java.io.Serializable;

/**
 * One row of the gate-in slip list. type tells the row kind (HPH_Appconfig.type_info, type_dc,
 * type_pc, type_rtgc_dc, type_rtgc_pc, type_rtgc_info, type_empty): info rows carry the slip's
 * driver, company, licence plate, proceed location, pin, instruction and send time; container rows
 * carry one Dc or Pc and its counter (1, 2, ... within its list); the last (empty) row shows the
 * instruction and send time. Serializable so that a row can
 * be passed to HPH_CMS_Detail as an intent extra.
 */
public class GateInSlipListData implements Serializable {

    private int type;
    private String driver;
    private String company;
    private String licensePlate;
    private String proceedLocation;
    private String pin;
    private String instruction;
    private String sendDatetime;
    private Dc dc;
    private Pc pc;
    private int counter;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDriver() {
        return driver;
    }

    public void setDriver(String driver) {
        this.driver = driver;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getLicensePlate() {
        return licensePlate;
    }

    public void setLicensePlate(String licensePlate) {
        this.licensePlate = licensePlate;
    }

    public String getProceedLocation() {
        return proceedLocation;
    }

    public void setProceedLocation(String proceedLocation) {
        this.proceedLocation = proceedLocation;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public String getInstruction() {
        return instruction;
    }

    public void setInstruction(String instruction) {
        this.instruction = instruction;
    }

    public String getSendDatetime() {
        return sendDatetime;
    }

    public void setSendDatetime(String sendDatetime) {
        this.sendDatetime = sendDatetime;
    }

    public Dc getDc() {
        return dc;
    }

    public void setDc(Dc dc) {
        this.dc = dc;
    }

    public Pc getPc() {
        return pc;
    }

    public void setPc(Pc pc) {
        this.pc = pc;
    }

    public int getCounter() {
        return counter;
    }

    public void setCounter(int counter) {
        this.counter = counter;
    }
}
