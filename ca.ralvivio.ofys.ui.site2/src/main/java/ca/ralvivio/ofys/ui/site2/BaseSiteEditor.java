/*
 * Builds the editing form for one site record and keeps every field wired to the XSite taken from
 * the editor input. The form is stacked top to bottom: a site section, a RRSS identifier field, an
 * address section, two phone fields, a DSQ lookup button, then a fax block that is visible only in
 * debug mode. Each text field writes its value back into the site on every edit, so the site
 * object rather than the widgets holds the current data. The lookup button fetches candidate
 * locations in a progress dialog, lets the user settle on one, copies it into the site and then
 * redraws the whole form. Subclasses such as SiteEditor fill and enable the protected controls
 * from the site.
 */
package ca.ralvivio.ofys.ui.site2;

import ca.ralvivio.dsq.domain.ILocation;
import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XCity;
import ca.ralvivio.ofys.data.middle.dataobjects.XCountry;
import ca.ralvivio.ofys.data.middle.dataobjects.XProvince;
import ca.ralvivio.ofys.data.middle.dataobjects.site.XSite;
import ca.ralvivio.ofys.ui.controls.BaseSubEditor;
import ca.ralvivio.ofys.ui.controls.EditorInput;
import ca.ralvivio.ofys.ui.controls.EditorModifyListener;
import ca.ralvivio.ofys.ui.controls.FontAwareSection;
import ca.ralvivio.ofys.ui.controls.MyMask;
import ca.ralvivio.ofys.ui.controls.MyMaskedText;
import ca.ralvivio.ofys.ui.controls.MyMasks;
import ca.ralvivio.ofys.ui.controls.MyProgressMonitorDialog;
import ca.ralvivio.ofys.ui.controls.form.MyButton;
import ca.ralvivio.ofys.ui.controls.form.MyLabel;
import ca.ralvivio.ofys.ui.dsq.ChooseLocationDialog;
import ca.ralvivio.ofys.ui.dsq.DSQPlugin;
import ca.ralvivio.ofys.ui.dsq.DsqFormatter;
import ca.ralvivio.ofys.ui.dsq.FindLocationAction;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.ofys.ui.person.address2.AddressControl2;
import ca.ralvivio.ofys.ui.site2.address.SiteAddressAdapter;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.forms.events.ExpansionEvent;
import org.eclipse.ui.forms.events.IExpansionListener;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public abstract class BaseSiteEditor extends BaseSubEditor {
    private static final Logger logger = Logger.getLogger(BaseSiteEditor.class.getName());
    /**
     * Only the three titled sections are kept as fields; the labels and the untitled bottom
     * section stay local to createMyControl.
     */
    private FontAwareSection sectionFacility;
    private FontAwareSection sectionAddress;
    private FontAwareSection sectionSRFax;
    /**
     * Protected so a subclass can load values into these controls and enable or disable them when
     * the site is shown.
     */
    protected SiteControl facility;
    protected AddressControl2 address;
    protected MyButton btnResolveSite;
    protected SiteAddressAdapter siteAddressAdapter;
    protected MyMaskedText txtNoTel;
    protected MyMaskedText txtNoTel2;
    protected MyMaskedText txtSRFaxAccount;
    protected MyMaskedText txtSRFaxUser;
    protected MyMaskedText txtSRFaxPswd;
    protected MyMaskedText txtSRFaxNo;
    protected MyMaskedText txtRrssNiu;

    /**
     * The parent editor is kept by the superclass and returned by getParentEditor, which the child
     * controls and the modify listeners below receive.
     */
    public BaseSiteEditor(SiteMultiEditor parentEditor) {
        super(parentEditor);
    }

    @Override
    public void createMyControl(Composite parent) {
        // Every child created below is placed with FormData at the end of this method; the layout
        // adds a 10-pixel side margin and 5 pixels between attached controls.
        FormLayout layout = new FormLayout();
        layout.marginWidth = 10;
        layout.spacing = 5;
        parent.setLayout(layout);

        sectionFacility = new FontAwareSection(parent, ExpandableComposite.EXPANDED, toolkit);
        sectionFacility.setText(Messages.getString("SITE"));
        // getSite calls getSite2 each time instead of holding one XSite, so the control always
        // reads whatever data object the editor input holds at that moment.
        facility = new SiteControl(sectionFacility, toolkit, getParentEditor()) {
            @Override
            public XSite getSite() {
                return BaseSiteEditor.this.getSite2();
            }
        };
        sectionFacility.setClient(facility);
        toolkit.createCompositeSeparator(sectionFacility);
        // Any expand or collapse of the site section moves keyboard focus to the official-name
        // field through setFirstFocus.
        sectionFacility.addExpansionListener(new IExpansionListener() {
            @Override
            public void expansionStateChanging(ExpansionEvent e) {

            }

            @Override
            public void expansionStateChanged(ExpansionEvent e) {
                facility.setFirstFocus();
            }
        });
        MyLabel lblRrssNiu = new MyLabel(parent, Messages.getString("IDENTIFIANT_RRSS"), SWT.None,
                toolkit);
        txtRrssNiu = new MyMaskedText(parent, SWT.None, toolkit);
        txtRrssNiu.setMask(MyMasks.standardText);
        txtRrssNiu.setToolTipText(Messages.getString("IDENTIFIANT_RRSS_TTT"));
        sectionAddress = new FontAwareSection(parent, ExpandableComposite.EXPANDED, toolkit);
        sectionAddress.setText(Messages.getString("ADRESSE"));
        // The note label and field exist only after super.createMyControl has built them, so they
        // are hidden after that call, not before.
        address = new AddressControl2(sectionAddress, toolkit, getParentEditor()) {
            @Override
            public void createMyControl(Composite parent, FormToolkit toolkit) {
                super.createMyControl(parent, toolkit);
                txtNote.setVisible(false);
                lblNote.setVisible(false);
            }
        };
        // Like the site control, the adapter resolves the site on each call, so the address
        // control reads and writes the current XSite.
        siteAddressAdapter = new SiteAddressAdapter() {
            @Override
            public XSite getSite() {
                return getSite2();
            }
        };
        address.setAddress(siteAddressAdapter);
        sectionAddress.setClient(address);
        toolkit.createCompositeSeparator(sectionAddress);
        MyLabel lblNoTel = new MyLabel(parent, Messages.getString("TELEPHONE"), SWT.None, toolkit);
        MyLabel lblNoTel2 = new MyLabel(parent, Messages.getString("TELECOPIE"), SWT.None, toolkit);
        txtNoTel = new MyMaskedText(parent, SWT.None, toolkit);
        txtNoTel.setValidStyle(10);
        // Both phone fields use the same phone-number mask; the fax number field further down uses
        // it too.
        txtNoTel.setMask(MyMasks.phoneNumber);
        txtNoTel2 = new MyMaskedText(parent, SWT.None, toolkit);
        txtNoTel2.setValidStyle(10);
        txtNoTel2.setMask(MyMasks.phoneNumber);
        btnResolveSite = new MyButton(parent, Messages.getString("RECHERCHER_LE_SITE_AU_DSQ"), SWT.PUSH, toolkit);
        // Visibility is decided once, when the form is built; changing the DSQ setting later does
        // not show or hide the button.
        btnResolveSite.setVisible(DSQPlugin.getDefault().isDsqEnabled());

        // Read once here; the flag decides whether the whole fax block and the untitled section
        // below it are shown.
        boolean isDebug = Application.get().getGlobalInstances().inDebugMode();
        sectionSRFax = new FontAwareSection(parent, ExpandableComposite.EXPANDED, toolkit);
        sectionSRFax.setText(Messages.getString("FAX_SRFAX"));
        toolkit.createCompositeSeparator(sectionSRFax);

        MyLabel lblSRFaxAccount = new MyLabel(parent, Messages.getString("FAX_ACCOUNT"), SWT.None, toolkit);
        MyLabel lblSRFaxUser = new MyLabel(parent, Messages.getString("FAX_USER"), SWT.None, toolkit);
        MyLabel lblSRFaxPswd = new MyLabel(parent, Messages.getString("FAX_PSWD"), SWT.None, toolkit);
        MyLabel lblSRFaxNo = new MyLabel(parent, Messages.getString("FAX_NUMBER"), SWT.None, toolkit);
        txtSRFaxAccount = new MyMaskedText(parent, SWT.None, toolkit);
        txtSRFaxUser = new MyMaskedText(parent, SWT.None, toolkit);
        // SWT.PASSWORD hides the typed characters on screen.
        txtSRFaxPswd = new MyMaskedText(parent, SWT.PASSWORD, toolkit);
        txtSRFaxPswd.setMask(new MyMask('!', 20));
        txtSRFaxNo = new MyMaskedText(parent, SWT.None, toolkit);
        txtSRFaxNo.setMask(MyMasks.phoneNumber);

        // This section has no title and no client; it only draws a separator under the fax fields
        // and shares their debug-only visibility.
        FontAwareSection bidSection = new FontAwareSection(parent, ExpandableComposite.EXPANDED, toolkit);
        toolkit.createCompositeSeparator(bidSection);

        sectionSRFax.setVisible(isDebug);
        lblSRFaxAccount.setVisible(isDebug);
        lblSRFaxUser.setVisible(isDebug);
        lblSRFaxPswd.setVisible(isDebug);
        lblSRFaxNo.setVisible(isDebug);
        txtSRFaxAccount.setVisible(isDebug);
        txtSRFaxUser.setVisible(isDebug);
        txtSRFaxPswd.setVisible(isDebug);
        txtSRFaxNo.setVisible(isDebug);
        bidSection.setVisible(isDebug);


        // Actions
        txtNoTel.addModifyListener(new EditorModifyListener(getParentEditor()) {
            @Override
            public void edited(Event e) {
                getSite2().setPhonenumber1(txtNoTel.getText());
            }
        });
        txtNoTel2.addModifyListener(new EditorModifyListener(getParentEditor()) {
            @Override
            public void edited(Event e) {
                getSite2().setPhonenumber2(txtNoTel2.getText());
            }
        });
        txtSRFaxAccount.addModifyListener(new EditorModifyListener(getParentEditor()) {
            @Override
            public void edited(Event e) {
                getSite2().setFaxAccount(txtSRFaxAccount.getText());
            }
        });
        txtSRFaxUser.addModifyListener(new EditorModifyListener(getParentEditor()) {
            @Override
            public void edited(Event e) {
                getSite2().setFaxUser(txtSRFaxUser.getText());
            }
        });
        txtSRFaxPswd.addModifyListener(new EditorModifyListener(getParentEditor()) {
            @Override
            public void edited(Event e) {
                getSite2().setFaxPasswd(txtSRFaxPswd.getText());
            }
        });
        txtSRFaxNo.addModifyListener(new EditorModifyListener(getParentEditor()) {
            @Override
            public void edited(Event e) {
                getSite2().setFaxNumber(txtSRFaxNo.getText());
            }
        });
        txtRrssNiu.addModifyListener(new EditorModifyListener(getParentEditor()) {
            @Override
            public void edited(Event e) {
                getSite2().setRrssNiu(txtRrssNiu.getText());
            }
        });
        btnResolveSite.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // With no site in the editor input, the click does nothing.
                XSite site = getSite2();
                if (site != null) {
                    // The runnable cannot assign an outer local, so it fills this final list and
                    // the code after the dialog reads it.
                    final List<ILocation> locations = new ArrayList<ILocation>();
                    MyProgressMonitorDialog progressDialog = new MyProgressMonitorDialog(getSite().getShell());
                    progressDialog.setInterruptOnCancel(true);
                    try {
                        // The two true arguments ask the progress dialog to run the lookup forked
                        // off the UI thread and to allow cancelling.
                        progressDialog.run(true, true, new IRunnableWithProgress() {

                            @Override
                            public void run(IProgressMonitor monitor)
                                    throws InvocationTargetException, InterruptedException {
                                // Errors from the lookup are caught and shown here, so they do not
                                // come back out of run; a null result leaves the list empty.
                                try {
                                    List<ILocation> list = new FindLocationAction().find(site, monitor);
                                    if (list != null) {
                                        locations.addAll(list);
                                    }
                                } catch (Exception e) {
                                    MessageUtil.show(getSite().getShell(), e);
                                }
                            }
                        });
                    } catch (InvocationTargetException e1) {
                        // Any other failure of the runnable is logged and the user sees a generic
                        // error; on interruption the code goes on with whatever locations were
                        // collected.
                        logger.log(Level.SEVERE, "Error", e1);
                        MessageUtil.unexpectedExceptionMsg(getSite().getShell());
                    } catch (InterruptedException e1) {
                    }
                    ILocation location = null;
                    // Exactly one result is used at once after an info message, two or more open a
                    // chooser, and none leaves location null so the site is not touched. Example:
                    // three results open ChooseLocationDialog, and only a confirmed non-null
                    // choice is kept.
                    if (locations.size() == 1) {
                        location = locations.get(0);
                        MessageUtil.infoMsg(getSite().getShell(),
                                "La recherche à retourné un seul résultat \n " + DsqFormatter.formatLocation(location));
                    } else if (locations.size() > 0) {
                        ChooseLocationDialog dialog = new ChooseLocationDialog(getSite().getShell(), locations);
                        dialog.open();
                        if (dialog.isOk() && dialog.getSelection() != null) {
                            location = dialog.getSelection();
                        }
                    }
                    if (location != null) {
                        // The same NIU value fills both the DSQ and RRSS identifiers, and the
                        // location name fills both the official and common names.
                        site.setDsqNiu(location.getNIU().value());
                        site.setRrssNiu(location.getNIU().value());
                        site.setCode(location.getCode());
                        site.setNameOfficial(location.getName());
                        site.setNameCommon(location.getName());
                        site.setPhonenumber1(location.getAddress().telecom);
                        // City, country and province are wrapped in new data objects built from
                        // the plain address values.
                        site.setCity(new XCity(location.getAddress().city));
                        site.setCountry(new XCountry(location.getAddress().country));
                        site.setProvince(new XProvince(location.getAddress().state));
                        site.setPostalCode(location.getAddress().postalCode);
                        site.setStreet(location.getAddress().street);
                        // The site is written directly, not through the widgets, so after marking
                        // it updated the dirty state is checked again and showAllDataObject
                        // reloads every control from the site.
                        site.setUpdated();
                        checkDirty();
                        showAllDataObject();
                    }
                }
            }
        });

        FormData data;
        // A single FormData variable is reused, but each control gets a new instance; sections are
        // attached at 0% and 100% so they span the full width.
        data = new FormData();
        data.top = new FormAttachment(0, 5);
        data.left = new FormAttachment(0, 0);
        data.right = new FormAttachment(100, 0);
        sectionFacility.setLayoutData(data);
        
        data = new FormData();
        // A FormAttachment on a control with no offset places this control's top at that control's
        // bottom edge.
        data.top = new FormAttachment(sectionFacility);
        data.left = new FormAttachment(0, 5);
        lblRrssNiu.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(sectionFacility);
        data.left = new FormAttachment(lblRrssNiu.getControl(), 5);
        data.width = UI.STANDARD_TEXT_WIDTH;
        txtRrssNiu.setLayoutData(data);
        
        data = new FormData();
        // The address section sits 10 pixels below the RRSS label, not below the text field.
        data.top = new FormAttachment(lblRrssNiu.getControl(), 10);
        data.left = new FormAttachment(0, 0);
        data.right = new FormAttachment(100, 0);
        sectionAddress.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(sectionAddress);
        data.left = new FormAttachment(0, 5);
        lblNoTel.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblNoTel.getControl(), 0);
        // SWT.LEFT lines up the field's left edge with the label's left edge, so label and field
        // form one column.
        data.left = new FormAttachment(lblNoTel.getControl(), 0, SWT.LEFT);
        data.width = UI.STANDARD_TEXT_WIDTH;
        txtNoTel.setLayoutData(data);

        data = new FormData();
        // The second phone label starts to the right of the first phone field, so the two phone
        // pairs sit side by side.
        data.top = new FormAttachment(sectionAddress);
        data.left = new FormAttachment(txtNoTel.getControl());
        lblNoTel2.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblNoTel2.getControl());
        data.left = new FormAttachment(lblNoTel2.getControl(), 0, SWT.LEFT);
        data.width = UI.STANDARD_TEXT_WIDTH;
        txtNoTel2.setLayoutData(data);
        
        data = new FormData();
        // The lookup button goes under the second phone field, at the left margin.
        data.top = new FormAttachment(txtNoTel2.getControl(), 0);
        data.left = new FormAttachment(0, 0);
        btnResolveSite.setLayoutData(data);
        
        data = new FormData();
        data.top = new FormAttachment(btnResolveSite.getControl(), 5);
        data.left = new FormAttachment(0, 0);
        data.right = new FormAttachment(100, 0);
        sectionSRFax.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(sectionSRFax);
        data.left = new FormAttachment(0);
        lblSRFaxAccount.setLayoutData(data);

        data = new FormData();
        // All four fax labels are attached directly under the fax section and form one row, so the
        // account field sits under that row; each later fax pair starts to the right of the
        // previous field.
        data.top = new FormAttachment(lblSRFaxUser.getControl());
        data.left = new FormAttachment(0);
        data.width = UI.STANDARD_TEXT_WIDTH;
        txtSRFaxAccount.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(sectionSRFax);
        data.left = new FormAttachment(txtSRFaxAccount.getControl(), 5);
        lblSRFaxUser.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblSRFaxUser.getControl());
        data.left = new FormAttachment(txtSRFaxAccount.getControl(), 5);
        // The fax user field is twice the standard width; the other fax fields use the standard
        // width.
        data.width = UI.STANDARD_TEXT_WIDTH * 2;
        txtSRFaxUser.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(sectionSRFax);
        data.left = new FormAttachment(txtSRFaxUser.getControl(), 5);
        lblSRFaxPswd.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblSRFaxPswd.getControl());
        data.left = new FormAttachment(txtSRFaxUser.getControl(), 5);
        data.width = UI.STANDARD_TEXT_WIDTH;
        txtSRFaxPswd.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(sectionSRFax);
        data.left = new FormAttachment(txtSRFaxPswd.getControl(), 5);
        lblSRFaxNo.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblSRFaxNo.getControl());
        data.left = new FormAttachment(txtSRFaxPswd.getControl(), 5);
        data.width = UI.STANDARD_TEXT_WIDTH;
        txtSRFaxNo.setLayoutData(data);

        data = new FormData();
        // The untitled section goes under the fax user field, 5 pixels down.
        data.top = new FormAttachment(txtSRFaxUser.getControl(), 5);
        data.left = new FormAttachment(0, 0);
        data.right = new FormAttachment(100, 0);
        bidSection.setLayoutData(data);

    }

    /**
     * Casts the editor input to EditorInput, so any other input type throws ClassCastException
     * here.
     */
    public boolean isInputReadonly() {
        return ((EditorInput) getEditorInput()).isReadonly();
    }

    /**
     * Reads the complete data object from the editor input on every call; it can be null, and the
     * show code in SiteControl and SiteEditor checks for that before filling fields.
     */
    public XSite getSite2() {
        return (XSite) ((EditorInput) getEditorInput()).getCompleteDataObject();
    }

}
