/*
 * Checks a schedule day end to end. After login as admin it builds a template (8 to 17 with a
 * 15-minute scale) holding one period, puts it on a new day for professional 1 on a Wednesday
 * ahead of today, and saves the day alone. Then it reads back the base dates of that week, keeps
 * the one whose statistic has periods, and requires it to be the same LocalDate instance. Last, it
 * checks that a three-month CalendarGridData2 puts that date in column 3 and that the column and
 * line map back to the date.
 */
package ca.ralvivio.ofys.stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

import ca.ralvivio.ofys.data.dataaccess.IAppointmentAccessor;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentCompleteDataContainer;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentDate;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentDateTemplate;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentPeriod;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XBaseAppointmentDate;
import ca.ralvivio.ofys.ui.controls.calendar.grid.CalendarCell;
import ca.ralvivio.ofys.ui.controls.calendar.grid.CalendarGridData2;
import ca.ralvivio.util1.date.LocalDate;

/**
 * Schedule: a working day made on a Wednesday comes back in the agenda's base dates with its
 * statistic, and the month calendar the statistic is drawn in holds that date in the Wednesday
 * column.
 */
public class AppointmentCalendarJobTest extends StubServerTest
{
	@Test
	public void wednesdayWorkingDayIsDrawnOnWednesday() throws Exception
	{
		logInAsAdmin();
		final IAppointmentAccessor appointments = application.getDataAccessors().getAppointmentAccessor();
		final LocalDate today = clinicToday();
		// A Wednesday (dayOfWeek 4) one to two weeks ahead, away from the seeded days.
		final LocalDate wednesday = today.plusDay(7 + (11 - today.dayOfWeek) % 7);
		// Days are numbered with Wednesday as 4. Trace: today 2 gives (11−2)%7 = 2 and 7+2 = 9
		// days ahead; today 4 gives 7 days; today 5 gives 13 days. The offset is therefore always
		// 7 to 13 days and lands on a 4.
		assertEquals(4, wednesday.dayOfWeek);

		final XAppointmentDateTemplate template = new XAppointmentDateTemplate();
		template.setStartHour((short) 8);
		template.setEndHour((short) 17);
		template.setScale((short) 15);
		template.setNew();
		final XAppointmentPeriod period = new XAppointmentPeriod();
		period.setNew();
		// Times are minutes from midnight: 540 to 555 is a 15-minute period.
		period.setStartTime(9 * 60);
		period.setEndTime(9 * 60 + 15);
		period.setDefaultLength(15);
		period.setAppointmentPeriodType(1);
		period.setIdSite(1);
		template.getPeriods().add(period);
		final XAppointmentDate day = new XAppointmentDate();
		day.setDate(wednesday);
		day.setProfessionnal(1);
		// Only the day is saved at 299; the template and its period travel inside it.
		day.setDateTemplate(template);
		day.setNew();
		assertTrue(appointments.save(new ArrayList<Serializable>(Arrays.asList(day)), false).getStatus().isOkToProceed());

		// withDayOfWeek(1) to (7) spans the whole week around the new day, for professional 1
		// only.
		final XAppointmentCompleteDataContainer block = (XAppointmentCompleteDataContainer) appointments
				.getAppointmentBaseAppointmentDates(wednesday.withDayOfWeek(1), wednesday.withDayOfWeek(7), Arrays.asList(1)).getObj();
		XBaseAppointmentDate found = null;
		for (final XBaseAppointmentDate base : block.baseAppointmentDates)
		{
			// Days without a schedule have a null statistic or no periods, so only the day made
			// here qualifies; if several did, the last one would be kept.
			if (base.getStatistic() != null && !base.getStatistic().periods.isEmpty())
			{
				found = base;
			}
		}
		assertNotNull(found);
		// assertSame needs the identical object, so the test expects the day read back to be the
		// same LocalDate instance as the one saved.
		assertSame(wednesday, found.getDate());

		// The range starts at the first of this month, so a date at most 13 days ahead is always
		// inside it.
		final CalendarGridData2 calendar = new CalendarGridData2(today.withDay(1), today.plusMonth(3).withDayEndOfMonth(), 3);
		final CalendarCell cell = calendar.getCell(found.getDate());
		// Column 3 is one less than dayOfWeek 4.
		assertEquals(3, cell.column);
		// The column and line map back to the very same date object.
		assertSame(found.getDate(), calendar.getDate(cell.column, cell.line));
	}
}
