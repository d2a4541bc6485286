/*
 * Provides a tree node whose children are the professionals picked in a search view. A
 * double-click opens ProfessionnalSearchView and registers this node as the receiver; callback
 * then replaces the static shared list with the selected items' data, drops the current children
 * and asks DossierPlugin to refresh the node, so the tree calls getChildren again and wraps each
 * professional in a ProfessionnalElements. Because the list is static, a selection shows in every
 * instance of this node.
 */
package ca.ralvivio.ofys.ui.person.menu;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.XImageDecorator;
import ca.ralvivio.ofys.ui.controls.ITreeElements;
import ca.ralvivio.ofys.ui.controls.ITreeElements2;
import ca.ralvivio.ofys.ui.controls.form.IReferenceControl;
import ca.ralvivio.ofys.ui.controls.plugins.searchview.BaseSearchView;
import ca.ralvivio.ofys.ui.controls.plugins.searchview.SearchItem;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.menu.DossierPlugin;
import ca.ralvivio.ofys.ui.person.menu.element.ProfessionnalElements;
import ca.ralvivio.ofys.ui.person.search.ProfessionnalSearchView;

import java.util.ArrayList;

import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorInput;

public class ListTreatingProfessionnalSearched implements ITreeElements2, IReferenceControl
{
  private ITreeElements parent;
  /**
   * Shared by all instances and written only by callback; it keeps the order the search view
   * reported, with no sorting.
   */
  private static ArrayList<XBaseProfessionnal> lstTreatingProfessionnal = new ArrayList<XBaseProfessionnal>();
  private ITreeElements[] children;

  public ListTreatingProfessionnalSearched(ITreeElements parent)
  {
    this.parent = parent;
  }

  /**
   * Rebuilds the wrappers from the shared list on each call; an empty list yields an empty array.
   */
  public Object[] getChildren()
  {
    ArrayList<ProfessionnalElements> lstChilds = new ArrayList<ProfessionnalElements>();
    for(int i=0; i<lstTreatingProfessionnal.size(); i++)
    {
      lstChilds.add(new ProfessionnalElements(this, lstTreatingProfessionnal.get(i)));
    }
    children = new ITreeElements[lstChilds.size()];
    for(int i=0; i<children.length; i++)
    {
      children[i] = lstChilds.get(i);
    }
    return children;
  }

  public Object getParent()
  {
    return parent;
  }

  public boolean hasChildren()
  {
    return true;
  }

  public String getText()
  {
    return Messages.getString("SEARCHPROFTX");
  }

  public String getTooltipText()
  {
    return getText();
  }

  public Image getImage()
  {
    return ResourceGetter.getImage("images/stethoscope-icon16.png"); 
  }

  public String getEditorClass()
  {
    return null;
  }

  public IEditorInput getEditorInput()
  {
    return null;
  }

  public XImageDecorator getDecorators()
  {
    return XImageDecorator.NULL_DECORATORS;
  }

  @Override
  public void showContextMenu(Control control)
  {
  }

  @Override
  public int hashCode()
  {
    // Depends only on the parent and class name, so the parent must be non-null and two nodes
    // under one parent are equal.
    return new String(parent.hashCode() + " " + this.getClass().getName()).hashCode();
  }

  @Override
  public boolean equals(Object toCompare)
  {
    boolean ret = false;

    if ((toCompare instanceof ListTreatingProfessionnalSearched) && (toCompare.hashCode() == this.hashCode()))
    {
      ret = true;
    }
    
    return ret;
  }

  public void doKeyListener(Control control, KeyEvent ke)
  {
  }

  @Override
  public void doDoubleClick()
  {
    // The cast holds only if openView returns an instance of the class it was given.
    ProfessionnalSearchView view = (ProfessionnalSearchView)BaseSearchView.openView(ProfessionnalSearchView.class);
    view.setType(null);
    // the search view reports its selection back through callback(Object)
    view.setContainerReferenceControl(this);
  }

  @Override
  public void callback(Object o)
  {
    // Anything other than an Object[] is ignored and leaves the list untouched, while an empty
    // array clears it.
    if(o instanceof Object[])
    {
      lstTreatingProfessionnal.clear();
      for (Object item : (Object[])o)
      {
        // Each item must be a SearchItem whose data is an XBaseProfessionnal; otherwise a
        // ClassCastException stops the loop partway and leaves the list partly filled.
        lstTreatingProfessionnal.add((XBaseProfessionnal)((SearchItem)item).getData());
      }
      // Discards the old wrappers; the refresh that follows makes the tree rebuild them from the
      // updated list.
      this.children = null;
      DossierPlugin.getDefault().refreshTree(this);
    }
  }

  @Override
  public void doSelect()
  {
  }

  @Override
  public int getChildrenNumberForPastille()
  {
    return 0;
  }
}
