/*
 * Serializable bean describing a condition: agent and antigen codes, a coded-or-text reason with a
 * free-text alternative, a category, a location, evidence, a note and an onset period given by
 * start and end calendars. The accessors read and write the private fields directly, with no
 * validation or copying. faTransactionId is public and has no accessors.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.inspq.immunization;

import java.io.Serializable;
import java.util.Calendar;

public class XInspqCondition implements Serializable {	
	private static final long serialVersionUID = 1L;
		
	private String id;
	private String versionId;	
	private XInspqCode agent;
	private XInspqCode  antigen;
	/**
	 * reason and otherReason are stored separately, and nothing here limits the object to holding
	 * only one of them.
	 */
	private XInspqCodeOrText reason;
	private String otherReason;
	private String category;	
	private XInspqReference location;	
	private XInspqCodeOrText evidence;	
	private XInspqNote note;	
	public String faTransactionId;
	/**
	 * The onset period is two independent calendars. Nothing here checks that the start comes
	 * before the end, and either one may be null.
	 */
	private Calendar onsetPeriodStart;	
	private Calendar onsetPeriodEnd;	
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	
	public String getVersionId() {
		return versionId;
	}
	public void setVersionId(String versionId) {
		this.versionId = versionId;
	}
	
	public XInspqCode getAgent() {
		return agent;
	}
	
	public void setAgent(XInspqCode agent) {
		this.agent = agent;
	}

	public XInspqCodeOrText getReason() {
		return reason;
	}
	
	public void setReason(XInspqCodeOrText reason) {
		this.reason = reason;
	}
	
	public String getOtherReason() {
		return otherReason;
	}
	public void setOtherReason(String otherReason) {
		this.otherReason = otherReason;
	}
	
	public String getCategory() {
		return category;
	}
	
	public void setCategory(String category) {
		this.category = category;
	}
	
	public XInspqReference getLocation() {
		return location;
	}
	
	public void setLocation(XInspqReference location) {
		this.location = location;
	}
	
	public XInspqCodeOrText getEvidence() {
		return evidence;
	}
	
	public void setEvidence(XInspqCodeOrText evidence) {
		this.evidence = evidence;
	}
	
	public XInspqNote getNote() {
		return note;
	}
	
	public void setNote(XInspqNote note) {
		this.note = note;
	}
	
	public Calendar getOnsetPeriodStart() {
		return onsetPeriodStart;
	}
	
	public void setOnsetPeriodStart(Calendar onsetPeriodStart) {
		this.onsetPeriodStart = onsetPeriodStart;
	}
	
	public Calendar getOnsetPeriodEnd() {
		return onsetPeriodEnd;
	}
	
	public void setOnsetPeriodEnd(Calendar onsetPeriodEnd) {
		this.onsetPeriodEnd = onsetPeriodEnd;
	}
	
	public XInspqCode getAntigen() {
		return antigen;
	}
	
	public void setAntigen(XInspqCode antigen) {
		this.antigen = antigen;
	}	
	
	@Override
	public String toString() {
	    // Only id and versionId appear in the text form; the other fields are left out.
	    return "XInspqCondition [id=" + id + ", versionId=" + versionId + "]";
	}
	
}
