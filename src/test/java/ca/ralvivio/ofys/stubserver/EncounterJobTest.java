/*
 * Covers the dashboard's encounter reads and writes through an EncounterSyncAccessorClient built
 * after an admin login. Reads return CEncounter and CSummary objects that must go through map,
 * with a map argument, before their lists are checked. Each write is followed by a fresh read and
 * map, so the write shows in the mapped view. The writes cover favourite prescriptions, problem
 * importance, billing type, a summary save of a prevention and a reminder, and a saved plan, which
 * the e-form completion then reads with the patient's measures.
 */
package ca.ralvivio.ofys.stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.BeforeClass;
import org.junit.Test;

import com.google.gson.Gson;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoCompleteAll;
import ca.ralvivio.ofys.client.modules.person.IPersonPluginController;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.CEncounter;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.CSummary;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XEncounterModificationRequest;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XEncounterType;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XPlan;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XPreventType;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ModificationStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.medication.XFavPrescription;
import ca.ralvivio.ofys.data.middle.dataobjects.medication.XPrescriptionDrugNameFormat;
import ca.ralvivio.ofys.ui.dashboard.accessor.EncounterSyncAccessorClient;

/**
 * The dashboard's encounter routes (EncounterController /dashboard/encs/ws/list, /listLast5Last3y
 * and /sum): the patient's encounters and summary through EncounterSyncAccessorClient, mapped as the
 * controller maps them (CEncounter.map, CSummary.map) before they go out as JSON; what the
 * dashboard's writes keep (favourite prescriptions, importance, billing type) seen by those reads;
 * the patient's records as the e-form completion (EFormAutoCompleteAll) fills a form with them.
 */
public class EncounterJobTest extends StubServerTest
{
	/**
	 * Built directly after login and shared by all tests, so writes made through it stay visible
	 * to later reads.
	 */
	private static EncounterSyncAccessorClient encounters;

	@BeforeClass
	public static void logInAndJoinAccessor() throws Exception
	{
		logInAsAdmin();
		encounters = new EncounterSyncAccessorClient();
	}

	@Test
	@SuppressWarnings("unchecked")
	public void routesAnswerMarieTremblaysEncountersAndSummaryThroughCEncounter()
	{
		// Index 0 is treated as the latest encounter, so the list is expected newest first.
		final List<CEncounter> list = (List<CEncounter>) encounters.findCEncountersByPatient(1, false).getObj();
		assertEquals(3, list.size());
		final CEncounter.CEncounterMapArg arg = new CEncounter.CEncounterMapArg();
		// map resolves professional ids through this function; professional 1 shows as "Dr 1" in
		// the note checked below.
		arg.profNameResolver = id -> "Dr " + id;
		final CEncounter latest = list.get(0);
		// The problem, measurement, prescription and note lists are checked only after map has
		// filled them.
		latest.map(arg);
		assertEquals("I10", latest.getLstProb().get(0).cim10Code);
		assertEquals(Double.valueOf(73.0), latest.getLstMeasurement().get(0).weight);
		assertEquals(2, latest.getLstPrescription().size());
		assertEquals("2026-09-15", latest.getLstPrescription().get(0).startDateSD);
		assertEquals("Dr 1", latest.getLstNote().get(0).getProfNom());
		// Serialising the mapped encounter with Gson checks that it can go out as JSON; the output
		// is discarded.
		new Gson().toJson(latest);

		final CSummary summary = encounters.findCSummaryByPatient(1);
		// The summary takes its own map argument, with a drug name format as well as the same name
		// resolver.
		final CSummary.CSummaryMapArg sumArg = new CSummary.CSummaryMapArg();
		sumArg.drugNameFormat = XPrescriptionDrugNameFormat.GENERIC;
		sumArg.profNameResolver = arg.profNameResolver;
		summary.map(sumArg);
		// All prescriptions count 4 while the current list holds 2, so the summary keeps both
		// views.
		assertEquals(4, summary.getLstAllPrescription().size());
		assertEquals(2, summary.getLstPrescription().size());
		assertEquals(2, summary.getLstProb().size());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void dashboardWritesAreSeenByTheNextReads()
	{
		// The returned favourite's id is kept so that exactly this favourite can be removed below.
		final XFavPrescription favorite = (XFavPrescription) encounters.addToFavPrescription(1, 3).getObj();
		List<XFavPrescription> favorites = (List<XFavPrescription>) encounters.findFavPrescription(1).getObj();
		assertEquals(1, favorites.size());
		assertEquals("1 co", favorites.get(0).posology);
		// Favourites are kept per first argument: 2 sees none of those added under 1.
		assertTrue(((List<?>) encounters.findFavPrescription(2).getObj()).isEmpty());
		encounters.removeFromFavPrescription(favorite.id);
		assertTrue(((List<?>) encounters.findFavPrescription(1).getObj()).isEmpty());
		// A second argument of 999 is refused rather than stored.
		assertFalse(encounters.addToFavPrescription(1, 999).getStatus().isOkToProceed());

		// The importance written here, 2, is expected back on the I10 problem of the freshly
		// mapped summary.
		assertTrue(encounters.saveImportance("encounter.diagnostic", new Integer[] { 3 }, new Integer[] { 2 }, 1).getStatus().isOkToProceed());
		final CSummary summary = encounters.findCSummaryByPatient(1);
		final CSummary.CSummaryMapArg arg = new CSummary.CSummaryMapArg();
		arg.drugNameFormat = XPrescriptionDrugNameFormat.GENERIC;
		arg.profNameResolver = id -> "Dr " + id;
		summary.map(arg);
		// orElseThrow fails the test if the summary has no I10 problem at all.
		assertEquals(Integer.valueOf(2), summary.getLstProb().stream().filter(p -> "I10".equals(p.cim10Code)).findFirst().orElseThrow().importance);

		// A random UUID makes the factUid check below prove this write rather than seeded data.
		final UUID invoice = UUID.randomUUID();
		assertTrue(encounters.saveFactType(3, 1, 1, 2, invoice.toString()).getStatus().isOK());
		final CEncounter latest = ((List<CEncounter>) encounters.findCEncountersByPatient(1, false).getObj()).get(0);
		final CEncounter.CEncounterMapArg encArg = new CEncounter.CEncounterMapArg();
		encArg.profNameResolver = arg.profNameResolver;
		latest.map(encArg);
		// After the write the latest encounter has one professional line, carrying the billing
		// type 2 and the invoice UUID just saved.
		assertEquals(1, latest.getLstProf().size());
		assertEquals(Integer.valueOf(2), latest.getLstProf().get(0).factType);
		assertEquals(invoice, latest.getLstProf().get(0).factUid);
		// A first argument of 999 is refused.
		assertFalse(encounters.saveFactType(999, 1, 1, 2, null).getStatus().isOK());

		// An AI summary request with an empty JSON object is expected to come back not OK.
		assertFalse(encounters.aiGenerateEncSumary(3, 1, "{}").getStatus().isOK());
	}

	/**
	 * The summary's save (EncounterController.summaryPost): the request built from the summary,
	 * saved, read back as a CSummary and merged into the summary the page shows.
	 */
	@Test
	public void summarySaveKeepsANewPreventionExamAndDropsADeletedReminder()
	{
		// Patient 2's summary; site and anchor professional are set so the request built from it
		// carries them.
		final CSummary sum = encounters.findCSummaryByPatient(2);
		sum.setIdSite(1);
		sum.setIdProfAnchor(1);
		final long now = System.currentTimeMillis();
		final CEncounter.Prevents exam = new CEncounter.Prevents();
		exam.setAtype(XPreventType.PNEU.getValue());
		exam.setIsDone(1);
		exam.setNote("Pneumocoque fait");
		exam.setEntryDate(now);
		exam.setPreventDate(now);
		// The test relies on the STATUS_UPDATED mark for the save to take the new prevention.
		exam.modificationStatus = ModificationStatus.STATUS_UPDATED.name();
		sum.addToLst(exam);
		final CEncounter.Rappels reminder = new CEncounter.Rappels();
		reminder.setNote("Revoir la TA");
		reminder.setEntryDate(now);
		// Like the prevention, the new reminder is marked STATUS_UPDATED before it is added.
		reminder.modificationStatus = ModificationStatus.STATUS_UPDATED.name();
		sum.addToLst(reminder);
		// The saved request comes back, is wrapped in a new CSummary and merged into sum by
		// replaceSavedObjectsInSource; this is how the prevention in sum gets its id.
		sum.replaceSavedObjectsInSource(new CSummary((XEncounterModificationRequest) encounters.save(new XEncounterModificationRequest(sum, XEncounterType.MODIF_SOMM)).getObj()));
		assertTrue(sum.getLstPrevent().get(0).getId() != null);
		assertEquals("Pneumocoque fait", sum.getLstPrevent().get(0).getNote());
		assertEquals(Integer.valueOf(XPreventType.PNEU.getValue()), sum.getLstPrevent().get(0).getAtype());

		// The reminder is deleted on the page and the summary saved again.
		sum.getLstRappel().get(0).modificationStatus = ModificationStatus.STATUS_DELETED.name();
		// After the second save and merge, the reminder marked STATUS_DELETED is gone from sum
		// while the prevention stays the only one.
		sum.replaceSavedObjectsInSource(new CSummary((XEncounterModificationRequest) encounters.save(new XEncounterModificationRequest(sum, XEncounterType.MODIF_SOMM)).getObj()));
		assertTrue(sum.getLstRappel().isEmpty());
		assertEquals(1, sum.getLstPrevent().size());
	}

	@Test
	public void eformCompletionFillsThePatientsTemperaturesMeasuresAndSavedPlans()
	{
		final XPatient patient = new XPatient();
		patient.setId(1);
		final Map<String, Object> fields = new HashMap<>();
		// Each key is put with a null value so autoComplete has the fields to fill; the asserts
		// read the same keys back.
		for (final String key : new String[] { "STRbodyTemperatureCompleteall", "STRmeasurementCompleteall", "STRimmunizationCompleteall", "STRplanExaminationCompleteall" })
		{
			fields.put(key, null);
		}
		// No session professional: the completion then takes the form's author from nothing.
		application.setPersonPluginController((IPersonPluginController) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IPersonPluginController.class }, (proxy, method, args) -> null));
		final XPlan plan = new XPlan();
		plan.setPatient(patient);
		plan.setNote("Revoir dans 3 mois");
		plan.setIsDeleted(false);
		plan.setIsDone(false);
		// The plan must be saved before autoComplete runs so its note can show in the plan field;
		// savePlan returns it with its new id.
		assertTrue(encounters.savePlan(plan).getId() != null);
		final EFormAutoCompleteAll completion = new EFormAutoCompleteAll(patient);
		completion.setProperties(fields);
		completion.autoComplete();
		// String.valueOf turns a null field into "null", so the message and contains still work
		// when nothing was filled.
		assertTrue(String.valueOf(fields.get("STRbodyTemperatureCompleteall")), String.valueOf(fields.get("STRbodyTemperatureCompleteall")).contains("38.2°C/"));
		assertTrue(String.valueOf(fields.get("STRmeasurementCompleteall")), String.valueOf(fields.get("STRmeasurementCompleteall")).contains("73"));
		// blank treats null and whitespace alike, so the field passes whether it was left null or
		// filled with empty text.
		assertNull(blank(fields.get("STRimmunizationCompleteall")));
		assertTrue(String.valueOf(fields.get("STRplanExaminationCompleteall")).contains("Revoir dans 3 mois"));
	}

	/**
	 * Returns null for null, empty or whitespace-only text and the value unchanged otherwise; for
	 * example " " gives null and "x" gives "x".
	 */
	private static Object blank(final Object value)
	{
		return value == null || String.valueOf(value).isBlank() ? null : value;
	}
}
