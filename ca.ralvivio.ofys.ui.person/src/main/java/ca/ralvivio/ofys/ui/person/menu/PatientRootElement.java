package ca.ralvivio.ofys.ui.person.menu;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XImageDecorator;
import ca.ralvivio.ofys.data.middle.dataobjects.XRight;
import ca.ralvivio.ofys.ui.controls.AbstractTreeElement;
import ca.ralvivio.ofys.ui.controls.ITreeElements;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.person.patient.search.menu.SearchRootElement;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorInput;

/**
 * Root folder of the patient tree. Its children are the last-used and searched lists, the advanced
 * search when the user holds the right, then any extension-supplied elements.
 */
public final class PatientRootElement extends AbstractTreeElement
{
  private final ITreeElements parent;
  private Object children[];

  /**
   * Constructor
   * 
   * @param parent
   */
  public PatientRootElement(ITreeElements parent)
  {
    this.parent = parent;
  }

  /**
   * Get the children of this folder. Usually data from a query to the server
   * 
   * @return an array containing all the children of this folder
   */
  public Object[] getChildren()
  {
    // Built once. The right is checked only on the first call, so a later change in rights does
    // not add or remove the search element.
    if (this.children == null)
    {
      // The order is fixed: last used, searched, optional advanced search, then extension
      // children. The capacity of 3 is only an initial size.
      List<ITreeElements> list = new ArrayList<ITreeElements>(3);
      list.add(getPatientLastUsedChild());
      list.add(getPatientSearchedChild());
      if(Application.get().getGlobalInstances().hasRight(XRight.MAKE_ADVANCED_PATIENT_SEARCH))
      {
        list.add(new SearchRootElement(this));
      }
      list.addAll(getChildrenByExtension());
      System.out.println("parent = " + this.parent.getClass().getName() + ", " +this.parent);
      // A typed array is used, so every child must be an ITreeElements.
      this.children = list.toArray(new ITreeElements[list.size()]);
    }
    return this.children;
  }

  private ITreeElements getPatientSearchedChild()
  {
    return new ListPatientSearched(this);
  }

  private ITreeElements getPatientLastUsedChild()
  {
    return new ListPatientLastUsed(this);
  }

  /**
   * Get the parent of this folder
   * 
   * @return the parent
   */
  public Object getParent()
  {
    return this.parent;
  }

  /**
   * @return true if this treeelement has any children
   */
  public boolean hasChildren()
  {
    return true;
  }

  /**
   * @return the text to be displayed in the tree
   */
  public String getText()
  {
    return Messages.getString("PATIENTS");
  }

  /**
   * @return the image to be displayed in the tree
   */
  public Image getImage()
  {
    return ResourceGetter.getImage("images/persons-icon16.png"); //$NON-NLS-1$ 
  }

  /**
   * @return the fully qualified name of the class to be instantiated
   */
  public String getEditorClass()
  {
    return null;
  }

  /**
   * @return the object to be passed (as input) to the editor
   */
  public IEditorInput getEditorInput()
  {
    return null;
  }

  /**
   * @return the control decorators that will be displayed on the tree icon
   */
  public XImageDecorator getDecorators()
  {
    return XImageDecorator.NULL_DECORATORS;
  }

  /**
   * Do nothing
   * 
   * @param control
   */
  public void showContextMenu(Control control)
  {
  }

  /**
   * @return the hashcode
   */
  public int hashCode()
  {
    // A null parent throws here. Two instances under the same parent are equal.
    return new String(this.parent.hashCode() + " "+ this.getClass().getName()).hashCode();
  }

  public boolean equals(Object toCompare)
  {
    boolean ret = false;

    if ((toCompare instanceof PatientRootElement) && (toCompare.hashCode() == this.hashCode()))
    {
      ret = true;
    }

    return ret;
  }

  public void doKeyListener(Control control, KeyEvent ke)
  {
  }
}
