package ca.ralvivio.ofys.data.middle.dataobjects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointment;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentDateTemplate;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentWeekTemplate;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XEncounterLabel;
import ca.ralvivio.ofys.data.middle.dataobjects.ia.XIaDataCriteria;
import ca.ralvivio.ofys.data.middle.dataobjects.medication.XMyHumanSubstanceAdministrationSite;
import ca.ralvivio.ofys.data.middle.dataobjects.task.XTask;
import ca.ralvivio.ofys.data.middle.dataobjects.task.XTaskCriteria;
import ca.ralvivio.ofys.util.LZMAClientSerialiser;

import java.util.Arrays;
import java.util.EnumSet;

import org.junit.Test;

/**
 * Data objects of the client: copies own what they hold, what is sent comes back whole, and
 * lookups and criteria answer for the input they are given.
 */
public class DataObjectsClientTest {

	@Test
	public void professionalCloneOwnsItsDecorators() {
		final XBaseProfessionnal original = new XBaseProfessionnal();
		original.setDecorators(new XImageDecorator("urgent", null, null, null));
		final XBaseProfessionnal copy = original.clone();
		copy.getDecorators().setTopRightImageName("absent");
		assertEquals("urgent", original.getDecorators().getTopRightImageName());
	}

	@Test
	public void appointmentEncounterLabelsSurviveTheWire() {
		final XAppointment sent = new XAppointment();
		sent.setEncLabel(EnumSet.of(XEncounterLabel.PSY, XEncounterLabel.CARDIOVASC));
		sent.setListenerEnabled(true);
		final XAppointment read = (XAppointment) LZMAClientSerialiser.deserialize(LZMAClientSerialiser.serialize(sent, true));
		assertEquals(EnumSet.of(XEncounterLabel.PSY, XEncounterLabel.CARDIOVASC), read.getEncLabel());
	}

	@Test
	public void weekTemplateDaysTakeTheWeeksTag() {
		final XAppointmentWeekTemplate week = new XAppointmentWeekTemplate();
		week.setMonday(new XAppointmentDateTemplate());
		week.setTag(Integer.valueOf(4711));
		assertEquals(Integer.valueOf(4711), week.getMonday().getTag());
	}

	@Test
	public void iaCriteriaForOtherLinkOrIdsAreNotEqual() {
		final XIaDataCriteria first = new XIaDataCriteria().setIdPatient(1);
		first.setIdLink(10);
		first.setIds(Arrays.asList(1, 2));
		final XIaDataCriteria otherLink = new XIaDataCriteria().setIdPatient(1);
		otherLink.setIdLink(11);
		otherLink.setIds(Arrays.asList(1, 2));
		final XIaDataCriteria otherIds = new XIaDataCriteria().setIdPatient(1);
		otherIds.setIdLink(10);
		otherIds.setIds(Arrays.asList(3));
		assertNotEquals(first, otherLink);
		assertNotEquals(first, otherIds);
		final XIaDataCriteria same = new XIaDataCriteria().setIdPatient(1);
		same.setIdLink(10);
		same.setIds(Arrays.asList(1, 2));
		assertEquals(first, same);
		assertEquals(first.hashCode(), same.hashCode());
	}

	@Test
	public void siteWithTheSideAsASeparateWordKeepsTheSide() {
		assertEquals(XMyHumanSubstanceAdministrationSite.RUA, XMyHumanSubstanceAdministrationSite.getSite("right upper arm"));
		assertEquals(XMyHumanSubstanceAdministrationSite.RE, XMyHumanSubstanceAdministrationSite.getSite("oreille droite"));
	}

	@Test
	public void taskOutsideTheDueRangeOrIdsDoesNotMatch() {
		final XTask task = new XTask();
		task.setId(7);
		task.setDueDatetime(1000L);
		final XTaskCriteria range = new XTaskCriteria();
		range.setDueStart(2000L);
		assertFalse(range.evaluate(task));
		range.setDueStart(500L);
		range.setDueEnd(900L);
		assertFalse(range.evaluate(task));
		final XTaskCriteria ids = new XTaskCriteria();
		ids.ids = Arrays.asList(8, 9);
		assertFalse(ids.evaluate(task));
		ids.ids = Arrays.asList(7);
		assertTrue(ids.evaluate(task));
	}
}
