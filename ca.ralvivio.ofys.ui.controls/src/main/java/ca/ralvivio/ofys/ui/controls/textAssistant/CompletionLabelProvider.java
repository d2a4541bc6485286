/*
 * Maps a completion item to the text shown for it.
 */
package ca.ralvivio.ofys.ui.controls.textAssistant;

/**
 * Text shown for an item of a completion list.
 */
public interface CompletionLabelProvider<A> {

	String get(A item);

}
