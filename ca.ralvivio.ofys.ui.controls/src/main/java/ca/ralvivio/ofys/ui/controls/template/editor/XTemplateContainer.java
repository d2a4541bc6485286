/*
 * Serves as an editor input for the templates of one completion proposal type. load asks the
 * template accessor for all templates stored under typeValue and wraps each one with the level it
 * has for the current session. It then swaps the new list in at the end. Equality uses the type
 * reference and typeValue, so two containers over the same type object and number stand for the
 * same input.
 */
package ca.ralvivio.ofys.ui.controls.template.editor;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.middle.dataobjects.XCompletionProposalType;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObjectList;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IEditableDataObjectList;
import ca.ralvivio.ofys.data.middle.dataobjects.template.XTemplate;
import ca.ralvivio.ofys.ui.controls.template.TemplateAccessorClient;
import ca.ralvivio.ofys.ui.controls.template.editor.XTemplateWrapper.XTemplateLevel;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

/**
 * Editor input holding the templates of one type, read by load(). typeValue is the number the
 * templates are stored under; it is the type's own id unless given apart.
 */
public class XTemplateContainer implements IEditorInput {

	private final XCompletionProposalType type;

	/**
	 * Defaults to type.id; when given separately, one type can have containers over several stored
	 * numbers.
	 */
	private final int typeValue;

	/**
	 * Empty until load runs.
	 */
	private IEditableDataObjectList<XTemplateWrapper> list = new EditableDataObjectList<XTemplateWrapper>();

	public XTemplateContainer(XCompletionProposalType type) {
		this(type, type.id);
	}

	public XTemplateContainer(XCompletionProposalType type, int typeValue) {
		this.type = type;
		this.typeValue = typeValue;
	}

	/**
	 * Reads the templates of typeValue and sorts each into its level: the logged user's own, the
	 * logged clinic's, or shared.
	 */
	public void load() {
		XSession session = Application.get().getGlobalInstances().getSession();
		// With no session, user or client, these ids stay null and every template falls through to
		// GLOBAL.
		Integer userId = session == null || session.getUser() == null ? null : session.getUser().getId();
		Integer clientId = session == null || session.getClient() == null ? null : session.getClient().getId();
		EditableDataObjectList<XTemplateWrapper> newList = new EditableDataObjectList<XTemplateWrapper>();
		for (XTemplate t : TemplateAccessorClient.getInstance().getAll(typeValue)) {
			XTemplateLevel level;
			// The user match is tested first, so a template that belongs to both the logged user
			// and the logged clinic is MINE.
			if (userId != null && userId.equals(t.getUserId())) {
				level = XTemplateLevel.MINE;
			} else if (clientId != null && clientId.equals(t.getClientId())) {
				level = XTemplateLevel.CLIENT;
			} else {
				level = XTemplateLevel.GLOBAL;
			}
			XTemplateWrapper w = new XTemplateWrapper(t, level);
			w.setNeutral();
			newList.add(w);
		}
		// The list is replaced as a whole, so a list obtained earlier from getList keeps the old
		// wrappers.
		list = newList;
	}

	public IEditableDataObjectList<XTemplateWrapper> getList() {
		return list;
	}

	public XCompletionProposalType getType() {
		return type;
	}

	public int getTypeValue() {
		return typeValue;
	}

	@Override
	public boolean exists() {
		// Eclipse leaves an input that does not exist out of its recently used editors, and a null
		// persistable means the input is not restored on restart.
		return false;
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	@Override
	public String getName() {
		// String.valueOf gives the text "null" for a null type instead of failing.
		return String.valueOf(type);
	}

	@Override
	public IPersistableElement getPersistable() {
		return null;
	}

	@Override
	public String getToolTipText() {
		return getName();
	}

	@Override
	public <T> T getAdapter(Class<T> adapter) {
		return null;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof XTemplateContainer && ((XTemplateContainer) obj).type == type
				&& ((XTemplateContainer) obj).typeValue == typeValue;
	}

	@Override
	public int hashCode() {
		// Containers that are equal share the same type object and so the same text, which keeps
		// their hashes equal.
		return 31 * String.valueOf(type).hashCode() + typeValue;
	}
}
