/*
 * Saves scanned documents for patient 2 through the patient-image accessor, then reads that
 * patient's tasks through the task accessor. A task is expected only for a new document saved with
 * the task flag. A later save of the same document, or a save without the flag, adds none. The
 * second test files a document as the response to patient 1's open request. It shows the save is
 * refused for another patient and that the request counts as answered once the patient matches.
 * scanned builds each document as the scan editor does, and requestsOfTremblay lists that
 * patient's requests by answered state.
 */
package ca.ralvivio.ofys.stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import ca.ralvivio.ofys.data.middle.dataobjects.chat.LINK_TYPE;
import ca.ralvivio.ofys.data.middle.dataobjects.request.XProfessionnalRequest;
import ca.ralvivio.ofys.data.middle.dataobjects.request.XSearchProfessionnalRequestCriteria;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XPatientImage;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XPatientImageContainer;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XPatientImageProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.task.XTask;

/**
 * A scanned document saved with "Automatically create a task" ticked (ScanEditor: doCreateTaskOnSave,
 * then PatientImageAccessorClient.saveSync of its container) gives its professional's user a task
 * about the patient, linked to the document (TaskAccessorClient.listByPatient), against the
 * stand-in server; unticked, or saved again later, none. One filed as the response to a request
 * picked in the order-response list (orderId) answers it: NewOrderResponseControl no longer lists it.
 */
public class ScanTaskJobTest extends StubServerTest
{
	@BeforeClass
	public static void logInAndJoinAccessors() throws Exception
	{
		// Only the login is done here; each test fetches the accessors it needs at call time.
		logInAsAdmin();
	}

	/** A document of Gagnon, Luc for Alice Admin's professional, as the scan editor builds it. */
	private static XPatientImageContainer scanned(final String name, final boolean task)
	{
		// Each call builds a new document, so every save of its result stores a new one.
		final XPatientImage d = new XPatientImage();
		d.initialize();
		d.idPatient = 2;
		d.name = name;
		final XPatientImageProfessionnal p = new XPatientImageProfessionnal();
		p.initialize();
		// The document gets one professional entry, for professional 1.
		p.setProfessionnal(1);
		d.getProfessionnals().add(p);
		d.doCreateTaskOnSave = task;
		return new XPatientImageContainer(List.of(d));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void documentSavedWithTaskGivesItsProfessionalATask()
	{
		// The answer is the saved container, whose document now carries its id.
		final XPatientImageContainer saved = (XPatientImageContainer) application.getDataAccessors().getPatientImageAccessor().save(scanned("Echographie abdominale", true), true).getObj();
		final List<XTask> tasks = (List<XTask>) application.getDataAccessors().getTaskAccessor().listByPatient(2).getObj();
		assertEquals(1, tasks.size());
		// The task goes to the logged-in user, who is the user of professional 1.
		assertEquals(current.getUser().getId(), tasks.get(0).getToUser());
		assertEquals(LINK_TYPE.SCAN, tasks.get(0).getLinkType());
		// The task links to the saved document by its id.
		assertEquals(saved.getImages().get(0).getId(), tasks.get(0).getIdLink());
		// The note is also the assertion message, so a failure shows the note's text.
		assertTrue(tasks.get(0).getNote(), tasks.get(0).getNote().contains("Echographie abdominale"));
		// Opened again, a note added and saved (ScanSingleViewEditor, Ctrl+S): no other task.
		final XPatientImage opened = (XPatientImage) application.getDataAccessors().getPatientImageAccessor().getPatientImageAndSetSeenStatus(saved.getImages().get(0).getId(), true).getObj();
		opened.getProfessionnals().get(0).setNote("Revu");
		// The document is saved again with a professional note, and the task count stays at one.
		assertTrue(application.getDataAccessors().getPatientImageAccessor().save(opened, true).getStatus().isOkToProceed());
		assertEquals(1, ((List<XTask>) application.getDataAccessors().getTaskAccessor().listByPatient(2).getObj()).size());

		// Saved without the task flag, the new document adds no task.
		application.getDataAccessors().getPatientImageAccessor().save(scanned("Lettre", false), true);
		assertEquals(1, ((List<XTask>) application.getDataAccessors().getTaskAccessor().listByPatient(2).getObj()).size());
	}

	/** The requests of Tremblay, Marie answered or not, as NewOrderResponseControl asks for the unanswered ones. */
	@SuppressWarnings("unchecked")
	private static List<XProfessionnalRequest> requestsOfTremblay(final boolean answered)
	{
		final XSearchProfessionnalRequestCriteria c = new XSearchProfessionnalRequestCriteria();
		c.idPatient = 1;
		// false lists the requests not yet answered.
		c.responseReceived = answered;
		return (List<XProfessionnalRequest>) application.getDataAccessors().getProfessionnalRequestAccessor().findProfessionnalRequest(c).getObj();
	}

	@Test
	public void documentFiledAsTheResponseToARequestAnswersIt()
	{
		// The cardiology request picked in the order-response list, "refused" ticked (ScanEditor: orderId, orderWasRejected).
		final XProfessionnalRequest request = requestsOfTremblay(false).get(0);
		final XPatientImageContainer response = scanned("Réponse à : " + request.getTitle(), false);
		// These three fields file the document as the response to the request, with the request
		// refused.
		response.getImages().get(0).scannedAsResultToOrderId = true;
		response.getImages().get(0).orderId = request.getId();
		response.getImages().get(0).orderWasRejected = true;
		// Filed for Gagnon, Luc, it is refused: the request is Tremblay's.
		assertFalse(application.getDataAccessors().getPatientImageAccessor().save(response, true).getStatus().isOkToProceed());
		assertEquals(1, requestsOfTremblay(false).size());

		// The same container is saved again with the patient changed to 1.
		response.getImages().get(0).idPatient = 1;
		final XPatientImageContainer saved = (XPatientImageContainer) application.getDataAccessors().getPatientImageAccessor().save(response, true).getObj();
		assertTrue(requestsOfTremblay(false).isEmpty());
		final XProfessionnalRequest answered = requestsOfTremblay(true).stream().filter(r -> r.getId().equals(request.getId())).findFirst().orElseThrow();
		// The answered request's response points to the saved document, and the refusal is kept.
		assertEquals(saved.getImages().get(0).getId(), answered.response.getIdData());
		assertTrue(answered.requestWasRejected);
	}
}
