/*
 * A mutable data object for a patient's B2B inscription: ids, representative names and type,
 * follow-up site, status, category, start, end and verification dates, end reason and a list of
 * vulnerabilities. Values sit in fields, mostly public, and the getters serve the
 * IPatientB2bReader interface. Most setters call setUpdated, so the isDirty inherited from
 * EditableDataObject reports the change. isDirty also asks the vulnerabilities list, which is the
 * only part clone copies deeply. getVulnerabilitiesIterable gives a filtered, read-only walk over
 * that list.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.b2b;

import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.XVulnerability;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObjectList;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.util1.date.LocalDate;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class XPatientB2b extends EditableDataObject implements IPatientB2bReader {

	/**
	 * The vulnerabilities entry appears three times, the same count as the blank entries that
	 * XPatientB2b(true) adds.
	 */
	public static String[] fields = new String[] {
			"id"					,
			"idPatient"					,
			"idPatientRepresentative"	,
			"repLastName"	,
			"repFirstName"	,
			"repNam"	,
			"patientRepresentativeType"	,
			"idProfessionnalResident",
			"idSiteFollow"				,
			"siteFollowStartDate"		,
			"status"					,
			"category"					,
			"startDate"					,
			"endDate"					,
			"endReason"					,
			"verificationDate"					,
			"vulnerabilities.disCode\u0131date\u0131dateEnd",
			"vulnerabilities.disCode\u0131date\u0131dateEnd",
			"vulnerabilities.disCode\u0131date\u0131dateEnd"
	};

	private static final long serialVersionUID = 1L;
	public Integer id;
	public Integer idPatient;
	public Integer idPatientRepresentative;
	public String repLastName;
	public String repFirstName;
	public String repNam;
	public Integer idProfessionnalResident;
	/**
	 * Held as an object reference next to its public id, unlike the plain values. It is not named
	 * in fields and has no setUpdated-free path, since its setter always marks the object updated.
	 */
	private XPatient patientRepresentative;
	public XPatientRepresentativeType patientRepresentativeType;
	/**
	 * Like patientRepresentative, it is held privately and is absent from fields. It is reached
	 * only through its getter and setter.
	 */
	private XBaseProfessionnal professionnalResident;
	public Integer idSiteFollow;
	public LocalDate siteFollowStartDate;
	public XInscriptionStatus status;
	public XInscriptionCategory category;
	public LocalDate startDate;
	public LocalDate endDate;
	public XInscriptionEndReason endReason;
	public LocalDate verificationDate;
	/**
	 * Starts empty, but setVulnerabilities can set it to null. The code that reads it checks for
	 * null.
	 */
	public EditableDataObjectList<XVulnerability> vulnerabilities = new EditableDataObjectList<>();

	public XPatientB2b() {

	}

	/**
	 * With true, three blank vulnerabilities are added. The no-argument constructor leaves the
	 * list empty.
	 */
	public XPatientB2b(boolean addXVuln) {

		if(addXVuln) {
			vulnerabilities.add(new XVulnerability(null, null));
			vulnerabilities.add(new XVulnerability(null, null));
			vulnerabilities.add(new XVulnerability(null, null));
		}
	}

	@Override
	public IPatient getPatientRepresentative() {
		// Returns the stored XPatient as an IPatient. It is null until setPatientRepresentative is
		// called, even when idPatientRepresentative is set, because nothing here loads it from the
		// id.
		return patientRepresentative;
	}

	public final String getRepLastName() {
		return repLastName;
	}

	public final void setRepLastName(String repLastName) {
		this.repLastName = repLastName;
		setUpdated();
	}

	public final String getRepFirstName() {
		return repFirstName;
	}

	public final void setRepFirstName(String repFirstName) {
		this.repFirstName = repFirstName;
		setUpdated();
	}

	public final String getRepNam() {
		return repNam;
	}

	public final void setRepNam(String repNam) {
		this.repNam = repNam;
		setUpdated();
	}

	public void setPatientRepresentative(XPatient patientRepresentative) {
		this.patientRepresentative = patientRepresentative;
		setUpdated();
	}

	@Override
	public Integer getIdSiteFollow() {
		return idSiteFollow;
	}

	public void setIdSiteFollow(Integer idSiteFollow) {
		this.idSiteFollow = idSiteFollow;
		setUpdated();
	}

	@Override
	public XInscriptionStatus getStatus() {
		return status;
	}

	public void setStatus(XInscriptionStatus status) {
		this.status = status;
		setUpdated();
	}

	@Override
	public LocalDate getStartDate() {
		return startDate;
	}

	public void setStartDate(LocalDate startDate) {
		this.startDate = startDate;
		setUpdated();
	}

	@Override
	public LocalDate getEndDate() {
		return endDate;
	}

	public void setEndDate(LocalDate endDate) {
		this.endDate = endDate;
		setUpdated();
	}

	@Override
	public XInscriptionEndReason getEndReason() {
		return endReason;
	}

	public void setEndReason(XInscriptionEndReason endReason) {
		this.endReason = endReason;
		setUpdated();
	}

	@Override
	public LocalDate getVerificationDate() {
		return verificationDate;
	}

	public void setVerificationDate(LocalDate verificationDate) {
		this.verificationDate = verificationDate;
		setUpdated();
	}

	@Override
	public List<XVulnerability> getVulnerabilities() {
		// Returns the field itself, unfiltered, so it can include null-code and C00 entries, and
		// edits to the returned list change this object. It returns null after
		// setVulnerabilities(null).
		return vulnerabilities;
	}
	
	/**
	 * Skips entries whose disCode is null or C00. A null list iterates as empty.
	 */
	public Iterable<XVulnerability> getVulnerabilitiesIterable() {
		// The list is captured now, so a later setVulnerabilities does not affect this iterable.
		final List<XVulnerability> list = vulnerabilities == null ? new ArrayList<>(0) : vulnerabilities;
		
		Iterable<XVulnerability> res = new Iterable<XVulnerability>() {
			@Override
			public Iterator<XVulnerability> iterator() {
				// Each iterator() call builds a new iterator with its own cursor i starting at 0,
				// so the same iterable can be walked more than once.
				Iterator<XVulnerability> res = new Iterator<XVulnerability>() {
					
					int i = 0;
					
					@Override
					public boolean hasNext() {
						// Size is read on every call, so entries added to the same list are seen.
						while(i < list.size()) {
							// For example, with codes [C00, X, null], the first hasNext skips
							// index 0 and stops at i=1 with true. next returns X and moves i to 2.
							// The next hasNext skips index 2, reaches i=3 and returns false.
							XVulnerability e = list.get(i);
							if(e.disCode != null && e.disCode != XDisabilityCode.C00)
								return true;
							i++;
						}
						return false;
					}
					
					@Override
					public XVulnerability next() {
						// Reads index i and then advances it. After hasNext returned true, i
						// already points at a kept entry. If next is called without hasNext and
						// lands on a skipped entry, the else branch searches with hasNext and
						// recurses, returning null when no kept entry remains.
						XVulnerability e = list.get(i++);
						if(e.disCode != null && e.disCode != XDisabilityCode.C00) {
							return e;
						} else {
							if(hasNext())
								return next();
							else 
								return null;
						}
					}
					
					@Override
					public void remove() {
						// Iteration is read-only.
						throw new UnsupportedOperationException();
					}
				};
				return res;
			}
		};
		
		return res;
	}

	public void setVulnerabilities(EditableDataObjectList<XVulnerability> vulnerabilities) {
		this.vulnerabilities = vulnerabilities;
		setUpdated();
	}

	@Override
	public XPatientRepresentativeType getPatientRepresentativeType() {
		return patientRepresentativeType;
	}

	public void setPatientRepresentativeType(XPatientRepresentativeType patientRepresentativeType) {
		this.patientRepresentativeType = patientRepresentativeType;
		setUpdated();
	}
	



	@Override
	public Integer getId() {
		return id;
	}

	@Override
	public void setId(Integer id) {
		// Unlike most setters here, this does not call setUpdated, so changing the id alone does
		// not mark the object updated through this class.
		this.id = id;
	}

	@Override
	public XBaseProfessionnal getProfessionnalResident() {
		return professionnalResident;
	}

	public void setProfessionnalResident(XBaseProfessionnal professionnalResident) {
		this.professionnalResident = professionnalResident;
		setUpdated();
	}

	@Override
	public LocalDate getSiteFollowStartDate() {
		return siteFollowStartDate;
	}
	public void setSiteFollowStartDate(LocalDate siteFollowStartDate) {
		this.siteFollowStartDate = siteFollowStartDate;
		setUpdated();
	}
	
	@Override
	public boolean isDirty() {
		// The object also counts as dirty when only the vulnerabilities list changed, so edits
		// inside the list are picked up.
		boolean isDirty = super.isDirty();
		// Because of the short-circuit, the list's isDirty is consulted only when super.isDirty()
		// is false. A null list counts as not dirty.
		isDirty = isDirty || (vulnerabilities != null && vulnerabilities.isDirty());
		return isDirty;
	}

	@Override
	public Integer getIdPatient() {
		return idPatient;
	}

	public void setIdPatient(Integer idPatient) {
		// Like setId, this does not call setUpdated.
		this.idPatient = idPatient;
	}

	@Override
	public Integer getIdPatientRepresentative() {
		return idPatientRepresentative;
	}

	public void setIdPatientRepresentative(Integer idPatientRepresentative) {
		// Does not call setUpdated, and it leaves patientRepresentative unchanged, so the id and
		// the object can disagree.
		this.idPatientRepresentative = idPatientRepresentative;
	}

	@Override
	public Integer getIdProfessionnalResident() {
		return idProfessionnalResident;
	}

	public void setIdProfessionnalResident(Integer idProfessionnalResident) {
		// Does not call setUpdated, and it does not touch professionnalResident, so the two can
		// disagree.
		this.idProfessionnalResident = idProfessionnalResident;
	}

	@Override
	public XInscriptionCategory getCategory() {
		return category;
	}
	public void setCategory(XInscriptionCategory category) {
		this.category = category;
		setUpdated();
	}

	/**
	 * Only vulnerabilities is deep-cloned, so editing the clone's list leaves the original
	 * unchanged. patientRepresentative, professionnalResident, the dates and the other references
	 * are shared.
	 */
	@Override
	public XPatientB2b clone() {
		// super.clone() produces the copy. The assignments below then set every field explicitly,
		// and only the last one differs from a plain reference copy.
		XPatientB2b c = (XPatientB2b) super.clone();
		c.id 								= id;
		c.idPatient 						= idPatient;
		c.idPatientRepresentative			= idPatientRepresentative;
		c.patientRepresentative				= patientRepresentative;
		c.repFirstName						= repFirstName;
		c.repLastName						= repLastName;
		c.repNam							= repNam;
		c.patientRepresentativeType		= patientRepresentativeType;
		c.idProfessionnalResident			= idProfessionnalResident;
		c.professionnalResident			= professionnalResident;
		c.idSiteFollow								= idSiteFollow;
		c.siteFollowStartDate						= siteFollowStartDate;
		c.status									= status;
		c.category									= category;
		c.startDate									= startDate;
		c.endDate									= endDate;
		c.endReason									= endReason;
		c.verificationDate							= verificationDate;
		// A null list stays null in the clone. Otherwise deepClone gives the clone a list of its
		// own.
		c.vulnerabilities							= vulnerabilities == null ? null : vulnerabilities.deepClone();
		return c;
	}
}
