/*
 * Serializable holder pairing a collection of reports with a collection of report categories. Both
 * start as empty lists, so the getters return empty collections rather than null until a setter
 * replaces them. The setters keep the caller's collection as given.
 */
package ca.ralvivio.ofys.data.middle.dataobjects;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IReport;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IReportCategory;
import ca.ralvivio.util1.JoinList;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;

public final class XReportContainer implements Serializable {

	private static final long serialVersionUID = 1L;
	private Collection<? extends IReport> lstReport = Collections.emptyList();
	private Collection<? extends IReportCategory> lstReportCategory = Collections.emptyList();

	public Collection<? extends IReport> getLstReport() {
		return lstReport;
	}
	public void setLstReport(Collection<? extends IReport> lstReport) {
		this.lstReport = lstReport;
	}
	
	public Collection<? extends IReportCategory> getCategories() {
		return lstReportCategory;
	}
	public void setCategories(Collection<? extends IReportCategory> lstReportCategory) {
		this.lstReportCategory = lstReportCategory;
	}
	@Override
	public String toString() {
		// Null and empty both print as an empty container. Otherwise each report appears as its
		// name and properties on its own tab-indented line.
		if (lstReport == null || lstReport.size() == 0) {
			return String.format("XReportContainer []");
		}
		JoinList list = new JoinList("\n\t");
		for (IReport report : lstReport) {
			list.add(report.getName() + "(" + report.getProperties() + ")");
		}
		return String.format("XReportContainer [" + list.toString() + "]");
	}
	
	
}
