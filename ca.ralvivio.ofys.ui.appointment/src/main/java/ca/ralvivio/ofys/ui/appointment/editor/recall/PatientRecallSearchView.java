/*
 * Shows a patient recall search composite inside a workbench view, or a no-session warning when no
 * session exists. The view registers itself as the site's selection provider. It forwards its
 * reference-control and selection calls to the composite, and returns null or an empty selection
 * when only the warning is shown. An editor links itself by calling setContainerReferenceControl
 * after opening the view. Closing hides the view unless it is pinned.
 */
package ca.ralvivio.ofys.ui.appointment.editor.recall;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.middle.dataobjects.chat.MessageLink;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.patient.IPatientRelated;
import ca.ralvivio.ofys.ui.controls.ControlsPlugin;
import ca.ralvivio.ofys.ui.controls.ISearchView;
import ca.ralvivio.ofys.ui.controls.NoSessionWarningComposite;
import ca.ralvivio.ofys.ui.controls.form.IReferenceControl;
import ca.ralvivio.ofys.ui.library.UI;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.part.ViewPart;

/**
 * This class includes the patient recall list selector
 */
public class PatientRecallSearchView extends ViewPart implements ISearchView, ISelectionProvider, IPatientRelated {

	/**
	 * Exactly one of these two composites is created, depending on whether a session exists.
	 */
	private PatientRecallSearchComposite patientRecallSearchComposite;
	private NoSessionWarningComposite noSessionWarningComposite;
	/**
	 * While this is true, close does nothing.
	 */
	private boolean pined;

	public PatientRecallSearchView () {
	}

	@Override
	public void createPartControl (Composite parent) {
		if (Application.get ().getGlobalInstances ().getSession () == null) {
			this.noSessionWarningComposite = new NoSessionWarningComposite (parent, SWT.NONE);
		}
		else {
			this.patientRecallSearchComposite = new PatientRecallSearchComposite (parent,
					UI.createToolKit (parent), SWT.NONE) {
				// The composite's close request is routed through the view, so the pinned flag is
				// respected.
				@Override
				public void close () {
					PatientRecallSearchView.this.close ();
				}
			};
		}

		if (this.patientRecallSearchComposite != null)
			this.patientRecallSearchComposite.setSelectionProviderSource (this);
		// The view is registered as selection provider in both cases. Its ISelectionProvider
		// methods delegate to the search composite when it exists; otherwise the selection is
		// empty.
		this.getSite ().setSelectionProvider (this);
	}

	@Override
	public void setFocus () {
		if (this.patientRecallSearchComposite != null)
			this.patientRecallSearchComposite.setFocus ();
		else if (this.noSessionWarningComposite != null)
			this.noSessionWarningComposite.setFocus ();
	}

	@Override
	public void close () {
		if (this.pined)
			return;
		final IWorkbenchPage page =
				ControlsPlugin.getDefault ().getWorkbench ().getWorkbenchWindows ()[0].getPages ()[0];
		page.hideView (page.findView (PatientRecallSearchView.class.getName ()));
	}

	/**
	 * Returns the reference to the caller control
	 */
	@Override
	public Object getReferenceControl () {
		if (this.patientRecallSearchComposite != null)
			return this.patientRecallSearchComposite.getReferenceControl ();
		return null;
	}

	@Override
	public void setReferenceControl (Object referenceControl) {
		if (this.patientRecallSearchComposite != null)
			this.patientRecallSearchComposite.setReferenceControl (referenceControl);
	}

	@Override
	public IReferenceControl getContainerReferenceControl () {
		if (this.patientRecallSearchComposite != null)
			return this.patientRecallSearchComposite.getContainerReferenceControl ();
		return null;
	}

	@Override
	public Object getSelectionReferenceControl () {
		if (this.patientRecallSearchComposite != null)
			return this.patientRecallSearchComposite.getSelectionReferenceControl ();
		return null;
	}

	@Override
	public void setContainerReferenceControl (IReferenceControl referenceControl) {
		if (this.patientRecallSearchComposite != null)
			this.patientRecallSearchComposite.setContainerReferenceControl (referenceControl);
	}

	@Override
	public void setSelectionReferenceControl (Object referenceControl) {
		if (this.patientRecallSearchComposite != null)
			this.patientRecallSearchComposite.setSelectionReferenceControl (referenceControl);
	}

	@Override
	public void pin (boolean value) {
		this.pined = value;
	}

	@Override
	public IPatient getPatient () {
		// An empty selection gives null, and there is no composite the selection is always empty.
		// A patient-related element yields its own patient. Any other element is cast to IPatient
		// and throws ClassCastException if it is not one.
		ISelection selection = this.getSelection ();
		if (selection.isEmpty ())
			return null;
		Object item = ((IStructuredSelection) selection).getFirstElement ();
		if (item instanceof IPatientRelated)
			return ((IPatientRelated) item).getPatient ();
		return (IPatient) item;
	}

	@Override
	public MessageLink getMessageLink () {
		// The view offers no message link.
		return null;
	}

	// ----------------------------------------------------------------------------------------------
	// Implementation of ISelectionProvider
	// ----------------------------------------------------------------------------------------------

	@Override
	public void addSelectionChangedListener (ISelectionChangedListener listener) {
		if (this.patientRecallSearchComposite != null)
			this.patientRecallSearchComposite.addSelectionChangedListener (listener);
	}

	@Override
	public ISelection getSelection () {
		// Without a composite, listeners are never attached and the selection is always empty.
		if (this.patientRecallSearchComposite == null)
			return StructuredSelection.EMPTY;
		return this.patientRecallSearchComposite.getSelection ();
	}

	@Override
	public void removeSelectionChangedListener (ISelectionChangedListener listener) {
		if (this.patientRecallSearchComposite != null)
			this.patientRecallSearchComposite.removeSelectionChangedListener (listener);
	}

	@Override
	public void setSelection (ISelection selection) {
		if (this.patientRecallSearchComposite != null)
			this.patientRecallSearchComposite.setSelection (selection);
	}
}
