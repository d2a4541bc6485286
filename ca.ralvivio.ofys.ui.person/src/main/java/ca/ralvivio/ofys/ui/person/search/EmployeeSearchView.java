/*
 * Shows the employee search composite in a workbench view, or a no-session warning when no session
 * exists at creation. Each ISearchView method forwards to the composite, and when only the warning
 * exists it does nothing or returns null. close hides the view unless it is pinned, then runs a
 * close callback that fires once.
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

public class EmployeeSearchView extends ViewPart implements ISearchView {

	private EmployeeSearchComposite searchComposite;
	private NoSessionWarningComposite noSessionWarningComposite;
	private boolean pined;
	
	private Runnable closeCallback;
	
	@Override
	public void createPartControl(Composite parent) {

		if(Application.get().getGlobalInstances().getSession() == null){
			noSessionWarningComposite = new NoSessionWarningComposite(parent, SWT.NONE);
		}else{
			// The anonymous subclass sends the composite's close requests to this view's close, so
			// pinning and the callback both apply.
			searchComposite = new EmployeeSearchComposite(parent, UI.createToolKit(parent), SWT.NONE) {
				public void close() {
					EmployeeSearchView.this.close();
				}
			};
		}
		
	}

	@Override
	public void setFocus() {
		if(searchComposite != null){
			searchComposite.setFocus();
		}else if(noSessionWarningComposite != null){
			noSessionWarningComposite.setFocus();
		}
	}

	public void close() {
		// A pinned view ignores close requests, and any pending callback waits for a later close
		// while unpinned.
		if(pined){
			return;
		}
		
		// Always uses the first page of the first workbench window, which is not necessarily the
		// page that holds this view.
		IWorkbenchPage page = ControlsPlugin.getDefault().getWorkbench().getWorkbenchWindows()[0].getPages()[0];
		page.hideView(page.findView(EmployeeSearchView.class.getName()));
		
		if(closeCallback != null) {
			closeCallback.run();
			// Cleared after running so that one registration fires at most once, and
			// setCloseCallback replaces any callback still waiting.
			closeCallback = null;
		}
	}

	public Object getReferenceControl() {
		if(searchComposite != null) {
			return searchComposite.getReferenceControl();
		}
		return null;
	}

	public void setReferenceControl(Object referenceControl) {
		if(searchComposite != null) {
			searchComposite.setReferenceControl(referenceControl);
		}
	}

	public IReferenceControl getContainerReferenceControl() {
		if(searchComposite != null) {
			return searchComposite.getContainerReferenceControl();
		}
		return null;
	}

	public Object getSelectionReferenceControl() {
		if(searchComposite != null) {
			return searchComposite.getSelectionReferenceControl();
		}
		return null;
	}

	public void setContainerReferenceControl(IReferenceControl referenceControl) {
		if(searchComposite != null) {
			searchComposite.setContainerReferenceControl(referenceControl);
		}
	}

	public void setSelectionReferenceControl(Object referenceControl) {
		if(searchComposite != null) {
			searchComposite.setSelectionReferenceControl(referenceControl);
		}
	}

	public void doSearch() {
		if(searchComposite != null) {
			searchComposite.doSearch();
		}
	}

	public void pin(boolean value) {
		this.pined = value;
	}
	
	public void setCloseCallback(Runnable closeCallback) {
		this.closeCallback = closeCallback;
	}
	
}
