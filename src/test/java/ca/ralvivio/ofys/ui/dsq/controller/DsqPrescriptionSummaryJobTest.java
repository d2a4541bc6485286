/*
 * Drives both prescription-summary controllers against the test server's registry, where clinic
 * patient 1 has two prescriptions and patient 2 has none. Each test hooks manageDsqStatus so that,
 * on its first call only, it changes the controller's patient or start date, then lets the normal
 * handling run. Every answer the controller hands to listSummary is recorded in order, so the
 * second entry is what the second listSummary2 call delivered.
 */
package ca.ralvivio.ofys.ui.dsq.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import ca.ralvivio.dsq.domain.PrescriptionDeviceDetails;
import ca.ralvivio.dsq.domain.PrescriptionDrugDetails;
import ca.ralvivio.dsq.domain.NIU_PRESCRIPTION;
import ca.ralvivio.dsq.service.dm.DMQRYCSvc.QueryContinuationResult;
import ca.ralvivio.ofys.client.modules.dsq.DsqCallback;
import ca.ralvivio.ofys.client.modules.dsq.internal.GetCandidateController;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.stubserver.StubServerTest;
import ca.ralvivio.util1.date.LocalDate;
import ca.ralvivio.ofys.status.MultiStatus;
import ca.ralvivio.ofys.ui.dsq.BaseDSQAction;
import ca.ralvivio.ofys.ui.dsq.DSQPlugin;
import ca.ralvivio.ofys.ui.dsq.DSQPluginController;
import ca.ralvivio.ofys.ui.dsq.FindCandidateAction;

/**
 * The summary of a patient's electronic prescriptions (OEPrescriptionController), fetched from the
 * stand-in server's registry (Marie Tremblay, clinic patient 1, has two; Luc Gagnon, patient 2, none).
 */
public class DsqPrescriptionSummaryJobTest extends StubServerTest
{
	private static XPatient patient(final int id)
	{
		final XPatient patient = new XPatient();
		patient.setId(id);
		return patient;
	}

	@Test
	public void anotherPatientChosenWhileTheSummaryIsFetchedGetsHisOwnSummary() throws Exception
	{
		logInAsAdmin();
		final List<QueryContinuationResult> shown = new ArrayList<>();
		// One-element arrays let the anonymous action reach the controller built after it and
		// clear its flag, since captured locals must be effectively final.
		final OEPrescriptionController[] controller = new OEPrescriptionController[1];
		final boolean[] switching = { true };
		final BaseDSQAction dsq = new BaseDSQAction()
		{
			@Override
			public void manageDsqStatus(final MultiStatus status) throws Exception
			{
				// the user opens Luc Gagnon's record while Marie Tremblay's summary is on its way
				if (switching[0])
				{
					// Cleared before switching, so the second listSummary2 goes through the status
					// handling with no further change of patient.
					switching[0] = false;
					controller[0].setPatient(patient(2));
				}
				super.manageDsqStatus(status);
			}
		};
		controller[0] = new OEPrescriptionController(new OEPrescriptionControllerCallback()
		{
			@Override
			public String listSummary(final DsqCallback<QueryContinuationResult> result)
			{
				shown.add(result.result);
				return null;
			}

			@Override
			public String getDrugDetail(final NIU_PRESCRIPTION id, final DsqCallback<PrescriptionDrugDetails> result)
			{
				return null;
			}

			@Override
			public String getDeviceDetail(final NIU_PRESCRIPTION id, final DsqCallback<PrescriptionDeviceDetails> result)
			{
				return null;
			}
		}, dsq, new FindCandidateAction());
		controller[0].setPatient(patient(1));
		controller[0].listSummary2(null);
		controller[0].listSummary2(null);
		// Index 1 is the second call's answer: patient 2 has no prescriptions, so any of patient
		// 1's two showing up here fails the test.
		assertEquals(0, shown.get(1).prescriptions.size());
	}

	/** The patient record's copy (client plug-in): the dates changed while the summary is on its way. */
	@Test
	public void datesChangedWhileTheRecordsSummaryIsFetchedDropTheOldAnswer() throws Exception
	{
		logInAsAdmin();
		final List<QueryContinuationResult> shown = new ArrayList<>();
		final ca.ralvivio.ofys.client.modules.dsq.internal.OEPrescriptionController[] controller = new ca.ralvivio.ofys.client.modules.dsq.internal.OEPrescriptionController[1];
		final boolean[] changing = { true };
		application.setDsqPluginController(new DSQPluginController(new DSQPlugin())
		{
			@Override
			public void manageDsqStatus(final MultiStatus status) throws Exception
			{
				if (changing[0])
				{
					changing[0] = false;
					// Moves the search start to two years before today while the first summary is
					// still being fetched.
					controller[0].setStart(LocalDate.today().plusYear(-2));
				}
				super.manageDsqStatus(status);
			}
		});
		try
		{
			controller[0] = new ca.ralvivio.ofys.client.modules.dsq.internal.OEPrescriptionController(1, new ca.ralvivio.ofys.client.modules.dsq.internal.OEPrescriptionControllerCallback()
			{
				@Override
				public String listSummary(final DsqCallback<QueryContinuationResult> result)
				{
					shown.add(result.result);
					return null;
				}

				@Override
				public String getDrugDetail(final NIU_PRESCRIPTION id, final DsqCallback<PrescriptionDrugDetails> result)
				{
					return null;
				}

				@Override
				public String getDeviceDetail(final NIU_PRESCRIPTION id, final DsqCallback<PrescriptionDeviceDetails> result)
				{
					return null;
				}
			}, new GetCandidateController(1, null));
			controller[0].listSummary2(null);
			controller[0].listSummary2(null);
			// The answer begun under the old dates reaches listSummary as null, which is the
			// dropped answer. The second call, under the new start, brings patient 1's two
			// prescriptions.
			assertNull(shown.get(0));
			assertEquals(2, shown.get(1).prescriptions.size());
		}
		finally
		{
			// Resets the shared application's controller so the overriding one does not reach
			// later tests.
			application.setDsqPluginController(null);
		}
	}
}
