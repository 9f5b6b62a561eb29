/*
 * Plain data holder for three strings, cntrId, cntrMode and apptStatus, each read and set through
 * its own getter and setter with no validation.
 */
package com.seltevex.hphstacks.entity;

public class TasContainer {
	private String cntrId;
	private String cntrMode;
	private String apptStatus;
	
	public String getCntrId() {
		return cntrId;
	}
	public void setCntrId(String cntrId) {
		this.cntrId = cntrId;
	}
	public String getCntrMode() {
		return cntrMode;
	}
	public void setCntrMode(String cntrMode) {
		this.cntrMode = cntrMode;
	}
	public String getApptStatus() {
		return apptStatus;
	}
	public void setApptStatus(String apptStatus) {
		this.apptStatus = apptStatus;
	}
}
