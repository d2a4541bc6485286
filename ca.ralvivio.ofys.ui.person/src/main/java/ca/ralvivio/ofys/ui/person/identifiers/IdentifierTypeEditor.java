/*
 * Edits one identifier type: it titles the editor tab, loads the type into check boxes, an address
 * block and two phone fields, and prints, saving first when there are unsaved changes. Data enters
 * through initDataOverride, which hands a clone of the editor input's object to the base editor,
 * so edits work on a copy. showDataObject then pushes that copy's values into controls inherited
 * from the base class. Dirty state is read from the type itself, and print relies on it to decide
 * whether a save must come first.
 */
package ca.ralvivio.ofys.ui.person.identifiers;

import ca.ralvivio.ofys.data.dataaccess.BaseAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.CannotConnectToServerException;
import ca.ralvivio.ofys.data.dataaccess.FacilityAccessorClient;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.identifiers.XIdentifierType;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.ofys.ui.controls.EditorInput;
import ca.ralvivio.ofys.ui.controls.report2.PrintDialog2;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.library.UI;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;

public class IdentifierTypeEditor extends BaseIdentifierTypeEditor {

    
    public void createMyControl(Composite parent) {
        super.createMyControl(parent);
    }

    /**
     * When a type is loaded, the caller's name is ignored: a type with no id yet gets the "new
     * type" message, and a saved type gets its own name. With no type, the passed name is kept.
     */
    public void setPartName(String name) {
        XIdentifierType type = getType();
        if (type != null) {
            if (type.getId() == null) {
                name = Messages.getString("NOUVEAU_TYPE_DIDENTIFICATEUR");
            } else {
                name = type.getName();
            }
        }
        super.setPartName(name);
    }
    
    public void showDataObject() {
        XIdentifierType type = getType();
        
        // With no type loaded, every field is disabled and emptied so no stale values remain from
        // an earlier type.
        if (type == null) {
            this.chkIsDeleted.setEnabled(false);
            this.chkIsDeleted.setSelection(false);
            
            this.chkPrintithRecordNumber.setEnabled(false);
            this.chkPrintithRecordNumber.setSelection(false);
            
            this.address.setAddress(null);
            this.address.showCurrentAddress();
            this.txtNoTel.setEnabled(false);
            this.txtNoTel2.setEnabled(false);
            this.txtNoTel.clear();
            this.txtNoTel2.clear();
        } else {
            this.chkIsDeleted.setEnabled(true);
            // The box shows the inverse of the deleted flag, so checked means active; a null flag
            // counts as not deleted, so the box is checked.
            this.chkIsDeleted.setSelection(!Boolean.TRUE.equals(type.getIsDeleted()));
            
            this.chkPrintithRecordNumber.setEnabled(true);
            // A null flag counts as false, leaving the box unchecked.
            this.chkPrintithRecordNumber.setSelection(Boolean.TRUE.equals(type.getPrintWithRecordNumber()));
            
            // The adapter's setters write directly to this type's fields.
            this.address.setAddress(new TypeAddressAdapter(getType()));
            this.address.showCurrentAddress();
            this.txtNoTel.setEnabled(true);
            this.txtNoTel2.setEnabled(true);
            this.txtNoTel.setText(type.getPhonenumber1());
            this.txtNoTel2.setText(type.getPhonenumber2());
        }
        // Runs in both branches, so the identifier type control is refreshed whether or not a type
        // is loaded.
        this.identifierTypeControl.show();
    }
    
    public BaseAccessorClient getAccessor() throws CannotConnectToServerException {
        return FacilityAccessorClient.getInstance();
    }
    
    public void initDataOverride() {
        if (((EditorInput) this.getEditorInput()).getDataObject() instanceof XIdentifierType) {
            // A clone is initialised rather than the input's own object, so the object held by the
            // editor input keeps its values while this editor changes the copy.
            this.initializeCompleteDataObject((EditableDataObject) ((EditorInput) this.getEditorInput()).getDataObject().clone());
        } else {
            // Any other data object in the input fails at once.
            throw new IllegalStateException("Only XIdentifierType EditorInput is supported");
        }
        
    }
    
    public boolean isDataDirty() {
        // Assumes a type is loaded; with no type, getType() returns null and this call throws a
        // NullPointerException.
        return getType().isDirty();
    }
    
    public void setToolBarStatus() {
        
    }

    public void print() {
        if (this.isDirty()) {
            // Save first, then print once the save has succeeded
            Runnable printCallback = new Runnable() {
                @Override
                public void run() {
                    // The dialog opens only when the last save returned an OK status, a type is
                    // present and nothing is still dirty; a failed or refused save leaves it
                    // closed.
                    if (getLastSaveOrDeleteStatus() != null && getLastSaveOrDeleteStatus().isOK() && getType() != null && !isDirty()) {
                        PrintDialog2 dialog = new PrintDialog2(getSite().getShell(), getType());
                        UI.centerComposite(dialog.getShell(), getEditorSite().getShell());
                        dialog.open();
                    }

                }
            };
            this.doSave(printCallback);
        } else {
            // When nothing is dirty, the dialog opens at once, but only if a type is loaded.
            if (this.getType() != null) {
                PrintDialog2 dialog = new PrintDialog2(this.getSite().getShell(), this.getType());
                UI.centerComposite(dialog.getShell(), getEditorSite().getShell());
                dialog.open();
            }
        }

    }

    @Override
    public Image getEditorTitleImage() {
        return ResourceGetter.getImage("images/identifier.gif");
    }
}
