/*
 * Provides a tree node that lists professionals from a list shared by every instance of the class,
 * sorted by name, as ProfessionnalElements children. getInstance sets the parent, and hashCode and
 * equals depend on that parent, so nodes under the same parent compare equal. Unlike its sibling
 * nodes, it names the professional search view as the thing to open.
 */
package ca.ralvivio.ofys.ui.person.menu;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.XImageDecorator;
import ca.ralvivio.ofys.ui.controls.ITreeElements;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.person.menu.element.ProfessionnalElements;
import ca.ralvivio.util1.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorInput;

public class ListReferralProfessionnalSearched implements ITreeElements
{
  private ITreeElements parent;
  /**
   * Static, so every instance reads and sorts the same list, and getChildren reorders it in place.
   */
  private static ArrayList<XBaseProfessionnal> lstReferralProfessionnal = new ArrayList<XBaseProfessionnal>();
  private Object listeReferralProfessionnal[];
  

  /**
   * Assigns the parent after construction; the parent must be non-null because hashCode calls
   * parent.hashCode().
   */
  public static ListReferralProfessionnalSearched getInstance(ITreeElements parent)
  {
    ListReferralProfessionnalSearched instance = new ListReferralProfessionnalSearched();
    instance.parent = parent;
    return instance;
  }

  /**
   * Rebuilds the child wrappers on every call instead of caching them, so the result follows the
   * current order of the shared list.
   */
  public Object[] getChildren()
  {
    ArrayList<ITreeElements> lstChilds = new ArrayList<ITreeElements>();
    // Null entries sort first, and two nulls tie through the identity check; for example [null, B,
    // A] by name becomes [null, A, B].
    Collections.sort(lstReferralProfessionnal, new Comparator<XBaseProfessionnal>(){
      
      public int compare(XBaseProfessionnal o1, XBaseProfessionnal o2)
      {

        if(o1 == o2)
        {
          return 0;
        }
        else if(o1 == null)
        {
          return -1;
        }
        else if(o2 == null)
        {
          return 1;
        }
        else
        {
          return StringUtils.compareAscii(o1.getName(), o2.getName());
        }
      }});
    
    for(int i=0; i<lstReferralProfessionnal.size(); i++)
    {
      lstChilds.add(new ProfessionnalElements(this, lstReferralProfessionnal.get(i)));
    }
    ITreeElements[] child = new ITreeElements[lstChilds.size()];
    for(int i=0; i<child.length; i++)
    {
      child[i] = lstChilds.get(i);
    }
    listeReferralProfessionnal = child;
    return listeReferralProfessionnal;
  }

  public Object getParent()
  {
    return parent;
  }

  /**
   * Reports children even when the shared list is empty, so the tree always shows this node as
   * expandable.
   */
  public boolean hasChildren()
  {
    return true;
  }

  public String getText()
  {
    return Messages.getString("SEARCHPROFREFERANTS");
  }

  public String getTooltipText()
  {
    return getText();
  }

  public Image getImage()
  {
    return ResourceGetter.getImage("images/medecinReferant.gif"); 
  }

  public String getEditorClass()
  {
    // Returns the search view id with a VIEW: prefix rather than null as the treating-professional
    // node does.
    return "VIEW:ca.ralvivio.ofys.ui.person.search.ProfessionnalSearchView";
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
    // Mixes the parent's hash with the class name, e.g. a parent hash of 42 hashes the string "42
    // ca.ralvivio...ListReferralProfessionnalSearched", so two instances with the same parent get
    // the same value.
    return new String(parent.hashCode() + " " + this.getClass().getName()).hashCode();
  }

  @Override
  public boolean equals(Object toCompare)
  {
    boolean ret = false;

    // Equality rests only on type and hash, which keeps it consistent with hashCode but lets
    // distinct parents with colliding hashes match.
    if ((toCompare instanceof ListReferralProfessionnalSearched) && (toCompare.hashCode() == this.hashCode()))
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
    return 0;
  }
}
