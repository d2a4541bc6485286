/*
 * Command handler that opens the B2B dialog for the current patient of the person plug-in, after
 * checking that the patient is saved and that PatientB2bDialog.hasRightToSee allows it. Refusals
 * are shown as ERROR statuses through MessageUtil rather than thrown; only unexpected exceptions
 * escape, wrapped in ExecutionException.
 */
package ca.ralvivio.ofys.ui.b2b;

import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.status.IStatus;
import ca.ralvivio.ofys.status.Status;
import ca.ralvivio.ofys.ui.b2b.simple.PatientB2bDialog;
import ca.ralvivio.ofys.ui.library.MyAbstractHandler;
import ca.ralvivio.ofys.ui.person.PersonUiPlugin;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.widgets.Shell;

public class ShowB2bInformationHandler extends MyAbstractHandler {

    public ShowB2bInformationHandler() {
        super();
    }

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        try {
            final XPatient currentPatient = PersonUiPlugin.getDefault().getCurrentPatient();
            // With no current patient the command does nothing and returns null.
            if (currentPatient != null) {
                // A patient with no id or with unsaved changes (isDirty) is refused, so the dialog
                // only opens for a saved, unmodified patient.
                if (currentPatient.getId() == null || currentPatient.isDirty()) {
                    MessageUtil
                            .show(new ca.ralvivio.ofys.status.Status(ca.ralvivio.ofys.status.IStatus.Severity.ERROR, Messages.getString("B2B.DIALOG.SAUVEGARDER_CLIENT_AVANT")));
                } else {
                    if (PatientB2bDialog.hasRightToSee(currentPatient)) {
                        final Shell shell = this.getOrOpenActiveWorkbenchWindow(event).getShell();
                        final PatientB2bDialog dlg = new PatientB2bDialog(shell, currentPatient);
                        dlg.open();
                    } else {
                        MessageUtil
                                .show(new ca.ralvivio.ofys.status.Status(ca.ralvivio.ofys.status.IStatus.Severity.ERROR, Messages.getString("LIMITATIONS_DE_CONSENTEMENT_ERREUR")));
                    }
                }
            }
        }
        catch (Exception e) {
            // Any exception, including one from opening the dialog, is wrapped so the command
            // framework receives an ExecutionException.
            throw new ExecutionException("Failed to run ShowB2bInformationHandler", e);
        }
        return null;
    }

}
