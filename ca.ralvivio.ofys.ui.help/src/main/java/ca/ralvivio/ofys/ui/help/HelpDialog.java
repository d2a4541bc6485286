/*
 * Opens a resizable shell that shows a help page in an embedded browser. A bold hyperlink along
 * the bottom opens the same page in an external browser and then closes the shell. The constructor
 * builds, lays out and opens the shell in one go. Afterwards, setUrl swaps the page in the same
 * browser, and isDisposed lets a caller tell whether the user has closed it. Escape closes the
 * shell while it is the active window.
 */
package ca.ralvivio.ofys.ui.help;

import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.ofys.ui.library.Util;
import ca.ralvivio.util1.date.LocaleProvider;

import java.util.Locale;
import java.util.ResourceBundle;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Hyperlink;

public class HelpDialog {

  private Shell shell;
  private Browser browser;

  public HelpDialog(final Shell parent, int style, final String helpUrl) {
    shell = new Shell(parent, SWT.BORDER | SWT.TITLE | SWT.CLOSE | SWT.RESIZE | style);
    shell.setText("Aide");
    final FormToolkit toolkit;
    toolkit = UI.createToolKit(shell);
    toolkit.adapt(shell);

    // The link label comes from the "plugin" bundle, in English or French only, as chosen by
    // LocaleProvider.
    ResourceBundle BUNDLE = ResourceBundle.getBundle("plugin",LocaleProvider.isEnglish() ? Locale.ENGLISH : Locale.FRENCH);
    String text = BUNDLE.getString("HelpDialog.OUVRIR_DANS_UN_NAVIGATEUR_EXTERNE");

    Hyperlink link = toolkit.createHyperlink(shell, text, SWT.NONE);
    link.setFont(ResourceGetter.getFont(SWT.BOLD, SWT.NONE));
    link.addHyperlinkListener(new HyperlinkAdapter() {

      public void linkActivated(HyperlinkEvent e) {
        try {
          Util.openUrl(helpUrl);
          // The shell closes only after openUrl returns without throwing.
          shell.close();
        } catch (ExecutionException e1) {
          // the dialog stays open when the external browser cannot be launched
        }

      }
    });
    browser = new Browser(shell, SWT.NONE);
    browser.setUrl(helpUrl);
    toolkit.adapt(browser);
    FormLayout layout = new FormLayout();
    FormData data;
    data = new FormData();
    // The link is pinned to the bottom edge at full width, and the browser fills the space from
    // the top down to the link.
    data.bottom = new FormAttachment(100);
    data.left = new FormAttachment(0);
    data.right = new FormAttachment(100);
    link.setLayoutData(data);
    
    data = new FormData();
    data.top = new FormAttachment(0);
    data.bottom = new FormAttachment(link);
    data.left = new FormAttachment(0);
    data.right = new FormAttachment(100);
    browser.setLayoutData(data);
    shell.setLayout(layout);
    Listener keyDownListener = new Listener() {

      @Override
      public void handleEvent(Event event) {
        // The filter sees key presses for the whole display, so the active-shell check keeps
        // Escape pressed in another window from closing this one.
        if (!shell.isDisposed() && shell.getDisplay().getActiveShell() == shell) {
          if (UI.ESC(event)) {
            shell.close();
          }
        }
      }
    };
    shell.getDisplay().addFilter(SWT.KeyDown, keyDownListener);
    // The shell is first sized from its widgets' preferred sizes, then adjusted and centered on
    // the parent by the UI helpers before it opens.
    shell.pack();
    UI.packAsParentDialog(shell);
    UI.centerComposite(shell, parent);
    shell.open();
  }
  
  public void setUrl(String url) {
    browser.setUrl(url);
  }

  public boolean isDisposed() {
    return shell.isDisposed();
  }
}
