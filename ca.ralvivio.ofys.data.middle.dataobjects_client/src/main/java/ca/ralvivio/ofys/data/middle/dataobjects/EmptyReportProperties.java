/*
 * Read-only empty instance: both mutators throw UnsupportedOperationException.
 */
package ca.ralvivio.ofys.data.middle.dataobjects;

import ca.ralvivio.ofys.data.middle.dataobjects.properties.IReportProperty;

/**
 * The shared empty ReportProperties (ReportProperties.EMPTY_REPORT_PROPERTIES): it cannot be
 * changed. Its clone is an ordinary, changeable, empty ReportProperties.
 */
final class EmptyReportProperties extends ReportProperties {

	private static final long serialVersionUID = 1L;

	@Override
	public IReportProperty put(IReportProperty property) {
		throw new UnsupportedOperationException("EMPTY_REPORT_PROPERTIES cannot be changed");
	}

	@Override
	public IReportProperty remove(String name) {
		throw new UnsupportedOperationException("EMPTY_REPORT_PROPERTIES cannot be changed");
	}

	@Override
	public ReportProperties clone() {
		return new ReportProperties();
	}
}
