package ca.ralvivio.ofys.ui.person.menu;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseEmployee;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseUser;
import ca.ralvivio.ofys.data.middle.dataobjects.XImageDecorator;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;
import ca.ralvivio.ofys.ui.controls.ITreeElements;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.person.PersonUiPlugin;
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
 * Tree folder listing the non-blocked users, each shown as a professional or employee element and
 * sorted by displayed text; built once, then cached.
 */
public class ListUser implements ITreeElements
{
  private static final Logger logger = Logger.getLogger(ListUser.class.getName());
  private ITreeElements parent;
  private ITreeElements child[];

  /**
   * Constructor
   * 
   * @param parent
   */
  public ListUser(ITreeElements parent)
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
    // Built on first call only. Nothing in this class resets child, so later changes to the
    // plugin's users are not shown by this instance.
    if (this.child == null)
    {
      List<ITreeElements> list = new ArrayList<ITreeElements>();
      PersonUiPlugin plugin = PersonUiPlugin.getDefault();
      // Iterates over a copy, so changes made to the plugin's collection during the loop do not
      // affect it.
      List<XBaseUser> users = new ArrayList<XBaseUser>(plugin.getUsers());
      System.out.println("il y a " + users.size() + " users in total.");
      for (XBaseUser user : users)
      {
        // Blocked users are left out here; ListUserBlocked lists those.
        if (!user.getIsBlocked())
        {
          // A user with neither a professional nor an employee record is logged and left out of
          // the tree.
          IDataObject profOrEmployee = getDataObjectElementFromCacheOrServer(user);
          
          if (profOrEmployee instanceof XBaseProfessionnal)
          {
            list.add(new ProfessionnalElements(this, (XBaseProfessionnal) profOrEmployee));
          }
          else if (profOrEmployee instanceof XBaseEmployee)
          {
            list.add(new EmployeeElements(this, (XBaseEmployee) profOrEmployee));
          }
          else
          {
            logger.log(Level.INFO, " user " + user.getId() + " has no corresponding prof or employee");
          }
        }
      }
      Collections.sort(list, new Comparator<ITreeElements>(){
        @Override
        public int compare(ITreeElements o1, ITreeElements o2)
        {
          return StringUtils.compareAscii(o1.getText(), o2.getText());
        }});
      this.child = new ITreeElements[list.size()];
      list.toArray(this.child);
    }
    return this.child;
  }
  
  /**
   * Looks up the professional, then the employee, of the user; the first two
   * lookups differ from the last two only in their last flag.
   * 
   * @param user
   * @return the professional or employee, or null if none is found
   */
  private IDataObject getDataObjectElementFromCacheOrServer(XBaseUser user)
  {
    PersonUiPlugin plugin = PersonUiPlugin.getDefault();
    // Lookup order: professional then employee with the last flag false, then both again with it
    // true. A person found as an employee in the first pass and as a professional only in the
    // second is shown as an employee.
    XBaseProfessionnal prof = plugin.getBaseProfessionnalByIdPerson(user
        .getIdPerson(), false, false);
    if (prof != null)
    {
      return prof;
    }

    XBaseEmployee employee = plugin
        .getBaseEmployeeByIdPerson(user.getIdPerson(), false, false);

    if (employee != null)
    {
      return employee;
    }
    prof = plugin.getBaseProfessionnalByIdPerson(user.getIdPerson(),
        false, true);

    if (prof != null)
    {
      return prof;
    }
    employee = plugin.getBaseEmployeeByIdPerson(user.getIdPerson(), false,
        true);

    if (employee != null)
    {
      return employee;
    }

    return null;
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
    return Messages.getString("USERS");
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
    // Depends only on the parent's hash and the class name, so any two instances under the same
    // parent are equal; a null parent throws.
    return new String(this.parent.hashCode() + " "
        + this.getClass().getName()).hashCode();
  }

  /**
   * @return true if they are equal
   */
  public boolean equals(Object toCompare)
  {
    boolean ret = false;

    // Equality is decided by the hash alone.
    if ((toCompare instanceof ListUser)
        && (toCompare.hashCode() == this.hashCode()))
    {
      ret = true;
    }

    return ret;
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * ca.ralvivio.ofys.ui.controls.ITreeElements#doKeyListener(org.eclipse.swt
   * .widgets.Control, org.eclipse.swt.events.KeyEvent)
   */
  public void doKeyListener(Control control, KeyEvent ke)
  {
  }

  @Override
  public int getChildrenNumberForPastille()
  {
    return 0;
  }
}
