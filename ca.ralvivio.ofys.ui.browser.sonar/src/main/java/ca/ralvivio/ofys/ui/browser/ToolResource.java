/*
 * Pairs a path relative to the tools folder with a stream of its content; toString shows only the
 * path.
 */
package ca.ralvivio.ofys.ui.browser;

import java.io.InputStream;

public class ToolResource
{
	public String relativePathFromToolsFolder;
	public InputStream is;

	@Override
	public String toString()
	{
		return "ToolResource [relativePathFromToolsFolder=" + relativePathFromToolsFolder + "]";
	}

}
