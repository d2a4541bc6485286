/*
 * Fetches prescriptions from a start date up to today through the encounter accessor, taken after
 * an admin login. The first test checks the sorted base names of the active and the stopped ones
 * for two start dates. The second blanks the generic name of one prescription and checks that the
 * group tree's content provider still gives as many top-level elements as there are prescriptions.
 */
package ca.ralvivio.ofys.stubserver;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.BeforeClass;
import org.junit.Test;

import ca.ralvivio.ofys.data.dataaccess.IEncounterAccessor;
import ca.ralvivio.ofys.data.middle.dataobjects.medication.XPrescription;
import ca.ralvivio.ofys.ui.encounter.medication.editor.PrescriptionByGroupContentProvider;
import ca.ralvivio.util1.date.LocalDate;

/**
 * The patient's prescriptions tab (OrdonnanceBrowserPatientSubEditor): "Show" asks for the
 * prescriptions between the two dates (EncounterAccessorClient -> IEncounterAccessor.findPrescriptions2)
 * and splits them into active and stopped ones by XPrescription.isActiveNow.
 */
public class PrescriptionJobTest extends StubServerTest
{
	private static IEncounterAccessor encounters;

	@BeforeClass
	public static void logInAndJoinAccessor() throws Exception
	{
		logInAsAdmin();
		encounters = application.getDataAccessors().getEncounterAccessor();
	}

	@SuppressWarnings("unchecked")
	private static String names(final LocalDate start, final boolean active)
	{
		// Each call asks the server again, so the four checks in the first test make four separate
		// requests.
		final List<XPrescription> found = (List<XPrescription>) encounters.findPrescriptions2(start, LocalDate.today(), 1).getObj();
		// The names are sorted and joined with commas, so the comparison does not depend on the
		// order the server returns; a side with no match gives the empty string.
		return found.stream().filter(p -> p.isActiveNow() == active).map(p -> p.getStrength().getBaseName()).sorted().collect(Collectors.joining(","));
	}

	@Test
	public void showListsMarieTremblaysPrescriptionsActiveAndStoppedWithinTheDates()
	{
		// The tab's default range, 2000-01-01 to today.
		assertEquals("Metformine,Ramipril", names(LocalDate.from(1, 1, 2000), true));
		assertEquals("Amoxicilline,Atorvastatine", names(LocalDate.from(1, 1, 2000), false));
		// From 2026 on: only those prescribed since.
		assertEquals("Ramipril", names(LocalDate.from(1, 1, 2026), true));
		assertEquals("Atorvastatine", names(LocalDate.from(1, 1, 2026), false));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void aDrugWithoutAGenericNameStillGetsItsGroupInTheTabsTree()
	{
		final List<XPrescription> found = (List<XPrescription>) encounters.findPrescriptions2(LocalDate.from(1, 1, 2000), LocalDate.today(), 1).getObj();
		// The admin's drug name format is generic, so the tree sorts its groups by generic name.
		found.get(0).getStrength().setGenericName(null);
		// found.get(0) needs at least one prescription in the range, and the element count must
		// still match the number of prescriptions after the name is cleared.
		assertEquals(found.size(), new PrescriptionByGroupContentProvider().getElements(found).length);
	}
}
