/*
 * Turns template text into either an HTML preview or the final text to insert. The text is parsed
 * into raw parts and fields; the preview shows each field as [name]. Final text for template text
 * with fields comes from a dialog where the user fills them, and is empty if the dialog is not
 * confirmed. For an XTemplate flagged as HTML a browser window edits the text instead, and the
 * accessor is told the template was used whenever non-null text results.
 */
package ca.ralvivio.ofys.ui.controls.assistant.gabarit.tools;

import ca.ralvivio.ofys.client.modules.template.DField;
import ca.ralvivio.ofys.client.modules.template.DRaw;
import ca.ralvivio.ofys.client.modules.template.TemplateDefinitionParser;
import ca.ralvivio.ofys.data.middle.dataobjects.template.XTemplate;
import ca.ralvivio.ofys.ui.controls.template.TemplateAccessorClient;
import ca.ralvivio.ofys.ui.controls.template.TemplateAssistTextDialog;
import ca.ralvivio.ofys.ui.controls.webbrowser.AdvancedBrowser;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.util1.IPair;

import java.util.List;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;

public class TemplateHelper
{
	/**
	 * Shared by the preview only; the final-text path builds its own parser on each call.
	 */
	private static final TemplateDefinitionParser parser = new TemplateDefinitionParser();
	private static TemplateAccessorClient accessor = TemplateAccessorClient.getInstance();
	
	public static String getDescriptionString(XTemplate t)
	{
		if (t != null)
		{
			// A template with null text yields an empty description.
			if (t.getText()!=null) return getDescriptionString(t.getText());
		}
		return "";
	}
	
	/**
	 * Raw parts are kept as they are and every other field becomes [name]. Line breaks and spaces
	 * are then made HTML-safe. Example: "a b\n" followed by field x gives "a&nbsp;b<br>[x]".
	 */
	public static String getDescriptionString(String text) {
		if (text==null) return "";
		List<DField> fields = parser.parse(text);
		String s = "";

		for (DField f : fields) {
			if (f instanceof DRaw) {
				s += ((DRaw) f).raw;
			} else {
				s += "[" + f.name + "]";
			}
		}
		s = s.replaceAll("\n", "<br>");
		s = s.replaceAll(" ", "&nbsp;");
		return s;
	}

	public static String getFinalString(XTemplate element) {
		String text = element.getText();
		// A null flag counts as false, so such templates go through the field dialog path.
		if (Boolean.TRUE.equals(element.getIsHtml())) {
			AdvancedBrowser browser = new AdvancedBrowser(UI.getWorkbenchShell(), text);
			browser.open();
			// If the browser is not confirmed, the original template text is returned unchanged.
			if (browser.isOkPressed()) {
				text = browser.getHtml();
			}
		} else {
			text = getFinalString(text);
		}
		// Use is recorded for any non-null result; the string path returns "" when the dialog is
		// not confirmed, and that still counts.
		if (text != null) {
			accessor.use(element.getId());
		}
		return text;
	}
	
	public static String getFinalString(String text) {
		return getFinalString(text,null);
	}

	public static String getFinalString(String text, TemplateHelperComplexCallback repCallBack) {
		TemplateDefinitionParser parser = new TemplateDefinitionParser();
		List<DField> fields = parser.parse(text);

		// Text made only of raw parts is returned as is, with no dialog.
		if (containsNonRaw(fields)) {
			final TemplateAssistTextDialog dialog = new TemplateAssistTextDialog(UI.getWorkbenchShell(), "", text);
			ShellAdapter shellAdapter = new ShellAdapter() {
				// Each time the dialog shell becomes active, every list control still alive
				// receives a Selection event, so its listeners run again.
				public void shellActivated(ShellEvent shellevent) {
					for (Control list:dialog.getLstListe()) {
						if (!list.isDisposed()) {
							list.notifyListeners(SWT.Selection, new Event());
						}
					}
				}
			};
			IPair<Shell, Integer> rep = dialog.buildAndOpen2(shellAdapter);
			// The pair's second value is the dialog's return code; only Window.OK keeps the
			// written text and runs the callback, with the dialog as its one argument.
			if (rep.getSecond() != null && rep.getSecond() == Window.OK) {
				text = dialog.getWriteText();
				if(repCallBack!=null){
					repCallBack.callback(dialog);
				}
			}
			else{
				// Any other outcome, a null code included, discards the text.
				text="";
			}
		}
		return text;

	}

	/**
	 * True as soon as one field is not raw; an empty list gives false.
	 */
	private static boolean containsNonRaw(List<DField> fields) {
		for (DField f : fields) {
			if (!(f instanceof DRaw))
				return true;
		}
		return false;
	}

	public static abstract class TemplateHelperSimpleCallback{
		public abstract void callback();
	}
	public static abstract class TemplateHelperComplexCallback{
		public abstract void callback(Object... objs);
	}
	
	
}
