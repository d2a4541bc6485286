/*
 * Wraps a JFace MessageDialog so a caller can set the title, message, icon type, buttons and an
 * optional detail text, then open it modally and read back the pressed button. Each open() builds
 * a fresh inner MyMsgBox from the current field values, so every setter must be called before
 * open(). The inner dialog reads the outer fields detail, firstFocusControl and escapeButton. It
 * also calls the overridable hooks createPersonnalArea and btnPressed, which is how subclasses add
 * widgets and react to clicks. Its custom area adds a collapsible detail group and maps Escape and
 * Enter to buttons.
 */
package ca.ralvivio.ofys.ui.controls;

import ca.ralvivio.controls.Messages;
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

public class MsgBox
{
    /**
     * Localized texts are looked up once, when the class loads; MESSAGE gets ": " appended for use
     * as the default message.
     */
    private static final String TITRE = Messages.getString("TITRE"); //$NON-NLS-1$
    private static final String MESSAGE = Messages.getString("MESSAGE") + ": "; //$NON-NLS-1$ //$NON-NLS-2$
    private static final String OK = Messages.getString("OK"); //$NON-NLS-1$
    private static final String ANNULER = Messages.getString("ANNULER"); //$NON-NLS-1$
    final static String CACHER_LES_DETAILS = Messages.getString("CACHER_LES_DETAILS"); //$NON-NLS-1$
    final static String DETAILS = Messages.getString("DETAILS"); //$NON-NLS-1$
    
    protected String detail;
    
    private Shell shell;
    private String title;
    private Image titleImage;
    private String message;
    private int imageType;
    private String[] buttonLabels;
    private int defaultIndex;
    /**
     * Button index that Escape triggers; 1 is the second label, ANNULER with the default labels.
     */
    private int escapeButton = 1;
    
    /**
     * Stays -1 until MyMsgBox.buttonPressed records an id.
     */
    protected int buttonSelected = -1;
    private Object returnedValue = null;
    
    /**
     * When non-null, create() gives this control focus 200 ms later through CounterTimer.
     */
    protected Control firstFocusControl = null;
    /**
     * Set by open(); null before the first open.
     */
    protected MyMsgBox myDialog;
    
    /**
     * Demo: a subclass adds two text fields through createPersonnalArea and prints their contents
     * and the button id from btnPressed, then prints the value open() returns.
     */
    public static void main(String[] args)
    {
        MsgBox msgBox = new MsgBox(new Shell(Display.getDefault()),
            "Titre du message",   //$NON-NLS-1$
            "Message bref mais qui est super clair au besoin en cliquant le bouton d'informations supp...",   //$NON-NLS-1$
            "Detail de ce message. Est-ce que ce message est bien clair??? \n" +   //$NON-NLS-1$
            "Si tu trouves que c'est ok, cliques Ok, sinon prends ton crayon \n "+   //$NON-NLS-1$
            "et traces de nombreuses marques sur un papier, mets ces marques en \n"+   //$NON-NLS-1$
            "regroupements logiques et met un peu de ponctuation dans le tout!!!")   //$NON-NLS-1$
            {
                private Text maison;
                private Text idmaison;

                @Override
                protected Control createPersonnalArea(Composite parent)
                {
                    Composite composite = new Composite(parent, SWT.NONE);
                    // Four equal columns: each row fills them, e.g. a spacer plus a 3-column
                    // separator, or spacer, label, text, spacer.
                    GridLayout gd = gridLayoutAuto(4, true);
                    gd.verticalSpacing = 6;
                    composite.setLayout(gd);
                    
                    Label lblEspace = new Label(composite, SWT.NONE);
                    lblEspace.setLayoutData(newGridDataSCFill(1, SWT.FILL));
                    MsgBox.createSeparator(composite, 3);
                    
                    lblEspace = new Label(composite, SWT.NONE);
                    lblEspace.setLayoutData(newGridDataSCFill(1, SWT.FILL));
                    
                    Label lblmaison = new Label(composite, SWT.NONE);
                    lblmaison.setText("Maison");  //$NON-NLS-1$
                    lblmaison.setLayoutData(newGridDataSCFill(1, SWT.FILL));
                    
                    maison = new Text(composite, SWT.BORDER);
                    maison.setLayoutData(newGridDataSCFill(1, SWT.FILL));
                    
                    lblEspace = new Label(composite, SWT.NONE);
                    lblEspace.setLayoutData(newGridDataSCFill(1, SWT.FILL));
                    
                    lblEspace = new Label(composite, SWT.NONE);
                    lblEspace.setLayoutData(newGridDataSCFill(1, SWT.FILL));
                    
                    Label lblidmaison = new Label(composite, SWT.NONE);
                    lblidmaison.setText("Id Maison");  //$NON-NLS-1$
                    lblidmaison.setLayoutData(newGridDataSCFill(1, SWT.FILL));
                    
                    idmaison = new Text(composite, SWT.BORDER);
                    idmaison.setLayoutData(newGridDataSCFill(1, SWT.FILL));

                    lblEspace = new Label(composite, SWT.NONE);
                    lblEspace.setLayoutData(newGridDataSCFill(1, SWT.FILL));
                    
                    lblEspace = new Label(composite, SWT.NONE);
                    lblEspace.setLayoutData(newGridDataSCFill(1, SWT.FILL));
                    MsgBox.createSeparator(composite, 3);
                    
                    return composite;
                }
                
                @Override
                protected void btnPressed(int buttonId)
                {
                    System.out.println(maison.getText() + buttonId);
                    System.out.println(idmaison.getText() + buttonId);
                }
        };
        // Replaces the default OK/ANNULER labels; this works only because open() reads
        // buttonLabels afterwards.
        msgBox.setButtonLabels(new String[] {"Oui, je le veux", "Laisses-moi y penser"}); //$NON-NLS-1$ //$NON-NLS-2$
        System.out.println(msgBox.open());
    }
    
    /**
     * Stores every argument as is; escapeButton keeps its default of 1.
     */
    public MsgBox(Shell parentShell, String dialogTitle, Image dialogTitleImage,
        String dialogMessage, int dialogImageType, String[] dialogButtonLabels,
        int defaultIndex, String messageDetail)
    {
        shell = parentShell;
        title = dialogTitle;
        titleImage = dialogTitleImage;
        message = dialogMessage;
        imageType = dialogImageType;
        buttonLabels = dialogButtonLabels;
        this.defaultIndex = defaultIndex;
        detail = messageDetail;
    }
    
    /**
     * No parent shell, so MyMsgBox.create() positions the dialog from the display's client area
     * instead of centering it on a parent.
     */
    public MsgBox()
    {
        shell = null;
        title = TITRE;
        titleImage = null;
        message = MESSAGE;
        imageType = MessageDialog.INFORMATION;
        buttonLabels = new String[]
        {OK, ANNULER};
        defaultIndex = 0;
        detail = null;
    }
    
    public MsgBox(Shell parentShell, String dialogTitle, String dialogMessage, String messageDetail)
    {
        // Takes the defaults from the no-arg constructor (INFORMATION icon, OK/ANNULER, default
        // index 0), then overrides shell, title, message and detail.
        this();
        shell = parentShell;
        title = dialogTitle;
        message = dialogMessage;
        detail = messageDetail;
    }
    
    public int open()
    {
        // The local variable hides the myDialog field; setMyDialog stores it so subclasses can
        // reach the live dialog.
        MyMsgBox myDialog = new MyMsgBox(shell, title, titleImage, message, imageType, buttonLabels, defaultIndex);
        setMyDialog(myDialog);
        // Blocks until the dialog closes and returns the dialog's return code, which buttonPressed
        // sets to the clicked button id.
        return myDialog.open();
    }
    
    /**
     * Hook for subclasses: a non-null result is placed in compDetail and given layout data
     * spanning 3 columns, replacing any layout data set here.
     */
    protected Control createPersonnalArea(Composite parent)
    {
        return null;
    }
    
    /**
     * Runs from buttonPressed before the dialog closes, so subclass widgets can still be read
     * here.
     */
    protected void btnPressed(int buttonId)
    {
    }

    protected boolean customShouldTakeFocus()
    {
        return true;
    }
    
    public int getDefaultIndex()
    {
        return defaultIndex;
    }
    
    /**
     * Like the other setters, this only affects dialogs built by a later open().
     */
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
        buttonLabels = dialogButtonLabels;
    }
    
    public int getImageType()
    {
        return imageType;
    }
    
    public void setImageType(int dialogImageType)
    {
        imageType = dialogImageType;
    }
    
    public String getMessage()
    {
        return message;
    }
    
    public void setMessage(String dialogMessage)
    {
        message = dialogMessage;
    }
    
    public String getTitle()
    {
        return title;
    }
    
    public void setTitle(String dialogTitle)
    {
        title = dialogTitle;
    }
    
    public Image getTitleImage()
    {
        return titleImage;
    }
    
    public void setTitleImage(Image dialogTitleImage)
    {
        titleImage = dialogTitleImage;
    }
    
    public String getDetail()
    {
        return detail;
    }
    
    public void setDetail(String messageDetail)
    {
        detail = messageDetail;
    }
    
    public Shell getShell()
    {
        return shell;
    }
    
    public void setShell(Shell parentShell)
    {
        shell = parentShell;
    }
    
    public int getButtonSelected()
    {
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

    /**
     * Holder for a value a subclass wants to hand back besides the button index; MsgBox itself
     * never sets it.
     */
    public final void setReturnedValue(Object returnedValue)
    {
        this.returnedValue = returnedValue;
    }

    /**
     * No margins and no spacing, so nested composites line up flush with their parent.
     */
    protected static GridLayout gridLayoutAuto(int columns)
    {
        GridLayout gl = new GridLayout();
        gl.numColumns = columns;
        gl.horizontalSpacing = 0;
        gl.verticalSpacing = 0;
        gl.marginWidth = 0;
        gl.marginHeight = 0;
        
        return gl;
    }
    
    /**
     * style goes into horizontalAlignment, e.g. SWT.FILL or SWT.BEGINNING; the cell always grabs
     * extra horizontal space.
     */
    protected static GridData newGridDataSCFill(int span, int style)
    {
        GridData gridData = new GridData();
        gridData.horizontalAlignment = style;
        gridData.grabExcessHorizontalSpace = true;
        gridData.horizontalSpan = span;
        
        return gridData;
    }
    
    protected static GridData newGridDataSCFill(int span)
    {
        GridData gridData = new GridData();
        gridData.horizontalAlignment = SWT.FILL;
        gridData.grabExcessHorizontalSpace = true;
        gridData.horizontalSpan = span;
        
        return gridData;
    }
    
    /**
     * Horizontal separator line stretched across span grid columns.
     */
    protected static void createSeparator(Composite comp, int span)
    {
        Label separator = new Label(comp, SWT.SEPARATOR |SWT.HORIZONTAL);
        GridData gd = newGridDataSCFill(span);
        separator.setLayoutData(gd);
    }
    
    protected static GridLayout gridLayoutAuto(int columns, boolean equal)
    {
        GridLayout gl = gridLayoutAuto(columns);
        gl.makeColumnsEqualWidth = equal;
        
        return gl;
    }
    
    /**
     * Defers setFocus by timeOut milliseconds through Display.timerExec. The runnable runs from
     * the event loop, which starts only after create() has returned.
     */
    class CounterTimer
    {
        Control controlActif;
        
        CounterTimer(Control c, int timeOut)
        {
            controlActif = null;
            controlActif = c;
            Display.getDefault().timerExec(timeOut, new Runnable()
            {
                public void run()
                {
                    controlActif.setFocus();
                    // Dropped after use so the control is not held any longer.
                    controlActif = null;
                }
            });
        }
        
    }

    /**
     * Inner class, so it reads and writes the enclosing MsgBox's fields and hooks directly.
     */
    protected class MyMsgBox extends MessageDialog
    {
        protected Group grpDetail;
        protected Label lblDetail;
        protected Button btnDetail;
        protected Label lblTitle;

        public MyMsgBox(Shell parentShell, String dialogTitle, Image dialogTitleImage, String dialogMessage, int dialogImageType, String[] dialogButtonLabels, int defaultIndex)
        {
            super(parentShell, dialogTitle, dialogTitleImage, dialogMessage, dialogImageType, dialogButtonLabels, defaultIndex);
        }
        
        @Override
        public void create()
        {
            // Positioning has to wait for super.create(), which builds the shell and its contents
            // so their sizes are known.
            super.create();
            if (getParentShell() != null)
            {
                UI.centerComposite(getShell(), getParentShell());
            } else
            {

                // Centers horizontally and places the dialog a bit above the vertical center. For
                // a 1920x1080 area at 0,0 and a 400x200 dialog area: x = (1920-400)/2 = 760; y =
                // (880/2)*0.8 = 352. The size used is the dialog area's, not the shell's.
                Point size = super.dialogArea.getSize();
                Rectangle area = Display.getDefault().getClientArea();
                Point location = new Point((area.width - area.x - size.x) / 2,
                    (int) ((area.height - area.y - size.y) / 2 * 0.8));
                getShell().setLocation(location);
            }
            
            // Place le focus sur le control demandé (peu importe si c'est un message ou une question)
            if (firstFocusControl != null)
                new CounterTimer(firstFocusControl, 200);
        }
        
        @Override
        public void buttonPressed(int buttonId)
        {
            // Records the id and runs the hook first, because super.buttonPressed sets the return
            // code and closes the dialog.
            buttonSelected = buttonId;
            btnPressed(buttonId);
            super.buttonPressed(buttonId);
        }
        
        /**
         * MessageDialog calls this while building its contents. The composite spans the 2 columns
         * of the icon/message grid and lays out its own 3 columns: arrow button, title label
         * spanning 2, then full-width rows for the personal area and the detail group.
         */
        protected Control createCustomArea(Composite parent)
        {
            Composite compDetail = new Composite(parent, SWT.NONE);
            GridData gd = newGridDataSCFill(2);
            compDetail.setLayoutData(gd);
            GridLayout gl = gridLayoutAuto(3);
            gl.horizontalSpacing = 2;
            compDetail.setLayout(gl);
            
            Control personnalArea = createPersonnalArea(compDetail);
            if (personnalArea != null)
            {
                gd = newGridDataSCFill(3);
                personnalArea.setLayoutData(gd);
            }
            
            // On met les détails si besoin
            if (detail != null && detail.trim().length() > 0)
            {
                Label lblEspace = new Label(compDetail, SWT.NONE);
                lblEspace.setLayoutData(newGridDataSCFill(3));

                // On an SWT.ARROW button the alignment is the arrow direction, and it also serves
                // as the state: RIGHT means collapsed, DOWN means expanded.
                btnDetail = new Button(compDetail, SWT.ARROW);
                btnDetail.setAlignment(SWT.RIGHT);
                btnDetail.addSelectionListener(new SelectionAdapter()
                {
                    public void widgetSelected(SelectionEvent e)
                    {
                        if (btnDetail.getAlignment() == SWT.RIGHT)
                        {
                            btnDetail.setAlignment(SWT.DOWN);
                            
                            // Affiche les detail
                            grpDetail.setVisible(true);
                            // Fresh layout data without size hints lets the group take its natural
                            // size again.
                            GridData gd = newGridDataSCFill(3);
                            grpDetail.setLayoutData(gd);
                            grpDetail.setVisible(true);
                            lblDetail.pack(true);
                            
                            // Reformate la fenetre
                            getShell().pack(true);
                            
                            // Change le titre
                            lblTitle.setText(CACHER_LES_DETAILS);
                        }
                        else
                        {
                            btnDetail.setAlignment(SWT.RIGHT);
                            
                            // Cache les details
                            GridData data = newGridDataSCFill(3);
                            // Zero size hints make the group take no space; hiding it alone would
                            // still leave its cell reserved in the GridLayout.
                            data.widthHint = 0;
                            data.heightHint = 0;
                            grpDetail.setLayoutData(data);
                            grpDetail.setVisible(false);
                            lblDetail.pack(true);
                            
                            // Reformate la fenetre
                            getShell().pack(true);
                            
                            // Change le titre
                            lblTitle.setText(DETAILS);
                        }
                    }
                });

                lblTitle = new Label(compDetail, SWT.NONE);
                gd = newGridDataSCFill(2);
                lblTitle.setLayoutData(gd);
                lblTitle.setText(DETAILS);
                
                // Starts collapsed, matching the state the toggle's RIGHT branch expects.
                grpDetail = new Group(compDetail, SWT.NONE);
                gd = newGridDataSCFill(3);
                gd.widthHint = 0;
                gd.heightHint = 0;
                grpDetail.setVisible(false);
                grpDetail.setLayoutData(gd);
                FillLayout fl = new FillLayout();
                fl.marginHeight = 7;
                fl.marginWidth = 10;
                grpDetail.setLayout(fl);
                
                // WRAP lets long detail text break over several lines inside the FillLayout
                // margins.
                lblDetail = new Label(grpDetail, SWT.WRAP);
                lblDetail.setText(detail);
            }
            // === FIN === On met les détails si besoin
            
            compDetail.addKeyListener(new KeyListener()
            {
                
                public void keyReleased(KeyEvent e)
                {
                }
                
                public void keyPressed(KeyEvent e)
                {
                    // Covers both the main Enter key and the keypad Enter.
                    boolean hasDoneCR = (e.keyCode == SWT.KEYPAD_CR || e.keyCode == '\r');
                    if (e.keyCode == SWT.ESC)
                    {
                        // Cancels the event's default handling before the mapped button is
                        // pressed.
                        e.doit = false;
                        buttonPressed(getEscapeButton());
                    } else if (hasDoneCR)
                    {
                        e.doit = false;
                        // Presses the default button index given to the MessageDialog constructor.
                        buttonPressed(getDefaultButtonIndex());
                    }
                }
            });
            
            return compDetail;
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
    
}
