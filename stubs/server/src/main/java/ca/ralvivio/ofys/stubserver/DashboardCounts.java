/*
 * Stand-in for the clinic's records server (not part of this program): the counts of the web
 * dashboard's tiles (UserAccessor/getUserDashboard*Counts), computed from the stored records: the
 * professional's lab results and documents to see and to resolve, the user's open tasks by due
 * date. The RAMQ billing (SAFIR) is not kept here: its tiles count nothing.
 */
package ca.ralvivio.ofys.stubserver;

import static ca.ralvivio.ofys.stubserver.Records.ok;

import java.time.Instant;
import java.time.ZoneId;
import java.util.List;
import java.util.function.Predicate;

import com.google.gson.JsonObject;

import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.XUserDashboardCounts;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.XLaboResultsProfessionnalStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XPatientImageProfessionnalStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.task.XTask;

final class DashboardCounts implements Part
{
	private final LaboResults laboResults;
	private final Scans scans;
	private final Tasks tasks;

	DashboardCounts(final LaboResults laboResults, final Scans scans, final Tasks tasks)
	{
		this.laboResults = laboResults;
		this.scans = scans;
		this.tasks = tasks;
	}

	@Override
	public ReturnObject call(final String endpoint, final XSession session, final JsonObject body)
	{
		final XUserDashboardCounts c = new XUserDashboardCounts();
		switch (endpoint)
		{
			case "UserAccessor/getUserDashboardDocsLabosOnlyCounts":
				labsAndDocuments(session, Records.integer(body, "id"), c);
				return ok(c);
			case "UserAccessor/getUserDashboardCountsAllButSafir":
				labsAndDocuments(session, Records.integer(body, "id"), c);
				tasks(session, c);
				c.laboFilter = new String[0];
				c.laboFollow = new String[0];
				return ok(c);
			case "UserAccessor/getUserDashboardCountsSafir":
				c.saf_prer = c.saf_compl = c.saf_valid = 0;
				c.saf_prer_id = c.saf_compl_id = c.saf_valid_id = new Integer[0];
				return ok(c);
			default:
				return null;
		}
	}

	private void labsAndDocuments(final XSession session, final Integer idProf, final XUserDashboardCounts c)
	{
		c.lab_see_id = laboResults.idsInStatus(session, idProf, XLaboResultsProfessionnalStatus.UNSEEN);
		c.lab_regl_id = laboResults.idsInStatus(session, idProf, XLaboResultsProfessionnalStatus.TO_RESOLVE);
		c.doc_see_id = scans.idsInStatus(session, idProf, XPatientImageProfessionnalStatus.UNSEEN);
		c.doc_regl_id = scans.idsInStatus(session, idProf, XPatientImageProfessionnalStatus.TO_RESOLVE);
		c.lab_see = c.lab_see_id.length;
		c.lab_regl = c.lab_regl_id.length;
		c.doc_see = c.doc_see_id.length;
		c.doc_regl = c.doc_regl_id.length;
	}

	/** The user's open tasks: late, due today, due within a week, without a due date. */
	private void tasks(final XSession session, final XUserDashboardCounts c)
	{
		final List<XTask> open = tasks.openTasksTo(session, session.getUser().getId());
		final ZoneId zone = session.getClientPreferences().timeZone == null ? ZoneId.systemDefault() : session.getClientPreferences().timeZone.toZoneId();
		final java.time.LocalDate today = java.time.LocalDate.now(zone);
		final Predicate<XTask> late = t -> t.getDueDatetime() != null && day(t, zone).isBefore(today);
		final Predicate<XTask> due = t -> t.getDueDatetime() != null && day(t, zone).isEqual(today);
		final Predicate<XTask> week = t -> t.getDueDatetime() != null && day(t, zone).isAfter(today) && !day(t, zone).isAfter(today.plusDays(7));
		c.task_late_id = c.task_late_id_total = ids(open, late);
		c.task_tod_id = c.task_tod_id_total = ids(open, due);
		c.task_sem_id = c.task_sem_id_total = ids(open, week);
		c.task_sans_id = c.task_sans_id_total = ids(open, t -> t.getDueDatetime() == null);
		c.task_late = c.task_late_total = c.task_late_id.length;
		c.task_tod = c.task_tod_total = c.task_tod_id.length;
		c.task_sem = c.task_sem_total = c.task_sem_id.length;
		c.task_sans = c.task_sans_total = c.task_sans_id.length;
	}

	private static Integer[] ids(final List<XTask> tasks, final Predicate<XTask> filter)
	{
		return tasks.stream().filter(filter).map(XTask::getId).toArray(Integer[]::new);
	}

	private static java.time.LocalDate day(final XTask t, final ZoneId zone)
	{
		return Instant.ofEpochMilli(t.getDueDatetime()).atZone(zone).toLocalDate();
	}
}
