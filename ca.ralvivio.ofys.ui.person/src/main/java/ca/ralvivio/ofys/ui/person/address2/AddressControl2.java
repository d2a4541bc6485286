/*
 * Composite form for editing one address: street, city, province, postal code, country and note.
 * setAddress stores the IAddress being edited. showCurrentAddress copies it into the widgets, or
 * clears and disables them all when it is null. Listeners registered in createMyControl write each
 * user edit back into the stored address. A Canadian postal code can propose matching cities, and
 * accepting one fills city, province and country together. Listeners read the address at event
 * time, so setAddress must come before showCurrentAddress.
 */
package ca.ralvivio.ofys.ui.person.address2;

import ca.ralvivio.ofys.city.City;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XCity;
import ca.ralvivio.ofys.data.middle.dataobjects.XCompletionProposalType;
import ca.ralvivio.ofys.data.middle.dataobjects.XCountry;
import ca.ralvivio.ofys.data.middle.dataobjects.XProvince;
import ca.ralvivio.ofys.ui.controls.ControlDecorator;
import ca.ralvivio.ofys.ui.controls.EditorModifyListener;
import ca.ralvivio.ofys.ui.controls.IBaseEditor;
import ca.ralvivio.ofys.ui.controls.MyMaskedText;
import ca.ralvivio.ofys.ui.controls.MyMasks;
import ca.ralvivio.ofys.ui.controls.PostalCodeText;
import ca.ralvivio.ofys.ui.controls.form.MyLabel;
import ca.ralvivio.ofys.ui.controls.form.combo.proposal.CityProposal;
import ca.ralvivio.ofys.ui.controls.form.combo.proposal.CityProposalProvider;
import ca.ralvivio.ofys.ui.controls.form.combo.proposal.CityText;
import ca.ralvivio.ofys.ui.controls.form.combo.proposal.CountryText;
import ca.ralvivio.ofys.ui.controls.form.combo.proposal.IAddress;
import ca.ralvivio.ofys.ui.controls.form.combo.proposal.ProvinceText;
import ca.ralvivio.ofys.ui.controls.template.completion.TemplateAssistText;
import ca.ralvivio.ofys.ui.library.LibPlugin;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.util1.StringUtils;

import java.util.List;

import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.fieldassist.IContentProposalListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class AddressControl2 extends Composite 
{
  public static final int STANDARD_TEXT_LIMIT = 100;

  protected ProvinceText cmbProvince;
  protected CityText cmbCity;
  protected CountryText cmbCountry;
  
  protected MyMaskedText txtStreet;  
  protected PostalCodeText txtPostalCode;  
  protected TemplateAssistText txtNote;
  
  protected MyLabel lblStreet;
  protected MyLabel lblCity;
  protected MyLabel lblCountry;
  protected MyLabel lblPostalCode;
  protected MyLabel lblProvince;
  protected MyLabel lblNote;

  
  /**
   * The address under edit, or null when none is selected. The write-back listeners assume it is
   * set whenever a field can be typed in; this holds because showCurrentAddress disables every
   * field when it is null.
   */
  private IAddress address;

  /**
   * Handed to every EditorModifyListener created in createMyControl.
   */
  private IBaseEditor parentEditor;
  
  
  public AddressControl2(Composite parent, FormToolkit toolkit, IBaseEditor parentEditor) {
    super(parent, SWT.NONE);
    this.parentEditor = parentEditor;
    createMyControl(this, toolkit);
  }

  public void showCurrentAddress() {
    IAddress address = this.getAddress();
    if (address == null) {
      // No address: blank every field, then disable them all so the user cannot type into a form
      // with nothing behind it.
      txtStreet.clear();
      cmbCountry.selectNone();
      cmbCity.clear();
      cmbProvince.selectNone();
      setPostalCode(null);
      txtNote.setText(null);

      txtPostalCode.getMaskedText().setEnabled(false);
      txtStreet.setEnabled(false);
      cmbCountry.setEnabled(false);
      cmbCity.setEnabled(false);
      cmbProvince.setEnabled(false);
      txtNote.setEnabled(false);
    }
    else { // address detail ....
      txtStreet.setEnabled(true);
      cmbCountry.setEnabled(true);
      cmbCity.setEnabled(true);
      cmbProvince.setEnabled(true);
      txtPostalCode.getMaskedText().setEnabled(true);
      txtNote.setEnabled(true);
      
      setPostalCode(address);

      txtStreet.setRawText(address.getStreet());
      // The address's own country is used when it has a named country or a street is already
      // filled; a fully empty address, such as a new one, gets CANADA. Example: country null and
      // street blank selects CANADA, while country null with a street passes null to select.
      if ((address.getCountry() != null && !StringUtils.isBlank(address.getCountry().getName())) ||  
        !StringUtils.isBlank(address.getStreet())) { // If there is still some information 
        cmbCountry.select(address.getCountry());
      }
      else {   // suppose default canada choice if nothing.
        cmbCountry.select(new XCountry("CANADA"));
      }
      
      String city = address.getCity() == null ? null:address.getCity().getName();
      cmbCity.setText(city);
      // A province found in the province list is selected. Otherwise its name, or null when there
      // is no province, is put in as plain text.
      if (cmbProvince.contains(address.getProvince())) {
        cmbProvince.select(address.getProvince());
      }
      else {
        String province = address.getProvince() == null ? null:address.getProvince().getName();
        cmbProvince.setText(province);
      }
      txtNote.setText(address.getNote());
    }
  }

  /**
   * Gives the postal field the country name before its text, and turns a null code into an empty
   * string. A null address resets both.
   */
  private void setPostalCode(IAddress address) {
    if (address == null) {
      txtPostalCode.setCountry(null);
      txtPostalCode.setText("");
    }
    else {
      String postalCode = address.getPostalCode();  
      XCountry country = address.getCountry();
      txtPostalCode.setCountry(country == null ? null:country.getName());
      txtPostalCode.setText(postalCode == null ? "":postalCode);
    }
  }
  
  public void setFirstFocus() {
    this.txtStreet.setFocus();
  }
  
  public void createMyControl(Composite parent,FormToolkit toolkit)
  {
    createControls(parent,toolkit);
    // Each write-back listener is bound to the parent editor through EditorModifyListener and does
    // its work in edited.
    txtStreet.addModifyListener(new EditorModifyListener(getParentEditor())
    {
      @Override
      public void edited(Event e) 
      {
        getAddress().setStreet(txtStreet.getText());
      }
    });
    txtStreet.addVerifyListener(new VerifyListener() {
      @Override
      public void verifyText(VerifyEvent e) {
        // Street text is upper-cased as it is typed or pasted, before it reaches the widget, so
        // typed streets are stored in upper case.
        e.text = e.text.toUpperCase();
      }
      
    });

    txtPostalCode.getMaskedText().addModifyListener(new EditorModifyListener(getParentEditor())
    {
      @Override
      public void edited(Event e) 
      {
        getAddress().setPostalCode(txtPostalCode.getText());
      }
    });
    
    // Looks up cities for a postal code in the plugin's city index, passing a limit argument of
    // 100.
    final CityProposalProvider cityByPostalCodeProposalProvider = new CityProposalProvider() {
      protected java.util.List<City> findCities(String contents) throws Exception {
        return LibPlugin.getDefault().getCityIndex().findCitiesByPostalCode(contents, 100);
      }; 
    };

    // Assister la selection de la city au moyen du code postal
    txtPostalCode.getControl().addFocusListener(new FocusAdapter() {
      @Override
      public void focusLost(FocusEvent e) {
        // A lookup runs only when the country text is exactly CANADA, the code has at least six
        // characters, and the city is blank. Example: a six-character code, empty city and CANADA
        // triggers it; Canada in other case, a filled city, or a five-character code does nothing.
        final String actualValue = txtPostalCode.getText();
        if (cmbCountry.getText().equals("CANADA") && !StringUtils.isBlank(actualValue) && actualValue.length() >= 6) {
          String cityText = cmbCity.getText();
          if (StringUtils.isBlank(cityText)) {
            final IContentProposal[] proposals = cityByPostalCodeProposalProvider.getProposals(actualValue, 0);
            if (proposals != null && proposals.length > 0) {
            	// The proposals are handed to the city field later on the UI thread, after the
            	// focus-change event has finished.
            	e.display.asyncExec(new Runnable() {
                public void run() {
                  cmbCity.setTempProposals(proposals);
                }
              });
            }
          }
        }
      }
    });
    
    cmbCity.getCityContentProposal().getContentProposalAdapter().addContentProposalListener(new IContentProposalListener() {
      @Override
      public void proposalAccepted(IContentProposal proposal) {
        // The cast assumes the city field only offers CityProposal items. Acceptance stores city
        // and province in upper case and country as CANADA, then redraws the whole form from those
        // values.
        CityProposal c = (CityProposal)proposal;
        if (getAddress() != null) {
          getAddress().setCity(new XCity(c.getContent().toUpperCase()));
          getAddress().setCountry(new XCountry("CANADA"));
          getAddress().setProvince(new XProvince(c.getCity().province.toUpperCase()));
          showCurrentAddress();
        }
      } 
    });

    
    // On change une info quand le texte de la ville change
    // sans la liste modifie la valeur de la ville
    cmbCity.addModifyListener(new EditorModifyListener(getParentEditor(),SWT.Modify) {
      @Override
      public void edited(Event e) {
        // in case we choose from shortlist, this will reajust this values
        if (StringUtils.isBlank(cmbCity.getText())) {
          // A blank city clears the address's city instead of storing an empty-named one. Any
          // other text becomes a new XCity, so typed and listed cities are stored the same way.
          getAddress().setCity(null);
        }
        else {
          getAddress().setCity(new XCity(cmbCity.getText()));
        }
      }
    });
    
    EditorModifyListener countryListener = new EditorModifyListener(getParentEditor()) {
      @Override
      public void edited(Event e) {
        // The postal field follows the country text on every change, as setPostalCode does when an
        // address is shown.
        txtPostalCode.setCountry(cmbCountry.getText());
        XCountry country = cmbCountry.getSelection2();
        // Si il n'y a rien de set vient du shortlist.
        if (country == null) {
          country = new XCountry();
          country.setName(cmbCountry.getText());
        }
        // The address always receives a country object here, never null, though it may hold only a
        // typed name.
        getAddress().setCountry(country);
      }
    };
    cmbCountry.addListener(SWT.Modify, countryListener);
    
    EditorModifyListener provinceListener = new EditorModifyListener(getParentEditor()) {
      @Override
      public void edited(Event e) {
        XProvince province = cmbProvince.getSelection2();
        // Si il n'y a rien de set vient du shortlist.
        if (province == null) {
          province = new XProvince();
          province.setName(cmbProvince.getText());
        }
        getAddress().setProvince(province);
      }
    };
    // Unlike country, province listens to both list selection and typed edits, so either path
    // updates the address.
    cmbProvince.addListener(SWT.Selection,provinceListener);
    cmbProvince.addListener(SWT.Modify,provinceListener);
 
    txtNote.getStyledText().addModifyListener(new EditorModifyListener(getParentEditor())
    {
      @Override
      public void edited(Event e) {
        // Notes are cut to 32671 characters; for example, 32680 typed characters keep the first
        // 32671. If setting the cut text fires this listener again, the second pass finds it
        // within the limit and just stores it.
        if (txtNote.getText().length() > 32671) {
          txtNote.setText(txtNote.getText().substring(0, 32671));
        }
        getAddress().setNote(txtNote.getText());
      }
    });
  
    // Layout comes last because doLayout attaches labels and fields to the controls created above.
    doLayout(parent, toolkit);
    
    toolkit.adapt(parent);
  }

  
  private void createControls(Composite parent, FormToolkit toolkit) {
    // The tab list below fixes keyboard order as street, city, province, postal code, country,
    // note, whatever the creation or layout order.
    txtStreet = new MyMaskedText(this,SWT.NONE,toolkit);
    txtStreet.setValidStyle(MyMaskedText.VALID_WITH_COLOR);
    txtStreet.setMask(MyMasks.standardText);

    cmbCity = new CityText(this,SWT.NONE,toolkit);
    txtPostalCode = new PostalCodeText(this, SWT.NONE,toolkit);
    cmbProvince = new ProvinceText(this,SWT.NONE,toolkit);
    cmbCountry = new CountryText(this,SWT.NONE,toolkit);
    // Country starts on Canada; showCurrentAddress later selects the address's own value.
    cmbCountry.selectCanada();

    txtNote = new TemplateAssistText(this,SWT.WRAP,toolkit);
    txtNote.setType(XCompletionProposalType.ADDRESS_NOTE);
    ControlDecorator.decorateWithEditProposal(txtNote,131200);
    parent.setTabList(new Control[] {txtStreet.getControl(), cmbCity.getControl(),cmbProvince.getControl(),txtPostalCode.getControl(),cmbCountry.getControl(),txtNote.getControl()});
  }
  
 
  /**
   * Each label sits above its field. Street spans the full width on the first row. City, province,
   * postal code, country and note run left to right on the second row, each label attached to the
   * right of the previous field. Fixed widths grow by ten pixels per font size increment; for
   * example, an increment of 2 makes the city field 220 wide.
   */
  protected void doLayout(Composite parent, FormToolkit toolkit) {
    lblStreet = new MyLabel(parent,Messages.getString("RUE"),SWT.NONE,toolkit);
    lblCity = new MyLabel(parent,Messages.getString("VILLE"),SWT.NONE,toolkit);
    lblCountry = new MyLabel(parent,Messages.getString("PAYS"),SWT.NONE,toolkit);
    lblPostalCode = new MyLabel(parent,Messages.getString("CODE_POSTAL"),SWT.NONE,toolkit);
    lblProvince = new MyLabel(parent,Messages.getString("PROVINCE_ETAT"),SWT.NONE,toolkit);
    lblNote = new MyLabel(parent,Messages.getString("NOTE"),SWT.NONE,toolkit);
    FormLayout layout = new FormLayout();
    layout.marginHeight = 5;
    layout.marginWidth = 5;
    layout.spacing = 5;
    parent.setLayout(layout);
    FormData data = new FormData();
    data.top = new FormAttachment(0);
    data.left = new FormAttachment(0);
    lblStreet.setLayoutData(data);
    
    data = new FormData();
    data.top = new FormAttachment(lblStreet.getControl());
    data.left = new FormAttachment(0);
    data.right = new FormAttachment(100);
    txtStreet.setLayoutData(data);

    // Ville
    data = new FormData();
    data.top = new FormAttachment(txtStreet.getControl());
    data.left = new FormAttachment(0);
    lblCity.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblCity.getControl());
    data.left = new FormAttachment(0);
    data.width = 200 + ResourceGetter.getFontSizeIncrement() * 10;
    cmbCity.getControl().setLayoutData(data);

    
    // Province
    data = new FormData();
    data.top = new FormAttachment(txtStreet.getControl());
    data.left = new FormAttachment(cmbCity.getControl());
    lblProvince.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblProvince.getControl() );
    // Each field's left edge is aligned with its label's left edge, keeping the columns straight.
    data.left = new FormAttachment(lblProvince.getControl(), 0, SWT.LEFT);
    data.width = 100 + ResourceGetter.getFontSizeIncrement() * 10;
    cmbProvince.getControl().setLayoutData(data);

    // Postal
    data = new FormData();
    data.top = new FormAttachment(txtStreet.getControl());
    data.left = new FormAttachment(cmbProvince.getControl());
    lblPostalCode.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblPostalCode.getControl());
    data.left = new FormAttachment(lblPostalCode.getControl(), 0, SWT.LEFT);
    // The postal field has no width of its own and takes its label's span.
    data.right = new FormAttachment(lblPostalCode.getControl(), 0, SWT.RIGHT);
    txtPostalCode.getMaskedText().setLayoutData(data);
    
    // Country
    data = new FormData();
    data.top = new FormAttachment(txtStreet.getControl());
    data.left = new FormAttachment(txtPostalCode.getControl());
    lblCountry.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblCountry.getControl());
    data.left = new FormAttachment(lblCountry.getControl(), 0, SWT.LEFT);
    data.width = 100 + ResourceGetter.getFontSizeIncrement() * 10;
    cmbCountry.getControl().setLayoutData(data);

    // Note
    data = new FormData();
    data.top = new FormAttachment(txtStreet.getControl());
    data.left = new FormAttachment(cmbCountry.getControl());
    lblNote.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblNote.getControl());
    data.left = new FormAttachment(lblNote.getControl(), 0, SWT.LEFT);
    // The note box ends level with the bottom of the province field and stretches to the right
    // edge, filling the rest of the row.
    data.bottom = new FormAttachment(cmbProvince.getControl(), 0 , SWT.BOTTOM);
    data.right = new FormAttachment(100);
    txtNote.getControl().setLayoutData(data);
    
  }

  protected IBaseEditor getParentEditor() {
    return parentEditor;
  }
  
  public IAddress getAddress() 
  {
    return address;
  }

  /**
   * Only stores the reference; call showCurrentAddress to display it.
   */
  public void setAddress(IAddress address) {
    this.address = address;
  }
  
}
