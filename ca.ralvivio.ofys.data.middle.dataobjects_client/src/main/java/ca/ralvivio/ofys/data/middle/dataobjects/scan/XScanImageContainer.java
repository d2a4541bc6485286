/*
 * Holds filter and paging criteria for a patient image query (statuses, labels, results, date
 * ranges, sort, page offset and size) together with the images found. It is Serializable. Patient
 * and professional objects are transient, and setPatient and setProfessionnal store their ids
 * beside them, so only the ids survive serialization. The status, label and result filters start
 * null and are created on first add. cloneWithoutObject copies the criteria into a new instance
 * without the loaded objects.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.scan;

import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObjectList;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.label.XLabelDef;
import ca.ralvivio.util1.date.LocalDateRange;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class XScanImageContainer implements Serializable {
	private static final long serialVersionUID = -1177988178851198194L;

	/**
	 * Transient, so only idProfessionnal remains after serialization. setProfessionnal keeps both
	 * in step, but setIdProfessionnal changes only the id.
	 */
	private transient XBaseProfessionnal professionnal;
	private Integer idProfessionnal;

	/**
	 * Transient like professionnal; idPatient is what survives serialization.
	 */
	private transient IPatient patient;
	private Integer idPatient; 
	private EnumSet<XPatientImageProfessionnalStatus> status;
	private List<XLabelDef> labels;
	private boolean allLabelDefs = false;
	private Set<XPatientImageResultType> results;
	private LocalDateRange documentDateRange;
	private LocalDateRange creationDateRange;
	private Integer idUser;
	private String sortBy;
	private Integer offsetPage;
	private Integer nbResultByPage;
	
	private String name;
	/**
	 * images starts as an empty list and baseImages as an empty array, so neither is null unless a
	 * setter is given null.
	 */
	private EditableDataObjectList<XPatientImage> images = new EditableDataObjectList<>();
	
	private XBasePatientImage[] baseImages = new XBasePatientImage[0];
	private boolean getFuturAppts;
	
	/**
	 * Null until assigned; cloneWithoutObject does not copy it.
	 */
	public Boolean hasNextPage;

	/**
	 * The int is boxed into nbResultByPage, and any exception from the setter is rethrown as a
	 * NullPointerException carrying its message.
	 */
	public XScanImageContainer(int nbResultByPage) {
		try {
			this.setNbResultByPage(nbResultByPage);
		} catch (Exception e) {
			throw new NullPointerException(e.getMessage());
		}
	}
	
	/**
	 * Status gets its own EnumSet and labels a new list, so adding to the clone's filters leaves
	 * the source untouched. The label objects and date ranges are still shared. Fields not
	 * assigned here (patient and professional objects, images, baseImages, results, getFuturAppts,
	 * hasNextPage) keep new-instance defaults.
	 */
	public XScanImageContainer cloneWithoutObject() {
		XScanImageContainer c = new XScanImageContainer(this.nbResultByPage);
		c.allLabelDefs = this.allLabelDefs;
		
		c.creationDateRange = this.creationDateRange;
		c.documentDateRange = this.documentDateRange;
		
		c.idPatient = this.idPatient;
		c.idProfessionnal = this.idProfessionnal;
		c.idUser = this.idUser;
		
		c.sortBy = this.sortBy;
		c.offsetPage = this.offsetPage;
		c.name = this.name;
		c.nbResultByPage = this.nbResultByPage;
		if (this.status != null) {
			c.status = EnumSet.copyOf(this.status);
		}
		
		if (this.labels != null) {
			c.labels = new ArrayList<>(this.labels.size());
			for (XLabelDef d : this.labels) {
				c.labels.add(d);
			}
		}
		return c;
	}

	public EnumSet<XPatientImageProfessionnalStatus> getStatus() {
		return status;
	}

	/**
	 * Creates an empty EnumSet on first add; adding a status already present changes nothing.
	 */
	public void addStatus(XPatientImageProfessionnalStatus status) {
		if (this.getStatus() == null)
			this.setStatus(EnumSet.noneOf(XPatientImageProfessionnalStatus.class));
		this.getStatus().add(status);
	}

	public void setStatus(EnumSet<XPatientImageProfessionnalStatus> status) {
		this.status = status;
	}

	/**
	 * Null defs are ignored; the list is created on first add and duplicates are kept.
	 */
	public void addLabelDef(XLabelDef type) {
		if (type != null) {
			if (this.getLabelDefs() == null)
				this.setLabelDefs(new ArrayList<>());
			this.getLabelDefs().add(type);
		}
	}

	/**
	 * getLabelDefs and getLabels, with their setters, share the same labels field.
	 */
	public List<XLabelDef> getLabelDefs() {
		return labels;
	}

	public void setLabelDefs(List<XLabelDef> types) {
		this.labels = types;
	}

	public Set<XPatientImageResultType> getResults() {
		return results;
	}

	public void setResults(Set<XPatientImageResultType> results) {
		this.results = results;
	}

	/**
	 * Creates a HashSet on first add, so insertion order is not kept.
	 */
	public void addResult(XPatientImageResultType result) {
		if (this.getResults() == null)
			this.setResults(new HashSet<XPatientImageResultType>());
		this.getResults().add(result);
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

	public List<XLabelDef> getLabels() {
		return labels;
	}

	public void setLabels(List<XLabelDef> labels) {
		this.labels = labels;
	}

	public boolean isAllLabelDefs() {
		return allLabelDefs;
	}

	public void setAllLabelDefs(boolean allLabelDefs) {
		this.allLabelDefs = allLabelDefs;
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

	public void setPatient(IPatient user) {
		this.patient = user;
		// The id is derived from the patient so the two stay consistent, and a null patient clears
		// both.
		this.idPatient = (user == null) ? null : user.getId();
	}

	public XBaseProfessionnal getProfessionnal() {
		return professionnal;
	}

	public void setProfessionnal(XBaseProfessionnal user) {
		this.professionnal = user;
		this.idProfessionnal = (user == null) ? null : user.getId();
	}

	public EditableDataObjectList<XPatientImage> getImages() {
		return images;
	}

	public void setImages(EditableDataObjectList<XPatientImage> imagesList) {
		this.images = imagesList;
	}

	public XBasePatientImage[] getBaseImages() {
		return baseImages;
	}

	public void setBaseImages(XBasePatientImage[] baseImages) {
		this.baseImages = baseImages;
	}

	public boolean getFuturAppts() {
		return getFuturAppts;
	}

	public void setFuturAppts(boolean b) {
		this.getFuturAppts = b;
	}

	@Override
	public String toString() {
		StringBuilder st = new StringBuilder();
		st.append("[name=").append(getName());
		st.append(", orderby=").append(getSortBy());
		st.append(", creationDateRange=").append(getCreationDateRange());
		// Appends the status count, or - when status is null, then each status's localized
		// toString between braces, e.g. two statuses give status=2{a, b}.
		st.append(", status=").append(getStatus()==null?"-":getStatus().size()).append("{");
		if (getStatus() != null) {
			Object[] objs = getStatus().toArray();
			for (int i = 0; i < getStatus().size(); i++) {
				if (i != 0) {
					st.append(", ");
				}
					st.append(objs[i].toString());
			}
		}
		st.append("}, idUser=").append(getIdUser());
		st.append(", patient=").append(getPatient());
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
		this.nbResultByPage = nbResultByPage;
	}

	public Integer getIdProfessionnal() {
		return idProfessionnal;
	}

	public void setIdProfessionnal(Integer idProfessionnal) {
		this.idProfessionnal = idProfessionnal;
	}

	public Integer getIdPatient() {
		return idPatient;
	}

	public void setIdPatient(Integer idPatient) {
		this.idPatient = idPatient;
	}
}
