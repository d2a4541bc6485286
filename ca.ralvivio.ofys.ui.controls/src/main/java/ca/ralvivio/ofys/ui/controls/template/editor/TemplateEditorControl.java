/*
 * Shows the completion templates of one container as rows of the base switch table, with a form
 * below that edits the selected row. When a row is shown, showDataObject loads it into the name,
 * text and share controls and keeps it in current. The modify listeners then write edits back into
 * current. On save, validForSave first copies the text control into the template, and saving or
 * deleting then sends the template through TemplateAccessorClient. The constructor uses
 * txtCompletionResult, which only createEditionControl assigns, so that method must have run
 * during the super call.
 */
package ca.ralvivio.ofys.ui.controls.template.editor;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.client.modules.template.DField;
import ca.ralvivio.ofys.client.modules.template.DRaw;
import ca.ralvivio.ofys.client.modules.template.TemplateDefinitionParser;
import ca.ralvivio.ofys.client.modules.template.TypeDeDonnee;
import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XCompletionProposalType;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPreValidator2;
import ca.ralvivio.ofys.data.middle.dataobjects.medication.XPrescriptionDomains;
import ca.ralvivio.ofys.data.middle.dataobjects.template.XTemplate;
import ca.ralvivio.ofys.ui.controls.BaseSectionSwitchTable;
import ca.ralvivio.ofys.ui.controls.IBaseEditor2;
import ca.ralvivio.ofys.ui.controls.ListTable;
import ca.ralvivio.ofys.ui.controls.form.MyButton;
import ca.ralvivio.ofys.ui.controls.form.MyText;
import ca.ralvivio.ofys.ui.controls.template.TemplateAccessorClient;
import ca.ralvivio.ofys.ui.controls.template.TemplateAssistTextDialog;
import ca.ralvivio.ofys.ui.controls.webbrowser.AdvancedBrowser;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.util1.IPair;
import ca.ralvivio.util1.ProviderAR;
import ca.ralvivio.util1.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class TemplateEditorControl extends BaseSectionSwitchTable<XTemplateWrapper> implements IPreValidator2<XTemplateWrapper> {

  /**
   * Used only when a save fails.
   */
  private static final Logger logger = Logger.getLogger(TemplateEditorControl.class.getName());

  private MyText txtCompletionName;
  private TemplateTextControl txtCompletionResult;
  private MyButton chkPartager;
  private MyButton btnSee;
  /**
   * The wrapper now shown in the form; the name and share listeners write into it, so they depend
   * on showDataObject having set it.
   */
  private XTemplateWrapper current;
  private XCompletionProposalType type;
  /**
   * Stamped on every new template by initializeNewDataObject; it is 0 when no container was given.
   */
  private int typeValue;
  /**
   * Message from the last failed validForSave, returned by getError; a later successful validation
   * does not clear it.
   */
  private String error;
  
  public TemplateEditorControl(Composite parent, IBaseEditor2 editor, FormToolkit toolkit, XTemplateContainer templateContainer) {
    super(parent, editor, ListTable.TOP | ListTable.HIDE_UP_DOWN, toolkit);
    // A null container leaves type null and typeValue 0.
    type = templateContainer == null ? null : templateContainer.getType();
    typeValue = templateContainer == null ? 0 : templateContainer.getTypeValue();
    txtCompletionResult.setType(type);
    setTemplateContainer(templateContainer);
  }
  
  /**
   * Only the text control gets the new container; type and typeValue keep the values taken in the
   * constructor.
   */
  public void setTemplateContainer(XTemplateContainer templateContainer) {
    this.txtCompletionResult.setTemplateContainer(templateContainer);
  }

  @Override
  public void createEditionControl(final Composite parent) {
    final FormLayout layout = new FormLayout();
    layout.marginHeight = 5;
    layout.marginWidth = 5;
    layout.spacing = 5;
    parent.setLayout(layout);
    txtCompletionName = new MyText(parent, Messages.getString("NOM"), SWT.NONE, toolkit);
    txtCompletionName.setTextLimit(100);
    
    chkPartager = new MyButton(parent, "Partager ?", SWT.CHECK, toolkit);
    btnSee = new MyButton(parent, Messages.getString("VOIR"), SWT.PUSH, toolkit);
    txtCompletionResult = new TemplateTextControl(parent, SWT.NONE, toolkit);
    
    addColumn(50, "ID");
    addColumn(200, Messages.getString("NOM"));
    addColumn(400, Messages.getString("RESULTAT"));
    addColumn(50, "Partager?");
    // Each row shows id, name, the text with its fields collapsed, and the share flag.
    setLabelProvider(new ProviderAR<XTemplateWrapper, String[]>() {
      @Override
      public String[] get(final XTemplateWrapper t) {
        String text = t.getText();
        TemplateDefinitionParser parser = new TemplateDefinitionParser();
        List<DField> list;
        // Texts in the Medo format and in the new format have separate parsers, but both yield the
        // same DField list.
        if(parser.isFormatMedo(text)) {
          list = parser.parseMedo(text);
        } else {
          list = parser.parseNewFormat(text);
        }
        // Raw pieces are copied as they are and every other field becomes its bracketed name, so a
        // raw "Dose " followed by a field named qte shows as "Dose [qte]".
        StringBuilder newText = new StringBuilder(100);
        for(int i = 0; i < list.size(); i++) {
          DField f = list.get(i);
          if(f instanceof DRaw) {
            newText.append(((DRaw)f).raw);
          } else {
            newText.append("[").append(f.name).append("]");
          }
        }
        // The row shows "Oui" only when isClientPrivate is exactly FALSE; a null flag shows "Non".
        return new String[] { String.valueOf(t.getId()), t.getName(), newText.toString(), Boolean.FALSE.equals(t.getTemplate().getIsClientPrivate()) ? "Oui" : "Non" };
      }
    });
    txtCompletionName.addModifyListener(new SwitchTableModifyListener() {
      @Override
      public void sectionEdited(final Event e) {
        current.setName(txtCompletionName.getText().trim());
      }
    });
    
    chkPartager.addSelectionListener(new SwitchTableModifyListener() {
      @Override
      public void sectionEdited(final Event e) {
        // A checked box means shared, so the private flag is stored as the negation of the
        // selection.
        current.getTemplate().setIsClientPrivate(Boolean.FALSE.equals(chkPartager.getSelection()));
      }
    });
    
    btnSee.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(final SelectionEvent e) {
        final String text = txtCompletionResult.getText();
        String resultat = ""; //$NON-NLS-1$
        // Text starting with <html> is previewed in a browser; any other text goes to the assist
        // dialog.
        if(text.startsWith("<html>")) {
          AdvancedBrowser adbr = new AdvancedBrowser(txtCompletionResult.getShell(), text);
          adbr.open();
          // Only OK keeps the browser's HTML; otherwise resultat stays empty and no message is
          // shown.
          if(adbr.isOkPressed()) {
            resultat = adbr.getHtml();
          }

          if(resultat.length() > 0) {
            // A result with exactly 8 comma parts is rewritten as labelled lines, skipping t[0].
            // Parts 3, 4 and 6 must be integers, or Integer.valueOf throws NumberFormatException.
            // Parts 3 and 6 are mapped to drug form and route descriptions.
            final String[] t = resultat.split(",");
            // A result with any other part count is shown without its first character.
            String r = resultat.substring(1);
            if(t.length == 8) {
              r = "Qt " + t[1] + "\n ";
              r += "Jr/Dy " + t[2] + "\n ";
              r += "Fmt " + XPrescriptionDomains.getOnlyDrugForm(Integer.valueOf(Integer.valueOf(t[3]))).description() + "\n ";
              r += "Rx " + Integer.valueOf(t[4]) + "\n ";
              r += "Pos " + t[5] + "\n ";
              r += "Rte " + XPrescriptionDomains.getOnlyRouteAndSiteDesc(Integer.valueOf(Integer.valueOf(t[6]))) + "\n ";
              r += "Frq " + t[7];
              resultat = r;
            }            
            MessageDialog.openInformation(txtCompletionResult.getShell(), "Canevas posologique", resultat);
          }

        } else {
          final TemplateAssistTextDialog win = new TemplateAssistTextDialog(txtCompletionResult.getShell(), "", text);
          final ShellAdapter shellAdapter = new ShellAdapter() {
            @Override
            public void shellActivated(final ShellEvent shellevent) {
              // Each time the dialog shell is activated, Selection is fired again on every list
              // that is not disposed.
              for(final Control list: win.getLstListe()) {
                if(!list.isDisposed()) {
                  list.notifyListeners(SWT.Selection, new Event());
                }
              }
            }
          };
          final IPair<Shell, Integer> rep = win.buildAndOpen2(shellAdapter);
          // Processing goes on only when the dialog returned 0 and collected some data.
          if((!rep.getSecond().equals(0)) || win.getLstDonnees().isEmpty()) {
            return;
          }

          final List<TemplateAssistTextDialog.Donnee> donnees = win.getLstDonnees();
          
          // Non-empty DX values are gathered into a single list under the DX key. The list is
          // created on the first hit, because DX is the only key ever put.
          final Map<TypeDeDonnee, List<String>> dxs = new HashMap<>();
          for(final TemplateAssistTextDialog.Donnee dd: donnees) {
            if(dd.getType().equals(TypeDeDonnee.DX) && StringUtils.isNotEmpty(dd.getValue())) {
              if(dxs.isEmpty()) {
                dxs.put(dd.getType(), new ArrayList<String>());
              }
              dxs.get(dd.getType()).add(dd.getValue());
            }
          }
          if( ! dxs.isEmpty()) {
            final List<String> texts = dxs.get(TypeDeDonnee.DX);
            String textDx = ""; //$NON-NLS-1$
            // The values are joined with ", " (including a trailing one), stripped of accents and
            // upper-cased, and " ET " becomes ", ". For example, "a" and "b et c" give "A, B, C,
            // ".
            for(final String s: texts) {
              textDx = textDx + s + ", ";
            }
            textDx = StringUtils.removeAccent(textDx).toUpperCase();
            textDx = textDx.replace(" ET ", ", ");
          }
          
        }
      }
    });
    
    addListSelectionChangeListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(final SelectionEvent e) {
        final XTemplateWrapper xtw = getFirstSelectedItem();
        // Delete is allowed only when the selected template belongs to the session's client.
        if((xtw != null) && Application.get().getGlobalInstances().getSession().getClient().getId().equals(xtw.getTemplate().getClientId())) {
          TemplateEditorControl.this.setBtnDeleteEnabled(true);
        } else {
          TemplateEditorControl.this.setBtnDeleteEnabled(false);
        }
        
      }
    });
    
    // The name field takes the left half, the checkbox sits to its right, and the button runs from
    // the checkbox to 95%. The text area fills the width below the name and is 280 pixels tall.
    FormData data = new FormData();
    data.top = new FormAttachment(0);
    data.left = new FormAttachment(0);
    data.right = new FormAttachment(50);
    txtCompletionName.setLayoutData(data);
    
    data = new FormData();
    data.top = new FormAttachment(0);
    data.left = new FormAttachment(txtCompletionName.getControl());
    chkPartager.setLayoutData(data);

    data = new FormData();
    // Offsets the button vertically by UI.getAjustedPosition.
    data.top = new FormAttachment(0, UI.getAjustedPosition());
    data.left = new FormAttachment(chkPartager.getControl(), 5);
    data.right = new FormAttachment(95);
    btnSee.setLayoutData(data);
    
    data = new FormData();
    data.top = new FormAttachment(txtCompletionName.getControl());
    data.left = new FormAttachment(0);
    data.right = new FormAttachment(95);
    data.height = 280;
    txtCompletionResult.setLayoutData(data);
  }

  @Override
  protected String getTitle() {
    return Messages.getString("ASSISTANT_DE_COMPLETION");
  }

  @Override
  protected XTemplateWrapper initializeNewDataObject() {
    // New templates are at level MINE, carry typeValue, and start shared (not private).
    final XTemplateWrapper t = new XTemplateWrapper(new XTemplate(), XTemplateWrapper.XTemplateLevel.MINE);
    t.setType(typeValue);
    t.getTemplate().setIsClientPrivate(false);
    return t;
  }

  @Override
  protected void setFirstFocus() {
    txtCompletionName.forceFocus();
  }

  @Override
  protected void showDataObject(final XTemplateWrapper selection) {
    // current is updated even to null. A null selection clears the form and disables the preview
    // button.
    current = selection;
    if(selection == null) {
      txtCompletionName.setText(null);
      txtCompletionResult.setText(null);
      chkPartager.setSelection(false);
      chkPartager.setEnabled(true);
      btnSee.setEnabled(false);
    } else {
      txtCompletionName.setText(selection.getName());
      txtCompletionResult.setText(selection.getText());
      txtCompletionName.setFocus();
      chkPartager.setSelection(Boolean.FALSE.equals(selection.getTemplate().getIsClientPrivate()));
      // The share box can be edited only by the user who owns the template, or for a template not
      // yet saved (null id).
      if(((selection.getTemplate().getUserId() != null) && Application.get().getGlobalInstances().getSession().getUser().getId().equals(selection.getTemplate().getUserId())) || (selection.getId() == null)) {
        chkPartager.setEnabled(true);
      } else {
        chkPartager.setEnabled(false);
      }
      btnSee.setEnabled(true);
    }
  }
  
  @Override
  protected int getInternalSectionStyle() {
    return Section.EXPANDED;
  }

  @Override
  public boolean validForSave(final XTemplateWrapper e) {
    // The text control is copied into the template before the checks, so the template gets it even
    // when validation fails.
    e.getTemplate().setText(txtCompletionResult.getText());
    if(StringUtils.isBlank(e.getName())) {
      error = Messages.getString("ENTREZ_LE_NOM_DU_GABARIT");
      return false;
    }
    if(StringUtils.isBlank(e.getText())) {
      error = Messages.getString("ENTREZ_LE_TEXTE_DU_GABARIT");
      return false;
    }
    return true;
  }

  /**
   * Deletion and edition are never refused here; a blank name or text is checked only on save.
   */
  @Override
  public boolean validForDelete(final XTemplateWrapper e) {
    return true;
  }

  @Override
  public boolean validForEdition(final XTemplateWrapper e) {
    return true;
  }

  @Override
  public String getError() {
    return error;
  }

  @Override
  protected IPreValidator2<XTemplateWrapper> getPreValidatorNewInstance2() {
    // This control acts as its own pre-validator, so the base class reads failures through
    // getError.
    return this;
  }

  public XCompletionProposalType getType() {
    return type;
  }

  public void setType(final XCompletionProposalType type) {
    this.type = type;
  }

  @Override
  protected boolean saving(final XTemplateWrapper t) {
    // Only dirty templates are sent. The template the accessor returns replaces the one held by
    // the wrapper. Null, clean and failed cases all return false.
    if((t != null) && t.isDirty()) {
      try {
        TemplateAccessorClient instance = TemplateAccessorClient.getInstance();
        t.setTemplate(
            instance.save(t.getTemplate()));
      } catch(Exception e) {
        logger.log(Level.SEVERE, "failed to save template " + StringUtils.safeToString(logger, t.getTemplate()), e);
        MessageUtil.show(getShell(), e);
        return false;
      }
      return true;
    } 
    return false;
  }

  @Override
  protected boolean deleting(final XTemplateWrapper t) {
    if(t != null) {
      try {
        // Deletion is soft: the template is marked inactive and saved, not removed.
        t.getTemplate().setIsActif(false);
        TemplateAccessorClient instance = TemplateAccessorClient.getInstance();
        instance.save(t.getTemplate());
      } catch(Exception e) {
        e.printStackTrace();
        MessageUtil.show(getShell(), e);
        return false;
      }
      return true;
    } 
    return false;
  }

  public int getTypeValue() {
    return typeValue;
  }

  /**
   * Affects only templates created after the call.
   */
  public void setTypeValue(int typeValue) {
    this.typeValue = typeValue;
  }

}
