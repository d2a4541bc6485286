/*
 * Fetches report data through the report accessor taken from the application at construction and
 * casts the payloads to report containers. getFinishedReports takes an XReportContainer, the type
 * getReport returns, together with criteria and pin. reset simply forwards its flag.
 */
package ca.ralvivio.ofys.ui.dashboard.accessor;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.IReportAccessor;
import ca.ralvivio.ofys.data.middle.dataobjects.XReportContainer;
import ca.ralvivio.ofys.data.middle.dataobjects.XReportReturnContainer;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;

import java.io.Serializable;

public class ReportSyncAccessorClient extends AbstractDashboardAccessorClient {

	private IReportAccessor accessor;

	public ReportSyncAccessorClient() {
		this.accessor = Application.get().getDataAccessors().getReportAccessor();
	}

	public XReportContainer getReport(final Serializable criteria, final String pin) {
		final ReturnObject re = accessor.getReports(criteria, pin);
		return (XReportContainer) re.getObj();
	}

	public XReportReturnContainer getFinishedReports(final Serializable criteria, final XReportContainer container,
			final String pin) {
		final ReturnObject re = accessor.getFinishedReports(criteria, container, pin);
		return (XReportReturnContainer) re.getObj();
	}

	public void reset(final boolean reset) {
		accessor.reset(reset);
	}

}
