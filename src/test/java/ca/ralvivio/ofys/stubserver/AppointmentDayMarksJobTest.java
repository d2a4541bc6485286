/*
 * Checks what is put on a professional's days through IAppointmentAccessor. Messages and on-call
 * parts are written per day and per professional list, and read back on the day's base date from
 * getAppointmentBaseAppointmentDates. Messages also feed the free-space search, and sendEmails
 * records the confirmation in the patient's history. The accessor and today are static and set
 * once after login. The tests share server state but touch separate days or data: today's
 * messages, tomorrow and later days, and patient 1's appointments.
 */
package ca.ralvivio.ofys.stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.Serializable;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.BeforeClass;
import org.junit.Test;

import ca.ralvivio.ofys.data.dataaccess.IAppointmentAccessor;
import ca.ralvivio.ofys.data.middle.dataobjects.XModificationEntry;
import ca.ralvivio.ofys.data.middle.dataobjects.XObjectContainer;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointment;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentCompleteDataContainer;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentDateDeGardeType;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentDateMessageType;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XBaseAppointmentDate;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XSearchPeriodCriteria;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XSearchPeriodResult;
import ca.ralvivio.util1.date.LocalDate;

/**
 * What is put on a professional's days and sent to the patients, through IAppointmentAccessor
 * (the dashboard's agenda routes and SendAppointmentsConfirmationDialog), against the stand-in
 * server: an absence message and the on-call parts show on the day's base date that the agenda
 * draws, and the agenda's Search offers no space in an absence nor on a day made for a message;
 * the confirmation of an appointment is kept in the patient's history (no mail is sent).
 */
public class AppointmentDayMarksJobTest extends StubServerTest
{
	/** Admin, Alice: professional 1, who works today (the seed's day 0). */
	private static final int ALICE = 1;
	private static IAppointmentAccessor appointments;
	private static LocalDate today;

	@BeforeClass
	public static void logInAndJoinAccessors() throws Exception
	{
		logInAsAdmin();
		appointments = application.getDataAccessors().getAppointmentAccessor();
		today = clinicToday();
	}

	/** Today's base date of Alice, as the agenda's calendar reads it. */
	private static XBaseAppointmentDate aliceToday()
	{
		// One day for one professional must give exactly one base date; the assert fails on
		// anything else.
		final XAppointmentCompleteDataContainer c = (XAppointmentCompleteDataContainer) appointments.getAppointmentBaseAppointmentDates(today, today, List.of(ALICE)).getObj();
		assertEquals(1, c.baseAppointmentDates.size());
		return c.baseAppointmentDates.get(0);
	}

	@Test
	public void absenceMessageForOneAndForAllThenOnCallPartsShowOnTheDay()
	{
		// For professional 1 only. It lands in getMessage and getMessageTypes.
		assertTrue(appointments.changeAppointmentDateMessage(List.of(today), List.of(ALICE), "Congrès", XAppointmentDateMessageType.ABSENT_PM).getStatus().isOkToProceed());
		// An empty professional list sets the message for everyone. That goes into separate fields
		// (getMessageAll, getMessageTypesAll), so it does not overwrite the one above.
		assertTrue(appointments.changeAppointmentDateMessage(List.of(today), List.of(), "Fermé à 16h", XAppointmentDateMessageType.ABSENT_EVE).getStatus().isOkToProceed());
		// Two on-call parts at once; the day must then carry both.
		assertTrue(appointments.changeAppointmentDateDeGardeTypes(List.of(today), List.of(ALICE), List.of(XAppointmentDateDeGardeType.AM, XAppointmentDateDeGardeType.SOIR)).getStatus().isOkToProceed());
		XBaseAppointmentDate day = aliceToday();
		assertEquals("Congrès", day.getMessage());
		assertEquals(EnumSet.of(XAppointmentDateMessageType.ABSENT_PM), day.getMessageTypes());
		assertEquals("Fermé à 16h", day.getMessageAll());
		assertEquals(EnumSet.of(XAppointmentDateMessageType.ABSENT_EVE), day.getMessageTypesAll());
		assertEquals(EnumSet.of(XAppointmentDateDeGardeType.AM, XAppointmentDateDeGardeType.SOIR), day.getDeGardeTypes());
		// Both parts are held on one on-call date for today, hence size 1.
		assertEquals(1, ((List<?>) appointments.getAppointmentAppointmentDatesDeGarde(today).getObj()).size());

		// No type: off call; no professional: refused for the on-call parts.
		assertTrue(appointments.changeAppointmentDateDeGardeType(List.of(today), List.of(ALICE), null).getStatus().isOkToProceed());
		// A null type takes the professional off call, and the on-call list at 397 empties with
		// it.
		assertTrue(aliceToday().getDeGardeTypes().isEmpty());
		assertTrue(((List<?>) appointments.getAppointmentAppointmentDatesDeGarde(today).getObj()).isEmpty());
		// Unlike messages, on-call parts need at least one professional; an empty list is refused.
		assertFalse(appointments.changeAppointmentDateDeGardeType(List.of(today), List.of(), XAppointmentDateDeGardeType.PM).getStatus().isOkToProceed());
	}

	/** The free spaces of the professional on the day, as the agenda's Search asks for them. */
	@SuppressWarnings("unchecked")
	private static List<Integer> freeStarts(final int professional, final LocalDate day)
	{
		// One professional over a single day. Only the start minute of each result is kept.
		final XSearchPeriodCriteria c = new XSearchPeriodCriteria();
		c.professionnals = Arrays.asList(professional);
		c.fromDate = day;
		c.toDate = day;
		return ((List<XSearchPeriodResult>) appointments.findAvailableAppointmentSpaces(c).getObj()).stream().map(r -> (int) r.startTime).collect(Collectors.toList());
	}

	@Test
	public void noFreeSpaceOnADayMadeForAMessageNorInAnAbsence()
	{
		// Lavoie, Chloe (professional 2) has no schedule: a message on her day makes it without periods.
		final LocalDate later = LocalDate.fromDayFrom1970(today.dayFrom1970 + 3);
		// With a null type the message creates the day. Professional 2 has no schedule, so the day
		// has no periods and offers nothing.
		assertTrue(appointments.changeAppointmentDateMessage(List.of(later), List.of(2), "Formation", null).getStatus().isOkToProceed());
		assertTrue(freeStarts(2, later).isEmpty());

		// Alice tomorrow (8:00-12:00 and 13:00-17:00): away the morning, then everyone all day.
		final LocalDate tomorrow = LocalDate.fromDayFrom1970(today.dayFrom1970 + 1);
		assertTrue(appointments.changeAppointmentDateMessage(List.of(tomorrow), List.of(ALICE), "Congrès", XAppointmentDateMessageType.ABSENT_AM).getStatus().isOkToProceed());
		// 780 is 13:00: with the morning (8:00 to 12:00) marked absent, the first space is the
		// start of the afternoon period.
		assertEquals(780, (int) freeStarts(ALICE, tomorrow).get(0));
		assertTrue(appointments.changeAppointmentDateMessage(List.of(tomorrow), List.of(), "Fermé", XAppointmentDateMessageType.ABSENT_ALL_DAY).getStatus().isOkToProceed());
		// An all-day absence set for everyone removes the afternoon too.
		assertTrue(freeStarts(ALICE, tomorrow).isEmpty());

		// A search by a group of professionals is refused (no groups are kept).
		final XSearchPeriodCriteria groups = new XSearchPeriodCriteria();
		groups.professionnalGroups = Arrays.asList(1);
		// A criteria naming only groups is refused.
		assertFalse(appointments.findAvailableAppointmentSpaces(groups).getStatus().isOkToProceed());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void confirmationByEmailIsKeptInThePatientsHistory()
	{
		// The reduce keeps the last of patient 1's future appointments; orElseThrow fails the test
		// if there are none.
		final XAppointment first = ((List<XAppointment>) appointments.findFutureAppointmentsByPatient(1, null, null).getObj()).stream().reduce((a, b) -> b).orElseThrow();
		// As SendAppointmentsConfirmationDialog.buildMapMails writes it: "contact~Name~patient id".
		final HashMap<String, Map<String, Serializable>> mails = new HashMap<>();
		final HashMap<String, Serializable> what = new HashMap<>();
		what.put("id", first.getId());
		what.put("date", "2026/12/15");
		what.put("start", first.getStartTime().intValue());
		what.put("site", "");
		what.put("prof", "Alice Admin");
		// The key joins contact, display name and patient id with '~', and the value is the map of
		// details above.
		mails.put("marie.tremblay@example.com~Marie Tremblay~1", what);
		final XObjectContainer sent = (XObjectContainer) appointments.sendEmails(mails).getObj();
		// The reply lists the appointment that was confirmed.
		assertEquals(first.getId(), sent.getObjects().get(0).getId());
		final List<XModificationEntry> history = (List<XModificationEntry>) application.getDataAccessors().getCommonAccessor().findModificationEntries("patient", 1).getObj();
		// The newest history entry of patient 1 names the address and the date sent.
		assertTrue(history.get(history.size() - 1).getUpdatedData().contains("marie.tremblay@example.com : Rendez-vous le 2026/12/15"));

		// Luc (patient 2) is not a patient of that appointment.
		mails.clear();
		mails.put("luc@example.com~Luc Gagnon~2", what);
		// The same details under patient 2's id are refused, because that patient is not on the
		// appointment.
		assertFalse(appointments.sendEmails(mails).getStatus().isOkToProceed());
	}
}
