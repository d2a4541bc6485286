/*
 * Tree entry for creating an identifier type. It wraps a freshly constructed and initialized
 * XIdentifierType and hands out clones of it, so each editor input built from it gets its own
 * object.
 */
package ca.ralvivio.ofys.ui.person.menu.identifiers;

import ca.ralvivio.ofys.data.middle.dataobjects.identifiers.XBaseIdentifierType;
import ca.ralvivio.ofys.data.middle.dataobjects.identifiers.XIdentifierType;
import ca.ralvivio.ofys.ui.controls.EditorInput;
import ca.ralvivio.ofys.ui.controls.ITreeElements;

import org.eclipse.ui.IEditorInput;

public class NewIdentifierTypeElement extends IdentifierTypeElements
{
	public NewIdentifierTypeElement(ITreeElements parent)
	{
		super(parent, newType());
	}

	private static XIdentifierType newType()
	{
		XIdentifierType type = new XIdentifierType();
		type.initialize();
		return type;
	}

	public IEditorInput getEditorInput()
	{
		return new EditorInput(getType());
	}

	/**
	 * Each call returns a new clone, while the parent's label and decorator still read the
	 * original object stored in its field.
	 */
	public XBaseIdentifierType getType()
	{
		return super.getType().clone();
	}
}
