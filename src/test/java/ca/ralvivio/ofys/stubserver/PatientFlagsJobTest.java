package ca.ralvivio.ofys.stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import ca.ralvivio.ofys.data.dataaccess.ILaboResultsAccessor;
import ca.ralvivio.ofys.data.dataaccess.IPatientAccessor;
import ca.ralvivio.ofys.data.middle.dataobjects.PatientFlag;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatientFlags;
import ca.ralvivio.ofys.ui.dashboard.ApplicationCacheImpl;
import ca.ralvivio.ofys.ui.dashboard.accessor.PatientSyncAccessorClient;

/**
 * The flags beside an opened patient (VerySimplePatientControl -> PatientAccessorClient.getPatientFlag,
 * a flag's dialog -> getPatientFlagDetail), the dashboard's creatinine (PatientSyncAccessorClient.getPatientFlagDetail)
 * and the e-forms' creatinine completion (EFormAutoCompleteJson -> computePatientCreatinineClearance),
 * against the stand-in server, for Alice Admin's professional.
 */
public class PatientFlagsJobTest extends StubServerTest
{
	private static IPatientAccessor patients;
	private static ILaboResultsAccessor labos;

	@BeforeClass
	public static void logInAndJoinAccessors() throws Exception
	{
		logInAsAdmin();
		application.setCache(new ApplicationCacheImpl());
		patients = application.getDataAccessors().getPatientAccessor();
		labos = application.getDataAccessors().getLaboResultsAccessor();
	}

	@Test
	@SuppressWarnings("unchecked")
	public void flagsAndCreatinineClearanceComeFromTheStoredRecords()
	{
		// Tremblay: a glucose unseen and a lipid panel to resolve; a document of each; seen again tomorrow.
		final XPatientFlags tremblay = (XPatientFlags) patients.getPatientFlag(1).getObj();
		assertEquals(Integer.valueOf(1), tremblay.laboToSee);
		assertEquals(Integer.valueOf(1), tremblay.laboToResolve);
		assertEquals(Integer.valueOf(1), tremblay.scanToSee);
		assertEquals(Integer.valueOf(1), tremblay.scanToResolve);
		assertTrue(tremblay.flags.contains(PatientFlag.NEXT_RDV_IN_NEXT_MONTH));
		assertFalse(tremblay.flags.contains(PatientFlag.CREAT_CLEARANCE));
		assertTrue((String) patients.getPatientFlagDetail(1, PatientFlag.NEXT_RDV_IN_NEXT_MONTH).getObj(), ((String) patients.getPatientFlagDetail(1, PatientFlag.NEXT_RDV_IN_NEXT_MONTH).getObj()).contains("14:00"));
		assertNull(new PatientSyncAccessorClient().getPatientFlagDetail(1).getObj());
		assertNull(labos.computePatientCreatinineClearance(1).getObj());

		// Gagnon: creatinine 210 umol/L at 44 years (MDRD): 32 mL/min, his lab's own eGFR.
		final XPatientFlags gagnon = (XPatientFlags) patients.getPatientFlag(2).getObj();
		assertTrue(gagnon.flags.contains(PatientFlag.CREAT_CLEARANCE));
		assertEquals(Integer.valueOf(1), gagnon.laboToSee);
		final String creatinine = (String) new PatientSyncAccessorClient().getPatientFlagDetail(2).getObj();
		assertTrue(creatinine, creatinine.contains(": 32 mL/min") && creatinine.contains("210 umol/L, 2026-11-15"));
		final Map<String, Integer> completion = (Map<String, Integer>) labos.computePatientCreatinineClearance(2).getObj();
		assertEquals(Integer.valueOf(210), completion.get("creatinine"));
		assertEquals(Integer.valueOf(32), completion.get("clearance"));

		assertFalse(patients.getPatientFlagDetail(999, PatientFlag.CREAT_CLEARANCE).getStatus().isOkToProceed());
		assertFalse(labos.computePatientCreatinineClearance(999).getStatus().isOkToProceed());
	}
}
