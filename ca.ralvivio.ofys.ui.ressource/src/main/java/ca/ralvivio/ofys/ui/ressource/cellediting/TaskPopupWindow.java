/*
 * Popup that offers three row actions as push buttons: COPY_LINE, ACTIVATE and DEACTIVATE, in that
 * order. A click stores the chosen action as the result and closes the popup. It tracks no
 * selection state, so refreshing and initial button state do nothing.
 */
package ca.ralvivio.ofys.ui.ressource.cellediting;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class TaskPopupWindow extends ListBasedPopupWindow<Tasks> {

	private List<Tasks> lst = new ArrayList<>();
	
	public TaskPopupWindow(Composite parent, int style, Button b, FormToolkit toolkit) {
		super(parent, style, b, toolkit, SWT.PUSH);
		// The insertion order sets the button order. ADD_LINE is not offered.
		lst.add(Tasks.COPY_LINE);
		lst.add(Tasks.ACTIVATE);
		lst.add(Tasks.DEACTIVATE);
	}
	
	@Override
	protected void reset() {}

	@Override
	protected String computeLabel() {
		return null;
	}

	@Override
	protected void refreshPopup() {}

	@Override
	public void setSelection(Button button, Tasks item) {
		
	}

	@Override
	protected String getTextForItem(Tasks o) {
		return o.toString();
	}

	@Override
	protected List<Tasks> getList() {
		return lst;
	}

	@Override
	protected void dataSelectedInControl(Tasks data, boolean selected) {
		// The result is set before closing, so an override that calls this method first can read
		// getResult afterwards.
		result = data;
		this.close();
	}

	@Override
	protected boolean isDataSelectedInController(Tasks data) {
		return false;
	}

}
