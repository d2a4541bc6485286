/*
 * Data object exposing display text, a type string, and an active flag.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.interfaces;

public interface ICompletionComboItem extends IDataObject {
    String getText();
    String getType();
    boolean isActive();
}
