package ca.ralvivio.ofys.ui.preferences.patientlabel;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;

import org.eclipse.core.internal.runtime.PlatformActivator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.junit.Test;
import org.osgi.framework.BundleContext;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.impl.DataAccessorsImpl;
import ca.ralvivio.ofys.data.dataaccess.util.GlobalInstances;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;

/**
 * The patient label editor (Paramètres, Étiquette client): its variable list is built only once the
 * identifier types have been delivered.
 */
public class PatientLabelEditorJobTest
{
	@Test
	public void variableListDeliveredAfterTheEditorIsBuiltStillInsertsOnDoubleClick() throws Exception
	{
		// no framework here: the fonts' Platform.inDebugMode() reads its properties (none set), and
		// the section's Platform.getOS() then reads the system's
		final Field context = PlatformActivator.class.getDeclaredField("context");
		context.setAccessible(true);
		context.set(null, Proxy.newProxyInstance(BundleContext.class.getClassLoader(), new Class<?>[] { BundleContext.class }, (p, m, a) -> null));
		System.setProperty("osgi.os", "linux");
		final Display display = Display.getDefault();
		final Shell shell = new Shell(display);
		// no session yet: the identifier types are not delivered while the editor is built
		final Application application = new Application();
		application.setAccessors(new DataAccessorsImpl());
		application.setGlobalInstances(new GlobalInstances()
		{
			@Override
			public XSession getSession()
			{
				return null;
			}
		});
		Application.set(application);
		try
		{
			final PatientLabelEditor editor = new PatientLabelEditor()
			{
				{
					toolkit = new FormToolkit(display);
				}
			};
			editor.createMyControl(shell);
			editor.varInfoComp.showLoadedCompositeInSwtThread(new ReturnObject(new ArrayList<>()));
			assertEquals(1, editor.tableVarInfo.getListeners(SWT.MouseDoubleClick).length);
		}
		finally
		{
			shell.dispose();
		}
	}
}
