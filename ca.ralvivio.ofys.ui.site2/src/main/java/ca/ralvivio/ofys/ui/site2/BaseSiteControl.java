/*
 * Builds an abstract SWT form for editing one XSite and writes every user change straight into
 * that site. The constructor stores the editor and then builds all widgets, binds their listeners
 * and lays them out. Each change listener asks the subclass's getSite() for the current site at
 * event time, copies the widget value into the matching setter, and does nothing while getSite()
 * returns null. The colour swatch is a plain Label that switches between two paint listeners
 * around a ColorDialog and keeps the chosen RGB in its widget data.
 */
package ca.ralvivio.ofys.ui.site2;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XCompletionProposalType;
import ca.ralvivio.ofys.data.middle.dataobjects.site.XSite;
import ca.ralvivio.ofys.ui.controls.ControlDecorator;
import ca.ralvivio.ofys.ui.controls.EditorModifyListener;
import ca.ralvivio.ofys.ui.controls.FontAwareSection;
import ca.ralvivio.ofys.ui.controls.IBaseEditor;
import ca.ralvivio.ofys.ui.controls.MyMaskedText;
import ca.ralvivio.ofys.ui.controls.MyMasks;
import ca.ralvivio.ofys.ui.controls.QuickProposalEdition;
import ca.ralvivio.ofys.ui.controls.form.MyButton;
import ca.ralvivio.ofys.ui.controls.form.MyLabel;
import ca.ralvivio.ofys.ui.controls.template.completion.TemplateAssistText;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.ofys.ui.library.Util;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Subclasses must supply getSite(), which every listener reads on each event, and show(); this
 * class builds and binds the widgets but never fills them from a site.
 */
public abstract class BaseSiteControl extends Composite {
    protected MyLabel                   lblNameOfficial;
    protected MyMaskedText              txtNameOfficial;
    protected MyLabel                   lblNameCommon;
    protected MyMaskedText              txtNameCommon;
    protected MyLabel                   lblColor;
    /**
     * Colour swatch: a bordered 30x30 Label whose background shows the site colour; its widget
     * data keys "text" and "rgb" hold the dialog title and the last chosen RGB.
     */
    protected Label                     cvsColor;
    protected MyLabel                   lblNote;
    protected TemplateAssistText        txtNote;
    private MyButton cmdEditCompletionProposal;
    protected MyButton                  chkDrugStore;
    protected MyButton                  chkWorkSite;
    /**
     * Labelled as an active box, so its listener stores the negation of its selection as the
     * site's deleted flag.
     */
    protected MyButton                  chkIsDeleted;
    protected Color                     white;
    /**
     * Hand cursor for the colour swatch, created in createMyControl and released by this
     * composite's dispose listener.
     */
    protected Cursor                    cursor;
    protected MyLabel                   lblSurvey2Q;
    protected MyLabel                   lblSurvey2QTitle;
    protected MyLabel lblAptMsgFr;
    protected MyLabel lblAptMsgEn;

    protected MyMaskedText              txtSurvey2Q;
    protected MyMaskedText txtAptMsgFr;
    protected MyMaskedText txtAptMsgEn;

    protected MyButton chkCanCancelSetArrived;
    protected MyButton chkCanCancelApt;
    private FontAwareSection sectionPrefCommAutoPatLorsRv;
    /**
     * Handed to every EditorModifyListener built in createMyControl.
     */
    private final IBaseEditor editor;

    public BaseSiteControl(Composite parent, FormToolkit toolkit, IBaseEditor editor) {
        super(parent, SWT.NONE);

        // Assigned before createMyControl because the listeners created there read this field;
        // reversing the two lines would give them null.
        this.editor = editor;
        createMyControl(toolkit);
    }

    private void createMyControl(FormToolkit toolkit) {
        // Prepare widgets
        FormLayout layout = new FormLayout();
        // Margins and spacing between attached controls are all 5 pixels.
        layout.marginHeight = 5;
        layout.marginWidth = 5;
        layout.spacing = 5;

        this.setLayout(layout);
        // SWT cursors belong to a display, so this one is made on the workbench shell's display.
        cursor = new Cursor(UI.getWorkbenchShell().getDisplay(), SWT.CURSOR_HAND);

        // A Cursor is an operating-system resource that SWT does not free with the widget, so it
        // is disposed when this composite is disposed.
        addDisposeListener(new DisposeListener() {

            @Override
            public void widgetDisposed(DisposeEvent arg0) {
                // Free system resources
                cursor.dispose();
            }

        });

        this.lblNameOfficial = new MyLabel(this, Messages.getString("NOM_OFFICIEL"), SWT.NONE, toolkit);

        this.txtNameOfficial = new MyMaskedText(this, SWT.SINGLE, toolkit);
        this.txtNameOfficial.setMask(MyMasks.standardText);
        this.txtNameOfficial.setToolTipText(Messages.getString("NOM_OFFICIEL"));

        this.lblNameCommon = new MyLabel(this, Messages.getString("NOM_DUSAGE"), SWT.NONE, toolkit);

        this.txtNameCommon = new MyMaskedText(this, SWT.NONE, toolkit);
        this.txtNameCommon.setMask(MyMasks.standardText);
        this.txtNameCommon.setToolTipText(Messages.getString("NOM_DUSAGE"));

        this.lblColor = new MyLabel(this, Messages.getString("COULEUR"), SWT.NONE, toolkit);
        // createLabel stores this text under "text", and openColorDialog later uses it as the
        // dialog title.
        this.cvsColor = createLabel(this, SWT.NONE, Messages.getString("COULEUR"));

        // Prepare colors
        this.white = ResourceGetter.getColor(255, 255, 255);
        ResourceGetter.linkResourceWithWidgetLife(this.white, this.cvsColor);

        this.lblNote = new MyLabel(this, Messages.getString("NOTE"), SWT.NONE, toolkit);
        this.txtNote = new TemplateAssistText(this, SWT.WRAP, toolkit);
        this.txtNote.setType(XCompletionProposalType.FACILITY_NOTE);
        // Caps the note at 100 characters in the underlying StyledText.
        this.txtNote.getStyledText().setTextLimit(100);
        cmdEditCompletionProposal = new MyButton(this, Messages.getString("EDITION"), SWT.PUSH, toolkit);

        this.chkIsDeleted = new MyButton(this, Messages.getString("ACTIF"), SWT.CHECK, toolkit);
        this.chkDrugStore = new MyButton(this, Messages.getString("PHARMACIE_BUTTON"), SWT.CHECK, toolkit);
        this.chkWorkSite = new MyButton(this, Messages.getString("SITE_DE_TRAVAIL"), SWT.CHECK, toolkit);

        sectionPrefCommAutoPatLorsRv = new FontAwareSection(this, ExpandableComposite.EXPANDED, toolkit);
        sectionPrefCommAutoPatLorsRv.setText(Messages.getString("PREF_AUTO_COMM_RV"));
        toolkit.createCompositeSeparator(sectionPrefCommAutoPatLorsRv);
        // Puts a help decoration on the section; activating it opens the guide page in a browser,
        // and a failure to open is only printed.
        ControlDecorator.decorateWithHelp(sectionPrefCommAutoPatLorsRv, new Runnable() {
            @Override
            public void run() {
                try {
                    Util.openUrl("https://docs.example/guide/communication-automatisee-non-hub/#articleTOC_3");
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
            }
        }, 1, SWT.CENTER | SWT.LEFT);

        this.lblSurvey2Q = new MyLabel(this, Messages.getString("QUESTION_ID"), SWT.NONE, toolkit);
        this.txtSurvey2Q = new MyMaskedText(this, SWT.NONE, toolkit);
        this.txtSurvey2Q.setMask(MyMasks.patientFacilityNumber);
        this.txtSurvey2Q.setToolTipText(Messages.getString("QUESTIONNAIRE_ID_PRE_VISITE"));

        // The label starts as 100 spaces, and its layout data below gives it a height of 0.
        this.lblSurvey2QTitle = new MyLabel(this, StringUtils.repeat(" ", 100), SWT.NONE, toolkit);

        this.chkCanCancelSetArrived = new MyButton(this, Messages.getString("can.set.arrived"), SWT.CHECK, toolkit);
        this.chkCanCancelApt = new MyButton(this, Messages.getString("can.cancel.apt"), SWT.CHECK, toolkit);

        this.lblAptMsgFr         = new MyLabel(this, Messages.getString("APT_MSG_AU_PAT_FR"), SWT.NONE, toolkit);
        this.txtAptMsgFr         = new MyMaskedText(this, SWT.NONE, toolkit);
        this.lblAptMsgEn         = new MyLabel(this, Messages.getString("APT_MSG_AU_PAT_EN"), SWT.NONE, toolkit);
        this.txtAptMsgEn         = new MyMaskedText(this, SWT.NONE, toolkit);

        // The edit button passes the note control to QuickProposalEdition.editProposal.
        this.cmdEditCompletionProposal.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                QuickProposalEdition.editProposal(txtNote);
            }

        });

        // Every binding below follows one pattern: read getSite() when the event fires, skip if it
        // is null, and copy the widget's current value into the matching XSite setter.
        this.txtNameOfficial.addModifyListener(new EditorModifyListener(editor) {

            @Override
            public void edited(Event e) {
                XSite site = BaseSiteControl.this.getSite();
                if (site != null) {
                    site.setNameOfficial(BaseSiteControl.this.txtNameOfficial.getText());
                }
            }

        });
        this.txtNameCommon.addModifyListener(new EditorModifyListener(editor) {

            @Override
            public void edited(Event e) {
                XSite site = BaseSiteControl.this.getSite();
                if (site != null) {
                    site.setNameCommon(BaseSiteControl.this.txtNameCommon.getText());
                }
            }

        });

        // Bind our controls
        this.cvsColor.addMouseListener(new EditorModifyListener(editor, SWT.MouseDown) {

            @Override
            public void edited(Event e) {
                XSite site = BaseSiteControl.this.getSite();
                if (site != null) {
                    Label ctrlSource = (Label) e.widget;
                    // openColorDialog switches the swatch to the dashed selected border and
                    // returns null if the dialog is cancelled, in which case the site colour is
                    // left unchanged.
                    RGB rgb = BaseSiteControl.this.openColorDialog(ctrlSource);
                    if (rgb != null) {
                        // Stored as an int triple, so picking RGB(255, 165, 0) stores {255, 165,
                        // 0}.
                        site.setColor(new int[] {
                                                  rgb.red, rgb.green, rgb.blue
                        });
                        BaseSiteControl.this.setColorSelected(rgb, ctrlSource);
                    }
                    // Runs whether or not a colour was picked, restoring the plain border that
                    // openColorDialog replaced.
                    ctrlSource.removePaintListener(BaseSiteControl.this.drawSelectedRect);
                    ctrlSource.addPaintListener(BaseSiteControl.this.drawRect);
                    ctrlSource.setRedraw(true);
                }
            }

        });

        this.chkDrugStore.addSelectionListener(new EditorModifyListener(editor) {

            @Override
            public void edited(Event e) {
                XSite site = BaseSiteControl.this.getSite();
                if (site != null) {
                    site.setIsDrugStore(BaseSiteControl.this.chkDrugStore.getSelection());
                }
            }

        });
        this.chkWorkSite.addSelectionListener(new EditorModifyListener(editor) {

            @Override
            public void edited(Event e) {
                XSite site = BaseSiteControl.this.getSite();
                if (site != null) {
                    site.setIsWorkSite(BaseSiteControl.this.chkWorkSite.getSelection());
                }
            }

        });
        this.chkIsDeleted.addSelectionListener(new EditorModifyListener(editor) {

            @Override
            public void edited(Event e) {
                XSite site = BaseSiteControl.this.getSite();
                if (site != null) {
                    // Inverted: a checked box stores isDeleted false, and an unchecked one stores
                    // true.
                    site.setIsDeleted(!BaseSiteControl.this.chkIsDeleted.getSelection());
                }
            }

        });
        this.txtSurvey2Q.addModifyListener(new EditorModifyListener(editor) {

            @Override
            public void edited(Event e) {
                XSite site = BaseSiteControl.this.getSite();
                if (site != null) {
                    // Empty or whitespace-only text stores null; otherwise the trimmed text is
                    // parsed, so " 42 " becomes 42.
                    String text = BaseSiteControl.this.txtSurvey2Q.getText().trim();
                    site.setSurvey2Q(text.length() == 0 ? null : Integer.parseInt(text));
                }
            }

        });
        this.chkCanCancelSetArrived.addSelectionListener(new EditorModifyListener(editor) {

            @Override
            public void edited(Event e) {
                XSite site = BaseSiteControl.this.getSite();
                if (site != null) {
                    site.setPatientCanSetArrived(BaseSiteControl.this.chkCanCancelSetArrived.getSelection());
                }
            }

        });
        this.chkCanCancelApt.addSelectionListener(new EditorModifyListener(editor) {

            @Override
            public void edited(Event e) {
                XSite site = BaseSiteControl.this.getSite();
                if (site != null) {
                    site.setPatientCanCancelAppointment(BaseSiteControl.this.chkCanCancelApt.getSelection());
                }
            }

        });

        this.txtAptMsgFr.addModifyListener(new EditorModifyListener(editor) {

            @Override
            public void edited(Event e) {
                XSite site = BaseSiteControl.this.getSite();
                if (site != null) {
                    site.setAptMsgFr(BaseSiteControl.this.txtAptMsgFr.getText());
                }
            }
        });
        this.txtAptMsgEn.addModifyListener(new EditorModifyListener(editor) {

            @Override
            public void edited(Event e) {
                XSite site = BaseSiteControl.this.getSite();
                if (site != null) {
                    site.setAptMsgEn(BaseSiteControl.this.txtAptMsgEn.getText());
                }
            }
        });

        // The listener is attached to the StyledText returned by getStyledText(), but the value
        // stored is read through txtNote.getText().
        this.txtNote.getStyledText().addModifyListener(new EditorModifyListener(editor) {

            @Override
            public void edited(Event e) {
                XSite site = BaseSiteControl.this.getSite();
                if (site != null) {
                    site.setNote(BaseSiteControl.this.txtNote.getText());
                }
            }

        });

        // Build layout
        FormData data = new FormData();
        data.top = new FormAttachment(0);
        data.left = new FormAttachment(0);
        this.lblNameOfficial.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(this.lblNameOfficial.getControl());
        data.left = new FormAttachment(0);
        // Text fields stretch from the left edge to 90% of the composite width.
        data.right = new FormAttachment(90);
        this.txtNameOfficial.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(this.txtNameOfficial.getControl());
        data.left = new FormAttachment(0);
        this.lblNameCommon.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(this.lblNameCommon.getControl());
        data.left = new FormAttachment(0);
        data.right = new FormAttachment(90);
        this.txtNameCommon.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(this.txtNameCommon.getControl());
        data.left = new FormAttachment(0);
        this.lblColor.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(this.lblColor.getControl());
        data.left = new FormAttachment(0);
        // A fixed 30x30 size matches the rectangles drawn by drawRect and drawSelectedRect.
        data.width = 30;
        data.height = 30;
        this.cvsColor.setLayoutData(data);

        data = new FormData();
        // Attached to the Label itself rather than through getControl(), because cvsColor is a
        // plain SWT Label.
        data.top = new FormAttachment(this.cvsColor);
        data.left = new FormAttachment(0);
        this.lblNote.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(this.lblNote.getControl());
        data.left = new FormAttachment(0);
        data.right = new FormAttachment(90);
        data.height = 50;
        this.txtNote.getControl().setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(this.lblNote.getControl());
        // The edit button sits to the right of the note field, level with the note's top.
        data.left = new FormAttachment(this.txtNote.getControl());
        data.width = 70;
        cmdEditCompletionProposal.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(this.txtNote.getControl());
        // The three checkboxes form one row under the note, each attached to the right of the
        // previous one, and the first is offset 5 pixels from the left edge.
        data.left = new FormAttachment(0, 5);
        this.chkIsDeleted.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(this.txtNote.getControl());
        data.left = new FormAttachment(this.chkIsDeleted.getControl());
        this.chkDrugStore.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(this.txtNote.getControl());
        data.left = new FormAttachment(this.chkDrugStore.getControl());
        this.chkWorkSite.setLayoutData(data);
        
        data = new FormData();
        // Leaves a 10-pixel gap below the checkbox row.
        data.top = new FormAttachment(this.chkWorkSite.getControl(), 10);
        data.left = new FormAttachment(0, 5);
        this.sectionPrefCommAutoPatLorsRv.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(this.sectionPrefCommAutoPatLorsRv);
        data.left = new FormAttachment(0);
        this.lblSurvey2Q.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(this.lblSurvey2Q.getControl());
        data.left = new FormAttachment(0);
        data.width = 120;
        this.txtSurvey2Q.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(this.txtSurvey2Q.getControl());
        data.left = new FormAttachment(0);
        // A height of 0 keeps this label from taking vertical space while it still anchors the two
        // checkboxes below it.
        data.height = 0;
        this.lblSurvey2QTitle.setLayoutData(data);
        
        data = new FormData();
        data.top = new FormAttachment(this.lblSurvey2QTitle.getControl());
        data.left = new FormAttachment(0);
        // The two checkboxes split the width into halves, 0 to 50% and 50 to 100%.
        data.right = new FormAttachment(50);
        this.chkCanCancelSetArrived.setLayoutData(data);
        
        data = new FormData();
        data.top = new FormAttachment(this.lblSurvey2QTitle.getControl());
        data.left = new FormAttachment(50);
        data.right = new FormAttachment(100);
        this.chkCanCancelApt.setLayoutData(data);
        
        data = new FormData();
        data.top = new FormAttachment(this.chkCanCancelSetArrived.getControl());
        data.left = new FormAttachment(0);
        this.lblAptMsgFr.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(this.lblAptMsgFr.getControl());
        data.left = new FormAttachment(0);
        data.right = new FormAttachment(90);
        this.txtAptMsgFr.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(this.txtAptMsgFr.getControl());
        data.left = new FormAttachment(0);
        this.lblAptMsgEn.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(this.lblAptMsgEn.getControl());
        data.left = new FormAttachment(0);
        data.right = new FormAttachment(90);
        this.txtAptMsgEn.setLayoutData(data);

        // Applies the form toolkit's look to the composite itself.
        toolkit.adapt(this);
    }

    /**
     * Field initializers run after super() but before the constructor body, so this listener
     * already exists when createLabel attaches it during createMyControl; it paints a 2-pixel
     * rectangle over the swatch's 30x30 area.
     */
    protected PaintListener drawRect       = new PaintListener() {

                                                 @Override
                                                 public void paintControl(PaintEvent e) {
                                                     e.gc.setLineWidth(2);
                                                     e.gc.drawRectangle(0, 0, 30, 30);
                                                     e.gc.setForeground(ResourceGetter.getColor(new RGB(0, 0, 0)));
                                                 }
                                             };

    /**
     * The selected style shown while the colour dialog is open: a focus rectangle, then a 3-pixel
     * dashed rectangle (2 on, 2 off) one pixel smaller.
     */
    protected PaintListener drawSelectedRect = new PaintListener() {

                                                 @Override
                                                 public void paintControl(PaintEvent e) {
                                                     e.gc.setLineWidth(3);
                                                     e.gc.drawFocus(0, 0, 30, 30);
                                                     e.gc.setLineDash(new int[] {
                                                                                  2, 2
                                                     });
                                                     e.gc.drawRectangle(0, 0, 29, 29);
                                                     e.gc.setForeground(ResourceGetter.getColor(new RGB(0, 0, 0)));
                                                 }
                                             };

    /**
     * Seeds the dialog from the RGB last stored under "rgb", or else from the swatch's background
     * if that colour is not disposed, and switches to the selected border before opening. It
     * returns the chosen RGB, or null on cancel as ColorDialog.open does, and the caller restores
     * the plain border.
     */
    protected RGB openColorDialog(Label ctrlSource) {
        String titre = (String) ctrlSource.getData("text");
        ColorDialog cd = new ColorDialog(this.cvsColor.getShell());
        cd.setText(titre);
        if (ctrlSource.getData("rgb") != null) {
            cd.setRGB((RGB) ctrlSource.getData("rgb"));
        }
        else if ((ctrlSource.getBackground() != null) && !ctrlSource.getBackground().isDisposed()) {
            cd.setRGB(ctrlSource.getBackground().getRGB());
        }
        ctrlSource.removePaintListener(this.drawRect);
        ctrlSource.addPaintListener(this.drawSelectedRect);
        ctrlSource.setRedraw(true);
        return cd.open();
    }

    /**
     * Paints the swatch with the chosen colour and records the RGB under "rgb", so the next
     * openColorDialog starts from it; a null rgb does nothing.
     */
    protected void setColorSelected(RGB rgb, Label ctrlSource) {
        if (rgb != null) {
            Color color = new Color(ctrlSource.getDisplay(), rgb);
            ctrlSource.setBackground(color);
            ctrlSource.setData("rgb", rgb); //$NON-NLS-1$
            ctrlSource.redraw();
            ctrlSource.setFocus();
        }
    }

    /**
     * Makes a bordered swatch Label with the extra style bits, keeps t under "text" as the dialog
     * title, and gives it the plain border painter and the hand cursor on hover.
     */
    protected Label createLabel(Composite parent, int style, String t) {
        Label label = new Label(parent, SWT.BORDER | style);
        label.setData("text", t); //$NON-NLS-1$
        label.setSize(30, 30);
        label.addPaintListener(this.drawRect);

        // The shared cursor is only set on the label, not owned by it, so it is freed solely by
        // this composite's dispose listener.
        label.addListener(SWT.MouseHover, e -> label.setCursor(this.cursor));
        return label;
    }

    /**
     * Left to subclasses; nothing in this class calls it.
     */
    public abstract void show();
    /**
     * Read by every listener on each event; while it returns null, all edits in the form leave the
     * site untouched.
     */
    public abstract XSite getSite();

}
