/*
 * Immutable holder tying a path pattern to a web controller, an OSGi bundle context and a
 * component path, with getters and a toString for logging; it has no logic of its own.
 */
package ca.ralvivio.ofys.ui.browser.sonar;

import ca.ralvivio.ofys.client.web.controller.IWebController;

import org.osgi.framework.BundleContext;

public class ComponentLoader {
    private final IWebController ctrl;
    private final BundleContext ctx;
    private final String componentPath;
    private final String pattern;

    /**
     * No argument is checked; null values are stored and returned as given.
     */
    public ComponentLoader(String pattern, IWebController ctrl, BundleContext ctx, String componentPath) {
        super();
        this.ctrl = ctrl;
        this.ctx = ctx;
        this.componentPath = componentPath;
        this.pattern = pattern;
    }

    public String getPattern() {
        return pattern;
    }

    public IWebController getCtrl() {
        return ctrl;
    }

    public BundleContext getCtx() {
        return ctx;
    }

    public String getComponentPath() {
        return componentPath;
    }

    @Override
    public String toString() {
        return "ComponentLoader [ctrl=" + ctrl + ", ctx=" + ctx + ", componentPath=" + componentPath + ", pattern="
                + pattern + "]";
    }
}
