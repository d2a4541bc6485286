/*
 * Checks a lab result's previous values and its move to another patient through the lab results
 * accessor, after an admin login. The test first renders a one-segment HL7 observation to HTML to
 * confirm the code the page passes for it. It then reads that code's earlier values for patient 1.
 * Last, it moves assignment 6 to patient 1, checks both patients' creatinine lists, and checks
 * that the same move again is refused.
 */
package ca.ralvivio.ofys.stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import ca.ralvivio.ofys.data.dataaccess.ILaboResultsAccessor;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.PreviousLabResults;
import ca.ralvivio.readhl7.Doit;

/**
 * A lab result's previous values (the page's jsToJavaLoadLab("CODE-n") ->
 * getPatientLastSpecificResults) and its reassignment to another patient
 * (ReassignLaboPatientHandler -> reassignLaboResultsToPatient), through ILaboResultsAccessor,
 * against the stand-in server.
 */
public class LaboPreviousValuesJobTest extends StubServerTest
{
	private static ILaboResultsAccessor labo;

	@BeforeClass
	public static void logInAndJoinAccessors() throws Exception
	{
		logInAsAdmin();
		labo = application.getDataAccessors().getLaboResultsAccessor();
	}

	@Test
	@SuppressWarnings("unchecked")
	public void glucoseHasItsEarlierValueAndResultMovesToAnotherPatient()
	{
		// In the HL7 text \r separates segments; the page code is the observation code plus its
		// set id, so GLU in OBX set 1 gives GLU-1.
		final String page = new Doit().getHtmlFromHl7("MSH|^~\\&|LABO\rOBX|1|NM|GLU^Glucose à jeun||7.8|mmol/L|3.6-6.0|H|||F");
		assertTrue(page.contains("jsToJavaLoadLab('GLU-1')") && page.contains("copyToClipboard('Glucose à jeun : 7.8 mmol/L')"));

		final List<PreviousLabResults> glucose = (List<PreviousLabResults>) labo.getPatientLastSpecificResults(1, "GLU").getObj();
		// The values come newest first, each as date, value and unit, compared through the list's
		// toString.
		assertEquals("[2026-11-20 : 7.8 mmol/L, 2025-05-20 : 6.6 mmol/L]", glucose.toString());

		// Luc Gagnon's creatinine (Alice's assignment 6) goes to Marie Tremblay; to him again is refused.
		assertTrue(labo.reassignLaboResultsToPatient(6, 1).getStatus().isOkToProceed());
		// After the move, patient 1's newest creatinine is the moved value, 210.
		assertEquals("210", ((List<PreviousLabResults>) labo.getPatientLastSpecificResults(1, "CREA").getObj()).get(0).getVal());
		// Patient 2 has no creatinine left once the result is moved.
		assertTrue(((List<?>) labo.getPatientLastSpecificResults(2, "CREA").getObj()).isEmpty());
		assertFalse(labo.reassignLaboResultsToPatient(6, 1).getStatus().isOkToProceed());
	}
}
