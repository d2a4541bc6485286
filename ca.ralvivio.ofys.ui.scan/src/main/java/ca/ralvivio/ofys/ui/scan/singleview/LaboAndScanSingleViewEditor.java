/*
 * An editor for scanned patient images that also shows lab reports fetched through the DSQ
 * service. It switches to a labo mode whenever the current image carries a DSQ value, tracked by
 * the isDsqLabo flag. In that mode it locks the info fields, drops the printed-by text and prints
 * through a print dialog rather than the PDF viewer. When the input is a base image with no id and
 * a DSQ value, loading asks the labo controller for the report. The report then arrives through
 * getLabo, which renders view and print PDFs into a new image on the UI thread and initializes the
 * editor with it.
 */
package ca.ralvivio.ofys.ui.scan.singleview;

import ca.ralvivio.dsq.domain.Candidate;
import ca.ralvivio.dsq.domain.VIEW_MODE;
import ca.ralvivio.dsq.domain.labo.getreport.LaboReport;
import ca.ralvivio.dsq.domain.labo.getreport.pdf.LaboReportPdf;
import ca.ralvivio.ofys.client.modules.dsq.DsqCallback;
import ca.ralvivio.ofys.data.dataaccess.callback.JobCallback;
import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.data.middle.dataobjects.IDDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObjectList;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IEditableDataObjectList;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XBasePatientImage;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XPatientImage;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XPatientImageProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XPatientImageResultType;
import ca.ralvivio.ofys.ui.controls.EditorInput;
import ca.ralvivio.ofys.ui.controls.report2.PrintDialog2;
import ca.ralvivio.ofys.ui.dsq.BaseDSQAction;
import ca.ralvivio.ofys.ui.dsq.FindCandidateAction;
import ca.ralvivio.ofys.ui.intro.DefaultStatusHandler;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.ofys.ui.person.PersonUiPlugin;
import ca.ralvivio.ofys.ui.person.patient.PatientUtil;
import ca.ralvivio.ofys.ui.scan.dsq.GetLaboReportController;
import ca.ralvivio.ofys.ui.scan.dsq.GetLaboReportControllerCallback;
import ca.ralvivio.ofys.ui.scan.dsq.LaboReportHeaderImageElement;
import ca.ralvivio.util1.MutableBoolean;
import ca.ralvivio.util1.StringUtils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class LaboAndScanSingleViewEditor extends ScanSingleViewEditor implements GetLaboReportControllerCallback {
	private static final Logger logger = Logger.getLogger(LaboAndScanSingleViewEditor.class.getName());
	
	/**
	 * The controller is built with this editor as its callback, so the reports it fetches come
	 * back through getLabo.
	 */
	private GetLaboReportController laboController = new GetLaboReportController(this, new BaseDSQAction(), new FindCandidateAction());
	/**
	 * True while the current image has a DSQ value. print and getAllowPrintingFromPdfViewer read
	 * it, so it must be set before they run.
	 */
	private boolean isDsqLabo;
	
	@Override
	protected void setInput(IEditorInput input) {
		// Reset before the parent handles the new input, so a labo flag left over from a previous
		// input does not carry over.
		isDsqLabo = false;
		super.setInput(input);
	}
	
	@Override
	public void initDataOverride() {
		EditorInput input = (EditorInput) getEditorInput();
		IDataObject dataObject = input.getDataObject();
		if(dataObject instanceof XBasePatientImage) {
			XBasePatientImage x = (XBasePatientImage)getDataObject();
			isDsqLabo = x.valDsq != null;
		}
		
		// The title is set before the parent initializes, using the DSQ-aware rules in
		// getEditorTitle.
		setPartName(getEditorTitle());
		
		super.initDataOverride();
	}
    
	@Override
	public void initializeCompleteDataObject(EditableDataObject completeDataObject) {
		if(completeDataObject instanceof XPatientImage) {
			XPatientImage x = (XPatientImage) completeDataObject;
			isDsqLabo = x.valDsq != null;
			// Lab images are printed without the printed-by text; every other image keeps it.
			if(isDsqLabo) {
				addPrintedByText = false;
			} else {
				addPrintedByText = true;
			}
		}
		super.initializeCompleteDataObject(completeDataObject);
	}
	
	@Override
	protected List<IScanSingleViewEditorSection> createSections(final BaseScanSingleViewEditor editor, final Composite parent, final FormToolkit toolkit) {
		ArrayList<IScanSingleViewEditorSection> list = new ArrayList<IScanSingleViewEditorSection>();
		list.add(new NoteSection(editor, parent, toolkit));
		
		list.add(new InfoSection(editor, parent, toolkit) {
			@Override
			public void showDataObject() {
				super.showDataObject();
				
				XPatientImage x = getPatientImage();
				// Recomputed each time the section is shown, so the flag follows whichever image
				// is displayed.
				isDsqLabo = x.valDsq != null;
				
				// Document date, name and patient come from the lab report, so they are locked for
				// labo images.
				if(isDsqLabo) {
					txtDocumentDate.setEnabled(false);
    				txtName.setEditable(false);
    				txtPatient.setEnabled(false);
				}
			}
		});
		return list;
	}

	/**
	 * Builds an unsaved image from a base image: no id, a placeholder name, no picture, empty
	 * labels and notes, and one professional entry for the session professional. The result is
	 * assigned twice, and the later SO value wins over the copied result.
	 */
	public static XPatientImage baseToXPatientImage(XBasePatientImage xbase, IPatient patient) {
		XPatientImage ximage = new XPatientImage();
		ximage.setId(null);
		ximage.patient = patient;
		ximage.idPatient = xbase.idPatient;
		ximage.name = "Document"; // TODO recuperer un nom pertinent icitte
		ximage.picture = null;
		ximage.labels = new ArrayList<>();
		ximage.result = xbase.result;
		ximage.datetimeScanned = xbase.dateScanned;
		ximage.documentDate = xbase.documentDate;
		ximage.notesHistory = "";
		ximage.idUserAnchor = null;
		ximage.userName = null;
		ximage.valDsq = xbase.valDsq;
		ximage.dsqImagingResultExam = xbase.dsqImagingResultExam;
		ximage.result = XPatientImageResultType.SO;
		IEditableDataObjectList professionnals = new EditableDataObjectList();
		ximage.setProfessionnals(professionnals);
		XPatientImageProfessionnal e = new XPatientImageProfessionnal();
		e.professionnal = PersonUiPlugin.getDefault().getSessionProfessionnal().getId();
		ximage.getProfessionnals().add(e);
		return ximage;
	}
	
	@Override //needs to override to load labo
	protected void loadFromId(IDataObject dataObject) {
		// A base image without an id is a lab report not yet stored, so it is fetched from DSQ
		// instead of loaded. If it has no DSQ value, nothing is loaded at all.
		if (dataObject instanceof XBasePatientImage && dataObject.getId() == null) { // labo
			XBasePatientImage xbase = (XBasePatientImage) dataObject ;
			IPatient patient = PatientUtil.getXPatient(xbase.idPatient);
			if(xbase.valDsq != null){
				laboController.setXImage(patient, baseToXPatientImage(xbase, patient));
				// No data is returned here; the report arrives later through getLabo.
				laboController.get(null);
			}
			
		} else if (dataObject instanceof IDDataObject) {
			JobCallback callback = new JobCallback(Messages.getString("CHARGEMENT"), DefaultStatusHandler.getInstance()) {

				@Override
				public void responseReceived(final ReturnObject response) {		
					// The editor is treated as disposed until the UI thread confirms otherwise,
					// because widget state can only be read on that thread.
					MutableBoolean isDisposed = new MutableBoolean(true);
					Display.getDefault().syncExec(new Runnable() {
						@Override
						public void run() {
							isDisposed.setValue(LaboAndScanSingleViewEditor.this.isDisposed());
						}
					});
					
					if (!isDisposed.booleanValue()) {
						final XPatientImage x = (XPatientImage) response.getObj();
						// Only images without a DSQ imaging result exam are initialized from this
						// response.
						if (x.getDsqImagingResultExam() == null ) {
							Display.getDefault().asyncExec( new Runnable() {
								@Override
								public void run() {
									initializeCompleteDataObject(x);
								}
							});
						}
						
					}
				}

			};

			super.loadFromId(dataObject, callback);
		} 
		else{
			super.loadFromId(dataObject);
		}
	}
	@Override
	public void getLabo(final DsqCallback<LaboReport> dsqCallback, String hostAddr) {
		
		// Posted to the UI thread because it shows message dialogs and updates the editor.
		getShell().getDisplay().asyncExec(new Runnable() {

			@Override
			public void run() {
				
				// An exception ends processing. A message is only shown as a warning, and a report
				// that came with it is still used.
				if (dsqCallback.exception != null) {
					MessageUtil.show(getShell(), dsqCallback.exception);
					return;
				}
				
				if(StringUtils.isNotBlank(dsqCallback.message)) {
					MessageUtil.warningMsg(getShell(), dsqCallback.message);
				}
				LaboReport report = dsqCallback.result;
				if (report == null) {
					return;
				}
				XPatientImage ximage = laboController.getPatientImage();
				Candidate candidate = laboController.getCandidate();
				// One renderer produces both outputs; only the view mode changes between the two
				// passes.
				LaboReportPdf laboReportPdf = new LaboReportPdf(candidate, report, ximage.valDsq);
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				
				try {
					laboReportPdf.setViewMode(VIEW_MODE.VIEW);
					laboReportPdf.getPicture(bos);
					ximage.picture = bos.toByteArray();
				} catch (Exception e) {
					logger.log(Level.SEVERE, new StringBuilder("Failed to generate view pdf for dsq labo header. ximage.id ").append(ximage.getId()).toString(), e);
				}
				
				// The stream is cleared so the print bytes do not start with the view PDF. If
				// either render fails, that field is left unchanged and the editor still
				// initializes.
				bos.reset();
				try {
					laboReportPdf.setViewMode(VIEW_MODE.PRINT);
					laboReportPdf.getPicture(bos);
					ximage.pictureToPrint = bos.toByteArray();
				} catch (Exception e) {
					logger.log(Level.SEVERE, new StringBuilder("Failed to generate print pdf for dsq labo header. ximage.id ").append(ximage.getId()).toString(), e);
				}
				// The report title replaces the placeholder name set in baseToXPatientImage.
				ximage.name = report.title;
				initializeCompleteDataObject(ximage);
			}
			
		});
	}
	@Override
	public void print() {
		// Lab reports print through the dialog, centred over the editor. Nothing happens when
		// there is no current image.
		if(isDsqLabo) {
			// labo is always in pdf format.
			final XPatientImage image = getPatientImage();
			if (image != null) {
				final PrintDialog2 dialog = new PrintDialog2(getSite().getShell(), getDataObject());
				UI.centerComposite(dialog.getShell(), getEditorSite().getShell());
				dialog.open();
			}
		} else {
			super.print();
		}
	}
	
	@Override
	public String getEditorTitle() {
		XPatientImage patientImage = getPatientImage();
		// The title is chosen in order: the DSQ format of the complete image, the display text of
		// an ID object, the DSQ format of the base image, and finally the parent's title.
		if (patientImage != null && patientImage.getValDsq() != null) {
			return LaboReportHeaderImageElement.formatDsqPatientImage(null, patientImage.getValDsq());
		}
		
		
		EditorInput input = (EditorInput) getEditorInput();
		IDataObject dataObject = input.getDataObject();
		
		if (dataObject instanceof IDDataObject) {
			return ((IDDataObject) dataObject).getDisplayText();
		}
		
		if (dataObject instanceof XBasePatientImage) {
			XBasePatientImage basePatientImage = (XBasePatientImage) getDataObject();
			if (basePatientImage != null && basePatientImage.valDsq != null) {
				return LaboReportHeaderImageElement.formatDsqPatientImage(null, basePatientImage.valDsq);
			}
		}
		
		return super.getEditorTitle();
	}
	
	@Override
	protected boolean getAllowPrintingFromPdfViewer() {
		// Printing from the PDF viewer is allowed only for images that are not labo reports.
		if(isDsqLabo) {
			return false;
		} else {
			return true;
		}
	}
	

}
