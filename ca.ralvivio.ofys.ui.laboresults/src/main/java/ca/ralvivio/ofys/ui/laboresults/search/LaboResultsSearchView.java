/*
 * Shows the lab results search composite as a workbench view and exposes it through the search
 * view and selection provider interfaces. When the part's controls are created without a session,
 * only a no-session warning is shown and the search composite stays null, so most delegating
 * methods then do nothing or return null. A close request from inside the composite goes to the
 * view's close, which hides the view unless it has been pinned.
 */
package ca.ralvivio.ofys.ui.laboresults.search;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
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
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.part.ViewPart;

public class LaboResultsSearchView extends ViewPart implements ISearchView, ISelectionProvider  {
	private LaboResultsSearchComposite labSearchComposite;
	private NoSessionWarningComposite noSessionWarningComposite;
	/**
	 * When true, close returns without hiding the view; it is changed only through pin.
	 */
	private boolean pined;
	
	public void createPartControl(Composite parent) {
		// Which composite is built is decided only here, when the part's controls are created.
		if (Application.get().getGlobalInstances().getSession() == null) {
			noSessionWarningComposite = new NoSessionWarningComposite(parent, SWT.NONE);
		} else {
			// The anonymous subclass sends the composite's own close request to this view's close,
			// so the pinned flag is respected.
			this.labSearchComposite = new LaboResultsSearchComposite(parent, UI.createToolKit(parent), SWT.NONE) {
				public void close() {
					LaboResultsSearchView.this.close();
				}
			};
			// Making this view the site's selection provider lets workbench listeners reach the
			// composite's selection through the methods below.
			this.labSearchComposite.setSelectionProviderSource(this);
			this.getSite().setSelectionProvider(this);
		}
	}

	public void setFocus() {
		if (labSearchComposite != null) {
			labSearchComposite.setFocus();
		} else if (noSessionWarningComposite != null) {
			noSessionWarningComposite.setFocus();
		}
	}

	public void close() {
		if (this.pined) {
			return;
		}
		// Finds the view in the first page of the first workbench window, using the class name as
		// the view id, and hides that instance.
		IWorkbenchPage page = ControlsPlugin.getDefault().getWorkbench().getWorkbenchWindows()[0].getPages()[0];
		IViewPart vp = page.findView(LaboResultsSearchView.class.getName());
		page.hideView(vp);
	}

	/**
	 * These reference-control accessors return null, or do nothing, when only the warning
	 * composite exists.
	 */
	public Object getReferenceControl() {
		return labSearchComposite != null ? labSearchComposite.getReferenceControl() : null;
	}

	public void setReferenceControl(Object referenceControl) {
		if (labSearchComposite != null && referenceControl instanceof IReferenceControl) {
			this.labSearchComposite.setReferenceControl((IReferenceControl)referenceControl);
		}
	}

	public IReferenceControl getContainerReferenceControl() {
		return labSearchComposite != null ? labSearchComposite.getContainerReferenceControl() : null;
	}

	public Object getSelectionReferenceControl() {
		return labSearchComposite != null ? labSearchComposite.getSelectionReferenceControl() : null;
	}

	public void setContainerReferenceControl(IReferenceControl referenceControl) {
		if (labSearchComposite != null) {
			this.labSearchComposite.setContainerReferenceControl(referenceControl);
		}
	}

	public void setSelectionReferenceControl(Object referenceControl) {
		if (labSearchComposite != null) {
			this.labSearchComposite.setSelectionReferenceControl(referenceControl);
		}
	}

	public void pin(boolean value) {
		this.pined = value;
	}

	/**
	 * The selection-provider methods expect the search composite to exist, which holds only when
	 * the part was created with an active session.
	 */
	public void addSelectionChangedListener (
			ISelectionChangedListener listener) {
		this.labSearchComposite.addSelectionChangedListener(listener);
	}

	public ISelection getSelection() {
		return this.labSearchComposite.getSelection();
	}

	public void removeSelectionChangedListener (
			ISelectionChangedListener listener) {
		this.labSearchComposite.removeSelectionChangedListener(listener);
	}

	public void setSelection(ISelection selection) {
		this.labSearchComposite.setSelection(selection);
		
	}

	public void setProfessionnal(XBaseProfessionnal prof) {
		if (labSearchComposite != null) {
			this.labSearchComposite.setProfessionnal(prof);
		}
	}
	
	public void setPatient(IPatient patient) {
		if (labSearchComposite != null) {
			this.labSearchComposite.setPatient(patient);
		}
	}

	/**
	 * Passes the button name, its reference control and the close-editor flag unchanged to the
	 * composite.
	 */
	public void configureBtnCustom(String name, IReferenceControl referenceControl,
			boolean closeSearchItemRelatedEditorOnCustomCallback) {
		if (labSearchComposite != null) {
			this.labSearchComposite.configureBtnCustom(name, referenceControl, closeSearchItemRelatedEditorOnCustomCallback);
		}
		
	}

	/**
	 * Starts the composite's search; nothing happens when the warning is shown instead.
	 */
	public void doSearch() {
		if (labSearchComposite != null) {
			this.labSearchComposite.doSearch();
		}
	}

}
