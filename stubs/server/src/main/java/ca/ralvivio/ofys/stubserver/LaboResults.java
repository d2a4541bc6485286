/*
 * Stand-in for the clinic's records server (not part of this program): the lab results
 * (LaboResultsAccessor). Held in memory per client, seeded from the seed file's "laboResults":
 * each result is an HL7 v2 ORU message of a patient, assigned to one or more professionals, each
 * with where it stands with it (unseen, seen, to resolve, open with the file, signed by another).
 * The lab number, dates, requests and abnormal flag are read from the message. The counts and the
 * lists read what is stored; saving an assignment (the editor opening it, signing, flagging,
 * annotating) stores it and adds to the result's history. A result can be reassigned to another
 * patient; a test's previous values are its values in the patient's results (OBX by test code).
 * The web page's lab panel also sets and takes off statuses in bulk, lists results by ids or by
 * search, gets a result drawn as a PDF and keeps the tests followed for a patient.
 */
package ca.ralvivio.ofys.stubserver;

import static ca.ralvivio.ofys.stubserver.Records.plain;
import static ca.ralvivio.ofys.stubserver.Records.ok;
import static ca.ralvivio.ofys.stubserver.Records.error;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import ca.ralvivio.ofys.data.middle.dataobjects.CDsqDmeObjectList;
import ca.ralvivio.ofys.data.middle.dataobjects.XBasePatient;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.XPerson;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.PreviousLabResults;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.XBaseLaboResultsProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.XLabType;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.XLaboFile;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.XLaboFollow;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.XLaboResultsFlag;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.XLaboResultsProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.XLaboResultsProfessionnalQuery;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.XLaboResultsProfessionnalStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.XLaboResultsText;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.XNumberByLaboResultsProfessionnalQuery;
import ca.ralvivio.ofys.data.middle.dataobjects.medication.MedCalc;
import ca.ralvivio.ofys.util.EnumWithValueFactory;
import ca.ralvivio.ofys.util.LZMAClientSerialiser;
import ca.ralvivio.util1.ByteSerialiser;
import ca.ralvivio.util1.date.LocalDate;
import ca.ralvivio.util1.date.LocalDateRange;

final class LaboResults implements Part
{
	/** The seed file's "laboResults". */
	static final class Seed
	{
		List<SeedResult> results = new ArrayList<>();
	}

	/** One result: the patient, the professional who asked for it, the HL7 message's segments. */
	static final class SeedResult
	{
		int id;
		String client;
		int patient;
		Integer requestedBy;
		List<String> hl7 = new ArrayList<>();
		List<SeedAssignment> professionnals = new ArrayList<>();
	}

	/** A professional the result is assigned to; seen and signed are ISO date-times with offset. */
	static final class SeedAssignment
	{
		int professionnal;
		List<String> status = new ArrayList<>();
		String seen;
		String signed;
		String note;
	}

	/** One line of a result's history: when, by which professional, what (a message key or a note). */
	private static final class Event
	{
		final long at;
		final int professionnal;
		final String what;

		Event(final long at, final int professionnal, final String what)
		{
			this.at = at;
			this.professionnal = professionnal;
			this.what = what;
		}
	}

	/** HL7 result status (OBR-25) of a final report; the search's "final" box asks for order status 10. */
	private static final String FINAL = "F";
	private static final int ORDER_STATUS_FINAL = 10;
	/** The separator of the fields of a lab file's rows (recipients, values). */
	private static final String SEP = "\u0131";

	private final Patients patients;
	private final Professionals professionals;
	/** Per client code: the results (HL7 texts) by id, and the professionals' assignments by id. */
	private final Map<String, Map<Integer, XLaboResultsText>> texts = new ConcurrentHashMap<>();
	private final Map<String, Map<Integer, XLaboResultsProfessionnal>> assignments = new ConcurrentHashMap<>();
	/** Per result id: its history. */
	private final Map<Integer, List<Event>> history = new ConcurrentHashMap<>();
	private final AtomicInteger nextId = new AtomicInteger(1);
	private final AtomicInteger nextAssignmentId = new AtomicInteger(1);
	/** Per client code: the tests professionals follow for a patient (the web page's lab panel). */
	private final Map<String, List<XLaboFollow>> follows = new ConcurrentHashMap<>();

	LaboResults(final JsonObject seed, final Patients patients, final Professionals professionals)
	{
		this.patients = patients;
		this.professionals = professionals;
		final Seed s = seed == null ? new Seed() : new Gson().fromJson(seed, Seed.class);
		for (final SeedResult r : s.results)
		{
			final XLaboResultsText text = fromSeed(r);
			texts(r.client).put(text.id, text);
			nextId.set(Math.max(nextId.get(), r.id + 1));
			for (final SeedAssignment a : r.professionnals)
			{
				final XLaboResultsProfessionnal p = new XLaboResultsProfessionnal();
				p.id = nextAssignmentId.getAndIncrement();
				p.professionnal = professionnalRef(a.professionnal);
				p.laboResults = text;
				a.status.forEach(st -> p.status.add(XLaboResultsProfessionnalStatus.valueOf(st)));
				p.seenDatetime = a.seen == null ? null : OffsetDateTime.parse(a.seen).toInstant().toEpochMilli();
				p.signedDatetime = a.signed == null ? null : OffsetDateTime.parse(a.signed).toInstant().toEpochMilli();
				p.note = a.note;
				settle(p);
				assignments(r.client).put(p.id, p);
				if (p.seenDatetime != null)
				{
					events(text.id).add(new Event(p.seenDatetime, a.professionnal, "~VU~"));
				}
				if (p.signedDatetime != null)
				{
					events(text.id).add(new Event(p.signedDatetime, a.professionnal, "~SIGNE~"));
				}
				if (a.note != null && !a.note.isEmpty())
				{
					events(text.id).add(new Event(p.seenDatetime == null ? text.entryDatetime : p.seenDatetime, a.professionnal, a.note));
				}
			}
		}
	}

	/** One call of LaboResultsAccessor; null when the endpoint is unknown. */
	@Override
	public ReturnObject call(final String endpoint, final XSession session, final JsonObject body)
	{
		switch (endpoint)
		{
			case "LaboResultsAccessor/countLaboResultsProfessionnal":
				return ok(count(session, (XLaboResultsProfessionnalQuery) Records.object(body, "dataObject")));
			case "LaboResultsAccessor/findLaboResultsProfessionnal":
				return ok(find(session, (XLaboResultsProfessionnalQuery) Records.object(body, "dataObject")));
			case "LaboResultsAccessor/getYearsOfLaboResults":
				return ok(years(session, Records.integer(body, "patientId"), Records.integer(body, "professionnalId")));
			case "LaboResultsAccessor/getLaboResultsProfessionnal":
				return open(session, Records.integer(body, "id"), Records.bool(body, "showAllLabo"));
			case "LaboResultsAccessor/save":
				return save(session, Records.object(body, "dataObject"));
			case "LaboResultsAccessor/findLabFile":
				return ok(labFiles(session, Records.integer(body, "id")));
			case "LaboResultsAccessor/getHl7ByIdText":
				// The result's HL7 message as kept (serialised).
				final XLaboResultsText hl7Text = texts(session).get(Records.integer(body, "id"));
				return hl7Text == null ? error("No lab result " + Records.integer(body, "id")) : ok(hl7Text.hl7ValueCompressed);
			case "LaboResultsAccessor/findPartialLaboResultsText":
				return ok(versions(session, Records.string(body, "labNo"), Records.integer(body, "idPatient")));
			case "LaboResultsAccessor/getLaboResultsProfessionnalByIdText":
				// The result as the session's professional opens it (else as the first it is assigned to).
				final XLaboResultsText byText = texts(session).get(Records.integer(body, "id"));
				final XLaboResultsProfessionnal ofText = byText == null ? null : assignment(session, byText, null);
				return ofText == null ? error("No lab result " + Records.integer(body, "id")) : open(session, ofText.id, false);
			case "LaboResultsAccessor/laboListByIds":
				return ok(filesByIds(session, Records.ints(body, "ids"), Records.bool(body, "fillPatient")));
			case "LaboResultsAccessor/findLaboFile":
				return ok(filesOf(session, find(session, (XLaboResultsProfessionnalQuery) Records.object(body, "dataObject"))));
			case "LaboResultsAccessor/setLaboResultsProfessionnalEnumSetStatus":
				return statusChanged(session, Records.ints(body, "ids"), Records.integer(body, "status"), true);
			case "LaboResultsAccessor/delAllLaboProfStatus":
				return statusChanged(session, Records.ints(body, "ids"), Records.integer(body, "status"), false);
			case "LaboResultsAccessor/getDocPdf":
				return docPdf(session, Records.integer(body, "idPatient"), Records.integer(body, "year"), Records.string(body, "labNo"));
			case "LaboResultsAccessor/deleteLaboFollow":
				final int followsBefore = follows(session).size();
				follows(session).removeIf(f -> f.idPatient.equals(Records.integer(body, "patientId")) && f.idProfessionnal.equals(Records.integer(body, "professionnalId"))
						&& f.types.equals(Records.string(body, "types")));
				return follows(session).size() < followsBefore ? ok(null) : error("No such lab follow-up");
			case "LaboResultsAccessor/getPatientLastSpecificResults":
				return ok(previousValues(session, Records.integer(body, "id"), Records.string(body, "labTypeCode")));
			case "LaboResultsAccessor/computePatientCreatinineClearance":
				final Integer ofPatient = Records.integer(body, "id");
				return patients.byId(session, ofPatient) == null ? error("No patient " + ofPatient) : ok(creatinineClearance(session, ofPatient));
			case "LaboResultsAccessor/reassignLaboResultsToPatient":
				return reassign(session, Records.integer(body, "laboProfId"), Records.integer(body, "patientId"));
			default:
				return null;
		}
	}

	/**
	 * The counts of the results of a patient (or, without a patient, of those assigned to the
	 * professional), each category in its own field. With a professional, unseen, to resolve, open
	 * with the file and modified are the professional's own; without, those of all the
	 * professionals together. Nobody seen counts the results no professional has seen. The query's
	 * status, year and flags are not read: each tree node takes its own field of the same counts.
	 */
	private XNumberByLaboResultsProfessionnalQuery count(final XSession session, final XLaboResultsProfessionnalQuery q)
	{
		final XNumberByLaboResultsProfessionnalQuery n = new XNumberByLaboResultsProfessionnalQuery();
		final Integer professionnal = q.getIdProfessionnal();
		// Nobody seen covers all the patient's results, whoever they are assigned to.
		for (final XLaboResultsText t : select(session, q.getIdPatient(), q.getIdPatient() == null ? professionnal : null))
		{
			n.numberNoBodySee += statusOf(session, t, null).contains(XLaboResultsProfessionnalStatus.UNSEEN) ? 1 : 0;
			if (professionnal != null && assignment(session, t, professionnal) == null)
			{
				continue;
			}
			final Set<XLaboResultsProfessionnalStatus> status = statusOf(session, t, professionnal);
			n.numberUnseen += status.contains(XLaboResultsProfessionnalStatus.UNSEEN) ? 1 : 0;
			n.numberToResolve += status.contains(XLaboResultsProfessionnalStatus.TO_RESOLVE) ? 1 : 0;
			n.numberOpenWithFile += status.contains(XLaboResultsProfessionnalStatus.OPEN_WITH_FILE) ? 1 : 0;
			n.numberToModifiedUnseen += modified(session, t, professionnal) ? 1 : 0;
		}
		return n;
	}

	/**
	 * The rows of the results that meet the query, newest first: one per assignment of the
	 * professional, or without a professional one per result (with the status of all the
	 * professionals together, opening the session professional's assignment when it has one). A
	 * status set matches when the row holds any of them (UNSEEN: not seen); null criteria and
	 * date ranges without ends do not filter.
	 */
	private ArrayList<XBaseLaboResultsProfessionnal> find(final XSession session, final XLaboResultsProfessionnalQuery q)
	{
		final Integer professionnal = q.getIdProfessionnal();
		final Set<XLaboResultsProfessionnalStatus> wanted = q.getStatusSet();
		final String name = plain(q.getName());
		final Map<Integer, XPatient> people = new HashMap<>();
		final TimeZone zone = zone(session);
		final List<XLaboResultsText> found = new ArrayList<>();
		for (final XLaboResultsText t : select(session, q.getIdPatient(), professionnal))
		{
			final Set<XLaboResultsProfessionnalStatus> status = statusOf(session, t, professionnal);
			final XPatient patient = people.computeIfAbsent(t.patient.getId(), id -> patients.byId(session, id));
			final XLaboResultsProfessionnal own = assignment(session, t, professionnal);
			if ((wanted == null || wanted.isEmpty() || wanted.stream().anyMatch(status::contains))
					&& (!Boolean.TRUE.equals(q.getNoBodySee()) || statusOf(session, t, null).contains(XLaboResultsProfessionnalStatus.UNSEEN))
					&& (q.getModified() == null || q.getModified() == 0 || modified(session, t, professionnal))
					&& (q.getYear() == null || q.getYear().equals(year(t, zone)))
					&& (q.getIdDispensateur() == null || q.getIdDispensateur().equals(t.professionnal == null ? null : t.professionnal.getId()))
					&& (q.getResultFlag() == null || t.flag != null && t.flag.id >= q.getResultFlag().id)
					&& (!Boolean.TRUE.equals(q.getHasExtremeValues()) || t.flag == XLaboResultsFlag.VERY_ANORMAL)
					&& (q.getOrderStatus() == null || q.getOrderStatus() != ORDER_STATUS_FINAL || isFinal(t))
					&& inRange(q.getDateRangeService(), day(t.entryDatetime, zone))
					&& inRange(q.getDateRangeRequest(), day(requested(t), zone))
					&& inRange(q.getDateRangeSeen(), own == null ? null : day(own.seenDatetime, zone))
					&& inRange(q.getDateRangeSigned(), own == null ? null : day(own.signedDatetime, zone))
					&& (name.isEmpty() || plain(t.requestTypes).contains(name) || patient != null && plain(patient.getName()).contains(name)))
			{
				found.add(t);
			}
		}
		found.sort(Comparator.comparing((XLaboResultsText t) -> t.entryDatetime).thenComparing(t -> t.id).reversed());
		final ArrayList<XBaseLaboResultsProfessionnal> rows = new ArrayList<>();
		for (final XLaboResultsText t : found)
		{
			final XLaboResultsProfessionnal own = assignment(session, t, professionnal);
			final XPatient patient = people.get(t.patient.getId());
			final XBaseLaboResultsProfessionnal row = new XBaseLaboResultsProfessionnal();
			row.setId(own == null ? null : own.id);
			row.entryDatetime = t.entryDatetime;
			row.strWithoutPatient = date(t.entryDatetime, zone) + " : " + t.requestTypes;
			row.str = (patient == null ? "" : patient.getName() + " - ") + row.strWithoutPatient;
			row.patient = patient == null ? null : new XBasePatient(patient);
			row.flag = t.flag;
			row.status = EnumSet.noneOf(XLaboResultsProfessionnalStatus.class);
			row.status.addAll(statusOf(session, t, professionnal));
			row.idLabText = t.id;
			row.labNo = t.labNo;
			row.year = year(t, zone).shortValue();
			rows.add(row);
		}
		return rows;
	}

	/** The years of the patient's results (of those assigned to the professional, when one is given). */
	private ArrayList<Integer> years(final XSession session, final Integer idPatient, final Integer idProfessionnal)
	{
		final TreeSet<Integer> years = new TreeSet<>();
		if (idPatient != null)
		{
			for (final XLaboResultsText t : select(session, idPatient, idProfessionnal))
			{
				years.add(year(t, zone(session)));
			}
		}
		return new ArrayList<>(years);
	}

	/** The versions of a result (its lab number), newest first, as the editor's previous-results list shows them. */
	private ArrayList<XLaboResultsText> versions(final XSession session, final String labNo, final Integer idPatient)
	{
		final ArrayList<XLaboResultsText> found = new ArrayList<>();
		for (final XLaboResultsText t : texts(session).values())
		{
			if (labNo != null && labNo.equals(t.labNo) && (idPatient == null || idPatient.equals(t.patient.getId())))
			{
				found.add(text(session, t));
			}
		}
		found.sort(Comparator.comparing((XLaboResultsText t) -> t.entryDatetime).thenComparing(t -> t.id).reversed());
		return found;
	}

	/**
	 * The assignment as the editor opens it. When it is the session user's professional's, that
	 * professional has now seen the result.
	 */
	private ReturnObject open(final XSession session, final Integer id, final boolean allVersions)
	{
		final XLaboResultsProfessionnal p = id == null ? null : assignments(session).get(id);
		if (p == null)
		{
			return error("No lab result " + id);
		}
		synchronized (p)
		{
			if (p.professionnal.getId().equals(professionals.sessionProfessionnal(session)) && !p.status.contains(XLaboResultsProfessionnalStatus.SEEN))
			{
				p.status.add(XLaboResultsProfessionnalStatus.SEEN);
				p.seenDatetime = System.currentTimeMillis();
				events(p.laboResults.id).add(new Event(p.seenDatetime, p.professionnal.getId(), "~VU~"));
				settle(p);
			}
		}
		return ok(reply(session, p, allVersions));
	}

	/**
	 * Stores what the professional did with the result: its note, its to resolve and open with the
	 * file marks, seen and signed. Signing is seeing it; once signed, the result is signed by
	 * another for every other professional it is assigned to. The result itself is not changed.
	 */
	private ReturnObject save(final XSession session, final Object sent)
	{
		if (sent instanceof XLaboFollow)
		{
			return saveFollow(session, (XLaboFollow) sent);
		}
		if (!(sent instanceof XLaboResultsProfessionnal))
		{
			return error("Not a lab result: " + sent);
		}
		final XLaboResultsProfessionnal p = (XLaboResultsProfessionnal) sent;
		final XLaboResultsProfessionnal stored = p.id == null ? null : assignments(session).get(p.id);
		if (stored == null)
		{
			return error("No lab result " + p.id);
		}
		final long now = System.currentTimeMillis();
		final int professionnal = stored.professionnal.getId();
		final List<Event> events = events(stored.laboResults.id);
		synchronized (stored)
		{
			final EnumSet<XLaboResultsProfessionnalStatus> status = p.status == null ? EnumSet.noneOf(XLaboResultsProfessionnalStatus.class) : EnumSet.copyOf(p.status);
			if (p.signedDatetime != null || status.contains(XLaboResultsProfessionnalStatus.SEEN))
			{
				status.add(XLaboResultsProfessionnalStatus.SEEN);
			}
			status.remove(XLaboResultsProfessionnalStatus.SIGNED_BY_OTHER);
			if (stored.status.contains(XLaboResultsProfessionnalStatus.SIGNED_BY_OTHER))
			{
				status.add(XLaboResultsProfessionnalStatus.SIGNED_BY_OTHER);
			}
			if (status.contains(XLaboResultsProfessionnalStatus.SEEN) && !stored.status.contains(XLaboResultsProfessionnalStatus.SEEN))
			{
				stored.seenDatetime = p.seenDatetime == null ? now : p.seenDatetime;
				events.add(new Event(stored.seenDatetime, professionnal, "~VU~"));
			}
			if (status.contains(XLaboResultsProfessionnalStatus.TO_RESOLVE) && !stored.status.contains(XLaboResultsProfessionnalStatus.TO_RESOLVE))
			{
				events.add(new Event(now, professionnal, "~A_REGLER~"));
			}
			if (p.signedDatetime != null && stored.signedDatetime == null)
			{
				stored.signedDatetime = p.signedDatetime;
				events.add(new Event(p.signedDatetime, professionnal, "~SIGNE~"));
				for (final XLaboResultsProfessionnal other : assignments(session).values())
				{
					if (other != stored && other.laboResults == stored.laboResults)
					{
						other.status.add(XLaboResultsProfessionnalStatus.SIGNED_BY_OTHER);
					}
				}
			}
			if (p.note != null && !p.note.equals(stored.note))
			{
				// The note only grows (the editor keeps what was written); the history shows what was added.
				final String before = stored.note == null ? "" : stored.note;
				events.add(new Event(now, professionnal, (p.note.startsWith(before) ? p.note.substring(before.length()) : p.note).trim()));
				stored.note = p.note;
			}
			stored.status = status;
			settle(stored);
		}
		return ok(reply(session, stored, false));
	}

	/**
	 * The values of the test (OBX-3 code, or a "~~" type id of the e-forms: any of its codes in
	 * XLabType.mapTypeCodes) in the patient's results, newest first: the result's date, the value
	 * and its unit.
	 */
	private ArrayList<PreviousLabResults> previousValues(final XSession session, final Integer idPatient, final String code)
	{
		final Set<String> wanted = Records.isBlank(code) ? Set.of() : XLabType.mapTypeCodes.getOrDefault(code, Set.of(code));
		final List<XLaboResultsText> results = select(session, idPatient, null);
		results.sort(Comparator.comparing((XLaboResultsText t) -> t.entryDatetime).thenComparing(t -> t.id).reversed());
		final ArrayList<PreviousLabResults> values = new ArrayList<>();
		for (final XLaboResultsText t : idPatient == null || wanted.isEmpty() ? List.<XLaboResultsText>of() : results)
		{
			for (final String[] f : segments(hl7(t)))
			{
				if ("OBX".equals(f[0]) && wanted.contains(component(field(f, 3), 0)) && !field(f, 5).isEmpty())
				{
					values.add(new PreviousLabResults(date(t.entryDatetime, zone(session)), field(f, 5), component(field(f, 6), 0)));
				}
			}
		}
		return values;
	}

	/** The result (of this assignment) now belongs to the other patient; its history says so. */
	private ReturnObject reassign(final XSession session, final Integer id, final Integer idPatient)
	{
		final XLaboResultsProfessionnal p = id == null ? null : assignments(session).get(id);
		final XPatient to = patients.byId(session, idPatient);
		if (p == null || to == null || Boolean.TRUE.equals(to.isDeleted))
		{
			return error(p == null ? "No lab result " + id : "No patient " + idPatient);
		}
		final XPatient from = patients.byId(session, p.laboResults.patient.getId());
		if (to.id.equals(p.laboResults.patient.getId()))
		{
			return error("Ce résultat est déjà celui de " + to.getName());
		}
		movePatient(session, p.laboResults.patient.getId(), to.id, List.of(p.laboResults.id));
		final Integer by = professionals.sessionProfessionnal(session);
		events(p.laboResults.id).add(new Event(System.currentTimeMillis(), by == null ? p.professionnal.getId() : by,
				"Réassigné de " + (from == null ? "?" : from.getName()) + " à " + to.getName()));
		return ok(reply(session, p, false));
	}

	/** As stored: UNSEEN exactly as long as the professional has not seen it; unchanged (neutral). */
	private static void settle(final XLaboResultsProfessionnal p)
	{
		if (p.status.contains(XLaboResultsProfessionnalStatus.SEEN))
		{
			p.status.remove(XLaboResultsProfessionnalStatus.UNSEEN);
		}
		else
		{
			p.status.add(XLaboResultsProfessionnalStatus.UNSEEN);
		}
		p.setNeutral();
	}

	/**
	 * A copy of the stored assignment as the editor reads it: the result with its patient and HL7,
	 * the professional, the history, the version the professional saw before (when a newer one
	 * came) and, when asked, all the versions.
	 */
	private XLaboResultsProfessionnal reply(final XSession session, final XLaboResultsProfessionnal p, final boolean allVersions)
	{
		final XLaboResultsProfessionnal copy;
		synchronized (p)
		{
			copy = p.clone();
		}
		copy.laboResults = text(session, p.laboResults);
		copy.professionnal = professionnal(session, p.professionnal.getId());
		copy.notesHistory = notesHistory(session, p.laboResults.id);
		copy.year = year(p.laboResults, zone(session)).shortValue();
		final XLaboResultsText previous = previousSeen(session, p.laboResults, p.professionnal.getId());
		copy.previousLaboResultsSeen = previous == null ? null : text(session, previous);
		copy.prevLaboResultsVersions = allVersions ? versions(session, p.laboResults.labNo, p.laboResults.patient.getId()) : null;
		copy.setNeutral();
		return copy;
	}

	/** A copy of the result with its patient and requesting professional as they stand. */
	private XLaboResultsText text(final XSession session, final XLaboResultsText t)
	{
		final XLaboResultsText copy = t.clone();
		final XPatient patient = patients.byId(session, t.patient.getId());
		copy.patient = patient == null ? null : new XBasePatient(patient);
		copy.professionnal = t.professionnal == null ? null : professionnal(session, t.professionnal.getId());
		return copy;
	}

	/** The history, oldest first, one line per event: "<bp>date time, professional</bp><p>what</p>". */
	private String notesHistory(final XSession session, final int textId)
	{
		final DateTimeFormatter format = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm").withZone(zone(session).toZoneId());
		final List<Event> events = new ArrayList<>(events(textId));
		events.sort(Comparator.comparing(e -> e.at));
		final StringBuilder b = new StringBuilder();
		for (final Event e : events)
		{
			final XBaseProfessionnal who = professionnal(session, e.professionnal);
			b.append("<bp>").append(format.format(Instant.ofEpochMilli(e.at))).append(", ").append(who == null ? "" : who.getName()).append("</bp>");
			b.append("<p>").append(e.what).append("</p>");
		}
		return b.toString();
	}

	/** The client's results of the patient, or without a patient those assigned to the professional (all when neither). */
	private List<XLaboResultsText> select(final XSession session, final Integer idPatient, final Integer idProfessionnal)
	{
		final List<XLaboResultsText> found = new ArrayList<>();
		for (final XLaboResultsText t : texts(session).values())
		{
			if (idPatient != null ? idPatient.equals(t.patient.getId()) : idProfessionnal == null || assignment(session, t, idProfessionnal) != null)
			{
				found.add(t);
			}
		}
		if (idPatient != null && idProfessionnal != null)
		{
			found.removeIf(t -> assignment(session, t, idProfessionnal) == null);
		}
		return found;
	}

	/** The patient's results as the web page's lab panel lists them, newest first. */
	private CDsqDmeObjectList labFiles(final XSession session, final int idPatient)
	{
		final CDsqDmeObjectList list = new CDsqDmeObjectList.Builder().setMethod(CDsqDmeObjectList.METHODS.listLaboFile).setIdPatient(idPatient).build();
		final TimeZone zone = zone(session);
		final Integer professionnal = professionals.sessionProfessionnal(session);
		for (final XLaboResultsText t : select(session, idPatient, null))
		{
			list.lstLaboFile.add(file(session, t, zone, professionnal));
		}
		list.lstLaboFile.sort(Comparator.comparing((XLaboFile f) -> f.entryDate == null ? "" : f.entryDate).reversed());
		// The tests followed for the patient: id, professional, patient, test type and its code, LOINC and its code.
		final String[] followed = follows(session).stream().filter(f -> f.idPatient.equals(idPatient)).map(f -> String.join(SEP, String.valueOf(f.id), String.valueOf(f.idProfessionnal),
				String.valueOf(f.idPatient), "0", followedCode(f, 0), "0", followedCode(f, 1))).toArray(String[]::new);
		list.lstLaboFollowBA = followed.length == 0 ? null : LZMAClientSerialiser.serialize(followed, false);
		return list;
	}

	/** One result as a row of the web page's lab lists: its tests, flag, dates, recipients and values. */
	private XLaboFile file(final XSession session, final XLaboResultsText t, final TimeZone zone, final Integer professionnal)
	{
		final XLaboFile f = new XLaboFile();
		f.idFile = t.id;
		f.idText = t.id;
		f.idPat = t.patient.getId();
		final XLaboResultsProfessionnal mine = professionnal == null ? null : assignment(session, t, professionnal);
		f.idLaboProf = mine == null ? null : mine.id;
		f.req = t.requestTypes;
		f.str = t.requestTypes;
		f.flag = t.flag.id;
		f.date = date(requested(t), zone);
		f.entryDate = date(t.entryDatetime, zone);
		f.labNo = t.labNo;
		f.orderStatus = isFinal(t) ? 1 : 0;
		// What the dashboard's list shows of each: its recipients and its values, as rows of fields joined by "\u0131".
		final List<String> profs = new ArrayList<>();
		for (final XLaboResultsProfessionnal p : assignments(session).values())
		{
			if (p.laboResults == t)
			{
				profs.add(String.join(SEP, String.valueOf(p.id), String.valueOf(p.professionnal.getId()), String.valueOf(EnumWithValueFactory.to(p.status)),
						p.seenDatetime == null ? "" : String.valueOf(p.seenDatetime), p.signedDatetime == null ? "" : String.valueOf(p.signedDatetime), String.valueOf(t.id), p.note == null ? "" : p.note));
			}
		}
		f.profs = profs.toArray(new String[0]);
		final List<String> ns = new ArrayList<>();
		final List<String> abns = new ArrayList<>();
		final List<String> veryAbns = new ArrayList<>();
		for (final String[] o : segments(hl7(t)))
		{
			if ("OBX".equals(o[0]))
			{
				// LOINC (none kept), code, name, unit, value, lower and upper bounds (OBX-7: "a-b", "<b", ">a"), date, id, unique, flag.
				final String range = field(o, 7);
				final String lower = range.startsWith("<") ? "" : range.startsWith(">") ? range.substring(1) : range.contains("-") ? range.substring(0, range.indexOf('-')) : "";
				final String upper = range.startsWith("<") ? range.substring(1) : range.startsWith(">") ? "" : range.contains("-") ? range.substring(range.indexOf('-') + 1) : "";
				final XLaboResultsFlag flag = flag(field(o, 8));
				final String row = String.join(SEP, "0", component(field(o, 3), 0), component(field(o, 3), 1), component(field(o, 6), 0), field(o, 5), lower, upper,
						t.entryDatetime == null ? "-1" : String.valueOf(t.entryDatetime), field(o, 1).isEmpty() ? "0" : field(o, 1), "1", String.valueOf(flag.id));
				(flag == XLaboResultsFlag.NORMAL ? ns : flag == XLaboResultsFlag.VERY_ANORMAL ? veryAbns : abns).add(row);
			}
		}
		f.ns = ns.isEmpty() ? null : ns.toArray(new String[0]);
		f.abns = abns.isEmpty() ? null : abns.toArray(new String[0]);
		f.veryAbns = veryAbns.isEmpty() ? null : veryAbns.toArray(new String[0]);
		return f;
	}

	/** The ids of the results assigned to the professional that are in this status (the dashboard's counts). */
	Integer[] idsInStatus(final XSession session, final Integer idProfessionnal, final XLaboResultsProfessionnalStatus wanted)
	{
		return select(session, null, idProfessionnal).stream().filter(t -> statusOf(session, t, idProfessionnal).contains(wanted)).map(t -> t.id).toArray(Integer[]::new);
	}

	/**
	 * Where the professional stands with the result (empty when it is not assigned to it), or
	 * without a professional all of them together: UNSEEN as long as nobody has seen it.
	 */
	private Set<XLaboResultsProfessionnalStatus> statusOf(final XSession session, final XLaboResultsText t, final Integer idProfessionnal)
	{
		final EnumSet<XLaboResultsProfessionnalStatus> status = EnumSet.noneOf(XLaboResultsProfessionnalStatus.class);
		if (idProfessionnal != null)
		{
			final XLaboResultsProfessionnal p = assignment(session, t, idProfessionnal);
			if (p != null)
			{
				status.addAll(p.status);
			}
			return status;
		}
		for (final XLaboResultsProfessionnal p : assignments(session).values())
		{
			if (p.laboResults == t)
			{
				status.addAll(p.status);
			}
		}
		if (status.contains(XLaboResultsProfessionnalStatus.SEEN))
		{
			status.remove(XLaboResultsProfessionnalStatus.UNSEEN);
		}
		else
		{
			status.add(XLaboResultsProfessionnalStatus.UNSEEN);
		}
		return status;
	}

	/** Unseen by the professional (by nobody, without one) although an earlier version of it was seen. */
	private boolean modified(final XSession session, final XLaboResultsText t, final Integer idProfessionnal)
	{
		return statusOf(session, t, idProfessionnal).contains(XLaboResultsProfessionnalStatus.UNSEEN) && previousSeen(session, t, idProfessionnal) != null;
	}

	/** The latest earlier version of the result (same lab number, same patient) the professional (anyone, without one) has seen; null when none. */
	private XLaboResultsText previousSeen(final XSession session, final XLaboResultsText t, final Integer idProfessionnal)
	{
		XLaboResultsText previous = null;
		for (final XLaboResultsProfessionnal p : assignments(session).values())
		{
			final XLaboResultsText v = p.laboResults;
			if (v != t && v.labNo != null && v.labNo.equals(t.labNo) && v.patient.getId().equals(t.patient.getId()) && v.entryDatetime < t.entryDatetime
					&& (idProfessionnal == null || idProfessionnal.equals(p.professionnal.getId())) && p.status.contains(XLaboResultsProfessionnalStatus.SEEN)
					&& (previous == null || v.entryDatetime > previous.entryDatetime))
			{
				previous = v;
			}
		}
		return previous;
	}

	/**
	 * The professional's assignment of the result; without a professional, that of the session
	 * user's professional when it has one, else the first one.
	 */
	private XLaboResultsProfessionnal assignment(final XSession session, final XLaboResultsText t, final Integer idProfessionnal)
	{
		final Integer wanted = idProfessionnal != null ? idProfessionnal : professionals.sessionProfessionnal(session);
		XLaboResultsProfessionnal first = null;
		for (final XLaboResultsProfessionnal p : assignments(session).values())
		{
			if (p.laboResults == t)
			{
				if (p.professionnal.getId().equals(wanted))
				{
					return p;
				}
				if (first == null || p.id < first.id)
				{
					first = p;
				}
			}
		}
		return idProfessionnal == null ? first : null;
	}

	/** The professional's light form, as the professionals answer it; null when unknown. */
	private XBaseProfessionnal professionnal(final XSession session, final Integer id)
	{
		final JsonObject q = new JsonObject();
		q.addProperty("id", id);
		q.addProperty("xbase", true);
		final ReturnObject answer = professionals.call("ProfessionnalAccessor/getProfessionnal", session, q);
		return answer != null && answer.getObj() instanceof XBaseProfessionnal ? (XBaseProfessionnal) answer.getObj() : null;
	}

	/**
	 * The result as the message tells it: lab number (OBR-3), the time of the specimen (OBR-7),
	 * the tests asked (OBR-4) and the worst abnormal flag of its values (OBX-8). The message is
	 * kept as the client reads it: a serialised string.
	 */
	private XLaboResultsText fromSeed(final SeedResult s)
	{
		final String hl7 = String.join("\r", s.hl7);
		final XLaboResultsText t = new XLaboResultsText();
		t.id = s.id;
		t.patient = new XBasePatient();
		t.patient.setId(s.patient);
		t.professionnal = s.requestedBy == null ? null : professionnalRef(s.requestedBy);
		final List<String> requests = new ArrayList<>();
		t.flag = XLaboResultsFlag.NORMAL;
		for (final String[] f : segments(hl7))
		{
			if ("OBR".equals(f[0]))
			{
				if (t.labNo == null)
				{
					t.labNo = component(field(f, 3), 0);
					t.entryDatetime = time(field(f, 7));
				}
				requests.add(component(field(f, 4), 1).isEmpty() ? component(field(f, 4), 0) : component(field(f, 4), 1));
			}
			else if ("OBX".equals(f[0]))
			{
				final XLaboResultsFlag flag = flag(field(f, 8));
				if (flag.id > t.flag.id)
				{
					t.flag = flag;
				}
			}
		}
		t.requestTypes = String.join(", ", requests);
		t.hl7ValueCompressed = ByteSerialiser.serialize(hl7);
		return t;
	}

	/** HL7 abnormal flags: none or N normal; HH, LL, AA and the out-of-range marks very abnormal; any other abnormal. */
	private static XLaboResultsFlag flag(final String flag)
	{
		if (flag.isEmpty() || "N".equals(flag))
		{
			return XLaboResultsFlag.NORMAL;
		}
		return flag.matches("HH|LL|AA|>|<") ? XLaboResultsFlag.VERY_ANORMAL : XLaboResultsFlag.ANORMAL;
	}

	/** Every order of the message is final (OBR-25). */
	private static boolean isFinal(final XLaboResultsText t)
	{
		boolean any = false;
		for (final String[] f : segments(hl7(t)))
		{
			if ("OBR".equals(f[0]))
			{
				any = true;
				if (!FINAL.equals(field(f, 25)))
				{
					return false;
				}
			}
		}
		return any;
	}

	/** When the first order was asked for (OBR-6), else the specimen time. */
	private static Long requested(final XLaboResultsText t)
	{
		for (final String[] f : segments(hl7(t)))
		{
			if ("OBR".equals(f[0]))
			{
				return field(f, 6).isEmpty() ? t.entryDatetime : time(field(f, 6));
			}
		}
		return t.entryDatetime;
	}

	/** The HL7 messages of the patient's stored results (the advanced search reads them). */
	List<String> messagesOf(final XSession session, final Integer patient)
	{
		final List<String> messages = new ArrayList<>();
		for (final XLaboResultsText t : texts(session).values())
		{
			if (patient != null && patient.equals(t.patient.getId()))
			{
				messages.add(hl7(t));
			}
		}
		return messages;
	}

	private static String hl7(final XLaboResultsText t)
	{
		return (String) ByteSerialiser.deserialize(t.hl7ValueCompressed);
	}

	/** The segments, each split into its fields numbered as in HL7 (f[0] the name, MSH's own separator not counted). */
	private static List<String[]> segments(final String hl7)
	{
		final List<String[]> segments = new ArrayList<>();
		for (final String line : hl7.split("[\r\n]+"))
		{
			if (line.length() >= 3)
			{
				segments.add(line.split("\\|", -1));
			}
		}
		return segments;
	}

	private static String field(final String[] f, final int index)
	{
		return index < f.length ? f[index] : "";
	}

	private static String component(final String value, final int index)
	{
		final String[] parts = value.split("\\^", -1);
		return index < parts.length ? parts[index] : "";
	}

	/** An HL7 time, YYYYMMDDHHMM[SS][+/-ZZZZ] (UTC without an offset), as milliseconds. */
	private static Long time(final String ts)
	{
		final String value = component(ts, 0);
		if (value.length() < 8)
		{
			return null;
		}
		final int sign = Math.max(value.indexOf('+'), value.indexOf('-'));
		final String digits = sign < 0 ? value : value.substring(0, sign);
		final ZoneOffset offset = sign < 0 ? ZoneOffset.UTC : ZoneOffset.of(value.substring(sign, sign + 3) + ":" + value.substring(sign + 3, sign + 5));
		final String full = (digits + "000000").substring(0, 14);
		return LocalDateTime.parse(full, DateTimeFormatter.ofPattern("yyyyMMddHHmmss")).toInstant(offset).toEpochMilli();
	}

	private static Integer year(final XLaboResultsText t, final TimeZone zone)
	{
		return Instant.ofEpochMilli(t.entryDatetime).atZone(zone.toZoneId()).getYear();
	}

	private static String date(final Long millis, final TimeZone zone)
	{
		return Instant.ofEpochMilli(millis).atZone(zone.toZoneId()).toLocalDate().toString();
	}

	private static LocalDate day(final Long millis, final TimeZone zone)
	{
		return millis == null ? null : LocalDate.fromDayFrom1970((int) Instant.ofEpochMilli(millis).atZone(zone.toZoneId()).toLocalDate().toEpochDay());
	}

	private static boolean inRange(final LocalDateRange range, final LocalDate date)
	{
		if (range == null || range.notation == null || range.start == null && range.end == null)
		{
			return true;
		}
		return date != null && range.contains(date);
	}

	private static TimeZone zone(final XSession session)
	{
		final TimeZone zone = session.getClientPreferences() == null ? null : session.getClientPreferences().timeZone;
		return zone == null ? TimeZone.getTimeZone(ZoneId.systemDefault()) : zone;
	}

	/** A professional known only by its id, as stored; replies carry the professional as it stands. */
	private static XBaseProfessionnal professionnalRef(final int id)
	{
		final XBaseProfessionnal p = new XBaseProfessionnal();
		p.setId(id);
		return p;
	}

	/** The results asked for by id (the dashboard's counts give them), newest first; with the patient's name when asked. */
	private ArrayList<XLaboFile> filesByIds(final XSession session, final List<Integer> ids, final boolean fillPatient)
	{
		final TimeZone zone = zone(session);
		final ArrayList<XLaboFile> files = new ArrayList<>();
		for (final Integer id : ids)
		{
			final XLaboResultsText t = texts(session).get(id);
			if (t != null)
			{
				final XLaboFile f = file(session, t, zone, professionals.sessionProfessionnal(session));
				if (fillPatient)
				{
					f.setPatient(patients.byId(session, f.idPat));
					f.strWithPat = f.patient == null ? f.str : f.patient.getName() + " - " + f.str;
				}
				files.add(f);
			}
		}
		files.sort(Comparator.comparing((XLaboFile f) -> f.entryDate == null ? "" : f.entryDate).reversed());
		return files;
	}

	/** The search's rows as the web page's lab lists show them, in the search's order. */
	private ArrayList<XLaboFile> filesOf(final XSession session, final List<XBaseLaboResultsProfessionnal> rows)
	{
		final ArrayList<XLaboFile> files = new ArrayList<>();
		for (final XBaseLaboResultsProfessionnal row : rows)
		{
			final XLaboFile f = file(session, texts(session).get(row.idLabText), zone(session), professionals.sessionProfessionnal(session));
			f.setPatient(patients.byId(session, f.idPat));
			f.strWithPat = row.str;
			files.add(f);
		}
		return files;
	}

	/**
	 * Where the professionals stand with the results (their assignments, by id): set to the
	 * statuses of the value (a sum of status values) or, unless set, those statuses taken off.
	 * Seen stays with a result once seen; taking everything off leaves it unseen.
	 */
	private ReturnObject statusChanged(final XSession session, final List<Integer> ids, final Integer value, final boolean set)
	{
		final EnumSet<XLaboResultsProfessionnalStatus> given = value == null ? null : EnumWithValueFactory.fromSet(XLaboResultsProfessionnalStatus.class, value);
		if (given == null || ids.isEmpty() || ids.stream().anyMatch(id -> !assignments(session).containsKey(id)))
		{
			return error("No lab results " + ids + " or no status " + value);
		}
		for (final Integer id : ids)
		{
			final XLaboResultsProfessionnal p = assignments(session).get(id);
			synchronized (p)
			{
				final boolean seen = p.status.contains(XLaboResultsProfessionnalStatus.SEEN);
				final boolean signedByOther = p.status.contains(XLaboResultsProfessionnalStatus.SIGNED_BY_OTHER);
				if (set)
				{
					p.status = EnumSet.copyOf(given);
				}
				else
				{
					p.status.removeAll(given);
				}
				if (seen)
				{
					p.status.add(XLaboResultsProfessionnalStatus.SEEN);
				}
				else if (p.status.contains(XLaboResultsProfessionnalStatus.SEEN))
				{
					p.seenDatetime = System.currentTimeMillis();
					events(p.laboResults.id).add(new Event(p.seenDatetime, p.professionnal.getId(), "~VU~"));
				}
				if (signedByOther)
				{
					p.status.add(XLaboResultsProfessionnalStatus.SIGNED_BY_OTHER);
				}
				settle(p);
			}
		}
		return ok(new ArrayList<>(ids.stream().map(id -> reply(session, assignments(session).get(id), false)).toList()));
	}

	/** The patient's result of that lab number and year (its latest version) drawn as a one-page PDF: its tests and values. */
	private ReturnObject docPdf(final XSession session, final Integer idPatient, final Integer year, final String labNo)
	{
		final XLaboResultsText t = versions(session, labNo, idPatient).stream().filter(v -> idPatient != null && year != null && year.equals(year(v, zone(session)))).findFirst().orElse(null);
		if (t == null)
		{
			return error("No lab result " + labNo + " of " + year + " for the patient " + idPatient);
		}
		final List<String> lines = new ArrayList<>();
		lines.add((t.patient == null ? "" : t.patient.getName() + " - ") + "No " + t.labNo + " - " + date(t.entryDatetime, zone(session)));
		lines.add(t.requestTypes);
		for (final String[] o : segments(hl7(t)))
		{
			if ("OBX".equals(o[0]))
			{
				lines.add(component(field(o, 3), 1) + " : " + field(o, 5) + " " + component(field(o, 6), 0) + (field(o, 7).isEmpty() ? "" : " (" + field(o, 7) + ")") + " " + field(o, 8));
			}
		}
		return ok(Scans.pdf(lines));
	}

	/** A test followed for the patient by the professional (type code and LOINC as "code,loinc"), once. */
	private ReturnObject saveFollow(final XSession session, final XLaboFollow x)
	{
		if (x.idPatient == null || patients.byId(session, x.idPatient) == null || x.idProfessionnal == null || Records.isBlank(x.types))
		{
			return error("A lab follow-up needs a patient, a professional and a test");
		}
		synchronized (follows)
		{
			if (follows(session).stream().noneMatch(f -> f.idPatient.equals(x.idPatient) && f.idProfessionnal.equals(x.idProfessionnal) && f.types.equals(x.types)))
			{
				x.id = nextAssignmentId.getAndIncrement();
				x.setNeutral();
				follows(session).add(x);
			}
		}
		return ok(x);
	}

	/** The test type's code (0) or LOINC (1) of a follow-up; "" when absent. */
	private static String followedCode(final XLaboFollow f, final int part)
	{
		final String[] codes = f.types.split(",", -1);
		return part < codes.length && !"null".equals(codes[part]) ? codes[part] : "";
	}

	private List<XLaboFollow> follows(final XSession session)
	{
		return follows.computeIfAbsent(session.getClient().getClientCode(), c -> new CopyOnWriteArrayList<>());
	}

	/** A merge or its undoing: the patient's results (only those ids, when given) go to another patient; answers the ids moved. */
	List<Integer> movePatient(final XSession session, final int from, final int to, final List<Integer> only)
	{
		final List<Integer> moved = new ArrayList<>();
		for (final XLaboResultsText t : texts(session).values())
		{
			if (t.patient.getId() == from && (only == null || only.contains(t.id)))
			{
				t.patient.setId(to);
				moved.add(t.id);
			}
		}
		return moved;
	}

	private List<Event> events(final int textId)
	{
		return history.computeIfAbsent(textId, id -> new CopyOnWriteArrayList<>());
	}

	private Map<Integer, XLaboResultsText> texts(final XSession session)
	{
		return texts(session.getClient().getClientCode());
	}

	private Map<Integer, XLaboResultsText> texts(final String client)
	{
		return texts.computeIfAbsent(client, c -> new ConcurrentHashMap<>());
	}

	private Map<Integer, XLaboResultsProfessionnal> assignments(final XSession session)
	{
		return assignments(session.getClient().getClientCode());
	}

	private Map<Integer, XLaboResultsProfessionnal> assignments(final String client)
	{
		return assignments.computeIfAbsent(client, c -> new ConcurrentHashMap<>());
	}

	/**
	 * The patient's last creatinine (a test of the codes of "~~ZCREA" in XLabType.mapTypeCodes,
	 * umol/L) and the clearance the program computes from it (MedCalc.MDRD, as the e-forms'
	 * completion does: age at the result's day, sex, race), with that day (days from 1970) and
	 * age; null without a creatinine, a birth date or a known sex. The patient's flags and the
	 * e-forms' completion read it.
	 */
	HashMap<String, Integer> creatinineClearance(final XSession session, final Integer idPatient)
	{
		final XPatient p = patients.byId(session, idPatient);
		final XPerson.Gender sex = p == null ? null : XPerson.Gender.from(p.getGender());
		if (p == null || p.getBirthDate() == null || sex == null || sex == XPerson.Gender.INCONNU)
		{
			return null;
		}
		final List<XLaboResultsText> results = select(session, idPatient, null);
		results.sort(Comparator.comparing((XLaboResultsText t) -> t.entryDatetime).thenComparing(t -> t.id).reversed());
		for (final XLaboResultsText t : results)
		{
			for (final String[] f : segments(hl7(t)))
			{
				if ("OBX".equals(f[0]) && XLabType.mapTypeCodes.get("~~ZCREA").contains(component(field(f, 3), 0)) && field(f, 5).matches("\\d+(\\.\\d+)?"))
				{
					final int creatinine = (int) Double.parseDouble(field(f, 5));
					final java.time.LocalDate day = Instant.ofEpochMilli(t.entryDatetime).atZone(Records.zone(session)).toLocalDate();
					final int age = java.time.Period.between(java.time.LocalDate.ofEpochDay(p.getBirthDate().dayFrom1970), day).getYears();
					final HashMap<String, Integer> c = new HashMap<>();
					c.put("creatinine", creatinine);
					c.put("clearance", MedCalc.MDRD(sex == XPerson.Gender.FEMININ ? 1 : 0, age, p.getRace() != null && p.getRace() == 2, creatinine).intValue());
					c.put("day", (int) day.toEpochDay());
					c.put("age", age);
					return c;
				}
			}
		}
		return null;
	}
}
