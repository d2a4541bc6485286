package ca.ralvivio.ofys.ui.controls;

/**
 * Used to Replace '$' with detected variable id from the text-editor.
 * 
 *
 */
public interface IProposalListener {

	/**
	 * @param vid integer number used in expression "${x}". If vid < 0 then no variable expression was
	 * meant to be inserted.
	 */
	public String variableDetected(int vid);
}
