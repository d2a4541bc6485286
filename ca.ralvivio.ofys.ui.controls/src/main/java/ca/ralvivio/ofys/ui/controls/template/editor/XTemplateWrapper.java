/*
 * Wraps an XTemplate for the template editor's list with a fixed level and forwards reads and
 * writes to the template. The setters for name, text, type and the template itself call setUpdated
 * so the editable list sees the change; setId does not.
 */
package ca.ralvivio.ofys.ui.controls.template.editor;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.template.XTemplate;

/**
 * An XTemplate in the template editor's list, with the level it belongs to: the user's own, the
 * clinic's or a shared one. Changes made through the wrapper mark it updated.
 */
public class XTemplateWrapper extends EditableDataObject {
	private static final long serialVersionUID = 1L;

	public enum XTemplateLevel {
		MINE,
		CLIENT,
		GLOBAL;
	}

	private XTemplate template;

	/**
	 * Final, so a clone keeps the same level.
	 */
	private final XTemplateLevel level;

	public XTemplateWrapper(XTemplate template, XTemplateLevel level) {
		this.template = template;
		this.level = level;
	}

	public XTemplate getTemplate() {
		return template;
	}

	public void setTemplate(XTemplate template) {
		this.template = template;
		setUpdated();
	}

	public XTemplateLevel getLevel() {
		return level;
	}

	@Override
	public Integer getId() {
		return template.getId();
	}

	@Override
	public void setId(Integer id) {
		// Unlike the other setters, this one does not call setUpdated, so assigning an id leaves
		// the wrapper's state unchanged.
		template.setId(id);
	}

	public String getName() {
		return template.getName();
	}

	public void setName(String name) {
		template.setName(name);
		setUpdated();
	}

	public String getText() {
		return template.getText();
	}

	public void setText(String text) {
		template.setText(text);
		setUpdated();
	}

	public void setType(Integer type) {
		template.setType(type);
		// setType2 runs after the new type is set, on the same template.
		template.setType2();
		setUpdated();
	}

	/**
	 * The copy wraps its own copy of the template, so edits to one leave the other as it was.
	 */
	@Override
	public XTemplateWrapper clone() {
		XTemplateWrapper c = (XTemplateWrapper) super.clone();
		// The shallow copy from super.clone would share the template, so it is replaced here; a
		// null template stays null.
		c.template = template == null ? null : template.clone();
		return c;
	}

	@Override
	public String toString() {
		// Gives "null" when no template is set.
		return String.valueOf(template);
	}
}
