/*
 * Checks that a server reply survives LZMAClientSerialiser's encoding. A ReturnObject holding an
 * XPatient and a warning status is serialised with and without compression. Each result is read
 * back from a BufferedInputStream and its fields and status are checked. A second test cuts the
 * compressed bytes in half and expects deserialize(byte[]) to return null instead of throwing.
 */
package ca.ralvivio.ofys.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.status.IStatus;
import ca.ralvivio.ofys.status.Status;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;

/**
 * A server reply (ReturnObject holding an XPatient) survives the Kryo/XZ encoding of
 * LZMAClientSerialiser, read the way ReturnObjectResponseReader reads a response body.
 */
public class LZMAClientSerialiserTest {

	private static ReturnObject patientReply() {
		final XPatient patient = new XPatient();
		patient.setId(42);
		patient.setLastName("Tremblay");
		patient.setFirstName("Marie");
		patient.setHealthInsuranceNumber("TREM80510112");
		final ReturnObject reply = new ReturnObject(patient);
		// A WARNING status. assertPatientReply expects isOkToProceed to stay true, so a warning
		// does not block the reply.
		reply.getStatus().add(new Status("DUPLICATE_PATIENT", IStatus.Severity.WARNING, "doublon possible"));
		return reply;
	}

	private static void assertPatientReply(final Object read) {
		final ReturnObject reply = (ReturnObject) read;
		final XPatient patient = (XPatient) reply.getObj();
		assertEquals(Integer.valueOf(42), patient.getId());
		assertEquals("Tremblay", patient.getLastName());
		assertEquals("Marie", patient.getFirstName());
		assertEquals("TREM80510112", patient.getHealthInsuranceNumber());
		assertEquals(IStatus.Severity.WARNING, reply.getStatus().getSeverity());
		assertTrue(reply.getStatus().isOkToProceed());
		assertEquals("DUPLICATE_PATIENT", reply.getStatus().getChildren()[0].getCode());
	}

	@Test
	public void returnObjectWithPatientRoundTripsCompressedAndPlain() {
		final byte[] xz = LZMAClientSerialiser.serialize(patientReply(), true);
		// An XZ stream starts with one non-ASCII byte followed by "7zXZ", so bytes 1 to 4 show
		// whether compression was applied.
		assertEquals("7zXZ", new String(xz, 1, 4, StandardCharsets.US_ASCII));
		// The same deserialize reads both encodings, so the format is told from the content and
		// not from a flag.
		assertPatientReply(LZMAClientSerialiser.deserialize(new BufferedInputStream(new ByteArrayInputStream(xz))));

		final byte[] plain = LZMAClientSerialiser.serialize(patientReply());
		// Without the flag the output lacks the XZ header, and it still reads back through the
		// same call.
		assertFalse("7zXZ".equals(new String(plain, 1, 4, StandardCharsets.US_ASCII)));
		assertPatientReply(LZMAClientSerialiser.deserialize(new BufferedInputStream(new ByteArrayInputStream(plain))));
	}

	@Test
	public void truncatedReplyReadsAsNull() {
		final byte[] xz = LZMAClientSerialiser.serialize(patientReply(), true);
		// Integer division keeps the first half of the bytes. This uses the byte[] overload, which
		// must return null for a cut stream.
		assertNull(LZMAClientSerialiser.deserialize(Arrays.copyOf(xz, xz.length / 2)));
	}
}
