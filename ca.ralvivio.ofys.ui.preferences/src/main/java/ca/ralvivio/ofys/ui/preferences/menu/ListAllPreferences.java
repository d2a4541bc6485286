/*
 * Root node of the preferences tree, whose children are rebuilt on every getChildren call from the
 * current session and user rights. With no session it returns an empty array even though
 * hasChildren always answers true. With a session, children from getChildrenByExtension come
 * first, then fixed nodes, then nodes gated by rights, and finally the web-link node.
 */
package ca.ralvivio.ofys.ui.preferences.menu;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XImageDecorator;
import ca.ralvivio.ofys.data.middle.dataobjects.XRight;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.ui.controls.AbstractTreeElement;
import ca.ralvivio.ofys.ui.controls.ITreeElements;
import ca.ralvivio.ofys.ui.controls.template.ListTemplateElement;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.preferences.labeldef.ListLabelDefElement;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorInput;

public class ListAllPreferences extends AbstractTreeElement {

	public ListAllPreferences(ITreeElements parent) {
		super(parent);
	}

	@Override
	public Object[] getChildren() {
		final List<ITreeElements> lstChilds = new ArrayList<ITreeElements>();
		// The session is read fresh on each call, so logging in or out changes the next expansion.
		XSession session = Application.get().getGlobalInstances().getSession();
		if (session != null) {
			lstChilds.addAll(getChildrenByExtension());
			lstChilds.add(new PreferencesElements(this));
			lstChilds.add(new ListTemplateElement(this));

			// Each right is checked separately; a missing right drops only that one node and keeps
			// the order of the rest.
			if (Application.get().getGlobalInstances().hasRight(XRight.EDIT_COMPLETION_COMBO_TYPE)) {
				lstChilds.add(new ListCompletionComboType(ListAllPreferences.this));
			}

			if (Application.get().getGlobalInstances().hasRight(XRight.EDIT_PATIENT_LABEL_REPORT)) {
				lstChilds.add(new ListPatientLabelType(ListAllPreferences.this));
			}

			if (Application.get().getGlobalInstances().hasRight(XRight.EDIT_LABEL_DEF)) {
				lstChilds.add(new ListLabelDefElement(ListAllPreferences.this));
			}

			lstChilds.add(new WebLinkEditorElement(ListAllPreferences.this));
		}
		// Copies the list into an ITreeElements array in list order, so the returned array's
		// element type is ITreeElements.
		ITreeElements[] child = new ITreeElements[lstChilds.size()];
		for (int i = 0; i < child.length; i++) {
			child[i] = lstChilds.get(i);
		}
		return child;
	}

	@Override
	public boolean hasChildren() {
		return true;
	}

	@Override
	public String getText() {
		return Messages.getString("PARAMETRES");
	}

	@Override
	public Image getImage() {
		return ResourceGetter.getImage("images/prop_general.gif");
	}

	@Override
	public String getEditorClass() {
		return null;
	}

	@Override
	public IEditorInput getEditorInput() {
		return null;
	}

	@Override
	public XImageDecorator getDecorators() {
		return XImageDecorator.NULL_DECORATORS;
	}

	@Override
	public void showContextMenu(Control control) {
	}

	@Override
	public boolean equals(Object toCompare) {
		boolean ret = false;
		// Equality compares against the hashCode inherited from the superclass.
		if ((toCompare instanceof ListAllPreferences) && (toCompare.hashCode() == this.hashCode())) {
			ret = true;
		}
		return ret;
	}

	@Override
	public void doKeyListener(Control control, KeyEvent ke) {
	}
}
