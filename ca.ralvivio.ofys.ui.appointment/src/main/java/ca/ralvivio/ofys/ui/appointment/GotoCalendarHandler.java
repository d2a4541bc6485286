/*
 * Command handler that puts keyboard focus on the calendar canvas when the active editor is the
 * appointment main editor, and does nothing for any other editor.
 */
package ca.ralvivio.ofys.ui.appointment;

import ca.ralvivio.ofys.ui.appointment.editor.AppointmentMainEditor;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.handlers.HandlerUtil;

public class GotoCalendarHandler extends AbstractHandler {

	public GotoCalendarHandler() {
	}

	/**
	 * the command has been executed, so extract the needed information
	 * from the application context.
	 */
	@Override
	public Object execute(ExecutionEvent e) throws ExecutionException {
		
		String activeEditorId = HandlerUtil.getActiveEditorId(e);
		// The editor id is compared with the editor class's full name, the same id used when that
		// editor is opened.
		if (AppointmentMainEditor.class.getName().equals(activeEditorId)) {
			// The checked getter throws ExecutionException when there is no active editor.
			AppointmentMainEditor editor = (AppointmentMainEditor) HandlerUtil.getActiveEditorChecked(e);
			editor.getCalendar().getCanvas().setFocus();
		}
		
		return null;
	}
}
