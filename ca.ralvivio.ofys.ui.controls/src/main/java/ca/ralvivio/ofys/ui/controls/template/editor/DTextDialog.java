/*
 * Builds the edit form for one DText template field: createCustomArea creates the inputs and fills
 * them from the field, and buttonPressed writes them back into that same DText object, which the
 * caller passed in and sees changed. The data-type combo is created only when the completion type
 * is ENCOUNTER_NOTE, so both methods test it for null and fall back to S_O without it. A blank
 * name on button 0 makes buttonPressed return false and leaves every property of the field as it
 * was.
 */
package ca.ralvivio.ofys.ui.controls.template.editor;

import ca.ralvivio.ofys.client.modules.template.DField;
import ca.ralvivio.ofys.client.modules.template.DText;
import ca.ralvivio.ofys.client.modules.template.TypeDeDonnee;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XCompletionProposalType;
import ca.ralvivio.ofys.ui.controls.MyMaskedText;
import ca.ralvivio.ofys.ui.controls.MyMessageDialogBuilder;
import ca.ralvivio.ofys.ui.controls.SimpleNumberText;
import ca.ralvivio.ofys.ui.controls.form.MyButton;
import ca.ralvivio.ofys.ui.controls.form.MyLabel;
import ca.ralvivio.ofys.ui.controls.form.combo.MyCombo;
import ca.ralvivio.util1.StringUtils;

import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class DTextDialog extends MyMessageDialogBuilder {
	private static String REQUIRED_DATA = Messages.getString("REQUIRED_DATA"); 
	private DText field;
	private MyMaskedText        txtText;
	private SimpleNumberText    txtMax;
	private SimpleNumberText    txtWidth;
	private SimpleNumberText    txtHeight;
	/**
	 * Stays null unless the type is ENCOUNTER_NOTE; createCustomArea and buttonPressed both branch
	 * on this null.
	 */
	private MyCombo<TypeDeDonnee> cmbTypeDeDonnee = null;
	private MyButton            chkWrap;
	private MyButton            chkRequired;
	/**
	 * Fixed at construction; it decides whether createCustomArea adds the data-type combo.
	 */
	private final XCompletionProposalType type;

	public DTextDialog(Shell shell, DText field, XCompletionProposalType xType) {
		super();
		this.field = field;
		this.type = xType;
		setButtonLabels(Messages.getString("OK"), Messages.getString("CANCEL")); 
		setDefaultButton(-1);
		setParent(shell);
	}

	@Override
	protected Control createCustomArea(Composite parent) {
		// The vertical RowLayout is set on a new inner composite, and that composite is what the
		// method returns, so the layout applies only to these inputs.
		parent = new Composite(parent, SWT.NONE);
		
		RowLayout layout = new RowLayout(SWT.VERTICAL);
		layout.fill = true;
		layout.spacing = 5;
		layout.marginHeight = 10;
		layout.marginWidth = 10;
		
		parent.setLayout(layout);
		
		new MyLabel(parent, "Nom : ", SWT.LEFT);
		txtText = new MyMaskedText(parent, Pattern.compile(DField.regExpForName));
		txtText.setValidStyle(0b110);
		new MyLabel(parent, "Longueur maximum (optionnel) ", SWT.LEFT);
		txtMax  = new SimpleNumberText(parent, SWT.BORDER);
		txtMax.getMask().setAllowNegative(false);
		new MyLabel(parent, "Largeur du contrôle (optionnel) ", SWT.LEFT);
		txtWidth  = new SimpleNumberText(parent, SWT.BORDER);
		txtWidth.getMask().setAllowNegative(false);
		new MyLabel(parent, "Hauteur du contrôle (optionnel) ", SWT.LEFT);
		txtHeight  = new SimpleNumberText(parent, SWT.BORDER);
		txtHeight.getMask().setAllowNegative(false);
		if (XCompletionProposalType.ENCOUNTER_NOTE.equals(this.type)) {
			new MyLabel(parent, "Type de données :", SWT.LEFT);
			cmbTypeDeDonnee = new MyCombo<>(parent, SWT.READ_ONLY);
			cmbTypeDeDonnee.setItems(TypeDeDonnee.values());
		}
		
		chkWrap   = new MyButton(parent, "Permettre le saut de lignes", SWT.CHECK, null);
		chkRequired   = new MyButton(parent, REQUIRED_DATA, SWT.CHECK, null);
		
		setTitle("Texte");

		txtText.setText(StringUtils.defaultString(field.name));
		txtMax.setNumber(field.maxLen);
		txtWidth.setNumber(field.width);
		txtHeight.setNumber(field.height);
		if (cmbTypeDeDonnee != null) {
			// A field with no stored data type shows S_O, the same value buttonPressed saves when
			// there is no combo.
			if (field.typeDeDonnee != null)
				cmbTypeDeDonnee.select(field.typeDeDonnee);
			else
				cmbTypeDeDonnee.select(TypeDeDonnee.S_O);
		}

		
		// wrap is a nullable Boolean; null is shown as unchecked, and the next save always stores
		// a non-null value.
		chkWrap.setSelection(field.wrap == null ? false : field.wrap);
		chkRequired.setSelection(field.required);

		return parent;
	}
	
	@Override
	protected boolean customShouldTakeFocus() {
		return true;
	}
	
	@Override
	protected boolean buttonPressed(int buttonId) {
		// Only button 0, the first label (OK), writes to the field; any other id returns true
		// without touching it.
		if (buttonId == 0) {
			String name = txtText.getText().trim();
			// The check runs before any assignment, so a blank name after trimming rejects the
			// whole edit, including the size, wrap and required inputs.
			if (StringUtils.isBlank(name))
				return false;
			field.name    = name;
			field.maxLen = txtMax.getNumber();
			field.height = txtHeight.getNumber();
			field.width = txtWidth.getNumber();
			// Without the combo the type is forced to S_O, replacing any value the field held
			// before.
			field.typeDeDonnee = cmbTypeDeDonnee == null ? TypeDeDonnee.S_O : cmbTypeDeDonnee.getSelection();
			field.wrap   = new Boolean(chkWrap.getSelection());
			field.required = new Boolean(chkRequired.getSelection());
		}
		return true;
	}
	
}
