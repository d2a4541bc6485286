/*
 * Shows a professional search panel inside an Eclipse view, or a no-session warning when no
 * session exists at the moment the view's controls are built. Reference-control accessors, search
 * text and search requests are all passed on to the search composite and become no-ops or return
 * null when only the warning exists. Closing hides the view unless it is pinned, then runs a
 * one-shot callback. A type set before the controls exist is kept and applied once the composite
 * is created.
 */
package ca.ralvivio.ofys.ui.person.search;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.ui.controls.ControlsPlugin;
import ca.ralvivio.ofys.ui.controls.ISearchView;
import ca.ralvivio.ofys.ui.controls.NoSessionWarningComposite;
import ca.ralvivio.ofys.ui.controls.form.IReferenceControl;
import ca.ralvivio.ofys.ui.library.UI;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.part.ViewPart;

public class ProfessionnalSearchView extends ViewPart implements ISearchView {
    private ProfessionnalSearchComposite professionnalSearchComposite;
    private NoSessionWarningComposite noSessionWarningComposite;
    /**
     * When true, close() returns at once, so the view stays open and the close callback is not
     * run; set through pin().
     */
    private boolean pined;
    /**
     * Run at most once per registration: close() clears it after running it.
     */
    private Runnable closeCallback;
    /**
     * Kept so that a setType call made before createPartControl still reaches the composite when
     * it is built.
     */
    private Integer type;

    public ProfessionnalSearchView() {}

    @Override
    public void createPartControl(Composite parent) {
        // The session is checked only here, so a view built without a session keeps showing the
        // warning until it is created again.
        if (Application.get().getGlobalInstances().getSession() == null) {
            noSessionWarningComposite = new NoSessionWarningComposite(parent, SWT.NONE);
        } else {
            // The composite's own close request is routed to the view's close so that the pin flag
            // and callback are honoured.
            professionnalSearchComposite = new ProfessionnalSearchComposite(parent, UI.createToolKit(parent), SWT.NONE) {
                @Override
                public void close() {
                    ProfessionnalSearchView.this.close();
                }
            };
            // Applies any type stored by an earlier setType call.
            professionnalSearchComposite.setType(type);
        }
    }

    @Override
    public void setFocus() {
        // At most one of the two composites is ever created, so focus goes to whichever one
        // exists.
        if (professionnalSearchComposite != null) {
            professionnalSearchComposite.setFocus();
        } else if (noSessionWarningComposite != null) {
            noSessionWarningComposite.setFocus();
        }
    }

    public void setType(Integer type) {
        this.type = type;
        if (professionnalSearchComposite != null) {
            professionnalSearchComposite.setType(type);
        }
    }

    @Override
    public void close() {
        // A pinned view ignores the close request entirely.
        if (pined) {
            return;
        } else {

            // Uses the first workbench window and its first page, so at least one of each must
            // exist or the array access throws.
            IWorkbenchPage page = ControlsPlugin.getDefault().getWorkbench().getWorkbenchWindows()[0].getPages()[0];
            // The view is looked up by its class name, which serves as its view ID.
            page.hideView(page.findView(ProfessionnalSearchView.class.getName()));

            if (closeCallback != null) {
                closeCallback.run();
                // Cleared after running so a later close does not run the same callback again.
                closeCallback = null;
            }
        }
    }

    @Override
    public Object getReferenceControl() {
        // Returns null when the view was built without a session.
        if (professionnalSearchComposite != null) {
            return professionnalSearchComposite.getReferenceControl();
        } else {
            return null;
        }
    }

    @Override
    public void setReferenceControl(Object referenceControl) {
        if (professionnalSearchComposite != null) {
            professionnalSearchComposite.setReferenceControl(referenceControl);
        }
    }

    @Override
    public IReferenceControl getContainerReferenceControl() {
        if (professionnalSearchComposite != null) {
            return professionnalSearchComposite.getContainerReferenceControl();
        } else {
            return null;
        }

    }

    @Override
    public Object getSelectionReferenceControl() {
        if (professionnalSearchComposite != null) {
            return professionnalSearchComposite.getSelectionReferenceControl();
        } else {
            return null;
        }

    }

    @Override
    public void setContainerReferenceControl(IReferenceControl referenceControl) {
        if (professionnalSearchComposite != null) {
            professionnalSearchComposite.setContainerReferenceControl(referenceControl);
        }

    }

    @Override
    public void setSelectionReferenceControl(Object referenceControl) {
        if (professionnalSearchComposite != null) {
            professionnalSearchComposite.setSelectionReferenceControl(referenceControl);
        }
    }

    /**
     * Does nothing when no search composite exists; the same holds for doSearch.
     */
    public void setSearchText(String s) {
        if (professionnalSearchComposite != null) {
            professionnalSearchComposite.setSearchText(s);
        }
    }

    public void doSearch() {
        if (professionnalSearchComposite != null) {
            professionnalSearchComposite.doSearch();
        }
    }

    @Override
    public void pin(boolean value) {
        this.pined = value;
    }

    public void setCloseCallback(Runnable closeCallback) {
        this.closeCallback = closeCallback;

    }

}
