/*
 * Carries a fax search request and its results. The filters are professional, patient, status,
 * document and creation date ranges, user and name, with a sort key, a page offset and a page
 * size; the matching faxes and a hasNextPage flag hold the results. The page size is required at
 * construction and must be non-null and non-zero. The professional and patient objects are
 * transient, so after serialization only their ids remain, and their setters keep those ids in
 * step. cloneWithoutObject copies the filters for a new query.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.communication;

import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObjectList;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.util1.date.LocalDateRange;

import java.io.Serializable;

public final class XFaxSendContainer implements Serializable{
	private static final long serialVersionUID = -1177988178851198194L;
	
	private transient XBaseProfessionnal professionnal;
    private Integer idProfessionnal;
    private transient IPatient patient;
    private Integer idPatient;
	private XFaxStatus status;
	private LocalDateRange documentDateRange;
	private LocalDateRange creationDateRange;
	private Integer idUser;
	private String sortBy;
	private Integer offsetPage;
	private Integer nbResultByPage;
	private String name;
	
	/**
	 * Starts as an empty list; setImages replaces it.
	 */
	private EditableDataObjectList<XFaxSend> faxes = new EditableDataObjectList<>();
	public Boolean hasNextPage;
	
	
	/**
	 * A page size of 0 makes setNbResultByPage throw, and its message is rethrown as a
	 * NullPointerException: new XFaxSendContainer(0) fails with "nbResultByPage can't be set to
	 * 0". Negative sizes are accepted.
	 */
	public XFaxSendContainer(int nbPage) {
		try {
			setNbResultByPage(nbPage);
		} catch (Exception e) {
			throw new NullPointerException(e.getMessage());
		}		
	}
	
	public XFaxSendContainer cloneWithoutObject() {
		// The copy shares the date range objects and keeps patient, professional, faxes and
		// hasNextPage at their defaults, so it starts with a new empty faxes list.
		XFaxSendContainer copy=new XFaxSendContainer(this.nbResultByPage); 
		copy.creationDateRange = this.creationDateRange;
		copy.documentDateRange = this.documentDateRange;
		copy.idPatient = this.idPatient;
		copy.idProfessionnal = this.idProfessionnal;
		copy.idUser = this.idUser;
		copy.sortBy = this.sortBy;
		copy.offsetPage = this.offsetPage;
		copy.name = this.name;
		copy.nbResultByPage = this.nbResultByPage;
		if(this.status != null) {
			copy.status = this.status;
		}
		return copy;
	}
	
	public XFaxStatus getStatus() {
		return status;
	}
	public void setStatus(XFaxStatus status) {
		this.status = status;
	}
	public LocalDateRange getDocumentDateRange() {
		return documentDateRange;
	}
	public void setDocumentDateRange(LocalDateRange documentDateRange) {
		this.documentDateRange = documentDateRange;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public LocalDateRange getCreationDateRange() {
		return creationDateRange;
	}
	public void setCreationDateRange(LocalDateRange creationDateRange) {
		this.creationDateRange = creationDateRange;
	}
	public Integer getIdUser() {
		return idUser;
	}
	public void setIdUser(Integer idUser) {
		this.idUser = idUser;
	}
	public String getSortBy() {
		return sortBy;
	}
	public void setSortBy(String sortBy) {
		this.sortBy = sortBy;
	}
	public IPatient getPatient() {
		return patient;
	}
	public void setPatient(IPatient patient) {
		this.patient = patient;
		// The id follows the object and becomes null when the patient is cleared; there is no
		// other setter for idPatient.
		this.idPatient = patient == null ? null : patient.getId();
	}
	public XBaseProfessionnal getProfessionnal() {
		return professionnal;
	}
	public void setProfessionnal(XBaseProfessionnal professionnal) {
		this.professionnal = professionnal;
		this.idProfessionnal = professionnal == null ? null : professionnal.getId();
	}

	public EditableDataObjectList<XFaxSend> getFaxes() {
		return faxes;
	}
	public void setImages(EditableDataObjectList<XFaxSend> images) {
		this.faxes = images;
	}
	@Override
	public String toString() {
		final StringBuilder st = new StringBuilder();
		st.append("[name=").append(getName());
		st.append(", orderby=").append(getSortBy());
		st.append(", creationDateRange=").append(getCreationDateRange());
		st.append(", status=").append(getStatus() == null ? "-" : getStatus());
		st.append(", idUser=").append(getIdUser()).append(", patient=").append(getPatient());
		return st.toString();
	}

	public Integer getOffsetPage() {
		return offsetPage;
	}

	public void setOffsetPage(Integer offsetPage) {
		this.offsetPage = offsetPage;
	}

	public Integer getNbResultByPage() {
		return nbResultByPage;
	}

	public void setNbResultByPage(Integer nbResultByPage) throws RuntimeException {
		// The null check comes first so the comparison with 0 can unbox safely.
		if(nbResultByPage == null || nbResultByPage == 0) {
			throw new RuntimeException("nbResultByPage can't be set to " + nbResultByPage);
		}
		this.nbResultByPage = nbResultByPage;
	}

	public Integer getIdProfessionnal() {
		return idProfessionnal;
	}

	public Integer getIdPatient() {
		return idPatient;
	}
}
