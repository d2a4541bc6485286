package ca.ralvivio.ofys.ui.person.menu;

import ca.ralvivio.ofys.data.dataaccess.UserAccessorClient;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseEmployee;
import ca.ralvivio.ofys.data.middle.dataobjects.XBasePerson;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.XImageDecorator;
import ca.ralvivio.ofys.ui.controls.ITreeElements;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.person.menu.element.EmployeeElements;
import ca.ralvivio.ofys.ui.person.menu.element.ProfessionnalElements;
import ca.ralvivio.util1.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorInput;

/**
 * Displays the list of the blocked users
 * 
 */
public class ListUserBlocked implements ITreeElements
{
  private static final Logger logger = Logger.getLogger(ListUserBlocked.class.getName());
  private ITreeElements parent;
  private ITreeElements child[];
  /**
   * Returned as is by getChildrenNumberForPastille; it stays -1 until a caller assigns it.
   */
  public int childrenNumber=-1;
  /**
   * Constructor
   * 
   * @param parent
   */
  public ListUserBlocked(ITreeElements parent)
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
    // A failed or null fetch leaves child null. This call then returns null and the next call asks
    // the server again; a successful fetch is cached for good.
    if (this.child == null)
    {
      List<ITreeElements> list = new ArrayList<ITreeElements>();
      List<XBasePerson> persons = null;
     
     // Any exception is logged and swallowed; persons stays null.
     try 
      {
        persons = UserAccessorClient.getInstance().getBlockedUsers();
      }
      catch(Exception e)
      {
        logger.log(Level.SEVERE, "ListUserBlocked.getChildren", e);
      }
      if(persons != null)
      {
        for (XBasePerson p : persons)
        {
          // Persons whose toString text begins with either prefix are skipped. The match is
          // case-sensitive.
          if ((p.toString().startsWith("Importation"))||(p.toString().startsWith("Infodata")))
          {
              continue;
          }
          // Persons who are neither professionals nor employees are dropped without logging.
          if (p instanceof XBaseProfessionnal)
          {
            list.add(new ProfessionnalElements(this, (XBaseProfessionnal) p));
          }
          else if (p instanceof XBaseEmployee)
          {
            list.add(new EmployeeElements(this, (XBaseEmployee) p));
          }

        }
        // Sorted by the text each element displays, the same order as ListUser.
        Collections.sort(list, new Comparator<ITreeElements>(){
          @Override
          public int compare(ITreeElements o1, ITreeElements o2)
          {
            return StringUtils.compareAscii(o1.getText(), o2.getText());
          }});
        this.child = new ITreeElements[list.size()];
        list.toArray(this.child);
      }
    
    }
    return this.child;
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
    return Messages.getString("UTILISATEURS_BLOQUES");
  }

  /**
   * @return the text to be displayed in the tooltip
   */
  public String getTooltipText()
  {
    return this.getText();
  }

  /**
   * @return the image to be displayed in the tree
   */
  public Image getImage()
  {
    return ResourceGetter.getImage("images/person_lock.gif"); //$NON-NLS-1$ 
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
   * @param parent
   *          The parent to set.
   */
  public void setParent(ITreeElements parent)
  {
    this.parent = parent;
  }

  /**
   * @return Returns the elementToRefresh.
   */
  public ITreeElements getElementToRefresh()
  {
    return this;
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
    // Only the parent's hash and the class name count, so two instances under the same parent are
    // equal.
    return new String(this.parent.hashCode() + " "
        + this.getClass().getName()).hashCode();
  }

  public boolean equals(Object toCompare)
  {
    boolean ret = false;

    if ((toCompare instanceof ListUserBlocked)
        && (toCompare.hashCode() == this.hashCode()))
    {
      ret = true;
    }

    return ret;
  }

  public void doKeyListener(Control control, KeyEvent ke)
  {
  }

  @Override
  public int getChildrenNumberForPastille()
  {
    return childrenNumber;
  }
}
