/*
 * Maps each report to its finished result in insertion order and offers four views that select
 * entries by output format. Each view builds a new LinkedHashMap of the entries whose properties
 * report csv, pdf, html or xml. The selection therefore keeps the original order, and changing it
 * leaves reports untouched.
 */
package ca.ralvivio.ofys.data.middle.dataobjects;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IReport;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public final class XReportReturnContainer implements Serializable {
	
	private static final long serialVersionUID = 304627365908665500L;
	private Map<IReport, XFinishedReport> reports = new LinkedHashMap<IReport, XFinishedReport>();
	
	public Map<IReport, XFinishedReport> getReports() {
		return reports;
	}
	
	public void setReports(Map<IReport, XFinishedReport> reports ) {
		this.reports = reports;
	}
	
	/**
	 * A null reports map gives an empty result. Every value, and its properties, must be non-null
	 * or the loop throws. An entry whose output is none of the four names appears in no view.
	 */
	public Map<IReport, XFinishedReport> getCsvTypeXFinishedReport() {
		Map<IReport, XFinishedReport> map = new LinkedHashMap<IReport, XFinishedReport>();
		if (reports != null)
		for (final Map.Entry<IReport, XFinishedReport> entry : reports.entrySet()) {
			// Comparing with the constant first keeps a null output from throwing; such an entry
			// simply does not match.
			if ("csv".equals(entry.getValue().getProperties().getOutput(null))) {
				map.put(entry.getKey(), entry.getValue());
			}
		}
		return map;
	}

	public Map<IReport, XFinishedReport> getPdfTypeXFinishedReport() {
		Map<IReport, XFinishedReport> map = new LinkedHashMap<IReport, XFinishedReport>();
		if (reports != null)
		for (final Map.Entry<IReport, XFinishedReport> entry : reports.entrySet()) {
			if ("pdf".equals(entry.getValue().getProperties().getOutput(null))) {
				map.put(entry.getKey(), entry.getValue());
			}
		}
		return map;
	}

	public Map<IReport, XFinishedReport> getHtmlTypeXFinishedReport() {
		Map<IReport, XFinishedReport> map = new LinkedHashMap<IReport, XFinishedReport>();
		if (reports != null)
		for (final Map.Entry<IReport, XFinishedReport> entry : reports.entrySet()) {
			if ("html".equals(entry.getValue().getProperties().getOutput(null))) {
				map.put(entry.getKey(), entry.getValue());
			}
		}
		return map;
	}

	public Map<IReport, XFinishedReport> getXmlTypeXFinishedReport() {
		Map<IReport, XFinishedReport> map = new LinkedHashMap<IReport, XFinishedReport>();
		if (reports != null)
		for (final Map.Entry<IReport, XFinishedReport> entry : reports.entrySet()) {
			if ("xml".equals(entry.getValue().getProperties().getOutput(null))) {
				map.put(entry.getKey(), entry.getValue());
			}
		}
		return map;
	}
}
