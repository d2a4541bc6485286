/*
 * Builds a composite that lays out one SimplePatientControl with a FormLayout, pinned to the top
 * and stretched across the full width. Display requests are passed on to that child.
 */
package ca.ralvivio.ofys.ui.person.simple;

import ca.ralvivio.ofys.ui.controls.IBaseEditor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Wraps a single SimplePatientControl, built as soon as this composite is constructed.
 */
public class SimplePatientCompositeControl extends Composite{

	

	public static final int STANDARD_TEXT_LIMIT = 100;

	protected SimplePatientControl patient;
	private IBaseEditor parentEditor;


	public SimplePatientCompositeControl(final Composite parent, final FormToolkit toolkit, final IBaseEditor parentEditor) {
		super(parent,SWT.NONE);
		this.parentEditor = parentEditor;
		// The editor is stored first because createMyControl passes it to the child through
		// getParentEditor.
		createMyControl(this,toolkit);
	}





	public void createMyControl(final Composite parent, final FormToolkit toolkit){


		final FormLayout layout = new FormLayout();
		
		
		parent.setLayout(layout);

		
		patient = new SimplePatientControl(parent,toolkit,getParentEditor());
		// Focus moves to the first field the first time the control paints.
		patient.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(final PaintEvent e) {
				// Removing the listener before moving focus means later repaints leave focus where
				// the user put it.
				patient.removePaintListener(this);
				patient.setFocusToFirst();
			}
		});

		FormData data;
		data = new FormData();
		// With no bottom attachment, the child keeps its preferred height, while 0 and 100 percent
		// stretch it from the left edge to the right edge.
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);

		patient.setLayoutData(data);
		// Gives this composite the toolkit's form look.
		toolkit.adapt(this);

	}

	public IBaseEditor getParentEditor() {
		return parentEditor;
	}
	
	public SimplePatientControl getPatientControl(){
		return patient;
	}


	/**
	 * The child is filled while this composite is constructed, so it is never null here.
	 */
	public void showDataObject() {
		patient.showDataObject();
	}

	
}
