/*
 * Drives the resource accessor as the admin: listing sectors and taxes, saving a sector list,
 * saving a resource and finding it, billing a service for patient 1, and the financial report and
 * the bill sent by e-mail. Login happens once in the @BeforeClass method, which stores the
 * resource and patient accessors in static fields that every test uses. Each answer passes through
 * list, which fails the test unless the status allows proceeding. The asserted counts are
 * absolute, such as three sectors, two bills and bill number 2. They therefore depend on the
 * seeded data plus whatever the tests of this class have saved.
 */
package ca.ralvivio.ofys.stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import ca.ralvivio.ofys.data.dataaccess.IPatientAccessor;
import ca.ralvivio.ofys.data.dataaccess.IRessourceAccessor;
import ca.ralvivio.ofys.data.middle.dataobjects.XModificationEntry;
import ca.ralvivio.ofys.data.middle.dataobjects.XObjectContainer;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.XReportContainer;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XBillCriteria;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XBilledRessource;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XBillingRessource;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XReportProduct;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XRessource;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XRessourceCriteria;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XRessourceDef;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XRessourceDefData;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XSecteur;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XTaxeCriteria;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XTaxeDef;
import ca.ralvivio.ofys.data.middle.dataobjects.site.XSite;
import ca.ralvivio.ofys.ui.ressource.editor.BillingRessourceController;
import ca.ralvivio.util1.date.LocalDate;

/**
 * The sector and tax editors' lists, the resource editor and search, and the billing window's
 * services and bills for a patient, through the accessor they use (RessourceAccessorClient ->
 * IRessourceAccessor), against the stand-in server; the dashboard's financial report and bill sent
 * by e-mail (RessourceController, through the same accessor).
 */
public class RessourceJobTest extends StubServerTest
{
	private static IRessourceAccessor ressources;
	private static IPatientAccessor patients;

	@BeforeClass
	public static void logInAndJoinAccessors() throws Exception
	{
		// Logging in first means the accessors below are taken from an application that already
		// has a session.
		logInAsAdmin();
		ressources = application.getDataAccessors().getRessourceAccessor();
		patients = application.getDataAccessors().getPatientAccessor();
	}

	/**
	 * The cast to List<T> is unchecked, so a wrong element type only fails later, when an element
	 * is read as T.
	 */
	@SuppressWarnings("unchecked")
	private static <T> List<T> list(final ReturnObject answer)
	{
		// Asserting here means callers never get a list from a failed answer.
		assertTrue(answer.getStatus().isOkToProceed());
		return (List<T>) answer.getObj();
	}

	/** What the billing window's resource field sends for typed text (RessourceAccessorClient.findFromSearchText). */
	private static List<XRessourceDefData> pick(final String text)
	{
		final XRessourceCriteria c = new XRessourceCriteria();
		c.name = text;
		// Today, as a day count since 1970, is the date the search is made for.
		c.date = LocalDate.today().dayFrom1970;
		c.activeDefData = Boolean.TRUE;
		return list(ressources.getRessourceDefDataByCriteria(c));
	}

	@Test
	public void sectorsAndTaxesAreListedAndTheSectorEditorAddsOne()
	{
		final List<XSecteur> secteurs = list(ressources.getAllSecteurs());
		// Two sectors and two tax definitions are seeded; the sector count becomes three once the
		// save below has run.
		assertEquals(2, secteurs.size());
		final List<XTaxeDef> taxes = list(ressources.getTaxeByCriteria(new XTaxeCriteria()));
		assertEquals(2, taxes.size());
		// GST and QST together.
		final XTaxeDef both = taxes.stream().filter(t -> "TPS-TVQ".equals(t.getCode())).findFirst().get();
		// The combined tax holds two data rows, one for each of the two taxes the comment above
		// names.
		assertEquals(2, both.getLstTaxeDefData().size());

		// The sector editor saves its whole list, a new row included (BaseSecteurControl).
		final XSecteur added = new XSecteur();
		added.initialize();
		added.setNameFr("Physiothérapie");
		added.setNameEn("Physiotherapy");
		// The existing sectors and the new one travel in one container, so one save stores the
		// whole list as the editor does.
		final XObjectContainer all = new XObjectContainer(secteurs);
		all.add(added);
		final ReturnObject saved = ressources.save(all, true);
		assertTrue(saved.getStatus().isOkToProceed());
		final XObjectContainer back = (XObjectContainer) saved.getObj();
		// The answer is the saved container: it has three objects, it is no longer dirty, and the
		// new row, last at index 2, has received a server id.
		assertEquals(3, back.getObjects().size());
		assertFalse(back.isDirty());
		assertNotNull(back.getObjects().get(2).getId());
		// Reading the list again shows the new sector was stored and not only echoed back in the
		// answer.
		assertEquals(3, list(ressources.getAllSecteurs()).size());
	}

	@Test
	public void savedRessourceIsFoundBySearchAndBillable()
	{
		// The resource editor's new resource with one definition and one priced line.
		final XRessource r = new XRessource();
		r.initialize();
		r.setNameFr("Bilan de santé");
		r.setNameEn("Health check-up");
		r.setCode("BILAN");
		final XRessourceDef def = new XRessourceDef();
		def.initialize();
		def.setNameFr("Adulte");
		def.setNameEn("Adult");
		// The link is made both ways: the definition points to its resource and the resource lists
		// the definition, and the priced line is added to its definition in the same way.
		def.setRessource(r);
		r.addRessourceDef(def);
		final XRessourceDefData data = new XRessourceDefData();
		data.initialize();
		data.setNameFr("Bilan complet");
		data.setNameEn("Full check-up");
		data.setPrixParUnit(new BigDecimal("150.00"));
		def.addRessourceDef(data);
		// One save of the resource sends its whole tree: the resource, its definition and the
		// priced line.
		final ReturnObject saved = ressources.save(r, true);
		assertTrue(saved.getStatus().isOkToProceed());
		final XRessource back = (XRessource) saved.getObj();
		assertNotNull(back.getId());
		assertFalse(back.isDirty());

		// The resource search view, by the start of a word of its name.
		final XRessourceCriteria byName = new XRessourceCriteria();
		// "sante" has no accent yet finds "Bilan de santé", so the name search matches without
		// regard to the accent.
		byName.name = "sante";
		final List<XRessource> found = list(ressources.getRessourceByCriteria(byName));
		assertEquals(1, found.size());
		assertEquals(back.getId(), found.get(0).getId());
		assertEquals("BILAN", found.get(0).getCode());

		// The billing window picks its line by code, with its definition and resource.
		final List<XRessourceDefData> lines = pick("bilan");
		assertEquals(1, lines.size());
		assertEquals("BILAN", lines.get(0).getRessourceDef().getRessource().getCode());
		// Text naming two different resources finds nothing, so the words are not matched one or
		// the other.
		assertEquals(0, pick("bilan zona").size());
	}

	@Test
	public void serviceBilledForPatientShowsInItsListsThenOnANewBill()
	{
		// Only the site's id is set, which is all the controller is given here.
		final XPatient marie = (XPatient) patients.getPatient(1).getObj();
		final XSite site = new XSite();
		site.setId(1);
		final XBillCriteria inProgress = new XBillCriteria();
		inProgress.idPatientAnchor = 1;
		inProgress.isTermnated = Boolean.FALSE;
		// Services of patient 1 still in progress (isTermnated false): none exist before this test
		// saves one.
		assertEquals(0, list(ressources.getBillingRessourceByCriteria(inProgress)).size());

		// The billing window adds the shingles vaccine for Marie Tremblay and saves.
		final BillingRessourceController controller = new BillingRessourceController(null, marie, site);
		// The first line pick finds for "zona" becomes a new billing service, which the controller
		// keeps in its list.
		final XBillingRessource added = controller.addNewBillingRessource(pick("zona").get(0));
		// The controller's whole list is saved as one container.
		final ReturnObject saved = ressources.save(new XObjectContainer(controller.getLstBillingRessources()), true);
		assertTrue(saved.getStatus().isOkToProceed());
		// The saved service comes back under the tag it was sent with, now with its id.
		final XBillingRessource service = (XBillingRessource) ((XObjectContainer) saved.getObj()).getObjects().get(0);
		assertEquals(added.getTag(), service.getTag());
		assertNotNull(service.getId());
		final List<XBillingRessource> open = list(ressources.getBillingRessourceByCriteria(inProgress));
		assertEquals(1, open.size());
		// compareTo is used because BigDecimal.equals also compares scale, so 160 and 160.00 would
		// not be equal.
		assertEquals(0, new BigDecimal("160").compareTo(open.get(0).getBillingRessourceDatas().get(0).getPrix()));
		assertEquals("VACZ", open.get(0).getRessourceDefData().getRessourceDef().getRessource().getCode());

		// Billed (as BillingRessourceController.billAll makes the bill): it leaves the services in
		// progress for the patient's bills, next to the seed's bill no. 1.
		final XBilledRessource bill = new XBilledRessource();
		bill.initialize();
		// The tag set here is what the saved bill is matched back by at the assertion below.
		bill.setTag();
		// The service and the bill are linked both ways before saving.
		service.setBilledRessource(bill);
		bill.addBillingRessource(service);
		bill.idPatientAnchor = 1;
		bill.setGrandTotal(new BigDecimal("160.00"));
		// The balance starts at the grand total, 160.00, as nothing has been paid yet.
		bill.setSolde(bill.getGrandTotal());
		final List<XBilledRessource> billed = new ArrayList<>();
		billed.add(bill);
		final XObjectContainer sent = new XObjectContainer(billed);
		final XBilledRessource back = (XBilledRessource) ((XObjectContainer) ressources.save(sent, true).getObj()).getObjects().get(0);
		assertEquals(bill.getTag(), back.getTag());
		// The seed already holds bill number 1, so the new bill receives number 2.
		assertEquals(Integer.valueOf(2), back.getNoFacture());
		// The pre-tax total equals the one service's price of 160.
		assertEquals(0, new BigDecimal("160").compareTo(back.getTotalPreTaxe()));

		// Once on a bill, the service no longer shows among the services in progress.
		assertEquals(0, list(ressources.getBillingRessourceByCriteria(inProgress)).size());
		final XBillCriteria bills = new XBillCriteria();
		bills.idPatientAnchor = 1;
		bills.isTermnated = Boolean.TRUE;
		// Terminated services that have a bill attached: the patient's bills.
		bills.idBilledNotNull = Boolean.TRUE;
		final List<XBilledRessource> patientBills = list(ressources.getBilledRessourceByCriteria(bills));
		assertEquals(2, patientBills.size());
		// The seeded bill of 95 comes first and the new bill second.
		assertEquals(0, new BigDecimal("95").compareTo(patientBills.get(0).getGrandTotal()));
		assertEquals(back.getId(), patientBills.get(1).getId());
	}

	@Test
	public void financialReportSumsTheBillsOfThePeriodAndBillSentByEmailIsInThePatientsHistory()
	{
		// The financial report's "product" and "taxes" (CFinancialReportCriteria), on the seeded bill's day.
		final XBillCriteria c = new XBillCriteria();
		// The day count times 86,400,000 ms per day gives the start of that day in epoch
		// milliseconds; for example, day 1 gives 86,400,000.
		c.billedRessourceDate = java.time.LocalDate.parse("2026-12-01").toEpochDay() * 86_400_000L;
		// Start and end are the same value, so the period is that single day.
		c.billedRessourceDateEnd = c.billedRessourceDate;
		c.isTermnated = false;
		// name selects the report: "product" returns product lines and "taxes" returns tax lines;
		// with no name the request is refused, as checked below.
		c.name = "product";
		final List<XReportProduct> products = list(ressources.getFinancialReportByCriteria(c));
		assertEquals(1, products.size());
		assertEquals("Consultation privée", products.get(0).getNameFr());
		assertEquals(Integer.valueOf(1), products.get(0).getQuantity());
		assertEquals(95.0, products.get(0).getPrix(), 0.001);
		c.name = "taxes";
		// The day's bill carries no tax, so the taxes report comes back empty.
		assertTrue(list(ressources.getFinancialReportByCriteria(c)).isEmpty());
		c.name = null;
		assertFalse(ressources.getFinancialReportByCriteria(c).getStatus().isOkToProceed());

		// The billed-resources list's "send by e-mail" of bill no 1 to Tremblay, Marie.
		final XBillCriteria one = new XBillCriteria();
		// Only the id is set, so the criteria return that one bill.
		one.id = 41;
		final List<XBilledRessource> bill = list(ressources.getBilledRessourceByCriteria(one));
		// The bill goes as a set, with an empty report container.
		assertTrue(ressources.sendByEmailBilledRessource("marie.tremblay@example.com", new java.util.HashSet<>(bill), new XReportContainer(), 1, 1, null).getStatus().isOkToProceed());
		final List<XModificationEntry> history = list(application.getDataAccessors().getCommonAccessor().findModificationEntries("patient", 1));
		// The newest history entry, at the end of the list, records the address and the bill
		// number.
		assertTrue(history.get(history.size() - 1).getUpdatedData().contains("marie.tremblay@example.com : facture 1"));
		// An empty address is refused.
		assertFalse(ressources.sendByEmailBilledRessource("", new java.util.HashSet<>(bill), new XReportContainer(), 1, 1, null).getStatus().isOkToProceed());
	}
}
