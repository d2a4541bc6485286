/*
 * Serializable bean for one immunization record: agent, trade name and lot, date, dose quantity,
 * site, route and reason, whether the dose was not given and why, location, performer and notes.
 * Several values have a companion Boolean, such as tradeNameIsUnknown or doseQuantityIsUnknown,
 * that is stored independently of the value itself. The two list properties are created lazily by
 * their getters, so callers can add to them directly. The other accessors simply read and write
 * fields.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.inspq.immunization;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class XInspqImmunization implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * This Boolean, like the other Boolean fields, reads back as null rather than false when it
     * was never set.
     */
    private Boolean updatePatientProfile;
    private String id;
    private String versionId;
    private XInspqCodeOrText agent;
    private String tradeName;
    private Boolean tradeNameIsUnknown;
    private String lotNumber;
    private String lotId;
    private Calendar date;
    private XInspqQuantity doseQuantity;
    /**
     * The quantity and its unknown flag are separate fields; setting one neither clears nor
     * changes the other.
     */
    private Boolean doseQuantityIsUnknown;
    private XInspqCode site;
    private XInspqCode route;
    private XInspqCode reason;
    private Boolean wasNotGiven;

    private List<XInspqCodeOrText> reasonNotGiven;
    private XInspqReference location;
    private XInspqReference performer;
    private List<XInspqNote> notes;
    public String faTransactionId;

    public Boolean getUpdatePatientProfile() {
	return updatePatientProfile;
    }

    public void setUpdatePatientProfile(Boolean updatePatientProfile) {
	this.updatePatientProfile = updatePatientProfile;
    }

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

    public XInspqCodeOrText getAgent() {
	return agent;
    }

    public void setAgent(XInspqCodeOrText agent) {
	this.agent = agent;
    }

    public String getTradeName() {
	return tradeName;
    }

    public void setTradeName(String tradeName) {
	this.tradeName = tradeName;
    }

    public Boolean getTradeNameIsUnknown() {
	return tradeNameIsUnknown;
    }

    public void setTradeNameIsUnknown(Boolean tradeNameIsUnknown) {
	this.tradeNameIsUnknown = tradeNameIsUnknown;
    }

    public String getLotNumber() {
	return lotNumber;
    }

    public void setLotNumber(String lotNumber) {
	this.lotNumber = lotNumber;
    }

    public String getLotId() {
	return lotId;
    }

    public void setLotId(String lotId) {
	this.lotId = lotId;
    }

    public Calendar getDate() {
	return date;
    }

    public void setDate(Calendar date) {
	this.date = date;
    }

    public XInspqQuantity getDoseQuantity() {
	return doseQuantity;
    }

    public void setDoseQuantity(XInspqQuantity doseQuantity) {
	this.doseQuantity = doseQuantity;
    }

    public Boolean getDoseQuantityIsUnknown() {
	return doseQuantityIsUnknown;
    }

    public void setDoseQuantityIsUnknown(Boolean doseQuantityIsUnknown) {
	this.doseQuantityIsUnknown = doseQuantityIsUnknown;
    }

    public XInspqCode getSite() {
	return site;
    }

    public void setSite(XInspqCode site) {
	this.site = site;
    }

    public XInspqCode getRoute() {
	return route;
    }

    public void setRoute(XInspqCode route) {
	this.route = route;
    }

    public XInspqCode getReason() {
	return reason;
    }

    public void setReason(XInspqCode reason) {
	this.reason = reason;
    }

    public List<XInspqCodeOrText> getReasonNotGiven() {
	// Creates an empty list with room for 3 entries on first access. The getter therefore never
	// returns null, and adding to the returned list changes this object.
	if (reasonNotGiven == null) {
	    reasonNotGiven = new ArrayList<XInspqCodeOrText>(3);
	}
	return reasonNotGiven;
    }

    public void setReasonNotGiven(List<XInspqCodeOrText> reasonNotGiven) {
	// Setting null is allowed; the next getReasonNotGiven call then replaces it with a new empty
	// list.
	this.reasonNotGiven = reasonNotGiven;
    }

    public XInspqReference getLocation() {
	return location;
    }

    public void setLocation(XInspqReference location) {
	this.location = location;
    }

    public XInspqReference getPerformer() {
	return performer;
    }

    public void setPerformer(XInspqReference performer) {
	this.performer = performer;
    }

    public List<XInspqNote> getNotes() {
	// Uses the same lazy creation as reasonNotGiven: a null field becomes a new empty list of
	// capacity 3 that stays on this object.
	if (notes == null) {
	    notes = new ArrayList<XInspqNote>(3);
	}
	return notes;
    }

    public void setNotes(List<XInspqNote> notes) {
	this.notes = notes;
    }

    public Boolean getWasNotGiven() {
	return wasNotGiven;
    }

    public void setWasNotGiven(Boolean wasNotGiven) {
	this.wasNotGiven = wasNotGiven;
    }

    @Override
    public String toString() {
	// The text form names only id and versionId.
	return "XInspqImmunization [id=" + id + ", versionId=" + versionId + "]";
    }

}
