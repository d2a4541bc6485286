/*
 * Shows one scanned patient document in an editor and lets the user print it, link it to a
 * message, or attach it to a patient's documents. The editor input holds two objects: the
 * lightweight one the editor was opened with (getDataObject) and the complete XPatientImage set
 * once loading finishes (getPatientImage). initDataOverride starts an asynchronous server load by
 * id. The reply is handed to initializeCompleteDataObject on the UI thread, which passes the image
 * to every section before the base class takes it. showDataObject refreshes the sections and then
 * renders the stored bytes in the embedded browser, either as a PDF viewer or as an image,
 * optionally stamped with a "printed by" line.
 */
package ca.ralvivio.ofys.ui.scan.singleview;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.BaseAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.CannotConnectToServerException;
import ca.ralvivio.ofys.data.dataaccess.ICallback;
import ca.ralvivio.ofys.data.dataaccess.PatientImageAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.callback.JobCallback;
import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.data.middle.dataobjects.IDDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.chat.LINK_TYPE;
import ca.ralvivio.ofys.data.middle.dataobjects.chat.MessageLink;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XDocumentType;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XDocuments;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.patient.IPatientRelated;
import ca.ralvivio.ofys.data.middle.dataobjects.pdf.PdfUtil;
import ca.ralvivio.ofys.data.middle.dataobjects.preferences.FormatDateProvider;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XBasePatientImage;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XPatientImage;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XPatientImageProfessionnal;
import ca.ralvivio.ofys.ui.browser.HtmlBrowserTools;
import ca.ralvivio.ofys.ui.browser.HtmlResource;
import ca.ralvivio.ofys.ui.controls.EditorInput;
import ca.ralvivio.ofys.ui.controls.ICancelablePart;
import ca.ralvivio.ofys.ui.controls.IPrintable;
import ca.ralvivio.ofys.ui.controls.ISaveablePart;
import ca.ralvivio.ofys.ui.controls.report2.PrintDialog2;
import ca.ralvivio.ofys.ui.controls.windows.AskTextQuestionDialog;
import ca.ralvivio.ofys.ui.intro.DefaultStatusHandler;
import ca.ralvivio.ofys.ui.library.LibPlugin;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.ofys.ui.person.PersonUiPlugin;
import ca.ralvivio.ofys.ui.scan.scan.ScanEditor;
import ca.ralvivio.util1.JoinList;
import ca.ralvivio.util1.date.LocalDateFormat;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.time.FastDateFormat;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;

public class ScanSingleViewEditor extends BaseScanSingleViewEditor implements IPrintable, ICancelablePart, ISaveablePart, IPatientRelated {	
	
	private static final Logger logger = Logger.getLogger(ScanSingleViewEditor.class.getName());
	
	private static final String DOCUMENT = Messages.getString("ScanSingleViewEditor.DOCUMENT");
	private static final String MESSAGE_NULL_DOC = Messages.getString("MESSAGE_NULL_DOC");
	private static final String ASSOCIER_DOCUMENT = Messages.getString("ASSOCIER_DOCUMENT");
	private static final String VEUILLER_ENTRER_DESCR = Messages.getString("VEUILLER_ENTRER_DESCR");
	private static final String DESCR_NE_PEUT_ETRE_NULL = Messages.getString("DESCR_NE_PEUT_ETRE_NULL");
	
	/**
	 * Passed unchanged to PrintDialog2 as its file name argument.
	 */
	protected String localDocumentFileName = null;
	/**
	 * When true, showPicture stamps the current user, the current time and a confidentiality
	 * notice onto the PDF or image before displaying it.
	 */
	protected boolean addPrintedByText = false;
		
	@Override
	protected void onImageRotated() {	}

	public void print() {
		
		// The print dialog gets a base image with its patient reference cleared, taken either from
		// the opening object or converted from the complete image.
		XBasePatientImage clonedObj = null;
		IDataObject dataObj = getDataObject();
		if (dataObj instanceof XBasePatientImage) {
			clonedObj = ((XBasePatientImage)dataObj).clone();
			clonedObj.patient = null;
			// But we keep the picture.
			
		}
		else {
			XPatientImage dataObject = getPatientImage();
			clonedObj = dataObject.toXBase(false);
		}	
		
		PrintDialog2 dialog = new PrintDialog2(getSite().getShell(), clonedObj, null, this.localDocumentFileName);
		UI.centerComposite(dialog.getShell(), getEditorSite().getShell());
		dialog.open();
	}

	public void setToolBarStatus() {		
	}
	
	public void showDataObject() {		
		
		// Sections receive the current image before being asked to show it, so each one reads the
		// same object; a null image still reaches them.
		XPatientImage patientImage = getPatientImage();
		
		for (IScanSingleViewEditorSection section : this.sections) {
			section.setPatientImage(patientImage);
			section.showDataObject();
		}
		
		byte[] picture = null;
		if (patientImage == null)
			picture = null;
		else
			picture = patientImage.getPicture();
			
		showPicture(picture);
	}

	
	private void showPicture(byte[] picture) {
		try {
			// Arrays of three bytes or fewer are treated like a missing picture and get the
			// "Document absent" page.
			if (picture != null && picture.length > 3) {
				
				byte[] signedPicture = picture;
				// The millisecond clock makes the browser resource names differ between successive
				// renderings.
				String hId = "i"+System.currentTimeMillis();				
				// Builds one quoted string from the PRINTED_BY text, the session user's name, the
				// current time in the user's date format followed by HH:mm, and the CONFIDENTIAL
				// text.
				String printedBy = "\"" + Messages.getString("PRINTED_BY") + " " + Application.get().getGlobalInstances().getSession().getUser().getPersonNameOrTextOrEmpty() + " " +
						 FastDateFormat.getInstance(FormatDateProvider.getFormatDate().toString() + " HH:mm").format(new Date()) + " - " + Messages.getString("CONFIDENTIAL") + "\"";
				
				if (ScanEditor.isPdf(picture)) {
					if (this.addPrintedByText)
						signedPicture = PdfUtil.addPrintedByToPdf(signedPicture, printedBy);

					String pdfFileName = "p"+hId+".pdf";
					// The new PDF viewer follows the user preference, except on Windows where it
					// is always switched off.
					boolean recentViewer = (Boolean)Application.get().getPreferencesPluginController().getUserProp("user_settings_UseNewPDFViewer");
					if (LibPlugin.ON_WIN)
						recentViewer = false;
					
					HtmlResource htmlResource = HtmlBrowserTools.newHtmlPdfViewerResource(pdfFileName, null, signedPicture, getAllowPrintingFromPdfViewer(), recentViewer);
					browser.setHtml(htmlResource);

				} 
				else {
					// Draws the original onto a blank image of the same bounds, then writes the
					// text centred horizontally and 40 pixels above the bottom edge. Example: a
					// 1000x800 image with text 300 wide gives x = 500 - 150 = 350 and y = 760.
					if (this.addPrintedByText) {

						Display display = Display.getDefault();

						Image originalImage = new Image(display, new ByteArrayInputStream(picture));
						Image modifiedImage = new Image(display, originalImage.getBounds());

						GC graphicsContext = new GC(modifiedImage);
						graphicsContext.drawImage(originalImage, 0, 0);
						graphicsContext.setBackground(display.getSystemColor(SWT.COLOR_WHITE));
						graphicsContext.setForeground(display.getSystemColor(SWT.COLOR_BLACK));
						graphicsContext.setFont(ResourceGetter.getFontNormal());
						
						Point textExtent = graphicsContext.textExtent(printedBy, 1073741824);
						graphicsContext.drawText(printedBy, modifiedImage.getBounds().width/2-textExtent.x/2, modifiedImage.getBounds().height-40);
						// The GC is released before the image data is read, and both images are
						// disposed after the JPEG is written, because SWT images and GCs hold
						// native resources.
						graphicsContext.dispose();

						// The size is only the stream's initial capacity; the stream grows as
						// needed.
						ByteArrayOutputStream os = new ByteArrayOutputStream(picture.length+5000);//overkill
						ImageLoader imageLoader = new ImageLoader();
			            imageLoader.data = new ImageData[] { modifiedImage.getImageData() };
			            imageLoader.save(os, SWT.IMAGE_JPEG);
					
						originalImage.dispose();
						modifiedImage.dispose();
						signedPicture = os.toByteArray();
					}
					
					// When no stamp is added, the original bytes are passed through unchanged.
					String imgSignedName = "pdf/s" + hId + ".jpg";
					HtmlResource htmlResource = HtmlBrowserTools.newHtmlImageViewerResource(imgSignedName, null, signedPicture);						
					browser.setHtml(htmlResource);													
				}
				
			}
			else {
				browser.setHtml("<html><body><h1>Document absent... </h1></body></html>");
			}
		} catch (Exception e) {
			// Any failure while decoding, stamping or building the resource is logged with the
			// image id, if there is one, and replaced by an error page.
			logger.log(Level.SEVERE, "Failed to show already saved picture on patientImage.id "+(this.getPatientImage() == null ? null : this.getPatientImage().getId()), e);
			browser.setHtml(HtmlBrowserTools.newErrorTemplateResource(e, null));
		}
		
	}
	/**
	 * Protected hook passed to the PDF viewer resource; it returns true here.
	 */
	protected boolean getAllowPrintingFromPdfViewer() {
		return true;
	}
	public String getEditorTitle() {
		
		XPatientImage patientImage = getPatientImage();
		// With the complete image loaded, the title is its document date, the patient's name,
		// birthdate and sex, and the image name. In debug mode it is prefixed with the id of the
		// session professional's link record, joined by spaces with blank parts kept.
		if (patientImage != null) {
			String date = LocalDateFormat.nullSafeFormat(patientImage.getDocumentDate(), FormatDateProvider.getFormatDate().toString());
			String patient = patientImage.getPatient().getNameBirthdateSex();
			String name = patientImage.getName();
			if (Application.get().getGlobalInstances().inDebugMode()) {	
				XPatientImageProfessionnal pip = BaseScanSingleViewSection.getSessionProfessionnalPatientImageProfessionnal(getPatientImage());
				JoinList list = new JoinList(" ");
				list.setAllowBlank(true);
				list.add(pip.getId().intValue()).add(date).add(patient).add(":").add(name);	
				return list.toString();
			}
			else
				return date+" "+patient+" : "+name;
		}
		// Before loading finishes, the title falls back to the base image's str field, or to the
		// generic DOCUMENT text.
		IDataObject dataObject = getDataObject();
		if (dataObject instanceof XBasePatientImage) {
			XBasePatientImage xBasePatientImage = (XBasePatientImage)dataObject;
			return xBasePatientImage.str;
		}
		return DOCUMENT;
		
	}

	public Image getEditorTitleImage() {
		return ResourceGetter.getImage("images/print-icon32.png"); //$NON-NLS-1$
	}
	
	

	public void initDataOverride() {
		
		IEditorInput editorInput = getEditorInput();
		IDataObject dataObject = ((EditorInput)editorInput).getDataObject();
		// Loading is started for a base image, a full image, or an id object that refers to either
		// of those classes; any other input is left unloaded.
		if (dataObject instanceof XBasePatientImage) {
			loadFromId(dataObject);
		}
		else if (dataObject instanceof IDDataObject) {
			IDDataObject id = (IDDataObject)dataObject;
			if (XBasePatientImage.class.equals(id.getReferingClass()) || id.getReferingClass().equals(XPatientImage.class)) {
				loadFromId(dataObject);
			}
		}
		else if (dataObject instanceof XPatientImage) {
			loadFromId(dataObject);
		}
	}

	
	
	/**
	 * The request is keyed by this editor's unique key and the session. If the request cannot be
	 * sent, the callback is killed so its job ends, and a connection error also shows the standard
	 * message.
	 */
	protected void loadFromId(IDataObject dataObject, ICallback callback) {
		try {
			PatientImageAccessorClient.getInstance().getPatientImageAndSetSeenStatus(getUniqueKey(), Application.get().getGlobalInstances().getSession(),
					callback, dataObject.getId());
		}
		catch (CannotConnectToServerException e) {
			MessageUtil.cannotConnectToServerExceptionMsg();
			callback.kill();
		}
		catch (Exception e) {
			logger.log(Level.SEVERE, "Failed to load PatientImage for "+dataObject, e);
			callback.kill();
		}			
	}
	
	protected void loadFromId(IDataObject dataObject) {
		// The JobCallback carries the loading label and status handler. The reply is moved to the
		// UI thread with asyncExec, and it is ignored when the object is null or the editor has
		// been disposed meanwhile.
		ICallback callback = new JobCallback(Messages.getString("CHARGEMENT"), DefaultStatusHandler.getInstance()) {

			public void responseReceived(ReturnObject response) {
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						XPatientImage object = (XPatientImage)response.getObj();
						if (object != null) {
							if (!ScanSingleViewEditor.this.isDisposed())
								ScanSingleViewEditor.this.initializeCompleteDataObject(object);
						}
					}
				});
			}
			
		};
		loadFromId(dataObject, callback);	
	}

	public BaseAccessorClient getAccessor() throws CannotConnectToServerException {
		return PatientImageAccessorClient.getInstance();
	}

	
	/**
	 * Without an editor input or a complete image, the editor reports itself as not dirty.
	 */
	public boolean isDataDirty() {
		if (getPatientImage() != null) {
			if (getPatientImage().isDirty())
				return true;
		}
		return false;
	}

	@Override
	protected XPatientImage getPatientImage() {
		IEditorInput editorInput = getEditorInput();
		if (editorInput == null)
			return null;
		return (XPatientImage)((EditorInput)editorInput).getCompleteDataObject();
	}

	protected IDataObject getDataObject() {
		IEditorInput editorInput = getEditorInput();
		if (editorInput == null)
			return null;
		return ((EditorInput)editorInput).getDataObject();
	}
	
	@Override
	public IPatient getPatient() {
		if (getPatientImage() != null) {
			return getPatientImage().getPatient();
		}
		return null;
	}


	/**
	 * A link can only be built once the image has been saved and has an id; otherwise null is
	 * returned.
	 */
	public MessageLink getMessageLink() {
		MessageLink ml = null;
		if (getPatientImage() != null && getPatientImage().getId() != null)
			ml = new MessageLink(getPatient(), LINK_TYPE.SCAN, getPatientImage().getId());
		return ml;
	}
	
	@Override
	public void initializeCompleteDataObject(EditableDataObject completeDataObject) {
		// The image's patient becomes the application's current patient, and sections get the
		// image before the base class processes it.
		XPatientImage image = (XPatientImage)completeDataObject;
		if (image != null) {
			// Reset current patient
			PersonUiPlugin.getDefault().setCurrentPatient(image.getPatient());
		}
		for (IScanSingleViewEditorSection section : this.sections) {
			section.setPatientImage(image);
		}
		super.initializeCompleteDataObject(completeDataObject);
	}
	
	@Override
	public void saved() {
		// After the base save handling, sections are handed the image again so they see the saved
		// state, including any new id.
		super.saved();
		// Informs the sections
		XPatientImage patientImage = getPatientImage();
		for (IScanSingleViewEditorSection section : this.sections) {
			section.setPatientImage(patientImage);
		}
	}
	
	public XDocuments getDocuments(Integer idPatientAnchor) {
		
		XPatientImage xpi = getPatientImage();
						
		// A document is only offered when the image is saved, has a patient, and that patient's id
		// equals idPatientAnchor; otherwise null is returned without prompting.
		if (xpi != null && xpi.getId() != null && xpi.getPatient() != null && xpi.getPatient().getId().equals(idPatientAnchor)) {
			
			final XDocuments doc = new XDocuments();			
			final XPatientImage x = xpi;
			// Array slots let the anonymous Runnable change state the loop reads: slot 0 marks the
			// first prompt, slot 1 records a cancel.
			final Boolean[] firstTryAndCanceled = {true, false};
			
			// Prompts again until a non-blank description is entered or the user cancels. For
			// example, an answer of "   " trims to length 0, so the next dialog also shows the
			// DESCR_NE_PEUT_ETRE_NULL line.
			while ((doc.getDescription() == null || doc.getDescription().trim().length() == 0) && !firstTryAndCanceled[1]) {
	
				// syncExec blocks until the dialog closes, so the loop condition reads the answer
				// or cancel recorded by this pass.
				Display.getDefault().syncExec(new Runnable() {
					
					@Override
					public void run() {
						AskTextQuestionDialog diag = null;
						if (firstTryAndCanceled[0]) {
							diag  = new AskTextQuestionDialog(getShell(), x.getName(), ASSOCIER_DOCUMENT, new String[]{VEUILLER_ENTRER_DESCR});
							firstTryAndCanceled[0] = false;
						}
						else {
							diag  = new AskTextQuestionDialog(getShell(), x.getName(), ASSOCIER_DOCUMENT, new String[]{VEUILLER_ENTRER_DESCR, DESCR_NE_PEUT_ETRE_NULL});
						}						
						diag.open();
						if (diag.getButtonClicked() == IDialogConstants.OK_ID )
							doc.setDescription(diag.getAnswer());
						else
							firstTryAndCanceled[1] = true;
					}
				});		
			}
			
			// A confirmed description yields a non-deleted SCAN document pointing at the image id;
			// a cancel yields null.
			if (!firstTryAndCanceled[1]) {
				
				// Fills the XDocuments
				doc.setIdDocument(xpi.getId());
				doc.setType(XDocumentType.SCAN);
				doc.setIsDeleted(Boolean.FALSE);
				
				return doc;
			}
			else {
				return null;
			}
		}
		return null;
	}
	
	public Shell getShell() {
		return getSite().getShell();
	}

	public String getMsgOnNullDocuments() {
		return MESSAGE_NULL_DOC;
	}

	/**
	 * Printing requires a loaded image that has been saved and has an id.
	 */
	public boolean isPrintAllowed() {
		
		XPatientImage image = getPatientImage();
		if (image == null || image.getId() == null)
			return false;
		return true;
	}
	
}
