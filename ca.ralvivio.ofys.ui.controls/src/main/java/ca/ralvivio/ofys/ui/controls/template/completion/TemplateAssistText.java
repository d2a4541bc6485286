/*
 * Adds template completion to a text assistant: setType installs a completion assistant backed by
 * the shared TemplateAccessorClient on the viewer control. When the assistant asks for search
 * text, the current non-blank selection is used; if there is none, the word just before the caret
 * is taken and selected. When a template proposition is chosen, its text replaces that selection
 * and the caret moves past it.
 */
package ca.ralvivio.ofys.ui.controls.template.completion;

import ca.ralvivio.ofys.data.middle.dataobjects.XCompletionProposalType;
import ca.ralvivio.ofys.data.middle.dataobjects.template.XTemplate;
import ca.ralvivio.ofys.ui.controls.assistant.AssistantProposition;
import ca.ralvivio.ofys.ui.controls.assistant.gabarit.TemplateAssistantProposer;
import ca.ralvivio.ofys.ui.controls.assistant.gabarit.TemplateAssistantProposition;
import ca.ralvivio.ofys.ui.controls.template.TemplateAccessorClient;
import ca.ralvivio.ofys.ui.controls.textAssistant.AssistText;
import ca.ralvivio.ofys.ui.controls.textAssistant.CompletionAssistant;
import ca.ralvivio.util1.StringUtils;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class TemplateAssistText extends AssistText {
	private XCompletionProposalType type;

	/**
	 * Constructeur
	 * @param parent
	 * @param style
	 * @param toolkit
	 */
	public TemplateAssistText(Composite parent, int style, FormToolkit toolkit) {super(parent, style, toolkit);}

	/**
	 * Constructeur
	 * @param parent
	 * @param style
	 */
	public TemplateAssistText(Composite parent, int style) {super(parent, style);}

	/**
	 * Permet de connaitre le type
	 * @param type
	 */
	public void setType(XCompletionProposalType type) {
		this.type = type;

		try {
			// getInstance throws IllegalStateException when no client has been set, and that
			// failure, like any other here, surfaces as a RuntimeException.
			CompletionAssistant<XTemplate> contentAssistant = new CompletionAssistant<XTemplate>(new TemplateAssistantProposer(TemplateAccessorClient.getInstance(), type)){
				public String getTextValue(){
					return TemplateAssistText.this.getTextForSearch();
				}
				public void itemSelected(AssistantProposition<XTemplate> obj) {
					// Only template propositions insert text; any other selected item is ignored.
					if(obj != null && obj instanceof TemplateAssistantProposition) {
						TemplateAssistantProposition tp = (TemplateAssistantProposition) obj;
						TemplateAssistText.this.setTextAtOffset(tp.getText());
					}
				};
			};
			contentAssistant.install(this.viewer.getControl());
		} catch (final Exception e) {
			throw new RuntimeException (e);
		}
	}

	/**
	 * Permet de setter le text à l'offset du caret
	 * @param text
	 */
	private void setTextAtOffset(String text) {
		StyledText styleText = this.getStyledText();
		int[] select = styleText.getSelectionRanges();
		String baseText = this.getText();
		// Only the first selection range is used, and its start and length bracket the replaced
		// text. For example, "abc foo" with range (4,3) and proposal "foobar" gives "abc foobar"
		// with the caret at 10.
		String newText = baseText.substring(0, select[0]); 
		newText += text; 
		newText += baseText.substring(select[0]+select[1]);
		this.setText(newText);
		styleText.setCaretOffset(select[0]+text.length()); 
	}

	/**
	 * Permet de construire le texte de la recherche
	 * @return
	 */
	private String getTextForSearch() {
		StyledText st = getStyledText();
		if(StringUtils.isNotBlank(st.getSelectionText()))
			return st.getSelectionText();

		int offset = st.getCaretOffset() ;
		// The scan starts at the character left of the caret and walks backwards.
		offset-- ;

		StringBuilder sb = new StringBuilder (30);
		String strBase = st.getText();
		while ( true ) {
			if (offset < 0 || offset >= strBase.length())
				break;
			String c = strBase.charAt ( offset ) + "";
			// Any character other than a letter, digit, underscore, hyphen or one in the U+00C0 to
			// U+00FF accented range becomes a tab, which stops the scan.
			c = c.replaceAll("[^\\w\u00c0-\u00ff0-9_-]", "\t");
			if (c.contains("\t")) 
				break;
			sb.append ( c );
			offset-- ;
		}
		// Selecting the collected word is what lets setTextAtOffset replace it later. For example,
		// "abc foo" with the caret at 7 stops at the space (offset 3), selects (4,3) and returns
		// "foo" once the backward-built buffer is reversed.
		st.setSelectionRange(offset + 1, st.getCaretOffset() - (offset + 1));
		return sb.reverse ().toString();
	}

	/**
	 * Permet d'avoir le type
	 * @return
	 */
	public XCompletionProposalType getType() { return type; }

	/**
	 * Permet de setter le variablereplacer
	 * @param createTemplateParserVariableReplacer
	 */
	public void setVariablesReplacer(Object createTemplateParserVariableReplacer) {}

	public void setVisible(boolean b) { getStyledText().setVisible(b); }
}
