/*
 * View part whose control creation, refresh and focus methods are all empty, so it builds no
 * widgets and keeps no state.
 */
package ca.ralvivio.ofys.ui.appointment;

import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

public class AppointmentCrudView extends ViewPart {

	@Override
	public void createPartControl(Composite parent) {
		
	}

	public void refresh(List<?> objectsToSave) {
		
	}

	@Override
	public void setFocus() {
		
	}

}
