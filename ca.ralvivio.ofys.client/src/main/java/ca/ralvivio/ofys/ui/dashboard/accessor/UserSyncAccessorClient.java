/*
 * Forwards user-related dashboard requests to the user accessor fetched from the application at
 * construction. Count queries unwrap their payload into XUserDashboardCounts, user selection into
 * a list, and the research query into XResearchActivityCriteria. Unblocking a user and changing a
 * password return the raw ReturnObject so callers can read the outcome.
 */
package ca.ralvivio.ofys.ui.dashboard.accessor;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.IUserAccessor;
import ca.ralvivio.ofys.data.middle.dataobjects.XResearchActivityCriteria;
import ca.ralvivio.ofys.data.middle.dataobjects.XUserDashboardCounts;
import ca.ralvivio.ofys.data.middle.dataobjects.XUserForSelection;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;

import java.util.List;

public class UserSyncAccessorClient extends AbstractDashboardAccessorClient {

	/**
	 * The field is final and set once in the constructor, so all calls share one accessor.
	 */
	private final IUserAccessor accessor;

	public UserSyncAccessorClient() {
		this.accessor = Application.get().getDataAccessors().getUserAccessor();
	}

	public List<XUserForSelection> listUsersForSelection() {
		final ReturnObject response = this.accessor.listUsersForSelection();
		return (List<XUserForSelection>) response.getObj();

	}

	public ReturnObject unblockUser(final Integer idUserAnchor) {
		return accessor.unblockUser(idUserAnchor);
	}

	public ReturnObject changePasswordUser(final String oldPassword, final String newPassword) {
		return accessor.changePasswordUser(oldPassword, newPassword);
	}

	/**
	 * The professional id and excludeMySeen flag are forwarded unchanged.
	 * getUserDashboardCountsAllButSafir takes the same pair, while the task-message and Safir
	 * counts take no arguments.
	 */
	public XUserDashboardCounts getUserDashboardDocsLabosOnlyCounts(final Integer idProf, final Boolean excludeMySeen) {
		final ReturnObject re = accessor.getUserDashboardDocsLabosOnlyCounts(idProf, excludeMySeen);
		return (XUserDashboardCounts) re.getObj();
	}

	public XUserDashboardCounts getUserDashboardCountsTaskMsg() {
		final ReturnObject re = accessor.getUserDashboardCountsTaskMsg();
		return (XUserDashboardCounts) re.getObj();
	}

	public XUserDashboardCounts getUserDashboardCountsAllButSafir(final Integer idProf, final Boolean excludeMySeen) {
		final ReturnObject re = accessor.getUserDashboardCountsAllButSafir(idProf, excludeMySeen);
		return (XUserDashboardCounts) re.getObj();
	}

	public XUserDashboardCounts getUserDashboardCountsSafir() {
		final ReturnObject re = accessor.getUserDashboardCountsSafir();
		return (XUserDashboardCounts) re.getObj();
	}

	/**
	 * The criteria type doubles as the result type, since the accessor's payload is cast back to
	 * XResearchActivityCriteria.
	 */
	public XResearchActivityCriteria getResearchActivities(final XResearchActivityCriteria criteria) {
		final ReturnObject re = accessor.getResearchActivities(criteria);
		return (XResearchActivityCriteria) re.getObj();
	}
}
