/*
 * Shows the log search form as a view. When the part's controls are created, it builds a warning
 * composite if the application has no session, or a LogSearchComposite if it does. Focus then goes
 * to whichever composite was built.
 */
package ca.ralvivio.ofys.ui.preferences.logs;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.ui.controls.NoSessionWarningComposite;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.library.UI;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

public class LogView extends ViewPart {
    private LogSearchComposite logSearchComposite;
    private NoSessionWarningComposite noSessionWarningComposite;

    /**
     * Create the composite
     *
     * @param parent
     */
    @Override
    public void createPartControl(Composite parent) {
        // The title image is set when the controls are created, not in a constructor.
        setTitleImage(ResourceGetter.getImage("images/log.gif")); //$NON-NLS-1$
        // The session is checked once; the composite built here is never replaced afterwards.
        if (Application.get().getGlobalInstances().getSession() == null) {
            noSessionWarningComposite = new NoSessionWarningComposite(parent,
                    SWT.NONE);
        } else {
            logSearchComposite = new LogSearchComposite(parent,
                    UI.createToolKit(parent), SWT.NONE);
        }
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.part.WorkbenchPart#setFocus()
     */
    @Override
    public void setFocus() {
        // If neither composite has been built, focus requests do nothing.
        if (logSearchComposite != null) {
            logSearchComposite.setFocus();
        } else if (noSessionWarningComposite != null) {
            noSessionWarningComposite.setFocus();
        }
    }
}
