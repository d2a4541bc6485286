/*
 * Base for the placeholder proposition shown when there is nothing to propose: it has no element,
 * text or colour, and holds the filter text that left the list empty.
 */
package ca.ralvivio.ofys.ui.controls.assistant;

import org.eclipse.swt.graphics.RGB;

public abstract class NullAssistantProposition<P> extends AssistantProposition<P> {

    public NullAssistantProposition() {
        super(null);
    }
    
    public P getElement(){
        return null;
    }
    
    public RGB getBgColor(){
        return null;
    }

    public String getText() {
        return null;
    }
    
    /** The filter text that matched no proposition. */
    
    private String filterText;

    public String getFilterText() {
        // A filter text that was never set, or set to null, reads as an empty string, so callers
        // never get null.
        return filterText == null ? "" : filterText;
    }

    public void setFilterText(String text) {
        this.filterText = text;
    }
}
