/*
 * Runs a document-intake editor that watches a scanned-files folder, lists the image and PDF files
 * it finds, previews them, and saves them to the server as patient images. A background loop in
 * fillImageList polls the folder every two seconds. It renders PDFs from its pdf subfolder into
 * PNG pages and adds new image files to the table, keeping hshtblImage and hshtblFile (both keyed
 * by file name) in step with the table rows. refreshImage shows a listed file; for a PDF,
 * showImageOrPdf also tries to pull a NAM-like code from page one to prefill the patient search.
 * Assigning, by hand or by bar-code reading, snapshots the form on the UI thread with
 * newBuildData, fills each XPatientImage in buildImage, validates and saves them in
 * assignBuildedImages, and then deletes the saved files. The isAssigningImage flag pauses the
 * polling loop while such a dialog runs.
 */
package ca.ralvivio.ofys.ui.scan.scan;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.BaseAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.CannotConnectToServerException;
import ca.ralvivio.ofys.data.dataaccess.PatientImageAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.callback.IStatusHandler;
import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.chat.MessageLink;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObjectList;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IEditableDataObjectList;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.label.XLabelDef;
import ca.ralvivio.ofys.data.middle.dataobjects.patient.IPatientRelated;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XPatientImage;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XPatientImageContainer;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XPatientImageProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XPatientImageProfessionnalStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XPatientImageResultType;
import ca.ralvivio.ofys.status.IStatus;
import ca.ralvivio.ofys.status.Status;
import ca.ralvivio.ofys.status.StatusException;
import ca.ralvivio.ofys.ui.browser.HtmlBrowserTools;
import ca.ralvivio.ofys.ui.browser.HtmlResource;
import ca.ralvivio.ofys.ui.controls.EditorInput;
import ca.ralvivio.ofys.ui.controls.IProgressMonitorWithLog;
import ca.ralvivio.ofys.ui.controls.IRunnableWithProgressWithLog;
import ca.ralvivio.ofys.ui.controls.MyProgressMonitorDialogWithLog;
import ca.ralvivio.ofys.ui.intro.DefaultStatusHandler;
import ca.ralvivio.ofys.ui.library.LibPlugin;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.library.file.FileUtil;
import ca.ralvivio.ofys.ui.person.PersonUiPlugin;
import ca.ralvivio.ofys.ui.preferences.PreferencesPlugin;
import ca.ralvivio.ofys.util.MiscUtil;
import ca.ralvivio.util1.BusinessException;
import ca.ralvivio.util1.date.LocalDate;
import ca.ralvivio.util1.image.ImageUtil;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.sun.pdfview.PDFFile;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.nio.ByteBuffer;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.pdfbox.contentstream.operator.color.SetNonStrokingColor;
import org.apache.pdfbox.contentstream.operator.color.SetNonStrokingColorN;
import org.apache.pdfbox.contentstream.operator.color.SetNonStrokingColorSpace;
import org.apache.pdfbox.contentstream.operator.color.SetNonStrokingDeviceCMYKColor;
import org.apache.pdfbox.contentstream.operator.color.SetNonStrokingDeviceGrayColor;
import org.apache.pdfbox.contentstream.operator.color.SetNonStrokingDeviceRGBColor;
import org.apache.pdfbox.contentstream.operator.color.SetStrokingColor;
import org.apache.pdfbox.contentstream.operator.color.SetStrokingColorN;
import org.apache.pdfbox.contentstream.operator.color.SetStrokingColorSpace;
import org.apache.pdfbox.contentstream.operator.color.SetStrokingDeviceCMYKColor;
import org.apache.pdfbox.contentstream.operator.color.SetStrokingDeviceGrayColor;
import org.apache.pdfbox.contentstream.operator.color.SetStrokingDeviceRGBColor;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.tools.imageio.ImageIOUtil;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IEditorInput;
import org.nightlabs.eclipse.ui.pdfviewer.OneDimensionalPdfDocument;
import org.nightlabs.eclipse.ui.pdfviewer.PdfDocument;

/**
 * Concrete scan editor over BaseScanEditor; as an IPatientRelated it reports the patient currently
 * chosen in the form through getPatient.
 */
public class ScanEditor extends BaseScanEditor implements IPatientRelated {

	/**
	 * Text stripper with the PDFBox color operators registered, so color-setting operators in a
	 * page's content stream have handlers during extraction; parseNamFromPdf uses it as its second
	 * attempt when the first extractor yields no text.
	 */
	protected static class MyPDFTextStripper extends PDFTextStripper {
        public MyPDFTextStripper() throws IOException {
            // override some operators
            addOperator(new SetStrokingColorSpace());
            addOperator(new SetNonStrokingColorSpace());
            addOperator(new SetStrokingDeviceCMYKColor());
            addOperator(new SetNonStrokingDeviceCMYKColor());        
            addOperator(new SetNonStrokingDeviceRGBColor());
            addOperator(new SetStrokingDeviceRGBColor());
            addOperator(new SetNonStrokingDeviceGrayColor());
            addOperator(new SetStrokingDeviceGrayColor());
            addOperator(new SetStrokingColor());
            addOperator(new SetStrokingColorN());
            addOperator(new SetNonStrokingColor());
            addOperator(new SetNonStrokingColorN());	        
	    }
    }		
	

	private static final Logger logger = Logger
			.getLogger(ScanEditor.class.getName());

	// //////////////////////////////////////////////////////////////////////////
	// GUI STATICS
	// //////////////////////////////////////////////////////////////////////////

	private static final String RECONAISSANCE = Messages
			.getString("ScanEditor.RECONAISSANCE");

	/**
	 * Localized strings resolved once at class load from the Messages bundle, used for progress
	 * text, dialog titles and error pages.
	 */
	private static final String PHASE_1_TRI_FICHIER_ = Messages
			.getString("ScanEditor.PHASE_1_TRI_FICHIER_");
	private static final String PHASE_2_TRI_FICHIER_ = Messages
			.getString("ScanEditor.PHASE_2_TRI_FICHIER_");
	private static final String TRI_FICHIER_ = Messages.getString("ScanEditor.TRI_FICHIER_");
	private static final String _DE_ = Messages.getString("ScanEditor._DE_");
	private static final String PROGRESSION_ = Messages
			.getString("ScanEditor.PROGRESSION_");
	private static final String PAGE_ = Messages.getString("ScanEditor.PAGE_");
	private static final String DOCUMENTS = Messages.getString("ScanEditor.DOCUMENTS");

	private static final String ERREUR = Messages.getString("ScanEditor.ERREUR");
	private static final String AVERTISSEMENT = Messages.getString("ScanEditor.AVERTISSEMENT");

	private static final String LE_FICHIER_CHOISI_NEST_PAS_UNE_IMAGE_OU_CE_DERNIER_EST_CORROMPU = Messages
			.getString("ScanEditor.LE_FICHIER_CHOISI_NEST_PAS_UNE_IMAGE_OU_CE_DERNIER_EST_CORROMPU");
	private static final String _DOCUMENTS_RESTANTS = Messages
			.getString("ScanEditor._DOCUMENTS_RESTANTS");
	private static final String ERREUR_LORS_DE_LA_SAUVEGARDE_DE_LIMAGE_CETTE_IMAGE_NA_PAS_ETE_SAUVEGARDEE = Messages
			.getString("ScanEditor.ERREUR_LORS_DE_LA_SAUVEGARDE_DE_LIMAGE_CETTE_IMAGE_NA_PAS_ETE_SAUVEGARDEE");
	private static final String VEUILLEZ_LA_NUMERISER_A_NOUVEAU_AVEC_DE_BONS_PARAMETRES = Messages
			.getString("ScanEditor.VEUILLEZ_LA_NUMERISER_A_NOUVEAU_AVEC_DE_BONS_PARAMETRES");

	private static final String RESULTAT_DEXAMEN = Messages.getString("ScanEditor.RESULTAT_DEXAMEN");
	private static final String ERROR_IMG_TRANSFO = Messages.getString("ScanEditor.ERROR_IMG_TRANSFO");
	private static final String ERROR_DS_MODIF = Messages.getString("ScanEditor.ERROR_DS_MODIF");
	private static final String TRAITANT = Messages.getString("ScanEditor.TRAITANT");
	private static final String AUTRES = Messages.getString("ScanEditor.AUTRES");

	private static final String NUMERISER_DES_DOCUMENTS = Messages
			.getString("ListScan.NUMERISER_DES_DOCUMENTS");
	private static final String LIMAGE_SUIVANTE_NA_PU_ETRE_RECUPERER_ET_SERA_IGNOREE = Messages
			.getString("ListScan.LIMAGE_SUIVANTE_NA_PU_ETRE_RECUPERER_ET_SERA_IGNOREE");
	private static final String ENCOUNTER = Messages.getString("ENCOUNTER");
	private static final String SOMMAIRE = Messages.getString("SOMMAIRE");
	private static final String ARCHIVE = Messages.getString("ARCHIVE");

	private static final String SELECT_DOC = Messages.getString("SELECT_DOC");	

	private String outputFile;
	private String classMedicareNumber;
	private String nomDefaut;
	private Image imageTemp;

	/**
	 * Deletes the selected files from disk, then removes their rows. A file is deleted only if its
	 * URI starts with the scanned folder's URI, compared case-insensitively, so rows pointing
	 * elsewhere are left alone. Both maps drop the key of each deleted file.
	 */
	@Override
	protected void deleteImage() {
		TableItem[] tableItemToDelete = tblListeItem.getSelection();
		List<String> lstToRemove = new ArrayList<String>();
		for (TableItem element : tableItemToDelete) {
			File curFile = ((Scan) element.getData()).file;
			String key = (String) element.getData("key");
			// Case-insensitive prefix test on URIs: a file under the scanned folder passes
			// whatever the case of its path.
			if (curFile.toURI().toString().toLowerCase()
					.startsWith(getScannedFolder().toURI().toString().toLowerCase())) {
				if (curFile.exists()) {
					logger.fine(new StringBuilder("deleting file ").append(curFile).toString());
					curFile.delete();
					lstToRemove.add(key);
					hshtblImage.remove(key);
					hshtblFile.remove(key);
				}
			}
		}
		// Second pass maps each removed key to its current row index. Collecting all indexes first
		// and removing them in one call keeps the indexes found valid, since no row moves during
		// the search.
		int[] idxToRemove = new int[lstToRemove.size()];
		for (int i = 0; i < lstToRemove.size(); i++) {
			for (int j = 0; j < tblListeItem.getItemCount(); j++) {
				if (tblListeItem.getItem(j).getData("key").equals(lstToRemove.get(i))) {
					idxToRemove[i] = j;
				}
			}
		}
		// With the selection gone, the preview falls back to a prompt and the adjustment controls
		// are disabled.
		showFilebrowser.setHtml(new StringBuilder("<meta charset=\"UTF-8\"><h1>").append(SELECT_DOC).append("</h1>").toString());
		if (idxToRemove.length > 0)
			tblListeItem.remove(idxToRemove);
		setInterfaceState(false);
	}
	
	/**
	 * Shows the file for key. A PDF is read as raw bytes and shown as-is, with the adjustment
	 * controls disabled; its XPatientImage picture stays unset, so buildImage reads the file at
	 * save time. Any other image is loaded, transformed with the current depth, ppp, luminosity
	 * and the scan's rotation, re-encoded as JPEG, shown, and stored on the XPatientImage, so a
	 * later save sends the adjusted bytes.
	 */
	@Override
	protected void refreshImage(String key) {		
		System.out.println(new StringBuilder().append("ScanEditor.refreshImage() ").append(key).toString());
		// A null key, for instance when no row is selected, leaves the view unchanged.
		if (key == null)
			return;
		XPatientImage ximage = hshtblImage.get(key);
		
		Scan scan = hshtblFile.get(key);
		try {
			MiscUtil.showTime("1");
			scan.file.getPath();
			setInterfaceState(true);
			if (scan.isPdf()) {
				MiscUtil.showTime("is pdf");
				// Size in KB rounded to the nearest unit: 1536 bytes gives 1.5, shown as 2 kb.
				long size = Math.round(scan.file.length() / 1024d);
				lblTaille.setText(new StringBuilder(TAILLE).append(size).append(" kb").toString());
				// Throws BusinessException for files over the 5 MB limit; the BusinessException
				// branch below shows that message as an error page.
				byte[] picture = getPictureForPatientImageRethrow(scan.file);
				showImageOrPdf(key, picture);
				refreshPPPAndLuminosityAndDepth(false);
				MiscUtil.showTime("show pdf");
			} else {
				startJob();
				Image image = readImage(scan.file);
				Image transformed = null;
				try {
					transformed = computeImageTranformation(image, depth, ppp, luminosity, scan.rotation);
					byte[] picture = getImageAsByteArray(transformed);
					// Here the size uses integer division by 1000: 2500 bytes shows as 2kb, unlike
					// the rounded 1024-based figure of the PDF branch.
					lblTaille.setText(new StringBuilder(TAILLE).append(picture.length / 1000).append("kb").toString());
					showImageOrPdf(key, picture);
					ximage.setPicture(picture);
				} catch (Exception e) {
					MessageDialog.openError(Display.getDefault().getActiveShell(), "Erreur image transformatoin", e.getMessage());
				} finally {
					// The transformation may hand back the same Image it was given; disposing only
					// a distinct result avoids disposing one SWT handle twice.
					if (transformed != null && transformed != image)
						transformed.dispose();
					image.dispose();
				}
				endJob();				
				refreshPPPAndLuminosityAndDepth(true);
			}
		} catch (BusinessException e) {
			// BusinessException carries a user-facing message, such as the size limit, and is
			// shown directly; any other failure gets the generic not-an-image text with the
			// exception message appended.
			showFilebrowser.setHtml(HtmlBrowserTools.newErrorTemplateResource(e, null));
		} catch (Exception e) {
			HtmlResource htmlResource = HtmlBrowserTools.newErrorTemplateResource(
					new StringBuilder().append(LE_FICHIER_CHOISI_NEST_PAS_UNE_IMAGE_OU_CE_DERNIER_EST_CORROMPU)
							.append("<br><br>").append(e.getMessage()).toString(), null);
			showFilebrowser.setHtml(htmlResource);
		}
	}

	/**
	 * Exactly four characters taken from capital letters plus characters that text extraction may
	 * produce in their place: brackets, a parenthesis, some lowercase letters, a bar, the digits
	 * 1, 4 and 8, and a capital A with a grave accent.
	 */
	private static String patLettre = "[\\]\\[\\(covwu|l148ÀA-Z]{4}";
	/**
	 * One digit or a character that may stand in for a digit, such as a bar, l, s, z, B or O.
	 */
	private static String patNumber = "[|IlrstzZSBoO0-9\\]\\[]";
	private static String patNumberX2 = new StringBuilder().append(patNumber).append("{2}").toString();
	private static String patNumber0156 = "[|IlrstSoO0156\\]\\[]";
	private static String patNumber0123 = "[|IlrtoO0-3\\]\\[]";
	/**
	 * Compact ten-character form: four letter-like characters, then six digit-like ones whose
	 * third and fifth positions use the narrower classes. It is used on text with all spaces
	 * removed.
	 */
	private static Pattern patNamNoSpace = Pattern.compile(new StringBuilder().append("(").append(patLettre).append(patNumberX2).append(patNumber0156).append(patNumber).append(patNumber0123).append(patNumber).append(")").toString());
	/**
	 * A run of nine digit-like characters with a space on each side.
	 */
	private static Pattern patNamNb = Pattern.compile(new StringBuilder("([ ]").append(patNumber).append("{9}[ ])").toString());
	/**
	 * Four alternatives, each needing a leading space: the six-digit form, a five-digit form
	 * without the last digit, and both of those with a space after the letters and another before
	 * the fifth digit. For example, " ABCD 1254 12" matches the third alternative.
	 */
	private static Pattern patNAM = Pattern.compile(
				new StringBuilder("([ ]").append(patLettre).append(patNumberX2).append(patNumber0156).append(patNumber).append(patNumber0123).append(patNumber).append(")").toString()+
				"|"+
				new StringBuilder("([ ]").append(patLettre).append(patNumberX2).append(patNumber0156).append(patNumber).append(patNumber0123).append(")").toString()+
				"|"+
				new StringBuilder("([ ]").append(patLettre).append("[ ]").append(patNumberX2).append(patNumber0156).append(patNumber).append("[ ]").append(patNumber0123).append(patNumber).append(")").toString()+
				"|"+
				new StringBuilder("([ ]").append(patLettre).append("[ ]").append(patNumberX2).append(patNumber0156).append(patNumber).append("[ ]").append(patNumber0123).append(")").toString()
	);
	
	/**
	 * A character followed by two copies of itself via backreference, so a letter group such as
	 * "IIIB" is rejected.
	 */
	private static String same3letters = "(.)\\1\\1";
	private static Pattern patSame3Letters = Pattern.compile(same3letters);
	// a partir de 100kb on demande confirmation à l'utilisateur
	private static final int fileTooHeavyLength = 1024*1024*5;
	/**
	 * 102,400 bytes; validQuestion asks only about images larger than this that have no id yet.
	 */
	private static final int fileHeavy = 1024*100;
	
	/**
	 * Copies up to four leading bytes into a zero-filled array and checks for "%PDF" with the
	 * platform charset. An empty or shorter array is padded with zeros and so returns false.
	 */
	public static boolean isPdf(byte[] picture) {
		byte[] p = new byte[4];
		for (int i=0; i<4 && i < picture.length; i++) {
			p[i] = picture[i];
		}
		String pdf = new String(p);
		return pdf.startsWith("%PDF");
	}
	
	/**
	 * Builds the viewer page for picture and refreshes the patient field. PDFs also go through
	 * parseNamFromPdf; a match fills the patient text, colors it green and runs the search, while
	 * no match colors it red. Whatever happens, the finally block puts the resulting page, or the
	 * error page built in the catch, into the browser.
	 */
	private void showImageOrPdf(String key, byte[] picture) {
		// The key becomes a resource id of letters and digits only: whitespace and accents go,
		// then every other character is dropped, so "Scan 01.pdf" becomes "Scan01pdf".
		key = ca.ralvivio.util1.StringUtils.removeAccent(StringUtils.deleteWhitespace(key)).replaceAll("[^a-zA-Z0-9]", "");
		HtmlResource htmlResource = null;
		try {
			String nam = null;
			if (isPdf(picture)) {
				nam = parseNamFromPdf(picture, nam);
				// User preference for the newer PDF viewer; on Windows the older viewer is always
				// used.
				boolean recentViewer = (Boolean)Application.get().getPreferencesPluginController().getUserProp("user_settings_UseNewPDFViewer");
				if (LibPlugin.ON_WIN)
					recentViewer = false;
				htmlResource = HtmlBrowserTools.newHtmlPdfViewerResource(key, null, picture, true, recentViewer);
			}
			else {
				try {
					if (ImageUtil.isGif(picture) || ImageUtil.isPng(picture) || !ImageUtil.isTiff(picture)) {
					} 
				} catch (Exception e) {
					logger.log(Level.SEVERE, new StringBuilder().append("Unable to check for the image ").append(key).toString(), e);
				}
				htmlResource = HtmlBrowserTools.newHtmlImageViewerResource(key, null, picture);
			}
			
			//
			//  clear first
			//
			txtPatient.getBtnRemove().notifyListeners(SWT.Selection, new Event());
			if (nam != null) {
				txtPatient.getMyText().setText(nam);
				txtPatient.getMyText().setToolTipText(Messages.getString("PT_FOUND_TTT"));
				txtPatient.getMyText().setBackground(txtPatientGreenBackgroundColor);
				txtPatient.doSearch();
			} else {
				txtPatient.getMyText().setToolTipText(Messages.getString("PT_NOT_FOUND_TTT"));
				txtPatient.getMyText().setBackground(txtPatientRedBackgroundColor);				
			}
		} catch (Exception e) {
			// The error page includes the exception class name as well as its message.
			htmlResource = HtmlBrowserTools.newErrorTemplateResource(
					new StringBuilder().append(LE_FICHIER_CHOISI_NEST_PAS_UNE_IMAGE_OU_CE_DERNIER_EST_CORROMPU).append("<br><br>")
							.append(e.getClass().getName()).append("<br>").append(e.getMessage()).toString(), null);
		} finally {
			showFilebrowser.setHtml(htmlResource);			
		}
	}

	/**
	 * Returns the first candidate code found on page one, or the incoming nam if none qualifies
	 * (callers pass null). Text comes from the iText extractor first; only when that yields
	 * nothing does PDFBox with MyPDFTextStripper read page one. Matches of patNAM are tried in
	 * order; if there are none, the spaceless text is searched with patNamNoSpace. Each match is
	 * normalized and filtered, and the loop stops at the first one that passes. All failures are
	 * swallowed, so the result is only ever a value or null.
	 */
	private String parseNamFromPdf(byte[] picture, String nam) {
		String text = null;
		try {
			Pattern pattern = patNAM;
			PdfReader pdfReader = null;
			try {
				pdfReader = new PdfReader(picture);
				PdfTextExtractor extractor = new PdfTextExtractor(pdfReader);
				text = extractor.getTextFromPage(1);
			} catch (Exception e2) {
			} finally {
				try {
					if (pdfReader != null)
						pdfReader.close();
				} catch (Exception e2) {
				}
			}
			if (StringUtils.isEmpty(text)) {
				try {
					try (PDDocument document = PDDocument.load(new ByteArrayInputStream(picture))) {
						PDFTextStripper pdfTextStripper;
						pdfTextStripper = new MyPDFTextStripper();
                        pdfTextStripper.setStartPage(1);
                        pdfTextStripper.setEndPage(1);
                        StringWriter writer = new StringWriter();
                        pdfTextStripper.writeText(document, writer);
                        text = writer.toString();							
					}
				} catch (Exception e2) {
					text = null;
				}
			}
			if (StringUtils.isNotEmpty(text)) {
				// Normalization: colons become spaces, commas, slashes, dots and apostrophes are
				// dropped, newlines become spaces, and runs of spaces collapse. For example, "Nom:
				// X\nABCD 1254 12." becomes "Nom X ABCD 1254 12".
				text = text.replaceAll("[:]", " ").replaceAll("[,/.':]", "").replaceAll("[\n]", " ").replaceAll("[ ]{2,}", " ");
				Matcher m = pattern.matcher(text);
				boolean findIt = m.find();
				if (!findIt) {
					// Only the compact ten-character form can match here, because every space has
					// been removed from the searched text.
					m = patNamNoSpace.matcher(text.replaceAll("[ ]", ""));
					findIt = m.find();
				}
				String newNam = null;
				while(findIt && nam == null) {
					// group(0) holds the whole match, including its leading space; removing spaces
					// leaves letters followed by digits.
					newNam = m.group(0);
					if (newNam != null) {
						newNam = newNam.replaceAll(" ", "");
						String letters = newNam.substring(0, 4);
						letters = letters.replaceAll("[|1l\\[\\]]", "I").replace('(', 'U').replace('c', 'C').replace('o', 'O').replace('v', 'V').replace('w', 'W').replace('u', 'U').replace('4','A').replace('8','B').replace('À','A');
						Matcher match = patSame3Letters.matcher(letters);
						if (!match.find()) {
							
							String numbers = newNam.substring(4, newNam.length());
							numbers = numbers.replace('o','0').replace('O','0').replace('r', '1').replaceAll("[sS]", "5").replace('B', '8').replaceAll("[zZ]", "7").replaceAll("[tI||l\\[\\]]", "1");
							// Rejects a candidate whose third and fourth digits are "00", or, when
							// six digits are present, whose fifth and sixth are "00". "120012" and
							// "125400" are both rejected; a five-digit candidate is checked only
							// at the first pair.
							if (! (numbers.substring(2, 4).equals("00") || (numbers.length() > 5 && numbers.substring(4, 6).equals("00")))) { 
								nam = new StringBuilder(letters).append(numbers).toString();
							}
						}
					}
					// Advancing to the next match lets a rejected candidate be followed by a later
					// one on the same page.
					findIt = m.find();
				}
			}
		} catch (Exception e) {
			logger.log(Level.WARNING, new StringBuilder("Failed to parse nam from pdf file. raw_text\n\n").append(text).toString(), e);				
		}
		return nam;
	}

	/**
	 * Encodes the image's current ImageData as JPEG bytes through SWT's ImageLoader; a null image
	 * gives null.
	 */
	private byte[] getImageAsByteArray(Image image) {
		if (image == null)
			return null;
		ImageLoader imageLoader = new ImageLoader();
		imageLoader.data = new ImageData[] { image.getImageData() };
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		imageLoader.save(outputStream, SWT.IMAGE_JPEG);
		byte[] bytes = outputStream.toByteArray();
		return bytes;
	}

	/**
	 * The luminosity slider is enabled only when the image is enabled and depth is nonzero.
	 */
	private void refreshPPPAndLuminosityAndDepth(boolean enabled) {
		grpBits.setEnabled(enabled);
		luminositySlider.setEnabled(enabled && depth != 0);
		cboPpp.setEnabled(enabled);
	}

	
	/**
	 * Saves all images in one container call and reports success. An empty list returns true
	 * before anything is checked. Each image is validated in turn, and the first invalid one stops
	 * the save for the whole batch. If the server's reply carries a PATIENT_IMAGE_25K status, the
	 * user is asked; on a positive answer the container is saved again with the last argument
	 * false instead of true. A connection failure or any exception leaves the result false.
	 */
	private boolean assignBuildedImages(final IProgressMonitorWithLog monitor, List<XPatientImage> images) {
		// Logs a save failure to the monitor once per status: a status already marked HANDLED is
		// skipped, and one that is not ok-to-proceed is logged at SEVERE.
		DefaultStatusHandler statusHandler = new DefaultStatusHandler() {

			@Override
			protected void handleBaseStatuses(IStatus status, EnumSet<IStatusHandler.State> currentState) {
				if (!currentState.contains(IStatusHandler.State.HANDLED)) {
					currentState.add(IStatusHandler.State.HANDLED);
					if (!status.isOkToProceed())
						monitor.log(Level.SEVERE, new StringBuilder().append("Échec de Sauvegarde... ").append(status.getMessage()).toString());				
				}
			}
				
		};
		monitor.log(Level.INFO, "Sauvegarde...");		
		boolean saved = false;
		if (images.isEmpty())
			return true;
		final XPatientImageContainer container = new XPatientImageContainer(images);
		try {
			boolean valid = true;
			// valid is passed into each check so it stays false once set; breaking at the first
			// invalid image means no image of the batch reaches the server.
			for (XPatientImage image : images) {
				valid = validPatientImageBeforeSave(monitor, valid, image);
				if (!valid)
					break;
			}
			if (valid) {
				XSession session = Application.get().getGlobalInstances().getSession();
				PatientImageAccessorClient accessor = PatientImageAccessorClient.getInstance();
				ReturnObject response = accessor.saveSync(hashCode(), session, container, true);
				// A null response counts as failure and is reported with the generic
				// unexpected-error text.
				if (response == null) {
					saved=false;
					monitor.log(Level.SEVERE, MessageUtil.UNEXPECTED_ERROR_MESSAGE);				
				} else {
					IStatus status = response.getStatus().getStatus("PATIENT_IMAGE_25K");
					if (status != null) {
						if (MessageUtil.show(status) == IStatusHandler.State.HANDLED_POSITIVE) {
							response = accessor.saveSync(hashCode(), session, container, false);
							saved = response.getStatus().isOkToProceed();
							statusHandler.handle(response.getStatus());							
						} else {
							monitor.log(Level.SEVERE, "Échec de Sauvegarde... L'utilisateur a annulé");
							saved = false;
						}
					} else {
						saved = response.getStatus().isOkToProceed();
						statusHandler.handle(response.getStatus());						
					}
				}
			}
		} catch (CannotConnectToServerException e) {
			MessageUtil.cannotConnectToServerExceptionMsg();
			monitor.log(Level.SEVERE, "Échec de Sauvegarde...", e);						
		} catch (Exception e) {
			saved = false;
			logger.log(Level.SEVERE, new StringBuilder().append("Error saving XPatientImage ").append(ca.ralvivio.util1.StringUtils.safeToString(logger, images)).toString(), e);
			monitor.log(Level.SEVERE, "Échec de Sauvegarde...", e);			
		}
		if (saved)
			monitor.log(Level.INFO, "Sauvegarde réussie !");
		return saved;
	}

	/**
	 * Returns valid unchanged when every check passes, so callers can chain the result across a
	 * list. The checks run in order: the bytes must be a recognizable PDF or image, be at most 5
	 * MB, and, for heavy new images, be confirmed by the user. monitor may be null, in which case
	 * nothing is logged.
	 */
	public static boolean validPatientImageBeforeSave(IProgressMonitorWithLog monitor, boolean valid, XPatientImage image) {
		if (!isPdfOrImage(image.getPicture())) {
			valid = false;
			if (monitor != null) {
				monitor.log(Level.SEVERE, "Le fichier est vide ou le format n'est pas supporté");
				monitor.log(Level.SEVERE, "Échec de Sauvegarde...");
			}
		} else if (isFileTooHeavy(image.getPicture())) {
			valid = false;
			if (monitor != null) {
				monitor.log(Level.SEVERE, "Le fichier est trop lourd ( > 5mb) ");
				monitor.log(Level.SEVERE, "Échec de Sauvegarde...");
			}
		} else if (!validQuestion(image).isOK()) {
			valid = false;
			if (monitor != null) {
				monitor.log(Level.WARNING, new StringBuilder("Le fichier <<").append(image.getName()).append(">> est lourd ( > 100kb) ").toString());
				monitor.log(Level.WARNING, "Annulation de la sauvegarde...");
			}
		}
		return valid;
	}

	/**
	 * Only an image with no id whose picture exceeds 102,400 bytes triggers a confirmation; the
	 * size in the message uses integer division, so 150,000 bytes shows as 146. A positive answer
	 * returns OK_STATUS, any other answer returns UNSUPPORTED_OPERATION_STATUS, and every other
	 * image gets OK_STATUS without a prompt.
	 */
	public static IStatus validQuestion(XPatientImage image) {
		if (image.getId() == null && image.getPicture() != null && image.getPicture().length > fileHeavy) {
			String message = MessageFormat.format(Messages.getString("ATTENTION_LIMAGE_{0}_PESE_PLUS_DE_{1}_K"), image.getName(), (image.getPicture().length/1024));
			Status status = new Status("PATIENT_IMAGE_25K", IStatus.Severity.NEED_MORE_INFO, message, null, null);
			if (MessageUtil.show(status) == IStatusHandler.State.HANDLED_POSITIVE)
				return Status.OK_STATUS;
			else
				return Status.UNSUPPORTED_OPERATION_STATUS;
		}
		
		return Status.OK_STATUS;
	}

	private static boolean isFileTooHeavy(byte[] picture) {
		// The comparison is strict: a picture of exactly 5,242,880 bytes is accepted.
		if (picture.length > fileTooHeavyLength)
			return true;
		return false;
	}

	/**
	 * The same limit as isFileTooHeavy, applied to the file length before reading. For a
	 * 6,000,000-byte file the message gives 5859 kb against a 5120 kb (5 mb) maximum.
	 */
	private static void checkFileTooHeavy(File file) throws BusinessException {
		if (file.length() > fileTooHeavyLength) {
			long size = Math.round(file.length() / 1024d);
			throw new BusinessException(new StringBuilder()
							.append("Le fichier est trop volumineux. La taille du fichier est de ").append(size)
							.append(" kb. La taille maximale acceptée est de ").append(Math.round(fileTooHeavyLength/1024))
							.append(" kb (soit ").append(Math.round(fileTooHeavyLength / (1024 * 1024d)))
							.append(" mb). ")
							.toString());
		}
	}

	/**
	 * Snapshot of the form's selections, taken on the UI thread by newBuildData so buildImage can
	 * run in a worker without reading those widgets.
	 */
	protected static class BuildData {
		IPatient selectedPatient;
		List<ProfItem> selectedProfs;
		List<XLabelDef> selectedLabels;
		String selectedImageName;
		XBaseProfessionnal onCallProfessionnal;
		LocalDate selectedDocumentDate;
		XPatientImageResultType selectedResultType;
		boolean isSeenByMd;
		boolean isAutoCreateTask;
	}

	/**
	 * Builds each image against its own file; the first exception propagates and leaves the
	 * remaining images unbuilt.
	 */
	public void buildImages(BuildData buildData, List<XPatientImage> ximages) throws Exception {
		for (XPatientImage ximage : ximages) {
			File file = getFileForImage(ximage);
			buildImage(buildData, ximage, file);
		}		
	}
	
	/**
	 * Fills ximage from buildData and editor state. Outside bar-code reading, professionals are
	 * merged: the form's professionals come first in form order, then the image's own
	 * professionals whose id is not already present, one entry per id kept in insertion order by
	 * the LinkedHashMap. An image left with no professionals raises StatusException, which callers
	 * log before skipping that file. Labels are unioned, and the encounter professional, name,
	 * seen status, date, result, order fields and picture are then set in that order.
	 */
	public void buildImage(BuildData buildData, XPatientImage ximage, File file) throws Exception {
		if (ximage.getPatient() == null)
			ximage.setPatient(buildData.selectedPatient);
		if (!isAssigningImageByReadinCodeBar) {
			Map<Integer, XPatientImageProfessionnal> profMapPip = new LinkedHashMap<Integer, XPatientImageProfessionnal>();
			List<ProfItem> profItems = buildData.selectedProfs;
			for (ProfItem profItem : profItems) {
				profMapPip.put(profItem.imageProfessionnal.professionnal, profItem.imageProfessionnal);
			}		
			if (ximage.getProfessionnals() != null)
				for (XPatientImageProfessionnal pip : ximage.getProfessionnals()) {
					if (!profMapPip.containsKey(pip.professionnal))
						profMapPip.put(pip.professionnal, pip);
				}
			IEditableDataObjectList<XPatientImageProfessionnal> professionnals = new EditableDataObjectList<XPatientImageProfessionnal>();
			professionnals.addAll(profMapPip.values());			
			ximage.setProfessionnals(professionnals);
		}	
		if (ximage.getProfessionnals().isEmpty())
			throw new StatusException(new Status(IStatus.Severity.ERROR, new StringBuilder("Le fichier «").append(file.getName()).append("» doit être destiné à au moins 1 professionnel.").toString()));
		
		// Labels are merged through a set, so duplicates drop out and the saved order follows
		// HashSet iteration.
		Set<XLabelDef> labels = new HashSet<XLabelDef>();
		labels.addAll(buildData.selectedLabels);
		if (ximage.getLabels() != null)
			labels.addAll(ximage.getLabels());
		ximage.setLabels(new ArrayList<XLabelDef>(labels));
		// if its encounter label and no prof defined, fetch patients treating prof
		XLabelDef encounterLabelDef = PreferencesPlugin.getDefault().getLabel(new Integer(XLabelDef.ENCOUNTER));
		XLabelDef summaryLabelDef = PreferencesPlugin.getDefault().getLabel(new Integer(XLabelDef.SOMMAIRE));
		boolean isEncounter = labels.contains(encounterLabelDef);
		boolean isSummary = labels.contains(summaryLabelDef);
		if (!isAssigningImageByReadinCodeBar) {
			// Encounter professional choice: an explicit form choice wins. Otherwise, if none is
			// set yet and a patient is known, the patient's treating professional is used, then
			// the on-call professional, then the first assigned professional.
			if (isEncounter) {
				XBaseProfessionnal selectedEncounterProf = itemOfIsEncounterProf;
				if (selectedEncounterProf != null)
					ximage.setEncounterProfessionnal(selectedEncounterProf);
				else if (ximage.getEncounterProfessionnal() == null && ximage.getPatient() != null) {
					XBaseProfessionnal treatingProf = PersonUiPlugin.getDefault().getBaseProfessionnal(ximage.getPatient().getTreatingProfessionnal());
					if (treatingProf != null)
						ximage.setEncounterProfessionnal(treatingProf);
					else if (buildData.onCallProfessionnal != null)
						ximage.setEncounterProfessionnal(buildData.onCallProfessionnal);
					else {
						if (ximage.getProfessionnals().size() > 0) {
							XBaseProfessionnal prof = PersonUiPlugin.getDefault().getBaseProfessionnal(ximage.getProfessionnals().get(0).getProfessionnal());
							ximage.setEncounterProfessionnal(prof);
						}
					}
				}
			}
		}
				
		// Name precedence: the trimmed form name, then an existing non-blank name, then a
		// label-based name (encounter, summary, then archive), then "-". The document date is
		// defaulted only further down, so an image with no date yet gets the encounter text
		// without a date suffix.
		String selectedImageName = buildData.selectedImageName;
		if (StringUtils.isNotBlank(selectedImageName))
			ximage.setName(selectedImageName.trim());
		else if (!StringUtils.isNotBlank(ximage.getName())) {
			if (isEncounter)
				ximage.setName(new StringBuilder(ENCOUNTER).append(ximage.getDocumentDate() == null ? "" : new StringBuilder().append(" (").append(ximage.getDocumentDate().formatHyphen()).append(")").toString()).toString());
			else if (isSummary)
				ximage.setName(SOMMAIRE);
			else {
				boolean isArchive = labels.contains(PreferencesPlugin.getDefault().getLabel(new Integer(XLabelDef.ARCHIVE)));
				if (isArchive && StringUtils.isBlank(ximage.getName()))
					ximage.setName(ARCHIVE);				
			}
		}
		if (StringUtils.isBlank(ximage.getName()))
			ximage.setName("-");
		
		// With seen-by-MD checked, every assigned professional becomes SEEN. Otherwise only the
		// entry whose id equals the encounter professional's id becomes SEEN and every other entry
		// UNSEEN. The opposite status is removed before the new one is added.
		boolean isSeenByMd = buildData.isSeenByMd;
		if (isSeenByMd)
			for (XPatientImageProfessionnal xpip : ximage.getProfessionnals()) {
				xpip.removeXPatientImageProfessionnalStatus(XPatientImageProfessionnalStatus.UNSEEN);
				xpip.addXPatientImageProfessionnalStatus(XPatientImageProfessionnalStatus.SEEN);
			}
		else
			for (XPatientImageProfessionnal xpip : ximage.getProfessionnals()) {
				if (ximage.getEncounterProfessionnal() != null && xpip.getProfessionnal().equals(ximage.getEncounterProfessionnal().getId())) {
					xpip.removeXPatientImageProfessionnalStatus(XPatientImageProfessionnalStatus.UNSEEN);
					xpip.addXPatientImageProfessionnalStatus(XPatientImageProfessionnalStatus.SEEN);					
				} else {
					xpip.removeXPatientImageProfessionnalStatus(XPatientImageProfessionnalStatus.SEEN);
					xpip.addXPatientImageProfessionnalStatus(XPatientImageProfessionnalStatus.UNSEEN);
				}
			}			
		
		// An existing document date is kept; otherwise the form date is used, falling back to
		// today.
		if (ximage.getDocumentDate() == null) {
			if (buildData.selectedDocumentDate != null)
				ximage.setDocumentDate(buildData.selectedDocumentDate);
			else
				ximage.setDocumentDate(LocalDate.today());
		}
		// The result type and the auto-task flag overwrite whatever the image held, even with null
		// or false.
		ximage.setResult(buildData.selectedResultType);
		ximage.doCreateTaskOnSave = buildData.isAutoCreateTask;
		
		ximage.scannedAsReceivedOrder = scannedAS == SCANNED_AS.RECEIVED_ORDER;
		ximage.scannedAsSendOrder = scannedAS == SCANNED_AS.SENT_ORDER;
		ximage.scannedAsResultToOrderId = scannedAS == SCANNED_AS.ORDER_RESULT;
		// The order id and rejection flag come from the selected order response; with none
		// selected, both are set to null.
		ximage.orderId = itemOfIsOrderResponseObject == null ? null : itemOfIsOrderResponseObject.request.getId();
		ximage.orderWasRejected = itemOfIsOrderResponseObject == null ? null : itemOfIsOrderResponseObject.wasRejected;
		
		// set picture
		if (ximage.getPicture() == null) {
			// The picture is read from the file only when none is set yet, so the adjusted JPEG
			// stored by refreshImage is kept. An over-size BusinessException keeps its message and
			// a generic failure gets the skip notice; in both cases the file key is appended and
			// the error is rethrown as StatusException.
			try {
				byte[] picture = getPictureForPatientImageRethrow(file);
				ximage.setPicture(picture);
			} catch (BusinessException e) {
				String key = getKeyForFile(file);
				throw new StatusException(new Status(IStatus.Severity.ERROR, new StringBuilder(e.getMessage()).append(" ").append(key).toString()));
			} catch (Exception e) {
				String key = getKeyForFile(file);
				throw new StatusException(new Status(IStatus.Severity.ERROR, new StringBuilder(LIMAGE_SUIVANTE_NA_PU_ETRE_RECUPERER_ET_SERA_IGNOREE).append(" ").append(key).toString()));
			}
		}
	}

	/**
	 * Maps each selected image to its file and runs intern_assignSelectedImages in a cancelable
	 * progress dialog. The LinkedHashMap keeps selection order, and a file listed twice keeps its
	 * last image. isAssigningImage is raised first so the polling loop pauses. It is cleared in
	 * the runnable's finally block, or in the catch blocks if the dialog fails. The dialog closes
	 * on its own only when nothing at warning level or above was logged.
	 */
	@Override
	public void assignSelectedImages() {
		final MyProgressMonitorDialogWithLog dialog = new MyProgressMonitorDialogWithLog(getSite().getShell());
		dialog.setAutoCloseIfNoErrorOrWarning(true);
		try {
			final List<XPatientImage> selectedPatientImages = getSelectedPatientImages();
			final Map<File, XPatientImage> map = new LinkedHashMap<File, XPatientImage>();
			for (XPatientImage x : selectedPatientImages) {
				File file = getFileForImage(x);
				map.put(file, x);
			}
			// With nothing selected, no dialog opens and the flag is left as it was.
			if (map.size() > 0) {
				isAssigningImage=true;
				dialog.runWithLog(true, true, new IRunnableWithProgressWithLog() {
					@Override public void run(IProgressMonitorWithLog monitor) throws InvocationTargetException, InterruptedException {
						try {
							monitor.beginTask("Assignation des fichiers", IProgressMonitor.UNKNOWN);
							intern_assignSelectedImages(monitor, map);
						} catch (Exception e) {
							logger.log(Level.SEVERE, "Error", e);
							monitor.log(Level.SEVERE, "Erreur", e);
						} finally {
							if (monitor.isCanceled())
								monitor.log(Level.WARNING, "L'utilisateur a annulé");
							monitor.log(Level.INFO, "Terminé");
							monitor.done();
							isAssigningImage=false;
						}
					}
				});
			}
		} catch (InterruptedException e1) {
			isAssigningImage=false;
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Error", ex);
			isAssigningImage=false;
			MessageUtil.show(getSite().getShell(), ex);
		}
	}

	/**
	 * One UI snapshot serves every image. An image that fails to build is logged and left out, and
	 * the rest are still saved. Files are deleted, and the form cleared, only after a save that
	 * stored something. The list refresh is posted to the UI thread because this runs in the
	 * dialog's worker.
	 */
	protected void intern_assignSelectedImages(final IProgressMonitorWithLog monitor, final Map<File, XPatientImage> selectedImages) {
		BuildData buildData = newBuildData();
		List<XPatientImage> list = new ArrayList<XPatientImage>();
		List<File> savedFiles = new ArrayList<File>();
		for(Map.Entry<File, XPatientImage> entry : selectedImages.entrySet()) {
			XPatientImage ximage = entry.getValue();
			try {
				buildImage(buildData, ximage, entry.getKey());				
				list.add(ximage);
				savedFiles.add(entry.getKey());
			} catch (StatusException e) {
				monitor.log(Level.SEVERE, e.getStatus().getMessage());
			} catch (Exception e) {
				logger.log(Level.SEVERE, new StringBuilder().append("Error building ximage ").append(ca.ralvivio.util1.StringUtils.safeToString(logger, ximage)).toString(), e);
				monitor.log(Level.SEVERE, "Erreur", e);
			}
		}
		boolean saved = assignBuildedImages(monitor, list);				
		// An empty list counts as saved there; with nothing stored, the form and its error stay.
		if (saved && !list.isEmpty()) {
			monitor.log(Level.INFO, "Les fichiers sauvegardés sont supprimés");			
			// Delete failures are only logged as warnings; the list refresh below still runs for
			// every saved file.
			for (File file : savedFiles) {
				try {
					if (file.exists()) {
						boolean deleted = file.delete();
						if (!deleted)
							monitor.log(Level.WARNING, new StringBuilder().append("Le fichier ").append(file.getName()).append("n'a pu être supprimé").toString());

					}
				} catch (Exception e) {
					monitor.log(Level.WARNING, new StringBuilder().append("Erreur lors de la suppression du fichier ").append(file.getName()).toString());
				}
			}
			getSite().getShell().getDisplay().asyncExec(new Runnable() {
				@Override
				public void run() {
					txtName.setText(null);
					clearPartiallyImageList(savedFiles);
					selectFirstImage();
				}
			});				
		}		
	}

	/**
	 * Null is rejected; otherwise the bytes pass if they look like a PDF or decode as an image.
	 */
	private static boolean isPdfOrImage(byte[] b) {
		if (b == null) {
			return false;
		} else {
			if (isSupportedPdf(b) || isSupportedImage(b))
				return true;
		}
		return false;
	}

	/**
	 * Fast path: a "%PDF-1." header and "%%EOF" starting 7, 6 or 5 bytes before the end. For a
	 * 100-byte array the marker is tried at indexes 93, 94 and 95, so up to two trailing bytes
	 * after it are tolerated. Otherwise the whole document is parsed, and any exception means
	 * false. Arrays under 8 bytes are rejected before any index is read.
	 */
	private static boolean isSupportedPdf(byte[] data) {
		boolean isTrue = true;
		try {
			if (data == null || data.length < 8) {
				return false;
			}

            //
            // Check the %PDF at the beginning and %%EOF at the end
            //
            if (data[0] == '%' && data[1] == 'P' && data[2] == 'D' && data[3] == 'F' &&
                    data[4] == '-' && data[5] == '1' && data[6] == '.') {
                for (int index = 0; index < 3; index++) { // %%EOF may be shifted by up to 2 bytes
                    if (data[data.length - 7 + index] == '%' && data[data.length - 6 + index] == '%'
                            && data[data.length - 5 + index] == 'E' && data[data.length - 4 + index] == 'O'
                            && data[data.length - 3 + index] == 'F') {
                        return isTrue;
                    }
                }

            }

			// otherwise try to parse the whole document
			ByteBuffer byteBuffer = ByteBuffer.wrap(data);
			PDFFile pdfFile = new PDFFile(byteBuffer);
			new OneDimensionalPdfDocument(pdfFile, new NullProgressMonitor());
		} catch (Exception e) {
			return false;
		}
		return isTrue;
	}

	/**
	 * Decodes the bytes as an SWT Image and disposes it at once; any exception during decoding
	 * means false.
	 */
	private static boolean isSupportedImage(byte[] b) {
		try {
			Display display = Display.getDefault();
			Image img = new Image(display, new ByteArrayInputStream(b));
			img.dispose();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Checks the 5 MB limit before loading; the caller owns the returned Image and must dispose
	 * it.
	 */
	private static Image readImage(File file) throws IOException, BusinessException {
		checkFileTooHeavy(file);
		return new Image(Display.getDefault(), file.getPath());
	}

	/**
	 * Reads the file and parses it into a one-dimensional PdfDocument; an IOException is logged at
	 * INFO and rethrown.
	 */
	private static PdfDocument readPdf(File file) throws IOException {
		try {
			byte[] b = readFile(file);
			ByteBuffer byteBuffer = ByteBuffer.wrap(b);
			PDFFile pdfFile = new PDFFile(byteBuffer);
			return new OneDimensionalPdfDocument(pdfFile, new NullProgressMonitor());
		} catch (IOException e) {
			logger.log(Level.INFO, new StringBuilder().append("Failed to read pdf : ").append(file.getPath()).toString(), e);
			throw e;
		}
	}

	/**
	 * Allocates an array of the file's length at open time and reads until it is full or the
	 * stream ends. If the file has shrunk, say from 1000 to 800 bytes, reading stops at 800 and an
	 * IOException is thrown. The stream is closed in finally, and errors from close are ignored.
	 */
	private static byte[] readFile(File file) throws IOException {
		byte[] picture = null;
		InputStream is = null;
		try {
			long length = file.length();
			is = new FileInputStream(file);
			byte[] bytes = new byte[(int) length];
			int offset = 0;
			int numRead = 0;
			while (offset < bytes.length && (numRead = is.read(bytes, offset, bytes.length - offset)) > 0) {
				offset += numRead;
			}
			// Ensure all the bytes have been read in
			if (offset < bytes.length) {
				throw new IOException(new StringBuilder().append("Could not completely read file ").append(file.getName()).toString());
			}
			picture = bytes;
		} catch (IOException e) {
			logger.log(Level.INFO, new StringBuilder().append("Failed to read file : ").append(file.getPath()).toString(), e);
			throw e;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
		return picture;
	}

	/**
	 * Variant of getPictureForPatientImageRethrow that returns null on any failure instead of
	 * throwing.
	 */
	private byte[] getPictureForPatientImage(File imgFile) {
		try {
			return getPictureForPatientImageRethrow(imgFile);
		} catch (Exception e) {
			return null;
		}
	}
	/**
	 * Reads the whole file into memory after the 5 MB check, filling the array in a loop and
	 * throwing when fewer bytes arrive than the length promised. A BusinessException from the size
	 * check is rethrown without logging; any other failure is logged at WARNING and then rethrown.
	 */
	private byte[] getPictureForPatientImageRethrow(File imgFile) throws Exception {		
		// read the whole file
		byte[] picture = null;
		InputStream is = null;
		try {
			checkFileTooHeavy(imgFile);
			long length = imgFile.length();
			is = new FileInputStream(imgFile);
			byte[] bytes = new byte[(int) length];
			int offset = 0;
			int numRead = 0;
			while (offset < bytes.length
					&& (numRead = is.read(bytes, offset, bytes.length - offset)) > 0) {
				offset += numRead;
			}
			// Ensure all the bytes have been read in
			if (offset < bytes.length) {
				throw new IOException(Messages.getString("ScanEditor.IMPOSSIBLE_DE_LIRE_COMPLETEMENT_LE_FICHIER_{0}", new String[] {imgFile.getName()}));
			}
			picture = bytes;
		} catch (BusinessException e) {
			throw e;
		} catch (Exception e) {
			logger.log(Level.WARNING, new StringBuilder().append("setPictureFromPdfFile: ").append(imgFile.getPath()).toString(), e);
			throw e;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
		return picture;
	}

	/**
	 * After the base reset, adds the on-call professional back as an ON_CALL item, then each new
	 * treating professional under the role key it is grouped by.
	 */
	@Override
	protected void resetSectionInfo() {
		super.resetSectionInfo();
		
		XPatientImageProfessionnal e = getOnCallXPatientImageProfessionnal();
		if (e != null)
			profControl.add(new ProfItem(e, ProfItem.AS.ON_CALL));
		// new professionnals
		Map<ProfItem.AS, List<XPatientImageProfessionnal>> map = getNewTreatingXPatientImageProfessionnal();
		if (map.size() > 0) {			
			for (Map.Entry<ProfItem.AS, List<XPatientImageProfessionnal>> entry : map.entrySet()) {
				for (Iterator<XPatientImageProfessionnal> iterator = entry.getValue().iterator(); iterator.hasNext();) {
					XPatientImageProfessionnal xpp = iterator.next();
					profControl.add(new ProfItem(xpp, entry.getKey()));
				}
				
			}
		}
	}	

	/**
	 * For each file, removes the first row holding that file and deletes the file only when it
	 * lies under the scanned folder. Unlike deleteImage, the URI prefix test here is
	 * case-sensitive. Rows are fetched again for each file, so removing a row does not disturb the
	 * next search.
	 */
	protected void deleteImages(List<File> lstFiles) {
		for (File file : lstFiles) {
			TableItem[] items = tblListeItem.getItems();
			for (int i = 0; i < items.length; i++) {
				File curFile = ((Scan) items[i].getData()).file;
				if (curFile.equals(file)) {
					tblListeItem.remove(i);
					if (file.toURI().toString().startsWith(getScannedFolder().toURI().toString())) {
						boolean b = file.delete();
						if (!b)
							logger.log(Level.SEVERE, new StringBuilder().append("DeleteImage - n'a pas supprimé le fichier ").append(file.getPath()).toString(), new Exception());
					}
					break;
				}
			}
		}
		showFilebrowser.setHtml(new StringBuilder("<h1>").append(SELECT_DOC).append("</h1>").toString());
		setInterfaceState(false);
	}

	@Override
	protected void setInterfaceState(boolean isEnabled) {
		grpBits.setEnabled(isEnabled);
	}

	@Override
	protected void onImageRotated() {
	}	

	protected List<XBaseProfessionnal> lstAllProfessionnals;

	/**
	 * find() matches the extension anywhere in the lowercased name, not only at its end.
	 */
	public static Pattern patImage;
	static {
		patImage = Pattern.compile("([.]pdf)|([.]jpg)|([.]jpeg)|([.]png)|([.]gif)|([.]tif)|([.]tiff)|([.]bmp)");
	}

	/**
	 * Names with ".tmp." before an image extension, such as "scan.tmp.jpg", are excluded from the
	 * listing.
	 */
	public static Pattern patTmpImage;
	static {
		patTmpImage = Pattern.compile("([.]tmp[.]pdf)|([.]tmp[.]jpg)|([.]tmp[.]jpeg)|([.]tmp[.]png)|([.]tmp[.]gif)|([.]tmp[.]tif)|([.]tmp[.]tiff)|([.]tmp[.]bmp)");
	}

	/**
	 * Submits the polling loop to threadExecutor; it runs until boolStopThread is set. Each pass
	 * creates any missing folders, rasterizes PDFs waiting in pdf/, reconciles the table with the
	 * image files in the folder root, and, if auto-read is checked, runs readCodeBar on the UI
	 * thread. It then sleeps two seconds. While isAssigningImage is set, the pass is skipped with
	 * a five-second sleep. An interrupt ends the loop with a log entry.
	 */
	@Override
	protected void fillImageList() {
		Runnable run = new Runnable() {
			@Override
			public void run() {
				try {
					// To Scan
					File file = getScannedFolder();
					// To OCR
					File pdfFile = new File(getScannedFolder(), "pdf/");
					// Error
					File pdfErrFile = new File(getScannedFolder(), "pdf/err/");

					while (!boolStopThread) {
						if (isAssigningImage) {
							System.out.println("scanning paused --> reading codebar in progress");
							Thread.sleep(5000);
							continue;
						}
						if (!file.exists())
							file.mkdirs();
						if (!pdfFile.exists())
							pdfFile.mkdirs();
						if (!pdfErrFile.exists())
							pdfErrFile.mkdirs();
						////////////////////////////// PDF /////////////////
						File[] scannedPdfFileList = pdfFile.listFiles(new FilenameFilter() {
							@Override
							public boolean accept(File dir, String name) {
								return name.toLowerCase().endsWith(".pdf");
							}
						});
						List<File> lstPdfFiles = new ArrayList<File>();
						for (File ff : scannedPdfFileList) {
							lstPdfFiles.add(ff);
						}
						if (lstPdfFiles.size() > 0) {
							addPdfFilesToList(lstPdfFiles);
						}

						////////////////////////////// JPG, PNG, etc /////
						File[] scanFile = file.listFiles(new FilenameFilter() {
							@Override
							public boolean accept(File dir, String name) {
								String ext = name.toLowerCase();
								boolean ok = patImage.matcher(ext).find()
										&& !patTmpImage.matcher(ext).find();
								return ok;
							}
						});

						List<File> lstFiles = new ArrayList<File>();
						for (File ff : scanFile) {
							if (ff.isFile())
								lstFiles.add(ff);
						}
						if (lstFiles.size() > 0) {
							addFilesToList(lstFiles);
						}
						// syncExec makes the poll thread wait until readCodeBar returns.
						// readCodeBar raises isAssigningImage, which pauses the next passes while
						// its dialog runs.
						Display.getDefault().syncExec(new Runnable() {
							@Override
							public void run() {
								if (chkAutoReadCodeBar.getSelection())
									readCodeBar();
							}});
						Thread.sleep(2000);
					}
				} catch (InterruptedException e) {
					logger.log(Level.SEVERE, ERREUR, e);
				}
			}
		};
		threadExecutor.execute(run);
	}
	
	protected int idProcess = 0;
	/**
	 * Runs the command and waits for it to exit; the result is true only when the exit code is 0,
	 * and false when any exception occurs. A watchdog task reads idProcess when it starts, sleeps
	 * 12 seconds, and, if no later call has changed idProcess, kills every tesseract process by
	 * name: Process.exe -k on Windows, killall on Linux.
	 */
	protected boolean waitEndingProcess(String[] processToExecute) {
		boolean commandOk = true;
		idProcess++;
		try {				
			Process process = Runtime.getRuntime().exec(processToExecute);
			Runnable run = new Runnable() {
				@Override public void run() {
					try {
						int localIdProcess = idProcess;
						Thread.sleep(12000);
						if (localIdProcess == idProcess) {
							if (LibPlugin.ON_WIN) {
								Process killer = Runtime.getRuntime().exec(new String[] {LibPlugin.OFYS_HOME+"Process.exe", "-k", "tesseract.exe"});
								System.out.println(killer);
							} else if (LibPlugin.ON_LINUX) {
								Runtime.getRuntime().exec(new String[] {"killall", "tesseract"});
							}
						}
					} catch (Exception e) {
						logger.log(Level.SEVERE, "Erreur", e);
					}
				}
			};
			threadExecutor.execute(run);
			process.waitFor();
			// with return : 0 --> success
			if (commandOk)
				commandOk = process.exitValue() == 0;				
		} catch (Exception e) {
			e.printStackTrace();
			commandOk = false;
		}
		return commandOk;
	}

	@Override
	protected void addPdfFilesToList(List<File> lstPdfFiles) {
		for (File file : lstPdfFiles) {
			if (logger.isLoggable(Level.INFO)) {
				logger.info(new StringBuilder("to add pdf ").append(file).toString());
			}
		}
		Collections.sort(lstPdfFiles, new Comparator<File>() {
			@Override
			public int compare(File o1, File o2) {
				return o1.lastModified() < o2.lastModified() ? -1 : 1;
			}
		});
		if (lstPdfFiles.size() > 0) {
			for (File element : lstPdfFiles) {
				PDDocument document = null;
				try {
					document = PDDocument.load(element);
					PDFRenderer pdfRenderer = new PDFRenderer(document);
					int pageCounter = 0;
					for (PDPage page : document.getPages()) {
						// note that the page number parameter is zero based
						BufferedImage bim = pdfRenderer.renderImageWithDPI(pageCounter, ppp, ImageType.RGB);
						// suffix in filename will be used as the file format
						ImageIOUtil.writeImage(bim, new StringBuilder().append(LibPlugin.OFYS_HOME).append("scanned/").append(element.getName().toLowerCase().replace(".pdf", "")).append("-").append("P").append(pageCounter++).append(".png").toString(), 300);
					}
				} catch (Exception e) {
					logger.log(Level.SEVERE, ERREUR, e);
					FileUtil.renameFile(element, new File(new StringBuilder().append(LibPlugin.OFYS_HOME).append("scanned/pdf/err/").append(element.getName().toLowerCase()).toString()));
				} finally {
					if (document != null) {
						try {
							document.close();
						} catch (IOException e3) {
						}
					}
				}
				System.out.println(new StringBuilder().append("element:").append(element).toString());
				element.delete();					
			}					
		}			
	}


	@Override
	protected void addFilesToList(List<File> lstFiles) {
		Collections.sort(lstFiles, new Comparator<File>() {
			@Override
			public int compare(File o1, File o2) {
				if (o1.lastModified() < o2.lastModified())
					return -1;
				else if (o1.lastModified() > o2.lastModified())
					return 1;
				else 
					return 0;
			}
		});
		Display.getDefault().syncExec(new Runnable() {

			@Override
			public void run() {
				// addPdfFilesToList runs before this method in each poll pass, so PDF rendering
				// uses the ppp value read on the previous pass.
				if (!cboPpp.getControl().isDisposed())
					ppp = cboPpp.getSelection();
			}
		});
		final Set<String> setFileToRemove = new HashSet<String>();
		Set<Map.Entry<String, Scan>> files = hshtblFile.entrySet();
		for (Map.Entry<String, Scan> e : files) {
			boolean foundIt = false;
			for (File fileForRun : lstFiles) {
				if (e.getKey().equals(getKeyForFile(fileForRun))) {
					foundIt = true;
					break;
				}
			}
			if (!foundIt)
				setFileToRemove.add(e.getKey());
		}
		if (setFileToRemove.size() > 0) {
			Display.getDefault().syncExec(new Runnable() {
				@Override
				public void run() {
					List<Integer> lstItemsToRemove = new ArrayList<Integer>();
					for (String fileToRemove : setFileToRemove) {
						hshtblImage.remove(fileToRemove);
						hshtblFile.remove(fileToRemove);
						
						for (int i = 0; i < tblListeItem.getItemCount(); i++) {
							TableItem item = tblListeItem.getItem(i);
							if (fileToRemove.equals(item.getData("key"))) {
								lstItemsToRemove.add(new Integer(i));
							}
						}												
					}
					if (lstItemsToRemove.size() > 0) {
						int[] itemToRemove = new int[lstItemsToRemove.size()];
						for (int i = 0; i < lstItemsToRemove.size(); i++) {
							itemToRemove[i] = lstItemsToRemove.get(i);
						}
						tblListeItem.remove(itemToRemove);											
					}						
				}
			});
		}
		for (File fileForRun : lstFiles) {
			String fileName = fileForRun.getName().toLowerCase();					
			// Extension test by substring, so ".tif" also covers ".tiff"; unsupported names are
			// logged and skipped.
			if (fileName.indexOf(".png") > -1 || fileName.indexOf(".tif") > -1 || fileName.indexOf(".tiff") > -1
					|| fileName.indexOf(".jpg") > -1 || fileName.indexOf(".jpeg") > -1 || fileName.indexOf(".gif") > -1
					|| fileName.indexOf(".bmp") > -1 || fileName.toLowerCase().endsWith(".pdf")) {
				logger.fine(new StringBuilder("file ").append(fileName)
						.append(" is supported. Supported file types are (.png, .jpg, .jpeg, .gif, .bmp, .pdf)")
						.toString());
			} else {
				logger.info(new StringBuilder("file ").append(fileName).append(
						"not supported. Supported file types are (.png, .jpg, .jpeg, .gif, .bmp, .pdf)")
						.toString());
				continue;
			}
			final String key = getKeyForFile(fileForRun);
			final String txt = getTextForFile(fileForRun);

			// The key check makes repeated polling idempotent: a file already listed is never
			// added twice.
			if (hshtblImage.containsKey(key)) {
				logger.fine(new StringBuilder("file with key ").append(key).append(" already in list")
						.toString());
				continue;
			}
			// add file to list
			XPatientImage patientImage = new XPatientImage();
			hshtblImage.put(key, patientImage);
			final Scan scan = new Scan(fileForRun);
			hshtblFile.put(key, scan);
			Display.getDefault().syncExec(new Runnable() {
				@Override
				public void run() {
					if (!tblListeItem.isDisposed()) {
						TableItem item =  new TableItem(tblListeItem, SWT.NONE);
						item.setText(txt);
						item.setData(scan); // keep track of scan object
						item.setData("key", key);
					}					
				}
			});
		}
	}

	@Override
	protected XPatientImage getPatientImage(TableItem item) {
		if (item == null)
			return null;
		Object key = item.getData("key");
		return hshtblImage.get(key);
	}
	
	private String getKeyForFile(File file) {
		// The key is the bare file name; rows, maps and error messages all refer to files by it.
		String key = file.getName();
		if (logger.isLoggable(Level.FINE)) {
			logger.fine(new StringBuilder("file key is ").append(key).toString());
		}			
		return key;
	}

	private String getTextForFile(File file) {
		// Row text is the name plus the size in KB with one decimal: 1536 bytes gives round(15)/10
		// = 1.5, shown as "scan.png (1.5Kb)".
		String key = new StringBuilder(file.getName()).append(" (").append(Math.round((file.length()/1024d) * 10)/10d).append("Kb)").toString();
		if (logger.isLoggable(Level.FINE)) {
			logger.fine(new StringBuilder("file key is ").append(key).toString());
		}			
		return key;		
	}

	@Override
	protected void readCodeBar() {
		final MyProgressMonitorDialogWithLog dialog = new MyProgressMonitorDialogWithLog(getSite().getShell());
		dialog.setAutoCloseIfNoErrorOrWarning(false);
		try {
			isAssigningImage=true;
			isAssigningImageByReadinCodeBar=true;
			CodeReader scanController = new CodeReader(getScannedFolder());
			if (scanController.peekNbProcessableFileCount() > 0) {
				dialog.runWithLog(true, true, new IRunnableWithProgressWithLog() {
					@Override public void run(IProgressMonitorWithLog monitor) throws InvocationTargetException, InterruptedException {
						try {
							monitor.beginTask("Assignation automatique des documents par reconnaissance du code à barres", IProgressMonitor.UNKNOWN);
							intern_readBarCodes(monitor);
						} catch (Exception e) {
							logger.log(Level.SEVERE, "Error", e);
							monitor.log(Level.SEVERE, "Erreur", e);
						} finally {
							if (monitor.isCanceled())
								monitor.log(Level.WARNING, "L'utilisateur a annulé");
							monitor.log(Level.INFO, "Terminé");
							monitor.done();
							isAssigningImage=false;
							isAssigningImageByReadinCodeBar=false;
						}
					}
				});				
			} else {
				isAssigningImage=false;
				isAssigningImageByReadinCodeBar=false;
			}
		} catch (InterruptedException e1) {
			isAssigningImage=false;
			isAssigningImageByReadinCodeBar=false;
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Error", ex);
			isAssigningImage=false;
			isAssigningImageByReadinCodeBar=false;
		}
	}

	
	/**
	 * Reads codes with a fresh CodeReader, logs the counts of unclassified and classified files,
	 * builds each classified image with its own form snapshot, and saves them together. On a
	 * successful save, unclassified files are renamed with the "NC_" prefix, saved files are
	 * deleted, and the list is cleared on the UI thread. An empty build list still counts as
	 * saved, so the renaming also happens when nothing was stored. A cancel either after reading
	 * or after building returns before any save.
	 */
	protected void intern_readBarCodes(final IProgressMonitorWithLog monitor) {
		monitor.log(Level.INFO, "Lecture...");
		CodeReader scanController = new CodeReader(getScannedFolder());
		scanController.readCode(monitor);
		if (monitor.isCanceled())
			return;
		
		List<File> failedFiles = scanController.getFailedFiles();
		// French plural suffix: one file logs "1 fichier non-classé", three log "3 fichiers
		// non-classés".
		String s = failedFiles.size() > 1 ? "s" : "";
		monitor.log(Level.WARNING, new StringBuilder().append(failedFiles.size()).append(String.format(" fichier%s non-classé%s", s, s)).toString());		
		
		Map<File, XPatientImage> toSaveFiles = scanController.getXPatientImages();
		s = toSaveFiles.size() > 1 ? "s" : "";
		monitor.log(Level.INFO, new StringBuilder().append(toSaveFiles.size()).append(String.format(" fichier%s classé%s", s, s)).toString());
		
		List<XPatientImage> savedPatientImages = new ArrayList<XPatientImage>();
		List<File> savedFiles = new ArrayList<File>();
		
		if (toSaveFiles.size() > 0) {
			monitor.log(Level.INFO, "Prétraitement...");	
			for(Map.Entry<File, XPatientImage> e : toSaveFiles.entrySet()) {
				XPatientImage ximage = e.getValue();
				try {
					BuildData buildData = newBuildData();
					buildImage(buildData, ximage, e.getKey());
					savedFiles.add(e.getKey());
					savedPatientImages.add(ximage);
				} catch (StatusException e2) {
					monitor.log(Level.WARNING, e2.getStatus().getMessage());
				} catch (Exception e2) {
					String message = new StringBuilder().append("Error building ximage ").append(ca.ralvivio.util1.StringUtils.safeToString(logger, ximage)).toString();
					logger.log(Level.SEVERE, message, e2);		
					String key = getKeyForFile(e.getKey());
					monitor.log(Level.SEVERE, new StringBuilder().append("Erreur ").append(key).toString(), e2);
				}
			}
			if (monitor.isCanceled())
				return;
			boolean saved = assignBuildedImages(monitor, savedPatientImages);
			if (saved) {
				monitor.log(Level.INFO, "Les fichiers non-classés sont renommés avec le préfix NC_");				
				for (File file : failedFiles) {
					File newFile = new File(file.getParent(), new StringBuilder().append("NC_").append(file.getName()).toString());
					FileUtil.renameFile(file, newFile);
				}
				monitor.log(Level.INFO, "Les fichiers sauvegardés sont supprimés");			
				for (File file : savedFiles) {
					FileUtil.deleteFile(file);
				}
				getSite().getShell().getDisplay().asyncExec(new Runnable() {
					@Override
					public void run() {
						clearImageList();
						txtName.setText(null);
					}
				});
			}
		}		
	}

	
	/**
	 * Captures the form values on the UI thread through syncExec, which blocks the caller until
	 * they are set; the one-element array lets the inner Runnable hand the result back. When
	 * called on the UI thread, syncExec runs the Runnable directly.
	 */
	private BuildData newBuildData() {
		final BuildData[] data = {null};
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				data[0] = new BuildData();
				data[0].isAutoCreateTask = chkAutoCreateTask.getSelection();
				data[0].isSeenByMd = btnSeenStatus.getSelection();
				data[0].onCallProfessionnal = getOnCallProfessionnal();
				data[0].selectedDocumentDate = getSelectedDocumentDate();
				data[0].selectedImageName = getSelectedImageName();
				data[0].selectedLabels = getSelectedLabels();
				data[0].selectedPatient = (getSelectedPatient());
				data[0].selectedProfs = profControl.getItems();				
				data[0].selectedResultType = getSelectedResultType();
			}});
		return data[0];
	}

	@Override
	protected void runOCR(boolean humanOCR) {
	}

	@Override
	public void showDataObject() {
	}
	
	public XPatientImageContainer getPatientImageContainer() {
		// Returns the editor input's data object as a container, or null when the editor has no
		// input.
		IEditorInput input = getEditorInput();
		return (XPatientImageContainer) (input == null ? null : ((EditorInput)input).getDataObject());
	}

	@Override
	public void initDataOverride() {
		// The editor starts from an empty container; images are saved through the assign paths,
		// not through this data object.
		initializeCompleteDataObject(new XPatientImageContainer());
	}

	@Override public BaseAccessorClient getAccessor() throws CannotConnectToServerException {
		return PatientImageAccessorClient.getInstance();
	}

	@Override
	public boolean isDataDirty() {
		return false;
	}

	@Override
	public void setToolBarStatus() {
	}

	@Override
	public Image getEditorTitleImage() {
		return ResourceGetter.getImage("images/print-icon32.png");
	}

	@Override
	public String getEditorTitle() {
		return NUMERISER_DES_DOCUMENTS;
	}

	@Override public IPatient getPatient() {
		// The related patient is whatever the form's patient field currently holds.
		return getSelectedPatient();
	}

	@Override
	public MessageLink getMessageLink() {
		return null;
	}

}
