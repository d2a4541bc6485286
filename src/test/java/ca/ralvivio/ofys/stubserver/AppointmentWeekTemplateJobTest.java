/*
 * Builds a week template through the appointment editor's controller with no screen, draws one
 * period on its day template, saves it, assigns it to one week, then reads that week back through
 * the data accessor to see which days got periods. The controller gets its plug-in answers from a
 * reflective proxy over IControllerObjectResolver and its lists from a Model over an anonymous
 * ServerImpl that knows only the logged-in professional. The editor and its inner
 * MainContentProvider are wired by reflection, so the period lands on the template the day pane
 * would draw. The order matters: week and day are made current before the pane is asked anything,
 * and saveAll must succeed before assignWeek.
 */
package ca.ralvivio.ofys.stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.stream.Stream;

import org.junit.Test;

import ca.ralvivio.ofys.data.dataaccess.callback.JustLogStatusHandler;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.XPersonGroup;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentPeriodType;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentCompleteDataContainer;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentDateTemplate;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentWeekTemplate;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XBaseAppointmentDate;
import ca.ralvivio.ofys.data.middle.dataobjects.site.XSite;
import ca.ralvivio.ofys.ui.appointment.control.IAppointmentVisualStructureContentProvider;
import ca.ralvivio.ofys.ui.appointment.editor.AppointmentMainEditor;
import ca.ralvivio.ofys.ui.appointment.editor.BaseAppointmentMainEditor;
import ca.ralvivio.ofys.ui.appointment.editor.EditorState;
import ca.ralvivio.ofys.ui.appointment.editor.controller.AppointmentMainController;
import ca.ralvivio.ofys.ui.appointment.editor.controller.IControllerObjectResolver;
import ca.ralvivio.ofys.ui.appointment.editor.model2.Model;
import ca.ralvivio.ofys.ui.appointment.editor.model2.ServerImpl;
import ca.ralvivio.ofys.ui.controls.JustLogUserInteractionHelper;
import ca.ralvivio.util1.date.LocalDate;

/**
 * Schedule, week templates: with a Wednesday as the agenda's date, a week template whose
 * Wednesday gets a period drawn in the day pane (the structure the editor shows while a template is
 * edited) is saved, and applied to that week it makes a working day on the Wednesday only.
 */
public class AppointmentWeekTemplateJobTest extends StubServerTest
{
	@Test
	public void weekTemplateAppliedToAWednesdayFillsThatWednesday() throws Exception
	{
		// The session must exist before any accessor call below, including the professional
		// lookup.
		logInAsAdmin();
		final LocalDate today = clinicToday();
		// Two weeks ahead plus (11 - dayOfWeek) % 7 days; with dayOfWeek in 1..7 the subtraction
		// stays non-negative, and the result always has dayOfWeek 4: from 2 the offset is 9 % 7 =
		// 2, from 4 it is 0, from 6 it is 5 % 7 = 5 and 6 + 5 = 11 wraps to 4.
		final LocalDate wednesday = today.plusDay(14 + (11 - today.dayOfWeek) % 7);
		// The professional record of the logged-in user's person; it is both the only professional
		// the model lists and what the resolver answers for getProfessionnal.
		final XBaseProfessionnal alice = (XBaseProfessionnal) application.getDataAccessors().getProfessionnalAccessor().getProfessionnalByIdPerson(current.getUser().getBasePerson(), true).getObj();
		// Site and period type carry nothing but id 1, which is all the resolver hands out for the
		// context site and the default period type.
		final XSite site = new XSite();
		site.setId(1);
		final XAppointmentPeriodType periodType = new XAppointmentPeriodType();
		periodType.setId(1);
		// What the agenda's plugins answer: the clinic's template hours, the work site, the period type.
		final Map<String, Object> answers = Map.of("getProfessionnal", alice, "getDefaultStatusHandler", new JustLogStatusHandler(), "getDefaultTemplateScale", 15,
				"getDefaultTemplateStartHour", 8, "getDefaultTemplateEndHour", 17, "getContextSite", site, "getDefaultAppointmentPeriodType", periodType);
		// Any method whose name starts with getWho gets an empty Stream, and every other method
		// gets the map's value for its name, so a name missing from the map answers null.
		final IControllerObjectResolver plugins = (IControllerObjectResolver) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IControllerObjectResolver.class }, (p, m, a) -> m.getName().startsWith("getWho") ? Stream.empty() : answers.get(m.getName()));
		// The model's server answers only the two synchronous lists overridden here: the single
		// professional and an empty list of groups.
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
		// The controller starts on the computed weekday and uses the resolver and model built
		// above, so the template hours, scale, site and period type all come from the map.
		final AppointmentMainController controller = new AppointmentMainController("AppointmentMainEditor", wednesday, 1, new JustLogUserInteractionHelper(), plugins, model);

		// The editor on a week template, as setEditorStateTo_WEEK_TEMPLATE leaves it.
		final AppointmentMainEditor editor = new AppointmentMainEditor();
		set(AppointmentMainEditor.class, editor, "controller", controller);
		set(BaseAppointmentMainEditor.class, editor, "editorState", EditorState.WEEK_TEMPLATE);
		// A fresh week template, then a day template inside it, both kept by the controller until
		// saveAll.
		final XAppointmentWeekTemplate week = controller.createNewAppointmentWeekTemplate();
		final XAppointmentDateTemplate day = controller.createNewAppointmentDateTemplateInWeekTemplate(3, week);
		// No calendar dates and the new week and day made current: the content provider built
		// below reads exactly this state.
		controller.setCurrentCalendarDates(Collections.emptyList());
		controller.setCurrents(week, day, null);
		// MainContentProvider is an inner class of BaseAppointmentMainEditor that cannot be
		// reached from here, so it is found by its binary name and its constructor is taken with
		// the enclosing editor and an int.
		final Constructor<?> provider = Class.forName(BaseAppointmentMainEditor.class.getName() + "$MainContentProvider")
				.getDeclaredConstructor(BaseAppointmentMainEditor.class, int.class);
		provider.setAccessible(true);
		// The provider reads the controller and the WEEK_TEMPLATE state that were set on the
		// editor by reflection.
		final IAppointmentVisualStructureContentProvider pane = (IAppointmentVisualStructureContentProvider) provider.newInstance(editor, 0);
		// As AppointmentVisualStructure picks the template it draws: the day's when it has a day.
		final LocalDate paneDate = pane.getDate();
		// With no pane date the period goes on the pane's own template, and otherwise on the
		// template of that date's appointment date; it runs from 9 * 60 = 540 to 555, a span of 15
		// that matches the scale the resolver answers.
		controller.createNewPeriod(paneDate == null ? pane.getAppointmentDateTemplate() : pane.getAppointmentDate(paneDate).getDateTemplate(), 9 * 60, 9 * 60 + 15);
		// The assertion stops the test if the save fails, because assignWeek below relies on the
		// stored template.
		assertTrue(controller.saveAll().isOkToProceed());

		controller.assignWeek(controller.getCurrentWeekTemplate(), wednesday);
		// The read goes straight through the data accessor, from dayOfWeek 1 to 7 of the same week
		// and for professional id 1, so it sees only what the server stored.
		final XAppointmentCompleteDataContainer block = (XAppointmentCompleteDataContainer) application.getDataAccessors().getAppointmentAccessor()
				.getAppointmentBaseAppointmentDates(wednesday.withDayOfWeek(1), wednesday.withDayOfWeek(7), Arrays.asList(1)).getObj();
		final ArrayList<LocalDate> worked = new ArrayList<>();
		for (final XBaseAppointmentDate base : block.baseAppointmentDates)
		{
			// A date counts as worked only when its statistic holds at least one period.
			if (!base.getStatistic().periods.isEmpty())
			{
				worked.add(base.getDate());
			}
		}
		// Only the computed day may be worked; an extra day with a period, or no day at all, fails
		// the test.
		assertEquals(Arrays.asList(wednesday), worked);
	}

	/**
	 * getDeclaredField does not search superclasses, so the caller passes the class that declares
	 * the field, which is why editorState is set through BaseAppointmentMainEditor.
	 */
	private static void set(final Class<?> type, final Object target, final String name, final Object value) throws Exception
	{
		final Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(target, value);
	}
}
