/*
 * Serializable request to delete an immunization. It carries the immunization as a JSON string, a
 * coded reason, a free-text other reason and a transaction id, all in public fields. Every field
 * except the transaction id also has a getter and a setter.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.inspq.immunization;

import java.io.Serializable;

public class XInspqImmunizationDelete implements Serializable {
    private static final long serialVersionUID = 1L;
    public String immunisationJson;
    public XInspqCode reason;
    public String otherReason;
    public String faTransactionId;

    public String getImmunisationJson() {
	return immunisationJson;
    }

    public void setImmunisationJson(String immunisationJson) {
	this.immunisationJson = immunisationJson;
    }

    public XInspqCode getReason() {
	return reason;
    }

    public void setReason(XInspqCode reason) {
	this.reason = reason;
    }

    public String getOtherReason() {
	return otherReason;
    }

    public void setOtherReason(String otherReason) {
	this.otherReason = otherReason;
    }
    
    @Override
    public String toString() {
	// Leaves out otherReason and faTransactionId.
	return "XInspqImmunizationDelete [immunisationJson=" + immunisationJson + ", reason=" + reason + "]";
    }

}
