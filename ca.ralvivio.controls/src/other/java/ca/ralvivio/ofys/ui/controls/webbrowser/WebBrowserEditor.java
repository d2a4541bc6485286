/*
 * Sub-editor that hosts a single Browser widget filling its parent, with validation, saving and
 * cancel left as no-ops. load calls loadHtml right away only when the parent editor's input
 * already has a complete data object; otherwise it sets wasNotLoaded, and showDataObjectOverride
 * calls loadHtml when the data object is shown.
 */
package ca.ralvivio.ofys.ui.controls.webbrowser;

import ca.ralvivio.ofys.ui.controls.BaseMultiEditor;
import ca.ralvivio.ofys.ui.controls.BaseSubEditor;
import ca.ralvivio.ofys.ui.controls.EditorInput;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;

public class WebBrowserEditor extends BaseSubEditor {

	public Browser brwEncounter;

	public WebBrowserEditor(BaseMultiEditor parentEditor) {
		super(parentEditor);
	}
	
	final private String html = new String();
	private String report;
	private boolean wasNotLoaded = false;

	public boolean validControls() {
		return false;
	}

	@Override
	public void createMyControl(Composite parent) {
		canScroll = false;
		this.setPartName("Browser");		
		parent.setLayout(new FormLayout());
		brwEncounter = new Browser(parent, SWT.NONE);
		
		FormData data;

		data = new FormData();
		data.top = new FormAttachment(0, 0);
		// The -1 offset stops the browser one pixel above the parent's bottom edge.
		data.bottom = new FormAttachment(100, -1);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		brwEncounter.setLayoutData(data);
	}

	protected void dirtyChanged(boolean dirty) {
	
	}

	public boolean doSave() {
		return false;
	}

	@Override
	public void doCancel() {
	}

	public String getErrorMessage() {
		return null;
	}

	@Override
	public void load() {
		// The parent editor's input is cast to EditorInput, so it must be one.
		if (((EditorInput) this.getParentEditor().getEditorInput()).getCompleteDataObject() != null) {
			loadHtml();
		} else {
			wasNotLoaded = true;
		}

	}

	private void loadHtml() {
	}

	public String getHtml() {
  		return html;
	}


	public void setReport(String report) {
		this.report = report;
	}

	@Override
	public void showDataObjectOverride() {
		// Marks the editor for loading before the deferred call, whether or not load ran earlier.
		this.setShouldLoad(true);
		if (wasNotLoaded) loadHtml();
	}
}
