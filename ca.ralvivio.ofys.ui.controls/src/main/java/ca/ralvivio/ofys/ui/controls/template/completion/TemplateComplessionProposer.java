/*
 * Turns a search string into template completion proposals, using one of four query modes chosen
 * at construction. getProposalFrom normalizes the search to lowercase, asks the accessor for
 * matches in the chosen mode and wraps each template in a TemplateProposition. getHelperString
 * gives the label of the current mode and a Ctrl+Space hint naming the next one.
 */
package ca.ralvivio.ofys.ui.controls.template.completion;

import ca.ralvivio.ofys.data.middle.dataobjects.XCompletionProposalType;
import ca.ralvivio.ofys.data.middle.dataobjects.template.XTemplate;
import ca.ralvivio.ofys.ui.controls.template.TemplateAccessorClient;
import ca.ralvivio.ofys.ui.controls.textAssistant.CompletionProposer;
import ca.ralvivio.ofys.ui.controls.textAssistant.CompletionProposition;
import ca.ralvivio.ofys.ui.controls.textAssistant.EmptyCompletionProposition;
import ca.ralvivio.util1.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class TemplateComplessionProposer extends CompletionProposer<XTemplate, String> {
	public enum TemplateProposerType {
		USER_LAST_USED,
		USER_MOST_USED,
		CLIENT_MOST_USED,
		GLOBAL_MOST_USED;
	}
	private TemplateAccessorClient accessor;
	private XCompletionProposalType type;
	private TemplateProposerType proposerType;
	
	/**
	 * Constructeur
	 * @param accessor
	 * @param type
	 * @param proposerType 
	 */
	public TemplateComplessionProposer(TemplateAccessorClient accessor, XCompletionProposalType type,  TemplateProposerType proposerType) {
		super();
		this.accessor = accessor;
		this.type = type;
		this.proposerType = proposerType;
	}

	/* (non-Javadoc)
	 * @see ca.ralvivio.ofys.ui.controls.textAssistant.CompletionProposer#getProposal()
	 */
	public List<TemplateProposition> getProposal() { return null; }

	public List<CompletionProposition<XTemplate>> getProposalFrom(String desiredTexte) {
		desiredTexte = StringUtils.NormalizeToLowercase(desiredTexte);
		List<XTemplate> list = new ArrayList<XTemplate>();
		// With a null mode no query runs and the list stays empty. The accessor must return a
		// non-null list, because the result is iterated directly.
		if (proposerType != null)
			switch ( proposerType ) {
				case USER_LAST_USED:
					list = this.accessor.findLastUsed(this.type, desiredTexte);
					break;
				case USER_MOST_USED:
					list = this.accessor.findMostUsed(this.type, desiredTexte);
					break;
				case CLIENT_MOST_USED:
					list = this.accessor.findMostUsedClient(this.type, desiredTexte);
					break;
				case GLOBAL_MOST_USED:
					list = this.accessor.findMostUsedGlobal(this.type, desiredTexte);
					break;
				default:
					break;
			}
		List<CompletionProposition<XTemplate>> liProp = new ArrayList<CompletionProposition<XTemplate>>();
		for (XTemplate t:list)
			liProp.add(new TemplateProposition(t, this.accessor));
		// An empty result still yields one EmptyCompletionProposition, so callers always get at
		// least one entry.
		if(liProp.isEmpty())
			liProp.add(new EmptyCompletionProposition());
		return liProp;
	}
	public String[] getHelperString() { 
		if (proposerType != null)
			switch ( proposerType ) {
				case USER_LAST_USED:
					// The hints form a ring: last used leads to most used, then local, then
					// shared, then back to last used.
					return new String[] {"Derniers utilis\u00e9s", "'Ctrl+Esp' Plus utilis\u00e9s"};
				case USER_MOST_USED:
					return new String[] {"Plus utilis\u00e9s", "'Ctrl+Esp' Locaux"};
				case CLIENT_MOST_USED:
					return new String[] {"Locaux", "'Ctrl+Esp' Partag\u00e9s"};
				case GLOBAL_MOST_USED:
					return new String[] {"Partag\u00e9s", "'Ctrl+Esp' Derniers"};
				default:
			}
		// A null mode gets two empty strings.
		return new String[] {"", ""}; 
	}
}
