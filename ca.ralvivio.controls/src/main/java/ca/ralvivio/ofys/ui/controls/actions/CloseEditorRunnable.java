/*
 * Closes one editor without saving when run, logging the attempt and swallowing any failure; a
 * null editor makes it do nothing.
 */
package ca.ralvivio.ofys.ui.controls.actions;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.ui.IEditorPart;

public class CloseEditorRunnable implements Runnable {
	private static final Logger logger = Logger.getLogger(CloseEditorRunnable.class
			.getName());
	private final IEditorPart editor;

	public CloseEditorRunnable(IEditorPart editor) {
		this.editor = editor;
	}

	@Override
	public void run() {
		if(editor != null) {
			String title = editor.getClass().getName();
			try {
				// The title is appended with no separator; if getTitle throws, the class name
				// alone is logged.
				title = title + editor.getTitle();
			} catch (Exception ex) {
				// try to get more details
			}
			try {
				logger.log(Level.INFO, "Closing editor " + title);
				editor.getEditorSite().getPage().closeEditor(editor, false);
			} catch (Exception ex) {
				logger.log(Level.WARNING, "Failed to close editor " + title);
			}
		}
	}
}
