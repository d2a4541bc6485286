package ca.ralvivio.ofys.stubserver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.BeforeClass;
import org.junit.Test;

import ca.ralvivio.ofys.data.dataaccess.IPatientImageAccessor;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.label.XLabelDef;
import ca.ralvivio.ofys.data.middle.dataobjects.label.XLabelResType;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XBasePatientImage;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XPatientImage;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XPatientImageProfessionnalStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XScanImageContainer;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XScanImageNumberContainer;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XPatientImageResultType;
import ca.ralvivio.ofys.ui.controls.ITreeElements;
import ca.ralvivio.ofys.ui.scan.menu.PatientImageElements;

/**
 * The scanned documents of the seed's Marie Tremblay (patient 1), through the accessor the
 * patient's scan menu and the document viewer use (PatientImageAccessorClient ->
 * IPatientImageAccessor), against the stand-in server: the counts of the patient's node, the list
 * of one document type, and opening one document; the program's fixed labels the scan editor's
 * Assign looks up.
 */
public class ScanJobTest extends StubServerTest
{
	/** Alice Admin's professional (person 1), to whom both seeded documents are assigned. */
	private static final int ADMIN_PROFESSIONNAL = 1;

	private static IPatientImageAccessor images;

	@BeforeClass
	public static void logInAndJoinAccessors() throws Exception
	{
		logInAsAdmin();
		images = application.getDataAccessors().getPatientImageAccessor();
	}

	/** What ListScanedPatient asks for the patient's node. */
	private static XScanImageNumberContainer countForPatientNode()
	{
		final XScanImageNumberContainer q = new XScanImageNumberContainer();
		q.doCountAll = true;
		q.doCountByLabel = true;
		q.doCountByStatus = true;
		q.idPatient = 1;
		q.idProfessionnal = ADMIN_PROFESSIONNAL;
		return (XScanImageNumberContainer) images.getNumber(q).getObj();
	}

	/** What ListScannedType lists for one label of the patient (its first page of 25). */
	private static XScanImageContainer listOfType(final int labelId)
	{
		final XLabelDef label = new XLabelDef();
		label.setId(labelId);
		final XScanImageContainer c = new XScanImageContainer(25);
		c.setIdPatient(1);
		c.addLabelDef(label);
		c.setOffsetPage(0);
		return (XScanImageContainer) images.findBasePatientImage(c.cloneWithoutObject()).getObj();
	}

	@Test
	public void patientDocumentsByTypeThenOneOpensWithItsPageAndIsSeen()
	{
		final XScanImageNumberContainer counts = countForPatientNode();
		assertEquals(Integer.valueOf(2), counts.countAll);
		// Label ids as stored: "Radiologie" (3) is folded into "Imagerie" (2) by the client.
		assertEquals(Integer.valueOf(1), counts.countByLabel.get(1));
		assertEquals(Integer.valueOf(1), counts.countByLabel.get(3));
		assertEquals(Integer.valueOf(1), counts.countByStatus.get(XPatientImageProfessionnalStatus.UNSEEN));
		assertEquals(Integer.valueOf(1), counts.countByStatus.get(XPatientImageProfessionnalStatus.TO_RESOLVE));

		// "Imagerie" lists the documents of the labels it replaces.
		final XScanImageContainer imaging = listOfType(2);
		assertEquals(1, imaging.getBaseImages().length);
		assertFalse(imaging.hasNextPage);
		final XBasePatientImage xray = imaging.getBaseImages()[0];
		assertEquals(XPatientImageResultType.ANORMAL, xray.getResult());
		assertEquals("2026-11-05 : Radiographie pulmonaire", xray.getStrWithoutPatient());

		final XBasePatientImage consultation = listOfType(1).getBaseImages()[0];
		final XPatientImage opened = (XPatientImage) images.getPatientImageAndSetSeenStatus(consultation.getId(), true).getObj();
		assertEquals("Consultation en cardiologie", opened.getName());
		assertEquals("Tremblay", opened.getPatient().getLastName());
		assertArrayEquals("%PDF".getBytes(StandardCharsets.US_ASCII), Arrays.copyOf(opened.getPicture(), 4));
		// Opened by Alice Admin: her professional has now seen it, so nothing is left to see.
		assertNull(countForPatientNode().countByStatus.get(XPatientImageProfessionnalStatus.UNSEEN));
		assertTrue(opened.getProfessionnals().get(0).getStatus().contains(XPatientImageProfessionnalStatus.SEEN));
	}

	/** The labels the scan editor's Assign looks up by id (PreferencesPluginController loads them all: findLabelDef(null)). */
	@Test
	@SuppressWarnings("unchecked")
	public void assignFindsTheProgramsFixedSummaryAndEncounterLabels()
	{
		final Map<Integer, XLabelDef> byId = ((List<XLabelDef>) application.getDataAccessors().getCommonAccessor().findLabelDef(null).getObj()).stream()
				.collect(Collectors.toMap(XLabelDef::getId, l -> l));
		assertEquals(Messages.getString("IS_ENCOUNTER"), byId.get(XLabelDef.ENCOUNTER).getName());
		assertEquals(XLabelResType.PATIENT_IMAGE, byId.get(XLabelDef.ENCOUNTER).getType());
		assertEquals(XLabelResType.PATIENT_IMAGE, byId.get(XLabelDef.SOMMAIRE).getType());
	}

	/** A list node of the menu tree: only its hash and its equality are read. */
	private static ITreeElements listNode(final int hash)
	{
		return (ITreeElements) Proxy.newProxyInstance(ITreeElements.class.getClassLoader(), new Class<?>[] { ITreeElements.class },
				(p, m, a) -> m.getName().equals("hashCode") ? hash : m.getName().equals("equals") ? p == a[0] : null);
	}

	@Test
	public void documentListedUnderTwoListsGivesTwoDistinctNodes()
	{
		// The consultation, shown both in the patient's "To see" list and in the professional's.
		final XBasePatientImage consultation = listOfType(1).getBaseImages()[0];
		final ITreeElements patientList = listNode(1);
		final PatientImageElements underPatient = new PatientImageElements(patientList, consultation);
		final PatientImageElements underProfessional = new PatientImageElements(listNode(2), consultation);
		assertNotEquals(underPatient, underProfessional);
		final PatientImageElements rebuilt = new PatientImageElements(patientList, consultation);
		assertEquals(underPatient, rebuilt);
		assertEquals(underPatient.hashCode(), rebuilt.hashCode());
	}
}
