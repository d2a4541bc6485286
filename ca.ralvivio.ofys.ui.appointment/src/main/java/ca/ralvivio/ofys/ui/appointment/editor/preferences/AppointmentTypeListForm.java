/*
 * Edits one appointment type in a row of widgets: code, duration, French and English text,
 * message, survey question id, professional, delivery and communication flags, an active flag and
 * a color swatch. setType stores the type and calls showDataObject to copy its values into the
 * widgets, then clears the modified flag. Listeners on every input set that flag, and save copies
 * the widget values back into the type only when a type is loaded and the flag is set. undo
 * reloads the widgets from the stored type. The save and undo buttons are only created and placed
 * here; their getters let the owner wire them.
 */
package ca.ralvivio.ofys.ui.appointment.editor.preferences;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentType;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentTypeStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.site.XSite;
import ca.ralvivio.ofys.ui.controls.ControlDecorator;
import ca.ralvivio.ofys.ui.controls.EditorModifyListener;
import ca.ralvivio.ofys.ui.controls.IBaseEditor;
import ca.ralvivio.ofys.ui.controls.MyMask;
import ca.ralvivio.ofys.ui.controls.MyMaskedText;
import ca.ralvivio.ofys.ui.controls.MyMasks;
import ca.ralvivio.ofys.ui.controls.SimpleNumberText;
import ca.ralvivio.ofys.ui.controls.form.MyButton;
import ca.ralvivio.ofys.ui.controls.form.MyLabel;
import ca.ralvivio.ofys.ui.controls.form.MyText;
import ca.ralvivio.ofys.ui.library.LibPlugin;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.person.PersonUiPlugin;
import ca.ralvivio.ofys.ui.person.professionnal.ProfessionalBySiteCombo;
import ca.ralvivio.ofys.util.EnumWithValues;
import ca.ralvivio.util1.IPair;
import ca.ralvivio.util1.PredicateA;

import net.miginfocom.swt.MigLayout;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.FormToolkit;

public final class AppointmentTypeListForm extends ColorRow
{
	/**
	 * Localized labels, looked up once when the class loads.
	 */
	private static final String	CODE						= Messages.getString("CODE");
	private static final String	FRANCAIS					= Messages.getString("FRANCAIS");
	private static final String	ENGLISH						= Messages.getString("ENGLISH");
	private static final String	ACTIF						= Messages.getString("ACTIF");
	private static final String	COULEUR						= Messages.getString("COULEUR");
	private static final String	DUREE_RDVS					= Messages.getString("DUREE");
	private static final String	METTRE_0					= Messages.getString("METTRE_0");
	private static final String	PROFESSIONNEL				= Messages.getString("PROFESSIONNEL");
	private static final String BTN_ANNULER					= Messages.getString("APPOINTEMENT.BTN_ANNULER");
	private static final String SAUVEGARDER					= Messages.getString("SAUVEGARDER");
	private static final String	ON_SITE						= Messages.getString("ON_SITE");
	private static final String	TELMED						= Messages.getString("TELMED");
	private static final String	BY_PHONE					= Messages.getString("BY_PHONE");
	private static final String	NO_AUTO_COMM				= Messages.getString("NO_AUTO_COMM");
	private static final String	NO_COMM						= Messages.getString("NO_COMM");
	private static final String	IS_TODO						= Messages.getString("IS_TODO");
	private final MyMaskedText	txtCode;
	private final SimpleNumberText		txtDuree;
	private final MyText		txtFrench;
	private final MyText		txtEnglish;
	private final MyButton		chkOnSite, chkTelmed, chkByPhone, chkNoAutoComm, chkNoComm, chkIsToDo, chkIsNotDeleted;
	private final MyButton		btnSave, btnUndo;
	private final ProfessionalBySiteCombo cmbProfessional;
	private final MyText		txtMessage;
	private final MyMaskedText	txtSurvey1Q;
	/**
	 * The type being edited. While it is null, save does nothing and showDataObject only resets
	 * the swatch to white.
	 */
	private XAppointmentType	type;
	/**
	 * Set by every input listener and cleared by setType and undo. save reads it but never clears
	 * it.
	 */
	private boolean				modified;
	private final IBaseEditor	editor;

	/**
	 * Builds the widgets in the order MigLayout places them, then wires the listeners and sets
	 * layout data. A null editor or toolkit throws NullPointerException before any widget is made.
	 */
	public AppointmentTypeListForm(final IBaseEditor editor, final Composite parent, final int style, final FormToolkit toolkit)
	{
		super(parent, style);
		if (editor == null) { throw new NullPointerException("editor"); }
		if (toolkit == null) { throw new NullPointerException("toolkit"); }
		this.editor = editor;
		new MyLabel(this, AppointmentTypeListForm.COULEUR, SWT.NONE, toolkit);
		// The swatch is the label inherited from ColorRow, with no text; its background is the
		// color that save stores.
		this.cvsColor = this.createLabel(this, SWT.BORDER, "");
		final MyLabel lblCode = new MyLabel(this, AppointmentTypeListForm.CODE, SWT.NONE, toolkit);
		this.txtCode = new MyMaskedText(this, SWT.SINGLE, toolkit);
		this.txtCode.setMask(new MyMask("####", 16));
		final MyLabel lblDuree = new MyLabel(this, AppointmentTypeListForm.DUREE_RDVS, SWT.NONE, toolkit);
		this.txtDuree = new SimpleNumberText(this, SWT.SINGLE, toolkit);
		// The mask keeps the duration between 0 and 600, and the help decoration shows the
		// METTRE_0 hint on the field.
		this.txtDuree.getMask().setAllowNegative(false);
		this.txtDuree.getMask().setMaximum(600);
		ControlDecorator.decorateWithHelp(this.txtDuree.getControl(), AppointmentTypeListForm.METTRE_0);
		MyLabel lblFrench = new MyLabel(this, AppointmentTypeListForm.FRANCAIS, SWT.NONE, toolkit);
		this.txtFrench = new MyText(this, null, SWT.SINGLE, toolkit);
		this.txtFrench.setTextLimit(MyMasks.STANDARD_TEXT_LIMIT);
		new MyLabel(this, AppointmentTypeListForm.ENGLISH, SWT.NONE, toolkit);
		this.txtEnglish = new MyText(this, null, SWT.SINGLE, toolkit);
		this.txtEnglish.setTextLimit(MyMasks.STANDARD_TEXT_LIMIT);
		final MyLabel lblMessage = new MyLabel(this, Messages.getString("MESSAGE"), SWT.NONE, toolkit);
		this.txtMessage = new MyText(this, null, SWT.MULTI | SWT.WRAP, toolkit);
		final MyLabel lblSurvey1Q = new MyLabel(this, Messages.getString("QUESTION_ID"), SWT.NONE, toolkit);
		this.txtSurvey1Q = new MyMaskedText(this, 0, toolkit);
		// The survey question id reuses the facility number mask; save parses it as an int.
		this.txtSurvey1Q.setMask(MyMasks.patientFacilityNumber);
		this.txtSurvey1Q.setToolTipText(Messages.getString("QUESTIONNAIRE_ID_APT"));
		final MyLabel lblProfessional = new MyLabel(this, AppointmentTypeListForm.PROFESSIONNEL, SWT.NONE, toolkit);
		this.cmbProfessional = new ProfessionalBySiteCombo(this, 65544, toolkit);
		// The combo's own predicate is kept and wrapped. An entry shows only if it is non-null,
		// passes that predicate, and either has no professional or has one with useAppointment
		// set. For example, a pair of (null, site) shows whenever the combo's predicate accepts
		// it.
		final PredicateA<IPair<XBaseProfessionnal, XSite>> displayPredicate = this.cmbProfessional.getDisplayPredicate();
		this.cmbProfessional.setDisplayPredicate(new PredicateA<IPair<XBaseProfessionnal, XSite>>()
		{
			@Override
			public boolean evaluate(final IPair<XBaseProfessionnal, XSite> e)
			{
				return e != null && displayPredicate.evaluate(e) && (e.getFirst() == null || e.getFirst().useAppointment);
			}
		});
		// Filled after the predicate is replaced, so the first fill is already filtered.
		this.cmbProfessional.fill();
		this.chkOnSite = new MyButton(this, AppointmentTypeListForm.ON_SITE, SWT.CHECK, toolkit);
		this.chkTelmed = new MyButton(this, AppointmentTypeListForm.TELMED, SWT.CHECK, toolkit);
		this.chkByPhone = new MyButton(this, AppointmentTypeListForm.BY_PHONE, SWT.CHECK, toolkit);
		this.chkNoAutoComm = new MyButton(this, AppointmentTypeListForm.NO_AUTO_COMM, SWT.CHECK, toolkit);
		this.chkNoComm = new MyButton(this, AppointmentTypeListForm.NO_COMM, SWT.CHECK, toolkit);
		this.chkIsToDo = new MyButton(this, AppointmentTypeListForm.IS_TODO, SWT.CHECK, toolkit);
		this.chkIsNotDeleted = new MyButton(this, AppointmentTypeListForm.ACTIF, SWT.CHECK, toolkit);
		this.btnSave = new MyButton(this, AppointmentTypeListForm.SAUVEGARDER, SWT.PUSH, toolkit);
		this.btnSave.setImage(ResourceGetter.getImage("images/save_edit16.gif"));
		this.btnUndo = new MyButton(this, AppointmentTypeListForm.BTN_ANNULER, SWT.PUSH, toolkit);
		this.btnUndo.setImage(ResourceGetter.getImage("images/undo_edit16.gif"));
		// Plain listener: any edit marks the row modified.
		final EditorModifyListener modifiedListener = new EditorModifyListener(editor)
		{
			@Override
			public void edited(final Event e)
			{
				AppointmentTypeListForm.this.modified = true;
			}
		};
		// Checking one option clears the options it cannot be combined with
		final EditorModifyListener modifiedTypeListener = new EditorModifyListener(editor)
		{
			@Override
			public void edited(final Event e)
			{
				AppointmentTypeListForm.this.modified = true;
				// Only checking a box clears others; unchecking just marks the row modified. On
				// site, telmed and by phone clear one another. To-do clears all five other flags.
				// The two communication options clear each other. Checking on site after to-do
				// leaves to-do checked, because only to-do itself clears the others.
				if (((MyButton) e.widget).getSelection())
				{
					if (e.widget.equals(AppointmentTypeListForm.this.chkTelmed))
					{
						AppointmentTypeListForm.this.chkOnSite.setSelection(false);
						AppointmentTypeListForm.this.chkByPhone.setSelection(false);
					}
					else if (e.widget.equals(AppointmentTypeListForm.this.chkByPhone))
					{
						AppointmentTypeListForm.this.chkOnSite.setSelection(false);
						AppointmentTypeListForm.this.chkTelmed.setSelection(false);
					}
					else if (e.widget.equals(AppointmentTypeListForm.this.chkOnSite))
					{
						AppointmentTypeListForm.this.chkByPhone.setSelection(false);
						AppointmentTypeListForm.this.chkTelmed.setSelection(false);
					}
					else if (e.widget.equals(AppointmentTypeListForm.this.chkIsToDo))
					{
						AppointmentTypeListForm.this.chkOnSite.setSelection(false);
						AppointmentTypeListForm.this.chkByPhone.setSelection(false);
						AppointmentTypeListForm.this.chkTelmed.setSelection(false);
						AppointmentTypeListForm.this.chkNoAutoComm.setSelection(false);
						AppointmentTypeListForm.this.chkNoComm.setSelection(false);
					}
					else if (e.widget.equals(AppointmentTypeListForm.this.chkNoComm))
					{
						AppointmentTypeListForm.this.chkNoAutoComm.setSelection(false);
					}
					else if (e.widget.equals(AppointmentTypeListForm.this.chkNoAutoComm))
					{
						AppointmentTypeListForm.this.chkNoComm.setSelection(false);
					}
				}
			}

			private void checkOnSitePrn()
			{
				if (!AppointmentTypeListForm.this.chkOnSite.getSelection() && !AppointmentTypeListForm.this.chkTelmed.getSelection() && !AppointmentTypeListForm.this.chkByPhone.getSelection()
						&& !AppointmentTypeListForm.this.chkIsToDo.getSelection())
				{
					AppointmentTypeListForm.this.chkOnSite.setSelection(true);
				}
			}
		};
		// Text fields and the active box use the plain listener; only the six status boxes get the
		// exclusion rules.
		this.txtCode.addModifyListener(modifiedListener);
		this.txtDuree.addModifyListener(modifiedListener);
		this.txtEnglish.addModifyListener(modifiedListener);
		this.txtFrench.addModifyListener(modifiedListener);
		this.txtMessage.addModifyListener(modifiedListener);
		this.txtSurvey1Q.addModifyListener(modifiedListener);
		this.chkOnSite.addSelectionListener(modifiedTypeListener);
		this.chkTelmed.addSelectionListener(modifiedTypeListener);
		this.chkByPhone.addSelectionListener(modifiedTypeListener);
		this.chkNoAutoComm.addSelectionListener(modifiedTypeListener);
		this.chkNoComm.addSelectionListener(modifiedTypeListener);
		this.chkIsToDo.addSelectionListener(modifiedTypeListener);
		this.chkIsNotDeleted.addSelectionListener(modifiedListener);
		// The combo reports edits through SWT.Modify.
		this.cmbProfessional.addListener(SWT.Modify, modifiedListener);
		// A mouse-down on the swatch runs ColorRow's changeColor.
		this.cvsColor.addMouseListener(new EditorModifyListener(editor, SWT.MouseDown)
		{
			@Override
			public void edited(final Event e)
			{
				AppointmentTypeListForm.this.changeColor();
				// The pick stays on the label until save() copies it into the type, so undo() can
				// still reload the type's own color. The row counts as modified only when a type is
				// loaded and the label carries an "rgb" value; otherwise the label is just repainted.
				if (AppointmentTypeListForm.this.type != null && AppointmentTypeListForm.this.cvsColor.getData("rgb") != null)
				{
					AppointmentTypeListForm.this.modified = true;
				}
				// The plain rectangle painter replaces the selected one, and the swatch is
				// repainted to show it.
				AppointmentTypeListForm.this.cvsColor.removePaintListener(AppointmentTypeListForm.this.drawSelectedRect);
				AppointmentTypeListForm.this.cvsColor.addPaintListener(AppointmentTypeListForm.this.drawRect);
				AppointmentTypeListForm.this.cvsColor.redraw();
			}
		});
		// On dispose, releases the color held through ResourceGetter and the cursor inherited from
		// ColorRow.
		this.addDisposeListener(new DisposeListener()
		{
			@Override
			public void widgetDisposed(final DisposeEvent e)
			{
				ResourceGetter.dispose(AppointmentTypeListForm.this.color);
				AppointmentTypeListForm.this.cursor.dispose();
			}
		});
		this.txtDuree.addFocusListener(new FocusAdapter()
		{
			@Override
			public void focusGained(final FocusEvent e)
			{
				// Selecting everything on focus lets a typed duration replace the old one instead
				// of being appended to it.
				AppointmentTypeListForm.this.txtDuree.selectAll();
			}
		});
		// Four columns: right-aligned labels, a 10-pixel gap, then left-aligned fields.
		this.setLayout(new MigLayout("", "[r]10[l][][]"));
		this.cvsColor.setLayoutData("w 15!, h 15!");
		lblCode.setLayoutData("newline");
		this.txtCode.setLayoutData("growx");
		lblDuree.setLayoutData("newline");
		this.txtDuree.setLayoutData("growx, spanx 2");
		lblFrench.setLayoutData("newline");
		// "split 5" keeps the English label and field that follow in the same cell, so they sit on
		// the French row.
		this.txtFrench.setLayoutData("growx, spanx 2, split 5");
		this.txtEnglish.setLayoutData("growx");
		lblMessage.setLayoutData("newline");
		this.txtMessage.setLayoutData("growx, growy, spanx 2, h 50!");

		lblSurvey1Q.setLayoutData("newline");
		this.txtSurvey1Q.setLayoutData("growx, spanx 2");
		lblProfessional.setLayoutData("newline");
		this.cmbProfessional.getControl().setLayoutData("growx");
		// Each checkbox takes its own row and skips the label column, so it lines up under the
		// fields.
		this.chkOnSite.setLayoutData("newline, skip");
		this.chkTelmed.setLayoutData("newline, skip");
		this.chkByPhone.setLayoutData("newline, skip");
		this.chkNoAutoComm.setLayoutData("newline, skip");
		this.chkNoComm.setLayoutData("newline, skip");
		this.chkIsToDo.setLayoutData("newline, skip");
		this.chkIsNotDeleted.setLayoutData("newline, skip");
		final int dim = LibPlugin.ON_MAC ? 24 : 24;
		// Save is pinned to the top-right corner as a fixed 24-pixel square. Undo sits at the same
		// x, 5 pixels below save's bottom edge.
		this.btnSave.setLayoutData("id save_edit, pos 1al 0al, w " + dim + "!, h " + dim + "!");
		this.btnUndo.setLayoutData("id undo_edit, pos 1al save_edit.y2+5, w " + dim + "!, h " + dim + "!");
	}

	/**
	 * Discards unsaved edits by reloading from the type. modified is cleared after the reload
	 * because filling the fields can fire the modify listeners.
	 */
	public void undo()
	{
		this.showDataObject();
		this.modified = false;
	}

	public boolean isModified()
	{
		return this.modified;
	}

	/**
	 * Writes the widgets into the type in memory only; nothing here stores it elsewhere or resets
	 * modified.
	 */
	public void save()
	{
		if (this.type != null && this.modified)
		{
			// The color comes from the swatch's background, so it is whatever the swatch shows at
			// save time.
			final RGB rgb = this.cvsColor.getBackground().getRGB();
			this.type.setColor(new int[] { rgb.red, rgb.green, rgb.blue });
			this.type.setCode(this.txtCode.getText());
			// This row has no Spanish field: the Spanish text follows the French one only where it
			// was unset or a copy of it, so a type's own Spanish text is kept.
			final boolean spanishFollowsFrench = this.type.getEspanol() == null || this.type.getEspanol().equals(this.type.getFrench());
			this.type.setFrench(this.txtFrench.getText());
			this.type.setEnglish(this.txtEnglish.getText());
			// The professional is stored by id, or null when nothing is selected.
			this.type.setProfessionnal(this.cmbProfessional.getSelection() == null ? null : this.cmbProfessional.getSelection().getId());
			// Each checked box ORs in its status bit; for example, on site plus no comm gives
			// ON_SITE.value | NO_COMM.value. fromSet then turns that mask into the type's status
			// set.
			final int typeStatus = (this.chkOnSite.getSelection() ? XAppointmentTypeStatus.ON_SITE.value : 0) | (this.chkTelmed.getSelection() ? XAppointmentTypeStatus.TELMED.value : 0)
					| (this.chkByPhone.getSelection() ? XAppointmentTypeStatus.BY_PHONE.value : 0) | (this.chkNoAutoComm.getSelection() ? XAppointmentTypeStatus.NO_AUTO_COMM.value : 0)
					| (this.chkNoComm.getSelection() ? XAppointmentTypeStatus.NO_COMM.value : 0) | (this.chkIsToDo.getSelection() ? XAppointmentTypeStatus.IS_TODO.value : 0);
			this.type.setStatus(EnumWithValues.fromSet(XAppointmentTypeStatus.class, typeStatus));
			// The box shows "active", so the deleted flag is its inverse.
			this.type.setIsDeleted(!this.chkIsNotDeleted.getSelection());
			// The mask keeps the duration between 0 and 600, so it fits in a short; an emptied field
			// stores 0, the default duration.
			this.type.setDuree(this.txtDuree.getNumber() == null ? (short) 0 : this.txtDuree.getNumber().shortValue());
			if (spanishFollowsFrench)
				this.type.setEspanol(this.txtFrench.getText());
			// The message is trimmed, so text of only spaces is stored as empty.
			this.type.setMessage(this.txtMessage.getText().trim());
			try
			{
				// A blank field stores null; otherwise the trimmed text is parsed.
				this.type.setSurvey1Q(StringUtils.isBlank(this.txtSurvey1Q.getText()) ? null : Integer.parseInt(this.txtSurvey1Q.getText().trim()));
			}
			catch (final NumberFormatException e)
			{
				// Text that is not a valid int, such as one past Integer.MAX_VALUE, stores null
				// instead of failing the save.
				this.type.setSurvey1Q(null);
			}
		}
	}

	public XAppointmentType getType()
	{
		return this.type;
	}

	/**
	 * Accepts null to clear the form. modified is reset after the load, so loading never counts as
	 * an edit.
	 */
	public void setType(final XAppointmentType type)
	{
		this.type = type;
		this.showDataObject();
		this.modified = false;
	}

	/**
	 * Keeps exactly one color resource. It is reused when the RGB is unchanged and otherwise
	 * disposed and replaced, so only the current one is left for the dispose listener. The widgets
	 * are filled only when a type is loaded; otherwise they keep the last values shown.
	 */
	public void showDataObject()
	{
		final RGB typeColor = this.getTypeColor();
		if (this.color == null)
		{
			this.color = ResourceGetter.getColor(typeColor);
		}
		else if (!typeColor.equals(this.color.getRGB()))
		{
			ResourceGetter.dispose(this.color);
			this.color = ResourceGetter.getColor(typeColor);
		}
		this.cvsColor.setBackground(this.color);
		this.cvsColor.redraw();
		if (this.type != null)
		{
			this.txtCode.setRawText(this.type.getCode());
			// Assumes the duration is non-null, since it is converted with toString.
			this.txtDuree.setRawText(this.type.getDuree().toString());
			// Default types lock the duration, the professional and the active box.
			this.txtDuree.setEnabled(!Boolean.TRUE.equals(this.type.getIsDefault()));
			this.txtFrench.setText(this.type.getFrench());
			this.txtEnglish.setText(this.type.getEnglish());
			// The stored professional id is resolved to a professional object through
			// PersonUiPlugin before it is selected.
			this.cmbProfessional.select(PersonUiPlugin.getDefault().getBaseProfessionnal(this.type.getProfessionnal()));
			this.cmbProfessional.setEnabled(!Boolean.TRUE.equals(this.type.getIsDefault()));
			// Assumes the status set is non-null; each flag box mirrors one member of it.
			this.chkOnSite.setSelection(this.type.getStatus().contains(XAppointmentTypeStatus.ON_SITE));
			this.chkTelmed.setSelection(this.type.getStatus().contains(XAppointmentTypeStatus.TELMED));
			this.chkByPhone.setSelection(this.type.getStatus().contains(XAppointmentTypeStatus.BY_PHONE));
			this.chkNoAutoComm.setSelection(this.type.getStatus().contains(XAppointmentTypeStatus.NO_AUTO_COMM));
			this.chkNoComm.setSelection(this.type.getStatus().contains(XAppointmentTypeStatus.NO_COMM));
			this.chkIsToDo.setSelection(this.type.getStatus().contains(XAppointmentTypeStatus.IS_TODO));
			this.chkIsNotDeleted.setSelection(!this.type.getIsDeleted());
			this.chkIsNotDeleted.setEnabled(!Boolean.TRUE.equals(this.type.getIsDefault()));
			this.txtMessage.setText(this.type.getMessage());
			// A null survey id shows as an empty field, which save turns back into null.
			this.txtSurvey1Q.setText(this.type.getSurvey1Q() == null ? "" : this.type.getSurvey1Q().toString());
		}
	}

	/**
	 * Returns white when no type is loaded or its color is null or not exactly three components.
	 * Otherwise {0, 128, 255} gives RGB(0, 128, 255); SWT's RGB rejects components outside 0 to
	 * 255.
	 */
	private RGB getTypeColor()
	{
		final int[] tcolor = this.type == null ? null : this.type.getColor();
		final boolean isTColorInvalid = tcolor == null || tcolor.length != 3;
		if (isTColorInvalid) { return new RGB(255, 255, 255); }
		return new RGB(tcolor[0], tcolor[1], tcolor[2]);
	}

	public Label getCvsColor()
	{
		return this.cvsColor;
	}

	/**
	 * Exposed so the owner can attach the save action; the form adds no listener to this button.
	 */
	public MyButton getBtnSave()
	{
		return this.btnSave;
	}

	/**
	 * Exposed so the owner can attach the undo action, usually by calling undo.
	 */
	public MyButton getBtnUndo()
	{
		return this.btnUndo;
	}
}
