/*
 * Rythm template engine hook that loads raw class bytes from the OSGi bundle of the held
 * BundleContext. findByteCode turns the class name into a resource path, reads the resource fully
 * and returns its bytes.
 */
package ca.ralvivio.ofys.ui.browser.sonar;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.osgi.framework.BundleContext;
import org.rythmengine.extension.IByteCodeHelper;

public class RythmByteCodeHelper implements IByteCodeHelper
{
	public BundleContext context;
	
	
	public RythmByteCodeHelper(BundleContext context)
	{
		this.context = context;
	}
	
	public RythmByteCodeHelper()
	{
		this.context = getContext();
	}
	
	public BundleContext getContext()
	{
		return context;
	}

	public void setContext(BundleContext context)
	{
		this.context = context;
	}

	@Override
	public byte[] findByteCode(String classname)
	{
		byte[] byteCode = null;
		// For example, a.b.Foo becomes a/b/Foo.class.
		String resourceName = classname.replace(".", "/") + ".class";
        InputStream input = null;
        try {
        	input = context.getBundle().getResource(resourceName).openStream();
            if (null != input) {
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int count;
                while ((count = input.read(buffer, 0, buffer.length)) > 0) {
                    output.write(buffer, 0, count);
                    // The array is copied again after every 8 KiB chunk, so after the loop it
                    // holds all bytes read; it stays null for an empty resource.
                    byteCode = output.toByteArray();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        } finally {
            try {
                input.close();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }

        return byteCode;
	}
	
}
