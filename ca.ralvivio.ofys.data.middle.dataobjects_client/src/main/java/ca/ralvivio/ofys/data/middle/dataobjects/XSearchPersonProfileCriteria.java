/*
 * Carries the criteria for a person profile search: free text, a list of person ids and a set of
 * yes/no filters. Each filter is a boxed Boolean, so it can be left null as well as set to true or
 * false.
 */
package ca.ralvivio.ofys.data.middle.dataobjects;

import java.io.Serializable;
import java.util.List;

public class XSearchPersonProfileCriteria implements Serializable
{

	private static final long serialVersionUID = 1L;

	public String text;

	public List<Integer> idPersons;

	public Boolean isDeleted;

	public Boolean isUser;

	public Boolean isUserBlocked;

	public Boolean isUserActive;

	public Boolean isUserDeleted;

	public Boolean isEmployee;

	public Boolean isProfessionnal;

	public Boolean isTreatingProfessional;

	public Boolean isProfessionnalWithSchedule;


	@Override
	public String toString() {
		return "XSearchPersonProfileCriteria [text=" + text + ", isDeleted=" + isDeleted + ", isUser=" + isUser + ", isUserBlocked=" + isUserBlocked + ", isUserDeleted=" + isUserDeleted + ", isEmployee=" + isEmployee + ", isProfessionnal=" + isProfessionnal + ", isTreatingProfessional=" + isTreatingProfessional + ", isProfessionnalWithSchedule=" + isProfessionnalWithSchedule + "]";
	}

}
