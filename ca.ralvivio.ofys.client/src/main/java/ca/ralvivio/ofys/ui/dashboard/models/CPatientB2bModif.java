/*
 * Carries a pending change to a patient's B2B registration between XPatientB2bModif and a UI form
 * that keeps enums as integers and dates as strings. init copies each field from the source and
 * wraps its vulnerabilities in a CEditableDataObjectList of CVulnerability. x() builds a fresh
 * XPatientB2bModif through its setters, mapping values back through the enum from() methods and
 * Utils.strToLocalDate.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

import ca.ralvivio.ofys.data.middle.dataobjects.b2b.XInscriptionCategory;
import ca.ralvivio.ofys.data.middle.dataobjects.b2b.XInscriptionEndReason;
import ca.ralvivio.ofys.data.middle.dataobjects.b2b.XInscriptionStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.b2b.XPatientB2bModif;
import ca.ralvivio.ofys.data.middle.dataobjects.b2b.XPatientB2bModifAction;
import ca.ralvivio.ofys.data.middle.dataobjects.b2b.XPatientRepresentativeType;

import java.util.List;

/**
 * Holds one change to a patient's B2B registration together with its actions. It does not extend
 * CEditableDataObject.
 */
public class CPatientB2bModif {
	public static final long serialVersionUID = 1L;


	public java.lang.Integer idPatient;
	public java.lang.Integer idTreatingProfessionnal;
	public java.lang.Integer idPatientRepresentative;
	public java.lang.Integer patientRepresentativeType;
	public java.lang.Integer idProfessionnalResident;
	public java.lang.Integer idSiteFollow;
	public String siteFollowStartDate;
	public java.lang.Integer status;
	public java.lang.Integer category;
	public String startDate;
	public String endDate;
	public java.lang.Integer endReason;
	public List<CVulnerability> vulnerabilities;

	/**
	 * Never filled by the constructor or init, so it holds a value only when set from outside.
	 */
	public CPatient source;

	public List<XPatientB2bModifAction> actions;

	public CPatientB2bModif(XPatientB2bModif x) {
		init(x);
	}

	/**
	 * patientRepresentativeType, status and category keep their previous values when the source
	 * has none.
	 */
	public void init(XPatientB2bModif x) {
		this.idPatient = x.getIdPatient();
		this.idTreatingProfessionnal = x.getIdTreatingProfessionnal();
		this.idPatientRepresentative = x.getIdPatientRepresentative();
		if (x.getPatientRepresentativeType() != null) {
			this.patientRepresentativeType = x.getPatientRepresentativeType().value;
		}
		this.idProfessionnalResident = x.getIdProfessionnalResident();
		this.idSiteFollow = x.getIdSiteFollow();
		this.siteFollowStartDate = Utils.IPToNullableHyStr(x.getSiteFollowStartDate());
		if (x.getStatus() != null) {
			this.status = x.getStatus().value;
		}
		if (x.getCategory() != null) {
			this.category = x.getCategory().value;
		}
		this.startDate = Utils.IPToNullableHyStr(x.getStartDate());
		this.endDate = Utils.IPToNullableHyStr(x.getEndDate());
		// Unlike the three enum fields guarded above, endReason is cleared to null when the source
		// has none. Running init again with a source that lacks both status and end reason keeps
		// the old status but empties endReason.
		this.endReason = x.getEndReason() == null ? null : x.getEndReason().value;
		// The source vulnerabilities are wrapped in a CEditableDataObjectList typed for
		// CVulnerability. The raw List cast lets the data-layer list's element type pass through
		// the generic constructor.
		this.vulnerabilities = new CEditableDataObjectList<>((List) x.getVulnerabilities(), CVulnerability.class);
		// The actions list is shared with the source object, not copied, and x() passes it on the
		// same way.
		this.actions = x.actions;
	}

	/**
	 * Returns null for a null source, otherwise a new object filled by init.
	 */
	public static CPatientB2bModif c(XPatientB2bModif x) {
		return x == null ? null : new CPatientB2bModif(x);
	}

	public XPatientB2bModif x() {
		XPatientB2bModif res = new XPatientB2bModif();
		res.setIdPatient(idPatient);
		res.setIdTreatingProfessionnal(idTreatingProfessionnal);
		res.setIdPatientRepresentative(idPatientRepresentative);
		// Each enum's from() is called even when the stored integer is null, unlike
		// CPatientB2b.x(), which leaves the enum unset in that case.
		res.setPatientRepresentativeType(XPatientRepresentativeType.from(patientRepresentativeType));
		res.setIdProfessionnalResident(idProfessionnalResident);
		res.setIdSiteFollow(idSiteFollow);
		res.setSiteFollowStartDate(Utils.strToLocalDate(siteFollowStartDate));
		res.setStatus(XInscriptionStatus.from(status));
		res.setCategory(XInscriptionCategory.from(category));
		res.setStartDate(Utils.strToLocalDate(startDate));
		res.setEndDate(Utils.strToLocalDate(endDate));
		res.setEndReason(XInscriptionEndReason.from(endReason));

		res.setVulnerabilities(CEditableDataObjectList.x(vulnerabilities));
		// The source patient is converted in full, nested lists included, and only when it is set.
		if (this.source != null) {
			res.setSource(this.source.x());
		}
		res.actions = this.actions;
		return res;
	}
}
