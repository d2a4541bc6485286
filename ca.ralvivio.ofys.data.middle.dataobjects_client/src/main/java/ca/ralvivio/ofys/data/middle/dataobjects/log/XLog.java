/*
 * Holds one log entry as a serializable bean: the machine and user behind it (system user, IP and
 * MAC address, user name, roles), a dateTime number, the action and object kinds from XLogType1
 * and XLogType2, a crisis flag, two patient name fields and free text. Every field is set and read
 * through plain accessors with no checks, and toString joins all of them into one string.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.log;

import ca.ralvivio.ofys.data.middle.dataobjects.XUserRole;

import java.io.Serializable;
import java.util.EnumSet;

public final class XLog implements Serializable {
	private static final long serialVersionUID = 1L;

	private Integer id;
	private String systemUser;
	private String ipAddress;
	private String macAddress;
	private String userName;
	/**
	 * The setter keeps the given EnumSet reference and the getter returns it as is, so a caller
	 * that changes the returned set changes this entry.
	 */
	private EnumSet<XUserRole> userRoles;
	private Long dateTime;
	private XLogType1 type1;
	private XLogType2 type2;
	/**
	 * Primitive, so a new entry starts at false while every other field starts null.
	 */
	private boolean crisis;
	private String patientName;
	/**
	 * Kept apart from patientName with its own accessors; nothing here copies one into the other.
	 */
	private String patientNam;
	private String text;
	
	public XLog() {
		
	}

	public Integer getId() {
		return (this.id);
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getSystemUser() {
		return (this.systemUser);
	}

	public void setSystemUser(String systemUser) {
		this.systemUser = systemUser;
	}

	public String getIpAddress() {
		return (this.ipAddress);
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public String getMacAddress() {
		return (this.macAddress);
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public String getUserName() {
		return (this.userName);
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public EnumSet<XUserRole> getUserRoles() {
		return (this.userRoles);
	}

	public void setUserRoles(EnumSet<XUserRole> userRoles) {
		this.userRoles = userRoles;
	}

	public Long getDateTime() {
		return (this.dateTime);
	}

	public void setDateTime(Long dateTime) {
		this.dateTime = dateTime;
	}

	public XLogType1 getType1() {
		return (this.type1);
	}

	public void setType1(XLogType1 type1) {
		this.type1 = type1;
	}

	public XLogType2 getType2() {
		return (this.type2);
	}

	public void setType2(XLogType2 type2) {
		this.type2 = type2;
	}

	public boolean isCrisis() {
		return (this.crisis);
	}

	public void setCrisis(boolean crisis) {
		this.crisis = crisis;
	}

	public String getPatientName() {
		return (this.patientName);
	}

	public void setPatientName(String patientName) {
		this.patientName = patientName;
	}

	public String getPatientNam() {
		return (this.patientNam);
	}

	public void setPatientNam(String patientNam) {
		this.patientNam = patientNam;
	}

	public String getText() {
		return (this.text);
	}

	public void setText(String text) {
		this.text = text;
	}

	/**
	 * Prints every field, including both patient names and the full text.
	 */
	@Override
	public String toString() {
		return "XLog [id=" + id + ", systemUser=" + systemUser + ", ipAddress=" + ipAddress + ", macAddress="
				+ macAddress + ", userName=" + userName + ", userRoles=" + userRoles + ", dateTime=" + dateTime
				+ ", type1=" + type1 + ", type2=" + type2 + ", crisis=" + crisis + ", patientName=" + patientName
				+ ", patientNam=" + patientNam + ", text=" + text + "]";
	}

}
