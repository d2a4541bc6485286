/*
 * Supplies the bytes of a resource file from the bundle of the given context, opening and reading
 * the file again each time get is called.
 */
package ca.ralvivio.ofys.client.plugin;

import ca.ralvivio.dsq.domain.StandardCharsets;
import ca.ralvivio.ofys.client.util.SupplierE;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;

import org.apache.commons.io.IOUtils;
import org.osgi.framework.BundleContext;

public class BundleResourceSupplier implements SupplierE<byte[]> {
    private BundleContext context;
    private String resourcePath;

    public BundleResourceSupplier(String resourcePath, BundleContext context) {
        this.resourcePath = resourcePath;
        this.context = context;
    }

    @Override
    public byte[] get() throws Exception {
        // The path is resolved relative to the bundle, and a resource missing from the bundle
        // gives a null URL here.
        URL url = context.getBundle().getResource(resourcePath);
        try (InputStream is = url.openStream()) {
            try (Reader reader = new InputStreamReader(is, StandardCharsets.UTF_8)) {
                 // The stream is decoded as UTF-8 and re-encoded as UTF-8, so the result is UTF-8
                 // text; try-with-resources closes the reader and then the stream.
                 byte[] bytes = IOUtils.toByteArray(reader, StandardCharsets.UTF_8);
                 return bytes;
            }
        }
    }
}
