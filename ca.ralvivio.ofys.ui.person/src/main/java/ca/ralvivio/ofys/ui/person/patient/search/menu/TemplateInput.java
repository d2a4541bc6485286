/*
 * Editor input that carries a search template to the search template editor. Most IEditorInput
 * methods return fixed values: it reports that it does not exist and has no image, adapter,
 * persistable form or tooltip text. getName supplies the editor's title, and getTemplate hands the
 * editor the template it edits.
 */
package ca.ralvivio.ofys.ui.person.patient.search.menu;

import ca.ralvivio.ofys.data.middle.dataobjects.template.XTemplate;
import ca.ralvivio.util1.StringUtils;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

public class TemplateInput implements IEditorInput {

	/**
	 * Stored as passed in; SearchTemplateElement passes a clone, so edits never reach the tree's
	 * copy.
	 */
	private XTemplate	template;

	public TemplateInput(XTemplate t) {
		super();
		this.template = t;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IEditorInput#getAdapter(Class)
	 */
	@SuppressWarnings("unchecked")
	public Object getAdapter(Class adapter) {
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IEditorInput#exists()
	 */
	public boolean exists() {
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IEditorInput#getImageDescriptor()
	 */
	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IEditorInput#getName()
	 */
	public String getName() {
		String name = template.getName();
		// A blank name falls back to the fixed title "Nouveau modèle".
		return StringUtils.isBlank(name) ? "Nouveau modèle" : name;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IEditorInput#getPersistable()
	 */
	public IPersistableElement getPersistable() {
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IEditorInput#getToolTipText()
	 */
	public String getToolTipText() {
		return "";
	}

	public XTemplate getTemplate() {
		return template;
	}

}
