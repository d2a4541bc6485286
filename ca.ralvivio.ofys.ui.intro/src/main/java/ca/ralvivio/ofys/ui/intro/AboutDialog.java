/*
 * Builds the body of an about box as a MessageDialog with a single close button. The body stacks a
 * splash image, a version line, description text, two web links, contact lines and two buttons
 * from top to bottom using FormLayout. Each button opens a local HTML page from the intro plugin's
 * install location in an embedded browser. The browser starts hidden, and the first press swaps it
 * into the space the splash image held; later presses only change the page it shows. A white color
 * from ResourceGetter backs the widgets and is released when the dialog area is disposed.
 */
package ca.ralvivio.ofys.ui.intro;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.ui.library.LibPlugin;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.library.file.FileUtil;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.Hyperlink;

public class AboutDialog extends MessageDialog {
    /**
     * Hidden until the first showDetails call; from then on it sits in the splash image's former
     * bounds.
     */
    private Browser txtBrowser = null;
    private Composite main;
    /**
     * Set to null by showDetails after disposal, which is how later calls know the swap has
     * already happened.
     */
    private Label lblSplash;
   	/**
   	 * Obtained in createCustomArea and released through ResourceGetter.dispose when the parent
   	 * composite is disposed.
   	 */
   	private Color white;

    public AboutDialog(Shell shell) {
        // No image and no message text are passed, so everything below the title comes from
        // createCustomArea; the only button label sits at index 0, which is also the default
        // button.
        super(shell, Messages.getString("ABOUTTITLE"), null, null, 0, //$NON-NLS-1$
                new String[] {Messages.getString("FERMER")}, 0); //$NON-NLS-1$
    }

    @Override
    protected Control createCustomArea(Composite parent) {
    	
        // The listener reads the field only when disposal happens, so it can be registered before
        // the color is fetched; the null check covers a dispose that happens before the
        // assignment.
        parent.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent event) {
                if (white != null) {
                    ResourceGetter.dispose(white);
                }
            }
        });

    	main = new Composite(parent, SWT.NONE);
        main.setLayout(new FormLayout());
        
        white = ResourceGetter.getColor(0xff, 0xff, 0xff);
        // The parent of the dialog area is painted white too, so the margins around this composite
        // match its background.
        parent.getParent().setBackground(white);
        
        main.setBackground(white);
        
    	// SPLASH IMAGE
        lblSplash = new Label(main, SWT.NONE);

        Image image = ResourceGetter.getImage("images/ofys_login.gif");
        lblSplash.setImage(image);

    	// Product home page
        Hyperlink hyperlinkPratisys = new Hyperlink(main, SWT.NONE);
        hyperlinkPratisys.setBackground(white);
        hyperlinkPratisys.setText("http://www.product.example");
        hyperlinkPratisys.setHref("http://www.product.example");
        hyperlinkPratisys.setToolTipText(Messages.getString("SITE_INTERNET"));
        // Activating the link passes its href to the platform's default program for that kind of
        // address; enter and exit events do nothing.
        hyperlinkPratisys.addHyperlinkListener(new IHyperlinkListener() {
           public void linkEntered(HyperlinkEvent event) {
            }

            public void linkExited(HyperlinkEvent event) {
            }

            public void linkActivated(HyperlinkEvent e) {
                Program.launch(e.getHref().toString());
            }
        });

        Hyperlink hyperlink = new Hyperlink(main, SWT.NONE);
        hyperlink.setBackground(white);
        hyperlink.setText("http://www.company.example");
        hyperlink.setHref("http://www.company.example");
        hyperlink.setToolTipText(Messages.getString("SITE_INTERNET"));
        hyperlink.addHyperlinkListener(new IHyperlinkListener() {
            public void linkEntered(HyperlinkEvent event) {
            }

            public void linkExited(HyperlinkEvent event) {
            }

            public void linkActivated(HyperlinkEvent e) {
                Program.launch(e.getHref().toString());
            }
        });

        Label lbltxt = new Label(main, SWT.WRAP);
        lbltxt.setBackground(white);
        lbltxt.setText(Messages.getString("ABOUTMESSAGE"));

        Label lblVersion = new Label(main, SWT.CENTER);
        lblVersion.setBackground(white);
        lblVersion.setText("Ofys Version " + LibPlugin.getVersion());

        Label lblContact = new Label(main, SWT.WRAP);
        lblContact.setBackground(white);
        lblContact.setText("Qu\u00e9bec: 555-000-0001        Fax: 555-000-0002          Mtl.: 555-000-0003");

        Label lblMail = new Label(main, SWT.WRAP);
        lblMail.setBackground(white);
        lblMail.setText("support@company.example");
        
		Button btnDroit = new Button(main, SWT.PUSH);
		btnDroit.setText(Messages.getString("DROITS_DUTILISATION"));
		
		Button btnOpenSource = new Button(main, SWT.PUSH);
		btnOpenSource.setText(Messages.getString("LICENCES_OPEN_SOURCE"));
		
        FormData data;

        data = new FormData();
        // Offsets are pixels from a percentage of the parent, so (0, 5) is 5 px in from the top or
        // left and (100, -5) is 5 px in from the right; the fixed 489 by 338 size reserves the
        // area the browser later takes over.
        data.top = new FormAttachment(0, 5);
        data.left = new FormAttachment(0, 5);
        data.right = new FormAttachment(100, -5);
        data.width = 489;
        data.height = 338;
        lblSplash.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblSplash, 5);
        data.left = new FormAttachment(0, 5);
        data.right = new FormAttachment(100, 5);
        lblVersion.setLayoutData(data);

        data = new FormData();
        // Wraps within a preferred width of 479 px, placed 15 px from the left and 10 px from the
        // right edge.
        data.top = new FormAttachment(lblVersion, 10);
        data.left = new FormAttachment(0, 15);
        data.right = new FormAttachment(100, -10);
        data.width = 479;
        lbltxt.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lbltxt, 5);
        data.left = new FormAttachment(0, 15);
        data.right = new FormAttachment(100);
        hyperlinkPratisys.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(hyperlinkPratisys, 5);
        data.left = new FormAttachment(0, 15);
        data.right = new FormAttachment(100);
        hyperlink.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(hyperlink, 5);
        data.left = new FormAttachment(0, 15);
        data.right = new FormAttachment(100);
        lblContact.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblContact, 5);
        data.left = new FormAttachment(0, 15);
        data.right = new FormAttachment(100);
        lblMail.setLayoutData(data);
        
        data = new FormData();
        // The rights button is pinned 10 px from the right edge, and the open source button
        // attaches to its left side with a 5 px gap, so both sit on one row 10 px under the mail
        // label, each 235 px wide.
        data.top = new FormAttachment(lblMail, 10);
        data.right = new FormAttachment(100, -10);
        data.width = 235;
        btnDroit.setLayoutData(data);
        
		btnDroit.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// The page address is rebuilt on each press by joining the file scheme, the intro
				// plugin's location and the file name.
				showDetails("file:///" + FileUtil.getLocation(IntroPlugin.getDefault()) + "legal.html");
			}
		});
        
        data = new FormData();
        data.top = new FormAttachment(lblMail, 10);
        data.right = new FormAttachment(btnDroit, -5);
        data.width = 235;
        btnOpenSource.setLayoutData(data);
		btnOpenSource.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				showDetails("file:///" + FileUtil.getLocation(IntroPlugin.getDefault()) + "notice.html");
			}
		});
		
        // Starts invisible with empty bounds, so it takes no visible space until showDetails gives
        // it the splash label's bounds.
        txtBrowser = new Browser(main, SWT.BORDER);
        txtBrowser.setBounds(0, 0, 0, 0);
        txtBrowser.setVisible(false);
        return main;
    }
    
	/**
	 * Loads url in the embedded browser; on the first call it also replaces the splash image with
	 * the browser.
	 */
	private void showDetails(String url) {
		if (lblSplash != null) {
			// The bounds must be copied before the label is disposed, because a disposed widget
			// can no longer report them.
			txtBrowser.setBounds(lblSplash.getBounds());
			lblSplash.setBounds(0, 0, 0, 0);
			lblSplash.dispose();
			lblSplash = null;
			txtBrowser.setVisible(true);
			txtBrowser.setUrl(url);
			// Moving the browser to the top of the sibling z-order keeps it drawn above anything
			// that overlaps the old splash area.
			txtBrowser.moveAbove(null);
		} else {

			// The splash image has already been replaced, so only the page changes.
			txtBrowser.setUrl(url);
		}
	}
}
