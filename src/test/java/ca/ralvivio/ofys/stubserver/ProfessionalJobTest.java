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
import ca.ralvivio.ofys.data.middle.dataobjects.XProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.XProfessionnalCriteria;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.professionnal.XProfessionnalType;

/**
 * Search professionals, open one, change and save it, and add a new one, through the accessor the
 * professional search view and editor use (ProfessionnalAccessorClient -> IProfessionnalAccessor),
 * against the stand-in server.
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
		c.isTreating = false;
		c.useAppointment = false;
		c.isActive = true;
		return (List<XBaseProfessionnal>) professionals.find(c).getObj();
	}

	@Test
	public void seededReferralDoctorIsFoundByNameOrLicenceNumber()
	{
		final List<XBaseProfessionnal> byName = search("bouch mar", false);
		assertEquals(1, byName.size());
		assertEquals("1187654", byName.get(0).getCode());
		assertEquals("Montréal", byName.get(0).getCityName());
		assertEquals(byName.get(0).getId(), search("1187654", true).get(0).getId());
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
		opened.getLstContactInformation().get(0).setDeleted();
		assertTrue(professionals.save(opened, true).getStatus().isOkToProceed());
		final XProfessionnal back = (XProfessionnal) professionals.getProfessionnal(id, false).getObj();
		assertEquals("Dermatologue, Hôtel-Dieu", back.getNote());
		assertTrue(back.getLstContactInformation().isEmpty());

		// A new one, as the editor makes it (ProfessionnalMultiEditor.initDataOverride), then filled in.
		final XProfessionnal created = new XProfessionnal();
		created.initialize();
		created.setLastName("Fortin");
		created.setFirstName("Julien");
		created.setCode("1165432");
		created.setProfessionnalType(XProfessionnalType.MD_OMNIPRATICIEN);
		final ReturnObject saved = professionals.save(created, true);
		assertTrue(saved.getStatus().isOkToProceed());
		final XProfessionnal stored = (XProfessionnal) saved.getObj();
		assertNotNull(stored.getId());
		assertNotNull(stored.getIdPerson());
		assertFalse(stored.isDirty());
		assertEquals(stored.getId(), search("fortin", true).get(0).getId());
	}
}
