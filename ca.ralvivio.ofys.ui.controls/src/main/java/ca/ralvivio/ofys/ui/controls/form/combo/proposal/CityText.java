/*
 * Wraps a text field with a city autocomplete popup. init hands the underlying SWT Text to a
 * CityContentProposal, whose provider factory creates the TempProposalProvider and records it in
 * proposalProvider. Lookups normally go to the city index provider. setTempProposals puts a
 * one-time list into that same provider and opens the popup, so that list is what the popup shows
 * first.
 */
package ca.ralvivio.ofys.ui.controls.form.combo.proposal;

import ca.ralvivio.ofys.data.middle.dataobjects.XCity;
import ca.ralvivio.ofys.ui.controls.form.MyText;

import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.fieldassist.IContentProposalProvider;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Free-text city field with autocomplete from the city index. Proposals found another way (by
 * postal code for instance) can be offered once with setTempProposals.
 */
public class CityText extends MyText {

	/**
	 * The index provider, except right after setTempProposals, where the given proposals are
	 * offered once.
	 */
	private final class TempProposalProvider implements IContentProposalProvider {
		/**
		 * Used for every lookup when no one-time list is waiting.
		 */
		private final CityProposalProvider provider = new CityProposalProvider();
		/**
		 * The waiting one-time list: written by setTempProposals and cleared by the first lookup
		 * that reads it.
		 */
		private IContentProposal[] tempProposals;

		@Override
		public IContentProposal[] getProposals(String contents, int position) {
			// The list is read into a local and cleared before returning, so it answers exactly
			// one lookup. For example, after setTempProposals(p) the first call gives p, and the
			// next typed character gives index results again.
			IContentProposal[] temp = tempProposals;
			if (temp != null) {
				tempProposals = null;
				return temp;
			}
			return provider.getProposals(contents, position);
		}
	}

	public final class CityContentProposal extends AbstractContentProposal {

		public CityContentProposal(Text control) {
			super(control);
		}

		@Override
		protected IContentProposalProvider newProposalProvider() {
			// This is the only place proposalProvider is set, so setTempProposals depends on this
			// factory having been called already.
			proposalProvider = new TempProposalProvider();
			return proposalProvider;
		}
	}

	private TempProposalProvider proposalProvider;

	private CityContentProposal cityContentProposal;

	public CityText(final Composite parent, final int style, final FormToolkit toolkit) {
		super(parent, style, toolkit);
		init();
	}

	public CityText(final Composite parent, final int style) {
		super(parent, style);
		init();
	}

	private void init() {
		// The proposal is attached to the underlying SWT Text, not to this wrapper.
		cityContentProposal = new CityContentProposal((Text) getControl());
	}

	public CityContentProposal getCityContentProposal() {
		return cityContentProposal;
	}

	/**
	 * Opens the proposal popup on the given proposals; the next lookups use the index again.
	 */
	public void setTempProposals(IContentProposal[] proposals) {
		// A disposed control can't take focus or show a popup, so the call is dropped.
		if (getControl().isDisposed()) {
			return;
		}
		// Set before the popup opens so that its first lookup finds the list; passing null leaves
		// the popup on index results.
		proposalProvider.tempProposals = proposals;
		getControl().setFocus();
		cityContentProposal.getContentProposalAdapter().openProposalPopup();
	}

	public void selectNone() {
		clear();
	}

	public void select(final XCity e) {
		// Null clears the field, the same as selectNone.
		if (e == null) {
			clear();
		} else {
			// Only the name is written into the field; no city object is kept, so reading the
			// field back gives text only.
			setText(e.getName());
		}
	}
}
