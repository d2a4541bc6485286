/*
 * Stand-in for the clinic's records server (not part of this program): the counts of the web
 * dashboard's tiles (UserAccessor/getUserDashboard*Counts), computed from the stored records: the
 * professional's lab results and documents to see and to resolve, the user's open tasks by due
 * date. The RAMQ billing (SAFIR) is not kept here: its tiles count nothing. Also the research of
 * a professional's activities (UserAccessor/researchActivities) over a period, read through the
 * parts that keep them: the documents filed for it, the lab results it received, the encounters
 * it wrote.
 */
package ca.ralvivio.ofys.stubserver;

import static ca.ralvivio.ofys.stubserver.Records.ok;

import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import com.google.gson.JsonObject;

import ca.ralvivio.ofys.data.middle.dataobjects.CDsqDmeObjectList;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.XResearchActivityCriteria;
import ca.ralvivio.ofys.data.middle.dataobjects.XResearchType;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.XUserDashboardCounts;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.CEncounter;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.XLaboFile;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.XLaboResultsProfessionnalStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XPatientImageProfessionnalStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XScanImageContainer;
import ca.ralvivio.ofys.data.middle.dataobjects.task.XTask;
import ca.ralvivio.util1.date.LocalDate;
import ca.ralvivio.util1.date.LocalDateRange;

final class DashboardCounts implements Part
{
	private final LaboResults laboResults;
	private final Scans scans;
	private final Tasks tasks;
	private final Patients patients;
	private final Part encounters;

	DashboardCounts(final LaboResults laboResults, final Scans scans, final Tasks tasks, final Patients patients, final Part encounters)
	{
		this.laboResults = laboResults;
		this.scans = scans;
		this.tasks = tasks;
		this.patients = patients;
		this.encounters = encounters;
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
			case "UserAccessor/researchActivities":
				final XResearchActivityCriteria criteria = (XResearchActivityCriteria) Records.object(body, "dataObject");
				if (criteria == null || criteria.idProfessionnal == null)
				{
					return Records.error("La recherche d'activités demande un professionnel");
				}
				activities(session, criteria);
				return ok(criteria);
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

	/**
	 * The professional's activities of the period (the whole record without a closed one), of the kinds
	 * asked (all without any): documents assigned to it and filed then, lab results assigned to it
	 * and entered then, encounters it wrote then, each with its patient. A kind not asked stays null.
	 */
	@SuppressWarnings("unchecked")
	private void activities(final XSession session, final XResearchActivityCriteria c)
	{
		final Set<XResearchType> kinds = c.researchType == null ? EnumSet.allOf(XResearchType.class) : c.researchType;
		final Integer prof = c.idProfessionnal;
		final LocalDateRange range = c.dateRange == null || c.dateRange.start == null || c.dateRange.end == null ? null : c.dateRange;
		if (kinds.contains(XResearchType.DOC))
		{
			final XScanImageContainer q = new XScanImageContainer(0);
			q.setIdProfessionnal(prof);
			q.setCreationDateRange(range);
			c.lstBasePatientImage = new ArrayList<>(List.of(((XScanImageContainer) Patients.ask(scans, "PatientImageAccessor/findBasePatientImage", session, "dataObject", q)).getBaseImages()));
		}
		c.lstLaboFile = kinds.contains(XResearchType.LABO) ? new ArrayList<>() : null;
		c.lstCEncounter = kinds.contains(XResearchType.ENCOUNTER) ? new ArrayList<>() : null;
		final Set<Integer> ofPeriod = new HashSet<>();
		if (range != null && c.lstCEncounter != null)
		{
			for (int day = range.start.dayFrom1970; day <= range.end.dayFrom1970; day++)
			{
				ofPeriod.addAll((List<Integer>) Patients.ask(encounters, "EncounterAccessor/findEncountersIdByDate", session, "onDate", day));
			}
		}
		for (final XPatient p : patients.all(session))
		{
			if (Boolean.TRUE.equals(p.isDeleted))
			{
				continue;
			}
			if (c.lstLaboFile != null)
			{
				for (final XLaboFile f : ((CDsqDmeObjectList) Patients.ask(laboResults, "LaboResultsAccessor/findLabFile", session, "id", p.id)).lstLaboFile)
				{
					if (Arrays.stream(f.profs).anyMatch(row -> row.split("\u0131")[1].equals(String.valueOf(prof)))
							&& (range == null || f.entryDate != null && range.contains(LocalDate.fromDayFrom1970((int) java.time.LocalDate.parse(f.entryDate).toEpochDay()))))
					{
						f.setPatient(p);
						c.lstLaboFile.add(f);
					}
				}
			}
			if (c.lstCEncounter != null)
			{
				for (final CEncounter e : (List<CEncounter>) Patients.ask(encounters, "EncounterAccessor/findCEncountersByPatient", session, "id", p.id))
				{
					if (prof.equals(e.getProfessionnal()) && (range == null || ofPeriod.contains(e.getId())))
					{
						e.setXPatient(p);
						c.lstCEncounter.add(e);
					}
				}
			}
		}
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
