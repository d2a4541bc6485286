/*
 * Holds the criteria of a research-activity search (date range, research types, professional) and
 * the client-side result lists taken from XResearchActivityCriteria. The criteria constructor
 * converts patient images and labo files into C objects flagged fromSearch. It reuses the
 * encounter objects after swapping their patient to a CPatient. The labo conversion reads the
 * session professional from Application, so a session must exist. The criteria fields are not
 * filled by that constructor; they are set through the setters.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.XResearchActivityCriteria;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.CEncounter;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.XLaboFile;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XBasePatientImage;

import java.util.ArrayList;
import java.util.List;

public class CResearchActivityQuery {

	public Long dateRange;
	
	public List<Integer> researchType;

	public Integer idProfessionnal;


	public Long getDateRange() {
		return dateRange;
	}

	public void setDateRange(final Long dateRange) {
		this.dateRange = dateRange;
	}

	public List<Integer> getResearchType() {
		return researchType;
	}

	public void setResearchType(final List<Integer> researchType) {
		this.researchType = researchType;
	}

	public Integer getIdProfessionnal() {
		return idProfessionnal;
	}

	public void setIdProfessionnal(final Integer idProfessionnal) {
		this.idProfessionnal = idProfessionnal;
	}

	public ArrayList<CBasePatientImage> lstBasePatientImage;
	
	public ArrayList<CEncounter> lstCEncounter;
	
	public ArrayList<CLaboFile> lstLaboFile;

	public ArrayList<CBasePatientImage> getLstBasePatientImage() {
		return lstBasePatientImage;
	}

	public void setLstBasePatientImage(final ArrayList<CBasePatientImage> xBasePatientImages) {
		lstBasePatientImage = xBasePatientImages;
	}

	public ArrayList<CEncounter> getLstCEncounter() {
		return lstCEncounter;
	}

	public void setLstCEncounter(final ArrayList<CEncounter> baseEncounter) {
		lstCEncounter = baseEncounter;
	}

	public final ArrayList<CLaboFile> getLstLaboFile() {
		return lstLaboFile;
	}

	public final void setLstLaboFile(final ArrayList<CLaboFile> lstXLaboFile) {
		lstLaboFile = lstXLaboFile;
	}

	public CResearchActivityQuery() {
		
	}
	
	/**
	 * Each of the three lists stays null when the matching criteria list is null.
	 */
	public CResearchActivityQuery(XResearchActivityCriteria criteria) {
		
		this.setListPatientImage(criteria.getLstBasePatientImage());
		this.setListEncounter(criteria.getLstCEncounter());
		this.setLstCLaboFile(criteria.getLstLaboFile());
	}
	
	/**
	 * Both extra constructor arguments are passed as null, and every image is marked fromSearch.
	 */
	private void setListPatientImage(ArrayList<XBasePatientImage> listBasePatientImage) {
		if (listBasePatientImage != null) {
			lstBasePatientImage = new ArrayList<CBasePatientImage>(listBasePatientImage.size());
			for (XBasePatientImage bPatIma : listBasePatientImage) {
				CBasePatientImage cPatIma = new CBasePatientImage(bPatIma, null, null);
				cPatIma.fromSearch = true;
				lstBasePatientImage.add(cPatIma );
			}
		}
	}
	
	/**
	 * The result list holds the same CEncounter instances as the input. Each one is changed in
	 * place: its XPatient is converted through CPatient.c and then cleared.
	 */
	private void setListEncounter(ArrayList<CEncounter> listCEncounter) {
		
		if (listCEncounter != null) {
			lstCEncounter = new ArrayList<CEncounter>(listCEncounter.size());
			for (CEncounter cEnc : listCEncounter) {
				cEnc.setPatient(CPatient.c(cEnc.getXPatient()));
				cEnc.setXPatient(null);
				lstCEncounter.add(cEnc );
			}
		}
	}

	/**
	 * The session professional's id is passed as both id arguments of each CLaboFile. With a null
	 * list nothing is read and lstLaboFile keeps its previous value.
	 */
	public void setLstCLaboFile(final ArrayList<XLaboFile> lstXLaboFile) {
		
		if (lstXLaboFile != null) {
			final XBaseProfessionnal sessionProfessionnal = Application.get().getPersonPluginController().getSessionProfessionnal();
			final Integer idProf = sessionProfessionnal.id;

			this.lstLaboFile = new ArrayList<CLaboFile>(lstXLaboFile.size());
			for (final XLaboFile labo : lstXLaboFile) {

				CLaboFile cLaboFile = new CLaboFile(labo, idProf, idProf);
				cLaboFile.fromSearch = true;
				this.lstLaboFile.add(cLaboFile);
			}
		}
	}
	
	
	/**
	 * Includes the criteria and the image and encounter lists.
	 */
	public String toString() {
		
		return "CResearchActivityQuery [dateRange=" + dateRange + ", researchType=" + researchType + ", idProfessionnal=" + this.idProfessionnal + ", baseImages=" + lstBasePatientImage + ", baseEncounter=" + lstCEncounter + "]"; 
	}

	
}
