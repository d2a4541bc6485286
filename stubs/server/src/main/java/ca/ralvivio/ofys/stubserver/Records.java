/*
 * Stand-in for the clinic's records server (not part of this program): the data and the answers.
 * Data lives in memory, seeded from a JSON file (clients, sites, users with passwords, patients);
 * login checks the DES-encrypted password, saves store, finds read what is stored. The patient
 * calls are answered by Patients, the user accounts and preferences by Users.
 */
package ca.ralvivio.ofys.stubserver;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.Normalizer;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import ca.ralvivio.ofys.data.middle.dataobjects.XClient;
import ca.ralvivio.ofys.data.middle.dataobjects.XClientEnvironment;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObjectList;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.log.XLogType1;
import ca.ralvivio.ofys.data.middle.dataobjects.log.XNewLog;
import ca.ralvivio.ofys.data.middle.dataobjects.medication.XPrescriptionPrintFormat;
import ca.ralvivio.ofys.data.middle.dataobjects.preferences.XClientPreferences;
import ca.ralvivio.ofys.data.middle.dataobjects.preferences.XDeviseSymbol;
import ca.ralvivio.ofys.data.middle.dataobjects.preferences.XFormatDate;
import ca.ralvivio.ofys.data.middle.dataobjects.preferences.XUserPreferences;
import ca.ralvivio.ofys.data.middle.dataobjects.signatures.CUserSignatures;
import ca.ralvivio.ofys.data.middle.dataobjects.site.XSite;
import ca.ralvivio.ofys.status.IStatus;
import ca.ralvivio.ofys.status.MultiStatus;
import ca.ralvivio.ofys.status.Status;
import ca.ralvivio.ofys.status.service.LoginService;
import ca.ralvivio.ofys.util.LZMAClientSerialiser;
import ca.ralvivio.util1.ByteSerialiser;
import ca.ralvivio.util1.date.LocalDate;
import ca.ralvivio.util1.encryption.DesEncrypter;

public final class Records
{
	/** The seed file's form. */
	static final class Seed
	{
		List<SeedClient> clients = new ArrayList<>();
		List<SeedSite> sites = new ArrayList<>();
		List<SeedUser> users = new ArrayList<>();
		List<Patients.SeedPatient> patients = new ArrayList<>();
		JsonObject dsq = new JsonObject();
		JsonObject professionals = new JsonObject();
		JsonObject scans = new JsonObject();
		JsonObject appointments = new JsonObject();
		JsonObject eforms = new JsonObject();
		JsonObject tasks = new JsonObject();
		JsonObject laboResults = new JsonObject();
		JsonObject ressources = new JsonObject();
		JsonObject employees = new JsonObject();
		/** Help topics: section (guide.html, a view id) -> language -> title and text. */
		JsonObject help = new JsonObject();
		JsonObject reports = new JsonObject();
		JsonObject ramq = new JsonObject();
		JsonObject courriels = new JsonObject();
		JsonObject searches = new JsonObject();
		JsonObject templates = new JsonObject();
		JsonObject encounters = new JsonObject();
		JsonObject settings = new JsonObject();
		JsonObject prevention = new JsonObject();
		JsonObject surveys = new JsonObject();
		JsonObject faxes = new JsonObject();
	}

	static final class SeedClient
	{
		short id;
		String code;
		String environment;
		String licenceExpiration;
		SeedPreferences preferences = new SeedPreferences();
	}

	static final class SeedPreferences
	{
		String timeZone = "America/Montreal";
		String formatDate = "YYYY_MM_DD";
		String deviseSymbol = "DOLLAR";
		String prescriptionPrintFormat = "PRESCRIPTION";
		int patientRecordNumberLength;
		int patientRecordNumberAuto;
		int isDieseTempNumber;
		int returnListLength;
		int inactionTimer;
		boolean isDsqEnabled;
		String defaultRegionalCode;
		Integer passwordChangeFrequency;
		Integer userExpirationWeeks;
		Integer mustChangePasswordDelay;
		Integer numberOldPasswords;
		Integer numberReusePasswords;
		/** Bad passwords in a row that block the user (0: never). */
		Integer numberOfPasswordErrorBeforeLock;
	}

	static final class SeedSite
	{
		int id;
		String client;
		String code;
		String name;
		boolean workSite;
		boolean drugStore;
		boolean deleted;
		int[] color;
		String street;
		String city;
		String province;
		String postalCode;
		String phone;
	}

	static final class SeedUser
	{
		int id;
		String client;
		String name;
		String password;
		int person;
		String personName;
		List<String> roles = new ArrayList<>();
		int site;
		boolean responsibilityAccepted;
		boolean passwordExpired;
		/** The alias of the user's DSQ key (user preferences). */
		String dsqAlias;
		boolean blocked;
		boolean deleted;
		List<String> crisisRoles = new ArrayList<>();
		boolean crisisRoleEnabled;
		transient LocalDate crisisRoleEndDate;
		transient LocalDate validFrom;
		transient LocalDate validTo;
		/** Bad passwords in a row. */
		transient int failures;
		/** Built from the seed at first use (Users.preferences), then as saved. */
		transient XUserPreferences preferences;
	}

	private final Seed seed;
	private final Patients patients;
	private final Dsq dsq;
	private final Professionals professionals;
	private final Sites sites;
	private final Scans scans;
	private final Appointments appointments;
	private final Eforms eforms;
	private final Tasks tasks;
	private final LaboResults laboResults;
	private final Ressources ressources;
	private final Employees employees;
	private final Searches searches;
	private final Templates templates;
	private final Encounters encounters;
	private final Users users;
	private final Help help;
	private final Reports reports;
	private final Ramq ramq;
	private final Courriels courriels;
	private final TwoFactor twoFactor;
	private final Settings settings;
	private final Prevention prevention;
	private final Surveys surveys;
	private final Search search;
	private final DashboardCounts dashboardCounts;
	private final Faxes faxes;
	private final Outside outside = new Outside();
	private final Notifications notifications;
	/** Per client code: the client's preferences as stored (built at the client's first login). */
	private final Map<String, XClientPreferences> clientPreferences = new ConcurrentHashMap<>();
	private final Map<Integer, XSession> sessions = new ConcurrentHashMap<>();
	private final List<XNewLog> logs = new CopyOnWriteArrayList<>();
	private final List<Object> shippedLogs = new CopyOnWriteArrayList<>();
	private final AtomicInteger nextSessionId = new AtomicInteger(1000);

	Records(final Seed seed)
	{
		this.seed = seed;
		this.patients = new Patients(seed.patients);
		this.dsq = new Dsq(seed.dsq, patients);
		this.professionals = new Professionals(seed.professionals, seed.users, patients);
		this.sites = new Sites(seed.sites);
		this.scans = new Scans(seed.scans, patients, professionals);
		this.appointments = new Appointments(seed.appointments, patients);
		this.eforms = new Eforms(seed.eforms, patients);
		this.tasks = new Tasks(seed.tasks, patients);
		this.laboResults = new LaboResults(seed.laboResults, patients, professionals);
		this.ressources = new Ressources(seed.ressources, patients, appointments);
		this.employees = new Employees(seed.employees, seed.users);
		this.templates = new Templates(seed.templates);
		this.encounters = new Encounters(seed.encounters);
		this.searches = new Searches(seed.searches, patients, appointments, laboResults, professionals, sites, encounters);
		eforms.recordsIn(encounters);
		dsq.prescriptionsIn(encounters);
		this.users = new Users(seed.users, sessions, clientPreferences, professionals);
		this.help = new Help(seed.help, sessions);
		this.reports = new Reports(seed.reports, patients, appointments, laboResults, scans, professionals, dsq);
		this.ramq = new Ramq(seed.ramq, patients, sites, professionals);
		patients.moveWith(appointments::movePatient, laboResults::movePatient, scans::movePatient, tasks::movePatient);
		patients.flagsFrom(laboResults, scans, appointments, encounters, professionals);
		scans.tasksIn(tasks);
		this.courriels = new Courriels(seed.courriels, seed.users, patients);
		this.twoFactor = new TwoFactor(seed.users);
		this.settings = new Settings(seed.settings, seed.clients, seed.users, sessions, patients, scans);
		this.prevention = new Prevention(seed.prevention, patients);
		this.surveys = new Surveys(seed.surveys, patients);
		this.search = new Search(professionals, employees);
		this.dashboardCounts = new DashboardCounts(laboResults, scans, tasks, patients, encounters);
		this.faxes = new Faxes(seed.faxes, patients);
		this.notifications = new Notifications(seed.users, professionals);
		Patients.notifications = notifications;
	}

	public static Records load(final Path file) throws IOException
	{
		try (Reader in = Files.newBufferedReader(file, StandardCharsets.UTF_8))
		{
			return new Records(new Gson().fromJson(in, Seed.class));
		}
	}

	Help help()
	{
		return help;
	}

	/** The drug reference's stand-in, which answers from the encounters' drug list. */
	DrugRef drugRef()
	{
		return encounters.drugRef();
	}

	public List<XNewLog> getLogs()
	{
		return logs;
	}

	/** The client's log shipping: keeps the entries, answers a JSON Response whose struct is true. */
	String putLog(final JsonObject body)
	{
		final JsonElement e = body.get("log");
		final byte[] bytes = e == null || e.isJsonNull() ? null : e.isJsonArray() ? new Gson().fromJson(e, byte[].class) : Base64.getDecoder().decode(e.getAsString());
		final Object entries = bytes == null ? null : ByteSerialiser.deserialize(bytes);
		if (entries instanceof List)
		{
			shippedLogs.addAll((List<?>) entries);
		}
		return "{\"errorIndicator\":false,\"errorMessage\":null,\"html\":null,\"struct\":true}";
	}

	/** One call; null when this server does not know the endpoint. */
	ReturnObject call(final String accessor, final String method, final JsonObject body, final String clientHeader, final String userHeader, final Integer cookieSession)
	{
		final String endpoint = accessor + "/" + method;
		if (endpoint.equals("LoginAccessor/logIn"))
		{
			return logIn(body);
		}
		if (endpoint.equals("LoginAccessor/sendTwoFactorCodeToEmail") || endpoint.equals("LoginAccessor/saveTwoFactorConfigEmail"))
		{
			// The set-up asked for at login: no session yet, the user is known by its password.
			final String password = DesEncrypter.decryptMeOr(string(body, "password"), null);
			final SeedUser user = seed.users.stream().filter(u -> u.client.equalsIgnoreCase(String.valueOf(string(body, "clientCode"))) && !u.deleted && !u.blocked
					&& u.name.equals(string(body, "userName")) && u.password.equals(password)).findFirst().orElse(null);
			return user == null ? error(LoginService.newBAD_PASSWORD_BAD_LOGIN()) : twoFactor.setUpAtLogin(endpoint, user, body);
		}
		final XSession session = sessionOf(body, clientHeader, userHeader, cookieSession);
		if (session == null)
		{
			return error(LoginService.newNO_ACTIVE_SESSION_FOUND());
		}
		settings.touch(session);
		switch (endpoint)
		{
			case "LoginAccessor/logOut":
				// No id: the caller's own session; an id: another session of the caller's.
				final Integer id = integer(body, "id");
				settings.loggedOut(session, id);
				sessions.remove(id == null ? session.getId() : id);
				return ok(null);
			case "LoginAccessor/lockSession":
				session.setLocked(true);
				return ok(null);
			case "LoginAccessor/unlockSession":
				session.setLocked(false);
				return ok(null);
			case "LoginAccessor/setUserSessionSite":
				session.setSite(integer(body, "site"));
				return ok(null);
			case "LogAccessor/log":
				return log(session, (XNewLog) object(body, "dataObject"));
			case "CompletionComboAccessor/findAllCompletionComboType":
				final ArrayList<Serializable> professionalItems = professionals.completionItems(session, string(body, "type"));
				final ArrayList<Serializable> ressourceItems = ressources.completionItems(session, string(body, "type"));
				final ArrayList<Serializable> employeeItems = employees.completionItems(session, string(body, "type"));
				final ArrayList<Serializable> settingItems = settings.completionItems(session, string(body, "type"));
				return ok(professionalItems != null ? professionalItems : ressourceItems != null ? ressourceItems
						: employeeItems != null ? employeeItems : settingItems != null ? settingItems : comboItems(session, string(body, "type")));
			default:
				for (final Part part : new Part[] { patients, dsq, professionals, sites, scans, appointments, eforms, users, tasks, laboResults, ressources, employees, reports, ramq, courriels, twoFactor, searches, templates, encounters, settings, prevention, surveys, search, dashboardCounts, faxes, outside })
				{
					final ReturnObject answer = part.call(endpoint, session, body);
					if (answer != null)
					{
						notifications.answered(endpoint, session, body, answer);
						return answer;
					}
				}
				return null;
		}
	}

	private ReturnObject logIn(final JsonObject body)
	{
		final SeedClient client = seed.clients.stream().filter(c -> c.code.equalsIgnoreCase(String.valueOf(string(body, "code_client")))).findFirst().orElse(null);
		if (client == null)
		{
			return error(LoginService.newCLIENT_DOES_NOT_EXIST());
		}
		final String password = DesEncrypter.decryptMeOr(string(body, "password"), null);
		final SeedUser user = seed.users.stream().filter(u -> u.client.equals(client.code) && !u.deleted && u.name.equals(string(body, "username"))).findFirst().orElse(null);
		final XClientPreferences clientPreferences = this.clientPreferences.computeIfAbsent(client.code, c -> appointments.preferences(c, preferences(client)));
		if (user != null && user.blocked)
		{
			settings.loginFailed(client.code, string(body, "username"), body);
			return error(LoginService.newUSER_BLOCKED());
		}
		if (user == null || password == null || !password.equals(user.password))
		{
			// After the client's number of bad passwords in a row, the user is blocked until unblocked.
			final Integer limit = clientPreferences.numberOfPasswordErrorBeforeLock;
			if (user != null && limit != null && limit > 0 && ++user.failures >= limit)
			{
				user.blocked = true;
			}
			settings.loginFailed(client.code, string(body, "username"), body);
			return error(LoginService.newBAD_PASSWORD_BAD_LOGIN());
		}
		user.failures = 0;
		final LocalDate today = LocalDate.fromDayFrom1970((int) java.time.LocalDate.now(clientPreferences.timeZone.toZoneId()).toEpochDay());
		if (user.validFrom != null && user.validFrom.compareTo(today) > 0 || user.validTo != null && user.validTo.compareTo(today) < 0)
		{
			return error(LoginService.newUSER_INVALID_DATE_RANGE());
		}
		final ReturnObject refused = twoFactor.logIn(user, integer(body, "twoFactorCode"), clientPreferences.isTwoFactorEnforced());
		if (refused != null)
		{
			return refused;
		}
		final XSession session = new XSession();
		session.setId(nextSessionId.getAndIncrement());
		session.setUser(Users.xuser(user));
		twoFactor.fill(session.getUser());
		session.setClient(xclient(client));
		session.setClientPreferences(clientPreferences);
		session.setLocale(locale(string(body, "nl")));
		session.setSite(user.site);
		session.setRole(session.getUser().role);
		session.setSignatures(new CUserSignatures());
		sessions.put(session.getId(), session);
		settings.loggedIn(session, body);
		final MultiStatus status = new MultiStatus();
		if (user.passwordExpired)
		{
			status.add(LoginService.newPASSWORD_IS_EXPIRED());
		}
		else if (!user.responsibilityAccepted)
		{
			status.add(LoginService.newUSER_RESPONSABILITIES());
		}
		final ReturnObject answer = new ReturnObject(status);
		answer.setObj(session);
		return answer;
	}

	private ReturnObject log(final XSession session, final XNewLog entry)
	{
		logs.add(entry);
		settings.logged(session, entry);
		if (entry != null && entry.getType1() == XLogType1.RESPONSIBILITY_STATEMENT_ACCEPTED)
		{
			users.userOf(session).responsibilityAccepted = true;
		}
		return ok(null);
	}

	private ArrayList<Serializable> comboItems(final XSession session, final String type)
	{
		final ArrayList<Serializable> items = new ArrayList<>();
		if (XSite.type.equals(type))
		{
			items.addAll(sites.of(session));
		}
		else if ("user".equals(type))
		{
			items.addAll(users.baseUsers(session));
		}
		return items;
	}

	/**
	 * The session that the request's credentials name ("name;sessionId" and password in the body),
	 * else its JSESSIONID cookie (set at login; the client's cookie store sends it back), else the
	 * clientCode/userName headers.
	 */
	private XSession sessionOf(final JsonObject body, final String clientHeader, final String userHeader, final Integer cookieSession)
	{
		final String username = string(body, "username");
		if (username != null && username.contains(";"))
		{
			final XSession s = sessions.get(Integer.valueOf(username.substring(username.indexOf(';') + 1)));
			final String password = string(body, "password");
			return s != null && s.getUser().encryptedPassword.equals(password) ? s : null;
		}
		if (cookieSession != null && sessions.containsKey(cookieSession))
		{
			return sessions.get(cookieSession);
		}
		for (final XSession s : sessions.values())
		{
			if (s.getUser().name.equals(userHeader) && s.getClient().getClientCode().equals(clientHeader))
			{
				return s;
			}
		}
		return null;
	}

	private static XClient xclient(final SeedClient c)
	{
		final XClient x = new XClient();
		x.setId(c.id);
		x.setClientCode(c.code);
		x.environment = XClientEnvironment.valueOf(c.environment);
		final java.time.LocalDate d = java.time.LocalDate.parse(c.licenceExpiration);
		x.licenceExpirationDate = LocalDate.fromDayFrom1970((int) d.toEpochDay());
		return x;
	}

	private static XClientPreferences preferences(final SeedClient c)
	{
		final SeedPreferences s = c.preferences;
		final XClientPreferences p = new XClientPreferences();
		p.id = (int) c.id;
		p.timeZone = TimeZone.getTimeZone(s.timeZone);
		p.formatDate = XFormatDate.valueOf(s.formatDate);
		p.deviseSymbol = XDeviseSymbol.valueOf(s.deviseSymbol);
		p.defaultPrescriptionPrintFormat = XPrescriptionPrintFormat.valueOf(s.prescriptionPrintFormat);
		p.patientRecordNumberLength = s.patientRecordNumberLength;
		p.patientRecordNumberAuto = s.patientRecordNumberAuto;
		p.isDieseTempNumber = s.isDieseTempNumber;
		p.returnListLength = s.returnListLength;
		p.inactionTimer = s.inactionTimer;
		p.isDsqEnabled = s.isDsqEnabled;
		p.defaultRegionalCode = s.defaultRegionalCode;
		p.passwordChangeFrequency = s.passwordChangeFrequency;
		p.userExpirationWeeks = s.userExpirationWeeks;
		p.mustChangePasswordDelay = s.mustChangePasswordDelay;
		p.numberOldPasswords = s.numberOldPasswords;
		p.numberReusePasswords = s.numberReusePasswords;
		p.numberOfPasswordErrorBeforeLock = s.numberOfPasswordErrorBeforeLock;
		p.appointmentTypes = new EditableDataObjectList<>();
		p.appointmentPeriodTypes = new EditableDataObjectList<>();
		return p;
	}

	private static Locale locale(final String nl)
	{
		return nl == null || nl.isEmpty() ? Locale.CANADA_FRENCH : Locale.forLanguageTag(nl.replace('_', '-'));
	}

	/** Lower case, without accents, trimmed; null gives "". What the finds of every part compare. */
	static String plain(final String s)
	{
		return s == null ? "" : Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT).trim();
	}

	static boolean isBlank(final String s)
	{
		return s == null || s.trim().isEmpty();
	}

	static ReturnObject ok(final Object obj)
	{
		final ReturnObject answer = new ReturnObject(new MultiStatus());
		answer.setObj(obj);
		return answer;
	}

	static ReturnObject error(final IStatus status)
	{
		final MultiStatus multi = new MultiStatus();
		multi.add(status);
		return new ReturnObject(multi);
	}

	static ReturnObject error(final String message)
	{
		return error(new Status(IStatus.Severity.ERROR, message));
	}

	static String string(final JsonObject body, final String key)
	{
		final JsonElement e = body.get(key);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	static Integer integer(final JsonObject body, final String key)
	{
		final JsonElement e = body.get(key);
		return e == null || e.isJsonNull() ? null : e.getAsInt();
	}

	/** A JSON boolean (or its text); null or absent gives false. */
	static boolean bool(final JsonObject body, final String key)
	{
		final JsonElement e = body.get(key);
		return e != null && !e.isJsonNull() && e.getAsBoolean();
	}

	/** The name or one of its parts (split at spaces and hyphens) starts with the word. */
	static boolean startsAPart(final String name, final String word)
	{
		if (name.startsWith(word))
		{
			return true;
		}
		for (final String part : name.split("[\\s-]+"))
		{
			if (part.startsWith(word))
			{
				return true;
			}
		}
		return false;
	}

	/** The time zone of the session's client, else this machine's. */
	static ZoneId zone(final XSession session)
	{
		final TimeZone zone = session.getClientPreferences() == null ? null : session.getClientPreferences().timeZone;
		return zone == null ? ZoneId.systemDefault() : zone.toZoneId();
	}

	/** Today in the client's time zone, as days since 1970. */
	static int today(final XSession session)
	{
		return (int) java.time.LocalDate.now(zone(session)).toEpochDay();
	}

	/** A JSON array of numbers; null or absent gives an empty list. */
	static List<Integer> ints(final JsonObject body, final String key)
	{
		final JsonElement e = body.get(key);
		final List<Integer> values = new ArrayList<>();
		if (e != null && e.isJsonArray())
		{
			for (final JsonElement v : e.getAsJsonArray())
			{
				values.add(v.getAsInt());
			}
		}
		return values;
	}

	/** A Kryo-serialised object, sent as a Base64 string. */
	static Object object(final JsonObject body, final String key)
	{
		final String text = string(body, key);
		return text == null ? null : LZMAClientSerialiser.deserialize(Base64.getDecoder().decode(text));
	}
}
