/*
 * Editor for one patient image that carries an imaging exam report, with one section that shares a
 * GetImagingResultExamReportController. loadFromId loads an unsaved base image, a saved image by
 * id, or any other input. For exam images it asks the controller to fetch, and the controller
 * calls getImaging back. getImaging moves to the display thread, copies the report name, exam and
 * PDF documents into the controller's image, and then calls initializeCompleteDataObject.
 * isDsqImaging turns off the printed-by text and PDF viewer printing for exam images, and printing
 * goes through a wrapper built from the image and the controller's report index.
 */
package ca.ralvivio.ofys.ui.scan.dsq.imaging;

import ca.ralvivio.dsq.domain.labo.getreport.LaboReport;
import ca.ralvivio.ofys.client.modules.dsq.DsqCallback;
import ca.ralvivio.ofys.data.dataaccess.callback.JobCallback;
import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.data.middle.dataobjects.IDDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.dsq.imaging.XImagingResultExamResponse;
import ca.ralvivio.ofys.data.middle.dataobjects.dsq.imaging.XImagingResultExamWrapper;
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
import ca.ralvivio.ofys.ui.controls.report2.PrintController;
import ca.ralvivio.ofys.ui.controls.report2.PrintDialog2;
import ca.ralvivio.ofys.ui.dsq.BaseDSQAction;
import ca.ralvivio.ofys.ui.dsq.FindCandidateAction;
import ca.ralvivio.ofys.ui.intro.DefaultStatusHandler;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.ofys.ui.person.PersonUiPlugin;
import ca.ralvivio.ofys.ui.person.patient.PatientUtil;
import ca.ralvivio.ofys.ui.scan.dsq.GetLaboReportControllerCallback;
import ca.ralvivio.ofys.ui.scan.dsq.LaboReportHeaderImageElement;
import ca.ralvivio.ofys.ui.scan.singleview.BaseScanSingleViewEditor;
import ca.ralvivio.ofys.ui.scan.singleview.IScanSingleViewEditorSection;
import ca.ralvivio.ofys.ui.scan.singleview.ScanSingleViewEditor;
import ca.ralvivio.util1.MutableBoolean;
import ca.ralvivio.util1.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class ImagingExamEditor extends ScanSingleViewEditor implements GetLaboReportControllerCallback, GetImagingResultExamReportControllerCallback {

	private static final Logger logger = Logger
			.getLogger(ImagingExamEditor.class.getName());

	/**
	 * One controller per editor with this editor as its callback, so fetch results arrive in
	 * getImaging.
	 */
	private GetImagingResultExamReportController imagingController = new GetImagingResultExamReportController(
			this, new BaseDSQAction(), new FindCandidateAction());
	/**
	 * Reset on each new input and set again when the data object is known. It only affects PDF
	 * viewer printing here.
	 */
	private boolean isDsqImaging;
	private ImagingResultExamReportSection imagingSection;

	@Override
	protected void setInput(IEditorInput input) {
		// Clears the flag and the report index (null becomes 0) so a previous input's state does
		// not carry over.
		isDsqImaging = false;
		this.imagingController.setReportIndex(null);
		super.setInput(input);
	}

	@Override
	public void initDataOverride() {
		EditorInput input = (EditorInput) getEditorInput();
		IDataObject dataObject = input.getDataObject();
		if (dataObject instanceof XBasePatientImage) {
			XBasePatientImage x = (XBasePatientImage) getDataObject();
			isDsqImaging = x.dsqImagingResultExam != null;
		}
		// The title is computed before the superclass initializes, from whatever image or input
		// data is available at that point.
		setPartName(getEditorTitle());
		super.initDataOverride();
	}

	@Override
	public void initializeCompleteDataObject(
			EditableDataObject completeDataObject) {
		if (completeDataObject instanceof XPatientImage) {
			XPatientImage x = (XPatientImage) completeDataObject;
			isDsqImaging = x.dsqImagingResultExam != null;
			// Exam images are printed without the printed-by text; other images keep it.
			if (isDsqImaging) {
				this.addPrintedByText = false;
			} else {
				this.addPrintedByText = true;
			}
		}
		super.initializeCompleteDataObject(completeDataObject);
	}

	@Override
	protected List<IScanSingleViewEditorSection> createSections(
			BaseScanSingleViewEditor editor, Composite parent,
			FormToolkit toolkit) {
		ArrayList<IScanSingleViewEditorSection> list = new ArrayList<IScanSingleViewEditorSection>();

		// The editor has a single section, and it shares the controller so that it sees the same
		// patient, image and report index.
		this.imagingSection = new ImagingResultExamReportSection(
				(ImagingExamEditor) editor, parent, toolkit,
				imagingController);
		list.add(imagingSection);

		return list;
	}

	/**
	 * Builds an unsaved image (null id) from a base image. The exam and valDsq are carried over,
	 * the result always ends as SO, and the session professional is the only professional.
	 */
	public static XPatientImage baseToXPatientImage(final XBasePatientImage xbase, final IPatient patient) {
		final XPatientImage ximage = new XPatientImage();
		ximage.setId(null);
		ximage.patient = patient;
		ximage.idPatient = xbase.idPatient;
		ximage.name = "Document";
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
		ximage.setProfessionnals( (IEditableDataObjectList) new EditableDataObjectList() );
		XPatientImageProfessionnal e = new XPatientImageProfessionnal();
		e.professionnal = PersonUiPlugin.getDefault().getSessionProfessionnal().getId();
		ximage.getProfessionnals().add(e);
		return ximage;
	}

	@Override
	protected void loadFromId(IDataObject dataObject) {
		// An unsaved base image is converted locally. If it has an exam, the controller is set up
		// and the job is scheduled with no host address; without an exam nothing is fetched here.
		if (dataObject instanceof XBasePatientImage
				&& dataObject.getId() == null) {
			final XBasePatientImage xbase = (XBasePatientImage) dataObject;
			IPatient patient = (xbase.patient == null) ? PatientUtil
					.getXPatient(xbase.idPatient) : xbase.patient;
			XPatientImage ximage = baseToXPatientImage(xbase, patient);

			if (xbase.dsqImagingResultExam != null) {
				imagingController.setXImage(patient, ximage);
				imagingController.get((String) null);
			}

		} else if (dataObject instanceof IDDataObject) {
			// A saved image is loaded by id. The response is used only if the editor is still
			// open, and that is checked on the display thread through syncExec, defaulting to
			// disposed.
			JobCallback callback = new JobCallback(Messages.getString(
					"CHARGEMENT", new String[0]), DefaultStatusHandler.getInstance()) {
				public void responseReceived(ReturnObject response) {
					final MutableBoolean isDisposed = new MutableBoolean(true);
					Display.getDefault().syncExec(new Runnable() {
						@Override
						public void run() {
							isDisposed.setValue(ImagingExamEditor.this.isDisposed());
						}
					});

					if (!isDisposed.booleanValue()) {
						final XPatientImage x = (XPatientImage) response
								.getObj();
						// Without an exam, the image is shown through asyncExec. With one, get2
						// fetches synchronously on the current thread, bypassing the job, and its
						// getImaging call then returns to the display thread.
						if (x.getDsqImagingResultExam() == null) {
							Display.getDefault().asyncExec(new Runnable() {
								@Override
								public void run() {
									initializeCompleteDataObject(x);
								}
							});
						} else {

							imagingController.setXImage(x.getPatient(), x);
							imagingController.get2(new NullProgressMonitor(),
									null);
						}
					}
				}
			};
			super.loadFromId(dataObject, callback);
		} else {
			super.loadFromId(dataObject);
		}
	}

	@Override
	public void getLabo(DsqCallback<LaboReport> dsqCallback, String hostAddr) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setToolBarStatus()
	{
	}


	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}

	/**
	 * Always false, so the editor never reports unsaved changes.
	 */
	@Override
	public boolean isDirty() {
		return false;
	}

	@Override
	public boolean isPrintAllowed() {
		// Printing is allowed only once the loaded image carries an exam.
		XPatientImage image = getPatientImage();
		if ((image != null) && (image.dsqImagingResultExam != null)) {
			return true;
		}
		return false;
	}

	@Override
	public void print() {
		XPatientImage image = getPatientImage();
		if (image != null) {
			// Prints using the controller's current report index, which is 0 unless it was set.
			PrintController printController = getImagingReportPrintController(
					image, imagingController.getReportIndex());
			PrintDialog2 dialog = new PrintDialog2(getSite().getShell(),
					printController);
			UI.centerComposite(dialog.getShell(), getEditorSite().getShell());
			dialog.open();
		}
	}

	/**
	 * Builds a print wrapper that points at the image's exam and the chosen report. viewMode is
	 * false for printing.
	 */
	public static PrintController getImagingReportPrintController(
			XPatientImage image, int reportIndex) {
		XImagingResultExamWrapper wrapper = new XImagingResultExamWrapper();
		wrapper.idPatient = image.idPatient;
		wrapper.imagingResultExam = image.dsqImagingResultExam;
		wrapper.reportIndex = reportIndex;
		wrapper.viewMode = false;
		return new PrintController(wrapper, null);
	}

	/**
	 * Title priority is the loaded image's valDsq, then its exam. After that come the input's
	 * display text, the input base image's valDsq, its exam, and finally the superclass title.
	 */
	@Override
	public String getEditorTitle() {
		XPatientImage patientImage = getPatientImage();
		if (patientImage != null) {

			if (patientImage.getValDsq() != null) {
				return LaboReportHeaderImageElement.formatDsqPatientImage(null,
						patientImage.getValDsq());
			} else if (patientImage.getDsqImagingResultExam() != null) {
				return ImagingResultExamElement.formatDsqPatientImage(null,
						patientImage.getDsqImagingResultExam());
			}
		}
		EditorInput input = (EditorInput) getEditorInput();
		IDataObject dataObject = input.getDataObject();
		if (dataObject instanceof IDDataObject) {
			return ((IDDataObject) dataObject).getDisplayText();
		}
		if (dataObject instanceof XBasePatientImage) {
			XBasePatientImage basePatientImage = (XBasePatientImage) getDataObject();
			if (basePatientImage != null && basePatientImage.valDsq != null) {
				return LaboReportHeaderImageElement.formatDsqPatientImage(null,
						basePatientImage.valDsq);
			} else if (basePatientImage != null
					&& basePatientImage.dsqImagingResultExam != null) {
				return ImagingResultExamElement.formatDsqPatientImage(null,
						basePatientImage.getDsqImagingResultExam());
			}
		}
		return super.getEditorTitle();
	}

	@Override
	protected boolean getAllowPrintingFromPdfViewer() {
		if (isDsqImaging) {
			return false;
		}
		return true;
	}


	/**
	 * Called from the job thread or the loading thread, so all work is posted to the display
	 * thread. The exception dialog and the warning can both appear, because get3 sets both for
	 * unexpected errors.
	 */
	@Override
	public void getImaging(final DsqCallback<XImagingResultExamResponse> dsqCallback,
			final int reportIndex, String hostAddr) {
		getShell().getDisplay().asyncExec(new Runnable() {
			public void run() {
				if (dsqCallback.exception != null) {
					MessageUtil.show(getShell(), dsqCallback.exception);
				}
				if (StringUtils.isNotBlank(dsqCallback.message)) {
					MessageUtil.warningMsg(getShell(), dsqCallback.message);
				}

				XImagingResultExamResponse response = dsqCallback.result;
				XPatientImage ximage = imagingController.getPatientImage();
				// The displayed picture is the document at reportIndex, but pictureToPrint is
				// always document 0. For example, reportIndex 1 shows the second document. Any
				// failure is logged and stops the remaining assignments. The image is initialized
				// either way, and unchanged when there is no response.
				if (response != null) {
					try {
						ximage.name = response.imagingResultExam.code.text;
						ximage.dsqImagingResultExam = dsqCallback.result.imagingResultExam;
						ximage.picture = response.viewReport.getDocuments()
								.get(reportIndex).data;
						ximage.pictureToPrint = response.viewReport
								.getDocuments().get(0).data;
					} catch (Exception e) {
						logger.log(Level.SEVERE,
								"Failed to generate print pdf for "
										+ "dsq imaging result exam header. ximage.id "
										+ ximage.getId(), e);
					}
				}
				initializeCompleteDataObject(ximage);
			}
		});
	}

}
