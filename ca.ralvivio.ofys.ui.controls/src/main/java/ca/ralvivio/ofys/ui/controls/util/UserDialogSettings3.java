/*
 * Prefixes every key with the session prefix before the parent uses it.
 */
package ca.ralvivio.ofys.ui.controls.util;

/**
 * Settings whose keys carry the logged client code and user name, so users sharing a workstation
 * keep their own values in the same file. The caller loads and saves the file.
 */
public class UserDialogSettings3 extends DialogSettings3 {

	public UserDialogSettings3(String sectionName) {
		super(sectionName);
	}

	@Override
	protected String storedKey(String key) {
		// The prefix is fetched on each call, not kept from construction.
		return MyDialogSettings.sessionPrefix() + key;
	}
}
