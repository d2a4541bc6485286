package ca.ralvivio.ofys.data.dataaccess;

import ca.ralvivio.ofys.data.middle.dataobjects.XSession;

@FunctionalInterface
public interface ISessionProvider {
	/**
	 * Declares the checked NoSessionException, which callers must handle or propagate.
	 */
	public XSession getSession() throws NoSessionException;
}
