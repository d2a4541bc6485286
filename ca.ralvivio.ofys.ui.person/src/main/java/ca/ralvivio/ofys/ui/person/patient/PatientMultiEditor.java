/*
 * Edits a single patient on two pages, a simple editor and a complete one, both built on the same
 * editor input. initDataOverride creates a blank XPatient when the input has no id; otherwise it
 * loads the patient from the server and closes the editor if the answer is not exactly one
 * patient. Saves go through SaveCallbackExtension, which handles a DUPLICATE_PATIENT status by
 * asking the user, then either saves again or switches the editor to the existing patient. After a
 * successful save of a deleted patient flagged for it, the callback asks the appointment service
 * to drop that patient's recalls and future appointments. print saves a dirty patient first and
 * opens the print dialog only once that save has succeeded.
 */
package ca.ralvivio.ofys.ui.person.patient;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.AppointmentAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.BaseAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.CannotConnectToServerException;
import ca.ralvivio.ofys.data.dataaccess.PatientAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.callback.Callback;
import ca.ralvivio.ofys.data.dataaccess.callback.JobCallback;
import ca.ralvivio.ofys.data.dataaccess.callback.SaveCallback;
import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.chat.MessageLink;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.patient.IPatientRelated;
import ca.ralvivio.ofys.data.middle.dataobjects.patient.XPatientInactiveRaison;
import ca.ralvivio.ofys.status.IStatus;
import ca.ralvivio.ofys.ui.controls.EditorInput;
import ca.ralvivio.ofys.ui.controls.ICancelablePart;
import ca.ralvivio.ofys.ui.controls.IMultiPageEditorPart;
import ca.ralvivio.ofys.ui.controls.IPrintable;
import ca.ralvivio.ofys.ui.controls.IRefreshablePart;
import ca.ralvivio.ofys.ui.controls.ISaveablePart;
import ca.ralvivio.ofys.ui.controls.statusbar.StatusMessageManager;
import ca.ralvivio.ofys.ui.intro.DefaultStatusHandler;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.ofys.ui.person.PersonMultiEditor;
import ca.ralvivio.ofys.ui.person.address.AddressControl;
import ca.ralvivio.ofys.ui.person.contact.ContactInformationControl;
import ca.ralvivio.ofys.ui.person.print.PatientPrintDialog;
import ca.ralvivio.ofys.ui.person.simple.SimplePatientEditor;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PartInitException;

public class PatientMultiEditor extends PersonMultiEditor implements IPrintable, ISaveablePart, ICancelablePart, IRefreshablePart, IMultiPageEditorPart, IPatientRelated
{
    /**
     * Shown in the status bar when the editor opens on a new patient.
     */
    final private static String MSG_CONSENTMENT_NEW_PATIENT = Messages.getString("patientMultiEditor.MSG_CONSENTMENT_NEW_PATIENT");
    static final String MSG_UNABLE_TO_DELETE_RECALL_AND_FUTURE_APP = Messages.getString("patientMultiEditor.MSG_UNABLE_TO_DELETE_RECALL_AND_FUTURE_APP");

    private static final Logger logger = Logger.getLogger(SaveCallbackExtension.class.getName());

    private PatientEditor patientEditor;

    /**
     * Save callback that adds duplicate-patient handling and post-delete cleanup on top of the
     * default status handling.
     */
    static class SaveCallbackExtension extends SaveCallback
    {
        static final Logger logger = Logger.getLogger(SaveCallbackExtension.class.getName());
        final PatientMultiEditor editor;

        public SaveCallbackExtension(PatientMultiEditor editor, XSession session)
        {
            super(session, DefaultStatusHandler.getInstance());
            this.editor = editor;
        }

        @Override
        protected boolean handleStatus(ReturnObject response)
        {
            try
            {
                if ( response != null )
                {
                    logger.log(Level.FINE, String.valueOf(response.getStatus()));
                    // A DUPLICATE_PATIENT sub-status carries the possible matches; without it the
                    // response goes to the default handling.
                    final IStatus status = response.getStatus().getStatus("DUPLICATE_PATIENT");
                    if ( status == null )
                        super.handleStatus(response);
                    else
                    {
                        // asyncExec hands the dialog to the SWT UI thread, the only thread allowed
                        // to create widgets.
                        Display.getDefault().asyncExec(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                Shell shell = editor.getShell();
                                // The editor may have been closed before this runs; a missing or
                                // disposed shell means no dialog is shown.
                                if ( shell != null && !shell.isDisposed() )
                                {
                                    @SuppressWarnings("unchecked")
                                    List<IPatient> patients = (List<IPatient>)status.getData();
                                    ShowPossibleDuplicatePatientDialog dialog = new ShowPossibleDuplicatePatientDialog(shell, patients);
                                    // Adding a new patient anyway saves again with this same
                                    // callback, passing false where the regular saves pass true.
                                    // Any further status then comes back through this handler.
                                    if ( dialog.isAddNewPatient())
                                        editor.doSave(null, SaveCallbackExtension.this, false);
                                    else
                                    {
                                        // Choosing an existing patient switches the editor to it.
                                        // If neither choice is made, the editor keeps its unsaved
                                        // data.
                                        if ( dialog.isUseSelectedPatient() && dialog.getSelectedPatient() != null )
                                            editor.changeEditorInput(new EditorInput(dialog.getSelectedPatient()));
                                    }
                                }
                            }
                        });
                    }

                    // Cleanup runs only when the save succeeded, the patient is marked deleted and
                    // its flag asks for removal of future appointments and recalls.
                    if (response.getStatus() != null && response.getStatus().isOkToProceed() && editor != null && editor.getPatient() != null && editor.getPatient().mustDeleteFutureAppointmentAndReccallOnDelete && editor.getPatient().getIsDeleted())
                        AppointmentAccessorClient.getInstance().suppressPatientRecallAndFutureAppointment(getSession(), new Callback()
                        {
                            @Override
                            public void responseReceived(ReturnObject response)
                            {
                                // A failed cleanup is only logged and reported to the user; the
                                // delete that was already saved stays in place.
                                if (!response.getStatus().isOkToProceed())
                                {
                                    logger.log(Level.SEVERE, "I got a very VERY VERY BIG PROBLEM while trying to delete future appointment and recall!");
                                    MessageUtil.warningMsg(editor.getShell(), MSG_UNABLE_TO_DELETE_RECALL_AND_FUTURE_APP);
                                }
                            }}, editor.getPatient().getId());
                }
            }
            catch (Exception e)
            {
                // Any error here is logged, and true is still returned below.
                logger.log(Level.SEVERE, "Error in Callback status handling. " + toString(), e);
            }
            return true;
        }
    };
    private SimplePatientEditor simplePatientEditor;

    private int iNextPage;

    private int iSimplePatientPage;

    private int iGeneralPage;


    @Override
    public void initDataOverride()
    {
        IDataObject dataObject = ((EditorInput)getEditorInput()).getDataObject();
        // A null id means a patient not yet saved: a blank XPatient is built locally and no server
        // call is made.
        if ( dataObject.getId() == null )
        {
            StatusMessageManager.getInstance().setMessage("PatientMultiEditor",MSG_CONSENTMENT_NEW_PATIENT ,20);
            XPatient patient = new XPatient();
            patient.initialize();
            initializeCompleteDataObject(patient);
        }
        else
        {
            JobCallback callback = null;
            try
            {
                callback = new JobCallback(Messages.getString("CHARGEMENT"),DefaultStatusHandler.getInstance()){
                    @Override
                    public void responseReceived(final ReturnObject response)
                    {
                        // The result is applied on the UI thread because it touches the editor's
                        // widgets.
                        Display.getDefault().asyncExec(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // Only a single XPatient, or an XPatient array holding exactly one
                                // non-null element, is accepted. A null answer or anything else,
                                // such as an array of two patients, closes the editor.
                                Object object = response.getObj();
                                if ( object == null )
                                    doClose();				
                                else if ( object instanceof XPatient[] && ((XPatient[])response.getObj()).length == 1 && ((XPatient[])response.getObj())[0] != null )
                                    initializeCompleteDataObject(((XPatient[])response.getObj())[0]);
                                else if ( object instanceof XPatient )
                                    initializeCompleteDataObject((XPatient)response.getObj());
                                else
                                    doClose();				
                            }
                        });
                    }
                };
                PatientAccessorClient.getInstance().getPatient(getUniqueKey(), Application.get().getGlobalInstances().getSession(), callback, dataObject.getId());
            }
            catch (Exception e)
            {
                logger.log(Level.SEVERE, "Erreur", e);
            }
            finally
            {
                if ( callback != null )
                    callback.kill();
            }
        }
    }

    @Override
    public void createMyPages()
    throws PartInitException
    {
        // Pages get indices in the order they are added: simple is 0 and complete is 1. pageChange
        // and the getters use these stored indices to recognise each page.
        iNextPage = 0;
        simplePatientEditor = new SimplePatientEditor(this);
        addPage(simplePatientEditor, getEditorInput());
        setPageText(iNextPage, Messages.getString("SIMPLE"));
        setPageImage(iNextPage, ResourceGetter.getImage("images/pen.gif"));
        iSimplePatientPage = iNextPage;
        iNextPage++;

        patientEditor = new PatientEditor(this);
        addPage(patientEditor, getEditorInput() );
        setPageText(iNextPage, Messages.getString("COMPLET"));
        setPageImage(iNextPage, ResourceGetter.getImage("images/pen.gif"));
        iGeneralPage = iNextPage;
        iNextPage++;
    }

    public void print()
    {
        // When super.print2() returns true, nothing more is done here.
        boolean is = super.print2();
        if ( is == false )
        {
            if ( this.isDirty() )
            {
                // A dirty patient is saved first and printed from the save callback. The callback
                // prints only if the last save status is OK and the editor is no longer dirty, so
                // a failed save, or one held back by the duplicate question, prints nothing.
                Runnable printCallback = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if ( PatientMultiEditor.this.getLastSaveOrDeleteStatus() != null && PatientMultiEditor.this.getLastSaveOrDeleteStatus().isOK() )
                            if ( PatientMultiEditor.this.getPatient() != null && ! PatientMultiEditor.this.isDirty())
                            {
                                PatientPrintDialog dialog = new PatientPrintDialog(PatientMultiEditor.this.getSite().getShell(), PatientMultiEditor.this.getPatient());
                                UI.centerComposite(dialog.getShell(), PatientMultiEditor.this.getEditorSite().getShell());
                                dialog.open();            
                            }
                    }                };
                doSave(printCallback);
            }
            else if ( this.getPatient() != null )
            {
                PatientPrintDialog dialog = new PatientPrintDialog(this.getSite().getShell(), this.getPatient());
                UI.centerComposite(dialog.getShell(), getEditorSite().getShell());
                dialog.open();
            }
        }
    }

    @Override
    public void doSave(IProgressMonitor progress)
    {
        // Each save gets a fresh callback bound to the current session.
        doSave(null, new SaveCallbackExtension(this, Application.get().getGlobalInstances().getSession()), true);
        // From the close prompt: a save that did not go through (the duplicate question is still
        // to come) cancels the close, so the editor stays open for the answer.
        if ( progress != null && isDirty() )
            progress.setCanceled(true);
    }

    @Override
    public void doSave(Runnable runnable)
    {
        // The runnable is handed to the save, as print does to print after saving.
        doSave(runnable, new SaveCallbackExtension(this, Application.get().getGlobalInstances().getSession()), true);
    }

    public XPatient getPatient()
    {
        // The person held by the superclass is always an XPatient in this editor.
        return (XPatient)getPerson();
    }

    public XPatient getInitialPatient()
    {
        // Returns the complete data object stored on the editor input as its initial state.
        return (XPatient)((EditorInput)getEditorInput()).getInitialCompleteDataObject();
    }

    public IDataObject getBasePatient()
    {
        EditorInput input = (EditorInput)getEditorInput();
        // Returns null when the editor has no input yet.
        return input == null ? null : input.getDataObject();
    }

    @Override
    public BaseAccessorClient getAccessor()
    throws CannotConnectToServerException
    {
        return PatientAccessorClient.getInstance();
    }

    @Override
    public boolean isDataDirty()
    {
        // The dirty state comes from the patient object itself, not from the page widgets.
        return getPatient().isDirty();
    }

    @Override
    public Image getEditorTitleImage()
    {
        return ResourceGetter.getImage("images/persons-icon32.png");
    }

    public AddressControl getAddress()
    {
        return this.patientEditor.getAddress();
    }

    public ContactInformationControl getContact()
    {
        return this.patientEditor.getContact();
    }

    @Override
    protected void pageChange(int newPageIndex)
    {
        // Before the UI is loaded nothing is refreshed. After that, a dirty patient is redrawn on
        // the target page so that edits made on the other page show up there.
        if ( this.isUILoaded() )
        {
            if ( newPageIndex == this.iGeneralPage && this.isDirty() )
                this.showDataObject(iGeneralPage);
            else  if ( newPageIndex == this.iSimplePatientPage && this.isDirty() )
                this.showDataObject(iSimplePatientPage);
        }

        // The superclass page change always runs after any refresh.
        super.pageChange(newPageIndex);
    }

    public MessageLink getMessageLink()
    {
        return null;
    }

    public int getiSimplePatientPage()
    {
        return iSimplePatientPage;
    }

    public int getiGeneralPage()
    {
        return iGeneralPage;
    }

    protected boolean showInactivationCondition(boolean forDcd)
    {
        // Before createMyPages has built the complete page, no inactivation condition is shown.
        if ( patientEditor != null )
            return patientEditor.showInactivationCondition(forDcd);
        return false;
    }

    protected String getInactiveText()
    {
        return this.patientEditor.getInactiveText();
    }

    protected XPatientInactiveRaison getInactiveRaison()
    {
        return this.patientEditor.getInactiveRaison();
    }

    public void setInactiveRaison(XPatientInactiveRaison r)
    {
        this.patientEditor.setInactiveRaison(r);
    }

    @Override
    public boolean isPrintAllowed()
    {
        final XPatient patient = getPatient();
        // Printing needs a saved patient (one with an id) and no pending edits. For example, a new
        // patient that has never been saved has a null id, so printing is refused.
        if ( patient == null || patient.getId() == null || isDirty() )
            return false;
        else
            return true;
    }




}
