/*
 * Base for address sections that list addresses in a table above an edit area built from the
 * shared address form. createEditionControl builds that form, declares six table columns, and
 * supplies a label provider that turns each address into six strings in the same column order.
 * Subclasses decide how an address is shown and created.
 */
package ca.ralvivio.ofys.ui.person.address;

import ca.ralvivio.ofys.data.middle.dataobjects.XAddress;
import ca.ralvivio.ofys.ui.controls.BaseSectionSwitchTable;
import ca.ralvivio.ofys.ui.controls.IBaseEditor;
import ca.ralvivio.ofys.ui.controls.ListTable;
import ca.ralvivio.ofys.ui.person.PersonMultiEditor;
import ca.ralvivio.ofys.ui.person.address2.AddressControl2;
import ca.ralvivio.util1.ProviderAR;
import ca.ralvivio.util1.StringUtils;

import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * @see XAddress
 *
 */
@SuppressWarnings("serial")
public abstract class BaseAddressControl extends BaseSectionSwitchTable<XAddress> {
  
	public static final int STANDARD_TEXT_LIMIT = 100;
	
  protected AddressControl2 addressControl2;
  
  public BaseAddressControl( Composite parent, PersonMultiEditor parentEditor, FormToolkit toolkit) {
    super(parent, parentEditor, ListTable.TOP, toolkit);
  }
  
  protected void createEditionControl(final Composite parent) {
    FormLayout layout = new FormLayout();
    layout.marginBottom = 5;
    layout.marginHeight = 5;
    layout.spacing = 5;
    parent.setLayout(layout);
    // The form is created before the columns and label provider and kept in the field that
    // subclasses use to show addresses.
    addressControl2 = new AddressControl2(parent, toolkit, (IBaseEditor)getParentEditor());

    this.addColumn(220); // Rue
    this.addColumn(100);   // Ville
    this.addColumn(50);   // Province
    this.addColumn(75);   // Code postal
    this.addColumn(100);  // Pays
    this.addColumn(160);   // Note
   
    // Returns one cell per column, in column order: street, city, province, postal code, country,
    // note. Null strings become empty, and a missing city, province or country yields an empty
    // cell instead of a dereference.
    this.setLabelProvider(new ProviderAR<XAddress, String[]>() {
      @Override
      public String[] get(XAddress a) {
        if(a == null) {
          // A null row fills only the first column, with the text null.
          return new String[] {"null"};
        }
        return new String[] {
        		StringUtils.defaultString(a.getStreet()),
        		a.getCity() == null ? "" :StringUtils.defaultString(a.getCity().getName()),
        		a.getProvince() == null ? "" :StringUtils.defaultString(a.getProvince().getName()),
        		StringUtils.defaultString(a.getPostalCode()),
        		a.getCountry() == null ? "" :StringUtils.defaultString(a.getCountry().getName()),
        		StringUtils.defaultString(a.getNote())
            };
      }
    });
    
    // The parent fills its container on all four sides. The form below is pinned to top, left and
    // right only, so its height comes from its own contents.
    FormData data = new FormData();
    data.top = new FormAttachment(0);
    data.bottom = new FormAttachment(100);
    data.left = new FormAttachment(0);
    data.right = new FormAttachment(100);
    parent.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(0);
    data.left = new FormAttachment(0);
    data.right = new FormAttachment(100);
    addressControl2.setLayoutData(data);

  }
}
