package ca.ralvivio.ofys.data.middle.dataobjects.encounter;

import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.chat.LINK_TYPE;
import ca.ralvivio.ofys.data.middle.dataobjects.chat.MessageLink;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.patient.IPatientRelated;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Objects;

/**
 * presenting the XBaseEncounter much like it is in database
 * there are idAnchor in order to have the history...
 */
public class XBaseEncounter extends EditableDataObject implements IPatientRelated {

	private static final long serialVersionUID = 1L;

	private Integer id;

	/**
	 * idAnchor is setup whenever encounter are mixed with a history...
	 * so link to first element of the history (well within this one...)
	 */
	private Integer idAnchor;
	
	private Boolean isDeleted;

	private Integer site;

	private Integer professionnal;

	public Integer idPatient;

	private XPatient patient;
	
	private Long datetime;

	private XEncounterType encounterType;

	/**
	 * used in some specific cases where one want to keep the history of the engagement as well as other cases..
	 */
	public boolean isLastOfTheRevisions = false;

	public List<XBaseEncounter> lstPreviousRevisions = new ArrayList<>(0);

	public XBaseEncounter previousMajorVersion = null;

	// labels of the encounter, kept apart from the encounter type
	public EnumSet<XEncounterLabel> encLabel = EnumSet.noneOf(XEncounterLabel.class);
	
	public EnumSet<XEncounterLabel> getEncLabel() {
		return encLabel;
	}

	/**
	 * Stores the given set itself, not a copy, so later add or remove calls also change the
	 * caller's set; a null set makes them throw.
	 */
	public void setEncLabel(EnumSet<XEncounterLabel> status) {
		this.encLabel = status;
		setUpdated();
	}

	public void removeXEncounterLabel(XEncounterLabel x) {
		this.encLabel.remove(x);
		setUpdated();
	}

	public void addXEncounterLabel(XEncounterLabel x) {
		this.encLabel.add(x);
		setUpdated();
	}
	
	public Integer getIdAnchor() {
		return this.idAnchor;
	}

	/**
	 * Does not call setUpdated, and for a saved encounter it changes hashCode and therefore
	 * equality.
	 */
	public void setIdAnchor(Integer idAnchor) {
		this.idAnchor = idAnchor;
	}

	@Override
	public Integer getId() {
		return this.id;
	}

	@Override
	public void setId(Integer id) {
		this.id = id;
		setUpdated();
	}

	public Boolean getIsDeleted() {
		return this.isDeleted;
	}

	public void setIsDeleted(Boolean isDeleted) {
		this.isDeleted = isDeleted;
		setUpdated();
	}

	public Integer getProfessionnal() {
		return this.professionnal;
	}

	public void setProfessionnal(Integer professionnal) {
		this.professionnal = professionnal;
		setUpdated();
	}

	@Override
	public XPatient getPatient() {
		return this.patient;
	}
	
	public void setPatient(XPatient patient) {
		this.patient = patient;
		setUpdated();
	}

	public Long getDatetime() {
		return this.datetime;
	}

	public void setDatetime(Long datetime) {
		this.datetime = datetime;
		setUpdated();
	}

	public XEncounterType getEncounterType() {
		return this.encounterType;
	}

	public void setEncounterType(XEncounterType encounterType) {
		this.encounterType = encounterType;
		setUpdated();
	}

	/**
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// With an id, the hash comes from id and idAnchor. For example, id 5 with no anchor gives
		// 31*(31*(31+h)+5), where h is the hash of "XEncounter".
		if (this.id != null) {
			result = prime * result + "XEncounter".hashCode();
			result = prime * result + ((this.id == null) ? 0 : this.id.hashCode());
			result = prime * result + ((this.idAnchor == null) ? 0 : this.idAnchor.hashCode());
		} else {
			// An unsaved encounter uses its identity hash, so setId changes the hash; do not keep
			// one in a hash-based set or map across setId.
			result = System.identityHashCode(this);
		}
		return result;
	}

	/**
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof XBaseEncounter)) {
			return false;
		}
		XBaseEncounter other = (XBaseEncounter) obj;
		// A saved encounter matches any XBaseEncounter, subclasses included, that has the same id
		// and idAnchor; an unsaved one matches only itself.
		if (this.id == null || other.id == null) {
			return false;
		}
		return this.id.equals(other.id) && Objects.equals(this.idAnchor, other.idAnchor);
	}

	@Override
	public XBaseEncounter clone() {
		XBaseEncounter c = (XBaseEncounter) super.clone();
		c.encLabel = encLabel == null ? null : encLabel.clone();
		return c;
	}

	@Override
	public String toString() {
		return String.format("XBaseEncounter [id=%s, idAnchor=%s, site=%s, datetime=%s]",
				this.id,
				this.idAnchor,
				this.site,
				this.datetime);
	}

	/**
	 * @return the site
	 */
	public Integer getSite() {
		return this.site;
	}

	public void setSite(Integer site) {
		this.site = site;
		setUpdated();
	}

	@Override
	public MessageLink getMessageLink() {
		MessageLink ml = null;
		// Without an anchor there is nothing to link to, so the method returns null and callers
		// must handle it.
		if (this.getIdAnchor() != null) {
			ml = new MessageLink (this.getPatient(), LINK_TYPE.RENCONTRE, this.getIdAnchor());
		}
		return ml;
	}

}
