/*
 * Logs in as the admin once for the class, creates patients the way the editor does, finds them
 * from search text, reopens them and saves them again. The second test saves a patient whose
 * health number already exists. A save that asks the duplicate question is refused with a
 * DUPLICATE_PATIENT status listing the match, and the same save without the question adds the
 * patient. Both tests add patients to the server's shared data, so each search counts only
 * patients with its own names.
 */
package ca.ralvivio.ofys.stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import ca.ralvivio.ofys.data.dataaccess.IPatientAccessor;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatientListText;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.status.IStatus;
import ca.ralvivio.util1.date.LocalDate;

/**
 * Create a patient, find it from the search field and open it, then meet the duplicate health
 * number question, through the accessor the patient editor and search use (PatientAccessorClient
 * -> IPatientAccessor), against the stand-in server.
 */
public class PatientJobTest extends StubServerTest
{
	private static IPatientAccessor patients;

	@BeforeClass
	public static void logInAndJoinAccessors() throws Exception
	{
		logInAsAdmin();
		patients = application.getDataAccessors().getPatientAccessor();
	}

	/** A new patient as the editor makes it (PatientMultiEditor.initDataOverride), then filled in. */
	private static XPatient newPatient(final String last, final String first, final String nam)
	{
		final XPatient p = new XPatient();
		// initialize() runs before the setters, as in the editor.
		p.initialize();
		p.setLastName(last);
		p.setFirstName(first);
		p.setGender("F");
		// A fixed birth date, compared later through dayFrom1970.
		p.setBirthDate(LocalDate.from(5, 6, 1988));
		p.setHealthInsuranceNumber(nam);
		return p;
	}

	/** What the search view sends for text typed in its name / file number field. */
	private static XPatientListText[] search(final String text)
	{
		// Only the text criterion is filled; the other arguments are empty, false, -1 or null. The
		// result is cast to an array of list rows.
		return (XPatientListText[]) patients.findPatient(false, text, null, null, new String[0], "", new String[0], "", false, -1, -1, false, null, false, false).getObj();
	}

	@Test
	public void newPatientIsFoundByLastNameAndOpensAsSaved()
	{
		// true asks the duplicate question; this health number is not in the seed, so the save
		// goes through.
		final ReturnObject saved = patients.save(newPatient("Bélanger", "Julie", "BELJ88560512"), true);
		assertTrue(saved.getStatus().isOkToProceed());
		final XPatient back = (XPatient) saved.getObj();
		assertNotNull(back.getId());
		// The returned copy has an id and is not dirty: it is the stored record.
		assertFalse(back.isDirty());
		// The clinic numbers files itself (patientRecordNumberAuto, 6 digits), after the seed's 000004.
		assertTrue(back.getPatientRecordNumber().matches("\\d{6}") && Integer.parseInt(back.getPatientRecordNumber()) > 4);

		// "belanger" without the accent and in lower case finds "Bélanger".
		final XPatientListText[] found = search("belanger");
		assertEquals(1, found.length);
		assertEquals(back.getId(), found[0].getId());
		// The extra word "zoe" must also match, so nothing is found.
		assertEquals(0, search("belanger zoe").length);

		final XPatient opened = (XPatient) patients.getPatient(back.getId()).getObj();
		assertEquals("Bélanger", opened.getLastName());
		assertEquals("Julie", opened.getFirstName());
		assertEquals("BELJ88560512", opened.getHealthInsuranceNumber());
		// The dates are compared by their day count rather than as objects.
		assertEquals(LocalDate.from(5, 6, 1988).dayFrom1970, opened.getBirthDate().dayFrom1970);

		opened.setFirstName("Julie-Anne");
		assertTrue(patients.save(opened, true).getStatus().isOkToProceed());
		assertEquals("Julie-Anne", ((XPatient) patients.getPatient(back.getId()).getObj()).getFirstName());
		// The new first name is found from the prefix "jul".
		assertEquals(1, search("belanger jul").length);
	}

	@Test
	public void sameHealthNumberAsksBeforeAddingASecondPatient()
	{
		// The seed's Marie Tremblay holds TREM75531410.
		final XPatient twin = newPatient("Tremblay", "Marie", "TREM75531410");
		// The duplicate question is asked, and the save stops at it.
		final ReturnObject asked = patients.save(twin, true);
		assertFalse(asked.getStatus().isOkToProceed());
		// The DUPLICATE_PATIENT sub-status carries the existing patients as a list in its data.
		final IStatus duplicate = asked.getStatus().getStatus("DUPLICATE_PATIENT");
		assertNotNull(duplicate);
		final List<?> existing = (List<?>) duplicate.getData();
		assertEquals(1, existing.size());
		assertEquals("Tremblay", ((XPatient) existing.get(0)).getLastName());
		// The refused save added nothing: still one match.
		assertEquals(1, search("tremblay marie").length);

		// "If new patient" in ShowPossibleDuplicatePatientDialog: the same save without the question.
		final ReturnObject added = patients.save(twin, false);
		assertTrue(added.getStatus().isOkToProceed());
		// The save without the question adds the second patient: two matches.
		assertEquals(2, search("tremblay marie").length);
	}
}
