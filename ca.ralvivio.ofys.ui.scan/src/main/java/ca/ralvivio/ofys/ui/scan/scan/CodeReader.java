/*
 * Finds barcodes in scanned images and PDFs in one folder and turns each decoded code into a
 * patient document that is already assigned. readCode lists the accepted files oldest first and
 * calls readCodes to decode each one. It then calls buildXImagesFromBarCode to parse each code,
 * look up the patient through resolvePatient and pick the professionals who get a copy. Results
 * build up in the images map and the failedFiles list, which callers read through the getters and
 * reset with clear between runs. A PDF page is rendered at several resolutions and retried with
 * preprocessed and binarized copies before the file counts as unread.
 */
package ca.ralvivio.ofys.ui.scan.scan;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.client.modules.scan.ZxingCodeReader;
import ca.ralvivio.ofys.data.dataaccess.CannotConnectToServerException;
import ca.ralvivio.ofys.data.dataaccess.PatientAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.callback.Callback;
import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IEditableDataObjectList;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.label.XLabelDef;
import ca.ralvivio.ofys.data.middle.dataobjects.label.XLabelDef.XLabelDefStaticType;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XPatientImage;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XPatientImageProfessionnal;
import ca.ralvivio.ofys.ui.controls.IProgressMonitorWithLog;
import ca.ralvivio.ofys.ui.intro.DefaultStatusHandler;
import ca.ralvivio.ofys.ui.person.PersonUiPlugin;
import ca.ralvivio.ofys.ui.preferences.PreferencesPlugin;
import ca.ralvivio.ofys.util.MiscUtil;
import ca.ralvivio.util1.date.LocalDate;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

import org.apache.commons.lang3.math.NumberUtils;
import org.apache.commons.lang3.time.FastDateFormat;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;

public class CodeReader {

	private static final Logger logger = Logger.getLogger(CodeReader.class.getName());

	private  final File scannedFolder;
	/**
	 * Maps each decoded file to its built patient document. Entries are keyed by File, so reading
	 * the same file again replaces its entry.
	 */
	private  final Map<File, XPatientImage> images;
	/**
	 * Files for which no document could be built, in processing order. This covers files whose
	 * codes were read but did not resolve, as well as files where nothing was read.
	 */
	private  final List<File> failedFiles;
	private  ZxingCodeReader reader;

	public CodeReader(File scannedFolder) {
		this.scannedFolder = scannedFolder;
		this.images = new HashMap<File, XPatientImage>();
		this.failedFiles = new ArrayList<File>();
		this.reader= new ZxingCodeReader();
	}

	/**
	 * readCode only adds to both collections, so call this before a new pass to drop the previous
	 * results.
	 */
	public void clear(){
		images.clear();
		failedFiles.clear();
	}

	/**
	 * Rescans the folder on every call, so the count reflects files added or removed since the
	 * last scan.
	 */
	public int peekNbProcessableFileCount() {
		return getProcessableFiles().length;
	}

	public File[] getProcessableFiles() {
		final File folder = getScannedFolder();
		final File[] fileArray = folder.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(final File dir, final String name) {
				final String n = name.toLowerCase();
				// Accepts image and PDF extensions in any case but rejects names starting with nc_
				// in any case; e.g. Scan1.PDF passes and NC_scan1.pdf does not.
				if ((!n.startsWith("nc_")) &&
						(n.endsWith(".bmp") || n.endsWith(".jpg") || n.endsWith(".png")
						|| n.endsWith(".gif") || n.endsWith(".tif") ||
						n.endsWith(".tiff") || n.endsWith(".pdf"))) {
					return true;
				}
				return false;
			}
		});
		return fileArray;
	}

	public void readCode(final IProgressMonitorWithLog monitor) {
		monitor.log(Level.INFO, "Lecture du dossier " + getScannedFolder().getPath());
		final List<File> files = MiscUtil.asList(this.getProcessableFiles());
		String s = files.size() > 1 ? "s" : "";
		monitor.log(Level.INFO, files.size() + String.format(" fichier%s à lire", s));

		if (files.size() > 0) {
			// Sorts by modification time, oldest first, so files are handled in the order they
			// were last written.
			Collections.sort(files, new Comparator<File>() {
				@Override
				public int compare(final File o1, final File o2) {
					final long modified1 = o1.lastModified();
					final long modified2 = o2.lastModified();
					return modified1 > modified2 ? 1 : modified1 < modified2 ? -1 : 0;
				}
			});
			for (final File file : files) {
				// After cancellation the loop keeps running but skips each remaining file without
				// reading or logging it.
				if (monitor.isCanceled()) continue;

				try {
					String dossierArchive = null;
					monitor.log(Level.INFO, "Lecture de " + file.getName());
					List<String> barCodes = new ArrayList<String>();
					// A decoding failure is only logged; barCodes then stays empty, so the file
					// ends up in the failed list.
					try {
						barCodes = this.readCodes(file);
					} catch (final Exception e) {
						monitor.log(Level.WARNING, "\tErreur de lecture du code", e);
					}
					// Counts one unit of progress per file, whether or not a code was found.
					monitor.worked(1);


					XPatientImage ximage = null;
					// Each code on the file is built in turn, and ximage keeps the last one. A
					// null entry, which readCodes adds for an undecoded image, is skipped.
					for (final String barCode : barCodes) {
						if (barCode != null) {
							ximage = buildXImagesFromBarCode(monitor, barCode);
							if(ximage!=null && ximage.getPatient()!=null && ximage.getLabels()!=null&&ximage.getLabels().size()>0){
								for(final XLabelDef def :ximage.getLabels()){
									// The break leaves only the label loop, so later codes are
									// still built and a later archive code overrides an earlier
									// one.
									if(XLabelDef.ARCHIVE.equals(def.getId())){
										dossierArchive = ximage.getPatient().getPatientRecordNumber();
										monitor.log(Level.INFO, "\tDossier archive " + dossierArchive + " détecté");
										break;
									}
								}
							}
						}
					}
					// An archive record wins over the other codes. The document is rebuilt from
					// the bare record number, which takes the plain-code path in
					// buildXImagesFromBarCode and so carries no archive, summary or encounter
					// label.
					if(dossierArchive!=null){
						monitor.log(Level.INFO, "\tAssociation au dossier archive "+dossierArchive);
						ximage = buildXImagesFromBarCode(monitor, dossierArchive);
					}


					if (ximage == null) {
						failedFiles.add(file);
						// When codes were read but none resolved, the build step has already
						// logged why, so only the empty case gets the general warning here.
						if (barCodes != null && !barCodes.isEmpty()){
							continue;
						}
						// Provide user with little information about failed code recognition
						monitor.log(Level.WARNING, "\tAucun code reconnu, fichier non-classé");
					} else {
						this.images.put(file, ximage);
					}
				} catch (final Exception e) {
					logger.log(Level.SEVERE, "Error building pre-assign data from code from file " + file.getName(), e);
					monitor.log(Level.SEVERE, "\tErreur", e);
				}
			}
		}
	}

	/**
	 * Returns the decoded codes of one file. For a PDF only the first page is rendered, at 150,
	 * 100, 96 and then 200 DPI, stopping at the first resolution that yields a code. At each
	 * resolution the page is tried raw, preprocessed and then binarized, first with betterDecode
	 * and then with decode. Other formats are decoded once, and the result is added even when it
	 * is null.
	 */
	public List<String> readCodes(final File file) throws IOException {
		List<String> barCodes = new ArrayList<String>();
		final boolean isPdf = file.getName().toLowerCase().endsWith(".pdf");
		if (isPdf) {

			final PDDocument document = PDDocument.load(file);
			final int[] resolutions ={150,100, 96,200};

			for (int i = 0 ;i < resolutions.length && (barCodes == null || barCodes.isEmpty()); i++){
				final List<BufferedImage> images = new ArrayList<BufferedImage>();
				final PDFRenderer pdfRenderer = new PDFRenderer(document);
				final int page =0;
				if (page < document.getNumberOfPages()) {
					images.add(pdfRenderer.renderImageWithDPI(page, resolutions[i], ImageType.RGB));
				}

				// A PDF with no pages fails here, and readCode logs the failure as a read error.
				if (images.isEmpty()) { throw new IOException("Could not load image(s) from pdf file " + file); }

				for (final BufferedImage image : images) {
					String code = reader.betterDecode(image);
					if (code != null) {
						barCodes.add(code);
						// Each image stops at its first successful variant, so at most one code is
						// added per rendered page.
						continue;
					}

					final BufferedImage processedImage = ZxingCodeReader.processBufferedImage(image);
					code = reader.betterDecode(processedImage);
					if (code != null) {
						barCodes.add(code);
						continue;
					}


					final BufferedImage monochromeImage = convertToMonochrome(processedImage);
					code = reader.betterDecode(monochromeImage);
					if (code != null) {
						barCodes.add(code);
						continue;
					}

				}

				// The decode fallback, which is also given the file path, runs only when no
				// betterDecode variant found anything at this resolution.
				if(barCodes.isEmpty()||barCodes==null){
					for (final BufferedImage image : images) {
						String code = reader.decode(image, file.getPath());
						if (code != null) {
							barCodes.add(code);
							continue;
						}

						final BufferedImage processedImage = ZxingCodeReader.processBufferedImage(image);
						code = reader.decode(processedImage, file.getPath());
						if (code != null) {
							barCodes.add(code);
							continue;
						}

						final BufferedImage monochromeImage = convertToMonochrome(processedImage);
						code = reader.decode(monochromeImage, file.getPath());
						if (code != null) {
							barCodes.add(code);
							continue;
						}
					}
				}
			}
			document.close();
		} else {
			final BufferedImage image = ImageIO.read(file.toURI().toURL());
			barCodes.add(reader.betterDecode(image));
		}
		return barCodes==null?new ArrayList<String>(0):barCodes;
	}


	/**
	 * Thresholds on the red channel alone. Red above 235 becomes white, red below 225 becomes
	 * black, and values from 225 to 235 stay as that grey; e.g. 240 gives 255, 200 gives 0 and 230
	 * gives 230. Alpha is kept, and the result is written into a one-bit image whose colour model
	 * stores each pixel as black or white.
	 */
	private BufferedImage convertToMonochrome(final BufferedImage image) throws IOException {
		final BufferedImage binarized = new BufferedImage(image.getWidth(),
				image.getHeight(),
				BufferedImage.TYPE_BYTE_BINARY);
		final int whiteThreshold = 235;
		final int blackThreshold = 225;
		for (int i = 0; i < image.getWidth(); i++) {
			for (int j = 0; j < image.getHeight(); j++) {
				final int red = new Color(image.getRGB(i, j)).getRed();
				final int alpha = new Color(image.getRGB(i, j)).getAlpha();
				final int newPixel;
				if (red > whiteThreshold) {
					newPixel = 255;
				} else if (red < blackThreshold) {
					newPixel = 0;
				} else {
					newPixel = red;
				}

				final int newColor = this.colorToRGB(alpha, newPixel, newPixel, newPixel);
				binarized.setRGB(i, j, newColor);
			}
		}

		return binarized;
	}



	/**
	 * Packs four channels of 0 to 255 into one ARGB int, with alpha in the top byte. For example,
	 * alpha 255 with grey 0 gives 0xFF000000, which is negative as an int but is the packed form
	 * BufferedImage.setRGB takes.
	 */
	private int colorToRGB(final int alpha, final int red, final int green, final int blue) {
		int newPixel = 0;
		newPixel += alpha;
		newPixel = newPixel << 8;
		newPixel += red;
		newPixel = newPixel << 8;
		newPixel += green;
		newPixel = newPixel << 8;
		newPixel += blue;
		return newPixel;
	}





	/**
	 * Parses one code into a patient document, or logs why and returns null.
	 * VIS:record:profId:date is an encounter, SOM:record a summary, ARC:record an archive, and any
	 * other code is a bare record number. An encounter needs its patient, professional and date
	 * all resolved. The copy list holds the encounter professional and then the patient's treating
	 * professional, and falls back to the on-call professional only when both are absent.
	 */
	private XPatientImage buildXImagesFromBarCode(final IProgressMonitorWithLog monitor, final String barCode) {

		final List<XLabelDefStaticType> imageLabels = new ArrayList<XLabelDefStaticType>();
		final List<XBaseProfessionnal> imageProfs = new ArrayList<XBaseProfessionnal>();


		String patientRecordNumber = null;
		String encounterProfId = null;
		XBaseProfessionnal encounterProf = null;
		String encounterDateString = null;
		LocalDate encounterDate = null;

		if (barCode.startsWith("VIS:")) { //encounter
			// StringUtils.split drops empty tokens, so VIS:123:45:2021-03-04 gives four parts. A
			// missing field gives fewer parts and leaves the record number null, which fails the
			// check below.
			final String[] split = org.apache.commons.lang3.StringUtils.split(barCode, ':');

			if (split.length == 4) {
				patientRecordNumber = split[1];
				encounterProfId = split[2];
				encounterDateString = split[3];
			}

			imageLabels.add(XLabelDefStaticType.IS_ENCOUNTER);
		} else if (barCode.startsWith("SOM:")) { //Sommaire
			// A code with nothing after the prefix has no second part, so this index throws, and
			// readCode's catch handles the whole file.
			patientRecordNumber = org.apache.commons.lang3.StringUtils.split(barCode, ':')[1].trim();
			imageLabels.add(XLabelDefStaticType.IS_SOMMAIRE);
		} else if (barCode.startsWith("ARC:")) { //Archive
			patientRecordNumber = org.apache.commons.lang3.StringUtils.split(barCode, ':')[1].trim();
			imageLabels.add(XLabelDefStaticType.IS_ARCHIVE);
		} else {
			patientRecordNumber = org.apache.commons.lang3.StringUtils.trim(barCode);
		}


		if (org.apache.commons.lang3.StringUtils.isBlank(patientRecordNumber)) {
			monitor.log(Level.WARNING, "\tAucun no de dossier patient trouvé");
			return null;
		}


		// Only an exact ten-character date in year, month, day order, with dashes or slashes, is
		// accepted; anything else leaves the date null.
		if (org.apache.commons.lang3.StringUtils.isNotBlank(encounterDateString)) {
			Date date = parseDateOrReturnNull(encounterDateString, "yyyy-MM-dd");
			if (date == null) {
				date = parseDateOrReturnNull(encounterDateString, "yyyy/MM/dd");
			}

			encounterDate = date == null ? null : LocalDate.fromTimeInMillisLOCAL(date.getTime());
		}

		// A missing or non-numeric id leaves the encounter professional unset, but a numeric id
		// that matches no professional ends the build.
		if (encounterProfId != null && NumberUtils.isNumber(encounterProfId)) {
			encounterProf = PersonUiPlugin.getDefault().getBaseProfessionnal(Integer.parseInt(encounterProfId));
			if (encounterProf == null) {
				monitor.log(Level.SEVERE, "\tErreur lors du chargement du professionnel de la rencontre");
				return null;
			}
			imageProfs.add(encounterProf);
		}

		//Resolve patient
		final XPatient patient = resolvePatient(patientRecordNumber);
		if (patient == null) {
			monitor.log(Level.WARNING, "\tAucun patient trouvé avec le no dossier " + patientRecordNumber);
			return null;
		}


		monitor.log(Level.INFO,  "\tPatient : " + patient.getNameBirthdateSex());


		if(imageLabels.contains(XLabelDefStaticType.IS_ARCHIVE)){
			monitor.log(Level.INFO,  "\tLe document est une archive");
		}else if(imageLabels.contains(XLabelDefStaticType.IS_SOMMAIRE)){
			monitor.log(Level.INFO,  "\tLe document est un sommaire");
		}else if(imageLabels.contains(XLabelDefStaticType.IS_ENCOUNTER)){
			monitor.log(Level.INFO,  "\tLe document est une rencontre");

			if (encounterDate == null) {
				monitor.log(Level.WARNING,  "\tDate : inconnue");
			} else {
				monitor.log(Level.INFO, "\tDate : " + encounterDate.formatHyphen());
			}

			if (encounterProf == null) {
				monitor.log(Level.WARNING,  "\tDispensateur : inconnu");
			} else {
				monitor.log(Level.INFO,  "\tDispensateur : " + encounterProf.getText());
			}


			// Summary and archive codes skip this check and need neither a date nor a
			// professional.
			if (encounterDate == null || encounterProf == null  || patient == null) {
				return null;
			}


		}




		if (patient.getTreatingProfessionnal() != null) {
			final XBaseProfessionnal prof = PersonUiPlugin.getDefault().getBaseProfessionnal(patient.getTreatingProfessionnal());
			if (prof == null) {
				monitor.log(Level.SEVERE, "\tErreur lors du chargement du professionnel traitant du patient");
				return null;
			}
			// Avoids a second copy when the treating professional is also the encounter
			// professional; this relies on XBaseProfessionnal equality.
			if (!imageProfs.contains(prof)) {
				imageProfs.add(prof);
				monitor.log(Level.INFO,  "\tCopie au professionnel traitant : " + prof.getText());
			}
		}

		if (imageProfs.isEmpty()) {//add on call professional
			final XBaseProfessionnal onCallProfessionnal = getOnCallProfessionnal();
			if(onCallProfessionnal!=null && !imageProfs.contains(onCallProfessionnal)){
				imageProfs.add(onCallProfessionnal);
				monitor.log(Level.INFO,  "\tCopie au professionnel de garde : " + onCallProfessionnal.getText());
			}
		}

		if(imageProfs.isEmpty()){
			monitor.log(Level.SEVERE, "\tNe peut être assigné automatiquement à un professionnel");
			return null;
		}


		final XPatientImage ximage = new XPatientImage();
		ximage.setEncounterProfessionnal(encounterProf);
		ximage.setDocumentDate(encounterDate);
		ximage.setLabels(new ArrayList<XLabelDef>());


		// Label types with no matching definition in preferences are dropped without a log, so the
		// document can carry fewer labels than the code implied.
		for(final XLabelDefStaticType lab : imageLabels){
			final XLabelDef label = PreferencesPlugin.getDefault().getLabel(lab.id);
			if(label!=null)
				ximage.getLabels().add(label);
		}

		ximage.setPatient(patient);
		final IEditableDataObjectList<XPatientImageProfessionnal> ximageProfs = ximage.getProfessionnals();

		// Each copy is stored by professional id only.
		for (final XBaseProfessionnal prof : imageProfs) {
			XPatientImageProfessionnal imageProf = new XPatientImageProfessionnal();
			imageProf.setProfessionnal(prof.getId());
			ximageProfs.add(imageProf);
		}


		return ximage;
	}




	/**
	 * Returns null when no session is open; if no other professional was found, the copy list then
	 * stays empty and the build fails.
	 */
	private static XBaseProfessionnal getOnCallProfessionnal() {
		final XSession session =Application.get().getGlobalInstances().getSession();
		if (session != null) {
			return session.getClientPreferences().getOnCallProfessionnal();
		}

		return null;
	}



	/**
	 * Returns null instead of throwing for null text, for a length that differs from the pattern,
	 * or for a failed parse. The length check rejects e.g. 2021-3-4 against yyyy-MM-dd before any
	 * parsing.
	 */
	private static Date parseDateOrReturnNull(final String dateString, final String pattern) {
		try {
			if (dateString == null) { return null; }
			if (dateString.trim().length() != pattern.length()) {
				return null;
			}

			final FastDateFormat sdf = FastDateFormat.getInstance(pattern);

			return sdf.parse(dateString);

		} catch (final Exception e) {
			return null;
		}

	}

	/**
	 * Asks the patient service for an exact record-number match and hands the answer back through
	 * a one-element array, since the anonymous callback can only write to a final local. The slot
	 * is read as soon as the request call returns, so the result is non-null only if the callback
	 * has already run by then. On a connection failure the user sees a message, and on any failure
	 * the callback is killed and null is returned.
	 */
	private XPatient resolvePatient(final String patientRecordNumber) {
		final XPatient[] patient = new XPatient[]{null};

		final Callback callback = new Callback(DefaultStatusHandler.getInstance()) {
			public void responseReceived(final ReturnObject response) {
				final XPatient pts = (XPatient) response.getObj();
				if (pts != null) {
					patient[0] = pts;
				}
			}

			@Override
			public void exception(final Exception e) {
				super.exception(e);
			}
		};

		try {
			final String noDossier = patientRecordNumber; //comes from barcode
			PatientAccessorClient.getInstance().findPatientExactNoDossier(callback, noDossier);

		} catch (final CannotConnectToServerException e1) {
			MessageUtil.cannotConnectToServerExceptionMsg();
			if (callback != null && !callback.killed()) {
				callback.kill();
			}
		} catch (final Exception e1) {
			logger.log(Level.SEVERE, "", e1);
			if (callback != null && !callback.killed()) {
				callback.kill();
			}
		}
		return patient[0];
	}

	public File getScannedFolder() {
		return scannedFolder;
	}
	/**
	 * Returns the live map, not a copy, so callers see later readCode results and the effect of
	 * clear().
	 */
	public Map<File, XPatientImage> getXPatientImages() {
		return images;
	}
	public List<File> getFailedFiles() {
		return failedFiles;
	}

}
