/*
 * Abstract base for content-assist proposals that insert a subclass's getWriteString into a
 * SourceViewer, replacing the partial word before the caret. Before insertion, the text passes
 * through an IVariablesReplacer, which defaults to an identity replacer. setViewer must be called
 * before apply, since apply reads and edits the viewer's text widget. VARIABLE_TEXT holds
 * localized variable names indexed by the VARIABLE_* constants.
 */
package ca.ralvivio.ofys.ui.controls;

import ca.ralvivio.controls.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IVariablesReplacer;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IdentityVariablesReplacer;
import ca.ralvivio.ofys.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

public abstract class BaseCompletionProposal implements ICompletionProposal {

	private SourceViewer viewer;
	/**
	 * Listeners added through addProposalListener; this class never notifies them.
	 */
	protected List<IProposalListener> lstProposalListener = new ArrayList();
	public static final String[] VARIABLE_TEXT = { Messages.getString("NOM"), Messages.getString("DATEDENAISSANCE"), Messages.getString("SEXE"),

	Messages.getString("DATEDUJOUR"), Messages.getString("NODOSSIER"),

	Messages.getString("TITRE"), Messages.getString("DATEDERENCONTRE"), Messages.getString("RAISONDECONSULTATION") };

	public static final int VARIABLE_NAME = 0;
	public static final int VARIABLE_BIRTH_DATE = 1;
	public static final int VARIABLE_GENDER = 2;
	public static final int VARIABLE_CURRENT_DATE = 3;
	public static final int VARIABLE_PATIENT_NO_DOSSIER = 4;
	public static final int VARIABLE_TITLE = 5;
	public static final int VARIABLE_ENCOUNTER_DATE = 6;
	public static final int VARIABLE_ENCOUNTER_REASON = 7;

	private final IVariablesReplacer<?> variablesReplacer;

	public BaseCompletionProposal() {
		this(new IdentityVariablesReplacer());
	}

	public BaseCompletionProposal(final IVariablesReplacer<?> variablesReplacer) {
		// A null replacer falls back to the identity replacer, so apply never needs a null check.
		if (variablesReplacer == null) {
			this.variablesReplacer = new IdentityVariablesReplacer();
		} else {
			this.variablesReplacer = variablesReplacer;
		}
	}

	@Override
	public abstract String getAdditionalProposalInfo();

	public abstract String getDisplayString();

	@Override
	public IContextInformation getContextInformation() {
		return null;
	}

	@Override
	public Image getImage() {
		return null;
	}

	@Override
	public Point getSelection(final IDocument document) {
		// Null because apply sets the caret itself.
		return null;
	}

	public abstract String getWriteString();

	@Override
	public void apply(final IDocument document) {
		int caretPosition = this.viewer.getTextWidget().getCaretOffset();
		StringBuilder viewerText = new StringBuilder(this.viewer.getTextWidget().getText());
		// find last whitespace
		int firstSpace = StringUtils.reverseIndexOf(viewerText, Math.min(caretPosition - 1, viewerText.length() - 1), '\n', ' ');
		// With no whitespace found, or an empty widget, the replacement starts at offset 0.
		int wordBeginPosition = ((firstSpace != -1) && (viewerText.length() != 0)) ? firstSpace + 1 : 0;

		String text = this.variablesReplacer.replaceVariables(getWriteString());

		this.viewer.getTextWidget().replaceTextRange(wordBeginPosition, caretPosition - wordBeginPosition, text);
		// The caret is placed just after the inserted text.
		this.viewer.getTextWidget().setCaretOffset(wordBeginPosition + text.length());

	}

	public void setViewer(final SourceViewer viewer) {
		this.viewer = viewer;
	}

	public void addProposalListener(final IProposalListener listener) {
		if (this.lstProposalListener == null) {
			this.lstProposalListener = new ArrayList();
		}
		// Null listeners are ignored; the list is recreated if a subclass has nulled it.
		if (listener != null) {
			this.lstProposalListener.add(listener);
		}

	}

}
