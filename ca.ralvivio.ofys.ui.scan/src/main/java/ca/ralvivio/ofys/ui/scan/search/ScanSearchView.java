/*
 * An Eclipse view that hosts a scan search composite, or a warning composite when there is no
 * session at the moment the part is built. Almost every method forwards to the search composite
 * and is guarded by a null check, because that composite exists only in the session case. In that
 * case the view also registers itself as the site's selection provider and passes each selection
 * call through to the composite. A close request from the composite hides this view unless it has
 * been pinned.
 */
package ca.ralvivio.ofys.ui.scan.search;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.ui.controls.ControlsPlugin;
import ca.ralvivio.ofys.ui.controls.ISearchView;
import ca.ralvivio.ofys.ui.controls.NoSessionWarningComposite;
import ca.ralvivio.ofys.ui.controls.form.IReferenceControl;
import ca.ralvivio.ofys.ui.controls.plugins.searchview.SearchItem;
import ca.ralvivio.ofys.ui.library.UI;

import java.util.Map;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.part.ViewPart;

public class ScanSearchView extends ViewPart implements ISearchView, ISelectionProvider{

	/**
	 * Stays null when the part was created without a session; the guards below depend on that.
	 */
	private ScanSearchComposite scanSearchComposite;
	/**
	 * Set only when no session existed at creation time.
	 */
	private NoSessionWarningComposite noSessionWarningComposite;
	/**
	 * While true, close() leaves the view open; only pin() changes it.
	 */
	private boolean pined = false;

	public ScanSearchView() 
	{
	}

	@Override
	public void createPartControl(Composite parent) 
	{

		// The session is checked once, at creation, so a session that starts later does not
		// rebuild this part.
		if(Application.get().getGlobalInstances().getSession() == null)
			noSessionWarningComposite = new NoSessionWarningComposite(parent,SWT.NONE);
		else{
			// The anonymous subclass routes the composite's own close request through the view, so
			// the pin flag is honoured.
			scanSearchComposite = new ScanSearchComposite(parent,UI.createToolKit(parent),SWT.NONE)
			{
				@Override
				public void close() 
				{
					ScanSearchView.this.close();
				}};

				scanSearchComposite.setSelectionProviderSource(this);
				// Registering the view, not the composite, means workbench selection listeners
				// reach the composite only through the forwarding methods below; this happens only
				// when the composite exists.
				getSite().setSelectionProvider(this);
		}
	}

	@Override
	public void setFocus() 
	{
		// Focus goes to whichever of the two composites was built.
		if(scanSearchComposite != null){
			scanSearchComposite.setFocus();
		}
		else if(noSessionWarningComposite != null){
			noSessionWarningComposite.setFocus();
		}
	}

	@Override
	public void close()
	{
		if(pined == false)
		{
			// The view is looked up in the first page of the first workbench window, using the
			// class name as its view ID.
			IWorkbenchPage page = ControlsPlugin.getDefault().getWorkbench().getWorkbenchWindows()[0].getPages()[0];
			page.hideView(page.findView(ScanSearchView.class.getName()));
		}
	}

	@Override
	public void pin(boolean value){
		pined = value;
	}

	@Override
	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		scanSearchComposite.addSelectionChangedListener(listener);		
	}

	@Override
	public ISelection getSelection() {
		return scanSearchComposite.getSelection();
	}

	@Override
	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
		scanSearchComposite.removeSelectionChangedListener(listener);		
	}

	@Override
	public void setSelection(ISelection selection) {
		scanSearchComposite.setSelection(selection);	
	}

	/**
	 * Without a session this call and the setters below are silently ignored.
	 */
	public void setPatient(IPatient patient) 
	{
		if(scanSearchComposite != null)
			scanSearchComposite.setPatient(patient);
	}

	public void setProfessionnal(XBaseProfessionnal professionnal)
	{
		if(scanSearchComposite != null)
			scanSearchComposite.setProfessionnal(professionnal);
	}

	public void configureBtnCustom(String buttonText,
			IReferenceControl customReferenceControl,
			boolean closeSearchItemRelatedEditorOnCustomCallback) 
	{
		if(scanSearchComposite != null)
			scanSearchComposite.configureBtnCustom(buttonText,customReferenceControl,closeSearchItemRelatedEditorOnCustomCallback);
	}


	@Override
	public Object getReferenceControl() {
		// Each reference-control getter returns null when there is no search composite.
		if(scanSearchComposite != null){
			return scanSearchComposite.getReferenceControl();
		}

		return null;
	}

	@Override
	public void setReferenceControl(Object referenceControl) {
		if(scanSearchComposite != null)
			scanSearchComposite.setReferenceControl(referenceControl);
	}

	@Override
	public IReferenceControl getContainerReferenceControl() {
		if(scanSearchComposite != null){
			return scanSearchComposite.getContainerReferenceControl();
		}
		return null;
	}

	@Override
	public Object getSelectionReferenceControl() {
		if(scanSearchComposite != null){
			return scanSearchComposite.getSelectionReferenceControl();
		}
		return null;
	}

	@Override
	public void setContainerReferenceControl(
			IReferenceControl referenceControl) {
		if(scanSearchComposite != null){
			scanSearchComposite.setContainerReferenceControl(referenceControl);
		}
	}

	@Override
	public void setSelectionReferenceControl(Object referenceControl) {
		if(scanSearchComposite != null){
			scanSearchComposite.setSelectionReferenceControl(referenceControl);
		}
	}

	/**
	 * Runs the composite's search; does nothing when the warning composite is shown instead.
	 */
	public void doSearch() 
	{
		if(scanSearchComposite != null)
			scanSearchComposite.doSearch();		
	}

	public Map<SearchItem, IEditorPart> getEditorsFromSearchItem() {
		return scanSearchComposite.getEditorsFromSearchItem();
	}


}
