/*
 * Tree node that opens the lab results search view and then lists whatever results that view sends
 * back. doDoubleClick opens the view, registers this node as the view's reference control and
 * passes it the professional, which may be null. The view reports back through callback, which
 * replaces lstLaboResults, clears the cached children and refreshes the tree. getChildren then
 * wraps each result in a LaboResultsElement. hasChildren always answers true, so the node can be
 * expanded before any search.
 */
package ca.ralvivio.ofys.ui.laboresults.menu;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.XImageDecorator;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.XBaseLaboResultsProfessionnal;
import ca.ralvivio.ofys.ui.controls.ITreeElements;
import ca.ralvivio.ofys.ui.controls.ITreeElements2;
import ca.ralvivio.ofys.ui.controls.form.IReferenceControl;
import ca.ralvivio.ofys.ui.controls.plugins.searchview.BaseSearchView;
import ca.ralvivio.ofys.ui.controls.plugins.searchview.SearchItem;
import ca.ralvivio.ofys.ui.laboresults.search.LaboResultsSearchView;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.menu.DossierPlugin;

import java.util.ArrayList;

import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorInput;

public class SearchLaboresultsElement implements ITreeElements2, IReferenceControl, IFontProvider {
  private ITreeElements parent;
  /**
   * Null when the one-argument constructor is used; that null is still passed to the search view
   * on double-click.
   */
  private final XBaseProfessionnal professionnal;
  /**
   * Per instance, so each node keeps its own result list. The node rebuilds from it only when its
   * own children is null.
   */
  private ArrayList<XBaseLaboResultsProfessionnal> lstLaboResults = new ArrayList<XBaseLaboResultsProfessionnal>();
  private ITreeElements[] children;
  /**
   * Public and never changed here, so unless outside code sets it, the count given for the
   * pastille stays -1.
   */
  public int childrenNumber = -1;
  
  public SearchLaboresultsElement(ITreeElements parent) {
    this.parent = parent;
    this.professionnal = null;
  }
  
  public SearchLaboresultsElement(ITreeElements parent, XBaseProfessionnal professionnal) {
    this.parent = parent;
    this.professionnal = professionnal;
  }

  @Override
  public Object[] getChildren() {
    // Built once from the node's list and cached until callback() clears it.
    if (children == null) {
      ArrayList<LaboResultsElement> lstChilds = new ArrayList<LaboResultsElement>();
      for (int i = 0; i < lstLaboResults.size(); i++) {
        lstChilds.add(new LaboResultsElement(this, lstLaboResults.get(i)));
      }
      children = new ITreeElements[lstChilds.size()];
      for (int i = 0; i < children.length; i++) {
        children[i] = lstChilds.get(i);
      }
    }
    return children;
  }

  @Override
  public Object getParent() {
    return parent;
  }

  @Override
  public boolean hasChildren() {
    // Always true, so the node shows an expander even when no search has run and the list is
    // empty.
    return true;
  }

  @Override
  public String getText() {
   return Messages.getString("ListScan.RECHERCHER_DES_LABO");
  }

  @Override
  public String getTooltipText() {
    return getText();
  }

  @Override
  public Image getImage() {
    return ResourceGetter.getImage("images/pechere_search.gif");
  }

  @Override
  public String getEditorClass() {
    return null;
  }

  @Override
  public IEditorInput getEditorInput() {
    return null;
  }

  @Override
  public void showContextMenu(Control control) {
  }

  @Override
  public int hashCode() {
    // Derived only from the parent's hash code and the class name; two search nodes under the same
    // parent hash the same whatever their professional or results. The parent must not be null, or
    // this call throws a NullPointerException.
    return new String(parent.hashCode() + " " + getClass().getName()).hashCode();
  }

  @Override
  public boolean equals(Object toCompare) {
    boolean ret = false;
    // Equality rests on matching hash codes, so two search nodes under the same parent are equal,
    // and so are nodes whose parents happen to share a hash code.
    if (toCompare instanceof SearchLaboresultsElement && toCompare.hashCode() == hashCode()) {
      ret = true;
    }
    return ret;
  }

  @Override
  public XImageDecorator getDecorators() {
    return XImageDecorator.NULL_DECORATORS;
  }

  @Override
  public void doKeyListener(Control control, KeyEvent ke) {
  }

  @Override
  public void callback(Object o) {
    // Anything other than an Object array is ignored. Each item must be a SearchItem whose data is
    // an XBaseLaboResultsProfessionnal, or the casts throw. An empty array clears the list, so the
    // node ends up with no children.
    if (o instanceof Object[]) {
      lstLaboResults.clear();
      for (Object item : (Object[])o) {
        lstLaboResults.add((XBaseLaboResultsProfessionnal)((SearchItem)item).getData());
      }
      // Forces getChildren to rebuild from the new list on the refresh.
      children = null;
      DossierPlugin.getDefault().refreshTree(this);
    }
  }

  @Override
  public void doDoubleClick() {
    // The cast assumes openView returns a LaboResultsSearchView for this class.
    final LaboResultsSearchView view = (LaboResultsSearchView)BaseSearchView.openView(LaboResultsSearchView.class);
    view.setContainerReferenceControl(this);
    view.setProfessionnal(professionnal);
  }

  @Override
  public void doSelect() {
  }

  @Override
  public int getChildrenNumberForPastille() {
    return childrenNumber;
  }

  @Override
  public Font getFont(Object element) {
    return ResourceGetter.getFontNormal();
  }

}
