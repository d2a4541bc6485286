/*
 * Stand-in for the clinic's fax service as the records server relays it (not part of this
 * program): the faxes sent and received (FaxAccessor). No fax line is had here: the faxes are those
 * seeded from the seed file's "faxes" (each one's pages drawn here as a PDF from the lines the seed
 * gives), held in memory per client; the web page's fax panel saves them. The lists, the search, the
 * counts by status and the documents read what is stored.
 */
package ca.ralvivio.ofys.stubserver;

import static ca.ralvivio.ofys.stubserver.Records.error;
import static ca.ralvivio.ofys.stubserver.Records.ok;

import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.communication.XFaxSend;
import ca.ralvivio.ofys.data.middle.dataobjects.communication.XFaxSendContainer;
import ca.ralvivio.ofys.data.middle.dataobjects.communication.XFaxSendNumberContainer;
import ca.ralvivio.ofys.data.middle.dataobjects.communication.XFaxStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.util1.date.LocalDate;
import ca.ralvivio.util1.date.LocalDateRange;

final class Faxes implements Part
{
	/** The seed file's "faxes". */
	static final class Seed
	{
		List<SeedFax> faxes = new ArrayList<>();
	}

	/** A fax: the fax service's id, the user who sent it, its number, when (ISO date-time with offset), its pages' lines. */
	static final class SeedFax
	{
		int id;
		String client;
		long faxId;
		Integer patient;
		int user;
		String destination;
		String fileName;
		String status;
		String stamp;
		String subject;
		List<String> lines = new ArrayList<>();
	}

	private final Patients patients;
	/** Per client code: the faxes by id (their documents kept apart, as Base64 text). */
	private final Map<String, Map<Integer, XFaxSend>> byClient = new ConcurrentHashMap<>();
	private final Map<Integer, String> documents = new ConcurrentHashMap<>();

	Faxes(final JsonObject seed, final Patients patients)
	{
		this.patients = patients;
		final Seed s = seed == null ? new Seed() : new Gson().fromJson(seed, Seed.class);
		for (final SeedFax f : s.faxes)
		{
			final XFaxSend x = new XFaxSend();
			x.setId(f.id);
			x.setFaxId(f.faxId);
			x.setIdPatient(f.patient);
			x.setIdUser(f.user);
			x.setDestination(f.destination);
			x.setFileName(f.fileName);
			x.setStatus(XFaxStatus.valueOf(f.status));
			x.setStatusString(f.status);
			x.setStamp(Date.from(OffsetDateTime.parse(f.stamp).toInstant()));
			x.setWithCoverPage(f.subject != null);
			x.setCoverPageSubject(f.subject);
			x.setNeutral();
			documents.put(f.id, Base64.getEncoder().encodeToString(Scans.pdf(f.lines)));
			byClient.computeIfAbsent(f.client, c -> new ConcurrentHashMap<>()).put(f.id, x);
		}
	}

	@Override
	public ReturnObject call(final String endpoint, final XSession session, final JsonObject body)
	{
		switch (endpoint)
		{
			case "FaxAccessor/findFaxByPatient":
				final Integer patient = Records.integer(body, "id");
				return ok(list(session, x -> patient != null && patient.equals(x.getIdPatient()), true));
			case "FaxAccessor/byIds":
				final List<Integer> ids = Records.ints(body, "ids");
				return ok(list(session, x -> ids.contains(x.getId()), body.has("fillPatient") && !body.get("fillPatient").isJsonNull() && body.get("fillPatient").getAsBoolean()));
			case "FaxAccessor/findFax":
				return ok(find(session, (XFaxSendContainer) Records.object(body, "dataObject")));
			case "FaxAccessor/getNumber":
				return ok(count(session, (XFaxSendNumberContainer) Records.object(body, "dataObject")));
			case "FaxAccessor/getFaxDocumentById":
				final XFaxSend byId = stored(session).get(Records.integer(body, "id"));
				return byId == null ? error("No fax " + Records.integer(body, "id")) : ok(documents.get(byId.getId()));
			case "FaxAccessor/getFaxDocumentByFaxId":
				final String faxId = Records.string(body, "id");
				final XFaxSend byFaxId = stored(session).values().stream().filter(x -> String.valueOf(x.getFaxId()).equals(faxId)).findFirst().orElse(null);
				return byFaxId == null ? error("No fax " + faxId) : ok(documents.get(byFaxId.getId()));
			case "FaxAccessor/save":
				return save(session, (XFaxSend) Records.object(body, "dataObject"));
			default:
				return null;
		}
	}

	/**
	 * The fax as the web page's fax panel saves it: a known one is replaced (its document kept when
	 * none is sent), a new one gets the next id, the session's user, now as its time and, no fax
	 * line being had, waits. The document goes apart; the lists read what is stored.
	 */
	private synchronized ReturnObject save(final XSession session, final XFaxSend fax)
	{
		final Map<Integer, XFaxSend> stored = stored(session);
		final XFaxSend before = fax.getId() == null ? null : stored.get(fax.getId());
		if (fax.getId() != null && before == null)
		{
			return error("No fax " + fax.getId());
		}
		final XFaxSend x = fax.clone();
		if (before == null)
		{
			x.setId(byClient.values().stream().flatMap(m -> m.keySet().stream()).max(Integer::compare).orElse(0) + 1);
			x.setIdUser(x.getIdUser() == null ? session.getUser().getId() : x.getIdUser());
			x.setStatus(x.getStatus() == null ? XFaxStatus.WAITING : x.getStatus());
		}
		x.setStamp(x.getStamp() == null ? before == null ? new Date() : before.getStamp() : x.getStamp());
		x.setStatus(x.getStatus() == null ? before.getStatus() : x.getStatus());
		x.setStatusString(x.getStatus().name());
		if (x.getDocument() != null)
		{
			documents.put(x.getId(), x.getDocument());
			x.setDocument(null);
		}
		x.setNeutral();
		stored.put(x.getId(), x);
		return ok(x.clone());
	}

	/**
	 * One page of the faxes of the criteria (patient, status, user, name or number, sent between
	 * the dates), newest first, with their patient. The professional is not kept on a fax: it does
	 * not filter.
	 */
	private XFaxSendContainer find(final XSession session, final XFaxSendContainer c)
	{
		final String name = Records.plain(c.getName());
		final TimeZone zone = zone(session);
		final List<XFaxSend> found = list(session, x -> (c.getIdPatient() == null || c.getIdPatient().equals(x.getIdPatient()))
				&& (c.getStatus() == null || c.getStatus() == x.getStatus()) && (c.getIdUser() == null || c.getIdUser().equals(x.getIdUser()))
				&& (name.isEmpty() || Records.plain(x.getFileName()).contains(name) || Records.plain(x.getDestination()).contains(name))
				&& inRange(c.getCreationDateRange(), x, zone), true);
		final int size = c.getNbResultByPage() == null || c.getNbResultByPage() < 0 ? found.size() : c.getNbResultByPage();
		final int from = Math.min(found.size(), (c.getOffsetPage() == null ? 0 : c.getOffsetPage()) * size);
		final XFaxSendContainer answer = c.cloneWithoutObject();
		answer.getFaxes().addAll(found.subList(from, Math.min(found.size(), from + size)));
		answer.hasNextPage = from + size < found.size();
		return answer;
	}

	/** The faxes of the user, the patient and the day asked for: all, and per status (one count each). */
	private XFaxSendNumberContainer count(final XSession session, final XFaxSendNumberContainer q)
	{
		final TimeZone zone = zone(session);
		final List<XFaxSend> found = list(session, x -> (q.idUser == null || q.idUser.equals(x.getIdUser())) && (q.idPatient == null || q.idPatient.equals(x.getIdPatient()))
				&& (q.forLocalDate == null || q.forLocalDate == day(x, zone)), false);
		q.countAll = q.doCountAll ? found.size() : null;
		if (q.doCountByStatus)
		{
			for (final XFaxSend x : found)
			{
				q.countByStatus.merge(x.getStatus(), new Integer[] { 1 }, (a, b) -> new Integer[] { a[0] + b[0] });
			}
		}
		return q;
	}

	/** The stored faxes that pass, newest first, without their document; with their patient when asked. */
	private List<XFaxSend> list(final XSession session, final Predicate<XFaxSend> filter, final boolean withPatient)
	{
		final List<XFaxSend> found = new ArrayList<>();
		for (final XFaxSend x : stored(session).values())
		{
			if (filter.test(x))
			{
				final XFaxSend copy = x.clone();
				copy.setPatient(withPatient && x.getIdPatient() != null ? patients.byId(session, x.getIdPatient()) : null);
				found.add(copy);
			}
		}
		found.sort(Comparator.comparing(XFaxSend::getStamp).thenComparing(XFaxSend::getId).reversed());
		return found;
	}

	private static boolean inRange(final LocalDateRange range, final XFaxSend x, final TimeZone zone)
	{
		return range == null || range.notation == null || range.start == null && range.end == null || range.contains(LocalDate.fromDayFrom1970(day(x, zone)));
	}

	/** The day the fax was sent, in the client's time zone, as days from 1970. */
	private static int day(final XFaxSend x, final TimeZone zone)
	{
		return (int) x.getStamp().toInstant().atZone(zone.toZoneId()).toLocalDate().toEpochDay();
	}

	private static TimeZone zone(final XSession session)
	{
		return session.getClientPreferences().timeZone == null ? TimeZone.getTimeZone(ZoneId.systemDefault()) : session.getClientPreferences().timeZone;
	}

	private Map<Integer, XFaxSend> stored(final XSession session)
	{
		return byClient.computeIfAbsent(session.getClient().getClientCode(), c -> new ConcurrentHashMap<>());
	}
}
