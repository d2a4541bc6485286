/*
 * Stand-in for the clinic's records server (not part of this program): the e-forms. The forms
 * (html pages the client shows in its browser) are one catalogue, seeded from the seed file's
 * "eforms"; each client uses the forms of its active list and each user keeps favourites. The
 * filled forms are held in memory per client: a save stores (a new one gets an id, and a new
 * version keeps the anchor of the first), the lists and finds read what is stored. Form data
 * travels Base64 encoded (the client encodes before saving and decodes after getData) and is
 * kept as sent. The metadata a saved form's page gives (an allergy, a diagnosis, a blood pressure)
 * becomes the patient's clinical records in the encounters part, and is marked taken. Results
 * awaited for a filled form (XAttenteResultats) are kept on the form's last version and listed with it.
 */
package ca.ralvivio.ofys.stubserver;

import static ca.ralvivio.ofys.stubserver.Records.bool;
import static ca.ralvivio.ofys.stubserver.Records.ok;
import static ca.ralvivio.ofys.stubserver.Records.error;

import java.nio.charset.StandardCharsets;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.eform.XBaseEform;
import ca.ralvivio.ofys.data.middle.dataobjects.eform.XAttenteResultats;
import ca.ralvivio.ofys.data.middle.dataobjects.eform.XBaseEformData;
import ca.ralvivio.ofys.data.middle.dataobjects.eform.XEform;
import ca.ralvivio.ofys.data.middle.dataobjects.eform.XEformData;
import ca.ralvivio.ofys.data.middle.dataobjects.eform.XEformDataCriteria;
import ca.ralvivio.ofys.data.middle.dataobjects.eform.XEformType;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XAllergy;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XAllergySeverity;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XAllergyType;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XBloodPressure;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XCode;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XDiagnostic;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XDiagnosticStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.util.MiscUtil;
import ca.ralvivio.util1.date.LocalDate;

final class Eforms implements Part
{
	/** The seed file's "eforms". */
	static final class Seed
	{
		/** Lines put in place of the marker line of each form: the page side of the client's bridge (script and style). */
		List<String> bridge = new ArrayList<>();
		List<SeedForm> forms = new ArrayList<>();
		/** Per client code: the ids of the forms it uses. */
		Map<String, List<Integer>> active = new HashMap<>();
		/** Per user id: the ids of the user's favourite forms. */
		Map<String, List<Integer>> favorites = new HashMap<>();
		List<SeedData> data = new ArrayList<>();
	}

	static final class SeedForm
	{
		int id;
		Integer anchor;
		String name;
		String code;
		String language;
		String type;
		List<String> html = new ArrayList<>();
	}

	/** A filled form: its values are stored as the client stores them (properties text, Base64). */
	static final class SeedData
	{
		int id;
		String client;
		int form;
		int patient;
		int author;
		String datetime;
		Map<String, String> values = new LinkedHashMap<>();
		String resume;
	}

	/** Where the clinical records that saved forms give are kept (the encounters part). */
	interface ClinicalRecords
	{
		/** The code of a code list (XCodeClassification's id) equal to this one, or null. */
		XCode code(String classification, String code);

		/** Keeps the records made from a patient's saved form. */
		void fromEform(XSession session, XEformData data, List<Object> records);
	}

	/** The line of a seeded form's html that the bridge lines replace. */
	private static final String BRIDGE_MARKER = "<!-- ofys bridge -->";

	private final Patients patients;
	/** The catalogue by id, in seed order. */
	private final Map<Integer, XEform> forms = new LinkedHashMap<>();
	private final Map<String, Set<Integer>> active = new HashMap<>();
	private final Map<Integer, Set<Integer>> favorites = new HashMap<>();
	/** Per client code: the stored filled forms by id. */
	private final Map<String, Map<Integer, XEformData>> byClient = new HashMap<>();
	private final AtomicInteger nextId = new AtomicInteger(1);
	private final AtomicInteger nextWaitId = new AtomicInteger(1);
	private ClinicalRecords clinical;

	Eforms(final JsonObject seed, final Patients patients)
	{
		this.patients = patients;
		final Seed s = seed == null ? new Seed() : new Gson().fromJson(seed, Seed.class);
		final String bridge = String.join("\n", s.bridge);
		for (final SeedForm f : s.forms)
		{
			final XEform form = new XEform();
			form.setId(f.id);
			form.setIdAnchor(f.anchor == null ? f.id : f.anchor);
			form.setName(f.name);
			form.setCode(f.code);
			form.setLanguage(f.language);
			form.setType(XEformType.valueOf(f.type));
			form.setHtml(String.join("\n", f.html).replace(BRIDGE_MARKER, bridge));
			forms.put(f.id, form);
		}
		s.active.forEach((client, ids) -> active.put(client, new HashSet<>(ids)));
		s.favorites.forEach((user, ids) -> favorites.put(Integer.valueOf(user), new HashSet<>(ids)));
		for (final SeedData d : s.data)
		{
			final XEformData data = new XEformData();
			data.setId(d.id);
			data.setIdAnchor(d.id);
			data.setEform(base(forms.get(d.form)));
			data.setIdPatient(d.patient);
			data.setIdAuthor(d.author);
			data.setDatetime(GregorianCalendar.from(OffsetDateTime.parse(d.datetime).toZonedDateTime()));
			final Properties values = new Properties();
			values.putAll(d.values);
			data.setData(Base64.getEncoder().encodeToString(MiscUtil.propertiesToData(values).getBytes(StandardCharsets.UTF_8)));
			data.setResumeValue(d.resume);
			data.setDeleted(false);
			data.setIsModifiable(true);
			data.setModificationStatusNeutral();
			stored(d.client).put(d.id, data);
			nextId.set(Math.max(nextId.get(), d.id + 1));
		}
	}

	void recordsIn(final ClinicalRecords clinical)
	{
		this.clinical = clinical;
	}

	/** One call of EformAccessor; null when the endpoint is unknown. */
	@Override
	public synchronized ReturnObject call(final String endpoint, final XSession session, final JsonObject body)
	{
		switch (endpoint)
		{
			case "EformAccessor/list":
				// filterOnClient: the forms the client uses; otherwise the whole catalogue (the admin's choice).
				return ok(forms(bool(body, "filterOnClient") ? active(session)::contains : id -> true));
			case "EformAccessor/listFavorites":
				return ok(forms(favorites(session)::contains));
			case "EformAccessor/addAsFavorite":
				final Integer favorite = Records.integer(body, "id");
				if (!forms.containsKey(favorite))
				{
					return error("No e-form " + favorite);
				}
				favorites(session).add(favorite);
				return ok(null);
			case "EformAccessor/removeAsFavorite":
				favorites(session).remove(Records.integer(body, "id"));
				return ok(null);
			case "EformAccessor/setActiveList":
				active(session).addAll(ints(body, "idEforms"));
				return ok(forms(active(session)::contains));
			case "EformAccessor/setInactiveList":
				active(session).removeAll(ints(body, "idEforms"));
				return ok(forms(active(session)::contains));
			case "EformAccessor/get":
				return form(session, Records.integer(body, "id"), Records.integer(body, "idData"));
			case "EformAccessor/getByCode":
				final String code = Records.string(body, "code");
				return forms.values().stream().filter(f -> f.getCode() != null && f.getCode().equalsIgnoreCase(code)).findFirst()
						.map(Records::ok).orElseGet(() -> error("No e-form with code " + code));
			case "EformAccessor/getData":
				final XEformData data = stored(session).get(Records.integer(body, "id"));
				return data == null ? error("No e-form data " + Records.integer(body, "id")) : ok(data);
			case "EformAccessor/saveData":
				return save(session, (XEformData) Records.object(body, "dataObject"));
			case "EformAccessor/listByPatient":
				final Integer patient = Records.integer(body, "id");
				return ok(summaries(session, d -> d.getIdPatient() != null && d.getIdPatient().equals(patient), bool(body, "with_revision"), false));
			case "EformAccessor/listByPerson":
				final Integer person = Records.integer(body, "id");
				return ok(summaries(session, d -> {
					final XPatient p = patients.byId(session, d.getIdPatient());
					return p != null && p.idPerson != null && p.idPerson.equals(person);
				}, bool(body, "with_revision"), false));
			case "EformAccessor/dataByIdAnchors":
				final Set<Integer> anchors = ints(body, "ids");
				return ok(summaries(session, d -> anchors.contains(d.getIdAnchor()), bool(body, "with_revision"), bool(body, "fillPatient")));
			case "EformAccessor/listData":
				return ok(find(session, (XEformDataCriteria) Records.object(body, "dataObject")));
			case "EformAccessor/deleteFormData":
				return deleted(session, Records.integer(body, "id"), true);
			case "EformAccessor/unDeleteFormData":
				return deleted(session, Records.integer(body, "id"), false);
			case "EformAccessor/saveAttenteResultats":
				return waiting(session, (XAttenteResultats) Records.object(body, "dataObject"));
			case "EformAccessor/delAttenteResultats":
				// The wait (by its id) is taken off the filled form that carries it.
				final Integer wait = Records.integer(body, "id");
				stored(session).values().stream().filter(d -> d.getAttente() != null && d.getAttente().getId().equals(wait)).forEach(d -> d.setAttente(null));
				return ok(null);
			default:
				return null;
		}
	}

	/** Results awaited for a filled form: kept on that form (its last version), shown with it in the lists. */
	private ReturnObject waiting(final XSession session, final XAttenteResultats wait)
	{
		final XEformData of = wait == null || wait.getBaseFormData() == null ? null : stored(session).get(wait.getBaseFormData().getId());
		final XEformData on = of == null ? null : stored(session).values().stream().filter(d -> d.getIdAnchor().equals(of.getIdAnchor())).max(Comparator.comparing(XEformData::getId)).orElseThrow();
		if (on == null)
		{
			return error("No e-form data for the awaited results");
		}
		if (wait.getId() == null)
		{
			wait.setId(nextWaitId.getAndIncrement());
		}
		wait.setBaseFormData(null);
		wait.setNeutral();
		on.setAttente(wait);
		return ok(wait);
	}

	/** The full form (with its html); with idData and no id, the form that data was filled on. */
	private ReturnObject form(final XSession session, final Integer id, final Integer idData)
	{
		Integer formId = id;
		if (formId == null && idData != null)
		{
			final XEformData data = stored(session).get(idData);
			formId = data == null ? null : data.getForm().getId();
		}
		final XEform form = formId == null ? null : forms.get(formId);
		return form == null ? error("No e-form " + id) : ok(form);
	}

	/**
	 * Stores a filled form. Without id it is new: it gets the next id and, unless it is a new
	 * version of a stored one (same anchor), its own id as anchor. With an id it replaces that one.
	 * The form is kept as its catalogue entry (without html); the author defaults to the user's
	 * person and the time to now.
	 */
	private ReturnObject save(final XSession session, final XEformData data)
	{
		if (data == null || data.getForm() == null || !forms.containsKey(data.getForm().getId()))
		{
			return error("No e-form " + (data == null || data.getForm() == null ? null : data.getForm().getId()));
		}
		if (data.getIdPatient() != null && patients.byId(session, data.getIdPatient()) == null)
		{
			return error("No patient " + data.getIdPatient());
		}
		final Map<Integer, XEformData> stored = stored(session);
		if (data.getId() == null)
		{
			if (data.getIdAnchor() != null && stored.values().stream().noneMatch(d -> d.getIdAnchor().equals(data.getIdAnchor())))
			{
				return error("No e-form data with anchor " + data.getIdAnchor());
			}
			data.setId(nextId.getAndIncrement());
			if (data.getIdAnchor() == null)
			{
				data.setIdAnchor(data.getId());
			}
		}
		else if (!stored.containsKey(data.getId()))
		{
			return error("No e-form data " + data.getId());
		}
		data.setEform(base(forms.get(data.getForm().getId())));
		data.setPatient(null);
		if (data.getIdAuthor() == null)
		{
			data.setIdAuthor(session.getUser().basePerson);
		}
		if (data.getDatetime() == null)
		{
			data.setDatetime(Calendar.getInstance(session.getClientPreferences().timeZone));
		}
		if (data.getDeleted() == null)
		{
			data.setDeleted(false);
		}
		data.setIsModifiable(!data.getDeleted());
		data.setMetaData(takeMetaData(session, data));
		data.setModificationStatusNeutral();
		stored.put(data.getId(), data);
		return ok(data);
	}

	/**
	 * The saved form's metadata (MetaDataContainer's JSON) not taken yet becomes the patient's
	 * clinical records, read as the program's metadata types read their values: an allergy (2:
	 * reaction, note, solved, severity, since, solved date), a diagnosis (4: code, code list, note,
	 * solved, severity, since, solved date; a code not in the code list is not taken), a blood
	 * pressure (9: diastolic, systolic, pulse, time, note). Those entries are marked taken
	 * (extracted, with the time), which the program reads when it shows the form again.
	 */
	private String takeMetaData(final XSession session, final XEformData data)
	{
		if (clinical == null || data.getIdPatient() == null || Records.isBlank(data.getMetaData()))
		{
			return data.getMetaData();
		}
		final JsonArray entries = JsonParser.parseString(data.getMetaData()).getAsJsonArray();
		final List<Object> records = new ArrayList<>();
		for (final JsonElement e : entries)
		{
			final JsonObject entry = e.getAsJsonObject();
			final JsonObject meta = entry.getAsJsonObject("metadata");
			final Object record = entry.get("extracted").getAsBoolean() ? null : record(meta.get("dataType").getAsInt(), values(meta.getAsJsonArray("datas")));
			if (record != null)
			{
				records.add(record);
				entry.addProperty("extracted", true);
				entry.addProperty("extractedDate", System.currentTimeMillis());
			}
		}
		if (!records.isEmpty())
		{
			clinical.fromEform(session, data, records);
		}
		return entries.toString();
	}

	private Object record(final int type, final Object[] v)
	{
		switch (type)
		{
			case 2:
				final XAllergy allergy = new XAllergy();
				allergy.setDataType(XAllergyType.ALLERGY);
				allergy.setReaction((String) at(v, 0));
				allergy.setNote((String) at(v, 1));
				allergy.setIsSolved(Boolean.TRUE.equals(at(v, 2)));
				allergy.setSeverity(XAllergySeverity.from(at(v, 3) == null ? 0 : ((Double) at(v, 3)).intValue()));
				allergy.setSinceDate(day(at(v, 4)));
				allergy.setSolvedDate(day(at(v, 5)));
				allergy.setIsFromEform(true);
				return allergy;
			case 4:
				final XCode code = clinical.code((String) at(v, 1), (String) at(v, 0));
				if (code == null)
				{
					return null;
				}
				final XDiagnostic diagnosis = new XDiagnostic();
				diagnosis.setDiagnosticCode(code);
				diagnosis.setNote((String) at(v, 2));
				diagnosis.setIsSolved(Boolean.TRUE.equals(at(v, 3)));
				final XDiagnosticStatus[] status = { XDiagnosticStatus.NA, XDiagnosticStatus.UNLIKELY, XDiagnosticStatus.POSSIBLE, XDiagnosticStatus.PROBABLE,
						XDiagnosticStatus.TEMPORARY, XDiagnosticStatus.CONFIRMED };
				final int severity = at(v, 4) == null ? 0 : ((Double) at(v, 4)).intValue();
				diagnosis.setStatus(severity >= 0 && severity < status.length ? status[severity] : XDiagnosticStatus.NA);
				diagnosis.setSinceDate(day(at(v, 5)));
				diagnosis.setSolvedDate(day(at(v, 6)));
				diagnosis.setIsProblem(false);
				diagnosis.setIsFromEform(true);
				return diagnosis;
			case 9:
				final XBloodPressure pressure = new XBloodPressure();
				pressure.setDiastolic(at(v, 0) == null ? null : ((Double) at(v, 0)).intValue());
				pressure.setSystolic(at(v, 1) == null ? null : ((Double) at(v, 1)).intValue());
				pressure.setPulse(at(v, 2) == null ? null : ((Double) at(v, 2)).intValue());
				pressure.setTimeVitalSign(at(v, 3) == null ? null : ((Double) at(v, 3)).longValue());
				pressure.setNote((String) at(v, 4));
				pressure.setIsFromEform(true);
				return pressure;
			default:
				return null;
		}
	}

	/** The values as MetaDataContainer writes them: text as it is, numbers and yes/no by their class name. */
	private static Object[] values(final JsonArray datas)
	{
		final Object[] values = new Object[datas.size()];
		for (int i = 0; i < values.length; i++)
		{
			final JsonObject d = datas.get(i).getAsJsonObject();
			final JsonElement v = d.get("value");
			final String c = d.get("class").getAsString();
			values[i] = v == null || v.isJsonNull() ? null
					: Double.class.getName().equals(c) ? (Object) v.getAsDouble() : Boolean.class.getName().equals(c) ? (Object) v.getAsBoolean() : v.getAsString();
		}
		return values;
	}

	private static Object at(final Object[] values, final int i)
	{
		return i < values.length ? values[i] : null;
	}

	/** A time in milliseconds as the day it falls on here (the types read dates so). */
	private static LocalDate day(final Object millis)
	{
		return millis == null ? null : LocalDate.fromTimeInMillisLOCAL(((Double) millis).longValue());
	}

	/** Marks every version of the data's anchor deleted (or not); deleted data is no longer modifiable. */
	private ReturnObject deleted(final XSession session, final Integer id, final boolean deleted)
	{
		final XEformData data = stored(session).get(id);
		if (data == null)
		{
			return error("No e-form data " + id);
		}
		for (final XEformData d : stored(session).values())
		{
			if (d.getIdAnchor().equals(data.getIdAnchor()))
			{
				d.setDeleted(deleted);
				d.setIsModifiable(!deleted);
				d.setModificationStatusNeutral();
			}
		}
		return ok(null);
	}

	/**
	 * The stored data that meets the criteria, newest first: by id, anchor, patient, form code and
	 * type, deleted (not deleted when unset), only the last version of each anchor unless
	 * allVersions, at most limit.
	 */
	private ArrayList<XEformData> find(final XSession session, final XEformDataCriteria criteria)
	{
		final XEformDataCriteria c = criteria == null ? new XEformDataCriteria() : criteria;
		final List<XEformData> found = new ArrayList<>();
		for (final XEformData d : selected(session, d -> !Boolean.TRUE.equals(d.getDeleted()) || c.deleted != null, c.allVersions))
		{
			if ((c.id == null || c.id.equals(d.getId()))
					&& (c.idAnchor == null || c.idAnchor.equals(d.getIdAnchor()))
					&& (c.idPatient == null || c.idPatient.equals(d.getIdPatient()))
					&& (c.eformCode == null || c.eformCode.equalsIgnoreCase(d.getForm().getCode()))
					&& (c.eformTypes == null || c.eformTypes.contains(d.getForm().getType()))
					&& (c.deleted == null || c.deleted.equals(d.getDeleted())))
			{
				found.add(d);
			}
		}
		final int count = c.limit == null || c.limit < 0 ? found.size() : Math.min(c.limit, found.size());
		return new ArrayList<>(found.subList(0, count));
	}

	/** The lists of filled forms: what the lists show (no values), newest first; deleted data left out. */
	private ArrayList<XBaseEformData> summaries(final XSession session, final Predicate<XEformData> which, final boolean withRevisions, final boolean fillPatient)
	{
		final ArrayList<XBaseEformData> list = new ArrayList<>();
		for (final XEformData d : selected(session, d -> !Boolean.TRUE.equals(d.getDeleted()) && which.test(d), withRevisions))
		{
			final XBaseEformData s = new XBaseEformData();
			s.setId(d.getId());
			s.setIdAnchor(d.getIdAnchor());
			s.setDatetime(d.getDatetime());
			s.setIdAuthor(d.getIdAuthor());
			s.setEform(d.getForm());
			s.setIdPatient(d.getIdPatient());
			s.setIdEncounter(d.getIdEncounter());
			s.setDeleted(d.getDeleted());
			s.setIsModifiable(d.getIsModifiable());
			s.setResumeValue(d.getResumeValue());
			s.setMetaData(d.getMetaData());
			s.setEncLabel(d.getEncLabel());
			s.setAttente(d.getAttente());
			s.setPatient(fillPatient ? patients.byId(session, d.getIdPatient()) : null);
			list.add(s);
		}
		return list;
	}

	/** The stored data that passes, newest first; without revisions only the last version (highest id) of each anchor. */
	private List<XEformData> selected(final XSession session, final Predicate<XEformData> which, final boolean withRevisions)
	{
		final Map<Integer, Integer> lastOfAnchor = new HashMap<>();
		for (final XEformData d : stored(session).values())
		{
			lastOfAnchor.merge(d.getIdAnchor(), d.getId(), Math::max);
		}
		final List<XEformData> list = new ArrayList<>();
		for (final XEformData d : stored(session).values())
		{
			if (which.test(d) && (withRevisions || d.getId().equals(lastOfAnchor.get(d.getIdAnchor()))))
			{
				list.add(d);
			}
		}
		list.sort(Comparator.comparing(XEformData::getDatetime).thenComparing(XEformData::getId).reversed());
		return list;
	}

	/** The catalogue forms whose id passes, without html, by name. */
	private ArrayList<XBaseEform> forms(final Predicate<Integer> which)
	{
		final ArrayList<XBaseEform> list = new ArrayList<>();
		for (final XEform f : forms.values())
		{
			if (which.test(f.getId()))
			{
				list.add(base(f));
			}
		}
		list.sort(Comparator.comparing(XBaseEform::getName));
		return list;
	}

	/** A form as the lists carry it: all but the html. */
	private static XBaseEform base(final XBaseEform f)
	{
		final XBaseEform b = new XBaseEform();
		b.setId(f.getId());
		b.setIdAnchor(f.getIdAnchor());
		b.setName(f.getName());
		b.setCode(f.getCode());
		b.setLanguage(f.getLanguage());
		b.setType(f.getType());
		return b;
	}

	private Set<Integer> active(final XSession session)
	{
		return active.computeIfAbsent(session.getClient().getClientCode(), c -> new HashSet<>());
	}

	private Set<Integer> favorites(final XSession session)
	{
		return favorites.computeIfAbsent(session.getUser().getId(), u -> new HashSet<>());
	}

	private Map<Integer, XEformData> stored(final XSession session)
	{
		return stored(session.getClient().getClientCode());
	}

	private Map<Integer, XEformData> stored(final String client)
	{
		return byClient.computeIfAbsent(client, c -> new LinkedHashMap<>());
	}

	/** A JSON array of numbers (nulls skipped) as a set; null or absent gives an empty set. */
	private static Set<Integer> ints(final JsonObject body, final String key)
	{
		final JsonElement e = body.get(key);
		final Set<Integer> values = new HashSet<>();
		if (e != null && e.isJsonArray())
		{
			for (final JsonElement v : (JsonArray) e)
			{
				if (!v.isJsonNull())
				{
					values.add(v.getAsInt());
				}
			}
		}
		return values;
	}


}
