/*
 * Adds a new-task button to toolbars when a session exists and the user holds the TASK right.
 * Running the button opens the task wizard with no existing task. The wizard is linked to the
 * current message link or, failing that, to the current patient.
 */
package ca.ralvivio.ofys.ui.task.menu;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.XRight;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.chat.LINK_TYPE;
import ca.ralvivio.ofys.data.middle.dataobjects.chat.MessageLink;
import ca.ralvivio.ofys.ui.controls.IContributionManagerExtension;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.ofys.ui.person.PersonUiPlugin;
import ca.ralvivio.ofys.ui.task.TaskPlugin;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.resource.ImageDescriptor;

public class TaskContributionManagerExtension implements IContributionManagerExtension {
    /**
     * Replaced each time contribute runs for a toolbar, so it holds the last button created; it
     * stays null until then.
     */
    public static Action newTask = null;
    protected static final String taskImg = "images/date-task-icon32.png";
    public void contribute(final IContributionManager manager) {
        final XSession session = Application.get().getGlobalInstances().getSession();
        if (session != null && Application.get().getGlobalInstances().hasRight(XRight.TASK) ) {

            // Other kinds of contribution managers receive nothing.
            if (manager instanceof IToolBarManager) {
                newTask = new Action() {
                    @Override
                    public void run()
                    {
                        // The session is read again when the button runs, not taken from the time
                        // the button was added.
                        final XSession session = Application.get().getGlobalInstances().getSession();
                        if (session != null)
                        {
                            // When the server cannot be reached, no wizard opens.
                            if (Application.get().getGlobalInstances().canConnectToServer()) {
                                MessageLink ml = TaskPlugin.getDefault().getCurrentMessageLink();

                                // The current message link takes precedence and the patient is
                                // only a fallback. With neither, the wizard gets a null link.
                                if (ml == null) {
                                    final XPatient pt = PersonUiPlugin.getDefault().getCurrentPatient();
                                    if (pt != null) {
                                        ml = new MessageLink(pt,  LINK_TYPE.PATIENT, pt.getId());
                                    }
                                }

                                // Passes null as the task, unlike TaskElement.doDoubleClick, which
                                // passes the task to edit.
                                final ca.ralvivio.ofys.ui.task.wizard.TaskWizardDialog dialog =
                                        new ca.ralvivio.ofys.ui.task.wizard.TaskWizardDialog(
                                                UI.getWorkbenchShell(),
                                                new ca.ralvivio.ofys.ui.task.wizard.TaskWizard(null, ml));
                                dialog.open();
                            }
                        }
                        else
                            MessageUtil.cannotConnectToServerExceptionMsg();
                    }
                };
                // The icon is the 32-pixel task image and the tooltip is a localized label.
                newTask.setImageDescriptor(ImageDescriptor.createFromImage(ResourceGetter.getImage(taskImg)));
                newTask.setToolTipText(Messages.getString("CREER_UNE_NOUVELLE_TACHE", new String[0]));
                manager.add(newTask);
            }
        }
    }
}
