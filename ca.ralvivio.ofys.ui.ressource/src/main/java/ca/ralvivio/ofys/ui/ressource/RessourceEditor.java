/*
 * Editor for a single resource. It starts from a clone of the input's resource, shows it in the
 * resource control and then hands it to the definition control. It names its tab from the resource
 * and prints, saving first when there are unsaved changes.
 */
package ca.ralvivio.ofys.ui.ressource;

import ca.ralvivio.ofys.data.dataaccess.BaseAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.CannotConnectToServerException;
import ca.ralvivio.ofys.data.dataaccess.RessourceAccessorClient;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XRessource;
import ca.ralvivio.ofys.ui.controls.EditorInput;
import ca.ralvivio.ofys.ui.controls.report2.PrintDialog2;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.util1.date.LocaleProvider;

import org.eclipse.swt.graphics.Image;

public class RessourceEditor extends BaseRessourceEditor {
	public RessourceEditor() {
	}

	@Override
	public void showDataObject() {
		ressourceControl.showCurrentRessource();
		// The definition control must receive the resource before showCurrentRessourceDef, which
		// reads that field to fill its viewer and enable its add button.
		ressourceDefControl.setRessource(getRessource());
		ressourceDefControl.showCurrentRessourceDef();
	}

	@Override
	public void setToolBarStatus() {
	}

	@Override
	public BaseAccessorClient getAccessor()
			throws CannotConnectToServerException {
		return RessourceAccessorClient.getInstance();
	}

	@Override
	public void initDataOverride() {
		// Any other input object type is refused, since the editor works only on XRessource.
		if (((EditorInput) getEditorInput()).getDataObject() instanceof XRessource)
		{
			initializeCompleteDataObject((EditableDataObject) ((EditorInput) getEditorInput()).getDataObject().clone());
		}
		else
		{
			throw new IllegalStateException("Only XRessource EditorInput is supported");
		}
		
	}

	@Override
	public void setPartName(String partName) {
		//Gerer le nom
		XRessource r = getRessource();
		if (r != null)
		{
			// A resource without an id has not been saved yet, so the tab shows the generic
			// new-resource label. A null resource keeps the name passed in.
			if (r.getId() == null)
			{
				partName = Messages.getString("NOUVELLE_RESSOURCE");
			}
			else
			{
				partName = LocaleProvider.isFrench() ? r.getNameFr() : r.getNameEn();
			}
		}
		
		super.setPartName(partName);
	}

	@Override
	public boolean isDataDirty() {
		return getRessource().isDirty();
	}

	@Override
	public void print() {
		// Unsaved changes are saved first. The runnable passed to doSave prints only when the last
		// save status is OK and nothing is left dirty, so a failed save prints nothing.
		if (isDirty())
		{
			Runnable r = new Runnable() {
				@Override
				public void run() {
					// Imprimer seulement si la sauvegarde a réussi
					if (getLastSaveOrDeleteStatus() != null && getLastSaveOrDeleteStatus().isOK() &&
							getRessource() != null && !isDirty())
					{
						PrintDialog2 dialog = new PrintDialog2(getSite().getShell(), getRessource());
						UI.centerComposite(dialog.getShell(), getEditorSite().getShell());
						dialog.open();
					}
					
				}
					
				
			};
			doSave(r);
		}
		else
		{
			if (getRessource() != null)
			{
				PrintDialog2 dialog = new PrintDialog2(getSite().getShell(), getRessource());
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

}
