/*
 * Asks the user accessor for professional 1's research activities over a closed date range and a
 * set of kinds, through a helper that returns the filled criteria object. A range with all kinds
 * yields documents, encounters and lab files, and every lab file falls inside the range. Asking
 * for encounters only leaves the other lists null, and a day with no activity gives an empty
 * encounter list.
 */
package ca.ralvivio.ofys.stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.EnumSet;

import org.junit.BeforeClass;
import org.junit.Test;

import ca.ralvivio.ofys.data.dataaccess.IUserAccessor;
import ca.ralvivio.ofys.data.middle.dataobjects.XResearchActivityCriteria;
import ca.ralvivio.ofys.data.middle.dataobjects.XResearchType;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.XLaboFile;
import ca.ralvivio.util1.RangeNotation;
import ca.ralvivio.util1.date.LocalDate;
import ca.ralvivio.util1.date.LocalDateRange;

/**
 * The dashboard's research of a professional's activities (UserController /researchActivities ->
 * IUserAccessor.getResearchActivities), against the stand-in server: documents, lab results and
 * encounters of the seed.
 */
public class ResearchActivitiesJobTest extends StubServerTest
{
	private static IUserAccessor users;

	@BeforeClass
	public static void logInAndJoinAccessors() throws Exception
	{
		logInAsAdmin();
		users = application.getDataAccessors().getUserAccessor();
	}

	private static XResearchActivityCriteria research(final String from, final String to, final EnumSet<XResearchType> kinds)
	{
		final XResearchActivityCriteria c = new XResearchActivityCriteria();
		// Professional 1 is fixed for every call.
		c.idProfessionnal = 1;
		// Year-month-day strings become epoch days through java.time, then the program's
		// LocalDate; with CLOSED, both end days are included.
		c.dateRange = new LocalDateRange(LocalDate.fromDayFrom1970((int) java.time.LocalDate.parse(from).toEpochDay()),
				LocalDate.fromDayFrom1970((int) java.time.LocalDate.parse(to).toEpochDay()), RangeNotation.CLOSED);
		c.researchType = kinds;
		// The server returns the criteria object with its result lists filled in.
		return (XResearchActivityCriteria) users.getResearchActivities(c).getObj();
	}

	@Test
	public void professionalsActivitiesOfThePeriodByKind()
	{
		final XResearchActivityCriteria autumn = research("2026-09-01", "2026-11-30", EnumSet.allOf(XResearchType.class));
		// The two documents of Tremblay, Marie filed for Admin, Alice, and her encounter of September 15.
		assertEquals(2, autumn.lstBasePatientImage.size());
		assertEquals(1, autumn.lstCEncounter.size());
		assertEquals("Tremblay", autumn.lstCEncounter.get(0).getXPatient().lastName);
		assertFalse(autumn.lstLaboFile.isEmpty());
		for (final XLaboFile f : autumn.lstLaboFile)
		{
			// entryDate is compared as text, so the check relies on it using the same
			// year-month-day form as the bounds.
			assertTrue(f.entryDate.compareTo("2026-09-01") >= 0 && f.entryDate.compareTo("2026-11-30") <= 0);
		}
		// Only the kinds asked; none on a day without activity.
		final XResearchActivityCriteria encountersOnly = research("2026-09-15", "2026-09-15", EnumSet.of(XResearchType.ENCOUNTER));
		assertEquals(1, encountersOnly.lstCEncounter.size());
		// Kinds that were not asked for leave their lists null, not empty.
		assertNull(encountersOnly.lstBasePatientImage);
		assertNull(encountersOnly.lstLaboFile);
		// A day with no activity gives an empty encounter list, not null, when that kind is asked
		// for.
		assertTrue(research("2026-09-16", "2026-09-16", EnumSet.allOf(XResearchType.class)).lstCEncounter.isEmpty());
	}
}
