/*
 * Groups named report queries under a category name and id, built either from given values or from
 * an IReportCategory.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IReport;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IReportCategory;

import java.util.ArrayList;
import java.util.List;

public class CReportContainer {

	public String name;

	public String id;

	public List<CReportQuery> reports;

	public String getName() {
		return name;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(final String id) {
		this.id = id;
	}

	public List<CReportQuery> getReports() {
		return reports;
	}

	public void setReports(final List<CReportQuery> reports) {
		this.reports = reports;
	}


	public CReportContainer(final String name, final String id, final List<CReportQuery> reports) {
		super();
		this.name = name;
		this.id = id;
		this.reports = reports;
	}

	/**
	 * Creates a new list and adds one CReportQuery per report, in the order the category returns
	 * them; a category with no reports gives an empty list.
	 */
	public CReportContainer(final IReportCategory repCat) {

		name = repCat.getName();
		id = repCat.getId();
		reports = new ArrayList<CReportQuery>();

		for (IReport rep : repCat.getReports()) {
			getReports().add(new CReportQuery(rep));
		}
	}


}
