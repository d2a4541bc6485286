package ca.ralvivio.ofys.ui.controls;

import org.eclipse.jface.action.IContributionManager;

/**
 * Interface to specify that the implementor should contribute to be specified {@link IContributionManager}.
 * 
 *
 */

public interface IContributionManagerExtension {
	/**
	 * Implementors add their own contribution items to the manager they are given.
	 */
	public void contribute(IContributionManager contributionManager);
}
