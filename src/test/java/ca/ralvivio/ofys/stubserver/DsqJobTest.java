/*
 * Checks the DSQ accessor's patient resolution at the client registry and its paged lab-report
 * lists. The user signature is built from a key alias and the patient signature is made over a
 * patient's NIU; the NIU comes from resolving clinic patient 1, so the two signatures match the
 * same person. Registry failures come back as statuses with child codes or messages, not as
 * exceptions. The last test reads the drug-record lists with null signatures, relying on the
 * signatures the server holds.
 */
package ca.ralvivio.ofys.stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import org.junit.BeforeClass;
import org.junit.Test;

import ca.ralvivio.dsq.domain.Candidate;
import ca.ralvivio.dsq.domain.NAM;
import ca.ralvivio.dsq.service.dm.DMQRYCSvc.QueryContinuationCriteria;
import ca.ralvivio.dsq.service.dm.DMQRYCSvc.QueryContinuationResult;
import ca.ralvivio.dsq.service.ru.FindCandidateCriteria;
import ca.ralvivio.dsq.signature.Pkcs7SignatureI;
import ca.ralvivio.dsq.signature.Signature;
import ca.ralvivio.dsq.signature.XmlSignatureCore;
import ca.ralvivio.dsq.signature.XmlSignatureI;
import ca.ralvivio.ofys.data.dataaccess.IDSQAccessor;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.util1.date.LocalDate;

/**
 * Resolve patients at the provincial client registry and list a patient's lab reports, through
 * the accessor the DSQ screens use (IDSQAccessor, as DSQAccessorClient and the DSQ controllers
 * call it), signed as BaseDSQAction signs, against the stand-in server.
 */
public class DsqJobTest extends StubServerTest
{
	/**
	 * Key alias used for both the user signature and the PKCS7 patient signature.
	 */
	private static final String ALIAS = "test-dsq-key";

	/**
	 * Set once after login and shared by all tests.
	 */
	private static IDSQAccessor dsq;

	@BeforeClass
	public static void logInAndJoinAccessors() throws Exception
	{
		logInAsAdmin();
		dsq = application.getDataAccessors().getDSQAccessor();
	}

	/** The user's signature, as BaseDSQAction.getSignatureI makes it. */
	private static XmlSignatureI userSignature() throws Exception
	{
		// A new core is loaded from the alias on each call, so every request carries a freshly
		// made signature.
		final XmlSignatureCore core = new XmlSignatureCore();
		core.initOnChange(ALIAS, null);
		final XmlSignatureI signature = new XmlSignatureI();
		signature.sign(core);
		return signature;
	}

	/** The signature covering a patient's NIU, as BaseDSQAction.getPkcs7SignatureI makes it. */
	private static Signature patientSignature(final String niu) throws Exception
	{
		// The PKCS7 signature covers the NIU it is built with, which is why a signature made for
		// another NIU is refused below.
		final Pkcs7SignatureI signature = new Pkcs7SignatureI(niu);
		signature.sign(ALIAS, null, false);
		return signature;
	}

	@Test
	public void patientIsResolvedByHealthNumberOrClinicIdAndUnknownOnesAreNotFound() throws Exception
	{
		// Search by health number: the NAM wraps the number string inside the criteria object.
		final ReturnObject byNam = dsq.findCandidateByCriteria(userSignature(), new FindCandidateCriteria(new NAM("TREM75531410")));
		assertTrue(byNam.getStatus().isOkToProceed());
		final Candidate marie = (Candidate) byNam.getObj();
		assertEquals("Tremblay", marie.getLastName());

		// Clinic patient 1 is Marie Tremblay: resolved through her health number.
		final ReturnObject byId = dsq.findCandidateById(userSignature(), 1, true);
		assertTrue(byId.getStatus().isOkToProceed());
		// Both lookups must lead to the same registry NIU, which ties clinic id 1 to the
		// health-number result.
		assertEquals(marie.getNiu().value(), ((Candidate) byId.getObj()).getNiu().value());

		// Clinic patient 4 (Émile Roy) has no provincial record: the resolution dialog's code.
		final ReturnObject unresolved = dsq.findCandidateById(userSignature(), 4, true);
		// An unresolved clinic patient is reported through a child status with this code and a
		// null object, not through an exception.
		assertNotNull(unresolved.getStatus().getChildByCode("DSQ_CANDIDATE_ID_ERROR"));
		assertNull(unresolved.getObj());
		final ReturnObject unknownNam = dsq.findCandidateByCriteria(userSignature(), new FindCandidateCriteria(new NAM("XXXX00000000")));
		assertFalse(unknownNam.getStatus().isOkToProceed());
		// An unknown health number fails with the registry's not-found text in the status message.
		assertTrue(unknownNam.getStatus().getMessage().contains("E - NOTFND"));
	}

	@Test
	public void labReportsOfTheDateRangeArePagedAndSignaturesChecked() throws Exception
	{
		// The NIU is fetched rather than written out, so the patient signature below is made over
		// the value the server holds for patient 1.
		final String niu = ((Candidate) dsq.findCandidateById(userSignature(), 1, true).getObj()).getNiu().value();
		final LocalDate today = LocalDate.today();

		// Marie Tremblay has a report of 10 days ago and one of 45 days ago.
		final QueryContinuationResult month = (QueryContinuationResult) dsq.getLaboList(userSignature(), patientSignature(niu), 1, today.plusDay(-30), today, 250, null, null).getObj();
		assertEquals(1, month.laboResults.size());
		assertEquals("Bilan lipidique et glycémie à jeun", month.laboResults.get(0).title);

		// Over 60 days both reports match, but a page size of 1 returns one report and counts the
		// other as remaining.
		final QueryContinuationResult firstPage = (QueryContinuationResult) dsq.getLaboList(userSignature(), patientSignature(niu), 1, today.plusDay(-60), today, 1, null, null).getObj();
		assertEquals(Integer.valueOf(1), firstPage.resultRemainingQuantity);
		// The continuation is built from the first page with a page size of 10; it returns the
		// second report and leaves nothing remaining.
		final QueryContinuationResult next = (QueryContinuationResult) dsq.continueQuery(userSignature(), 1, new QueryContinuationCriteria(firstPage, 10)).getObj();
		assertEquals("Formule sanguine complète", next.laboResults.get(0).title);
		assertEquals(Integer.valueOf(0), next.resultRemainingQuantity);

		// The server holds the admin's signatures (the screens then send none, as off Windows).
		assertEquals(Boolean.TRUE, dsq.hasSignatures(1).getObj());
		// Null signatures still work here because the server holds the admin's signatures, which
		// hasSignatures(1) has just confirmed.
		final QueryContinuationResult unsigned = (QueryContinuationResult) dsq.getLaboList(null, null, 1, today.plusDay(-30), today, 250, null, null).getObj();
		assertEquals(1, unsigned.laboResults.size());

		// A patient signature made for another patient's NIU: refused.
		final ReturnObject otherPatient = dsq.getLaboList(userSignature(), patientSignature("1000000004"), 1, today.plusDay(-60), today, 250, null, null);
		// Refusal is reported as a child status with this code, not as an exception.
		assertNotNull(otherPatient.getStatus().getChildByCode("DSQ_INVALID_SIGNATURE"));
	}

	@Test
	public void drugRecordListsOfTheWebPanelFilterWhatTheRegistryHolds() throws Exception
	{
		final LocalDate today = LocalDate.today();
		// Marie Tremblay: two electronic prescriptions (atorvastatin dispensed twice, ramipril never) and a completed paper one (amoxicillin).
		final QueryContinuationResult oe = (QueryContinuationResult) dsq.getPrescriptionOrderSummaryServiceOE(null, null, 1, today.plusYear(-1), today, true).getObj();
		// Both electronic prescriptions are listed, including the one with no dispense.
		assertEquals(2, oe.prescriptions.size());
		final QueryContinuationResult dm = (QueryContinuationResult) dsq.getPrescriptionOrderSummaryServiceDM(null, null, 1, today.plusYear(-1), today, false, true, false, false, 50).getObj();
		// The DM list with these flags starts with the paper prescription, which the OE list
		// leaves out.
		assertEquals("RX-0003", dm.prescriptions.get(0).getId());

		// The newest dispense of each prescription only.
		final QueryContinuationResult dispenses = (QueryContinuationResult) dsq.getDrugDispensesSummary(null, null, today.plusYear(-1), today, true, 1, 50).getObj();
		// One dispense per prescription: the prescription dispensed twice shows only its newest
		// dispense, which gives two rows.
		assertEquals(2, dispenses.dispenses.size());
		// The first row is the prescription that was dispensed.
		assertEquals("Atorvastatine 20 mg comprimé", dispenses.dispenses.get(0).drugName);

		// The medication profile: the prescriptions and the medication taken without one.
		final QueryContinuationResult medications = (QueryContinuationResult) dsq.getMedicationSummaryServiceDM(null, null, today.plusYear(-1), today, null, null, false, 1, 50).getObj();
		// The profile counts three drugs, while the medication taken without a prescription also
		// sits in its own list, read next.
		assertEquals(3, medications.drugs.size());
		// Medication taken without a prescription is kept in otherMedications, apart from the
		// drugs list.
		assertEquals("Acétaminophène 500 mg (sans ordonnance)", medications.otherMedications.get(0).consumable.name);
	}
}
