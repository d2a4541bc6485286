/*
 * Plain client copy of an encounter, including its revision history. The constructor copies the
 * base fields, then converts each previous revision and the previous major version into a
 * CBaseEncounter by recursion. As a result, one call builds the whole chain of revisions.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XBaseEncounter;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XCode;

import java.util.ArrayList;
import java.util.List;

public class CBaseEncounter{
    
    public Integer id;

    public Integer idAnchor;

    public Boolean isDeleted;

    public Integer site;

    public Integer professionnal;

    public Integer supervisor;

    public CPatient patient;

    public Boolean isSigned;

    public Long datetime;

    public String reason;
    
    public XCode visitReason;
    
    /** attribut utiliser dans le contexte des revisions    **/
    
    public boolean isLastOfTheRevisions = false;

    public List<CBaseEncounter> lstPreviousRevisions = new ArrayList<CBaseEncounter>(0);
    
    public CBaseEncounter previousMajorVersion = null;
    
	/**
	 * xe must be non-null, so use c for input that may be null. supervisor, isSigned, reason and
	 * visitReason are not filled here.
	 */
	public CBaseEncounter(XBaseEncounter xe) {
    	this.id = xe.getId();
	    this.idAnchor = xe.getIdAnchor();
	    this.isDeleted = xe.getIsDeleted();
	    this.site = xe.getSite();
	    this.professionnal = xe.getProfessionnal();
	    this.patient = xe.getPatient() == null ? null :  new CPatient(xe.getPatient());
	    this.datetime = xe.getDatetime();
	    
	    this.isLastOfTheRevisions = xe.isLastOfTheRevisions;
	    setLstPreviousRevisions(xe.lstPreviousRevisions);
	    this.previousMajorVersion = xe.previousMajorVersion == null ? null : new CBaseEncounter(xe.previousMajorVersion);
	}

	/**
	 * Appends to the existing list instead of replacing it, so calling it twice duplicates
	 * entries; a null argument throws NullPointerException in the loop.
	 */
	public void setLstPreviousRevisions(List<XBaseEncounter> lstPreviousRevisions) {
		for(XBaseEncounter bEnc : lstPreviousRevisions) {
			this.lstPreviousRevisions.add(new CBaseEncounter(bEnc));
		}
	}
	
	public static CBaseEncounter c(XBaseEncounter x) {
		return x == null ? null : new CBaseEncounter(x);
	}
}
