/*
 * Stand-in for the clinic's records server (not part of this program): the encounters and what
 * they hold (notes, diagnoses, body measures, prescriptions), the code lists (CIM-9, CIM-10, CCI,
 * ICPC-2, lab types) and the drug list behind the drug reference (DrugRef). Held in memory per
 * client, seeded from the seed file's "encounters". The finds read what is stored: prescriptions by
 * patient, dates and state, codes by code type and typed text, and a patient's encounters and
 * summary as the server's CEncounter / CSummary, whose lists travel as rows of their "fields"
 * joined by GenericDataMapping.S1, which CEncounter.map / CSummary.map read back. The patient's
 * other records (temperatures, immunizations, plans...) are read by kind from what is stored; the
 * professionals' favourite prescriptions, the importance of diagnoses and interventions, the
 * billing type an encounter's professional chose and the encounters and plans saved are kept as saved. The AI summary answers that the
 * service is not available, as the other outside services do (Outside).
 */
package ca.ralvivio.ofys.stubserver;

import static ca.ralvivio.ofys.stubserver.Records.ok;
import static ca.ralvivio.ofys.stubserver.Records.plain;

import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import ca.ralvivio.ofys.data.middle.dataobjects.GenericDataMapping;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.CEncounter;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.CSummary;
import ca.ralvivio.ofys.data.middle.dataobjects.eform.XEformData;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.IEncounterRelated;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XAllergy;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XBaseEncounter;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XBloodPressure;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XBodyTemperature;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XBodyTemperatureType;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XCode;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XCodeClassification;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XCustomMeasure;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XDiagnostic;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XDiagnosticStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XDocuments;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XEncounter;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XEncounterModificationRequest;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XEncounterNote;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XEncounterType;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XFrequency;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XImmunization;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XIntervention;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XLifeHabit;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XMeasurement;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XNoteType;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XPhysicalExamination;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XPlan;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XPrevent;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XRappel;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.XLabType;
import ca.ralvivio.ofys.data.middle.dataobjects.medication.XDrugStrength;
import ca.ralvivio.ofys.data.middle.dataobjects.medication.XDrugType;
import ca.ralvivio.ofys.data.middle.dataobjects.medication.XFavPrescription;
import ca.ralvivio.ofys.data.middle.dataobjects.medication.XPrescription;
import ca.ralvivio.ofys.util.EnumWithValue;
import ca.ralvivio.util1.date.LocalDate;

final class Encounters implements Part, Eforms.ClinicalRecords
{
	/** The seed file's "encounters". */
	static final class Seed
	{
		List<SeedCode> codes = new ArrayList<>();
		List<DrugRef.SeedDrug> drugs = new ArrayList<>();
		List<DrugRef.SeedClass> classes = new ArrayList<>();
		List<SeedEncounter> encounters = new ArrayList<>();
	}

	/** A code of a code list: classification is XCodeClassification's id (cim9, cim10, cci, icpc2, labo). */
	static final class SeedCode
	{
		int id;
		String classification;
		String code;
		String description;
		/** Lab types only. */
		String unit;
		String interval;
	}

	/** An encounter of a patient; datetime is an instant, dates are yyyy-MM-dd. */
	static final class SeedEncounter
	{
		int id;
		String client;
		int patient;
		Integer professional;
		Integer site;
		String datetime;
		String type;
		String note;
		List<SeedDiagnosis> diagnoses = new ArrayList<>();
		List<SeedMeasure> measures = new ArrayList<>();
		List<SeedPrescription> prescriptions = new ArrayList<>();
		List<SeedTemperature> temperatures = new ArrayList<>();
	}

	/** A body temperature (XBodyTemperatureType's name: BUCALE, RECTALE...). */
	static final class SeedTemperature
	{
		int id;
		double value;
		String type;
	}

	static final class SeedDiagnosis
	{
		int id;
		String classification;
		String code;
		String since;
		String status;
		boolean problem;
		String note;
	}

	static final class SeedMeasure
	{
		int id;
		Float height;
		Float weight;
		Float waist;
		String note;
	}

	/** A prescription of a drug of the drug list (its id). */
	static final class SeedPrescription
	{
		int id;
		int drug;
		String posology;
		String frequency;
		Integer quantity;
		Integer duration;
		Integer renewals;
		String start;
		String end;
		String stop;
		String stopReason;
	}

	/** One client's records. */
	private static final class Stored
	{
		final List<XEncounter> encounters = new CopyOnWriteArrayList<>();
		final List<XEncounterNote> notes = new CopyOnWriteArrayList<>();
		final List<XDiagnostic> diagnoses = new CopyOnWriteArrayList<>();
		final List<XMeasurement> measures = new CopyOnWriteArrayList<>();
		final List<XPrescription> prescriptions = new CopyOnWriteArrayList<>();
		final List<XAllergy> allergies = new CopyOnWriteArrayList<>();
		final List<XBloodPressure> pressures = new CopyOnWriteArrayList<>();
		/** The other records of the encounters (XBodyTemperature, XImmunization, XPlan...), read by kind. */
		final List<EditableDataObject> others = new CopyOnWriteArrayList<>();
		final List<XFavPrescription> favorites = new CopyOnWriteArrayList<>();
		/** Per encounter anchor and professional: that professional's billing type and invoice (saveFactType). */
		final Map<Integer, Map<Integer, CEncounter.Profs>> facts = new ConcurrentHashMap<>();
	}

	private final List<SeedCode> codes;
	private final DrugRef drugRef;
	private final Map<String, Stored> byClient = new ConcurrentHashMap<>();
	/** Ids of the records made here (from saved forms), above the seed's. */
	private final AtomicInteger nextId = new AtomicInteger(1000);

	Encounters(final JsonObject seed)
	{
		final Seed s = seed == null ? new Seed() : new Gson().fromJson(seed, Seed.class);
		codes = s.codes;
		drugRef = new DrugRef(s.drugs, s.classes);
		for (final SeedEncounter e : s.encounters)
		{
			store(stored(e.client), e);
		}
	}

	/** The drug reference that answers from this part's drug list. */
	DrugRef drugRef()
	{
		return drugRef;
	}

	/** One call of EncounterAccessor; null when the endpoint is unknown. */
	@Override
	public ReturnObject call(final String endpoint, final XSession session, final JsonObject body)
	{
		if (!endpoint.startsWith("EncounterAccessor/"))
		{
			return null;
		}
		final Integer patient = Records.integer(body, "id");
		switch (endpoint)
		{
			case "EncounterAccessor/findPrescriptions2":
				final Integer start = Records.integer(body, "startDate");
				final Integer end = Records.integer(body, "endDate");
				return ok(prescriptions(session, patient, p -> (start == null || p.getStartDate().dayFrom1970 >= start) && (end == null || p.getStartDate().dayFrom1970 <= end)));
			case "EncounterAccessor/findPrescriptionsByPatient":
				final boolean onlyActive = body.has("onlyActive") && body.get("onlyActive").getAsBoolean();
				return ok(prescriptions(session, patient, p -> !onlyActive || p.isActiveNow()));
			case "EncounterAccessor/findCode":
				return ok(codes(Records.string(body, "classification"), Records.string(body, "code"), false));
			case "EncounterAccessor/findCodeByCode":
				final ArrayList<Object> same = codes(Records.string(body, "classification"), Records.string(body, "code"), true);
				return ok(same.isEmpty() ? null : same.get(0));
			case "EncounterAccessor/findCEncountersByPatient":
				final JsonElement l5l3y = body.get("l5l3y");
				return ok(encounters(session, patient, l5l3y != null && !l5l3y.isJsonNull() && l5l3y.getAsBoolean()));
			case "EncounterAccessor/findCSummaryByPatient":
				return ok(summary(session, patient));
			case "EncounterAccessor/findAllergyAndIntoleranceByPatient":
				return ok(active(stored(session).allergies, patient, body, XAllergy::getEncounter, XAllergy::getIsSolved));
			case "EncounterAccessor/findBloodPressureByPatient":
				return ok(active(stored(session).pressures, patient, body, XBloodPressure::getEncounter, p -> false));
			case "EncounterAccessor/findDiagnosticByPatient":
				return ok(active(stored(session).diagnoses, patient, body, XDiagnostic::getEncounter, XDiagnostic::getIsSolved));
			case "EncounterAccessor/findAllNotesIncludingRevisionsAndDeletedByEncounterAnchor":
				// The notes of the encounter (by its anchor, else its id), deleted ones too, oldest first.
				final XEncounter anchored = stored(session).encounters.stream().filter(e -> patient != null && patient.equals(e.getIdAnchor() != null ? e.getIdAnchor() : e.getId())).findFirst().orElse(null);
				return anchored == null ? ok(null) : ok(of(stored(session).notes, anchored, n -> n.getEncounter()).stream().map(CEncounter.EncounterNote::new).collect(Collectors.toCollection(ArrayList::new)));
			case "EncounterAccessor/findFavPrescription":
				return ok(stored(session).favorites.stream().filter(f -> patient != null && patient.equals(f.professionnal)).collect(Collectors.toCollection(ArrayList::new)));
			case "EncounterAccessor/addToFavPrescription":
				return addFavorite(session, patient, Records.integer(body, "idRx"), (XPrescription) Records.object(body, "dataObject"));
			case "EncounterAccessor/removeFromFavPrescription":
				final Integer favorite = Records.integer(body, "id");
				stored(session).favorites.removeIf(f -> f.id.equals(favorite));
				return ok(null);
			case "EncounterAccessor/saveImportance":
				return importance(session, Records.string(body, "tableName"), Records.ints(body, "ids"), Records.ints(body, "imps"));
			case "EncounterAccessor/saveFactType":
				return factType(session, body);
			case "EncounterAccessor/save":
				final Object saved = Records.object(body, "dataObject");
				return saved instanceof XEncounterModificationRequest ? save(session, (XEncounterModificationRequest) saved)
						: saved instanceof XPlan ? ok(keep(stored(session).others, (XPlan) saved)) : Records.error("Enregistrement non pris en charge : " + saved);
			case "EncounterAccessor/aiGenerateEncSumary":
				return Records.error("Le service d'IA n'est pas disponible : " + endpoint);
			case "EncounterAccessor/findMeasurementByPatient":
				return ok(active(stored(session).measures, patient, body, m -> m.encounter, m -> false));
			case "EncounterAccessor/findBodyTemperatureByPatient":
				return ok(others(session, XBodyTemperature.class, patient));
			case "EncounterAccessor/findCustomMeasureByPatient":
				return ok(others(session, XCustomMeasure.class, patient));
			case "EncounterAccessor/findDocumentsByPatient":
				return ok(others(session, XDocuments.class, patient));
			case "EncounterAccessor/findFrequencyByPatient":
				return ok(others(session, XFrequency.class, patient));
			case "EncounterAccessor/findImmunizationByPatient":
				return ok(others(session, XImmunization.class, patient));
			case "EncounterAccessor/findInterventionByPatient":
				return ok(others(session, XIntervention.class, patient));
			case "EncounterAccessor/findLifeHabitByPatient":
				return ok(others(session, XLifeHabit.class, patient));
			case "EncounterAccessor/findPhysicalExaminationByPatient":
				return ok(others(session, XPhysicalExamination.class, patient));
			case "EncounterAccessor/findPreventByPatient":
				return ok(others(session, XPrevent.class, patient));
			case "EncounterAccessor/findRappelByPatient":
				return ok(others(session, XRappel.class, patient));
			case "EncounterAccessor/findPlanByPatient":
				// Plans belong to the patient, not to an encounter; with onlyActive, those not done.
				final boolean notDone = Records.bool(body, "onlyActive");
				return ok(stored(session).others.stream().filter(r -> r instanceof XPlan).map(r -> (XPlan) r)
						.filter(p -> p.getPatient() != null && p.getPatient().getId().equals(patient) && !Boolean.TRUE.equals(p.getIsDeleted()) && !(notDone && Boolean.TRUE.equals(p.getIsDone())))
						.collect(Collectors.toCollection(ArrayList::new)));
			case "EncounterAccessor/findDevicesNames":
				// The names of the drug list's devices holding the text; the drug list holds drugs only.
				return ok(new ArrayList<>());
			case "EncounterAccessor/findEncountersIdByDate":
				// The ids of the encounters of that day (days from 1970, in the client's time zone).
				final Integer onDate = Records.integer(body, "onDate");
				final ZoneId zone = session.getClientPreferences().timeZone.toZoneId();
				return ok(stored(session).encounters.stream().filter(e -> onDate != null && Instant.ofEpochMilli(e.getDatetime()).atZone(zone).toLocalDate().toEpochDay() == onDate)
						.map(XEncounter::getId).collect(Collectors.toCollection(ArrayList::new)));
			case "EncounterAccessor/findPatientEncStatusFactByDate":
				// The encounters' billing (invoices) is not kept here: no encounter has a billing status.
				return ok(new ArrayList<>());
			case "EncounterAccessor/findStatusFacture":
				// The encounters' billing (invoices) is not kept here: no invoice is found.
				return ok(null);
			case "EncounterAccessor/findFollowUp":
				// The follow-ups asked at encounters are not kept here: none.
				return ok(new ArrayList<>());
			case "EncounterAccessor/getMostRecentEncounterByPatient":
				return ok(ofPatient(stored(session).encounters, patient, e -> e.idPatient).stream().max(Comparator.comparing(XEncounter::getDatetime)).orElse(null));
			default:
				return null;
		}
	}

	/** The patient's records of a list, not deleted; with onlyActive, not solved. */
	private static <T extends ca.ralvivio.ofys.data.middle.dataobjects.encounter.IEncounterRelatedDelatableVersionnable> ArrayList<T> active(final List<T> list, final Integer patient,
			final JsonObject body, final java.util.function.Function<T, XBaseEncounter> encounter, final java.util.function.Function<T, Boolean> solved)
	{
		final boolean onlyActive = body.has("onlyActive") && body.get("onlyActive").getAsBoolean();
		return ofPatient(list, patient, t -> encounter.apply(t).idPatient).stream()
				.filter(t -> !Boolean.TRUE.equals(t.getIsDeleted()) && !(onlyActive && Boolean.TRUE.equals(solved.apply(t)))).collect(Collectors.toCollection(ArrayList::new));
	}

	/**
	 * An encounter's save: a new encounter (no id) is made for the patient now, a known one takes the
	 * type, professional, site and time sent; each record sent is kept under it (a new one gets an id,
	 * one with an id replaces the stored one) and comes back with its id.
	 */
	private ReturnObject save(final XSession session, final XEncounterModificationRequest request)
	{
		final Stored s = stored(session);
		final XEncounter sent = request.getEncounter();
		final XEncounter known = sent.getId() == null ? null : s.encounters.stream().filter(x -> x.getId().equals(sent.getId())).findFirst().orElse(null);
		if (known == null && (sent.getProfessionnal() == null || sent.getSite() == null))
		{
			// The server's encounter always has its professional and site (CEncounter sends them as never null).
			return Records.error("Rencontre sans professionnel ou sans site");
		}
		final XEncounter e = known != null ? known : new XEncounter();
		if (known == null)
		{
			e.setId(nextId.getAndIncrement());
			e.setIdAnchor(e.getId());
			e.idPatient = request.getIdPatient() != null ? request.getIdPatient() : sent.idPatient;
			e.setIsDeleted(false);
			e.setVersion(1);
			s.encounters.add(e);
		}
		e.setEncounterType(sent.getEncounterType() == null ? XEncounterType.NO_RAISON : sent.getEncounterType());
		e.setProfessionnal(sent.getProfessionnal() == null ? e.getProfessionnal() : sent.getProfessionnal());
		e.setSite(sent.getSite() == null ? e.getSite() : sent.getSite());
		e.setDatetime(sent.getDatetime() == null ? System.currentTimeMillis() : sent.getDatetime());
		e.setNeutral();
		request.setEncounter(e);
		final List<List<? extends EditableDataObject>> others = List.of(request.getBodyTemperatures(), request.getFrequencies(), request.getImmunizations(), request.getInterventions(),
				request.getLifeHabits(), request.getPrevents(), request.getRappels(), request.getDocuments(), request.getPhysicalExaminations(), request.getCustomMeasures());
		for (final XEncounterNote n : list(request.getNotes()))
		{
			n.setEntryDatetime(n.getEntryDatetime() == null ? e.getDatetime() : n.getEntryDatetime());
			keep(s.notes, under(n, e));
		}
		list(request.getDiagnostics()).forEach(d -> keep(s.diagnoses, under(d, e)));
		list(request.getMeasurements()).forEach(m -> keep(s.measures, under(m, e)));
		list(request.getPrescriptions()).forEach(p -> keep(s.prescriptions, under(p, e)));
		list(request.getAllergies()).forEach(a -> keep(s.allergies, under(a, e)));
		list(request.getBloodPressures()).forEach(b -> keep(s.pressures, under(b, e)));
		for (final List<? extends EditableDataObject> kind : others)
		{
			list(kind).forEach(r -> keep(s.others, under(r, e)));
		}
		return ok(request);
	}

	private static <T> List<T> list(final List<T> list)
	{
		return list == null ? List.of() : list;
	}

	private static <T> T under(final T record, final XEncounter e)
	{
		((IEncounterRelated) record).setEncounter(e);
		return record;
	}

	/** Keeps a saved record: a new one (no id) gets an id and its anchor, one with an id replaces the stored one. */
	private <T> T keep(final List<? super T> list, final T record)
	{
		final EditableDataObject x = (EditableDataObject) record;
		if (x.getId() == null)
		{
			x.setId(nextId.getAndIncrement());
			try
			{
				record.getClass().getMethod("setIdAnchor", Integer.class).invoke(record, x.getId());
			}
			catch (final ReflectiveOperationException ex)
			{
				try
				{
					record.getClass().getField("idAnchor").set(record, x.getId());
				}
				catch (final ReflectiveOperationException none)
				{
					// A record without an anchor (a note) is known by its id alone.
				}
			}
		}
		else
		{
			list.removeIf(r -> r.getClass() == record.getClass() && x.getId().equals(((EditableDataObject) r).getId()));
		}
		x.setVersion(x.getVersion() == null ? 1 : x.getVersion() + 1);
		x.setNeutral();
		list.add(record);
		return record;
	}

	/** The patient's stored records of that kind, not deleted, newest encounter first. */
	private <T extends IEncounterRelated> ArrayList<T> others(final XSession session, final Class<T> kind, final Integer patient)
	{
		return stored(session).others.stream().filter(kind::isInstance).map(kind::cast)
				.filter(r -> patient != null && r.getEncounter() != null && patient.equals(r.getEncounter().idPatient) && !deleted(r))
				.sorted(Comparator.comparing((T r) -> r.getEncounter().getDatetime()).reversed()).collect(Collectors.toCollection(ArrayList::new));
	}

	private static boolean deleted(final Object record)
	{
		try
		{
			return Boolean.TRUE.equals(record.getClass().getMethod("getIsDeleted").invoke(record));
		}
		catch (final ReflectiveOperationException e)
		{
			return false;
		}
	}

	/** The professional's new favourite: a copy of a stored prescription (idRx), else of the one sent. */
	private ReturnObject addFavorite(final XSession session, final Integer professional, final Integer idRx, final XPrescription sent)
	{
		final XPrescription p = idRx == null ? sent : stored(session).prescriptions.stream().filter(x -> idRx.equals(x.id)).findFirst().orElse(null);
		if (p == null)
		{
			return Records.error("Ordonnance introuvable : " + idRx);
		}
		final XFavPrescription f = new XFavPrescription(p);
		f.id = nextId.getAndIncrement();
		f.professionnal = professional;
		f.setNeutral();
		stored(session).favorites.add(f);
		return ok(f);
	}

	/** The importance of each diagnosis (encounter.diagnostic) or intervention (encounter.intervention) by id, in order. */
	private ReturnObject importance(final XSession session, final String table, final List<Integer> ids, final List<Integer> imps)
	{
		final Stored s = stored(session);
		for (int i = 0; i < ids.size(); i++)
		{
			final Integer id = ids.get(i);
			final Integer importance = imps.get(i);
			if ("encounter.diagnostic".equals(table))
			{
				s.diagnoses.stream().filter(d -> id.equals(d.getId())).forEach(d -> d.setImportance(importance));
			}
			else if ("encounter.intervention".equals(table))
			{
				s.others.stream().filter(r -> r instanceof XIntervention && id.equals(((XIntervention) r).getId())).forEach(r -> ((XIntervention) r).setImportance(importance));
			}
			else
			{
				return Records.error("Table inconnue : " + table);
			}
		}
		return ok(null);
	}

	/** The billing type (and invoice) the professional chose for the encounter, shown in its professionals' rows. */
	private ReturnObject factType(final XSession session, final JsonObject body)
	{
		final Integer anchor = Records.integer(body, "idEncAnc");
		final Integer professional = Records.integer(body, "idProf");
		if (stored(session).encounters.stream().noneMatch(e -> anchor != null && anchor.equals(e.getIdAnchor())))
		{
			return Records.error("Rencontre introuvable : " + anchor);
		}
		final CEncounter.Profs prof = stored(session).facts.computeIfAbsent(anchor, a -> new ConcurrentHashMap<>()).computeIfAbsent(professional, p -> new CEncounter.Profs());
		prof.idProfessionnalAnchor = professional;
		prof.factType = Records.integer(body, "idFactType");
		final String uid = Records.string(body, "factUid");
		prof.factUid = uid == null ? null : UUID.fromString(uid);
		return ok(null);
	}

	/** A saved form's records (Eforms): kept under a new encounter of the patient by the form's author, now. */
	@Override
	public void fromEform(final XSession session, final XEformData data, final List<Object> records)
	{
		final Stored s = stored(session);
		final XEncounter e = new XEncounter();
		e.setId(nextId.getAndIncrement());
		e.setIdAnchor(e.getId());
		e.idPatient = data.getIdPatient();
		e.setProfessionnal(data.getIdAuthor());
		e.setDatetime(System.currentTimeMillis());
		e.setEncounterType(XEncounterType.FORM_ADM);
		e.setIsDeleted(false);
		e.setVersion(1);
		e.setNeutral();
		s.encounters.add(e);
		for (final Object r : records)
		{
			final EditableDataObject x = (EditableDataObject) r;
			final int id = nextId.getAndIncrement();
			((IEncounterRelated) r).setEncounter(e);
			if (r instanceof XAllergy)
			{
				((XAllergy) r).setId(id);
				((XAllergy) r).setIdAnchor(id);
				((XAllergy) r).setEntryDate(LocalDate.today());
				((XAllergy) r).setIsDeleted(false);
				s.allergies.add((XAllergy) r);
			}
			else if (r instanceof XBloodPressure)
			{
				((XBloodPressure) r).setId(id);
				((XBloodPressure) r).setIdAnchor(id);
				((XBloodPressure) r).setEntryDatetime(e.getDatetime());
				((XBloodPressure) r).setIsDeleted(false);
				s.pressures.add((XBloodPressure) r);
			}
			else
			{
				((XDiagnostic) r).setId(id);
				((XDiagnostic) r).setIdAnchor(id);
				((XDiagnostic) r).setEntryDate(LocalDate.today());
				((XDiagnostic) r).setIsDeleted(false);
				s.diagnoses.add((XDiagnostic) r);
			}
			x.setVersion(1);
			x.setNeutral();
		}
	}

	@Override
	public XCode code(final String classification, final String code)
	{
		final ArrayList<Object> same = codes(classification, code, true);
		return same.isEmpty() ? null : (XCode) same.get(0);
	}

	/** The patient's stored prescriptions, not deleted, that pass the filter, newest first. */
	private ArrayList<XPrescription> prescriptions(final XSession session, final Integer patient, final java.util.function.Predicate<XPrescription> filter)
	{
		return ofPatient(stored(session).prescriptions, patient, p -> p.getEncounter().idPatient).stream()
				.filter(p -> !Boolean.TRUE.equals(p.getIsDeleted()) && filter.test(p))
				.sorted(Comparator.comparing((XPrescription p) -> p.getStartDate().dayFrom1970).reversed())
				.collect(Collectors.toCollection(ArrayList::new));
	}

	/**
	 * The codes of the classification whose code starts with the text or whose description holds
	 * it (accents and case aside); with exact, the code equal to the text. A blank text gives all.
	 */
	private ArrayList<Object> codes(final String classification, final String text, final boolean exact)
	{
		final String t = plain(text);
		final ArrayList<Object> found = new ArrayList<>();
		for (final SeedCode c : codes)
		{
			if (c.classification.equals(classification) && (exact ? plain(c.code).equals(t)
					: t.isEmpty() || plain(c.code).startsWith(t) || plain(c.description).contains(t)))
			{
				found.add(XCodeClassification.LAB_TYPE.id.equals(classification) ? labType(c) : code(c));
			}
		}
		return found;
	}

	/**
	 * The patient's encounters, newest first, each with its notes, diagnoses, measures and
	 * prescriptions; with onlyLast5Last3y the five latest and those of the last three years.
	 */
	private ArrayList<CEncounter> encounters(final XSession session, final Integer patient, final boolean onlyLast5Last3y)
	{
		final Stored s = stored(session);
		final List<XEncounter> list = ofPatient(s.encounters, patient, e -> e.idPatient);
		list.sort(Comparator.comparing(XEncounter::getDatetime).reversed());
		final long threeYearsAgo = Instant.now().minusSeconds(3L * 365 * 24 * 3600).toEpochMilli();
		final ZoneId zone = session.getClientPreferences().timeZone.toZoneId();
		final ArrayList<CEncounter> answer = new ArrayList<>();
		for (int i = 0; i < list.size(); i++)
		{
			final XEncounter e = list.get(i);
			if (onlyLast5Last3y && i >= 5 && e.getDatetime() < threeYearsAgo)
			{
				continue;
			}
			final CEncounter c = new CEncounter(e);
			final CEncounter.Profs prof = new CEncounter.Profs();
			prof.idProfessionnalAnchor = e.getProfessionnal();
			final List<CEncounter.Profs> profs = new ArrayList<>(List.of(prof));
			for (final CEncounter.Profs fact : s.facts.getOrDefault(e.getIdAnchor(), Map.of()).values())
			{
				if (fact.idProfessionnalAnchor != null && fact.idProfessionnalAnchor.equals(e.getProfessionnal()))
				{
					prof.factType = fact.factType;
					prof.factUid = fact.factUid;
				}
				else
				{
					profs.add(fact);
				}
			}
			profs.forEach(p -> p.entryDate = e.getDatetime());
			c.setProfs(rows(profs, zone));
			c.setNotes(rows(of(s.notes, e, n -> n.getEncounter()).stream().map(CEncounter.EncounterNote::new).toList(), zone));
			final List<XDiagnostic> dx = of(s.diagnoses, e, XDiagnostic::getEncounter);
			c.setDxs(rows(dx.stream().filter(d -> !Boolean.TRUE.equals(d.getIsProblem())).map(CEncounter.Dx::new).toList(), zone));
			c.setProbs(rows(dx.stream().filter(d -> Boolean.TRUE.equals(d.getIsProblem())).map(CEncounter.Prob::new).toList(), zone));
			c.setMss(rows(of(s.measures, e, m -> m.encounter).stream().map(CEncounter.Measurement::new).toList(), zone));
			c.setPrescriptions(rows(of(s.prescriptions, e, XPrescription::getEncounter).stream().map(CEncounter.Prescription::new).toList(), zone));
			answer.add(c);
		}
		return answer;
	}

	/** The patient's summary: all the diagnoses and problems, measures and prescriptions of the encounters. */
	private CSummary summary(final XSession session, final Integer patient)
	{
		final Stored s = stored(session);
		final ZoneId zone = session.getClientPreferences().timeZone.toZoneId();
		final CSummary c = new CSummary();
		c.setIdPatientAnchor(patient);
		final List<XDiagnostic> dx = ofPatient(s.diagnoses, patient, d -> d.getEncounter().idPatient);
		c.setDxs(rows(dx.stream().filter(d -> !Boolean.TRUE.equals(d.getIsProblem())).map(CEncounter.Dx::new).toList(), zone));
		c.setProbs(rows(dx.stream().filter(d -> Boolean.TRUE.equals(d.getIsProblem())).map(CEncounter.Prob::new).toList(), zone));
		c.setMss(rows(ofPatient(s.measures, patient, m -> m.encounter.idPatient).stream().map(CEncounter.Measurement::new).toList(), zone));
		c.setAllergies(rows(active(s.allergies, patient, new JsonObject(), XAllergy::getEncounter, a -> false).stream().map(CEncounter.Allergies::new).toList(), zone));
		c.setBps(rows(active(s.pressures, patient, new JsonObject(), XBloodPressure::getEncounter, p -> false).stream().map(CEncounter.BloodPres::new).toList(), zone));
		c.setPrescriptions(rows(prescriptions(session, patient, p -> true).stream().map(CEncounter.Prescription::new).toList(), zone));
		return c;
	}

	/**
	 * The server's rows of a list: per item, its class's "fields" in order, joined by S1, as
	 * GenericDataMapping.setList reads them (numbers and dates as numbers, "-1" for none, enums by
	 * value, booleans as true/false or 1/0 where a B field takes them). A date (UTC midnight) shown
	 * as a partial date goes in the partial form (day, month and year known), one shown as a date
	 * at midnight in the client's zone. No items: none (null), as for a list the record lacks.
	 */
	static String[] rows(final List<?> items, final ZoneId zone)
	{
		if (items.isEmpty())
		{
			return null;
		}
		final String[] rows = new String[items.size()];
		for (int i = 0; i < rows.length; i++)
		{
			final Object item = items.get(i);
			try
			{
				final List<String> values = new ArrayList<>();
				for (final String name : (String[]) item.getClass().getField("fields").get(null))
				{
					values.add(value(item.getClass(), name, name.indexOf('.') > 2 ? null : item.getClass().getField(name).get(item), zone));
				}
				rows[i] = String.join(GenericDataMapping.S1, values);
			}
			catch (final ReflectiveOperationException e)
			{
				throw new IllegalStateException(e);
			}
		}
		return rows;
	}

	private static String value(final Class<?> c, final String name, final Object v, final ZoneId zone)
	{
		if (v == null)
		{
			final Class<?> type = name.indexOf('.') > 2 ? String.class : field(c, name);
			return Number.class.isAssignableFrom(type) || LocalDate.class.equals(type) ? "-1" : "";
		}
		if (v instanceof Boolean)
		{
			return field(c, name + "B") != null ? ((Boolean) v ? "1" : "0") : v.toString();
		}
		if (v instanceof Long && field(c, name + "SP") != null)
		{
			return String.valueOf((Long) v + 111);
		}
		if (v instanceof Long && field(c, name + "SD") != null)
		{
			return String.valueOf(java.time.LocalDate.ofEpochDay(Math.floorDiv((Long) v, 86400000L)).atStartOfDay(zone).toInstant().toEpochMilli());
		}
		if (v instanceof LocalDate)
		{
			return String.valueOf(((LocalDate) v).dayFrom1970);
		}
		if (v instanceof Enum)
		{
			return String.valueOf(v instanceof EnumWithValue ? ((EnumWithValue<?>) v).getValue() : ((Enum<?>) v).ordinal());
		}
		return v instanceof UUID ? v.toString() : String.valueOf(v);
	}

	/** The type of the class's public field, null when it has none. */
	private static Class<?> field(final Class<?> c, final String name)
	{
		try
		{
			return c.getField(name).getType();
		}
		catch (final NoSuchFieldException e)
		{
			return null;
		}
	}

	private static <T> List<T> ofPatient(final List<T> list, final Integer patient, final java.util.function.Function<T, Integer> patientOf)
	{
		return list.stream().filter(t -> patient != null && patient.equals(patientOf.apply(t))).collect(Collectors.toCollection(ArrayList::new));
	}

	private static <T> List<T> of(final List<T> list, final XEncounter e, final java.util.function.Function<T, ? extends Object> encounterOf)
	{
		return list.stream().filter(t -> encounterOf.apply(t) == e).toList();
	}

	private void store(final Stored s, final SeedEncounter se)
	{
		final XEncounter e = new XEncounter();
		e.setId(se.id);
		e.setIdAnchor(se.id);
		e.idPatient = se.patient;
		e.setProfessionnal(se.professional);
		e.setSite(se.site);
		e.setDatetime(Instant.parse(se.datetime).toEpochMilli());
		e.setEncounterType(se.type == null ? XEncounterType.NO_RAISON : XEncounterType.valueOf(se.type));
		e.setIsDeleted(false);
		e.setVersion(1);
		e.setNeutral();
		s.encounters.add(e);
		final LocalDate day = LocalDate.fromTimeInMillisUTC(e.getDatetime());
		if (se.note != null)
		{
			final XEncounterNote n = new XEncounterNote();
			n.setId(se.id);
			n.setEncounter(e);
			n.setProfessionnal(se.professional);
			n.setType(XNoteType.NOTE_GENERIC);
			n.setEntryDatetime(e.getDatetime());
			n.setNote(se.note);
			n.setIsDeleted(false);
			n.setVersion(1);
			n.setNeutral();
			s.notes.add(n);
		}
		for (final SeedDiagnosis sd : se.diagnoses)
		{
			final XDiagnostic d = new XDiagnostic();
			d.setId(sd.id);
			d.setIdAnchor(sd.id);
			d.setEncounter(e);
			d.setEntryDate(day);
			d.setSinceDate(sd.since == null ? null : date(sd.since));
			d.setNote(sd.note);
			d.setIsProblem(sd.problem);
			d.setIsDeleted(false);
			d.setStatus(sd.status == null ? XDiagnosticStatus.CONFIRMED : XDiagnosticStatus.valueOf(sd.status));
			d.setDiagnosticCode(codes.stream().filter(c -> c.classification.equals(sd.classification) && c.code.equals(sd.code)).findFirst().map(Encounters::code).orElseThrow());
			d.setVersion(1);
			d.setNeutral();
			s.diagnoses.add(d);
		}
		for (final SeedMeasure sm : se.measures)
		{
			final XMeasurement m = new XMeasurement();
			m.setId(sm.id);
			m.idAnchor = sm.id;
			m.encounter = e;
			m.setHeight(sm.height);
			m.setWeight(sm.weight);
			m.setWaistMeasurement(sm.waist);
			m.setNote(sm.note);
			m.setTimeVitalSign(e.getDatetime());
			m.setEntryDatetime(e.getDatetime());
			m.setIsDeleted(false);
			m.setVersion(1);
			m.setNeutral();
			s.measures.add(m);
		}
		for (final SeedPrescription sp : se.prescriptions)
		{
			final DrugRef.SeedDrug drug = drugRef.drug(sp.drug);
			final XDrugStrength strength = new XDrugStrength();
			strength.setId(drug.id);
			strength.setName(drug.product);
			strength.setBaseName(drug.name);
			strength.setStrength(DrugRef.number(drug.strength) + " " + drug.unit);
			strength.setDin(Integer.valueOf(drug.din));
			strength.setDrugType(XDrugType.REGULAR);
			strength.setNeutral();
			final XPrescription p = new XPrescription();
			p.id = sp.id;
			p.idAnchor = sp.id;
			p.setEncounter(e);
			p.setStrength(strength);
			p.setDin(strength.getDin());
			p.setPosology(sp.posology);
			p.setFrequency(sp.frequency);
			p.setQuantity(sp.quantity);
			p.setTreatmentDuration(sp.duration);
			p.setRx(sp.renewals);
			p.startDate = date(sp.start);
			p.endDate = sp.end == null ? null : date(sp.end);
			p.stopDate = sp.stop == null ? null : date(sp.stop);
			p.stopReason = sp.stopReason;
			p.setEntryDate(e.getDatetime());
			p.setIsDeleted(false);
			p.setVersion(1);
			p.setNeutral();
			s.prescriptions.add(p);
		}
		for (final SeedTemperature st : se.temperatures)
		{
			final XBodyTemperature t = new XBodyTemperature();
			t.setId(st.id);
			t.setIdAnchor(st.id);
			t.setEncounter(e);
			t.setBodyTemperature(st.value);
			t.setBodyTemperatureType(XBodyTemperatureType.valueOf(st.type));
			t.setTimeVitalSign(e.getDatetime());
			t.setEntryDatetime(e.getDatetime());
			t.setIsDeleted(false);
			t.setVersion(1);
			t.setNeutral();
			s.others.add(t);
		}
	}

	private static XCode code(final SeedCode c)
	{
		final XCode x = new XCode();
		x.id = c.id;
		x.code = c.code;
		x.classification = XCodeClassification.from(c.classification);
		x.descriptionShort = c.description;
		x.descriptionLong = c.description;
		x.setNeutral();
		return x;
	}

	private static XLabType labType(final SeedCode c)
	{
		final XLabType x = new XLabType();
		x.id = c.id;
		x.code = c.code;
		x.name = c.description;
		x.unit = c.unit;
		x.interval = c.interval;
		return x;
	}

	private static LocalDate date(final String yyyyMmDd)
	{
		return LocalDate.fromDayFrom1970((int) java.time.LocalDate.parse(yyyyMmDd).toEpochDay());
	}

	private Stored stored(final XSession session)
	{
		return stored(session.getClient().getClientCode());
	}

	private Stored stored(final String client)
	{
		return byClient.computeIfAbsent(client, c -> new Stored());
	}

	/** The patient's stored prescriptions, not deleted, newest first (the DSQ export reads them). */
	ArrayList<XPrescription> prescriptionsOf(final XSession session, final Integer patient)
	{
		return prescriptions(session, patient, p -> true);
	}
}
