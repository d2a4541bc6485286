/*
 * Serializable request to set an immunization to forecast status, carrying the immunization as a
 * JSON string, a comment and a transaction id; toString leaves out the transaction id.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.inspq.immunization;

import java.io.Serializable;

public class XInspqImmunizationSettoforecaststatus implements Serializable {
    private static final long serialVersionUID = 1L;
    public String faTransactionId;
    public String immunisationJson;
    public String comment;

    @Override
    public String toString() {
	return "XInspqImmunizationSettoforecaststatus [immunisationJson=" + immunisationJson + ", comment=" + comment + "]";
    }
}
