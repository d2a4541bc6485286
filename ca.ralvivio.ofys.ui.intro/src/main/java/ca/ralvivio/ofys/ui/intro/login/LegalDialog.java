/*
 * Modal dialog that shows a list of URLs one at a time in an embedded browser and asks the user to
 * accept each. The constructor builds the widgets, lays them out, opens the shell and then calls
 * UI.waitForWindowToClose before returning. Each accept advances the shared iterator and index and
 * relabels the accept button with the current position. Accepting the last page calls the
 * subclass's onAcceptFinal, while the cancel button only closes the shell.
 */
package ca.ralvivio.ofys.ui.intro.login;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.ui.controls.FontAwareButton;
import ca.ralvivio.ofys.ui.library.UI;

import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public abstract class LegalDialog {
    private Shell shell; 
    private Browser browser;
    private FontAwareButton btnAccept;
    private FontAwareButton btnCancel;
    /**
     * These three move together: the iterator points at the next unseen URL, urlsSize is the total
     * and urlsIndex is the zero-based position of the page on screen.
     */
    private Iterator<String> urlsIterator;
    private int urlsSize;
    private int urlsIndex;
    
    public LegalDialog(Shell parent, List<String> urls) {
        urlsIterator = urls.iterator();
        urlsSize = urls.size();
        urlsIndex = 0;
        
        shell = new Shell(parent, SWT.DIALOG_TRIM | SWT.RESIZE | SWT.APPLICATION_MODAL);
        browser = new Browser(shell, SWT.BORDER);
        // The first URL is consumed here, so an empty list makes the constructor throw
        // NoSuchElementException.
        browser.setUrl(urlsIterator.next());
        
        Label separator = new Label(shell, SWT.SEPARATOR | SWT.HORIZONTAL);
        btnAccept = new FontAwareButton(shell, SWT.PUSH);
        btnAccept.setFont(2, 1);
        updateBtnAcceptText();
        btnAccept.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                onAccept();
            }
        });
        
        btnCancel = new FontAwareButton(shell, SWT.PUSH);
        btnCancel.setFont(2, 1);
        btnCancel.setText(Messages.getString("NON"));
        btnCancel.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                close();
            }
        });
        //[FORM Layout
        FormLayout layout = new FormLayout();
        layout.spacing = 5;
        layout.marginTop = 0;
        layout.marginLeft = 0;
        layout.marginRight = 3;
        layout.marginBottom = 5;
        shell.setLayout(layout);
        //Bottom attached, left of the cancel button
        FormData data;
        data = new FormData();
        data.bottom = new FormAttachment(100);
        // The accept button's right edge attaches to the cancel button, and the separator and
        // browser chain upward from the buttons, so the browser takes all remaining height.
        data.right = new FormAttachment(btnCancel);
        btnAccept.setLayoutData(data);
        //Bottom attached on the right end
        data = new FormData();
        data.bottom = new FormAttachment(100);
        data.right = new FormAttachment(100);
        btnCancel.setLayoutData(data);
        //Separator above the buttons, full width
        data = new FormData();
        data.bottom = new FormAttachment(btnAccept);
        data.left = new FormAttachment(0);
        data.right = new FormAttachment(100);
        separator.setLayoutData(data);
        //browser attached at top and bottom
        data = new FormData();
        data.top = new FormAttachment(0);
        data.bottom = new FormAttachment(separator);
        data.left = new FormAttachment(0);
        data.right = new FormAttachment(100);
        browser.setLayoutData(data);
        //] FORM layout
        UI.packAsParentDialog(shell, shell.getParent(), 0.7f);
        UI.centerComposite(shell, parent);
        shell.open();
        UI.waitForWindowToClose(shell);
    }

    protected void updateBtnAcceptText() {
        // Shows a one-based position: with urlsIndex 1 and three URLs the suffix is " (2 X 3)",
        // where X is the lowercased DE message.
        String suffix = String.format(" (%s " + Messages.getString("DE").toLowerCase() + " %s)", urlsIndex + 1, urlsSize);
        btnAccept.setText(Messages.getString("OUI_JE_COMPRENDS_ET_ACCEPTE") + suffix);
    }

    public void onAccept() {
        // Each accept loads the next URL while any remain. With three URLs, the first two clicks
        // show pages 2 and 3, and the third click calls onAcceptFinal. The shell is not closed on
        // that path, so closing is up to onAcceptFinal.
        if (urlsIterator.hasNext()) {
            browser.setUrl(urlsIterator.next());
            urlsIndex++;
            updateBtnAcceptText();
            browser.setFocus();
        } else {
            onAcceptFinal();
        }
    }
    public abstract void onAcceptFinal();
    
    public void close() {
        shell.close();
    }
    /**
     * Replaces the page without moving the iterator or index, so the button label still counts
     * only the listed URLs.
     */
    public void setUrl(String url) {
        browser.setUrl(url);
    }
    public boolean isDisposed() {
        return shell.isDisposed();
    }
}
