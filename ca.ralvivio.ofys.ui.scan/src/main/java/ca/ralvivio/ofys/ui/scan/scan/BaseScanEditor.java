/*
 * Builds the SWT editor that files scanned or dropped documents into patient records. It shows a
 * file list read from a chosen folder, a browser preview, image-quality controls and a form
 * describing the document. Subclasses supply list filling, preview rendering, bar-code reading,
 * OCR and assignment through abstract hooks. This class keeps two maps keyed by the string each
 * table row stores as "key" data, one to its Scan and one to its XPatientImage. createMyControl
 * builds the widgets, restores quality choices from Settings, then calls fillImageList and
 * bindValues, after which each quality change is saved at once and redraws the current selection
 * through refreshImage.
 */
package ca.ralvivio.ofys.ui.scan.scan;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.CannotConnectToServerException;
import ca.ralvivio.ofys.data.dataaccess.CommonAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.XCompletionProposalType;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatientListText;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatientProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.label.XLabelDef;
import ca.ralvivio.ofys.data.middle.dataobjects.label.XLabelResType;
import ca.ralvivio.ofys.data.middle.dataobjects.patient.IPatientRelated;
import ca.ralvivio.ofys.data.middle.dataobjects.professionnal.XProfessionnalType;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XPatientImage;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XPatientImageProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XPatientImageProfessionnalStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XPatientImageResultType;
import ca.ralvivio.ofys.ui.controls.BaseEditor;
import ca.ralvivio.ofys.ui.controls.ControlDecorator;
import ca.ralvivio.ofys.ui.controls.FontAwareGroup;
import ca.ralvivio.ofys.ui.controls.browser.BrowserComposite;
import ca.ralvivio.ofys.ui.controls.calendarcombo.MyCalendarText;
import ca.ralvivio.ofys.ui.controls.form.IReferenceControl;
import ca.ralvivio.ofys.ui.controls.form.ISearchTextListener;
import ca.ralvivio.ofys.ui.controls.form.MyButton;
import ca.ralvivio.ofys.ui.controls.form.MyLabel;
import ca.ralvivio.ofys.ui.controls.form.MyText;
import ca.ralvivio.ofys.ui.controls.form.combo.MyCombo;
import ca.ralvivio.ofys.ui.controls.plugins.searchview.BaseSearchView;
import ca.ralvivio.ofys.ui.controls.template.completion.TemplateAssistText;
import ca.ralvivio.ofys.ui.controls.util.MyDialogSettings;
import ca.ralvivio.ofys.ui.library.LibPlugin;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.ofys.ui.library.file.FileUtil;
import ca.ralvivio.ofys.ui.library.log.Log;
import ca.ralvivio.ofys.ui.person.PersonUiPlugin;
import ca.ralvivio.ofys.ui.person.patient.PatientSearchText;
import ca.ralvivio.ofys.ui.person.professionnal.ProfessionnalSearchText;
import ca.ralvivio.ofys.ui.person.search.PatientSearchView;
import ca.ralvivio.ofys.ui.scan.ImageUtils;
import ca.ralvivio.ofys.ui.scan.ScanTextToPdfDialog;
import ca.ralvivio.util1.IntArrayList;
import ca.ralvivio.util1.JoinList;
import ca.ralvivio.util1.ProviderAR;
import ca.ralvivio.util1.StringUtils;
import ca.ralvivio.util1.date.LocalDate;

import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.browser.ProgressListener;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Scale;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.forms.widgets.FormToolkit;

public abstract class BaseScanEditor extends BaseEditor {
	
	/**
	 * How the current document will be filed. The order-response dialog sets ORDER_RESULT when it
	 * returns a response, resetSectionInfo and unchecking that label set NORMAL, and the Assign
	 * button forces NORMAL when the value is still null.
	 */
	protected enum SCANNED_AS {
		NORMAL,
		SENT_ORDER,
		RECEIVED_ORDER,
		ORDER_RESULT
	}

	private static final Logger logger = Logger.getLogger(BaseScanEditor.class.getName());
	
	/**
	 * Short-priority Eclipse job base whose cancel and active flags are only plain fields. The job
	 * itself never reads them; callers such as startJob and endJob consult active to decide
	 * whether a job still needs finishing.
	 */
	protected static abstract class JobInterne extends Job {
		protected boolean cancel = false;
		protected boolean active = true;

		protected JobInterne(String jobTitle) {
			super(jobTitle);
			setPriority(Job.SHORT);
		}

		/**
		 * A monitor already cancelled before the work starts marks the job cancelled and reports
		 * CANCEL_STATUS without calling jobToDo. Otherwise the work runs to its end and OK_STATUS
		 * is returned whatever jobToDo returned.
		 */
		@Override
		protected IStatus run(IProgressMonitor monitor) {

			if (monitor.isCanceled()) {
				cancelJob();
				return Status.CANCEL_STATUS;
			}

			jobToDo();

			monitor.done();
			return Status.OK_STATUS;
		}

		/**
		 * The int result is ignored by run; only the side effects of the work matter to the job.
		 */
		protected abstract int jobToDo ();

		public void cancelJob() {
			setCancel(true);
		}

		public final boolean isCancel() {
			return cancel;
		}

		public final void setCancel(boolean cancel) {
			this.cancel = cancel;
		}

		public final boolean isActive() {
			return active;
		}

		public final void setActive(boolean active) {
			this.active = active;
		}   

	}

	/**
	 * Per-user editor preferences stored through MyDialogSettings under the name
	 * ".scanEditor.xml". Every setter saves immediately, so a change survives even if the editor
	 * is closed without further action.
	 */
	protected static class Settings extends MyDialogSettings {

		/**
		 * These string codes are what setBits stores and what createMyControl compares against
		 * when restoring the selected quality radio button.
		 */
		static final String bit16g = "16g";
		static final String bit256g = "256g";
		static final String bit256c = "256c";
		static final String bit4g = "4g";
		static final String bitnb = "nb";
		
		public Settings() {
			super(".scanEditor.xml", "body");
		}
		
		@Override
		public void setDefaultValues() {
			put("bits", "256c");
			put("ppp", 100);
			put("luminosity", 8);
			put("nameDefault", "");
		}

		public String getNameDefault() {
			return get("nameDefault");
		}
		
		public void setNameDefault(final String name) {
			put("nameDefault", name);
			save();
		}
		
		/**
		 * Returns null when no folder was stored or the stored path no longer exists, letting the
		 * constructor fall back to the default scanned folder.
		 */
		public File getScannedFolder() {
			final String folder = get("scannedFolder");
			if (StringUtils.isBlank(folder)) {
				return null;
			} else {
				final File file = new File(folder);
				if (!file.exists()) {
					return null;
				} else {
					return file;
				}
			}
		}
		
		public void setScannedFolder(final File folder) {
			put("scannedFolder", folder == null ? null : folder.getAbsolutePath());
			save();
		}

		public String getBits() {
			return get("bits");
		}
		
		public void setBits(final String bits) {
			put("bits", bits);
			save();
		}
		
		/**
		 * A missing or unreadable value yields 100, the same resolution as the default.
		 */
		public int getPPP() {
			try {
				return getInt("ppp");
			} catch (Exception e) {
				return 100;
			}
		}
		
		public void setPPP(final int ppp) {
			try {
				put("ppp", ppp);
				save();
			} catch (Exception e) {
				logger.log(Level.INFO, "Failed to set PPP to settings", e);
			}
		}

		/**
		 * Reads the stored label ids as strings and parses each one. When no labels are stored, or
		 * any id fails to parse, the catch logs and returns an empty array, so callers always get
		 * a non-null result.
		 */
		public int[] getDocumentType() {
			try {
				final String[] sids = getArray("labels");
				final int[] ids = new int[sids == null ? 0 : sids.length];
				for (int i = 0; i < sids.length; i++) {
					ids[i] = Integer.parseInt(sids[i]);
				}
				return ids;
			} catch (Exception e) {
				logger.log(Level.INFO, "Failed to get labels from settings", e);
				return new int[0];
			}
		}
		
		/**
		 * A null list is stored as an empty array; each label is saved by the string form of its
		 * id, which getDocumentType parses back to an int.
		 */
		public void setDocumentType(List<XLabelDef> labels) {
			try {
				if (labels == null) {
					labels = Collections.emptyList();
				}
				final String[] sids = new String[labels.size()];
				for (int i = 0; i < sids.length; i++) {
					sids[i] = labels.get(i).getId().toString();
				}
				put("labels", sids);
				save();
			} catch (Exception e) {
				logger.log(Level.INFO, "Failed to set labels to settings", e);
			}
		}

		/**
		 * A missing or unreadable value yields 0 here, not the default of 8 set in
		 * setDefaultValues.
		 */
		public int getLuminosity() {
			try {
				return getInt("luminosity");
			} catch (Exception e) {
				return 0;
			}
		}
		
		public void setLuminosity(final int luminosity) {
			try {
				put("luminosity", luminosity);
				save();
			} catch (Exception e) {
				logger.log(Level.INFO, "Failed to set luminosity to settings", e);
			}
		}
	}
	
	/**
	 * All user-visible texts are resolved once, when the class is loaded, from the Messages
	 * bundle.
	 */
	private static final String DOCUMENTS_VUS = Messages.getString("BaseScanEditor.DOCUMENTS_VUS");//$NON-NLS-1$
	private static final String MARQUER_LES_DOCUMENTS_NUMERISE_COMME_VU = Messages.getString("BaseScanEditor.MARQUER_LES_DOCUMENTS_NUMERISE_COMME_VU");//$NON-NLS-1$
	private static final String CREER_AUTOMATIQUEMENT_UNE_TACHE_MESSAGE = Messages.getString("BaseScanEditor.CREER_AUTOMATIQUEMENT_UNE_TACHE_MESSAGE");//$NON-NLS-1$
	private static final String CREER_AUTOMATIQUEMENT_UNE_TACHE_TOOLTIP = Messages.getString("BaseScanEditor.CREER_AUTOMATIQUEMENT_UNE_TACHE_TOOLTIP");//$NON-NLS-1$
	private static final String CREER_AUTOMATIQUEMENT_UNE_TACHE = Messages.getString("BaseScanEditor.CREER_AUTOMATIQUEMENT_UNE_TACHE");//$NON-NLS-1$
	private static final String RESULTAT_DE_LABORATOIRE = Messages.getString("BaseScanEditor.RESULTAT_DE_LABORATOIRE");//$NON-NLS-1$
	private static final String DETAILS = Messages.getString("BaseScanEditor.DETAILS");//$NON-NLS-1$
	private static final String CLASSER = Messages.getString("BaseScanEditor.CLASSER");//$NON-NLS-1$
	private static final String CLASSEMENT_DES_RESULTATS_DEXAMENS_AUTOMATIQUE = Messages.getString("BaseScanEditor.CLASSEMENT_DES_RESULTATS_DEXAMENS_AUTOMATIQUE");//$NON-NLS-1$
	private static final String COMPLETION_MANUELLE = Messages.getString("BaseScanEditor.COMPLETION_MANUELLE");//$NON-NLS-1$
	private static final String PROFESSIONNEL_TRAITANT = Messages.getString("BaseScanEditor.PROFESSIONNEL_TRAITANT");//$NON-NLS-1$
	private static final String PROFESSIONNEL_DE_GARDE = Messages.getString("BaseScanEditor.PROFESSIONNEL_DE_GARDE");//$NON-NLS-1$
	private static final String PROFESSIONNEL_DE_GARDE_COMMENTAIRE = Messages.getString("BaseScanEditor.PROFESSIONNEL_DE_GARDE_COMMENTAIRE");//$NON-NLS-1$
	private static final String LISTE = Messages.getString("BaseScanEditor.LISTE");//$NON-NLS-1$
	private static final String PREVISUALISATION = Messages.getString("BaseScanEditor.PREVISUALISATION");//$NON-NLS-1$
	private static final String NUMERISER = Messages.getString("BaseScanEditor.NUMERISER");//$NON-NLS-1$
	private static final String LANCE_LE_NUMERISEUR = Messages.getString("BaseScanEditor.LANCE_LE_NUMERISEUR");//$NON-NLS-1$
	private static final String EFFACER_LES_IMAGES = Messages.getString("BaseScanEditor.EFFACER_LES_IMAGES");//$NON-NLS-1$
	private static final String EFFACE_LES_IMAGES_SELECTIONNEES = Messages.getString("BaseScanEditor.EFFACE_LES_IMAGES_SELECTIONNEES");//$NON-NLS-1$
	private static final String _DOCUMENTS_RESTANTS = Messages.getString("BaseScanEditor._DOCUMENTS_RESTANTS");//$NON-NLS-1$
	private static final String PATIENT = Messages.getString("BaseScanEditor.PATIENT");//$NON-NLS-1$
	protected static final String AVERTISSEMENT = Messages.getString("BaseScanEditor.AVERTISSEMENT");//$NON-NLS-1$
	private static final String RESULTAT = Messages.getString("BaseScanEditor.RESULTAT");//$NON-NLS-1$
	private static final String TYPE_DE_DOCUMENT = Messages.getString("BaseScanEditor.TYPE_DE_DOCUMENT");//$NON-NLS-1$
	private static final String NOM = Messages.getString("BaseScanEditor.NOM");//$NON-NLS-1$
	private static final String DATE_DEXAMEN = Messages.getString("BaseScanEditor.DATE_DEXAMEN");//$NON-NLS-1$
	private static final String DATE = Messages.getString("DATE");//$NON-NLS-1$
	private static final String EDITION = Messages.getString("BaseScanEditor.EDITION");//$NON-NLS-1$
	private static final String ASSIGNER_LES_IMAGES = Messages.getString("BaseScanEditor.ASSIGNER_LES_IMAGES");//$NON-NLS-1$
	private static final String ASSIGNER = Messages.getString("BaseScanEditor.ASSIGNER");//$NON-NLS-1$
	
	private static final String READ_CODEBAR = Messages.getString("BaseScanMultiViewEditor.READ_CODEBAR");//$NON-NLS-1$
	private static final String MODE_AUTO_CODE_BAR = Messages.getString("BaseScanMultiViewEditor.MODE_AUTO_CODE_BAR");//$NON-NLS-1$
	private static final String VALEUR_PAR_DEFAUT = Messages.getString("BaseScanMultiViewEditor.VALEUR_PAR_DEFAUT");//$NON-NLS-1$
	private static final String PPP = Messages.getString("BaseScanMultiViewEditor.PPP");//$NON-NLS-1$
	static final String TAILLE = Messages.getString("BaseScanMultiViewEditor.TAILLE");//$NON-NLS-1$
	private static final String QUALITE_IMG = Messages.getString("BaseScanMultiViewEditor.QUALITE_IMG");//$NON-NLS-1$
	private static final String TON_NOIR_BLANC = Messages.getString("BaseScanMultiViewEditor.TON_NOIR_BLANC");//$NON-NLS-1$
	private static final String TONS4 = Messages.getString("BaseScanMultiViewEditor.TONS4");//$NON-NLS-1$
	private static final String TONS16 = Messages.getString("BaseScanMultiViewEditor.TONS16");//$NON-NLS-1$
	private static final String TONS256 = Messages.getString("BaseScanMultiViewEditor.TONS256");//$NON-NLS-1$
	static final String TONS_NON_MODIFIE = Messages.getString("BaseScanMultiViewEditor.TONS_NON_MODIFIE");//$NON-NLS-1$
	static final String TRANSFORMATION_IMAGE = Messages.getString("BaseScanMultiViewEditor.TRANSFORMATION_IMAGE");//$NON-NLS-1$
	private static final String PROFESSIONNEL_TRAITANT2 = Messages.getString("ScanEditor.PROFESSIONNEL_TRAITANT");//$NON-NLS-1$
	private static final String AUTRE_PROFESSIONNEL = Messages.getString("ScanEditor.AUTRE_PROFESSIONNEL");//$NON-NLS-1$
	private static final String MD_BOTH = Messages.getString("ScanEditor.MD_BOTH");//$NON-NLS-1$
	private static final String MD_GROUP = Messages.getString("ScanEditor.MD_GROUP");//$NON-NLS-1$

	protected static final String FORMAT_NON_MODIFIABLE = Messages.getString("ScanEditor.FORMAT_NON_MODIFIABLE");//$NON-NLS-1$
	private static final String BTN_ADD_FREE_TXT = Messages.getString("BaseScanEditor.BTN_ADD_FREE_TXT");
	private static final String BTN_REINIT = Messages.getString("BaseScanEditor.BTN_REINIT");
	private static final String ECLAIRCIR = Messages.getString("ECLAIRCIR");
	private static final String ASSOMBRIR = Messages.getString("ASSOMBRIR");
	private static final String OPEN_SOURCE_FOLDER = Messages.getString("OPEN_SOURCE_FOLDER");
	private static final String SELECT_SOURCE_FOLDER = Messages.getString("SELECT_SOURCE_FOLDER");
	private static final String BTN_DELETE_IMAGE_CONFIRM_MESSAGE = Messages.getString("BaseScanEditor.BTN_DELETE_IMAGE_CONFIRM_MESSAGE");
	
	/**
	 * One pool of five threads shared by every editor instance, since the field is static; it is
	 * never shut down here.
	 */
	protected static ExecutorService threadExecutor = Executors.newFixedThreadPool(5);

	private MyButton btnOpenScannedFolder;
	private MyButton btnSelectScannedFolder;
	private MyButton btnAddFreeText;
	private MyText lblScannedFolder;
	protected FontAwareGroup grpResult;
	protected FontAwareGroup grpBits;
	protected BrowserComposite showFilebrowser;
	private FontAwareGroup grpInfo;
	private FontAwareGroup grpPre;
	private FontAwareGroup grpList;
	protected Table tblListeItem;
	protected MyButton btn256c, btn4g, btn16g, btnNB, btn256g;
	protected MyButton  btnReadCodeBar;
	protected MyButton chkAutoReadCodeBar;
	
	
	/**
	 * Set when the editor's parent composite is disposed, so background work in subclasses can
	 * poll it and stop.
	 */
	protected boolean boolStopThread = false;	

	/**
	 * Both maps use the key stored as "key" data on each table row; hshtblImage gives the record
	 * to create for that row and hshtblFile the Scan (file and rotation) shown in the preview.
	 */
	protected Map<String, XPatientImage> hshtblImage = new HashMap<String, XPatientImage>();
	protected Map<String, Scan> hshtblFile = new HashMap<String, Scan>();


	protected PatientSearchText txtPatient;
	protected Color txtPatientNormalBackgroundColor;
	/**
	 * Green marks a patient restored with Ctrl+I; red marks a search that found no patient or
	 * could not be resolved to one.
	 */
	protected Color txtPatientGreenBackgroundColor = ResourceGetter.getColor(196, 255, 196);
	protected Color txtPatientRedBackgroundColor = ResourceGetter.getColor(255, 196, 196);
	private IPatient lastUsedPatient;
 
	protected TemplateAssistText txtName;
	
	protected MyCombo<Integer> cboPpp;
	private FontAwareGroup grpLabel;
	protected Table listLabels;
	protected ProfessionnalSearchText txtProfessionnalForEncounter;
	/**
	 * The row of the IS_ENCOUNTER label, captured on its first click, and the professional chosen
	 * for it; the label only stays checked while a professional is set.
	 */
	protected TableItem itemOfIsEncounter;
	protected XBaseProfessionnal itemOfIsEncounterProf;
	/**
	 * The row of the IS_ORDER_RESPONSE label and the response returned by NewOrderResponseControl;
	 * a null response leaves the label unchecked.
	 */
	protected TableItem itemOfIsOrderResponse;
	protected NewOrderResponseControl.OrderResponse itemOfIsOrderResponseObject;

	protected MyButton btnSOResult;
	protected MyButton btnNormalResult;
	protected MyButton btnAnormalResult;
	protected MyButton btnVeryAnormalResult; 
	protected MyCalendarText txtDocumentDate;
	protected Scale luminositySlider;
	protected MyLabel lblTaille;

	/**
	 * Start-up values only; createMyControl overwrites ppp, depth and luminosity from Settings
	 * before any preview is drawn.
	 */
	protected int ppp = 100;
	
	protected int depth = 4;
	protected int luminosity = 8;

	/**
	 * Resolutions offered in the ppp combo, in points per inch.
	 */
	private Integer[] TYPE_PPP = { 75,100, 150, 300 };

	protected LocalDate dateDefault  = null;

	/**
	 * Timer and task used to debounce the luminosity slider; each move cancels both and schedules
	 * a fresh one.
	 */
	protected TimerTask selectionTimerTask = null;
	protected Timer selectionTimer = null;
	protected MyButton btnSeenStatus;
	protected MyButton chkAutoCreateTask;
	protected boolean isAssigningImage = false;
	protected boolean isAssigningImageByReadinCodeBar = false;
	
	private MyButton cmdEditCompletionProposalNameDefault;

	private MyButton cmdDeleteImage;

	private MyButton cmdSplitPdf;

	private MyButton cmdRunOCR;

	private MyButton chkManualCompletion;

	private final Settings settings;
	
	private final File defaultScannedFolder;
	private File scannedFolder;

	protected JobInterne job;
	
	/**
	 * Resolves the scanned folder once: the stored folder if it still exists, otherwise "scanned/"
	 * under the application home with backslashes turned into forward slashes.
	 */
	public BaseScanEditor() {
		super();
		
		settings = new Settings();
		defaultScannedFolder = new File(LibPlugin.OFYS_HOME.replace("\\", "/") + "scanned/");
		scannedFolder = settings.getScannedFolder();
		scannedFolder = scannedFolder == null ? defaultScannedFolder : scannedFolder;
	}
	
	protected SCANNED_AS scannedAS;
	
	
	@Override
	public void createMyControl(Composite parent) {

		FormToolkit toolkit = UI.createToolKit(parent);

		setTitleImage( ResourceGetter.getImage("images/print-icon32.png"));//$NON-NLS-1$

		final FormLayout layout = new FormLayout();
		layout.marginTop = 5;
		layout.marginLeft = 5;
		layout.marginBottom = 5;
		layout.marginRight = 5;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.spacing = 2;

		parent.setLayout(layout);

		// Signals background threads to stop once the editor's controls are gone.
		parent.addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(DisposeEvent arg0) {
				boolStopThread = true;
			}
		});
		
		lblScannedFolder = new MyText(parent, SWT.NORMAL);
		lblScannedFolder.setText(scannedFolder.getAbsolutePath());
		lblScannedFolder.setEditable(false);
		lblScannedFolder.setBackground(ResourceGetter.getColor(255, 255, 255));
		
		btnOpenScannedFolder = new MyButton(parent, OPEN_SOURCE_FOLDER, SWT.PUSH, toolkit);
		
		btnSelectScannedFolder = new MyButton(parent, SELECT_SOURCE_FOLDER, SWT.PUSH, toolkit);
		btnOpenScannedFolder.setImage(ResourceGetter.getImage("images/openfolder.png"));
		btnSelectScannedFolder.setImage(ResourceGetter.getScaledImageSameAs("images/search-icon16.png", ResourceGetter.getImage("images/openfolder.png")));

		// Reports the size hints it receives as its preferred size, so the group is never enlarged
		// by the table it holds; its width comes from its form data (230).
		grpList = new FontAwareGroup(parent, SWT.NONE, toolkit) {			
			@Override
			public Point computeSize(int x, int y, boolean b) {	
				return new Point(x, y);
			}			
		}; 
		
		btnAddFreeText = new MyButton(grpList, BTN_ADD_FREE_TXT, SWT.PUSH, toolkit);		

		grpList.setText(LISTE);
		grpList.setLayout(getFormLayout());

		grpBits = new FontAwareGroup(parent, SWT.NONE, toolkit);
		grpBits.setText(QUALITE_IMG);
		grpBits.setLayout(getFormLayoutNoSpacing());
		
		btnNB = new MyButton(grpBits, TON_NOIR_BLANC, SWT.RADIO, toolkit);
		
		btn4g = new MyButton(grpBits, TONS4, SWT.RADIO, toolkit);
		
		btn16g = new MyButton(grpBits, TONS16, SWT.RADIO, toolkit);
		
		btn256g = new MyButton(grpBits, TONS256, SWT.RADIO, toolkit);
		
		btn256c = new MyButton(grpBits, TONS_NON_MODIFIE, SWT.RADIO, toolkit);

		// Listed values come from TYPE_PPP; the stored resolution is selected again after Settings
		// is read further down.
		cboPpp = new MyCombo<Integer>(grpBits, SWT.READ_ONLY, toolkit);
		cboPpp.setItems(TYPE_PPP);
		
		cboPpp.select(ppp);
		
		MyLabel lblPpp = new MyLabel(grpBits, PPP, SWT.NONE, toolkit);
		MyLabel lblBright = new MyLabel(grpBits, ECLAIRCIR, SWT.NONE, toolkit);
		MyLabel lblDark = new MyLabel(grpBits, ASSOMBRIR, SWT.NONE, toolkit);
		// Luminosity runs from 0 to 16 in steps of 1, so the default of 8 sits at the centre;
		// moving it is debounced in bindValues.
		luminositySlider = new Scale(grpBits, SWT.HORIZONTAL);
		luminositySlider.setMinimum(0);
		luminositySlider.setMaximum(16);
		luminositySlider.setIncrement(1);
		luminositySlider.setPageIncrement(1);
		luminositySlider.setBackground(ResourceGetter.getColor(255, 255, 255));
		luminositySlider.setVisible(true);
		lblTaille = new MyLabel(grpBits, TAILLE, SWT.NONE, toolkit);
		
		// Codebar
		btnReadCodeBar = new MyButton(parent, READ_CODEBAR, SWT.PUSH | SWT.WRAP, toolkit);	
		btnReadCodeBar.setVisible(true);
		ControlDecorator.decorateWithHelpHandler(btnReadCodeBar, "num.html#code_barres"); //$NON-NLS-1$
		
		chkAutoReadCodeBar = new MyButton(parent, MODE_AUTO_CODE_BAR, SWT.CHECK, toolkit);	
		// Kept in the layout but hidden, so the bar-code button still anchors to it.
		chkAutoReadCodeBar.setVisible(false);
		
		// groupe result analyse
		final FontAwareGroup grpOcr = new FontAwareGroup(parent, SWT.NONE, toolkit);
		// The laboratory-result group starts hidden, and its form data below gets height 0 while
		// the classify button is hidden, so it takes no space.
		grpOcr.setText(RESULTAT_DE_LABORATOIRE);
		grpOcr.setLayout(getFormLayout() );
		grpOcr.setVisible(false);
		
		grpInfo = new FontAwareGroup(parent, SWT.NONE, toolkit);
		grpInfo.setLayout(getFormLayout());
		
		// btnSeenStatus
		Color orangeWarningColor = ResourceGetter.getRedWarningColor();
		Color white = ResourceGetter.getColor(255, 255, 255);
		btnSeenStatus = new MyButton(grpInfo, DOCUMENTS_VUS, SWT.CHECK, toolkit);
		// The first check in a session shows a warning once, remembered through a session value;
		// afterwards the background colour alone signals that documents will be marked as seen.
		btnSeenStatus.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (btnSeenStatus.getSelection()) {
					final String key = "ScanEditor.seen_status_already_displayed";
					if (Boolean.FALSE.equals(Application.get().getGlobalInstances().getLocalSessionValue(key, false))) {
						MessageUtil.warningMsg(BaseScanEditor.this.getSite().getShell(), MARQUER_LES_DOCUMENTS_NUMERISE_COMME_VU);
						Application.get().getGlobalInstances().setLocalSessionValue(key, true);
					}
					btnSeenStatus.setBackground(orangeWarningColor);
				} else {
					btnSeenStatus.setBackground(white);
				}
			}
		});
		
		// chkAutoCreateTask
		chkAutoCreateTask = new MyButton(grpInfo, CREER_AUTOMATIQUEMENT_UNE_TACHE, SWT.CHECK, toolkit);
		chkAutoCreateTask.setToolTipText(CREER_AUTOMATIQUEMENT_UNE_TACHE_TOOLTIP);
		// Same pattern as the seen-status check: a one-time session warning, then a warning colour
		// while task creation is enabled.
		chkAutoCreateTask.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (chkAutoCreateTask.getSelection()) {
					final String key = "ScanEditor.create_task_already_displayed";
					if (Boolean.FALSE.equals(Application.get().getGlobalInstances().getLocalSessionValue(key, false))) {
						MessageUtil.warningMsg(BaseScanEditor.this.getSite().getShell(), CREER_AUTOMATIQUEMENT_UNE_TACHE_MESSAGE);
						Application.get().getGlobalInstances().setLocalSessionValue(key, true);
					}
					chkAutoCreateTask.setBackground(orangeWarningColor);
				} else {
					chkAutoCreateTask.setBackground(white);
				}
			}
		});
		
		grpPre = new FontAwareGroup(parent, SWT.NONE, toolkit);
		grpPre.setText(PREVISUALISATION);
		grpPre.setLayout(getFormLayout());

		showFilebrowser = new BrowserComposite(grpPre, toolkit);
		
		
		// Registers the JavaScript functions "rotate", "finishedLoading" and "openPdfExtern" on
		// the preview browser so the displayed page can call back into the editor.
		new RotateFunction(showFilebrowser.getInnerBrowser());
		new FishedLoadingFunction(showFilebrowser.getInnerBrowser());
		new OpenPdfExternFunction(showFilebrowser.getInnerBrowser());

		// When the preview finishes loading, focus moves to the name or patient field after a
		// short delay.
		showFilebrowser.addProgressListener(progressListenerSetFocusNam);
		
		cmdDeleteImage = new MyButton(grpList, "Effacer les documents sélectionnés", SWT.PUSH, toolkit);
		cmdDeleteImage.setToolTipText(EFFACE_LES_IMAGES_SELECTIONNEES);
		// Splitting stays disabled until refreshListSelection finds exactly one splittable
		// document selected.
		cmdSplitPdf = new MyButton(grpList, "Scinder le pdf sélectionné", SWT.PUSH, toolkit);
		cmdSplitPdf.setEnabled(false);
		
		cmdRunOCR = new MyButton(grpOcr, CLASSER, SWT.PUSH, toolkit);
		cmdRunOCR.setToolTipText(CLASSEMENT_DES_RESULTATS_DEXAMENS_AUTOMATIQUE);
		cmdRunOCR.setVisible(false);
		
		// Checked by default; its state is passed to runOCR when the classify button is pressed.
		chkManualCompletion = new MyButton(grpOcr, COMPLETION_MANUELLE, SWT.CHECK, toolkit);
		chkManualCompletion.setSelection(true);
		
		tblListeItem = toolkit.createTable(grpList, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION);

		// Overrides the search result handling. No result colours the field red; exactly one
		// patient is accepted; several patients open the patient search view for the user to
		// choose, unless a search is still running, in which case the field turns red instead.
		txtPatient = new PatientSearchText(grpInfo, 81920, toolkit, PATIENT) {
			@Override
			public void callback(Object o) {
				if (o == null) {
					BaseScanEditor.this.txtPatient.getMyText().setBackground(txtPatientRedBackgroundColor);
					super.callback(o);
				} else if (o instanceof XPatientListText[]) {
					XPatientListText[] xo = (XPatientListText[]) o;
					if (xo.length == 1) {
						super.callback(o);
					} else {
						// several patients found: let the user choose in the search view
						if (!BaseScanEditor.this.txtPatient.isDoSearching()) {
							BaseSearchView.openView(PatientSearchView.class, BaseScanEditor.this.txtPatient);
						} else {
							BaseScanEditor.this.txtPatient.getMyText().setBackground(txtPatientRedBackgroundColor);
						}
					}
				} else {
					super.callback(o);
				}
			}
		};
		// Shows a patient as "health insurance number - name, birth date and sex", resolves
		// patient-related objects to their patient, and shows an empty string for anything else.
		txtPatient.setLabelProvider(new ProviderAR<IDataObject, String>() {
			
			@Override
			public String get(IDataObject object) {
				if (object instanceof IPatient) {
					IPatient patient = (IPatient) object;
					return (new JoinList(" - ", patient.getHealthInsuranceNumber(), patient.getNameBirthdateSex())).toString();
				} else if (object instanceof IPatientRelated){
					return get(((IPatientRelated) object).getPatient());
				} else {
					return "";
				}
			}
		});

		
		txtPatient.getMyText().addKeyListener(new KeyAdapter() {
			
			// Ctrl+I restores the last used patient
			@Override
			public void keyPressed(KeyEvent e) {
				if (UI.CTRL(e)) {
					if (e.keyCode == 'i' || e.keyCode == 'I') { 
						if (lastUsedPatient != null) {
							setPatient(lastUsedPatient);
							txtPatient.getMyText().setBackground(txtPatientGreenBackgroundColor);
							txtPatient.getMyText().setToolTipText("");
						}
					}
				}
			}
		});
		// The default background is kept so the field can be returned to its normal look later.
		txtPatientNormalBackgroundColor = txtPatient.getMyText().getBackground();
		txtPatientGreenBackgroundColor = ResourceGetter.getColor(196, 255, 196);
		txtPatientRedBackgroundColor = ResourceGetter.getColor(255, 196, 196);
		
		// The professional list turns each added professional into a ProfItem through
		// getNewXPatientImageProfessionnal, which also classifies it as treating, on call or
		// other.
		profControl = new ProfessionnalList(grpInfo, SWT.NONE, toolkit) {
			@Override
			protected ProfItem add(XBaseProfessionnal prof) {
				return getNewXPatientImageProfessionnal(prof);
			}
		};
		
		grpResult = new FontAwareGroup(grpInfo, SWT.NONE, toolkit);
		grpResult.setText(RESULTAT);
		toolkit.adapt(grpResult);
		grpResult.setLayout(getFormLayoutNoSpacing());
		
		// Each result radio carries its XPatientImageResultType as data; getSelectedResultType and
		// setSelectedImageResultType map between buttons and types.
		btnSOResult = new MyButton(grpResult, XPatientImageResultType.SO.toString(), SWT.RADIO, toolkit);
		btnSOResult.setData(XPatientImageResultType.SO);
		btnNormalResult = new MyButton(grpResult, XPatientImageResultType.NORMAL.toString(), SWT.RADIO, toolkit);
		btnNormalResult.setData(XPatientImageResultType.NORMAL);
		
		btnAnormalResult = new MyButton(grpResult, XPatientImageResultType.ANORMAL.toString(), SWT.RADIO, toolkit);
		btnAnormalResult.setData(XPatientImageResultType.ANORMAL);
		
		btnVeryAnormalResult = new MyButton(grpResult, XPatientImageResultType.VERY_ANORMAL.toString(), SWT.RADIO, toolkit);
		btnVeryAnormalResult.setData(XPatientImageResultType.VERY_ANORMAL);
		
			
		grpLabel = new FontAwareGroup(grpInfo, SWT.NONE, this.toolkit);
		grpLabel.setText(TYPE_DE_DOCUMENT);
		this.toolkit.adapt(grpLabel);
		grpLabel.setLayout(getFormLayout());

		
		// Created hidden; the encounter professional is instead chosen through the dialog opened
		// when the IS_ENCOUNTER label is checked.
		txtProfessionnalForEncounter = new ProfessionnalSearchText(grpInfo, 40960, toolkit, PROFESSIONNEL_TRAITANT);
		txtProfessionnalForEncounter.setSpecialSearchCase(4);
		txtProfessionnalForEncounter.setGroup( hashCode());
		txtProfessionnalForEncounter.setSearchOnFocusLost(false);
		txtProfessionnalForEncounter.setVisible(false);

		
		
		// Check-box table of document types; each row carries its XLabelDef as data, and the whole
		// sorted list is stored as the table's data.
		listLabels = new Table(grpLabel, SWT.CHECK | SWT.V_SCROLL | SWT.MULTI);
		listLabels.addSelectionListener(new SelectionAdapter()  {

			@Override
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				if (e.item != null) {
					final XLabelDef label = (XLabelDef) ((TableItem) e.item).getData();
					// Checking IS_ENCOUNTER without a professional unchecks it at once, opens the
					// professional search, and only rechecks it, with the name appended to its
					// text, once a professional comes back in the callback.
					if (XLabelDef.XLabelDefStaticType.IS_ENCOUNTER.getValue() == label.getId().intValue()) {
						if (itemOfIsEncounter == null) {
							itemOfIsEncounter = (TableItem) e.item;
						}
						if (itemOfIsEncounter.getChecked()) {
							if (itemOfIsEncounterProf == null) {
								itemOfIsEncounter.setChecked(false);
								ProfessionnalSearchText.showProfessionnalSearch(getSite().getShell(), new IReferenceControl() {
									
									@Override
									public void callback(Object o) {
										if (o instanceof XBaseProfessionnal) {
											if (itemOfIsEncounter != null) {
												final XBaseProfessionnal prof = (XBaseProfessionnal) o;
												itemOfIsEncounter.setText(XLabelDef.XLabelDefStaticType.IS_ENCOUNTER.toString() + " (" + prof.getName() +")");
												itemOfIsEncounterProf = prof;
												itemOfIsEncounter.setChecked(true);
											}
										}
									}
								}, -1, null);
							}
						} else {
							// Unchecking drops the chosen professional and restores the plain
							// label text.
							itemOfIsEncounter.setText(XLabelDef.XLabelDefStaticType.IS_ENCOUNTER.toString());
							itemOfIsEncounterProf = null;
						}
					} else if (XLabelDef.XLabelDefStaticType.IS_ORDER_RESPONSE.getValue() == label.getId().intValue()) {
						if (itemOfIsOrderResponse == null) {
							itemOfIsOrderResponse = (TableItem) e.item;
						}
						if (itemOfIsOrderResponse.getChecked()) {
							// The order-response label is unchecked, the dialog is shown and
							// waited for, then the check state and scannedAS follow the returned
							// response; a response tied to a request also fills the document name
							// with that request's title.
							itemOfIsOrderResponse.setChecked(false);
							final NewOrderResponseControl control = new NewOrderResponseControl(getSite().getShell(), getSelectedPatient());
							control.setResponse(itemOfIsOrderResponseObject);
							control.open();
							UI.waitForWindowToClose(control);
							itemOfIsOrderResponseObject = control.getResponse();
							itemOfIsOrderResponse.setChecked(itemOfIsOrderResponseObject != null);
							scannedAS = itemOfIsOrderResponseObject != null ? SCANNED_AS.ORDER_RESULT : SCANNED_AS.NORMAL;
							if (itemOfIsOrderResponseObject != null && itemOfIsOrderResponseObject.request != null) {
								txtName.setText(Messages.getString("NewOrderResponseControl.REPONSE_A") + " : " + itemOfIsOrderResponseObject.request.getTitle());
							}
						} else {
							itemOfIsOrderResponseObject = null;
							scannedAS = SCANNED_AS.NORMAL;
						}
					}
				}
				// Refreshes the group title with a count of checked types and lists their names in
				// the tooltip; with two labels checked the title reads TYPE_DE_DOCUMENT followed
				// by "(2)" and the tooltip holds the two names on separate lines.
				final List<XLabelDef> lstLabels = getSelectedLabels();
				final int nb = lstLabels.size(); 
				String gpName = TYPE_DE_DOCUMENT;
				String toolTip = "";
				if (nb > 0) {
					gpName += "(" + nb + ")";
					for (final XLabelDef xLabelDef : lstLabels) {
						toolTip = toolTip.length() == 0 ? xLabelDef.getName() : toolTip + "\n" + xLabelDef.getName();  
					}
				}
				grpLabel.setText(gpName);
				grpLabel.setToolTipText(toolTip);
				grpLabel.update();
			}
		});
		
		// Loads the patient-image label definitions from the server; if it cannot be reached the
		// list simply stays empty.
		try {
			List<XLabelDef> labels = CommonAccessorClient.getInstance().findLabelDef(XLabelResType.PATIENT_IMAGE, false, Application.get().getGlobalInstances().getSession());
			Collections.sort(labels, XLabelDef.sortLabels);
			listLabels.setData(labels);
			for (final XLabelDef label : labels) {
				TableItem item = new TableItem(listLabels, -1);
				item.setData(label);
				item.setText(label.getName());
			}
		} catch (CannotConnectToServerException e1) {
		}
		

		MyLabel lblName = new MyLabel(grpInfo, NOM, SWT.NONE, toolkit);

		MyLabel lblDocumentDate = new MyLabel(grpInfo, DATE, SWT.NONE, toolkit);
		lblDocumentDate.setToolTipText(DATE_DEXAMEN);

		// Name field with completion proposals of the scan-image-name type, limited to 100
		// characters.
		txtName = new TemplateAssistText(grpInfo, SWT.BORDER, toolkit);
		txtName.setType(XCompletionProposalType.SCAN_IMAGE_NAME);
		txtName.getStyledText().setTextLimit(100);
		ControlDecorator.decorateWithEditProposal(txtName, SWT.TOP | SWT.LEAD);

		txtDocumentDate = new MyCalendarText(grpInfo, SWT.NONE, toolkit);

		MyButton cmdSave = new MyButton(grpInfo, ASSIGNER, SWT.PUSH, toolkit);
		cmdSave.setToolTipText(ASSIGNER_LES_IMAGES);

		// A null scannedAS is treated as NORMAL before the selected images are assigned.
		cmdSave.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				if (scannedAS == null) {
					scannedAS = SCANNED_AS.NORMAL;
				}
				assignSelectedImages();
			}

		});
		final MyButton btnReset = new MyButton(grpInfo, BTN_REINIT, SWT.PUSH, toolkit);
		btnReset.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				resetSectionInfo();
			}
		});
		
		FormData data;
		
		// grpOcr
		data = new FormData();
		// Each layout block chains controls by attaching their tops to the previous control;
		// invisible controls get a height of 0 so they keep their place in the chain without
		// taking space.
		data.bottom = new FormAttachment(100);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(grpInfo.getControl());
		if (!cmdRunOCR.getVisible()) {
			data.height = 0;			
		}
		grpOcr.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		btnOpenScannedFolder.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(btnOpenScannedFolder.getControl());
		btnSelectScannedFolder.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(btnSelectScannedFolder.getControl(), 0, SWT.CENTER);
		data.left = new FormAttachment(btnSelectScannedFolder.getControl());
		data.right = new FormAttachment(100);
		lblScannedFolder.setLayoutData(data);

		// The file list spans from below the folder buttons down to the quality group, with a
		// fixed width of 230.
		data = new FormData();
		data.top = new FormAttachment(btnOpenScannedFolder.getControl());
		data.left = new FormAttachment(0);
		data.width = 230;
		data.bottom = new FormAttachment(grpBits, 0);
		grpList.setLayoutData(data);

		data = new FormData();
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(grpInfo.getControl());
		data.bottom = new FormAttachment(btnReadCodeBar.getControl(), -2);
		if (!grpBits.getVisible()) {
			data.height = 0;
		}
		grpBits.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		if (!btnNB.getVisible()) {
			data.height = 0;
		}
		btnNB.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(btnNB.getControl());
		data.left = new FormAttachment(0);
		if (!btn4g.getVisible()) {
			data.height = 0;
		}
		btn4g.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(btn4g.getControl());
		data.left = new FormAttachment(0);
		if (!btn16g.getVisible()) {
			data.height = 0;
		}
		btn16g.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(btn16g.getControl());
		data.left = new FormAttachment(0);
		if (!btn256g.getVisible()) {
			data.height = 0;
		}
		btn256g.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(btn256g.getControl());
		data.left = new FormAttachment(0);
		if (!btn256c.getVisible()) {
			data.height = 0;
		}
		btn256c.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(btn256c.getControl(), 8);
		data.left = new FormAttachment(0);
		if (!lblPpp.getVisible()) {
			data.height = 0;
		}
		lblPpp.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(btn256c.getControl(), 4);
		data.left = new FormAttachment(lblPpp.getControl());
		data.right = new FormAttachment(100);
		if (!cboPpp.getVisible()) {
			data.height = 0;
		}
		cboPpp.getControl().setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(cboPpp.getControl());
		data.left = new FormAttachment(0);
		lblBright.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(cboPpp.getControl());
		data.right = new FormAttachment(100);
		lblDark.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblDark.getControl());
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		luminositySlider.setLayoutData(data);	
		
		data = new FormData();
		data.top = new FormAttachment(luminositySlider);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		lblTaille.setLayoutData(data);
		
		data = new FormData();
		data.left = new FormAttachment(0);		
		// The bar-code button sits just above the hidden auto-read check, shifted by the platform
		// adjustment from UI.
		data.bottom = new FormAttachment(chkAutoReadCodeBar.getControl(), 4 - UI.getAjustedPosition());
		data.width = 210;
		btnReadCodeBar.setLayoutData(data);
		
		data = new FormData();
		data.left = new FormAttachment(0, 4);
		data.bottom = new FormAttachment(grpOcr, UI.getAjustedPosition());
		data.width = 230;
		chkAutoReadCodeBar.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(btnOpenScannedFolder.getControl());
		data.left = new FormAttachment(grpList);
		data.right = new FormAttachment(100);
		grpInfo.getControl().setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(grpInfo.getControl());
		data.left = new FormAttachment(grpList);
		data.right = new FormAttachment(100);
		data.bottom = new FormAttachment(100);
		grpPre.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(0 );
		data.left = new FormAttachment(0 );
		data.right  = new FormAttachment(100 );
		cmdDeleteImage.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(cmdDeleteImage.getControl() );
		data.left = new FormAttachment(0 );
		data.right  = new FormAttachment(100 );
		btnAddFreeText.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment( btnAddFreeText.getControl() );
		data.left = new FormAttachment(0 );
		data.right  = new FormAttachment(100 );
		cmdSplitPdf.setLayoutData(data);
			
		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(50);
		cmdRunOCR.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(cmdRunOCR.getControl(), UI.getAjustedPosition());
		data.left = new FormAttachment(0, 4);
		data.right = new FormAttachment(100);
		chkManualCompletion.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(cmdSplitPdf.getControl() );
		data.left = new FormAttachment(0 );
		data.right = new FormAttachment(100 );
		data.bottom = new FormAttachment(100);
		tblListeItem.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(btnSeenStatus.getControl(), 5);
		data.left = new FormAttachment(0 );
		data.right = new FormAttachment(100 );
		data.bottom = new FormAttachment(100);
		showFilebrowser.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(1 );
		btnSeenStatus.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(btnSeenStatus.getControl());
		data.left = new FormAttachment(1 );
		data.right = new FormAttachment(45);
		chkAutoCreateTask.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(chkAutoCreateTask.getControl());
		data.left = new FormAttachment(1 );
		data.right = new FormAttachment(45);
		txtPatient.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment( grpResult.getControl());
		data.left = new FormAttachment(1 );
		data.right = new FormAttachment(65);
		profControl.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment( profControl);
		data.left = new FormAttachment(1 );
		lblName.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment( profControl);
		data.left = new FormAttachment(lblName.getControl(), 3 );
		data.right = new FormAttachment(65);
		data.height = 20;
		txtName.getControl().setLayoutData(data);	
		
		data = new FormData();
		data.top = new FormAttachment(txtName.getControl());
		data.left = new FormAttachment(1 );
		lblDocumentDate.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(txtName.getControl());
		data.left = new FormAttachment( lblDocumentDate.getControl(), 3);
		txtDocumentDate.getControl().setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment( 0 );
		data.left = new FormAttachment(45, 10);
		data.right = new FormAttachment(65);
		grpResult.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		btnSOResult.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(btnSOResult.getControl());
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		btnNormalResult.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(btnNormalResult.getControl());
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		btnAnormalResult.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(btnAnormalResult.getControl());
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		btnVeryAnormalResult.setLayoutData(data);
				
		data = new FormData();
		data.top = new FormAttachment( txtName.getControl());
		data.left = new FormAttachment(txtDocumentDate.getControl());
		data.right = new FormAttachment(btnReset.getControl());
		cmdSave.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment( txtName.getControl());
		data.right = new FormAttachment(profControl, 0, SWT.RIGHT);
		btnReset.setLayoutData(data);
	
		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment( 65, 10);
		data.right = new FormAttachment( 100);
		data.bottom = new FormAttachment( btnReset.getControl(), 0, SWT.BOTTOM);
		grpLabel.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment( 0);
		data.left = new FormAttachment( 0);
		data.right = new FormAttachment( 100);
		data.bottom = new FormAttachment( 100);
		listLabels.setLayoutData( data);
		
		
		// Controls start disabled; subclasses re-enable them through setInterfaceState.
		setInterfaceState(false);
		
		txtDocumentDate.setDate(LocalDate.today());
		
		// Restores the quality radio and depth from the stored code; an unknown code falls back to
		// 16 grey tones rather than to the "256c" default.
		final String bits = settings.getBits();
		if ("16g".equals(bits)) {
			btn16g.setSelection(true);
			depth = DEPTH_16G;
		} else if ("256g".equals(bits)) {
			btn256g.setSelection(true);
			depth = DEPTH_256G;
		} else if ("256c".equals(bits)) {
			btn256c.setSelection(true);
			depth = DEPTH_256C;
		} else if ("4g".equals(bits)) {
			btn4g.setSelection(true);
			depth = DEPTH_4G;
		} else if ("nb".equals(bits)) {
			btnNB.setSelection(true);
			depth = DEPTH_NB;
		} else {
			btn16g.setSelection(true);
			depth = DEPTH_16G;
		}
		
		// Resolution and luminosity are read from Settings, so previews drawn later use the stored
		// values.
		ppp = settings.getPPP();
		cboPpp.select(ppp);
		
		luminosity = settings.getLuminosity();
		luminositySlider.setSelection(luminosity);
		
		// Tab order through the form: patient, professionals, name, date, Assign, Reset.
		grpInfo.setTabList(new Control[] {
			txtPatient.getControl(),
			profControl,
			txtName.getControl(),
			txtDocumentDate.getControl(),
			cmdSave.getControl(),
			btnReset.getControl()
		});
		
		// The list is filled before listeners are wired, so filling it does not trigger the
		// quality or selection handlers registered in bindValues.
		fillImageList();
		bindValues();
		
	}
	
	
	/**
	 * Returns null when no row is selected, since the key is then null.
	 */
	public Scan getCurrentScan() {
		String key = getCurrentKey();
		return hshtblFile.get(key);
	}
	
	/**
	 * Classifies a professional added to the list. The patient's treating professional id gives
	 * TREATING, the session's on-call professional gives ON_CALL, and anyone else gives OTHER.
	 * Adding anyone who is not on call removes an existing ON_CALL item first. The new entry is
	 * UNSEEN and stamped with the current time.
	 */
	public ProfItem getNewXPatientImageProfessionnal(final XBaseProfessionnal prof) {
		if (prof == null) {
			return null;
		}
		ProfItem.AS as = ProfItem.AS.OTHER;
		IPatient patient = getSelectedPatient();
		XBaseProfessionnal onCall = getOnCallProfessionnal();
		if (patient != null && patient.getTreatingProfessionnal() != null && prof.getId().equals(patient.getTreatingProfessionnal())) {
			as = ProfItem.AS.TREATING;
		} else if (prof.equals(onCall)) {
			as = ProfItem.AS.ON_CALL;
		} else {
			as = ProfItem.AS.OTHER;
		}
		if (!as.equals(ProfItem.AS.ON_CALL)) {
			ProfItem piToRemove = null;
			for (final ProfItem pi : profControl.getItems()) {
				if (ProfItem.AS.ON_CALL == pi.as) {
					piToRemove = pi;
					break;
				}
			}
			if (piToRemove != null) {
				profControl.remove(piToRemove);
			}
		}
		XPatientImageProfessionnal imageProf = new XPatientImageProfessionnal();
		imageProf.setProfessionnal(prof.getId());
		imageProf.setDateAssigned(Calendar.getInstance().getTimeInMillis());
		imageProf.setStatus(EnumSet.of(XPatientImageProfessionnalStatus.UNSEEN));
		return new ProfItem(imageProf, as);
	}

	/**
	 * Builds the default professionals for the selected patient: under TREATING the treating
	 * professional, and under OTHER the patient's professionals that are marked isProfTx and are
	 * nurse practitioners or residents. The map is empty when no patient is selected.
	 */
	public Map<ProfItem.AS, List<XPatientImageProfessionnal>> getNewTreatingXPatientImageProfessionnal() {
		IPatient patient = getSelectedPatient();
		Map<ProfItem.AS, List<XPatientImageProfessionnal>> lst = new HashMap<ProfItem.AS, List<XPatientImageProfessionnal>>(2);
		if (patient != null) {
			if (patient.getTreatingProfessionnal() != null) {
				List<XPatientImageProfessionnal> l = new ArrayList<XPatientImageProfessionnal>(1);
				XPatientImageProfessionnal imageProf = new XPatientImageProfessionnal();
				imageProf.setProfessionnal(patient.getTreatingProfessionnal());
				imageProf.setDateAssigned(Calendar.getInstance().getTimeInMillis());
				imageProf.setStatus(EnumSet.of(XPatientImageProfessionnalStatus.UNSEEN));
				l.add(imageProf);
				lst.put(ProfItem.AS.TREATING, l);
			}
			if (patient.getLstPatientProfessionnal() != null && !patient.getLstPatientProfessionnal().isEmpty()) {
				List<XPatientImageProfessionnal> l = new ArrayList<XPatientImageProfessionnal>(1);
				for (final Iterator<XPatientProfessionnal> iterator = patient.getLstPatientProfessionnal().iterator(); iterator.hasNext();) {
					final XPatientProfessionnal patientProf = iterator.next();
					final XBaseProfessionnal baseProf = PersonUiPlugin.getDefault().getBaseProfessionnal(patientProf.getIdProfessionnal());
					if (baseProf != null && baseProf.isProfTx() 
							&& (XProfessionnalType.INFIRMIERE_PRATICIENNE.equals(baseProf.getProfessionalType()) || XProfessionnalType.RESIDENT.equals(baseProf.getProfessionalType()))) {
						final XPatientImageProfessionnal imageProf = new XPatientImageProfessionnal();
						imageProf.setProfessionnal(patientProf.getIdProfessionnal());
						imageProf.setDateAssigned(Calendar.getInstance().getTimeInMillis());
						imageProf.setStatus(EnumSet.of(XPatientImageProfessionnalStatus.UNSEEN));
						l.add(imageProf);
					}
				}
				// OTHER is stored even when no professional passed the filter, so the map can hold
				// an empty list.
				lst.put(ProfItem.AS.OTHER, l);
			}
		}
		return lst;
	}
	
	public XPatientImageProfessionnal getOnCallXPatientImageProfessionnal() {
		XBaseProfessionnal professionnal = getOnCallProfessionnal();
		if (professionnal != null) {
			XPatientImageProfessionnal imageProf = new XPatientImageProfessionnal();
			imageProf.setProfessionnal(professionnal.getId());
			imageProf.setDateAssigned(Calendar.getInstance().getTimeInMillis());
			imageProf.setStatus(EnumSet.of(XPatientImageProfessionnalStatus.UNSEEN));
			return imageProf;
		}
		return null;
	}

	/**
	 * The on-call professional comes from the session's client preferences; null when there is no
	 * session.
	 */
	protected XBaseProfessionnal getOnCallProfessionnal() {
		final XSession session = Application.get().getGlobalInstances().getSession();
		if (session != null) {
			return session.getClientPreferences().getOnCallProfessionnal();
		}
		return null;
	}


	/**
	 * Called once from createMyControl after the list is filled; clears the form first, then
	 * registers all listeners.
	 */
	private void bindValues() {
		
		resetSectionInfo();
		
		// A new resolution is saved, kept in ppp and applied to the preview of the selected row.
		cboPpp.addListener(SWT.Selection, new Listener() {
			
			@Override
			public void handleEvent(Event e) {
				int value = cboPpp.getSelection();
				settings.setPPP(value);
				ppp = value;
				refreshImage(getCurrentKey());
			}
		});
		
		btnOpenScannedFolder.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				Program.launch(scannedFolder.getAbsolutePath());
			}
			});
		
		// A chosen folder replaces the current one, is shown, saved and the list is refilled;
		// cancelling the dialog returns null and changes nothing.
		btnSelectScannedFolder.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				final DirectoryDialog dd = new DirectoryDialog(getSite().getShell());
				dd.setFilterPath(defaultScannedFolder.getAbsolutePath());
				final String directory = dd.open();
				
				if(directory != null) {
					scannedFolder = new File(directory);
					lblScannedFolder.setText(scannedFolder.getAbsolutePath());
					settings.setScannedFolder(scannedFolder);
					fillImageList();
				}
			}
		});
		
		// the luminosity is applied one second after the last slider move
		luminositySlider.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				// Cancelling both the pending timer and its task means only the last of a rapid
				// series of moves reaches the preview.
				if (selectionTimer != null) {
					selectionTimer.cancel();
		        }
				if (selectionTimerTask != null) {
					selectionTimerTask.cancel();
				}
				selectionTimerTask = new TimerTask() {
					
					@Override
					public void run() {
						// Timer tasks run on a background thread, so reading the slider and
						// redrawing are moved to the UI thread; the disposed check covers an
						// editor closed during the one-second wait.
						Display.getDefault().asyncExec(new Runnable() {
							
							@Override
							public void run() {
								// Ends the timer's background thread once its single task has
								// fired.
								selectionTimer.cancel();
								
								if (luminositySlider.isDisposed()) {
									return;
								}
								luminosity = luminositySlider.getSelection();
								settings.setLuminosity(luminosity);
								
								refreshImage(getCurrentKey());
							}
						});
					}
				};
				
				selectionTimer = new Timer();
		        selectionTimer.schedule(selectionTimerTask, 1000);
				
			}
		});

		// Files dropped on the list are placed into the scanned folder.
		final DropTarget dt = new DropTarget(tblListeItem, DND.DROP_MOVE | DND.DROP_DEFAULT);

		final FileTransfer ft1 = FileTransfer.getInstance();

		dt.setTransfer(new Transfer[] { ft1}); 

		dt.addDropListener(new DropTargetAdapter() {

			@Override
			public void drop(DropTargetEvent event) {
				String[] fileList = null;
				final FileTransfer ft = FileTransfer.getInstance();

				// Each dropped path is handled on its own, so one failing file does not stop the
				// others.
				if (ft.isSupportedType(event.currentDataType)) {
					fileList = (String[]) event.data;
					for (final String path : fileList) {
						final File source = new File(path);
						try {
							// text files are converted to pdf, other files are copied as is
							if (FileUtil.isFileExtensionIs(source, "txt")) {
								try {
									// A text file becomes a PDF with the same base name, holding
									// the whole text as one paragraph; a conversion failure is
									// only logged.
									OutputStream outputFile = new FileOutputStream(new File(scannedFolder, FileUtil.getFileNameWithExtension(source, "pdf")));
									Document document = new Document();
									PdfWriter.getInstance(document, outputFile);
									document.open();
									document.add(new Paragraph(FileUtil.fileToStr(source.getAbsolutePath())));
									document.close();
									outputFile.close();
								} catch(Exception e) {
									logger.log(Level.WARNING, "Adding file " + path + " by drop action transform to pdf failed", e);
								}
							} else {
								// Other files are copied under their own name; an IOException is
								// logged and shown to the user.
								FileUtil.copyFile(new File(path), new File(scannedFolder,source.getName()));
							}
						} catch (IOException e) {
							logger.log(Level.WARNING, "Adding file " + path + " by drop action failed", e);
							MessageUtil.errorMsg(getSite().getShell(), "L'ajout de " + path + "à échoué");
						}
					}
				}
			}
		});
		
		
		
		// Changing the selection updates the split button state and then redraws the preview of
		// the first selected row.
		tblListeItem.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				refreshListSelection();
				refreshImage(getCurrentKey());
			}
		});
		
		btnAddFreeText.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				ScanTextToPdfDialog dialog = new ScanTextToPdfDialog(UI.getWorkbenchShell(),scannedFolder);
				dialog.open();
			}
		});

		
		// Deletion runs only after the user confirms; the answer defaults to no.
		cmdDeleteImage.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				if (MessageUtil.askQuestion(getSite().getShell(), BTN_DELETE_IMAGE_CONFIRM_MESSAGE, false)) {
					deleteImage();
				}
			}
		});
		
		cmdSplitPdf.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				
				showSplitPdfDialog();
			}
		});
		
		
		// SWT sends selection events to the radio being deselected as well, so each handler acts
		// only for the button that became selected.
		btnNB.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (((Button)e.getSource()).getSelection()) {
					settings.setBits(Settings.bitnb);
					setDepth();
					refreshImage(getCurrentKey());
				}
				
			}
		});
		
		btn4g.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent event) {
				if (((Button)event.getSource()).getSelection()) {
					settings.setBits(Settings.bit4g);
					setDepth();
					refreshImage(getCurrentKey());
				}
			}
		});
		
		btn16g.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent event) {
				if (((Button)event.getSource()).getSelection()) {
					settings.setBits(Settings.bit16g);
					setDepth();
					refreshImage(getCurrentKey());
				}
				
			}
		});
		
		btn256g.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent event) {
				if (((Button)event.getSource()).getSelection()) {
					settings.setBits(Settings.bit256g);
					setDepth();
					refreshImage(getCurrentKey());
				}
			}
		});
		
		btn256c.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent event) {
				if (((Button)event.getSource()).getSelection()) {
					settings.setBits(Settings.bit256c);
					setDepth();
					refreshImage(getCurrentKey());
				}
				
			}
		});
		
		btnReadCodeBar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				readCodeBar();
			}
		});
		

		cmdRunOCR.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				runOCR(chkManualCompletion.getSelection());
			}
		});

		// A patient chosen in the search field, directly or through a patient-related object, goes
		// through setPatient; anything else clears it.
		txtPatient.addSearchTextListener(new ISearchTextListener() {
			
			@Override
			public void objectReceived(IDataObject dataObject) {
				IPatient patient = null;
				if (dataObject instanceof IPatient) {
					patient = (IPatient) dataObject;
				} else if (dataObject instanceof IPatientRelated) {
					patient = ((IPatientRelated) dataObject).getPatient();
				} else {
					patient = null;
				}
				setPatient(patient);
			}
		});

	}
	
	/**
	 * Enables splitting only for a single selected document that its Scan reports as splittable.
	 */
	protected void refreshListSelection() {
		cmdSplitPdf.setEnabled(canPDFsplitListSelection());
	}

	/**
	 * Empties both maps and the table together so keys never point at rows that no longer exist.
	 */
	protected void clearImageList() {
		hshtblFile.clear();
		hshtblImage.clear();
		tblListeItem.deselectAll();
		tblListeItem.removeAll();
		tblListeItem.clearAll();
	}
	
	/**
	 * Removes the entries whose Scan file equals one of the given files from both maps, collecting
	 * their keys; a null Scan value is skipped.
	 */
	protected void clearPartiallyImageList(final List<File> files) {
		Set<String> keys = new HashSet<String>();
		for (final File file : files) {
			for (Iterator<Map.Entry<String, Scan>> iterator = hshtblFile.entrySet().iterator(); iterator.hasNext();) {
				final Map.Entry<String, Scan> e = iterator.next();
				if (e.getValue() != null && e.getValue().file.equals(file)) {
					String key = e.getKey();
					keys.add(key);
					hshtblImage.remove( key);
					iterator.remove();
				}
			}
		}
		// Rows are matched by their "key" data and removed in a single call by index, so earlier
		// removals do not shift the indices still to remove.
		IntArrayList toRemove = new IntArrayList();
		for (int i = 0, items = tblListeItem.getItems().length; i < items; i++) {
			if (keys.contains(tblListeItem.getItems()[i].getData("key"))) {
				toRemove.add(i);
			}
		}
		if (toRemove.size() > 0) {
			tblListeItem.remove(toRemove.toArray());
		}
	}	
	
	/**
	 * Selecting programmatically does not fire listeners in SWT, so a Selection event is sent by
	 * hand to refresh the split button and preview.
	 */
	protected void selectFirstImage() {
		int itemCount = tblListeItem.getItemCount();
		if (itemCount > 0) {
			tblListeItem.select(0);
			tblListeItem.notifyListeners(SWT.Selection, new Event());
		}
	}
	
	/**
	 * Clears professionals, name and patient, sets the result to SO, the date to today and the
	 * mode to NORMAL, and unchecks every label.
	 */
	protected void resetSectionInfo() {
		profControl.removeAll();
		txtName.setText(null);
		txtPatient.setDataObject(null);
		setSelectedImageResultType(XPatientImageResultType.SO);
		txtDocumentDate.setDate(LocalDate.today());		
		scannedAS = SCANNED_AS.NORMAL;
		txtPatient.getMyText().setBackground(null);
		itemOfIsEncounterProf = null;
		itemOfIsOrderResponseObject = null;
		for (final TableItem ti: listLabels.getItems()) {
			ti.setChecked(false);
		}
		// The event has no item, so the label listener only refreshes the group title and tooltip.
		listLabels.notifyListeners(SWT.Selection, new Event());
	}
	
	/**
	 * Draws the preview for the given row key, which is null when nothing is selected.
	 */
	protected abstract void refreshImage(final String key);

	/**
	 * Any patient change drops the encounter professional and the order response and unchecks
	 * their labels, since both belong to the previous patient.
	 */
	protected void setPatient(final IPatient patient) {
		itemOfIsEncounterProf = null;
		if (itemOfIsEncounter != null) {
			itemOfIsEncounter.setChecked(false);
		}
		itemOfIsOrderResponseObject = null;
		if (itemOfIsOrderResponse != null) {
			itemOfIsOrderResponse.setChecked(false);
		}
		// The field is only updated when the object differs, so a patient received from the
		// field's own listener is not pushed back into it.
		if (patient != txtPatient.getDataObject()) {
			txtPatient.setDataObject(patient);
		}
		if (patient != null) {
			lastUsedPatient = patient;
			profControl.removeTreating();
			Map<ProfItem.AS, List<XPatientImageProfessionnal>> map = getNewTreatingXPatientImageProfessionnal();
			profControl.removeAll();
			// When the patient has treating or eligible professionals, they replace the list;
			// otherwise the on-call professional is added if one is set. An empty OTHER list alone
			// still takes the first branch, leaving the list empty.
			if (map.size() > 0) {
				List<ProfItem> pi = new ArrayList<ProfItem>(map.size());
				for (final Map.Entry<ProfItem.AS, List<XPatientImageProfessionnal>> entry : map.entrySet()) {
					for (final Iterator<XPatientImageProfessionnal> iterator = entry.getValue().iterator(); iterator.hasNext();) {
						final XPatientImageProfessionnal xpp = iterator.next(); 
						pi.add(new ProfItem(xpp, entry.getKey()));
					}
				}
				profControl.setItems(pi);
			} else {
				XPatientImageProfessionnal oncall = getOnCallXPatientImageProfessionnal();
				if (oncall != null) {
					profControl.add(new ProfItem(oncall, ProfItem.AS.ON_CALL));
				}
			}
			txtName.getStyledText().setFocus();
		} else {
			// Clearing the patient removes the treating items and puts the on-call item back only
			// if an equal one was among those removed.
			List<ProfItem> removed = profControl.removeTreating();
			XPatientImageProfessionnal oncall = getOnCallXPatientImageProfessionnal();
			if (oncall != null) {
				ProfItem pip = new ProfItem(oncall, ProfItem.AS.ON_CALL);
				if (removed.contains(pip)) {
					profControl.add(pip);
				}
			}
		}
	}
	
	/**
	 * Maps the selected quality radio to its depth; with no radio selected depth keeps its last
	 * value.
	 */
	protected void setDepth() {
		if (btn256c.getSelection()) {
			depth = DEPTH_256C;
		} else if (btn256g.getSelection()) {
			depth = DEPTH_256G;
		} else if (btn16g.getSelection()) {
			depth = DEPTH_16G;
		} else if (btn4g.getSelection()) {
			depth = DEPTH_4G;
		} else if (btnNB.getSelection()) {
			depth = DEPTH_NB;
		}
	}
	
	/**
	 * The grey depths match bits per pixel (2^8 = 256, 2^4 = 16, 2^2 = 4, 2^1 = 2 tones) and are
	 * compared with ImageData.depth; DEPTH_256C (0) means the colours are left unchanged.
	 */
	protected static final int DEPTH_256C = 0;
	protected static final int DEPTH_256G = 8;
	protected static final int DEPTH_16G = 4;
	protected static final int DEPTH_4G = 2;
	protected static final int DEPTH_NB = 1;
	
	/**
	 * Hooks each subclass implements for bar-code reading, OCR, rotation, deletion, list filling,
	 * assignment, enabling and per-row image records.
	 */
	protected abstract void readCodeBar() ;
	
	protected abstract void runOCR(boolean manualCompletion);

	protected abstract void onImageRotated();
	protected abstract void deleteImage();
	protected abstract void fillImageList();
	protected abstract void assignSelectedImages();
	protected abstract void setInterfaceState(final boolean enabled);
	protected abstract void addPdfFilesToList(final List<File> pdfs);
	protected abstract void addFilesToList(final List<File> files);
	protected abstract XPatientImage getPatientImage(final TableItem tableItem);
	protected ProfessionnalList profControl;
	
	/**
	 * Only the first selected row gives the key, so with a multiple selection the preview follows
	 * the topmost selected row.
	 */
	protected String getCurrentKey() {
		String key = null;	
		int[] selectionIndices = tblListeItem.getSelectionIndices();
		if (selectionIndices.length > 0) {
			key = (String) (tblListeItem.getItem(selectionIndices[0])).getData( "key");
		}
		return key;
	}

	/**
	 * Produces a new preview image by scaling to the resolution, reducing colours, then rotating.
	 * A null source throws NullPointerException.
	 */
	protected Image computeImageTranformation(final Image source, final int depth, final int ppp, final int luminosity, final ImageRotation rotation) throws Exception {
		Log.log(Level.INFO, "BaseScanEditor", "computeImageTranformation", new String[] {
			"source", "depth", "ppp", "luminosity", "rotation"
		}, new Object[] {
			source, depth, ppp, luminosity, rotation
		});
		
		if (source == null) {
			throw new NullPointerException("source");
		}

		ImageData imageData = source.getImageData();

		int width = imageData.width;

		System.out.println("Pre modif: w=" + imageData.width + ", h=" + imageData.height);
		
		// Scaling is done first, so the colour reduction and rotation work on the smaller image
		// data.
		imageData = ImageUtils.getScaledForPPP(imageData, ppp);
		
		// DEPTH_256C leaves colours untouched; another depth that differs from the scaled image's
		// depth is converted through getXBitPaletteImageData using the luminosity.
		if (depth != DEPTH_256C) {
			if (imageData.depth != depth) {
				if (imageData.depth > 8 && depth == DEPTH_256C) {
					imageData = ImageUtils.get8BitPaletteImageData(imageData);
					if (imageData == null) {
						throw new Exception("Erreur dans la modification de l'image. Veuillez sélectionner '" + TONS_NON_MODIFIE + "'.");
					}
				} else {
					imageData = ImageUtils.getXBitPaletteImageData(imageData, depth, luminosity);
				}
			}
		}
		
		// A rotation failure is printed and the unrotated image is kept.
		if (rotation != null && rotation != ImageRotation.R_0) {
			try {
				imageData = ImageUtils.rotateImage(imageData, rotation);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}		
		
		if (imageData != null) {
			System.out.println("Post modif: w=" + imageData.width + ", h=" + imageData.height);
			final ImageLoader imageLoader = new ImageLoader();

			imageLoader.data = new ImageData[] { imageData };
			
			// The returned Image is a new SWT resource on the default display; the caller owns it.
			return new Image(Display.getDefault(), imageData);
		}
		return null;		
	}
	
	/**
	 * A job still active from a previous call is marked inactive and finished before a new one is
	 * scheduled, so only one transformation job shows progress at a time.
	 */
	protected void startJob() {
		if (job != null && job.isActive()) {
			job.setActive(false);
			job.done(Status.OK_STATUS);
			job = null;
		}
		
		// Returning ASYNC_FINISH keeps the job running in the progress view until endJob calls
		// done; jobToDo is therefore never invoked for this job.
		job = new JobInterne(TRANSFORMATION_IMAGE) {
			@Override
			protected IStatus run(final IProgressMonitor monitor) {
				return Job.ASYNC_FINISH;
			}

			@Override
			protected int jobToDo() {
				return 0;
			}
		};
		job.schedule();			

	}


	/**
	 * Must follow startJob, because it uses job without a null check and then clears it.
	 */
	protected void endJob() {
		job.setActive(false);
		job.done(Status.OK_STATUS);
		job = null;
	}
	
	/**
	 * Returns an empty list when no images are known or nothing is selected; otherwise one record
	 * per selected row, in selection order, from getPatientImage.
	 */
	public List<XPatientImage> getSelectedPatientImages() {
		final List<XPatientImage> images = new ArrayList<XPatientImage>();
		TableItem[] selectedtableItem = tblListeItem.getSelection();
		if (hshtblImage.size() <= 0 || selectedtableItem.length <= 0) {
			return images;
		} else {
			for (final TableItem element : selectedtableItem) {
				images.add(getPatientImage(element));
			}
			return images;
		}
	}
	
	/**
	 * Finds the row whose key maps to this image and returns the file of the Scan stored as that
	 * row's data; null when the image or row is unknown.
	 */
	public File getFileForImage(final XPatientImage image) {
		if (image == null) {
			return null;
		} else {
			final String key = getKeyForImage(image);
			if (key == null) {
				return null;
			} else {
				for (final TableItem item : tblListeItem.getItems()) {
					if (key.equals(item.getData("key"))) {
						return ((Scan) item.getData()).file;
					}
				}
				return null;
			}
			
		}
	}
	
	/**
	 * The image is matched by identity (==), not equals, so only the exact instance held in
	 * hshtblImage is found.
	 */
	public String getKeyForImage(final XPatientImage image) {
		if (image == null) {
			return null;
		} else {
			String key = null;
			for (Iterator<Map.Entry<String, XPatientImage>> iterator = hshtblImage.entrySet().iterator(); iterator.hasNext();) {
				Map.Entry<String, XPatientImage> e = iterator.next();
				if (e.getValue() == image) {
					key = e.getKey();
					break;
				}
			}
			return key;
		}
	}
	
	/**
	 * Returns the checked document types in table order; empty when none are checked.
	 */
	public List<XLabelDef> getSelectedLabels() {
		final List<XLabelDef> list = new ArrayList<XLabelDef>();
		for (final TableItem item : listLabels.getItems()) {
			if (item.getChecked()) {
				list.add((XLabelDef) item.getData());
			}
		}
		return list;
	}

	public LocalDate getSelectedDocumentDate() {
		return  txtDocumentDate.getDate();

	}
	
	public String getSelectedImageName() {
		return txtName.getText(); 
	}
	
	/**
	 * The field may hold a patient or a patient-related object; both resolve to the patient,
	 * anything else to null.
	 */
	public IPatient getSelectedPatient() {
		final IDataObject dataObject = txtPatient.getDataObject();
		if (dataObject instanceof IPatient) {
			return (IPatient) dataObject;
		} else if (dataObject instanceof IPatientRelated) {
			return ((IPatientRelated) dataObject).getPatient();
		} else {
			return null;
		}
	}
	
	/**
	 * SO is returned when no result button is selected as well as when SO itself is.
	 */
	public XPatientImageResultType getSelectedResultType() {
		if (btnSOResult.getSelection()) {
			return XPatientImageResultType.SO;
		} else if (btnNormalResult.getSelection()) {
			return XPatientImageResultType.NORMAL;
		} else if (btnAnormalResult.getSelection()) {
			return XPatientImageResultType.ANORMAL;
		} else if (btnVeryAnormalResult.getSelection()) {
			return XPatientImageResultType.VERY_ANORMAL;
		} else {
			return XPatientImageResultType.SO;
		}
	}
	
	/**
	 * Exactly one button ends up selected for a known type; a null type leaves all four
	 * unselected.
	 */
	public void setSelectedImageResultType(final XPatientImageResultType type) {
		btnSOResult.setSelection(XPatientImageResultType.SO == type);
		btnNormalResult.setSelection(XPatientImageResultType.NORMAL == type);
		btnAnormalResult.setSelection(XPatientImageResultType.ANORMAL == type);
		btnVeryAnormalResult.setSelection(XPatientImageResultType.VERY_ANORMAL == type);
	}

	public File getScannedFolder() {
		return scannedFolder;
	}
	
	/**
	 * Once the preview has loaded, focus goes to the name when a patient is already set, otherwise
	 * to the patient field.
	 */
	ProgressListener progressListenerSetFocusNam = new ProgressListener() {

		@Override
		public void changed(ProgressEvent arg0) {
		}

		@Override
		public void completed(ProgressEvent arg0) {
			Display.getDefault().syncExec(new Runnable() {
				
				@Override
				public void run() {
					if (BaseScanEditor.this.txtPatient != null && !BaseScanEditor.this.txtPatient.isDisposed()) {

						// give the focus once the browser has finished rendering
						Timer timer = new Timer("setFocus", true);
						TimerTask task = new TimerTask() {
							@Override
							public void run() {
								Display.getDefault().syncExec(new Runnable() {
									
									@Override
									public void run() {
										System.out.println("... dans le ProgressEvent.completed: "+BaseScanEditor.this.txtPatient.getDataObject());
										if (BaseScanEditor.this.txtPatient != null
											&& BaseScanEditor.this.txtPatient.getMyText() != null
											&& !BaseScanEditor.this.txtPatient.getMyText().isDisposed()) {
											if (BaseScanEditor.this.txtPatient.getDataObject() != null) {
												txtName.getStyledText().setFocus();
											} else {
												BaseScanEditor.this.txtPatient.getMyText().setFocus();
											}
										}
									}
								});
							}
						};

						// A daemon timer waits 400 ms before focusing, so focus is set after the
						// browser has finished rendering.
						timer.schedule(task, TimeUnit.MILLISECONDS.toMillis(400));
					}
				}
			});
		}
	};
	
	/**
	 * Called from the preview page as rotate(degrees); the degrees are added to the current Scan's
	 * rotation and the preview is redrawn.
	 */
	protected class RotateFunction extends BrowserFunction {
		RotateFunction(Browser browser) { 
			super (browser, "rotate");
		}

		@Override
		public Object function(Object[] arguments) {
			try {
				// Browser numbers arrive as Double, so the value goes through its string form;
				// "90" or 90.0 both give 90.
				int rotation = Double.valueOf(String.valueOf(arguments[0])).intValue();
				logger.info("rotation " + rotation);
				String currentKey = getCurrentKey();
				Scan scan = hshtblFile.get(currentKey);
				// A current rotation of 90 plus 90 asks ImageRotation.fromInt for 180; any
				// failure, such as no selected row, is logged and the page receives null.
				scan.rotation = ImageRotation.fromInt(scan.rotation.intValue + rotation);
					
				System.out.println(scan.rotation);
                refreshImage(currentKey);

				
			} catch (Exception e) {
				logger.log(Level.SEVERE, "Failed to rotate image", e);
			}
			return null;
		}
	}
	
	/**
	 * Lets the preview page report that it has loaded, applying the same focus rule as the
	 * progress listener but without the delay.
	 */
	protected class FishedLoadingFunction extends BrowserFunction {
		FishedLoadingFunction(Browser browser) {
			super (browser, "finishedLoading");
		}

		@Override
		public Object function(Object[] arguments) {
			if (BaseScanEditor.this.txtPatient != null
				&& BaseScanEditor.this.txtPatient.getMyText() != null
				&& !BaseScanEditor.this.txtPatient.getMyText().isDisposed()) {
				if (BaseScanEditor.this.txtPatient.getDataObject() != null) {
					txtName.getStyledText().setFocus();
				} else {
					BaseScanEditor.this.txtPatient.getMyText().setFocus();
				}
			}
			return null;
		}
	}
	
	
	
	/**
	 * Called from the preview page with a file path; the file is opened in the system's PDF
	 * program.
	 */
	protected class OpenPdfExternFunction extends BrowserFunction {
		OpenPdfExternFunction(Browser browser) {
			super (browser, "openPdfExtern");
		}

		@Override
		public Object function(Object[] arguments) {
			String path = null;
			try {
				path = (String) arguments[0];
				final File pdf = new File(path);
				// Only an existing file with a pdf extension is launched; any other path is logged
				// and ignored.
				if (pdf.isFile() && FileUtil.isFileExtensionIs(pdf, "pdf")) {
					Program.launch(path);
				} else {
					logger.log(Level.WARNING, "Not an existing pdf file, not opened: " + path);
				}
			} catch (Exception e) {
				logger.log(Level.SEVERE, "Unable to open external pdf: " + path, e);
			}
			return null;
		}
	}
	
	
	/**
	 * True only when exactly one row is selected and its Scan reports that it can be split.
	 */
	protected boolean canPDFsplitListSelection() {
		Table table = tblListeItem;
		int selectionCount = table.getSelectionCount();
		if (selectionCount == 1) {
			Scan realSelection = getCurrentScan();
			if (realSelection != null && realSelection.canBePDFsplitted()) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}
	
	/**
	 * Explains to the user why nothing happens when zero or several documents are selected; a
	 * single splittable document opens SplitPdfDialog, and a dialog failure is shown in a message
	 * box.
	 */
	protected void showSplitPdfDialog() {
		Table table = tblListeItem;
		int selectionCount = table.getSelectionCount();
		if (selectionCount == 0) {
			MessageUtil.errorMsg(getSite().getShell(), "Aucun document sélectionné");
		} else if (selectionCount > 1) {
			MessageUtil.errorMsg(getSite().getShell(), "Trop de documents sélectionné. Veuillez ne sélectionner qu'un seul document.");
		} else if (selectionCount == 1) {
			Scan realSelection = getCurrentScan();
			if (realSelection.canBePDFsplitted()) {

				try {
					SplitPdfDialog dialog = new SplitPdfDialog(getSite().getShell(), realSelection.file);
					dialog.open();
				} catch (Exception e) {
					MessageUtil.show(getSite().getShell(), e);
				}
			} else  {
				MessageUtil.errorMsg(getSite().getShell(), "Le document sélectionné ne peut pas être scinder.");
				
			} 
		}
	}
	
}
