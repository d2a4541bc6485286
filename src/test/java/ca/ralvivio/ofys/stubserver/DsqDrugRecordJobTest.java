/*
 * Exercises the drug-record calls of the DSQ accessor: details of prescriptions, dispenses,
 * medications and hospital stays, then the two-step retraction and the two-step export of
 * prescriptions, and finally the signatures the server keeps for later list requests. In both
 * two-step flows, the first call returns a hash for each item and the second takes an approval
 * signature made over that hash; a signature over any other text is refused and changes nothing.
 * The helpers build fresh signatures from one key alias on every call. Many calls pass null
 * signatures and rely on the server already holding the admin's signatures from login.
 */
package ca.ralvivio.ofys.stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import ca.ralvivio.dsq.domain.ApprovedRequest;
import ca.ralvivio.dsq.domain.DispenseDetails;
import ca.ralvivio.dsq.domain.NIU_OTHER_MEDICATION_DM;
import ca.ralvivio.dsq.domain.NIU_PRESCRIPTION_DM;
import ca.ralvivio.dsq.domain.NIU_SH;
import ca.ralvivio.dsq.domain.PrescriptionDrugDetails;
import ca.ralvivio.dsq.domain.ToBeApprovedRequest;
import ca.ralvivio.dsq.service.dm.DMQRYCSvc.QueryContinuationResult;
import ca.ralvivio.dsq.service.oe.OEC1701Svc.RetractRequestCriteria;
import ca.ralvivio.dsq.service.sommhosp.get.PatientDischargeCareDetails;
import ca.ralvivio.dsq.signature.Pkcs7SignatureI;
import ca.ralvivio.dsq.signature.Signature;
import ca.ralvivio.dsq.signature.XmlSignatureCore;
import ca.ralvivio.dsq.signature.XmlSignatureI;
import ca.ralvivio.dsq.signature.XmlSignatureS;
import ca.ralvivio.ofys.data.dataaccess.IDSQAccessor;
import ca.ralvivio.ofys.data.middle.dataobjects.CDsqDmeObjectList;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.status.Status;
import ca.ralvivio.util1.Pair;
import ca.ralvivio.util1.date.LocalDate;

/**
 * The drug record's details, the retraction of an electronic prescription and the export of the
 * clinic's prescriptions (two steps: the hash, then the hash signed as BaseDSQAction.getSignatureS
 * signs it), and the signatures left with the server with the lists it fetches, through the
 * accessor the DSQ controllers call, against the stand-in server (Marie Tremblay, clinic patient 1).
 */
public class DsqDrugRecordJobTest extends StubServerTest
{
	/**
	 * Key alias every helper loads, so the user and approval signatures all come from the same
	 * key.
	 */
	private static final String ALIAS = "test-dsq-key";
	/**
	 * Registry NIU of clinic patient 1; it keys the signature maps and is what the patient
	 * signature is made over.
	 */
	private static final String NIU = "1000000001";

	/**
	 * Shared by all tests and set once after login, so the server state each test leaves
	 * (retracted, exported, signatures removed) is seen by the tests that run after it.
	 */
	private static IDSQAccessor dsq;

	@BeforeClass
	public static void logInAndJoinAccessors() throws Exception
	{
		logInAsAdmin();
		dsq = application.getDataAccessors().getDSQAccessor();
	}

	/**
	 * A new core is initialised from the alias on each call; nothing is cached between signatures.
	 */
	private static XmlSignatureCore core() throws Exception
	{
		final XmlSignatureCore core = new XmlSignatureCore();
		core.initOnChange(ALIAS, null);
		return core;
	}

	/**
	 * Every call signs again with a new core, so each request gets its own user signature.
	 */
	private static XmlSignatureI userSignature() throws Exception
	{
		final XmlSignatureI signature = new XmlSignatureI();
		signature.sign(core());
		return signature;
	}

	/**
	 * The approval signs the given text; the server accepts the second step only when this text
	 * equals the hash the first step returned.
	 */
	private static Signature approval(final String hash) throws Exception
	{
		final XmlSignatureS signature = new XmlSignatureS(hash);
		signature.sign(core());
		return signature;
	}

	@Test
	public void detailsOfThePanelRowsComeFromTheRegistry() throws Exception
	{
		// Both signature arguments are null; this relies on the server holding signatures for the
		// logged-in user.
		final PrescriptionDrugDetails rx = (PrescriptionDrugDetails) dsq.getDrugPrescriptionDetailsOE(null, null, 1, "RX-0001", "1").getObj();
		assertEquals("Atorvastatine 20 mg comprimé", rx.medication.name);
		assertEquals("1 comprimé au coucher", rx.dosageInstructions.get(0).text);
		// The paper prescription is in the drug record (DM) but not among the electronic ones (OE).
		assertNotNull(dsq.getDrugPrescriptionDetailsDM(null, null, 1, "RX-0003", "1").getObj());
		// A failed lookup comes back as a status that is not OK to proceed rather than as an
		// exception, so the test checks the status.
		assertFalse(dsq.getDrugPrescriptionDetailsOE(null, null, 1, "RX-0003", "1").getStatus().isOkToProceed());

		// The first dispense's id from the summary feeds the details call, so the summary's ids
		// must be the ones the details call accepts.
		final QueryContinuationResult dispenses = (QueryContinuationResult) dsq.getDrugPrescriptionDispensesSummary(null, null, new NIU_PRESCRIPTION_DM("RX-0001", "1"), 1).getObj();
		assertEquals(2, dispenses.dispenses.size());
		final DispenseDetails dispense = (DispenseDetails) dsq.getDrugDispenseDetails(null, null, dispenses.dispenses.get(0).id, 1).getObj();
		assertEquals("Fortin", dispense.performer.getLastName());

		// Only the medication id and the patient are set; every filter argument is left null or
		// false.
		final QueryContinuationResult medication = (QueryContinuationResult) dsq.getMedicationDetailServiceDM(null, null, null, null, null, null, false, new NIU_OTHER_MEDICATION_DM("MED-0001", "1"), 1, null).getObj();
		assertEquals("Acétaminophène 500 mg (sans ordonnance)", medication.otherMedicationsDetails.get(0).consumable.name);

		final PatientDischargeCareDetails stay = (PatientDischargeCareDetails) dsq.getPatientDischargeCareDetail(null, null, 1, new NIU_SH("SH-0001"), true).getObj();
		assertEquals(Integer.valueOf(5), stay.list.get(0).lengthOfStayQuantity.value);
		assertTrue(stay.list.get(0).document.text.startsWith("Admise pour une pneumonie"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void aRetractedPrescriptionLeavesTheActiveOnesOnlyOnceItsHashIsSigned() throws Exception
	{
		// The map links the prescription id to the second value of its identifier, matching the
		// "1" passed with "RX-0002" elsewhere.
		final Map<String, String> ids = new HashMap<>(Map.of("RX-0002", "1"));
		// Step one returns a Status whose data is a list of pairs; each pair's second value is the
		// hash that step two must have signed.
		final Status step1 = (Status) dsq.retractPrescriptions1(userSignature(), 1, ids).getObj();
		assertTrue(step1.isOK());
		final Pair<String, String> hash = ((List<Pair<String, String>>) step1.getData()).get(0);

		// Signed over another hash: refused, nothing changes.
		final HashMap<String, ApprovedRequest<RetractRequestCriteria>> forged = new HashMap<>();
		// The request carries the real hash, but its approval signs "other", so the server finds a
		// mismatch and refuses step two.
		forged.put("RX-0002", new ToBeApprovedRequest<RetractRequestCriteria>(null, "RX-0002", 0L, hash.getSecond(), null, null).toApprovedRequest(approval("other")));
		assertFalse(((Status) dsq.retractPrescriptions2(userSignature(), 1, forged).getObj()).isOK());

		final HashMap<String, ApprovedRequest<RetractRequestCriteria>> approved = new HashMap<>();
		// Here the approval signs exactly the hash from step one, which is what makes step two
		// succeed.
		approved.put("RX-0002", new ToBeApprovedRequest<RetractRequestCriteria>(null, "RX-0002", 0L, hash.getSecond(), null, null).toApprovedRequest(approval(hash.getSecond())));
		assertTrue(((Status) dsq.retractPrescriptions2(userSignature(), 1, approved).getObj()).isOK());

		final LocalDate today = LocalDate.today();
		// The OE summary covers the year up to today; the retracted prescription must be gone from
		// it.
		final QueryContinuationResult active = (QueryContinuationResult) dsq.getPrescriptionOrderSummaryServiceOE(null, null, 1, today.plusYear(-1), today, true).getObj();
		assertFalse(active.prescriptions.stream().anyMatch(p -> p.getId().equals("RX-0002")));
		final PrescriptionDrugDetails retracted = (PrescriptionDrugDetails) dsq.getDrugPrescriptionDetailsOE(null, null, 1, "RX-0002", "1").getObj();
		// The record stays readable after retraction, with its status code changed and one entry
		// in its status history.
		assertEquals("nullified", retracted.status.code);
		assertEquals(1, retracted.historyStatusChanges.size());
		// Once retracted, it can be retracted no more.
		assertFalse(((Status) dsq.retractPrescriptions1(userSignature(), 1, ids).getObj()).isOK());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void anExportedClinicPrescriptionEntersTheDrugRecordOnce() throws Exception
	{
		// Clinic prescription 3 of Marie Tremblay (ramipril, 2026-09-15).
		final Status step1 = (Status) dsq.exportLocalPrescriptionsToDsq1(userSignature(), 1, new ArrayList<>(List.of(3))).getObj();
		// Step one's data maps each local prescription id to its hash; here key 3 holds the hash
		// for prescription 3.
		final String hash = ((Map<Integer, String>) step1.getData()).get(3);
		final HashMap<Integer, Signature> approvals = new HashMap<>(Map.of(3, approval(hash)));
		// Exporting twice with the same approvals succeeds both times; the count below shows the
		// second export adds no copy.
		assertTrue(((Status) dsq.exportLocalPrescriptionsToDsq2(userSignature(), 1, approvals).getObj()).isOK());
		assertTrue(((Status) dsq.exportLocalPrescriptionsToDsq2(userSignature(), 1, approvals).getObj()).isOK());

		// The DM summary starts at the first of January 2026, so it covers the exported
		// prescription's date given in the comment above.
		final QueryContinuationResult record = (QueryContinuationResult) dsq.getPrescriptionOrderSummaryServiceDM(null, null, 1, LocalDate.from(1, 1, 2026), LocalDate.today(), false, true, true, true, 50).getObj();
		// The exported prescription must appear exactly once under the id "RX-L3", even after the
		// repeated export.
		assertEquals(1, record.prescriptions.stream().filter(p -> p.getId().equals("RX-L3")).count());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void signaturesLeftWithTheServerFetchThePatientsListsUntilRemoved() throws Exception
	{
		final LocalDate today = LocalDate.today();
		// As the dashboard sends them off Windows: the patient's key, no signatures (those held serve).
		final HashMap<Pair<Integer, String>, Pair<Pkcs7SignatureI, XmlSignatureI>> unsigned = new HashMap<>();
		// A null pair means no signatures are sent for this patient, so the server uses those it
		// already holds.
		unsigned.put(Pair.newPair(1, NIU), Pair.newPair(null, null));
		// The final string argument names the search to run for the patient; the lists come back
		// keyed by method name.
		final ReturnObject data = dsq.dsqSignatureAndDataByPatient(null, unsigned, today.plusYear(-1), today, 50, 2, null, "dsq.pt.all.search");
		final Map<String, CDsqDmeObjectList> lists = (Map<String, CDsqDmeObjectList>) data.getObj();
		// The lab list holds two reports, the ones the lab tests fetch over the same year-long
		// window.
		assertEquals(2, lists.get(CDsqDmeObjectList.METHODS.getLaboList.name()).result.laboResults.size());
		// The server also caches the fetched lists for patient 1, here three of them.
		assertEquals(3, ((Map<String, CDsqDmeObjectList>) dsq.getCacheSqimDataByPatient(1).getObj()).size());

		// Removed: the record is closed to the user until signatures are left again.
		dsq.dsqSignatureAndDataByPatient(null, null, today.plusYear(-1), today, null, 2, null, null);
		// After the call with a null patient map, no signatures are held, so hasSignatures reports
		// false.
		assertEquals(Boolean.FALSE, dsq.hasSignatures(null).getObj());
		// Without held signatures, an unsigned lab request is refused rather than served.
		assertFalse(dsq.getLaboList(null, null, 1, today.plusDay(-30), today, 250, null, null).getStatus().isOkToProceed());

		// The hourly map is keyed by the day number modulo 24, a key from 0 to 23; for day 20000
		// the key is 20000 % 24 = 8.
		final HashMap<Integer, XmlSignatureI> hourly = new HashMap<>(Map.of(today.dayFrom1970 % 24, userSignature()));
		// This XML patient signature is made over the NIU, unlike the user signature, which is
		// made with no argument.
		final XmlSignatureI patient = new XmlSignatureI(NIU);
		patient.sign(core());
		final HashMap<Pair<Integer, String>, Pair<Pkcs7SignatureI, XmlSignatureI>> signed = new HashMap<>();
		// Only the XML signature is given; the PKCS7 slot stays null.
		signed.put(Pair.newPair(1, NIU), Pair.newPair(null, patient));
		dsq.dsqSignatureAndDataByPatient(hourly, signed, today.plusYear(-1), today, 50, 2, null, "dsq.pt.all.search");
		// Leaving signatures again restores them for patient 1, so later tests that send null
		// signatures still work.
		assertEquals(Boolean.TRUE, dsq.hasSignatures(1).getObj());
	}
}
