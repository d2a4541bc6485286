/*
 * Links a professional to one lab result text as an editable data object that also serves as a
 * visualizator object of type LABO. It records that professional's note, seen and signed times, a
 * set of statuses and earlier result versions. Setters for the tracked fields call setUpdated
 * after storing. Status changes go through add and remove helpers, which edit the set in place and
 * also mark the object updated. Once id is set, hashing and equality use the string
 * "XLaboResultsProfessionnal" plus the id; before that, the inherited behaviour applies.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.laboresults;

import ca.ralvivio.ofys.data.middle.dataobjects.IVisualizatorObject;
import ca.ralvivio.ofys.data.middle.dataobjects.IVisualizatorTypeConverter;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.XVisualizatorType;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;

import java.util.EnumSet;
import java.util.List;

public final class XLaboResultsProfessionnal extends EditableDataObject implements IVisualizatorObject {
	private static final long serialVersionUID = 1L;
	
	public Integer id;
	public String note;
	public Long seenDatetime;
	public Long signedDatetime;

	public XBaseProfessionnal professionnal;
	/**
	 * Starts as an empty set rather than null, so the add and remove helpers work on a newly
	 * created object.
	 */
	public EnumSet<XLaboResultsProfessionnalStatus> status = EnumSet.noneOf(XLaboResultsProfessionnalStatus.class);
	
	public XLaboResultsText laboResults;
	public List<XLaboResultsText> prevLaboResultsVersions;
	public XLaboResultsText previousLaboResultsSeen;
	public String notesHistory;	
	public boolean hasDocPdf;
	public Short year; 
	
	@Override
	public Integer getId() {
		return id;
	}

	@Override
	public void setId(Integer id) {
		this.id = id;
		this.setUpdated();
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
		this.setUpdated();
	}

	public Long getSeenDatetime() {
		return seenDatetime;
	}

	public void setSeenDatetime(Long seenDatetime) {
		this.seenDatetime = seenDatetime;
		this.setUpdated();
	}
	
	public XBaseProfessionnal getProfessionnal() {
		return professionnal;
	}

	public void setProfessionnal(XBaseProfessionnal professionnal) {
		this.professionnal = professionnal;
		this.setUpdated();
	}

	
	public EnumSet<XLaboResultsProfessionnalStatus> getStatus() {
		return status;
	}

	
	public void setStatus(EnumSet<XLaboResultsProfessionnalStatus> status) {
		this.status = status;
		this.setUpdated();
	}

	public XLaboResultsText getLaboResults() {
		return laboResults;
	}

	public void setLaboResults(XLaboResultsText laboResults) {
		this.laboResults = laboResults;
		this.setUpdated();
	}
	
	@Override
	public boolean equals(Object obj) {
		boolean equals = false;

		if(obj instanceof XLaboResultsProfessionnal) {
			if(getId() == null) {
				// Without an id, equality is left to EditableDataObject.equals.
				equals = super.equals(obj);
			} else {
				// With an id, any XLaboResultsProfessionnal hashing the same string counts as
				// equal. For example, two rows with id 8 are equal regardless of their notes or
				// status.
				equals = this.hashCode() == obj.hashCode();
			}
		}
		return equals;
	}

	@Override
	public int hashCode() {
		int hashCode = 0;
		
		if(getId() == null) {
			hashCode = super.hashCode();     
		} else {
			hashCode = ("XLaboResultsProfessionnal" + getId()).hashCode();
		}
		
		return hashCode;
	}

	public final XLaboResultsText getPreviousLaboResultsSeen() {
		return previousLaboResultsSeen;
	}

	public final void setPreviousLaboResultsSeen(XLaboResultsText previousLaboResultsSeen) {
		this.previousLaboResultsSeen = previousLaboResultsSeen;
	}

	@Override
	public XLaboResultsProfessionnal clone() {
		XLaboResultsProfessionnal c = (XLaboResultsProfessionnal) super.clone();
		c.id = this.id;
		c.seenDatetime = this.seenDatetime;
		c.note = this.note;
		// The status set is cloned, so adding or removing a status on the copy leaves the
		// original's set unchanged.
		c.status = this.status.clone();
		c.hasDocPdf = this.hasDocPdf;
		
		if(this.professionnal != null) {
			// professionnal and laboResults are replaced by their own clones only when they are
			// non-null.
			c.professionnal = this.professionnal.clone();
		}
		
		if(this.laboResults != null) {
			c.laboResults = this.laboResults.clone();
		}

		return c;
	}


	public String getNotesHistory() {
		return notesHistory;
	}

	public void setNotesHistory(String notesHistory) {
		this.notesHistory = notesHistory;
	}

	public Long getSignedDatetime() {
		return signedDatetime;
	}

	public void setSignedDatetime(Long signedDatetime) {
		this.signedDatetime = signedDatetime;
		this.setUpdated();
	}

	@Override
	public String toString() {
		return String.format("XLaboResultsProfessionnal [id=%s, note=%s, seenDatetime=%s, signedDatetime=%s, professionnal=%s, status=%s, laboResults=%s, notesHistory=%s, previousLaboResultsSeen=%s]", 
				id, note, seenDatetime, signedDatetime, professionnal, status, laboResults, notesHistory, previousLaboResultsSeen);
	}

	public Integer getDataObjectId() {
		return this.getId();
	}


	/**
	 * Each call returns a new anonymous converter that always reports XVisualizatorType.LABO.
	 */
	public IVisualizatorTypeConverter getVisualizatorType() {
		return new IVisualizatorTypeConverter() {
			public XVisualizatorType asXVisualisatorType() {
				return XVisualizatorType.LABO;
			}
		};
	}


	public String getCacheName() {
		// Joins the class name, the id and the hash code with colons. For id 5, this gives the
		// class name, then ":5:", then the hash of "XLaboResultsProfessionnal5". Without an id,
		// the middle part reads "null" and the inherited hash follows.
		return this.getClass().getName() + ":" + this.getId() + ":" + this.hashCode();
	}

	public Integer getIdPatient() {
		// Always returns null, because this object stores no patient id of its own.
		return null;
	}
	
	/**
	 * Edits the current set in place, so the change is visible to anyone holding the set returned
	 * by getStatus.
	 */
	public void removeXLaboResultsProfessionnalStatus(XLaboResultsProfessionnalStatus x) {
		status.remove(x);
		setUpdated();
	}
	
	public void addXLaboResultsProfessionnalStatus(XLaboResultsProfessionnalStatus x) {
		status.add(x);
		setUpdated();
	}
}
