/*
 * Tree leaf that offers creating a person group. It shows a localized label and the group icon
 * with an add decorator in the bottom-right corner, has no children, and opens PersonGroupEditor
 * on an empty XPersonGroup.
 */
package ca.ralvivio.ofys.ui.person.group;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XImageDecorator;
import ca.ralvivio.ofys.data.middle.dataobjects.XPersonGroup;
import ca.ralvivio.ofys.ui.controls.AbstractTreeElement;
import ca.ralvivio.ofys.ui.controls.EditorInput;
import ca.ralvivio.ofys.ui.controls.ITreeElements;
import ca.ralvivio.ofys.ui.library.ResourceGetter;

import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IEditorInput;

public class NewPersonGroupElement extends AbstractTreeElement {

	public NewPersonGroupElement(ITreeElements parent) {
		super(parent);
	}

	@Override
	public boolean hasChildren() {
		return false;
	}

	@Override
	public String getText() {
		return Messages.getString("CREER_UN_GROUPE");
	}

	@Override
	public Image getImage() {
		return ResourceGetter.getImage("images/persons-icon16.png");
	}

	@Override
	public XImageDecorator getDecorators() {
		XImageDecorator decorator = new XImageDecorator();
		decorator.bottomRightImageName = "images/ajouter_decorator_vert.gif";
		return decorator;
	}

	@Override
	public String getEditorClass() {
		return PersonGroupEditor.class.getName();
	}

	/**
	 * Each call builds a new XPersonGroup whose id is still null, which is what makes
	 * PersonGroupEditor.setPartName show the new-group title.
	 */
	@Override
	public IEditorInput getEditorInput() {
		return new EditorInput(new XPersonGroup());
	}
}
