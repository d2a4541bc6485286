/*
 * Supplies a TemplateAccessorClient whose every query, whatever type, parent, search text or
 * paging value it gets, returns the same one-element list built in the constructor. Text lookup
 * and saving return null. Use and delete do nothing. A completion proposer wired to it therefore
 * shows one entry named "Fonction non disponible" whose text is empty.
 */
package ca.ralvivio.ofys.ui.controls.template;

import ca.ralvivio.ofys.data.middle.dataobjects.XCompletionProposalType;
import ca.ralvivio.ofys.data.middle.dataobjects.template.XTemplate;

import java.util.ArrayList;
import java.util.List;

public class NullTemplateAccessorClient extends TemplateAccessorClient {
	/**
	 * One list is created per client and every find method returns it by reference, so a caller
	 * that adds to or clears a returned list changes what all later calls see.
	 */
	private final List<XTemplate> list = new ArrayList<XTemplate>();

	/**
	 * Constructeur à vide
	 */
	public NullTemplateAccessorClient() {
		super();
		XTemplate template = new XTemplate();
		template.setName("Fonction non disponible");
		// The text is set to an empty string rather than left null, so TemplateProposition treats
		// the body as already loaded and does not call getText for this template.
		template.setText("");
		this.list.add(template);
	}

	/* (non-Javadoc)
	 * @see ca.ralvivio.ofys.ui.controls.template.TemplateAccessorClient#find(ca.ralvivio.ofys.data.middle.dataobjects.XCompletionProposalType, java.lang.String)
	 */
	@Override
	public List<XTemplate> find(XCompletionProposalType type, String search) {
		return this.list;
	}

	/* (non-Javadoc)
	 * @see ca.ralvivio.ofys.ui.controls.template.TemplateAccessorClient#getText(java.lang.Integer)
	 */
	@Override
	public String getText(Integer gabaritId) {
		// Callers that fetch a body lazily get null here; the template built in the constructor
		// does not reach this, because its text is non-null.
		return null;
	}

	/* (non-Javadoc)
	 * @see ca.ralvivio.ofys.ui.controls.template.TemplateAccessorClient#use(java.lang.Integer)
	 */
	@Override
	public void use(Integer gabaritId) {}

	/* (non-Javadoc)
	 * @see ca.ralvivio.ofys.ui.controls.template.TemplateAccessorClient#delete(java.lang.Integer)
	 */
	@Override
	public void delete(Integer gabaritId) {}

	/* (non-Javadoc)
	 * @see ca.ralvivio.ofys.ui.controls.template.TemplateAccessorClient#save(ca.ralvivio.ofys.data.middle.dataobjects.template.XTemplate)
	 */
	@Override
	public XTemplate save(XTemplate template) {
		// Returns null instead of the saved template, so a caller gets no stored copy or id back
		// from a save.
		return null;
	}

	/* (non-Javadoc)
	 * @see ca.ralvivio.ofys.ui.controls.template.TemplateAccessorClient#findLastUsed(ca.ralvivio.ofys.data.middle.dataobjects.XCompletionProposalType, java.lang.String)
	 */
	@Override
	public List<XTemplate> findLastUsed(XCompletionProposalType type, String search) {
		return this.list;
	}

	/* (non-Javadoc)
	 * @see ca.ralvivio.ofys.ui.controls.template.TemplateAccessorClient#findMostUsed(ca.ralvivio.ofys.data.middle.dataobjects.XCompletionProposalType, java.lang.String)
	 */
	@Override
	public List<XTemplate> findMostUsed(XCompletionProposalType type, String search) {
		return this.list;
	}

	/* (non-Javadoc)
	 * @see ca.ralvivio.ofys.ui.controls.template.TemplateAccessorClient#findMostUsedClient(ca.ralvivio.ofys.data.middle.dataobjects.XCompletionProposalType, java.lang.String)
	 */
	@Override
	public List<XTemplate> findMostUsedClient(XCompletionProposalType type, String search) {
		return this.list;
	}

	/* (non-Javadoc)
	 * @see ca.ralvivio.ofys.ui.controls.template.TemplateAccessorClient#findMostUsedGlobal(ca.ralvivio.ofys.data.middle.dataobjects.XCompletionProposalType, java.lang.String)
	 */
	@Override
	public List<XTemplate> findMostUsedGlobal(XCompletionProposalType type, String search) {
		return this.list;
	}

	/**
	 * These integer-keyed overloads ignore every argument, including the limit, offset, iChoix and
	 * iLongueur values, and return the shared list unchanged.
	 */
	public List<XTemplate> find(int type, String substring) { return this.list; }

	@Override
	public List<XTemplate> findOneListGrouping(Integer type, String substring) { return this.list; }

	public List<XTemplate> getAll(XCompletionProposalType type) { return this.list; }

	public List<XTemplate> findLastUsed(Integer parentId, String search) { return this.list; }

	public List<XTemplate> findMostUsed(Integer parentId, String search, Integer limit, Integer offset) { return this.list; }

	@Override
	public List<XTemplate> findMostUsedClient(Integer parentId, String search, Integer iChoix, Integer iLongueur) { return this.list; }

	@Override
	public List<XTemplate> findMostUsedGlobal(Integer parentId, String search, Integer iChoix, Integer iLongueur) { return this.list; }

	@Override
	public List<XTemplate> getAll(Integer parentId) { return this.list; }
}
