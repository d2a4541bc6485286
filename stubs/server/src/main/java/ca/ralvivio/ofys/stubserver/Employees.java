/*
 * Stand-in for the clinic's records server (not part of this program): the employees, the
 * persons of the clinic that are not professionals. Held in memory per client, seeded from the
 * seed file's "employees" (some of them the users' own persons); save stores (a new employee gets
 * an id and a person, an existing one is replaced, the parts the user removed are dropped; the
 * user part is stored in the users' list through Users, and read back from it), the finds read
 * what is stored (the search's "last used" keeps the employees the user opened in the editor).
 */
package ca.ralvivio.ofys.stubserver;

import static ca.ralvivio.ofys.stubserver.Records.startsAPart;
import static ca.ralvivio.ofys.stubserver.Records.bool;
import static ca.ralvivio.ofys.stubserver.Records.plain;
import static ca.ralvivio.ofys.stubserver.Records.ok;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import ca.ralvivio.ofys.data.middle.dataobjects.XAddress;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseEmployee;
import ca.ralvivio.ofys.data.middle.dataobjects.XEmployee;
import ca.ralvivio.ofys.data.middle.dataobjects.XEmployeeCriteria;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.employee.XEmployeeType;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ModificationStatusManager;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.status.IStatus;
import ca.ralvivio.ofys.status.MultiStatus;
import ca.ralvivio.ofys.status.Status;

final class Employees implements Part
{
	/** The seed file's "employees". */
	static final class Seed
	{
		List<SeedEmployee> employees = new ArrayList<>();
	}

	static final class SeedEmployee
	{
		int id;
		String client;
		/** The person: a user's person for an employee who logs in; else given one. */
		Integer person;
		String lastName;
		String firstName;
		String sex;
		/** An XEmployeeType name. */
		String type;
		String number;
	}

	/** Person ids of employees without a user follow this base (users' persons are below 1000, patients' from 1000, professionals' from 2000). */
	private static final int PERSON_BASE = 3000;
	/** How many employees a user's last used list holds. */
	private static final int LAST_USED_LENGTH = 20;

	private final List<Records.SeedUser> users;
	/** Per client code: the stored employees by id. */
	private final Map<String, Map<Integer, XEmployee>> byClient = new ConcurrentHashMap<>();
	private final AtomicInteger nextId = new AtomicInteger(1);
	/** Ids of addresses, contacts and sites. */
	private final AtomicInteger nextPartId = new AtomicInteger(1);
	/** Per user id: the employees the user opened in full (the editor), latest first. */
	private final Map<Integer, List<Integer>> lastUsed = new ConcurrentHashMap<>();

	Employees(final JsonObject seed, final List<Records.SeedUser> users)
	{
		this.users = users;
		for (final SeedEmployee s : (seed == null ? new Seed() : new Gson().fromJson(seed, Seed.class)).employees)
		{
			final XEmployee e = new XEmployee();
			e.initialize();
			e.id = s.id;
			e.idPerson = s.person != null ? s.person : PERSON_BASE + s.id;
			e.lastName = s.lastName;
			e.firstName = s.firstName;
			e.gender = s.sex;
			e.type = XEmployeeType.valueOf(s.type);
			e.number = s.number;
			e.setVersion(1);
			withUser(s.client, e);
			settle(e);
			stored(s.client).put(e.id, e);
			nextId.set(Math.max(nextId.get(), s.id + 1));
		}
	}

	/** One call of EmployeeAccessor; null when the endpoint is unknown. */
	@Override
	public ReturnObject call(final String endpoint, final XSession session, final JsonObject body)
	{
		switch (endpoint)
		{
			case "EmployeeAccessor/find":
				return ok(find(session, (XEmployeeCriteria) Records.object(body, "dataObject")));
			case "EmployeeAccessor/getEmployee":
				final Integer id = Records.integer(body, "id");
				final XEmployee employee = withUser(session.getClient().getClientCode(), id == null ? null : stored(session).get(id));
				if (employee != null && !bool(body, "xbase"))
				{
					used(session, id);
				}
				return ok(form(employee, bool(body, "xbase")));
			case "EmployeeAccessor/getEmployeeByIdPerson":
				final Integer person = Records.integer(body, "id");
				return ok(form(withUser(session.getClient().getClientCode(), stored(session).values().stream().filter(e -> e.idPerson.equals(person)).findFirst().orElse(null)), bool(body, "xbase")));
			case "EmployeeAccessor/findEmployeeTypeInUse":
				return ok(typesInUse(session));
			case "EmployeeAccessor/save":
				return save(session, (XEmployee) Records.object(body, "dataObject"));
			default:
				return null;
		}
	}

	/**
	 * The stored employees of a client type (XBaseEmployee or XEmployee class name) for
	 * CompletionComboAccessor/findAllCompletionComboType (the person caches); null for another type.
	 */
	ArrayList<Serializable> completionItems(final XSession session, final String type)
	{
		final boolean base = XBaseEmployee.class.getName().equals(type);
		if (!base && !XEmployee.class.getName().equals(type))
		{
			return null;
		}
		final ArrayList<Serializable> items = new ArrayList<>();
		for (final XEmployee e : sorted(stored(session).values()))
		{
			items.add(form(withUser(session.getClient().getClientCode(), e), base));
		}
		return items;
	}

	/**
	 * The stored employees that meet every criterion sent, by name: each word of name starts the
	 * last or first name; number starts the employee number; deleted (when set) keeps the deleted
	 * or the active ones; inObjectUsage keeps the user's last used. At most the client's return
	 * list length.
	 */
	private XBaseEmployee[] find(final XSession session, final XEmployeeCriteria c)
	{
		final List<XBaseEmployee> found = new ArrayList<>();
		final List<Integer> usedIds = lastUsed.getOrDefault(session.getUser().getId(), List.of());
		for (final XEmployee e : sorted(stored(session).values()))
		{
			if (matchesName(e, c.name)
					&& (c.number == null || c.number.trim().isEmpty() || plain(e.number).startsWith(plain(c.number)))
					&& (c.deleted == null || c.deleted == Boolean.TRUE.equals(e.isDeleted))
					&& (!Boolean.TRUE.equals(c.inObjectUsage) || usedIds.contains(e.id)))
			{
				found.add((XBaseEmployee) form(e, true));
			}
		}
		final Integer limit = session.getClientPreferences().returnListLength;
		return (limit == null || limit <= 0 ? found : found.subList(0, Math.min(limit, found.size()))).toArray(new XBaseEmployee[0]);
	}

	private static boolean matchesName(final XEmployee e, final String text)
	{
		for (final String word : plain(text).split("[\\s,]+"))
		{
			if (!word.isEmpty() && !startsAPart(plain(e.lastName), word) && !startsAPart(plain(e.firstName), word))
			{
				return false;
			}
		}
		return true;
	}

	/** Puts the employee first in the user's last used list. */
	private void used(final XSession session, final Integer id)
	{
		final List<Integer> last = lastUsed.computeIfAbsent(session.getUser().getId(), u -> new ArrayList<>());
		synchronized (last)
		{
			last.remove(id);
			last.add(0, id);
			while (last.size() > LAST_USED_LENGTH)
			{
				last.remove(last.size() - 1);
			}
		}
	}

	/** The types of the client's employees that are not deleted, in type order. */
	private ArrayList<XEmployeeType> typesInUse(final XSession session)
	{
		final Set<XEmployeeType> types = new TreeSet<>();
		for (final XEmployee e : stored(session).values())
		{
			if (!Boolean.TRUE.equals(e.isDeleted))
			{
				types.add(e.type);
			}
		}
		return new ArrayList<>(types);
	}

	/**
	 * Stores the employee: a new one gets an id and, unless it has one, a person; one that does
	 * not exist is refused.
	 */
	private ReturnObject save(final XSession session, final XEmployee e)
	{
		final Map<Integer, XEmployee> employees = stored(session);
		synchronized (employees)
		{
			if (e.id == null)
			{
				e.id = nextId.getAndIncrement();
				if (e.getIdPerson() == null)
				{
					e.idPerson = PERSON_BASE + e.id;
				}
			}
			else if (!employees.containsKey(e.id))
			{
				final MultiStatus status = new MultiStatus();
				status.add(new Status(IStatus.Severity.ERROR, "No employee " + e.id));
				return new ReturnObject(status);
			}
			if (e.user != null)
			{
				// The user part goes to the users' list, the one login reads.
				final IStatus stored = Users.store(users, session, e.user, e.idPerson, e.lastName + ", " + e.firstName);
				if (!stored.isOK())
				{
					final MultiStatus status = new MultiStatus();
					status.add(stored);
					return new ReturnObject(status);
				}
			}
			withUser(session.getClient().getClientCode(), e);
			e.setVersion(e.getVersion() == null ? 1 : e.getVersion() + 1);
			settle(e);
			employees.put(e.id, e);
			return ok(e);
		}
	}

	/**
	 * As stored: the parts the user removed are dropped, new parts get ids, the fields Kryo writes
	 * without null marker are set, and the employee and its parts are unchanged (neutral) again.
	 */
	private void settle(final XEmployee e)
	{
		e.number = e.number == null ? "" : e.number.trim();
		e.type = e.type == null ? XEmployeeType.RECEPTIONISTE : e.type;
		e.lastName = e.lastName == null ? "" : e.lastName.trim();
		e.firstName = e.firstName == null ? "" : e.firstName.trim();
		e.searchLastName = plain(e.lastName).toUpperCase(Locale.ROOT);
		e.searchFirstName = plain(e.firstName).toUpperCase(Locale.ROOT);
		e.isDeleted = Boolean.TRUE.equals(e.isDeleted);
		for (final List<? extends EditableDataObject> parts : List.<List<? extends EditableDataObject>>of(list(e.lstAddress), list(e.lstContactInformation), list(e.lstSites)))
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
				part.setNeutral();
			}
		}
		for (final XAddress a : list(e.lstAddress))
		{
			for (final EditableDataObject place : new EditableDataObject[] { a.city, a.province, a.country })
			{
				if (place != null)
				{
					place.setNeutral();
				}
			}
		}
		if (e.user != null)
		{
			e.user.setNeutral();
		}
		e.setNeutral();
	}

	/** The full employee, or its light form (xbase) with its type; null stays null. */
	private static Serializable form(final XEmployee e, final boolean xbase)
	{
		if (e == null || !xbase)
		{
			return e;
		}
		final XBaseEmployee b = new XBaseEmployee(e);
		b.employeeType = e.type;
		return b;
	}

	/** The employee with its person's user as the users' list holds it now (none: not a user); null stays null. */
	private XEmployee withUser(final String client, final XEmployee e)
	{
		if (e != null)
		{
			e.user = Users.userOfPerson(users, client, e.idPerson);
			e.isUser = e.user != null && !Boolean.TRUE.equals(e.user.isDeleted);
		}
		return e;
	}

	private static List<XEmployee> sorted(final java.util.Collection<XEmployee> employees)
	{
		final List<XEmployee> list = new ArrayList<>(employees);
		list.sort(Comparator.comparing((XEmployee e) -> plain(e.lastName)).thenComparing(e -> plain(e.firstName)).thenComparing(e -> e.id));
		return list;
	}

	Map<Integer, XEmployee> stored(final XSession session)
	{
		return stored(session.getClient().getClientCode());
	}

	private Map<Integer, XEmployee> stored(final String client)
	{
		return byClient.computeIfAbsent(client, c -> new ConcurrentHashMap<>());
	}

	private static <E> List<E> list(final List<E> l)
	{
		return l == null ? new ArrayList<>() : l;
	}

}
