package ca.ralvivio.ofys.ui.person.patient.search.criteria;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.LinkedHashSet;

import org.eclipse.core.internal.runtime.PlatformActivator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;
import org.osgi.framework.BundleContext;

import ca.ralvivio.ofys.data.middle.dataobjects.encounter.ICode;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XCodeClassification;

/**
 * The code criteria of the advanced patient search: the popup (CodeSearchListPopupFeature) where
 * the codes are chosen and an alias names them.
 */
public class PatientSearchCodeCriteriaJobTest
{
	@Test
	public void aliasTypedJustBeforeThePopupGoesIsKept() throws Exception
	{
		// no framework here: the fonts' Platform.inDebugMode() reads its properties (none set)
		final Field context = PlatformActivator.class.getDeclaredField("context");
		context.setAccessible(true);
		context.set(null, Proxy.newProxyInstance(BundleContext.class.getClassLoader(), new Class<?>[] { BundleContext.class }, (p, m, a) -> null));
		final Display display = Display.getDefault();
		final Shell shell = new Shell(display);
		try
		{
			final Label value = new Label(shell, SWT.BORDER);
			final CodeSearchListPopupFeature<ICode> popup = new CodeSearchListPopupFeature<>(value, new LinkedHashSet<>(), "", XCodeClassification.CIM10);
			popup.openPopupWindow();
			Text alias = null;
			for (final Control c : popup.getPopup().getChildren())
			{
				if (c instanceof Text)
				{
					alias = (Text) c; // the last field is the alias
				}
			}
			alias.setText("Diabète");
			// the criterion's value control goes (its row rebuilt) before the alias' two-second delay
			value.dispose();
			assertEquals("Diabète", popup.getAlias());
		}
		finally
		{
			shell.dispose();
		}
	}
}
