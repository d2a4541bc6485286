/*
 * Builds the client view of a mail message from an XCourrielTexte and turns it back into one. init
 * fills in the patient, the recipients with read and patient-target summaries, and the attached
 * lab files, scans and forms; convertc reruns init on an existing instance. x() starts from the
 * base conversion in xbase, encodes every attachment as a typed link in one JSON string, then
 * appends the converted recipients. The list getters create empty lists on demand, so iteration
 * still works after a setter stored null.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.chat.LINK_TYPE;
import ca.ralvivio.ofys.data.middle.dataobjects.chat.XCourrielDest;
import ca.ralvivio.ofys.data.middle.dataobjects.chat.XCourrielTexte;
import ca.ralvivio.ofys.data.middle.dataobjects.eform.XBaseEformData;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.CEditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.XLaboFile;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XBasePatientImage;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

public class CCourrielTexte extends CBaseCourrielTexte {
	
	private static final long serialVersionUID = 1L;

	public CCourrielTexte(XCourrielTexte msg) {
		super(msg);
		init(msg);
	}

	public CPatient getPatient() {
		return patient;
	}

	public void setPatient(CPatient patient) {
		this.patient = patient;
	}

	public List<CLaboFile> getLaboFile() {
		if (laboFile == null) {
			this.laboFile = new ArrayList<>();
		}
		return laboFile;
	}

	public void setLaboFile(List<CLaboFile> laboFile) {
		this.laboFile = laboFile;
	}

	public List<CFormData> getFormData() {
		if (formData == null) {
			this.formData = new ArrayList<>();
		}
		return formData;
	}

	public void setFormData(List<CFormData> dossierForm) {
		this.formData = dossierForm;
	}

	public List<CBasePatientImage> getPatientImage() {
		if (patientImage == null) {
			this.patientImage = new ArrayList<>();
		}
		return patientImage;
	}

	public void setPatientImage(List<CBasePatientImage> patientImage) {
		this.patientImage = patientImage;
	}

	public List<CCourrielDest> getCourrielDest() {
		if (courrielDest == null) {
			this.courrielDest = new ArrayList<>();
		}
		return courrielDest;
	}

	public void setCourrielDest(List<CCourrielDest> courrielDest) {
		this.courrielDest = courrielDest;
	}

	public List<CBaseLaboResultsProfessionnal> getLaboResultsProfessionnal() {
		if (laboResultsProfessionnal == null) {
			this.laboResultsProfessionnal = new ArrayList<>();
		}
		return laboResultsProfessionnal;
	}

	public void setLaboResultsProfessionnal(List<CBaseLaboResultsProfessionnal> laboResultsProfessionnal) {
		this.laboResultsProfessionnal = laboResultsProfessionnal;
	}

	@Override
	protected void init(XCourrielTexte msg) {
		super.init(msg);
		// className is set after super.init, so this subclass's simple name is the value that
		// remains.
		className = CCourrielTexte.class.getSimpleName();
		// Only an XPatient is wrapped; a null patient or a patient of another type leaves patient
		// null.
		this.patient = msg.getPatient() == null || !(msg.getPatient() instanceof XPatient)
				? null : new CPatient((XPatient) msg.getPatient());
		int destRead = 0;
		this.toPatient = false;
		// Every list is reset here, so a second call through convertc replaces the recipients and
		// attachments instead of adding to them.
		this.courrielDest = new ArrayList<>();
		this.laboFile = new ArrayList<>();
		this.patientImage = new ArrayList<>();
		this.formData = new ArrayList<>();
		// numberOfRead counts the recipients that have a read date, so three recipients of which
		// two have a readDate give 2; toPatient turns true if any recipient targets a patient.
		if (msg.getCourrielDest() != null && msg.getCourrielDest().size() > 0) {
			this.courrielDest = new ArrayList<>(msg.getCourrielDest().size());
			for (XCourrielDest x : msg.getCourrielDest()) {
				if (x.getReadDate() != null) {
					destRead++;
				}
				if (x.toIdPat != null) {
					this.toPatient = true;
				}
				this.courrielDest.add(CCourrielDest.c(x));
			}
		}
		this.numberOfRead = destRead;
		
		// The session professional's id is fetched only when attachments exist and the id is not
		// yet known, then reused by later branches; lab files and scans get that id, or null, for
		// both id arguments.
		Integer idSessionProf = null;
		if (msg.getLaboFile() != null && !msg.getLaboFile().isEmpty()) {
			XBaseProfessionnal professionnal = Application.get().getPersonPluginController().getSessionProfessionnal();
			if (professionnal != null) {
				idSessionProf = professionnal.id;
			}
			for (XLaboFile x : msg.getLaboFile()) {
				// Null entries are skipped, so the client lists can be shorter than the source
				// lists.
				if (x != null) {
					CLaboFile c = new CLaboFile(x,
							idSessionProf, idSessionProf);
					this.getLaboFile().add(c);
				}
			}
		}
		
		if (msg.getPatientImage() != null && !msg.getPatientImage().isEmpty()) {
			if (idSessionProf == null) {
				XBaseProfessionnal professionnal = Application.get().getPersonPluginController().getSessionProfessionnal();
				if (professionnal != null) {
					idSessionProf = professionnal.id;
				}
			}
			for (XBasePatientImage x : msg.getPatientImage()) {
				if (x != null) {
					CBasePatientImage c = new CBasePatientImage(x,
							idSessionProf, idSessionProf);
					this.getPatientImage().add(c);
				}
			}
		}
		
		if (msg.getFormData() != null && !msg.getFormData().isEmpty()) {
			if (idSessionProf == null) {
				XBaseProfessionnal professionnal = Application.get().getPersonPluginController().getSessionProfessionnal();
				if (professionnal != null) {
					idSessionProf = professionnal.id;
				}
			}
			for (XBaseEformData x : msg.getFormData()) {
				if (x != null) {
					// Forms are converted with a null second argument rather than the session id.
					CFormData c = new CFormData(x,
							null);
					this.getFormData().add(c);
				}
			}
		}
	}

	public static CCourrielTexte c(XCourrielTexte x) {
		return x == null ? null : new CCourrielTexte(x);
	}

	public XCourrielTexte x() {
		XCourrielTexte x = super.xbase();
		// Links are collected as link type and id pairs in the order labo, scan, form; a pair
		// already present by LinkTypeId.equals is skipped.
		List<XCourrielTexte.LinkTypeId> lst = new ArrayList<>();
		if (this.getLaboFile() != null && this.getLaboFile().size() > 0) {
			for (CLaboFile l : this.getLaboFile()) {
				XCourrielTexte.LinkTypeId lt = new XCourrielTexte.LinkTypeId(LINK_TYPE.LABO.getId(),
						l.idText != null ? l.idText : l.id);
				if (lst.contains(lt)) {
					continue;
				}
				// Version ids are attached only to the first lab file that produces a given pair,
				// because duplicates are skipped before this step.
				if (l.versionIds != null && !l.versionIds.isEmpty()) {
					lt.versionIds = l.versionIds;
				} 
				lst.add(lt);
			}
		}	
		if (this.getPatientImage() != null && this.getPatientImage().size() > 0) {
			for (CBasePatientImage l : this.getPatientImage()) {
				// Scan and form ids are unboxed with intValue, so each scan and form must carry a
				// non-null id.
				XCourrielTexte.LinkTypeId lt = new XCourrielTexte.LinkTypeId(LINK_TYPE.SCAN.getId(), l.id.intValue());
				if (lst.contains(lt)) {
					continue;
				}
				lst.add(lt);
			}
		}
		if (this.getFormData() != null && this.getFormData().size() > 0) {
			for (CFormData l : this.getFormData()) {
				XCourrielTexte.LinkTypeId lt = new XCourrielTexte.LinkTypeId(LINK_TYPE.FORM.getId(), l.id.intValue());
				if (lst.contains(lt)) {
					continue;
				}
				lst.add(lt);
			}
		}
		// With no attachments the JSON is set to null rather than to an empty array.
		if (lst.size() > 0) {
			Gson gson = new GsonBuilder().create();
			String json = gson.toJson(lst.toArray());
			x.setLinksTypeIdJson(json);
		} else {
			x.setLinksTypeIdJson(null);
		}
		if (this.getPatient() != null) {
			x.setIdPatient(this.getPatient().id);
		}
		// Recipients are appended to the list already held by the object that xbase returned, each
		// converted through convertx.
		for (CCourrielDest cd : this.getCourrielDest()) {
			x.getCourrielDest().add(cd.convertx());
		}
		return x;
	}

	@Override
	public <T> CEditableDataObject convertc(T type) {
		XCourrielTexte x = XCourrielTexte.class.cast(type);
		init(x);
		return this;
	}

	@Override
	public EditableDataObject convertx() {
		return x();
	}
	

	private CPatient patient;
	private List<CLaboFile> laboFile = new ArrayList<>();
	private List<CFormData> formData = new ArrayList<>();
	private List<CBasePatientImage> patientImage = new ArrayList<>();
	private List<CCourrielDest> courrielDest = new ArrayList<>();
	private List<CBaseLaboResultsProfessionnal> laboResultsProfessionnal = new ArrayList<>();
	private boolean toPatient;

}
