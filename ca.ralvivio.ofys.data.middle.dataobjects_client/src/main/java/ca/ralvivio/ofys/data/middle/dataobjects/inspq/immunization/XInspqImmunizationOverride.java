/*
 * Serializable request to override an immunization, carrying the immunization as a JSON string, a
 * coded reason, a comment and a transaction id in public fields with no accessors; toString omits
 * the transaction id.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.inspq.immunization;

import java.io.Serializable;

public class XInspqImmunizationOverride implements Serializable {
    private static final long serialVersionUID = 1L;

    public String immunisationJson;

    public XInspqCode reason;

    public String comment;
    
    public String faTransactionId;

    
    @Override
    public String toString() {
	return "XInspqImmunizationOverride [immunisationJson=" + immunisationJson + ", reason=" + reason + ", comment=" + comment + "]";
    }

}
