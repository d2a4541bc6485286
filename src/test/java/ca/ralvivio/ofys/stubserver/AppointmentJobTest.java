package ca.ralvivio.ofys.stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.BeforeClass;
import org.junit.Test;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.IAppointmentAccessor;
import ca.ralvivio.ofys.data.middle.dataobjects.XObjectContainer;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointment;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentCompleteDataContainer;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XPatientRecall;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XPatientRecallSearchCriteria;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XSearchPeriodCriteria;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XSearchPeriodResult;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IMinimalEditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentDate;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XBaseAppointmentDate;
import ca.ralvivio.ofys.ui.appointment.editor.model2.IXAppointmentDateMapListener;
import ca.ralvivio.ofys.ui.appointment.editor.model2.Model;
import ca.ralvivio.ofys.ui.appointment.editor.model2.XAppointmentDateTable;
import ca.ralvivio.ofys.ui.appointment.editor.model2.XAppointmentTable;
import ca.ralvivio.util1.date.LocalDate;

/**
 * The professional's agenda against the stand-in server, through the accessor the agenda, the
 * dashboard and the today tree use (IAppointmentAccessor): the week block shows the seeded day,
 * an appointment booked in a free slot is listed, moved to the next day, then cancelled.
 */
public class AppointmentJobTest extends StubServerTest
{
	private static IAppointmentAccessor appointments;
	/** Admin, Alice: professional 1. */
	private static final int ALICE = 1;
	private static LocalDate today;

	@BeforeClass
	public static void logInAndJoinAccessors() throws Exception
	{
		logInAsAdmin();
		appointments = application.getDataAccessors().getAppointmentAccessor();
		today = clinicToday();
	}

	/** What the today tree and the dashboard list: the professional's appointments of the day. */
	@SuppressWarnings("unchecked")
	private static List<XAppointment> dayOf(final LocalDate day)
	{
		return (List<XAppointment>) appointments.findAppointmentsByProfessional(ALICE, day).getObj();
	}

	/** The agenda's save (Crud2 -> save of the list of changed objects); the appointment as stored. */
	private static XAppointment save(final XAppointment a)
	{
		final ReturnObject r = appointments.save(new ArrayList<Serializable>(Arrays.asList(a)), false);
		assertTrue(r.getStatus().isOkToProceed());
		for (final IMinimalEditableDataObject o : ((XObjectContainer) r.getObj()).getObjects())
		{
			if (o instanceof XAppointment)
			{
				return (XAppointment) o;
			}
		}
		throw new AssertionError("no appointment saved");
	}

	@Test
	public void bookMoveAndCancelInTheProfessionalsAgenda()
	{
		// The block the agenda and the dashboard load right after login (getCompleteDateContainer).
		final XAppointmentCompleteDataContainer week = (XAppointmentCompleteDataContainer) appointments
				.getAppointmentCompleteDateContainer(today, LocalDate.fromDayFrom1970(today.dayFrom1970 + 6), Arrays.asList(ALICE)).getObj();
		assertEquals(2, week.appointmentDates.size());
		assertEquals(3, week.appointments.size());
		assertEquals(3, week.baseAppointmentDates.stream().mapToInt(b -> b.getStatistic().appointments.size()).sum());

		final List<XAppointment> seeded = dayOf(today);
		assertEquals(2, seeded.size());
		assertEquals("Tremblay", seeded.get(0).getPatient().getLastName());
		assertTrue(seeded.get(0).getStartTime() < seeded.get(1).getStartTime());

		// A new appointment in the free 11:00 slot, as Controller.createNewAppointment makes it,
		// for Luc Gagnon picked in the booking window.
		final XAppointment a = lucOn(today, 660);
		a.setSite(1);
		final XAppointment booked = save(a);
		assertNotNull(booked.getId());
		assertFalse(booked.isDirty());
		assertEquals(Arrays.asList(540, 630, 660), dayOf(today).stream().map(x -> (int) x.getStartTime()).collect(Collectors.toList()));

		// Moved to tomorrow 13:00 (cut and paste in the agenda): it leaves today for tomorrow.
		booked.setDate(LocalDate.fromDayFrom1970(today.dayFrom1970 + 1));
		booked.setStartTime((short) 780);
		booked.setEndTime((short) 795);
		final XAppointment moved = save(booked);
		assertEquals(2, dayOf(today).size());
		assertTrue(dayOf(moved.getDate()).stream().anyMatch(x -> x.getId().equals(booked.getId()) && x.getStartTime() == 780));

		// Deleted (Controller.deleteAppointment): gone from the day's list, still in the agenda's block.
		moved.setIsDeleted(true);
		save(moved);
		assertFalse(dayOf(moved.getDate()).stream().anyMatch(x -> x.getId().equals(booked.getId())));
		assertEquals(1, dayOf(moved.getDate()).size());
	}

	/** Luc Gagnon's 15-minute appointment with Alice on the day from the minute given, as the booking window makes it. */
	private static XAppointment lucOn(final LocalDate day, final int start)
	{
		final XAppointment a = new XAppointment();
		a.setTag();
		a.setNew();
		a.setStartTime((short) start);
		a.setEndTime((short) (start + 15));
		a.setDate(day);
		a.setIdProfessional(ALICE);
		a.getIdProfessionals().add(ALICE);
		a.setTypeAppointment(1);
		a.getPatients().add((XPatient) Application.get().getDataAccessors().getPatientAccessor().getPatient(2).getObj());
		return a;
	}

	@Test
	@SuppressWarnings("unchecked")
	public void deletedAppointmentsAreListedMarkedDeletedInThePatientsPastAndFuture()
	{
		// Booked yesterday and in ten days, then deleted (Controller.deleteAppointment).
		final XAppointment past = save(lucOn(LocalDate.fromDayFrom1970(today.dayFrom1970 - 1), 600));
		final XAppointment future = save(lucOn(LocalDate.fromDayFrom1970(today.dayFrom1970 + 10), 600));
		past.setIsDeleted(true);
		future.setIsDeleted(true);
		save(past);
		save(future);

		// As PatientRecallEditor asks (its "Show deleted appointments" boxes filter them itself).
		final List<XAppointment> before = (List<XAppointment>) appointments.findPastAppointmentsByPatient(2, null, null).getObj();
		final List<XAppointment> after = (List<XAppointment>) appointments.findFutureAppointmentsByPatient(2, null, null).getObj();
		assertTrue(before.stream().anyMatch(x -> x.getId().equals(past.getId()) && x.getIsDeleted()));
		assertTrue(after.stream().anyMatch(x -> x.getId().equals(future.getId()) && x.getIsDeleted()));
		assertFalse(after.stream().anyMatch(x -> x.getId().equals(past.getId())) || before.stream().anyMatch(x -> x.getId().equals(future.getId())));
	}

	@Test
	public void anAppointmentSharedWithChloeFollowsItsChangesInHerDayAfterAlicesDayIsReleased()
	{
		// Booked for Alice and Chloe (professional 2), loaded in the agenda's table from the block.
		final LocalDate day = LocalDate.fromDayFrom1970(today.dayFrom1970 + 20);
		final XAppointment a = lucOn(day, 600);
		a.getIdProfessionals().add(2);
		final XAppointment shared = save(a);
		final XAppointmentTable table = new XAppointmentTable();
		table.addAll(((XAppointmentCompleteDataContainer) appointments
				.getAppointmentCompleteDateContainer(day, day, Arrays.asList(ALICE, 2)).getObj()).appointments);

		// The cache cleaner releases Alice's day (Data.remove) while Chloe's is still shown, then
		// the appointment is moved to 10:30 and its notification replaces it (Model.handle).
		table.remove(ALICE, day);
		assertTrue(table.get(2, day).contains(shared));
		shared.setStartTime((short) 630);
		shared.setEndTime((short) 645);
		table.replace(save(shared));
		assertEquals(Arrays.asList(630), table.get(2, day).stream().filter(x -> x.getId().equals(shared.getId()))
				.map(x -> (int) x.getStartTime()).collect(Collectors.toList()));
	}

	@Test
	public void chloeJoiningAlicesAgendaGetsEveryShownDayLoaded()
	{
		// Alice's first five days are loaded, then the agenda shows ten days for Alice and Chloe
		// (Controller.moveBaseAppointmentDateCursor -> Model.checkCacheForBaseAppointmentDates).
		final List<LocalDate> days = LocalDate.generateList(LocalDate.fromDayFrom1970(today.dayFrom1970 + 30),
				LocalDate.fromDayFrom1970(today.dayFrom1970 + 39));
		final Model model = Model.getInstance();
		try
		{
			model.checkCacheForBaseAppointmentDates(days.subList(0, 5), Arrays.asList(ALICE));
			model.checkCacheForBaseAppointmentDates(days, Arrays.asList(ALICE, 2));
			assertTrue(days.stream().allMatch(d -> model.isBaseAppointmentDateInCache(d, 2)));
		}
		finally
		{
			Model.disposeInstance();
		}
	}

	/** The open recalls of Luc Gagnon, as the patient tree's Recalls node and the booking window ask. */
	@SuppressWarnings("unchecked")
	private static List<Integer> openRecallsOfLuc()
	{
		final XPatientRecallSearchCriteria c = new XPatientRecallSearchCriteria();
		c.patientId = 2;
		c.status = EnumSet.of(XStatus.NORMAL);
		return ((List<XPatientRecall>) appointments.findPatientRecall(c).getObj()).stream().map(XPatientRecall::getId).collect(Collectors.toList());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void recallGivenAnAppointmentAndFreeSpacesAroundABookedOne()
	{
		// A recall made in the recall editor (save), found open, then marked given from the booking window.
		final XPatientRecall recall = new XPatientRecall();
		recall.setPatient((XPatient) Application.get().getDataAccessors().getPatientAccessor().getPatient(2).getObj());
		recall.setProfessionnal(ALICE);
		recall.setDateRecall(LocalDate.fromDayFrom1970(today.dayFrom1970 + 14));
		recall.setReason("Revoir les résultats");
		final XPatientRecall saved = (XPatientRecall) appointments.save(recall, false).getObj();
		assertNotNull(saved.getId());
		assertTrue(openRecallsOfLuc().contains(saved.getId()));
		assertTrue(appointments.changePatientRecallStatus(saved.getId(), XStatus.APPOINTMENT_GIVEN).getStatus().isOkToProceed());
		assertFalse(openRecallsOfLuc().contains(saved.getId()));

		// Half-hour spaces tomorrow (seeded 14:00-14:45 booked, 12:00-13:00 administration).
		final XSearchPeriodCriteria c = new XSearchPeriodCriteria();
		c.professionnals = Arrays.asList(ALICE);
		c.fromDate = LocalDate.fromDayFrom1970(today.dayFrom1970 + 1);
		c.toDate = c.fromDate;
		c.spaceLength = 30;
		c.limit = null;
		final List<Integer> starts = ((List<XSearchPeriodResult>) appointments.findAvailableAppointmentSpaces(c).getObj()).stream()
				.map(r -> (int) r.startTime).collect(Collectors.toList());
		assertTrue(starts.containsAll(Arrays.asList(810, 885)));
		assertFalse(starts.contains(825) || starts.contains(840) || starts.contains(720));
	}

	/** Listeners of the agenda's day maps hear only of the days a block really added. */
	@Test
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void aBlockAddingKnownDaysAnnouncesOnlyTheNewOnes()
	{
		final XAppointmentDateTable table = new XAppointmentDateTable(null);
		final List<Object> heard = new ArrayList<>();
		final IXAppointmentDateMapListener listener = new IXAppointmentDateMapListener<Object>() {
			public void add(final Object e) {}
			public void addAll(final Collection<? extends Object> c) { heard.addAll(c); }
			public void remove(final Object e) {}
			public void removeAll(final Collection<? extends Object> c) {}
			public void clear() {}
		};
		final XAppointmentDate[] days = new XAppointmentDate[3];
		for (int i = 0; i < 3; i++)
		{
			days[i] = new XAppointmentDate();
			days[i].setDate(LocalDate.fromDayFrom1970(today.dayFrom1970 + i));
			days[i].setProfessionnal(ALICE);
		}
		table.getAppointmentDates().addAll(Arrays.asList(days[0]));
		table.getAppointmentDates().addListener(listener);
		table.getAppointmentDates().addAll(Arrays.asList(days[0], days[1]));
		assertEquals(Arrays.asList(days[1]), heard);

		heard.clear();
		final XBaseAppointmentDate third = new XBaseAppointmentDate(days[2]);
		table.getBaseAppointmentDates().addListener(listener);
		table.getBaseAppointmentDates().addAll(Arrays.asList(new XBaseAppointmentDate(days[0]), third));
		assertEquals(Arrays.asList(third), heard);
	}
}
