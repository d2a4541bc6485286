/*
 * Builds a search panel for patient scan images, sends its criteria to the server asynchronously,
 * and fills the inherited result table with the reply. createMyControl creates each criterion
 * control, registers it under a string key with addSearchControl and arranges it in a two-column
 * FormLayout inside a section. search copies the control values into an XScanImageContainer and
 * passes it with a JobCallback to findBasePatientImage. The callback hands the returned container,
 * or null on failure, to searchResponse, which builds the SearchItems and the status message on
 * the display thread. processSelection opens an editor for a chosen result, and setPatient and
 * setProfessionnal let callers preset criteria.
 */
package ca.ralvivio.ofys.ui.scan.search;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.CannotConnectToServerException;
import ca.ralvivio.ofys.data.dataaccess.PatientImageAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.callback.JobCallback;
import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.data.middle.dataobjects.IDDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseUser;
import ca.ralvivio.ofys.data.middle.dataobjects.XCompletionProposalType;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.label.XLabelResType;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XBasePatientImage;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XPatientImage;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XPatientImageProfessionnalStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XPatientImageResultType;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XScanImageContainer;
import ca.ralvivio.ofys.ui.controls.BaseEditor;
import ca.ralvivio.ofys.ui.controls.EditorInput;
import ca.ralvivio.ofys.ui.controls.FontAwareSection;
import ca.ralvivio.ofys.ui.controls.MyMaskedText;
import ca.ralvivio.ofys.ui.controls.XLabelDefTable;
import ca.ralvivio.ofys.ui.controls.calendarcombo.MyCalendarText;
import ca.ralvivio.ofys.ui.controls.form.IReferenceControl;
import ca.ralvivio.ofys.ui.controls.form.MyLabel;
import ca.ralvivio.ofys.ui.controls.form.combo.MyCombo;
import ca.ralvivio.ofys.ui.controls.plugins.searchview.BaseSearchComposite;
import ca.ralvivio.ofys.ui.controls.plugins.searchview.DataObjectListAdapter;
import ca.ralvivio.ofys.ui.controls.plugins.searchview.EnumWithValueAdapter;
import ca.ralvivio.ofys.ui.controls.plugins.searchview.ErrorWhileSearchingException;
import ca.ralvivio.ofys.ui.controls.plugins.searchview.SearchColumnChoiceElement;
import ca.ralvivio.ofys.ui.controls.plugins.searchview.SearchItem;
import ca.ralvivio.ofys.ui.intro.DefaultStatusHandler;
import ca.ralvivio.ofys.ui.person.PersonUiPlugin;
import ca.ralvivio.ofys.ui.person.patient.PatientSearchText;
import ca.ralvivio.ofys.ui.person.patient.PatientUtil;
import ca.ralvivio.ofys.ui.person.professionnal.ProfessionalBySiteCombo;
import ca.ralvivio.ofys.ui.person.professionnal.ProfessionalBySiteComboASearchAdapter;
import ca.ralvivio.ofys.ui.person.user.UserComboForSelection;
import ca.ralvivio.util1.RangeNotation;
import ca.ralvivio.util1.date.LocalDateRange;

import java.util.EnumSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class ScanSearchComposite extends BaseSearchComposite {
  /**
   * Used by search and searchResponse to log unexpected exceptions at SEVERE level instead of
   * rethrowing them.
   */
  private static final Logger logger = Logger.getLogger(ScanSearchComposite.class.getName());
  
  private MyLabel lblName;
  private MyMaskedText txtName;
  private MyLabel lblResultType;
  /**
   * Its items include a null entry, so leaving it empty sends no result-type filter.
   */
  private MyCombo<XPatientImageResultType> cmbResultType;
  private MyLabel lblSeenStatus;
  /**
   * Has no null entry and starts on SEEN, so a status filter is sent whenever a value is selected.
   */
  private MyCombo<XPatientImageProfessionnalStatus> cmbSeenStatus;
  
  private MyLabel lblDocumentDate;
  private MyLabel lblDocumentDateSeparator;
  private MyCalendarText txtDocumentDateFrom;
  private MyCalendarText txtDocumentDateTo;
  private MyLabel lblCreationDate;
  private MyLabel lblCreationDateSeparator;
  private MyCalendarText txtCreationDateFrom;
  private MyCalendarText txtCreationDateTo;
  
  private MyLabel lblPatient;
  /**
   * Besides being a criterion, whether it holds a patient decides which text labels each result
   * row.
   */
  private PatientSearchText txtPatient;
  private MyLabel lblProfessionnal;
  private ProfessionalBySiteCombo cmbProfessionnal;
  private MyLabel lblUser;
  private UserComboForSelection cmbUser;
  /**
   * Checked entries become the label-definition criterion; it is filled only with PATIENT_IMAGE
   * label definitions.
   */
  private XLabelDefTable listLabel;

  public ScanSearchComposite(Composite parent, FormToolkit toolkit, int style) {
    super(parent, toolkit, style);
  }

  @Override
  protected SearchColumnChoiceElement[] getSearchColumnChoiceElements() {
    return null;  
  }

  @Override
  public void setFocus() {
    this.setVisible(true);
    // The composite is made visible first so the name field can actually take focus.
    this.txtName.setFocus();
  }

  @Override
  public void createMyPartControl(Composite theParent, FormToolkit toolkit, int style) {
    // Assigned before the super call so both values are already set while the base class builds
    // the part.
    isWithTemplateTool = true;
    templateType = XCompletionProposalType.SCAN_SEARCH;
    super.createMyPartControl(theParent, toolkit, style);
  }

  @Override
  protected void createMyControl(Composite parent, FormToolkit toolkit) {
    
    // USE DEFAULTS
    this.setViewSelectInactive();
    // The new button is turned off here, and createNew throws if it is ever reached.
    this.setIsWithButtonNew(false);
    
    FontAwareSection section = new FontAwareSection(parent, 2114, toolkit);
    toolkit.createCompositeSeparator(section);
    section.setText(Messages.getString("CRITERES", new String[0]));
    Composite sectionComposite = toolkit.createComposite(section);
    section.setClient(sectionComposite);
    
    FormLayout layout = new FormLayout();
    layout.marginBottom = 5;
    layout.marginHeight = 5;
    layout.spacing = 5;
    // The outer parent holds only the section, which is pinned to the top and spans the full
    // width.
    parent.setLayout(layout);
    
    FormData data = new FormData();
    data.left = new FormAttachment(0);
    data.right = new FormAttachment(100);
    data.top = new FormAttachment(0);
    section.setLayoutData(data);
    
    // From here on parent is the section's client composite, so every control below is created
    // inside the section.
    parent = sectionComposite;
    layout = new FormLayout();
    layout.marginWidth = 2;
    layout.marginHeight = 2;
    layout.spacing = 5;
    parent.setLayout(layout);
    
    /* ******************* */
    /* CREATION DES CONTROLES */
    /* ******************* */
    lblName = new MyLabel(parent, Messages.getString("NOM", new String[0]), SWT.LEFT, toolkit);
    lblProfessionnal = new MyLabel(parent, Messages.getString("PROFESSIONNEL", new String[0]), SWT.LEFT, toolkit);
    lblPatient = new MyLabel(parent, Messages.getString("PATIENT", new String[0]), SWT.LEFT, toolkit);
    lblResultType = new MyLabel(parent, Messages.getString("NORMALITE", new String[0]), SWT.LEFT, toolkit);
    lblSeenStatus = new MyLabel(parent, Messages.getString("VU", new String[0]), SWT.LEFT, toolkit);
    
    txtName = new MyMaskedText(parent, SWT.SINGLE, toolkit);
    // Each criterion control is registered under its own key string; the keys are kept unique
    // across the form.
    this.addSearchControl("txtName", txtName);
    
    lblDocumentDate = new MyLabel(parent, Messages.getString("DATE_ATTRIBUEE_AU_DOCUMENT", new String[0]), SWT.LEFT, toolkit);
    lblDocumentDateSeparator = new MyLabel(parent, " - ", SWT.CENTER, toolkit);
    txtDocumentDateFrom = new MyCalendarText(parent, SWT.NONE, toolkit, true);
    this.addSearchControl("txtDocumentDateFrom", txtDocumentDateFrom);
    txtDocumentDateTo = new MyCalendarText(parent, SWT.NONE, toolkit, true);
    this.addSearchControl("txtDocumentDateTo", txtDocumentDateTo);
    
    lblCreationDate = new MyLabel(parent, Messages.getString("DATE_DE_CREATION_DU_DOCUMENT", new String[0]), SWT.LEFT, toolkit);
    lblCreationDateSeparator = new MyLabel(parent, " - ", SWT.CENTER, toolkit);
    txtCreationDateFrom = new MyCalendarText(parent, SWT.NONE, toolkit, true);
    this.addSearchControl("txtCreationDateFrom", txtCreationDateFrom);
    txtCreationDateTo = new MyCalendarText(parent, SWT.NONE, toolkit, true);
    this.addSearchControl("txtCreationDateTo", txtCreationDateTo);
    
    cmbResultType = new MyCombo<XPatientImageResultType>(parent, SWT.READ_ONLY, toolkit);
    cmbResultType.setItemsWithNull(XPatientImageResultType.values());
    // Enum combos are registered with an EnumWithValueAdapter for their enum class so the base can
    // map the selection.
    this.addSearchControl("cmbResultType", cmbResultType, new EnumWithValueAdapter(XPatientImageResultType.class));
    cmbSeenStatus = new MyCombo<XPatientImageProfessionnalStatus>(parent, SWT.READ_ONLY, toolkit);
    cmbSeenStatus.setItems(XPatientImageProfessionnalStatus.values());
    this.addSearchControl("cmbSeenStatus", cmbSeenStatus, new EnumWithValueAdapter(XPatientImageProfessionnalStatus.class));
    cmbSeenStatus.setDefaultSelection(XPatientImageProfessionnalStatus.SEEN);
    
    cmbProfessionnal = new ProfessionalBySiteCombo(parent, 65544, toolkit);
    // The combo is filled before it is registered, so the adapter wraps a populated control.
    cmbProfessionnal.fill();
    this.addSearchControl("cmbProfessionnal", cmbProfessionnal, new ProfessionalBySiteComboASearchAdapter(cmbProfessionnal));
    
    lblUser = new MyLabel(parent, Messages.getString("UTILISATEUR", new String[0]), SWT.LEFT, toolkit);
    cmbUser = new UserComboForSelection(parent, SWT.READ_ONLY);
    cmbUser.fill(true);
    // The underlying SWT control is registered, and its adapter is built from the plugin's user
    // list.
    this.addSearchControl("cmbUser", cmbUser.getControl(), new DataObjectListAdapter(PersonUiPlugin.getDefault().getUsers()));
    
    txtPatient = new PatientSearchText(parent, 4096, toolkit);
    this.addSearchControl("txtPatient", txtPatient);
    
    MyLabel lblLabels = new MyLabel(parent, Messages.getString("MOTS_CLES", new String[0]), SWT.LEFT, toolkit);
    listLabel = new XLabelDefTable(parent);
    // fill must run before getItems is passed to the adapter, otherwise the adapter would receive
    // the items from before filling.
    listLabel.fill(XLabelResType.PATIENT_IMAGE);
    this.addSearchControl("listLabel", listLabel, new DataObjectListAdapter(listLabel.getItems()));
    
    
    /* ************* */
    /* AJUSTEMENT */
    /* ************* */
    data = new FormData();
    // Rows stack downward, each attached to the bottom of the control above; half-width fields end
    // at 48% or start at 52%, leaving a 4% strip for the " - " separators.
    data.top = new FormAttachment(0);
    data.left = new FormAttachment(0);
    data.right = new FormAttachment(100);
    lblDocumentDate.setLayoutData(data);
    
    data = new FormData();
    data.top = new FormAttachment(lblDocumentDate.getControl());
    data.left = new FormAttachment(0);
    data.right = new FormAttachment(48);
    txtDocumentDateFrom.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblDocumentDate.getControl());
    data.left = new FormAttachment(48);
    data.right = new FormAttachment(52);
    lblDocumentDateSeparator.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblDocumentDate.getControl());
    data.left = new FormAttachment(52);
    data.right = new FormAttachment(100);
    txtDocumentDateTo.setLayoutData(data);
    
    data = new FormData();
    data.top = new FormAttachment(txtDocumentDateFrom);
    data.left = new FormAttachment(0);
    data.right = new FormAttachment(100);
    lblCreationDate.setLayoutData(data);
    
    data = new FormData();
    data.top = new FormAttachment(lblCreationDate.getControl());
    data.left = new FormAttachment(0);
    data.right = new FormAttachment(48);
    txtCreationDateFrom.setLayoutData(data);
    
    data = new FormData();
    data.top = new FormAttachment(lblCreationDate.getControl());
    data.left = new FormAttachment(48);
    data.right = new FormAttachment(52);
    lblCreationDateSeparator.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblCreationDate.getControl());
    data.left = new FormAttachment(52);
    data.right = new FormAttachment(100);
    txtCreationDateTo.setLayoutData(data);
    
    data = new FormData();
    // Below the creation dates the form splits into two columns: result type on the left, seen
    // status on the right at the same height.
    data.top = new FormAttachment(txtCreationDateFrom.getControl());
    data.left = new FormAttachment(0);
    data.right = new FormAttachment(48);
    lblResultType.setLayoutData(data);
    
    data = new FormData();
    data.top = new FormAttachment(lblResultType.getControl());
    data.left = new FormAttachment(0);
    data.right = new FormAttachment(48);
    cmbResultType.setLayoutData(data);
    
    data = new FormData();
    data.top = new FormAttachment(txtCreationDateFrom.getControl());
    data.left = new FormAttachment(52);
    data.right = new FormAttachment(100);
    lblSeenStatus.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblSeenStatus.getControl());
    data.left = new FormAttachment(52);
    data.right = new FormAttachment(100);
    cmbSeenStatus.setLayoutData(data);


    
    // The left column continues downward with name, user and professional, each label above its
    // field.
    data = new FormData();
    data.top = new FormAttachment(cmbResultType.getControl());
    data.left = new FormAttachment(0);
    lblName.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblName.getControl());
    data.left = new FormAttachment(0);
    data.right = new FormAttachment(48);
    txtName.setLayoutData(data);

    
    
    data = new FormData();
    data.top = new FormAttachment(txtName.getControl());
    data.left = new FormAttachment(0);
    data.right = new FormAttachment(48);
    lblUser.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblUser.getControl());
    data.left = new FormAttachment(0);
    data.right = new FormAttachment(48);
    cmbUser.getControl().setLayoutData(data);
    

    
    
    data = new FormData();
    data.top = new FormAttachment(cmbUser.getControl());
    data.left = new FormAttachment(0);
    data.right = new FormAttachment(48);
    lblProfessionnal.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblProfessionnal.getControl());
    data.left = new FormAttachment(0);
    data.right = new FormAttachment(48);
    cmbProfessionnal.setLayoutData(data);
    
    // The patient row spans the full width under the professional combo, closing the left column.
    data = new FormData();
    data.top = new FormAttachment(cmbProfessionnal.getControl());
    data.left = new FormAttachment(0);
    data.right = new FormAttachment(100);
    lblPatient.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblProfessionnal.getControl());
    data.left = new FormAttachment(0);
    data.right = new FormAttachment(48);
    cmbProfessionnal.setLayoutData(data);
    
    data = new FormData();
    data.top = new FormAttachment(cmbProfessionnal.getControl());
    data.left = new FormAttachment(0);
    data.right = new FormAttachment(100);
    lblPatient.setLayoutData(data);
    
    data = new FormData();
    data.top = new FormAttachment(lblPatient.getControl());
    data.left = new FormAttachment(0);
    data.right = new FormAttachment(100);
    txtPatient.setLayoutData(data);

    
    // The right column continues under the seen-status combo with the keyword label and list.
    data = new FormData();
    data.top = new FormAttachment(cmbSeenStatus.getControl());
    data.left = new FormAttachment(52);
    data.right = new FormAttachment(100);
    lblLabels.setLayoutData(data);
    
    data = new FormData();
    data.top = new FormAttachment(lblLabels.getControl());
    data.left = new FormAttachment(52);
    data.right = new FormAttachment(100);
    // The list's bottom is tied to the patient label, so it stretches to fill the right column
    // down to the patient row.
    data.bottom = new FormAttachment(lblPatient.getControl());
    listLabel.setLayoutData(data);
    

    

  }
  
  @Override
  protected void search() throws ErrorWhileSearchingException {
    // The container's size comes from the client preference that also sets the "too many results"
    // threshold in searchResponse.
    final XScanImageContainer container = new XScanImageContainer(
        Application.get().getGlobalInstances().getSession().getClientPreferences().getReturnListLength());
    // A null selection leaves the filter unset; otherwise a one-element EnumSet carries the single
    // chosen value.
    if (cmbResultType.getSelection() != null) {
      container.setResults(EnumSet.of(cmbResultType.getSelection()));
    }
    
    if (cmbSeenStatus.getSelection() != null) {
      container.setStatus(EnumSet.of(cmbSeenStatus.getSelection()));
    }
    
    // CLOSED makes both dates inclusive, for example a 1 to 5 range includes documents dated on
    // the 5th.
    container.setDocumentDateRange(new LocalDateRange(txtDocumentDateFrom.getDate(), txtDocumentDateTo.getDate(), RangeNotation.CLOSED));
    container.setCreationDateRange(new LocalDateRange(txtCreationDateFrom.getDate(), txtCreationDateTo.getDate(), RangeNotation.CLOSED));
    container.setProfessionnal(cmbProfessionnal.getSelection());
    container.setPatient((IPatient) txtPatient.getDataObject());
    XBaseUser user = cmbUser.getSelection();
    // Only the user's id is sent, or null when no user is chosen.
    container.setIdUser(user == null ? null : user.getId());
    container.setName(txtName.getText());
    container.setLabelDefs(listLabel.getCheckedSelection());
    
    // Declared outside the try so both catch blocks can kill it if the request fails after it was
    // created.
    JobCallback callback = null;
    try {
      callback = new JobCallback(Messages.getString("RECHERCHE", new String[0]), DefaultStatusHandler.getInstance()) {
        
        public void responseReceived(ReturnObject response) {
          // The reply object is cast to the same container type that was sent.
          searchResponse(((XScanImageContainer) response.getObj()));
        }

        @Override
        public void exception(Exception e) {
          // After the inherited error handling, a null response clears the table and, unless the
          // preferred length is negative, shows the no-data message.
          super.exception(e);
          searchResponse(null);
        }
      };
      PatientImageAccessorClient.getInstance().findBasePatientImage(this.hashCode(), Application.get().getGlobalInstances().getSession(), callback, container);
    } catch (CannotConnectToServerException e) {
      
      // A connection failure shows the standard message, stops the callback and is rethrown
      // wrapped; any other exception is only logged.
      MessageUtil.cannotConnectToServerExceptionMsg();
      if (callback != null && !callback.killed()) {
        callback.kill();
      }
      throw new ErrorWhileSearchingException(e);
    } catch (Exception e) {
      logger.log(Level.SEVERE, "Erreur", e);
      if (callback != null && !callback.killed()) {
        callback.kill();
      }
    }
    
  }
  
  private void searchResponse(final XScanImageContainer container) {
    // syncExec runs the block on the display thread and waits for it, because SWT widgets may only
    // be touched there.
    Display.getDefault().syncExec(new Runnable() {
      public void run() {
        try {
          // The panel may be closed before the reply arrives; touching its widgets after that is
          // skipped.
          if (parent.isDisposed()) {
            return;
          }
          
          XBasePatientImage[] list = container == null ? null : container.getBaseImages();
          // A null container or null image array yields zero items, so the table is emptied rather
          // than left stale.
          SearchItem[] items = new SearchItem[list == null ? 0 : list.length];
          int i;
          for (i=0;i<items.length;i++) {
            XBasePatientImage image = list[i];
            // With a patient criterion set, rows use the text without the patient; otherwise the
            // full text, both translated.
            if (txtPatient.getDataObject() != null) {
              items[i] = new SearchItem(image, MessageUtil.getTranslation(image.getStrWithoutPatient()));
            } else {
              items[i] = new SearchItem(image, MessageUtil.getTranslation(image.getStr()));
            }
          }
          // i equals the item count after the loop; with a preferred length of 50, 51 items give
          // the too-many message, 50 give no message and 0 give the no-data message.
          if (Application.get().getGlobalInstances().getSession().getClientPreferences().getReturnListLength() < i) {
            setMessage(MSG_TROP_DONNEES);
          } else if (i == 0) {
            setMessage(MSG_AUCUNES_DONNEES);
            // Focus returns to the name field so the user can refine the criteria right away.
            txtName.setFocus();
          } else {
            setMessage(null);
          }
          // The table is loaded before the reference-control callback runs, which works from the
          // table items.
          loadSearchListInTable(items);
          callbackContainerReferenceControlFromTableItems();
        } catch (RuntimeException e) {
          // Runtime errors are logged here so they do not escape from the display-thread block.
          logger.log(Level.SEVERE, "Erreur", e);
        }
      }
    });
  }

  @Override
  protected void processSelection(SearchItem item) {
    // When the reference control is an IReferenceControl this method does nothing; otherwise the
    // chosen item opens an editor.
    if (getReferenceControl() instanceof IReferenceControl) {
    } else {
      if (item != null) {
        // The editor input is built from the result's id, the XPatientImage class and the first
        // text column as its label.
        IDDataObject dataObject = new IDDataObject(((IDataObject)item.getData()).getId(), XPatientImage.class, item.getText()[0]);
        IEditorPart part = BaseEditor.openEditorSafe(new EditorInput(dataObject));
        // openEditorSafe can return null, and only an opened editor is recorded against its search
        // item.
        if (part != null) {
          this.getEditorsFromSearchItem().put(item, part);
        }
      }
    }
  }

  @Override
  protected void showContextMenu(Control parent) {
    
  }

  @Override
  protected String getPreferencesKeys() {
    return null;
  }
  
  @Override
  public void reset() {
    // After the base reset, this clears the name, the document-date range, the patient and the
    // result type; the other criteria keep their values.
    super.reset();
    this.txtName.clear();
    this.txtDocumentDateFrom.setDate(null);
    this.txtDocumentDateTo.setDate(null);
    this.txtPatient.setDataObject(null);
    this.cmbResultType.selectNone();
  }

  @Override
  protected void createNew() {
    throw new UnsupportedOperationException();
  }

  public void setPatient(IPatient patient) {
    // The incoming patient is converted with PatientUtil.getBasePatient before it becomes the
    // patient criterion.
    this.txtPatient.setDataObject(PatientUtil.getBasePatient(patient));
  }

  public void setProfessionnal(XBaseProfessionnal professionnal) {
    // A null professional clears the combo selection instead of selecting a null entry.
    if (professionnal == null) {
      this.cmbProfessionnal.selectNone();
    } else {
      this.cmbProfessionnal.select(professionnal);
    }
  }

}
