/*
 * Runs the advanced search, the deferred search orders and the export through the patient and
 * common accessors. Instant searches send criteria groups to find, which returns patient ids; a
 * saved order runs and stores a result whose ids feed the export. and wraps criteria in one AND
 * group, as the search grid sends them. The expected id lists are compared in order, so they also
 * fix the order in which the server returns ids.
 */
package ca.ralvivio.ofys.stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.Serializable;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import ca.ralvivio.ofys.data.dataaccess.ICommonAccessor;
import ca.ralvivio.ofys.data.dataaccess.IPatientAccessor;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.XPerson;
import ca.ralvivio.ofys.data.middle.dataobjects.export.XExportOrder;
import ca.ralvivio.ofys.data.middle.dataobjects.export.XExportableField;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.XLabType;
import ca.ralvivio.ofys.data.middle.dataobjects.search.AndGroup;
import ca.ralvivio.ofys.data.middle.dataobjects.search.CID;
import ca.ralvivio.ofys.data.middle.dataobjects.search.Group;
import ca.ralvivio.ofys.data.middle.dataobjects.search.Operator;
import ca.ralvivio.ofys.data.middle.dataobjects.search.ServerCriteria;
import ca.ralvivio.ofys.data.middle.dataobjects.search.XSearchOrder;
import ca.ralvivio.ofys.data.middle.dataobjects.search.XSearchResult;

/**
 * The advanced search (DirectSearchEditor, SearchResultView), the deferred orders and their
 * results (SearchOrderEditor, SearchResultEditor) and the export wizard, through the accessors they
 * use (PatientAccessorClient -> IPatientAccessor, CommonAccessorClient -> ICommonAccessor).
 */
public class SearchJobTest extends StubServerTest
{
	private static IPatientAccessor patients;
	private static ICommonAccessor common;

	@BeforeClass
	public static void logInAndJoinAccessors() throws Exception
	{
		logInAsAdmin();
		patients = application.getDataAccessors().getPatientAccessor();
		common = application.getDataAccessors().getCommonAccessor();
	}

	/** The grid's criteria as CriteriaGetFactory sends them: and-ed under one group. */
	private static Group and(final ServerCriteria... criteria)
	{
		// With no criteria, the group is empty.
		final AndGroup g = new AndGroup();
		for (final ServerCriteria c : criteria)
		{
			g.add(c);
		}
		return g;
	}

	@SuppressWarnings("unchecked")
	private static List<Integer> find(final Group g)
	{
		// Patient ids, in the order the server returns them.
		return (List<Integer>) patients.find(g).getObj();
	}

	@Test
	@SuppressWarnings("unchecked")
	public void instantSearchOnTwoCriteriaOpensItsPatients()
	{
		// Sex "est =" Féminin and last name "commence par" cote: Côté, Sophie only (Tremblay is also a woman).
		final List<Integer> ids = find(and(new ServerCriteria(CID.SEX, Operator.EQ, XPerson.Gender.FEMININ), new ServerCriteria(CID.LASTNAME, Operator.LIKE, "cote%")));
		assertEquals(List.of(3), ids);
		final List<XPatient> page = (List<XPatient>) patients.getSimplePatients(ids).getObj();
		assertEquals("Côté", page.get(0).getLastName());
		// Born before 1985 (a date criterion): Tremblay and Gagnon; not (that): Côté and Roy.
		final ServerCriteria before1985 = new ServerCriteria(CID.BIRTHDATE, Operator.LT, ca.ralvivio.util1.date.LocalDate.fromDayFrom1970(5479));
		// The lists are compared in order, so the server returns 2 before 1.
		assertEquals(List.of(2, 1), find(and(before1985)));
		// The NOT group returns the patients the date criterion leaves out.
		final Group not = new ca.ralvivio.ofys.data.middle.dataobjects.search.NotGroup();
		not.add(before1985);
		assertEquals(List.of(3, 4), find(not));
	}

	@Test
	public void labAndAppointmentCriteriaReadTheStoredRecords()
	{
		final XLabType glucose = new XLabType();
		// Only the code is set, and it is what the lab criterion matches on.
		glucose.code = "GLU";
		// One observation of fasting glucose above 7 mmol/L: Tremblay (7.8); none above 8.
		assertEquals(List.of(1), find(and(new ServerCriteria(CID.LABO_CODE, Operator.IN, new HashSet<>(List.of(glucose))), new ServerCriteria(CID.LABO_VALUE, Operator.GT, 7.0))));
		assertTrue(find(and(new ServerCriteria(CID.LABO_CODE, Operator.IN, new HashSet<>(List.of(glucose))), new ServerCriteria(CID.LABO_VALUE, Operator.GT, 8.0))).isEmpty());
		// An appointment with Admin, Alice (professional 1): Gagnon and Tremblay.
		assertEquals(List.of(2, 1), find(and(new ServerCriteria(CID.HAD_AN_APPOINTMENT_WITH, Operator.EQ, 1))));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void orderIsRunListedExportedAndDeleted()
	{
		// The seeded order has run: its result holds Tremblay.
		final List<XSearchResult> seeded = (List<XSearchResult>) common.findSearchResult().getObj();
		// The seeded order's stored result holds patient 1 only.
		assertEquals(List.of(1), common.getSearchResultIds(seeded.get(0).getId()).getObj());

		final XSearchOrder order = new XSearchOrder();
		// setNew marks the order as one to insert.
		order.setNew();
		order.setName("Hommes");
		order.setCriteria(and(new ServerCriteria(CID.SEX, Operator.EQ, XPerson.Gender.MASCULIN)));
		final XSearchOrder saved = (XSearchOrder) common.save(order, true).getObj();
		// getIsDone is already true in the save's answer, so the order ran during the save.
		assertTrue(saved.getIsDone());
		assertTrue(((List<XSearchOrder>) common.findSearchOrder().getObj()).stream().anyMatch(o -> o.getId().equals(saved.getId())));
		// The new result is found by the order id it belongs to.
		final XSearchResult result = ((List<XSearchResult>) common.findSearchResult().getObj()).stream().filter(r -> saved.getId().equals(r.getOrderId())).findFirst().orElseThrow();
		assertEquals(Integer.valueOf(2), result.getTotal());
		final List<Integer> ids = (List<Integer>) common.getSearchResultIds(result.getId()).getObj();
		// Two patients match the new order, ids 2 and 4.
		assertEquals(List.of(2, 4), ids);

		// The export wizard's batch: the chosen fields of those patients.
		final XExportOrder export = new XExportOrder();
		// Only the chosen fields come back; each row maps a field to its value.
		export.setFields(EnumSet.of(XExportableField.LAST_NAME, XExportableField.BIRTH_DATE, XExportableField.ADDRESSES));
		export.setPatientIds(ids);
		final List<HashMap<XExportableField, Serializable>> rows = (List<HashMap<XExportableField, Serializable>>) common.exportSearchResult(export).getObj();
		assertEquals("Gagnon", rows.get(0).get(XExportableField.LAST_NAME));
		// The addresses value is itself a map, keyed by the name of each address field.
		assertEquals("Laval", ((java.util.Map<String, String>) rows.get(1).get(XExportableField.ADDRESSES)).get("Ville"));

		// The delete is checked with isOK.
		assertTrue(common.delete(saved, true).getStatus().isOK());
		assertFalse(((List<XSearchOrder>) common.findSearchOrder().getObj()).stream().anyMatch(o -> o.getId().equals(saved.getId())));
	}
}
