/*
 * Builds the criteria panel for a search over professional lab results, sends the search, and
 * shows what comes back. createMyControl lays out four date ranges (service, request, seen,
 * signed), a test-name field, a status combo and a professional combo, and registers each with the
 * base class through addSearchControl. search() copies those controls into an
 * XLaboResultsProfessionnalQuery and hands it to LaboResultsAccessorClient with a JobCallback. The
 * callback passes the result list, or null on failure, to searchResponse, which fills the base
 * table on the UI thread. processSelection opens a chosen row in LaboResultsEditor, and reset
 * clears every criterion.
 */
package ca.ralvivio.ofys.ui.laboresults.patient.search;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.CannotConnectToServerException;
import ca.ralvivio.ofys.data.dataaccess.LaboResultsAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.callback.JobCallback;
import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.XCompletionProposalType;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.XBaseLaboResultsProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.XLaboResultsProfessionnalQuery;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.XLaboResultsProfessionnalStatus;
import ca.ralvivio.ofys.ui.controls.BaseEditor;
import ca.ralvivio.ofys.ui.controls.EditorInput;
import ca.ralvivio.ofys.ui.controls.FontAwareSection;
import ca.ralvivio.ofys.ui.controls.MyMaskedText;
import ca.ralvivio.ofys.ui.controls.calendarcombo.MyCalendarText;
import ca.ralvivio.ofys.ui.controls.form.MyLabel;
import ca.ralvivio.ofys.ui.controls.form.combo.MyCombo;
import ca.ralvivio.ofys.ui.controls.plugins.searchview.BaseSearchComposite;
import ca.ralvivio.ofys.ui.controls.plugins.searchview.EnumWithValueAdapter;
import ca.ralvivio.ofys.ui.controls.plugins.searchview.ErrorWhileSearchingException;
import ca.ralvivio.ofys.ui.controls.plugins.searchview.SearchColumnChoiceElement;
import ca.ralvivio.ofys.ui.controls.plugins.searchview.SearchItem;
import ca.ralvivio.ofys.ui.intro.DefaultStatusHandler;
import ca.ralvivio.ofys.ui.laboresults.editor.LaboResultsEditor;
import ca.ralvivio.ofys.ui.person.professionnal.ProfessionalBySiteCombo;
import ca.ralvivio.ofys.ui.person.professionnal.ProfessionalBySiteComboASearchAdapter;
import ca.ralvivio.util1.RangeNotation;
import ca.ralvivio.util1.date.LocalDateRange;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class LaboResultsSearchComposite extends BaseSearchComposite {
  
  /**
   * Shared by search() and searchResponse to log failures at SEVERE, since neither path rethrows
   * those errors to its caller.
   */
  private static final Logger logger = Logger.getLogger(LaboResultsSearchComposite.class.getName());

  /**
   * Each criterion has a label and an input. Each date criterion also has a separator label
   * between its from and to fields. All of them are created in createMyControl, so they are null
   * until the base class has called it.
   */
  private MyLabel lblName;
  private MyMaskedText txtName;
  private MyLabel lblSeenStatus;
  private MyCombo<XLaboResultsProfessionnalStatus> cmbSeenStatus;
  private MyLabel lblServiceDate;
  private MyLabel lblServiceDateSeparator;
  private MyCalendarText txtServiceDateFrom;
  private MyCalendarText txtServiceDateTo;
  private MyLabel lblRequestDate;
  private MyLabel lblRequestDateSeparator;
  private MyCalendarText txtRequestDateFrom;
  private MyCalendarText txtRequestDateTo;
  private MyLabel lblSeenDate;
  private MyLabel lblSeenDateSeparator;
  private MyCalendarText txtSeenDateFrom;
  private MyCalendarText txtSeenDateTo;
  private MyLabel lblSignedDate;
  private MyLabel lblSignedDateSeparator;
  private MyCalendarText txtSignedDateFrom;
  private MyCalendarText txtSignedDateTo;
  private MyLabel lblProfessionnal;
  /**
   * Filled once in createMyControl. Its selection, if any, supplies the professional id in
   * search().
   */
  private ProfessionalBySiteCombo cmbProfessionnal;

  public LaboResultsSearchComposite(Composite parent, FormToolkit toolkit, int style) {
    super(parent, toolkit, style);
  }
  
  /**
   * Shows the composite and puts the caret in the test-name field, the first text criterion a user
   * would type into.
   */
  public void setFocus() {
    this.setVisible(true);
    this.txtName.setFocus();
  }
  
  @Override
  public void createMyPartControl(Composite theParent, FormToolkit toolkit, int style) {
    // Assigned before the super call so they already hold these values while the inherited
    // construction runs.
    this.isWithTemplateTool = true;
    this.templateType = XCompletionProposalType.SCAN_SEARCH;
    super.createMyPartControl(theParent, toolkit, style);
  }
  
  /**
   * Builds the criteria section, then the controls inside it, then their FormData. The FormData
   * step comes last because each FormAttachment refers to controls that must already exist.
   */
  protected void createMyControl(Composite parent, FormToolkit toolkit) {
    setViewSelectInactive();
    // No "new" button is offered, which matches createNew() below throwing
    // UnsupportedOperationException.
    setIsWithButtonNew(false);

    FontAwareSection section = new FontAwareSection(parent, 2114, toolkit);
    toolkit.createCompositeSeparator(section);

    section.setText(Messages.getString("CRITERES"));
    Composite infoSection = toolkit.createComposite(section);
    section.setClient(infoSection);

    FormLayout layout;

    layout = new FormLayout();
    layout.marginBottom = 5;
    layout.marginHeight = 5;
    layout.spacing = 5;
    // The outer parent gets a FormLayout so the section can be pinned to the top and stretched
    // across the full width by the FormData just below.
    parent.setLayout(layout);

    FormData data;
    data = new FormData();
    data.left = new FormAttachment(0);
    data.right = new FormAttachment(100);
    data.top = new FormAttachment(0);
    section.setLayoutData(data);

    // The criteria controls are created inside the section client
    parent = infoSection;

    // The section client gets its own FormLayout. Every criterion below is placed with FormData
    // against this composite, not the outer parent.
    layout = new FormLayout();
    layout.marginWidth = 2;
    layout.marginHeight = 2;
    layout.spacing = 5;
    parent.setLayout(layout);

    this.lblServiceDate = new MyLabel(parent, 
        Messages.getString("DATE") + " " + Messages.getString("DE_SERVICE") + " " + Messages.getString("DEBUT") +" / "+ Messages.getString("FIN"), 
        SWT.LEFT, toolkit);
    this.lblServiceDateSeparator = new MyLabel(parent, " - ", SWT.CENTER, toolkit);
    this.txtServiceDateFrom = new MyCalendarText(parent, SWT.NONE, toolkit, true);
    // Keeps the range ordered when the start changes: if the end is now before the start, the end
    // is moved up to the start. Example: end on day 8, and start typed as day 12, makes the end
    // day 12. If setDate fires the other field's listener, both dates are then equal, so its
    // before test is false and the correction stops there.
    this.txtServiceDateFrom.getTextControl().addModifyListener(new ModifyListener() {
      @Override
      public void modifyText(ModifyEvent e) {
        if (LaboResultsSearchComposite.this.txtServiceDateTo.getDate() != null && LaboResultsSearchComposite.this.txtServiceDateFrom.getDate() != null) {
          if (LaboResultsSearchComposite.this.txtServiceDateTo.getDate().before(LaboResultsSearchComposite.this.txtServiceDateFrom.getDate())) {
            LaboResultsSearchComposite.this.txtServiceDateTo.setDate(LaboResultsSearchComposite.this.txtServiceDateFrom.getDate());
          }
        }
      }
    });
    addSearchControl("txtServiceDateFrom", this.txtServiceDateFrom);
    this.txtServiceDateTo = new MyCalendarText(parent, SWT.NONE, toolkit, true);
    // Mirror of the start listener: when the end is set earlier than the start, the start is
    // pulled down to the end. Together the two listeners keep from <= to whenever both are filled.
    // Neither listener does anything while either field is empty.
    this.txtServiceDateTo.getTextControl().addModifyListener(new ModifyListener() {
      @Override
      public void modifyText(ModifyEvent e) {
        if (LaboResultsSearchComposite.this.txtServiceDateTo.getDate() != null && LaboResultsSearchComposite.this.txtServiceDateFrom.getDate() != null) {
          if (LaboResultsSearchComposite.this.txtServiceDateTo.getDate().before(LaboResultsSearchComposite.this.txtServiceDateFrom.getDate())) {
            LaboResultsSearchComposite.this.txtServiceDateFrom.setDate(LaboResultsSearchComposite.this.txtServiceDateTo.getDate());
          }
        }
      }
    });
    addSearchControl("txtServiceDateTo", this.txtServiceDateTo);
    this.lblRequestDate = new MyLabel(parent, 
        Messages.getString("DATE") + " " + Messages.getString("DE_LA_DEMANDE") + " " + Messages.getString("DEBUT") + " / " + Messages.getString("FIN"),
         SWT.LEFT, toolkit);
    this.lblRequestDateSeparator = new MyLabel(parent, " - ", SWT.CENTER, toolkit);
    this.txtRequestDateFrom = new MyCalendarText(parent, SWT.NONE, toolkit, true);
    // Same ordering rule as the service-date pair, applied to the request dates: a later start
    // pushes the end up to it.
    this.txtRequestDateFrom.getTextControl().addModifyListener(new ModifyListener() {
      @Override
      public void modifyText(ModifyEvent e) {
        if (LaboResultsSearchComposite.this.txtRequestDateTo.getDate() != null && LaboResultsSearchComposite.this.txtRequestDateFrom.getDate() != null) {
          if (LaboResultsSearchComposite.this.txtRequestDateTo.getDate().before(LaboResultsSearchComposite.this.txtRequestDateFrom.getDate())) {
            LaboResultsSearchComposite.this.txtRequestDateTo.setDate(LaboResultsSearchComposite.this.txtRequestDateFrom.getDate());
          }
        }
      }
    });
    addSearchControl("txtRequestDateFrom", this.txtRequestDateFrom);
    this.txtRequestDateTo = new MyCalendarText(parent, SWT.NONE, toolkit, true);
    // A request end earlier than the start pulls the start down to the end.
    this.txtRequestDateTo.getTextControl().addModifyListener(new ModifyListener() {
      @Override
      public void modifyText(ModifyEvent e) {
        if (LaboResultsSearchComposite.this.txtRequestDateTo.getDate() != null && LaboResultsSearchComposite.this.txtRequestDateFrom.getDate() != null) {
          if (LaboResultsSearchComposite.this.txtRequestDateTo.getDate().before(LaboResultsSearchComposite.this.txtRequestDateFrom.getDate())) {
            LaboResultsSearchComposite.this.txtRequestDateFrom.setDate(LaboResultsSearchComposite.this.txtRequestDateTo.getDate());
          }
        }
      }
    });
    addSearchControl("txtRequestDateTo", this.txtRequestDateTo);
    this.lblSeenDate = new MyLabel(parent, 
        Messages.getString("DATE") + " " + Messages.getString("VU") + " " + Messages.getString("DEBUT") + " / " + Messages.getString("FIN"),
         SWT.LEFT, toolkit);
    this.lblSeenDateSeparator = new MyLabel(parent, " - ", SWT.CENTER, toolkit);
    this.txtSeenDateFrom = new MyCalendarText(parent, SWT.NONE, toolkit, true);
    // Seen-date start: a later start pushes the end up to it.
    this.txtSeenDateFrom.getTextControl().addModifyListener(new ModifyListener() {
      @Override
      public void modifyText(ModifyEvent e) {
        if (LaboResultsSearchComposite.this.txtSeenDateTo.getDate() != null && LaboResultsSearchComposite.this.txtSeenDateFrom.getDate() != null) {
          if (LaboResultsSearchComposite.this.txtSeenDateTo.getDate().before(LaboResultsSearchComposite.this.txtSeenDateFrom.getDate())) {
            LaboResultsSearchComposite.this.txtSeenDateTo.setDate(LaboResultsSearchComposite.this.txtSeenDateFrom.getDate());
          }
        }
      }
    });
    addSearchControl("txtSeenDateFrom", this.txtSeenDateFrom);
    this.txtSeenDateTo = new MyCalendarText(parent, SWT.NONE, toolkit, true);
    // Seen-date end: an earlier end pulls the start down to it.
    this.txtSeenDateTo.getTextControl().addModifyListener(new ModifyListener() {
      @Override
      public void modifyText(ModifyEvent e) {
        if (LaboResultsSearchComposite.this.txtSeenDateTo.getDate() != null && LaboResultsSearchComposite.this.txtSeenDateFrom.getDate() != null) {
          if (LaboResultsSearchComposite.this.txtSeenDateTo.getDate().before(LaboResultsSearchComposite.this.txtSeenDateFrom.getDate())) {
            LaboResultsSearchComposite.this.txtSeenDateFrom.setDate(LaboResultsSearchComposite.this.txtSeenDateTo.getDate());
          }
        }
      }
    });
    addSearchControl("txtSeenDateTo", this.txtSeenDateTo);
    this.lblSignedDate = new MyLabel(parent, 
        Messages.getString("DATE") + " " + Messages.getString("SIGNE") + " " + Messages.getString("DEBUT") + " / " + Messages.getString("FIN"),
         SWT.LEFT, toolkit);
    this.lblSignedDateSeparator = new MyLabel(parent, " - ", SWT.CENTER, toolkit);
    this.txtSignedDateFrom = new MyCalendarText(parent, SWT.NONE, toolkit, true);
    // Signed-date start: a later start pushes the end up to it.
    this.txtSignedDateFrom.getTextControl().addModifyListener(new ModifyListener() {
      @Override
      public void modifyText(ModifyEvent e) {
        if (LaboResultsSearchComposite.this.txtSignedDateTo.getDate() != null && LaboResultsSearchComposite.this.txtSignedDateFrom.getDate() != null) {
          if (LaboResultsSearchComposite.this.txtSignedDateTo.getDate().before(LaboResultsSearchComposite.this.txtSignedDateFrom.getDate())) {
            LaboResultsSearchComposite.this.txtSignedDateTo.setDate(LaboResultsSearchComposite.this.txtSignedDateFrom.getDate());
          }
        }
      }
    });
    addSearchControl("txtSignedDateFrom", this.txtSignedDateFrom);
    this.txtSignedDateTo = new MyCalendarText(parent, SWT.NONE, toolkit, true);
    // Signed-date end: an earlier end pulls the start down to it.
    this.txtSignedDateTo.getTextControl().addModifyListener(new ModifyListener() {
      @Override
      public void modifyText(ModifyEvent e) {
        if (LaboResultsSearchComposite.this.txtSignedDateTo.getDate() != null && LaboResultsSearchComposite.this.txtSignedDateFrom.getDate() != null) {
          if (LaboResultsSearchComposite.this.txtSignedDateTo.getDate().before(LaboResultsSearchComposite.this.txtSignedDateFrom.getDate())) {
            LaboResultsSearchComposite.this.txtSignedDateFrom.setDate(LaboResultsSearchComposite.this.txtSignedDateTo.getDate());
          }
        }
      }
    });
    addSearchControl("txtSignedDateTo", this.txtSignedDateTo);
    this.lblName = new MyLabel(parent, Messages.getString("NOM_DU_TEST"), SWT.LEFT, toolkit);
    this.txtName = new MyMaskedText(parent, SWT.SINGLE, toolkit);
    addSearchControl("txtName", this.txtName);
    this.lblSeenStatus = new MyLabel(parent, Messages.getString("ETAT"), SWT.LEFT, toolkit);
    this.cmbSeenStatus = new MyCombo<>(parent, SWT.READ_ONLY, toolkit);
    // The combo can be left with no selection, and search() reads that as no status filter.
    this.cmbSeenStatus.setItemsWithNull(XLaboResultsProfessionnalStatus.values());
    // The enum adapter lets the base class store and restore the combo value under the
    // "cmbSeenStatus" key.
    addSearchControl("cmbSeenStatus", this.cmbSeenStatus, new EnumWithValueAdapter(XLaboResultsProfessionnalStatus.class));
    this.lblProfessionnal = new MyLabel(parent, Messages.getString("PROFESSIONNEL"), SWT.LEFT, toolkit);
    this.cmbProfessionnal = new ProfessionalBySiteCombo(parent, 65544, toolkit);
    // Loaded here, before registration, so the combo has entries when the search adapter is
    // attached.
    this.cmbProfessionnal.fill();
    addSearchControl("cmbProfessionnal", this.cmbProfessionnal, new ProfessionalBySiteComboASearchAdapter(this.cmbProfessionnal));

    // Each date row is a label on its own line. Under it sit the from field at the left edge, then
    // the separator, then the to field, each attached to the right of the previous one. The next
    // row's label attaches below that row's fields.
    data = new FormData();
    data.top = new FormAttachment(0);
    data.left = new FormAttachment(0);
    this.lblServiceDate.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(this.lblServiceDate.getControl());
    data.left = new FormAttachment(0);
    this.txtServiceDateFrom.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(this.lblServiceDate.getControl());
    data.left = new FormAttachment(this.txtServiceDateFrom);
    this.lblServiceDateSeparator.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(this.lblServiceDate.getControl());
    data.left = new FormAttachment(this.lblServiceDateSeparator.getControl());
    this.txtServiceDateTo.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(this.txtServiceDateTo);
    data.left = new FormAttachment(0);
    this.lblRequestDate.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(this.lblRequestDate.getControl());
    data.left = new FormAttachment(0);
    this.txtRequestDateFrom.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(this.lblRequestDate.getControl());
    data.left = new FormAttachment(this.txtRequestDateFrom);
    this.lblRequestDateSeparator.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(this.lblRequestDate.getControl());
    data.left = new FormAttachment(this.lblRequestDateSeparator.getControl());
    this.txtRequestDateTo.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(this.txtRequestDateFrom);
    data.left = new FormAttachment(0);
    this.lblSeenDate.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(this.lblSeenDate.getControl());
    data.left = new FormAttachment(0);
    this.txtSeenDateFrom.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(this.lblSeenDate.getControl());
    data.left = new FormAttachment(this.txtSeenDateFrom);
    this.lblSeenDateSeparator.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(this.lblSeenDate.getControl());
    data.left = new FormAttachment(this.lblSeenDateSeparator.getControl());
    this.txtSeenDateTo.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(this.txtSeenDateTo);
    data.left = new FormAttachment(0);
    this.lblSignedDate.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(this.lblSignedDate.getControl());
    data.left = new FormAttachment(0);
    this.txtSignedDateFrom.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(this.lblSignedDate.getControl());
    data.left = new FormAttachment(this.txtSignedDateFrom);
    this.lblSignedDateSeparator.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(this.lblSignedDate.getControl());
    data.left = new FormAttachment(this.lblSignedDateSeparator.getControl());
    this.txtSignedDateTo.setLayoutData(data);

    // The name and status blocks share one row under the signed-date fields. Name takes 0-48% of
    // the width and status takes 52-100%, which leaves a small gap between them.
    data = new FormData();
    data.top = new FormAttachment(this.txtSignedDateFrom.getControl());
    data.left = new FormAttachment(0);
    this.lblName.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(this.lblName.getControl());
    data.left = new FormAttachment(0);
    data.right = new FormAttachment(48);
    this.txtName.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(this.txtSignedDateFrom.getControl());
    data.left = new FormAttachment(52);
    data.right = new FormAttachment(100);
    this.lblSeenStatus.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(this.lblSeenStatus.getControl());
    data.left = new FormAttachment(52);
    data.right = new FormAttachment(100);
    this.cmbSeenStatus.setLayoutData(data);

    // The professional label and combo span the full width below the name field.
    data = new FormData();
    data.top = new FormAttachment(this.txtName.getControl());
    data.left = new FormAttachment(0);
    data.right = new FormAttachment(100);
    this.lblProfessionnal.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(this.lblProfessionnal.getControl());
    data.left = new FormAttachment(0);
    data.right = new FormAttachment(100);
    this.cmbProfessionnal.setLayoutData(data);
  }

  /**
   * Returns null, so this view supplies no preference keys to the base class.
   */
  protected String getPreferencesKeys() {
    return null;
  }
  
  /**
   * Collects the criteria into a query and starts the asynchronous lookup. The results come back
   * later through the callback, not as a return value.
   */
  protected void search() throws ErrorWhileSearchingException {
    final XLaboResultsProfessionnalQuery container = new XLaboResultsProfessionnalQuery();
    
    // A null combo selection leaves the query field unset, so no status or professional filter is
    // sent.
    if (this.cmbSeenStatus.getSelection() != null) {
      container.setStatus(this.cmbSeenStatus.getSelection());
    }
    if (this.cmbProfessionnal.getSelection() != null) {
      container.setIdProfessionnal(this.cmbProfessionnal.getSelection().getId());
    }
    // Each range is built as CLOSED from the two date fields, even when one or both ends are null.
    // How a null end is treated is up to LocalDateRange and the server.
    container.setDateRangeService(new LocalDateRange(this.txtServiceDateFrom.getDate(), this.txtServiceDateTo.getDate(), RangeNotation.CLOSED));
    container.setDateRangeRequest(new LocalDateRange(this.txtRequestDateFrom.getDate(), this.txtRequestDateTo.getDate(), RangeNotation.CLOSED));
    container.setDateRangeSeen(new LocalDateRange(this.txtSeenDateFrom.getDate(), this.txtSeenDateTo.getDate(), RangeNotation.CLOSED));
    container.setDateRangeSigned(new LocalDateRange(this.txtSignedDateFrom.getDate(), this.txtSignedDateTo.getDate(), RangeNotation.CLOSED));
    // The name text is always set, even when it is empty.
    container.setName(this.txtName.getText());
    
    JobCallback callback = null;
    try {
      // Created inside the try so the catch blocks can kill it if the request call fails after
      // construction. The variable stays null if the constructor itself throws.
      callback = new JobCallback(Messages.getString("RECHERCHE"), DefaultStatusHandler.getInstance()) {
        @SuppressWarnings("unchecked")
        @Override
        public void responseReceived(ReturnObject response) {
          // The response object is assumed to be a List of XBaseLaboResultsProfessionnal. The cast
          // is unchecked, hence the suppression above.
          searchResponse((List<XBaseLaboResultsProfessionnal>) response.getObj());
        }
        @Override
        public void exception(Exception e) {
          super.exception(e);
          // Passing null makes searchResponse load an empty table, so a failed job still clears
          // the earlier results instead of leaving them on screen.
          searchResponse(null);
        }
      };
      LaboResultsAccessorClient.getInstance().findLaboResultsProfessionnal(Application.get().getGlobalInstances().getSession(),
          callback, container);
    } catch (final CannotConnectToServerException e) {
      MessageUtil.cannotConnectToServerExceptionMsg();
      if (callback != null && callback.killed() == false) {
        callback.kill();
      }
      throw new ErrorWhileSearchingException(e);
    } catch (final Exception e) {
      logger.log(Level.SEVERE, "Erreur", e);
      if (callback != null && callback.killed() == false) {
        callback.kill();
      }
    }
  }
  
  /**
   * Runs on the UI thread through syncExec, which blocks the calling thread until the table is
   * filled. The widgets may only be touched from that thread.
   */
  private void searchResponse(final List<XBaseLaboResultsProfessionnal> list) {
    Display.getDefault().syncExec(new Runnable() {
      @Override
      public void run() {
        try {
          // The request can finish after the view has been closed. Touching a disposed parent
          // would throw, so in that case the results are dropped.
          if (!LaboResultsSearchComposite.this.parent.isDisposed()) {
            // A null list, as sent by the exception path, gives an empty array. Each item pairs
            // the result object with its getStr() text.
            final SearchItem[] items = new SearchItem[list == null ? 0 : list.size()];
            int i = 0;
            for (i = 0; i < items.length; i++) {
              final XBaseLaboResultsProfessionnal labo = list.get(i);
              items[i] = new SearchItem(labo, labo.getStr());
            }

            // After the loop, i equals the item count. The too-much-data message appears when the
            // count is above four times the client's return-list length. Example: with a length of
            // 50, 201 items shows that message and 200 does not. The table is loaded in every
            // case, whichever message is shown.
            if (Application.get().getGlobalInstances().getSession().getClientPreferences().getReturnListLength() * 4 < i) {
              LaboResultsSearchComposite.this.setMessage(MSG_TROP_DONNEES);
            } else if (i == 0) {
              LaboResultsSearchComposite.this.setMessage(MSG_AUCUNES_DONNEES);
              LaboResultsSearchComposite.this.txtName.setFocus();
            } else {
              LaboResultsSearchComposite.this.setMessage(null);
            }
            LaboResultsSearchComposite.this.loadSearchListInTable(items);
            LaboResultsSearchComposite.this.callbackContainerReferenceControlFromTableItems();
          }
        } catch (RuntimeException e) {
          logger.log(Level.SEVERE, "Erreur", e);
        }
      }
    });
  }

  /**
   * A null item does nothing. Otherwise a clone of the selected result goes into the editor.
   */
  protected void processSelection(SearchItem item) {
    if (item != null) {
      final XBaseLaboResultsProfessionnal x = (XBaseLaboResultsProfessionnal) item.getData();
      final EditorInput input = new EditorInput(x.clone());
      final IEditorPart editor = BaseEditor.openEditorSafe(input, LaboResultsEditor.class.getName());
      if (editor != null) {
        // Once the editor opens, SEEN is added unless the result already has TO_RESOLVE or SEEN.
        // The status goes on the object held by the search item, not on the clone given to the
        // editor.
        if (!x.getStatus().contains(XLaboResultsProfessionnalStatus.TO_RESOLVE) &&
            !x.getStatus().contains(XLaboResultsProfessionnalStatus.SEEN)) {
          x.addXLaboResultsProfessionnalStatus(XLaboResultsProfessionnalStatus.SEEN);
        }
      }
    }
  }
  
  /**
   * This view has no context menu for its result rows.
   */
  protected void showContextMenu(Control parent) {
    // Nothing
  }

  /**
   * Returns null, so no column choices are offered for this view.
   */
  protected SearchColumnChoiceElement[] getSearchColumnChoiceElements() {
    return null;
  }

  @Override
  public void reset() {
    // The base class resets its own state first. Then each criterion here is emptied: all eight
    // date fields, the name text, and both combos.
    super.reset();
    this.txtServiceDateFrom.setDate(null);
    this.txtServiceDateTo.setDate(null);
    this.txtRequestDateFrom.setDate(null);
    this.txtRequestDateTo.setDate(null);
    this.txtSeenDateFrom.setDate(null);
    this.txtSeenDateTo.setDate(null);
    this.txtSignedDateFrom.setDate(null);
    this.txtSignedDateTo.setDate(null);
    this.txtName.clear();
    this.cmbSeenStatus.selectNone();
    this.cmbProfessionnal.selectNone();
  }

  /**
   * Reaching this throws, since the New button is turned off in createMyControl.
   */
  protected void createNew() {
    throw new UnsupportedOperationException();
  }

  /**
   * Lets other code preselect the professional criterion. Passing null clears the selection, so
   * the next search has no professional filter.
   */
  public void setProfessionnal(XBaseProfessionnal professionnal) {
    if (professionnal == null) {
      this.cmbProfessionnal.selectNone();
    } else {
      this.cmbProfessionnal.select(professionnal);
    }
  }

}
