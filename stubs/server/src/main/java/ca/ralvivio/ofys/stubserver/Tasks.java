/*
 * Stand-in for the clinic's records server (not part of this program): the tasks, and the person
 * groups (kept here too, since a task goes to a user or to a group). Held in memory per client,
 * seeded from the seed file's "tasks" (its "tasks" and "groups"); save stores (a new task or group
 * gets an id, a new task its creation time, an existing one is replaced), a group's delete marks
 * it deleted, the finds read what is stored. A task of a patient is answered with the stored patient attached, as the client's task
 * lists require.
 */
package ca.ralvivio.ofys.stubserver;

import static ca.ralvivio.ofys.stubserver.Records.ok;
import static ca.ralvivio.ofys.stubserver.Records.error;
import static ca.ralvivio.ofys.stubserver.Records.ints;

import java.time.Instant;
import java.util.ArrayList;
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

import ca.ralvivio.ofys.data.middle.dataobjects.XModificationEntry;
import ca.ralvivio.ofys.data.middle.dataobjects.XPersonGroup;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.chat.LINK_TYPE;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.task.XTask;
import ca.ralvivio.ofys.data.middle.dataobjects.task.XTaskCriteria;
import ca.ralvivio.ofys.data.middle.dataobjects.task.XTaskPriority;
import ca.ralvivio.ofys.data.middle.dataobjects.task.XTaskProgress;

final class Tasks implements Part
{
	/** The seed file's "tasks". */
	static final class Seed
	{
		List<SeedTask> tasks = new ArrayList<>();
		List<SeedGroup> groups = new ArrayList<>();
	}

	/** A task; times are instants (2026-12-10T14:30:00Z), users are user ids. */
	static final class SeedTask
	{
		int id;
		String client;
		String note;
		Integer fromUser;
		Integer toUser;
		Integer toGroup;
		String priority;
		String progress;
		String created;
		String due;
		String completed;
		Integer patient;
	}

	/** A group of people: the users' persons. */
	static final class SeedGroup
	{
		int id;
		String client;
		String name;
		boolean deleted;
		List<Integer> persons = new ArrayList<>();
	}

	private final Patients patients;
	/** Per client code: the stored tasks and groups by id. */
	private final Map<String, Map<Integer, XTask>> tasksByClient = new ConcurrentHashMap<>();
	private final Map<String, Map<Integer, XPersonGroup>> groupsByClient = new ConcurrentHashMap<>();
	private final AtomicInteger nextId = new AtomicInteger(1);
	private final AtomicInteger nextGroupId = new AtomicInteger(1);
	/** Per task id: its changes, as CommonAccessor/findModificationEntries answers them. */
	private final Map<Integer, List<XModificationEntry>> history = new ConcurrentHashMap<>();
	private final AtomicInteger nextEntryId = new AtomicInteger(1);

	Tasks(final JsonObject seed, final Patients patients)
	{
		this.patients = patients;
		final Seed s = seed == null ? new Seed() : new Gson().fromJson(seed, Seed.class);
		for (final SeedGroup g : s.groups)
		{
			final XPersonGroup group = new XPersonGroup();
			group.setId(g.id);
			group.setName(g.name);
			group.setIsDeleted(g.deleted);
			group.setPersons(new HashSet<>(g.persons));
			group.setVersion(1);
			group.setNeutral();
			groups(g.client).put(g.id, group);
			nextGroupId.set(Math.max(nextGroupId.get(), g.id + 1));
		}
		for (final SeedTask t : s.tasks)
		{
			final XTask task = fromSeed(t);
			tasks(t.client).put(t.id, task);
			nextId.set(Math.max(nextId.get(), t.id + 1));
		}
	}

	/** One call of TaskAccessor, or a person-group call of PreferencesAccessor; null when the endpoint is unknown. */
	@Override
	public ReturnObject call(final String endpoint, final XSession session, final JsonObject body)
	{
		switch (endpoint)
		{
			case "TaskAccessor/findTask":
				return ok(find(session, (XTaskCriteria) Records.object(body, "dataObject")));
			case "TaskAccessor/task":
				final Integer id = Records.integer(body, "id");
				return ok(answer(session, id == null ? null : tasks(session).get(id), true));
			case "TaskAccessor/byIds":
				final boolean fillPatient = body.has("fillPatient") && !body.get("fillPatient").isJsonNull() && body.get("fillPatient").getAsBoolean();
				final ArrayList<XTask> some = new ArrayList<>();
				for (final Integer i : ints(body, "ids"))
				{
					final XTask t = tasks(session).get(i);
					if (t != null && !Boolean.TRUE.equals(t.getIsDeleted()))
					{
						some.add(answer(session, t, fillPatient));
					}
				}
				return ok(some);
			case "TaskAccessor/listByPatient":
				final Integer patient = Records.integer(body, "id");
				return ok(patient == null ? new ArrayList<XTask>() : find(session, new XTaskCriteria().setIdPatient(patient)));
			case "TaskAccessor/save":
				return save(session, (XTask) Records.object(body, "dataObject"));
			case "TaskAccessor/findTaskIds":
				// The ids of the tasks the criteria find, under "ids" (the client reads the map as it is).
				final Map<String, Integer[]> found = new HashMap<>();
				found.put("ids", find(session, (XTaskCriteria) Records.object(body, "dataObject")).stream().map(XTask::getId).toArray(Integer[]::new));
				return ok(found);
			case "CommonAccessor/findModificationEntries":
				// A task's changes as saved; the other kinds of records (but appointments and patients) keep no history here.
				final List<XModificationEntry> entries = "task".equals(Records.string(body, "type")) ? history.get(Records.integer(body, "id")) : null;
				return ok(entries == null ? new ArrayList<XModificationEntry>() : new ArrayList<>(entries));
			case "PreferencesAccessor/findPersonGroups":
				final ArrayList<XPersonGroup> groups = new ArrayList<>(groups(session).values());
				groups.sort(Comparator.comparing(XPersonGroup::getId));
				return ok(groups);
			case "PreferencesAccessor/save":
				// The group editor saves through PreferencesAccessor; other preference objects are not ours.
				final Object saved = Records.object(body, "dataObject");
				return saved instanceof XPersonGroup ? saveGroup(session, (XPersonGroup) saved) : null;
			case "PreferencesAccessor/delete":
				// The group editor's File > Delete: the stored group is marked deleted, as its Actif box unchecked saves it.
				final Object deleted = Records.object(body, "dataObject");
				if (!(deleted instanceof XPersonGroup))
				{
					return null;
				}
				final XPersonGroup stored = groups(session).get(((XPersonGroup) deleted).getId());
				if (stored == null)
				{
					return error("No group " + ((XPersonGroup) deleted).getId());
				}
				final XPersonGroup marked = (XPersonGroup) stored.clone();
				marked.setIsDeleted(true);
				return saveGroup(session, marked);
			default:
				return null;
		}
	}

	/**
	 * The stored tasks, not deleted, that meet the criteria (XTaskCriteria.evaluate, then the ids
	 * and the due range), newest first, at most limit.
	 */
	private ArrayList<XTask> find(final XSession session, final XTaskCriteria criteria)
	{
		final XTaskCriteria c = criteria == null ? new XTaskCriteria() : criteria;
		final List<XTask> found = new ArrayList<>();
		for (final XTask t : tasks(session).values())
		{
			if (!Boolean.TRUE.equals(t.getIsDeleted()) && c.evaluate(t)
					&& (c.ids == null || c.ids.isEmpty() || c.ids.contains(t.getId()))
					&& (c.dueStart == null || t.getDueDatetime() != null && t.getDueDatetime() >= c.dueStart)
					&& (c.dueEnd == null || t.getDueDatetime() != null && t.getDueDatetime() <= c.dueEnd))
			{
				found.add(t);
			}
		}
		found.sort(Comparator.comparing(XTask::getCreateDatetime).thenComparing(XTask::getId).reversed());
		final int count = c.limit == null || c.limit <= 0 ? found.size() : Math.min(c.limit, found.size());
		final ArrayList<XTask> list = new ArrayList<>(count);
		for (int i = 0; i < count; i++)
		{
			list.add(answer(session, found.get(i), true));
		}
		return list;
	}

	/**
	 * Stores the task: a new one gets an id, its creation time (the client sets none) and, when not
	 * given, the caller as sender; the patient sent along is not kept (answers attach the stored one).
	 */
	private ReturnObject save(final XSession session, final XTask task)
	{
		final Map<Integer, XTask> tasks = tasks(session);
		synchronized (tasks)
		{
			if (task.getId() == null)
			{
				task.setId(nextId.getAndIncrement());
				if (task.getFromUser() == null)
				{
					task.setFromUser(session.getUser().getId());
				}
			}
			else if (!tasks.containsKey(task.getId()))
			{
				return error("No task " + task.getId());
			}
			if (task.getCreateDatetime() == null)
			{
				task.setCreateDatetime(tasks.containsKey(task.getId()) ? tasks.get(task.getId()).getCreateDatetime() : System.currentTimeMillis());
			}
			if (task.getIdPatient() != null && patients.byId(session, task.getIdPatient()) == null)
			{
				return error("No patient " + task.getIdPatient());
			}
			task.setPatient(null);
			noteChange(session, tasks.get(task.getId()), task);
			task.setVersion(task.getVersion() == null ? 1 : task.getVersion() + 1);
			task.setNeutral();
			tasks.put(task.getId(), task);
			return ok(answer(session, task, true));
		}
	}

	/** One entry of the task's history: who, when, and the note, progress and addressee as they changed. */
	private void noteChange(final XSession session, final XTask was, final XTask now)
	{
		final JsonObject changes = new JsonObject();
		final String[][] fields = { { "note", was == null ? null : was.getNote(), now.getNote() },
				{ "progress", was == null ? null : String.valueOf(was.getProgress()), String.valueOf(now.getProgress()) },
				{ "toUser", was == null ? null : String.valueOf(was.getToUser()), String.valueOf(now.getToUser()) } };
		for (final String[] f : fields)
		{
			if (f[2] != null && !f[2].equals(f[1]))
			{
				changes.addProperty(f[0], (f[1] == null ? "" : f[1]) + "~>" + f[2]);
			}
		}
		final JsonObject entry = new JsonObject();
		entry.addProperty("id", nextEntryId.getAndIncrement());
		entry.addProperty("type", "task");
		entry.addProperty("idObject", now.getId());
		entry.addProperty("idUser", session.getUser().getId());
		entry.addProperty("datetime", System.currentTimeMillis());
		entry.addProperty("updatedData", changes.toString());
		history.computeIfAbsent(now.getId(), k -> new CopyOnWriteArrayList<>()).add(new Gson().fromJson(entry, XModificationEntry.class));
	}

	private ReturnObject saveGroup(final XSession session, final XPersonGroup group)
	{
		final Map<Integer, XPersonGroup> groups = groups(session);
		synchronized (groups)
		{
			if (group.getId() == null)
			{
				group.setId(nextGroupId.getAndIncrement());
			}
			else if (!groups.containsKey(group.getId()))
			{
				return error("No group " + group.getId());
			}
			group.setVersion(group.getVersion() == null ? 1 : group.getVersion() + 1);
			group.setNeutral();
			groups.put(group.getId(), group);
			return ok(group);
		}
	}

	/** The client's tasks to the user (not deleted, not completed): what the dashboard counts. */
	List<XTask> openTasksTo(final XSession session, final int idUser)
	{
		return tasks(session).values().stream().filter(t -> !Boolean.TRUE.equals(t.getIsDeleted()) && Integer.valueOf(idUser).equals(t.getToUser()) && t.getCompletionDatetime() == null).toList();
	}

	/** A copy of the stored task, with its stored patient when asked for. */
	private XTask answer(final XSession session, final XTask task, final boolean fillPatient)
	{
		if (task == null)
		{
			return null;
		}
		final XTask copy = task.clone();
		copy.setPatient(fillPatient && task.getIdPatient() != null ? patients.byId(session, task.getIdPatient()) : null);
		return copy;
	}

	private static XTask fromSeed(final SeedTask s)
	{
		final XTask t = new XTask();
		t.setId(s.id);
		t.setNote(s.note);
		t.setFromUser(s.fromUser);
		t.setToUser(s.toUser);
		t.setToGroup(s.toGroup);
		t.setPriority(s.priority == null ? XTaskPriority.NORMAL : XTaskPriority.valueOf(s.priority));
		t.setProgress(s.progress == null ? XTaskProgress.SO : XTaskProgress.valueOf(s.progress));
		t.setCreateDatetime(Instant.parse(s.created).toEpochMilli());
		t.setDueDatetime(s.due == null ? null : Instant.parse(s.due).toEpochMilli());
		t.setCompletionDatetime(s.completed == null ? null : Instant.parse(s.completed).toEpochMilli());
		t.setAutoSendReminder(false);
		t.setIsDeleted(false);
		if (s.patient != null)
		{
			// As the task wizard links a task made from a patient's record.
			t.setIdPatient(s.patient);
			t.setLinkType(LINK_TYPE.PATIENT);
			t.setIdLink(s.patient);
		}
		t.setVersion(1);
		t.setNeutral();
		return t;
	}

	/** A merge or its undoing: the patient's tasks (only those ids, when given) go to another patient; answers the ids moved. */
	List<Integer> movePatient(final XSession session, final int from, final int to, final List<Integer> only)
	{
		final List<Integer> moved = new ArrayList<>();
		for (final XTask t : tasks(session).values())
		{
			if (Integer.valueOf(from).equals(t.getIdPatient()) && (only == null || only.contains(t.getId())))
			{
				t.setIdPatient(to);
				if (t.getLinkType() == LINK_TYPE.PATIENT)
				{
					t.setIdLink(to);
				}
				t.setNeutral();
				moved.add(t.getId());
			}
		}
		return moved;
	}

	private Map<Integer, XTask> tasks(final XSession session)
	{
		return tasks(session.getClient().getClientCode());
	}

	private Map<Integer, XTask> tasks(final String client)
	{
		return tasksByClient.computeIfAbsent(client, c -> new ConcurrentHashMap<>());
	}

	private Map<Integer, XPersonGroup> groups(final XSession session)
	{
		return groups(session.getClient().getClientCode());
	}

	private Map<Integer, XPersonGroup> groups(final String client)
	{
		return groupsByClient.computeIfAbsent(client, c -> new ConcurrentHashMap<>());
	}


}
