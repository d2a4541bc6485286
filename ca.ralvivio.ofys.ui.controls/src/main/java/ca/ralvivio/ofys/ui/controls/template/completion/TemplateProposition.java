/*
 * Wraps one XTemplate as a completion entry; its body is fetched from the accessor when first
 * needed and then cached in the template. The info popup shows the body with each variable field
 * as [name], followed by a list of those fields. Writing the entry lets the user edit HTML in a
 * browser or fill in the fields in a dialog, and records a use of the template.
 */
package ca.ralvivio.ofys.ui.controls.template.completion;

import ca.ralvivio.ofys.client.modules.template.DField;
import ca.ralvivio.ofys.client.modules.template.DList;
import ca.ralvivio.ofys.client.modules.template.DRaw;
import ca.ralvivio.ofys.client.modules.template.TemplateDefinitionParser;
import ca.ralvivio.ofys.data.middle.dataobjects.template.XTemplate;
import ca.ralvivio.ofys.ui.controls.template.TemplateAccessorClient;
import ca.ralvivio.ofys.ui.controls.template.TemplateAssistTextDialog;
import ca.ralvivio.ofys.ui.controls.textAssistant.CompletionProposition;
import ca.ralvivio.ofys.ui.controls.webbrowser.AdvancedBrowser;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.util1.JoinList;

import java.util.ArrayList;
import java.util.List;

public class TemplateProposition extends CompletionProposition<XTemplate> {
	private TemplateAccessorClient accessor;
	private TemplateDefinitionParser parser;
	/**
	 * Constructeur
	 * @param data
	 * @param accessor
	 */
	public TemplateProposition(XTemplate data, TemplateAccessorClient accessor) {
		super(data);
		this.accessor = accessor;
		this.parser = new TemplateDefinitionParser();
	}


	/* (non-Javadoc)
	 * @see org.eclipse.jface.text.contentassist.ICompletionProposal#getAdditionalProposalInfo()
	 */
	public String getAdditionalProposalInfo() {
		if (data.getText() == null) {
			data.setText(this.accessor.getText(data.getId()));
		}
		
		String text = data.getText();
		// Raw pieces are copied as they are. Every other field is shown as its bracketed name and
		// kept for the choices list.
		List<DField> fields = parser.parse(text);
		
		String s = "";
		
		List<DField> choices = new ArrayList<DField>();
		
		for ( DField f : fields ) {
			if (f instanceof DRaw) {
				s += ((DRaw) f).raw;
			}
			else {
				s += "[" + f.name + "]";
				choices.add(f);
			}
		}
		
		if (choices.size() > 0) {
			s += "\nChoix possibles \n\n";
			for ( DField c : choices ) {
				// The field's class name minus its first letter labels its kind. For example, a
				// DList named color with items red and blue adds "List - color", then a
				// tab-indented "red; blue".
				s += c.getClass ().getSimpleName ().substring ( 1 );
				s += " - " + c.name;
				if (c instanceof DList) {
					s += "\n\t" + new JoinList("; ", ((DList) c).items);
				}
				
				s += "\n";
			}
			return s;
		}
		
		return s;
	}
	
	/* (non-Javadoc)
	 * @see ca.ralvivio.ofys.ui.controls.textAssistant.CompletionProposition#getDisplayString()
	 */
	public String getDisplayString() { 
		return data.getName();
	}
	
	private boolean containsNonRaw ( List<DField> fields ) {
		for (DField f : fields ) {
			if (!(f instanceof DRaw)) {
				return true;
			}
		}
		
		return false;
	}
	
	public String getWriteString() {
		if (data.getText() == null) {
			data.setText(this.accessor.getText(data.getId()));
		}
		String text = data.getText();
		if (Boolean.TRUE.equals(data.getIsHtml())) {
			AdvancedBrowser browser = new AdvancedBrowser(UI.getWorkbenchShell(), text);
			
			browser.open();
			
			if (browser.isOkPressed()) {
				text = browser.getHtml();
			}
		}
		else {
			TemplateDefinitionParser parser = new TemplateDefinitionParser();

			List<DField> fields = parser.parse(text);
			
			if (containsNonRaw(fields)) {
				TemplateAssistTextDialog dialog = new TemplateAssistTextDialog ( UI.getWorkbenchShell(), data.getName(), fields );
				int result = dialog.buildAndOpen();
				// Only a dialog result of 0 keeps the filled-in text. Any other result writes an
				// empty string, which is non-null and so still counts as a use below.
				if (result == 0) {
					text = dialog.getWriteText();
				}
				else {
					text = "";
				}
			}
		}
		
		if (text != null)
			this.accessor.use(data.getId ());
		
		return text;
	}
}
