/*
 * Address section of the person editor. It titles itself with the localized address label and
 * shows an address by wrapping it in an adapter for the shared address form. New entries start
 * from a freshly initialized address object.
 */
package ca.ralvivio.ofys.ui.person.address;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XAddress;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPreValidator;
import ca.ralvivio.ofys.ui.person.PersonMultiEditor;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

@SuppressWarnings("serial")
public class AddressControl extends BaseAddressControl
{
  public static final String NAME_SECTION = Messages.getString("ADRESSE");
  
  public AddressControl(Composite parent, PersonMultiEditor parentEditor, FormToolkit toolkit) {
    super(parent, parentEditor, toolkit);
  }

  @Override
  protected void showDataObject(XAddress address) {
    // The adapter passes setters through to this address, so form edits change it in place. The
    // refresh must follow setAddress, because the form reads whatever address is stored.
    addressControl2.setAddress(new XAddressAdapter(address));
    addressControl2.showCurrentAddress();
  }
  
  public void setFirstFocus() {
    addressControl2.setFirstFocus();
  }
  
  protected String getTitle() {
    return NAME_SECTION;
  }

  @Override
  protected XAddress initializeNewDataObject() {
    XAddress address = new XAddress();
    address.initialize();
    return address;
  }

  protected IPreValidator getPreValidatorNewInstance() {
    return null;
  }
  
  
  
}
