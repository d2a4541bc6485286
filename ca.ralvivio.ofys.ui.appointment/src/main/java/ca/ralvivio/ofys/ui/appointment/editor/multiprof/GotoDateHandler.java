/*
 * Handles the go-to-date command. When the active editor is the multi-professional appointment
 * editor, the handler asks for a date in a small input window and moves the editor to that date.
 * With any other active editor, the command has no effect.
 */
package ca.ralvivio.ofys.ui.appointment.editor.multiprof;

import ca.ralvivio.ofys.ui.controls.DateText;
import ca.ralvivio.ofys.ui.controls.IControl;
import ca.ralvivio.ofys.ui.controls.windows.AbstractSingleInputWindows;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.util1.date.LocalDate;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.handlers.HandlerUtil;

public class GotoDateHandler extends AbstractHandler {
  public static final String COMMAND_ID = "ca.ralvivio.ofys.ui.appointment.multiprof.gotodate";
  /* (non-Javadoc)
   * @see org.eclipse.core.commands.IHandler#execute(org.eclipse.core.commands.ExecutionEvent)
   */
  @Override
  public Object execute(ExecutionEvent event) throws ExecutionException {
    IEditorPart activeEditor = HandlerUtil.getActiveEditor(event);
    if (activeEditor instanceof AppointmentMultiProfEditor) {
      AppointmentMultiProfEditor multiProfEditor = (AppointmentMultiProfEditor) activeEditor;
      // A one-element array lets the anonymous window class both read the starting date and write
      // back the chosen one, since the class may capture only effectively final locals.
      final LocalDate[] date = new LocalDate[] {multiProfEditor.getDate()};
      AbstractSingleInputWindows dialog = new AbstractSingleInputWindows(HandlerUtil.getActiveShell(event), "Entrez une date", null) {
        private DateText text;
        @Override
        protected boolean btnPressed(int btnId) {
          // Only button 0 copies the entered date into the array. Any other button leaves the
          // array unchanged.
          if (btnId == 0) {
            date[0] = text.getDate();
          }
          return true;
        }
        @Override
        protected IControl createControlOverride(Composite parent, FormToolkit toolkit)
        {
          text = new DateText(parent, SWT.BORDER, toolkit);
          text.setFont(ResourceGetter.getFontBold(3));
          FormData data = UI.newFillFormData();
          text.getControl().setLayoutData(data);
          // A null editor date falls back to today. The text is selected so that typing replaces
          // it.
          text.setDate(date[0] == null ? LocalDate.today() : date[0]);
          text.selectAll();
          return text;
        }
      };
      // The editor moves only when the window returns OK and a date was captured. A null from the
      // text leaves the editor's date untouched.
      if (dialog.open() == Window.OK) {
        if (date[0] != null) {
          multiProfEditor.setDate(date[0]);
        }
      }
    }
    // The command produces no result value, so the handler returns null.
    return null;
  }

}
