/*
 * A base tree node for JFace viewers that holds a parent, a label text, an image name, a children
 * array and a pastille count. Children come either from the list given to the full constructor,
 * which also makes this node the parent of each one, or from getChildrenByExtension, which asks
 * the Eclipse extension registry for factories registered against this class, a superclass or a
 * directly implemented interface. extendsContextMenuWithContributions likewise lets registered
 * contributions add to a control's context menu, but only on an exact class-name match. Hashing
 * and equality combine the parent's hash, the concrete class and the text, so a parent must be set
 * before either is used.
 */
package ca.ralvivio.ofys.ui.controls;

import ca.ralvivio.ofys.data.middle.dataobjects.XImageDecorator;
import ca.ralvivio.ofys.ui.library.ResourceGetter;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorInput;

public class AbstractTreeElement implements ITreeElements, IFontProvider
{
  /**
   * Extension point read by extendsContextMenuWithContributions; each entry names its target class
   * in "targetId" and its contribution in "class".
   */
  public static final String	CONTEXT_MENU_ID	= "ca.ralvivio.ofys.ui.menu.contextmenu";
  /**
   * Extension point read by getChildrenByExtension; each entry names its parent type in "parentId"
   * and a factory in "factoryClass".
   */
  public static final String	MENU_ID		= "ca.ralvivio.ofys.ui.menu.menuelements";

  private static final Logger	logger		= Logger
                                                    .getLogger(AbstractTreeElement.class
                                                            .getName());
  /**
   * Null only after the no-argument constructor; the other constructors and setParent reject null.
   */
  private ITreeElements	  parent;
  private String		  text;
  private String		  imageName;
  protected ITreeElements[]	children;
  /**
   * Returned by getChildrenNumberForPastille; stays -1 unless a subclass assigns it.
   */
  protected int		  childrenNumber	= -1;

  //----------------------------------------------------------------------------------------------

  public AbstractTreeElement()
  {
  }

  //----------------------------------------------------------------------------------------------

  public AbstractTreeElement(ITreeElements parent)
  {
    if (parent == null)
    {
      throw new NullPointerException("parent");
    }
    this.parent = parent;
  }

  //----------------------------------------------------------------------------------------------

  public AbstractTreeElement(ITreeElements parent, String text, String imageName,
          List<? extends AbstractTreeElement> listChilds)
  {
    // Runs the parent null check before any other field is set.
    this(parent);
    this.text = text;
    this.imageName = imageName;
    // A null list leaves children null, so hasChildren returns false and getChildren returns null;
    // an empty list gives a zero-length array.
    this.children = listChilds == null ? null : listChilds
            .toArray(new ITreeElements[listChilds.size()]);
    if (listChilds != null)
    {
      for (final AbstractTreeElement e : listChilds)
      {
        // Replaces whatever parent each child was built with, which also changes that child's
        // hashCode, since the hash is derived from the parent.
        e.setParent(this);
      }
    }
  }

  //----------------------------------------------------------------------------------------------

  @Override
  public Object getParent()
  {
    return parent;
  }

  //----------------------------------------------------------------------------------------------

  public void setParent(ITreeElements parent)
  {
    if (parent == null)
    {
      throw new NullPointerException("parent");
    }
    this.parent = parent;
  }

  //----------------------------------------------------------------------------------------------

  protected List<ITreeElements> getChildrenByExtension()
  {
    final List<ITreeElements> lstChilds = new ArrayList<ITreeElements>();

    // Reads every registered menu element; the matching happens in the loop below.
    final IConfigurationElement[] config = Platform.getExtensionRegistry()
            .getConfigurationElementsFor(MENU_ID);

    try
    {
      for (final IConfigurationElement e : config)
      {
        final String parentId = e.getAttribute("parentId");
        // A match on this node's runtime class, any of its superclasses or an interface the class
        // itself declares.
        if (AbstractTreeElement.parentIdEquals(getClass(), parentId))
        {
          // Instantiates the class named by the "factoryClass" attribute; a CoreException here
          // ends the whole loop.
          final Object factory = e.createExecutableExtension("factoryClass");

          if (!(factory instanceof ITreeElementsFactory))
          {
            // This RuntimeException is not caught by the CoreException handler below, so it
            // reaches the caller.
            throw new RuntimeException(MENU_ID
                    + " menu class must be instanceof ITreeElementsFactory " + factory);
          }

          final List<? extends ITreeElements> elements = ((ITreeElementsFactory) factory)
                  .newITreeElements(this, e);
          // Null or empty factory results add nothing.
          if (elements != null && elements.size() > 0)
          {
            lstChilds.addAll(elements);
          }
        }
      }
    }
    catch (final CoreException ex)
    {
      // Children gathered from entries before the failing one are still returned below.
      AbstractTreeElement.logger.log(Level.WARNING, "Failed to load children extensions for "
              + getClass().getName(), ex);
    }
    return lstChilds;
  }

  //----------------------------------------------------------------------------------------------

  @Override
  public int hashCode()
  {
    // Builds a string from the parent's hash and the class name, e.g. parent hash 42 and class a.B
    // give "42 a.B".hashCode(). Two siblings of the same class therefore share a hash and differ
    // only through the text in equals.
    return new String(parent.hashCode() + " " + getClass().getName()).hashCode();
  }

  //----------------------------------------------------------------------------------------------

  @Override
  public boolean equals(Object o)
  {
    // Equality needs the same concrete class, the same hash code and the same text.
    if (o != null && o.getClass() == getClass() && o.hashCode() == hashCode())
    {
      final String otherText = ((AbstractTreeElement) o).text;
      // Null-safe comparison: two null texts are equal, while null and non-null are not.
      return text == null ? otherText == null : text.equals(otherText);
    }
    return false;
  }

  //----------------------------------------------------------------------------------------------

  private static boolean parentIdEquals(Class<?> c, String parentId)
  {
    // A missing parentId attribute never matches.
    if (parentId == null) { return false; }

    // Walks from the class itself up through every superclass to Object.
    for (Class<?> c2 = c; c2 != null; c2 = c2.getSuperclass())
    {
      if (c2.getName().equals(parentId)) { return true; }
    }

    // check for interfaces
    for (final Class<?> i : c.getInterfaces())
    {
      // getInterfaces lists only interfaces declared directly by c, not those of its superclasses
      // or super-interfaces.
      if (i.getName().equals(parentId)) { return true; }
    }
    return false;
  }

  //----------------------------------------------------------------------------------------------

  public void extendsContextMenuWithContributions(Control control)
  {
    final IConfigurationElement[] config = Platform.getExtensionRegistry()
            .getConfigurationElementsFor(CONTEXT_MENU_ID);

    try
    {
      for (final IConfigurationElement e : config)
      {
        final String targetId = e.getAttribute("targetId");
        // Exact name match only, so a contribution targeting a superclass is not applied to
        // subclasses.
        if (getClass().getName().equals(targetId))
        {
          final Object instance = e.createExecutableExtension("class");

          if (!(instance instanceof ITreeElementsContextMenuContribution))
          {
            // Escapes the CoreException handler and stops the remaining contributions.
            throw new RuntimeException(CONTEXT_MENU_ID
                    + " class attribute must be instanceof ITreeElementsContextMenuContribution "
                    + instance);
          }

          ((ITreeElementsContextMenuContribution) instance).contributeContextMenuTo(this,
                  control);
        }
      }
    }
    catch (final CoreException ex)
    {
      // Contributions after the failing entry are skipped.
      AbstractTreeElement.logger.log(Level.WARNING,
              "Failed to extendsContextMenuWithContributions for " + getClass().getName(), ex);
    }
  }

  //----------------------------------------------------------------------------------------------

  @Override
  public Object[] getChildren()
  {
    // Hands back the stored array itself, so writes into it change this node's children.
    return children == null ? null : children;
  }

  //----------------------------------------------------------------------------------------------

  @Override
  public boolean hasChildren()
  {
    if (children != null && children.length > 0)
    {
      return true;
    }
    return false;
  }

  //----------------------------------------------------------------------------------------------

  @Override
  public Image getImage()
  {
    // The image is looked up by name on each call.
    return imageName == null ? null : ResourceGetter.getImage(imageName);
  }

  //----------------------------------------------------------------------------------------------

  @Override
  public String getText()
  {
    return text;
  }

  //----------------------------------------------------------------------------------------------

  public void setText(String text)
  {
    this.text = text;
  }

  //----------------------------------------------------------------------------------------------

  @Override
  public String getTooltipText()
  {
    // The tooltip is always the same as the label text.
    return getText();
  }

  //----------------------------------------------------------------------------------------------

  @Override
  public String getEditorClass()
  {
    return null;
  }

  //----------------------------------------------------------------------------------------------

  @Override
  public IEditorInput getEditorInput()
  {
    return null;
  }

  //----------------------------------------------------------------------------------------------

  @Override
  public XImageDecorator getDecorators()
  {
    return null;
  }

  //----------------------------------------------------------------------------------------------

  @Override
  public void doKeyListener(Control control, KeyEvent ke)
  {
  }

  //----------------------------------------------------------------------------------------------

  @Override
  public void showContextMenu(Control control)
  {
  }

  //----------------------------------------------------------------------------------------------

  @Override
  public int getChildrenNumberForPastille()
  {
    return childrenNumber;
  }

  //----------------------------------------------------------------------------------------------

  public Font getFont(Object element)
  {
    // The same normal font is returned whatever element is passed.
    return ResourceGetter.getFontNormal();
  }

  //----------------------------------------------------------------------------------------------

}
