/*
 * Connects a JFace ContentProposalAdapter on a control to template lookups of one type. The
 * adapter asks MyContentProposalProvider for proposals. The provider joins the fixed templates
 * with the accessor's results and turns each template into an item through the subclass's factory.
 * Accepting a proposal writes nothing into the control, so listeners added through
 * getContentProposalAdapter must handle the choice.
 */
package ca.ralvivio.ofys.ui.controls.template.proposal;

import ca.ralvivio.ofys.data.middle.dataobjects.XCompletionProposalType;
import ca.ralvivio.ofys.data.middle.dataobjects.template.XTemplate;
import ca.ralvivio.ofys.ui.controls.template.TemplateAccessorClient;
import ca.ralvivio.util1.ProviderAR;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.fieldassist.ContentProposalAdapter;
import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.fieldassist.IContentProposalProvider;
import org.eclipse.jface.fieldassist.IControlContentAdapter;
import org.eclipse.swt.widgets.Control;

/**
 * Offers the templates of one type in a proposal popup on a control. Fixed templates come first,
 * then those the accessor finds for the control's content. Subclasses say how a template becomes
 * a proposal.
 */
public abstract class TemplateContentProposalAdapter {

	/**
	 * Lists the fixed templates, then the stored ones of the type.
	 */
	public class MyContentProposalProvider implements IContentProposalProvider {

		/**
		 * Never null, because setFixed turns null into the empty list.
		 */
		private List<XTemplate> fixed = Collections.emptyList();

		public void setFixed(List<XTemplate> fixed) {
			this.fixed = fixed == null ? Collections.<XTemplate> emptyList() : fixed;
		}

		@Override
		public IContentProposal[] getProposals(String contents, int position) {
			// The fixed list is copied, so adding the accessor's results never changes the list
			// the caller passed in.
			List<XTemplate> templates = new ArrayList<XTemplate>(fixed);
			// Null or empty content lists every template of the type; otherwise the accessor
			// searches with the content. For example, fixed [A] and a search giving [B, C] produce
			// proposals A, B, C in that order.
			if (contents == null || contents.isEmpty()) {
				templates.addAll(getAccessor().getAll(type));
			} else {
				templates.addAll(getAccessor().find(type, contents));
			}
			IContentProposal[] proposals = new IContentProposal[templates.size()];
			for (int i = 0; i < proposals.length; i++) {
				// Each template gets a new item from the factory on every lookup, so items are not
				// reused between popups.
				proposals[i] = getItemFactory().get(templates.get(i));
			}
			return proposals;
		}
	}

	private final XCompletionProposalType type;

	private final MyContentProposalProvider provider;

	private final ContentProposalAdapter contentProposalAdapter;

	/**
	 * Filled lazily by getItemFactory.
	 */
	private ProviderAR<XTemplate, TemplateContentProposalItem> itemFactory;

	public TemplateContentProposalAdapter(Control control, XCompletionProposalType type, IControlContentAdapter controlContentAdapter) {
		this.type = type;
		this.provider = new MyContentProposalProvider();
		this.contentProposalAdapter = new ContentProposalAdapter(control, controlContentAdapter, provider, null, null);
		// The chosen template is handed to the listeners; nothing is written into the control.
		contentProposalAdapter.setProposalAcceptanceStyle(ContentProposalAdapter.PROPOSAL_IGNORE);
	}

	/**
	 * How a template becomes a proposal; asked for once, on first use.
	 */
	protected abstract ProviderAR<XTemplate, TemplateContentProposalItem> initContentProposalItemFactory();

	private ProviderAR<XTemplate, TemplateContentProposalItem> getItemFactory() {
		// Called on the first lookup rather than in the constructor, so a subclass's own fields
		// are already set when it builds the factory.
		if (itemFactory == null) {
			itemFactory = initContentProposalItemFactory();
		}
		return itemFactory;
	}

	public TemplateAccessorClient getAccessor() {
		// Always the shared accessor instance.
		return TemplateAccessorClient.getInstance();
	}

	public MyContentProposalProvider getMyContentProposalProvider() {
		return provider;
	}

	public ContentProposalAdapter getContentProposalAdapter() {
		return contentProposalAdapter;
	}

	public void showContentProposalPopup() {
		contentProposalAdapter.openProposalPopup();
	}
}
