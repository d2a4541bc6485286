/*
 * Stand-in for the clinic's records server (not part of this program): the provincial health record (DSQ) calls of DSQAccessor, answered from the stand-in DsqRegistry.
 * One registry per server, seeded from the seed file's "dsq": provincial patients (NIU, NAM), providers
 * (college licences), service delivery locations, lab reports and imaging exams, consent refusals, and the drug
 * record: prescriptions (electronic ones are also the OE list), their dispenses and other medications; hospital discharge summaries
 * with their text. Retractions and exports of prescriptions change the drug record.
 * Every call but hasSignatures, getCacheSqimDataByPatient and dsqSignatureAndDataByPatient (which brings the signatures
 * it leaves) must carry the user's signature, and the calls on a patient's record
 * a signature covering that patient's NIU; a call that carries none uses the signatures the server
 * holds for the user ("heldSignatures": the user's and one per registry patient, signed at start
 * with the key of the user's alias, as the user's workstation leaves them ahead of the day); the clinic's patient id is resolved at the registry
 * through the patient's NIU, else its health number (NAM), else its name, birth date and sex.
 */
package ca.ralvivio.ofys.stubserver;

import static ca.ralvivio.ofys.stubserver.Records.bool;
import static ca.ralvivio.ofys.stubserver.Records.isBlank;
import static ca.ralvivio.ofys.stubserver.Records.ok;

import java.io.ByteArrayOutputStream;
import java.security.GeneralSecurityException;
import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;

import ca.ralvivio.dsq.domain.Address;
import ca.ralvivio.dsq.domain.ApprovedRequest;
import ca.ralvivio.dsq.domain.DispenseDetails;
import ca.ralvivio.dsq.domain.DosageInstruction;
import ca.ralvivio.dsq.domain.HistoryStatusChange;
import ca.ralvivio.dsq.domain.NIU_OTHER_MEDICATION_DM;
import ca.ralvivio.dsq.domain.NIU_PRESCRIPTION_DM;
import ca.ralvivio.dsq.domain.OtherMedicationDetail;
import ca.ralvivio.dsq.domain.PrescriptionDrugDetails;
import ca.ralvivio.dsq.domain.Quantity;
import ca.ralvivio.dsq.service.dm.DMQRYCSvc.QueryContinuationResult;
import ca.ralvivio.dsq.service.oe.OEC1701Svc.RetractRequestCriteria;
import ca.ralvivio.dsq.service.sommhosp.get.PatientDischargeCareDetail;
import ca.ralvivio.dsq.service.sommhosp.get.PatientDischargeCareDetailDocument;
import ca.ralvivio.dsq.service.sommhosp.get.PatientDischargeCareDetails;
import ca.ralvivio.dsq.signature.XmlSignature;
import ca.ralvivio.ofys.data.middle.dataobjects.CDsqDmeObjectList;
import ca.ralvivio.ofys.data.middle.dataobjects.medication.XPrescription;
import ca.ralvivio.util1.Pair;
import ca.ralvivio.dsq.domain.BasicLocation;
import ca.ralvivio.dsq.domain.BasicProvider;
import ca.ralvivio.dsq.domain.Candidate;
import ca.ralvivio.dsq.domain.CandidateRelation;
import ca.ralvivio.dsq.domain.CandidateRelationType;
import ca.ralvivio.dsq.domain.Code;
import ca.ralvivio.dsq.domain.DispenseSummary;
import ca.ralvivio.dsq.domain.College;
import ca.ralvivio.dsq.domain.Gender;
import ca.ralvivio.dsq.domain.ILocation;
import ca.ralvivio.dsq.domain.IProvider;
import ca.ralvivio.dsq.domain.Id;
import ca.ralvivio.dsq.domain.Medication;
import ca.ralvivio.dsq.domain.NAM;
import ca.ralvivio.dsq.domain.NIU_COLLEGE;
import ca.ralvivio.dsq.domain.NIU_I;
import ca.ralvivio.dsq.domain.NIU_LDS;
import ca.ralvivio.dsq.domain.NIU_OTHER_MEDICATION_DM;
import ca.ralvivio.dsq.domain.NIU_SH;
import ca.ralvivio.dsq.domain.NIU_U;
import ca.ralvivio.dsq.domain.OtherMedicationSummary;
import ca.ralvivio.dsq.domain.PrescriptionDrugSummary;
import ca.ralvivio.dsq.domain.fco.CandidateConsentDirective;
import ca.ralvivio.dsq.domain.fco.CandidateConsentRefusalEvent;
import ca.ralvivio.dsq.domain.imaging.ImagingResultExam;
import ca.ralvivio.dsq.domain.imaging.ImagingResultExamReport;
import ca.ralvivio.dsq.domain.labo.getlist.LaboReportHeader;
import ca.ralvivio.dsq.domain.labo.getreport.LaboReport;
import ca.ralvivio.dsq.service.DsqRegistry;
import ca.ralvivio.dsq.service.dm.DMQRYCSvc;
import ca.ralvivio.dsq.service.dm.DMQRYCSvc.QueryContinuationCriteria;
import ca.ralvivio.dsq.service.odslds.ServiceDeliveryLocationCriteria;
import ca.ralvivio.dsq.service.ri.FindProviderCriteria;
import ca.ralvivio.dsq.service.ru.FindCandidateCriteria;
import ca.ralvivio.dsq.service.sommhosp.list.PatientDischargeCareSummary;
import ca.ralvivio.dsq.signature.Signature;
import ca.ralvivio.dsq.signature.XmlSignatureCore;
import ca.ralvivio.dsq.signature.XmlSignatureI;
import ca.ralvivio.ofys.data.middle.dataobjects.XFinishedReport;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.dsq.imaging.XImagingResultExamResponse;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.status.IStatus;
import ca.ralvivio.ofys.status.MultiStatus;
import ca.ralvivio.ofys.status.Status;

final class Dsq implements Part
{
	/** The seed file's "dsq". Dates are yyyy-MM-dd; lab reports and exams are dated so many days back from the server's start. */
	static final class Seed
	{
		List<SeedCandidate> candidates = new ArrayList<>();
		List<SeedProvider> providers = new ArrayList<>();
		List<SeedLocation> locations = new ArrayList<>();
		List<SeedLabReport> labReports = new ArrayList<>();
		List<SeedImagingExam> imagingExams = new ArrayList<>();
		List<SeedHeld> heldSignatures = new ArrayList<>();
		List<SeedPrescription> prescriptions = new ArrayList<>();
		List<SeedMedication> otherMedications = new ArrayList<>();
		List<SeedDischarge> dischargeSummaries = new ArrayList<>();
	}

	/** A hospital stay's discharge summary: admitted and discharged so many days back, at a location (code). */
	static final class SeedDischarge
	{
		String patient;
		String id;
		String title;
		int admittedDaysAgo;
		int dischargedDaysAgo;
		String author;
		String location;
		/** The summary's text, as the hospital filed it (plain text). */
		String text;
	}

	/** A prescription of the drug record, written so many days back, dispensed by the pharmacist at the pharmacy (a location code) so many days back. */
	static final class SeedPrescription
	{
		String patient;
		String id;
		int daysAgo;
		String drug;
		String dosage;
		String quantity;
		String status;
		boolean electronic;
		boolean issues;
		String prescriber;
		String pharmacy;
		String pharmacist;
		List<Integer> dispensedDaysAgo = new ArrayList<>();
	}

	/** A medication taken without a prescription, as the pharmacist recorded it. */
	static final class SeedMedication
	{
		String patient;
		String id;
		int daysAgo;
		String drug;
		String status;
		String author;
		String pharmacy;
	}

	static final class SeedHeld
	{
		String user;
		String alias;
	}

	/** The signatures held for a user: the user's own, and one per registry patient by NIU. */
	private static final class Held
	{
		Signature user;
		final Map<String, Signature> patients = new HashMap<>();
	}

	static final class SeedAddress
	{
		String street;
		String postalCode;
		String city;
		String state;
		String country;
		String phone;
	}

	static final class SeedCandidate
	{
		String niu;
		String nam;
		String firstName;
		String lastName;
		String sex;
		String birthDate;
		String father;
		String mother;
		SeedAddress address;
		/** Consent refused from this date, until refusedUntil (none: still refused). */
		String refusedFrom;
		String refusedUntil;
	}

	static final class SeedProvider
	{
		String niu;
		String college;
		String licence;
		String firstName;
		String lastName;
		String sex;
		String birthDate;
		String specialty;
		SeedAddress address;
	}

	static final class SeedLocation
	{
		String niu;
		String code;
		String name;
		SeedAddress address;
	}

	static final class SeedLabReport
	{
		String patient;
		int daysAgo;
		String type;
		String title;
		boolean abnormal;
		String request;
		String prescriber;
		List<String> results = new ArrayList<>();
	}

	static final class SeedImagingExam
	{
		String patient;
		String id;
		int daysAgo;
		String code;
		String title;
		String modality;
		String location;
		String prescriber;
		List<String> reports = new ArrayList<>();
	}

	private static final long DAY = 24L * 60 * 60 * 1000;
	private static final String CODES = "dsq.stand-in";

	private final DsqRegistry registry = new DsqRegistry();
	private final DMQRYCSvc queries = new DMQRYCSvc();
	private final Patients patients;
	/** By user name. */
	private final Map<String, Held> held = new HashMap<>();
	/** The discharge summaries' texts, by summary id. */
	private final Map<String, String> dischargeTexts = new HashMap<>();
	/** Per client code and patient id: the drug record's lists fetched by dsqSignatureAndDataByPatient, by CDsqDmeObjectList method. */
	private final Map<String, HashMap<String, CDsqDmeObjectList>> sqimCache = new HashMap<>();
	/** The clinic's own prescriptions, for their export to the drug record. */
	private Encounters encounters;

	Dsq(final JsonObject json, final Patients patients)
	{
		this.patients = patients;
		final Seed seed = json == null ? new Seed() : new Gson().fromJson(json, Seed.class);
		final long now = System.currentTimeMillis() / 60000 * 60000;
		for (final SeedCandidate c : seed.candidates)
		{
			final ArrayList<CandidateRelation> relations = new ArrayList<>();
			if (c.father != null)
			{
				relations.add(relation(CandidateRelationType.FATHER, c.father));
			}
			if (c.mother != null)
			{
				relations.add(relation(CandidateRelationType.MOTHER, c.mother));
			}
			final NIU_U niu = new NIU_U(c.niu);
			registry.registerCandidate(new Candidate(niu, c.nam == null ? null : new NAM(c.nam), c.firstName, c.lastName, Gender.from(c.sex), day(c.birthDate), address(c.address), null, relations));
			if (c.refusedFrom != null)
			{
				final CandidateConsentRefusalEvent refusal = new CandidateConsentRefusalEvent();
				refusal.effectiveTimeLow = day(c.refusedFrom);
				refusal.effectiveTimeHigh = day(c.refusedUntil);
				refusal.statusCode = new Code(c.refusedUntil == null ? "active" : "completed", CODES, null);
				registry.registerConsentRefusal(niu, refusal);
			}
		}
		final List<IProvider> providers = new ArrayList<>();
		for (final SeedProvider p : seed.providers)
		{
			final IProvider provider = new BasicProvider(new NIU_I(p.niu), new NIU_COLLEGE(College.valueOf(p.college), p.licence), p.firstName, p.lastName, address(p.address),
					p.specialty == null ? null : new Code(p.specialty, CODES, p.specialty));
			providers.add(provider);
			registry.registerProvider(provider, Gender.from(p.sex), day(p.birthDate));
		}
		final List<ILocation> locations = new ArrayList<>();
		for (final SeedLocation l : seed.locations)
		{
			final ILocation location = new BasicLocation(l.code, l.name, address(l.address), new NIU_LDS(l.niu));
			locations.add(location);
			registry.registerLocation(location);
		}
		for (final SeedLabReport r : seed.labReports)
		{
			final LaboReportHeader header = new LaboReportHeader();
			header.specimenCollectionStartDatetime = now - r.daysAgo * DAY;
			header.reportType = new Code(r.type, CODES, r.type);
			header.anormalFlag = r.abnormal;
			header.title = r.title;
			final LaboReportHeader.LaboRequest request = new LaboReportHeader.LaboRequest();
			request.id = new Id(CODES + ".labo.request", r.request, null);
			request.author = provider(providers, r.prescriber);
			request.resultId = new Id(CODES + ".labo.result", r.request, null);
			request.resultStatus = new Code("completed", CODES, "Final");
			header.requests = new ArrayList<>(List.of(request));
			final LaboReport report = new LaboReport();
			report.id = request.resultId;
			report.title = r.title;
			report.lines.addAll(r.results);
			registry.registerLaboReport(new NIU_U(r.patient), header, report);
		}
		for (final SeedImagingExam e : seed.imagingExams)
		{
			final ImagingResultExam exam = new ImagingResultExam();
			exam.id = new Id(CODES + ".imaging.exam", e.id, null);
			exam.code = new Code(e.code, CODES, e.title);
			exam.status = new Code("completed", CODES, "Final");
			exam.effectiveTime = now - e.daysAgo * DAY;
			exam.modality = new ArrayList<>(List.of(new Code(e.modality, CODES, e.modality)));
			exam.performerODS = locations.stream().filter(l -> l.getCode().equals(e.location)).findFirst().orElse(null);
			exam.prescriber = provider(providers, e.prescriber);
			exam.report = new ArrayList<>();
			for (int i = 0; i < e.reports.size(); i++)
			{
				final ImagingResultExamReport report = new ImagingResultExamReport();
				report.code = new Code(i == 0 ? "final" : "addendum", CODES, i == 0 ? "Rapport final" : "Addenda");
				report.effectiveTime = exam.effectiveTime + (i + 1) * DAY / 4;
				report.text = e.reports.get(i);
				exam.report.add(report);
			}
			registry.registerImagingExam(new NIU_U(e.patient), exam);
		}
		for (final SeedPrescription p : seed.prescriptions)
		{
			final PrescriptionDrugSummary rx = new PrescriptionDrugSummary();
			rx.id = p.id;
			rx.version = "1";
			rx.datetime = now - p.daysAgo * DAY;
			rx.status = new Code(p.status, CODES, p.status);
			rx.medication = new Medication();
			rx.medication.name = p.drug;
			rx.dosageText = p.dosage;
			rx.supplyRequestQuantity = p.quantity;
			rx.electronicVersionHasAuthority = p.electronic;
			rx.hasIssues = p.issues;
			rx.prescriber = provider(providers, p.prescriber);
			rx.supplyRequestLocation = locations.stream().filter(l -> l.getCode().equals(p.pharmacy)).findFirst().orElse(null);
			registry.registerPrescription(new NIU_U(p.patient), rx);
			for (int i = 0; i < p.dispensedDaysAgo.size(); i++)
			{
				final DispenseSummary d = new DispenseSummary();
				d.id = p.id + "-" + (i + 1);
				d.date = now - p.dispensedDaysAgo.get(i) * DAY;
				d.status = "completed";
				d.drugName = p.drug;
				d.dosageInstructions = p.dosage;
				d.prescriptionId = p.id;
				d.prescriptionVersion = rx.version;
				d.prescriptionStatus = p.status;
				d.prescriptionDate = rx.datetime;
				d.hasIssues = p.issues;
				d.prescriber = rx.prescriber;
				d.performer = provider(providers, p.pharmacist);
				d.location = rx.supplyRequestLocation;
				registry.registerDispense(new NIU_U(p.patient), d);
			}
		}
		for (final SeedMedication m : seed.otherMedications)
		{
			final OtherMedicationSummary o = new OtherMedicationSummary();
			o.niu = new NIU_OTHER_MEDICATION_DM(m.id, "1");
			o.consumable = new Medication();
			o.consumable.name = m.drug;
			o.drugActivePeriodStart = now - m.daysAgo * DAY;
			o.status = new Code(m.status, CODES, m.status);
			o.hasIssues = false;
			o.author = provider(providers, m.author);
			o.location = locations.stream().filter(l -> l.getCode().equals(m.pharmacy)).findFirst().orElse(null);
			registry.registerOtherMedication(new NIU_U(m.patient), o);
		}
		for (final SeedDischarge d : seed.dischargeSummaries)
		{
			final PatientDischargeCareSummary summary = new PatientDischargeCareSummary();
			summary.id = new NIU_SH(d.id);
			summary.version = "1";
			summary.title = d.title;
			summary.author = provider(providers, d.author);
			summary.effectiveTimeStart = ca.ralvivio.util1.date.LocalDate.fromTimeInMillisUTC(now - d.admittedDaysAgo * DAY);
			summary.effectiveTimeEnd = ca.ralvivio.util1.date.LocalDate.fromTimeInMillisUTC(now - d.dischargedDaysAgo * DAY);
			summary.status = new Code("completed", CODES, "Final");
			summary.location = locations.stream().filter(l -> l.getCode().equals(d.location)).findFirst().orElse(null);
			registry.registerDischargeSummary(new NIU_U(d.patient), summary);
			dischargeTexts.put(d.id, d.text);
		}
		for (final SeedHeld h : seed.heldSignatures)
		{
			try
			{
				final XmlSignatureCore core = new XmlSignatureCore();
				core.initOnChange(h.alias, null);
				final Held signatures = new Held();
				final XmlSignatureI user = new XmlSignatureI();
				user.sign(core);
				signatures.user = user;
				for (final SeedCandidate c : seed.candidates)
				{
					final XmlSignatureI patient = new XmlSignatureI(c.niu);
					patient.sign(core);
					signatures.patients.put(c.niu, patient);
				}
				held.put(h.user, signatures);
			}
			catch (final GeneralSecurityException e)
			{
				throw new IllegalStateException(e);
			}
		}
	}

	@Override
	public ReturnObject call(final String endpoint, final XSession session, final JsonObject body)
	{
		if (!endpoint.startsWith("DSQAccessor/"))
		{
			return null;
		}
		final String method = endpoint.substring("DSQAccessor/".length());
		final Held signatures = held.get(session.getUser().name);
		if (method.equals("hasSignatures"))
		{
			// Held for the user, and (with a patient) for the patient's NIU.
			final Integer id = Records.integer(body, "id");
			final XPatient patient = id == null ? null : patients.byId(session, id);
			final Candidate candidate = patient == null ? null : resolve(patient, true);
			return ok(signatures != null && (id == null || candidate != null && signatures.patients.containsKey(candidate.getNiu().value())));
		}
		if (method.equals("getCacheSqimDataByPatient"))
		{
			synchronized (sqimCache)
			{
				return ok(new HashMap<>(sqimCache.getOrDefault(session.getClient().getClientCode() + "/" + Records.integer(body, "id"), new HashMap<>())));
			}
		}
		if (method.equals("dsqSignatureAndDataByPatient"))
		{
			return signaturesAndData(session, body);
		}
		if (!List.of("findCandidateByCriteria", "findCandidateById", "findProvider", "findLocation", "hasPatientConsented", "getLaboList", "getLaboReport", "listImagingExam",
				"getImagingExam", "continueQuery", "getPrescriptionOrderSummaryServiceOE", "getPrescriptionOrderSummaryServiceDM", "getMedicationSummaryServiceDM", "getDrugDispensesSummary", "listPatientDischargeCareSummary",
				"getDrugPrescriptionDetailsOE", "getDrugPrescriptionDetailsDM", "getDevicePrescriptionDetailsOE", "getDrugDispenseDetails", "getDrugPrescriptionDispensesSummary", "getMedicationDetailServiceDM",
				"getPatientDischargeCareDetail", "retractPrescriptions1", "retractPrescriptions2", "exportLocalPrescriptionsToDsq1", "exportLocalPrescriptionsToDsq2").contains(method))
		{
			return null;
		}
		final Signature signature = signature(body, "signature") != null || signatures == null ? signature(body, "signature") : signatures.user;
		if (signature == null || !signature.verify())
		{
			return error("DSQ_INVALID_SIGNATURE", "E - Signature absente ou invalide : la requête au DSQ doit être signée par la clé de l'intervenant.");
		}
		switch (method)
		{
			case "findCandidateByCriteria":
				final Candidate found = registry.findCandidate((FindCandidateCriteria) Records.object(body, "criteria"));
				return found == null ? error(null, "E - NOTFND : Aucun usager du registre ne correspond aux critères de recherche.") : ok(found);
			case "findCandidateById":
				final XPatient patient = patients.byId(session, Records.integer(body, "id"));
				final Candidate candidate = patient == null ? null : resolve(patient, bool(body, "useCache"));
				return candidate == null ? error("DSQ_CANDIDATE_ID_ERROR", "E - NOTFND : Le patient n'a pu être résolu au registre des usagers.") : ok(candidate);
			case "findProvider":
				final IProvider provider = registry.findProvider((FindProviderCriteria) Records.object(body, "criteria"));
				return provider == null ? error(null, "E - NOTFND : Aucun intervenant du registre ne correspond aux critères de recherche.") : ok(provider);
			case "findLocation":
				return ok(new ArrayList<>(registry.findLocations((ServiceDeliveryLocationCriteria) Records.object(body, "criteria"))));
			case "continueQuery":
				try
				{
					return ok(queries.continueQuery((QueryContinuationCriteria) Records.object(body, "criteria")));
				}
				catch (final IllegalArgumentException e)
				{
					return error(null, "E - NOTFND : La requête à poursuivre n'existe plus.");
				}
			case "retractPrescriptions1":
			case "retractPrescriptions2":
			case "exportLocalPrescriptionsToDsq1":
			case "exportLocalPrescriptionsToDsq2":
				return write(method, session, body, signature, signatures);
			default:
				return record(method, session, body);
		}
	}

	/** The calls on a patient's record: hasPatientConsented, the lab and imaging calls and the drug record's lists. */
	private ReturnObject record(final String method, final XSession session, final JsonObject body)
	{
		final XPatient patient = patients.byId(session, Records.integer(body, "id"));
		final Candidate candidate = patient == null ? null : resolve(patient, true);
		if (candidate == null)
		{
			return error("DSQ_CANDIDATE_ID_ERROR", "E - NOTFND : Le patient n'a pu être résolu au registre des usagers.");
		}
		final NIU_U niu = candidate.getNiu();
		final CandidateConsentDirective consent = registry.getConsentDirective(niu, System.currentTimeMillis());
		if (method.equals("hasPatientConsented"))
		{
			return ok(consent);
		}
		final Held signatures = held.get(session.getUser().name);
		final Signature patientSignature = signature(body, "signatureNiu") != null || signatures == null ? signature(body, "signatureNiu") : signatures.patients.get(niu.value());
		if (patientSignature == null || !patientSignature.verify() || !niu.value().equals(patientSignature.getNiu()))
		{
			return error("DSQ_INVALID_SIGNATURE", "E - Signature absente ou invalide : la requête au dossier de l'usager doit être signée pour son NIU.");
		}
		if (!consent.hasAccepted())
		{
			return error("DSQ_CONSENT_RESUFED", "Le patient a refusé l'accès à ses données.");
		}
		final int limit = Math.max(1, Records.integer(body, "limit") == null ? Integer.MAX_VALUE : Records.integer(body, "limit"));
		final ZoneId zone = session.getClientPreferences().timeZone == null ? ZoneId.systemDefault() : session.getClientPreferences().timeZone.toZoneId();
		switch (method)
		{
			case "getLaboList":
			{
				final List<LaboReportHeader> rows = new ArrayList<>(registry.listLaboReports(niu, from(body, "startDate", zone), to(body, "endDate", zone)));
				rows.sort(Comparator.comparing((LaboReportHeader h) -> h.specimenCollectionStartDatetime).reversed());
				return ok(queries.start(DMQRYCSvc.Kind.LABO, rows, limit));
			}
			case "listImagingExam":
			{
				final List<ImagingResultExam> rows = new ArrayList<>(registry.listImagingExams(niu, from(body, "startDate", zone), to(body, "endDate", zone)));
				rows.sort(Comparator.comparing((ImagingResultExam e) -> e.effectiveTime).reversed());
				return ok(queries.start(DMQRYCSvc.Kind.IMAGING, rows, limit));
			}
			case "getPrescriptionOrderSummaryServiceOE":
			{
				final List<PrescriptionDrugSummary> rows = registry.listPrescriptions(niu, from(body, "startdate1970", zone), to(body, "enddate1970", zone)).stream()
						.filter(p -> Boolean.TRUE.equals(p.electronicVersionHasAuthority) && (!bool(body, "onlyActive") || "active".equals(p.status.code))).collect(Collectors.toList());
				rows.sort(Comparator.comparing((PrescriptionDrugSummary p) -> p.datetime).reversed());
				return ok(queries.start(DMQRYCSvc.Kind.PRESCRIPTIONS, rows, limit));
			}
			case "getPrescriptionOrderSummaryServiceDM":
			{
				// Never dispensed, partially (dispensed, still active) or completely dispensed, as the caller includes them.
				final List<DispenseSummary> dispenses = registry.listDispenses(niu, null, null);
				final List<PrescriptionDrugSummary> rows = registry.listPrescriptions(niu, from(body, "startdate1970", zone), to(body, "enddate1970", zone)).stream().filter(p ->
				{
					final boolean dispensed = dispenses.stream().anyMatch(d -> d.prescriptionId.equals(p.id));
					final String which = !dispensed ? "includeNeverDispensed" : "completed".equals(p.status.code) ? "includeCompletlyDispensed" : "includePartiallyDispensed";
					return bool(body, which) && (!bool(body, "onlyThoseWithIssue") || Boolean.TRUE.equals(p.hasIssues));
				}).collect(Collectors.toList());
				rows.sort(Comparator.comparing((PrescriptionDrugSummary p) -> p.datetime).reversed());
				return ok(queries.start(DMQRYCSvc.Kind.PRESCRIPTIONS, rows, limit));
			}
			case "getMedicationSummaryServiceDM":
			{
				// The prescriptions and the other medications of the administration period, newest first, numbered in that order.
				final Long start = from(body, "administrationEffectiveStartDate1970", zone);
				final Long end = to(body, "administrationEffectiveEndDate1970", zone);
				final List<Object> rows = new ArrayList<>(registry.listPrescriptions(niu, start, end));
				rows.addAll(registry.listOtherMedications(niu, start, end));
				rows.removeIf(o -> bool(body, "onlyThoseWithIssue") && !Boolean.TRUE.equals(o instanceof PrescriptionDrugSummary ? ((PrescriptionDrugSummary) o).hasIssues : ((OtherMedicationSummary) o).hasIssues));
				rows.sort(Comparator.comparing((Object o) -> o instanceof PrescriptionDrugSummary ? ((PrescriptionDrugSummary) o).datetime : ((OtherMedicationSummary) o).drugActivePeriodStart).reversed());
				for (int i = 0; i < rows.size(); i++)
				{
					if (rows.get(i) instanceof PrescriptionDrugSummary)
					{
						((PrescriptionDrugSummary) rows.get(i)).sequence = i;
					}
					else
					{
						((OtherMedicationSummary) rows.get(i)).sequence = i;
					}
				}
				return ok(queries.start(DMQRYCSvc.Kind.MEDICATIONS, rows.stream().map(o -> (java.io.Serializable) o).collect(Collectors.toList()), limit));
			}
			case "getDrugDispensesSummary":
			{
				// Newest first; with mostRecentDispenseForEachRxIndicator, only the newest of each prescription.
				final List<DispenseSummary> rows = new ArrayList<>(registry.listDispenses(niu, from(body, "startdate", zone), to(body, "enddate", zone)));
				rows.sort(Comparator.comparing((DispenseSummary d) -> d.date).reversed());
				final List<String> seen = new ArrayList<>();
				rows.removeIf(d -> bool(body, "mostRecentDispenseForEachRxIndicator") && (seen.contains(d.prescriptionId) || !seen.add(d.prescriptionId)));
				return ok(queries.start(DMQRYCSvc.Kind.DISPENSES, rows, limit));
			}
			case "listPatientDischargeCareSummary":
			{
				// Newest stay first; with mostRecentByTypeIndicator, only the newest of each title.
				final List<PatientDischargeCareSummary> rows = new ArrayList<>(registry.listDischargeSummaries(niu, from(body, "startdate", zone), to(body, "enddate", zone)));
				rows.sort(Comparator.comparing((PatientDischargeCareSummary d) -> d.effectiveTimeEnd).reversed());
				final List<String> seen = new ArrayList<>();
				rows.removeIf(d -> bool(body, "mostRecentByTypeIndicator") && (seen.contains(d.title) || !seen.add(d.title)));
				return ok(queries.start(DMQRYCSvc.Kind.DISCHARGE_CARE_SUMMARIES, rows, limit));
			}
			case "getLaboReport":
			{
				final Id request = (Id) Records.object(body, "criteria");
				final boolean his = registry.listLaboReports(niu, null, null).stream()
						.anyMatch(h -> h.requests != null && h.requests.stream().anyMatch(r -> r.id.equals(request)));
				final LaboReport report = his ? registry.getLaboReport(request) : null;
				return report == null ? error(null, "E - NOTFND : Aucun rapport de laboratoire de l'usager ne correspond à cette requête.") : ok(report);
			}
			case "getDrugPrescriptionDetailsOE":
			case "getDrugPrescriptionDetailsDM":
			{
				// The OE service knows the electronic prescriptions only.
				final PrescriptionDrugSummary rx = registry.getPrescription(niu, Records.string(body, "prescriptionNumber"));
				return rx == null || !rx.version.equals(Records.string(body, "prescriptionVersion")) || method.endsWith("OE") && !Boolean.TRUE.equals(rx.electronicVersionHasAuthority)
						? error(null, "E - NOTFND : Aucune ordonnance de l'usager ne porte ce numéro et cette version.") : ok(details(rx));
			}
			case "getDevicePrescriptionDetailsOE":
				// The registry holds no prescription of a device.
				return error(null, "E - NOTFND : Aucune ordonnance d'appareil de l'usager ne porte ce numéro et cette version.");
			case "getDrugDispenseDetails":
			{
				final DispenseSummary d = registry.listDispenses(niu, null, null).stream().filter(x -> x.id.equals(Records.string(body, "dispenseNumber"))).findFirst().orElse(null);
				return d == null ? error(null, "E - NOTFND : Aucune délivrance de l'usager ne porte ce numéro.") : ok(details(d));
			}
			case "getDrugPrescriptionDispensesSummary":
			{
				// The dispenses of one prescription, newest first.
				final NIU_PRESCRIPTION_DM rx = (NIU_PRESCRIPTION_DM) Records.object(body, "niuPrescriptionDM");
				final List<DispenseSummary> rows = registry.listDispenses(niu, null, null).stream().filter(d -> d.prescriptionId.equals(rx.value()))
						.sorted(Comparator.comparing((DispenseSummary d) -> d.date).reversed()).collect(Collectors.toList());
				return ok(queries.start(DMQRYCSvc.Kind.DISPENSES, rows, limit));
			}
			case "getMedicationDetailServiceDM":
			{
				final NIU_OTHER_MEDICATION_DM id = (NIU_OTHER_MEDICATION_DM) Records.object(body, "criteria");
				final OtherMedicationSummary m = registry.listOtherMedications(niu, null, null).stream().filter(o -> o.niu.value().equals(id.value())).findFirst().orElse(null);
				return m == null ? error(null, "E - NOTFND : Aucun médicament de l'usager ne porte ce numéro.") : ok(queries.start(DMQRYCSvc.Kind.OTHER_MEDICATION_DETAILS, List.of(details(m)), limit));
			}
			case "getPatientDischargeCareDetail":
			{
				final NIU_SH id = (NIU_SH) Records.object(body, "criteria");
				final PatientDischargeCareSummary d = registry.listDischargeSummaries(niu, null, null).stream().filter(x -> x.id.value().equals(id.value())).findFirst().orElse(null);
				return d == null ? error(null, "E - NOTFND : Aucun sommaire d'hospitalisation de l'usager ne porte ce numéro.") : ok(details(d));
			}
			default:
			{
				final Id examId = (Id) Records.object(body, "criteria");
				final ImagingResultExam exam = registry.listImagingExams(niu, null, null).stream().filter(e -> e.id.equals(examId)).findFirst().orElse(null);
				return exam == null ? error(null, "E - NOTFND : Aucun examen d'imagerie de l'usager ne correspond à cet identifiant.") : ok(response(candidate, exam));
			}
		}
	}

	/** Joins the clinic's prescriptions, which the export to the drug record reads. */
	void prescriptionsIn(final Encounters encounters)
	{
		this.encounters = encounters;
	}

	/**
	 * The signatures left with the server for the day (the user's hourly ones, and per clinic patient
	 * one for the patient's NIU; on this machine the program sends none and those held serve), then
	 * each patient's lab, imaging, discharge and drug record lists fetched with them; the drug record's
	 * are kept for getCacheSqimDataByPatient. The answer holds the last patient's lists. Without any
	 * patient map, the signatures held for the user are dropped.
	 */
	@SuppressWarnings("unchecked")
	private ReturnObject signaturesAndData(final XSession session, final JsonObject body)
	{
		final String user = session.getUser().name;
		final Map<Integer, Signature> hourly = (Map<Integer, Signature>) Records.object(body, "signature");
		final Map<Pair<Integer, String>, Pair<Signature, Signature>> patientSignatures = (Map<Pair<Integer, String>, Pair<Signature, Signature>>) Records.object(body, "criteria");
		if (patientSignatures == null)
		{
			held.remove(user);
			return ok(null);
		}
		final MultiStatus status = new MultiStatus();
		final Signature userSignature = hourly == null ? null : hourly.values().stream().filter(s -> s != null && s.verify()).findFirst().orElse(null);
		if (userSignature != null)
		{
			held.computeIfAbsent(user, u -> new Held()).user = userSignature;
		}
		HashMap<String, CDsqDmeObjectList> lists = new HashMap<>();
		for (final Map.Entry<Pair<Integer, String>, Pair<Signature, Signature>> e : patientSignatures.entrySet())
		{
			final Signature patientSignature = e.getValue() == null ? null : e.getValue().getSecond() != null ? e.getValue().getSecond() : e.getValue().getFirst();
			if (patientSignature != null && patientSignature.verify() && e.getKey().getSecond().equals(patientSignature.getNiu()) && held.containsKey(user))
			{
				held.get(user).patients.put(patientSignature.getNiu(), patientSignature);
			}
			lists = new HashMap<>();
			final int id = e.getKey().getFirst();
			final Integer start = Records.integer(body, "startdate1970");
			final Integer end = Records.integer(body, "enddate1970");
			final Integer limit = Records.integer(body, "limit");
			for (final CDsqDmeObjectList.METHODS m : List.of(CDsqDmeObjectList.METHODS.getLaboList, CDsqDmeObjectList.METHODS.listImagingExam, CDsqDmeObjectList.METHODS.listPatientDischargeCareSummary,
					CDsqDmeObjectList.METHODS.getDrugDispensesSummary, CDsqDmeObjectList.METHODS.getMedicationSummaryServiceDM, CDsqDmeObjectList.METHODS.getPrescriptionOrderSummaryServiceOE))
			{
				final JsonObject query = new JsonObject();
				query.addProperty("id", id);
				query.addProperty("limit", limit);
				final String[] keys = m == CDsqDmeObjectList.METHODS.getMedicationSummaryServiceDM ? new String[] { "administrationEffectiveStartDate1970", "administrationEffectiveEndDate1970" }
						: m == CDsqDmeObjectList.METHODS.getPrescriptionOrderSummaryServiceOE ? new String[] { "startdate1970", "enddate1970" }
						: m == CDsqDmeObjectList.METHODS.getLaboList || m == CDsqDmeObjectList.METHODS.listImagingExam ? new String[] { "startDate", "endDate" } : new String[] { "startdate", "enddate" };
				query.addProperty(keys[0], start);
				query.addProperty(keys[1], end);
				final ReturnObject r = record(m.name(), session, query);
				if (!r.getStatus().isOkToProceed())
				{
					status.add(new Status(IStatus.Severity.WARNING, e.getKey().getSecond() + " : " + r.getStatus().getMessage()));
					break;
				}
				lists.put(m.name(), new CDsqDmeObjectList.Builder().setMethod(m).setResult((QueryContinuationResult) r.getObj()).setIdPatient(id).setUsername(user).setStartdate(start).setEnddate(end)
						.setLimit(limit).build());
			}
			final HashMap<String, CDsqDmeObjectList> drugRecord = new HashMap<>(lists);
			drugRecord.keySet().retainAll(List.of(CDsqDmeObjectList.METHODS.getDrugDispensesSummary.name(), CDsqDmeObjectList.METHODS.getMedicationSummaryServiceDM.name(),
					CDsqDmeObjectList.METHODS.getPrescriptionOrderSummaryServiceOE.name()));
			synchronized (sqimCache)
			{
				sqimCache.put(session.getClient().getClientCode() + "/" + id, drugRecord);
			}
		}
		final ReturnObject answer = new ReturnObject(status);
		answer.setObj(lists);
		return answer;
	}

	/**
	 * The drug record's writes, in two steps as the registry takes them: the first answers the hash
	 * of each request (prescription retracted, clinic prescription exported), the second carries each
	 * hash signed by the user (none: approved by the signatures the server holds for the user) and
	 * makes the change. The outcome is the answer's Status, as the callers read it.
	 */
	@SuppressWarnings("unchecked")
	private ReturnObject write(final String method, final XSession session, final JsonObject body, final Signature user, final Held signatures)
	{
		final XPatient patient = patients.byId(session, Records.integer(body, "id"));
		final Candidate candidate = patient == null ? null : resolve(patient, true);
		if (candidate == null)
		{
			return error("DSQ_CANDIDATE_ID_ERROR", "E - NOTFND : Le patient n'a pu être résolu au registre des usagers.");
		}
		final NIU_U niu = candidate.getNiu();
		if (!registry.getConsentDirective(niu, System.currentTimeMillis()).hasAccepted())
		{
			return error("DSQ_CONSENT_RESUFED", "Le patient a refusé l'accès à ses données.");
		}
		synchronized (sqimCache)
		{
			sqimCache.remove(session.getClient().getClientCode() + "/" + patient.getId());
		}
		final List<String> refused = new ArrayList<>();
		final Status done;
		switch (method)
		{
			case "retractPrescriptions1":
			{
				final ArrayList<Pair<String, String>> hashes = new ArrayList<>();
				for (final Map.Entry<String, String> e : ((Map<String, String>) Records.object(body, "criteria")).entrySet())
				{
					final PrescriptionDrugSummary rx = retractable(niu, e.getKey());
					if (rx == null || !rx.version.equals(e.getValue()))
					{
						refused.add(e.getKey());
						continue;
					}
					hashes.add(Pair.newPair(rx.id, hash("retract", niu, rx.id + "|" + rx.version)));
				}
				done = new Status(IStatus.Severity.OK);
				done.setData(hashes);
				break;
			}
			case "retractPrescriptions2":
			{
				int n = 0;
				for (final Map.Entry<String, ApprovedRequest<RetractRequestCriteria>> e : ((Map<String, ApprovedRequest<RetractRequestCriteria>>) Records.object(body, "criteria")).entrySet())
				{
					final PrescriptionDrugSummary rx = retractable(niu, e.getKey());
					if (rx == null || !approved(e.getValue() == null ? null : e.getValue().approval, hash("retract", niu, rx.id + "|" + rx.version), user, signatures))
					{
						refused.add(e.getKey());
						continue;
					}
					final HistoryStatusChange change = new HistoryStatusChange();
					change.changeTimestamp = System.currentTimeMillis();
					change.changeEffectivePeriodStart = change.changeTimestamp;
					change.changeType = new Code("nullify", CODES, "Retrait");
					registry.changePrescriptionStatus(rx, new Code("nullified", CODES, "Retirée"), change);
					n++;
				}
				done = new Status(IStatus.Severity.OK, n + " ordonnance(s) retirée(s) du DSQ.");
				break;
			}
			case "exportLocalPrescriptionsToDsq1":
			{
				// The ids travel as a plain list.
				final HashMap<Integer, String> hashes = new HashMap<>();
				for (final com.google.gson.JsonElement id : body.getAsJsonArray("localPrescriptionIds"))
				{
					final XPrescription p = local(session, patient.getId(), id.getAsInt());
					if (p != null)
					{
						hashes.put(p.getId(), hash("export", niu, String.valueOf(p.getId())));
					}
				}
				done = new Status(IStatus.Severity.OK);
				done.setData(hashes);
				break;
			}
			default:
			{
				// An exported prescription enters the drug record once, as an active electronic one.
				int n = 0;
				for (final Map.Entry<Integer, Signature> e : ((Map<Integer, Signature>) Records.object(body, "criteria")).entrySet())
				{
					final XPrescription p = local(session, patient.getId(), e.getKey());
					if (p == null || !approved(e.getValue(), hash("export", niu, String.valueOf(p.getId())), user, signatures))
					{
						refused.add(String.valueOf(e.getKey()));
						continue;
					}
					if (registry.getPrescription(niu, "RX-L" + p.getId()) == null)
					{
						final PrescriptionDrugSummary rx = new PrescriptionDrugSummary();
						rx.id = "RX-L" + p.getId();
						rx.version = "1";
						rx.datetime = p.getStartDate().toTimeInMillisUTC();
						rx.status = new Code("active", CODES, "active");
						rx.medication = new Medication();
						rx.medication.name = p.getStrength().getName() + " " + p.getStrength().getStrength();
						rx.dosageText = p.getPosology() + " " + p.getFrequency();
						rx.supplyRequestQuantity = String.valueOf(p.getQuantity());
						rx.electronicVersionHasAuthority = true;
						rx.hasIssues = false;
						registry.registerPrescription(niu, rx);
					}
					n++;
				}
				done = new Status(IStatus.Severity.OK, n + " ordonnance(s) exportée(s) au DSQ.");
				break;
			}
		}
		return ok(refused.isEmpty() ? done : new Status(IStatus.Severity.ERROR, "E - Demande refusée au DSQ pour : " + String.join(", ", refused)));
	}

	/** The patient's active electronic prescription with this number, the only kind a retraction withdraws; else null. */
	private PrescriptionDrugSummary retractable(final NIU_U niu, final String id)
	{
		final PrescriptionDrugSummary rx = registry.getPrescription(niu, id);
		return rx != null && Boolean.TRUE.equals(rx.electronicVersionHasAuthority) && "active".equals(rx.status.code) ? rx : null;
	}

	/** The clinic's stored prescription of the patient with this id, or null. */
	private XPrescription local(final XSession session, final Integer patient, final int id)
	{
		return encounters == null ? null : encounters.prescriptionsOf(session, patient).stream().filter(p -> p.getId() != null && p.getId() == id).findFirst().orElse(null);
	}

	/** What the user signs to approve a request: SHA-256 over its kind, the patient's NIU and what it changes, in hex. */
	private static String hash(final String kind, final NIU_U niu, final String what)
	{
		try
		{
			final byte[] digest = java.security.MessageDigest.getInstance("SHA-256").digest((kind + "|" + niu.value() + "|" + what).getBytes(java.nio.charset.StandardCharsets.UTF_8));
			return java.util.HexFormat.of().formatHex(digest);
		}
		catch (final GeneralSecurityException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/** Approved: the hash signed with the key of the user's signature, or, sent without approval, signatures held for the user. */
	private static boolean approved(final Signature approval, final String hash, final Signature user, final Held signatures)
	{
		if (approval == null)
		{
			return signatures != null;
		}
		return approval instanceof XmlSignature && approval.verify() && ((XmlSignature) approval).getXmlSignature().contains("<SignedInfo>" + hash + "</SignedInfo>")
				&& user != null && approval.getActor() != null && approval.getActor().equals(user.getActor());
	}

	/** A prescription's detail: its summary, its dosage as one instruction, its status changes. */
	private PrescriptionDrugDetails details(final PrescriptionDrugSummary rx)
	{
		final PrescriptionDrugDetails d = new PrescriptionDrugDetails();
		d.id = rx.id;
		d.version = rx.version;
		d.datetime = rx.datetime;
		d.status = rx.status;
		d.medication = rx.medication;
		d.prescriber = rx.prescriber;
		d.supplyRequestLocation = rx.supplyRequestLocation;
		d.electronicVersionHasAuthority = rx.electronicVersionHasAuthority;
		final DosageInstruction dosage = new DosageInstruction();
		dosage.text = rx.dosageText;
		d.dosageInstructions = new ArrayList<>(List.of(dosage));
		d.historyStatusChanges = new ArrayList<>(registry.getPrescriptionHistory(rx.id));
		return d;
	}

	private static DispenseDetails details(final DispenseSummary s)
	{
		final DispenseDetails d = new DispenseDetails();
		d.id = s.id;
		d.date = s.date;
		d.status = s.status;
		d.prescriptionId = s.prescriptionId;
		d.prescriptionVersion = s.prescriptionVersion;
		d.prescriptionStatus = s.prescriptionStatus;
		d.prescriptionDate = s.prescriptionDate;
		d.prescriptionPrescriber = s.prescriber;
		d.performer = s.performer;
		d.location = s.location;
		d.medication = new Medication();
		d.medication.name = s.drugName;
		final DosageInstruction dosage = new DosageInstruction();
		dosage.text = s.dosageInstructions;
		d.dosageInstructions = new ArrayList<>(List.of(dosage));
		return d;
	}

	private static OtherMedicationDetail details(final OtherMedicationSummary s)
	{
		final OtherMedicationDetail d = new OtherMedicationDetail();
		d.niu = s.niu;
		d.author = s.author;
		d.consumable = s.consumable;
		d.drugActivePeriodStart = s.drugActivePeriodStart;
		d.drugActivePeriodEnd = s.drugActivePeriodEnd;
		d.drugActivePeriodDuration = s.drugActivePeriodDuration;
		d.location = s.location;
		d.status = s.status;
		d.sequence = s.sequence;
		return d;
	}

	/** The summary's one version, with its length of stay and the hospital's text. */
	private PatientDischargeCareDetails details(final PatientDischargeCareSummary s)
	{
		final PatientDischargeCareDetail d = new PatientDischargeCareDetail();
		d.id = s.id;
		d.version = s.version;
		d.title = s.title;
		d.author = s.author;
		d.effectiveTimeStart = s.effectiveTimeStart;
		d.effectiveTimeEnd = s.effectiveTimeEnd;
		d.status = s.status;
		d.location = s.location;
		d.lengthOfStayQuantity = new Quantity(s.effectiveTimeEnd.dayFrom1970 - s.effectiveTimeStart.dayFrom1970, "jours");
		d.document = new PatientDischargeCareDetailDocument();
		d.document.mediaType = "text/plain";
		d.document.text = dischargeTexts.get(s.id.value());
		final PatientDischargeCareDetails details = new PatientDischargeCareDetails();
		details.list.add(d);
		return details;
	}

	/**
	 * The registry's patient for a clinic patient: by the NIU already kept (useCache), else by
	 * health number, else by name, birth date and sex. The NIU found is kept on the patient.
	 */
	private Candidate resolve(final XPatient patient, final boolean useCache)
	{
		Candidate c = useCache && !isBlank(patient.niu) ? registry.getCandidate(new NIU_U(patient.niu)) : null;
		if (c == null && !isBlank(patient.healthInsuranceNumber))
		{
			c = registry.findCandidate(new FindCandidateCriteria(new NAM(patient.healthInsuranceNumber.replace(" ", ""))));
		}
		else if (c == null && !isBlank(patient.firstName) && !isBlank(patient.lastName) && patient.birthDate != null && Gender.from(patient.gender) != null)
		{
			c = registry.findCandidate(new FindCandidateCriteria(patient.firstName, patient.lastName, patient.birthDate.toTimeInMillisUTC(), Gender.from(patient.gender)));
		}
		if (c != null)
		{
			patient.niu = c.getNiu().value();
		}
		return c;
	}

	/** The exam with its reports newest first (as the report section lists them), each also as a PDF document. */
	private static XImagingResultExamResponse response(final Candidate candidate, final ImagingResultExam exam)
	{
		final ImagingResultExam copy = new ImagingResultExam();
		copy.id = exam.id;
		copy.code = exam.code;
		copy.status = exam.status;
		copy.effectiveTime = exam.effectiveTime;
		copy.modality = exam.modality;
		copy.performerODS = exam.performerODS;
		copy.prescriber = exam.prescriber;
		copy.report = new ArrayList<>(exam.report);
		Collections.sort(copy.report, Collections.reverseOrder());
		final XFinishedReport view = new XFinishedReport(null);
		for (final ImagingResultExamReport report : copy.report)
		{
			view.addDocument(pdf(candidate, copy, report));
		}
		final XImagingResultExamResponse response = new XImagingResultExamResponse();
		response.imagingResultExam = copy;
		response.viewReport = view;
		return response;
	}

	static byte[] pdf(final Candidate candidate, final ImagingResultExam exam, final ImagingResultExamReport report)
	{
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		final Document document = new Document(PageSize.LETTER);
		try
		{
			PdfWriter.getInstance(document, out);
			document.open();
			final Font bold = new Font(Font.HELVETICA, 12, Font.BOLD);
			final Font normal = new Font(Font.HELVETICA, 10, Font.NORMAL);
			final SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			document.add(new Paragraph(exam.code.text + " - " + report.code.text, bold));
			document.add(new Paragraph("Usager : " + candidate.getLastName() + ", " + candidate.getFirstName() + (candidate.getNam() == null ? "" : " (" + candidate.getNam().value() + ")"), normal));
			document.add(new Paragraph("Examen : " + f.format(new Date(exam.effectiveTime)) + (exam.performerODS == null ? "" : ", " + exam.performerODS.getName()), normal));
			if (exam.prescriber != null)
			{
				document.add(new Paragraph("Prescripteur : " + exam.prescriber.getFirstName() + " " + exam.prescriber.getLastName(), normal));
			}
			document.add(new Paragraph("Rapport : " + f.format(new Date(report.effectiveTime)), normal));
			document.add(new Paragraph(" ", normal));
			document.add(new Paragraph(report.text, normal));
		}
		catch (final DocumentException e)
		{
			throw new IllegalStateException(e);
		}
		document.close();
		return out.toByteArray();
	}

	private static Signature signature(final JsonObject body, final String key)
	{
		final Object o = Records.object(body, key);
		return o instanceof Signature ? (Signature) o : null;
	}

	/** The start of a dayFrom1970 in the clinic's time zone, UTC ms; null when not sent. */
	private static Long from(final JsonObject body, final String key, final ZoneId zone)
	{
		final Integer day = Records.integer(body, key);
		return day == null ? null : java.time.LocalDate.ofEpochDay(day).atStartOfDay(zone).toInstant().toEpochMilli();
	}

	/** The last instant of a dayFrom1970 in the clinic's time zone, UTC ms; null when not sent. */
	private static Long to(final JsonObject body, final String key, final ZoneId zone)
	{
		final Integer day = Records.integer(body, key);
		return day == null ? null : java.time.LocalDate.ofEpochDay(day + 1L).atStartOfDay(zone).toInstant().toEpochMilli() - 1;
	}

	private static IProvider provider(final List<IProvider> providers, final String licence)
	{
		return providers.stream().filter(p -> p.getNIU_COLLEGE().value().equals(licence)).findFirst().orElse(null);
	}

	private static CandidateRelation relation(final CandidateRelationType type, final String lastCommaFirst)
	{
		final String[] parts = lastCommaFirst.split(",\\s*", 2);
		return new CandidateRelation(type, parts.length > 1 ? parts[1] : null, parts[0]);
	}

	private static Address address(final SeedAddress a)
	{
		return a == null ? null : new Address(a.street, a.postalCode, a.city, a.state, a.country, a.phone);
	}

	/** A yyyy-MM-dd date as UTC ms at midnight UTC (how the client sends birth dates); null gives null. */
	private static Long day(final String yyyyMMdd)
	{
		return yyyyMMdd == null ? null : java.time.LocalDate.parse(yyyyMMdd).toEpochDay() * DAY;
	}



	/** The DSQ's refusal, as the callers read it: an ERROR child with the code they look for (none for a plain not-found) and the registry's message. */
	private static ReturnObject error(final String code, final String message)
	{
		final MultiStatus status = new MultiStatus();
		status.add(code == null ? new Status(IStatus.Severity.ERROR, message) : new Status(code, IStatus.Severity.ERROR, message));
		return new ReturnObject(status);
	}
}
