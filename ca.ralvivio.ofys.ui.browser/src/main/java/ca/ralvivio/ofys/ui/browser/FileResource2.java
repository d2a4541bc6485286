/*
 * Subclass whose public constructor turns a File into its URI and passes that to Jetty's
 * FileResource.
 */
package ca.ralvivio.ofys.ui.browser;

import java.io.File;

import org.eclipse.jetty.util.resource.FileResource;

/**
 * Public way to build a Jetty FileResource from a File (Jetty keeps that constructor to its own
 * package).
 */
public class FileResource2 extends FileResource {

	public FileResource2(File file) {
		super(file.toURI());
	}
}
