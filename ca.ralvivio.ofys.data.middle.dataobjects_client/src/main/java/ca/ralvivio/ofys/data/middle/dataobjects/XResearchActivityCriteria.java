/*
 * Serializable criteria for a research activity: a professional id, a date range, a set of
 * research types, and lists of patient images, encounters and lab files. Getters and setters store
 * and return the given references without copying. Nothing initializes the fields, so each stays
 * null until set.
 */
package ca.ralvivio.ofys.data.middle.dataobjects;

import ca.ralvivio.ofys.data.middle.dataobjects.encounter.CEncounter;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.XLaboFile;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XBasePatientImage;
import ca.ralvivio.util1.date.LocalDateRange;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.EnumSet;

public class XResearchActivityCriteria implements Serializable {

	private static final long serialVersionUID = 1L;
	public Integer idProfessionnal;
	public LocalDateRange dateRange;
	/**
	 * An EnumSet of XResearchType, so the selected kinds are held as a set rather than as combined
	 * integer values.
	 */
	public EnumSet<XResearchType> researchType;
	public ArrayList<XBasePatientImage> lstBasePatientImage;
	public ArrayList<CEncounter> lstCEncounter;
	public ArrayList<XLaboFile> lstLaboFile;
	
	public Integer getIdProfessionnal() {
		return idProfessionnal;
	}
	public void setIdProfessionnal(Integer idProfessionnal) {
		this.idProfessionnal = idProfessionnal;
	}
	public LocalDateRange getDateRange() {
		return dateRange;
	}
	public void setDateRange(LocalDateRange dateRange) {
		this.dateRange = dateRange;
	}
	public EnumSet<XResearchType> getResearchType() {
		return researchType;
	}
	public void setResearchType(EnumSet<XResearchType> researchType) {
		this.researchType = researchType;
	}
	public ArrayList<XBasePatientImage> getLstBasePatientImage() {
		return lstBasePatientImage;
	}
	public void setLstBasePatientImage(ArrayList<XBasePatientImage> xBasePatientImages) {
		this.lstBasePatientImage = xBasePatientImages;
	}
	public ArrayList<CEncounter> getLstCEncounter() {
		return lstCEncounter;
	}
	public void setLstCEncounter(ArrayList<CEncounter> baseEncounter) {
		this.lstCEncounter = baseEncounter;
	}
	/**
	 * Declared final, unlike the other accessors, so subclasses cannot override the lab file
	 * getter and setter.
	 */
	public final ArrayList<XLaboFile> getLstLaboFile() {
		return lstLaboFile;
	}
	public final void setLstLaboFile(ArrayList<XLaboFile> lstXLaboFile) {
		this.lstLaboFile = lstXLaboFile;
	}
	@Override
	public String toString() {
		// The labels for the image and lab file lists, lstXBasePatientImage and lstXLaboFile,
		// differ from the field names.
		return "XResearchActivityCriteria [idProfessionnal=" + idProfessionnal + ", dateRange=" + dateRange + ", researchType=" + researchType + ", lstXBasePatientImage=" + lstBasePatientImage + ", lstCEncounter="
				+ lstCEncounter + ", lstXLaboFile=" + lstLaboFile + "]";
	}
	
	
}
