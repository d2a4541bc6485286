/*
 * Represents one task as a leaf row in the task tree. The row label is built from the patient, the
 * creation and due dates, and the note. High-priority tasks get an urgent decorator, and overdue
 * incomplete tasks are drawn bold and red. Double-click opens the task wizard on the task, and the
 * context menu lets the session user take an unassigned task or toggle completion of a task
 * assigned to them. Each edit is made on a clone and sent through save, and selecting the row
 * makes the task's patient the current patient.
 */
package ca.ralvivio.ofys.ui.task.menu;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.CannotConnectToServerException;
import ca.ralvivio.ofys.data.dataaccess.callback.SaveCallback;
import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XImageDecorator;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.preferences.FormatDateProvider;
import ca.ralvivio.ofys.data.middle.dataobjects.task.XTask;
import ca.ralvivio.ofys.data.middle.dataobjects.task.XTaskPriority;
import ca.ralvivio.ofys.ui.controls.AbstractTreeElement;
import ca.ralvivio.ofys.ui.controls.ITreeElements;
import ca.ralvivio.ofys.ui.controls.ITreeElements2;
import ca.ralvivio.ofys.ui.intro.DefaultStatusHandler;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.ofys.ui.person.PersonUiPlugin;
import ca.ralvivio.ofys.ui.person.patient.PatientUtil;
import ca.ralvivio.ofys.ui.task.data.client.dataaccess.TaskAccessorClient;
import ca.ralvivio.ofys.ui.task.wizard.TaskWizard;
import ca.ralvivio.ofys.ui.task.wizard.TaskWizardDialog;
import ca.ralvivio.util1.date.DateUtil;

import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.time.FastDateFormat;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IEditorInput;

public class TaskElement extends AbstractTreeElement
    implements ITreeElements2, IFontProvider, IColorProvider
{

	private static final Logger logger = Logger.getLogger(TaskElement.class.getName());

	/**
	 * Built once when the class loads, from the date-format preference of that moment, followed by
	 * hour and minute shown as, for example, 14h05.
	 */
	private static final FastDateFormat simpleDateFormat = FastDateFormat.getInstance(FormatDateProvider.getFormatDate().toString() + " HH'h'mm");

	private final XTask task;

	private static final String MASSIGNER_CETTE_TACHE = Messages.getString("MASSIGNER_CETTE_TACHE", new String[0]);
	private static final String MARQUER_COMME_COMPLETEE = Messages.getString("MARQUER_COMME_COMPLETEE", new String[0]);
	private static final String MARQUER_COMME_NON_COMPLETEE = Messages.getString("MARQUER_COMME_NON_COMPLETEE", new String[0]);

	/** Show the patient name if found **/
	private boolean showPatientName;

	public TaskElement(
			final ITreeElements parent,
			final XTask task)
	{
		super(parent);
		this.task = task;
		// The patient name is shown by default; setShowPatientName affects only getText.
		this.showPatientName = true;
		// Zero children, matching getChildren and hasChildren, which make this a leaf.
		this.childrenNumber = 0;
	}

	public Object[] getChildren() {
		return null;
	}

	public boolean hasChildren() {
		return false;
	}

	/**
	 * Produces "patient -> created - ECHEANCE: due note". The patient part needs both an id and a
	 * loaded patient, and the due part appears only while the task has no completion time. A null
	 * note is appended as the text null.
	 */
	public String getText() {
		String pt = "";
		if (showPatientName && this.task.getIdPatient() != null && this.task.getPatient() != null) {
			pt = this.task.getPatient().getNameBirthdateSex() + " -> ";
		}
		String s = pt + simpleDateFormat.format(new Date(this.task.getCreateDatetime()));
		if (this.task.getDueDatetime() != null && this.task.getCompletionDatetime() == null) {
			s += " - " +
					Messages.getString("ECHEANCE", new String[0]) + ": " +
					simpleDateFormat.format(new Date(this.task.getDueDatetime()));
		}

		s += " " + this.task.getNote();
		
		return s;
	}

	public Image getImage() {
		return ResourceGetter.getImage("images/date-task-icon16.png");
	}

	public String getEditorClass() {
		return null;
	}

	public IEditorInput getEditorInput() {
		return null;
	}

	@Override
	public int hashCode() {
		// The hash combines the parent's hash, the task's hash and the task version, so the same
		// task at a new version hashes differently.
		return new String(this.getParent().hashCode() + " " + this.task.hashCode() + " " + this.task.getVersion()).hashCode();
	}

	@Override
	public boolean equals(final Object toCompare) {
		boolean ret = false;

		// Equality follows the hash only, so elements for the same task under the same parent and
		// at the same version compare equal.
		if (toCompare instanceof TaskElement && toCompare.hashCode() == hashCode()) {
			ret = true;
		}
		return ret;
	}

	public XImageDecorator getDecorators() {
		// Only HAUT priority gets the urgent icon at the bottom left; any other priority returns
		// null, which means no decorator.
		if (this.task.getPriority() == XTaskPriority.HAUT) {
			final XImageDecorator decorator = new XImageDecorator();
			decorator.bottomLeftImageName = "urgent.gif";
			return decorator;
		} else {
			return null;
		}
	}

	public void doKeyListener(final Control control, final KeyEvent ke) {
	}

	public void doDoubleClick() {
		final TaskWizardDialog dialog = new TaskWizardDialog(
				UI.getWorkbenchShell(),
				new TaskWizard(this.task));
		dialog.open();
	}

	public void showContextMenu(final Control control) {
		// An unassigned task offers taking it. A task assigned to the session user offers marking
		// it completed or, if it is already completed, not completed. A task assigned to anyone
		// else gets no menu.
		if (this.task.getToUser() == null) {
			final Menu menu = new Menu(control);
			menu.setVisible(true);

			final MenuItem item = new MenuItem(menu, SWT.CASCADE);
			item.setText(MASSIGNER_CETTE_TACHE);
			item.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(final SelectionEvent e) {
					// Edits go to a clone, so the task held by this element is not modified here.
					final XTask task = TaskElement.this.task.clone();

					task.setToUser(Application.get().getGlobalInstances().getSession().getUser().getId());
					task.setToGroup(null);
					task.setUpdated();

					save(task);
				}
			});
		} else {

			final Integer sessionIdUser = Application.get().getGlobalInstances().getSessionIdUser();
			// Integer.equals compares values, so the test holds only when both ids match, and it
			// fails when there is no session user.
			if (sessionIdUser != null && sessionIdUser.equals(this.task.getToUser())) {
				if (this.task.getCompletionDatetime() != null) {
					final Menu menu = new Menu(control);
					menu.setVisible(true);
		
					final MenuItem item = new MenuItem(menu, SWT.CASCADE);
					item.setText(MARQUER_COMME_NON_COMPLETEE);
					item.addSelectionListener(new SelectionAdapter() {
						public void widgetSelected(final SelectionEvent e) {
							final XTask task = TaskElement.this.task.clone();

							task.setCompletionDatetime(null);
							task.setUpdated();

							save(task);
						}
					});
				}
				else
				{
					final Menu menu = new Menu(control);
					menu.setVisible(true);
		
					final MenuItem item = new MenuItem(menu, SWT.CASCADE);
					item.setText(MARQUER_COMME_COMPLETEE);
					item.addSelectionListener(new SelectionAdapter() {
						public void widgetSelected(final SelectionEvent e) {
							final XTask task = TaskElement.this.task.clone();
							// The completion time is stamped in UTC.
							task.setCompletionDatetime(DateUtil.nowUTC());
							task.setUpdated();
		
							save(task);
						}
					});
				}
			}
		}
	}

	protected void save(final XTask task) {
		// The callback is created for this save and is killed in finally whatever the outcome,
		// including the early return after a connection failure.
		final SaveCallback callback = new SaveCallback(
				Application.get().getGlobalInstances().getSession(),
				DefaultStatusHandler.getInstance());
		try {
			TaskAccessorClient
			.getInstance()
			.save(
					hashCode(),
					Application.get().getGlobalInstances().getSession(),
					callback, task, true);
		} catch (final CannotConnectToServerException e) {
			MessageUtil.cannotConnectToServerExceptionMsg();
			return;
		} catch (final Exception e) {
			// Other failures are only logged; this method shows the user no message for them.
			logger.log( Level.SEVERE, "Erreur", e);
		} finally {
			callback.kill();
		}
	}

	public void doSelect() {
		if (this.task != null && this.task.getId() != null) {
			XPatient patient = this.task.getPatient();
			// The patient already attached to the task is used; otherwise it is loaded by id. If
			// neither exists, the current patient is set to null.
			if (patient == null && this.task.getIdPatient() != null) {
				patient = PatientUtil.getXPatient(this.task.getIdPatient());
			}
			PersonUiPlugin.getDefault().setCurrentPatient(patient);
		}
	}

	public boolean isShowPatientName() {
		return this.showPatientName;
	}


	public void setShowPatientName(final boolean showPatientName) {
		this.showPatientName = showPatientName;
	}

	public Font getFont(final Object element) {
		if (element instanceof TaskElement) {
			final XTask e = ((TaskElement) element).task;
			// Overdue means a due time earlier than DateUtil.now and no completion time;
			// getForeground uses the same test to return red.
			if (e.getDueDatetime() != null
					&& e.getDueDatetime() < DateUtil.now()
					&& e.getCompletionDatetime() == null) {
				return ResourceGetter.getFontBold();
			}
		}

		return ResourceGetter.getFontNormal();
	}

	public Color getForeground(final Object element) {
		if (element instanceof TaskElement) {
			final XTask e = ((TaskElement) element).task;
			if (e.getDueDatetime() != null
					&& e.getDueDatetime() < DateUtil.now()
					&& e.getCompletionDatetime() == null) {
				return ResourceGetter.getColor(new int[]{255,0,0});
			}
		}

		// Null keeps the viewer's default colour for rows that are not overdue.
		return null;
	}

	public Color getBackground(final Object element) {
		return null;
	}
}
