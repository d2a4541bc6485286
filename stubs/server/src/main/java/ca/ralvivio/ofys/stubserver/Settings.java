/*
 * Stand-in for the clinic's records server (not part of this program): the settings and
 * administration screens. Held in memory per client, seeded from the seed file's "settings":
 * the completion lists the clinic edits (cities, countries: clean, replace, deactivate items), the
 * identifier types (FacilityAccessor save and delete, and their completion list), the web links (shared ones
 * without client, the clinic's own), the label definitions saved from the keywords editor (the
 * list the scans part keeps and findLabelDef reads), the access log (what the program logs, the
 * logins, refused logins and logouts, with user, time and patient, searched by LogAccessor/find), the active
 * sessions (login and last call times; another session is closed through LoginAccessor/logOut),
 * and the import of patients from a spreadsheet and the exports of the stored patients.
 */
package ca.ralvivio.ofys.stubserver;

import static ca.ralvivio.ofys.stubserver.Records.error;
import static ca.ralvivio.ofys.stubserver.Records.isBlank;
import static ca.ralvivio.ofys.stubserver.Records.ok;
import static ca.ralvivio.ofys.stubserver.Records.plain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XActiveSession;
import ca.ralvivio.ofys.data.middle.dataobjects.XAddress;
import ca.ralvivio.ofys.data.middle.dataobjects.XCity;
import ca.ralvivio.ofys.data.middle.dataobjects.XCommonContainer;
import ca.ralvivio.ofys.data.middle.dataobjects.XCompletionComboType;
import ca.ralvivio.ofys.data.middle.dataobjects.XContactInformation;
import ca.ralvivio.ofys.data.middle.dataobjects.XCountry;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatientListText;
import ca.ralvivio.ofys.data.middle.dataobjects.XProvince;
import ca.ralvivio.ofys.data.middle.dataobjects.XRight;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.XWebLink;
import ca.ralvivio.ofys.data.middle.dataobjects.XWebLinkContainer;
import ca.ralvivio.ofys.data.middle.dataobjects.identifiers.XBaseIdentifierType;
import ca.ralvivio.ofys.data.middle.dataobjects.identifiers.XIdentifierType;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ICompletionComboItem;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ModificationStatusManager;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.label.XLabelDef;
import ca.ralvivio.ofys.data.middle.dataobjects.log.XLog;
import ca.ralvivio.ofys.data.middle.dataobjects.log.XLogType1;
import ca.ralvivio.ofys.data.middle.dataobjects.log.XLogType2;
import ca.ralvivio.ofys.data.middle.dataobjects.log.XNewLog;
import ca.ralvivio.ofys.data.middle.dataobjects.log.XSearchLogCriteria;
import ca.ralvivio.ofys.status.IStatus;
import ca.ralvivio.ofys.status.Status;
import ca.ralvivio.ofys.status.service.DefaultService;
import ca.ralvivio.ofys.util.LZMAClientSerialiser;
import ca.ralvivio.util1.date.LocalDate;

/**
 * Answers a client session's settings and administration calls from in-memory maps keyed by client
 * code, each created on first use. One counter hands out ids to identifier types, completion
 * items, web links and log entries, and the seeded identifier types push it past their own ids.
 * The login body that loggedIn keeps per session id gives every later log entry its station
 * fields, and tells whether each active session is Web or a station; a session with no kept login
 * gets empty fields. Patient import and export go through the patients part's own save and search
 * calls. Label definitions take the next id after the largest in the scans part's list.
 */
final class Settings implements Part
{
	/** The seed file's "settings". */
	static final class Seed
	{
		/** Per completion type ("city", "country"): its name in the list of lists. */
		Map<String, String> completionTypes = new HashMap<>();
		/** Per client code, per completion type: the items' texts. */
		Map<String, Map<String, List<String>>> completion = new HashMap<>();
		List<SeedIdentifierType> identifierTypes = new ArrayList<>();
		List<SeedWebLink> webLinks = new ArrayList<>();
	}

	static final class SeedIdentifierType
	{
		int id;
		String client;
		String name;
		boolean printWithRecordNumber;
		String street;
		String city;
		String postalCode;
		String phone;
	}

	/** A web link; without client, shared by every clinic. */
	static final class SeedWebLink
	{
		String client;
		String url;
		String description;
	}

	/** One item of a completion list. */
	private static final class Item
	{
		final int id;
		final String text;
		boolean active = true;

		Item(final int id, final String text)
		{
			this.id = id;
			this.text = text;
		}
	}

	/** The columns of the spreadsheet import, which the patients export writes too. */
	private static final String[] COLUMNS = { "recordnumber", "lastname", "firstname", "hin", "birthdate", "sexe", "addstreet", "addcity", "addprovince", "addpostalcode", "phone1", "note" };

	private final Seed seed;
	private final List<Records.SeedClient> clients;
	private final List<Records.SeedUser> users;
	private final Map<Integer, XSession> sessions;
	private final Patients patients;
	private final Scans scans;
	/** Per client code, per completion type: the items. */
	private final Map<String, Map<String, List<Item>>> completion = new ConcurrentHashMap<>();
	private final Map<String, Map<Integer, XIdentifierType>> identifierTypes = new ConcurrentHashMap<>();
	/** The links by id; the client's numeric id on the clinic's own, none on the shared ones. */
	private final Map<Integer, XWebLink> webLinks = new ConcurrentHashMap<>();
	/** Per client code: the access log, oldest first. */
	private final Map<String, List<XLog>> logs = new ConcurrentHashMap<>();
	/** Per session id: when it logged in and when it last called, and from where (the login's body). */
	private final Map<Integer, Long> loginTimes = new ConcurrentHashMap<>();
	private final Map<Integer, Long> activityTimes = new ConcurrentHashMap<>();
	private final Map<Integer, JsonObject> logins = new ConcurrentHashMap<>();
	private final AtomicInteger nextId = new AtomicInteger(1);

	Settings(final JsonObject json, final List<Records.SeedClient> clients, final List<Records.SeedUser> users, final Map<Integer, XSession> sessions, final Patients patients, final Scans scans)
	{
		this.seed = json == null ? new Seed() : new Gson().fromJson(json, Seed.class);
		this.clients = clients;
		this.users = users;
		this.sessions = sessions;
		this.patients = patients;
		this.scans = scans;
		for (final SeedIdentifierType s : seed.identifierTypes)
		{
			final XIdentifierType t = new XIdentifierType();
			t.initialize();
			t.id = s.id;
			t.name = s.name;
			t.isDeleted = false;
			t.printWithRecordNumber = s.printWithRecordNumber;
			t.street = s.street;
			t.postalCode = s.postalCode;
			t.phonenumber1 = s.phone;
			t.city = s.city == null ? t.city : new XCity(null, s.city);
			settle(t);
			identifierTypes(s.client).put(t.id, t);
			nextId.set(Math.max(nextId.get(), s.id + 1));
		}
		for (final Map.Entry<String, Map<String, List<String>>> client : seed.completion.entrySet())
		{
			for (final Map.Entry<String, List<String>> type : client.getValue().entrySet())
			{
				final List<Item> items = items(client.getKey(), type.getKey());
				type.getValue().forEach(text -> items.add(new Item(nextId.getAndIncrement(), text)));
			}
		}
		for (final SeedWebLink s : seed.webLinks)
		{
			final XWebLink link = new XWebLink();
			link.setId(nextId.getAndIncrement());
			link.setUrl(s.url);
			link.setDescription(s.description);
			link.setClientId(s.client == null ? null : clientId(s.client));
			link.setNeutral();
			webLinks.put(link.getId(), link);
		}
	}

	@Override
	public ReturnObject call(final String endpoint, final XSession session, final JsonObject body)
	{
		switch (endpoint)
		{
			case "CompletionComboAccessor/getCompletionComboTypes":
				final ArrayList<XCompletionComboType> types = new ArrayList<>();
				seed.completionTypes.forEach((type, text) -> types.add(new XCompletionComboType(type, text, true)));
				types.sort(Comparator.comparing(XCompletionComboType::getText));
				return ok(types);
			case "CompletionComboAccessor/cleanType":
				return clean(session, Records.string(body, "completionComboType"));
			case "CompletionComboAccessor/desactiveComboItem":
				return change(session, Records.string(body, "completionComboType"), Records.object(body, "dataObject"), null);
			case "CompletionComboAccessor/replaceComboItem":
				final Object by = Records.object(body, "criteria");
				return by instanceof ICompletionComboItem ? change(session, Records.string(body, "completionComboType"), Records.object(body, "dataObject"), (ICompletionComboItem) by) : error("No item to replace with");
			case "FacilityAccessor/save":
				final Object type = Records.object(body, "dataObject");
				return type instanceof XIdentifierType ? save(session, (XIdentifierType) type) : null;
			case "FacilityAccessor/delete":
				// The identifier type editor's File > Delete: the stored type is marked deleted, as its Active box unchecked saves it.
				final Object deleted = Records.object(body, "dataObject");
				if (!(deleted instanceof XIdentifierType))
				{
					return null;
				}
				final XIdentifierType stored = identifierTypes(session.getClient().getClientCode()).get(((XIdentifierType) deleted).id);
				if (stored == null)
				{
					return error("No identifier type " + ((XIdentifierType) deleted).id);
				}
				final XIdentifierType marked = stored.clone();
				marked.isDeleted = true;
				return save(session, marked);
			case "CommonAccessor/save":
				final Object labels = Records.object(body, "dataObject");
				return labels instanceof XCommonContainer && isLabels((XCommonContainer<?>) labels) ? saveLabels(session, (XCommonContainer<?>) labels) : null;
			case "PreferencesAccessor/getWebLinks":
				return ok(webLinks(session));
			case "PreferencesAccessor/save":
				final Object links = Records.object(body, "dataObject");
				return links instanceof XWebLinkContainer ? saveWebLinks(session, (XWebLinkContainer) links) : null;
			case "LogAccessor/find":
				return ok(find(session, (XSearchLogCriteria) Records.object(body, "dataObject")));
			case "LoginAccessor/findActiveSessions":
				return ok(activeSessions(session));
			case "PreferencesAccessor/executeTask":
				return "import".equals(Records.string(body, "taskName")) ? importPatients(session, (Map<?, ?>) Records.object(body, "dataObject")) : null;
			case "PreferencesAccessor/exportPatients":
				return export(session, (Character) Records.object(body, "dataObject"), false);
			case "PreferencesAccessor/exportPatientsClinicDatas":
				return export(session, (Character) Records.object(body, "parameters"), true);
			default:
				return null;
		}
	}

	/** The items of a completion list this part keeps (identifier types included); null for another type. */
	ArrayList<Serializable> completionItems(final XSession session, final String type)
	{
		final String client = session.getClient().getClientCode();
		if (XBaseIdentifierType.type.equals(type))
		{
			final ArrayList<Serializable> list = new ArrayList<>();
			identifierTypes(client).values().stream().sorted(Comparator.comparing((XIdentifierType t) -> t.id)).forEach(t -> list.add(t.clone()));
			return list;
		}
		if (!seed.completionTypes.containsKey(type))
		{
			return null;
		}
		final ArrayList<Serializable> list = new ArrayList<>();
		for (final Item i : items(client, type))
		{
			list.add(item(type, i));
		}
		return list;
	}

	/** Keeps an entry the program logged, with the session's user, the time and the patient named. */
	void logged(final XSession session, final XNewLog entry)
	{
		if (entry == null)
		{
			return;
		}
		final XLog log = log(session, entry.getType1(), entry.getType2());
		log.setText(entry.getDataText() != null ? entry.getDataText() : entry.getDataType() == null ? null : entry.getDataType() + " " + entry.getDataId());
		final XPatient p = patients.byId(session, entry.getDataIdPatient());
		if (p != null)
		{
			log.setPatientName(p.lastName + ", " + p.firstName);
			log.setPatientNam(p.healthInsuranceNumber);
		}
		logs(session.getClient().getClientCode()).add(log);
	}

	/** A login: the session's times start now and the log keeps it with the station it came from. */
	void loggedIn(final XSession session, final JsonObject body)
	{
		final long now = System.currentTimeMillis();
		loginTimes.put(session.getId(), now);
		activityTimes.put(session.getId(), now);
		logins.put(session.getId(), body);
		logs(session.getClient().getClientCode()).add(log(session, XLogType1.LOG_IN, XLogType2.SUCCESS));
	}

	/** A login refused (bad password, unknown or blocked user): kept with the name tried and the station it came from. */
	void loginFailed(final String client, final String userName, final JsonObject body)
	{
		final XLog log = new XLog();
		log.setId(nextId.getAndIncrement());
		log.setDateTime(System.currentTimeMillis());
		log.setType1(XLogType1.LOG_IN);
		log.setType2(XLogType2.FAIL);
		log.setUserName(userName);
		log.setSystemUser(Records.string(body, "systemUser"));
		log.setIpAddress(Records.string(body, "ip"));
		log.setMacAddress(Records.string(body, "macAddress"));
		logs(client).add(log);
	}

	/** A session closed, the caller's own or another (id). */
	void loggedOut(final XSession session, final Integer id)
	{
		final XLog log = log(session, XLogType1.LOG_IN, XLogType2.LOG_OUT_SESSION);
		log.setText("Session " + (id == null ? session.getId() : id));
		logs(session.getClient().getClientCode()).add(log);
	}

	/** A call of the session: its last activity. */
	void touch(final XSession session)
	{
		activityTimes.put(session.getId(), System.currentTimeMillis());
	}

	private XLog log(final XSession session, final XLogType1 type1, final XLogType2 type2)
	{
		final JsonObject login = logins.getOrDefault(session.getId(), new JsonObject());
		final XLog log = new XLog();
		log.setId(nextId.getAndIncrement());
		log.setDateTime(System.currentTimeMillis());
		log.setType1(type1);
		log.setType2(type2);
		log.setUserName(session.getUser().name);
		log.setUserRoles(session.getUser().role);
		log.setCrisis(Boolean.TRUE.equals(session.getUser().crisisRoleEnabled));
		log.setSystemUser(Records.string(login, "systemUser"));
		log.setIpAddress(Records.string(login, "ip"));
		log.setMacAddress(Records.string(login, "macAddress"));
		return log;
	}

	/**
	 * The client's log entries that meet every criterion sent (types, days in the client's time
	 * zone, user, patient), newest first, at most the limit.
	 */
	private ArrayList<XLog> find(final XSession session, final XSearchLogCriteria c)
	{
		final List<XLog> all = logs(session.getClient().getClientCode());
		final ArrayList<XLog> found = new ArrayList<>();
		for (int i = all.size() - 1; i >= 0 && (c.limit == null || c.limit <= 0 || found.size() < c.limit); i--)
		{
			final XLog l = all.get(i);
			final LocalDate day = LocalDate.fromDayFrom1970((int) java.time.Instant.ofEpochMilli(l.getDateTime()).atZone(session.getClientPreferences().timeZone.toZoneId()).toLocalDate().toEpochDay());
			if ((c.logType1 == null || c.logType1 == l.getType1()) && (c.logType2 == null || c.logType2 == l.getType2())
					&& (c.dateRange == null || c.dateRange.contains(day))
					&& (c.idUser == null || userName(session, c.idUser).equals(l.getUserName()))
					&& (c.idPatient == null || patientName(session, c.idPatient).equals(l.getPatientName())))
			{
				found.add(l);
			}
		}
		return found;
	}

	private String userName(final XSession session, final Integer id)
	{
		return users.stream().filter(u -> u.id == id && u.client.equals(session.getClient().getClientCode())).map(u -> u.name).findFirst().orElse("");
	}

	private Integer clientId(final String code)
	{
		return clients.stream().filter(c -> c.code.equals(code)).map(c -> (int) c.id).findFirst().orElse(null);
	}

	private String patientName(final XSession session, final Integer id)
	{
		final XPatient p = patients.byId(session, id);
		return p == null ? "" : p.lastName + ", " + p.firstName;
	}

	/** The open sessions of the caller's client. */
	private ArrayList<XActiveSession> activeSessions(final XSession session)
	{
		final ArrayList<XActiveSession> list = new ArrayList<>();
		for (final XSession s : sessions.values())
		{
			if (s.getClient().getClientCode().equals(session.getClient().getClientCode()))
			{
				final XActiveSession a = new XActiveSession();
				a.id = s.getId();
				a.userId = s.getUser().getId();
				a.lastLoginTime = loginTimes.get(s.getId());
				a.lastActivityTime = activityTimes.get(s.getId());
				a.sessionType = Records.string(logins.getOrDefault(s.getId(), new JsonObject()), "st") == null ? "Web" : "Poste";
				list.add(a);
			}
		}
		return list;
	}

	/** Clean: the deactivated items go, and of the items with the same text (case and accents aside) the first stays. */
	private ReturnObject clean(final XSession session, final String type)
	{
		final List<Item> items = items(session.getClient().getClientCode(), type);
		synchronized (items)
		{
			final java.util.Set<String> seen = new HashSet<>();
			items.removeIf(i -> !i.active || !seen.add(plain(i.text)));
		}
		return ok(null);
	}

	/** Deactivates the items sent (by == null), or replaces them by the item by: they leave the list. */
	private ReturnObject change(final XSession session, final String type, final Object sent, final ICompletionComboItem by)
	{
		final List<Item> items = items(session.getClient().getClientCode(), type);
		final java.util.Set<Integer> ids = new HashSet<>();
		for (final Object o : sent instanceof List ? (List<?>) sent : List.of())
		{
			if (o instanceof ICompletionComboItem && ((ICompletionComboItem) o).getId() != null)
			{
				ids.add(((ICompletionComboItem) o).getId());
			}
		}
		if (by != null)
		{
			ids.remove(by.getId());
			items.removeIf(i -> ids.contains(i.id));
		}
		else
		{
			items.stream().filter(i -> ids.contains(i.id)).forEach(i -> i.active = false);
		}
		return ok(null);
	}

	/** Stores the identifier type for a user with the EDIT_IDENTIFIER_TYPE right; the name is required. */
	private ReturnObject save(final XSession session, final XIdentifierType type)
	{
		if (!XRight.hasRight(XRight.EDIT_IDENTIFIER_TYPE, session.getUser().getCrisisManagedRole()))
		{
			return error(DefaultService.newRIGHT_REQUIRED(XRight.EDIT_IDENTIFIER_TYPE));
		}
		if (isBlank(type.name))
		{
			return error(new Status(IStatus.Severity.ERROR, Messages.getString("REQUIRED_DATA") + " : " + Messages.getString("NOM")));
		}
		final Map<Integer, XIdentifierType> stored = identifierTypes(session.getClient().getClientCode());
		if (type.id == null)
		{
			type.id = nextId.getAndIncrement();
		}
		else if (!stored.containsKey(type.id))
		{
			return error("No identifier type " + type.id);
		}
		if (type.isDeleted == null)
		{
			type.isDeleted = false;
		}
		settle(type);
		stored.put(type.id, type);
		return ok(type.clone());
	}

	private static void settle(final XIdentifierType type)
	{
		for (final EditableDataObject part : new EditableDataObject[] { type.city, type.province, type.country })
		{
			if (part != null)
			{
				part.setNeutral();
			}
		}
		type.setNeutral();
	}

	private static boolean isLabels(final XCommonContainer<?> container)
	{
		return !container.getObjects().isEmpty() && container.getObjects().stream().allMatch(o -> o instanceof XLabelDef);
	}

	/**
	 * Stores the label definitions of the container in the list the scans part reads: new ones get
	 * an id, changed ones replace the stored one, removed ones are kept as deleted. Answers the
	 * container as stored, without the removed ones.
	 */
	private ReturnObject saveLabels(final XSession session, final XCommonContainer<?> container)
	{
		final List<XLabelDef> stored = scans.labels(session.getClient().getClientCode());
		synchronized (stored)
		{
			for (final java.util.Iterator<?> i = container.getObjects().iterator(); i.hasNext();)
			{
				final XLabelDef l = (XLabelDef) i.next();
				final boolean removed = ModificationStatusManager.deleted.contains(l.getModificationStatus());
				if (l.getId() == null)
				{
					if (removed)
					{
						i.remove();
						continue;
					}
					l.setId(stored.stream().mapToInt(XLabelDef::getId).max().orElse(0) + 1);
				}
				if (removed)
				{
					l.setIsDeleted(true);
					i.remove();
				}
				else if (l.getIsDeleted() == null)
				{
					l.setIsDeleted(false);
				}
				l.setNeutral();
				stored.removeIf(s -> s.getId().equals(l.getId()));
				stored.add(l.clone());
			}
		}
		container.setNeutral();
		return ok(container);
	}

	/** The shared links and the clinic's own. */
	private XWebLinkContainer webLinks(final XSession session)
	{
		final XWebLinkContainer container = new XWebLinkContainer();
		webLinks.values().stream().filter(l -> l.getClientId() == null || l.getClientId().equals(clientId(session.getClient().getClientCode())))
				.sorted(Comparator.comparing(XWebLink::getId)).forEach(l -> container.getWebLinks().add(l.clone()));
		container.getWebLinks().forEach(EditableDataObject::setNeutral);
		container.setNeutral();
		return container;
	}

	/** New links become the clinic's own; the clinic's links removed go; the shared ones stay as they are. */
	private ReturnObject saveWebLinks(final XSession session, final XWebLinkContainer container)
	{
		final Integer client = clientId(session.getClient().getClientCode());
		for (final XWebLink l : container.getWebLinks())
		{
			final XWebLink old = l.getId() == null ? null : webLinks.get(l.getId());
			if (old != null && old.getClientId() == null || old == null && l.getId() != null)
			{
				continue;
			}
			if (ModificationStatusManager.deleted.contains(l.getModificationStatus()))
			{
				if (old != null)
				{
					webLinks.remove(old.getId());
				}
				continue;
			}
			if (isBlank(l.getUrl()))
			{
				return error(new Status(IStatus.Severity.ERROR, Messages.getString("REQUIRED_DATA") + " : URL"));
			}
			final XWebLink stored = l.clone();
			stored.setId(l.getId() == null ? nextId.getAndIncrement() : l.getId());
			stored.setClientId(client);
			stored.setNeutral();
			webLinks.put(stored.getId(), stored);
		}
		return ok(webLinks(session));
	}

	/**
	 * The spreadsheet rows as patients of the caller's client: a row whose health number is a
	 * stored patient's updates that patient when update is "true" and is passed over otherwise; a
	 * row without last name, first name or a readable birth date (yyyy-MM-dd) fails. The answer's
	 * data holds the failed rows (row index: reason), none when all went in.
	 */
	private ReturnObject importPatients(final XSession session, final Map<?, ?> parameters)
	{
		if (!XRight.hasRight(XRight.IMPORT_PATIENT, session.getUser().getCrisisManagedRole()))
		{
			return error(DefaultService.newRIGHT_REQUIRED(XRight.IMPORT_PATIENT));
		}
		final boolean update = "true".equals(parameters.get("update"));
		final HashMap<String, String> failed = new HashMap<>();
		int imported = 0;
		for (final Object o : (List<?>) parameters.get("data"))
		{
			final Map<?, ?> row = (Map<?, ?>) o;
			final String index = String.valueOf(row.get("index"));
			final String reason = importRow(session, row, update);
			if (reason == null)
			{
				imported++;
			}
			else if (!reason.isEmpty())
			{
				failed.put(index, reason);
			}
		}
		return ok(new Status("IMPORT", IStatus.Severity.OK, imported + " patients", null, failed.isEmpty() ? null : failed));
	}

	/** Null when stored, "" when passed over, else why the row failed. */
	private String importRow(final XSession session, final Map<?, ?> row, final boolean update)
	{
		String last = text(row, "lastname");
		String first = text(row, "firstname");
		final String full = text(row, "fullname");
		if (isBlank(last) && full.contains(","))
		{
			last = full.substring(0, full.indexOf(',')).trim();
			first = full.substring(full.indexOf(',') + 1).trim();
		}
		if (isBlank(last) || isBlank(first))
		{
			return "nom ou prénom manquant";
		}
		final java.time.LocalDate birth;
		try
		{
			birth = java.time.LocalDate.parse(text(row, "birthdate"));
		}
		catch (final java.time.format.DateTimeParseException e)
		{
			return "date de naissance illisible : " + text(row, "birthdate");
		}
		final String hin = text(row, "hin").replace(" ", "").toUpperCase();
		XPatient p = null;
		if (!hin.isEmpty())
		{
			for (final XPatient s : storedPatients(session))
			{
				if (hin.equalsIgnoreCase(String.valueOf(s.healthInsuranceNumber).replace(" ", "")))
				{
					p = s;
				}
			}
			if (p != null && !update)
			{
				return "";
			}
		}
		if (p == null)
		{
			p = new XPatient();
			p.initialize();
			p.languageCode = 0;
			p.maritalStatus = 0;
			p.isSensible = false;
			p.isScanned = false;
			final XAddress address = new XAddress();
			address.initialize();
			p.lstAddress.add(address);
			final XContactInformation phone = new XContactInformation();
			phone.initialize();
			phone.typeContact = XContactInformation.CONTACT_TYPE_PHONE;
			phone.importance = 0;
			p.lstContactInformation.add(phone);
		}
		p.lastName = last;
		p.firstName = first;
		p.birthDate = LocalDate.fromDayFrom1970((int) birth.toEpochDay());
		p.healthInsuranceNumber = hin.isEmpty() ? p.healthInsuranceNumber : hin;
		p.gender = isBlank(text(row, "sexe")) ? p.gender : text(row, "sexe").substring(0, 1).toUpperCase();
		p.patientRecordNumber = isBlank(text(row, "recordnumber")) ? p.patientRecordNumber : text(row, "recordnumber");
		p.note = isBlank(text(row, "note")) ? p.note : text(row, "note");
		final XAddress address = p.lstAddress.get(0);
		address.street = isBlank(text(row, "addstreet")) ? address.street : text(row, "addstreet");
		address.city = isBlank(text(row, "addcity")) ? address.city : new XCity(null, text(row, "addcity"));
		address.province = isBlank(text(row, "addprovince")) ? address.province : new XProvince(null, text(row, "addprovince"));
		address.country = isBlank(text(row, "addcountry")) ? address.country : new XCountry(null, text(row, "addcountry"));
		address.postalCode = isBlank(text(row, "addpostalcode")) ? address.postalCode : text(row, "addpostalcode");
		if (!p.lstContactInformation.isEmpty() && !isBlank(text(row, "phone1")))
		{
			p.lstContactInformation.get(0).contact = text(row, "phone1");
		}
		final JsonObject save = new JsonObject();
		save.addProperty("dataObject", Base64.getEncoder().encodeToString(LZMAClientSerialiser.serialize(p)));
		final ReturnObject answer = patients.call("PatientAccessor/save", session, save);
		Patients.notifications.answered("PatientAccessor/save", session, save, answer);
		return answer.getStatus().isOkToProceed() ? null : String.valueOf(answer.getStatus());
	}

	private static String text(final Map<?, ?> row, final String column)
	{
		final Object v = row.get(column);
		return v == null ? "" : v.toString().trim();
	}

	/**
	 * The stored patients as delimited text, a header line first: the import's columns, or (clinic
	 * data) the record number, names, health number, treating professional, alerts and note.
	 */
	private ReturnObject export(final XSession session, final Character delimiter, final boolean clinicData)
	{
		final XRight right = XRight.EXPORT_PATIENT;
		if (!XRight.hasRight(right, session.getUser().getCrisisManagedRole()))
		{
			return error(DefaultService.newRIGHT_REQUIRED(right));
		}
		final String d = String.valueOf(delimiter == null ? ';' : delimiter);
		final StringBuilder csv = new StringBuilder();
		csv.append(String.join(d, clinicData ? new String[] { "recordnumber", "lastname", "firstname", "hin", "treatingprofessional", "alerts", "note" } : COLUMNS)).append('\n');
		for (final XPatient p : storedPatients(session))
		{
			final List<String> line = new ArrayList<>();
			if (clinicData)
			{
				final List<String> alerts = new ArrayList<>();
				(p.lstPatientAlerts == null ? List.<Object>of() : p.lstPatientAlerts).forEach(a -> alerts.add(String.valueOf(a)));
				for (final Object v : new Object[] { p.patientRecordNumber, p.lastName, p.firstName, p.healthInsuranceNumber, p.treatingProfessionnal, String.join(" | ", alerts), p.note })
				{
					line.add(v == null ? "" : v.toString());
				}
			}
			else
			{
				final XAddress a = p.lstAddress == null || p.lstAddress.isEmpty() ? new XAddress() : p.lstAddress.get(0);
				final String phone = p.lstContactInformation == null || p.lstContactInformation.isEmpty() ? null : p.lstContactInformation.get(0).contact;
				for (final Object v : new Object[] { p.patientRecordNumber, p.lastName, p.firstName, p.healthInsuranceNumber,
						p.birthDate == null ? null : java.time.LocalDate.ofEpochDay(p.birthDate.dayFrom1970), p.gender, a.street,
						a.city == null ? null : a.city.getName(), a.province == null ? null : a.province.getText(), a.postalCode, phone, p.note })
				{
					line.add(v == null ? "" : v.toString());
				}
			}
			line.replaceAll(v -> v.contains(d) || v.contains("\"") || v.contains("\n") ? "\"" + v.replace("\"", "\"\"") + "\"" : v);
			csv.append(String.join(d, line)).append('\n');
		}
		return ok(new Status("EXPORT", IStatus.Severity.OK, null, null, csv.toString()));
	}

	/** Every stored patient of the client, through the patients' own search. */
	private List<XPatient> storedPatients(final XSession session)
	{
		final JsonObject everyone = new JsonObject();
		everyone.addProperty("no_limit", true);
		final List<XPatient> list = new ArrayList<>();
		for (final XPatientListText t : (XPatientListText[]) patients.call("PatientAccessor/findPatient", session, everyone).getObj())
		{
			list.add(t.getPatient());
		}
		return list;
	}

	private static ICompletionComboItem item(final String type, final Item i)
	{
		if (XCountry.type.equals(type))
		{
			final XCountry c = new XCountry(i.id, i.text);
			c.isDeleted = i.active ? 0 : 1;
			c.setNeutral();
			return c;
		}
		final XCity c = new XCity(i.id, i.text);
		c.isDeleted = i.active ? 0 : 1;
		c.setNeutral();
		return c;
	}

	private List<Item> items(final String client, final String type)
	{
		return completion.computeIfAbsent(client, c -> new ConcurrentHashMap<>()).computeIfAbsent(String.valueOf(type), t -> new CopyOnWriteArrayList<>());
	}

	private Map<Integer, XIdentifierType> identifierTypes(final String client)
	{
		return identifierTypes.computeIfAbsent(client, c -> new ConcurrentHashMap<>());
	}

	private List<XLog> logs(final String client)
	{
		return logs.computeIfAbsent(client, c -> new CopyOnWriteArrayList<>());
	}
}
