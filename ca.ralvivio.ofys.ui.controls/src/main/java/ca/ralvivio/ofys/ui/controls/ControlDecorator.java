/*
 * Attaches JFace ControlDecoration marks to SWT controls: information marks, a required-field
 * mark, help marks and an error mark. Each one is built the same way: create a decoration at a
 * chosen position, then set its image, margin and tooltip. Clickable marks run a Runnable from a
 * selection listener. The help variants first wrap their action (an information message, a URL
 * launch, a workbench help command or an HTML dialog) in a Runnable that moves onto the UI thread
 * through syncExec and skips disposed controls. They then all route through the four-argument
 * decorateWithHelp, which logs any failure.
 */
package ca.ralvivio.ofys.ui.controls;

import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.ui.controls.browser.BrowserComposite;
import ca.ralvivio.ofys.ui.controls.template.completion.TemplateAssistText;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.library.UI;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.NotEnabledException;
import org.eclipse.core.commands.NotHandledException;
import org.eclipse.core.commands.common.NotDefinedException;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.services.IServiceLocator;

/**
 * Utility class for adding an Eclipse decorator to any Control
 */
public final class ControlDecorator {
    /**
     * Used by the help click handler and the help-command runnable to record failures from a click
     * on a help mark; these failures are logged, not rethrown.
     */
    static final Logger logger = Logger.getLogger(ControlDecorator.class.getName());

    /**
     * Decorates a TemplateAssistText with an information mark which will pop up the template proposal edition dialog.
     */
    public static void decorateWithEditProposal(final TemplateAssistText assistText, int position) {
        // A null text fails at once, before any decoration exists, rather than later inside the
        // click listener.
        if (assistText == null) {
            throw new NullPointerException("assistText");
        }

        // create decoration for the text field
        final String EDITER = Messages.getString("EDIT_GABARIT");
        // The stock information image is taken from the default field-decoration registry instead
        // of being created here.
        Image fieldDecorationRequiredImage = FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_INFORMATION).getImage();
        ControlDecoration editDecoration = new ControlDecoration(assistText.getControl(), position);
        editDecoration.setMarginWidth(1);
        editDecoration.setImage(fieldDecorationRequiredImage);
        editDecoration.setDescriptionText(EDITER);
        editDecoration.show();
        // A click passes the same TemplateAssistText captured by this method to
        // QuickProposalEdition.editProposal.
        editDecoration.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                QuickProposalEdition.editProposal(assistText);
            }
        });
    }

    /**
     * Decorates a Control with an information mark which will run the given Runnable
     */
    public static void decorateWithCustomRunnable(final Control control, int position, final Runnable runnable, final String description) {
        // Only the control is checked; runnable may be null, and description is passed to the
        // decoration as given.
        if (control == null) {
            throw new NullPointerException("control");
        }

        Image fieldDecorationRequiredImage = FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_INFORMATION).getImage();
        ControlDecoration editDecoration = new ControlDecoration(control, position);
        editDecoration.setMarginWidth(1);
        editDecoration.setImage(fieldDecorationRequiredImage);
        editDecoration.setDescriptionText(description);
        editDecoration.show();

        // Without a runnable no listener is attached, so the mark only shows its tooltip and a
        // click does nothing.
        if (runnable != null) {
            editDecoration.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    runnable.run();
                }
            });
        }
    }

    /**
     * Decorates a Control with a required-field mark on the left to indicate this is a required field
     */
    public static void decorateWithRequiredField(final Control control) {
        if (control == null) {
            throw new NullPointerException("control");
        }

        // create decoration for the text field
        Image fieldDecorationRequiredImage = FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_REQUIRED).getImage();
        // SWT.CENTER | SWT.LEFT centres the mark vertically on the control's left side, and the
        // zero margin keeps it against the control.
        ControlDecoration controlDecorationRequired = new ControlDecoration(control, SWT.CENTER | SWT.LEFT);
        controlDecorationRequired.setMarginWidth(0);
        controlDecorationRequired.setImage(fieldDecorationRequiredImage);
        // No selection listener is added, so this mark only carries the localized required-field
        // tooltip.
        controlDecorationRequired.setDescriptionText(Messages.getString("CASE_OBLIGATOIRE"));
    }

    /**
     * Decorates a Control with an Help information
     */
    public static void decorateWithHelp(final Control control, final Runnable runnable) {
        // Defaults to a 1-pixel margin and a mark centred on the right, so decorateWithHelp(c, r)
        // equals decorateWithHelp(c, r, 1, SWT.CENTER | SWT.RIGHT).
        decorateWithHelp(control, runnable, 1, SWT.CENTER | SWT.RIGHT);
    }

    /**
     * Decorates a Control with an Help information
     */
    public static void decorateWithHelp(final Control control, final Runnable runnable, int marginWidth, int decorationStyle) {
        if (control == null) {
            throw new NullPointerException("control");
        }

        // create decoration for the text field
        Image image = ResourceGetter.getImage("images/help.gif");
        // The help image comes from the images/help.gif resource rather than the field-decoration
        // registry, which sets help marks apart from information marks.
        ControlDecoration decoration = new ControlDecoration(control, decorationStyle);
        decoration.setMarginWidth(marginWidth);
        decoration.setImage(image);
        decoration.setDescriptionText(Messages.getString("AIDE"));
        decoration.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // The runnable runs inside the click handler; any Exception it throws is logged
                // together with the control and swallowed here.
                try {
                    runnable.run();
                } catch (Exception e2) {
                    logger.log(Level.SEVERE, "Failed to show help for control " + control, e2);
                }
            }
        });
    }

    /**
     * Decorates a Control with an image indicating some help if the mouse pass over the image.
     */
    public static void decorateWithHelpToolip(final Control control, final String text, int marginWidth, int decorationStyle) {
        if (control == null) {
            throw new NullPointerException("control");
        }

        // create decoration for the text field
        Image image = ResourceGetter.getImage("images/help.gif");
        // Unlike decorateWithHelp, no listener is attached, so the text only appears as the hover
        // description of the mark.
        ControlDecoration decoration = new ControlDecoration(control, decorationStyle);
        decoration.setMarginWidth(marginWidth);
        decoration.setImage(image);
        decoration.setDescriptionText(text);
    }

    /**
     * Decorates a Control with an image indicating some information if the mouse pass over the image.
     */
    public static void decorateWithInformationToolip(final Control control, final String text, int marginWidth, int decorationStyle) {
        if (control == null) {
            throw new NullPointerException("control");
        }

        // create decoration for the text field
        Image image = FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_INFORMATION).getImage();
        // Identical to decorateWithHelpToolip except that the image is the registry's information
        // mark instead of help.gif.
        ControlDecoration decoration = new ControlDecoration(control, decorationStyle);
        decoration.setMarginWidth(marginWidth);
        decoration.setImage(image);
        decoration.setDescriptionText(text);
    }

    /**
     * Decorates a Control with an Help information
     */
    public static void decorateWithHelp(final Control control, String simpleText) {
        // Wraps the text in an information-message runnable, so the result gets the default
        // right-centred placement and the 1-pixel margin.
        Runnable runnable = newInfoMessageRunnable(control, simpleText);
        decorateWithHelp(control, runnable);
    }

    /**
     * A Runnable which show the Help message inside a simple information message
     */
    public static Runnable newInfoMessageRunnable(final Control control, final String simpleText) {
        // Nothing is shown when this is created; the message appears each time run() is called.
        Runnable runnable = new Runnable() {
            public void run() {
                // syncExec runs the inner block on the UI thread and blocks the caller until it
                // finishes, so run() may be called from any thread.
                Display.getDefault().syncExec(new Runnable() {
                    public void run() {
                        // The control may be disposed between decoration and click; the message is
                        // then skipped, because its shell is no longer reachable.
                        if (!control.isDisposed()) {
                            MessageUtil.infoMsg(control.getShell(), simpleText);
                        }
                    }
                });
            }
        };
        return runnable;
    }

    /**
     * Decorates a Control with an Help information opening the given url
     */
    public static void decorateWithHelpWeb(final Control control, final String url) {
        // Built like newInfoMessageRunnable, but the UI-thread block opens the URL with the
        // platform's associated program instead of showing a dialog.
        Runnable runnable = new Runnable() {
            public void run() {
                Display.getDefault().syncExec(new Runnable() {
                    public void run() {
                        if (!control.isDisposed()) {
                            Program.launch(url);
                        }
                    }
                });
               
            }
        };
        decorateWithHelp(control, runnable);
    }

    /**
     * Decorates a Control with an Help information opening the given help section
     */
    public static void decorateWithHelpHandler(final Control control, final String section) {
        Runnable runnable = new Runnable() {
            public void run() {
                Display.getDefault().syncExec(new Runnable() {
                    public void run() {
                        if (!control.isDisposed()) {
                            IServiceLocator serviceLocator = PlatformUI.getWorkbench();
                            ICommandService cs = serviceLocator.getService(ICommandService.class);
                            // The command is looked up by a fixed id through the workbench command
                            // service each time the mark is clicked.
                            Command command = cs.getCommand("ca.ralvivio.ofys.ui.help.commands.helpCommand");
                            try {
                                // Parameters travel as a plain map: section holds the caller's
                                // value, and modal is the string "true", not a Boolean.
                                Map<String,Object> params = new HashMap<String, Object>();
                                params.put("section", section);
                                params.put("modal", "true");
                                // The trigger and application context are null; the event carries
                                // only the command and its parameters.
                                ExecutionEvent executionEvent = new ExecutionEvent(command, params , null, null);
                                // executeWithChecks verifies that the command is defined, enabled
                                // and handled before running it, and throws one of the caught
                                // exceptions otherwise.
                                command.executeWithChecks(executionEvent);
                            } catch (ExecutionException | NotDefinedException | NotEnabledException
                                    | NotHandledException e) {
                                // Command failures are only logged; the user sees nothing.
                                logger.log(Level.SEVERE, "ERROR Command ca.ralvivio.ofys.ui.help.commands.helpCommand", e);
                            }
                        }
                    }
                });
               
            }
        };
        decorateWithHelp(control, runnable);
    }

    /**
     * Decorates a Control with an Help information showing the given HTML body in a dialog
     */
    public static void decorateWithHelpHtml(final Control control, final String innerUtf8Body) {
        Runnable runnable = new Runnable() {
            public void run() {
                Display.getDefault().syncExec(new Runnable() {
                    public void run() {
                        if (!control.isDisposed()) {
                            // The dialog builder is subclassed inline so that the message area
                            // becomes an embedded browser instead of a text label.
                            MyMessageDialogBuilder dialogBuilder = new MyMessageDialogBuilder() {
                                
                                @Override
                                protected Control createCustomArea(Composite parent) {
                                    Control control = super.createCustomArea(parent);
                                    
                                    return control;
                                }

                                @Override
                                protected org.eclipse.swt.widgets.Control createMessageArea(Composite composite) {
                                    BrowserComposite browser = new BrowserComposite(composite, UI.createToolKit(composite));
                                    
                                    // The caller's fragment is wrapped in a full HTML document
                                    // whose meta tag declares UTF-8, so the browser decodes
                                    // non-ASCII text correctly.
                                    browser.setHtml("<html><head><meta charset=\"utf-8\"></head><body>" + innerUtf8Body + "</body>" + 
                                            "</html>");
                                    // The browser fills the width, and its size hint is 400
                                    // horizontal dialog units by 12 character heights, both
                                    // converted to pixels from the dialog's font.
                                    GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).grab(true, true)
                                        .hint(convertHorizontalDLUsToPixels(400), convertHeightInCharsToPixels(12))
                                        .applyTo(browser);
                                    
                                    return composite;
                                }
                            };
                            dialogBuilder.setButtonLabels(MessageUtil.OK);
                            dialogBuilder.setBlockOnOpen(true);
                            dialogBuilder.buildAndOpen();
                        }
                    }
                });
               
            }
        };
        decorateWithHelp(control, runnable);
    }
    
    public static ControlDecoration decorateWithError(Control control) {
        // Unlike the other decorations, this one is returned so the caller can show, hide or
        // update it; it sits at the top-left and uses the registry's error image and description.
        ControlDecoration dec = new ControlDecoration(control, SWT.TOP | SWT.LEFT);
        FieldDecoration errorFieldIndicator = FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_ERROR);
        dec.setImage(errorFieldIndicator.getImage());
        dec.setDescriptionText(errorFieldIndicator.getDescription());
        return dec;
    }
}
