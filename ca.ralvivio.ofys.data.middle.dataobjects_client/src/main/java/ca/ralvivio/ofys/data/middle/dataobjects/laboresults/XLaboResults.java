/*
 * Carries one lab result row: patient, entry time, site, value text, flag information, note, LOINC
 * code and an attached XLabType. The id, idPatient and entryDatetime are stored as primitives,
 * with -1 meaning absent. The boxed getters turn -1 into null and the boxed setters turn null into
 * -1, while the primitive overloads store the raw value. The getType and setType helpers read
 * through to the XLabType: they return null when none is attached and create one on the first
 * write. Equality and hashing depend on the id alone.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.laboresults;

import java.io.Serializable;

public final class XLaboResults implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * -1 is the sentinel for no id, so setId(-1) and setId((Integer) null) leave the same state,
	 * and getId() returns null for both.
	 */
	private int id = -1;
	private int idPatient = -1;
	private long entryDatetime = -1;
	private XLabType labType;
	private String siteCode;
    private String siteName;
    private String value;
    private String flags;
    private String note;
    public int flag;
    private String loinc_code;

    
    public Integer getId() {
		// A new boxed value is created on each call, so compare results with equals rather than
		// ==.
		return this.id == -1 ? null : new Integer(this.id);
	}

	public void setId(Integer id) {
		this.id = id == null ? -1 : id.intValue();
	}
    
	public Long getEntryDatetime() {
		return this.entryDatetime == -1 ? null : new Long(this.entryDatetime);
	}
	
	public void setEntryDatetime(Long entryDatetime) {
		this.entryDatetime = entryDatetime == null ? -1 : entryDatetime.longValue();
	}
	
	public void setId(int id) {
		this.id = id;
	}

	public void setIdPatient(int idPatient) {
		this.idPatient = idPatient;
	}

	/**
	 * A raw -1 passed here reads back as null from getEntryDatetime, the same as passing a null
	 * Long.
	 */
	public void setEntryDatetime(long entryDatetime) {
		this.entryDatetime = entryDatetime;
	}

    
	public String getSiteCode() {
		return this.siteCode;
	}

	public void setSiteCode(String siteCode) {
		this.siteCode = siteCode;
	}

	public String getSiteName() {
		return this.siteName;
	}

	public void setSiteName(String siteName) {
		this.siteName = siteName;
	}

	public String getValue() {
		return this.value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getFlags() {
		return this.flags;
	}

	public void setFlags(String flags) {
		this.flags = flags;
	}

    public String getNote() {
		return this.note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public final int getFlag() {
		return this.flag;
	}

	public final void setFlag(int flag) {
		this.flag = flag;
	}

	public final String getLoincCode() {
		return this.loinc_code;
	}

	public final void setLoinc(String loinc) {
		this.loinc_code = loinc;
	}
	
	public Integer getIdPatient() {
		return this.idPatient == -1 ? null : new Integer(this.idPatient);
	}
	
	public void setIdPatient(Integer idPatient) {
		this.idPatient = idPatient == null ? -1 : idPatient.intValue();
	}
	
	@Override
	public XLaboResults clone() {
		// Builds a fresh instance instead of calling super.clone(). labType goes through
		// XLabType.clone() when present, and the remaining fields are copied directly.
		XLaboResults c = new XLaboResults();
		c.id = this.id;
		c.idPatient = this.idPatient;
		c.entryDatetime = this.entryDatetime;
		c.labType = this.labType == null ? null : this.labType.clone();
		c.siteCode = this.siteCode;
		c.siteName = this.siteName;
		c.value = this.value;
		c.flags = this.flags;
		c.note = this.note;
		c.flag = this.flag;
		c.loinc_code = this.loinc_code;
		return c;
	}

	@Override
	public boolean equals(Object obj) {
		boolean equals = false;
		if(this == obj) {
			equals= true;
		} else if(obj instanceof XLaboResults) {
			// Any two XLaboResults whose hash codes match are treated as equal.
			equals = this.hashCode() == obj.hashCode();
		} 
		return equals;
	}
	
	@Override
	public int hashCode() {
		int hashCode = 0;
		if(this.getId() == null) {
			// Without an id, this falls back to Object.hashCode, the identity-based hash.
			hashCode = super.hashCode();
		} else {
			// For id 42, this hashes the fully qualified class name followed by "42". The class is
			// final, so getClass() always names XLaboResults here.
			hashCode = (this.getClass().getName()+this.getId()).hashCode();
		}
		return hashCode;
	}
	
	public XLabType getLabType() {
		return labType;
	}

	public void setLabType(XLabType labType) {
		this.labType = labType;
	}
	/**
	 * Each getType accessor returns null when no XLabType is attached instead of throwing.
	 */
	public String getTypeUnit() {
		return getLabType() == null ? null : getLabType().getUnit();
	}
	public String getTypeInterval() {
		return getLabType() == null ? null : getLabType().getInterval();
	}
	public String getTypeName() {
		return getLabType() == null ? null : getLabType().getName();
	}
	public String getTypeCode() {
		return getLabType() == null ? null : getLabType().getCode();
	}
	
	
	/**
	 * Creates an empty XLabType on the first write, so type fields can be set before any type is
	 * attached. The other setType methods follow the same pattern.
	 */
	public void setTypeInterval(String text) {
		if(getLabType() == null) {
			this.setLabType(new XLabType());
		}
		this.getLabType().setInterval(text);
	}
	public void setTypeCode(String text) {
		if(getLabType() == null) {
			this.setLabType(new XLabType());
		}
		this.getLabType().setCode(text);
	}
	public void setTypeName(String text) {
		if(getLabType() == null) {
			this.setLabType(new XLabType());
		}
		this.getLabType().setName(text);
	}
	public void setTypeUnit(String text) {
		if(getLabType() == null) {
			this.setLabType(new XLabType());
		}
		this.getLabType().setUnit(text);
	}
	
	
	
}
