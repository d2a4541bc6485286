/*
 * Lists the container's templates in a tree and lets the user pick either a whole template or one
 * field of it for insertion. Only new-format templates that have at least one field other than raw
 * text get a node. A template's fields are parsed and added as child nodes the first time the
 * template is selected. Each selection records either a field or a template, and the Insert button
 * or Enter is accepted only once one of them is set. Callers then read getField or getTemplate.
 */
package ca.ralvivio.ofys.ui.controls.template.editor;

import ca.ralvivio.ofys.client.modules.template.DField;
import ca.ralvivio.ofys.client.modules.template.DRaw;
import ca.ralvivio.ofys.client.modules.template.TemplateDefinitionParser;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.ui.controls.MyMessageDialogBuilder;
import ca.ralvivio.ofys.ui.library.UI;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class TemplateListDialog extends MyMessageDialogBuilder {

  // ----------------------------------------------------------------------------------------
  // Variables (private to the class)
  // ----------------------------------------------------------------------------------------

  private DField field;
  private XTemplateContainer templateContainer;
  private XTemplateWrapper template;

  // ----------------------------------------------------------------------------------------
  // Internal Classes
  // ----------------------------------------------------------------------------------------
  protected class Data {
    char value;
    int start;
    int end;
    DField field;

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
      return "Data [start=" + start + ", end=" + end + ", value=" + value + ", field=" + field + "]";
    }
  }

  // ----------------------------------------------------------------------------------------
  // Constructor(s)
  // ----------------------------------------------------------------------------------------
  public TemplateListDialog(final Shell shell, final XTemplateContainer templateC) {
    this.templateContainer = templateC;
    setButtonLabels(Messages.getString("INSERER"), Messages.getString("CANCEL"));
    setDefaultButton(-1);
    setParent(shell);
  }

  /* (non-Javadoc)
   * @see ca.ralvivio.ofys.ui.controls.MyMessageDialogBuilder#createCustomArea(org.eclipse.swt.widgets.Composite)
   */
  @Override
  protected Control createCustomArea(final Composite parent) {
    // With no container no tree is built, and the parent is returned unchanged.
    if(this.templateContainer != null) {
      TemplateDefinitionParser parser = new TemplateDefinitionParser();
      final Tree tree = new Tree(parent, SWT.BORDER | SWT.V_SCROLL | SWT.SINGLE);
      int k = 0;
      for(XTemplateWrapper t: this.templateContainer.getList()) {
        String text = t.getText();
        // Medo-format texts are never listed, so the field parsing below can rely on
        // parseNewFormat alone.
        if(parser.isFormatMedo(text)) {
          continue;
        }
        List<DField> list = parser.parseNewFormat(text);
        if(list.isEmpty()) {
          continue;
        }
        // A template gets a single node as soon as its first non-raw field is found; one made only
        // of raw pieces gets none. k counts the nodes and gives each its insertion index.
        for(int i = 0; i < list.size(); i++) {
          DField f = list.get(i);
          if(f instanceof DRaw) {
            continue;
          }
          TreeItem iItem = new TreeItem(tree, k++);
          iItem.setText(t.getName());
          iItem.setData(t);
          iItem.setExpanded(false);
          break;
        }
      }
      // on selection, fill a template's fields on first use and remember the selected item
      tree.addListener(SWT.Selection, new Listener() {

        @Override
        public void handleEvent(final Event event) {
          final TreeItem item = (TreeItem)event.item;
          if(item != null) {
            if(item.getData() instanceof XTemplateWrapper) {
              // Children are built only while the node has none; later clicks just toggle its
              // expansion.
              if(item.getItemCount() == 0) {
                TemplateDefinitionParser parser = new TemplateDefinitionParser();
                XTemplateWrapper t = (XTemplateWrapper)item.getData();
                String text = t.getText();
                List<DField> list = parser.parseNewFormat(text);
                int nextValue = 0;
                for(int i = 0; i < list.size(); i++) {
                  DField f = list.get(i);
                  if(f instanceof DRaw) {
                    continue;
                  }
                  TreeItem jItem = new TreeItem(item, nextValue++);
                  jItem.setText(f.name);
                  jItem.setData(f);
                }
                item.setExpanded(true);
              } else {
                item.setExpanded(!item.getExpanded());
              }
            }
            // Both choices are cleared first, so selecting a template drops an earlier field
            // choice and the reverse.
            if(item.getData() != null) {
              TemplateListDialog.this.field = null;
              TemplateListDialog.this.template = null;
              if(item.getData() instanceof DField) {
                TemplateListDialog.this.field = (DField)event.item.getData();
              } else if(item.getData() instanceof XTemplateWrapper) {
                TemplateListDialog.this.template = (XTemplateWrapper)item.getData();
              }
            }
          }
        }
      });

      tree.addListener(SWT.KeyDown, new Listener() {
        @Override
        public void handleEvent(final Event event) {
          // Enter runs the same check as Insert and closes the dialog only when something is
          // selected.
          if(UI.CR(event)) {
            //validate
            if(buttonPressed(0)) {
              TemplateListDialog.this.close();
            }
          }
        }
      });

      // Format Data Layout
      final GridData data = new GridData();
      data.grabExcessHorizontalSpace = true;
      data.grabExcessVerticalSpace = true;
      // The tree is 200 wide when no template qualified, otherwise 250.
      data.widthHint = (k == 0 ? 200 : 250);
      tree.setLayoutData(data);

      return parent;
    }
    return parent;
  }
  // ----------------------------------------------------------------------------------------
  // Overridden Methods
  // ----------------------------------------------------------------------------------------

  @Override
  protected boolean customShouldTakeFocus() {
    // return true if our custom control in 'createCustomArea' is to take focus,
    // otherwise return false and focus will go to OK button automatically
    return true;
  }

  @Override
  protected boolean buttonPressed(final int buttonId) {
    // Button 0 (Insert) is refused while neither a field nor a template is selected; every other
    // button is accepted.
    if(buttonId == 0) {
      if((this.field == null) && (this.template == null)) {
        return false;
      }
      return true;
    }
    return true;
  }

  /**
   * Getter for property 'field'.
   * 
   * @return Value for property 'field'.
   */
  public final DField getField() {
    return this.field;
  }

  /**
   * Getter for property 'template'.
   * 
   * @return Value for property 'template'.
   */
  public final XTemplateWrapper getTemplate() {
    return this.template;
  }

}
