package ca.ralvivio.ofys.stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.jface.action.MenuManager;
import org.junit.BeforeClass;
import org.junit.Test;

import ca.ralvivio.ofys.data.dataaccess.IPreferencesAccessor;
import ca.ralvivio.ofys.data.dataaccess.ITaskAccessor;
import ca.ralvivio.ofys.data.middle.dataobjects.XPersonGroup;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.task.XTask;
import ca.ralvivio.ofys.data.middle.dataobjects.task.XTaskCriteria;
import ca.ralvivio.ofys.ui.task.menu.TaskContributionManagerExtension;

/**
 * The task tree's lists, the task wizard and the group editor, through the accessors they use
 * (TaskAccessorClient -> ITaskAccessor, PreferencesAccessorClient -> IPreferencesAccessor), against
 * the stand-in server.
 */
public class TaskJobTest extends StubServerTest
{
	private static ITaskAccessor tasks;
	private static IPreferencesAccessor preferences;

	@BeforeClass
	public static void logInAndJoinAccessors() throws Exception
	{
		logInAsAdmin();
		tasks = application.getDataAccessors().getTaskAccessor();
		preferences = application.getDataAccessors().getPreferencesAccessor();
	}

	@SuppressWarnings("unchecked")
	private static List<XTask> find(final XTaskCriteria criteria)
	{
		return (List<XTask>) tasks.findTask(criteria).getObj();
	}

	private static Set<Integer> ids(final List<XTask> list)
	{
		return list.stream().map(XTask::getId).collect(Collectors.toSet());
	}

	@Test
	public void newTaskIsListedOpenThenCompleted()
	{
		// The user's list (ListUserTaskElement): the seed's task about Marie Tremblay, patient attached.
		final XTaskCriteria open = new XTaskCriteria().setToUser(current.getUser().getId()).setCompleted(false);
		final List<XTask> mine = find(open);
		assertEquals(1, mine.size());
		assertEquals("Tremblay", mine.get(0).getPatient().getLastName());

		// The wizard's new task (TaskWizard.newTask) for patient 2, to the user.
		final XTask task = new XTask();
		task.setFromUser(current.getUser().getId());
		task.setToUser(current.getUser().getId());
		task.setIdPatient(2);
		task.setNote("Vérifier la pression");
		final ReturnObject saved = tasks.save(task, true);
		assertTrue(saved.getStatus().isOkToProceed());
		final XTask back = (XTask) saved.getObj();
		assertNotNull(back.getId());
		assertNotNull(back.getCreateDatetime());
		assertFalse(back.isDirty());
		assertTrue(ids(find(open)).contains(back.getId()));
		assertEquals("Gagnon", find(new XTaskCriteria().setIdPatient(2).setCompleted(false)).get(0).getPatient().getLastName());

		// "Mark as completed" (TaskElement): it leaves the open lists for the completed ones.
		back.setCompletionDatetime(System.currentTimeMillis());
		assertTrue(tasks.save(back, true).getStatus().isOkToProceed());
		assertFalse(ids(find(open)).contains(back.getId()));
		assertTrue(ids(find(open.clone().setCompleted(true).setLimit(25))).contains(back.getId()));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void newGroupIsListedAndReceivesTasks()
	{
		// The group editor's save of a new group with the user's person.
		final XPersonGroup group = new XPersonGroup();
		group.setName("Suivi diabète");
		group.setPersons(new HashSet<>(Set.of(current.getUser().basePerson)));
		final ReturnObject saved = preferences.save(group, true);
		assertTrue(saved.getStatus().isOkToProceed());
		final Integer id = ((XPersonGroup) saved.getObj()).getId();
		assertNotNull(id);

		final List<XPersonGroup> groups = (List<XPersonGroup>) preferences.findPersonGroups().getObj();
		assertTrue(groups.stream().anyMatch(g -> g.getName().equals("Équipe clinique")));
		assertEquals(Set.of(current.getUser().basePerson), groups.stream().filter(g -> g.getId().equals(id)).findFirst().get().getPersons());

		// A task to the group shows in its list (ListGroupTaskElement), not in the unassigned one.
		final XTask task = new XTask();
		task.setToGroup(id);
		task.setNote("Relancer les glycémies");
		final Integer taskId = ((XTask) tasks.save(task, true).getObj()).getId();
		assertEquals(Set.of(taskId), ids(find(new XTaskCriteria().setToGroup(id).setCompleted(false))));
		assertFalse(ids(find(new XTaskCriteria().setCompleted(false).setUnassigned(true))).contains(taskId));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void deletedGroupLeavesTheActiveGroups()
	{
		// The group editor's File > Supprimer, answered Yes, on "Équipe clinique" as the group list gave it.
		final XPersonGroup team = ((List<XPersonGroup>) preferences.findPersonGroups().getObj()).stream().filter(g -> g.getId() == 1).findFirst().get();
		assertTrue(preferences.delete(team, true).getStatus().isOkToProceed());
		assertTrue(((List<XPersonGroup>) preferences.findPersonGroups().getObj()).stream().filter(g -> g.getId() == 1).findFirst().get().getIsDeleted());
		team.setId(999);
		assertFalse(preferences.delete(team, true).getStatus().isOkToProceed());
	}

	@Test
	public void newTaskButtonGoesOnlyToAToolbar()
	{
		// The "menu" contributions handed a manager that is not a toolbar: no new-task action is added.
		TaskContributionManagerExtension.newTask = null;
		final MenuManager menu = new MenuManager();
		new TaskContributionManagerExtension().contribute(menu);
		assertEquals(0, menu.getSize());
	}
}
