/*
 * Follows a message between two users through CourrielSyncAccesorClient: the admin saves a new
 * message about a patient to the other user's person, and that user lists it in the inbox, marks
 * it read and archives it. The client takes no session argument, so the test swaps the shared
 * current session to act as the recipient and restores the admin afterwards. inbox builds the
 * folder query used for each check, and the sender's own inbox is checked last to show that a
 * message appears only for its recipient.
 */
package ca.ralvivio.ofys.stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.chat.XCourrielDest;
import ca.ralvivio.ofys.data.middle.dataobjects.chat.XCourrielDossier;
import ca.ralvivio.ofys.data.middle.dataobjects.chat.XCourrielTexte;
import ca.ralvivio.ofys.data.middle.dataobjects.chat.XCourrielTexteCriteria;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ModificationStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.ui.dashboard.accessor.CourrielSyncAccesorClient;
import it.unimi.dsi.fastutil.ints.IntArrayList;

/**
 * The web client's messages (CourrielController through CourrielSyncAccesorClient): a message about
 * a patient written by the admin is listed in its recipient's inbox, read, then archived.
 */
public class CourrielJobTest extends StubServerTest
{
	/**
	 * Lists up to 50 messages, from offset 0, of one folder addressed to the session user's
	 * person.
	 */
	private static List<XCourrielTexte> inbox(final XSession session, final int folder)
	{
		final XCourrielTexteCriteria criteria = new XCourrielTexteCriteria().setToPerson(session.getUser().basePerson).setDossier(folder).setLimit(50).setOffset(0);
		// A new client per call, as the web controller would use it; it works on whichever session
		// is current.
		return new CourrielSyncAccesorClient().getCourrielWithLimitOffset(criteria);
	}

	@Test
	public void messageAboutPatientReachesItsRecipient() throws Exception
	{
		logInAsAdmin();
		final XSession admin = current;
		// A second login gives the recipient's session, which is kept so the test can switch to it
		// later.
		final XSession secr = (XSession) logIn("secretaire", "Secr-2026!", "DEMO").getObj();

		// The new-message form (CCourrielTexte.x, createCourriel): to secr's person, about patient 1.
		final XCourrielTexte message = new XCourrielTexte();
		message.setIdPatient(1);
		message.setDataTitre("Rendez-vous");
		message.setDataText("Merci de rappeler Mme Tremblay.");
		final XCourrielDest to = new XCourrielDest();
		to.setIdPerson(secr.getUser().basePerson);
		// Both the recipient and the message are marked STATUS_NEW so the save inserts them rather
		// than updating.
		to.setModificationStatus(ModificationStatus.STATUS_NEW);
		message.getCourrielDest().add(to);
		message.setModificationStatus(ModificationStatus.STATUS_NEW);
		// Saved as the admin, since current still holds the admin's session.
		final ReturnObject saved = new CourrielSyncAccesorClient().save(message);
		assertTrue(saved.getStatus().isOkToProceed());
		// The saved copy carries the id the server assigned, which every later check looks up.
		final Integer id = ((XCourrielTexte) saved.getObj()).getId();
		assertNotNull(id);

		// The recipient's inbox lists it, from the admin, with the patient; reading it counts.
		current = secr;
		final List<XCourrielTexte> received = inbox(secr, XCourrielDossier.RECEPTION.value);
		assertEquals(id, received.get(0).getId());
		assertEquals("Admin, Alice", received.get(0).getFromNamePlus());
		assertEquals("Tremblay", received.get(0).getPatient().getLastName());
		// A listed message starts with zero reads; setReadStatus raises it to one, read back by
		// id.
		assertEquals(0, received.get(0).getNumberOfRead());
		new CourrielSyncAccesorClient().setReadStatus(IntArrayList.wrap(new int[] { id }));
		assertEquals(1, new CourrielSyncAccesorClient().byIds(IntArrayList.wrap(new int[] { id }), true).get(0).getNumberOfRead());

		// Archived, it leaves the inbox for the archive; the sender's inbox never had it.
		new CourrielSyncAccesorClient().setArchived(IntArrayList.wrap(new int[] { id }));
		// Once archived, the message must be absent from the inbox and first in the archive
		// folder.
		assertTrue(inbox(secr, XCourrielDossier.RECEPTION.value).stream().noneMatch(t -> t.getId().equals(id)));
		assertEquals(id, inbox(secr, XCourrielDossier.ARCHIVE.value).get(0).getId());
		// Restores the admin, which also leaves the shared session as it was for later tests.
		current = admin;
		// The sender's inbox never lists the message it sent.
		assertTrue(inbox(admin, XCourrielDossier.RECEPTION.value).stream().noneMatch(t -> t.getId().equals(id)));
	}
}
