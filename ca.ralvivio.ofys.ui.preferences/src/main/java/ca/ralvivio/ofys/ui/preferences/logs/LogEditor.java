/*
 * Hosts log search as a printable Eclipse editor. When its controls are created, it checks the
 * application session once. Without a session it shows a warning composite; otherwise it shows a
 * LogSearchComposite, so only one of the two fields is ever set. Focus and printing work from
 * whichever composite was built, and print turns the search form's current criteria into a print
 * dialog. The editor holds nothing to save, so the save methods are empty and it never reports
 * itself dirty.
 */
package ca.ralvivio.ofys.ui.preferences.logs;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.middle.dataobjects.log.XSearchLogCriteria;
import ca.ralvivio.ofys.ui.controls.IPrintable;
import ca.ralvivio.ofys.ui.controls.NoSessionWarningComposite;
import ca.ralvivio.ofys.ui.controls.report2.PrintDialog2;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.library.UI;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.EditorPart;

public class LogEditor extends EditorPart implements IPrintable {

    private LogSearchComposite logSearchComposite;
    private NoSessionWarningComposite noSessionWarningComposite;

    public LogEditor() {
        super();
        // The title image is set at construction, before init or createPartControl run.
        setTitleImage(ResourceGetter.getImage("images/search-icon32.png"));
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * org.eclipse.ui.part.WorkbenchPart#createPartControl(org.eclipse.swt.widgets.Composite)
     */
    @Override
    public void createPartControl(Composite parent) {
        // The session is read only here; nothing re-checks it, so the composite built now stays
        // for the life of the part.
        if (Application.get().getGlobalInstances().getSession() == null) {
            noSessionWarningComposite = new NoSessionWarningComposite(parent,
                    SWT.NONE);
        } else {
            logSearchComposite = new LogSearchComposite(parent,
                    UI.createToolKit(parent), SWT.NONE);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.ui.part.WorkbenchPart#setFocus()
     */
    @Override
    public void setFocus() {
        // Delegates focus to whichever composite createPartControl built; if neither exists yet,
        // the call does nothing.
        if (logSearchComposite != null) {
            logSearchComposite.setFocus();
        } else if (noSessionWarningComposite != null) {
            noSessionWarningComposite.setFocus();
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * org.eclipse.ui.part.EditorPart#doSave(org.eclipse.core.runtime.IProgressMonitor
     * )
     */
    @Override
    public void doSave(IProgressMonitor monitor) {
    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.ui.part.EditorPart#doSaveAs()
     */
    @Override
    public void doSaveAs() {
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * org.eclipse.ui.part.EditorPart#init(org.eclipse.ui.IEditorSite,
     * org.eclipse.ui.IEditorInput)
     */
    @Override
    public void init(IEditorSite site, IEditorInput input)
    throws PartInitException {
        // Stores the site and input without checking the input's type; this class never reads the
        // input afterwards.
        setSite(site);
        setInput(input);
    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.ui.part.EditorPart#isDirty()
     */
    @Override
    public boolean isDirty() {
        return false;
    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.ui.part.EditorPart#isSaveAsAllowed()
     */
    @Override
    public boolean isSaveAsAllowed() {
        return false;
    }

    /*
     * (non-Javadoc)
     *
     * @see ca.ralvivio.ofys.ui.controls.IPrintable#print()
     */
    @Override
    public void print() {
        // Without a session the search form was never built, so no dialog opens, even though
        // isPrintAllowed returns true.
        if (logSearchComposite == null) {
            return;
        }
        // The criteria are read from the form when printing starts, not taken from the last search
        // that ran.
        XSearchLogCriteria criteria = logSearchComposite.getSearchLogCriteria();
        PrintDialog2 dialog = new PrintDialog2(getSite().getShell(), criteria);
        dialog.open();
    }

    /*
     * (non-Javadoc)
     *
     * @see ca.ralvivio.ofys.ui.controls.IPrintable#isPrintAllowed()
     */
    @Override
    public boolean isPrintAllowed() {
        return true;
    }
}
