/*
 * Exercises patient reads and patient messaging through IPatientAccessor against the stub server,
 * after one login shared by both tests. One test follows a patient's mother id to a base patient,
 * and the other sends an e-mail and a text message, then counts the patient's modification
 * history, where both sends are recorded. An unknown id, 999, must come back as a status that is
 * not ok rather than as a thrown error. The tests share the server's state, so the history counts
 * assume no other write to patient 2.
 */
package ca.ralvivio.ofys.stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import ca.ralvivio.ofys.data.dataaccess.IPatientAccessor;
import ca.ralvivio.ofys.data.middle.dataobjects.XBasePatient;
import ca.ralvivio.ofys.data.middle.dataobjects.XModificationEntry;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;

/**
 * A patient field holding a saved patient (MySearchText.setDataObjectId -> PatientAccessorClient.findFromId,
 * PatientUtil.getBasePatient / getSimplePatient) and the dashboard's TelMed e-mail to a patient
 * (PatientController "/telmedemail" -> sendEmails, "/telmedtexto" -> sendTexto), through IPatientAccessor, against the stand-in server.
 */
public class BasePatientJobTest extends StubServerTest
{
	/**
	 * Shared by both tests and filled once after the class-level login.
	 */
	private static IPatientAccessor patients;

	@BeforeClass
	public static void logInAndJoinAccessors() throws Exception
	{
		logInAsAdmin();
		patients = application.getDataAccessors().getPatientAccessor();
	}

	@Test
	public void patientFieldShowsTheStoredPatient()
	{
		// Roy, Émile's mother field holds Côté, Sophie (patient 3).
		final XPatient roy = (XPatient) patients.getSimplePatient(4).getObj();
		assertEquals(Integer.valueOf(3), roy.motherId);
		final XBasePatient mother = (XBasePatient) patients.getBasePatient(roy.motherId).getObj();
		// The expected text shows a base patient's toString as last name, comma, first name.
		assertEquals("Côté, Sophie", mother.toString());
		assertEquals("000003", mother.patientRecordNumber);
		assertEquals("COTS90572114", mother.healthInsuranceNumber);
		assertEquals("Roy", ((XBasePatient) patients.getBasePatient(4).getObj()).lastName);

		// Both reads answer an unknown id with a failed status in the ReturnObject, which is
		// checked rather than the object.
		assertFalse(patients.getBasePatient(999).getStatus().isOkToProceed());
		assertFalse(patients.getSimplePatient(999).getStatus().isOkToProceed());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void emailIsKeptInThePatientsHistory()
	{
		// The e-mail form as a map of Serializable values: client, patient, HTML body, sender
		// label, address and type.
		final HashMap<String, Serializable> mail = new HashMap<>();
		mail.put("idClient", 1);
		mail.put("idPatient", 2);
		mail.put("txt", "<a href=\"https://tm.telmed.example/salle-1\">TelMed Ofys</a>");
		mail.put("with", "Admin, Alice");
		mail.put("email", "luc.gagnon@example.com");
		mail.put("type", "telmed");
		assertTrue(patients.sendEmails(mail).getStatus().isOkToProceed());
		// The e-mail leaves exactly one modification entry on patient 2, and its updated data
		// holds the address, " : " and the start of the body.
		final List<XModificationEntry> sent = (List<XModificationEntry>) application.getDataAccessors().getCommonAccessor().findModificationEntries("patient", 2).getObj();
		assertEquals(1, sent.size());
		// The updated data is also the assertion message, so a failure shows what was actually
		// recorded.
		assertTrue(sent.get(0).getUpdatedData(), sent.get(0).getUpdatedData().contains("luc.gagnon@example.com : <a href="));

		// The dashboard's text message ("/telmedtexto") goes into the same history.
		final HashMap<String, Serializable> text = new HashMap<>();
		// The text message has its own keys: id for the patient, no for the number, txt for the
		// body.
		text.put("id", 2);
		text.put("no", "5145559876");
		text.put("txt", "Votre rendez-vous TelMed");
		assertTrue(patients.sendTexto(text).getStatus().isOkToProceed());
		// The count goes from 1 to 2, so the text lands in the same history as the e-mail.
		assertEquals(2, ((List<XModificationEntry>) application.getDataAccessors().getCommonAccessor().findModificationEntries("patient", 2).getObj()).size());

		// The same e-mail map is reused with an unknown patient, and the send must report a failed
		// status.
		mail.put("idPatient", 999);
		assertFalse(patients.sendEmails(mail).getStatus().isOkToProceed());
	}
}
