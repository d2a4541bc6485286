/*
 * Builds and outputs documents, either from a compiled JasperReports template fed with in-memory
 * rows or from an HTML string, and returns a tagged result string that startGeneration parses to
 * find the output file. Callers first pick a constructor, add rows with addLine and sub-reports
 * with addSubReport, set format, printer and viewer options, then call startGeneration.
 * startGeneration resolves a printer from a per-report properties file when printing, calls
 * generate, saves the printer that worked, and may open the produced PDF. generate loads the
 * sibling .jrxml when present, adds a "printed by" text field to a footer or detail band, compiles
 * it to a temporary .jasper, fills it with a swap-file virtualizer and exports to print, PDF or
 * HTML. The static startDir, printerUsed and preference store are shared by all instances.
 */
package ca.ralvivio.dossier.report;

import ca.ralvivio.controls.ControlsPlugin;
import ca.ralvivio.dossier.lib.LibPlugin;
import ca.ralvivio.oscmd.AppleScript;

import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.TextField;

import java.awt.print.PrinterJob;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.print.PrintService;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

import net.sf.jasperreports.engine.JRBand;
import net.sf.jasperreports.engine.JRChild;
import net.sf.jasperreports.engine.JRElement;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRSection;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.base.JRBaseTextField;
import net.sf.jasperreports.engine.design.JRDesignBand;
import net.sf.jasperreports.engine.design.JRDesignExpression;
import net.sf.jasperreports.engine.design.JRDesignField;
import net.sf.jasperreports.engine.design.JRDesignImage;
import net.sf.jasperreports.engine.design.JRDesignTextField;
import net.sf.jasperreports.engine.design.JasperDesign;
import net.sf.jasperreports.engine.fill.JRSwapFileVirtualizer;
import net.sf.jasperreports.engine.type.HorizontalAlignEnum;
import net.sf.jasperreports.engine.type.ModeEnum;
import net.sf.jasperreports.engine.type.OrientationEnum;
import net.sf.jasperreports.engine.type.PositionTypeEnum;
import net.sf.jasperreports.engine.type.VerticalAlignEnum;
import net.sf.jasperreports.engine.util.JRLoader;
import net.sf.jasperreports.engine.util.JRSwapFile;
import net.sf.jasperreports.engine.xml.JRXmlLoader;
import net.sf.jasperreports.engine.xml.JRXmlWriter;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.program.Program;

public class Report {
	
	/**
	 * Localized pieces of the diagnostic that addLine builds when a row's length differs from the
	 * column count.
	 */
	private static final String ERREUR_DANS_UN_RAPPORT__RNLE_NOMBRE_DE_DONNEES_DANS_UNE_LIGNE_DU_RAPPORT = 
		Messages.getString("Report.ERREUR_DANS_UN_RAPPORT__RNLE_NOMBRE_DE_DONNEES_DANS_UNE_LIGNE_DU_RAPPORT"); //$NON-NLS-1$
	private static final String _NE_CORRESPOND_PAS_AU_NOMBRE_DE_COLONES = 
		Messages.getString("Report._NE_CORRESPOND_PAS_AU_NOMBRE_DE_COLONES"); //$NON-NLS-1$
	private static final String LIGNE__RN = 
		Messages.getString("Report.LIGNE__RN"); //$NON-NLS-1$
	private static final String RNCOLONES__RN = 
		Messages.getString("Report.RNCOLONES__RN"); //$NON-NLS-1$

	/**
	 * Output modes chosen by format; generate branches on FORMAT_PRINT, FORMAT_PDF and
	 * FORMAT_HTML.
	 */
	public static final int FORMAT_PRINT = 0;

	public static final int FORMAT_PDF = 1;

	public static final int FORMAT_HTML = 2;
	
	/**
	 * With this mode startGeneration only resolves the printer field and never calls generate.
	 */
	public static final int FORMAT_PDF_DIRECT = 4;

	/**
	 * Column names; each row in lines is matched to them by position when wrapped in a
	 * HibernateQueryResultDataSource.
	 */
	private String[] columns;

	private List<String[]> lines = new ArrayList<String[]>();

	private String reportName;
	
	/**
	 * Base path for the output file; in the HTML branch it is used as is, in the Jasper branch a
	 * time in milliseconds and ".pdf" are appended.
	 */
	private String reportUniquePdfName;

	private int format = FORMAT_PRINT;

	private String location;
	
	private String htmlString; 

	/**
	 * Child reports whose rows are passed to the fill as data-source parameters keyed by their
	 * reportName.
	 */
	private final ArrayList<Report> lstSubReport = new ArrayList<Report>();

	private String printer = null;

	private boolean useDefaultPrinter = true;
	
	private boolean showPdfFile = false;
	
	/**
	 * 0 opens the PDF with the system program, 2 on Windows prefers the viewer next to
	 * ReportPlugin.getLocation(), 1 or any other positive value also uses the system program, and
	 * a negative value opens nothing.
	 */
	private int useInternalPdfViewer = 0;
	
	private int nombreDeCopies = 1;
	
	private int increaseFontSizeHtml = 0;

	/**
	 * Last result string from generate, such as "PDF : path" or "PRINTED : name".
	 */
	private String toDo = "";

	/**
	 * Static base folder for "dossier_report" lookups; every constructor except the HTML one
	 * overwrites it for all instances.
	 */
	public static String startDir;

	protected static String sep = System.getProperty("file.separator");

	protected boolean isLandscape = false;

	protected static boolean onMac = System.getProperty("os.name").toLowerCase().indexOf("mac") > -1;

	protected static boolean onWin = System.getProperty("os.name").toLowerCase().indexOf("win") > -1;

	/**
	 * Set only through setPrinterUsed and reported in the "PRINTED : " result of Jasper printing.
	 */
	private static String printerUsed;
	
	private String reportNameforPrinterList = null;
	
	/**
	 * Per-instance cache of the default-printer file, loaded lazily by loadReportDefaultPrinter or
	 * saveReportDefaultPrinter.
	 */
	private Properties printersList = null;
	
	private static IPreferenceStore store = LibPlugin.getDefault().getPreferenceStore();


	/**
	 * startDir is assigned before getReportLocation runs because that lookup builds its path from
	 * the static field.
	 */
	public Report(String reportName, int format, String location, String medOfficeLocation, String printer, int nombreDeCopies) throws Exception {
		startDir = medOfficeLocation;
		this.reportName = getReportLocation(reportName);
		this.format = format;
		this.location = location;
		this.printer = printer;
		this.nombreDeCopies = nombreDeCopies;
	}

	public Report(String reportName, int format, String location, String medOfficeLocation, String printer) throws Exception {
		startDir = medOfficeLocation;
		this.reportName = getReportLocation(reportName);
		this.format = format;
		this.location = location;
		this.printer = printer;
		this.nombreDeCopies  = 1;
	}

	/**
	 * Location and startDir come from ReportPlugin here; startDir must be set before
	 * getReportLocation resolves the name.
	 */
	public Report(final String reportName, final String[] columns) {
		location     = ReportPlugin.getLocation();
		startDir     = ReportPlugin.getMedOfficeLocation();
		this.reportName = getReportLocation(reportName);
		this.columns = columns;
	}
	
	/**
	 * Only the HTML text is set, so reportName stays null and generate takes its HTML branch.
	 */
	public Report(final String htmlString) {
		this.htmlString = htmlString;
	}

	/**
	 * The file's folder serves as both location and startDir, and the "ABSOLUTE:" prefix makes
	 * generate load this exact file.
	 */
	public Report(final File reportFile, final String[] columns, final List<String[]> lines) {
		location = StringUtils.substringBeforeLast(reportFile.getAbsolutePath(), sep);
		startDir = location; 
		reportName = "ABSOLUTE:" + reportFile.getAbsolutePath(); 
		this.columns = columns;
		this.lines = lines;
	}

	/**
	 * Cuts at the first separator and then before ".jasper"; with "/" as separator "a/b/c.jasper"
	 * gives "b/c".
	 */
	public String getReportName() {
		String r = reportName;
		if (r.indexOf(sep) > -1) {
			r = r.substring(r.indexOf(sep) + 1);
		}
		if (r.indexOf(".jasper") > -1) {
			r = StringUtils.left(r, r.indexOf(".jasper"));
		}
		return r;
	}
	
	/**
	 * Same resolution as getReportLocation: a plain name becomes "ABSOLUTE:" plus
	 * startDir/dossier_report/name.jasper only when that file exists, otherwise it is stored
	 * unchanged.
	 */
	public void setReportName(String reportName) {
		if (!reportName.startsWith("ABSOLUTE:")) {
			File f = new File(startDir + sep + "dossier_report" + sep + reportName + ".jasper");
			if (f.exists()) {
				reportName = "ABSOLUTE:" + startDir + sep + "dossier_report" + sep + reportName + ".jasper";
			}
		} 
		this.reportName = reportName;
	}

	/**
	 * Example: "ordo" with startDir "/d" gives "ABSOLUTE:/d/dossier_report/ordo.jasper" if that
	 * file exists, else "ordo".
	 */
	private String getReportLocation(String reportName) {
		if (!reportName.startsWith("ABSOLUTE:")) {
			File f = new File(startDir + sep + "dossier_report" + sep + reportName + ".jasper");
			if (f.exists()) {
				reportName = "ABSOLUTE:" + startDir + sep + "dossier_report" + sep + reportName + ".jasper";
			}
		} 
		return reportName;
	}

	/**
	 * Reads the .jrxml beside the given file, swapping its extension, and recompiles over the
	 * given .jasper path.
	 */
	public void setOrientationOfReport(File file, boolean isLandscape) {
		String fileNameJasper = file.getAbsolutePath();
		String fileName = fileNameJasper.substring(0, fileNameJasper.lastIndexOf('.'));
		JasperDesign jasperDesign = null;
		try {
			jasperDesign = JRXmlLoader.load(fileName + ".jrxml"); //$NON-NLS-1$
		} catch (JRException e) {
			LibPlugin.log("erreur", e); //$NON-NLS-1$
		}
		if (null != jasperDesign) {
			// on ne change l'orientation que des pages de faible hauteur
			if (jasperDesign.getPageHeight() < 600) {
				// isLandscape changes only after the compile succeeds; designs of height 600 or
				// more, or that fail to load, leave both file and flag untouched.
				jasperDesign.setOrientation(isLandscape ? OrientationEnum.LANDSCAPE : OrientationEnum.PORTRAIT);
				try {
					JasperCompileManager.compileReportToFile(
								jasperDesign,
								fileNameJasper);
					this.isLandscape = isLandscape;
				} catch (JRException e) {
					LibPlugin.log("erreur", e); //$NON-NLS-1$
				}
			}
		}
	}

	public void setLandScape(boolean b) {
		this.isLandscape = b;
	}
	
	/**
	 * The millisecond timestamp keeps successive temporary reports from sharing a file name.
	 */
	public static String compileReport(String reportString) {
		String fileName = "_TEMP_" + Calendar.getInstance().getTimeInMillis(); //$NON-NLS-1$
		return compileReport(reportString, fileName);
	}

	/**
	 * 
	 * @param reportString
	 * @param reportName
	 * @return : le nom du rapport compilé. 
	 */
	public static String compileReport(String reportString, String reportName) {
		// Any earlier file of that name is deleted first, so a failed load or compile leaves no
		// stale .jasper at this path.
		String fileNameJasper = LibPlugin.MEDOFFICE_HOME + reportName + ".jasper"; //$NON-NLS-1$
		if (new File(fileNameJasper).exists()) {
			new File(fileNameJasper).delete();
		}
		JasperDesign jd = null;
		ByteArrayInputStream bais = null;
		try {

			// The XML text is read as UTF-8 bytes, so a declared encoding other than UTF-8 is not
			// honoured in the conversion.
			bais = new ByteArrayInputStream(reportString.getBytes("UTF-8")); //$NON-NLS-1$
			jd = JRXmlLoader.load(bais);
		} catch (UnsupportedEncodingException e) {
			LibPlugin.log("erreur", e); //$NON-NLS-1$
		} catch (JRException e) {
			LibPlugin.log("erreur", e); //$NON-NLS-1$
		}
		if (null != jd) {
			try {
				JasperCompileManager.compileReportToFile(jd, fileNameJasper);
			} catch (JRException e) {
				LibPlugin.log("erreur", e); //$NON-NLS-1$
			}
		}
		// The path is returned whether or not a compiled file was written; errors are only logged.
		return fileNameJasper;
	}

	/**
	 * 
	 * @param jd
	 * @return : le nom du rapport compilé. 
	 */
	public static String compileReport(JasperDesign jd) {
		String fileName = "_TEMP_" + Calendar.getInstance().getTimeInMillis(); //$NON-NLS-1$
		return compileReport(jd, fileName);
	}

	/**
	 * 
	 * @param jd
	 * @param reportName
	 * @return : le nom du rapport compilé. 
	 */
	public static String compileReport(JasperDesign jd, String reportName) {
		// Deletes any earlier file, compiles the given design there and returns the path even when
		// compiling fails.
		String fileNameJasper = LibPlugin.MEDOFFICE_HOME + reportName + ".jasper"; //$NON-NLS-1$
		if (new File(fileNameJasper).exists()) {
			new File(fileNameJasper).delete();
		}
		try {
			JasperCompileManager.compileReportToFile(jd, fileNameJasper);
		} catch (JRException e) {
			LibPlugin.log("erreur", e); //$NON-NLS-1$
		}
		return fileNameJasper;
	}

	
	
	/**
	 * Name and Java value class of one field for createReportFromFields.
	 */
	public static class FieldData {
		protected String name;
		protected Class<?> type;

		public FieldData(String name, Class<?> type) {
			this.name = name;
			this.type = type;
		}
	}
	
	/**
	 * Génère un fichier jrxml à partir du gabarit générique en y ajoutant les champs donnés.
	 * @param fds
	 * @param xmlFileName
	 * @return
	 */
	public static String createReportFromFields(List<FieldData> fds, String xmlFileName) {
		// Returned unchanged when the template cannot be loaded; otherwise replaced by the
		// generated XML.
		String jrxmlReport = "getFields"; //$NON-NLS-1$
		JasperDesign jd = null;
		try {
			// The template is looked up one folder above LibPlugin.MEDOFFICE_HOME.
			jd = JRXmlLoader.load(LibPlugin.MEDOFFICE_HOME + "../" + "generic_template.jrxml"); //$NON-NLS-1$
		} catch (JRException e1) {
			e1.printStackTrace();
		}
		if (null != jd) {
			for (FieldData fd : fds) {
				JRDesignField f = new JRDesignField();
				f.setName(fd.name);
				f.setValueClass(fd.type);
				try {
					// A failing addField, such as for a name already declared, is printed and the
					// remaining fields are still added.
					jd.addField(f);
				} catch (JRException e) {
					e.printStackTrace();
				}
			}
			// The XML is written with ISO-8859-1 as its declared encoding and saved to xmlFileName
			// as well as returned.
			jrxmlReport =  JRXmlWriter.writeReport(jd,"ISO-8859-1"); //$NON-NLS-1$
			LibPlugin.strToFile(xmlFileName, jrxmlReport);
		}
		return jrxmlReport; 
	}

	public void addLine(String[] line) {
		
		// On a length mismatch a diagnostic with "#~#"-separated values and column names is built;
		// the row is appended in both cases.
		if (line.length != columns.length) {
			StringBuffer message = new StringBuffer(
						ERREUR_DANS_UN_RAPPORT__RNLE_NOMBRE_DE_DONNEES_DANS_UNE_LIGNE_DU_RAPPORT //$NON-NLS-1$
						+ line.length + _NE_CORRESPOND_PAS_AU_NOMBRE_DE_COLONES //$NON-NLS-1$
						+ columns.length + ")...\r\n" //$NON-NLS-1$
				);
			message.append(LIGNE__RN); //$NON-NLS-1$
			for (String element : line) {
				message.append(element + "#~#"); //$NON-NLS-1$
			}
			message.append(RNCOLONES__RN); //$NON-NLS-1$
			for (String column : columns) {
				message.append(column + "#~#"); //$NON-NLS-1$
			}
		}
		lines.add(line);
	}
	
	public void addSubReport(final Report subReport) {
		// The child is stored even when null, before the null check prints its message.
		lstSubReport.add(subReport);
		if (subReport == null) {
			System.out.println("erreur");
		}
	}

	public void addLine(Hashtable<String, String> line) {
		// le ordre n'est probablement PAS le même!
		String[] strLine = new String[columns.length];
		// Columns with no matching key stay empty strings, and keys matching no column are
		// ignored; columns {"nom","age"} with {age=42, x=1} give {"", "42"}.
		for (int i = 0; i < strLine.length; i++) {
			strLine[i] = ""; //$NON-NLS-1$
		}
		// The first column with an equal name takes the value, so with duplicate column names only
		// the first is filled.
		Iterator<Map.Entry<String, String>> i = line.entrySet().iterator();
		while (i.hasNext()) {
			Map.Entry<String, String> entry = i.next();
			String columnName = entry.getKey();
			for (int j = 0; j < columns.length; j++) {
				if (columns[j].equals(columnName)) {
					strLine[j] = entry.getValue();
					break;
				}
			}
		}
		addLine(strLine);
	}

	public void setFormat(int format) {
		this.format = format;
		// Turns showPdfFile on only for FORMAT_PDF, so setShowPdfFile must be called after
		// setFormat to override it.
		setShowPdfFile((this.format == FORMAT_PDF));
	}

	public String startGeneration() {
		return startGeneration(null);
	}

	public String startGeneration(Integer idPatient) {
		String pdfFileName = null;
		try {
			// getSimpleReportName strips the path and ".jasper" so printer choices are keyed by
			// the bare name, and an HTML-only report uses "".
			String reportNameSimple = reportName == null ? "" : getSimpleReportName(reportName);
			System.out
					.println("reportName=" + reportName + ", reportNameSimple=" + reportNameSimple); //$NON-NLS-1$ //$NON-NLS-2$

			// A saved printer is used only when useDefaultPrinter is set and the saved entry is
			// non-blank; otherwise SaySWTMessage.getDefaultPrinter supplies one.
			if (format == FORMAT_PRINT || format == FORMAT_PDF_DIRECT) {
				if (useDefaultPrinter) {
					printer = loadReportDefaultPrinter(getReportNameforPrinterList(reportNameSimple));
				} else {
					printer = null;
				}
				if ((useDefaultPrinter && ((null == printer) || (printer.trim().length() == 0)))
							|| !useDefaultPrinter) {
					printer = SaySWTMessage.getDefaultPrinter(getReportNameforPrinterList(reportNameSimple));
				}
				// A null printer here ends the call with null and nothing is generated.
				if (null == printer) {
					return pdfFileName;
				}
			}

			// Result prefixes have fixed lengths: "PRINTPDF : " is 11 characters, "HTML : " 7 and
			// "PDF : " 6, which fixes the substring offsets below.
			if (format != FORMAT_PDF_DIRECT) {
				toDo = generate();
				System.out.println("toDo = " + toDo + " // printer = " + printer); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

				if (toDo.length() > 0) {
					// A PRINTPDF result both saves the printer and, because it does not start with
					// "PRINTED", also reaches the PDF branch and may be opened.
					if (toDo.startsWith("PRINTPDF")) {
						pdfFileName = toDo.substring(11);
						saveReportDefaultPrinter(getReportNameforPrinterList(reportNameSimple), printer);
					}
					if (toDo.startsWith("PRINTED")) {
						saveReportDefaultPrinter(getReportNameforPrinterList(reportNameSimple), printer);
					} else if (toDo.startsWith("HTML")) {
						pdfFileName = toDo.substring(7);
					} else if (toDo.startsWith("PDF") || toDo.startsWith("PRINTPDF")) {
						if (toDo.startsWith("PDF")) {
							pdfFileName = toDo.substring(6);
						} else {
							pdfFileName = toDo.substring(11);
						}
						if (showPdfFile) {
							if (useInternalPdfViewer > 0) {
								if(ControlsPlugin.ON_WIN && useInternalPdfViewer == 2) {
									// visionneuse SumatraPDF si elle est présente, sinon le programme par défaut
									String pdfReader = ReportPlugin.getLocation() + "SumatraPDF.exe";
									if(new File(pdfReader).exists()) {
										// "-esc-to-exit" is passed to that viewer with the PDF
										// path as a separate argument.
										Runtime.getRuntime().exec(new String[]{pdfReader, "-esc-to-exit", pdfFileName});
									} else {
										Program.launch(pdfFileName);
									}
								} else {
									Program.launch(pdfFileName);
								}
							} else if (useInternalPdfViewer == 0) {
								Program.launch(pdfFileName);
							}
						}
					}
				}
			}
			
		} catch (Exception e) {
			// Any failure, including in generate, is logged and whatever pdfFileName was set so
			// far is returned.
			LibPlugin.log("erreur", e); //$NON-NLS-1$
		}
		return pdfFileName;
	}

	/**
	 * Liste des imprimantes : via "lpstat -p" sur Mac/Linux si l'option useLprMac est active,
	 * sinon via javax.print.
	 *   
	 * @return
	 */
	public static List<String> getPrinters() {
		
		List<String> printers = new ArrayList<String>();
		
		// lpstat is used only on Mac or Linux with the "useLprMac" preference; elsewhere
		// javax.print lists the services.
		if(LibPlugin.ON_MAC_OR_LINUX && store.getBoolean("useLprMac")) {
			Process process;
			try {
				// stderr is drained on a separate thread so the process cannot stall on a full
				// error pipe while stdout is read.
				process = Runtime.getRuntime().exec(new String[]{"lpstat", "-p"});

				// Clean up if any output in stderr
				new Thread() {
					@Override
					public void run() {
						try {
							InputStream stderr = process.getErrorStream();
							while (stderr.read() != -1);
							stderr.close();
						}
						catch (IOException e) {
							LibPlugin.log("Erreur", e);
						}
					}   	
				}.start();

				final BufferedReader reader = new BufferedReader(
						new InputStreamReader(process.getInputStream()));

				String line = null;
				while ((line = reader.readLine()) != null) {
					// Cas trouvé : 
					//		Anglais : 
					//			printer PRINTER-1 is idle.  enabled since ...
					//			printer PRINTER-2 now printing PRINTER-2-1.  enabled since ...
					//		Français:
					//			imprimante PRINTER-1 ne fait rien.  activé depuis ...
					//			imprimante PRINTER-2 est en train d'imprimer. activé depuis ...
					String printer = "imprimante "; //$NON-NLS-1$
					// If neither the idle nor the printing phrase is present, this marker does not
					// occur in the line, substringBetween returns null and the line is skipped.
					String endString = "NILNILNIL"; //$NON-NLS-1$
					String isIdle = " ne fait rien"; //$NON-NLS-1$
					String isPrinting = " est en train"; //$NON-NLS-1$
					if(line.indexOf("printer") != -1) {
						printer = "printer "; //$NON-NLS-1$
						isIdle = " is idle"; //$NON-NLS-1$
						isPrinting = " now printing"; //$NON-NLS-1$
					}
					if(line.indexOf(isIdle) != -1) {
						endString = isIdle;
					} else if(line.indexOf(isPrinting) != -1) {
						endString = isPrinting;
					}
					// Example: "printer PRINTER-1 is idle.  enabled since" gives "PRINTER-1"; a
					// French line switches the prefix to "imprimante ".
					String printerName = StringUtils.substringBetween(line, printer, endString);
					// Names starting with "_" are left out of the list.
					if(printerName != null && printerName.length()>0 && !printerName.startsWith("_")) {
						printers.add(printerName);
					}
				}
				reader.close();

			} catch (IOException e) {
				LibPlugin.log("Erreur", e); //$NON-NLS-1$
			}
		} else {
			// Each print service contributes its display name; an empty lookup yields an empty
			// list.
			PrintService[] services = PrinterJob.lookupPrintServices();
			
			if (null != services) {
				for (PrintService service : services) {
					printers.add(service.getName());
				}
			}
		}
		return printers;
	}
	
	
	/**
	 * Impression de fichiers via lpr (Mac et Linux seulement)
	 * @param path
	 * @param printerName
	 * @param nbCopies
	 */
	public static void printFiles(List<String> path, String printerName, int nbCopies, boolean isLandscape) {
		// Does nothing outside Mac or Linux.
		if(LibPlugin.ON_MAC_OR_LINUX) {
			String printerCmd = " ";
			String script = "";
			if (printerName != null && printerName.length() > 0) {
				// The name is single-quoted for the shell command built on Mac.
				printerCmd = " -P '" + printerName + "' ";
			}
			// 4 and 3 are the IPP orientation-requested values for landscape and portrait; only
			// the Linux command passes them.
			String orientation = isLandscape ? "orientation-requested=4" : "orientation-requested=3";
			for (String docToPrint : path) {
				if (LibPlugin.ON_MAC) {
					// On Mac the whole command runs as one shell string, so the quoted path and
					// printer name are parsed by the shell.
					script = "lpr" + printerCmd + "-# "+ nbCopies + " '" + docToPrint + "'";
					System.out.println("Lancement de : " + script);
					AppleScript.doShell(script);
				} else if(LibPlugin.ON_LINUX) {
					try {
						// On Linux each argument is its own array element, so names with spaces
						// need no quoting; the process is started without waiting for it.
						List<String> cmd = new ArrayList<String>();
						cmd.add("lpr");
						if (printerName != null && printerName.length() > 0) {
							cmd.add("-P");
							cmd.add(printerName);
						}
						cmd.add("-o");
						cmd.add(orientation);
						cmd.add("-#");
						cmd.add(nbCopies + "");
						cmd.add(docToPrint);
						Runtime.getRuntime().exec(cmd.toArray(new String[cmd.size()]));
					} catch (IOException e) {
						LibPlugin.log("Erreur", e);
					}
				}
			}
		}
	}

	// ----------------------------------------------------------------------------------------------------
	private boolean recursiveParamaterAddition(Report report, Map parameters) {
		// Depth-first: a child is put into parameters when it has rows or when any of its
		// descendants was put, so empty intermediate reports still reach the fill.
		boolean paramaterAdded = false;
		for (int i = 0; i < report.lstSubReport.size(); i++) {
			if (recursiveParamaterAddition(report.lstSubReport.get(i), parameters) || report.lstSubReport.get(i).lines.size() > 0) {
				parameters.put(report.lstSubReport.get(i).reportName, new HibernateQueryResultDataSource(report.lstSubReport.get(i).lines, report.lstSubReport
							.get(i).columns));
				paramaterAdded = true;
			}
		}
		return paramaterAdded;
	}

	// ----------------------------------------------------------------------------------------------------
	private String getSimpleReportName(String r) {
		// Keeps the text after the last "/" and then after the last separator, then drops
		// ".jasper"; "ABSOLUTE:/x/dossier_report/ordo.jasper" gives "ordo".
		if (r.indexOf("/") > -1) {
			r = r.substring(r.lastIndexOf("/") + 1);
		}
		if (r.indexOf(sep) > -1) {
			r = r.substring(r.lastIndexOf(sep) + 1);
		}
		if (r.indexOf(".jasper") > -1) {
			r = StringUtils.left(r, r.indexOf(".jasper"));
		}
		return r;
	}

	// ----------------------------------------------------------------------------------------------------
	private String generate() throws Exception {
		// Stays "Error" when no branch produces an output, for example an HTML report with
		// FORMAT_HTML.
		String reportPath = "";
		String ret = "Error";
		
		
		if (htmlString != null && htmlString.length() > 0) {
			if(format == FORMAT_PRINT) {
				// With lpr printing the HTML is converted to a PDF at the unique name and left for
				// startGeneration to return; the old file is deleted first so exists() reflects
				// this conversion.
				if(LibPlugin.ON_MAC_OR_LINUX && store.getBoolean("useLprMac")) {
					ControlsPlugin.deleteFile(getReportUniquePdfName(), 0);
					ReportPlugin.getDefault().doHtml2Pdf(htmlString, getReportUniquePdfName(), null);
					if(new File(getReportUniquePdfName()).exists()) {
						ret = "PRINTPDF : " + getReportUniquePdfName();
					}
				} else {
					try {
						// Otherwise the HTML is parsed into a Swing document and sent straight to
						// the printer, scaled to page width.
						HTMLDocument doc = new HTMLDocument();
						HTMLEditorKit editor = new HTMLEditorKit();

						editor.insertHTML(doc, 0, htmlString, 0, 0, null);

						DocumentRenderer renderer = new DocumentRenderer();
						renderer.setScaleWidthToFit(true);

						renderer.print(doc, printer, false);
						ret = "PRINTED : " + getReportUniquePdfName();
					} catch (Exception e) {
						LibPlugin.log("generate, from html to print", e);
					}
				}
			} else if(format == FORMAT_PDF) {
				ControlsPlugin.deleteFile(getReportUniquePdfName(), 0);
				ReportPlugin.getDefault().doHtml2Pdf(htmlString, getReportUniquePdfName(), null);
				if(new File(getReportUniquePdfName()).exists()) {
					ret = "PDF : " + getReportUniquePdfName();
				}
			}
			
			// The HTML branch stamps the user and time into every page of the PDF at this path.
			// The result goes to memory first because the reader still holds the source file, and
			// only then overwrites it. Without a produced PDF, the result is returned as is.
			if (!ret.startsWith("PDF") && !ret.startsWith("PRINTPDF")) {
				return ret;
			}
			String pdfFileName = getReportUniquePdfName();
			// add printedBy
			PdfReader reader = new PdfReader(pdfFileName);
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			PdfStamper stamper = new PdfStamper(reader, output);

			PdfWriter writer = stamper.getWriter();

			// PDF pages are numbered from 1, and each page gets a form field named after the file
			// path.
			for (int p = 1; p <= reader.getNumberOfPages(); p++) {
				// The field spans 200 by 10 points, from x 12 to 212 and y 20 to 30, and follows
				// each page's rotation so it lines up on rotated pages.
				TextField tf = new TextField(writer, new Rectangle(12, 20f, 212, 30f), pdfFileName);
				tf.setRotation(reader.getPageRotation(p));
				String printedBy = "\"" 
					+ Messages.getString("PRINTED_BY") + ControlsPlugin.loggedUserName + " " + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())  //$NON-NLS-1$  //$NON-NLS-2$
					+ Messages.getString("CONFIDENTIAL") + "\""; //$NON-NLS-1$ //$NON-NLS-2$
				tf.setText(printedBy);

				// Helvetica with Cp1252 is a standard font, so nothing is embedded; 6 pt fits the
				// 10-point-high box.
				BaseFont font = BaseFont.createFont("Helvetica", "Cp1252", false);
				tf.setFont(font);
				tf.setFontSize(6f);
				stamper.addAnnotation(tf.getTextField(), p);
			}
			stamper.close();
				
			// Writing from the in-memory buffer replaces the source PDF only after the stamper has
			// finished reading it.
			FileUtils.writeByteArrayToFile(new File(pdfFileName), output.toByteArray());
			output.close();
			return ret;
		}
	
		// reportName is overwritten with its short form here, so after a first run the "ABSOLUTE:"
		// prefix is gone.
		if (reportName.startsWith("ABSOLUTE:")) {
			reportPath = reportName.substring("ABSOLUTE:".length());
			reportName = getSimpleReportName(reportName);
		} else if (reportName.indexOf("/") > -1) {
			reportPath = location + "report/" + reportName + ".jasper";
			// For "dir/name" the path keeps the folder part while reportName keeps only what
			// follows the first "/".
			reportName = reportName.substring(reportName.indexOf("/") + 1);
		} else {
			reportPath = location + "report/" + reportName + ".jasper";
		}

		// The design source is expected beside the .jasper with the extension swapped.
		String jrxmlFile = reportPath.replaceAll(".jasper", ".jrxml");
		String jrxmlText = LibPlugin.fileToStr(jrxmlFile, "UTF8");
		// Les .jasper ne sont plus jamais modifié
		if (new File(jrxmlFile).exists() ) {
			JasperDesign jasperDesign = null;
			try {
				jasperDesign = JRXmlLoader.load(jrxmlFile); 
			} catch (JRException e) {
				LibPlugin.log("erreur", e); 
			}
			// The printed-by field goes into a fresh temporary compile, so the stored .jasper is
			// never rewritten.
			if(null != jasperDesign) {
				reportPath = addPrintedByToJRDesign(jasperDesign);
			} else {
				// If the .jrxml exists but fails to load as a file, its text read above is
				// compiled instead, without the printed-by field.
				reportPath = compileReport(jrxmlText);
			}
		}
		
		// Without a .jrxml the stored .jasper is loaded as is.
		JasperReport report = (JasperReport)JRLoader.loadObject(new File(reportPath));

		HibernateQueryResultDataSource dataSource = new HibernateQueryResultDataSource(lines, columns);
		Map<String, Object> parameters = new HashMap<String, Object>();
		// Lets the template locate sub-reports and resources under the report folder.
		parameters.put("location", location + "report/");

		// Adds one data source per non-empty sub-report branch, keyed by that child's reportName.
		recursiveParamaterAddition(this, parameters);
		
		// Allows the increase/decrease of font size when printing html
		if(format == FORMAT_HTML && getIncreaseFontSizeHtml() != 0) {
			// The change applies to the loaded report object in memory only and touches just text
			// fields placed directly in detail bands.
			for (Object bandObject : report.getDetailSection().getBands()) {
				JRBand jrBand = (JRBand) bandObject;
				for(JRElement jrElement : jrBand.getElements()) {
					if(jrElement instanceof JRBaseTextField) {
						JRBaseTextField jrBaseTextField = (JRBaseTextField) jrElement;
						// Example: a 10 pt field with increaseFontSizeHtml -2 becomes 8 pt.
						jrBaseTextField.setFontSize(jrBaseTextField.getFontsize() + new Float(getIncreaseFontSizeHtml()));
					}
				}
			}
		}
		
		String jrswapFilePath = LibPlugin.MEDOFFICE_HOME + "jrswap";
		if(!new File(jrswapFilePath).exists()) {
			new File(jrswapFilePath).mkdir();
		}
		// Swap file in the "jrswap" folder, created if missing, with 4096-byte blocks grown 4096
		// at a time.
		JRSwapFile file = new JRSwapFile(jrswapFilePath, 4096, 4096);

		// Up to 40*1024 = 40960 pages stay in memory before swapping; true makes the virtualizer
		// own the swap file.
		JRSwapFileVirtualizer virtualizer = new JRSwapFileVirtualizer(40*1024, file, true);

		// The virtualizer will be used during the fill process
		parameters.put("REPORT_VIRTUALIZER", virtualizer);
		// Passed under the name REPORT_VIRTUALIZER so the fill engine pages out filled pages
		// instead of holding them all in memory.
		JasperPrint reportFile = JasperFillManager.fillReport(report, parameters, dataSource);
		
		long timeOfDay = Calendar.getInstance().getTimeInMillis();

		String uniquePdfName = getReportUniquePdfName();
		// Without a preset base the PDF goes to LibPlugin.MEDOFFICE_HOME plus the short report
		// name.
		if(getReportUniquePdfName() == null) {
			uniquePdfName = LibPlugin.MEDOFFICE_HOME + reportName;
		} 
		// Example: base ".../ordo" becomes ".../ordo" + milliseconds + ".pdf", so repeated runs do
		// not overwrite each other.
		uniquePdfName = uniquePdfName + timeOfDay + ".pdf"; 

		if (format == FORMAT_PRINT) {
			// A fill with no pages prints nothing and yields "NOTPRINTED".
			int thereAreSomePages = reportFile.getPages().size();
			if (thereAreSomePages > 0) {
				// For lpr printing the report is only exported to PDF; the printing itself is left
				// to the caller of startGeneration.
				if(LibPlugin.ON_MAC_OR_LINUX && store.getBoolean("useLprMac")) {
					try {
						JasperExportManager.exportReportToPdfFile(reportFile, uniquePdfName);
					} catch (JRException e) {
						LibPlugin.log("generate ", e);
					}
					ret = "PRINTPDF : " + uniquePdfName;
				} else {
					// Prints every page, from 0 to the last index, with the copy count from
					// getNombreDeCopies.
					JRPrinterAWT.printPages(reportFile, 0, reportFile.getPages().size() - 1, printer == null, printer, getNombreDeCopies());

					ret = "PRINTED : " + printerUsed;
				}
			} else {
				ret = "NOTPRINTED";
			}
		} else if (format == FORMAT_PDF) {
			try { 
				JasperExportManager.exportReportToPdfFile(reportFile, uniquePdfName);
				ret = "PDF : " + uniquePdfName;
			} catch(JRException e) {
				LibPlugin.log("generate, ", e);
			}
		} else if (format == FORMAT_HTML) {
			// HTML goes to a fixed per-name file in the user's home folder, replaced on every run.
			String htmlFile = System.getProperty("user.home") + "/.medoffice/" + reportName + ".html";
			JasperExportManager.exportReportToHtmlFile(reportFile, htmlFile);
			ret = "HTML : " + htmlFile;

			String htmlString = FileUtils.readFileToString(new File(htmlFile));
			// The zoom factors are reciprocal: 1.2 × 0.833 ≈ 1, so one zoom in followed by one
			// zoom out restores the size.
			htmlString = StringUtils.replace(htmlString, "<html>", "<html>"
						+ "<script language=\"JavaScript\" type=\"text/javascript\">"
						+ "function zoomin(){"
						+ "if(parent.parent.document.body.style.zoom!=0) "
						+ "parent.parent.document.body.style.zoom*=1.2; "
						+ "else parent.parent.document.body.style.zoom=1.2;}"
						+ "function zoomout(){"
						+ "if(parent.parent.document.body.style.zoom!=0) "
						+ "parent.parent.document.body.style.zoom*=0.833; "
						+ "else parent.parent.document.body.style.zoom=0.833;}"
						+ "</script>");
			// Insertion des boutons de Zoom après le tag "<body text...>"
			int bodyI = htmlString.indexOf("<body text");
			// If "<body text" is missing, indexOf returns -1, the search starts at 0 and the
			// buttons land after the first ">", which is the one closing "<html>".
			int endBody = htmlString.indexOf(">", bodyI) + 1;
			htmlString = htmlString.substring(0,endBody) + 
				"<input type=\"button\" value=\"Zoom +\" ONCLICK=\"zoomin();\">" +
				"<input type=\"button\"  value=\"Zoom -\" ONCLICK=\"zoomout();\">" +
				htmlString.substring(endBody);
			FileUtils.writeStringToFile(new File(htmlFile), htmlString);
		}
		// Releases the swap file once all exports are done.
		virtualizer.cleanup();
		return ret;
	}

	
	/**
	 * Loads the design from the file, adds the printed-by field and returns the temporary .jasper
	 * path, or null if loading fails.
	 */
	public static String addPrintedByToJRDesign(File jrxmlFile){
		String reportPath = null;
		JasperDesign jasperDesign = null;
		try {
			jasperDesign = JRXmlLoader.load(jrxmlFile); 
		} catch (JRException e) {
			LibPlugin.log("erreur", e); 
		}
		if(null != jasperDesign) {
			reportPath = addPrintedByToJRDesign(jasperDesign);
		}
		return reportPath;
	}
	
	/**
	 * Same as the File overload but parses the given text as UTF-8; returns null when it cannot be
	 * parsed.
	 */
	public static String addPrintedByToJRDesign(String jrxmltext){
		String reportPath = null;
		JasperDesign jasperDesign = null;
		try {
			jasperDesign = JRXmlLoader.load(new ByteArrayInputStream(jrxmltext.getBytes("UTF8"))); 
		} catch (JRException e) {
			LibPlugin.log("erreur", e); 
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		if(null != jasperDesign) {
			reportPath = addPrintedByToJRDesign(jasperDesign);
		}
		return reportPath;
	}

	/**
	 * Footer-based placement: a zero-height page footer sends the text to the bottom of the first
	 * detail band, otherwise the footer is resized or tuned and its images removed.
	 */
	public static String addPrintedByToJRDesignOff(JasperDesign jasperDesign){
		// Create an Expression for a report variable
		JRDesignExpression gvarExp = new JRDesignExpression();
		// The text is wrapped in quotes so the expression is a string literal, fixing user and
		// time when the design is built, not when it is filled.
		gvarExp.setValueClass(String.class);
		String printedBy = "\"" 
			+ Messages.getString("PRINTED_BY") + ControlsPlugin.loggedUserName + " " + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())  //$NON-NLS-1$  //$NON-NLS-2$
			+ Messages.getString("CONFIDENTIAL") + "\""; //$NON-NLS-1$ //$NON-NLS-2$
		gvarExp.setText(printedBy);

		// size and posX adapt to narrow pages (under 250) and small left margins (under 5).
		JRDesignBand footer = (JRDesignBand)jasperDesign.getPageFooter();
		int size = 8;
		int posX = 0;
		int pageWidth = jasperDesign.getPageWidth();
		if ( pageWidth < 250) {
			size = 5;
		}
		int pageLeftMargin = jasperDesign.getLeftMargin();
		if ( pageLeftMargin < 5) {
			posX = 5;
		}
		
		int posY = 2;
		int bandH = footer.getHeight();
		JRDesignBand detail = null;
		// The detail band is used only when the footer height is 0 and the detail section has at
		// least one band.
		if( bandH == 0 ) {
			// le detail du pied de page est absent. On met notre texte dans la derniere partie de la bande 
			JRSection ps = jasperDesign.getDetailSection();
			if(ps != null) {
				JRBand[] jrBands =  ps.getBands();
				if(jrBands.length > 0) {
					detail = (JRDesignBand) jrBands[0];
				}
			}
		}
			
		if(detail == null) {
			// Footers of height 10 or less are set to 10 with a 5 pt font; below 15 a 6 pt font at
			// y 3 is used.
			if( bandH <= 10) {
				bandH = 10;
				size = 5;
				posY = 2;
				footer.setHeight(bandH);
			} else if( bandH < 15) { 
				size = 6;
				posY = 3;
			}
			List<JRChild> lstEle = footer.getChildren();
			
			JRDesignImage daturImage = null;
			List<JRDesignImage> imageToRemove = new ArrayList<JRDesignImage>();
			// Any image in the footer moves the text to y 7, and all images are removed after the
			// scan.
			for (Object child : lstEle) {
				if(child instanceof JRDesignImage) {
					daturImage = (JRDesignImage) child;
					imageToRemove.add(daturImage);
					
					posY = 7;
				}
			}
			for (JRDesignImage jrDesignImage : imageToRemove) {
				footer.removeElement(jrDesignImage);
			}
		} else {  // Dans la partie détail de la bande
			// le pied de page est absent. On met notre texte dans la derniere partie de la bande detail
			size = 5;
			// The text is placed 7 units above the detail band's bottom edge.
			posY = detail.getHeight() - 7;
		}

		// Create the default text field
		JRDesignTextField designTextField = new JRDesignTextField();
		designTextField.setPattern("");
		designTextField.setBlankWhenNull(false);
		designTextField.setFontName("Arial");
		designTextField.setFontSize(size);
		designTextField.setPdfEmbedded(false);
		designTextField.setPdfFontName("Helvetica");
		designTextField.setPdfEncoding("Cp1252");
		designTextField.setHorizontalAlignment(HorizontalAlignEnum.LEFT);
		designTextField.setX(posX);
		designTextField.setY(posY);
		designTextField.setWidth(200);
		// The field is 200 wide and two units taller than its font size.
		designTextField.setHeight(size+2);
		designTextField.setVerticalAlignment(VerticalAlignEnum.MIDDLE);
		designTextField.setExpression(gvarExp);

		if(detail == null) {
			footer.addElement(designTextField);
		} else { 
			detail.addElement(designTextField);
		}

		// The modified design is compiled under a temporary name and that path is returned.
		String reportPath = compileReport(jasperDesign);
		return reportPath;
	}
	
	private static String addPrintedByToJRDesign(JasperDesign jasperDesign){
		// The page footer is tried first; images are removed only from a footer that received the
		// text, so they cannot cover it.
		boolean added = addPrintedByToBand(jasperDesign, (JRDesignBand) jasperDesign.getPageFooter());
		if(added) {
			removeImageInFooter((JRDesignBand) jasperDesign.getPageFooter());
		}
		// The call sits left of || so the last page footer is always tried; once added is true its
		// images are removed even if this band had height 0.
		added = addPrintedByToBand(jasperDesign, (JRDesignBand) jasperDesign.getLastPageFooter()) || added;
		if(added) {
			removeImageInFooter((JRDesignBand) jasperDesign.getLastPageFooter());
		}
		
		if( !added ) {
			// le pied de page est absent. On met notre texte dans la première bande detail
			JRSection ps = jasperDesign.getDetailSection();
			// Only when neither footer took the text does it go into the first detail band, if
			// there is one.
			if(ps != null) {
				JRBand[] jrBands =  ps.getBands();
				if(jrBands.length > 0) {
					addPrintedByToBand(jasperDesign, (JRDesignBand) jrBands[0]);
				}
			}
		}

		String reportPath = compileReport(jasperDesign);
		return reportPath;
	}

	/**
	 * @param footer
	 */
	private static void removeImageInFooter(JRDesignBand footer) {
		// Only direct children are scanned; images nested inside frames or groups stay.
		if(null != footer) {
			List<JRChild> lstEle = footer.getChildren();
			// Images are collected first so the band's child list is not changed while it is being
			// walked.
			List<JRDesignImage> imageToRemove = new ArrayList<JRDesignImage>();
			for (Object child : lstEle) {
				if (child instanceof JRDesignImage) {
					imageToRemove.add((JRDesignImage) child);
				}
			}
			for (JRDesignImage jrDesignImage : imageToRemove) {
				footer.removeElement(jrDesignImage);
			}
		}
	}

	/**
	 * @param jasperDesign
	 * @param band
	 */
	private static boolean addPrintedByToBand(JasperDesign jasperDesign, JRDesignBand band) {
		// A null band or one of height 0 is left alone and reported as false.
		if(null != band && band.getHeight() != 0) {
			// Create an Expression for a report variable
			JRDesignExpression gvarExp = new JRDesignExpression();
			gvarExp.setValueClass(String.class);
			// The quoted text is compiled as a literal, so the name and time are those at the
			// moment this method runs.
			String printedBy = "\"" 
				+ Messages.getString("PRINTED_BY") + ControlsPlugin.loggedUserName + " " + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())  //$NON-NLS-1$  //$NON-NLS-2$
				+ Messages.getString("CONFIDENTIAL") + "\""; //$NON-NLS-1$ //$NON-NLS-2$
			gvarExp.setText(printedBy);

			int size = 8;
			// Pages narrower than 350 get a 5 pt font; left margins under 5 push the text 5 units
			// in instead of 1.
			if (jasperDesign.getPageWidth() < 350) {
				size = 5;
			}
			int x = 1;
			if (jasperDesign.getLeftMargin() < 5) {
				x = 5;
			}

			int bandH = band.getHeight();
			// Bands shorter than 10 are raised to 10 and forced to a 5 pt font.
			if( bandH < 10) {
				bandH = 10;
				size = 5;
				band.setHeight(bandH);
			} 
			
			// Bottom-aligns the field: for a 30-high band with 8 pt text, y = 30 - 8 - 2 = 20 and
			// height 10 reach the band's lower edge.
			int y = band.getHeight() - size - 2;
			
			// Create the default text field
			JRDesignTextField designTextField = new JRDesignTextField();
			// Transparent mode and a fixed top position keep the field from hiding other elements
			// or moving when the band stretches.
			designTextField.setMode(ModeEnum.TRANSPARENT);
			designTextField.setPattern("");
			designTextField.setBlankWhenNull(false);
			designTextField.setPositionType(PositionTypeEnum.FIX_RELATIVE_TO_TOP);
			designTextField.setFontName("Arial");
			designTextField.setFontSize(size);
			designTextField.setPdfEmbedded(false);
			designTextField.setPdfFontName("Helvetica");
			designTextField.setPdfEncoding("Cp1252");
			designTextField.setHorizontalAlignment(HorizontalAlignEnum.LEFT);
			designTextField.setX(x);
			designTextField.setY(y);
			designTextField.setWidth(250);
			designTextField.setHeight(size+2);
			designTextField.setVerticalAlignment(VerticalAlignEnum.TOP);
			designTextField.setExpression(gvarExp);
			
			band.addElement(designTextField);
			return true;
		}
		return false;
	}
	
	public static void setPrinterUsed(String name) {
		printerUsed = name;
	}

	public void setPrinter(String printer) {
		this.printer  = printer;
	}

	public void setUseDefaultPrinter(boolean useDefaultPrinter) {
		this.useDefaultPrinter = useDefaultPrinter;
	}
	
	/**
	 * The file is read once per instance; if it is missing, an empty cache is kept and null is
	 * returned.
	 */
	private String loadReportDefaultPrinter(String reportName) {
		String printer = null;
		if(printersList == null) {
			try {
				String reportPath = printerFilePath();
				if(new File(reportPath).exists()) {
					printersList = new Properties();
					printersList.load(new FileInputStream(reportPath));
				}
			} catch (Exception e) {
				e.printStackTrace(); 
			}
		}
		if(printersList == null) {
			printersList = new Properties();
		} else {
			// Keys are the lower-cased report name, ":" and the "clientname" environment variable,
			// which becomes "null" when unset, as in "ordo:null".
			printer = (String) printersList.get(reportName.toLowerCase() + ":" + String.valueOf(System.getenv("clientname")));
		}
		return printer;
	}

	private void saveReportDefaultPrinter(String reportName, String thePrinter) {
		System.out.println("Ds Report.saveReportDefaultPrinter:" + reportName + " -> " + thePrinter);
		// Nothing is stored for an empty report name or a printer that is null or the text "null".
		if(reportName != null && reportName.length() > 0 
				&& thePrinter != null && !thePrinter.equals("null")) {
			try {
				String reportPath = printerFilePath();
				if(printersList == null) {
					printersList = new Properties();
					if(new File(reportPath).exists()) {
						printersList.load(new FileInputStream(reportPath));
					}
				}
				printersList.put(reportName.toLowerCase() + ":" + String.valueOf((System.getenv("clientname"))),  thePrinter);
				// The whole cached table is written back, so the file holds every entry seen by
				// this instance.
				printersList.store(new FileOutputStream(reportPath), "");
			} catch (Exception e) {
				e.printStackTrace(); 
			}
		}
	}

	/**
	 * One properties file in the user's home folder holds the printer choices of all reports.
	 */
	private String printerFilePath() {
		String reportPath = System.getProperty("user.home") + "/.medoffice/default_printers.list";
		return reportPath;
	}

	public int getNombreDeCopies() {
		return nombreDeCopies;
	}

	public void setNombreDeCopies(int nombreDeCopies) {
		this.nombreDeCopies = nombreDeCopies;
	}

	/**
	 * @return the reportUniquePdfName
	 */
	public String getReportUniquePdfName() {
		return reportUniquePdfName;
	}

	/**
	 * @param reportUniquePdfName the reportUniquePdfName to set
	 */
	public void setReportUniquePdfName(String reportUniquePdfName) {
		this.reportUniquePdfName = reportUniquePdfName;
	}

	/**
	 * @return the showPdfFile
	 */
	public boolean isShowPdfFile() {
		return showPdfFile;
	}

	/**
	 * @param showPdfFile the showPdfFile to set
	 */
	public void setShowPdfFile(boolean showPdfFile) {
		this.showPdfFile = showPdfFile;
	}

	/**
	 * @return the useInternalPdfViewer
	 */
	public int getUseInternalPdfViewer() {
		return useInternalPdfViewer;
	}

	/**
	 * @param useInternalPdfViewer the useInternalPdfViewer to set
	 */
	public void setUseInternalPdfViewer(int useInternalPdfViewer) {
		this.useInternalPdfViewer = useInternalPdfViewer;
	}

	/**
	 * @return the increaseFontSizeHtml
	 */
	public int getIncreaseFontSizeHtml() {
		return increaseFontSizeHtml;
	}

	/**
	 * @param increaseFontSizeHtml the increaseFontSizeHtml to set
	 */
	public void setIncreaseFontSizeHtml(int increaseFontSizeHtml) {
		this.increaseFontSizeHtml = increaseFontSizeHtml;
	}

	/**
	 * @return the reportNameforPrinterList if set, otherwise the given name
	 */
	public String getReportNameforPrinterList(String name) {
		// Lets several reports share one printer entry by overriding the name used as key.
		if(reportNameforPrinterList == null) {
			return name;
		} else {
			return reportNameforPrinterList;
		}
	}

	/**
	 * @param reportNameforPrinterList the reportNameforPrinterList to set
	 */
	public void setReportNameforPrinterList(String reportNameforPrinterList) {
		this.reportNameforPrinterList = reportNameforPrinterList;
	}
	
	/**
	 * Returns the list itself, so changes by the caller affect the rows used by generate.
	 */
	public List<String[]> getLines() {
		return lines;
	}
}
