/*
 * Builds a modal SWT dialog for entering one RAMQ billing request for an appointment, its patient
 * and the appointment's professional. The constructor checks its inputs and server access, then
 * createChilds builds the widgets, wires their listeners, fetches the professional's letter codes
 * and modifiers, and prefills an existing request through fillValue. The user edits a CIM9
 * diagnosis, free text, notes and up to three rows of codes, each row with one modifier. The
 * combos only type letters into the row's text fields. ok() turns every code token into a
 * FacturationE and sends the whole FacturationP through the web service client, while open()
 * blocks until either button closes the shell.
 */
package ca.ralvivio.ofys.ui.appointment.billing;

import ca.ralvivio.factramq.AutoCode;
import ca.ralvivio.factramq.AutoMod;
import ca.ralvivio.factramq.CodeModAuto;
import ca.ralvivio.factramq.FacturationE;
import ca.ralvivio.factramq.FacturationP;
import ca.ralvivio.factramq.WSFactRamqClient;
import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.client.modules.person.DefaultNamValidatorService;
import ca.ralvivio.ofys.data.dataaccess.BaseAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.IAppointment;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XCode;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XCodeClassification;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.status.IStatus;
import ca.ralvivio.ofys.ui.controls.CodeSearchComposite;
import ca.ralvivio.ofys.ui.controls.CodeSearchTextAccessor;
import ca.ralvivio.ofys.ui.controls.MyMask;
import ca.ralvivio.ofys.ui.controls.MyMaskedText;
import ca.ralvivio.ofys.ui.controls.NoSessionWarningComposite;
import ca.ralvivio.ofys.ui.controls.form.ISearchTextListener;
import ca.ralvivio.ofys.ui.controls.form.MyButton;
import ca.ralvivio.ofys.ui.controls.form.MyLabel;
import ca.ralvivio.ofys.ui.controls.form.MySearchText;
import ca.ralvivio.ofys.ui.controls.form.MyText;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.ofys.ui.person.PersonUiPlugin;
import ca.ralvivio.util1.ProviderAR;
import ca.ralvivio.util1.StringUtils;
import ca.ralvivio.util1.date.DateUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.CharUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * The deprecation suppression covers the Integer(int) constructors used for the day number and the
 * toComplete flag. Callers are expected to check the patient with the static valid() first, then
 * construct the dialog and call open().
 */
@SuppressWarnings("deprecation")
public class DoBillingRamqDialog {

	/**
	 * Used only by ComboCodeSelectionListener, to record a selection it could not turn into a
	 * letter.
	 */
	private static final Logger logger = Logger.getLogger(DoBillingRamqDialog.class.getName());
	
	/**
	 * User-facing French texts. OK and ANNULER come from the Messages bundle and the rest are
	 * fixed strings.
	 */
	private static final String OK = Messages.getString("OK");
	private static final String ANNULER = Messages.getString("ANNULER");
	private static final String MEDECIN = "Médecin : ";
	private static final String CODE = "Code (cim9)";
	private static final String DESCR = "Renseignements complémentaires";
	/**
	 * ok() sets a diagnosis code only when the search field holds a resolved XCode, so a blank
	 * field leaves the code unset in the request.
	 */
	private static final String INFO_DX = "(Laissez la case \"Code\" vide si vous voulez que MED-Office reprenne le dernier diagnostic de facturation du patient)";
	private static final String NOTE = "Note";
	/**
	 * The dialog sends the note text as typed and never looks for the @ prefix itself.
	 */
	private static final String NOTE_TTT = "Précédez les lignes à mettre dans les renseignements complémentaires par un caractère @";
	private static final String CODES = "Codes";
	private static final String MODIF = "Modificateurs";
	private static final String TO_COMPLETE = "Demande de paiement à valider manuellement dans MED-Office";
	private static final String TXT_CODE_TTT = "Vous pouvez saisir une lettre correspondant à un code automatique ou plusieurs lettres. Vous pouvez aussi saisir le code en chiffres. Veuillez séparer les codes en chiffres par un espace.";
	/**
	 * ok() copies each row's single modifier onto every code token of that same row.
	 */
	private static final String TXT_MOD_TTT = "Vous pouvez saisir une lettre correspondant à un modificateur automatique ou mettre le modificateur directement en chiffres. Veuillez mettre un maximum de 1 modificateur ici (une lettre ou un chiffre, p.ex. 019).";
	private static final String NAM_INVALIDE = "Le patient du rendez-vous doit avoir un nam valide pour pouvoir facturer";
	
	/**
	 * Created in the constructor and closed by ok() or cancel(). open() waits on it.
	 */
	private final Shell dialog;
	
	private MySearchText txtDxCode;
	private MyText txtDxDescr;
	private MyText txtNotes;
	/**
	 * The combos, text fields and modifier fields form three parallel rows. Listeners only link
	 * widgets that share a row number, so row 2's combo never writes into row 1.
	 */
	private Combo cmbCodeAuto1;
	private Combo cmbCodeAuto2;
	private Combo cmbCodeAuto3;
	private Combo cmbModAuto1;
	private Combo cmbModAuto2;
	private Combo cmbModAuto3;
	private MyMaskedText txtCode1;
	private MyMaskedText txtMod1;
	private MyMaskedText txtCode2;
	private MyMaskedText txtMod2;
	private MyMaskedText txtCode3;
	private MyMaskedText txtMod3;
	/**
	 * Read and written as the request's toComplete flag: checked is 1, unchecked is 0.
	 */
	private MyButton chkToComplete;
	
	/**
	 * Must exist before createChilds runs, because every My* widget there is created through it.
	 */
	private FormToolkit toolkit;
	
	
	private final IAppointment appointment;
	private final IPatient patient;
	/**
	 * Resolved from the appointment's professional id. Its RAMQ agency number and trimmed code key
	 * both the prefill lookup and the final submission, and createChilds dereferences it without a
	 * null check.
	 */
	private final XBaseProfessionnal professionnal;

	/**
	 * Throws NullPointerException for a null appointment, a null appointment id or a null patient.
	 * The id is required because both the lookup and the submitted request are keyed on it.
	 */
	public DoBillingRamqDialog(Shell parent, IAppointment appointment, IPatient patient) {
		if (appointment == null)
			throw new NullPointerException("appointment");
		if (appointment.getId() == null)
			throw new NullPointerException("appointment.getId()");
		if (patient == null)
			throw new NullPointerException("patient");
		// Runs before the Shell is created, so a failure thrown here leaves no half-built window
		// behind.
		BaseAccessorClient.validThatServerIsAccessible(Application.get().getGlobalInstances().getConnectionInfo());
		this.patient = patient;
		this.professionnal = PersonUiPlugin.getDefault().getBaseProfessionnal(appointment.getIdProfessional());
		this.appointment = appointment;
		this.dialog = new Shell(parent, SWT.DIALOG_TRIM);
		// The title reads "Facturation RAMQ de <patient name> le <formatted appointment date>".
		this.dialog.setText("Facturation RAMQ de " + this.patient.getName() + " le "
				+ DateUtil.format(this.appointment.getDate()));
		Color white = ResourceGetter.getColor(255, 255, 255);
		ResourceGetter.linkResourceWithWidgetLife(white, dialog);
		this.dialog.setBackground(white);
		// Every child in createChilds is placed with FormData, so this layout must be FormLayout.
		// The 5-pixel margins and spacing add to the offsets given there.
		FormLayout layout = new FormLayout();
		layout.marginBottom = 5;
		layout.marginTop = 5;
		layout.marginLeft = 5;
		layout.marginRight = 5;
		layout.spacing = 5;
		this.dialog.setLayout(layout);
		toolkit = UI.createToolKit(dialog);
		// Must follow the toolkit creation, since createChilds uses the toolkit for each labelled
		// widget.
		createChilds(dialog);
	}
	

	/**
	 * Runs the default NAM validator with both number and Quebec checks turned on. It returns
	 * false after showing a warning when the status is WARNING or worse, and true when the status
	 * is less severe than WARNING. Character 13 is a carriage return that puts the message on a
	 * line below the patient's name, birthdate and sex.
	 */
	public static boolean valid(IPatient patient) {
		if (patient == null)
			throw new NullPointerException("patient");
		DefaultNamValidatorService validator = new DefaultNamValidatorService();
		validator.setDoValidNb(true);
		validator.setDoValidQc(true);
		IStatus status = validator.valid(patient);
		if (!status.isLessSevereThan(IStatus.Severity.WARNING)) {
			MessageUtil.warningMsg(UI.getWorkbenchShell(), patient.getNameBirthdateSex() + (char) 13 + NAM_INVALIDE);
			return false;
		}
		return true;
	}

	/**
	 * Builds every widget, wires the listeners, lays out the form and then prefills from the
	 * server. The masks give code fields 30 positions and modifier fields 3.
	 */
	private void createChilds(final Shell parent) {
		
		MyMask codeMask = new MyMask(MyMask.toLength('!', 30), 16);
		MyMask modMask = new MyMask(MyMask.toLength('!', 3), 16);
		
		MyLabel lblMedecin = new MyLabel(parent, MEDECIN + professionnal.getName() + " ("
				+ StringUtils.trim(professionnal.getCode()) + ")", SWT.NONE, toolkit);

		MyLabel lblDxCode = new MyLabel(parent, "Code (cim9)", SWT.NONE, toolkit);
		final MyLabel lblCodeDesc = new MyLabel(parent, null, SWT.WRAP, toolkit);
		
		txtDxCode = new MySearchText(parent, 8192, toolkit);
		// Restricts lookups in the diagnosis field to the CIM9 classification.
		txtDxCode.setSearchTextAccessor(new CodeSearchTextAccessor(XCodeClassification.CIM9));
		// Opens an application-modal child shell for browsing codes. Without a session it shows
		// only a warning composite. Otherwise the search composite is linked to txtDxCode as its
		// reference control, and its close() is overridden to close the surrounding shell.
		txtDxCode.getBtnSearch().addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				final Shell shell = new Shell(parent.getShell(), SWT.CLOSE | SWT.RESIZE | SWT.APPLICATION_MODAL);
				shell.setLayout(new FillLayout());
				if (Application.get().getGlobalInstances().getSession() == null) {
					new NoSessionWarningComposite(shell, SWT.NONE);
				} else {
					CodeSearchComposite searhComposite = new CodeSearchComposite(shell, SWT.NONE) {

						@Override
						public void close() {
							shell.close();
						}
					};
					searhComposite.setClassification(XCodeClassification.CIM9, false);
					searhComposite.setReferenceControl(txtDxCode);
				}
				UI.packAsParentDialog(shell);
				UI.centerComposite(shell, shell.getParent());
				shell.open();
			}
		});
		// The long description is shown as the label and the bare code as the field text. Both
		// providers return an empty string for null.
		txtDxCode.setLabelProvider(new ProviderAR<IDataObject, String>() {

			@Override
			public String get(IDataObject object) {
				if (object == null)
					return "";
				XCode d = (XCode)object;
				return d.getDescriptionLong();
			}
		});

		txtDxCode.setTextProvider(new ProviderAR<IDataObject, String>() {

			@Override
			public String get(IDataObject object) {
				if (object == null)
					return "";
				XCode d = (XCode)object;
				return d.getCode();
			}
		});
		// Only an XCode updates the description label, and a null or other object leaves the
		// previous text in place. Just that label is laid out again, because its wrapped height
		// changes with the description.
		txtDxCode.addSearchTextListener(new ISearchTextListener() {
			
			@Override
			public void objectReceived(IDataObject dataObject) {
				if (dataObject != null && dataObject instanceof XCode) {
					lblCodeDesc.setText(((XCode) dataObject).getDescriptionLong());
					lblCodeDesc.getParent().layout(new Control[]{lblCodeDesc.getControl()});
				}
			}
		});
		
		MyLabel lblDxMsg = new MyLabel(parent, INFO_DX, SWT.WRAP, toolkit);
		lblDxMsg.setForeground(new Color(Display.getDefault(), 70, 50, 50));

		MyLabel lblDxDescr = new MyLabel(parent, DESCR, SWT.NONE, toolkit);
		txtDxDescr = new MyText(parent, toolkit, SWT.BORDER | SWT.MULTI | SWT.WRAP);
		// Both free-text areas accept at most 200 characters.
		txtDxDescr.setTextLimit(200);
		
		Label codeSeparator = toolkit.createSeparator(parent, SWT.HORIZONTAL);

		MyLabel lblNotes = new MyLabel(parent, NOTE, SWT.NONE, toolkit);
		txtNotes = new MyText(parent, toolkit, SWT.BORDER | SWT.MULTI | SWT.WRAP);
		txtNotes.setTextLimit(200);
		txtNotes.setToolTipText(NOTE_TTT);
		
		MyLabel lblCode = new MyLabel(parent, CODES, SWT.NONE, toolkit);
		MyLabel lblMod = new MyLabel(parent, MODIF, SWT.NONE, toolkit);
		
		cmbCodeAuto1 = new Combo(parent, SWT.READ_ONLY);
		txtCode1 = new MyMaskedText(parent, toolkit);
		txtCode1.setMask(codeMask);
		txtCode1.setToolTipText(TXT_CODE_TTT);
		cmbModAuto1 = new Combo(parent, SWT.READ_ONLY);
		txtMod1 = new MyMaskedText(parent, toolkit);
		txtMod1.setMask(modMask);
		txtMod1.setToolTipText(TXT_MOD_TTT);
		
		cmbCodeAuto2 = new Combo(parent, SWT.READ_ONLY);
		txtCode2 = new MyMaskedText(parent, toolkit);
		txtCode2.setMask(codeMask);
		txtCode2.setToolTipText(TXT_CODE_TTT);
		cmbModAuto2 = new Combo(parent, SWT.READ_ONLY);
		txtMod2 = new MyMaskedText(parent, toolkit);
		txtMod2.setMask(modMask);
		txtMod2.setToolTipText(TXT_MOD_TTT);

		cmbCodeAuto3 = new Combo(parent, SWT.READ_ONLY);
		txtCode3 = new MyMaskedText(parent, toolkit);
		txtCode3.setMask(codeMask);
		txtCode3.setToolTipText(TXT_CODE_TTT);
		cmbModAuto3 = new Combo(parent, SWT.READ_ONLY);
		txtMod3 = new MyMaskedText(parent, toolkit);
		txtMod3.setMask(modMask);
		txtMod3.setToolTipText(TXT_MOD_TTT);
		
		chkToComplete = new MyButton(parent, TO_COMPLETE, SWT.CHECK, toolkit); 
		
	
		MyButton btnOk = new MyButton(parent, OK, SWT.PUSH, toolkit);
		MyButton btnCancel = new MyButton(parent, ANNULER, SWT.PUSH, toolkit);

		// A code combo appends its letter to its row's code text. A modifier combo replaces its
		// row's modifier text. Typing in a code field can cut the modifier field back to one
		// token.
		cmbCodeAuto1.addSelectionListener(new ComboCodeSelectionListener(txtCode1));
		cmbCodeAuto2.addSelectionListener(new ComboCodeSelectionListener(txtCode2));
		cmbCodeAuto3.addSelectionListener(new ComboCodeSelectionListener(txtCode3));

		cmbModAuto1.addSelectionListener(new ComboSelectionListener(txtMod1));
		cmbModAuto2.addSelectionListener(new ComboSelectionListener(txtMod2));
		cmbModAuto3.addSelectionListener(new ComboSelectionListener(txtMod3));
		
		txtCode1.addModifyListener(new TxtModifyListener(txtMod1));
		txtCode2.addModifyListener(new TxtModifyListener(txtMod2));
		txtCode3.addModifyListener(new TxtModifyListener(txtMod3));
		
		btnOk.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				ok();
			}
		});
		btnCancel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				cancel();
			}
		});

		// Align components on the screen
		FormData data = new FormData();
		data.top = new FormAttachment(0, 5);
		data.left = new FormAttachment(0, 5);
		lblMedecin.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblMedecin.getControl());
		data.left = new FormAttachment(0, 5);
		lblDxCode.setLayoutData(data);
	
		data = new FormData();
		data.top = new FormAttachment(lblDxCode.getControl());
		data.left = new FormAttachment(0, 5);
		// The diagnosis field runs from the left margin to 30% of the width, and the hint label
		// fills the rest of that row.
		data.right = new FormAttachment(30);
		data.width = 100;
		txtDxCode.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblDxCode.getControl());
		data.left = new FormAttachment(txtDxCode, 5);
		data.right = new FormAttachment(100, -5);
		lblDxMsg.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblDxMsg.getControl());
		data.left = new FormAttachment(0, 5);
		data.right = new FormAttachment(100, -5);
		lblCodeDesc.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblCodeDesc.getControl());
		data.left = new FormAttachment(0, 5);
		data.right = new FormAttachment(100, -5);
		codeSeparator.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(codeSeparator);
		data.left = new FormAttachment(0, 5);
		lblDxDescr.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblDxDescr.getControl());
		data.left = new FormAttachment(0, 5);
		data.right = new FormAttachment(100, -5);
		 data.height = 80;
		txtDxDescr.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(txtDxDescr.getControl(), 10);
		data.left = new FormAttachment(0, 5);
		lblNotes.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblNotes.getControl());
		data.left = new FormAttachment(0, 5);
		data.right = new FormAttachment(100, -5);
		 data.height = 80;
		txtNotes.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(txtNotes.getControl(), 10);
		data.left = new FormAttachment(0, 5);
		lblCode.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(txtNotes.getControl(), 10);
		// The modifier column starts at 60% of the width. The code text fields stop 5 pixels
		// before that point.
		data.left = new FormAttachment(60);
		lblMod.setLayoutData(data);
		
		data = new FormData();
		// The combos get the extra offset from UI.getAjustedPosition(), while the text fields
		// attach straight to the row above.
		data.top = new FormAttachment(lblCode.getControl(), UI.getAjustedPosition());
		data.left = new FormAttachment(0, 5);
		data.width = 100;
		cmbCodeAuto1.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblCode.getControl());
		data.left = new FormAttachment(cmbCodeAuto1, 5);
		data.right = new FormAttachment(60, -5);
		txtCode1.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblCode.getControl(), UI.getAjustedPosition());
		data.left = new FormAttachment(60);
		data.width = 100;
		cmbModAuto1.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblCode.getControl());
		data.left = new FormAttachment(cmbModAuto1, 5);
		data.right = new FormAttachment(100, -5);
		txtMod1.setLayoutData(data);
		

		data = new FormData();
		data.top = new FormAttachment(txtMod1.getControl(), UI.getAjustedPosition());
		data.left = new FormAttachment(0, 5);
		data.width = 100;
		cmbCodeAuto2.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(txtMod1.getControl());
		// Rows 2 and 3 attach their left edge to row 1's combo. All combos are 100 pixels wide, so
		// the text columns line up.
		data.left = new FormAttachment(cmbCodeAuto1, 5);
		data.right = new FormAttachment(60, -5);
		txtCode2.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(txtMod1.getControl(), UI.getAjustedPosition());
		data.left = new FormAttachment(60);
		data.width = 100;
		cmbModAuto2.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(txtMod1.getControl());
		data.left = new FormAttachment(cmbModAuto1, 5);
		data.right = new FormAttachment(100, -5);
		txtMod2.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(txtMod2.getControl(), UI.getAjustedPosition());
		data.left = new FormAttachment(0, 5);
		data.width = 100;
		cmbCodeAuto3.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(txtMod2.getControl());
		data.left = new FormAttachment(cmbCodeAuto1, 5);
		data.right = new FormAttachment(60, -5);
		txtCode3.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(txtMod2.getControl(), UI.getAjustedPosition());
		data.left = new FormAttachment(60);
		data.width = 100;
		cmbModAuto3.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(txtMod2.getControl());
		data.left = new FormAttachment(cmbModAuto1, 5);
		data.right = new FormAttachment(100, -5);
		txtMod3.setLayoutData(data);
		
		
		data = new FormData();
		data.top = new FormAttachment(txtCode3.getControl());
		data.left = new FormAttachment(0, 5);
		// Attaching the checkbox above the OK button ends the vertical chain at the dialog's
		// bottom edge.
		data.bottom = new FormAttachment(btnOk.getControl(), -10);
		chkToComplete.setLayoutData(data);

		data = new FormData();
		// Cancel is pinned to the right edge and OK sits just to its left, both on the bottom
		// edge.
		data.right = new FormAttachment(btnCancel.getControl());
		data.bottom = new FormAttachment(100);
		data.width = 100;
		btnOk.setLayoutData(data);

		data = new FormData();
		data.right = new FormAttachment(100, -5);
		data.bottom = new FormAttachment(100);
		data.width = 100;
		btnCancel.setLayoutData(data);


		// Sends the agency number, the trimmed professional code, the appointment's day count
		// since 1970 and the appointment id. A null result leaves the combos empty and every field
		// blank. Entries are shown as "letter: description", and the combo listeners read only the
		// first character of that text, so "A: Visite" yields "A".
		CodeModAuto getCodeModMd = FacturationRamq.getCodeModMd(professionnal.getNoAgenceRamq(),
				StringUtils.trim(professionnal.getCode()), new Integer(appointment.getDate().dayFrom1970),
				appointment.getId());
		if (getCodeModMd != null) {
			List<AutoCode> lstCodes = getCodeModMd.getLstAutoCode();
			AutoCode ac = new AutoCode();
			ac.setDescription("");
			ac.setLettreCode("");
			List<AutoMod> lstMods = getCodeModMd.getLstAutoMod();
			if (lstCodes != null) {
				for (AutoCode autoCode : lstCodes) {
					cmbCodeAuto1.add(autoCode.getLettreCode() + ": " + autoCode.getDescription());
					cmbCodeAuto2.add(autoCode.getLettreCode() + ": " + autoCode.getDescription());
					cmbCodeAuto3.add(autoCode.getLettreCode() + ": " + autoCode.getDescription());
				}
			}
			if (lstMods != null) {
				for (AutoMod m : lstMods) {
					cmbModAuto1.add(m.getLettreMod() + ": " + m.getDescription());
					cmbModAuto2.add(m.getLettreMod() + ": " + m.getDescription());
					cmbModAuto3.add(m.getLettreMod() + ": " + m.getDescription());
				}
			}
			// Present only when a request already exists, in which case its values replace the
			// blank fields.
			if (getCodeModMd.getFacturation() != null) {
				FacturationP fact = getCodeModMd.getFacturation();
				fillValue(fact);
			}
		}
	}

	/**
	 * Rebuilds the rows by grouping consecutive entries that share a trimmed modifier, and starts
	 * a new row whenever that modifier changes. Example: (00001,"019"), (00002,"019"), (00003,"")
	 * gives row 1 codes "00001 00002" with modifier "019", and row 2 code "00003" with modifier
	 * "". ok() writes rows in order, which keeps this grouping stable.
	 */
	private void fillValue(FacturationP f) {
		txtDxCode.getMyText().setText(f.getDxCode());
		// The code is resolved by search here because ok() reads the XCode from getDataObject(),
		// not from the typed text.
		txtDxCode.doSearch();
		txtDxDescr.setText(f.getDxDescr());
		txtNotes.setText(f.getNoteFact());
		// Uses the same 1-means-checked encoding that ok() writes.
		chkToComplete.setSelection(f.getToComplete().intValue() == 1);
		List<FacturationE> lstFe = f.getLstFacturationE();
		// One slot for each of the dialog's three rows. Trailing spaces are trimmed off when the
		// slots are copied into the fields.
		String[] codes = {"", "", ""};
		String[] mods = {"", "", ""};
		String lastMod = "";
		int i = 0;
		boolean firstBoucle = true;
		for (FacturationE fe : lstFe) {
			// A null modifier counts as an empty one, so such entries group with other entries
			// that have no modifier.
			String m = StringUtils.defaultString(fe.getModFact(), "").trim();
			if (firstBoucle) {
				firstBoucle = false;
				lastMod = m;
				mods[i] = m;
			}
			if (m.equals(lastMod)) {
				codes[i] = codes[i] + fe.getCodeFact() + " ";
				continue;
			}
			lastMod = m;
			i++;
			codes[i] = codes[i] + fe.getCodeFact() + " ";
			mods[i] = mods[i] + fe.getModFact() + " ";
		}
		txtCode1.setText(codes[0].trim());
		txtCode2.setText(codes[1].trim());
		txtCode3.setText(codes[2].trim());
		txtMod1.setText(mods[0].trim());
		txtMod2.setText(mods[1].trim());
		txtMod3.setText(mods[2].trim());
	}
	
	/**
	 * Closes the dialog without sending anything.
	 */
	private void cancel() {
		dialog.close();
	}

	/**
	 * Builds the request from the appointment, the patient and the form, then submits it. The date
	 * is stored as the appointment's day count since 1970, as in the prefill lookup.
	 */
	private void ok() {

		WSFactRamqClient ws = FacturationRamq.getInstanceWsc();
		FacturationP fp = new FacturationP();
		fp.setIdAppointment(appointment.getId());
		fp.setDateFact(new Integer(appointment.getDate().dayFrom1970));
		XCode xcode = (XCode)txtDxCode.getDataObject();
		if (xcode != null)
			fp.setDxCode(xcode.getCode());
		fp.setDxDescr(txtDxDescr.getText());
		fp.setFirstName(patient.getFirstName());
		fp.setLastName(patient.getLastName());
		fp.setGender(patient.getGender());
		fp.setNam(patient.getHealthInsuranceNumber());
		fp.setToComplete(chkToComplete.getSelection() ? new Integer(1) : new Integer(0));
		
		// Birth date is sent as UTC milliseconds, and only when the patient has one.
		if (patient.getBirthDate() != null)
			fp.setBirthDay(patient.getBirthDate().toTimeInMillisUTC());
		// Address fields are filled only when address1 is non-null. The street and city name are
		// cut to 30 characters.
		if (patient.getAddress1() != null) {
			fp.setAdresse1(StringUtils.truncate(patient.getStreet(), 30));
			if (patient.getCity() == null)
				fp.setAdresse2(null);
			else
				fp.setAdresse2(StringUtils.truncate(patient.getCity().getName(),30));
			String postalCode = patient.getPostalCode();
			// A postal code longer than 6 characters loses its spaces and dashes. "A1A 1A1"
			// becomes "A1A1A1" and is kept, but anything still longer than 6 is sent as null.
			if (postalCode != null && postalCode.length() > 6) {
				// Le code postal n'est pas valide
				// Essayer de l'enlever une espace et le tiret si présent
				postalCode = postalCode.replace(" ", "").replace("-", "");
				if (postalCode.length() > 6)
					fp.setCp(null);
				else
					fp.setCp(postalCode);
			} else
				fp.setCp(postalCode);
		}
		fp.setNoteFact(txtNotes.getText());
		// Each non-blank row is split into tokens, and every token becomes its own entry carrying
		// that row's trimmed modifier. Example: row "12 A 34" with modifier "019" gives three
		// entries, all with "019". Rows are added in order 1, 2, 3.
		List<FacturationE> lstFe = new ArrayList<>();
		if (txtCode1.getText().trim().length() > 0) {
			String[] codes = getAllLettersAndCodes(txtCode1.getText());
			String mod = txtMod1.getText().trim();
			for (String c : codes) {
				FacturationE fe = new FacturationE();
				fe.setCodeFact(c);
				fe.setModFact(mod);
				lstFe.add(fe);
			}
		}
		if (txtCode2.getText().trim().length() > 0) {
			String[] codes = getAllLettersAndCodes(txtCode2.getText());
			String mod = txtMod2.getText().trim();
			for (String c : codes) {
				FacturationE fe = new FacturationE();
				fe.setCodeFact(c);
				fe.setModFact(mod);
				lstFe.add(fe);
			}
		}
		
		if (txtCode3.getText().trim().length() > 0) {
			String[] codes = getAllLettersAndCodes(txtCode3.getText());
			String mod = txtMod3.getText().trim();
			for (String c : codes) {
				FacturationE fe = new FacturationE();
				fe.setCodeFact(c);
				fe.setModFact(mod);
				lstFe.add(fe);
			}
		}
		
		fp.getLstFacturationE().addAll(lstFe);
		// Uses the same agency number and trimmed code as the prefill lookup. The dialog closes
		// whatever Boolean comes back.
		Boolean result = ws.addFacturationRamq(professionnal.getNoAgenceRamq(), StringUtils.trim(professionnal.getCode()), fp);
		System.out.println(result);


		dialog.close();
	}

	/**
	 * Fixes the size at 561 by 600, centres the dialog on its parent and blocks until it closes.
	 * It returns true in every case.
	 */
	public boolean open() {
		dialog.setSize(561, 600);
		UI.centerComposite(dialog, dialog.getParent());
		dialog.open();
		UI.waitForWindowToClose(dialog);
		return true;
	}

	/**
	 * Splits a code field into tokens. A run of ASCII digits forms one token, and each ASCII
	 * letter is a token by itself that also ends any pending run. Any other character ends a run
	 * and is dropped. Example: "12A 3b" gives "12", "A", "3", "b". Empty input gives an empty
	 * array, and non-ASCII letters act as separators.
	 */
	private String[] getAllLettersAndCodes(String s) {
		String[] ret = {};
		List<String> lst = new ArrayList<>();
		if (s.length() > 0) {
			char[] codes = s.toCharArray();
			String cc = "";
			for (char c : codes) {
				if (CharUtils.isAsciiNumeric(c))
					cc = cc + String.valueOf(c);
				else if (CharUtils.isAsciiAlpha(c)) {
					if (cc.length() > 0) {
						lst.add(cc);
						cc = "";
					}
					lst.add(String.valueOf(c));
				} else if (cc.length() > 0) {
					lst.add(cc);
					cc = "";
				}
			}
			if (cc.length() > 0)
				lst.add(cc);
			ret = new String[lst.size()];
			for (int i = 0; i < lst.size(); i++) {
				ret[i] = lst.get(i);
			}
			return ret;
		}
		return ret;
	}
	
	/**
	 * Guards each row's modifier field. Once the code text holds more than one space-separated
	 * token, a modifier with several tokens is cut back to its first one. Example: codes "12 34"
	 * with modifier "019 020" leaves "019".
	 */
	class TxtModifyListener implements ModifyListener {

		MyMaskedText txtMod;
		boolean inModify = false;
		
		public TxtModifyListener(MyMaskedText txtMod) {
			this.txtMod = txtMod;
		}
		
		@Override
		public void modifyText(ModifyEvent e) {
			Text text = (Text)e.widget;
			String ss = text.getText().trim();
			String[] cds = ss.split(" ");
			if (cds.length > 1) {
				String[] m = txtMod.getText().split(" ");
				if (m.length > 1)
					txtMod.setText(m[0]);
			}
		}
		
	}
	
	/**
	 * Appends the first character of the selected entry and a space to the trimmed code text, then
	 * moves the caret to the end. Example: "12" plus "A: ..." gives "12A ", which the tokenizer
	 * still splits into "12" and "A".
	 */
	class ComboCodeSelectionListener extends SelectionAdapter {
		
		MyMaskedText txtCode;
		
		public ComboCodeSelectionListener(MyMaskedText txtMod) {
			txtCode = txtMod;
		}

		@Override
		public void widgetSelected(SelectionEvent e) {			
			Combo c = (Combo) e.getSource();
			try {
				String l = c.getText().substring(0, 1);
				String t = txtCode.getText();
				txtCode.setText((t.trim().length() == 0 ? "" : t.trim()) + l + " ");
				int start = txtCode.getText().length();
				txtCode.setSelection(start, start);
			} catch (Exception err) {
				String errStringHelper = "Combo selected text/index: '" + c.getText() + "'/" + c.getSelectionIndex();
				logger.log(Level.SEVERE, "Erreur dans DoBillingRamqDialog : \n" + errStringHelper, err);
			}
		}
	}
	
	/**
	 * Replaces the row's modifier with the first character of the selected entry, so a row holds
	 * one modifier letter as the tooltip asks.
	 */
	class ComboSelectionListener extends SelectionAdapter {
		
		MyMaskedText txtMod;
		
		public ComboSelectionListener(MyMaskedText txtMod) {
			this.txtMod = txtMod;
		}

		@Override
		public void widgetSelected(SelectionEvent e) {			
			String l = ((Combo)e.getSource()).getText().substring(0,1);
			txtMod.setText(l);
		}
	}
	
}
