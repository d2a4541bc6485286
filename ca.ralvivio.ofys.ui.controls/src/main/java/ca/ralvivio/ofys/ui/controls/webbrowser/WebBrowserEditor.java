/*
 * Hosts a Browser that fills the sub-editor's area; validation, saving and cancelling do nothing
 * here. load() loads the HTML at once only if the parent editor's input already holds a complete
 * data object. Otherwise it sets wasNotLoaded, and showDataObjectOverride loads the HTML when the
 * page is displayed.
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
	public WebBrowserEditor(BaseMultiEditor parentEditor) {
		super(parentEditor);
	}
	public Browser	brwEncounter;
	private String html = new String();
 	private String report;
 	/**
 	 * Set by load() when no complete data object was available; showDataObjectOverride checks it
 	 * to load later.
 	 */
 	private boolean wasNotLoaded = false;
	
	public boolean validControls() {
		// Always reports the controls as not valid.
		return false;
	}

	@Override
	public void createMyControl(Composite parent) {
		this.canScroll = false;
		this.setPartName("Browser");
		parent.setLayout(new FormLayout());

		brwEncounter = new Browser(parent, SWT.NONE);

		FormData data = new FormData();
		data.top = new FormAttachment(0, 0);
		// The -1 offset keeps the browser one pixel above the bottom edge of its parent.
		data.bottom = new FormAttachment(100, -1);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		brwEncounter.setLayoutData(data);
	}

	protected void dirtyChanged(boolean dirty) {
		// do nothing
	}

	public boolean doSave() {
		// do nothing
		return false;
	}

	@Override
	public void doCancel() {
		// do nothing.
	}

	public String getErrorMessage() {
		return null;
	}

	@Override
	public void load() {
		// Sans objet complet, le chargement est reporte a l'affichage
		if (((EditorInput) this.getParentEditor().getEditorInput()).getCompleteDataObject() != null)
			loadHtml();
		else this.wasNotLoaded = true;
	}

	private void loadHtml() {
		
	}
	public String getHtml() {
		return this.html;
	}

	public void setReport(String report) {
		this.report = report;
	}

	@Override
	public void showDataObjectOverride() {
		setShouldLoad(true);
		if (this.wasNotLoaded) {
			this.loadHtml();
			
		}
	}

}
