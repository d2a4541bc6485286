/*
 * Shows a modal JFace message dialog that can carry a collapsible detail text and a custom area
 * supplied by a subclass. MsgBox holds the settings: title, message, image type, button labels,
 * default and escape indexes, and detail. open() builds a fresh inner MyMsgBox from those
 * settings, so a setter only takes effect on the next open(). MyMsgBox lays out the custom area
 * and the detail toggle in createCustomArea. When a button is pressed, it stores the index in
 * buttonSelected and runs the btnPressed hook before the dialog closes.
 */
package ca.ralvivio.controls;

import ca.ralvivio.ofys.ui.library.UI;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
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

/**
 * Message Box supporting detail.
 */
public class MsgBox {
	/**
	 * Localized texts are read once at class load through Messages. TITRE, MESSAGE, OK and ANNULER
	 * are the defaults of the no-argument constructor, while DETAILS and CACHER_LES_DETAILS label
	 * the detail toggle.
	 */
	private static final String TITRE = Messages.getString("MsgBox.TITRE"); //$NON-NLS-1$
	private static final String MESSAGE = Messages.getString("MsgBox.MESSAGE"); //$NON-NLS-1$
	private static final String OK = Messages.getString("MsgBox.OK"); //$NON-NLS-1$
	private static final String ANNULER = Messages.getString("MsgBox.ANNULER"); //$NON-NLS-1$
	static final String CACHER_LES_DETAILS = Messages.getString("MsgBox.CACHER_LES_DETAILS"); //$NON-NLS-1$
	static final String DETAILS = Messages.getString("MsgBox.DETAILS"); //$NON-NLS-1$
	

//** NB les boites de message sont toujours modales		
	protected static void createSeparator(final Composite comp, final int span) {
		// Adds a horizontal separator that fills and spans span columns of a GridLayout parent;
		// for example, span 3 in a 4-column grid leaves one cell before it on the row.
		final Label separator = new Label(comp, SWT.HORIZONTAL | SWT.SEPARATOR);
		final GridData gd = newGridDataSCFill(span);
		separator.setLayoutData(gd);
	}

	/**
	 * Returns a GridLayout with no spacing and no margins, so widgets sit edge to edge; callers
	 * set gaps afterwards, as createCustomArea does with horizontalSpacing 2.
	 */
	protected static GridLayout gridLayoutAuto(final int columns) {
		final GridLayout gl = new GridLayout();
		gl.numColumns = columns;
		gl.horizontalSpacing = 0;
		gl.verticalSpacing = 0;
		gl.marginWidth = 0;
		gl.marginHeight = 0;
		return gl;
	}

	/**
	 * Same zero-spacing layout, also forcing equal column widths when equal is true.
	 */
	protected static GridLayout gridLayoutAuto(final int columns, final boolean equal) {
		final GridLayout gl = gridLayoutAuto(columns);
		gl.makeColumnsEqualWidth = equal;
		return gl;
	}

	/**
	 * Layout data that fills its cell horizontally, grabs extra horizontal space and spans span
	 * columns.
	 */
	protected static GridData newGridDataSCFill(final int span) {
		return newGridDataSCFill(span, GridData.FILL);
	}

	/**
	 * style becomes the horizontal alignment, such as SWT.FILL or GridData.FILL; vertical
	 * alignment and height keep the GridData defaults.
	 */
	protected static GridData newGridDataSCFill(final int span, final int style) {
		final GridData gridData = new GridData();
		gridData.horizontalAlignment = style;
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalSpan = span;
		return gridData;
	}

	/**
	 * Text shown in the collapsible group; when it is null or blank, no toggle is built at all.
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
	 * Index pressed when Escape is hit in the custom area; 1 is the second label, which is ANNULER
	 * with the default labels.
	 */
	private int escapeButton = 1;

	/** Ceci est actualise dans buttonPress. Si value = -1 c'est que l'utilisateur n'a pas appuye sur un bouton. */
	protected int buttonSelected = -1;

	/**
	 * Result slot that this class only reads and writes through its getter and setter.
	 */
	private Object returnedValue = null;
	/** le premier controle qui retient la focus. */
	protected Control firstFocusControl = null;

	public MsgBox(final Shell parentShell, final String dialogTitle, final Image dialogTitleImage, final String dialogMessage,
			final int dialogImageType, final String[] dialogButtonLabels, final int defaultIndex, final String messageDetail) {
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
	 * Defaults: no parent shell, localized title and message, information icon, OK and ANNULER
	 * buttons with OK as default, and no detail.
	 */
	public MsgBox() {
		this.shell = null;
		this.title = MsgBox.TITRE;
		this.titleImage = null;
		this.message = MsgBox.MESSAGE;
		this.imageType = MessageDialog.INFORMATION;
		this.buttonLabels = new String[] { MsgBox.OK, MsgBox.ANNULER };
		this.defaultIndex = 0;
		this.detail = null;
	}

	/**
	 * Calls this() first so the image type, button labels and default index keep their defaults,
	 * then replaces the shell, title, message and detail.
	 */
	public MsgBox(final Shell parentShell, final String dialogTitle, final String dialogMessage, final String messageDetail) {
		this();
		this.shell = parentShell;
		this.title = dialogTitle;
		this.message = dialogMessage;
		this.detail = messageDetail;
	}

	/**
	 * Subclass hook that adds controls above the detail toggle inside the 3-column detail
	 * composite; the returned control is given a 3-column span, and returning null limits tab
	 * traversal to that composite.
	 */
	protected Control createPersonnalArea(final Composite parent) {
		return null;
	}

	/**
	 * Each call creates a new MyMsgBox from the current field values and stores it in myDialog
	 * before blocking in open(). The result is the JFace return code, normally the index of the
	 * pressed button.
	 */
	public int open() {
		final MyMsgBox myDialog = new MyMsgBox(this.shell, this.title, this.titleImage, this.message, this.imageType, this.buttonLabels, this.defaultIndex);
		this.setMyDialog(myDialog);
		return myDialog.open();
	}

	protected boolean customShouldTakeFocus() {
		return true;
	}

	/**
	 * Permet de surcharger la methode buttonPressed() en cachant.
	 * @param buttonId
	 */
	protected void btnPressed(final int buttonId) {// NOPMD
	// do nothing
	}

	/**
	 * Moves focus to one control once, timeOut milliseconds later, on the UI thread of the default
	 * display through timerExec.
	 */
	class CounterTimer {
		Control controlActif = null;

		CounterTimer(final Control control, final int timeOut) {
			this.controlActif = control;
			Display.getDefault().timerExec(timeOut, new Runnable() {
				@Override
				public void run() {
					// The dialog may already be closed when the timer fires, so a disposed control
					// is skipped; clearing the reference keeps the focus call to at most one.
					if (CounterTimer.this.controlActif != null && !CounterTimer.this.controlActif.isDisposed()) {
						CounterTimer.this.controlActif.setFocus();
						CounterTimer.this.controlActif = null;
					}
				}
			});
		}

	};
	
	/**
	 * MyMsgBox classe interne de MsgBox. C'est cette classe qui roule la dialog box.
	 */
	protected class MyMsgBox extends MessageDialog {
		protected Group grpDetail;
		protected Label lblDetail;
		protected Button btnDetail;
		protected Label lblTitle;

		public MyMsgBox(final Shell parentShell, final String dialogTitle, final Image dialogTitleImage, final String dialogMessage, final int type, final String[] dialogButtonLabels,
				final int defaultIndex) {
			super(parentShell, dialogTitle, dialogTitleImage, dialogMessage, type, dialogButtonLabels, defaultIndex);
		}

		@Override
		public void create() {
			// super.create() must run first because it builds the shell that the centering and
			// focus steps use.
			super.create();
			UI.centerComposite(this.getShell(), this.getShell().getShell());
			// When no subclass has chosen a first control, the dialog shell itself takes the
			// focus.
			if (firstFocusControl == null) {
				firstFocusControl = this.getShell();
			}
			if (firstFocusControl != null) {
				// Focus is applied 200 ms later instead of during creation, so it lands after the
				// dialog has opened.
				new CounterTimer(firstFocusControl, 200);
			}
		}
		
		@Override
		public void buttonPressed(int buttonId) {
			// The choice is stored, and the hook runs, before super.buttonPressed closes the
			// dialog; after that, widgets such as the text fields read in main are disposed.
			MsgBox.this.buttonSelected = buttonId;
			MsgBox.this.btnPressed(buttonId);
			super.buttonPressed(buttonId);
		}

		@Override
		protected Control createCustomArea(final Composite parent) {
			// The composite spans 2 columns of the parent's grid and has 3 of its own. Its rows
			// are the custom area, a spacer, the arrow button with the title label, and then the
			// detail group.
			final Composite compDetail = new Composite(parent, SWT.NONE);
			GridData gd = newGridDataSCFill(2);
			compDetail.setLayoutData(gd);
			GridLayout gl = gridLayoutAuto(3);
			gl.horizontalSpacing = 2;
			compDetail.setLayout(gl);

			final Control personnalArea = MsgBox.this.createPersonnalArea(compDetail);
			if (personnalArea != null) {
				gd = newGridDataSCFill(3);
				personnalArea.setLayoutData(gd);
			} else {
				// With no custom area, tab traversal in the parent is limited to this composite.
				parent.setTabList(new Control[] { compDetail });
			}

			// The toggle is built only for non-blank detail. A detail of "  " trims to length 0,
			// so btnDetail, lblTitle and grpDetail stay null.
			if (MsgBox.this.detail != null && MsgBox.this.detail.trim().length() > 0) {
				final Label lblEspace = new Label(compDetail, SWT.NONE);
				lblEspace.setLayoutData(newGridDataSCFill(3));
				// The arrow's alignment doubles as the toggle state: RIGHT means collapsed and
				// DOWN means expanded.
				this.btnDetail = new Button(compDetail, SWT.ARROW);
				this.btnDetail.setAlignment(SWT.RIGHT);
				this.btnDetail.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(final SelectionEvent e) {
						// Expanding gives the group plain fill data with no size hints, shows it
						// and repacks the shell so it grows to fit the wrapped detail.
						if (MyMsgBox.this.btnDetail.getAlignment() == SWT.RIGHT) {
							MyMsgBox.this.btnDetail.setAlignment(SWT.DOWN);
							MyMsgBox.this.grpDetail.setVisible(true);
							final GridData gd = newGridDataSCFill(3);
							MyMsgBox.this.grpDetail.setLayoutData(gd);
							MyMsgBox.this.grpDetail.setVisible(true);
							MyMsgBox.this.lblDetail.pack(true);
							MyMsgBox.this.getShell().pack(true);
							MyMsgBox.this.lblTitle.setText(MsgBox.CACHER_LES_DETAILS);
						} else {
							// Collapsing also sets width and height hints of 0, because GridLayout
							// still reserves space for an invisible control; repacking then
							// shrinks the shell back.
							MyMsgBox.this.btnDetail.setAlignment(SWT.RIGHT);
							final GridData data = newGridDataSCFill(3);
							data.widthHint = 0;
							data.heightHint = 0;
							MyMsgBox.this.grpDetail.setLayoutData(data);
							MyMsgBox.this.grpDetail.setVisible(false);
							MyMsgBox.this.lblDetail.pack(true);
							MyMsgBox.this.getShell().pack(true);
							MyMsgBox.this.lblTitle.setText(MsgBox.DETAILS);
						}
					}
				});

				this.lblTitle = new Label(compDetail, SWT.NONE);
				gd = newGridDataSCFill(2);
				this.lblTitle.setLayoutData(gd);
				this.lblTitle.setText(MsgBox.DETAILS);

				// The group starts collapsed, with zero size hints and hidden, which matches the
				// RIGHT alignment set on the arrow.
				this.grpDetail = new Group(compDetail, SWT.NONE);
				gd = newGridDataSCFill(3);
				gd.widthHint = 0;
				gd.heightHint = 0;
				this.grpDetail.setVisible(false);
				this.grpDetail.setLayoutData(gd);
				// The single wrapped label is stretched over the group, with 10-pixel side margins
				// and 7-pixel top and bottom margins.
				final FillLayout fl = new FillLayout();
				fl.marginHeight = 7;
				fl.marginWidth = 10;
				this.grpDetail.setLayout(fl);

				this.lblDetail = new Label(this.grpDetail, SWT.WRAP);
				this.lblDetail.setText(MsgBox.this.detail);
			}
			// Keys pressed while this composite has focus are mapped to buttons: Escape presses
			// escapeButton and Enter (main or keypad) presses the default button. Setting doit to
			// false cancels the key's normal handling.
			compDetail.addKeyListener(new KeyListener() {
				@Override
				public void keyPressed(final KeyEvent e) {
					final boolean hasDoneCR = e.keyCode == SWT.KEYPAD_CR || e.keyCode == SWT.CR;

					if (e.keyCode == SWT.ESC) {
						e.doit = false;
						MyMsgBox.this.buttonPressed(MsgBox.this.getEscapeButton());
					} else if (hasDoneCR) {
						e.doit = false;
						MyMsgBox.this.buttonPressed(MyMsgBox.this.getDefaultButtonIndex());
					}
				}

				@Override
				public void keyReleased(final KeyEvent e) {
					// do nothing
				}
			});

			return compDetail;
		}

		@Override
		protected int getDefaultButtonIndex() {
			// Only delegates to MessageDialog; the key listener above uses it for Enter.
			return super.getDefaultButtonIndex();
		}
		
	}// FIN MyMsgBox
	
	/**
	 * @return Returns the defaultIndex.
	 * @uml.property name="defaultIndex"
	 */
	public int getDefaultIndex() {
		return this.defaultIndex;
	}

	/**
	 * @param defaultIndex The defaultIndex to set.
	 * @uml.property name="defaultIndex"
	 */
	public void setDefaultIndex(final int defaultIndex) {
		this.defaultIndex = defaultIndex;
	}

	/**
	 * @return Returns the buttonLabels.
	 * @uml.property name="buttonLabels"
	 */
	public String[] getButtonLabels() {
		return this.buttonLabels;
	}

	/**
	 * @param dialogButtonLabels The buttonLabels to set.
	 * @uml.property name="buttonLabels"
	 */
	public void setButtonLabels(final String[] dialogButtonLabels) {
		this.buttonLabels = dialogButtonLabels;
	}

	/**
	 * @return Returns the dialogImageType.
	 * @uml.property name="imageType"
	 */
	public int getImageType() {
		return this.imageType;
	}

	/**
	 * @param dialogImageType The dialogImageType to set.
	 * @uml.property name="imageType"
	 */
	public void setImageType(final int dialogImageType) {
		this.imageType = dialogImageType;
	}

	/**
	 * @return Returns the message.
	 * @uml.property name="message"
	 */
	public String getMessage() {
		return this.message;
	}

	/**
	 * @param dialogMessage The message to set.
	 * @uml.property name="message"
	 */
	public void setMessage(final String dialogMessage) {
		this.message = dialogMessage;
	}

	/**
	 * @return Returns the title.
	 * @uml.property name="title"
	 */
	public String getTitle() {
		return this.title;
	}

	/**
	 * @param dialogTitle The title to set.
	 * @uml.property name="title"
	 */
	public void setTitle(final String dialogTitle) {
		this.title = dialogTitle;
	}

	/**
	 * @return Returns the titleImage.
	 * @uml.property name="titleImage"
	 */
	public Image getTitleImage() {
		return this.titleImage;
	}

	/**
	 * @param dialogTitleImage The titleImage to set.
	 * @uml.property name="titleImage"
	 */
	public void setTitleImage(final Image dialogTitleImage) {
		this.titleImage = dialogTitleImage;
	}

	/**
	 * @return the detail
	 */
	public String getDetail() {
		return this.detail;
	}

	/**
	 * @param messageDetail The detail to set.
	 */
	public void setDetail(final String messageDetail) {
		this.detail = messageDetail;
	}

	/**
	 * @return the shell
	 */
	public Shell getShell() {
		// Returns the parent shell given to the dialog, not the dialog's own shell.
		return this.shell;
	}

	/**
	 * @param parentShell The shell to set.
	 */
	public void setShell(final Shell parentShell) {
		this.shell = parentShell;
	}

	/**
	 * @return Returns the buttonSelected.
	 */
	public int getButtonSelected() {
		// Stays -1 until buttonPressed runs, which includes Escape and Enter in the custom area;
		// the value survives after the dialog closes.
		return this.buttonSelected;
	}

	/**
	 * @return Returns the escapeButton.
	 */
	public final int getEscapeButton() {
		return this.escapeButton;
	}

	/**
	 * @param escapeButton The escapeButton to set.
	 */
	public final void setEscapeButton(final int escapeButton) {
		this.escapeButton = escapeButton;
	}

	/**
	 * @return Returns the returnedValue.
	 */
	public final Object getReturnedValue() {
		return this.returnedValue;
	}

	/**
	 * @param returnedValue The returnedValue to set.
	 */
	public final void setReturnedValue(final Object returnedValue) {
		this.returnedValue = returnedValue;
	}

	
	/**
	 * Exemple d'utilisation avec une zone personnalisee.
	 */
	public static void main(String[] args) {
		// Sample run: an anonymous subclass adds two labelled text fields and prints them from
		// btnPressed, and a multi-line detail exercises the toggle.
		MsgBox msgBox = new MsgBox(new Shell(Display.getDefault()), "Titre du message", "Message bref mais qui est super clair au besoin en cliquant le bouton d'informations supp...", "Detail de ce message. Est-ce que ce message est bien clair??? \nSi tu trouves que c'est ok, cliques Ok, sinon prends ton crayon \n et traces de nombreuses marques sur un papier, mets ces marques en \nregroupements logiques et met un peu de ponctuation dans le tout!!!") {
			private Text maison;
			private Text idmaison;

			protected Control createPersonnalArea(Composite parent) {
				Composite composite = new Composite(parent, SWT.NONE);
				// Four equal columns: each row is a spacer cell followed by either a 3-column
				// separator or a label, a text field and another spacer.
				GridLayout gd = gridLayoutAuto(4, true);
				gd.verticalSpacing = 6;
				composite.setLayout(gd);

				// Ligne 0
				Label lblEspace = new Label(composite, SWT.NONE);
				lblEspace.setLayoutData(newGridDataSCFill(1, SWT.FILL));

				// Espace
				MsgBox.createSeparator(composite, 3);

				// Ligne 0
				lblEspace = new Label(composite, SWT.NONE);
				lblEspace.setLayoutData(newGridDataSCFill(1, SWT.FILL));

				// Maison
				Label lblmaison = new Label(composite, SWT.NONE);
				lblmaison.setText("Maison");
				lblmaison.setLayoutData(newGridDataSCFill(1, SWT.FILL));
				maison = new Text(composite, SWT.BORDER);
				maison.setLayoutData(newGridDataSCFill(1, SWT.FILL));

				// Ligne 0
				lblEspace = new Label(composite, SWT.NONE);
				lblEspace.setLayoutData(newGridDataSCFill(1, SWT.FILL));

				// Ligne 0
				lblEspace = new Label(composite, SWT.NONE);
				lblEspace.setLayoutData(newGridDataSCFill(1, SWT.FILL));

				// Id Maison
				Label lblidmaison = new Label(composite, SWT.NONE);
				lblidmaison.setText("Id Maison");
				lblidmaison.setLayoutData(newGridDataSCFill(1, SWT.FILL));
				idmaison = new Text(composite, SWT.BORDER);
				idmaison.setLayoutData(newGridDataSCFill(1, SWT.FILL));

				// Ligne 0
				lblEspace = new Label(composite, SWT.NONE);
				lblEspace.setLayoutData(newGridDataSCFill(1, SWT.FILL));

				// Ligne 0
				lblEspace = new Label(composite, SWT.NONE);
				lblEspace.setLayoutData(newGridDataSCFill(1, SWT.FILL));

				// Espace
				MsgBox.createSeparator(composite, 3);

				return composite;
			}

			@Override
			protected void btnPressed(int buttonId) {
				// Runs inside buttonPressed before the dialog closes, so the fields are still
				// readable; typing "A" and pressing the first button prints "A0".
				System.out.println(this.maison.getText() + buttonId);
				System.out.println(this.idmaison.getText() + buttonId);
			}

		};
		// Labels must be set before open(), which copies them into the new dialog.
		msgBox.setButtonLabels(new String[]{"Oui, je le veux", "Laisses-moi y penser"});
		System.out.println(msgBox.open());
	}

	/**
	 * Returns the dialog built by the latest open(), or null before the first call.
	 */
	public final MyMsgBox getMyDialog() {
		return this.myDialog;
	}

	public final void setMyDialog(final MyMsgBox myDialog) {
		this.myDialog = myDialog;
	}

	public MyMsgBox myDialog;
	/**
	 * True when the os.name system property contains "Mac".
	 */
	boolean macOS = System.getProperty("os.name").indexOf("Mac") > -1;
}
