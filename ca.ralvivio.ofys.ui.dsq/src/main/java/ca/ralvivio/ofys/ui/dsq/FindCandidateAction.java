/*
 * Adds a workbench action that looks up the current patient in the DSQ register and links or
 * imports the register's data into the local record. `run` picks one of two paths. When a patient
 * editor is active, `find` searches in a progress dialog and `importDsqPatientToLocalPatient`
 * copies the chosen candidate into the editor. Otherwise `getNiu` forces `getCandidate`, which may
 * loop through an edit dialog and save the updated patient. Both paths obtain a signature when
 * none is present. Static `action` and `tempEnable` let `setEnabled` work before or after the
 * workbench hands over its action.
 */
package ca.ralvivio.ofys.ui.dsq;

import ca.ralvivio.dsq.domain.Address;
import ca.ralvivio.dsq.domain.Candidate;
import ca.ralvivio.dsq.domain.CandidateRelation;
import ca.ralvivio.dsq.domain.CandidateRelationType;
import ca.ralvivio.dsq.domain.Gender;
import ca.ralvivio.dsq.domain.NAM;
import ca.ralvivio.dsq.service.ru.FindCandidateCriteria;
import ca.ralvivio.dsq.signature.Signature;
import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.client.modules.dsq.AbortException;
import ca.ralvivio.ofys.client.modules.dsq.Alias;
import ca.ralvivio.ofys.client.modules.dsq.CancelException;
import ca.ralvivio.ofys.data.client.dataaccess.DSQAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.CannotConnectToServerException;
import ca.ralvivio.ofys.data.dataaccess.PatientAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.data.middle.dataobjects.XAddress;
import ca.ralvivio.ofys.data.middle.dataobjects.XCity;
import ca.ralvivio.ofys.data.middle.dataobjects.XContactInformation;
import ca.ralvivio.ofys.data.middle.dataobjects.XContactInformationOrigin;
import ca.ralvivio.ofys.data.middle.dataobjects.XCountry;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.XPerson;
import ca.ralvivio.ofys.data.middle.dataobjects.XProvince;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObjectList;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.patient.NAM_QC;
import ca.ralvivio.ofys.ui.controls.ControlsPlugin;
import ca.ralvivio.ofys.ui.controls.IProgressMonitorWithLog;
import ca.ralvivio.ofys.ui.controls.IRunnableWithProgressWithLog;
import ca.ralvivio.ofys.ui.controls.MyProgressMonitorDialog;
import ca.ralvivio.ofys.ui.controls.MyProgressMonitorDialogWithLog;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.ofys.ui.person.PersonUiPlugin;
import ca.ralvivio.ofys.ui.person.patient.PatientMultiEditor;
import ca.ralvivio.ofys.ui.person.patient.PatientUtil;
import ca.ralvivio.util1.JoinList;
import ca.ralvivio.util1.MutableBoolean;
import ca.ralvivio.util1.StringUtils;
import ca.ralvivio.util1.date.LocalDate;

import java.lang.reflect.InvocationTargetException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class FindCandidateAction
    extends BaseDSQAction
    implements IWorkbenchWindowActionDelegate
{
    /**
     * Localized label used both as the progress task name and as the sub-task shown while the
     * register call runs.
     */
    private static final String RESOLUTION_DU_PATIENT = Messages.getString("FindCandidateAction.RESOLUTION_DU_PATIENT"); //$NON-NLS-1$
    private static final Logger logger = Logger.getLogger(FindCandidateAction.class.getName());
    
    /**
     * Shared by all instances: the last workbench action handed to `selectionChanged`, so the
     * static `setEnabled` can reach it.
     */
    private static IAction action = null;
    /**
     * Holds the requested enabled state while `action` is still null; `selectionChanged` applies
     * it once the action arrives.
     */
    private static boolean tempEnable = true;
    /**
     * Gray copy of the icon, created lazily in `selectionChanged` and owned by this delegate, so
     * it must be freed in `dispose`.
     */
    private Image disable;
    
    @Override
    public void dispose()
    {
        // The image may already be disposed with its display, so it is checked before being freed
        // a second time.
        if (disable != null && ! disable.isDisposed())
            disable.dispose();
    }
    
    /**
     * The action has been activated. The argument of the method represents the
     * 'real' action sitting in the workbench UI.
     * 
     * @see IWorkbenchWindowActionDelegate#run
     */
    @SuppressWarnings("boxing") @Override
    public void run(final IAction action)
    {
        // With no current patient the action does nothing at all: no dialog and no message.
        final IPatient patient = PersonUiPlugin.getDefault().getCurrentPatient();
        if (patient != null)
        {
            IWorkbenchPage page = ControlsPlugin.getActivePage();
            // The editor check selects the flow. An open `PatientMultiEditor` means search and
            // import into that editor. Anything else means a forced resolution that saves
            // directly.
            if (page != null && page.getActiveEditor() instanceof PatientMultiEditor)
            {
                final PatientMultiEditor activeEditor = (PatientMultiEditor) page.getActiveEditor();
                
                MyProgressMonitorDialog dialog = new MyProgressMonitorDialog(this.getShell());
                try
                {
                    // `run(true, true, ...)` forks the work onto a non-UI thread and allows
                    // cancel, so the progress thread is interrupted when the user cancels.
                    dialog.setInterruptOnCancel(true);
                    dialog.run(true, true, new IRunnableWithProgress()
                    {
                        @Override
                        public void run(final IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
                        {
                            try
                            {
                                // `find` reports its own errors and returns null on failure or
                                // cancel, so only a non-null candidate continues.
                                final Candidate candidate = find(patient, monitor);
                                if (candidate != null)
                                {
                                    MessageUtil.infoMsg(getShell(), "La r\u00e9solution a r\u00e9ussi."); //$NON-NLS-1$
                                    
                                    if (MessageUtil.askQuestion(getShell(), "Voulez-vous importer les donn\u00e9es DSQ du patient : \n" //$NON-NLS-1$
                                                + formatCandidate(candidate)
                                                + "\ndans le dossier local?" //$NON-NLS-1$
                                                , false))
                                    {
                                        // The runnable runs off the UI thread, and the import
                                        // changes editor widgets, so it is posted to the display
                                        // thread and runs after the dialog's work ends.
                                        getShell().getDisplay().asyncExec(new Runnable()
                                        {
                                            @Override
                                            public void run()
                                            {
                                                importDsqPatientToLocalPatient(activeEditor, candidate);
                                            }
                                        });
                                    }
                                }
                            }
                            catch (Exception e)
                            {
                                // Errors are logged and also shown, because they would otherwise
                                // be lost inside the forked runnable.
                                logger.log(Level.SEVERE, "Error", e);
                                MessageUtil.show(getShell(), e);
                            }
                        }
                    });
                }
                catch (InterruptedException e)
                {
                    // opération annulée : rien à faire
                }
                catch (Exception ex)
                {
                    logger.log(Level.SEVERE, "Error", ex); //$NON-NLS-1$
                }
            }
            else
            {
                // The logging variant of the dialog shows the messages that `getCandidate` writes
                // through `monitor.log`.
                MyProgressMonitorDialogWithLog dialog = new MyProgressMonitorDialogWithLog(this.getShell());
                try
                {
                    dialog.setInterruptOnCancel(true);
                    dialog.runWithLog(true, true, new IRunnableWithProgressWithLog()
                    {
                        @Override
                        public void run(final IProgressMonitorWithLog monitor) throws InvocationTargetException, InterruptedException
                        {
                            try
                            {
                                // `forceResolution` makes `getNiu` ignore any NIU already stored
                                // on the patient. `forceResolutionDialog` opens the edit dialog
                                // whenever the register status is not OK.
                                getNiu(patient, true, true, monitor);
                            }
                            catch (AbortException e)
                            {
                                // Abort and cancel are expected outcomes here, so they are written
                                // to the dialog's log rather than thrown back to the dialog.
                                monitor.log(Level.SEVERE, e.getMessage());
                            }
                            catch(CancelException e)
                            {
                                // A cancel raised without a message, as thrown when the edit
                                // dialog is closed, gets a default text.
                                monitor.log(Level.SEVERE, StringUtils.isNotBlank(e.getMessage()) ? e.getMessage() : "L'utilisateur a annul\u00e9");
                            }
                            catch (Exception e)
                            {
                                logger.log(Level.SEVERE, "Error", e);
                                monitor.log(Level.SEVERE, e.getMessage(), e);
                            }
                        }
                    });
                }
                catch (InterruptedException e)
                {
                    // opération annulée : rien à faire
                }
                catch (Exception ex)
                {
                    logger.log(Level.SEVERE, "Error", ex); //$NON-NLS-1$
                }
            }
        }
    }

    /**
     * Convenience form: returns a stored NIU when present and only opens the resolution dialog on
     * an ID error.
     */
    public String getNiu(IPatient patient, IProgressMonitorWithLog monitor) throws AbortException, CancelException, InterruptedException
    {
        return getNiu(patient, false, false, monitor);
    }
    
    /**
     * Returns `patient.getNiu()` unchanged when it is non-empty and resolution is not forced.
     * Otherwise it resolves through `getCandidate` and returns the candidate's NIU value. For
     * example, a patient with NIU "X" and `forceResolution` false gets "X" back with no server
     * call.
     */
    public String getNiu(IPatient patient, boolean forceResolution, boolean forceResolutionDialog, IProgressMonitorWithLog monitor) throws AbortException, CancelException, InterruptedException
    {
        if (! forceResolution && StringUtils.isNotEmpty(patient.getNiu()))
        {
            return patient.getNiu();
        }
        else
        {
            Candidate candidate = getCandidate(patient, forceResolutionDialog, monitor);
            return candidate.getNiu().value();
        }
    }

    /**
     * Same as the three-argument form, with the resolution dialog opened only for a candidate ID
     * error.
     */
    public Candidate getCandidate(IPatient patient, IProgressMonitorWithLog monitor) throws AbortException, CancelException, InterruptedException
    {
        return getCandidate(patient, false, monitor);
    }
    
    /**
     * Resolves the patient by local id on the server. When the register reports an ID error, or a
     * non-OK status while `forceResolutionDialog` is set, it repeats a pre-filled edit dialog and
     * criteria search until a candidate is found. It then updates and saves the patient record.
     * The monitor is optional, and every use of it is null-guarded. Abort, cancel and interrupt
     * reach the caller unchanged. Any other failure is wrapped in `AbortException`.
     */
    public Candidate getCandidate(IPatient patient, boolean forceResolutionDialog, IProgressMonitorWithLog monitor) throws AbortException, CancelException, InterruptedException
    {
        if (patient == null)
            throw new NullPointerException("patient"); //$NON-NLS-1$
        if (patient.getId() == null)
            throw new NullPointerException("patient.getId()"); //$NON-NLS-1$
            
        if (monitor != null)
            monitor.beginTask(RESOLUTION_DU_PATIENT, 2);
        try
        {
            final XSession session = Application.get().getGlobalInstances().getSession();
            Signature signature = null;
            // A signature is only built when none is already available. Building one needs an
            // alias and is only supported on Windows; on other systems the call aborts with the
            // localized missing-signature message.
            if (! hasSignatures(null))
            {
                if (! UI.OS_WINDOWS)
                    throw new AbortException(ca.ralvivio.ofys.data.middle.dataobjects.Messages.getString("ABSENCE_SIGN_DSQ")); //$NON-NLS-1$

                Alias alias = this.getAlias(monitor);
                signature = getSignatureI(monitor, alias, null);
                if (monitor != null)
                    monitor.worked(1);
            }
            if (monitor != null)
                monitor.subTask(RESOLUTION_DU_PATIENT);
            // On the server path `signature` may still be null, meaning existing signatures are
            // relied on. The `true` argument differs from the `false` passed in `find`.
            ReturnObject r = DSQAccessorClient.getInstance().findCandidateById(session, patient.getId(), true, signature);
                    
            if (monitor != null)
                monitor.worked(1);
            
            if (r == null)
                throw new AbortException("Erreur lors de la r\u00e9solution du patient au registre"); //$NON-NLS-1$
            
            
            // The dialog branch runs in two cases: when the status has a `DSQ_CANDIDATE_ID_ERROR`
            // child, or when the status is not OK and the caller forced the dialog. Any other
            // non-OK status falls to the abort below.
            if (r.getStatus().getChildByCode("DSQ_CANDIDATE_ID_ERROR") != null || (! r.getStatus().isOkToProceed() && forceResolutionDialog)) //$NON-NLS-1$
            {
                if (monitor != null)
                    monitor.log(Level.WARNING, "Erreur lors de la r\u00e9solution du patient au registre");

                Candidate candidate = null;
                // popup de résolution
                final FindCandidateActionDialog.FindCandidateActionDialogData dialogData = new FindCandidateActionDialog.FindCandidateActionDialogData();
                // The dialog starts from the patient's own values, and edits made in one pass
                // carry over to the next pass because `dialogData` is reused.
                dialogData.nam = patient.getHealthInsuranceNumber();
                dialogData.firstName = patient.getFirstName();
                dialogData.lastName = patient.getLastName();
                dialogData.birthDate = patient.getBirthDate();
                dialogData.gender = patient.getGender();
                                
                // A mutable holder is needed because the dialog result is set inside an anonymous
                // `Runnable` and read back on this thread.
                final MutableBoolean canceled = new MutableBoolean(false);
                do
                {
                    if (monitor != null)
                        monitor.log(Level.INFO, "Modification des informations du patient");
                    
                    // `syncExec` blocks this worker thread until the modal dialog closes on the UI
                    // thread, so `canceled` and `dialogData` are filled before they are read.
                    Display.getDefault().syncExec(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            FindCandidateActionDialog dialog = new FindCandidateActionDialog(getShell(), dialogData);
                            int open = dialog.open();
                            canceled.setValue(open != Window.OK);
                        }
                    });
                    
                    if (canceled.booleanValue())
                    {
                        // Closing the dialog with anything other than OK ends resolution with a
                        // `CancelException`. The loop is never left silently.
                        throw new CancelException();
                    }

                    FindCandidateCriteria criteria;
                    showPatientNameLongerThanMaxInfo(dialogData.firstName, dialogData.lastName);
                    // A non-blank NAM takes priority. Only without one are name, birth date and
                    // gender used, and then `birthDate` must be non-null.
                    if (StringUtils.isNotBlank(dialogData.nam))
                    {
                        criteria = new FindCandidateCriteria(new NAM(dialogData.nam));
                    }
                    else
                    {
                        criteria = new FindCandidateCriteria(
                                dialogData.firstName,
                                dialogData.lastName,
                                dialogData.birthDate.toTimeInMillisUTC(),
                                Gender.from(dialogData.gender));
                    }

                    
                    // `r` is replaced, so the final `r.getObj()` after the branch returns this
                    // criteria result rather than the first lookup.
                    r = DSQAccessorClient.getInstance().findCandidateByCriteria(session, criteria, signature);
                    
                    if (r == null)
                        throw new AbortException("Erreur lors de la r\u00e9solution du patient au registre"); //$NON-NLS-1$
                    
                    candidate = (Candidate) r.getObj();
                    
                    if (candidate != null)
                    {
                        // met à jour les données du dossier avec les données du DSQ
                        XPatient simplePatient = PatientUtil.getSimplePatient(patient);
                        // The register's name, birth date, gender and NAM overwrite the local
                        // values. A missing NAM clears the local one.
                        simplePatient.setFirstName(candidate.getFirstName());
                        simplePatient.setLastName(candidate.getLastName());
                        simplePatient.setBirthDate(LocalDate.fromTimeInMillisUTC(candidate.getBirthDate()));
                        simplePatient.setGender(candidate.getGender().code);
                        simplePatient.setHealthInsuranceNumber(candidate.getNam() == null ? null : candidate.getNam().value());
                        
                        if (candidate.getRelations() != null)
                        {
                            // Parent names are filled only when blank locally, using the first
                            // relation of each type, formatted as "last, first" with blank parts
                            // skipped.
                            if (StringUtils.isBlank(simplePatient.getFatherName()))
                            {
                                CandidateRelation father = candidate.getRelations().stream().filter(c -> c.type == CandidateRelationType.FATHER).findFirst().orElse(null);
                                if (father != null)
                                    simplePatient.setFatherName(StringUtils.joinNonBlank(", ", father.lastName, father.firstName)); //$NON-NLS-1$
                            }
                            if (StringUtils.isBlank(simplePatient.getMotherName()))
                            {
                                CandidateRelation mother = candidate.getRelations().stream().filter(c -> c.type == CandidateRelationType.MOTHER).findFirst().orElse(null);
                                if (mother != null)
                                    simplePatient.setMotherName(StringUtils.joinNonBlank(", ", mother.lastName, mother.firstName)); //$NON-NLS-1$
                            }
                        }
                        Address dsqAddress = candidate.getAddress();
                        if (dsqAddress != null)
                        {
                            EditableDataObjectList<XAddress> addresses = simplePatient.getLstAddress();
                            // The register address is considered only for a patient with no
                            // addresses. Matching uses `computeHash` on street, city and postal
                            // code.
                            if (addresses.isEmpty())
                            {
                                String street = StringUtils.defaultString(dsqAddress.street);
                                int hubAddressHash = computeHash(street, dsqAddress.city, dsqAddress.postalCode);
                                boolean found = false;
                                for (XAddress address : addresses)
                                {
                                    int addressHash = computeHash(address.getStreet(), address.getCity() == null ? null : address.getCity().getName(), address.getPostalCode());
                                    if (hubAddressHash == addressHash)
                                    {
                                        found = true;
                                        break;
                                    }
                                }
                                if (! found)
                                {
                                    XAddress a = new XAddress();
                                    a.setStreet(street);
                                    // City, country and province are wrapped in new objects from
                                    // the raw register strings.
                                    a.setCity(new XCity(dsqAddress.city));
                                    a.setCountry(new XCountry(dsqAddress.country));
                                    a.setProvince(new XProvince(dsqAddress.state));
                                    a.setPostalCode(dsqAddress.postalCode);
                                    addresses.add(a);
                                }
                            }
                            
                            EditableDataObjectList<XContactInformation> contacts = simplePatient.getLstContactInformation();
                            // A phone is added only when the patient has no contact information
                            // yet and the register supplies a non-blank telecom value.
                            if (contacts.isEmpty() && StringUtils.isNotBlank(dsqAddress.telecom))
                            {
                                // Only digits are kept: "(514) 555-1234" becomes "5145551234", 10
                                // digits, which is kept. "555-12" becomes 5 digits and is dropped.
                                String telecom = dsqAddress.telecom.replaceAll("[^0-9]", ""); //$NON-NLS-1$ //$NON-NLS-2$
                                if (telecom.length() >= 7) // 4: ext, 7: telephone sans region, 10: telephone
                                {
                                    boolean found = false;
                                    for (XContactInformation contact : contacts)
                                    {
                                        if (telecom.equals(contact.getContact()))
                                        {
                                            found = true;
                                            break;
                                        }
                                    }
                                    if (! found)
                                    {
                                        XContactInformation newContact = new XContactInformation();
                                        newContact.setNew();
                                        newContact.setContact(telecom);
                                        newContact.setOrigin(XContactInformationOrigin.OFYS);
                                        newContact.setTypeContact(XContactInformation.CONTACT_TYPE_PHONE);
                                        contacts.add(newContact);
                                    }
                                }
                            }
                        }
                        // Marked updated unconditionally, since the identity fields above were
                        // always overwritten.
                        simplePatient.setUpdated();
                        
                        // enregistre les modification du dossier
                        PatientAccessorClient.getInstance().saveSync(this.hashCode(), Application.get().getGlobalInstances().getSession(), simplePatient, false);

                        // Reached only after the save; the loop condition then sees a non-null
                        // candidate and exits.
                        if (monitor != null)
                            monitor.log(Level.INFO, "R\u00e9solution r\u00e9ussie");
                    }
                    else
                    {
                        // No candidate matched the edited criteria, so the dialog opens again with
                        // the values last entered.
                        if (monitor != null)
                            monitor.log(Level.WARNING, "Erreur lors de la r\u00e9solution du patient au registre");
                    }
                }
                while(candidate == null && ! canceled.booleanValue());
            }            
            else if (! r.getStatus().isOkToProceed())
            {
                // Non-OK status without an ID error: the server message is turned into the abort
                // text through `getReadTimeoutMessage`.
                throw new AbortException(getReadTimeoutMessage(r.getStatus().getMessage()));
            }
            
            // Either the first lookup's object or the one found in the dialog loop. It may be null
            // when the status was OK but nothing was returned.
            Candidate candidate = (Candidate) r.getObj();
            if (candidate != null && monitor != null)
                monitor.log(Level.INFO, "R\u00e9solution r\u00e9ussie");
            return candidate;
        }
        catch (CannotConnectToServerException e)
        {
            // The user is told about the connection problem, and the caller still receives an
            // abort.
            MessageUtil.cannotConnectToServerExceptionMsg();
            throw new AbortException(e);
        }
        catch (AbortException e)
        {
            // Abort, cancel and interrupt are rethrown as they are so the generic handler below
            // does not log and wrap them.
            throw e;
        }
        catch (CancelException e)
        {
            throw e;
        }
        catch (InterruptedException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            // Unexpected failures are logged with the patient id and a safe string form of the
            // patient, then reported as an abort.
            logger.log(Level.SEVERE, "Failed to get niu for patient " + patient.getId() + " " + StringUtils.safeToString(logger, patient), e); //$NON-NLS-1$ //$NON-NLS-2$
            throw new AbortException(e);
        }
        finally
        {
            // Runs on every exit, success or exception, so the progress task is always closed.
            if (monitor != null)
                monitor.done();
        }
    }
    
    /**
     * Searches the register for the current patient without changing any record. A patient without
     * a local id is searched by NAM or demographics; one with an id is searched by id. Every
     * failure is shown to the user or swallowed, so the result is simply null when nothing usable
     * was found. `monitor` is required here, unlike in `getCandidate`.
     */
    private Candidate find(final IPatient patient, IProgressMonitor monitor)
    {
        Candidate candidate = null;
        try
        {
            monitor.beginTask(RESOLUTION_DU_PATIENT, 3);
            // Cancellation is checked between each costly step, including the signature prompt and
            // the server call. A cancel surfaces as `CancelException` and ends the search quietly
            // with null.
            checkIfActionWasCanceled(monitor);

            Signature signature = null;
            if (! hasSignatures(null))
            {
                if (! UI.OS_WINDOWS)
                    throw new AbortException(ca.ralvivio.ofys.data.middle.dataobjects.Messages.getString("ABSENCE_SIGN_DSQ")); //$NON-NLS-1$

                Alias alias = this.getAlias(monitor);
                signature = getSignatureI(monitor, alias, null);
            }
            
            checkIfActionWasCanceled(monitor);
            monitor.worked(1);
            
            final XSession session = Application.get().getGlobalInstances().getSession();
            try
            {
                monitor.subTask("Recherche"); //$NON-NLS-1$
                
                ReturnObject r;
                // A patient not yet saved has no id to resolve, so criteria are built from the
                // data typed into the record.
                if (patient.getId() == null)
                {
                    // recherche côté serveur via le service DSQ
                    FindCandidateCriteria criteria = null;
                    if (criteria == null)
                    {
                        // tentative de recherche via le nam
                        String nam = patient.getHealthInsuranceNumber();
                        // The NAM is used only when `NAM_QC` accepts its length; otherwise the
                        // demographic search is attempted.
                        if (NAM_QC.validateNAMLength(nam))
                        {
                            criteria = new FindCandidateCriteria(new NAM(nam));
                        }
                    }
                    
                    if (criteria == null)
                    {
                        // tentative de recherche via les données démographiques
                        if (   StringUtils.isBlank(patient.getFirstName())
                            || StringUtils.isBlank(patient.getLastName())
                            || patient.getBirthDate() == null
                            || getDsqGender(patient.getGender()) == null
                            )
                        {
                            throw new AbortException("Veuillez sp\u00e9cifier le pr\u00e9nom, le nom de famille, la date de naissance et le sexe OU le nam");
                        }
                        showPatientNameLongerThanMaxInfo(patient.getFirstName(), patient.getLastName());
                        criteria = new FindCandidateCriteria(
                                patient.getFirstName(),
                                patient.getLastName(),
                                patient.getBirthDate().toTimeInMillisUTC(),
                                getDsqGender(patient.getGender()));
                    }

                    checkIfActionWasCanceled(monitor);
                    r = DSQAccessorClient.getInstance().findCandidateByCriteria(session, criteria, signature);
                }
                else
                {
                    checkIfActionWasCanceled(monitor);
                    r = DSQAccessorClient.getInstance().findCandidateById(session, patient.getId(), false, signature);
                }
    
                if (r == null)
                    throw new AbortException("Erreur lors de la resolution du patient au registre"); //$NON-NLS-1$
                
                // A non-OK status becomes an abort whose message is shown through the
                // `AbortException` handler below.
                if (! r.getStatus().isOkToProceed())
                    throw new AbortException(getReadTimeoutMessage(r.getStatus().getMessage()));
                
                candidate = (Candidate) r.getObj();
            }
            catch (CannotConnectToServerException e)
            {
                // A connection failure shows its own message and leaves `candidate` null, and the
                // method continues to close the monitor.
                MessageUtil.cannotConnectToServerExceptionMsg();
            }
        }
        catch (CancelException e)
        {
            // annulé par l'utilisateur
        }
        catch (AbortException e)
        {
            // Expected aborts show only their message. The generic handler below also logs the
            // patient.
            MessageUtil.errorMsg(getShell(), e.getMessage());
        }
        catch (Exception e)
        {
            logger.log(Level.SEVERE, "Failed to find candidate with patient " + patient.getId() + " " + StringUtils.safeToString(logger, patient), e); //$NON-NLS-1$ //$NON-NLS-2$
            MessageUtil.errorMsg(getShell(), e.getMessage());
        }
        // Outside the try, so the task is closed whether the search succeeded or any exception was
        // handled.
        monitor.done();
        return candidate;
    }
    
    /**
     * Warns, in a single dialog, when names exceed the search limits of 25 characters for the
     * first name and 40 for the last name. A 30-character first name gives one paragraph; two long
     * names give two paragraphs separated by a blank line. The names passed in are not changed
     * here.
     */
    protected void showPatientNameLongerThanMaxInfo(String firstName, String lastName)
    {
        JoinList infos = new JoinList("\n\n"); //$NON-NLS-1$
        if (StringUtils.isNotBlank(firstName) && firstName.length() > 25)
            infos.add("Le pr\u00e9nom est trop long pour la recherche et sera tronqu\u00e9 \u00e0 25 caract\u00e8res."); //$NON-NLS-1$
        if (StringUtils.isNotBlank(lastName) && lastName.length() > 40)
            infos.add("Le nom est trop long pour la recherche et sera tronqu\u00e9 \u00e0 40 caract\u00e8res."); //$NON-NLS-1$
        if (! infos.isEmpty())
            MessageUtil.warningMsg(getShell(), infos.toString());
    }
    
    /**
     * Builds the text shown in the import question: first name, last name, sex id, birth date as a
     * hyphenated date and NAM, comma-separated, with the address and the raw telecom value each
     * preceded by a line break.
     */
    @SuppressWarnings("boxing") protected String formatCandidate(Candidate candidate)
    {
        String firstName = candidate.getFirstName();
        String lastName = candidate.getLastName();
        // The sex uses the same gender mapping as the import, so the question shows the value that
        // will be stored.
        String sex = getInfodataGender(candidate.getGender()).id;
        String birthDate = candidate.getBirthDate() == null ? null : LocalDate.fromTimeInMillisUTC(candidate.getBirthDate()).formatHyphen();
        String nam = candidate.getNam() == null ? null : candidate.getNam().value();

        String address = null;
        String telecom = null;
        Address dsqAddress = candidate.getAddress();
        if (dsqAddress != null)
        {
            // Address parts are trimmed and joined with ", " in the order street, city, state,
            // postal code, country.
            address = new JoinList(", ").setTrim(true).add(dsqAddress.street).add(dsqAddress.city).add(dsqAddress.state).add(dsqAddress.postalCode).add(dsqAddress.country).toString(); //$NON-NLS-1$
            telecom = dsqAddress.telecom;
        }
        
        JoinList list = new JoinList(", "); //$NON-NLS-1$
        list.add(firstName);
        list.add(lastName);
        list.add(sex);
        list.add(birthDate);
        list.add(nam);
        list.add("\n", address); //$NON-NLS-1$
        list.add("\n", telecom); //$NON-NLS-1$
        
        return list.toString();
    }
    
    /**
     * Copies a register candidate into the patient held by the editor, then refreshes the editor.
     * No save is made here, so the changes stay in the editor until it is saved. Identity fields
     * are always overwritten, while parent names, the address and the phone are only added when
     * missing.
     */
    protected void importDsqPatientToLocalPatient(PatientMultiEditor editor, Candidate candidate)
    {
        XPatient patient = editor.getPatient();
        
        patient.setFirstName(candidate.getFirstName());
        patient.setLastName(candidate.getLastName());
        patient.setBirthDate(LocalDate.fromTimeInMillisUTC(candidate.getBirthDate()));
        XPerson.Gender sex = getInfodataGender(candidate.getGender());
        // A candidate gender with no local mapping clears the patient's gender instead of keeping
        // the old value.
        patient.setGender(sex == null ? null : sex.id);
        patient.setHealthInsuranceNumber(candidate.getNam() == null ? null : candidate.getNam().value());
        
        if (candidate.getRelations() != null)
        {
            if (StringUtils.isBlank(patient.getFatherName()))
            {
                CandidateRelation father = candidate.getRelations().stream().filter(c -> c.type == CandidateRelationType.FATHER).findFirst().orElse(null);
                if (father != null)
                    patient.setFatherName(StringUtils.joinNonBlank(", ", father.lastName, father.firstName)); //$NON-NLS-1$
            }
            if (StringUtils.isBlank(patient.getMotherName()))
            {
                CandidateRelation mother = candidate.getRelations().stream().filter(c -> c.type == CandidateRelationType.MOTHER).findFirst().orElse(null);
                if (mother != null)
                    patient.setMotherName(StringUtils.joinNonBlank(", ", mother.lastName, mother.firstName)); //$NON-NLS-1$
            }
        }
        
        Address dsqAddress = candidate.getAddress();
        if (dsqAddress != null)
        {
            EditableDataObjectList<XContactInformation> contacts = patient.getLstContactInformation();
            EditableDataObjectList<XAddress> addresses = patient.getLstAddress();
            
            // A null street becomes an empty string so the new address and its hash never hold a
            // null street.
            String street = StringUtils.defaultString(dsqAddress.street);
            int hubAddressHash = computeHash(street, dsqAddress.city, dsqAddress.postalCode);
            boolean found = false;
            // Unlike the save path in `getCandidate`, existing addresses are searched, and the
            // register address is added only when no normalized match is found.
            for (XAddress address : addresses)
            {
                int addressHash = computeHash(address.getStreet(), address.getCity() == null ? null : address.getCity().getName(), address.getPostalCode());
                if (hubAddressHash == addressHash)
                {
                    found = true;
                    break;
                }
            }
            
            if (! found)
            {
                XAddress a = new XAddress();
                a.setStreet(street);
                a.setCity(new XCity(dsqAddress.city));
                a.setCountry(new XCountry(dsqAddress.country));
                a.setProvince(new XProvince(dsqAddress.state));
                a.setPostalCode(dsqAddress.postalCode);
                addresses.add(a);
                // Marked updated only when something is actually added; the identity setters above
                // are not followed by this call.
                patient.setUpdated();
            }
            
            // `found` is reset because it still holds the address search result.
            found = false;
            if (StringUtils.isNotBlank(dsqAddress.telecom))
            {
                String telecom = dsqAddress.telecom.replaceAll("[^0-9]", ""); //$NON-NLS-1$ //$NON-NLS-2$
                if (telecom.length() >= 7)
                {
                    for (XContactInformation contact : contacts)
                    {
                        // Stored contacts are compared against the digits-only number, so a stored
                        // "514-555-1234" does not match "5145551234".
                        if (telecom.equals(contact.getContact()))
                        {
                            found = true;
                            break;
                        }
                    }
                    if (! found)
                    {
                        XContactInformation newContact = new XContactInformation();
                        newContact.setNew();
                        newContact.setContact(telecom);
                        newContact.setOrigin(XContactInformationOrigin.OFYS);
                        newContact.setTypeContact(XContactInformation.CONTACT_TYPE_PHONE);
                        contacts.add(newContact);
                        patient.setUpdated();
                    }
                }
            }
        }

        // Redraws the editor so the copied values and any new address or phone appear at once.
        editor.showAllDataObject();
    }
    
    /**
     * Produces a comparison key in which case and punctuation do not matter. Each part is
     * lowercased and stripped of everything except ASCII letters and digits; null becomes empty.
     * The parts are joined with ";", and the hash of that string is returned. "Apt. 4-B" becomes
     * "apt4b". Accented letters are removed as well, so "Québec" becomes "qubec" on both sides of
     * a comparison.
     */
    private int computeHash(String street, String city, String postalCode)
    {
        String normalizedStreet;
        if (street == null)
            normalizedStreet = ""; //$NON-NLS-1$
        else
            normalizedStreet = street.toLowerCase().replaceAll("[^a-z0-9]", ""); //$NON-NLS-1$ //$NON-NLS-2$
        
        String normalizedCity;
        if (city == null)
            normalizedCity = ""; //$NON-NLS-1$
        else
            normalizedCity = city.toLowerCase().replaceAll("[^a-z0-9]", ""); //$NON-NLS-1$ //$NON-NLS-2$

        String normalizedPostalCode;
        if (postalCode == null)
            normalizedPostalCode = ""; //$NON-NLS-1$
        else
            normalizedPostalCode = postalCode.toLowerCase().replaceAll("[^a-z0-9]", ""); //$NON-NLS-1$ //$NON-NLS-2$
        
        return new JoinList(";", normalizedStreet, normalizedCity, normalizedPostalCode).toString().hashCode(); //$NON-NLS-1$
    }
    
    /**
     * Selection in the workbench has been changed. We
     * can change the state of the 'real' action here
     * if we want, but this can only happen after 
     * the delegate has been created.
     * @see IWorkbenchWindowActionDelegate#selectionChanged
     */
    @Override
    public void selectionChanged(IAction action, ISelection selection)
    {
        // Stores the workbench action statically, so a later `setEnabled` call changes it directly
        // instead of `tempEnable`.
        FindCandidateAction.action = action;
        // Applies any enabled state requested through `setEnabled` before the action was known.
        action.setEnabled(tempEnable);
        Image icon = ResourceGetter.getImage("images/enc-icon16.png"); //$NON-NLS-1$
        action.setImageDescriptor(ImageDescriptor.createFromImage(icon));
        // The gray image is built only once per delegate, or rebuilt after disposal, so repeated
        // selection changes do not create new images.
        if (disable == null || disable.isDisposed())
            disable = new Image(Display.getDefault(), icon, SWT.IMAGE_GRAY);
        action.setDisabledImageDescriptor(ImageDescriptor.createFromImage(disable));
    }
    
    /**
     * May be called before any selection event. In that case the value is kept in `tempEnable` and
     * applied on the next `selectionChanged`.
     */
    public static void setEnabled(boolean value)
    {
        if (action != null)
            action.setEnabled(value);
        else
            tempEnable = value;
    }
}
