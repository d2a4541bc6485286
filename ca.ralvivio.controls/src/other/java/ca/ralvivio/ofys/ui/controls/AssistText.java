/*
 * Wraps the StyledText of a JFace SourceViewer with a content assistant. setCompletionProposals
 * turns model proposals into ControlProposal objects, and Processor filters them by the word
 * before the caret. The popup opens on Ctrl+Space, or on a mouse-up with Ctrl held or button 3,
 * but only while the widget is enabled and editable. If a chosen proposal's text contains "${", a
 * dialog asks for the text to insert. Subclasses supply refresh and the listener registration, and
 * the constructor calls that registration before the subclass's own field initializers have run.
 */
package ca.ralvivio.ofys.ui.controls;

import ca.ralvivio.ofys.data.middle.dataobjects.CompletionProposalListener;
import ca.ralvivio.ofys.data.middle.dataobjects.XCompletionProposalType;
import ca.ralvivio.ofys.data.middle.dataobjects.XICompletionProposal;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IVariablesReplacer;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IdentityVariablesReplacer;
import ca.ralvivio.ofys.ui.controls.actions.IRefreshable;
import ca.ralvivio.ofys.ui.library.ResourceGetter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.text.DefaultInformationControl;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.VerifyKeyListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.FormToolkit;

public abstract class AssistText implements IAssistText, CompletionProposalListener, IRefreshable, IControl {
	private static final Logger logger = Logger.getLogger(AssistText.class.getName());

	/**
	 * Pairs the label shown in the popup with the text to insert, and shows the raw insert text as
	 * additional info.
	 */
	final class ControlProposal extends BaseCompletionProposal {
		private final String writeString;
		private final String displayString;
		private SourceViewer sourceViewer;

		ControlProposal(
				final IVariablesReplacer<?> variablesReplacer, final String displayString, final String writeString, final SourceViewer sourceViewer) {
			super(variablesReplacer);
			this.writeString = writeString;
			this.displayString = displayString;
			this.sourceViewer = sourceViewer;
			setViewer(sourceViewer);
		}


		@Override
		public String getAdditionalProposalInfo() {
			return writeString;
		}


		@Override
		public String getDisplayString() {
			return displayString;
		}


		@Override
		public String getWriteString() {
			// A null write string becomes empty. When the text contains "${", the
			// AssistantCompletionChoice dialog opens with every model proposal. OK returns the
			// dialog's text, and any other result returns an empty string.
			String newString = StringUtils.defaultString(writeString, ""); //$NON-NLS-1$
			if (newString.indexOf("${") > -1) { //$NON-NLS-1$
				final AssistantCompletionChoice win = new AssistantCompletionChoice(
						AssistText.this, sourceViewer.getControl().getShell(), newString, modelProposals);
				final int rep = win.open();
				if (rep == Window.OK) {
					newString = win.getTextToWrite();
				} else {
					newString = StringUtils.EMPTY;
				}
			}
			return newString;
		}


		/**
		 * Keeps the local viewer in step with the base class, so the dialog's parent shell comes
		 * from the current viewer.
		 */
		@Override
		public void setViewer(final SourceViewer viewer) {
			sourceViewer = viewer;
			super.setViewer(viewer);
		}

	}

	private final class Processor implements IContentAssistProcessor {
		public Processor() {
			super();
		}


		@Override
		public ICompletionProposal[] computeCompletionProposals(
				final ITextViewer viewer, final int offset) {
			final List<ICompletionProposal> proposals = new ArrayList<ICompletionProposal>();
			final StringBuilder result = new StringBuilder();
			final String text = viewer.getTextWidget().getText();

			// The prefix is the run of characters between the caret and the previous space or
			// newline. For example, text "foo ba" at offset 6 gives "ba". Offset 0, or a space or
			// newline just before the caret, leaves the prefix empty, so every proposal matches.
			if (offset != 0
					&& !text.substring(offset - 1, offset).equals(" ") //$NON-NLS-1$
					&& (text.charAt(offset - 1) != '\n')) {
				for (int i = offset - 1; i >= 0
						&& !((text.charAt(i) == ' ') || (text.charAt(i) == '\n')); i--) {
					result.insert(0, text.charAt(i));
				}
			}

			// Matching is a case-insensitive startsWith on the display string, so prefix "ba"
			// keeps both "Bar" and "base".
			for (final ICompletionProposal proposal : controlProposals) {
				if (proposal.getDisplayString().toLowerCase()
						.startsWith(result.toString().toLowerCase())) {
					proposals.add(proposal);
				}
			}
			final ICompletionProposal[] proposalResult = new ICompletionProposal[proposals
																				 .size()];
			for (int i = 0; i < proposals.size(); i++) {
				proposalResult[i] = proposals.get(i);
			}
			return proposalResult;
		}


		/**
		 * The null results below give no context information and no auto-activation characters, so
		 * the popup opens only from the key and mouse handlers.
		 */
		@Override
		public IContextInformation[] computeContextInformation(
				final ITextViewer viewer, final int documentOffset) {
			return null;
		}


		@Override
		public char[] getCompletionProposalAutoActivationCharacters() {
			return null;
		}


		@Override
		public char[] getContextInformationAutoActivationCharacters() {
			return null;
		}


		@Override
		public IContextInformationValidator getContextInformationValidator() {
			return null;
		}


		@Override
		public String getErrorMessage() {
			return null;
		}
	}

	/**
	 * The dispose listener releases this grey through ResourceGetter. White serves as the
	 * background of the assistant popups.
	 */
	final Color color = ResourceGetter.getColor(128, 128, 128);
	private final Color white = ResourceGetter.getColor(255, 255, 255);
	protected XCompletionProposalType type;

	ContentAssistant assistant;
	/**
	 * Both arrays start empty, so Processor returns no proposals before setCompletionProposals is
	 * first called.
	 */
	XICompletionProposal[] modelProposals = new XICompletionProposal[0];
	ControlProposal[] controlProposals = new ControlProposal[0];
	private SourceViewer viewer;
	private IDocument document;
	StyledText control;
	private IVariablesReplacer<?> variablesReplacer;
	private final Map<String, Object> data = new HashMap<String, Object>();

	private FormToolkit toolkit = null;
	private Color backgroundColor = null;

	public AssistText(Composite parent, int style, FormToolkit toolkit) {
		this(parent, style, toolkit, null);
	}
	
	public AssistText(Composite parent, int style, FormToolkit toolkit, IVariablesReplacer<?> varReplacer) {
		// The toolkit border style is ORed in before the widget is created, because SWT styles are
		// fixed at creation. The starting background is recorded so that setEditable and
		// setEnabled can restore it.
		this(parent, style | (toolkit == null ? 0 : toolkit.getBorderStyle()), varReplacer);
		if (toolkit != null) {
			toolkit.paintBordersFor(control);
		}
		this.toolkit = toolkit;
		backgroundColor = getControl().getBackground();
	}
	
	public AssistText(final Composite parent, int style) {
		this(parent, style, (IVariablesReplacer<?>) null);
	}

	public AssistText(final Composite parent, int style, final IVariablesReplacer<?> varReplacer) {
		super();
		this.document = new Document(""); //$NON-NLS-1$
		this.viewer = new SourceViewer(parent, null, style);
		viewer.setDocument(document);
		this.control = viewer.getTextWidget();
		this.control.setDoubleClickEnabled(true);
		this.control.addTraverseListener(new TraverseListener() {

			@Override
			public void keyTraversed(final TraverseEvent e) {
				// Arrow traversal collapses any selection to the caret.
				if (e.detail == SWT.TRAVERSE_ARROW_NEXT
						|| e.detail == SWT.TRAVERSE_ARROW_PREVIOUS) {
					control.setSelection(control.getCaretOffset());
					e.doit = true;
				}
			}
		});
		this.control.addFocusListener(new FocusAdapter() {

			@Override
			public void focusGained(final FocusEvent e) {
			}
		});

		this.control.addDisposeListener(new DisposeListener() {


			@Override
			@SuppressWarnings("synthetic-access")
			public void widgetDisposed(final DisposeEvent e) {
				ResourceGetter.dispose(color);
			}

		});

		this.control.addKeyListener(new KeyListener() {

			@Override
			public void keyPressed(final KeyEvent e) {
				if (e.keyCode == ' ' && e.stateMask == SWT.CTRL) {
					if (getStyledText().isEnabled() && getStyledText().getEditable()) {
						assistant.showPossibleCompletions();
					}
					e.doit = false;
				}
			}


			@Override
			public void keyReleased(final KeyEvent e) {
			}
		});
		
		// The verify key listener checks the character and the key listener checks the keyCode, so
		// Ctrl+Space is caught either way. Setting doit to false keeps the space from being typed.
		this.control.addVerifyKeyListener(new VerifyKeyListener() {
			@Override
			public void verifyKey(final VerifyEvent e) {
				if (e.character == ' ' && e.stateMask == SWT.CTRL) {
					if (getStyledText().isEnabled() && getStyledText().getEditable()) {
						assistant.showPossibleCompletions();
					}
					e.doit = false;
				}
			}

		});

		this.control.addMouseListener(new MouseListener() {

			@Override
			public void mouseDoubleClick(final MouseEvent e) {
			}


			@Override
			public void mouseDown(final MouseEvent e) {
			}


			@Override
			public void mouseUp(final MouseEvent e) {
				// A mouse-up with Ctrl held, or with button 3, opens the proposals.
				if (((e.stateMask & SWT.CTRL) == SWT.CTRL) || (e.button == 3)) {
					if (getStyledText().isEnabled() && getStyledText().getEditable()) {
						assistant.showPossibleCompletions();
					}
				}
			}
		});

		this.control.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				int textLimit = ((StyledText) e.widget).getTextLimit();
				// A limit of -1 means unlimited. Otherwise the text is cut to the limit, so 12
				// characters with a limit of 10 keep the first 10. The setText call fires this
				// listener again, but the length then equals the limit and nothing more changes.
				if (textLimit != -1) {
					// Si la longueur du texte est plus grande que la limite permise
					// on tronque le contenu
					if (((StyledText) e.widget).getText().length() > textLimit) {
						((StyledText) e.widget).
								setText(((StyledText)e.widget).getText().substring(0, textLimit));					
					}
				}
				
			}
		});
		this.assistant = new ContentAssistant();

		// With auto insert on, a lone matching proposal is inserted without showing the popup.
		this.assistant.enableAutoInsert(true);

		this.assistant.setContentAssistProcessor(new Processor(),
				IDocument.DEFAULT_CONTENT_TYPE);

		this.assistant.setContextInformationPopupBackground(white);

		this.assistant.setContextSelectorBackground(white);

		this.assistant.setProposalSelectorBackground(white);

		this.assistant
		.setInformationControlCreator(new IInformationControlCreator() {

			@Override
			public IInformationControl createInformationControl(
					final Shell parent) {
				return new DefaultInformationControl(parent);
			}
		});

		// The assistant is installed only after its processor and colours are set. A null
		// varReplacer falls back to IdentityVariablesReplacer.
		this.assistant.install(viewer);
		if (varReplacer == null) {
			this.variablesReplacer = IdentityVariablesReplacer.INSTANCE;
		} else {
			this.variablesReplacer = varReplacer;
		}

		this.addListenerToCompletionProposalTypeAccessorClient();
	}
	public abstract void addListenerToCompletionProposalTypeAccessorClient();


	@Override
	public Control getControl() {
		return viewer.getTextWidget();
	}

	public StyledText getStyledText() {
		return this.viewer.getTextWidget();
	}


	@Override
	public String getText() {
		return this.viewer.getTextWidget().getText();
	}
	
	@Override
	public void setTextKeepSelection(String text) {
		setText(text);
	}


	@Override
	public void setText(String text) {
		if (text == null) {
			text = "";
		}
		StyledText control = this.viewer.getTextWidget();
		
		// The caret is clamped to the new text length, so an old caret at 8 with a new 5-character
		// text moves to 5. If an IllegalArgumentException occurs, offset+1 is tried, then
		// offset-1, and if both fail the old and new state is logged.
		final int oldCaretOffset = control.getCaretOffset();
		int newCaretOffset = oldCaretOffset;
		final String oldText = document.get();
		try {
			document.set(text);
			newCaretOffset = text.length() < oldCaretOffset ? text.length()	: oldCaretOffset;
			control.setCaretOffset(newCaretOffset);
		} catch (IllegalArgumentException e) {
			try {
				control.setCaretOffset(newCaretOffset + 1);
			} catch (Exception e2) {
				try {
					control.setCaretOffset(newCaretOffset - 1);
				} catch (Exception e3) {
					logger.log(Level.WARNING, "Failed to seText on assistText. oldText=" + oldText + ", oldTextLength=" + (oldText == null ? 0 : oldText.length()) + 
							", newText=" + text + ", newTextLength=" + text.length() + 
							", oldCaretOffset=" + oldCaretOffset + " newCaretOffset=" + newCaretOffset, e3);
				}
			}
		}
	}

	@Override
	public abstract void refresh();

	@Override
	public void setCompletionProposals(
			final XICompletionProposal[] completionProposals) {
		// Each proposal captures the variablesReplacer current at this call, so a later
		// setVariablesReplacer does not affect existing proposals. The new array is filled
		// completely before it replaces controlProposals.
		this.modelProposals = completionProposals;
		final ControlProposal[] newControlProposals = new ControlProposal[modelProposals.length];
		for (int i = 0; i < modelProposals.length; i++) {
			newControlProposals[i] = new ControlProposal(
					this.variablesReplacer, modelProposals[i].getName(),
					modelProposals[i].getResult(), viewer);
		}
		controlProposals = newControlProposals;
		viewer.refresh();
	}


	@Override
	public Object getData(final String key) {
		if (key == null) {
			return null;
		}
		return this.data.get(key);
	}


	@Override
	public void setData(
			final String key, final Object object) {
		// setData rejects a null key, while getData simply returns null for one.
		if (key == null) {
			throw new IllegalArgumentException();
		}
		this.data.put(key, object);
	}


	@Override
	public void setType(
			final XCompletionProposalType type) {
		// Setting the type triggers refresh at once.
		this.type = type;
		refresh();
	}


	@Override
	public XCompletionProposalType getType() {
		return this.type;
	}


	@Override
	public IVariablesReplacer<?> getVariablesReplacer() {
		return this.variablesReplacer;
	}


	@Override
	public void setVariablesReplacer(final IVariablesReplacer<?> variablesReplacer) {
		this.variablesReplacer = variablesReplacer;
	}
	
	@Override
	public void setEditable(boolean editable) {
		if (toolkit != null) {
			if (editable) {
				getControl().setBackground(backgroundColor);
			} else {
				// Non-editable widgets take the toolkit's DISABLED_BACKGROUND_COLOR, and only when
				// a toolkit was supplied.
				getControl().setBackground(toolkit.getColors().getColor("DISABLED_BACKGROUND_COLOR"));
			}
		}
		getStyledText().setEditable(editable);
	}

	@Override
	public void setEnabled(boolean enabled) {
		if (toolkit != null) {
			// An enabled but non-editable widget keeps the disabled background.
			if (enabled && control.getEditable()) {
				getControl().setBackground(backgroundColor);
			} else {
				getControl().setBackground(toolkit.getColors().getColor("DISABLED_BACKGROUND_COLOR"));
			}
		}
		getControl().setEnabled(enabled);
	}	

	@Override
	public void shouldRefresh(XCompletionProposalType type) {
		// Types are compared by identity, so only the same instance triggers refresh.
		if (getType() == type) {
			refresh();
		}
	}
}
