package ca.ralvivio.ofys.ui.library;

public interface RemoteDesktopRegStateListener {

	/**
	 * clientName is null when the registry value is absent or the query failed.
	 */
	public void regStateModified(String clientName, boolean isRDPSession);

}
