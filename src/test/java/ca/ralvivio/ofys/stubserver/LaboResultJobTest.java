/*
 * Walks patient 1's lab results and professional 1's work list through the lab results accessor
 * after an admin login. query builds the filter by patient, professional and status, and find and
 * toSee send it to the list and count calls. The order matters because opening a result marks it
 * seen: each getLaboResultsProfessionnal lowers the unseen count checked by toSee, from 2 to 1 to
 * 0. The last result opened is then saved with a note and a signing time, and its notes history is
 * checked.
 */
package ca.ralvivio.ofys.stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import ca.ralvivio.ofys.data.dataaccess.ILaboResultsAccessor;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.XBaseLaboResultsProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.XLaboResultsFlag;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.XLaboResultsProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.XLaboResultsProfessionnalQuery;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.XLaboResultsProfessionnalStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.XNumberByLaboResultsProfessionnalQuery;
import ca.ralvivio.util1.ByteSerialiser;

/**
 * The lab results of the seed's Marie Tremblay (patient 1) and Alice Admin's work list, through
 * the accessor the lab tree and the lab editor use (LaboResultsAccessorClient ->
 * ILaboResultsAccessor), against the stand-in server: the patient's years and results, then
 * opening results, each leaving one less to see, and signing one with a note.
 */
public class LaboResultJobTest extends StubServerTest
{
	/** Alice Admin's professional (person 1). */
	private static final int ADMIN_PROFESSIONNAL = 1;

	private static ILaboResultsAccessor labo;

	@BeforeClass
	public static void logInAndJoinAccessors() throws Exception
	{
		logInAsAdmin();
		labo = application.getDataAccessors().getLaboResultsAccessor();
	}

	/**
	 * The test passes null for each filter it does not want; for example query(null, 1, UNSEEN)
	 * asks for professional 1's unseen results of every patient.
	 */
	private static XLaboResultsProfessionnalQuery query(final Integer patient, final Integer professionnal, final XLaboResultsProfessionnalStatus status)
	{
		final XLaboResultsProfessionnalQuery q = new XLaboResultsProfessionnalQuery();
		q.setIdPatient(patient);
		q.setIdProfessionnal(professionnal);
		q.setStatus(status);
		return q;
	}

	/** What the professional's "to see" node counts (ListResultatsToSee). */
	private static int toSee()
	{
		// Counts professional 1's unseen results over all patients; only numberUnseen is read from
		// the count object.
		return ((XNumberByLaboResultsProfessionnalQuery) labo.countLaboResultsProfessionnal(query(null, ADMIN_PROFESSIONNAL, XLaboResultsProfessionnalStatus.UNSEEN)).getObj()).numberUnseen;
	}

	@SuppressWarnings("unchecked")
	private static List<XBaseLaboResultsProfessionnal> find(final XLaboResultsProfessionnalQuery q)
	{
		return (List<XBaseLaboResultsProfessionnal>) labo.findLaboResultsProfessionnal(q).getObj();
	}

	@Test
	public void patientResultsByYearThenOpenedOnesAreSeenAndSignedOneKeepsItsHistory()
	{
		// The years with results for patient 1 come back ascending, as a list compared with
		// equals.
		assertEquals(Arrays.asList(2025, 2026), labo.getYearsOfLaboResults(1, null).getObj());
		final XLaboResultsProfessionnalQuery year = query(1, null, null);
		year.setYear(2026);
		// Only the patient and the year are set, so all of that year's results are listed, whoever
		// they are assigned to.
		final List<XBaseLaboResultsProfessionnal> of2026 = find(year);
		assertEquals(3, of2026.size());
		assertEquals("2026-11-20 : Glucose à jeun, Hémoglobine glyquée", of2026.get(1).getStrWithoutPatient());
		assertEquals(XLaboResultsFlag.ANORMAL, of2026.get(1).getFlag());

		// Marie's and Luc's results wait for Alice; Marie's TSH is assigned to another professional.
		assertEquals(2, toSee());
		// With no status filter, one count call gives all three counters for patient 1 and
		// professional 1.
		final XNumberByLaboResultsProfessionnalQuery marie = (XNumberByLaboResultsProfessionnalQuery) labo.countLaboResultsProfessionnal(query(1, ADMIN_PROFESSIONNAL, null)).getObj();
		assertEquals(1, marie.numberUnseen);
		assertEquals(1, marie.numberToResolve);
		assertEquals(2, marie.numberNoBodySee);

		// Opening Marie's unseen result in the editor: Alice has seen it, with its HL7 message.
		final XBaseLaboResultsProfessionnal unseen = find(query(1, ADMIN_PROFESSIONNAL, XLaboResultsProfessionnalStatus.UNSEEN)).get(0);
		// Opening through this call is what marks the result seen, so toSee drops from 2 to 1
		// right after.
		final XLaboResultsProfessionnal opened = (XLaboResultsProfessionnal) labo.getLaboResultsProfessionnal(unseen.getId(), Boolean.FALSE).getObj();
		// The HL7 message is stored compressed and serialised; ByteSerialiser.deserialize gives
		// back its text.
		assertTrue(((String) ByteSerialiser.deserialize(opened.getLaboResults().getHl7ValueCompressed())).contains("OBX|1|NM|GLU^Glucose"));
		assertEquals("Tremblay", opened.getLaboResults().getPatient().getLastName());
		assertTrue(opened.getStatus().contains(XLaboResultsProfessionnalStatus.SEEN));
		assertEquals(1, toSee());

		// Luc's result from the work list, opened then signed with a note, which its history shows.
		final XBaseLaboResultsProfessionnal luc = find(query(null, ADMIN_PROFESSIONNAL, XLaboResultsProfessionnalStatus.UNSEEN)).get(0);
		assertTrue(luc.getStr().startsWith("Gagnon, Luc - "));
		final XLaboResultsProfessionnal toSign = (XLaboResultsProfessionnal) labo.getLaboResultsProfessionnal(luc.getId(), Boolean.FALSE).getObj();
		// Opening alone brings the count to zero, before any signing.
		assertEquals(0, toSee());
		toSign.setNote("Référer en néphrologie.");
		// The signing time set here must come back unchanged from save.
		toSign.setSignedDatetime(System.currentTimeMillis());
		final XLaboResultsProfessionnal signed = (XLaboResultsProfessionnal) labo.save(toSign, false).getObj();
		assertEquals(toSign.getSignedDatetime(), signed.getSignedDatetime());
		// The saved history holds both the signing mark and the note, each as an HTML paragraph.
		assertTrue(signed.getNotesHistory().contains("<p>~SIGNE~</p>") && signed.getNotesHistory().contains("<p>Référer en néphrologie.</p>"));
	}
}
