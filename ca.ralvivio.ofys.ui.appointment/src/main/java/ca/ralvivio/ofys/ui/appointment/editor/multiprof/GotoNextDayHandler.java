/*
 * Command handler that moves the multi-professional appointment editor forward one day. instanceof
 * is false for null, so when there is no active editor, or one of another type, the handler does
 * nothing.
 */
package ca.ralvivio.ofys.ui.appointment.editor.multiprof;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.handlers.HandlerUtil;

public class GotoNextDayHandler extends AbstractHandler {

  /* (non-Javadoc)
   * @see org.eclipse.core.commands.IHandler#execute(org.eclipse.core.commands.ExecutionEvent)
   */
  @Override
  public Object execute(ExecutionEvent event) throws ExecutionException {
    IEditorPart activeEditor = HandlerUtil.getActiveEditor(event);
    if (activeEditor instanceof AppointmentMultiProfEditor) {
      AppointmentMultiProfEditor multiProfEditor = (AppointmentMultiProfEditor) activeEditor;
      // Working out the new date and refreshing the view are both left to the editor's
      // gotoNextDay.
      multiProfEditor.gotoNextDay();
    }
    return null;
  }

}
