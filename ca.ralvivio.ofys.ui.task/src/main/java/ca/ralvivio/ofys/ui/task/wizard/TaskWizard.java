/*
 * A one-page JFace wizard that creates or edits a task. With no task given, a new one is built
 * from the session user, the recipients remembered in preferences and a message link. Finishing
 * saves a changed task synchronously, stores the chosen recipients for next time, and keeps the
 * wizard open with the server's status messages on the page when the save fails.
 */
package ca.ralvivio.ofys.ui.task.wizard;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.CannotConnectToServerException;
import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseUser;
import ca.ralvivio.ofys.data.middle.dataobjects.XPersonGroup;
import ca.ralvivio.ofys.data.middle.dataobjects.chat.MessageLink;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.task.XTask;
import ca.ralvivio.ofys.status.IStatus;
import ca.ralvivio.ofys.ui.controls.util.PreferencesSettings;
import ca.ralvivio.ofys.ui.person.PersonUiPlugin;
import ca.ralvivio.ofys.ui.person.patient.PatientUtil;
import ca.ralvivio.ofys.ui.task.TaskPlugin;
import ca.ralvivio.ofys.ui.task.data.client.dataaccess.TaskAccessorClient;
import ca.ralvivio.util1.JoinList;

import java.util.List;

import org.eclipse.jface.wizard.Wizard;

public class TaskWizard extends Wizard {

	/**
	 * Preference keys for the last recipients; newTask reads them with a default of -1 meaning
	 * unset.
	 */
	private final static String TASK_TO_USER_ID_PREF = "task.toUserId";
	private final static String TASK_TO_GROUP_ID_PREF = "task.toGroupId";
	
	private TaskPageOne one;
	private final XTask task;
	
	public TaskWizard() {
		this((XTask) null);
	}
	
	/**
	 * The link is used only when a new task has to be built.
	 */
	public TaskWizard(XTask task, MessageLink link) {
		if (task == null) {
			this.task = newTask(link);
		}
		else {
			this.task = task;
		}
		setNeedsProgressMonitor(false);
		setHelpAvailable(false);
	}
	
	/**
	 * Passing null to newTask makes it fall back to the plugin's current message link.
	 */
	public TaskWizard(XTask task) {
		if (task == null) {
			this.task = newTask(null);
		}
		else {
			this.task = task;
		}
		setNeedsProgressMonitor(false);
		setHelpAvailable(false);
	}

	/**
	 * Stored recipients are used only if they still resolve; both a user and a group may be set,
	 * and with neither the task goes to the session user, e.g. stored user 42 unknown and no group
	 * gives toUser equal to the session user.
	 */
	private XTask newTask(MessageLink link) {
		XTask x = new XTask();
		x.setFromUser(Application.get().getGlobalInstances().getSession().getUser().getId());
		int toUserId = PreferencesSettings.getInstance().getIntSafe(TASK_TO_USER_ID_PREF, -1);
		if (toUserId != -1) {
			XBaseUser user = PersonUiPlugin.getDefault().getUser(toUserId);
			if (user != null) {
				x.setToUser(user.getId());
			}
		}
		int toGroupId = PreferencesSettings.getInstance().getIntSafe(TASK_TO_GROUP_ID_PREF, -1);
		if (toGroupId != -1) {
			XPersonGroup group = Application.get().getPersonPluginController().getPersonGroupById(toGroupId, false, true);
			if (group != null) {
				x.setToGroup(group.getId());
			}
		}
		if (x.getToUser() == null && x.getToGroup() == null) {
			x.setToUser(Application.get().getGlobalInstances().getSession().getUser().getId());
		}
		// An explicit link overrides the plugin's current message link; with neither, the task has
		// no link or patient.
		link = link == null ? TaskPlugin.getDefault().getCurrentMessageLink() : link;
		if (link != null) {
			x.setIdLink(link.id);
			x.setLinkType(link.linkType);
			x.setIdPatient(link.patient == null ? null : link.patient.getId());
			x.setPatient(PatientUtil.getXPatient(link.patient));
		}
		return x;
	}

	@Override
	public boolean performFinish() {
		// An unchanged task closes the wizard without saving; preferences are written before the
		// save, so they are kept even when the save fails.
		if (task.isDirty()) {
			try {
				PreferencesSettings.getInstance().put(TASK_TO_USER_ID_PREF, task.getToUser());
				PreferencesSettings.getInstance().put(TASK_TO_GROUP_ID_PREF, task.getToGroup());
				ReturnObject ret = TaskAccessorClient.getInstance().saveSync(hashCode(), Application.get().getGlobalInstances().getSession(), task, true);
				// Collects the message of every non-OK child status, joined by newlines, onto the
				// page; returning false keeps the wizard open.
				if (!ret.getStatus().isOkToProceed()) {
					List<IStatus> list = ret.getStatus().getFlattenedNonOKChildren();
					JoinList message = new JoinList("\n");
					for (IStatus s : list) {
						message.add(s.getMessage());
					}
					one.setErrorMessage(message.toString());
					return false;
				}
				else {
					return true;
				}
			} catch (CannotConnectToServerException e) {
				one.setErrorMessage(MessageUtil.CANNOT_CONNECT_TO_SERVER_MESSAGE);
				return false;
			} catch (Exception e) {
				one.setErrorMessage(e.getMessage());
				return false;
			}
		}
		else {
			return true;
		}
			
	}

	@Override
	public void addPages() {
		// performFinish reports errors through this page, so it relies on addPages having run
		// first.
		one = new TaskPageOne(task);
		addPage(one);
	}

	
}
