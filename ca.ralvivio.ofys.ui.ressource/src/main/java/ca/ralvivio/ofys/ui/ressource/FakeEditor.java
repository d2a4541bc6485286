/*
 * Lets a MyList act as an editor: dirtiness checks just refresh the list, and the list's hash code
 * serves as the unique key. mustEditDataObject returns the inverse of ignore, which starts true,
 * so it is false until setIgnore(false). initDataOverride accepts only an XBillingRessource input
 * and initializes the complete data object from a clone of it.
 */
package ca.ralvivio.ofys.ui.ressource;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XBillingRessource;
import ca.ralvivio.ofys.ui.controls.EditorInput;
import ca.ralvivio.ofys.ui.controls.FakeBaseEditor;
import ca.ralvivio.ofys.ui.controls.form.MyList;
import ca.ralvivio.ofys.ui.ressource.cellediting.HideDeletedItems;

public class FakeEditor extends FakeBaseEditor {

  protected final HideDeletedItems hideDeletedItems = new HideDeletedItems();

  protected final MyList<?>        myList;
  protected boolean                ignore     = true;

  public FakeEditor(MyList<?> myList) {
    super();
    this.myList = myList;
  }

  @Override
  public void checkDirty() {
    this.myList.refresh();
  }

  @Override
  public int getUniqueKey() {
    return this.myList.hashCode();
  }

  @Override
  public boolean mustEditDataObject() {
    return !this.ignore;
  }


  public final HideDeletedItems getHideDeletedItems() {
    return hideDeletedItems;
  }

  @Override
  public void initDataOverride() {
    // A missing input, or any data object other than XBillingRessource, fails fast with
    // IllegalStateException.
    if (this.getEditorInput() == null || !(((EditorInput) this.getEditorInput()).getDataObject() instanceof XBillingRessource)) {
      throw new IllegalStateException("Only XBillingRessource EditorInput is supported");
    }

    // The clone is used, so edits leave the input's own object unchanged.
    this.initializeCompleteDataObject((EditableDataObject) ((EditorInput) this.getEditorInput()).getDataObject().clone());

  }

  public final boolean getIgnore() {
    return ignore;
  }

  public final void setIgnore(boolean ignore) {
    this.ignore = ignore;
  }


}
