/*
 * Wraps a JFace SourceViewer in a bordered composite and serves as its own content-assist
 * processor, offering completions from a list filled through the addCompletionProposal methods.
 * The constructor builds the composite, the viewer, the listeners and the ContentAssistant in that
 * order. Ctrl+Space, Ctrl-click or a right-button release opens the proposal list, but only while
 * the text widget is enabled and editable. computeCompletionProposals filters the stored proposals
 * by the word before the caret. A write string containing "${" opens an AssistantCompletionChoice
 * dialog before insertion. A static color shared by all instances seeds each border and colors the
 * bold ranges that getStyleRanges builds.
 */
package ca.ralvivio.controls;

import ca.ralvivio.ofys.data.middle.dataobjects.XCompletionProposalType;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.VerifyKeyListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * getInput and getSelection return null, and refresh and setSelection do nothing, so text goes in
 * and out through setInput, setText and getText instead.
 */
public class AssistText extends Viewer implements IContentAssistProcessor, IData {

	protected SourceViewer viewer;
	protected Composite   compMain;

	protected ContentAssistant			assistant;
	protected FormToolkit				toolkit;
	/**
	 * Proposals searched by computeCompletionProposals, kept in insertion order; only
	 * clearCompletionProposalList empties it.
	 */
	protected List<BaseCompletionProposal> 	lstProposal = new ArrayList<BaseCompletionProposal>();
	/**
	 * This and blueColor style the proposal popup and are disposed with the parent, together with
	 * color.
	 */
	protected final Color 				whiteColor = new Color(Display.getDefault(), 255, 255, 255);
	protected final Color 				blueColor  = new Color(Display.getDefault(), 0, 0, 255);
	protected       Color				color;
  
	/**
	 * Static, so each new instance overwrites it; getStyleRanges uses it to rebuild baseColor
	 * after that color has been disposed.
	 */
	protected static RGB                baseColorRgb;
	/**
	 * Shared by every instance; setColorAtIntro replaces it, but only instances built afterwards
	 * use the new value for their border.
	 */
	protected static Color				baseColor = new Color(Display.getDefault(), 128, 128, 128); 
	
	protected Color                     backgroundColor;
	protected StyledText				control;

	protected XCompletionProposalType	type;
	/**
	 * Kept so the "${" choice dialog receives the full list passed to addCompletionProposals.
	 */
	protected List<ICompletionProposalHibernate> lstCompletionProposal;
	
	public Object getInput() {

		return null;
	}

	public ISelection getSelection() {
		return null;
	}

	public void refresh() {
	}

	public void setSelection(ISelection selection, boolean reveal) {
	}

	public IContextInformation[] computeContextInformation(ITextViewer viewer, int offset) {
		return null;
	}

	public char[] getCompletionProposalAutoActivationCharacters() {
		return null;
	}

	public char[] getContextInformationAutoActivationCharacters() {
		return null;
	}

	public String getErrorMessage() {
		return null;
	}

	public IContextInformationValidator getContextInformationValidator() {
		return null;
	}

	/**
	 * Set in the constructor and handed to the choice dialog from inside the anonymous proposal.
	 */
	protected AssistText assistText = null;
	/**
	 * Constructeur par défaut
	 * 
	 * @param parent Composite qui contiendra cette classe
	 * @param tkForm FormToolkit
	 */
	public AssistText(Composite parent, FormToolkit tkForm) {
		// A null style gives a multi-line viewer with word wrap.
		this(parent, tkForm, null);
	}

	/**
	 * Constructeur par défaut
	 * 
	 * @param parent Composite qui contiendra cette classe
	 * @param tkForm FormToolkit
	 * @param style  Le style du composant
	 */
	public AssistText(Composite parent, FormToolkit tkForm, Integer style) {
		assistText = this;
		// With a toolkit the composite gets form styling; without one it is a plain SWT composite.
		if(tkForm != null)
			compMain = tkForm.createComposite(parent);
		else
			compMain = new Composite(parent, SWT.NONE);	
		toolkit = tkForm;
		backgroundColor = null;
		FormLayout layout = new FormLayout();
		layout.marginHeight = 3;
		layout.marginWidth = 4;
		compMain.setLayout(layout);
		baseColorRgb = baseColor.getRGB();
		// Copies the current static color, so later setColorAtIntro calls leave this border
		// unchanged; the copy is disposed with the parent.
		color = new Color(Display.getDefault(), baseColorRgb);
		viewer = new SourceViewer(compMain, null, style == null ? SWT.MULTI | SWT.WRAP : style);
		control = viewer.getTextWidget();
		// Starting with an empty document means getText and computeCompletionProposals have text
		// to read from the first call.
		viewer.setDocument(new Document(""));
		control.setDoubleClickEnabled(true);
		control.addTraverseListener(new TraverseListener() {
			public void keyTraversed(TraverseEvent e) {
				// Setting doit lets Tab and Shift+Tab move focus out of the multi-line widget
				// instead of typing a tab, and any selection is first collapsed to the caret.
				if (e.detail == SWT.TRAVERSE_TAB_PREVIOUS || e.detail == SWT.TRAVERSE_TAB_NEXT) {
					viewer.getTextWidget()
							.setSelection(viewer.getTextWidget().getCaretOffset());
					e.doit = true;
				}
			}
		});

		compMain.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				e.gc.setForeground(color);
				// Draws a one-pixel frame inside the bounds; the -1 keeps the right and bottom
				// edges visible, so a 100x20 composite gets a frame from (0,0) to (99,19).
				e.gc.drawRectangle(0, 0, compMain.getSize().x - 1, compMain.getSize().y - 1);
			}
		});

		control.addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent e) {
				// stateMask must equal CONTROL exactly, so Ctrl+Shift+Space does not trigger;
				// doit=false keeps the space from being typed.
				if (e.keyCode == ' ' && e.stateMask == SWT.CONTROL) {
					if(getStyledText().isEnabled() && getStyledText().getEditable())
						assistant.showPossibleCompletions();
					e.doit = false;
				}
			}
			public void keyReleased(KeyEvent e) {
			}
		});

		// Runs before the widget acts on the key, so doit=false here keeps the space out of the
		// text; it tests e.character where the key listener tests keyCode.
		control.addVerifyKeyListener(new VerifyKeyListener(){
			public void verifyKey(VerifyEvent e) {
				if (e.character == ' ' && e.stateMask == SWT.CONTROL) {
					if(getStyledText().isEnabled() && getStyledText().getEditable())
						assistant.showPossibleCompletions();
					e.doit = false;
				}
			}					
		});

		control.addMouseListener( new MouseListener() {
			public void mouseUp(MouseEvent e) {
				// A Ctrl-click or a right-button release also opens the list, under the same check.
				if ((e.stateMask & SWT.CONTROL) == SWT.CONTROL || e.button == 3) {
					if(getStyledText().isEnabled() && getStyledText().getEditable())
						assistant.showPossibleCompletions();
				}
			}
			public void mouseDoubleClick(MouseEvent e) {
			}
			public void mouseDown(MouseEvent e) {	
			}});			

		// Hooked to the parent rather than compMain, so the three instance colors are freed when
		// the parent is disposed; the static baseColor is not disposed here.
		parent.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				whiteColor.dispose();				
				blueColor.dispose();
				color.dispose();
			}
		});

		control.addModifyListener(new ModifyListener() {
			/**
			 * @see org.eclipse.swt.events.ModifyListener#modifyText(ModifyEvent)
			 **/
			public void modifyText(ModifyEvent e) {
				// Enforces the text limit after each change: with a limit of 5, a paste giving
				// "abcdefg" is cut to "abcde", and -1 means no limit. The setText call fires this
				// listener again, but that second pass finds the text within the limit.
				int textLimit = ((StyledText)e.widget).getTextLimit();
				if(textLimit != -1 && ((StyledText)e.widget).getText().length() > textLimit) {
					((StyledText)e.widget).setText(((StyledText)e.widget).getText().substring(0, textLimit));
				}
			}
		});

		assistant = new ContentAssistant();

		// With auto-insert, a single matching proposal is inserted directly without showing the
		// popup.
		assistant.enableAutoInsert(true);
		// Registers this object as the processor, so computeCompletionProposals answers for the
		// default content type.
		assistant.setContentAssistProcessor(this, IDocument.DEFAULT_CONTENT_TYPE);
		assistant.setContextInformationPopupBackground(whiteColor);
		assistant.setContextSelectorBackground(whiteColor);
		assistant.setProposalSelectorBackground(whiteColor);
		assistant.setProposalSelectorForeground(blueColor);
		assistant.setInformationControlCreator(new IInformationControlCreator() {
			public IInformationControl createInformationControl(Shell parent) {
				return new DefaultInformationControl(parent);
			}
		});

		assistant.install(viewer);

		// Attachments at 0 and 100 on every side make the text fill compMain inside the 3- and
		// 4-pixel margins set above.
		FormData data = new FormData();
		data.top 	 = new FormAttachment(0);
		data.bottom  = new FormAttachment(100);
		data.left 	 = new FormAttachment(0);
		data.right 	 = new FormAttachment(100);
		viewer.getTextWidget().setLayoutData(data);
	}
	
	/**
	 * Pour afficher la liste des propositions
	 */
	public void showPossibleCompletions() {
		assistant.showPossibleCompletions();
	}

	/**
	 * Pour changer le texte du composant
	 * 
	 * @param input le texte a mettre à l'intérieur du composant
	 */
	public void setInput(Object input) {
		// Replaces the whole document rather than editing it; input must not be null, since
		// toString is called on it.
		viewer.setDocument(new Document(input.toString()));
	}

	public Control getControl() {
		// Returns the outer bordered composite; getStyledText returns the text widget itself.
		return compMain;
	}

	public StyledText getStyledText() {
		return viewer.getTextWidget();
	}

	public void addCompletionProposal(BaseCompletionProposal proposal) {
		// Gives the proposal the viewer it will write into before it joins the list.
		proposal.setViewer(viewer);
		lstProposal.add(proposal);
	}

	public void addCompletionProposals(List<ICompletionProposalHibernate> lstCompletionProposal) {
		
		if(lstCompletionProposal != null) {
			// Keeps the list for the choice dialog. In each entry, the first string is shown and
			// the second is written; a null list changes nothing.
			this.lstCompletionProposal = lstCompletionProposal;
			
			ICompletionProposalHibernate completionProposal = null;
			for(int i=0;i<lstCompletionProposal.size();i++) {
				completionProposal = lstCompletionProposal.get(i);
				String displayString = completionProposal.getCompletionProposalStrings()[0];
				String writeString   = completionProposal.getCompletionProposalStrings()[1];
				this.addCompletionProposal(displayString, writeString);
			}
		}
	}

	public void addCompletionProposal(final String displayString, final String writeString) {
		addCompletionProposal(
			new BaseCompletionProposal()
			{
				public String getAdditionalProposalInfo() {return writeString;}
				public String getDisplayString()          {return displayString;}		
				public String getWriteString() {
					// A write string holding "${" goes through AssistantCompletionChoice: if open
					// returns 0 the dialog's text is used, and any other result inserts an empty
					// string. Strings without "${" are returned unchanged.
					String newString = writeString;
					
						if (writeString.indexOf("${") > -1 ) {
							AssistantCompletionChoice win = new AssistantCompletionChoice(assistText,
																						  AssistText.this.viewer.getControl().
																						  getShell(), newString,
																						  lstCompletionProposal);
							
							 int rep = win.open();
							 
							 if (rep==0) {
		
								 newString = win.getTextToWrite();
							 } else
								 newString = "";
							
						} 

					return newString;
				}
			});
	}

	public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset) {
		List<BaseCompletionProposal> 	proposals = new ArrayList<BaseCompletionProposal>();
		StringBuffer bufResult = new StringBuffer();
		String		 text	   = viewer.getTextWidget().getText();

		// Collects the word ending at the caret by scanning back to the nearest space or newline,
		// so text "foo ba" at offset 6 gives "ba". At offset 0, or right after a space or newline,
		// the prefix stays empty and every proposal matches.
		if(offset != 0 && !text.substring(offset - 1, offset).equals(" ") && (text.charAt(offset - 1) != '\n'))
			for (int i = offset - 1; (i >= 0 && text.charAt(i) != ' ' && text.charAt(i) != '\n'); --i)
				bufResult.insert(0, text.charAt(i));
		
		// Case-insensitive prefix match on the display string that keeps lstProposal order, so a
		// prefix "BA" matches both "bar" and "Back".
		for(int i = 0; i < lstProposal.size(); i++)
			if(lstProposal.get(i).getDisplayString().toLowerCase().startsWith(bufResult.toString().toLowerCase()))
				proposals.add(lstProposal.get(i));

		ICompletionProposal[] proposalResult = new ICompletionProposal[proposals.size()];
		for(int i = 0; i < proposals.size(); i++)
			proposalResult[i] = proposals.get(i);

		return proposalResult;
	}
	
	public void clearCompletionProposalList() {
		lstProposal.clear();
	}

	public void addProposalListener(IProposalListener listener) {
		// Reaches only the proposals already added; proposals added later get no listener from
		// this call.
		for (int i = 0; i < lstProposal.size(); i++) {
			lstProposal.get(i).addProposalListener(listener);
		}
		
	}

	/**
	 * Affects later getStyleRanges calls and the borders of instances built afterwards; existing
	 * borders keep their own copy.
	 */
	public static void setColorAtIntro(Color clValueBackground) {
		baseColor =  clValueBackground;
	}

	private static final Pattern pattern = Pattern.compile("\\x5b['-+> \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffda-zA-Z0-9]+\\x5d");

	public static StyleRange[] getStyleRanges(String text) {
		Matcher matcher = pattern.matcher(text);
		List<StyleRange> rangeList = new ArrayList<StyleRange>();

		// Rebuilds the shared color from the RGB saved at construction if it is null or has been
		// disposed.
		if(baseColor == null || baseColor.isDisposed())
			baseColor = new Color(Display.getDefault(), baseColorRgb);
		
		while(matcher.find()) {
			// Each range drops the first and last character of the match, so a match spanning 4 to
			// 9 yields a bold range starting at 5 with length 3.
			StyleRange range = new StyleRange(matcher.start() + 1,  
											  matcher.end() - matcher.start() - 2, 
											  baseColor, 
											  null, SWT.BOLD);
			rangeList.add(range);
		}

		StyleRange []ranges = new StyleRange[rangeList.size()];
		int i = 0;
		for(Object element : rangeList)
			ranges[i++] = (StyleRange)element;

		System.out.println("Apr\ufffds StyleRange...");
		return ranges;
	}
	
    public void setText(String note) {
      viewer.setDocument(new Document(note));
    }

    public String getText() {
      // Reads the document rather than the widget, and falls back to "" when no document is set.
      return viewer.getDocument() == null ? "" : viewer.getDocument().get();  
    }
    
    public void addModifyListener(ModifyListener modif) {
      getStyledText().addModifyListener(modif);
    }
}
