package ca.ralvivio.ofys.stubserver;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.google.gson.Gson;

import ca.ralvivio.ofys.data.middle.dataobjects.encounter.CEncounter;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.CSummary;
import ca.ralvivio.ofys.data.middle.dataobjects.medication.XPrescriptionDrugNameFormat;
import ca.ralvivio.ofys.ui.dashboard.accessor.EncounterSyncAccessorClient;

/**
 * The dashboard's encounter routes (EncounterController /dashboard/encs/ws/list, /listLast5Last3y
 * and /sum): the patient's encounters and summary through EncounterSyncAccessorClient, mapped as the
 * controller maps them (CEncounter.map, CSummary.map) before they go out as JSON.
 */
public class EncounterJobTest extends StubServerTest
{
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
		final List<CEncounter> list = (List<CEncounter>) encounters.findCEncountersByPatient(1, false).getObj();
		assertEquals(3, list.size());
		final CEncounter.CEncounterMapArg arg = new CEncounter.CEncounterMapArg();
		arg.profNameResolver = id -> "Dr " + id;
		final CEncounter latest = list.get(0);
		latest.map(arg);
		assertEquals("I10", latest.getLstProb().get(0).cim10Code);
		assertEquals(Double.valueOf(73.0), latest.getLstMeasurement().get(0).weight);
		assertEquals(2, latest.getLstPrescription().size());
		assertEquals("2026-09-15", latest.getLstPrescription().get(0).startDateSD);
		assertEquals("Dr 1", latest.getLstNote().get(0).getProfNom());
		new Gson().toJson(latest);

		final CSummary summary = encounters.findCSummaryByPatient(1);
		final CSummary.CSummaryMapArg sumArg = new CSummary.CSummaryMapArg();
		sumArg.drugNameFormat = XPrescriptionDrugNameFormat.GENERIC;
		sumArg.profNameResolver = arg.profNameResolver;
		summary.map(sumArg);
		assertEquals(4, summary.getLstAllPrescription().size());
		assertEquals(2, summary.getLstPrescription().size());
		assertEquals(2, summary.getLstProb().size());
	}
}
