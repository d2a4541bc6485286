/*
 * Stand-in for the clinic's records server (not part of this program): the user accounts and the
 * preferences. The users are the seed file's "users" (Records.Seed.users, the one list that login
 * checks and the professionals' user part reads and writes through the static helpers here); each
 * keeps its own preferences (with the DSQ key alias), its signatures and its count of bad
 * passwords. The clients' preferences are held per client code (built at the first login of the
 * client); saving the preferences container or either preferences object stores them, so the next
 * login and the next getPreferencesContainer return them. Person groups saved through
 * PreferencesAccessor are left to Tasks.
 */
package ca.ralvivio.ofys.stubserver;

import static ca.ralvivio.ofys.stubserver.Records.ok;
import static ca.ralvivio.ofys.stubserver.Records.error;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.JsonObject;

import ca.ralvivio.ofys.data.middle.dataobjects.XBasePerson;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseUser;
import ca.ralvivio.ofys.data.middle.dataobjects.XPreferencesContainer;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.XUser;
import ca.ralvivio.ofys.data.middle.dataobjects.XUserForSelection;
import ca.ralvivio.ofys.data.middle.dataobjects.XUserRole;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.preferences.XClientPreferences;
import ca.ralvivio.ofys.data.middle.dataobjects.preferences.XDsqUserPreferences;
import ca.ralvivio.ofys.data.middle.dataobjects.preferences.XUserPreferences;
import ca.ralvivio.ofys.data.middle.dataobjects.signatures.XUserSignatures;
import ca.ralvivio.ofys.status.IStatus;
import ca.ralvivio.ofys.status.Status;
import ca.ralvivio.ofys.status.service.LoginService;
import ca.ralvivio.util1.encryption.DesEncrypter;

final class Users implements Part
{
	private final List<Records.SeedUser> users;
	private final Map<Integer, XSession> sessions;
	/** Per client code: the client's preferences as stored. */
	private final Map<String, XClientPreferences> clientPreferences;
	private final Part professionals;
	/** Per user id: the signatures saved. */
	private final Map<Integer, XUserSignatures> signatures = new ConcurrentHashMap<>();

	Users(final List<Records.SeedUser> users, final Map<Integer, XSession> sessions, final Map<String, XClientPreferences> clientPreferences, final Part professionals)
	{
		this.users = users;
		this.sessions = sessions;
		this.clientPreferences = clientPreferences;
		this.professionals = professionals;
	}

	/** One call of UserAccessor or PreferencesAccessor; null when the endpoint is unknown or the object saved is not ours. */
	@Override
	public ReturnObject call(final String endpoint, final XSession session, final JsonObject body)
	{
		switch (endpoint)
		{
			case "UserAccessor/changePasswordUser":
				return changePassword(session, Records.string(body, "oldPassword"), Records.string(body, "newPassword"));
			case "UserAccessor/listUsersForSelection":
				return ok(usersForSelection(session));
			case "UserAccessor/getBaseUser":
				final Integer id = Records.integer(body, "id");
				return ok(base(find(session, u -> id != null && u.id == id)));
			case "UserAccessor/getBaseUserByIdPerson":
				final Integer person = Records.integer(body, "id");
				return ok(base(find(session, u -> person != null && u.person == person)));
			case "UserAccessor/getBlockedUsers":
				return ok(blocked(session));
			case "UserAccessor/unblockUser":
				return unblock(session, Records.integer(body, "id"));
			case "UserAccessor/getUserSignatures":
				return ok(signatures(Records.integer(body, "id")));
			case "UserAccessor/save":
				final Object user = Records.object(body, "dataObject");
				if (user instanceof XUserSignatures)
				{
					final XUserSignatures s = (XUserSignatures) user;
					signatures.put(s.idUser, s);
					return ok(s);
				}
				return saveUser(session, (XUser) user);
			case "PreferencesAccessor/getPreferencesContainer":
				final XPreferencesContainer container = new XPreferencesContainer();
				container.clientPreferences = clientPreferences.get(session.getClient().getClientCode());
				container.userPreferences = preferences(userOf(session));
				container.setNeutral();
				return ok(container);
			case "PreferencesAccessor/save":
				return savePreferences(session, Records.object(body, "dataObject"));
			default:
				return null;
		}
	}

	/**
	 * Stores what the preferences editor (the container) or another caller (one preferences
	 * object) sends: the client's preferences for the caller's client, the user's for the caller.
	 * The sessions open then see them. Other objects (person groups) are not ours: null.
	 */
	private ReturnObject savePreferences(final XSession session, final Object saved)
	{
		final XPreferencesContainer container = saved instanceof XPreferencesContainer ? (XPreferencesContainer) saved : null;
		final XClientPreferences client = container != null ? container.clientPreferences : saved instanceof XClientPreferences ? (XClientPreferences) saved : null;
		final XUserPreferences user = container != null ? container.userPreferences : saved instanceof XUserPreferences ? (XUserPreferences) saved : null;
		if (container == null && client == null && user == null)
		{
			return null;
		}
		final String code = session.getClient().getClientCode();
		if (client != null)
		{
			client.id = clientPreferences.get(code).id;
			client.setNeutral();
			clientPreferences.put(code, client);
		}
		if (user != null)
		{
			final Records.SeedUser u = userOf(session);
			user.id = u.id;
			if (user.dsqPreferences == null)
			{
				user.dsqPreferences = new XDsqUserPreferences();
			}
			user.dsqPreferences.setNeutral();
			user.setNeutral();
			u.preferences = user;
		}
		for (final XSession s : sessions.values())
		{
			if (client != null && s.getClient().getClientCode().equals(code))
			{
				s.setClientPreferences(client);
			}
			if (user != null && s.getUser().getId().equals(user.id))
			{
				s.getUser().userPreferences = user;
			}
		}
		if (container != null)
		{
			container.setNeutral();
		}
		return ok(saved);
	}

	/** A user saved by itself (the professional editor saves its user with the professional). */
	private ReturnObject saveUser(final XSession session, final XUser x)
	{
		final Records.SeedUser u = x.getId() == null ? null : find(session, s -> s.id == x.getId());
		final IStatus status = store(users, session, x, u == null ? x.basePerson : u.person, u == null ? x.getPersonName() : u.personName);
		if (!status.isOK())
		{
			return error(status);
		}
		return ok(xuser(find(session, s -> s.name.equals(x.name.trim()))));
	}

	/**
	 * Stores a user of the caller's client for the person: a new one (no id) gets an id, a changed
	 * one its name, password, roles, crisis roles, validity and deletion; a new one already removed is
	 * not stored. Refused: an unknown id, a
	 * name that is blank or another user's, a password that is empty or not DES-encrypted, no role.
	 */
	static IStatus store(final List<Records.SeedUser> users, final XSession session, final XUser x, final Integer person, final String personName)
	{
		final String client = session.getClient().getClientCode();
		if (x.getId() == null && Boolean.TRUE.equals(x.isDeleted))
		{
			// A user ticked then unticked before any save: nothing to store.
			return Status.OK_STATUS;
		}
		synchronized (users)
		{
			Records.SeedUser u = null;
			if (x.getId() != null)
			{
				u = users.stream().filter(s -> s.client.equals(client) && s.id == x.getId()).findFirst().orElse(null);
				if (u == null)
				{
					return new Status(IStatus.Severity.ERROR, "No user " + x.getId());
				}
			}
			final String name = x.name == null ? "" : x.name.trim();
			final Records.SeedUser self = u;
			if (name.isEmpty() || users.stream().anyMatch(s -> s != self && s.client.equals(client) && s.name.equalsIgnoreCase(name)))
			{
				return new Status(IStatus.Severity.ERROR, "Nom d'utilisateur invalide ou déjà utilisé : " + name);
			}
			final String password = DesEncrypter.decryptMeOr(x.encryptedPassword, null);
			if (password == null || password.isEmpty())
			{
				return new Status(IStatus.Severity.ERROR, "Mot de passe invalide");
			}
			final boolean deleted = Boolean.TRUE.equals(x.isDeleted);
			if (!deleted && (x.role == null || x.role.isEmpty()))
			{
				return new Status(IStatus.Severity.ERROR, "Aucun rôle");
			}
			if (u == null)
			{
				u = new Records.SeedUser();
				u.id = users.stream().mapToInt(s -> s.id).max().orElse(0) + 1;
				u.client = client;
				u.site = session.getSite() == null ? 0 : session.getSite();
				users.add(u);
			}
			u.name = name;
			u.password = password;
			u.passwordExpired = x.mustChangePassword;
			u.person = person == null ? 0 : person;
			u.personName = personName;
			u.deleted = deleted;
			u.roles = names(x.role);
			u.crisisRoles = names(x.crisisRole);
			u.crisisRoleEnabled = Boolean.TRUE.equals(x.crisisRoleEnabled);
			u.crisisRoleEndDate = x.crisisRoleEndDate;
			u.validFrom = x.validFromDate;
			u.validTo = x.validToDate;
			return Status.OK_STATUS;
		}
	}

	/** The user of the client for the person, as the professional editor shows it; null when the person has none. */
	static XUser userOfPerson(final List<Records.SeedUser> users, final String client, final Integer person)
	{
		return xuser(users.stream().filter(u -> u.client.equals(client) && person != null && u.person == person).findFirst().orElse(null));
	}

	/** The account as the client holds it (session user, professional's user), with the user's preferences; null stays null. */
	static XUser xuser(final Records.SeedUser u)
	{
		if (u == null)
		{
			return null;
		}
		final XUser x = new XUser();
		x.setId(u.id);
		x.name = u.name;
		x.str = u.name;
		x.encryptedPassword = DesEncrypter.encryptMeOr(u.password, null);
		x.encryptedPasswordConfirm = x.encryptedPassword;
		x.basePerson = u.person;
		x.setIdPerson(u.person);
		x.setPersonName(u.personName);
		x.setActive(!u.deleted);
		x.isBlocked = u.blocked;
		x.isDeleted = u.deleted;
		x.mustChangePassword = u.passwordExpired;
		x.role = roles(u.roles);
		x.crisisRole = roles(u.crisisRoles);
		x.crisisRoleEnabled = u.crisisRoleEnabled;
		x.crisisRoleEndDate = u.crisisRoleEndDate;
		x.validFromDate = u.validFrom;
		x.validToDate = u.validTo;
		x.userPreferences = preferences(u);
		x.setNeutral();
		return x;
	}

	/** The user's preferences; the first time, defaults (colours, sizes, not advanced) and the seed's DSQ key alias. */
	static XUserPreferences preferences(final Records.SeedUser u)
	{
		synchronized (u)
		{
			if (u.preferences == null)
			{
				final XUserPreferences p = new XUserPreferences();
				p.id = u.id;
				// The colours travel packed into one int each, so they cannot be left unset.
				p.buttonBackgroundColor = new int[] { 240, 240, 240 };
				p.buttonForegroundColor = new int[] { 0, 0, 0 };
				p.textboxBackgroundColor = new int[] { 255, 255, 255 };
				p.labelForegroundColor = new int[] { 0, 0, 0 };
				p.buttonBackgroundColorEnabled = new int[] { 240, 240, 240 };
				p.buttonForegroundColorEnabled = new int[] { 0, 0, 0 };
				// Read as plain numbers by the screens (EmployeeEditor, print and view pages).
				p.isAdvancedUser = 0;
				p.prescriptionAutoPrint = 0;
				p.textSize = 10;
				p.textTitleSize = 12;
				p.printTextSize = 10;
				p.printTextTitleSize = 12;
				p.dsqPreferences = new XDsqUserPreferences();
				p.dsqPreferences.dsqTokenAlias = u.dsqAlias;
				p.dsqPreferences.setNeutral();
				p.setNeutral();
				u.preferences = p;
			}
			return u.preferences;
		}
	}

	/** The light form the user caches and lists hold; null stays null. */
	private static XBaseUser base(final Records.SeedUser u)
	{
		if (u == null)
		{
			return null;
		}
		final XBaseUser b = new XBaseUser();
		b.id = u.id;
		b.idPerson = u.person;
		b.personName = u.personName;
		b.str = u.name;
		b.isActive = !u.deleted;
		b.isBlocked = u.blocked;
		return b;
	}

	/** The users of the caller's client, light form, for the user cache (CompletionComboAccessor type "user"). */
	ArrayList<XBaseUser> baseUsers(final XSession session)
	{
		final ArrayList<XBaseUser> list = new ArrayList<>();
		for (final Records.SeedUser u : users)
		{
			if (u.client.equals(session.getClient().getClientCode()))
			{
				list.add(base(u));
			}
		}
		return list;
	}

	/** The persons (professionals) of the caller's client whose user is blocked. */
	private ArrayList<XBasePerson> blocked(final XSession session)
	{
		final ArrayList<XBasePerson> list = new ArrayList<>();
		for (final Records.SeedUser u : users)
		{
			if (u.blocked && u.client.equals(session.getClient().getClientCode()))
			{
				final JsonObject byPerson = new JsonObject();
				byPerson.addProperty("id", u.person);
				byPerson.addProperty("xbase", true);
				final Object person = professionals.call("ProfessionnalAccessor/getProfessionnalByIdPerson", session, byPerson).getObj();
				if (person instanceof XBasePerson)
				{
					list.add((XBasePerson) person);
				}
			}
		}
		return list;
	}

	private ReturnObject unblock(final XSession session, final Integer id)
	{
		final Records.SeedUser u = find(session, s -> id != null && s.id == id);
		if (u == null)
		{
			return error(new Status(IStatus.Severity.ERROR, "No user " + id));
		}
		u.blocked = false;
		u.failures = 0;
		return ok(null);
	}

	private XUserSignatures signatures(final Integer id)
	{
		return signatures.computeIfAbsent(id, i -> {
			final XUserSignatures s = new XUserSignatures();
			s.idUser = i;
			return s;
		});
	}

	private ReturnObject changePassword(final XSession session, final String oldPassword, final String newPassword)
	{
		final Records.SeedUser user = userOf(session);
		final String old = DesEncrypter.decryptMeOr(oldPassword, null);
		final String now = DesEncrypter.decryptMeOr(newPassword, null);
		if (old == null || !old.equals(user.password) || now == null || now.isEmpty())
		{
			return error(LoginService.newBAD_PASSWORD_BAD_LOGIN());
		}
		user.password = now;
		user.passwordExpired = false;
		// The open sessions keep the password they were opened with, which the program goes on sending.
		return ok(null);
	}

	/** The users of the caller's client for the user pickers, with whether each has a session open now and where. */
	private ArrayList<XUserForSelection> usersForSelection(final XSession session)
	{
		final ArrayList<XUserForSelection> list = new ArrayList<>();
		for (final Records.SeedUser u : users)
		{
			if (u.client.equals(session.getClient().getClientCode()) && !u.deleted)
			{
				final XUserForSelection x = new XUserForSelection();
				x.userId = u.id;
				x.userName = u.name;
				x.personId = u.person;
				x.personName = u.personName;
				final XSession open = sessions.values().stream().filter(s -> s.getUser().getId().equals(u.id)).findFirst().orElse(null);
				x.sessionIsActive = open != null;
				x.sessionSiteId = open == null ? null : open.getSite();
				list.add(x);
			}
		}
		return list;
	}

	private Records.SeedUser find(final XSession session, final java.util.function.Predicate<Records.SeedUser> which)
	{
		return users.stream().filter(u -> u.client.equals(session.getClient().getClientCode()) && which.test(u)).findFirst().orElse(null);
	}

	/** The session user's account. */
	Records.SeedUser userOf(final XSession session)
	{
		return users.stream().filter(u -> u.id == session.getUser().getId()).findFirst().orElseThrow();
	}

	private static List<String> names(final EnumSet<XUserRole> roles)
	{
		final List<String> list = new ArrayList<>();
		if (roles != null)
		{
			for (final XUserRole r : roles)
			{
				list.add(r.name());
			}
		}
		return list;
	}

	private static EnumSet<XUserRole> roles(final List<String> names)
	{
		final EnumSet<XUserRole> set = EnumSet.noneOf(XUserRole.class);
		for (final String r : names == null ? List.<String>of() : names)
		{
			set.add(XUserRole.valueOf(r));
		}
		return set;
	}


}
