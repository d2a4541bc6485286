/*
 * Runs the e-form client through the login lists, the favourites, and a form saved for a patient,
 * read back and saved again as a new version. The filled helper builds form data the way the
 * controller does, and saving it through the client gives an id and an anchor shared by every
 * version. Later tests drive the editor, the form preparation, the metadata extraction and the
 * version tree on the same server, so data saved by one test stays in patient 1's lists for the
 * others. Because of this, the tests check for ids they saved themselves rather than exact list
 * sizes.
 */
package ca.ralvivio.ofys.stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.StringReader;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;

import org.junit.BeforeClass;
import org.junit.Test;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import ca.ralvivio.ofys.client.base64.DefaultBase64Processor;
import ca.ralvivio.ofys.client.modules.eform.EFormPrepare;
import ca.ralvivio.ofys.client.modules.eform.EformController;
import ca.ralvivio.ofys.client.modules.eform.metadata.IMetaDataType;
import ca.ralvivio.ofys.client.modules.eform.metadata.MetaData;
import ca.ralvivio.ofys.client.modules.eform.metadata.MetaDataContainer;
import ca.ralvivio.ofys.client.modules.eform.metadata.MetaDataFactory;
import ca.ralvivio.ofys.client.modules.person.IPersonPluginController;
import ca.ralvivio.ofys.data.dataaccess.IEncounterAccessor;
import ca.ralvivio.ofys.data.dataaccess.client.EFormAccessorClient;
import ca.ralvivio.ofys.data.middle.dataobjects.eform.XBaseEform;
import ca.ralvivio.ofys.data.middle.dataobjects.eform.XBaseEformData;
import ca.ralvivio.ofys.data.middle.dataobjects.eform.XEform;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.eform.XEformData;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.CSummary;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XAllergy;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XBloodPressure;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XDiagnostic;
import ca.ralvivio.ofys.status.StatusException;
import ca.ralvivio.ofys.ui.dashboard.ApplicationCacheImpl;
import ca.ralvivio.ofys.ui.eform.EFormDataContentProvider;
import ca.ralvivio.ofys.ui.eform.SimpleEFormEditor;
import ca.ralvivio.ofys.ui.eform.SimpleEFormInput;
import ca.ralvivio.ofys.ui.encounter.AllergyMetaDataType;
import ca.ralvivio.ofys.ui.encounter.BloodPressureMetaDataType;
import ca.ralvivio.ofys.ui.encounter.DiagnosticMetaDataType;
import ca.ralvivio.ofys.util.MiscUtil;
import ca.ralvivio.util1.date.DateUtil;

/**
 * The e-form lists loaded at login, then a form filled for a patient, saved, read back and saved
 * again as a new version, through the client the e-form view and editor use (EformController ->
 * EFormAccessorClient -> IEformAccessor), against the stand-in server.
 */
public class EformJobTest extends StubServerTest
{
	/**
	 * Client over the e-form accessor, made after login so it wraps the logged-in application's
	 * accessor.
	 */
	private static EFormAccessorClient eforms;

	@BeforeClass
	public static void logInAndJoinAccessors() throws Exception
	{
		// The Base64 processor is installed on the application before the login and before the
		// client is made.
		application.setBase64Processor(new DefaultBase64Processor());
		logInAsAdmin();
		eforms = new EFormAccessorClient(application.getDataAccessors().getEformAccessor());
	}

	/**
	 * Picks the first form with the code; orElseThrow fails the test when no seeded form has that
	 * code.
	 */
	private static XBaseEform form(final List<XBaseEform> forms, final String code)
	{
		return forms.stream().filter(f -> code.equals(f.getCode())).findFirst().orElseThrow();
	}

	/**
	 * Keeps the list's order, but the callers only test membership.
	 */
	private static List<Integer> ids(final List<XBaseEformData> datas)
	{
		return datas.stream().map(XBaseEformData::getId).collect(Collectors.toList());
	}

	/** What EformController.newFormData and saveInputsToEFormData make of a blank form and the page's values. */
	private static XEformData filled(final XEform form, final Integer idPatient, final String motif)
	{
		final XEformData data = new XEformData();
		// Dated now, so it comes after the seeded data in the patient's lists.
		data.setDatetime(DateUtil.newCalendar());
		data.setEform(form.clone());
		data.setIdPatient(idPatient);
		// The author is the logged-in user's person, taken from the shared current session.
		data.setIdAuthor(current.getUser().getBasePerson());
		final Properties values = new Properties();
		values.put("PatientName", "Tremblay, Marie");
		values.put("motif", motif);
		// The value holds both "~~~" and a newline, so the read-back test checks that both survive
		// the properties encoding.
		values.put("plan", "ECG~~~normal\nRevoir dans 2 semaines");
		// The page's values are stored as properties text, which the tests later parse again with
		// Properties.load.
		data.setData(MiscUtil.propertiesToData(values));
		// The resume value is the reason for the visit, which the patient's list later shows.
		data.setResumeValue(motif);
		return data;
	}

	@Test
	public void listsAtLoginHoldTheSeededFormsWithTheirPages() throws Exception
	{
		final List<XBaseEform> forms = eforms.list(true);
		// Compares exact names in order, so adding or renaming a seeded form changes this result.
		assertEquals(List.of("Aide à la rédaction", "Demande de consultation", "Note de consultation"), forms.stream().map(XBaseEform::getName).collect(Collectors.toList()));
		assertEquals(List.of("CONSULT"), eforms.listFavorites().stream().map(XBaseEform::getCode).collect(Collectors.toList()));

		final XEform referral = eforms.get(form(forms, "REFERRAL").getId(), null);
		// Each string is a script function or variable the page must define for the editor to work
		// with it.
		for (final String bridge : new String[] { "function listFormInputs(", "function ofys_get_metadata(", "var dirty", "function setReadonlyOld(",
				"var formValidator", "function setVariables(", "function setVariable(", "function setLoaded(", "function getResumeValueInfodataCall(",
				"function SubmitImage(", "function ReloadImage(", "searchProf(" })
		{
			// The bridge string is the failure message, so a missing function is named in the
			// report.
			assertTrue(bridge, referral.getHtml().contains(bridge));
		}

		// Adding and then removing the favourite brings the list back to its single seeded entry
		// for the other tests.
		eforms.addToFavorites(referral.getId());
		assertEquals(2, eforms.listFavorites().size());
		eforms.removeFromFavorites(referral.getId());
		assertEquals(1, eforms.listFavorites().size());
	}

	@Test
	public void formFilledForAPatientIsReadBackAndModifiedAsANewVersion() throws Exception
	{
		final XEform consult = eforms.get(form(eforms.list(true), "CONSULT").getId(), null);
		final XEformData filled = filled(consult, 1, "Douleur thoracique");
		final String text = filled.getData();
		final XEformData saved = eforms.saveData(filled);
		assertNotNull(saved.getId());
		// A first save anchors the data on its own id; later versions share this anchor.
		assertEquals(saved.getId(), saved.getIdAnchor());
		// The copy the client returns is not dirty, so it needs no further save.
		assertFalse(saved.isDirty());

		// The patient's list (EFormView, with revisions) holds it beside the seeded consultation.
		final List<XBaseEformData> listed = eforms.listByPatient(1, false, true);
		assertTrue(ids(listed).contains(saved.getId()));
		final XBaseEformData row = listed.stream().filter(d -> d.getId().equals(saved.getId())).findFirst().orElseThrow();
		assertEquals("Note de consultation", row.getForm().getName());
		assertEquals("Douleur thoracique", row.getResumeValue());
		assertEquals(Boolean.TRUE, row.getIsModifiable());
		// Patient 2 has no forms, which shows that listByPatient filters by patient.
		assertTrue(eforms.listByPatient(2, false, true).isEmpty());

		// Opened again (EformController.getFormData): the values as the page gave them.
		final XEformData back = eforms.getData(saved.getId());
		// The stored text comes back exactly as saved, byte for byte.
		assertEquals(text, back.getData());
		final Properties values = new Properties();
		values.load(new StringReader(back.getData()));
		assertEquals("ECG~~~normal\nRevoir dans 2 semaines", values.getProperty("plan"));
		// Fetching the form with the data's id returns the same form that was filled.
		assertEquals(consult.getId(), eforms.get(back.getForm().getId(), back.getId()).getId());

		// "Modify" (EformController.modifyFormData): same anchor, new id; the list without revisions keeps the last.
		back.setId(null);
		// With the id cleared, the save creates a new record; the date and the form clone are
		// refreshed as a new version would have them.
		back.setDatetime(DateUtil.newCalendar());
		back.setEform(consult.clone());
		back.setData(text.replace("Douleur thoracique", "Douleur thoracique atypique"));
		// Saving with no id gives a new id but keeps the anchor of the first save, as the next two
		// checks show.
		final XEformData second = eforms.saveData(back);
		assertNotEquals(saved.getId(), second.getId());
		assertEquals(saved.getIdAnchor(), second.getIdAnchor());
		assertTrue(ids(eforms.listByPatient(1, false, true)).containsAll(List.of(saved.getId(), second.getId())));
		// The last argument false leaves out revisions, so of the two versions only the newer one
		// stays in this list.
		final List<Integer> last = ids(eforms.listByPatient(1, false, false));
		assertTrue(last.contains(second.getId()));
		assertFalse(last.contains(saved.getId()));
	}

	/**
	 * A save leaves the editor on the saved, read-only copy, which a further save (another key or
	 * the close prompt) must not save again.
	 */
	@Test
	public void savedReadOnlyCopyIsNotSavedAgain() throws Exception
	{
		final XPatient patient = new XPatient();
		patient.setId(1);
		// The caches DashboardPlugin.start gives the application, which the editor's controller reads.
		application.setCache(new ApplicationCacheImpl());
		final SimpleEFormEditor editor = new SimpleEFormEditor();
		// As the editor opens a stored form read-only (EformController.getFormData with its full form).
		editor.setInput(new SimpleEFormInput(new EformController().getFormData(1, true), patient, true));
		// The count before the save is the baseline; data from other tests may already be in it.
		final int stored = eforms.listByPatient(1, false, true).size();
		// A null progress monitor is passed; the save of a read-only copy must do nothing.
		editor.doSave(null);
		assertEquals(stored, eforms.listByPatient(1, false, true).size());
	}

	/**
	 * A saved form opened again for editing (EFormPrepare, as the editor and the dashboard prepare
	 * it) keeps what the user saved in a field the program also fills: here the initials.
	 */
	@Test
	public void savedValueOfAFilledFieldIsKeptWhenTheFormIsOpenedAgain() throws Exception
	{
		final XPatient patient = new XPatient();
		patient.setId(1);
		patient.setFirstName("Marie");
		patient.setLastName("Tremblay");
		final XEformData data = filled(eforms.get(form(eforms.list(true), "CONSULT").getId(), null), 1, "Suivi");
		final Properties values = new Properties();
		values.load(new StringReader(data.getData()));
		// The user's own value for a field the program also fills.
		values.put("patient_ini", "MLT");
		data.setData(MiscUtil.propertiesToData(values));

		final EFormPrepare prepare = new EFormPrepare(patient);
		prepare.edata = data;
		prepare.readonly = false;
		prepare.inputs = new HashMap<>();
		// Listing the field in inputs with a null value marks it as one the preparation fills,
		// which is the case being tested.
		prepare.inputs.put("patient_ini", null);
		// No session professional: the autocompletion asks the person controller for it.
		final IPersonPluginController persons = application.getPersonPluginController();
		// The proxy answers null to every call, so no professional is found; the real controller
		// is put back in finally so the tests after this one get it.
		application.setPersonPluginController((IPersonPluginController) Proxy.newProxyInstance(EformJobTest.class.getClassLoader(), new Class<?>[] { IPersonPluginController.class }, (proxy, method, args) -> null));
		try
		{
			prepare.doPropertyAndSavedStatusSetup();
		}
		finally
		{
			application.setPersonPluginController(persons);
		}
		// The saved value wins over the one the program would fill.
		assertEquals("MLT", prepare.properties.getProperty("patient_ini"));
	}

	/**
	 * Wraps one entry as the page's ofys_get_metadata gives it: a data type, a field id and the
	 * raw values in order.
	 */
	private static MetaDataContainer meta(final IMetaDataType<?> type, final String id, final Object... values)
	{
		final MetaDataContainer c = new MetaDataContainer();
		c.metaData = new MetaData();
		c.metaData.dataType = type;
		c.metaData.id = id;
		c.metaData.datas = values;
		return c;
	}

	/**
	 * The consultation page's metadata (ofys_get_metadata), built through the program's types as
	 * EformController.saveInputsToEFormData builds it, is saved with the form: the patient's
	 * records then hold the allergy, the blood pressure and the diagnosis, and the entries come
	 * back taken.
	 */
	@Test
	public void metadataOfASavedFormBecomesThePatientsRecords() throws Exception
	{
		// The blood pressure entry passes the current time in milliseconds as a double in its
		// fourth position, as the page sends it.
		final List<MetaDataContainer> metas = List.of(meta(new AllergyMetaDataType(), "allergie", "Pénicilline", "Note de consultation"),
				meta(new BloodPressureMetaDataType(), "taSys", 85.0, 135.0, 72.0, (double) System.currentTimeMillis(), null),
				meta(new DiagnosticMetaDataType(), "dxCode", "466", "cim9", "Toux"));
		// Extraction builds each type's object and leaves the container's exception null when it
		// succeeds.
		MetaDataFactory.extractMetaDataObject(metas);
		assertNull(metas.get(0).exception);
		assertEquals("Pénicilline", ((XAllergy) metas.get(0).metaData.dataType.getBuildedObject()).getReaction());
		final XEformData filled = filled(eforms.get(form(eforms.list(true), "CONSULT").getId(), null), 1, "Toux");
		// The containers are stored as JSON on the form data, which is what the server reads when
		// saving.
		filled.setMetaData(MetaDataContainer.toJsonString(metas));
		final XEformData saved = eforms.saveData(filled);
		// The server marks every entry as extracted once it has become a record.
		for (final JsonElement e : JsonParser.parseString(saved.getMetaData()).getAsJsonArray())
		{
			assertTrue(e.getAsJsonObject().get("extracted").getAsBoolean());
		}

		final IEncounterAccessor encounters = application.getDataAccessors().getEncounterAccessor();
		// Each record type is checked through its own accessor call, by the value the metadata
		// carried.
		assertTrue(((List<?>) encounters.findAllergyAndIntoleranceByPatient(1, true).getObj()).stream().anyMatch(a -> "Pénicilline".equals(((XAllergy) a).getReaction())));
		assertTrue(((List<?>) encounters.findBloodPressureByPatient(1, true).getObj()).stream().anyMatch(p -> Integer.valueOf(135).equals(((XBloodPressure) p).getSystolic())));
		assertTrue(((List<?>) encounters.findDiagnosticByPatient(1, true).getObj()).stream().anyMatch(d -> "466".equals(((XDiagnostic) d).getDiagnosticCode().getCode())));
		// These exact counts rely on this test being the only one that adds allergies or blood
		// pressures for patient 1.
		final CSummary summary = (CSummary) encounters.findCSummaryByPatient(1).getObj();
		assertEquals(1, summary.getAllergies().length);
		assertEquals(1, summary.getBps().length);
	}

	/** EFormView's tree (EFormDataContentProvider) of a form modified once: the last version is the root, with no parent, over the first. */
	@Test
	public void treeOfAModifiedFormHasTheLastVersionAsARootWithoutParent() throws Exception
	{
		final XEform consult = eforms.get(form(eforms.list(true), "CONSULT").getId(), null);
		// A new first version is saved here, so the tree holds a chain built by this test alone.
		final XEformData first = eforms.saveData(filled(consult, 1, "Céphalée"));
		final XEformData back = eforms.getData(first.getId());
		back.setId(null);
		back.setEform(consult.clone());
		// Saving with a null id makes a second version on the first one's anchor.
		final XEformData second = eforms.saveData(back);

		// The provider is built from the list with revisions, so both versions are there to place
		// in the tree.
		final EFormDataContentProvider tree = new EFormDataContentProvider(new ArrayList<>(eforms.listByPatient(1, false, true)));
		// Among the roots, the one with the newer version's id is picked; orElseThrow fails the
		// test when it is not a root.
		final Object root = Arrays.stream(tree.getElements(null)).filter(d -> second.getId().equals(((XBaseEformData) d).getId())).findFirst().orElseThrow();
		assertNull(tree.getParent(root));
		final Object[] children = tree.getChildren(root);
		assertEquals(List.of(first.getId()), Arrays.stream(children).map(d -> ((XBaseEformData) d).getId()).collect(Collectors.toList()));
		// The link works both ways: the child's parent is the same root object.
		assertEquals(root, tree.getParent(children[0]));
	}

	@Test
	public void formForAnUnknownPatientIsRefused() throws Exception
	{
		try
		{
			// Patient 999 does not exist, so the client throws a StatusException instead of
			// returning data.
			eforms.saveData(filled(eforms.get(form(eforms.list(true), "CONSULT").getId(), null), 999, "Toux"));
			fail("saved for no patient");
		}
		catch (final StatusException e)
		{
			// The exception carries the server's status, which must not be OK to proceed.
			assertFalse(e.getStatus().isOkToProceed());
		}
	}
}
