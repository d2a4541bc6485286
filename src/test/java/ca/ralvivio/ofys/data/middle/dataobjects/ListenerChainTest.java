/*
 * Checks how modification notices travel from a changed object to its holders. A parent hears of a
 * child's change only while its listening is enabled, and it then becomes STATUS_UPDATED and
 * dirty. A ListenableList reports its own adds and removes and also relays the changes of its
 * items to the listeners registered for it with ObjectListenerManager. It stops relaying for an
 * item once that item is removed. Each test calls setNeutral after set-up so that only the change
 * under test shows in the status.
 */
package ca.ralvivio.ofys.data.middle.dataobjects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentDate;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentDateTemplate;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentPeriod;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IEditableDataObjectList;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ListenableList;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ModificationStatus;
import ca.ralvivio.ofys.mb.listener.object.IObjectListener;
import ca.ralvivio.ofys.mb.listener.object.ObjectListenerManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * Editors know they have something to save because changes travel up: a change of a child object
 * (or of a list) held by an object whose listening is on marks that object modified, while
 * objects not listened to, or removed from a list, stay silent.
 */
public class ListenerChainTest {

	@Test
	public void changeOfAChildMarksTheParentUpdated() {
		final XAppointmentDate day = new XAppointmentDate();
		final XAppointmentDateTemplate template = new XAppointmentDateTemplate();
		day.setDateTemplate(template);
		// Attaching the template is itself a change, so both objects are reset before anything is
		// measured.
		day.setNeutral();
		template.setNeutral();

		// Listening starts disabled, so the template becomes updated but the day stays neutral.
		template.setScale((short) 30);
		assertEquals("listening off: the day is not told", ModificationStatus.STATUS_NEUTRAL, day.getModificationStatus());

		// The template is reset so that the update checked at 118 comes only from the change at
		// 117.
		template.setNeutral();
		day.setListenerEnabled(true);
		template.setScale((short) 10);
		assertEquals(ModificationStatus.STATUS_UPDATED, template.getModificationStatus());
		assertEquals(ModificationStatus.STATUS_UPDATED, day.getModificationStatus());
		assertTrue(day.isDirty());
	}

	@Test
	public void listenableListRelaysItsChangesAndThoseOfItsItems() {
		final List<Object> events = new ArrayList<>();
		// Records every object it is notified about. The count of events after each step is the
		// thing under test.
		final IObjectListener<Object> listener = new IObjectListener<Object>() {
			@Override
			public void objectModified(Object object) {
				events.add(object);
			}
		};
		final List<XAppointmentDateTemplate> list = ListenableList.decorate(new ArrayList<XAppointmentDateTemplate>(), true);
		// The listener is registered for the list itself; the items' changes reach it only through
		// the list.
		ObjectListenerManager.addListener(list, listener);

		final XAppointmentDateTemplate item = new XAppointmentDateTemplate();
		list.add(item);
		assertEquals("add", 1, events.size());

		item.setNote("changed");
		// The item's own change arrives through the list, bringing the count to 2.
		assertEquals("change of an item", 2, events.size());

		list.remove(item);
		// The removal is reported (3), and it also unhooks the item, so the later change adds
		// nothing.
		assertEquals("remove", 3, events.size());
		item.setNote("after removal");
		assertEquals("a removed item is no longer listened to", 3, events.size());
		// The registration is held by the static ObjectListenerManager, so it is dropped here to
		// keep the listener out of other tests.
		ObjectListenerManager.removeListener(list, listener);
	}

	@Test
	public void editableListOfAnObjectIsListenedToWhileListeningIsOn() {
		final XAppointmentDateTemplate template = new XAppointmentDateTemplate();
		// The reference is kept to show that later getPeriods calls return this same list: its
		// size follows the adds at 158 and 169.
		final IEditableDataObjectList<XAppointmentPeriod> periods = template.getPeriods();
		// Reset after getPeriods, so the template starts neutral however the list was obtained.
		template.setNeutral();

		template.setListenerEnabled(true);
		template.getPeriods().add(new XAppointmentPeriod());
		assertEquals("adding a period updates the template", ModificationStatus.STATUS_UPDATED, template.getModificationStatus());
		assertEquals(1, periods.size());

		// Reset so that the update at 162 comes from a change inside an existing period, not from
		// the earlier add.
		template.setNeutral();
		template.getPeriods().get(0).setNomPeriod("AM");
		assertEquals("a change inside a period updates the template", ModificationStatus.STATUS_UPDATED, template.getModificationStatus());

		template.setListenerEnabled(false);
		template.setNeutral();
		template.getPeriods().get(0).setNomPeriod("PM");
		template.getPeriods().add(new XAppointmentPeriod());
		assertEquals("listening off: the template is not told", ModificationStatus.STATUS_NEUTRAL, template.getModificationStatus());
		// With listening disabled the list still grows to 2; only the template's status is left
		// untouched.
		assertEquals(2, periods.size());
	}
}
