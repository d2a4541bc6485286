/*
 * Drives one merge round trip through the patient and lab-result accessors, taken once after an
 * admin login. The root fusion record of patient 1 gains patient 2 as a target and is saved. It is
 * then saved with its targets cleared, merged again, and finally deleted. After each step the test
 * reads back the stored target count, patient 2's lab-result years and the lookup by file number.
 * The merged state hides patient 2 and his results, and both ways of undoing it bring them back.
 * The single test relies on the seed starting with no targets.
 */
package ca.ralvivio.ofys.stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import ca.ralvivio.ofys.data.dataaccess.ILaboResultsAccessor;
import ca.ralvivio.ofys.data.dataaccess.IPatientAccessor;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.patient.XFusionPatient;

/**
 * The merge editor (FusionPatientEditor: getFusionPatient, then the save of the XFusionPatient)
 * and the barcode lookup of Scan documents (CodeReader: findPatientExactNoDossier), through
 * PatientAccessorClient's accessor, against the stand-in server: Luc Gagnon (file 000002) merged
 * into Marie Tremblay takes his lab results with him and is no longer found by his file number;
 * taken out of the merge, or the merge deleted, he gets them back.
 */
public class PatientMergeJobTest extends StubServerTest
{
	private static IPatientAccessor patients;
	private static ILaboResultsAccessor labo;

	@BeforeClass
	public static void logInAndJoinAccessors() throws Exception
	{
		// The accessors are taken only after the login, so every call they make runs under the
		// admin's session.
		logInAsAdmin();
		patients = application.getDataAccessors().getPatientAccessor();
		labo = application.getDataAccessors().getLaboResultsAccessor();
	}

	@Test
	public void mergedPatientMovesItsResultsAndUnmergeGivesThemBack()
	{
		// The lookup by file number accepts "2" here and "000002" further down, and both reach the
		// same seeded patient while no merge is in place.
		assertEquals("Gagnon", ((XPatient) patients.findPatientExactNoDossier("2").getObj()).getLastName());
		final XFusionPatient fusion = (XFusionPatient) patients.getFusionPatient(1).getObj();
		assertEquals("Tremblay", fusion.getRootPatient().getLastName());
		assertTrue(fusion.getTargetPatients().isEmpty());

		// The root picked as its own target is refused.
		final XFusionPatient self = fusion.clone();
		self.getTargetPatients().add(fusion.getRootPatient());
		// The refused target is added to a clone, so it never reaches the fusion object that is
		// saved for real next.
		assertFalse(patients.save(self, true).getStatus().isOkToProceed());

		fusion.getTargetPatients().add((XPatient) patients.getPatient(2).getObj());
		final ReturnObject merged = patients.save(fusion, true);
		assertTrue(merged.getStatus().isOkToProceed());
		// The record is read back from the server rather than from the local object, so the count
		// of 1 proves the target was stored.
		assertEquals(1, ((XFusionPatient) patients.getFusionPatient(1).getObj()).getTargetPatients().size());
		// An empty list of years means the lab results went with patient 2 into the merge.
		assertEquals(List.of(), labo.getYearsOfLaboResults(2, null).getObj());
		assertNull(patients.findPatientExactNoDossier("000002").getObj());

		// The unmerge edits the object that save returned, not the earlier local one, so it works
		// from what the server stored.
		final XFusionPatient unmerge = (XFusionPatient) merged.getObj();
		unmerge.getTargetPatients().clear();
		assertTrue(patients.save(unmerge, true).getStatus().isOkToProceed());
		// Once the target list is saved empty, one year of results is listed again for patient 2.
		assertEquals(List.of(2026), labo.getYearsOfLaboResults(2, null).getObj());
		assertEquals("Gagnon", ((XPatient) patients.findPatientExactNoDossier("000002").getObj()).getLastName());

		// Merged again, then the merge deleted (File > Delete in the editor): he is back with his results.
		unmerge.getTargetPatients().add((XPatient) patients.getPatient(2).getObj());
		// The object returned by this save is the one passed to delete below.
		final XFusionPatient again = (XFusionPatient) patients.save(unmerge, true).getObj();
		assertNull(patients.findPatientExactNoDossier("000002").getObj());
		// Deleting the merge leaves the root with no targets, just as the empty save did, as the
		// next three checks show.
		assertTrue(patients.delete(again, true).getStatus().isOkToProceed());
		assertTrue(((XFusionPatient) patients.getFusionPatient(1).getObj()).getTargetPatients().isEmpty());
		assertEquals(List.of(2026), labo.getYearsOfLaboResults(2, null).getObj());
		assertEquals("Gagnon", ((XPatient) patients.findPatientExactNoDossier("000002").getObj()).getLastName());
	}
}
