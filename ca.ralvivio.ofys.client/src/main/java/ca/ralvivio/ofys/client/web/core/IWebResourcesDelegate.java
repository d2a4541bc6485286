/*
 * Builds and looks up web resources that show PDF bytes as an HTML page or a viewer with optional
 * toolbar and print controls, and images in a viewer. The new methods take bytes with or without a
 * parent path; the getOrCreate methods take a path plus the bytes to use when creating; the get
 * and has methods only look up by path.
 */
package ca.ralvivio.ofys.client.web.core;

public interface IWebResourcesDelegate {
	IWebResource newHtmlPdfViewerResource(String parentPath, byte[] data, boolean showToolbar, boolean showPrint) throws Exception;

	IWebResource newHtmlPdfResource(String parentPath, byte[] data) throws Exception;

	IWebResource newHtmlPdfViewerResource(byte[] data, boolean showToolbar, boolean showPrint) throws Exception;

	IWebResource  newHtmlPdfResource(byte[] data) throws Exception;

	IWebResource getOrCreateHtmlPdfViewerResource(String path, byte[] data, boolean showToolbar, boolean showPrint) throws Exception;

	IWebResource  getOrCreateHtmlPdfResource(String path, byte[] data) throws Exception;

	IWebResource getHtmlPdfViewerResource(String path);
	
	IWebResource getHtmlPdfResource(String path);

	IWebResource getOrCreateImageViewerResource(String path, byte[] data) throws Exception;

	IWebResource getImageViewerResource(String path);

	boolean hasHtmlImageViewerResource(String path);

	boolean hasHtmlPdfViewerResource(String path);

}
