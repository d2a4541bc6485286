/*
 * Stand-in for the clinic's records server (not part of this program): the messages between the
 * clinic's users (CourrielAccessor), about a patient or not, and the names of each user's own mail
 * folders (PreferencesAccessor/setCourrielDossier, kept in the user's preferences). Held in memory
 * per client, seeded from the seed file's "courriels"; a message sent gets an id, its sender (the
 * caller's person), its time, and one recipient entry per person, filed in that person's inbox.
 * Reading, archiving and moving change the caller's own recipient entries; the lists read what is
 * stored, newest first, with the stored patient attached.
 */
package ca.ralvivio.ofys.stubserver;

import static ca.ralvivio.ofys.stubserver.Records.ok;
import static ca.ralvivio.ofys.stubserver.Records.error;
import static ca.ralvivio.ofys.stubserver.Records.ints;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import ca.ralvivio.ofys.data.middle.dataobjects.XMsgImportance;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.chat.XCourrielDest;
import ca.ralvivio.ofys.data.middle.dataobjects.chat.XCourrielDossier;
import ca.ralvivio.ofys.data.middle.dataobjects.chat.XCourrielTexte;
import ca.ralvivio.ofys.data.middle.dataobjects.chat.XCourrielTexteCriteria;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.preferences.XUserPreferences;
import ca.ralvivio.ofys.status.Status;
import ca.ralvivio.ofys.util.LZMAClientSerialiser;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.ints.IntArrayList;

final class Courriels implements Part
{
	/** The seed file's "courriels". */
	static final class Seed
	{
		List<SeedMessage> messages = new ArrayList<>();
	}

	/** A message: persons are person ids, the time an instant (2026-12-10T14:30:00Z). */
	static final class SeedMessage
	{
		int id;
		String client;
		int from;
		List<Integer> to = new ArrayList<>();
		Integer patient;
		String title;
		String text;
		String importance;
		String created;
		boolean read;
	}

	private final List<Records.SeedUser> users;
	private final Patients patients;
	/** Per client code: the stored messages by id. */
	private final Map<String, Map<Integer, XCourrielTexte>> byClient = new ConcurrentHashMap<>();
	private final AtomicInteger nextId = new AtomicInteger(1);
	private final AtomicInteger nextDestId = new AtomicInteger(1);

	Courriels(final JsonObject seed, final List<Records.SeedUser> users, final Patients patients)
	{
		this.users = users;
		this.patients = patients;
		final Seed s = seed == null ? new Seed() : new Gson().fromJson(seed, Seed.class);
		for (final SeedMessage m : s.messages)
		{
			final XCourrielTexte t = new XCourrielTexte();
			t.setId(m.id);
			t.setFromIdPerson(m.from);
			t.setIdPatient(m.patient);
			t.setDataTitre(m.title);
			t.setDataText(m.text);
			t.setImportance(m.importance == null ? XMsgImportance.NORMAL : XMsgImportance.valueOf(m.importance));
			t.setCreatedDate(Instant.parse(m.created).toEpochMilli());
			for (final Integer to : m.to)
			{
				final XCourrielDest d = new XCourrielDest();
				d.setIdPerson(to);
				d.setReadDate(m.read ? t.getCreatedDate() : null);
				t.getCourrielDest().add(d);
			}
			store(m.client, t);
			nextId.set(Math.max(nextId.get(), m.id + 1));
		}
	}

	/** One call of CourrielAccessor, or PreferencesAccessor/setCourrielDossier; null when the endpoint is unknown. */
	@Override
	public ReturnObject call(final String endpoint, final XSession session, final JsonObject body)
	{
		if (!endpoint.startsWith("CourrielAccessor/") && !endpoint.equals("PreferencesAccessor/setCourrielDossier"))
		{
			return null;
		}
		final Map<Integer, XCourrielTexte> texts = texts(session.getClient().getClientCode());
		final Integer id = Records.integer(body, "id");
		switch (endpoint)
		{
			case "CourrielAccessor/save":
				return send(session, (XCourrielTexte) Records.object(body, "dataObject"));
			case "CourrielAccessor/respondTo":
				final XCourrielTexte original = id == null ? null : texts.get(id);
				if (original == null)
				{
					return error("No message " + id);
				}
				final XCourrielTexte answer = new XCourrielTexte();
				answer.setIdPrevCourrielTexte(id);
				answer.setIdPatient(original.getIdPatient());
				answer.setDataTitre(original.getDataTitre());
				answer.setDataText(Records.string(body, "text"));
				answer.setImportance(XMsgImportance.from(Records.integer(body, "importance")));
				for (final Integer to : ints(body, "idsToPerson"))
				{
					final XCourrielDest d = new XCourrielDest();
					d.setIdPerson(to);
					answer.getCourrielDest().add(d);
				}
				final ReturnObject sent = send(session, answer);
				return sent.getStatus().isOkToProceed() ? ok(Status.OK_STATUS) : sent;
			case "CourrielAccessor/getCourrielWithLimitOffset":
				return ok(find(session, (XCourrielTexteCriteria) Records.object(body, "dataObject")));
			case "CourrielAccessor/findIds":
				final IntArrayList ids = new IntArrayList();
				find(session, (XCourrielTexteCriteria) Records.object(body, "dataObject")).forEach(t -> ids.add(t.getId().intValue()));
				return ok(ids);
			case "CourrielAccessor/byIdsPerFolder":
				// The folder asked for, with the ids of the person's messages filed in it (not deleted), newest first.
				final Integer person = Records.integer(body, "idPerson");
				final int inFolder = Records.integer(body, "folderId") == null ? XCourrielDossier.RECEPTION.value : Records.integer(body, "folderId");
				final Int2ObjectOpenHashMap<int[]> perFolder = new Int2ObjectOpenHashMap<>();
				perFolder.put(inFolder, list(session, t -> t.getCourrielDest().stream().anyMatch(d -> d.getIdPerson() != null && d.getIdPerson().equals(person) && !Boolean.TRUE.equals(d.getDeleted())
						&& d.getCourrielDossierInt() != null && d.getCourrielDossierInt() == inFolder), null, null).stream().mapToInt(XCourrielTexte::getId).toArray());
				return ok(perFolder);
			case "CourrielAccessor/byIds":
				final List<Integer> wanted = ints(body, "ids");
				return ok(list(session, t -> wanted.contains(t.getId()), null, null));
			case "CourrielAccessor/listByPatient":
				return ok(list(session, t -> id != null && id.equals(t.getIdPatient()), null, null));
			case "CourrielAccessor/listFromAndtoPatient":
				return ok(list(session, t -> id != null && (id.equals(t.getFromIdPat()) || t.getCourrielDest().stream().anyMatch(d -> id.equals(d.getToIdPat()))), null, null));
			case "CourrielAccessor/listResponse":
				return ok(list(session, t -> id != null && id.equals(t.getIdPrevCourrielTexte()), null, null));
			case "CourrielAccessor/listPrevious":
				return ok(previous(texts, id));
			case "CourrielAccessor/setReadStatus":
				final Long now = System.currentTimeMillis();
				final boolean read = Records.integer(body, "rs") != null && Records.integer(body, "rs") == 1;
				return mine(session, ints(body, "ids"), d -> d.setReadDate(read ? now : null));
			case "CourrielAccessor/archive":
				return mine(session, ints(body, "ids"), d -> d.setCourrielDossierInt(XCourrielDossier.ARCHIVE.value));
			case "CourrielAccessor/unArchive":
				return mine(session, ints(body, "ids"), d -> d.setCourrielDossierInt(XCourrielDossier.RECEPTION.value));
			case "CourrielAccessor/moveTo":
				final Integer folder = Records.integer(body, "moveTo");
				return mine(session, ints(body, "ids"), d -> d.setCourrielDossierInt(folder == null ? XCourrielDossier.RECEPTION.value : folder));
			case "PreferencesAccessor/setCourrielDossier":
				return nameFolder(session, id, Records.integer(body, "courrielDossierId"), Records.string(body, "newName"), Records.integer(body, "toFolder"));
			default:
				return null;
		}
	}

	/** Stores a new message from the caller: its sender, time and recipients (each filed in the inbox, unread). */
	private ReturnObject send(final XSession session, final XCourrielTexte t)
	{
		if (t == null || t.getCourrielDest() == null || t.getCourrielDest().isEmpty() || t.getCourrielDest().stream().anyMatch(d -> d.getIdPerson() == null))
		{
			return error("Le message n'a aucun destinataire.");
		}
		if (t.getIdPatient() != null && patients.byId(session, t.getIdPatient()) == null)
		{
			return error("No patient " + t.getIdPatient());
		}
		t.setId(nextId.getAndIncrement());
		t.setFromIdPerson(session.getUser().basePerson);
		t.setCreatedDate(System.currentTimeMillis());
		if (t.getImportance() == null)
		{
			t.setImportance(XMsgImportance.NORMAL);
		}
		t.setPatient(null);
		for (final XCourrielDest d : t.getCourrielDest())
		{
			d.setReadDate(null);
		}
		store(session.getClient().getClientCode(), t);
		return ok(answer(session, t, session.getUser().basePerson));
	}

	private void store(final String client, final XCourrielTexte t)
	{
		t.setFromNamePlus(personName(client, t.getFromIdPerson()));
		for (final XCourrielDest d : t.getCourrielDest())
		{
			d.setId(nextDestId.getAndIncrement());
			d.setCourrielTexteInt(t.getId());
			d.setCourrielDossierInt(XCourrielDossier.RECEPTION.value);
			d.setDeleted(false);
			d.setToNamePlus(d.getToIdPat() != null ? null : personName(client, d.getIdPerson()));
			d.setCourrielTexte(null);
			d.setNeutral();
		}
		t.setVersion(1);
		t.setNeutral();
		texts(client).put(t.getId(), t);
	}

	/**
	 * The messages of the criteria: those to toPerson (or to the person of the mailbox) filed in
	 * the folder asked for, or those from fromPerson; of a patient; answers to a message, or the
	 * chain before one; with the text searched in title or text. Newest first, offset and limit.
	 */
	private List<XCourrielTexte> find(final XSession session, final XCourrielTexteCriteria criteria)
	{
		final XCourrielTexteCriteria c = criteria == null ? new XCourrielTexteCriteria() : criteria;
		if (c.previous != null)
		{
			return previous(texts(session.getClient().getClientCode()), c.previous);
		}
		final Integer to = c.toPerson != null ? c.toPerson : c.fromPerson == null ? c.idPersonMailbox : null;
		final String search = Records.plain(c.searchText);
		final List<XCourrielTexte> found = list(session, t -> (c.ids == null || c.ids.isEmpty() || c.ids.contains(t.getId().intValue()))
				&& (c.fromPerson == null || c.fromPerson.equals(t.getFromIdPerson()))
				&& (to == null || t.getCourrielDest().stream().anyMatch(d -> to.equals(d.getIdPerson()) && !Boolean.TRUE.equals(d.getDeleted())
						&& (c.dossier == null || c.dossier.equals(d.getCourrielDossierInt()))))
				&& (c.idPatient == null || c.idPatient.equals(t.getIdPatient()))
				&& (c.response == null || c.response.equals(t.getIdPrevCourrielTexte()))
				&& (search.isEmpty() || Records.plain(t.getDataTitre()).contains(search) || Records.plain(t.getDataText()).contains(search)), c.offset, c.limit);
		return found;
	}

	/** The stored messages that pass, newest first, each answered for the caller. */
	private List<XCourrielTexte> list(final XSession session, final Predicate<XCourrielTexte> filter, final Integer offset, final Integer limit)
	{
		final List<XCourrielTexte> found = new ArrayList<>();
		for (final XCourrielTexte t : texts(session.getClient().getClientCode()).values())
		{
			if (filter.test(t))
			{
				found.add(t);
			}
		}
		found.sort(Comparator.comparing(XCourrielTexte::getCreatedDate).thenComparing(XCourrielTexte::getId).reversed());
		final int from = offset == null || offset < 0 ? 0 : Math.min(offset, found.size());
		final int to = limit == null || limit <= 0 ? found.size() : Math.min(found.size(), from + limit);
		final List<XCourrielTexte> answers = new ArrayList<>();
		for (final XCourrielTexte t : found.subList(from, to))
		{
			answers.add(answer(session, t, session.getUser().basePerson));
		}
		return answers;
	}

	/** The message and those it answers, one before the other. */
	private List<XCourrielTexte> previous(final Map<Integer, XCourrielTexte> texts, final Integer id)
	{
		final List<XCourrielTexte> chain = new ArrayList<>();
		for (XCourrielTexte t = id == null ? null : texts.get(id); t != null && chain.size() < texts.size(); t = t.getIdPrevCourrielTexte() == null ? null : texts.get(t.getIdPrevCourrielTexte()))
		{
			chain.add(LZMAClientSerialiser.clone(t));
		}
		return chain;
	}

	/** Changes the caller's own recipient entries of the messages; answers the status. */
	private ReturnObject mine(final XSession session, final List<Integer> ids, final java.util.function.Consumer<XCourrielDest> change)
	{
		final Integer person = session.getUser().basePerson;
		final Map<Integer, XCourrielTexte> texts = texts(session.getClient().getClientCode());
		for (final Integer id : ids)
		{
			final XCourrielTexte t = texts.get(id);
			if (t != null)
			{
				synchronized (t)
				{
					t.getCourrielDest().stream().filter(d -> d.getIdPerson() != null && d.getIdPerson().equals(person)).forEach(d -> {
						change.accept(d);
						d.setNeutral();
					});
				}
			}
		}
		return ok(Status.OK_STATUS);
	}

	/**
	 * Names one of the user's own folders (5 to 20) in the user's preferences; a blank name
	 * removes it, and the caller's messages filed there go to toFolder (else the inbox).
	 */
	private ReturnObject nameFolder(final XSession session, final Integer userId, final Integer folder, final String name, final Integer toFolder)
	{
		final Records.SeedUser user = users.stream().filter(u -> userId != null && u.id == userId && u.client.equals(session.getClient().getClientCode())).findFirst().orElse(null);
		if (user == null || folder == null || folder < 5 || folder > 20)
		{
			return error("No folder " + folder + " for user " + userId);
		}
		final XUserPreferences preferences = Users.preferences(user);
		try
		{
			XUserPreferences.class.getField("courrielDossier" + folder).set(preferences, Records.isBlank(name) ? null : name.trim());
		}
		catch (final ReflectiveOperationException e)
		{
			return error(e.toString());
		}
		if (Records.isBlank(name))
		{
			final Integer target = toFolder == null ? XCourrielDossier.RECEPTION.value : toFolder;
			texts(session.getClient().getClientCode()).values().forEach(t -> t.getCourrielDest().stream()
					.filter(d -> d.getIdPerson() != null && d.getIdPerson() == user.person && folder.equals(d.getCourrielDossierInt()))
					.forEach(d -> d.setCourrielDossierInt(target)));
		}
		return ok(preferences);
	}

	/** A copy of the stored message with its patient and the number of recipients who read it. */
	private XCourrielTexte answer(final XSession session, final XCourrielTexte stored, final Integer person)
	{
		final XCourrielTexte copy = LZMAClientSerialiser.clone(stored);
		if (copy.getIdPatient() != null)
		{
			copy.setPatient(patients.byId(session, copy.getIdPatient()));
			copy.setPatientName(copy.getPatient() == null ? null : copy.getPatient().getLastName() + ", " + copy.getPatient().getFirstName());
		}
		copy.setNumberOfRead((int) copy.getCourrielDest().stream().filter(d -> d.getReadDate() != null).count());
		copy.setNeutral();
		return copy;
	}

	private String personName(final String client, final Integer person)
	{
		return users.stream().filter(u -> u.client.equals(client) && person != null && u.person == person).map(u -> u.personName).findFirst().orElse(null);
	}

	private Map<Integer, XCourrielTexte> texts(final String client)
	{
		return byClient.computeIfAbsent(client, c -> new ConcurrentHashMap<>());
	}
}
