/*
 * Eclipse view that hosts the imaging exam search. createPartControl builds a no-session warning
 * when there is no session; otherwise it builds a ListImagingExamComposite whose close() routes
 * back to the view and whose selection this view publishes to the workbench site. Most other
 * methods forward to that composite; several skip the call when it was not built, while the
 * selection, custom-button and search methods forward directly. The view's own state is the pin
 * flag that blocks close.
 */
package ca.ralvivio.ofys.ui.scan.dsq.imaging;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.ui.controls.ControlsPlugin;
import ca.ralvivio.ofys.ui.controls.ISearchView;
import ca.ralvivio.ofys.ui.controls.NoSessionWarningComposite;
import ca.ralvivio.ofys.ui.controls.form.IReferenceControl;
import ca.ralvivio.ofys.ui.library.UI;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.part.ViewPart;

public class ListImagingExamView extends ViewPart implements ISearchView, ISelectionProvider {

    private ListImagingExamComposite searchComposite;
    private NoSessionWarningComposite noSessionWarningComposite;

    /**
     * While true, close() leaves the view open.
     */
    private boolean pined;

    public ListImagingExamView() {
    }

    public void createPartControl(Composite parent) {
        if (Application.get().getGlobalInstances().getSession() == null) {
            noSessionWarningComposite = new NoSessionWarningComposite(parent, SWT.NONE);
        } else {
            // The composite's close request goes through the view, so the pin flag is respected.
            searchComposite = new ListImagingExamComposite(parent, UI.createToolKit(parent), SWT.NONE) {
                public void close() {
                    ListImagingExamView.this.close();
                };
            };
            searchComposite.setSelectionProviderSource(ListImagingExamView.this);
            // Makes this view the site's selection provider, so workbench listeners receive the
            // composite's selection through the methods below.
            getSite().setSelectionProvider(this);
        }    
    }

    public void setFocus() {
        if (searchComposite != null) {
            searchComposite.setFocus();
        } else if (noSessionWarningComposite != null) {
            noSessionWarningComposite.setFocus();
        }
    }

    public void close() {
        if (pined) return;
        // Looks up the view by its class name on the first page of the first workbench window and
        // hides it there.
        IWorkbenchPage page = ControlsPlugin.getDefault().getWorkbench().getWorkbenchWindows()[0].getPages()[0];
        page.hideView(page.findView(ListImagingExamView.class.getName()));
    }

    public Object getReferenceControl() {
        if (searchComposite != null) {
            return searchComposite.getReferenceControl();
        }
       return null;
    }

    public void setReferenceControl(Object referenceControl) {
        // Values that are not an IReferenceControl are ignored.
        if (searchComposite != null && referenceControl instanceof IReferenceControl) {
            searchComposite.setReferenceControl((IReferenceControl) referenceControl);
        }
    }
    
    public IReferenceControl getContainerReferenceControl() {
        if (searchComposite != null) {
            return searchComposite.getContainerReferenceControl();
        }
        return null;
    }

    public Object getSelectionReferenceControl() {
        if (searchComposite != null) {
            return searchComposite.getSelectionReferenceControl();
        }
        return null;
    }

    public void setContainerReferenceControl(IReferenceControl referenceControl) {
        if (searchComposite != null) {
            searchComposite.setContainerReferenceControl(referenceControl);
        }
    }

    public void setSelectionReferenceControl(Object referenceControl) {
        if (searchComposite != null) {
            searchComposite.setSelectionReferenceControl(referenceControl);
        } 
    }

    public void pin(boolean value) {
        pined = value;
    }

    /**
     * Selection provider calls are passed straight to the composite.
     */
    public void addSelectionChangedListener(ISelectionChangedListener listener) {
        searchComposite.addSelectionChangedListener(listener);
    }
    
    public ISelection getSelection() {
        return searchComposite.getSelection();
    }

    public void removeSelectionChangedListener(ISelectionChangedListener listener) {
        searchComposite.removeSelectionChangedListener(listener);
    }

    public void setSelection(ISelection selection) {
        searchComposite.setSelection(selection);
    }
   
    /**
     * Does nothing without the composite. The tree element calls this right after opening the view.
     */
    public void setPatient(IPatient patient) {
        // Forwarded to the composite, which holds the search criteria.
        if (searchComposite != null) {
            searchComposite.setPatient(patient);
        }
    }

    public void configureBtnCustom(String buttonText, IReferenceControl customReferenceControl,
            boolean closeSearchItemRelatedEditorOnCustomCallback) {
        // Passes the custom button text, its target control and the close-editor flag to the
        // composite.
        searchComposite.configureBtnCustom(buttonText, customReferenceControl, closeSearchItemRelatedEditorOnCustomCallback);
    }

    public void doSearch() {
        searchComposite.doSearch();
    }
}
