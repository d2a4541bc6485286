/*
 * Presents consent rights as a popup of check boxes and converts between the checked set and an
 * integer bit mask. setRights decodes a mask into selectedItems and getRights encodes the
 * selection back into a mask. The base class reads the selection through
 * isDataSelectedInController and reports each click through dataSelectedInControl.
 */
package ca.ralvivio.ofys.ui.person.consent;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.patient.XConsentement;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class ConsentCriteriaControl extends ListBasedCriteriaControl<XConsentement.Rights> {

  private List<XConsentement.Rights> list;
  /**
   * Holds the checked rights in click order and is the only selection state; the popup buttons are
   * only redrawn from it.
   */
  private List<XConsentement.Rights> selectedItems = new ArrayList<XConsentement.Rights>();

  public ConsentCriteriaControl(Composite parent, int style, FormToolkit toolkit) {
    super(parent, style, Messages.getString("LIST_DROITS"), toolkit);
    list = XConsentement.rights;
  }

  public int getRights() {
    // An empty selection yields 0.
    int rights = 0;
    for (XConsentement.Rights right : selectedItems)
      rights |= right.getRight();

    return rights;
  }

  public void setRights(int rights) {
    reset();
    // A right is checked only when every bit of its value is set in the mask: with a mask of 5,
    // rights valued 1 and 4 are checked and one valued 2 is not.
    for (XConsentement.Rights right : list)
      if ((rights & right.getRight()) == right.getRight())
        selectedItems.add(right);
    refreshPopup();
  }

  @Override
  protected List<XConsentement.Rights> getList() {
    return list;
  }

  public void propertyChanged(int propertyId) {
    refreshPopup();
  }

  @Override
  protected void dataSelectedInControl(XConsentement.Rights e, boolean selected) {
    if (selected) {
      selectedItems.add(e);
    } else {
      selectedItems.remove(e);
    }
  }

  @Override
  protected boolean isDataSelectedInController(XConsentement.Rights e) {
    return selectedItems.contains(e);
  }

  @Override
  protected String getTextForItem(XConsentement.Rights e) {
    return e.getTexte();
  }

  @Override
  protected void reset() {
    selectedItems.clear();
    refreshPopup();
  }

}
