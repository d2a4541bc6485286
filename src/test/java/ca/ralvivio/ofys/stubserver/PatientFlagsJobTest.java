/*
 * Logs in as the admin once for the class and then reads, through the patient and lab accessors,
 * the flags, flag details, creatinine clearance and e-form lab fields of seeded patients 1, 2 and
 * 3. The alerts test saves alerts on patient 3 and then edits them through the flag's value. The
 * last test builds two flag controls in an SWT shell, clicks each one and reads the CLabel texts
 * of the shell it opens. The accessors are static fields filled once in @BeforeClass and shared by
 * every test.
 */
package ca.ralvivio.ofys.stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.internal.runtime.PlatformActivator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.FormToolkit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.framework.BundleContext;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoCompleteAll;
import ca.ralvivio.ofys.client.modules.person.IPersonPluginController;
import ca.ralvivio.ofys.data.dataaccess.ILaboResultsAccessor;
import ca.ralvivio.ofys.data.dataaccess.IPatientAccessor;
import ca.ralvivio.ofys.data.middle.dataobjects.PatientFlag;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatientFlags;
import ca.ralvivio.ofys.data.middle.dataobjects.patient.XPatientValue;
import ca.ralvivio.ofys.ui.dashboard.ApplicationCacheImpl;
import ca.ralvivio.ofys.ui.dashboard.accessor.PatientSyncAccessorClient;
import ca.ralvivio.ofys.ui.person.patient.simpleview.FlagControl;
import ca.ralvivio.ofys.ui.person.patient.simpleview.LaboAndScanFlagControl;
import ca.ralvivio.ofys.ui.person.patient.simpleview.PatientAlertFlagControl;

/**
 * The flags beside an opened patient (VerySimplePatientControl -> PatientAccessorClient.getPatientFlag,
 * a flag's dialog -> getPatientFlagDetail), the dashboard's creatinine (PatientSyncAccessorClient.getPatientFlagDetail)
 * and the e-forms' creatinine completion (EFormAutoCompleteJson -> computePatientCreatinineClearance)
 * and lab fields (EFormAutoCompleteAll -> getPatientLastSpecificResults of a "~~" lab type id),
 * against the stand-in server, for Alice Admin's professional.
 */
public class PatientFlagsJobTest extends StubServerTest
{
	private static IPatientAccessor patients;
	private static ILaboResultsAccessor labos;

	@BeforeClass
	public static void logInAndJoinAccessors() throws Exception
	{
		logInAsAdmin();
		// A new cache is set before any accessor is taken.
		application.setCache(new ApplicationCacheImpl());
		patients = application.getDataAccessors().getPatientAccessor();
		labos = application.getDataAccessors().getLaboResultsAccessor();
	}

	@Test
	@SuppressWarnings("unchecked")
	public void flagsAndCreatinineClearanceComeFromTheStoredRecords()
	{
		// Tremblay: a glucose unseen and a lipid panel to resolve; a document of each; seen again tomorrow.
		final XPatientFlags tremblay = (XPatientFlags) patients.getPatientFlag(1).getObj();
		// Patient 1's counts: one lab result to see, one to resolve, and the same for documents.
		assertEquals(Integer.valueOf(1), tremblay.laboToSee);
		assertEquals(Integer.valueOf(1), tremblay.laboToResolve);
		assertEquals(Integer.valueOf(1), tremblay.scanToSee);
		assertEquals(Integer.valueOf(1), tremblay.scanToResolve);
		assertTrue(tremblay.flags.contains(PatientFlag.NEXT_RDV_IN_NEXT_MONTH));
		assertFalse(tremblay.flags.contains(PatientFlag.CREAT_CLEARANCE));
		// The detail text is also the assertion message, so a failure shows it; the appointment's
		// time must be in it.
		assertTrue((String) patients.getPatientFlagDetail(1, PatientFlag.NEXT_RDV_IN_NEXT_MONTH).getObj(), ((String) patients.getPatientFlagDetail(1, PatientFlag.NEXT_RDV_IN_NEXT_MONTH).getObj()).contains("14:00"));
		// Patient 1 has no creatinine flag, so the dashboard's detail and the clearance are both
		// null.
		assertNull(new PatientSyncAccessorClient().getPatientFlagDetail(1).getObj());
		assertNull(labos.computePatientCreatinineClearance(1).getObj());

		// Gagnon: creatinine 210 umol/L at 44 years (MDRD): 32 mL/min, his lab's own eGFR.
		final XPatientFlags gagnon = (XPatientFlags) patients.getPatientFlag(2).getObj();
		assertTrue(gagnon.flags.contains(PatientFlag.CREAT_CLEARANCE));
		assertEquals(Integer.valueOf(1), gagnon.laboToSee);
		final String creatinine = (String) new PatientSyncAccessorClient().getPatientFlagDetail(2).getObj();
		// The whole detail text is the message, so a failure shows what was written.
		assertTrue(creatinine, creatinine.contains(": 32 mL/min") && creatinine.contains("210 umol/L, 2026-11-15"));
		// The clearance result is a map of integers under the keys "creatinine" and "clearance".
		final Map<String, Integer> completion = (Map<String, Integer>) labos.computePatientCreatinineClearance(2).getObj();
		assertEquals(Integer.valueOf(210), completion.get("creatinine"));
		assertEquals(Integer.valueOf(32), completion.get("clearance"));

		// An unknown patient id gives a status that is not ok, rather than an exception.
		assertFalse(patients.getPatientFlagDetail(999, PatientFlag.CREAT_CLEARANCE).getStatus().isOkToProceed());
		assertFalse(labos.computePatientCreatinineClearance(999).getStatus().isOkToProceed());
	}

	@Test
	public void alertsFlagShowsThePatientsAlertsAndItsDialogSavesTheOnesLeft()
	{
		// The patient editor's alerts section: two alerts on Côté.
		final XPatient cote = (XPatient) patients.getPatient(3).getObj();
		// Two alerts are added to the loaded copy and saved with false, the save that skips the
		// duplicate-patient question.
		for (final String text : new String[] { "Allergie au latex", "Malentendante" })
		{
			final XPatientValue alert = new XPatientValue();
			alert.initialize();
			alert.setValue(text);
			cote.getLstPatientAlerts().add(alert);
		}
		assertTrue(patients.save(cote, false).getStatus().isOkToProceed());
		final XPatientValue flag = ((XPatientFlags) patients.getPatientFlag(3).getObj()).patientAlert;
		// The flag joins the alerts, each preceded by a newline: two alerts give "\nA\nB".
		assertEquals("\nAllergie au latex\nMalentendante", flag.getValue());

		// The flag's dialog, the first one removed: the rest as PatientAlertFlagControl.onClick saves it.
		flag.setValue("\nMalentendante");
		assertTrue(application.getDataAccessors().getPatientValueAccessor().save(flag, false).getStatus().isOkToProceed());
		assertEquals(List.of("Malentendante"), ((XPatient) patients.getPatient(3).getObj()).getLstPatientAlerts().stream().map(XPatientValue::getValue).toList());
	}

	/** The patient's lab fields of an e-form, as EFormAutoCompleteAll fills them. */
	private static Map<String, Object> eformLabFields(final int patient)
	{
		// Only keys already in the map are filled, so each is added with a null value first;
		// autoComplete replaces the value.
		final Map<String, Object> fields = new HashMap<>();
		for (final String key : new String[] { "JSlabo-creatall", "JSJSlabo-clearallall", "JSlabo-glycall" })
		{
			fields.put(key, null);
		}
		// No session professional: the completion then takes the form's author from nothing.
		application.setPersonPluginController((IPersonPluginController) Proxy.newProxyInstance(PatientFlagsJobTest.class.getClassLoader(), new Class<?>[] { IPersonPluginController.class }, (proxy, method, args) -> null));
		final EFormAutoCompleteAll completion = new EFormAutoCompleteAll((XPatient) patients.getPatient(patient).getObj());
		completion.setProperties(fields);
		// autoComplete fills the map in place; each value is a JSON array string.
		completion.autoComplete();
		return fields;
	}

	@Test
	public void eformLabFieldsTakeTheValuesOfTheCodesOfTheirLabTypes()
	{
		// "~~ZCREA" and "~~ZGLU" stand for their codes in XLabType.mapTypeCodes: Gagnon's CREA, Tremblay's GLU.
		final Map<String, Object> gagnon = eformLabFields(2);
		// One creatinine result, as an array of date, val and unit objects; a patient with no
		// glucose gets "[]".
		assertEquals("[{\"date\":\"2026-11-15\",\"val\":\"210\",\"unit\":\"umol/L\"}]", gagnon.get("JSlabo-creatall"));
		// Here the clearance is written as a decimal starting with "32.", while
		// computePatientCreatinineClearance gives the integer 32.
		assertTrue(String.valueOf(gagnon.get("JSJSlabo-clearallall")), String.valueOf(gagnon.get("JSJSlabo-clearallall")).contains("\"val\":\"32."));
		assertEquals("[]", gagnon.get("JSlabo-glycall"));
		// Patient 1's two glucose results, newest first.
		assertEquals("[{\"date\":\"2026-11-20\",\"val\":\"7.8\",\"unit\":\"mmol/L\"},{\"date\":\"2025-05-20\",\"val\":\"6.6\",\"unit\":\"mmol/L\"}]", eformLabFields(1).get("JSlabo-glycall"));

		// Côté's creatinine is coded CREAT by her lab: one of the same codes, for the clearance too.
		assertTrue(String.valueOf(eformLabFields(3).get("JSlabo-creatall")).contains("\"val\":\"118\""));
		// Patient 3's creatinine, 118, shows in the e-form, in the clearance map and as a flag.
		assertEquals(Integer.valueOf(118), ((Map<?, ?>) labos.computePatientCreatinineClearance(3).getObj()).get("creatinine"));
		assertTrue(((XPatientFlags) patients.getPatientFlag(3).getObj()).flags.contains(PatientFlag.CREAT_CLEARANCE));
	}

	/** The dialog of the labs and documents flag shows its summary, the alerts flag's with no alert says so. */
	@Test
	public void flagDialogsShowTheirText() throws Exception
	{
		// no framework here: the images' Platform.inDebugMode() reads its properties (none set)
		final Field context = PlatformActivator.class.getDeclaredField("context");
		context.setAccessible(true);
		context.set(null, Proxy.newProxyInstance(BundleContext.class.getClassLoader(), new Class<?>[] { BundleContext.class }, (p, m, a) -> null));
		// Display.getDefault() creates a display on this thread if there is none yet.
		final Shell shell = new Shell(Display.getDefault());
		try
		{
			final FormToolkit toolkit = new FormToolkit(shell.getDisplay());
			final XPatientValue noAlert = new XPatientValue();
			noAlert.setValue("");
			// The text given to the control must appear in its dialog.
			assertTrue(dialogTexts(new LaboAndScanFlagControl(shell, "LABO: 1 à régler, 1 à voir", toolkit)).contains("LABO: 1 à régler, 1 à voir"));
			// An alert flag with an empty value shows "Aucune alerte".
			assertTrue(dialogTexts(new PatientAlertFlagControl(shell, noAlert, toolkit)).contains("Aucune alerte"));
		}
		finally
		{
			// Disposing the shell also disposes the flag controls built on it.
			shell.dispose();
		}
	}

	/** Clicks the flag: the labels of the dialog it opens, which is then closed. */
	private static List<String> dialogTexts(final FlagControl flag)
	{
		// Shells that exist before the click; any other shell found afterwards is the flag's
		// dialog.
		final List<Shell> before = Arrays.asList(flag.getDisplay().getShells());
		// notifyListeners runs the button's selection listeners on this thread before it returns.
		flag.getButton().notifyListeners(SWT.Selection, new Event());
		final List<String> texts = new ArrayList<>();
		for (final Shell dialog : flag.getDisplay().getShells())
		{
			if (!before.contains(dialog))
			{
				labels(dialog, texts);
				// Each dialog is closed after its labels are read, so it does not count as a new
				// shell at the next click.
				dialog.close();
			}
		}
		return texts;
	}

	private static void labels(final Control control, final List<String> texts)
	{
		// Depth-first, in child order: only CLabel texts are kept, and other leaf widgets are
		// ignored.
		if (control instanceof CLabel)
		{
			texts.add(((CLabel) control).getText());
		}
		else if (control instanceof Composite)
		{
			for (final Control child : ((Composite) control).getChildren())
			{
				labels(child, texts);
			}
		}
	}
}
