/*
 * Asks the user to confirm discarding edits and, on yes, cancels the active editor through
 * whichever cancel interface it implements. Enablement is kept in static fields so other code can
 * toggle the action through setEnabled, even before the workbench hands this delegate its action.
 * Refresh applies the stored value and loads the normal and gray icons, always on the UI thread.
 */
package ca.ralvivio.ofys.ui.controls.actions;

import ca.ralvivio.controls.MessageUtil;
import ca.ralvivio.controls.Messages;
import ca.ralvivio.ofys.data.dataaccess.util.MyMessageDialogBuilder;
import ca.ralvivio.ofys.ui.controls.IBaseEditor;
import ca.ralvivio.ofys.ui.controls.ICancelablePart;
import ca.ralvivio.ofys.ui.controls.IFmedxAction;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.library.UI;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class CancelAction implements IWorkbenchWindowActionDelegate
{
	/**
	 * Remembered enablement, shared by every instance and applied to the action each time refresh
	 * receives it.
	 */
	private static boolean tempEnable = true;
	private static IAction action;
	
	private IWorkbenchWindow window;
	private Image icon;
	private Image iconGray;
	

	public void dispose()
	{
		if (icon != null)
			ResourceGetter.dispose(icon);
		
		if (iconGray != null)
			ResourceGetter.dispose(iconGray);
	}


	public void init(IWorkbenchWindow window)
	{
		this.window = window;
	}


	public void run(IAction action)
	{
		 MyMessageDialogBuilder builder = new MyMessageDialogBuilder();
		 builder.useQuestionBundle();
		 builder.setParent(window.getShell());
		 builder.setMessage(Messages.getString("ETES_VOUS_CERTAINS_VOULOIR_ANNULER_LES_MODIFICAITONS"));
		 builder.setButtonLabels(MessageUtil.YES, MessageUtil.NO);
		 // Buttons are labelled Yes then No, so default index 1 makes Enter keep the edits; only a
		 // result of 0 goes on to cancel.
		 builder.setDefaultButton(1);
		 if(builder.buildAndOpen() == 0) {
			 IEditorPart activeEditor = window.getActivePage().getActiveEditor();
			 // The checks run in this order, so an editor implementing more than one of these
			 // interfaces gets the first match.
			 if(activeEditor instanceof IFmedxAction) {
				 ((IFmedxAction)activeEditor).cancel();
			 } else if (activeEditor instanceof IBaseEditor) {
				 ((IBaseEditor)activeEditor).doCancel(null);
			 } else if (activeEditor instanceof ICancelablePart) {
				 ((ICancelablePart)activeEditor).doCancel(null);
			 } else {
				 // Also reached when no editor is open, in which case the message names "null".
				 throw new RuntimeException(String.format("%s is not supported by SaveAction", activeEditor == null ? "null" : activeEditor.getClass().getName()));
			 }
		 }
	}


	public void selectionChanged(final IAction action, ISelection selection)
	{
		if (!UI.isCurrentThreadIsUIThread())
		{
			// syncExec blocks the caller until refresh has run on the UI thread.
			Display.getDefault().syncExec(new Runnable()
			{
				public void run()
				{
					refresh(action);
				}
			});
		}
		else
			refresh(action);
	}
	
	
	void refresh(final IAction action)
	{
		CancelAction.action = action;
		action.setEnabled(tempEnable);
		icon = ResourceGetter.getImage("images/undo_edit.gif");
		iconGray = ResourceGetter.getGrayImage("images/undo_edit.gif");
		action.setImageDescriptor(ImageDescriptor.createFromImage(icon));
		action.setDisabledImageDescriptor(ImageDescriptor.createFromImage(iconGray));
	}


	public static void setEnabled(boolean value)
	{
		if (action != null)
			action.setEnabled(value);
		
		tempEnable = value;
	}


}
