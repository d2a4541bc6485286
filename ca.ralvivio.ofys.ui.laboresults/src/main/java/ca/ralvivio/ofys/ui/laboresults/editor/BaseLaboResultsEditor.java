/*
 * Provides the shared body of labo results editors: one LaboViewerComposite fills a form-laid-out
 * container, and its note field, sign button and two status check boxes are wired to the
 * professional's result record supplied by the subclass. Each listener fetches that record through
 * getLaboResultsProfessionnal when its event fires and does nothing when the record is null, so
 * the subclass may set or swap the record after the controls exist. createMyControl builds the
 * viewer with toolkit, so toolkit must already be set, and it binds the listeners only after the
 * viewer exists.
 */
package ca.ralvivio.ofys.ui.laboresults.editor;

import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.XLaboResultsProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.XLaboResultsProfessionnalStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.XLaboResultsText;
import ca.ralvivio.ofys.ui.controls.BaseEditor;
import ca.ralvivio.ofys.ui.controls.EditorModifyListener;
import ca.ralvivio.ofys.ui.controls.form.MyButton;
import ca.ralvivio.ofys.ui.controls.middle.interfaces.IDocumentsEditor;
import ca.ralvivio.ofys.ui.controls.template.completion.TemplateAssistText;
import ca.ralvivio.ofys.ui.laboresults.Messages;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.util1.StringUtils;
import ca.ralvivio.util1.date.DateUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

public abstract class BaseLaboResultsEditor extends BaseEditor implements IDocumentsEditor{
	protected final static String RESULTATS_DE_LABORATOIRE = Messages.getString("ResultatEditor.RESULTATS_DE_LABORATOIRE");
	protected XLaboResultsText currentLaboResultsText;

	private String laboToSearch;

	protected String initialNote;

	protected LaboViewerComposite laboViewer;
	
	/**
	 * Gives the parent a FillLayout, creates the form toolkit that later control creation uses,
	 * and returns a single adapted container for the editor body.
	 */
	protected Composite createPartControlCreateContainerComposite1(final Composite parent) {
		
		parent.setLayout(new FillLayout());
		toolkit = UI.createToolKit(parent);
		Composite compMain = new Composite(parent, SWT.NONE);
		toolkit.adapt(compMain);
		
		FormData data = new FormData();	
		data.left = new FormAttachment(0);
		data.top = new FormAttachment(0);	
		data.bottom = new FormAttachment(100);
		compMain.setLayoutData(data);
		
		return compMain;
	}
	
	public void createMyControl(Composite parent) {
		FormLayout layout = new FormLayout();
		layout.marginWidth = 10;
		layout.spacing = 5;
		layout.marginHeight = 5;
		parent.setLayout(layout);


		// Built with this.toolkit, so toolkit must be set before this runs.
		laboViewer = new LaboViewerComposite(parent, this.toolkit);

		FormData data;
		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		data.bottom = new FormAttachment(100);
		laboViewer.setLayoutData(data);
		
		
		// Binding comes after the viewer is created because it reads the viewer's note field, sign
		// button and check boxes.
		this.bindValues();
	}


	private void bindValues() {
		final MyButton chkBtnResolve =  laboViewer.getChkToResolve();
		final MyButton chkBtnOpenWithFile =  laboViewer.getChkOpenWithFile();
		final MyButton buSign = laboViewer.getCmdSign();
		final TemplateAssistText txtNote = laboViewer.getTxtNote();
		
		txtNote.getStyledText().addModifyListener(new EditorModifyListener(this) {
			@Override
			public void edited(Event e) {
				XLaboResultsProfessionnal laboResultsProfessionnal = BaseLaboResultsEditor.this.getLaboResultsProfessionnal();
				// The edited note is copied into the record only when it differs from the stored
				// note, so identical text does not call setNote again.
				if(laboResultsProfessionnal != null && !StringUtils.areEquals(laboResultsProfessionnal.note, txtNote.getText())) {
					laboResultsProfessionnal.setNote(txtNote.getText());
				}
			}
		});
		
		txtNote.getStyledText().addVerifyListener(new VerifyListener() {
			@Override
			public void verifyText(VerifyEvent e) {
				// When an initial note exists, an edit is allowed only at or after its end, so the
				// original text stays fixed and text can only be appended; with an 11-character
				// initial note, a change at offset 5 is rejected and one at offset 11 is accepted.
				// A blank or null initial note leaves the whole field editable.
				if(StringUtils.isNotBlank(initialNote)) {
					e.doit = e.start >= initialNote.length();			
				}
			};
			
		});
		
		buSign.addSelectionListener(new EditorModifyListener(this, SWT.Selection) {
			@Override
			public void edited(Event e) {
				XLaboResultsProfessionnal laboResultsProfessionnal = BaseLaboResultsEditor.this.getLaboResultsProfessionnal();
				if(laboResultsProfessionnal != null) {
					// Signing stamps the current UTC time and saves at once with no follow-up
					// runnable; without a record the click does nothing.
					laboResultsProfessionnal.setSignedDatetime(DateUtil.nowUTC());
					BaseLaboResultsEditor.this.doSave((Runnable) null);
				}
				
			}
		});
		
		chkBtnResolve.addSelectionListener(new EditorModifyListener(this) {
			@Override
			public void edited(Event e) {
				XLaboResultsProfessionnal laboResultsProfessionnal = BaseLaboResultsEditor.this.getLaboResultsProfessionnal();
				if(laboResultsProfessionnal != null) {
					// The check box state adds or removes TO_RESOLVE, so the record's statuses
					// follow the box on every toggle.
					if(chkBtnResolve.getSelection()) {
						laboResultsProfessionnal.addXLaboResultsProfessionnalStatus(XLaboResultsProfessionnalStatus.TO_RESOLVE);
					} else {
						laboResultsProfessionnal.removeXLaboResultsProfessionnalStatus(XLaboResultsProfessionnalStatus.TO_RESOLVE);
					}
				} 
			}
			
		});
		
		
		chkBtnOpenWithFile.addSelectionListener(new EditorModifyListener(this) {
			@Override
			public void edited(Event e) {
				XLaboResultsProfessionnal laboResultsProfessionnal = BaseLaboResultsEditor.this.getLaboResultsProfessionnal();
				if(laboResultsProfessionnal != null) {
					// Same mapping as above, for the OPEN_WITH_FILE status.
					if(chkBtnOpenWithFile.getSelection()) {
						laboResultsProfessionnal.addXLaboResultsProfessionnalStatus(XLaboResultsProfessionnalStatus.OPEN_WITH_FILE);
					} else {
						laboResultsProfessionnal.removeXLaboResultsProfessionnalStatus(XLaboResultsProfessionnalStatus.OPEN_WITH_FILE);
					}
				}
			}
		});
		
	}
	
	/**
	 * Returns the record being edited, or null when there is none; every listener and
	 * getLaboResultsText treat null as nothing to do.
	 */
	abstract protected XLaboResultsProfessionnal getLaboResultsProfessionnal();


	protected XLaboResultsText getLaboResultsText() {
		XLaboResultsProfessionnal labop = this.getLaboResultsProfessionnal();
		// An explicitly set currentLaboResultsText wins; otherwise the text comes from the
		// professional record, and the result is null when both are absent.
		return currentLaboResultsText == null ? labop == null ? null : labop.getLaboResults() : currentLaboResultsText;
	}
	
	protected void setLaboToSearch(String laboToSearch) {
		this.laboToSearch = laboToSearch;
	}

	public String getLaboToSearch() {
		return laboToSearch;
	}

}
