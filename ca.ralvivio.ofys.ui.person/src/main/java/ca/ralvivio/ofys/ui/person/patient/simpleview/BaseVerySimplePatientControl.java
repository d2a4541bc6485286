/*
 * Builds a read-only patient summary panel from SWT widgets placed with one FormLayout, with a row
 * of status flags under it. Subclasses supply showDataObject, which setPatient calls right after
 * storing the patient, so the click handlers and the flag builder all read the current patient
 * through getPatient. The panel's handlers open the patient editor, a print dialog, the desktop
 * mail client, or a short-message window whose text is sent through AppointmentAccessorClient.
 * Flag data reaches the CallbackComposite as a ReturnObject and is passed to createFlags, which
 * clears the row and rebuilds it. Each flag is shown or hidden according to the current user's
 * consent rights on the patient.
 */
package ca.ralvivio.ofys.ui.person.patient.simpleview;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.AppointmentAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.PatientFlag;
import ca.ralvivio.ofys.data.middle.dataobjects.XCompletionProposalType;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatientFlags;
import ca.ralvivio.ofys.data.middle.dataobjects.XRight;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.patient.XConsentement;
import ca.ralvivio.ofys.status.StatusException;
import ca.ralvivio.ofys.ui.controls.BaseEditor;
import ca.ralvivio.ofys.ui.controls.CallbackComposite;
import ca.ralvivio.ofys.ui.controls.ControlDecorator;
import ca.ralvivio.ofys.ui.controls.ControlWrapper;
import ca.ralvivio.ofys.ui.controls.EditorInput;
import ca.ralvivio.ofys.ui.controls.FontAwareCLabel;
import ca.ralvivio.ofys.ui.controls.FontAwareComposite;
import ca.ralvivio.ofys.ui.controls.FontAwareHyperlink;
import ca.ralvivio.ofys.ui.controls.IControl;
import ca.ralvivio.ofys.ui.controls.MyMaskedText;
import ca.ralvivio.ofys.ui.controls.PostalCodeText;
import ca.ralvivio.ofys.ui.controls.form.MyButton;
import ca.ralvivio.ofys.ui.controls.form.MyLabel;
import ca.ralvivio.ofys.ui.controls.form.MyText;
import ca.ralvivio.ofys.ui.controls.template.completion.TemplateAssistText;
import ca.ralvivio.ofys.ui.controls.windows.AbstractSingleInputWindows;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.ofys.ui.person.PersonUiPlugin;
import ca.ralvivio.ofys.ui.person.patient.ExpCamText;
import ca.ralvivio.ofys.ui.person.patient.PatientMultiEditor;
import ca.ralvivio.ofys.ui.person.patient.PatientUtil;
import ca.ralvivio.ofys.ui.person.print.PatientPrintDialog;
import ca.ralvivio.util1.JoinList;
import ca.ralvivio.util1.StringUtils;

import java.awt.Desktop;
import java.io.IOException;
import java.io.Serializable;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.commons.text.WordUtils;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Abstract so that a subclass decides how the fields are filled from the patient; this base class
 * only creates, places and wires the widgets and builds the flag row.
 */
public abstract class BaseVerySimplePatientControl extends FontAwareComposite {

	/**
	 * Localized texts are looked up once, when the class loads, and used as tooltips, as the
	 * record-number title, or as words in the laboratory and scan summary line.
	 */
	protected final static String AGE = Messages.getString("AGE"); //$NON-NLS-1$

	private final static String NOM = Messages.getString("BaseVerySimplePatientControl.NOM"); //$NON-NLS-1$

	private final static String PRENOM = Messages.getString("BaseVerySimplePatientControl.PRENOM"); //$NON-NLS-1$

	private final static String DDN = Messages.getString("BaseVerySimplePatientControl.DDN"); //$NON-NLS-1$

	private final static String MSG_SEXE = Messages.getString("BaseVerySimplePatientControl.MSG_SEXE"); //$NON-NLS-1$

	private final static String DOSSIER = Messages.getString("BaseVerySimplePatientControl.DOSSIER"); //$NON-NLS-1$

	protected final static String NO_DOSSIER_PT = Messages.getString("NO_DOSSIER"); //$NON-NLS-1$

	private final static String NAM = Messages.getString("BaseVerySimplePatientControl.NAM"); //$NON-NLS-1$

	private final static String EXPNAM = Messages.getString("BaseVerySimplePatientControl.EXPNAM"); //$NON-NLS-1$

	private final static String ADRS1 = Messages.getString("BaseVerySimplePatientControl.ADRS1"); //$NON-NLS-1$

	private final static String PROV = Messages.getString("BaseVerySimplePatientControl.PROV"); //$NON-NLS-1$

	private final static String VILLE = Messages.getString("BaseVerySimplePatientControl.VILLE"); //$NON-NLS-1$

	private final static String CP = Messages.getString("BaseVerySimplePatientControl.CP"); //$NON-NLS-1$

	private final static String PAYS = Messages.getString("BaseVerySimplePatientControl.PAYS"); //$NON-NLS-1$

	private final static String NOTE = Messages.getString("BaseVerySimplePatientControl.NOTE"); //$NON-NLS-1$

	private final static String CONTACT1 = Messages.getString("BaseVerySimplePatientControl.CONTACT1"); //$NON-NLS-1$

	private final static String CONTACT2 = Messages.getString("BaseVerySimplePatientControl.CONTACT2"); //$NON-NLS-1$

	private final static String A_REGLER = Messages.getString("A_REGLER"); //$NON-NLS-1$

	private final static String A_VOIR = Messages.getString("A_VOIR"); //$NON-NLS-1$

	private final static String MESSAGERIE_TEXTE = Messages.getString("MESSAGERIE_TEXTE"); //$NON-NLS-1$

	/**
	 * Toolkit kept from createMyControl and handed to every flag control made in createFlags; its
	 * background is the light grey used for the text fields.
	 */
	private FormToolkit toolkit;

	protected MyText txtLastName;

	protected MyText txtFirstName;

	/**
	 * Record number shown at the top; activating it opens the full patient editor on its general
	 * page.
	 */
	protected PatientRecordNumberLink lblPatientRecordNumber;

	protected MyText txtPatientRecordNumber;

	protected MyText txtHealthInsuranceNumber;

	protected MyMaskedText txtExpirationCAM;

	protected MyText txtStreet;

	protected PostalCodeText txtPostalCode;

	protected MyText cmbProvince;

	protected MyText cmbCity;

	protected MyText cmbCountry;

	protected MyMaskedText txtPhone;

	protected MyMaskedText txtPhone2;

	/**
	 * Shows the patient's main email; activating it opens the desktop mail client unless the text
	 * is empty or equals the COURRIEL_PRINC_ABSENT message.
	 */
	protected FontAwareHyperlink lblcourriel;

	/**
	 * Icon that opens the short-message window when clicked with the mouse.
	 */
	protected MyLabel lblMessagerie;

	protected TemplateAssistText txtNote;

	protected MyText txtBirthDate;

	protected MyText lblAge;

	protected MyText cmbGender;

	protected MyButton btnPrint;

	/**
	 * Holds the flag row; flagsParent is the inner composite it builds on the first result and
	 * rebuilds in place on later ones.
	 */
	protected CallbackComposite flagsCallbackComposite;

	protected FontAwareComposite flagsParent;

	/**
	 * Set only through setPatient, which also triggers showDataObject.
	 */
	private IPatient patient;

	/**
	 * All widgets are built by createMyControl(this). Because that method is overridable and runs
	 * inside this constructor, an override runs before any subclass field initializers.
	 */
	public BaseVerySimplePatientControl(Composite parent, FormToolkit toolkit) {
		super(parent, SWT.NONE);
		createMyControl(this);
	}

	protected void createMyControl(Composite parent) {
		FormToolkit toolkit = UI.createToolKit(parent);
		// Registers the grey under this key for disabled fields, then removes borders and gives
		// the toolkit a grey background while the composite itself stays white, so the fields
		// appear as grey boxes on white.
		toolkit.getColors().createColor("DISABLED_BACKGROUND_COLOR", 220, 220, 220); //$NON-NLS-1$
		toolkit.setBorderStyle(SWT.NULL);
		Color white = ResourceGetter.getColor(255, 255, 255);
		toolkit.getColors().setBackground(ResourceGetter.getColor(220, 220, 220));
		setBackground(white);
		this.toolkit = toolkit;
		this.txtLastName = new MyText(parent, SWT.NONE, toolkit);
		this.txtLastName.setToolTipText(NOM);
		this.txtFirstName = new MyText(parent, SWT.NONE, toolkit);
		this.txtFirstName.setToolTipText(PRENOM);
		this.txtBirthDate = new MyText(parent, "", SWT.LEFT, toolkit); //$NON-NLS-1$
		this.txtBirthDate.setToolTipText(DDN);
		this.lblAge = new MyText(parent, "", SWT.LEFT, toolkit); //$NON-NLS-1$
		this.lblAge.setToolTipText(AGE);
		this.cmbGender = new MyText(parent, SWT.NONE, toolkit);
		this.cmbGender.getControl().setToolTipText(MSG_SEXE);
		// The record number is a hyperlink without underline, in the toolkit's active hyperlink
		// color, so it reads as a link on the white background.
		PatientRecordNumberLink link = new PatientRecordNumberLink(parent, SWT.NONE);
		link.setText(""); //$NON-NLS-1$
		link.setUnderlined(false);
		link.setFont(2,1);
		link.setBackground(white);
		link.setForeground(toolkit.getHyperlinkGroup().getActiveForeground());
		this.lblPatientRecordNumber = link;
		FontAwareCLabel lblRecordNumberTitle = new FontAwareCLabel(parent, SWT.NONE);
		lblRecordNumberTitle.setBackground(white);
		lblRecordNumberTitle.setText(NO_DOSSIER_PT);
		lblRecordNumberTitle.setFont(2, 1);
		this.txtPatientRecordNumber = new MyText(parent, toolkit);
		this.txtPatientRecordNumber.setToolTipText(DOSSIER);
		this.txtHealthInsuranceNumber = new MyText(parent, SWT.NONE, toolkit);
		this.txtHealthInsuranceNumber.setToolTipText(NAM);
		// ExpCamText is the concrete type behind the field declared as MyMaskedText.
		this.txtExpirationCAM = new ExpCamText(parent, SWT.NONE, toolkit);
		this.txtExpirationCAM.setToolTipText(EXPNAM);
		this.txtStreet = new MyText(parent, SWT.NONE, toolkit);
		this.txtStreet.setToolTipText(ADRS1);
		this.cmbCity = new MyText(parent, SWT.NONE, toolkit);
		this.cmbCity.getControl().setToolTipText(VILLE);
		this.cmbCountry = new MyText(parent, SWT.NONE, toolkit);
		this.cmbCountry.getControl().setToolTipText(PAYS);
		this.cmbProvince = new MyText(parent, SWT.NONE, toolkit);
		this.cmbProvince.getControl().setToolTipText(PROV);
		this.txtPostalCode = new PostalCodeText(parent, SWT.NONE, toolkit);
		this.txtPostalCode.getMaskedText().setToolTipText(CP);
		this.txtPhone = new MyMaskedText(parent, SWT.NONE, toolkit);
		this.txtPhone.setToolTipText(CONTACT1);
		this.txtPhone2 = new MyMaskedText(parent, SWT.NONE, toolkit);
		this.txtPhone2.setToolTipText(CONTACT2);
		this.lblcourriel = new FontAwareHyperlink(parent, SWT.NONE);
		this.lblcourriel.setText(""); //$NON-NLS-1$
		this.lblcourriel.setUnderlined(false);
		this.lblcourriel.setFont(2,0);
		this.lblcourriel.setBackground(white);
		this.lblcourriel.setForeground(toolkit.getHyperlinkGroup().getActiveForeground());
		this.lblMessagerie = new MyLabel(parent, SWT.NONE);
		this.lblMessagerie.setImage(ResourceGetter.getImage("images/messagerie.png")); //$NON-NLS-1$
		this.lblMessagerie.setToolTipText(MESSAGERIE_TEXTE);
		this.lblMessagerie.setBackground(white);
		// The note takes the toolkit's grey background and the contact-note completion type;
		// setControlEnabled keeps it read-only.
		this.txtNote = new TemplateAssistText(parent, SWT.V_SCROLL | SWT.H_SCROLL, toolkit);
		this.txtNote.getStyledText().setBackground(toolkit.getColors().getBackground());
		this.txtNote.setType(XCompletionProposalType.CONTACT_INFORMATION_NOTE);
		this.txtNote.getStyledText().setToolTipText(NOTE);
		btnPrint = new MyButton(parent, SWT.PUSH);
		Image print = ResourceGetter.getImage("images/print-icon16.png");
		btnPrint.setToolTipText(Messages.getString("IMPRIMER", new String[0]));
		btnPrint.setImage(print);
		// The print button starts disabled; the handler also ignores clicks while no patient is
		// set.
		btnPrint.setEnabled(false);
		btnPrint.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if(getPatient() != null) {
					// The dialog receives PatientUtil.getBasePatient of the current patient and is
					// centered on this panel's shell before it opens.
					PatientPrintDialog dialog = new PatientPrintDialog(getShell(), PatientUtil.getBasePatient(getPatient()));
					UI.centerComposite(dialog.getShell(), getShell());
					dialog.open();
				}
			}
		});
		lblPatientRecordNumber.addHyperlinkListener(new HyperlinkAdapter() {
			@Override
			public void linkActivated(HyperlinkEvent e) {
				if(getPatient() != null) {
					// The editor is opened on the XPatient form of the current patient; the result
					// is checked for null before switching to the general page.
					@SuppressWarnings("restriction")
					PatientMultiEditor editor = (PatientMultiEditor) BaseEditor.openEditorSafe(new EditorInput(
							PatientUtil.getXPatient(getPatient())), PatientMultiEditor.class.getName());
					if(editor != null) {
						editor.setActivePage(editor.getiGeneralPage());
					}
				}
			}
		});
		lblcourriel.addHyperlinkListener(new HyperlinkAdapter() {
			@Override
			public void linkActivated(HyperlinkEvent e) {
				// Both desktop checks run before the text is read, so they apply even when the
				// link shows the placeholder.
				if (!Desktop.isDesktopSupported()) {
					throw new RuntimeException("desktop doesn't support mailto; mail is dead anyway ;)");
				}
				Desktop desktop = Desktop.getDesktop();
				if (!desktop.isSupported(Desktop.Action.MAIL)) {
					throw new RuntimeException("desktop doesn't support mailto; mail is dead anyway ;)");
				}
				// The link text is used as the address itself; placeholder or empty text opens
				// nothing.
				String mail = lblcourriel.getText();
				if(!Messages.getString("COURRIEL_PRINC_ABSENT", new String[0]).equals(mail)) //$NON-NLS-1$ //$NON-NLS-2$
				try{
					if(StringUtils.isNotEmpty(mail)) {
						URI mailto;
						// Text that is not valid in a URI makes the constructor throw
						// URISyntaxException, which is only printed, as is an IOException from the
						// mail client.
						mailto = new URI("mailto:" + mail);
						desktop.mail(mailto);
					}
				} catch (URISyntaxException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		});
		lblMessagerie.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				// Only a patient with a non-empty cell number gets the window; for anyone else a
				// click does nothing.
				if (getPatient() != null && StringUtils.isNotEmpty(getPatient().getCell())) {
					AbstractSingleInputWindows apptWindow = new AbstractSingleInputWindows(
							UI.getWorkbenchShell(), Messages.getString("MESSAGES", new String[0]),null) {//$NON-NLS-1$
								// Shadows the outer txtNote: inside the dialog this field is the
								// message editor.
								protected TemplateAssistText txtNote;

								@Override
								protected boolean btnPressed(int btnId) {
									// Copies the typed text into input for any button id; the
									// caller reads it back with getInput only when open returns
									// Window.OK.
									input = txtNote.getText();
									return true;
								}

								@Override
								protected IControl createControlOverride(Composite parent, FormToolkit toolkit) {
									MyLabel lblInfo = new MyLabel(parent, SWT.WRAP);
									// Wraps the instruction text at 80 columns so the label stays
									// narrow.
									String message = WordUtils.wrap(Messages.getString("MSG_TEXTO_COURT", new String[0]), 80);
									lblInfo.setText(message);
									this.txtNote = new TemplateAssistText(parent, SWT.V_SCROLL | SWT.WRAP, toolkit);
									this.txtNote.setType(XCompletionProposalType.MESSAGERIE_TEXT);
									ControlDecorator.decorateWithEditProposal(this.txtNote, SWT.LEFT | SWT.TOP);
									// Caps the message at 160 characters.
									this.txtNote.getStyledText().setTextLimit(160);
									// The label spans the top at full width and the editor sits 5
									// px below it, full width and 120 px high.
									parent.setLayout(new FormLayout());
									FormData data = new FormData();
									data.top = new FormAttachment(0);
									data.left = new FormAttachment(0);
									data.right = new FormAttachment(100);
									lblInfo.setLayoutData(data);
									data = new FormData();
									data.top = new FormAttachment(lblInfo.getControl(), 5);
									data.left = new FormAttachment(0);
									data.right = new FormAttachment(100);
									data.height = 120;
									this.txtNote.getControl().setLayoutData(data);
									// Only the editor is wrapped and returned as the dialog's
									// control.
									ControlWrapper control = new ControlWrapper(this.txtNote.getControl());
									return control;
								}
							};
					int repUri = apptWindow.open();
					if (repUri == Window.OK) {
						String message = (String) apptWindow.getInput();
						if (StringUtils.isNotEmpty(message)) {
							StatusException[] statusException = new StatusException[1];
							try {
								IPatient patient = getPatient();
								if (patient != null) {
									// The accent-stripped text is what is sent; the map carries
									// the patient id under id, that text under txt and the cell
									// number under no.
									String messageBase = StringUtils.removeAccent(message);
									HashMap<String, Serializable> mapAppt = new HashMap<String, Serializable>();
									mapAppt.put("id", patient.getId()); //$NON-NLS-1$
									mapAppt.put("txt", messageBase); //$NON-NLS-1$
									mapAppt.put("no", patient.getCell()); //$NON-NLS-1$
									// Sent with the current session from the application's global
									// instances.
									ReturnObject response = AppointmentAccessorClient.getInstance().sendTexto(
											Application.get().getGlobalInstances().getSession(), mapAppt);
									// A refusal comes back as the reply's status, not as an exception.
									if (response != null && !response.getStatus().isOkToProceed()) {
										MessageUtil.show(getShell(), response.getStatus());
									}
								}
							} catch (StatusException e1) {
								statusException[0] = e1;
							} catch (Exception e2) {
								// Any exception other than StatusException is rethrown wrapped in
								// a RuntimeException.
								throw new RuntimeException(e2);
							}
						}
					}
				}
			}
		});
		// A second toolkit with a white background, so the flag row blends with the panel rather
		// than with the grey fields.
		FormToolkit toolkit2 = UI.createToolKit(parent);
		toolkit2.getColors().createColor("DISABLED_BACKGROUND_COLOR", 220, 220, 220); //$NON-NLS-1$
		toolkit2.getColors().setBackground(ResourceGetter.getColor(255, 255, 255));
		toolkit2.setBorderStyle(SWT.NULL);
		// The first result goes to createLoadedComposite, which builds flagsParent; later results
		// go to updateLoadedComposite, which rebuilds the same composite. Both pass through
		// toFlags, so a null response or a null object becomes an empty XPatientFlags.
		flagsCallbackComposite = new CallbackComposite(parent, 12288, toolkit2) {
			@Override
			protected FontAwareComposite createLoadedComposite(Composite parent, FormToolkit toolkit,
					ReturnObject response) {
				flagsParent = new FontAwareComposite(parent, SWT.NONE);
				toolkit.adapt(flagsParent);
				createFlags(flagsParent, this.toFlags(response));
				return flagsParent;
			}

			@Override
			protected void updateLoadedComposite(ReturnObject response) {
				createFlags(flagsParent, this.toFlags(response));
			}

			private XPatientFlags toFlags(ReturnObject response) {
				return (XPatientFlags) ((response == null || response.getObj() == null) ? new XPatientFlags() : response
						.getObj());
			}
		};
		flagsCallbackComposite.getStackLayout().marginWidth = 0;
		toolkit2.adapt(this.flagsCallbackComposite);
		// Shows an empty flag set at once so the row exists before any real flags arrive.
		flagsCallbackComposite.showLoadedCompositeInSwtThread(new ReturnObject(new XPatientFlags()));
		FormLayout layout = new FormLayout();
		layout = new FormLayout();
		// Every attachment below gets 3 px of spacing, inside a 5 px vertical and 3 px horizontal
		// margin.
		layout.spacing = 3;
		layout.marginHeight = 5;
		layout.marginWidth = 3;
		parent.setLayout(layout);

		FormData data = new FormData();
		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		lblRecordNumberTitle.setLayoutData(data);

		data = new FormData();
		// The record number is centered vertically on its title and stretches up to the print
		// button, which is pinned at the top right.
		data.top = new FormAttachment(lblRecordNumberTitle, 0, SWT.CENTER);
		data.left = new FormAttachment(lblRecordNumberTitle);
		data.right = new FormAttachment(btnPrint.getControl());
		this.lblPatientRecordNumber.setLayoutData(data);
		
		// Each row below attaches its top to the control above, with left and right edges given as
		// percentages of the width. Example: last name spans 0 to 51 percent and first name takes
		// the rest, from last name's right edge to 100.
		data = new FormData();
		data.top = new FormAttachment(this.lblPatientRecordNumber, 5);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(51);
		this.txtLastName.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(this.lblPatientRecordNumber, 5);
		data.left = new FormAttachment(this.txtLastName.getControl());
		data.right = new FormAttachment(100);
		this.txtFirstName.setLayoutData(data);

		data = new FormData();
		// Birth date and age are centered vertically on the gender field, which sits below last
		// name, so the three share a row: birth date 0 to 40 percent, age to 70, gender to 100.
		data.top = new FormAttachment(cmbGender.getControl(), 0, SWT.CENTER);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(40);
		this.txtBirthDate.getControl().setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(cmbGender.getControl(), 0, SWT.CENTER);
		data.left = new FormAttachment(this.txtBirthDate.getControl());
		data.right = new FormAttachment(70);
		this.lblAge.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(this.txtLastName.getControl());
		data.left = new FormAttachment(lblAge.getControl());
		data.right = new FormAttachment(100);
		this.cmbGender.getControl().setLayoutData(data);

		// Next row: record number 0 to 25 percent, insurance number to 75, expiry to 100.
		data = new FormData();
		data.top = new FormAttachment(this.cmbGender.getControl());
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(25);
		this.txtPatientRecordNumber.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(this.cmbGender.getControl());
		data.left = new FormAttachment(this.txtPatientRecordNumber.getControl());
		data.right = new FormAttachment(75);
		this.txtHealthInsuranceNumber.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(this.cmbGender.getControl());
		data.left = new FormAttachment(this.txtHealthInsuranceNumber.getControl());
		data.right = new FormAttachment(100);
		this.txtExpirationCAM.setLayoutData(data);

		// Street takes 0 to 60 percent with city after it; the next row has province 0 to 29,
		// country to 58 and postal code to 100.
		data = new FormData();
		data.top = new FormAttachment(this.txtPatientRecordNumber.getControl());
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(60);
		this.txtStreet.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(this.txtPatientRecordNumber.getControl());
		data.left = new FormAttachment(this.txtStreet.getControl());
		data.right = new FormAttachment(100);
		this.cmbCity.getControl().setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(this.txtStreet.getControl());
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(29);
		this.cmbProvince.getControl().setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(this.txtStreet.getControl());
		data.left = new FormAttachment(this.cmbProvince.getControl());
		data.right = new FormAttachment(58);
		this.cmbCountry.getControl().setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(this.txtStreet.getControl());
		data.left = new FormAttachment(this.cmbCountry.getControl());
		data.right = new FormAttachment(100);
		this.txtPostalCode.getMaskedText().setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(this.txtPostalCode.getMaskedText().getControl());
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(50);
		this.txtPhone.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(this.txtPostalCode.getMaskedText().getControl());
		data.left = new FormAttachment(this.txtPhone.getControl());
		data.right = new FormAttachment(100);
		this.txtPhone2.setLayoutData(data);

		data = new FormData();
		// The message icon sits at the right edge, pulled 3 px up toward the phone row and 27 px
		// high; the email link fills the space to its left.
		data.top = new FormAttachment(this.txtPhone.getControl(), -3);
		data.right = new FormAttachment(100);
		data.height = 27;
		this.lblMessagerie.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(this.txtPhone.getControl(), 2);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(lblMessagerie.getControl());
		this.lblcourriel.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(this.lblcourriel, 2);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		data.height = 35;
		// The note is fixed at 35 px, and the flag area below it takes all remaining height down
		// to the bottom edge.
		this.txtNote.getControl().setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(0);
		data.right = new FormAttachment(100);
		this.btnPrint.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(this.txtNote.getControl());
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		data.bottom = new FormAttachment(100);
		this.flagsCallbackComposite.setLayoutData(data);
		// Fields start non-editable.
		setControlEnabled(false);
	}

	/**
	 * Disposes every child of the flag composite and lays it out again; a null or disposed parent
	 * is a no-op.
	 */
	protected void disposeFlags(Composite parent) {
		if(parent == null || parent.isDisposed()) {
			return;
		}
		for (Control c: parent.getChildren()) {
			c.dispose();
		}
		parent.layout(true, true);
	}

	/**
	 * Rebuilds the whole flag row from flags and the current patient, so each call replaces the
	 * previous flags instead of adding to them.
	 */
	protected void createFlags(Composite parent, XPatientFlags flags) {
		if(parent.isDisposed()) {
			return;
		}
		disposeFlags(parent);
		IPatient patient = getPatient();
		boolean showPatientOther = true, showRdvs = true, showLab = true, showDoc = true;
		boolean showDossier = true;
		boolean showToAll = true;
		XConsentement consent = null;
		XConsentement consentement;
		// Rights are limited only when the patient is an XPatient with a non-empty consent list;
		// the loop keeps the first consent whose anchor user id equals the logged-in user's id.
		if(patient instanceof XPatient) {
			// Vérification droits
			Integer idUser = Application.get().getGlobalInstances().getSession().getUser().getId();
			XPatient xsp = (XPatient) patient;
			if(!xsp.getConsentement().isEmpty()) {
				showToAll = false;
				for(Iterator iterator1 = xsp.getConsentement().iterator(); iterator1.hasNext();) {
				    consentement = (XConsentement) iterator1.next();
				    if(consentement.getIdUserAnchor().equals(idUser) ) {
				    	consent = consentement;
				    	break;
				    }
				 }
			}
		}
		boolean checkDroit = false;
		// checkDroit is true only when the list is non-empty and a matching consent was found.
		if(!showToAll) {
			if(consent != null) {
				checkDroit = true;
			}
		}
		// Example: a consent list with no entry for this user gives showToAll false and checkDroit
		// false, so every category below is hidden; an empty list or a patient that is not an
		// XPatient shows everything.
		showPatientOther = showToAll || (checkDroit && consent.hasRightPatientOther());
		showRdvs = showToAll || (checkDroit && consent.hasRightRdvs());
		showLab = showToAll || (checkDroit && consent.hasRightLabo());
		showDoc = showToAll || (checkDroit && consent.hasRightDocument());
		showDossier = showToAll || (checkDroit && consent.hasRightDossier());
		// The DSQ control is added only when a patient is set, the command reports TRUE, and the
		// flags do not mark the DSQ data as valid.
		if(patient != null && Boolean.TRUE.equals(UI.genericExecuteCommandSafe(PersonUiPlugin.getDefault(),
				"ca.ralvivio.ofys.ui.dsq.IsDSQEnabled", Boolean.TRUE)) && patient != null) { //$NON-NLS-1$
			if (flags != null && !Boolean.TRUE.equals(flags.isDsqDataValid)) {
				new DSQSearchFlagControl(parent, toolkit, patient, flags);
			}
		}
		// The scanned-record flag needs the patient-other right and getIsScanned equal to TRUE;
		// its icon is scaled to 20 by 20.
		if(showPatientOther && patient != null && Boolean.TRUE.equals(patient.getIsScanned())) {
			new FlagControl(parent, ResourceGetter.getScaledImageFixed(
					"images/flags/Printer-icon32.png", 20.0F, 20.0F), Messages.getString("DOSSIER_NUMERISE", new String[0]), toolkit); //$NON-NLS-1$
		}
		  
		boolean pass = false;
		if (pass || flags.flags != null) {
			if(pass || showDossier) {
				// ALLERGIE wins over NO_KNOWN_ALLERGY through the else-if, so at most one allergy
				// flag appears.
				if (pass || flags.flags.contains(PatientFlag.ALLERGIE)) {
					new PatientFlagFlagControl(parent, toolkit, patient, PatientFlag.ALLERGIE);
				} else if(pass || flags.flags.contains(PatientFlag.NO_KNOWN_ALLERGY)) {
					new PatientFlagFlagControl(parent, toolkit, patient, PatientFlag.NO_KNOWN_ALLERGY);
				}
				if (pass || flags.flags.contains(PatientFlag.ENCOUNTER_TO_REVIEW)) {
					new PatientFlagFlagControl(parent, toolkit, patient, PatientFlag.ENCOUNTER_TO_REVIEW);
				}
			}
			if ((pass || showRdvs) && (pass || flags.flags.contains(PatientFlag.NEXT_RDV_IN_NEXT_MONTH))) {
				new PatientFlagFlagControl(parent, toolkit, patient, PatientFlag.NEXT_RDV_IN_NEXT_MONTH);
			}
			if ((pass || showPatientOther) && (pass || flags.flags.contains(PatientFlag.PAST_RECALL))) {
				new PatientFlagFlagControl(parent, toolkit, patient, PatientFlag.PAST_RECALL);
			}
			if ((pass || showRdvs) && (pass || flags.flags.contains(PatientFlag.RDV_LATE))) {
				new PatientFlagFlagControl(parent, toolkit, patient, PatientFlag.RDV_LATE);
			}
			// Clinical reminders also require the user's SEE_ENCOUNTER right, on top of the record
			// right.
			if ((pass || showDossier) && (pass || Application.get().getGlobalInstances().hasRight(XRight.SEE_ENCOUNTER))
					&& (pass || flags.flags.contains(PatientFlag.CLINICAL_REMINDERS))) {
				new PatientFlagFlagControl(parent, toolkit, patient, PatientFlag.CLINICAL_REMINDERS);
			}
		}
		// Lines are joined with newlines into one combined label. Example: laboToResolve 2 and
		// laboToSee null give "LABO: 2 " then A_REGLER, then ", - " then A_VOIR.
		JoinList list = new JoinList("\n");
		if (pass || showLab) {
			// A category is skipped only when both of its counts are null or zero.
			boolean none = (flags.laboToSee == null || flags.laboToSee.intValue() == 0)
					&& (flags.laboToResolve == null || flags.laboToResolve.intValue() == 0);
			if (pass || !none) {
				list.add(new StringBuilder().append("LABO: ") //$NON-NLS-1$
						.append(flags.laboToResolve == null ? "-" : String.valueOf(flags.laboToResolve)) //$NON-NLS-1$
						.append(" ").append(BaseVerySimplePatientControl.A_REGLER).append(", ") //$NON-NLS-1$ //$NON-NLS-2$
						.append(flags.laboToSee == null ? "-" : String.valueOf(flags.laboToSee)) //$NON-NLS-1$
						.append(" ").append(BaseVerySimplePatientControl.A_VOIR).toString()); //$NON-NLS-1$
			}
		}
		if (pass || showDoc) {
			boolean none = (flags.scanToSee == null || flags.scanToSee.intValue() == 0)
					&& (flags.scanToResolve == null || flags.scanToResolve.intValue() == 0);
			if (pass || !none) {
				list.add(new StringBuilder().append("SCAN: ") //$NON-NLS-1$
						.append(flags.scanToResolve == null ? "-" : String.valueOf(flags.scanToResolve)) //$NON-NLS-1$
						.append(" ").append(BaseVerySimplePatientControl.A_REGLER).append(", ") //$NON-NLS-1$ //$NON-NLS-2$
						.append(flags.scanToSee == null ? "-" : String.valueOf(flags.scanToSee)) //$NON-NLS-1$
						.append(" ").append(BaseVerySimplePatientControl.A_VOIR).toString()); //$NON-NLS-1$
			}
		}
		if(pass || !list.isEmpty()) {
			// Laboratory and scan lines share one flag control, created only when at least one
			// line was added.
			new LaboAndScanFlagControl(parent, list.toString(), toolkit);
		}
		// The patient alert flag needs the patient-other right.
		if (flags.patientAlert != null && showPatientOther) {
			new PatientAlertFlagControl(parent, flags.patientAlert, toolkit);
		}
		// A wrapping horizontal row with 5 px gaps, so flags flow onto extra lines when the panel
		// is narrow.
		RowLayout layout = new RowLayout(SWT.HORIZONTAL);
		layout.spacing = 5;
		layout.marginLeft = 0;
		layout.justify = false;
		layout.pack = true;
		layout.wrap = true;
		parent.setLayout(layout);
		parent.layout(true,true);
	}

	/**
	 * Fills the widgets from getPatient; called by setPatient after the field is stored.
	 */
	public abstract void showDataObject();

	public IPatient getPatient() {
		return this.patient;
	}

	/**
	 * The field must be set before showDataObject runs, because the subclass reads the patient
	 * back through getPatient.
	 */
	public void setPatient(IPatient patient) {
		this.patient = patient;
		showDataObject();
	}

	/**
	 * Switches editing on or off for the entry fields; the note stays read-only whatever the
	 * value, and birth date and age are not touched here.
	 */
	public void setControlEnabled(boolean enabled) {
		this.txtLastName.setEditable(enabled);
		this.txtFirstName.setEditable(enabled);
		this.cmbGender.setEditable(enabled);
		this.txtPhone.setEditable(enabled);
		this.txtPhone2.setEditable(enabled);
		this.txtNote.getStyledText().setEditable(false);
		this.txtStreet.setEditable(enabled);
		this.cmbCity.setEditable(enabled);
		this.cmbProvince.setEditable(enabled);
		this.txtPostalCode.getMaskedText().setEditable(enabled);
		this.cmbCountry.setEditable(enabled);
		this.txtPatientRecordNumber.setEditable(enabled);
		this.txtHealthInsuranceNumber.setEditable(enabled);
		this.txtExpirationCAM.setEditable(enabled);
	}

	@Override
	public void setFont(Font font) {
		super.setFont(font);
	}

	/**
	 * Returns defaultIfNull for null, otherwise the object's toString. Example: get(null, "-")
	 * gives "-", and get(5, "-") gives "5".
	 */
	protected String get(Object o, String defaultIfNull) {
		if (o == null) {
			return defaultIfNull;
		}
		return o.toString();
	}
}
