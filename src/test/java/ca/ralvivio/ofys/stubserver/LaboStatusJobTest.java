/*
 * Works the lab statuses, lists, PDF and followed tests through the lab results accessor after an
 * admin login. search always asks for patient 1 and professional 1 and varies only the status, so
 * each status change is checked by whether the result appears under the new status. The first test
 * sets, adds and removes status bits on assignment 4 and reads the result back by its text id. The
 * second lists results by ids, fetches a PDF by patient, year and document number, and saves then
 * deletes a followed-test entry, checking the serialised follow list each time.
 */
package ca.ralvivio.ofys.stubserver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import ca.ralvivio.ofys.data.dataaccess.ILaboResultsAccessor;
import ca.ralvivio.ofys.data.middle.dataobjects.CDsqDmeObjectList;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.XLaboFile;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.XLaboFollow;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.XLaboResultsProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.XLaboResultsProfessionnalQuery;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.XLaboResultsProfessionnalStatus;
import ca.ralvivio.ofys.util.LZMAClientSerialiser;

/**
 * The lab results as the dashboard's lab panel works them, through ILaboResultsAccessor (the
 * LaboratoryController routes), against the stand-in server: the statuses set and taken off in
 * bulk, a result opened by its text, the lists by ids and by search, a result's PDF, and the tests
 * followed for a patient.
 */
public class LaboStatusJobTest extends StubServerTest
{
	/** Alice Admin's professional (person 1). */
	private static final int ALICE = 1;
	/** Alice's assignment of Marie Tremblay's 2025 lipid panel (L25-0903, result 3): seen, to resolve. */
	private static final int LIPIDS_OF_ALICE = 4;

	private static ILaboResultsAccessor labo;

	@BeforeClass
	public static void logInAndJoinAccessors() throws Exception
	{
		logInAsAdmin();
		labo = application.getDataAccessors().getLaboResultsAccessor();
	}

	/**
	 * Searches patient 1 and professional 1 only; the status is the one filter that varies.
	 */
	@SuppressWarnings("unchecked")
	private static List<XLaboFile> search(final XLaboResultsProfessionnalStatus status)
	{
		final XLaboResultsProfessionnalQuery q = new XLaboResultsProfessionnalQuery();
		q.setIdPatient(1);
		q.setIdProfessionnal(ALICE);
		q.setStatus(status);
		return (List<XLaboFile>) labo.findLaboFile(q).getObj();
	}

	@Test
	public void statusesSetAndTakenOffInBulkShowInTheSearch()
	{
		// Before any change, the result to resolve has text id 3.
		assertEquals(Integer.valueOf(3), search(XLaboResultsProfessionnalStatus.TO_RESOLVE).get(0).idText);
		// The note's linked results reset to seen (1), then open with the file added (1 + 8) and taken off (8).
		assertTrue(labo.setLaboResultsProfessionnalEnumSetStatus(new int[] { LIPIDS_OF_ALICE }, 1, 1).getStatus().isOkToProceed());
		// Setting the status to 1 alone takes the result out of TO_RESOLVE, as the empty search
		// shows.
		assertTrue(search(XLaboResultsProfessionnalStatus.TO_RESOLVE).isEmpty());
		assertTrue(labo.setLaboResultsProfessionnalEnumSetStatus(new int[] { LIPIDS_OF_ALICE }, 9, 1).getStatus().isOkToProceed());
		// The search by OPEN_WITH_FILE then finds the result, with patient name, date and title in
		// strWithPat.
		assertEquals("Tremblay, Marie - 2025-06-10 : Bilan lipidique", search(XLaboResultsProfessionnalStatus.OPEN_WITH_FILE).get(0).strWithPat);
		// Only bit 8 is taken off, so the seen status set before stays.
		assertTrue(labo.delAllLaboProfStatus(new int[] { LIPIDS_OF_ALICE }, 8, 1).getStatus().isOkToProceed());
		assertTrue(search(XLaboResultsProfessionnalStatus.OPEN_WITH_FILE).isEmpty());
		final XLaboResultsProfessionnal lipids = (XLaboResultsProfessionnal) labo.getLaboResultsProfessionnalByIdText(3).getObj();
		// Read back by its text id, the result now holds exactly SEEN.
		assertEquals(EnumSet.of(XLaboResultsProfessionnalStatus.SEEN), lipids.getStatus());
		// An unknown assignment id, 999, is refused.
		assertFalse(labo.delAllLaboProfStatus(new int[] { 999 }, 8, 1).getStatus().isOkToProceed());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void resultsByIdsTheirPdfAndTheTestsFollowed()
	{
		// The dashboard's counts give results' ids: Marie's glucose (2) and Luc's creatinine (5), newest first.
		final List<XLaboFile> files = (List<XLaboFile>) labo.laboListByIds(new Integer[] { 5, 2 }, true, false).getObj();
		// The ids are asked in the order 5, 2 and come back as 2, 5, so the answer order does not
		// follow the order asked.
		assertEquals(Arrays.asList(2, 5), Arrays.asList(files.get(0).idText, files.get(1).idText));
		assertEquals("Gagnon", files.get(1).patient.getLastName());

		// The PDF is found by patient, year and document number; its first four bytes must be the
		// %PDF header.
		final byte[] pdf = (byte[]) labo.getDocPdf(1, 2025, "L25-0903").getObj();
		assertArrayEquals("%PDF".getBytes(StandardCharsets.US_ASCII), Arrays.copyOf(pdf, 4));
		// The same document number under another year is refused, so the year is part of the
		// lookup.
		assertFalse(labo.getDocPdf(1, 2026, "L25-0903").getStatus().isOkToProceed());

		final XLaboFollow follow = new XLaboFollow();
		follow.setIdPatient(1);
		follow.setIdProfessionnal(ALICE);
		follow.setTypes("HBA1C,4548-4");
		assertTrue(labo.save(follow, false).getStatus().isOkToProceed());
		// The patient's lab panel carries the followed tests serialised with LZMA in
		// lstLaboFollowBA.
		final CDsqDmeObjectList panel = (CDsqDmeObjectList) labo.findLaboFile(1).getObj();
		final String[] followed = (String[]) LZMAClientSerialiser.deserialize(panel.lstLaboFollowBA, false);
		// Only the end of the first entry is matched, against the codes just saved.
		assertTrue(followed[0].endsWith("\u0131HBA1C\u01310\u01314548-4"));
		assertTrue(labo.delete(follow).getStatus().isOkToProceed());
		// Once the follow is deleted, the panel has no follow list at all: null rather than an
		// empty array.
		assertNull(((CDsqDmeObjectList) labo.findLaboFile(1).getObj()).lstLaboFollowBA);
	}
}
