/*
 * Names a report to print by server id, display name and print mode. It carries its properties
 * and, for documents already produced, the finished report and document count. Id, name and print
 * mode are fixed at construction, and the rest can be set later.
 */
package ca.ralvivio.ofys.data.middle.dataobjects;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IReport;
import ca.ralvivio.ofys.data.middle.dataobjects.properties.report.PrintMode;

import java.io.Serializable;

/**
 * A report to print, named by its id on the report server, with its display name, print mode and
 * properties. When the document is already made (a fax, a scanned document), it carries it as a
 * finished report with its number of documents, and nothing is asked from the report server.
 */
public final class LightweightReport implements IReport, Serializable {
	private static final long serialVersionUID = 1L;

	private final String id;
	private final String name;
	private final PrintMode printMode;
	/**
	 * Starts as a new empty set, so getProperties is never null unless setProperties(null) is
	 * called.
	 */
	private ReportProperties properties = new ReportProperties();
	/**
	 * Null for a report the report server must still produce.
	 */
	private XFinishedReport finishedReport;
	/**
	 * Set together with finishedReport and left null otherwise.
	 */
	private Integer numberOfDocuments;

	public LightweightReport(String id, String name, PrintMode printMode) {
		this.id = id;
		this.name = name;
		this.printMode = printMode;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public PrintMode getPrintMode() {
		return printMode;
	}

	@Override
	public ReportProperties getProperties() {
		return properties;
	}

	@Override
	public void setProperties(ReportProperties reportProperties) {
		this.properties = reportProperties;
	}

	public XFinishedReport getFinishedReport() {
		return finishedReport;
	}

	public void setFinishedReport(XFinishedReport finishedReport) {
		this.finishedReport = finishedReport;
	}

	public Integer getNumberOfDocuments() {
		return numberOfDocuments;
	}

	public void setNumberOfDocuments(Integer numberOfDocuments) {
		this.numberOfDocuments = numberOfDocuments;
	}

	@Override
	public String toString() {
		// Leaves out the properties and the finished report.
		return "LightweightReport [id=" + id + ", name=" + name + ", printMode=" + printMode + "]";
	}
}
