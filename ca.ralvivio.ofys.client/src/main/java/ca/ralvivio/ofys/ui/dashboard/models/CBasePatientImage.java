/*
 * Builds the client-side model of a scanned patient document from either of two transfer shapes
 * and converts it back. The full-image constructor lets the parent take the description and then
 * copies ids, dates, analysis data, appointments, pending results and annotations. The base
 * constructor also resolves the patient, professionals, labels and validation state, and marks
 * which professional entries match a given active and selected professional id. xbase() and
 * convertx() write the model back into a base transfer object, while convertc() reloads this
 * instance from a full image.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointment;
import ca.ralvivio.ofys.data.middle.dataobjects.eform.XAttenteResultats;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.CIaData;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.CEditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.label.XLabelDef;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XBasePatientImage;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XPatientImage;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XPatientImageProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XPatientImageProfessionnalStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XPatientImageResultType;
import ca.ralvivio.util1.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CBasePatientImage extends DocDescription {
	private static final long serialVersionUID = 1L;
	public String className = CBasePatientImage.class.getSimpleName();
	public Long activityDate;
	public int uid;
	
	public Integer id;
	public Integer idPatient;
	public String str;
	public CIaData iaData;
	public XPatientImageResultType result;
	public String date;
	public Long datetimeScanned;
	public List<CPatientImageProfessionnal> profs = new ArrayList<>();
	public List<CLabelDef> labels = new ArrayList<>();
	public List<CPatientImageAnnotation> annotations = new ArrayList<>();
	public String notValidated = null;
	public CPatientImageProfessionnal activeProf;
	public CPatientImageProfessionnal selectedProf;
	public boolean hasNote = false;
	public String allNotes = null;
	public CPatient patient = null;
	public Boolean fromSearch = false;
	
	public List<CAppointment> futurApts;
	public Boolean appTodayOrFutur;
	public Boolean appHasOnlyToday;
	public Boolean appHasOnlyFutur;
	public Boolean appHasTodayAndFutur;

	public List<CAttenteResultats> attentes;
	
	
	public CBasePatientImage(XPatientImage x) {
		super(x);
		this.id = x.id;
		// Each instance draws a new value from Utils.getNewAtomicInteger, so uid is set per
		// construction rather than copied from the source.
		this.uid = Utils.getNewAtomicInteger();
		// The document date becomes UTC epoch milliseconds; a missing date leaves activityDate
		// null.
		this.activityDate = x.getDocumentDate() == null ? null :  x.getDocumentDate().toTimeInMillisUTC();
		this.datetimeScanned = x.datetimeScanned;
		if (x.iaData != null) {
			this.iaData = new CIaData(x.iaData);
		}
		// The appointment flags are only set when there is at least one appointment; otherwise
		// futurApts and all four flags stay null. A when of 0 counts as today and a positive when
		// as future; for whens [0, 3] both are found, so appTodayOrFutur and appHasTodayAndFutur
		// are true and the two "only" flags are false.
		if (x.futurApts != null && !x.futurApts.isEmpty()) {
			this.futurApts = new ArrayList<>(x.futurApts.size());
			boolean hasToday = false;
			boolean hasFutur = false;
			for (XAppointment xApt : x.futurApts) {
				CAppointment cApt = new CAppointment(xApt);
				this.futurApts.add(cApt);
				hasToday = hasToday || cApt.when == 0;
				hasFutur = hasFutur || cApt.when > 0;
			}
			this.appTodayOrFutur = hasToday || hasFutur;
			this.appHasOnlyFutur = !hasToday && hasFutur;
			this.appHasOnlyToday = hasToday && !hasFutur;
			this.appHasTodayAndFutur = hasToday && hasFutur;
		}
		if (x.attentes != null && !x.attentes.isEmpty()) {
			this.attentes = new ArrayList<>(x.attentes.size());
			for (XAttenteResultats xAtt : x.attentes) {
				CAttenteResultats cAtt = new CAttenteResultats(xAtt);
				this.attentes.add(cAtt);
			}
		}
		if (x.annotations != null) {
			this.annotations = CPatientImageAnnotation.XToCList(x.annotations);
		}
	}
	public CBasePatientImage(){}
	
	public CBasePatientImage(XBasePatientImage x, Integer activeIdProf, Integer selectedIdProf) {
		super(x.str);
		this.activityDate = x.getDocumentDate() == null ? null :  x.getDocumentDate().toTimeInMillisUTC();
		this.uid = Utils.getNewAtomicInteger();
		this.id = x.id;
		this.idPatient = x.idPatient;
		this.str = x.str;
		this.result = x.result;
		if (x.patient != null) {
			this.patient = CPatient.c(x.patient);
		}
		// seen becomes true once any professional entry carries SEEN or SIGNED_BY_OTHER; if none
		// does, including when the professional list is null, notValidated is set to the UNSEEN
		// name.
		boolean seen = false;
		if (x.professionnals != null) {
			for (XPatientImageProfessionnal xPIP : x.professionnals) {
				hasNote = hasNote || StringUtils.isNotEmpty(xPIP.getNote());
				CPatientImageProfessionnal cPatientImageProfessionnal = new CPatientImageProfessionnal(xPIP);
				if (xPIP.getProfessionnal() != null){
					// Matching uses Integer.equals, so a null active or selected id never matches;
					// if several entries share the id, the last one assigned wins.
					if (xPIP.getProfessionnal().equals(activeIdProf)) {
						this.activeProf = cPatientImageProfessionnal;
					}
					if (xPIP.getProfessionnal().equals(selectedIdProf)) {
						this.selectedProf = cPatientImageProfessionnal;
					}
				}
				this.profs.add(cPatientImageProfessionnal);
				if (!seen && (cPatientImageProfessionnal.st.contains(XPatientImageProfessionnalStatus.SEEN) ||  cPatientImageProfessionnal.st.contains(XPatientImageProfessionnalStatus.SIGNED_BY_OTHER))) {
					seen = true;
				}
			}
			// Sorting happens after all entries are added, so the order of profs follows the
			// comparator, not the source order.
			Collections.sort(this.profs, CPatientImage.compCPtImgProf);
		}
		if (!seen) {
			this.notValidated = XPatientImageProfessionnalStatus.UNSEEN.name();
		}
		if (x.labels != null) {
			for (XLabelDef l : x.labels) {
				this.labels.add(new CLabelDef(l));
			}
		}
		// The date is kept as a hyphen-formatted string and parsed back with Utils.strToLocalDate
		// in xbase().
		this.date = (null == x.documentDate ? null : x.documentDate.formatHyphen());
		this.datetimeScanned = x.dateScanned;
		if (x.iaData != null) {
			this.iaData = new CIaData(x.iaData);
		}
		if (x.futurApts != null && !x.futurApts.isEmpty()) {
			this.futurApts = new ArrayList<>(x.futurApts.size());
			boolean hasToday = false;
			boolean hasFutur = false;
			for (XAppointment xApt : x.futurApts) {
				CAppointment cApt = new CAppointment(xApt);
				this.futurApts.add(cApt);
				hasToday = hasToday || cApt.when == 0;
				hasFutur = hasFutur || cApt.when > 0;
			}
			this.appTodayOrFutur = hasToday || hasFutur;
			this.appHasOnlyFutur = !hasToday && hasFutur;
			this.appHasOnlyToday = hasToday && !hasFutur;
			this.appHasTodayAndFutur = hasToday && hasFutur;
		}
		if (x.attentes != null && !x.attentes.isEmpty()) {
			this.attentes = new ArrayList<>(x.attentes.size());
			for (XAttenteResultats xAtt : x.attentes) {
				CAttenteResultats cAtt = new CAttenteResultats(xAtt);
				this.attentes.add(cAtt);
			}
		}
		if (x.annotations != null) {
			this.annotations = CPatientImageAnnotation.XToCList(x.annotations);
		}
	}
	
	/**
	 * Fills the given target, creating one when it is null, and returns it; labels, professionals
	 * and annotations are converted back from the model lists and assigned over whatever the
	 * target held.
	 */
	public XBasePatientImage xbase(XBasePatientImage x) {
		if (x == null) {
			x = new XBasePatientImage();
		}
		x.id = this.id;
		x.idPatient = this.idPatient;
		x.patient = patient == null ? null : patient.x();
		x.str = this.str;
		x.result = this.result;
		x.documentDate = Utils.strToLocalDate(this.date);
		x.dateScanned = this.datetimeScanned;
		x.labels = CLabelDef.CLablelToXList(labels);
		x.professionnals = CPatientImageProfessionnal.CtoXList(profs);
		x.annotations = CPatientImageAnnotation.CToXList(annotations);
		return x;
	}
	
	@Override
	public <T> CEditableDataObject convertc(T type) {
		// Class.cast throws ClassCastException when the argument is not an XPatientImage.
		XPatientImage x = XPatientImage.class.cast(type);
		init(x);
		return this;
	}
	@Override
	public Object convertx() {
		return xbase(null);
	}
	
}
