/*
 * Disposal contract whose default disposeSafe calls dispose and logs any thrown Exception at
 * SEVERE instead of passing it on; an Error still propagates.
 */
package ca.ralvivio.ofys.util;

import ca.ralvivio.util1.StringUtils;

import java.util.logging.Level;
import java.util.logging.Logger;

public interface IDisposeable {
	public void dispose() throws Exception;

	public default void disposeSafe() {
		try {
			dispose();
		} catch (final Exception ex) {
			final Logger logger = Logger.getLogger(IDisposeable.class.getName());
			logger.log(Level.SEVERE, "Error disposing " + StringUtils.safeToString(logger, this), ex);
		}
	};

}
