package ca.ralvivio.ofys.stubserver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Set;

import org.eclipse.jface.action.MenuManager;
import org.junit.BeforeClass;
import org.junit.Test;

import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.XSearchPersonProfileCriteria;
import ca.ralvivio.ofys.data.middle.dataobjects.XUserDashboardCounts;
import ca.ralvivio.ofys.data.middle.dataobjects.communication.XPatientSurvey;
import ca.ralvivio.ofys.data.middle.dataobjects.communication.XFaxSend;
import ca.ralvivio.ofys.data.middle.dataobjects.communication.XFaxSendNumberContainer;
import ca.ralvivio.ofys.data.middle.dataobjects.communication.XFaxStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.CSummarySuiviPrev;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XSuiviPrevPatDone;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ModificationStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.pagination.XSearchResult2;
import ca.ralvivio.ofys.data.middle.dataobjects.task.XTaskCriteria;
import ca.ralvivio.ofys.ui.dashboard.ApplicationCacheImpl;
import ca.ralvivio.ofys.ui.dashboard.ChatContributionManagerExtension;
import ca.ralvivio.ofys.ui.dashboard.accessor.CourrielSyncAccesorClient;
import ca.ralvivio.ofys.ui.dashboard.accessor.FacilitySyncAccessorClient;
import ca.ralvivio.ofys.ui.dashboard.accessor.FaxSyncAccessorClient;
import ca.ralvivio.ofys.ui.dashboard.accessor.LaboResultsSyncAccessorClient;
import ca.ralvivio.ofys.ui.dashboard.accessor.PatientImageSyncAccessorClient;
import ca.ralvivio.ofys.ui.dashboard.accessor.PatientSurveySyncAccessorClient;
import ca.ralvivio.ofys.ui.dashboard.accessor.PatientSyncAccessorClient;
import ca.ralvivio.ofys.ui.dashboard.accessor.ProfessionnalSyncAccessorClient;
import ca.ralvivio.ofys.ui.dashboard.accessor.SuiviPrevSyncAccessorClient;
import ca.ralvivio.ofys.ui.dashboard.accessor.TaskSyncAccessorClient;
import ca.ralvivio.ofys.ui.dashboard.accessor.UserSyncAccessorClient;
import ca.ralvivio.ofys.ui.dashboard.models.CLaboFile;
import ca.ralvivio.util1.ByteSerialiser;
import ca.ralvivio.util1.date.LocalDate;

/**
 * The records that only the dashboard's web routes ask for, one test per accessor family, through
 * the clients the web controllers use, against the stand-in server.
 */
public class DashboardPartsJobTest extends StubServerTest
{
	@BeforeClass
	public static void logIn() throws Exception
	{
		application.setCache(new ApplicationCacheImpl());
		logInAsAdmin();
	}

	/** Marking a follow-up done moves its next date: the mammography of Tremblay, Marie is no longer due. */
	@Test
	public void preventionFollowUpDoneIsNoLongerDue()
	{
		final SuiviPrevSyncAccessorClient prevention = new SuiviPrevSyncAccessorClient();
		final CSummarySuiviPrev mammography = prevention.findSuivPrevByPatientAndProf(1, 1).stream().filter(s -> s.idSuiviPrev == 1).findFirst().orElseThrow();
		assertTrue(mammography.toDo);
		final XSuiviPrevPatDone done = new XSuiviPrevPatDone();
		done.idSuiviPrev = 1;
		done.idPatient = 1;
		done.idProfessionnal = 1;
		done.doneDate = LocalDate.fromDayFrom1970((int) java.time.LocalDate.now().toEpochDay());
		done.isDeleted = false;
		done.setModificationStatus(ModificationStatus.STATUS_NEW);
		assertTrue(prevention.save(done).getStatus().isOkToProceed());
		assertFalse(prevention.findSuivPrevByPatientAndProf(1, 1).stream().filter(s -> s.idSuiviPrev == 1).findFirst().orElseThrow().toDo);
		// Gagnon, Luc (a man) is not offered the mammography.
		assertTrue(prevention.findSuivPrevByPatientAndProf(2, 1).stream().noneMatch(s -> s.idSuiviPrev == 1));
	}

	/** A questionnaire sent to a patient joins the patient's list, unanswered; the seeded answers read back. */
	@Test
	public void questionnaireSentAndAnswersRead()
	{
		final PatientSurveySyncAccessorClient surveys = new PatientSurveySyncAccessorClient();
		assertEquals("Toux persistante", surveys.getResponsePatientSurveys(1, 1).get(0).get("Motif").get(0).get("answer"));
		assertTrue(surveys.sendSurveyToEmail(2, 1).getStatus().isOkToProceed());
		final List<XPatientSurvey> sent = surveys.getPatientSurveysByIdPatient(2);
		assertEquals(1, sent.size());
		assertEquals(null, sent.get(0).getResponseId());
	}

	/** The tiles count the professional's unseen lab results and documents as the lists hold them. */
	@Test
	public void dashboardCountsFollowTheRecords()
	{
		final XUserDashboardCounts counts = new UserSyncAccessorClient().getUserDashboardDocsLabosOnlyCounts(1, false);
		assertEquals(counts.doc_see_id.length, counts.doc_see.intValue());
		assertTrue(counts.doc_see > 0);
		assertTrue(counts.lab_see > 0);
	}

	/** The patient panel's lists: documents, lab results and dependents of the stored patients. */
	@Test
	public void patientPanelLists()
	{
		assertFalse(new PatientImageSyncAccessorClient().docListByPatient(1).get(0).lstPatientImage.isEmpty());
		assertFalse(new LaboResultsSyncAccessorClient().laboListByPatient(1).lstLaboFile.isEmpty());
		// A lab file carries its values, which the list's summary slots (creatinine, ...) are drawn from.
		assertEquals("CREA", new CLaboFile(new LaboResultsSyncAccessorClient().laboListByPatient(2).lstLaboFile.get(0), 1, 1).lstVeryAbns.get(0).getCode());
		final XPatient[] children = new PatientSyncAccessorClient().findPatientDependents(3);
		assertEquals("Roy", children[0].lastName);
		assertArrayEquals(new Integer[] { 1 }, new TaskSyncAccessorClient().findIds(new XTaskCriteria().setIdPatient(1)).get("ids"));
	}

	/** The patient's faxes, newest first, the day's counts by status, and a fax's pages by its fax service id. */
	@Test
	public void faxesOfThePatientAndOfTheDay()
	{
		final FaxSyncAccessorClient faxes = new FaxSyncAccessorClient();
		final List<XFaxSend> ofPatient = faxes.faxListByPatient(1);
		assertEquals(List.of(1, 2), ofPatient.stream().map(XFaxSend::getId).toList());
		final XFaxSendNumberContainer day = new XFaxSendNumberContainer();
		day.forLocalDate = (int) java.time.LocalDate.of(2026, 12, 14).toEpochDay();
		day.doCountByStatus = true;
		assertEquals(Set.of(XFaxStatus.SENT, XFaxStatus.RECEIVED), faxes.getCount(day).countByStatus.keySet());
		assertTrue(faxes.getFaxDocumentByFaxId(900101L).startsWith("JVBER"));
	}

	/** Records read by their ids: a document's notes, patients, a lab result's HL7, a folder's messages; pharmacies by name; a replacement's patients. */
	@Test
	public void recordsReadByIds()
	{
		assertEquals(2, new PatientImageSyncAccessorClient().getAnnotations(2, false).size());
		assertEquals("Roy", new PatientSyncAccessorClient().getPatientsByIds("1,4")[1].patient.lastName);
		assertTrue(((String) ByteSerialiser.deserialize(new LaboResultsSyncAccessorClient().getHl7ByIdText(5))).contains("CREA^Créatinine"));
		assertArrayEquals(new int[] { 1 }, new CourrielSyncAccesorClient().getCourrielIdsPerFolder(1, 1).get(1));
		assertEquals("Pharmacie Centrale", new FacilitySyncAccessorClient().findFixedPharmacies("centrale").get(0).nameCommon);
		assertEquals(1, new ProfessionnalSyncAccessorClient().getNbPatientToReplaceProv(3).getObj());
	}

	/** The profile search finds the professional by name; its page reads back by reference. */
	@Test
	public void profileSearch()
	{
		final XSearchPersonProfileCriteria criteria = new XSearchPersonProfileCriteria();
		criteria.text = "bouchard";
		final XSearchResult2 result = (XSearchResult2) application.getDataAccessors().getSearchAccessor().search(criteria).getObj();
		assertEquals(1, result.total);
		assertEquals(1, ((List<?>) application.getDataAccessors().getSearchAccessor().getPage(result.referenceId, 0, 10).getObj()).size());
	}

	/** The outside services: RAMQ's sign-in refuses, the AI has no notes, the immunization registry is not reachable. */
	@Test
	public void outsideServicesAnswerPlainly()
	{
		assertFalse(application.getDataAccessors().getRtssOAuthAccessor().obtainAccessTokenWithAuthCode("http://127.0.0.1/cb", "code").getStatus().isOkToProceed());
		assertTrue(((List<?>) application.getDataAccessors().getIaAccessor().listGeneratedNote().getObj()).isEmpty());
		assertFalse(application.getDataAccessors().getInspqImmunizationRecordsAccessor().locationGet("1").getStatus().isOkToProceed());
	}

	@Test
	public void chatButtonGoesOnlyToAToolbar()
	{
		// The "menu" contributions handed a manager that is not a toolbar: no message action is added.
		ChatContributionManagerExtension.sendMessage = null;
		final MenuManager menu = new MenuManager();
		new ChatContributionManagerExtension().contribute(menu);
		assertEquals(0, menu.getSize());
	}
}
