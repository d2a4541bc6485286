/*
 * Builds the first wizard page, where the user picks an output format, an output file and the
 * fields to export, and each choice is written straight into the shared ExportBean. Switching
 * format replaces the chosen file with a fresh default path. The Choose button opens a save
 * dialog, except on Mac, where it also uses the default path. Validation happens in
 * canFlipToNextPage, which checks the bean in a fixed order, shows the first problem as the page
 * error and probes that the target file can be created.
 */
package ca.ralvivio.ofys.ui.person.patient.search.export;

import ca.ralvivio.ofys.data.middle.dataobjects.export.XExportableField;
import ca.ralvivio.ofys.ui.controls.ControlsPlugin;
import ca.ralvivio.ofys.ui.controls.FontAwareButton;
import ca.ralvivio.ofys.ui.controls.FontAwareGroup;
import ca.ralvivio.ofys.ui.controls.form.MyButton;
import ca.ralvivio.ofys.ui.controls.form.MyText;
import ca.ralvivio.ofys.ui.library.LibPlugin;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.library.UI;

import java.io.File;
import java.io.IOException;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;

class ExportConfigPage extends WizardPage {

	private Composite parent;

	private ExportBean bean;

	private MyText txtFileChoosed;

	private FontAwareButton btnXls;

	private FontAwareButton btnCsv;	
	
	public ExportConfigPage(ExportBean bean) {
		super("config", "Configuration", ImageDescriptor.createFromImage(ResourceGetter.getImage("images/persons-icon32.png")));
		this.bean = bean;
	}

	public void createControl(Composite parent) {
		// Widgets are built inside a new child composite, and the parameter is reassigned so every
		// later parent reference means that composite.
		this.parent = new Composite(parent, SWT.NONE);
		parent = this.parent;
		
		FontAwareGroup grpFormat = new FontAwareGroup(parent, SWT.DEFAULT);
		grpFormat.setText("1. Sélectionnez le format du fichier de sortie");
		grpFormat.setFont(SWT.NONE, SWT.BOLD);
		{
			GridLayout glayout = new GridLayout();
			glayout.marginTop = 5;
			glayout.marginLeft = 5;
			glayout.makeColumnsEqualWidth = true;
			glayout.numColumns = 1;
			grpFormat.setLayout(glayout);
		}
				
		btnXls = new FontAwareButton(grpFormat, SWT.RADIO);
		btnXls.setText(ExportFormat.XLS97.description);
		// Radio state mirrors the bean's starting format, which is XLS97 by default.
		btnXls.setSelection(bean.format == ExportFormat.XLS97);

		btnCsv = new FontAwareButton(grpFormat, SWT.RADIO);
		btnCsv.setText(ExportFormat.CSV.description);
		btnCsv.setSelection(bean.format == ExportFormat.CSV);
		
		FontAwareGroup grpFile = new FontAwareGroup(parent, SWT.DEFAULT);
		grpFile.setFont(SWT.NONE, SWT.BOLD);
		grpFile.setText("2. Choisissez le fichier de sortie");
		FormLayout formLayout = new FormLayout();
		formLayout.marginTop = 5;
		formLayout.marginBottom = 5;
		formLayout.marginLeft = 5;
		grpFile.setLayout(formLayout);
		MyButton btnFile = new MyButton(grpFile, "Choisir", SWT.PUSH, null);
		{
			FormData formData = new FormData();
			formData.top = new FormAttachment(0);
			formData.left = new FormAttachment(0);
			btnFile.setLayoutData(formData);
		}

		txtFileChoosed = new MyText(grpFile, SWT.PUSH);
		// Empty until a format is picked or a file is chosen, since toFile starts null.
		txtFileChoosed.setText(bean.toFile == null ? "" : bean.toFile.getAbsolutePath());
		{
			FormData formData = new FormData();
			formData.top = new FormAttachment(0);
			formData.left = new FormAttachment(btnFile);
			formData.right = new FormAttachment(100);
			txtFileChoosed.setLayoutData(formData);
		}
		
		FontAwareGroup grpFields = new FontAwareGroup(parent, SWT.DEFAULT);
		grpFields.setText("3. Sélectionnez les champs à exporter");
		grpFields.setFont(SWT.NONE, SWT.BOLD);
		for(XExportableField f : XExportableField.values()) {
			MyButton button = new MyButton(grpFields, SWT.CHECK); 
			button.setText(f.toString());
			button.setData(f);
			// Boxes start unchecked whatever bean.fields already holds; each toggle adds its field
			// to that set or removes it.
			button.setSelection(false);
			button.addSelectionListener(new SelectionAdapter() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					Button button = (Button) e.widget;
					// The field travels with the button through setData, so one listener shape
					// serves every box.
					XExportableField f = (XExportableField) button.getData();
					if(button.getSelection()){
						bean.fields.add(f);
					} else {
						bean.fields.remove(f);
					}
					System.out.println(bean.fields);
				}
				
			});
		}
		{
			GridLayout glayout = new GridLayout();
			glayout.makeColumnsEqualWidth = true;
			glayout.numColumns = 3;
			glayout.marginTop = 5;
			glayout.marginBottom = 5;
			glayout.marginLeft = 5;
			grpFields.setLayout(glayout);
		}
		
		btnXls.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				bean.format = ExportFormat.XLS97;
				// Clears the other radio and resets the target to a default .xls path, dropping
				// any file picked earlier.
				btnCsv.setSelection(false);
				bean.toFile = ExportBean.getDefaultTargetFile(bean.format);
				txtFileChoosed.setText(bean.toFile == null ? "" : bean.toFile.getAbsolutePath());
			};
		});

		btnCsv.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Mirror of the XLS handler; here the default path gets a .csv extension.
				bean.format = ExportFormat.CSV;
				btnXls.setSelection(false);				
				bean.toFile = ExportBean.getDefaultTargetFile(bean.format);
				txtFileChoosed.setText(bean.toFile == null ? "" : bean.toFile.getAbsolutePath());				
			};
		});

		btnFile.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// On cancel getTargetFile returns the previous file, so the field keeps its text.
				bean.toFile = getTargetFile();
				txtFileChoosed.setText(bean.toFile == null ? "" : bean.toFile.getAbsolutePath());
			}
		});
		
		
		{
			// The file group's layout instance is shared with the page
			FormLayout layout = formLayout;
			// Because the object is shared, these values also change the file group, whose top
			// margin becomes 10 instead of 5.
			layout.marginTop = 10;
			layout.marginWidth = 10;
			layout.spacing = 10;
			parent.setLayout(layout);
		}
		
		{
			FormData data = new FormData();
			data.top = new FormAttachment(0);
			data.left = new FormAttachment(0);
			data.right = new FormAttachment(100);
			grpFormat.setLayoutData(data);
		}

		{
			FormData data = new FormData();
			// Groups stack from top to bottom as format, file, fields, each stretched to full
			// width.
			data.top = new FormAttachment(grpFormat);
			data.left = new FormAttachment(0);
			data.right = new FormAttachment(100);
			grpFile.setLayoutData(data);
		} 
		{
			FormData data = new FormData();
			data.top = new FormAttachment(grpFile);
			data.left = new FormAttachment(0);
			data.right = new FormAttachment(100);
			grpFields.setLayoutData(data);
		} 
		
		setControl(parent);		
		// Marked complete from the start; the real checks run in canFlipToNextPage.
		setPageComplete(true);
	}
	
	/**
	 * On Mac no dialog is shown and a fresh default path is returned; elsewhere a cancelled dialog
	 * keeps the current toFile.
	 */
	protected File getTargetFile() {
		if (UI.OS_MAC) {
			return ExportBean.getDefaultTargetFile(bean.format);
		}
		File file = getTargetFileFromDialog();
		return file == null ? bean.toFile : file;
	}

	private File getTargetFileFromDialog() {
		String extension = bean.format == ExportFormat.XLS97 ? "*.xls" : "*.csv";
		// The last directory used is remembered in plugin settings, with OFYS_HOME as the fallback
		// when none is stored.
		String defaultDir = ControlsPlugin.getDefault().getSettings().get("ca.ralvivio.default_csv_directory");
		FileDialog fd = new FileDialog(getShell(), SWT.SAVE);
		fd.setText("Choisissez le fichier de sortie");
		if(defaultDir != null) {
			fd.setFilterPath(defaultDir);
		} else {
			fd.setFilterPath(LibPlugin.OFYS_HOME);
		}
		fd.setFilterExtensions(new String[] { extension });
		String filename = fd.open();
		if(filename != null) {
			// Stores the directory of the accepted file only when it differs from the remembered
			// one; cancelling stores nothing.
			if(! fd.getFilterPath().equals(defaultDir)) {
				ControlsPlugin.getDefault().getSettings().put("ca.ralvivio.default_csv_directory", fd.getFilterPath());
			}
		}
		return filename == null ? null : new File(filename);		
	}

	@Override
	public boolean canFlipToNextPage() {
		if(bean.format == null) {
			setErrorMessage("Veuillez sélectionner le format de sortie");
			return false;
		}
		if(bean.toFile == null) {
			setErrorMessage("Veuillez choisir le fichier de sortie");
			return false;
		}
		if(bean.fields.isEmpty()) {
			setErrorMessage("Veuillez sélectionner les champs à exporter");
			return false;
		}
		// The limit is inclusive: with 65535 for XLS97, 65534 patients pass and 65535 are refused;
		// patientIds must be set when the format has a limit.
		if(bean.format.nbRowsLimit != null && bean.format.nbRowsLimit <= bean.patientIds.size()) {
			setErrorMessage("Trop de patients pour ce format. Le format a une limite de " + bean.format.nbRowsLimit + " lignes.");
			return false;
		}
		// An existing file is refused rather than overwritten.
		if(bean.toFile.exists()) {
			setErrorMessage("Un fichier existe déjà avec ce nom " + bean.toFile.getName());
			return false;			
		}
		try {
			// Probes that the path can be written by creating the file; a created probe is deleted
			// at once so the next call's existence check does not refuse it.
			boolean created = bean.toFile.createNewFile();
			if(!created) {
				setErrorMessage("La création du fichier " +  bean.toFile.getName() + " à échoué");
			} else {
				bean.toFile.delete();
			}
		} catch (IOException e) {
			setErrorMessage("La création du fichier " +  bean.toFile.getName() + " à échoué.\n" + e.getLocalizedMessage());
			return false;
		}
		// Clears any message left by an earlier failed check.
		setErrorMessage(null);
		return true;
	}
	
}
