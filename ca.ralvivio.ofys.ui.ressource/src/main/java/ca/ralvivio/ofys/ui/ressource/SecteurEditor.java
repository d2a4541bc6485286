/*
 * Editor for the full sector list, working on a clone of the XObjectContainer taken from its
 * editor input. Dirty state comes from that container. Printing a dirty editor saves first and
 * opens the print dialog from the save callback.
 */
package ca.ralvivio.ofys.ui.ressource;

import ca.ralvivio.ofys.data.dataaccess.BaseAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.CannotConnectToServerException;
import ca.ralvivio.ofys.data.dataaccess.RessourceAccessorClient;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XObjectContainer;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XSecteur;
import ca.ralvivio.ofys.ui.controls.EditorInput;
import ca.ralvivio.ofys.ui.controls.report2.PrintDialog2;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.library.UI;

import org.eclipse.swt.graphics.Image;

public class SecteurEditor extends BaseSecteurEditor {

	public SecteurEditor() {
		super();
	}

	@Override
	public void showDataObject() {		
		this.secteurControl.showCurrent();
	}

	@Override
	public BaseAccessorClient getAccessor() throws CannotConnectToServerException {
		return RessourceAccessorClient.getInstance();
	}

	@Override
	public void initDataOverride() {
		// Any other input type is rejected; cloning means edits do not touch the input's own
		// object until saved.
		if (((EditorInput) getEditorInput()).getDataObject() instanceof XObjectContainer) {
			initializeCompleteDataObject((XObjectContainer) ((EditorInput) this.getEditorInput()).getDataObject().clone());
		} else {
			throw new IllegalStateException("Only XObjectContainer EditorInput is supported"); //$NON-NLS-1$
		}

	}

	@Override
	public void setPartName(String partName) {
		// The argument is discarded, so the tab title is always the SECTEURS message.
		partName = Messages.getString("SECTEURS");
		super.setPartName(partName);
	}

	@Override
	public boolean isDataDirty() {
		return this.getSecteurs().isDirty();
	}

	@Override
	public void print() {
		// While dirty, the dialog opens only if the save status is OK, the sector list exists and
		// the editor is no longer dirty; otherwise nothing is printed.
		if (this.isDirty()) {
			Runnable printCallback = new Runnable () {
				@Override
				public void run() {
					if (getLastSaveOrDeleteStatus() != null && getLastSaveOrDeleteStatus().isOK()) {
						if (getSecteurs() != null) {
							if (!isDirty()){
								PrintDialog2 dialog = new PrintDialog2(getSite().getShell(), getSecteurs());
								UI.centerComposite(dialog.getShell(), getEditorSite().getShell());
								dialog.open();
							}
						}
					} 
				}
			};
			this.doSave(printCallback);
		} else if (this.getSecteurs() != null) {
			PrintDialog2 dialog = new PrintDialog2(this.getSite().getShell(), getSecteurs());
			UI.centerComposite(dialog.getShell(), this.getEditorSite().getShell());
			dialog.open();
		}
	}

	@Override
	public Image getEditorTitleImage() {
		return ResourceGetter.getImage("images/attributes-display-icon32.png");
	}

	@Override
	public void setToolBarStatus() {
	}

	@Override
	public void setCurrentSecteur(XSecteur firstElement) {
		// Only stores the selection; nothing else is refreshed here.
		this.currentSecteur  = firstElement;
	}

}
