/*
 * Handles the command that moves a lab result from one patient to another. execute takes the
 * result from the active lab-results editor and passes it to reassignLaboPatient, which tree nodes
 * also call directly. That method opens the patient search view, and the chosen patient arrives
 * later in a callback. The callback asks for confirmation, then sends the reassignment to the
 * lab-results accessor with the current session and the chosen patient's id. A connection failure
 * shows the standard message, and any other failure is only logged.
 */
package ca.ralvivio.ofys.ui.laboresults.handler;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.CannotConnectToServerException;
import ca.ralvivio.ofys.data.dataaccess.LaboResultsAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.callback.JobCallback;
import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.data.middle.dataobjects.XBasePatient;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.XBaseLaboResultsProfessionnal;
import ca.ralvivio.ofys.ui.controls.EditorInput;
import ca.ralvivio.ofys.ui.controls.form.IReferenceControl;
import ca.ralvivio.ofys.ui.controls.plugins.searchview.BaseSearchView;
import ca.ralvivio.ofys.ui.intro.DefaultStatusHandler;
import ca.ralvivio.ofys.ui.laboresults.Messages;
import ca.ralvivio.ofys.ui.laboresults.editor.LaboResultsEditor;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.ofys.ui.person.patient.PatientUtil;
import ca.ralvivio.ofys.ui.person.search.PatientSearchView;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.handlers.HandlerUtil;

public class ReassignLaboPatientHandler
    extends AbstractHandler
{
    private static final Logger logger = Logger.getLogger(ReassignLaboPatientHandler.class.getName());

/**
 * Public so the lab-result tree node can build its context menu label from it; the message is
 * looked up once, when the class is loaded.
 */
public static final String    ASSIGNER_CE_RESULTAT_A_UN_AUTRE_PATIENT_CE_RESULTAT_A_ETE_ASSIGNE_PAR_ERREUR_A = Messages.getString("ASSIGNER_CE_RESULTAT_A_UN_AUTRE_PATIENT_(_CE_RESULTAT_A_ETE_ASSIGNE_PAR_ERREUR_A_?)");

    /**
     * Holds two "?" placeholders, filled in order with the current patient and then with the
     * chosen one.
     */
    private static final String   VEUILLEZ_CONFIRMER_LE_CHANGEMENT_DE_PATIENT_POUR_CE_RESULTAT = Messages.getString("VEUILLEZ_CONFIRMER_LE_CHANGEMENT_DE_PATIENT_POUR_CE_RESULTAT");

    @Override
    public Object execute(final ExecutionEvent event)
        throws ExecutionException
    {
        // The command does nothing unless the active editor is a lab-results editor whose input
        // holds a professional lab result.
        final IEditorPart activeEditor = HandlerUtil.getActiveEditor(event);
        if (activeEditor instanceof LaboResultsEditor) {
            final LaboResultsEditor laboResultsEditor = (LaboResultsEditor)activeEditor;
            // Assumes the lab-results editor always uses EditorInput; any other input type would
            // throw ClassCastException here.
            final EditorInput editorInput = (EditorInput)laboResultsEditor.getEditorInput();
            final IDataObject data = editorInput.getDataObject();
            if (data instanceof XBaseLaboResultsProfessionnal) {
                final XBaseLaboResultsProfessionnal xlabo = (XBaseLaboResultsProfessionnal)data;
                reassignLaboPatient(xlabo);
            }
        }
        // Handlers return the result of execution; this one has none to give.
        return null;
    }

    public void reassignLaboPatient(final XBaseLaboResultsProfessionnal xlabo)
    {
        // Returns right after opening the view; the rest runs only when the view hands a selection
        // back through callback.
        BaseSearchView.openView(PatientSearchView.class, new IReferenceControl() {
            @Override
            public void callback(final Object o)
            {
                // The selection is resolved to a base patient; a null means nothing usable was
                // chosen, so nothing happens.
                final XBasePatient patient = PatientUtil.getBasePatient(o);
                if (patient != null) {
                    String question = VEUILLEZ_CONFIRMER_LE_CHANGEMENT_DE_PATIENT_POUR_CE_RESULTAT;
                    // replaceFirst reads its second argument as a regex replacement string, so a
                    // backslash or dollar sign inside a name is interpreted rather than copied.
                    // The result's current patient must be non-null here.
                    question = question.replaceFirst("\\?", xlabo.getPatient().getNameBirthdateSex());
                    question = question.replaceFirst("\\?", patient.getNameBirthdateSex());
                    // Nothing is sent unless the user confirms.
                    if (MessageUtil.askQuestion(UI.getWorkbenchShell(), question)) {
                        try {
                            final JobCallback callback = new JobCallback(DefaultStatusHandler.getInstance()) {
                            };
                            // The request carries the session, the whole result object and only
                            // the id of the new patient.
                            LaboResultsAccessorClient.getInstance()
                                                     .reassignLaboResultsToPatient(Application.get()
                                                                                              .getGlobalInstances()
                                                                                              .getSession(),             callback,
                                                                                   xlabo,
                                                                                   patient.getId());
                        } catch (final CannotConnectToServerException e) {
                            MessageUtil.cannotConnectToServerExceptionMsg();
                        } catch (final Exception e2) {
                            // The failure is only logged, and the user sees no dialog for it.
                            logger.log(Level.SEVERE, "Failed to reassign labo result " + xlabo + " to patient " + patient, e2);
                        }
                    }
                }
            };
        });
    }
}
