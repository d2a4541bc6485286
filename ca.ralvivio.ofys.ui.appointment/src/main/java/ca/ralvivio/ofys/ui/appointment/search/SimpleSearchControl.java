/*
 * Provides a row of two push buttons that start appointment searches through an attached
 * SimpleSearchController: the image-only button runs a plain search and the labelled one runs the
 * period-type filtered search. The controller is attached later through setController, which also
 * registers this composite as a property listener of that controller with PropertyListenerManager.
 * Until a controller is set, clicks do nothing. FormLayout puts the plain search button on the
 * left, 30% of the width wide, and the filter button 10 pixels to its right, with their bottom
 * edges lined up.
 */
package ca.ralvivio.ofys.ui.appointment.search;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.mb.listener.property.IPropertyListener;
import ca.ralvivio.ofys.mb.listener.property.PropertyListenerManager;
import ca.ralvivio.ofys.ui.controls.form.MyButton;
import ca.ralvivio.ofys.ui.library.ResourceGetter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class SimpleSearchControl extends Composite implements IPropertyListener  {
	/**
	 * Null until setController is called, and both button handlers check for that before using it.
	 */
	private SimpleSearchController controller;
	private MyButton btnSearch, btnSearchFiltre;
	
	public SimpleSearchControl(Composite parent, int style,
			FormToolkit toolkit) {
		super(parent,style);
		toolkit.adapt(this);
		btnSearch = new MyButton(this, null, SWT.PUSH, toolkit);
		btnSearch.setImage(ResourceGetter.getImage("images/rechercher.gif"));
		btnSearch.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The buttons exist from construction on, so a click made before a controller is
				// attached is ignored.
				if (getController() != null) {
					getController().searchAsync();
				}
			}
		});
		btnSearchFiltre = new MyButton(this, Messages.getString("RECHERCHER_FILTRE"), SWT.PUSH, toolkit);
		btnSearchFiltre.setImage(ResourceGetter.getImage("images/Heart-icon16.png"));
		btnSearchFiltre.setToolTipText(Messages.getString("FILTRE_SUR_PERIODES"));
		btnSearchFiltre.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (getController() != null) {
					getController().searchAsyncFiltre();
				}
			}
		});

		FormLayout layout = new FormLayout();
		layout.spacing=5;
		layout.marginWidth = 5;
		layout.marginHeight = 5;
		setLayout(layout);
		
		FormData data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		// The plain button is given no label, so its bottom is tied to the bottom of the labelled
		// filter button, and the two share a bottom edge.
		data.bottom = new FormAttachment(btnSearchFiltre.getControl(), 0, SWT.BOTTOM);
		// Its right edge sits at 30% of this composite's width, so the plain button widens or
		// narrows as the composite is resized.
		data.right = new FormAttachment(30);
		btnSearch.setLayoutData(data);
		
		data = new FormData();
		
		data.top = new FormAttachment(0);
		// The filter button has no right or bottom attachment, so it keeps its preferred size, 10
		// pixels after the plain button's right edge.
		data.left = new FormAttachment(btnSearch.getControl(), 10);
		btnSearchFiltre.setLayoutData(data);

	}
	
	public SimpleSearchController getController() {
		return controller;
	}
	
	public void setController(
			SimpleSearchController controller) {
		// The registration made for the previous controller is dropped first, so swapping
		// controllers leaves this control registered only with the new one.
		if (this.controller != null) {
			PropertyListenerManager.removeListener(this);
		}
		this.controller = controller;
		PropertyListenerManager.addListener(controller,this);
	}
	
	/**
	 * This control shows no controller state, so property events need no update here.
	 */
	@Override
	public void propertyChanged(int propertyId) {
	}
}
