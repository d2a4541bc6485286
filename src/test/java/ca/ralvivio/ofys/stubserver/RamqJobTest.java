/*
 * Sends registration changes through the B2B accessor, taken after an admin login, using a small
 * helper that returns the typed response of execute. A request missing its category comes back
 * with an error on its first action. Once complete, the registration action asks a question that
 * must be answered and sent back before the transfer succeeds. The site's account fields are then
 * saved, the sync task is run by name, and its single log is read through the facility accessor.
 * The other tests check that choosing no vulnerability code makes no change, and query health
 * numbers with verify and getInscriptionBasicInfos.
 */
package ca.ralvivio.ofys.stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import ca.ralvivio.ofys.data.dataaccess.IB2BAccessor;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.b2b.XDisabilityCode;
import ca.ralvivio.ofys.data.middle.dataobjects.b2b.XInscriptionCategory;
import ca.ralvivio.ofys.data.middle.dataobjects.b2b.XInscriptionStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.b2b.XPatientB2b;
import ca.ralvivio.ofys.data.middle.dataobjects.b2b.XPatientB2bModif;
import ca.ralvivio.ofys.data.middle.dataobjects.b2b.XPatientB2bModifAction;
import ca.ralvivio.ofys.data.middle.dataobjects.b2b.XPatientB2bModifResponse;
import ca.ralvivio.ofys.data.middle.dataobjects.b2b.XSiteB2bLog;
import ca.ralvivio.ofys.data.middle.dataobjects.b2b.XSiteB2bLogHeader;
import ca.ralvivio.ofys.data.middle.dataobjects.b2b.XVerifyInscriptionResult;
import ca.ralvivio.ofys.data.middle.dataobjects.site.XSite;
import ca.ralvivio.util1.date.LocalDate;

/**
 * A patient's RAMQ registration sent from PatientB2bDialog (PatientB2bDialogController.send ->
 * B2BAccessorRs/execute, with RAMQ's question answered) and the site's synchronisation and log
 * (B2BSiteSubEditor: executeTask "synchronizeB2B", findSiteB2bLogHeaders, readB2bSyncLog),
 * through the program's accessors, against the stand-in RAMQ; the dashboard's checks by health
 * number (B2bController: verify, getInscriptionBasicInfos).
 */
public class RamqJobTest extends StubServerTest
{
	private static IB2BAccessor b2b;

	@BeforeClass
	public static void logInAndJoinAccessors() throws Exception
	{
		logInAsAdmin();
		b2b = application.getDataAccessors().getB2BAccessor();
	}

	private static XPatientB2bModifResponse send(final XPatientB2bModif modif)
	{
		// The status is not checked here; the tests read the actions and patient of the response
		// instead.
		return (XPatientB2bModifResponse) b2b.execute(modif).getObj();
	}

	@Test
	public void registrationHeldByAnotherDoctorIsTransferredOnYesThenSiteSyncLogsIt()
	{
		// Luc Gagnon, whom RAMQ has with Dr Bouchard, registered with Alice Admin.
		final XPatientB2bModif modif = new XPatientB2bModif((XPatient) application.getDataAccessors().getPatientAccessor().getPatient(2).getObj());
		// Treating professional, status, follow-up site and start date are set, but no category
		// yet.
		modif.setIdTreatingProfessionnal(1);
		modif.setStatus(XInscriptionStatus.INSCRIT_CONFIRME);
		modif.setIdSiteFollow(1);
		modif.setStartDate(LocalDate.today());
		// Without a category, the first action comes back carrying the category error message.
		assertEquals("La catégorie d'inscription est requise", send(modif).actions.get(0).errorMessage);

		modif.setCategory(XInscriptionCategory.MF);
		final XPatientB2bModifResponse asked = send(modif);
		// The registration action sits at index 1, and its first question reports that the
		// registration is held elsewhere.
		final XPatientB2bModifAction inscription = asked.actions.get(1);
		assertTrue(inscription.questions.get(0).message.startsWith("Ce patient est inscrit auprès de "));
		// Setting "O" as the response is the yes that lets the next send complete the transfer.
		inscription.questions.get(0).response = "O";
		// The dialog sends back the actions from the one that asked (PatientB2bDialogController.send).
		modif.actions = new java.util.ArrayList<>(asked.actions.subList(1, asked.actions.size()));
		final XPatientB2bModifResponse done = send(modif);
		// In the answer to the resend, index 1 again holds the registration action, now marked
		// successful.
		assertTrue(done.actions.get(1).success);
		assertEquals(Integer.valueOf(1), done.patient.getTreatingProfessionnal());
		assertEquals(XInscriptionStatus.INSCRIT_CONFIRME, done.patient.getB2bInformation().getStatus());

		// Site 1 with its RAMQ account: the sync logs Luc up to date and Antoine Lavoie unknown to the clinic.
		final XSite site = (XSite) application.getDataAccessors().getFacilityAccessor().getSite(1).getObj();
		// The site's user, machine and password fields are set and saved before the sync task is
		// run.
		site.getB2bInformations().setUserId("ramq-demo");
		site.getB2bInformations().setMachineId("M-0001");
		site.getB2bInformations().setMachinePassword("secret");
		assertTrue(application.getDataAccessors().getFacilityAccessor().save(site, true).getStatus().isOkToProceed());
		// The sync is started by task name, with null as its argument.
		assertTrue(application.getDataAccessors().getPreferencesAccessor().executeTask("synchronizeB2B", null).getStatus().isOkToProceed());
		@SuppressWarnings("unchecked")
		final List<XSiteB2bLogHeader> headers = (List<XSiteB2bLogHeader>) application.getDataAccessors().getFacilityAccessor().findSiteB2bLogHeaders(1, 20).getObj();
		// The single sync above leaves exactly one log header for site 1.
		assertEquals(1, headers.size());
		// The log text is read by the header's id and then searched for the patient line and for
		// the line of the health number absent from the clinic.
		final String log = ((XSiteB2bLog) application.getDataAccessors().getFacilityAccessor().readB2bSyncLog(headers.get(0).getId()).getObj()).getData();
		assertTrue(log.contains("Gagnon, Luc : ") && log.contains("(à jour)") && log.contains("LAVA68092214 : inscrit à la RAMQ, absent"));
	}

	@Test
	public void pickingNoVulnerabilityCodeInTheDialogIsNoChange()
	{
		// Marie Tremblay, not registered, has no vulnerability: "no code" (C00) in the dialog's first
		// vulnerability changes nothing to send.
		final XPatient marie = (XPatient) application.getDataAccessors().getPatientAccessor().getPatient(1).getObj();
		final XPatientB2bModif modif = new XPatientB2bModif(marie);
		// The first vulnerability slot is set to C00, which must leave the modification equal to
		// its source patient.
		modif.getVulnerabilities(0).setDisCode(XDisabilityCode.C00);
		assertFalse(modif.hasDiffFromSource());
	}

	@Test
	public void checksByHealthNumberAnswerTheRegistrationHeld()
	{
		// Tremblay, Marie: known, not registered.
		final XVerifyInscriptionResult marie = (XVerifyInscriptionResult) b2b.verify("TREM75531410").getObj();
		assertEquals("Tremblay", marie.nom);
		assertEquals("1975-03-14", marie.datNaiss);
		// An unregistered person comes back with no category.
		assertEquals(null, marie.category);
		assertEquals(XInscriptionStatus.NON_INSCRIT, ((XPatientB2b) b2b.getInscriptionBasicInfos("TREM75531410").getObj()).status);
		// Lavoie, Antoine: not a clinic patient, registered with Admin, Alice.
		assertEquals(XInscriptionCategory.MF, ((XVerifyInscriptionResult) b2b.verify("LAVA68092214").getObj()).category);
		assertEquals(XInscriptionStatus.INSCRIT_CONFIRME, ((XPatientB2b) b2b.getInscriptionBasicInfos("LAVA68092214").getObj()).status);
		// An unknown health number makes verify report a status that does not allow proceeding.
		assertFalse(b2b.verify("XXXX00000000").getStatus().isOkToProceed());
	}
}
