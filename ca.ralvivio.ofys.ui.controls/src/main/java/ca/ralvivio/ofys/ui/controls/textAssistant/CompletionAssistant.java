/*
 * Builds an AssistantPopup for a control from a proposer and passes the user's choice to the
 * subclass. getPopup returns null until install runs, and each call to install builds a new popup.
 * The popup's opening word comes from getTextValue. Choosing a null proposition, including the two
 * placeholders given here, never reaches itemSelected.
 */
package ca.ralvivio.ofys.ui.controls.textAssistant;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.ui.controls.assistant.AssistantPopup;
import ca.ralvivio.ofys.ui.controls.assistant.AssistantProposer;
import ca.ralvivio.ofys.ui.controls.assistant.AssistantProposition;
import ca.ralvivio.ofys.ui.controls.assistant.NullAssistantProposition;

import org.eclipse.swt.widgets.Control;

/**
 * Puts an AssistantPopup of the proposer's propositions on a text control. The popup opens on the
 * word given by getTextValue() and hands the chosen proposition to itemSelected.
 */
public abstract class CompletionAssistant<A> {

	private final AssistantProposer<A> proposer;

	private AssistantPopup<A> popup;

	public CompletionAssistant(AssistantProposer<A> proposer) {
		this.proposer = proposer;
	}

	/**
	 * The word the popup searches for when it opens.
	 */
	public abstract String getTextValue();

	/**
	 * The chosen proposition; it may be a null proposition when nothing matched.
	 */
	public abstract void itemSelected(AssistantProposition<A> proposition);

	public void install(Control control) {
		// Both placeholders show the localized text of the AUCUN key.
		popup = new AssistantPopup<A>(control, proposer, new EmptyProposition<A>(Messages.getString("AUCUN")), //$NON-NLS-1$
				new EmptyProposition<A>(Messages.getString("AUCUN"))) { //$NON-NLS-1$
			@Override
			protected void selectElement(AssistantProposition<A> proposition) {
				// Null propositions stop here, so itemSelected only receives real ones.
				if (proposition instanceof NullAssistantProposition) {
					return;
				}
				itemSelected(proposition);
			}

			@Override
			protected String getOpenText() {
				String text = getTextValue();
				// A null word opens the popup with empty search text.
				return text == null ? "" : text; //$NON-NLS-1$
			}
		};
	}

	public AssistantPopup<A> getPopup() {
		return popup;
	}

	private static final class EmptyProposition<A> extends NullAssistantProposition<A> {
		private final String name;

		EmptyProposition(String name) {
			this.name = name;
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public String getDescription() {
			// Describes itself with the filter text inherited from NullAssistantProposition.
			return getFilterText();
		}
	}
}
