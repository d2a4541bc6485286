package ca.ralvivio.ofys.data.dataaccess;

import ca.ralvivio.ofys.data.middle.dataobjects.XSession;

@FunctionalInterface
public interface ISessionProvider {
	/**
	 * Throws NoSessionException (unchecked) when there is no current session.
	 */
	public XSession getSession() throws NoSessionException;
}
