/*
 * Shows the patient search composite in a workbench view and registers the view as the site's
 * selection provider, forwarding each ISelectionProvider call to the composite. When no session
 * exists at creation, a warning composite is shown instead and the ISearchView methods do nothing
 * or return null. When the reference control is a PatientSearchText with non-empty text, that text
 * goes into the composite's name field and a search starts at once. getPatient turns the first
 * selected element into a patient and unwraps IPatientRelated items.
 */
package ca.ralvivio.ofys.ui.person.search;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.middle.dataobjects.chat.MessageLink;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.patient.IPatientRelated;
import ca.ralvivio.ofys.ui.controls.ControlsPlugin;
import ca.ralvivio.ofys.ui.controls.ISearchView;
import ca.ralvivio.ofys.ui.controls.NoSessionWarningComposite;
import ca.ralvivio.ofys.ui.controls.form.IReferenceControl;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.ofys.ui.person.patient.PatientSearchText;
import ca.ralvivio.util1.StringUtils;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.part.ViewPart;

public class PatientSearchView extends ViewPart implements ISearchView, ISelectionProvider, IPatientRelated  {
	
	/**
	 * The composite receives this as its element id, and it matches the class's fully qualified
	 * name.
	 */
	private static final String PATIENT_SEARCH_VIEW_ELEMENT_ID = "ca.ralvivio.ofys.ui.person.search.PatientSearchView";
	
	private PatientSearchComposite patientSearchComposite;
	private NoSessionWarningComposite noSessionWarningComposite;
	private boolean pined;
	
	@Override
	public void createPartControl(Composite parent) {

		if(Application.get().getGlobalInstances().getSession() == null){
			noSessionWarningComposite = new NoSessionWarningComposite(parent, SWT.NONE);
		}else{
			patientSearchComposite = new PatientSearchComposite(parent, UI.createToolKit(parent), SWT.NONE) {
				public void close() {
					PatientSearchView.this.close();
				}
			};
			// The composite names this view as the source of its selection events, matching the
			// view's registration as the site's provider.
			patientSearchComposite.setSelectionProviderSource(this);
			patientSearchComposite.setElementId(PATIENT_SEARCH_VIEW_ELEMENT_ID);
			
			// Registered only when a session exists, so workbench selection listeners see patient
			// choices from this view only in that case.
			getSite().setSelectionProvider(this);
		}
		
	}

	public void setFocus() {
		if(patientSearchComposite != null){
			patientSearchComposite.setFocus();
		}else if(noSessionWarningComposite != null){
			noSessionWarningComposite.setFocus();
		}
	}

	public void close() {
		// A pinned view ignores close requests, and unlike the employee view no close callback
		// runs afterwards.
		if(pined){
			return;
		}
		
		IWorkbenchPage page = ControlsPlugin.getDefault().getWorkbench().getWorkbenchWindows()[0].getPages()[0];
		page.hideView(page.findView(PatientSearchView.class.getName()));
	}

	public Object getReferenceControl() {
		if(patientSearchComposite != null) {
			return patientSearchComposite.getReferenceControl();
		}
		return null;
	}

	public void setReferenceControl(Object referenceControl) {
		if(patientSearchComposite != null) {
			
			// The reference control is stored first so the search started below runs with it
			// already set.
			patientSearchComposite.setReferenceControl(referenceControl);
			
			if(referenceControl instanceof PatientSearchText) {
				String text = ((PatientSearchText) referenceControl).getMyText().getText();
				// Empty or null text leaves the name field and the results unchanged.
				if(StringUtils.isNotEmpty(text)) {
					patientSearchComposite.txtNameDossier.setText(text);
					patientSearchComposite.doSearch();
				}
			}
			
		}
	}

	public IReferenceControl getContainerReferenceControl() {
		if(patientSearchComposite != null) {
			return patientSearchComposite.getContainerReferenceControl();
		}
		return null;
	}

	public Object getSelectionReferenceControl() {
		if(patientSearchComposite != null) {
			return patientSearchComposite.getSelectionReferenceControl();
		}
		return null;
	}

	public void setContainerReferenceControl(IReferenceControl referenceControl) {
		if(patientSearchComposite != null) {
			patientSearchComposite.setContainerReferenceControl(referenceControl);
		}
	}

	public void setSelectionReferenceControl(Object referenceControl) {
		if(patientSearchComposite != null) {
			patientSearchComposite.setSelectionReferenceControl(referenceControl);
		}
	}

	public void pin(boolean value) {
		this.pined = value;
	}

	//Start - ISelectionProvider
	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		// These four methods forward without a null check, so they require the composite, which
		// exists only when a session was present at creation.
		patientSearchComposite.addSelectionChangedListener(listener);
	}

	public ISelection getSelection() {
		return patientSearchComposite.getSelection();
	}

	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
		patientSearchComposite.removeSelectionChangedListener(listener);
	}

	public void setSelection(ISelection selection) {
		patientSearchComposite.setSelection(selection);
	}
	//End - ISelectionProvider

	public IPatient getPatient() {
		ISelection selection = getSelection();
		
		// An empty selection yields null.
		if(selection.isEmpty()) {
			return null;
		}else {
			Object item = ((IStructuredSelection)selection).getFirstElement();
			
			// An item related to a patient is unwrapped, and any other first element is cast
			// straight to IPatient, so it must be one.
			if(item instanceof IPatientRelated) {
				return ((IPatientRelated)item).getPatient();
			}else {
				return (IPatient)item;//IPatient
			}
			
		}
		
	}
	
	@Override
	public String toString() {
		return super.toString();
	}

	public MessageLink getMessageLink() {
		// Returns null because this view supplies no message link.
		return null;
	}

}
