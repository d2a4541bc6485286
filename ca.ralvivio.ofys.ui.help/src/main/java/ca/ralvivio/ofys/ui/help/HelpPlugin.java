/*
 * Plug-in activator that records itself as the shared instance on start and clears it on stop. On
 * start it also installs the keyset client that KeysetAccessorClient.getInstance returns to the
 * help handler. showHelp runs the help command with section and modal parameters, so callers reach
 * the dialog through the command framework.
 */
package ca.ralvivio.ofys.ui.help;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.service.keyset.KeysetAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.service.keyset.NullKeysetAccessorClient;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.util1.IPair;
import ca.ralvivio.util1.Pair;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class HelpPlugin extends AbstractUIPlugin {

  private static final Logger logger = Logger.getLogger(HelpPlugin.class.getName());

  // The plug-in ID
  public static final String PLUGIN_ID = "ca.ralvivio.ofys.ui.help"; //$NON-NLS-1$

  // The shared instance
  private static HelpPlugin plugin;

  /**
   * The constructor
   */
  public HelpPlugin() {
  }

  @Override
  public void start(BundleContext context) throws Exception {
    super.start(context);
    plugin = this;
    configureKeysetService();
  }

  /**
   * Installs the real client only when connection info exists. Otherwise, or if the check throws,
   * a NullKeysetAccessorClient is installed, so an instance is set on every path.
   */
  private void configureKeysetService() {
    try {
      if (Application.get().getGlobalInstances().getKeysetConnectionInfo() != null) {
        KeysetAccessorClient.setInstance(new KeysetAccessorClient());
      } else {
        KeysetAccessorClient.setInstance(new NullKeysetAccessorClient());
      }
    } catch (Exception e) {
      KeysetAccessorClient.setInstance(new NullKeysetAccessorClient());
      logger.log(Level.WARNING, "Failed to instanciate KeysetAccessorClient", e);
    }
  }

  @Override
  public void stop(BundleContext context) throws Exception {
    // Cleared before super.stop, so getDefault returns null once stopping begins.
    plugin = null;
    super.stop(context);
  }

  /**
   * Returns the shared instance
   *
   * @return the shared instance
   */
  public static HelpPlugin getDefault() {
    return plugin;
  }

  /**
   * The modal flag travels as "true" or "false" and is parsed back by the handler. Any exception
   * from running the command is logged as a warning and not rethrown.
   */
  public static void showHelp(String section, boolean modal) {
    try {
      IPair<String, String> param1 = Pair.newPair("section", section);
      IPair<String, String> param2 = Pair.newPair("modal", String.valueOf(modal));

      UI.genericExecuteCommand(getDefault(), "ca.ralvivio.ofys.ui.help.commands.helpCommand", param1, param2);
    } catch (Exception e) {
      logger.log(Level.WARNING, "Failed to show help with section " + section, e);
    }
  }
}
