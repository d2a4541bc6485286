/*
 * Eclipse view that shows the billed-resource search composite when a session exists and a
 * no-session warning otherwise. Its ISearchView methods forward to the composite and do nothing or
 * return null when the composite was not created. The ISelectionProvider methods forward without
 * that check, and the view registers itself as the site's selection provider only on the branch
 * that creates the composite. A pin flag can stop close from hiding the view.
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

public class BilledRessourceSearchView extends ViewPart implements ISearchView, ISelectionProvider {

	private BilledRessourceSearchComposite billedRessourceSearchComposite;
	private NoSessionWarningComposite noSessionWarningComposite;
	/**
	 * When true, close returns without hiding the view.
	 */
	private boolean pined;
	
	public void createPartControl(Composite parent) {

		if (Application.get().getGlobalInstances().getSession() == null) {

	   		noSessionWarningComposite =
				new NoSessionWarningComposite(parent,SWT.NONE);
		}
		else {

			billedRessourceSearchComposite =
				new BilledRessourceSearchComposite(parent, UI.createToolKit(parent), SWT.NONE) {
				public void close() {
					BilledRessourceSearchView.this.close();
				}
			};

			// The composite reports selections with this view as their source, and the workbench
			// site takes its selection from this view.
			billedRessourceSearchComposite.setSelectionProviderSource(this);
			getSite().setSelectionProvider(this);
		}

	}

	public void setFocus() {
		if (billedRessourceSearchComposite != null)

			billedRessourceSearchComposite.setFocus();

		else if (noSessionWarningComposite != null)
			noSessionWarningComposite.setFocus();

	}


	public void close() {
		if (pined)
			return;

		// Uses the first page of the first workbench window and looks the view up with the class's
		// fully qualified name as its ID.
		final IWorkbenchPage page = ControlsPlugin.getDefault().getWorkbench().getWorkbenchWindows()[0].getPages()[0];
		page.hideView(page.findView(BilledRessourceSearchView.class.getName()));
	}

	public Object getReferenceControl() {
		if (billedRessourceSearchComposite != null)
			return billedRessourceSearchComposite.getReferenceControl();

		return null;
	}
	public void setReferenceControl(Object referenceControl) {
		// Objects that are not IReferenceControl are ignored. A valid one becomes the composite's
		// container reference control.
		if (billedRessourceSearchComposite != null
				&& referenceControl instanceof IReferenceControl)

			billedRessourceSearchComposite.setContainerReferenceControl((IReferenceControl)referenceControl);
	}



	public IReferenceControl getContainerReferenceControl() {
		if (billedRessourceSearchComposite != null)
			return billedRessourceSearchComposite.getContainerReferenceControl();

		return null;
	}

	public Object getSelectionReferenceControl() {
		if (billedRessourceSearchComposite != null)
			return billedRessourceSearchComposite.getSelectionReferenceControl();

		return null;
	}

	public void setContainerReferenceControl(
			IReferenceControl referenceControl) {
		if (billedRessourceSearchComposite != null)
			billedRessourceSearchComposite.setContainerReferenceControl(referenceControl);
	}

	public void setSelectionReferenceControl(Object referenceControl) {
		if (billedRessourceSearchComposite != null)
			billedRessourceSearchComposite.setSelectionReferenceControl(referenceControl);
	}

	/**
	 * Sets the flag that close checks, so a pinned view stays open when the composite asks to
	 * close.
	 */
	public void pin(boolean value) {
		pined = value;
	}

	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		billedRessourceSearchComposite.addSelectionChangedListener(listener);
	}

	public ISelection getSelection() {
		return billedRessourceSearchComposite.getSelection();
	}

	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
		billedRessourceSearchComposite.removeSelectionChangedListener(listener);
	}

	public void setSelection(ISelection selection) {
		billedRessourceSearchComposite.setSelection(selection);
	}


	/**
	 * Forwards the custom button setup only when the composite was created; otherwise the call
	 * does nothing.
	 */
	public void configureBtnCustom(String buttonText,
			IReferenceControl customReferenceControl,
			boolean closeSearchItemRelatedEditorOnCustomCallback) {

		if (billedRessourceSearchComposite != null)
			billedRessourceSearchComposite.configureBtnCustom(buttonText, customReferenceControl, closeSearchItemRelatedEditorOnCustomCallback);

	}


	public void doSearch() {
		if (billedRessourceSearchComposite != null)
			billedRessourceSearchComposite.doSearch();
	}

}
