/*
 * Client-side model of a pending-results record tied to a patient, a professional and optional
 * form data. The constructor and convertc both go through init, which copies the source and then
 * calls setLimitDate so that the formatted date and the late flag are derived. x builds the
 * reverse XAttenteResultats for convertx. hashCode and equals rest on id alone.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

import ca.ralvivio.ofys.data.middle.dataobjects.eform.XAttenteResultats;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.CEditableDataObject;
import ca.ralvivio.util1.date.LocalDate;

import com.esotericsoftware.kryo.serializers.FieldSerializer;

import java.util.LinkedHashSet;

public class CAttenteResultats extends CEditableDataObject {
	
	private static final long serialVersionUID = 1L;

	/**
	 * Kryo's FieldSerializer.NotNull marks the field as never null during serialization, so it
	 * must hold a value before the object is serialized.
	 */
	@FieldSerializer.NotNull
	private Integer id;
	
	private CFormData formData;
	
    @FieldSerializer.NotNull
    private Integer idPatient;
    
    @FieldSerializer.NotNull
    private Integer idProf;
    
    private Short status;
    
    private String note;
    
    /**
     * Derived only in setLimitDate; it is never taken from the source directly.
     */
    private boolean isLate  = false;
    
	private LocalDate limitDate;
	
	private String limitDateStr;
	
	private LinkedHashSet<String> addedLinks;

	public CAttenteResultats() {
		super();
		
	}
	
	public CAttenteResultats(XAttenteResultats source) {
		init(source);
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public final Short getStatus() {
		return status;
	}

	public final void setStatus(Short status) {
		this.status = status;
	}

	public final CFormData getCFormData() {
		return formData;
	}

	public final void setBaseFormData(CFormData baseFormData) {
		this.formData = baseFormData;
	}

	public final Integer getIdPatient() {
		return idPatient;
	}

	public final void setIdPatient(Integer idPatient) {
		this.idPatient = idPatient;
	}

	public final Integer getIdProf() {
		return idProf;
	}

	public final void setIdProf(Integer idProf) {
		this.idProf = idProf;
	}

	public final String getNote() {
		return note;
	}

	public final void setNote(String note) {
		this.note = note;
	}

	public final LocalDate getLimitDate() {
		return limitDate;
	}

	/**
	 * Stores the date and, when it is non-null, refreshes limitDateStr and isLate; a null date
	 * leaves both earlier values untouched. isLate is true when the date is before today and
	 * status is below 90: for example, yesterday with status 50 gives true, and yesterday with
	 * status 90 gives false. status is unboxed here, so it must be non-null whenever a non-null
	 * date is passed.
	 */
	public final void setLimitDate(LocalDate limitDate) {
		this.limitDate = limitDate;
		if (limitDate != null) {
			this.limitDateStr = limitDate.formatHyphen();
			this.isLate = limitDate.before(LocalDate.today()) && status.shortValue() < 90;
		}
	}

	public final String getLimitDateStr() {
		return limitDateStr;
	}

	public final void setLimitDateStr(String limitDateStr) {
		this.limitDateStr = limitDateStr;
	}

	public final LinkedHashSet<String> getAddedLinks() {
		return addedLinks;
	}

	public final void setAddedLinks(LinkedHashSet<String> addedLinks) {
		this.addedLinks = addedLinks;
	}

	@Override
	public int hashCode() {
		// Only id contributes, to match equals: a null id hashes to 31, and any other id to 31
		// plus id.hashCode().
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if(CAttenteResultats.class!=obj.getClass() && CAttenteResultats.class!=obj.getClass())
			return false;
		final CAttenteResultats other = (CAttenteResultats) obj;
		// Two records whose ids are both null compare equal.
		if (this.id == null) {
			if (other.id != null)
				return false;
		} else if (!this.id.equals(other.id))
			return false;
		return true;
	}



	private void init(final XAttenteResultats source) {
		super.init(source);
		
		this.id = source.getId();
		this.idPatient = source.getIdPatient();
		this.idProf = source.getIdProf();
		this.formData = source.getBaseFormData() == null ? null : new CFormData(source.getBaseFormData(), null);
		this.note = source.getNote();
		// status is assigned before setLimitDate because setLimitDate reads it to compute isLate.
		this.status = source.getStatus();
		this.addedLinks = source.getAddedLinks();
		this.setLimitDate(source.getLimitDate() == null ? null : source.getLimitDate());
	}
	
	private XAttenteResultats x() {
		final XAttenteResultats res = new XAttenteResultats();
		super.x(res);

		// An id of 0 is sent as null, the same as a missing id.
		res.setId(this.id == null || this.id == 0 ? null :this.id);
		res.setIdPatient(this.idPatient);
		res.setIdProf(this.idProf);
		res.setBaseFormData(this.formData == null ? null : formData.toXBaseEformData());
		// The date is cloned so the outgoing object does not share this instance's LocalDate.
		res.setLimitDate(this.limitDate == null ? null : this.limitDate.clone());
		res.setNote(this.note);
		res.setAddedLinks(this.addedLinks);
		res.setStatus(this.status);
		
		return res;
	}
	
	@Override
	public <T> CEditableDataObject convertc(T type) {
		XAttenteResultats x = XAttenteResultats.class.cast(type);
		init(x);
		return this;
	}

	@Override
	public XAttenteResultats convertx() {
		return x();
	}

}
