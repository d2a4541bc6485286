/*
 * Searches professionals the way the search view does, with a criteria object built by one shared
 * helper, and opens, edits and saves professionals through the professional accessor taken after
 * an admin login. A new professional is initialized, filled and saved, and the test then checks
 * that the returned copy carries its assigned ids. The dashboard client moves a replaced
 * professional's patients to another and reports counts before and after. The request accessor is
 * queried by patient, with and without the response filter.
 */
package ca.ralvivio.ofys.stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import ca.ralvivio.ofys.data.dataaccess.IProfessionnalAccessor;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.XProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.XProfessionnalCriteria;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.professionnal.XProfessionnalType;
import ca.ralvivio.ofys.data.middle.dataobjects.request.XProfessionnalRequest;
import ca.ralvivio.ofys.data.middle.dataobjects.request.XSearchProfessionnalRequestCriteria;
import ca.ralvivio.ofys.ui.dashboard.accessor.ProfessionnalSyncAccessorClient;

/**
 * Search professionals, open one, change and save it, and add a new one, through the accessor the
 * professional search view and editor use (ProfessionnalAccessorClient -> IProfessionnalAccessor),
 * against the stand-in server; the replacement taking the patients (the dashboard's
 * ProfessionnalSyncAccessorClient) and the requests the scan editor's order response lists
 * (NewOrderResponseControl -> IProfessionnalRequestAccessor).
 */
public class ProfessionalJobTest extends StubServerTest
{
	private static IProfessionnalAccessor professionals;

	@BeforeClass
	public static void logInAndJoinAccessors() throws Exception
	{
		logInAsAdmin();
		professionals = application.getDataAccessors().getProfessionnalAccessor();
	}

	/** What the search view sends for text typed in its name / number field, active ones only. */
	@SuppressWarnings("unchecked")
	private static List<XBaseProfessionnal> search(final String text, final boolean returnOneOrNone)
	{
		final XProfessionnalCriteria c = new XProfessionnalCriteria();
		c.nameOrCode = text;
		c.returnOneOrNone = returnOneOrNone;
		// The treating and appointment filters are turned off and only active professionals are
		// asked for, so the result depends only on the typed text.
		c.isTreating = false;
		c.useAppointment = false;
		c.isActive = true;
		// The unchecked cast expects a list; with returnOneOrNone set, callers read get(0), which
		// throws if nothing was found.
		return (List<XBaseProfessionnal>) professionals.find(c).getObj();
	}

	@Test
	public void seededReferralDoctorIsFoundByNameOrLicenceNumber()
	{
		// Partial words are typed as a user would in the view; exactly one match is expected.
		final List<XBaseProfessionnal> byName = search("bouch mar", false);
		assertEquals(1, byName.size());
		assertEquals("1187654", byName.get(0).getCode());
		assertEquals("Montréal", byName.get(0).getCityName());
		// The search by code with returnOneOrNone gives the same id as the search by name, so both
		// paths reach one record.
		assertEquals(byName.get(0).getId(), search("1187654", true).get(0).getId());
		// The same last name with a first name that does not match finds nothing.
		assertTrue(search("bouchard nathalie", false).isEmpty());
		// The session's professional, as the menu tree asks for it at login.
		assertEquals("Admin, Alice", ((XBaseProfessionnal) professionals.getProfessionnalByIdPerson(current.getUser().getBasePerson(), true).getObj()).getName());
	}

	@Test
	public void changedProfessionalIsStoredAndNewOneGetsAnId()
	{
		final int id = search("pelletier", true).get(0).getId();
		final XProfessionnal opened = (XProfessionnal) professionals.getProfessionnal(id, false).getObj();
		assertEquals(1, opened.getLstContactInformation().size());
		opened.setNote("Dermatologue, Hôtel-Dieu");
		// The only contact entry is marked deleted rather than removed from the list; after the
		// save, the reloaded list is empty.
		opened.getLstContactInformation().get(0).setDeleted();
		assertTrue(professionals.save(opened, true).getStatus().isOkToProceed());
		final XProfessionnal back = (XProfessionnal) professionals.getProfessionnal(id, false).getObj();
		assertEquals("Dermatologue, Hôtel-Dieu", back.getNote());
		assertTrue(back.getLstContactInformation().isEmpty());

		// A new one, as the editor makes it (ProfessionnalMultiEditor.initDataOverride), then filled in.
		final XProfessionnal created = new XProfessionnal();
		// initialize() prepares the new object before any field is set, as the editor does.
		created.initialize();
		created.setLastName("Fortin");
		created.setFirstName("Julien");
		created.setCode("1165432");
		created.setProfessionnalType(XProfessionnalType.MD_OMNIPRATICIEN);
		final ReturnObject saved = professionals.save(created, true);
		assertTrue(saved.getStatus().isOkToProceed());
		final XProfessionnal stored = (XProfessionnal) saved.getObj();
		// The id and person id are assigned by the save, so they are read from the returned
		// object, not the one passed in.
		assertNotNull(stored.getId());
		assertNotNull(stored.getIdPerson());
		// The returned copy is not dirty, so nothing is left unsaved after the save.
		assertFalse(stored.isDirty());
		assertEquals(stored.getId(), search("fortin", true).get(0).getId());
	}

	@Test
	public void replacementTakesTheReplacedProfessionalsPatients()
	{
		final ProfessionnalSyncAccessorClient dashboard = new ProfessionnalSyncAccessorClient();
		// Côté, Sophie is Gagné, Robert's patient; Admin, Alice replaces him.
		assertEquals(1, dashboard.getNbPatientToReplaceProv(3).getObj());
		// The patients of professional 3 are moved to professional 1, and the call returns how
		// many were moved.
		assertEquals(1, dashboard.doPatientToReplaceProv(3, 1).getObj());
		assertEquals(0, dashboard.getNbPatientToReplaceProv(3).getObj());
		// The moved patient's treatingProfessionnal field now holds the replacing professional's
		// id.
		assertEquals(Integer.valueOf(1), ((XPatient) application.getDataAccessors().getPatientAccessor().getPatient(3).getObj()).treatingProfessionnal);
		// An unknown replacing id makes the move report a failed status.
		assertFalse(dashboard.doPatientToReplaceProv(3, 999).getStatus().isOkToProceed());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void orderResponseListsThePatientsUnansweredRequests()
	{
		final XSearchProfessionnalRequestCriteria c = new XSearchProfessionnalRequestCriteria();
		// The request search asks for patient 1's requests that have no response yet.
		c.idPatient = 1;
		c.responseReceived = false;
		final List<XProfessionnalRequest> open = (List<XProfessionnalRequest>) application.getDataAccessors().getProfessionnalRequestAccessor().findProfessionnalRequest(c).getObj();
		assertEquals(1, open.size());
		assertEquals("Consultation en cardiologie", open.get(0).getTitle());
		assertEquals("Bouchard, Martin", open.get(0).getTargetProfessionnal().getName());
		// A null filter drops the response condition, so answered and unanswered requests both
		// come back, two in all.
		c.responseReceived = null;
		assertEquals(2, ((List<?>) application.getDataAccessors().getProfessionnalRequestAccessor().findProfessionnalRequest(c).getObj()).size());
		// Patient 2 has no request of either kind, even without the response filter.
		c.idPatient = 2;
		assertTrue(((List<?>) application.getDataAccessors().getProfessionnalRequestAccessor().findProfessionnalRequest(c).getObj()).isEmpty());
	}
}
