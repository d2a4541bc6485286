/*
 * Presents one template as a JFace proposal: the template name is the label and its text is the
 * content. The text is fetched the first time it is needed and stored back into the template.
 */
package ca.ralvivio.ofys.ui.controls.template.proposal;

import ca.ralvivio.ofys.data.middle.dataobjects.template.XTemplate;
import ca.ralvivio.ofys.ui.controls.template.TemplateAccessorClient;

import org.eclipse.jface.fieldassist.IContentProposal;

/**
 * A template offered in a proposal list: its name is shown, its text is the content. The text is
 * fetched from the accessor only when needed (see loadFully).
 */
public class TemplateContentProposalItem implements IContentProposal {

	private final TemplateAccessorClient accessor;

	private final XTemplate template;

	public TemplateContentProposalItem(TemplateAccessorClient accessor, XTemplate template) {
		this.accessor = accessor;
		this.template = template;
	}

	/**
	 * Fetches the template's text when the list gave only its header.
	 */
	public void loadFully() {
		// The text is fetched only when it is missing and the id is set and not negative;
		// otherwise it stays null and getContent gives "". The result is written into the
		// template, so later calls fetch again only if the accessor returned null.
		if (template.getText() == null && template.getId() != null && template.getId() >= 0) {
			template.setText(accessor.getText(template.getId()));
		}
	}

	public XTemplate getTemplate() {
		return template;
	}

	@Override
	public String getContent() {
		loadFully();
		return template.getText() == null ? "" : template.getText(); //$NON-NLS-1$
	}

	@Override
	public int getCursorPosition() {
		// The cursor goes after the content, for example 3 for "abc"; calling getContent here also
		// triggers the fetch.
		return getContent().length();
	}

	@Override
	public String getLabel() {
		return template.getName();
	}

	@Override
	public String getDescription() {
		return null;
	}
}
