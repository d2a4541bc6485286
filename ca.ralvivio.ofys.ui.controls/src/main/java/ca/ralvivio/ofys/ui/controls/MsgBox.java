/*
 * Shows a modal JFace message dialog built from the title, message, icon, button labels, default
 * index and optional detail text held in a MsgBox. The dialog is built only when open() creates a
 * fresh MyMsgBox from those fields, so setters affect only the next open() call. Subclasses add
 * their own widgets through createPersonnalArea and decide in btnPressed whether a click closes
 * the dialog, and the index of the button last pressed is kept in buttonSelected. A non-blank
 * detail adds an arrow button that shows or hides that text. While it is created and used, the
 * inner dialog reads defaultDialogSize, firstFocusControl, detail and escapeButton from its
 * enclosing MsgBox.
 */
package ca.ralvivio.ofys.ui.controls;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.library.UI;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Messagebox qui va effectuer le traitement si besoin de l'appel au boutons pour valider ou non des choses!
 *
 */
public class MsgBox
{
    /**
     * Non-static inner dialog, so it reads the enclosing MsgBox's fields and calls its hooks
     * directly; open() builds a new one on each call.
     */
    public class MyMsgBox extends MessageDialog
    {
        /**
         * These four widgets are created only when the detail text is non-blank, so they stay null
         * otherwise.
         */
        protected Group grpDetail;
        protected Label lblDetail;
        protected Button btnDetail;
        protected Label lblTitle;

        public MyMsgBox(Shell parentShell, String dialogTitle, Image dialogTitleImage, String dialogMessage,
                        int dialogImageType, String[] dialogButtonLabels, int defaultIndex)
        {
            super(parentShell, dialogTitle, dialogTitleImage, dialogMessage, dialogImageType, dialogButtonLabels, defaultIndex);
        }

        /*
         * (non-Javadoc)
         *
         * @see org.eclipse.jface.window.Window#create()
         */
        @Override
        public void create()
        {
            // super.create() builds the shell and every area, including createCustomArea, so size
            // and position are set afterwards on the finished shell.
            super.create();

            // The preset size is applied before positioning because both branches below place the
            // shell according to its current size.
            if (defaultDialogSize != null)
                getShell().setSize(defaultDialogSize);
            if (getParentShell() != null)
            {
                UI.centerComposite(getShell(), getParentShell());
            }
            else
            {
                // With no parent shell, the dialog is placed by hand from the shell's size.
                // Example: client area 1920x1080 at 0,0 and a shell of 400x200 give x =
                // (1920-400)/2 = 760 and y = (int)((1080-200)/2 * 0.8) = (int)(440 * 0.8) = 352,
                // slightly above centre.
                Point size = getShell().getSize();
                Rectangle area = Display.getDefault().getClientArea();
                Point location = new Point(area.x + (area.width - size.x) / 2, area.y + (int) ((area.height - size.y) / 2 * 0.8));
                getShell().setLocation(location);
            }
            // The focus change is queued 200 ms ahead on the UI thread instead of made now,
            // because create() runs before open() shows the shell and starts dispatching events.
            if (firstFocusControl != null) {
                new CounterTimer(firstFocusControl, 200);
            }
        }

        @Override
        public void buttonPressed(int buttonId)
        {
            // Records the index first so btnPressed and getButtonSelected see it even when the
            // hook keeps the dialog open; only a true result lets MessageDialog set the return
            // code and close.
            buttonSelected = buttonId;
            if (btnPressed(buttonId))
            {
                super.buttonPressed(buttonId);
            }
        }

        @Override
        protected Control createCustomArea(Composite parent)
        {
            // White three-column container with zero margins and a 2-pixel column gap, spanning
            // two columns of the parent grid. Its rows are the subclass area across all three
            // columns, a spacer row, the arrow button beside the title label (span 2), then the
            // detail group across all three.
            Composite compDetail = new Composite(parent, SWT.NONE);
            compDetail.setBackground(ResourceGetter.getColor(255, 255, 255));
            GridData gd = MsgBox.newGridDataSCFill(2);
            compDetail.setLayoutData(gd);
            GridLayout gl = MsgBox.gridLayoutAuto(3);
            gl.horizontalSpacing = 2;
            compDetail.setLayout(gl);
            // Subclass hook; a null result adds no row and leaves the layout as it is.
            Control personnalArea = createPersonnalArea(compDetail);
            if (personnalArea != null)
            {
                gd = MsgBox.newGridDataSCFill(3);
                personnalArea.setLayoutData(gd);
            }
            // Whitespace-only detail counts as absent: "  " trims to length 0, so no toggle, title
            // or group is built.
            if (detail != null && detail.trim().length() > 0)
            {
                Label lblEspace = new Label(compDetail, SWT.NONE);
                lblEspace.setLayoutData(MsgBox.newGridDataSCFill(3));
                this.btnDetail = new Button(compDetail, SWT.ARROW);
                btnDetail.setAlignment(SWT.RIGHT);
                btnDetail.addSelectionListener(new SelectionAdapter()
                {
                    /*
                     * (non-Javadoc)
                     *
                     * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
                     */
                    @Override
                    public void widgetSelected(SelectionEvent e)
                    {
                        // The arrow's alignment doubles as the expanded flag: RIGHT means
                        // collapsed and DOWN means expanded.
                        if (btnDetail.getAlignment() == SWT.RIGHT)
                        {
                            btnDetail.setAlignment(SWT.DOWN);
                            grpDetail.setVisible(true);
                            // Fresh GridData without size hints lets the group take its natural
                            // size, and packing the shell then grows the window to fit the wrapped
                            // text.
                            GridData gd = MsgBox.newGridDataSCFill(3);
                            grpDetail.setLayoutData(gd);
                            grpDetail.setVisible(true);
                            lblDetail.pack(true);
                            getShell().pack(true);
                            lblTitle.setText(CACHER_LES_DETAILS);
                        }
                        else
                        {
                            btnDetail.setAlignment(SWT.RIGHT);
                            // Zero width and height hints, together with hiding, make the grid
                            // reserve no room for the group; packing then shrinks the shell back.
                            GridData data = MsgBox.newGridDataSCFill(3);
                            data.widthHint = 0;
                            data.heightHint = 0;
                            grpDetail.setLayoutData(data);
                            grpDetail.setVisible(false);
                            lblDetail.pack(true);
                            getShell().pack(true);
                            lblTitle.setText(DETAILS);
                        }
                    }
                });
                this.lblTitle = new Label(compDetail, SWT.NONE);
                lblTitle.setBackground(ResourceGetter.getColor(255, 255, 255));
                gd = MsgBox.newGridDataSCFill(2);
                this.lblTitle.setLayoutData(gd);
                lblTitle.setText(DETAILS);
                this.grpDetail = new Group(compDetail, SWT.NONE);
                // The group starts collapsed, with zero hints and hidden, which matches the RIGHT
                // arrow set above.
                gd = MsgBox.newGridDataSCFill(3);
                gd.widthHint = 0;
                gd.heightHint = 0;
                grpDetail.setVisible(false);
                grpDetail.setLayoutData(gd);
                FillLayout fl = new FillLayout();
                fl.marginHeight = 7;
                fl.marginWidth = 10;
                this.grpDetail.setLayout(fl);
                // The detail label comes from a FormToolkit with SWT.WRAP, and the FillLayout
                // margins pad it 10 pixels sideways and 7 vertically inside the group.
                final FormToolkit toolkit = UI.createToolKit(this.grpDetail);
                lblDetail = toolkit.createLabel(grpDetail, detail, SWT.WRAP);
            }
            // ESC presses the escape button (index 1 unless changed, which is ANNULER with the
            // default labels), and Enter or keypad Enter presses the default button. Both go
            // through buttonPressed, so btnPressed still decides whether the dialog closes, and
            // doit=false stops further handling of the key. SWT delivers key events to the focus
            // control, so this listener acts only while this composite has focus.
            compDetail.addKeyListener(new KeyListener()
            {

                @Override
                public void keyPressed(KeyEvent e)
                {
                    boolean hasDoneCR = (e.keyCode == SWT.KEYPAD_CR || e.keyCode == SWT.CR);
                    if (e.keyCode == SWT.ESC)
                    {
                        e.doit = false;
                        buttonPressed(getEscapeButton());
                    }
                    else if (hasDoneCR)
                    {
                        e.doit = false;
                        buttonPressed(getDefaultButtonIndex());
                    }
                }

                @Override
                public void keyReleased(KeyEvent e)
                {
                }
            });
            return compDetail;
        }
    }

    /**
     * Localized defaults are looked up once, when the class loads, and MESSAGE gets ": " appended.
     */
    private final static String TITRE = Messages.getString("TITRE");
    private final static String MESSAGE = Messages.getString("MESSAGE") + ": ";
    private final static String OK = Messages.getString("OK");
    private final static String ANNULER = Messages.getString("ANNULER");
    private final static String CACHER_LES_DETAILS = Messages.getString("CACHER_LES_DETAILS");
    private final static String DETAILS = Messages.getString("DETAILS");
    /**
     * Demo: a subclass adds a small form and prints both fields with the button index on every
     * click, then prints what the blocking open() returns.
     */
    public static void main(String[] args)
    {
        MsgBox demo = new MsgBox(new Shell(Display.getDefault()), "Titre du message", "Message bref mais qui est super clair au besoin en cliquant le bouton d'informations supp...",
                        "Detail de ce message. Est-ce que ce message est bien clair??? \nSi tu trouves que c'est ok, cliques Ok, sinon prends ton crayon \n" +
                        " et traces de nombreuses marques sur un papier, mets ces marques en \n" +
                        "regroupements logiques et met un peu de ponctuation dans le tout!!!") {
            private Text maison;
            private Text idmaison;


            @Override
            protected Control createPersonnalArea(Composite parent)
            {
                Composite composite = new Composite(parent, SWT.NONE);
                // There are four equal columns, and the outer ones hold spacers. The rows are
                // spacer plus separator (span 3), spacer plus label, text and spacer (twice), then
                // spacer plus separator (span 3).
                GridLayout gd = gridLayoutAuto(4, true);
                gd.verticalSpacing = 6;
                composite.setLayout(gd);
                Label lblEspace = new Label(composite, SWT.NONE);
                lblEspace.setLayoutData(newGridDataSCFill(1, 4));
                MsgBox.createSeparator(composite, 3);
                lblEspace = new Label(composite, SWT.NONE);
                lblEspace.setLayoutData(newGridDataSCFill(1, 4));
                Label lblmaison = new Label(composite, SWT.NONE);
                lblmaison.setText("Maison");
                lblmaison.setLayoutData(newGridDataSCFill(1, 4));
                maison = new Text(composite, SWT.BORDER);
                maison.setLayoutData(newGridDataSCFill(1, 4));
                lblEspace = new Label(composite, SWT.NONE);
                lblEspace.setLayoutData(newGridDataSCFill(1, 4));

                lblEspace = new Label(composite, SWT.NONE);
                lblEspace.setLayoutData(newGridDataSCFill(1, 4));
                Label lblidmaison = new Label(composite, SWT.NONE);
                lblidmaison.setText("Id Maison");
                lblidmaison.setLayoutData(newGridDataSCFill(1, 4));
                idmaison = new Text(composite, SWT.BORDER);
                idmaison.setLayoutData(newGridDataSCFill(1, 4));
                lblEspace = new Label(composite, SWT.NONE);
                lblEspace.setLayoutData(newGridDataSCFill(1, 4));
                lblEspace = new Label(composite, SWT.NONE);
                lblEspace.setLayoutData(newGridDataSCFill(1, 4));
                createSeparator(composite, 3);
                return composite;
            }

            @Override
            protected boolean btnPressed(int btn)
            {
                System.out.println(this.maison.getText() + btn);
                System.out.println(this.idmaison.getText() + btn);
                // Returning true lets every button close the dialog after printing.
                return true;
            }
        };
        // Index 0 is the default button, and ESC maps to index 1; open() returns the index of the
        // button that closed the dialog.
        demo.setButtonLabels(new String[] {"Oui, je le veux", "Laisses-moi y penser"});
        System.out.println(demo.open());
    }

    /**
     * Text for the collapsible detail box; null or blank leaves out the toggle entirely.
     */
    protected String detail;
    private Shell shell;
    private String title;
    private Image titleImage;
    private String message;
    private int imageType;
    private String[] buttonLabels;
    private int defaultIndex;
    /**
     * Index pressed on ESC; with the default two buttons this is the second one.
     */
    private int escapeButton = 1;
    /**
     * Stays -1 until a button is pressed; open() does not reset it, so a second open() starts with
     * the previous value.
     */
    protected int buttonSelected = -1;
    /**
     * Holds only what setReturnedValue stores; nothing else in this class writes it.
     */
    private Object returnedValue = null;
    /**
     * When non-null, this control gets focus 200 ms after the dialog is created.
     */
    protected Control firstFocusControl = null;
    /**
     * The dialog from the latest open(); it stays referenced after it closes.
     */
    protected MyMsgBox myDialog;
    /**
     * Null keeps the size MessageDialog computes; otherwise create() applies it before
     * positioning.
     */
    protected Point defaultDialogSize;

    /**
     * Takes every dialog setting directly and leaves defaultDialogSize null.
     */
    public MsgBox(Shell parentShell, String dialogTitle, Image dialogTitleImage, String dialogMessage,
                  int dialogImageType, String[] dialogButtonLabels, int defaultIndex, String messageDetail)
    {
        this.shell = parentShell;
        this.title = dialogTitle;
        this.titleImage = dialogTitleImage;
        this.message = dialogMessage;
        this.imageType = dialogImageType;
        this.buttonLabels = dialogButtonLabels;
        this.defaultIndex = defaultIndex;
        this.detail = messageDetail;
    }

    /**
     * Defaults are the localized title and "message: " text, the information icon, and OK/ANNULER
     * buttons with OK as the default. There is no parent shell, so the dialog is placed from the
     * display's client area, and there is no detail.
     */
    public MsgBox()
    {
        this.shell = null;
        this.title = TITRE;
        this.titleImage = null;
        this.message = MESSAGE;
        this.imageType = MessageDialog.INFORMATION;
        this.buttonLabels = new String[] {OK, ANNULER};
        this.defaultIndex = 0;
        this.detail = null;
        this.defaultDialogSize = null;
    }

    /**
     * Starts from the no-arg defaults, then replaces shell, title, message and detail, keeping the
     * default icon and buttons.
     */
    public MsgBox(Shell parentShell, String dialogTitle, String dialogMessage, String messageDetail)
    {
        this();
        this.shell = parentShell;
        this.title = dialogTitle;
        this.message = dialogMessage;
        this.detail = messageDetail;
    }

    /**
     * Builds a new MyMsgBox from the current fields on each call; the call blocks until the dialog
     * closes and returns its return code.
     */
    public int open()
    {
        MyMsgBox myDialog = new MyMsgBox(shell, title, titleImage, message, imageType, buttonLabels, defaultIndex);
        setMyDialog(myDialog);
        return myDialog.open();
    }

    /**
     * creer ta zone de saisie, ta zone de message..., tu pourras avoir acces a tes informations justement dans le click par le
     * buttonSelected
     */
    protected Control createPersonnalArea(Composite parent)
    {
        // The default adds no custom widgets; a control a subclass returns is given a three-column
        // fill span by createCustomArea.
        return null;
    }

    /**
     * quand ca quitte [Duh!]
     *
     * @param buttonId quelle bouton a active l'evenement
     * @return si je ferme le tout apres le traitement d'evenement
     */
    protected boolean btnPressed(int buttonId)
    {
        // By default every button closes the dialog; returning false keeps it open after the click
        // has been handled.
        return true;
    }

    /**
     * Quand je regarde si je dois prendre le foucs tout de suite... very custom... trop custom... je sais pas quoi dire
     *
     * @return oui si je donne le focus
     */
    protected boolean customShouldTakeFocus()
    {
        return true;
    }

    public int getDefaultIndex()
    {
        return defaultIndex;
    }

    public void setDefaultIndex(int defaultIndex)
    {
        this.defaultIndex = defaultIndex;
    }

    public String[] getButtonLabels()
    {
        return buttonLabels;
    }

    public void setButtonLabels(String[] dialogButtonLabels)
    {
        this.buttonLabels = dialogButtonLabels;
    }

    public int getImageType()
    {
        return imageType;
    }

    public void setImageType(int dialogImageType)
    {
        this.imageType = dialogImageType;
    }

    public String getMessage()
    {
        return message;
    }

    public void setMessage(String dialogMessage)
    {
        this.message = dialogMessage;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String dialogTitle)
    {
        this.title = dialogTitle;
    }

    public Image getTitleImage()
    {
        return titleImage;
    }

    public void setTitleImage(Image dialogTitleImage)
    {
        this.titleImage = dialogTitleImage;
    }

    public String getDetail()
    {
        return detail;
    }

    public void setDetail(String messageDetail)
    {
        this.detail = messageDetail;
    }

    public Shell getShell()
    {
        return shell;
    }

    public void setShell(Shell parentShell)
    {
        this.shell = parentShell;
    }

    public int getButtonSelected()
    {
        // Index of the last pressed button, or -1 if none has been pressed yet.
        return buttonSelected;
    }

    public final int getEscapeButton()
    {
        return escapeButton;
    }

    public final void setEscapeButton(int escapeButton)
    {
        this.escapeButton = escapeButton;
    }

    public final Object getReturnedValue()
    {
        return returnedValue;
    }

    public final void setReturnedValue(Object returnedValue)
    {
        this.returnedValue = returnedValue;
    }

    /**
     * Grid with i columns and no spacing or margins; callers add any spacing they need afterwards,
     * as createCustomArea does.
     */
    protected static GridLayout gridLayoutAuto(int i)
    {
        GridLayout gl = new GridLayout();
        gl.numColumns = i;
        gl.horizontalSpacing = 0;
        gl.verticalSpacing = 0;
        gl.marginWidth = 0;
        gl.marginHeight = 0;
        return gl;
    }


    /**
     * Same as the one-argument form, but with a caller-chosen horizontal alignment instead of
     * FILL.
     */
    protected static GridData newGridDataSCFill(int i1, int i2)
    {
        GridData gridData = new GridData();
        gridData.horizontalAlignment = i2;
        gridData.grabExcessHorizontalSpace = true;
        gridData.horizontalSpan = i1;
        return gridData;
    }


    /**
     * Fills the cell horizontally, takes spare horizontal width and spans i1 columns; vertical
     * settings keep the GridData defaults.
     */
    protected static GridData newGridDataSCFill(int i1)
    {
        GridData gridData = new GridData();
        gridData.horizontalAlignment = GridData.FILL;
        gridData.grabExcessHorizontalSpace = true;
        gridData.horizontalSpan = i1;
        return gridData;
    }

    /**
     *
     * Je cree un separateur sous la zone parente
     *
     */
    protected static void createSeparator(Composite comp, int span)
    {
        // A horizontal separator label filling span columns of the parent's grid layout.
        Label separator = new Label(comp, SWT.HORIZONTAL | SWT.SEPARATOR);
        GridData gd = MsgBox.newGridDataSCFill(span);
        separator.setLayoutData(gd);
    }


    protected static GridLayout gridLayoutAuto(int i, boolean b)
    {
        // Adds the equal-width column option on top of the zero-spacing grid.
        final GridLayout gl = gridLayoutAuto(i);
        gl.makeColumnsEqualWidth = b;
        return gl;
    }


    /**
     * Schedules one setFocus on the UI thread after timeOut milliseconds and clears its reference
     * once focus is set; nothing keeps the instance. timerExec must be called from the UI thread.
     */
    class CounterTimer
    {
        Control controlActif = null;
        CounterTimer(Control control, int timeOut)
        {
            controlActif = control;
            Display.getDefault().timerExec(timeOut, new Runnable() {
                                               @Override
                                               public void run()
                                               {
                                                   controlActif.setFocus();
                                                   controlActif = null;
                                               }
                                           }
                                           );
        }
    }

    public final MyMsgBox getMyDialog()
    {
        return myDialog;
    }

    public final void setMyDialog(MyMsgBox myDialog)
    {
        this.myDialog = myDialog;
    }


    /**
     * @return the defaultDialogSize
     */
    public Point getDefaultDialogSize()
    {
        return defaultDialogSize;
    }


    /**
     * Permet de changer la taille par defaut du dialog
     */
    public void setDefaultDialogSize(Point defaultDialogSize)
    {
        this.defaultDialogSize = defaultDialogSize;
    }


}
