/*
 * Builds the editor's page: a white form-laid composite holding one compact section whose client
 * is a SecteurControl stretched to fill it. The editor also exposes, to that control, the data
 * container from its EditorInput and a single shared hide-deleted filter, which the control adds
 * and removes. Subclasses supply setCurrentSecteur and the concrete SecteurEditor behaviour.
 */
package ca.ralvivio.ofys.ui.ressource;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XObjectContainer;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XSecteur;
import ca.ralvivio.ofys.ui.controls.BaseEditor;
import ca.ralvivio.ofys.ui.controls.EditorInput;
import ca.ralvivio.ofys.ui.controls.IBaseEditor2;
import ca.ralvivio.ofys.ui.controls.IPrintable;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.ressource.cellediting.HideDeletedItems;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.Section;

public abstract class BaseSecteurEditor extends BaseEditor implements IPrintable {


  protected SecteurControl secteurControl;
  private Section sectionSecteurDef;

  protected XSecteur          currentSecteur;

  /**
   * One instance for the editor's lifetime, so the control's add and remove calls always refer to
   * the same filter object.
   */
  protected final HideDeletedItems hideDeletedItems = new HideDeletedItems();

  /**
   * This method creates the controls of the editor.
   * @param parent  - a Composite which is the parent of the controls
   */
  public void createMyControl(Composite parent) {
    Color WHITE = ResourceGetter.getColor(255, 255, 255);


    parent.setLayout(new FillLayout());
    Composite compParent = toolkit.createComposite(parent, SWT.NONE);
    compParent.setBackground(WHITE);

    FormLayout form = new FormLayout();
    form.marginHeight = 5;
    form.marginWidth = 5;
    compParent.setLayout(form);

    sectionSecteurDef = toolkit.createSection(compParent, Section.COMPACT | Section.NO_TITLE_FOCUS_BOX);
    toolkit.createCompositeSeparator(sectionSecteurDef);
    sectionSecteurDef.setText(Messages.getString("RESSOURCE_DEF"));

    // The control needs a SecteurEditor, so the concrete editor must be one, or this cast throws.
    secteurControl = new SecteurControl(sectionSecteurDef, (SecteurEditor) getEditor(), toolkit);
    sectionSecteurDef.setClient(secteurControl);

    FormData data;
    data = new FormData();
    data.top = new FormAttachment(0);
    data.left = new FormAttachment(0);
    data.right = new FormAttachment(100);
    data.bottom = new FormAttachment(100);
    sectionSecteurDef.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(0);
    data.left = new FormAttachment(0);
    data.right = new FormAttachment(100);
    data.bottom = new FormAttachment(100);
    secteurControl.setLayoutData(data);
    toolkit.adapt(compParent);
  }

  private IBaseEditor2 getEditor() {
    return this;
  }

  public XObjectContainer getSecteurs() {
    // Returns the complete data object held by the EditorInput; the control adds new rows to it so
    // dirtiness checks can see them.
    return (XObjectContainer) ((EditorInput) getEditorInput()).getCompleteDataObject();
  }

  public final HideDeletedItems getHideDeletedItems() {
    return hideDeletedItems;
  }

  public abstract void setCurrentSecteur(XSecteur secteur);

  /**
   * Printing is always offered; print() saves pending changes first.
   */
  @Override
  public boolean isPrintAllowed() {
    return true;
  }
}
