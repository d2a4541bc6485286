/*
 * Carries one scanned patient document for display and caching: patient link, text shown by
 * toString, result type, dates, labels, professionals, annotations, external lab and imaging
 * records, and a mutable set of encounter labels. It always reports itself to the viewer as
 * XDocumentType.SCAN, with its own id as the data object id. Equality and hashing follow id once
 * it is assigned. clone produces a copy whose patient and several collections are duplicated,
 * while most referenced objects stay shared.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.scan;

import ca.ralvivio.dsq.domain.imaging.ImagingResultExam;
import ca.ralvivio.dsq.domain.labo.getreport.pdf.LaboReportHeaderFlat;
import ca.ralvivio.ofys.data.middle.dataobjects.IVisualizatorObject;
import ca.ralvivio.ofys.data.middle.dataobjects.IVisualizatorTypeConverter;
import ca.ralvivio.ofys.data.middle.dataobjects.XImageDecorator;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointment;
import ca.ralvivio.ofys.data.middle.dataobjects.eform.XAttenteResultats;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XDocumentType;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XEncounterLabel;
import ca.ralvivio.ofys.data.middle.dataobjects.ia.XIaData;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.label.XLabelDef;
import ca.ralvivio.util1.date.LocalDate;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public final class XBasePatientImage implements IDataObject,IVisualizatorObject {
	private static final long serialVersionUID = 6259815403548949473L;

	
	public Integer id;
	public Integer idPatient;
	public XPatient patient;
	public XIaData iaData;
	public String str;
	public String strWithoutPatient;
	public XImageDecorator decorators;
	public XPatientImageResultType result;
	public LocalDate documentDate;
	public Long dateScanned;
	public List<XLabelDef> labels;
	public List<XPatientImageProfessionnal> professionnals;
	public List<XPatientImageAnnotation> annotations;
	public LaboReportHeaderFlat valDsq;
	public ImagingResultExam dsqImagingResultExam;
	/**
	 * These start as empty lists so callers can add without null checks; clone does not replace
	 * them, so a clone shares these list instances with the original.
	 */
	public List<XAppointment> futurApts = new ArrayList<>();
	public List<XAttenteResultats> attentes = new ArrayList<>();
	/**
	 * Starts as an empty EnumSet; add and remove below change it in place, and setEncLabel
	 * replaces it, so passing null there makes later add or remove calls throw
	 * NullPointerException.
	 */
	public EnumSet<XEncounterLabel> encLabel = EnumSet.noneOf(XEncounterLabel.class);
	

	public EnumSet<XEncounterLabel> getEncLabel() {
		return this.encLabel;
	}

	public void setEncLabel(EnumSet<XEncounterLabel> status) {
		this.encLabel = status;
	}

	public void removeXEncounterLabel(XEncounterLabel x) {
		this.encLabel.remove(x);
	}

	public void addXEncounterLabel(XEncounterLabel x) {
		this.encLabel.add(x);
	}
	
	public void initialize() {
		// Noting to initialize
	}

	public Integer getId() {
		return this.id;
	}
	
	public void setId(Integer id) {
		this.id = id;
	}
	
	@Override
	public String toString() {
		return this.str;
	}

	public XIaData getIaData() {
		return iaData;
	}

	public void setIaData(XIaData iaData) {
		this.iaData = iaData;
	}

	/**
	 * Object.clone copies every field first; the explicit assignments repeat that for plain
	 * values, while patient is cloned, professionnals and labels get fresh lists holding the same
	 * elements, and encLabel gets its own EnumSet copy.
	 */
	@Override
	public XBasePatientImage clone() {
		try {
			XBasePatientImage c = (XBasePatientImage)super.clone();
		
			c.id = this.id;
			c.idPatient = this.idPatient;
			c.dateScanned = this.dateScanned;
			c.documentDate = this.documentDate;
			c.str = this.str;
			c.strWithoutPatient = this.strWithoutPatient;
			c.decorators = this.decorators;
			c.result = this.result;
			c.valDsq = this.valDsq;
			if(this.patient != null) {
				c.patient = this.patient.clone();
			}
			if(this.professionnals != null) {
				c.professionnals = new ArrayList<>(this.professionnals.size());
				for(XPatientImageProfessionnal xPIP : this.professionnals) {
					c.professionnals.add(xPIP);
				}
			}
			if(this.labels != null) {
				c.labels = new ArrayList<>(this.labels.size());
				for(XLabelDef labels : this.labels) {
					c.labels.add(labels);
				}
			}
			c.dsqImagingResultExam = this.dsqImagingResultExam;
			// EnumSet.clone gives an independent set, so adding or removing labels on the copy
			// leaves the original untouched.
			c.encLabel = this.encLabel.clone();
			c.iaData = this.iaData;
			return c;
		} catch(CloneNotSupportedException e) {
			throw new InternalError(e.getMessage());
		}
	}

	public void setText(String str) {
		this.str = str;
	}

	/**
	 * Only other XBasePatientImage instances can match; with no id this falls back to Object
	 * reference equality, and with an id two images match when their hashCodes are equal.
	 */
	@Override
	public boolean equals(Object obj) {
		boolean equals = false;
		if(obj instanceof XBasePatientImage) {
			if(this.getId() == null) {
				equals = super.equals(obj);
			} else {
				equals = this.hashCode() == obj.hashCode();
			}
		}
		return equals;
	}

	/**
	 * With an id, this hashes the text XPatientImage followed by the id's hash, so id 7 hashes
	 * XPatientImage7; with no id it uses the identity hash from Object.
	 */
	@Override
	public int hashCode() {
		int hashCode = 0;
		if(this.getId() == null) {
			hashCode = super.hashCode();
		} else {
			hashCode = ("XPatientImage" + this.getId().hashCode()).hashCode();
		}
		return hashCode;
	}
	
	public XPatientImageResultType getResult() {
		return this.result;
	}
	
	public void setResult(XPatientImageResultType result) {
		this.result = result;
	}

	public XImageDecorator getDecorators() {
		return this.decorators;
	}

	public void setDecorators(XImageDecorator decorators) {
		this.decorators = decorators;
	}

	public String getStrWithoutPatient() {
		return this.strWithoutPatient;
	}
	
	public void setStrWithoutPatient(String strWithoutPatient) {
		this.strWithoutPatient = strWithoutPatient;
	}
	
	public String getStr() {
		return this.str;
	}

	public void setStr(String str) {
		this.str = str;
	}

	public LocalDate getDocumentDate() {
		return this.documentDate;
	}

	public void setDocumentDate(LocalDate documentDate) {
		this.documentDate = documentDate;
	}

	public Integer getIdPatient() {
		return this.idPatient;
	}
	
	public void setIdPatient(Integer idPatient) {
		this.idPatient = idPatient;
	}

	@Override
	public Integer getDataObjectId() {
		return this.getId();
	}

	@Override
	public IVisualizatorTypeConverter getVisualizatorType() {
		return XDocumentType.SCAN;
	}

	@Override
	public String getCacheName() {
		return this.getClass().getName() + ":" + this.getId() + ":" + this.hashCode();
	}
	
	public ImagingResultExam getDsqImagingResultExam() {
		return this.dsqImagingResultExam;
	}
	
	public void setDsqImagingResultExam(ImagingResultExam dsqImagingResultExam) {
		this.dsqImagingResultExam = dsqImagingResultExam;
	}

}
