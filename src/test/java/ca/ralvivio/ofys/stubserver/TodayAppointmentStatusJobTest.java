/*
 * Runs a row's patient-seen action while a controller listener reads the same row from another
 * thread and waits for it. The controller is built from a proxy resolver and a Model whose server
 * lists are fixed. setPatientSeen then fires appointmentChanged, and each firing records whether
 * the reading thread finished within its wait. The test passes only if a notification came, every
 * read finished in time, and the row ends as SEEN.
 */
package ca.ralvivio.ofys.stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.stream.Stream;

import org.junit.Test;

import ca.ralvivio.ofys.data.dataaccess.callback.JustLogStatusHandler;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.XPersonGroup;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.IAppointment;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointment;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XPatientStatus;
import ca.ralvivio.ofys.ui.appointment.editor.controller.AppointmentControllerAdapter;
import ca.ralvivio.ofys.ui.appointment.editor.controller.AppointmentMainController;
import ca.ralvivio.ofys.ui.appointment.editor.controller.IControllerObjectResolver;
import ca.ralvivio.ofys.ui.appointment.editor.model2.Model;
import ca.ralvivio.ofys.ui.appointment.editor.model2.ServerImpl;
import ca.ralvivio.ofys.ui.appointment.menu.AppointmentElementController;
import ca.ralvivio.ofys.ui.controls.JustLogUserInteractionHelper;
import ca.ralvivio.util1.date.LocalDate;

/**
 * "Patient seen" on a row of the tree's appointments of the day, as ListTodayAppointments builds
 * it, while another view follows the same controller and reads the row from the UI thread.
 */
public class TodayAppointmentStatusJobTest extends StubServerTest
{
	@Test
	@SuppressWarnings("unchecked")
	public void patientSeenDoesNotBlockTheRowReadFromAnotherThread() throws Exception
	{
		logInAsAdmin();
		final LocalDate today = clinicToday();
		// Takes the first of professional 1's appointments for the clinic's today, so the seed
		// must hold at least one for that day.
		final XAppointment first = ((List<XAppointment>) application.getDataAccessors().getAppointmentAccessor().findAppointmentsByProfessional(1, today).getObj()).get(0);
		// The controller ListTodayAppointments makes, its plugins' lists read from the server.
		final XBaseProfessionnal alice = (XBaseProfessionnal) application.getDataAccessors().getProfessionnalAccessor().getProfessionnalByIdPerson(current.getUser().getBasePerson(), true).getObj();
		// The proxy answers by method name: getProfessionnal returns the admin's professional,
		// getDefaultStatusHandler returns a logging handler, and any method starting with getWho
		// returns an empty stream. Every other call gets null.
		final IControllerObjectResolver plugins = (IControllerObjectResolver) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IControllerObjectResolver.class }, (p, m, a) -> m.getName().equals("getProfessionnal") ? alice
						: m.getName().equals("getDefaultStatusHandler") ? new JustLogStatusHandler() : m.getName().startsWith("getWho") ? Stream.empty() : null);
		// Model's professional and group lists come from these two overrides: only the admin's
		// professional and no groups.
		final Model model = new Model(new ServerImpl()
		{
			@Override
			public Collection<XBaseProfessionnal> getLstProfessional_sync()
			{
				return Arrays.asList(alice);
			}

			@Override
			public Collection<XPersonGroup> getLstPersonGroup_sync()
			{
				return new ArrayList<>();
			}
		});
		final AppointmentMainController controller = new AppointmentMainController("ListTodayAppointments", today, 1, new JustLogUserInteractionHelper(), plugins, model);
		final AppointmentElementController row = new AppointmentElementController(controller, first);
		// The agenda's listener waits for the UI thread (syncExec), which is reading the row.
		final List<Boolean> readInTime = new ArrayList<>();
		controller.addListener(new AppointmentControllerAdapter()
		{
			@Override
			public void appointmentChanged(final IAppointment appointment)
			{
				// This thread plays the UI thread; getReadOnlyAppointment is the read that must
				// not wait on the status change in progress.
				final Thread ui = new Thread(row::getReadOnlyAppointment);
				ui.start();
				try
				{
					// Waits at most three seconds; a read still blocked then leaves the thread
					// alive and records false rather than hanging the test.
					ui.join(3000);
				}
				catch (final InterruptedException e)
				{
					// Restores the interrupt flag that catching InterruptedException cleared.
					Thread.currentThread().interrupt();
				}
				readInTime.add(!ui.isAlive());
			}
		});
		row.setPatientSeen();
		// Needed because allMatch is true on an empty list, so without this check a listener that
		// never fired would pass.
		assertFalse(readInTime.isEmpty());
		assertTrue(readInTime.stream().allMatch(Boolean::booleanValue));
		assertEquals(XPatientStatus.SEEN, ((XAppointment) row.getReadOnlyAppointment()).getPatientStatus());
	}
}
