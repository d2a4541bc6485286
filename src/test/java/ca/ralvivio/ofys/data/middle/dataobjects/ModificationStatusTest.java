/*
 * Checks the status rules that decide what a save sends. An object marked new stays new-updated
 * when edited, and it becomes STATUS_NON_EXISTING if deleted before any save. An object never
 * marked new is clean, becomes STATUS_DELETED when deleted, and is clean again once set to
 * neutral. EditableDataObjectList keeps deleted items in its size, hides them from getNotDeleted,
 * and stays dirty while any item is new or deleted.
 */
package ca.ralvivio.ofys.data.middle.dataobjects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentPeriod;
import ca.ralvivio.ofys.data.middle.dataobjects.b2b.XDisabilityCode;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObjectList;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ModificationStatus;

import java.util.Arrays;

import org.junit.Test;

/**
 * What a save sends rests on the modification status of each object and of the lists holding
 * them: a new object stays new when edited, a new object deleted before saving is never sent, a
 * saved object deleted is sent as a deletion, and a saved object returns to neutral.
 */
public class ModificationStatusTest {

	@Test
	public void statusFollowsTheLifeOfAnObject() {
		final XVulnerability created = new XVulnerability();
		created.setNew();
		// Editing a new object gives STATUS_NEW_UPDATED rather than STATUS_UPDATED, so it is still
		// sent as an insert.
		created.setDisCode(XDisabilityCode.C01);
		assertEquals(ModificationStatus.STATUS_NEW_UPDATED, created.getModificationStatus());

		created.setDeleted();
		assertEquals("deleted before being saved: nothing to send", ModificationStatus.STATUS_NON_EXISTING, created.getModificationStatus());

		final XVulnerability saved = new XVulnerability();
		// A plain construction is treated as already saved: it is not dirty.
		assertFalse(saved.isDirty());
		saved.setDeleted();
		assertEquals(ModificationStatus.STATUS_DELETED, saved.getModificationStatus());
		// Setting the status to neutral is how a save clears the deletion, after which isDirty is
		// false.
		saved.setModificationStatus(ModificationStatus.STATUS_NEUTRAL);
		assertFalse("saved", saved.isDirty());
	}

	@Test
	public void listKeepsDeletedItemsUntilSavedButHidesThem() {
		final XVulnerability kept = new XVulnerability();
		final XVulnerability deleted = new XVulnerability();
		final XVulnerability neverSaved = new XVulnerability();
		neverSaved.setNew();
		final EditableDataObjectList<XVulnerability> list = new EditableDataObjectList<>(Arrays.asList(kept, deleted, neverSaved));
		assertTrue("a new item makes the list dirty", list.isDirty());

		neverSaved.setDeleted();
		deleted.setDeleted();
		// Deleting leaves all three items in the list.
		assertEquals(3, list.size());
		// Both deleted items are hidden, the never-saved one as well, although its status is
		// STATUS_NON_EXISTING rather than STATUS_DELETED.
		assertEquals(Arrays.asList(kept), list.getNotDeleted());
		// Only the item that had been saved is found with STATUS_DELETED; the never-saved one has
		// nothing to send.
		assertEquals(Arrays.asList(deleted), list.getObject_WithStatus(ModificationStatus.STATUS_DELETED));
		assertTrue("the deletion still has to be saved", list.isDirty());
	}

	@Test
	public void periodCopiedFromADayModelLeavesTheModelsVersionAlone() {
		// As Controller copies a day model's periods into a day: the copy is sent as new.
		final XAppointmentPeriod model = new XAppointmentPeriod();
		model.setVersionDateTime(1767225600000L);
		final XAppointmentPeriod copy = model.clone();
		// The copy's version is cleared so that it goes out as a new row.
		copy.setVersionDateTime(null);
		// The model keeps its value, which holds only if clone returned a distinct object.
		assertEquals(Long.valueOf(1767225600000L), model.getVersionDateTime());
	}
}
