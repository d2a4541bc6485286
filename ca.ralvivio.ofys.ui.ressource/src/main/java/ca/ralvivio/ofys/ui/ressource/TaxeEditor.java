/*
 * Editor for the whole set of tax definitions, held in one XObjectContainer cloned from the editor
 * input. Showing data refreshes only the tax definition list. updateViewerOfCurrentTaxeDef passes
 * the selected definition back to that list. Printing saves first when there are unsaved changes.
 */
package ca.ralvivio.ofys.ui.ressource;

import ca.ralvivio.ofys.data.dataaccess.BaseAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.CannotConnectToServerException;
import ca.ralvivio.ofys.data.dataaccess.RessourceAccessorClient;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XObjectContainer;
import ca.ralvivio.ofys.ui.controls.EditorInput;
import ca.ralvivio.ofys.ui.controls.report2.PrintDialog2;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.library.UI;

import org.eclipse.swt.graphics.Image;

public class TaxeEditor extends BaseTaxeEditor {
	public TaxeEditor() {
	}

	public void showDataObject() {
		taxeDefControl.showCurrent();
	}

	@Override
	public BaseAccessorClient getAccessor()
			throws CannotConnectToServerException {
		return RessourceAccessorClient.getInstance();
	}

	@Override
	public void initDataOverride() {
		// Only an XObjectContainer input is accepted, and the editor works on a clone of it.
		if (((EditorInput) getEditorInput()).getDataObject() instanceof XObjectContainer)
		{
			initializeCompleteDataObject((XObjectContainer) ((EditorInput) getEditorInput()).getDataObject().clone());
		}
		else
		{
			throw new IllegalStateException("Only XObjectContainer EditorInput is supported");
		}
	}

	@Override
	public void setPartName(String partName) {
		//Gerer le nom
			partName = Messages.getString("TAXE");
		
		// The tab is always titled with the localized tax label, whatever name is passed in.
		super.setPartName(partName);
	}

	@Override
	public boolean isDataDirty() {
		return getTaxeDef().isDirty();
	}

	@Override
	public void print() {
		// A dirty editor is saved first. The runnable given to doSave prints only after a save
		// whose status is OK and that leaves nothing dirty.
		if (isDirty())
		{
			Runnable r = new Runnable() {
				@Override
				public void run() {
					// Imprimer seulement si la sauvegarde a réussi
					if (getLastSaveOrDeleteStatus() != null && getLastSaveOrDeleteStatus().isOK() &&
							getTaxeDef() != null && !isDirty())
					{
						PrintDialog2 dialog = new PrintDialog2(getSite().getShell(), getTaxeDef());
						UI.centerComposite(dialog.getShell(), getEditorSite().getShell());
						dialog.open();
					}
					
				}
					
				
			};
			doSave(r);
		}
		else
		{
			if (getTaxeDef() != null)
			{
				PrintDialog2 dialog = new PrintDialog2(getSite().getShell(), getTaxeDef());
				UI.centerComposite(dialog.getShell(), getEditorSite().getShell());
				dialog.open();
			}
		}
	}

	@Override
	public Image getEditorTitleImage() {
		return ResourceGetter.getImage(
				"images/attributes-display-icon32.png");
	}

	public void setToolBarStatus() {
	}

	public void updateViewerOfCurrentTaxeDef() {
		// Pushes the currently selected tax definition to the list control's updateViewer.
		taxeDefControl.updateViewer(getCurrentTaxeDef());
	}
}
