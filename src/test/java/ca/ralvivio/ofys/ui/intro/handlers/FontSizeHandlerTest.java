package ca.ralvivio.ofys.ui.intro.handlers;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import org.eclipse.core.internal.runtime.PlatformActivator;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.widgets.Display;
import org.junit.Test;
import org.osgi.framework.BundleContext;

import ca.ralvivio.ofys.ui.library.ResourceGetter;

/**
 * "Agrandir le texte" and "Réduire le texte" give the dialogs' font the new size at once.
 */
public class FontSizeHandlerTest
{
	@Test
	public void dialogFontFollowsEachChange() throws Exception
	{
		// no framework here: the fonts' Platform.inDebugMode() reads its properties (none set)
		final Field context = PlatformActivator.class.getDeclaredField("context");
		context.setAccessible(true);
		context.set(null, Proxy.newProxyInstance(BundleContext.class.getClassLoader(), new Class<?>[] { BundleContext.class }, (p, m, a) -> null));
		Display.getDefault();
		final int start = ResourceGetter.getFontSizeIncrement();
		new IncreaseFontSizeHandler().execute(null);
		assertEquals(ResourceGetter.DEFAULT_FONT_SIZE + start + 1, JFaceResources.getDialogFont().getFontData()[0].getHeight());
		new DecreaseFontSizeHandler().execute(null);
		assertEquals(ResourceGetter.DEFAULT_FONT_SIZE + start, JFaceResources.getDialogFont().getFontData()[0].getHeight());
	}
}
