/*
 * Stand-in for the clinic's records server (not part of this program): the professionals. Held in
 * memory per client, seeded from the seed file's "professionals" (the clinic's professionals, some
 * of them the users' own persons, and the replacements between them); save stores (a new
 * professional gets an id and a person, an existing one is replaced, the parts the user removed
 * are dropped; the user part is stored in the users' list through Users, and read back from it),
 * the finds read what is stored. The web search reads the seed's "registry", the
 * stand-in for the provinces' public registries of professionals. Also here: the requests from one
 * professional to another about a patient (the seed's "requests"; the scan editor lists a
 * patient's unanswered ones, and a document it files as the response answers one) and the move
 * of a professional's patients to the one who replaces it.
 */
package ca.ralvivio.ofys.stubserver;

import static ca.ralvivio.ofys.stubserver.Records.startsAPart;
import static ca.ralvivio.ofys.stubserver.Records.bool;
import static ca.ralvivio.ofys.stubserver.Records.plain;
import static ca.ralvivio.ofys.stubserver.Records.ok;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import ca.ralvivio.ofys.data.middle.dataobjects.XAddress;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.XCity;
import ca.ralvivio.ofys.data.middle.dataobjects.XContactInformation;
import ca.ralvivio.ofys.data.middle.dataobjects.XBasePatient;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatientListText;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatientProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.XPersonReplacement;
import ca.ralvivio.ofys.data.middle.dataobjects.XProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.XProfessionnalCriteria;
import ca.ralvivio.ofys.data.middle.dataobjects.XProfessionnalWebCriteria;
import ca.ralvivio.ofys.data.middle.dataobjects.XProvince;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ModificationStatusManager;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.professionnal.RxVigilanceLicenceType;
import ca.ralvivio.ofys.data.middle.dataobjects.professionnal.XProfessionnalType;
import ca.ralvivio.ofys.data.middle.dataobjects.request.XProfessionnalRequest;
import ca.ralvivio.ofys.data.middle.dataobjects.request.XProfessionnalRequestResponse;
import ca.ralvivio.ofys.data.middle.dataobjects.request.XRequestState;
import ca.ralvivio.ofys.data.middle.dataobjects.request.XRequestType;
import ca.ralvivio.ofys.data.middle.dataobjects.request.XSearchProfessionnalRequestCriteria;
import ca.ralvivio.ofys.data.middle.dataobjects.site.SiteAddedAs;
import ca.ralvivio.ofys.data.middle.dataobjects.site.XPersonSite;
import ca.ralvivio.ofys.status.IStatus;
import ca.ralvivio.ofys.status.MultiStatus;
import ca.ralvivio.ofys.status.Status;
import ca.ralvivio.util1.date.LocalDate;

final class Professionals implements Part
{
	/** The seed file's "professionals". */
	static final class Seed
	{
		List<SeedProfessional> professionals = new ArrayList<>();
		List<SeedReplacement> replacements = new ArrayList<>();
		List<SeedProfessional> registry = new ArrayList<>();
		List<SeedRequest> requests = new ArrayList<>();
	}

	/** A request from the asking professional to the target one about a patient, entered at an instant; type and state by name. */
	static final class SeedRequest
	{
		int id;
		String client;
		int patient;
		int asking;
		int target;
		String title;
		Integer speciality;
		String type;
		String state;
		String entered;
		boolean responseReceived;
		/** The document filed as its response (the scan editor's order response), once answered so. */
		transient XProfessionnalRequestResponse response;
	}

	/** A professional of the clinic (id set) or of a public registry (province set). */
	static final class SeedProfessional
	{
		int id;
		String client;
		String province;
		/** The person: a user's person for a professional who logs in; else given one. */
		Integer person;
		String lastName;
		String firstName;
		String sex;
		String code;
		String codeCollege;
		String type;
		int speciality;
		boolean treating;
		boolean appointment;
		String street;
		String city;
		String postalCode;
		String phone;
		String note;
		Integer site;
	}

	/** From start to end (yyyy-MM-dd, both included) the replacement professional covers the replaced one. */
	static final class SeedReplacement
	{
		String client;
		int replaced;
		int replacement;
		String start;
		String end;
	}

	/** Person ids of professionals without a user follow this base (users' persons are below it, patients' from 1000). */
	private static final int PERSON_BASE = 2000;

	private final Seed seed;
	private final List<Records.SeedUser> users;
	private final Patients patients;
	/** Per client code: the stored professionals by id. */
	private final Map<String, Map<Integer, XProfessionnal>> byClient = new ConcurrentHashMap<>();
	private final AtomicInteger nextId = new AtomicInteger(1);
	/** Ids of addresses, contacts, sites and replacements. */
	private final AtomicInteger nextPartId = new AtomicInteger(1);

	Professionals(final JsonObject seed, final List<Records.SeedUser> users, final Patients patients)
	{
		this.seed = seed == null ? new Seed() : new Gson().fromJson(seed, Seed.class);
		this.users = users;
		this.patients = patients;
		for (final SeedProfessional s : this.seed.professionals)
		{
			final XProfessionnal p = fromSeed(s);
			settle(p);
			stored(s.client).put(p.id, p);
			nextId.set(Math.max(nextId.get(), s.id + 1));
		}
		for (final SeedReplacement s : this.seed.replacements)
		{
			final XProfessionnal replaced = stored(s.client).get(s.replaced);
			final XProfessionnal replacement = stored(s.client).get(s.replacement);
			final XPersonReplacement r = new XPersonReplacement();
			r.setIdReplacementPerson(replacement.idPerson);
			r.setStartDate(date(s.start));
			r.setEndDate(date(s.end));
			r.setIsDeletedB(false);
			replaced.listReplacements.add(r);
			settle(replaced);
		}
	}

	/** One call of ProfessionnalAccessor; null when the endpoint is unknown. */
	@Override
	public ReturnObject call(final String endpoint, final XSession session, final JsonObject body)
	{
		switch (endpoint)
		{
			case "ProfessionnalAccessor/find":
				final Object criteria = Records.object(body, "dataObject");
				return ok(criteria instanceof XProfessionnalWebCriteria ? registry((XProfessionnalWebCriteria) criteria) : find(session, (XProfessionnalCriteria) criteria));
			case "ProfessionnalAccessor/findProfessionnalTypeInUse":
				// The kinds of the stored professionals (not deleted), once each.
				return ok(new ArrayList<>(stored(session).values().stream().filter(p -> !Boolean.TRUE.equals(p.isDeleted)).map(p -> p.type).collect(Collectors.toCollection(TreeSet::new))));
			case "ProfessionnalAccessor/getProfessionnal":
				return ok(form(withUser(session.getClient().getClientCode(), professional(session, Records.integer(body, "id"))), bool(body, "xbase")));
			case "ProfessionnalAccessor/getProfessionnalByIdPerson":
				final Integer person = Records.integer(body, "id");
				return ok(form(withUser(session.getClient().getClientCode(), stored(session).values().stream().filter(p -> p.idPerson.equals(person)).findFirst().orElse(null)), bool(body, "xbase")));
			case "ProfessionnalAccessor/save":
				return save(session, (XProfessionnal) Records.object(body, "dataObject"));
			case "ProfessionnalAccessor/findAllPersonReplacements":
				return ok(replacements(session));
			case "ProfessionnalAccessor/findAllOtherProviders":
				return ok(otherProviders(session));
			case "ProfessionnalAccessor/doPatientToReplaceProv":
				return replacePatients(session, Records.integer(body, "id"), Records.integer(body, "to"));
			case "ProfessionnalRequestAccessor/findProfessionnalRequest":
				return ok(requests(session, (XSearchProfessionnalRequestCriteria) Records.object(body, "dataObject")));
			default:
				return null;
		}
	}

	/**
	 * The stored professionals of a client type (XBaseProfessionnal or XProfessionnal class name)
	 * for CompletionComboAccessor/findAllCompletionComboType (the person caches); null for another type.
	 */
	ArrayList<Serializable> completionItems(final XSession session, final String type)
	{
		final boolean base = XBaseProfessionnal.class.getName().equals(type);
		if (!base && !XProfessionnal.class.getName().equals(type))
		{
			return null;
		}
		final ArrayList<Serializable> items = new ArrayList<>();
		for (final XProfessionnal p : sorted(stored(session).values()))
		{
			items.add(form(p, base));
		}
		return items;
	}

	/**
	 * The stored professionals that meet every criterion sent, by name: each word of nameOrCode
	 * starts the last or first name or, when it holds a digit, one of the codes; treating,
	 * appointment, hub, types and active only when set. At most the client's return list length;
	 * with returnOneOrNone, the single match or nothing.
	 */
	private ArrayList<XBaseProfessionnal> find(final XSession session, final XProfessionnalCriteria c)
	{
		final List<XProfessionnal> found = new ArrayList<>();
		for (final XProfessionnal p : sorted(stored(session).values()))
		{
			if (matchesNameOrCode(p.lastName, p.firstName, new String[] { p.code, p.codeRamq, p.codeCollege }, c.nameOrCode)
					&& (!Boolean.TRUE.equals(c.isTreating) || p.isProfTx)
					&& (!Boolean.TRUE.equals(c.useAppointment) || p.useAppointment)
					&& (!Boolean.TRUE.equals(c.isHubSynchro) || p.isHubSynchro)
					&& (c.types == null || c.types.isEmpty() || c.types.contains(p.type))
					&& (c.isActive == null || c.isActive != Boolean.TRUE.equals(p.isDeleted)))
			{
				found.add(p);
			}
		}
		if (c.returnOneOrNone && found.size() != 1)
		{
			found.clear();
		}
		final Integer limit = session.getClientPreferences().returnListLength;
		final ArrayList<XBaseProfessionnal> list = new ArrayList<>();
		for (final XProfessionnal p : limit == null || limit <= 0 ? found : found.subList(0, Math.min(limit, found.size())))
		{
			list.add(new XBaseProfessionnal(p));
		}
		return list;
	}

	/**
	 * The web search: the registry's professionals of the province chosen, found as the local
	 * search finds them, without id (the client adds the one picked). The text shown is str.
	 */
	private ArrayList<XBaseProfessionnal> registry(final XProfessionnalWebCriteria c)
	{
		final ArrayList<XBaseProfessionnal> list = new ArrayList<>();
		for (final SeedProfessional s : seed.registry)
		{
			if (c.webProvince != null && c.webProvince.name().equals(s.province)
					&& matchesNameOrCode(s.lastName, s.firstName, new String[] { s.code, s.codeCollege }, c.nameOrCode))
			{
				final XBaseProfessionnal b = new XBaseProfessionnal();
				b.initialize();
				b.lastName = s.lastName;
				b.firstName = s.firstName;
				b.code = s.code;
				b.codeCollege = s.codeCollege;
				b.professionalType = XProfessionnalType.valueOf(s.type);
				b.speciality = s.speciality;
				b.rxvLicence = RxVigilanceLicenceType.NONE;
				b.cityName = s.city;
				b.str = s.lastName + ", " + s.firstName + " (" + s.code + ") " + b.professionalType + ", " + s.city;
				list.add(b);
			}
		}
		if (c.returnOneOrNone && list.size() != 1)
		{
			list.clear();
		}
		return list;
	}

	private static boolean matchesNameOrCode(final String lastName, final String firstName, final String[] codes, final String text)
	{
		if (text == null || text.trim().isEmpty())
		{
			return true;
		}
		for (final String word : plain(text).split("[\\s,]+"))
		{
			if (word.isEmpty())
			{
				continue;
			}
			boolean ok = false;
			if (word.matches(".*\\d.*"))
			{
				for (final String code : codes)
				{
					ok |= plain(code).startsWith(word);
				}
			}
			else
			{
				ok = startsAPart(plain(lastName), word) || startsAPart(plain(firstName), word);
			}
			if (!ok)
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Stores the professional: a new one gets an id and, unless it has one, a person; one that
	 * does not exist is refused.
	 */
	private ReturnObject save(final XSession session, final XProfessionnal p)
	{
		final Map<Integer, XProfessionnal> professionals = stored(session);
		synchronized (professionals)
		{
			if (p.id == null)
			{
				p.id = nextId.getAndIncrement();
				if (p.getIdPerson() == null)
				{
					p.idPerson = PERSON_BASE + p.id;
				}
			}
			else if (!professionals.containsKey(p.id))
			{
				final MultiStatus status = new MultiStatus();
				status.add(new Status(IStatus.Severity.ERROR, "No professional " + p.id));
				return new ReturnObject(status);
			}
			if (p.user != null)
			{
				// The user part goes to the users' list, the one login reads.
				final IStatus stored = Users.store(users, session, p.user, p.idPerson, p.lastName + ", " + p.firstName);
				if (!stored.isOK())
				{
					final MultiStatus status = new MultiStatus();
					status.add(stored);
					return new ReturnObject(status);
				}
			}
			withUser(session.getClient().getClientCode(), p);
			p.setVersion(p.getVersion() == null ? 1 : p.getVersion() + 1);
			settle(p);
			professionals.put(p.id, p);
			return ok(p);
		}
	}

	/**
	 * As stored: the parts the user removed are dropped, new parts get ids, each replacement names
	 * this professional as the one replaced, the fields Kryo writes without null marker are set,
	 * and the professional and its parts are unchanged (neutral) again.
	 */
	private void settle(final XProfessionnal p)
	{
		p.code = p.code == null ? "" : p.code;
		p.type = p.type == null ? XProfessionnalType.NONDEFINI : p.type;
		p.rxvLicence = p.rxvLicence == null ? RxVigilanceLicenceType.NONE : p.rxvLicence;
		p.speciality = p.speciality == null ? 0 : p.speciality;
		p.lastName = p.lastName == null ? "" : p.lastName.trim();
		p.firstName = p.firstName == null ? "" : p.firstName.trim();
		p.searchLastName = plain(p.lastName).toUpperCase(Locale.ROOT);
		p.searchFirstName = plain(p.firstName).toUpperCase(Locale.ROOT);
		p.isDeleted = Boolean.TRUE.equals(p.isDeleted);
		for (final List<? extends EditableDataObject> parts : List.<List<? extends EditableDataObject>>of(list(p.lstAddress), list(p.lstContactInformation),
				list(p.lstSites), list(p.listReplacements)))
		{
			for (final Iterator<? extends EditableDataObject> i = parts.iterator(); i.hasNext();)
			{
				final EditableDataObject part = i.next();
				if (ModificationStatusManager.deleted.contains(part.getModificationStatus()))
				{
					i.remove();
					continue;
				}
				if (part.getId() == null)
				{
					((IDataObject) part).setId(nextPartId.getAndIncrement());
				}
				if (part instanceof XPersonReplacement)
				{
					((XPersonReplacement) part).setIdReplacedPerson(p.idPerson);
				}
				part.setNeutral();
			}
		}
		for (final XAddress a : list(p.lstAddress))
		{
			for (final EditableDataObject place : new EditableDataObject[] { a.city, a.province, a.country })
			{
				if (place != null)
				{
					place.setNeutral();
				}
			}
		}
		if (p.user != null)
		{
			p.user.setNeutral();
		}
		p.setNeutral();
	}

	/** Every replacement of the client's professionals that is not deleted. */
	private ArrayList<XPersonReplacement> replacements(final XSession session)
	{
		final ArrayList<XPersonReplacement> all = new ArrayList<>();
		for (final XProfessionnal p : stored(session).values())
		{
			for (final XPersonReplacement r : list(p.listReplacements))
			{
				if (!Boolean.TRUE.equals(r.getIsDeletedB()))
				{
					all.add(r);
				}
			}
		}
		return all;
	}

	/** The professionals some patient of the client names among its other providers, by name. */
	private ArrayList<XBaseProfessionnal> otherProviders(final XSession session)
	{
		final JsonObject all = new JsonObject();
		all.addProperty("no_limit", true);
		final Set<Integer> ids = new HashSet<>();
		for (final XPatientListText t : (XPatientListText[]) patients.call("PatientAccessor/findPatient", session, all).getObj())
		{
			for (final XPatientProfessionnal pp : list(t.getPatient().lstPatientProfessionnal))
			{
				ids.add(pp.getIdProfessionnal());
			}
		}
		final ArrayList<XBaseProfessionnal> list = new ArrayList<>();
		for (final XProfessionnal p : sorted(stored(session).values()))
		{
			if (ids.contains(p.id))
			{
				list.add(new XBaseProfessionnal(p));
			}
		}
		return list;
	}

	/**
	 * The patients (not deleted) whose treating professional is "from" get "to" instead, as the
	 * replacement takes them; both must be the client's professionals. Answers how many moved.
	 */
	private ReturnObject replacePatients(final XSession session, final Integer from, final Integer to)
	{
		if (professional(session, from) == null || professional(session, to) == null)
		{
			return Records.error("No professional " + (professional(session, from) == null ? from : to));
		}
		final List<XPatient> moved = new ArrayList<>();
		for (final XPatient p : patients.all(session))
		{
			synchronized (p)
			{
				if (!Boolean.TRUE.equals(p.isDeleted) && from.equals(p.treatingProfessionnal))
				{
					p.treatingProfessionnal = to;
					p.setVersion(p.getVersion() == null ? 1 : p.getVersion() + 1);
					// No longer the copy an editor's save marked: that editor takes this change too.
					p.setTag(null);
					moved.add(p);
				}
			}
		}
		// Each patient moved is published as its save is, so its open editors take the new treating professional.
		Patients.notifications.answered("PatientAccessor/save", session, null, ok(moved));
		return ok(moved.size());
	}

	/**
	 * The stored requests that meet every criterion set: target, asking, either of them
	 * (idProfessionnal), patient, answered or not, state, sent (asked) or received (targeted) by
	 * the session's professional, the text in the title. Oldest first.
	 */
	private ArrayList<XProfessionnalRequest> requests(final XSession session, final XSearchProfessionnalRequestCriteria criteria)
	{
		final XSearchProfessionnalRequestCriteria c = criteria == null ? new XSearchProfessionnalRequestCriteria() : criteria;
		final Integer mine = sessionProfessionnal(session);
		final ArrayList<XProfessionnalRequest> found = new ArrayList<>();
		for (final SeedRequest r : seed.requests)
		{
			if (r.client.equals(session.getClient().getClientCode())
					&& (c.idTargetProfessionnal == null || c.idTargetProfessionnal == r.target)
					&& (c.idAskingProfessionnal == null || c.idAskingProfessionnal == r.asking)
					&& (c.idProfessionnal == null || c.idProfessionnal == r.target || c.idProfessionnal == r.asking)
					&& (c.idPatient == null || c.idPatient == r.patient)
					&& (c.responseReceived == null || c.responseReceived == r.responseReceived)
					&& (c.state == null || c.state.name().equals(r.state))
					&& (!Boolean.TRUE.equals(c.sent) || mine != null && mine == r.asking)
					&& (!Boolean.TRUE.equals(c.received) || mine != null && mine == r.target)
					&& (c.note == null || plain(r.title).contains(plain(c.note))))
			{
				found.add(request(session, r));
			}
		}
		found.sort(Comparator.comparing((XProfessionnalRequest x) -> x.entryDatetime).thenComparing(x -> x.id));
		return found;
	}

	private XProfessionnalRequest request(final XSession session, final SeedRequest r)
	{
		final XProfessionnalRequest x = new XProfessionnalRequest();
		x.initialize();
		x.id = r.id;
		x.idPatient = r.patient;
		x.idAskingProfessionnal = r.asking;
		x.idTargetProfessionnal = r.target;
		x.askingProfessionnal = (XBaseProfessionnal) form(professional(session, r.asking), true);
		x.targetProfessionnal = (XBaseProfessionnal) form(professional(session, r.target), true);
		final XPatient patient = patients.byId(session, r.patient);
		x.patient = patient == null ? null : new XBasePatient(patient);
		x.title = r.title;
		x.speciality = r.speciality;
		x.type = r.type == null ? null : XRequestType.valueOf(r.type);
		x.state = r.state == null ? null : XRequestState.valueOf(r.state);
		x.entryDatetime = java.time.Instant.parse(r.entered).toEpochMilli();
		x.responseReceived = r.responseReceived;
		x.response = r.response;
		x.requestWasRejected = r.response != null && Boolean.TRUE.equals(r.response.wasRejected);
		x.setNeutral();
		return x;
	}

	/** The patient's stored request of that id; null when there is none. */
	SeedRequest requestOf(final XSession session, final Integer id, final Integer patient)
	{
		return seed.requests.stream().filter(r -> r.client.equals(session.getClient().getClientCode()) && id != null && r.id == id && patient != null && r.patient == patient)
				.findFirst().orElse(null);
	}

	/**
	 * A document filed as the response to the request (the scan editor's order response): the
	 * request is answered by it, refused when the professional said so, and no longer open.
	 */
	void answer(final SeedRequest r, final int document, final String title, final Boolean rejected)
	{
		synchronized (r)
		{
			if (r.responseReceived)
			{
				return;
			}
			final XProfessionnalRequestResponse response = new XProfessionnalRequestResponse();
			response.idRequest = r.id;
			response.entryDatetime = System.currentTimeMillis();
			response.title = title;
			response.idData = document;
			response.type = XRequestType.IMAGE;
			response.wasRejected = Boolean.TRUE.equals(rejected);
			response.setNeutral();
			r.response = response;
			r.responseReceived = true;
		}
	}

	/** The full professional, or its light form (xbase); null stays null. */
	private static Serializable form(final XProfessionnal p, final boolean xbase)
	{
		return p == null || !xbase ? p : new XBaseProfessionnal(p);
	}

	private static List<XProfessionnal> sorted(final java.util.Collection<XProfessionnal> professionals)
	{
		final List<XProfessionnal> list = new ArrayList<>(professionals);
		list.sort(Comparator.comparing((XProfessionnal p) -> plain(p.lastName)).thenComparing(p -> plain(p.firstName)).thenComparing(p -> p.id));
		return list;
	}

	private XProfessionnal fromSeed(final SeedProfessional s)
	{
		final XProfessionnal p = new XProfessionnal();
		p.initialize();
		p.id = s.id;
		p.idPerson = s.person != null ? s.person : PERSON_BASE + s.id;
		p.lastName = s.lastName;
		p.firstName = s.firstName;
		p.gender = s.sex;
		p.code = s.code;
		p.codeCollege = s.codeCollege;
		p.type = XProfessionnalType.valueOf(s.type);
		p.speciality = s.speciality;
		p.isProfTx = s.treating;
		p.useAppointment = s.appointment;
		p.note = s.note == null ? "" : s.note;
		p.isOnCallProfessionnal = false;
		p.setVersion(1);
		withUser(s.client, p);
		if (s.street != null)
		{
			final XAddress address = new XAddress();
			address.initialize();
			address.street = s.street;
			address.city = new XCity(null, s.city);
			address.province = new XProvince(null, "Québec");
			address.postalCode = s.postalCode;
			p.lstAddress.add(address);
		}
		if (s.phone != null)
		{
			final XContactInformation phone = new XContactInformation();
			phone.initialize();
			phone.typeContact = XContactInformation.CONTACT_TYPE_PHONE;
			phone.contact = s.phone;
			phone.importance = 0;
			p.lstContactInformation.add(phone);
		}
		if (s.site != null)
		{
			final XPersonSite site = new XPersonSite();
			site.idSite = s.site;
			site.addedAs = SiteAddedAs.WORK_SITE;
			p.lstSites.add(site);
		}
		return p;
	}

	/** The id of the session user's professional; null when the user is none. */
	Integer sessionProfessionnal(final XSession session)
	{
		final Integer person = session.getUser().basePerson;
		return person == null ? null : stored(session).values().stream().filter(p -> person.equals(p.idPerson)).map(XProfessionnal::getId).findFirst().orElse(null);
	}

	/** The professional with its person's user as the users' list holds it now (none: not a user); null stays null. */
	private XProfessionnal withUser(final String client, final XProfessionnal p)
	{
		if (p != null)
		{
			p.user = Users.userOfPerson(users, client, p.idPerson);
			p.isUser = p.user != null && !Boolean.TRUE.equals(p.user.isDeleted);
		}
		return p;
	}

	private XProfessionnal professional(final XSession session, final Integer id)
	{
		return id == null ? null : stored(session).get(id);
	}

	Map<Integer, XProfessionnal> stored(final XSession session)
	{
		return stored(session.getClient().getClientCode());
	}

	private Map<Integer, XProfessionnal> stored(final String client)
	{
		return byClient.computeIfAbsent(client, c -> new ConcurrentHashMap<>());
	}

	private static LocalDate date(final String yyyyMMdd)
	{
		return LocalDate.fromDayFrom1970((int) java.time.LocalDate.parse(yyyyMMdd).toEpochDay());
	}

	private static <E> List<E> list(final List<E> l)
	{
		return l == null ? new ArrayList<>() : l;
	}


}
