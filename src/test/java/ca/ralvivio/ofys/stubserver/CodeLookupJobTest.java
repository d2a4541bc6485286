/*
 * Checks the code and drug lookups behind the advanced search's pickers: classified codes through
 * IEncounterAccessor.findCode, and drugs through the RxDrugRefAccessor, whose calls go to the URL
 * held in a system property. The class setup aims that property at the stub server's port, logs in
 * once and keeps both accessors. Each lookup is checked on its first hit and on a made-up code
 * that must give an empty list rather than an error.
 */
package ca.ralvivio.ofys.stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

import ca.ralvivio.ofys.data.dataaccess.IEncounterAccessor;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.DIN;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.ICode;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XCodeClassification;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.XLabType;
import ca.ralvivio.rxdrugref.IRxDrugRefAccessor;

/**
 * The code pickers of the advanced patient search: CodeSearchListPopupFeature (CIM-9/CIM-10/CCI/
 * ICPC-2 criteria and LaboCodeCriteria) through IEncounterAccessor.findCode, and the drug pop-ups
 * (DINSearchPopupFeature, AHFSSearchPopupFeature) through the program's RxDrugRefAccessor, whose
 * XML-RPC goes to the drug reference at ca.ralvivio.ofys.drugref.url (here the stand-in server).
 */
public class CodeLookupJobTest extends StubServerTest
{
	/**
	 * Both accessors are taken once after login and shared by the test.
	 */
	private static IEncounterAccessor encounters;
	private static IRxDrugRefAccessor drugRef;

	@BeforeClass
	public static void logInAndJoinAccessors() throws Exception
	{
		// The drug reference URL points at the stub server's own port and is set before login and
		// before the accessor is fetched.
		System.setProperty("ca.ralvivio.ofys.drugref.url", "http://127.0.0.1:" + server.getPort());
		logInAsAdmin();
		encounters = application.getDataAccessors().getEncounterAccessor();
		drugRef = application.getDataAccessors().getRxDrugRefAccessor();
	}

	/**
	 * Casts the ReturnObject's object to a list of codes and passes the classification's numeric
	 * id.
	 */
	@SuppressWarnings("unchecked")
	private static List<ICode> find(final String text, final XCodeClassification classification)
	{
		return (List<ICode>) encounters.findCode(text, classification.id).getObj();
	}

	@Test
	public void pickersFindCodesAndDrugsByWhatIsTypedAndNothingForAMadeUpCode()
	{
		// Text and code fragments both match: a word finds a code, and the first two characters of
		// a code find it.
		assertEquals("E11", find("diabete", XCodeClassification.CIM10).get(0).getCode());
		assertEquals("K86", find("K8", XCodeClassification.ICPC2).get(0).getCode());
		// A lab-type hit comes back as an XLabType, so its unit can be read after the cast.
		final XLabType glucose = (XLabType) find("glu", XCodeClassification.LAB_TYPE).get(0);
		assertEquals("mmol/L", glucose.getUnit());
		// A code that matches nothing gives an empty list, not a failed call.
		assertTrue(find("ZZ999", XCodeClassification.CIM9).isEmpty());

		// Drugs by name and by DIN; then the therapeutic classes (ATC) of the chosen DIN.
		final DIN metformin = drugRef.findDins("metformine").get(0);
		assertEquals("Glucophage 500mg", metformin.commercialName + " " + metformin.strength);
		// A DIN typed with a leading zero finds the drug, whose din comes back as an Integer
		// without that zero.
		assertEquals(Integer.valueOf(2351099), drugRef.findDins("02351099").get(0).din);
		// The classes come back as a map keyed by DIN, each value holding a set of codes.
		assertEquals(Set.of("A10BA"), drugRef.getAhfsFromDins(Arrays.asList(metformin.din)).get(metformin.din));
		// The full class list has four entries in the seeded data.
		assertEquals(4, drugRef.listClassAHFS_an().size());
		// A made-up name or number gives an empty list.
		assertTrue(drugRef.findDins("ZZZZ999").isEmpty());
	}
}
