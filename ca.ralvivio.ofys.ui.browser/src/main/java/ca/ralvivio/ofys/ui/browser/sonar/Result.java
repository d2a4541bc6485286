package ca.ralvivio.ofys.ui.browser.sonar;

/**
 * Marks a result in WebSonarController.<br />
 * Example:<br />
 * <code>@<strong><em>Result</em></strong>(url="/message/index.html")</code>
 *
 */
public @interface Result {
	/**
	 * With the default class retention, annotation processors can read this but runtime reflection
	 * cannot.
	 */
	public String url();
}
