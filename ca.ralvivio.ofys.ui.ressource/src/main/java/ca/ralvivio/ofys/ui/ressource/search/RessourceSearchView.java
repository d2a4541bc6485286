/*
 * Hosts the ressource search inside a workbench view and forwards the search-view and
 * selection-provider calls to the embedded search composite. createPartControl chooses between two
 * children depending on whether a session exists when the part is built, and only that method
 * assigns them. The ISearchView methods check the composite for null and return null or do nothing
 * without it, while the ISelectionProvider methods call it directly. The pin flag, set by pin, is
 * read by close, which the composite's own close request reaches through the anonymous override.
 */
package ca.ralvivio.ofys.ui.ressource.search;

import ca.ralvivio.ofys.client.Application;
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

/**
 * Workbench view around RessourceSearchComposite. If there is no session when the part is created,
 * only the warning composite is built and ressourceSearchComposite stays null.
 */
public class RessourceSearchView extends ViewPart implements ISearchView, ISelectionProvider
{

    private RessourceSearchComposite ressourceSearchComposite;

    private NoSessionWarningComposite noSessionWarningComposite;

    /**
     * Set only through pin. While true, close returns without hiding the view. It starts false, so
     * a new view closes normally on request.
     */
    private boolean pined;
    
    public void createPartControl(Composite parent)
    {
        if (Application.get().getGlobalInstances().getSession() == null)
        {
            this.noSessionWarningComposite = new NoSessionWarningComposite(parent, SWT.NONE);

        }
        else
        {
            // Routes the composite's close requests to this view, so the pin flag is honoured.
            this.ressourceSearchComposite = new RessourceSearchComposite(parent, UI.createToolKit(parent), SWT.NONE)
            {

                public void close()
                {
                    RessourceSearchView.this.close();
                }
            };
            ressourceSearchComposite.setSelectionProviderSource(this);
            // The view is registered as selection provider only in this branch. The provider
            // methods below delegate to the composite without a null check.
            this.getSite().setSelectionProvider(this);
        }

    }

    /**
     * Passing the focus request to the viewer's control.
     */
    public void setFocus()
    {
        // The search composite is tried first. Before createPartControl runs, both fields are null
        // and the request does nothing.
        if (this.ressourceSearchComposite != null)
        {
            this.ressourceSearchComposite.setFocus();
        }
        else if (this.noSessionWarningComposite != null)
        {
            this.noSessionWarningComposite.setFocus();
        }
    }

    public void close()
    {
        if (pined)
        {
            // A pinned view stays open when the search asks to close.
            return;
        }
        // Uses the first workbench window and its first page.
        final IWorkbenchPage page = ControlsPlugin.getDefault().getWorkbench().getWorkbenchWindows()[0].getPages()[0];
        // The class name is passed to findView as the view id, and the view found under that id on
        // the chosen page is the one hidden.
        page.hideView(page.findView(RessourceSearchView.class.getName()));
    }

    /**
     * Like the other getters below, this returns null when the view was built without a session.
     */
    public Object getReferenceControl()
    {
        if (this.ressourceSearchComposite != null)
        {
            return this.ressourceSearchComposite.getReferenceControl();
        }
        else
        {
            return null;
        }
    }

    public void setReferenceControl(Object referenceControl)
    {
        // Objects that are not an IReferenceControl are ignored.
        if (this.ressourceSearchComposite != null && referenceControl instanceof IReferenceControl)
        {
            // This reaches the same composite setter as setContainerReferenceControl, but accepts
            // any Object and casts it only after the type check.
            this.ressourceSearchComposite.setContainerReferenceControl((IReferenceControl) referenceControl);
        }

    }

    /**
     * @see ISearchView#getContainerReferenceControl()
     */
    public IReferenceControl getContainerReferenceControl()
    {
        if (this.ressourceSearchComposite != null)
        {
            return this.ressourceSearchComposite.getContainerReferenceControl();
        }
        else
        {
            return null;
        }
    }

    /**
     * @see ISearchView#getSelectionReferenceControl()
     */
    public Object getSelectionReferenceControl()
    {
        if (this.ressourceSearchComposite != null)
        {
            return this.ressourceSearchComposite.getSelectionReferenceControl();
        }
        else
        {
            return null;
        }
    }

    /**
     * @see ISearchView#setContainerReferenceControl(IReferenceControl)
     */
    public void setContainerReferenceControl(IReferenceControl referenceControl)
    {
        if (this.ressourceSearchComposite != null)
        {
            this.ressourceSearchComposite.setContainerReferenceControl(referenceControl);
        }
    }

    /**
     * @see ISearchView#setSelectionReferenceControl(Object)
     */
    public void setSelectionReferenceControl(Object referenceControl)
    {
        if (this.ressourceSearchComposite != null)
        {
            this.ressourceSearchComposite.setSelectionReferenceControl(referenceControl);
        }

    }

    public void pin(boolean value)
    {
        // This can change at any time and only affects later calls to close.
        this.pined = value;
    }

    public void addSelectionChangedListener(ISelectionChangedListener listener)
    {
        // Registration is handled by the composite, which createPartControl gave this view as its
        // selection provider source.
        this.ressourceSearchComposite.addSelectionChangedListener(listener);

    }

    public ISelection getSelection()
    {
        return this.ressourceSearchComposite.getSelection();
    }

    public void removeSelectionChangedListener(ISelectionChangedListener listener)
    {
        this.ressourceSearchComposite.removeSelectionChangedListener(listener);

    }

    public void setSelection(ISelection selection)
    {
        this.ressourceSearchComposite.setSelection(selection);
        
    }

    public void configureBtnCustom(String buttonText, IReferenceControl customReferenceControl, boolean closeSearchItemRelatedEditorOnCustomCallback)
    {
        if (this.ressourceSearchComposite != null)
        {
            this.ressourceSearchComposite.configureBtnCustom(buttonText, customReferenceControl, closeSearchItemRelatedEditorOnCustomCallback);
        }
    }

    public void doSearch()
    {
        if (this.ressourceSearchComposite != null)
        {
            // Runs the composite's search with whatever criteria are currently entered. Without a
            // session nothing happens.
            this.ressourceSearchComposite.doSearch();
        }
        
    }

}
