package ca.ralvivio.dossier.lib;

import ca.ralvivio.dossier.actions.CancelAction;
import ca.ralvivio.dossier.actions.CloseEditor;
import ca.ralvivio.dossier.actions.CopyPatientInfoAction;
import ca.ralvivio.dossier.actions.CopyPatientRecordAction;
import ca.ralvivio.dossier.actions.PrintAction;
import ca.ralvivio.dossier.actions.QuickPrintAction;
import ca.ralvivio.dossier.actions.RefreshAction;
import ca.ralvivio.dossier.actions.SaveAction;
import ca.ralvivio.dossier.actions.SaveActionAndClose;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.MultiPageEditorPart;

/**
 * BaseMultiEditor is a basic MultiPageEditorPart to render editors of the dossier plug-in. It keeps the toolbar and
 * the concerned menu actions (cancel, save, close, copy, refresh, print) coherent with the dirty state.
 */
public abstract class BaseMultiEditor extends MultiPageEditorPart implements IBaseEditor {

	protected boolean dirty = false;

	protected Object elementToRefresh; // L'objet a refraichir dans la vue
										// associee

	// L'associ'e peut être l'objet de la vue, l'objet grand-parent, etc.
	// si expressemment défini...
	protected int nbrTempDirty = 0;

	/**
	 * Use this to capture the save as event sent by the editor. In MultiPageEditorPart, it is forwarded to nested
	 * daughter editor.<br/>
	 * <br/>
	 * 
	 * Conform to org.eclipse.ui.part.EditorPart:doSaveAs
	 * 
	 */
	public boolean isSaveAsAllowed() {
		return false;
	}

	/**
	 * Use this to capture the save as event sent by the editor. In MultiPageEditorPart, it is forwarded to nested
	 * daughter editor.<br/>
	 * <br/>
	 * 
	 * Conform to org.eclipse.ui.part.EditorPart:doSaveAs
	 * 
	 */
	public void doSaveAs() {
		return;
	}

	public void setFocus() {
		// The actions are set through static calls and shared by all editors, so the editor
		// gaining focus re-applies its own state.
		setToolBarStatus();
	}

	/**
	 * Affectation des boutons barre d'outil et éléments de menu
	 */
	public void setToolBarStatus() {
		CancelAction.setEnabled(isDirty());
		SaveAction.setEnabled(isDirty());
		SaveActionAndClose.setEnabled(isDirty());
		CloseEditor.setEnabled(!isDirty());
		CopyPatientInfoAction.setEnabled(!isDirty());
		CopyPatientRecordAction.setEnabled(!isDirty());
		RefreshAction.setEnabled(!isDirty());
		PrintAction.setEnabled(!isDirty());
		QuickPrintAction.setEnabled(!isDirty());
	}

	/**
	 * Final: every dirty change fires PROP_DIRTY on an actual change, then updates the toolbar,
	 * then calls dirtyChanged.
	 */
	public final void setDirty(boolean dirty) {
		// METHOD METTANT A JOUR LES ÉLÉMENTS À REGÉNÉRER
		boolean oldIsDirty = isDirty();
		this.dirty = dirty;
		nbrTempDirty = 0;
		if (isDirty() != oldIsDirty) {
			/* Mise a jour du * dans l'editor */
			firePropertyChange(IEditorPart.PROP_DIRTY);
		}

		setToolBarStatus();
		dirtyChanged(dirty);
	}

	/**
	 * Appelé si entity associé au editor a été modifié, permet d'ecouter cette information. Attention, dans le cas
	 * d'une jumelle, cette routine doit etre appelé nom pas setDirty
	 * 
	 * @param dirty
	 */
	protected abstract void dirtyChanged(boolean dirty);

	public void doRefresh(IProgressMonitor monitor) {
	}

	public void setTempDirty(boolean tempdirty) {
		/* Sert a marquer de maniere temporaire un editeur en dirty */
		boolean oldIsDirty = isDirty();
		// Paired like BaseEditor's counter; setDirty resets it to 0 and it never goes below zero.
		nbrTempDirty += (tempdirty) ? 1 : (nbrTempDirty > 0) ? -1 : 0;
		if (isDirty() != oldIsDirty) {
			/* Mise a jour du * dans l'editor */
			firePropertyChange(IEditorPart.PROP_DIRTY);
		}

		/*
		 * Je n'affiche pas les messages d'avertissement et je met les boutons standards dans l'état approprié
		 */
		if (tempdirty) {
			CancelAction.setEnabled(tempdirty);
			SaveAction.setEnabled(tempdirty);
			SaveActionAndClose.setEnabled(tempdirty);
			CloseEditor.setEnabled(!tempdirty);
			CopyPatientInfoAction.setEnabled(!tempdirty);
			RefreshAction.setEnabled(!tempdirty);
			PrintAction.setEnabled(!tempdirty);
			QuickPrintAction.setEnabled(!tempdirty);
			CopyPatientRecordAction.setEnabled(!tempdirty);
		} else if (nbrTempDirty == 0) {
			CancelAction.setEnabled(dirty);
			SaveAction.setEnabled(dirty);
			SaveActionAndClose.setEnabled(dirty);
			CloseEditor.setEnabled(!dirty);
			CopyPatientInfoAction.setEnabled(!dirty);
			RefreshAction.setEnabled(!dirty);
			PrintAction.setEnabled(!dirty);
			QuickPrintAction.setEnabled(!dirty);
			CopyPatientRecordAction.setEnabled(!dirty);
		}

	}

	/**
	 * Return a state value indicating whether a record is dirty
	 * 
	 * @return Boolean indicating whether this element is 'dirty'
	 */
	public boolean isDirty() {
		if (dirty || (nbrTempDirty > 0))
			return true;
		return false;
	}

	/**
	 * Initiate the editor part with the input and the site.
	 * 
	 * @param site
	 *            the current editor site for this editor part
	 * @param input
	 *            the input for this editor
	 * @throws PartInitException
	 *             if the initialization of the editor fail
	 */
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		setSite(site);
		setInput(input);
		setOriginalDirty();
	}

	public void doDelete(IProgressMonitor monitor) {
		// TODO: A Implementer pour effacer une partie du dossier du patient
	}

	/**
	 * @return Returns the elementToRefresh.
	 */
	public Object getElementToRefresh() {
		return elementToRefresh;
	}

	/**
	 * @param elementToRefresh
	 *            The elementToRefresh to set.
	 */
	public void setElementToRefresh(Object elementToRefresh) {
		this.elementToRefresh = elementToRefresh;
	}

	protected abstract boolean getOriginalDirty();

	/**
	 * Intialise le dirty au flag original
	 */
	public void setOriginalDirty() {
		setDirty(getOriginalDirty());
	}

	/* Nouveau pour controls et patient */
	public void refreshFont() {
		// Every page must be an IBaseEditor, or the cast fails.
		for (int i = 0; i < getPageCount(); i++) {
			((IBaseEditor) getEditor(i)).refreshFont();
		}
	}

	/**
	 * @inheritDoc
	 */
	public void setEditorInput(IEditorInput input) {
		setInput(input);
	}

	public Shell getShell() {
		// Valid only while the active page is a nested editor.
		return getActiveEditor().getEditorSite().getShell();
	}

}
