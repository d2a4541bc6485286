/*
 * Lets the user pick and print the server-side reports that belong to one data object, and
 * remembers their choices. The constructor works out a context key and opens the ".print.xml"
 * settings, which hold a "global" section and a "tree" section with one subsection per report.
 * loadReports fetches the categories asynchronously, and loaded() then applies default properties,
 * any saved property values and the saved checked state to each report. The print methods turn the
 * live selection into an XReportContainer and send it to ReportAccessorClient. So loadReports must
 * complete before getCategories returns anything, and a selection must exist before printing.
 * Every per-report settings key starts with the context key, and printer and page-format values
 * also carry the remote desktop client name during an RDP session.
 */
package ca.ralvivio.ofys.ui.controls.report2;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.client.IPrintController;
import ca.ralvivio.ofys.client.web.core.IServerRequest;
import ca.ralvivio.ofys.client.web.core.WebApplication;
import ca.ralvivio.ofys.data.dataaccess.BaseAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.CannotConnectToServerException;
import ca.ralvivio.ofys.data.dataaccess.ReportAccessorClient;
import ca.ralvivio.ofys.data.middle.dataobjects.IDDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.LightweightReport;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.ReportProperties;
import ca.ralvivio.ofys.data.middle.dataobjects.XFinishedDocument;
import ca.ralvivio.ofys.data.middle.dataobjects.XFinishedReport;
import ca.ralvivio.ofys.data.middle.dataobjects.XReportContainer;
import ca.ralvivio.ofys.data.middle.dataobjects.XReportReturnContainer;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IReport;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IReportCategory;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.properties.IReportProperty;
import ca.ralvivio.ofys.data.middle.dataobjects.properties.report.NumberOfCopiesProperty;
import ca.ralvivio.ofys.data.middle.dataobjects.properties.report.Orientation;
import ca.ralvivio.ofys.data.middle.dataobjects.properties.report.OrientationProperty;
import ca.ralvivio.ofys.data.middle.dataobjects.properties.report.PageFormat2Property;
import ca.ralvivio.ofys.data.middle.dataobjects.properties.report.PrintMode;
import ca.ralvivio.ofys.data.middle.dataobjects.properties.report.PrintModeProperty;
import ca.ralvivio.ofys.data.middle.dataobjects.properties.report.PrinterProperty;
import ca.ralvivio.ofys.status.IStatus;
import ca.ralvivio.ofys.status.Status;
import ca.ralvivio.ofys.status.StatusException;
import ca.ralvivio.ofys.ui.controls.IProgressMonitor2;
import ca.ralvivio.ofys.ui.controls.util.IDialogSettings3;
import ca.ralvivio.ofys.ui.controls.util.MyDialogSettings;
import ca.ralvivio.ofys.ui.library.LibPlugin;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.ofys.ui.pdf.PrintPdfX;

import java.awt.print.PageFormat;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

/**
 * Holds mutable state for one print dialog: the selection, cached printer names and the open
 * settings, so an instance is tied to a single data object.
 */
public class PrintController implements IPrintController{

	/**
	 * Printed ahead of the printer name in the warning raised when a report names a printer that
	 * is not in the printer list.
	 */
	private static final String ERREUR_IMPRIMANTE = Messages.getString("PrintController.ERREUR_IMPRIMANTE");
	
	private static final String AUCUN_RAPPORT_DE_SELECTIONNE = Messages.getString("PrintController.AUCUN_RAPPORT_DE_SELECTIONNE");

	private static final Logger logger = Logger.getLogger(PrintController.class.getName());
	
	/**
	 * Stored in a report's settings section as "1" for selected and "0" otherwise.
	 */
	private static final String CHECKED = "CHECKED";

	/**
	 * Combined with the context key, so the view-in-PDF choice is remembered separately for each
	 * context.
	 */
	private static final String SHOW_IN_PDF = "SHOW_IN_PDF";

	private static final String DEFAULT_PRINTER = "DEFAULT_PRINTER";
	
	

	/**
	 * Cached after the first read; because null also means "nothing stored", every call rereads
	 * the settings until a printer is set.
	 */
	private String preferenceDefaultPrinter;

	private String systemDefaultPrinter;
	
	/**
	 * Lazily filled from LibPlugin; cleared by setUseJavaPrinterList so the next read uses the new
	 * source.
	 */
	private String printers[];

	/**
	 * Its hashCode is sent as the request key with every report request.
	 */
	private Serializable dataObject;

	private String localDocumentFileName;

	/**
	 * Prefix for every report, category and global key, for example "Foo.42".
	 */
	private String keyContext;

	private List<IReportCategory> reportCategories;

	/**
	 * A HashSet, so membership depends on IReport equals and hashCode; getSelection hands out this
	 * same set for callers to change.
	 */
	private Set<IReport> selectedReports;

	private boolean showInPdf;

	/**
	 * Per-report-id overrides that addDefaultPropertiesTo applies; they only take effect if set
	 * before loaded() runs.
	 */
	private Map<String, ReportProperties> defaultProperties;

	private MyDialogSettings settings;

	private IDialogSettings3 productSection;

	private IDialogSettings3 globalSettings;

	/**
	 * Both RDP values are captured once at construction and are not refreshed later.
	 */
	private boolean rdpSession;

	private String rdpClientName;
	/**
	 * Sent with every server call; it stays null until setNip is called.
	 */
	private String nip = null;
		
    /**
     * The local file is attached to each report only if it still exists at the moment the
     * container is built.
     */
    public PrintController(Serializable dataObject, String keyContext, String localFileName) {
        this(dataObject, keyContext);
        this.localDocumentFileName = localFileName;
    }

    /**
     * With no explicit key, the context comes from the data: a non-empty Collection of Foo objects
     * gives "Foo". An empty collection leaves keyContext null, and the keys then begin with
     * "null.". A null dataObject with no key throws NullPointerException.
     */
    public PrintController(Serializable dataObject, String keyContext) {
        this.dataObject = dataObject;
        if (keyContext != null) {
            this.keyContext = keyContext;
        } else {
            if (this.dataObject instanceof Collection) {
                Collection<?> c = (Collection<?>)this.dataObject;
                if (c.size() > 0) {
                    this.keyContext = c.iterator().next().getClass().getSimpleName();
                }
            } else if (this.dataObject instanceof IDDataObject) {
                IDDataObject idDataObject = (IDDataObject)this.dataObject;
                this.keyContext = idDataObject.getReferingClass().getSimpleName();
            } else {
                this.keyContext = this.dataObject.getClass().getSimpleName();
            }
        }
        settings = new MyDialogSettings(".print.xml", "root");

        globalSettings = settings.getOrCreateSection("global");

        productSection = settings.getOrCreateSection("tree");
        
        // Reads the key keyContext + ".SHOW_IN_PDF" from the global section.
        showInPdf = globalSettings.getBoolean(computeKey(SHOW_IN_PDF));
        
        selectedReports = new HashSet<>();
        
        rdpSession = LibPlugin.getDefault().getRdpStateMonitor().isRdpSession();
        rdpClientName = LibPlugin.getDefault().getRdpStateMonitor().getClientName();
    }

    /**
     * @return the loaded report categories
     */
    public List<IReportCategory> getCategories() {
        return reportCategories;
    }

    /**
     * @param category
     * @return all reports for the given category
     */
    public List<IReport> getReports(IReportCategory category) {
        return category.getReports();

    }

    /**
     * @return all selected reports
     */
    public Set<IReport> getSelection() {
        // Returns the live field rather than a copy, so adding or removing reports here changes
        // what print and savePreferences see.
        return selectedReports;
    }

    /**
     * Asks for XML output of the selected reports. It skips the printer checks and PDF handling in
     * getReportContainerToSend, and it leaves "xml" set on each report's properties after the
     * call.
     */
    public void printXml() throws Exception {
        Set<IReport> lstReport = getSelection();
        if (lstReport.isEmpty()) {
            throw new StatusException(new Status(IStatus.Severity.WARNING, AUCUN_RAPPORT_DE_SELECTIONNE));
        }

        for (IReport report : lstReport) {
            report.getProperties().setOutput("xml");
        }

        XReportContainer reportContainerToSend = new XReportContainer();
        reportContainerToSend.setLstReport(lstReport);
        ReportCallback callback = new ReportCallback("XML", showInPdf, false, BaseAccessorClient.defaultStatusHandler);
        callback.setDataObject(dataObject);
        callback.setReportContainer(reportContainerToSend);

        try {
            // Returns before the reports arrive; the callback handles the result.
            ReportAccessorClient.getInstance().getFinishedReports(dataObject.hashCode(), nip, Application.get().getGlobalInstances().getSession(),
                    dataObject, reportContainerToSend, callback);
        } catch (CannotConnectToServerException e) {
            // The callback is dropped before rethrowing so a failed request does not leave it
            // pending; a connection failure is rethrown without being logged.
            if (callback != null && !callback.killed()) {
                callback.kill();
            }
            throw e;
        } catch (Exception e) {
            logger.log(Level.SEVERE, new StringBuilder("Failed to getFinisedReports ").append(reportContainerToSend).append(", with object ").append(dataObject).toString());

            if (callback != null && !callback.killed()) {
                callback.kill();
            }
            throw e;
        }
    }

    /**
     * Blocking version of print. It returns an empty map when the response is null, its status is
     * missing or not ok, or it carries no container; otherwise it returns only the PDF-type
     * finished reports, keyed by report.
     */
    public Map<IReport, XFinishedReport> printSync() throws Exception {
        XReportContainer reportContainerToSend = getReportContainerToSend();
        ReturnObject ro = ReportAccessorClient.getInstance().getFinishedReportsSync(dataObject.hashCode(), nip, Application.get().getGlobalInstances().getSession(), dataObject,
                reportContainerToSend);

        if (ro != null && ro.getStatus() != null && ro.getStatus().isOkToProceed()) {
            XReportReturnContainer container = (XReportReturnContainer) ro.getObj();
            if (container != null) {
                return container.getPdfTypeXFinishedReport();
            }
            return Collections.emptyMap();
        } else {
            return Collections.emptyMap();
        }
    }

    /**
     * Launches an asynchronous request to print it.
     * 
     * @throws Exception
     */
    public void print() throws Exception {
        // Built first, so a missing selection or an unknown printer throws before any callback
        // exists.
        XReportContainer reportContainerToSend = getReportContainerToSend();

        ReportCallback callback = null;
        // The shortcut applies only to a single LightweightReport that already holds a finished
        // report; it passes that report and its document count to the callback instead of the
        // plain callback.
        if (getSelection().size() == 1) {
            // a single lightweight report that already carries its finished report
            IReport report = getSelection().iterator().next();
            if (report instanceof LightweightReport && ((LightweightReport) report).getFinishedReport() != null) {
                LightweightReport lwr = (LightweightReport) report;
                String repOutput = "PDF";
                boolean viewInPdf = showInPdf;
                if ("csv".equals(report.getProperties().getValue("output", "pdf"))) {
                    repOutput = "CSV";
                    // This change applies to this call only and is not saved. The
                    // container was already built above with the earlier value, so printer filling
                    // and the ACTUAL_SIZE mode followed that value, not this one.
                    viewInPdf = false;
                }
                callback = new ReportCallback(repOutput, viewInPdf, false, lwr.getFinishedReport(),
                        lwr.getNumberOfDocuments(), BaseAccessorClient.defaultStatusHandler);
            }
        }
        // Used for multiple selections and for any report without a ready finished report.
        if (callback == null) {
            callback = new ReportCallback("PDF", showInPdf, false, BaseAccessorClient.defaultStatusHandler);
        }
        callback.setDataObject(dataObject);
        callback.setReportContainer(reportContainerToSend);

        try {
            ReportAccessorClient.getInstance().getFinishedReports(dataObject.hashCode(), nip, Application.get().getGlobalInstances().getSession(),
                    dataObject, reportContainerToSend, callback);
        } catch (CannotConnectToServerException e) {
            if (callback != null && !callback.killed()) {
                callback.kill();
            }
            throw e;
        } catch (Exception e) {
            logger.log(Level.SEVERE, new StringBuilder("Failed to getFinisedReports ").append(reportContainerToSend).append(", with object ").append(dataObject).toString());

            if (callback != null && !callback.killed()) {
                callback.kill();
            }
            throw e;
        }
    }

    /**
     * Checks the selection, then prepares every selected report in a fixed order: printers first,
     * but only when printing rather than viewing; ACTUAL_SIZE print mode only when viewing; then
     * the local file and output format. If a report names a printer that is not in the list,
     * earlier reports in the loop have already received the default printer when the warning is
     * thrown.
     */
    private XReportContainer getReportContainerToSend() {
        Set<IReport> lstReport = getSelection();

        if (lstReport.isEmpty()) {
            throw new StatusException(new Status(IStatus.Severity.WARNING, AUCUN_RAPPORT_DE_SELECTIONNE));
        }

        if (showInPdf == false) {
            String defaultPrinter = getDefaultPrinter();
            // fill in missing printers, reject printers not in the list
            for (IReport report : lstReport) {
                String printer = report.getProperties().getPrinter(null);
                if (printer == null) {
                    // The default may itself be null when neither the preferences nor the system
                    // provide a printer.
                    report.getProperties().setPrinter(defaultPrinter);
                } else {
                    if (!isPrinterInPrinterList(printer)) {
                        throw new StatusException(new Status(IStatus.Severity.WARNING, new StringBuilder(String.valueOf(ERREUR_IMPRIMANTE)).append(printer).toString()));
                    }
                }
            }
        }

        if (showInPdf) {
            // force print mode to actual size, in view mode
            for (IReport report : lstReport) {
                report.getProperties().put((IReportProperty) new PrintModeProperty(PrintMode.ACTUAL_SIZE));
            }
        }

        // pass the local document file name and set the output format
        for (IReport report : lstReport) {
            if (localDocumentFileName != null && new File(localDocumentFileName).exists()) {
                report.getProperties().put("localDocumentfileName", localDocumentFileName);
            }
            // Any output other than "csv" becomes "pdf", so "xml" left over from printXml is reset
            // here.
            if ("csv".equals(report.getProperties().getValue("output", "pdf"))) {
                report.getProperties().setOutput("csv");
            } else {
                report.getProperties().setOutput("pdf");
            }
        }

        XReportContainer reportContainerToSend = new XReportContainer();
        reportContainerToSend.setLstReport(lstReport);
        return reportContainerToSend;
    }

    /**
     * Fetches the categories asynchronously, and loaded() runs when the response arrives. On
     * failure the callback is told of the exception and killed; nothing is rethrown, and only
     * failures other than connection errors are logged.
     */
    public void loadReports(IProgressMonitor2 monitor) {
        ProgressMonitor2Callback callback = new ProgressMonitor2Callback(monitor) {
            @Override
            public void responseReceivedOverride(ReturnObject response) throws Exception {
                XReportContainer container = (XReportContainer) response.getObj();
                if (container != null && container.getCategories() != null) {
                    // Copies the categories into a fresh list; a missing container or category
                    // list yields an empty list, so reportCategories is never null after a
                    // response.
                    loaded(new ArrayList<>(container.getCategories()));
                } else {
                    loaded(new ArrayList<>());
                }
            }
        };

        try {
            ReportAccessorClient.getInstance().getReports(dataObject.hashCode(), nip, Application.get().getGlobalInstances().getSession(), callback,
                    dataObject);
        } catch (CannotConnectToServerException e) {
            callback.exception(e);
            if (callback != null) {
                callback.kill();
            }
        } catch (Exception e) {
            callback.exception(e);
            if (callback != null) {
                callback.kill();
            }
            logger.log(Level.SEVERE, new StringBuilder("Failed to getReports for object ").append(dataObject).toString(), e);
        }
    }

    /**
     * For each report, defaults are applied first and saved values second, so saved values win.
     * The report is added to the selection when its section says CHECKED "1". Reports with no
     * saved section keep their defaults and stay unselected. The selection is never cleared here,
     * so repeated loads only add to it.
     */
    protected void loaded(ArrayList<IReportCategory> list) {
        this.reportCategories = list;

        if (reportCategories != null) {
            for (IReportCategory c : reportCategories) {
                for (IReport report : getReports(c)) {
                    addDefaultPropertiesTo(report.getId(), report.getProperties());

                    String sectionKey = computeKey(report);
                    IDialogSettings3 section = productSection.getSection(sectionKey);
                    if (section != null) {
                        String checked = section.get(CHECKED);
                        if ("1".equals(checked)) {
                            selectedReports.add(report);
                        }

                        setReportPropertiesFromDialogSettings(section, report.getProperties());
                    }
                }
            }

        }

    }

    /**
     * Only properties already present in the report can be restored, since the loop walks its
     * existing properties. A missing entry, or XML that parses to null, leaves the current value
     * unchanged.
     */
    private void setReportPropertiesFromDialogSettings(IDialogSettings3 ds, ReportProperties referenceProperties) {
        for (IReportProperty p : referenceProperties) {
            String name = p.name();
            // During an RDP session, printer and page format are read from keys such as
            // "CLIENT1.printer", so each remote client keeps its own values.
            if (rdpSession && isThisAnRdpProperty(p.name())) {
                name = rdpClientName + "." + p.name();
            }
            String xml = ds.get(name);
            if (xml != null) {
                Object value = p.fromXml(xml);
                if (value != null) {
                    p.setValue(value);
                }
            }
        }
    }

    /**
     * Copies and orientation are filled in only when they are absent, while printer and page
     * format are always reset to null. Entries in defaultProperties for this report id then
     * overwrite all of these. For example, a report with no copies value ends with 1 copy unless
     * its default map sets another number.
     */
    private void addDefaultPropertiesTo(String reportId, ReportProperties properties) {
        if (properties.getValue("numberofcopies", null) == null) {
            properties.put((IReportProperty) new NumberOfCopiesProperty(1));
        }
        if (properties.getValue("orientation", null) == null) {
            properties.put((IReportProperty) new OrientationProperty(Orientation.PORTRAIT));
        }

        // Always present afterwards, so setReportPropertiesFromDialogSettings can then restore a
        // saved printer and page format.
        properties.put((IReportProperty) new PrinterProperty(null));
        properties.put((IReportProperty) new PageFormat2Property(null));

        if (defaultProperties != null && defaultProperties.size() > 0) {
            ReportProperties reportProperties = defaultProperties.get(reportId);
            if (reportProperties != null) {
                for (IReportProperty<?> p : reportProperties) {
                    properties.put(p);
                }
            }
        }
    }

    /**
     * Get default printer. Look at preferences first, then to system printer.
     * 
     * @return default printer name
     */
    public String getDefaultPrinter() {
        // The preference wins whenever it is non-null; the system default is consulted only when
        // no preference is stored.
        String printer = getPreferenceDefaultPrinter();
        if (printer == null) {
            printer = getSystemDefaultPrinter();
        }
        return printer;
    }

    /**
     * Get default printer, from system.
     * 
     * @return default printer name
     */
    public String getSystemDefaultPrinter() {
        // Cached only once it is non-null; a null result is requested again on the next call.
        if (systemDefaultPrinter == null) {
            systemDefaultPrinter = LibPlugin.getDefault().getPrinterList().getDefaultPrinter();
        }
        return systemDefaultPrinter;
    }

    /**
     * Get default printer from preferences.
     * 
     * @return default printer name
     */
    public String getPreferenceDefaultPrinter() {
        if (preferenceDefaultPrinter == null) {
            String key = computePreferenceDefaultPrinterKey();
            preferenceDefaultPrinter = globalSettings.get(key);
        }
        return preferenceDefaultPrinter;
    }

    /**
     * Set default printer into preferences. Reset default printer if
     * printer is null. Preferences are then saved, see
     * {@link #savePreferences()}.
     * 
     * @param printer
     */
    public void setDefaultPrinter(String printer) {
        // Saves the whole settings file right away, not just this key.
        preferenceDefaultPrinter = printer;
        String key = computePreferenceDefaultPrinterKey();
        if (printer == null) {
            globalSettings.removeItem(key);
        } else {
            globalSettings.put(key, printer);
        }
        
        savePreferences();
    }
    
    /**
     * Look in the list of printers validate the one received in argument is
     * allowed.
     * 
     * @param printer
     * @return true if printer is in printer list, false otherwise.
     */
    public boolean isPrinterInPrinterList(String printer) {
        // Arrays.binarySearch gives a dependable answer only if the array is sorted in natural
        // String order, and it matches names exactly, including case.
        String[] printerList = getPrinterList();
        int index = Arrays.binarySearch(printerList, printer);
        if (index >= 0) {
            return true;
        }
        return false;
    }

    /**
     * Get the printer's list.
     * 
     * @return printers a list of printers.
     */
    public String[] getPrinterList() {
    	if (printers == null) {
    		printers = LibPlugin.getDefault().getPrinterList().getPrinters();
    	}
    	return printers;
    }
    
    /**
     * Clearing the cache makes the next getPrinterList call read the list in the newly chosen
     * mode.
     */
    public void setUseJavaPrinterList(boolean b) {
    	printers = null;
    	LibPlugin.getDefault().setUseJavaPrinterList(b);
    }
    
    public boolean isUseJavaPrinterList() {
    	return LibPlugin.getDefault().isUseJavaPrinterList();
    }

    /**
     * The report key is the context and the report id joined by a dot, for example "Foo.42"; the
     * same key names the report's section in the "tree" settings.
     */
    public String computeKey(IReport report) {
        return new StringBuilder(String.valueOf(keyContext)).append(".").append(report.getId()).toString();
    }

    public String computeKey(IReportCategory category) {
        return new StringBuilder(String.valueOf(keyContext)).append(".").append(category.getId()).toString();
    }

    private String computeKey(String key1) {
        return new StringBuilder(String.valueOf(keyContext)).append(".").append(key1).toString();
    }

    /**
     * The key does not include keyContext, so one default printer is shared by all contexts on a
     * machine, or by each RDP client, as in prefix + "CLIENT1.DEFAULT_PRINTER".
     */
    private String computePreferenceDefaultPrinterKey() {
        if (rdpSession) {
            return new StringBuilder(String.valueOf(settings.getKeyPrefix())).append(rdpClientName).append(".").append(DEFAULT_PRINTER).toString();
        } else {
            return new StringBuilder(String.valueOf(settings.getKeyPrefix())).append(DEFAULT_PRINTER).toString();
        }
    }

    /**
     * Creates the section if it is missing but does not save; the file changes only at the next
     * save.
     */
    public IDialogSettings3 getPreferences(IReportCategory category) {
        String key = computeKey(category);
        IDialogSettings3 section = productSection.getSection(key);
        if (section == null) {
            section = productSection.addNewSection(key);
        }
        return section;
    }

    public IDialogSettings3 getPreferences(IReport report) {
        String key = computeKey(report);
        IDialogSettings3 section = productSection.getSection(key);
        if (section == null) {
            section = productSection.addNewSection(key);
        }
        return section;
    }

    /**
     * Records only the checked state of each report, with no property values, and then writes the
     * file once at the end.
     */
    public void savePreferences(Collection<IReport> c) {
        for (IReport report : c) {
            savePreferencesReport(report, null);
        }

        savePreferences();
    }

    public void savePreferences(IReport report, Collection<IReportProperty<?>> modifiedProperties) {
        savePreferencesReport(report, modifiedProperties);

        savePreferences();
    }

    /**
     * Always rewrites CHECKED from the current selection. Properties are written as XML only when
     * the caller passes the changed ones; a null collection leaves stored values untouched.
     */
    private void savePreferencesReport(IReport report, Collection<IReportProperty<?>> modifiedProperties) {
        String key = computeKey(report);
        IDialogSettings3 section = productSection.getSection(key);
        if (section == null) {
            section = productSection.addNewSection(key);
        }

        if (selectedReports.contains(report)) {
            section.put(CHECKED, "1");
        } else {
            section.put(CHECKED, "0");
        }

        if (modifiedProperties != null) {
            for (IReportProperty<?> p : modifiedProperties) {
                String name = p.name();
                if (rdpSession && isThisAnRdpProperty(p.name())) {
                    name = rdpClientName + "." + p.name();
                }
                section.put(name, p.toXml());
            }
        }
    }

    /**
     * return true if the property is for rdp session. It means paper format and printer currently.
     * @param name
     * @return true for the printer and page format properties
     */
    private boolean isThisAnRdpProperty(String name) {
        if ("printer".equals(name) || "pageFormat".equals(name)) {
            return true;
        }
        return false;
    }

    public void savePreferences() {
        settings.save();
    }

    public boolean getShowInPdf() {
        return showInPdf;
    }

    /**
     * Unlike setGlobalPreference, this saves the file at once.
     */
    public void setShowInPdf(boolean showInPdf) {
        this.showInPdf = showInPdf;

        String key = computeKey(SHOW_IN_PDF);
        globalSettings.put(key, showInPdf);

        savePreferences();
    }

    /**
     * Not saved here; the value reaches disk only at the next savePreferences call.
     */
    public void setGlobalPreference(String key, String value) {
        String key2 = computeKey(key);
        globalSettings.put(key2, value);
    }

    public String getGlobalPreference(String key) {
        String key2 = computeKey(key);
        return globalSettings.get(key2);
    }
    
    /**
     * Builds the full stored key as the settings prefix, the RDP client name for printer or
     * pageFormat, and then the property name, and removes that exact key from every report
     * section. Nothing is saved afterwards.
     */
    public void eraseReportPropertyForAllReports(String propertyName) {
    	String prefix = settings.getKeyPrefix();
    	if (rdpSession && isThisAnRdpProperty(propertyName)) {
    		prefix += rdpClientName + ".";
    	}
    	propertyName =  prefix + propertyName;
    	for (IDialogSettings3 reportSection : productSection.getSections()) {
    		Set<Map.Entry<String, Object>> items = reportSection.items();
    		for (Map.Entry<String, Object> e : items) {
    			String key = e.getKey();
				if (propertyName.equals(key)) {
    	    		reportSection.removeItem(key);
    			}
    		}
    	}
    	
    }
    
    /**
     * Removes every item in every report section whose key starts with the settings key prefix,
     * whatever property it belongs to; like the single-property version, it does not save.
     */
    public void eraseAllReportPropertyForAllReports() {
    	String prefix = settings.getKeyPrefix();
    	
    	for (IDialogSettings3 reportSection : productSection.getSections()) {
    		Set<Map.Entry<String, Object>> items = reportSection.items();
    		for (Map.Entry<String, Object> e : items) {
    			String key = e.getKey();
				if (key.startsWith(prefix)) {
    	    		reportSection.removeItem(key);
    			}
    		}
    	}
    	
    }

    /**
     * @return the rdpClientName
     */
    public String getRdpClientName() {
        return rdpClientName;
    }
    
    /**
     * @return true if running in an rdp session
     */
    public boolean isRdpSession() {
        return rdpSession;
    }
    
    public void doResetReportService() {
        try {
            // The request key is this controller's hashCode, not the data object's one used by the
            // print requests.
            int uniqueKey = hashCode();
			boolean useFileAsSource = true;
            ReportAccessorClient.getInstance().reset(uniqueKey, useFileAsSource, Application.get()
            	.getGlobalInstances()
            	.getSession());
        } catch (Exception e) {
       // A failed reset is only logged; callers get no exception.
       logger.log(Level.SEVERE,"Error reseting report service",e);   
        }
    }
    
	public Map<String, ReportProperties> getDefaultProperties() {
		return defaultProperties;
	}

	public void setDefaultProperties(Map<String, ReportProperties> defaultProperties) {
		this.defaultProperties = defaultProperties;
	}

	/**
	 * The browser argument has no effect; both overloads behave the same.
	 */
	@Override
	public List<String> printSyncToUrl(IServerRequest.Browser browser) throws Exception {
		return printSyncToUrl();
	}
	
	public List<String> printSyncToUrl() throws Exception {
		// With direct printing on, reports are fetched synchronously and printed locally;
		// otherwise the ordinary asynchronous print runs and the list is empty.
		if(Application.get().getPersonPluginController().getDirectPrint()) {
			// The list holds one entry per finished report: an empty string when every document
			// printed, otherwise the URL set for the last document that could not print. On a Mac
			// no URL is set and an external viewer is opened instead.
			List<String> printUrls =  printSync().entrySet().stream().map(e -> { 
				Map<PrintService, PageFormat> mapPS = null;
				try {
					String returnUrl = "";
					XFinishedReport fr = e.getValue();
					PrintService ps = PrintServiceLookup.lookupDefaultPrintService();
					PageFormat pageFormat = PrintPdfX.defaultPageFormat(ps);
					double width = pageFormat.getWidth(), height = pageFormat.getHeight();
					for (XFinishedDocument fd : fr.getDocuments()) {
						boolean hasPrinted = false;
						PrintPdfX job = new PrintPdfX(fd.data);
						double size[] = job.getFirstPageSize();
						// A document matches when both its first-page dimensions are within 15% of
						// the page format. For example, a 612x792 default page against a 595x842
						// document gives differences of 17 < 91.8 and 50 < 118.8, so it prints on
						// the default service.
						if (Math.abs(width - size[0]) < width * 0.15 && Math.abs(height - size[1]) < height * 0.15) {
							try {
								doDirectPrint(ps, pageFormat, "DirectPrint-", job);
								hasPrinted = true;
							} catch (Exception e1) {
								logger.log(Level.SEVERE, "Failed to print report " + e.getKey().toString() + ", with object " + dataObject);
							}
						}else {
							// look for a printer whose default page matches the document size
							if (mapPS == null) {
								mapPS = new HashMap<>();
								PrintService[] printServices = PrintServiceLookup.lookupPrintServices(null, null);
								for(PrintService psc:printServices) {
									PageFormat pf = PrintPdfX.defaultPageFormat(psc);
									mapPS.put(psc, pf);
								}
							}
							// HashMap order is unspecified, so when several printers match, the
							// first one found takes the job.
							for (Map.Entry<PrintService, PageFormat> prtSrv:mapPS.entrySet()) {
								try {
									double w = prtSrv.getValue().getWidth(), h = prtSrv.getValue().getHeight();
									if (Math.abs(w - size[0]) < w * 0.15 && Math.abs(h - size[1]) < h * 0.15) {
										doDirectPrint(prtSrv.getKey(), prtSrv.getValue(), "DirectPrint-", job);
										hasPrinted = true;
										break;
									}
								} catch (Exception e1) {
									logger.log(Level.SEVERE, "Failed to Print report " + e.getKey().toString() + ", with object " + dataObject);
								}
							}
						}
						if(!hasPrinted) {
							if(UI.OS_MAC) {
								ReportCallback.showWithExternalViewer(e.getKey(), fr);
							}else {
								// The resource is made from the report's whole document,
								// fr.getDocument(), not from the single document that failed.
								returnUrl = WebApplication.get().getWebResourcesDelegate().newHtmlPdfResource(fr.getDocument()).getUrl();
								
							}
						}
					}
					return returnUrl;
				} catch (Exception e1) {
					// The lambda cannot throw checked exceptions, so failures are wrapped and stop
					// the stream at the first report that fails.
					throw new RuntimeException("Print report failed" + e.getKey().toString(),e1);
				}
			}).collect(Collectors.toList());
			return printUrls;
		}else {
			print();
			return Collections.emptyList();
		}
	}
	
	public final void setNip(String nip){
		this.nip = nip;
	}
	
	/**
	 * Prints one copy at actual size, named with the given prefix plus the current time in
	 * milliseconds, for example "DirectPrint-" followed by the millisecond count.
	 */
	private void doDirectPrint(PrintService ps, PageFormat pageFormat,  String doc, PrintPdfX job) throws PrinterException {
		job.setPageFormat(pageFormat);
		PrinterJob pJob = PrinterJob.getPrinterJob();
		pJob.setCopies(1);
		pJob.setJobName(new StringBuilder(String.valueOf(doc)).append(System.currentTimeMillis()).toString());
		// The service passed in is used when there is one; otherwise the job keeps
		// the service it was created with.
		if (ps != null) {
			pJob.setPrintService(ps);
		}
		job.setJob(pJob);
		job.setPrintMode(ca.ralvivio.ofys.ui.pdf.PrintPdfX.PRINT_MODE.ACTUAL_SIZE);
		job.print();
	}    
}
