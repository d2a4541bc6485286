/*
 * Tree leaf for one existing person group. It shows the group's name with the group icon, has no
 * children, and opens PersonGroupEditor on an EditorInput built from group.clone() rather than
 * from the stored object.
 */
package ca.ralvivio.ofys.ui.person.group;

import ca.ralvivio.ofys.data.middle.dataobjects.XPersonGroup;
import ca.ralvivio.ofys.ui.controls.AbstractTreeElement;
import ca.ralvivio.ofys.ui.controls.EditorInput;
import ca.ralvivio.ofys.ui.controls.ITreeElements;
import ca.ralvivio.ofys.ui.library.ResourceGetter;

import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IEditorInput;

public class PersonGroupElement extends AbstractTreeElement {

	/**
	 * The group is set once in the constructor and dereferenced by getText and getEditorInput, so
	 * it must not be null.
	 */
	private XPersonGroup group;

	public PersonGroupElement(ITreeElements parent, XPersonGroup group) {
		super(parent);
		this.group = group;
	}

	@Override
	public boolean hasChildren() {
		return false;
	}

	@Override
	public String getText() {
		return group.getName();
	}

	@Override
	public Image getImage() {
		return ResourceGetter.getImage("images/persons-icon16.png");
	}

	@Override
	public String getEditorClass() {
		return PersonGroupEditor.class.getName();
	}

	@Override
	public IEditorInput getEditorInput() {
		return new EditorInput(group.clone());
	}

}
