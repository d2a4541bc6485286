/*
 * Serializable bean for a refusal: an agent, a list of antigens, a coded reason, a period given by
 * start and end calendars, location and organisation references, and a public transaction id. The
 * accessors read and write fields directly, except that getAntigens creates the list on first use.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.inspq.immunization;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class XInspqRefusal implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String versionId;
	private XInspqCode agent;
	private List<XInspqCode> antigens;
	private XInspqCode reason;
	private Calendar periodStart;
	private Calendar periodEnd;
	private XInspqReference location;
	private XInspqReference organisation;
	public String faTransactionId;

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

	public List<XInspqCode> getAntigens() {
		// The first call creates an empty list and keeps it, so callers can add antigens without a
		// null check. After setAntigens(null), the next call creates a fresh list.
		if(antigens == null) {
			antigens = new ArrayList<XInspqCode>();
		}
		return antigens;
	}
	
	public void setAntigens(List<XInspqCode> antigens) {
		this.antigens = antigens;
	}
	
	public XInspqCode getReason() {
		return reason;
	}
	
	public void setReason(XInspqCode reason) {
		this.reason = reason;
	}
	
	public Calendar getPeriodStart() {
		return periodStart;
	}
	
	public void setPeriodStart(Calendar periodStart) {
		this.periodStart = periodStart;
	}
	
	public Calendar getPeriodEnd() {
		return periodEnd;
	}
	
	public void setPeriodEnd(Calendar periodEnd) {
		this.periodEnd = periodEnd;
	}
	
	public XInspqReference getLocation() {
		return location;
	}
	
	public void setLocation(XInspqReference location) {
		this.location = location;
	}
	
	public XInspqReference getOrganisation() {
		return organisation;
	}
	
	public void setOrganisation(XInspqReference organisation) {
		this.organisation = organisation;
	}
	
	@Override
	public String toString() {
	    // Only id and versionId are shown.
	    return "XInspqRefusal [id=" + id + ", versionId=" + versionId + "]";
	}
}
