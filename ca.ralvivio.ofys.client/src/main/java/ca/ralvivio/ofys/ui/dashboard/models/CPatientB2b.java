/*
 * Converts a patient's B2B registration between the data-layer XPatientB2b and a flat UI model
 * that keeps enums as integer values and dates as strings. Building from an XPatientB2b or
 * XPatient runs init, which copies the source fields and assigns a fresh uid. x() builds a new
 * XPatientB2b from those fields, mapping integers through the enum from() methods and strings
 * through Utils.strToLocalDate. convertc and convertx wrap init and x for the CEditableDataObject
 * base. A separate constructor builds a minimal object from a status and up to three disability
 * codes.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.XVulnerability;
import ca.ralvivio.ofys.data.middle.dataobjects.b2b.XDisabilityCode;
import ca.ralvivio.ofys.data.middle.dataobjects.b2b.XInscriptionCategory;
import ca.ralvivio.ofys.data.middle.dataobjects.b2b.XInscriptionEndReason;
import ca.ralvivio.ofys.data.middle.dataobjects.b2b.XInscriptionStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.b2b.XPatientB2b;
import ca.ralvivio.ofys.data.middle.dataobjects.b2b.XPatientRepresentativeType;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.CEditableDataObject;
import ca.ralvivio.ofys.util.MiscUtil;

import java.util.ArrayList;

/**
 * UI-side model of a patient's B2B registration, converted to and from XPatientB2b.
 */
public class CPatientB2b extends CEditableDataObject {

	public java.lang.Integer id;
	/**
	 * Gets a fresh value from Utils.getNewAtomicInteger on every init call, including each
	 * convertc, so refilling an object changes it. x() does not write it back, and the
	 * four-argument constructor leaves it at 0.
	 */
	public int uid;
	private java.lang.Integer idPatient;
	public java.lang.Integer idPatientRepresentative;
	public java.lang.Integer idProfessionnalResident;
	/**
	 * Set only by the XPatient constructor, from the patient rather than from b2bInformation, and
	 * never carried into x().
	 */
	private java.lang.Integer idTreatingProfessionnal;
	public CPatient patientRepresentative;
	public java.lang.Integer patientRepresentativeType;
	public CBaseProfessionnal professionnalResident;
	public java.lang.Integer idSiteFollow;
	public String siteFollowStartDate;
	public java.lang.Integer status;
	public java.lang.Integer category;
	public String startDate;
	public String endDate;
	public java.lang.Integer endReason;
	public String verificationDate;
	public ArrayList<CVulnerability> vulnerabilities;

	/**
	 * status must not be null. Each non-null disability code adds one vulnerability, kept in
	 * argument order.
	 */
	public CPatientB2b(XInscriptionStatus status, XDisabilityCode disabilityCode1, XDisabilityCode disabilityCode2, XDisabilityCode disabilityCode3) {
		// This constructor sets only status and vulnerabilities: super.init is not called, and
		// every other field keeps its default (null, or 0 for uid).
		this.status = status.value;
		if (this.vulnerabilities == null) {
			this.vulnerabilities = new ArrayList<>();
		}
		if (disabilityCode1 != null) {
			setVulnerability(disabilityCode1);
		}
		if (disabilityCode2 != null) {
			setVulnerability(disabilityCode2);
		}
		if (disabilityCode3 != null) {
			setVulnerability(disabilityCode3);
		}
	}

	/**
	 * Needs vulnerabilities to be non-null. Only the four-argument constructor, or init() with a
	 * non-null source list, guarantees that.
	 */
	protected void setVulnerability(XDisabilityCode disabilityCode) {
		// Each code is wrapped in a new XVulnerability that holds nothing else and is then
		// converted, giving one CVulnerability per code.
		XVulnerability xv = new XVulnerability();
		xv.setDisCode(disabilityCode);
		vulnerabilities.add(new CVulnerability(xv));
	}

	public CPatientB2b(XPatientB2b patientB2b) {
		this.init(patientB2b);
	}

	/**
	 * patient.b2bInformation must not be null, because init reads its id.
	 */
	public CPatientB2b (XPatient patient) {
		this.init(patient.b2bInformation);
		this.idTreatingProfessionnal = patient.getTreatingProfessionnal();
	}

	/**
	 * vulnerabilities is replaced only when the source list is non-null; otherwise it keeps its
	 * previous value.
	 */
	public void init(XPatientB2b patientB2b) {
		super.init(patientB2b);
		this.uid = Utils.getNewAtomicInteger();
		this.id = patientB2b.getId();
		this.idPatient = patientB2b.getIdPatient();
		//On s'assure que les rep patients ne sont pas patient eux memes...
		try {
			// The representative object is kept only when it is an XPatient whose id differs from
			// the patient's own id. For example, patient id 12 with representative id 12 leaves
			// patientRepresentative untouched (null on a new object), while
			// idPatientRepresentative below is still copied.
			if (patientB2b.getPatientRepresentative() instanceof ca.ralvivio.ofys.data.middle.dataobjects.XPatient) {
				XPatient xp = (XPatient)patientB2b.getPatientRepresentative();
				if (!xp.getId().equals(patientB2b.getIdPatient())) {
					this.patientRepresentative = new CPatient(xp);
				}
			}
		} catch (Exception ex) {
			// Any exception in the representative step, such as a null representative id, is
			// printed and skipped, so the remaining fields are still filled.
			ex.printStackTrace();
		}

		this.idPatientRepresentative = patientB2b.getIdPatientRepresentative();
		// Each enum is stored as its integer value; a missing enum stays null.
		this.patientRepresentativeType = patientB2b.getPatientRepresentativeType() == null ? null : patientB2b.getPatientRepresentativeType().value;
		this.idProfessionnalResident = patientB2b.getIdProfessionnalResident();
		this.professionnalResident = patientB2b.getProfessionnalResident() == null ? null : new CBaseProfessionnal(patientB2b.getProfessionnalResident());
		this.idSiteFollow = patientB2b.getIdSiteFollow();
		this.siteFollowStartDate = Utils.IPToNullableHyStr(patientB2b.getSiteFollowStartDate());
		this.status = patientB2b.getStatus() == null ? null : patientB2b.getStatus().value;
		this.category = patientB2b.getCategory() == null ? null : patientB2b.getCategory().value;
		this.startDate = Utils.IPToNullableHyStr(patientB2b.getStartDate());
		this.endDate = Utils.IPToNullableHyStr(patientB2b.getEndDate());
		this.endReason = patientB2b.getEndReason() == null ? null : patientB2b.getEndReason().getValue();
		this.verificationDate = Utils.IPToNullableHyStr(patientB2b.getVerificationDate());
		if (patientB2b.getVulnerabilities() != null) {
			this.vulnerabilities = new ArrayList<>();
			// Each source vulnerability is converted in order into a new list, so adding or
			// removing entries here does not change the source list.
			for (int i = 0; i < patientB2b.getVulnerabilities().size(); i++) {
				this.vulnerabilities.add(new CVulnerability(patientB2b.getVulnerabilities().get(i)));
			}
		}
	}

	/**
	 * Returns null for a null source, otherwise a new object filled by init.
	 */
	public static CPatientB2b c(XPatientB2b x) {
		return x == null ? null : new CPatientB2b(x);
	}

	public XPatientB2b x() {
		XPatientB2b res = new XPatientB2b();
		super.x(res);
		// Only id goes through MiscUtil.fromInt; the other ids are copied as they are.
		res.id = MiscUtil.fromInt(this.id);
		res.idPatient = this.idPatient;
		res.idPatientRepresentative = this.idPatientRepresentative;
		res.idProfessionnalResident = this.idProfessionnalResident;
		// If init dropped the representative because it was the patient itself, only
		// idPatientRepresentative reaches the result.
		if (null != this.patientRepresentative) {
			res.setPatientRepresentative(this.patientRepresentative.x());
		}
		// Each enum field is left unset on the result when its value here is null.
		if (null != this.patientRepresentativeType) {
			res.patientRepresentativeType = XPatientRepresentativeType.from(this.patientRepresentativeType);
		}
		if (null != this.professionnalResident) {
			res.setProfessionnalResident(CBaseProfessionnal.toX(this.professionnalResident));
		}
		res.idSiteFollow = this.idSiteFollow;
		res.siteFollowStartDate = Utils.strToLocalDate(this.siteFollowStartDate);
		if (null != this.status) {
			res.status = XInscriptionStatus.from(this.status);
		}
		if (null != this.category) {
			res.category = XInscriptionCategory.from(this.category);
		}
		res.startDate = Utils.strToLocalDate(this.startDate);
		res.endDate = Utils.strToLocalDate(this.endDate);
		if (null != this.endReason) {
			res.endReason = XInscriptionEndReason.from(this.endReason);
		}
		res.verificationDate = Utils.strToLocalDate(this.verificationDate);

		res.vulnerabilities = CEditableDataObjectList.x(this.vulnerabilities);
		return res;
	}

	/**
	 * Unlike CPatient, there is no cache here: this object is always filled again from obj.
	 */
	@Override
	public <T> CEditableDataObject convertc(T obj) {
		// Class.cast throws ClassCastException when obj is not an XPatientB2b. On success, init
		// refills this object and gives it a new uid.
		XPatientB2b x = XPatientB2b.class.cast(obj);
		this.init(x);
		return this;
	}

	@Override
	public XPatientB2b convertx() {
		return this.x();
	}
}
