/*
 * Client form of one report: its id, name, print mode and properties keyed by name. It is built
 * either from given values or from an IReport, whose properties are each wrapped in a
 * CReportProperty.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IReport;
import ca.ralvivio.ofys.data.middle.dataobjects.properties.IReportProperty;
import ca.ralvivio.ofys.data.middle.dataobjects.properties.report.PrintMode;

import java.util.LinkedHashMap;
import java.util.Map;

public class CReportQuery {

	
	public String id;
	public String name;
	public PrintMode printMode;
	public Map<String, CReportProperty> properties;
	
	
	public String getId() {
		return id;
	}

	public void setId(final String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public PrintMode getPrintMode() {
		return printMode;
	}

	public void setPrintMode(PrintMode printMode) {
		this.printMode = printMode;
	}

	public Map<String, CReportProperty> getProperties() {
		return properties;
	}

	public void setProperties(final Map<String, CReportProperty> properties) {
		this.properties = properties;
	}
	
	
	public CReportQuery(final String id, final String name, final PrintMode printMode,
			final Map<String, CReportProperty> properties) {
		super();
		this.id = id;
		this.name = name;
		this.printMode = printMode;
		this.properties = properties;
	}


	public CReportQuery(final IReport rep) {
		
		id = rep.getId();
		name = rep.getName();
		printMode = rep.getPrintMode();
		// A LinkedHashMap keeps the properties in the order the report returns them.
		properties = new LinkedHashMap<String, CReportProperty>();
		
		for(IReportProperty prop : rep.getProperties()) {
			prop.getClass().getSimpleName();
			// Keys come from prop.name(), so when two properties share a name only the later one
			// stays in the map.
			properties.put(prop.name(), new CReportProperty(prop));		
		}
	}


	public CReportQuery() {
		
	}

	
}
