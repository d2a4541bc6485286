/*
 * Shows an Eclipse workbench view that holds either a no-session warning or a site search
 * composite, chosen by whether the application has a session when the controls are created. With a
 * session, the view passes reference-control and selection calls to the composite and registers
 * itself as the site's selection provider, so the workbench sees the composite's selection through
 * this view. A close request from the composite comes back to the view, which hides itself unless
 * it is pinned.
 */
package ca.ralvivio.ofys.ui.site2.search;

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

public class SiteSearchView extends ViewPart implements ISearchView, ISelectionProvider {
	private static final String SITE_SEARCH_VIEW_ELEMENT_ID = "ca.ralvivio.ofys.ui.site2.search.SiteSearchView";

	private SiteSearchComposite siteSearchComposite;

	private NoSessionWarningComposite noSessionWarningComposite;

	/**
	 * When true, close() returns without hiding the view; set only through pin.
	 */
	private boolean pined;

	public SiteSearchView() {
	}

	public void createPartControl(Composite parent) {
		if (Application.get().getGlobalInstances().getSession() == null) {
			noSessionWarningComposite = new NoSessionWarningComposite(parent, SWT.NONE);
		} else {
			// The anonymous subclass sends a close raised inside the composite to this view's
			// close, so the pin check applies there too.
			siteSearchComposite = new SiteSearchComposite(parent, UI.createToolKit(parent), SWT.NONE) {
				@Override
				public void close() {
					SiteSearchView.this.close();
				}
			};

			// Makes this view the source reported in selection events raised by the composite.
			siteSearchComposite.setSelectionProviderSource(this);
			
			siteSearchComposite.setElementId(SITE_SEARCH_VIEW_ELEMENT_ID);

			// The selection provider methods below call the composite with no null check, so they
			// rely on this session branch having run.
			getSite().setSelectionProvider(this);
		}
	}

	public void setFocus() {
		// Focus goes to whichever composite createPartControl built; before that neither exists
		// and nothing happens.
		if (siteSearchComposite != null) {
			siteSearchComposite.setFocus();
		} else if (noSessionWarningComposite != null) {
			noSessionWarningComposite.setFocus();
		}
	}

	public void close() {
		if (pined) {
			return;
		}
		// Takes the first page of the first workbench window and finds the view by using its class
		// name as the view ID.
		IWorkbenchPage page = ControlsPlugin.getDefault().getWorkbench().getWorkbenchWindows()[0].getPages()[0];
		page.hideView(page.findView(SiteSearchView.class.getName()));
	}

	/**
	 * With no session at creation, these reference-control getters return null and the setters do
	 * nothing.
	 */
	public Object getReferenceControl() {
		if (siteSearchComposite != null) {
			return siteSearchComposite.getReferenceControl();
		} else {
			return null;
		}
	}

	public void setReferenceControl(Object referenceControl) {
		if (siteSearchComposite != null) {
			siteSearchComposite.setReferenceControl(referenceControl);
		}
	}

	public IReferenceControl getContainerReferenceControl() {
		if (siteSearchComposite != null) {
			return siteSearchComposite.getContainerReferenceControl();
		} else {
			return null;
		}
	}

	public Object getSelectionReferenceControl() {
		if (siteSearchComposite != null) {
			return siteSearchComposite.getSelectionReferenceControl();
		} else {
			return null;
		}
	}

	public void setContainerReferenceControl(IReferenceControl referenceControl) {
		if (siteSearchComposite != null) {
			siteSearchComposite.setContainerReferenceControl(referenceControl);
		}
	}

	public void setSelectionReferenceControl(Object referenceControl) {
		if (siteSearchComposite != null) {
			siteSearchComposite.setSelectionReferenceControl(referenceControl);
		}
	}

	public void pin(boolean value) {
		pined = value;
	}
	
	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		siteSearchComposite.addSelectionChangedListener(listener);
	}

	public ISelection getSelection() {
		return siteSearchComposite.getSelection();
	}

	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
		siteSearchComposite.removeSelectionChangedListener(listener);
	}

	public void setSelection(ISelection selection) {
		siteSearchComposite.setSelection(selection);
	}

	@Override
	public String toString() {
		return super.toString();
	}
}
