/*
 * Runs the patient search's drug, diagnosis and encounter criteria through the patient accessor
 * and checks which patient ids come back. The find helper puts every criterion it is given into
 * one AND group, so each assertion is a single search that either names patient 1 or returns an
 * empty list. The second test saves a DIN criterion to its XML form, restores it, turns it back
 * into a search criterion and checks that the restored criterion still finds the same patient.
 */
package ca.ralvivio.ofys.stubserver;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

import ca.ralvivio.ofys.data.dataaccess.IPatientAccessor;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.DIN;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.ICode;
import ca.ralvivio.ofys.data.middle.dataobjects.search.AndGroup;
import ca.ralvivio.ofys.data.middle.dataobjects.search.CID;
import ca.ralvivio.ofys.data.middle.dataobjects.search.Group;
import ca.ralvivio.ofys.data.middle.dataobjects.search.Operator;
import ca.ralvivio.ofys.data.middle.dataobjects.search.ServerCriteria;
import ca.ralvivio.ofys.ui.encounter.patient.search.DrugDINCriteria;
import ca.ralvivio.ofys.ui.person.patient.search.CriteriaOperator;
import ca.ralvivio.util1.MutablePair;
import ca.ralvivio.util1.date.LocalDate;

/**
 * The advanced search's drug, diagnosis and encounter criteria (DrugActiveCriteria, DrugDINCriteria,
 * DrugNameCriteria, DrugATCCriteria, Cim10CodeCriteria, EncounterDateCriteria, EncounterProfessionnalCriteria, as
 * CriteriaGetFactory sends them to PatientAccessorClient -> IPatientAccessor.find) on the
 * prescriptions, diagnoses and encounters the stand-in server stores: Tremblay, Marie (1) takes
 * Glucophage and Altace, her Amoxil and Lipitor are stopped.
 */
public class DrugDiagnosisSearchJobTest extends StubServerTest
{
	/**
	 * Set once in the class setup after the admin login; every find call goes through it, so no
	 * test can run before logInAndJoinAccessors.
	 */
	private static IPatientAccessor patients;

	@BeforeClass
	public static void logInAndJoinAccessors() throws Exception
	{
		logInAsAdmin();
		patients = application.getDataAccessors().getPatientAccessor();
	}

	/**
	 * The unchecked cast is needed because find hands back a ReturnObject whose getObj is untyped;
	 * its payload is taken to be the list of matching patient ids.
	 */
	@SuppressWarnings("unchecked")
	private static List<Integer> find(final ServerCriteria... criteria)
	{
		// An AND group returns a patient only when every criterion matches, which is why adding
		// "active" below can empty a result that the DIN alone fills.
		final Group g = new AndGroup();
		for (final ServerCriteria c : criteria)
		{
			g.add(c);
		}
		// assertEquals on lists compares order as well as content, so a search that returned the
		// same ids in another order would fail these checks.
		return (List<Integer>) patients.find(g).getObj();
	}

	@Test
	@SuppressWarnings("unchecked")
	public void drugDiagnosisAndEncounterCriteriaFindThePatientsWhoseRecordsHoldThem()
	{
		// Built once and reused, because several checks below narrow another criterion with the
		// same active-drug condition.
		final ServerCriteria active = new ServerCriteria(CID.DRUG_ACTIVE, Operator.EQ, true);
		assertEquals(List.of(1), find(active));
		// Glucophage's DIN (02242705): active; Amoxil's (02238830) only stopped, so not with "active".
		assertEquals(List.of(1), find(new ServerCriteria(CID.DRUG_DIN, Operator.IN, new HashSet<>(List.of(2242705)))));
		// Without the active condition, the stopped drug's DIN still finds patient 1, so a DIN
		// search covers stopped prescriptions too.
		assertEquals(List.of(1), find(new ServerCriteria(CID.DRUG_DIN, Operator.IN, new HashSet<>(List.of(2238830)))));
		// This is empty although patient 1 has both an active drug and this stopped one, so the
		// active and DIN conditions must hold on the same prescription, not on the patient as a
		// whole.
		assertEquals(List.of(), find(active, new ServerCriteria(CID.DRUG_DIN, Operator.IN, new HashSet<>(List.of(2238830)))));
		// LIKE with a trailing % is a prefix match on the drug name.
		assertEquals(List.of(1), find(active, new ServerCriteria(CID.DRUG_NAME, Operator.LIKE, "altace%")));
		// Therapeutic classes (DrugATCCriteria sends the class ids): Altace is an ACE inhibitor (C09), Amoxil (J01) is stopped.
		assertEquals(List.of(1), find(active, new ServerCriteria(CID.DRUG_AHFS, Operator.IN, new ArrayList<>(List.of("C09")))));
		assertEquals(List.of(), find(active, new ServerCriteria(CID.DRUG_AHFS, Operator.IN, new ArrayList<>(List.of("J01")))));

		// The diagnosis code is looked up through the encounter accessor rather than built by
		// hand, so the criterion carries the same ICode object the records use.
		final List<ICode> hypertension = List.of((ICode) application.getDataAccessors().getEncounterAccessor().findCodeByCode("I10", "cim10").getObj());
		assertEquals(List.of(1), find(new ServerCriteria(CID.DIAGNOSTIC_CIM10, Operator.IN, new HashSet<>(hypertension))));
		// The same code under the CIM9 criterion finds nobody, so the criterion id, not the code
		// object, picks the coding system searched.
		assertEquals(List.of(), find(new ServerCriteria(CID.DIAGNOSTIC_CIM9, Operator.IN, new HashSet<>(hypertension))));

		// Encounters by Alice Admin (professional 1) since 2026-01-01: Tremblay's of 2026-09-15.
		assertEquals(List.of(1), find(new ServerCriteria(CID.ENCOUNTER_PROFESSIONNAL, Operator.IN, new HashSet<>(List.of(1))),
				new ServerCriteria(CID.ENCOUNTER_DATE, Operator.GE, LocalDate.from(1, 1, 2026))));
		// With no encounter on or after this later date, the search returns an empty list rather
		// than failing.
		assertEquals(List.of(), find(new ServerCriteria(CID.ENCOUNTER_DATE, Operator.GE, LocalDate.from(1, 1, 2027))));
	}

	@Test
	public void savedDinCriterionWhoseDrugNameHoldsACommaIsRestored()
	{
		// A saved search stores the criterion through XmlGetFactory (valueToXml) and restores it through XmlSetFactory (xmlToValue).
		final DIN glucophage = new DIN();
		// The generic name holds a comma, which the saved XML form must keep inside one value
		// instead of splitting into two.
		glucophage.din = 2242705;
		glucophage.genericName = "Metformine, chlorhydrate de";
		glucophage.commercialName = "Glucophage";
		final DrugDINCriteria criteria = new DrugDINCriteria();
		// The pair's second value is left null; only the DIN set is filled for this criterion.
		final Map<String, String> saved = criteria.valueToXml(CriteriaOperator.IN,
				new MutablePair<Set<DIN>, String>(new LinkedHashSet<>(List.of(glucophage)), null));
		// xmlToValue reads back only the map that valueToXml produced, so this is the full round
		// trip a saved search makes.
		final Object restored = criteria.xmlToValue(saved);
		// Finding patient 1 shows the restored value still carries the DIN after the round trip.
		assertEquals(List.of(1), find(criteria.toCriteria(CriteriaOperator.IN, restored)));
	}
}
