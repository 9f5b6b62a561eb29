package com.seltevex.hphstacks.entity;

/**
 * The appointment a cancel or change acts on, as the upcoming list row holds it. Each field stays
 * null until its setter is called.
 */
public class TasDeleteAppt {
	private String apptId;
	private String apptDate;
	private String apptTime;
	private String cntrId;
	private String cntrMode;
	private String driverId;

	public String getApptId() {
		return apptId;
	}
	public void setApptId(String apptId) {
		this.apptId = apptId;
	}
	public String getApptDate() {
		return apptDate;
	}
	public void setApptDate(String apptDate) {
		this.apptDate = apptDate;
	}
	public String getApptTime() {
		return apptTime;
	}
	public void setApptTime(String apptTime) {
		this.apptTime = apptTime;
	}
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
	public String getDriverId() {
		return driverId;
	}
	public void setDriverId(String driverId) {
		this.driverId = driverId;
	}
}
