/*
 * Resolves the professional shown in the active professional editor against the DSQ provider
 * registry, then offers to copy the found name and licence number back into that editor. run
 * checks that the active editor holds a professional and runs find in a progress dialog. If the
 * editor is still active there, a confirmation question leads to an import posted to the display
 * thread. find builds search criteria from the professional, getting a signature first when none
 * is available. It reports failures in dialogs and returns null for them. The static action and
 * enabled flag work the same way as in the location action.
 */
package ca.ralvivio.ofys.ui.dsq;

import ca.ralvivio.dsq.domain.College;
import ca.ralvivio.dsq.domain.IProvider;
import ca.ralvivio.dsq.domain.NIU;
import ca.ralvivio.dsq.domain.NIU_COLLEGE;
import ca.ralvivio.dsq.service.ri.FindProviderCriteria;
import ca.ralvivio.dsq.signature.Signature;
import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.client.modules.dsq.AbortException;
import ca.ralvivio.ofys.client.modules.dsq.Alias;
import ca.ralvivio.ofys.client.modules.dsq.CancelException;
import ca.ralvivio.ofys.data.client.dataaccess.DSQAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.CannotConnectToServerException;
import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.data.middle.dataobjects.XProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.professionnal.XProfessionnalType;
import ca.ralvivio.ofys.status.IStatus;
import ca.ralvivio.ofys.status.Status;
import ca.ralvivio.ofys.status.StatusException;
import ca.ralvivio.ofys.ui.controls.ControlsPlugin;
import ca.ralvivio.ofys.ui.controls.MyProgressMonitorDialog;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.ofys.ui.person.professionnal.ProfessionnalMultiEditor;
import ca.ralvivio.util1.JoinList;
import ca.ralvivio.util1.StringUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class FindProviderAction extends BaseDSQAction implements IWorkbenchWindowActionDelegate {
    /**
     * Progress task label, read once from the message bundle.
     */
    private static final String RESOLUTION_DE_LINTERVENANT = Messages.getString("FindProviderAction.RESOLUTION_DE_LINTERVENANT"); //$NON-NLS-1$
    private static final Logger logger = Logger.getLogger(FindProviderAction.class.getName());
    /**
     * Shared by all instances: the last action seen by selectionChanged, which setEnabled updates.
     */
    private static IAction action;
    /**
     * Requested enabled state, applied in selectionChanged; it defaults to true.
     */
    private static boolean tempEnable = true;

    /**
     * Grayed icon owned by this instance. It is replaced on each selection change and released in
     * dispose.
     */
    private Image disable;

    @Override
    public void dispose() {
        if (disable != null && !disable.isDisposed()) {
            disable.dispose();
        }
    }

    /**
     * The action parameter is not read, so the handler's call with null works. Nothing happens
     * when there is no active page or the active editor is not a ProfessionnalMultiEditor. An
     * editor with no professional gets a warning.
     */
    @Override
    public void run(IAction action) {
        IWorkbenchPage page = ControlsPlugin.getActivePage();
        if (page != null) {
            if (page.getActiveEditor() instanceof ProfessionnalMultiEditor) {
                final ProfessionnalMultiEditor professionnalMultiEditor = (ProfessionnalMultiEditor)page.getActiveEditor();
                // The professional is read here on the UI thread before the dialog opens, and the
                // background runnable searches with this same object.
                final XProfessionnal professionnal = professionnalMultiEditor.getProfessionnal();
                if (professionnal == null) {
                    MessageUtil.warningMsg(getShell(), "Action non disponible");
                } else {
                    final MyProgressMonitorDialog dialog = new MyProgressMonitorDialog(getShell());
                    try {
                        dialog.setInterruptOnCancel(true);
                        // With fork and cancelable both true, the runnable runs off the UI thread
                        // and the dialog lets the user cancel.
                        dialog.run(true, true, new IRunnableWithProgress() {

                                @Override
                                public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                                    IWorkbenchPage page = ControlsPlugin.getActivePage();
                                    // The editor check is repeated inside the runnable. If it no
                                    // longer holds, the search still runs but only the success
                                    // message appears, with no import offer.
                                    if (page != null && page.getActiveEditor() instanceof ProfessionnalMultiEditor) {
                                        final ProfessionnalMultiEditor activeEditor = (ProfessionnalMultiEditor)page.getActiveEditor();
                                        IProvider provider = find(professionnal, monitor);
                                        if (provider != null) {
                                            MessageUtil.infoMsg(getShell(), "La résolution a réussi.");
                                            if (MessageUtil.askQuestion(
                                                    getShell(),
                                                    "Voulez-vous importer les données DSQ de l'intervenant : \n"
                                                            + formatProvider(provider) + "\ndans le dossier local?",
                                                    false)) {
                                                // The import changes the editor's data object and
                                                // refreshes its display, so it is posted to the
                                                // display thread asynchronously instead of running
                                                // on the worker thread.
                                                getShell().getDisplay().asyncExec(new Runnable() {

                                                    @Override
                                                    public void run() {
                                                        importDsqProviderToLocalProvider(activeEditor, provider);

                                                    }
                                                });
                                            }
                                        }
                                    } else {
                                        IProvider provider = find(professionnal, monitor);
                                        if (provider != null) {
                                            MessageUtil.infoMsg(getShell(), "La résolution a réussi.");
                                        }
                                    }
                                }

                            });

                    } catch (InterruptedException e) {
                        // do nothing
                    } catch (Exception ex) {
                        // Any other failure from the dialog run is only logged; no message is
                        // shown to the user at this point.
                        logger.log(Level.SEVERE, "Error", ex);
                    }
                }

            }
        }

    }

    /**
     * Returns the registry provider, or null when the search is canceled, aborted, fails or cannot
     * connect. Messages to the user are shown here. The monitor may be null.
     */
    private IProvider find(XProfessionnal professionnal, IProgressMonitor monitor) {
        IProvider provider = null;
        try {
            if (monitor != null) {
                monitor.beginTask(RESOLUTION_DE_LINTERVENANT, 3);
            }
            Signature signature = null;
            // With no existing signature, one is obtained through an alias; off Windows this
            // aborts with the missing-signature message. Otherwise signature stays null.
            if (!hasSignatures(null)) {
                if (!UI.OS_WINDOWS) {
                    throw new AbortException(ca.ralvivio.ofys.data.middle.dataobjects.Messages.getString("ABSENCE_SIGN_DSQ", //$NON-NLS-1$
                            new String[0]));
                }
                Alias alias = getAlias(monitor);
                signature = getSignatureI(monitor, alias, null);
                if (monitor != null) {
                    monitor.worked(1);
                }
            }
            XSession session = Application.get().getGlobalInstances().getSession();
            try {
                if (monitor != null) {
                    monitor.subTask("Recherche");
                }
                // Criteria start from "qc", and the name, gender and birth date are each set only
                // when present, so blank values stay out of the search.
                FindProviderCriteria criteria = new FindProviderCriteria("qc");
                if (StringUtils.isNotBlank(professionnal.getFirstName())) {
                    criteria.setFirstName(professionnal.getFirstName());
                }
                if (StringUtils.isNotBlank(professionnal.getLastName())) {
                    criteria.setLastName(professionnal.getLastName());
                }
                if (StringUtils.isNotBlank(professionnal.getGender())) {
                    criteria.setGender(getDsqGender(professionnal.getGender()));
                }
                if (professionnal.getBirthDate() != null) {
                    // The birth date is passed as UTC milliseconds.
                    criteria.setBirthdateUTC(professionnal.getBirthDate().toTimeInMillisUTC());
                }
                // a college licence number replaces the name-based criteria
                if (StringUtils.isNotBlank(professionnal.getCode())) {
                    // For an undefined, other or unmapped type this throws StatusException, which
                    // the generic catch below logs and shows as an error.
                    String oid = getCollegeFromProfessionnalType(professionnal);
                    String code = professionnal.getCode();
                    // Both branches produce criteria holding only the college OID and the code.
                    // For example, a DENTISTE with a code searches by the dentists' order OID plus
                    // that code.
                    if (College.College_de_medecins_du_Quebec.codeOID.equals(oid)) {
                        criteria = new FindProviderCriteria("qc");
                        criteria.setNiuCollege(new NIU_COLLEGE(oid, code));
                    } else {
                        criteria = new FindProviderCriteria("qc");
                        criteria.setNiuCollege(new NIU_COLLEGE(oid, code));
                    }
                }

                ReturnObject r = DSQAccessorClient.getInstance().findProvider(session, professionnal.getIdPerson(),
                        criteria, signature);
                // A null reply or a status that is not ok becomes an AbortException, shown by the
                // catch below as an error dialog.
                if (r == null) {
                    throw new AbortException("Erreur lors de la résolution l'intervenant au registre"); //$NON-NLS-1$
                } else if (!r.getStatus().isOkToProceed()) {
                    throw new AbortException(getReadTimeoutMessage(r.getStatus().getMessage()));
                }
                provider = (IProvider)r.getObj();
            } catch (CannotConnectToServerException e) {
                // A connection failure shows its own message and leaves provider null.
                MessageUtil.cannotConnectToServerExceptionMsg();
            }
        } catch (CancelException e) {
            // do nothing
        } catch (AbortException e) {
            MessageUtil.errorMsg(getShell(), e.getMessage());
        } catch (Exception e) {
            logger.log(Level.SEVERE,
                    "Failed to find provider to dsq " + StringUtils.safeToString(logger, professionnal),
                    e);
            MessageUtil.errorMsg(getShell(), e.getMessage());
        }
        // Reached after success and after every handled failure, so the monitor is closed in both
        // cases.
        if (monitor != null) {
            monitor.done();
        }
        return provider;
    }

    // Maps the professional type to the OID of its licensing college.
    private static String getCollegeFromProfessionnalType(XProfessionnal prof) {
        XProfessionnalType type = prof.type;
        if (type == null) {
            throw new StatusException(new Status(IStatus.Severity.ERROR,
                    "Un professionnel de type non-défini ne peut accéder au dsq"));
        } else {
            // Physicians and residents share one college, as do the two nurse types. NONDEFINI,
            // AUTRES, a null type and any unlisted value all raise StatusException with an error
            // status.
            switch (type) {
            case NONDEFINI:
                throw new StatusException(new Status(IStatus.Severity.ERROR,
                        "Un professionnel de type non-défini ne peut accéder au dsq"));
            case MD_OMNIPRATICIEN:
            case MD_SPECIALISTE:
            case RESIDENT:
                return College.College_de_medecins_du_Quebec.codeOID;
            case DENTISTE:
                return College.Ordre_des_dentistes_du_Quebec.codeOID;
            case OPTOMETRISTE:
                return College.Ordre_des_optometristes_du_Quebec.codeOID;
            case INFIRMIERE_PRATICIENNE:
            case INFIRMIERE:
                return College.Ordre_des_infirmieres_du_Quebec.codeOID;
            case AUTRES:
                throw new StatusException(new Status(IStatus.Severity.ERROR,
                        "Un professionnel de type autre ne peut accéder au dsq"));
            case PHARMACIEN:
                return College.Ordre_des_pharmaciens_du_Quebec.codeOID;
            case SAGE_FEMME:
                return College.Ordre_des_sages_femmes_du_Quebec.codeOID;
            default:
                throw new StatusException(new Status(IStatus.Severity.ERROR, "Un professionnel de type " + type
                        + " ne peut accéder au dsq"));
            }
        }
    }

    /**
     * Joins the first name, last name and college licence value with ", " for the confirmation
     * question. It requires getNIU_COLLEGE to be non-null.
     */
    protected String formatProvider(IProvider provider) {
        String firstName = provider.getFirstName();
        String lastName = provider.getLastName();
        NIU niu = provider.getNIU_COLLEGE();
        return new JoinList(", ", new Object[] {firstName, lastName, niu.value()}).toString();
    }

    /**
     * Overwrites only the first name, last name and code of the editor's current professional with
     * the registry values, then refreshes the editor. It is called on the display thread through
     * asyncExec.
     */
    protected void importDsqProviderToLocalProvider(ProfessionnalMultiEditor activeEditor, IProvider provider) {
        XProfessionnal professionnal = activeEditor.getProfessionnal();
        professionnal.setFirstName(provider.getFirstName());
        professionnal.setLastName(provider.getLastName());
        professionnal.setCode(provider.getNIU_COLLEGE().value());
        activeEditor.showAllDataObject();
    }

    @Override
    public void selectionChanged(IAction action, ISelection selection) {
        FindProviderAction.action = action;
        action.setEnabled(tempEnable);

        Image icon = ResourceGetter.getImage("images/enc-icon16.png");
        action.setImageDescriptor(ImageDescriptor.createFromImage(icon));

        // A new grayed image is made on every selection change. The previous image is disposed
        // only after the action points at its replacement.
        Image previous = disable;
        disable = new Image(Display.getDefault(), icon, SWT.IMAGE_GRAY);
        action.setDisabledImageDescriptor(ImageDescriptor.createFromImage(disable));
        if (previous != null && !previous.isDisposed()) {
            previous.dispose();
        }
    }

    /**
     * Both branches record the value. It is applied at once only when an action has been
     * registered; otherwise the next selectionChanged applies it.
     */
    public static void setEnabled(boolean value) {
        if (FindProviderAction.action != null) {
            FindProviderAction.tempEnable = value;
            FindProviderAction.action.setEnabled(value);
        } else {
            FindProviderAction.tempEnable = value;
        }
    }
}
