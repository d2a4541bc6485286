/*
 * Wraps one element offered by the assistant, with the name, description, text and optional row
 * background colour the popup can show; the element is set at construction.
 */
package ca.ralvivio.ofys.ui.controls.assistant;

import org.eclipse.swt.graphics.RGB;

public abstract class AssistantProposition<E> {

    protected E element;
    
    public AssistantProposition(E element) {
        super();
        this.element = element;
    }

    public abstract String getName();

    public abstract String getDescription();

    public abstract String getText();
    
    public  E getElement() {
        return element;
    }
    
    public abstract RGB getBgColor();

}
