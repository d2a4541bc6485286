package ca.ralvivio.ofys.ui.controls;

/**
 * Used as a marker for services with this interface for a Text field which will be filled by an assisted wizard.
 * 
 *
 */

public interface IAssistText {

}
