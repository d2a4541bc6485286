/*
 * Handles the help command by choosing a URL and showing it in a single reused help dialog. The
 * URL comes from the keyset client, keyed by the active part id. If that yields nothing, it is the
 * configured base URL followed by the section parameter.
 */
package ca.ralvivio.ofys.ui.help;

import ca.ralvivio.ofys.data.dataaccess.service.keyset.KeysetAccessorClient;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.util1.StringUtils;

import java.util.logging.Logger;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.handlers.HandlerUtil;

public class HelpHandler extends AbstractHandler {

  private static final Logger logger = Logger.getLogger(HelpHandler.class.getName());
  /**
   * Kept between executions, so a later call reloads the open dialog instead of opening a second
   * one.
   */
  private HelpDialog dialog;

  public HelpHandler() {
  }

  @Override
  public Object execute(ExecutionEvent event) throws ExecutionException {
    Shell shell = UI.getWorkbenchShell();
    String activePartId = HandlerUtil.getActivePartId(event);
    String section = event.getParameter("section");
    // A missing modal parameter, or any value other than "true" in any case, gives false.
    boolean modal = Boolean.valueOf(event.getParameter("modal"));

    if (StringUtils.isBlank(section)) {
      section = "guide.html";
    }
    final String baseUrl = System.getProperty("ca.ralvivio.ofys.help.url", "https://helpdesk.example/kb/index.php?");

    String contextHelpUrl = null;
    
    if (activePartId != null) {
      try {
        // A failed lookup is logged and then treated the same as having no entry.
        contextHelpUrl = KeysetAccessorClient.getInstance().get(activePartId);
      } catch (Exception e) {
        logger.info("no url value for key " + activePartId);
      }
    }

    if (StringUtils.isBlank(contextHelpUrl)) {
      // With no system property and no section, this becomes the default base followed by
      // guide.html.
      contextHelpUrl = baseUrl + section;
    }
    
    // The modal flag only matters when a new dialog is built; an already open dialog keeps its
    // original style.
    if (dialog == null || dialog.isDisposed()) {
      dialog = new HelpDialog(shell, modal ? SWT.APPLICATION_MODAL : 0, contextHelpUrl);
    } else {
      dialog.setUrl(contextHelpUrl);
    }
    return null;
  }
}
