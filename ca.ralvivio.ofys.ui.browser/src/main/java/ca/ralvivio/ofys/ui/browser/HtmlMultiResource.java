/*
 * An HtmlResource that owns a list of child web resources, starting empty, and disposes them
 * together with itself.
 */
package ca.ralvivio.ofys.ui.browser;

import ca.ralvivio.ofys.client.web.core.IWebMultiResource;
import ca.ralvivio.ofys.client.web.core.IWebResource;

import java.util.ArrayList;
import java.util.List;

public class HtmlMultiResource extends HtmlResource implements IWebMultiResource
{


    private List<IWebResource> children;
    public HtmlMultiResource( InMemoryResourceHandler resourceHandler, String name, String url )
    {
        super( resourceHandler, name, url );
        this.children = new ArrayList<>(  );
    }

    /**
     * Returns the live list, not a copy, so subclasses and callers edit it directly.
     */
    public List<IWebResource> getChildren()
    {
        return children;
    }

    public void addChildren(IWebResource r)
    {
        children.add( r );
    }

    public void setChildren( List<IWebResource> children )
    {
        // Null is refused so that dispose can always iterate the list.
        if(children == null)
            throw new NullPointerException( "children" );

        this.children = children;
    }

    @Override
    public void dispose()
    {
        // The resource itself is disposed first, then each child in list order.
        super.dispose();
        for (IWebResource htmlResource : children) {
            htmlResource.dispose();
        }
    }
}
