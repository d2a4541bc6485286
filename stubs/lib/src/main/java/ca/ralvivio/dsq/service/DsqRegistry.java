/* Stand-in for the maker's provincial health record library ca.ralvivio.dsq (not published): only what this program calls. */
package ca.ralvivio.dsq.service;

import ca.ralvivio.dsq.domain.Candidate;
import ca.ralvivio.dsq.domain.CandidateRelation;
import ca.ralvivio.dsq.domain.CandidateRelationType;
import ca.ralvivio.dsq.domain.Code;
import ca.ralvivio.dsq.domain.DispenseSummary;
import ca.ralvivio.dsq.domain.Gender;
import ca.ralvivio.dsq.domain.HistoryStatusChange;
import ca.ralvivio.dsq.domain.ILocation;
import ca.ralvivio.dsq.domain.IProvider;
import ca.ralvivio.dsq.domain.Id;
import ca.ralvivio.dsq.domain.NIU_U;
import ca.ralvivio.dsq.domain.OtherMedicationSummary;
import ca.ralvivio.dsq.domain.PrescriptionDrugSummary;
import ca.ralvivio.dsq.domain.fco.CandidateConsentDirective;
import ca.ralvivio.dsq.domain.fco.CandidateConsentRefusalEvent;
import ca.ralvivio.dsq.domain.imaging.ImagingResultExam;
import ca.ralvivio.dsq.domain.labo.getlist.LaboReportHeader;
import ca.ralvivio.dsq.domain.labo.getreport.LaboReport;
import ca.ralvivio.dsq.service.odslds.ServiceDeliveryLocationCriteria;
import ca.ralvivio.dsq.service.ri.FindProviderCriteria;
import ca.ralvivio.dsq.service.ru.FindCandidateCriteria;
import ca.ralvivio.dsq.service.sommhosp.list.PatientDischargeCareSummary;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class DsqRegistry {

	// Stands in for the provincial servers: the client registry (patients), the provider
	// registry, the service delivery locations, lab reports and imaging exams, held in memory.
	// What a test or the seed data registers here is what the searches find.

	private static final long DAY = 24L * 60 * 60 * 1000;

	private static final class ProviderEntry {
		final IProvider provider;
		final Gender gender;
		final Long birthdateUTC;

		ProviderEntry(IProvider provider, Gender gender, Long birthdateUTC) {
			this.provider = provider;
			this.gender = gender;
			this.birthdateUTC = birthdateUTC;
		}
	}

	private static final class LaboEntry {
		final NIU_U patient;
		final LaboReportHeader header;
		final LaboReport report;

		LaboEntry(NIU_U patient, LaboReportHeader header, LaboReport report) {
			this.patient = patient;
			this.header = header;
			this.report = report;
		}
	}

	private static final class ImagingEntry {
		final NIU_U patient;
		final ImagingResultExam exam;

		ImagingEntry(NIU_U patient, ImagingResultExam exam) {
			this.patient = patient;
			this.exam = exam;
		}
	}

	private final List<Candidate> candidates = new ArrayList<>();
	private final List<ProviderEntry> providers = new ArrayList<>();
	private final List<ILocation> locations = new ArrayList<>();
	private final List<LaboEntry> labo = new ArrayList<>();
	private final List<ImagingEntry> imaging = new ArrayList<>();
	/** The drug record (DM): prescriptions, other medications and dispenses, each with its patient. */
	private final List<Object[]> drugRecord = new ArrayList<>();
	/** Hospital discharge summaries, each with its patient. */
	private final List<Object[]> discharges = new ArrayList<>();
	/** The status changes of the drug record's prescriptions, by prescription number. */
	private final Map<String, List<HistoryStatusChange>> prescriptionHistory = new HashMap<>();
	private final List<NIU_U> refusalPatients = new ArrayList<>();
	private final List<CandidateConsentRefusalEvent> refusals = new ArrayList<>();

	public synchronized void registerCandidate(Candidate candidate) {
		candidates.add(Objects.requireNonNull(candidate));
	}

	public synchronized void registerProvider(IProvider provider, Gender gender, Long birthdateUTC) {
		providers.add(new ProviderEntry(Objects.requireNonNull(provider), gender, birthdateUTC));
	}

	public synchronized void registerLocation(ILocation location) {
		locations.add(Objects.requireNonNull(location));
	}

	public synchronized void registerLaboReport(NIU_U patient, LaboReportHeader header, LaboReport report) {
		labo.add(new LaboEntry(Objects.requireNonNull(patient), Objects.requireNonNull(header), report));
	}

	public synchronized void registerImagingExam(NIU_U patient, ImagingResultExam exam) {
		imaging.add(new ImagingEntry(Objects.requireNonNull(patient), Objects.requireNonNull(exam)));
	}

	/** A patient's refusal to let his record be consulted, from effectiveTimeLow to effectiveTimeHigh (null: still in force). */
	public synchronized void registerConsentRefusal(NIU_U patient, CandidateConsentRefusalEvent refusal) {
		refusalPatients.add(Objects.requireNonNull(patient));
		refusals.add(Objects.requireNonNull(refusal));
	}

	/**
	 * The patient's consent at an instant (UTC ms): accepted unless one of the patient's refusals
	 * is in force then; the directive lists all of them.
	 */
	public synchronized CandidateConsentDirective getConsentDirective(NIU_U patient, long at) {
		CandidateConsentDirective d = new CandidateConsentDirective();
		d.accepted = true;
		d.refusals = new ArrayList<>();
		for (int i = 0; i < refusals.size(); i++) {
			if (!samePatient(patient, refusalPatients.get(i))) continue;
			CandidateConsentRefusalEvent e = refusals.get(i);
			d.refusals.add(e);
			if ((e.effectiveTimeLow == null || e.effectiveTimeLow <= at) && (e.effectiveTimeHigh == null || at < e.effectiveTimeHigh)) d.accepted = false;
		}
		return d;
	}

	/**
	 * The one registered patient who matches every criterion given (a NAM alone is enough). No
	 * match, or more than one, gives null: the registry does not guess between patients.
	 */
	public synchronized Candidate findCandidate(FindCandidateCriteria c) {
		Candidate found = null;
		for (Candidate p : candidates) {
			if (!matches(p, c)) continue;
			if (found != null) return null;
			found = p;
		}
		return found;
	}

	/** The registered patient with this NIU, or null. */
	public synchronized Candidate getCandidate(NIU_U niu) {
		for (Candidate p : candidates) {
			if (niu != null && p.niu != null && niu.value().equals(p.niu.value())) return p;
		}
		return null;
	}

	private static boolean matches(Candidate p, FindCandidateCriteria c) {
		if (c.nam != null && (p.nam == null || !c.nam.value().equalsIgnoreCase(p.nam.value()))) return false;
		if (!same(c.firstName, p.firstName) || !same(c.lastName, p.lastName)) return false;
		if (c.gender != null && c.gender != p.gender) return false;
		if (c.birthdate != null && (p.birthDate == null || Math.floorDiv(c.birthdate, DAY) != Math.floorDiv(p.birthDate, DAY))) return false;
		if (c.fatherFirstName != null || c.fatherLastName != null) {
			CandidateRelation f = relation(p, CandidateRelationType.FATHER);
			if (f == null || !same(c.fatherFirstName, f.firstName) || !same(c.fatherLastName, f.lastName)) return false;
		}
		if (c.motherMaidenFirstName != null || c.motherMaidenLastName != null) {
			CandidateRelation m = relation(p, CandidateRelationType.MOTHER);
			if (m == null || !same(c.motherMaidenFirstName, m.firstName) || !same(c.motherMaidenLastName, m.lastName)) return false;
		}
		if (c.address != null && c.address.postalCode != null
				&& (p.address == null || !same(c.address.postalCode.replace(" ", ""), p.address.postalCode == null ? null : p.address.postalCode.replace(" ", "")))) return false;
		return true;
	}

	private static CandidateRelation relation(Candidate p, CandidateRelationType type) {
		if (p.relations == null) return null;
		for (CandidateRelation r : p.relations) {
			if (r.type == type) return r;
		}
		return null;
	}

	/** A blank criterion matches anything; otherwise case and accents are ignored. */
	private static boolean same(String criterion, String value) {
		if (criterion == null || criterion.trim().isEmpty()) return true;
		return value != null && fold(criterion).equals(fold(value));
	}

	private static String fold(String s) {
		return Normalizer.normalize(s.trim(), Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase();
	}

	/** The one registered provider who matches (a college number alone is enough), or null. */
	public synchronized IProvider findProvider(FindProviderCriteria c) {
		IProvider found = null;
		for (ProviderEntry e : providers) {
			if (c.niuCollege != null) {
				if (e.provider.getNIU_COLLEGE() == null || !c.niuCollege.equals(e.provider.getNIU_COLLEGE())) continue;
			} else {
				if (!same(c.firstName, e.provider.getFirstName()) || !same(c.lastName, e.provider.getLastName())) continue;
				if (c.gender != null && e.gender != null && c.gender != e.gender) continue;
				if (c.birthdateUTC != null && e.birthdateUTC != null && Math.floorDiv(c.birthdateUTC, DAY) != Math.floorDiv(e.birthdateUTC, DAY)) continue;
			}
			if (found != null) return null;
			found = e.provider;
		}
		return found;
	}

	/** The registered locations whose name contains the text asked for, case and accents ignored. */
	public synchronized List<ILocation> findLocations(ServiceDeliveryLocationCriteria c) {
		List<ILocation> list = new ArrayList<>();
		String part = c.nameContains == null ? "" : fold(c.nameContains);
		for (ILocation l : locations) {
			if (l.getName() != null && fold(l.getName()).contains(part)) list.add(l);
		}
		return list;
	}

	/** The patient's lab report headers whose specimen was taken within [from, to] (UTC ms, null = open). */
	public synchronized List<LaboReportHeader> listLaboReports(NIU_U patient, Long from, Long to) {
		List<LaboReportHeader> list = new ArrayList<>();
		for (LaboEntry e : labo) {
			if (samePatient(patient, e.patient) && within(e.header.specimenCollectionStartDatetime, from, to)) list.add(e.header);
		}
		return list;
	}

	/** The report of a request, found by the request's id, or null. */
	public synchronized LaboReport getLaboReport(Id requestId) {
		for (LaboEntry e : labo) {
			if (e.header.requests == null) continue;
			for (LaboReportHeader.LaboRequest r : e.header.requests) {
				if (Objects.equals(r.id, requestId)) return e.report;
			}
		}
		return null;
	}

	/** The patient's imaging exams performed within [from, to] (UTC ms, null = open). */
	public synchronized List<ImagingResultExam> listImagingExams(NIU_U patient, Long from, Long to) {
		List<ImagingResultExam> list = new ArrayList<>();
		for (ImagingEntry e : imaging) {
			if (samePatient(patient, e.patient) && within(e.exam.effectiveTime, from, to)) list.add(e.exam);
		}
		return list;
	}

	/** The exam with this id, or null. */
	public synchronized ImagingResultExam getImagingExam(Id examId) {
		for (ImagingEntry e : imaging) {
			if (Objects.equals(e.exam.id, examId)) return e.exam;
		}
		return null;
	}

	public synchronized void registerPrescription(NIU_U patient, PrescriptionDrugSummary prescription) {
		drugRecord.add(new Object[] { Objects.requireNonNull(patient), Objects.requireNonNull(prescription) });
	}

	public synchronized void registerOtherMedication(NIU_U patient, OtherMedicationSummary medication) {
		drugRecord.add(new Object[] { Objects.requireNonNull(patient), Objects.requireNonNull(medication) });
	}

	public synchronized void registerDispense(NIU_U patient, DispenseSummary dispense) {
		drugRecord.add(new Object[] { Objects.requireNonNull(patient), Objects.requireNonNull(dispense) });
	}

	/** The patient's prescriptions written within [from, to] (UTC ms, null = open). */
	public synchronized List<PrescriptionDrugSummary> listPrescriptions(NIU_U patient, Long from, Long to) {
		List<PrescriptionDrugSummary> list = new ArrayList<>();
		for (Object[] e : drugRecord) {
			if (e[1] instanceof PrescriptionDrugSummary && samePatient(patient, (NIU_U) e[0]) && within(((PrescriptionDrugSummary) e[1]).datetime, from, to)) list.add((PrescriptionDrugSummary) e[1]);
		}
		return list;
	}

	/** The patient's other medications (without a prescription) started within [from, to]. */
	public synchronized List<OtherMedicationSummary> listOtherMedications(NIU_U patient, Long from, Long to) {
		List<OtherMedicationSummary> list = new ArrayList<>();
		for (Object[] e : drugRecord) {
			if (e[1] instanceof OtherMedicationSummary && samePatient(patient, (NIU_U) e[0]) && within(((OtherMedicationSummary) e[1]).drugActivePeriodStart, from, to)) list.add((OtherMedicationSummary) e[1]);
		}
		return list;
	}

	/** The patient's dispenses made within [from, to]. */
	public synchronized List<DispenseSummary> listDispenses(NIU_U patient, Long from, Long to) {
		List<DispenseSummary> list = new ArrayList<>();
		for (Object[] e : drugRecord) {
			if (e[1] instanceof DispenseSummary && samePatient(patient, (NIU_U) e[0]) && within(((DispenseSummary) e[1]).date, from, to)) list.add((DispenseSummary) e[1]);
		}
		return list;
	}

	public synchronized void registerDischargeSummary(NIU_U patient, PatientDischargeCareSummary summary) {
		discharges.add(new Object[] { Objects.requireNonNull(patient), Objects.requireNonNull(summary) });
	}

	/** The patient's discharge summaries of stays ended within [from, to] (UTC ms, null = open). */
	public synchronized List<PatientDischargeCareSummary> listDischargeSummaries(NIU_U patient, Long from, Long to) {
		List<PatientDischargeCareSummary> list = new ArrayList<>();
		for (Object[] e : discharges) {
			PatientDischargeCareSummary d = (PatientDischargeCareSummary) e[1];
			if (samePatient(patient, (NIU_U) e[0]) && within(d.effectiveTimeEnd == null ? null : d.effectiveTimeEnd.toTimeInMillisUTC(), from, to)) list.add(d);
		}
		return list;
	}

	/** The patient's prescription with this number, or null. */
	public synchronized PrescriptionDrugSummary getPrescription(NIU_U patient, String id) {
		for (PrescriptionDrugSummary p : listPrescriptions(patient, null, null)) {
			if (p.id.equals(id)) return p;
		}
		return null;
	}

	/**
	 * Changes a prescription's status (its dispenses show the new one) and keeps the change in its
	 * history.
	 */
	public synchronized void changePrescriptionStatus(PrescriptionDrugSummary prescription, Code status, HistoryStatusChange change) {
		prescription.status = status;
		for (Object[] e : drugRecord) {
			if (e[1] instanceof DispenseSummary && prescription.id.equals(((DispenseSummary) e[1]).prescriptionId)) ((DispenseSummary) e[1]).prescriptionStatus = status.code;
		}
		prescriptionHistory.computeIfAbsent(prescription.id, k -> new ArrayList<>()).add(change);
	}

	/** The status changes of a prescription, oldest first. */
	public synchronized List<HistoryStatusChange> getPrescriptionHistory(String id) {
		return new ArrayList<>(prescriptionHistory.getOrDefault(id, new ArrayList<>()));
	}

	private static boolean samePatient(NIU_U a, NIU_U b) {
		return a != null && b != null && a.value().equals(b.value());
	}

	private static boolean within(Long t, Long from, Long to) {
		if (t == null) return from == null && to == null;
		return (from == null || t >= from) && (to == null || t <= to);
	}
}
