package ca.ralvivio.ofys.ui.controls;

import ca.ralvivio.ofys.ui.controls.form.IReferenceControl;

public interface ISearchView {

	/**
	 * Pin a view.
	 * If a view is pinned in means that when a property will be triggered by a SubjectManager, a new view will be opened
	 * @param isPinned
	 */
	void pin(boolean isPinned);
	
	/**
	 * Closing is separate from unpinning; pin(false) alone leaves the view open.
	 */
	void close();
	

	/**
	 * Define the reference control from which triggered the view
	 * @param reference
	 */
	void setReferenceControl(Object reference);
	
	/**
	 * 
	 * @return a reference to the reference control from which triggered the view
	 */
	Object getReferenceControl();

	/**
	 * Define the reference control from which triggered the view
	 * @param selectionReference
	 */
	void setSelectionReferenceControl(Object selectionReference);
	
	/**
	 * 
	 * @return a reference to the reference control from which triggered the view
	 */
	Object getSelectionReferenceControl();
	
	/**
	 * Unlike the Object-typed reference setters above, the container reference is typed as
	 * IReferenceControl.
	 */
	public void setContainerReferenceControl(IReferenceControl containerReferenceControl);
	
	public IReferenceControl getContainerReferenceControl();
}
