/*
 * Contract for a rendering engine: start, stop and dispose, a root taken from a ComponentLoader,
 * full or partial component rendering, and rendering of template strings.
 */
package ca.ralvivio.ofys.ui.browser.sonar;

public interface IRenderEngine
{

	public void start();

	public String getPartialView(IComponent component);

	public void setRoot(ComponentLoader loader);

	public String getView(IComponent component);

	public String getViewPartialContent(IComponent component);

	public String getViewContent(IComponent component);

	public String renderViewToString(String t, Object output);

	public String parseString(String t, Object output);

	public void stop();

	public void dispose();

}
