/*
 * Leaf tree node for one identifier type: it never has children, shows the type's name and opens
 * IdentifierTypeEditor on an EditorInput built from the wrapped type. A type whose id is null is
 * treated differently. It gets the NOUVEAU_TYPE_DIDENTIFICATEUR label and the add decorator
 * instead of its name and normal decoration.
 */
package ca.ralvivio.ofys.ui.person.menu.identifiers;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XImageDecorator;
import ca.ralvivio.ofys.data.middle.dataobjects.identifiers.XBaseIdentifierType;
import ca.ralvivio.ofys.ui.controls.EditorInput;
import ca.ralvivio.ofys.ui.controls.ITreeElements;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.person.identifiers.IdentifierTypeEditor;

import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorInput;

public class IdentifierTypeElements implements ITreeElements
{
	private ITreeElements parent;
	private XBaseIdentifierType type;

	public IdentifierTypeElements(ITreeElements parent, XBaseIdentifierType type)
	{
		super();
		this.parent = parent;
		this.type = type;
	}

	public Object[] getChildren()
	{
		return null;
	}

	public Object getParent()
	{
		return parent;
	}

	public boolean hasChildren()
	{
		return false;
	}

	/**
	 * A null id returns the fixed message before debug mode is checked. Otherwise debug mode
	 * prefixes the id, e.g. id 7 and name "Passport" gives "7 Passport".
	 */
	public String getText()
	{
		if (type.getId() == null)
		{
			return Messages.getString("NOUVEAU_TYPE_DIDENTIFICATEUR");
		}
		else
			if (Application.get().getGlobalInstances().inDebugMode())
			{
				return type.getId() + " " + type.getName();
			}
		return type.getName();
	}
	public String getTooltipText() {
		return getText();
	}
	public int getChildrenNumberForPastille() {
		return 0;
	}
	public Image getImage()
	{
		return ResourceGetter.getImage("images/identifier.gif");
	}

	public String getEditorClass()
	{
		return IdentifierTypeEditor.class.getName();
	}

	public IEditorInput getEditorInput()
	{
		return new EditorInput(type);
	}

	/**
	 * The null-id check comes first, so a type with no id gets the add decorator even if it is
	 * flagged deleted. Only Boolean.TRUE counts as deleted, so a null flag falls through to no
	 * decorators.
	 */
	public XImageDecorator getDecorators()
	{
		if (type.getId() == null)
		{
			return new XImageDecorator(null, null, null, "ajouter_decorator.gif");
		}
		else
			if (Boolean.TRUE.equals(type.getIsDeleted()))
			{
				return new XImageDecorator(null, null, null, "noenter_decorator.gif");
			}
		return XImageDecorator.NULL_DECORATORS;
	}

	public void doKeyListener(Control parent, KeyEvent evt)
	{
		//nothing
	}

	public void showContextMenu(Control parent)
	{
		//nothing
	}

	/**
	 * getEditorInput and the label and decorator code read the field directly, not through this
	 * method, so an override here changes only callers of getType.
	 */
	public XBaseIdentifierType getType()
	{
		return type;
	}
}
