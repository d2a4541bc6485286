/*
 * Exercises the settings and administration accessors as the screens call them: the completion
 * lists, keywords, web links, the access log, active sessions, identifier types, and patient
 * import and export. All accessors come from one DataAccessorsImpl stored at class setup. Several
 * tests log in as another user and assign StubServerTest's current session for a while, so later
 * calls run as that user. Those tests restore the admin session in a finally block, so other tests
 * still run as the admin even when one of them fails.
 */
package ca.ralvivio.ofys.stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.BeforeClass;
import org.junit.Test;

import ca.ralvivio.ofys.data.dataaccess.impl.DataAccessorsImpl;
import ca.ralvivio.ofys.data.middle.dataobjects.XActiveSession;
import ca.ralvivio.ofys.data.middle.dataobjects.XCommonContainer;
import ca.ralvivio.ofys.data.middle.dataobjects.XCompletionComboType;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.XWebLink;
import ca.ralvivio.ofys.data.middle.dataobjects.XWebLinkContainer;
import ca.ralvivio.ofys.data.middle.dataobjects.identifiers.XBaseIdentifierType;
import ca.ralvivio.ofys.data.middle.dataobjects.identifiers.XIdentifierType;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ICompletionComboItem;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.label.XLabelDef;
import ca.ralvivio.ofys.data.middle.dataobjects.label.XLabelResType;
import ca.ralvivio.ofys.data.middle.dataobjects.log.XLog;
import ca.ralvivio.ofys.data.middle.dataobjects.log.XLogType1;
import ca.ralvivio.ofys.data.middle.dataobjects.log.XLogType2;
import ca.ralvivio.ofys.data.middle.dataobjects.log.XLogTypeData;
import ca.ralvivio.ofys.data.middle.dataobjects.log.XNewLog;
import ca.ralvivio.ofys.data.middle.dataobjects.log.XSearchLogCriteria;
import ca.ralvivio.ofys.status.IStatus;
import ca.ralvivio.ofys.status.service.LoginService;

/**
 * The settings and administration screens through the accessors they use (the completion list,
 * keywords, web link, log search, active sessions, identifier type and import / export pages),
 * against the stand-in server.
 */
public class SettingsJobTest extends StubServerTest
{
	/**
	 * The cast to DataAccessorsImpl gives access to every accessor these tests use.
	 */
	private static DataAccessorsImpl accessors;

	@BeforeClass
	public static void logInAndJoinAccessors() throws Exception
	{
		logInAsAdmin();
		accessors = (DataAccessorsImpl) application.getDataAccessors();
	}

	@SuppressWarnings("unchecked")
	private static List<ICompletionComboItem> items(final String type)
	{
		// The unchecked cast assumes the answer's object is the list of items.
		return (List<ICompletionComboItem>) accessors.getCompletionComboAccessor().findAllCompletionComboType(type).getObj();
	}

	private static ICompletionComboItem item(final String type, final String text)
	{
		// Returns null when no item has the text, which lets a test assert that an item is gone.
		return items(type).stream().filter(i -> i.getText().equals(text)).findFirst().orElse(null);
	}

	/** The lists of the Completion list node; a city spelled twice replaced, one deactivated, then the list cleaned. */
	@Test
	@SuppressWarnings("unchecked")
	public void completionListItemsReplacedDeactivatedAndCleaned()
	{
		final List<XCompletionComboType> types = (List<XCompletionComboType>) accessors.getCompletionComboAccessor().getCompletionComboTypes().getObj();
		// The city list exists and is shown in the preferences.
		assertTrue(types.stream().anyMatch(t -> t.getType().equals("city") && t.isShowInPreferences()));

		// The items to replace, here the unaccented spelling, all give way to the accented one.
		final ArrayList<ICompletionComboItem> replaced = new ArrayList<>(List.of(item("city", "Montreal")));
		assertTrue(accessors.getCompletionComboAccessor().replaceComboItem("city", replaced, item("city", "Montréal")).getStatus().isOkToProceed());
		// Deactivating keeps the item in the list, marked inactive.
		accessors.getCompletionComboAccessor().desactiveComboItem("city", new ArrayList<>(List.of(item("city", "Longueuil"))));
		assertNull(item("city", "Montreal"));
		assertFalse(item("city", "Longueuil").isActive());

		// After cleaning, the deactivated city is no longer listed, leaving four.
		accessors.getCompletionComboAccessor().cleanType("city");
		// Sorting makes the check independent of the order the server returns.
		assertEquals(List.of("Laval", "Montréal", "Québec", "Sherbrooke"), items("city").stream().map(ICompletionComboItem::getText).sorted().collect(Collectors.toList()));
	}

	/** A keyword added to the document types and one renamed, saved together, read back by findLabelDef. */
	@Test
	@SuppressWarnings("unchecked")
	public void labelDefinitionsSavedAreFoundAgain()
	{
		// The criteria map selects labels by their "type".
		final HashMap<String, Object> byType = new HashMap<>(Map.of("type", XLabelResType.PATIENT_IMAGE));
		final XCommonContainer<XLabelDef> container = new XCommonContainer<>((List<XLabelDef>) accessors.getCommonAccessor().findLabelDef(byType).getObj());
		// get fails the test if the label to rename is missing.
		container.getObjects().stream().filter(l -> l.getName().equals("Radiologie")).findFirst().get().setName("Radiologie générale");
		final XLabelDef added = new XLabelDef();
		added.setName("Échographie");
		added.setType(XLabelResType.PATIENT_IMAGE);
		container.getObjects().add(added);

		// One save stores both the rename and the new label.
		final ReturnObject saved = accessors.getCommonAccessor().save(container, true);
		assertTrue(saved.getStatus().isOkToProceed());
		// The clinic's own keywords (the program's fixed ones have negative ids).
		final List<String> names = ((List<XLabelDef>) accessors.getCommonAccessor().findLabelDef(byType).getObj()).stream().filter(l -> l.getId() > 0).map(XLabelDef::getName).sorted().collect(Collectors.toList());
		// Sorting by code point puts "Échographie" last, because É comes after every unaccented
		// letter.
		assertEquals(List.of("Consultation", "Imagerie", "Radiologie générale", "Échographie"), names);
	}

	/** A link added to the list and saved; the shared links stay. */
	@Test
	public void webLinkAddedIsSavedForTheClinic()
	{
		final XWebLinkContainer links = (XWebLinkContainer) accessors.getPreferencesAccessor().getWebLinks().getObj();
		final XWebLink link = new XWebLink();
		link.setUrl("https://www.santemontreal.qc.ca");
		link.setDescription("Santé Montréal");
		links.getWebLinks().add(link);
		// The whole container is saved, with the existing links and the new one.
		assertTrue(accessors.getPreferencesAccessor().save(links, true).getStatus().isOkToProceed());

		final List<XWebLink> back = ((XWebLinkContainer) accessors.getPreferencesAccessor().getWebLinks().getObj()).getWebLinks();
		// The three links already stored plus the new one make four.
		assertEquals(4, back.size());
		final XWebLink stored = back.stream().filter(l -> l.getUrl().equals("https://www.santemontreal.qc.ca")).findFirst().get();
		assertNotNull(stored.getId());
		// The stored link is tied to client 1 and now has an id.
		assertEquals(Integer.valueOf(1), stored.getClientId());
	}

	/** What the program logged (a patient's record seen) and the logins, a refused one too, searched by user and type. */
	@Test
	@SuppressWarnings("unchecked")
	public void accessLogFindsWhatWasLoggedWithUserAndPatient() throws Exception
	{
		// Logs that patient 1's record was seen.
		accessors.getLogAccessor().log(new XNewLog(XLogType1.SEE, XLogType2.PATIENT, 1, XLogTypeData.PATIENT, 1, null));
		final XSearchLogCriteria criteria = new XSearchLogCriteria();
		criteria.idUser = current.getUser().getId();
		criteria.logType1 = XLogType1.SEE;
		final List<XLog> seen = (List<XLog>) accessors.getLogAccessor().find(criteria).getObj();
		// Exactly one such entry is expected, so this is the only SEE entry for the admin user in
		// the shared data.
		assertEquals(1, seen.size());
		assertEquals("admin", seen.get(0).getUserName());
		assertEquals("Tremblay, Marie", seen.get(0).getPatientName());

		criteria.logType1 = XLogType1.LOG_IN;
		criteria.logType2 = XLogType2.SUCCESS;
		assertFalse(((List<XLog>) accessors.getLogAccessor().find(criteria).getObj()).isEmpty());

		// Logging in with a wrong password fails and adds a FAIL login entry for the admin user,
		// whom the criteria still select.
		logIn("admin", "Wrong-2026!", "DEMO");
		criteria.logType2 = XLogType2.FAIL;
		assertEquals(1, ((List<XLog>) accessors.getLogAccessor().find(criteria).getObj()).size());
	}

	/** The user gestion sees the other sessions and closes one ("Fermer la session"); that one is then refused. */
	@Test
	@SuppressWarnings("unchecked")
	public void sessionClosedFromActiveSessionsIsRefused() throws Exception
	{
		// Kept so the finally block can restore the admin session.
		final XSession admin = current;
		final XSession secr = (XSession) logIn("secretaire", "Secr-2026!", "DEMO").getObj();
		try
		{
			// Assigning current makes the following calls run as this user.
			current = (XSession) logIn("gestion", "Gestion-2026!", "DEMO").getObj();
			final List<XActiveSession> open = (List<XActiveSession>) accessors.getLoginAccessor().findActiveSessions().getObj();
			final XActiveSession other = open.stream().filter(s -> s.userId.equals(secr.getUser().getId())).findFirst().get();
			assertNotNull(other.lastLoginTime);
			// Closes the other user's session by its session id.
			accessors.getLoginAccessor().logOut(other.id);

			current = secr;
			// Calls made with the closed session are now refused with NO_ACTIVE_SESSION_FOUND.
			assertTrue(accessors.getPreferencesAccessor().getWebLinks().getStatus().hasCode(LoginService.NO_ACTIVE_SESSION_FOUND));
		}
		finally
		{
			// Restored even when an assertion fails, so later tests run as the admin.
			current = admin;
		}
	}

	/** A new identifier type saved and listed, then deleted; one without a name refused. */
	@Test
	@SuppressWarnings("unchecked")
	public void identifierTypeSavedIsListed()
	{
		final XIdentifierType type = new XIdentifierType();
		type.initialize();
		// A type without a name is refused.
		assertFalse(accessors.getFacilityAccessor().save(type, true).getStatus().isOkToProceed());
		type.setName("Hôpital de Verdun");
		final ReturnObject saved = accessors.getFacilityAccessor().save(type, true);
		assertTrue(saved.getStatus().isOkToProceed());
		// Identifier types are listed through the completion-list accessor, under
		// XBaseIdentifierType.type.
		final List<XIdentifierType> listed = (List<XIdentifierType>) accessors.getCompletionComboAccessor().findAllCompletionComboType(XBaseIdentifierType.type).getObj();
		assertTrue(listed.stream().anyMatch(t -> t.getName().equals("Hôpital de Verdun") && t.getId().equals(((XIdentifierType) saved.getObj()).getId())));

		// File > Delete in its editor: still listed, as deleted.
		assertTrue(accessors.getFacilityAccessor().delete((XIdentifierType) saved.getObj(), true).getStatus().isOkToProceed());
		final List<XIdentifierType> after = (List<XIdentifierType>) accessors.getCompletionComboAccessor().findAllCompletionComboType(XBaseIdentifierType.type).getObj();
		// Boolean.TRUE.equals also handles a null flag.
		assertTrue(after.stream().anyMatch(t -> t.getId().equals(((XIdentifierType) saved.getObj()).getId()) && Boolean.TRUE.equals(t.getIsDeleted())));
	}

	/** As the INFODATA user: two spreadsheet rows imported, one refused, then the patient list exported. */
	@Test
	@SuppressWarnings("unchecked")
	public void patientsImportedFromSpreadsheetAreExported() throws Exception
	{
		final XSession admin = current;
		current = (XSession) logIn("infodata", "Infodata-2026!", "DEMO").getObj();
		try
		{
			final ArrayList<Map<String, String>> rows = new ArrayList<>();
			// Each row maps column names to text; "index" identifies the row in the status data
			// returned.
			rows.add(new HashMap<>(Map.of("index", "0", "lastname", "Bélanger", "firstname", "Louise", "birthdate", "1962-07-02", "hin", "BELL62570212", "addcity", "Laval")));
			rows.add(new HashMap<>(Map.of("index", "1", "lastname", "Morin", "firstname", "Paul", "birthdate", "1990-01-20")));
			rows.add(new HashMap<>(Map.of("index", "2", "lastname", "Sans date", "firstname", "Anne", "birthdate", "")));
			// The import runs as a task named "import", with the rows and the update flag given as
			// text.
			final IStatus status = (IStatus) accessors.getPreferencesAccessor().executeTask("import", new HashMap<>(Map.of("data", rows, "update", "false"))).getObj();
			// The status data is keyed by the index of each refused row; only row 2, the one with
			// an empty birth date, is refused.
			assertEquals(List.of("2"), new ArrayList<>(((Map<String, String>) status.getData()).keySet()));
			// Updated from a sheet without the address columns: the stored city stays.
			accessors.getPreferencesAccessor().executeTask("import", new HashMap<>(Map.of("data", List.of(Map.of("index", "0", "lastname", "Bélanger", "firstname", "Louise", "birthdate", "1962-07-02", "hin", "BELL62570212", "note", "Mise à jour")), "update", "true")));

			// The export is returned as text, with ';' as the separator.
			final String csv = (String) ((IStatus) accessors.getPreferencesAccessor().exportPatients(';').getObj()).getData();
			assertTrue(csv.startsWith("recordnumber;lastname;firstname;hin;birthdate"));
			// The empty fields lie between the birth date and the city, and between the city and
			// the note, which the update added.
			assertTrue(csv.contains(";Bélanger;Louise;BELL62570212;1962-07-02;;;Laval;;;;Mise à jour"));
			assertTrue(csv.contains(";Morin;Paul;"));
		}
		finally
		{
			current = admin;
		}
	}

	/** Every user (gestion here) has user preferences, which the employee editor reads. */
	@Test
	public void everyUserHasUserPreferences() throws Exception
	{
		final XSession gestion = (XSession) logIn("gestion", "Gestion-2026!", "DEMO").getObj();
		// The user preferences exist for this user, with the advanced-user flag at 0.
		assertEquals(Integer.valueOf(0), gestion.getUser().getUserPreferences().getIsAdvancedUser());
	}
}
