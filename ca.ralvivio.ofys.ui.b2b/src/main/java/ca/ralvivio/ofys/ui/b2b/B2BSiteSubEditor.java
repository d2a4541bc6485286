/*
 * Builds the B2B panel of a site editor and keeps it in step with the site's B2B settings object.
 * createMyControl lays out a registration section (user, machine and GMF fields) above a
 * synchronization section (auto-sync checkbox, notified user, log table and log text) and wires
 * each widget to a setter on the object that getSite2 returns. load asks the server for up to 20
 * log headers. Selecting a row fetches that log's body once and caches it in the row. The manual
 * sync button goes through canCall, which checks preconditions and schedules a placeholder
 * progress job. obtenirClientele ends that job right after sending the request.
 */
package ca.ralvivio.ofys.ui.b2b;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.CannotConnectToServerException;
import ca.ralvivio.ofys.data.dataaccess.FacilityAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.ICallback;
import ca.ralvivio.ofys.data.dataaccess.PreferencesAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.callback.Callback;
import ca.ralvivio.ofys.data.dataaccess.callback.DefaultCallback;
import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseUser;
import ca.ralvivio.ofys.data.middle.dataobjects.b2b.XSiteB2b;
import ca.ralvivio.ofys.data.middle.dataobjects.b2b.XSiteB2bLog;
import ca.ralvivio.ofys.data.middle.dataobjects.b2b.XSiteB2bLogHeader;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.site.XSite;
import ca.ralvivio.ofys.ui.controls.BaseSubEditor;
import ca.ralvivio.ofys.ui.controls.EditorInput;
import ca.ralvivio.ofys.ui.controls.EditorModifyListener;
import ca.ralvivio.ofys.ui.controls.FontAwareSection;
import ca.ralvivio.ofys.ui.controls.MyMask;
import ca.ralvivio.ofys.ui.controls.MyMaskedText;
import ca.ralvivio.ofys.ui.controls.form.MyButton;
import ca.ralvivio.ofys.ui.controls.form.MyLabel;
import ca.ralvivio.ofys.ui.controls.form.MyTable;
import ca.ralvivio.ofys.ui.intro.DefaultStatusHandler;
import ca.ralvivio.ofys.ui.library.LibPlugin;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.ofys.ui.library.file.FileUtil;
import ca.ralvivio.ofys.ui.person.PersonUiPlugin;
import ca.ralvivio.ofys.ui.person.user.UserComboForSelection;
import ca.ralvivio.ofys.ui.site2.SiteMultiEditor;
import ca.ralvivio.util1.JoinList;
import ca.ralvivio.util1.MutablePair;
import ca.ralvivio.util1.ProviderAR;
import ca.ralvivio.util1.date.DateUtil;
import ca.ralvivio.util1.date.LocalDate;

import java.io.File;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.forms.widgets.Section;

@SuppressWarnings("restriction")
public class B2BSiteSubEditor extends BaseSubEditor {

	private final static Logger logger = Logger.getLogger(B2BSiteSubEditor.class.getName());

	/**
	 * Label texts are resolved once, when the class loads. The three entries below use keys under
	 * the BaseGmfPreferencesEditor prefix rather than this class's own prefix.
	 */
	private static final String IDENTIFIANT_UTILISATEUR = Messages.getString("B2BSiteSubEditor.IDENTIFIANT_UTILISATEUR"); //$NON-NLS-1$
	private static final String IDENTIFIANT_MACHINE = Messages.getString("B2BSiteSubEditor.IDENTIFIANT_MACHINE"); //$NON-NLS-1$
	private static final String MOT_DE_PASSE_MACHINE = Messages.getString("B2BSiteSubEditor.MOT_DE_PASSE_MACHINE"); //$NON-NLS-1$
	private static final String NUMERO_DE_GMF = Messages.getString("B2BSiteSubEditor.NUMERO_DE_GMF"); //$NON-NLS-1$
	private static final String NUMERO_DETABLISSEMENT = Messages.getString("B2BSiteSubEditor.NUMERO_DETABLISSEMENT"); //$NON-NLS-1$
	private static final String OBTENIR_CLIENTELE = Messages.getString("BaseGmfPreferencesEditor.OBTENIR_CLIENTELE"); //$NON-NLS-1$
	private static final String AUTO_OBTENIR_CLIENTELE = Messages.getString("BaseGmfPreferencesEditor.AUTO_OBTENIR_CLIENTELE"); //$NON-NLS-1$
	private static final String UTILISATEUR_RESPONSABLE = Messages.getString("BaseGmfPreferencesEditor.UTILISATEUR_RESPONSABLE"); //$NON-NLS-1$
	private static final String INSCRIPTION_DE_LA_CLIENTELE = Messages.getString("B2BSiteSubEditor.INSCRIPTION_DE_LA_CLIENTELE"); //$NON-NLS-1$
	private static final String OUVRIR_AVEC_EDITEUR_SYSTEME = Messages.getString("B2BSiteSubEditor.OUVRIR_AVEC_EDITEUR_SYSTEME"); //$NON-NLS-1$

	private MyLabel lblUserId;
	private MyMaskedText txtUserId;
	private MyLabel lblMachineId;
	private MyMaskedText txtMachineId;
	private MyLabel lblMachinePassword;
	private MyMaskedText txtMachinePassword;

	private MyLabel lblNoGMF;
	private MyMaskedText txtNoGMF;
	private MyLabel lblNoEtablGMF;
	private MyMaskedText txtNoEtablGMF;


	private MyButton btnAutoObtenirClientele;
	private MyButton btnObtenirClientele;
	private MyButton btnExportLogToFile;

	private MyLabel lblNotifiedUser;
	private UserComboForSelection cmbNotifiedUser;


	/**
	 * Each row pairs a log header with its body. The body stays null until readSiteB2bLog fetches
	 * it, and then it is stored in the pair so it can be reused.
	 */
	private MyTable<MutablePair<XSiteB2bLogHeader, XSiteB2bLog>> tableLog;
	private StyledText txtLog;

	/**
	 * Null until canCall first succeeds. After that, its active flag is what stops a second sync
	 * from starting while one is flagged as running.
	 */
	private JobInterne job = null;


	public B2BSiteSubEditor() {
	}

	public B2BSiteSubEditor(SiteMultiEditor parent) {
		super(parent);
	}

	/**
	 * Creates every widget, listener and layout. showDataObjectOverride, load and the listeners
	 * all use these fields, so this method must run before any of them.
	 */
	@Override
	public void createMyControl(final Composite parent) {

		final FormLayout layout = new FormLayout();
		layout.marginWidth = 10;
		layout.marginHeight = 10;
		layout.spacing = 5;
		parent.setLayout(layout);

		// Inscription
		final FontAwareSection sectionInscription = new FontAwareSection(parent, Section.EXPANDED, toolkit);
		sectionInscription.setText(INSCRIPTION_DE_LA_CLIENTELE);
		toolkit.createCompositeSeparator(sectionInscription);

		final Composite clientInscription = toolkit.createComposite(sectionInscription);
		sectionInscription.setClient(clientInscription);

		lblUserId = new MyLabel(clientInscription, IDENTIFIANT_UTILISATEUR, SWT.NONE, toolkit);
		txtUserId = new MyMaskedText(clientInscription, toolkit);
		txtUserId.setMask(new MyMask('!', 10));

		lblMachineId = new MyLabel(clientInscription, IDENTIFIANT_MACHINE, SWT.NONE, toolkit);
		txtMachineId = new MyMaskedText(clientInscription, toolkit);
		txtMachineId.setMask(new MyMask('!', 10));

		lblMachinePassword = new MyLabel(clientInscription, MOT_DE_PASSE_MACHINE, SWT.NONE, toolkit);
		txtMachinePassword = new MyMaskedText(clientInscription, SWT.PASSWORD, toolkit);
		txtMachinePassword.setMask(new MyMask('!', 50));

		lblNoGMF = new MyLabel(clientInscription, NUMERO_DE_GMF, SWT.NONE, toolkit);
		txtNoGMF = new MyMaskedText(clientInscription, toolkit);
		txtNoGMF.setMask(new MyMask('#', 5));

		lblNoEtablGMF = new MyLabel(clientInscription, NUMERO_DETABLISSEMENT, SWT.NONE, toolkit);
		txtNoEtablGMF = new MyMaskedText(clientInscription, toolkit);
		txtNoEtablGMF.setMask(new MyMask('#', 5));

		// B2B
		final FontAwareSection sectionB2bSync = new FontAwareSection(parent, Section.EXPANDED, toolkit);
		sectionB2bSync.setText("Synchronisation automatique de la client\u00e8le");
		toolkit.createCompositeSeparator(sectionB2bSync);

		final Composite clientB2bSync = toolkit.createComposite(sectionB2bSync);
		sectionB2bSync.setClient(clientB2bSync);

		btnAutoObtenirClientele = new MyButton(clientB2bSync, AUTO_OBTENIR_CLIENTELE, SWT.CHECK | SWT.WRAP, toolkit);
		btnObtenirClientele = new MyButton(clientB2bSync, OBTENIR_CLIENTELE + " (debug ou infodata)", SWT.PUSH, toolkit);
		// The button is built and wired in every mode but is only visible in debug mode.
		btnObtenirClientele.setVisible(Application.get().getGlobalInstances().inDebugMode());
		btnExportLogToFile = new MyButton(clientB2bSync, OUVRIR_AVEC_EDITEUR_SYSTEME, SWT.PUSH, toolkit);
		// Turned on by the table's selection listener only when exactly one row is selected.
		btnExportLogToFile.setEnabled(false); // Initialy false

		lblNotifiedUser = new MyLabel(clientB2bSync, UTILISATEUR_RESPONSABLE, SWT.NONE, toolkit);
		cmbNotifiedUser = new UserComboForSelection(clientB2bSync, SWT.PUSH);
		cmbNotifiedUser.fill(false);

		final MyLabel lblLog = new MyLabel(clientB2bSync, "Journaux de synchronisation pour ce site", SWT.LEFT, toolkit);
		txtLog = new StyledText(clientB2bSync, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		txtLog.setFont(ResourceGetter.getFontNormal(3));
		txtLog.setEditable(false);
		txtLog.setMargins(3, 3, 0, 0);

		tableLog = new MyTable<MutablePair<XSiteB2bLogHeader, XSiteB2bLog>>(clientB2bSync, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL | SWT.FULL_SELECTION);
		tableLog.setColumns(new String[] {
				"Date de la synchronisation",
				"Date de la lecture du journal",
				"Journal lu par",
				"Statut"
		});
		tableLog.setHeaderVisible(true);
		tableLog.setLinesVisible(true);
		// Returns the four cells in the same order as setColumns. A missing user gives an empty
		// name. A null status list gives an empty cell; otherwise the entries are joined with ",
		// ", so ["A","B"] becomes "A, B".
		tableLog.setLabelProvider(new ProviderAR<MutablePair<XSiteB2bLogHeader,XSiteB2bLog>, String[]>() {
			@Override
			public String[] get(MutablePair<XSiteB2bLogHeader, XSiteB2bLog> e) {
				final XSiteB2bLogHeader header = e.getFirst();
				final String date = DateUtil.nonThreadSafeFormat(header.getCreateDatetime(), "yyyy-MM-dd HH:mm");
				final String readDate = DateUtil.nonThreadSafeFormat(header.getReadDatetime(), "yyyy-MM-dd HH:mm");
				final XBaseUser user = PersonUiPlugin.getDefault().getUser(header.getReadIdUser());
				final String name = (user == null) ? "" : user.getPersonNameOrTextOrEmpty();
				final String status = (header.getStatus() == null) ? "" : new JoinList(", ", header.getStatus()).toString();
				return new String[] {
					date, readDate, name, status
				};
			}
		});

		// Sizes the columns for the empty table. load does this again after rows arrive.
		UI.autoAdjustColumnWidthToContent(tableLog.getControl());


		// Listeners


		txtUserId.addModifyListener(new EditorModifyListener(getParentEditor()) {
			@Override
			public void edited(Event e) {
				getSite2().getB2bInformations().setUserId(txtUserId.getText());
			}
		});

		txtMachineId.addModifyListener(new EditorModifyListener(getParentEditor()) {
			@Override
			public void edited(Event e) {
				getSite2().getB2bInformations().setMachineId(txtMachineId.getText());
			}
		});

		txtMachinePassword.addModifyListener(new EditorModifyListener(getParentEditor()) {
			@Override
			public void edited(Event e) {
				getSite2().getB2bInformations().setMachinePassword(txtMachinePassword.getText());
			}
		});

		txtNoGMF.addModifyListener(new EditorModifyListener(getParentEditor()) {
			@Override
			public void edited(Event e) {
				getSite2().getB2bInformations().setNoGmf(txtNoGMF.getText());
			}
		});

		txtNoEtablGMF.addModifyListener(new EditorModifyListener(getParentEditor()) {
			@Override
			public void edited(Event e) {
				getSite2().getB2bInformations().setNoEtabGmf(txtNoEtablGMF.getText());
			}
		});


		// A plain SelectionAdapter is used here, not an EditorModifyListener, because pressing
		// this button changes no site data.
		btnObtenirClientele.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				obtenirClientele();
			}
		});

		btnAutoObtenirClientele.addSelectionListener(new EditorModifyListener(getParentEditor(), SWT.Selection) {
			@Override
			public void edited(Event e) {
				getSite2().getB2bInformations().setAutoSync(btnAutoObtenirClientele.getSelection());
			}
		});

		// Acts only when exactly one row is selected. The file is named "b2bsync_" plus the
		// hyphenated UTC creation date plus "_log.txt". It is written to the temp directory and
		// opened with explorer on Windows or open elsewhere, using the temp directory as the
		// working directory so the bare file name resolves. Any exception is shown in a message
		// dialog.
		btnExportLogToFile.addSelectionListener(new EditorModifyListener(getParentEditor(), SWT.Selection) {
			@Override
			public void edited(Event e) {
				if(tableLog.getSelectionCount() == 1) {
					try {
						final java.util.List<MutablePair<XSiteB2bLogHeader, XSiteB2bLog>> selection = tableLog.getSelection();
						final MutablePair<XSiteB2bLogHeader, XSiteB2bLog> log = selection.get(0);
						final String filename = "b2bsync_" + LocalDate.fromTimeInMillisUTC(log.first.getCreateDatetime()).formatHyphen() + "_log.txt";
						if(LibPlugin.ON_WIN) {
							// On Windows, LF line breaks are turned into CRLF before the text is
							// saved.
							final String text = log.second.getData().replaceAll("\n", "\r\n");
							final File file = FileUtil.saveToTemp(filename, text);
							Runtime.getRuntime().exec("explorer " + file.getName(), null, file.getParentFile());
						} else {
							final String text = log.second.getData();
							final File file = FileUtil.saveToTemp(filename, text);
							Runtime.getRuntime().exec("open " + file.getName(), null, file.getParentFile());
						}
					} catch(Exception e1) {
						MessageUtil.show(getSite().getShell(), e1);
					}
				}
			}
		});

		// Stores the chosen user's id, or null when nothing is selected.
		cmbNotifiedUser.getControl().addListener(SWT.Selection, new EditorModifyListener(getParentEditor(), SWT.Selection) {
			@Override
			public void edited(Event e) {
				final XBaseUser u = cmbNotifiedUser.getSelection();
				getSite2().getB2bInformations().setNotifiedUserId((u == null) ? null : u.getId());
			}
		});

		// Each selection change sets whether the export button is enabled and shows the log of the
		// first selected row, fetching it from the server if needed.
		tableLog.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				btnExportLogToFile.setEnabled(tableLog.getSelectionCount() == 1);

				readSiteB2bLog(tableLog.getFirstSelectedItem());
			}
		});


		// Layouts
		FormData data;

		// The registration section sits at the top and spans the full width. The sync section is
		// attached below it and takes the remaining height.
		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		sectionInscription.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(sectionInscription, 5);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		data.bottom = new FormAttachment(100);
		sectionB2bSync.setLayoutData(data);



		// Local layouts

		final FormLayout layout2 = new FormLayout();
		layout2.spacing = 5;
		clientInscription.setLayout(layout2);

		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		lblUserId.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblUserId.getControl());
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(18);
		txtUserId.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(20);
		lblMachineId.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblMachineId.getControl());
		data.left = new FormAttachment(20);
		data.right = new FormAttachment(38);
		txtMachineId.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(40);
		lblMachinePassword.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblMachinePassword.getControl());
		data.left = new FormAttachment(40);
		data.right = new FormAttachment(58);
		txtMachinePassword.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(txtMachinePassword.getControl());
		data.left = new FormAttachment(0);
		lblNoGMF.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblNoGMF.getControl());
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(18);
		txtNoGMF.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(txtMachinePassword.getControl());
		data.left = new FormAttachment(20);
		data.right = new FormAttachment(38);
		lblNoEtablGMF.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblNoEtablGMF.getControl());
		data.left = new FormAttachment(20);
		data.right = new FormAttachment(38);
		txtNoEtablGMF.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(txtNoEtablGMF.getControl());
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		data.bottom = new FormAttachment(100);
		clientB2bSync.setLayoutData(data);


		final FormLayout layout3 = new FormLayout();
		layout3.spacing = 5;
		clientB2bSync.setLayout(layout3);

		// In the sync area, the checkbox comes first, then the notified-user label and combo, then
		// the log label. The table sits under the label at 75% width and 100 pixels high, with the
		// buttons to its right, and the log text fills the rest.
		data = new FormData();
		data.top = new FormAttachment(0, 10);
		data.left = new FormAttachment(0, 10);
		data.right = new FormAttachment(100);
		btnAutoObtenirClientele.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(btnAutoObtenirClientele.getControl(), 10);
		data.left = new FormAttachment(0);
		lblNotifiedUser.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblNotifiedUser.getControl(), 0);
		data.left = new FormAttachment(0);
		cmbNotifiedUser.getControl().setLayoutData(data);

		// The export button is attached to the right edge of the table, under the log label, and
		// the debug sync button is stacked beneath it.
		data = new FormData();
		data.top = new FormAttachment(lblLog.getControl());
		data.left = new FormAttachment(tableLog.getControl());
		btnExportLogToFile.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(btnExportLogToFile.getControl());
		data.left = new FormAttachment(tableLog.getControl());
		btnObtenirClientele.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(cmbNotifiedUser.getControl(), 10);
		data.left = new FormAttachment(0);
		lblLog.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblLog.getControl());
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(75);
		data.height = 100;
		tableLog.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(tableLog.getControl());
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		data.bottom = new FormAttachment(100);
		txtLog.setLayoutData(data);



		// Applies the form toolkit's styling to the parent composite.
		toolkit.adapt(parent);
	}

	/**
	 * Runs only if canCall passes; that call has already scheduled a fresh placeholder job. The
	 * server task "synchronizeB2B" is requested with a DefaultCallback, and a failure is logged
	 * and shown to the user. The job is then ended whatever the outcome.
	 */
	protected void obtenirClientele() {
		if (canCall()) {
			try {
				PreferencesAccessorClient.getInstance().executeTask(
						"synchronizeB2B",
						null,
						Application.get().getGlobalInstances().getSession(),
						new DefaultCallback());
			} catch (final Exception e) {
				logger.log(Level.WARNING, "Failed to call ?", e);
				MessageUtil.unexpectedExceptionMsg(getSite().getShell(), e);
			}
			// setActive(false) ends the job's polling loop. done(OK_STATUS) completes the job,
			// which returned ASYNC_FINISH and so stays running until done is called. Job.cancel()
			// alone would not clear the loop, because it does not touch the active or cancel
			// fields.
			if (job != null) {
				job.cancel();
				job.setActive(false);
				job.done(Status.OK_STATUS);
			}
		}
	}

	/**
	 * Checks, in order: a site is present, the site has been saved (it has an id), the editor has
	 * no unsaved changes, and no placeholder job is active. The first failing check shows a
	 * warning and returns false. On success it creates and schedules a new job as a side effect,
	 * so every caller that gets true must end that job.
	 */
	private boolean canCall() {
		if (getSite2() == null) {
			MessageUtil.warningMsg(getSite().getShell(), "aucun site pour cette operation");
			return false;
		} else if (getSite2().getId() == null) {
			MessageUtil.warningMsg(getSite().getShell(), "Veuillez sauvegarder le site avant deffectuer cette operation");
			return false;
		} else if (getParentEditor().isDirty()) {
			MessageUtil.warningMsg(getSite().getShell(), "Veuillez sauvegarder lediteur avant deffectuer cette operation");
			return false;
		} else if (job != null && job.isActive()) {
			MessageUtil.warningMsg(getSite().getShell(), "Une appel a la ramq est deja en cours");
			return false;
		}

		// Placeholder job kept alive until the call completes, so the progress shows in the UI
		job = new JobInterne("B2B RAMQ...") {
			@Override
			protected int jobToDo() {
				return 0;
			}
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				while (active && !cancel) {
					try {
						Thread.sleep(1000L);
					} catch (final InterruptedException e) {
					}
				}
				return Job.ASYNC_FINISH;
			}
		};
		job.schedule();
		return true;
	}

	/**
	 * Fills the fields from the site's B2B info, or clears them all when there is no site or no
	 * info. Both branches empty the log table and log text; load fills the table again.
	 */
	@Override
	protected void showDataObjectOverride() {
		final XSite site2 = getSite2();
		if (site2 != null && site2.getB2bInformations() != null) {
			final XSiteB2b info = site2.getB2bInformations();
			txtUserId.setText(info.getUserId());
			txtMachineId.setText(info.getMachineId());
			txtMachinePassword.setText(info.getMachinePassword());
			txtNoGMF.setText(info.getNoGmf());
			txtNoEtablGMF.setText(info.getNoEtabGmf());
			btnAutoObtenirClientele.setSelection(Boolean.TRUE.equals(info.getAutoSync()));
			cmbNotifiedUser.select(cmbNotifiedUser.getUserById(info.getNotifiedUserId()));
			tableLog.removeAll();
			txtLog.setText("");
		} else {
			txtUserId.setText(null);
			txtMachineId.setText(null);
			txtMachinePassword.setText(null);
			txtNoGMF.setText(null);
			txtNoEtablGMF.setText(null);
			btnAutoObtenirClientele.setSelection(false);
			cmbNotifiedUser.getControl().clearSelection();
			tableLog.removeAll();
			txtLog.setText("");
		}
	}

	/**
	 * An unsaved site (no id) or a missing site only clears the table. Otherwise the server is
	 * asked for up to 20 log headers. The reply is handled on the UI thread through asyncExec,
	 * after checking that the table has not been disposed in the meantime. A list reply becomes
	 * rows whose body is null; any other reply clears the table. A connection failure is only
	 * logged, and the table is left as it was.
	 */
	@Override
	public void load() {
		final XSite site2 = getSite2();
		if (site2 == null || site2.getId() == null) {
			this.tableLog.removeAll();
		} else {
			final ICallback callback = new Callback(DefaultStatusHandler.getInstance()) {

				@Override
				public void responseReceived(final ReturnObject response) {
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							if (!tableLog.isDisposed()) {
								if (response != null && response.getObj() instanceof java.util.List<?>) {
									@SuppressWarnings("unchecked")
									final java.util.List<XSiteB2bLogHeader> list = (java.util.List<XSiteB2bLogHeader>) response.getObj();
									tableLog.removeAll();
									for (final XSiteB2bLogHeader log : list) {
										tableLog.add(MutablePair.newPair(log, null));
									}
								} else {
									tableLog.removeAll();
								}
								UI.autoAdjustColumnWidthToContent(tableLog.getControl());
							}
						}
					});
				}
			};
			try {
				FacilityAccessorClient.getInstance().findSiteB2BLogHeaders(callback, site2.getId(), 20, Application.get().getGlobalInstances().getSession());
			} catch (final CannotConnectToServerException e) {
				logger.log(Level.INFO, "Failed to get log headers for site " + site2.getId(), e);
			}
		}
	}

	/**
	 * Replaces null with an empty string, because SWT's StyledText.setText throws
	 * IllegalArgumentException when given null.
	 */
	protected void setLogText(String text) {
		text = (text == null) ? "" : text;
		txtLog.setText(text);
	}

	/**
	 * A null row clears the text, and a row with a cached body shows it straight away. Otherwise
	 * the body is requested by the header's id. When the reply arrives on the UI thread, the body
	 * is stored in item.second so later selections of that row skip the server. A reply that is
	 * not a log clears the text.
	 */
	protected void readSiteB2bLog(final MutablePair<XSiteB2bLogHeader, XSiteB2bLog> item) {
		if (item == null) {
			setLogText(null);
		} else {
			if (item.getSecond() != null) {
				setLogText(item.getSecond().getData());
			} else {
				final ICallback callback = new Callback(DefaultStatusHandler.getInstance()) {
					@Override
					public void responseReceived(final ReturnObject response) {
						Display.getDefault().asyncExec(new Runnable() {
							@Override
							public void run() {
								if (!txtLog.isDisposed()) {
									if (response != null && response.getObj() instanceof XSiteB2bLog) {
										final XSiteB2bLog log = (XSiteB2bLog) response.getObj();
										item.second = log;
										setLogText(log.getData());
									} else {
										setLogText(null);
									}
								}
							}
						});
					}
				};
				final Integer idLog = item.getFirst().getId();
				try {
					FacilityAccessorClient.getInstance().readB2BSyncLog(callback, idLog, Application.get().getGlobalInstances().getSession());
				} catch (final CannotConnectToServerException e) {
					logger.log(Level.INFO, "Failed to read id log " + idLog, e);
				}
			}
		}

	}


	/**
	 * Casts the editor input to EditorInput and its complete data object to XSite. Any other kind
	 * of input would throw ClassCastException.
	 */
	private XSite getSite2() {
		return (XSite) ((EditorInput)getEditorInput()).getCompleteDataObject();
	}

	/**
	 * A job with two flags, cancel and active, that subclasses read. By default run does its work
	 * once through jobToDo, at SHORT priority.
	 */
	protected abstract class JobInterne extends Job {

		protected boolean cancel = false;
		protected boolean active = true;

		protected JobInterne(String jobTitle) {
			super(jobTitle);
			setPriority(SHORT);
		}

		@Override
		protected IStatus run(IProgressMonitor monitor) {
			// If the monitor is already canceled, the cancel flag is set and the work is skipped.
			if (monitor.isCanceled()) {
				cancelJob();
				return Status.CANCEL_STATUS;
			}
			// The int returned by jobToDo is ignored, and the job always reports OK.
			jobToDo();
			monitor.done();
			return Status.OK_STATUS;
		}

		protected abstract int jobToDo();

		public void cancelJob() {
			this.setCancel(true);
		}

		public final boolean isCancel() {
			return cancel;
		}

		public final void setCancel(final boolean cancel) {
			this.cancel = cancel;
		}

		public final boolean isActive() {
			return active;
		}

		public final void setActive(final boolean active) {
			this.active = active;
		}
	}
}
