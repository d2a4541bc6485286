/*
 * Groups a text field, several nullable Boolean flags, a list of professional types and a plain
 * boolean into one serializable value.
 */
package ca.ralvivio.ofys.data.middle.dataobjects;

import ca.ralvivio.ofys.data.middle.dataobjects.professionnal.XProfessionnalType;

import java.io.Serializable;
import java.util.List;

public final class XProfessionnalCriteria implements Serializable
{


	/**
	 * SerialID
	 */
	private static final long			serialVersionUID	= 1L;

	public String						nameOrCode;
	public Boolean						useAppointment;
	public Boolean						isTreating;
	public Boolean isHubSynchro;
	public List<XProfessionnalType>	types;
	public boolean						returnOneOrNone;
	public Boolean                    isActive;

	@Override
	public String toString() {
		// Lists five of the fields; isHubSynchro and types are left out of this text.
		return "XProfessionnalCriteria [nameOrCode=" + nameOrCode + ", useAppointment=" + useAppointment + ", isTreating=" + isTreating + ", returnOneOrNone=" + returnOneOrNone + ", isActive=" + isActive + "]";
	}
}
