package ca.ralvivio.ofys.ui.appointment.editor.recall;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import org.eclipse.core.internal.runtime.PlatformActivator;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.framework.BundleContext;

import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XPatientRecall;
import ca.ralvivio.ofys.stubserver.StubServerTest;
import ca.ralvivio.ofys.ui.controls.EditorInput;
import ca.ralvivio.ofys.ui.controls.template.TemplateAccessorClient;
import ca.ralvivio.ofys.ui.controls.template.completion.TemplateAssistText;

/**
 * The recall editor (a recall of the patient's record or of the recall list): the note the user
 * erases is erased on the recall that is saved.
 */
public class PatientRecallEditorJobTest extends StubServerTest
{
	@BeforeClass
	public static void logIn() throws Exception
	{
		logInAsAdmin();
		TemplateAccessorClient.setInstance(new TemplateAccessorClient());
	}

	@Test
	public void erasedNoteIsWrittenBackToTheRecall() throws Exception
	{
		// no framework here: the fonts' Platform.inDebugMode() reads its properties (none set)
		final Field context = PlatformActivator.class.getDeclaredField("context");
		context.setAccessible(true);
		context.set(null, Proxy.newProxyInstance(BundleContext.class.getClassLoader(), new Class<?>[] { BundleContext.class }, (p, m, a) -> null));
		System.setProperty("osgi.os", "linux");
		final Display display = Display.getDefault();
		final Shell shell = new Shell(display);
		try
		{
			final XPatientRecall recall = new XPatientRecall();
			recall.setReason("Revoir les résultats");
			final EditorInput<XPatientRecall> input = new EditorInput<XPatientRecall>(recall);
			input.setCompleteDataObject(recall);
			final PatientRecallEditor2 editor = new PatientRecallEditor2()
			{
				{
					toolkit = new FormToolkit(display);
					setInput(input);
				}
			};
			editor.createMyControl(shell);
			final Field note = PatientRecallEditor2.class.getDeclaredField("txtReason");
			note.setAccessible(true);
			// the user erases the whole note
			((TemplateAssistText) note.get(editor)).setText("");
			assertEquals("", recall.getReason());
		}
		finally
		{
			shell.dispose();
		}
	}
}
