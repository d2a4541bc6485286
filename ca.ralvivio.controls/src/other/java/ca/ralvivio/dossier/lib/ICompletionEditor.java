package ca.ralvivio.dossier.lib;

import ca.ralvivio.controls.ICompletionProposalListener;

/**
 * Interface pour des editeurs qui acceptent un ICompletionProposalListener
 */
public interface ICompletionEditor {
  /**
   * Add completion proposal listener.
   * @param listener the completion proposal listener <code>ICompletionProposalListener</code>
   */
  public void addCompletionProposalListener(ICompletionProposalListener listener);
}
