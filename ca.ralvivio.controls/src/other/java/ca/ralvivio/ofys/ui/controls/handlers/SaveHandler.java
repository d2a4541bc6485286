package ca.ralvivio.ofys.ui.controls.handlers;

import ca.ralvivio.ofys.ui.controls.IBaseEditor;
import ca.ralvivio.ofys.ui.controls.IFmedxAction;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.expressions.EvaluationResult;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.ISaveablePart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.part.EditorPart;

/**
 *  This is the raw implementation of a Save Action
 */
public class SaveHandler extends  AbstractSaveHandler {

	/**
	 * Create a <code>SaveHandler</code> for saving things.
	 */
	public SaveHandler() {
		// Enablement is registered at construction so the handler's state follows the dirty check
		// in evaluate from the start.
		this.registerEnablement();
	}

	/*-------------------------------------------------------------------*
	 * Begin implementation of  AbstractHandler interface
	 *-------------------------------------------------------------------*/


	/* (non-Javadoc)
	 * @see org.eclipse.core.commands.IHandler#execute(org.eclipse.core.commands.ExecutionEvent)
	 */
	public Object execute(ExecutionEvent event) {
		//Obtain the saveable
		ISaveablePart saveablePart = this.getSaveablePart(event);
		
		if (saveablePart == null) {
			return null;
		}
		
		//Get the real part
		if (saveablePart instanceof IEditorPart) {
			IEditorPart editorPart = (IEditorPart) saveablePart;

			// IFmedxAction is tested first, so a part that is also an IBaseEditor or EditorPart is
			// saved through save() and never through doSave.
			if (editorPart instanceof IFmedxAction) {
				IFmedxAction action = (IFmedxAction) editorPart;
				
				action.save();
			} else if (editorPart instanceof IBaseEditor) {
				//save the current editor
				IBaseEditor baseEditor = (IBaseEditor) editorPart;
				// A NullProgressMonitor is passed, so no save progress is shown.
				baseEditor.doSave(new NullProgressMonitor());
			} else if (editorPart instanceof EditorPart) {
				EditorPart editor = (EditorPart) editorPart;
				editor.doSave(new NullProgressMonitor());
			} else {
				// Only editors of the three kinds above can be saved; any other editor type fails
				// the command.
				throw new RuntimeException(editorPart.getClass().getName() + " is not supported by SaveAction");
			}
		}

		// A saveable part that is not an editor is left unsaved.
		return null;
	}

	/*
	 * Enabled only when the saveable part of the active page is dirty.
	 */
	protected EvaluationResult evaluate(IEvaluationContext context) {
		//Get the active workbench window
		IWorkbenchWindow window = InternalHandlerUtil.getActiveWorkbenchWindow(context);
		
		if (window == null) {
			return EvaluationResult.FALSE;
		}
		//Get the active page
		IWorkbenchPage page = window.getActivePage();
		
		if (page == null) {
			return EvaluationResult.FALSE;
		}
		ISaveablePart saveable = this.getSaveablePart(context);
		
		if (saveable == null) {
			return EvaluationResult.FALSE;			
		}
		
		// The handler is enabled only for a dirty part; a missing window, page or part disables
		// it.
		if (saveable.isDirty()) {
			return EvaluationResult.TRUE;
		}
		return EvaluationResult.FALSE;
	}
	/*-------------------------------------------------------------------*
	 * End implementation of  AbstractHandler interface
	 *-------------------------------------------------------------------*/
}
