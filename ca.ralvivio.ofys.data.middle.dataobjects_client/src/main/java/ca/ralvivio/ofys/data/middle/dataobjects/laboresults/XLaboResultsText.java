/*
 * Carries one stored lab result text: id, lab file id, entry time, request types, lab number,
 * compressed text and HL7 bytes, patient, professional and flag. The fields are public and also
 * have accessors. getName builds a display label from the entry time and requests. clone copies
 * the byte arrays and clones patient and professional. Equality is decided by comparing hash
 * codes, which derive from the id.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.laboresults;

import ca.ralvivio.ofys.data.middle.dataobjects.XBasePatient;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.preferences.FormatDateProvider;
import ca.ralvivio.util1.date.DateUtil;

public final class XLaboResultsText implements IDataObject {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Public fields can be changed directly, bypassing the setters.
	 */
	public Integer id;
	public Integer idLabFileName;
	public Long entryDatetime;
	public String requestTypes;
	public String labNo;
	public byte[] textValueCompressed;
	public byte[] hl7ValueCompressed;
	
	public XBasePatient patient;
	
	public XBaseProfessionnal professionnal;
	
	public XLaboResultsFlag flag;
	
	public byte[] getTextValueCompressed() {
		return textValueCompressed;
	}

	public void setTextValueCompressed(byte[] textValueCompressed) {
		this.textValueCompressed = textValueCompressed;
	}

	public byte[] getHl7ValueCompressed() {
		return hl7ValueCompressed;
	}

	public void setHl7ValueCompressed(byte[] hl7ValueCompressed) {
		this.hl7ValueCompressed = hl7ValueCompressed;
	}

	@Override
	public Integer getId() {
		return id;
	}

	@Override
	public void setId(Integer id) {
		this.id = id;
	}

	public final Integer getIdLabFileName() {
		return idLabFileName;
	}

	public final void setIdLabFileName(Integer idLabFileName) {
		this.idLabFileName = idLabFileName;
	}

	public Long getEntryDatetime() {
		return entryDatetime;
	}

	public void setEntryDatetime(Long entryDatetime) {
		this.entryDatetime = entryDatetime;
	}

	public String getRequests() {
		return this.requestTypes;
	}
	
	public void setRequests( String requests ){
		this.requestTypes = requests;
	}

	public XBasePatient getPatient() {
		return this.patient;
	}

	public void setPatient( XBasePatient patient ) {
		this.patient = patient;		
	}

	public XLaboResultsFlag getFlag() {
		return this.flag;
	}

	public void setFlag( XLaboResultsFlag flag ) {
		this.flag = flag;
	}
	

	/**
	 * Formats entryDatetime with the preference date pattern followed by " HH:mm", then appends ":
	 * " and requestTypes.
	 */
	public String getName() {
		return DateUtil.format(getEntryDatetime(), FormatDateProvider.getFormatDate().toString()+" HH:mm") + ": " + getRequests();
	}

	/**
	 * super.clone already copies every field, including idLabFileName. The later steps replace the
	 * arrays and the patient and professional with fresh copies, so the copy shares no mutable
	 * state with the original through them.
	 */
	@Override
	public XLaboResultsText clone() {
		XLaboResultsText c;
		try {
			c = (XLaboResultsText) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError();
		}

		c.id = this.id;
		
		if( this.textValueCompressed == null ){
			c.textValueCompressed = null;
		}else{
			// A new array of the same length, filled by arraycopy, so writing into the clone's
			// bytes leaves the original unchanged.
			c.textValueCompressed = new byte[ this.textValueCompressed.length ];
			System.arraycopy(this.textValueCompressed, 0
					, c.textValueCompressed, 0, this.textValueCompressed.length);
		}
		
		if( this.hl7ValueCompressed == null ){
			c.hl7ValueCompressed = null;
		}else{
			c.hl7ValueCompressed = new byte[ this.hl7ValueCompressed.length ];
			System.arraycopy(this.hl7ValueCompressed, 0
					, c.hl7ValueCompressed, 0, this.hl7ValueCompressed.length);
		}
		
		c.entryDatetime = this.entryDatetime;
		c.flag = this.flag;
		c.labNo = this.labNo;
		c.requestTypes = this.requestTypes;
		
		// When the patient is null, the field stays null as copied by super.clone.
		if( this.patient != null ){
			c.patient = this.patient.clone();
		}
		
		if( this.professionnal != null ){
			c.professionnal = this.professionnal.clone();
		}	
		
		return c;
	}

	public String getLabNo() {
		return this.labNo;
	}

	public void setLabNo( String labNo ) {
		this.labNo = labNo;
	}

	/**
	 * True for the same reference, or for another XLaboResultsText whose hashCode is equal.
	 */
	@Override
	public boolean equals(Object obj) {
		boolean equals = false;
		
		if( this == obj )
			equals = true;
		else if( obj instanceof XLaboResultsText )
			equals = hashCode() == obj.hashCode();
		
		return equals;
	}

	/**
	 * With an id, hashes the class name joined to the id, so two texts with id 42 both hash the
	 * string ending in "XLaboResultsText42" and count as equal. Without an id, it falls back to
	 * the identity hash, so only the same object matches.
	 */
	@Override
	public int hashCode() {
		int hashCode = 0;
		
		if( getId() == null )
			hashCode = super.hashCode();
		else
			hashCode = (getClass().getName() + getId()).hashCode();
		
		return hashCode;
	}

	@Deprecated
	@Override
	public void initialize() {
		
	}

	@Override
	public String toString() {
		return String
				.format("XLaboResultsText [id=%s, entryDatetime=%s, requestTypes=%s, labNo=%s, patient=%s, professionnal=%s, flag=%s]",
						this.id, this.entryDatetime, this.requestTypes,
						this.labNo, this.patient, this.professionnal, this.flag);
	}

	public XBaseProfessionnal getProfessionnal() {
		return professionnal;
	}

	public void setProfessionnal(XBaseProfessionnal professionnal) {
		this.professionnal = professionnal;
	}

}
