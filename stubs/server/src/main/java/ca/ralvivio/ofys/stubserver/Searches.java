/*
 * Stand-in for the clinic's records server (not part of this program): the advanced patient
 * search. PatientAccessor/find applies the criteria tree of the search grid (and, or, not groups of
 * ServerCriteria) to the stored patients, their stored appointments and lab results; the user's
 * deferred search orders (CommonAccessor save, delete, findSearchOrder) are run as soon as they are
 * saved not done, each run giving a stored result (findSearchResult, getSearchResultIds); the
 * export reads the fields asked for of the patients sent. Seeded from the seed file's "searches"
 * (orders, run at the client's first call unless marked not done). The drug, diagnosis and
 * encounter criteria read what the encounters part stores. Criteria on records not kept here match
 * nobody.
 */
package ca.ralvivio.ofys.stubserver;

import static ca.ralvivio.ofys.stubserver.Records.ok;
import static ca.ralvivio.ofys.stubserver.Records.plain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import ca.ralvivio.ofys.data.middle.dataobjects.XAddress;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.XContactInformation;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.XPerson;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointment;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.CEncounter;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.ICode;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XCode;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XCodeClassification;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XDiagnostic;
import ca.ralvivio.ofys.data.middle.dataobjects.export.XExportOrder;
import ca.ralvivio.ofys.data.middle.dataobjects.export.XExportableField;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.XLabType;
import ca.ralvivio.ofys.data.middle.dataobjects.medication.XDrugStrength;
import ca.ralvivio.ofys.data.middle.dataobjects.medication.XPrescription;
import ca.ralvivio.ofys.data.middle.dataobjects.search.AndGroup;
import ca.ralvivio.ofys.data.middle.dataobjects.search.CID;
import ca.ralvivio.ofys.data.middle.dataobjects.search.Group;
import ca.ralvivio.ofys.data.middle.dataobjects.search.NotGroup;
import ca.ralvivio.ofys.data.middle.dataobjects.search.Operator;
import ca.ralvivio.ofys.data.middle.dataobjects.search.OrGroup;
import ca.ralvivio.ofys.data.middle.dataobjects.search.ServerCriteria;
import ca.ralvivio.ofys.data.middle.dataobjects.search.XSearchOrder;
import ca.ralvivio.ofys.data.middle.dataobjects.search.XSearchResult;
import ca.ralvivio.ofys.data.middle.dataobjects.site.XPersonSite;
import ca.ralvivio.util1.date.LocalDate;

final class Searches implements Part
{
	/** The seed file's "searches". */
	static final class Seed
	{
		List<SeedOrder> orders = new ArrayList<>();
	}

	/**
	 * A deferred order of a user: its criteria as [CID, operator, value] and-ed (dates yyyy-MM-dd);
	 * not done, it waits for its run (saved again) and has no result yet.
	 */
	static final class SeedOrder
	{
		boolean done = true;
		String client;
		int user;
		String name;
		String templateXml;
		List<List<String>> criteria = new ArrayList<>();
	}

	/** One client's orders, results and the patient ids of each result. */
	private static final class Store
	{
		final Map<Integer, XSearchOrder> orders = new ConcurrentHashMap<>();
		final Map<Integer, XSearchResult> results = new ConcurrentHashMap<>();
		final Map<Integer, List<Integer>> resultIds = new ConcurrentHashMap<>();
	}

	private static final Set<CID> LABO = Set.of(CID.LABO_CODE, CID.LABO_DATE, CID.LABO_VALUE, CID.LABO_LAST_VALUE);
	/** The criteria that hold together on one record of the patient: a lab observation, a prescription, a diagnosis, an encounter. */
	private static final List<Set<CID>> TOGETHER = List.of(LABO, Set.of(CID.DRUG_AHFS, CID.DRUG_DIN, CID.DRUG_NAME, CID.DRUG_ACTIVE),
			Set.of(CID.DIAGNOSTIC_CIM9, CID.DIAGNOSTIC_CIM10, CID.DIAGNOSTIC_DATE), Set.of(CID.ENCOUNTER_DATE, CID.ENCOUNTER_PROFESSIONNAL));

	private final Seed seed;
	private final Patients patients;
	private final Appointments appointments;
	private final LaboResults laboResults;
	private final Professionals professionals;
	private final Sites sites;
	private final Encounters encounters;
	private final Map<String, Store> byClient = new ConcurrentHashMap<>();
	private final AtomicInteger nextId = new AtomicInteger(1);

	Searches(final JsonObject seed, final Patients patients, final Appointments appointments, final LaboResults laboResults, final Professionals professionals, final Sites sites, final Encounters encounters)
	{
		this.encounters = encounters;
		this.seed = seed == null ? new Seed() : new Gson().fromJson(seed, Seed.class);
		this.patients = patients;
		this.appointments = appointments;
		this.laboResults = laboResults;
		this.professionals = professionals;
		this.sites = sites;
	}

	@Override
	public ReturnObject call(final String endpoint, final XSession session, final JsonObject body)
	{
		switch (endpoint)
		{
			case "PatientAccessor/find":
				return ok(find(session, (Group) Records.object(body, "dataObject")));
			case "PatientAccessor/getSimplePatients":
				return ok(simplePatients(session, body.getAsJsonArray("ids")));
			case "CommonAccessor/findSearchOrder":
				return ok(mine(session, stored(session).orders.values(), XSearchOrder::getUserId, Comparator.comparing(XSearchOrder::getEntryDatetime).reversed()));
			case "CommonAccessor/findSearchResult":
				return ok(mine(session, stored(session).results.values(), XSearchResult::getUserId, Comparator.comparing(XSearchResult::getDatetime).reversed()));
			case "CommonAccessor/getSearchResultIds":
				return ok(new ArrayList<>(stored(session).resultIds.getOrDefault(Records.integer(body, "id"), List.of())));
			case "CommonAccessor/exportSearchResult":
				return ok(export(session, (XExportOrder) Records.object(body, "dataObject")));
			case "CommonAccessor/save":
			case "CommonAccessor/delete":
				final Object sent = Records.object(body, "dataObject");
				return sent instanceof XSearchOrder ? save(session, (XSearchOrder) sent, endpoint.endsWith("delete")) : null;
			default:
				return null;
		}
	}

	/** The ids of the stored patients that meet the criteria, by last then first name. */
	private ArrayList<Integer> find(final XSession session, final Group criteria)
	{
		final List<XPatient> found = new ArrayList<>();
		for (final XPatient p : patients.all(session))
		{
			if (criteria == null || matches(session, p, criteria))
			{
				found.add(p);
			}
		}
		found.sort(Comparator.comparing((XPatient p) -> plain(p.lastName)).thenComparing(p -> plain(p.firstName)).thenComparing(p -> p.id));
		final ArrayList<Integer> ids = new ArrayList<>();
		found.forEach(p -> ids.add(p.id));
		return ids;
	}

	private ArrayList<XPatient> simplePatients(final XSession session, final JsonArray ids)
	{
		final ArrayList<XPatient> list = new ArrayList<>();
		for (final JsonElement id : ids == null ? new JsonArray() : ids)
		{
			final XPatient p = patients.byId(session, id.getAsInt());
			if (p != null)
			{
				list.add(p);
			}
		}
		return list;
	}

	/**
	 * And: every item (the lab, drug, diagnosis and encounter criteria of the group each together on
	 * one record); or: any; not: not all.
	 */
	private boolean matches(final XSession session, final XPatient p, final Group g)
	{
		if (g instanceof ServerCriteria)
		{
			final ServerCriteria c = (ServerCriteria) g;
			final Set<CID> kind = kind(c);
			return kind == null ? criterion(session, p, c) : together(session, p, kind, List.of(c));
		}
		final Map<Set<CID>, List<ServerCriteria>> together = new HashMap<>();
		boolean all = true;
		boolean any = false;
		for (final Group item : g.items())
		{
			if (g instanceof AndGroup && item instanceof ServerCriteria && kind((ServerCriteria) item) != null)
			{
				together.computeIfAbsent(kind((ServerCriteria) item), k -> new ArrayList<>()).add((ServerCriteria) item);
				continue;
			}
			final boolean m = matches(session, p, item);
			all &= m;
			any |= m;
		}
		for (final Map.Entry<Set<CID>, List<ServerCriteria>> e : together.entrySet())
		{
			final boolean m = together(session, p, e.getKey(), e.getValue());
			all &= m;
			any |= m;
		}
		return g instanceof OrGroup ? any : g instanceof NotGroup ? !all : all;
	}

	private static Set<CID> kind(final ServerCriteria c)
	{
		return TOGETHER.stream().filter(k -> k.contains(c.id)).findFirst().orElse(null);
	}

	/** Criteria of one kind: one record of the patient meets them all. */
	@SuppressWarnings("unchecked")
	private boolean together(final XSession session, final XPatient p, final Set<CID> kind, final List<ServerCriteria> criteria)
	{
		if (kind == LABO)
		{
			return labo(session, p, criteria);
		}
		if (kind.contains(CID.DRUG_DIN))
		{
			final List<XPrescription> prescriptions = (List<XPrescription>) Patients.ask(encounters, "EncounterAccessor/findPrescriptionsByPatient", session, "id", p.id, "onlyActive", false);
			return prescriptions.stream().anyMatch(x -> criteria.stream().allMatch(c -> prescription(x, atc(x.getStrength()), c)));
		}
		if (kind.contains(CID.DIAGNOSTIC_CIM9))
		{
			final List<XDiagnostic> diagnoses = (List<XDiagnostic>) Patients.ask(encounters, "EncounterAccessor/findDiagnosticByPatient", session, "id", p.id, "onlyActive", false);
			return diagnoses.stream().anyMatch(d -> criteria.stream().allMatch(c -> diagnosis(d, c)));
		}
		final List<CEncounter> list = (List<CEncounter>) Patients.ask(encounters, "EncounterAccessor/findCEncountersByPatient", session, "id", p.id, "l5l3y", false);
		final java.time.ZoneId zone = session.getClientPreferences().timeZone.toZoneId();
		return list.stream().anyMatch(e -> criteria.stream().allMatch(c -> c.id == CID.ENCOUNTER_PROFESSIONNAL ? values(c).contains(e.getProfessionnal())
				: e.getDatetime() != null && date(LocalDate.fromDayFrom1970((int) java.time.Instant.ofEpochMilli(e.getDatetime()).atZone(zone).toLocalDate().toEpochDay()), c)));
	}

	/** A prescription: its DIN among those asked, its drug's names as asked, its therapeutic class (ATC) under one asked, active now or not. */
	private static boolean prescription(final XPrescription x, final Set<String> atc, final ServerCriteria c)
	{
		final XDrugStrength drug = x.getStrength();
		switch (c.id)
		{
			case DRUG_DIN:
				return values(c).contains(x.getDin());
			case DRUG_NAME:
				return drug != null && text(java.util.Arrays.asList(str(drug.getCommercialName()), str(drug.getGenericName()), str(drug.getName())), c);
			case DRUG_AHFS:
				return atc.stream().anyMatch(a -> values(c).stream().anyMatch(wanted -> a.startsWith(String.valueOf(wanted))));
			default:
				return c.value.equals(x.isActiveNow());
		}
	}

	/** The drug's therapeutic classes: its own, else the ATC of the drug list's entry (the drug reference's). */
	private Set<String> atc(final XDrugStrength drug)
	{
		if (drug == null || drug.getAhfs() != null)
		{
			return drug == null ? Set.of() : drug.getAhfs();
		}
		try
		{
			return drug.getId() == null ? Set.of() : Set.of(encounters.drugRef().drug(drug.getId()).atc);
		}
		catch (final java.util.NoSuchElementException e)
		{
			return Set.of();
		}
	}

	/** A diagnosis: a code of the criterion's classification among those asked, or its date as asked. */
	private static boolean diagnosis(final XDiagnostic d, final ServerCriteria c)
	{
		if (c.id == CID.DIAGNOSTIC_DATE)
		{
			return date(d.getEntryDate(), c);
		}
		final XCode code = d.getDiagnosticCode();
		final XCodeClassification classification = c.id == CID.DIAGNOSTIC_CIM9 ? XCodeClassification.CIM9 : XCodeClassification.CIM10;
		return code != null && code.getClassification() == classification && values(c).stream().anyMatch(o -> o instanceof ICode && ((ICode) o).getClassification() == classification
				&& plain(((ICode) o).getCode()).equals(plain(code.getCode())));
	}

	/** One criterion on what the stand-in keeps of the patient; the others match nobody. */
	private boolean criterion(final XSession session, final XPatient p, final ServerCriteria c)
	{
		switch (c.id)
		{
			case FIRSTNAME:
				return text(List.of(str(p.firstName)), c);
			case LASTNAME:
				return text(List.of(str(p.lastName)), c);
			case NAM:
				return text(List.of(str(p.healthInsuranceNumber).replace(" ", "")), c);
			case NAM_EXP:
				return text(List.of(str(p.expirationCAM)), c);
			case NOTE:
				return text(List.of(str(p.note)), c);
			case RECORD_NUMBER:
				return text(List.of(str(p.patientRecordNumber)), c);
			case POSTAL_CODE:
				return text(addresses(p).stream().map(a -> str(a.postalCode)).toList(), c);
			case IDENTIFER:
				return text(p.lstPatientIdentifier == null ? List.of() : p.lstPatientIdentifier.stream().map(i -> str(i.identifier)).toList(), c);
			case EMAIL:
				return text(contacts(p, XContactInformation.CONTACT_TYPE_EMAIL, XContactInformation.CONTACT_TYPE_EMAILS_AUTRES), c);
			case TELEPHONE:
				return text(contacts(p, XContactInformation.CONTACT_TYPE_PHONE, XContactInformation.CONTACT_TYPE_PHONE_AUTRE, XContactInformation.CONTACT_TYPE_CELL_TEXTO,
						XContactInformation.CONTACT_TYPE_CELL_AUTRE).stream().map(t -> t.replaceAll("\\D", "")).toList(), withDigits(c));
			case AGE:
				return p.birthDate == null ? c.value == null
						: c.value != null && compare(java.time.Period.between(java.time.LocalDate.ofEpochDay(p.birthDate.dayFrom1970), java.time.LocalDate.now()).getYears(), ((Number) c.value).intValue(), c.operator);
			case BIRTHDATE:
				return date(p.birthDate, c);
			case LAST_ACTIVITY:
				return date(p.lastActivityDate, c);
			case SEX:
				return values(c).contains(XPerson.Gender.from(p.gender));
			case DELETED:
				return c.value.equals(Boolean.TRUE.equals(p.isDeleted));
			case SCANNED:
				return c.value.equals(Boolean.TRUE.equals(p.isScanned));
			case DSQ_IDENTIFIED:
				return c.value.equals(p.niu != null);
			case SOFY_AUTHORIZED:
				return c.value.equals(Boolean.TRUE.equals(p.sofyAuthorized));
			case TREATING_PROFESSIONNAL:
				return values(c).contains(p.treatingProfessionnal);
			case OTHER_PROVIDER:
				return p.lstPatientProfessionnal != null && p.lstPatientProfessionnal.stream().anyMatch(pp -> values(c).contains(pp.getIdProfessionnal()));
			case SITE:
				return p.lstSites != null && p.lstSites.stream().anyMatch(s -> values(c).contains(s.idSite));
			case CITY:
				return addresses(p).stream().anyMatch(a -> a.city != null && values(c).contains(a.city.id));
			case PROVINCE:
				return addresses(p).stream().anyMatch(a -> a.province != null && values(c).contains(a.province.id));
			case COUNTRY:
				return addresses(p).stream().anyMatch(a -> a.country != null && values(c).contains(a.country.id));
			case HAD_AN_APPOINTMENT_SINCE:
				return c.value != null && seenSince(session, p, (LocalDate) c.value);
			case APPOINTMENT_PATIENT_WITHOUT_APPOINTMENT_SINCE:
				return c.value != null && !seenSince(session, p, (LocalDate) c.value);
			case HAD_AN_APPOINTMENT_WITH:
				return appointments.ofPatient(session, p.id).stream().anyMatch(a -> a.getIdProfessionals().stream().anyMatch(values(c)::contains));
			default:
				return false;
		}
	}

	/**
	 * Text: EQ with no value asks for an empty field; EQ the same text; LIKE the pattern (% any
	 * run of characters); accents and case aside. A field of several values: any of them.
	 */
	private static boolean text(final List<String> values, final ServerCriteria c)
	{
		if (c.value == null)
		{
			return values.stream().allMatch(Records::isBlank);
		}
		final String wanted = plain(String.valueOf(c.value));
		final Pattern like = Pattern.compile(("\\Q" + wanted + "\\E").replace("%", "\\E.*\\Q"));
		return values.stream().map(Records::plain).anyMatch(v -> c.operator == Operator.LIKE ? like.matcher(v).matches() : v.equals(wanted));
	}

	/** A telephone criterion compares the digits only. */
	private static ServerCriteria withDigits(final ServerCriteria c)
	{
		return c.value == null ? c : new ServerCriteria(c.id, c.operator, String.valueOf(c.value).replaceAll("[^\\d%]", ""));
	}

	private static boolean date(final LocalDate date, final ServerCriteria c)
	{
		if (c.value == null || date == null)
		{
			return c.value == null && date == null;
		}
		return compare(date.dayFrom1970, ((LocalDate) c.value).dayFrom1970, c.operator);
	}

	private static boolean compare(final double value, final double wanted, final Operator op)
	{
		final int cmp = Double.compare(value, wanted);
		switch (op)
		{
			case LT:
				return cmp < 0;
			case LE:
				return cmp <= 0;
			case GE:
				return cmp >= 0;
			case GT:
				return cmp > 0;
			case NE:
				return cmp != 0;
			default:
				return cmp == 0;
		}
	}

	/** The value of a choice: one (EQ) or a set (IN). */
	private static Collection<?> values(final ServerCriteria c)
	{
		return c.value instanceof Collection ? (Collection<?>) c.value : java.util.Collections.singleton(c.value);
	}

	/** An appointment from the day given to today. */
	private boolean seenSince(final XSession session, final XPatient p, final LocalDate since)
	{
		final int today = (int) java.time.LocalDate.now(session.getClientPreferences().timeZone.toZoneId()).toEpochDay();
		return appointments.ofPatient(session, p.id).stream().anyMatch(a -> a.getDate().dayFrom1970 >= since.dayFrom1970 && a.getDate().dayFrom1970 <= today);
	}

	/**
	 * The lab criteria of one group hold together: one observation (OBX) of the patient's results
	 * has one of the test codes, its result's date and its numeric value as asked; with the last
	 * value, only the latest observation of each test counts.
	 */
	private boolean labo(final XSession session, final XPatient p, final List<ServerCriteria> criteria)
	{
		final Map<String, String[]> last = new HashMap<>();
		final List<String[]> all = new ArrayList<>();
		for (final String message : laboResults.messagesOf(session, p.id))
		{
			String date = "";
			for (final String line : message.split("[\r\n]+"))
			{
				final String[] f = line.split("\\|", -1);
				if ("OBR".equals(f[0]) && f.length > 7)
				{
					date = f[7];
				}
				else if ("OBX".equals(f[0]) && f.length > 5)
				{
					final String[] obs = { f[3].split("\\^", -1)[0], f[5], date };
					all.add(obs);
					last.merge(obs[0], obs, (a, b) -> a[2].compareTo(b[2]) >= 0 ? a : b);
				}
			}
		}
		final boolean lastOnly = criteria.stream().anyMatch(c -> c.id == CID.LABO_LAST_VALUE && Boolean.TRUE.equals(c.value));
		for (final String[] obs : lastOnly ? last.values() : all)
		{
			if (criteria.stream().allMatch(c -> observation(obs, c)))
			{
				return true;
			}
		}
		return false;
	}

	private static boolean observation(final String[] obs, final ServerCriteria c)
	{
		switch (c.id)
		{
			case LABO_CODE:
				return values(c).stream().anyMatch(t -> t instanceof XLabType && obs[0].equalsIgnoreCase(((XLabType) t).code));
			case LABO_DATE:
				return obs[2].length() >= 8 && c.value != null
						&& compare(java.time.LocalDate.parse(obs[2].substring(0, 8), java.time.format.DateTimeFormatter.BASIC_ISO_DATE).toEpochDay(), ((LocalDate) c.value).dayFrom1970, c.operator);
			case LABO_VALUE:
				return obs[1].matches("-?\\d+(\\.\\d+)?") && c.value != null && compare(Double.parseDouble(obs[1]), ((Number) c.value).doubleValue(), c.operator);
			default:
				return true;
		}
	}

	/**
	 * Stores the order (a new one gets its id, user and time) or, deleting, drops it. An order
	 * saved not done is run at once: its result is stored and the order is done.
	 */
	private ReturnObject save(final XSession session, final XSearchOrder order, final boolean delete)
	{
		final Store store = stored(session);
		if (delete || Boolean.TRUE.equals(order.getIsDeleted()))
		{
			store.orders.remove(order.getId());
			return ok(order);
		}
		if (order.getId() == null)
		{
			order.setId(nextId.getAndIncrement());
			order.setUserId(session.getUser().getId());
			order.setIdClient((int) session.getClient().getId());
			order.setEntryDatetime(System.currentTimeMillis());
		}
		if (!Boolean.TRUE.equals(order.getIsDone()))
		{
			run(session, store, order);
		}
		order.setNeutral();
		store.orders.put(order.getId(), order);
		return ok(order);
	}

	private void run(final XSession session, final Store store, final XSearchOrder order)
	{
		final XSearchResult result = new XSearchResult();
		result.setId(nextId.getAndIncrement());
		List<Integer> ids = List.of();
		String error = null;
		try
		{
			ids = find(session, order.getCriteria());
		}
		catch (final RuntimeException e)
		{
			error = String.valueOf(e);
		}
		result.set(System.currentTimeMillis(), order, order.getUserId(), ids.size(), error);
		result.setNeutral();
		store.results.put(result.getId(), result);
		store.resultIds.put(result.getId(), ids);
		order.setIsDone(true);
	}

	/** The user's own, in the order given. */
	private static <T> ArrayList<T> mine(final XSession session, final Collection<T> all, final java.util.function.Function<T, Integer> user, final Comparator<T> order)
	{
		final ArrayList<T> list = new ArrayList<>();
		for (final T e : all)
		{
			if (session.getUser().getId().equals(user.apply(e)))
			{
				list.add(e);
			}
		}
		list.sort(order);
		return list;
	}

	/** One row per patient sent: the fields asked for (the recall date is not kept here). */
	private ArrayList<HashMap<XExportableField, Serializable>> export(final XSession session, final XExportOrder order)
	{
		final Map<Integer, String> professionalNames = new HashMap<>();
		professionals.completionItems(session, XBaseProfessionnal.class.getName()).forEach(e -> professionalNames.put(((XBaseProfessionnal) e).getId(), ((XBaseProfessionnal) e).getName()));
		final Map<Integer, String> siteNames = new HashMap<>();
		sites.of(session).forEach(s -> siteNames.put(s.id, s.nameCommon != null ? s.nameCommon : s.nameOfficial));
		final int today = (int) java.time.LocalDate.now(session.getClientPreferences().timeZone.toZoneId()).toEpochDay();
		final ArrayList<HashMap<XExportableField, Serializable>> rows = new ArrayList<>();
		for (final Integer id : order.getPatientIds())
		{
			final XPatient p = patients.byId(session, id);
			if (p == null)
			{
				continue;
			}
			final List<XAppointment> booked = appointments.ofPatient(session, p.id);
			final HashMap<XExportableField, Serializable> row = new HashMap<>();
			for (final XExportableField f : order.getFields())
			{
				switch (f)
				{
					case FIRST_NAME -> row.put(f, p.firstName);
					case LAST_NAME -> row.put(f, p.lastName);
					case SEX -> row.put(f, p.gender);
					case BIRTH_DATE -> row.put(f, p.birthDate);
					case HIN -> row.put(f, p.healthInsuranceNumber);
					case RECORDNUMBER -> row.put(f, p.patientRecordNumber);
					case TREATING_PROFESSIONNAL -> row.put(f, professionalNames.get(p.treatingProfessionnal));
					case LAST_APPOINTMENT_DATE -> row.put(f, booked.stream().map(XAppointment::getDate).filter(d -> d.dayFrom1970 < today).reduce((a, b) -> b).orElse(null));
					case NEXT_APPOINTMENT_DATE -> row.put(f, booked.stream().map(XAppointment::getDate).filter(d -> d.dayFrom1970 >= today).findFirst().orElse(null));
					case SITE -> row.put(f, String.join(", ", (p.lstSites == null ? List.<XPersonSite>of() : p.lstSites).stream().map(s -> String.valueOf(siteNames.get(s.idSite))).toList()));
					case NOTE -> row.put(f, p.note);
					case IDENTIFIERS -> row.put(f, p.lstPatientIdentifier == null ? "" : String.join(", ", p.lstPatientIdentifier.stream().map(i -> str(i.identifier)).toList()));
					case CONTACTS -> row.put(f, contactColumns(p));
					case ADDRESSES -> row.put(f, addressColumns(p));
					case IS_SCANNED -> row.put(f, Boolean.TRUE.equals(p.isScanned) ? "Oui" : "Non");
					case MOTHER_NAME -> row.put(f, p.motherName);
					case FATHER_NAME -> row.put(f, p.fatherName);
					case TUTOR_NAME -> row.put(f, p.tutorName);
					default -> row.put(f, null);
				}
			}
			rows.add(row);
		}
		return rows;
	}

	/** The first contact of each type, under the column names of the exporters. */
	private static HashMap<String, String> contactColumns(final XPatient p)
	{
		final HashMap<String, String> columns = new HashMap<>();
		for (final XContactInformation c : p.lstContactInformation == null ? List.<XContactInformation>of() : p.lstContactInformation)
		{
			final String label = c.typeContact == null || c.typeContact >= XContactInformation.CONTACT_TYPE_TEXT.length ? "Contact" : XContactInformation.CONTACT_TYPE_TEXT[c.typeContact];
			columns.putIfAbsent(label, str(c.contact));
			columns.putIfAbsent(label + " Note", str(c.note));
		}
		return columns;
	}

	/** The first address, under the column names of the exporters. */
	private static HashMap<String, String> addressColumns(final XPatient p)
	{
		final HashMap<String, String> columns = new HashMap<>();
		for (final XAddress a : addresses(p))
		{
			columns.putIfAbsent("Rue", str(a.street));
			columns.putIfAbsent("Ville", a.city == null ? "" : str(a.city.name));
			columns.putIfAbsent("Province", a.province == null ? "" : str(a.province.name));
			columns.putIfAbsent("Pays", a.country == null ? "" : str(a.country.name));
			columns.putIfAbsent("Code Postal", str(a.postalCode));
			columns.putIfAbsent("Adresse Note", str(a.note));
		}
		return columns;
	}

	private static List<XAddress> addresses(final XPatient p)
	{
		return p.lstAddress == null ? List.of() : p.lstAddress;
	}

	private static List<String> contacts(final XPatient p, final Integer... types)
	{
		final List<String> list = new ArrayList<>();
		for (final XContactInformation c : p.lstContactInformation == null ? List.<XContactInformation>of() : p.lstContactInformation)
		{
			if (List.of(types).contains(c.typeContact))
			{
				list.add(str(c.contact));
			}
		}
		return list;
	}

	private static String str(final String s)
	{
		return s == null ? "" : s;
	}

	/** The client's store; at its first call the seed's orders of the client are stored and run. */
	private Store stored(final XSession session)
	{
		final String client = session.getClient().getClientCode();
		synchronized (byClient)
		{
			Store store = byClient.get(client);
			if (store == null)
			{
				store = new Store();
				byClient.put(client, store);
				for (final SeedOrder s : seed.orders)
				{
					if (client.equals(s.client))
					{
						final XSearchOrder order = new XSearchOrder();
						order.setId(nextId.getAndIncrement());
						order.setName(s.name);
						order.setUserId(s.user);
						order.setIdClient((int) session.getClient().getId());
						order.setEntryDatetime(System.currentTimeMillis());
						order.setTemplateXml(s.templateXml);
						final AndGroup criteria = new AndGroup();
						s.criteria.forEach(c -> criteria.add(new ServerCriteria(CID.valueOf(c.get(0)), Operator.valueOf(c.get(1)), seedValue(CID.valueOf(c.get(0)), c.get(2)))));
						order.setCriteria(criteria);
						if (s.done)
						{
							run(session, store, order);
						}
						order.setNeutral();
						store.orders.put(order.getId(), order);
					}
				}
			}
			return store;
		}
	}

	/** A seeded value: a date (yyyy-MM-dd), a sex (its letter) or a text. */
	private static Object seedValue(final CID cid, final String value)
	{
		if (cid == CID.SEX)
		{
			return XPerson.Gender.from(value);
		}
		return value.matches("\\d{4}-\\d{2}-\\d{2}") ? LocalDate.fromDayFrom1970((int) java.time.LocalDate.parse(value).toEpochDay()) : value;
	}
}
