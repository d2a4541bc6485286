/*
 * Shows one lab result to a professional in an SWT composite. The top holds a note editor, the
 * sign, to-resolve and open-with-file controls, a combo of other text versions with a diff toggle,
 * and a read-only notes history; below it a tab folder shows the result as plain text or as HTML
 * built from HL7. Setting a result through setXlaboResultProfessionnal or setInput calls
 * showDataObject, which fills the note controls and formats the history, then calls
 * showLaboResultsText to render the selected version. Both views read the shared fields
 * currentLaboResultsText and the btnDiff toggle. Server replies arrive through JobCallback and are
 * posted back to the display thread before they touch widgets.
 */
package ca.ralvivio.ofys.ui.laboresults.editor;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.AppointmentAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.CannotConnectToServerException;
import ca.ralvivio.ofys.data.dataaccess.LaboResultsAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.callback.JobCallback;
import ca.ralvivio.ofys.data.middle.dataobjects.XCompletionProposalType;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointment;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XPatientStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.chat.LINK_TYPE;
import ca.ralvivio.ofys.data.middle.dataobjects.chat.MessageLink;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.XBaseLaboResultsProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.XLaboResultsProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.XLaboResultsProfessionnalStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.XLaboResultsText;
import ca.ralvivio.ofys.data.middle.dataobjects.preferences.FormatDateProvider;
import ca.ralvivio.ofys.ui.controls.BaseEditor;
import ca.ralvivio.ofys.ui.controls.ControlDecorator;
import ca.ralvivio.ofys.ui.controls.ControlsPlugin;
import ca.ralvivio.ofys.ui.controls.EditorInput;
import ca.ralvivio.ofys.ui.controls.form.MyButton;
import ca.ralvivio.ofys.ui.controls.form.combo.MySimpleCombo;
import ca.ralvivio.ofys.ui.controls.template.completion.TemplateAssistText;
import ca.ralvivio.ofys.ui.intro.DefaultStatusHandler;
import ca.ralvivio.ofys.ui.laboresults.Messages;
import ca.ralvivio.ofys.ui.library.LibPlugin;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.person.PersonMultiEditorFactory;
import ca.ralvivio.ofys.ui.person.patient.PatientMultiEditor;
import ca.ralvivio.ofys.util.MiscUtil;
import ca.ralvivio.readhl7.Doit;
import ca.ralvivio.util1.ByteSerialiser;
import ca.ralvivio.util1.ProviderAR;
import ca.ralvivio.util1.StringUtils;

import difflib.Delta;
import difflib.DiffUtils;
import difflib.Patch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.time.FastDateFormat;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.TextStyle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Holds two result objects. xlaboResultProfessionnal drives every view;
 * xbaseLaboResultProfessionnal is only read by getPatient when no full result is set. isEditable
 * is fixed at construction.
 */
public class LaboViewerComposite extends Composite{
	private static final Logger logger = Logger.getLogger(LaboViewerComposite.class.getName());	
	/**
	 * Non-greedy, so "~A~ and ~B~" yields the two keys A and B rather than one match running from
	 * the first tilde to the last; showDataObject replaces each key in the notes history with its
	 * translated message.
	 */
	private static final Pattern patternStringToExtract = Pattern.compile("~(.*?)~");
	private FormToolkit toolkit;
	
	public TemplateAssistText getTxtNote() {
		return txtNote;
	}
	public void setTxtNote(TemplateAssistText txtNote) {
		this.txtNote = txtNote;
	}
	public MyButton getCmdSign() {
		return cmdSign;
	}
	public MyButton getChkToResolve() {
		return chkToResolve;
	}
	public MyButton getChkOpenWithFile() {
		return chkOpenWithFile;
	}
	/**
	 * Clears the version chosen in the combo so that the new result's own main text is shown, then
	 * rebuilds every view. Because it touches widgets, it must run on the SWT display thread.
	 */
	public void setXlaboResultProfessionnal(
			XLaboResultsProfessionnal xlaboResultProfessionnal) {
		this.xlaboResultProfessionnal = xlaboResultProfessionnal;
		this.currentLaboResultsText = null;
		showDataObject();
	}
	/**
	 * Does not refresh the display; the value only matters to getPatient while no full result is
	 * set.
	 */
	public void setXbaseLaboResultProfessionnal(
			XBaseLaboResultsProfessionnal xbaseLaboResultProfessionnal) {
		this.xbaseLaboResultProfessionnal = xbaseLaboResultProfessionnal;
	}

	/**
	 * Each character sits in its own class, so these match the literal tags <p>, </p>, <bp>,
	 * </bp>, <i>, </i>, <bi> and </bi> in the notes history. showDataObject maps the four pairs to
	 * Arial, Arial bold, Times italic and Times bold italic.
	 */
	private final Pattern patternNormalStart = Pattern.compile("([<][p][>])");
	private final Pattern patternNormalEnd = Pattern.compile("([<][/][p][>])");
	private final Pattern patternBoldNormalStart = Pattern.compile("([<][b][p][>])");
	private final Pattern patternBoldNormalEnd = Pattern.compile("([<][/][b][p][>])");
	private final Pattern patternItalicStart = Pattern.compile("([<][i][>])");
	private final Pattern patternItalicEnd = Pattern.compile("([<][/][i][>])");
	private final Pattern patternBoldItalicStart = Pattern.compile("([<][b][i][>])");
	private final Pattern patternBoldItalicEnd = Pattern.compile("([<][/][b][i][>])");
	

	
	/**
	 * Labels are resolved once, when the class loads.
	 */
	private static final String ERREUR = Messages.getString( "ResultatEditor.ERREUR" ); //$NON-NLS-1$
	private static final String SIGNER = Messages.getString( "ResultatEditor.SIGNER" ); //$NON-NLS-1$
	private static final String SIGNE_RETIRE_RESULTAT_LISTE = Messages.getString( "ResultatEditor.SIGNE_RETIRE_RESULTAT_LISTE" ); //$NON-NLS-1$
	private static final String A_REGLER = Messages.getString( "ResultatEditor.A_REGLER" ); //$NON-NLS-1$
	private static final String A_REGLER_TTT = Messages.getString("ResultatEditor.A_REGLER_TTT");
	private static final String OPEN_WITH_FILE = Messages.getString("ResultatEditor.OPEN_WITH_FILE"); //$NON-NLS-1$
	private static final String OPEN_WITH_FILE_TTT = Messages.getString("ResultatEditor.OPEN_WITH_FILE_TTT"); //$NON-NLS-1$
	
	/**
	 * Prefix of the section title. showDataObject appends " ..." while the appointment request
	 * runs, and showFuturAppointments then appends either the first remaining appointment or the
	 * "none" message.
	 */
	private static final String NOTE_HISTORIQUE = Messages.getString("LaboResultsControl.NOTES") + " - "+Messages.getString( "BaseResultatEditor.PROCHAIN_RDVS" ); //$NON-NLS-1$
	//Fonts
	private Font fontCourrier;
	/**
	 * Fonts and colors are created in createMyControl and registered with this composite through
	 * ResourceGetter.
	 */
	private Font fontCourrierBold;
	private Font fontArial;
	private Font fontArialBold;
	private Font fontTimesItalique;
	private Font fontTimesBoldItalique;
	
	private Color red;
	private Color black;
	private Color white;
	
	/**
	 * Text tab viewer. It has no wrap but scrolls horizontally, so column alignment in the Courier
	 * rendering is kept; in debug mode it shows the raw HL7 instead.
	 */
	private SourceViewer viewer;
	private TemplateAssistText txtNote;
	private MyButton cmdSign;
	private MyButton chkToResolve;
	private MyButton chkOpenWithFile;
	private SourceViewer viewerNotesAndHistoric;
	private TabFolder folder;

	private TabItem tabText;
	private TabItem tabHl7;
	
	private LaboResultsBrowserComposite webBrowserHl7;
	private Composite compHtml;
	private Composite compText;
	
	private Section sectionGeneral;
	private MyButton btnPlus;
	private MyButton btnDiff;
	/**
	 * Lists other text versions for the same lab number and patient. It is filled only when
	 * btnPlus is pressed.
	 */
	private MySimpleCombo<XLaboResultsText> cmbPrevious;

	private String laboToSearch;
	/**
	 * Version picked in cmbPrevious; null means the result's main text. Note editing is allowed
	 * only while the shown version equals that main text.
	 */
	private XLaboResultsText currentLaboResultsText;
	private XLaboResultsProfessionnal xlaboResultProfessionnal;
	private XBaseLaboResultsProfessionnal xbaseLaboResultProfessionnal;
	/**
	 * Must be assigned before createMyControl runs, because that method reads it to build a
	 * read-only form.
	 */
	private boolean isEditable;

	/**
	 * Defaults to an editable form.
	 */
	public LaboViewerComposite(Composite parent, FormToolkit toolkit) {
		super(parent, SWT.NONE);
		this.toolkit = toolkit;
		this.toolkit.adapt(this);
		this.isEditable = true;
		createMyControl(this);
	}
	public LaboViewerComposite(Composite parent, FormToolkit toolkit,boolean isEditable) {
		super(parent, SWT.NONE);
		this.toolkit = toolkit;
		this.toolkit.adapt(this);
		this.isEditable = isEditable;
		createMyControl(this);
	}	
	
	/**
	 * Builds all widgets, lays them out and only then binds the listeners. The section spans the
	 * top, compNote sits under it at a fixed height, and the tab folder fills the rest. Inside
	 * compNote the note takes the left part, the sign, to-resolve and open-with-file controls
	 * stack in a column, and the +, combo and D row sits under that column. The history viewer
	 * fills everything to the right of the column.
	 */
	private void createMyControl(Composite  parent){
		//Fonts and colors
		this.fontCourrier =      ResourceGetter.getFont("Courier New" , 14, SWT.NORMAL, true); //$NON-NLS-1$
		this.fontCourrierBold =  ResourceGetter.getFont("Courier New" , 14, SWT.BOLD, true); //$NON-NLS-1$
		this.fontArial =      ResourceGetter.getFont("Arial" , 12, SWT.NORMAL, true); //$NON-NLS-1$
		this.fontArialBold =  ResourceGetter.getFont("Arial" , 12, SWT.BOLD, true); //$NON-NLS-1$
		this.fontTimesItalique =  ResourceGetter.getFont("Times" , 12, SWT.ITALIC, true); //$NON-NLS-1$
		this.fontTimesBoldItalique =  ResourceGetter.getFont("Times" , 12, SWT.ITALIC | SWT.BOLD, true); //$NON-NLS-1$
		
		this.red = ResourceGetter.getColor(255, 0, 0);
		this.black = ResourceGetter.getColor(0, 0, 0);
		this.white = ResourceGetter.getColor(255, 255, 255);
		
		ResourceGetter.linkResourceWithWidgetLife(this.fontCourrier, parent);
		ResourceGetter.linkResourceWithWidgetLife(this.fontCourrierBold, parent);
		ResourceGetter.linkResourceWithWidgetLife(this.fontArial, parent);
		ResourceGetter.linkResourceWithWidgetLife(this.fontArialBold, parent);
		ResourceGetter.linkResourceWithWidgetLife(this.fontTimesItalique, parent);
		ResourceGetter.linkResourceWithWidgetLife(this.fontTimesBoldItalique, parent);
		
		ResourceGetter.linkResourceWithWidgetLife(this.red, parent);
		ResourceGetter.linkResourceWithWidgetLife(this.black, parent);
		ResourceGetter.linkResourceWithWidgetLife(this.white, parent);

		FormLayout layout = new FormLayout();
		layout.spacing = 5;
		layout.marginHeight = 5;
		
		parent.setLayout(layout);

		sectionGeneral = toolkit.createSection(parent, SWT.NONE);
		sectionGeneral.setText(NOTE_HISTORIQUE);
		toolkit.createCompositeSeparator(sectionGeneral);
		
		Composite compNote = toolkit.createComposite(parent, SWT.NONE);
		
		txtNote = new TemplateAssistText(compNote, SWT.MULTI | SWT.BORDER | SWT.WRAP | SWT.V_SCROLL, toolkit);
		txtNote.setType(XCompletionProposalType.LABO_RESULT_NOTE);
		ControlDecorator.decorateWithEditProposal(txtNote, SWT.TOP | SWT.LEFT);
		
		cmdSign = new MyButton(compNote, SIGNER, SWT.PUSH, toolkit);
		cmdSign.setToolTipText(SIGNE_RETIRE_RESULTAT_LISTE);

		chkToResolve = new MyButton(compNote, A_REGLER, SWT.CHECK, toolkit);
		
		chkOpenWithFile = new MyButton(compNote, OPEN_WITH_FILE, SWT.CHECK, toolkit);
		chkOpenWithFile.setToolTipText(OPEN_WITH_FILE_TTT);		
			// In read-only mode the sign button is hidden and the other note controls cannot be
			// changed. Later, showDataObject enables the checkboxes only when isEditable is true,
			// so this state persists.
			if (!isEditable) {
				cmdSign.setVisible(false);
				chkToResolve.setEnabled(false);
				chkOpenWithFile.setEnabled(false);
				txtNote.setEditable(false);
			}
		
		btnPlus = new MyButton(compNote, "+", SWT.PUSH, toolkit);//$NON-NLS-1$
		cmbPrevious = new MySimpleCombo<XLaboResultsText>(compNote, 8, toolkit);
		// Marks the version that is the result's main text. With main id 42, version 42 shows as
		// "*42" and version 43 shows as "43".
		cmbPrevious.setLabelProvider(new ProviderAR<XLaboResultsText, String>() {
			@Override
			public String get(XLaboResultsText labo) {
				XLaboResultsProfessionnal labop = getLaboResultsProfessionnal();
				XLaboResultsText main = labop == null ? null : labop.getLaboResults();
				if(main != null && labo.getId().equals(main.getId())) {
					return "*" + labo.getId(); //$NON-NLS-1$
				} else {
					return String.valueOf(labo.getId());
				}
			}
		});
		
		// Toggle whose state showLaboResultsText reads to choose between the full HTML and a diff
		// against the previously seen result. showDataObject resets it to off on every refresh.
		btnDiff = new MyButton(compNote, "D", SWT.TOGGLE, toolkit); //$NON-NLS-1$
		btnDiff.setToolTipText(Messages.getString("MONTRER_QUE_DIFF")); //$NON-NLS-1$
		
		
		viewerNotesAndHistoric = new SourceViewer(compNote, 
				  null,
				  SWT.MULTI
				| SWT.BORDER
				| SWT.WRAP
				| SWT.V_SCROLL);

		viewerNotesAndHistoric.setEditable(false);

		folder = new TabFolder(parent, SWT.NONE);
		tabText = new TabItem(folder, SWT.NONE);
		tabText.setText("Texte");
		compText = new Composite(folder, SWT.NONE);
		compText.setLayout(new FormLayout());
		viewer = new SourceViewer(compText, null, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		viewer.setEditable(false);
		viewer.getTextWidget().setDoubleClickEnabled(true);
		
		tabHl7 = new TabItem(folder, SWT.NONE);
		tabHl7.setText("HTML");
		compHtml = new Composite(folder, SWT.NONE);
		compHtml.setLayout(new FillLayout());
		tabHl7.setControl(compHtml);
		
		tabText.setControl(compText);
		webBrowserHl7 = new LaboResultsBrowserComposite(compHtml,
				SWT.NONE);
		// Computes the preferred sizes of the note controls.
		Point ptOpen = chkOpenWithFile.getControl().computeSize(SWT.DEFAULT, SWT.DEFAULT);
		Point ptRegler = chkToResolve.getControl().computeSize(SWT.DEFAULT, SWT.DEFAULT);
		Point ptSign = cmdSign.getControl().computeSize(SWT.DEFAULT, SWT.DEFAULT);
		Point ptPrev = cmbPrevious.getControl().computeSize(SWT.DEFAULT, SWT.DEFAULT);
		
		// A factor of 1.0 leaves every row at its preferred height; changing f scales all four
		// rows together.
		float f = 1.0f;
		int iOpen = (int)(ptOpen.y * f);
		int iReg = (int)(ptRegler.y * f);
		int iSign = (int)(ptSign.y * f);
		int iPrev = (int)(ptPrev.y * f);
		
		FormData data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		sectionGeneral.setLayoutData(data);
		
		FormLayout compNoteLayout = new FormLayout();
		compNoteLayout.spacing = 2;
		compNote.setLayout(compNoteLayout);
		data = new FormData();
		data.top = new FormAttachment(sectionGeneral);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		// Four stacked rows plus the three gaps of 2 px between them. With rows 25 px high this
		// gives 4 × 25 + 3 × 2 = 106 px.
		data.height = iOpen + iReg + iSign + iPrev + compNoteLayout.spacing * 3;
		compNote.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(compNote, 0);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		data.bottom = new FormAttachment(100);
		folder.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		data.bottom = new FormAttachment(100);
		compText.setLayoutData(data);
		
		
		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		data.bottom = new FormAttachment(100);
		compHtml.setLayoutData(data);		

		data = new FormData();
		data.top = new FormAttachment(compNote, 2);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		data.bottom = new FormAttachment(100);
		viewer.getTextWidget().setLayoutData(data);
		

		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		// The note ends 100 px short of the middle, which leaves room for the button column and
		// the history viewer.
		data.right = new FormAttachment(50, -100);
		data.bottom = new FormAttachment(100);	
		txtNote.getControl().setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(txtNote.getControl());
		// The sign button is sized from the open-with-file checkbox width plus 20 px. Both
		// checkboxes below align their right edge to it, so the whole column shares one width.
		data.width = ptOpen.x + 20;
		data.height = iSign;
		cmdSign.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(cmdSign.getControl(), 0);
		data.left = new FormAttachment(txtNote.getControl(), 3);
		data.right = new FormAttachment(cmdSign.getControl(), 0, SWT.RIGHT);
		data.height = iReg;
		chkToResolve.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(chkToResolve.getControl(),0);
		data.left = new FormAttachment(txtNote.getControl(), 3);
		data.right = new FormAttachment(cmdSign.getControl(), 0, SWT.RIGHT);
		data.height = iOpen;
		chkOpenWithFile.setLayoutData(data);		

		data = new FormData();
		data.top = new FormAttachment(chkOpenWithFile.getControl(),0);
		data.left = new FormAttachment(txtNote.getControl());
		data.width = 20;
		data.height = iPrev;
		btnPlus.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(chkOpenWithFile.getControl(),0);
		data.width = 20;
		// The D button hugs the left edge of the history viewer, and the combo stretches between +
		// and D.
		data.right = new FormAttachment(viewerNotesAndHistoric.getControl());
		data.height = iPrev;
		btnDiff.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(chkOpenWithFile.getControl(),0);
		data.left = new FormAttachment(btnPlus.getControl(), 0);
		data.right = new FormAttachment(btnDiff.getControl());
		data.height = iPrev;
		cmbPrevious.setLayoutData(data);

		
		data = new FormData();
		data.top = new FormAttachment(0,0);
		// The history viewer starts just right of the sign column and takes the remaining width
		// and height.
		data.left = new FormAttachment(cmdSign.getControl(), 1);
		data.right = new FormAttachment(100);
		data.bottom = new FormAttachment(100,0);
		viewerNotesAndHistoric.getControl().setLayoutData(data);
		
		// Bound last because every listener refers to widgets created above.
		bindValues();
	}
	
	
	private void bindValues(){
		// Asks the server for the text versions that share this result's lab number and patient.
		// The reply may come off the display thread, so the combo update is posted with asyncExec.
		// The currently shown version is then selected in the combo.
		btnPlus.addSelectionListener( new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				XSession session = Application.get().getGlobalInstances().getSession();
				String labNo = getLaboResultsProfessionnal().getLaboResults().getLabNo();
				Integer idPatient = getLaboResultsProfessionnal().getIdPatient();
				JobCallback callback = null;
				try {
					callback = new JobCallback(Messages.getString("CHARGEMENT"), DefaultStatusHandler.getInstance()) {
						@Override
						public void responseReceived(final ReturnObject response) {
							if (response != null && response.getObj() != null) {
								Display.getDefault().asyncExec(new Runnable() {
									@Override
									public void run() {
										List<XLaboResultsText> list = (List<XLaboResultsText>) response.getObj();
										cmbPrevious.setItems(list);
										cmbPrevious.select(getLaboResultsText());
									}
								});
							}
						}
					};
					LaboResultsAccessorClient.getInstance().findPartialLaboResultsText(session, callback, labNo, idPatient);	
				} catch(Exception ex) {
					logger.log(Level.SEVERE,"Erreur",ex);
					if(callback != null) {
						callback.kill();
					}
				}
			}
		});
		
		// Re-renders only the text and HTML views; the note controls and the history are left as
		// they are.
		btnDiff.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				showLaboResultsText();
			}
		});
		
		// Makes the picked version current and rebuilds everything; showDataObject then locks the
		// note controls if this version is not the main text.
		cmbPrevious.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				currentLaboResultsText = cmbPrevious.getSelection();
				showDataObject();
			}
		});
	}
	
	/**
	 * Returns the combo choice when there is one, otherwise the result's main text; returns null
	 * when no result is set.
	 */
	private XLaboResultsText getLaboResultsText() {
		XLaboResultsProfessionnal labop = getLaboResultsProfessionnal();
		return currentLaboResultsText == null ? 
				(labop == null ? null : labop.getLaboResults()) : currentLaboResultsText;
	}
	
	/**
	 * Base of the diff view: the version the professional saw before the main one.
	 */
	private XLaboResultsText getPrevLaboResultsText() {
		XLaboResultsProfessionnal labop = getLaboResultsProfessionnal();
		return labop == null ? null : labop.getPreviousLaboResultsSeen();
	}
	
	/**
	 * Matches a single capital B, H or L with a space on each side. getStyleRange colors every
	 * text line that contains one.
	 */
	private final Pattern pattern = Pattern.compile("([ ][B][ ])|([ ][H][ ])|([ ][L][ ])");

	/**
	 * Colors each line that holds a match in red bold Courier and the gaps between such lines in
	 * black Courier. The line start comes from searching the reversed text, beginning at textLen -
	 * m.start(), which scans backward from the character before the match. For "AB\nX H 5\nC\n"
	 * (length 11) the match is at 4, the newline before it is at 2, so start = 3, and the next
	 * newline gives fin = 8. The result is black (0, 2), red (3, 5), and a trailing black (9, 1).
	 */
	private StyleRange[] getStyleRange(String texte) {
		
		//Sytle pour colorier le text
		TextStyle style = new TextStyle();
		String texteR = StringUtils.reverse(texte);
		List<StyleRange> l = new ArrayList<StyleRange>();
		int newStart = 0;
		int textLen = texte.length();
		
		Matcher m = pattern.matcher(texte);
		StyleRange sr = new StyleRange(style);
		sr.start = newStart;
		sr.length = textLen;
		sr.font = fontCourrier;
		int horsRange = newStart;
		int startSr1 = -1;
		while(m.find()) {
			int start = textLen - StringUtils.indexOf(texteR, "\n", textLen - m.start());
			int fin = StringUtils.indexOf(texte, "\n", m.start());
			// startSr1 keeps a second match on the same line from adding a duplicate range; fin >
			// start requires the line end to lie after its start.
			if(fin > start && startSr1 != start) {
				startSr1 = start;
				// Gap ranges stop one character before the flagged line, which leaves out the
				// newline that ends the gap.
				if(horsRange + 2 < start) {
					StyleRange sra = new StyleRange(horsRange, start - horsRange - 1, black, null);
					sra.font = fontCourrier;
					l.add(sra);
				}
				horsRange = fin + 1;
				StyleRange sra = new StyleRange(start, fin - start, red, null);
				sra.font = fontCourrierBold;
				l.add(sra);
			}
		}
		// The trailing black range runs from just past the last flagged line, and its length omits
		// the text's final character.
		if(horsRange < texte.length()) {
			StyleRange sra = new StyleRange(horsRange, texte.length() - horsRange - 1, black, null);
			sra.font = fontCourrier;
			l.add(sra);
		}
		StyleRange[] srs = new StyleRange[l.size()];
		int i = 0;
		for(StyleRange sr1 : l) {
			srs[i] = sr1;
			i++;
		}
		return srs;
	}
	
	

	private void setLaboToSearch(String laboToSearch) {
		this.laboToSearch = laboToSearch;
	}

	public String getLaboToSearch() {
		return laboToSearch;
	}
	

	/**
	 * Refreshes the notes side and then, at the end, the text views. The section title is set to a
	 * loading suffix before the appointment request is sent. textEquals is true only when the
	 * shown version is the main text; the note text is loaded only then, because the note belongs
	 * to the main version. Sign stays enabled only while the result is unsigned.
	 */
	public void showDataObject() {
		XLaboResultsProfessionnal resultProfessionnal = getLaboResultsProfessionnal();
		XLaboResultsText laboResultsText = getLaboResultsText();
		boolean textEquals = false;
		btnDiff.setSelection(false);
		if(resultProfessionnal != null) {
			sectionGeneral.setText(NOTE_HISTORIQUE + " ...");
			showFuturAppointments(getPatient(), sectionGeneral);
			textEquals = MiscUtil.areObjectsEquals(laboResultsText, resultProfessionnal.getLaboResults());
			txtNote.setEnabled(textEquals);
			chkToResolve.setEnabled(textEquals);
			chkOpenWithFile.setEnabled(textEquals);
			cmbPrevious.setEnabled(true);
			cmdSign.setEnabled(resultProfessionnal.getSignedDatetime() == null);
			btnDiff.setEnabled(true);
			if(textEquals) {
				txtNote.setText(resultProfessionnal.getNote());
			}
			chkToResolve.setSelection(resultProfessionnal.getStatus().contains(XLaboResultsProfessionnalStatus.TO_RESOLVE));
			// Enabling here follows isEditable alone, which overrides the textEquals value set
			// above. The check after the history block disables to-resolve again for other
			// versions.
			chkToResolve.setEnabled(isEditable);
			chkOpenWithFile.setSelection(resultProfessionnal.getStatus().contains(XLaboResultsProfessionnalStatus.OPEN_WITH_FILE));
			chkOpenWithFile.setEnabled(isEditable);
			// The matcher scans the untouched history, while every found key replaces all its
			// occurrences in the working copy. A repeated key therefore finds nothing left to
			// replace on its second pass.
			String texte = resultProfessionnal.getNotesHistory();
			Matcher matcher = patternStringToExtract.matcher (texte);

			while (matcher.find())
			{
				String extractedStringKey = matcher.group(1);
			    texte = StringUtils.replace(texte, "~"+ extractedStringKey + "~" , ca.ralvivio.ofys.data.middle.dataobjects.Messages.getString(extractedStringKey));
			}
			
			// Keeps only the text inside tag pairs. Each piece is keyed by the position of its end
			// tag, and sorting those keys restores document order across all four tag kinds. For
			// "<p>a</p><bp>bc</bp>" the keys are 4 and 14, the text becomes "a\nbc\n", and the
			// ranges are (0, 2) in Arial and (2, 3) in Arial bold.
			try {
				StringBuilder newTexte = new StringBuilder();
				
				//Style pour le texte Normal
				TextStyle style = new TextStyle();
				List<StyleRange> l = new ArrayList<StyleRange>();
				int newStart = 0;


				
				Matcher mns = patternNormalStart.matcher(texte);
				Matcher mne = patternNormalEnd.matcher(texte);
				Matcher mbns = patternBoldNormalStart.matcher(texte);
				Matcher mbne = patternBoldNormalEnd.matcher(texte);
				Matcher mis = patternItalicStart.matcher(texte);
				Matcher mie = patternItalicEnd.matcher(texte);
				Matcher mbis = patternBoldItalicStart.matcher(texte);
				Matcher mbie = patternBoldItalicEnd.matcher(texte);
				

				StyleRange sra = new StyleRange(style);
				int lastSrEnd = 0;
				Map<Integer,String> mapText = new HashMap<Integer, String>();
				Map<Integer,Font> mapFont = new HashMap<Integer, Font>();
				String temp = "";

				
				
				// find(newStart) resets the matcher and searches from newStart, and the end tag is
				// searched from the same point, so pairs are taken in order. A start tag with no
				// end tag makes mne.start() throw, which sends control to the catch below.
				while(mns.find(newStart)){
					mne.find(newStart);
					temp = texte.substring(mns.end(), mne.start());
					mapText.put(new Integer(mne.start()), temp);
					mapFont.put(new Integer(mne.start()), fontArial);
					
					newStart=mne.end();
				}

				newStart = 0;
				
				while(mbns.find(newStart)){
					mbne.find(newStart);
					temp = texte.substring(mbns.end(), mbne.start());
					mapText.put(new Integer(mbne.start()), temp);
					mapFont.put(new Integer(mbne.start()), fontArialBold);
					
					newStart=mbne.end();
				}				
				
				
				newStart = 0;
				
				while(mis.find(newStart)){
					mie.find(newStart);
					temp = texte.substring(mis.end(), mie.start());
					mapText.put(new Integer(mie.start()), temp);
					mapFont.put(new Integer(mie.start()), fontTimesItalique);
					
					newStart=mie.end();
				}			
				
				newStart = 0;
				
				while(mbis.find(newStart)){
					mbie.find(newStart);
					temp = texte.substring(mbis.end(), mbie.start());
					mapText.put(new Integer(mbie.start()), temp);
					mapFont.put(new Integer(mbie.start()), fontTimesBoldItalique);
					
					newStart=mbie.end();
				}					
				
				
				//create dicto de styleRange et string ordered by position(key)
				List<Integer> keys = new ArrayList<Integer>(mapText.keySet());
				Collections.sort(keys);
				for(Integer ii: keys ){
					temp = mapText.get(ii);
					newTexte.append(temp + "\n");
					
					
					// Each range covers the piece and its added newline, starting where the
					// previous range ended.
					sra =  new StyleRange (lastSrEnd, newTexte.length()-lastSrEnd, black, null);
					sra.font = mapFont.get(ii);
					l.add(sra);					
					lastSrEnd = newTexte.length();
				}
				
				StyleRange[] srs = new StyleRange[l.size()];
				int i = 0;
				for(StyleRange sr : l) {
					srs[i] = sr;
					i++;
				}				

				Document doc = new Document(newTexte.toString());
		
				
				// The document is set before the styles because replacing the document replaces
				// the widget text the ranges refer to.
				viewerNotesAndHistoric.setDocument(doc);
				viewerNotesAndHistoric.getTextWidget().setStyleRanges(
						srs); // set the styles to the text
				

		
			} catch(Exception e) {
				// On any failure the translated history is shown unformatted with no styles, and
				// the error is logged.
				Document doc = new Document(texte);
				viewerNotesAndHistoric.setDocument(doc);
				viewerNotesAndHistoric.getTextWidget().setStyleRanges(null); // clear the styles
				logger.log(Level.SEVERE, ERREUR, e);
			}	
			
			// Viewing another version disables note, to-resolve and diff, so a diff can only be
			// toggled on the main text.
			if(!MiscUtil.areObjectsEquals(laboResultsText, resultProfessionnal.getLaboResults())) {
				txtNote.setEnabled(false);
				chkToResolve.setEnabled(false);
				btnDiff.setEnabled(false);
			}
		} else {
			// With no result every control is emptied and disabled, and both text views are
			// cleared.
			txtNote.getStyledText().setText("");
			txtNote.setEnabled(false);
			cmdSign.setEnabled(false);
			btnDiff.setEnabled(false);
			btnDiff.setSelection(false);
			cmbPrevious.setEnabled(false);
			chkToResolve.setSelection(false);
			chkToResolve.setEnabled(false);
			chkOpenWithFile.setSelection(false);
			chkOpenWithFile.setEnabled(false);
			viewerNotesAndHistoric.setDocument(null);
			viewer.setDocument(null);
			webBrowserHl7.setPatient(null);
			webBrowserHl7.setHtml("");
		}
		// Runs in both branches, so the text and HTML tabs always follow the current state.
		showLaboResultsText();
	}

	/**
	 * Requests the patient's future appointments and writes the outcome into the section title.
	 * The reply is applied with syncExec on the display thread and is dropped if the section has
	 * been disposed in the meantime. A patient without an id gets the "none" title at once,
	 * without any request.
	 */
	private void showFuturAppointments(final IPatient patient, final Section section) {
		if(patient != null && patient.getId() != null) {
			JobCallback callback = new JobCallback(Messages.getString("RECHERCHE"), ControlsPlugin.getDefaultStatusHandler()) {
				@Override
				public void responseReceived(final ReturnObject response) {
					Display.getDefault().syncExec(new Runnable() {
						@Override
						public void run() {
							if(!section.isDisposed()) {
								if (response != null && response.getObj() != null) {
									List<XAppointment> appointments = (List<XAppointment>) response.getObj();
									if (appointments != null) {
										Iterator<XAppointment> iterator = appointments.iterator();
										while (iterator.hasNext()) {
											XAppointment a = iterator.next();
											// Deleted appointments and those with status CANCEL or
											// CANCEL_LESS_24H are removed before the first one is
											// picked.
											if (Boolean.TRUE.equals(a.getIsDeleted()) || a.getPatientStatus() == XPatientStatus.CANCEL || a.getPatientStatus() == XPatientStatus.CANCEL_LESS_24H) {
												iterator.remove();
											}
										}
										if (appointments.isEmpty()) {
											section.setText(NOTE_HISTORIQUE + ca.ralvivio.ofys.data.middle.dataobjects.Messages.getString("Print.AUCUN")); //$NON-NLS-1$
											return;
										}
										// Uses the first remaining appointment in the order the
										// server returned them.
										section.setText(NOTE_HISTORIQUE + "" + XAppointmentFormatter.format(appointments.get(0), true, true, false, false, true));//$NON-NLS-1$
									} else {
										section.setText(NOTE_HISTORIQUE + ca.ralvivio.ofys.data.middle.dataobjects.Messages.getString("Print.AUCUN")); //$NON-NLS-1$
									}
								} else {
									section.setText(NOTE_HISTORIQUE + ca.ralvivio.ofys.data.middle.dataobjects.Messages.getString("Print.AUCUN")); //$NON-NLS-1$							
								}
							}
						}
					});
				}
			};

			try {
				AppointmentAccessorClient.getInstance().findFutureAppointmentsByPatient(hashCode(), Application.get().getGlobalInstances().getSession(), callback, patient.getId());
			} catch (CannotConnectToServerException e1) {
				// A connection failure only kills the callback; any other exception is also logged
				// with the patient id.
				if (callback != null && !callback.killed()) {
					callback.kill();
				}
			} catch (Exception e1) {
				logger.log(Level.SEVERE, "Failed to find futures appointments for patient " +patient.getId(), e1);
				if (callback != null && !callback.killed()) {
					callback.kill();
				}
			}
		} else {
			section.setText(NOTE_HISTORIQUE + ca.ralvivio.ofys.data.middle.dataobjects.Messages.getString("Print.AUCUN")); //$NON-NLS-1$	
		}
	}

	/**
	 * Renders the current version. Plain text goes to the Text tab with line coloring, and HL7 is
	 * converted to HTML for the HTML tab, optionally reduced to a diff against the previously seen
	 * result. The tab that gets selected prefers text over HTML.
	 */
	private void showLaboResultsText() {
		boolean showDiff = btnDiff.getSelection();
		XLaboResultsText result = getLaboResultsText();
		if(result == null) {
			chkToResolve.setToolTipText("...");
			viewer.setDocument(null);
			webBrowserHl7.setPatient(null);
			webBrowserHl7.setHtml("");
		} else {
			webBrowserHl7.setPatient(result.getPatient());
			chkToResolve.setToolTipText(A_REGLER_TTT +" " + (result.getProfessionnal() == null ? "-" : result.getProfessionnal().getName()));
			boolean hasText = false;
			boolean hasHl7 = false; 
			// Compressed text of 10 bytes or fewer is treated as no text.
			if(result.getTextValueCompressed() != null && result.getTextValueCompressed().length > 10) {
				hasText = true;
				String texte = (String) ByteSerialiser.deserialize(result.getTextValueCompressed());
				if(texte == null) {
					texte = "Invalid text";
				}
				Document doc = new Document(texte);
				viewer.setDocument(doc);
				try {
					// If styling fails, the whole text falls back to one plain Courier range.
					viewer.getTextWidget().setStyleRanges(getStyleRange(texte));
				} catch (Exception e) {
					logger.log(Level.SEVERE, ERREUR, e);
					//default style
			        TextStyle style = new TextStyle();
			        StyleRange sr = new StyleRange(style);
			        sr.start = 0;
			        sr.length = texte.length();
			        sr.font = fontCourrier;
					viewer.getTextWidget().setStyleRanges(new StyleRange[] {sr});					
				}
			}
			if(result.getHl7ValueCompressed() != null) {
				hasHl7 = true;
				String hl7 = (String) ByteSerialiser.deserialize(result.getHl7ValueCompressed());
				 Doit d=new Doit();
				 String htmlText = d.getHtmlFromHl7(hl7);
				// Printed-by line: label, user name, the current time in the preferred date format
				// followed by " HH:mm", and the confidential label. It replaces the first
				// "print-by-and-date-time" placeholder in the HTML.
				String printedBy = ca.ralvivio.ofys.data.middle.dataobjects.Messages.getString(
						"PRINTED_BY") + " " + LibPlugin.getUserName()+ " " + FastDateFormat.getInstance(FormatDateProvider.getFormatDate().toString() + " HH:mm").format(new Date()) + " - " + ca.ralvivio.ofys.data.middle.dataobjects.Messages.getString("CONFIDENTIAL");
				 htmlText = StringUtils.replaceOnce(htmlText, "print-by-and-date-time", printedBy);
				Patch patch = null;
				String hl7Prev = "";
				String htmlTextPrev = "";
				// The diff needs a previously seen version that has HL7; otherwise the full HTML
				// is shown even when D is selected.
				if(showDiff) {
					XLaboResultsText prevResult = getPrevLaboResultsText();
					if(prevResult != null && 
							prevResult.getHl7ValueCompressed() != null) {
						//Only the changed segments are shown, preceded by the MSH, PID and ORC header lines
						hl7Prev = (String) ByteSerialiser.deserialize(prevResult.getHl7ValueCompressed());
						// Every alternative matches a single character, so a CRLF pair splits
						// twice and leaves an empty string between the two segments.
						String splitChar = "([\n]|[\r]|[\r\n])";//$NON-NLS-1$
						
						List<String> original = Arrays.asList(hl7Prev.split(splitChar));
					
						String mshLine = ""; //$NON-NLS-1$
						String pidLine = ""; //$NON-NLS-1$
						String orcLine = ""; //$NON-NLS-1$						
						// Stops at the first PID or ORC line, so at most one of pidLine and
						// orcLine is filled and mshLine holds the last MSH seen before it.
						for(String os : original) {
							if(os.startsWith("MSH")) { //$NON-NLS-1$
								mshLine = os;
							} else if(os.startsWith("PID")) { //$NON-NLS-1$
								pidLine = os;
								break;
							} else if(os.startsWith("ORC")) { //$NON-NLS-1$
								orcLine = os;
								break;
							}
						}
						
						List<String> revised = Arrays.asList(hl7.split(splitChar));

						// Only the revised side of each delta is used below; deleted lines drop
						// out, while changed and inserted lines are kept.
						patch = DiffUtils.diff(original , revised);
						
						StringBuilder hl7Diff = new StringBuilder();
						
						boolean mshDone = false;
						boolean pidDone = false;
						boolean orcDone = false;
						String saut = "\r\n"; //$NON-NLS-1$
						// Rebuilds a message from the revised lines of every delta. The first line
						// fills the MSH slot, the second the PID slot and the third the ORC slot.
						// A line that is not the expected segment is preceded by the captured
						// header line. All later lines are appended
						// unchanged, with CRLF separators.
						for(Delta delta : patch.getDeltas()) {
							for(Object l : delta.getRevised().getLines()) {
								String sl = (String)l;
								if(!mshDone) {
									if(sl.startsWith("MSH")) { //$NON-NLS-1$
										hl7Diff.append(sl + saut);
									} else if(!mshDone) {
										hl7Diff.append(mshLine + saut);
										if(sl.startsWith("PID")) { //$NON-NLS-1$
											pidDone = true;
										}
										hl7Diff.append(sl + saut);
									}
									mshDone = true;
								} else if(!pidDone) {
									pidDone = true;
									if(sl.startsWith("PID")) { //$NON-NLS-1$
										hl7Diff.append(sl + saut);
									} else {
										hl7Diff.append(pidLine + saut);
										if(sl.startsWith("ORC")) { //$NON-NLS-1$
											orcDone = true;
										}
										hl7Diff.append(sl + saut);
									}
								} else if(!orcDone) {
									orcDone = true;
									if(sl.startsWith("ORC")) { //$NON-NLS-1$
										hl7Diff.append(sl + saut);
									} else {
										hl7Diff.append(orcLine + saut);
										hl7Diff.append(sl + saut);
									}
								} else {
									hl7Diff.append(sl + saut);
								}
							}
						}
						
						// The rebuilt partial message goes through the same HTML conversion and
						// placeholder replacement, and every "#DADAFF" color value becomes
						// "#FFFFF0".
						htmlTextPrev = hl7Diff.toString();
						htmlTextPrev = d.getHtmlFromHl7(htmlTextPrev);
						htmlTextPrev = StringUtils.replaceOnce(htmlTextPrev, "print-by-and-date-time", printedBy);
						htmlTextPrev = StringUtils.replace(htmlTextPrev, "\"#DADAFF\"", "\"#FFFFF0\"");
						loadWebBrowser(htmlTextPrev);
					} else {
						loadWebBrowser(htmlText);
					}
				} else {
					loadWebBrowser(htmlText);
				}
				// In debug mode the raw HL7 replaces whatever the Text tab showed.
				if(Application.get().getGlobalInstances().inDebugMode()) {
					Document doc = new Document(hl7); 
					viewer.setDocument(doc);
				}
			} 
			// The text view is cleared when there is no text, unless debug mode is showing the HL7
			// there.
			if(!hasText && (!hasHl7 || !Application.get().getGlobalInstances().inDebugMode())) {
				viewer.setDocument(null);			
			}
			if(!hasHl7) {
				webBrowserHl7.setHtml("");
			}
			if(hasText) {
				folder.setSelection(tabText);
			} else if(hasHl7) {
				folder.setSelection(tabHl7);
			}
		}
	}

	public Image getEditorTitleImage() {
		return ResourceGetter.getImage("images/pechere.gif");
	}

	private void loadWebBrowser(String htmlText) {
		webBrowserHl7.setHtml(htmlText);
	}

	/**
	 * Returns null until the result has an id; otherwise it links the patient and the result id
	 * under LINK_TYPE.LABO.
	 */
	public MessageLink getMessageLink() {
		MessageLink ml = null;
		if(getLaboResultsProfessionnal() != null && getLaboResultsProfessionnal().getId() != null) {
			ml = new MessageLink(getPatient(), LINK_TYPE.LABO, getLaboResultsProfessionnal().getId());
		}
		return ml;
	}

	/**
	 * Opens the patient through the multi-window factory when the client preference asks for it. A
	 * missing session or missing preferences falls back to the single patient editor.
	 */
	public void openPatient() {
		if(getPatient() != null) {
			if(Application.get().getGlobalInstances().getSession() != null
					&& Application.get().getGlobalInstances().getSession().getClientPreferences() != null
					&& Application.get().getGlobalInstances().getSession().getClientPreferences().isMultiplePatientWindows()) {
				PersonMultiEditorFactory.openPatient(getPatient());
			} else {
				BaseEditor.openEditorSafe(new EditorInput(getPatient()), PatientMultiEditor.class.getName());
			}
		}
	}

	/**
	 * A set full result always wins, even when its main text is null; the base result is consulted
	 * only when no full result is set.
	 */
	public IPatient getPatient() {
		IPatient patient = null;
		XLaboResultsProfessionnal labo = getLaboResultsProfessionnal();
		if(labo != null) {
			XLaboResultsText laboText = labo.getLaboResults();
			patient = laboText == null ? null : laboText.getPatient();
		} else {
			XBaseLaboResultsProfessionnal baseLabo = getBaseLaboResultsProfessionnal();
			patient = baseLabo == null ? null : baseLabo.getPatient();
		}
		return patient;
	}

	
	private XLaboResultsProfessionnal getLaboResultsProfessionnal() {
		return xlaboResultProfessionnal;
	}
	
	private XBaseLaboResultsProfessionnal getBaseLaboResultsProfessionnal() {
		return xbaseLaboResultProfessionnal;
	}
	
	public MySimpleCombo<XLaboResultsText> getCmbPrevious() {
		return cmbPrevious;
	}
	
	public Control getControl() {
		return this;
	}
	/**
	 * Only an XLaboResultsProfessionnal is taken; any other input and all extra arguments are
	 * ignored.
	 */
	public void setInput(Object input, Object...args) {
		if(input instanceof XLaboResultsProfessionnal){
			setXlaboResultProfessionnal((XLaboResultsProfessionnal)input);
		}
	}
	



}
