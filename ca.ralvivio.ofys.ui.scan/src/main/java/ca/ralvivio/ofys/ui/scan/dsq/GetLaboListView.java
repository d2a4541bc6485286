/*
 * An Eclipse view that hosts the laboratory search composite, or a warning panel when no session
 * exists when the view is created. Most calls are forwarded to the search composite, and null
 * checks make them do nothing when it was never created. The view is its own selection provider
 * and relays selection to the composite. Closing hides the view unless it is pinned.
 */
package ca.ralvivio.ofys.ui.scan.dsq;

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

public class GetLaboListView extends ViewPart implements ISearchView, ISelectionProvider {

	/**
	 * Stays null for the whole life of the view if no session existed in createPartControl.
	 * Selection methods, configureBtnCustom and doSearch forward without a null check, so they
	 * require that a session existed at creation.
	 */
	private GetLaboListComposite labSearchComposite;
	private NoSessionWarningComposite noSessionWarningComposite;
	/**
	 * When true, close() does nothing, so the view stays open after the composite asks to close.
	 */
	private boolean pined;

	public void createPartControl(Composite parent) {
		if (Application.get().getGlobalInstances().getSession() == null) {
			noSessionWarningComposite = new NoSessionWarningComposite(parent, SWT.NONE);
		} else {
			// The composite's close is routed through this view's close so that the pin flag is
			// respected.
			labSearchComposite = new GetLaboListComposite(parent, UI.createToolKit(parent), SWT.NONE) {
				public void close() {
					GetLaboListView.this.close();
				}
			};
			labSearchComposite.setSelectionProviderSource(this);
			// Registering with the site makes this view's selection, relayed from the composite,
			// visible to workbench selection listeners.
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
		if (pined) {
			return;
		}

		// The view is hidden in the first page of the first workbench window.
		IWorkbenchPage page = ControlsPlugin.getDefault().getWorkbench().getWorkbenchWindows()[0].getPages()[0];
		page.hideView(page.findView(GetLaboListView.class.getName()));
	}

	public Object getReferenceControl() {
		if (labSearchComposite != null) {
			return labSearchComposite.getReferenceControl();
		} else {
			return null;
		}
	}

	public void setReferenceControl(Object referenceControl) {
		if (labSearchComposite != null) {
			// Values that do not implement IReferenceControl are ignored silently.
			if (referenceControl instanceof IReferenceControl) {
				labSearchComposite.setReferenceControl((IReferenceControl) referenceControl);
			}
		}
	}

	public IReferenceControl getContainerReferenceControl() {
		if (labSearchComposite != null) {
			return labSearchComposite.getContainerReferenceControl();
		} else {
			return null;
		}
	}

	public Object getSelectionReferenceControl() {
		if (labSearchComposite != null) {
			return labSearchComposite.getSelectionReferenceControl();
		} else {
			return null;
		}
	}

	public void setContainerReferenceControl(IReferenceControl referenceControl) {
		if (labSearchComposite != null) {
			labSearchComposite.setContainerReferenceControl(referenceControl);
		}
	}

	public void setSelectionReferenceControl(Object referenceControl) {
		if (labSearchComposite != null) {
			labSearchComposite.setSelectionReferenceControl(referenceControl);
		}
	}

	public void pin(boolean value) {
		this.pined = value;
	}

	@Override
	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		labSearchComposite.addSelectionChangedListener(listener);
	}

	@Override
	public ISelection getSelection() {
		return labSearchComposite.getSelection();
	}

	@Override
	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
		labSearchComposite.removeSelectionChangedListener(listener);
	}

	@Override
	public void setSelection(ISelection selection) {
		labSearchComposite.setSelection(selection);
	}

	public void setPatient(IPatient patient) {
		if (labSearchComposite != null) {
			labSearchComposite.setPatient(patient);
		}
	}

	public void configureBtnCustom(String buttonText, IReferenceControl customReferenceControl, boolean closeSearchItemRelatedEditorOnCustomCallback) {
		labSearchComposite.configureBtnCustom(buttonText, customReferenceControl, closeSearchItemRelatedEditorOnCustomCallback);
	}

	public void doSearch() {
		labSearchComposite.doSearch();
	}
}
