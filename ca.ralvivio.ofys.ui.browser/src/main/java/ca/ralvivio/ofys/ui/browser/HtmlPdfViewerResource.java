/*
 * Pairs a file resource with a viewer resource under one multi-resource. Each setter swaps its
 * slot's entry in the inherited children list, so disposing this resource also disposes whichever
 * of the two is set.
 */
package ca.ralvivio.ofys.ui.browser;

public class HtmlPdfViewerResource extends HtmlMultiResource {
    
    private HtmlResource fileResource;
    private HtmlResource viewerResource ;
    
    public HtmlPdfViewerResource( InMemoryResourceHandler resourceHandler, String name, String url )
    {
        super( resourceHandler, name, url );
    }
    
    public HtmlResource getFileResource()
    {
        return fileResource;
    }
    
    protected void setFileResource( HtmlResource fileResource )
    {
        remove(this.fileResource);
        this.fileResource = fileResource;
        add(this.fileResource);
        
    }
    
    public HtmlResource getViewerResource()
    {
        return viewerResource;
    }
    
    /**
     * The previous viewer leaves the children list before the new one is added; a null argument
     * only clears the slot.
     */
    protected void setViewerResource( HtmlResource viewerResource )
    {
        remove(this.viewerResource);
        this.viewerResource = viewerResource;
        add(this.viewerResource);
    }
    
    private void add(HtmlResource r)
    {
        if(r != null)
            this.getChildren().add( r );
    }
    
    private void remove(HtmlResource r)
    {
        if(r != null)
            this.getChildren().remove( r );
    }
}
