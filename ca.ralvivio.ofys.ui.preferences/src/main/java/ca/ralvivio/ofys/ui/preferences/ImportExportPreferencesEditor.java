/*
 * Provides a settings page for exporting the patient list or patient clinical data to a chosen
 * folder, and for importing patients from an .xls spreadsheet. createMyControl builds the widgets
 * and their FormLayout, then bindValues attaches listeners that keep three fields up to date:
 * filePath, columnDelimiter and autoOpenExportFile. The export methods read those fields when they
 * hand a callback to PreferencesAccessorClient. The import reads spreadsheet rows, tags each with
 * its row position and sends them to the server task "import" one batch at a time. It stores the
 * outcome in dialog settings keyed by file name, so a later run on the same file can retry only
 * the failed rows.
 */
package ca.ralvivio.ofys.ui.preferences;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.CannotConnectToServerException;
import ca.ralvivio.ofys.data.dataaccess.PreferencesAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.callback.EventLockCallback;
import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XRight;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.status.IStatus;
import ca.ralvivio.ofys.ui.controls.BaseMultiEditor;
import ca.ralvivio.ofys.ui.controls.BaseSubEditor;
import ca.ralvivio.ofys.ui.controls.FontAwareGroup;
import ca.ralvivio.ofys.ui.controls.MyMessageDialogBuilder;
import ca.ralvivio.ofys.ui.controls.MySubProgressMonitor;
import ca.ralvivio.ofys.ui.controls.form.MyButton;
import ca.ralvivio.ofys.ui.controls.form.MyLabel;
import ca.ralvivio.ofys.ui.controls.util.MyDialogSettings;
import ca.ralvivio.ofys.ui.intro.DefaultStatusHandler;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.library.file.ReadExcelFile;
import ca.ralvivio.ofys.util.MiscUtil;
import ca.ralvivio.util1.ClosureAR;
import ca.ralvivio.util1.JoinList;
import ca.ralvivio.util1.StringUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.forms.widgets.Section;

public class ImportExportPreferencesEditor extends BaseSubEditor {
	private static final String EXPORTATION_DE_LISTES_DE_PATIENTS = Messages.getString("BaseGmfPreferencesEditor.EXPORTATION_DE_LISTES_DE_PATIENTS"); //$NON-NLS-1$
	private static final String EMPLACEMENT_DE_LEXPORTATION = Messages.getString("BaseGmfPreferencesEditor.EMPLACEMENT_DE_LEXPORTATION"); //$NON-NLS-1$
	private static final String EXPORTATION = Messages.getString("BaseGmfPreferencesEditor.EXPORTATION"); //$NON-NLS-1$
	private static final String LANCER_LEXPORTATION = Messages.getString("BaseGmfPreferencesEditor.LANCER_LEXPORTATION"); //$NON-NLS-1$
	private static final String LANCER_LIMPORTATION = Messages.getString("BaseGmfPreferencesEditor.LANCER_LIMPORTATION"); //$NON-NLS-1$
	private static final String CHOSE = Messages.getString("BackupControl.CHOISIR");//$NON-NLS-1$
	private static final String AUTO_OPEN_FILE = Messages.getString("BaseGMFPreferencesControl.AUTO_OPEN_FILE");
	private static final char pointVirgule = ';';
	private static final char virgule = ',';
	private static final char tab = '\t';
	private static final String LANCER_LEXPORTATION_DES_DONNEES_CLINIQUES = Messages.getString("BaseGmfPreferencesEditor.LANCER_LEXPORTATION_DES_DONNEES_CLINIQUES");
	private MyButton chkAutoOpenExportFile;
	private FontAwareGroup grpSeparator;
	private MyButton btnPointVirgule;
	private MyButton btnTab;
	private MyButton btnVirgule;
	private MyLabel lblPathLabel;
	private MyLabel lblPathForExport;
	private MyButton btnChoosePath;
	private MyLabel lblexportPatient;
	private MyButton cmdExporterPatient;
	private MyButton cmdExporterPatientClinicData;
	private MyButton cmdImporterPatient;
	/**
	 * Mirrors the check box and is read only when an export starts; false matches the box's
	 * initial unchecked state.
	 */
	private boolean autoOpenExportFile = false;
	/**
	 * Comma is the default, matching btnVirgule being preselected in createMyControl; change both
	 * together or the first export uses a separator the UI does not show.
	 */
	private char columnDelimiter = virgule;
	/**
	 * Stays null until a folder is picked, while the label shows
	 * ExportPatientCallback.DEFAULT_PATH; the export callbacks receive whatever value it holds at
	 * that moment.
	 */
	private String filePath;

	public ImportExportPreferencesEditor() {
	}

	public ImportExportPreferencesEditor(final BaseMultiEditor parentEditor) {
		super(parentEditor);
	}

	@Override
	public void createMyControl(final Composite parent) {
		toolkit.adapt(parent);
		setTitleImage(ResourceGetter.getImage("images/Heart-icon32.png"));
		final Section sectionExportPatient = toolkit.createSection(parent, SWT.NONE);
		sectionExportPatient.setText(EXPORTATION_DE_LISTES_DE_PATIENTS);

		toolkit.createCompositeSeparator(sectionExportPatient);

		lblPathLabel = new MyLabel(parent, EMPLACEMENT_DE_LEXPORTATION, SWT.NONE, toolkit);
		lblPathForExport = new MyLabel(parent, ExportPatientCallback.DEFAULT_PATH, SWT.NONE, toolkit);
		btnChoosePath = new MyButton(parent, CHOSE, SWT.PUSH, toolkit);
		chkAutoOpenExportFile = new MyButton(parent, AUTO_OPEN_FILE, SWT.CHECK, toolkit);
		grpSeparator = new FontAwareGroup(parent, SWT.NONE, toolkit);
		grpSeparator.setText("Separateur de champs");
		grpSeparator.setLayout(new FormLayout());
		btnVirgule = new MyButton(grpSeparator, "Virgule", SWT.RADIO, toolkit);
		btnPointVirgule = new MyButton(grpSeparator, "Point-virgule", SWT.RADIO, toolkit);
		btnTab = new MyButton(grpSeparator, "Tab", SWT.RADIO, toolkit);
		// Radio listeners fire only on user clicks, so this preselection must agree with the
		// columnDelimiter initial value rather than set it.
		btnVirgule.setSelection(true);
		lblexportPatient = new MyLabel(parent, EXPORTATION, SWT.NONE, toolkit);
		cmdExporterPatient = new MyButton(parent, LANCER_LEXPORTATION, SWT.PUSH, toolkit);
		// Visibility follows the session's rights at build time; a hidden button keeps its layout
		// slot, so the import button's position does not depend on it.
		cmdExporterPatient.setVisible(Application.get().getGlobalInstances().hasRight(XRight.EXPORT_PATIENT));
		cmdExporterPatientClinicData = new MyButton(parent, LANCER_LEXPORTATION_DES_DONNEES_CLINIQUES, SWT.PUSH, toolkit);
		// Clinical data export is gated by the same EXPORT_PATIENT right as the plain patient
		// export.
		cmdExporterPatientClinicData.setVisible(Application.get().getGlobalInstances().hasRight(XRight.EXPORT_PATIENT));
		cmdImporterPatient = new MyButton(parent, LANCER_LIMPORTATION, SWT.PUSH, toolkit);
		cmdImporterPatient.setVisible(Application.get().getGlobalInstances().hasRight(XRight.IMPORT_PATIENT));

		{
			// Every child below is positioned with FormData attachments, mostly to the control
			// just above it, so inserting a widget means re-pointing the next widget's top
			// attachment.
			final FormLayout layout = new FormLayout();
			layout.marginWidth = 10;
			layout.spacing = 5;
			parent.setLayout(layout);
		}
		{
			FormData data = new FormData();
			// Attaches the top at 2% of the parent's height rather than at a fixed pixel offset.
			data.top = new FormAttachment(2);
			data.left = new FormAttachment(0);
			sectionExportPatient.setLayoutData(data);
		}
		{
			FormData data = new FormData();
			data.top = new FormAttachment(sectionExportPatient);
			data.left = new FormAttachment(0);
			data.width = 250;
			lblPathLabel.setLayoutData(data);
		}
		{
			FormData data = new FormData();
			data.top = new FormAttachment(lblPathLabel.getControl(), 5);
			data.left = new FormAttachment(0);
			data.right = new FormAttachment(100);
			lblPathForExport.setLayoutData(data);
		}
		{
			FormData data = new FormData();
			data.top = new FormAttachment(lblPathForExport.getControl());
			data.left = new FormAttachment(0);
			data.width = MyButton.getStandardButtonWidth() + 40;
			btnChoosePath.setLayoutData(data);
		}
		{
			FormData data = new FormData();
			data.top = new FormAttachment(btnChoosePath.getControl());
			data.left = new FormAttachment(0);
			chkAutoOpenExportFile.setLayoutData(data);
		}
		{
			FormData data = new FormData();
			data.top = new FormAttachment(chkAutoOpenExportFile.getControl(), 10);
			data.left = new FormAttachment(0);
			data.width = 200;
			grpSeparator.setLayoutData(data);
		}
		{
			FormData data = new FormData();
			// The radio buttons attach to the group's own FormLayout, so these offsets are
			// relative to the group, not to the page.
			data.top = new FormAttachment(0);
			data.left = new FormAttachment(0);
			btnVirgule.setLayoutData(data);
		}
		{
			FormData data = new FormData();
			data.top = new FormAttachment(btnVirgule.getControl());
			data.left = new FormAttachment(0);
			btnPointVirgule.setLayoutData(data);
		}
		{
			FormData data = new FormData();
			data.top = new FormAttachment(btnPointVirgule.getControl());
			data.left = new FormAttachment(0);
			btnTab.setLayoutData(data);
		}

		{
			FormData data = new FormData();
			data.top = new FormAttachment(grpSeparator, 20);
			data.left = new FormAttachment(0);
			lblexportPatient.setLayoutData(data);
		}
		{
			FormData data = new FormData();
			data.top = new FormAttachment(lblexportPatient.getControl());
			data.left = new FormAttachment(0);
			data.width = MyButton.getStandardButtonWidth() + 40;
			cmdExporterPatient.setLayoutData(data);
		}
		{
			FormData data = new FormData();
			data.top = new FormAttachment(cmdExporterPatient.getControl());
			data.left = new FormAttachment(0);
			cmdExporterPatientClinicData.setLayoutData(data);
		}
		{
			FormData data = new FormData();
			// Shares the export button's top attachment and sits 10 pixels to its right, putting
			// import and export on one row.
			data.top = new FormAttachment(lblexportPatient.getControl());
			data.left = new FormAttachment(cmdExporterPatient.getControl(), 10);
			cmdImporterPatient.setLayoutData(data);
		}

		// Must run after all widgets exist, because the listeners are added to the fields assigned
		// above.
		bindValues();

	}

	/**
	 * Each listener writes user choices into the editor's fields; nothing is sent to the server
	 * until one of the three action buttons is pressed.
	 */
	private void bindValues() {
		cmdExporterPatient.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(final SelectionEvent e) {
				exportPatient();
			}
		});
		cmdExporterPatientClinicData.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(final SelectionEvent e) {
				exportPatientClinicData();
			}
		});
		cmdImporterPatient.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				importPatientFromXLS();
			}
		});
		btnChoosePath.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent event) {
				// choosePath returns the previous filePath when the folder dialog is cancelled, so
				// cancelling leaves the current choice in place.
				filePath = choosePath();
				lblPathForExport.setText(filePath);
			}
		});
		btnPointVirgule.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent event) {
				columnDelimiter = pointVirgule;
			}
		});
		btnTab.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent event) {
				columnDelimiter = tab;
			}
		});
		btnVirgule.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent event) {
				columnDelimiter = virgule;
			}
		});
		chkAutoOpenExportFile.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent event) {
				// Reads the box's new state instead of toggling, so the field cannot drift from
				// what the box shows.
				autoOpenExportFile = chkAutoOpenExportFile.getSelection();
			}
		});
	}

	/**
	 * Wraps one spreadsheet row; equality and hash use only index, so two items for the same row
	 * position compare equal whatever their data.
	 */
	private static class Item {
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((index == null) ? 0 : index.hashCode());
			return result;
		}

		@Override
		public boolean equals(final Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			Item other = (Item) obj;
			if (index == null) {
				if (other.index != null)
					return false;
			} else if (!index.equals(other.index))
				return false;
			return true;
		}

		/**
		 * The row's column-name-to-value map from the spreadsheet; the import adds an "index"
		 * entry to it before sending.
		 */
		Map<String, String> data;
		String index;

	}

	/**
	 * Runs the whole import on the UI thread except the server calls: connect, explain the
	 * expected columns, pick a file, read rows, optionally narrow to previously failed rows,
	 * confirm, ask about existing patients, send batches under a progress dialog, then store the
	 * outcome.
	 */
	protected void importPatientFromXLS() {
		// Holds one entry per imported file name: "done" after a run with no failures, otherwise
		// the comma-joined indexes of the rows that failed.
		final MyDialogSettings ds = new MyDialogSettings(".import", "patientsFromXLS");

		final PreferencesAccessorClient instance;
		try {
			instance = PreferencesAccessorClient.getInstance();
		} catch (CannotConnectToServerException e1) {
			MessageUtil.cannotConnectToServerExceptionMsg(getSite().getShell());
			return;
		}
		MessageUtil.infoMsg(getSite().getShell(),
				"Le fichier .xsl doit preciser le nom des colonnes, le nom des colonnes doivent etre les suivants : \nfullname,firstname,lastname,hin,hinexp,recordnumber,birthdate,sexe,note,addstreet,addcity,addcountry,addprovince,addpostalcode,addnote,phone1,phone2\nL'ordre des colonnes n'est pas important. ");
		final FileDialog fileDialog = new FileDialog(getSite().getShell());
		fileDialog.setFilterExtensions(new String[] { "*.xls" });// NON-NLS-1$
		final String fileName;
		fileName = fileDialog.open();
		// A cancelled file dialog returns null, which counts as blank here, so nothing further
		// happens.
		if (StringUtils.isBlank(fileName))
			return;
		try {
			final List<Map<String, String>> temp = ReadExcelFile.readFileAsString(fileName);
			final List<Item> items = new ArrayList<ImportExportPreferencesEditor.Item>(temp.size());
			for (int i = 0; i < temp.size(); i++) {
				final Item item = new Item();
				item.data = temp.get(i);
				// The index is the zero-based position in the list returned by ReadExcelFile, e.g.
				// the third row gets "2"; it is also put into the row map so each sent row carries
				// it.
				item.index = String.valueOf(i);
				item.data.put("index", item.index);
				items.add(item);
			}

			if (ds.get(fileName) != null) {
				if (ds.get(fileName).equals("done")) {
					// For a file already marked "done" this only asks; the flow then continues to
					// the same confirmation as a first import.
					MessageUtil.askQuestion(getSite().getShell(), "Already imported, do you want to reimport");
				} else {
					final MyMessageDialogBuilder builder = new MyMessageDialogBuilder();
					builder.useQuestionBundle();
					builder.setMessage("Already imported, but some record failed.\nWhat do you want to do ?");
					builder.setButtonLabels(new String[] { "Reimport all", "Reimport only failed" });
					final int answer = builder.buildAndOpen();
					// Index 1 is the second button label, "Reimport only failed"; any other answer
					// keeps every row.
					if (answer == 1) {
						// keep only the rows that failed during the previous import
						final String value = ds.get(fileName);
						// A stored value of "3,7" becomes ["3","7"], so only the items with those
						// indexes survive the loop below.
						final List<String> indexes = MiscUtil.asList(value.split(","));
						Iterator<Item> iterator = items.iterator();
						while (iterator.hasNext()) {
							if (!indexes.contains(iterator.next().index)) {
								iterator.remove();
							}
						}
					}
				}
			}
			final HashMap<String, String> failedItems = new HashMap<String, String>();
			// Batches are cut before the confirmation so the progress task can report the batch
			// count.
			final List<List<Item>> items2 = MiscUtil.split(100, items);
			// Declining here returns without writing anything to the dialog settings.
			if (MessageUtil.askAreYouSure(this.getSite().getShell())) {
				final MyMessageDialogBuilder builder = new MyMessageDialogBuilder();
				builder.useQuestionBundle();
				builder.setMessage("Que faire si le patient existe deja (base sur le nam) ?");
				builder.setButtonLabels(new String[] { "Mettre a jour", "Passer outre" });
				final int answer = builder.buildAndOpen();
				final String update;
				// Only the first button, "Mettre a jour", gives "true"; the second button or
				// closing the dialog gives "false", and the server receives this string as the
				// "update" parameter.
				if (answer == 0)
					update = "true";
				else
					update = "false";
				final ProgressMonitorDialog progressMonitorDialog = new ProgressMonitorDialog(this.getSite().getShell());
				// With fork and cancelable both true, the runnable runs off the UI thread while
				// run blocks until it ends, so failedItems is complete when the checks below
				// execute.
				progressMonitorDialog.run(true, true, new IRunnableWithProgress() {
					@Override
					public void run(final IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
						final int size = items.size();
						// Total work equals the row count; each batch's sub-monitor claims
						// list.size() of it, so the bar advances by rows, not batches.
						monitor.beginTask(new StringBuilder("Importation de ").append(size).append(" patients").toString(), size);
						int count = 0;
						for (final List<Item> list : items2) {
							count++;
							// Cancel is checked only between batches, so a batch already sent
							// still completes. Rows of batches skipped this way are recorded
							// in failedItems.
							if (!monitor.isCanceled()) {
								final MySubProgressMonitor monitor2 = new MySubProgressMonitor(monitor, list.size());

								monitor2.beginTask(new StringBuilder("Importation du lot ").append(count).append(" de ").append(items2.size()).toString(), 1);
								final HashMap<String, Object> taskParameters = new HashMap<String, Object>();
								final ArrayList<Map<String, String>> list2 = MiscUtil.map(list, new ClosureAR<Item, Map<String, String>>() {

									public Map<String, String> execute(final Item taggedObject) {
										return taggedObject.data;
									}
								});
								taskParameters.put("data", list2);
								taskParameters.put("update", update);
								// Called when the server answers a batch: it ends the batch's
								// sub-monitor and merges any failures the server reports into
								// failedItems.
								final EventLockCallback callback = new EventLockCallback(DefaultStatusHandler.getInstance()) {
									@Override
									public void responseOverride(final ReturnObject response) {
										monitor2.done();
										final IStatus status = (IStatus) response.getObj();
										@SuppressWarnings("unchecked")
										final Map<String, String> data = (Map<String, String>) status.getData();
										// A null data map means the server reported no failure for
										// this batch.
										if (data != null) {
											System.out.println(new StringBuilder(String.valueOf(data.size())).append(" failed items").toString());
											failedItems.putAll(data);
										}
										System.out.println("finished batch");
									}
								};
								// Sends the batch's row maps as "data" together with the update
								// flag; the call returns before the answer, hence the wait below.
								instance.executeTask("import", taskParameters, Application.get().getGlobalInstances().getSession(), callback);
								// wait for this batch to finish before sending the next one
								callback.getLock().waitUntilEvent();
							} else {
								for (final Item item : list) {
									failedItems.put(item.index, "Importation annulée");
								}
							}
						}
					}
				});
				// A run with no failures marks the file "done", so a later import of it asks only
				// whether to reimport.
				if (failedItems.isEmpty()) {
					ds.put(fileName, "done");
					ds.save();
					MessageUtil.infoMsg(this.getSite().getShell(), "Importation réussie !");
					return;
				} else if (failedItems.size() > 0) {
					// Joins the failed indexes, e.g. "3,7", in the form the reimport branch splits
					// on commas.
					final String value = new JoinList(",", failedItems.keySet()).toString();
					ds.put(fileName, value);
					ds.save();
					// The warning lists the whole failure map, row indexes with the server's
					// messages or the cancel note.
					final String msg = new JoinList("\n", new Object[] { failedItems }).toString();
					MessageUtil.warningMsg(this.getSite().getShell(), msg);
					return;
				}
			} else
				return;

		} catch (final Exception e1) {
			// Catches failures from reading the file, from the progress dialog
			// (InvocationTargetException, InterruptedException) and from the server calls, and
			// shows them to the user.
			MessageUtil.show(this.getSite().getShell(), e1);
			return;
		}
	}

	/**
	 * Function keeps all alphanumeric characters from a string
	 */
	public static String toAlphanumeric(final String text) {
		// Null stays null; an empty string yields an empty string.
		if (text == null)
			return null;
		final StringBuilder b = new StringBuilder(text.length());
		final char[] charArray = text.toCharArray();
		for (int i = 0; i < charArray.length; i++) {
			// Each character is kept or dropped on its own by StringUtils.isAlphanumeric, and the
			// kept characters keep their order.
			if (StringUtils.isAlphanumeric(charArray[i]))
				b.append(charArray[i]);
		}
		return b.toString();
	}

	/**
	 * Function keeps all numerical characters from a string
	 */
	public static String toNumeric(final String text) {
		if (text == null)
			return null;
		final StringBuilder b = new StringBuilder(text.length());
		final char[] charArray = text.toCharArray();
		for (int i = 0; i < charArray.length; i++) {
			// Character.isDigit also accepts non-ASCII Unicode digits; for "(514) 555-1234" the
			// result is "5145551234".
			if (Character.isDigit(charArray[i]))
				b.append(charArray[i]);
		}
		return b.toString();
	}

	private String choosePath() {
		final DirectoryDialog win = new DirectoryDialog(getSite().getShell());
		String path = win.open();
		// DirectoryDialog.open returns null on cancel, so the current filePath is returned
		// instead, which is null if no folder was ever chosen.
		if (path == null) {
			path = filePath;
		}
		return path;
	}

	@Override
	public void showDataObjectOverride() {

	}

	@Override
	public void load() {

	}

	/**
	 * Snapshots the current auto-open flag and path into a fresh callback and passes the chosen
	 * separator with the session; writing and opening the file are left to ExportPatientCallback.
	 */
	private void exportPatient() {
		try {
			final ExportPatientCallback callback = new ExportPatientCallback();
			callback.setOpenGeneratedFile(autoOpenExportFile);
			callback.setFilePath(filePath);
			PreferencesAccessorClient.getInstance().exportPatients(columnDelimiter, Application.get().getGlobalInstances().getSession(), callback);
		} catch (final CannotConnectToServerException e) {
			// Only a failed connection is handled here; the callback deals with any problem after
			// the request is sent.
			MessageUtil.cannotConnectToServerExceptionMsg();
		}
	}

	/**
	 * Follows the same steps as exportPatient, but uses the clinical data server call and
	 * ExportPatientClinicDataCallback.
	 */
	private void exportPatientClinicData() {
		try {
			final ExportPatientClinicDataCallback callback = new ExportPatientClinicDataCallback();
			callback.setOpenGeneratedFile(autoOpenExportFile);
			callback.setFilePath(filePath);
			PreferencesAccessorClient.getInstance().exportPatientsClinicDatas(columnDelimiter, Application.get().getGlobalInstances().getSession(), callback);
		} catch (final CannotConnectToServerException e) {
			MessageUtil.cannotConnectToServerExceptionMsg();
		}
	}

	/**
	 * Turns a string that StringUtils.isBlank rejects, including null, into null and returns any
	 * other string unchanged, e.g. "abc" stays "abc".
	 */
	public static String parse(final String s) {
		if (StringUtils.isBlank(s))
			return null;
		return s;
	}
}
