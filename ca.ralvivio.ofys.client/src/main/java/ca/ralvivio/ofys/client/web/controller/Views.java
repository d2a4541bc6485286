/*
 * Holds path constants for view resources: the views folder and dashboard prefix, the shared
 * layout, the dashboard page, and the document-404, 404 and 500 error pages.
 */
package ca.ralvivio.ofys.client.web.controller;

public final class Views {
    public static final String VIEWFOLDER = "/Views/";
    public static final String RYTHMFOLDER = "/dashboard";
    public static final String SHAREDTEMPLATE = "/shared_layout.html";
    public static final String DASHVIEW = "/dashboard.html";
    public static final String DOC404 = "/Error/doc_404.html";
    public static final String NOTFOUND = "/Error/404.html";
    public static final String ERROROCCURED = "/Error/500.html";
}
