/*
 * Shows one completion proposal type as a leaf in a tree, with the type's toString text and a
 * fixed assistant icon. Key, selection and context-menu events are ignored. Double-clicking loads
 * an XTemplateContainer for the type under a cancelable progress dialog, then opens that container
 * in the template editor. A node's identity is the parent, the type and the class name combined
 * into one hash, and equals compares that hash.
 */
package ca.ralvivio.ofys.ui.controls.template;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XCompletionProposalType;
import ca.ralvivio.ofys.data.middle.dataobjects.XImageDecorator;
import ca.ralvivio.ofys.ui.controls.BaseEditor;
import ca.ralvivio.ofys.ui.controls.ITreeElements;
import ca.ralvivio.ofys.ui.controls.ITreeElements2;
import ca.ralvivio.ofys.ui.controls.MyProgressMonitorDialog;
import ca.ralvivio.ofys.ui.controls.template.editor.XTemplateContainer;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.library.UI;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorInput;

public class TemplateTypeElement implements ITreeElements2{
	/**
	 * hashCode dereferences both parent and type, and getText dereferences type, so neither may be
	 * null.
	 */
	private ITreeElements parent;
	private XCompletionProposalType type;
	
	public TemplateTypeElement(ITreeElements parent , XCompletionProposalType type ) {
		super();
		this.parent = parent;
		this.type = type;
	}
	/* (non-Javadoc)
	 * @see ca.ralvivio.ofys.ui.controls.ITreeElements#getChildren()
	 */
	public Object[] getChildren() { return null; }
	
	/**
	 * Yields null like getChildren, consistent with hasChildren reporting false.
	 */
	public Object[] getLastChildren() { return null; }
	
	/* (non-Javadoc)
	 * @see ca.ralvivio.ofys.ui.controls.ITreeElements#getParent()
	 */
	public Object getParent() { return parent; }
	/* (non-Javadoc)
	 * @see ca.ralvivio.ofys.ui.controls.ITreeElements#hasChildren()
	 */
	public boolean hasChildren() { return false; }
	/* (non-Javadoc)
	 * @see ca.ralvivio.ofys.ui.controls.ITreeElements#getText()
	 */
	public String getText() { return type.toString(); }
	/* (non-Javadoc)
	 * @see ca.ralvivio.ofys.ui.controls.ITreeElements#getTooltipText()
	 */
	public String getTooltipText() { return getText(); }
	/* (non-Javadoc)
	 * @see ca.ralvivio.ofys.ui.controls.ITreeElements#getImage()
	 */
	public Image getImage() { return ResourceGetter.getImage("images/assistant.gif"); }
	/* (non-Javadoc)
	 * @see ca.ralvivio.ofys.ui.controls.ITreeElements#getDecorators()
	 */
	public XImageDecorator getDecorators() { return XImageDecorator.NULL_DECORATORS; }
	/* (non-Javadoc)
	 * @see ca.ralvivio.ofys.ui.controls.ITreeElements#showContextMenu(org.eclipse.swt.widgets.Control)
	 */
	public void showContextMenu(Control c) {}
	/* (non-Javadoc)
	 * @see ca.ralvivio.ofys.ui.controls.ITreeElements#hashCode()
	 */
	public int hashCode() {
		// The hash is taken over a string joining the parent's hash, the type's hash and the class
		// name. For example, parent hash 17 and type hash 42 give "17 42
		// ca.ralvivio.ofys.ui.controls.template.TemplateTypeElement", so two nodes with the same
		// parent and an equal type hash alike.
		return new String(this.parent.hashCode() + " " + type.hashCode() + " " + this.getClass().getName()).hashCode();
	}
	/* (non-Javadoc)
	 * @see ca.ralvivio.ofys.ui.controls.ITreeElements#equals(java.lang.Object)
	 */
	public boolean equals(Object o) {
		boolean ret = false;
		// Equality holds exactly when the other object is a TemplateTypeElement and the two
		// combined hashes match, which keeps equals consistent with hashCode.
		if (o instanceof TemplateTypeElement) {
			if (o.hashCode() == this.hashCode())
				ret = true;
		}
		return ret;
	}
	/* (non-Javadoc)
	 * @see ca.ralvivio.ofys.ui.controls.ITreeElements#doKeyListener(org.eclipse.swt.widgets.Control, org.eclipse.swt.events.KeyEvent)
	 */
	public void doKeyListener(Control c, KeyEvent ke) {}
	/* (non-Javadoc)
	 * @see ca.ralvivio.ofys.ui.controls.ITreeElements#getEditorClass()
	 */
	public String getEditorClass() { return null; }
	
	/* (non-Javadoc)
	 * @see ca.ralvivio.ofys.ui.controls.ITreeElements#getEditorInput()
	 */
	public IEditorInput getEditorInput() { return null; }
	
	/* (non-Javadoc)
	 * @see ca.ralvivio.ofys.ui.controls.ITreeElements#doDoubleClick()
	 */
	public void doDoubleClick() {
		// The container is final so the background runnable can load it, and the editor then opens
		// that same loaded instance.
		final XTemplateContainer input = new XTemplateContainer(type);
		MyProgressMonitorDialog dialogProgress = new MyProgressMonitorDialog(UI.getWorkbenchShell()) ;
		dialogProgress.setCancelable(true);
		dialogProgress.setInterruptOnCancel(true);
		try {
			// The two true arguments are passed as the fork and cancelable flags, and the task
			// reports one unit of work for the single load call.
			dialogProgress.run(true, true, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					monitor.beginTask(Messages.getString("CHARGEMENT"), 1);
					try {
						input.load();
					} catch ( Exception e) {
						// A load failure is printed and passed on, so the user is told and the
						// editor is not opened.
						e.printStackTrace ();
						throw new InvocationTargetException(e);
					}
					monitor
					.done();
				}
			});
		} catch (InvocationTargetException e1) {
			// The error dialog shows the wrapped load exception in string form. Returning here
			// keeps the editor from opening on a container whose load failed.
			MessageDialog.openError(UI.getWorkbenchShell(), Messages.getString("CHARGEMENT"), String.valueOf(e1.getTargetException()));
			return;
		} catch (InterruptedException e1) {
		}
		// Runs even after a cancel or interrupt, because the InterruptedException is swallowed above.
		BaseEditor.openEditorSafe(input, "ca.ralvivio.ofys.ui.controls.template.editor.TemplateEditor");
	}
	/* (non-Javadoc)
	 * @see ca.ralvivio.ofys.ui.controls.ITreeElements#doSelect()
	 */
	public void doSelect() {}
	@Override
	public int getChildrenNumberForPastille() { return 0; }
}
