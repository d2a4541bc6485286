/*
 * Works a scanned document's notes and statuses through the patient-image accessor, as the
 * document panel does. It creates a note, moves it, changes it and deletes it. It then sets
 * statuses on a professional entry and takes them off in bulk. Both tests act on document XRAY,
 * which the seed gives two notes. notes reads its notes with or without the deleted ones.
 */
package ca.ralvivio.ofys.stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import ca.ralvivio.ofys.data.dataaccess.IPatientImageAccessor;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XPatientImage;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XPatientImageAnnotation;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XPatientImageProfessionnalStatus;

/**
 * The scanned documents as the dashboard's document panel works them, through
 * IPatientImageAccessor (DocumentsController), against the stand-in server: a note put on a page,
 * moved, changed and deleted; the statuses set and taken off in bulk.
 */
public class ScanNotesJobTest extends StubServerTest
{
	/** Marie Tremblay's chest X-ray (document 2), with two seeded notes, to resolve for Alice. */
	private static final int XRAY = 2;

	/**
	 * Set once in logInAndJoinAccessors and shared by both tests.
	 */
	private static IPatientImageAccessor images;

	@BeforeClass
	public static void logInAndJoinAccessors() throws Exception
	{
		logInAsAdmin();
		images = application.getDataAccessors().getPatientImageAccessor();
	}

	@SuppressWarnings("unchecked")
	private static List<XPatientImageAnnotation> notes(final boolean withDeleted)
	{
		// When withDeleted is true, deleted notes are listed too, which is how a deletion is
		// checked.
		return (List<XPatientImageAnnotation>) images.getAnnotations(XRAY, withDeleted).getObj();
	}

	@Test
	public void noteOnAPageIsMovedChangedAndDeleted()
	{
		// The new note is on page 1 at x 100, y 200.
		final XPatientImageAnnotation n = new XPatientImageAnnotation();
		n.patientImageId = XRAY;
		n.pageNumber = 1;
		n.positionX = 100d;
		n.positionY = 200d;
		n.textContent = "Comparer avec 2024";
		final XPatientImageAnnotation created = (XPatientImageAnnotation) images.createAnnotation(n).getObj();
		// The author's name is filled in from the logged-in session, not from the note sent.
		assertEquals("Admin, Alice", created.professionnalName);
		// The two seeded notes plus this one make three.
		assertEquals(3, notes(false).size());
		// The note stays on page 1 with new coordinates, and the text is then changed.
		images.moveAnnotation(created.id, 1, 50d, 60d);
		images.updateAnnotation(created.id, "Comparer avec 2023");
		// orElseThrow fails the test if the note can no longer be found.
		final XPatientImageAnnotation kept = notes(false).stream().filter(a -> a.id.equals(created.id)).findFirst().orElseThrow();
		assertEquals(Double.valueOf(60d), kept.positionY);
		assertEquals("Comparer avec 2023", kept.textContent);
		assertTrue(images.deleteAnnotation(created.id).getStatus().isOkToProceed());
		// Without deleted notes, the list is back to the two seeded notes.
		assertEquals(2, notes(false).size());
		// Listed with deleted notes, the note records the id of the professional who deleted it.
		assertEquals(Integer.valueOf(1), notes(true).stream().filter(a -> a.id.equals(created.id)).findFirst().orElseThrow().deletedByProfessionnalId);
		// A deleted note can no longer be changed.
		assertFalse(images.updateAnnotation(created.id, "trop tard").getStatus().isOkToProceed());
	}

	@Test
	public void statusesSetAndTakenOffInBulk()
	{
		// false opens the document without marking it seen.
		final XPatientImage xray = (XPatientImage) images.getPatientImageAndSetSeenStatus(XRAY, false).getObj();
		// The id of the document's first professional entry, which the bulk calls below take in an
		// array.
		final int entry = xray.getProfessionnals().get(0).getId();
		// Opened with the file (8) besides seen (1), then taken off: seen stays, to resolve went with the reset.
		assertTrue(images.setPatientImageProfessionnalEnumSetStatus(new int[] { entry }, 9, 1).getStatus().isOkToProceed());
		assertTrue(images.delAllDocProfStatus(new int[] { entry }, 8, 1).getStatus().isOkToProceed());
		final XPatientImage after = (XPatientImage) images.getPatientImageAndSetSeenStatus(XRAY, false).getObj();
		assertEquals(java.util.EnumSet.of(XPatientImageProfessionnalStatus.SEEN), after.getProfessionnals().get(0).getStatus());
		// An entry id that does not exist is refused.
		assertFalse(images.delAllDocProfStatus(new int[] { 999 }, 8, 1).getStatus().isOkToProceed());
	}
}
