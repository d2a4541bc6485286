/*
 * Sends a text through sendTexto with the admin's session and reads the patient's modification
 * entries to find it recorded as sent. It then shows that the same request is refused once the
 * number is gone.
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

import ca.ralvivio.ofys.data.dataaccess.IAppointmentAccessor;
import ca.ralvivio.ofys.data.middle.dataobjects.XModificationEntry;

/**
 * The Client view's text message (BaseVerySimplePatientControl -> AppointmentAccessorClient.sendTexto),
 * through IAppointmentAccessor, against the stand-in server: there is no SMS gateway, the message
 * is kept as sent in the patient's history.
 */
public class SmsJobTest extends StubServerTest
{
	private static IAppointmentAccessor appointments;

	@BeforeClass
	public static void logInAndJoinAccessors() throws Exception
	{
		logInAsAdmin();
		appointments = application.getDataAccessors().getAppointmentAccessor();
	}

	@Test
	@SuppressWarnings("unchecked")
	public void textIsKeptInThePatientsHistory()
	{
		// The request is a plain map of Serializable values; the history entry checked below joins
		// the no and txt values as number, space, colon, space, text.
		final HashMap<String, Serializable> text = new HashMap<>();
		text.put("id", 1);
		text.put("txt", "Vos resultats sont arrives");
		text.put("no", "5145551234");
		assertTrue(appointments.sendTexto(text).getStatus().isOkToProceed());
		final List<XModificationEntry> sent = (List<XModificationEntry>) application.getDataAccessors().getCommonAccessor().findModificationEntries("patient", 1).getObj();
		// Exactly one entry is expected, so patient 1 must have no earlier entries and the text is
		// sent once before the read.
		assertEquals(1, sent.size());
		assertTrue(sent.get(0).getUpdatedData().contains("5145551234 : Vos resultats sont arrives"));

		// Only the number key is removed, so the refusal shows that no is required even with id
		// and txt present.
		text.remove("no");
		assertFalse(appointments.sendTexto(text).getStatus().isOkToProceed());
	}
}
