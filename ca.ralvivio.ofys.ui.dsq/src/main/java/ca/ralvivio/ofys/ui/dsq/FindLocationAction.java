/*
 * Looks up the service delivery locations that match a local site in the DSQ registry, and keeps
 * the toolbar action's enabled state and icons up to date. find gets a signature only when
 * hasSignatures reports none. It then builds criteria from the site's name and address and queries
 * the accessor client. Failures are reported in message dialogs instead of being thrown, and find
 * returns null in those cases. selectionChanged stores the action in a static field so that
 * setEnabled can toggle it later, and a static flag keeps the requested state until an action is
 * registered.
 */
package ca.ralvivio.ofys.ui.dsq;

import ca.ralvivio.dsq.domain.Address;
import ca.ralvivio.dsq.domain.ILocation;
import ca.ralvivio.dsq.service.odslds.ServiceDeliveryLocationCriteria;
import ca.ralvivio.dsq.signature.Signature;
import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.client.modules.dsq.AbortException;
import ca.ralvivio.ofys.client.modules.dsq.Alias;
import ca.ralvivio.ofys.client.modules.dsq.CancelException;
import ca.ralvivio.ofys.data.client.dataaccess.DSQAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.CannotConnectToServerException;
import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.site.XSite;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.util1.StringUtils;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class FindLocationAction extends BaseDSQAction implements IWorkbenchWindowActionDelegate {
    /**
     * Progress task label, read once from the message bundle when the class is initialized.
     */
    private static final String RESOLUTION_DU_LIEU = Messages.getString("FindLocationAction.RESOLUTION_DU_LIEU"); //$NON-NLS-1$

    private static final Logger logger = Logger.getLogger(FindLocationAction.class.getName());

    /**
     * Shared by all instances: the last action passed to selectionChanged, which setEnabled
     * updates.
     */
    private static IAction action;
    /**
     * Enabled state that selectionChanged applies; it starts true, so the action stays enabled
     * until setEnabled(false) is called.
     */
    private static boolean tempEnable = true;
    /**
     * Grayed copy of the icon, owned by this instance and released in dispose.
     */
    private Image disable;

    @Override
    public void dispose() {
        if (disable != null && !disable.isDisposed()) {
            disable.dispose();
        }
    }

    @Deprecated
    @Override
    public void run(IAction action) {
        throw new UnsupportedOperationException("dont use this api");
    }

    /**
     * Returns the registry's locations, or null when the search is canceled, aborted, fails or
     * cannot connect. Errors are shown to the user here, so callers only need to check for null.
     * The monitor may be null.
     */
    public List<ILocation> find(XSite site, IProgressMonitor monitor) {
        List<ILocation> locations = null;
        try {
            if (monitor != null) {
                monitor.beginTask(RESOLUTION_DU_LIEU, 3);
            }
            Signature signature = null;
            // With no existing signature, one is obtained through an alias; off Windows this
            // aborts with the missing-signature message. Otherwise signature stays null and is
            // passed to the query as null.
            if (!hasSignatures(null)) {
                if (!UI.OS_WINDOWS) {
                    throw new AbortException(ca.ralvivio.ofys.data.middle.dataobjects.Messages.getString("ABSENCE_SIGN_DSQ", //$NON-NLS-1$
                            new String[0]));
                }
                Alias alias = getAlias(monitor);
                checkIfActionWasCanceled(monitor);

                signature = getSignatureI(monitor, alias, null);
                checkIfActionWasCanceled(monitor);

                if (monitor != null) {
                    monitor.worked(1);
                }
            }
            XSession session = Application.get().getGlobalInstances().getSession();
            try {
                if (monitor != null) {
                    monitor.subTask("Recherche");
                }
                ServiceDeliveryLocationCriteria criteria = new ServiceDeliveryLocationCriteria();
                criteria.setNameContains(site.getNameOfficial());
                // City, province and country are optional on the site; a missing one becomes a
                // null address field instead of causing a NullPointerException.
                criteria.setAddress(new Address(site.getStreet(), site.getPostalCode(),
                        site.getCity() == null ? null : site.getCity().getName(),
                        site.getProvince() == null ? null : site.getProvince().getName(),
                        site.getCountry() == null ? null : site.getCountry().getName(), site.getPhonenumber1()));
                ReturnObject r = DSQAccessorClient.getInstance().findLocation(session, site.getId(), criteria, signature);
                // A null reply or a status that is not ok becomes an AbortException, which the
                // catch below shows as an error dialog.
                if (r == null) {
                    throw new AbortException("Erreur lors de la résolution du site au registre"); //$NON-NLS-1$
                } else if (!r.getStatus().isOkToProceed()) {
                    throw new AbortException(getReadTimeoutMessage(r.getStatus().getMessage()));
                }
                locations = (List<ILocation>)r.getObj();
            } catch (CannotConnectToServerException e) {
                // A connection failure shows its own message and leaves locations null.
                MessageUtil.cannotConnectToServerExceptionMsg();
            }
        } catch (CancelException e) {
            e.printStackTrace();
        } catch (AbortException e) {
            MessageUtil.errorMsg(getShell(), e.getMessage());
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Failed to find site to dsq " + StringUtils.safeToString(logger, site), e);
            MessageUtil.errorMsg(getShell(), e.getMessage());
        }
        // Reached after success and after every handled failure, so the monitor is closed either
        // way.
        if (monitor != null) {
            monitor.done();
        }
        return locations;
    }

    @Override
    public void selectionChanged(IAction action, ISelection selection) {
        FindLocationAction.action = action;
        action.setEnabled(tempEnable);

        Image icon = ResourceGetter.getImage("images/enc-icon16.png");
        action.setImageDescriptor(ImageDescriptor.createFromImage(icon));

        // The grayed image is built once and reused across selection changes; it is rebuilt only
        // after it has been disposed.
        if (disable == null || disable.isDisposed()) {
            disable = new Image(Display.getDefault(), icon, SWT.IMAGE_GRAY);
        }
        action.setDisabledImageDescriptor(ImageDescriptor.createFromImage(disable));
    }

    /**
     * Stores the value even when no action is registered yet, so the next selectionChanged applies
     * it.
     */
    public static void setEnabled(boolean value) {
        FindLocationAction.tempEnable = value;
        if (FindLocationAction.action != null) {
            FindLocationAction.action.setEnabled(value);
        }
    }
}
